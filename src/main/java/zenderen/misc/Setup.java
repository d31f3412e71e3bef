/*
 * Shows a modal, ownerless dialog that edits client connection settings held in a
 * ZenderenSetupFile and saves them back to that file. The constructor loads the file, builds the
 * widgets and copies the stored server name, port and database name into them. OK copies the field
 * values and radio button choices back into the setup object, writes it and disposes the dialog.
 * Cancel disposes without writing. Because the dialog is modal, a caller's setVisible(true) blocks
 * until one of these runs, and getResult then tells which button ended it.
 */
package zenderen.misc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import garvinia.NumberDocument;
import garvinia.ZenderenSetupFile;

public class Setup extends JDialog {

        /**
         * The two values getResult can report once a button has closed the dialog.
         */
        public static final int OK_OPTION = 1;
        public static final int CANCEL_OPTION = 2;

        /**
         * Stays -1 until OK or Cancel is pressed. Closing the window by its frame does not change
         * it, because the close operation is DO_NOTHING_ON_CLOSE.
         */
        private int myResult = -1;

        /**
         * Read in the constructor and written only by the OK handler. initComponents also reads it
         * to enable or disable the trade-type radio buttons.
         */
        private ZenderenSetupFile mySetupFile;

        private ButtonGroup buttonGroupGHFert;
        private ButtonGroup buttonGroupLanguage;
        private JButton myCancelButton;
        private JPanel myCenterPanel;
        private JEditorPane myDatabasenameField;
        private JLabel myDatabasenameLabel;
        private JScrollPane myDatabasenameScrollPane;
        private JRadioButton myFertigungButton;
        private JRadioButton myGrosshandelButton;
        private JRadioButton myLanguageButtonDE;
        private JRadioButton myLanguageButtonEN;
        private JPanel myLowerPanel;
        private JLabel myMessageLabel;
        private JButton myOKButton;
        private JTextField myServernameField;
        private JLabel myServernameLabel;
        private JTextField myServerportField;
        private JLabel myServerportLabel;
        private JPanel myUpperPanel;


        /**
         * The setup object must be assigned before initComponents, which reads
         * hasTranslationSection. initComponents must run before the setText calls, because it
         * creates the fields. setSize runs last, so the fixed 400x300 size holds.
         */
        public Setup(File setupFile) {
            super((Frame) null, true);
            mySetupFile = new ZenderenSetupFile(setupFile.getAbsolutePath());
            System.out.println(setupFile.getAbsolutePath());
            initComponents();

            myServernameField.setText(mySetupFile.serverName);
            // The port number is turned into text and inserted through the port field's
            // NumberDocument.
            myServerportField.setText("" + mySetupFile.serverPort);
            myDatabasenameField.setText(mySetupFile.databaseName);

            setSize(new Dimension(400, 300));
        }

        /**
         * Returns an int representing the user's input on this dialog. You can
         * test this against OK_OPTION and CANCEL_OPTION.
         */
        public int getResult() {
            return myResult;
        }

