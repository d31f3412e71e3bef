package midevia;

import com.google.zxing.WriterException;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import garvinia.HTMLTransferable;
import garvinia.GarviNia;

import midevia.area.PduiRGArea;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGTextstyleProperties;
import midevia.area.table.PduiRGTable;
import midevia.pdf.PduiRGGraphics;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.Messages;

public class PduiRGBuilder implements MouseListener, MouseMotionListener, KeyListener, ActionListener, ComponentListener, WindowListener {

	private JFrame myFrame;
	
	private double myZoomPercentage=1.0;
	private int myPixPerInch;

	private int myDrawingObject;
	private PduiRGDrawingArea myDrawingArea;
	private JScrollPane myScrollPane;
	int myLastCursorX, myLastCursorY;

	private PduiRGDocument myReportPages;

	private boolean myIsDesign;
	private String myDocumentName;
	private String myWorkingFile;
	private int myActualID;
	private PduiRGArea myActualArea;

	private PduiRGMarkedAreaList myMarkedAreas;

	private boolean myIsShowAddresses;

	private double myStartX, myStartY;
	

	private PduiRGFontChooser myFontChooser;
	private PduiRGPointsizeChooser myPointsizeChooser;
	private PduiRGTextstyleProperties myTextstyleProperties;
	private PduiRGJustificationProperties myJustificationProperties;
	private PduiRGColorChooser myTextColorChooser;
	private PduiRGColorChooser myBackgroundColorChooser;
	private PduiRGLabelIntegerTextField myPageNumberField;
	private JTextField mySnapXField,mySnapYField;
	public boolean myIsAntiAliasing;
	private double mySnapToX, mySnapToY;
	private JTextField myStatusField;
	public long myFileSize;
	private JCheckBox myRasterActivatedField;

	private boolean myIsPreview;
	
	private int myInsetW, myInsetH;
	
	private KeyEvent keyPressedEvent;
	private String directWrite = "text";
	
