/*
 * Lists the hardware addresses of the network interfaces that report one, as colon-separated
 * uppercase hex with one interface per line, and stores that text as the result; main prints it.
 */
package cyvafen;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * MAC Adresse besorgen
 * 
 *
 */
public class GetHardwareAddress extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        // This stays the result when no interface reports an address or an exception interrupts
        // the loop.
        super.setResult("");
        try {
            String result = "";
            for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())){
                byte[] hwAddress = ni.getHardwareAddress();
                if(hwAddress==null)
                {
                    continue;
                }
                for (int i = 0; i < hwAddress.length; i++) {
                    byte b = hwAddress[i];
                    // %02X prints a byte as two unsigned hex digits, so the bytes 0, 26 and -1
                    // give "00:1A:FF".
                    result += String.format((i==0 ? "" : ":") + "%02X", b);
                }
                result += "\n";
            }
            // Cuts the newline that follows the last interface.
            if (result.length() > 1) {
                super.setResult(result.substring(0,result.length()-1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Zum direkten testen
     * 
     * @param args
     */
    public static void main(String[] args) {
        GetHardwareAddress a = new GetHardwareAddress();
        a.run();
        System.out.println(a.getResult());
    }
    
}
