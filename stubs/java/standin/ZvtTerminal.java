/*
 * Stand-in for a ZVT card payment terminal (PT) reached over TCP, as used by com.valdato.zvt.ZVTClient
 * (App, and the client's host commands "ee"/"ef"). It listens on 127.0.0.1 and answers the packets
 * ZVTClient sends: registration 06 00, authorisation 06 01, reversal 06 30 and abort 06 B0.
 * Every command is acknowledged with 80 00 00. A payment or a reversal then gets a status record 04 0F
 * (amount, time, date, trace and receipt numbers counted here, a test card) and the completion 06 0F;
 * a refused amount, an unknown or already reversed receipt and an abort end with 06 1E and a result code.
 * Each packet goes out in its own write, the next one only after the ECR's 80 00 00 (or a short wait).
 * The connection stays open until the ECR closes it.
 *
 * Start: java standin.ZvtTerminal <port> [<amount to refuse, e.g. 66.60>]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ZvtTerminal implements Runnable {

    private static final String TID = "52500042";
    private static final String VU_NUMBER = "123456789      ";
    private static final String CARD_NAME = "VISA";
    private static final String PAN = "476173EEEEEE0010";

    private final ServerSocket myServer;
    private final long myRefusedCents;
    private int myTrace = 0;
    private int myReceipt = 0;
    private final Map<Integer, Long> myPayments = new HashMap<>();
    private final Set<Integer> myReversed = new HashSet<>();

    public ZvtTerminal(int port, String refusedAmount) throws IOException {
        myServer = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        myRefusedCents = refusedAmount == null ? -1 : Math.round(Double.parseDouble(refusedAmount) * 100);
    }

    public int getPort() {
        return myServer.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket socket = myServer.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] packet;
            while ((packet = read(in)) != null) {
                int command = (packet[0] & 0xFF) << 8 | (packet[1] & 0xFF);
                if (command == 0x8000) {
                    continue; // the ECR acknowledges our acknowledgement
                }
                send(socket, in, out, hex("800000"));
                synchronized (this) {
                    answer(command, packet, socket, in, out);
                }
            }
            System.out.println("PT: connection closed by the ECR");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void answer(int command, byte[] packet, Socket socket, DataInputStream in, OutputStream out) throws IOException {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmssMMdd"));
        switch (command) {
            case 0x0600: // registration
                send(socket, in, out, hex("060F00"));
                break;
            case 0x0601: { // authorisation: 04 <amount, 6 bytes BCD>
                long cents = Long.parseLong(digits(packet, 4, 6));
                if (cents == myRefusedCents) {
                    send(socket, in, out, status("2705" + "04" + amount(cents) + "0B" + bcd(++myTrace, 6) + "0C" + now.substring(0, 6)
                            + "0D" + now.substring(6) + "29" + TID));
                    send(socket, in, out, hex("061E0105"));
                    break;
                }
                myPayments.put(++myReceipt, cents);
                send(socket, in, out, status(record(cents, now, "Zahlung erfolgt")));
                send(socket, in, out, hex("060F022700"));
                break;
            }
            case 0x0630: { // reversal: <password, 3 bytes BCD> 87 <receipt number, 2 bytes BCD>
                int receipt = Integer.parseInt(digits(packet, 7, 2));
                Long cents = myPayments.remove(receipt);
                if (cents == null) {
                    send(socket, in, out, hex(myReversed.contains(receipt) ? "061E01B4" : "061E01B5"));
                    break;
                }
                myReversed.add(receipt);
                ++myReceipt;
                send(socket, in, out, status(record(cents, now, "Storno erfolgt")));
                send(socket, in, out, hex("060F022700"));
                break;
            }
            case 0x06B0: // abort
                send(socket, in, out, hex("061E016C"));
                break;
            default:
                System.out.println("PT: command not supported");
        }
    }

    // the fields of a status record after a successful payment or reversal
    private String record(long cents, String now, String text) {
        String textLength = String.format("%03d", text.length());
        return "2700" + "04" + amount(cents) + "0B" + bcd(++myTrace, 6) + "0C" + now.substring(0, 6) + "0D" + now.substring(6)
                + "29" + TID + "22F0F8" + PAN + "170001" + "87" + bcd(myReceipt, 4) + "3B" + ascii(String.format("%06d", myTrace * 7 % 1000000)) + "0000"
                + "1970" + "8A0A" + "8BF0F" + CARD_NAME.length() + ascii(CARD_NAME) + "2A" + ascii(VU_NUMBER)
                + "3CF0F" + textLength.charAt(1) + "F" + textLength.charAt(2) + ascii(text) + "88" + bcd(myTrace, 6);
    }

    private static byte[] status(String fields) {
        return hex("040F" + String.format("%02X", fields.length() / 2) + fields);
    }

    private static String amount(long cents) {
        return String.format("%012d", cents);
    }

    private static String bcd(int number, int digits) {
        return String.format("%0" + digits + "d", number);
    }

    private static String ascii(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    // BCD digits of count bytes from offset
    private static String digits(byte[] packet, int offset, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            sb.append(String.format("%02X", packet[i]));
        }
        return sb.toString();
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // one packet CLA INS LEN data, or null when the ECR has closed the connection
    private static byte[] read(DataInputStream in) throws IOException {
        int cla = in.read();
        if (cla < 0) {
            return null;
        }
        byte[] head = {(byte) cla, in.readByte(), in.readByte()};
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(head);
        byte[] data = new byte[head[2] & 0xFF];
        in.readFully(data);
        packet.write(data);
        System.out.println("ECR -> PT: " + digits(packet.toByteArray(), 0, packet.size()));
        return packet.toByteArray();
    }

    // writes one packet, then waits for the ECR's acknowledgement (at most a second)
    private static void send(Socket socket, DataInputStream in, OutputStream out, byte[] packet) throws IOException {
        System.out.println("PT -> ECR: " + digits(packet, 0, packet.length));
        out.write(packet);
        out.flush();
        socket.setSoTimeout(1000);
        try {
            read(in);
        } catch (SocketTimeoutException e) {
            // no acknowledgement: go on
        } finally {
            socket.setSoTimeout(0);
        }
    }

    public static void main(String[] args) throws IOException {
        ZvtTerminal terminal = new ZvtTerminal(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("ZVT terminal stand-in listening on 127.0.0.1:" + terminal.getPort());
        terminal.run();
    }
}
