/*
 * Shows a list of text lines in a fixed number of visible rows, with one shared editor component
 * placed over the selected row and a renderer component styled for every other row. Line text,
 * per-line alignment and display attributes sit in three parallel lists that ensureCapacity and
 * setCapacity grow and shrink together. While the editor is attached, its content counts as the
 * value of the selected line; editCell, stopEditing and scrollTo write it back to the list.
 * makeLineVisible computes a new scroll offset and queues scrollTo, which moves the selection with
 * the view unless an option keeps it in place. Cell height comes from the owning control and is
 * cached until the font changes.
 */
package zenderen.controls.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

import garvinia.DiffColor;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiMultiLineControl;
import zenderen.controls.lookandfeel.JGScrollableUI;
import zenderen.controls.swingextensions.JGKeyListener;
import zenderen.misc.DisplayAttributes;
import zenderen.synth.LookAndFeel4;

public class JGScrollableArea extends JComponent implements FocusListener, JGKeyListener{
	/**
	 * Absolute index of the selected line in the list, not relative to the scroll offset; editCell
	 * and selectLine set it and scrollTo shifts it.
	 */
	private int mySelectedLine;

	/**
	 * Holds one of the three HIGHLIGHT_ values: NONE paints no highlight, EDIT and NOEDIT both
	 * highlight the selected row, and NOEDIT also makes requestFocus focus the area instead of
	 * opening the editor.
	 */
	private int myHighlightSelectedLine;
	private static final int HIGHLIGHT_NONE = 0;
	private static final int HIGHLIGHT_EDIT = 1;
	private static final int HIGHLIGHT_NOEDIT = 2;
	
	/**
	 * Parallel lists indexed by line; ensureCapacity appends to all three and setCapacity removes
	 * from all three, so an index valid in one is valid in each.
	 */
	private ArrayList<String> myTextArray;
	private ArrayList<Integer> myAlignment;
	private ArrayList<DisplayAttributes> myDisplayAttributes;
	
	/**
	 * Number of rows shown; it is also the smallest capacity setCapacity allows and the window
	 * width used by makeLineVisible and isLineVisible.
	 */
	private int myVisibleRows;
	/**
	 * Index of the first visible line; getCellRect subtracts it, so lines above the window get a
	 * negative y.
	 */
	private int myScrollPos;
	
	private boolean myIsEditable;
	
	private JGScrollableCell myCellClass;
	private boolean myIsEnabled;
	
	private DiffColor mySecondLineHighlight;
	
	private Font myDefaultFont;
	private boolean myIsCompressable;
	
	/**
	 * Alignment given to new lines by ensureCapacity and returned for lines without an entry;
	 * setHorizontalAlignment replaces it for a negative line or RIGHT.
	 */
	private int myDefaultAlignment = JTextField.LEFT; // LEFT bedeutet Standard (Wert = 2)
	private boolean myIsHidingZeroes;
	
	private JGScrollableUI myUI;
	
	private Color myCustomBackground = null;
	private Color myCustomForeground = null;
	
	private PduiMultiLineControl myControl = null;
	
	/**
	 * Count of lines that JGTextAreaCell.isLocked reports as locked; setCapacity recounts it and
	 * setTextLine adjusts it by one, and prepareRenderer uses it to choose backgrounds.
	 */
	private int myLockedRowsCounter = 0;
	
	// Cached Values
	private int myCellHeightCache = -1;
	
	/**
	 * Leaves every field unset, so a subclass must call initialize before the area is used.
	 */
	protected JGScrollableArea (){}; 
	
	public JGScrollableArea (JGScrollableCell cellType, PduiMultiLineControl control){
		initialize (cellType, control);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		throw new CloneNotSupportedException();
	}
	
