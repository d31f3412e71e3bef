package midevia.area;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Base64;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import garvinia.GarviNia;

import midevia.PduiImage;
import midevia.PduiRGButtonPanel;
import midevia.PduiRGRectangleProperties;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;
import zenderen.misc.Messages;

/** Bild im Design / Beschreibungstext des Bildes
 */


public class PduiRGImage extends PduiRGArea 
   implements Cloneable
{
    /**
     * The alignment values are bit flags and may be combined, for example ALIGN_N|ALIGN_W = 9 for
     * top left. 0 centers on both axes.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_N = 1;
    public static final int ALIGN_E = 2;
    public static final int ALIGN_S = 4;
    public static final int ALIGN_W = 8;

   /**
    * Filename marker for images whose bytes live in the <image> value rather than in a file.
    */
   final static public String EMBEDDED_IMAGE_NAME = "<NO-FILE>";

   /**
    * NEGATIVE_INFINITY marks that no design height has been remembered yet.
    */
   private double myDesignAreaHeight=Double.NEGATIVE_INFINITY;

   private boolean myIsProportionalScaling;
   private int myImagePosition;
   private PduiImage myImage;
   /**
    * Printing resolution passed to the image before each draw, 150 by default.
    */
   private int myResolution=150;
   private PduiRGArea.Rotation myRotation=PduiRGArea.Rotation.ROTATION_0;

   private String myDescriptionText="";
   private int myDescriptionTextOrientation;
   private int myDescriptionTextAlignment;

   private String myDescriptionTextFont="Arial";
   private int myDescriptionTextStyle = 0;
   private float myDescriptionTextSize = 12;
   private int myDescriptionTextColor = 0;

   private boolean exifRead = false;


   
   /** Konstruktor für spezielle statische Felder
     *  wird ohne Layoutelemente aufgerufen!
     *  @param ID            [in] Identifikations Nummer
     *  @param x             [in] x-Position
     *  @param y             [in] y-Position
     */
   public PduiRGImage(int ID, double x, double y, PduiRGArea parent)
   { super(ID,x,y,parent);
      // Starts with default.jpg, unscaled, at image position 0, which draw() treats as centered.
      myIsProportionalScaling=false;
      myImagePosition=0;
      myImage=new PduiImage("default.jpg",Gui.getOptions().loadImagesDirect);
   }

   public PduiRGImage(double x, double y,
                        double w,double h,
                        int position,boolean isProportionalScaling,
                        String filename)
   { super(0,x,y,null);
      super.setWidth(w);
      super.setHeight(h);
      myImagePosition=position;
      myIsProportionalScaling=isProportionalScaling;
      myImage=new PduiImage(filename,Gui.getOptions().loadImagesDirect);
   }

   public Object clone()
   { PduiRGImage result=(PduiRGImage)super.clone();
     result.myIsProportionalScaling=myIsProportionalScaling;
     result.myImagePosition=myImagePosition;
     // The clone gets the same PduiImage object, not a copy, so draw() calling setResolution and
     // setRotation on one also changes what the other holds.
     result.myImage=myImage;
     result.myResolution=myResolution;
     result.myRotation=myRotation;
     result.myDescriptionText=myDescriptionText;
     result.myDescriptionTextAlignment=myDescriptionTextAlignment;
     result.myDescriptionTextOrientation=myDescriptionTextOrientation;
     result.myDescriptionTextSize=myDescriptionTextSize;
     result.myDescriptionTextFont=myDescriptionTextFont;
     result.myDescriptionTextStyle=myDescriptionTextStyle;
     result.myDescriptionTextColor=myDescriptionTextColor;
     result.myDesignAreaHeight=myDesignAreaHeight;
     return result;
   }

   /** Schreibt einen Eintrag in die PD-XML Datei
     *  @param f   [in]   ein geöffneter PrintWriter, schreibt <areaimage>
     */
   public void write(PrintWriter f)
   { try
     { f.println("<areaimage>");

       // Layout write generic data
       super.writeData(f);

       // Layout write specific data
       writeValue(f,"proportionalscaling",myIsProportionalScaling);
       writeValue(f,"imageposition",myImagePosition);
       writeValue(f,"printingresolution",myResolution);

       writeValue(f,"descriptiontext",myDescriptionText);
       writeValue(f,"descriptiontextalignment",myDescriptionTextAlignment);
       writeValue(f,"descriptiontextorientation",myDescriptionTextOrientation);
       writeValue(f,"descriptiontextsize",myDescriptionTextSize);
       writeValue(f,"descriptiontextfont",myDescriptionTextFont);
       writeValue(f,"descriptiontextstyle",myDescriptionTextStyle);
       writeValue(f,"descriptiontextcolor",myDescriptionTextColor);

       writeValue(f,"rotation",myRotation);
       // In preview mode, or when the image carries EMBEDDED_IMAGE_NAME, the image bytes are
       // written inline as <image> instead of a filename.
       if ((!isInPreviewMode()) && (myImage!=null) && (!myImage.getImageFilename().equals(EMBEDDED_IMAGE_NAME)))
       { writeValue(f,"filename",myImage.getImageFilename()); }
       else if (myImage!=null) {writeEmbeddedImage(f);}
       
       // Layout write children
       super.writeChildren(f);
       
       // <end> closes the <areaimage> block after the children.
       f.println("<end>");
     }catch (Exception e){e.printStackTrace();}
   }

   public void read(java.io.BufferedReader f)
   {  if (f!=null)
      { super.read(f);
        // Width and height are kept at least 1 after reading.
        myShape.width=Math.max(myShape.width,1);
        myShape.height=Math.max(myShape.height,1);
      }
   }

   // Liest Daten ein, die spezifisch für die Klasse sind
   public void readMyValue(String address,String value)
   {  if (address.equals("<filename>"))
        { myImage=new PduiImage(value,Gui.getOptions().loadImagesDirect); }
      else if (address.equals("<proportionalscaling>"))
              { myIsProportionalScaling=Boolean.valueOf(value).booleanValue();}
      else if (address.equals("<imageposition>")) 
              { myImagePosition=Integer.valueOf(value).intValue();}
      else if (address.equals("<image>")) 
      { byte[] iData=null;
        // On Java 8 and newer the standard decoder is used. Older runtimes reach the sun.misc
        // decoder through reflection only. If decoding fails, iData stays null and the previous
        // image is kept.
        if (GarviNia.isJavaNewer("1.8"))
        { try 
          { java.util.Base64.Decoder d8 = java.util.Base64.getDecoder();
            iData = d8.decode(value);
          } catch (Exception e){e.printStackTrace();} 
        }
        else
        { try
          { Class<?> c = Class.forName("sun.misc.BASE64Decoder");
            Object o = c.getMethod("decodeBuffer",String.class).invoke(c.getDeclaredConstructor().newInstance(),value);
            iData=(byte[])o;
          }
          catch (Exception e){e.printStackTrace();}
        }
        if (iData!=null)
        { myImage=new PduiImage(EMBEDDED_IMAGE_NAME,false);
            myImage.loadFromByteArray(iData);
        }
      }
      else if (address.equals("<printingresolution>")) {myResolution=Integer.parseInt(value);}
      else if (address.equals("<descriptiontext>")) {myDescriptionText = value;}
      else if (address.equals("<descriptiontextalignment>")) {myDescriptionTextAlignment= Integer.parseInt(value);}
      else if (address.equals("<descriptiontextorientation>")) {myDescriptionTextOrientation= Integer.parseInt(value);}
      else if (address.equals("<descriptiontextsize>")) {myDescriptionTextSize= Float.parseFloat(value);
        }
      else if (address.equals("<descriptiontextfont>")) {myDescriptionTextFont= value;}
      else if (address.equals("<descriptiontextstyle>")) {myDescriptionTextStyle= Integer.parseInt(value);}
      else if (address.equals("<descriptiontextcolor>")) {myDescriptionTextColor= Integer.parseInt(value);
        }
      else if (address.equals("<rotation>"))
           { try {
                  // Rotation is accepted either as an ordinal number or as the enum constant name.
                  myRotation=PduiRGArea.Rotation.values()[Integer.parseInt(value)];
                 }
                 catch (NumberFormatException ex)
                 {  myRotation=PduiRGArea.Rotation.valueOf(value);
                 }

           }
   }

   private void writeEmbeddedImage(PrintWriter f)
   { try
     { byte[] data;
       Base64.Encoder e8 = Base64.getEncoder();
       data=myImage.getImageData();
       String result = e8.encodeToString(data);
       // Line breaks are removed so the whole encoded image stays one value.
       writeValue(f,"image",result.replaceAll("\r|\n", ""));
     }catch(Exception e){e.printStackTrace();}
   }

   /** Sets the specified data string to a part of or child of this object.
     *  Looks for data in embedded children if not found yet. The method
     *  will set the corresponding management addresses of each children
     *  on its way down.</br>
     *  @param address The address type
     *  @param content The new content (address, width, height, font, text, dateformat)
     */
   public void setData(String address, String content)
   { if (super.isMyAddress(address))
      { getBuilder().showStatus(Messages.getString("PduiRGImage.LadeBild")+content);
        // Loading a new image also sets the area height to the image height, which setAreaHeight
        // may cap at the design height.
        myImage = new PduiImage(content, Gui.getOptions().loadImagesDirect,this);
        //    PduiRGArea nach Einlesen von Image Höhe korrigieren!
        //    da im Design auf die Starthöhe (nach readData()) gesetzt wird.
        setAreaHeight(myImage.getHeight());
        getBuilder().showStatus("");
      } else if ((super.getAddress()+".descriptionText").equalsIgnoreCase(address)) 
      { myDescriptionText = content; }
      // Always reached, so the parent class also sees the address, including the descriptionText
      // one.
      super.setData(address,content);
   }

   /** Löscht die zu druckenden Bilddaten und setzt das Bild
     *  auf die ursprüngliche Größe zurück (ungeschrumpft)
     */
   public void clearData()
   { if (myDesignAreaHeight!=Double.NEGATIVE_INFINITY)
     { super.setAreaHeight(myDesignAreaHeight);
        myDesignAreaHeight=Double.NEGATIVE_INFINITY;
     }
     // The image is dropped only for data-bound areas, those with a non-empty address. Images
     // without an address keep theirs.
     if ((super.getAddress()!=null) && (!super.getAddress().equals("")))
     { myImage = null; }
     super.clearData();
   }


   /** Returns true if the specified address belongs to this instance
     *  of the class or one of its children.
     *  @param address The management address of an object
     */  
   public boolean isMyAddress(String address)
   { if (super.isMyAddress(address)) { return true; }
     else if ((super.getAddress()+".descriptionText").equalsIgnoreCase(address)) { return true; }
     return false;
   }

   /** Returns the content of this class or object. this will be
     *  the current content for a single data area, but for containers, this
     *  may be (row-data), (column-data) or any other information related to
     *  the container and all its embedded objects together.
     */
   public String getData()
   { if (myImage!=null) {return myImage.getImageFilename();}
     else {return "";} 
   }


   /**
    * Outside design mode and with a parent, the height may only shrink below the design height.
    * The design height is captured on the first call after a reset. Example: a 200-high frame with
    * a 350-high image stays 200, and a 120-high image gives 120.
    */
   public void setAreaHeight(double height)
   { if ((getParent()==null) || (getBuilder().isInDesignMode()))
     { super.setAreaHeight(height);}
     else
     { // Design-Höhe merken; das Bild wird höchstens bis zu dieser Höhe gezeichnet
       if (myDesignAreaHeight==Double.NEGATIVE_INFINITY)
       { myDesignAreaHeight=super.getBorderRect().height;}
       super.setAreaHeight(Math.min(myDesignAreaHeight,height));
     }
   }
   

   /** Liefert die benötigte Höhe: die Rahmenhöhe, wenn ein Bild
     *  geladen ist, sonst 0.
     */
   public double neededHeight(PduiRGGraphics g) 
   { if ((myImage!=null)&&(myImage.getImage()!=null))
     { return getBorderRect().getHeight();
     }
     else
     { return 0;
     }
   }

   /** Zeichnet nur die Elemente, die zu diesem Layout-Item gehören und
     *  keine Kind-Items sind. Kind-Items dürfen selbst nur die relativen
     *  Koordinaten innerhalb ihres Parents kennen.
     */
    
    public void draw(PduiRGGraphics g, boolean isPrinting)
    { draw(g, isPrinting, true);
    }

    
   public void draw(PduiRGGraphics g, boolean isPrinting, boolean isVisible)
   { super.draw(g,isPrinting, isVisible);
     if ((!super.isShowBoundsOnly())&&isVisible)
     { if (myImage!=null)
        { if (!isBigEnoughSize())
          { return; }
           
          myImage.setResolution(myResolution);
          myImage.setRotation(myRotation);
          Rectangle2D.Double r = super.getInnerBorderRect();
          double myImageWidth=myImage.getWidth();
          double myImageHeight=myImage.getHeight();
          // Bild skalieren
          double xScale = r.width/myImageWidth;
          double yScale = r.height/myImageHeight;
          if (myIsProportionalScaling)
          { xScale = Math.min(xScale,yScale);
             yScale = xScale;
          }

          // A zero or negative inner size gives a non-positive scale, and nothing is drawn.
          if ((xScale<=0)||(yScale<=0))
          { return;}

          double tx, ty;
          // Bildposition: 1 = oben links, 2 = oben rechts, 3 = unten links, 4 = unten rechts, sonst zentriert
          switch(myImagePosition)
          { case 1:
               tx = r.x; ty = r.y;
               break;
         
            case 2:
               tx = (r.x + r.width)-(xScale*myImageWidth);
               ty = r.y;
               break;
             case 3:
               tx = r.x; ty=(r.y + r.height)-(yScale*myImageHeight);
               break;
          
            case 4: 
               tx = (r.x + r.width)-(xScale*myImageWidth);
               ty = (r.y + r.height)-(yScale*myImageHeight);
               break;

            // Centers the leftover space. Example: r.x=10, r.width=200 and a drawn width of 100
            // give tx=60.
            default:
               tx = (r.x) + 0.5*(r.width - xScale*myImageWidth);
               ty = (r.y) + 0.5*(r.height - yScale*myImageHeight);
              break;
          } // endswitch(myImagePosition)
           
          // Bild zeichnen
          g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                             RenderingHints.VALUE_INTERPOLATION_BICUBIC);
          g.drawImage(myImage, (float)tx,(float)ty, xScale,yScale);

          if (myDescriptionText.length() > 0)
          {
             g.setFont(g.getFontMapper().getFontByName(myDescriptionTextFont, myDescriptionTextStyle, myDescriptionTextSize));
             // The int is read as RGB, and new Color(int) ignores the alpha bits, so the text is
             // opaque.
             g.setColor(new Color(myDescriptionTextColor));
             double textWidth = g.getStringBounds(myDescriptionText).getWidth();
             double textHeight = g.getFontHeight();

             double areaWidth = r.getWidth();
             double areaHeight = r.getHeight();
             AffineTransform at0 = g.getTransform();
             // transformation for text
             AffineTransform at1 = new AffineTransform();
             // The text box is rotated about the rect center in steps of 90 degrees per
             // orientation unit.
             at1.translate(r.getX()+areaWidth/2, r.getY()+areaHeight/2);     // move to center of our target rectangle
             at1.rotate(Math.toRadians(myDescriptionTextOrientation*90));  // rotate to angle: 0, 90, 180, 270
             // For 90 and 270 degrees width and height swap, so the alignment below works in the
             // rotated box. Example: a 200x100 rect at orientation 1 becomes a box 100 wide and
             // 200 high.
             if (myDescriptionTextOrientation%2==0)
             {  at1.translate(-areaWidth/2, -areaHeight/2);      // move back to top left (-width/2, -height/2)
             } else {            // depending on angle we need to use flipped values for height and width
                     at1.translate(-r.getHeight()/2, -r.getWidth()/2);
                     double x = areaWidth; areaWidth = areaHeight; areaHeight = x;
             }
             
             g.transform(at1);
             
             double xPos = areaWidth/2-(textWidth/2);
             double yPos = areaHeight/2-(textHeight/2);
             
             // S is tested after N and E after W, so S and E win when both flags of an axis are
             // set.
             if ((myDescriptionTextAlignment & ALIGN_N) != 0)
                yPos = 0;
             if ((myDescriptionTextAlignment & ALIGN_S) != 0)
                yPos = areaHeight - textHeight;
             if ((myDescriptionTextAlignment & ALIGN_W) != 0)
                xPos = 0;
             if ((myDescriptionTextAlignment & ALIGN_E) != 0)
                xPos = areaWidth - textWidth;
             // drawString takes the baseline, so the ascent is added to the top position.
             g.drawString(myDescriptionText, (float) (xPos), (float)(yPos + g.getFontAscent()));
             
             // The saved transform is restored so later drawing is not rotated or shifted.
             g.setTransform(at0);
          } // end if string not empty
        } //end if myImage !=null
     } // end if showBoundsOnly
   } // end draw

   
   public void editProperties(Graphics2D g)
   {  editProperties(g,true);
   }

   /** Methode zum Editieren der Eigenschaften eines LayoutItems
     *  @param g [in]   Graphics2D
     *  @param enableSizeFields [in] Größenfelder editierbar
     * */

   public void editProperties(Graphics2D g, boolean enableSizeFields) {
      JDialog d = new JDialog((Frame)null, "Bild Eigenschaften");
      Container contentPane = d.getContentPane();
      contentPane.setLayout(new BorderLayout(10,10));
         
       //Das Container Panel bauen (read & show dialog section and get back result!)
       PduiRGAreaProperties ap = new PduiRGAreaProperties(getShape(), getAddress(),getXDistance(),getYDistance(),myIsTranslateable);
      ap.showID(super.getID());
      ap.setEnabledSizeFields(enableSizeFields);
    
      PduiRGRectangleProperties rp = createRectangleProperties();
    
      //Das Bild Panel bauen (read & show dialog section and get back result!)
       PduiRGImageProperties ip =
          new PduiRGImageProperties(myImage.getImageFilename(),myIsProportionalScaling,
                    myImagePosition,myResolution,myRotation,
                    myImage.getImageFilename().equals(EMBEDDED_IMAGE_NAME));
      //das Buttonpanel bauen (read & show dialog section and get back result!)
       PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
      PduiRGImageDescriptionProperties descriptionProperties = new PduiRGImageDescriptionProperties(
                                    myDescriptionText, myDescriptionTextFont, myDescriptionTextStyle,
                                    myDescriptionTextSize, myDescriptionTextColor, myDescriptionTextAlignment,
                                    myDescriptionTextOrientation);
      //und Bauen und zeigen Sie alle nötigen Schnittstellen
      JTabbedPane tabp = new JTabbedPane();

      tabp.addTab("Container",ap.getPanel());
      tabp.setSelectedIndex(0);
      tabp.addTab("Rahmen",rp.getPanel());
      tabp.addTab("Bild",ip.getPanel());
      tabp.addTab("Beschreibungstext", descriptionProperties);
      contentPane.add(tabp, BorderLayout.CENTER);
      contentPane.add(bp.getPanel(), BorderLayout.SOUTH);
      d.pack();
      d.setResizable(false);
      
      d.setLocationRelativeTo(getBuilder().getFrame());
      // A modal dialog blocks setVisible until it closes, so the results below are read only after
      // the user is done.
      d.setModal(true);
      d.setVisible(true);
      //Die neuen Daten einlesen
      if (bp.isButtonOK())
      { super.setShape(ap.getShape());
          super.setAddress(ap.getAddress());
          setValuesFromRectangleProperties(rp);
          super.setXDistance(ap.getXDistance());
          super.setYDistance(ap.getYDistance());
          myIsTranslateable=ap.getIsTranslateable();
          myIsProportionalScaling=ip.getIsProportionalScaling();
          myRotation=ip.getRotation();
          myImagePosition=ip.getImagePosition();
          // If the dialog still shows the embedded marker, the current embedded image is kept
          // unchanged. Otherwise the chosen file is either read into a new embedded image or
          // referenced by name.
          if (!ip.getFilename().equals(EMBEDDED_IMAGE_NAME)) 
          { if (ip.isEmbeddingImage())
            { myImage=new PduiImage(EMBEDDED_IMAGE_NAME,false);
              // The file bytes are copied now, so later changes to the file do not affect this
              // image.
              myImage.loadFromByteArray(myImage.fetchImageDataFromFile(ip.getFilename()));
            }
            else
            { myImage=new PduiImage(ip.getFilename(),Gui.getOptions().loadImagesDirect);}
          }
          myResolution=ip.getResolution();

          myDescriptionText = descriptionProperties.getDescriptionText();
          myDescriptionTextFont = descriptionProperties.getFontName();
          myDescriptionTextStyle = descriptionProperties.getFontStyle();
          myDescriptionTextSize = descriptionProperties.getFontSize();
          myDescriptionTextColor = descriptionProperties.getColor();
          myDescriptionTextAlignment = descriptionProperties.getAlignment();
          myDescriptionTextOrientation = descriptionProperties.getOrientation();
      }
   }

   public boolean isExifRead() {
      return exifRead;
   }

   public void setExifRead(boolean exifRead) {
      this.exifRead = exifRead;
   }
}
