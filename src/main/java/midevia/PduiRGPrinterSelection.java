/*
 * Modal dialog that lists the print services from PrinterJob.lookupPrintServices in a combo box
 * and returns the chosen one. showDialog fills the list, preselects the service whose name equals
 * defaultSelection, then blocks in setVisible until the dialog is disposed and returns result. OK,
 * or Enter on the combo box, stores the selected service; Cancel, Escape and closing the window
 * leave result null.
 */
package midevia;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import zenderen.misc.Messages;

public class PduiRGPrinterSelection extends JDialog implements ActionListener
{
	public static final String ITEM_SELECTED ="item_selected";
	public static final String DISPOSE ="dispose";
	JComboBox<PrintServiceItem> printers = new JComboBox<>();
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton(Messages.getString("PduiRGPrinterSelection.Abbrechen"));
	/**
	 * Stays null unless a selection is confirmed.
	 */
	PrintService result;

	private PduiRGPrinterSelection(Frame owner)
	{
		super(owner,Messages.getString("PduiRGPrinterSelection.DruckerWaehlen"),true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		printers.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode()==KeyEvent.VK_ENTER)
				{
					// Enter sends ITEM_SELECTED from the combo box, taking the same path as the OK
					// button.
					actionPerformed(new ActionEvent(printers, ActionEvent.ACTION_PERFORMED,ITEM_SELECTED));
				}
				if (e.getKeyCode()==KeyEvent.VK_ESCAPE)
				{
					actionPerformed(new ActionEvent(printers, ActionEvent.ACTION_PERFORMED,DISPOSE));
				}
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(printers,BorderLayout.CENTER);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e)
	{
		// && binds tighter than ||, so this means okButton, or printers with ITEM_SELECTED; any
		// other event, such as Cancel or DISPOSE, goes straight to dispose.
		if (e.getSource() == okButton || e.getSource() == printers && e.getActionCommand().equals(ITEM_SELECTED))
		{
			PrintServiceItem item = (PrintServiceItem)printers.getSelectedItem();
			// no printer available: nothing to select
			if (item != null)
				result=item.getPrintService();
		}
		dispose();
	}

	/**
	 * Packs and then widens to at least 300 pixels. Because the dialog is modal,
	 * super.setVisible(true) returns only after dispose.
	 */
	public void setVisible(boolean visible)
	{
		pack();
		if (getWidth()<300)
			setSize(300,getHeight());
		setLocationRelativeTo(getOwner());
		super.setVisible(visible);
	}
	
	public static PrintService showDialog(Frame owner,String defaultSelection)
	{
		PduiRGPrinterSelection dialog = new PduiRGPrinterSelection(owner);
		PrintService[] printServices = PrinterJob.lookupPrintServices();
		for (int i = 0; i < printServices.length; i++)
		{
			dialog.printers.addItem(new PrintServiceItem(printServices[i]));
			// Index i matches the item because items are added in the same order. If several names
			// match, the last one stays selected; with no match the combo box keeps its first
			// item.
			if (printServices[i].getName().equals(defaultSelection))
				dialog.printers.setSelectedIndex(i);
		}
		dialog.setVisible(true);
		// Read after the modal dialog has closed.
		return dialog.result;
	}
}
