package midevia.area;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import midevia.PduiRGFunctions;
import midevia.area.table.PduiRGTable;
import midevia.pdf.PduiRGGraphics;

/** Repräsentiert eine Seite der Druckausgabe.
 */
public class PduiRGPage extends PduiRGArea
  implements Cloneable
{
  private Rectangle2D.Double myPrintableArea;
  private int myPageType;
    private int myModuloPageNumber;
      private String myPageList;
      private int myReportID;
  private int myHorizontalCount, myVerticalCount;
  private double myTopMargin, myBottomMargin,
                 myLeftMargin, myRightMargin,
                 myHorizontalDistance, myVerticalDistance;
  private int myPageNumber,
              myTotalPages;
  private boolean myForcePageNumberOne = false;
  private double mySnapToX, /** Gleichungsschablone für Positionen. */
                 mySnapToY;
  private Hashtable<String,Vector<PduiRGArea>> /** Enthält die Adressen von Objekten. */
    myObjectsWithAddresses;

  private int myActiveLabelID;/*Anzahl der Etikettensätze auf der Seite.
  Der Standardwert ist 1, erst nachdem durch addLabelToPage() ein Etikett hinzugegeben wurde,
  wird der Wert auf 2 gesetzt usw.
  Dadurch kann nun die Grenze für die Seitenaufteilung festgelegt werden.*/


  /** Erzeugt eine Seitenarea.
    * @param  ID Identifikationsnummer.
    * @param  x horizontale Position.
    * @param  y vertikale Position.
    */
  public PduiRGPage(int ID, double x, double y)
  {
    super(ID, x, y, null);

    myPrintableArea=new Rectangle2D.Double();

    //Die Standardwerte
    myPageType=0;
    myModuloPageNumber=1; //alle 1 Seiten werden gedruckt, also alle Seiten
    myPageList=new String();
    myReportID=1;

    // A new page is a 2x2 label grid with zero margins and gaps; the grid only matters for page
    // type 200.
    myHorizontalCount=2;
    myVerticalCount=2;
    myTopMargin=0;
    myBottomMargin=0;
    myLeftMargin=0;
    myRightMargin=0;
    myHorizontalDistance=0;
    myVerticalDistance=0;

    myActiveLabelID=1;

    mySnapToX=0;/* Gleichungsschablone für Positionen. */
    mySnapToY=0;
  }



  public PduiRGPage
    (int pageType,
     int moduloPageNumber,
     String pageList)
  {
    this(0, 0, 0);

    setPageType(pageType);
    setModuloPageNumber(moduloPageNumber);
    setPageList(pageList);
  }

  public void write(PrintWriter bw)
  {
    try
    {
      // Writes the page tag, the base data, the page fields and then the children, closed by
      // "<end>". myActiveLabelID, the snap values, the page numbers and the printable area are not
      // written, so a read page keeps their constructor values. Errors are printed, not passed on.
      bw.println("<areapage>");

      super.writeData(bw);

      writeValue(bw, "pagetype", myPageType);
      writeValue(bw, "modulopagenumbers", myModuloPageNumber);
      writeValue(bw, "pagelist", myPageList);
      writeValue(bw, "reportid", myReportID);
      writeValue(bw, "horizontalcount", myHorizontalCount);
      writeValue(bw, "verticalcount", myVerticalCount);
      writeValue(bw, "topmargin", myTopMargin);
      writeValue(bw, "bottommargin", myBottomMargin);
      writeValue(bw, "leftmargin", myLeftMargin);
      writeValue(bw, "rightmargin", myRightMargin);
      writeValue(bw, "horizontaldistance", myHorizontalDistance);
      writeValue(bw, "verticaldistance", myVerticalDistance);

      super.writeChildren(bw);

      bw.println("<end>");
    }
		catch(Exception e)
		{
			e.printStackTrace();
		}
  }

  /**
   * Liest ein Objekt PduiRGPage aus einem BufferedReader aus.
   *
   * @param source Quelle der Daten aus der geladen werden soll.
   */
  public void read(BufferedReader source)
  {
    if(source!=null)
    {
      super.read(source);
    }
  }

  public void readMyValue(String key, String value)
  {
    // Keys arrive with angle brackets. The first four are converted by PduiRGFunctions.getValueOf,
    // which is given the current value as second argument.
    if(key.equals("<pagetype>"))
    {
      myPageType=PduiRGFunctions.getValueOf(value, myPageType);
    }
    else if(key.equals("<modulopagenumbers>"))
    {
      myModuloPageNumber=PduiRGFunctions.getValueOf(value, myModuloPageNumber);
    }
    else if(key.equals("<reportid>"))
    {
      myReportID=PduiRGFunctions.getValueOf(value, myReportID);
    }
    else if(key.equals("<pagelist>"))
    {
      myPageList=value;
    }

    // Counts and margins use Integer.parseInt and Double.parseDouble, which throw
    // NumberFormatException on text that is not a number; nothing here catches it.
    if(key.equals("<horizontalcount>"))
    {
      myHorizontalCount=Integer.parseInt(value);
    }
    if(key.equals("<verticalcount>"))
    {
      myVerticalCount=Integer.parseInt(value);
    }
    if(key.equals("<topmargin>"))
    {
      myTopMargin=Double.parseDouble(value);
    }
    if(key.equals("<bottommargin>"))
    {
      myBottomMargin=Double.parseDouble(value);
    }
    if(key.equals("<leftmargin>"))
    {
      myLeftMargin=Double.parseDouble(value);
    }
    if(key.equals("<rightmargin>"))
    {
      myRightMargin=Double.parseDouble(value);
    }
    if(key.equals("<horizontaldistance>"))
    {
      myHorizontalDistance=Double.parseDouble(value);
    }
    if(key.equals("<verticaldistance>"))
    {
      myVerticalDistance=Double.parseDouble(value);
    }
  }

  /** @see java.lang.Cloneable */
  public Object clone()
  {
    PduiRGPage result=(PduiRGPage)super.clone();
    // The rectangle is cloned so that changing the copy's printable area leaves the original
    // unchanged.
    result.myPrintableArea=(Rectangle2D.Double)myPrintableArea.clone();
    result.myPageType=myPageType;
    result.myModuloPageNumber=myModuloPageNumber;
    result.myReportID=myReportID;
    result.myPageList=new String(myPageList);
    result.myHorizontalCount=myHorizontalCount;
    result.myVerticalCount=myVerticalCount;
    result.myTopMargin=myTopMargin;
    result.myBottomMargin=myBottomMargin;
    result.myLeftMargin=myLeftMargin;
    result.myRightMargin=myRightMargin;
    result.myHorizontalDistance=myHorizontalDistance;
    result.myVerticalDistance=myVerticalDistance;

    result.myActiveLabelID=myActiveLabelID;

    return result;
  }

  public void addToHashtable(String address, PduiRGArea area)
  {
      // The map is created on first use. One address collects several areas in insertion order,
      // and the same area can be added more than once.
      if( myObjectsWithAddresses == null )
      {
          myObjectsWithAddresses = new Hashtable<>();
      }
      Vector<PduiRGArea> v=myObjectsWithAddresses.get(address);
      if( v == null )
      {
          v = new Vector<>();
          myObjectsWithAddresses.put(address,v);
      }
      v.add(area);
  }

    public Vector<PduiRGArea> getFromHashtable(String address)
    {
        return myObjectsWithAddresses.get(address);
    }

  /** Wenn die Seite die letzte Seite auf dem Ausgabemedium ist,
   * dann ist das Ergebnis 'true', andernfalls 'false'. */
  public boolean isLastPage() {return myPageNumber==myTotalPages;}

    /** Liefert, ob die erste Tabelle der Seite sich auf ihrer letzten Seite befindet.
     *  Enthält die Seite keine Tabelle, ist das Ergebnis 'false'.
     * */
    public boolean isLastTablePage()
    {
        // Only the first table child decides; later tables are never examined.
        for(int i=0; i<super.getNumberOfChildren(); i++)
        {
            PduiRGArea area=super.getChildByID(i);

            if(area instanceof PduiRGTable)
            {
                PduiRGTable t=(PduiRGTable)area;
                return t.isTablesLastPage();
            }
        }
        return false;
    }


  /** Setzt die Werte für die Gleichungsschablone. */
  public void setSnapValues(double snapX, double snapY)
  {
    mySnapToX=snapX;
    mySnapToY=snapY;
  }

  /** Setzt die Werte fuer die Etikettenseite. */
  public void setLabelValues(int horizontalCount, int verticalCount,
                             double topMargin, double bottomMargin,
                             double leftMargin, double rightMargin,
                             double horizontalDistance, double verticalDistance)
  {
    myHorizontalCount=horizontalCount;
    myVerticalCount=verticalCount;
    myTopMargin=topMargin;
    myBottomMargin=bottomMargin;
    myLeftMargin=leftMargin;
    myRightMargin=rightMargin;
    myHorizontalDistance=horizontalDistance;
    myVerticalDistance=verticalDistance;
  }

  //-------------------------------------------------------------
  public int getHorizontalCount() {return myHorizontalCount;}
  public int getVerticalCount() {return myVerticalCount;}
  public double getTopMargin() {return myTopMargin;}
  public double getBottomMargin() {return myBottomMargin;}
  public double getLeftMargin() {return myLeftMargin;}
  public double getRightMargin() {return myRightMargin;}
  public Rectangle2D.Double getLabelMarginRect()
  {
    return new Rectangle2D.Double(myLeftMargin, myTopMargin,
                                  myRightMargin-myLeftMargin,
                                  myBottomMargin-myTopMargin);
  }
  public double getHorizontalDistance() {return myHorizontalDistance;}
  public double getVerticalDistance() {return myVerticalDistance;}

  /**Fügt zur Etikettenseite einen neuen Satz von Etikettenobjekten hinzu*/
  public void addLabelToPage() {

    //Anzahl der Objekte eines Etikettensatzes
    int numLabelAreas=super.getNumberOfChildren()/myActiveLabelID;
    // Every set has the same number of children, so the count divided by the set count is the size
    // of one set, and the first that many children are copied as the new set. With 3 children in
    // one set, children 0..2 are copied, giving 6 children in 2 sets.
    for(int i=0; numLabelAreas>i; i++) {
        super.addChildOfID(i);
    }

    // Must come after copying, because the set size above is computed from the old count.
    myActiveLabelID+=1;
  }


  public void setActiveLabelID(int id) {
      myActiveLabelID=id;
  }
  public int getActiveLabelID() {
      return myActiveLabelID;
  }

  /** Formatiert Daten innerhalb der Area.
    * @param g enthält das Grafikobjekt auf das gezeichnet wird.
    * @return normalerweise 'null'
    * @see midevia.area.PduiRGArea#formatData(PduiRGGraphics)
    */
  public PduiRGArea formatData(PduiRGGraphics g)
  {
    if(getPageType()!=200)
    {
      return super.formatData(g);
    }
    else
    {
      //Aufsplitten der Etikettensätze; passen nicht alle auf die Seite,
      //werden die übrigen auf eine neue Seite verschoben.
      int areasOnLabel=super.getNumberOfChildren()/myActiveLabelID;

      for(int i=0; i<myActiveLabelID; i++) {
          int offset=i*areasOnLabel;

          // Sets beyond horizontalCount*verticalCount do not fit on this sheet. With a 2x2 grid
          // and 6 sets of 3 children (18 in all), i=4 gives offset 12: this page keeps children
          // 0..11, the clone keeps 12..17 and gets 6-4 = 2 active sets. Sets 0..3 were already
          // formatted in earlier rounds.
          if(i+1>this.getHorizontalCount()*this.getVerticalCount()) {
              PduiRGPage newPage=(PduiRGPage)this.clone();
              // Both removal loops count downward, so removing a child never shifts an index still
              // to be visited.
              for(int j=super.getNumberOfChildren()-1; j>=offset; j--) {
                  super.removeChild(j);
              }
              for(int j=offset-1; j>=0; j--) {
                  newPage.removeChild(j);
              }
              newPage.setActiveLabelID(this.myActiveLabelID-this.getHorizontalCount()*this.getVerticalCount());

              //Neue Etikettenseite erstellen mit allen nötigen Objekten
              this.getToplevelParent().createNewPage(newPage);
              // The caller receives the split-off page; null means every set fit on this page.
              return newPage;
          }

        Rectangle2D.Double r=super.getBorderRect();
        // One label's width is the page width minus both margins and the gaps between columns,
        // shared by the columns: width 595, margins 20 and 20, 2 columns 15 apart give
        // (595-40-15)/2 = 270. The height below follows the same rule.
        double lbw=(r.getWidth()-
                    this.getLeftMargin()-this.getRightMargin()-
                    (this.getHorizontalCount()-1)*
                    this.getHorizontalDistance())/
                    this.getHorizontalCount();
        double lbh=(r.getHeight()-
                    this.getTopMargin()-this.getBottomMargin()-
                    (this.getVerticalCount()-1)*
                    this.getVerticalDistance())/
                    this.getVerticalCount();

            for(int j=offset; j<(offset+areasOnLabel); j++) {
                 PduiRGArea area=super.getChildByID(j);

                 // Sets fill the grid row by row: with 2 columns, set 3 goes to column 3%2 = 1 and
                 // row 3/2 = 1.
                 double x=
                 (i%this.getHorizontalCount())*
                 (lbw+this.getHorizontalDistance());
                 double y=
                 (i/this.getHorizontalCount())*
                 (lbh+this.getVerticalDistance());
                 //Jeder Etikettensatz wird an die Position seines Etikettes im Raster verschoben.
                 area.movePosition(x,y);
                 area.formatData(g);
            }
        }
        return null;
    }
  }

  /** Liefert den Seitentyp. */
  public int getPageType() {return myPageType;}
  /** Setzt den Seitentyp. */
  public void setPageType(int pageType) {myPageType=pageType;}

  public int getModuloPageNumber() {return myModuloPageNumber;}
  public void setModuloPageNumber(int moduloPageNumber) {myModuloPageNumber=moduloPageNumber;}

  public String getPageList() {return myPageList;}
  public void setPageList(String pageList) {myPageList=pageList;}


  public void setReportID(int reportID)
  {
      myReportID=reportID;
  }
  public int getReportID() {return myReportID;}

  public int getPageNumber() {return myPageNumber;}
  public int getTotalPages() {return myTotalPages;}

  /** Setzt die Seitennummer und Anzahl sämtlicher Seiten.*/
  public void setPageNumber(int pageNumber, int totalPages)
  {
      myPageNumber=pageNumber;
      myTotalPages=totalPages;
  }

  public void setRestartPageNumbering(boolean flag) {myForcePageNumberOne=flag;}
  public boolean isRestartPageNumbering() {return myForcePageNumberOne;}

  public int getToplevelPageReportID()
  {
    PduiRGArea parent=getParent();

    // Climbs only while the parent has exactly this runtime class name; any other parent type ends
    // the walk, and the page reached returns its own report ID.
    if(parent!=null &&
       parent.getClass().getName().equals(this.getClass().getName()))
    {
      return parent.getToplevelPageReportID();
    }
    else
    {
      return myReportID;
    }
  }

  public PduiRGPage getToplevelPage()
  {
    PduiRGArea parent=getParent();

    // Same walk as getToplevelPageReportID, returning the outermost page of the chain.
    if(parent!=null &&
       parent.getClass().getName().equals(this.getClass().getName()))
    {
      return parent.getToplevelPage();
    }
    else
    {
      return this;
    }
  }

  /** Setzt Daten innerhalb der Area.
    * @param address enthält die Adresse der Daten.
    * @param data enthält die Daten.
    * @see midevia.area.PduiRGArea#setData(String, String)
    */
  public void setData(String address, String data)
  {
      //Bei Etikettenseiten nur den zuletzt hinzugefügten Etikettensatz befüllen
      if(this.getPageType()==200) {
          // Label pages fill only the newest label set. Its start index is
          // children*(active-1)/active, multiplied before dividing so integer division cannot cut
          // it short: 6 children in 3 sets give 6*2/3 = 4, the first child of the third set.
          super.setData(address, data, super.getNumberOfChildren()*(this.myActiveLabelID-1)/this.myActiveLabelID);
      } else {
          super.setData(address, data);
      }
  }

  public void setPrintableArea(double x, double y, double w, double h)
  {
    // Creates the rectangle only if none exists; otherwise the existing object is changed in
    // place.
    if(myPrintableArea!=null)
    {
      myPrintableArea.x=x;
      myPrintableArea.y=y;
      myPrintableArea.width=w;
      myPrintableArea.height=h;
    }
    else
    {
      myPrintableArea=new Rectangle2D.Double(x, y, w, h);
    }
  }

  /** Liefert das Rechteck der umlaufenden Kinder. */
  public Rectangle2D getSurroundingRect()
  {
    Rectangle2D result=null;

    // The result stays null when the page has no children.
    for(PduiRGArea area : myAreaList)
    {
      if(result==null)
      {
        result=area.getShape();
      }
      else
      {
        Rectangle2D.union(result, area.getShape(), result);
      }
    }

    return result;
  }

  /** Liefert die Transformation,
      die ein Rechteck ohne Rand auf die Seitenabmessungen streckt. */
  public AffineTransform getZeroBorderTransform()
  {
    Rectangle2D innerRect=getSurroundingRect();

    // The transform translates first, then scales: a child rectangle at (10,20) sized 100x50 on a
    // 200x100 page gives scale 2, so (10,20) maps to (0,0) and (110,70) to (200,100).
    AffineTransform at=new AffineTransform();
    at.scale(getShape().getWidth()/innerRect.getWidth(),
             getShape().getHeight()/innerRect.getHeight());
    at.translate(-innerRect.getX(), -innerRect.getY());

    return at;
  }

  /** Zeichnet die Area und gegebenefalls die Kinder.
    * @param g Grafikobjekt auf das gezeichnet wird.
    * @param isPrinting soll gedruckt werden.
    * @see midevia.area.PduiRGArea#draw(PduiRGGraphics, boolean)
    */
  public synchronized void draw(PduiRGGraphics g, boolean isPrinting)
  {
    // Everything in this block is editor preview only; when printing, only the children are drawn
    // by super.draw.
    if(!isPrinting)
    {
      Rectangle2D.Double r=super.getBorderRect();

      //Rand der Seite
      g.getGraphics().setStroke(new BasicStroke(0.0f));

      //Seiten-/Etikettenhintergrund
      if(getPageType()==200)/*Seitentyp 200 -> Etiketten*/
      {
        //Hintergrund
        g.getGraphics().setColor(Color.lightGray);
        g.getGraphics().fill(r);

        //Rand um das gesamte Blatt
        g.getGraphics().setColor(Color.black);
        g.getGraphics().draw(r);

        //Seitenrand für die Etiketten
        double x=r.getX()+this.getLeftMargin();
        double y=r.getY()+this.getTopMargin();
        double w=(r.getWidth()-
                  this.getLeftMargin()-this.getRightMargin()-
                  (this.getHorizontalCount()-1)*
                  this.getHorizontalDistance())/
                  this.getHorizontalCount();
        double h=(r.getHeight()-
                  this.getTopMargin()-this.getBottomMargin()-
                  (this.getVerticalCount()-1)*
                  this.getVerticalDistance())/
                  this.getVerticalCount();
        // Only the first label cell is filled white; the loops below outline every cell of the
        // grid.
        Rectangle2D.Double labelR=
        new Rectangle2D.Double(x, y, w, h);
        g.getGraphics().setColor(Color.white);
        g.getGraphics().fill(labelR);

        //Ränder der Etiketten
        for(int i=0; i<this.getHorizontalCount(); i++)
        {
          for(int j=0; j<this.getVerticalCount(); j++)
          {
            x=r.getX()+this.getLeftMargin()+
              i*(w+this.getHorizontalDistance());
            y=r.getY()+this.getTopMargin()+
              j*(h+this.getVerticalDistance());
            labelR=
            new Rectangle2D.Double(x, y, w, h);
            g.getGraphics().setColor(Color.gray);
            g.getGraphics().draw(labelR);
          }
        }

        //Seitenrand
        g.getGraphics().setColor(Color.gray);
        g.getGraphics().draw(myPrintableArea);
      }
      else
      {
        //Hintergrund
        g.getGraphics().setColor(Color.white);
        g.getGraphics().fill(r);

        //Rand um das gesamte Blatt
        g.getGraphics().setColor(Color.black);
        g.getGraphics().draw(r);

        //Seitenrand
        g.getGraphics().setColor(Color.lightGray);
        g.getGraphics().draw(myPrintableArea);
      }

      // Zeichnet die Raster
      if(mySnapToX>0 && mySnapToY>0)
      {
        // maxx is how many snap steps fit into the width. Dots start at step 1 and stop before
        // maxx, so none lies on the page edge: width 600 with a step of 30 gives 20, dots at steps
        // 1..19.
        int maxx=(int)(r.getWidth()/PduiRGFunctions.cmToPoint(mySnapToX));
        int maxy=(int)(r.getHeight()/PduiRGFunctions.cmToPoint(mySnapToY));

        g.getGraphics().setColor(Color.gray);
        double posX,posY;
        double snapToX=PduiRGFunctions.cmToPoint(mySnapToX);
        double snapToY=PduiRGFunctions.cmToPoint(mySnapToY);
        Line2D.Double line;
        for(int i=1; i<maxx; i++)
        {
          posX=i*snapToX;
          for(int j=1; j<maxy; j++)
          {
            posY=j*snapToY;
            // A line with equal end points marks one grid dot.
            line=new Line2D.Double(posX, posY, posX, posY);
            g.getGraphics().draw(line);
          }
        }
      }
    }

    //Hintergrundfüllung
    if(!isPrinting) {drawFillBackground(g);}

    // Children are drawn after the backgrounds and before frames and address, so those editor
    // markings stay on top.
    super.draw(g, isPrinting);

    //mehrzeilige Umrahmungen
    if(!isPrinting)
    {
      drawBoundingLines(g);
    }

    //Rahmen und Adresse
    if(!isPrinting)
    {
      drawFrameLines(g);
      drawAddress(g.getGraphics());
    }
  }

  /** Druckt eine Seite der Area.
    * @param g Grafikobjekt auf das die Seite einer Area gedruckt
    * wird.
    * @param pageFormat enthält die Charakteristika des Druckerausgabemediums.
    * @param pageIndex ist der Index der Ausgabeseite innerhalb der Liste der Ausgabeseiten.
    * @return Printable.PAGE_EXISTS=existiert eine Seite, Printable.NO_SUCH_PAGE=es existiert keine Seite.
    * @see midevia.area.PduiRGArea#print(Graphics, PageFormat, int)
    */
  public int print(Graphics g, PageFormat pageFormat, int pageIndex)
  {
    return super.print(g, pageFormat, pageIndex);
  }
}
