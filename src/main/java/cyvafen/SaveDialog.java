/*
 * Shows a save-file dialog that starts in the directory and with the file name given as
 * "directory;filename", and returns the chosen absolute path, or "" when the dialog is not
 * approved.
 */
package cyvafen;

import java.io.File;

import javax.swing.FocusManager;
import javax.swing.JFileChooser;

import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.decorations.PduiSaveFileChooser;

/**
 * Zeigt ein Speichern unter Dialog an
 * 
	Argument 1 entspricht dem Absolutpfad des Verzeichnisses
	nach dem ; folgt der default-filename.
 *
 */
public class SaveDialog extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
    	super.setResult("");
    	String argument = (String)super.getArgument();
    	int separatorPos =  argument.indexOf(';');
    	// "C:\data;out.csv" gives the path "C:\data" and the filename "out.csv"; without ';' the
    	// index is -1, so the path is "" and the whole argument becomes the filename.
    	String path = argument.substring(0, Math.max(separatorPos,0));
    	String filename = argument.substring(separatorPos+1);
    	FocusManager oldManager = GarviNia.setFocusManager(null);
		PduiSaveFileChooser jfc = new PduiSaveFileChooser(path);
		jfc.setSelectedFile(new File(filename));
		if (jfc.showSaveDialog(Gui.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
		    super.setResult(jfc.getSelectedFile().getAbsolutePath());
		}
		GarviNia.setFocusManager(oldManager);
    }

}
