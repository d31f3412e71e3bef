/*
 * Holds one grid cell's pixel rectangle, fill color, content text and column/row label, and paints
 * itself into a Graphics. Its owner sets its geometry, as LagerGrid does on each paint. While
 * showGridText is set, paint draws the label in place of the text.
 */
package zalberia.view;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class represents the most basic object (i.e. the little boxes) on the
 * draw canvas
 */
public class Rec
{
    /**
     * Pixel geometry, overwritten by LagerGrid each time the cell is painted.
     */
    private int xPos;
    private int yPos;
    private int width;
    private int height;
    private String text;
    /**
     * Column/row label; it is null until setGridText is called and is shown only while
     * showGridText is true.
     */
    private String gridText;
    private boolean showGridText;
    private Color color;

    public Rec(int xpos,
            int ypos,
            int width,
            int height)
    {
        xPos = xpos;
        yPos = ypos;
        this.width = width;
        this.height = height;
        color = Color.white;
        text = "";
    }

    public Rec(int xpos,
            int ypos,
            int width,
            int height,
            Color color)
    {
        xPos = xpos;
        yPos = ypos;
        this.width = width;
        this.height = height;
        this.color = color;
        text = "";
    }

    /**
     * Copies geometry, color and text only; the copy's gridText stays null and its showGridText
     * stays false.
     */
    public Rec(Rec rec) // copy constructor
    {
        xPos = rec.xPos;
        yPos = rec.yPos;
        width = rec.width;
        height = rec.height;
        color = rec.color;
        text = rec.text;
    }

    /**
     * Takes the Rectangle's bounds, with a white fill and empty text.
     */
    public Rec(Rectangle rec) // copy constructor
    {
        xPos = rec.x;
        yPos = rec.y;
        width = rec.width;
        height = rec.height;
        color = Color.white;
        text = "";
    }

    public int getxPos()
    {
        return xPos;
    }

    public void setxPos(int xPos)
    {
        this.xPos = xPos;
    }

    public int getyPos()
    {
        return yPos;
    }

    public void setyPos(int yPos)
    {
        this.yPos = yPos;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Point getLocation()
    {
        return new Point(xPos, yPos);
    }

    public String getGridText()
    {
        return gridText;
    }

    public void setGridText(String tmptext)
    {
        this.gridText = tmptext;
    }

    public boolean isShowGridText()
    {
        return showGridText;
    }

    public void setShowGridText(boolean showGridText)
    {
        this.showGridText = showGridText;
    }

    /**
     * Paints the box with its border and either its text or its grid number
     * 
     * @param g
     *            the graphics context to draw to
     */
    public void paint(Graphics g)
    {
        g.setColor(color);
        g.fillRect(xPos, yPos, width, height);
        //border
        g.setColor(Color.black);
        // drawRect outlines a box one pixel wider and taller than fillRect fills, so the borders
        // of neighbouring cells overlap.
        g.drawRect(xPos, yPos, width, height);
        if(!showGridText){
        // Empty text draws nothing over the fill.
        if (!"".equals(text))
        {
            // Text is drawn at 10 points and is skipped entirely, not clipped, when it is wider or
            // taller than the cell.
            g.setFont(g.getFont().deriveFont(10.0f));

            FontMetrics metrics = g.getFontMetrics();

            
            //if the text fits into the rectangle, paint it, else hide it
            if (width >= metrics.stringWidth(text) && height >= metrics.getHeight())
            {
                
                // Center text horizontally and vertically
                int stringX = xPos + (width - metrics.stringWidth(text)) / 2;
                // Adding the ascent turns the top of the text box into a baseline: an 80 by 60
                // cell with a 13 px tall font of ascent 10 puts the baseline 23 + 10 = 33 px below
                // the top.
                int stringY = yPos + (height - metrics.getHeight()) / 2
                        + metrics.getAscent();
                g.drawString(text, stringX, stringY);
            }
        }
        }
        else
        {
            g.setFont(g.getFont().deriveFont(10.0f));

            FontMetrics metrics = g.getFontMetrics();

            
            //if the grid number fits into the rectangle, paint it, else hide it
            if (width >= metrics.stringWidth(gridText) && height >= metrics.getHeight())
            {
                
                // Center text horizontally and vertically
                int stringX = xPos + (width - metrics.stringWidth(gridText)) / 2;
                int stringY = yPos + (height - metrics.getHeight()) / 2
                        + metrics.getAscent();
                g.drawString(gridText, stringX, stringY);
            }
        }
    }

}
