package cyvafen;

import java.io.File;

/**
 * L&ouml;scht eine Datei.
 * <br> Ergebnis "1", wenn die Datei gel&ouml;scht wurde oder
 * nicht existiert, sonst "0".
 *
 */
public class DeleteFile extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        File file = new File((String) super.getArgument());
        boolean result = false;
        // A missing file counts as success, so repeated calls keep returning "1".
        if (file.exists()) {
            result = file.delete();
        }
        else {
            result = true;
        }
        // Result is the String "1" or "0", never a Boolean.
        super.setResult(( result ? "1" : "0"));
    }


    public static void main(String[] args) {
        DeleteFile df = new DeleteFile();
        df.setArgument("C:\\pagefile.sys");
        df.run();
        System.out.println("Result: " + df.getResult());
    }
}