        /**
         * Builds the center panel as a GridBagLayout grid. Column 0 holds labels and column 1
         * holds inputs that stretch horizontally (weightx 1.0). Row 0 is the server name, row 1
         * the port, row 2 the database name, row 3 the trade-type pair and row 4 the language
         * pair. The message label sits above the grid and the buttons sit below it.
         */
        private void initComponents() {// GEN-BEGIN:initComponents
            buttonGroupGHFert = new javax.swing.ButtonGroup();
            buttonGroupLanguage = new javax.swing.ButtonGroup();
            myCenterPanel = new javax.swing.JPanel();
            myServernameLabel = new javax.swing.JLabel();
            myServernameField = new javax.swing.JTextField();
            myServerportLabel = new javax.swing.JLabel();
            myServerportField = new javax.swing.JTextField();
            myDatabasenameLabel = new javax.swing.JLabel();
            myDatabasenameScrollPane = new javax.swing.JScrollPane();
            myDatabasenameField = new javax.swing.JEditorPane();
            myFertigungButton = new javax.swing.JRadioButton();
            myGrosshandelButton = new javax.swing.JRadioButton();
            myLanguageButtonDE = new javax.swing.JRadioButton();
            myLanguageButtonEN = new javax.swing.JRadioButton();
            myUpperPanel = new javax.swing.JPanel();
            myMessageLabel = new javax.swing.JLabel();
            myLowerPanel = new javax.swing.JPanel();
            myOKButton = new javax.swing.JButton();
            myCancelButton = new javax.swing.JButton();

            // Closing the window by its frame does nothing on its own, so only the buttons, or a
            // WindowListener such as the one in main, end the dialog.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            setTitle("Client Setup");
            setAlwaysOnTop(true);
            setLocationByPlatform(true);
            setModal(true);
            setResizable(false);
            getContentPane().setLayout(new BorderLayout(0, 15));

            myCenterPanel.setLayout(new java.awt.GridBagLayout());

            myServernameLabel.setText(Messages.getString("Setup.Servername"));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            myCenterPanel.add(myServernameLabel, gridBagConstraints);

            myServernameField.setPreferredSize(null);
            // Pressing Enter in this field runs the same handler as the OK button.
            myServernameField.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    myOKButtonActionPerformed(evt);
                }
            });
            // Selecting all text on focus lets a typed value replace the old one. The same handler
            // is attached to each of the three text inputs.
            myServernameField.addFocusListener(new java.awt.event.FocusAdapter() {
                public void focusGained(java.awt.event.FocusEvent evt) {
                    focusGainedHandler(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(2, 0, 2, 0);
            myCenterPanel.add(myServernameField, gridBagConstraints);

            myServerportLabel.setText(Messages.getString("Setup.Serverport"));
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            myCenterPanel.add(myServerportLabel, gridBagConstraints);

            // The document limits what can be inserted into the port field, using the bounds 0 and
            // 65535.
            myServerportField.setDocument(new NumberDocument(0, 65535));
            myServerportField.setPreferredSize(null);
            myServerportField.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    myOKButtonActionPerformed(evt);
                }
            });
            myServerportField.addFocusListener(new java.awt.event.FocusAdapter() {
                public void focusGained(java.awt.event.FocusEvent evt) {
                    focusGainedHandler(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(2, 0, 2, 0);
            myCenterPanel.add(myServerportField, gridBagConstraints);

            myDatabasenameLabel.setText(Messages.getString("Setup.DBName"));
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            myCenterPanel.add(myDatabasenameLabel, gridBagConstraints);

            myDatabasenameField.setPreferredSize(null);
            myDatabasenameField.addFocusListener(new java.awt.event.FocusAdapter() {
                public void focusGained(java.awt.event.FocusEvent evt) {
                    focusGainedHandler(evt);
                }
            });

            myDatabasenameScrollPane.setViewportView(myDatabasenameField);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            // This input is the only component with a vertical weight, so it takes up the grid's
            // spare height.
            gridBagConstraints.weighty = 0.75;
            gridBagConstraints.insets = new Insets(2, 0, 2, 0);
            myCenterPanel.add(myDatabasenameScrollPane, gridBagConstraints);

            buttonGroupGHFert.add(myFertigungButton);
            // Fertigung is selected by default. If the setup file has no translation section, both
            // trade-type buttons are disabled, this default stays selected, and OK therefore
            // writes writeTranslationSection as false.
            myFertigungButton.setSelected(true);
            myFertigungButton.setText(Messages.getString("Setup.Fertigung"));
            myFertigungButton.setEnabled(mySetupFile.hasTranslationSection);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 3;
            myCenterPanel.add(myFertigungButton, gridBagConstraints);

            buttonGroupGHFert.add(myGrosshandelButton);
            myGrosshandelButton.setText(Messages.getString("Setup.Grosshandel"));
            myGrosshandelButton.setEnabled(mySetupFile.hasTranslationSection);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            myCenterPanel.add(myGrosshandelButton, gridBagConstraints);

            buttonGroupLanguage.add(myLanguageButtonDE);
            // German is selected each time the dialog opens. The constructor does not read the
            // language from the setup file.
            myLanguageButtonDE.setSelected(true);
            myLanguageButtonDE.setText(Messages.getString("Setup.deutsch"));
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 4;
            myCenterPanel.add(myLanguageButtonDE, gridBagConstraints);

            buttonGroupLanguage.add(myLanguageButtonEN);
            myLanguageButtonEN.setText(Messages.getString("Setup.englisch"));
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 4;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            myCenterPanel.add(myLanguageButtonEN, gridBagConstraints);

            getContentPane().add(myCenterPanel, java.awt.BorderLayout.CENTER);

            myUpperPanel.setLayout(new java.awt.BorderLayout());

            myMessageLabel.setText(Messages.getString("Setup.ClientConfig"));
            myUpperPanel.add(myMessageLabel, java.awt.BorderLayout.CENTER);

            getContentPane().add(myUpperPanel, java.awt.BorderLayout.PAGE_START);

            myLowerPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

            myOKButton.setText("OK");
            myOKButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    myOKButtonActionPerformed(evt);
                }
            });

            myLowerPanel.add(myOKButton);

            myCancelButton.setText(Messages.getString("Setup.Abbrechen"));
            myCancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    myCancelButtonActionPerformed(evt);
                }
            });

            myLowerPanel.add(myCancelButton);

            getContentPane().add(myLowerPanel, java.awt.BorderLayout.PAGE_END);

        }// GEN-END:initComponents

        /**
         * myResult is set before anything else. If the port field is empty or not a number,
         * parseInt throws a NumberFormatException. That stops the method before write() and
         * dispose(), so the dialog stays open while myResult already reads OK_OPTION.
         */
        private void myOKButtonActionPerformed(ActionEvent evt) {
            myResult = OK_OPTION;
            mySetupFile.databaseName = myDatabasenameField.getText();
            mySetupFile.serverName = myServernameField.getText();
            mySetupFile.serverPort = Integer.parseInt(myServerportField.getText());
            // The translation section is requested only when Grosshandel is the selected trade
            // type.
            mySetupFile.writeTranslationSection = myGrosshandelButton.isSelected();
            // 2 = English, 1 = German
            mySetupFile.clientLanguage = myLanguageButtonEN.isSelected() ? 2 : 1;
            // The setup file is written only on this path. Cancel leaves the file untouched.
            mySetupFile.write();
            dispose();
        }

        /**
         * Marks the dialog as cancelled and closes it without copying or writing any values.
         */
        private void myCancelButtonActionPerformed(ActionEvent evt) {
            myResult = CANCEL_OPTION;
            dispose();
        }

        private void focusGainedHandler(FocusEvent evt) {
            // The cast holds because this handler is attached only to the two JTextFields and the
            // JEditorPane, all of which are JTextComponents.
            JTextComponent component = (JTextComponent) evt.getSource();
            component.selectAll();
        }

        /**
         * Runs the dialog on its own against zenderen.ini in the working directory. It creates the
         * dialog on the event dispatch thread, as Swing requires.
         */
        public static void main(String[] args) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    Setup dialog = new Setup(new File("zenderen.ini"));
                    // A windowClosing event still reaches listeners even though the close
                    // operation does nothing. Here it exits the JVM, so closing the frame ends the
                    // program.
                    dialog.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent e) {
                            System.exit(0);
                        }
                    });
                    // Because the dialog is modal, this call blocks until the dialog is disposed.
                    dialog.setVisible(true);
                }
            });
        }

    }
