/*
 * Builds a menu bar from a sequence of calls: addMenu opens a menu one level below the current
 * one, the add*MenuItem methods append items wrapping VWAbstractAction objects to the current
 * menu, and returnToPreviousMenuLevel steps back up. myMenu works as a stack indexed by
 * myCurrentMenuLevel, with the bar itself at index 0. Every item and its action are recorded at
 * the same index in two vectors so getItem can map an action back to its item. In labels, "&"
 * marks the mnemonic character.
 */
package zenderen.decorations;

import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

import zenderen.misc.VWAbstractAction;

public class PduiMenuBar extends JMenuBar {

  /**
   * Index 0 holds the bar, so at most nine menus can be nested; a tenth addMenu throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final int MAX_MENU_DEPTH = 10;
  private JComponent[] myMenu;
  /**
   * Last item created, so the accelerator overloads can set the key on the item just added.
   */
  private JMenuItem myMenuItem;
  /**
   * Kept parallel with myAllActions: index i in both refers to the same entry.
   */
  private Vector<JMenuItem> myAllMenuItems;
  private Vector<VWAbstractAction> myAllActions;
  private int myCurrentMenuLevel = 0;

  public PduiMenuBar() {
    myMenu = new JComponent[MAX_MENU_DEPTH];
    myMenu[myCurrentMenuLevel] = this;
    myAllMenuItems = new Vector<JMenuItem>(1);
    myAllActions = new Vector<VWAbstractAction>(1);
  }

  public void addMenu(String menu) {
    myCurrentMenuLevel++;
    // The label is then split, e.g. "&File" gives mnemonic 'F' and text "File".
    myMenu[myCurrentMenuLevel] = new JMenu(menu);
    ((JMenu)myMenu[myCurrentMenuLevel]).setMnemonic(getMnemonic(menu));
    ((JMenu)myMenu[myCurrentMenuLevel]).setText(getPlainMenuText(menu));
    // The parent is a JMenu, or the bar itself when this is a top-level menu.
    if(myMenu[myCurrentMenuLevel - 1] instanceof JMenu) {
      ((JMenu)myMenu[myCurrentMenuLevel - 1]).add(myMenu[myCurrentMenuLevel]);
    } else {
      ((JMenuBar)myMenu[myCurrentMenuLevel - 1]).add(myMenu[myCurrentMenuLevel]);
    }
  }

  /**
   * Needs addMenu to have been called first, because at level 0 the cast of the bar to JMenu
   * throws ClassCastException.
   */
  public void addMenuItem(VWAbstractAction action) {
    myMenuItem = new JMenuItem(action);
    ((JMenu)myMenu[myCurrentMenuLevel]).add(myMenuItem);
    myMenuItem.setMnemonic(action.getMnemonic());
    myMenuItem.setIcon(action.getIcon());
    myAllMenuItems.addElement(myMenuItem);
    myAllActions.addElement(action);
  }

  public void addMenuItem(VWAbstractAction action, String accelerator) {
    addMenuItem(action);
    // An accelerator string that cannot be parsed gives a null keystroke, so the item gets no
    // accelerator.
    myMenuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
  }

  public void addCheckBoxMenuItem(VWAbstractAction action, boolean isChecked) {
    myMenuItem = new JCheckBoxMenuItem(action);
    ((JMenu)myMenu[myCurrentMenuLevel]).add(myMenuItem);
    myMenuItem.setMnemonic(action.getMnemonic());
    myMenuItem.setIcon(action.getIcon());
    ((JCheckBoxMenuItem)myMenuItem).setSelected(isChecked);
    myAllMenuItems.addElement(myMenuItem);
    myAllActions.addElement(action);
  }

  public void addCheckBoxMenuItem(VWAbstractAction action, String accelerator, boolean isChecked) {
    addCheckBoxMenuItem(action, isChecked);
    myMenuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
  }

  public void addRadioButtonMenuItem(VWAbstractAction action, boolean isSelected) {
    myMenuItem = new JRadioButtonMenuItem(action);
    ((JMenu)myMenu[myCurrentMenuLevel]).add(myMenuItem);
    myMenuItem.setSelected(isSelected);
    myMenuItem.setMnemonic(action.getMnemonic());
    myMenuItem.setIcon(action.getIcon());
    myAllMenuItems.addElement(myMenuItem);
    myAllActions.addElement(action);
  }

  public void addSeparator() {
    // At level 0 nothing is added, because only a JMenu gets separators here.
    if(myMenu[myCurrentMenuLevel] instanceof JMenu) {
      ((JMenu)myMenu[myCurrentMenuLevel]).addSeparator();
    }
  }

  public void returnToPreviousMenuLevel() {
    // Each addMenu needs one matching call to return to the parent menu.
    myCurrentMenuLevel--;
  }

  public static String getPlainMenuText(String text) {
    int i;

    if(text == null) {
      text = "";
    }
    // Only the first "&" is removed
    i = text.indexOf("&");
    // For example, "Save &As" becomes "Save As" and "R&&D" becomes "R&D".
    return (i == -1) ? text : text.substring(0, i) + text.substring(i + 1);
  }

  public static char getMnemonic(String text) {
    int i;

    if(text == null) {
      text = "";
    }
    // The character after the first "&" is the mnemonic
    i = text.indexOf("&") + 1;
    // "&File" gives i = 1 and returns 'F'; without "&" the result is 0, meaning no mnemonic; a
    // trailing "&" throws StringIndexOutOfBoundsException.
    return (i == 0) ? 0 : text.charAt(i);
  }

  public Object getItem(VWAbstractAction action) {
    int i;

    // If the same action was added more than once, the first item added for it is returned.
    i = myAllActions.indexOf(action);
    if(i == -1) {
      return null;
    }
    return myAllMenuItems.elementAt(i);
  }

}
