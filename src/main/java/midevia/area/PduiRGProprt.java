package midevia.area;

import welletro.Connection;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Vector;

import garvinia.Assertion;
import garvinia.GarviNia;

import midevia.PduiImage;
import midevia.PduiRGBuilder;
import midevia.PduiRGFunctions;
import midevia.mail.MailData;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;
import zenderen.misc.Messages;

/**
 * This class manages printer files to print really in proportional fonts.
*/
public class PduiRGProprt extends PduiRGArea implements Cloneable
{
	private String myProprtFile;
	
	/**
	 * These Strings contain directly, what is to be printed.
	 */
	private Vector<String> myFileData;
	/**
	 * These Strings contain all text lines of this page.
	 */
	private Vector<String> myTextData;
	/**
	 * These Strings contain all lines of graphic mode.
	 */
	private Vector<String> myGraphicData;
	/**
	 * If this is true, all commands will be treatened as to be printes on graphic mode paper.
	 */
	private boolean myIsInGraphicsMode;
	/**
	 * This is the name of the font to be used in graphic mode.
	 */
	private String myGraphicFontName;
	/**
	 * This is the position of graphics text to be used in graphics mode:
	 * R: Right justified, L: Left justified, Z: centered.
	 */
	private char myGraphicTextPosition;
	/**
	 * In case the graphics commands contained text, it will be printed with this 
	 * rotation angle in text mode.
	 */
	private double myGraphicTextRotationAngle = 0.0;
	/**
	 * This is the actual lined number on paper in text mode.
	 */
	private int myLineNumber;
	/**
	 * Bit values: 0: boolean bold, 1: boolean italic.
	 */
	private int myFontStyle;
	/**
	 * is text data condensed?
	 */
	private boolean myIsCondensed;
	/**
	 * is text data underlined?
	 */
	private boolean myIsUnderlined;
	/**
	 * This is the name of the font which will be used in text mode.
	 */
	private String myFontName;
	
	/**
	 * This is the transformation into x direction 
	 */
	private double myTransformX;
	/**
	 * This is the transformation into y direction 
	 */
	private double myTransformY;
	
	/**
	 * This variable contains the number of lines per page.
	 */
	private int myMaxLines;

	/**
	 * Left text position (-1 means default).
	 */
	private double myLeftMargin = -1.0;
	/**
	 * Right text position (-1 means default).
	 */
	private double myRightMargin = -1.0;
	/**
	 * Top text position (-1 means default).
	 */
	private double myTopMargin = -1.0;
	/**
	 * Bottom text position (-1 means default).
	 */
	private double myBottomMargin = -1.0;
	
	/**
	 * Attributes valid at the beginning of this page.
	 */
	private int myBaseFontStyle;
	private boolean myBaseIsCondensed;
	private boolean myBaseIsUnderlined;
	private double myBaseTransformX;
	private double myBaseTransformY;
	private boolean myBaseIsInGraphicsMode;
	/**
	 * In portrait mode a page contains 72 lines.
	 */
	public static final int LINES_IN_PORTRAIT = 72;
	/**
	 * In landscape mode a page contains 48 lines.
	 */
	public static final int LINES_IN_LANDSCAPE = 48;
	/**
	 * This is the default pointsize.
	 */
	// 10 Punkte
	public static final int DEFAULT_POINTSIZE = 10;
	/**
	 * This constant identifies the default font if a given font name cannot be found.
	 * This font is used in text mode.
	 */
	public static final String DEFAULT_FONTNAME = "NAME FOR A PROPORTIONAL FONT";
	/**
	 * This constant identifies the default font if a given font name cannot be found.
	 * This font is used in graphics mode.
	 */
	public static final String DEFAULT_GRAPHIC_FONTNAME = "NAME FOR A PROPORTIONAL FONT";

	/**
	 * This variable contains the rightmost text position in X direction.
	 */
	private double rightmost = 0;
	/**
	 * This boolean causes the File not to be oriented in landscape twice
	 */
	private boolean pageOrientated = false;

	/**
	 * This is the default margin (1 cm) used if the page format supplies no imageable area.
	 */
	public final double DEFAULT_MARGIN = 72/2.54;

	private MailData myMailData = new MailData();
	/**
	 * In this mode we do not print anything.
	 */
	private boolean myIsDetermineMaxLinesMode;
	
	/**
	 * If these is true, autmatically send the attached mails.
	 */
	private boolean myIsAutoSendMails;
	
	/**
	 * Filename of a PDF file to create.
	 */
	private String myPdfFilename;
	
	/**
	 * Minimize and dispose the application after creating the PDF?
	 */
	private boolean myPdfAutomode;
	/**
	 * Optional background image.
	 */
	private PduiImage myBackgroundImage;

	/**
	 * This constructor creates a new proprt area.
	 * @param ID	    is the ID of the printed report page.
	 * @param x	  an X coordinate.
	 * @param y	  an Y coordinate.
	 * @param rParent	points to the parent object.
	 */
	public PduiRGProprt( int ID, double x, double y, PduiRGArea rParent)
	{
		super( ID, x, y, rParent);
		super.setAddress( "proprt");
		myProprtFile = new String("");
		
		myFileData = new Vector<String>();
		myTextData = new Vector<String>();
		myGraphicData = new Vector<String>();
		myIsInGraphicsMode = false;
		myGraphicFontName = DEFAULT_GRAPHIC_FONTNAME;
		myGraphicTextPosition = 'L';
		myLineNumber       = 0;
		myFontStyle        = 0;
		myIsCondensed      = false;
		myIsUnderlined     = false;
		myFontName         = DEFAULT_FONTNAME;
		myTransformX       = DEFAULT_POINTSIZE;
		myTransformY       = DEFAULT_POINTSIZE;
		myBaseFontStyle        = 0;
		myBaseIsCondensed      = false;
		myBaseIsUnderlined     = false;
		myBaseTransformX       = DEFAULT_POINTSIZE;
		myBaseTransformY       = DEFAULT_POINTSIZE;
		myBaseIsInGraphicsMode = false;
	}

