/*
 * Connection carries data for one tunnel ID of a TunnelClient, with incoming bytes pushed in
 * through append and read back through a pipe. Reads parse whitespace-separated decimal tokens,
 * 4-byte big-endian ints, or blocks made of a decimal length token followed by that many raw
 * bytes. Outgoing ints and strings are only queued as text in myBuffer, and flush sends them;
 * sendBytes flushes first, so queued items always go before raw bytes. Blocks of 5,000,000 bytes
 * or more are mapped onto temporary files, which stay open until close.
 */
package welletro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.SortedMap;

import garvinia.CommandEntry;
import garvinia.GarviNia;

import zenderen.decorations.ProgressViewer;
import zenderen.misc.Messages;

public class Connection  {
    /**
     * Static, so the charset set by setCharset applies to every connection, both when encoding and
     * when decoding strings.
     */
    private static Charset charSet = Charset.defaultCharset();
    private PipedOutputStream myInputBuffer;
    private PipedInputStream myInputStream;

    /**
     * Outgoing chunks in send order; nothing reaches the tunnel until flush drains this queue.
     */
    private LinkedList<byte[]> myBuffer = new LinkedList<byte[]>();

    /**
     * Files backing the memory-mapped buffers of large reads; close releases them.
     */
    private ArrayList<RandomAccessFile> myOpenFiles = new ArrayList<RandomAccessFile>();
    private TunnelClient myTunnelClient;
    private int myTunnelID;
    private boolean myIsClosed = false;

