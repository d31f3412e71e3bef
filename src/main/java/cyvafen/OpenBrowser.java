/*
 * Opens the argument as a web address in the default browser through java.awt.Desktop, looked up
 * by reflection so that a missing class surfaces as ClassNotFoundException and is reported in a
 * dialog. The result is the Integer 1 on success, and 0 when the desktop is unsupported or the
 * call fails.
 */
package cyvafen;

import java.lang.reflect.Method;
import java.net.URI;

import javax.swing.JOptionPane;

import zenderen.controls.components.JGSwingCmd;

/**
 * &Ouml;ffnet den Default-Browser mit der angegebenen Seite.
 * 
 *
 */
public class OpenBrowser extends PduiWorkPacket {

    @Override
    public void run() {
        try {
            Class<?> desktopClass = Class.forName("java.awt.Desktop");
            Method isDesktopSupported = desktopClass.getMethod("isDesktopSupported");
            Method getDesktop = desktopClass.getMethod("getDesktop");
            Method browse = desktopClass.getMethod("browse", URI.class);
            if (!((Boolean) isDesktopSupported.invoke(null))) {
                setResult(0);
                return;
            }
            String url = (String) getArgument();
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                url = "http://" + url;
            }
            browse.invoke(getDesktop.invoke(null), new URI(url));
            setResult(1);
        }
        catch (final Exception ex) {
            // Any failure, including a malformed URI, is printed and then shown in an error dialog
            // through a JGSwingCmd, which also sets the result to 0.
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
                    OpenBrowser.this.setResult(0);
                }
            }.go();
        }
    }

    
    /**
     * With no worker set, execute() runs the packet directly in this thread, so the result is
     * printed after run() has finished.
     */
    public static void main(String[] args) {
        OpenBrowser ob = new OpenBrowser();
        ob.setArgument("http://www.heise.de");
        ob.execute();
        System.out.println("Result: " + ob.getResult());
    }
}