	public Object clone()
	{
		PduiRGProprt clonedObject = (PduiRGProprt) super.clone();

		clonedObject.myProprtFile = myProprtFile;
		
		// The line vectors are copied element by element so that formatting the copy, as in
		// determineMaxLines, leaves this page's lines alone.
		clonedObject.myFileData = new Vector<String>();
		for (int i=0;i<myFileData.size();i++)
		{
			clonedObject.myFileData.addElement( myFileData.elementAt(i));
		}
		clonedObject.myTextData = new Vector<String>();
		for (int i=0;i<myTextData.size();i++)
		{
			clonedObject.myTextData.addElement( myTextData.elementAt(i));
		}
		clonedObject.myGraphicData = new Vector<String>();
		for (int i=0;i<myGraphicData.size();i++)
		{
			clonedObject.myGraphicData.addElement( myGraphicData.elementAt(i));
		}
		clonedObject.myIsInGraphicsMode       = myIsInGraphicsMode;
		clonedObject.myGraphicFontName        = new String(myGraphicFontName);
		clonedObject.myGraphicTextPosition    = myGraphicTextPosition;
		clonedObject.myLineNumber             = myLineNumber;
		clonedObject.myFontStyle              = myFontStyle;
		clonedObject.myIsCondensed            = myIsCondensed;
		clonedObject.myIsUnderlined            = myIsUnderlined;
		clonedObject.myFontName                = new String(myFontName );
		clonedObject.myTransformX             = myTransformX;
		clonedObject.myTransformY             = myTransformY;
		clonedObject.myMaxLines               = myMaxLines;
		clonedObject.myLeftMargin = myLeftMargin;
		clonedObject.myRightMargin = myRightMargin;
		clonedObject.myTopMargin = myTopMargin;
		clonedObject.myBottomMargin = myBottomMargin;
		clonedObject.pageOrientated = pageOrientated;
		// myMailData is shared with the copy, not duplicated.
		clonedObject.myMailData = myMailData;

		clonedObject.myIsAutoSendMails = myIsAutoSendMails;
		clonedObject.myPdfAutomode = myPdfAutomode;
		clonedObject.myPdfFilename = myPdfFilename;

		clonedObject.myBaseFontStyle              = myBaseFontStyle;
		clonedObject.myBaseIsCondensed            = myBaseIsCondensed;
		clonedObject.myBaseIsInGraphicsMode       = myBaseIsInGraphicsMode;
		clonedObject.myBaseIsUnderlined               = myIsUnderlined;
		clonedObject.myBaseTransformX             = myBaseTransformX;
		clonedObject.myBaseTransformY             = myBaseTransformY;
		
		return clonedObject;
	}
	
	
	/**
	 * This function loads the PROPRT file line by line.
	 * @param proprtFile String (Name of the printer file)
	 */
	public void setPrtfile( String proprtFile)
	{
		myProprtFile = proprtFile;
		
		// With a debug folder set, each loaded file is also copied into it under a new temporary
		// name; failures there are only reported and loading continues.
		if (Gui.getOptions().proprtDebugFolder != null)
		{
			File folder = new File(Gui.getOptions().proprtDebugFolder);
			//Wenn Output-Dir nicht vorhanden ist -> neu anlegen
			if (! folder.exists() && ! folder.mkdirs()) {
				System.err.println("proprtDebugFolder "+folder+" existiert nicht oder kann nicht angelegt werden.");
			} else {
				try
				{
					GarviNia.copyFile(proprtFile, File.createTempFile("proprt", ".txt", folder).getAbsolutePath());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}
		try
		{
			// the file size is needed for the progress bar
			long fileSize = new File( myProprtFile).length();
			long bytesRead = 0L;
			BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(myProprtFile),
					Connection.getCharset().toString()));
			
			//bis zum EOF die strings einzeln einlesen und speichern
			if (f != null)
			{
				PduiRGBuilder rgBuilder = getBuilder(); 
				rgBuilder.setProgressBar(0, "proprt");
				rgBuilder.showStatus(Messages.getString("PduiRGProprt.LadeDruckdatei")+myProprtFile+"\""); //$NON-NLS-1$
				String s = f.readLine();
				while (s != null)
				{
					// Lines are appended, so loading a second file adds to the lines already held.
					myFileData.addElement( s );
					bytesRead += s.length();
					rgBuilder.setProgressBar((int)(100L*bytesRead/fileSize), "proprt");
					s = f.readLine();
				}
				rgBuilder.setProgressBar(0, "proprt");
				rgBuilder.showStatus(""); //$NON-NLS-1$
				f.close();
			}
		} catch( Exception e)
		{
			Assertion.enforce( false, e.getMessage());
		}
	}
	
	/**
	 * This function composes a new font by size, font name and
	 * style.
	 * @param g BmPageGraphics
	 */
	private void setFont( PduiRGGraphics g)
	{
		Font font = null;
		// Different scales in X and Y, as after ESC S, select a compressed font.
		boolean compressed = myTransformX != myTransformY;
		font = PduiRGGraphics.getFontByName( myFontName, myFontStyle, (float) myTransformY, compressed);
		g.setFont( font);
	}
	/**
	 * This function returns the pos'th value of a series of values, each
	 * divided by c. Beginning with 1 as a value of pos.
	 * @param str String
	 * @param pos int
	 * @param c char
	 * @return String
	 */
	private String getEscapeValue( String str, int pos, char c)
	{
		// Fields are counted from 1 and split at c: for "a@b@c" and '@', pos 2 gives "b" and pos 3
		// gives "c". With fewer than pos-1 separators, or with a single field and no separator at
		// all, the result is the empty string.
		int start=0, end=0, i, pcnt=0;
		for( i=0;i<str.length();i++)
		{
			if( str.charAt( i) == c)
			{
				pcnt++;
				if( pcnt == pos-1) start = i+1;
				if( pcnt == pos)
				{
					end = i;
					break;
				}
			}
		}
		if( end < start) return str.substring( start);
		return str.substring( start, end);
	}
	/**
	 * This function determines how many characters the value begins
	 * from start up to pos'th value, each one divided by char c.
	 * Beginning with 1 for a value of pos.
	 * @param str String
	 * @param numEsc int
	 * @param c char
	 * @return int
	 */
	private int getEscapeLength( String str, int numEsc, char c)
	{
		// Returns the index just past the numEsc'th separator, so "ab@cd@" with 2 gives 6. With
		// fewer separators it returns the string length plus one.
		int cnt, i;
		for( i=0, cnt=0;i<str.length();i++)
		{
			if( str.charAt( i) == c)
			{
				cnt++;
				if( cnt == numEsc) break;
			}
		}
		return i+1;
	}
	
	/**
	 * This function returns the width of pos characters.
	 */
	private double getCharPositionW( PduiRGGraphics g, int pos)
	{
		// "A" serves as the reference cell, since proportional characters differ in width.
		Rectangle2D r = g.getStringBounds( "A", myFontName, myFontStyle, 1);
		return r.getWidth()*myTransformX*pos;
	}

	/**
	 * This function returns the height of pos lines.
	 */
	private double getCharPositionH( PduiRGGraphics g, int pos)
	{
		Rectangle2D r = g.getStringBounds( "A", myFontName, myFontStyle, 1);
		return r.getHeight()*myTransformY*pos;
	}
	
