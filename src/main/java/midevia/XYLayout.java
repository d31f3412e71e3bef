/*
 * Places components at absolute pixel positions given as an "x,y" constraint string, each at the
 * preferred size it had when added. Each added component gets a position record, kept in add
 * order. layoutContainer applies each record's bounds and validates the component. The layout
 * reports one fixed size as both its preferred and minimum size, whatever the container holds.
 */
package midevia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.StringTokenizer;
import java.util.Vector;

public class XYLayout implements LayoutManager
{
    private Dimension mySize;
    private Vector<LayoutComponent> myComponents;

    private class LayoutComponent
    {
        private Component myComponent;
        private int myX;
        private int myY;
        private int myW;
        private int myH;

        public LayoutComponent(Component c, int x, int y, int w, int h)
        {
            myComponent = c;
            myX = x;
            myY = y;
            myW = w;
            myH = h;
        }
        public Component getComponent()
        {
            return myComponent;
        }
        public int getX()
        {
            return myX;
        }
        public int getY()
        {
            return myY;
        }
        public int getWidth()
        {
            return myW;
        }
        public int getHeight()
        {
            return myH;
        }
    }
    
    /**
     * Width and height only set the size reported for the container; they do not limit where
     * components are placed.
     */
    public XYLayout(int width, int height)
    {
        mySize = new Dimension(width, height);
        myComponents = new Vector<LayoutComponent>();
    }

    
    public void SizeLayout(Dimension s)
    {
        mySize = s;
    }
    
    
    public void setSize(Dimension s)
    {
        mySize = s;
    }
    
    
    public Dimension getSize()
    {
        return mySize;
    }

    
    /**
     * Reached through Container.add(String, Component). For "90,20" it records x=90, y=20 and the
     * component's current preferred width and height. Tokens after the second are ignored. A
     * constraint with fewer than two numbers, a null string or a null component throws inside the
     * try, and nothing is recorded.
     */
    public void addLayoutComponent(String n, Component c)
    {
        if (myComponents != null)
        {
            try
            {
                // Komponente zur Liste hinzufügen
                StringTokenizer st = new StringTokenizer(n, ",");
                int x = Integer.parseInt(st.nextToken());
                int y = Integer.parseInt(st.nextToken());
                // The size is taken now, so later changes to the preferred size never reach
                // layoutContainer.
                int w = (int)c.getPreferredSize().getWidth();
                int h = (int)c.getPreferredSize().getHeight();
                myComponents.addElement(new LayoutComponent(c, x, y, w, h));
            }
            catch(Exception e) { }
        }
    }

    
    public void removeLayoutComponent(Component c)
    {
        if (myComponents != null)
        {
            // Komponente aus Liste löschen
            for (int i = 0; i < myComponents.size(); i++)
            {
                if (myComponents.elementAt(i).getComponent() == c)
                {
                    myComponents.removeElementAt(i);
                    break;
                }
            }
        }
    }

    
    /**
     * Returns the stored Dimension object itself, so a caller that changes it changes what this
     * layout reports.
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        return mySize;
    }

    
    public Dimension minimumLayoutSize(Container parent)
    {
        return mySize;
    }

    
    /**
     * The parent's actual size is not consulted, so a component may lie partly outside a smaller
     * container.
     */
    public void layoutContainer(Container parent)
    {
        if (myComponents != null)
        {
            for (int i = 0; i < myComponents.size(); i++)
            {
                LayoutComponent c = myComponents.elementAt(i);
                c.getComponent().setBounds(c.getX(), c.getY(), c.getWidth(), c.getHeight());
                c.getComponent().validate();
            }
        }
    }

    
    public void finalize() throws Throwable
    {
        myComponents = null;
    }    
}
