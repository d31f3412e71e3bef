/*
 * Classifies a file by its first five bytes as "windows", "linux32", "linux64" or "mac". When
 * nothing matches or the file cannot be read, the preset default result stays.
 */
package cyvafen.autoupdater;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

import cyvafen.PduiWorkPacket;

/**
 * Gets the target OS of a given file 
 */

public class FileGetOS extends PduiWorkPacket
{
    public void    run()
    {
        char    magic[]    = new char[5];
        
        super.setResult("unkown");
        
        try
        {
            // ISO-8859-1 maps each byte to the char of the same value, so the comparisons with
            // 0x7F, 0xCF and 0xFA see raw byte values.
            FileReader  f       = 
                new FileReader(new File((String)super.getArgument()), StandardCharsets.ISO_8859_1);

            // A file shorter than five bytes leaves the remaining magic entries as zero chars,
            // which fail the checks on index 4.
            f.read(magic, 0, 5);
            f.close();
            
            if (magic[0] == 'M' && magic[1] == 'Z')
                super.setResult("windows");

            else if (magic[0] == 0x7F && magic[1] == 'E' && magic[4] == 0x01)
                super.setResult("linux32");

            else if (magic[0] == 0x7F && magic[1] == 'E' && magic[4] == 0x02)
                super.setResult("linux64");

            else if (magic[0] == 0xCF && magic[1] == 0xFA || 
                     magic[1] == 0xCF && magic[0] == 0xFA)
                super.setResult("mac");
        }
        catch (Exception e) {}
    }
}
