/*
 * Connects to the host and port from the argument "host;port;count", reads count bytes into a byte
 * array and stores that array as the result; any exception leaves the empty String instead.
 */
package cyvafen;

import java.net.InetAddress;
import java.net.Socket;

/**
 * F&uuml;r den Socket-Wrapper
 * <br> Argument: host;port;count
 *
 */
public class ReadFromSocket extends PduiWorkPacket {
	
    /* (non-Javadoc)
     * @see cyvafen.PduiWorkPacket#run()
     */
    public void run() {
        String[] args = ((String)super.getArgument()).split(";");
        try {
            InetAddress host  = InetAddress.getByName(args[0]);
            int port = Integer.parseInt(args[1]);
            int count = Integer.parseInt(args[2]);
            Socket socket = new Socket(host, port);
            // Als byte[] zurückgeben!
            byte[] result = new byte[count];
            int n;
            int bytesRead = 0;
            // read may return fewer bytes than asked, so each call continues at bytesRead; for
            // "localhost;9100;4" it reads until 4 bytes have arrived. If the stream ends first,
            // read returns -1, the loop stops and the unread slots stay zero.
            while (bytesRead < count){
                n = socket.getInputStream().read(result, bytesRead, count-bytesRead);
                if (n > 0){
                    bytesRead += n;
                } else {
                    break;
                }
            }
            socket.close();
            super.setResult(result);
        }
        catch (Exception ex) {
            super.setResult("");
            ex.printStackTrace();
        }
    }
}
