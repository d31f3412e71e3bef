package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the application backend and its gateserver, the host of the client zenderen.Gui
 * (welletro.TunnelClient, welletro.Connection, zenderen.events.EventLoop). It holds no 4GL logic:
 * it does the gateserver's handshake and plays a scenario file.
 * <p>
 * Start: {@code java standin.Backend <port> <password> <scenario file>}, or from a test with
 * {@link #start}. It listens on 127.0.0.1:port (port 0 = any free port; the port is printed) and serves
 * every connection: the probe {@code -6} gets
 * gateserver protocol 6 (no packet ids, acks, TLS, reconnects or options), the login {@code -3} gets
 * success when the password is the one given here, else the refusal "Zugriff verweigert". After a login
 * it sends {@code bc 125}, waits for the client's reply and plays the scenario; then it keeps serving
 * the client until the client closes the connection, or until the scenario's {@code aa} was answered.
 * Every login plays the scenario anew; a login to a program P (e.g. one that {@code ap} starts) plays the file
 * P.scn beside the scenario instead, if there is one. Strings go in the platform charset, or in the one a {@code dj} names.
 * <p>
 * Scenario (UTF-8, one line each; blank lines and lines starting with # are skipped):
 * <ul>
 * <li>{@code <code> <param>...}: a command to the client, e.g. {@code ab "Hallo" "Titel" Ja Ja Nein}.
 * A parameter is a word, or a "quoted string" with the escapes \" \\ \n \t \r \b; {@code ""} is empty.
 * A word {@code @file} sends that file's bytes (relative to the scenario's folder).</li>
 * <li>{@code wait <name> [<count>]}: waits for the client's event of that name ({@code menu}, {@code zg} or
 * {@code F1.zg}) or for a reply to the command {@code <name>} (a reply is named after the last command
 * of the scenario sent before it), count times (default 1), e.g. {@code wait dl 3} for the number and
 * two paths.</li>
 * <li>{@code direct <param>...}: sends the parameters' bytes as they are on channel 2, where the client reads
 * the data that follows a command such as {@code eh}.</li>
 * <li>A word {@code $<name>:<n>} is the n-th value the client gave for {@code <name>}: the n-th reply to the
 * last command {@code <name>}, or with {@code login} the n-th program argument of the login, e.g.
 * {@code dy test_key $dx:1}.</li>
 * </ul>
 * Of its own accord it answers an event with a data packet id with {@code aq "" <id>}, the events
 * {@code zn} and {@code zo} (a row deleted, inserted) with {@code am <form> <field> <id>}, input going on in the
 * field of the client's last {@code zs <key>@<field>}, any other event with a work packet id (and no data
 * packet) with {@code bk <id>}, and ends the transaction of an event from a
 * form with {@code br <form>}. On the abort link (channel 3) it answers {@code yb <form file>} with the help file
 * (the form's name with .prh) and {@code yd <file>} with that i18n file from the scenario's folder, or with no
 * bytes; an abort {@code ya} can be waited for with {@code wait ya}.
 * <p>
 * Output (stdout, one line each): {@code listening 127.0.0.1 <port>}, {@code probe},
 * {@code login "<user>" "<db>" "<prg>" [args] accepted|refused}, {@code send <code> <params>},
 * {@code event <name> "<param>" <workPacket> "<dataPacket>"}, {@code reply <command> "<text>"},
 * {@code abortlink "<text>"}, {@code direct <<n> bytes>}, {@code end of scenario}, {@code closed}. The same
 * lines are collected in {@link #PRINTED}.
 */
public class Backend
{
    private static final String EOF = "\u0000";

    /** Every line printed, in order, for tests. */
    public static final BlockingQueue<String> PRINTED = new LinkedBlockingQueue<String>();

    private final String myPassword;
    private File myScenario;
    private Socket mySocket;
    private InputStream myIn;
    private OutputStream myOut;
    private volatile Charset myCharset = Charset.defaultCharset();
    private final ByteArrayOutputStream[] myChannels = new ByteArrayOutputStream[4];
    private final List<String> myEvent = new ArrayList<String>();
    private final List<String> myAbortLink = new ArrayList<String>();
    private final BlockingQueue<String> myReceived = new LinkedBlockingQueue<String>();
    private volatile String myLastCommand = "";
    private String myField = "";
    private final Map<String, List<byte[]>> myValues = new ConcurrentHashMap<String, List<byte[]>>();

    private Backend(String password, File scenario)
    {
        myPassword = password;
        myScenario = scenario;
        for (int i = 0; i < myChannels.length; i++)
            myChannels[i] = new ByteArrayOutputStream();
    }

    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]), args[1], new File(args[2]));
    }

    /** Listens on 127.0.0.1:port and serves the connections in the background until the returned socket is closed. */
    public static ServerSocket start(int port, String password, File scenario) throws IOException
    {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        print("listening 127.0.0.1 " + server.getLocalPort());
        new Thread(() -> {
            try
            {
                while (true)
                {
                    final Socket socket = server.accept();
                    new Thread(() -> new Backend(password, scenario).serve(socket)).start();
                }
            }
            catch (IOException ex)
            {
            }
        }).start();
        return server;
    }

    private static void print(String line)
    {
        System.out.println(line);
        PRINTED.add(line);
    }

    private void serve(Socket socket)
    {
        boolean keepOpen = false;
        try
        {
            mySocket = socket;
            myIn = new BufferedInputStream(socket.getInputStream());
            myOut = socket.getOutputStream();
            myIn.readNBytes(8); // 4-byte connection type (0 = plain), 4 zero bytes
            String request = readString();
            if (request.equals("-6"))
            {
                print("probe");
                write(str("6"));
            }
            else if (request.equals("-3"))
            {
                keepOpen = login();
            }
            else
            {
                print("request " + request);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (!keepOpen)
                close();
        }
    }

    private boolean login() throws IOException
    {
        readString(); // program status
        String user = readString();
        String password = readString();
        readString(); // authentication method
        String db = readString();
        readString(); // local ip
        String prg = readString();
        List<String> args = new ArrayList<String>();
        for (int n = Integer.parseInt(readToken()); n > 0; n--)
            args.add(readString());
        List<byte[]> values = new ArrayList<byte[]>();
        for (String arg : args)
            values.add(arg.getBytes(myCharset));
        myValues.put("login", values);
        if (new File(myScenario.getAbsoluteFile().getParentFile(), prg + ".scn").isFile())
            myScenario = new File(myScenario.getAbsoluteFile().getParentFile(), prg + ".scn");
        boolean ok = password.equals(myPassword);
        print("login " + quote(user) + " " + quote(db) + " " + quote(prg) + " " + args + " "
                + (ok ? "accepted" : "refused"));
        if (!ok)
        {
            write(concat("0 ".getBytes(), str("Zugriff verweigert")));
            return false;
        }
        write(concat("1 ".getBytes(), str("OK"), str("1/60")));
        new Thread(this::readTunnel).start();
        new Thread(this::play).start();
        return true;
    }

    /** Plays the scenario; the client's events and replies arrive meanwhile through readTunnel. */
    private void play()
    {
        try
        {
            myLastCommand = "bc";
            send("bc", "125".getBytes());
            if (!waitFor("bc") || !waitFor("bc")) // protocol and language
                return;
            for (String line : Files.readAllLines(myScenario.toPath(), StandardCharsets.UTF_8))
            {
                List<byte[]> words = line.trim().startsWith("#") ? new ArrayList<byte[]>() : words(line);
                if (words.isEmpty())
                    continue;
                String code = new String(words.get(0), myCharset);
                if (code.equals("wait"))
                {
                    for (int n = words.size() > 2 ? Integer.parseInt(new String(words.get(2), myCharset)) : 1; n > 0; n--)
                    {
                        if (!waitFor(new String(words.get(1), myCharset)))
                            return;
                    }
                    continue;
                }
                if (code.equals("direct"))
                {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    for (byte[] p : words.subList(1, words.size()))
                        data.write(p);
                    print("direct <" + data.size() + " bytes>");
                    write(concat("2 ".getBytes(), str(data.toByteArray())));
                    continue;
                }
                myValues.put(code, Collections.synchronizedList(new ArrayList<byte[]>()));
                myLastCommand = code;
                send(code, words.subList(1, words.size()).toArray(new byte[0][]));
                if (code.equals("dj"))
                    myCharset = Charset.forName(new String(words.get(1), myCharset));
                if (code.equals("aa"))
                {
                    waitFor("aa");
                    close();
                    break;
                }
            }
            print("end of scenario");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            close();
        }
    }

    private boolean waitFor(String name) throws InterruptedException
    {
        for (String got = myReceived.take(); got != EOF; got = myReceived.take())
        {
            if (got.equals(name) || got.endsWith("." + name))
                return true;
        }
        return false;
    }

    /** Reads the client's frames {@code <channel> <length> <payload>} (gateserver protocol below 7). */
    private void readTunnel()
    {
        try
        {
            for (String channel = readToken(); channel.length() > 0; channel = readToken())
            {
                ByteArrayOutputStream buffer = myChannels[Integer.parseInt(channel)];
                buffer.write(readBytes());
                byte[] data = buffer.toByteArray();
                int pos = 0;
                while (true) // the pieces of a string may come in several frames
                {
                    int space = pos;
                    while (space < data.length && data[space] != ' ')
                        space++;
                    if (space >= data.length)
                        break;
                    int end = space + 1 + Integer.parseInt(new String(data, pos, space - pos).trim());
                    if (end > data.length)
                        break;
                    if (channel.equals("2"))
                        myValues.computeIfAbsent(myLastCommand, k -> Collections.synchronizedList(new ArrayList<byte[]>()))
                                .add(Arrays.copyOfRange(data, space + 1, end));
                    received(Integer.parseInt(channel), new String(data, space + 1, end - space - 1, myCharset));
                    pos = end;
                }
                buffer.reset();
                buffer.write(data, pos, data.length - pos);
            }
        }
        catch (IOException ex)
        {
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }
        print("closed");
        myReceived.add(EOF);
        close();
    }

    private void received(int channel, String s) throws IOException
    {
        if (channel == 2)
        {
            print("reply " + myLastCommand + " " + quote(s));
            myReceived.add(myLastCommand);
        }
        else if (channel == 3)
        {
            print("abortlink " + quote(s));
            myAbortLink.add(s);
            if (myAbortLink.get(0).equals("ya"))
            {
                myAbortLink.clear();
                myReceived.add("ya");
            }
            else if (myAbortLink.size() == 2) // yb <form file> (help), yd <file> (i18n bundle)
            {
                File file = new File(myScenario.getAbsoluteFile().getParentFile(),
                        myAbortLink.get(0).equals("yb") ? myAbortLink.get(1).replaceAll("\\.prf$", ".prh") : myAbortLink.get(1));
                byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                myAbortLink.clear();
                write(concat("3 ".getBytes(), str(concat((data.length + " ").getBytes(), data))));
            }
        }
        else
        {
            myEvent.add(s); // event, parameter, work packet, data packet
            if (myEvent.size() < 4)
                return;
            String name = myEvent.get(0);
            String dataPacket = myEvent.get(3);
            print("event " + name + " " + quote(myEvent.get(1)) + " " + myEvent.get(2) + " " + quote(dataPacket));
            if (name.endsWith(".zs"))
                myField = myEvent.get(1).substring(myEvent.get(1).indexOf('@') + 1);
            if (dataPacket.length() > 0)
                send("aq", new byte[0], dataPacket.getBytes(myCharset));
            else if (Integer.parseInt(myEvent.get(2)) >= 0 && name.matches(".+\\.z[no]"))
                send("am", name.substring(0, name.lastIndexOf('.')).getBytes(myCharset), myField.getBytes(myCharset),
                        myEvent.get(2).getBytes(myCharset));
            else if (Integer.parseInt(myEvent.get(2)) >= 0)
                send("bk", myEvent.get(2).getBytes(myCharset));
            if (name.indexOf('.') > 0)
                send("br", name.substring(0, name.lastIndexOf('.')).getBytes(myCharset));
            myEvent.clear();
            myReceived.add(name);
        }
    }

    /** Sends a command on channel 1: {@code S(code) <n> S(p1)...S(pn)}. */
    private void send(String code, byte[]... params) throws IOException
    {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(str(code));
        payload.write((params.length + " ").getBytes());
        String shown = "";
        for (byte[] p : params)
        {
            payload.write(str(p));
            shown += " " + (p.length > 80 ? "<" + p.length + " bytes>" : quote(new String(p, myCharset)));
        }
        print("send " + code + shown);
        write(concat("1 ".getBytes(), str(payload.toByteArray())));
    }

    private synchronized void write(byte[] data) throws IOException
    {
        myOut.write(data);
        myOut.flush();
    }

    private void close()
    {
        try
        {
            mySocket.close();
        }
        catch (IOException ex)
        {
        }
    }

    /** The next whitespace-separated token, "" at the end of the stream; one whitespace after it is read too. */
    private String readToken() throws IOException
    {
        StringBuilder result = new StringBuilder();
        for (int b = myIn.read(); b >= 0; b = myIn.read())
        {
            if (b != ' ' && b != '\t' && b != '\n')
                result.append((char) b);
            else if (result.length() > 0)
                break;
        }
        return result.toString();
    }

    private byte[] readBytes() throws IOException
    {
        int n = Integer.parseInt(readToken());
        byte[] result = myIn.readNBytes(n);
        if (result.length < n)
            throw new IOException("End of stream");
        return result;
    }

    private String readString() throws IOException
    {
        return new String(readBytes(), myCharset);
    }

    private byte[] str(String s)
    {
        return str(s.getBytes(myCharset));
    }

    private static byte[] str(byte[] b)
    {
        return concat((b.length + " ").getBytes(), b);
    }

    private static byte[] concat(byte[]... parts)
    {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        for (byte[] p : parts)
            result.write(p, 0, p.length);
        return result.toByteArray();
    }

    /** Splits a scenario line into words, "quoted strings" and @files. */
    private List<byte[]> words(String line) throws IOException
    {
        List<byte[]> result = new ArrayList<byte[]>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)").matcher(line);
        while (m.find())
        {
            if (m.group(2) == null)
                result.add(unquote(m.group(1)).getBytes(myCharset));
            else if (m.group(2).matches("\\$\\w+:\\d+"))
                result.add(myValues.get(m.group(2).substring(1, m.group(2).indexOf(':')))
                        .get(Integer.parseInt(m.group(2).substring(m.group(2).indexOf(':') + 1)) - 1));
            else if (m.group(2).startsWith("@"))
                result.add(Files.readAllBytes(new File(myScenario.getAbsoluteFile().getParentFile(), m.group(2).substring(1)).toPath()));
            else
                result.add(m.group(2).getBytes(myCharset));
        }
        return result;
    }

    private static final String ESCAPED = "\"\\\n\t\r\b";
    private static final String ESCAPES = "\"\\ntrb";

    private static String unquote(String s)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' && ++i < s.length())
            {
                int e = ESCAPES.indexOf(s.charAt(i));
                c = e >= 0 ? ESCAPED.charAt(e) : s.charAt(i);
            }
            result.append(c);
        }
        return result.toString();
    }

    private static String quote(String s)
    {
        StringBuilder result = new StringBuilder("\"");
        for (char c : s.toCharArray())
        {
            int e = ESCAPED.indexOf(c);
            result.append(e >= 0 ? "\\" + ESCAPES.charAt(e) : String.valueOf(c));
        }
        return result.append('"').toString();
    }
}
