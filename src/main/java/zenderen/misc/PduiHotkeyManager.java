/*
 * Shows a modal dialog that edits the parent frame's hotkey options. The list's model is the live
 * PduiHotkeyOptions, so accepting, deleting and moving entries change it directly. edit takes a
 * clone before showing the dialog, and both Abbruch and closing the window put that clone back.
 * Selecting a list entry copies its fields into the editors, and Übernehmen writes them back,
 * either replacing the entry with that key or appending a new one.
 */
package zenderen.misc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zenderen.PduiFrame;
import zenderen.events.PduiKey;

public class PduiHotkeyManager extends JDialog implements ListSelectionListener
{
  private PduiFrame myParent;
  /**
   * Snapshot taken in edit; restoreState installs this same object into the parent.
   */
  private PduiHotkeyOptions mySavedState;
  /**
   * Returned by edit: true only after Ok, false after cancel.
   */
  private boolean myIsModified;
  JComboBox<String> myKeysBox = new JComboBox<String>();
  JComboBox<String> myAliasesBox = new JComboBox<String>();
  JTextField myHelpText = new JTextField();
  JComboBox<String> myIcon = new JComboBox<String>();
  JList<PduiHotkeyOptions.KeyInfo> myList;
  JButton myOkButton = new JButton();
  JButton myCancelButton = new JButton();
  JButton myAcceptButton = new JButton();
  JButton myUpButton = new JButton();
  JButton myDownButton = new JButton();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JButton myDeleteButton = new JButton();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JComboBox<String> mySyncBox = new JComboBox<String>();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  JTextField myPosBox = new JTextField();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  
  public PduiHotkeyManager(PduiFrame parent)
  {
    // The dialog is modal, so setVisible(true) in edit blocks until Ok or cancel hides it. The
    // default close is disabled because processWindowEvent treats closing as cancel.
    super(parent.getFrame(), "Funktionstasten...", true);
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    myParent = parent;
    myList = new JList<PduiHotkeyOptions.KeyInfo>(parent.getHotkeyOptions());
    myList.addListSelectionListener(this);
    // Both key boxes get the same f2–f12 order, which the index table in selectKey relies on.
    fillFKeySelect(myKeysBox);
    fillFKeySelect(myAliasesBox);
    fillIconSelect();
    fillSyncSelect();
    jbInit();
  }

  private void fillIconSelect()
  {
    // Only an empty icon entry exists, so setSelectedItem in valueChanged keeps the current choice
    // for any other stored icon.
    myIcon.addItem("");
    myIcon.setSelectedIndex(0);
  }
  
  private void fillSyncSelect()
  {
    // Übernehmen stores sync as true only when "ja" is selected.
    mySyncBox.addItem("ja");
    mySyncBox.addItem("nein");
    mySyncBox.setSelectedIndex(0);
  }
  
