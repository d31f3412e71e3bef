/*
 * Supplies the colors, combo-box icon and sizes the look and feel paints with, choosing the
 * colorset-dependent colors from thirteen-entry parallel arrays by one colorset index. The
 * constructor sets the shared static COLORSET_ID from the options or from stored preferences, and
 * the no-argument getters pass that index on to the getCustom... lookups. setPreview switches on a
 * preview mode in which those lookups return the preview colors instead of the arrays, and
 * resetPreview switches it off and repaints the open program windows. Because the index, the
 * preview colors and the preview flag are all static, a change made through one instance is seen
 * by every instance.
 */
package zenderen.controls.lookandfeel;

import java.awt.Color;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import garvinia.DiffColor;

import zenderen.Gui;
import zenderen.PduiOptions;
import zenderen.misc.PduiIcon;

public class PduiLookAndFeelConstants 
{
	/**
	 * Set by the constructor; read only by getTextBackgroundDisabled for its override color.
	 */
	private PduiOptions myGuiOptions;

	/**
	 * Starts on a fixed node; the constructor may repoint it to a per-database node before it
	 * reads the stored "colorset" key.
	 */
	protected static Preferences prefs = Preferences.userRoot ( ).node ( "/valdato/PduiBuilder");
	/**
	 * Index into COLORSET_NAMES and every PREDEFINED_ array, so valid values are 0 to 12; the
	 * constructor sets it, falling back to 0.
	 */
	protected static int COLORSET_ID;
	
	
	/* Preview colorset */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	public static String PREVIEW_COLORSET_NAMES = null;
	/**
	 * These stay null until setPreview fills them, and the getters read them only while isPreview
	 * is true.
	 */
	public static Color PREVIEW_PANEL_BACKGROUND_DARK = null;
	public static Color PREVIEW_PANEL_BACKGROUND_LIGHT = null;
	public static Color PREVIEW_PANEL_BTN_ENABLED_DARK = null;
	public static Color PREVIEW_PANEL_BTN_ENABLED_LIGHT = null;

	public static Color PREVIEW_TOOLBAR_BACKGROUND_DARK = null;
	public static Color PREVIEW_TOOLBAR_BACKGROUND_LIGHT = null;
	public static Color PREVIEW_TOOLBAR_BTN_DARK = null;
	public static Color PREVIEW_TOOLBAR_BTN_LIGHT = null;
	
	public static Color PREVIEW_FIRSTLINE_HIGHLIGHT = null;
	public static Color PREVIEW_SECONDLINE_HIGHLIGHT = null;
	
	/**
	 * While true, every getCustom... method ignores its index argument and returns the matching
	 * preview color.
	 */
	protected static boolean isPreview = false;
	

	/**
	 * Entry i names colorset i, so index 0 is "1.Standard" and 12 is "13.Rot"; the number in each
	 * name is one higher than its index. Every PREDEFINED_ array below holds 13 entries in the
	 * same order, so adding a colorset means adding one entry to each of them.
	 */
	public static final String[] COLORSET_NAMES = new String[]{new String("1.Standard"), new String("2.Bronze"), new String("3.Gelb"), new String("4.Helles-Grün"), 
															   new String("5.Grün"), new String("6.Türkis-Grün"), new String("7.Türkis-Blau"),
															   new String("8.Grau-Blau"), new String("9.Violett-Blau"), new String("10.Violett")
															   ,new String("11.Rosa"), new String("12.Rosa-Rot"), new String("13.Rot")};

	// Panel background
	public static final Color[] PREDEFINED_PANEL_BACKGROUND = new Color[]{new Color(15529214), new Color(16772054), new Color(16777174), new Color(15466454),
																		new Color(14090198), new Color(14090219), new Color(14090239), new Color(14085119),
	  																	new Color(14079743), new Color(15455999), new Color(16766719), new Color(16766699), new Color(16766678)};
	
	// Panel background gradient --> dark/light
	public static final Color[] PREDEFINED_PANEL_BACKGROUND_DARK = new Color[]{new Color(13754367), new Color(14271405), new Color(14277037), new Color(12835245),
																			   new Color(11393453), new Color(11393475), new Color(11393497), new Color(11387865),
																			   new Color(11382233), new Color(12824025), new Color(14265817), new Color(14265795),
																			   new Color(14265773)};
	
