package zenderen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.window;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * C9: stubs/backend/files.scn sends files to the client (plain and bz2), fetches them back, checks files, fills the
 * image cache, scales an image and has the client upload by FTP, SFTP and SCP to servers on 127.0.0.1.
 */
@Timeout(120)
class FileExchangeTest {

    @TempDir
    Path dir;

    @Test
    void filesArrive() throws Exception {
        byte[] kunden = Files.readAllBytes(new File("stubs/backend/kunden.txt").toPath());
        Path local = Files.createDirectory(dir.resolve("client"));
        Path remote = Files.createDirectory(dir.resolve("remote"));
        int ftpPort;
        try (ServerSocket free = new ServerSocket(0)) {
            ftpPort = free.getLocalPort();
        }
        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        ftpFactory.addListener("default", listener.createListener());
        BaseUser bob = new BaseUser();
        bob.setName("bob");
        bob.setPassword("geheim");
        bob.setHomeDirectory(remote.toString());
        bob.setAuthorities(Collections.singletonList(new WritePermission()));
        ftpFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        ftpFactory.getUserManager().save(bob);
        FtpServer ftp = ftpFactory.createServer();
        ftp.start();
        SshServer ssh = SshServer.setUpDefaultServer();
        ssh.setHost("127.0.0.1");
        ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser")));
        ssh.setPasswordAuthenticator((user, password, session) -> "bob".equals(user) && "geheim".equals(password));
        ssh.setFileSystemFactory(new VirtualFileSystemFactory(remote));
        ssh.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        ssh.setCommandFactory(new ScpCommandFactory());
        ssh.start();
        KeyPair hostKey = ssh.getKeyPairProvider().loadKeys(null).iterator().next();
        Path knownHosts = Files.write(dir.resolve("known_hosts"),
                ("[127.0.0.1]:" + ssh.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n").getBytes(StandardCharsets.US_ASCII));
        for (String name : new String[] {"logo.prf", "kunden.txt", "kunden.txt.bz2", "valdato.png"}) {
            Files.copy(new File("stubs/backend", name).toPath(), dir.resolve(name));
        }
        File scenario = StandInClient.scenario(dir, "files.scn", "/tmp/zenderen", local.toString(),
                "2121", "" + ftpPort, "2222", "" + ssh.getPort());
        try (StandInClient client = new StandInClient(scenario)) {
            Path ini = client.config(dir);
            Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.UTF_8).replace("[Gui]\n", "[Gui]\nimageCacheDir=\""
                    + dir.resolve("cache") + "/\"\nsshKnownHosts=\"" + knownHosts + "\"\n").getBytes(StandardCharsets.UTF_8));
            client.start(ini.toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals("reply ax \"1\"", await("reply ax"));
            assertArrayEquals(kunden, Files.readAllBytes(local.resolve("entpackt/kunden.txt"))); // bz2 unpacked
            assertEquals("reply ax \"0\"", await("reply ax"));
            assertEquals("reply ct \"Kunde 4711;M\u00fcller;Ulm\\nKunde 4712;Schulze;Bonn\\n\"", await("reply ct"));
            assertTrue(await("reply ct").startsWith("reply ct \"BZh91AY&SY"));
            assertEquals("reply ct \"\"", await("reply ct")); // deleted after sending
            assertFalse(Files.exists(local.resolve("kunden.txt")));

            Path cached = dir.resolve("cache/bilder/valdato.png");
            assertEquals("reply cu \"" + cached + "\"", await("reply cu"));
            String scaled = await("reply cv");
            assertEquals(100, ImageIO.read(new File(scaled.substring(10, scaled.length() - 1))).getWidth());
            assertEquals("reply cu \"\"", await("reply cu")); // from the cache now
            assertArrayEquals(Files.readAllBytes(new File("stubs/backend/valdato.png").toPath()), Files.readAllBytes(cached));
            assertEquals("reply cv \"\"", await("reply cv"));

            for (String sent : new String[] {"1", "0", "1", "1", "0"}) {
                assertEquals("reply eg \"" + sent + "\"", await("reply eg"));
            }
            for (String name : new String[] {"ftp.txt", "sftp.txt", "scp.txt"}) {
                assertArrayEquals(kunden, Files.readAllBytes(remote.resolve(name)));
            }
            assertFalse(Files.exists(remote.resolve("falsch.txt")));

            click((JDialog) window(w -> w instanceof JDialog && "C9".equals(((JDialog) w).getTitle())), "OK");
            assertEquals("reply aa \"ok\"", await("reply aa"));
        } finally {
            ftp.stop();
            ssh.stop(true);
        }
    }
}
