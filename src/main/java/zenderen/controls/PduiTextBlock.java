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
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.PduiInputManager;
import zenderen.PduiOptions;
import zenderen.controls.components.JGHtmlEditor;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.components.JGTextBlock;
import zenderen.decorations.PduiFontChooser;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiProperty;

/**
 * A TextBlock for multiple lines of text that supports line- and wordwrapping.
 */
public class PduiTextBlock extends PduiControl implements Cloneable
{
	/** A text component containing this textarea. */
	private JTextComponent myTextArea;

	/** A scrollpane containing the textarea. */
	private JScrollPane myScrollPane;

	/** Indicates if the lines are word-wrapped. */
	private boolean myIsLineWrapping;

	/** Indicates if the line break occurs at word boundaries. */
	private boolean myIsWordWrapping;

	/** Sets the designed editable state of the textblock. */
	private boolean myDesignedEditable;

	/** The background color of this control. */
	private Color myControlBackground;

	/** The foregroundcolor of this control. */
	private Color myControlForeground;

	/** The font of this control. */
	private Font myControlFont;

	/** The maximum number of characters to allow in this textblock, 0 to allow any amount of text. */
	private int myMaxSize;

	/** The maximum number of columns for a line to allow in this textblock, 0 to allow any amount of columns/line. */
	private int myMaxColumns;

	/** The current editable state of the textblock. */
	private boolean myIsEditable = true;

	/** Indicates if the HTML editor is used instead of the plain text block. */
	private boolean myAllowHtml = false;

	/** The document to allow only a defined number of characters. 
	 */
	class MyDocument extends PlainDocument
	{
		/**
		 * Inserts that would pass myMaxSize are cut to the room left, and dropped when there is
		 * none. Example: limit 10, length 8, inserting "abcd" stores only "ab". A limit of 0 or
		 * below means no limit.
		 */
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
		{
			if ((0 < myMaxSize) && (getLength() + text.length() > myMaxSize))
			{
				int available = myMaxSize - getLength();
				if (available > 0)
					super.insertString(offs, text.substring(0, available), attributes);
			}
			else
				super.insertString(offs, text, attributes);
			// Reformatting runs over the whole document after every edit, not just the changed
			// range.
			if (0 < myMaxColumns)
				reformat();
		}

		public void remove(int offs, int len) throws BadLocationException
		{
			// A removal can join two lines, so the column limit is checked again here too.
			super.remove(offs, len);
			if (0 < myMaxColumns)
				reformat();
		}

		/**Inserts line breaks in the specified Document in such 
		 * a way that lines are no more than maxColumns long
		 */
		private void reformat() throws BadLocationException
		{
			if (myMaxColumns <= 0)
				return;

			int col = 0;
			// getLength() is read on every pass because each inserted break makes the document one
			// character longer.
			for (int i = 0; i < getLength(); i++)
			{
				if (getText(i, 1).charAt(0) == '\n')
					col = 0;
				else
					col++;

				if (col > myMaxColumns)
				{
					// Calls the superclass directly so the break neither re-enters this reformat
					// nor counts against myMaxSize.
					super.insertString(i, "\n", new SimpleAttributeSet());
					col = 1;
				}
			}
		}
	}

	/**
	 * Clones this control, but not the associated listeners or properties.
	 */
	public PduiControl clone()
	{
		// The clone gets its own text component, document, scroll pane and mouse and key
		// listeners, so it shares no Swing state with this block.
		PduiTextBlock block = (PduiTextBlock) super.clone();
		block.myDesignedEditable = myDesignedEditable;
		block.myIsEditable = myIsEditable;
		block.myAllowHtml = myAllowHtml;
		if (myAllowHtml)
		{
			block.myTextArea = new JGHtmlEditor(getText());
		}
		else
		{
			block.myTextArea = new JGTextBlock();
			// The limiting document is set before the text, so the copied text passes through its
			// size and column checks.
			block.myTextArea.setDocument(block.new MyDocument());
			block.myTextArea.setText(getText());
		}
		Gui.getLookAndFeel().applyPduiTextBlock(block.myTextArea);
		block.myTextArea.addMouseMotionListener(block);
		block.myTextArea.addMouseListener(block);
		block.myTextArea.addKeyListener(block);
		block.myControlBackground = myControlBackground;
		block.myControlForeground = myControlForeground;
		block.myControlFont = myControlFont;
		block.myMaxSize = myMaxSize;
		block.myMaxColumns = myMaxColumns;
		block.myScrollPane = new JScrollPane(block.myTextArea);
		Gui.getLookAndFeel().applyPduiTextBlock(block.myScrollPane);
		block.setBorderStyle(getBorderStyle());
		block.setLineWrapping(isLineWrapping());
		block.setWordWrapping(isWordWrapping());
		// setFont always marks the font as changed, so the flag is cleared again below when this
		// block's font was unchanged.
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

		if (!isControlFontChanged())
			block.setControlFontChanged(false);

		return block;
	}

