package zenderen.controls;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.PduiInputManager;
import zenderen.PduiOptions;
import zenderen.controls.components.JGHtmlEditor;
import zenderen.controls.components.JGSwingCmd;
import zenderen.decorations.PduiFontChooser;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiProperty;

public class PduiHtmlEditor extends PduiControl implements Cloneable {
	private JGHtmlEditor myTextArea;

	private JScrollPane myScrollPane;

	private boolean myDesignedEditable;

	private Color myControlBackground, myControlForeground;

	private Font myControlFont;

	/**
	 * clone the control
	 * 
	 * @return the cloned PduiHtmlEditor
	 */
	public PduiControl clone() {
		PduiHtmlEditor block = (PduiHtmlEditor) super.clone();
		block.myDesignedEditable = myDesignedEditable;
		// The copy gets its own editor and scroll pane built from the current text. Its listeners
		// are registered on the copy, so it shares no Swing component with this control.
		block.myTextArea = new JGHtmlEditor(getText());
		block.myTextArea.addMouseMotionListener(block);
		block.myTextArea.addMouseListener(block);
		block.myTextArea.addKeyListener(block);
		block.myControlBackground = myControlBackground;
		block.myControlForeground = myControlForeground;
		block.myControlFont = myControlFont;
		block.myScrollPane = new JScrollPane(block.myTextArea);
		block.setBorderStyle(getBorderStyle());
		// setFont marks the font as changed. The check below clears that again when this control's
		// font was unchanged.
		block.setFont(myControlFont);
		block.setColors();
		if (isControlBackgroundChanged())
			setControlBackgroundChanged(true);
		else
			setControlBackgroundChanged(false);
		if (isControlForegroundChanged())
			setControlForegroundChanged(true);
		else
			setControlForegroundChanged(false);
		if (isControlFontChanged() == false)
			block.setControlFontChanged(false);
		return block;
	}

	/**
	 * writes the control to the specified OutputStream
	 * 
	 * @param out
	 *            the OutputStream which is used to write the control
	 * @throws IOException
	 *             if an error occurs while writing to the OutputStream
	 */
	public void write(OutputStream out) throws IOException {
		super.write(out);
		GarviNia.writeString(out, getText(), getBuilder().getCharset());

		GarviNia.writeBool(out, myDesignedEditable);

		// An unchanged colour is stored as 0 so that read() restores the system default instead of
		// a fixed value.
		if (isControlBackgroundChanged())
			GarviNia.writeInt(out, myControlBackground.getRGB());
		else
			GarviNia.writeInt(out, 0);
		if (isControlForegroundChanged())
			GarviNia.writeInt(out, myControlForeground.getRGB());
		else
			GarviNia.writeInt(out, 0);
		// The font is written as "name,style,size", or "default" when it is unchanged or absent.
		if (isControlFontChanged() && myControlFont != null)
			GarviNia.println(out, myControlFont.getFontName() + "," + myControlFont.getStyle() + "," + myControlFont.getSize());
		else
			GarviNia.println(out, "default");
	}

