package properties;

/**
 * A property edited by the PropertyEditor: a yes/no value (shown as a check
 * box) or one of a list of options (shown as a combo box).
 */
public class Property {
	private String myDescription;
	private Object myValue;
	private Object[] myOptions;

	/**
	 * A yes/no property; getValue() returns a Boolean.
	 */
	public Property(String description, boolean value) {
		myDescription = description;
		myValue = Boolean.valueOf(value);
	}

	/**
	 * A choice among options; getValue() returns the chosen option.
	 */
	public Property(String description, int selectedIndex, Object[] options) {
		myDescription = description;
		myOptions = options;
		myValue = options[selectedIndex];
	}

	public String getDescription() {
		return myDescription;
	}

	public Object getValue() {
		return myValue;
	}

	void setValue(Object value) {
		myValue = value;
	}

	/** The options, null for a yes/no property. */
	Object[] getOptions() {
		return myOptions;
	}
}
