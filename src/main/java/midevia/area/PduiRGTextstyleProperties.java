/*
 * Shows three toggle buttons for bold, italic and underline in a row and keeps the matching state:
 * a Font style bit mask plus a separate underline flag. Each click comes to actionPerformed, which
 * flips the matching part of the state and then forwards the event to at most one registered
 * listener. If a replacement command has been set, the forwarded event carries that command
 * instead of the button's own. The setters change the state and the button selection together
 * without firing events, so code outside can load a style without triggering the listener.
 */
package midevia.area;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

import midevia.PduiRGFunctions;
import midevia.XYLayout;

/**
 * Aggregations-Klasse für alle Eigenschaften bezüglich des Textstyles
 * eines übergebenen Textes
 */
public class PduiRGTextstyleProperties extends JComponent
                                       implements ActionListener {

  /**
   * Font style bit mask in which Font.BOLD (1) and Font.ITALIC (2) may both be set; underline is
   * held apart in myIsUnderlined because Font has no bit for it.
   */
  private int myTextStyle;
  private boolean myIsUnderlined;

  /**
   * Single receiver of forwarded clicks; while null, clicks only update the state held here.
   */
  private ActionListener myActionListener;
  /**
   * When non-null, forwarded events carry this command in place of the button's own command.
   */
  private String myActionCommand;
  
  // Buttons
  private JToggleButton myButtonBold;
  private JToggleButton myButtonItalic;
  private JToggleButton myButtonUnderlined;


  //*************************************************************************
  public PduiRGTextstyleProperties(int textStyle, boolean isUnderlined) {

    myTextStyle = textStyle;
    myIsUnderlined = isUnderlined;

    // XYLayout receives "x,y" position strings in the add calls below.
    this.setLayout(new XYLayout(0,0));

    // myButtonBold
    myButtonBold = createButton("stylebold.gif",
                                "Fettschrift",
                                "style bold",
                                ((myTextStyle & Font.BOLD) == Font.BOLD));
    // myButtonItalic
    myButtonItalic = createButton("styleitalic.gif",
                                  "Kursivschrift",
                                  "style italic",
                                  ((myTextStyle & Font.ITALIC) == Font.ITALIC));
    // myButtonUnderlined
    myButtonUnderlined = createButton("styleunderlined.gif",
                                      "unterstrichener Text",
                                      "style underlined",
                                      myIsUnderlined);

    this.add("0,0",myButtonBold);
    // Buttons sit side by side at x = 0, w and 2w, where w is the bold button's preferred width
    // alone; for example w = 24 gives 0, 24 and 48 and a component 72 wide.
    this.add(""+myButtonBold.getPreferredSize().width+",0",
             myButtonItalic);
    this.add(""+(2*myButtonBold.getPreferredSize().width)+",0",
             myButtonUnderlined);

    this.setPreferredSize(new Dimension(3*myButtonBold.getPreferredSize().width,
                                        myButtonBold.getPreferredSize().height));

    // Wert für den ActionCommand
    myActionCommand = null;

  } // Konstruktor


  //*************************************************************************
  private JToggleButton createButton(String imagePath,
                                     String toolTipText,
                                     String actionCommand,
                                     boolean isSelected) {

    // Each button registers this object as its listener, so every click returns to actionPerformed
    // with the command string set here; the initial selection mirrors the state passed in.
    ImageIcon imageIcon = PduiRGFunctions.getImageIcon(imagePath);
    JToggleButton b = new JToggleButton(imageIcon);
    b.setMargin(new Insets(0,0,0,0));
    b.setToolTipText(toolTipText);
    b.setSelected(isSelected);
    b.addActionListener(this);
    b.setActionCommand(actionCommand);
    b.setFocusPainted(false);

    return b;

  }
  
  
  //*************************************************************************
  public void actionPerformed(ActionEvent e) {

    // Style bold
    if (((JToggleButton) e.getSource()).getActionCommand().equals("style bold")) {
      // The state flips on every click instead of reading the button's selected flag, so it stays
      // in step with the buttons only because clicks and the setters below change both. The bit is
      // known to be set inside this branch, so subtracting Font.BOLD's value 1 clears it; style 3
      // (bold italic) becomes 2 (italic).
      if ((myTextStyle & Font.BOLD) == Font.BOLD) {
        myTextStyle -= 1;
      } else {
        myTextStyle |= Font.BOLD;
      }
    }
    
    // Style italic
    if (((JToggleButton) e.getSource()).getActionCommand().equals("style italic")) {
      if ((myTextStyle & Font.ITALIC) == Font.ITALIC) {
        // Subtracting 2 clears Font.ITALIC in the same way, because the bit is known to be set
        // here; style 3 becomes 1.
        myTextStyle -= 2;
      } else {
        myTextStyle |= Font.ITALIC;
      }
    }
    
    // Style unterstrichen
    if (((JToggleButton) e.getSource()).getActionCommand().equals("style underlined")) {
      myIsUnderlined = !myIsUnderlined;
    }
    
    // ActionListener weiterreichen.
    if (myActionListener != null) {
      if (myActionCommand != null) {
        // The new event keeps the source, id and modifiers of the click and swaps only the
        // command.
        ActionEvent ne = new ActionEvent(e.getSource(),
                                         e.getID(),
                                         myActionCommand,
                                         e.getModifiers());
        myActionListener.actionPerformed(ne);
      } else {
        // Without a replacement command the listener sees "style bold", "style italic" or "style
        // underlined", which isMyActionCommand recognises.
        myActionListener.actionPerformed(e);
      }
    }

  } // actionPerformed
  
  
  //*************************************************************************
  public void setActionListener(ActionListener listener) {

    myActionListener = listener;

  } // setActionListener
  
  
  //*************************************************************************
  public void setActionCommand(String actionCommand) {
    // A null argument makes the String constructor throw NullPointerException, so this setter
    // cannot bring back the path that forwards the original command.
    myActionCommand = new String(actionCommand);
  }


  //*************************************************************************
  public boolean isMyActionCommand(String actionCommand) {

    // True only for the three command strings assigned in the constructor; a null argument gives
    // false.
    return (myButtonBold.getActionCommand().equals(actionCommand) ||
            myButtonItalic.getActionCommand().equals(actionCommand) ||
            myButtonUnderlined.getActionCommand().equals(actionCommand));

  } // isMyActionCommand


  //*************************************************************************
  public int getTextStyle() {
    return myTextStyle;
  }


  //*************************************************************************
  public boolean isSetUnderlined() {
    return myIsUnderlined;
  }


  //*************************************************************************
  public void setTextStyle(int textStyle) {

    myTextStyle = textStyle;
    // setSelected on a JToggleButton fires no ActionEvent, so these changes reach neither
    // actionPerformed nor the forwarded listener. Bits other than 1 and 2 stay in the mask but
    // have no button.
    myButtonBold.setSelected((myTextStyle & Font.BOLD) == Font.BOLD);
    myButtonItalic.setSelected((myTextStyle & Font.ITALIC) == Font.ITALIC);

  } // setTextStyle


  //*************************************************************************
  public void setUnderlined(boolean isUnderlined) {

    myIsUnderlined = isUnderlined;
    myButtonUnderlined.setSelected(myIsUnderlined);

  }


  //*************************************************************************
  public void setEnabled(boolean isEnabled) {

    // The buttons are switched together with the container, so a disabled component cannot be
    // clicked.
    super.setEnabled(isEnabled);
    myButtonBold.setEnabled(isEnabled);
    myButtonItalic.setEnabled(isEnabled);
    myButtonUnderlined.setEnabled(isEnabled);

  } // setEnabled

  
} // class PduiRGTextstyleProperties
