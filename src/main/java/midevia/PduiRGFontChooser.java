/*
 * Wraps an editable font-name combo box that snaps any typed or picked name to an entry of the
 * given list and then notifies one external listener. setFontName changes the selection without
 * this snapping and without the notification.
 */
package midevia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PduiRGFontChooser extends JComponent implements ActionListener
{
    // Data
    private String myFontName;
    private String[] myFontList;

    // Listener
    private ActionListener myActionListener;

    private String myActionCommand;

    // Components
    private JComboBox<String> myFontBox;

    public PduiRGFontChooser(String fontName, String[] fontList)
    {
        super();

        // initialize
        myFontName = fontName;
        // The caller's array is kept as given; actionPerformed resolves names against it.
        myFontList = fontList;
        myActionCommand = null;

        // XY-Layout
        setLayout( new XYLayout( 0, 0 ) );

        // Fonts
        myFontBox = new JComboBox<String>( myFontList );
        myFontBox.setEditable( true );
        myFontBox.setToolTipText( "Auswahl Schriftart" );
        myFontBox.addActionListener( this );
        // Select starting font
        myFontBox.setSelectedItem( myFontName );
        add( "0,0", myFontBox );

        // Preferred size taken from the combo box
        setPreferredSize( new Dimension( (int) myFontBox.getPreferredSize().getWidth(), (int) myFontBox.getPreferredSize().getHeight() ) );
    }

    /**
     * Matches the trimmed text case-insensitively, so " arial " selects "Arial" if it is listed.
     * With no match the first list entry is chosen, which requires a non-empty list. The relayed
     * event carries the basic command if one is set; otherwise the original event is passed on.
     */
    public void actionPerformed(ActionEvent e)
    {
        String s = ((String) myFontBox.getSelectedItem()).trim();
        String font = null;
        for( int i = 0; i < myFontList.length; i++ )
        {
            if( myFontList[i].equalsIgnoreCase( s ) )
            {
                font = myFontList[i];
                break;
            }
        }
        myFontBox.setSelectedItem( (font == null) ? myFontList[0] : font );
        myFontName = (String) myFontBox.getSelectedItem();
        // Call destination
        if( myActionListener != null )
        {
            if( myActionCommand != null )
            {
                myActionListener.actionPerformed( new ActionEvent( e.getSource(),
                        e.getID(),
                        myActionCommand,
                        e.getModifiers() ) );
            }
            else
            {
                myActionListener.actionPerformed( e );
            }
        }
    }

    public void setActionListener(ActionListener listener)
    {
        myActionListener = listener;
    }

    public void setBasicActionCommand(String actionCommand)
    {
        myActionCommand = new String( actionCommand );
    }

    /**
     * Sets the combo box's own command, which the listener sees only when no basic command is set.
     */
    public void setActionCommand(String command)
    {
        myFontBox.setActionCommand( command );
    }

    public String getActionCommand()
    {
        return myFontBox.getActionCommand();
    }

    public void setLocation(int x, int y)
    {
        super.setLocation( x, y );
    }

    public String getFontName()
    {
        return myFontName;
    }

    public void setFontName(String fontName)
    {
        // Removing this object first keeps the programmatic selection from running actionPerformed
        // and notifying the listener.
        myFontBox.removeActionListener( myActionListener );
        myFontBox.removeActionListener( this );
        myFontBox.setSelectedItem( fontName );
        myFontName = (String) myFontBox.getSelectedItem();
        myFontBox.addActionListener( this );
    }

    public void setEnabled(boolean isEnabled)
    {
        myFontBox.setEnabled( isEnabled );
    }
}
