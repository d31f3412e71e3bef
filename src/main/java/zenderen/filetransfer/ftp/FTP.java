package zenderen.filetransfer.ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Sendet Dateien per FTP (Befehl eg). Fehler werden protokolliert und als
 * false gemeldet, nie als Exception, denn die beendet die Verbindung zum Server.
 */
public class FTP {

	private String myHost;
	private String myUser;
	private String myPass;
	private int myPort;
	private FTPClient myClient = new FTPClient();
	private boolean myIsLoggedIn = false;

	public FTP(String host, String user, String pass, int port) {
		myHost = host;
		myUser = user;
		myPass = pass;
		myPort = port;
	}

	public void connect() {
		try {
			myClient.connect(myHost, myPort);
			if (!FTPReply.isPositiveCompletion(myClient.getReplyCode())) {
				System.err.println("FTP: " + myHost + ":" + myPort + " verweigert die Verbindung: " + myClient.getReplyString());
				myClient.disconnect();
				return;
			}
			if (!myClient.login(myUser, myPass)) {
				System.err.println("FTP: Anmeldung als \"" + myUser + "\" an " + myHost + " fehlgeschlagen: " + myClient.getReplyString());
				return;
			}
			myIsLoggedIn = true;
			myClient.enterLocalPassiveMode();
			myClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
		} catch (IOException ex) {
			System.err.println("FTP: Fehler bei der Verbindung zu " + myHost + ":" + myPort + ": " + ex.getMessage());
		}
	}

	/**
	 * @param local
	 *            die lokale Datei
	 * @param remote
	 *            Pfad und Name der Datei auf dem Server
	 * @return ob die Datei gesendet wurde
	 */
	public boolean send(String local, String remote) {
		if (!myIsLoggedIn) {
			return false;
		}
		try (InputStream in = new FileInputStream(local)) {
			if (myClient.storeFile(remote, in)) {
				return true;
			}
			System.err.println("FTP: \"" + local + "\" konnte nicht als \"" + remote + "\" gespeichert werden: " + myClient.getReplyString());
		} catch (IOException ex) {
			System.err.println("FTP: Fehler beim Senden von \"" + local + "\" nach \"" + remote + "\": " + ex.getMessage());
		}
		return false;
	}

	public void logout() {
		try {
			if (myIsLoggedIn) {
				myClient.logout();
			}
			if (myClient.isConnected()) {
				myClient.disconnect();
			}
		} catch (IOException ex) {
			System.err.println("FTP: Fehler beim Abmelden von " + myHost + ": " + ex.getMessage());
		}
	}
}