  public void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) myCancelButton_actionPerformed(null); // Kreuz im Titel
  }
  
  private void fillFKeySelect(JComboBox<String> cb)
  {
    // Clearing first keeps a repeated fill from adding duplicate entries.
    cb.removeAllItems();
    cb.addItem("f2");
    cb.addItem("f3");
    cb.addItem("f4");
    cb.addItem("f5");
    cb.addItem("f6");
    cb.addItem("f7");
    cb.addItem("f8");
    cb.addItem("f9");
    cb.addItem("f10");
    cb.addItem("f11");
    cb.addItem("f12");
  }
  
  public boolean edit()
  {
    // The model is reread from the parent because a previous cancel may have replaced the parent's
    // options object.
    myList.setModel(myParent.getHotkeyOptions());
    pack();
    // The snapshot is a clone, so in-place edits made while the dialog is open do not reach it.
    saveState();
    setVisible(true);
    // Reached only after the modal dialog has been hidden by Ok or cancel.
    return myIsModified;
  }
  
  private void saveState()
  {
    mySavedState = (PduiHotkeyOptions)myParent.getHotkeyOptions().clone();
  }
  
  private void restoreState()
  {
    // The parent and the list must both get the clone, or the list would keep showing the
    // discarded edits.
    myParent.setHotkeyOptions(mySavedState);
    myList.setModel(mySavedState);
  }

  //Component initialization
  private void jbInit()
  {
    // Layout: the editor row (jPanel1) sits on top across both columns, the action buttons
    // (jPanel3) are on the left, the list is on the right, and Ok/Abbruch (jPanel2) are at the
    // bottom.
    this.getContentPane().setLayout(gridBagLayout4);
    myOkButton.setText("Ok");
    myOkButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          myOkButton_actionPerformed(e);
        }
      });
    myCancelButton.setText("Abbruch");
    myCancelButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          myCancelButton_actionPerformed(e);
        }
      });
    myAcceptButton.setText("Übernehmen");
    myAcceptButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          myAcceptButton_actionPerformed(e);
        }
      });
    // Up, Down and Delete start disabled until checkButtons sees a selection.
    myUpButton.setEnabled(false);
    myUpButton.setText("Nach Oben");
    myUpButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          myUpButton_actionPerformed(e);
        }
      });
    myDownButton.setEnabled(false);
    myDownButton.setText("Nach Unten");
    myDownButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          myDownButton_actionPerformed(e);
        }
      });
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.setLayout(gridBagLayout1);
    jPanel2.setLayout(gridBagLayout3);
    jPanel3.setLayout(gridBagLayout2);
    jLabel1.setText("Taste");
    jLabel2.setText("Alias");
    jLabel3.setText("Hilfe");
    jLabel4.setText("Icon");
    jScrollPane1.setBorder(BorderFactory.createLoweredBevelBorder());
    myDeleteButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myDeleteButton_actionPerformed(e);
      }
    });
    myDeleteButton.setEnabled(false);
    myDeleteButton.setText("Löschen...");
    jLabel5.setText("Sync");
    jLabel6.setText("Position");
    setTitle("");
    this.getContentPane().add(jPanel3, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(9, 0, 0, 0), 3, 0));
    jPanel3.add(myUpButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(22, 7, 0, 8), 13, 0));
    jPanel3.add(myDownButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 7, 37, 8), 11, 0));
    jPanel3.add(myAcceptButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 7, 0, 8), 3, 0));
    jPanel3.add(myDeleteButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(19, 7, 0, 8), 19, 0));
    this.getContentPane().add(jPanel1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 0, 0, 12), 0, 0));
    jPanel1.add(myKeysBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 6, 0), -33, 0));
    jPanel1.add(myAliasesBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), -37, 0));
    jPanel1.add(myHelpText, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 152, 0));
    jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 5, 0, 51), 10, 0));
    jPanel1.add(jLabel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 47), 14, 0));
    jPanel1.add(jLabel3, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 115), 16, 0));
    jPanel1.add(jLabel4, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 45), 18, 0));
    jPanel1.add(jLabel5, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 34), 20, 0));
    jPanel1.add(jLabel6, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 11, 0));
    jPanel1.add(myIcon, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), -39, 0));
    jPanel1.add(mySyncBox, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), -45, 0));
    jPanel1.add(myPosBox, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 18), -25, 0));
    this.getContentPane().add(jPanel2, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 85, 4, 191), 10, 2));
    jPanel2.add(myOkButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(23, 0, 0, 0), 48, -1));
    jPanel2.add(myCancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(23, 78, 0, 1), 38, -1));
    this.getContentPane().add(jScrollPane1, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(16, 7, 13, 36), 148, 50));
    jScrollPane1.getViewport().add(myList, null);
  }

  private void myCancelButton_actionPerformed(ActionEvent e)
  {
    restoreState();
    // Cleared after restoring, so edit reports no change even if entries were edited earlier in
    // this session.
    myIsModified = false;
    setVisible(false);
  }

  private void myAcceptButton_actionPerformed(ActionEvent e)
  {
    PduiKey key = new PduiKey((String)myKeysBox.getSelectedItem());
    PduiKey alias = new PduiKey((String)myAliasesBox.getSelectedItem());
    String helpText = myHelpText.getText();
    String icon = (String)myIcon.getSelectedItem();
    boolean sync = mySyncBox.getSelectedItem().equals("ja");
    // The position falls back to 0 when the field is not an integer, for example "" or "abc".
    int pos = 0;
    try
    {
      pos = Integer.parseInt(myPosBox.getText());
    }
    catch (NumberFormatException e1)
    {}
    PduiHotkeyOptions hotkeys = myParent.getHotkeyOptions();
    // An existing key is changed in place; otherwise the entry is appended. For example, with 3
    // entries a new key gets idx 3, the size before the add.
    int idx = hotkeys.findIdx(key);
    if (idx < 0)
    {
      idx = hotkeys.getSize(); // Wird angefuegt
      hotkeys.add(key, alias, sync, helpText, icon, pos);
    }
    else
      hotkeys.change(idx, key, alias, sync, helpText, icon, pos);
    myList.setSelectedIndex(idx);
    // checkButtons is called directly because reselecting the already selected index fires no
    // selection event.
    checkButtons();
  }
  
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Buttons are updated before the early return, so an empty selection still disables them.
    checkButtons();
    int idx = myList.getSelectedIndex();
    // With no selection the editors keep their previous contents.
    if (idx < 0 || idx >= myList.getModel().getSize()) return;
    PduiHotkeyOptions.KeyInfo keyInfo = (PduiHotkeyOptions.KeyInfo)myList.getModel().getElementAt(idx);
    selectKey(myKeysBox, keyInfo.key);
    selectKey(myAliasesBox, keyInfo.alias);
    myHelpText.setText(keyInfo.helpText);
    myIcon.setSelectedItem(keyInfo.icon);
    mySyncBox.setSelectedItem(keyInfo.sync ? "ja" : "nein");
    myPosBox.setText(Integer.toString(keyInfo.position));
  }

  // UP und DOWN muessen disabled werden, wenn Index Null bzw Size-1
  private void checkButtons()
  {
    // For example, with 3 entries: idx 0 enables Down only, idx 2 enables Up only, and -1 disables
    // all three.
    int idx = myList.getSelectedIndex();
    myUpButton.setEnabled(idx > 0);
    myDownButton.setEnabled(idx >= 0 && idx < myList.getModel().getSize() - 1);
    myDeleteButton.setEnabled(idx >= 0 && idx < myList.getModel().getSize());
  }
  
  private void selectKey(JComboBox<String> cb, PduiKey key)
  {
    // F2–F12 map to combo indexes 0–10; any other key leaves -1, which clears the combo selection.
    int vkey = key.getVirtualKey();
    int idx = -1;
    switch (vkey)
    {
      case KeyEvent.VK_F2:
        idx = 0;
      break;
      case KeyEvent.VK_F3:
        idx = 1;
      break;
      case KeyEvent.VK_F4:
        idx = 2;
      break;
      case KeyEvent.VK_F5:
        idx = 3;
      break;
      case KeyEvent.VK_F6:
        idx = 4;
      break;
      case KeyEvent.VK_F7:
        idx = 5;
      break;
      case KeyEvent.VK_F8:
        idx = 6;
      break;
      case KeyEvent.VK_F9:
        idx = 7;
      break;
      case KeyEvent.VK_F10:
        idx = 8;
      break;
      case KeyEvent.VK_F11:
        idx = 9;
      break;
      case KeyEvent.VK_F12:
        idx = 10;
      break;
    }
    cb.setSelectedIndex(idx);
  }

  void myDeleteButton_actionPerformed(ActionEvent e)
  {
    int idx = myList.getSelectedIndex();
    // The entry is removed only after the user answers Yes.
    if (idx >= 0 && JOptionPane.showConfirmDialog(this, "Soll der Eintrag wirklich gelöscht werden?", "Eintrag löschen", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    {
      myParent.getHotkeyOptions().remove(idx);
      // The selection is clamped to the new last index, for example 1 after deleting the third of
      // three entries; an emptied list gives -1.
      myList.setSelectedIndex(Math.min(myList.getSelectedIndex(), myList.getModel().getSize() - 1));
      checkButtons();
      // The event argument is unused, so passing null just refreshes the buttons and editors from
      // the new selection.
      valueChanged(null);
    }
  }

  void myOkButton_actionPerformed(ActionEvent e)
  {
    // Ok keeps the in-place changes and only marks the result as modified.
    myIsModified = true;
    setVisible(false);
  }

  void myUpButton_actionPerformed(ActionEvent e)
  {
    int idx = myList.getSelectedIndex();
    myParent.getHotkeyOptions().moveUp(idx);
    // Up is enabled only when idx > 0, so idx - 1 is never negative.
    myList.setSelectedIndex(idx - 1);
    checkButtons();
  }

  void myDownButton_actionPerformed(ActionEvent e)
  {
    int idx = myList.getSelectedIndex();
    // Moving the following entry up exchanges it with the selected one, which is then reselected
    // one position lower.
    myParent.getHotkeyOptions().moveUp(idx + 1);
    myList.setSelectedIndex(idx + 1);
    checkButtons();
  }
}