	private void setApropriateCursor(int x, int y) {
		if (isWaitCursor()) {
			myDrawingArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		} else if (((x >= myInsetW) && (x <= (myInsetW+getPaperWidth())))
		    && ((y >= myInsetH) && (y <= (myInsetH+getPaperHeight())))) {			
			if (myIsPreview) {
				Cursor cursor = myReportPages.getCursorForPoint((inputToInch(x)),(inputToInch(y)));
				if (cursor==null) cursor = Cursor.getDefaultCursor();
				if (myDrawingArea.getCursor().getType()!=cursor.getType()) myDrawingArea.setCursor(cursor);				
			} else {
			
				Graphics g = myDrawingArea.getPanelsGraphics();
				Cursor cursor = myMarkedAreas.cursorForPoint(inputToInch(x),inputToInch(y));
				if (cursor==null) {
					if ((myDrawingObject!=-1) && (myDrawingObject!=-2)) {
						cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
					} else {
						cursor = Cursor.getDefaultCursor();
					}
				} else if (myDrawingObject==-2) {
					if ((cursor.getType()!=Cursor.CUSTOM_CURSOR) || (!cursor.getName().equals("splitv")) || (!cursor.getName().equals("splith"))) cursor = Cursor.getDefaultCursor();
				}
				if (myDrawingArea.getCursor().getType()!=cursor.getType()) myDrawingArea.setCursor(cursor);
								
				setActivateRulerCursor(true);
				showCursorPosition(g,x,y);
			}
		} else {
			myDrawingArea.setCursor(Cursor.getDefaultCursor());
			setActivateRulerCursor(false);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		JScrollBar bar;
		if ((GarviNia.isMac()) && e.getModifiers()==Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode()==KeyEvent.VK_W && myFrame!=null) {
			myFrame.dispose();
		}
		if (isInDesignMode()) {
			if (e.isControlDown()) {
				if (e.getKeyCode()==KeyEvent.VK_C) copySelected();
				if (e.getKeyCode()==KeyEvent.VK_V) insertSelected();
				if (e.getKeyCode()==KeyEvent.VK_X) cutSelected();
			} else {
				if (e.getKeyCode()==KeyEvent.VK_DELETE) {
					deleteSelected();
				} else if (e.getKeyCode()==KeyEvent.VK_F2) {
					// F2 toggles direct typing between text and address fields
					if (directWrite.equals("text")) {
						if (myIsShowAddresses==true) {
							directWrite = "address";
							JOptionPane.showMessageDialog(null, "Modus direktes schreiben in Adressfeld gewählt", "Valdato Report Generator" , JOptionPane.INFORMATION_MESSAGE);
						} else {
							directWrite = "text";						
						}
					} else {
						directWrite = "text";
						JOptionPane.showMessageDialog(null, "Modus direktes schreiben in Textfeld gewählt", "Valdato Report Generator" , JOptionPane.INFORMATION_MESSAGE);						
					}
				} else if (e.getKeyCode()==KeyEvent.VK_LEFT || e.getKeyCode()==KeyEvent.VK_RIGHT || e.getKeyCode()==KeyEvent.VK_UP || e.getKeyCode()==KeyEvent.VK_DOWN) {
					navigateInTable(e);
				} else {
					keyPressedEvent = e;
				}
			}
		} else {
			switch (e.getKeyCode()) {
			  case KeyEvent.VK_LEFT:
				  bar = myScrollPane.getHorizontalScrollBar();
				  bar.setValue(bar.getValue()-bar.getUnitIncrement());
				  break;
			  case KeyEvent.VK_RIGHT:
				  bar = myScrollPane.getHorizontalScrollBar();
				  bar.setValue(bar.getValue()+bar.getUnitIncrement());
				  break;
			  case KeyEvent.VK_UP:
				  bar = myScrollPane.getVerticalScrollBar();
				  bar.setValue(bar.getValue()-bar.getUnitIncrement());
				  break;
			  case KeyEvent.VK_PAGE_UP:
				  myPageNumberField.down();
				  break;
			  case KeyEvent.VK_PAGE_DOWN:
			  myPageNumberField.up();
			  break;
			  case KeyEvent.VK_DOWN:
				  bar = myScrollPane.getVerticalScrollBar();
				  bar.setValue(bar.getValue()+bar.getUnitIncrement());
			}
			if ((e.getKeyCode()==KeyEvent.VK_P) && (e.isControlDown())) {
				print(false);
			}
		}
	}
	


	@Override
	public void keyReleased(KeyEvent e) {
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		if (directWrite.equals("address")) {
			setSelectedAreasAddress(e, keyPressedEvent);
		} else {
			setSelectedAreasText(e, keyPressedEvent);
		}
	}

	public void snapChanged() {
		if (GraphicsEnvironment.isHeadless()) return;
		
		if (myIsPreview) {
			if (myReportPages!=null) myReportPages.setSnapValues(0.0,0.0);
		} else {
			if (myRasterActivatedField.isSelected()) {
				mySnapToX = PduiRGFunctions.stringToDouble(mySnapXField.getText(),0.0);
				mySnapToY = PduiRGFunctions.stringToDouble(mySnapYField.getText(),0.0);
				mySnapXField.setEnabled(true);
				mySnapYField.setEnabled(true);
			} else {
				mySnapToX = 0.0;
				mySnapToY = 0.0;
				mySnapXField.setEnabled(false);
				mySnapYField.setEnabled(false);
			}
			if (myReportPages!=null) myReportPages.setSnapValues(mySnapToX,mySnapToY);
			repaint();
		}
	}
	
	public void snapChanged(double newx, double newy) {
		if (GraphicsEnvironment.isHeadless()) return;
		if (!myIsPreview) {
			mySnapXField.setText("0.0");
			mySnapYField.setText("0.0");
			snapChanged();
		}
	}

	public void snapChanged(ActionEvent e) {
		snapChanged();
	}
	
	public void textAttributesChanged(ActionEvent ae) {
				
		if (myMarkedAreas!=null) {
			final ActionEvent e = ae;
			new JGSwingCmd() {
				public void run() {				
					if (e.getActionCommand().equals(myFontChooser.getActionCommand())) myMarkedAreas.setFontName(myFontChooser.getFontName());
					if (e.getActionCommand().equals(myPointsizeChooser.getActionCommand())) myMarkedAreas.setPointSize(myPointsizeChooser.getPointSize());
					if (myTextstyleProperties.isMyActionCommand(e.getActionCommand())) {
						myMarkedAreas.setTextStyle(myTextstyleProperties.getTextStyle());
						myMarkedAreas.setIsUnderlined(myTextstyleProperties.isSetUnderlined());
					}
					if (myJustificationProperties.isMyActionCommand(e.getActionCommand())) myMarkedAreas.setBlockFormat(myJustificationProperties.getBlockFormat());
					if (myTextColorChooser.isMyActionCommand(e.getActionCommand())) myMarkedAreas.setForeground(myTextColorChooser.getColor());
					if (myBackgroundColorChooser.isMyActionCommand(e.getActionCommand())) myMarkedAreas.setBackground(myBackgroundColorChooser.getColor());
					
					repaint();
				}  
			}.go();
		}
	}

	private void deselectActualArea() {
		if ((myActualArea!=null) && (myDrawingObject!=-1) && (myDrawingObject!=-2)) {
			myActualArea.setSelected(false);
			Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
			myActualArea.drawDesignBounds(g2d);
			myActualArea.draw(new PduiRGGraphics(g2d),false);
			myActualArea = null;
		}
	}
	
	private void searchFor() {
		JDialog d = new JDialog(myFrame,"Text suchen...");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(320,140));
		JLabel l = new JLabel("Suchbegriff");
		JTextField searchField = new JTextField();
		searchField.setPreferredSize(new Dimension(200,(int) searchField.getPreferredSize().getHeight()));
		PduiRGButtonPanel bp = new PduiRGButtonPanel(null,d,"Suchen");
		
		contentPane.add("20,20",l);
		contentPane.add("100,20",searchField);
		contentPane.add("20,60",bp.getPanel());
		
		d.setBounds(0,0,320,140);
		d.setResizable(false);
		d.setLocationRelativeTo(myFrame);
		d.setModal(true);
		d.setVisible(true);
		
		if (bp.isButtonOK()) ;
	}
	
