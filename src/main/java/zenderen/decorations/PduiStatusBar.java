/*
 * Builds and drives a status bar for a PduiFrame: a row with two text labels and a progress bar,
 * then a lock-state icon and a secure-connection icon, plus a separate always-on-top dialog for
 * prompting the user. The constructor creates the prompt dialog directly, builds the bar inside a
 * JGSwingCmd and ends in status mode. switchToPromptMode fills and shows the dialog with a
 * question and an answer field, and switchToStatusMode hides it again and marks a transaction as
 * active. setText routes text to the labels or a numeric value to the progress bar. Clicking a
 * busy bar can send an abort to the server after the user confirms.
 */
package zenderen.decorations;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiStaticText;
import zenderen.controls.components.JGSwingCmd;
import zenderen.events.EventLoop;
import zenderen.misc.Messages;
import zenderen.misc.PduiIcon;

public class PduiStatusBar
{
    /**
     * Public indexes accepted by setText; FIELD_COUNT is the number of slots in myMessageFields,
     * so setText ignores any index from 3 up.
     */
    public static final int FIELD_4GL_MESSAGE = 0;
    public static final int FIELD_INPUT_CHECK = 1;
    public static final int FIELD_PROGRESS = 2;
    private static final int FIELD_COUNT = 3;

    private JPanel myGroup;
	/**
	 * Holds one JComponent per field index: the slot at FIELD_PROGRESS is the JProgressBar and the
	 * others are JLabels, which setText relies on when casting.
	 */
	private JComponent[] myMessageFields;
	private PduiStaticText myPromptQuestion;
	private PduiEditText myPromptAnswer;
    private JLabel myLockDisplay;
    private JLabel mySecureDisplay;
    private JProgressBar myProgressBar;
    
    /**
     * Scaled icons shared by all status bars; a constructor loads all four whenever any of them is
     * still null.
     */
    private static ImageIcon theLockOther;
    private static ImageIcon theLockNone;
    private static ImageIcon theLockSelf;
    private static ImageIcon theSecureIcon;

    PduiFrame myParent;
    /**
     * Prompt dialog and its inner group, whose content switchToPromptMode rebuilds for each
     * prompt.
     */
    private JDialog myPromptDlg;
    private PduiGroup myPromptGroup;

