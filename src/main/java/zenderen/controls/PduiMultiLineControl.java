/*
 * Abstract list control that keeps a line count, an optional key to fire when it is clicked while
 * disabled, a column heading and a print-visibility flag, and reads its lines through the
 * scrollable area each subclass supplies. write and read move these values through a stream in a
 * fixed order, with extension markers 50 and 67 gating the heading and the printing flag.
 * getProperties and changedProperty expose the same values to a property editor and are matched by
 * identical label strings. mousePressed turns clicks into line jumps, focus moves, double-click
 * events or the disabled-click event via the input manager. Most calls to the scrollable area run
 * on the Swing thread through JGSwingCmd.
 */
package zenderen.controls;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.Timer;

import garvinia.DiffColor;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.PduiInputManager;
import zenderen.PduiOptions;
import zenderen.controls.components.JGScrollableArea;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.components.JGTextAreaCell;
import zenderen.events.PduiKey;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.Messages;
import zenderen.misc.PduiProperty;
import zenderen.screenrecords.PduiScreenRecord;

import cyvafen.PduiWorkPacket;

public abstract class PduiMultiLineControl extends PduiControl implements Cloneable
{	
	/**
	 * Visible row count: 1 after construction, pushed to the scrollable area by setLines, and
	 * serialized right after the base data.
	 */
	private int				myLines;
	/**
	 * Stays -1 until getInitialLines captures myLines, so repeated scale calls always start from
	 * the same base instead of compounding.
	 */
	private int             myInitialLines 			= -1;
	private PduiButton		myDisabledKlickButton;			// button enthält zu was das Multiline wird wenn es "disabled" also dunkel ist und getClickt wird. Wenn null, dann "keine Aktion"
	
	/**
	 * Null means no heading; getColumnName turns it into an empty string.
	 */
	private String			myColumnName;
	private boolean			myIsVisibleForPrinting 	= true; // should this control be hidden during printing?
	
	// Timer marking a short period after a click during which a further click is still accepted
	private final Timer	myMouseEventTimer = new Timer(400, new ActionListener()
	{
		// Stopping in the first tick makes the timer a one-shot 400 ms window; while it runs,
		// mousePressed lets a multi-click through even during an event transaction.
		public void actionPerformed(ActionEvent e)
		{
			myMouseEventTimer.stop();
		}
	});
	
	/**
	 * Every line operation goes through this area; only setLines checks it for null.
	 */
	public abstract JGScrollableArea getScrollableArea();
	
	
	
	public PduiMultiLineControl()
	{
		super();
		myLines = 1;
	}
	
	
 
	/**
	 * Line count is copied and the disabled-click button is cloned, so changing one control's
	 * button leaves the other's alone.
	 */
	public PduiControl clone()
	{
		PduiMultiLineControl result = (PduiMultiLineControl) super.clone();
		result.myLines = myLines;
		
		if(myDisabledKlickButton != null)
		    result.myDisabledKlickButton = (PduiButton) myDisabledKlickButton.clone();
	    else
	        result.myDisabledKlickButton = null;
		
		return result;
	}
	
	
	public void write(OutputStream out) throws IOException
	{
		write(out,0);
	}
	
	/**
	 * Stream order: base data, line count, key name or "" for none, column name under extension
	 * 50, print flag under extension 67, then a reset to 0; markers are set only on a
	 * JGOutputStream, and read must follow the same order.
	 */
	public void write(OutputStream out,int extension) throws IOException
	{
		super.write(out);
	
		// Erweiterungs-Format?
		if(out instanceof JGOutputStream)
		    ((JGOutputStream)out).useExtension(extension);
				
		GarviNia.println(out,myLines);
		if(myDisabledKlickButton == null)
		    GarviNia.writeString(out,"", getBuilder().getCharset()); // keine Aktion
		else
		    GarviNia.writeString(out,myDisabledKlickButton.getAssignedKey().toString(), getBuilder().getCharset());
		
		// Spaltenüberschrift-Erweiterung 
		if(out instanceof JGOutputStream)
		    ((JGOutputStream)out).useExtension(50);
		GarviNia.writeString(out,getColumnName(), getBuilder().getCharset());
		
		// Druckeigenschaft-Erweiterung 
		if(out instanceof JGOutputStream)
		    ((JGOutputStream)out).useExtension(67);
		GarviNia.writeBool(out, myIsVisibleForPrinting);
		
		// nicht default-Erweiterung
		if(out instanceof JGOutputStream)
			((JGOutputStream)out).useExtension(0);
	}
	
	
	protected void read(JGInputStream in,int fromVersion) throws IOException
	{
		read(in,fromVersion,0);
	}
	
