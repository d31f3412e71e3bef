package welletro;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class WelleTro extends ServerSocket
{

    public WelleTro() throws IOException
    {
        // Port 0 lets the system choose a free port; getLocalPort reports it.
        this(0);
    }

    public WelleTro(int port) throws IOException
    {
        super(port);
    }

    /**
     * liefert einen String mit der konvertierten IP-Adresse und der
     * übergebenen port-Nummer
     * 
     * wird verwendet von getAddress und getAllAddresses
     */
    private static String ipToInternalFormat(InetAddress ip, int port)
    {
        // Only IPv4 fits the four-number format below.
        if (ip instanceof Inet6Address)
        {
            throw new IllegalArgumentException("No IPv6 Support: " + ip.getHostAddress()); //$NON-NLS-1$
        }
        String withDots = ip.getHostAddress() + "."; //$NON-NLS-1$
        String result = ""; //$NON-NLS-1$
        int oldDot = -1;
        int dot;
        for (int i = 0; i < 4; i++)
        {
            dot = withDots.indexOf(".", oldDot + 1); //$NON-NLS-1$
            result += withDots.substring(oldDot + 1, dot) + " "; //$NON-NLS-1$
            oldDot = dot;
        }
        result += Integer.toString(port);
        return result;
    }

    /**
     * liefert einen String mit der konvertierten lokalen IP-Adresse und der
     * lokalen Server-Port Nummer
     */
    public String getAddress()
    {
        try
        {
            return ipToInternalFormat(InetAddress.getLocalHost(), getLocalPort());
        }
        catch (UnknownHostException ex)
        {
            ex.printStackTrace();
            // An unresolvable local host ends the whole program.
            System.exit(1);
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * liefert einen Array von Woertern mit allen lokalen IPv4-Adressen und der
     * Server-Port Nummer. Z.B ["192 168 5 200 7777", "203 0 113 34 7777"]
     */
    public String[] getAllAddresses()
    {
        try
        {
            String hostname = InetAddress.getLocalHost().getHostName();
            InetAddress[] ips = InetAddress.getAllByName(hostname);
            ArrayList<String> result = new ArrayList<String>();
            for (int i = 0; i < ips.length; i++)
            {
                // IPv6 addresses are skipped here rather than passed on, because
                // ipToInternalFormat would throw for them.
                if (ips[i] instanceof Inet4Address)
                {
                    result.add(ipToInternalFormat(ips[i], getLocalPort()));
                }
            }
            return result.toArray(new String[result.size()]);
        }
        catch (UnknownHostException ex)
        {
            ex.printStackTrace();
            System.exit(1);
        }
        return null;
    }

}