    public PduiStatusBar(PduiFrame parent)
	{
        myParent = parent;
        
        myPromptDlg = new JDialog(parent.getFrame(), Messages.getString("PduiStatusBar.Eingabe"));
        myPromptDlg.setAlwaysOnTop(true);

        // Closing through the window frame leaves the dialog visible; the listener ends the
        // parent's current input instead.
        myPromptDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        myPromptDlg.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                parent.getInputManager().endInput();
            }
        });

		// The prompt group sits between two blank static texts that pad it inside the dialog.
		PduiGroup dialogGroup = new PduiGroup(2, 10);
		myPromptGroup = new PduiGroup(1, 0, false);
		dialogGroup.add(new PduiStaticText(" "));
		dialogGroup.add(myPromptGroup);
		dialogGroup.add(new PduiStaticText(" "));
		myPromptDlg.add(dialogGroup.getComponent());

        new JGSwingCmd() { @Override public void run()
        {
            if (theLockOther == null || theLockNone == null || theLockSelf == null || theSecureIcon == null)
            {
                theLockOther = loadLockIcon("ballred.png");
                theLockNone = loadLockIcon("ballgreen.png");
                theLockSelf = loadLockIcon("ballyellow.png");
                theSecureIcon = loadLockIcon("secure.png");
            }
            myGroup = new JPanel();
            Gui.getLookAndFeel().applyStatusBar(myGroup);
            myGroup.setLayout(new BoxLayout(myGroup,BoxLayout.X_AXIS));

            JPanel innerGroup = new JPanel(new GridLayout(1, FIELD_COUNT+1));
            Gui.getLookAndFeel().applyStatusBar(innerGroup);
            myGroup.add(innerGroup);
            myMessageFields = new JComponent[FIELD_COUNT];
            for (int i = 0; i < FIELD_COUNT; i++)
            {
                // Only the FIELD_PROGRESS slot gets a progress bar. Its click handler offers an
                // abort only while work shows, meaning the bar has a value above zero or runs
                // indeterminate.
                if (i == FIELD_PROGRESS)
                {
                    myProgressBar = new JProgressBar();
                    Gui.getLookAndFeel().applyJProgressBar(myProgressBar);
                    myProgressBar.addMouseListener(new MouseAdapter() {
                        
                        @Override
                        public void mouseClicked(MouseEvent e)
                        {
                            if (myProgressBar.getValue() > 0 || myProgressBar.isIndeterminate())
                                abortButtonPressed();
                        }
                        
                    });
                    myMessageFields[i] = myProgressBar;
                }
                else
                {
                    JLabel label = new JLabel();
                    label.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
                    Gui.getLookAndFeel().applyStatusBar(label);
                    myMessageFields[i] = label;
                }
                innerGroup.add(myMessageFields[i]);
            }

            myPromptQuestion = new PduiStaticText("");

            myGroup.add(myLockDisplay = new JLabel(" "));
            // LOCK_INVALID matches neither locked case, so the bar starts with the green no-lock
            // icon and no tooltip.
            setLockState(Gui.LOCK_INVALID, "");

            myGroup.add(mySecureDisplay = new JLabel(" "));
            // The secure icon is only set when a front server exists; otherwise the label stays
            // blank.
            if (parent.getGui().getFrontServer() != null)
            	setSecureState(parent.getGui().getFrontServer().getTunnelClient().isSecure());
    		// Ends in status mode, which also marks a transaction as active on the newly built
    		// bar.
    		switchToStatusMode();
        }}.go();
	}
    
    /**
     * A true flag starts the indeterminate animation only when no numeric progress is shown and
     * the parent is connected. The tooltip differs because only gateserver protocol 5 and up
     * offers an abort. A false flag clears both.
     */
    public void setTransactionActive(boolean flag)
    {
        if (flag)
        {
            if (myProgressBar.getValue() == 0 && myParent.isConnected())
            {
                myProgressBar.setIndeterminate(true);
            }
            if (myParent.getGui().getGateserverProtocol() >= 5)
                myProgressBar.setToolTipText(Messages.getString("PduiStatusBar.DatenbankzugriffLaeuftAbbrechen"));
            else
                myProgressBar.setToolTipText(Messages.getString("PduiStatusBar.DatenbankzugriffLaeuft"));
        }
        else
        {
            myProgressBar.setToolTipText(null);
            myProgressBar.setIndeterminate(false);
        }
    }
    
    /**
     * Does nothing below protocol 5; otherwise it asks a yes/no question and sends the abort
     * command only on yes.
     */
    private void abortButtonPressed()
    {
        if (myParent.getGui().getGateserverProtocol() >= 5)
            if (JOptionPane.showConfirmDialog(myParent.getFrame(), Messages.getString("PduiStatusBar.OperationAbbrechen"),
                Messages.getString("PduiStatusBar.Abbruch"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                myParent.getGui().sendAbortCommand();
    }
    
    /**
     * Scales a named icon to the row height, at least 15 pixels, keeping its aspect ratio, and
     * hands it back through jgresult, which go() returns. Example: a 32x32 image with cellHeight
     * 20 gives factor 0.625 and a 20x20 icon; with cellHeight 10 the height becomes 15.
     */
    private ImageIcon loadLockIcon(final String iconName)
    {
        return (ImageIcon) new JGSwingCmd() { @Override public void run()
        {
            ImageIcon icon = PduiIcon.getIcon(iconName);
            int height = Math.max(Gui.getOptions().cellHeight, 15);
            double factor = (double)height / (double)icon.getIconHeight();
            int width = (int)((double)icon.getIconWidth() * factor);
            Image scaledImage = icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
            jgresult = new ImageIcon(scaledImage);
        }}.go();
    }
    
    /**
     * Chooses yellow for our lock, red for another's lock and green for every other state.
     * lockOwner must not be null because its length is read; an empty owner clears the tooltip.
     */
    public synchronized void setLockState(final int lockState, final String lockOwner)
	{
        new JGSwingCmd() { @Override public void run()
        {
            ImageIcon icon = null;
            if (lockState == Gui.LOCKED_BY_US)
                icon = theLockSelf;
            else if (lockState == Gui.LOCKED_BY_OTHER)
                icon = theLockOther;
            else
                icon = theLockNone;
            myLockDisplay.setIcon(icon);
            if (lockOwner.length() > 0)
                myLockDisplay.setToolTipText(Messages.getString("PduiStatusBar.GesperrtDurch") + lockOwner);
            else
                myLockDisplay.setToolTipText(null);
        }}.go();
	}

    public void setSecureState(boolean flag)
    {
        mySecureDisplay.setIcon(flag ? theSecureIcon : null);
        mySecureDisplay.setToolTipText(flag ? Messages.getString("PduiStatusBar.Secure") : null);
    }

    public JComponent getComponent()
	{
		return myGroup;
	}

	/**
	 * Rebuilds the prompt on each call: removeAll drops the previous question and answer controls,
	 * and the parent frame receives the new answer field's events and keys. With charOption the
	 * field takes one character and moves on by itself, and answer is not used. Otherwise an
	 * 80-wide field is prefilled with answer.
	 */
	public void switchToPromptMode(final String question, final String answer, final boolean charOption)
	{
        new JGSwingCmd() { @Override public void run()
        {
    		myPromptGroup.removeAll();

    		myPromptQuestion = new PduiStaticText(question);
    		myPromptGroup.add(myPromptQuestion);

    		if (charOption)
    		{
    			myPromptAnswer = new PduiEditText(1, 1);
    			myPromptAnswer.setAutonext(true);
            }
    		else
    		{
    			myPromptAnswer = new PduiEditText(80);
    			myPromptAnswer.setText(answer);
    		}
    		myPromptAnswer.setMainFrame(myParent);
    		myPromptAnswer.addEventListener(myParent);
            myPromptAnswer.addKeyListener(myParent);
    		myPromptGroup.add(myPromptAnswer);
            
            // Packing after the controls are added sizes the dialog to the new question; it is
            // then positioned before it becomes visible.
            myPromptDlg.pack();
    		myPromptDlg.setLocationRelativeTo(null);
            EventLoop.centerDialogOnScreenWithMouse(myPromptDlg);
            myPromptDlg.setVisible(true);
        }}.go();
	}

	public void switchToStatusMode()
	{
        new JGSwingCmd() { @Override public void run()
        {
    		myPromptDlg.setVisible(false);
            setTransactionActive(true);
        }}.go();
	}

	/**
	 * Returns the answer field of the latest prompt, or null before the first prompt.
	 */
	public PduiEditText getPromptAnswerControl()
	{
		return myPromptAnswer;
	}

	/**
	 * Indexes of FIELD_COUNT or more are dropped before anything is queued. For FIELD_PROGRESS, s
	 * must parse as an integer or parseInt throws inside the command. A positive value shows its
	 * number on the bar and stops the indeterminate animation; zero hides the number.
	 */
	public void setText(final String s, final int field)
	{
        if (field >= FIELD_COUNT)
            return;
        
        new JGSwingCmd() { @Override public void run()
        {
            if (field == FIELD_PROGRESS)
            {
                int n = Integer.parseInt(s);
                myProgressBar.setStringPainted(n > 0);
                myProgressBar.setValue(n);
                myProgressBar.setIndeterminate(false);
            }
            else
            {
                // message and input check fields are displayed in swapped order
                int i = field == 0 ? 1 : field == 1 ? 0 : field;
                // The cast holds because index FIELD_PROGRESS never reaches this branch;
                // FIELD_4GL_MESSAGE (0) thus writes the second label and FIELD_INPUT_CHECK (1) the
                // first.
                JLabel textField = (JLabel)myMessageFields[i];
                // An empty message is shown as a single space, keeping the label at the height of
                // a text line.
                textField.setText(s.length() == 0 ? " " : s);
            }
        }}.goLater();
	}

}