	public static final Color[] PREDEFINED_PANEL_BACKGROUND_LIGHT = new Color[]{new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																				 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																				 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																				 new Color(16777215)};
	
	// Enabled button/checkbox background
	public static final Color[] PREDEFINED_PANEL_BTN_ENABLED_DARK = new Color[]{new Color(12439777), new Color(14794173), new Color(14798781), new Color(14803389),
																						 new Color(13623741), new Color(12444093), new Color(12444111), new Color(12444129),
																  						 new Color(12439521), new Color(12434913), new Color(13614561), new Color(14794209),
																  						 new Color(14794191)};
	
	// Enabled button/checkbox background gradient --> dark/light
	public static final Color[] PREDEFINED_PANEL_BTN_ENABLED_LIGHT = new Color[]{new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																					 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																					 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																					 new Color(16777215)};
	
	// Toolbar background gradient --> dark/light
		public static final Color[] PREDEFINED_TOOLBAR_BACKGROUND_DARK = new Color[]{new Color(13754367), new Color(14271405), new Color(14277037), new Color(12835245),
																						new Color(11393453), new Color(11393475), new Color(11393497), new Color(11387865),
																						new Color(11382233), new Color(12824025), new Color(14265817), new Color(14265795),
																						new Color(14265773)};
		
		public static final Color[] PREDEFINED_TOOLBAR_BACKGROUND_LIGHT = new Color[]{new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																						 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																						 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																						 new Color(16777215)}; 
		
		// Toolbar button gradient --> dark/light
		public static final Color[] PREDEFINED_TOOLBAR_BTN_DARK = new Color[]{new Color(13754367), new Color(14271405), new Color(14277037), new Color(12835245),
																						new Color(11393453), new Color(11393475), new Color(11393497), new Color(11387865),
																						new Color(11382233), new Color(12824025), new Color(14265817), new Color(14265795),
																						new Color(14265773)};
		
		public static final Color[] PREDEFINED_TOOLBAR_BTN_LIGHT = new Color[]{new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																						 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																						 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																						 new Color(16777215)};   
		
		// Highlights for tables etc --> 1st and 2nd line highlight colors
		public static final Color[] PREDEFINED_TABLE_FIRSTLINE_HIGHLIGHT = new Color[]{new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																						 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																						 new Color(16777215), new Color(16777215), new Color(16777215), new Color(16777215),
																						 new Color(16777215)}; 
		
		/**
		 * The first entry copies the options' second-line highlight once, when the class is
		 * initialized, so Gui.getOptions() must already be set up by then and later changes to
		 * that option never reach this static final array; only red, green and blue are copied, so
		 * the result is opaque.
		 */
		public static final Color[] PREDEFINED_TABLE_SECONDLINE_HIGHLIGHT = new Color[]{new Color(Gui.getOptions().secondLineHighlight.getRed(), 
																										Gui.getOptions().secondLineHighlight.getGreen(), 
																										Gui.getOptions().secondLineHighlight.getBlue()), 
																					     new Color(16774635), new Color(15921858), new Color(12835245),
																						 new Color(12835267), new Color(15466475), new Color(15466485), new Color(13621990),
																						 new Color(15463935), new Color(15461375), new Color(16116735), new Color(16772095),
																						 new Color(16772085)}; 
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	
	
	// Default text control border in TextFields, ComboBoxes etc.
	private static final Color DEFAULT_CONTROL_BORDER = new Color(11579568);           // 176,176,176
	
	// Default background color of focused TextFields, ComboBoxes etc.
	private static final Color DEFAULT_TEXT_BACKGROUND_FOCUSED = new Color(16773040);
	
	// Background color of disabled text controls
	private static final Color DEFAULT_TEXT_BACKGROUND_DISABLED = new Color(15790335);
	
	// Foreground color of text controls
	private static final Color DEFAULT_TEXT_FOREGROUND = new Color(4541009);

	// Default text background color when the text has invers color
	private static final Color DEFAULT_TEXT_BACKGROUND_REVERSE = new Color(10137283);

