package midevia;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

import zenderen.misc.Messages;

/**
 * Konstanten des Reportgenerators: Seitentypen, Dateitypen der Anhänge
 * und die eigenen Cursor der Tabellenbearbeitung.
 */
public final class PduiRGConstants {

    /**
     * Dateityp, in dem Mailer und Faxdienste den Report als Anhang haben wollen.
     * NONE ist der Standard, also PDF.
     */
    public enum DataType { NONE, PDF, TIFF }

    /**
     * Die Seitentypen in der Reihenfolge der Auswahlliste:
     * 0 normale Seite (Folgeseite), 3 erste Seite, 4 letzte Seite,
     * 5 Modulo-Seite, 100 Seitenliste, 200 Etikettenbogen.
     */
    public static final int[] PAGETYPES = { 0, 3, 4, 5, 100, 200 };

    private static Cursor mySplithCursor;
    private static Cursor mySplitvCursor;
    private static Cursor myCellmovCursor;

    private PduiRGConstants() {
    }

    /**
     * Liefert den Namen eines Seitentyps; jeder Typ hat einen eigenen Namen.
     *
     * @param pageType der Seitentyp
     * @return der Name des Seitentyps
     */
    public static String nameForPagetype(int pageType) {
        switch (pageType) {
        case 0:
            return Messages.getString("PduiRGConstants.pagetype.normal");
        case 3:
            return Messages.getString("PduiRGConstants.pagetype.first");
        case 4:
            return Messages.getString("PduiRGConstants.pagetype.last");
        case 5:
            return Messages.getString("PduiRGConstants.pagetype.modulo");
        case 100:
            return Messages.getString("PduiRGConstants.pagetype.pagelist");
        case 200:
            return Messages.getString("PduiRGConstants.pagetype.labels");
        default:
            return Messages.getString("PduiRGConstants.pagetype.other") + " " + pageType;
        }
    }

    /** Cursor auf einer senkrechten Zelllinie (Spaltenbreite ändern). */
    public static Cursor splithCursor() {
        if (mySplithCursor == null)
            mySplithCursor = createCursor("splith");
        return mySplithCursor;
    }

    /** Cursor auf einer waagerechten Zelllinie (Zeilenhöhe ändern). */
    public static Cursor splitvCursor() {
        if (mySplitvCursor == null)
            mySplitvCursor = createCursor("splitv");
        return mySplitvCursor;
    }

    /** Cursor in der Zellmitte (Zelle verschieben). */
    public static Cursor cellmovCursor() {
        if (myCellmovCursor == null)
            myCellmovCursor = createCursor("cellmov");
        return myCellmovCursor;
    }

    /**
     * Erzeugt einen eigenen Cursor aus icons/&lt;name&gt;.gif mit dem Hotspot in der Bildmitte;
     * der Name des Cursors ist <code>name</code>.
     */
    private static Cursor createCursor(String name) {
        ImageIcon icon = PduiRGFunctions.getImageIcon(name + ".gif");
        Point hotSpot = new Point(icon.getIconWidth() / 2, icon.getIconHeight() / 2);
        return Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), hotSpot, name);
    }
}
