/*
 * Shows a modal login dialog that collects user name, password, database, server, program and
 * parameters, then logs in on a background thread. jbInit builds the whole content from Gui
 * options and can run again to rebuild it after a look-and-feel switch, carrying over the typed
 * user name and password. OK passes the inputs to a Connector thread, which resolves the address
 * through the gateserver redirector, logs in through TunnelClient and stores the outcome in
 * loggedIn. Back on the Swing side it then re-enables OK and either resets the info text or hides
 * the dialog. doLogin blocks in setVisible(true) until that hiding happens, then returns loggedIn.
 */
package zenderen;

import welletro.GateserverRedirector;
import welletro.TunnelClient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import zenderen.controls.PduiButton;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiControlSwing;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiStaticText;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.lookandfeel.PduiColorUI;
import zenderen.controls.lookandfeel.PduiLookAndFeel;
import zenderen.misc.Messages;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiIcon;
import zenderen.misc.Server;

public class DlgLogin extends JDialog implements DocumentListener {
	/**
	 * Separator that lets the user name field carry the password too, e.g. "admin!0!secret" is
	 * split into user "admin" and password "secret".
	 */
	private static final String		PASSWORD_START_TOKEN = "!0!";
	private Gui						myGui = null;
	/**
	 * Reset to color set 0 each time doLogin shows the dialog.
	 */
	private PduiColorUI				colorChanger = new PduiColorUI(Gui.getOptions());
	/**
	 * Used by the resize listener to derive a font size from the main panel's current size.
	 */
	private PduiScale				scale = new PduiScale();
	/**
	 * Written by the Connector thread after the login attempt and returned by doLogin once the
	 * modal wait ends.
	 */
	private boolean					loggedIn = false;
	/**
	 * Set by dispose and never cleared in this class; processWindowEvent checks it so a close
	 * event only calls dispose while it is still false.
	 */
	private boolean					disposed = false;
	/**
	 * One entry per login parameter, read by getExtraArgs; jbInit adds the shared cbParams once
	 * per parameter, while createParamFields adds one separate box per parameter.
	 */
	private ArrayList<JComboBox<String>>			myParamBoxes = new ArrayList<>();
	/**
	 * Holds the "LookAndFeel3" flag, which survives restarts and is written whenever the classic
	 * check box changes.
	 */
	private final Preferences		myPrefs;

	PduiButton btnOk;
	PduiButton btnCancel;
	PduiButton btnLaf;
	JComboBox<Server> cbServers;
	JComboBox<String> cbDatabases;
	JComboBox<String> cbCommands;
	JComboBox<String> cbParams;
	JTextField txtUserName;
	JPasswordField txtPassword;
	JLabel lblInfo = new JLabel();

	JPanel panel;				// outmost panel
	JPanel mainPanel;			// contains main input fields (username etc)
	JPanel infoPanel;			// contains information label
	JPanel buttonsPanel;		// contains buttons
	
	/**
	 * Base size for the height budget in jbInit and the threshold in the resize listener.
	 */
	private Dimension windowSize = new Dimension(290, 320);

	/**
	 * The two database lists are parallel: the combo shows the custom name, and the original name
	 * at the same index is what gets sent.
	 */
	ArrayList<Server>		myServers;
	ArrayList<String>		myDbCustomNames;
	ArrayList<String>		myDbOriginalNames;
  
	private final boolean showCbLookAndFeel;