	// Standard icon for combo boxes
	private static final ImageIcon DEFAULT_CBBUTTON_ICON = PduiIcon.getIcon ( "dropdown-button-klein.png" );

	// Default progressbar colors
	private static final Color DEFAULT_PROGRESSBAR_BACKGROUND = new Color(15790320);
	/**
	 * Stripes, bar and text colors are fixed and do not follow the colorset.
	 */
	private static final Color DEFAULT_PROGRESSBAR_STRIPES = new Color(13027532);
	private static final Color DEFAULT_PROGRESSBAR_COLOR = new Color(9215148);
	private static final Color DEFAULT_PROGRESSBAR_TEXT = new Color(12502734);
	
	// Default statusbar background color
	private static final Color DEFAULT_STATUSBAR_BACKGROUND = new Color(12238527);
	
	/**
	 * Slider gradient pair and border are fixed for every colorset and ignore preview mode.
	 */
	private static final Color DEFAULT_SCROLLBAR_SLIDER_DARK = new Color(11975875);
	private static final Color DEFAULT_SCROLLBAR_SLIDER_LIGHT = new Color(13423578);
	private static final Color DEFAULT_SCROLLBAR_SLIDER_BORDER = new Color(9935518);
	
	// Height of the standard JGCell 
	private static final int DEFAULT_CELLHEIGHT = 15;
	
	// Default border width of buttons, textfields, comboboxes etc.
	private static final int DEFAULT_BORDER_WIDTH = 2;
	
	// Default toolbar icon height and width
	private static final int DEFAULT_TOOLBAR_ICON_HEIGHT = 12;
	
	
	// Constructor
	// -----------------------------------------------------------------
	public PduiLookAndFeelConstants ( PduiOptions guiOptions )
	{
		// A colorset is chosen only when a database connection exists and no default background
		// color is set in the options; in every other case the index is 0.
		if ( ( Gui.myConnectionDB != null) && ( Gui.getOptions().defaultBackgroundColor == null ) )
		{
			// The per-database node replaces the fixed node, so the stored colorset read below is
			// the one saved for this database.
			prefs = Preferences.userRoot ( ).node ("/valdato/" + Gui.getTheGui().getDatabase()); 
			// With look and feel 3 and a default colorset of 0, the user's stored choice wins: the
			// "colorset" key is read and 0 is used when it is absent.
			if ( ( Gui.getOptions().getLookAndFeel() == 3 ) && ( PduiOptions.defaultColorset==0 ) )  // Last condition: Standard colorset
			{
				COLORSET_ID = prefs.getInt("colorset", PduiOptions.defaultColorset);    // Set colorset from local preferences  
			}
			else if ( ( Gui.getOptions().getLookAndFeel() == 3 ) && ( PduiOptions.defaultColorset>0 ) && ( PduiOptions.defaultColorset<COLORSET_NAMES.length ) )
			{
				// Reached only for a default colorset from 1 to 12; for example 4 gives index 4,
				// which is "5.Grün". A value of 13 or more, or a negative one, falls through to
				// index 0.
				COLORSET_ID = PduiOptions.defaultColorset;    // Set colorset from options
			}
			else COLORSET_ID=0;
		}
		else COLORSET_ID=0;

		myGuiOptions = guiOptions;
		
		// Runs after COLORSET_ID has been chosen, so it changes only where later preference reads
		// go; the node path is built from the connection object's string form.
		if (Gui.myConnectionDB!=null) prefs = Preferences.userRoot ( ).node ("/valdato/" + Gui.myConnectionDB); 
	}
	// -----------------------------------------------------------------
	