	/**
	 * The lists are created before setRows, because setRows fills them through ensureCapacity to
	 * one entry per visible row.
	 */
	protected void initialize (JGScrollableCell cellType, PduiMultiLineControl control){
		setDoubleBuffered (true);
		myControl = control;
		myDefaultFont = getFont();
		myIsCompressable = false;
		myIsEditable = true;
		myCellClass = cellType;
		setLayout (null);
		myHighlightSelectedLine = HIGHLIGHT_NONE;
		// Focus loss on the editor commits and detaches it via focusLost; key events of editor and
		// renderer are re-dispatched as this component's key events.
		myCellClass.getEditor().addFocusListener (this);
		myCellClass.getEditor().addKeyListener (this);
		myCellClass.getRenderer().addKeyListener (this);
		myCellClass.getRenderer().setOpaque (true);
		myCellClass.getEditor().setOpaque (true);
		myTextArray = new ArrayList<String>();
		myAlignment = new ArrayList<Integer>();
		myDisplayAttributes = new ArrayList<DisplayAttributes>();
		myScrollPos = 0;
		setRows (1);
		mySelectedLine = 0;
		setEditable (true);
		setEnabled (true);
		myUI = new JGScrollableUI();
		setUI (myUI);
		mySecondLineHighlight = new DiffColor (0, 0, 0);
		myIsHidingZeroes = false;
	}
	
	public PduiControl getControl (){
		return myControl;
	}
	
	//Display Options
	public boolean isHidingZeroes() {
		return myIsHidingZeroes;
	}
	
	public void setIsHidingZeroes (boolean b) {
		myIsHidingZeroes = b;
	}
	
	public void setSecondLineHighlight (DiffColor c) {
		mySecondLineHighlight = c;
	}
	
	/**
	 * A compressable font lets findFontFor shrink it for lines that are too wide.
	 */
	public void setDefaultFont(Font f, boolean isCompressable) {
		myDefaultFont = f;
		myIsCompressable = isCompressable;
		setFont(f);
	}
	
	@Override
	public void setFont(Font f) {
		// The font goes to both editor and renderer, and the cached cell height is dropped so the
		// next getCellHeight asks the control again.
		super.setFont(f);
		myCellClass.getEditor().setFont(f);
		myCellClass.getRenderer().setFont(f);
		cellHeightChanged();
	}
	
	public Font getDefaultFont() {
		return myDefaultFont;
	}
	
	public boolean isCompressable() {
		return myIsCompressable;
	}
	
	public JComponent getCellRenderer() {
		return myCellClass.getRenderer();
	}
	
	public JComponent getCellEditor() {
		return myCellClass.getEditor();
	}
	
	public DiffColor getSecondLineHighlight() {
		return mySecondLineHighlight;
	}

	//Implementation
	protected boolean hasLockedRows() {
		return myLockedRowsCounter > 0;
	}
	
	/**
	 * Styles the shared renderer for one line and returns it; later steps override earlier ones,
	 * so the order of the colour rules below sets their priority.
	 */
	public synchronized Component prepareRenderer (int cellPos) {
		JComponent c = getCellRenderer();
		c.setDoubleBuffered (true);
		
		// Positions past the end of the list render as empty text.
		String _t = "";
		if (cellPos < myTextArray.size()) {
			_t = myTextArray.get (cellPos);
		}
		
		c.setBackground (Gui.getOptions().defaultBackground);
		c.setForeground (Gui.getOptions().defaultForeground);

		// control mode 1 = display array
		boolean isDisplayArray = (myControl.getMainFrame() != null ? myControl.getMainFrame().getActiveControlMode() == PduiFrame.MODE_DISPLAY_ARRAY : false);
		
		if (!isDisplayArray) {
			// Locked lines, or every line of a disabled or read-only area, get the disabled
			// background; but if the area holds any locked line, unlocked lines keep the default
			// so only locked ones look greyed.
			if (JGTextAreaCell.isLocked(_t) || !isEditable() || !isEnabled()) {
				if (hasLockedRows() && !JGTextAreaCell.isLocked(_t)) {
					c.setBackground (Gui.getOptions().defaultBackground);
				} else {
					c.setBackground (Gui.getOptions().disabledBackground);
				}
			}
		}
		
		// Custom colours replace the mode-based ones but are still mixed with alternate-row and
		// highlight colours below and overridden by reverse attributes.
		if (myCustomBackground != null) {
			c.setBackground(myCustomBackground);
		}
		
		if (myCustomForeground != null) {
			c.setForeground(myCustomForeground);
		}
		
		// Row parity uses cellPos plus the scroll offset; for example cellPos 3 with offset 2
		// gives 5, odd, so the second-line highlight is added.
		if ((cellPos + myScrollPos) % 2 != 0) {
			c.setBackground(getSecondLineHighlight().plus (c.getBackground()));
		} 
		
		if (myHighlightSelectedLine != HIGHLIGHT_NONE) {
			if (cellPos == mySelectedLine) {
				c.setBackground (Gui.getOptions().highlightedLineBackground.plus (c.getBackground()));
				c.setForeground (Gui.getOptions().highlightedLineForeground);
			}
		}
		// Reverse video applies only when both reverse colours are configured; an attribute colour
		// then sets the foreground last.
		DisplayAttributes attributes = getAttributes(cellPos);
		if (attributes.isReverse() && (Gui.getOptions().reverseBackground != null) && (Gui.getOptions().reverseForeground != null)) {
			c.setBackground(Gui.getOptions().reverseBackground);
			c.setForeground(Gui.getOptions().reverseForeground);
		}
		if (attributes.getColor() != null) {
			c.setForeground(attributes.getColor());
		}
		
		// Matches text made only of zeros with at most one comma or dot, such as "0", "0,00", "."
		// or the empty string.
		if (myIsHidingZeroes && Pattern.matches("0*[,.]?0*", _t)) {
			_t = "";
		}
		
		// The text is passed through JGTextAreaCell.unlock before display, and the font is chosen
		// per line so long lines can shrink.
		if (c instanceof JGTextControl) {
			_t = JGTextAreaCell.unlock(_t);
			JGTextControl tc = (JGTextControl) c;
			c.setFont(findFontFor(_t));
			tc.setContent(_t);
		}
		return c;
	}
	
