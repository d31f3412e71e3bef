/*
 * Implements an input-field control that wraps a scrollable, possibly multi-line text area. It
 * sizes the field from column counts and font metrics, writes its settings to a stream and reads
 * them back according to the stream's protocol number, and offers design-time properties. It also
 * turns arrow keys and document changes into focus moves through the input manager. Every
 * constructor, read and clone follows the same order: create the area, register this object as
 * key, mouse and document listener, apply the font and the maximum column count, and then
 * recompute the size hints. Swing work is wrapped in JGSwingCmd: go() returns the value the
 * command left in jgresult, and goLater() is used where no value is needed. The colour and font
 * fields keep the chosen values, while "changed" flags decide whether write stores them or stores
 * the defaults marker instead.
 */
package zenderen.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.PduiOptions;
import zenderen.controls.components.JGComboboxArea;
import zenderen.controls.components.JGScrollableArea;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.components.JGTextArea;
import zenderen.controls.components.JGTextAreaCell;
import zenderen.controls.components.JGTextRenderer;
import zenderen.controls.swingextensions.JGKeyListener;
import zenderen.controls.swingextensions.JGTextDocument;
import zenderen.decorations.PduiFontChooser;
import zenderen.events.PduiKey;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiFocusPos;
import zenderen.misc.PduiProperty;
import zenderen.misc.PduiValidator;

/**
 * Acts as its own key listener and document listener: every area it creates is wired back to this
 * object, so keyPressed and the DocumentListener methods below always refer to the area in myArea.
 */
