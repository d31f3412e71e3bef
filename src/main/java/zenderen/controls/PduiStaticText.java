/*
 * Shows a piece of static text on a Swing label, translated through the options' translation table
 * and fitted to the control's width by shrinking the font or cutting characters, with the full
 * translation in a tooltip when cut. write and read must keep the same field order: base data,
 * untranslated text, placeholder flag, bold flag, background and foreground RGB (0 when not
 * customized), a font line, then the horizontal alignment inside extension 45. In the designer,
 * getProperties builds named editors and changedProperty applies them by matching those same
 * names. myLabel and myLabelText are shared by every method, and the label is rebuilt whenever a
 * copy or a stream creates this control.
 */
package zenderen.controls;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.Gui;
import zenderen.PduiOptions;
import zenderen.controls.components.JGSwingCmd;
import zenderen.decorations.PduiFontChooser;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.I18nControl;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiProperty;

/**
 * A control whose visible component is a single JLabel, so size, colors, font and alignment all
 * live on that label.
 */
public class PduiStaticText extends PduiControl implements Cloneable, I18nControl {
	
	/**
	 * The shallow copy from super.clone would share this label, so a new label is built and its
	 * mouse listeners point at the copy rather than the original.
	 */
	public PduiControl clone() {
		PduiStaticText result = (PduiStaticText)super.clone();
				
		result.myLabel = this.createJLabel(new String(myLabelText));
		Gui.getLookAndFeel().applyPduiStaticText(result.myLabel);
		
		if (Gui.getOptions().inputFont!=null) {
			result.myLabel.setFont(Gui.getOptions().inputFont);
		}
		result.myLabel.addMouseMotionListener(result);
		result.myLabel.addMouseListener(result);
		
		result.myLabel.setHorizontalAlignment(this.myLabel.getHorizontalAlignment());
		result.myIsBold = myIsBold;
			
		// Colors carry over only when they were customized; otherwise the copy gets system colors
		// and the flag is cleared afterwards, so it still counts as uncustomized even after
		// setControlColor.
		if (this.isControlBackgroundChanged()) {
			result.setControlColor(myLabel.getBackground(), null);
		} else {
			result.setControlColor(SystemColor.control, null);
			result.setControlBackgroundChanged(false);
		}
		
		if (this.isControlForegroundChanged()) {
			result.setControlColor(null, myLabel.getForeground());
		} else {
			result.setControlColor(null, SystemColor.controlText);
			result.setControlForegroundChanged(false);
		}
		
		// setFont already marks the font as changed; a copy with a default font keeps the
		// inputFont applied above.
		if (this.isControlFontChanged()) {
			result.setFont(myLabel.getFont());
			result.setControlFontChanged(true);
		}
	
		return result;
	}

	/**
	 * The order and types here must match read exactly, or every field after a mismatch is
	 * misread.
	 */
	public void write(OutputStream out) throws IOException {
		super.write(out);
		GarviNia.writeString(out, myLabelText, this.getBuilder().getCharset());
		GarviNia.writeBool(out, myIsPlaceholder);
		GarviNia.writeBool(out, myIsBold);
		// A 0 stands for "not customized", and read leaves the color alone when it sees 0.
		if (isControlBackgroundChanged()) {
			GarviNia.writeInt(out, myLabel.getBackground().getRGB());
		} else {
			GarviNia.writeInt(out, 0);
		}
		
		if (isControlForegroundChanged()) {
			GarviNia.writeInt(out, myLabel.getForeground().getRGB());
		} else {
			GarviNia.writeInt(out, 0);
		}
		
		// The font goes out as one line, "name,style,size", for example "Dialog,1,12" for a 12
		// point bold Dialog, or the word "default".
		if (isControlFontChanged()) {
			GarviNia.println(out, this.myLabel.getFont().getFontName()
					+ "," + this.myLabel.getFont().getStyle() + "," + this.myLabel.getFont().getSize());
		} else {
			GarviNia.println(out, "default");
		}
		
		// Alignment is written inside extension 45, which read only expects when the stream's
		// protocol is 45 or higher.
		if (out instanceof JGOutputStream) {
			((JGOutputStream)out).useExtension(45);
		}
		GarviNia.println(out, myLabel.getHorizontalAlignment());
		if (out instanceof JGOutputStream) {
			((JGOutputStream)out).useExtension(0);
		}
	}

