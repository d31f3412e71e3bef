package cyvafen;

import java.io.IOException;

import javax.swing.JOptionPane;

import zenderen.controls.components.JGSwingCmd;

/**
 * F&uuml;hrt einen System-Befehl aus.
 * <br> Das Flag myIsWaiting bestimmt, ob der Befehl
 * synchron oder asynchron ausgef&uuml;hrt wird 
 * (default = async.)
 * <br> Bei myIsWaiting enth&auml;lt <tt>getResult()</tt>
 * den Exit-Code, sonst nur "" (mu&szlig; man wissen..)
 * 
 *
 */
public class PduiRunPrg extends PduiWorkPacket {
	
	/**
	 * Definiert, ob auf Beendigung gewartet wird.
	 * <br> Default = false
	 */
	private boolean myIsWaiting = false;
	

	/** Setzt das Flag, ob auf Beendigung gewartet wird
	 * @param flag			myIsWaiting = flag
	 */
	public void setWaiting(boolean flag) {
		myIsWaiting = flag;
	}
	

	public void run() {
        String arg = (String) getArgument();
		try {
			// exec(String) splits the command on whitespace, so single arguments cannot contain
			// spaces.
			Process p = Runtime.getRuntime().exec(arg);
			// "" is set first so an asynchronous run reports "" right away.
			setResult("");
            boolean terminated = false;
            // Interrupts are swallowed and the wait repeats, so exitValue below is read only after
            // the process ended.
            while (myIsWaiting && !terminated){ // repeat waiting after InterruptedException
                try{
                    p.waitFor();
                    terminated = true; // here if no exception
                }catch(InterruptedException ie){}
            }
            if (myIsWaiting) {
                setResult(Integer.toString(p.exitValue()));
            }
		}
		catch(IOException ex) {
			new JGSwingCmd() {
				public void run() {
					JOptionPane.showMessageDialog(null, ex.getMessage(), "Fehler in runPrg", JOptionPane.ERROR_MESSAGE);
					// A start failure reports "-1" through the dialog command.
					PduiRunPrg.this.setResult("-1");
				}
			}.go();
		}
	}
}
