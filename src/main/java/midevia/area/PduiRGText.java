/*
 * Represents a text area of a page layout. It holds a string together with font, colour,
 * alignment, rotation and wrapping settings, and saves and loads them as tagged lines. It takes
 * values and per-field attribute overrides through setData, and paints itself onto a
 * PduiRGGraphics. Drawing runs draw → getBrokenTextLines (which hands width checks to a
 * TextBreaker through isFittingTextLine) → drawLine → drawCharacterLine, and inline <b>, <i> and
 * their closing tags switch the font style while text is measured and painted. myLastLineY carries
 * the baseline of the last placed line between these calls, so draw and getFlowText both reset it
 * before laying out. Areas can be chained by ID: an area with a previous textflow ID shows the
 * text its predecessor could not fit, as computed by getFlowText.
 */
package midevia.area;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import midevia.PduiRGButtonPanel;
import midevia.PduiRGFunctions;
import midevia.PduiRGRectangleProperties;
import midevia.XYLayout;
import midevia.area.table.PduiRGTableDefaults;
import midevia.area.table.PduiRGTableRow;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;
import zenderen.controls.components.JGSwingCmd;

import text.TextBreaker;
import text.TextBreakerValidator;

public class PduiRGText extends PduiRGArea implements Cloneable
{
	/**
	 * The token constants are compared against the attribute part of an address in setData; a
	 * token not matched there is passed on to the superclass.
	 */
	private static final String TOKEN_FOR_TEXTCOLOR = "Th";
	private static final String TOKEN_FOR_TEXTKERNING = "Ti";
	private static final String TOKEN_FOR_TEXTBACKGROUND = "Tj";
	private static final String TOKEN_FOR_FONTNAME = "Fna";
	private static final String TOKEN_FOR_FONTSTYLE = "Fst";
	private static final String TOKEN_FOR_FONTSIZE = "Fsi";
	private static final String TOKEN_FOR_TEXTALLIGNMENT = "Ta";
	private static final String TOKEN_FOR_V_INSETS = "Inv";
	private static final String TOKEN_FOR_H_INSETS = "Inh";
	/**
	 * Matches only the four inline tags <b>, </b>, <i> and </i>, in either case; getLineWidth and
	 * drawCharacterLine split text at these tags, and drawCharacterLine strips them before
	 * measuring the underline.
	 */
	private static final String TAG_PATTERN = "</{0,1}[iIbB]>";
    private String myText;
	private Rotation myRotation;
    private int myPointSize;
    private int myFontStyle;
    /**
     * Integer.MIN_VALUE marks that no data attribute has overridden the style; any other value is
     * used by deriveFont and getTextStyle instead of myFontStyle until clearData resets it.
     */
    private int myTempFontStyle = Integer.MIN_VALUE;
    private boolean myIsUnderlined;
	private int myFontIndex;
    private String myFontName;
    private Color myForeground;
    private Color myBackground;
    private double myLineWidth;
	private double myXDistance;
	private double myYDistance;
	private boolean myIsBreakText;
	private boolean myIsBreakWords;
	private boolean myIsLabelText;
	/**
	 * Baseline y of the most recently placed line, in the area's translated coordinates; written
	 * by drawLine and getFlowText, which both start it at ascent minus font height so the first
	 * baseline lands at the font ascent.
	 */
	private double myLastLineY;
	/**
	 * Alignment code: setData maps left, right, center, block and blockall to 0, 1, 2, 3 and 5;
	 * drawLine's switch draws nothing for any other value.
	 */
	private int myBlockFormat;

	/**
	 * IDs of chained areas, resolved with getAreaByID, where 0 means no link; only the previous ID
	 * is consulted when laying out text here.
	 */
	private int myNextTextflowArea;
	private int myPreviousTextflowArea;
	
	private String myPageSumAreaAddress;
	private int myDecimalPrecision;
	private boolean myIsOnlyVisibleOnLastPage;
	private boolean myIsUseKerning;
	
	/**
	 * Colour taken from a data attribute; when non-null, draw paints with it instead of
	 * myForeground, and clearData sets it back to null.
	 */
	private java.awt.Color myAttributeForeground;
	boolean printChar = true;
	
	/**
	 * Sets the defaults: 10 pt plain Arial, black on white, left aligned, no rotation, wrapping
	 * and hyphenation on, kerning on, two decimals, and the placeholder text "Text".
	 */
	public PduiRGText(int ID, double x, double y, PduiRGArea parent)
	{
		super(ID,x,y,parent);
		myRotation = Rotation.ROTATION_0;
        myText = new String("Text");
		myPointSize = 10;
		myFontStyle = Font.PLAIN;
		myIsUnderlined = false;
		myFontName = new String("Arial");
		myBlockFormat=0;
        myForeground = Color.black;
        myBackground = Color.white;
		myLineWidth = 0.0;
		myXDistance = 0.0;
		myYDistance = 0.0;
		myNextTextflowArea = 0;
		myPreviousTextflowArea = 0;
		myIsBreakText = true;
		myIsBreakWords = true;
		myIsLabelText = false;
		myRotation = PduiRGArea.Rotation.ROTATION_0;
		myPageSumAreaAddress = "";
		myDecimalPrecision = 2;
		myIsOnlyVisibleOnLastPage = false;
		myIsUseKerning = true;
		
		myAttributeForeground = null;
	}

	/**
	 * Same defaults as the base constructor, after which the table defaults are handed to the
	 * superclass.
	 */
	public PduiRGText(int ID, double x, double y, PduiRGArea parent, PduiRGTableDefaults tableDefaults)
	{
		this(ID,x,y,parent);
		super.setTableDefaults(tableDefaults);
	}

	/**
	 * True only when the parent is a table row whose object type is "datafields"; editProperties
	 * passes this result to the font tab.
	 */
	private boolean isDataFieldOfATable()
	{
		if(!(getParent() instanceof PduiRGTableRow))
		{
			return false;
		}
		
		if(((PduiRGTableRow)getParent()).getObjectType().equals("datafields"))
		{
			return true;
		}
		
		return false;
	}
	
