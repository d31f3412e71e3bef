package peltalia;

import java.util.HashMap;

/**
 * Sorgt dafür, dass mithilfe der DLL-Datei 'peltalia.dll' E-Mails versendet werden
 */
public class PeltaLia {
    private static HashMap<String, String> map;

    /**
     * Starts true; only an UnsatisfiedLinkError from loading sets it to false.
     */
    private static boolean loaded = true;

    /**
     * Lädt die DLL
     */
    static {
        try {
            System.loadLibrary("peltalia");
        } catch (java.lang.UnsatisfiedLinkError ex) {
            loaded = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Erstellt eine neue Map mit dem Error Code als Schluessel und dem Error Text als Wert
        if (loaded) {
            map = new HashMap<String, String>();
            map.put("0", "SUCCESS_SUCCESS");
            map.put("1", "MAPI_E_USER_ABORT");
            map.put("2", "MAPI_E_FAILURE");
            map.put("3", "MAPI_E_LOGON_FAILURE");
            map.put("4", "MAPI_E_DISK_FULL");
            map.put("5", "MAPI_E_INSUFFICIENT_MEMORY");
            map.put("6", "MAPI_E_ACCESS_DENIED");
            map.put("8", "MAPI_E_TOO_MANY_SESSIONS");
            map.put("9", "MAPI_E_TOO_MANY_FILES");
            map.put("10", "MAPI_E_TOO_MANY_RECIPIENTS");
            map.put("11", "MAPI_E_ATTACHMENT_NOT_FOUND");
            map.put("12", "MAPI_E_ATTACHMENT_OPEN_FAILURE");
            map.put("13", "MAPI_E_ATTACHMENT_WRITE_FAILURE");
            map.put("14", "MAPI_E_UNKNOWN_RECIPIENT");
            map.put("15", "MAPI_E_BAD_RECIPTYPE");
            map.put("16", "MAPI_E_NO_MESSAGES");
            map.put("17", "MAPI_E_INVALID_MESSAGE");
            map.put("18", "MAPI_E_TEXT_TOO_LARGE");
            map.put("19", "MAPI_E_INVALID_SESSION");
            map.put("20", "MAPI_E_TYPE_NOT_SUPPORTED");
            map.put("21", "MAPI_E_AMBIGUOUS_RECIPIENT");
            map.put("22", "MAPI_E_MESSAGE_IN_USE");
            map.put("23", "MAPI_E_NETWORK_FAILURE");
            map.put("24", "MAPI_E_INVALID_EDITFIELDS");
            map.put("25", "MAPI_E_INVALID_RECIPS");
            map.put("26", "MAPI_E_NOT_SUPPORTED");
        }
    }

    /**
     * Ruft die sendMail-Methode aus der DLL-Datei auf.
     *
     * @param recipient   Empfänger der E-Mail
     * @param subject     Betreffzeile der E-Mail
     * @param text        Text, der als E-Mail verschickt wird
     * @param attachments Dateianhänge
     * @return Error, falls der Wert nicht gleich 0 ist
     */
    private static native int sendMailNative(String recipient, String subject, String text, String[] attachments);

    /**
     * Ruft die sendMail-Methode aus der DLL-Datei mit mehreren Empfängern auf
     *
     * @param recipients  Empfänger der Nachricht
     * @param subject     Betreff
     * @param text        Text, der als E-Mail verschickt wird
     * @param attachments Dateianhänge
     * @return Error, falls der Wert nicht gleich 0 ist
     */
    private static native int sendMailNative(String[] recipients, String subject, String text, String[] attachments);

    /**
     * @return Version der verwendeten DLL-Datei
     */
    private static native int getVersionNative();

    /**
     * @return true, falls die DLL-Datei geladen wurde
     */
    public static boolean isInstalled() {
        return loaded;
    }

    /**
     * Verschickt eine E-Mail. Bei DLL-Versionen bis 1 wird für jeden Empfänger einzeln versendet.
     *
     * @param recipient   Empfänger der Nachricht. Mehrere Empfänger durch , getrennt.
     * @param subject     Betreff
     * @param text        Text, der als E-Mail verschickt wird
     * @param attachments Dateianhänge
     * @return Gibt 0 bei Erfolg zurück, -15 falls die DLL nicht geladen wurde, sonst den Fehlercode der DLL
     */
    public static int sendMail(String recipient, String subject, String text, String... attachments) {
        if (loaded) {
            String[] recipients = null;
            if (recipient != null) {
                // Parts are not trimmed: "a, b" gives " b" with a leading space, and "" gives one
                // empty recipient.
                recipients = recipient.split(",");
            }

            // Asks the DLL for its version on every send; versions above 1 take the whole array in
            // one call.
            if (getVersion() > 1) {
                return sendMailNative(recipients, subject, text, attachments);
            } else {
                if (recipients != null) {
                    if (recipients.length > 1) {
                        System.err.println("ACHTUNG: peltalia.dll ist veraltet!!!");
                    }
                    // Sends one mail per recipient and stops at the first nonzero code; recipients
                    // before it have already been sent.
                    for (String aRecipient : recipients) {
                        int result = sendMailNative(aRecipient, subject, text, attachments);
                        if (result != 0) {
                            return result;
                        }
                    }
                    return 0;
                } else {
                    // A null recipient is passed on as a single null.
                    return sendMailNative(recipient, subject, text, attachments);
                }
            }
        } else {
            // -15 is not in the error map, so getErrorMessage returns null for it.
            return -15;
        }
    }

    /**
     * Versucht die Methode getVersionNative() auszuführen. Bei UnsatisfiedLinkError wird 1 zurückgegeben.
     *
     * @return Versionsnummer der dll, -1 falls die DLL nicht geladen wurde
     */
    public static int getVersion() {
        if (!loaded) {
            return -1;
        }
        try {
            return getVersionNative();
        } catch (UnsatisfiedLinkError e) {
            // A DLL without getVersionNative is treated as version 1, which uses the
            // single-recipient call.
            return 1;
        }
    }

    /**
     * Liefert den Fehlertext zum Fehlercode
     *
     * @param errorCode Fehlercode der DLL
     * @return Fehlertext, null falls die DLL nicht geladen wurde oder der Code unbekannt ist
     */
    public static String getErrorMessage(int errorCode) {
        if (map == null) {
            return null;
        }
        // Codes are stored as decimal strings, so the int is turned into one for the lookup;
        // unknown codes give null.
        return map.get("" + errorCode);
    }

    public static void main(String[] args) {
        if (loaded) {
            System.out.println(getVersion());

        } else {
            System.out.println("peltalia.dll konnte nicht geladen werden");
        }

    }
}
