package mail;

import java.lang.reflect.Method;

import midevia.mail.MailResult;

import zenderen.Gui;
import zenderen.misc.Messages;

/**
 * Each MAILER_PRIORITY entry names a public static no-argument method of this class, looked up by
 * name through reflection, so renaming a method without its entry breaks every search. Table order
 * is search order, and the "0"/"1" flag is read only by getRealMailer.
 */
public class MailerFactory {
	
	/**
	 * Definiert die Priorität für die Suche nach einem Mailer. Der erste Eintrag hat die höchste Priorität.
	 * Das 2. Teilarry definiert ob dieser Mailer nur standalone (0) oder immer (1) verwendet werden kann
	 */
	private static final String[][] MAILER_PRIORITY = { 
		{"getTobitMailer", "1"},  //erstmal den Tobit Mailer Probieren
		{"getCommandlineMailer", "1"},
		{"getMAPIMailer", "1"},
		{"getOfficeMailer", "1"},
		{"getSMTPMailer", "1"},  //Wird nur dann zum Mailen benutzt, wenn alle anderen Varianten fehlschlagen
		};
	
	/**
	 *  Ermittelt eine Mailer automatisch aus allen, die zur Verfügung
	 *  stehen
	 */
	public static Mailer getMailer() {
		// Any exception ends the whole search with null instead of trying the next entry. This
		// includes NoSuchMethodException from a bad entry and anything thrown by a factory method
		// or isAvailable.
		try {
			for (String[] methodName: MAILER_PRIORITY) {
				Method method = MailerFactory.class.getMethod(methodName[0]);
				// Every call builds fresh mailer instances; nothing is cached between searches.
				Mailer mailer = (Mailer) method.invoke(null);
				if (mailer.isAvailable())
					return mailer;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 *  Ermittelt eine Mailer automatisch aus allen, die zur Verfügung
	 *  stehen
	 *  @param shouldBeInteractive gibt an ob das Mail automatisch verschickt werden oder als Vorschläge
	 *  bestehen sollen 
	 */
	public static Mailer getMailer(boolean shouldBeInteractive) {
		try {
			for (String[] methodName: MAILER_PRIORITY) {
				Method method = MailerFactory.class.getMethod(methodName[0]);
				Mailer mailer = (Mailer) method.invoke(null);
				if (mailer.isAvailable()) {
					// An available mailer of the wrong kind is skipped and the search goes on with
					// the next entry.
					if (mailer.isInteractive()==shouldBeInteractive)
						return mailer;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

	/**
	 *  Ermittelt eine Mailer automatisch aus allen, die zur Verfügung stehen
	 *  Der Unterschied zu getMailer(bool) besteht darin, dass nur echte Mailer
	 *  berücksichtigt werden und nur standalone (0) markierte Einträge übersprungen werden
	 *   
	 *  @param shouldBeInteractive gibt an ob das Mail automatisch verschickt werden oder als Vorschläge
	 *  bestehen sollen 
	 */
	public static Mailer getRealMailer(boolean shouldBeInteractive) {
		try {
			for (String[] methodName: MAILER_PRIORITY) {
				// Entries flagged "0" are skipped here only; getMailer ignores the flag.
				if (methodName[1].equals("0")) {
					continue; //eventuell nicht für den normalen Einsatz geeignet
				}					
				Method method = MailerFactory.class.getMethod(methodName[0]);
				Mailer mailer = (Mailer) method.invoke(null);
				// Returns the first entry that is available, matches the requested interactivity
				// and reports itself as a real mailer.
				if (mailer.isAvailable()) {
					if ((mailer.isInteractive()==shouldBeInteractive)&&
								mailer.isRealMailer())
						return mailer;
				}	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

	
	/**
	 *  Erzeugt einen Tobit Mailer mit den Einstellungen (ggf. im Debug-Modus)
	 */
	public static Mailer getTobitMailer(){
		String debugFolder = Gui.getOptions().tobitDebugFolder;
		// A non-blank debug folder replaces the regular mail folder and makes TobitMailer report
		// success without waiting for a result file.
		boolean debugMode = (debugFolder != null && debugFolder.trim().length()>0);
		
		TobitMailer result = new TobitMailer(debugMode ? debugFolder : Gui.getOptions().tobitMailFolder, Gui.getOptions().emailFromAddress);

		result.setMaiLAddressOverride(Gui.getOptions().tobitMailAddressOverride);
		result.setDebugMode(debugMode);

		return result;
	}
	
	/**
	 *  Erzeugt einen SMTP Mailer bzw. das Holt die Einstellungen zum Erzeugen des Mailer
	 */
	public static Mailer getSMTPMailer(){
		// A null emailHost leaves the SMTP host unset, so this mailer reports itself unavailable.
		SMTPMailer mailer = new SMTPMailer (Gui.getOptions().emailHost, Gui.getOptions().emailFromAddress);
		// A blank user or password turns SMTP authentication off.
		mailer.setLogin(Gui.getOptions().emailUser, Gui.getOptions().emailPassword);
		return mailer;
	}
	
	/**
	 *  Erzeugt einen Commandline Mailer
	 */
	public static Mailer getCommandlineMailer() {
		return  new CommandlineMailer();
	}
	
	/**
	 *  Erzeugt einen MAPI Mailer, oder einen Office Mailer falls MAPI ignoriert werden soll
	 */
	public static Mailer getMAPIMailer() {
		// With ignoreMapiMailer set, this slot yields an OfficeMailer, so the Office mailer is
		// tried here and again at its own entry.
		if (Gui.getOptions().ignoreMapiMailer) {
			return  new OfficeMailer();
		}
		else
			return new MAPIMailer();
	}
	
	/**
	 *  Erzeugt einen Office Mailer
	 */
	public static Mailer getOfficeMailer(){
		return  new OfficeMailer();
	}
	
	/**
	 * Dient der Mailversandschnittstelle für externe Klassen.
	 * Versendet die übergebenen Dateien an die ebenfalls übergebene E-Mailadresse.
	 * @param recipient Andresse des Empfängers
	 * @param subject Betreffzeile
	 * @param content Dateiinhalt
	 * @param attachements Dateien als Anhang
	 * @return true wenn kein Fehler aufgetaucht ist
	 */
	public static boolean sendFilesByMail(String recipient,String subject,String content, Mailer.Attachment... attachements){
		// Only non-interactive mailers qualify, so OfficeMailer is never chosen for this send.
		Mailer mailer = MailerFactory.getMailer(false);
		if (mailer == null) {
			System.err.println("MailerFactory.getMailer: Kein passender Mailer gefunden.");
			return false;
		} else {
			MailResult mailResult = mailer.sendMail(recipient,subject,content, attachements);
		    
		    // Any non-zero code counts as failure, including TobitMailer's negative codes; the
		    // error is only written to stderr.
		    if (mailResult.getResultCode() != 0) {
		    	String message = Messages.getString("PduiRgBuilder.dialog.mail_error_source") //$NON-NLS-1$
		    			+ mailer.getClass().getName() + "\n"
		    			+ Messages.getString("PduiRgBuilder.dialog.mail_error_description") //$NON-NLS-1$
		    			+ mailResult.getMessage() + "\n"
		    			+ Messages.getString("PduiRgBuilder.dialog.mail_error_code") //$NON-NLS-1$
		    			+ mailResult.getResultCode();

		    	System.err.println("Fehler beim Mailversand an \""+recipient+"\"\n" + message);
			} else {
				return true;
			}
		}
		return false;
	}
	
}
