/*
 * Shows a modal dialog for choosing a TWAIN source and JPEG quality, then fetches a scanned image
 * through the JalneBex native methods. Each static factory builds the dialog, and the constructor
 * blocks inside jbInit's setVisible(true) until the dialog is disposed. Only after that does the
 * factory read picPath, which acquireFromTwain sets from the native call. picPath stays null when
 * the user cancels, presses Escape, or the native library is not loaded.
 */
package jalnebex;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Diese Klasse stellt einen Dialog bereit, um ein Bild von einer Twain Quelle zu bekommen.
 * 
 * Dabei werden einige Methoden der Klasse JalneBex genutzt. Der Dialog wird über die
 * statischen Methoden 'getImageIcon()' bzw. 'getPicPath()' aufgerufen.
 */
public class JalneBexDialog extends JDialog implements KeyListener, ActionListener
{
  /**
   * Null until getImageFrom returns a path; after that it holds the path with ".jpg" appended.
   */
  private String picPath = null;
  JComboBox<Object> jComboBoxTwainSource = new JComboBox<>();
  JLabel jLabelSelect = new JLabel();
  JButton jButtonOk = new JButton();
  JButton jButtonCancle = new JButton();
  JTextField jTextFieldImageQuality = new JTextField();
  JLabel jLabelQuality = new JLabel();
  JLabel jLabelQualityInfo = new JLabel();
  JLabel jLabel1 = new JLabel();

  private JalneBexDialog(Dialog parent)
  {
    super(parent, "Bild von TWAIN Quelle holen...", true);
    jbInit();
  }

  private JalneBexDialog(Frame parent){
	  super(parent, "Bild von TWAIN Quelle holen...", true);
	  jbInit();
  }
  
  /**
   * Must run last in each constructor, because the final setVisible(true) on this modal dialog
   * does not return until dispose() is called.
   */
  private void jbInit()
  {
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    // With a null layout, every component appears only where its setBounds rectangle puts it.
    getContentPane().setLayout(null);
    jComboBoxTwainSource.setBounds(new Rectangle(95, 41, 236, 21));
    // Enter and Escape are handled only while the combo box or the quality field has focus, since
    // only these two register this listener.
    jComboBoxTwainSource.addKeyListener(this);
    jButtonOk.setBounds(new Rectangle(56, 111, 89, 25));
    jButtonOk.setText("OK");
    jButtonOk.addActionListener(this);
    jButtonCancle.setBounds(new Rectangle(211, 111, 89, 25));
    jButtonCancle.setText("Abbrechen");
    jButtonCancle.addActionListener(this);
    jLabelQualityInfo.setText("0 (Schlecht) - 100 (Sehr Gut)");
    jLabelQualityInfo.setBounds(new Rectangle(174, 72, 145, 15));
    jLabel1.setText("Scannen mit 24 Bit Farbtiefe erforderlich.");
    jLabel1.setBounds(new Rectangle(15, 15, 199, 15));
    setResizable(false);
    jLabelQuality.setText("JPEG Bildqualit\u00e4t:");
    jLabelQuality.setBounds(new Rectangle(10, 72, 82, 15));
    jTextFieldImageQuality.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldImageQuality.setBounds(new Rectangle(95, 69, 57, 21));
    jTextFieldImageQuality.addKeyListener(this);
    
    this.getContentPane().add(jLabelQualityInfo, null);
    this.getContentPane().add(jComboBoxTwainSource, null);
    this.getContentPane().add(jLabel1, null);
    this.getContentPane().add(jLabelSelect, null);
    this.getContentPane().add(jLabelQuality, null);
    this.getContentPane().add(jTextFieldImageQuality, null);
    this.getContentPane().add(jButtonCancle, null);
    this.getContentPane().add(jButtonOk, null);
    jLabelSelect.setText("TwainQuelle:");
    jLabelSelect.setBounds(new Rectangle(15, 44, 63, 15));
    // The native methods are called only after the library has loaded; otherwise the OK button is
    // disabled and a placeholder entry is shown instead.
    if(JalneBex.isInstalled())
    {
        jTextFieldImageQuality.setText(""+JalneBex.getImageQuality());
        ArrayList<Object> twainSources = JalneBex.getTwainSources();
        for(int i = 0; i < twainSources.size(); i++)
        {
          jComboBoxTwainSource.addItem(twainSources.get(i));
        }
        // JComboBox ignores this selection if the default source name is not among the listed
        // items, so the first source stays selected.
        jComboBoxTwainSource.setSelectedItem(JalneBex.getDefaultSource());
    }
    else
    {
        jComboBoxTwainSource.addItem("JalneBex nicht installiert");
        jButtonOk.setEnabled(false);
    }
    this.setSize(360, 170);
    this.setLocationRelativeTo(this.getOwner());
    this.setVisible(true);
  }

