package midevia;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import garvinia.GarviNia;

public class PduiRGFileDataImport extends PduiRGDataImport
{
    private JFrame myFrame;
    private String myFilePath;

    public PduiRGFileDataImport()
    {
        super();

        myFilePath = "";
    }

    /**
     * Uses the given frame as parent of the file dialog
     */
    public PduiRGFileDataImport(JFrame frame)
    {
        this();

        myFrame = frame;
    }

    /**
     * Open Merge File
     */
    public PduiRGFileDataImport(String filePath)
    {
        this();

        // A null path leaves the import closed.
        if( filePath != null )
        {
            myFilePath = filePath;
            openFile();
        }
    }

    /**
     * Open file dialog
     * Opens the selected merge file if the dialog was approved
     *
     * @return True - If the reader was successfully created
     * False - if there was an error
     */
    public boolean openDialog()
    {
        // Create new fileselect Dialog
        JFileChooser fc = new JFileChooser();
        fc.setDialogType( JFileChooser.OPEN_DIALOG );
        PduiRGExtensionFileFilter ff = new PduiRGExtensionFileFilter( "rgm", "Reportgenerator Merge Dateien" );
        fc.addChoosableFileFilter( ff );
        fc.setDialogTitle( "Mergedatei öffnen..." );
        fc.setAcceptAllFileFilterUsed( false );
        // The last merge file chosen is preselected.
        fc.setSelectedFile( new File( PduiRGBuilder.getLastMergeFilename() ) );

        // Show open dialog
        if( fc.showOpenDialog( myFrame ) == JFileChooser.APPROVE_OPTION )
        {
            // File selected
            myFilePath = fc.getSelectedFile().getAbsolutePath();
            PduiRGBuilder.setLastMergeFilename( myFilePath );
            // Try to create reader
            openFile();
        }
        // After a cancel, a file opened earlier stays open and the result below is still true.
        fc.setCurrentDirectory(null);
        fc.setSelectedFile(null);
        // Remove filters
        fc.removeChoosableFileFilter( ff );
        // Give successcode
        return isOpen();
    }

    /**
     * Open file stream
     */
    private void openFile()
    {
        try
        {
            // Closing first releases the previous stream. The charset is guessed from the file
            // before the stream is opened with it. On failure the error is printed and the import
            // stays closed.
            close();
            Charset c = GarviNia.guessCharset(new File(myFilePath));
            super.setInputStream(new FileInputStream(myFilePath), c);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Methode liefert einen Stream auf den Anfang der Datei
     */
    public void reset()
    {
        // Both branches reopen the file, since the stream only reads forward. With an empty path
        // the reopen fails and the import stays closed.
        if( isOpen() == true )
        {
            try
            {
                openFile();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            openFile();
        }
    }
}
