package zenderen.decorations;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import garvinia.GarviNia;
import garvinia.LatexEditor;
import garvinia.TranslationTable;

import zenderen.Gui;
import zenderen.PduiBuilder;
import zenderen.PduiFrame;
import zenderen.PduiOptions;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiMultiLineControl;
import zenderen.controls.lookandfeel.PduiColorUI;
import zenderen.controls.lookandfeel.PduiLookAndFeelConstants;
import zenderen.controls.swingextensions.JGAbstractAction;
import zenderen.events.PduiKey;
import zenderen.misc.Messages;
import zenderen.misc.PduiIcon;

public class PduiGlobalPopup extends JPopupMenu {

	private JGAbstractAction myActionCopy;
	private JGAbstractAction myActionCut;
	private JGAbstractAction myActionPaste;
	private JGAbstractAction myActionHelp;
	private JGAbstractAction myActionControlHelp;
	private JGAbstractAction myEditIni;
	private JGAbstractAction myActionUserEdit;
	private JGAbstractAction myActionResetForm;
	private JGAbstractAction myActionPrint;
	private Runnable myPrintRunnable;
	private JGAbstractAction myActionCopyContents;
	private Runnable myCopyContentsRunnable;

	private JMenuItem myControlContextMenu = null;

	private Point myMouseClickPos;
	private Runnable myHelpRunnable;
	private Runnable myEditIniRunnable;


	// Wird für das Ändern des Hintergrundes benötigt
	private PduiBuilder myMainFrame;
	private JMenu myTaskSwitchMenu;
	private JMenu myColorSwitchMenu;
	private ArrayList<JMenuItem> myFrameKeys;
	private JGAbstractAction myFrameColor;
	private PduiColorUI colorChanger;

	public PduiGlobalPopup() {
		super();
		myMouseClickPos = new Point(0,0);
		TranslationTable translationTable = Gui.getOptions().translationTable;
		myFrameKeys = new ArrayList<JMenuItem>();

		myActionUserEdit = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.MaskeBearbeiten"))) {   //$NON-NLS-1$
				@Override
				public void jgactionPerformed(ActionEvent e) {			
					myMainFrame.startRuntimeEdit();
				}
			};

