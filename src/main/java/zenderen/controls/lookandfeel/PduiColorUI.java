/*
 * Lets the user assemble custom colour themes in a Swing window and preview them, then store,
 * change, delete and export them. ShowDialog copies the inherited predefined themes into eleven
 * parallel static string lists, which hold a placeholder entry at index 0. It then builds a form
 * with a theme combo box, a name field, ten hex colour fields and one shared colour chooser popup.
 * The preview button checks the input and sends the decoded colours to setPreview through
 * previewColorset, and the add button then edits the lists and the combo box together. The
 * remaining public methods resolve the active colorset ID from the stored value and the program
 * options, check it, and apply it to panels.
 */
package zenderen.controls.lookandfeel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalTime;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.Border;

import midevia.XYLayout;

import zenderen.Gui;
import zenderen.PduiBuilder;
import zenderen.PduiOptions;
import zenderen.misc.Messages;
import zenderen.misc.PduiIcon;

/**
 * Reads and drives inherited members it does not declare: COLORSET_NAMES, the PREDEFINED_* arrays,
 * COLORSET_ID, prefs, isPreview, setPreview, resetPreview and getCustomPanelBackground. Dialog
 * widgets and edit state are instance fields. The theme lists and the information label are static
 * so that the static exportList can reach them.
 */
public class PduiColorUI extends PduiLookAndFeelConstants
{
	// <Farbthema spezifsche Konstanten>
	
	// Listen der eigenen Farbthemen. Der erste Eintrag ist jeweils ein Platzhalter
	private ArrayList<String>		CUSTOM_COLORSET_LIST					= new ArrayList<String>();
	/**
	 * Parallel lists: index i of every CUSTOM_* list and of the combo box describes the same
	 * theme. Any add or remove must touch all eleven lists and the combo box at the same index, or
	 * later lookups by selIndex mix up themes. The lists stay null until ShowDialog runs.
	 */
	private static ArrayList<String>		CUSTOM_COLORSET_NAMES					= null;
	private static ArrayList<String>		CUSTOM_PANEL_BACKGROUND_DARK			= null;
	private static ArrayList<String>		CUSTOM_PANEL_BACKGROUND_LIGHT			= null;
	private static ArrayList<String>		CUSTOM_PANEL_BTN_ENABLED_DARK			= null;
	private static ArrayList<String>		CUSTOM_PANEL_BTN_ENABLED_LIGHT			= null;
	private static ArrayList<String>		CUSTOM_TOOLBAR_BACKGROUND_DARK			= null;
	private static ArrayList<String>		CUSTOM_TOOLBAR_BACKGROUND_LIGHT			= null;
	private static ArrayList<String>		CUSTOM_TOOLBAR_BTN_DARK					= null;
	private static ArrayList<String>		CUSTOM_TOOLBAR_BTN_LIGHT				= null;
	private static ArrayList<String>		CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT		= null;
	private static ArrayList<String>		CUSTOM_TABLE_SECONDLINE_HIGHLIGHT		= null;
	/**
	 * Set to true only when the preview button has checked every input and found it valid. The add
	 * button reads it to choose between storing the edited theme (true) and deleting the selected
	 * one (false, outside preview).
	 */
	private boolean isSuccess = false;
	/**
	 * Accepts a '#' followed by exactly six or three hex digits in either case. For example,
	 * "#1A2B3C" and "#fff" match, while "1A2B3C" (no '#') and "#12345" (five digits) do not.
	 */
	private static final String hexPattern = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
	/**
	 * Static so that exportList, which is static, can report the export path here. Each ShowDialog
	 * call replaces it with the label of the newest window.
	 */
	private static JLabel lblInformation = null;
	
	/**
	 * Its items are added from CUSTOM_COLORSET_NAMES in list order, so a combo index can be used
	 * directly as an index into the parallel lists.
	 */
	private JComboBox<String> cmbSelectColorset;
	private JButton btnShowPreset;
	private JButton btnAddPreset;
	private JButton btnExportPreset;
	/**
	 * Selection model of the dialog's colour chooser, assigned in ShowDialog. The focus listeners
	 * push a field's colour into it, and its change listener writes chooser picks back into a
	 * field.
	 */
	private javax.swing.colorchooser.ColorSelectionModel csm;
	/**
	 * Tells which field receives colours picked in the chooser: 1 and 2 are the panel background
	 * dark and light fields, 3 and 4 the panel button fields, 5 and 6 the toolbar background
	 * fields, 7 and 8 the toolbar button fields, and 9 and 10 the first and second table lines.
	 * The starting value -1 matches no case, so chooser changes are ignored until a colour field
	 * has had focus.
	 */
	private int lastFocusedInput = -1;
	private Color lastSelectedColor = new Color(0xffffff);
	
	/**
	 * Seven columns fit a full "#RRGGBB" value. The name field uses the same width.
	 */
	protected final JTextField inpColorset						= new JTextField(7);
	protected final JTextField inpPanelBgDark					= new JTextField(7);
	protected final JTextField inpPanelBtnDark					= new JTextField(7);
	protected final JTextField inpPanelBgLight					= new JTextField(7);
	protected final JTextField inpPanelBtnLight					= new JTextField(7);
	protected final JTextField inpToolbarBgDark					= new JTextField(7);
	protected final JTextField inpToolbarBtnDark				= new JTextField(7);
	protected final JTextField inpToolbarBgLight				= new JTextField(7);
	protected final JTextField inpToolbarBtnLight				= new JTextField(7);
	protected final JTextField inpTableFirstline				= new JTextField(7);
	protected final JTextField inpTableSecondline				= new JTextField(7);	
	
	/**
	 * Standard Konstruktor 
	 */
	public PduiColorUI(PduiOptions guiOptions) {
		super(guiOptions);
	}
	/** Konstruktor mit zusätzlichem, nicht verwendetem Parameter
	 * @param guiOptions (PduiOptions)
	 */
	public PduiColorUI(PduiOptions guiOptions, Object o) {
		super(guiOptions);
	}

