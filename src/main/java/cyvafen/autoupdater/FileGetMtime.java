/*
 * Reports a file's last-modified time in whole seconds, as a long rather than a string.
 */
package cyvafen.autoupdater;

import java.io.File;

import cyvafen.PduiWorkPacket;

/**
 * Gets the modification time of a given file in seconds
 */

public class FileGetMtime extends PduiWorkPacket
{
    public void    run()
    {
        File  aFile               = new File((String)super.getArgument());

        // lastModified gives milliseconds, and 0 for a missing file, so the result is 0 in that
        // case. Integer division truncates, so 5999 ms becomes 5.
        super.setResult(aFile.lastModified() / 1000);
    }
    
    static public void     main(String args[])
    {
        FileGetMtime   d = new FileGetMtime();
        d.setArgument("/home/exampleuser");
        d.run();
        System.out.println(d.getResult());
    }
}