	/**
	 * Width of one cell, which is the component width minus left and right insets.
	 */
	protected int getMaxTextWidth() {
		return getCellRect(0).width;
	}
	
	/**
	 * Scales the default font down in proportion to the overflow and floors the size: width limit
	 * 100, text width 150 at size 12 gives 12 × 0.667 = 8, raised to the minimum font size if
	 * smaller.
	 */
	public Font findFontFor (String s) {
		if (!isCompressable()) {
			return myDefaultFont;
		}
		
		int maxWidth = getMaxTextWidth();
		int defWidth = getFontMetrics(myDefaultFont).stringWidth(s);
		
		if (defWidth <= maxWidth) {
			return myDefaultFont;
		}
		
		double scale = (double) maxWidth / defWidth;
		double newSize = Math.floor(myDefaultFont.getSize2D() * scale);
		newSize = Math.max(newSize, Gui.getOptions().minFontSize);
		Font result = myDefaultFont.deriveFont((float)newSize);
		return result;
	}
	
	public void setFocusHighlight (Color newColor) {
		if (Gui.getLookAndFeel().isValdatoUI() == false) {
			getCellEditor().setBackground (newColor);
		}
	}
	
	public int getRowCount (){
		return myVisibleRows;
	}
	
	public synchronized int getLineCount (){
		return myTextArray.size();
	}
		
	/**
	 * Grows the lists to at least the row count but never shrinks them.
	 */
	public void setRows (int numberOfRows){
		myVisibleRows = numberOfRows;
		ensureCapacity (numberOfRows);
	}
	
	/**
	 * Uses getLine, so the edited line contributes the editor's current content; every line up to
	 * the list size is joined, including trailing empty ones.
	 */
	public String getText() {
		String result = "";
		
		for (int i = 0; i < getLineCount(); i++) {
			if (i>0) {
				result += '\n';
			}
			result += getLine (i);
		}
		
		return result;
	}
	
	public void insertLines (int startLine, int lineCount) {
		setCapacity (getLineCount() + lineCount);
		
		for (int i = getLineCount()-1; i > startLine+lineCount; i--) {
			setTextLine (getLine (i - lineCount), i);
			int align = this.getHorizontalAlignment (i - lineCount);
			this.setHorizontalAlignment (align, i);
		}
		
		int align = this.getHorizontalAlignment (-1);
		for (int i = 1; i<= lineCount; i++) {
			setTextLine ("", startLine + i);
			this.setHorizontalAlignment (align, startLine + i);
		}
	}
	
