/*
 * Builds a Swing menu in one of three ways: on an existing frame, as a submenu under another
 * PduiMenu, or by parsing a streamed byte description into a new top-level frame. The streaming
 * constructor reads an entry count, then reads each entry through readMenuItem, which recurses
 * through readSubMenu for nested menus. Leaf entries become PduiMenuItem objects that carry a long
 * user data value. Clicks reach the root's actionPerformed, which forwards that value to the Gui
 * as a "menu" event only when a Gui was supplied.
 */
package zenderen.decorations;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import garvinia.JGStringTokenizer;
import garvinia.Mnemonics;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.misc.PduiIcon;

public class PduiMenu implements ActionListener {
  private Gui myGui;
  private JMenuBar myMenuBar;
  private JMenu myMenu;
  private JFrame myFrame;
  private ActionListener myActionListener;

  public PduiMenu(PduiFrame frame) {
    myFrame = frame.getFrame();
    myFrame.setResizable(false);
    myGui = null;
    myMenuBar = new JMenuBar();
    myFrame.setJMenuBar(myMenuBar);
    myFrame.setIconImage(PduiIcon.getValdatoIcon());
    // The root menu is its own listener; submenus built from it copy this reference so their items
    // report back here.
    myActionListener = this;
    myMenu = null;
  }

  public PduiMenu(PduiMenu parent, String title) {
    myFrame = null;
    myGui = null;
    myMenuBar = null;
    // Sharing the parent's listener means items added to this submenu are handled by the root's
    // actionPerformed.
    myActionListener = parent.myActionListener;
    myMenu = new JMenu(title);
    myMenu.enableInputMethods(false);
  }

  public PduiMenu(Gui parent, byte[] streamedMenu) {
    myFrame = new JFrame("Valdato");
    myFrame.setResizable(false);
    myFrame.setIconImage(PduiIcon.getValdatoIcon());
    myGui = parent;
    myMenuBar = new JMenuBar();
    myFrame.setJMenuBar(myMenuBar);
    myActionListener = this;
    myMenu = null;
    JGStringTokenizer stream = new JGStringTokenizer(streamedMenu);
    // An empty stream leaves the menu bar empty; otherwise the first token is the number of
    // top-level entries.
    if(stream.hasMoreTokens()) {
      int entries = Integer.parseInt(stream.nextToken());
      for(int i = 0; i < entries; i++) {
        JMenuItem item = readMenuItem(stream);
        // Top-level leaf entries are still read so the stream advances, but only submenus are
        // placed on the bar.
        if(item instanceof JMenu) {
          myMenuBar.add(item);
        }
      }
    }
    Mnemonics.addMenuMnemonics(myMenuBar);
    myFrame.addWindowListener(
     new WindowAdapter() { public void windowClosing(WindowEvent e) { myGui.quit(); } } );
    myFrame.pack();
    // The frame spans the full screen width but keeps its packed height, e.g. a 1920x1080 screen
    // with a packed height of 48 gives 1920x48.
    Dimension newSize = Toolkit.getDefaultToolkit().getScreenSize();
    newSize.height = myFrame.getHeight();
    myFrame.setSize(newSize);
    myFrame.setVisible(true);
    myFrame.setState(Frame.NORMAL);
  }

  public void print() {
    if(myMenu != null) {
      print(myMenu, "");
    } else {
      for(int i = 0; i < myMenuBar.getMenuCount(); i++) {
        JMenu m = myMenuBar.getMenu(i);
        System.out.println(m.getText());
        print(m, "  ");
      }
    }
  }

  /**
   * Prints each level two spaces deeper than its parent; separators are not JMenuItems, so their
   * cast fails and the swallowed exception skips them.
   */
  private static void print(JMenu menu, String indent) {
    for(int i = 0; i < menu.getMenuComponentCount(); i++) {
      try {
        JMenuItem m = (JMenuItem)menu.getMenuComponent(i);
        System.out.print(indent);
        System.out.println(m.getText());
        if(m != null && m instanceof JMenu) {
          print((JMenu)m, indent + "  ");
        }
      } catch(java.lang.ClassCastException e) {
      }

    }
  }

  /**
   * Token order per entry is user data, text (translated), then for protocol 102 or higher a count
   * and that many strings, then a submenu flag. It needs myGui set, so only the streaming
   * constructor can use it, and malformed numbers throw NumberFormatException.
   */
  private JMenuItem readMenuItem(JGStringTokenizer stream) {
    long userData = Long.parseLong(stream.nextToken());
    String text = stream.readString();
    text = Gui.getOptions().translationTable.translate(text);
    if(myGui.getFrontServer().getProtocol() >= 102) {
      for(int n = Integer.parseInt(stream.nextToken());n > 0; n--) {
        stream.readString(); // skipped, not used here
      }
    }
    int hasSubmenu = Integer.parseInt(stream.nextToken());
    if(hasSubmenu == 0) {
      PduiMenuItem result = new PduiMenuItem(text, userData);
      // Leaf items report to this root instance, even inside nested submenus.
      result.addActionListener(this);
      return result;
    } else {
      return readSubMenu(text, stream);
    }
  }

  private JMenu readSubMenu(String menuText, JGStringTokenizer stream) {
    JMenu result = new JMenu(menuText);
    result.enableInputMethods(false);
    int entries = Integer.parseInt(stream.nextToken());
    for(int i = 0; i < entries; i++) {
      result.add(readMenuItem(stream));
    }
    return result;
  }

  /**
   * On a root the item goes straight onto the bar; on a submenu it goes into that menu.
   */
  public void add(PduiMenuItem item) {
    item.addActionListener(myActionListener);
    if(myMenuBar != null) {
      myMenuBar.add(item);
    } else {
      myMenu.add(item);
    }
  }

  public void add(PduiMenu menu) {
    if(myMenuBar != null) {
      myMenuBar.add(menu.myMenu);
    } else {
      myMenu.add(menu.myMenu);
    }
  }

  public void actionPerformed(ActionEvent e) {
    // The cast holds because this listener is only registered on PduiMenuItem objects in the shown
    // code.
    PduiMenuItem item = (PduiMenuItem)e.getSource();
    if(myGui != null) {
      myGui.sendEventDirect(null, "menu", Long.toString(
       item.userData()));
    }
  }

  /**
   * Null for submenus built with the parent constructor.
   */
  public JFrame getMainFrame() {
    return myFrame;
  }

}
