/*
 * Ensures a directory path exists, creating missing parents, and reports "1" if it is a directory
 * afterwards, else "0".
 */
package cyvafen.autoupdater;

import java.io.File;

import cyvafen.PduiWorkPacket;

/**
 * Creates a directory including all not existing parent directories
 */

public class Mkdirr extends PduiWorkPacket
{
    public void    run()
    {
        File  aFile               = new File((String)super.getArgument());
        
        if (aFile.isDirectory())
        {
            setResult("1");
            return;
        }
        aFile.mkdirs();

        // Success is judged by isDirectory, not by the return of mkdirs, so a path that exists as
        // a plain file yields "0".
        setResult(aFile.isDirectory() ? "1" : "0");
    }
}