	private void copySelected() {
		myMarkedAreas.copySelected();

		if (isInDesignMode()) return;
		
		ArrayList<PduiRGArea> selection = myMarkedAreas.getMarkedAreas();
		if (selection.isEmpty()) {
			selection = new ArrayList<PduiRGArea>();
			selection.add(myReportPages);
		}
		StringBuffer result   = new StringBuffer();
		StringBuffer resultHtml = new StringBuffer();
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		for (int i=0; i<selection.size(); i++) {
			PduiRGArea area = selection.get(i);
			if (area instanceof PduiRGTable) {
				PduiRGTable tableToExport = ((PduiRGTable)area.clone());
				tableToExport.passDataTupels(0,myReportPages.getTableRowTupels().size());
				result.append(tableToExport.toString());
				resultHtml.append(tableToExport.toHtmlString());
				PduiRGExportTable.dispose();
			} else {
				result.append(area.toString());
				resultHtml.append(area.toHtmlString());				
			}
		}
		clipboard.setContents(new HTMLTransferable(resultHtml.toString(), result.toString()),null);
	}

	private void insertSelected() {
		myMarkedAreas.pasteSelected(myReportPages,myStartX,myStartY);
		repaint();
	}
	
	private void deleteSelected() {
		myMarkedAreas.deleteSelected();
		repaint();		
	}
	
	public PduiRGMarkedAreaList getMarkedAreaList() {
		return myMarkedAreas;
	}

	
	private void cutSelected() {
		myMarkedAreas.cutSelected();
		repaint();
	}
	
