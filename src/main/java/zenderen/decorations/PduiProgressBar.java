/*
 * Wraps a Swing progress bar as a designer control whose text carries both a percentage and a
 * label, split at an ESC separator. setText parses the number before the separator into the bar
 * value, or switches the bar to indeterminate mode for a negative number. It then translates the
 * label and fits it into the control width, first by shrinking the font and then by truncating
 * with an ellipsis. write and read handle the same fields in the same order, with read gating
 * newer fields on the stream protocol number, so the two must change together. getProperties
 * builds the designer's editors and changedProperty applies edits by matching each property's
 * display name, so those strings are keys shared by both methods.
 */
package zenderen.decorations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JProgressBar;

import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.Gui;
import zenderen.PduiOptions;
import zenderen.controls.PduiBasicTable;
import zenderen.controls.PduiButton;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiMatchedEdit;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.swingextensions.SSBar;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiProperty;

/**
 * The Swing component this control exposes is myProgressBar, which clone and read each replace
 * with a newly built bar instead of sharing one.
 */
public class PduiProgressBar extends PduiControl implements Cloneable
{
  /**
   * The concrete class, plain JProgressBar or SSBar, follows the look-and-feel check at each place
   * a bar is built; value, range, orientation, string and colours live only here.
   */
  private JProgressBar myProgressBar;
  /**
   * Holds only the label part after the separator, never the percentage; getText returns it and
   * write saves it.
   */
  private String myLabelText;
  private boolean myIsPlaceholder=false;    // modified boolean that says whether the progress bar acts as placeholder
  private boolean myIsBold; // True, if text is bold.
  /**
   * allowsResize returns this for every direction; both constructors set it to true and read
   * restores it from the stream.
   */
  private boolean myIsScalable;
  /**
   * Set only by the range constructor, so it stays null after the no-arg constructor; clone uses
   * it as the bar colour when the foreground is not customised.
   */
  private Color myDefaultColor;
  /**
   * When true, setText ignores any percentage and forces indeterminate mode; the constructor, read
   * and changedProperty push it onto the bar.
   */
  private boolean myIsIndeterminated;
  
  // used to separate progress and text (ESC)
  static final String PROGRESS_TEXT_SEPARATOR = new Character((char)0x1b).toString();
    
  // Übertragbare Kopie eines PduiProgressbar-Objektes (für paste).
 
   @Override
public PduiControl clone()
  {
    // The bar carried over by super.clone is replaced by a new one, and the source bar's settings
    // are copied onto it one by one.
    PduiProgressBar result = (PduiProgressBar) super.clone();
    if (Gui.getLookAndFeel().isValdatoUI())
		result.myProgressBar = new JProgressBar();
	else 
		result.myProgressBar = new SSBar();
    
    // Styling is applied first and the global input font after it, so that font is the one left on
    // the bar.
    Gui.getLookAndFeel().applyJProgressBar(result.myProgressBar);
    if (Gui.getOptions().inputFont != null) 
	    result.myProgressBar.setFont(Gui.getOptions().inputFont);
    // The copy registers itself, not the source control, so mouse events on the new bar reach the
    // clone.
    result.myProgressBar.addMouseMotionListener(result);
    result.myProgressBar.addMouseListener(result);
    result.myProgressBar.setOrientation(myProgressBar.getOrientation());
    // Minimum and maximum come before the value so the value is clamped to the copied range rather
    // than to the default 0 to 100.
    result.myProgressBar.setMinimum(myProgressBar.getMinimum());
    result.myProgressBar.setMaximum(myProgressBar.getMaximum());
    result.myProgressBar.setValue(myProgressBar.getValue());
    result.myProgressBar.setString(myProgressBar.getString());
    result.myProgressBar.setIndeterminate(myProgressBar.isIndeterminate());
    result.myIsBold=myIsBold;
    // An uncustomised background is reset to the system control colour and the changed flag is
    // cleared again afterwards, so the clone still counts as uncustomised.
    if (isControlBackgroundChanged()) {
    	result.setControlColor(this.myProgressBar.getBackground(), null);
    } else {
    	result.setControlColor(SystemColor.control, null);
    	result.setControlBackgroundChanged(false);
    }
    if (isControlForegroundChanged()) {
    	result.setControlColor(null, this.myProgressBar.getForeground());
    } else {
    	result.setControlColor(null, myDefaultColor);
    	result.setControlForegroundChanged(false);
    }
       
    // Without a customised font the clone keeps the input font set above.
    if (isControlFontChanged()) {
  	  result.setFont(this.myProgressBar.getFont()); 
  	  result.setControlFontChanged(true);
    }
    
    return result;
  }
  