	/** 
	 * Writes the variable attributes of this control into an outputstream
	 * (<code>PduiControl</code> stores the constant attributes).
	 */
	public void write(OutputStream out) throws IOException
	{
		// The field order here must match read() exactly. Tagged fields (68, 53, 55) are read only
		// when the stream protocol is at least that number.
		super.write(out);
		GarviNia.writeString(out, getText(), getBuilder().getCharset());
		if (out instanceof JGOutputStream)
			((JGOutputStream) out).useExtension(68);
		// Each tagged field is wrapped in useExtension calls with its number, then reset to 0.
		GarviNia.writeBool(out, myAllowHtml);

		if (out instanceof JGOutputStream)
			((JGOutputStream) out).useExtension(0);
		
		GarviNia.writeBool(out, myIsLineWrapping);
		GarviNia.writeBool(out, isWordWrapping());
		GarviNia.writeBool(out, myDesignedEditable);

		//write additional things
		if (isControlBackgroundChanged())
			GarviNia.writeInt(out, myControlBackground.getRGB());
		else
			GarviNia.writeInt(out, 0);

		if (isControlForegroundChanged())
			GarviNia.writeInt(out, myControlForeground.getRGB());
		else
			GarviNia.writeInt(out, 0);

		//font
		if (isControlFontChanged() && myControlFont != null)
			GarviNia.println(
				out,
				myControlFont.getFontName()
					+ ","
					+ myControlFont.getStyle()
					+ ","
					+ myControlFont.getSize());
		else
			GarviNia.println(out, "default");

		if (out instanceof JGOutputStream)
			((JGOutputStream) out).useExtension(53);
		GarviNia.writeInt(out, myMaxSize);
		
		if (out instanceof JGOutputStream)
			((JGOutputStream) out).useExtension(55);
		GarviNia.writeInt(out, myMaxColumns);
		
		if (out instanceof JGOutputStream)
			((JGOutputStream) out).useExtension(0);
	}

