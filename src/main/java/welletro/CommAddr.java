/*
 * Wraps a client socket for a text-framed protocol. Integers go out as decimal text followed by a
 * space, and strings go out as byte length, a space, then the bytes; reads parse the same
 * whitespace-separated tokens back. sendInt and sendString only append to a shared buffer. flush,
 * which also runs at the start of sendBytes, writes that buffer out, so buffered text always
 * precedes raw bytes. The constructor sends a 4-byte mode header first and, in secure mode, then
 * layers SSL over the same socket. Addresses are four octets and a port separated by spaces or
 * colons, or a host and port.
 */
package welletro;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import garvinia.JGInputStream;

import zenderen.decorations.ProgressViewer;
import zenderen.misc.Messages;

public class CommAddr
{

    public static final String NW = "Not Waiting"; //$NON-NLS-1$

    /**
     * Replaced by the SSL socket after a successful secure handshake; isSecure tests for exactly
     * that.
     */
    private Socket            mySocket;

    /**
     * Holds pending outgoing text from sendInt and sendString; only flush empties it.
     */
    private StringBuffer      myBuffer;
    private InputStream       myInputStream;
    private OutputStream      myOutputStream;
    /**
     * Shared by all instances and built once in the static block below; it stays null if that
     * setup throws.
     */
    private static SSLContext theSSLContext = null;
    static
    {
        try
        {
            theSSLContext = SSLContext.getInstance("SSL"); //$NON-NLS-1$
            TrustManager[] trustAllCerts = new TrustManager[]
            { new X509TrustManager()
            {
                @Override
                public X509Certificate[] getAcceptedIssuers()
                {
                    return new X509Certificate[]
                    {};
                }

                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] certs,
                        String authType)
                {
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] certs,
                        String authType)
                {
                }
            }

            };

            theSSLContext.init(null, trustAllCerts, new SecureRandom());
        }
        catch (Exception ex)
        {
            theSSLContext = null;
        }
    }

    public CommAddr(String ipAndPort, boolean secure) throws IOException
    {
        InetAddress host = getInetAddressFromString(ipAndPort);
        int port = getPortFromString(ipAndPort);

        mySocket = new Socket(host, port);

        myInputStream = mySocket.getInputStream();
        myOutputStream = mySocket.getOutputStream();
        myBuffer = new StringBuffer();

        // Plain mode sends 0 and then 0 (eight zero bytes), while secure mode sends only 2. The
        // header is written and flushed on the plain socket before any handshake begins.
        sendBytes(CommAddr.encode4ByteInt(secure ? 2 : 0));
        if (!secure)
        {
            sendBytes(CommAddr.encode4ByteInt(0));
        }

        flush();

        if (secure)
        {
            try
            {
                // The SSL socket wraps the already connected socket with autoClose true, so
                // closing it also closes the plain one. The streams are then replaced so that
                // later traffic goes through SSL.
                SSLSocket sslSocket = (SSLSocket) theSSLContext.getSocketFactory().createSocket(
                        mySocket, host.getHostAddress(), port, true);
                sslSocket.startHandshake();
                mySocket = sslSocket;

                myInputStream = mySocket.getInputStream();
                myOutputStream = mySocket.getOutputStream();

            }
            catch (IOException e)
            {
                // A failed handshake only closes the socket and the constructor still returns
                // normally, so isConnected then reports false.
                close();
            }
        }
    }

    public boolean isSecure()
    {
        return mySocket instanceof SSLSocket;
    }

    public void skip(int n) throws IOException
    {
        // Zero and negative counts do nothing.
        if (n > 0)
        {
            myInputStream.skip(n);
        }
    }

    public String getLocalIp()
    {
        StringTokenizer st = new StringTokenizer(mySocket.getLocalAddress().getHostAddress(), "."); //$NON-NLS-1$
        String result = st.nextToken();
        while (st.hasMoreTokens())
            result += " " + st.nextToken(); //$NON-NLS-1$
        return result;
    }

    public int getLocalPort()
    {
        return mySocket.getLocalPort();
    }

    public String getRemoteIP()
    {
        // Uses the same space-separated form as getLocalIp, for the peer address.
        StringTokenizer st = new StringTokenizer(mySocket.getInetAddress().getHostAddress(), "."); //$NON-NLS-1$
        String result = st.nextToken();
        while (st.hasMoreTokens())
            result = result + " " + st.nextToken(); //$NON-NLS-1$
        return result;
    }

    public int getRemotePort()
    {
        return mySocket.getPort();
    }

    /**
     * besteht eine offene Socketverbindung?
     */
    public boolean isConnected()
    {
        // Socket.isConnected stays true after close, so the closed check is needed to detect a
        // closed connection.
        return mySocket.isConnected() && !mySocket.isClosed();
    }

    /**
     * Zeichen, die gelesen werden können!
     */
    public int available()
    {
        // Any error is printed and reported as 0 bytes available.
        int result = 0;
        try
        {
            result = myInputStream.available();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    public synchronized void sendBytes(byte b[]) throws IOException
    {
        // Sends buffered text first, so earlier sendInt and sendString output reaches the peer
        // ahead of these bytes.
        flush();
        try
        {
            myOutputStream.write(b);
            myOutputStream.flush();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // IO errors propagate after printing; other exceptions are only printed.
            if (ex instanceof IOException) throw (IOException) ex;
        }
    }

    public static int read4ByteInt(InputStream i) throws IOException
    {
        int result = 0;
        int b;
        // Big-endian: the first byte read lands in the top 8 bits, e.g. bytes 00 00 01 02 give
        // 258.
        for (int c = 3; c >= 0; --c)
        {
            b = i.read();
            // If the stream ends before four bytes arrive, this throws EOFException instead of
            // returning a partial value.
            if (b < 0) throw new EOFException();
            result |= (b << (c * 8));
        }
        return result;
    }

    public int read4ByteInt() throws IOException
    {
        int result = read4ByteInt(myInputStream);
        return result;
    }

    public void setSoTimeout(int t)
    {
        try
        {
            mySocket.setSoTimeout(t);
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * setzt SO_REUSEADDR für die Socketverbindung
     */
    public void setReuseAddress(boolean flag)
    {
        try
        {
            mySocket.setReuseAddress(flag);
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * schaltet den Algorithmus von Nagle aus.
     */
    public void setTcpNoDelay(boolean flag)
    {
        try
        {
            mySocket.setTcpNoDelay(flag);
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * kodiert n als 4 Bytes, höchstwertiges Byte zuerst
     */
    public static byte[] encode4ByteInt(int n)
    {
        // e.g. 2 gives 00 00 00 02, the mode header that the constructor sends in secure mode.
        byte[] packet = new byte[4];
        packet[0] = (byte) (n >> 24);
        packet[1] = (byte) (n >> 16);
        packet[2] = (byte) (n >> 8);
        packet[3] = (byte) n;
        return packet;
    }

    /**
     * verwendet in CommAddr::readToken
     */
    public static boolean isWhiteSpace(char c)
    {
        // Carriage return is not in this set, so it stays inside a token.
        return (c == ' ') || (c == '\t') || (c == '\n');
    }

    /**
     * liest das nächste durch Leerraum getrennte Token
     */
    private static String readToken(InputStream i) throws IOException
    {
        int b;
        // Leading whitespace is skipped. The first whitespace after token text ends the token and
        // is consumed. End of stream returns whatever was collected, so an empty result means no
        // token was left.
        boolean leadInSkipped = false;
        String result = ""; //$NON-NLS-1$

        while (true)
        {
            b = i.read();
            if (b < 0) return result;
            if (isWhiteSpace((char) b))
            {
                if (leadInSkipped) return result;
                continue;
            }
            leadInSkipped = true;
            result += (char) b;
        }
    }

    /**
     * kein NW wird ausgesendet!
     */
    private static byte[] readBytes(int n, InputStream i) throws IOException
    {
        // The progress display is sized to n, updated after each read, and disposed both on
        // success and at end of stream.
        ProgressViewer pv = new ProgressViewer(Messages.getString("CommAddr.Datentransfer"), Messages.getString("CommAddr.BitteWarten"), n);//$NON-NLS-2$//$NON-NLS-1$

        byte[] result = new byte[n];
        int numRead;
        int numReadSum = 0;
        try
        {
            while (numReadSum < n)
            {
                // read may deliver fewer bytes than asked, so the loop continues at numReadSum
                // until all n bytes have arrived.
                numRead = i.read(result, numReadSum, n - numReadSum);
                if (numRead < 0)
                {
                    pv.dispose();
                    // A stream that ends before n bytes fails the whole read instead of returning
                    // a short array.
                    throw new IOException("End of socket"); //$NON-NLS-1$
                }

                numReadSum += numRead;
                pv.setProgress(numReadSum);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        pv.dispose();

        return result;
    }

    /**
     * kein NW wird ausgesendet!
     */
    public static byte[] readBytes(InputStream i) throws IOException
    {
        String s = ""; //$NON-NLS-1$
        int length = 0;
        try
        {
            // Expects a decimal length token followed by exactly that many bytes; readToken has
            // already consumed the single separating space, so "3 abc" yields the bytes of "abc".
            s = readToken(i);
            length = Integer.parseInt(s);
        }
        catch (NumberFormatException ex)
        {
            // An empty token means the stream ended and is not printed; either way, a non-numeric
            // token becomes a protocol error.
            if (s.length() > 0)
            {
                System.out.println("Token read was \"" + s + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                ex.printStackTrace();
            }
            throw new IOException("Protocol error"); //$NON-NLS-1$
        }
        return readBytes(length, i);
    }

    /**
     * kein NW wird ausgesendet!
     */
    public String readString() throws IOException
    {
        try
        {
            // Decodes with the platform default charset, the same one sendString uses for
            // getBytes.
            String result = new String(readBytes(myInputStream));
            return result;
        }
        catch (Exception ex)
        {
            // IO errors propagate; any other failure is printed and yields an empty string.
            if (ex instanceof IOException) throw (IOException) ex;
            ex.printStackTrace();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * kein NW wird ausgesendet!
     */
    public byte[] readBytes() throws IOException
    {
        try
        {
            byte[] result = readBytes(myInputStream);
            return result;
        }
        catch (Exception ex)
        {
            // IO errors propagate; any other failure is printed and yields an empty array.
            if (ex instanceof IOException) throw (IOException) ex;
            ex.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * kein NW wird ausgesendet!
     */
    public boolean readBool() throws IOException
    {
        // Any nonzero integer counts as true; at end of stream readInt yields 0, so the result is
        // false.
        return readInt() != 0;
    }

    /**
     * kein NW wird ausgesendet!
     */
    public int readInt() throws IOException
    {
        String token = readToken(myInputStream);
        int result = 0;
        // An empty token means the stream ended, so the socket is closed and 0 is returned. A
        // non-numeric token throws NumberFormatException.
        if (token.length() > 0)
        {
            result = Integer.parseInt(token);
        }
        else
            // Ende des Datenstroms erreicht
            close();

        return result;
    }

    /**
     * kein NW wird ausgesendet!
     */
    public long readLong() throws IOException
    {
        // Follows the same end-of-stream and parse rules as readInt, with a long range.
        String token = readToken(myInputStream);
        long result = 0;
        if (token.length() > 0)
        {
            result = Long.parseLong(token);
        }
        else
            // Ende des Datenstroms erreicht
            close();

        return result;
    }

    /**
     * kein NW wird ausgesendet!
     */
    public synchronized void sendInt(int n)
    {
        // Only buffers the text, and nothing is sent until flush or sendBytes; e.g. sendInt(7)
        // appends "7 ".
        myBuffer.append(Integer.toString(n) + " "); //$NON-NLS-1$
    }

    /**
     * kein NW wird ausgesendet!
     */
    public static byte[] encodeString(String s, OutputStream o)
    {
        // The prefix counts the bytes of s, not its chars, which matches the byte count that
        // readBytes expects.
        return (Integer.toString(s.getBytes().length) + " " + s).getBytes(); //$NON-NLS-1$
    }

    /**
     * kein NW wird ausgesendet!
     */
    public synchronized void sendString(String s)
    {
        // A null string sends nothing. The frame has no trailing space, e.g. "abc" appends "3
        // abc".
        if (s == null) return;
        myBuffer.append(Integer.toString(s.getBytes().length) + " " + s); //$NON-NLS-1$
    }

    public static InetAddress getInetAddressFromString(String ipAndPort) throws IOException
    {
        ipAndPort = ipAndPort.replaceAll(":", " "); //$NON-NLS-1$ //$NON-NLS-2$
        JGInputStream stream = new JGInputStream(new ByteArrayInputStream(ipAndPort.getBytes()));
        // ... now read IP address ...
        // read first token
        String token = stream.readToken();
        try
        {
            int i1 = Integer.parseInt(token);
            int i2 = stream.readInt();
            int i3 = stream.readInt();
            int i4 = stream.readInt();
            return InetAddress.getByName(Integer.toString(i1) + "." + //$NON-NLS-1$
                    Integer.toString(i2) + "." + //$NON-NLS-1$
                    Integer.toString(i3) + "." + //$NON-NLS-1$
                    Integer.toString(i4));
        }
        catch (NumberFormatException ex)
        {
            return InetAddress.getByName(token);
        }
    }

    public void close()
    {
        try
        {
            // Errors while closing are ignored; after a secure setup this closes the SSL socket.
            mySocket.close();
        }
        catch (IOException ex)
        {
        }
    }

    public static int getPortFromString(String ipAndPort) throws IOException
    {
        // The trailing space gives the last number a separator after it.
        ipAndPort = ipAndPort.replaceAll(":", " "); //$NON-NLS-1$ //$NON-NLS-2$
        JGInputStream stream = new JGInputStream(
                new ByteArrayInputStream((ipAndPort + " ").getBytes())); //$NON-NLS-1$
        int i = 0;
        int port = 0;

        // ... skip IP address ...
        // read first token
        String token = stream.readToken();
        try
        {
            // A numeric first token means three octets and then the port follow, so after four
            // reads port holds the last one: "127 0 0 1 4747" reads 0, 0, 1 and then 4747.
            int i1 = Integer.parseInt(token);
            for (i = 0; i < 4; i++)
            {
                // skip IP address
                port = stream.readInt();
            }
        }
        catch (NumberFormatException ex)
        {
            port = stream.readInt();
        }

        return port;
    }

    /**
     * wird auch von sendBytes aufgerufen, kein NW wird ausgesendet!
     */
    public synchronized void flush() throws IOException
    {
        try
        {
            // The text is encoded with the default charset, and the buffer is replaced only after
            // a successful write, so a failed write keeps the pending text.
            if (myBuffer.length() > 0)
            {
                myOutputStream.write(myBuffer.toString().getBytes());
                myBuffer = new StringBuffer();
            }
            myOutputStream.flush();
        }
        catch (Exception ex)
        {
            // IO errors propagate; other exceptions are dropped without notice.
            if (ex instanceof IOException) throw (IOException) ex;
        }
    }

    /**
     * main() für Testzwecke
     */
    public static void main(String[] args) throws IOException, InterruptedException
    {
        // Connects in plain mode to port 4747 on the local host and then idles so that the process
        // stays alive.
        new CommAddr("127 0 0 1 4747", false); //$NON-NLS-1$
        while (true)
        {
            Thread.sleep(1000);
        }
    }

}
