/*
 * Serves as the editing component for JGTextArea cells: a password field with echo turned off,
 * backed by a JGTextDocument that takes column limits and shift modes. Text may carry a lock
 * prefix; setContent strips it and records the lock, and getContent and getText put it back, so
 * the prefix round-trips without entering the document. Key, mouse and motion listeners are kept
 * in private lists and called by the overridden process methods rather than by Swing.
 */
package zenderen.controls.components;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.InputMap;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.controls.swingextensions.JGKeyListener;
import zenderen.controls.swingextensions.JGMouseListener;
import zenderen.controls.swingextensions.JGTextDocument;
import zenderen.synth.LookAndFeel4;

/**
 * JGTextAreaCell is a password field used as the editor of the
 * JGTextArea cell.
 */
public class JGTextAreaCell extends JPasswordField
    implements JGTextControl2, Cloneable {
    /**
     * These lists replace Swing's listener registration once the constructor assigns them; until
     * then they are null and the add and remove methods fall back to the superclass.
     */
    private ArrayList<MouseListener> myMouseListeners;
    private ArrayList<MouseMotionListener> myMouseMotionListeners;
    private ArrayList<KeyListener> myKeyListeners;
    private JGTextDocument myDocument;
    private boolean myIsLocked;
    private static final String LOCK_STRING = "\010";
    /**
     * Initialized at declaration, so it exists before the constructor body runs, and the shallow
     * copy made in clone shares this same list with the original.
     */
    private ArrayList<AfterKeyTypedListener> myAfterKeyTypedListeners =
        new ArrayList<AfterKeyTypedListener>();

    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the copy is given fresh, empty listener
            // lists and its own clone of the document, which must then be installed with
            // setDocument because the copied Swing model still points at the original's.
            JGTextAreaCell result = (JGTextAreaCell) super.clone();
            result.myIsLocked = this.myIsLocked;
            result.myMouseListeners = new ArrayList<MouseListener>();
            result.myMouseMotionListeners = new ArrayList<MouseMotionListener>();
            result.myKeyListeners = new ArrayList<KeyListener>();
            result.setBorder(this.getBorder());
            result.myDocument = (JGTextDocument) this.myDocument.clone();
            result.setDocument(result.myDocument);
            result.enableInputMethods(false);
            result.setEchoChar((char) 0);
            return (result);
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return (null);
    }

    /**
     * The listener lists are assigned here, after JPasswordField construction, which is what
     * switches the add and remove methods over to the private lists.
     */
    public JGTextAreaCell(boolean doTabHandling) {
        myIsLocked = false;
        myMouseListeners = new ArrayList<MouseListener>();
        myMouseMotionListeners = new ArrayList<MouseMotionListener>();
        myKeyListeners = new ArrayList<KeyListener>();
        // With no border, super.paintBorder draws nothing, so unless a border is set later only
        // the look-and-feel 4 development branch of paintBorder shows a frame.
        this.setBorder(null);
        myDocument = new JGTextDocument();
        this.setDocument(myDocument);
        this.enableInputMethods(false);
        // An echo char of 0 turns off masking in JPasswordField, so the cell shows its text as
        // typed.
        this.setEchoChar((char) 0);
    }

    public JGTextAreaCell() {
        this(false);
    }

    /**
     * Disable/Enable Copy/Cut actions.
     */
    public void enableCopyCut(boolean on) {
        // JPasswordField consults this client property before allowing cut and copy; on Mac the
        // Meta bindings for copy, paste, cut and select-all are also mapped to their actions or to
        // "none", so when off those keys, paste included, find no action.
        putClientProperty(
            "JPasswordField.cutCopyAllowed", on);
        if (GarviNia.isMac()) {
            InputMap im = getInputMap();
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK,
                    false), (on ? DefaultEditorKit.copyAction : "none"));
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK,
                    false), (on ? DefaultEditorKit.pasteAction : "none"));
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK,
                    false), (on ? DefaultEditorKit.cutAction : "none"));
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK,
                    false), (on ? DefaultEditorKit.selectAllAction : "none"));
        }
    }

    /**
     * Selects all the text in the receiver.
     */
    public void selectAll() {
        // getPassword is used because getText adds the lock prefix: for a locked cell holding
        // "abc", getText has length 4 while the document has 3. The caret goes to the end, then
        // moveCaretPosition back to 0 selects everything.
        setCaretPosition((super.getPassword()).length);
        moveCaretPosition(0);
    }

    /**
     * Returning false leaves Tab and Shift-Tab to focus traversal rather than to the field.
     */
    public boolean isManagingFocus() {
        return (false);
    }

    public boolean isFocusTraversable() {
        return (true);
    }

    /**
     * Control the text color of the text cell.
     */
    public void setTextColor(Color color) {
        // A null color restores the look-and-feel default foreground for password fields.
        if (color != null) {
            super.setForeground(color);
        } else {
            super.setForeground(javax.swing.UIManager.getColor(
                    "PasswordField.foreground"));
        }
    }

    public void processKeyEvent(KeyEvent e) {
        // Only JGKeyListener instances in the private list are called; any other KeyListener added
        // here is stored but never receives events.
        for (int i = 0; i < myKeyListeners.size(); i++) {
            KeyListener l = (KeyListener) myKeyListeners.get(i);

            if (l instanceof JGKeyListener) {
                switch (e.getID()) {
                case KeyEvent.KEY_TYPED:

                    // Consume F10 before passing the event on.
                    if (e.getKeyCode() == KeyEvent.VK_F10) {
                        // The consumed flag is set before the listener sees the event, so it and
                        // the steps below get F10 as already consumed.
                        e.consume();
                    }
                    l.keyTyped(e);
                    break;
                case KeyEvent.KEY_PRESSED:

                    // Consume F10 before passing the event on.
                    if (e.getKeyCode() == KeyEvent.VK_F10) {
                        e.consume();
                    }
                    l.keyPressed(e);
                    break;
                case KeyEvent.KEY_RELEASED:
                    l.keyReleased(e);
                    break;
                }
            }
        }

        // Keep up/down and page up/down keys from reaching the text field.
        if ((e.getKeyCode() != java.awt.event.KeyEvent.VK_UP) &&
                (e.getKeyCode() != java.awt.event.KeyEvent.VK_DOWN) &&
                (e.getKeyCode() != java.awt.event.KeyEvent.VK_PAGE_UP) &&
                (e.getKeyCode() != java.awt.event.KeyEvent.VK_PAGE_DOWN)) {
            // Skipping these keys keeps the field's own bindings from acting on them, while the
            // JGKeyListeners above have already received them.
            super.processKeyEvent(e);
        }

        // These run after super.processKeyEvent, so by the time afterKeyTyped is called the typed
        // character has normally been handled by the field.
        if (e.getID() == KeyEvent.KEY_TYPED) {
            for (AfterKeyTypedListener l : myAfterKeyTypedListeners) {
                l.afterKeyTyped(e);
            }
        }
    }

    protected void processMouseEvent(MouseEvent e) {
        // Default mouse handling, such as caret placement and selection, runs only once the field
        // has focus; the listeners below get the event either way.
        if (this.hasFocus()) {
            super.processMouseEvent(e);
        }

        for (int i = 0; i < myMouseListeners.size(); i++) {
            MouseListener l = (MouseListener) myMouseListeners.get(i);

            // As with keys, only JGMouseListener instances are called.
            if (l instanceof JGMouseListener) {
                switch (e.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                    l.mouseClicked(e);
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    l.mousePressed(e);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    l.mouseReleased(e);
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    l.mouseEntered(e);
                    break;
                case MouseEvent.MOUSE_EXITED:
                    l.mouseExited(e);
                    break;
                }
            }
        }
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        if (this.hasFocus()) {
            super.processMouseMotionEvent(e);
        }

        // Unlike the key and mouse paths, every stored motion listener is called whatever its
        // type.
        for (int i = 0; i < myMouseMotionListeners.size(); i++) {
            MouseMotionListener l = (MouseMotionListener) myMouseMotionListeners.get(i);

            switch (e.getID()) {
            case MouseEvent.MOUSE_MOVED:
                l.mouseMoved(e);
                break;
            case MouseEvent.MOUSE_DRAGGED:
                l.mouseDragged(e);
                break;
            }
        }
    }

    public void addKeyListener(KeyListener l) {
        // During superclass construction the list is still null, so listeners added then go to
        // Swing's own list and are dispatched the normal way.
        if (myKeyListeners != null) {
            myKeyListeners.add(l);
        } else {
            super.addKeyListener(l);
        }
    }

    public void removeKeyListener(KeyListener l) {
        if (myKeyListeners != null) {
            myKeyListeners.remove(l);
        } else {
            super.removeKeyListener(l);
        }
    }

    public void addMouseListener(MouseListener l) {
        if (myMouseListeners != null) {
            myMouseListeners.add(l);
        } else {
            super.addMouseListener(l);
        }
    }

    public void removeMouseListener(MouseListener l) {
        if (myMouseListeners != null) {
            myMouseListeners.remove(l);
        } else {
            super.removeMouseListener(l);
        }
    }

    public void addMouseMotionListener(MouseMotionListener l) {
        if (myMouseMotionListeners != null) {
            myMouseMotionListeners.add(l);
        } else {
            super.addMouseMotionListener(l);
        }
    }

    public void removeMouseMotionListener(MouseMotionListener l) {
        if (myMouseMotionListeners != null) {
            myMouseMotionListeners.remove(l);
        } else {
            super.removeMouseMotionListener(l);
        }
    }

    /**
     * Set max columns (characters) for this text field.
     *
     */
    public void setMaxColumns(int numChars) {
        myDocument.setMaxColumns(numChars);
    }

    public String getContent() {
        if (this.isLocked()) {
            // The prefix is added back so the result matches what setContent received: setContent
            // of prefix plus "abc" stores "abc" and this returns prefix plus "abc".
            return (LOCK_STRING + new String((super.getPassword())));
        } else {
            return (new String((super.getPassword())));
        }
    }

    public String getText() {
        // Routing getText through getContent makes the standard Swing accessor include the lock
        // prefix as well.
        return (getContent());
    }

    public void setContent(String value) {
        // The lock state is recomputed on every call, so plain text unlocks a previously locked
        // cell; a null value throws from startsWith.
        myIsLocked = isLocked(value);

        if (myIsLocked) {
            // Only the text after the prefix is stored, through setTextByProgram, which needs
            // getDocument to still return a JGTextDocument.
            value = unlock(value);
        }

        ((JGTextDocument) this.getDocument()).setTextByProgram(value);
    }

    public void setText(String value) {
        setContent(value);
    }

    /**
     * Set upshift mode.
     */
    public void setUpshift(boolean upshift) {
        myDocument.setUpshift(upshift);
    }

    /**
     * Set downshift mode.
     */
    public void setDownshift(boolean downshift) {
        myDocument.setDownshift(downshift);
    }

    /**
     * Is the text area locked?
     */
    public boolean isLocked() {
        return (myIsLocked);
    }

    public static String getLockPrefix() {
        return (JGTextAreaCell.LOCK_STRING);
    }

    public static boolean isLocked(String text) {
        // Throws NullPointerException on null text.
        return (text.startsWith(LOCK_STRING));
    }

    public static String unlock(String text) {
        // Removes a single prefix; text without it comes back unchanged.
        if (text.startsWith(LOCK_STRING)) {
            return (text.substring(LOCK_STRING.length()));
        } else {
            return (text);
        }
    }

    /**
     * Add an after-key typed listener.
     */
    public void addAfterKeyTypedListener(AfterKeyTypedListener l) {
        myAfterKeyTypedListeners.add(l);
    }

    /**
     * Listener that gets called after a key is typed.
     */
    public static interface AfterKeyTypedListener {
        /**
         * Called after a key is typed.
         */
        public void afterKeyTyped(KeyEvent e);
    }

    protected void paintBorder(java.awt.Graphics g) {
        // Only look-and-feel 4 in development mode swaps in its own border, and a null border from
        // it means none is drawn.
        if (Gui.getOptions().getLookAndFeel() == 4 && Gui.getOptions().isInDevelopment) {
            javax.swing.border.Border border = LookAndFeel4.getTextAreaCellBorder();

            if (border != null) {
                border.paintBorder(this, g, 0, 0, this.getWidth(), this.getHeight());
            }
        } else {
            super.paintBorder(g);
        }
    }
}
