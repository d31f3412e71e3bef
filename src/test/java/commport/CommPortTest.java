package commport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** P1: CommPort's main reads com2: and writes com3:, here the two ends of a socat pty pair in the working folder. */
class CommPortTest {

    @TempDir
    Path dir;

    private Process socat;

    @AfterEach
    void stopSocat() {
        if (socat != null) {
            socat.destroy();
        }
    }

    /** starts "java commport.CommPort args" in dir, with the classes and the native library of this run */
    private Process commPort(String name, String... args) throws Exception {
        List<String> libraryPath = new ArrayList<>();
        for (String entry : System.getProperty("java.library.path").split(File.pathSeparator)) {
            libraryPath.add(new File(entry).getAbsolutePath());
        }
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + String.join(File.pathSeparator, libraryPath),
                "-cp", Path.of(CommPort.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
                "commport.CommPort"));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(name).toFile()).start();
    }

    private String output(String name) throws Exception {
        return Files.readString(dir.resolve(name));
    }

    @Test
    void writtenTextArrivesAtTheOtherPort() throws Exception {
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("com2:"),
                "pty,raw,echo=0,link=" + dir.resolve("com3:")).start();
        for (int i = 0; i < 100 && !(Files.exists(dir.resolve("com2:")) && Files.exists(dir.resolve("com3:"))); i++) {
            Thread.sleep(50);
        }

        Process reader = commPort("read.txt", "read");
        for (int i = 0; i < 200 && !output("read.txt").contains("com2: is open"); i++) {
            Thread.sleep(50);
        }
        Process writer = commPort("write.txt", "write", "Hallo Welt");
        assertTrue(writer.waitFor(10, TimeUnit.SECONDS));
        assertTrue(output("write.txt").contains("com3: is open"), output("write.txt"));

        boolean done = reader.waitFor(10, TimeUnit.SECONDS);
        reader.destroy();
        assertTrue(done, output("read.txt"));
        assertTrue(output("read.txt").contains("read :[72, 97, 108, 108, 111]"), output("read.txt"));
    }

    @Test
    void missingPortIsReportedAndReadsNothing() throws Exception {
        Process reader = commPort("read.txt", "read");
        assertTrue(reader.waitFor(10, TimeUnit.SECONDS));
        assertEquals("pdcplib.dll loaded\ncould not open com2:\nread :[]\n", output("read.txt"));
    }
}
