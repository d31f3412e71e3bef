/*
 * Builds a right-click menu for a component and relays the user's choices. Each menu item reports
 * to this object, which passes the event to the supplied listener, optionally putting a caller-set
 * context string in front of the command. Mouse events on the component are forwarded to a
 * PduiRGPopupListener that holds the menu. In design mode the menu has copy, paste, delete, table,
 * front/back and properties entries; otherwise it has only copy. setActive decides for the
 * selected object whether the popup may open and whether the table entries are usable.
 */
package midevia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PduiRGEditPopup implements ActionListener, MouseListener
{
    // Popup menu
    private JPopupMenu myMenu;
    private JComponent myComponent;

    // Members
    private PduiRGPopupListener myPopupListener;
    private ActionListener myActionListener;

    private String myActionCommand;

    /**
     * Entries that apply only to table objects. The list is filled only in design mode, so in the
     * other mode the enabling loops have nothing to do.
     */
    private ArrayList<JMenuItem> tableItems = new ArrayList<JMenuItem>();

    // Constructor
    public PduiRGEditPopup(JComponent component, ActionListener listener, boolean isDesign)
    {
        super();

        // Setup popup
        myComponent = component;
        myMenu = new JPopupMenu();
        // Init
        myActionListener = listener;
        // Setup popup menu (copy, cut and paste)
        JMenuItem menuitem = null;
        if (isDesign)
        {
            menuitem = new JMenuItem("Kopieren");
            menuitem.setActionCommand("copy");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);

            menuitem = new JMenuItem("Einf\u00fcgen");
            menuitem.setActionCommand("paste");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);

            menuitem = new JMenuItem("L\u00f6schen");
            menuitem.setActionCommand("cut");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);

            myMenu.addSeparator();

            menuitem = new JMenuItem("Zeile einf\u00fcgen");
            menuitem.setActionCommand("insertrow");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);
            tableItems.add(menuitem);

            menuitem = new JMenuItem("Zeile l\u00f6schen");
            menuitem.setActionCommand("deleterow");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);
            tableItems.add(menuitem);

            menuitem = new JMenuItem("Zelle einf\u00fcgen");
            menuitem.setActionCommand("insertcell");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);
            tableItems.add(menuitem);

            menuitem = new JMenuItem("Zelltyp \u00e4ndern");
            menuitem.setActionCommand("changecelltype");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);
            tableItems.add(menuitem);

            menuitem = new JMenuItem("Spaltenbreite anpassen");
            menuitem.setActionCommand("adjustcolumnwidth");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);
            tableItems.add(menuitem);

            menuitem = new JMenuItem("Zellbreite angleichen");
            menuitem.setActionCommand("equalcellwidth");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);
            tableItems.add(menuitem);

            myMenu.addSeparator();

            menuitem = new JMenuItem("in den Vordergrund");
            menuitem.setActionCommand("bring to front");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);

            menuitem = new JMenuItem("in den Hintergrund");
            menuitem.setActionCommand("send to back");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);

            myMenu.addSeparator();

            menuitem = new JMenuItem("Eigenschaften");
            menuitem.setActionCommand("edit");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);
        }
        else
        {
            menuitem = new JMenuItem("Kopieren");
            menuitem.setActionCommand("copy");
            menuitem.addActionListener(this);
            myMenu.add(menuitem);
        }

        // table items start disabled
        for (JMenuItem item : tableItems)
        {
            item.setEnabled(false);
        }

        //adjust the popup window
        myMenu.pack();

        // Popup listener
        myPopupListener = new PduiRGPopupListener(myMenu, myComponent);

        // Registers this object, not the popup listener, on the component; the mouse methods below
        // relay each event to myPopupListener.
        myComponent.addMouseListener(this);

        myActionCommand = null;
    }

    /**
     * Copies the context string that goes in front of each menu command. A null argument throws
     * from the String constructor.
     */
    public void setActionCommand(String actionCommand)
    {
        myActionCommand = new String( actionCommand );
    }

    /**
     * With a context string set, the relayed event carries "context,command". For example, context
     * "obj7" and the Kopieren item give "obj7,copy"; source, id and modifiers are kept. Without a
     * context string the original event is passed on unchanged. If no listener was given, nothing
     * happens.
     */
    public void actionPerformed(ActionEvent e)
    {
        if( myActionListener != null )
        {
            if( myActionCommand != null )
            {
                ActionEvent ne = new ActionEvent( e.getSource(),
                        e.getID(),
                        myActionCommand + "," + e.getActionCommand(),
                        e.getModifiers() );
                myActionListener.actionPerformed( ne );
            }
            else
            {
                myActionListener.actionPerformed( e );
            }
        }
    }

    /**
     * Each mouse method forwards only while myPopupListener is non-null, so after
     * removePopupListener they all do nothing.
     */
    public void mouseClicked(MouseEvent e)
    {
        if( myPopupListener != null )
        {
            myPopupListener.mouseClicked( e );
        }
    }

    public void mouseEntered(MouseEvent e)
    {
        if( myPopupListener != null )
        {
            myPopupListener.mouseEntered( e );
        }
    }

    public void mouseExited(MouseEvent e)
    {
        if( myPopupListener != null )
        {
            myPopupListener.mouseExited( e );
        }
    }

    public void mousePressed(MouseEvent e)
    {
        if( myPopupListener != null )
        {
            myPopupListener.mousePressed( e );
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if( myPopupListener != null )
        {
            myPopupListener.mouseReleased( e );
        }
    }


    /**
     * Any negative type activates the popup, and only -2 also enables the table entries. So -2
     * gives the popup with table items, -1 gives the popup without them, and 0 or more gives no
     * popup. It relies on the popup listener, so call it only before removePopupListener.
     */
    public void setActive(int objectType)
    {
        // activate/deactivate the popup window
        myPopupListener.setActive(objectType < 0);

        //activate~deactivate only the table entries (-2 = table object)
        for (JMenuItem item : tableItems)
        {
            item.setEnabled(objectType == -2);
        }
    }

    /**
    * The popuplistener has to be removed from the component
    * to get recognized by the garbage collector
    */
    public void removePopupListener()
    {
        // Setting the field to null is what makes the relaying mouse methods stop forwarding.
        myComponent.removeMouseListener(myPopupListener);
        myPopupListener = null;
    }
}
