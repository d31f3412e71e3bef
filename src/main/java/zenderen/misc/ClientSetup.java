/*
 * Modal dialog, runnable on its own through main, that edits the server name, server port and
 * database name held in a setup file named on the command line. The constructor loads the file and
 * builds the form with absolute positions. OK copies the three fields back, writes the file and
 * ends the program, while Cancel ends it without writing.
 */
package zenderen.misc;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import garvinia.NumberDocument;
import garvinia.ZenderenSetupFile;

public class ClientSetup extends JDialog {
	
	private ZenderenSetupFile setupfile;

	public ClientSetup(String filename) {
		// No owner frame; true makes the dialog modal.
		super((Frame)null,true);
		setupfile = new ZenderenSetupFile(filename);
		try {
			// The field initializers have already created the components by the time this runs,
			// since they execute before the constructor body.
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	private void jbInit() throws Exception {
      getContentPane().setLayout(null);
      okButton.setBounds(new Rectangle(39, 154, 76, 28));
      okButton.setText(Messages.getString("ClientSetup.0")); //$NON-NLS-1$
      okButton.addActionListener(new ClientSetup_okButton_actionAdapter(this));
      cancelButton.setBounds(new Rectangle(155, 154, 87, 28));
      cancelButton.setText(Messages.getString("ClientSetup.Abbrechen")); //$NON-NLS-1$
      cancelButton.addActionListener(new ClientSetup_cancelButton_actionAdapter(this));
      jLabel1.setText(Messages.getString("ClientSetup.Servername")); //$NON-NLS-1$
      jLabel1.setBounds(new Rectangle(39, 38, 64, 19));
      jLabel2.setText(Messages.getString("ClientSetup.Serverport")); //$NON-NLS-1$
      jLabel2.setBounds(new Rectangle(39, 69, 57, 19));
      jLabel3.setText(Messages.getString("ClientSetup.Datenbankname")); //$NON-NLS-1$
      jLabel3.setBounds(new Rectangle(39, 99, 86, 19));
      serverNameField.setBounds(new Rectangle(155, 37, 175, 20));
      serverNameField.addFocusListener(new ClientSetup_serverNameField_focusAdapter(this));
      serverPortField.setBounds(new Rectangle(155, 68, 71, 20));
      serverPortField.addFocusListener(new ClientSetup_serverPortField_focusAdapter(this));
      databaseNameField.setBounds(new Rectangle(155, 98, 175, 20));
      databaseNameField.addFocusListener(new ClientSetup_databaseNameField_focusAdapter(this));
      // The port field's document is given the bounds 0 and 65535, the range of TCP port numbers.
      serverPortField.setDocument(new NumberDocument(0,65535));
      serverNameField.setText(setupfile.serverName);
      serverPortField.setText("" +setupfile.serverPort);
      databaseNameField.setText(setupfile.databaseName);
   	// Closing the window does nothing, so only OK or Cancel leave the program.
   	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
   	getContentPane().add(serverNameField);
      getContentPane().add(serverPortField);
      getContentPane().add(databaseNameField);
      getContentPane().add(jLabel1);
      getContentPane().add(jLabel2);
      getContentPane().add(jLabel3);
      getContentPane().add(okButton);
      getContentPane().add(cancelButton);
  }
	
	
	public static void main(String[]args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Exactly one argument, the setup file name, is required; anything else prints usage to
		// standard error.
		if(args.length==1) {
			ClientSetup clientsetup = new ClientSetup(args[0]);
			clientsetup.setTitle( Messages.getString("ClientSetup.ClientSetup")); //$NON-NLS-1$
			clientsetup.setSize(380,220);
			clientsetup.setLocationRelativeTo(null);
			clientsetup.setVisible(true);
		} else {
			System.err.println("Ein Parameter erforderlich!\n\nClientSetup <zenderen.ini Filename>");
		}
	}
	   JButton okButton = new JButton();
	   JButton cancelButton = new JButton();
	   JLabel jLabel1 = new JLabel();
	   JLabel jLabel2 = new JLabel();
	   JLabel jLabel3 = new JLabel();
	   JTextField serverNameField = new JTextField();
	   JTextField serverPortField = new JTextField();
	   JTextField databaseNameField = new JTextField();

	   public void okButton_actionPerformed(ActionEvent e) {
		   setupfile.databaseName = databaseNameField.getText();
		   setupfile.serverName = serverNameField.getText();
		   // Empty port text makes parseInt throw, so nothing is written and the program keeps
		   // running.
		   setupfile.serverPort = Integer.parseInt(serverPortField.getText());
		   setupfile.write();
		   // Exits the whole JVM, not just the dialog.
		   System.exit(0);
	   }

	   public void cancelButton_actionPerformed(ActionEvent e) {
		   System.exit(0);
	   }

	   /**
	    * Selecting all on focus lets typing replace the old value.
	    */
	   public void serverNameField_focusGained(FocusEvent e) {
		   serverNameField.selectAll();
	   }

	   public void serverPortField_focusGained(FocusEvent e) {
		   serverPortField.selectAll();
	   }

	   public void databaseNameField_focusGained(FocusEvent e) {
		   databaseNameField.selectAll();
	   }

}