	/**
	 * Index -1 yields empty text; while the editor is over pos its content wins over the stored
	 * text, so uncommitted typing is visible to callers.
	 */
	public synchronized String getLine (int pos){
		if(pos == -1){
			return"";
		}
		
		// The internal TextArray is the Master and the Visible Editor can be a Slave
		if (isEditingCell (pos) && (getCellEditor() instanceof JGTextControl)) {
			return ((JGTextControl) getCellEditor()).getContent();
		} else if (pos > myTextArray.size()-1) {
			return "";	
		} else {
			return myTextArray.get (pos);
		}
	}

	

	// SCROLLING
	public synchronized boolean isEditingCell() {
		return (isEditable() && getCellEditor().getParent() == this);
	}
	
	/**
	 * True only when the editor is attached, this is the selected line and the editor's bounds
	 * overlap this line's rectangle; after scrolling, the editor may sit over another row.
	 */
	public boolean isEditingCell(int cellPos) {
		Rectangle kursorPos = getCellEditor().getBounds();
		Rectangle viewPos   = getCellRect(cellPos);
		return
			isEditingCell() &&			// Kursor?
			mySelectedLine == cellPos &&	// mit angezeigt?
			kursorPos.intersects(viewPos);	// ist Kursor dabei?
	}

	public void setEditable (boolean isEditable) {
		myIsEditable = isEditable;
	}
	
	@Override
	public void setEnabled (boolean enabled) {
		myIsEnabled = enabled;
	}
	
	@Override
	public boolean isEnabled () {
		return myIsEnabled;
	}
	
	public boolean isEditable() {
		return myIsEditable;
	}
	
	@Override
	public boolean isFocusTraversable() {
		return true;
	}

	
	/**
	 * Re-dispatches the editor's focus change as an event from this component, so focus listeners
	 * on the area see it.
	 */
	public void focusGained (FocusEvent e){
		processFocusEvent (new FocusEvent (this, e.getID()));
		
	}
	
	/**
	 * Commits and detaches the editor before forwarding the loss.
	 */
	public void focusLost (FocusEvent e){
		stopEditing ();
		processFocusEvent (new FocusEvent (this, e.getID()));
	}
	
	public boolean hasFocus(){
		return getCellEditor().hasFocus();
	}
	
	/**
	 * Opens the editor on the selected line unless highlighting is in NOEDIT mode, in which case
	 * the area takes focus itself.
	 */
	public void requestFocus (){
		if (myHighlightSelectedLine != HIGHLIGHT_NOEDIT) {
			editCell (mySelectedLine);
		} else {
			super.requestFocus();
		}
	}
	
	/**
	 * Without a JGTextControl2 editor, a new DefaultCaret attached to nothing is returned.
	 */
	public Caret getCaret() {
		if (getCellEditor() instanceof JGTextControl2) {
			return ((JGTextControl2)getCellEditor()).getCaret();
		} else {
			return new DefaultCaret();
		}
	}
	
	public void setCaretPosition (int pos) {
		if (getCellEditor() instanceof JGTextControl2) {
			((JGTextControl2)getCellEditor()).setCaretPosition(pos);
		}
	}
	
	public int getCaretPosition() {
		if (getCellEditor() instanceof JGTextControl2) {
			return ((JGTextControl2)getCellEditor()).getCaretPosition();
		} else {
			return 0;
		}
	}
	
	public void setText(String s) {
		int start = 0;
		int end = 0;
		int i = 0;
		do {
			end  = s.indexOf ('\n', start);
			if (end < 0) {
				setTextLine (s.substring (start), i++);
			} else {
				setTextLine (s.substring (start, end), i++);
			}
			start = end+1;
		} while (end >= 0 && start < s.length());
		
		for (;i < getLineCount();i++) {
			setTextLine ("", i);
		}
	}

	/**
	 * Capacity never drops below the row count; shrinking removes trailing entries from all three
	 * lists, then the locked-line counter is recounted.
	 */
	public synchronized void setCapacity (int n) {
		if (n < getRowCount()) {
			n = getRowCount();
		}

		if (n > myTextArray.size()) {
			ensureCapacity (n);
		} else {
			while (n < myTextArray.size()) {
				myTextArray.remove (n);
				myAlignment.remove (n);
				myDisplayAttributes.remove (n);
			}
		}
		
		countLockedRows();
	}
	