    public Connection(TunnelClient tunnelClient, int tunnelID) {
        myTunnelClient = tunnelClient;
        myTunnelID = tunnelID;

        try {
            myInputBuffer = new PipedOutputStream();
            myInputStream = new PipedInputStream(myInputBuffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void append(byte[] bytes) throws IOException {
        // Writing to a piped stream blocks while the pipe's buffer is full, so another thread must
        // be reading from getInputStream.
        myInputBuffer.write(bytes);
        myInputBuffer.flush();
    }

    public InputStream getInputStream() {
        return myInputStream;
    }

    public void skip(int n) throws IOException {
        if (n>0) {
            myInputStream.skip(n);
        }
    }

    public int available() {
        int result = 0;
        try {
            result = myInputStream.available();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public void sendBytes(byte[] b) throws IOException {
        // Sending the queued ints and strings first keeps them ahead of b on the tunnel.
        flush();
        try {
            myTunnelClient.sendToTunnel(myTunnelID, b);
        } catch (Exception ex) {
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }
        }
    }

    public int read4ByteInt(InputStream in) throws IOException {
        synchronized (in) {
            int result = 0;
            // Big-endian, with the first byte read landing highest; bytes 0, 0, 1, 2 give 1<<8 | 2
            // = 258.
            for (int shift = 3; shift >= 0; shift--) {
                int b = in.read();
                // If the stream ends before all four bytes arrive, IOException is thrown and the
                // bytes already read are lost.
                if (b < 0) {
                    throw new IOException();
                }
                //byte to int
                result |= b << (shift * 8);
            }

            return result;
        }
    }

    public int read4ByteInt() throws IOException {
        return read4ByteInt(myInputStream);
    }

    /**
     * Inverse of read4ByteInt: 258 gives {0, 0, 1, 2}, and the unsigned shift keeps negative
     * values exact.
     */
    public static byte[] encode4ByteInt(int n) {
        byte[] packet = new byte[4];

        packet[0] = (byte) ((n >>> 24) & 0x00FF);
        packet[1] = (byte) ((n >>> 16) & 0x00FF);
        packet[2] = (byte) ((n >>> 8) & 0x00FF);
        packet[3] = (byte) ((n & 0x00FF));
        return packet;
    }

    public static boolean isWhiteSpace(char c) {
        // Only space, tab and newline count, so a carriage return becomes part of a token.
        return (c == ' ') || (c == '\t') || (c == '\n');
    }

    /**
     * Skips leading whitespace, then collects characters up to the next whitespace, which is
     * consumed too; at end of stream it returns whatever it has, possibly an empty string.
     */
    private String readToken(InputStream input) throws IOException {
        synchronized (input) {
            boolean leadInSkipped = false;
            String result = "";

            while (true) {
                int b = input.read();
                if (b < 0) {
                    break;
                }
                if (isWhiteSpace((char) b)) {
                    if (leadInSkipped) {
                        break;
                    }
                } else {
                    leadInSkipped = true;
                    result += (char) b;
                }
            }
            return result;
        }
    }

    private ByteBuffer readBytes(int n, InputStream input) throws IOException {
        // Locking on the stream keeps another reader from taking bytes out of the middle of the
        // block.
        synchronized (input) {

            ProgressViewer progressViewer = new ProgressViewer(Messages.getString("Connection.Datentransfer"), 
            		Messages.getString("Connection.BitteWarten"), n);
            
            ByteBuffer result;
            if (n < 5000000) {
                // If the file is small, just store it in memory
                result = ByteBuffer.allocate(n);
            } else {
                File tempFile = File.createTempFile("buffer", null);
                tempFile.deleteOnExit();
                RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");
                result = raf.getChannel().map(FileChannel.MapMode.PRIVATE, 0, n);

                myOpenFiles.add (raf);
            }

            // Read all data
            byte[] chunk = new byte[2000];
            int bytesRead = 0;
            // Reads at most 2000 bytes per call and never past n; for n = 4500 that is 2000, 2000,
            // then 500, and short reads just take more passes.
            while (bytesRead < n) {
                int read = input
                        .read(chunk, 0, Math.min(chunk.length, n - bytesRead));
                bytesRead += read;
                result.put(chunk, 0, read);
                progressViewer.setProgress(bytesRead);
            }
            // Rewinding puts the position back to 0, so callers read the block from its start.
            result.rewind();
            progressViewer.dispose();
            return result;
        }
    }

    /**
     * Expects a token like "5" followed by five raw bytes; a non-numeric token returns an empty
     * buffer and leaves the data after it unread.
     */
    public ByteBuffer readBytes(InputStream input) throws IOException {
        String s = "";
        int length;
        try {
            s = readToken(input);
            length = Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            System.out.println("Token read was \"" + s + "\"");
            ex.printStackTrace();
            return ByteBuffer.allocate(0);
        }

        return readBytes(length, input);
    }

    /**
     * Prints every charset name the JVM supports, one per line.
     */
    public static void main(String[] args) {
        SortedMap<String, Charset> sets = Charset.availableCharsets ();
        for (String s:sets.keySet()) {
            System.out.println (s);
        }
    }

    public String readString() throws IOException {
        try {
            if (GarviNia.isJavaNewer("1.6")) {
                // GarviNia.isJavaNewer("1.6") picks between the Charset overload of the String
                // constructor and the one taking a charset name.
                return new String(new CommandEntry(readBytes(myInputStream)).getData(), charSet );
            } else {
                return new String(new CommandEntry(readBytes(myInputStream)).getData(), charSet.name() );
            }
        } catch (Exception ex) {
            // IOExceptions reach the caller; any other failure is printed and yields an empty
            // string.
            if (ex instanceof IOException) {
                throw (IOException) ex;
            } else {
                ex.printStackTrace();
            }
            return "";
        }
    }

    public ByteBuffer readBytes() throws IOException {
        try {
            return readBytes(myInputStream);
        } catch (Exception ex) {
            if (ex instanceof IOException) {
                throw (IOException) ex;
            } else {
                ex.printStackTrace();
            }
            return ByteBuffer.allocate(0);
        }
    }

    /**
     * Returns true if an integer !=0 was read.
     *
     * @throws IOException
     */
    public boolean readBool() throws IOException {
        return readInt() != 0;
    }

    public int readInt() throws IOException {
        // An empty token at end of stream, or any non-numeric token, makes parseInt throw
        // NumberFormatException.
        int result = Integer.parseInt(readToken(myInputStream));
        return result;
    }

    public void sendInt(int n) {
        // The trailing space ends the token, so the receiving side's readToken stops there; 42
        // goes out as "42 ".
        myBuffer.add((n + " ").getBytes());
    }

    public void sendString(String s) {
        // A null string sends nothing, not even a length token.
        if (s == null) {
            return;
        }

        byte[] stringData;
        if (GarviNia.isJavaNewer("1.6")) {
            stringData = s.getBytes(charSet);
        } else {
            stringData = new byte[0];
            try {
                stringData = s.getBytes(charSet.name());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // The prefix counts encoded bytes, not characters; in UTF-8 "é" is sent as "2 " followed
        // by two bytes.
        myBuffer.add((stringData.length + " ").getBytes());
        myBuffer.add(stringData);
    }

    public TunnelClient getTunnelClient() {
        return myTunnelClient;
    }

    public void flush() throws IOException {
        try {
            // Sends the queued chunks in FIFO order, leaving out empty arrays.
            while (myBuffer.size() > 0) {
                byte[] buffer = myBuffer.poll();
                if (buffer.length > 0) {
                    myTunnelClient.sendToTunnel(myTunnelID, buffer);
                }
            }
        } catch (Exception ex) {
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }
        }
    }

    public void close () {
        // Releases the temporary files behind large mapped reads before marking the connection
        // closed.
        for (RandomAccessFile raf:myOpenFiles) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        myIsClosed=true;
    }

    public boolean isClosed () {
        return myIsClosed;
    }
    
    /**
     * Sets the character set that is used to encode and decode Strings.
     */
    public static void setCharset (Charset c) {
        charSet =c;
    }
    
    /**
     * Returns the character set that is used to encode and decode Strings.
     */
    public static Charset getCharset () {
        return charSet;
    }
}
