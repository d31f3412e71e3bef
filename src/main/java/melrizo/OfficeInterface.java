package melrizo;

import java.io.File;

/**
 * Sorgt dafür, dass mithilfe der DLL-Datei 'officeif.dll' E-Mails und Dokumente bearbeitet werden.
 * Jede Methode in Java enthält einen Native-Aufruf zu den Methoden in officeif.dll.
 * Sobald die Klasse geladen wird, wird die library officeif geladen.
 * Die Methoden in diesem Interface geben zurück, ob das Interface geladen werden konnte oder öffnen von Word-/Excel-Dokumenten
 * erfolgreich war.
 */
public class OfficeInterface {

    /**
     * Sentinel returned by the open methods for a missing file. Every document method that takes a
     * handle refuses it and returns false.
     */
    public static final String ERROR = "ERROR_ERROR";
    /**
     * Set once in the static block. isInstalled reports it, but the wrappers never read it; they
     * catch UnsatisfiedLinkError from the native call instead.
     */
    private static boolean myIsLibraryLoaded;

    /**
     * Versucht, das Interface zu laden. Setzt bei Fehler myIsLibraryLoaded auf "false".
     */
    static {
        // A missing officeif library must not stop the class from loading, so the error is caught
        // here. Each native call then throws UnsatisfiedLinkError, which the wrappers turn into
        // "", false or 110.
        try {
            System.loadLibrary("officeif");
            myIsLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            myIsLibraryLoaded = false;

        }
    }

    /**
     * 'Native' Methode, die das Word-Dokument unter dem angegebenen Pfad öffnet.
     *
     * @param file Dokumentlokation + name
     * @return Gibt einen String zurück, der das geöffnete Dokument bezeichnet
     */
    private static native String openWordDocumentCpp(String file);

    /**
     * 'Native' Methode, die einen angegebenen Inhalt in ein angegebenes Feld in das Dokument eintragen.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @param field           ist der Name des gesuchten Feldes in der Datei
     * @param content         ist der Inhalt der eingetragen wird
     * @return Gibt 'true' zurück, wenn alles ohne Fehler funktioniert hat.
     * Gibt 'false' zurück, wenn ein Fehler aufgetreten ist.
     */
    private static native boolean setWordDocumentFieldCpp(String dispatchHandler, String field, String content);

    /**
     * 'Native' Methode, die ein angegebenes Dokument ausdruckt.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @return Gibt 'true' zurück, wenn alles ohne Fehler funktioniert hat.
     * Gibt 'false' zurück, wenn ein Fehler aufgetreten ist.
     */
    private static native boolean printWordDocumentCpp(String dispatchHandler);

    /**
     * 'Native' Methode, die ein angegebenes Dokument schließt.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @param closeWord       entscheidet, ob Word geschlossen wird oder nicht:
     *                        0 = nein,
     *                        1 = ja.
     * @return Gibt 'true' zurück, wenn alles ohne Fehler funktioniert hat.
     * Gibt 'false' zurück, wenn ein Fehler aufgetreten ist.
     */
    private static native boolean closeWordDocumentCpp(String dispatchHandler, int closeWord);

    /**
     * 'Native' Methode, die ein angegebenes Excel-Dokument öffnet.
     *
     * @param file Pfadname zum Dokument
     * @return Gibt einen String zurück, der das geöffnete Dokument bezeichnet
     */
    private static native String openExcelDocumentCpp(String file);

    /**
     * 'Native' Methode, die einen angegebenen Inhalt in ein angegebenes Feld in das Dokument eintragen.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @param field           ist der Name des gesuchten Feldes in der Datei
     * @param content         ist der Inhalt welcher eingetragen wird
     * @return Gibt 'true' zurück, wenn alles ohne Fehler funktioniert hat.
     * Gibt 'false' zurück, wenn ein Fehler aufgetreten ist.
     */
    private static native boolean setExcelDocumentFieldCpp(String dispatchHandler, String field, String content);

    /**
     * 'Native' Methode, die ein angegebenes Dokument ausdruckt.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @return Gibt 'true' zurück, wenn alles ohne Fehler funktioniert hat.
     * Gibt 'false' zurück, wenn ein Fehler aufgetreten ist.
     */
    private static native boolean printExcelDocumentCpp(String dispatchHandler);

