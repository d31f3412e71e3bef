/*
 * Opens the file named by the argument. A name ending in ".rgp" is opened in the report generator
 * via PduiRGBuilder inside a JGSwingCmd started with goLater. Any other file goes to
 * java.awt.Desktop.open, located by reflection, which starts the application the system associates
 * with it. The result is the Integer 1 once the request is issued, and 0 when the desktop is
 * unsupported or an exception occurs, with the error shown in a dialog.
 */
package cyvafen;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

import midevia.PduiRGBuilder;

import zenderen.controls.components.JGSwingCmd;

/**
 * &Ouml;ffnet eine Datei mit der zugeordneten Anwendung.
 * <br>Bei .rgp Dateien wird der Report Generator dazu 
 * ge&ouml;ffnet.
 * 
 *
 */
public class OpenFile extends PduiWorkPacket {

    @Override
    public void run() {
        try {
            String filename = (String) getArgument();
            // The check is case-sensitive, so "report.RGP" takes the Desktop route.
            if (filename.endsWith(".rgp")){
                new JGSwingCmd() {
                    public void run() {
                        PduiRGBuilder.openRgpFile(filename);
                    }
                }.goLater();
            } else {
                Class<?> desktopClass = Class.forName("java.awt.Desktop");
                Method isDesktopSupported = desktopClass.getMethod("isDesktopSupported");
                Method getDesktop = desktopClass.getMethod("getDesktop");
                Method open = desktopClass.getMethod("open", File.class);
                if (!((Boolean) isDesktopSupported.invoke(null))) {
                    setResult(0);
                    return;
                }
                open.invoke(getDesktop.invoke(null), new File(filename));
            }
            setResult(1);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            new JGSwingCmd() {
                @Override
                public void run() {
                    String message = "Datei: " + OpenFile.this.getArgument() + "\n\n";
                    if (ex instanceof ClassNotFoundException) {
                        message += "Java 1.6 oder h\u00f6her erforderlich!";
                    }
                    else if (ex instanceof InvocationTargetException) {
                        // Reflection wraps an exception thrown by open, such as for a missing file
                        // or a type with no associated application, in InvocationTargetException,
                        // so the cause carries the message shown.
                        message += ex.getCause().getLocalizedMessage();
                    }
                    else {
                        message += ex.getLocalizedMessage();
                    }
                    JOptionPane.showMessageDialog(null, message, "Fehler beim \u00f6ffnen der Datei", JOptionPane.ERROR_MESSAGE);
                    OpenFile.this.setResult(0);
                }
            }.go();
        }
    }
    
    /**
     * With no worker set, execute() calls run() in this thread before the result is printed.
     */
    public static void main(String[] args) {
        OpenFile of = new OpenFile();
        of.setArgument("/home/user/Documents/etikett.jpg");
        of.execute();
        System.out.println("Result: " + of.getResult());
    }
}
