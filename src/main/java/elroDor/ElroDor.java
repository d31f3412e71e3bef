package elroDor;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.UIManager;

import garvinia.Assertion;

import zenderen.Gui;

/**
 * Eine die Klasse pDui verwendende Applet Klasse
 **/

public class ElroDor extends JApplet 
{
    /**
     * Einstiegspunkt in den Applet, startet über zenderen.Gui.run() 
     * mit der Konfiguration zenderen.ini aus der Codebase
     */
	@Override
	public void init() 
    {
        // If the system look and feel cannot be set, the default stays in effect.
        try 
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());            
        } 
        catch (Exception e) 
        {
        }
                
        try 
        {
        	// The file name is appended straight to the codebase text. A malformed result only
        	// prints a trace, and no Gui is started.
        	URL url = new URL(getCodeBase() + "zenderen.ini");
        	Gui gui = new Gui (this); 
	        gui.run (url);
        } 
        catch (MalformedURLException ex) 
        {
            Assertion.enforce(false, "Malformed URL");
        }       
    }
	
	public static boolean isRunningAsApplet()
	{
		return false;
	}

	public static JApplet getMainApplet() 
	{
		return null;
	}
}
