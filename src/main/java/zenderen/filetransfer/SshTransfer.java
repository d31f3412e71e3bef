package zenderen.filetransfer;

import java.io.File;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import zenderen.Gui;

/**
 * Gemeinsamer Teil von {@link SFTP} und {@link Scp}: die SSH-Sitzung.
 * <br>Der Host kann als "host:port" angegeben werden, sonst gilt Port 22.
 * Der Schl&uuml;ssel des Hosts muss in der Datei der Option sshKnownHosts
 * stehen; der private Schl&uuml;ssel der Option sshPrivateKey wird zus&auml;tzlich
 * zum Passwort angeboten. Fehler werden protokolliert und als false
 * gemeldet, nie als Exception, denn die beendet die Verbindung zum Server.
 */
abstract class SshTransfer {

	private String myHost;
	private String myUser;
	private String myPass;
	protected Session mySession;

	SshTransfer(String host, String user, String pass) {
		myHost = host;
		myUser = user;
		myPass = pass;
	}

	public void connect() {
		try {
			JSch jsch = new JSch();
			jsch.setKnownHosts(Gui.getOptions().sshKnownHosts);
			if (new File(Gui.getOptions().sshPrivateKey).exists()) {
				try {
					jsch.addIdentity(Gui.getOptions().sshPrivateKey, Gui.getOptions().sshPrivateKeyPwd);
				} catch (JSchException ex) {
					System.err.println(getClass().getSimpleName() + ": Privater Schl\u00fcssel \"" + Gui.getOptions().sshPrivateKey + "\" nicht geladen: " + ex.getMessage());
				}
			}
			String host = myHost;
			int port = 22;
			int colon = host.indexOf(':');
			if (colon > 0 && colon == host.lastIndexOf(':')) {
				port = Integer.parseInt(host.substring(colon + 1));
				host = host.substring(0, colon);
			}
			mySession = jsch.getSession(myUser, host, port);
			mySession.setPassword(myPass);
			mySession.connect();
		} catch (JSchException | NumberFormatException ex) {
			System.err.println(getClass().getSimpleName() + ": Fehler bei der Verbindung zu " + myHost + " als \"" + myUser + "\": " + ex.getMessage());
			mySession = null;
		}
	}

	public void logout() {
		if (mySession != null) {
			mySession.disconnect();
			mySession = null;
		}
	}
}
