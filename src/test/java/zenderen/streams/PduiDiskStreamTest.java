package zenderen.streams;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welletro.Connection;

/** A disk stream as the commands au (type 3), av, aw, dk and cy use it. */
class PduiDiskStreamTest {

	@TempDir
	Path dir;

	@Test
	void writesWhatWasPrintedToTheFile() throws Exception {
		Connection.setCharset(StandardCharsets.UTF_8);
		Path file = dir.resolve("liste.txt");
		int id = PduiStream.registerStream(new PduiDiskStream(file.toString(), null));
		PduiStream stream = PduiStream.getRegisteredStream(id);

		stream.print("Zeile 1\n".getBytes(StandardCharsets.UTF_8));
		stream.print("Gr\u00f6\u00dfe 2\n".getBytes(StandardCharsets.UTF_8));
		assertFalse(Files.exists(file)); // written only at the end of the stream
		stream.execute();

		assertArrayEquals("Zeile 1\nGr\u00f6\u00dfe 2\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file));
		assertEquals("Zeile 1\nGr\u00f6\u00dfe 2\n", stream.getContent());
		assertSame(stream, PduiStream.getRegisteredStream(id));
		stream.unregister();
		assertNull(PduiStream.getRegisteredStream(id));
	}

	@Test
	void failedStreamGetsNoId() {
		assertEquals(-1, PduiStream.registerStream(null));
	}

	@Test
	void unwritableFileIsLoggedNotThrown() throws Exception {
		Path file = dir.resolve("fehlt").resolve("liste.txt");
		PduiStream stream = new PduiDiskStream(file.toString(), null);
		stream.print(new byte[] { 'x' });
		stream.execute();
		assertFalse(Files.exists(file));
	}
}
