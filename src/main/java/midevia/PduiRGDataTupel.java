package midevia;

/**
 * Repraesentiert ein Variablen-Wert paar aus Merge-Datenquellen
 */
public class PduiRGDataTupel
{
    /**
     * Variablenadresse
     */
    private String myAddress;
    /**
     * Variableninhalt
     */
    private String myContent;

    /**
     * Leerer Konstruktor
     * Erzeugt ein undefiniertes Variablenwertepaar
     */
    public PduiRGDataTupel()
    {
        // Fields stay null so the getters report this pair as undefined by returning "".
        super();

        // Initialisiere die Variables
        myAddress = null;
        myContent = null;
    }

    /**
     * Erezugt eine Werteaar mit dem Wert fuer address und content
     *
     * @param address String mit dem Adresswert des Variablenwertepaares
     * @param content String mit dem Wert der Variablen Paares
     */
    public PduiRGDataTupel(String address, String content)
    {
        super();

        // Both arguments must be non-null, because new String(null) throws NullPointerException.
        myAddress = new String(address);
        myContent = new String(content);
    }

    /**
     * Holt den Variablennamen
     *
     * @return String mit dem Variablenname oder
     * "" wenn undefiniert
     */
    public String getAddress()
    {
        // The getters never return null, so callers need not tell an undefined value apart from an
        // empty one.
        if( myAddress == null )
        {
            return "";
        }
        else
        {
            return myAddress;
        }
    }

    /**
     * Holt den Variableninhalt
     *
     * @return String mit dem Wert der Variablen oder
     * "" wenn undefiniert
     */
    public String getContent()
    {
        if( myContent == null )
        {
            return "";
        }
        else
        {
            return myContent;
        }
    }
}