	/**
	 * This function returns the X position of the character 
	 * which is pos'th character from mask position.
	 */
	private double getCharPositionX( PduiRGGraphics g, int pos)
	{
		// Positions lie on a grid of cells as wide as "A" in the current font; pos 1 is the centre
		// of the first cell, so with 6-point cells pos 10 lies 57 points right of the margin.
		PageFormat pf = ((PduiRGDocument)super.getToplevelParent()).getPageFormat();
		double margin;
		if( myLeftMargin == -1.0)
		{
			// A zero imageable X or Y makes both the left and top margins fall back to
			// DEFAULT_MARGIN, about 28.35 points.
			if( (pf.getImageableX() == 0) || (pf.getImageableY() == 0))
			{
				margin = DEFAULT_MARGIN;
			}
			else
				margin = pf.getImageableX();
		} else
			margin = myLeftMargin;
		Rectangle2D r = g.getStringBounds( "A", myFontName, myFontStyle, 1);
		double cw = r.getWidth()*myTransformX;
		return margin + cw*(pos - 0.5);
	}

	/**
	 * This function returns the Y position of the character 
	 * which is pos'th character from mask position.
	 */
	private double getCharPositionY( PduiRGGraphics g, int pos)
	{
		PageFormat pf = ((PduiRGDocument)super.getToplevelParent()).getPageFormat();
		double margin;
		if( myTopMargin == -1.0)
		{
			if( (pf.getImageableX() == 0) || (pf.getImageableY() == 0))
			{
				margin = DEFAULT_MARGIN;
			}
			else
				margin = pf.getImageableY();
		} else
			margin = myTopMargin;
		Rectangle2D r = g.getStringBounds( "A", myFontName, myFontStyle, 1);
		double ch = r.getHeight()*myTransformY;
		return margin + ch*(pos - 0.5);
	}
	
	/**
	 * This function returns true if the given string str
	 * contains an escape code for graphics mode.
	 * This is: ="G" if we are already in graphics mode.
	 * This is:	="...G..."esc==... .
	 * @param str String
	 * @return boolean
	 */
	private boolean containsGraphicsEscape( String str)
	{
		if( str == null) return false;
		
		// Inside graphics mode only a line of exactly "G" leaves it; outside, ESC G anywhere in
		// the line enters it.
		if( myIsInGraphicsMode)
		{
			if( str.equals( "G")) return true;
		} else
		{
			for( int i=0;i<str.length()-1;i++)
				if( (str.charAt( i)=='\33') && (str.charAt( i+1) == 'G')) return true;
		}
		return false;
	}

