/*
 * Lists the names of the regular files directly inside the directory given as the argument, joined
 * by ';', and logs the request to standard output; a path that does not exist gives an empty
 * result and a message on standard error.
 */
package cyvafen;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Listet die Dateien eines Verzeichnisses auf,
 * getrennt durch ';'.
 *
 */
public class ListDirectory extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        File file = new File((String)super.getArgument());
        System.out.println("Listing Files in Directory: \"" + super.getArgument() + "\"");
        if (file.exists()) {
            // The filter keeps only entries that are plain files, so subdirectory names never
            // appear in the list.
            String[] filenames = file.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return new File(dir, name).isFile();
                }
            });
            StringBuffer sb = new StringBuffer();
            for (int i=0;i<filenames.length;i++) {
                sb.append(filenames[i] + ";");
            }
            // Removes the trailing separator, so files a.txt and b.txt give "a.txt;b.txt"; an
            // empty directory leaves "".
            if (sb.length() > 0) {
                sb.delete(sb.length()-1, sb.length());
            }
            super.setResult(sb.toString());
        }
        else {
            System.err.println("Directory not exists: \"" + super.getArgument() + "\"");
            super.setResult("");
        }
    }


    public static void main(String[] args) {
        ListDirectory ld = new ListDirectory();
        ld.setArgument("C:\\Programme");
        ld.run();
        System.out.println("Result: " + ld.getResult());
    }
}