	/**
	 * Builds and shows a new window each time it is called. The static lists are rebuilt from the
	 * predefined arrays on every call, so custom themes added in an earlier window that were not
	 * exported are dropped. The frame is placed at the parent frame's location, so
	 * myParent.getFrame() must return a frame.
	 */
	public void ShowDialog(PduiBuilder myParent)
	{
		Image icon = PduiIcon.getIcon("valdato.gif").getImage();

		// die globalen arraylist werden neu angelegt
		CUSTOM_COLORSET_NAMES					= new ArrayList<String>();
		CUSTOM_PANEL_BACKGROUND_DARK			= new ArrayList<String>();
		CUSTOM_PANEL_BACKGROUND_LIGHT			= new ArrayList<String>();
		CUSTOM_PANEL_BTN_ENABLED_DARK			= new ArrayList<String>();
		CUSTOM_PANEL_BTN_ENABLED_LIGHT			= new ArrayList<String>();
		CUSTOM_TOOLBAR_BACKGROUND_DARK			= new ArrayList<String>();
		CUSTOM_TOOLBAR_BACKGROUND_LIGHT			= new ArrayList<String>();
		CUSTOM_TOOLBAR_BTN_DARK					= new ArrayList<String>();
		CUSTOM_TOOLBAR_BTN_LIGHT				= new ArrayList<String>();
		CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT		= new ArrayList<String>();
		CUSTOM_TABLE_SECONDLINE_HIGHLIGHT		= new ArrayList<String>();
		
		//	Platzhalter-Eintrag an Position 0
		CUSTOM_COLORSET_NAMES.add(0,new String("Neue_Farbe"));
		// The white placeholder colours match hexPattern. The combo listener shows white
		// backgrounds for index 0 instead of decoding these entries.
		CUSTOM_PANEL_BACKGROUND_DARK.add(0,new String("#FFFFFF"));
		CUSTOM_PANEL_BACKGROUND_LIGHT.add(0,new String("#FFFFFF"));
		CUSTOM_PANEL_BTN_ENABLED_DARK.add(0,new String("#FFFFFF"));
		CUSTOM_PANEL_BTN_ENABLED_LIGHT.add(0,new String("#FFFFFF"));
		CUSTOM_TOOLBAR_BACKGROUND_DARK.add(0,new String("#FFFFFF"));
		CUSTOM_TOOLBAR_BACKGROUND_LIGHT.add(0,new String("#FFFFFF"));
		CUSTOM_TOOLBAR_BTN_DARK.add(0,new String("#FFFFFF"));
		CUSTOM_TOOLBAR_BTN_LIGHT.add(0,new String("#FFFFFF"));
		CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.add(0,new String("#FFFFFF"));
		CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.add(0,new String("#FFFFFF"));
		
		// Index i of the predefined arrays becomes index i+1 of the lists, after the placeholder.
		// getRGB returns ARGB, and for an opaque colour toHexString gives eight digits, so
		// substring(2) drops the alpha byte. For example, Color(0x1A2B3C) gives 0xFF1A2B3C, then
		// "ff1a2b3c", then "1a2b3c", and finally "#1A2B3C". Every PREDEFINED_* array needs at
		// least COLORSET_NAMES.length entries.
		for (int i=0; i<COLORSET_NAMES.length;i++) {
			CUSTOM_COLORSET_NAMES.add(i+1,COLORSET_NAMES[i]);
			CUSTOM_PANEL_BACKGROUND_DARK.add(i+1,"#"+Integer.toHexString(PREDEFINED_PANEL_BACKGROUND_DARK[i].getRGB()).substring(2).toUpperCase());
			CUSTOM_PANEL_BACKGROUND_LIGHT.add(i+1,"#"+Integer.toHexString(PREDEFINED_PANEL_BACKGROUND_LIGHT[i].getRGB()).substring(2).toUpperCase());
			CUSTOM_PANEL_BTN_ENABLED_DARK.add(i+1,"#"+Integer.toHexString(PREDEFINED_PANEL_BTN_ENABLED_DARK[i].getRGB()).substring(2).toUpperCase());
			CUSTOM_PANEL_BTN_ENABLED_LIGHT.add(i+1,"#"+Integer.toHexString(PREDEFINED_PANEL_BTN_ENABLED_LIGHT[i].getRGB()).substring(2).toUpperCase());
			CUSTOM_TOOLBAR_BACKGROUND_DARK.add(i+1,"#"+Integer.toHexString(PREDEFINED_TOOLBAR_BACKGROUND_DARK[i].getRGB()).substring(2).toUpperCase());
			CUSTOM_TOOLBAR_BACKGROUND_LIGHT.add(i+1,"#"+Integer.toHexString(PREDEFINED_TOOLBAR_BACKGROUND_LIGHT[i].getRGB()).substring(2).toUpperCase());
			CUSTOM_TOOLBAR_BTN_DARK.add(i+1,"#"+Integer.toHexString(PREDEFINED_TOOLBAR_BTN_DARK[i].getRGB()).substring(2).toUpperCase());
			CUSTOM_TOOLBAR_BTN_LIGHT.add(i+1,"#"+Integer.toHexString(PREDEFINED_TOOLBAR_BTN_LIGHT[i].getRGB()).substring(2).toUpperCase());
			CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.add(i+1,"#"+Integer.toHexString(PREDEFINED_TABLE_FIRSTLINE_HIGHLIGHT[i].getRGB()).substring(2).toUpperCase());
			CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.add(i+1,"#"+Integer.toHexString(PREDEFINED_TABLE_SECONDLINE_HIGHLIGHT[i].getRGB()).substring(2).toUpperCase());
		}
		
		// The fixed, non-resizable 420 by 374 size matches the XYLayout size of the content panel.
		// Always-on-top keeps the dialog above the program frames that repaint during a preview.
		JFrame frame = new JFrame(Messages.getString("PduiColorUI.Fenstertitel"));
		frame.setLocation(myParent.getFrame().getLocation());
		frame.setSize(420, 374);
		frame.setIconImage(icon);
		frame.setAlwaysOnTop(true);
		frame.setResizable(false);

		// Children are placed with "x,y" constraint strings. The sub-panels stack at y 0, 60, 135,
		// 210 and 285, and the half-width panels sit side by side at x 0 and 210.
		JPanel contentPanel = new JPanel(new XYLayout(420,374));
		
		JPanel pnlColorset = new JPanel(new XYLayout(420,60));
		JPanel pnlPanelBg = new JPanel(new XYLayout(210,75));
		JPanel pnlPanelBtn = new JPanel(new XYLayout(210,75));
		JPanel pnlToolbarBg = new JPanel(new XYLayout(210,75));
		JPanel pnlToolbarBtn = new JPanel(new XYLayout(210,75));
		JPanel pnlTableLines = new JPanel(new XYLayout(210,75));
		JPanel pnlInfo = new JPanel(new XYLayout(420,60));
		
		Border panelBorder = BorderFactory.createEtchedBorder();
		
		pnlColorset.setBorder(panelBorder);
		pnlInfo.setBorder(panelBorder);
		
		JLabel lblColorset = new JLabel("Verfübare Themes");
		JLabel lblPanelBg = new JLabel("Panel-Hintergrund");
		JLabel lblPanelBtn = new JLabel("Panel-Buttons");
		JLabel lblToolbarBg = new JLabel("Toolbar-Hintergrund");
		JLabel lblToolbarBtn = new JLabel("Toolbar-Buttons");
		JLabel lblTableLines = new JLabel("Tabellen-Zeilen");
		
		lblInformation = new JLabel ("--> Informationen und Fehlermeldungen werden hier angezeigt <--");
		
		lblColorset.setFont ( new Font ( lblColorset.getFont().getName(), Font.BOLD,lblColorset.getFont().getSize() ));
		lblPanelBg.setFont (  new Font ( lblPanelBg.getFont().getName(), Font.BOLD, lblPanelBg.getFont().getSize() ));
		lblPanelBtn.setFont (  new Font ( lblPanelBtn.getFont().getName(), Font.BOLD, lblPanelBtn.getFont().getSize() ));
		lblToolbarBg.setFont (  new Font ( lblToolbarBg.getFont().getName(), Font.BOLD, lblToolbarBg.getFont().getSize() ));
		lblToolbarBtn.setFont (  new Font ( lblToolbarBtn.getFont().getName(), Font.BOLD, lblToolbarBtn.getFont().getSize() ));
		lblTableLines.setFont (  new Font ( lblTableLines.getFont().getName(), Font.BOLD, lblColorset.getFont().getSize() ));
		
		pnlColorset.add("5,5",lblColorset);
		pnlPanelBg.add("5,5",lblPanelBg);
		pnlPanelBtn.add("5,5",lblPanelBtn);
		pnlToolbarBg.add("5,5",lblToolbarBg);
		pnlToolbarBtn.add("5,5",lblToolbarBtn);
		pnlTableLines.add("5,5",lblTableLines);
		
		pnlInfo.add("5,5",lblInformation);
		
		pnlColorset.add("215,30",new JLabel("Thema benennen"));
		
		pnlPanelBg.add("15,25",new JLabel("Verlauf-Dunkel"));
		pnlPanelBtn.add("15,25",new JLabel("Verlauf-Dunkel"));
		pnlPanelBg.add("15,50",new JLabel("Verlauf-Hell"));
		pnlPanelBtn.add("15,50",new JLabel("Verlauf-Hell"));
		
		pnlToolbarBg.add("15,25",new JLabel("Verlauf-Dunkel"));
		pnlToolbarBtn.add("15,25",new JLabel("Verlauf-Dunkel"));
		pnlToolbarBg.add("15,50",new JLabel("Verlauf-Hell"));
		pnlToolbarBtn.add("15,50",new JLabel("Verlauf-Hell"));
		
		pnlTableLines.add("15,25",new JLabel("1. Zeile"));
		pnlTableLines.add("15,50",new JLabel("2. Zeile"));
		
		pnlColorset.add("320,25",inpColorset);
		pnlPanelBg.add("110,20",inpPanelBgDark);
		pnlPanelBtn.add("110,20",inpPanelBtnDark);
		pnlPanelBg.add("110,45",inpPanelBgLight);
		pnlPanelBtn.add("110,45",inpPanelBtnLight);
		pnlToolbarBg.add("110,20",inpToolbarBgDark);
		pnlToolbarBtn.add("110,20",inpToolbarBtnDark);
		pnlToolbarBg.add("110,45",inpToolbarBgLight);
		pnlToolbarBtn.add("110,45",inpToolbarBtnLight);
		pnlTableLines.add("110,20",inpTableFirstline);
		pnlTableLines.add("110,45",inpTableSecondline);
		
		// The form starts on the placeholder entry: the name "Neue_Farbe" and white in every
		// colour field. This matches the combo box selecting index 0 further down.
		inpColorset.setText(CUSTOM_COLORSET_NAMES.get(0));
		inpPanelBgDark.setText(CUSTOM_PANEL_BACKGROUND_DARK.get(0));
		inpPanelBtnDark.setText(CUSTOM_PANEL_BTN_ENABLED_DARK.get(0));
		inpPanelBgLight.setText( CUSTOM_PANEL_BACKGROUND_LIGHT.get(0));
		inpPanelBtnLight.setText( CUSTOM_PANEL_BTN_ENABLED_LIGHT.get(0));
		inpToolbarBgDark.setText(CUSTOM_TOOLBAR_BACKGROUND_DARK.get(0));
		inpToolbarBtnDark.setText(CUSTOM_TOOLBAR_BTN_DARK.get(0));
		inpToolbarBgLight.setText(CUSTOM_TOOLBAR_BACKGROUND_LIGHT.get(0));
		inpToolbarBtnLight.setText(CUSTOM_TOOLBAR_BTN_LIGHT.get(0));
		inpTableFirstline.setText(CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.get(0));
		inpTableSecondline.setText(CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.get(0));
		
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpPanelBgDark.addFocusListener(new java.awt.event.FocusListener()
		{
			// Stores this field's code before setting the chooser colour. If the chooser colour
			// changes, the change listener already writes back into this same field and normalises
			// its text to upper case, for example "#abc123" becomes "#ABC123". Color.decode throws
			// NumberFormatException when the text is not a number.
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 1;
				lastSelectedColor = Color.decode(inpPanelBgDark.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			// Keeps the same code when focus moves away, so colours picked in the popup chooser,
			// which takes the focus, still go to this field. The nine listeners below work the
			// same way with codes 2 to 10.
			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 1;
			}
		});
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpPanelBgLight.addFocusListener(new java.awt.event.FocusListener()
		{
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 2;
				lastSelectedColor = Color.decode(inpPanelBgLight.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 2;
			}
		});
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpPanelBtnDark.addFocusListener(new java.awt.event.FocusListener()
		{
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 3;
				lastSelectedColor = Color.decode(inpPanelBtnDark.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 3;
			}
		});
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpPanelBtnLight.addFocusListener(new java.awt.event.FocusListener()
		{
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 4;
				lastSelectedColor = Color.decode(inpPanelBtnLight.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 4;
			}
		});
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpToolbarBgDark.addFocusListener(new java.awt.event.FocusListener()
		{
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 5;
				lastSelectedColor = Color.decode(inpToolbarBgDark.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 5;
			}
		});
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpToolbarBgLight.addFocusListener(new java.awt.event.FocusListener()
		{
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 6;
				lastSelectedColor = Color.decode(inpToolbarBgLight.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 6;
			}
		});
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpToolbarBtnDark.addFocusListener(new java.awt.event.FocusListener()
		{
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 7;
				lastSelectedColor = Color.decode(inpToolbarBtnDark.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 7;
			}
		});
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpToolbarBtnLight.addFocusListener(new java.awt.event.FocusListener()
		{
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 8;
				lastSelectedColor = Color.decode(inpToolbarBtnLight.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 8;
			}
		});
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpTableFirstline.addFocusListener(new java.awt.event.FocusListener()
		{
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 9;
				lastSelectedColor = Color.decode(inpTableFirstline.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 9;
			}
		});
		
		/**
		 * Anlegen eines Listeners für das Texteingabefeld
		 */
		inpTableSecondline.addFocusListener(new java.awt.event.FocusListener()
		{
			public void focusGained(FocusEvent arg0)
			{
				lastFocusedInput = 10;
				lastSelectedColor = Color.decode(inpTableSecondline.getText().replace("#", "0x"));
				csm.setSelectedColor(lastSelectedColor);
			}

			public void focusLost(FocusEvent arg0)
			{
				lastFocusedInput = 10;
			}
		});
		
		// Takes the last chooser panel whose display name is exactly "HSV". If no panel has that
		// name, hsvIndex stays 0 and the first panel is used.
		int hsvIndex = 0;
		// look for the HSV panel of the color chooser
		final javax.swing.JColorChooser colorChooser = new javax.swing.JColorChooser();
		javax.swing.colorchooser.AbstractColorChooserPanel[] panels = colorChooser.getChooserPanels();
		for (int i = 0; i < panels.length; ++i)
		{
		    if (panels[i].getDisplayName().equals("HSV"))
		    {
		        hsvIndex = i;
		    }
		}
		
		// nur das HSV-Panel (bzw. das erste Panel) verwenden
		int finalIndex = Math.min(hsvIndex, panels.length-1);
		// The chooser keeps only the selected panel, so the popup shows a single colour picker.
		colorChooser.setChooserPanels(new javax.swing.colorchooser.AbstractColorChooserPanel[] { panels[finalIndex] });
		
		// Assigned before the frame becomes visible, so csm is set before any focus listener above
		// can use it.
		csm = colorChooser.getSelectionModel();
		javax.swing.event.ChangeListener colorListener = new javax.swing.event.ChangeListener() {

			// Formats the chooser colour the same way as the predefined colours and writes it into
			// the field chosen by lastFocusedInput, then paints that field with the colour. For
			// example, Color(255,128,0) gives getRGB 0xFFFF8000, then "ffff8000", then "#FF8000",
			// and the field turns orange.
			public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
			      Color newColor = colorChooser.getColor();
			      
			      switch ( lastFocusedInput )
			      {
			      case 1: inpPanelBgDark.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpPanelBgDark.setBackground(Color.decode(inpPanelBgDark.getText().replace("#", "0x"))); break;
			      case 2: inpPanelBgLight.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpPanelBgLight.setBackground(Color.decode(inpPanelBgLight.getText().replace("#", "0x"))); break;
			      case 3: inpPanelBtnDark.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpPanelBtnDark.setBackground(Color.decode(inpPanelBtnDark.getText().replace("#", "0x"))); break;
			      case 4: inpPanelBtnLight.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpPanelBtnLight.setBackground(Color.decode(inpPanelBtnLight.getText().replace("#", "0x"))); break;
			      case 5: inpToolbarBgDark.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpToolbarBgDark.setBackground(Color.decode(inpToolbarBgDark.getText().replace("#", "0x"))); break;
			      case 6: inpToolbarBgLight.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpToolbarBgLight.setBackground(Color.decode(inpToolbarBgLight.getText().replace("#", "0x"))); break;
			      case 7: inpToolbarBtnDark.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpToolbarBtnDark.setBackground(Color.decode(inpToolbarBtnDark.getText().replace("#", "0x"))); break;
			      case 8: inpToolbarBtnLight.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpToolbarBtnLight.setBackground(Color.decode(inpToolbarBtnLight.getText().replace("#", "0x"))); break;
			      case 9: inpTableFirstline.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpTableFirstline.setBackground(Color.decode(inpTableFirstline.getText().replace("#", "0x"))); break;
			      case 10: inpTableSecondline.setText("#"+Integer.toHexString(newColor.getRGB()).substring(2).toUpperCase()); inpTableSecondline.setBackground(Color.decode(inpTableSecondline.getText().replace("#", "0x"))); break;
			      default: break;
			      }
			  }
			};
			// add listener to color model
			csm.addChangeListener(colorListener);
			// A single popup holding the chooser is shared by all ten colour fields. Whichever
			// field was focused last decides where picks land.
			JPopupMenu hsvPopup = new JPopupMenu();
			hsvPopup.add(colorChooser);
			// Popup mit dem Farbwähler an die Eingabefelder hängen
			inpPanelBgDark.add(hsvPopup);
			inpPanelBgLight.add(hsvPopup);
			inpPanelBtnDark.add(hsvPopup);
			inpPanelBtnLight.add(hsvPopup);
			inpToolbarBgDark.add(hsvPopup);
			inpToolbarBgLight.add(hsvPopup);
			inpToolbarBtnDark.add(hsvPopup);
			inpToolbarBtnLight.add(hsvPopup);
			inpTableFirstline.add(hsvPopup);
			inpTableSecondline.add(hsvPopup);
			