	/**
	 * Mirrors write, but reads each later field only when the stream's protocol is new enough, so
	 * older streams keep the defaults. The label is created here, so this is where a control made
	 * by the empty constructor gets its component.
	 */
	public void read(JGInputStream in) throws IOException {
		super.read(in);
		String text = in.readString();		
		myLabel = this.createJLabel("");
		Gui.getLookAndFeel().applyPduiStaticText(myLabel);
		
		if (Gui.getOptions().inputFont!=null) {
			myLabel.setFont(Gui.getOptions().inputFont);
		}
		if (in.getProtocol()>=5) {
			myIsPlaceholder = in.readBool();
		}
		if (in.getProtocol()>=15) {
			myIsBold = in.readBool();
		}
		Color bgColor = null;
		Color fgColor = null;
		Font ctrlFont = null;
				
		if( in.getProtocol() >= 34) {
			int tempInt = in.readInt();
			if (tempInt!=0) {
				bgColor = new Color(tempInt);
			}
			tempInt = in.readInt();
			if (tempInt!=0) {
				fgColor = new Color(tempInt);
			}
			
			// The font line may come back in several tokens when the font name contains spaces.
			String tempProperty = in.readToken();
			int tempFlag; 
			
			if (tempProperty.equals("default")==false) {
				int temp1 = tempProperty.indexOf(',');
				int temp2 = tempProperty.indexOf("null");
				// The larger of the comma and "null" positions is used, so a bare "null" token
				// (index 0) or any token with a comma skips the joining loop.
				if (temp1 > temp2) {
					tempFlag = temp1;
				} else {
					tempFlag = temp2;
				}
				// Tokens are joined with a space until a comma appears, for example "Lucida" and
				// "Sans,0,12" become "Lucida Sans,0,12".
				while (tempFlag <0) {
					tempProperty = tempProperty + " " + in.readToken();
					tempFlag = tempProperty.indexOf(',');
				}
				
				if (tempProperty.equals("null") == false) {
					// nextToken(",") also makes the comma the delimiter for later calls, so
					// "Lucida Sans,1,14" gives name "Lucida Sans", style 1 and size 14.
					StringTokenizer token = new StringTokenizer(tempProperty);
					String name = token.nextToken(",");
					int style =	Integer.parseInt(token.nextToken(","));
					int size =	Integer.parseInt(token.nextToken());
					ctrlFont = new Font(name, style, size);
				}
				// For "null", ctrlFont stays null, but the font is still marked as changed.
				setFont(ctrlFont);
				setControlFontChanged(true);
			}
			
			if(bgColor != null) {
				setControlColor(bgColor, null);				
			}
			
			if (fgColor != null) {
				setControlColor(null, fgColor);				
			}
		}

		myLabel.addMouseListener(this);
		myLabel.addMouseMotionListener(this);
		
		// setBold runs as a deferred Swing command, so it derives the bold style from whatever
		// font the label holds when it runs.
		setBold(myIsBold);
		setText(text);
		setShape(getShape()); // resize label
		
		if (in.getProtocol()>=45) {
			in.useExtension(45);
			myLabel.setHorizontalAlignment(in.readInt());
			in.useExtension(0);
		}
	}
	
	/**
	 * A text ending in ": " goes onto the label untranslated and skips setText, so neither the
	 * width fitting nor the clearing of the i18n flag happens for it.
	 */
	public PduiStaticText(final String text) {
       
		myLabel = this.createJLabel("");
		Gui.getLookAndFeel().applyPduiStaticText(myLabel);
		
		if (Gui.getOptions().inputFont!=null) {
			myLabel.setFont(Gui.getOptions().inputFont);
		}
		myLabel.addMouseListener(this);
		myLabel.addMouseMotionListener(this);
		
		addAttribute("_isStaticText");
		
		myIsBold = false;
        if (text.endsWith(": ")==false) {
            setText(text);
        } else {
        	// The log prints the translation the text would have received, next to the text
        	// actually shown.
        	if (Gui.getOptions().logTranslations) {
        		System.out.println("[PduiStaticText] Translation fixed! Translated ["
        			+ text + "] into ["
        			+ Gui.getOptions().translationTable.translate(text) + "]");
        	}
        	myLabel.setText(text);
        	myLabelText = text;
        }
        
        // Pins the label's minimum size to the value computed for the current text and font;
        // changedProperty resets it to null before measuring a new font.
        myLabel.setMinimumSize(myLabel.getMinimumSize());
        Rectangle shape = getShape();
        // The control is the label's minimum size plus 2 pixels wide and 1 pixel high, at least 10
        // each, for example 42x16 becomes 44x17.
        shape.width = Math.max(10, myLabel.getMinimumSize()
                .width + 2);
        shape.height = Math.max(10, myLabel
                .getMinimumSize().height + 1);
        this.setShape(shape);
        // Outside the Valdato UI the system colors are applied, and both flags are cleared so
        // write stores 0 for them.
        if(!Gui.getLookAndFeel().isValdatoUI()) {
        	setControlColor(SystemColor.control, SystemColor.controlText);
        }
        this.setControlBackgroundChanged(false);
        this.setControlForegroundChanged(false);
    }