	private void countLockedRows() {
		myLockedRowsCounter = 0;
		for (String r : myTextArray) {
			if (JGTextAreaCell.isLocked (r)) {
				myLockedRowsCounter ++;
			}
		}
	}
	
	/**
	 * Only appends; existing lines are never touched or removed.
	 */
	protected synchronized void ensureCapacity (int n) {
		for (int i = myTextArray.size(); i<n; i++){
			myTextArray.add (new String (""));
			myAlignment.add (new Integer (myDefaultAlignment));
			myDisplayAttributes.add (new DisplayAttributes());
		}
	}

	/**
	 * Returns early when the text equals getLine, which may be the editor's content; otherwise the
	 * locked counter is adjusted by comparing old and new lock state.
	 */
	public synchronized void setTextLine (String str, int cellPos){
		if (cellPos < getLineCount() && str.equals(getLine(cellPos))) {	// performance
			return;
		}
		
		boolean willBeLocked = JGTextAreaCell.isLocked (str);
		boolean wasLocked = JGTextAreaCell.isLocked (getLine (cellPos));
		
		if (!wasLocked && willBeLocked) {
			myLockedRowsCounter ++;
		} else if (wasLocked && !willBeLocked) {
			myLockedRowsCounter--;
		}
		
		// With a JGTextControl editor, the list is grown first, the editor is updated when it sits
		// over this line so a later commit cannot overwrite the new text, and only visible lines
		// are repainted; other editor types store nothing unless this is a JGImageArea.
		if (getCellEditor() instanceof JGTextControl){
			if(str.length() <= 0){
				setTextLine (" ", cellPos);
			}
			ensureCapacity (cellPos + 1);
			if (isEditingCell (cellPos)) {
				getCellEditor().setFont (findFontFor (str));
				((JGTextControl)getCellEditor()).setContent (str);
			}
			myTextArray.set (cellPos, str);
			
			if (isLineVisible (cellPos)) {
				repaintCell (cellPos);
			}
		} else if (this instanceof JGImageArea) {
			myTextArray.set (cellPos, str);
		}
	}
	
	public int getSelectedLine() {
		return mySelectedLine;
	}
	
	public void selectLine (int cellPos) {
		selectLine (cellPos, false, true);
	}

	/**
	 * Scrolling is queued by makeLineVisible first; when not editable, stopEditing commits the
	 * editor, and unless editCell runs, the editor is detached and the selection set directly.
	 */
	public void selectLine (int cellPos, boolean setHighlight, boolean setEditable) {
		makeLineVisible (cellPos);
		//get-set Highlight
		if (!setHighlight) {
			myHighlightSelectedLine = HIGHLIGHT_NONE;
		} else {
			if (setEditable) {
				myHighlightSelectedLine = HIGHLIGHT_EDIT;
			} else {
				myHighlightSelectedLine = HIGHLIGHT_NOEDIT;
			}
		}
		if (!setEditable){
			stopEditing();
		}
		if (isEnabled() && isEditable() && setEditable){
			editCell (cellPos);
		} else {
			super.remove (getCellEditor());
			mySelectedLine = cellPos;
		}
	}

	
	public JGScrollableUI getUI() {
		return myUI;
	}
	
	public void repaintCell (int cellPos) {
		super.repaint (getCellRect(cellPos));
	}
	
	/**
	 * Paints through the UI delegate at once with this component's Graphics instead of queueing a
	 * repaint.
	 */
	public void repaintNow() {
		getUI().paint (this.getGraphics(), this);
	}
	
	public void clearLineHighlight () {
		myHighlightSelectedLine = HIGHLIGHT_NONE;
		repaintCell (mySelectedLine);
	}
	
	public Dimension getCellDims() {
		return getCellRect(0).getSize();
	}
	
	public Rectangle getCellRect (int cellPos) {
		Insets i = getInsets();
		return new Rectangle (i.left, i.top + (cellPos - getScrollOffset()) * getCellHeight(), getBounds().width - i.left - i.right, getCellHeight());
	}
	
