/*
 * Callback receiving an action's source control and its event time.
 */
package zenderen.misc;

import zenderen.controls.PduiControl;

public interface PduiActionListener
{
	public void actionOccured(PduiControl source,
					long               eventTime);
}