			// Registers the shared popup as each colour field's context menu, so the platform
			// popup trigger on any field opens the chooser.
			inpPanelBgDark.setComponentPopupMenu(hsvPopup);
			inpPanelBgLight.setComponentPopupMenu(hsvPopup);
			inpPanelBtnDark.setComponentPopupMenu(hsvPopup);
			inpPanelBtnLight.setComponentPopupMenu(hsvPopup);
			inpToolbarBgDark.setComponentPopupMenu(hsvPopup);
			inpToolbarBgLight.setComponentPopupMenu(hsvPopup);
			inpToolbarBtnDark.setComponentPopupMenu(hsvPopup);
			inpToolbarBtnLight.setComponentPopupMenu(hsvPopup);
			inpTableFirstline.setComponentPopupMenu(hsvPopup);
			inpTableSecondline.setComponentPopupMenu(hsvPopup);
			
		// Toggle button: the inherited isPreview flag decides whether a click checks the input and
		// enters preview, or leaves preview.
		btnShowPreset = new JButton();
		btnShowPreset.setText("Vorschau");
		btnShowPreset.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				// Entering preview: isSuccess starts as true, and every failed check sets it to
				// false, paints the failing field red and leaves that field editable.
				if (!isPreview) {
				isSuccess = true;
				lblInformation.setForeground(Color.BLACK);
				lblInformation.setText("");
  
				// The name must have at least three characters and must not equal the placeholder
				// name, ignoring case. For example, "ab" fails the length check and "neue_farbe"
				// fails the second check, and in both cases the colour fields are not checked.
				if (inpColorset.getText().length()<3) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Name zu kurz. Es werden mindestens 3 Zeichen benötigt");
					inpColorset.setBackground(Color.RED);
					inpColorset.setEditable(true);
					isSuccess = false;
				} else if (inpColorset.getText().equalsIgnoreCase(CUSTOM_COLORSET_NAMES.get(0).toString())) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Bitte einen anderen Namen für das Farbthema angeben");
					inpColorset.setBackground(Color.RED);
					inpColorset.setEditable(true);
					isSuccess = false;
				} else if (isSuccess) {
					inpColorset.setBackground(Color.GREEN);

				// A valid field is painted in its own colour and locked, so it cannot change
				// during the preview. An invalid field stays red and editable.
				if (!inpPanelBgDark.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpPanelBgDark.setBackground(Color.RED);
					inpPanelBgDark.setEditable(true);
					isSuccess = false;
				} else {
					inpPanelBgDark.setBackground(Color.decode(inpPanelBgDark.getText().replace("#", "0x")));
					inpPanelBgDark.setEditable(false);
				}
				
				if (!inpPanelBgLight.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpPanelBgLight.setBackground(Color.RED);
					inpPanelBgLight.setEditable(true);
					isSuccess = false;
				}else {
					inpPanelBgLight.setBackground(Color.decode(inpPanelBgLight.getText().replace("#", "0x")));
					inpPanelBgLight.setEditable(false);
				}
				
				if (!inpPanelBtnDark.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpPanelBtnDark.setBackground(Color.RED);
					inpPanelBtnDark.setEditable(true);
					isSuccess = false;
				} else {
					inpPanelBtnDark.setBackground(Color.decode(inpPanelBtnDark.getText().replace("#", "0x")));
					inpPanelBtnDark.setEditable(false);
				}
				
				if (!inpPanelBtnLight.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpPanelBtnLight.setBackground(Color.RED);
					inpPanelBtnLight.setEditable(true);
					isSuccess = false;
				} else {
					inpPanelBtnLight.setBackground(Color.decode(inpPanelBtnLight.getText().replace("#", "0x")));
					inpPanelBtnLight.setEditable(false);
				}
				
				if (!inpToolbarBgDark.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpToolbarBgDark.setBackground(Color.RED);
					inpToolbarBgDark.setEditable(true);
					isSuccess = false;
				} else {
					inpToolbarBgDark.setBackground(Color.decode(inpToolbarBgDark.getText().replace("#", "0x")));
					inpToolbarBgDark.setEditable(false);
				}
				
				if (!inpToolbarBgLight.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpToolbarBgLight.setBackground(Color.RED);
					inpToolbarBgLight.setEditable(true);
					isSuccess = false;
				} else {
					inpToolbarBgLight.setBackground(Color.decode(inpToolbarBgLight.getText().replace("#", "0x")));
					inpToolbarBgLight.setEditable(false);
				}
				
				if (!inpToolbarBtnDark.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpToolbarBtnDark.setBackground(Color.RED);
					inpToolbarBtnDark.setEditable(true);
					isSuccess = false;
				} else {
					inpToolbarBtnDark.setBackground(Color.decode(inpToolbarBtnDark.getText().replace("#", "0x")));
					inpToolbarBtnDark.setEditable(false);
				}
				
				if (!inpToolbarBtnLight.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpToolbarBtnLight.setBackground(Color.RED);
					inpToolbarBtnLight.setEditable(true);
					isSuccess = false;
				} else {
					inpToolbarBtnLight.setBackground(Color.decode(inpToolbarBtnLight.getText().replace("#", "0x")));
					inpToolbarBtnLight.setEditable(false);
				}
				
				if (!inpTableFirstline.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpTableFirstline.setBackground(Color.RED);
					inpTableFirstline.setEditable(true);
					isSuccess = false;
				} else {
					inpTableFirstline.setBackground(Color.decode(inpTableFirstline.getText().replace("#", "0x")));
					inpTableFirstline.setEditable(false);
				}
				
				if (!inpTableSecondline.getText().matches(hexPattern)) {
					lblInformation.setForeground(Color.RED);
					lblInformation.setText("Falsches Format! HEX-Format erwartet.");
					inpTableSecondline.setBackground(Color.RED);
					inpTableSecondline.setEditable(true);
					isSuccess = false;
				} else {
					inpTableSecondline.setBackground(Color.decode(inpTableSecondline.getText().replace("#", "0x")));
					inpTableSecondline.setEditable(false);
				}
				
				lblInformation.setText("Vorschaumodus aktiv");
				
				}
				} else {
						// Leaving preview: each colour field is repainted from its current text,
						// every field is unlocked, and isSuccess is set to false so the code below
						// takes the "preview deactivated" branch.
						if (cmbSelectColorset.getSelectedIndex()>=0) {
							
							inpColorset.setBackground(Color.WHITE);
						
							inpPanelBgDark.setBackground(Color.decode(inpPanelBgDark.getText().replace("#", "0x")));
							inpPanelBgLight.setBackground(Color.decode(inpPanelBgLight.getText().replace("#", "0x")));
							inpPanelBtnDark.setBackground(Color.decode(inpPanelBtnDark.getText().replace("#", "0x")));
							inpPanelBtnLight.setBackground(Color.decode(inpPanelBtnLight.getText().replace("#", "0x")));
							inpToolbarBgDark.setBackground(Color.decode(inpToolbarBgDark.getText().replace("#", "0x")));
							inpToolbarBgLight.setBackground(Color.decode(inpToolbarBgLight.getText().replace("#", "0x")));
							inpToolbarBtnDark.setBackground(Color.decode(inpToolbarBtnDark.getText().replace("#", "0x")));
							inpToolbarBtnLight.setBackground(Color.decode(inpToolbarBtnLight.getText().replace("#", "0x")));
							inpTableFirstline.setBackground(Color.decode(inpTableFirstline.getText().replace("#", "0x")));
							inpTableSecondline.setBackground(Color.decode(inpTableSecondline.getText().replace("#", "0x")));
							}
					
						inpColorset.setEditable(true);
					
						inpPanelBgDark.setEditable(true);
						inpPanelBgLight.setEditable(true);
						inpPanelBtnDark.setEditable(true);
						inpPanelBtnLight.setEditable(true);
				
						inpToolbarBgDark.setEditable(true);
						inpToolbarBgLight.setEditable(true);
						inpToolbarBtnDark.setEditable(true);
						inpToolbarBtnLight.setEditable(true);
				
						inpTableFirstline.setEditable(true);
						inpTableSecondline.setEditable(true);
						
							resetPreview();
						
						lblInformation.setText("Vorschaumodus verlassen");
						isSuccess = false;
				}
				// Runs after either branch. isSuccess is true only when preview was just entered
				// with valid input.
				if (isSuccess) {
					btnShowPreset.setText("Zurück");
					cmbSelectColorset.setEnabled(false);
					// A name that differs from the selected combo item makes the add button store
					// a theme under that name, labelled "Hinzufügen".
					if (cmbSelectColorset.getSelectedIndex()>=0&&!cmbSelectColorset.getSelectedItem().toString().equalsIgnoreCase(inpColorset.getText())) {
						btnAddPreset.setText("Hinzufügen");
						btnAddPreset.setEnabled(true);
					} else {
						int selIndex = cmbSelectColorset.getSelectedIndex();
						// When the name is unchanged and all ten colours equal the stored entry at
						// selIndex, there is nothing to save and the add button is disabled.
						// Otherwise it is labelled "Ändern".
						if (
								cmbSelectColorset.getItemAt(selIndex).toString().equals(inpColorset.getText())&&
								CUSTOM_PANEL_BACKGROUND_DARK.get(selIndex).equals(inpPanelBgDark.getText())&&
								CUSTOM_PANEL_BACKGROUND_LIGHT.get(selIndex).equals(inpPanelBgLight.getText())&&
								CUSTOM_PANEL_BTN_ENABLED_DARK.get(selIndex).equals(inpPanelBtnDark.getText())&&
								CUSTOM_PANEL_BTN_ENABLED_LIGHT.get(selIndex).equals(inpPanelBtnLight.getText())&&
								CUSTOM_TOOLBAR_BACKGROUND_DARK.get(selIndex).equals(inpToolbarBgDark.getText())&&
								CUSTOM_TOOLBAR_BACKGROUND_LIGHT.get(selIndex).equals(inpToolbarBgLight.getText())&&
								CUSTOM_TOOLBAR_BTN_DARK.get(selIndex).equals(inpToolbarBtnDark.getText())&&
								CUSTOM_TOOLBAR_BTN_LIGHT.get(selIndex).equals(inpToolbarBtnLight.getText())&&
								CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.get(selIndex).equals(inpTableFirstline.getText())&&
								CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.get(selIndex).equals(inpTableSecondline.getText())
								) {
							btnAddPreset.setEnabled(false);
						} else {
							btnAddPreset.setText("Ändern");
							btnAddPreset.setEnabled(true);
						}
					}
					
					// Den aktuellen Bearbeitungsstand an die Vorschau schicken
					String[] themeToPreview = new String[10];
					// The array order here, panel background dark and light, panel button dark and
					// light, toolbar background dark and light, toolbar button dark and light,
					// then the two table lines, is the order previewColorset decodes and
					// setPreview receives.
					themeToPreview[0] = inpPanelBgDark.getText().toString();
					themeToPreview[1] = inpPanelBgLight.getText().toString();
					themeToPreview[2] = inpPanelBtnDark.getText().toString();
					themeToPreview[3] = inpPanelBtnLight.getText().toString();
					
					themeToPreview[4] = inpToolbarBgDark.getText().toString();
					themeToPreview[5] = inpToolbarBgLight.getText().toString();
					themeToPreview[6] = inpToolbarBtnDark.getText().toString();
					themeToPreview[7] = inpToolbarBtnLight.getText().toString();
					
					themeToPreview[8] = inpTableFirstline.getText().toString();
					themeToPreview[9] = inpTableSecondline.getText().toString();
					
					previewColorset(inpColorset.getText().toString(),themeToPreview);
					
				} else { // preview deactivated
					// The combo box is unlocked again. Only a stored entry (index above 0) can be
					// deleted, so the placeholder leaves the add button disabled.
					btnShowPreset.setText("Vorschau");
					cmbSelectColorset.setEnabled(true);
					btnAddPreset.setEnabled(false);
					if (cmbSelectColorset.getSelectedIndex()>0) {
						btnAddPreset.setText("Löschen");
						btnAddPreset.setEnabled(true);
					}
					resetPreview();
				}
			}
		});
		
		// One button with three roles, shown by its label. After a successful preview it stores
		// the edit as a new or changed theme; outside preview it deletes the selected entry.
		btnAddPreset = new JButton();
		btnAddPreset.setText("Hinzufügen");
		btnAddPreset.setEnabled(false);
		btnAddPreset.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				int selIndex;
				// Leaves preview first, then works on the field texts, which the preview just
				// checked against hexPattern.
				if (isSuccess) {
					btnShowPreset.setText("Vorschau");
					btnAddPreset.setEnabled(false);
					cmbSelectColorset.setEnabled(true);
					
					resetPreview();
					
					// Snapshots every field before the lists change, because the field texts are
					// replaced further down.
					selIndex = cmbSelectColorset.getSelectedIndex();
					String tmpName = inpColorset.getText();
					String tmpPanelBgDark = inpPanelBgDark.getText();
					String tmpPanelBgLight = inpPanelBgLight.getText();
					String tmpPanelBtnDark = inpPanelBtnDark.getText();
					String tmpPanelBtnLight = inpPanelBtnLight.getText();
					String tmpToolbarBgDark = inpToolbarBgDark.getText();
					String tmpToolbarBgLight = inpToolbarBgLight.getText();
					String tmpToolbarBtnDark = inpToolbarBtnDark.getText();
					String tmpToolbarBtnLight = inpToolbarBtnLight.getText();
					String tmpTableFirstline = inpTableFirstline.getText();
					String tmpTableSecondline = inpTableSecondline.getText();
					
					// neues Thema
					if (selIndex==0) {
						CUSTOM_COLORSET_NAMES.add(tmpName);
						CUSTOM_PANEL_BACKGROUND_DARK.add(tmpPanelBgDark);
						CUSTOM_PANEL_BACKGROUND_LIGHT.add(tmpPanelBgLight);
						CUSTOM_PANEL_BTN_ENABLED_DARK.add(tmpPanelBtnDark);
						CUSTOM_PANEL_BTN_ENABLED_LIGHT.add(tmpPanelBtnLight);
						CUSTOM_TOOLBAR_BACKGROUND_DARK.add(tmpToolbarBgDark);
						CUSTOM_TOOLBAR_BACKGROUND_LIGHT.add(tmpToolbarBgLight);
						CUSTOM_TOOLBAR_BTN_DARK.add(tmpToolbarBtnDark);
						CUSTOM_TOOLBAR_BTN_LIGHT.add(tmpToolbarBtnLight);
						CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.add(tmpTableFirstline);
						CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.add(tmpTableSecondline);
						
						// The combo item is appended with the same list entry, which keeps the
						// combo index equal to the list index.
						cmbSelectColorset.addItem(new String(CUSTOM_COLORSET_NAMES.get(CUSTOM_COLORSET_NAMES.size()-1)));
						
						// The new theme is the last entry, so the name field is reloaded from that
						// index.
						selIndex = cmbSelectColorset.getItemCount()-1;
						inpColorset.setText(CUSTOM_COLORSET_NAMES.get(selIndex));
						inpColorset.setBackground(Color.WHITE);
						lblInformation.setForeground(Color.BLACK);
						lblInformation.setText("Das Farbthema ["+tmpName+"] wurde neu erstellt und hinzugefügt");
					} else if (selIndex>0&&cmbSelectColorset.getItemAt(selIndex).toString().equals(tmpName)) {
						cmbSelectColorset.removeItemAt(selIndex);
						CUSTOM_COLORSET_NAMES.remove(selIndex);
						CUSTOM_PANEL_BACKGROUND_DARK.remove(selIndex);
						CUSTOM_PANEL_BACKGROUND_LIGHT.remove(selIndex);
						CUSTOM_PANEL_BTN_ENABLED_DARK.remove(selIndex);
						CUSTOM_PANEL_BTN_ENABLED_LIGHT.remove(selIndex);
						CUSTOM_TOOLBAR_BACKGROUND_DARK.remove(selIndex);
						CUSTOM_TOOLBAR_BACKGROUND_LIGHT.remove(selIndex);
						CUSTOM_TOOLBAR_BTN_DARK.remove(selIndex);
						CUSTOM_TOOLBAR_BTN_LIGHT.remove(selIndex);
						CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.remove(selIndex);
						CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.remove(selIndex);
						
						CUSTOM_COLORSET_NAMES.add(tmpName);
						CUSTOM_PANEL_BACKGROUND_DARK.add(tmpPanelBgDark);
						CUSTOM_PANEL_BACKGROUND_LIGHT.add(tmpPanelBgLight);
						CUSTOM_PANEL_BTN_ENABLED_DARK.add(tmpPanelBtnDark);
						CUSTOM_PANEL_BTN_ENABLED_LIGHT.add(tmpPanelBtnLight);
						CUSTOM_TOOLBAR_BACKGROUND_DARK.add(tmpToolbarBgDark);
						CUSTOM_TOOLBAR_BACKGROUND_LIGHT.add(tmpToolbarBgLight);
						CUSTOM_TOOLBAR_BTN_DARK.add(tmpToolbarBtnDark);
						CUSTOM_TOOLBAR_BTN_LIGHT.add(tmpToolbarBtnLight);
						CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.add(tmpTableFirstline);
						CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.add(tmpTableSecondline);
						
						cmbSelectColorset.addItem(new String(CUSTOM_COLORSET_NAMES.get(CUSTOM_COLORSET_NAMES.size()-1)));
						
						selIndex = cmbSelectColorset.getItemCount()-1;
						inpColorset.setText(CUSTOM_COLORSET_NAMES.get(CUSTOM_COLORSET_NAMES.size()-1));
						inpColorset.setBackground(Color.WHITE);
						lblInformation.setForeground(Color.BLACK);
						lblInformation.setText("Das Farbthema ["+tmpName+"] wurde geändert");
					
					} else {
					// The name differs from the selected stored entry, so the edit is appended as
					// an extra theme and the selected entry is kept.
					CUSTOM_COLORSET_NAMES.add(tmpName);
					CUSTOM_PANEL_BACKGROUND_DARK.add(tmpPanelBgDark);
					CUSTOM_PANEL_BACKGROUND_LIGHT.add(tmpPanelBgLight);
					CUSTOM_PANEL_BTN_ENABLED_DARK.add(tmpPanelBtnDark);
					CUSTOM_PANEL_BTN_ENABLED_LIGHT.add(tmpPanelBtnLight);
					CUSTOM_TOOLBAR_BACKGROUND_DARK.add(tmpToolbarBgDark);
					CUSTOM_TOOLBAR_BACKGROUND_LIGHT.add(tmpToolbarBgLight);
					CUSTOM_TOOLBAR_BTN_DARK.add(tmpToolbarBtnDark);
					CUSTOM_TOOLBAR_BTN_LIGHT.add(tmpToolbarBtnLight);
					CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.add(tmpTableFirstline);
					CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.add(tmpTableSecondline);
					
					cmbSelectColorset.addItem(new String(CUSTOM_COLORSET_NAMES.get(CUSTOM_COLORSET_NAMES.size()-1)));
					
					selIndex = cmbSelectColorset.getItemCount()-1;
					inpColorset.setText(CUSTOM_COLORSET_NAMES.get(CUSTOM_COLORSET_NAMES.size()-1));
					inpColorset.setBackground(Color.WHITE);
					lblInformation.setForeground(Color.BLACK);
					lblInformation.setText("Ein neues Farbthema ["+tmpName+"] wurde hinzugefügt");
					}
					// Selects the entry just stored. Export is enabled only after a theme has been
					// stored here.
					cmbSelectColorset.setSelectedIndex(selIndex);
					btnExportPreset.setEnabled(true);
					isSuccess = false;
				} else if (!isSuccess&&!isPreview) {
					if (cmbSelectColorset.getSelectedIndex()>0) {
						selIndex = cmbSelectColorset.getSelectedIndex();
						// The combo item is removed first, and the message reads the name from the
						// list before the list entries at the same index are removed, so it shows
						// the deleted theme's name.
						cmbSelectColorset.removeItemAt(selIndex);
						lblInformation.setForeground(Color.BLACK);
						lblInformation.setText("Das Farbthema ["+CUSTOM_COLORSET_NAMES.get(selIndex)+"] wurde gelöscht!");

						CUSTOM_COLORSET_NAMES.remove(selIndex);
						CUSTOM_PANEL_BACKGROUND_DARK.remove(selIndex);
						CUSTOM_PANEL_BACKGROUND_LIGHT.remove(selIndex);
						CUSTOM_PANEL_BTN_ENABLED_DARK.remove(selIndex);
						CUSTOM_PANEL_BTN_ENABLED_LIGHT.remove(selIndex);
						CUSTOM_TOOLBAR_BACKGROUND_DARK.remove(selIndex);
						CUSTOM_TOOLBAR_BACKGROUND_LIGHT.remove(selIndex);
						CUSTOM_TOOLBAR_BTN_DARK.remove(selIndex);
						CUSTOM_TOOLBAR_BTN_LIGHT.remove(selIndex);
						CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.remove(selIndex);
						CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.remove(selIndex);
						
					}
				}
			}
		});
		
		// Flattens every stored theme except the placeholder, writes the export file through
		// exportList, and resets the form to editable with add and export disabled.
		btnExportPreset = new JButton();
		btnExportPreset.setText("Farben Exportieren");
		btnExportPreset.setEnabled(false);
		btnExportPreset.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
			CUSTOM_COLORSET_LIST.clear();
			// Starts at 1 to skip the placeholder. For example, with stored themes A and B, the
			// list becomes B's name and ten colours followed by A's name and ten colours.
			for (int i=1;i<CUSTOM_COLORSET_NAMES.size();i++) {
				CUSTOM_COLORSET_LIST.add(0,CUSTOM_COLORSET_NAMES.get(i));
				CUSTOM_COLORSET_LIST.add(1,CUSTOM_PANEL_BACKGROUND_DARK.get(i));
				CUSTOM_COLORSET_LIST.add(2,CUSTOM_PANEL_BACKGROUND_LIGHT.get(i));
				CUSTOM_COLORSET_LIST.add(3,CUSTOM_PANEL_BTN_ENABLED_DARK.get(i));
				CUSTOM_COLORSET_LIST.add(4,CUSTOM_PANEL_BTN_ENABLED_LIGHT.get(i));
				CUSTOM_COLORSET_LIST.add(5,CUSTOM_TOOLBAR_BACKGROUND_DARK.get(i));
				CUSTOM_COLORSET_LIST.add(6,CUSTOM_TOOLBAR_BACKGROUND_LIGHT.get(i));
				CUSTOM_COLORSET_LIST.add(7,CUSTOM_TOOLBAR_BTN_DARK.get(i));
				CUSTOM_COLORSET_LIST.add(8,CUSTOM_TOOLBAR_BTN_LIGHT.get(i));
				CUSTOM_COLORSET_LIST.add(9,CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.get(i));
				CUSTOM_COLORSET_LIST.add(10,CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.get(i));
			}
			// The file name is built from the current time plus this name. See exportList.
			exportList(CUSTOM_COLORSET_LIST,"CustomColorset");
			
			inpColorset.setEditable(true);
			
			inpPanelBgDark.setEditable(true);
			inpPanelBgLight.setEditable(true);
			inpPanelBtnDark.setEditable(true);
			inpPanelBtnLight.setEditable(true);
		
			inpToolbarBgDark.setEditable(true);
			inpToolbarBgLight.setEditable(true);
			inpToolbarBtnDark.setEditable(true);
			inpToolbarBtnLight.setEditable(true);
		
			inpTableFirstline.setEditable(true);
			inpTableSecondline.setEditable(true);
			
			btnAddPreset.setEnabled(false);
			
			btnExportPreset.setEnabled(false);
			btnShowPreset.setEnabled(true);
			
			isSuccess = false;
			}
		});
		
		// Filled in list order, so combo index i equals list index i, starting with the
		// placeholder at 0.
		cmbSelectColorset= new JComboBox<String>();
		for (int i = 0; i<CUSTOM_COLORSET_NAMES.size();i++) {
			cmbSelectColorset.addItem(CUSTOM_COLORSET_NAMES.get(i));
		}
		// Starts on the placeholder, which matches the texts already put into the fields.
		cmbSelectColorset.setSelectedIndex(0);
		
		cmbSelectColorset.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent arg0)
			{
				// Any entry above 0 offers deletion. The placeholder offers nothing until a
				// successful preview changes the button.
				int selectedIndex = cmbSelectColorset.getSelectedIndex();
				if (selectedIndex>0) {
				btnAddPreset.setText("Löschen");
				btnAddPreset.setEnabled(true);
				lblInformation.setForeground(Color.BLACK);
				} else {
					btnAddPreset.setText("Hinzufügen");
					btnAddPreset.setEnabled(false);
					lblInformation.setForeground(Color.BLACK);
				}
				// Loads the name and the ten colours of the selected entry into the fields and
				// unlocks them. Stored entries also paint each field in its colour.
				if (CUSTOM_COLORSET_NAMES.size()>=cmbSelectColorset.getSelectedIndex()) {
				inpColorset.setBackground(Color.WHITE);
				inpColorset.setText(CUSTOM_COLORSET_NAMES.get(selectedIndex));
				inpColorset.setEditable(true);
				}
				if (CUSTOM_PANEL_BACKGROUND_DARK.size()>=cmbSelectColorset.getSelectedIndex()) {
					// The placeholder keeps a white field background instead of decoding its
					// value.
					if(selectedIndex>0) {
						inpPanelBgDark.setBackground(Color.decode(CUSTOM_PANEL_BACKGROUND_DARK.get(selectedIndex).replace("#","0x")));
					} else {
						inpPanelBgDark.setBackground(Color.WHITE);
					}
				inpPanelBgDark.setText(CUSTOM_PANEL_BACKGROUND_DARK.get(selectedIndex));
				inpPanelBgDark.setEditable(true);
				}
				if (CUSTOM_PANEL_BACKGROUND_LIGHT.size()>=cmbSelectColorset.getSelectedIndex()) {
					if(selectedIndex>0) {
					inpPanelBgLight.setBackground(Color.decode(CUSTOM_PANEL_BACKGROUND_LIGHT.get(selectedIndex).replace("#","0x")));
					} else {
					inpPanelBgLight.setBackground(Color.WHITE);
					}
				inpPanelBgLight.setText(CUSTOM_PANEL_BACKGROUND_LIGHT.get(selectedIndex));
				inpPanelBgLight.setEditable(true);
				}
				
				if (CUSTOM_PANEL_BTN_ENABLED_DARK.size()>=cmbSelectColorset.getSelectedIndex()) {
					if(selectedIndex>0) {
						inpPanelBtnDark.setBackground(Color.decode(CUSTOM_PANEL_BTN_ENABLED_DARK.get(selectedIndex).replace("#","0x")));
					} else {
						inpPanelBtnDark.setBackground(Color.WHITE);
					}
				inpPanelBtnDark.setText(CUSTOM_PANEL_BTN_ENABLED_DARK.get(selectedIndex));
				inpPanelBtnDark.setEditable(true);
				}
				if (CUSTOM_PANEL_BTN_ENABLED_LIGHT.size()>=cmbSelectColorset.getSelectedIndex()) {
					if(selectedIndex>0) {
						inpPanelBtnLight.setBackground(Color.decode(CUSTOM_PANEL_BTN_ENABLED_LIGHT.get(selectedIndex).replace("#","0x")));
					} else {
						inpPanelBtnLight.setBackground(Color.WHITE);
					}
				inpPanelBtnLight.setText(CUSTOM_PANEL_BTN_ENABLED_LIGHT.get(selectedIndex));
				inpPanelBtnLight.setEditable(true);
				}
				
				if (CUSTOM_TOOLBAR_BACKGROUND_DARK.size()>=cmbSelectColorset.getSelectedIndex()) {
					if(selectedIndex>0) {
						inpToolbarBgDark.setBackground(Color.decode(CUSTOM_TOOLBAR_BACKGROUND_DARK.get(selectedIndex).replace("#","0x")));
					} else {
						inpToolbarBgDark.setBackground(Color.WHITE);
					}
				inpToolbarBgDark.setText(CUSTOM_TOOLBAR_BACKGROUND_DARK.get(selectedIndex));
				inpToolbarBgDark.setEditable(true);
				}
				if (CUSTOM_TOOLBAR_BACKGROUND_LIGHT.size()>=cmbSelectColorset.getSelectedIndex()) {
					if(selectedIndex>0) {
						inpToolbarBgLight.setBackground(Color.decode(CUSTOM_TOOLBAR_BACKGROUND_LIGHT.get(selectedIndex).replace("#","0x")));
					} else {
						inpToolbarBgLight.setBackground(Color.WHITE);
					}
				inpToolbarBgLight.setText(CUSTOM_TOOLBAR_BACKGROUND_LIGHT.get(selectedIndex));
				inpToolbarBgLight.setEditable(true);
				}
				
				if (CUSTOM_TOOLBAR_BTN_DARK.size()>=cmbSelectColorset.getSelectedIndex()) {
					if(selectedIndex>0) {
						inpToolbarBtnDark.setBackground(Color.decode(CUSTOM_TOOLBAR_BTN_DARK.get(selectedIndex).replace("#","0x")));
					} else {
						inpToolbarBtnDark.setBackground(Color.WHITE);
					}
				inpToolbarBtnDark.setText(CUSTOM_TOOLBAR_BTN_DARK.get(selectedIndex));
				inpToolbarBtnDark.setEditable(true);
				}
				if (CUSTOM_TOOLBAR_BTN_LIGHT.size()>=cmbSelectColorset.getSelectedIndex()) {
					if(selectedIndex>0) {
						inpToolbarBtnLight.setBackground(Color.decode(CUSTOM_TOOLBAR_BTN_LIGHT.get(selectedIndex).replace("#","0x")));
					} else {
						inpToolbarBtnLight.setBackground(Color.WHITE);
					}
				inpToolbarBtnLight.setText(CUSTOM_TOOLBAR_BTN_LIGHT.get(selectedIndex));
				inpToolbarBtnLight.setEditable(true);
				}
				if (CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.size()>=cmbSelectColorset.getSelectedIndex()) {
					if(selectedIndex>0) {
						inpTableFirstline.setBackground(Color.decode(CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.get(selectedIndex).replace("#","0x")));
					} else {
						inpTableFirstline.setBackground(Color.WHITE);
					}
				inpTableFirstline.setText(CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.get(selectedIndex));
				inpTableFirstline.setEditable(true);
				}
				if (CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.size()>=cmbSelectColorset.getSelectedIndex()) {
					if(selectedIndex>0) {
						inpTableSecondline.setBackground(Color.decode(CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.get(selectedIndex).replace("#","0x")));
					} else {
						inpTableSecondline.setBackground(Color.WHITE);
					}
				inpTableSecondline.setText(CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.get(selectedIndex));
				inpTableSecondline.setEditable(true);
				}
				// Preview becomes available after any selection.
				btnShowPreset.setEnabled(true);
			}
		});
		
		// The combo box sits between the section title and the "Thema benennen" label on the top
		// panel.
		pnlColorset.add("95,25",cmbSelectColorset);
		
		pnlInfo.add("20,25",btnExportPreset);
		pnlInfo.add("215,25",btnShowPreset);
		pnlInfo.add("315,25",btnAddPreset);
		
		// Rows are laid out top to bottom: theme choice, panel colours, toolbar colours, table
		// lines, then the information and button row.
		contentPanel.add("0,0",pnlColorset);
		contentPanel.add("0,60",pnlPanelBg);
		contentPanel.add("210,60",pnlPanelBtn);
		contentPanel.add("0,135",pnlToolbarBg);
		contentPanel.add("210,135",pnlToolbarBtn);
		contentPanel.add("0,210",pnlTableLines);
		contentPanel.add("0,285",pnlInfo);
		
		frame.add(contentPanel);
		
		frame.validate();
		frame.setVisible(true);
	}
	/**
	 * Writes a text file into the user home path. It reads the static theme lists directly, in
	 * eleven sections of one value per stored theme, with the placeholder skipped.
	 */
	private static void exportList (ArrayList <String> list, String fileName) {

		PrintWriter pw = null;
		lblInformation.setForeground(Color.BLACK);
		// This first message is replaced a few lines below by the absolute path of the file
		// actually written.
		lblInformation.setText("Export nach: "+Gui.getOptions().userHome+"CustomColorset.lst");
		
		File output = null;
		
		java.time.format.DateTimeFormatter dtf = java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss");
		LocalTime now = LocalTime.now();
		
		// The time with its colons removed becomes the file name prefix, and the string is
		// appended directly to userHome, so userHome needs a trailing separator to place the file
		// inside that folder. At 14:05:09 this gives "140509_CustomColorset.lst".
		// LocalTime.toString leaves out zero seconds, so at 14:05:00 it gives
		// "1405_CustomColorset.lst".
		String filePath = Gui.getOptions().userHome+LocalTime.parse(now.format(dtf)).toString().replace(":", "")+"_"+fileName+".lst";
		
			output = new File (filePath);
			
			lblInformation.setText("Export nach: "+output.getAbsolutePath());
			
			try
			{
				// PrintWriter(File) throws FileNotFoundException when the file cannot be created.
				// That is an IOException, so it is caught below, its stack trace is printed, and
				// nothing is written.
				pw = new java.io.PrintWriter(output);
					pw.print("Export nach: "+output.getAbsolutePath()+"\n");
				// Eintrag 0 (Platzhalter) soll hier nicht in die Liste aufgenommen werden, daher wird mit 1 begonnen
				int j = 1;
				// Cases 0 to 10 write one section each: a bracketed header, the entries from index
				// 1 to the end of that list, and then an empty line.
				for (int i=0;i<=10;i++) {
				switch (i) {
				case 0: pw.println("[COLORSET_NAMES]"); while (j<CUSTOM_COLORSET_NAMES.size()) pw.println(CUSTOM_COLORSET_NAMES.get(j++)); break;
				case 1: pw.println("[PANEL_BACKGROUND_DARK]"); while (j<CUSTOM_PANEL_BACKGROUND_DARK.size()) pw.println(CUSTOM_PANEL_BACKGROUND_DARK.get(j++)); break;
				case 2: pw.println("[PANEL_BACKGROUND_LIGHT]"); while (j<CUSTOM_PANEL_BACKGROUND_LIGHT.size()) pw.println(CUSTOM_PANEL_BACKGROUND_LIGHT.get(j++)); break;
				case 3: pw.println("[PANEL_BTN_ENABLED_DARK]"); while (j<CUSTOM_PANEL_BTN_ENABLED_DARK.size()) pw.println(CUSTOM_PANEL_BTN_ENABLED_DARK.get(j++)); break;
				case 4: pw.println("[PANEL_BTN_ENABLED_LIGHT]"); while (j<CUSTOM_PANEL_BTN_ENABLED_LIGHT.size()) pw.println(CUSTOM_PANEL_BTN_ENABLED_LIGHT.get(j++)); break;
				case 5: pw.println("[TOOLBAR_BACKGROUND_DARK]"); while (j<CUSTOM_TOOLBAR_BACKGROUND_DARK.size()) pw.println(CUSTOM_TOOLBAR_BACKGROUND_DARK.get(j++)); break;
				case 6: pw.println("[TOOLBAR_BACKGROUND_LIGHT]"); while (j<CUSTOM_TOOLBAR_BACKGROUND_LIGHT.size()) pw.println(CUSTOM_TOOLBAR_BACKGROUND_LIGHT.get(j++)); break;
				case 7: pw.println("[TOOLBAR_BTN_DARK]"); while (j<CUSTOM_TOOLBAR_BTN_DARK.size()) pw.println(CUSTOM_TOOLBAR_BTN_DARK.get(j++)); break;
				case 8: pw.println("[TOOLBAR_BTN_LIGHT]"); while (j<CUSTOM_TOOLBAR_BTN_LIGHT.size()) pw.println(CUSTOM_TOOLBAR_BTN_LIGHT.get(j++)); break;
				case 9: pw.println("[TABLE_FIRSTLINE_HIGHLIGHT]"); while (j<CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.size()) pw.println(CUSTOM_TABLE_FIRSTLINE_HIGHLIGHT.get(j++)); break;
				case 10: pw.println("[TABLE_SECONDLINE_HIGHLIGHT]"); while (j<CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.size()) pw.println(CUSTOM_TABLE_SECONDLINE_HIGHLIGHT.get(j++)); break;
				}
				// Resets the shared index so the next section also starts after the placeholder.
				j = 1;
				pw.println();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally flushes and releases the file even if writing throws.
				if (pw !=null) pw.close();
			}
	}
	
	/**
	 * Does nothing unless changeIsValid accepts the ID, which requires lookAndFeel 3 and a range
	 * check. With remember set, the ID is stored and saved in prefs under the key "colorset".
	 * Without it, a configured default colorset takes priority over the requested ID.
	 */
	public void setColorsetID(int colorsetID, boolean remember)
	{
		// prüft, ob der übergebene Parameter gültig ist
		if (changeIsValid(colorsetID))
		{
			// damit die Einstellung auch für die nächsten Aufrufe von VALDATO erhalten bleibt
			if (remember) {
			COLORSET_ID = colorsetID;
			prefs.putInt("colorset", COLORSET_ID);
			// Every entry of Gui.getOpenPrograms() is cast to JFrame and repainted, so each open
			// program must be a JFrame, or the cast throws ClassCastException.
			for (int i=0; i<Gui.getOpenPrograms().size();i++)
			{
				((JFrame)Gui.getOpenPrograms().get(i)).repaint();
			}
			
			} else if (colorsetID!=COLORSET_ID&&PduiOptions.defaultColorset==0){
			COLORSET_ID = colorsetID;
			} else if (colorsetID!=COLORSET_ID&&PduiOptions.defaultColorset>0) {
				// A configured default overrides the request. For example, with defaultColorset 2,
				// a request for 4 without remember sets COLORSET_ID to 2, and because 2 differs
				// from 4 the repaint below runs.
				COLORSET_ID = PduiOptions.defaultColorset;
			}
			// wenn ein anderes als das angeforderte Thema aktiv ist
			if (COLORSET_ID != colorsetID) {
			for (int i=0; i<Gui.getOpenPrograms().size();i++)
			{
				((JFrame)Gui.getOpenPrograms().get(i)).repaint();
			}
			}
			
			
		}
		 
	}
	/** nachdem ein Thema ausgewählt wurde, wird es den Programmen zur Vorschau zugesendet
	 * 
	 * @param name
	 * @param colorString
	 */
	private void previewColorset(String name, String[] colorString) {
		// Decodes the ten strings in the order the preview button builds them, passes them to
		// setPreview, then repaints every open program frame. Color.decode throws
		// NumberFormatException on text that is not a number, so callers should check the strings
		// against hexPattern first.
		Color[] previewColorset = new Color[10];
		
		previewColorset[0] = Color.decode(colorString[0].replace("#", "0x"));
		previewColorset[1] = Color.decode(colorString[1].replace("#", "0x"));
		previewColorset[2] = Color.decode(colorString[2].replace("#", "0x"));
		previewColorset[3] = Color.decode(colorString[3].replace("#", "0x"));
		previewColorset[4] = Color.decode(colorString[4].replace("#", "0x"));
		previewColorset[5] = Color.decode(colorString[5].replace("#", "0x"));
		previewColorset[6] = Color.decode(colorString[6].replace("#", "0x"));
		previewColorset[7] = Color.decode(colorString[7].replace("#", "0x"));
		previewColorset[8] = Color.decode(colorString[8].replace("#", "0x"));
		previewColorset[9] = Color.decode(colorString[9].replace("#", "0x"));
		
		// The inherited setPreview receives the theme name and the ten decoded colours, and the
		// repaint loop below redraws the program frames.
		setPreview(new String(name), previewColorset);
		
		for (int i=0; i<Gui.getOpenPrograms().size();i++)
		{
			((JFrame)Gui.getOpenPrograms().get(i)).repaint();
		}
	}
	/** Ermittelt über die Beschreibung eine zugehörige ID
	 * @param Object
	 * @return ID
	 */
	public int getColorsetIDFromText(Object object)	{
		// Returns the index of the last predefined name found in the text, or 0 when none is
		// found. Each name is compared with the part of the text that ends one character before
		// the end and has the same length as the name.
		int colorsetID = 0;
		String toFind = null;
		
		for (int i=0; i<COLORSET_NAMES.length;i++)
		{
			// For text "Thema (Blau)" (12 characters) and the name "Blau", this is subSequence(7,
			// 11), which is "Blau", a match. Text shorter than the name plus one character makes
			// subSequence throw StringIndexOutOfBoundsException.
			toFind = (String)object.toString().subSequence(object.toString().length()-(COLORSET_NAMES[i].length()+1),object.toString().length()-1);
			if (toFind.equals(COLORSET_NAMES[i]))
			{
				colorsetID = i;
			}
		}
		return colorsetID;
	}
	/** Gibt den höchsten gültigen Farbset-Index zurück 
	 * @param none 
	 * @return höchster Farbset-Index
	 */
	public int getColorsetSize() {
		// This is the highest index, not a count: with five predefined names it returns 4.
		return COLORSET_NAMES.length-1;
	}
	/** Gibt die ColorsetID zurück
	 * @param none 
	 * @return int
	 */
	public int getColorsetID()
	{
		// The stored COLORSET_ID is used only when no default colorset is configured
		// (defaultColorset 0). Otherwise the configured default is returned only when lookAndFeel
		// is 3 and the default lies below getColorsetSize(); in every other case the result is 0.
		int colorsetID = COLORSET_ID;
		if (Gui.getOptions().defaultColorset == 0) {
			return colorsetID;
		} else if (Gui.getOptions().defaultColorset > 0 && Gui.getOptions().defaultColorset < getColorsetSize()&&Gui.getOptions().lookAndFeel==3) {
			return Gui.getOptions().defaultColorset;
		} else {
			return 0;
		}
	}
	/** Gibt zurück, ob eine ID für ein Colorset gültig ist
	 * @param int
	 * @return true, wenn die ID gültig ist
	 */
	public boolean changeIsValid(int colorsetID)
	{
		// neue ID muss zwischen 0 und der Anzahl der vorhandenen Themen sein
		if (Gui.getOptions().lookAndFeel==3){
		// The bound is inclusive: with five names, IDs 0 to 4 are valid and 5 is not. Any other
		// lookAndFeel rejects every ID.
		if (colorsetID >= 0 && colorsetID <= getColorsetSize())
			return true;
		else
			return false;
		} else {
			return false;
		}
	}
	/** weist die passende Hintergrundfarbe aus dem Colorset zu
	 * 
	 * @param JPanel
	 */
	public void changeColorset(JPanel panel)
	{
		// Resolves the active ID through the default-colorset rules. If lookAndFeel is not 3,
		// changeIsValid fails and the panel is left unchanged.
		int cid = getColorsetID();
		
		if (changeIsValid(cid))
		{
			// The inherited getCustomPanelBackground supplies the colour for the resolved ID, and
			// revalidate asks Swing to lay the panel out again.
			panel.setBackground(getCustomPanelBackground(cid));
			
			panel.revalidate();
		}
	}
}
