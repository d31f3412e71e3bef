/*
 * Shows one shared popup that lists rows of strings in a gridless table beside a parent component,
 * with row selection that can be moved and read, and an optional delayed hide. Callers fill the
 * rows, call setParent, then show, which rebuilds the table from the rows and places the popup at
 * the parent's right edge, moving it up or left if it would leave the bounds from
 * GarviNia.findMaximumWindowBounds. hide throws the table away, so the selection methods work only
 * while the popup is shown. The hide timer fires on a background thread and passes the hide to the
 * Swing event thread.
 */
package zenderen.decorations;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

import garvinia.GarviNia;

public class PduiToolTip
{

    /**
     * The constructor is private, so every caller shares this one instance and its state.
     */
    private final static PduiToolTip pduiToolTipInstance = new PduiToolTip();

    private Component myParent;
    private ArrayList<String[]> lines = new ArrayList<String[]>();
    /**
     * Screen point of the parent's top-right corner, taken once in setParent, so it does not
     * follow the parent if the parent moves later.
     */
    private Point pos = new Point(0, 0);
    private Popup popup;
    private boolean isShown = false;
    private Timer timer;
    private MouseListener myMouseListener;
    JPanel pane = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
    JTable table;

    private PduiToolTip()
    {
        pane.setBackground(Color.BLACK);
    }

    public void addTextLine(final String[] column)
    {
        lines.add(column);
    }

    public void setTextLines(ArrayList<String[]> lines)
    {
        // Keeps the caller's list object itself, so flushTextLines also empties the caller's list.
        this.lines = lines;
    }

    public void flushTextLines()
    {
        lines.clear();
    }

    public void setParent(final Component parent)
    {
        myParent = parent;
        // getLocationOnScreen needs the parent to be showing on screen.
        pos = parent.getLocationOnScreen();
        pos.x = pos.x + parent.getWidth();
    }

    public static PduiToolTip getSharedInstance()
    {
        return pduiToolTipInstance;
    }

    public void setMouseListener(MouseListener l)
    {
        myMouseListener = l;
    }

    public void show()
    {
        // Hiding first makes a repeated show replace the popup instead of stacking a second one.
        hide();
        if (myParent == null)
            return;

        fillLabel();
        Dimension dim = pane.getPreferredSize();
        Point pos = new Point(this.pos);

        boolean up = false;
        Rectangle parentBounds = new Rectangle(myParent.getLocationOnScreen(), myParent.getSize());
        Rectangle windowBounds = GarviNia.findMaximumWindowBounds(parentBounds);
        // Example: height 200 at y 700 with a window bottom of 800 overflows, so the popup is
        // moved by the parent's height minus 200, which lines its bottom up with the parent's
        // bottom.
        if ((dim.height + pos.y) > (windowBounds.height + windowBounds.y))
        {
            pos.translate(0, myParent.getHeight() - dim.height);
            up = true;
        }
        // Example: width 300 at x 900 with a right edge of 1000 shifts the popup 200 left, and
        // down by the parent's height (up if already flipped) so it sits below or above the parent
        // instead of over it.
        if ((dim.width + pos.x) > (windowBounds.width + windowBounds.x))
        {
            int y = myParent.getHeight();
            if (up)
                y = -1 * myParent.getHeight();
            pos.translate(windowBounds.width + windowBounds.x - (dim.width + pos.x), y);
        }

        popup = PopupFactory.getSharedInstance().getPopup(myParent, pane, pos.x, pos.y);
        popup.show();

        isShown = true;
    }

    public void hide()
    {
        if (isShown)
            popup.hide();

        isShown = false;
        pane.removeAll();
        table = null;
        // Also cancels any pending delayed hide.
        stopHideTimer();
    }

    public void kill()
    {
        hide();
        myParent = null;
        myMouseListener = null;
    }

    public boolean isVisible()
    {
        return isShown;
    }

    public void startHideTimer(int miliSec)
    {
        // The first pending delay wins; a second call has no effect until the timer fires or is
        // stopped.
        if (timer != null)
            return;

        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run()
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        pduiToolTipInstance.hide();
                        pduiToolTipInstance.timer = null;
                    }
                });
            }

        }, miliSec);
    }

    public void stopHideTimer()
    {
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    public void markText(String text)
    {
        // Selects each row whose first cell equals the text, so the last match ends up selected.
        for (int i = 0; i < lines.size(); i++)
        {
            if (table != null && lines.get(i).length > 0 && text.equals(lines.get(i)[0]))
                table.changeSelection(i, 0, false, false);
        }
    }

    public void markerUp()
    {
        // With no selection the row is -1, so moving up wraps to the last row.
        int currentRow = getSelectedRow();
        if (currentRow > 0)
            setSelectedRow(currentRow - 1);
        else
            setSelectedRow(getRowCount() - 1);
    }

    public void markerDown()
    {
        // With no selection the row is -1, so moving down goes to row 0; from the last row it
        // wraps to row 0.
        int currentRow = getSelectedRow();
        if (currentRow < getRowCount() - 1)
            setSelectedRow(currentRow + 1);
        else
            setSelectedRow(0);
    }

    public int getSelectedRow()
    {
        // The table is null before the first show and after hide.
        return table.getSelectedRow();
    }

    public void setSelectedRow(int aRow)
    {
        table.changeSelection(aRow, 0, false, false);
    }

    public int getRowCount()
    {
        return table.getRowCount();
    }

    public String getSelectedItem()
    {
        if (table != null && table.getSelectedRow() != -1)
            return (String) table.getValueAt(table.getSelectedRow(), 0);
    	return null;
    }

    private void fillLabel()
    {

        // Column count comes from the first row, so later rows must not be longer; an empty list
        // gives zero rows and one column.
        table = new JTable(lines.size(), lines.size() > 0 ? lines.get(0).length : 1);
        for (int rowIndex = 0; rowIndex < lines.size(); rowIndex++)
        {
            for (int columnIndex = 0; columnIndex < lines.get(rowIndex).length; columnIndex++)
            {
                table.setValueAt(lines.get(rowIndex)[columnIndex], rowIndex, columnIndex);
            }
        }

        GarviNia.packTableColumns(table);
        table.setBackground(new JToolTip().getBackground());
        table.setShowGrid(false);
        table.setSelectionBackground(Color.GRAY);

        // Clears the editor for the first column's class so that column's cells have no default
        // editor.
        table.setDefaultEditor(table.getColumnClass(0), null);

        // The table is rebuilt on every show, so the listener is attached to each new table.
        table.addMouseListener(myMouseListener);
        pane.removeAll();
        pane.add(table);
    }

}
