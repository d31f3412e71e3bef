package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.Packets.az;
import static zenderen.StandInClient.await;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.stream.Stream;

import org.apache.tools.bzip2.CBZip2OutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * C11, autoupdater: file times, the target system of a program file, folders, installing (.bz2) files and
 * running a module that logs in to the backend on its own (az cyvafen.autoupdater.*).
 */
@Timeout(120)
class PacketAutoupdaterTest {

    @TempDir
    Path dir;

    @Test
    void autoupdaterPackets() throws Exception {
        Path old = Files.write(dir.resolve("alt.txt"), "x".getBytes());
        Files.setLastModifiedTime(old, FileTime.fromMillis(1700000000000L));
        Path mac = Files.write(dir.resolve("mac"), new byte[] { (byte) 0xcf, (byte) 0xfa, (byte) 0xed, (byte) 0xfe, 7 });
        Path windows = Files.write(dir.resolve("prg.exe"), new byte[] { 'M', 'Z', (byte) 0x90, 0, 3 });
        Path linux32 = Files.write(dir.resolve("prg32"), new byte[] { 0x7f, 'E', 'L', 'F', 1 });
        Path text = Files.write(dir.resolve("text"), "Hallo".getBytes());
        Path bz2 = dir.resolve("pdgatesvr.bz2");
        try (OutputStream out = Files.newOutputStream(bz2)) {
            out.write("BZ".getBytes()); // what CBZip2OutputStream leaves out
            try (OutputStream packed = new CBZip2OutputStream(out)) {
                packed.write("#!/bin/sh\necho neu\n".getBytes());
            }
        }
        Path programs = dir.resolve("programme/bin");
        Path gatesvr = programs.resolve("pdgatesvr");
        Files.write(dir.resolve("modul.exe.scn"), "ci 42\naa\n".getBytes()); // the module's program at the backend
        try (StandInClient client = new StandInClient(dir.resolve("test.scn").toFile())) {
            Packets.scenario(dir,
                az("cyvafen.autoupdater.FileGetMtime", old.toString()),
                az("cyvafen.autoupdater.FileGetOS", mac.toString()),
                az("cyvafen.autoupdater.FileGetOS", windows.toString()),
                az("cyvafen.autoupdater.FileGetOS", linux32.toString()),
                az("cyvafen.autoupdater.FileGetOS", "/bin/sh"),
                az("cyvafen.autoupdater.FileGetOS", text.toString()),
                az("cyvafen.autoupdater.Mkdirr", programs.toString()),
                az("cyvafen.autoupdater.Mkdirr", old.toString()),
                az("cyvafen.autoupdater.Install", text + ";" + gatesvr + ";1600000000"),
                az("cyvafen.autoupdater.Install", bz2 + ";" + gatesvr + ";1700000000"),
                az("cyvafen.autoupdater.Install", dir.resolve("fehlt.bz2") + ";" + gatesvr + ";1700000000"),
                az("cyvafen.autoupdater.RunModule", "127.0.0.1;" + client.port + ";demo;demo;geheim;modul rechnung 4711"),
                az("cyvafen.autoupdater.RunModule", "127.0.0.1;" + client.port + ";demo;demo;falsch;modul"),
                "aa");
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals("reply az \"1700000000\"", await("reply az"));
            assertEquals("reply az \"mac\"", await("reply az"));
            assertEquals("reply az \"windows\"", await("reply az"));
            assertEquals("reply az \"linux32\"", await("reply az"));
            assertEquals("reply az \"linux" + System.getProperty("sun.arch.data.model") + "\"", await("reply az"));
            assertEquals("reply az \"unkown\"", await("reply az"));

            assertEquals("reply az \"1\"", await("reply az"));
            assertTrue(Files.isDirectory(programs));
            assertEquals("reply az \"0\"", await("reply az")); // a file is in the way

            assertEquals("reply az \"1\"", await("reply az"));
            assertEquals("Hallo", Files.readString(gatesvr));
            assertEquals("reply az \"1\"", await("reply az")); // unpacked over the old one, which is removed
            assertEquals("#!/bin/sh\necho neu\n", Files.readString(gatesvr));
            assertEquals(1700000000000L, Files.getLastModifiedTime(gatesvr).toMillis());
            assertTrue(Files.isExecutable(gatesvr));
            try (Stream<Path> files = Files.list(programs)) {
                assertEquals(1, files.count());
            }
            assertEquals("reply az \"2\"", await("reply az")); // no source: the installed file stays
            assertEquals("#!/bin/sh\necho neu\n", Files.readString(gatesvr));

            assertEquals("login \"demo\" \"demo\" \"modul.exe\" [rechnung, 4711] accepted", await("login \"demo\" \"demo\" \"modul.exe\""));
            assertEquals("reply az \"42\"", await("reply az")); // the module's exit code
            assertEquals("login \"demo\" \"demo\" \"modul.exe\" [] refused", await("login"));
            assertEquals("reply az \"-42\"", await("reply az"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
