package zenderen.controls;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import garvinia.GarviNia;
import garvinia.JGInputStream;

import mail.Mailer;
import mail.MailerFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.util.TableOrder;

import midevia.PduiRGBuilder;
import midevia.PduiRGStringDataImport;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGMatchcodeTable;
import midevia.area.table.PduiRGTableColumn;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;
import zenderen.PduiInputManager;
import zenderen.controls.components.JGSwingCmd;

import cyvafen.PduiWorkPacket;

public class PduiChart extends PduiControl implements Cloneable {
    private ChartPanel myPanel;
    private ArrayList<DataItem> myData = new ArrayList<DataItem>();
    private ArrayList<ColumnDef> myColumns = new ArrayList<ColumnDef>();
    
    public static final int FIELD_X = 1;
    public static final int FIELD_Y = 2;
    public static final int FIELD_Z = 3;
    public static final int FIELD_XBASE = 4;
    public static final int FIELD_XTOP = 99;
    public static final int FIELD_COLLABELBASE = 100;
    public static final int FIELD_COLLABELTOP = 199;
    public static final int FIELD_COLTYPEBASE = 200;
    public static final int FIELD_COLTYPETOP = 299;
    public static final int FIELD_COLPRECBASE = 300;
    public static final int FIELD_COLPRECTOP = 399;
    public static final int FIELD_RGDFILE = 400;
    public static final int FIELD_MERGESTRING = 401;
    public static final int FIELD_EMAILTO = 402;
    public static final int FIELD_EMAILSUBJECT = 403;
    public static final int FIELD_PRINTER = 404;
    public static final int FIELD_SUMENDSPAGE = 405;
    public static final int FIELD_PDFFILE = 406;
    
    private static final int COLTYPE_CHAR   = 1;
    private static final int COLTYPE_NUMBER = 2;
    private static final int COLTYPE_DATE   = 3;

    public enum ChartType {
        TYPE_DEFAULT(0),
        TYPE_PIE2D(1),
        TYPE_BAR3D(2),
        TYPE_AREA3D(3),
        TYPE_BARSTACKED3D(4),
        TYPE_REPGEN(5),
        TYPE_PIE3D(6),
        TYPE_BAR2D(7);
    
        private final int id;
        ChartType(int _id) {id = _id;}
        static public ChartType fromInt(int i) {
            for(ChartType t : ChartType.values()) {
                if (t.id == i) return t;
            }
            return ChartType.TYPE_DEFAULT;
        }
        public int asInt() {return id;}
    }
    
    private ChartType myType = ChartType.TYPE_PIE2D;

    private String myXLabel = null;
    private String myYLabel = null;
    private String myTitle = null;
    private String myRgdFile = null;
    private String myMergeString = null;
    private boolean myHasZData = false;
    private String myEmailTo = "";
    private String myEmailSubject = "";
    private String myPdfFilename = "";
    private String myPrinter = "";
    private boolean mySumEndsPage = false;
    
    private class DataItem {
        public String x = "";
        public Object y = new Double(0d);
        public String z = "";
        public String colortext = "";
        public ArrayList<XDataItem> xdata = new ArrayList<XDataItem>();
    }
    
    private class ColumnDef {
        private LinkedHashMap<Integer, String> myTitles = new LinkedHashMap<Integer, String>(); //header lines of this column, keyed by row index
        public int dataType = COLTYPE_CHAR;
        public int precision = 0;

        public void setTitle(int rowIndex, String text) {
            myTitles.put(new Integer(rowIndex), text);
        }
        public String getTitle() {
            if (myTitles.isEmpty()) return "";
            return myTitles.get(new Integer(0));
        }
        public LinkedHashMap<Integer, String> getTitles() {
            return new LinkedHashMap<Integer, String>(myTitles);
        }
        public int getMaxTitleLength() {
            int result = 0;
            for(String s : myTitles.values())
                result = Math.max(result, s.trim().length());
            return result;
        }
    }
    
    private class XDataItem {
        public String value;
        public XDataItem() {}
        public XDataItem(String s) {value = s;}
    }

