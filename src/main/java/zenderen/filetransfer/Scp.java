package zenderen.filetransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

import garvinia.GarviNia;

/**
 * Sendet Dateien per SCP (Befehl eg): "scp -t" auf dem Server.
 */
public class Scp extends SshTransfer {

	public Scp(String host, String user, String pass) {
		super(host, user, pass);
	}

	/**
	 * @param local
	 *            die lokale Datei
	 * @param remote
	 *            Datei oder Verzeichnis auf dem Server
	 * @return ob die Datei gesendet wurde
	 */
	public boolean send(String local, String remote) {
		if (mySession == null) {
			return false;
		}
		ChannelExec channel = null;
		try (InputStream file = new FileInputStream(local)) {
			channel = (ChannelExec) mySession.openChannel("exec");
			channel.setCommand("scp -t " + shellQuote(remote));
			OutputStream out = channel.getOutputStream();
			InputStream in = channel.getInputStream();
			channel.connect();
			checkAck(in);

			out.write(("C0644 " + new File(local).length() + " " + new File(local).getName() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			checkAck(in);

			GarviNia.copyStream(file, out);
			out.write(0);
			out.flush();
			checkAck(in);
			out.close();
			return true;
		} catch (JSchException | IOException ex) {
			System.err.println("Scp: Fehler beim Senden von \"" + local + "\" nach \"" + remote + "\": " + ex.getMessage());
			return false;
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
	}

	/** Setzt den Text in einfache Anführungszeichen, damit die Shell ihn als ein Argument liest */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/** Liest die Antwort des Servers: 0 ist ok, 1 und 2 melden einen Fehler mit Text */
	private static void checkAck(InputStream in) throws IOException {
		int b = in.read();
		if (b == 0) {
			return;
		}
		if (b == -1) {
			throw new IOException("Keine Antwort vom Server");
		}
		StringBuilder message = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			message.append((char) c);
		}
		throw new IOException(message.toString());
	}
}