	// Setter for preview data
	public void setPreview(String name, Color[] colors)
	{
		// colors must hold at least ten entries in this order: panel dark and light, panel button
		// dark and light, toolbar background dark and light, toolbar button dark and light, then
		// first- and second-line highlight. A shorter array throws ArrayIndexOutOfBoundsException
		// partway through, leaving some preview fields set while isPreview stays false.
		PREVIEW_COLORSET_NAMES = name;
		PREVIEW_PANEL_BACKGROUND_DARK = colors[0];	
		PREVIEW_PANEL_BACKGROUND_LIGHT = colors[1];	
		PREVIEW_PANEL_BTN_ENABLED_DARK = colors[2];	
		PREVIEW_PANEL_BTN_ENABLED_LIGHT = colors[3];	

		PREVIEW_TOOLBAR_BACKGROUND_DARK = colors[4];
		PREVIEW_TOOLBAR_BACKGROUND_LIGHT = colors[5];
		PREVIEW_TOOLBAR_BTN_DARK = colors[6];
		PREVIEW_TOOLBAR_BTN_LIGHT = colors[7];		
		
		PREVIEW_FIRSTLINE_HIGHLIGHT = colors[8];		
		PREVIEW_SECONDLINE_HIGHLIGHT = colors[9];
		
		// Set last, so the getters switch to preview colors only after all ten are stored.
		isPreview = true;
	}
	
	// Reset preview data and repaint all open programs
	public void resetPreview()
	{
		// Cleared first, so the getters go back to the arrays before the preview fields turn null.
		isPreview = false;
		
		PREVIEW_COLORSET_NAMES = null;
		PREVIEW_PANEL_BACKGROUND_DARK = null;	
		PREVIEW_PANEL_BACKGROUND_LIGHT = null;	
		PREVIEW_PANEL_BTN_ENABLED_DARK = null;	
		PREVIEW_PANEL_BTN_ENABLED_LIGHT = null;	

		PREVIEW_TOOLBAR_BACKGROUND_DARK = null;
		PREVIEW_TOOLBAR_BACKGROUND_LIGHT = null;
		PREVIEW_TOOLBAR_BTN_DARK = null;
		PREVIEW_TOOLBAR_BTN_LIGHT = null;		
		
		PREVIEW_FIRSTLINE_HIGHLIGHT = null;		
		PREVIEW_SECONDLINE_HIGHLIGHT = null;
		
		// Repaints each open program window so it picks up the restored colors; every entry of
		// getOpenPrograms must be a JFrame, or the cast throws ClassCastException.
		for ( int i=0; i < Gui.getOpenPrograms().size(); i ++ )         
		{
			((JFrame) Gui.getOpenPrograms().get( i )).repaint();
		}
	}
	
	// Getters for predefined and custom colorsets
	public Color getCustomPanelBackground( int i)
	{
		// In preview mode this returns the dark panel preview color; otherwise i must be 0 to 12,
		// or ArrayIndexOutOfBoundsException is thrown.
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_PANEL_BACKGROUND_DARK;
		else return PduiLookAndFeelConstants.PREDEFINED_PANEL_BACKGROUND[i];
	}
	
	public Color getCustomPanelBackgroundDark ( int i)
	{
		// The dark and light pairs below give the two ends of a gradient for the chosen colorset.
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_PANEL_BACKGROUND_DARK;
		else return PduiLookAndFeelConstants.PREDEFINED_PANEL_BACKGROUND_DARK[i];
	}
	
	public Color getCustomPanelBackgroundLight ( int i)
	{
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_PANEL_BACKGROUND_LIGHT;
		else return PduiLookAndFeelConstants.PREDEFINED_PANEL_BACKGROUND_LIGHT[i];
	}
	
	public Color getCustomButtonEnabledDark ( int i)
	{
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_PANEL_BTN_ENABLED_DARK;
		else return PduiLookAndFeelConstants.PREDEFINED_PANEL_BTN_ENABLED_DARK[i];
	}
	
	public Color getCustomButtonEnabledLight ( int i)
	{
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_PANEL_BTN_ENABLED_LIGHT;
		else return PduiLookAndFeelConstants.PREDEFINED_PANEL_BTN_ENABLED_LIGHT[i];
	}
	
	public Color getCustomToolbarBackgroundDark ( int i)
	{
		// Outside preview mode this reads the panel background dark array, whose entries are the
		// same values as the toolbar background dark array.
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_TOOLBAR_BACKGROUND_DARK;
		else return PduiLookAndFeelConstants.PREDEFINED_PANEL_BACKGROUND_DARK[i];
	}
	
