package zenderen.misc;

import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;

/**
 * used to represent an editable property of a control.
 */
public class PduiProperty {

  private static final int MIN_FIELD_WIDTH = 20;
  
  private String myName;
  private PduiControl myEditControl;
  private boolean myIsModified;
  private boolean myIsUserEditable;

  /**
   * construcor with two parameters, the property is marked as changed.
   * @param name String
   * @param editControl PduiControl
   */
  public PduiProperty(String name, PduiControl editControl) {
    // The property starts marked as changed and, through the three-argument constructor, is not
    // user editable.
    this(name, editControl, true);
  }

  /**
   * construcor with three parameters, the property is not user editable.
   * @param name String
   * @param editControl PduiControl
   * @param isPropertyChanged boolean
   */
  public PduiProperty(String name, PduiControl editControl,
                      boolean isPropertyChanged) {
    // The property is not user editable; use the four-argument constructor to allow user editing.
    this(name, editControl, isPropertyChanged, false);
  }

  /**
   * construcor with four parameters.
   * @param name String
   * @param editControl PduiControl
   * @param isPropertyChanged boolean
   * @param isUserEditable boolean
   */
  public PduiProperty(String name, PduiControl editControl,
                      boolean isPropertyChanged,
                      boolean isUserEditable) {
    myName = name;
    myEditControl = editControl;
    myIsModified = isPropertyChanged;
    myIsUserEditable = isUserEditable;
    
    // An edit text with no minimum width gets its maximum width, or 20 columns if it has no
    // maximum either. For example, a maximum of 8 gives a minimum of 8, and a maximum of 0 gives
    // 20.
    if (myEditControl instanceof PduiEditText) {
      PduiEditText control = (PduiEditText) myEditControl;
      
      if (control.getMinColumns() == 0) {
        control.setMinColumns(control.getMaxColumns() > 0 ?
                              control.getMaxColumns() : MIN_FIELD_WIDTH);
      }
      
    }
    
  }

  /**
   * checks for same name.
   * @return true if same name.
   */
  public boolean equals(Object o) {
    // Only the name is compared; the edit control and both flags are ignored. The other property's
    // name must not be null.
    if (o instanceof PduiProperty) {
      PduiProperty p = (PduiProperty) o;
      return p.getName().equals(getName());
    }
    else {
      return false;
    }

  }

  /**
   * return the name of the property.
   * @return String
   */
  public String getName() {
    return myName;
  }

  /**
   * set the name of the property.
   * @param name String
   */
  public void setName(String name) {
    myName = name;
  }

  /**
   * return the editcontrol associated width this property.
   * @return PduiControl
   */
  public PduiControl getEditControl() {
    return myEditControl;
  }

  /**
   * return the flag indicating change of this property.
   * @return boolean
   */
  public boolean isPropertyChanged() {
    return myIsModified;
  }

  /**
   * set the flag indicating change of this property.
   * @param isModified the value to set.
   */
  public void setPropertyChanged(boolean isModified) {
    myIsModified = isModified;
  }
  
  
  
  public boolean isUserEditable() {
    return myIsUserEditable;
  }

  
  public void setUserEditable(boolean flag) {
    myIsUserEditable = flag;
  }


}
