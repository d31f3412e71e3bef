package tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InsertLibTest {

    @TempDir
    Path dir;

    @Test
    void rewritesTheMakefilesBelowTheFolder() throws Exception {
        List<String> makefile = Arrays.asList(
                "kunden: kunden.o",
                "\tcc -o kunden kunden.o \\",
                "     -L../../pduiback -lpduiback \\",
                "     -L../../prolib/alt -lprolibpam \\",
                "     -lm");
        Files.createDirectories(dir.resolve("kunden/sub"));
        Files.createDirectories(dir.resolve("prolibpam"));
        Files.write(dir.resolve("kunden/sub/Makefile"), makefile);
        Files.write(dir.resolve("prolibpam/makefile"), makefile);
        Files.write(dir.resolve("kunden/notes.txt"), makefile);

        InsertLib.search(dir.toFile());

        assertEquals(Arrays.asList(
                "kunden: kunden.o",
                "\tcc -o kunden kunden.o \\",
                "     -L../../pduiback -lpduiback \\",
                "     -L../../PAM/prolibpam -lprolibpam \\",
                "     -lm"), Files.readAllLines(dir.resolve("kunden/sub/Makefile")));
        // prolib folders and other files stay as they are
        assertEquals(makefile, Files.readAllLines(dir.resolve("prolibpam/makefile")));
        assertEquals(makefile, Files.readAllLines(dir.resolve("kunden/notes.txt")));
    }
}