    /**
     * Starts from super.clone and copies each field; String and Color are immutable, so the copies
     * share these references without either one being able to change the other's value.
     */
    public Object clone()
    {
        PduiRGText result = (PduiRGText)super.clone();
			
		result.myBlockFormat = this.myBlockFormat;
		result.myFontIndex = this.myFontIndex;
		result.myFontName = this.myFontName;
		result.myFontStyle = this.myFontStyle;
   		result.myForeground = this.myForeground;
   		result.myBackground = this.myBackground;
		result.myIsUnderlined = this.myIsUnderlined;
		result.myPointSize = this.myPointSize;
		result.myRotation = this.myRotation;
		result.myLineWidth = this.myLineWidth;
		result.myXDistance = this.myXDistance;
		result.myYDistance = this.myYDistance;
		result.myText = this.myText;
		result.myNextTextflowArea = this.myNextTextflowArea;
		result.myPreviousTextflowArea = this.myPreviousTextflowArea;
		result.myIsBreakText = this.myIsBreakText;
		result.myIsBreakWords = this.myIsBreakWords;
		result.myIsLabelText = this.myIsLabelText;
		
		result.myPageSumAreaAddress = this.myPageSumAreaAddress;
		result.myDecimalPrecision = this.myDecimalPrecision;
		result.myIsOnlyVisibleOnLastPage = this.myIsOnlyVisibleOnLastPage;
		result.myIsUseKerning = this.myIsUseKerning;
		
		result.myAttributeForeground = this.myAttributeForeground;
		
		return result;
    }

