package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * D4: the designer's batch options on src/test/resources/zenderen/demo.prf (a
 * label, an edit field with help texts for the manual and for the module
 * "lager", a button, a form help text and a hot key), each run in its own JVM
 * because main ends with System.exit.
 */
@Timeout(300)
class DesignerCommandLineTest {

	@TempDir
	Path dir;

	/** Runs PduiBuilder.main with the arguments in dir and returns its output. */
	private String designer(String... args) throws Exception {
		List<String> all = new ArrayList<String>(List.of("-cfg", new File(DesignerUi.CONFIG).getAbsolutePath()));
		all.addAll(List.of(args));
		File log = dir.resolve("out.txt").toFile();
		Process p = DesignerUi.start(dir.toFile(), log, "zenderen.PduiBuilder", all.toArray(new String[0]));
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended && p.exitValue() == 0, Files.readString(log.toPath()));
		return Files.readString(log.toPath());
	}

	private Path demo(String name) throws Exception {
		for (String ext : new String[] { ".prf", ".prh" })
			Files.copy(Path.of("src/test/resources/zenderen/demo" + ext), dir.resolve(name + ext), StandardCopyOption.REPLACE_EXISTING);
		return dir.resolve(name + ".prf");
	}

	private static String read(Path p) throws Exception {
		return new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
	}

	@Test
	void batchOptionsWorkOnForms() throws Exception {
		demo("demo");
		String strings = designer("-file", "demo.prf", "-printstrings", "1");
		assertTrue(strings.contains("\"Kundennummer\"\n\"Suchen\"") || strings.contains("\"Suchen\"\n\"Kundennummer\""), strings);

		designer("-file", "demo.prf", "-writelatex", "handbuch.tex", "-latextoken", "lager");
		String tex = Files.readString(dir.resolve("handbuch.tex"));
		assertTrue(tex.startsWith("\\subsection{Allgemeines}\n\\includegraphics[scale=0.4]{handbuch_1.jpg}"), tex);
		assertTrue(tex.contains("Hier werden Kunden gesucht."), tex);
		assertTrue(tex.contains("\\item[1.1]\nDie Nummer im Lager."), tex);
		assertNotNull(ImageIO.read(dir.resolve("handbuch_1.jpg").toFile()));

		designer("-file", "demo.prf", "-properties", "1");
		String properties = Files.readString(dir.resolve("demo.properties"));
		assertTrue(properties.contains("Kundennummer=Kundennummer\n") && properties.contains("Suchen=Suchen\n"), properties);
		assertTrue(read(dir.resolve("demo.prf")).contains("6 Suchen0 12 Kundennummer"));

		// the label gets the ID of the button; -checkids gives it a new one
		Path twice = demo("doppelt");
		List<String> ids = ids(twice);
		Files.write(twice, read(twice).replace(ids.get(2), ids.get(0)).getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(designer("-file", "doppelt.prf", "-checkids", "1").contains("Fixed duplicate ID " + ids.get(0)));
		assertEquals(3, ids(twice).stream().distinct().count());

		// every form of a folder is saved again, now under its own name
		Files.createDirectory(dir.resolve("masken"));
		Files.move(demo("a"), dir.resolve("masken/a.prf"));
		Files.move(demo("b"), dir.resolve("masken/b.prf"));
		designer("-file", "masken", "-save", "1");
		assertTrue(read(dir.resolve("masken/a.prf")).contains("\n5 a.prf\n"));
		assertTrue(read(dir.resolve("masken/b.prf")).contains("\n5 b.prf\n"));

		designer("-import", new File("src/test/resources/zenderen/kunden.per").getAbsolutePath());
		assertTrue(read(dir.resolve("kunden.prf")).contains("8 kundennr"));
	}

	/** The IDs of the controls in the main group of a form. */
	private static List<String> ids(Path prf) throws Exception {
		List<String> result = new ArrayList<String>();
		Matcher m = Pattern.compile("\n\\d+ (1/\\d+_\\d+_\\d+)\\d\n").matcher(read(prf));
		while (m.find())
			result.add(m.group(1));
		return result;
	}
}