	/** 
	 * Reads the variable attributes of this control from an outputstream (<code>PduiControl</code> 
	 * reads the constant attributes).
	 * 
	 * @param in
	 *                  The input stream for the read command.
	 */
	public void read(JGInputStream in) throws IOException
	{
		super.read(in);
		// The text comes first because myAllowHtml, read next, decides which component is built
		// for it.
		String Content = in.readString();

		if (in.getProtocol() >= 68)
		{
			in.useExtension(68);
			myAllowHtml = in.readBool();
			in.useExtension(0);
		}

		if (myAllowHtml)
			myTextArea = new JGHtmlEditor(Content);
		else
		{
			myTextArea = new JGTextBlock(Content);
			myTextArea.setDocument(new MyDocument());
		}
		Gui.getLookAndFeel().applyPduiTextBlock(myTextArea);
		myTextArea.addMouseListener(this);
		myTextArea.addMouseMotionListener(this);
		myTextArea.addKeyListener(this);
		myScrollPane = new JScrollPane(myTextArea);
		Gui.getLookAndFeel().applyPduiTextBlock(myScrollPane);
		setBorderStyle(getBorderStyle());

		// Fields missing from older protocols keep their current values. Designed-editable
		// defaults to true.
		if (in.getProtocol() >= 28)
			setLineWrapping(in.readBool());

		if (in.getProtocol() >= 29)
			setWordWrapping(in.readBool());

		if (in.getProtocol() >= 30)
			setDesignedEditable(in.readBool());
		else
			setDesignedEditable(true);
				
		if (in.getProtocol() >= 34)
		{
			myControlBackground = null;
			myControlForeground = null;
			myControlFont = null;
			int tempInt = in.readInt();
			if (tempInt != 0)
				myControlBackground = new Color(tempInt);

			tempInt = in.readInt();
			if (tempInt != 0)
				myControlForeground = new Color(tempInt);

			String tempProperty = in.readToken();
			// A font name with spaces spreads over several tokens. Tokens are joined with single
			// spaces until a comma appears. Example: "Dialog" + "Bold,1,12" gives "Dialog
			// Bold,1,12".
			if (!tempProperty.equals("default"))
			{
				int temp1 = tempProperty.indexOf(',');
				int temp2 = tempProperty.indexOf("null");
				// A token containing "null" also ends the search. A bare "null" leaves the font
				// unset, so the default applies below.
				int tempFlag = (temp1 > temp2) ? temp1 : temp2;

				while (tempFlag < 0)
				{
					tempProperty += " " + in.readToken();
					tempFlag = tempProperty.indexOf(',');
				}

				if (!tempProperty.equals("null"))
				{
					StringTokenizer token = new StringTokenizer(tempProperty);
					String name = token.nextToken(",");
					// The saved style is OR-ed with the option font's style, so it can add bold or
					// italic but never remove them.
					int style = Integer.parseInt(token.nextToken(",")) | getOptions().inputFont.getStyle();
					int size = Integer.parseInt(token.nextToken());
					myControlFont = new Font(name, style, size);
				}
				setFont(myControlFont);
			}
		}
		
		// A missing color falls back to the option default and is marked unchanged, so write()
		// stores 0 for it again.
		if (myControlBackground == null)
		{
			myControlBackground = Gui.getOptions().defaultBackground;
			setControlBackgroundChanged(false);
		}
		else
			setControlBackgroundChanged(true);
		
		if (myControlForeground == null)
		{
			myControlForeground = Gui.getOptions().defaultForeground;
			setControlForegroundChanged(false);
		}
		else
			setControlForegroundChanged(true);
		
		if (myControlFont == null)
		{
			myControlFont = getOptions().inputFont;
			setControlFontChanged(false);
		}
		
		if (in.getProtocol() >= 53)
		{
			in.useExtension(53);
			myMaxSize = in.readInt();
			in.useExtension(0);
		}
		
		if (in.getProtocol() >= 55)
		{
			in.useExtension(55);
			myMaxColumns = in.readInt();
			in.useExtension(0);
		}

		setMaxSize(myMaxSize);
		setMaxColumns(myMaxColumns);

		// setFont sets the changed flag, so the flag read from the stream is saved and put back
		// afterwards.
		boolean fontChanged = isControlFontChanged();
		setFont(myControlFont);
		setControlFontChanged(fontChanged);
		setShape(getShape());
		setColors();
	}

	/**
	 * Creates a new text area.
	 * 
	 *@param text
	 *           The text held by the area.
	 */
	public PduiTextBlock(String text)
	{
		myAllowHtml = false;
		// Blocks built with this constructor always use the plain component. The HTML editor
		// appears only through read() or clone().
		myTextArea = new JGTextBlock();
		Gui.getLookAndFeel().applyPduiTextBlock(myTextArea);
		myTextArea.setDocument(new MyDocument());
		myTextArea.addMouseMotionListener(this);
		myTextArea.addMouseListener(this);
		myTextArea.addKeyListener(this);

		myScrollPane = new JScrollPane(myTextArea);
		Gui.getLookAndFeel().applyPduiTextBlock(myScrollPane);
		addAttribute("_isTextBlock");
		setBorderStyle(PduiControl.BORDER_LOWERED);
		setLineWrapping(true);
		setWordWrapping(true);
		setDesignedEditable(true);
		setFont(getOptions().inputFont);
		// Cleared after setFont because setFont always sets it.
		setControlFontChanged(false);
		setMaxSize(0);
		setSize(myScrollPane.getMinimumSize());

		// Assigned directly because setFont stores the font only in a later Swing command.
		myControlFont = getOptions().inputFont;
		myControlBackground = Gui.getOptions().defaultBackground;
		myControlForeground = Gui.getOptions().defaultForeground;
		setText(text);
	}