	public DlgLogin(Gui theGui, ArrayList<Server> servers,
			ArrayList<String> databases, ArrayList<String> databaseOriginalNames) {
		// The owner frame comes from a static helper because no instance fields exist before super
		// returns; it only supplies the application icon.
		super(getIconFrame());
		myGui = theGui;
		myPrefs 				= Preferences.userRoot().node("/valdato");
		myServers				= servers;
		myDbCustomNames			= databases;
		myDbOriginalNames		= databaseOriginalNames;
		
		showCbLookAndFeel = Gui.getOptions().getLookAndFeel() == 0;
	  
		try {
			// Classic look is used unless the option is 3 or 4 or the preference flag is set, e.g.
			// option 0 with the flag false gives true.
			boolean useOldLf = Gui.getOptions().getLookAndFeel() != 3 && Gui.getOptions().getLookAndFeel() != 4 && !myPrefs.getBoolean("LookAndFeel3",false);
			jbInit(useOldLf);
			if (Gui.getOptions().centerLoginDialog)	setLocationRelativeTo(null);
			// A user name preset from the options means only the password is left to type, so
			// focus goes there.
			if(txtUserName.getText().trim().length() != 0)
				txtPassword.requestFocus();
		}
		catch(Exception e) {
			// Build errors are only printed; the dialog object still exists, possibly partly
			// built.
			e.printStackTrace();
		}	  
		
		// adjust additional sizing issues when window resized
		this.addComponentListener(new ComponentAdapter() {
			// When the dialog is both narrower and lower than windowSize, fonts fall back to the
			// input font size; otherwise scale.loginDlg derives a size from the main panel with
			// factor 0.33, and scaleFonts clamps and filters it.
			public void componentResized(ComponentEvent e) {
				if((getSize().width < windowSize.width && getSize().height < windowSize.height) || (getSize().width < windowSize.width && getSize().height < windowSize.height)) {
					int fontSize = Gui.getOptions().inputFont.getSize();		// default size
					scaleFonts(fontSize, mainPanel);
					scaleFonts(fontSize, infoPanel);
					scaleFonts(fontSize, buttonsPanel);
				}
				else {
					if(Gui.getOptions().lookAndFeel != 3) {
						int fontSize = scale.loginDlg(mainPanel, 0.33);
						scaleFonts(fontSize, mainPanel);
						scaleFonts(fontSize, infoPanel);
						scaleFonts(fontSize, buttonsPanel);
					}
					else {
						int fontSize = scale.loginDlg(mainPanel, 0.33);
						scaleFonts(fontSize, mainPanel);
						scaleFonts(fontSize, infoPanel);
						scaleFonts(fontSize, buttonsPanel);					
					}
				}
			}
		});
	}

	/**
	 * Resizes only the direct children of the panel; nested components keep their fonts.
	 */
	private void scaleFonts(int newFontSize, JPanel panel) {
		for(int i=0;i<panel.getComponentCount();i++) {
			Component component = panel.getComponent(i);
			int								min = Gui.getOptions().minFontSize;
			int								max = Gui.getOptions().maxFontSize;
			int								dfltSize = Gui.getOptions().inputFont.getSize();

			// Wenn neue Groesse ausserhalb der Grenzen, dann verwende die naechste
			// vernuenftige
			if(newFontSize > max) newFontSize = max;
			// The request is clamped into [minFontSize, maxFontSize], and the clamped value
			// carries over to later children, e.g. with max 20 a request of 25 becomes 20.
			if(newFontSize < min) newFontSize = min;

			Font fnt = component.getFont().deriveFont(newFontSize);

			// Fonts change only in RESIZE_SHOWLARGER mode; the float cast selects deriveFont's
			// size overload, and sizes below the default input font size are rejected, e.g. with
			// default 12 a clamped 10 leaves the font unchanged.
			if(Gui.getOptions().resizeMode == PduiOptions.RESIZE_SHOWLARGER) {
				// Fontgroesse wird nur dann veraendert, wenn das Ergebnis wenigstens
				// so gross ist, wie die Default-Fontgroesse.
				fnt = component.getFont().deriveFont((float)newFontSize);

				if(fnt.getSize() >= dfltSize && fnt.getSize() <= max) {
					component.setFont(fnt);
				}
			}
		}
	}
  
	@Override
	public void dispose() {
		// Only hides the dialog: hiding ends the modal setVisible(true) in doLogin, and the same
		// instance can be shown again without a rebuild.
		disposed = true;
		setVisible(false);
	}