		myActionResetForm = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.MaskeZuruecksetzen"))) { //$NON-NLS-1$
				@Override
				public void jgactionPerformed(ActionEvent e) {
					if (JOptionPane.showConfirmDialog(
						myMainFrame.getFrame(),
						Messages.getString("PduiGlobalPopup.MaskeZuruecksetzenConfirm"), //$NON-NLS-1$
						Messages.getString("PduiGlobalPopup.Warnung"), //$NON-NLS-1$
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						myMainFrame.resetBackendChangelog();
					}	
				}
			};
			// Hinzufügen der generischen Farbt
		myFrameColor = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.FarbeHinzufuegen")))	{ //$NON-NLS-1$
			@Override
			public void jgactionPerformed(ActionEvent e) {
				colorChanger = new PduiColorUI(Gui.getOptions());
				colorChanger.ShowDialog(myMainFrame);
			}
		};

		myActionCopy = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.Kopieren"))) {  //$NON-NLS-1$
				@Override
				public void jgactionPerformed(ActionEvent e) {
					JTextComponent tc = GarviNia.getFocusedComponent();
					if (tc != null) {
						JTextArea tmp = new JTextArea(tc.getSelectedText());
						tmp.selectAll();
						tmp.copy();
					}
				}
			};
		myActionCut = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.Ausschneiden"))) {  //$NON-NLS-1$
				@Override
				public void jgactionPerformed(ActionEvent e) {
					JTextComponent tc = GarviNia.getFocusedComponent();
					if (tc != null) {
						JTextArea tmp = new JTextArea(tc.getSelectedText());
						tmp.selectAll();
						tmp.copy();

						// delete the marked part from the text
						StringBuffer sb = new StringBuffer(tc.getText());
						sb.replace(tc.getSelectionStart(), tc.getSelectionEnd(), ""); //$NON-NLS-1$
						if (tc.isEditable())
							tc.setText(sb.toString());
					}
				}
			};
		myActionPaste = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.Einfuegen"))) { //$NON-NLS-1$
				@Override
				public void jgactionPerformed(ActionEvent e) {
					JTextComponent tc = GarviNia.getFocusedComponent();
					if (tc != null)
						tc.paste();
				}
			};
		myHelpRunnable = null;
		myActionHelp = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.Hilfe"))) {       //$NON-NLS-1$
			@Override
			public void jgactionPerformed(ActionEvent e) {
				if (myHelpRunnable != null)
					myHelpRunnable.run();
			}
		};
		myActionControlHelp = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.Feldinfo"))) {      //$NON-NLS-1$
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiFrame.JFrameWrapper frame = (PduiFrame.JFrameWrapper) getActiveFrame();
				frame.getPduiFrame().showBalloonTip(myMouseClickPos);
			}
		};
		myEditIniRunnable = null;
		myEditIni = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.Einstellungen"))) {       //$NON-NLS-1$
			@Override
			public void jgactionPerformed(ActionEvent e) {
				if (myEditIniRunnable != null)
					myEditIniRunnable.run();
			}
		};
		myPrintRunnable = null;
		myActionPrint = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.InhalteDrucken"))) {    //$NON-NLS-1$
			@Override
			public void jgactionPerformed(ActionEvent e) {
				if (myPrintRunnable != null)
					myPrintRunnable.run();
			}
		};
		myCopyContentsRunnable = null;
		myActionCopyContents = new JGAbstractAction(
			translationTable.translate(Messages.getString("PduiGlobalPopup.InhalteKopieren"))) {   //$NON-NLS-1$
			@Override
			public void jgactionPerformed(ActionEvent e) {
				if (myCopyContentsRunnable != null)
					myCopyContentsRunnable.run();
			}
		};

		add(new JMenuItem(myActionHelp));
		add(new JMenuItem(myActionControlHelp));

		addSeparator();

		add(new JMenuItem(myEditIni));
		add(new JMenuItem(myActionUserEdit));
		add(new JMenuItem(myActionResetForm));


		// Hinzufügen des Menüpunktes für einstellablen Farben
		//
		if ( Gui.getOptions().customColorMenu &&
				 Gui.getOptions().lookAndFeel == 3 &&
				 PduiOptions.defaultColorset == 0) {
			add(myColorSwitchMenu = new JMenu(
				translationTable.translate(Messages.getString("PduiGlobalPopup.MaskenHintergrundAendern"))));
		}

		addSeparator();

		add(new JMenuItem(myActionCopy));
		add(new JMenuItem(myActionCut));
		add(new JMenuItem(myActionPaste));

		add(new JMenuItem(myActionPrint));
		add(new JMenuItem(myActionCopyContents));

		addSeparator();

		add(myTaskSwitchMenu = new JMenu(
			translationTable.translate(Messages.getString("PduiGlobalPopup.WechselnZu"))));

		addSeparator();

		setFocusable(false);

		// Ergänzung für einen ActionListener zum Ändern der Tabellenfarben
		if ( Gui.getOptions().customColorMenu &&
				 Gui.getOptions().lookAndFeel == 3 &&
				 PduiOptions.defaultColorset == 0) {
			myColorSwitchMenu.addActionListener(changeColorset);
		}
	}

	// Ergänzung für einen ActionListener zum Ändern der Tabellenfarben.
	ActionListener changeColorset = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Erzeuge erst den PduiColorUI
			PduiColorUI pdcolor = new PduiColorUI(Gui.getOptions(),e.getSource());
			// dann brauchen wir eine neue ID
			int id = pdcolor.getColorsetIDFromText(e.getSource());
			// und nun darf die neue ID geschrieben werden
			pdcolor.setColorsetID(id,true);
		}
	};
	
	private Runnable createHelpRunnable(PduiControl c) {

		final String content = c.getMainFrame().getHelpText().getText(Gui.getOptions().helpModule);
		final Image icon = PduiIcon.getIcon("valdato.gif").getImage(); //$NON-NLS-1$

		Runnable result = new Runnable() {

			public void run() {
				// Create a new frame to hold the help content.
				JFrame helpFrame = new JFrame(Messages.getString("PduiGlobalPopup.Hilfe")); //$NON-NLS-1$

				LatexEditor le = new LatexEditor(false);
				le.setContent(content);
				helpFrame.add(le);
				helpFrame.setLocation(0, 30);
				helpFrame.setSize(500, 400);
				helpFrame.setIconImage(icon);
				helpFrame.setVisible(true);
			}
		};
		return result;
	}
	
	private Runnable createPrintRunnable(final PduiMultiLineControl control) {
		Runnable result = new Runnable() {
			public void run() {
				control.getActiveScreenRecord().printScreenRecord();
			}
		};
		return result;
	}
	
	private Runnable createCopyContentsRunnable(final PduiMultiLineControl control) {
		Runnable result = new Runnable() {
			public void run() {
				String contents = control.getActiveScreenRecord().toString();
				Transferable transferable = new StringSelection(contents);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
			}
		};
		return result;
	}
	
	private Action createTaskSwitchAction(final JFrame frame) {
		Action result = new JGAbstractAction(frame.getTitle()) {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				frame.setState(Frame.NORMAL);
				
				frame.toFront();

				if (frame instanceof PduiTreeMenu)
					((PduiTreeMenu) frame).setExpanded(true);
			}
		};
		return result;
	}
	
	private Action createKeyAction(final PduiKey key, final PduiControl c) {
		Action result = new JGAbstractAction(key.getMenuText()) {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				c.getInputManager().setLastKey(key.getFglCode());
				c.fireEvent("zc", String.valueOf(key.getEventCode()), false); //$NON-NLS-1$
			}
		};
		return result;
	}
	
	private void fillTaskSwitchMenu() {
		myTaskSwitchMenu.removeAll();
		ArrayList<JFrame> programs = Gui.getOpenPrograms();
		for (int i = 0; i < programs.size(); i++) {
			JFrame frame = programs.get(i);
			Action action = createTaskSwitchAction(frame);
			myTaskSwitchMenu.add(new JMenuItem(action));
		}
	}

	private void fillColorSwitchMenu() {
		myColorSwitchMenu.removeAll();
		String[] colors = PduiLookAndFeelConstants.COLORSET_NAMES;
		for (int i = 0; i < colors.length; i++) {
			JMenuItem colorEntry = new JMenuItem(colors[i]);
			colorEntry.addActionListener(changeColorset);
			myColorSwitchMenu.add(colorEntry);
		}
		myColorSwitchMenu.add(myFrameColor);
	}
	
	private void clearFrameKeys() {
		for (int i = 0; i < myFrameKeys.size(); i++) {
			remove(myFrameKeys.get(i));
		}
		myFrameKeys = new ArrayList<JMenuItem>();
	}
	
	private void fillFrameKeys(PduiControl c) {
		PduiFrame frame = c.getMainFrame();
		if (frame == null)
			return;
			
		ArrayList<Object> activeControls = frame.getActiveControlSet();
		if (activeControls == null)
			return;

		for (int i = 0; i < activeControls.size(); i++) {
			if (activeControls.get(i) instanceof PduiKey) {
				PduiKey key = (PduiKey) activeControls.get(i);
				if (!key.getMenuText().equals("") && key.hasEventCode()) { //$NON-NLS-1$
					JMenuItem item = new JMenuItem(createKeyAction(key,c));
					myFrameKeys.add(item);
					add(item);
				}
			}
		}
	}

	public void show(PduiControl control, Component invoker, int x, int y) {
		if (myControlContextMenu != null)
			remove(myControlContextMenu);
			
		myMouseClickPos = control.getMainFrame().getCurrentMousePosition();

		myHelpRunnable = createHelpRunnable(control);
			
		myActionControlHelp.setEnabled(myHelpRunnable != null);
		myActionHelp.setEnabled(myHelpRunnable != null);
		// disable these menuitem here, but may be re-enabled (only those that apply) in the following code
		myActionCopy.setEnabled(false);
		myActionPaste.setEnabled(false);
		myActionCut.setEnabled(false);
		myActionPrint.setEnabled(false);
		myActionCopyContents.setEnabled(false);
		myPrintRunnable = null;

		myMainFrame = (PduiBuilder)control.getMainFrame();
		myActionUserEdit.setEnabled(myMainFrame.isRuntimeEditingEnabled());
		myActionResetForm.setEnabled(
			myMainFrame.isRuntimeEditingEnabled() &&
			!myMainFrame.getChangeLogger().isEmpty());

		if (control instanceof PduiMultiLineControl) {
			PduiMultiLineControl c = (PduiMultiLineControl) control;
			if ((c.getActiveScreenRecord() != null) &&
					c.getLineCount() > 1){
				myPrintRunnable = createPrintRunnable(c);
				myActionPrint.setEnabled(true);
				myCopyContentsRunnable = createCopyContentsRunnable(c);
				myActionCopyContents.setEnabled(true);
			}
		}

		// enable the Copy, Paste and Cut options only if the focused component
		// is a JTextComponent and there is some content to work with.
		JTextComponent tc = GarviNia.getFocusedComponent();
		if (tc != null) {
			if (tc.getSelectedText() != null &&
				// password fields only when their input is shown in clear text
				(!(tc instanceof JPasswordField) ||
				((JPasswordField)tc).getEchoChar() == '\u0000')) {
				myActionCopy.setEnabled(true);
				myActionCut.setEnabled(true);
			}
			// a JTextComponent paste is still possible for clipboard data
			// not copied or cut from a JTextComponent
			if (Toolkit.getDefaultToolkit().getSystemClipboard().getContents(tc) != null) {
				myActionPaste.setEnabled(true);
			}
		}

		// show context-menu on the widget.
		myControlContextMenu = control.getContextMenu();
		if (myControlContextMenu != null)
			add(myControlContextMenu);

		fillTaskSwitchMenu();

		// Anpassung für Hintergrundeinstellungen
		if ( Gui.getOptions().customColorMenu &&
				 Gui.getOptions().lookAndFeel == 3 &&
				 PduiOptions.defaultColorset == 0) {
			fillColorSwitchMenu();
		}

		// ----------------------------
		// manage and maintain the keys for the current menu.
		clearFrameKeys();
		fillFrameKeys(control);

		// Ensure that the popup shows up in the available screen area even
		// for multi-monitor environment
		Point validatedLocation = validatePopupLocation(invoker, x, y);
		x = validatedLocation.x;
		y = validatedLocation.y;
			
		revalidate();
		super.show(invoker, x, y);
	}

	private Point validatePopupLocation(Component invoker, int x, int y) {
		Rectangle windowBounds = GarviNia.findMaximumWindowBounds(invoker);
		Point invokerLocation = invoker.getLocationOnScreen();
		Rectangle popupBounds = new Rectangle(x, y, getWidth(), getHeight());
		popupBounds.translate(invokerLocation.x, invokerLocation.y);
		
		popupBounds = GarviNia.validateWindowBounds(popupBounds, windowBounds);

		popupBounds.translate(-invokerLocation.x, -invokerLocation.y);
		return popupBounds.getLocation();
	}
	
	private JFrame getActiveFrame() {
		ArrayList<JFrame> programs = Gui.getOpenPrograms();
		for (int i = 0; i < programs.size(); i++) {
			JFrame frame = programs.get(i);
			if (frame.isActive())
				return frame;
		}
		return null;
	}
}
