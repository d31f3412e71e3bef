/*
 * Hands the argument, expected as a mailto URI, to java.awt.Desktop.mail, located by reflection,
 * so the default mail program opens a new message. The result is the Integer 1 on success, and 0
 * when the desktop is unsupported or an exception occurs.
 */
package cyvafen;

import java.lang.reflect.Method;
import java.net.URI;

import javax.swing.JOptionPane;

import zenderen.controls.components.JGSwingCmd;

/**
 * &Ouml;ffnet das Default-Mailprogramm mit der angegebenen mailto-URI.
 * 
 *
 */
public class OpenMail extends PduiWorkPacket {

    @Override
    public void run() {
        try {
            Class<?> desktopClass = Class.forName("java.awt.Desktop");
            Method isDesktopSupported = desktopClass.getMethod("isDesktopSupported");
            Method getDesktop = desktopClass.getMethod("getDesktop");
            Method mail = desktopClass.getMethod("mail", URI.class);
            if (!((Boolean) isDesktopSupported.invoke(null))) {
                setResult(0);
                return;
            }
            // No scheme is added here: the string must already parse as a URI, otherwise
            // URISyntaxException leads to the error dialog below.
            mail.invoke(getDesktop.invoke(null), new URI((String) getArgument()));
            setResult(1);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            new JGSwingCmd() {
                @Override
                public void run() {
                    String message;
                    if (ex instanceof ClassNotFoundException) {
                        message = "Java 1.6 oder h\u00f6her erforderlich!";
                    }
                    else {
                        message = ex.getMessage();
                    }
                    JOptionPane.showMessageDialog(null, message, "Fehler beim Starten des Browsers", JOptionPane.ERROR_MESSAGE);
                    OpenMail.this.setResult(0);
                }
            }.go();
        }
    }
}
