/*
 * Swing action base that runs a subclass's jgactionPerformed and passes any Exception it throws to
 * GarviNia.handleException.
 */
package zenderen.controls.swingextensions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import garvinia.GarviNia;

public abstract class JGAbstractAction extends AbstractAction {
    
    public JGAbstractAction(String name) {
        super(name);
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Errors are not caught here; only Exception types are.
        try {
            jgactionPerformed(e);
        } catch (Exception ex) {
            GarviNia.handleException(ex);
        }
    }        
    
    public abstract void jgactionPerformed(ActionEvent e);
}
