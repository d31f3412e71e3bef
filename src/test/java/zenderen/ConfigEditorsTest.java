package zenderen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.Backend;

/**
 * D5: Setup and then ClientSetup edit the client's config file (each in its own
 * JVM, ClientSetup ends with System.exit); the client then logs in to the
 * server and database they wrote.
 */
@Timeout(180)
class ConfigEditorsTest {

	@TempDir
	Path dir;

	private void edit(String editor, String server, String port, String database) throws Exception {
		File log = dir.resolve(editor + ".txt").toFile();
		Process p = DesignerUi.start(dir.toFile(), log, "zenderen.DesignerUi", editor, "zenderen.ini", server, port, database);
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended, Files.readString(log.toPath()));
	}

	@Test
	void clientUsesTheEditedConfig() throws Exception {
		Path ini = dir.resolve("zenderen.ini");
		Files.writeString(ini, Files.readString(Path.of(DesignerUi.CONFIG)) + "\n[Hotkeys]\nf1,f1,1,nosync,\"Hilfe\",\"HELP\"\n");

		edit("setup", "127.0.0.1", "4800", "lager");
		String config = Files.readString(ini);
		assertTrue(config.startsWith("[Servers]\n\"Server\",\"127.0.0.1 4800\"\n\n[Databases]\nlager\n"), config);
		assertTrue(config.contains("f1,f1,1,nosync,\"Help\",\"HELP\""), config); // English

		Path scenario = Files.writeString(dir.resolve("ende.scn"), "aa\n");
		ServerSocket backend = Backend.start(0, "geheim", scenario.toFile());
		try {
			edit("clientsetup", "127.0.0.1", "" + backend.getLocalPort(), "kasse");
			config = Files.readString(ini);
			assertTrue(config.startsWith("[Servers]\n\"Server\",\"127.0.0.1 " + backend.getLocalPort() + "\"\n\n[Databases]\nkasse\n"), config);

			File log = dir.resolve("client.txt").toFile();
			Process client = DesignerUi.start(dir.toFile(), log, "zenderen.Gui", "zenderen.ini", "-user", "demo", "-pw", "geheim");
			boolean ended = client.waitFor(60, TimeUnit.SECONDS);
			client.destroyForcibly();
			assertTrue(ended, Files.readString(log.toPath()));
			assertTrue(Backend.PRINTED.contains("login \"demo\" \"kasse\" \"demo.4gi\" [] accepted"), Backend.PRINTED.toString());
		} finally {
			backend.close();
		}
	}
}
