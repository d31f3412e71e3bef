package zenderen.misc;

/**
 * Enthält den Namen und die Adresse des Servers.
 */
public class Server
{
    private String myName = "";

    private String myAddress = "";

    /**
     * Erzeugt einen neuen Server.
     */
    public Server(String address)
    {
        // With only an address, the address also serves as the displayed name.
        this(address, address);
    }

    /**
     * Erzeugt einen neuen Server.
     */
    public Server(String name, String address)
    {
        myName = name;
        myAddress = address;
    }

    /**
     * Liefert den Namen des Servers.
     */
    public String getName()
    {
        return myName;
    }

    /**
     * Liefert IP und Port des Servers.
     */
    public String getIpAndPort()
    {
        return myAddress;
    }

    /**
     * Liefert den Namen des Servers.
     */
    @Override
    public String toString()
    {
        // Shows the name, not the address, wherever the object is rendered as text.
        return getName();
    }
}
