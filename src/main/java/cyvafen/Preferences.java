package cyvafen;

import java.util.prefs.BackingStoreException;

/**
 * Gibt eine Option der User-Preferences zur&uuml;ck.
 * Die Preferences werden &uuml;ber java.util.prefs im Knoten
 * /valdato/Preferences abgelegt.
 * <br> Argument: key oder key=value. Mit value wird der Wert
 * zuvor gesetzt.
 *
 */
public class Preferences extends PduiWorkPacket {

	/**
	 * Fully qualified because this class shadows java.util.prefs.Preferences; one node is shared
	 * by all instances.
	 */
	private static final java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node("/valdato/Preferences");

	public void run() {
		String argument = "";
		// Prüfen, ob value mitgegeben wurde -> Argument=key=value
		if (super.getArgument() != null) {
			argument = super.getArgument() + "";
		}
		// Split at the first '=': "a=b=c" stores "b=c" under "a".
		int index = argument.indexOf('=');
		String value = null;
		String key;
		if (index == -1) {
			key = argument;
		}
		else {
			key = argument.substring(0, index);
			value = argument.substring(index+1);
		}
		// Wert wurde mitgegeben
		if (value != null) {
			// Written before the read below, so the result echoes the new value; a key never set
			// gives "".
			prefs.put(key, value);
		}
		// Wert wird zurückgegeben
		super.setResult(prefs.get(key, ""));
		try {
			// A flush failure is only printed; the value is still returned.
			prefs.flush(); // send changes to storage
		}
		catch (BackingStoreException ex) {
			ex.printStackTrace();
		}
	}

	
    /**
     * Zum Testen..
     */
    public static void main(String[] args) {
    	Preferences c = new Preferences();
    	c.setArgument("someKey=aCoolValue");
    	c.run();
    	System.out.println(c.getResult());
    	c = new Preferences();
    	c.setArgument("someKey");
    	c.run();
    	System.out.println(c.getResult());
    }
}