	public Color getCustomToolbarBackgroundLight ( int i)
	{
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_TOOLBAR_BACKGROUND_LIGHT;
		else return PduiLookAndFeelConstants.PREDEFINED_TOOLBAR_BACKGROUND_LIGHT[i];
	}
	
	public Color getCustomToolbarButtonDark ( int i)
	{
		// The toolbar button dark array holds the same values as the panel and toolbar background
		// dark arrays.
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_TOOLBAR_BTN_DARK;
		else return PduiLookAndFeelConstants.PREDEFINED_TOOLBAR_BTN_DARK[i];
	}
	
	public Color getCustomToolbarButtonLight ( int i)
	{
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_TOOLBAR_BTN_LIGHT;
		else return PduiLookAndFeelConstants.PREDEFINED_TOOLBAR_BTN_LIGHT[i];
	}
	
	public Color getCustomFirstLineHighlight_AsColorObj ( int i)
	{
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_FIRSTLINE_HIGHLIGHT;
		else return PduiLookAndFeelConstants.PREDEFINED_TABLE_FIRSTLINE_HIGHLIGHT[i];
	}
	
	public Color getCustomSecondLineHighlight_AsColorObj ( int i)                      // Get as Color object
	{
		// Preview mode ignores i and returns the color setPreview took from colors[9].
		if ( isPreview) return PduiLookAndFeelConstants.PREVIEW_SECONDLINE_HIGHLIGHT;
		else if ( (i==0) && ( PduiLookAndFeelConstants.PREDEFINED_TABLE_SECONDLINE_HIGHLIGHT[i].equals ( new Color ( 0, 5, 20 ) ) ) ) return new Color ( 235,240,255 );  
		else return PduiLookAndFeelConstants.PREDEFINED_TABLE_SECONDLINE_HIGHLIGHT[i];
	}
	
	/**
	 * Same lookup as the Color variant, but copies red, green and blue into a new DiffColor on
	 * each call.
	 */
	public DiffColor getCustomSecondLineHighlight_AsDiffColor ( int i)                 // Get as DiffColor
	{
		if ( isPreview) 
			{
				Color dummy = PduiLookAndFeelConstants.PREVIEW_SECONDLINE_HIGHLIGHT;
				DiffColor dCol = new DiffColor ( dummy.getRed(), dummy.getGreen(), dummy.getBlue() );
				
				return dCol;
			}
		else                                                          
		{
			Color dummy = PduiLookAndFeelConstants.PREDEFINED_TABLE_SECONDLINE_HIGHLIGHT[i];
			DiffColor dCol = new DiffColor ( dummy.getRed(), dummy.getGreen(), dummy.getBlue() );
			
			return dCol;
		}  
	}
	
	/**
	 * The fixed colors and sizes from here on ignore both the colorset and preview mode unless
	 * they call a getCustom... method.
	 */
	public Color getControlBorder ( ) 
	{ 
		return DEFAULT_CONTROL_BORDER; 
	}

	/**
	 * Follows the light panel background of the current colorset, so it changes with COLORSET_ID
	 * and with preview mode.
	 */
	public Color getTextBackgroundEnabled ( )      
	{ 
		return getCustomPanelBackgroundLight ( COLORSET_ID ); 
	}
	
	public Color getTextBackgroundFocused ( )   
	{
		return DEFAULT_TEXT_BACKGROUND_FOCUSED; 
	}
	
	public Color getTextBackgroundDisabled ( )
	{ 
		// A color set in the options overrides the built-in disabled background; null falls back
		// to the default.
		if ( myGuiOptions.lf_text_background_disabled != null )
			return myGuiOptions.lf_text_background_disabled;
		else
			return DEFAULT_TEXT_BACKGROUND_DISABLED; 
	}
	
	public Color getTextForeground ( ) 
	{
		return DEFAULT_TEXT_FOREGROUND; 
	}
	
	/**
	 * Reverse text foreground, status bar foreground and both mouseover getters all resolve to
	 * this same light panel background color.
	 */
	public Color getTextForegroundReverse ( )           
	{ 
		return getCustomPanelBackgroundLight ( COLORSET_ID );
	}
	
	public Color getTextBackgroundReverse ( )          
	{ 
		return DEFAULT_TEXT_BACKGROUND_REVERSE; 
	}

