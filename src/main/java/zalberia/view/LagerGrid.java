/*
 * Draws a warehouse plan as a grid of Rec cells indexed [column][row], with a cursor label and a
 * CopyPastePanel layered over it. Callers use calcCell to turn a pixel into a cell, updateGrid to
 * recolor a cell by a numeric state, paintSelection to move the cursor preview for the current
 * option, and drawRoute once per step of a path. initGrid must run after the panel has a size and
 * before any cell is read, since the array starts empty. Cell size is shared state: paintComponent
 * recomputes it and writes each Rec's position, which updateGrid and drawRoute then read to
 * repaint just that cell.
 */
package zalberia.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import zalberia.controller.Controller;

public class LagerGrid extends JPanel
{
    /**
     * Column and row counts, plus the pixel size of one cell; the sizes come from integer division
     * of the panel size and are reset on every paint of gridPanel.
     */
    private int xFields, yFields, cellwidth, cellheight;

    /**
     * Name of the active tool; paintSelection looks it up as a Controller.Commands constant.
     */
    private String option;
    /**
     * Cursor preview that paintSelection moves, sizes and colors to show where the active tool
     * would act.
     */
    private JLabel mouseLabel;
    private CopyPastePanel copyPastePanel;

    /**
     * Indexed [column][row]; entries stay null until initGrid fills them.
     */
    private Rec[][] grid;
    /**
     * Cell last marked by drawRoute and its color before marking, used to restore it on the next
     * step; lastColor starts null, so the first step restores nothing.
     */
    private Rec lastRectangle;
    private Color lastColor;