	// Reads a jagras object out of a stream. If the stream's protocol is older than fromVersion, only the base part is read
	protected void read(JGInputStream in,int fromVersion,int extension) throws IOException
	{
		// The base part is always read; for example, with protocol 40 and fromVersion 50 the
		// method returns here and leaves lines, button, heading and print flag unchanged.
		super.read(in);
		
		// passt Protokoll?
		if(in.getProtocol() < fromVersion)
			return;
		
		// Erweiterungs-Format?
		in.useExtension(extension);
										
		setLines(in.readInt());
		
		// Disabled Multiline
		String s = in.readString();
		PduiButton disabledKlickButton = null;
		// An empty string is what write emits for no button, so it clears any previous button.
		if(!s.equals("")) // "keine Aktion"
		{
		    disabledKlickButton = new PduiButton("");
		    disabledKlickButton.setAssignedKey(new PduiKey(s));
		}
		setDisabledKlickButton(disabledKlickButton);
				    
		/* Spaltenname */
		if(in.useExtension(50))
			setColumnName(in.readString()); 			
		
		/* Druckeigenschaft */
		if(in.useExtension(67))
			myIsVisibleForPrinting = in.readBool(); 
		else 
		    myIsVisibleForPrinting = isVisible() && !isHidden(); // Without the extension, printing follows the visibility
							
		// Reset so later reads are not read under this control's extensions.
		in.useExtension(0);
	}
	
	/**
	 * Captured lazily on first use and again whenever it is still zero or below, e.g. 10 lines
	 * scaled by 0.75 gives 7, and a later scale of 1.5 gives 15, not 10.
	 */
	private int getInitialLines()
	{
		if(myInitialLines <= 0)
			myInitialLines = myLines;
		return myInitialLines;
	}
	
	
	public void scale(double factorX,double factorY)
	{
		super.scale(factorX,factorY);
		
		// Only in RESIZE_SHOWMORE and only for multi-line controls; Math.max keeps at least one
		// row.
		if(Gui.getOptions().resizeMode == PduiOptions.RESIZE_SHOWMORE && getLineCount() > 1)
			setLines(Math.max(1, (int)Math.floor(getInitialLines() * factorY)));

		// Round the height so that the cells are fully visible.
		Dimension d = getSize();
		int h = getComponent().getInsets().top + getComponent().getInsets().bottom;
		// Integer division drops the remainder so the inner height is a whole multiple of the line
		// count: height 107, insets 5, 4 lines gives 102/4=25, then 25*4+5=105.
		setSize(new Dimension(d.width,(d.height-h) / getLineCount() * getLineCount() + h));
		
		repaint();
	}
	
		
	public void setSecondLineHighlight(boolean flag)
	{
		// With the flag off, a DiffColor built from 0,0,0 is passed instead of the configured
		// highlight.
		DiffColor highlight = flag ? Gui.getOptions().secondLineHighlight : new DiffColor(0,0,0);
		getScrollableArea().setSecondLineHighlight(highlight);
	}
		
	
	public void setDisabledKlickButton(PduiButton b)
	{
	    myDisabledKlickButton = b;
	}
		