	/**
	 * Leaves myLabel null, so getText returns null until read creates the label.
	 */
	PduiStaticText() {
	}
	
	/**
	 * Maps the i18n key to the untranslated text, creating a key from the text first when the
	 * current one is not valid. With empty text and an empty key the map stays empty.
	 */
	public HashMap<String, String> createProperties() {
		HashMap<String, String> result = new HashMap<String, String>();
		
		if (myLabelText.length()>0 && !isValidi18nKey(getI18nKey())) {
			setI18nKey(createI18nKeyFrom(myLabelText));
		}
		
		if (getI18nKey().length()>0) {
			result.put(getI18nKey(), myLabelText);
		}
		return result;
	}
	
	/**
	 * Under the Valdato UI the look and feel paints the label, except in reverse mode, where
	 * standard painting shows the inverted colors set by setAttributes.
	 */
	private JLabel createJLabel(String text)
	{
		if( Gui.getLookAndFeel().isValdatoUI() ) 
		{
			JLabel result = new JLabel( text )
		    {		        
				protected void paintComponent( Graphics g )
		        {        	
		            if (g instanceof Graphics2D && !myIsReverse){
		            	Gui.getLookAndFeel().paintComponentForStaticText((Graphics2D)g, this);
		            } else {
		            	super.paintComponent(g);
		            }       	
		        }
		    };
			    
		    return result;		    
		 } else {
			 return new JLabel( text );
		 }
	}
	
	
	/**
	 * The label shows the translation while myLabelText keeps the untranslated text, which
	 * getText, write and createProperties use.
	 */
	public void setText(final String text) {		
		myLabel.setText(Gui.getOptions().translationTable.translate(text));
				
		myLabelText = text;
		
		if(isDesignTime())
		{
			// At design time the shape only grows to fit the label, never shrinks, and never drops
			// below 10 pixels wide.
			Rectangle shape = this.getShape();
			shape.width = Math.max(myLabel.getMinimumSize().width + 2, shape.width);
			if(shape.width < 10) {
				shape.width = 10;
			}
			this.setShape(shape);
		}
		
		final FontMetrics fm = myLabel.getFontMetrics(myLabel.getFont());
		String translation = Gui.getOptions().translationTable.translate(text);
		// Room for the text is the shape's width minus the left and right insets.
		final int maxWidth = (int)this.getShape().getWidth() - this.getInsets().left - this.getInsets().right;
		int newWidth = fm.stringWidth(translation);
		int origWidth = fm.stringWidth(text);
		
		// Fitting only happens when the translation is wider than the room and also wider than the
		// untranslated text, so text that is too wide even untranslated is left as it is.
		boolean toLong = newWidth > maxWidth && newWidth > origWidth;
		
		if(toLong) // translation is to long
		{
			// For example, room 100, translation 150 pixels wide at size 12: scale 0.667, floor of
			// 8.0 gives size 8, raised to minFontSize if that is larger. The smaller font stays on
			// the label for later calls.
			double scale = (double)maxWidth / (double)newWidth;
			double newSize = Math.floor(myLabel.getFont().getSize2D() * scale);
			newSize = Math.max(newSize, Gui.getOptions().minFontSize);
			Font result = myLabel.getFont().deriveFont((float)newSize);
			myLabel.setFont(result);
			
			newWidth = myLabel.getFontMetrics(result).stringWidth(translation);
			toLong = newWidth > maxWidth && newWidth > origWidth;
			
			if(toLong==false) 
			{
				myLabel.setText(translation);
				return;
			}
			
			// If the text still does not fit, the full translation goes into the tooltip and
			// characters are cut from the end until it fits or is empty.
			if(toLong) { // there's a tooltip necessary	
				myLabel.setToolTipText(translation);
			}
			// cut off characters until the text fits
			for(; newWidth > maxWidth && newWidth > origWidth && translation.length()>0; 
			translation = translation.substring(0, translation.length() - 1),
			newWidth = fm.stringWidth(translation)) {
			}
			myLabel.setText(translation);
			
		} else {	
			myLabel.setText(translation);
		}
		
		// Reached only when no fitting was needed or after cutting; the return above leaves the
		// i18n flag as it was.
		setI18nAllowed(false);
	}

