package cyvafen;

import java.io.IOException;

/**
 * F&uuml;hrt einen System-Befehl aus.
 * <br> Es wird gewartet, bis der Befehl fertig
 * ist. Dann wird der Exit-Code zur&uuml;ck gemeldet.
 *
 */
public class RunSystem extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        String cmd = (String)getArgument();
        // "" stays the result if the command cannot be started.
        setResult("");
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            boolean interrupted = false;
            do{
            	try{
	            	// Reset each pass so the loop repeats only after an interrupted wait;
	            	// exitValue needs a finished process.
	            	interrupted = false;
	                p.waitFor();
	            }catch(InterruptedException ex){
	            	interrupted = true;
	            }
            }while(interrupted);
            setResult(Integer.toString(p.exitValue()));
        }
        catch (IOException ex) {
			ex.printStackTrace();
		}
    }
}