	/**
	 * reads the control from the specified JGInputStream
	 * 
	 * @param in
	 *            the JGInputStream which is used to read the control
	 * @throws IOException
	 *             if an error occurs while reading the JGInputStream
	 */
	public void read(JGInputStream in) throws IOException {
		// Fields must be read in exactly the order write() emits them: base data, text,
		// designed-editable flag, background, foreground, font line.
		super.read(in);
		
		String content = in.readString();
		myTextArea = new JGHtmlEditor(content);
		myTextArea.addMouseListener(this);
		myTextArea.addMouseMotionListener(this);
		myTextArea.addKeyListener(this);
		myScrollPane = new JScrollPane(myTextArea);
		setBorderStyle(getBorderStyle());

		setDesignedEditable(in.readBool());
		// These fields are cleared so that any value not found in the stream falls back to the
		// system or option defaults below.
		myControlBackground = null;
		myControlForeground = null;
		myControlFont = null;

		// The value 0 stands for "not changed" and matches write(). A colour whose getRGB() is 0
		// (fully transparent black) therefore reads back as the default.
		int tempInt = in.readInt();
		if (tempInt != 0)
			myControlBackground = new Color(tempInt);
		tempInt = in.readInt();
		if (tempInt != 0)
			myControlForeground = new Color(tempInt);

		// The font line is read token by token, so a font name containing spaces arrives in
		// pieces. Tokens are joined back with single spaces until a comma appears. The literal
		// "null" also ends the search.
		String tempProperty = in.readToken();
		if (!tempProperty.equals("default")) {
			int temp1 = tempProperty.indexOf(',');
			int temp2 = tempProperty.indexOf("null");
			int tempFlag;
			if (temp1 > temp2)
				tempFlag = temp1;
			else
				tempFlag = temp2;
			// font names may contain spaces, so keep reading tokens until the separator shows up
			while (tempFlag < 0) {
				tempProperty = tempProperty + " " + in.readToken();
				tempFlag = tempProperty.indexOf(',');
			}
			// A font line of "null" leaves myControlFont null, so the input-font fallback below
			// applies.
			if (tempProperty.equals("null") == false) {
				String name, formats;
				int style, size;
				StringTokenizer token = new StringTokenizer(tempProperty);
				// The name is everything before the first comma. The style and size follow, as
				// written by write().
				name = token.nextToken(",");
				formats = token.nextToken(",");
				// The stored style is OR-ed with the style of the options input font. For example,
				// stored 0 (plain) with a bold input font reads back as bold.
				style = Integer.parseInt(formats) | getOptions().inputFont.getStyle();
				formats = token.nextToken();
				size = Integer.parseInt(formats);
				myControlFont = new Font(name, style, size);
			}
			setFont(myControlFont);
		}
		if (myControlBackground == null) {
			myControlBackground = SystemColor.window;
			setControlBackgroundChanged(false);
		} else
			setControlBackgroundChanged(true);
		if (myControlForeground == null) {
			myControlForeground = SystemColor.textText;
			setControlForegroundChanged(false);
		} else
			setControlForegroundChanged(true);
		if (myControlFont == null) {
			myControlFont = getOptions().inputFont;
			setControlFontChanged(false);
		}
		// setFont always marks the font as changed, so the flag decided above is saved and
		// restored around the call.
		boolean fontChanged = isControlFontChanged();
		setFont(myControlFont);
		setControlFontChanged(fontChanged);
		setShape(getShape());
		setColors();
	}

	/**
	 * the constructor of the PduiHtmlEditor
	 * 
	 * @param text
	 *            the text displayed by the control
	 */
	public PduiHtmlEditor(String text) {
		myTextArea = new JGHtmlEditor(text);
		myTextArea.addMouseMotionListener(this);
		myTextArea.addMouseListener(this);
		myTextArea.addKeyListener(this);

		myScrollPane = new JScrollPane(myTextArea);

		addAttribute("_isHtmlEditor");
		setBorderStyle(PduiControl.BORDER_LOWERED);
		setDesignedEditable(true);
		setFont(getOptions().inputFont);
		// setFont marks the font as changed, so the flag is cleared again for this default font.
		setControlFontChanged(false);
		// The initial size comes from the scroll pane's minimum size.
		setSize(myScrollPane.getMinimumSize());
		// setFont assigns myControlFont only inside a queued Swing command. The field is set
		// directly so getFont returns the input font right away.
		myControlFont = getOptions().inputFont;
		myControlBackground = SystemColor.window;
		myControlForeground = SystemColor.textText;
	}

	/**
	 * Constructs a PduiHtmlEditor.
	 */
	public PduiHtmlEditor() {

	}

	/**
	 * Key listeners go to the inner editor, which receives the key events.
	 */
	public void addKeyListener( KeyListener l ) {
		myTextArea.addKeyListener(l);
	}

	public void removeKeyListener( KeyListener l ) {
		myTextArea.removeKeyListener(l);
	}

	/**
	 * sets if this edit is designed as editable or not
	 * 
	 * @param flag
	 */
	public void setDesignedEditable(boolean flag) {
		// The designed setting is kept apart from the editor's editable state because
		// setBackground consults it.
		myDesignedEditable = flag;
		setEditable(flag);
	}

	/**
	 * return if this edit is designed as editable
	 * 
	 * @return true if this edit is designed as editable; otherwise, false
	 */
	public boolean isDesignedEditable() {
		return myDesignedEditable;
	}

