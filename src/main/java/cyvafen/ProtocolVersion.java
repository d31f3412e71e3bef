package cyvafen;

import zenderen.Gui;
import zenderen.events.EventLoop;

/**
 * Ermittelt die Versionsnummer des verwendeten Protokolls.
 * <br>Ergebnis "0", wenn keine Gui oder kein Front-Server
 * vorhanden ist.
 *
 */
public class ProtocolVersion extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        // "0" is preset and stays when no Gui or no front server is set.
        super.setResult("0");
        Gui gui = super.getGui();
        if (gui != null) {
            EventLoop frontServer = gui.getFrontServer();
            if (frontServer != null) {
                super.setResult("" + frontServer.getProtocol());
            }
        }
    }


    public static void main(String[] args) {
        ProtocolVersion pv = new ProtocolVersion();
        // No setGui here, so this always prints "0".
        pv.execute();
        System.out.println(pv.getResult());
    }
}
