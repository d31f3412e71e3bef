/*
 * Callback through which a control passes an event token, a description and a wait-until-idle
 * flag.
 */
package zenderen.events;

import zenderen.controls.PduiControl;

public interface PduiEventListener
	{
	public void controlTriggersEvent(PduiControl ctrl,
												String      desc,
												String      eventToken,
												boolean     waitUntilIdle);
	}