    @Override
    public PduiControl clone() {
        PduiChart result = (PduiChart) super.clone();
        result.myPanel = new ChartPanel(null); //the clone gets its own, empty panel
        result.myType = ChartType.fromInt(myType.asInt());
        result.myData = new ArrayList<DataItem>(myData);
        result.myColumns = new ArrayList<ColumnDef>(myColumns);
        return result;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        super.write(out);
    }

    @Override
    public void read(JGInputStream in) throws IOException {
        super.read(in);
        setShape(getShape()); //reapply the shape after reading
    }

    public PduiChart() {
        addAttribute("_isChart");
        
        myPanel = new ChartPanel(null);
        myPanel.addMouseListener(this);
        myPanel.addMouseMotionListener(this);
        myPanel.addChartMouseListener(new ChartMouseListener() {
            public void chartMouseMoved(ChartMouseEvent event) {}

            public void chartMouseClicked(final ChartMouseEvent e) {
                final PduiInputManager inputManager = getMainFrame().getInputManager();
                final int line = getLineFromEntity(e.getEntity());
                final boolean isDoubleClick = e.getTrigger().getClickCount() > 1;
                PduiWorkPacket sendDoubleClick = new PduiWorkPacket() {
                    public void run() {
                        PduiInputManager inputManager = getMainFrame().getInputManager();
                        if (isDoubleClick && inputManager.getDoubleClickKey() != 0 && line >= 0) {
                            getMainFrame().getGui().sendEventDirect(inputManager, getMainFrame().getFormName() + "." + "zi", new Integer(line).toString() +
                                                                                                            "/" + new Integer(0).toString() + 
                                                                                                            "/" + new Integer(myData.size()).toString());
                            getMainFrame().getGui().sendEventDirect(inputManager, getMainFrame().getFormName() + "." + "zc", new Integer(inputManager.getDoubleClickKey()).toString());
                        }
                    }
                };
        
                if (!isDesignTime())
                    inputManager.setFocusTo(PduiChart.this, Math.max(0, line), true, true, 4001, false, sendDoubleClick);
                else
                    sendDoubleClick.run();
            }
        });
        myPanel.setMinimumSize(new Dimension(20,20));
        recreateChart(false);
    }
    
    public boolean recreateChart(boolean needResult) {
        switch(myType) {
            case TYPE_BAR2D:
            case TYPE_BAR3D:
                myPanel.setChart(ChartFactory.createBarChart3D(myTitle, myXLabel, myYLabel, createCategoryDataset(), PlotOrientation.VERTICAL, true, true, false));
                myPanel.getChart().getPlot().setForegroundAlpha(0.75f);
                myPanel.getChart().getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
                return true;
            case TYPE_AREA3D:
                myPanel.setChart(ChartFactory.createAreaChart(myTitle, myXLabel, myYLabel, createCategoryDataset(), PlotOrientation.VERTICAL, true, true, false));
                myPanel.getChart().getPlot().setForegroundAlpha(0.5f);
                myPanel.getChart().getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
                return true;
            case TYPE_BARSTACKED3D:
                myPanel.setChart(ChartFactory.createStackedBarChart3D(myTitle, myXLabel, myYLabel, createCategoryDataset(), PlotOrientation.VERTICAL, true, true, false));
                myPanel.getChart().getPlot().setForegroundAlpha(0.75f);
                myPanel.getChart().getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
                return true;
            case TYPE_REPGEN:
                PduiChart c = (PduiChart) this.clone();
                return c.createRepgenView(false, needResult);
            case TYPE_PIE3D:
                myPanel.setChart(ChartFactory.createMultiplePieChart3D(myTitle, createCategoryDataset(), TableOrder.BY_ROW, true, true, false));
                myPanel.getChart().getPlot().setForegroundAlpha(0.75f);
                ((PiePlot)((MultiplePiePlot) myPanel.getChart().getPlot()).getPieChart().getPlot()).setCircular(true);
                ((PiePlot)((MultiplePiePlot) myPanel.getChart().getPlot()).getPieChart().getPlot()).setLabelGenerator(null);
                TextTitle t = ((MultiplePiePlot) myPanel.getChart().getPlot()).getPieChart().getTitle();
                t.setFont(t.getFont().deriveFont(11.0f).deriveFont(Font.PLAIN)); //small, plain titles for the single pies
                ((MultiplePiePlot) myPanel.getChart().getPlot()).getPieChart().setTitle(t);
                return true;
            default:
                myPanel.setChart(ChartFactory.createPieChart3D(myTitle, createPieDataset(), false, true, true));
                myPanel.getChart().getPlot().setForegroundAlpha(0.75f);
                PiePlot3D plot = (PiePlot3D) myPanel.getChart().getPlot();
                plot.setCircular(true);
                return true;
        }
    }