	/**
	 * retruns all changeable properties
	 * 
	 * @return the changeable properties
	 */
	public ArrayList<PduiProperty> getProperties() {
		ArrayList<PduiProperty> list = super.getProperties();
		// Each button keeps the picked value until changedProperty reads it back. The property
		// labels are the keys matched there and must stay identical.
		PduiButton bgColorChooser = new PduiButton("Change Background");
		bgColorChooser.setBackgroundColor(getBackgroundColor());
		final PduiProperty bgColorChooserProperty = new PduiProperty("Background Color:", bgColorChooser, false);

		bgColorChooser.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl c, long mstate) {
				Color bgColor = JColorChooser.showDialog(getComponent(), "Choose Background Color", getBackgroundColor());
				if (bgColor == null)
					return;
				else {
					bgColorChooser.setBackgroundColor(bgColor);
					bgColorChooserProperty.setPropertyChanged(true);
					return;
				}
			}

		});
		list.add(bgColorChooserProperty);
		PduiButton fgColorChooser = new PduiButton("Change Foreground");
		fgColorChooser.setBackgroundColor(getForegroundColor());
		final PduiProperty fgColorChooserProperty = new PduiProperty("Foreground Color:", fgColorChooser, false);

		fgColorChooser.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl c, long mstate) {
				Color fgColor = JColorChooser.showDialog(getComponent(), "Choose Foreground Color", getForegroundColor());
				if (fgColor == null)
					return;
				else {
					fgColorChooserProperty.setPropertyChanged(true);
					// The chosen foreground is stored as the button's background colour, which
					// changedProperty reads back.
					fgColorChooser.setBackgroundColor(fgColor);
					return;
				}
			}
		});
		list.add(fgColorChooserProperty);
		PduiButton systemColorRestore = new PduiButton("System Color");
		final PduiProperty systemColorRestoreProperty = new PduiProperty("Restore Default Colors:", systemColorRestore, false);

		systemColorRestore.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl c, long mstate) {
				systemColorRestoreProperty.setPropertyChanged(true);
				return;
			}
		});
		list.add(systemColorRestoreProperty);
		PduiButton fontChanger = new PduiButton("Change Font");
		fontChanger.setFont(getFont());
		final PduiProperty fontChangerProperty = new PduiProperty("Change Font:", fontChanger, false);
		final PduiButton fontChangerTemp = fontChanger;

		fontChanger.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl c, long mstate) {
				PduiFontChooser fontChooser = new PduiFontChooser(getFont());
				Font fnt = fontChooser.getChosenFont();

				if (fnt != null) {
					fontChangerProperty.setPropertyChanged(true);
					fontChangerTemp.setFont(fnt);
				}
				return;
			}

		});
		list.add(fontChangerProperty);
		PduiBasicTable table = new PduiBasicTable(1, new String[][] { { "Ja" }, { "Nein" } });
		PduiMatchedEdit control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		// "Ja" and "Nein" are compared literally in changedProperty.
		control.setText(isDesignedEditable() ? "Ja" : "Nein");
		list.add(new PduiProperty("Editierbar:", control));
		return list;
	}

	/**
	 * change a property of the control
	 * 
	 * @param p
	 *            the property to change
	 */
	public void changedProperty(PduiProperty p) {
		super.changedProperty(p);
		// Each branch reads the value held by the button built in getProperties and then clears
		// the property's changed flag.
		if (p.getName().equals("Background Color:")) {
			Color tempColor = ((PduiButton) p.getEditControl()).getBackgroundColor();

			setBackgroundColor(tempColor);
			p.setPropertyChanged(false);
		} else if (p.getName().equals("Foreground Color:")) {
			Color tempColor = ((PduiButton) p.getEditControl()).getBackgroundColor();

			setForegroundColor(tempColor);
			p.setPropertyChanged(false);
		} else if (p.getName().equals("Restore Default Colors:")) {
			restoreDefaultColor();
			p.setPropertyChanged(false);
		} else if (p.getName().equals("Change Font:")) {
			Font tempFont = ((PduiButton) p.getEditControl()).getFont();

			setFont(tempFont);
			p.setPropertyChanged(false);
		} else if (p.getName().equals("Editierbar:")) {
			boolean editable = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");

			setDesignedEditable(editable);
		}

	}

	/**
	 * set the background color of the control to the specified color
	 * 
	 * @param color
	 *            the color to use
	 */
	public void setBackgroundColor(Color color) {
		myControlBackground = color;
		setBackground(-1);
		setControlBackgroundChanged(true);
	}

	/**
	 * get the background color of the PduiHtmlEditor
	 * 
	 * @return the background color of the PduiHtmlEditor
	 */
	public Color getBackgroundColor() {
		// This returns the editor's current colour, which may be the focus or disabled colour
		// rather than the chosen one.
		return (myTextArea.getBackground());
	}

	/**
	 * set the foreground color of the control to the specified color
	 * 
	 * @param color
	 *            the color to use
	 */
	public void setForegroundColor(Color color) {
		myControlForeground = color;
		setForeground(-1);
		setControlForegroundChanged(true);
	}

	/**
	 * get the foreground color of the PduiHtmlEditor
	 * 
	 * @return the foreground color of the PduiHtmlEditor
	 */
	public Color getForegroundColor() {
		return (myTextArea.getForeground());
	}

	/**
	 * set the font of the PduiHtmlEditor to the specified one
	 * 
	 * @param font
	 *            the font to use
	 */
	public void setFont(final Font font) {
		// The changed flag is set at once, but the field and the editor font are set later on the
		// Swing thread. Until then getFont still returns the previous font.
		if (myTextArea != null) {
			setControlFontChanged(true);
			new JGSwingCmd() {

				public void run() {
					myControlFont = font;
					myTextArea.setFont(font);
				}
			}.goLater();
		}
	}

	/**
	 * get the font of the PduiHtmlEditor
	 * 
	 * @return the font of the PduiHtmlEditor
	 */
	public Font getFont() {
		return myControlFont;
	}

	/**
	 * restore the default colors of the PduiHtmlEditor
	 */
	public void restoreDefaultColor() {
		myControlForeground = SystemColor.textText;
		setForeground(-1);
		setControlForegroundChanged(false);
		myControlBackground = SystemColor.window;
		setBackground(-1);
		// Both flags are cleared so write() stores 0 and read() falls back to the system colours.
		setControlBackgroundChanged(false);
	}

	/**
	 * if the specified flag is true then the PduiControl is changed to "design
	 * time"
	 * 
	 * @param state
	 *            true to active design time; otherwise, false
	 */
	public void setDesignTime(boolean state) {
		super.setDesignTime(state);
		// The text cannot be edited while design time is active.
		myTextArea.setEnabled(!state);
	}

	/**
	 * sets the shape of the control
	 * 
	 * @param newShape
	 *            the new shape of the control
	 */
	public void setShape(Rectangle newShape) {
		super.setShape(newShape);
		// The preferred size follows the control's size so that layout keeps the scroll pane at
		// the control's bounds.
		myScrollPane.setPreferredSize(getSize());
	}

	/**
	 * disable the PduiHtmlEditor
	 */
	public void disable() {
		super.disable();
		// This is checked after super.disable(). It acts only if the control really ended up
		// disabled, for example when it was not already locked.
		if (!isEnabled())
			new JGSwingCmd() {

				public void run() {
					myTextArea.getCaret().setVisible(false);
					myTextArea.setEnabled(false);
					setColors();
				}
			}.goLater();
	}

	/**
	 * enable the PduiHtmlEditor
	 */
	public void enable() {
		super.enable();
		// If the control is still locked, isEnabled stays false and the editor is left disabled.
		if (isEnabled())
			new JGSwingCmd() {

				public void run() {
					myTextArea.setEnabled(true);
					setColors();
				}
			}.goLater();
	}

	/**
	 * set the background and foreground colors of the PduiHtmlEditor
	 */
	public void setColors() {
		setForeground(-1);
		setBackground(-1);
	}

	/**
	 * set the foreground color of the PduiHtmlEditor
	 * 
	 * @param line
	 *            not used
	 */
	private void setForeground(int line) {
		final PduiOptions options = getOptions();

		new JGSwingCmd() {

			public void run() {
				if (!isEnabled()) {
					if (options != null && options.disabledForeground != null)
						myTextArea.setForeground(options.disabledForeground);
				} else {
					myTextArea.setForeground(myControlForeground);
				}
			}
		}.goLater();
	}

	/**
	 * set the background color of the PduiHtmlEditor
	 * 
	 * @param line
	 *            not used
	 */
	private void setBackground(int line) {
		final PduiOptions options = getOptions();

		new JGSwingCmd() {

			// The first matching case wins: focus highlight, then disabled, then the chosen
			// background. A non-editable editor otherwise gets the disabled background when
			// ineditableLooksLikeDisabled() holds.
			public void run() {
				if (hasFocus())
					myTextArea.setBackground(options.highlightedFocus);
				else if (!isEnabled()) {
					myTextArea.setBackground(options.disabledBackground);
				} else if (isDesignedEditable() || !ineditableLooksLikeDisabled() || getMainFrame() == null || getMainFrame().getActiveControlMode() == 1) {
					myTextArea.setBackground(myControlBackground);
				} else {
					myTextArea.setBackground(options.disabledBackground);
				}

			}
		}.goLater();
	}

	/**
	 * set if the PduiHtmlEditor is editable or not
	 * 
	 * @param flag
	 */
	public void setEditable(boolean flag) {
		myTextArea.setEditable(flag);
		setColors();
	}

	/**
	 * check if the PduiHtmlEditor is enabled
	 * 
	 * @return true if the PduiHtmlEditor is enabled; otherwise, false
	 */
	public boolean isEnabled() {
		// A locked control counts as disabled everywhere isEnabled is used, including enable,
		// disable and the colour updates.
		if (isLocked())
			return false;
		return super.isEnabled();
	}

	/**
	 * check if the PduiHtmlEditor can receive focus
	 * 
	 * @param keyDirection
	 *            passed on to the superclass
	 * @return true if the PduiHtmlEditor can receive the focus; otherwise,
	 *         false
	 */
	public boolean canReceiveFocus(int keyDirection) {
		// A locked control never takes focus, and an enabled one always can. Only otherwise does
		// the superclass decide.
		if (isLocked())
			return false;
		if (isEnabled())
			return true;
		return super.canReceiveFocus(keyDirection);
	}

	/**
	 * Mouse pressed event received.
	 * 
	 * @param e
	 *            the mouse event received
	 */
	public void mousePressed(MouseEvent e) {
		// An event already handled elsewhere is ignored. The event is consumed afterwards so it is
		// handled only once.
		if (e.isConsumed())
			return;
		super.mousePressed(e);
		PduiInputManager inputManager = getMainFrame().getInputManager();

		if (!isDesignTime() && isEnabled())
			inputManager.setFocusTo(this, 0, true, true, 4001, false, null);
		e.consume();
	}

	/**
	 * focus has received by the control
	 * 
	 * @param byMausPressed
	 *            passed on to the superclass
	 */
	public void focusGained(boolean byMausPressed) {
		super.focusGained(byMausPressed);
		new JGSwingCmd() {

			public void run() {
				// These conditions are checked when the command runs, since focus may have moved
				// in between.
				if (hasFocus() && isEnabled() && myTextArea.isEditable()) {
					myTextArea.requestFocus();
					setColors();
				}
			}
		}.goLater();
	}

	/**
	 * the focus is lost by the control (the control loses the focus)
	 */
	public void focusLost() {
		super.focusLost();
		new JGSwingCmd() {

			public void run() {
				myTextArea.getCaret().setVisible(false);
				setColors();
			}
		}.goLater();
	}

	/**
	 * the awt control itself
	 */
	public JComponent getComponent() {
		return myScrollPane;
	}

	/**
	 * Allow that this PduiControl uses a custom border style
	 * 
	 * @return true if it allows
	 */
	protected boolean allowsCustomBorder() {
		return true;
	}

	/**
	 * Return the content of this control
	 * 
	 * @return the text displayed by the control
	 */
	public String getContent() {
		return getText();
	}

	/**
	 * Get the text displayed by the PduiHtmlEditor
	 * 
	 * @return the text displayed by the PduiHtmlEditor
	 */
	public String getText() {
		return (String) new JGSwingCmd() {

			public Object runWithReturn() {
				return myTextArea.getText();
			}
		}.go();
	}

	/**
	 * set the text displayed by the PduiHtmlEditor
	 * 
	 * @param text
	 *            the text to display
	 * @param retuchRow
	 *            ignored
	 */
	public void setText(String text, int retuchRow) {
		setText(text);
	}

	/**
	 * set the text displayed by the PduiHtmlEditor
	 * 
	 * @param text
	 *            the text to display
	 */
	public void setText(final String text) {
		new JGSwingCmd() {

			public void run() {
				myTextArea.setText(GarviNia.trimRight(text));
				setColors();
			}
		}.go();
		// Scrolling back to the top is queued after the text is set, so it applies to the new
		// content.
		new JGSwingCmd() {

			public void run() {
				myScrollPane.getHorizontalScrollBar().setValue(0);
				myScrollPane.getVerticalScrollBar().setValue(0);
			}
		}.goLater(true);
	}

	/**
	 * return the type of the PduiControl
	 * 
	 * @return the type identifier of the control
	 */
	public int getTypeIdentifier() {
		return PduiControl.TYPE_PDUIHTMLEDITOR;
	}

	/**
	 * return a description of the control
	 * 
	 * @return a description of the control
	 */
	public String getDescription() {
		return ("Fließtext");
	}

	/**
	 * resets the content of the control
	 */
	public void reset() {
		setText("");
	}

	/**
	 * return if the control allows to resize in the specified direction
	 * 
	 * @param direction
	 *            the direction
	 * @return true if the control allows to resize in the specified direction;
	 *         otherwise, false
	 */
	public boolean allowsResize(int direction) {
		return true;
	}

	/**
	 * get the context menu
	 * 
	 * @return returns the context menu
	 */
	public JMenuItem getContextMenu() {
		return myTextArea.getContextMenu();
	}
}