    private JPanel gridPanel = new JPanel()
    {
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            //recompute the cell size from the current panel size
            cellwidth = getWidth() / xFields;
            cellheight = getHeight() / yFields;

            //only cells inside the clip area are painted
            Rectangle rec = g.getClipBounds();
            for (int i = 0; i < xFields; i++)
            {
                for (int j = 0; j < yFields; j++)
                {
                    // Null cells are skipped, so painting before initGrid draws only the
                    // background.
                    if (grid[i][j] != null)
                    {
                        Rectangle rec2 = new Rectangle(i * cellwidth, j * cellheight, cellwidth, cellheight);
                        if (rec.intersects(rec2))
                        {
                            // Each painted Rec gets its current geometry here; other methods read
                            // it back to repaint a single cell, so those values are only as fresh
                            // as that cell's last paint.
                            grid[i][j].setWidth(cellwidth);
                            grid[i][j].setHeight(cellheight);
                            grid[i][j].setxPos(i * cellwidth);
                            grid[i][j].setyPos(j * cellheight);
                            grid[i][j].paint(g);
                        }
                    }
                }
            }
        }
    };

    /**
     * The controller must also implement MouseMotionListener and MouseWheelListener, or the casts
     * below throw ClassCastException. The array is allocated at x by y but is filled only by
     * initGrid.
     */
    public LagerGrid(int x, int y, MouseListener controller)
    {
        xFields = x;
        yFields = y;
        option = "None";
        mouseLabel = new JLabel();
        lastRectangle = new Rec(0, 0, 0, 0);
        mouseLabel.setOpaque(true);
        mouseLabel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        copyPastePanel = new CopyPastePanel();
        addMouseListener(controller);
        addMouseMotionListener((MouseMotionListener) controller);
        addMouseWheelListener((MouseWheelListener) controller);

        //layouting is done here
        setLayout(new OverlayLayout(this));
        grid = new Rec[x][y];
        
        //order of adding is also the z coordinate
        add(mouseLabel);
        add(copyPastePanel);
        add(gridPanel);
    }

    /**
     * Builds one white Rec per cell labelled column/row, for example "3/7", and replaces any
     * earlier cells along with their colors. The sizes used here are provisional, because
     * paintComponent resets them.
     */
    public void initGrid()
    {
        cellwidth = getWidth() / xFields;
        cellheight = getHeight() / yFields;
        for (int i = 0; i < xFields; i++)
        {
            for (int j = 0; j < yFields; j++)
            {
                grid[i][j] = new Rec(i * cellwidth, j *  cellheight,  cellwidth,  cellheight);
                grid[i][j].setGridText(i +  "/" + j);
            }
        }
    }

    public Point calcCell(int x, int y)
    {

        // Integer division maps a pixel to its cell: with 80 px cells, x = 165 gives column 2.
        int column = x / cellwidth;
        int row = y / cellheight;
        return new Point(column, row);
    }

    public void updateGrid(int column, int row, int value)
    {
        // 0 clears the cell to white and drops its text; 1 to 4 set gray, red, green or yellow and
        // keep the text; any other value leaves the cell as it is but still repaints it.
        switch (value)
        {
            case 0:
                grid[column][row].setColor(Color.white);
                grid[column][row].setText("");
                break;
            case 1:
                grid[column][row].setColor(Color.gray);
                break;
            case 2:
                grid[column][row].setColor(Color.red);
                break;
            case 3:
                grid[column][row].setColor(Color.green);
                break;
            case 4:
                grid[column][row].setColor(Color.yellow);
                break;
        }
        // Repaints only this cell's rectangle, using the geometry its last paint stored.
        repaint(grid[column][row].getxPos(), grid[column][row].getyPos(), grid[column][row].getWidth(), grid[column][row].getHeight());
    }

    public void paintSelection(int x, int y)
    {
        try
        {
            // valueOf throws IllegalArgumentException when option names no constant; the catch
            // below then leaves the label as it was.
            Controller.Commands cmd = Controller.Commands.valueOf(option);
            switch (cmd)
            {
                case SetStart:
                    mouseLabel.setVisible(true);
                    mouseLabel.setSize(cellwidth, cellheight);
                    mouseLabel.setLocation(x, y);
                    mouseLabel.setBackground(Color.yellow);
                    break;
                case SetTarget:
                    mouseLabel.setVisible(true);
                    mouseLabel.setSize(cellwidth, cellheight);
                    mouseLabel.setLocation(x, y);
                    mouseLabel.setBackground(Color.green);
                    break;
                case AddItem:
                    mouseLabel.setVisible(true);
                    mouseLabel.setSize(cellwidth, cellheight);
                    mouseLabel.setLocation(x, y);
                    mouseLabel.setBackground(Color.gray);
                    break;
                case AddItem2:
                    mouseLabel.setVisible(true);
                    // Multi-cell shelves span ceil(count / 10) or ceil(count / 5) cells, the same
                    // spans ToolBar shows; with 25 columns this preview is 3 cells wide and
                    // AddItem3's is 5.
                    mouseLabel.setSize(cellwidth * (int) Math.ceil(xFields / 10.0), cellheight);
                    mouseLabel.setLocation(x, y);
                    mouseLabel.setBackground(Color.gray);
                    break;
                case AddItem3:
                    mouseLabel.setVisible(true);
                    mouseLabel.setSize(cellwidth * (int) Math.ceil(xFields / 5.0), cellheight);
                    mouseLabel.setLocation(x, y);
                    mouseLabel.setBackground(Color.gray);
                    break;
                case AddItem4:
                    mouseLabel.setVisible(true);
                    mouseLabel.setSize(cellwidth, cellheight * (int) Math.ceil(yFields / 10.0));
                    mouseLabel.setLocation(x, y);
                    mouseLabel.setBackground(Color.gray);
                    break;
                case AddItem5:
                    mouseLabel.setVisible(true);
                    mouseLabel.setSize(cellwidth, cellheight * (int) Math.ceil(yFields / 5.0));
                    mouseLabel.setLocation(x, y);
                    mouseLabel.setBackground(Color.gray);
                    break;
                case RemoveItem:
                    mouseLabel.setVisible(true);
                    mouseLabel.setSize(cellwidth, cellheight);
                    mouseLabel.setLocation(x, y);
                    mouseLabel.setBackground(Color.white);
                    break;
                // Any other command hides the preview.
                default:
                    mouseLabel.setVisible(false);
                    break;
            }
        }
        catch (IllegalArgumentException ex)
        {
            System.out.println("Error with enum");
        }
    }

    public void drawRoute(int column, int row, int index)
    {
        //restore the old cell in original color
        if (lastRectangle != null && lastColor != null)
        {
            // Restores the previous cell's color, except that green comes back as blue, so a green
            // cell the route passed keeps a visible mark.
            lastRectangle.setColor(lastColor);
            if (lastColor.equals(Color.green))
            {
                lastRectangle.setColor(Color.blue);
            }
            gridPanel.repaint(lastRectangle.getxPos(), lastRectangle.getyPos(), lastRectangle.getWidth(), lastRectangle.getHeight());
        }
        //mark the current cell in the grid

        lastRectangle = grid[column][row];
        // Remembers this cell and its color before painting it black as the current route step.
        lastColor = grid[column][row].getColor();
        grid[column][row].setColor(Color.black);
        gridPanel.repaint(grid[column][row].getxPos(), grid[column][row].getyPos(), grid[column][row].getWidth(), grid[column][row].getHeight());

        //force processing the repaint request
        gridPanel.getToolkit().sync();
        
        // Blocks the calling thread for 100 ms per step, so a route of 30 cells takes at least 3
        // seconds to draw.
        try
        {
            //sleep for 100 ms to make the drawing visible to the user
            Thread.sleep(100);
        }
        catch (InterruptedException ex)
        {
            // An interrupt is only logged and cuts this step's pause short; drawRoute then returns
            // normally.
            Logger.getLogger(LagerGrid.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
    public void showGridNr(boolean show)
    {
        // Sets the flag on every cell, which makes Rec.paint show the column/row label instead of
        // the cell text; initGrid must have filled the grid first.
        if (show)
        {
            for (int i = 0; i < xFields; i++)
            {
                for (int j = 0; j < yFields; j++)
                {
                    Rec rec = grid[i][j];
                    rec.setShowGridText(true);
                }
            }
        }
        else
        {
            for (int i = 0; i < xFields; i++)
            {
                for (int j = 0; j < yFields; j++)
                {
                    Rec rec = grid[i][j];
                    rec.setShowGridText(false);
                }
            }
        }
        // A full repaint is needed because every cell may change.
        gridPanel.repaint();
    }

    public int getxFields()
    {
        return xFields;
    }

    public void setxFields(int xFields)
    {
        this.xFields = xFields;
    }

    public int getyFields()
    {
        return yFields;
    }

    public void setyFields(int yFields)
    {
        this.yFields = yFields;
    }

    public String getOption()
    {
        return option;
    }

    public void setOption(String option)
    {
        this.option = option;
    }

    public JPanel getGridPanel()
    {
        return gridPanel;
    }

    public void setGridPanel(JPanel gridPanel)
    {
        this.gridPanel = gridPanel;
    }

    public JLabel getMouseLabel()
    {
        return mouseLabel;
    }

    public void setMouseLabel(JLabel mouseLabel)
    {
        this.mouseLabel = mouseLabel;
    }

    public Rec[][] getGrid()
    {
        return grid;
    }

    public void setGrid(Rec[][] grid)
    {
        this.grid = grid;
    }

    public CopyPastePanel getCopyPastePanel()
    {
        return copyPastePanel;
    }

    public void setCopyPastePanel(CopyPastePanel drawPanel)
    {
        this.copyPastePanel = drawPanel;
    }

    public Rec getLastRectangle()
    {
        return lastRectangle;
    }

    public void setLastRectangle(Rec lastRectangle)
    {
        this.lastRectangle = lastRectangle;
    }

    public Color getLastColor()
    {
        return lastColor;
    }

    public void setLastColor(Color lastColor)
    {
        this.lastColor = lastColor;
    }
}
