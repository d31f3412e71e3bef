package zenderen.decorations;

import java.awt.Graphics;

import javax.swing.JComponent;

import zenderen.design.RubberBand;

/**
 * The glass pane of a form window. It is always visible, transparent and has no
 * mouse listener, so mouse events reach the form; in the designer it paints the
 * rubber band for marking controls. It takes the focus when a single key is awaited.
 */
public class PduiGlassPane extends JComponent
{
    private RubberBand myRubberBand;

    public PduiGlassPane()
    {
        myRubberBand = new RubberBand(this);
        setOpaque(false);
        setFocusable(true);
    }

    public RubberBand getRubberBand()
    {
        return myRubberBand;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        myRubberBand.draw(g);
    }
}
