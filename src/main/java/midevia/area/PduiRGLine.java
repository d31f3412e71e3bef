package midevia.area;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;

import midevia.pdf.PduiRGGraphics;

/**
 * Darstellung einer Linie im Report
 * Ein Linien- Objekt stellt eine Diagonale von der linken oberen zur
 * rechten unteren Ecke des mit ihr assoziierten Rechtecks dar.
 *
 */
public class PduiRGLine extends PduiRGArea implements Cloneable {

    // linke obere und rechte untere Ecke der Linie nehmen den gesamten
    // Bereich der Area-Klasse ein aus Abstandsgründen und um beim Anklicken
    // den Selektionskasten ausreichend dimensioniert zu haben. Die Schnittlinie
    // wird durch eine Diagonale durch diesen Rahmen dargestellt.

    private double myLineWidth = 1.0;
    private Color myLineColor = Color.black;

    /**
     * Konstruktion eines Schnittlinien- Objektes mittels Konstruktor der
     * Basisklasse
     * @param ID ID des Objektes
     * @param x  X- Position
     * @param y  Y- Position
     * @param parent Referenz auf Elternobjekt.
     */
    public PduiRGLine (int ID, double x, double y, PduiRGArea parent) {
        super(ID,x,y,parent);
    }

    /**
     * Liefert eine Kopie des bisherigen Objekts.
     */
    @Override
    public Object clone() {
        PduiRGLine result = (PduiRGLine)super.clone();
        // Properties übernehmen
        result.myLineWidth = myLineWidth;
        // Color objects cannot change, so the copy may share the instance.
        result.myLineColor = myLineColor;
        return (result);
    }

    /**
     * Setzt Daten des Objektes; wird an die Basisklasse weitergegeben.
     */
    @Override
    public void setData (String address, String content) {
        super.setData(address,content);
    }

    /**
     * Abbildung der Schnittlinie auf dem Schirm mithilfe
     * des  Gruphics- Kontext  durch ziehen einer Diagonalen
     * durch den Selektionsrahmen
     */
    @Override
    public void draw (PduiRGGraphics g, boolean isPrinting) {
        // With only the bounds shown the line is skipped, but the base class still draws.
        if (!super.isShowBoundsOnly()) {
            Rectangle2D.Double r = super.getBorderRect();
            // Diagonal from the top left to the bottom right of the frame. A frame at (10, 20)
            // with width 100 and height 0 gives a horizontal line from (10, 20) to (110, 20), and
            // width 0 gives a vertical one.
            Line2D.Double l = new Line2D.Double(r.getX(), r.getY(), r.getX() + r.getWidth(), r.getY()
                    + r.getHeight());
            g.drawLine(l, myLineColor, (float)myLineWidth);
        }

        // Zeichnen der Basisklasse aufrufen
        super.draw(g,isPrinting);
    }

    /**
     * Schreibt die Linie als arealine, damit sie beim Laden wieder eine Linie wird
     */
    @Override
    public void write (PrintWriter f) {
        try {
            f.println("<arealine>");
            super.writeData(f);
            super.writeChildren(f);
            f.println("<end>");
        } catch (Exception ex) {
            // Errors are only printed, so the output may then lack the closing <end>.
            ex.printStackTrace();
        }
    }

    /**
     * Funktion aufgrund virtueller Definition in Basisklasse notwendig
     */
    @Override
    public void editProperties (Graphics2D g) {
      // Draws on the given context as for screen output, not for printing.
      draw(new PduiRGGraphics(g), false);
    }

}
