/*
 * Shows a modal dialog that edits either the properties of one control or the properties that
 * several selected controls have in common. Each property appears as a row with its name and its
 * own edit control, and the multi-selection form adds a checkbox marking which rows to apply. On
 * Ok, each property flagged as changed is passed to every control through changedProperty, and
 * then allPropertyChangesDone runs once per control. A changed "Zeilen:" property also brings
 * screen records containing those controls to the new line count. run shows the dialog and reports
 * whether Ok was chosen.
 */
package zenderen.misc;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import garvinia.GarviNia;

import zenderen.PduiBuilder;
import zenderen.controls.PduiButton;
import zenderen.controls.PduiCheckBox;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiMultiLineControl;
import zenderen.controls.PduiStaticText;
import zenderen.screenrecords.PduiScreenRecord;
import zenderen.screenrecords.PduiScreenRecordManager;

/**
 * Class to edit properties of controls.
 */
public class PduiPropertyEditor
    extends JDialog implements PduiActionListener  {

  /**
   * The first entry is the control passed in. In the multi-selection form the extended selection
   * follows it, so a control listed in both places appears twice and receives each change twice.
   */
  private ArrayList<PduiControl> myControls;
  private PduiBuilder myBuilder;
  private PduiGroup myMainGroup;
  /**
   * This is the list object returned by the first control's getProperties, narrowed in place by
   * retainAll in the multi-selection form. Its edit controls are the ones shown in the dialog.
   */
  private ArrayList<PduiProperty> myPropertyList;
  /**
   * It is set only in actionOccured and stays false until then.
   */
  private boolean myIsModified;

  /**
   * constructor with two parameters for the case that only one
   * instance is edited.
   * @param builder PduiBuilder
   * @param control PduiControl
   */
  public PduiPropertyEditor(PduiBuilder builder, PduiControl control) {
    super(builder.getFrame(), control.getDescription(), true);

    myBuilder = builder;
    myControls = new ArrayList<PduiControl> ();
    myControls.add(control);
    myMainGroup = new PduiGroup(2);
    this.setContentPane(myMainGroup.getComponent());
    myPropertyList = myControls.get(0).getProperties();

    for (int i = 0; i < myPropertyList.size(); i++) {
      final PduiProperty property = myPropertyList.get(i);
      
      // When the builder is connected, only user-editable properties get a row. Hidden properties
      // stay in myPropertyList and are still applied on Ok if their changed flag is set.
      if (!builder.isConnected() || property.isUserEditable() ) {
        PduiGroup group = new PduiGroup(1);
        group.add(new PduiStaticText(property.getName()));
        property.getEditControl().setMainFrame(myBuilder);
        property.getEditControl().setDesignTime(false);
        group.add(property.getEditControl());
        myMainGroup.add(group);
      }
      
    }

    // This runs after every row has been added, so all the groups are covered.
    myMainGroup.makeSameSize("_isStaticText");

    PduiGroup buttons = new PduiGroup(1);
    PduiButton okButton = new PduiButton("Ok", 0);
    okButton.addActionListener(this);
    PduiButton cancelButton = new PduiButton("Abbruch", 2);
    cancelButton.addActionListener(this);
    buttons.add(okButton);
    buttons.add(cancelButton);
    buttons.makeSameSize("_isButton");
    myMainGroup.add(buttons);
    // The Ok button becomes the root pane's default button, so pressing Enter triggers it.
    this.getRootPane().setDefaultButton((JButton)okButton.getComponent());

    this.pack();
  }
  
  /**
   * constructor for the case that more than one instance is to be edited.
   * @param builder PduiBuilder
   * @param control PduiControl
   * @param extendedSelection ArrayList
   */
  public PduiPropertyEditor(PduiBuilder builder, PduiControl control,
                            ArrayList<PduiControl> extendedSelection) {
    super(builder.getFrame(), "Common Control Properties", true);

    myBuilder = builder;
    myControls = new ArrayList<PduiControl>();
    myControls.add(control);
    myControls.addAll(extendedSelection);
    myMainGroup = new PduiGroup(2);
    this.setContentPane(myMainGroup.getComponent());
    myPropertyList = myControls.get(0).getProperties();

    // retainAll relies on PduiProperty.equals, which compares names only. If the first control has
    // A, B, C and another has B, C, D, the list keeps the first control's B and C objects.
    for (int i = 1; i < myControls.size(); i++) {
      PduiControl c = (PduiControl)myControls.get(i);
      myPropertyList.retainAll(c.getProperties());
    }

    for (int i = 0; i < myPropertyList.size(); i++) {
      final PduiProperty property = myPropertyList.get(i);
      
      if (!builder.isConnected() || property.isUserEditable() ) {
        property.getEditControl().setMainFrame(myBuilder);
        property.getEditControl().setDesignTime(false);
        // Flags are cleared because properties built with the two-argument constructor start as
        // changed. Without this, every shared property would be applied to all controls.
        property.setPropertyChanged(false);
        PduiGroup group = new PduiGroup(1);
        final PduiCheckBox myCheckBox = new PduiCheckBox("");
        myCheckBox.setRuntimeSize(new Dimension(20, 16));
        myCheckBox.getComponent().addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            // Only a left click toggles the box. After any click the changed flag is set to match
            // the box, where content "1" means ticked.
            if (e.getButton() == MouseEvent.BUTTON1) {
              myCheckBox.toggle();
            }
            property.setPropertyChanged(myCheckBox.getContent().equals("1"));
          }
        });
        property.getEditControl().getComponent().
            addFocusListener(new FocusAdapter() {
          public void focusGained(FocusEvent e) {
            // Focusing an edit control ticks its box and marks the property changed. A later click
            // on the box can clear the flag again.
            if (!myCheckBox.getContent().equals("1")) {
              myCheckBox.toggle();
            }
            property.setPropertyChanged(true);
          }
        });
  
        group.add(myCheckBox);
        group.add(new PduiStaticText(property.getName()));
        group.add(property.getEditControl());
        myMainGroup.add(group);
      }
    }

    myMainGroup.makeSameSize("_isStaticText");

    PduiGroup buttons = new PduiGroup(1);
    PduiButton okButton = new PduiButton("Ok", 0);
    okButton.addActionListener(this);
    PduiButton cancelButton = new PduiButton("Abbruch", 2);
    cancelButton.addActionListener(this);
    buttons.add(okButton);
    buttons.add(cancelButton);
    buttons.makeSameSize("_isButton");
    myMainGroup.add(buttons);
    this.getRootPane().setDefaultButton((JButton)okButton.getComponent());

    this.pack();
  }
  
  /**
   * Returns the last record in the manager that contains the control and whose row count differs
   * from the control's line count, or null if there is none. actionOccured uses the null result as
   * a membership test.
   */
  private PduiScreenRecord memberOfScreenRecord(PduiControl control) {

    PduiScreenRecordManager manager = myBuilder.getScreenRecordManager();
    PduiScreenRecord record = null;

    for (int z = 0; z < manager.getMemberCount(); z++) {
      if (manager.getMember(z).hasControl(control) && 
          manager.getMember(z).getRowCount() != control.getLineCount()) {
        record = manager.getMember(z);
      }
    }

    return record;
  }

  /**
   * Counts the selected controls that belong to the record. The result is true when that count
   * equals the record's field count, meaning the whole record is being edited.
   */
  private boolean haveAllControlsOfScreenRecord(PduiScreenRecord screenRecord) {
    int counter = 0;

    for (int i = 0; i < myControls.size(); i++) {
      if (screenRecord.hasControl(myControls.get(i))) {
        counter++;
      }
    }

   if (screenRecord.getFieldCount() == counter) {
      return true;
    }
    else {
      return false;
    }
  
  }

  private void correctScreenRecordsLineCount(ArrayList<PduiControl> controls) {

    // A record the user declined is added here, so the user is asked about it at most once per
    // call.
    ArrayList<PduiScreenRecord> ignoreScreenRecords = new ArrayList<PduiScreenRecord>();

    for (int q = 0; q < controls.size(); q++) {

      PduiControl control = (PduiControl) controls.get(q);

      PduiScreenRecord screenRecord =
          memberOfScreenRecord(control);

      // When every field of the record is selected, the dimension is set without asking, since all
      // of its controls already received the new line count.
      if (haveAllControlsOfScreenRecord(screenRecord)) {
        screenRecord.setDim(control.getLineCount());
      }
      else if (screenRecord.getDim() != control.getLineCount() && !ignoreScreenRecords.contains(screenRecord)) {
        // Otherwise the user is asked whether the record and all of its components should take the
        // control's line count.
        int dialog = JOptionPane.showOptionDialog(this,
                                                  "Soll die Zeilenanzahl des ScreenArray " +
                                                  screenRecord.getName() +
                                                  " und aller seiner Komponenten auf " +
                                                  control.getLineCount() +
                                                  " ge\u00e4ndert werden?",
                                                  "ScreenArray anpassen",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null, null, null);

        if (dialog == JOptionPane.YES_OPTION) {
          screenRecord.setDim(control.getLineCount());
          for (int i = 0; i < screenRecord.getFieldCount(); i++) {
            // Only the control at row 0 of each field is changed, and null entries are skipped.
            PduiMultiLineControl c = (PduiMultiLineControl)screenRecord.getControl(i, 0);
            if (c != null) {
              c.setLines(control.getLineCount());
            }
          }
        }
        else {
          ignoreScreenRecords.add(screenRecord);
        }
  
      }

    }

  }

  /**
   * action listener for all buttons in this dialog.
   * @param sender PduiControl
   * @param userData long
   */
  public void actionOccured(PduiControl sender, long userData) {
    // User data 0 takes the Ok path, and any other value counts as cancel.
    if (userData == 0) {
      for (int i = 0; i < myPropertyList.size(); i++) {
        final PduiProperty property = myPropertyList.get(i);

        if (property.isPropertyChanged() ) {
          
          ArrayList<PduiControl> controlsWithinScreenRecords = new ArrayList<PduiControl>();

          for (int x = 0; x < myControls.size(); x++) {

            PduiControl tempCtrl = myControls.get(x);
            tempCtrl.changedProperty(property);

            // Only the line-count property, named "Zeilen:", collects screen-record members.
            // memberOfScreenRecord is checked after changedProperty has already applied the new
            // value.
            if (property.getName().equals("Zeilen:")) {
              if (memberOfScreenRecord(tempCtrl) != null) {
                controlsWithinScreenRecords.add(tempCtrl);
              }
            }

          }
                  
          // Runs once per changed property, after every control has received that property.
          correctScreenRecordsLineCount(controlsWithinScreenRecords);
        }
      }
      
      for (int x = 0; x < myControls.size(); x++) {
        PduiControl tempCtrl = myControls.get(x);
        tempCtrl.allPropertyChangesDone();
      }
   
      
      // Set to true even when no property was flagged, so Ok always reports a modification.
      myIsModified = true;
    }
    else {
      myIsModified = false;
    }

    // Disposing the dialog lets the blocked setVisible call in run return.
    this.dispose();
  }

  /**
   * run the dialog and get modification result.
   * @return boolean
   * return value true if modifications have been effected.
   */
  public boolean run() {
    // Because the dialog is modal, setVisible blocks until dispose, so the returned flag reflects
    // the button that closed it.
    setBounds(GarviNia.validateWindowBounds(this.getBounds()));
    setVisible(true);
    return myIsModified;
  }
}