	private void editArea(ActionEvent e) throws IllegalArgumentException, WriterException, IOException {
		if (e.getActionCommand().equals("copy")) copySelected();
		if (e.getActionCommand().equals("paste")) insertSelected();
		if (e.getActionCommand().equals("cut")) cutSelected();
		if (e.getActionCommand().equals("delete")) deleteSelected();
		if (e.getActionCommand().equals("insertrow")) insertTableRow();
		if (e.getActionCommand().equals("deleterow")) deleteRow();
		if (e.getActionCommand().equals("insertcell")) insertCell();
		if (e.getActionCommand().equals("changecelltype")) changeCellType();
		if (e.getActionCommand().equals("adjustcolumnwidth")) adjustColumnWidth();
		if (e.getActionCommand().equals("equalcellwidth")) equalCellWidth();
		if (e.getActionCommand().equals("bring to front")) bringToFront(e);
		if (e.getActionCommand().equals("send to back")) sendToBack(e);
		if (e.getActionCommand().equals("edit")) editProperties();
	}

	public void showStatus(final String statusMessage) {
		final String message = statusMessage;
		new JGSwingCmd() {
			@Override
			public void run() {
		    if (myStatusField!=null) myStatusField.setText(message);
			}
		}.goLater();
	}
	
	private void bringToFront(ActionEvent e) {
		if (myActualArea!=null) {
			myActualArea.bringToFront();
			repaint();
		}
	}
	
	private void sendToBack(ActionEvent e) {
		if (myActualArea!=null) {
			myActualArea.sendToBack();
			repaint();
		}
	}
	
	private void showAddresses(ActionEvent e) {
		myIsShowAddresses = !myIsShowAddresses;
		myReportPages.enableShowAddresses(myIsShowAddresses);
		if (myIsShowAddresses==false) {
			directWrite = "text";
		}
		repaint();
	}

	private void switchAliasing(ActionEvent e) {
		myIsAntiAliasing = !myIsAntiAliasing;
		repaint();
	}

	private void showDocumentTitle() {
		if (myFrame!=null) new JGSwingCmd() {
			@Override
			public void run() {
			  String title = "Valdato Report Generator - "+Messages.getString("PduiRgBuilder.title.document")+": [";
			  if (myReportPages==null) {
				title +=Messages.getString("PduiRgBuilder.title.no_document")+"]";			  			
			  } else {
				title += myReportPages.getDocumentTitle()+"]";
			  }
			  myFrame.setTitle(title);
			}
		}.goLater();
	}

    private void newDocument() {
    	boolean dirty = false;
    	boolean override = false;
    	dirty =myReportPages.compare(myReportPages.getWorkingDirectory());
		if (dirty) {
			Object[] options = {Messages.getString("PduiRgBuilder.dialog.save"),
					Messages.getString("PduiRgBuilder.dialog.dismiss"),
					Messages.getString("PduiRgBuilder.dialog.cancel")};
			int reply = JOptionPane.showOptionDialog(myFrame,
					Messages.getString("PduiRgBuilder.dialog.want_to_save_1")+" "+new File(myReportPages.getWorkingDirectory()).getName()+" "+Messages.getString("PduiRgBuilder.dialog.want_to_save_2"),
					"Valdato Report Generator",
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.WARNING_MESSAGE,
					null,options,null);
			if (reply == JOptionPane.YES_OPTION) {
				ActionEvent e = null;
				saveToFile(e);
			} else if (reply == JOptionPane.NO_OPTION) {
				override = false;
       		} else {
       			override = true;
       		}
		}
  		if (!override) {
			myReportPages.newDocument(!myIsPreview);
			myDrawingArea.setPreferredSize(new Dimension(2*myInsetW+getPaperWidth(),2*myInsetH+getPaperHeight()));
			myDrawingArea.setSize(new Dimension(2*myInsetW+getPaperWidth(),2*myInsetH+getPaperHeight()));
				
			showDocumentTitle();
			myIsDesign = true;
			myActualArea = null;
			myActualID = 1;
			myDrawingArea.revalidate();
			snapChanged();
			repaint();
		}
    }