	public boolean isEditable()
	{
		return isEnabled();
	}
	
	
	protected void hyperlinkMouseAction(MouseEvent e)
	{
		// The line under the pointer decides which text is checked for a hyperlink and which line
		// gets the attributes.
		final int line = getScrollableArea().getLineFromMouseEvent(e);
		if (line < 0 || line > getLineCount())
			return;
		
		final String text = getLine(line);
		final DisplayAttributes att = new DisplayAttributes();
		
		// Link handling needs GarviNia to report Java newer than 1.6, desktop support, and text
		// that GarviNia accepts as a hyperlink.
		if(GarviNia.isJavaNewer("1.6") && Desktop.isDesktopSupported() && GarviNia.isValidHyperlink(text))
		{
	    	switch (e.getID()) 
	        {
	            case MouseEvent.MOUSE_MOVED:
	            case MouseEvent.MOUSE_ENTERED:
	            	// Tooltip goes on both the area and the component, and the line is painted
	            	// blue through setAttributes, which does nothing unless a subclass overrides
	            	// it.
	            	getScrollableArea().setToolTipText(Messages.getString("PduiControl.ctrl_klick"));
	            	getComponent().setToolTipText(Messages.getString("PduiControl.ctrl_klick"));
	            	att.setColor(Color.BLUE);
	            	setAttributes(att, line);
	            	getScrollableArea().repaint();
	            	break;
	            case MouseEvent.MOUSE_EXITED:
	            	getScrollableArea().setToolTipText(null);
	            	getComponent().setToolTipText(null);
	            	// Passing fresh attributes with no color lets the subclass restore the line's
	            	// normal look.
	            	setAttributes(att, line);
	            	break;
	            case MouseEvent.MOUSE_PRESSED:
		            // Both Ctrl and button 1 must be held in the extended modifiers; a plain click
		            // does not open the link.
		            if ((e.getModifiersEx() & (MouseEvent.CTRL_DOWN_MASK | MouseEvent.BUTTON1_DOWN_MASK)) == (MouseEvent.CTRL_DOWN_MASK | MouseEvent.BUTTON1_DOWN_MASK))
		            	GarviNia.openHyperlink(text);
	            	break;
	        }			
		}
	}

