/*
 * Event with the fixed token "ze" that carries a field name alongside its code. Codes in the
 * inclusive range 1000 to 1999 make PduiEvent.isUpdateEvent return true.
 */
package zenderen.events;

public class PduiAfterFieldEvent extends PduiEvent
	{
	/**
	 * Both bounds are inclusive in the isUpdateEvent check.
	 */
	public static final int ON_FIELD_CHANGED_BASE = 1000;
	public static final int ON_FIELD_CHANGED_TOP  = 1999;

	private String myFieldName;

	// ----------------------------------------------------------------

	public PduiAfterFieldEvent(String fieldName, int eventCode)
		{
		super("ze", eventCode);
		myFieldName = new String(fieldName);
		}

	// ----------------------------------------------------------------

	public String getFieldName() { return myFieldName; }

	// ----------------------------------------------------------------

	public boolean isAfterRow() { return myFieldName.equals("_E4GL_ROW_"); }

	// ----------------------------------------------------------------

	}