	/**
	 * Creates an empty instance, used when cloning or reading the control.
	 */
	PduiTextBlock()
	{
	}
	public void addKeyListener(KeyListener l)
	{
		myTextArea.addKeyListener(l);
	}
	public void removeKeyListener(KeyListener l)
	{
		myTextArea.removeKeyListener(l);
	}

	/**
	 * Sets if the area should be designed editable.
	 * 
	 *@param flag
	 *           The new designed editable state.
	 */
	public void setDesignedEditable(boolean flag)
	{
		myDesignedEditable = flag;
		// The designed state is kept apart from myIsEditable, so the property sheet and write()
		// still see the designed value.
		setEditable(flag);
	}

	/**
	 * Returns the designed editable state.
	 * 
	 *@return True if the area should be designed editable, false if not.
	 */
	public boolean isDesignedEditable()
	{
		return myDesignedEditable;
	}

	/**
	 * Sets if the text inside the TextArea should be word-wrapped.
	 * 
	 *@param flag
	 *           The new state of the line wrapping.
	 */
	public void setLineWrapping(final boolean flag)
	{
		myIsLineWrapping = flag;
		// Only the plain component supports wrapping. With the HTML editor the flag is stored and
		// written but has no effect.
		if (myTextArea instanceof JGTextBlock)
			new JGSwingCmd() {
				public void run()
				{
					((JGTextBlock) myTextArea).setLineWrap(flag);
				}
			}
		.go();
	}
	/**
	 * Returns if the area is linewrapping.
	 * 
	 *@return If the text is being linewrapped.
	 */
	public boolean isLineWrapping()
	{
		return myIsLineWrapping;
	}

	/**
	 * Sets if a breaking word is cut or put into the next line.
	 * 
	 *@param flag
	 *           The new state of the wordwrapping.
	 */
	public void setWordWrapping(final boolean flag)
	{
		myIsWordWrapping = flag;
		if (myTextArea instanceof JGTextBlock)
			new JGSwingCmd() {
				public void run()
				{
					((JGTextBlock) myTextArea).setWrapStyleWord(flag);
				}
			}
		.go();
	}

	/**
	 * Returns if the area is wordwrapping.
	 * 
	 *@return If the text is being wordwrapped.
	 */
	public boolean isWordWrapping()
	{
		return myIsWordWrapping;
	}