  /**
   * Order is fixed and must match read: superclass fields, label, scalable, placeholder, bold,
   * indeterminate, background ARGB, foreground ARGB, then a font line.
   */
  public void write(OutputStream out) throws IOException
  {
    super.write(out);
    // The current bar value is not saved, only the label.
    GarviNia.writeString(out, myLabelText, getBuilder().getCharset());
  
    GarviNia.writeBool(out, myIsScalable);
    GarviNia.writeBool(out, myIsPlaceholder);
    GarviNia.writeBool(out, myIsBold);
    GarviNia.writeBool(out, myIsIndeterminated);
    // 0 stands for an uncustomised colour and read treats 0 as absent, so a colour whose ARGB
    // value is 0, fully transparent black, also reads back as absent.
    if (isControlBackgroundChanged()) {
    	GarviNia.writeInt(out, this.myProgressBar.getBackground().getRGB());
    } 
    else {
    	GarviNia.writeInt(out, 0);
    }
    if (isControlForegroundChanged()) {
    	GarviNia.writeInt(out, this.myProgressBar.getForeground().getRGB());
    } 
    else {
    	GarviNia.writeInt(out, 0);
    }
	// The line has the form name,style,size, for example Dialog,1,12 for bold 12 point; read
	// splits it on commas, and "default" means no custom font.
	if (isControlFontChanged()) {
		GarviNia.println(out, myProgressBar.getFont().getFontName() + "," + myProgressBar.getFont().getStyle() + "," + myProgressBar.getFont().getSize());
	} 
	else {
		GarviNia.println(out, "default");
	}
    // Extension 45 is switched on and back to 0 with nothing written between; read mirrors this
    // pair for protocol 45 and above.
    if (out instanceof JGOutputStream)	((JGOutputStream)out).useExtension(45);    // use extension 45 for saving
    if (out instanceof JGOutputStream)	((JGOutputStream)out).useExtension(0);
  }
  