	/**
	 * Default gives no action; the result is handed to setFocusTo only for a left-button click.
	 */
	protected PduiWorkPacket getMouseClickAction(int clickedLine)
	{
		return null;
	}
	
		
	@Override
	public void mousePressed(MouseEvent e)
	{
		if (e.isConsumed())
			return;
		
		// Since && binds tighter than ||, the press is consumed if there is no input manager, or
		// if an event transaction runs and this is a single click or the timer has expired; a
		// double click within 400 ms of a focusing click still passes.
		if (getInputManager() == null || getInputManager().isInEventTransaction() && (e.getClickCount() <= 1 || !myMouseEventTimer.isRunning()))
		{
			e.consume();
			return;
		}
		final PduiInputManager inputManager = getMainFrame().getInputManager();
		
		super.mousePressed(e);
		
		// A disabled control with a button fires "zc" with that key's event code, the sync flag
		// coming from the frame, and skips line lookup and focus.
		if(!isEnabled() && myDisabledKlickButton != null)
		{	
			// Sondereinsprungstelle für disabled Multilines: der Klick löst das Event der zugeordneten Taste aus
	    	Integer event = new Integer(myDisabledKlickButton.getAssignedKey().getEventCode());
	    	final boolean sync = getMainFrame().isKeySyncing(myDisabledKlickButton.getAssignedKey());
	    	getMainFrame().controlTriggersEvent(myDisabledKlickButton,"zc",event.toString(),sync);
			return;
		}
		
		// Finde die passende Zeile für den Mausklick
		int clickedLine = 0;
		// At design time the inner block is skipped, so a press only reaches super.mousePressed;
		// offline runs fall to the else branch and select the line with editing allowed.
		if(isDesignTime() || getGui().isConnected()) // Laufzeit, Online
		{
			if(!isDesignTime())
			{
				// Screen records with distinct lines map this control to its line; otherwise the
				// line comes from the pointer position.
				if(getActiveScreenRecord() != null && getActiveScreenRecord().hasDistinctLines())
					clickedLine = getActiveScreenRecord().getLineIdxFromControl(this);
				else
					clickedLine = getScrollableArea().getLineFromMouseEvent(e);
			
				// Ein Einfachklick auf eine Zeile ohne Fokusmöglichkeit führt zum Springen in diese Zeile.
				// Edit-Modus macht keinen Sinn, da Zeile deaktiviert.
				if(e.getClickCount() == 1 && !canReceiveFocus(clickedLine) && inputManager.getActiveScreenRecord() != null && inputManager.getActiveScreenRecord().hasControl(this) && inputManager.getRowCounter() > clickedLine) // Hat die aktuelle Zeile das ListField?
				{
					// Reached on a single click on a line that cannot take focus, when the active
					// record holds this control and the row counter is above the line.
					final int oldLine = inputManager.getActiveScreenRecord().getSelectedIndex();
					final int fClickedLine = clickedLine;
					if (oldLine != fClickedLine)
					{
						// Run outside the current event: AfterField for the focused control, then
						// the current line may be sent and BeforeField or row events fired, then
						// selection; any abort stops the remaining steps.
						new JGSwingCmd()
						{
							public void run()
							{
								// AfterField des fokussierten Controls
								boolean aborted = false;
								if (inputManager.getFocusedControl() != null)
									aborted = inputManager.syncAndFireAfterField(inputManager.getFocusedControl().getControl(),oldLine,fClickedLine,false,null);
								
								if (!aborted) 
								{
									inputManager.maybeSendCurrentLine(fClickedLine);			
									aborted = inputManager.triggerBeforeFieldOrRowEvents(null,fClickedLine,oldLine); 
								}

								// Zielzeile auswählen
								if (!aborted) 
									inputManager.getActiveScreenRecord().setSelectedIndex(fClickedLine,null,false);
							}
						}.goOutside();
					}
					// Returns even when the line is unchanged, so no focus is set on a line that
					// cannot take it.
					return;
				}
				
				// Doppelklickerkennung, nur in den Steuermodi 1 und 2
				if(e.getClickCount() > 1 && (getMainFrame().getActiveControlMode() == PduiFrame.MODE_DISPLAY_ARRAY || getMainFrame().getActiveControlMode() == PduiFrame.MODE_INPUT_ARRAY) && inputManager.getDoubleClickKey() != 0 && getActiveScreenRecord() != null && getActiveScreenRecord().getSelectedIndex() == clickedLine)
				{
					// A double click on the already selected line in an array mode with a nonzero
					// double-click key sends "yh" with the control name to protocol 113 or newer,
					// then "zc" with the key.
					if(getMainFrame().getGui().getFrontServer().getProtocol() >= 113)
						getMainFrame().getGui().sendEventDirect(inputManager,getMainFrame().getFormName() + "." + "yh",getName());	
					getMainFrame().getGui().sendEventDirect(inputManager,getMainFrame().getFormName() + "." + "zc",new Integer(inputManager.getDoubleClickKey()).toString());	
				}
				else
				// Kann das Control den Fokus bekommen?
				if(isEnabled() || (!getMainFrame().isDesignTime() && inputManager.getActiveControls().indexOf(this) < 0)) 
				{
					// Opens the window for a follow-up click; focus then moves to the clicked
					// line, with getMouseClickAction's packet only for button 1.
					myMouseEventTimer.start();
					
            		// Setze den Cursor in das angeklickte Control
					inputManager.setFocusTo (this,clickedLine,true,true,4001,false, e.getButton() == MouseEvent.BUTTON1 ? getMouseClickAction(clickedLine) : null);
				}
			}
		}
		else // Offline-Betrieb
			setSelectedLine(getScrollableArea().getLineFromMouseEvent(e),false,true);
	}
	
	
	public void setLines(int l)
	{
	    // myLines changes at once, but the area's rows change later on the Swing thread and read
	    // myLines at that time, so the last value set wins.
	    myLines = l;
	    
	    new JGSwingCmd()
	    {
	        public void run()
	        {
	            if(getScrollableArea() != null)
                    getScrollableArea().setRows(myLines);	            
	        }
	    }.goLater();
	}
	
