package cyvafen;

import zenderen.Gui;

/**
 * Ermittelt die Client-Version der aktuellen Gui.
 * <br> Das Ergebnis (SetResult) enth&auml;lt den String
 * der Version.
 *
 */
public class GuiVersion extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        // Returns the constant Gui.VERSION; the argument is not read.
        super.setResult(Gui.VERSION);
    }
}
