package midevia;

/**
 * Sequential source of address/content records for merging. length and getPosition count bytes, so
 * callers can derive progress from them. reset goes back to the first record.
 */
public interface PduiRGDataInterface
{
    /**
     * Holt die nächste Adressangabe
     *
     * @return String mit der nächsten Adresse
     */
    public String getAddress();

    /**
     * Liest die nächsten Zeilen bis zum Contentende und gibt den String zurück
     *
     * @return String mit dem Content
     */
    public String getContent();

    /**
     * Liefert die interne Stream Größe (Anzahl der enthaltenen Bytes)
     *
     * @return Die Länge des DatenStreams
     */
    public long length();

    /**
     * Liefert die aktuelle Position des Streams
     *
     * @return Die Position innerhalb der Datei (Anzahl der gelesenen Bytes)
     */
    public long getPosition();

    /**
     * Methode liefert einen Stream auf den Anfang der Datei
     */
    public void reset();
}
