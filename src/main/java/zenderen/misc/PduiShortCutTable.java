package zenderen.misc;

import java.util.ArrayList;

import zenderen.controls.PduiButton;
import zenderen.controls.PduiControl;
import zenderen.controls.components.JGSwingCmd;
import zenderen.events.PduiKey;

/**
 * Class containing zenderen specific functions to cover keyboard events
 * assigned to controls.
 */
public class PduiShortCutTable {
  /**
   * These two lists run in parallel: the control at index i owns the key at index i. Every
   * insertion or removal must change both lists at the same index.
   */
  private ArrayList<PduiControl> myControls;
  private ArrayList<PduiKey> myKeys;

  /**
   * construcor without parameters.
   */
  public PduiShortCutTable() {
    myControls = new ArrayList<PduiControl>();
    myKeys = new ArrayList<PduiKey>();
  }

  /**
   * set the function belonging to a key.
   * @param control PduiControl
   * @param key PduiKey
   */
  public void add(PduiControl control, PduiKey key) {
    // replace existing entry
    if (control != null) {
      // Controls are matched by identity. A null control never replaces an entry, so each key-only
      // add appends a new row.
      for (int i = 0; i < myControls.size(); i++) {
        if (myControls.get(i) == control) {
          // The table stores a clone, not the caller's key instance.
          myKeys.set(i, key.clone());
          return;
        }

      }

    }

    myControls.add(control);
    myKeys.add(key.clone());
  }

  /**
   * remove a function belonging to a key.
   * @param control PduiControl
   */
  public void remove(PduiControl control) {
    // Only the first entry for this control is removed. Passing null removes the first key-only
    // entry.
    for (int i = 0; i < myControls.size(); i++) {
      if (myControls.get(i) == control) {
        myControls.remove(i);
        myKeys.remove(i);
        return;
      }

    }

  }

  /**
   * get all functions registered for one key.
   * @param virtualKey int
   * @param controlIsDown boolean
   * @return ArrayList
   */
  public ArrayList<PduiControl> getRegisteredControls(int virtualKey,
      boolean controlIsDown) {
    ArrayList<PduiControl> result = new ArrayList<PduiControl> ();

    for (int i = 0; i < myKeys.size(); i++) {
      PduiKey key = myKeys.get(i);
      // Whether a key needs the control modifier comes from its name. A key matches only when
      // having the "control" prefix equals controlIsDown.
      if (key.getVirtualKey() == virtualKey && key.getName().startsWith("control") == controlIsDown) {
        result.add(myControls.get(i));
      }

    }

    return result;
  }

  /**
   * enable or disable a key.
   * @param key PduiKey
   * @param setActive boolean
   */
  public void setKeyActive(PduiKey key, boolean setActive) {
    if (setActive) {
      int keysFound = 0;

      for (int i = 0; i < myKeys.size(); i++) {

        // Every matching entry is updated, not just the first. keysFound counts them.
        if (key.equals(myKeys.get(i))) {
          //
          // the key is enclosed already
          //
          final PduiKey tableKey = myKeys.get(i);
          tableKey.setEventCode(key.getEventCode());

          if (myControls.get(i) != null) {
            // try to cast into PduiButton element
            try {
              // Controls that are not buttons throw ClassCastException here and are skipped. Only
              // buttons get the key and are enabled.
              final PduiButton button = (PduiButton) myControls.get(i);
              button.setAssignedKey(tableKey);

              new JGSwingCmd() {
                @Override
                public void run() {
                  button.forceEnable();
                }
              }.goLater();

            }
            catch (java.lang.ClassCastException e) {
              // ignored
            }

          }

          keysFound++;
        }

      }

      // A key not yet in the table is stored with a null control, so it can be active without any
      // control.
      if (keysFound <= 0) {
        // transfer new key into reference list
        add(null, key);
      }

    }
    else {

      // Disabling clears the event code but keeps the entry, so a later enable finds it again.
      for (int i = 0; i < myKeys.size(); i++) {

        if (key.equals(myKeys.get(i))) {
          final PduiKey tableKey = myKeys.get(i);
          tableKey.clearEventCode();

          if (myControls.get(i) != null) {
            // try to cast into PduiButton element
            try {
              final PduiButton button = (PduiButton) myControls.get(i);
              button.setAssignedKey(tableKey);

              new JGSwingCmd() {
                @Override
                public void run() {
                  button.forceDisable();
                }
              }.goLater();

            }
            catch (java.lang.ClassCastException e) {
              // ignored
            }

          }

        }

      }

    }

  }


  /**
   * check if a key is enabled by the system.
   * @param key PduiKey
   * @return boolean
   * return TRUE if key is defined by system.  */
  public boolean isKeyActive(PduiKey key) {

    for (int i = 0; i < myKeys.size(); i++) {
      // A key is active only when an equal entry also has an event code.
      if (key.equals(myKeys.get(i)) && myKeys.get(i).hasEventCode()) {
        return true;
      }
    }

    return false;
  }

  /**
   * get the eventcode defined for a key.
   * @param virtualKey int
   * @param controlIsDown boolean
   * @return Integer
   */
  public Integer getEventCode(int virtualKey, boolean controlIsDown) {

    for (int i = 0; i < myKeys.size(); i++) {
      PduiKey key = myKeys.get(i);

      if (key.getVirtualKey() == virtualKey && key.hasEventCode() && key.getName().startsWith("control") == controlIsDown) {
        // The first match in table order wins.
        return new Integer(key.getEventCode());
      }
    }

    return null;
  }

  /**
   * get the eventcode defined for a key.
   * @param key PduiKey
   * @return Integer
   */
  public Integer getEventCode(PduiKey key) {
    for (int i = 0; i < myKeys.size(); i++) {
      PduiKey k = myKeys.get(i);

      // This ignores hasEventCode, so it also returns the code of a disabled key.
      if (k.equals(key)) {
        return new Integer(k.getEventCode());
      }

    }

    return null;
  }

  /**
   * get all defined and enabled keys.
   * @return ArrayList
   */
  public ArrayList<PduiKey> getEnabledKeys() {
    ArrayList<PduiKey> result = new ArrayList<PduiKey> ();

    for (int i = 0; i < myKeys.size(); i++) {
      PduiKey key = myKeys.get(i);
      if (key.hasEventCode()) {
        result.add(key);
      }

    }

    return result;
  }

}
