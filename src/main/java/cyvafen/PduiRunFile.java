/*
 * Starts the file named by the argument with the application the operating system associates with
 * it, via java.awt.Desktop.open located by reflection. Failures are printed and shown in an error
 * dialog.
 */
package cyvafen;

import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

import zenderen.controls.components.JGSwingCmd;

/**
 * Startet eine Datei aus Sicht des Betriebssystems
 * mit der zugeordneten Anwendung.
 * <br>Bei Mi&szlig;erfolg wird das Ergebnis
 * auf -1 gesetzt.
 * 
 *
 */
public class PduiRunFile extends PduiWorkPacket {

	public void run() {
        try {
            Class<?> desktopClass = Class.forName("java.awt.Desktop");
            Method isDesktopSupported = desktopClass.getMethod("isDesktopSupported");
            Method getDesktop = desktopClass.getMethod("getDesktop");
            Method open = desktopClass.getMethod("open", File.class);
            if (!((Boolean) isDesktopSupported.invoke(null))) {
                // The result type differs by outcome: the Integer -1 here, an empty String on
                // success, and the String "-1" after an exception. Both failure values read "-1"
                // as text.
                setResult(-1);
                return;
            }
            open.invoke(getDesktop.invoke(null), new File((String) getArgument()));
    		setResult("");
        }
        catch (final Exception ex) {
            // A ClassNotFoundException means java.awt.Desktop is absent, which the dialog reports
            // as needing Java 1.6 or later.
            ex.printStackTrace();
            new JGSwingCmd(){
                public void run() {
                    String message;
                    if (ex instanceof ClassNotFoundException) {
                        message = "Java 1.6 oder h\u00f6her erforderlich!";
                    }
                    else {
                        message = ex.getMessage();
                    }
                    JOptionPane.showMessageDialog(null, message, "Fehler beim Starten der Anwendung", JOptionPane.ERROR_MESSAGE);
                    PduiRunFile.this.setResult("-1");
                }
            }.go();
        }
	}
}
