package cyvafen;

import commport.CommPort;

/**
 * Eine definierte Anzahl von Bytes wird 
 * von einem bestimmten COM-Port gelesen.
 * Argument-Syntax:
 * com-port;amount_to_read;params
 * 
 * 'params' ist optional und wird an den Port
 * als Parameter weitergegeben.
 *
 */
public class ReadFromComPort extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        // Format "port;count[;params]"; fields after the third are ignored.
        String[] args = ((String)super.getArgument()).split(";");
        try {
            // Only a missing native library is caught, giving ""; other errors propagate out of
            // run.
            CommPort p = new CommPort(args[0]);
            p.open();
            // Optional können eigene Parameter gelesen werden
            if (args.length > 2){
                p.setParameters(args[2]);
            }
            super.setResult(p.readBytes(Integer.parseInt(args[1])));
            p.close();
        }
        catch(UnsatisfiedLinkError ex) {
            // DLL nicht vorhanden!
            super.setResult("");
            ex.printStackTrace();
        }
    }
}