	public boolean isLocked (int line) {
		return JGTextAreaCell.isLocked (getLine(line));
	}

	/**
	 * Locked lines, or a disabled or read-only area, only move focus to the area; otherwise the
	 * previous line's editor content is committed before the editor is moved, sized and filled for
	 * cellPos.
	 */
	private synchronized void editCell (int cellPos){
		if(isEnabled() && isEditable() && !isLocked (cellPos)){
			JComponent cEditor = getCellEditor();
			cEditor.setForeground (Gui.getOptions().defaultForeground);
			
			if (!isEditingCell (cellPos)) {
				boolean wasEditing = isEditingCell();
				
				if (wasEditing) {
					if (getCellEditor() instanceof JGTextControl) {
						String str = ((JGTextControl) cEditor).getContent();
						myTextArray.set (mySelectedLine, str);
					}
				}
				mySelectedLine = cellPos;
				
				Rectangle rect = getCellRect (cellPos);
				
				// This is necessary if the Scrollable Area does not fill the full Control (i.e. last visible line < rowCount)
				if (cellPos >= getLineCount() - 1) {
					// Example: component height 200, rect.y 160, bottom inset 2 stretches the
					// editor to height 38 to cover the empty space below.
					rect.height = getHeight() - rect.y - getInsets().bottom;
				}

				cEditor.setBounds (rect);
				cEditor.setMinimumSize (rect.getSize());
				cEditor.setMaximumSize (rect.getSize());
				cEditor.setPreferredSize (rect.getSize());
				if (cEditor instanceof JGTextControl2) {
					Color c = getAttributes (cellPos).getColor();
					// Black is passed to the editor as null instead of as a colour.
					if (Color.BLACK.equals(c)) {
						c = null;
					}
					((JGTextControl2)cEditor).setTextColor (c);
				}

				if (cEditor instanceof JGTextControl) {
					String str = myTextArray.get(cellPos);
					((JGTextControl) cEditor).setContent(str);
					cEditor.setFont (findFontFor(str));	// muss nach setContent, da sich sonst die Hoehe noch nicht geaendert hat
				}
				
				
				if ((!(cEditor instanceof JGTextAreaCell) || !((JGTextAreaCell)cEditor).isLocked()) && !wasEditing) {
					// Muss vor requestFocus sein, sonst kommen focusGained oder 
					// mouseReleased (benoetigte Hoehe) erst nach focusLost!
					add (cEditor);
				}
			}
			
			// combobox editor and its text cell are shown without borders
			if (cEditor instanceof JGComboboxEditor) {
				JGComboboxEditor cb = (JGComboboxEditor) cEditor;
				JGTextAreaCell tc = cb.getTextAreaCell();
				cb.setBorder (null);
				tc.setBorder (null);
			}
			
			repaint();
			cEditor.validate();
			cEditor.requestFocus();
			cEditor.repaint();
		} else {
			super.requestFocus();
		}
	}	
	