  /**
   * Reads in the order write produced, taking later fields only when in.getProtocol() reaches
   * their threshold: 5 for placeholder, 15 for bold, 34 for colours and font, 45 for the extension
   * pair.
   */
  public void read(JGInputStream in) throws IOException
  {
		super.read(in);
		// The label is held until the new bar exists and the flags are known, then applied through
		// setText.
		String text = in.readString();
		
		// A new bar is built on every read, which is also what gives a control made with the
		// no-arg constructor its bar.
		if(Gui.getLookAndFeel().isValdatoUI())
			myProgressBar = new JProgressBar();		// TODO determine what to do if saved with SSBar and loaded with other LAF
		else
			myProgressBar = new SSBar();			
		Gui.getLookAndFeel().applyJProgressBar(myProgressBar);
		if (Gui.getOptions().inputFont != null) 
			myProgressBar.setFont(Gui.getOptions().inputFont);
		
	   myIsScalable = in.readBool();

		if (in.getProtocol() >= 5)
			myIsPlaceholder = in.readBool();
		if (in.getProtocol() >= 15) 	
			myIsBold = in.readBool();
		// Unlike placeholder and bold, this flag is read at every protocol level.
		myIsIndeterminated = in.readBool();
		Color bgColor = null;
		Color fgColor = null;
                
		Font ctrlFont = null;   
		if(in.getProtocol() >= 34){
			int tempInt = in.readInt();		  	
			if (tempInt != 0) {
				bgColor = new Color(tempInt);
			}
                    
			tempInt = in.readInt();					
			if (tempInt != 0) {
				fgColor = new Color(tempInt);
			}
                        
			// Further tokens are appended, joined by a space, until a comma appears, so a name
			// such as Times New Roman,0,12 is rebuilt from several tokens.
			String tempProperty = in.readToken();
			if (!tempProperty.equals("default")) {
				int temp1 = tempProperty.indexOf(',');
				int temp2 = tempProperty.indexOf("null");
				// For the token null, indexOf(',') is -1 and indexOf("null") is 0, so tempFlag is
				// 0, the loop is skipped and ctrlFont stays null.
				int tempFlag = temp1 > temp2 ? temp1 : temp2;
				while (tempFlag < 0) {
					tempProperty += " " + in.readToken();
					tempFlag = tempProperty.indexOf(',');
				}
				if (!tempProperty.equals("null")) {
					// For Dialog,1,12 the first two calls yield Dialog and 1; the final
					// nextToken() keeps the comma delimiter set by them and yields 12.
					StringTokenizer token = new StringTokenizer(tempProperty);
					String name = token.nextToken(",");
					int style = Integer.parseInt(token.nextToken(","));
					int size = Integer.parseInt(token.nextToken());
					ctrlFont = new Font(name, style, size);
				} 
				// Any non-default entry, including null, is applied and marked as customised.
				this.setFont(ctrlFont);
				this.setControlFontChanged(true);
			}
                    
			if (bgColor != null) {
				this.setControlColor(bgColor, null);
			}
                    
			if (fgColor != null) {
				this.setControlColor(null, fgColor);
			}
		}
                 
		// Listeners are attached to the bar created above, since the previous one was discarded.
		myProgressBar.addMouseListener(this);
		myProgressBar.addMouseMotionListener(this);
		myProgressBar.setIndeterminate(myIsIndeterminated);
                
		this.setBold(myIsBold);
		// A label without a separator makes setText reset the value to 0 and size the string for
		// the current shape.
		setText(text);
		// Re-applying the current shape pushes its size onto the new bar, which setShape copies
		// into size and preferred size.
		setShape(getShape());
		if (in.getProtocol() >= 45)
		{
            in.useExtension(45);  // use Ext. 45
            in.useExtension(0);
		}          
  }
    
  public PduiProgressBar(int min, int max)
  {
	 if(Gui.getLookAndFeel().isValdatoUI())
		myProgressBar = new JProgressBar();  
	 else
		myProgressBar = new SSBar();        
	 
     Gui.getLookAndFeel().applyJProgressBar(myProgressBar);
     myProgressBar.setMinimum(min);
     myProgressBar.setMaximum(max); 
     if (Gui.getOptions().inputFont != null) 
		 myProgressBar.setFont(Gui.getOptions().inputFont);
     myProgressBar.addMouseListener(this);
     myProgressBar.addMouseMotionListener(this);
    
     // Also marks the control with the _isProgressBar attribute.
     this.addAttribute("_isProgressBar");
     this.myIsBold = false;
     // The separator is always present here, so the block below always takes its first branch and
     // parses 30 as the start value.
     myLabelText = 30 + PROGRESS_TEXT_SEPARATOR + "30 %";
     
         // need to check if there's a percent value and set it accordingly
	   int seperatorIndex = this.myLabelText.indexOf(PROGRESS_TEXT_SEPARATOR);
       if (seperatorIndex >= 0) {
           String percentString = myLabelText.substring(0, seperatorIndex);
           
           try {
               int myTryPercent = Integer.parseInt(percentString);
               myProgressBar.setValue(myTryPercent);           
           } catch (NumberFormatException nfe) {
               nfe.printStackTrace();
           }
       } else {
           myProgressBar.setValue(0);
       }
   
     // setText parses the same prefix again and keeps only 30 % as the label.
     this.setText(myLabelText);
   
     myIsScalable = true;
     // Passing the current minimum size pins it; changedProperty passes null later so a font
     // change can recompute it.
     myProgressBar.setMinimumSize(myProgressBar.getMinimumSize());
     Rectangle shape = getShape();
     // The shape is at least 10 by 10 and 2 wider and 1 taller than the bar's minimum; a 146 by 12
     // minimum gives 148 by 13.
     shape.width = Math.max(10,myProgressBar.getMinimumSize().width+2);
     shape.height = Math.max(10,myProgressBar.getMinimumSize().height+1);
     setShape(shape);
     myDefaultColor = new Color(0,128,255);   // default bar color
     // Both colours are flagged as changed so write saves them and clone copies them.
     setControlColor(SystemColor.control, myDefaultColor);
     setControlBackgroundChanged(true);
     setControlForegroundChanged(true);
     // myIsIndeterminated is still false at this point, so the bar starts determinate.
     myProgressBar.setIndeterminate(myIsIndeterminated);
     
  }
    
