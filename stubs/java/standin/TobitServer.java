/*
 * Stand-in for the Tobit David (DvISE) fax and mail server, which watches a folder for the control files
 * that fax.TobitFaxService (*.fax) and mail.TobitMailer (*.mail) write there. Once a control file is
 * complete (size > 0 and unchanged between two looks) it reads its @@ lines (IBM850) and "sends" the job:
 * it prints the numbers or addresses, the subject and the files, and keeps a copy of the control file and of
 * the rendered file or attachments in <folder>/sent. Then it deletes the rendered file (@@AUTODEL) and the
 * attachments marked ",DEL", and answers as David does:
 *   fax:  the control file is renamed to its name without extension when sent, to <name>.ERR when not;
 *   mail: it writes <name>.$$$ with the lines "1" (done), error code (0 sent, 1 failed), "", description,
 *         and removes the control file.
 * A job fails when one of its numbers or addresses matches the regular expression given as second
 * argument, or when a file it names is missing.
 *
 * Start: java standin.TobitServer <folder> [<regex of numbers/addresses that fail, e.g. ^0666>]
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TobitServer implements Runnable {

    private static final Charset IBM850 = Charset.forName("IBM850");

    private final File myFolder;
    private final File mySentFolder;
    private final Pattern myFailing;
    private final Map<File, Long> mySizes = new HashMap<File, Long>();

    public TobitServer(File folder, String failing) {
        myFolder = folder;
        mySentFolder = new File(folder, "sent");
        mySentFolder.mkdirs();
        myFailing = failing == null ? null : Pattern.compile(failing);
    }

    public static void main(String[] args) {
        System.out.println("Tobit-Stand-in überwacht " + new File(args[0]).getAbsolutePath());
        new TobitServer(new File(args[0]), args.length > 1 ? args[1] : null).run();
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            File[] files = myFolder.listFiles((dir, name) -> name.endsWith(".fax") || name.endsWith(".mail"));
            for (File file : files == null ? new File[0] : files) {
                Long before = mySizes.put(file, file.length());
                if (file.length() > 0 && before != null && before == file.length()) {
                    mySizes.remove(file);
                    try {
                        handle(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void handle(File control) throws IOException {
        String name = control.getName();
        String base = name.substring(0, name.lastIndexOf('.'));
        boolean fax = name.endsWith(".fax");
        List<String> recipients = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        List<String> toDelete = new ArrayList<String>();
        String subject = "";
        boolean autoDel = false;
        for (String line : Files.readAllLines(control.toPath(), IBM850)) {
            if (line.startsWith("@@NUMMERNLISTE ")) {
                recipients.add(line.substring(15).trim());
            } else if (line.startsWith("@@BETREFF ")) {
                subject = line.substring(10);
            } else if (line.startsWith("@@RENDERFILE ")) {
                files.add(line.substring(13).trim());
            } else if (line.startsWith("@@ATTACH ")) {
                String[] parts = line.substring(9).trim().split(",");
                files.add(parts[0]);
                if (parts.length > 1 && parts[1].equalsIgnoreCase("DEL")) {
                    toDelete.add(parts[0]);
                }
            } else if (line.trim().equals("@@AUTODEL")) {
                autoDel = true;
            }
        }
        if (autoDel) {
            toDelete.addAll(files);
        }

        String error = null;
        for (String recipient : recipients) {
            if (myFailing != null && myFailing.matcher(recipient.split("\\|")[0]).find()) {
                error = "Zustellung an " + recipient + " fehlgeschlagen";
            }
        }
        for (String file : files) {
            if (!new File(file).isFile()) {
                error = "Datei nicht gefunden: " + file;
            }
        }
        if (recipients.isEmpty()) {
            error = "Keine Empfänger";
        }

        if (error == null) {
            for (String file : files) {
                Files.copy(new File(file).toPath(), new File(mySentFolder, new File(file).getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            Files.copy(control.toPath(), new File(mySentFolder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println((fax ? "Fax" : "Mail") + " " + name + " an " + recipients + ", Betreff \"" + subject
                    + "\", Dateien " + files);
        } else {
            System.out.println((fax ? "Fax" : "Mail") + " " + name + " nicht gesendet: " + error);
        }
        for (String file : toDelete) {
            new File(file).delete();
        }

        if (fax) {
            Files.move(control.toPath(), new File(myFolder, error == null ? base : base + ".ERR").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } else {
            File temp = new File(myFolder, base + ".tmp$");
            Files.write(temp.toPath(), ("1\n" + (error == null ? 0 : 1) + "\n\n" + (error == null ? "OK" : error) + "\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            Files.move(temp.toPath(), new File(myFolder, base + ".$$$").toPath(), StandardCopyOption.ATOMIC_MOVE);
            control.delete();
        }
    }
}
