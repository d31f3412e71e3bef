/*
 * Sends mail over SMTP with the JavaMail API. The constructor and setServer turn a "host[:port]"
 * string into SMTP and POP3 properties, and setLogin adds an authenticator and auth flags.
 * sendMail builds a multipart MIME message from those properties, the sender address and the
 * global CC and BCC addresses, then hands it to Transport. Options read through Gui.getOptions
 * change the login name, attachment labels, TLS use and a POP3 login before sending. Outcomes come
 * back as MailResult codes rather than exceptions.
 */
package mail;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import garvinia.GarviNia;

import midevia.mail.MailResult;

import zenderen.Gui;

public class SMTPMailer extends AbstractMailer {

	/**
	 * Passed to the JavaMail Session; setServer and setLogin write host, port, auth and STARTTLS
	 * keys here, and isAvailable reads them.
	 */
	Properties myProperties = new Properties();

	private Authenticator myAuthenticator;

	private String mySenderAddress;

	private String myUsername;

	private String myPassword;

	public SMTPMailer(String smtphost, String senderAddress) {

		setServer(smtphost);

		mySenderAddress = senderAddress;
	}

	public void setServer(String smtphost) {
		if (smtphost != null) {
			// The POP3 host is cut before any colon, so it never inherits the SMTP port:
			// "mail.example:587" gives SMTP port 587 but POP3 port 110, and a bare "localhost"
			// gives 25 and 110.
			String pop3host = smtphost.split(":")[0];
            if (!smtphost.contains(":")) {
                smtphost += ":25";
            }
            myProperties.setProperty("mail.smtp.host", smtphost.split(":")[0]); //$NON-NLS-1$
            myProperties.setProperty("mail.smtp.port", smtphost.split(":")[1]); //$NON-NLS-1$
			
            if (!pop3host.contains(":")) {
            	pop3host += ":110";
            }
            myProperties.setProperty("mail.pop3.host", pop3host.split(":")[0]); //$NON-NLS-1$
            myProperties.setProperty("mail.pop3.port", pop3host.split(":")[1]); //$NON-NLS-1$
            
		}
	}


	@Override
	public boolean isAvailable() {
		// True only after setServer received a non-null host.
		return (myProperties.getProperty("mail.smtp.host") != null);
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public void setSenderAddress(String address) {
		mySenderAddress = address;
	}

	public void setLogin(final String username, final String password) {
		// Credentials count only when both are non-blank; otherwise auth and STARTTLS are switched
		// off and no authenticator is used.
		if (username != null && password != null && username.trim().length()>0 && password.trim().length()>0) {
			myAuthenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(username, password);
				}
			};
			myProperties.put("mail.smtp.auth", "true"); //$NON-NLS-1$
			if (Gui.getOptions().emailUseTLS) {
				myProperties.put("mail.smtp.starttls.enable", "true");
			}
		} else {
			myAuthenticator = null;
			myProperties.put("mail.smtp.auth", "false"); //$NON-NLS-1$
			myProperties.put("mail.smtp.starttls.enable", "false"); 
		}