  /**
   * myProgressBar stays null until read creates it, and getText returns null until then.
   */
  public PduiProgressBar() {
  	myIsScalable = true;
  }
  
  /**
   * Sets text and percentage according to the PROGRESS_TEXT_SEPARATOR.
   * If PROGRESS_TEXT_SEPARATOR does not exist percentage value is set to 0;
   */
  public void setText(String text)
  {	
      // Text before the first separator is the percentage: 75, ESC, Saving sets value 75 and label
      // Saving, while -1, ESC, Wait, or any number while the indeterminate flag is set, shows
      // indeterminate at value 0.
      int seperatorIndex = text.indexOf(PROGRESS_TEXT_SEPARATOR);
      if (seperatorIndex >= 0) {
          String percentString = text.substring(0, seperatorIndex );
          
          try {
              // A non-numeric prefix leaves value and label unchanged, yet the fitting below still
              // runs on the previous label.
              int myTryPercent = Integer.parseInt(percentString);
              if (myTryPercent >= 0 && !myIsIndeterminated) {
            	  	myProgressBar.setValue(myTryPercent);
            	  	myProgressBar.setIndeterminate(false);
              } else {             	  
            	  	myProgressBar.setValue(0);
            	  	myProgressBar.setIndeterminate(true);
              }
              myLabelText = text.substring(seperatorIndex+1);			
          } catch (NumberFormatException nfe) {
          }
       
      }
      else {
    	
    	  // The whole text becomes the label and the value drops to 0; the indeterminate state is
    	  // left as it is.
    	  myLabelText = text;
          myProgressBar.setValue(0);
      }
   

    // In the designer the shape only grows, to the bar's minimum width plus 2 and at least 10.
    if (isDesignTime()) {
      Rectangle shape = getShape();
      shape.width = Math.max(myProgressBar.getMinimumSize().width+2,shape.width);
      if (shape.width < 10) shape.width = 10;
      setShape(shape);
    }
	FontMetrics fm = myProgressBar.getFontMetrics(myProgressBar.getFont());
	// Fitting uses the translated label, but origWidth measures the raw text including the
	// percentage, and fitting applies only when the translation is wider than both maxWidth and
	// that raw width.
	String translation = Gui.getOptions().translationTable.translate(myLabelText);
    int maxWidth = (int)getShape().getWidth()-getInsets().left-getInsets().right;
    int newWidth = fm.stringWidth(translation);
    int origWidth = fm.stringWidth(text);
    boolean toLong = newWidth > maxWidth && newWidth > origWidth;
    if (!toLong) {
      myProgressBar.setString(translation);
      
      return;
    }

    // The font shrinks in proportion, rounded down and not below minFontSize; maxWidth 90 and
    // newWidth 120 turn size 12 into 9.
    double scale = (double)maxWidth/newWidth;  
    double newSize = Math.floor(myProgressBar.getFont().getSize2D()*scale);
    newSize = Math.max(newSize,Gui.getOptions().minFontSize);
    
    // The smaller font stays on the bar, so later setText calls start from it.
    Font result = (myProgressBar.getFont().deriveFont((float)newSize));
    myProgressBar.setFont(result);
    newWidth = myProgressBar.getFontMetrics(result).stringWidth(translation);
    
    toLong = newWidth > maxWidth && newWidth > origWidth;
    if (!toLong) {
      myProgressBar.setString(translation);
           
      return;
    }
    
    // Characters are cut from the end until the text plus the ellipsis fits, and the full
    // translation goes to the tooltip.
    int tailWidth = myProgressBar.getFontMetrics(result).stringWidth("...");
    myProgressBar.setToolTipText(translation);

    // The length check ends the loop at an empty string, which leaves just the ellipsis.
    while (newWidth > maxWidth && newWidth > origWidth && translation.length()> 0) {
      translation = translation.substring(0,translation.length()-1);
      newWidth = fm.stringWidth(translation)+tailWidth;

    }
    myProgressBar.setString(translation+"...");  
 
  }

