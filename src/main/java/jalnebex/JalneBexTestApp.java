/*
 * Runs a test window with one button that opens the TWAIN dialog and shows the returned image in
 * the center label. Each press clears the previous image, blocks in JalneBexDialog.getImageIcon
 * until that modal dialog closes, and then shows the icon if one was returned.
 */
package jalnebex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Eine einfache Testapplikation um zu sehen ob JalneBex korrekt funktioniert.
 */
public class JalneBexTestApp extends JFrame implements ActionListener
{
    
    JLabel imageField = new JLabel();
    
    JButton okButton = new JButton("Scannen");
    
    public JalneBexTestApp(String title)
    {
        super(title);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.getContentPane().setLayout(new BorderLayout());
        JPanel northPanel = new JPanel(new FlowLayout());
        northPanel.add(okButton);
        this.getContentPane().add(northPanel, BorderLayout.NORTH);
        
        
        this.getContentPane().add(imageField, BorderLayout.CENTER);
        okButton.addActionListener(this);
        imageField.setHorizontalAlignment(SwingConstants.CENTER);
        imageField.setVerticalAlignment(SwingConstants.CENTER);
        imageField.setBorder(BorderFactory.createEtchedBorder());
    }
    public void actionPerformed(ActionEvent e)
    {
        imageField.setIcon(null);
        imageField.setText("Scanvorgang im gange");
        // Blocks here until the modal dialog is closed.
        ImageIcon myImage = JalneBexDialog.getImageIcon(this);
        // On cancel or failure, the status text stays and no image is shown.
        if(myImage == null)
        {
            return;
        }
        imageField.setText(null);
        imageField.setIcon(myImage);
    }
    
    public static void main(String[] args)
    {
        try
        {
            // If the system look and feel cannot be set, the default look and feel remains.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception e)
        {
        }
        JalneBexTestApp pa = new JalneBexTestApp("PdTwain Test Applikation");
        pa.setSize(800,600);
        pa.setVisible(true);
    }
    
    
}
