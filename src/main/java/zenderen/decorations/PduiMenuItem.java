/*
 * Menu item that carries a long user data value, set when it is built and read back through
 * userData().
 */
package zenderen.decorations;

import javax.swing.JMenuItem;

public class PduiMenuItem extends JMenuItem {
	private long myUserData;
	
	public PduiMenuItem(String text, long userData) {
		super(text);
		myUserData = userData;
	}
	
	public long userData() {
		return myUserData;
	}
}
