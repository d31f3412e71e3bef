/*
 * Forwards the Cancel button's action events to the dialog's cancel handler, which exits the
 * program.
 */
package zenderen.misc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClientSetup_cancelButton_actionAdapter implements ActionListener {
	  private ClientSetup adaptee;
	  ClientSetup_cancelButton_actionAdapter(ClientSetup adaptee) {
	    this.adaptee = adaptee;
	  }
	  public void actionPerformed(ActionEvent e) {
	    adaptee.cancelButton_actionPerformed(e);
	  }
	}