	/**
	 * Returns a list of properties that this text block has.
	 * 
	 *@return A list of all properties belonging to this object.
	 */
	public ArrayList<PduiProperty> getProperties()
	{
		// The property names added here must match the strings tested in changedProperty exactly.
		ArrayList<PduiProperty> list = super.getProperties();

  	//Maximum Anzahl von Zeichen.  
		list.add(new PduiProperty("Max. Zeichen:", new PduiEditText(String.valueOf(myMaxSize)), true, true));
		list.add(new PduiProperty("Max. Spalten:", new PduiEditText(String.valueOf(myMaxColumns)), true, true));

		//custom Colorchooser.
		final PduiButton bgColorChooser = new PduiButton("Change Background");
		bgColorChooser.setBackgroundColor(getBackgroundColor());
		final PduiProperty bgColorChooserProperty =
			new PduiProperty("Background Color:", bgColorChooser, false);

		bgColorChooser.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl control, long event)
				{
					Color bgColor =
						JColorChooser.showDialog(getComponent(), "Choose Background Color", getBackgroundColor());
					if (bgColor != null)
					{
						// The button's background holds the chosen color until changedProperty
						// applies it.
						bgColorChooser.setBackgroundColor(bgColor);
						bgColorChooserProperty.setPropertyChanged(true);
					}
				}
			});

		list.add(bgColorChooserProperty);

		//custom Colorchooser.
		final PduiButton fgColorChooser = new PduiButton("Change Foreground");
		fgColorChooser.setBackgroundColor(getForegroundColor());
		final PduiProperty fgColorChooserProperty =
			new PduiProperty("Foreground Color:", fgColorChooser, false);

		fgColorChooser.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl control, long event)
				{
					Color fgColor =
						JColorChooser.showDialog(getComponent(), "Choose Foreground Color", getForegroundColor());
					if (fgColor != null)
					{
						fgColorChooserProperty.setPropertyChanged(true);
						// The foreground button also keeps the chosen color in its background,
						// which changedProperty reads back.
						fgColorChooser.setBackgroundColor(fgColor);
					}
				}
			});

		list.add(fgColorChooserProperty);

		//**Restore System Colors
		final PduiButton systemColorRestore = new PduiButton("System Color");
		final PduiProperty systemColorRestoreProperty =
			new PduiProperty("Restore Default Colors:", systemColorRestore, false);
		systemColorRestore.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl control, long event)
				{
					systemColorRestoreProperty.setPropertyChanged(true);
				}
			});
		list.add(systemColorRestoreProperty);

		//custom FontChooser.
		final PduiButton fontChanger = new PduiButton("Change Font");
		fontChanger.setFont(getFont());
		final PduiProperty fontChangerProperty =
			new PduiProperty("Change Font:", fontChanger, false);

		fontChanger.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl control, long event)
				{
					PduiFontChooser fontChooser = new PduiFontChooser(getFont());
					Font fnt = fontChooser.getChosenFont();
					if (fnt != null)
					{
						fontChangerProperty.setPropertyChanged(true);
						fontChanger.setFont(fnt);
					}
				}
			});

		list.add(fontChangerProperty);

		//**Auto-Wrapping Lines.
		PduiBasicTable table = new PduiBasicTable(1, new String[][] { { "Ja" }, { "Nein" }});
		PduiMatchedEdit control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);

		if (myIsLineWrapping)
			control.setText("Ja");
		else
			control.setText("Nein");
		list.add(new PduiProperty("Automatischer Zeilenumbruch:", control));

		//**AutoWrapping-> Wordwrap.
		table = new PduiBasicTable(1, new String[][] { { "Ja" }, { "Nein" }});
		control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);

		if (myIsWordWrapping)
			control.setText("Ja");
		else
			control.setText("Nein");
		list.add(new PduiProperty("Zeilenumbruch and Wortgrenzen:", control));

		//**Editable
		table = new PduiBasicTable(1, new String[][] { { "Ja" }, { "Nein" }});
		control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		control.setText(isDesignedEditable() ? "Ja" : "Nein");
		list.add(new PduiProperty("Editierbar:", control));

		//**Edit HTML-Code
		table = new PduiBasicTable(1, new String[][] { { "Ja" }, { "Nein" }});
		control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		control.setText(myAllowHtml ? "Ja" : "Nein");
		list.add(new PduiProperty("HTML-Editor aktivieren:", control));
		
		return list;
	}

	/**
	 * Property was changed so apply the change to this text block.
	 */
	public void changedProperty(PduiProperty p)
	{
		super.changedProperty(p);

		if (p.getName().equals("Background Color:"))
		{
			// The color is taken from the button, so it takes effect only after the user picks
			// one.
			Color tempColor = ((PduiButton) p.getEditControl()).getBackgroundColor();
			setBackgroundColor(tempColor);
			p.setPropertyChanged(false);
		}
		else
			if (p.getName().equals("Foreground Color:"))
			{
				Color tempColor = ((PduiButton) p.getEditControl()).getBackgroundColor();
				setForegroundColor(tempColor);
				p.setPropertyChanged(false);
			}
			else
				if (p.getName().equals("Restore Default Colors:"))
				{
					restoreDefaultColor();
					p.setPropertyChanged(false);
				}
				else
					if (p.getName().equals("Change Font:"))
					{
						Font tempFont = ((PduiButton) p.getEditControl()).getFont();
						setFont(tempFont);
						p.setPropertyChanged(false);
					}
					else
						if (p.getName().equals("Automatischer Zeilenumbruch:"))
							setLineWrapping(((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja"));
						else
							if (p.getName().equals("Zeilenumbruch and Wortgrenzen:"))
								setWordWrapping(((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja"));
							else
								if (p.getName().equals("Editierbar:"))
								{
									boolean editable = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
									setDesignedEditable(editable);
								}
								else
								{
									if (p.getName().equals("Max. Zeichen:"))
									{
										int maxSize = 0;
										// Text that is not a number becomes 0, which removes the
										// limit.
										try	{maxSize = Integer.parseInt(((PduiEditText) p.getEditControl()).getText());} 
										catch (Exception e) {}
										// A change is recorded only when the value really changes
										// and the frame is connected.
										if (getMaxSize() != maxSize)
										{
											setMaxSize(maxSize);
											if (getMainFrame().isConnected())		
												getMainFrame().getChangeLogger().
													recordChange(getControlID(), Integer.toString(maxSize), PduiChangeLogger.ChangeType.MAXSIZE);
										}
									}
									else if (p.getName().equals("Max. Spalten:"))
									{
										int maxColumns = 0;
										try	{maxColumns = Integer.parseInt(((PduiEditText) p.getEditControl()).getText());} 
										catch (Exception e) {}
										if (getMaxColumns() != maxColumns)
										{
											setMaxColumns(maxColumns);
											if (getMainFrame().isConnected())		
												getMainFrame().getChangeLogger().
													recordChange(getControlID(), Integer.toString(maxColumns), PduiChangeLogger.ChangeType.MAXCOLUMNS);
										}
									}
									else if (p.getName().equals("HTML-Editor aktivieren:"))
										myAllowHtml = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
								}
										
	}
	/** @return	Returns the maximum size for the textblock */
	public int getMaxSize()							{return myMaxSize;}
	
	/** @param	n Sets the maximum size for the textblock. */
	public void setMaxSize(int n)	{myMaxSize = n;}

	/** @return	Returns the maximum number of columns for lines in the text. */
	public int getMaxColumns()							{return myMaxColumns;}

	/** @param	n Sets the maximum number of columns for lines in the text. */
	public void setMaxColumns(int n)	{myMaxColumns = n;}
		
	/**
	 * Sets the background color of the text.
	 */
	public void setBackgroundColor(Color color)
	{
		myControlBackground = color;
		setBackground(-1);
		setControlBackgroundChanged(true);
	}
	/**
	 * Returns the background color of the text.
	 */
	public Color getBackgroundColor()
	{
		// Returns the component's current color, which may be the focus or disabled color rather
		// than the designed one.
		return myTextArea.getBackground();
	}

	/**
	 * Sets the foreground color of the text.
	 */
	public void setForegroundColor(Color color)
	{
		myControlForeground = color;
		setForeground(-1);
		setControlForegroundChanged(true);
	}
	
	/**
	 * Returns the foreground color of the text.
	 */
	public Color getForegroundColor()
	{
		return myTextArea.getForeground();
	}

	/**
	 * Applies the font to the editing.
	 */
	public void setFont(final Font font)
	{
		// Does nothing while no component exists. myControlFont is updated only when the queued
		// command runs, so getFont() may still return the old font right after this call.
		if (myTextArea != null)
		{
			setControlFontChanged(true);
			new JGSwingCmd() {
				public void run()
				{
					myControlFont = font;
					myTextArea.setFont(font);
				}
			}
			.goLater();
		}
	}

	/**
	 * Returns the selected font.
	 */
	public Font getFont()
	{
		return myControlFont;
	}
	
	/**
	 * Makes the control to use system color.
	 */
	public void restoreDefaultColor()
	{
		// The foreground resets to the system text color, while the background resets to the
		// option default.
		myControlForeground = SystemColor.textText;
		setForeground(-1);
		setControlForegroundChanged(false);
		myControlBackground = Gui.getOptions().defaultBackground;
		setBackground(-1);
		setControlBackgroundChanged(false);
	}

	
	/**
	 * Sets if the DesignTime mode is enabled or disabled.When the design time is
	 * enabled,the system disables this control.Calling{@link #setEnabled(boolean)
	 * setEnabled()} will have no effect until the designTime is disabled again.
	 * 
	 *@param state
	 *           True to enable DesignTime,false to disable DesignTime.
	 */
	public void setDesignTime(boolean state)
	{
		super.setDesignTime(state);
		myTextArea.setEnabled(!state);
	}

	/**
	 * Sets the new shape of this control.
	 */
	public void setShape(Rectangle newShape)
	{
		super.setShape(newShape);
		// Keeps the scroll pane's preferred size in step with the control's size so layouts follow
		// the control's shape.
		myScrollPane.setPreferredSize(getSize());
	}

	private void validateEnabledState()
	{
		// The Swing component is disabled both for a disabled control and for a non-editable one.
		// Its editable property is never changed here.
		final boolean flag = isEnabled() && myIsEditable;

		new JGSwingCmd() {
			public void run()
			{
				myTextArea.setEnabled(flag);
				myScrollPane.setEnabled(flag);
				setColors();
			}
		}
		.goLater();
	}

	/**
	 * Disables this control.When the designTime is enabled,the system disables
	 * this control.Calling{@link #setEnabled(boolean) setEnabled()}will have no
	 * effect until the designTime is disabled again.
	 */
	public void disable()
	{
		super.disable();
		validateEnabledState();
	}
	
	/**
	 * Enables this control.When the designTime is enabled,the system disables
	 * this control.Calling{@link #setEnabled(boolean) setEnabled()}will have no
	 * effect until the designTime is disabled again.
	 */
	public void enable()
	{
		super.enable();
		validateEnabledState();
	}

	public void setColors()
	{
		setForeground(-1);
		setBackground(-1);
	}

	private void setForeground(int line)
	{
		final PduiOptions options = getOptions();

		new JGSwingCmd() {
			public void run()
			{
				if (!isEnabled())
				{
					// With no disabled color configured, the previous foreground stays.
					if (options != null && options.disabledForeground != null)
						myTextArea.setForeground(options.disabledForeground);
				}
				else
				{
					myTextArea.setForeground(myControlForeground);
				}
			}
		}
		.goLater();
	}

	private void setBackground(int line)
	{
		// Under the Valdato look and feel the background is never set here.
		if (Gui.getLookAndFeel().isValdatoUI())
			return;

		final PduiOptions options = getOptions();

		new JGSwingCmd() {
			public void run()
			{
				// Focus highlighting takes priority over the disabled and designed colors.
				if (hasFocus())
					myTextArea.setBackground(options.highlightedFocus);
				else
				{
					// && binds tighter than ||. A disabled control always gets the disabled color.
					// A non-editable one gets it only when that look is wanted, a frame exists and
					// the frame is not in display-array mode.
					if (!isEnabled()
						|| !isDesignedEditable()
						&& ineditableLooksLikeDisabled()
						&& getMainFrame() != null
						&& getMainFrame().getActiveControlMode() != PduiFrame.MODE_DISPLAY_ARRAY)
						myTextArea.setBackground(options.disabledBackground);
					else
						myTextArea.setBackground(myControlBackground);
				}
			}
		}
		.goLater();
	}

	/**
	 * Sets the editable state of this text block.
	 * 
	 *@param flag
	 *           The value to be set.
	 */
	public void setEditable(boolean flag)
	{
		myIsEditable = flag;
		validateEnabledState();
	}

	/**
	 * This returns if the field is enabled. If the form is locked, this returns<code>
	 * false</code>.
	 */
	public boolean isEnabled()
	{
		// A locked form overrides the inherited enabled state.
		if (isLocked())
			return false;
		return(super.isEnabled());
	}

	/**
	 * Determines whether this control is able to get the focus, that is the input
	 * focus of the user. It doesn't depend on the fact whether the focus already
	 * has been obtained.
	 * 
	 * @return<code>true</code> if the component is focusable;<code>false</code>
	 *         otherwise.
	 */
	public boolean canReceiveFocus(int direction)
	{
		if (isLocked())
			return(false);
		if (isEnabled())
			return(true);
		return super.canReceiveFocus(direction);
	}

	/**
	 * Sets the focus from the mainInputManager to that field.
	 */
	public void mousePressed(MouseEvent e)
	{
		// Events already consumed are ignored, and this one is consumed at the end so it is
		// handled once.
		if (e.isConsumed())
			return;

		super.mousePressed(e);
		PduiInputManager inputManager = getMainFrame().getInputManager();

		if (!isDesignTime() && isEnabled())
			inputManager.setFocusTo(this, 0, true, true, 4001, false, null);

		e.consume();
	}

	/**
	 * Called when this control gains the focus.
	 */
	public void focusGained(boolean forward)
	{
		super.focusGained(forward);

		new JGSwingCmd() {
			public void run()
			{
				// Checked again inside the queued command because focus or state may have changed
				// before it runs.
				if (hasFocus() && isEnabled() && myTextArea.isEditable())
				{
					myTextArea.requestFocus();
					setColors();
				}
			}
		}
		.goLater();
	}

	/**
	 * Called when this control loses the focus.
	 */
	public void focusLost()
	{
		super.focusLost();

		new JGSwingCmd() {
			public void run()
			{
				// The caret is hidden explicitly because the Swing component may still hold
				// keyboard focus.
				myTextArea.getCaret().setVisible(false);
				setColors();
			}
		}
		.goLater();
	}

	/**
	 * Returns the Swing component of this control.
	 * 
	 *@return The scroll pane containing the text area.
	 */
	public JComponent getComponent()
	{
		return myScrollPane;
	}

	/**
	 * Returns if this class of control supports custom borders. Because some
	 * controls consist of an uneditable text field, this is a problem. This method
	 * should then be overwritten like Button or Label do.
	 * @return true if this class supports custom borders, false if not.
	 */
	protected boolean allowsCustomBorder()
	{
		return true;
	}

	/**
	 * Returns the content from the field, which is the same as
	 * {@link #getText() getText()}.
	 * 
	 *@return The content.
	 */
	public String getContent()
	{
		return getText();
	}

	/**
	 * Returns the text of this Control.
	 * 
	 *@return The text the Control currently has.
	 */
	public String getText()
	{
		return (String) new JGSwingCmd() {
			public Object runWithReturn()
			{
				return myTextArea.getText();
			}
		}
		.go();
	}

	/**
	 * Sets the text of the control.
	 * 
	 * @param text The text of the control.
	 * @param fieldID Unused.
	 */
	public void setText(String text, int fieldID)
	{
		setText(text);
	}

	/**
	 * Sets the text of the control.
	 * 
	 * @param text
	 *           The new text for this TextArea.
	 */
	public void setText(final String text)
	{
		new JGSwingCmd() {
			public void run()
			{
				// Trailing whitespace is trimmed before the text is stored.
				myTextArea.setText(GarviNia.trimRight(text));
				setColors();
			}
		}
		.go();

		//reset scrolling position
		new JGSwingCmd() {
			public void run()
			{
				myScrollPane.getHorizontalScrollBar().setValue(0);
				myScrollPane.getVerticalScrollBar().setValue(0);
			}
		}
		.goLater(true);
	}
	/**
	 * Returns the type identifier of this control.
	 * 
	 *@return Returns always 10 for this control.
	 */
	public int getTypeIdentifier()
	{
		return PduiControl.TYPE_PDUITEXTBLOCK;
	}

	/**
	 * Returns the type description of this control.
	 * 
	 *@return Returns always "Fließtext" for this control.
	 */
	public String getDescription()
	{
		return "Fließtext";
	}
	
	/**
	 * Resets the control to default values.
	 */
	public void reset()
	{
		setText("");
	}

	/**
	 * Controls should be able to define if they are resizeable at runtime.
	 * Furthermore, they might be able to sort of define what direction they can be
	 * resized.
	 * 
	 *@param direction
	 *           The direction wanted.
	 *@return true or false.
	 */
	public boolean allowsResize(int direction)
	{
		return true;
	}

 public JMenuItem getContextMenu() 
 {
	 if (myTextArea instanceof JGHtmlEditor)
		 return ((JGHtmlEditor)myTextArea).getContextMenu();	 
	 // Plain text blocks have no context menu.
	 return null;
 }

	/**
	 * Sets the default border unless the Valdato look and feel is active.
	 */
public void setDefaultBorder()
{
	if (!Gui.getLookAndFeel().isValdatoUI())
		super.setDefaultBorder();
}
}
