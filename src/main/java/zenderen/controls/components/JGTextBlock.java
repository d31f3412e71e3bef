package zenderen.controls.components;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import zenderen.Gui;
import zenderen.controls.swingextensions.JGMouseListener;
import zenderen.synth.LookAndFeel4;

/**
 * Text area for static text display, handling the lock prefix and
 * the cursor character.
 *
 */
public class JGTextBlock
    extends javax.swing.JTextArea
 {
   // Shown in place of the cursor character (char 1).
   static final char CURSORCHAR='\u25c6';

   /**
    * Set by setText and used by getText to restore the lock prefix.
    */
   private boolean myIsLocked = false;
   /**
    * Initialized after the JTextArea constructor has run, so listeners added during that
    * constructor go to Swing's own list.
    */
   private ArrayList<MouseListener> myMouseListeners = new ArrayList<MouseListener>();

    /** Default constructor */
    public JGTextBlock()
    {
       super();
    }

    public void setForeground(Color c) {
    	// Keeps a disabled block in the same color instead of the look-and-feel's disabled color.
    	super.setForeground(c);
    	setDisabledTextColor(c);
    }

    /**
     * Constructor /w initial value.
     *
     * @param value initial value
     */
    public JGTextBlock(String value)
    {
    	super(value);
    }

    public boolean isFocusTraversable()
    {
       return(true);
    }

    /**
     * set text of block.  Watch for the lock prefix and for the cursor char.
     *
     * @param value text to be put into text block
     */
    public void setText(String value)
    {
       // Char 1 marks the cursor and is shown as a diamond. getText maps it back, so a diamond
       // already present in the value also comes back as char 1. A null value throws here.
       value=value.replace((char)1,CURSORCHAR);
       myIsLocked=JGTextAreaCell.isLocked(value);
       if (myIsLocked)
       {
          value=JGTextAreaCell.unlock(value);
       }
       super.setText(value);
    }

    /**
     * Method to extract text, taking care of lock and cursor chars.
     *
     * @return text as string
     */
    public String getText()
    {
       if (myIsLocked)
       {
          // The lock prefix is put back so the text round-trips through setText.
          return(JGTextAreaCell.getLockPrefix()+
                 super.getText().replace(CURSORCHAR,(char)1));
       }
       else
       {
          return(new String(super.getText().replace(CURSORCHAR,(char)1)));
       }
    }

   /**
    * process low-level mouse events.
    */
    protected void processMouseEvent(MouseEvent e)
    {
       // Selection and caret handling happen only while focused. The JGMouseListener entries below
       // hear every event.
       if (hasFocus())
       {
          super.processMouseEvent(e);
       }

       for (int i = 0; i < myMouseListeners.size(); i++)
       {
          MouseListener l = (MouseListener)myMouseListeners.get(i);

          if (l instanceof JGMouseListener)
          {
             switch(e.getID()) {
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
             } // end switch
          }
       } // for
    }


   /**
    * add mouse listener.
    */
    public void addMouseListener(MouseListener l)
    {
        if (myMouseListeners != null)
        {
            myMouseListeners.add(l);
        }
        else
        {
            super.addMouseListener(l);
        }
    }

   /**
    * remove mouse listener.
    */

    public void removeMouseListener(MouseListener l)
    {
        if (myMouseListeners != null)
        {
            myMouseListeners.remove(l);
        }
        else
        {
            super.removeMouseListener(l);
        }
    }

    protected void paintBorder(java.awt.Graphics g) {
		if (Gui.getOptions().getLookAndFeel() == 4
				&& Gui.getOptions().isInDevelopment) {
			javax.swing.border.Border border = LookAndFeel4
					.getTextBlockAreaBorder();

			if (border != null) {
				border.paintBorder(this, g, 0, 0, this.getWidth(), this
						.getHeight());
			}
		} else {
			super.paintBorder(g);
		}
	}
}
