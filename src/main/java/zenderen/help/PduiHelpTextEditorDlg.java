/*
 * A modal dialog that wraps PduiHelpTextEditor with Ok and Abbruch buttons. run builds the layout,
 * sizes the window and then blocks in setVisible(true) until one of the buttons hides it. Ok
 * copies the editor's result into the given PduiHelpText through assign; Abbruch leaves it
 * untouched. run returns true unless Abbruch was pressed.
 */
package zenderen.help;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PduiHelpTextEditorDlg extends JDialog
{
	private PduiHelpText myHelp;
	/**
	 * Set by the button handlers just before they hide the dialog, and read by run once setVisible
	 * returns.
	 */
	private boolean myAborted;
	private PduiHelpTextEditor myEditor;
	
	public PduiHelpTextEditorDlg(PduiHelpText help, JFrame parent)
	{
		super(parent, "Hilfetexte", true);
		myEditor = new PduiHelpTextEditor(help);
		myHelp = help;
	}
	
	private void doOk()
	{
		myAborted = false;
		
		myHelp.assign(myEditor.getHelpText());			
		setVisible(false);
	}
	private void doAbort()
	{
		myAborted = true;
		setVisible(false);
	}
	/**
	 * Because the dialog is modal, setVisible(true) does not return until doOk or doAbort has
	 * hidden it.
	 */
	public boolean run()
	{
		JButton buttonOk = new JButton("Ok");
		buttonOk.addActionListener(new ActionListener()
    	{
    		@Override
    		public void actionPerformed(ActionEvent e)
    		{
    			doOk();
    		}
    	});
		JButton buttonAbort = new JButton("Abbruch");
		buttonAbort.addActionListener(new ActionListener()
    	{
    		@Override
    		public void actionPerformed(ActionEvent e)
    		{
    			doAbort();
    		}
    	});

    	
    	JPanel buttonPane = new JPanel();
    	getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
    	getContentPane().add(myEditor);
    	getContentPane().add(buttonPane);
    	buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
    	buttonPane.add(buttonOk);
    	buttonPane.add(buttonAbort);
    	
		// For example, usable screen bounds of 1920 by 1040 give a window of 1280 by 693.
		Rectangle maxSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		setSize(maxSize.width * 2 / 3, maxSize.height * 2 / 3);
		setLocationRelativeTo(getParent());
		// Reset before showing so that an earlier Abbruch does not carry over into this run.
		myAborted = false;
		
		setVisible(true);
		return !myAborted;
	}
}