  public JComponent getComponent()
  {
    return myProgressBar;
  }
  
  public boolean allowsResize(int direction)
  {
    return myIsScalable;
  }
  
  /**
   * A null shape is ignored; size and preferred size both follow the shape so layout uses it.
   */
  public void setShape(Rectangle shape)
  {
    if (shape == null) return;
    super.setShape(shape);
    Dimension newSize = new Dimension(shape.width,shape.height);
    myProgressBar.setSize(newSize);
    myProgressBar.setPreferredSize(newSize);
  }
  
  public void setDefaultBorder()
  {
  	// In the designer a bar whose string is empty gets a black highlight instead of the default
  	// border.
  	if (isDesignTime() && "".equals(myProgressBar.getString())) highlight(true, Color.black);
  	else super.setDefaultBorder();
  }
  
  public ArrayList<PduiProperty> getProperties()
  {
      ArrayList<PduiProperty> list = super.getProperties();
      // The names given here are the keys changedProperty matches on, so renaming one means
      // renaming it there too.
      list.add(new PduiProperty("Text:",new PduiEditText(myLabelText), true, true));
      PduiBasicTable table = new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
      PduiMatchedEdit control = new PduiMatchedEdit(table,4);
      control.setFreeEditable(false);
      if (myIsPlaceholder)     control.setText("Ja");   else   control.setText("Nein");
      list.add(new PduiProperty("Platzhalter:",control));        // Property for 'placehalter' property 

    // The colour and font buttons only store the picked value on the button and mark the property
    // changed; changedProperty later reads the button's background colour or font back onto the
    // bar.
    final PduiButton bgColorChooser = new PduiButton("Change Background");
    bgColorChooser.setBackgroundColor(getBackgroundColor());
    final PduiProperty bgColorChooserProperty = new PduiProperty("Background Color:", bgColorChooser, false);
    bgColorChooser.addActionListener(new PduiActionListener() {
      public void actionOccured(PduiControl c, long d) {
        Color bgColor = JColorChooser.showDialog(PduiProgressBar.this.getComponent(), "Choose Background Color", PduiProgressBar.this.getBackgroundColor());
        if (bgColor != null) {
          bgColorChooser.setBackgroundColor(bgColor);
          bgColorChooserProperty.setPropertyChanged(true);
        }
      }
    });
    list.add(bgColorChooserProperty);

    final PduiButton fgColorChooser = new PduiButton("Change Foreground");
    fgColorChooser.setBackgroundColor(getForegroundColor());
    final PduiProperty fgColorChooserProperty = new PduiProperty("Foreground Color:", fgColorChooser, false);
    fgColorChooser.addActionListener(new PduiActionListener() {
      public void actionOccured(PduiControl c, long d) {
        Color fgColor = JColorChooser.showDialog(PduiProgressBar.this.getComponent(), "Choose Foreground Color", PduiProgressBar.this.getForegroundColor());
        if (fgColor != null) {
          fgColorChooser.setBackgroundColor(fgColor);
          fgColorChooserProperty.setPropertyChanged(true);
        }
      }
    });
    list.add(fgColorChooserProperty);

    PduiButton systemColorRestore = new PduiButton("System Color");
    final PduiProperty systemColorRestoreProperty = new PduiProperty("Restore Default Colors:", systemColorRestore, false);
    systemColorRestore.addActionListener(new PduiActionListener() {
      public void actionOccured(PduiControl c, long d) {
        systemColorRestoreProperty.setPropertyChanged(true);
      }
    });
    list.add(systemColorRestoreProperty);

    final PduiButton fontChanger = new PduiButton("Change Font");
    fontChanger.setFont(getFont());
    final PduiProperty fontChangerProperty = new PduiProperty("Change Font:", fontChanger, false);
    fontChanger.addActionListener(new PduiActionListener() {
      public void actionOccured(PduiControl c, long d) {
        PduiFontChooser fontChooser = new PduiFontChooser(PduiProgressBar.this.getFont());
        Font fnt = fontChooser.getChosenFont();
        // A null font leaves the property unmarked, so nothing is applied.
        if (fnt != null) {
          fontChanger.setFont(fnt);
          fontChangerProperty.setPropertyChanged(true);
        }
      }
    });
    list.add(fontChangerProperty);

    table = new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    if (myIsBold) control.setText("Ja"); else control.setText("Nein");
    list.add(new PduiProperty("Fett:",control));
    
    table = new PduiBasicTable(1,new String[][]{{"Horizontal"},{"Vertikal"}});
    control=new PduiMatchedEdit(table,6);
    control.setFreeEditable(false);
    // Any orientation other than the two constants is shown as Vertikal.
    if (myProgressBar.getOrientation() == JProgressBar.VERTICAL) {
      control.setText("Vertikal");
    } else if (myProgressBar.getOrientation() == JProgressBar.HORIZONTAL) {
      control.setText("Horizontal");
    } else {
      control.setText("Vertikal");
    }
    list.add(new PduiProperty("Text Ausrichtung:",control));
    		
    table = new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
    control=new PduiMatchedEdit(table,4);
    control.setFreeEditable(false);
    if(myIsIndeterminated) control.setText("Ja"); else control.setText("Nein");
    list.add(new PduiProperty("Unbestimmte Laufzeit:",control));

    return list;  
  }

