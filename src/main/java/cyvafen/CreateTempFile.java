package cyvafen;

import java.io.File;
import java.io.IOException;

/**
 * Erzeugt File im Default-Temp-Verzeichnis.
 * <br> Das Argument ist die Dateiendung, die Datei
 * wird beim Beenden gel&ouml;scht.
 *
 */
public class CreateTempFile extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        String suffix = (String)super.getArgument();
        // A blank suffix becomes null, which makes createTempFile use ".tmp".
        if (suffix !=null && suffix.trim().length() == 0) {
            suffix = null;
        }
        try {
            // The prefix must be at least three characters; "tmp" meets that.
            File tempFile = File.createTempFile("tmp", suffix);
            tempFile.deleteOnExit();
            super.setResult(tempFile.getAbsolutePath());
        }
        catch (IOException ie) {
            ie.printStackTrace();
            // "" tells the caller that no file was created.
            super.setResult("");
        }
    }
    
    public static void main(String[] args) {
        CreateTempFile ctf = new CreateTempFile();
        ctf.setArgument(".test");
        ctf.run();
        System.out.println(ctf.getResult());
    }
}
