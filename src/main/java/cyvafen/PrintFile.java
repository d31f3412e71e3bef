/*
 * Sends the file named by the argument to the printer through the application associated with its
 * type, using java.awt.Desktop.print located by reflection. The result is the Integer 1 once the
 * print request is issued, and 0 when the desktop is unsupported or an exception occurs.
 */
package cyvafen;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

import zenderen.controls.components.JGSwingCmd;

/**
 * Druckt eine Datei mit der
 * zur Dateiendung geh&ouml;renden Anwendung
 *
 */
public class PrintFile extends PduiWorkPacket {

	public void run() {
        String filename = (String) getArgument();
		try {
            Class<?> desktopClass = Class.forName("java.awt.Desktop");
            Method isDesktopSupported = desktopClass.getMethod("isDesktopSupported");
            Method getDesktop = desktopClass.getMethod("getDesktop");
            Method print = desktopClass.getMethod("print", File.class);
            if (!((Boolean) isDesktopSupported.invoke(null))) {
                setResult(0);
                return;
            }
            print.invoke(getDesktop.invoke(null), new File(filename));
            setResult(1);
		}
        catch (final Exception ex) {
        	ex.printStackTrace();
            new JGSwingCmd() {
				public void run() {
					String message = "Datei: " + PrintFile.this.getArgument() + "\n\n";
					if (ex instanceof ClassNotFoundException) {
						message += "Java 1.6 oder h\u00f6her erforderlich!";
					}
					else if (ex instanceof InvocationTargetException) {
						// The reflective call wraps exceptions from print, such as for a missing
						// file or a type no application can print, so the cause holds the message
						// shown.
						message += ex.getCause().getLocalizedMessage();
					}
					else {
						message += ex.getLocalizedMessage();
					}
					JOptionPane.showMessageDialog(null, message, "Fehler beim \u00f6ffnen der Datei", JOptionPane.ERROR_MESSAGE);
					PrintFile.this.setResult(0);
				}
        	}.go();
		}
	}
}