    /**
     * 'Native' Methode, die ein angegebenes Dokument schließt.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @return Gibt 'true' zurück, wenn alles ohne Fehler funktioniert hat.
     * Gibt 'false' zurück, wenn ein Fehler aufgetreten ist.
     */
    private static native boolean closeExcelDocumentCpp(String dispatchHandler);

    /**
     * 'Native' Methode, die die Empfängeradresse der Email setzt.
     *
     * @param dispatchHandler bezeichnet die Email
     * @param adress          ist die Adresse, an welche versendet wird
     * @return Gibt 'true' zurück, wenn alles ohne Fehler funktioniert hat.
     * Gibt 'false' zurück, wenn ein Fehler aufgetreten ist.
     */
    private static native boolean setAdressCpp(String dispatchHandler, String adress);

    /**
     * 'Native' Methode, die den Betreff der Email setzt.
     *
     * @param dispatchHandler bezeichnet die Email
     * @param subject         ist der Betreff der Email
     * @return Gibt 'true' zurück, wenn alles ohne Fehler funktioniert hat.
     * Gibt 'false' zurück, wenn ein Fehler aufgetreten ist.
     */
    private static native boolean setSubjectCpp(String dispatchHandler, String subject);

    /**
     * 'Native' Methode, die eine Datei als Anhang an die Email anfügt.
     *
     * @param dispatchHandler   bezeichnet die Email
     * @param attachmentAdress: Verzeichnispfad des angehangenen Dokuments
     * @return Gibt einen Fehlercode zurück
     */
    private static native int attachFileToEmailCpp(String dispatchHandler, String attachmentAdress);

    /**
     * 'Native' Methode, die eine leere Email erstellt.
     *
     * @return Gibt einen String zurück, der die Email bezeichnet
     */
    private static native String createBlankEmailCpp();

    /**
     * Man kann diese Methode benutzen, um zu wissen ob das Interface geladen wurde oder nicht
     *
     * @return 'true', falls das Interface geladen wurde
     */
    public static boolean isInstalled() {
        return myIsLibraryLoaded;
    }

    /**
     * Methode, die ein angegebenes Dokument öffnet.
     * Im übrigen überprüft die Methode, ob der gegebene String einen gültigen Pfad darstellt
     * (um Anwendungsfehler zu verhindern!).
     * Falls das Interface nicht geladen wurde, wird eine leere Zeichenkette zurückgegeben.
     *
     * @param file stellt den String dar, welcher den Pfad der Datei darstellt
     * @return Konstante String (=ERROR), falls die angegebene Datei nicht existiert, sonst den Rückgabewert der DLL
     */
    public static String openWordDocument(String file) {
        try {
            // The conversion runs before the existence check, so a null file throws
            // NullPointerException here, and it is not caught.
            String convFilename = myStringConverter(file);
            String returnString;
            // Existence is checked on the unconverted path, because the converted path has umlauts
            // replaced by dots and letters and would not name the real file.
            if (new File(file).exists()) {
                // The returned string is the handle for later set, print and close calls, which
                // receive it unconverted.
                returnString = openWordDocumentCpp(convFilename);
            } else {
                returnString = ERROR;
            }
            return returnString;
        } catch (UnsatisfiedLinkError e) {
            // "" is neither ERROR nor null, so later calls with it pass the guards and reach the
            // native method; with the library missing they return false.
            return "";
        }
    }

