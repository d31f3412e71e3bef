/*
 * Connects to a terminal over TCP when constructed and exchanges raw bytes through buffered data
 * streams. sendHex decodes hex text and hands it to sendBytes, which writes, flushes and records
 * the array for getSendedBytes. receiveHex hex-encodes whatever receiveBytes returns. setIp and
 * setPort only change the stored fields and do not reconnect.
 */
package com.valdato.zvt.helpers.communicator;

import com.valdato.zvt.helpers.hexConverters.ByteConverter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Über diese Klasse wird die Kommunikation über die IP des Terminals
 * abgewickelt.
 */

public class TCPCommunicator implements Communicator {
    private String ip;
    private int port;
    private Socket socket;
    private DataInputStream is;
    private DataOutputStream os;

    private byte[] sendedBytes;

    public TCPCommunicator(String ip, int port) {
        try {
            this.ip = ip;
            System.out.println("DEBUGPRINT[2]: TCPCommunicator.java:30: ip=" + ip);
            this.port = port;
            System.out.println("DEBUGPRINT[1]: TCPCommunicator.java:31: port=" + port);
            socket = new Socket();
            // The connect waits at most 6000 ms. A failure here is only printed, which leaves the
            // socket unconnected and is and os null.
            socket.connect(new InetSocketAddress(ip, port), 6000);
            is = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            os = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // TODO: Fehlerbehandlung bei Socketverbindungsfehler
        } catch (IOException e) {
            e.printStackTrace();
            // TODO: Fehlerbehandlung bei Socketverbindungsfehler
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendBytes(byte[] bytes) {
        try {
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            System.err.println("TCPCommunicator::sendBytes ->Could not send " + bytes);
        }
        // The array is recorded after the try, so an array that failed to send is still returned
        // by getSendedBytes; the reference is stored, not copied.
        sendedBytes = bytes;
    }

    public void sendHex(String bytes) {
        byte[] decodeHexString = ByteConverter.decodeHexStrings(bytes);
        sendBytes(decodeHexString);
    }

    public byte[] receiveBytes() {
        // One call takes whatever has arrived, up to 1024 bytes, so a longer message can take
        // several calls.
        byte[] inputData = new byte[1024];
        int read;

        try {

            read = is.read(inputData);
            // read returns -1 at end of stream, and that case, like an IO error, yields null.
            if (read < 0) {
                return null;
            }

        } catch (IOException e) {
            System.err.println("TCPCommunicator::receiveBytes ->Could not read bytes");
            return null;
        }

        // Trims the buffer to the count actually read, e.g. 3 bytes read gives a 3-byte array.
        return Arrays.copyOf(inputData, read);
    }

    public String receiveHex() {
        byte[] receiveBytes = this.receiveBytes();
        return String.join("", ByteConverter.bytesToHex(receiveBytes));
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public byte[] getSendedBytes() {
        return sendedBytes;
    }
}