	public JComponent getComponent() {
		return myLabel;
	}
	
	public boolean allowsResize(int direction) {
		return true;
	}
	
	/**
	 * A null shape is ignored instead of being passed to the base class.
	 */
	public void setShape(Rectangle shape) {
        if(shape == null) {
            return;
        }
		super.setShape(shape);
	}
	
    /**
     * At design time a black highlight replaces the default border, so the control stays visible
     * in the editor.
     */
    public void setDefaultBorder() {
        if (this.isDesignTime()) {
            this.highlight(true, Color.black);
        } else {
            super.setDefaultBorder();
        }
    }
	
    /**
     * Each editor's name string is the key that changedProperty matches, so any rename must change
     * both places.
     */
    public ArrayList<PduiProperty> getProperties() {
        
        final ArrayList<PduiProperty> list = super.getProperties();
        list.add(new PduiProperty("Text:", new PduiEditText(myLabelText), true,
                true));
        
        
        // Platzhalter
        PduiBasicTable table = new PduiBasicTable(
                1,
                new String[][] { { "Ja" }, { "Nein" } });
        // The value list allows only "Ja" or "Nein"; changedProperty treats anything but "Ja" as
        // false.
        PduiMatchedEdit control = new PduiMatchedEdit(table, 4);
        control.setFreeEditable(false);
        
        if(myIsPlaceholder){
            control.setText("Ja");
        } else {
            control.setText("Nein");
        }
        list.add(new PduiProperty("Platzhalter:", control));
        
        // ButtonStyle.. zum verändern der Buttonfarbe
        PduiButton bgColorChooser = new PduiButton("Change Background");
        bgColorChooser.setBackgroundColor(getBackgroundColor());
        
        final PduiProperty bgColorChooserProperty = new PduiProperty("Background Color:", bgColorChooser, false);
        
        // The chosen color is stored as the button's background and the property is flagged;
        // changedProperty later reads it back from the button.
        bgColorChooser.addActionListener(new PduiActionListener(){
            public void actionOccured(PduiControl control, long data) {
                
                Color bgColor = JColorChooser.showDialog(getComponent(), "Choose Background Color", getBackgroundColor());
                
                if(bgColor != null){
                    bgColorChooser.setBackgroundColor(bgColor);
                    bgColorChooserProperty.setPropertyChanged(true);
                }
            }
        });
        
        list.add(bgColorChooserProperty);
        
        PduiButton fgColorChooser  = new PduiButton("Change Foreground");
        fgColorChooser.setBackgroundColor(getForegroundColor());
        
        final PduiProperty fgColorChooserProperty = new PduiProperty("Foreground Color:", fgColorChooser, false);
        
        fgColorChooser.addActionListener(new PduiActionListener(){
            public void actionOccured(PduiControl control, long data) {
                
                Color fgColor = JColorChooser.showDialog(getComponent(), "Choose Foreground Color", getForegroundColor());
                
                if(fgColor != null){
                    fgColorChooser.setBackgroundColor(fgColor);
                    fgColorChooserProperty.setPropertyChanged(true);
                }
            }
        });
        list.add(fgColorChooserProperty);
        
        PduiButton systemColorRestore = new PduiButton("System Color");
        final PduiProperty systemColorRestoreProperty = new PduiProperty("Restore Default Colors:", systemColorRestore, false);
        
        // This button carries no value; flagging the property is enough for changedProperty to
        // call restoreDefaultColor.
        systemColorRestore.addActionListener(new PduiActionListener(){
            public void actionOccured(PduiControl control, long data) {
                systemColorRestoreProperty.setPropertyChanged(true);                
            }
        });
        
        list.add(systemColorRestoreProperty);
                
        // Schriftart
        PduiButton fontChanger = new PduiButton("Change Font");
        fontChanger.setFont(getFont());
        
        final PduiProperty fontChangerProperty = new PduiProperty("Change Font:", fontChanger, false);
        
        fontChanger.addActionListener(new PduiActionListener(){

            public void actionOccured(PduiControl control, long data) {
                // A null font from the chooser leaves the button and the property unchanged.
                PduiFontChooser fontChooser = new PduiFontChooser(getFont());
                Font fnt = fontChooser.getChosenFont();
                
                if(fnt != null){
                    fontChanger.setFont(fnt);
                    fontChangerProperty.setPropertyChanged(true);
                }
            }
        });
        list.add(fontChangerProperty);
        
        // Fettschrift 
        table = new PduiBasicTable(
                1,
                new String[][] { { "Ja" }, { "Nein" } });
        control = new PduiMatchedEdit(table, 4);
        control.setFreeEditable(false);
        
        if(myIsBold){
            control.setText("Ja");
        } else {
            control.setText("Nein");
        }
        list.add(new PduiProperty("Fett:", control));
        
        // Text Ausrichtung
        table = new PduiBasicTable(
                1,
                new String[][] { { "Linksbündig" }, { "Zentriert" }, { "Rechtsbündig" } });
        control = new PduiMatchedEdit(table, 6);
        control.setFreeEditable(false);
        
        if(myLabel.getHorizontalAlignment() == SwingConstants.RIGHT){
            control.setText("Rechtsbündig");
        } else if (myLabel.getHorizontalAlignment() == SwingConstants.CENTER){
            control.setText("Zentriert");
        } else {
            control.setText("Linksbündig");
        }
        
        list.add(new PduiProperty("Text Ausrichtung:", control));
                        
        return list;
    }
	