    private CategoryDataset createCategoryDataset() {
        DefaultCategoryDataset result = new DefaultCategoryDataset();
        for(int i=0; i < myData.size(); i++) {
            DataItem d = myData.get(i);
            result.addValue(d.y instanceof Number ? (Number)d.y : null, d.z, d.x + getXDataAsString(d.xdata));
        }
        return result;
    }
    
    private PieDataset createPieDataset() {
        DefaultPieDataset result = new DefaultPieDataset();
        if (isDesignTime()) {
            result.setValue("test1", 1.0d);
            result.setValue("test2", 2.0d);
            result.setValue("test3", 3.0d);
        }
        else {
            for(int i=0; i < myData.size(); i++) {
                DataItem d = myData.get(i);
                result.setValue(d.x + getXDataAsString(d.xdata), d.y instanceof Number ? (Number)d.y : null);
            }
        }
        return result;
    }

    private static String getXDataAsString(ArrayList<XDataItem> xdata) {
        String result = "";
        for(XDataItem xd : xdata)
            if (xd.value != null)
                result = result + ", " + xd.value;
        return result;
    }
    
    @Override
    public void setDesignTime(boolean designTime) {
        super.setDesignTime(designTime);
        recreateChart(false);
    }
    
    //
    // PduiControl implementation
    //
    @Override
    public JComponent getComponent() {
        return myPanel;
    }

    //
    // PduiChart specific
    //
    public JFreeChart getChart() {
        return myPanel.getChart();
    }

    public int getTypeIdentifier() {
        return PduiControl.TYPE_CHART;
    }

    public String getDescription() {
        return "Diagramm";
    }

    public boolean allowsResize(int direction) {
        return true;
    }

    public void setData(int field, int pos, String value) {

        String colortext = "";
        Matcher m = Pattern.compile("<[cC]>\\S{1,6}</[cC]>").matcher(value);
        if (m.find()) {
            colortext = value.substring(m.start(), m.end());
            value = value.substring(m.end());
        }

        while (myData.size() <= pos)
            myData.add(new DataItem());
        
        DataItem d = null;
        if (pos >= 0) {
            d = myData.get(pos);
            if (!colortext.equals("")) d.colortext = colortext;
        }
            
        if (field == FIELD_X)
            d.x = value;
        else if (field == FIELD_Y) {
            if (myType.equals(ChartType.TYPE_REPGEN) && getColumnDef(0).dataType != COLTYPE_NUMBER) //report data may be text
                d.y = value;
            else if (value.equals(""))
                d.y = 0;
            else {
                try {d.y = new Double(Double.parseDouble(value.replace(',', '.')));}
                catch (NumberFormatException e) {
                    d.y = value; //non-numeric values
                }
            }
        }
        else if (field == FIELD_Z) {
            d.z = value;
            if (!value.equals("")) myHasZData = true; //reset by clear()
        }
        else if (field == FIELD_RGDFILE)
            myRgdFile = value;
        else if (field == FIELD_MERGESTRING)
            myMergeString = value;
        else if (field >= FIELD_XBASE && field <= FIELD_XTOP) {
            while (d.xdata.size() < field - FIELD_XBASE + 1) 
                d.xdata.add(new XDataItem());
            d.xdata.set(field - FIELD_XBASE, new XDataItem(value));
        }
        else if (field >= FIELD_COLLABELBASE && field <= FIELD_COLLABELTOP) {
            ColumnDef cd = getColumnDef(field - FIELD_COLLABELBASE);
            
            int rowIndex = 0;
            if (value.contains("\u0008")) { //see PduiTable.createTableModel
                String[] parts = value.split("\u0008");
                value = parts[0];
                rowIndex = Integer.parseInt(parts[1]);
            }
            
            cd.setTitle(rowIndex, value);
            setColumnDef(field - FIELD_COLLABELBASE, cd);
        }
        else if (field >= FIELD_COLTYPEBASE && field <= FIELD_COLTYPETOP) {
            ColumnDef cd = getColumnDef(field - FIELD_COLTYPEBASE);
            if (value.equals("DECIMAL") || value.equals("INT"))
                cd.dataType = COLTYPE_NUMBER;
            else {
                if (value.equals("DATE"))
                    cd.dataType = COLTYPE_DATE;
                else
                    cd.dataType = COLTYPE_CHAR;
            }
            setColumnDef(field - FIELD_COLTYPEBASE, cd);
        }
        else if (field >= FIELD_COLPRECBASE && field <= FIELD_COLPRECTOP) {
            ColumnDef cd = getColumnDef(field - FIELD_COLPRECBASE);
            cd.precision = Integer.parseInt(value);
            setColumnDef(field - FIELD_COLPRECBASE, cd);
        }
        else if (field == FIELD_EMAILTO)
            myEmailTo = value;
        else if (field == FIELD_EMAILSUBJECT)
            myEmailSubject = value;
        else if (field == FIELD_PDFFILE) {
            myPdfFilename = value;
        }
        else if (field == FIELD_PRINTER)
            myPrinter = value;
        else if (field == FIELD_SUMENDSPAGE)
            mySumEndsPage = Integer.parseInt(value) > 0;
    }
    
