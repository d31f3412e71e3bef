package cyvafen;

import java.io.File;

import midevia.PduiRGBuilder;

/**
 * Konvertiert eine .rgp (report generator project) Datei zu einem pdf-file.
 * <br> Die .rgp, .rgm und .rgd Dateien werden anschlie&szlig;end gel&ouml;scht.
 *
 */
public class ConvertRgpToPdf extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        File rgp = new File((String)getArgument());
        // Cuts the last four characters, assuming a ".rgp" ending: "/a/b.rgp" becomes "/a/b.pdf".
        String pdf = rgp.getAbsolutePath().substring(0, rgp.getAbsolutePath().length()-4) + ".pdf";
        PduiRGBuilder repgen = PduiRGBuilder.openRgpFile(rgp.getAbsolutePath(),true);
        repgen.createPDF(pdf, null, false);
        // The builder frame is closed before its project files are deleted.
        repgen.getFrame().dispose();
        rgp.delete();
        new File(rgp.getAbsolutePath().replace(".rgp", ".rgm")).delete();
        new File(rgp.getAbsolutePath().replace(".rgp", ".rgd")).delete();
        // Result is "1" whether or not the deletes succeeded.
        setResult("1");
    }


    

}
