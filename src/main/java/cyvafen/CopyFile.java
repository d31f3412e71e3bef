/*
 * Copies one file by splitting the argument "source;destination" at its single semicolon and
 * passing both parts to GarviNia.copyFile, whose boolean outcome becomes the result "1" or "0".
 */
package cyvafen;

import garvinia.GarviNia;

/**
 * Kopiert eine Datei von Quelle zu Ziel.
 * <br> Argument: Quelle;Ziel
 *
 */
public class CopyFile extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        // Preset to "0" so the result reads as failure if the argument check throws.
        super.setResult("0");
        String args = (String) super.getArgument();
        if (args == null || args.indexOf(';') != args.lastIndexOf(';')) {
        	throw new IllegalArgumentException(args);
        }
        // For "a.txt;b.txt" the source is "a.txt" and the destination is "b.txt".
        String sourceFilename = args.substring(0,args.indexOf(';'));
        String destinationFilename = args.substring(args.indexOf(';')+1); 
        boolean result = GarviNia.copyFile(sourceFilename, destinationFilename);
        super.setResult(result?"1":"0");
    }


    public static void main(String[] args) {
        CopyFile cf = new CopyFile();
        cf.setArgument(
        		"E:\\PD@Net\\Valdato@Net Client with JRE and Tunnel.exe" +
        		";" +
        		"d:\\test\\verzeichnis\\");
        cf.run();
    }
}