	/**
	 * This function loads the graphics commands (SGI) from the given file.
	 * @param filename String
	 */
	private void loadGraphicsCommands( String filename)
	{
		try
		{
			RandomAccessFile f = new RandomAccessFile( filename, "r");
			//bis zum EOF die strings einzeln einlesen und speichern
			if (f != null)
			{
				String s = new String("");
				while (s !=null)
				{
					s = f.readLine();
					if (s != null) myGraphicData.addElement( new String(s));
				}
				f.close();
			}
		} catch( Exception e)
		{
			Assertion.enforce( true, e.getMessage());
		}
	}
	/**
	 * This function returns the text line without any SGI code.
	 * @param str String
	 * @return String
	 */
	private String loadPossibleGraphicsCommandFile( String str)
	{
		if( str == null) return null;
		for( int i=0;i<str.length()-1;i++)
			if( (str.charAt( i)=='\33') && (str.charAt( i+1) == 'V'))
			{
				loadGraphicsCommands( getEscapeValue( str.substring( i), 2,'@'));
				String restText = str.substring( 0, i);
				restText = restText.concat( str.substring( i + getEscapeLength( str.substring(i), 2,'@')));
				return restText;
			}
		return str;
	}
	/**
	 * This function returns the text contained by the text line which
	 * is before the SGI code.
	 * @param str String
	 * @return String
	 */
	private String getTextBeforeGraphicsEscape( String str)
	{
		// Also returns an empty string when the line holds no ESC G.
		for( int i=0;i<str.length()-1;i++)
			if( (str.charAt( i)=='\33') && (str.charAt( i+1) == 'G'))
			{
				if( i > 0) return str.substring( 0, i);
				return new String("");
			}
		return new String("");
	}
	/**
	 * This interprets one graphics mode line (SGI).
	 * @param g PduiRGGraphics
	 * @param graphicLine String
	 */
	private void printGraphic( PduiRGGraphics g, String graphicLine, boolean isPrinting)
	{
		// Fields are separated by ESC and field 1 is the command letter, so values start at field
		// 2. Coordinates and widths are divided by 100 for cmToPoint: 250 is passed as 2.5.
		switch( graphicLine.charAt( 0))
		{
			case 'T': {
				int x = Integer.parseInt( getEscapeValue( graphicLine, 2,'\33'));
				int y = Integer.parseInt( getEscapeValue( graphicLine, 3,'\33'));
				//damit leerstellinge texte als default angenommen werden
				int ps;
				try {
					// A blank or non-numeric size falls back to 10 points.
					ps = Integer.parseInt( getEscapeValue( graphicLine, 4,'\33'));
				} catch (NumberFormatException nfe) {
					ps = DEFAULT_POINTSIZE;
				}
				//F: Fett, K: Kursiv, U: Unterstrichen
				String format = getEscapeValue( graphicLine, 5,'\33');
				int style = 0; 
				// Bit 1 is bold and bit 2 italic, matching Font.BOLD and Font.ITALIC.
				if( format.indexOf( "F") >= 0) style++;
				if( format.indexOf( "K") >= 0) style+= 2;
				String text = getEscapeValue( graphicLine, 6,'\33');
				Font font = g.getFontMapper().getFontByName( myGraphicFontName, style, ps);
				g.setFont( font);
				float textX = (float) PduiRGFunctions.cmToPoint(((double)x)/100);
				// Adding the ascent makes the given y the top of the text instead of its baseline.
				float textY = (float) PduiRGFunctions.cmToPoint( ((double)y)/100)+(float)g.getFontAscent( myGraphicFontName, style, ps); 
				// 'Z' centres the text on x and 'R' ends it at x; 'L' or any other value starts it
				// there.
				if( myGraphicTextPosition == 'Z')
				{
					textX =(float) ( textX - g.getStringBounds( text, myGraphicFontName, style, ps).getWidth()/2);
				}				
				if( myGraphicTextPosition == 'R')
				{
					textX =(float) ( textX - g.getStringBounds( text, myGraphicFontName, style, ps).getWidth());
				}
				if( format.indexOf( "U") >= 0)
				{
					// The stroke is 10/12 ≈ 0.83 points for bold and 5/12 ≈ 0.42 otherwise; the
					// line lies 20/12 ≈ 1.67 points below the baseline and is shortened by half a
					// stroke at each end.
					double theStroke;
					if( (style & Font.BOLD) == Font.BOLD) theStroke = 10.0/12;
					else theStroke = 5.0/12;
					Line2D l = new Line2D.Double( textX+theStroke/2, textY+20.0/12, textX-theStroke/2+g.getStringBounds( text, myGraphicFontName, style, ps).getWidth(), textY+20.0/12);
					g.drawLine( l, Color.black, (float)theStroke);
				}
				if( myGraphicTextRotationAngle != 0)
				{
					double ascent = g.getFontAscent( text, myFontStyle, ps);
					// Rotates around the top-left corner of the text and undoes both steps in
					// reverse order, so later commands see the original transform.
					g.translate( textX, textY-ascent);
					// The angle is negated because the Java 2D y axis points down: a positive
					// value turns text counter-clockwise on the page.
					g.rotate( -myGraphicTextRotationAngle);
					PduiRGFunctions.drawCharacterLine(text, 0, 0, g, myGraphicFontName, style, ps, myIsUnderlined, false, ((PduiRGDocument)super.getToplevelParent()).getRGBuilder());
					g.rotate( myGraphicTextRotationAngle);
					g.translate( -textX, -textY+ascent);
				} else PduiRGFunctions.drawCharacterLine(text, textX, textY, g, myGraphicFontName, style, ps, myIsUnderlined, false, ((PduiRGDocument)super.getToplevelParent()).getRGBuilder()); 
				break;
			}
			case 'R': {
				int x1 = Integer.parseInt( getEscapeValue( graphicLine, 2,'\33'));
				int y1 = Integer.parseInt( getEscapeValue( graphicLine, 3,'\33'));
				int x2 = Integer.parseInt( getEscapeValue( graphicLine, 4,'\33'));
				int y2 = Integer.parseInt( getEscapeValue( graphicLine, 5,'\33'));
				int w = x2-x1;
				int h = y2-y1;
				int b = Integer.parseInt( getEscapeValue( graphicLine, 6,'\33'));
				Rectangle2D.Double r = new Rectangle2D.Double( (float) PduiRGFunctions.cmToPoint(((double)x1)/100), (float) PduiRGFunctions.cmToPoint( ((double)y1)/100), (float) PduiRGFunctions.cmToPoint(w/100.0), (float) PduiRGFunctions.cmToPoint( ((double)h)/100));
				g.drawRect( r, Color.black, (float) PduiRGFunctions.cmToPoint(b/100.0));
				break;
			}
			case 'L': {
				int x1 = Integer.parseInt( getEscapeValue( graphicLine, 2,'\33'));
				int y1 = Integer.parseInt( getEscapeValue( graphicLine, 3,'\33'));
				int x2 = Integer.parseInt( getEscapeValue( graphicLine, 4,'\33'));
				int y2 = Integer.parseInt( getEscapeValue( graphicLine, 5,'\33'));
				int b = Integer.parseInt( getEscapeValue( graphicLine, 6,'\33'));
				Line2D l = new Line2D.Double( (float) PduiRGFunctions.cmToPoint(((double)x1)/100), (float) PduiRGFunctions.cmToPoint( ((double)y1)/100), (float) PduiRGFunctions.cmToPoint(((double)x2)/100), (float) PduiRGFunctions.cmToPoint( ((double)y2)/100));
				g.drawLine( l, Color.black, (float) PduiRGFunctions.cmToPoint(b/100.0));
				break;
			}
			case 'B': {
				int x = Integer.parseInt( getEscapeValue( graphicLine, 2,'\33'));
				int y = Integer.parseInt( getEscapeValue( graphicLine, 3,'\33'));
				int w = Integer.parseInt( getEscapeValue( graphicLine, 4,'\33'));
				int h = Integer.parseInt( getEscapeValue( graphicLine, 5,'\33'));
				// Fields 6 to 8, 10 and 11 are not read.
				int rot = Integer.parseInt( getEscapeValue( graphicLine, 9,'\33'));
				String code = getEscapeValue( graphicLine, 12,'\33');
				PduiRGBarcode bc = new PduiRGBarcode( (float) PduiRGFunctions.cmToPoint(((double)x)/100), (float)PduiRGFunctions.cmToPoint( ((double)y)/100), (float)PduiRGFunctions.cmToPoint(((double)w)/100), (float)PduiRGFunctions.cmToPoint( ((double)h)/100), code);
				if( rot != 0) bc.setRotationAngle( rot);
				bc.draw( g, isPrinting);
				break;
			}
			case 'X': {
				String filename = getEscapeValue( graphicLine, 2,'\33');
				boolean isPropScale = false;
				if( getEscapeValue( graphicLine, 3,'\33').equals( "+")) isPropScale = true;
				String posStr = getEscapeValue( graphicLine, 4,'\33');
				// image position: 0 = default, 1 = upper left, 4 = lower right
				int imgPos = 0;
				// Any code other than "OL" or "UR" keeps the default position 0.
				if( posStr.equals( "OL")) imgPos = 1;
				if( posStr.equals( "UR")) imgPos = 4;
				int x = Integer.parseInt( getEscapeValue( graphicLine, 5,'\33'));
				int y = Integer.parseInt( getEscapeValue( graphicLine, 6,'\33'));
				int w = Integer.parseInt( getEscapeValue( graphicLine, 7,'\33'));
				int h = Integer.parseInt( getEscapeValue( graphicLine, 8,'\33'));
				PduiRGImage img = new PduiRGImage(PduiRGFunctions.cmToPoint(((double)x)/100), PduiRGFunctions.cmToPoint( ((double)y)/100), PduiRGFunctions.cmToPoint(((double)w)/100), PduiRGFunctions.cmToPoint( ((double)h)/100), imgPos, isPropScale, filename);
				img.draw( g, isPrinting);
				break;
			}
			case 'r': {
				// angle is given in tenths of a degree
				myGraphicTextRotationAngle = Integer.parseInt( getEscapeValue( graphicLine, 2,'\33')) * 0.1 / 360.0 * Math.PI * 2.0;
				break;
			}
			case 't': {
				myGraphicFontName =	getEscapeValue( graphicLine, 2,'\33');
				// Field 3 must not be empty, since its first character is read.
				if( myGraphicFontName.equals("Courier New")) myGraphicFontName = new String("Courier");
				myGraphicTextPosition =	getEscapeValue( graphicLine, 3,'\33').charAt( 0);
				break;
			}
			default:
				break;
		}
		return;
	}