    private ColumnDef getColumnDef(int c) {
        if (c >= myColumns.size()) return new ColumnDef();
        return myColumns.get(c);
    }

    private void setColumnDef(int c, ColumnDef cd) {
        while (myColumns.size() <= c)
            myColumns.add(new ColumnDef());
        
        myColumns.set(c, cd);
    }
    
    public void clear() {
        myData = new ArrayList<DataItem>();
        myColumns = new ArrayList<ColumnDef>();
        myHasZData = false;
        myEmailTo = "";
        myEmailSubject = "";
        myPrinter = "";
    }
    
    //
    // PduiControl mouse implementation
    //
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isConsumed() || e.isPopupTrigger()) return;
        super.mousePressed(e);  //Maus innerhalb Komponente durchreichen
        e.consume();
    }
    
    @Override
    public boolean matchesName(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) return false;
        return getName().equals(name.substring(0, dot));
    }    
    
    private int getLineFromEntity(ChartEntity e) {
        if (e == null) return -1;
        
        if (e instanceof PieSectionEntity) {
            PieSectionEntity pse = (PieSectionEntity) e;
            return getLineFromZX(pse.getSectionIndex(), pse.getPieIndex());
        }
        else if (e instanceof CategoryItemEntity) {
            CategoryItemEntity cie = (CategoryItemEntity) e;
            return getLineFromZX(cie.getSeries(), cie.getCategoryIndex());
        }
        else return -1;
    }
    
    private int getLineFromZX(int z, int x) {
        if (x <= 0) return z;
        for(int i=0; i < myData.size(); i++) {
            if (x <= 0)
                z--;
            else
                if (i != 0 && !myData.get(i-1).x.equals(myData.get(i).x)) x--;
            
            if (x <= 0 && z <= 0) return i;
        }
        return -1;
    }
    
    public void setType(ChartType type) {
        if (type == ChartType.TYPE_DEFAULT) return;
        myType = type;
    }

    public void setAxisLabels(String xLabel, String yLabel, String zLabel) {
        myXLabel = "".equals(xLabel) ? null : xLabel;
        myYLabel = "".equals(yLabel) ? null : yLabel;
    }

    public void setTitle(String title) {
        myTitle = "".equals(title) ? null : title;
    }
    
    public boolean print(boolean needResult) {
        PduiChart c = (PduiChart) this.clone();
        return c.createRepgenView(true, needResult);
    }
    
    private TableModel createListTableModel() {
        return new AbstractTableModel() {
            public int getRowCount() {return myData.size();}
            public int getColumnCount() {return myColumns.size();}
            public Object getValueAt(int row, int column) {
                ColumnDef cd = getColumnDef(column);
                Object o;
                switch (column) {
                    case 0: o = myData.get(row).y; break;
                    case 1: o = myData.get(row).x; break;
                    case 2: if (myHasZData)
                                o = myData.get(row).z;
                            else
                                o = myData.get(row).xdata.get(column - 2);
                            break;
                    default: int idx = column - 3;
                             if (idx < myData.get(row).xdata.size())
                                 o = myData.get(row).xdata.get(idx).value;
                             else
                                 o = "";
                }
                return myData.get(row).colortext + formatData(o, cd);
            }
        };
    }

    private int findSqlIdx(String header) {
        int cd = -1;
        for(int i=0; cd<0 && i < myColumns.size(); i++)
            if (myColumns.get(i).getTitle().equals(header)) cd = i;
        return cd;
    }
    
    private DataItem copyItem(DataItem d) {
        DataItem c = new DataItem();
        c.x = d.x;
        c.y = d.y;
        c.z = d.z;
        c.colortext = d.colortext;
        for(XDataItem xd : d.xdata)
            c.xdata.add(new XDataItem(xd.value));
        return c;
    }
    
    private TableModel createChartTableModel() {
        final ArrayList<DataItem> data = new ArrayList<DataItem>();
        for(DataItem d : myData) {
            int sqli = findSqlIdx(d.z);
            if (sqli < 3)
                data.add(copyItem(d));
            else {
                DataItem d1 = data.get(data.size()-1);
                while (sqli - 3 >= d1.xdata.size()) 
                    d1.xdata.add(new XDataItem());
                data.get(data.size()-1).xdata.get(sqli - 3).value = d.y.toString();
            }
        }

        return new AbstractTableModel() {
            public int getRowCount() {return data.size();}
            public int getColumnCount() {return myColumns.size();}
            public Object getValueAt(int row, int column) {
                ColumnDef cd = getColumnDef(column);
                Object o;
                switch (column) {
                    case 0: o = data.get(row).x;
                            break;
                    case 1: if (myHasZData)
                                o = data.get(row).z;
                            else
                                o = data.get(row).y;
                            break;
                    case 2: if (myHasZData)
                                o = data.get(row).y;
                            else
                                o = data.get(row).xdata.isEmpty() ? "" : data.get(row).xdata.get(0).value;
                            break;
                    default: int idx = column - 3;
                             if (idx < data.get(row).xdata.size())
                                 o = data.get(row).xdata.get(idx).value;
                             else
                                 o = "";
                }
                return formatData(o, cd);
            }
        };
    }

    private int[] computeWidths(TableModel tm) {
        double w[] = new double[tm.getColumnCount()];
        int smallest = 0;
        for(int i=0; i < tm.getColumnCount(); i++) {
            w[i] = Math.max(1.0d, computeColumnWidth(i, tm));
            if (i == 0 || w[i] < w[smallest]) smallest = i;
        }

        for(int i=0; i < tm.getColumnCount(); i++)
            w[i] = w[smallest] * (1d + Math.log(w[i] / w[smallest]));   //logarithmic scaling relative to the smallest column

        int r[] = new int[tm.getColumnCount()];
        for(int i=0; i < tm.getColumnCount(); i++)
            r[i] = (int) Math.ceil(w[i]);
        return r;
    }

    private void writePDF(PduiRGBuilder rgb, String pdfFilename) throws FileNotFoundException {
        PduiRGDocument pages = rgb.getRGDocument();
        float w = (float) pages.getPageFormat().getWidth();
        float h = (float) pages.getPageFormat().getHeight();
        BufferedImage img = new BufferedImage((int)w, (int)h, BufferedImage.TYPE_INT_ARGB);
        PduiRGGraphics pdfGraphics = new PduiRGGraphics(img.createGraphics());
        pages.setGraphics(pdfGraphics);
        rgb.mergeData(new PduiRGStringDataImport(myMergeString), true);
        pages.getGraphics().dispose();
        pages.drawPdf(new File(pdfFilename), w, h);
    }

    private boolean createRepgenView(boolean isChartPrint, boolean needResult) {
        if (myData.isEmpty()) return true; //nothing to show for empty charts
        TableModel tableModel;
        if (isChartPrint)
            tableModel = createChartTableModel();
        else {
            myHasZData = true;
            tableModel = createListTableModel();
        }
        
        int[] widthArray = computeWidths(tableModel);

        TableColumnModel columnModel = new DefaultTableColumnModel();
        for (int columnIndex = 0; columnIndex < tableModel.getColumnCount(); ++columnIndex) {
            ColumnDef cd = getColumnDef(columnIndex);
            PduiRGTableColumn.Alignment alignment = PduiRGTableColumn.Alignment.LEFT;
            if (cd.dataType == COLTYPE_NUMBER) alignment = PduiRGTableColumn.Alignment.RIGHT;

            PduiRGTableColumn tc = new PduiRGTableColumn(columnIndex, widthArray[columnIndex], alignment);
            tc.setHeaderValues(cd.getTitles());
            columnModel.addColumn(tc);
        }
        
        JGSwingCmd swingCmd = new JGSwingCmd() {
            @Override
            public void run() {
                try {
                    jgresult = new Boolean(true);
                    PduiRGMatchcodeTable table = new PduiRGMatchcodeTable(tableModel, columnModel);
                    table.setSumEndsPage(mySumEndsPage);
                    PduiRGBuilder rgb = new PduiRGBuilder(myRgdFile, myMergeString, "", table, getMainFrame());
                    if (!GraphicsEnvironment.isHeadless()) {
                        WindowAdapter adapter = new WindowAdapter(){
                            @Override
                            public void windowClosing(WindowEvent e) {
                                Gui.removeEventLoop(this);
                            }
                            @Override
                            public void windowClosed(WindowEvent e) {
                                Gui.removeEventLoop(this);
                            }
                        };
                        Gui.addEventLoop(adapter);
                        rgb.getFrame().addWindowListener(adapter);
                    }
                    if (myEmailTo.length() > 0) {
                        String pdfName = "chart" + GarviNia.getUniqueNumber() + ".pdf";
                        writePDF(rgb, pdfName);
                        MailerFactory.sendFilesByMail(myEmailTo, myEmailSubject, "", new Mailer.Attachment(pdfName, "chart.pdf"));
                        new File(pdfName).deleteOnExit();
                    }
                    if (myPrinter.length() > 0)
                        rgb.printBatch(myPrinter);
                    if (myPdfFilename.length() > 0)
                        writePDF(rgb, myPdfFilename);
                    
                    if(rgb.getFrame() != null && (myEmailTo.length() > 0 || myPrinter.length() > 0 || myPdfFilename.length() > 0))
                            rgb.getFrame().dispose(); 
                } catch (Exception ex) {
                    jgresult = new Boolean(false);
                    ex.printStackTrace();
                }
            }
        };
        
        if (needResult) 
            return ((Boolean) swingCmd.go()).booleanValue();
        else
            swingCmd.goLater();
        return true;
    }

    private double computeColumnWidth(int col, TableModel t) {
        double result = 1;
        for(int row = 0; row < t.getRowCount(); row++) {
            String s = t.getValueAt(row, col).toString().trim();
            int l = s.length();
            if (s.startsWith("<img>")) {
                result = getColumnDef(col).getMaxTitleLength();
                row = t.getRowCount();
            }
            else
                if (l > 0) result = (result * row + l) / (row+1);
        }
        return result;
    }

    private static String formatData(Object data, ColumnDef cd) {
        if(data == null) return "";
        if(cd.dataType != COLTYPE_NUMBER) {
            if (data instanceof Double && ((Double) data).doubleValue() == ((Double) data).intValue())
                return Integer.toString(((Double) data).intValue());
            else {
                return data.toString();
            }
        }
        
        double f;
        if (data instanceof Double)
            f = ((Double) data).doubleValue();
        else {
            if (data.equals("")) return "";
            try {f = Double.parseDouble(data.toString().replace(',', '.'));}
            catch (NumberFormatException ex) {
                return data.toString();
            }
        }
        String formatString = "###,###,###,###,###,##0";
        cd.precision = Math.min(4, cd.precision); //at most 4 decimal places
        if (cd.precision > 0) formatString += "." + "00000000000000000000000000000000".substring(0, cd.precision);
        NumberFormat nf = new DecimalFormat(formatString);
        return nf.format(f);
    }
}
