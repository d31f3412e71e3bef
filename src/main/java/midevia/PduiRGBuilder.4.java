package midevia;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import javax.swing.JFrame;

import midevia.area.PduiRGArea;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGMatchcodeTable;
import midevia.area.PduiRGProprt;
import midevia.area.PduiRGText;
import midevia.area.PduiRGTextstyleProperties;
import midevia.area.table.PduiRGTable;
import midevia.pdf.PduiRGGraphics;

public class PduiRGBuilder implements MouseListener, MouseMotionListener, KeyListener,
                                      ActionListener, ComponentListener, WindowListener {

   private JFrame myFrame;
   private double myZoomPercentage = 1.0;
   private PduiRGFontChooser myFontChooser;
   private PduiRGPointsizeChooser myPointsizeChooser;
   private PduiRGTextstyleProperties myTextstyleProperties;
   private PduiRGJustificationProperties myJustificationProperties;
   private int myPixPerInch;
   private int myDrawingObject; //object type from DrawingAreaList, if <= -1 groups
                               //of object will be marked for transformation
   private PduiRGDrawingArea myDrawingArea;
   boolean myIsVisibleCursor;
   private PduiRGDocument myReportPages;
   private boolean myIsDesign;
   private boolean myIsOpenObject;
   private int myActualID;
   private PduiRGArea myActualArea;
   private PduiRGMarkedAreaList myMarkedAreas;
   private int myEditMode;
   private double myMoveX, myMoveY;
   private double myStartX, myStartY;  //plus for cell editing
   private double mySnapToX, mySnapToY;
   private boolean myIsPreview;
   private int myInsetW, myInsetH;
   private PduiRGBorderProps myBorderProps;
   private DistanceProps myDistanceProps;
   private boolean tableWasDrawn = false;

   /**
    * Tracks whether the ruler cursor is shown
    */
   private void setActivateRulerCursor(boolean isActive) {
      if (myIsVisibleCursor != isActive) {
         Graphics g = myDrawingArea.getGraphics();
         if (g != null) {
            g.setXORMode(Color.white);
            g.setColor(Color.red);
            g.setPaintMode();
            myIsVisibleCursor = isActive;
         }
      }
   }


   private Graphics2D transformToScreen(Graphics pGraphics) {
      Graphics2D _g2dGraph = (Graphics2D) pGraphics;
      if (_g2dGraph != null) {
         _g2dGraph.translate((double) myInsetW, (double) myInsetH);
         _g2dGraph.scale((double) myPixPerInch * myZoomPercentage / 72.0, 
                         (double) myPixPerInch * myZoomPercentage / 72.0);
      }
      return _g2dGraph;
   }
   
   /**
    * transforms screen(input) to inch(points) values
    */
   private double inputToInch(int pPixel) {
      return ( (double) (pPixel - myInsetW) / (double)myPixPerInch /  myZoomPercentage * 72.0);
   }
   
   /**
    * transforms inch(points) values to screen(input)
    */
   private int inchToInput(double pInch) {
      return (int) (pInch * (double) myPixPerInch * myZoomPercentage / 72.0 + 0.5) + myInsetW;
   }
   
   /**
    * Snaps value on gridpoint
    */
   private double inputSnapX(double pInpX) {
      if (mySnapToX > 0.0) {
         double cx = PduiRGFunctions.pointToCm(pInpX);
         int tmp = (int) (cx / mySnapToX + 0.5);
         return PduiRGFunctions.cmToPoint((double)tmp * mySnapToX);
      }
      else {
         return pInpX;
      }
   }

   /**
    * Snaps value on gridpoint
    */
   private double inputSnapY(double pInpY) {
      if (mySnapToY > 0.0) {
         double cy = PduiRGFunctions.pointToCm(pInpY);
         int tmp = (int) (cy / mySnapToY + 0.5);
         return PduiRGFunctions.cmToPoint((double)tmp * mySnapToY);
      }
      else {
         return pInpY;
      }
   }
   

   /**
    * Repaints the window
    */
   public void repaint() {
      if (myFrame != null) {
         myFrame.repaint();
      }
   }


    /**
     * Paint the window
     */
   protected void paintComponent(Graphics graphics) {
       Graphics g = graphics;


      setActivateRulerCursor(false);
      if (getPaperHeight() == 0) return;
      g.setColor(Color.black);
      g.fillRect(myInsetW + 5, myInsetH + 5, getPaperWidth(), getPaperHeight()); // -----shadow
      g.setColor(Color.white);                                         // -----paper
      g.fillRect(myInsetW, myInsetH, getPaperWidth(), getPaperHeight());
      g.setColor(Color.lightGray);                                     // -----drawable Layout
      g.drawRect(myInsetW + getPrintableX(), myInsetH + getPrintableY(),
                 getPrintableWidth(), getPrintableHeight());

      //draw snap labels
      if (mySnapToX > 0.0 && mySnapToY > 0.0) {
         int maxx = (int) (inputToInch(getPaperWidth()) / PduiRGFunctions.cmToPoint(mySnapToX));
         int maxy = (int) (inputToInch(getPaperHeight()) / PduiRGFunctions.cmToPoint(mySnapToY));
         for (int i = 1; i < maxx; i++)
             for (int j = 1; j < maxy; j++) {
            g.setColor(Color.gray);
            int posX = inchToInput(i * PduiRGFunctions.cmToPoint(mySnapToX));
            int posY = inchToInput(j * PduiRGFunctions.cmToPoint(mySnapToY));
            g.fillRect(posX,posY,1,1);
         }
      }
      Shape oldClippingBounds = g.getClip();
      if (myReportPages != null) {
         g.setClip(myInsetW, myInsetH, getPaperWidth(), getPaperHeight());
         myReportPages.draw(new PduiRGGraphics(transformToScreen(g)));
      }              // -----report
      g.setClip(oldClippingBounds);
      setActivateRulerCursor(true);
   }


    /**
    * called when mouse BUTTON is unpressed
    * @param e MouseEvent
    */
   @Override
   public void mouseReleased(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();

      Graphics g = myDrawingArea.getGraphics();
      Graphics2D pg2d = transformToScreen(g);
      Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
      if (tableWasDrawn) {
          tableWasDrawn = false;
          myMarkedAreas.markArea(pg2d, g2d, inputToInch(x), inputToInch(y), false, false);
          
          defineTableProperties();
      }
      
      //stop drawing of paper bounds
      if (myActualArea != null) {
         myActualArea.setShowBoundsOnly(false);
      }
       
      ////In Create Mode - draw object with XOR method in its final bounds      
      if (myIsOpenObject && myActualArea != null) {
         //test if tool was clicked without drag and don't draw such small area
         if (myActualArea.isBigEnoughSize()) {
            myIsOpenObject = false;
            myActualArea.setSelected(false); 
            myActualArea.draw(new PduiRGGraphics(g2d),false);  // remove conturs and show inner only
            myActualArea.drawDesignBounds(g2d);
            myActualID++;
            repaint();
         }
         else {
             //delete last created area in reportpages whose size is too small
             PduiRGArea p = myActualArea.getParent();
             p.removeChild(myActualArea);
             repaint();         
         }
         myActualArea = null;
      }

      ////In Edit mode - stop dragging and draw areaByID
      if (myEditMode != 0) {               
          //if cell is moved, must move table cells with contents
          if (myDrawingArea.getCursor().getName().equals("cellmov")) {
              myMarkedAreas.moveCell(g2d, inputToInch(x), inputToInch(y), myStartX, myStartY);
          }
          //split table lines
          else if (myEditMode == 10 || myEditMode == 11) {
              myMarkedAreas.startSplitLine(pg2d, inputToInch(x), inputToInch(y), myEditMode);
          }
         myMarkedAreas.setShowBoundsOnly(false);
         myMarkedAreas.stopSizeArea();
         repaint();
      }
   }


    /**
    * mouse button was pressed
    */
   @Override
   public void mousePressed(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();

      Graphics g = myDrawingArea.getPanelsGraphics();
      Graphics2D pg2d = transformToScreen(g);
      Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
      myEditMode = getEditMode(x, y, g2d);

      /////Test press on report
      // 1. test position on reports
      if (x >= myInsetW && x <= myInsetW + getPaperWidth() && y >= myInsetH && y <= myInsetH + getPaperHeight() && myIsDesign) {
         if (e.getButton() == MouseEvent.BUTTON3) {
            myEditMode = 0; // cancel edit mode on Button 3
         }

         // 2. if in edit mode, unless moving with CTRL held
         if (myEditMode != 0 &&
            (myEditMode != 1 || !e.isControlDown())) {
            myMarkedAreas.setSizeArea(inputToInch(x), inputToInch(y));
         }

         // 3. multi select tool - mark area
         else
         if (myDrawingObject == -1) {
            myMarkedAreas.markArea(pg2d, g2d, inputToInch(x), inputToInch(y),
                    e.isControlDown(), (e.getButton() == MouseEvent.BUTTON3) ? true : false);
         }
         
         // mark cells tool
         else if (myDrawingObject == -2) {
            myMarkedAreas.markCell(pg2d, g2d, inputToInch(x), inputToInch(y),  
                    e.isControlDown(), (e.getButton() == MouseEvent.BUTTON3) ? true : false, e.isShiftDown());
         }
         ////Else Create Mode - Start Recreate New Object or Cell
         else {
            myIsOpenObject = true;
            myActualArea = myReportPages.addChild(myActualID, inputSnapX(inputToInch(x)),
                                                  inputSnapY(inputToInch(y)),
                                                  true, myDrawingObject, myPixPerInch);
            if (myActualArea != null) {
               myActualArea.drawDesignBounds(g2d);
            } else {
               g.setXORMode(Color.white);
               myActualArea.drawArea(new PduiRGGraphics(g2d));
            }
         }
         myMoveX = inputToInch(x);
         myMoveY = inputToInch(y);
         myStartX = inputToInch(x);
         myStartY = inputToInch(y);
         setApropriateCursor(x, y);
         myEditMode = getEditMode(x, y, g2d);
         repaint();
      }
   }

   /**
    * Updates all toolBars
    */
   private void updateToolBars() {
      if (GraphicsEnvironment.isHeadless()) return;   
      
      if (myMarkedAreas != null) {
         updateToolBarsBorder();
         updateToolBarsText();
         updateToolBarsDistances();
      }
   }

   /**
    * Updates toolbars for text data
    */
   private void updateToolBarsText() {
      ArrayList<PduiRGText> textAreas = new ArrayList<PduiRGText>(10);
      for (int i = 0; i < myMarkedAreas.getMarkedAreas().size(); i++) {
         if (myMarkedAreas.getMarkedAreas().get(i) instanceof PduiRGText) {
            textAreas.add((PduiRGText)myMarkedAreas.getMarkedAreas().get(i));
         }
      }

      if (textAreas.size() > 0) {   
         boolean commonFontName = true;
         boolean commonFontSize = true;
         boolean commonBold = true;
         boolean commonItalic = true;
         boolean commonUnderlined = true;
         boolean commonBlockFormat = true;     
      
         //update font, pointsize, bold, italic, underline, align
         for (int i = 0; i < textAreas.size() - 1; i++) {
            PduiRGText textArea1 = textAreas.get(i);
            PduiRGText textArea2 = textAreas.get(i + 1);
            //fontName
            if (!textArea1.getFontName().equals(textArea2.getFontName())) {
               commonFontName = false;
            }
            //fontSize
            if (textArea1.getPointSize() != textArea2.getPointSize()) {
               commonFontSize = false;
            }
            //bold
            if ((textArea1.getTextStyle() & 1) !=
                (textArea2.getTextStyle() & 1)) {
               commonBold = false;
            }
            //italic
            if ((textArea1.getTextStyle() & 2) !=
               (textArea2.getTextStyle() & 2)) {
               commonItalic = false;
            }
            //underlined
            if (textArea1.getIsUnderlined() != textArea2.getIsUnderlined()) {
               commonUnderlined = false;
            }
            //align
            if (textArea1.getBlockFormat() != textArea2.getBlockFormat()) {
               commonBlockFormat = false;
            }
         }

         //now set toolbar status
         PduiRGText ta = textAreas.get(0);
         String fontName = (commonFontName ? ta.getFontName() : "");
         myFontChooser.setFontName(fontName);
      
         int fontSize = (commonFontSize ? ta.getPointSize() : -1);
         myPointsizeChooser.setPointSize(fontSize);
      
         myTextstyleProperties.setUnderlined((commonUnderlined ? ta.getIsUnderlined() : false));
      
         boolean isBold = (commonBold && (ta.getTextStyle() & 1) == 1);
         boolean isItalic = (commonItalic && (ta.getTextStyle() & 2) == 2);
         int boldAndItalicProperty = ((isBold ? 1 : 0)
                                      | (isItalic ? 2 : 0));
         myTextstyleProperties.setTextStyle(boldAndItalicProperty);
      
         myJustificationProperties.setBlockFormat((commonBlockFormat ? ta.getBlockFormat() : 4));
      }
   }

   /**
    * Updates toolbars for border data
    */
   private void updateToolBarsBorder() {
      ArrayList<PduiRGArea> areas = myMarkedAreas.getMarkedAreas();
      int n = areas.size();
      
      if (n > 0) {
         //enable toolbars
         myBorderProps.setEnabled(true);


         //setBorders
         //borders can have UNDEFINED status too (when some areas has ON and other OFF)
         int borderBottom = 0;
         int borderTop = 0;
         int borderRight = 0;
         int borderLeft = 0;
         for (int i = 0; i < n; i++) {
            PduiRGArea area = areas.get(i);
            borderLeft += PduiRGBorderProps.getIntStatus(area.getIsBorderLeft());
            borderRight += PduiRGBorderProps.getIntStatus(area.getIsBorderRight());
            borderTop += PduiRGBorderProps.getIntStatus(area.getIsBorderTop());
            borderBottom += PduiRGBorderProps.getIntStatus(area.getIsBorderBottom());
         }

         //reorganize
         int onCheckSum = n*PduiRGBorderProps.STATUS_ON;
         int offCheckSum = n*PduiRGBorderProps.STATUS_OFF;

         if (borderLeft == onCheckSum) {
               borderLeft = PduiRGBorderProps.STATUS_ON;
         } else if (borderLeft == offCheckSum) {
               borderLeft = PduiRGBorderProps.STATUS_OFF;
         } else {
               borderLeft = PduiRGBorderProps.STATUS_UNDEFINED;
         }

         if (borderRight == onCheckSum) {
               borderRight = PduiRGBorderProps.STATUS_ON;
         } else if (borderRight == offCheckSum) {
               borderRight = PduiRGBorderProps.STATUS_OFF;
         } else {
               borderRight = PduiRGBorderProps.STATUS_UNDEFINED;
         }

         if (borderTop == onCheckSum) {
               borderTop = PduiRGBorderProps.STATUS_ON;
         } else if (borderTop == offCheckSum) {
               borderTop = PduiRGBorderProps.STATUS_OFF;
         } else {
               borderTop = PduiRGBorderProps.STATUS_UNDEFINED;
         }

         if (borderBottom == onCheckSum) {
               borderBottom = PduiRGBorderProps.STATUS_ON;
         } else if (borderBottom == offCheckSum) {
               borderBottom = PduiRGBorderProps.STATUS_OFF;
         } else {
               borderBottom = PduiRGBorderProps.STATUS_UNDEFINED;
         }

         myBorderProps.setBorders(borderLeft,borderRight,borderTop,borderBottom);

      }
      
      //reset - nothing selected so set all borders OFF
      else {
         myBorderProps.setBorders(PduiRGBorderProps.STATUS_OFF,
                                  PduiRGBorderProps.STATUS_OFF,
                                  PduiRGBorderProps.STATUS_OFF,
                                  PduiRGBorderProps.STATUS_OFF);                          
         myBorderProps.setEnabled(false);
      }
   }

   /**
    * Updates toolbars for distance data
    */
   private void updateToolBarsDistances() {
      ArrayList<PduiRGArea> areas = myMarkedAreas.getMarkedAreas();
      if (areas.size() == 1) {
         PduiRGArea area = areas.get(0);
         myDistanceProps.setEnabled(true);
         myDistanceProps.setHorizontalDistance(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(area.getXDistance()),3));
         myDistanceProps.setVerticalDistance(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(area.getYDistance()),3));
      } else if (areas.size() == 0) {
         myDistanceProps.setEnabled(false);
      }
   }

   /**
    * borders changed by toolbaring, make it on Areas
    */
   private void borderPropsChanged() {
      myMarkedAreas.setBorders(myBorderProps.getBorderLeft(),
                               myBorderProps.getBorderRight(),
                               myBorderProps.getBorderTop(),
                               myBorderProps.getBorderBottom());
      myMarkedAreas.setBorderColors(myBorderProps.getColorLeft(),
                                    myBorderProps.getColorRight(),
                                    myBorderProps.getColorTop(),
                                    myBorderProps.getColorBottom());
      myDrawingArea.repaint();   
   }

   /**
    * distances changed by toolbaring, make it on Areas
    */
   private void distancePropsChanged() {
      myMarkedAreas.setDistances(PduiRGFunctions.cmToPoint(myDistanceProps.getHorizontalDistance()),
                                 PduiRGFunctions.cmToPoint(myDistanceProps.getVerticalDistance()));
      myDrawingArea.repaint();
   }

   ////interface methods - not used
   @Override
   public void mouseClicked(MouseEvent e) {
   }


    /**
     * get DrawingArea out of Builder class
     *
     * @return PduiRGDrawingArea
     */
   public PduiRGDrawingArea getDrawingArea() {
      return myDrawingArea;
   }

    /**
     * Calculate Edit Mode from Cursor Shape
     *
     * @param x int
     * @param y int
     * @param g2d Graphics2D
     * @return int
     */
   private int getEditMode(int x, int y, Graphics2D g2d) {
      int editMode = 0;

      switch (myDrawingArea.getCursor().getType()) {
      case -1: // text split cell mode
          if (myDrawingArea.getCursor().getName().equals("splitv")) {
              editMode = 11;
          }
          else {
              editMode = 10;
          }
          break;      
      case Cursor.MOVE_CURSOR:  // move
         editMode = 1;
         break;
      case Cursor.E_RESIZE_CURSOR:
         editMode = 2;
         break;
      case Cursor.W_RESIZE_CURSOR:
         editMode = 3;
         break;
      case Cursor.N_RESIZE_CURSOR:
         editMode = 4;
         break;
      case Cursor.S_RESIZE_CURSOR:
         editMode = 5;
         break;
      case Cursor.NE_RESIZE_CURSOR:
         editMode = 6;
         break;
      case Cursor.NW_RESIZE_CURSOR:
         editMode = 7;
         break;
      case Cursor.SE_RESIZE_CURSOR:
         editMode = 8;
         break;
      case Cursor.SW_RESIZE_CURSOR:
         editMode = 9;
         break;
      default:
         editMode = 0;
         break;
      }
      return editMode;
   }

    /**
     * Drag mouse with button pressed
     */
   @Override
   public void mouseDragged(MouseEvent e) {
      if (this.myIsPreview)
         return;
      int x = e.getX();
      int y = e.getY();
      //if the right mouse button is held, don't drag
      if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
         return;
      //when user drag by right mouse, reset move mode
      if (e.getButton() == MouseEvent.BUTTON3) {
         myEditMode = 0;
         return;
      }

      // should scroll
      myDrawingArea.scrollToVisible(new Point(x,y));

      Graphics g = myDrawingArea.getPanelsGraphics();
      Graphics2D pg2d = transformToScreen(g);
      Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
      showCursorPosition(g, x, y);

      //// In Create Mode Dragging
      if (myIsOpenObject) {
         //set area bounds to mouse position
         if (myActualArea != null) {
            g.setXORMode(Color.white);
            myActualArea.drawArea(new PduiRGGraphics(pg2d)); // remove last image
            myActualArea.setSize(inputSnapX(inputToInch(x)),
                                 inputSnapY(inputToInch(y)));
            g.setXORMode(Color.white);
            myActualArea.drawArea(new PduiRGGraphics(pg2d)); // draw new image
            if (myDrawingObject == 100) tableWasDrawn = true; // table tool
         }
      }

      //// In Edit Mode Dragging
      else {
         myMarkedAreas.setShowBoundsOnly(true);

         Point2D.Double shiftAway = new Point2D.Double(0.0, 0.0);

         //Remove last image
         g.setXORMode(Color.white);
         myMarkedAreas.drawAreas(g2d, pg2d);

         // snap and move
         if (myEditMode == 1) {
            //// move areas together snaped on Grid
            shiftAway = myMarkedAreas.moveToSnap(inputToInch(x), inputToInch(y), myMoveX, myMoveY, mySnapToX, mySnapToY);
         }
         
         // cell moves are handled on release
         else if (!myDrawingArea.getCursor().getName().equals("cellmov")) {
             //split table lines
             if (myEditMode == 10 || myEditMode == 11) {
                myMarkedAreas.startSplitLine(g2d, inputToInch(x), inputToInch(y), myEditMode);
             } 
            // snap and size
            shiftAway = myMarkedAreas.sizeToSnap(pg2d, inputToInch(x), inputToInch(y), myMoveX, myMoveY, mySnapToX,
                  mySnapToY, myEditMode, e.isControlDown());
            //split table lines
            if (myEditMode == 10 || myEditMode == 11) {
               myMarkedAreas.startSplitLine(g2d, inputToInch(x), inputToInch(y), myEditMode);
            }
         }
         if (shiftAway != null) {
            //shift and Draw new image

            myMoveX = inputToInch(x) - shiftAway.getX();
            myMoveY = inputToInch(y) - shiftAway.getY();
         } else { //Unshifted
            myMoveX = inputToInch(x);
            myMoveY = inputToInch(y);
         }

         g.setXORMode(Color.white);
         myMarkedAreas.drawAreas(g2d, pg2d);
      }
   }

   @Override
   public void mouseEntered(MouseEvent e) {
      setApropriateCursor(e.getX(), e.getY()); // keep the right shape
      //// guard keyboard input on panel
      if (myFrame.isActive()) {
         myDrawingArea.requestFocus();
      }

   }

   @Override
   public void mouseExited(MouseEvent e) {
      setApropriateCursor( -1, -1); // hide
   }

   @Override
   public void mouseMoved(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();
      //set good shape - format dependent
      setApropriateCursor(x, y);
      //select and unselect areas when cursor hover it
      if (isInDesignMode())
         return;

      Graphics2D pg2d = transformToScreen(myDrawingArea.getPanelsGraphics());
      Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
      if (pg2d == null || g2d == null) {
         return;
      }

      // 1. test position on reports
      if (x >= myInsetW && x <= myInsetW + getPaperWidth() && y >= myInsetH && y <= myInsetH + getPaperHeight()) {
         PduiRGArea areaInPosition = myReportPages.getAreaByPosition(inputToInch(x), inputToInch(y));
         if ((areaInPosition instanceof PduiRGTable)
             || (areaInPosition instanceof PduiRGMatchcodeTable)
             || (areaInPosition instanceof PduiRGProprt)) {

            myMarkedAreas.markArea(pg2d, g2d, inputToInch(x), inputToInch(y), false, false);
         }
         else if (!myMarkedAreas.getMarkedAreas().isEmpty()) {
            myMarkedAreas.deselectAllAreas(pg2d, g2d);
            repaint();
         }
      }
      else if (!myMarkedAreas.getMarkedAreas().isEmpty()) {
         myMarkedAreas.deselectAllAreas(pg2d, g2d);
         repaint();
      }
   }

}