	public ImageIcon getCbButtonIcon ( )
	{ 
		return DEFAULT_CBBUTTON_ICON; 
	}
	
	public Color getProgressbarBackground ( )          
	{
		return DEFAULT_PROGRESSBAR_BACKGROUND; 
	}
	
	public Color getProgressbarStripes ( ) 
	{
		return DEFAULT_PROGRESSBAR_STRIPES; 
	}
	
	public Color getProgressbarColor ( ) 
	{
		return DEFAULT_PROGRESSBAR_COLOR; 
	}
	
	public Color getProgressbarText ( ) 
	{
		return DEFAULT_PROGRESSBAR_TEXT; 
	}
	
	public Color getStatusbarBackground ( ) 
	{
		return DEFAULT_STATUSBAR_BACKGROUND; 
	}
	
	/**
	 * Text on the fixed status bar background uses the colorset's light panel color.
	 */
	public Color getStatusbarForeground ( )         
	{ 
		return getCustomPanelBackgroundLight ( COLORSET_ID );
	}
	
	public Color getToolbarBackgroundLight ( )          
	{ 
		// The four toolbar getters pass the current colorset index to the matching getCustom...
		// lookup.
		return getCustomToolbarBackgroundLight ( COLORSET_ID );
	}
	
	public Color getToolbarBackgroundDark ( )          
	{ 
		return getCustomToolbarBackgroundDark ( COLORSET_ID );
	}
	
	public Color getToolbarButtonLight ( )          
	{ 
		return getCustomToolbarButtonLight ( COLORSET_ID );
	}
	
	public Color getToolbarButtonDark ( )          
	{ 
		return getCustomToolbarButtonDark ( COLORSET_ID );
	}
	
	public Color getScrollbarSliderDark( )                   
	{
		return DEFAULT_SCROLLBAR_SLIDER_DARK; 
	}
	
	public Color getScrollbarSliderLight( )                   
	{
		return DEFAULT_SCROLLBAR_SLIDER_LIGHT; 
	}
	
	public Color getScrollbarSliderBorder( )                   
	{
		return DEFAULT_SCROLLBAR_SLIDER_BORDER; 
	}
	
	/**
	 * The button gradient pair comes from the panel button arrays, so it changes with the colorset
	 * and preview.
	 */
	public Color getButtonEnabledLight( )                   
	{
		return getCustomButtonEnabledLight ( COLORSET_ID ); 
	}
	
	public Color getButtonEnabledDark( )                   
	{
		return getCustomButtonEnabledDark ( COLORSET_ID ); 
	}
	
	/**
	 * Returns the same values as getToolbarButtonLight and getToolbarButtonDark.
	 */
	public Color getButtonToolbarLight( )                   
	{
		return getCustomToolbarButtonLight ( COLORSET_ID );
	}
	
	public Color getButtonToolbarDark( )                   
	{
		return getCustomToolbarButtonDark ( COLORSET_ID );
	}
	
	public Color getButtonMouseoverLight( )                   
	{
		return getCustomPanelBackgroundLight ( COLORSET_ID );
	}
	
	/**
	 * The dark mouseover end also uses the light panel color, so the mouseover fill has no
	 * gradient.
	 */
	public Color getButtonMouseoverDark( )                   
	{
		return getCustomPanelBackgroundLight ( COLORSET_ID );
	}
	
	/**
	 * Button text shares the fixed text foreground color.
	 */
	public Color getButtonForeground( )                   
	{
		return getTextForeground ( );
	}
	
	/**
	 * Fixed at 15 for every colorset.
	 */
	public int getCellHeight ( ) 
	{
		return DEFAULT_CELLHEIGHT; 
	}
	
	public int getBorderWidth ( ) 
	{
		return DEFAULT_BORDER_WIDTH; 
	}
	
	public int getToolbarIconHeight ( ) 
	{
		return DEFAULT_TOOLBAR_ICON_HEIGHT; 
	}
	
	/**
	 * Width returns the height, so toolbar icons are square, 12 by 12.
	 */
	public int getToolbarIconWidth ( ) 
	{
		return getToolbarIconHeight(); 
	}
}