	public int getLineCount()
	{
		return myLines;
	}
	
	
	public ArrayList<PduiProperty> getProperties()
	{
		ArrayList<PduiProperty> list = super.getProperties();
		// Each label here must match the string that changedProperty compares against.
		list.add(new PduiProperty("Zeilen:",new PduiEditText(String.valueOf(myLines))));
		
		PduiMatchedEdit control;
		PduiBasicTable table;
		String[][] rows;
		
		// Länge des längsten Namens ermitteln
		int longestKey = 5;
		
		// Row 0 is "keine" and each possible key follows; longestKey starts at 5, the length of
		// "keine".
		rows = new String[PduiKey.allPossibleKeys.length+1][];
		rows[0] = new String[] { "keine" };
		for(int i=0;i<PduiKey.allPossibleKeys.length;i++)
		{
			rows[i+1] = new String[] { PduiKey.allPossibleKeys[i] };
			longestKey = Math.max(longestKey,PduiKey.allPossibleKeys[i].length());
		}
		
		table = new PduiBasicTable(1,rows);
		control = new PduiMatchedEdit(table,longestKey);
		control.setFreeEditable(false);
		
		if(myDisabledKlickButton == null)
			control.setText("keine");
		else
		    control.setText(myDisabledKlickButton.getAssignedKey().toString());
		
		list.add(new PduiProperty("Inaktiver Mausklick:",control));
		
		/* Spaltenname */
		list.add(new PduiProperty("Spalten Überschrift:", new PduiEditText(getColumnName())));
		
		/* Sichtbar beim Drucken */
		rows = new String[][] { new String[] { "Ja" }, new String[] { "Nein" } };
		table = new PduiBasicTable(1, rows);
		control = new PduiMatchedEdit(table, 3);
		control.setFreeEditable(false);
		control.setText(myIsVisibleForPrinting ? "Ja" : "Nein");
		list.add(new PduiProperty("Sichtbar beim Drucken:",control));
		
		
		return list;		
	}

	
	public void changedProperty(PduiProperty p)
	{
		super.changedProperty(p);
		
		if(p.getName().equals("Zeilen:"))
			setLines(Integer.parseInt(((PduiEditText)p.getEditControl()).getText()));
			
		else if(p.getName().equals("Inaktiver Mausklick:"))
		{
			String key = ((PduiMatchedEdit)p.getEditControl()).getText();
			// "keine" clears the button; any other text makes a new button bound to that key.
			if (key.equals("keine"))
				myDisabledKlickButton = null;
			else
			{
				myDisabledKlickButton = new PduiButton("");
				myDisabledKlickButton.setAssignedKey(new PduiKey(key));
			}
		}
		/* Spaltenname */
		else if (p.getName().equals("Spalten Überschrift:"))
			setColumnName(p.getEditControl().getText());
		/* Druckeigenschaft */
		else if (p.getName().equals("Sichtbar beim Drucken:"))
		{
			// Any text other than "Ja" turns printing off.
			myIsVisibleForPrinting = "Ja".equals(p.getEditControl().getText());
		}
	}
	

	
	public boolean isVisibleForPrinting()
	{	
		return myIsVisibleForPrinting;
	}
	
	public int getScrollLineCount()
	{
		return getScrollableArea().getLineCount();
	}
	
	public int getSelectedLine()
	{
		return getScrollableArea().getSelectedLine();
	}
	
	// Gesperrte Zellen werden nur markiert, nicht editierbar gemacht
	public void setSelectedLine(final int n, final boolean fullLineHighlight, boolean allowEdit)
	{

		// Checks the content at line n before the deferred select, so a locked cell is highlighted
		// but not opened for editing.
		if (JGTextAreaCell.isLocked(getContent(n)))
			allowEdit = false;
		
		final boolean fAllowEdit = allowEdit;
		
		new JGSwingCmd()
		{
			public void run()
			{	
				getScrollableArea().selectLine(n,fullLineHighlight,fAllowEdit);
			}
		}.goLater();
	}
	
	public void clearHighlight()
	{
		new JGSwingCmd()
		{
			public void run()
			{	
				getScrollableArea().clearLineHighlight();
			}
		}.goLater();
	}
	
			
	public void removeLine(int l)
	{
		// An index at or past the end changes nothing.
		if (l >= getScrollableArea().getLineCount())
			return;
		
		for(int i=l+1;i<getScrollableArea().getLineCount();i++)
			getScrollableArea().setTextLine(getScrollableArea().getLine(i),i-1);
		setText("", getScrollableArea().getLineCount()-1);
		getScrollableArea().setCapacity(getScrollableArea().getLineCount()-1);
	}
		
	
	public void insertLine(int l)
	{
		insertLines(l,1);
	}
	
	public void insertLines(int l,int n)
	{
		getScrollableArea().insertLines(l,n);
	}
	