    /**
     * Methode, die einen angegebenen Inhalt in ein angegebenes Feld in das Dokument eintragen.
     * Im übrigen überprüft die Methode, ob das Worddokument erfolgreich geöffnet wurde.
     *
     * @param dispatchHandler String, welcher angibt, ob das Worddokument erfolgreich geöffnet wurde.
     * @param field           entspricht dem Namen der Konstante
     *                        (z.B. "BOOKMARK_COMPANYADRESS").
     * @param content         entspricht dem Inhalt, welcher in das gesuchte Feld eingetragen wird
     *                        (z.B. "Musterfirma GmbH\nMusterhausen\n12547").
     * @return Gibt "false" zurück, wenn ein Fehler aufgetreten ist.
     */
    public static boolean setWordDocumentField(String dispatchHandler, String field, String content) {
        // Stops work on a document whose open failed. Only null and ERROR are refused here, not
        // the "" returned when the library is missing.
        if (dispatchHandler == null || ERROR.equals(dispatchHandler)) {
            return false;
        } else {
            try {
                // Field name and content are converted; the handle is passed as received.
                String convField = myStringConverter(field);
                String convContent = myStringConverter(content);
                boolean handle = setWordDocumentFieldCpp(dispatchHandler, convField, convContent);
                return handle;
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
        }
    }

    /**
     * Methode, die das Wordokument ausdruckt.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @return Gibt "false" zurück, wenn ein Fehler aufgetreten ist.
     */
    static boolean printWordDocument(String dispatchHandler) {
        if (dispatchHandler == null || ERROR.equals(dispatchHandler)) {
            return false;
        } else {
            try {
                boolean handle = printWordDocumentCpp(dispatchHandler);
                return handle;
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
        }
    }

    /**
     * Methode, die das Wordokument schließt.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @param closeWord       entscheidet, ob Word geschlossen wird
     * @return Gibt "false" zurück, wenn ein Fehler aufgetreten ist.
     */
    public static boolean closeWordDocument(String dispatchHandler, boolean closeWord) {
        if (dispatchHandler == null || ERROR.equals(dispatchHandler)) {
            return false;
        } else {
            try {
                // The native side takes an int flag: 1 closes Word, 0 leaves it running.
                boolean handle = closeWordDocumentCpp(dispatchHandler, closeWord ? 1 : 0);
                return handle;
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
        }
    }

    /**
     * Methode, die ein angegebenes Excel-Dokument öffnet.
     * Im übrigen überprüft die Methode, ob der gegebene String einen gültigen Pfad darstellt
     * (um Anwendungsfehler zu verhindern!).
     *
     * @param file Dokumentlocation + Dateiname
     * @return Konstante String (=ERROR), falls die angegebene Datei nicht existiert, sonst den Rückgabewert der DLL.
     * Falls das Interface nicht geladen wurde, wird eine leere Zeichenkette zurückgegeben.
     */
    static String openExcelDocument(String file) {
        try {
            // Same order as openWordDocument: convert first, check the original path, return ERROR
            // if it is missing, and return "" without the library.
            String convFilename = myStringConverter(file);
            String returnString;
            if (new File(file).exists()) {
                returnString = openExcelDocumentCpp(convFilename);
            } else {
                returnString = ERROR;
            }
            return returnString;
        } catch (UnsatisfiedLinkError e) {
            return "";
        }
    }

    /**
     * Methode, die einen angegebenen Inhalt in ein angegebenes Feld in das Dokument eintragen.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @param field           welches der Name des gesuchten Feldes in der Datei ist
     * @param content         welches der Inhalt ist, der eingetragen wird
     * @return Gibt "false" zurück, wenn ein Fehler aufgetreten ist.
     */
    static boolean setExcelDocumentField(String dispatchHandler, String field, String content) {
        if (dispatchHandler == null || ERROR.equals(dispatchHandler)) {
            return false;
        } else {
            try {
                String convField = myStringConverter(field);
                String convContent = myStringConverter(content);
                boolean handle = setExcelDocumentFieldCpp(dispatchHandler, convField, convContent);
                return handle;
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
        }
    }

    /**
     * Methode, die das Exceldokument ausdruckt.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @return Gibt "false" zurück, wenn ein Fehler aufgetreten ist.
     */
    static boolean printExcelDocument(String dispatchHandler) {
        if (dispatchHandler == null || ERROR.equals(dispatchHandler)) {
            return false;
        } else {
            try {
                boolean handle = printExcelDocumentCpp(dispatchHandler);
                return handle;
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
        }
    }

    /**
     * Methode, die das Exceldokument schließt.
     *
     * @param dispatchHandler entspricht dem Pfad der Datei
     * @return Gibt "false" zurück, wenn ein Fehler aufgetreten ist.
     */
    static boolean closeExcelDocument(String dispatchHandler) {
        if (dispatchHandler == null || ERROR.equals(dispatchHandler)) {
            return false;
        } else {
            try {
                boolean handle = closeExcelDocumentCpp(dispatchHandler);
                return handle;
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
        }
    }

    /**
     * Methode, die eine leere Email erstellt.
     *
     * @return Gibt den String zurück, der die Email bezeichnet, oder eine leere Zeichenkette,
     * falls das Interface nicht geladen wurde.
     */
    public static String createBlankEmail() {
        try {
            // Without the library this yields "", which setAdress, setSubject and
            // attachFileToEmail pass on unchecked.
            String returnString = createBlankEmailCpp();
            return returnString;
        } catch (UnsatisfiedLinkError e) {
            return "";
        }
    }

    /**
     * Methode, die den Empfänger der Email setzt.
     *
     * @param dispatchHandler bezeichnet die Email
     * @param adress          ist die Empfängeradresse
     * @return Gibt "false" zurück, wenn ein Fehler aufgetreten ist.
     */
    public static boolean setAdress(String dispatchHandler, String adress) {
        try {
            // Unlike the document methods, there is no null or ERROR check on the handle; it goes
            // to the native call as is. A null address throws NullPointerException from the
            // conversion.
            String convAdress = myStringConverter(adress);
            boolean handle = setAdressCpp(dispatchHandler, convAdress);
            return handle;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /**
     * Methode, die den Betreff der Email setzt.
     *
     * @param dispatchHandler bezeichnet die Email
     * @param subject         stellt den Betreff der Email dar
     * @return Gibt "false" zurück, wenn ein Fehler aufgetreten ist.
     */
    public static boolean setSubject(String dispatchHandler, String subject) {
        try {
            // As in setAdress, the handle is not checked, and a null subject throws
            // NullPointerException from the conversion.
            String convSubject = myStringConverter(subject);
            boolean handle = setSubjectCpp(dispatchHandler, convSubject);
            return handle;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }


    /**
     * Methode, die das Dokument der Email als Anhang beifügen soll.
     *
     * @param dispatchHandler  bezeichnet die Email
     * @param attachmentAdress: Verzeichnispfad des angehangenen Dokuments
     * @return Fehlercode der DLL, 110 falls das Interface nicht geladen wurde, 112 bei sonstigen Fehlern
     */
    public static int attachFileToEmail(String dispatchHandler, String attachmentAdress) {
        try {
            // A null path throws NullPointerException in the conversion, which the Exception
            // branch below turns into 112 after printing the stack trace.
            String convFilename = myStringConverter(attachmentAdress);
            int errorCode = attachFileToEmailCpp(dispatchHandler, convFilename);
            return errorCode;
        } catch (UnsatisfiedLinkError e) {
            return 110;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 112;
        }
    }

    /**
     * Methode, die String-Argumente für die Outlook-Funktionen konvertiert
     *
     * @param myString String, der Umlaute enthalten kann
     * @return umgewandelte eingabe-strings
     */
    private static String myStringConverter(String myString) {

        // Each of äÄöÖüÜß is written as '.', '.' and the base letter, so the result grows by 2 per
        // such character. For example, "Bär" (3 chars) becomes "B..ar" (5 chars), "" stays "", and
        // null throws NullPointerException.
        int length = myString.length();

        // stellt fest, wie viel zeichen hinzu ersetzt werden muessen
        for (int x = 0; x < myString.length(); ++x) {
            if (myString.charAt(x) == 'ä') {
                length += 2;
            }
            if (myString.charAt(x) == 'Ä') {
                length += 2;
            }
            if (myString.charAt(x) == 'ö') {
                length += 2;
            }
            if (myString.charAt(x) == 'Ö') {
                length += 2;
            }
            if (myString.charAt(x) == 'ü') {
                length += 2;
            }
            if (myString.charAt(x) == 'Ü') {
                length += 2;
            }
            if (myString.charAt(x) == 'ß') {
                length += 2;
            }
        }

        // Both arrays get the final length. Slots past the input stay '\0' until shifting fills
        // them, and because the count is exact, no '\0' is left at the end.
        char[] converter = new char[length];
        // Holds a copy of the tail behind the current umlaut before it is overwritten. It is
        // reused for every match.
        char[] buffer = new char[length];

        // konvertiert das eingabe strings zur char array
        for (int y = 0; y < myString.length(); ++y) {
            converter[y] = myString.charAt(y);
        }


        /* anschliessend werden Umlaute durch '.', '.' und den normalen Buchstaben
            ersetzt und die naechsten Buchstaben verschoben
         */
        for (int z = 0; z < converter.length; ++z) {
            // Replacement characters are plain ASCII, so the loop never matches them again as it
            // moves over the inserted slots.
            if (converter[z] == 'ä') {
                for (int b = z + 1; b < converter.length; ++b) {
                    buffer[b] = converter[b];
                }
                // The umlaut and the next two slots become '.', '.', letter; the two characters
                // that stood there are already saved in buffer.
                converter[z] = '.';

                converter[z + 1] = '.';
                converter[z + 2] = 'a';

                // Shifts the saved tail right by 2. The last two slots of buffer always hold '\0'
                // padding at this point, and their writes fall past the end and are dropped by the
                // catch. For "Bär", buffer[2..4] = 'r', '\0', '\0', which gives converter[4] = 'r'
                // and two ignored writes.
                for (int t = z + 1; t < buffer.length; ++t) {
                    try {
                        converter[t + 2] = buffer[t];
                    } catch (ArrayIndexOutOfBoundsException e1) {
                        // nothing needs to be done here
                    }
                }
            }
            // Same steps as for 'ä' above, with 'A' as the third character; the branches for ö, Ö,
            // ü, Ü and ß differ only in that letter.
            if (converter[z] == 'Ä') {
                for (int b = z + 1; b < converter.length; ++b) {
                    buffer[b] = converter[b];
                }
                converter[z] = '.';
                converter[z + 1] = '.';
                converter[z + 2] = 'A';

                for (int t = z + 1; t < buffer.length; ++t) {
                    try {
                        converter[t + 2] = buffer[t];
                    } catch (ArrayIndexOutOfBoundsException e2) {
                        // nothing needs to be done
                    }
                }
            }
            if (converter[z] == 'ö') {
                for (int b = z + 1; b < converter.length; ++b) {
                    buffer[b] = converter[b];
                }
                converter[z] = '.';
                converter[z + 1] = '.';
                converter[z + 2] = 'o';

                for (int t = z + 1; t < buffer.length; ++t) {
                    try {
                        converter[t + 2] = buffer[t];
                    } catch (ArrayIndexOutOfBoundsException e3) {
                        // nothing needs to be done
                    }
                }
            }
            if (converter[z] == 'Ö') {
                for (int b = z + 1; b < converter.length; ++b) {
                    buffer[b] = converter[b];
                }
                converter[z] = '.';
                converter[z + 1] = '.';
                converter[z + 2] = 'O';

                for (int t = z + 1; t < buffer.length; ++t) {
                    try {
                        converter[t + 2] = buffer[t];
                    } catch (ArrayIndexOutOfBoundsException e4) {
                        // nothing needs to be done
                    }
                }
            }
            if (converter[z] == 'ü') {
                for (int b = z + 1; b < converter.length; ++b) {
                    buffer[b] = converter[b];
                }
                converter[z] = '.';
                converter[z + 1] = '.';
                converter[z + 2] = 'u';

                for (int t = z + 1; t < buffer.length; ++t) {
                    try {
                        converter[t + 2] = buffer[t];
                    } catch (ArrayIndexOutOfBoundsException e5) {
                        // nothing needs to be done
                    }
                }
            }
            if (converter[z] == 'Ü') {
                for (int b = z + 1; b < converter.length; ++b) {
                    buffer[b] = converter[b];
                }
                converter[z] = '.';
                converter[z + 1] = '.';
                converter[z + 2] = 'U';

                for (int t = z + 1; t < buffer.length; ++t) {
                    try {
                        converter[t + 2] = buffer[t];
                    } catch (ArrayIndexOutOfBoundsException e6) {
                        // nothing needs to be done
                    }
                }
            }
            // 'ß' becomes "..s" and, like the umlauts, takes 3 slots, which matches the 2 extra
            // characters counted above.
            if (converter[z] == 'ß') {
                for (int b = z + 1; b < converter.length; ++b) {
                    buffer[b] = converter[b];
                }
                converter[z] = '.';
                converter[z + 1] = '.';
                converter[z + 2] = 's';

                for (int t = z + 1; t < buffer.length; ++t) {
                    try {
                        converter[t + 2] = buffer[t];
                    } catch (ArrayIndexOutOfBoundsException e7) {
                        // nothing needs to be done
                    }
                }
            }
        } // sendet konvertierten string zurueck

        // Every slot is filled at this point, so the string has exactly the counted length.
        myString = "";
        for (int i = 0; i < converter.length; ++i) {
            myString += converter[i];
        }

        return myString;
    }
}
