package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;

import elroDor.ElroDor;

/**
 * Stand-in for the applet host (the browser's Java plug-in or the appletviewer) of the applet
 * elroDor.ElroDor, the client zenderen.Gui started from a web page. It does the host's part: it gives
 * the applet its code base, the folder that holds the client's zenderen.ini (the web folder of the
 * applet's page), shows it in a window and calls init() and start(), here on the calling thread as
 * the host's applet thread did.
 * <p>
 * Start: {@code java standin.AppletHost <code base folder>}, e.g. {@code stubs/backend}, whose
 * zenderen.ini names the backend stand-in on 127.0.0.1:4715; the login dialog of the client opens.
 */
public class AppletHost implements AppletStub
{
    private final URL myCodeBase;

    private AppletHost(URL codeBase)
    {
        myCodeBase = codeBase;
    }

    public static void main(String[] args) throws Exception
    {
        start(new File(args[0]).getAbsoluteFile().toURI().toURL());
    }

    /** Starts the applet with this code base (a URL ending in /) and returns it. */
    public static JApplet start(URL codeBase)
    {
        JApplet applet = new ElroDor();
        applet.setStub(new AppletHost(codeBase));
        JFrame frame = new JFrame("ElroDor");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(applet);
        frame.setSize(400, 300);
        frame.setVisible(true);
        applet.init();
        applet.start();
        return applet;
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return myCodeBase;
    }

    public URL getCodeBase()
    {
        return myCodeBase;
    }

    public String getParameter(String name)
    {
        return null;
    }

    public AppletContext getAppletContext()
    {
        return null;
    }

    public void appletResize(int width, int height)
    {
    }
}
