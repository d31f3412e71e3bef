package midevia;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Dateifilter für Dateiauswahldialoge: zeigt Verzeichnisse und Dateien mit der
 * Endung <code>extension</code> (ohne Punkt, Groß-/Kleinschreibung egal).
 */
public class PduiRGExtensionFileFilter extends FileFilter {

    private String myExtension;
    private String myDescription;

    public PduiRGExtensionFileFilter(String extension, String description) {
        myExtension = extension;
        myDescription = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + myExtension.toLowerCase());
    }

    public String getDescription() {
        return myDescription + " (*." + myExtension + ")";
    }
}