		// Raw values are kept even when blank, because sendMail re-runs setLogin with them and the
		// POP3 login uses them.
		myUsername = username;
		myPassword = password;
	}

	/**
	 * Stellt Verbindung mit Server her und verschickt eine Email ohne CC/BCC.
	 * 
	 * @param toAddress
	 * @param subject
	 * @param text
	 * @param attachments
	 * @return das Ergebnis des Versands
	 */
	@Override
	public MailResult sendMail(String toAddress, String subject, String text,
			Attachment... attachments) {
		return sendMail(toAddress, "","",subject,text,attachments);
	}

	/**
	 * Stellt Verbindung mit Server her und verschickt eine Email. Die globalen CC/BCC-Adressen
	 * werden den übergebenen hinzugefügt.
	 * @param toAddress
	 * @param toCCAddress
	 * @param toBCCAddress
	 * @param subject
	 * @param text
	 * @param attachments
	 * @return das Ergebnis des Versands
	 */	
	@Override
	public MailResult sendMail(String toAddress, String toCCAddress, String toBCCAddress, String subject, String text, Attachment... attachments) {
		// Null subject, body, CC and BCC become empty strings so the parsing below needs no null
		// checks.
		if (subject==null)
			subject=""; //$NON-NLS-1$
		if (text==null)
			text=""; //$NON-NLS-1$
		
		if (toCCAddress==null)
			toCCAddress="";  //$NON-NLS-1$
		if (toBCCAddress==null)
			toBCCAddress=""; //$NON-NLS-1$
		
		//TODO hier sollte/könnte man validieren, ob die Adressen der Adressliste OK sind?
		toBCCAddress = combineEmailAddresses(toBCCAddress, getGlobalBccAddress());
		toCCAddress = combineEmailAddresses(toCCAddress, getGlobalCcAddress());
		
		// Prepare To
		InternetAddress[] recipientAddress;
		try {
			// Semicolons become commas so "a@x;b@y" parses as two addresses; an unparseable To
			// list aborts with code 1 before any message is built.
			recipientAddress = InternetAddress.parse(toAddress.replaceAll(";", ","), false);
		}
		catch (AddressException e) {
			System.out.println("Email problem: invalid recipient address(es): \"" + toAddress + "\""); //$NON-NLS-1$
			return new MailResult(1, true);
		}

		
		//Prepare CC
		InternetAddress[] recipientCCAddress;
		try {
			recipientCCAddress = InternetAddress.parse(toCCAddress.replaceAll(";", ","), false);
		}
		catch (AddressException e) {
			System.out.println("Email warning: invalid CC-recipient address(es): \"" + toCCAddress + "\""); //$NON-NLS-1$
			// A bad CC or BCC list does not stop the send; the array stays null and the message
			// goes out without those recipients.
			recipientCCAddress = null;
		}

		//Prepare BCC
		InternetAddress[] recipientBCCAddress;
		try {
			recipientBCCAddress = InternetAddress.parse(toBCCAddress.replaceAll(";", ","), false);
		}
		catch (AddressException e) {
			System.out.println("Email warning: invalid BCC-recipient address(es): \"" + toBCCAddress + "\""); //$NON-NLS-1$
			recipientBCCAddress = null;
		}

		
		System.out.println("SMTPMailer#sendMail:"
						+ "\n  Server: " + myProperties.getProperty("mail.smtp.host") + ".\n  Account: " + myUsername
						+ ".\n  From: " + mySenderAddress + ".\n  To: " + toAddress
						+ (toCCAddress != null ? "\n  CC: " + toCCAddress : "")
						+ (toBCCAddress != null ? "\n  BCC: " + toBCCAddress : "")
						+ "\n  Subject: " + subject);
		
		//Login mit ggf. abgespaltenem Usernamenteil der Emailadresse
		if (!Gui.getOptions().splitEmailUser) {
			setLogin(myUsername, myPassword);
		} else {
			setLogin(myUsername.split("@")[0], myPassword);
		}
		
		Session session = Session.getInstance(myProperties, myAuthenticator);
		
		session.setDebug(false);
		//Timeouts
		session.getProperties().put("mail.smtp.connectiontimeout", Integer.toString(30000));
		// Connect and read timeouts are both 30000 ms, that is 30 seconds.
		session.getProperties().put("mail.smtp.timeout", Integer.toString(30000));
		
		try {
			Message msg = new MimeMessage(session);

			// Prepare From
			msg.setFrom(new InternetAddress(mySenderAddress));
			
			// message recipients
			msg.setRecipients(Message.RecipientType.TO, recipientAddress);
			msg.setRecipients(Message.RecipientType.CC, recipientCCAddress);
			msg.setRecipients(Message.RecipientType.BCC, recipientBCCAddress);

			//prepare Content
			msg.setSubject(subject);
			
			Multipart mp = new MimeMultipart();

			// The plain-text UTF-8 body is always the first part; attachments follow in the order
			// given.
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setContent(text, "text/plain; charset=UTF-8");
			mp.addBodyPart(textPart);

			//add attachments if available
			if (attachments!=null) {
				for (Attachment attachment : attachments) {
					if (attachment.filename.length()!=0) {
						// Only one label rewrite applies, with the umlaut option taking precedence
						// over the whitespace option, and the result is written back into the
						// caller's Attachment.
						if (Gui.getOptions().replaceMailAttachmentUmlauts) {
							attachment.label = GarviNia.convertMailAttachmentName(attachment.label);
							System.out.println("Attachment: \"" + attachment.filename + "\" as \"" + attachment.label + "\" (umlauts replaced)");
						} else if (Gui.getOptions().replaceMailAttachmentWhitespace) {
							attachment.label = GarviNia.convertMailAttachmentWhitespace(attachment.label);
							System.out.println("Attachment: \"" + attachment.filename + "\" as \"" + attachment.label + "\" (whitespace replaced)");
						} else {
							System.out.println("Attachment: \"" + attachment.filename + "\" as \"" + attachment.label + "\"");
						}

						File file = new File(attachment.filename);
						// A missing file ends the send with code 3 and the file name before
						// anything is transmitted.
						if (!file.isFile()) {
							System.err.println("File not found: " + attachment.filename);
							return new MailResult(3, "Datei: " + attachment.filename, true);
						}
						
						FileDataSource fds = new FileDataSource(file);
						MimeBodyPart attachPart = new MimeBodyPart();
						attachPart.setDataHandler(new DataHandler(fds));
						attachPart.setFileName(attachment.label);
						
						mp.addBodyPart(attachPart);
					}
				}
			}
			//add all to Content
			msg.setContent(mp);
			
			//add connection to pop3
			if (Gui.getOptions().emailPopBeforeSmtp){
				// POP-before-SMTP: a POP3 login with the stored credentials is opened and closed
				// right before Transport.send.
				Store store = session.getStore("pop3");
				store.connect(myUsername,myPassword);
				store.close();
			}
			
			//finally send the above compiled Message
			Transport.send(msg);
		} catch (AddressException e) {
			System.out.println("Email problem: invalid sender address(es)");
			// Code 4 covers address errors raised while building the message, such as a malformed
			// sender; other failures, including connection or login errors, give code 2 with the
			// exception message.
			return new MailResult(4, true);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Email problem: " + e.getLocalizedMessage()); //$NON-NLS-1$
			return new MailResult(2, e.getMessage(), true);
		}
		return new MailResult(0, true);

	}

	/**
	 * Sends one test message with an empty body and no attachments to a local server on port 2525.
	 */
	public static void main(String[] args) {
		try {
		   SMTPMailer mailer = new SMTPMailer("localhost:2525",
					"sender@mail.example");

			mailer.setLogin("USERNAME", "PASSWORD");
			
			System.out.println("Sende Mail " + new Date());
			mailer.sendMail("sender@mail.example", "", "", "Analysis \"Lagerbestand Beispiel\"", "");
			
			System.out.println("Das war's " + new Date());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
