/*
 * Gathers the current time, user name, operating system, local host name and every address of that
 * host name into one text, one "Key: value" per line, and stores it as the packet result; main
 * runs it directly and prints it.
 */
package cyvafen;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;

/**
 * Sammelt Informationen &uuml;ber das System:
 * Zeit, Benutzername, Betriebssystem, Hostname
 * und die IP-Adressen des Rechners.
 *
 */
public class CollectSecurityInfo extends PduiWorkPacket {

	
	/* (non-Javadoc)
	 * @see cyvafen.PduiWorkPacket#run()
	 */
	public void run()
    {
        StringBuffer result = new StringBuffer();
        try 
        {
            result.append("Time: " + DateFormat.getDateTimeInstance().format(new Date()));
            result.append("\nUsername: " + System.getProperty("user.name"));
            result.append("\nOS: " + System.getProperty("os.name"));
            result.append("\nHostname: " + InetAddress.getLocalHost().getHostName());
            for (InetAddress address : InetAddress.getAllByName(InetAddress.getLocalHost().getHostName())) 
            {
                result.append("\nIP: " + address.getHostAddress());
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        // This is set after the catch, so a failed lookup still yields the lines appended before
        // it, or an empty text if nothing was appended.
        super.setResult(result.toString());
    }

    public static void main(String[] args)
    {
        CollectSecurityInfo p = new CollectSecurityInfo();
        p.run();
        System.out.println(p.getResult());
    }


	
}
