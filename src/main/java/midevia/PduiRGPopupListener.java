package midevia;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * pops up a popup menu on the particular component
 */
public class PduiRGPopupListener extends MouseAdapter {
    
    private JPopupMenu myPopupMenu;
    private JComponent myComponent;
    private boolean myIsActive ;

    public PduiRGPopupListener(JPopupMenu popup,JComponent component) {
        // remember the popupmenu and the component from which we want to
        // show the popupmenu:
        myPopupMenu=popup;
        myComponent=component;
        myIsActive=true;
    }
    
    /**
     * Both press and release are checked because platforms raise the popup trigger on different
     * ones.
     */
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        int x,y;
        Dimension sd;
        Dimension pd;
        if (e.isPopupTrigger() && myIsActive) {
            x=e.getX();
            y=e.getY();
            // adjust the position so that the popup dialog fits
            // on the parent component:
            if (myComponent!=null) {
                sd=myComponent.getSize();
                pd=myPopupMenu.getSize();
                // Shifts the menu left so that its right edge stays inside myComponent, e.g. width
                // 200, menu 80, x 150 gives 120. The result can be negative if the menu is wider.
                // The shift assumes the event's component is myComponent.
                if (x+(int)pd.getWidth()>(int)sd.getWidth()) {
                     x=(int)sd.getWidth()-(int)pd.getWidth();
                }
                if (y+(int)pd.getHeight()>(int)sd.getHeight()) {
                     y=(int)sd.getHeight()-(int)pd.getHeight();
                }
            }
            // show a popupmenu:
            myPopupMenu.show(e.getComponent(),x,y);
        }
    }

    /**
     * While inactive, popup triggers are ignored.
     */
    public void setActive(boolean isActive) {
        myIsActive=isActive;
    }
}

/* :tabSize=8:indentSize=4:noTabs=true: */
