/*
 * Reports the progress of a long task in a dialog that appears only when the task is expected to
 * take a while. Callers create a viewer with a maximum, call setProgress repeatedly and finally
 * call dispose. setProgress times from its first call and, once DECISION_TIME has passed,
 * extrapolates the total duration; it opens the dialog when that estimate exceeds POPUP_TIME.
 * While the dialog exists, each value updates the bar and the speed and remaining-time labels from
 * a SpeedCalculator.
 */
package zenderen.decorations;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import garvinia.SpeedCalculator;

import zenderen.Gui;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.PduiIcon;

public class ProgressViewer
{
    /**
     * Both are in milliseconds: the estimate above which the dialog opens, and the minimum elapsed
     * time before any estimate is made.
     */
    public static final int POPUP_TIME = 5000;
    public static final int DECISION_TIME = 500;
    
    private String myTitle;
    private String myText;
    private int myMaxValue;
    private JLabel myTextLabel;
    private JLabel mySpeedLabel;
    private JLabel myEtaLabel;
    private JProgressBar progressBar;
    private JDialog progressDialog;
    private SpeedCalculator speedCalculator = new SpeedCalculator();
    /**
     * Time of the first setProgress call, zero until then.
     */
    private long t0;
    
    public ProgressViewer(final String title, final String text, final int maxValue)
    {
        myTitle = title;
        myText = text;
        myMaxValue = maxValue;
        
        speedCalculator.setMaxValue(maxValue);
    }
    
    private void showProgressDialog()
    {
        // Without a display no dialog is built, so progressDialog stays null and setProgress keeps
        // returning early.
        if (GraphicsEnvironment.isHeadless())
            return;
        
        new JGSwingCmd() { @Override public void run()
        {
            progressDialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
            progressDialog.setTitle(myTitle);
            progressDialog.setAlwaysOnTop(true);
            
            // A NoSuchMethodError from setting the icon is swallowed, and the dialog goes on
            // without the icon.
            try { progressDialog.setIconImage(PduiIcon.getValdatoIcon()); }
            catch(NoSuchMethodError ex) { }
            
            myTextLabel = new JLabel(myText, JLabel.LEFT);
            mySpeedLabel = new JLabel("", JLabel.RIGHT);
            myEtaLabel = new JLabel("", JLabel.RIGHT);
            progressBar = new JProgressBar(0, myMaxValue);
    
            if (Gui.getLookAndFeel() != null && Gui.getLookAndFeel().isValdatoUI())
                Gui.getLookAndFeel().applyJProgressBar(progressBar);
            
            // Layout: the text spans two rows on the left, speed sits above remaining time on the
            // right, and the progress bar fills row 3 across all columns.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            
            progressDialog.getContentPane().setLayout(new GridBagLayout());
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.gridheight = 2;
            constraints.anchor = GridBagConstraints.FIRST_LINE_START;
            progressDialog.getContentPane().add(myTextLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.gridheight = 1;
            progressDialog.getContentPane().add(mySpeedLabel, constraints);
            constraints.gridy = 1;
            progressDialog.getContentPane().add(myEtaLabel, constraints);
            constraints.gridx = 0;
            constraints.gridy = 3;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            progressDialog.getContentPane().add(progressBar, constraints);
            
            progressDialog.pack();
            // The width is fixed at 400 pixels after packing; only the packed height is kept.
            progressDialog.setSize(400, progressDialog.getHeight());
            progressDialog.setLocationRelativeTo(null);
            progressDialog.setVisible(true);
        }}.go();
    }
    
    public void setText(final String text)
    {
        // Stored first so that a dialog built later starts with the new text; the label is updated
        // only if it exists.
        myText = text;
        new JGSwingCmd() { @Override public void run()
        {
            if (myTextLabel != null)
                myTextLabel.setText(myText);
        }}.go();
    }

    public void setProgress(final int value)
    {
        // The first call starts the clock, even with value 0, which then returns without
        // estimating.
        if (t0 == 0)
            t0 = System.currentTimeMillis();
        
        if (value == 0)
            return;
        
        // show the dialog only if the estimated total duration exceeds POPUP_TIME
        long dt = System.currentTimeMillis() - t0;
        // Uses integer division. Example: with max 5000 and value 100 at dt 600, 5000/100 = 50 and
        // 600*50 = 30000 > 5000, so the dialog opens. At value 1000 after the same 600 ms the
        // estimate is 3000, so it does not.
        if (progressDialog == null && dt > DECISION_TIME && (dt * (myMaxValue / value) > POPUP_TIME))
            showProgressDialog();
        
        if (progressDialog == null)
            return;
        
        // Each value goes to the bar and to speedCalculator, whose speed and remaining-time
        // strings fill the labels.
        new JGSwingCmd() { @Override public void run()
        {
            progressBar.setValue(value);
            speedCalculator.setValue(value);
            mySpeedLabel.setText(speedCalculator.getSpeed());
            myEtaLabel.setText(speedCalculator.getEta());
        }}.goLater();
    }
    
    public void dispose()
    {
        if (progressDialog != null)
        {
            // The field is cleared first, and the dialog is disposed through the local copy.
            final JDialog dialog = progressDialog;
            progressDialog = null;
            new JGSwingCmd() { @Override public void run()
            {
                dialog.dispose();
            }}.go();
        }
    }
    
    /**
     * Demo of 5000 steps at 10 ms each, about 50 seconds in all, so the dialog opens soon after
     * DECISION_TIME has passed.
     */
    public static void main(String[] args) throws Exception
    {
        final int max = 5000;
        ProgressViewer pv = new ProgressViewer("Titel", "Text", max);
        for (int i = 0; i < max; i++)
        {
            Thread.sleep(10);
            pv.setProgress(i);
        }
        pv.dispose();
    }
}
