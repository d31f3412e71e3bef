/*
 * Base event pairing a string token with an integer code, which subclasses supply through this
 * constructor. isUpdateEvent treats an event as an update only when it is a PduiAfterFieldEvent
 * whose code lies between 1000 and 1999.
 */
package zenderen.events;

public class PduiEvent
	{
	private String myToken;
	private int    myCode;

	// ----------------------------------------------------------------

	public PduiEvent(String token, int code)
		{
		myToken = new String(token);
		myCode  = code;
		}

	// ----------------------------------------------------------------

	public String getToken() { return myToken; }

	// ----------------------------------------------------------------

   public int getCode() { return myCode; }

   // ----------------------------------------------------------------

	public boolean isUpdateEvent()
		{
		// Example: an after-field event with code 1500 is an update, but one with code 2000 is
		// not, and neither is a before-field event with code 1500.
		return ((this instanceof PduiAfterFieldEvent) &&
					(getCode() >= PduiAfterFieldEvent.ON_FIELD_CHANGED_BASE) &&
					(getCode() <= PduiAfterFieldEvent.ON_FIELD_CHANGED_TOP));
		}

	// ----------------------------------------------------------------

	}