	public void changedProperty(PduiProperty p)
	{
		super.changedProperty(p);
		if (p.getName().equals("Background Color:"))
		{
			Color tempColor = ((PduiButton)(p.getEditControl())).getBackgroundColor();
			setBackgroundColor(tempColor);
			// Colour, restore and font properties clear their changed flag after applying; the
			// text, placeholder, bold, orientation and indeterminate branches do not.
			p.setPropertyChanged(false);
		} else
			if (p.getName().equals("Foreground Color:"))
			{
				Color tempColor = ((PduiButton)(p.getEditControl())).getBackgroundColor();
				setForegroundColor(tempColor);
				p.setPropertyChanged(false);
			} else
				if (p.getName().equals("Restore Default Colors:"))
				{
					restoreDefaultColor();
					p.setPropertyChanged(false);
				} else
					if (p.getName().equals("Change Font:"))
					{
						Rectangle shape = getShape();
						Font tempFont = ((PduiButton)(p.getEditControl())).getFont();
						setFont(tempFont);

						// Clearing the pinned minimum size lets the new font determine it; height
						// becomes that minimum plus 1, at least 10, and width only grows.
						myProgressBar.setMinimumSize(null);

						shape.height = Math.max(10,myProgressBar.getMinimumSize().height+1);
						shape.width = Math.max(myProgressBar.getMinimumSize().width,shape.width);

						setShape(shape);
						p.setPropertyChanged(false);
					} else
						if (p.getName().equals("Text:"))	 
						{
							// getText returns only the label, so typing a separator and percentage
							// into the editor always counts as a change; only the label is logged,
							// and only while the main frame is connected.
							if (!this.getText().equals(((PduiEditText)(p.getEditControl())).getText()))
							{
								this.setText(((PduiEditText)(p.getEditControl())).getText());
								if (this.getMainFrame().isConnected()) this.getMainFrame().getChangeLogger().recordChange(this.getControlID(),this.getText(),PduiChangeLogger.ChangeType.TEXT);
							}
						} else			// Such dafür, ob es sich um einen Platzhalterwert handelt.
							if (p.getName().equals("Platzhalter:"))
							{
								if (((PduiMatchedEdit)(p.getEditControl())).getText().equals("Ja")) myIsPlaceholder = true;
								else myIsPlaceholder = false;
							}else
								if (p.getName().equals("Fett:"))
								{
									String choice = ((PduiMatchedEdit)(p.getEditControl())).getText();
									setBold(choice.equals("Ja"));
								} else 
									if(p.getName().equals("Text Ausrichtung:")){
										String choice = ((PduiMatchedEdit)(p.getEditControl())).getText();
										if(choice.equals("Vertikal")) myProgressBar.setOrientation(JProgressBar.VERTICAL);
										if(choice.equals("Horizontal")) myProgressBar.setOrientation(JProgressBar.HORIZONTAL);
									} else 
										if(p.getName().equals("Unbestimmte Laufzeit:"))	{
											String choice = ((PduiMatchedEdit)(p.getEditControl())).getText();
											if(choice.equals("Ja"))	{
												myIsIndeterminated = true;
											} else {
												myIsIndeterminated = false;
											}
											// setText reads the flag on its next call and decides
											// indeterminate mode from it.
											myProgressBar.setIndeterminate(myIsIndeterminated);
										}
	}

