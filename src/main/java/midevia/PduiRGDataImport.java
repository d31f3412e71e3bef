package midevia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import garvinia.ChangeableCharsetInputStreamReader;

/**
 * Dise Klasse bietet die abstrakte Implementtion des DataImportet Interfaces
 * Nachfolgende Datenimport Klassen müssen diese Klasse ableiten
 */
public abstract class PduiRGDataImport implements PduiRGDataInterface
{
    /**
     * Eventuelle enthaltene Escape-Zeichen
     */
    public static final char ESCAPE_CHAR = 0x8;
    /**
     * Encoding zu Beginn der Datei
     */
    public static final String ENCODING_KEY = "***RGM-ENCODING***=";
    /**
     * Der Eingabestream auf die zu lesende Datei
     */
    private InputStream myInputStream;
    /**
     * Der Reader-Stream zum Einlesen der Datei
     */
    private ChangeableCharsetInputStreamReader myReader;
    /**
     * State des Imports (true=aktiv // false=Inaktiv)
     */
    private boolean myIsOpen;
    /**
     * Die Gesamtgröße des Streams
     */
    private int myStreamSize;

    /**
     * Konstruktor
     */
    public PduiRGDataImport()
    {
        // Closed State
        myIsOpen = false;
    }

    /**
     * Holt die nächste Adressangabe
     *
     * @return String mit der nächsten Adresse
     */
    public String getAddress()
    {
        // Returns null when the import is closed, at end of file, or after a read error, so
        // callers can use null as the end of the records.
        String s = null;
        // Ist die Datei geöffnet
        if( myIsOpen == true )
        {
            // An unknown charset name makes Charset.forName throw, which the catch below swallows,
            // so the call then returns null. Each encoding line recurses once, so consecutive
            // encoding lines are skipped one after another.
            try
            {
                // Zeile einlesen
                String aLine = myReader.readLine();
                // At end of file the stream is closed, which clears isOpen, so every later call
                // also returns null.
                if( aLine == null )
                {
                    // EOF erreicht, Stream schließen!
                    close();
                    return s;
                }
                // Wird der ENCODING-KEY gefunden
                if( aLine.startsWith( ENCODING_KEY ) )
                {
                    // Den Charset-Namen Auslesen
                    String charSetName = aLine.substring( ENCODING_KEY.length() );
                    // Anpassen des Decoders
                    myReader.setCharset( Charset.forName( charSetName ) );
                    // Neuversuch
                    return getAddress();
                }
                // The address is the text before the first ';', or the whole line if there is
                // none. For example, "name;rest" gives "name" and an empty line gives "".
                int i = aLine.indexOf( ";" );
                s = aLine.substring( 0, (i != -1) ? i  : aLine.length() );
            }
            catch( Exception e )
            {
                // Read errors are only printed. The stream stays open and null is returned.
                e.printStackTrace();
            }
        }
        else
        {
            // close() does nothing here because it only acts while the import is open.
            close();
        }
        return s;
    }

    /**
     * Setzt den InputStream, wenn die Codierung bereits bekannt ist
     *
     * @param inputStream Der anzuwendende Eingabestream
     *
     * @throws IOException Im Fehlerfall
     */
    protected void setInputStream(InputStream inputStream) throws IOException
    {
        /**
         * Den New-Reader initialisieren
         */
        myInputStream = inputStream;
        // The reader has to exist before the charset overload can call setCharset on it.
        myReader = new ChangeableCharsetInputStreamReader(inputStream);
        // The size is taken once, when the stream is set. getPosition subtracts the remaining
        // available() from this snapshot.
        myStreamSize = inputStream.available();
        myIsOpen = true;
    }

    /**
     * Setzt den InputStream, wenn die Codierung anzugeben ist
     *
     * @param inputStream Der anzuwendende Eingabestream
     * @param charset Der Charset um den Stream zu interpetieren
     *
     * @throws IOException Im Fehlerfall
     */
    protected void setInputStream(InputStream inputStream, Charset charset) throws IOException
    {
        // The order matters: this call replaces myReader, so the charset must be set afterwards on
        // the new reader.
        setInputStream(inputStream);
        myReader.setCharset(charset);
    }

    /**
     * Prüft, ob die Datei zum lesen bereit ist
     *
     * @return True, wenn die Datei bereit ist
     */
    public boolean isOpen()
    {
        return myIsOpen;
    }

    /**
     * Prüft, ob die übergebene Zeile ein Escape-String beinhaltet
     *
     * @param s Die zu prüfende Zeile
     *
     * @return True, wenn die Zeile ein Escape-String beinhaltet
     */
    private boolean isEndOfContent(String s)
    {
        // Precondition: s is not empty, because charAt would throw. getContent checks the length
        // before calling.
        boolean isEnd = false;
        // Besteht die Zeile nur aus einem Zeichen, ist sie das Ende,
        // wenn dieses Zeichen ein ';' ist
        if( s.length() == 1 )
        {
            // A line is the end of the content when it ends in ';' that is not escaped. With E as
            // ESCAPE_CHAR, "a;" ends, "aE;" does not, and "aEE;" ends, because EE is an escaped
            // escape.
            isEnd = (s.charAt( s.length() - 1 ) == ';');
        }
        // enthält die Zeile mehr Zeichen
        // muss geprüft werden, ob es sich um einen Escape-Seq. handelt
        else
        {
            // Wenn das letzte Zeichen ein Ende darstellt
            // Muss geprüft werden, ob es sich um ein mit einem Escape-Zeichen
            // versehenes ';' handlet, oder um das Ende des Inhaltes
            if( (s.charAt( s.length() - 1 ) == ';') == true )
            {
                // Zähle die Anzahl der Escape-Zeichen
                // bei ungerader Anzahl steht es vor einem ';'
                int cnt = 0;
                // The bound cnt + 1 < length stops the count at the first character, so the index
                // never goes below 0. For "EE;", cnt reaches 2 and stops.
                while( (s.length() > cnt + 1) && ((s.charAt( s.length() - 2 - cnt ) == ESCAPE_CHAR) == true) )
                {
                    cnt++;
                }
                // An even count, including 0, means the ';' is real. An odd count means the last E
                // escapes it.
                isEnd = !(cnt % 2 == 1);
            }
        }
        return isEnd;
    }

