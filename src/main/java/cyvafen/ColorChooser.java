package cyvafen;

import java.awt.Color;

import javax.swing.JColorChooser;

import zenderen.Gui;

/**
 * Startet einen Farb-Auswahl-Dialog und f&uuml;llt
 * das Feld <tt>getResult()</tt> mit der Integer-Darstellung
 * der ausgew&auml;hlten Farbe.
 * <br> Das Argument enth&auml;lt die Ausgangsfarbe als Integer.
 * Wird der Dialog abgebrochen, so wird die Ausgangsfarbe
 * zur&uuml;ckgegeben.
 *
 */
public class ColorChooser extends PduiWorkPacket {
	
	/**
	 * Default Dialog-Titel
	 */
	private final static String TITLE = "Farbe w\u00E4hlen...";

    /**
     * Startet dialog..
     */
	public void run() {
		Color oldColor = Color.BLACK;
		try {
			// "" + null gives "null", so a missing or non-numeric argument falls back to black.
			oldColor = new Color(Integer.parseInt(""+ getArgument()));	
		}
		catch (Exception ex) {
		}
		Color result = JColorChooser.showDialog(Gui.getMainFrame(), TITLE, oldColor);
		if (result != null) {
			setResult(result.getRGB() + "");
		}
		else {
			// getRGB carries alpha 255, so the result is negative; black gives -16777216.
			setResult(oldColor.getRGB() + "");
		}
	}


	public static void main(String[] args) {
		ColorChooser cc = new ColorChooser();
		cc.run();
		System.out.println("Result: " + cc.getResult());

		// Ends the VM, since the dialog leaves Swing threads running.
		System.exit(0);
	}
}
