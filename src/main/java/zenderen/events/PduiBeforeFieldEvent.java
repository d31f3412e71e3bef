/*
 * Event with the fixed token "zd" that carries a copy of a field name alongside its code.
 */
package zenderen.events;

public class PduiBeforeFieldEvent extends PduiEvent
	{
	private String myFieldName;

	public PduiBeforeFieldEvent(String fieldName, int eventCode)
		{
		super("zd", eventCode);
		myFieldName = new String(fieldName);
		}

	public String getFieldName() { return myFieldName; }
	}