	/**
	 * Writes the area as an <areatext> block closed by <end>: superclass data first, then each
	 * field, then the text, and finally the children. Each key must match the tag readMyValue
	 * compares against; the kerning flag uses the key "Ti". Any exception is printed, and the rest
	 * of the block is not written.
	 */
	public void write(PrintWriter f)
	{
		try
		{
			f.println("<areatext>");
				super.writeData(f);
				writeValue(f,"fontname",myFontName);
				writeValue(f,"fontstyle",myFontStyle);
				writeValue(f,"pointsize",myPointSize);
				writeValue(f,"rotation",myRotation);
				writeValue(f,"underlined",myIsUnderlined);
				writeValue(f,"blockformat",myBlockFormat);
				writeValue(f,"linewidth",myLineWidth);
				writeValue(f,"foreground",myForeground);
				writeValue(f,"background",myBackground);
				writeValue(f,"nexttextflowarea",myNextTextflowArea);
				writeValue(f,"previoustextflowarea",myPreviousTextflowArea);
				writeValue(f,"breaktext",myIsBreakText);
				writeValue(f,"breakwords",myIsBreakWords);
				writeValue(f,"labeltext",myIsLabelText);
				
				writeValue(f,"pagesumareaaddress",myPageSumAreaAddress);
				writeValue(f,"decimalprecision",myDecimalPrecision);
				writeValue(f,"onlyvisibleonlastpage",myIsOnlyVisibleOnLastPage);
				writeValue(f,"Ti",myIsUseKerning);
				writeValue(f,"text",myText);
				
				super.writeChildren(f);
			f.println("<end>");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Empties the text before the superclass parses the block, because readMyValue appends each
	 * <text> value to whatever text is already there.
	 */
	public void read(BufferedReader f)
	{
		if(f != null)
		{
			myText = "";
			super.read(f);
		}
	}

	/**
	 * Called once per tag read, and unknown tags are ignored. Font name, style and size go through
	 * their setters, so each of them also looks up the font and can show the not-found dialog.
	 */
	public void readMyValue(String address, String value)
	{
		if(address.equals("<fontname>"))
		{
			setFontName(value);
		}
		else
		if(address.equals("<fontstyle>"))
		{
			setTextStyle(PduiRGFunctions.getValueOf(value,myFontStyle));
		}
		else
		if(address.equals("<underlined>"))
		{
			myIsUnderlined = PduiRGFunctions.getValueOf(value,myIsUnderlined);
		}
		else
		if(address.equals("<pointsize>"))
		{
			setPointSize(PduiRGFunctions.getValueOf(value,myPointSize));
		}
		else
		if(address.equals("<rotation>"))
		{
			try
			{
				// Rotation is accepted either as an ordinal number or, when the value is not
				// numeric, as the name of the enum constant.
				myRotation = PduiRGArea.Rotation.values()[Integer.parseInt(value)];
			}
			catch(NumberFormatException ex)
			{
				myRotation = PduiRGArea.Rotation.valueOf(value);
			}
		}
		else
		if(address.equals("<blockformat>"))
		{
			myBlockFormat = PduiRGFunctions.getValueOf(value,myBlockFormat);
		}
		else
		if(address.equals("<foreground>"))
		{
			myForeground = PduiRGFunctions.getValueOf(value,myForeground);
		}
		else
		if(address.equals("<background>"))
		{
			myBackground = PduiRGFunctions.getValueOf(value,myBackground);
		}
		else
		if(address.equals("<nexttextflowarea>"))
		{
			myNextTextflowArea = PduiRGFunctions.getValueOf(value,myNextTextflowArea);
		}
		else
		if(address.equals("<previoustextflowarea>"))
		{
			myPreviousTextflowArea = PduiRGFunctions.getValueOf(value,myPreviousTextflowArea);
		}
		else
		if(address.equals("<breaktext>"))
		{
			myIsBreakText = PduiRGFunctions.getValueOf(value,myIsBreakText);
		}
		else
		if(address.equals("<breakwords>"))
		{
			myIsBreakWords = PduiRGFunctions.getValueOf(value,myIsBreakWords);
		}
		else
		if(address.equals("<labeltext>"))
		{
			myIsLabelText = PduiRGFunctions.getValueOf(value,myIsLabelText);
		}
		else
		if(address.equals("<pagesumareaaddress>"))
		{
			myPageSumAreaAddress = new String(value);
		}
		else
		if(address.equals("<decimalprecision>"))
		{
			myDecimalPrecision = PduiRGFunctions.getValueOf(value,myDecimalPrecision);
		}
		else
		if(address.equals("<onlyvisibleonlastpage>"))
		{
			myIsOnlyVisibleOnLastPage = PduiRGFunctions.getValueOf(value,myIsOnlyVisibleOnLastPage);
		}
		else
		if(address.equals("<Ti>"))
		{
			myIsUseKerning = PduiRGFunctions.getValueOf(value,myIsUseKerning);
		}
		else
		if(address.equals("<text>"))
		{
			// Several <text> entries are joined with newlines, so the text "a\nb" comes back from
			// two entries "a" and "b"; this is why read must clear myText first.
			if (myText.equals(""))
			{
				myText = value;
			}
			else
			{
				myText=myText.concat("\n");
				myText=myText.concat(value);
			}
		}
	}

    public void setData(String address, String content)
    {
        // Label texts keep their fixed text; any other area whose address matches takes the
        // content, with tabs turned into single spaces.
        if(super.isMyAddress(address) && !myIsLabelText)
        {
            myText = content.replace('\t',' ');
        }

        // A non-null token means the address targets one attribute of this area rather than its
        // value. The attribute is applied here, and super.setData then runs for every address.
        String attributeToken = super.getMyAddressAttribute(address);
        if(attributeToken!=null)
        {
			if(attributeToken.equals(TOKEN_FOR_TEXTCOLOR))
			{
				try
				{
					// Colours come either as "#" plus hex digits for Color.decode or as a decimal
					// integer of packed RGB. A value that cannot be parsed raises
					// NumberFormatException, a subclass of IllegalArgumentException; it is ignored
					// and the old colour is kept.
					if(content.startsWith("#"))
						myAttributeForeground = Color.decode(content);
					else
					{
						Integer i = Integer.parseInt(content);
						myAttributeForeground = new Color(i.intValue());
					}
				}
				catch(IllegalArgumentException ignore)
				{
				}
			}
			else if(attributeToken.equals(TOKEN_FOR_TEXTBACKGROUND))
			{
				try
				{
					if(content.startsWith("#"))
						myBackground = Color.decode(content);
					else
					{
						Integer i = Integer.parseInt(content);
						myBackground = new Color(i.intValue());
					}
					// A background attribute also switches on area filling with that colour.
					setFillColor(myBackground);
					setIsFilled(true);
				}
				catch(IllegalArgumentException ignore)
				{
				}
			}
			else if(attributeToken.equals(TOKEN_FOR_FONTNAME))
			{
				myFontName=content;
			}
			else if(attributeToken.equals(TOKEN_FOR_FONTSIZE))
			{
               	// Font size and insets are parsed without a catch, so a non-numeric value
               	// propagates NumberFormatException to the caller; clearData does not reset these
               	// values.
               	myPointSize = Integer.parseInt(content);
			}
			else if(attributeToken.equals(TOKEN_FOR_FONTSTYLE))
			{
               	// Any "P" forces plain; otherwise "B" and "I" combine, so "bi" gives BOLD|ITALIC.
               	// "U" turns underlining on, but nothing here turns it off. The style is stored as
               	// a temporary override, not in myFontStyle.
               	String s = content.toUpperCase();
				int style = Font.PLAIN;
				if(s.indexOf("P")>=0)
				{
					style = Font.PLAIN;
				}
				else
				{
					if(s.indexOf("B")>=0) style = Font.BOLD;
					if(s.indexOf("I")>=0) style |= Font.ITALIC;
				}
                myTempFontStyle = style;
				if(s.indexOf("U")>=0) myIsUnderlined=true;
			}
			else if(attributeToken.equals(TOKEN_FOR_TEXTALLIGNMENT))
			{
				// Matching ignores case; an unknown word leaves the alignment unchanged, and the
				// value 4 is never produced.
				String s = content.toLowerCase();
				if(s.equals("left"))
				{
					myBlockFormat = 0;
				}
				else if(s.equals("right"))
				{
					myBlockFormat = 1;
				}
				else if(s.equals("center"))
				{
					myBlockFormat = 2;
				}
				else if(s.equals("block"))
				{
					myBlockFormat = 3;
				}
				else if(s.equals("blockall"))
				{
					myBlockFormat = 5;
				}
			}
			else if(attributeToken.equals(TOKEN_FOR_H_INSETS))
			{
				myXDistance = Double.parseDouble(content);
			}
			else if(attributeToken.equals(TOKEN_FOR_V_INSETS))
			{
				myYDistance = Double.parseDouble(content);
			}
			else
			{
				super.setAttribute(attributeToken, content);
			}
        }
        super.setData(address,content);
    }
    
    /**
     * Resets the data-driven state: non-label text is emptied, and the style and colour overrides
     * are dropped so the stored settings apply again.
     */
    public void clearData()
    {
        if(!isLabel()) setText("");
        myTempFontStyle = Integer.MIN_VALUE;
        myAttributeForeground = null;
        super.clearData();
    }
    
    /**
     * Prints this area's displayed text in quotes when it is non-empty, then lets the superclass
     * continue.
     */
    public void printStrings()
    {
        // print own string
        if(getText().length()>0)
        {
            System.out.println("\""+getText()+"\"");
        }
        // then all strings of children strings
        super.printStrings();
    }

    public boolean isLabel()
    {
        return myIsLabelText;
    }

	/**
	 * Looks up the font with the temporary style when one is set. When the lookup returns null, an
	 * error dialog is queued through JGSwingCmd.goLater, and null is still returned to the caller.
	 */
	private Font deriveFont(final float pointSize)
	{
        final int fontStyle = myTempFontStyle==Integer.MIN_VALUE ? myFontStyle : myTempFontStyle;
        Font font = PduiRGGraphics.getFontByName(myFontName,fontStyle,pointSize,false);
        if (font == null)
        {
            new JGSwingCmd()
            {
                public void run()
                {
                    JOptionPane.showMessageDialog(null, 
                        "Font \"" + myFontName + "\" nicht gefunden!",
                        "Font Fehler", JOptionPane.ERROR_MESSAGE);
                }
            }
            .goLater();
        }
        return font;
    }
    
    public String getPageSumAreaAddress()
    {
		return myPageSumAreaAddress;
	}
	public int getDecimalPrecision()
	{
		return myDecimalPrecision;
	}
	
    public void setBlockFormat(int blockFormat)
    {
		myBlockFormat = blockFormat;
    }
    public int getBlockFormat()
    {
        return myBlockFormat;
    }
    public void setIsUnderlined(boolean isUnderlined)
    {
        myIsUnderlined = isUnderlined;
    }
    public boolean getIsUnderlined()
    {
        return myIsUnderlined;
    }
	/**
	 * setTextStyle and setPointSize call setFontName only so that the font is looked up again with
	 * the new value and a missing font gets reported.
	 */
	public void setTextStyle(int textStyle)
	{
		myFontStyle = textStyle;
		setFontName(myFontName);
	}
	public int getTextStyle()
	{
	    if (myTempFontStyle != Integer.MIN_VALUE)
	    {
	        return myTempFontStyle;
	    }
		return myFontStyle;
	}
	public void setPointSize(int pointSize)
	{
		myPointSize = pointSize;
		setFontName(myFontName);
	}
	public int getPointSize()
	{
		return myPointSize;
	}
	/**
	 * A null name keeps the current one; deriveFont is called for its error report, and its result
	 * is discarded.
	 */
	public void setFontName(String fontName)
	{
		if (fontName != null)
			myFontName = fontName;
		deriveFont(myPointSize);
	}
	public String getFontName()
	{
		return myFontName;
	}
    public Color getForeground() 
    {
        return myForeground;
    }
    public void setForeground(Color foreground)
    {
        myForeground = foreground;
    }
    public void setIsBreakText(boolean isBreakText)
    {
    	myIsBreakText = isBreakText;
    }
    public boolean getIsBreakText()
    {
    	return myIsBreakText;
    }
	public void setText(String text)
	{
		myText = text;
	}
	/**
	 * The key code comes from event and the character from e. Backspace deletes the last character
	 * if there is one, Shift is ignored, and every other key appends e's character.
	 */
	public void addChar(KeyEvent e, KeyEvent event)
	{
		if(event.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		{
			if(myText.length() > 0)
			myText = myText.substring(0, myText.length()-1);
		}
		else
		if(event.getKeyCode() != KeyEvent.VK_SHIFT)
		{
			myText = myText + e.getKeyChar();
		}
	}

	/**
	 * A page number address gets its text from the top-level document for this page. Otherwise,
	 * translateable text is shown untranslated in design mode and passed through the options'
	 * translation table outside it.
	 */
	public String getText()
	{
	    if(PduiRGDocument.isPagenumberAddress(super.getAddress()))
	    {
	    	PduiRGDocument d = (PduiRGDocument)super.getToplevelParent();
	    	return d.getPagenumberText(super.getAddress(),super.getToplevelPage());
	    }
	    else
	    {
	    	
		    if(isTranslateable())
		    {
		    	return getBuilder().isInDesignMode() ? myText : 
	    			Gui.getOptions().translationTable.translate(myText);
		    }
		    else
		      return myText;
	    }
	}
	
	/**
	 * Returns the displayed text, so page numbers and translations are already applied.
	 */
	public String getData()
	{
	    return getText();
	}

    /**
     * Height is the line count times the font height, plus YDistance above and below; 3 lines of
     * height 12 with YDistance 2 give 40, and empty text needs 0. The font is set on g first
     * because line breaking measures with g's font.
     */
    public double neededHeight(final PduiRGGraphics g)
    {
        double height = 0.0;
        
        final String text = getText();
        if(text != null && !text.equals(""))
        {
        	g.setFont(deriveFont(myPointSize));
        	int v = getBrokenTextLines(text, g).size();
            double lineHeight = g.getFontHeight();
            height = (lineHeight * v);
            if(height != 0.0)
               height += (super.getYDistance()*2);
        }
        return height;
    }
    
    /**
     * Keeps the lines that fit in maxHeight, stores them as this area's text, and returns the rest
     * joined with newlines, or "" when everything fits. With maxHeight 40, YDistance 2 and font
     * height 12, (40 - 4) / 12 truncates to 3 kept lines.
     */
    public String clipToHeight(double maxHeight, final PduiRGGraphics g)
    {
        if(neededHeight(g) <= maxHeight) return "";
        
        g.setFont(deriveFont(myPointSize));
        ArrayList<String> textLines = getBrokenTextLines(getText(), g);
        final int lineCount = (int)((maxHeight - (super.getYDistance()*2)) / g.getFontHeight());
        String newText="";
        String remainder="";
        for(int i = 0; i < textLines.size(); i++)
        {
        	if(i < lineCount)
        	{
        		newText += (newText.isEmpty() ? "" : "\n") + textLines.get(i);
        	}
        	else
        	{
        		remainder += (remainder.isEmpty() ? "" : "\n") + textLines.get(i);
        	}
        }
        setText(newText);
        return remainder;
    }

	/**
	 * Breaks the text this area shows. When a previous textflow area is set, that is the
	 * predecessor's overflow, or nothing if the ID does not resolve; otherwise it is getText.
	 */
	private ArrayList<String> getBrokenTextLines(PduiRGGraphics g)
	{
		if(myPreviousTextflowArea != 0)
		{
			PduiRGText area = (PduiRGText)getAreaByID(myPreviousTextflowArea);
			if(area != null && area instanceof PduiRGText)
				return getBrokenTextLines(area.getFlowText(g), g);
			return getBrokenTextLines("", g);
		}
		return getBrokenTextLines(getText(), g);
	}

	/**
	 * For 90 and 270 degree rotation the text runs along the box's height, so the line width is
	 * compared with the inner height instead of the width.
	 */
	private boolean isFittingTextLine(String line, PduiRGGraphics g)
	{
		if (myRotation != Rotation.ROTATION_0 && myRotation != Rotation.ROTATION_180)
		{
			return getLineWidth(line, g) <= getInnerBorderRect().height;
		}
		else
		{
			return getLineWidth(line, g) <= getInnerBorderRect().width;
		}
	}
	
	/**
	 * Windows line ends are normalised first. Without wrapping, only the text before the first
	 * newline is kept, as a single line. A single line that already fits skips the TextBreaker;
	 * otherwise the breaker splits the text, asks the anonymous validator whether each candidate
	 * fits, and hyphenates words when myIsBreakWords is set.
	 */
	private ArrayList<String> getBrokenTextLines(String s, final PduiRGGraphics g)
    {
		s = s.replaceAll("\r\n", "\n"); // replace windows CR/LF 
		
		if (!myIsBreakText)
		{
			ArrayList<String> result = new ArrayList<String>();
			int firstLine = s.indexOf('\n');
			if (firstLine >= 0)
				result.add(s.substring(0,firstLine));
			else
				result.add(s);
			return result;
		}
		
		if (!PduiRGFunctions.isStringWithNewline(s) && isFittingTextLine(s, g))
		{
			ArrayList<String> result = new ArrayList<String>();
			result.add(s);
			return result;
		}
		
		TextBreakerValidator validator = new TextBreakerValidator()
		{
			public boolean isLineWidthOk(String string)
			{
				return isFittingTextLine(string, g);
			}
		};

		TextBreaker tb = new TextBreaker(validator, myIsBreakWords);
		return tb.breakText(s);
    }

    /**
     * Returns the index where the line after the one starting at lastPosition begins. A newline
     * ends a line right after itself. Otherwise the last blank at which the text still fits is
     * remembered, and the first blank or end that overflows returns the position after that blank.
     * For "aa bb cc", where "aa bb" fits but "aa bb cc" does not, blanks 2 and 5 fit and the end
     * overflows, so 6 is returned.
     */
    private int getNextTextPosition(
    	String s, int lastPosition, Rectangle2D.Double r, PduiRGGraphics g)
	{
    	String testString = new String();
		String okString = new String();
		int lastBlankPosition = lastPosition-1;
 		int startPosition = lastPosition;
		
        for(int i=startPosition; i<=s.length(); i++)
        {
        	if(i < s.length())
        	{
        		if(s.charAt(i) == '\n' || s.charAt(i) == '\r')
				{
					if(getLineWidth(s.substring(startPosition, i), g) <= r.width)
						return i+1;	
					else if(lastBlankPosition < startPosition)
						return i+1;
					else
						return lastBlankPosition;
				}
        	}
			
   			if(i == s.length() || s.charAt(i) == ' ')
			{
				if(getLineWidth(s.substring(startPosition, i), g) <= r.width)
				{
				    lastBlankPosition = i;
				}
				else
				{
					// at least one word doesn't fit, so make a break over this last fitting word
					
					if(lastBlankPosition == -1)
					{
						// even one word doesn't fit in line, use next line and don't break the word !
						return lastPosition;
					}
					else
					{
						ArrayList<String> vs = new ArrayList<String>();
						int j;
						okString = s.substring(startPosition, lastBlankPosition+1);

						boolean isPartWord = false;
						
						// now loop through the word list to get n parts of the next word
						
						for(j=0; j<vs.size(); j++)
						{
							testString = okString.concat(vs.get(j));
							testString = testString.concat("-");

							if(getLineWidth(testString, g) <= r.width)	// if it fits too -> ok
							{
								isPartWord = true;
								okString = testString.substring(0, testString.length()-1);	// shorten reference and continue
							}
							else
							{
								break;
							}
						}
						
						if(isPartWord)
						{
							lastPosition = lastBlankPosition + (okString.length() - 
							  s.substring(startPosition,lastBlankPosition).length());
								
							lastBlankPosition = i; // set next 'last fitting blank position'
							return lastPosition;
						}							
						else
						{
							lastPosition = lastBlankPosition+1;
							lastBlankPosition = i; // set next 'last fitting blank position'
							return lastPosition;
						}
					}
				}
			}
		}
		// Reaching the end without overflow means the rest of the text fits on this line.
		return s.length();
	}

    /**
     * An area with a non-empty address and non-empty text is printed; every other case is decided
     * by the superclass.
     */
    public boolean isToBePrinted()
    {
        if(!super.getAddress().equals("") && !getText().equals(""))
			return true;
		else
			return super.isToBePrinted();
    }

    /**
     * Removes only one trailing newline or carriage return, so "a\r\n" becomes "a\r".
     */
    private String stringDeleteCR(String s)
    {
        String str;
        if(s.length()>0 && (s.charAt(s.length()-1) == '\n' || s.charAt(s.length()-1) == '\r'))
        {
            str = new String(s.substring(0,s.length()-1));
        }
        else
        {
            str = new String(s);
        }
        return str;
    }

	/**
	 * Sums the widths of the segments between style tags, applying each tag to g's font along the
	 * way, so g keeps the last style seen when the method returns. When either '\n' or '\r' is
	 * absent, Math.min gives -1 and the offset makes -2, which selects the whole string. When both
	 * occur, measuring stops one character before the earlier one. Without a graphics context the
	 * width is 0.
	 */
	private double getLineWidth(String s, PduiRGGraphics g)
	{
		double bx = 0.0;
		if(g != null)
		{
			Font font = g.getFont();
			int endOfLine = Math.min(s.indexOf('\n'), s.indexOf('\r')) - 1;

			if(endOfLine == -2)
			{
				endOfLine = s.length();
			}

            if(endOfLine >= 0)
            {
                final String line = s.substring(0,endOfLine);
                Matcher m = Pattern.compile(TAG_PATTERN).matcher(line);
                int index = 0;
                while (m.find())
                {
                    String textPart = line.substring(index,m.start());
                    bx += g.getStringBounds(textPart).getWidth();
                    font = applyStyleTag(font,line.substring(m.start(), m.end()));
                    g.setFont(font);
                    index = m.end();
                }
                bx += g.getStringBounds(line.substring(index)).getWidth();
            }
		}

		return bx;
	}

    /**
     * The underline is drawn first, across the tag-free text measured with the current font, a
     * sixth of the point size below the baseline and a twelfth of it thick; at 12 pt that is 2
     * below and 1 thick. The text is then drawn segment by segment, and each tag changes g's font
     * for everything after it, including later calls.
     */
    private void drawCharacterLine(String s, double x, double y, PduiRGGraphics g)
    {
        double ax = x;
        
        String str = stringDeleteCR(s);
        
        str = str.replaceAll(TAG_PATTERN,"");
        
        if(myIsUnderlined)
        {
            Line2D.Double l = new Line2D.Double(ax,y+((double)myPointSize/6), ax+g.getStringBounds(str).getWidth(), y+((double)myPointSize/6));
            g.drawLine(l,myForeground,((float)myPointSize/12));
        }
        
        s = stringDeleteCR(s);
        
        Matcher m = Pattern.compile(TAG_PATTERN).matcher(s);
        
        double xPos = x;
        int index = 0;
        while (m.find())
        {
            String textPart = s.substring(index,m.start());
            String styleTag = s.substring(m.start(), m.end());
            g.drawString(textPart,(float)xPos,(float)y);
            xPos += g.getStringBounds(textPart).getWidth();
            g.setFont(applyStyleTag(g.getFont(),styleTag));
            index = m.end();
        }
        g.drawString(s.substring(index),(float)xPos,(float)y);
    }


    /**
     * Style bits are added only when absent and removed only when present, because style is an
     * int: adding BOLD (1) twice would give 2, which is ITALIC. A tag that changes nothing returns
     * the same font.
     */
    private static Font applyStyleTag(Font font, String tag)
    {
        tag = tag.toLowerCase();
        if ("<b>".equals(tag) && !font.isBold())
        {
            font = font.deriveFont(font.getStyle()+Font.BOLD);
        }
        else if ("</b>".equals(tag) && font.isBold())
        {
            font = font.deriveFont(font.getStyle()-Font.BOLD);
        }
        else if ("<i>".equals(tag) && !font.isItalic())
        {
            font = font.deriveFont(font.getStyle()+Font.ITALIC);
        }
        else if ("</i>".equals(tag) && font.isItalic())
        {
            font = font.deriveFont(font.getStyle()-Font.ITALIC);
        }
        return font;
    }
    
	/**
	 * Places one line. The next baseline is the previous one plus the font height, rounded to
	 * three decimals. When getChildrenMinY returns a positive value, the baseline becomes that
	 * value plus the ascent minus YDistance.
	 */
	private void drawLine(String s, double width, double height, PduiRGGraphics g, int line, boolean lastLine)
	{
	    int COMPARE_PRECISION = 3;
	    
	    double y = PduiRGFunctions.roundToDecimals(myLastLineY + g.getFontHeight(),COMPARE_PRECISION);
		
		double miny = super.getChildrenMinY(y + g.getFontDescent() + super.getYDistance(),
			y - g.getFontAscent() + super.getYDistance());
		
		if(miny > 0)
			y = miny + g.getFontAscent() - super.getYDistance();

		myLastLineY = y;
		
		if(((line+1)*g.getFontHeight()) <= (height+0.0001))
		{
			Font oldFont = g.getFont();
			
			// Outside design mode, an overlong line is drawn with a smaller font: width 100 and a
			// needed width of 125 give a factor of 0.8, turning 10 pt into 8 pt.
			if (!getBuilder().isInDesignMode())
			{
				float neededWidth = (float)getLineWidth(s, g);
				if (neededWidth > width)
				{
					float scaleFactor = (float)width/neededWidth;
					g.setFont(oldFont.deriveFont(scaleFactor * oldFont.getSize2D()));
				}
			}
			
		    if(s.trim().length()==0) return; //empty lines don't have to be printed
		    
			// block formats: 0 left, 1 right, 2 center, 3 block, 5 block including last line
			switch(myBlockFormat)
			{
				case 0:
					drawCharacterLine(s, 0.0, y, g);
					break;
				case 1:
					drawCharacterLine(s, width-getLineWidth(s,g), y, g);
					break;
				case 2:
					drawCharacterLine(s, (width-getLineWidth(s,g))/2, y, g);
					break;
				case 3:
				case 5:
					// Justification spreads the free space evenly: width 100 with words 20, 30 and
					// 20 leaves 30 for 2 blanks, so each blank is 15 wide. Format 3 leaves the
					// last line and lines ending in a line break left aligned; format 5 justifies
					// them as well.
					if((!lastLine 
						&& s.charAt(s.length()-1) != '\n'
						&& s.charAt(s.length()-1) != '\r') 
						|| myBlockFormat == 5)
					{
						int blankCount = 0;
						for (int i = 0; i < s.length(); i++)
						{
							if (s.charAt(i) == ' ')				
								blankCount++;			
						}
						double wordLength = 0;
						int lastBlank = 0;
						for (int i = 0; i <= s.length(); i++)
						{
						 	if(i == s.length() || s.charAt(i) == ' ')
							{
								wordLength += getLineWidth(s.substring(lastBlank, i), g);
								lastBlank = i + 1;
							}
						}
						double blankWidth = (width - wordLength) / blankCount;
						double x = 0;
						lastBlank = 0;
						for (int i = 0; i <= s.length(); i++)
						{
							if(i == s.length() || s.charAt(i) == ' ')
							{
								drawCharacterLine(s.substring(lastBlank, i), x, y, g);
								x += getLineWidth(s.substring(lastBlank,i),g) + blankWidth;
								lastBlank = i + 1;
							}
						}
					}
					else
					{
						drawCharacterLine(s, 0.0, y, g);
					}
					break;
			}
			// Only the size is restored, taken from the current font, so style changes made by
			// tags on this line carry into the next line.
			g.setFont(g.getFont().deriveFont(oldFont.getSize2D()));
		}
	}

	/**
	 * Returns the part of the text this area cannot hold, for a following chained area. The input
	 * is this area's text or, when a previous area is linked, that area's overflow, measured with
	 * g's current font. Lines are walked with getNextTextPosition and baselines advanced as in
	 * drawLine. When a line's descent passes the inner height, the text after the last fitting
	 * line is returned, and "" is returned when everything fits.
	 */
	public String getFlowText(PduiRGGraphics g)
	{
		String flowText = new String(getText());

		if(myPreviousTextflowArea != 0)
		{
			PduiRGText area = (PduiRGText)super.getAreaByID(myPreviousTextflowArea);
			if(area != null && area instanceof PduiRGText)
			{
				flowText = area.getFlowText(g);
			}
		}

		Rectangle2D.Double r = super.getInnerBorderRect();
		String restText = new String("");
		int lastPosition=0;
		int nextPosition=0;

		if(flowText.length() > 0)
		{
			nextPosition = getNextTextPosition(flowText, lastPosition, r, g);

			myLastLineY = g.getFontAscent() - g.getFontHeight(); // setup for very top line !

			for(lastPosition=nextPosition; lastPosition<=flowText.length(); lastPosition = nextPosition)
			{
				nextPosition = getNextTextPosition(flowText, lastPosition, r, g);

				double y = myLastLineY + g.getFontHeight();
				
				double miny = super.getChildrenMinY(y + g.getFontDescent() + super.getYDistance(),
					y - g.getFontAscent() + super.getYDistance());
					
				if(miny > 0)
						y = miny + g.getFontAscent() - super.getYDistance();
						
				myLastLineY = y;

				if(y + g.getFontDescent() > r.height)
				{
					return restText;
				}

				restText = flowText.substring(lastPosition);
				if(lastPosition >= flowText.length())
					break;

			}
			return restText;
		}
		return restText;
	}
    

    public void draw(final PduiRGGraphics g, boolean isPrinting, boolean isTextVisible)
    {
        AffineTransform oldTransfrom = g.getTransform();

        super.draw(g, isPrinting, isTextVisible);

        // An address starting with "$D" turns the area into a date stamp that takes the current
        // date on every draw. Any rest of the address is a SimpleDateFormat pattern, so "$Dyyyy"
        // shows the year; otherwise the dateFormat10 option is used, or dd.MM.yyyy when that
        // option is null.
        if(getAddress().startsWith("$D"))
        {
            DateFormat dateFormat;
            if(getAddress().trim().length() > 2)
                dateFormat = new SimpleDateFormat(getAddress().substring(2));
            else
            {
                if(Gui.getOptions().dateFormat10 != null)
                    dateFormat = new SimpleDateFormat(Gui.getOptions().dateFormat10);
                else
                    dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            }
            setText(dateFormat.format(new Date()));
        }

        boolean isVisibleHere=true;


        // With this flag set, the text is hidden on every page except the last; the superclass
        // drawing above still happens.
        if(myIsOnlyVisibleOnLastPage && !((PduiRGDocument)getToplevelParent()).isLastPage(this))
            isVisibleHere = false;

        if(isVisibleHere && isTextVisible)
        {
            if(!getText().equals(""))
            {
                final Rectangle2D.Double r = super.getInnerBorderRect();

                double rotationPointX = 0.0;
                double rotationPointY = 0.0;
                double rotationAngle = 0.0;
                // The rotation pivots around the centre of a square whose side is max(width,
                // height), placed at the box's origin, turning by the ordinal times a quarter
                // turn. The box is shifted and given swapped sides so the text is laid out in the
                // rotated frame. A 200 by 50 box at 90 degrees becomes 50 wide and 200 high,
                // shifted right by 150.
                if (myRotation != Rotation.ROTATION_0)
                {
                    final double max = Math.max(r.width,r.height) / 2;
                    rotationPointX = r.getX() + max;
                    rotationPointY = r.getY() + max;
                    rotationAngle = (myRotation.ordinal() * Math.PI) / 2;

                    switch (myRotation)
                    {
                        case ROTATION_90:
                        {
                            double diff = r.height<r.width ? r.width - r.height : 0;
                            r.setRect(r.x+diff,r.y,r.height,r.width);
                            break;
                        }
                        case ROTATION_180:
                        {
                            double diff = r.height<r.width ? r.width - r.height : 0;
                            double diff2 = r.height>r.width ? r.height - r.width : 0;
                            r.setRect(r.x+diff2,r.y+diff,r.width,r.height);
                            break;
                        }
                        case ROTATION_270:
                        {
                            double diff = r.height>r.width ? r.height - r.width : 0;
                            r.setRect(r.x,r.y+diff,r.height,r.width);
                            break;
                        }
                    }

                    g.rotate(-rotationAngle, rotationPointX, rotationPointY);
                }

                // From here on, text is drawn relative to the inner box's origin; the transform
                // saved at the start is restored at the end, so the rotation and translation do
                // not reach the caller.
                g.translate(r.getX(), r.getY());

                if(myAttributeForeground != null)
					g.setColor(myAttributeForeground);
				else
					g.setColor(myForeground);
			    
                g.setFont(deriveFont(myPointSize));

                // The rendering hints are read from the underlying Graphics2D, changed and written
                // back: fractional metrics and quality rendering every time, and text antialiasing
                // only when the builder's flag is set.
                if(g.getGraphics() != null)
                {
                    RenderingHints qualityHints = g.getGraphics().getRenderingHints();
                    qualityHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                    qualityHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

					if(((PduiRGDocument)getToplevelParent()).getRGBuilder().myIsAntiAliasing)
                    {
                        qualityHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    }
                    g.getGraphics().setRenderingHints(qualityHints);
                }

                // Lines come from this area's text or from the previous chained area's overflow.
                // Trailing blank lines are then dropped, so they neither count in the height check
                // nor get drawn.
                ArrayList<String> v = getBrokenTextLines(g);

                // remove trailing empty lines from multiline text
                for(int i = v.size()-1; i >= 0 && v.get(i).trim().length()==0; i--)
                {
                    v.remove(i);
                }

                if(v.size() > 0)
                {
                    // Outside design mode, text taller than the box is retried at smaller sizes;
                    // if no tried size fits, the original lines are kept.
                    if (!getBuilder().isInDesignMode())
                    {
                        float neededHeight = (float)g.getFontHeight() * v.size();
                        if (neededHeight > r.getHeight())
                        {
                            ArrayList<String> newBrokenLines = reduceFontSize(g,(float)r.getHeight(),myPointSize/2.0F,myPointSize/4.0F,4);
                            if (newBrokenLines != null) v = newBrokenLines;
                        }
                    }
                    // Starting one font height above the ascent makes the first baseline sit
                    // exactly at the ascent.
                    myLastLineY = g.getFontAscent() - g.getFontHeight();
                    for(int i = 0; i < v.size(); i++)
                    {
                        if(i == v.size()-1)
                            drawLine(v.get(i), r.getWidth(), r.getHeight(), g, i, true);// last Line
                        else
                            drawLine(v.get(i), r.getWidth(), r.getHeight(), g, i, false);
                    }
                }
            }
        }
        g.setTransform(oldTransfrom);
    }

    /**
     * Searches for a font size with halving steps. Each call whose depth is above 1 tries one
     * size, then moves down by the step if the text is too tall, or up if it fits, and recurses
     * with half the step. From the call in draw at 10 pt, the sizes tried are 5, then 7.5 or 2.5,
     * then one more at a step of 1.25. The deepest fitting result wins. A level that does not fit
     * returns null, and a fitting level resets g to its own size before returning its lines.
     */
    private ArrayList<String> reduceFontSize(PduiRGGraphics g, float availableHeight, float fontSize, float stepSize, int depth)
    {
        if (--depth <= 0)
            return null;
        g.setFont(deriveFont(fontSize));
        ArrayList<String> result = getBrokenTextLines(g);
        float neededHeight =  (float)g.getFontHeight() * result.size();
        float nextFontSize = neededHeight > availableHeight ? fontSize - stepSize : fontSize + stepSize;
        ArrayList<String> newResult = reduceFontSize(g,availableHeight,nextFontSize,stepSize/2,depth);
        if (newResult != null)
            return newResult;
        if (neededHeight > availableHeight)
            return null;
        g.setFont(deriveFont(fontSize));
        return result;
    }

    public void editProperties(java.awt.Graphics2D g)
    {
        editProperties(g,true);
    }
    /**
     * Opens a dialog with font, container, frame and text tabs seeded from the current values.
     * Because the dialog is modal, setVisible blocks until it closes, and only the OK button
     * writes the edited values back.
     */
    public void editProperties(java.awt.Graphics2D g, boolean enableSizeFields)
    {
        JDialog d = new JDialog((Frame)null,"Textfeld Eigenschaften");
        Container contentPane = d.getContentPane();

        contentPane.setLayout(new XYLayout(430,345));

        PduiRGTextProperties tp = new PduiRGTextProperties(
            myBlockFormat, myFontName, myPointSize, myFontStyle, myIsUnderlined, myForeground,
            ((PduiRGDocument)super.getToplevelParent()).getRGBuilder(), myRotation, isDataFieldOfATable());

        PduiRGAreaProperties ap = new PduiRGAreaProperties(
            this.getShape(), this.getAddress(), this.getXDistance(), this.getYDistance(), myIsTranslateable);

        ap.showID(super.getID());
        ap.setEnabledSizeFields(enableSizeFields);

        PduiRGRectangleProperties rp = createRectangleProperties();

        JPanel ep = new JPanel();
        ep.setLayout(new XYLayout(404,245));

        JTextArea ta = new JTextArea(myText);
        ta.setBounds(0,0,344,180);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setAutoscrolls(true);
        JScrollPane sp = new JScrollPane(ta);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        sp.setPreferredSize(new Dimension(364,160));
        sp.setBorder(BorderFactory.createLoweredBevelBorder());
        ep.add("20,20",sp);

        final JCheckBox tu = new JCheckBox("Text in Zeilen umbrechen",myIsBreakText);
        ep.add("20,185",tu);

        final JCheckBox lt = new JCheckBox("Text als Label benutzen",myIsLabelText);
        ep.add("200,185",lt);
        
        final JCheckBox tk = new JCheckBox("Paar Kerning benutzen",myIsUseKerning);
        ep.add("200,205",tk);

        final JCheckBox st = new JCheckBox("Silbentrennung benutzen",myIsBreakWords);
        // Hyphenation applies only when wrapping is on, so its checkbox is enabled only while the
        // wrap checkbox is selected.
        st.setEnabled(tu.isSelected());
        ep.add("20,205",st);
        tu.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                st.setEnabled(tu.isSelected());
            }
        });

        //-------------------------------------------
        PduiRGButtonPanel bp = new PduiRGButtonPanel(null,d);

        //--------------------------------------------------------
        javax.swing.JTabbedPane tabp = new JTabbedPane();
        tabp.addTab("Schrift",tp.getPanel());
        tabp.setSelectedIndex(0);

        tabp.addTab("Container",ap.getPanel());
        tabp.addTab("Rahmen", rp.getPanel());
        tabp.addTab("Text", ep);
        tabp.setBounds(10,10,404,265);
        //--------------------------------------------------------
        // add the main panels
        contentPane.add(tabp);
        contentPane.add("20,275",bp.getPanel());
        
        d.setBounds(0,0,430,345);
        d.setResizable(false);
        d.setLocationRelativeTo(getBuilder().getFrame());
        d.setModal(true);
        d.setVisible(true);
        
        if(bp.isButtonOK())
        {
            myFontName = tp.getFontName();
            myFontStyle = tp.getFontStyle();
            myIsUnderlined = tp.isSetUnderlined();
            myPointSize = tp.getPointSize();
            myRotation = tp.getRotation();
            myForeground	= tp.getForeground();
			myBlockFormat	= tp.getBlockFormat();
			// Called after the name is assigned, so that the chosen font is looked up once more
			// and a missing font is reported.
			setFontName(myFontName);
            myText=ta.getText();
            //------------
            super.setShape(ap.getShape());
            super.setAddress(ap.getAddress());
            setValuesFromRectangleProperties(rp);
            super.setXDistance(ap.getXDistance());
            super.setYDistance(ap.getYDistance());
            myIsTranslateable = ap.getIsTranslateable();
            //----------------------
            myIsBreakText = tu.isSelected();
            myIsBreakWords = st.isSelected();
            myIsLabelText = lt.isSelected();
            myIsUseKerning = tk.isSelected();
        }
    }
    
    /**
     * Wraps the displayed text in quotes; toHtmlString returns the same string.
     */
    public String toString()
    {
        return "\"" + getText() + "\"";
    }
    
    public String toHtmlString()
    {
        return toString();
    }
}
