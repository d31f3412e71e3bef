/*
 * Forwards the OK button's action events to the dialog's OK handler, which saves the setup file
 * and exits.
 */
package zenderen.misc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClientSetup_okButton_actionAdapter implements ActionListener {
	  private ClientSetup adaptee;
	  ClientSetup_okButton_actionAdapter(ClientSetup adaptee) {
	    this.adaptee = adaptee;
	  }
	  public void actionPerformed(ActionEvent e) {
	    adaptee.okButton_actionPerformed(e);
	  }
	}
