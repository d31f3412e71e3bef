package mail;

import java.io.File;

import midevia.PduiRGConstants;
import midevia.mail.MailResult;

/**
 * Schnittstelle für eine Klasse die ein Mailversand von Berichten unterstützt.
 */
public interface Mailer {

	/**
	 * Sendet eine Mail mit optional einem Anhang an einen bestimmten Empfänger.
	 * 
	 * 
	 * @param recipientAddress
	 *            E-Mail Adresse des Empfängers
	 * @param subject
	 *            Betreffzeile der Mail
	 * @param content
	 *            Inhalt der Mail
	 * @param attachments
	 *            optionaler Anhang von Dateien (Pfad)
	 * @return der MailResult ob ein Fehler passiert ist und ob er rückgängig zu
	 *         machen ist
	 */
	public MailResult sendMail(String recipientAddress, String subject,
			String content, Attachment... attachments);

	/**
	 * Sendet eine Mail mit optional einem Anhang an einen bestimmten Empfänger.
	 * 
	 * 
	 * @param recipientAddress
	 *            E-Mail Adresse des Empfängers
	 * @param recipientCCAddress
	 *            E-Mail Adresse für CC
	 * @param recipientBCCAddress
	 *            E-Mail Adresse für BCC
	 * @param subject
	 *            Betreffzeile der Mail
	 * @param content
	 *            Inhalt der Mail
	 * @param attachments
	 *            optionaler Anhang von Dateien (Pfad)
	 * @return der MailResult ob ein Fehler passiert ist und ob er rückgängig zu
	 *         machen ist
	 */
	public MailResult sendMail(String recipientAddress, String recipientCCAddress,
			String recipientBCCAddress, String subject, String content, Attachment... attachments);

	/**
	 * @return true wenn Aktuelle Konstellation verfügbar ist
	 */
	public boolean isAvailable();

	/**
	 * @return true wenn Konstellation auf eine Usereingabe wartet (Sprich true
	 *         bei MapiMail und OfficeMail)
	 */
	public boolean isInteractive();

	/**
	 * @return true wenn Konstellation wirklich versendet wird
	 */
	public boolean isRealMailer();

	/**
	 * @return true wenn Attachment mit Umlauten geht
	 */
	public boolean isHatingBorders();

	/**
	 * @return Datentyp der für Attachment funktioniert
	 */
	public PduiRGConstants.DataType getAttachmentDataType();

	/**
	 * @param address
	 *            setzt die Addresse von wo die Email versendet werden soll
	 */
	public void setSenderAddress(String address);

	/**
	 * Klasse die einen Mail-Anhang repräsentiert.
	 */
	public static class Attachment {
		/**
		 * Both fields are public and mutable; SMTPMailer overwrites label in place while sending,
		 * so a caller reusing an Attachment sees the converted label.
		 */
		public String filename;
		public String label;

		public Attachment(String filename, String label) {
			this.filename = filename;
			this.label = label;
		}
		/**
		 * The label is derived from the file name, e.g. "/tmp/a.b.pdf" gets the label "a_b.pdf".
		 */
		public Attachment(String filename) {
			this(filename,
					attachmentNameFromFile(new File(filename)));
		}

		/**
		 * Creates one attachment per file name, in the same order; an empty array gives an empty
		 * array, and a null array throws NullPointerException.
		 */
		public static Attachment[] fromStringArray(String[] filenames) {
			Attachment[] result = new Attachment[filenames.length];
			for (int i = 0; i < filenames.length; i++) {
				result[i] = new Attachment(filenames[i]);
			}
			return result;
		}

		/**
		 * Erzeugt aus dem übergebenen File-Objekt einen Dateinamen, indem alle Punkte vor der Endung durch Unterstriche ersetzt werden,
		 * sodass nur der letzte Punkt als Trenner erhalten bleibt.
		 * @param file die Datei des Anhangs
		 * @return der Name des Anhangs
		 */
		public static String attachmentNameFromFile(File file) {
			// Convert the name of the attachment, so the E-mail will stay valid.
			String filename = file.getName();
			int lastDot = filename.lastIndexOf('.');
			// No dot, or only a leading one as in ".profile", leaves the name unchanged.
			if (lastDot <= 0) {
				// getName already returned a fine filename, so we'll use that.
				return filename;
			} else {
				String prefix = filename.substring(0, lastDot);
				// Only dots before the last one are replaced: "a.b.c.pdf" becomes "a_b_c.pdf".
				prefix = prefix.replace('.', '_');

				String postfix = "";
				// prefix has exactly lastDot characters, so this is false only when the dot is the
				// last character; "report.v2." becomes "report_v2." with an empty extension.
				if (filename.length() > prefix.length() + 1) {
					postfix = filename.substring(lastDot + 1);
				}

				return prefix + "." + postfix;
			}
		}
	}

}