    /**
     * Entfernt alle Escapecharacter, als
     * Einschub für das Lesen des Contentbereiches
     *
     * @param s Die zu veränderte Zeichenkette
     *
     * @return Ein String ohne Escape-Zeichen
     */
    private String deleteEscapeChars(String s)
    {
        char currentChar;
        // A lone ESCAPE_CHAR is dropped and a pair EE becomes a single E. For example, "aE;" gives
        // "a;", and a trailing lone E is dropped.
        StringBuffer ns = new StringBuffer();
        // Alle Zeichen durchgehen
        for( int i = 0; i < s.length(); i++ )
        {
            // Das zu betrachtende Zeichen
            currentChar = s.charAt( i );
            // Wenn kein Escape-Zeichen, dann keine Überprüfung
            if( currentChar != ESCAPE_CHAR )
            {
                ns.append( currentChar );
            }
            // Für Escape-Doppelzeichen
            else
            {
                // Escape-Zeichen gefunden, eventuell Escape-Seq(2 Zeichen)
                if( (i < (s.length() - 1)) && (s.charAt( i + 1 ) == ESCAPE_CHAR) )
                {
                    ns.append( currentChar );
                    // Skips the second E of the pair so it is not read again as the start of a new
                    // escape.
                    i += 1;
                }
            }
        }
        return ns.toString();
    }

    /**
     * Liest die nächsten Zeilen bis zum Contentende und gibt den String zurück
     *
     * @return String mit dem Content
     */
    public String getContent()
    {
        // Returns "" when closed. Lines are joined with "\n", and the final line loses its ';' and
        // gets no newline, so "foo" followed by "bar;" gives "foo\nbar". Empty lines are kept as
        // "\n" and never end the content.
        String s = "";
        // Ist die Datei geöffnet
        if( myIsOpen == true )
        {
            // Initiealisieren da leer
            String aLine = "";
            // Neues Line, bis Ende oder Escape Seq.
            do
            {
                try
                {
                    // Zeile Einlesen
                    aLine = myReader.readLine();
                    // A null line ends the loop through the while condition below. The text
                    // gathered so far is returned without a terminator.
                    if( aLine != null )
                    {
                        // Escape-Zeichenfunktionalität
                        if( (aLine.length() > 0) && (isEndOfContent( aLine ) == true) )
                        {
                            // Zeile ohne ';'
                            s = s.concat( deleteEscapeChars( aLine.substring( 0, aLine.length() - 1 ) ) );
                        }
                        else
                        {
                            s = s.concat( deleteEscapeChars( aLine ) );
                            // Zeilenumbruch
                            s = s.concat( "\n" );
                        }
                    }
                    else
                    {
                        // EOF erreicht, Stream schließen!
                        close();
                    }
                }
                catch( Exception e )
                {
                    // Setting aLine to null ends the loop. The partial content is returned and the
                    // stream is left open.
                    e.printStackTrace();
                    // Lesefehler, Schleife beenden
                    aLine = null;
                }
            }
            while( (aLine != null) && ((aLine.length() == 0) || isEndOfContent( aLine ) == false) );
        }
        else
        {
            close();
        }
        return s;
    }

    /**
     * Methode liefert einen Stream auf den Anfang der Datei
     */
    public abstract void reset();

    /**
     * Die zu schließende Via DataImport Datei
     */
    public void close()
    {
        if( isOpen() == true )
        {
            try
            {
                // isOpen is cleared only if close succeeds. After a failure the import still
                // counts as open and the next call tries to close again.
                myInputStream.close();
                myIsOpen = false;
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Liefert die aktuelle Position des Streams
     *
     * @return Die Position innerhalb der Datei (Anzahl der gelesenen Bytes)
     */
    public long getPosition()
    {
        if( myInputStream != null )
        {
            try
            {
                // Position is the snapshot size minus the remaining bytes. If available() throws,
                // for example on a closed stream, 0 is reported.
                return (myStreamSize - myInputStream.available());
            }
            catch( IOException ioe )
            {
                // Es ist ein Fehler aufgetreten
                return 0;
            }
        }
        return 0;
    }

    /**
     * Liefert die interne Stream Größe (Anzahl der enthaltenen Bytes)
     *
     * @return Die Länge des DatenStreams
     */
    public long length()
    {
        if( myInputStream != null )
        {
            // After close this still returns the snapshot size. Before any stream is set it
            // returns 0.
            return myStreamSize;
        }
        return 0;
    }
}