public class PduiEditText extends PduiMultiLineControl implements Cloneable,
    JGKeyListener,DocumentListener{

  /** Anhand dieses Zeichens wird die Zellenbreite bestimmt */
  private static final char STANDARD_CELL_CHAR='0';

  /**
   * The Swing component holding the field's lines, returned by getComponent and getScrollableArea;
   * it stays null until a constructor, read, readOldComboboxControl or clone creates it, which is
   * why several setters check it for null.
   */
  private JGScrollableArea myArea;

  /**
   * Minimum column count; it sets the minimum pixel width in computeSizeHints and selects the date
   * format width in formatDate (10 or more gives a four-digit year).
   */
  private int myMinColumns;
  /**
   * Maximum column count; 0 means no column limit, and then the width falls back to the area's
   * maximum size. It is also the length at which autonext moves focus on.
   */
  private int myMaxColumns;

  /**
   * Current runtime editability, changed by setEditable; myDesignedEditable is the value chosen in
   * the designer, the one that write stores and that setBackground consults.
   */
  private boolean myEditable;
  private boolean myDesignedEditable;
  /**
   * When set, isDataValid rejects an empty line outside construct mode.
   */
  private boolean myIsRequired;
  private boolean myIsUpshift;
  private boolean myIsDownshift;
  private boolean myIsAutonext;
  /**
   * A placeholder field is made ineditable, with a disabled-colour border and background, once
   * design time is switched off.
   */
  private boolean myIsPlaceholder;
  /**
   * Held as a plain string: it is written, read and edited through the "Maske:" property, and this
   * class does not otherwise interpret it.
   */
  private String myInputMask;
  /**
   * Key names for this field; write stores their count and then each string, and the property
   * editor shows them as one comma-separated string.
   */
  private ArrayList<String> myFieldSpecificHotkeys;

  /**
   * The chosen colours and font; write stores them only while the matching changed flag is set,
   * and otherwise writes 0 or "default" so that read falls back to the options.
   */
  private Color myControlBackground;
  private Color myControlForeground;
  private Font myControlFont;
  private boolean myIsPassword;

  /**
   * The last JGTextArea built by createNewScrollableArea; changedUpdate sets the tooltip on its
   * editor.
   */
  private JGTextArea myTextArea;

  @Override
public PduiControl clone(){
    PduiEditText result=(PduiEditText)super.clone();
    result.myArea=createNewScrollableArea();
    result.myArea.addKeyListener(result);
    result.myArea.setRows(myArea.getRowCount());
    result.myMaxColumns=myMaxColumns;
    result.myMinColumns=myMinColumns;
    result.myArea.setMaxColumns(myMaxColumns);
    result.myDesignedEditable=myDesignedEditable;
    result.setSizeHints();

    result.myArea.addMouseListener(result);
    result.myArea.addMouseMotionListener(result);
    result.addDocumentListener(result);
    // Applied once here so the new area gets the copied runtime flag; it is applied again further
    // down after the border style has been set.
    result.setEditable(result.myEditable);

    result.myIsRequired=myIsRequired;
    result.myIsAutonext=myIsAutonext;
    result.myIsPlaceholder=myIsPlaceholder;
    // The mask string and the hotkey list are rebuilt so the clone gets its own objects.
    result.myInputMask=new String(myInputMask);
    result.myFieldSpecificHotkeys=new ArrayList<String>(myFieldSpecificHotkeys);
    result.myArea.setIsHidingZeroes(myArea.isHidingZeroes());

    // The shape is saved before border, font and colour changes, which may trigger size-hint
    // recomputation, and it is restored as the last step so the clone keeps this field's exact
    // bounds.
    Rectangle rect=getShape();
    result.setBorderStyle(getBorderStyle());

    result.setEditable(isEditable());
    result.setUpshift(myIsUpshift);
    result.setDownshift(myIsDownshift);
    result.setIsPassword(myIsPassword);

    result.myControlFont=myControlFont;
    result.setFont(myControlFont);
    // setFont always marks the font as changed, so the flag is cleared again when this field uses
    // the default font; otherwise write would store the font instead of "default".
    if(!isControlFontChanged())
      result.setControlFontChanged(false);
    result.myControlBackground=myControlBackground;
    result.setControlColor(myControlBackground,null);
    if(!isControlBackgroundChanged())
      result.setControlBackgroundChanged(false);
    result.myControlForeground=myControlForeground;
    // The foreground passed on is the one the area currently shows, not myControlForeground.
    result.setControlColor(null,myArea.getForeground());
    if(!isControlForegroundChanged())
      result.setControlForegroundChanged(false);
    result.setShape(rect);
    return result;
  }

  @Override
public void write(OutputStream out)  throws IOException{
    super.write(out);

    // 0 means "no custom colour"; an opaque colour's getRGB carries alpha 0xFF in its top byte, so
    // an opaque colour is never written as 0.
    if(isControlBackgroundChanged()&&myControlBackground!=null)
      GarviNia.writeInt(out,myControlBackground.getRGB());
    else
      GarviNia.writeInt(out,0);
    if(isControlForegroundChanged()&&myControlForeground!=null)
      GarviNia.writeInt(out,myControlForeground.getRGB());
    else
      GarviNia.writeInt(out,0);
    if(isControlFontChanged()&&myControlFont!=null)
      GarviNia.println(out,myControlFont.getFontName()+","+myControlFont.getStyle()+","+myControlFont.getSize());
    else
      GarviNia.println(out,"default");

    GarviNia.writeInt(out,myIsPassword?1:0);

    GarviNia.println(out,Integer.valueOf(myMinColumns));
    GarviNia.println(out,Integer.valueOf(myMaxColumns));
    // A PduiMatchedEdit stores its free-editable flag in this slot, and read reverses this by
    // handing the flag back to setFreeEditable.
    if(this instanceof PduiMatchedEdit)
      GarviNia.writeBool(out,((PduiMatchedEdit)this).isFreeEditable());
    else
      GarviNia.writeBool(out,myDesignedEditable);
    GarviNia.writeBool(out,myIsRequired);
    GarviNia.writeBool(out,myIsUpshift);
    GarviNia.writeBool(out,myIsDownshift);
    GarviNia.writeBool(out,myIsAutonext);
    GarviNia.writeBool(out,myIsPlaceholder);
    GarviNia.writeString(out,myInputMask,getBuilder().getCharset());
    GarviNia.writeInt(out,myArea.isHidingZeroes()?1:0);
    // The number of line strings is not written here; read takes it from getLineCount after
    // super.read has restored the line count.
    for(int i=0;i<getLineCount();i++)
      GarviNia.writeString(out,myArea.getLine(i),getBuilder().getCharset());

    GarviNia.println(out,Integer.valueOf(myFieldSpecificHotkeys.size()));
    for(int i=0;i<myFieldSpecificHotkeys.size();i++)
      GarviNia.writeString(out,myFieldSpecificHotkeys.get(i),getBuilder().getCharset());
  }

  /**
   * Reads only the base-control data at version 21 and then builds a combobox area with the
   * options' input font; none of the edit-text fields that read handles are read from the stream
   * here.
   */
  protected void readOldComboboxControl(JGInputStream in)throws IOException{
    super.read(in,21);

    myArea=new JGComboboxArea(this);
    myArea.addKeyListener(this);
    setFont(getOptions().inputFont);
    setControlFontChanged(false);
    myArea.setMaxColumns(myMaxColumns);
    myArea.addMouseListener(this);
    myArea.addMouseMotionListener(this);
    addDocumentListener(this);
    setSizeHints();
    setShape(getShape());
  }

  @Override
public void read(JGInputStream in)throws IOException{
    super.read(in,21);
    // Cleared so the default-filling block at the end of read can tell "not in stream" from "in
    // stream".
    myControlBackground=null;
    myControlForeground=null;
    myControlFont=null;

    if((in.getProtocol()>=34)){
      int tempInt=in.readInt();
      if(tempInt!=0)
        myControlBackground=new Color(tempInt);
      tempInt=in.readInt();
      if(tempInt!=0)
        myControlForeground=new Color(tempInt);
      // The font line is either "default" or "name,style,size".
      String tempProperty=in.readToken();
      if(!tempProperty.equals("default")){
        // If neither a comma nor "null" has been seen yet, the loop keeps appending tokens joined
        // by a space; for example "Times", "New", "Roman,0,12" become "Times New Roman,0,12" once
        // the comma appears.
        int temp1=tempProperty.indexOf(',');
        int temp2=tempProperty.indexOf("null");
        int tempFlag=temp1>temp2?temp1:temp2;
        while(tempFlag<0){
          tempProperty=tempProperty+" "+in.readToken();
          tempFlag=tempProperty.indexOf(',');
        }
        if(!tempProperty.equals("null")){
          StringTokenizer token=new StringTokenizer(tempProperty);
          String name=token.nextToken(",");
          // The stored style is OR-ed with the input font's style, so a stored 0 (plain) combined
          // with a bold input font (1) gives 1, bold.
          int style=Integer.parseInt(token.nextToken(","))|getOptions().inputFont.getStyle();
          int size=Integer.parseInt(token.nextToken());
          // myArea is still null at this point in a fresh read, so setFont only records
          // myControlFont; the block near the end applies it to the area and marks it as changed.
          setFont(new Font(name,style,size));
        }
      } else
        myControlFont=null;
    }

    if(in.getProtocol()>=36)
      myIsPassword=(in.readInt()!=0);

    myMinColumns=in.readInt();
    myMaxColumns=in.readInt();
    // Both flags start from the stored value; for a PduiMatchedEdit that value is its
    // free-editable flag, and the control itself is kept editable.
    myEditable=myDesignedEditable=in.readBool();
    if(this instanceof PduiMatchedEdit){
      ((PduiMatchedEdit)this).setFreeEditable(myDesignedEditable);
      myDesignedEditable=true;
      myEditable=true;
    }

    // The area is created only after the flags are known and before any line text is loaded into
    // it.
    myArea=createNewScrollableArea();
    myArea.addKeyListener(this);
    myArea.setMaxColumns(myMaxColumns);

    // Streams older than protocol 12 hold one text string instead of separate lines.
    if(in.getProtocol()<12)
      myArea.setText(in.readString());

    if(in.getProtocol()>=6){
      myIsRequired=in.readBool();
      setUpshift(in.readBool());
    }
    if(in.getProtocol()>=27)
      setDownshift(in.readBool());
    if(in.getProtocol()>=10)
      myIsAutonext=in.readBool();
    if(in.getProtocol()>=11)
      myIsPlaceholder=in.readBool();
    if(in.getProtocol()>=10)
      myInputMask=in.readString();
    if(in.getProtocol()>=37)
      myArea.setIsHidingZeroes(in.readInt()!=0);
    // Protocols 9 to 20 carry an explicit line count. From 21 on the count comes from super.read,
    // and setLines is called again so the size hints follow it.
    if(in.getProtocol()>=9&&in.getProtocol()<21)
      setLines(in.readInt());
    else if(in.getProtocol()>=21)
      setLines(getLineCount());
    if(in.getProtocol()>=12)
      for(int i=0;i<getLineCount();i++)
        myArea.setTextLine(in.readString(),i);
    if(in.getProtocol()>=10){
      int size=in.readInt();
      myFieldSpecificHotkeys=new ArrayList<String>();
      for(int i=0;i<size;++i)
        myFieldSpecificHotkeys.add(in.readString());
    }
    // Protocols 14 to 20 carry a key string for a disabled-click button; an empty string means no
    // button.
    if(in.getProtocol()>=14&&in.getProtocol()<21){
      String s=in.readString();
      PduiButton disabledKlickButton=null;
      if(!s.equals("")){
        disabledKlickButton=new PduiButton("");
        disabledKlickButton.setAssignedKey(new PduiKey(s));
      }
      setDisabledKlickButton(disabledKlickButton);
    }

    // A colour or font that was missing or stored as default is replaced by the options' default
    // and its changed flag cleared, so a later write stores 0 or "default" again.
    if(myControlBackground==null){
      myControlBackground=Gui.getOptions().defaultBackground;
      setControlColor(myControlBackground,null);
      setControlBackgroundChanged(false);
    } else
      setControlColor(myControlBackground,null);

    if(myControlForeground==null){
      myControlForeground=Gui.getOptions().defaultForeground;
      setControlColor(null,myControlForeground);
      setControlForegroundChanged(false);
    } else
      setControlColor(null,myControlForeground);

    if(myControlFont==null){
      myControlFont=getOptions().inputFont;
      setFont(myControlFont);
      setControlFontChanged(false);
    }else{
    	setFont(myControlFont);
      setControlFontChanged(true);
    }

    // The listeners are registered only after the stored lines are in the area, so loading them
    // does not reach insertUpdate here.
    myArea.addMouseListener(this);
    myArea.addMouseMotionListener(this);
    addDocumentListener(this);
    setSizeHints();
    setShape(getShape());
    setEditable(myEditable);
    setIsPassword(myIsPassword);
  }

    /**
     * The area must exist before setFont so the font reaches it; the changed flag is cleared
     * afterwards because setFont always sets it.
     */
    public PduiEditText(int minSize,int maxSize,boolean editable){
        myControlFont=getOptions().inputFont;
        myMinColumns=minSize;
        myMaxColumns=maxSize;
        myArea=createNewScrollableArea();

        myArea.addKeyListener(this);
        setFont(myControlFont);
        setControlFontChanged(false);
        myArea.setMaxColumns(myMaxColumns);
        setSizeHints();

        myArea.addMouseListener(this);
        myArea.addMouseMotionListener(this);
        addDocumentListener(this);

        myDesignedEditable=editable;
        setEditable(editable);
        myIsRequired=false;
        myIsUpshift=false;
        myIsDownshift=false;
        myIsAutonext=false;
        myIsPlaceholder=false;
        myInputMask="";
        myFieldSpecificHotkeys=new ArrayList<String>();
        addAttribute("_isEditText");
        setBorderStyle(PduiControl.BORDER_LOWERED);
        myControlBackground=Gui.getOptions().defaultBackground;
        myControlForeground=Gui.getOptions().defaultForeground;

        setControlColor(myControlBackground,myControlForeground);
        setControlBackgroundChanged(false);
        setControlForegroundChanged(false);
        setIsPassword(false);
    }

    /**
     * Copies the column counts, font and input flags from cb, but designed editability is forced
     * to true, the colours reset to the defaults, the hotkeys left empty and password mode left
     * off. Placement, name, builder and line count are then taken from cb.
     */
    public PduiEditText(PduiEditText cb){
        super();

        myControlFont=cb.myControlFont;
        myMinColumns=cb.myMinColumns;
        myMaxColumns=cb.myMaxColumns;
        myArea=createNewScrollableArea();

        myArea.addKeyListener(this);
        setFont(myControlFont);
        setControlFontChanged(false);
        myArea.setMaxColumns(myMaxColumns);
        setSizeHints();

        myArea.addMouseListener(this);
        myArea.addMouseMotionListener(this);
        addDocumentListener(this);

        myDesignedEditable=true;
        setEditable(myDesignedEditable);
        myIsRequired=cb.myIsRequired;
        myIsUpshift=cb.myIsUpshift;
        myIsDownshift=cb.myIsDownshift;
        myIsAutonext=cb.myIsAutonext;
        myIsPlaceholder=cb.myIsPlaceholder;
        myInputMask=cb.myInputMask;
        myFieldSpecificHotkeys=new ArrayList<String>();
        addAttribute("_isEditText");
        setBorderStyle(PduiControl.BORDER_LOWERED);
        myControlBackground=Gui.getOptions().defaultBackground;
        myControlForeground=Gui.getOptions().defaultForeground;

        setControlColor(myControlBackground,myControlForeground);
        setControlBackgroundChanged(false);
        setControlForegroundChanged(false);
        setIsPassword(false);

        setBuilder(cb.getBuilder());
        setDesignTime(cb.isDesignTime());
        setLocation(cb.getLocation());
        setName(cb.getName());
        setLines(cb.getLineCount());
    }

  /**
   * Maximum 0 means no column limit.
   */
  public PduiEditText(int minSize,int maxSize){
    this(minSize,maxSize,true);
  }

  public PduiEditText(int size){
    this(size,0);
  }

  /**
   * The minimum width fits the given text, so "abc" yields a 3-column field with no maximum.
   */
  public PduiEditText(String text){
    this(text.length(),0);
    setText(text);
  } 

  /**
   * No area is created here, so myArea stays null until read or readOldComboboxControl builds one.
   */
  PduiEditText(){
    super();
    myIsRequired=false;
    myIsUpshift=false;
    myIsDownshift=false;
    myIsAutonext=false;
    myIsPlaceholder=false;
    myIsPassword=false;
    myInputMask="";
    myFieldSpecificHotkeys=new ArrayList<String>();
    setBorderStyle(PduiControl.BORDER_LOWERED);
  }

    @Override
	public void scale(double factorX,double factorY){
        Rectangle base=getScaleBase();
        if(Gui.getOptions().resizeMode==PduiOptions.RESIZE_SHOWMORE){
        if(getLineCount()==1){
          Rectangle newShape=new Rectangle((int)Math.round(base.x*factorX),
              (int)Math.round(base.y*factorY),
              (int)Math.round(base.width*factorX),
              base.height);
          // A negative x is clamped to 0 and the overshoot is taken from the width, so the right
          // edge stays where scaling put it.
          if(newShape.x<0){
            newShape.width+=newShape.x;
            newShape.x=0;
          }
          if(newShape.y<0){
            newShape.y=0;
          }
          setShape(newShape);
        } else
          super.scale(factorX,factorY);
      } else
        super.scale(factorX,factorY); 
    }

  /**
   * The flag is stored even when no area exists yet, so read and the constructors can apply it
   * later.
   */
  public void setIsPassword(boolean flag){
    myIsPassword=flag;
    if(getScrollableArea()==null)
      return;
    char echoChar='0';
    if(Gui.getOptions()==null){
      // '\0' as the echo character shows the text in clear; in password mode copy and cut are also
      // disabled in the cell editor.
      echoChar=flag?Gui.getOptions().echoChar:'\0';
    }else{
      echoChar=flag?Gui.getOptions().echoChar:'\0';
    }
    // Areas whose editor or renderer are other types throw ClassCastException at the cast; it is
    // caught, which skips the remaining echo and copy settings.
    try{
      ((JGTextAreaCell)getScrollableArea().getCellEditor()).setEchoChar(echoChar);
      ((JGTextAreaCell)getScrollableArea().getCellEditor()).enableCopyCut(!flag);
      ((JGTextRenderer)getScrollableArea().getCellRenderer()).setEchoChar(echoChar);
      getScrollableArea().repaint();
    } catch(ClassCastException e){
      // Editor bzw. Renderer sind nicht immer JGTextAreaCell/JGTextRenderer
    }
  }

    /**
     * Records the new area in myTextArea and gives it a listener that sets a tooltip on mouse
     * moves, but only while the main frame's window is active. The listener reads myArea when it
     * runs, by which time the caller has assigned the returned area to it.
     */
    protected JGScrollableArea createNewScrollableArea(){
        myTextArea=new JGTextArea(this);
        myTextArea.addMouseMotionListener(new MouseMotionAdapter(){
            @Override
            public void mouseMoved(MouseEvent e){
                try{
                    if(getMainFrame().getFrame().isActive()){
                        String tip=createToolTipTextForLine(myArea.getLineFromMouseEvent(e));
                        myArea.setToolTipText(tip);
                    }
                } catch(java.lang.IllegalAccessError ex){
                }
            }
        });
        return myTextArea;
    }

  @Override
public JGScrollableArea getScrollableArea(){
    return myArea;
  }

  @Override
public void setLines(int l){
    super.setLines(l);
    setSizeHints();
  }

  /**
   * A positive cellWidth option overrides the font; otherwise the width of '0' in the area's font
   * is used, or in a plain JTextArea's default font when the area has none. For example, with
   * cellWidth 8, getCellWidth(10) returns 80.
   */
  public int getCellWidth() {
    if (getOptions().cellWidth > 0) {
      return getOptions().cellWidth;
    }
    FontMetrics fm =(FontMetrics)(new JGSwingCmd(){

      @Override
	public void run(){
        FontMetrics tempFontMetrics=null;
        if(myArea.getFont()==null){
          JTextArea tempArea=new JTextArea();
          tempFontMetrics=tempArea.getFontMetrics(tempArea.getFont());
        } else
          tempFontMetrics=myArea.getFontMetrics(myArea.getFont());
       	jgresult=tempFontMetrics;
      }
    }).go();
    return fm.charWidth(STANDARD_CELL_CHAR);
  }

  public int getCellWidth(int n){
    return getCellWidth()*n;
  }

  @Override
public int getCellHeightWithoutScreenRecord(){
    int cellHeight=0;
    if(myArea==null||myArea.getRowCount()<=0){
      FontMetrics fm=(FontMetrics)(new JGSwingCmd(){

        @Override
	public void run(){
          jgresult=myArea.getFontMetrics(myArea.getFont());
        }
      }).go();
      cellHeight=fm.getHeight()+fm.getDescent();
    } else{
      Integer result=(Integer)(new JGSwingCmd(){

        @Override
	public void run(){
          jgresult=new Integer(myArea.getMinCellHeight());
        }
      }).go();
      cellHeight=result.intValue();
    }
    return Math.max(cellHeight,getOptions().cellHeight);
  }

  // Größen in Pixeln
  protected void computeSizeHints(Dimension min,Dimension max){
    if(getBuilder()!=null&&!getBuilder().isDesignTime()&&Gui.getOptions().useDesignShapes){
      min.height=getShape().height;
      min.width=getShape().width;
      max.height=getShape().height;
      max.width=getShape().width;
      return;
    }
    int unusableWidth=0;
    Insets insets=new Insets(0,0,0,0);
    // With a border, 2 pixels plus the left and right insets are reserved. For example, insets of
    // 2 and a cell width of 7 give unusable=6, so 5 minimum and 10 maximum columns yield 41 and 76
    // pixels.
    if(myArea.getBorder()!=null){
      insets=myArea.getBorder().getBorderInsets(myArea);
      // zusätzlich 2 Pixel zu den Rahmenabständen
      unusableWidth=2+insets.left+insets.right;
    }
    int height=getLineCount()*getCellHeight()+insets.top+insets.bottom;
    int maxWidth;
    if(myMaxColumns>0)
      maxWidth=unusableWidth+getCellWidth(myMaxColumns);
    else
      maxWidth=myArea.getMaximumSize().width;

    int minWidth=unusableWidth+getCellWidth(myMinColumns);
    // A maximum below the minimum is raised to the minimum, so max.width is never less than
    // min.width.
    maxWidth=Math.max(minWidth,maxWidth);
    max.height=height;
    min.height=height;
    min.width=minWidth;
    max.width=maxWidth;
  }

  @Override
  public void setShape(Rectangle newShape){
    super.setShape(newShape);
    new JGSwingCmd(){

      @Override
	public void run(){
        Dimension d=getComponent().getBounds().getSize();
        getComponent().setMinimumSize(d);
        getComponent().setMaximumSize(d);
        getComponent().setPreferredSize(d);
      }
    }.go();
  }

  /**
   * Skipped while no area exists or while a scale base is set, so as not to override the scaled
   * shape; otherwise the control is sized to the computed minimum.
   */
  private void setSizeHints(){
    if(myArea==null||isScaleBaseSet())
      return;
    new JGSwingCmd(){

      @Override
	public void run(){
        Dimension min=new Dimension();
        Dimension max=new Dimension();
        computeSizeHints(min,max);
        setSize(min);
      }
    }.goLater();
  }

  @Override
public void repaint(){
    setSizeHints();
    super.repaint();
  }

  /**
   * Changes the designer value and the runtime value together; setEditable alone leaves
   * myDesignedEditable as it was.
   */
  public void setDesignedEditable(boolean flag){
    myDesignedEditable=flag;
    setEditable(flag);
  }

  @Override
public void setEditable(boolean flag){
    myEditable=flag;
    new JGSwingCmd(){

      @Override
	public void run(){
        myArea.setEditable(myEditable);
        setColors();
      }
    }.goLater();
  }

  @Override
public boolean isEditable(){
    return myEditable;
  }

  @Override
public boolean isDesignedEditable(){
    return myDesignedEditable;
  }

  @Override
public void setBorderStyle(int newStyle){
    super.setBorderStyle(newStyle);
    if(myArea!=null){
      setSizeHints();
    }
  }

  @Override
  public void setAttributes(DisplayAttributes attributes,int line){
    if(myArea!=null&&getMainFrame()!=null&&getMainFrame().getGui()!=null)
      myArea.setAttributes(attributes,line);

  }

  @Override
public void setText(String text,int line){
    setText(text,line,true);
  }

  private void setText(String text,int line,boolean updateContentCache){
    // For float fields in non-English mode, digit strings with at most one dot get a comma, so
    // "12.5" becomes "12,5"; getLine turns it back into a dot.
    if(getDbType()==PduiControl.DBTYPE_FLOAT&&!GarviNia.isEnglish()&&Pattern.matches("[0-9]*\\.?[0-9]*",text)){
      text=text.replace('.',',');
    } else if(getDbType()==PduiControl.DBTYPE_DATE&&((getMinColumns()>=6))){
      String formatedDate=formatDate(text);
      if(formatedDate!=null){
        text=formatedDate;
      }
    }
    // Trailing characters are removed by trimRight before both the cache and the area see the
    // text.
    final String finalText=GarviNia.trimRight(text);
    if(updateContentCache&&getInputManager()!=null){
      getInputManager().updateContentCache(new PduiFocusPos(this,line),finalText);
    }
    new JGSwingCmd(){

      @Override
	public void run(){
        myArea.setTextLine(finalText,line);
        setColors(line);
      }
    }.goLater();
  }

  @Override
public String getText(){
    String text=(String)(new JGSwingCmd(){
      @Override
	public void run(){
        String result="";
        for(int i=0;i<myArea.getLineCount();i++){
          result+=getLine(i);
        }
        jgresult=result;
      }
    }).go();
    return text;
  }

  @Override
public String getLine(final int n){
    if(n>myArea.getLineCount()-1)
      return "";
    String text=(String)(new JGSwingCmd(){

      @Override
	public void run(){
        jgresult=myArea.getLine(n);
      }
    }).go();
    if(getDbType()==PduiControl.DBTYPE_FLOAT)
      text=text.replace(',','.');
    return text;
  }

  @Override
public JComponent getComponent(){
    return myArea;
  }

  @Override
public void setDesignTime(boolean state){
    super.setDesignTime(state);
    if(myIsPlaceholder&&!isDesignTime()){
      setEditable(false);
      setBorder(Gui.getOptions().disabledBackground,2);
      myArea.setBackground(Gui.getOptions().disabledBackground);
    } else
      setBorderStyle(super.getBorderStyle());
  }

  @Override
public ArrayList<PduiProperty> getProperties(){
    ArrayList<PduiProperty> list=super.getProperties();
    list.add(new PduiProperty("Min. Spalten:",new PduiEditText(String.valueOf(myMinColumns)),true,true));
    list.add(new PduiProperty("Max. Spalten:",new PduiEditText(String.valueOf(myMaxColumns)),true,true));
    list.add(new PduiProperty("Maske:",new PduiEditText(myInputMask)));
    // Yes/No properties use a PduiMatchedEdit over a fixed two-row table, with free editing off so
    // only "Ja" or "Nein" can be chosen.
    PduiBasicTable table=new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    PduiMatchedEdit control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    control.setText(isDesignedEditable()?"Ja":"Nein");
    String label="Editierbar:";
    list.add(new PduiProperty(label,control,true,true));
    table=new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    if(myIsRequired)
      control.setText("Ja");
    else
      control.setText("Nein");
    list.add(new PduiProperty("Eingabe erforderlich:",control));
    table=new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    // The displayed value is the inverse of the zero-hiding flag: hidden zeroes show as "Nein".
    if(getScrollableArea().isHidingZeroes())
      control.setText("Nein");
    else
      control.setText("Ja");
    list.add(new PduiProperty("Nullen anzeigen:",control));

    PduiButton bgColorChooser=new PduiButton("Hintergrund ändern");
    label="Hintergrundfarbe:";

    final PduiProperty bgColorChooserProperty=new PduiProperty(label,bgColorChooser,false,true);
    bgColorChooser.setBackgroundColor(getBackgroundColor());

    // The colour chooser only stores the picked colour as the button's background and marks the
    // property changed; changedProperty later reads it back and applies it.
    bgColorChooser.addActionListener(new PduiActionListener(){

      @Override
	public void actionOccured(PduiControl c,long d){
        Color bgColor=JColorChooser.showDialog(getComponent(),"Hintergrundfarbe wählen",getBackgroundColor());
        if(bgColor!=null){
          bgColorChooserProperty.setPropertyChanged(true);
          bgColorChooser.setBackgroundColor(bgColor);
        }
      }

    });
    list.add(bgColorChooserProperty);

    PduiButton fgColorChooser=new PduiButton("Vordergrund ändern");
    label="Vordergrundfarbe:";
    // The foreground button shows the current foreground as its own background, so changedProperty
    // reads the chosen foreground from getBackgroundColor.
    fgColorChooser.setBackgroundColor(getForegroundColor());

    final PduiProperty fgColorChooserProperty=new PduiProperty(label,fgColorChooser,false,true);
    fgColorChooser.addActionListener(new PduiActionListener(){

      @Override
	public void actionOccured(PduiControl c,long d){
        Color fgColor=JColorChooser.showDialog(getComponent(),"Vordergrundfarbe wählen",getForegroundColor());
        if(fgColor!=null){
          fgColorChooserProperty.setPropertyChanged(true);
          fgColorChooser.setBackgroundColor(fgColor);
        }
      }

    });
    list.add(fgColorChooserProperty);

    PduiButton systemColorRestore=new PduiButton("Systemfarbe");
    label="Standardfarben verwenden:";
    final PduiProperty systemColorRestoreProperty=new PduiProperty(label,systemColorRestore,false,true);
    // This button carries no value; marking the property changed is enough for changedProperty to
    // restore the default colours.
    systemColorRestore.addActionListener(new PduiActionListener(){

      @Override
	public void actionOccured(PduiControl c,long d){
        systemColorRestoreProperty.setPropertyChanged(true);
      }

    });
    list.add(systemColorRestoreProperty);

    final PduiButton fontChanger=new PduiButton("Schrift ändern");
    fontChanger.setFont(getFont());
    label="Schrift ändern:";
    final PduiProperty fontChangerProperty=new PduiProperty(label,fontChanger,false);
    // The chosen font is kept on the button, and changedProperty copies it to the field.
    fontChanger.addActionListener(new PduiActionListener(){
      @Override
	public void actionOccured(PduiControl c,long d){
        PduiFontChooser fontChooser=new PduiFontChooser(getFont());
        Font fnt=fontChooser.getChosenFont();
        if(fnt!=null){
          fontChangerProperty.setPropertyChanged(true);
          fontChanger.setFont(fnt);
        }
      }
    });
    list.add(fontChangerProperty);

    table=new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    if(myIsUpshift)
      control.setText("Ja");
    else
      control.setText("Nein");
    list.add(new PduiProperty("Nur Großbuchstaben:",control));
    table=new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    if(myIsDownshift)
      control.setText("Ja");
    else
      control.setText("Nein");
    list.add(new PduiProperty("Nur Kleinbuchstaben:",control));
    table=new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    if(myIsAutonext)
      control.setText("Ja");
    else
      control.setText("Nein");
    list.add(new PduiProperty("Autonext:",control));
    table=new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    if(myIsPassword)
      control.setText("Ja");
    else
      control.setText("Nein");
    list.add(new PduiProperty("Passwort:",control));
    table=new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    if(myIsPlaceholder)
      control.setText("Ja");
    else
      control.setText("Nein");
    list.add(new PduiProperty("Platzhalter:",control));
    // The hotkey list is edited as one comma-separated string and parsed back by csv2list.
    PduiEditText edit=new PduiEditText(GarviNia.list2csv(myFieldSpecificHotkeys));
    list.add(new PduiProperty("Funktionstasten:",edit));
    return list;
  }

  @Override
public void changedProperty(PduiProperty p){
    super.changedProperty(p);
    if(p.getName().equals("Hintergrundfarbe:")){
      // The chosen colour is compared with what the area currently shows, so picking the same
      // colour changes and logs nothing.
      Color c=((PduiButton)p.getEditControl()).getBackgroundColor();
      if(!c.equals(getBackgroundColor())){
        setBackgroundColor(c);
        if(getMainFrame().isConnected())
          getMainFrame().getChangeLogger().recordChange(getControlID(),Integer.toString(c.getRGB()),
              PduiChangeLogger.ChangeType.BACKGROUND);
      }
      p.setPropertyChanged(false);
    } else if(p.getName().equals("Vordergrundfarbe:")){
      Color c=((PduiButton)p.getEditControl()).getBackgroundColor();
      if(!c.equals(getForegroundColor())){
        setForegroundColor(c);
        if(getMainFrame().isConnected())
          getMainFrame().getChangeLogger().recordChange(getControlID(),Integer.toString(c.getRGB()),
              PduiChangeLogger.ChangeType.FOREGROUND);
      }
      setForegroundColor((((PduiButton)p.getEditControl()).getBackgroundColor()));
      p.setPropertyChanged(false);
    } else if(p.getName().equals("Standardfarben verwenden:")){
      if(!hasDefaultColor()){
        restoreDefaultColor();
        if(getMainFrame().isConnected())
          getMainFrame().getChangeLogger().recordChange(getControlID(),Boolean.toString(true),
              PduiChangeLogger.ChangeType.DEFAULTCOLORS);
      }
      p.setPropertyChanged(false);
    } else if(p.getName().equals("Schrift ändern:")){
      Font tempFont=((PduiButton)p.getEditControl()).getFont();
      setFont(tempFont);
      p.setPropertyChanged(false);
    } else if(p.getName().equals("Min. Spalten:")){
      // Input that fails to parse leaves 0, so "abc" sets 0 columns, which for the maximum means
      // no limit.
      int columnCount=0;
      try{
        columnCount=Integer.parseInt(((PduiEditText)p.getEditControl()).getText());
      } catch(Exception e){
      }
      if(getMinColumns()!=columnCount){
        setMinColumns(columnCount);
        if(getMainFrame().isConnected())
          getMainFrame().getChangeLogger().recordChange(getControlID(),Integer.toString(columnCount),
              PduiChangeLogger.ChangeType.MINCOLUMNS);
      }
    } else if(p.getName().equals("Max. Spalten:")){
      int columnCount=0;
      try{
        columnCount=Integer.parseInt(((PduiEditText)p.getEditControl()).getText());
      } catch(Exception e){
      }
      if(getMaxColumns()!=columnCount){
        setMaxColumns(columnCount);
        if(getMainFrame().isConnected())
          getMainFrame().getChangeLogger().recordChange(getControlID(),Integer.toString(columnCount),
              PduiChangeLogger.ChangeType.MAXCOLUMNS);
      }
    } else if(p.getName().equals("Maske:")){
      setInputMask(((PduiEditText)p.getEditControl()).getText());
    } else if(p.getName().equals("Editierbar:")){
      boolean editable=(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"));
      if(myDesignedEditable!=editable){
        setDesignedEditable(editable);
        if(getMainFrame().isConnected())
          getMainFrame().getChangeLogger().recordChange(getControlID(),Boolean.toString(editable),
              PduiChangeLogger.ChangeType.EDITABLE);
      }
    } else if(p.getName().equals("Eingabe erforderlich:")){
      myIsRequired=(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"));
    } else if(p.getName().equals("Nullen anzeigen:")){
      // "Nein" under "Nullen anzeigen:" turns zero hiding on.
      getScrollableArea().setIsHidingZeroes(((PduiMatchedEdit)p.getEditControl()).getText().equals("Nein"));
    } else if(p.getName().equals("Nur Großbuchstaben:")){
      setUpshift(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"));
    } else if(p.getName().equals("Nur Kleinbuchstaben:")){
      setDownshift(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"));
    } else if(p.getName().equals("Autonext:")){
      myIsAutonext=(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"));
    } else if(p.getName().equals("Passwort:")){
      setIsPassword(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"));
    } else if(p.getName().equals("Platzhalter:")){
      myIsPlaceholder=(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"));
    } else if(p.getName().equals("Funktionstasten:")){
      // The list is replaced as a whole by the parsed comma-separated text.
      myFieldSpecificHotkeys=GarviNia.csv2list(((PduiEditText)p.getEditControl()).getText());
    }
  }

  /**
   * Records the colour as customised data and passes null for the foreground argument of
   * setControlColor.
   */
  public void setBackgroundColor(Color color){
    myControlBackground=color;
    setControlColor(color,null);
  }

  /**
   * Reads the area, which may show the disabled background rather than myControlBackground.
   */
  public Color getBackgroundColor(){
    return myArea.getBackground();
  }

  public void setForegroundColor(Color color){
    myControlForeground=color;
    setControlColor(null,color);
  }

  public Color getForegroundColor(){
    return myArea.getForeground();
  }

  @Override
public void setFont(final Font f){
    myControlFont=f;
    if(myArea!=null){
      setControlFontChanged(true);
      new JGSwingCmd(){
        @Override
	public void run(){
          if(Gui.getOptions()==null){
            myArea.setDefaultFont(f,Gui.getOptions().compressFields);
          } else{
            myArea.setDefaultFont(f,Gui.getOptions().compressFields);
          }
        }
      }.goLater();
    }
  }

  @Override
public Font getFont(){
    return myControlFont;
  }

  /**
   * True only when both stored colours equal the options' defaults.
   */
  public boolean hasDefaultColor(){
    return myControlBackground.equals(Gui.getOptions().defaultBackground)&&
        myControlForeground.equals(Gui.getOptions().defaultForeground);
  }

  /**
   * Both changed flags are cleared, so write stores 0 for each colour afterwards.
   */
  public void restoreDefaultColor(){
    myControlBackground=Gui.getOptions().defaultBackground;
    myControlForeground=Gui.getOptions().defaultForeground;
    setControlColor(myControlBackground,myControlForeground);
    setControlBackgroundChanged(false);
    setControlForegroundChanged(false);
  }

  public void setMinColumns(int n){
    myMinColumns=n;
    setSizeHints();
  }

  /**
   * The area's own column limit is updated too, when an area exists.
   */
  public void setMaxColumns(int n){
    myMaxColumns=n;
    if(myArea!=null){
      myArea.setMaxColumns(n);
    }
    setSizeHints();
  }

  @Override
public int getTypeIdentifier(){
    return PduiControl.TYPE_PDUIEDITTEXT;
  }

  @Override
public String getDescription(){
    return "Eingabefeld";
  }

  @Override
  public boolean canReceiveFocus(final int line){
    if(line>=getScrollLineCount()){
      return false;
    }
    Boolean result=(Boolean)(new JGSwingCmd(){

      @Override
	public void run(){
        // A line can take focus if the control is enabled, either editable or in display-array
        // mode, and the line is not locked; a negative line means the control as a whole.
        boolean enabled=isEnabled()&&(isEditable()||getMainFrame().getActiveControlMode()==PduiFrame.MODE_DISPLAY_ARRAY)&&(line<0||
            !isLocked(line));
        // A line past the area's own line count is refused; otherwise the content's lock marker
        // decides. A false result still falls back to the inherited check, which may allow focus.
        if(enabled&&line>=0){
          if(myArea.getLineCount()<=line)
            jgresult=new Boolean(false);
          else{
            String content=(myArea.getLine(line));
            jgresult=new Boolean(!JGTextAreaCell.isLocked(content));
          }
        } else
          jgresult=new Boolean(enabled);
      }
    }).go();

    if(result.booleanValue())
      return true;
    else
      return super.canReceiveFocus(line);
  }

  @Override
public boolean isLocked(){
    return JGTextAreaCell.isLocked(getContent());
  }

  public boolean isLocked(int line){
    return JGTextAreaCell.isLocked(getContent(line));
  }

  @Override
public void focusGained(final boolean again){
    super.focusGained(again);

    new JGSwingCmd(){

      @Override
	public void run(){

        if(hasFocus()&&isEnabled()&&myArea.isEditable()){
          myArea.getCaret().setVisible(true);
          if(!again)
            myArea.selectTextInLine(getSelectedLine());

        }
      }
    }.go();
  }

  /**
   * A line of -1 repaints the whole area instead of a single cell.
   */
  public void setColors(int line){
    setForeground(line);
    setBackground(line);
  }

  public void setColors(){
    setColors(-1);
  }

  private void setForeground(final int line){
    final PduiOptions options=getOptions();
    new JGSwingCmd(){

      @Override
	public void run(){
        // When disabled, the disabledForeground option is used if it exists, and otherwise the
        // colour stays as it was. The area is repainted only when the colour actually changed.
        Color oldForeground=myArea.getForeground();
        if(!isEnabled()){
          if(options!=null&&options.disabledForeground!=null)
            myArea.setForeground(options.disabledForeground);
        } else
          myArea.setForeground(myControlForeground);
        if(oldForeground==null||!oldForeground.equals(myArea.getForeground())){
          if(line>=0)
            myArea.repaintCell(line);
          else
            myArea.repaint();
        }
      }
    }.goLater();
  }

  private void setBackground(final int line){
    // A customised background is never replaced here, so it stays visible even when the field is
    // disabled or ineditable.
    if(isControlBackgroundChanged())
      return;
    final PduiOptions options=getOptions();
    new JGSwingCmd(){

      @Override
	public void run(){
        Color oldBackground=myArea.getBackground();
        // Under a look and feel that reports isValdatoUI, no background is set here and the area
        // is always repainted.
        if(!Gui.getLookAndFeel().isValdatoUI()){
          if(options!=null){
            myArea.setFocusHighlight(options.highlightedFocus);
          }
          // The normal background is kept when enabled and either designed editable, not styled as
          // disabled when ineditable, without a main frame, or in display-array mode; all other
          // cases get the disabled background.
          if(isEnabled()&&(isDesignedEditable()||!ineditableLooksLikeDisabled()||getMainFrame()==null||getMainFrame().getActiveControlMode()==PduiFrame.MODE_DISPLAY_ARRAY))
            myArea.setBackground(myControlBackground);
          else
            myArea.setBackground(options.disabledBackground);
        }
        if(Gui.getLookAndFeel().isValdatoUI()||oldBackground==null||!oldBackground.equals(myArea.getBackground())){
          if(line>=0)
            myArea.repaintCell(line);
          else
            myArea.repaint();
        }
      }
    }.goLater();
  }

  @Override
public void focusLost(){
    // The selected date line is reformatted before the base focus handling runs, passing false so
    // the content cache is not updated.
    if(getDbType()==PduiControl.DBTYPE_DATE){
      String newText=formatDate(getLine(getSelectedLine()));
      if(newText!=null){
        setText(newText,getSelectedLine(),false);
      }
    }
    super.focusLost();
    new JGSwingCmd(){

      @Override
	public void run(){
        myArea.getCaret().setVisible(false);
        setColors();
      }
    }.goLater();
  }

  /**
   * A leading backspace character is taken off before parsing and put back in front of the result;
   * text that does not parse gives null.
   */
  private String formatDate(String text){
    boolean leadingBackspace=text.startsWith("\b");
    if(leadingBackspace)
      text=text.substring(1);

    Date d=PduiValidator.parseDate(text);
    if(d==null)
      return null;
    // 10 or more minimum columns selects the four-digit-year format, for example dd.MM.yyyy with
    // its ten characters; narrower fields get the eight-character dd.MM.yy, unless the options
    // supply their own formats.
    int width=getMinColumns();
    String format;
    if(width>=10){
      if(Gui.getOptions().dateFormat10!=null)
        format=Gui.getOptions().dateFormat10;
      else if(GarviNia.isEnglish())
        format="MM/dd/yyyy";
      else
        format="dd.MM.yyyy";
    } else{
      if(Gui.getOptions().dateFormat8!=null)
        format=Gui.getOptions().dateFormat8;
      else if(GarviNia.isEnglish())
        format="MM/dd/yy";
      else
        format="dd.MM.yy";
    }
    return (leadingBackspace?"\b":"")+new SimpleDateFormat(format).format(d);
  }

  @Override
public String getContentForDB(){
    return formatContentForDB(getContent());
  }

  @Override
public String getContentForDB(int line){
    return formatContentForDB(getContent(line));
  }

  /**
   * Floats go out with a dot and dates as dd.MM.yyyy whatever the display format; a date that does
   * not parse is passed on unchanged.
   */
  private String formatContentForDB(String s){
    if(getDbType()==PduiControl.DBTYPE_FLOAT)
      return s.replace(',','.');
    else if(getDbType()==PduiControl.DBTYPE_DATE){
      Date d=PduiValidator.parseDate(s);
      if(d==null)
        return s;
      return new SimpleDateFormat("dd.MM.yyyy").format(d);
    } else
      return s;
  }

  @Override
public String getContent(){
    return getText();
  }

  @Override
public String getContent(int line){
    return getLine(line);
  }

  @Override
public void disable(){
    super.disable();
    if(!isEnabled()){
      new JGSwingCmd(){

        @Override
	public void run(){
          myArea.getCaret().setVisible(false);
          myArea.setEnabled(false);
          setColors();
        }
      }.goLater();

    }
  }

  @Override
public void enable(){
    super.enable();
    if(isEnabled()){
      new JGSwingCmd(){

        @Override
	public void run(){
          myArea.setEnabled(true);
          setColors();
        }
      }.goLater();

    }
  }

  public void setRequired(boolean flag){
    myIsRequired=flag;
  }

  public boolean isRequired(){
    return myIsRequired;
  }

  public void setUpshift(boolean flag){
    myIsUpshift=flag;
    myArea.setUpshift(flag);
  }

  public boolean isUpshift(){
    return myIsUpshift;
  }

  public void setDownshift(boolean flag){
    myIsDownshift=flag;
    myArea.setDownshift(flag);
  }

  public boolean isDownshift(){
    return myIsDownshift;
  }

  public void setAutonext(boolean flag){
    myIsAutonext=flag;
  }

  public boolean isAutonext(){
    return myIsAutonext;
  }

  public void setPlaceholder(boolean flag){
    myIsPlaceholder=flag;
  }

  public boolean isPlaceholder(){
    return myIsPlaceholder;
  }

  public void setInputMask(String pattern){
    myInputMask=pattern;
  }

  public String getInputMask(){
    return myInputMask;
  }

  /**
   * Keys are appended with no duplicate check.
   */
  public void addEnabledKey(String key){
    myFieldSpecificHotkeys.add(key);
  }

  @Override
public void reset(){
    super.reset();
    new JGSwingCmd(){

      @Override
	public void run(){
        myArea.setText("");
        myArea.setCaretPosition(0);
      }
    }.goLater();
  }

  /**
   * Deferred; getCaretPos below instead waits for its value through go().
   */
  public void setCaretPos(final int p){
    new JGSwingCmd(){

      @Override
	public void run(){
        myArea.setCaretPosition(p);
      }
    }.goLater();
  }

  public int getCaretPos(){
    Integer result=(Integer)(new JGSwingCmd(){

      @Override
	public void run(){
        jgresult=new Integer(myArea.getCaretPosition());
      }
    }).go();
    return result.intValue();
  }

  @Override
  public void keyPressed(KeyEvent e){
    if(e.isConsumed())
      return;

    if(getInputManager().isInEventTransaction()||!isEnabled()){
      e.consume();
      return;
    }
    // Left at caret 0 moves focus to the control on the left. The row is kept when both controls
    // share the active screen record, and otherwise row 0 is used. The event is not consumed, so
    // normal caret movement within the text still happens.
    if(e.getKeyCode()==KeyEvent.VK_LEFT&&e.getModifiers()==0){
      if(getCaretPos()==0){
        PduiControl next=getInputManager().findControlLeft(this);
        int line=0;
        if(getActiveScreenRecord()!=null&&getActiveScreenRecord()==next.getActiveScreenRecord())
          line=getSelectedLine();
        getInputManager().setFocusTo(next,line,true,true,2000,false);
      }
    } else if(e.getKeyCode()==KeyEvent.VK_RIGHT&&e.getModifiers()==0){
      // Right moves focus on only when the caret is at or past the end of the selected line's
      // text.
      String text=myArea.getLine(myArea.getSelectedLine());
      if(getCaretPos()>=text.length()){
        PduiControl next=getInputManager().findControlRight(this);
        int line=0;
        if(getActiveScreenRecord()!=null&&getActiveScreenRecord()==next.getActiveScreenRecord())
          line=getSelectedLine();
        getInputManager().setFocusTo(next,line,true,true,2000,false);
      }
    } else if(e.getKeyCode()==KeyEvent.VK_DOWN){
      // Down goes to the next screen-record row when rows are distinct, to the control below for
      // single-line areas, or to the next line inside a multi-line area.
      if(getActiveScreenRecord()!=null&&getActiveScreenRecord().hasDistinctLines()){
        getActiveScreenRecord().focusNextRow();
      } else if(myArea.getLineCount()<=1){
        PduiControl next=getInputManager().findControlBelow(this);
        getInputManager().setFocusTo(next,0,true,true,2001,false);
      } else if(myArea.getSelectedLine()>=0&&myArea.getSelectedLine()<myArea.getLineCount()-1){
        getInputManager().setFocusTo(this,myArea.getSelectedLine()+1,true,true,2001,false);
      } else if(getMainFrame().getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY&&!getInputManager().isScreenRecordMode()&&myArea.getSelectedLine()==myArea.getLineCount()-1){
        new JGSwingCmd(){

          @Override
	public void run(){
            getInputManager().syncAndFireAfterField(PduiEditText.this);
          }
        }.goOutside();
      }
      // Up and Down are always consumed, so the area never moves its own caret for them.
      e.consume();
    } else if(e.getKeyCode()==KeyEvent.VK_UP){
      if(getActiveScreenRecord()!=null&&getActiveScreenRecord().hasDistinctLines()){
        getActiveScreenRecord().focusPreviousRow();
      } else if(myArea.getLineCount()<=1){
        PduiControl next=getInputManager().findControlAbove(this);
        getInputManager().setFocusTo(next,0,true,true,2000,false);
      } else if(myArea.getSelectedLine()>0){
        getInputManager().setFocusTo(this,myArea.getSelectedLine()-1,
            true,true,2000,false);
      }
      e.consume();
    } else if(e.getKeyCode()==KeyEvent.VK_PAGE_DOWN||e.getKeyCode()==KeyEvent.VK_PAGE_UP)
      getInputManager().handlePageUpDown(e);
  }

  public void addDocumentListener(DocumentListener l){
    myArea.addDocumentListener(l);
  }

  @Override
public void setDbType(String typeToken){
    setDbType(typeToken,-1);
  }

  @Override
public void setDbType(String typeToken,int line){
    super.setDbType(typeToken);
    if(getDbType()==PduiControl.DBTYPE_FLOAT||getDbType()==PduiControl.DBTYPE_INT)
      myArea.setHorizontalAlignment(SwingConstants.RIGHT,line);
    else
      myArea.setHorizontalAlignment(SwingConstants.LEFT,line);
  }

  @Override
public boolean isDataValid(int line,boolean isConstruct){
    String data=JGTextAreaCell.unlock(getLine(line));
    if(data.length()==0&&!isConstruct)
      return !myIsRequired;
    return getValidator().isDataValid(data,getDbType(),isConstruct);
  }

  /**
   * Returns the full line as a tooltip only when its pixel width exceeds the area's width, and
   * null for fitting lines or lines past the end.
   */
  private String createToolTipTextForLine(int line){
    if(line>=myArea.getLineCount())
      return null;
    FontMetrics fm=myArea.getFontMetrics(myArea.getFont());
    // Tooltip nur, wenn der Text breiter als das Feld ist
    if(fm.stringWidth(myArea.getLine(line))>myArea.getWidth())
      return myArea.getLine(line);
    else
      return null;
  }

  @Override
  public void changedUpdate(DocumentEvent e){
    if(myTextArea!=null){
      String tip=createToolTipTextForLine(myArea.getSelectedLine());
      myTextArea.getEditor().setToolTipText(tip);
    }
  }

  @Override
  public void insertUpdate(DocumentEvent e){
    changedUpdate(e);
    boolean changeWasByProgram=((JGTextDocument)e.getDocument()).lastChangeWasByProgram();
    ((JGTextDocument)e.getDocument()).lastChangeWasByProgram(false);

    // Only user typing triggers autonext: once the document length reaches myMaxColumns, focus
    // moves to the next component; with 5 columns, typing the fifth character moves on.
    if(!changeWasByProgram&&getInputManager()!=null&&myIsAutonext){
      if(e.getDocument().getLength()>=myMaxColumns)
        getInputManager().pduiFocusNextComponent(getComponent());
    }
  }

  @Override
  public void removeUpdate(DocumentEvent e){
    changedUpdate(e);
  }

  public int getMaxColumns(){
    return myMaxColumns;
  }

  public int getMinColumns(){
    return myMinColumns;
  }
}
