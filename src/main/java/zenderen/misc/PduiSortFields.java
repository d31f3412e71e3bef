/*
 * Shows a modal dialog that lists the names of the selected controls, with the primary control
 * first. The user picks one name at a time and moves it with the Up and Down buttons. OK maps the
 * names back to controls in list order and hands that ordered list to PduiSpaceManager.rearange,
 * while Cancel only closes the dialog. run shows the dialog and returns whether OK was pressed.
 */
package zenderen.misc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zenderen.PduiBuilder;
import zenderen.controls.PduiControl;

/**
 * Class that implements a rearrange dialog.
 */
public class PduiSortFields
    extends JDialog {
  private PduiBuilder myPduiBuilder;
  /**
   * This is a copy of the extended selection with the primary control inserted at index 0, so the
   * caller's list is left unchanged.
   */
  private ArrayList<PduiControl> myControls;
  private PduiSpaceManager myPduiSpaceManager;
  private boolean myIsModified = false;

  /**
   * Holds control names only, and OK maps them back to controls by matching names.
   */
  private DefaultListModel<String> myListModel = new DefaultListModel<String> ();
  private JList<String> myList = new JList<String> (myListModel);
  private JScrollPane myScrollPane = new JScrollPane(myList);
  private JButton myUpButton = new JButton("Auf");
  private JButton myDownButton = new JButton("Ab");
  private JButton myOkButton = new JButton("OK");
  private JButton myCancelButton = new JButton("Abbrechen");

  /**
   * Contructor with three parameters.
   * @param builder PduiBuilder
   * @param control PduiControl
   * @param extendedSelection ArrayList
   */
  public PduiSortFields(PduiBuilder builder, PduiControl control,
                         ArrayList<PduiControl> extendedSelection) {
    super(builder.getFrame(), "Felder neu anordnen...", true);

    myPduiBuilder = builder;
    myPduiSpaceManager = new PduiSpaceManager(builder);
    myControls = new ArrayList<PduiControl> (extendedSelection);
    myControls.add(0, control);

    fillListModel();
    myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    Container myEastSideContainer = new JPanel();
    myEastSideContainer.setLayout(new BoxLayout(myEastSideContainer,
        BoxLayout.Y_AXIS));
    myEastSideContainer.add(myUpButton);
    myEastSideContainer.add(myDownButton);

    Container mySouthSideContainer = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    mySouthSideContainer.add(myOkButton);
    mySouthSideContainer.add(myCancelButton);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(myScrollPane, BorderLayout.CENTER);
    getContentPane().add(myEastSideContainer, BorderLayout.EAST);
    getContentPane().add(mySouthSideContainer, BorderLayout.SOUTH);

    myUpButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            moveItemUp(myList.getSelectedIndex());
          }
        });

    myDownButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            moveItemDown(myList.getSelectedIndex());
          }
        });

    myList.addListSelectionListener(new ListSelectionListener() {

          public void valueChanged(ListSelectionEvent e) {
            // Each selection change refreshes the buttons, so moves always act on a valid index.
            setButtonState();
          }
        });

    myCancelButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            dispose();
          }
        });

    myOkButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {

            PduiSortFields.this.myIsModified = true;

            ArrayList<PduiControl> controls = new ArrayList<PduiControl> ();

            // Every control whose name equals a list entry is appended. With list [b, a] and
            // controls [a, b], the result is [control b, control a]. Two controls sharing a name
            // would each be added twice.
            for (int i = 0; i < myListModel.size(); i++) {
              for (int o = 0; o < myControls.size(); o++) {
                if (((String) myListModel.get(i)).equals( ( (PduiControl)myControls.get(o)).getName())) {
                  controls.add( (PduiControl)myControls.get(o));
                }
              }

            }

            myPduiSpaceManager.rearange(controls);

            dispose();

          }
        });

    // Nothing is selected yet, so both move buttons start disabled.
    setButtonState();
    myScrollPane.setPreferredSize(new Dimension(150, 280));
    pack();

    // Centres the dialog on the builder frame. A frame at (100, 50) sized 800x600 has its middle
    // at (500, 350), so a 200x300 dialog is placed at (400, 200).
    Dimension frameSize = myPduiBuilder.getFrame().getSize();
    Point myMiddle = new Point(myPduiBuilder.getFrame().getLocationOnScreen());
    myMiddle.translate( (int) frameSize.getWidth() / 2,
                       (int) frameSize.getHeight() / 2);
    setLocation( (int) myMiddle.getX() - getWidth() / 2,
                (int) myMiddle.getY() - getHeight() / 2);

  }

// private methods


  /**
   * List button "Auf"
   * @param index int
   */
  private void moveItemUp(int index) {

    // Inserting a copy at index - 1 shifts the original to index + 1, which is then removed.
    // Moving index 2 in [a, b, c] gives [a, c, b, c] and then [a, c, b]. The Up button is disabled
    // at index 0.
    myListModel.add(index - 1, myListModel.get(index));
    myListModel.remove(index + 1);
    myList.setSelectedIndex(index - 1);

    setButtonState();

   }

  /**
   * List button "Ab"
   * @param index int
   */
  private void moveItemDown(int index) {
        
    // The copy goes in after the next item, and then the original is removed. Moving index 0 in
    // [a, b, c] gives [a, b, a, c] and then [b, a, c]. The Down button is disabled on the last
    // item, so index + 2 never exceeds the size.
    myListModel.add(index + 2, myListModel.get(index));
    myListModel.remove(index);
    myList.setSelectedIndex(index + 1);

    setButtonState();
    
  }

  /**
   * Set the buttons on the dialog enabled or disabled.
   */
  private void setButtonState() {
    
    // Up is enabled except on the first item, and Down except on the last. A single-item list
    // therefore disables both.
    if (myList.getSelectedIndex() != -1) {
      myUpButton.setEnabled(myList.getSelectedIndex() > 0);
      myDownButton.setEnabled(myList.getSelectedIndex() < (myListModel.getSize() -
          1));
    }
    else {
      myUpButton.setEnabled(false);
      myDownButton.setEnabled(false);
    }

  }

  /**
   * Fill myListModel.
   */
  private void fillListModel() {
    
    for (int i = 0; i < myControls.size(); i++) {
      // Names are added in myControls order, so the primary control's name comes first.
      myListModel.add(i, myControls.get(i).getName());
    }

  }

  /**
   * Shows the dialog.
   * @return boolean
   * true if an element was rearranged.
   */
  public boolean run() {
    // Only the OK handler sets the flag, so closing by Cancel or the window returns false.
    setVisible(true);
    return this.myIsModified;
  }
}