	/**
	 * Draws one text line character by character, advancing by each character's own width, then
	 * moves myLineNumber on. Escape sequences change state on the way and are never drawn.
	 */
	private void printLine( PduiRGGraphics g, String textLine, boolean isPrinting)
	{
		/**
		 * These are the X and Y positions to be used.
		 */
		double lineX, lineY;
		
		PageFormat pf = ((PduiRGDocument)super.getToplevelParent()).getPageFormat();

			if( myTopMargin == -1.0)
			{
				if( (pf.getImageableX() == 0) || (pf.getImageableY() == 0))
				{
					// Line spacing is the usable height divided by myMaxLines: a page 842 points
					// high with the default margin gives (842 - 2 * 28.35) / 72 ≈ 10.91 points.
					lineY = DEFAULT_MARGIN + (pf.getHeight()-DEFAULT_MARGIN-DEFAULT_MARGIN)/myMaxLines*myLineNumber;
				}
				else
				{
					lineY = pf.getImageableY()+pf.getImageableHeight()/myMaxLines*myLineNumber;
				}
				
			} else
			{
				lineY = myTopMargin+ (pf.getHeight()-myTopMargin-myBottomMargin)/myMaxLines*myLineNumber;
			}
		// Turns the top of the line into the baseline that drawString expects.
		lineY += g.getFontAscent( myFontName, myFontStyle, (float)myTransformY);
		
			if( myLeftMargin== -1.0)
			{
				if( (pf.getImageableX() == 0) || (pf.getImageableY() == 0))
				{
					lineX = DEFAULT_MARGIN;
				}
				else
				{
					lineX = pf.getImageableX();
				}
			}
			else
			{
				lineX = myLeftMargin;
			}
		int i = 0;
		while( i < textLine.length())
		{
			if( textLine.charAt( i) == '\33')
			{
				// process escape sequences for font modification and special text mode
				i += processEscapeCommand( g, textLine, i, isPrinting);
			} else
			{
				String ns = textLine.substring( i,i+1);
				if (isPrinting)
					g.drawString( ns, (float)lineX, (float)lineY );
				
				if( myIsUnderlined)
				{
					double theStroke;
					if( (myFontStyle & Font.BOLD) == Font.BOLD) theStroke = 10.0/12;
					else theStroke = 5.0/12;
					Line2D.Double l = new Line2D.Double( lineX+theStroke/2, lineY+20.0/12, lineX-theStroke/2+(g.getStringBounds( ns, myFontName, myFontStyle, 1)).getWidth()*myTransformX, lineY+20.0/12);
					g.drawLine( l, Color.black, (float)theStroke);
				}
				lineX += (g.getStringBounds( ns, myFontName, myFontStyle, 1)).getWidth()*myTransformX;
				i++;
			}
		}
		// The widest line seen decides the orientation in orientatePage.
		rightmost = Math.max( rightmost, lineX);
		myLineNumber++;
	}

