/*
 * Installs one file from an argument "source;destination;mtime", where mtime is in seconds. An
 * existing destination is first renamed aside to a unique name ending in .instold. The source is
 * then copied, or extracted when its name ends in .bz2. On failure the renamed file is moved back;
 * on success the copy gets the given modification time and may be made executable, and every
 * .instold file in the destination directory is deleted. Results are "1" for success, "0" for
 * failure and "2" when the source is missing.
 */
package cyvafen.autoupdater;

import java.io.File;
import java.io.FilenameFilter;

import garvinia.GarviNia;

import cyvafen.PduiWorkPacket;

/**
 * Installs the new files
 */

public class Install extends PduiWorkPacket
{
    private     static final   String OLD_EXTENSION    = ".instold";
    
    /**
     * Deletes every file in dir whose name ends with .instold, including the backup made by the
     * current run.
     */
    private void     cleanOldFiles(File dir)
    {
        File  files[] = dir.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.endsWith(OLD_EXTENSION);
                }
            });
        
        for (File file : files)
            file.delete();
    }
    
    /**
     * Appends GarviNia.getUniqueNumber() and .instold to the name in the same directory, drawing
     * new numbers until the name is free, so no earlier backup is overwritten.
     */
    private File   getRenameTargetFile(File aFile)
    {
        File    ret;
        File    parent; 
        String  name;

        parent      = aFile.getParentFile();
        name        = aFile.getName();
        do
        {
            ret   = new File(parent, name + GarviNia.getUniqueNumber() + OLD_EXTENSION);
        }
        while (ret.exists());
            
        return ret;
    }
    
    public void    run()
    {
        try
        {
            String argument               = (String)getArgument();
            int    firstSeparatorPos      = argument.indexOf(';');
            int    secondSeparatorPos     = argument.indexOf(';', firstSeparatorPos+1);

            File    src                  = new File(argument.substring(0, firstSeparatorPos));
            File    dst                  = new File(argument.substring(firstSeparatorPos+1, 
                                                    secondSeparatorPos));
            // The mtime field must be a plain decimal long; a parse error lands in the catch and
            // yields "0".
            long    mtime                = Long.parseLong(argument.substring(
                                                    secondSeparatorPos +1));
    
            System.out.println(getClass().getName() + ": \"" + src + "\" --> \"" +
                               dst + "\" Mtime: " + mtime);
            
            if (!src.exists()) 
            {
                setResult("2");
                return;
            }
    
            File    old                  = dst.exists() ? getRenameTargetFile(dst) : null;
            // If the rename fails, the destination is left untouched and nothing is copied.
            if (old != null && !dst.renameTo(old))
            {
                System.err.println("Die Datei \"" + dst + "\" konnte nicht umbenannt werden.");
                setResult("0");
                return;
            }
            
            boolean result;
            if (src.getName().endsWith(".bz2"))
                result = GarviNia.extractBz2File(src, dst);
            else
                result = GarviNia.copyFile(src.getAbsolutePath(), dst.getAbsolutePath());
            
            // With no previous file there is nothing to restore, so a failed copy continues on to
            // set the time and reports "0" below.
            if (!result && old != null)
            {
                dst.delete();
                old.renameTo(dst);
                super.setResult("0");
                return;
            }
            
            /* Set executable for binary files; older runtimes lack setExecutable */
            try
            {
                // Only names ending in .exe, or exactly pdgatesvr, compared in lower case, are
                // marked. ownerOnly false grants execute permission to all users.
                if (dst.getName().toLowerCase().endsWith(".exe") ||
                        dst.getName().toLowerCase().equals("pdgatesvr"))
                    dst.setExecutable(true, false);
            } 
            catch (NoSuchMethodError e) {}

            // The seconds from the argument are scaled back to milliseconds for setLastModified.
            dst.setLastModified(mtime * 1000);
            super.setResult(result ? "1" : "0");
    
            cleanOldFiles(dst.getParentFile());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            super.setResult("0");
        }
    }
    
    static public void     main(String args[])
    {
        Install   d = new Install();
        d.setArgument("/home/exampleuser/deprc.sql;/home/exampleuser/test.txt");
        d.run();
        System.out.println(d.getResult());
    }
}
