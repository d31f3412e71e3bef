package zenderen.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.controls.components.JGImageArea;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.lookandfeel.PduiLookAndFeel;
import zenderen.decorations.PduiFontChooser;
import zenderen.events.PduiKey;
import zenderen.misc.I18nControl;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiIcon;
import zenderen.misc.PduiProperty;
import zenderen.screenrecords.PduiScreenRecord;

/**
 * The PduiButton is a command or toggle button. Whether it acts as toggle 
 * button is specified when creating an instance.
 */
public class PduiButton
	extends PduiControl
	implements ActionListener, Cloneable, I18nControl
{
	/**
	 * Stores the reference to the JButton.
	 */
	private AbstractButton myButton;
	
	/**
	 * User data stored in this button. It is sent when the button is clicked.
	 */
	private long myUserData;
	
	/**
	 * Stores the list of stored action listeners.
	 */
	private ArrayList<PduiActionListener> myActionListeners;
	
	/**
	 * Stores the default border of the control. This is backed up in order to
	 * be restored.
	 */
	private Border myDefaultBorder;
	
	/**
	 * Flag that indicates whether a simple JButton is used or a toggle button.
	 */
	private boolean myIsRadioButton;
	
	/**
	 * Keeps track, which key was assigned to the button.
	 */
	private PduiKey myAssignedKey;
	
	/**
	 * Sets whether the button synchronizes on click or not.
	 */
	private boolean mySynchronizes;
	
	/**
	 * Filename of the icon shown on the button.
	 */
	private String myIcon = "";
	
	/** 
	 * Stores the original text. It is used to adjust the size of the button for
	 * the specific screen resolutions or preferences.
	 */
	private String myText;
	
	/**
	 * Stores a reference to a radio group manager, which is used to store state
	 * information.
	 * @see #reset() 
	 */
	private PduiGroup myRadioManager;
	
	/**
	 * used clone control to create a new one just like the current instance
	 * @return new control based on current instance
	 */
	public PduiControl clone()
	{
		// The shallow copy shares this button's Swing component and listener list, so both are
		// replaced below; otherwise the clone would paint into and notify through the original.
		PduiButton button = (PduiButton) super.clone();
		
		if (myIsRadioButton) {
			button.myButton = new JToggleButton();
		} else {
			button.myButton = createJButton(myText);
			((JButton)button.myButton).setDefaultCapable(false);
		}
		// The look and feel is applied before the border is saved below, so the saved default
		// border is the look-and-feel border.
		Gui.getLookAndFeel().applyPduiButton(button.myButton);
		if(Gui.getOptions().inputFont != null) {
			button.myButton.setFont(Gui.getOptions().inputFont);
		}
		// The translated text may shrink the font to fit. A customised font copied further down
		// then overrides that.
		button.myButton.setText(button.translateString(myText));
		button.myText = new String(myText);
		button.setIcon(myIcon);
		
		button.myButton.addActionListener(button);
		button.myButton.addMouseMotionListener(button);
		button.myButton.addMouseListener(button);
		// This is captured after all styling so that setDefaultBorder restores this exact border.
		button.myDefaultBorder = button.myButton.getBorder();
		// The clone starts with no PduiActionListeners. Listeners registered on the original are
		// never carried over.
		button.myActionListeners = new ArrayList<PduiActionListener>();

		//transfer color customizations
		if (this.isControlBackgroundChanged())
		{
			// Colors and font are copied only when they were customised, so uncustomised clones
			// keep the look-and-feel defaults.
			button.myButton.setBackground(myButton.getBackground());
			button.setControlBackgroundChanged(true);		
		}
		if (this.isControlForegroundChanged())
		{
			button.myButton.setForeground(myButton.getForeground());
			button.setControlForegroundChanged(true);
		}
		if (this.isControlFontChanged())
		{
			button.myButton.setFont(myButton.getFont());
			button.setControlFontChanged(true);
		}
		// Buttons never take keyboard focus by default. Any clicks reach the input manager through
		// actionPerformed instead.
		button.myButton.setFocusable(false);
		return button;	
	}
	
	/**
	 * writes the current instances of this control to the given outStream
	 * @param out <code>OutputStream</code> with the stream to which the object should be written
	 * @throws IOException 
	 */
	public void write(OutputStream out) throws IOException
	{		
		// The field order written here must match read exactly: user data, radio flag, text,
		// background, foreground, font, sync flag, key flag, key, then the icon inside extension
		// 52.
		super.write(out);
		GarviNia.println(out, myUserData);
		GarviNia.writeBool(out, myIsRadioButton);
		GarviNia.writeString(out, myText, getBuilder().getCharset());
		
		/*
		 * The follow statements allow us to save and load personal attributes.
		 */
		if (isControlBackgroundChanged())
		{
			GarviNia.writeInt(out, myButton.getBackground().getRGB());
		}
		else
		{
			// 0 means "not customised". Read turns 0 back into "no color", so a customised color
			// whose getRGB() is 0 is lost on reload.
			GarviNia.writeInt(out, 0);
		}
		if (isControlForegroundChanged())
		{
			GarviNia.writeInt(out, myButton.getForeground().getRGB());
		}
		else
		{
			GarviNia.writeInt(out, 0);
		}
		if (isControlFontChanged())
		{
			// The font is written as "name,style,size", for example "Dialog Input,1,12". The name
			// may contain spaces, which read has to rejoin.
			GarviNia.println(out, myButton.getFont().getFontName() + "," + 
				myButton.getFont().getStyle() + "," + myButton.getFont().getSize()
			);	
		}
		else
		{
			GarviNia.println(out, "default");	
		}
		
		GarviNia.writeBool(out, mySynchronizes);
		
		// The presence flag lets read know whether a key record follows.
		GarviNia.writeBool(out, myAssignedKey != null);
		if (myAssignedKey != null)
		{
			myAssignedKey.write(out);
		}
		
		if (out instanceof JGOutputStream)
		{
			((JGOutputStream)out).useExtension(52);
		}
		// The icon name is written inside extension 52 so that readers older than protocol 52 can
		// skip it.
		GarviNia.writeString(out, myIcon, getBuilder().getCharset());
		// Switching back to extension 0 keeps later writers from landing inside extension 52.
		if (out instanceof JGOutputStream)
		{
			((JGOutputStream)out).useExtension(0);
		}
	}
	
	/**
	 * reads an instance of this class from the given inStream
	 * @param in <code>inStream</code> from which this object is initialized
	 * @throws IOException 
	 */
	public void read(JGInputStream in) throws IOException
	{
		// Colors and font are only buffered here. The Swing button does not exist until the fields
		// up to the font have been read.
		super.read(in);
		myUserData = in.readLong();
		myIsRadioButton = in.readBool();
		myText = in.readString();			
		
		/*
		 * The follow statements allow us to save and load personal attributes.
		 * A font name may contain spaces, so its tokens are joined again.
		 */
		Color bgColor = null;
		Color fgColor = null;
		Font ctrlFont = null;
		
		if (in.getProtocol() >= 34)
		{
			int tempInt = in.readInt();
			if (tempInt != 0)
			{
				// new Color(int) ignores the alpha bits, so a restored color is always opaque.
				bgColor = new Color(tempInt);
			}
			
			tempInt = in.readInt();
			if (tempInt != 0)
			{
				fgColor = new Color(tempInt);
			}		
			
			String tempProperty = in.readToken();
			
			if (!tempProperty.equals("default"))
			{
				// A token such as "Dialog" has no comma yet. The loop below appends tokens, for
				// example "Input,1,12", until one with a comma arrives, giving "Dialog
				// Input,1,12".
				int temp1 = tempProperty.indexOf(',');
				int temp2 = tempProperty.indexOf("null");
				
				int tempFlag = (temp1 > temp2 ? temp1 : temp2);
							
				// A token containing "null" stops the joining immediately. The loop runs forever
				// if the stream never yields a comma.
				while (tempFlag < 0)
				{
					tempProperty += " " + in.readToken();
					tempFlag = tempProperty.indexOf(',');
				}
				if (!tempProperty.equals("null"))
				{
					// nextToken(",") makes "," the delimiter for later calls too, so the final
					// nextToken() also splits on commas. For "Dialog Input,1,12" this gives name
					// "Dialog Input", style 1 and size 12.
					StringTokenizer token = new StringTokenizer(tempProperty);
					String name = token.nextToken(",");
					int style = Integer.parseInt(token.nextToken(","));
					int size = Integer.parseInt(token.nextToken());
					ctrlFont = new Font(name, style, size);
				}
			}
		}	
				
		// The button must exist before setAssignedKey and translateString run below.
		// setAssignedKey returns without effect while myButton is null.
		if (myIsRadioButton) {
			myButton = new JToggleButton();
		} else {
			myButton = createJButton("");
			((JButton)myButton).setDefaultCapable(false);
		}
		Gui.getLookAndFeel().applyPduiButton(myButton);
		if(Gui.getOptions().inputFont != null) {
			myButton.setFont(Gui.getOptions().inputFont);
		}
		myButton.addMouseListener(this);
		myButton.addMouseMotionListener(this);
		myButton.addActionListener(this);
		myDefaultBorder = myButton.getBorder();
		myActionListeners = new ArrayList<PduiActionListener>();
		
		//make sure that hints after resizing will be displayed
		setShape(getShape());						
		
		// This is read here because it follows the font in the stream, as write lays it out.
		mySynchronizes = in.readBool();		

		myButton.setText(translateString(myText));
		
		// allows a control to have an assigned key 
		boolean hasKey = in.readBool();
		if (hasKey)
		{
			PduiKey key = new PduiKey();
			key.read(in);
			// This runs after setText so that the key's short name is appended to the translated
			// label.
			setAssignedKey(key);
		}
		//after transferring GUI Shape to control, restore control attributes
										
		if (in.getProtocol() >= 34)
		{
			// Buffered customisations are applied last so that the look-and-feel defaults and the
			// input font set above do not overwrite them.
			if (bgColor != null)
			{
				myButton.setBackground(bgColor);
				setControlBackgroundChanged(true);
			}
			if (fgColor != null)
			{
				myButton.setForeground(fgColor);
				setControlForegroundChanged(true);
			}
			if (ctrlFont != null)
			{
				myButton.setFont(ctrlFont);
				setControlFontChanged(true);
			}
		}
		myButton.setFocusable(false);

		// Streams below protocol 52 carry no icon, and myIcon stays "".
		if (in.getProtocol() >= 52)
		{
			in.useExtension(52);
			setIcon(in.readString());
			in.useExtension(0);
		}
	}
	
	/**
	 * creates a button with the given text (can contain i18n token) and a user
	 * data number, which is transferred when the button is clicked on it.
	 * @param text <code>String<code> with the text which is displayed on the
	 *	 button.
	 * @param userData <code>long</code> with the user data which is transferred
	 *	 when the button is clicked.
	 * @param isRadioButton shows whether the button is a radio button in the 
	 *   same radio manager or not.
	 */
	public PduiButton(String text, long userData, boolean isRadioButton)
	{
		// Only non-radio buttons are JButtons, and setDefaultCapable(false) keeps Enter from
		// triggering them as a dialog default.
		if (isRadioButton) {
			myButton = new JToggleButton();
		} else {
			myButton = createJButton("");
			((JButton)myButton).setDefaultCapable(false);
		}
		Gui.getLookAndFeel().applyPduiButton(myButton);
		if(Gui.getOptions().inputFont != null) {
			myButton.setFont(Gui.getOptions().inputFont);
		}
		mySynchronizes = true; //default is true, when not it is set later after loading
		myText = new String(text);
		myIsRadioButton = isRadioButton;
		myButton.addActionListener(this);
		myButton.addMouseMotionListener(this);
		myButton.addMouseListener(this);
		myDefaultBorder = myButton.getBorder();
		myUserData = userData;
		myButton.setText(translateString(myText));
		myActionListeners = new ArrayList<PduiActionListener>();
		addAttribute("_isButton");
		myButton.setFocusable(false);
	}
	
	/**
	 * creates a normal button with the given text (can contain i18n token) and 
	 * a user data number, which is transferred when the button is clicked on it.
	 * @param text <code>String<code> with the text which is displayed on the
	 *	 button.
	 * @param userData <code>long</code> with the user data which is transferred
	 *	 when the button is clicked.
	 */
	public PduiButton(String text, long userData)
	{
		this(text, userData, false);
	}
	
	/**
	 * Creates a button with the given text (can contain i18n token) and a 
	 * normal button.
	 * @param text <code>String<code> with the text which is displayed on the
	 *	 button.
	 */
	public PduiButton(String text)
	{
		this(text, 0, false);
	}
	
	/**
	 * creates a control without a JButton instance.
	 */
	PduiButton()
	{
		// This instance has no Swing button. Until one is created, setAssignedKey and setSizeHints
		// return without effect, and most other methods would dereference null.
		mySynchronizes = true; //default is true, when not it is set later after loading
	}
	
	/**
	 * creates the property map consisting of all ids of this control associated
	 * with their default text.
	 * @return map of i18n keys to their default text
	 */
	public HashMap<String, String> createProperties()
	{
		HashMap<String, String> result = new HashMap<String, String>();
		// A non-empty text without a valid key gets a key derived from the text. Empty text with
		// no key yields an empty map.
		if (myText.length() > 0 && !isValidi18nKey(getI18nKey()))
		{
			setI18nKey(createI18nKeyFrom(myText));
		}
		if (getI18nKey().length() > 0)
		{
			result.put(getI18nKey(), myText);
		}
		return result;
	}
	
	/**
	 * Under the Valdato UI the button paints itself through the look and feel and is always
	 * non-opaque, so the parent background shows around the shape.
	 */
	private JButton createJButton(String s) {
		if(Gui.getLookAndFeel().isValdatoUI())
		{
			return new JButton(s) {
				private boolean isMouseOver = false;
				
				@Override
				protected void processMouseEvent(MouseEvent e)
				{
					// The hover state is tracked here because paintComponentForButton needs it and
					// JButton does not pass it on.
					if (e.getID() == MouseEvent.MOUSE_ENTERED)
					{
						isMouseOver = true;
					}
					else if (e.getID() == MouseEvent.MOUSE_EXITED)
					{
						isMouseOver = false;
					}
					super.processMouseEvent(e);
				}
				
				public boolean isOpaque()
				{
					return false;
				}				
			
				protected void paintComponent(Graphics g)
				{
					if (!(g instanceof Graphics2D))
					{
						super.paintComponent(g);
					}
					else
					{
						Gui.getLookAndFeel().paintComponentForButton(
							(Graphics2D)g, this, isMouseOver
						);
					}
				}
			};
		}
		else
		{
			return new JButton(s);
		}
	}
	
	/**
	 * Propagates the focusable state to the corresponding button component.
	 * @param focusable <code>true</code> to make the button focusable and
	 * <code>false</code> to make it not focusable.
	 */
	public void setFocusable(boolean focusable)
	{
		myButton.setFocusable(focusable);
	}

	public boolean canReceiveFocus(int screenRecord)
	{
		// Only screen record 0 or below can take focus.
		return (screenRecord <= 0);
	}
		
	public boolean allowsResize(int direction)
	{
		return true;
	}
	
	public void setShape(Rectangle newShape)
	{
		super.setShape(newShape);
		if (newShape == null)
		{
			return;
		}
		Dimension size = new Dimension(newShape.width, newShape.height);
		// Preferred and maximum sizes follow the shape only at design time. At run time the layout
		// keeps its own sizing.
		if (isDesignTime())
		{
			myButton.setPreferredSize(size);
			myButton.setMaximumSize(size);
		}
	}
	
	/**
	 * sets the radio manager managing the relationship to other radio buttons
	 * @param manager <code>PduiGroup</code> which manages the relationship
	 * between other radio buttons
	 */
	public void setRadioManager(PduiGroup manager)
	{
		myRadioManager = manager;
	}
	
	/**
	 * adds the given action listener to this button's list
	 * @param actionListener <code>PduiActionListener</code> to be added to the 
	 * 	action listener list
	 */
	public void addActionListener(PduiActionListener actionListener)
	{
		myActionListeners.add(actionListener);
	}
	
	/**
	 * called when a button it clicked and triggers the logic to send an event
	 * to the other side (e.g. when a key was assigned to the button or when
	 * the button has defined a name)
	 * @param e <code>ActionEvent</code> which caused this invocation
	 * @return void
	 * @access public 
	 */
	public void actionPerformed(ActionEvent e)
	{
		/* if this action comes while we are in event transaction or the button
		 * is disabled, it is ignored
		 */
		if (
			(getInputManager() != null && getInputManager().isInEventTransaction()) || 
			!isEnabled()
		)
		{
			return;
		}
		 
		// Listeners run before any key or name dispatch below, even when the click then inserts or
		// deletes a record.
		for (int i = 0; i < myActionListeners.size(); i++)
		{
			myActionListeners.get(i).actionOccured(this, myUserData);
		}
		
		// Dispatch priority is: insert-record key, delete-record key, key event code, then the
		// control name. Only the first match fires.
		if (
			(getInputManager() != null && 
			getInputManager().isInsertRecordKey(myAssignedKey))
		)
		{
			// The active record is captured now, at click time, not when the command later runs.
			final PduiScreenRecord record = 
				this.getInputManager().getActiveScreenRecord();
			
			new JGSwingCmd() 
			{
				public void run()
				{
					PduiControl c = 
						getInputManager().getFocusedControl().getControl();
					if (c != null)
					{
						int line = c.getSelectedLine(); 
						/*
						 * On insert: synchronize the focused field first and
						 * insert the record only if that was not refused
						 */ 
						if (
							!getInputManager().syncAndFireAfterField(
								c, line, line + 1, false, null
							)
						)
						{
							// The record is inserted only when syncing the focused field (line to
							// line + 1) returned false.
							getInputManager().insertRecord(false, record);
						}
					}
				}
			}.goOutside();
		}
		else if (
			getInputManager() != null && 
			getInputManager().getFocusedControl() != null &&
			getInputManager().getFocusedControl().getControl() != null &&
			getInputManager().isDeleteRecordKey(myAssignedKey)
		)
		{
			new JGSwingCmd() 
			{
				public void run()
				{
					getInputManager().deleteRecord();			
				}
			}.goOutside();
		}
		else if (myAssignedKey != null && myAssignedKey.hasEventCode())
		{
			/* the assigned key has an event code, so the key event is fired
			 */
			getInputManager().setLastKey(myAssignedKey.getFglCode());
			// The event code is sent as its decimal string, and the last key is recorded before
			// firing.
			fireEvent("zc", String.valueOf(myAssignedKey.getEventCode()), isSynchronizing());
		}
		else if (!getName().equals(""))
		{
			// An unnamed button with no key fires no event. Its PduiActionListeners are still
			// called.
			fireEvent("za", getName(), isSynchronizing());
		}
	}
	
	/**
	 * returns the reference to the actual button instance, which can be used 
	 * by other components.
	 * @return <code>JComponent</code> with the instance this control is based on
	 */
	public JComponent getComponent()
	{
		return myButton;
	}
	
	/**
	 * always returns false (in order to let PduiControl draw to default border)
	 * @return <code>boolean</code> with flag indicating whether the implementing
	 *	 class has allowed to draw a custom border or not
	 * @access protected 
	 */
	protected boolean allowsCustomBorder()
	{
		return false;
	}
	
	/**
	 * Restores the default border of this button 
	 * @return void
	 * @access public 
	 */
	public void setDefaultBorder()
	{
		if (myButton != null && myDefaultBorder != null)
		{
			myButton.setBorder(myDefaultBorder);
		}
		setSizeHints();
	}
	
	/**
	 * returns the text of this button
	 * @return <code>String</code> with the text the button displays
	 */
	public String getText()
	{
		return myText;
	}
	
	/*****************************************************************
	 * Property routines
	 ****************************************************************/
	/**
	 * overriden from PduiControl class
	 * adds own properties to the superclass properties and returns it
	 * @return Arraylist
	 */
	public ArrayList<PduiProperty> getProperties()
	{
		// get base class property instances
		ArrayList<PduiProperty> list = super.getProperties();
		
		// create and set property for user data
		list.add(new PduiProperty("Zugeordnete Zahl:", new PduiEditText(String.valueOf(myUserData))));
		// create and set property for button text
		list.add(new PduiProperty("Text:", new PduiEditText(myText)));
		list.add(new PduiProperty("Icon:", new PduiEditText(myIcon)));
		// This starts at 5, the length of "keine", the "no key" entry in row 0.
		int longestKey = 5; // "keine"
		String [][]rows = new String[1 + PduiKey.allPossibleKeys.length][];
		rows[0] = new String[] {"keine"};
		for (int i = 0; i < PduiKey.allPossibleKeys.length; i++)
		{
			rows[i+1] = new String[] {PduiKey.allPossibleKeys[i]};
			longestKey = Math.max(longestKey, PduiKey.allPossibleKeys[i].length());
		}
		
		// create and set property for assigned key
		PduiBasicTable table = new PduiBasicTable(1, rows);
		PduiMatchedEdit control = new PduiMatchedEdit(table, longestKey);
		control.setFreeEditable(false);
		if (myAssignedKey == null)
		{
			control.setText("keine");
		}
		else
		{
			control.setText(myAssignedKey.toString());
		}
		list.add(new PduiProperty("Zugeordnete Taste:", control));
		
		
		//create and set property for the background color
		PduiButton bgColorChooser = new PduiButton("Change Background");
		// Each chooser button keeps the chosen color as its own background. changedProperty reads
		// it back from there, and this holds for the foreground too.
		bgColorChooser.setBackgroundColor(getBackgroundColor());
		final PduiProperty bgColorProperty = 
			new PduiProperty("Background Color:", bgColorChooser, false);
		bgColorChooser.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl c, long d)
				{
					Color bgColor = 
						JColorChooser.showDialog(
							getComponent(), "Choose Background Color", 
							myButton.getBackground()
						);
					
					if (bgColor != null)
					{
						// A cancelled dialog returns null and leaves the property unchanged.
						bgColorChooser.setBackgroundColor(bgColor);
						bgColorProperty.setPropertyChanged(true);
					}
				}
			}
		);
		list.add(bgColorProperty);
		
		//create and set property for the foreground color
		PduiButton fgColorChooser = new PduiButton("Change Foreground");
		fgColorChooser.setBackgroundColor(getForegroundColor());
		final PduiProperty fgColorProperty = 
			new PduiProperty("Foreground Color:", fgColorChooser, false);
		fgColorChooser.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl c, long d)
				{
					Color fgColor = 
						JColorChooser.showDialog(
							getComponent(), "Choose Foreground Color", 
							myButton.getForeground()
						);
					if (fgColor != null)
					{
						fgColorChooser.setBackgroundColor(fgColor);
						fgColorProperty.setPropertyChanged(true);
					}
				}
			}
		);
		list.add(fgColorProperty);
		
		//create and set property for restoring the default colors
		PduiButton systemColorRestore = new PduiButton("System Color");
		final PduiProperty systemColorRestoreProperty = 
			new PduiProperty("Restore Default Colors:", systemColorRestore, false);
		systemColorRestore.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl c, long d)
				{
					systemColorRestoreProperty.setPropertyChanged(true);
				}
			}
		);
		list.add(systemColorRestoreProperty);
		
		//create and set property for the font
		final PduiButton fontChanger = new PduiButton("Change Font");
		fontChanger.setFont(getFont());
		final PduiProperty fontChangerProperty = 
			new PduiProperty("Change Font:", fontChanger, false);
		fontChanger.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl c, long d)
				{					
					PduiFontChooser fontChooser = new PduiFontChooser(myButton.getFont());
					Font fnt = fontChooser.getChosenFont();
					if (fnt != null)
					{
						fontChanger.setFont(fnt);
						fontChangerProperty.setPropertyChanged(true);
					}
				}
			}
		);
		list.add(fontChangerProperty);
		
		//create and set property for change synchronization (formfields)
		table = new PduiBasicTable(1, new String[][] {new String[] {"Ja"}, new String[] {"Nein"}});
		// The width of 4 fits "Nein", the longer of the two choices.
		control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		if (mySynchronizes)
		{
			control.setText("Ja");
		}
		else
		{
			control.setText("Nein");
		}
		
		list.add(new PduiProperty("Felder abgleichen:", control));
		
		return list;
	}	
	
	/**
	 * called when the given property was changed in the active instance of the 
	 * property dialog.
	 * @param p <code>PduiProperty</code> which have been changed by the user
	 * @return void
	 */
	public void changedProperty(PduiProperty p)
	{
		super.changedProperty(p);
		// These names must match the labels created in getProperties exactly, or the change is
		// ignored.
		if (p.getName().equals("Foreground Color:"))
		{
			Color tempColor = ((PduiButton)p.getEditControl()).getBackgroundColor();
			setForegroundColor(tempColor);
			p.setPropertyChanged(false);
		}
		else if (p.getName().equals("Background Color:"))
		{
			Color tempColor = ((PduiButton)p.getEditControl()).getBackgroundColor();
			setBackgroundColor(tempColor);
			p.setPropertyChanged(false);
		}		
		else if (p.getName().equals("Change Font:"))
		{
			Font tempFont = ((PduiButton)p.getEditControl()).getFont();
			setFont(tempFont);
			p.setPropertyChanged(false);
		}		
		else if (p.getName().equals("Restore Default Colors:"))
		{
			restoreDefaultColor();
			p.setPropertyChanged(false);
		}
		else if (p.getName().equals("Zugeordnete Zahl:"))
		{
			// Long.parseLong throws NumberFormatException for non-numeric input, and myUserData
			// then keeps its old value.
			myUserData = Long.parseLong(((PduiEditText)p.getEditControl()).getText());
		}
		else if (p.getName().equals("Text:"))
		{
			myText = ((PduiEditText)p.getEditControl()).getText();
			setText(myText);
		}
		else if (p.getName().equals("Zugeordnete Taste:"))
		{
			String key = ((PduiMatchedEdit)p.getEditControl()).getText();
			// "keine" clears the key. Any other entry is passed to PduiKey as a key name.
			if (!key.equals("keine"))
			{
				setAssignedKey(new PduiKey(key));
			}
			else
			{
				setAssignedKey(null);
			}
		}
		else if (p.getName().equals("Felder abgleichen:"))
		{
			mySynchronizes = 
				((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja");
		}
		else if (p.getName().equals("Icon:"))
		{
			setIcon(p.getEditControl().getText());
		}
	}
	
	
	/**
	 * used to set background color of the button
	 * @param color <code>Color</code> to be set as button background
	 */
	public void setBackgroundColor(Color color)
	{
		myButton.setBackground(color);
		setControlBackgroundChanged(true);
	}
	
	/**
	 * used to get the background color of button
	 * @return <code>Color</code> with the background color of button
	 */
	public Color getBackgroundColor()
	{
		return myButton.getBackground();
	}
	
	/**
	 * used to set foreground color of the button
	 * @param color <code>Color</code> to be set as foreground color
	 */
	public void setForegroundColor(Color color)
	{
		myButton.setForeground(color);
		setControlForegroundChanged(true);
	}
	
	/**
	 * used to get the foreground color of button
	 * @return <code>Color</code> with the foreground color of button
	 */
	public Color getForegroundColor()
	{
		return myButton.getForeground();
	}
	
	/**
	 * sets the given font to the button component inside (should be called 
	 * after control has been drawn)
	 * @param font <code>Font</code> which is set as new font for the button
	 * @return void
	 */
	public void setFont(Font font)
	{
		super.setFont(font);
		setControlFontChanged(true);
	}
	
	/**
	 * used to get the font of button
	 * @return <code>Font</code> with the font of button
	 */
	public Font getFont()
	{
		return myButton.getFont();
	}
	
	/**
	 * used to restore default colors of button
	 * @return void
	 */
	public void restoreDefaultColor()
	{
		myButton.setForeground((new JButton()).getForeground());
		setControlForegroundChanged(false);
		myButton.setBackground((new JButton()).getBackground());
		setControlBackgroundChanged(false);
	}
	
	/**
	 * sets the display string to the button (derived from PduiControl)
	 * @param text <code>String</code> which is set to the button
	 * @param line <code>int</code> which is used to get setText called for the 
	 *	right part of array
	 * @return void
	 */
	public void setText(final String text, int line)
	{	
		// The line argument is not used. The shape only ever widens to the minimum size here and
		// never shrinks.
		new JGSwingCmd() 
		{
			public void run()
			{
				setSizeHints();
				Rectangle shape = getShape();
				Dimension size = myButton.getMinimumSize();
				if (shape.width < (int)size.getWidth())
				{
					shape.width = (int)size.getWidth();
					setShape(shape);
				}
				myButton.setText(translateString(text));
			}
		}.go();		
	}
	
	public void setIcon(String filename)
	{
		// Reloading is skipped only when the name is unchanged and an icon is already shown. A
		// name whose earlier load gave no icon is loaded again.
		if (filename.equals(myIcon) && myButton.getIcon() != null)
		{
			return;
		}
		myIcon = filename;
		myButton.setIcon(JGImageArea.createImageIcon(filename));
 	}
	
	
	/**
	 * translates the given static string if possible and return it as truncated
	 * if its length exceeds the maximum size of the label (five pixels are 
	 * left for the borders)
	 * @param text <code>String</code> which is translated and truncated and 
	 * 	returned its value. (the original value PduiControl->myText is not changed
	 *  further setText calls will need the original text!
	 * @return String with the truncated (maybe i18n-translated) text to be
	 *	displayed on button
	 */
	private String translateString(String text)
	{
		// The frame's i18n table is tried first. The global translation table is used only when
		// the frame returned the text unchanged.
		FontMetrics fm = myButton.getFontMetrics(myButton.getFont());
		
		String translation = text;
		if (getMainFrame() != null)
		{
			translation = getMainFrame().getI18nString(text);
		}
		if (translation.equals(text))
		{
			translation = Gui.getOptions().translationTable.translate(text);
		}
		
		/*
		 * manage truncation due to larger translations, which could overflow
		 * the button: the font is scaled down and, if that is not enough, the
		 * string is truncated and shown with an ellipsis
		 */
		//5 pixels are left for the borders
		int maxWidth = 
			(int)Math.max(getShape().getWidth() - 5, fm.stringWidth(text));
		// maxWidth is never below the width of the untranslated text. With a shape 80 wide and
		// text 40 wide, maxWidth = max(75, 40) = 75.
		int newWidth = fm.stringWidth(translation);
		
		boolean tooLong = newWidth > maxWidth;
		if (!tooLong)
		{
			return translation;
		}
		
		//else we have to draw ellipsis on the button
		if (tooLong)
		{
			// The full translation stays reachable as a tooltip whenever it does not fit.
			myButton.setToolTipText(translation);
		}
		// For example, a translation 100 wide against maxWidth 75 gives scale 0.75, and font size
		// 12 becomes floor(9.0) = 9. The size never goes below minFontSize.
		double scale = (double)maxWidth / newWidth;
		
		double newSize = Math.floor(myButton.getFont().getSize2D() * scale);
		newSize = Math.max(newSize, Gui.getOptions().minFontSize);
		
		Font result = myButton.getFont().deriveFont((float)newSize);
		// The smaller font stays on the button, so later calls measure from it and never grow it
		// back.
		myButton.setFont(result);
		
		newWidth = myButton.getFontMetrics(result).stringWidth(translation);
		tooLong = newWidth > maxWidth;
		if (!tooLong)
		{
			return translation;
		}
		int tailWidth = myButton.getFontMetrics(result).stringWidth("...");
		// Characters are dropped until text plus "..." fits. If nothing fits, only "..." is
		// returned.
		while ((newWidth > maxWidth) && (translation.length() > 0))
		{
			translation = 
				translation.substring(0, translation.length() - 1);
			newWidth = myButton.getFontMetrics(result).stringWidth(translation) + tailWidth;			
		}
		return translation + "...";
	}
	
	/**
	 * used to set the minimum width and height of button
	 * @return void
	 */
	private void setSizeHints()
	{
		if (myButton == null)
		{
			return;
		}
		
		new JGSwingCmd()
		{
			public void run()
			{
				//remove the margin, only the insets of the border remain
				myButton.setMargin(new Insets(0, 0, 0, 0));
		
				// The margin is zeroed first so that the insets hold only the border. The minimum
				// size is then border plus one line of text.
				Insets insets = myButton.getInsets();
				
				FontMetrics fm = myButton.getFontMetrics(myButton.getFont());
				int newWidth = insets.left + insets.right + 
					fm.stringWidth(myButton.getText());
				int newHeight = insets.top + insets.bottom + fm.getHeight();
				
				Rectangle shape = getShape();
				shape.width = newWidth;
				shape.height = newHeight;
				// An empty measurement leaves the previous minimum size in place.
				if (shape.width > 0 && shape.height > 0)
				{
					myButton.setMinimumSize(
						new Dimension(shape.width, shape.height)
					);
				}
			}
		}.go();
	}
	
	/**overriden from PduiControl
	 * returns the type number of PduiButton
	 * @return int =4
	*/
	public int getTypeIdentifier()
	{
		return PduiControl.TYPE_PDUIBUTTON;
	}
	
	/**overriden from PduiControl
	 * returns the string associated to the type of the control
	 * @return String = "Schaltfläche" (button)
	*/
	public String getDescription()
	{
		return "Schaltfläche";
	}
	
	/**
	 * Returns the assigned key. Returns null if no key was assigned.
	 * @return <code>PduiKey</code> with a pointer to the assigned key. Is 
	 * 	<code>null</code> if no key was assigned.
	 */
	public PduiKey getAssignedKey()
	{
		return myAssignedKey;
	}
	
	/**
	 * assigns the given key to this button (or reassigns it in a row)
	 * @param key <code>PduiKey</code> to be assigned to this button.
	 * @return void
	 */
	public void setAssignedKey(PduiKey key)
	{
		// This returns early for the button-less instance, so the key stays unassigned there.
		if (myButton == null)
		{
			return;
		}
		
		myAssignedKey = key;

		if (myAssignedKey != null)
		{
			String keyLabel = key.getShortName();
			//if we a defining a key, with a short name, we adjust the text to display the new label!
			if (!keyLabel.equals(""))
			{
				// The key's short name is appended to the translated text. An empty short name
				// leaves the current label untouched.
				setText(translateString(myText) + " " + keyLabel);
			}
		}
		else
		{
			setText(translateString(myText));
		}
	}
	
	/**
	 * Is overriden by PduiButton in order to restore the label properly.
	 * @param designTime <code>boolean</code> with flag indicating whether we are in
	 *	 builder mode or not.
	 */
	public void setDesignTime(boolean designTime)
	{
		// The label is rebuilt because translateString depends on design mode and the main frame.
		super.setDesignTime(designTime);
		//update label images
		setAssignedKey(myAssignedKey);
	}
	
	/**
	 * Is overriden in order to restore the labels with key labels, after 
	 * the mainframe has been assigned.
	 * @param mainFrame <code>PduiFrame</code> which is assigned to the control
	 * @return void
	 */
	public void setMainFrame(PduiFrame mainFrame)
	{
		// Translation needs the main frame, so the label is rebuilt once the frame is known.
		super.setMainFrame(mainFrame);
		//update label images
		setAssignedKey(myAssignedKey);
	}
	
	/**
	 * Was overriden in order to delegate click call to the button 
	 * instance so Button display look as if it was clicked
	 */
	public void click()
	{
		super.click();
		// doClick also runs actionPerformed, so listeners and events fire as for a real click.
		myButton.doClick();
	}
	
	/**
	 * Was overriden in order to cancel any pressed state flag to the radio
	 * button manager managing this element
	 */
	public void reset()
	{		
		if (myRadioManager != null)
		{
			// Clearing the group's active button releases every radio button in it, not just this
			// one.
			myRadioManager.setActiveRadioButton(null);
		}
	}
	
	/*****************************************************************
	 * Synchronization routines
	 *****************************************************************/
	public boolean isSynchronizing()
	{
		return mySynchronizes;
	}
	
	public void setSynchronizing(boolean synchronizes)
	{
		mySynchronizes = synchronizes;
	} 
	
	/**
	 * Overridden in order to make sure that the underlying button is disabled
	 */
	public void disable()
	{
		super.disable();
		new JGSwingCmd() {
			public void run() {
				// isEnabled is read when the command runs, so after a quick disable and enable the
				// last state wins.
				myButton.setEnabled(isEnabled());
			}
		}.goLater();
	
	}
	
	/**
	 * Overridden in order to make sure that the underlying button is enabled 
	 * again
	 */
	public void enable()
	{
		super.enable();
		new JGSwingCmd() {
			public void run() {
				myButton.setEnabled(isEnabled());
			}
		}.goLater();
	}

	/**
	 * Will create a button used by the PduiFrame.
	 * @param frame frame the button belongs to
	 * @param key key whose event code is used, or null if none belongs to
	 * this button
	 * @param alias key with the given label, with a name and with an event code
	 * to fire
	 * @param syncing flag indicating whether the specific button sends sync 
	 * request or not
	 * @param helpText tooltip which is given when hovering above the button
	 * @param icon filename of the icon to be shown or empty if none should
	 * be shown 
	 */
	public static PduiButton createToolButton(
		PduiFrame frame, PduiKey key, PduiKey alias, boolean syncing, String helpText, String icon
	)
	{
		// The help text also serves as the button's text. The alias key is assigned only when that
		// text is non-empty.
		PduiButton result = new PduiButton(helpText);
		AbstractButton button = (AbstractButton)result.getComponent();
		result.setMainFrame(frame);
		result.addEventListener(frame);
		if (helpText != null && !helpText.equals(""))
		{
			result.setAssignedKey(alias);
		}
		
		result.setSynchronizing(syncing);
		button.setToolTipText(Gui.getOptions().translationTable.translate(helpText));
		// The alias's event code is replaced by the key's after assignment, so the alias instance
		// is changed for every holder.
		if (key != null)	
		{
			// make sure we set the right eventcode
			alias.setEventCode(key.getEventCode());
		}
		button.setFont(Gui.getOptions().toolBarFont);
		
		//creates and sets the icon of the toolbar button:
		int height = button.getPreferredSize().height;
		// By default the icon fills the preferred size minus the border insets. Keyed buttons
		// under the Valdato UI use the fixed toolbar icon size instead.
		int width = button.getPreferredSize().width; 
		Insets insets = button.getInsets();
		height -= insets.top + insets.bottom;
		width -= insets.left + insets.right; 	
		if (key != null && Gui.getLookAndFeel().isValdatoUI())
		{
			height = PduiLookAndFeel.getConstants().getToolbarIconHeight();
			width = PduiLookAndFeel.getConstants().getToolbarIconWidth();
		}
		
		// icon must not be null. An empty name means no icon.
		if (icon.length() > 0)
		{
			PduiIcon.setButtonIcon(frame.getGui(), button, icon, height, width);
		}
		
		return result;
	}


	/**
	 * sets the text of the control, but applies the I18n engine
	 * @param i18nText I18n translated text
	 */
	public void doI18n(String i18nText)
	{
		setText(i18nText);
	}
}
