package zenderen.filetransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Collections;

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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenderen.Gui;
import zenderen.filetransfer.ftp.FTP;

/**
 * Upload as the client does it for the command eg (connect, send, logout), against Apache FtpServer and
 * Apache MINA SSHD on 127.0.0.1.
 */
class FileTransferTest {

	@TempDir
	Path dir;

	private Path myLocal;
	private byte[] myContent = "Rechnung 4711\n\u00e4\u00f6\u00fc\n".getBytes(StandardCharsets.UTF_8);
	private Path myRemoteHome;
	private SshServer mySshd;

	@BeforeEach
	void setUp() throws Exception {
		myLocal = dir.resolve("rechnung.txt");
		Files.write(myLocal, myContent);
		myRemoteHome = Files.createDirectory(dir.resolve("home"));
	}

	@AfterEach
	void tearDown() throws Exception {
		if (mySshd != null) {
			mySshd.stop(true);
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void ftpUploadsAndRejectsWrongPassword() throws Exception {
		int port = freePort();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("bob");
		user.setPassword("geheim");
		user.setHomeDirectory(myRemoteHome.toString());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(user);
		FtpServer server = serverFactory.createServer();
		server.start();
		try {
			FTP ftp = new FTP("127.0.0.1", "bob", "geheim", port);
			ftp.connect();
			assertTrue(ftp.send(myLocal.toString(), "upload.txt"));
			ftp.logout();
			assertArrayEquals(myContent, Files.readAllBytes(myRemoteHome.resolve("upload.txt")));

			FTP wrong = new FTP("127.0.0.1", "bob", "falsch", port);
			wrong.connect();
			assertFalse(wrong.send(myLocal.toString(), "wrong.txt"));
			wrong.logout();
			assertFalse(Files.exists(myRemoteHome.resolve("wrong.txt")));
		} finally {
			server.stop();
		}
	}

	/** Starts the SSH server and enters its host key in the known_hosts file that the options name. */
	private int startSshd() throws Exception {
		mySshd = SshServer.setUpDefaultServer();
		mySshd.setHost("127.0.0.1");
		mySshd.setPort(0);
		mySshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser")));
		mySshd.setPasswordAuthenticator((user, password, session) -> "bob".equals(user) && "geheim".equals(password));
		mySshd.setFileSystemFactory(new VirtualFileSystemFactory(myRemoteHome));
		mySshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		mySshd.setCommandFactory(new ScpCommandFactory());
		mySshd.start();

		KeyPair hostKey = mySshd.getKeyPairProvider().loadKeys(null).iterator().next();
		Path knownHosts = dir.resolve("known_hosts");
		Files.write(knownHosts, ("[127.0.0.1]:" + mySshd.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n").getBytes(StandardCharsets.US_ASCII));
		Gui.getOptions().sshKnownHosts = knownHosts.toString();
		Gui.getOptions().sshPrivateKey = dir.resolve("id_rsa").toString(); // none: password only
		return mySshd.getPort();
	}

	@Test
	void sftpUploadsAndRejectsWrongPassword() throws Exception {
		String host = "127.0.0.1:" + startSshd();

		SFTP sftp = new SFTP(host, "bob", "geheim");
		sftp.connect();
		assertTrue(sftp.send(myLocal.toString(), "/upload.txt"));
		sftp.logout();
		assertArrayEquals(myContent, Files.readAllBytes(myRemoteHome.resolve("upload.txt")));

		SFTP wrong = new SFTP(host, "bob", "falsch");
		wrong.connect();
		assertFalse(wrong.send(myLocal.toString(), "/wrong.txt"));
		wrong.logout();
		assertFalse(Files.exists(myRemoteHome.resolve("wrong.txt")));
	}

	@Test
	void sftpRefusesHostMissingFromKnownHosts() throws Exception {
		String host = "127.0.0.1:" + startSshd();
		Files.write(dir.resolve("known_hosts"), new byte[0]);

		SFTP sftp = new SFTP(host, "bob", "geheim");
		sftp.connect();
		assertFalse(sftp.send(myLocal.toString(), "/upload.txt"));
		sftp.logout();
		assertFalse(Files.exists(myRemoteHome.resolve("upload.txt")));
	}

	@Test
	void scpUploadsIntoDirectoryAndReportsServerError() throws Exception {
		String host = "127.0.0.1:" + startSshd();
		Files.createDirectory(myRemoteHome.resolve("in"));

		Scp scp = new Scp(host, "bob", "geheim");
		scp.connect();
		assertTrue(scp.send(myLocal.toString(), "/in"));
		// the server answers an error for a folder that does not exist
		assertFalse(scp.send(myLocal.toString(), "/fehlt/x.txt"));
		scp.logout();
		assertArrayEquals(myContent, Files.readAllBytes(myRemoteHome.resolve("in/rechnung.txt")));
	}
}
