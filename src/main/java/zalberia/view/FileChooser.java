/*
 * Before a save is approved, asks whether to overwrite a file that already exists and acts on the
 * answer.
 */
package zalberia.view;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class FileChooser extends JFileChooser
{
	@Override
	public void approveSelection()
	{
		// Open dialogs, and saves to a new name, skip the prompt and are approved at once.
		if (getSelectedFile().exists() && getDialogType() == SAVE_DIALOG) 
		{
            int result = JOptionPane.showConfirmDialog(this,"A file with the name "+ getSelectedFile().getName() +" already exists.\nDo you want to overwrite it?", "Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
            switch (result)
            {
	            // Closing the prompt or answering No leaves the chooser open so another name can
	            // be picked. Cancel closes the chooser through cancelSelection.
	            case JOptionPane.CLOSED_OPTION:
	            {
	                return;
	            }
	            case JOptionPane.YES_OPTION:
	            {
	                super.approveSelection();
	                return;
	            }
	            case JOptionPane.NO_OPTION:
	            {
	                return;
	            }          
	            case JOptionPane.CANCEL_OPTION:
	            {
	                cancelSelection();
	                return;
	            }
            }
        }
        super.approveSelection();
	}
}