	private void loadFromFile(ActionEvent e) {
		boolean dirty = false;
		boolean override = false;
    	dirty =myReportPages.compare(myReportPages.getWorkingDirectory());
		if (dirty) {
			Object[] options = {Messages.getString("PduiRgBuilder.dialog.save"),
					Messages.getString("PduiRgBuilder.dialog.dismiss"),
					Messages.getString("PduiRgBuilder.dialog.cancel")};
			int reply = JOptionPane.showOptionDialog(myFrame,
					Messages.getString("PduiRgBuilder.dialog.want_to_save_1")+" "+new File(myReportPages.getWorkingDirectory()).getName()+" "+Messages.getString("PduiRgBuilder.dialog.want_to_save_2"),
					"Valdato Report Generator",
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.WARNING_MESSAGE,
					null,options,null);
			if (reply == JOptionPane.YES_OPTION) {
				saveToFile(e);
			} else if(reply == JOptionPane.NO_OPTION) {
				override = false;
			} else {
				override = true;
			}
		}
  		if (!override) {
  			JFileChooser fc = new JFileChooser("");
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			PduiRGExtensionFileFilter ff = new PduiRGExtensionFileFilter("rgd",Messages.getString("PduiRgBuilder.dialog.report_generator_design_files"));
			if (!isInPreviewMode()) fc.addChoosableFileFilter(ff);
			fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("rgx",Messages.getString("PduiRgBuilder.dialog.report_generator_documents")));
			if (!isInPreviewMode()) fc.setFileFilter(ff);
			if (isInPreviewMode()) {
				fc.setDialogTitle(Messages.getString("PduiRgBuilder.dialog.open_document"));
			} else {
				fc.setDialogTitle(Messages.getString("PduiRgBuilder.dialog.open_page_description"));
			}
			fc.setCurrentDirectory(new File(myReportPages.getWorkingDirectory()));
			fc.setAcceptAllFileFilterUsed(false);
			if (!isInPreviewMode() && myWorkingFile!=null) fc.setSelectedFile(new File(myWorkingFile));
	
			if (fc.showOpenDialog(myFrame)==JFileChooser.APPROVE_OPTION) {
				myWorkingFile  = fc.getSelectedFile().getAbsolutePath();
				myDocumentName = fc.getSelectedFile().getName();
				loadFileByName(fc.getSelectedFile().getAbsolutePath());
				snapChanged();
				setMaxPages(myReportPages.getNumberOfDesignPages());
			}
		}
	}
	
	public void printStrings() {
		myReportPages.printStrings();		
	}

	public void loadFileByName(String fileName) {
		myReportPages.setMergeStatus(true);
		setCursorToWait(true);
		setApropriateCursor(myLastCursorX,myLastCursorY);
		showStatus(Messages.getString("PduiRgBuilder.status.reading_design_file")+fileName+"\"");
    	setProgressBar(0,"builder");
    	myFileSize=0L;
    	myReportPages.loadDocument(fileName);
    	int paperWidth=0, paperHeight=0;
    	if (myReportPages!=null && myReportPages.getPageFormat()!=null) {
    		paperWidth  = 2*myInsetW+(int)(myPixPerInch*((myReportPages.getPageFormat().getWidth())/72.00)*myZoomPercentage);
    		paperHeight = 2*myInsetH+(int)(myPixPerInch*((myReportPages.getPageFormat().getHeight())/72.00)*myZoomPercentage);
    	}
    		
    	
		myDrawingArea.setPreferredSize(new Dimension(paperWidth,paperHeight));  
		myDrawingArea.setSize(new Dimension(paperWidth,paperHeight));
		showDocumentTitle();
		if (myDocumentName!=null && myDocumentName.endsWith("rgx")) myIsDesign = false;
		else myIsDesign = true;
		myActualArea = null;
		myDrawingArea.revalidate();
		repaint();
		setProgressBar(0,"builder");
		showStatus("");
		setCursorToWait(false);
		setApropriateCursor(myLastCursorX,myLastCursorY);
		myReportPages.setMergeStatus(false);
	}
	

}