    /**
     * Applies one edited property, picked by its name, after the base class has handled it; each
     * color and font branch clears the property's changed flag again.
     */
    public void changedProperty(PduiProperty p){
        super.changedProperty(p);
        
        if (p.getName().equals("Background Color:")) {
            Color tempColor = ((PduiButton)p.getEditControl()).getBackgroundColor();
            setBackgroundColor(tempColor);
            p.setPropertyChanged(false);        
        } else if(p.getName().equals("Foreground Color:")) {
            Color tempColor = ((PduiButton)p.getEditControl()).getBackgroundColor();
            setForegroundColor(tempColor);
            p.setPropertyChanged(false);        
        }
        else if(p.getName().equals("Restore Default Colors:")) {
            restoreDefaultColor();
            p.setPropertyChanged(false);        
        }
        else if(p.getName().equals("Change Font:"))
        {
            Rectangle shape = getShape();
            Font tempFont = ((PduiButton)p.getEditControl()).getFont();
            setFont(tempFont);
            // Clearing the pinned minimum size lets the label measure the new font; the height
            // then fits it, while the width only grows.
            myLabel.setMinimumSize(null);
            shape.height = Math.max(10, myLabel.getMinimumSize().height + 1);
            shape.width = Math.max(myLabel.getMinimumSize().width, shape.width);
            setShape(shape);
            p.setPropertyChanged(false);
        } 
        else if (p.getName().equals("Text:"))
        {

            // Only real edits are applied, and they are recorded in the change logger only while
            // the main frame is connected.
            if(getText().equals(((PduiEditText)p.getEditControl()).getText()) == false){
                setText(((PduiEditText)p.getEditControl()).getText());
                
                if(getMainFrame().isConnected()){
                    getMainFrame().getChangeLogger().recordChange(getControlID(),
                            getText(), PduiChangeLogger.ChangeType.TEXT);
                }
            }
        } 
        else if (p.getName().equals("Platzhalter:"))
        {
            myIsPlaceholder=((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja");
              
        } 
        else if (p.getName().equals("Fett:"))
        {
            setBold(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"));
        }
        else if (p.getName().equals("Text Ausrichtung:"))
        {
            // A choice other than the three values leaves the alignment unchanged.
            String choice = ((PduiMatchedEdit)p.getEditControl()).getText();
            if(choice.equals("Linksbündig"))
                    myLabel.setHorizontalAlignment(SwingConstants.LEFT);
            if(choice.equals("Rechtsbündig"))
                myLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            if(choice.equals("Zentriert"))
                myLabel.setHorizontalAlignment(SwingConstants.CENTER);
              
        } 
        
    }
	
	/**
	 * setControlColor takes background and foreground; null leaves that side as it is.
	 */
	public void setBackgroundColor(Color color) {
        setControlColor(color, null);
	}
	
    public Color getBackgroundColor() {
        return myLabel.getBackground();
    }
    
    public void setForegroundColor(Color color) {
        setControlColor(null, color);
    } 
    
    public Color getForegroundColor() {
        return myLabel.getForeground();
    }
    
    /**
     * Marking the font as changed makes write store it instead of "default".
     */
    public void setFont(Font font) {
        super.setFont(font);
        this.setControlFontChanged(true);
    }
    
    public Font getFont() {
        return myLabel.getFont();
    }
    
    /**
     * Clearing both flags makes write store 0 for the colors again.
     */
    public void restoreDefaultColor(){
        setControlColor(SystemColor.control, SystemColor.controlText);
        setControlBackgroundChanged(false);
        setControlForegroundChanged(false);
    }
	
	/**
	 * The work runs later as a Swing command, and myIsBold changes only when it runs. Bold is
	 * removed only if the flag was set before, so a bold font picked in the font chooser stays
	 * bold when this is called with false, while PLAIN (0) with true becomes BOLD (1).
	 */
	public void setBold(final boolean bold) {
		new JGSwingCmd () {
			public void run() {
				boolean wasBold = myIsBold;
				myIsBold = bold;
				Font oldFont = myLabel.getFont();				
				
				int style = oldFont.getStyle();
				if (bold) {
					style |= Font.BOLD;
				} else if (wasBold) {
					style &= ~Font.BOLD;
				}
				
				myLabel.setFont(oldFont.deriveFont(style));	
			}
		}.goLater();
	}
	
	public int getTypeIdentifier() {
		return PduiControl.TYPE_PDUISTATICTEXT;
	}
	
	public String getDescription() {
		return "Text";
	}
	
	/**
	 * At run time a placeholder's text is drawn in the system control color, the same as the
	 * default background.
	 */
	public void setDesignTime(boolean state) {
		super.setDesignTime(state);
		
		if ( myIsPlaceholder==true && isDesignTime()==false) {
			myLabel.setForeground(SystemColor.control);
		}
	}
	
	/**
	 * Returns the untranslated text, not what the label shows.
	 */
	public String getText() {
		if ( myLabel==null) {
			return null;
		}
		return myLabelText;
	}
	
	/**
	 * Reverse mode uses the options' reverse colors if set, otherwise inverts each RGB channel,
	 * for example (240,240,240) becomes (15,15,15). The label is made opaque so the background
	 * shows. An explicit attribute color overrides the foreground in either mode.
	 */
	public void setAttributes(DisplayAttributes attributes) {
		PduiOptions options = getOptions();
		Color background = myLabel.getBackground();
		Color foreground = myLabel.getForeground();
		
		if (attributes.isReverse()) {
			if (options!=null && options.reverseBackground!=null) {
				background = options.reverseBackground;
			} else {
				background = new Color(255 - background.getRed(),
						255 - background.getGreen(), 255 - background.getBlue());
			}
			if (options!=null && options.reverseForeground!=null) {
				foreground = options.reverseForeground;
			} else {
				foreground = new Color(255 - foreground.getRed(),
						255 - foreground.getGreen(), 255 - foreground.getBlue());
			}
			myLabel.setOpaque(true);
		}
		myIsReverse = attributes.isReverse();
		if (attributes.getColor() != null) {
			foreground = attributes.getColor();
		}
		myLabel.setBackground(background);
		myLabel.setForeground(foreground);
	}
	
    /**
     * Builds a fresh property list and returns the first property with the given name, or null
     * when none matches.
     */
    public PduiProperty getControlProperty(String name){
        PduiProperty retVal = null;
        PduiProperty p;
        ArrayList<PduiProperty> list = this.getProperties();
        
        for(int i = 0; i < list.size(); i++){
            p = this.getProperties().get(i);
            String temp = p.getName();
            
            if(temp.equals(name)){
                retVal = p;
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Applies translated data only while i18n is still allowed; setText clears that flag in most
     * cases.
     */
    public void doI18n(String data) {
    	if (isI18nAllowed()) {
    		this.setText(data);
    	}
    }

    /**
     * The component returned by getComponent; it is replaced on read and on clone.
     */
    private JLabel myLabel;
	/**
	 * The untranslated text; the label may show a translated, smaller or shortened version.
	 */
	private String myLabelText;
	private boolean myIsPlaceholder = false;
	private boolean myIsBold;
	/**
	 * Set by setAttributes; while true, Valdato painting falls back to standard label painting.
	 */
	private boolean myIsReverse;
}