	// Standardmäßig keine besondere Darstellung; Unterklassen überschreiben dies
	public void setAttributes(DisplayAttributes attributes, int line)
	{
		
	}

	
	public String getLine(final int n)
	{
		String		text;
		
		// go runs the command and returns its jgresult, so the text is read on the Swing thread
		// while the caller waits.
		text = (String)new JGSwingCmd()
		{
			public void run()
			{	
				jgresult = getScrollableArea().getLine(n);
			}
		}.go();
		return text;
	}

	public String getPrintingLine(int n)
	{
		// Subclasses can override this when printed text must differ from displayed text.
		return getLine(n); // in den meisten Fällen reicht das so 
	}
	
	public int makeLineVisible(int n)
	{
		return getScrollableArea().makeLineVisible(n);
	}

	// --------------------------------------------------------------------
	// Prüft, ob die Daten des Feldes, bzw. der aktuellen Zeile gültig sind
	// --------------------------------------------------------------------
	public boolean isDataValid(boolean isConstruct)
	{
		return isDataValid(0,isConstruct);
	}
	
	public boolean isDataValid(int line, boolean isConstruct)
	{
		// Die Implementierung muss falsch zurückgeben, wenn ein Pflichtfeld leer ist
		return true;
	}
	
	
	/***
	 * Gibt den Spaltennamen dieser Liste zurück.
	 * @return der Spaltename
	 */
	public String getColumnName()
	{
		// Never returns null.
		return myColumnName == null ? "" : myColumnName;
	}
	
	/**
	 * Setzt den Namen der Spalte für diese Spalte. Soll keine Spaltenüberschrift
	 * gesetzt werden, so kann einfach ein <code>null</code> oder eine leere
	 * Zeichenkette übergeben werden.
	 * @param name der Spaltenname
	 */
	public void setColumnName(String name)
	{
		// Whitespace-only names count as none, e.g. "  " stores null and getColumnName then
		// returns "".
		if (name == null || name.trim().length() == 0)
			myColumnName = null;
		else
			myColumnName = name;
	}

	
	public void keyTyped(KeyEvent e)
	{
		// Single-line controls leave navigation keys to other listeners.
		if (getLineCount() <= 1)
			return;
		
		if(e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_PAGE_UP || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
			e.consume();
	}
	
	public void keyReleased(KeyEvent e)
	{
		if(getLineCount() <= 1)
	    	return;
		
		// Cursor- und Blättertasten in mehrzeiligen Listen hier verbrauchen
		if(e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_PAGE_UP || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
			e.consume();
	}
	
	
	// Ermittle die echte von der Liste belegte Pixelhöhe
	public int getCellHeight()
	{
		// Headless mode returns a fixed 15 without consulting shape, record or options.
		if(GraphicsEnvironment.isHeadless())
			return 15;
		
		int cellHeight = getCellHeightWithoutScreenRecord();
		// Multi-line controls take the height from their screen record when frame and record
		// exist; otherwise the control's own shape height is used.
		if(getLineCount() > 1)
		{
			PduiFrame pduiFrame = super.getMainFrame();
			if(pduiFrame != null)
			{
				PduiScreenRecord screenRecord = pduiFrame.getScreenRecordManager().getRecord(this);
				if(screenRecord != null)
					cellHeight = screenRecord.getCellHeight();
			}
		}
		
		// In RESIZE_SHOWLARGER the height is scaled and truncated, e.g. design height 20 with
		// factor 1.33 gives 26.6, stored as 26.
		if(Gui.getOptions().resizeMode == PduiOptions.RESIZE_SHOWLARGER && getMainFrame() != null)
		{
			// Einzeilige Listenfelder gehen von der Design-Zellhöhe aus und wachsen dann relativ mit dem Skalierungsfaktor.
			if(getLineCount() == 1)
				cellHeight = getDesignCellHeight();
			cellHeight *= getMainFrame().getScaleFactorY();
		}
		
		return cellHeight;
	}

	public int getDesignCellHeight()
	{
		return Gui.getOptions().cellHeight;
	}
	
	public int getCellHeightWithoutScreenRecord()
	{
		// This is the whole shape's height, not the height of one row.
		return getShape().height;
	}

	
}