	public void setBackgroundColor(Color color) {
		// The bar is written directly here, whereas setForegroundColor goes through
		// setControlColor.
		myProgressBar.setBackground(color);
		repaint();
	}

	public Color getBackgroundColor() {
		return myProgressBar.getBackground();
	}
	
	

	public void setForegroundColor(Color color)
	{
		this.setControlColor(null, color);
		repaint();
	}
	
	public Color getForegroundColor()
	{
		return myProgressBar.getForeground();
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		// Marks the font as customised so write saves it and clone copies it.
		setControlFontChanged(true);
	}
	
	public Font getFont()
	{
		return myProgressBar.getFont();
	}
	
	/**
	 * Setzt die Standardfarben (border + hintergrund grau)
	 */
	public void restoreDefaultColor()
	{
	    	
		// Both flags are cleared, so write stores 0 for each colour and clone resets to defaults.
		setControlColor(SystemColor.control, SystemColor.controlText);
		setControlBackgroundChanged(false);
		setControlForegroundChanged(false);

	}	

	/**
	 * Setzt die Schrift fett (asynchron im Swing-Thread).
	 */
	public void setBold(final boolean bold)
	{
		new JGSwingCmd()	{
			public void run() {
				myIsBold = bold;
				Font oldFont = myProgressBar.getFont();
				int style = oldFont.getStyle();
				// Only the bold bit changes, with the other style bits and the size kept; italic,
				// style 2, becomes 3 when bold.
				if (bold) style |= Font.BOLD;
				else style &= ~Font.BOLD;
				myProgressBar.setFont(oldFont.deriveFont(style));
			}
		}.goLater();
	}

	public int getTypeIdentifier() { return PduiControl.TYPE_PDUIPROGRESSBAR; }

	public String getDescription() {return "Fortschrittsbalken";}


	public void setDesignTime(boolean state)
	{
		super.setDesignTime(state);
		// At run time a placeholder's bar is painted in the system control colour.
		if (myIsPlaceholder && !isDesignTime())		myProgressBar.setForeground(SystemColor.control);

	}
   
	/**
	 * Returns the text of this progress bar
	 */
	@Override
	public String getText() {
		if (myProgressBar == null) return null;
		return myLabelText;
	}
    
    /*
    * Einige elementare Attribute für dieses Control setzen.
    * @see zenderen.misc.DisplayAttributes
    */
	public void setAttributes(DisplayAttributes attributes)
   {
      PduiOptions options = getOptions();
      Color background = myProgressBar.getBackground();
      Color foreground = myProgressBar.getForeground();
      if (attributes.isReverse())
      {
        // Configured reverse colours are used when set, otherwise each RGB channel is inverted:
        // 0,128,255 becomes 255,127,0.
        if (options != null && options.reverseBackground != null) background = options.reverseBackground;
                                                           else background	= new Color(255-background.getRed(),255-background.getGreen(),255-background.getBlue());		
        if (options != null && options.reverseForeground != null) foreground = options.reverseForeground;
                                                           else foreground	= new Color(255-foreground.getRed(),255-foreground.getGreen(),255-foreground.getBlue());
      }
	  myProgressBar.setBackground(background);
	  myProgressBar.setForeground(foreground);
   }    
   
	public PduiProperty getControlProperty(String name)
	{
		// Returns the first property with the given name, or null; every call to getProperties
		// builds new editors and listeners.
		PduiProperty retVal = null;
		ArrayList<PduiProperty> list = getProperties();
		for (int i = 0; i < list.size(); i++)
		{
			PduiProperty p = (PduiProperty) getProperties().get(i);
			String temp = p.getName();	
			if (temp.equals(name))
			{		
				retVal = p;
				break;
			}
		}
		return retVal;
	}
}
