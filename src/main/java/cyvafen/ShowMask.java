/*
 * Opens a preview window for the mask named by the string argument, building it with PduiBuilder
 * inside a JGSwingCmd started through goLater.
 */
package cyvafen;

import javax.swing.JFrame;

import zenderen.PduiBuilder;
import zenderen.controls.components.JGSwingCmd;

public class ShowMask extends PduiWorkPacket
{
    @Override
    public void run()
    {
        final String mask = (String)getArgument();
        // The result is set before the window work is handed off, so it never reflects whether the
        // mask could be built.
        setResult("");

        new JGSwingCmd() {

            @Override
            public void run()
            {
                PduiBuilder pduiBuilder = new PduiBuilder(mask, ShowMask.this.getGui());
                // Closing the preview disposes only this frame.
                pduiBuilder.getFrame().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                pduiBuilder.togglePreview();
            }
            
        }.goLater();
    }
}