	/**
	 * This function processes the escape sequence at position i of the text line.
	 * @param g
	 * @param textLine
	 * @param i
	 * @return the number of characters used by the escape sequence
	 */
	private int processEscapeCommand(PduiRGGraphics g, String textLine, int i, boolean isPrinting)
	{
		// Two characters, ESC and the command letter, are consumed unless a case below sets a
		// longer length. A character must follow the ESC, since i+1 is read.
		int escCharNumber = 2;
		String command;
		// avoid StringIndexOutOfBoundsException for short escape sequences
		if (textLine.length() > i+3) {
			// Parameters start three characters after the ESC, so lengths counted on this string
			// add 3 to cover ESC, letter and the character before the parameters.
			command = textLine.substring( i+3);
		} else {
			command = "";
		}
		switch( textLine.charAt( i+1))
		{
			case 'B':
			{
				int x = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 1,'@'));
				int y = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 2,'@'));
				int w = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 3,'@'));
				int h = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 4,'@'));
				String code = getEscapeValue( textLine.substring(i+3), 11,'@');
				PduiRGBarcode bc = new PduiRGBarcode( getCharPositionX( g, x), getCharPositionY( g, y), getCharPositionW( g, w), getCharPositionH( g, h), code);
				bc.draw( g, isPrinting);
				// This length is counted from the ESC itself, so one separator more is counted
				// than there are values read.
				escCharNumber = getEscapeLength( textLine.substring(i), 12,'@');
				break;
			}
			case 'F':
			{
				// The guards keep myFontStyle within 0 to 3 when a switch repeats.
				if(( myFontStyle & Font.BOLD) != Font.BOLD) myFontStyle++;
				break;
			}
			case 'K':
			{
				if(( myFontStyle & Font.ITALIC) != Font.ITALIC) myFontStyle += 2;
				break;
			}
			case 'f':
			{
				if(( myFontStyle & Font.BOLD) == Font.BOLD) myFontStyle--;
				break;
			}
			case 'k':
			{
				if(( myFontStyle & Font.ITALIC) == Font.ITALIC) myFontStyle -= 2;
				break;
			}
			case 'S':
			{
				myIsCondensed = true;
				myFontName = DEFAULT_FONTNAME;
				// The condensed horizontal scale is narrower than the default 10; the vertical
				// size stays as it was.
				myTransformX = 5.882352941176471;
				break;
			}
			case 's':
			{
				myIsCondensed = false;
				myFontName = DEFAULT_FONTNAME;
				myTransformX = DEFAULT_POINTSIZE;
				break;
			}
			case 'U':
			{
				myIsUnderlined = true;
				break;
			}
			case 'u':
			{
				myIsUnderlined = false;
				break;
			}
			case 'Z':
			{
				// Values are divided by 10 before cmToPoint, and a comma is accepted as decimal
				// mark: "12,5" is passed as 1.25. A negative value leaves that margin as it was,
				// which may still be the -1 default.
				escCharNumber = getEscapeLength(command, 4, '@') + 3;
				double top =  Double.parseDouble(getEscapeValue( command, 1,'@').replaceAll(",","."));
				double right = Double.parseDouble (getEscapeValue( command, 2,'@').replaceAll(",","."));
				double bottom = Double.parseDouble(getEscapeValue( command, 3,'@').replaceAll(",","."));
				double left = Double.parseDouble(getEscapeValue( command, 4,'@').replaceAll(",","."));
				if (top >= 0) {
					myTopMargin = PduiRGFunctions.cmToPoint(top/10);
				}
				if (right >= 0) {
					myRightMargin = PduiRGFunctions.cmToPoint(right/10);
				}
				if (bottom >= 0) {
					myBottomMargin = PduiRGFunctions.cmToPoint(bottom/10);
				}
				if (left >= 0) {
					myLeftMargin = PduiRGFunctions.cmToPoint(left/10);
				}
				break;
			}
			case 'M': {
				// determine number of chars for the subsequent six values
				escCharNumber = getEscapeLength(command, 6, '@') + 3;
				if (myIsDetermineMaxLinesMode) {
					//do NOT print
					break;
				}
				((PduiRGDocument)getToplevelParent()).commitPagesIntoMailMap(myMailData);
				myMailData = new MailData();
				// Fields 1 and 2 are joined with '@' because '@' is also the field separator:
				// "user" and "host" give "user@host", and an empty second field leaves just
				// "user".
				String address = (getEscapeValue( command, 1,'@')+"@"+getEscapeValue( command, 2,'@')).trim();
				if (address.length() > 0 && address.charAt(address.length()-1) == '@') {
					// the second part was empty
					address = address.substring(0, address.length()-1);
				}
				myMailData.address = address;
				myMailData.subject = getEscapeValue( command, 3,'@');
				myMailData.subject = myMailData.subject.replaceAll( "<at>", "@"); // <at> stands for @
				myMailData.body = getEscapeValue( command, 4,'@');
				myMailData.body = myMailData.body.replaceAll( "<[bB][rR]>", System.getProperty("line.separator"));
				myMailData.body = myMailData.body.replaceAll( "<at>", "@"); // <at> stands for @
				myMailData.filename = getEscapeValue( command, 5,'@');
				myMailData.filename = myMailData.filename.replaceAll( "<at>", "@");
				String autoMail = getEscapeValue( command, 6,'@');
				// Any value other than auto or noauto keeps the previous setting; the same holds
				// for the PDF mode below.
				if ("auto".equalsIgnoreCase(autoMail)) {
					myIsAutoSendMails = true;
				} else if ("noauto".equalsIgnoreCase(autoMail)) {
					myIsAutoSendMails = false;
				}
				break;
			}

			case 'P':
			{
				escCharNumber = getEscapeLength(command, 2, '@') + 3;
				if (myIsDetermineMaxLinesMode) {
					//do NOT print
					break;
				}
				myPdfFilename = getEscapeValue( command, 1,'@');
				String autoPDF = getEscapeValue( command, 2,'@');
				if ("auto".equalsIgnoreCase(autoPDF)) {
					myPdfAutomode = true;
				} else if ("noauto".equalsIgnoreCase(autoPDF)) {
					myPdfAutomode = false;
				}
				break;
			}
			case 'H':
			{
				escCharNumber = getEscapeLength(command, 2, '@') + 3;
				if (myIsDetermineMaxLinesMode)
				{
					break;
				}
				String backgroundFilename = getEscapeValue(command, 1,'@');
				String when = getEscapeValue(command, 2,'@');
				// "always" paints the image behind this page in draw, "pdf" hands the file to the
				// document instead, and any other value is ignored.
				if ("always".equalsIgnoreCase(when))
				{
					myBackgroundImage = new PduiImage(backgroundFilename, true);
				}
				else if ("pdf".equalsIgnoreCase(when))
				{
					getDocument().setPDFBackgroundFilename(backgroundFilename);
				}
				break;
			}
			case 'X':
			{
				String filename = getEscapeValue( textLine.substring(i+3), 1,'@');
				boolean isPropScale = false;
				if( getEscapeValue( textLine.substring(i+3), 2,'@').equals( "+")) isPropScale = true;
				String posStr = getEscapeValue( textLine.substring(i+3), 3,'@');
				// image position: 0 = default, 1 = upper left, 4 = lower right
				int imgPos = 0;
				if( posStr.equals( "OL")) imgPos = 1;
				if( posStr.equals( "UR")) imgPos = 4;
				int x = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 4,'@'));
				int y = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 5,'@'));
				int w = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 6,'@'));
				int h = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 7,'@'));
				PduiRGImage img = new PduiRGImage( getCharPositionX( g, x), getCharPositionY( g, y), getCharPositionW( g, w), getCharPositionH( g, h), imgPos, isPropScale, filename);
				img.draw( g, isPrinting);
				escCharNumber = getEscapeLength( textLine.substring( i), 9, '@');
				break;
			}
			case 'L':
			{
				int x1 = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 1,'@'));
				int y1 = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 2,'@'));
				int x2 = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 3,'@'));
				int y2 = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 4,'@'));
				int b = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 5,'@'));
				Line2D.Double l = new Line2D.Double( getCharPositionX( g, x1), getCharPositionY( g, y1), getCharPositionX( g, x2), getCharPositionY( g, y2));
				g.drawLine( l, Color.black, (float) PduiRGFunctions.cmToPoint(b/100.0));
				escCharNumber = getEscapeLength( textLine.substring(i), 6,'@');
				break;
			}
			case 'R':
			{
				int x = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 1,'@'));
				int y = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 2,'@'));
				int w = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 3,'@'));
				int h = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 4,'@'));
				int b = Integer.parseInt( getEscapeValue( textLine.substring(i+3), 5,'@'));
				Rectangle2D.Double r = new Rectangle2D.Double( getCharPositionX( g, x), getCharPositionY( g, y), getCharPositionW( g, w), getCharPositionH( g, h));
				g.drawRect( r, Color.black, (float) PduiRGFunctions.cmToPoint(b/100.0));
				escCharNumber = getEscapeLength( textLine.substring(i), 6,'@');
				break;
			}
			default:
				break;
		}
		setFont( g);
		return escCharNumber;
	}

	/**
	 * This function passes proprt attributes down the hierarcy: it passes them through the 
	 * page forming function of every previous page.
	 * @param fontStyle int
	 * @param isCondensed boolean
	 * @param isUnderlined boolean
	 * @param transformX double
	 * @param transformY double
	 * @param isInGraphicsMode boolean
	 */
	public void passAttributes( int fontStyle, boolean isCondensed, boolean isUnderlined, double transformX, double transformY, boolean isInGraphicsMode)
	{
		myBaseFontStyle        = fontStyle;
		myBaseIsCondensed      = isCondensed;
		myBaseIsUnderlined     = isUnderlined;
		myBaseTransformX       = transformX;
		myBaseTransformY       = transformY;
		myBaseIsInGraphicsMode = isInGraphicsMode;
	}
	/**
	 * This function passes the attributes of the current page to the next page if necessary.
	 * It is for the Proportional printer emulation.
	 * @param nextProprt PduiRGProprt
	 */
	private void passLastAttributes( PduiRGProprt nextProprt)
	{
		// passing the incomming Attributes over the page to a next page enmits, that all
		// modifiers are kept active
		int fontStyle         = myBaseFontStyle;
		boolean isCondensed   = myBaseIsCondensed;
		boolean isUnderlined  = myBaseIsUnderlined;
		double transformX     = myBaseTransformX;
		double transformY     = myBaseTransformY;
		// Starts from the attributes valid at the top of the page and replays the style, condensed
		// and underline switches of every line left on it; the result is what the next page starts
		// with.
		for (int j = 0; j < myFileData.size(); j++)
		{
			String textLine = myFileData.elementAt( j);
			
			// now the modifiers are filled at by their occurencies
			int i = 0;
			while( i < textLine.length()-1)
			{
				if( textLine.charAt( i) == '\33')
				{
					switch( textLine.charAt( i+1))
					{
						case 'F':
						{
							if(( fontStyle & Font.BOLD) != Font.BOLD) fontStyle++;
							break;
						}
						case 'K':
						{
							if(( fontStyle & Font.ITALIC) != Font.ITALIC) fontStyle += 2;
							break;
						}
						case 'f':
						{
							if(( fontStyle & Font.BOLD) == Font.BOLD) fontStyle--;
							break;
						}
						case 'k':
						{
							if(( fontStyle & Font.ITALIC) == Font.ITALIC) fontStyle -= 2;
							break;
						}
						case 'S':
						{
							isCondensed = true;
							transformX = 5.882352941176471;
							break;
						}
						case 's':
						{
							isCondensed = false;
							transformX = DEFAULT_POINTSIZE;
							break;
						}
						case 'U':
						{
							isUnderlined = true;
							break;
						}
						case 'u':
						{
							isUnderlined = false;
							break;
						}
					}
					
					// Only ESC and the letter are skipped; parameters of longer sequences are
					// scanned as plain text. An ESC as the last character of a line is ignored.
					i += 2;
					continue;
				}
				i++;
			}
		}
		// The vertical scale passes unchanged since no switch alters it; graphics mode is the
		// state reached when the form feed happened.
		if ( nextProprt != null) nextProprt.passAttributes( fontStyle, isCondensed, isUnderlined, transformX, transformY, myIsInGraphicsMode);
	}

	/**
	 * This function does formfeed: it removes all lines beginning with index
	 * dataLineNumber fromm the myFileData vector and passes then to the next page.
	 * Before passing them, all attributes of the page will be passed, so that the 
	 * current modifires are kept.
	 * @param dataLineNumber int
	 * @return PduiRGArea
	 */
	private PduiRGArea formFeed( int dataLineNumber)
	{
		// Order matters: the remaining lines are copied to the next page before they are removed
		// here, and passLastAttributes runs after the removal so it replays only the modifiers of
		// lines that stay on this page.
		PduiRGArea area = null;

		// This page joins the current mail before the next page is created.
		myMailData.pages.add(getToplevelPage());

		PduiRGArea tl = super.getToplevelParent();
		PduiRGProprt nextProprt =(PduiRGProprt) tl.createNewPage( super.getToplevelPageReportID(), super.getAddress(), super.getToplevelPage());
		if (nextProprt != null)
		{
			nextProprt.deleteAllLines();
			for (int j = dataLineNumber; j < myFileData.size(); j++)
			{
				nextProprt.passLine( myFileData.elementAt( j));
			}
			area = nextProprt.getToplevelPage();
			// The same MailData object is shared with the next page, so pages keep accumulating in
			// it until an ESC M commits it.
			nextProprt.myMailData = myMailData; 
			nextProprt.myIsAutoSendMails = myIsAutoSendMails;
			nextProprt.pageOrientated = pageOrientated;
			nextProprt.myPdfAutomode = myPdfAutomode;
			nextProprt.myPdfFilename = myPdfFilename;
		}
		for (int j = myFileData.size()-1; j >= dataLineNumber; j--)
		{
			myFileData.removeElementAt( j);
		}
		passLastAttributes( nextProprt);
		return area;
	}
	
	/**
	 * Runs a non-printing pass over a copy so that rightmost can be measured without touching this
	 * page's lines, mail or PDF state, then lets the copy switch the page to landscape when text
	 * reaches too far right.
	 */
	private int determineMaxLines(PduiRGGraphics g)
	{
		//clone for the MaxLine formatting
		PduiRGProprt clone = (PduiRGProprt) clone();
		clone.myIsDetermineMaxLinesMode = true;
		
		String line;
		//at most 360 lines are used for determining the max line numbers
		for (int i = 0; i < clone.myFileData.size() && i < 30 * 12; i++)
		{
			line = clone.myFileData.get(i);
			if (clone.containsGraphicsEscape( line))
			{
				if( ! clone.myIsInGraphicsMode)
				{
					String textRest = clone.getTextBeforeGraphicsEscape(line);
					clone.printLine(g, textRest, false);
				}
				clone.myIsInGraphicsMode = ! clone.myIsInGraphicsMode;
			}
			if( ! clone.myIsInGraphicsMode)
			{
				String textRest = clone.loadPossibleGraphicsCommandFile(line);
				clone.printLine(g, textRest, false);
			}
		}
		//force the automatically calculated orientation
		clone.orientatePage();
		// pageOrientated is copied into clones and passed to following pages, so the orientation
		// is decided only once.
		pageOrientated = true;
		//now return the correct line number
		PageFormat pf = ((PduiRGDocument)super.getToplevelParent()).getPageFormat();

		if( pf.getImageableWidth() < pf.getImageableHeight())
			return LINES_IN_PORTRAIT;
		else
			return LINES_IN_LANDSCAPE;
	}

	/**
	 * This function formats the data of this area and builds pages to print.
	 * If returns the page object if it was necessary to create a new page,
	 * or null if there was no page creation necessary.
	 * @param g
	 * @return PduiRGArea
	 */
	public PduiRGArea formatData( PduiRGGraphics g)
	{
		super.formatData( g);
		// Graphics mode carries over from the previous page through passAttributes.
		myIsInGraphicsMode = myBaseIsInGraphicsMode;
		int textLineNumber = 0;

		// Without auto orientation the line count follows the current page format: 72 in portrait,
		// 48 in landscape.
		if (Gui.getOptions().proprtAutoOrientation)
		{
			myMaxLines = determineMaxLines(g);
		}
		else
		{
			PageFormat pf = ((PduiRGDocument)super.getToplevelParent()).getPageFormat();
			if( pf.getImageableWidth() < pf.getImageableHeight())
			{
				myMaxLines = LINES_IN_PORTRAIT;
			}
			else
				myMaxLines = LINES_IN_LANDSCAPE;
		}
		//now determine the end of first physical page -> "Form Feed"
		for( int i = 0; i < myFileData.size(); i++)
		{
			if (containsGraphicsEscape( myFileData.elementAt(i)))
			{
				if( myIsInGraphicsMode)
				{
					// A line of exactly "G" ends graphics mode and is itself dropped.
					myIsInGraphicsMode = false;
				} else
				{
					// Only the text before ESC G is kept; anything after it on the same line is
					// discarded.
					String textRest = getTextBeforeGraphicsEscape( myFileData.elementAt(i));
					if( textRest.length() > 0) printLine(g, textRest, true);
					if( textLineNumber == myMaxLines)
					{
						return formFeed( i);
					} else
					{
						myTextData.addElement( textRest);
						textLineNumber++;
					}
					myIsInGraphicsMode = true;
				}
			} else
			{
				if( myIsInGraphicsMode)
				{
					// In graphics mode a line "P" is a form feed; the next page starts after it,
					// so the "P" is not passed on.
					if( myFileData.elementAt(i).equals( "P"))
					{
						return formFeed( i + 1);					
					}
					myGraphicData.addElement( myFileData.elementAt(i));
				} else	
				{
					if( textLineNumber == myMaxLines)
					{
						return formFeed( i);
					}
					String textRest = loadPossibleGraphicsCommandFile( myFileData.elementAt(i));
					printLine( g, textRest, true);
					myTextData.addElement( textRest);
					textLineNumber++;
				}
			}
		}
		if (!myIsDetermineMaxLinesMode)
		{
			myMailData.pages.add(getToplevelPage());
			((PduiRGDocument)getToplevelParent()).commitPagesIntoMailMap(myMailData);
		}

		// Auto-sent mail, or a PDF in automode, iconifies the frame and disposes it at the end.
		boolean dispose = false;
		if (myIsAutoSendMails) {
			
			getBuilder().getFrame().setState(Frame.ICONIFIED); 
			
			getBuilder().sendAutoMails();
			dispose = true;
		}


		if (myPdfFilename != null && myPdfFilename.trim().length() > 0)
		{
			if (myPdfAutomode) {

				getBuilder().getFrame().setState(Frame.ICONIFIED);	

				dispose = true;
			}
			getBuilder().createPDF(myPdfFilename, null);
		}
		if (dispose && getBuilder().getFrame()!=null) {
			getBuilder().getFrame().dispose();
		}
		return null;
	}
	/**
	 * This function deletes all lines of the file data of this page.
	 */
	public void deleteAllLines()
	{
		myFileData = new Vector<String>();
	}
	/**
	 * This function is for the passing of printer lines (myFileData) down to the new pages
	 * during formfeed.
	 * @param textLine String
	 */
	public void passLine( String textLine)
	{
		if( myFileData == null) myFileData = new Vector<String>();
		myFileData.addElement( textLine);
	}
	/**
	 * This function returns a cursor object for a given point.
	 */
	public Cursor getCursorForPoint( double x, double y)
	{
		if (super.getToplevelParent().isInPreviewMode())
		{
			Rectangle2D.Double r = getBorderRect();
			if( x >= r.getX())
			{
				if( x <= r.getX()+r.getWidth())
				{
					if( y >= r.getY())
					{
						if( y <= r.getY()+r.getHeight())
						{
							return new Cursor(Cursor.TEXT_CURSOR);
						}
					}
				}
			}
		}
		return super.getCursorForPoint( x, y);
	}
	/**
	 * This function draws with a high layout quality.
	 * @paran g Graphics
	 */
	public void draw(PduiRGGraphics g, boolean isPrinting)
	{
		AffineTransform oldTransform = g.getTransform();
		myLineNumber = 0;
		RenderingHints qualityHints = new RenderingHints( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		qualityHints.put( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		if( ((PduiRGDocument) super.getToplevelParent()).getRGBuilder().myIsAntiAliasing) qualityHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHints( qualityHints);
		g.setColor( Color.black);
		
		//paint background image.
		if (myBackgroundImage != null)
		{
			//scale to page size
			Rectangle2D pageBounds = getToplevelPage().getShape();
 			// Scales the image to the page: a 1190 pixel wide image on a 595 point wide page gives
 			// sx = 0.5.
 			double sx = pageBounds.getWidth()/myBackgroundImage.getWidth();
			double sy = pageBounds.getHeight()/myBackgroundImage.getHeight();
			g.drawImage(myBackgroundImage, 0.0f, 0.0f, (float) sx, (float) sy);
		}
		
		// paint graphics mode data
		for( int i=0;i<myGraphicData.size();i++)
		{
			// Graphics data is painted before the text lines, so text lies on top of it.
			String text = myGraphicData.elementAt( i);
			if( text != null) printGraphic( g, text, isPrinting);
		}
		// Text attributes are reset to those valid at the top of the page so that redrawing
		// repeats the state changes seen during formatting.
		g.setColor( Color.black);
		// Initialize all variables for printing
		myFontStyle    = myBaseFontStyle;
		myIsCondensed  = myBaseIsCondensed;
		myIsUnderlined = myBaseIsUnderlined;
		myTransformX   = myBaseTransformX;
		myTransformY   = myBaseTransformY;
		setFont(g);
		// Restores the transform saved on entry before any text is drawn.
		g.setTransform(oldTransform);
		// paint printer lines
		for( int i=0;i<myTextData.size();i++)
		{
			String text = myTextData.elementAt( i);
			if( text != null) printLine( g, text, isPrinting);
		}
	}
	
	/**
	 * This function determines the orientation of the proprt file and changes
	 * the orientation of the page appropriately.
	 */
	private void orientatePage()
	{
		if (pageOrientated) return;

		PageFormat pf = ((PduiRGDocument)getToplevelParent()).getPageFormat();
		// Only a switch from portrait to landscape happens, never back.
		if( pf.getOrientation() == PageFormat.PORTRAIT)
		{
			if( rightmost > pf.getWidth() - 22.225)
			{
				pf.setOrientation( PageFormat.LANDSCAPE);
				getBuilder().setPageFormat( pf);
			}
		}
		pageOrientated = true;
	}
	/**
	 * This function returns the content of the printer file.
	 */
	public String toString()
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			RandomAccessFile raf = new RandomAccessFile(this.myProprtFile, "r"); //$NON-NLS-1$
			String line = raf.readLine();
			while(line != null)
			{
				buffer.append(line + System.getProperty("line.separator")); //$NON-NLS-1$
				line = raf.readLine();
			}
			raf.close();
			return buffer.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return super.toString();
	}
	/**
	 * This function returns the content of the printer file as HTML.
	 */
	public String toHtmlString()
	{
		return this.toString().replace("\n", "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
