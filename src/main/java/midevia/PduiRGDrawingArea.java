/*
 * Provides the builder's drawing canvas. In one mode it paints by calling back into the parent's
 * paintComponent. In offline mode it copies a cached image to the screen, and that image is filled
 * by the same parent call. getGraphics follows the mode, so code that draws through it writes into
 * the cached image in offline mode and onto the panel otherwise. setScrollPane must be called
 * before getViewport or scrollToVisible.
 */
package midevia;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import zenderen.controls.components.JGSwingCmd;

public class PduiRGDrawingArea extends JPanel
{
    private PduiRGBuilder myParent;

    private JScrollPane myScrollPane;

    private ArrayList<MouseListener> myMouseListeners;
    private Vector<MouseMotionListener> myMouseMotionListeners;

    /**
     * Off-screen buffer for offline mode. It may be null because createImage returns null while
     * the panel is not displayable; setSize rebuilds it at the new size.
     */
    private Image myImage;

    private boolean myIsUseOfflineImage;

    public PduiRGDrawingArea(PduiRGBuilder parent, boolean isUseOfflineImage)
    {
        super();
        myParent = parent;
        myMouseListeners = new ArrayList<MouseListener>();
        myMouseMotionListeners = new Vector<MouseMotionListener>();
        myImage = createImage( getWidth(), getHeight() );
        myIsUseOfflineImage = isUseOfflineImage;
    }

    public PduiRGDrawingArea(PduiRGBuilder parent)
    {
        this(parent, false); // Do not use offline image by default
    }

    public void setScrollPane(JScrollPane scrollPane)
    {
        myScrollPane = scrollPane;
    }

    public JViewport getViewport()
    {
        return myScrollPane.getViewport();
    }

    public void setUseOfflineImage(boolean enabled)
    {
        myIsUseOfflineImage = enabled;
    }

    /**
     * Moves the view so p comes into sight with a 5-pixel margin, handling each axis separately.
     * Moving left or up puts p at the margin. Moving right or down adds the overshoot plus the
     * margin. Example: view x 100, width 400, p.x 520, so source.x grows by 5 + 20 = 25. On an
     * axis where p is negative or beyond the zoomed page extent, the view does not scroll.
     */
    protected void scrollToVisible(Point p)
    {
        int overScroll = 5;
        JScrollPane scrollPane = myScrollPane;
        JViewport viewport = scrollPane.getViewport();
        Point source = viewport.getViewPosition();
        Rectangle rect = viewport.getViewRect();
        // Page extent in view pixels: the design page's border size scaled by a fixed factor and
        // the zoom percentage. It limits scrolling to the right and downward.
        double visiblePaperWidth = myParent.getRGDocument().getActualDesignPage().getBorderRect().width * 1.360000 * myParent.getZoomPercentage();
        double visiblePaperHeight = myParent.getRGDocument().getActualDesignPage().getBorderRect().height * 1.360000 * myParent.getZoomPercentage();
        //Check if p in rect -> return
        if( rect.contains( p ) )
        {
            return;
        }
        //check x
        if( (p.x < rect.x) && (p.x >= 0) )
        {
            source.x = p.x - overScroll;
        }
        else if( (p.x > (rect.x + rect.width)) && !(p.x > visiblePaperWidth) )
        {
            source.x += overScroll + (p.x - (rect.x + rect.width));
        }
        //check y
        if( (p.y < rect.y) && (p.y >= 0) )
        {
            source.y = p.y - overScroll;
        }
        else if( (p.y > (rect.y + rect.height)) && !(p.y > visiblePaperHeight) )
        {
            source.y += overScroll + (p.y - (rect.y + rect.height));
        }
        viewport.setViewPosition( source );
    }

    @Override
    public void addMouseListener(MouseListener listener)
    {
        super.addMouseListener( listener );
        myMouseListeners.add( listener );
    }

    @Override
    public void addMouseMotionListener(MouseMotionListener listener)
    {
        super.addMouseMotionListener( listener );
        myMouseMotionListeners.addElement( listener );
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent( g );

        if( myIsUseOfflineImage )
        {
            if( myImage != null )
            {
                g.drawImage( myImage, 0, 0, this );
            }
        }
        else
        {
            if( myParent != null )
            {
                myParent.paintComponent( g );
            }
        }
    }

    /**
     * In offline mode each call returns a fresh Graphics on the buffer, or null when there is no
     * buffer. getPanelsGraphics bypasses this and always asks JPanel.
     */
    public Graphics getGraphics()
    {
        if( myIsUseOfflineImage )
        {
            if( myImage != null )
            {
                return myImage.getGraphics();
            }
            else
            {
                return null;
            }
        }
        else
        {
            return getPanelsGraphics();
        }
    }

    public Graphics getPanelsGraphics()
    {
        return super.getGraphics();
    }

    /**
     * Redraws the whole buffer from the parent by handing the work to JGSwingCmd's goLater rather
     * than doing it here. It checks only that a buffer exists, not the offline flag, and draws
     * nothing while the parent frame is hidden.
     */
    public void paintNew()
    {
        if( myImage != null )
        {
            JGSwingCmd repainter = new JGSwingCmd()
            {
                @Override
                public void run()
                {
                    Graphics g = myImage.getGraphics();
                    g.setClip( 0, 0, PduiRGDrawingArea.this.getWidth(), PduiRGDrawingArea.this.getHeight() );
                    if( (myParent != null) && (g != null) && (myParent.getFrame().isVisible()) )
                    {
                        myParent.paintComponent( g );
                    }
                }
            };
            repainter.goLater();
        }
    }

    /**
     * After a resize the old buffer has the wrong size, so offline mode discards it, builds one
     * matching getWidth and getHeight, and fills it the same way paintNew does.
     */
    public void setSize(Dimension d)
    {
        super.setSize( d );

        if( myIsUseOfflineImage )
        {
            myImage = null;
            myImage = createImage( getWidth(), getHeight() );
            if( myImage != null )
            {
                JGSwingCmd repainter = new JGSwingCmd()
                {
                    @Override
                    public void run()
                    {
                        Graphics g = myImage.getGraphics();
                        g.setClip( 0, 0, PduiRGDrawingArea.this.getWidth(), PduiRGDrawingArea.this.getHeight() );
                        if( (myParent != null) && (g != null) && (myParent.getFrame().isVisible()) )
                        {
                            myParent.paintComponent( g );
                        }
                    }
                };
                repainter.goLater();
            }
        }
    }
}