	/**
	 * Ueber diesen Callback wird das Schliessen des Windows erkannt
	 *
	 * @param	e	Das Event
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Default handling runs first; a closing request is then routed through dispose so it ends
		// doLogin the same way Cancel does.
		super.processWindowEvent(e);
		
		if(!disposed) if(e.getID() == WindowEvent.WINDOW_CLOSING) dispose();
	}
  
	/**
	 * Rebuilds all components and panels and replaces the content pane; fields are read before
	 * being recreated, so text typed before a rebuild is kept.
	 */
	private void jbInit(boolean useOldLookAndFeel) {
		JCheckBox cbLookAndFeel = new JCheckBox(Messages.getString("DlgLogin.CLASSIC_GUI"));

		cbLookAndFeel.setFont(Gui.getOptions().inputFont);
		cbLookAndFeel.setSelected(useOldLookAndFeel);
		cbLookAndFeel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(e.getSource() instanceof JCheckBox) {
					changeLookAndFeel((JCheckBox)e.getSource());
				}
			}
		});

		// Brings the option in line with the check box: if they disagree, the option and
		// preference are updated and a nested jbInit builds the dialog, after which this call goes
		// on and builds it again.
		changeLookAndFeel(cbLookAndFeel);

		//
		// User-Name
		//
		txtUserName = PduiLookAndFeel.createJTextField(// bisher eingegebenen Usernamen uebernehmen
				(txtUserName != null) ? txtUserName.getText():"");
		// Fixes the preferred width at 160 while keeping the field's natural height.
		txtUserName.setPreferredSize(new Dimension(160,txtUserName.getPreferredSize().height));
		
		if(Gui.getOptions().user != null) {
			// A user name from the options overrides any text carried over from a previous build.
			txtUserName.setText(Gui.getOptions().user);
		}
		
		// Falls der User ganz spezielle Fonts gewuenscht hat ...
		if(Gui.getOptions().inputFont == null) Gui.getOptions().inputFont = txtUserName.getFont();
  		// The listener keeps OK enabled only while the field has text and starts the login when a
  		// token-carrying name arrives in one edit.
  		txtUserName.getDocument().addDocumentListener(this);
  		txtUserName.setFont(Gui.getOptions().inputFont);

  		// OK starts disabled when the user name is blank and becomes enabled once text is entered.
  		btnOk = new PduiButton(Messages.getString("DlgLogin.OK"));
		((AbstractButton) btnOk.getComponent()).setMnemonic('O');
		((AbstractButton) btnOk.getComponent()).setEnabled(txtUserName.getText().trim().length() != 0);
  		
  		btnOk.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl control, long when) {
				btnOk_actionPerformed();
			}
  		});
  		btnOk.setFont(Gui.getOptions().inputFont);

  		btnCancel = new PduiButton(Messages.getString("DlgLogin.CANCEL"));
		((AbstractButton) btnCancel.getComponent()).setMnemonic('A');
  		
  		btnCancel.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl control, long when) {
				btnCancel_actionPerformed();
			}
  		});

  		btnCancel.setFont(Gui.getOptions().inputFont);

  		// Keeps a password typed before a rebuild.
  		txtPassword = PduiLookAndFeel.createJPasswordField(// bisher eingegebenes Passwort uebernehmen
  				(txtPassword != null) ? new String(txtPassword.getPassword()):"");
  		txtPassword.setFont(Gui.getOptions().inputFont);

  		// Only placed in the button panel in developer mode with enableLafDlg set.
  		btnLaf = new PduiButton("Look & Feel");
		((AbstractButton) btnLaf.getComponent()).setMnemonic('L');
  		
  		btnLaf.addActionListener(new PduiActionListener() {
  			public void actionOccured(PduiControl control, long when) {
  				changeLookAndFeel();
  			}
  		});

  		btnLaf.setFont(Gui.getOptions().inputFont);

  		lblInfo.setText("");
  		lblInfo.setFont(Gui.getOptions().inputFont);
  		
  		setResizable(true);	// necessary to enable resizing
  		// Modal, so doLogin's setVisible(true) blocks until the dialog is hidden.
  		setModal(true);
  		setAlwaysOnTop(Gui.getOptions().loginAlwaysOnTop);
  		
  		String							windowTitle;

  		windowTitle = Gui.getOptions().loginCaption;
  		// The caption from the options wins; the message resource is the fallback, and the version
  		// is always appended.
  		if(windowTitle == null) windowTitle = Messages.getString("DlgLogin.CAPTION");
  		setTitle(windowTitle + " (Version " + Gui.VERSION + ")");

  		lblInfo.setForeground(Color.black);
  		lblInfo.setText(Messages.getString("DlgLogin.INITIAL_INFO"));

  		JLabel							userlbl = new JLabel(Messages.getString("DlgLogin.USER"));
  		userlbl.setPreferredSize(userlbl.getMinimumSize());
  		JLabel							passlbl = new JLabel(Messages.getString("DlgLogin.PASSWORD"));
  		passlbl.setPreferredSize(passlbl.getMinimumSize());

  		cbDatabases = new JComboBox<>();
		cbDatabases.setFont(Gui.getOptions().inputFont);
  		
		// Combo index i matches myDbOriginalNames index i, which btnOk_actionPerformed relies on.
		for(int i=0;i<myDbCustomNames.size();i++) {
  			cbDatabases.addItem(myDbCustomNames.get(i));
		}

  		JLabel							dblbl = new JLabel(Messages.getString("DlgLogin.DATABASE"));
  		dblbl.setPreferredSize(dblbl.getMinimumSize());
  		
  		cbServers = new JComboBox<>();
		cbServers.setFont(Gui.getOptions().inputFont);
  		
		for(int i=0;i<myServers.size();i++) {
			cbServers.addItem(myServers.get(i));
		}

  		JLabel							cblbl = new JLabel(Messages.getString("DlgLogin.SERVER"));
  		cblbl.setPreferredSize(cblbl.getMinimumSize());
  		
  		cbCommands = new JComboBox<>();
		PduiControlSwing						commandFrame = new PduiControlSwing(cbCommands);

		commandFrame.addAttribute("rightSide");

		// The display texts here are indexed in step with loginCommandsPrg.
		for(int  i=0;i<Gui.getOptions().loginCommandsText.size();i++) {
			cbCommands.addItem(Gui.getOptions().loginCommandsText.get(i));
		}

		JLabel							commandslbl = new JLabel(Messages.getString("DlgLogin.PROGRAM"));
  		commandslbl.setPreferredSize(commandslbl.getMinimumSize());

  		// Params
  		cbParams = new JComboBox<>();
		PduiControlSwing						paramsFrame = new PduiControlSwing(cbParams);
  
  		paramsFrame.addAttribute("rightSide");

		// All parameters share cbParams: each name list is appended, e.g. [a,b] and [c,d,e] give
		// a,b,c,d,e, and cbParams is listed once per parameter; getExtraArgs splits the index
		// back.
		myParamBoxes.clear();

		for(int  i=0;i<Gui.getOptions().loginParams.size();i++) {
			myParamBoxes.add(cbParams);

			ArrayList<String>			names;

			names = Gui.getOptions().loginParamsNames.get(i);

			for(int j=0;j<names.size();j++) {
				cbParams.addItem(names.get(j));
			}
		}

  		JLabel							paramslbl = new JLabel(Messages.getString("DlgLogin.PARAMETER"));
  		paramslbl.setPreferredSize(paramslbl.getMinimumSize());

		// remaining height, reduced below by the heights of the panels
		int availableHeight = windowSize.height;
		
		// main panel grid layout
		int mpRows = 0;
		int mpCols = 2;
		int mpHgap = 1;
		int mpVgap = 10;
		
		// main panel, show only if not hidden in ini file
		mpRows++; 																		// username
		// The row count must match the label/field pairs added below, so each condition here is
		// repeated there; no password row when the options already supply one.
		if(Gui.getOptions().password == null) 		mpRows++;					// password
		if(Gui.getOptions().askDatabases && cbDatabases.getItemCount() >= 1) 	mpRows++;	// database
		if(Gui.getOptions().askServers && cbServers.getItemCount() >= 1) 		mpRows++;	// server
		if(Gui.getOptions().askCommands && cbCommands.getItemCount() >= 1) 		mpRows++;	// program
		if(Gui.getOptions().askParams && cbParams.getItemCount() >= 1) 			mpRows++;	// parameter
				
		// create panel
		panel = new JPanel();

		// Stacks the input panel, info panel and button panel vertically.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		setContentPane(panel);

		// create panel showing information label
		infoPanel = new JPanel(new FlowLayout());
		infoPanel.setBorder(BorderFactory.createEtchedBorder());
		// Caps the info strip at 40 pixels high while letting it stretch sideways.
		infoPanel.setMaximumSize(new Dimension(infoPanel.getMaximumSize().width, 40));
		infoPanel.setName("infoPanel");
		infoPanel.add(lblInfo, 0);
		
		// create buttons panel
		buttonsPanel = new JPanel(new GridLayout(1, 2, 20, 0));
		// One row; a third button (Look & Feel) adds a column because the row count is fixed.
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10,60,10,60));
		buttonsPanel.setName("buttonsPanel");
		buttonsPanel.setMaximumSize(new Dimension(windowSize.width*2, 120));
		if(Gui.getOptions().enableLafDlg && Gui.getOptions().getDeveloperMode()) buttonsPanel.add((JButton)btnLaf.getComponent());	// Look and Feel Button nur im Entwicklermodus, wenn freigegeben
		buttonsPanel.add((JButton)btnOk.getComponent());
		buttonsPanel.add((JButton)btnCancel.getComponent());

		// create main input fields panel
		mainPanel = new JPanel(new GridLayout(mpRows, mpCols, mpHgap, mpVgap));
		// Inner margins around the label/field grid.
		mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
		mainPanel.setName("mainPanel");
		mainPanel.setMaximumSize(new Dimension(windowSize.width*2, windowSize.height));
		mainPanel.add(userlbl); mainPanel.add(txtUserName);
		if(Gui.getOptions().password == null) { mainPanel.add(passlbl); mainPanel.add(txtPassword); }
		if(Gui.getOptions().askDatabases && (cbDatabases.getItemCount() >= 1)) { mainPanel.add(dblbl); mainPanel.add(cbDatabases); }
		if(Gui.getOptions().askServers && (cbServers.getItemCount() >= 1)) { mainPanel.add(cblbl); mainPanel.add(cbServers); }
		if(Gui.getOptions().askCommands && (cbCommands.getItemCount() >= 1)) { mainPanel.add(commandslbl); mainPanel.add(cbCommands); }
		if(Gui.getOptions().askParams && (cbParams.getItemCount() >= 1)) { mainPanel.add(paramslbl); mainPanel.add(cbParams); }
	
		// finally, layout all three panels
		panel.add(mainPanel);
		panel.add(infoPanel);
		panel.add(buttonsPanel);
		
		// set default button
		getRootPane().setDefaultButton((JButton)btnOk.getComponent());	// enables pressing "enter" key
		
		// compute availableheight for infoframe
		availableHeight -= infoPanel.getMinimumSize().height;
		availableHeight -= buttonsPanel.getMinimumSize().height;
		availableHeight -= mainPanel.getMinimumSize().height;
		// Leftover height is windowSize.height minus the three panels' minimum heights and 48
		// pixels, e.g. 320 - 30 - 50 - 150 - 48 = 42.
		availableHeight -= 48;
		
		// calculate sizes for login dialog overall
		if(Gui.getOptions().miniLogin) {
			// Mini mode: minimum height = 320 - available, i.e. the panels' minimums plus 48 (278
			// in the example), and preferred equals minimum.
			setMaximumSize(new Dimension(windowSize.width+80,windowSize.height));
			setMinimumSize(new Dimension(windowSize.width,windowSize.height-availableHeight));
			setPreferredSize(getMinimumSize());
		} else {
			setMaximumSize(new Dimension(windowSize.width*2,windowSize.height*2));
			// Otherwise the minimum height is the preferred height plus the leftover, and pack
			// sizes the window to its preferred size.
			setMinimumSize(new Dimension(getPreferredSize().width, getPreferredSize().height + availableHeight));
			pack();			
		}
		
		// set framefonts to minimum size
		int fontSize = Gui.getOptions().minFontSize;
		// Requests the minimum font size, which scaleFonts applies only if it is at least the
		// default input font size.
		scaleFonts(fontSize, mainPanel);
		scaleFonts(fontSize, infoPanel);
		scaleFonts(fontSize, buttonsPanel);
	}
  
	/**
	 * Gives each parameter its own combo inside a labelled PduiGroup; groups with fewer than two
	 * choices are hidden. Because these boxes are not cbParams, getExtraArgs applies no offset to
	 * them.
	 */
	private void createParamFields(PduiGroup main) {
		myParamBoxes.clear();
		
		for(int  i=0;i<Gui.getOptions().loginParams.size();i++) {
			JComboBox<String>						cb = new JComboBox<>();
			myParamBoxes.add(cb);
	
			PduiControlSwing					cbFrame = new PduiControlSwing(cb);
			cbFrame.addAttribute("rightSide");
			
			PduiGroup						group = new PduiGroup(1, 10, true);
	
			group.add(new PduiStaticText(Gui.getOptions().loginParams.get(i)));
			group.add(cbFrame);
			main.add(group);
			
			ArrayList<String>		names;
			
			names = Gui.getOptions().loginParamsNames.get(i);
			
			for(int j=0;j<names.size();j++)	{
				cb.addItem(names.get(j));
			}
			
			if(names.size() < 2) group.setVisible(false);
		}
	}

	/**
	* Hides the dialog.
	*/
	public void btnCancel_actionPerformed()  {
		// Leaves loggedIn false, so doLogin returns false.
		dispose();
	}
  
	/**
	* Switches between the classic and the new look and feel according to the check box
	* and rebuilds the dialog.
	*/
	private void changeLookAndFeel(JCheckBox oldLF) {
		// Reads as (option == 0) == selected: nothing happens when the check box already matches.
		// Checked means option 0 and flag false; unchecked means option 3 and flag true; then
		// options are applied and the dialog rebuilt.
		if(Gui.getOptions().getLookAndFeel()==0==oldLF.isSelected())return;							// nothing to change
		Gui.getOptions().lookAndFeel = (oldLF.isSelected())?0:3;
		myPrefs.putBoolean("LookAndFeel3",(oldLF.isSelected())?false:true);
		myGui.useOptions();
		jbInit(oldLF.isSelected());
	}

	public void enableOkButton(boolean how) {
		btnOk.getComponent().setEnabled(how);
	}

	/**
	* Starts the login thread.
	*/
	public void btnOk_actionPerformed() {
		// Stays disabled until the Connector re-enables it, so only one login thread runs from
		// this dialog at a time.
		btnOk.getComponent().setEnabled(false);	// re-enabled after the login attempt
		
		// get information from input elements ...
		String ipAndPort = ((Server)cbServers.getSelectedItem()).getIpAndPort();
		// Selected combo index, used for the original database name.
		int dbIndex = cbDatabases.getSelectedIndex();
		
		String password = Gui.getOptions().password;	// password may be stored in .ini file
		if(password == null) password = new String(txtPassword.getPassword());
		
		// The first program is the default; an index of 0 or -1 keeps it, e.g. index 2 picks
		// loginCommandsPrg[2].
		String prg = Gui.getOptions().loginCommandsPrg.get(0);		// default is always the first entry
		if(cbCommands.getSelectedIndex() > 0) prg = (String)Gui.getOptions().loginCommandsPrg.get(cbCommands.getSelectedIndex());

		String userName = txtUserName.getText();
		// Splits at the first token; the part after it replaces the password from the field or the
		// ini file.
		if(userName.contains(PASSWORD_START_TOKEN)) {
			int pos = userName.indexOf(PASSWORD_START_TOKEN);
			password = userName.substring(pos + PASSWORD_START_TOKEN.length()); 
			userName = userName.substring(0, pos);
		}
		
		// and start thread which will login to the server in background
		Connector c = new Connector(this,
									ipAndPort,															 
									userName,
									password,															
									myDbOriginalNames.get(dbIndex),					// always send the real database name, not the "custom" name!!
									prg,
									getExtraArgs());

		// Runs the network login off the event thread so the modal dialog keeps painting while it
		// waits.
		new Thread(c,"login thread").start();   		// use this to do the connect in background
	}
			
	/**
	* Shows the modal dialog.
	 * @return whether the login succeeded
	*/  
	public boolean doLogin() {
		// Cleared so a repeated call cannot return an earlier result.
		loggedIn = false;

		Gui.getOptions();
		colorChanger.setColorsetID(0, false);
		if(lblInfo != null) lblInfo.setText(Messages.getString("DlgLogin.INITIAL_INFO"));

		// Blocks until dispose hides the dialog after a successful login, Cancel or window close.
		setVisible(true);
		
		return(loggedIn);
	}

	/**
	 * Implementation of DocumentListener. If textfield contains "!0!" we enter it immediatelly  
	 * @param e
	 */
	public void insertUpdate(DocumentEvent e) {
		// Insertions and removals share the handling in changedUpdate.
		changedUpdate(e);
	}

	/**
	 * Implementation of DocumentListener. If textfield contains "!0!" we enter it immediatelly  
	 * @param e
	 */
	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	/**
	 * Enables the OK button only if the user name field is not empty.
	 *
	 * @param	e	the document event
	 */
	public void changedUpdate(DocumentEvent e) {
		enableOkButton(e.getDocument().getLength() > 0);
		// Logs in at once only when one edit supplied the whole content (change length equals
		// document length), e.g. pasting "admin!0!secret" into an empty field; typing character by
		// character does not trigger it.
		if(txtUserName.getText().contains(PASSWORD_START_TOKEN) && e.getLength() == e.getDocument().getLength()) {	// if password was given with token in one input, start login
			btnOk_actionPerformed();
		}
	}

	/**
	* Shows a given string to the info-area.
	*
	* @param s	Message to show
	*/
	public void displayInfo(final String s) {
		// The label is updated through JGSwingCmd.go() rather than set directly.
		new JGSwingCmd() {
			public void run() {
				lblInfo.setText(s);
			}
		}.go();
	}

	/**
	 * Carries the inputs captured when OK was pressed into the "login thread".
	 */
	private class Connector implements Runnable {
		DlgLogin						myParent;
		String							myIpAndPort;
		String							myUser;
		String							myPassword;
		String							myDatabase;
		String							myPrg;
		String[]						myArgs;

		public Connector(DlgLogin parent, String ipAndPort, String user, String password, String database, String prg, String[] args) {
			myParent = parent;
			myIpAndPort = ipAndPort;
			myUser = user;
			myPassword = password;
			myDatabase = database;
			myPrg = prg;
			myArgs = args;
		}

		@Override
		public void run() {
			// Get the ip-address and actual database name from the gateserver redirector
			GateserverRedirector.ConnectInfo ci = Gui.getGateserverRedirector().getRedirection(myIpAndPort, myDatabase);
			// The redirector's address and database replace the selected ones before connecting.
			myIpAndPort = ci.ipAndPort;
			myDatabase = ci.database;
			
			TunnelClient tunnelClient = new TunnelClient(myUser, myPassword, myDatabase, myIpAndPort);

			// Writes the dialog's loggedIn field; the dialog itself is passed to
			// TunnelClient.login as well.
			loggedIn = tunnelClient.login(myParent.myGui.getFrontServer(), myParent.myGui.getMainThread(), myPrg, myArgs, myParent, false);
			
			// Follow-up on the UI: re-enables OK, then either restores the initial info text after
			// a failure or hides the dialog, letting doLogin return true.
			new JGSwingCmd() {
				public void run() {
		  			myParent.enableOkButton(true);

					if(!loggedIn)
					{
						myParent.lblInfo.setText(Messages.getString("DlgLogin.INITIAL_INFO"));
					}
					else
					{
						myParent.dispose();
					}
				}
			}.go();
		}

	}

  /**
    * gets the extra arguments from the parameter fiels
    *
    */
	private String[] getExtraArgs() {
		// Builds one value per parameter, with the raw user name field text placed first when
		// loginSendUserName is set.
		int								params = Gui.getOptions().loginParams.size();
		String[]						result;

		if(Gui.getOptions().loginSendUserName) {
			result = new String[params+1];
			result[0] = txtUserName.getText();
		}
		else {
			result = new String[params];
		}

		int								offset = 0;

		for(int  i=0;i<params;i++) {
			ArrayList<String>			values;

			values = Gui.getOptions().loginParamsValues.get(i);

			// Values are only filled while parameter boxes exist; otherwise the slots stay null.
			if(!myParamBoxes.isEmpty()) {
				JComboBox<String> control = myParamBoxes.get(i);
				// Skips the optional user name slot, e.g. user name plus 2 parameters gives length
				// 3 and positions 1 and 2.
				int							pos = result.length-params+i;

				int							sel = control.getSelectedIndex();
				int							count = Gui.getOptions().loginParamsNames.get(i).size();

				// A shared combo holds all lists back to back, so offset turns its index into a
				// local one: with [a,b],[c,d,e] and "d" (index 3) selected, parameter 0 sees 3 and
				// falls back, parameter 1 sees 1 and gets "d".
				if(control == cbParams) { sel -= offset; offset += count; }

				// Index 0, none, or a choice outside this parameter's list yields the first value.
				if(sel > 0 && sel < count) result[pos] = values.get(sel);
				else result[pos] = values.get(0);
			}
		}

		return result;
	}


	/**
	 * Laesst den Benutzer ein Look and Feel auswaehlen und wendet es an
	 */
		public void changeLookAndFeel() {
			// List positions 0 to 4 double as option values, and the current option preselects its
			// entry.
			ArrayList<String>		lookAndFeelsDisplay = new ArrayList<>();

			lookAndFeelsDisplay.add("Look & Feel - GTK");
			lookAndFeelsDisplay.add("Look & Feel - Metal");
			lookAndFeelsDisplay.add("Look & Feel - Motif");
			lookAndFeelsDisplay.add("Look & Feel - ProNimbus (disabled)");
			lookAndFeelsDisplay.add("Look & Feel - ProModern");

			String changeLook = (String)JOptionPane.showInputDialog(this, "Verf\u00fcgbare Look and Feel's", "Look and Feel", JOptionPane.QUESTION_MESSAGE, null, lookAndFeelsDisplay.toArray(), lookAndFeelsDisplay.get(Gui.getOptions().getLookAndFeel()));

			if(changeLook == null) {
				// Benutzer hat Abbruch geklickt
				return;
			}

			// Finds the chosen entry's index, which is then used as the new option value.
			for(int i=0;i<lookAndFeelsDisplay.size();i++) {
				// Index des gewaehlten Eintrags suchen
				if(changeLook.equals(lookAndFeelsDisplay.get(i))) {
					// Wenn das gewaehlte Look and Feel bereits aktiv ist, dann tun wir nix!
					if(Gui.getOptions().getLookAndFeel() == i) return;

					// Indexes other than 3 are applied at once: the option is stored, the new look
					// is installed, and this dialog is redrawn with it.
					if(i != 3) {
						Gui.getOptions().setLookAndFeel(i);
						new PduiLookAndFeel(Gui.getOptions().getLookAndFeel());		// neues LAF wird im Ctor gesetzt

						SwingUtilities.updateComponentTreeUI(this);
						return;
					}

					// Index 3 is only reported on the console; it has to be set through the ini
					// file and a restart.
					System.out.println("Theme deaktiviert - Setze es stattdessen per Parameter \"lookAndFeel=3\" in der zenderen.ini und starte die Anwendung erneut");
					return;
				}
			}
  }
  
	/**
	 * Creates a frame carrying the application icon, used as owner of the dialog
	 */
	public static JFrame getIconFrame() {
		// Creates a new icon-carrying owner frame on each call; it is never shown here.
		JFrame result = new JFrame();
		result.setIconImage(PduiIcon.getValdatoIcon());
		return result;
	}
}
