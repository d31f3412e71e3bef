/*
 * Forwards focus-gained events of the server name field to the dialog, which then selects the
 * field's text.
 */
package zenderen.misc;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ClientSetup_serverNameField_focusAdapter extends FocusAdapter {
	  private ClientSetup adaptee;
	  ClientSetup_serverNameField_focusAdapter(ClientSetup adaptee) {
	    this.adaptee = adaptee;
	  }
	  public void focusGained(FocusEvent e) {
	    adaptee.serverNameField_focusGained(e);
	  }
	}
