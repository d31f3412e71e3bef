package zenderen.filetransfer;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

/**
 * Sendet Dateien per SFTP (Befehl eg).
 */
public class SFTP extends SshTransfer {

	public SFTP(String host, String user, String pass) {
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
		ChannelSftp channel = null;
		try {
			channel = (ChannelSftp) mySession.openChannel("sftp");
			channel.connect();
			channel.put(local, remote);
			return true;
		} catch (JSchException | SftpException ex) {
			System.err.println("SFTP: Fehler beim Senden von \"" + local + "\" nach \"" + remote + "\": " + ex.getMessage());
			return false;
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
	}
}