  /**
   * ImageIcon(String) loads the image before returning, so the temporary file can be deleted right
   * after and the icon still holds the picture.
   */
  private ImageIcon getImageIcon()
  {
    if(picPath == null)return null;
      ImageIcon ii = new ImageIcon(picPath);
      File tempFile = new File(picPath);
      if(tempFile.exists())
      {
        tempFile.delete();
      }
      return ii;
  }
  private String getPicPath()
  {
      return picPath;
  }
  private void acquireFromTwain()
  {
    // Guards the Enter-key path, which can still reach here while the OK button is disabled.
    if(!JalneBex.isInstalled())return;
      String sourceName = (String)jComboBoxTwainSource.getSelectedItem();
      try
      {
        // Any text that parses as an int, including negatives, is passed on; blank or non-numeric
        // text shows the message and returns with the dialog still open.
        JalneBex.setImageQuality(Integer.parseInt(jTextFieldImageQuality.getText()));
      }
      catch(NumberFormatException ex)
      {
        JOptionPane.showMessageDialog(this,
                                      "Bitte eine Zahl von 0 bis 100 als JPEG Bildqualit\u00e4t eingeben.",
                                      "Ung\u00fcltige Eingabe", JOptionPane.ERROR_MESSAGE);
        return;
      }
      picPath = JalneBex.getImageFrom(this.getTitle(), sourceName);
    if(picPath != null)
      {
        // Adds the ".jpg" suffix to the returned file, e.g. "scan1" becomes "scan1.jpg".
        new File(picPath).renameTo(new File(picPath + ".jpg"));
        picPath += ".jpg";
    }
    else
      {
        System.out.println( "Could not acquire image. Error codes is: " + JalneBex.getErrorCode());
    }
    // Disposing ends the modal wait in the constructor; the error message below is therefore shown
    // over the owner, not over this dialog.
    dispose();
    // Error code 1 is checked even when a path was returned.
    if(JalneBex.getErrorCode() == 1)
    { // Die Bildtiefe beim scannen muss auf 24 Bit eingestellt sein,
        // da bei JPEG nur 24 Bit unterstützt wird.
        JOptionPane.showMessageDialog(getOwner(),
                                      "Die Farbtiefe beim Scannen muss 24 Bit betragen, da JPEG Bilder nur 24 Bit Farbtiefe unterstützen",
                                      "Fehler beim erstellen des JPEG Bildes:", JOptionPane.ERROR_MESSAGE);
    }
  }
  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == jButtonCancle)
    {
      this.dispose();
    }
    else if(e.getSource() == jButtonOk)
    {
      acquireFromTwain();
    }
  }
  /**
   * Closing through Escape leaves picPath null, the same as Cancel.
   */
  public void keyPressed(KeyEvent e)
  {
    if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      this.dispose();
    }
  }
  public void keyReleased(KeyEvent e)
  {
  }
  public void keyTyped(KeyEvent e)
  {
      if(e.getKeyChar() == '\n')
      {
          acquireFromTwain();
      }
  }
    /**
     * Each factory returns only after the user has closed the dialog; a null result means no image
     * was acquired.
     */
    public static ImageIcon getImageIcon(Dialog parent)
    {
        return new JalneBexDialog(parent).getImageIcon();
    }
    public static ImageIcon getImageIcon(Frame parent)
    {
        return new JalneBexDialog(parent).getImageIcon();
    }
    /**
     * Returns null on cancel and leaves the renamed file for the caller to manage.
     */
    public static String getPicPath(Dialog parent)
    {
        return new JalneBexDialog(parent).getPicPath();
    }
    /**
     * Unlike the Dialog overload, maps a null path to an empty string.
     */
    public static String getPicPath(Frame parent)
    {
        String result = new JalneBexDialog(parent).getPicPath();
        return result == null?"":result;
    }
}
