package zenderen;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** Test helper for the work packet jobs: scenarios in the test's folder, extra options, the desktop stand-in's log. */
final class Packets {

    private Packets() {
    }

    /** Writes the scenario lines to dir/test.scn. */
    static File scenario(Path dir, String... lines) throws IOException {
        return Files.write(dir.resolve("test.scn"), Arrays.asList(lines), StandardCharsets.UTF_8).toFile();
    }

    /** The scenario lines that run a work packet (waiting) and wait for its reply. */
    static String az(String packet, String argument) {
        return "az " + packet + " \"" + argument + "\" 1\nwait az";
    }

    /** Adds "name=value" lines to the [Gui] section of the config file. */
    static Path gui(Path ini, String... lines) throws IOException {
        String text = new String(Files.readAllBytes(ini), StandardCharsets.UTF_8);
        Files.write(ini, text.replace("[Gui]\n", "[Gui]\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return ini;
    }

    /** Waits until the desktop stand-in (stubs/desktop/standin-open) was asked to open this; false after 10 s. */
    static boolean opened(String what) throws Exception {
        String dir = System.getenv("STANDIN_LOG_DIR") != null ? System.getenv("STANDIN_LOG_DIR")
                : System.getenv("TMPDIR") != null ? System.getenv("TMPDIR") : "/tmp";
        File log = new File(dir, "desktop.log");
        for (int i = 0; i < 100; i++) {
            if (log.exists() && Files.readAllLines(log.toPath(), StandardCharsets.UTF_8).contains(what)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
