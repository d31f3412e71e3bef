package zenderen.misc;

import java.awt.Color;
import java.io.IOException;

import garvinia.JGInputStream;

public class DisplayAttributes {

	private boolean myReverse; // Reverse darstellen
	private Color myColor = null; // Farbe der Darstellung

	public DisplayAttributes() {
		myReverse = false;
	}

	/**
	 * Überprüft DisplayAttributes auf Gleichheit
	 * 
	 * @param d
	 *            andere Displayatributes
	 * @return true wenn gleich
	 */
	public boolean equals(DisplayAttributes d) {
		// Only the reverse flag is compared; color is ignored. This overloads rather than
		// overrides equals(Object), so collections still compare by identity.
		return myReverse == d.myReverse;
	}

	/**
	 * Überprüft auf Reverse
	 * 
	 * @return true wenn reverse
	 */
	public boolean isReverse() {
		return myReverse;
	}

	/**
	 * Setzt das Reverseflag
	 * 
	 * @param b
	 *            reverseflag
	 */
	public void setReverse(boolean b) {
		myReverse = b;
	}

	/**
	 * Setzt die Farbe
	 * 
	 * @param c
	 *            Color
	 */
	public void setColor(Color c) {
		// Black is stored as null, so getColor returns null both for black and for no color.
		if (Color.BLACK.equals(c))
			c = null;
		myColor = c;
	}

	/**
	 * Liefert die momentane Darstellungsfarbe
	 * 
	 * @return die Farbe optimiert für Schwarz
	 */
	public Color getColor() {
		return myColor;
	}

	/**
	 * Daten aus Stream lesen
	 * 
	 * @param in
	 *            Eingangsstream
	 * @throws IOException
	 */
	public void read(JGInputStream in) throws IOException {
		// Only the reverse flag comes from the stream. The color keeps its current value.
		myReverse = in.readBool();
	}
}