	/**
	 * Commits the editor content to the selected line and detaches the editor; an index error
	 * thrown by remove is ignored.
	 */
	public synchronized void stopEditing() {
		if (isEditingCell()) {
			if (getCellEditor() instanceof JGTextControl) {
				String str = ((JGTextControl) getCellEditor()).getContent();
				myTextArray.set (mySelectedLine, str);
			}
			try {
				remove (getCellEditor());
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
		
		// visible and invisible events
		repaintCell (mySelectedLine);
		repaint();
	}

	public int makeLineVisible (int cellPos) {
		int newStart = myScrollPos;
		if (cellPos < myScrollPos) {
			newStart = cellPos;
		} else if (cellPos >= myScrollPos + getRowCount()) {
			newStart = cellPos - getRowCount() + 1;
		}
		
		if (newStart != myScrollPos) {
			final int fScrollOffset = newStart;
			new JGSwingCmd() {
				public void run (){
					JGScrollableArea.this.scrollTo (fScrollOffset);
				}
			}.goLater();
		}
		return newStart;
	}
	
	public synchronized void scrollTo (int n){
		if (myScrollPos == n) {
			return;
		} else {
			// Grows the lists so every row of the new window exists.
			ensureCapacity (n + getRowCount());		// ...nicht schoen, stattdessen getLine so basteln, dass es die Luecken hochzaehlt ?
			if (!Gui.getOptions().keepLineSelected) {
				int old = mySelectedLine;
				mySelectedLine += n - myScrollPos;
				
				if (getCellEditor() instanceof JGTextControl) {
					if (isEditingCell()) {
						String str = ((JGTextControl) getCellEditor()).getContent();
						myTextArray.set (old, str);
						((JGTextControl) getCellEditor()).setContent (myTextArray.get(mySelectedLine));
					}
				}
			}
		}
		if (myScrollPos != n) {
			myScrollPos = n;
			repaint();
		}
	}
	
	
	public int getScrollOffset () {
		return myScrollPos;
	}
	
	public boolean isLineVisible (int pos) {
		return pos >= myScrollPos && pos < myScrollPos + getRowCount();
	}

	
	// event processing
	public void keyTyped (KeyEvent e) {
		// Consumed events are dropped; others reach processKeyEvent, so key listeners on the area
		// see keys typed into editor and renderer.
		if (e.isConsumed()) {
			return;
		}		
		processKeyEvent(e);
	}
	
	public void keyPressed (KeyEvent e) {
		if (e.isConsumed()) {
			return;
		}		
		processKeyEvent (e);
	}

	public void keyReleased (KeyEvent e) {
		if (e.isConsumed()) {
			return;
		}		
		processKeyEvent (e);
	}

	/**
	 * Only a JGTextControl2 editor has a document; with other editors the listener is not
	 * registered.
	 */
	public void addDocumentListener (DocumentListener l) {
		if (getCellEditor() instanceof JGTextControl2) {
			((JGTextControl2)getCellEditor()).getDocument().addDocumentListener(l);
		}
	}
	
	/**
	 * Sets one alignment on editor and renderer for all lines; a repaint happens only when the
	 * editor's alignment actually changed.
	 */
	public void setHorizontalAlignment (int align) {
		boolean repaintRequired = false;
		if (getCellEditor() instanceof JTextField) {
			repaintRequired = (align != ((JTextField)getCellEditor()).getHorizontalAlignment());
			((JTextField)getCellEditor()).setHorizontalAlignment (align);
		}

		if (getCellRenderer() instanceof JTextField) {
			((JTextField)getCellRenderer()).setHorizontalAlignment (align);
		}
		if (repaintRequired) {
			repaint();
		}
	}
	
	/**
	 * Forwarded to whichever editor type supports it; other editors ignore the setting.
	 */
	public void setUpshift (boolean upshiftable) {
		if (getCellEditor() instanceof JGTextAreaCell) {
			((JGTextAreaCell)getCellEditor()).setUpshift (upshiftable);
		} else if (getCellEditor() instanceof JGComboboxEditor) {
			((JGComboboxEditor)getCellEditor()).setUpshift (upshiftable);
		}
	}
	
	public void setDownshift (boolean downshiftable) {
		if (getCellEditor() instanceof JGTextAreaCell) {
			((JGTextAreaCell)getCellEditor()).setDownshift (downshiftable);
		}
	}
	
	public void setMaxColumns (int maxColumns) {
		if (getCellEditor() instanceof JGTextAreaCell) {
			((JGTextAreaCell)getCellEditor()).setMaxColumns (maxColumns);
		} else if (getCellEditor() instanceof JGComboboxEditor) {
			((JGComboboxEditor)getCellEditor()).setMaxColumns (maxColumns);
		}
	}
	
	/**
	 * A non-positive cache means unset, so a control returning zero or less is asked again on
	 * every call.
	 */
	public int getCellHeight() {
		if (myCellHeightCache <= 0) {
			myCellHeightCache = myControl.getCellHeight();
		}
		return myCellHeightCache;
	}
	
	public void cellHeightChanged() {
		myCellHeightCache = -1;
	}
	
	/**
	 * Returns the editor's minimum height and prints a diagnostic when the editor reports no
	 * minimum size.
	 */
	public int getMinCellHeight() {
		Component c = getCellEditor();		// nur um im Fehlerfall um einzuschraenken, welche Kompo ueberhaupt eine MinimumSize erwartet
		int result = 0;
		Dimension d = c.getMinimumSize();
		if (d == null) {
			System.out.println("Komponente " + c.getClass().getName() + "#" + c.getName() + " hat keine MinimumSize");
		}

		result = d.height;
		return result;
	}

	public int getLineFromMouseEvent (MouseEvent e) {
		return getLineFromLocation (e.getPoint(), e.getComponent());
	}
	
	/**
	 * @param location Location
	 * @param component Component, to which location refers
	 */
	public int getLineFromLocation (Point location, Component component) {
		Point convertedLocation = SwingUtilities.convertPoint (component, location, this);
		int y = convertedLocation.y;
		int result = ((y - getInsets().top) / getCellHeight()) + getScrollOffset();
		//Damit die Mausklicks genau auf die sichtbaren Zellen passen:
		if (y >= getHeight() - getInsets().bottom) {
			result --;
		}
		
		if (result >= getLineCount()) {
			result = getLineCount()-1;
		}
		
		return result;
	}
	
	
	/**
	 * Always sets the shared editor and renderer alignment; a negative line only replaces the
	 * default, and RIGHT on a line also becomes the default.
	 */
	public void setHorizontalAlignment (int align, int line) {
		ensureCapacity (line+1);
		setHorizontalAlignment (align);
		
		if (line < 0 || align == JTextField.RIGHT) {
			myDefaultAlignment = align;
		}
		if (line >= 0){
			myAlignment.set (line, new Integer (align));
		}
	}
	
	public int getHorizontalAlignment (int line) {
		if (line >= 0 && line < myAlignment.size()) {
			return myAlignment.get (line).intValue();
		} else {
			return myDefaultAlignment;
		}
	}
	
	public void setAttributes (DisplayAttributes attrib, int line) {
		ensureCapacity (line+1);
		if (line >= 0) {
			myDisplayAttributes.set (line, attrib);
			repaint();
			Component c = getCellEditor();
			if (c instanceof JGTextControl2) {
				Color color = getAttributes(line).getColor();
				if (Color.BLACK.equals (color)) {
					color = null;
				}
				((JGTextControl2)c).setTextColor(color);
			}
		}
		
	}
	
	/**
	 * Lines past the end get a fresh default object that is not stored.
	 */
	public DisplayAttributes getAttributes (int line) {
		if (line < myDisplayAttributes.size()) {
			return myDisplayAttributes.get (line);
		} else {
			return new DisplayAttributes();
		}
	}
	
	/**
	 * Passing the option's default colour is ignored and keeps any earlier custom colour, while
	 * null clears it.
	 */
	public void setCustomBackground (Color bg) {
		if (!Gui.getOptions().defaultBackground.equals(bg)) {
			myCustomBackground = bg;
		}
	}
	
	public void setCustomForeground (Color fg) {
		if (!Gui.getOptions().defaultForeground.equals(fg)) {
			myCustomForeground = fg;
		}
	}

	/**
	 * The argument is a line index; all text is selected only if that line is being edited by a
	 * JGTextControl2.
	 */
	public void selectTextInLine (int selectCaret) {
		if (getCellEditor() instanceof JGTextControl2 && isEditingCell(selectCaret)) {
			((JGTextControl2)getCellEditor()).selectAll();
		}
	}
	
	@Override
	public void processKeyEvent (KeyEvent e) {
		super.processKeyEvent (e);
	}
	
	@Override
	public void setBounds (Rectangle r) {
		super.setBounds (r);
		// The editor is resized to one cell after each bounds change so its width follows the
		// component.
		getCellEditor().setSize (getCellRect(0).getSize());	// HACK
	}
	
	@Override
	protected void paintBorder (Graphics g) {
		// look and feel 4 = synth
		if (Gui.getOptions().getLookAndFeel() == 4 && Gui.getOptions().isInDevelopment) {
			Border b = LookAndFeel4.getScrollableAreaBorder();
			if (b != null) {
				b.paintBorder(this, g, 0, 0, getWidth(), getHeight());
			}
		} else {
			super.paintBorder(g);
		}
	}

	/**
	 * Returns the same JGScrollableUI as getUI, typed as ComponentUI.
	 */
	public ComponentUI getUI_2() {
		return getUI();
	}
}
