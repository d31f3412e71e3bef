/*
 * Reads a sectioned INI configuration with a StreamTokenizer into server and database lists and
 * into one shared PduiOptions object, whose values are set by reflection through public fields or
 * setters. It then starts an EventLoop on a JGThread and opens the session in one of three ways: a
 * login dialog, a direct tunnel login with command-line credentials, or a RequestServer. Events go
 * to the backend Connection as a fixed sequence of strings while that connection is locked. A
 * static list of active event loops ties addEventLoop, removeEventLoop, quit and waitForEventLoops
 * together. main repeats run and wait while loopLoginDlg is set. Data packets wait in an
 * insertion-ordered map until the backend fills them. A background updater downloads files listed
 * at configured URLs.
 */
package zenderen;

import welletro.Connection;
import welletro.GateserverRedirector;
import welletro.TunnelClient;
import welletro.request.RequestServer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StreamTokenizer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import garvinia.CommandEntry;
import garvinia.DiffColor;
import garvinia.GarviNia;
import garvinia.JGThread;
import garvinia.Profiler;

import zenderen.controls.PduiCheckBox;
import zenderen.controls.PduiEditText;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.lookandfeel.PduiLookAndFeel;
import zenderen.decorations.PduiGlobalPopup;
import zenderen.events.EventLoop;
import zenderen.events.PduiKey;
import zenderen.misc.Messages;
import zenderen.misc.PduiDataPacket;
import zenderen.misc.PduiIcon;
import zenderen.misc.Server;
import zenderen.misc.Setup;

/**
 * Central class of the client: reads the configuration file, runs the login and the event loops,
 * sends events to the backend program and holds the options and the pending data packets.
 */
public class Gui
{

    /**
     * Assigned once in the static initializer from the gui.version key of version.properties, and
     * "Unknown" when the key or the resource cannot be read.
     */
    public static final String VERSION;
    public static final int PROTOCOL_VERSION = 125;
    public static final int GATESERVER_PROTOCOL = 7;
    public static final String DEMO_PROTOCOL = "-2";
    public static final String REMOVE_WORKPACKET_MARKER = "~";

    // Die unten stehenden Konstanten müssen mit den Werten im Backend übereinstimmen!
    public static final String EVENT_NOTHING = "__";
    /**
     * Each code is two characters. When network logging is on, sendEventDirect maps a code back to
     * a constant name by scanning this class's public String fields, so a code that two constants
     * share is logged under whichever one the scan meets first.
     */
    public static final String EVENT_CONTROL_TRIGGERED = "za";
    public static final String EVENT_FORM_CLOSED = "zb";
    public static final String EVENT_KEY_RELEASED = "zc";
    public static final String EVENT_BEFORE_FIELD = "zd";
    public static final String EVENT_AFTER_FIELD = "ze";
    public static final String EVENT_END_INPUT = "zf";
    public static final String EVENT_SYNC_FIELD = "zg";
    public static final String EVENT_CONTINUE = "zh";
    public static final String EVENT_ARR_CURR = "zi";
    public static final String EVENT_KEY_RELEASED_WILLWAIT = "zj";
    public static final String EVENT_USER_SPECIFIED = "zk";
    public static final String EVENT_BEFORE_DELETE_ROW = "zl";
    public static final String EVENT_BEFORE_INSERT_ROW = "zm";
    public static final String EVENT_AFTER_DELETE_ROW = "zn";
    public static final String EVENT_AFTER_INSERT_ROW = "zo";
    public static final String EVENT_ENABLE_ARMED_RECORD = "zp";
    public static final String EVENT_PANEL_ACTIVATED = "zq";
    public static final String EVENT_FILL_COMBOBOX = "zr";
    public static final String EVENT_LAST_KEY = "zs";
    public static final String EVENT_PING = "zt";
    public static final String EVENT_AFTER_INPUT = "zu";
    public static final String EVENT_SYNCANDSAVE_FIELD = "zv";
    public static final String EVENT_ASK_PERSISTANT_FIELDS = "zw";
    public static final String EVENT_KEEPALIVE = "zx";
    public static final String EVENT_SAVEMASK = "zy";
    public static final String EVENT_RESETMASK = "zz";
    /**
     * Sent on its own through the tunnel client's abort link by sendAbortCommand, not through the
     * normal event path.
     */
    public static final String EVENT_ABORT = "ya";
    public static final String EVENT_NEEDHELPFILE = "yb";
    public static final String EVENT_NEEDVERSIONINFORMATION = "yc";
    public static final String EVENT_NEED_I18N_FILE = "yd";
    public static final String EVENT_TOGGLE_PROFILING = "ye";
    public static final String EVENT_GETPROVISIONINFO = "yf";
    public static final String EVENT_DOUBLECLICKFIELD = "yh";
    public static final String EVENT_PERSISTENTFIELDSDONE = "yi";
    public static final String CMD_QUIT = "aa";
    public static final String CMD_SHOWMESSAGE = "ab";
    public static final String CMD_SHOWHELP = "ac";
    public static final String CMD_RUNMENU = "ad";
    public static final String CMD_DISPLAYWINDOW = "ae";
    public static final String CMD_CLOSEWINDOW = "af";
    public static final String CMD_SET_WINDOWTITLE = "ag";
    public static final String CMD_ENABLE_COMMANDS = "ah";
    public static final String CMD_PREPARE_INPUT = "ai";
    public static final String CMD_DISPLAY_TO_WINDOW = "aj";
    public static final String CMD_POP_ENABLED_CTRLS = "ak";
    public static final String CMD_CLEARWINDOW = "al";
    public static final String CMD_CONTINUE_INPUT = "am";
    public static final String CMD_WHERE_IS_FOCUS = "an";
    public static final String CMD_RESET_ENABLED_CONTROLS = "ao";
    public static final String CMD_FORK = "ap";
    public static final String CMD_DATAPACKET = "aq";
    public static final String CMD_FILLCOMBOBOX = "ar";
    public static final String CMD_GET_LAST_KEY = "as";
    public static final String CMD_SET_WINDOWSTATUSTEXT = "at";
    public static final String CMD_OPENSTREAM = "au";
    public static final String CMD_PRINTTOSTREAM = "av";
    public static final String CMD_EXECUTESTREAM = "aw";
    public static final String CMD_FILEEXISTS = "ax";
    public static final String CMD_RUNWORKPACKET = "az";
    public static final String CMD_SCROLLTO = "ba";
    public static final String CMD_DISPLAY_AT = "bb";
    public static final String CMD_FIND_PROTOCOL_VERSION = "bc";
    public static final String CMD_DISPLAYFORM = "bd";
    public static final String CMD_PREPARE_PROMPT = "be";
    public static final String CMD_GETKEY = "bf";
    public static final String CMD_UPDATE_HOTKEYS = "bg";
    public static final String CMD_ENABLE_FIELDS = "bh";
    public static final String CMD_INSERT_LINE = "bi";
    public static final String CMD_SET_KEY_LABEL = "bj";
    public static final String CMD_RUN_REGISTERED_WORKPACKET = "bk";
    public static final String CMD_CLEARRECORD = "bl";
    public static final String CMD_SETCURRENTWINDOW = "bm";
    public static final String CMD_DELETE_ROW = "bn";
    public static final String CMD_ACTIVATE_PANE = "bo";
    public static final String CMD_SCROLLBY = "bp";
    public static final String CMD_SETWINDOWVISIBLE = "bq";
    public static final String CMD_ENDTRANSACTION = "br";
    public static final String CMD_FILLCOMBOBOX_DELAYED = "bs";
    public static final String CMD_DISPLAYMATCHWINDOW = "bt";
    public static final String CMD_SET_FOCUS_TO = "bu";
    public static final String CMD_STREAMOPTION = "bz";
    public static final String CMD_OPENWORDDOCUMENT = "ca";
    public static final String CMD_SETWORDDOCUMENTFIELD = "cb";
    public static final String CMD_CLOSEWORDDOCUMENT = "cc";
    public static final String CMD_LISTPRINTERS = "cd";
    public static final String CMD_STARTENDTRANSACTION = "ce";
    public static final String CMD_SENDMAIL = "cf";
    public static final String CMD_ENABLEPANE = "cg";
    public static final String CMD_ASKFORFILE = "ch";
    public static final String CMD_SETEXITCODE = "ci";
    public static final String CMD_BEEP = "cj";
    public static final String CMD_MOVEPANE = "ck";
    public static final String CMD_SHOWCONTROL = "cl";
    public static final String CMD_MOVECONTROL = "cm";
    public static final String CMD_HIDEPANE = "cn";
    public static final String CMD_PLAYSOUND = "co";
    public static final String CMD_FILLFIELDS = "cp";
    public static final String CMD_ADJUSTMATCHCODE = "cq";
    public static final String CMD_CLEARCOMBOBOX = "cr";
    public static final String CMD_SCROLLTOWITHRECORD = "cs";
    public static final String CMD_FILETRANSFER = "ct";
    public static final String CMD_DISPLAY_IMAGE = "cu";
    public static final String CMD_GET_IMAGE_FILE = "cv";
    public static final String CMD_CONTROLSETBG = "cw";
    public static final String CMD_CONTROLSETFG = "cx";
    public static final String CMD_CLOSESTREAM = "cy";
    public static final String CMD_UPDATECHART = "cz";
    public static final String CMD_GATESERVERPROTOCOL = "da";
    public static final String CMD_COLORPANE = "db";
    public static final String CMD_PRINTCHART = "dc";
    public static final String CMD_SETSCREENRECORDPRINTCOLUMNNAME = "dd";
    public static final String CMD_SETSCREENRECORDPRINTINFO = "de";
    public static final String CMD_PERSISTANT_FIELDS_LOADSAVE = "df";
    public static final String CMD_GET_MATCHCODE_SELECTION = "dg";
    public static final String CMD_SHOW_INPUT_DIALOG = "dh";
    public static final String CMD_GET_LOCALE = "di";
    public static final String CMD_SET_ENCODING = "dj";
    public static final String CMD_GET_STREAMCONTENT = "dk";
    public static final String CMD_ASKFORFILES = "dl";
    public static final String CMD_GETLANGUAGE = "dm";
    public static final String CMD_OPENURL = "do";
    public static final String CMD_SETREQUIRED = "dp";
    public static final String CMD_CBALLOWFREEENTRY = "dq";
    public static final String CMD_SETBCC = "dr";
    public static final String CMD_SCANIMAGE = "ds";
    public static final String CMD_CANSCAN = "dt";
    public static final String CMD_SETPASSWORDVISIBLE = "du";
    public static final String CMD_SHOW_DRAWING_IN_CONTROL = "dv";
    public static final String CMD_FISKALY_STARTIF = "dw";
    public static final String CMD_FISKALY_CREATETSS = "dx";
    public static final String CMD_FISKALY_CREATECLIENT = "dy";
    public static final String CMD_FISKALY_TRANSACTION = "dz";
    public static final String CMD_FISKALY_GET_TSS = "ea";
    public static final String CMD_FISKALY_GET_EXPORT = "eb";
    public static final String CMD_FISKALY_DISABLETSS = "ec";
    public static final String CMD_ZVT_REGISTER = "ed";
    public static final String CMD_ZVT_PAY = "ee";
    public static final String CMD_ZVT_CANCEL = "ef";
    public static final String CMD_FTP_SEND = "eg";
    public static final String CMD_REQUEST_REPLY = "eh";
    /**
     * Each answer is a separate bit, so combinations are formed with bitwise OR, e.g. PDUI_OK |
     * PDUI_CANCEL = 4 | 8 = 12.
     */
    public static final int PDUI_NONE = 0;
    public static final int PDUI_YES = 0b1;
    public static final int PDUI_NO = 0b10;
    public static final int PDUI_OK = 0b100;
    public static final int PDUI_CANCEL = 0b1000;
    public static final int PDUI_RETRY = 0b10000;
    public static final int PDUI_IGNORE = 0b100000;
    // 1=ja, 2=nein, 4=ok, 8=abbruch, 16=wiederholen, 32=ignorieren
    public static final int GATESERVER_FAILURE = 0;
    public static final int GATESERVER_SUCCESS = 1;
    public static final int GATESERVER_DEMO_CLIENT = 2; // Clientprotokoll im Demomodus
    public static final int GATESERVER_DEMO_TEACHER = 3; // Lehrerprotokoll im Demomodus
    public static final int GATESERVER_FAILUREV3 = 4;
    public static final int GATESERVER_SUCCESSV3 = 5;
    public static final int GATESERVER_TUNNEL_RECONNECT = -4;
    public static final int GATESERVER_TUNNEL_RECONNECT_DIRECT_LINK = -5;

    public static final int CLIENT_CONNECT_ACTIVE = 1;
    public static final int CLIENT_CONNECT_PASSIVE = 2;

    /**
     * Updated as a side effect of getDatabase: the tunnel client's database while connected, null
     * otherwise.
     */
    public static String myConnectionDB;
    /**
     * Updated as a side effect of getUsername: the lowercase user name while connected, null
     * otherwise.
     */
    public static String myConnectedUser;

    static final int DEMO_NONE = 0;
    static final int DEMO_CLIENT = 1;
    static final int DEMO_TEACHER = 2;

    public static final int LOCKED_BY_US = 1;
    public static final int LOCKED_BY_OTHER = 2;
    public static final int LOCK_INVALID = 3;
    public static final int LOCK_DONTCHANGE = 4;

    /**
     * A single backspace character.
     */
    public static final String FIELD_SEPARATOR = "\b";
    /**
     * Singleton created either by getTheGui on first use or by main.
     */
    private static Gui theGui;
    /**
     * One redirector for the whole process. run uses it both directly and through
     * getGateserverRedirector.
     */
    private static GateserverRedirector theRedirector = new GateserverRedirector();
    /**
     * run(args) inserts a -server argument at index 0, and both the request-server and the
     * direct-login path take element 0 of this list.
     */
    private ArrayList<Server> myServers = new ArrayList<Server>(); // Server, die im Login-Dialog angezeigt werden
    private ArrayList<String> myDatabases = new ArrayList<String>(); // Datenbanken, die im Login-Dialog angezeigt werden
    /**
     * Unlike myDatabases, this list keeps every name as written, because a following "." entry
     * replaces only the displayed name in myDatabases.
     */
    private ArrayList<String> myAllDatabaseNames = new ArrayList<String>(); // alle Datenbanken aus der Konfigurationsdatei
    /**
     * Parent for several message dialogs. While it is null, JOptionPane uses its default parent.
     */
    private static JFrame myMainFrame = null;
    private static String myModuleName = null;
    /**
     * Filled while the configuration is parsed and read everywhere through getOptions. setOptions
     * swaps the whole object.
     */
    private static PduiOptions myGuiOptions = new PduiOptions(); // Optionen, die ueber die INI-Datei gesetzt werden
    /**
     * A LinkedHashMap keeps creation order. For backends below protocol 82, fillDataPacket depends
     * on this order to find the most recently created packet.
     */
    private LinkedHashMap<String, PduiDataPacket> myDataPackets;
    private JGThread myMainThread;
    private Connection myBackServer;
    private EventLoop myFrontServer;
    private static JApplet myParentApplet = null;
    private DlgLogin myDlg;
    /**
     * Guards readConfigFile() so the file is parsed only once. "-noini" sets it to skip the file
     * altogether.
     */
    private boolean myConfigFileRead;
    /**
     * Stays null until computeStandards has run with a display present, so getStandardCell and
     * getStandardInsets need that to have happened first.
     */
    private Dimension myStandardCell;
    private Insets myStandardInsets;

    private boolean myAllowsShow = true;

    /**
     * Holds JGThreads and other objects that waitForEventLoops waits on. Every access synchronizes
     * on the list itself.
     */
    private static ArrayList<Object> myActiveEventLoops = new ArrayList<Object>();

    /**
     * Static, so the port check runs at most once per process even when main loops over run(args).
     */
    private static boolean myIsInstanceCheckDone;

    private static PduiFrame myModalFrame;

    /**
     * Null when headless. run(args) replaces it on the Swing thread.
     */
    private static PduiGlobalPopup myPopupMenu = GraphicsEnvironment.isHeadless() ? null : new PduiGlobalPopup();

    /**
     * Set by useOptions. The constructors compute the standard cell size only once this exists.
     */
    private static PduiLookAndFeel theLookAndFeel = null;

    /**
     * Starts at 4 until setGateserverProtocol changes it.
     */
    private int myGateserverProtocol = 4;


    /**
     * A missing or unreadable version.properties only prints a stack trace, and VERSION then falls
     * back to "Unknown".
     */
    static
    {
        Properties gv = new Properties();
        try
        {
            gv.load(GarviNia.getSystemResourceAsStream("version.properties"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        VERSION = gv.getProperty("gui.version", "Unknown");
    }


    /**
     * Starts unconnected with no data packets. The standard cell size is measured here only if a
     * look and feel already exists from an earlier useOptions.
     */
    public Gui()
    {
        myDataPackets = new LinkedHashMap<String, PduiDataPacket>();
        myBackServer = null;
        myFrontServer = null;
        myDlg = null;
        myConfigFileRead = false;
        if(theLookAndFeel != null)
        {
            computeStandards();
        }
    }


    /**
     * Parses the file immediately. configFilename is static, so the most recent constructor or
     * run(args) decides which file getConfigFilename reports.
     */
    public Gui(String configFile)
    {
        this();
        configFilename = configFile;
        readConfigFile();
    }


    /**
     * The applet is stored statically, so isApplet reports true for every Gui in the process after
     * this constructor runs.
     */
    public Gui(JApplet parentApplet)
    {
        this();
        myParentApplet = parentApplet;
    }


    public static Gui getTheGui()
    {
        if(theGui == null)
        {
            theGui = new Gui();
        }
        return theGui;
    }


    /**
     * Measures a one-column PduiEditText on the Swing thread through JGSwingCmd. The cell width is
     * the field's cell width, and the height adds the top and bottom insets. For example, a cell
     * of 8x16 with insets of 2 at top and bottom gives 8x20. When headless, nothing is measured
     * and both fields keep their previous values.
     */
    private void computeStandards()
    {
        if(!GraphicsEnvironment.isHeadless())
        {
            new JGSwingCmd()
            {
                public void run()
                {
                    PduiEditText edit = new PduiEditText(1);
                    Insets insets = edit.getComponent().getInsets();
                    myStandardCell = new Dimension(edit.getCellWidth(), edit.getCellHeight() + insets.top + insets.bottom);
                    myStandardInsets = insets;
                }
            }.go();
        }
    }


    public static boolean isApplet()
    {
        return myParentApplet != null;
    }


    public static JApplet getApplet()
    {
        return myParentApplet;
    }


    public void setAllowsShow(boolean flag)
    {
        myAllowsShow = flag;
    }


    public boolean allowsShow()
    {
        return myAllowsShow;
    }


    /**
     * Returns the current modal frame.
     *
     * @return myModalFrame the modal window
     */
    public static PduiFrame getModalFrame()
    {
        return myModalFrame;
    }


    /**
     * Sets the current modal frame.
     *
     * @param pduiFrame      The frame to set
     */
    public static void setModalFrame(PduiFrame pduiFrame)
    {
        myModalFrame = pduiFrame;
    }


    public PduiGlobalPopup getGlobalPopup()
    {
        return myPopupMenu;
    }


    /**
     * Returns a copy so callers can change the dimension without altering the shared standard.
     */
    public Dimension getStandardCell()
    {
        return (Dimension) myStandardCell.clone();
    }


    public Insets getStandardInsets()
    {
        return (Insets) myStandardInsets.clone();
    }


    /**
     * Only a Gui with both a backend connection and an event loop counts as connected.
     * getDatabase, getUsername and getGateserverName rely on this before touching the tunnel
     * client.
     */
    public boolean isConnected()
    {
        return (myBackServer != null) && (myFrontServer != null);
    }


    public void setBackServer(Connection s)
    {
        myBackServer = s;
    }


    public void setFrontServer(EventLoop l)
    {
        myFrontServer = l;
    }


    public Connection getBackServer()
    {
        return myBackServer;
    }


    public EventLoop getFrontServer()
    {
        return myFrontServer;
    }


    /**
     * Returns the database of the current connection and remembers it in myConnectionDB. <br>
     *
     * @return the database, or "nodatabase" when not connected
     */
    public String getDatabase()
    {
        if(isConnected())
        {
            myConnectionDB = myBackServer.getTunnelClient().getDatabase();
            return myBackServer.getTunnelClient().getDatabase();
        }
        else
        {
            myConnectionDB = null;
            return "nodatabase";
        }
    } // getDatabase


    /**
     * Returns the connected user name in lowercase and remembers it in myConnectedUser. <br>
     *
     * @return the lowercase connected user name, or null when not connected
     */
    public String getUsername()
    {
        if(isConnected())
        {
            myConnectedUser = myBackServer.getTunnelClient().getUsername().toLowerCase();
            return myBackServer.getTunnelClient().getUsername().toLowerCase();
        }
        else
        {
            myConnectedUser = null;
            return null;
        }
    }


    /**
     * Returns an empty string when not connected.
     */
    public String getGateserverName()
    {
        if(isConnected())
        {
            return myBackServer.getTunnelClient().getGateserverAddress();
        }
        return "";
    }


    public static PduiOptions getOptions()
    {
        return myGuiOptions;
    }


    public static void setOptions(PduiOptions o)
    {
        myGuiOptions = o;
    }


    /**
     * Writes one event as the strings event, parameter and the workPacket number in decimal. The
     * packet ID is added only when the event loop's protocol is 82 or higher, and a flush follows.
     * The method is synchronized on this Gui and also locks myBackServer, so the strings of two
     * events cannot interleave on the connection. myBackServer and myFrontServer must already be
     * set.
     */
    public synchronized void sendEventDirect(PduiInputManager sender, String event, String parameter, int workPacket, String packetID)
    {
        boolean logTraffic = getOptions().logNetworkEvents;
        String netEvent = null;
        if(logTraffic)
        {
            try
            {
                // Only the text after the first '.' is compared with the constants. Without a dot,
                // indexOf returns -1 and the whole string is used, e.g. "form.zc" and "zc" both
                // give "zc".
                String eventCode = event.substring(event.indexOf('.') + 1);
                // getFields returns the public fields, including the public static event and
                // command constants. For a static field, the argument passed to field.get is
                // ignored.
                Field[] guiFields = getClass().getFields();
                for(int i = 0; i < guiFields.length; i++)
                {
                    Field field = guiFields[i];
                    if(field.getType().equals(String.class))
                    {
                        if(field.get(String.class).equals(eventCode))
                        {
                            netEvent = "\"" + field.getName() + "\"::\"" + parameter + "\"";
                            break;
                        }
                    }
                }
                // Codes that match no constant are still logged, marked as unknown.
                if(netEvent == null)
                {
                    netEvent = "Unknown: \"" + eventCode + "\"::\"" + parameter + "\"";
                }
            }
            catch(Exception iae)
            {
                iae.printStackTrace();
            }
        }

        try
        {
            // Each event opens a fresh transaction on its input manager before anything is
            // written.
            if(sender != null)
            {
                sender.startEventTransaction(""); // bei Events neue Transaktion starten
            }
            synchronized(myBackServer)
            {
                Profiler.theProfiler.startTimer("sendEventDirect");
                myBackServer.sendString(event);
                myBackServer.sendString(parameter);
                myBackServer.sendString(Integer.toString(workPacket));
                // Backends below protocol 82 expect three strings per event, so the packet ID is
                // left out for them.
                if(myFrontServer.getProtocol() >= 82)
                {
                    myBackServer.sendString(packetID);
                }
                myBackServer.flush();
                Profiler.theProfiler.stopTimer("sendEventDirect");
            }
            if(logTraffic)
            {
                System.out.println("Send Event " + netEvent);
            }
        }
        catch(IOException ex)
        {
            if(logTraffic)
            {
                System.out.println("Could not send " + netEvent + "\n  " + ex.getMessage());
            }
        }
    }


    /**
     * Sends EVENT_ABORT over the tunnel client's separate abort link and locks only that link, not
     * myBackServer. It therefore does not wait for a sendEventDirect holding the main connection.
     * myBackServer must be set.
     */
    public void sendAbortCommand()
    {
        boolean logTraffic = getOptions().logNetworkEvents;

        Connection link = myBackServer.getTunnelClient().getAbortLink();
        synchronized(link)
        {
            try
            {
                link.sendString(EVENT_ABORT);
                link.flush();
            }
            catch(Exception ex)
            {
                if(logTraffic)
                {
                    System.out.println("Could not send EVENT_ABORT\n  " + ex.getMessage());
                }
            }
        }
    }


    /**
     * Sends with no work packet (-1) and an empty packet ID.
     */
    public void sendEventDirect(PduiInputManager sender, String event, String parameter)
    {
        sendEventDirect(sender, event, parameter, -1);
    }


    public void sendEventDirect(PduiInputManager sender, String event, String parameter, int workPacket)
    {
        sendEventDirect(sender, event, parameter, workPacket, "");
    }


    /**
     * Parses command-line switches, reads the configuration, puts command-line values ahead of the
     * configured ones, checks for a second instance and then starts the session. Every switch that
     * takes a value consumes the next argument with ++i, and unknown arguments are skipped.
     */
    public void run(String[] args)
    {
        int rqServerPort = 0;
        String inifile = null;
        String username = null;
        String password = null;
        String ipAndPort = null;
        String database = null;
        String prg = null;
        ArrayList<String> prgArgs = new ArrayList<String>();

        for(int i = 0; (i < args.length) && (inifile == null); i++)
        {
            if(args[i].equalsIgnoreCase("-user"))
            {
                ++i;
                username = args[i];
            }
            else if(args[i].equalsIgnoreCase("-pw"))
            {
                ++i;
                password = args[i];
            }
            else if(args[i].equalsIgnoreCase("-localIp"))
            {
                ++i;
                // ignore
            }
            else if(args[i].equalsIgnoreCase("-server"))
            {
                ++i;
                ipAndPort = args[i];
            }
            else if(args[i].equalsIgnoreCase("-database"))
            {
                ++i;
                database = args[i];
            }
            else if(args[i].equalsIgnoreCase("-prg"))
            {
                ++i;
                prg = args[i];
            }
            else if(args[i].equalsIgnoreCase("-arg"))
            {
                ++i;
                prgArgs.add(args[i]);
            }
            else if(args[i].equalsIgnoreCase("-lognet"))
            {
                getOptions().logNetworkEvents = true;
            }
            else if(args[i].equalsIgnoreCase("-noini"))
            {
                // Marks the configuration as read so readConfigFile() returns at once, and applies
                // the default options now.
                myConfigFileRead = true;
                useOptions();
            }
            else if(args[i].equalsIgnoreCase("-rqserverport"))
            {
                ++i;
                rqServerPort = Integer.parseInt(args[i]);
            }
        }
        // A first argument that does not start with '-' names the configuration file. "my.ini
        // -user x" uses my.ini, while "-user x" falls back to zenderen.ini.
        configFilename = ((args.length > 0) && !args[0].startsWith("-")) ? args[0] : "zenderen.ini";
        readConfigFile();
        // Index 0 puts the command-line database first in both lists, which the login dialog shows
        // and the direct-login path uses.
        if(database != null)
        {
            myDatabases.add(0, database);
            myAllDatabaseNames.add(0, database);
        }
        if(ipAndPort != null)
        {
            myServers.add(0, new Server(ipAndPort));
        }
        // The program goes to the front of both command lists, because run creates the EventLoop
        // with loginCommandsPrg.get(0).
        if(prg != null)
        {
            getOptions().loginCommandsText.add(0, prg);
            getOptions().loginCommandsPrg.add(0, prg);
        }

        // Builds the global popup on the Swing thread once the options have been applied.
        new JGSwingCmd()
        {
            @Override
            public void run()
            {
                myPopupMenu = new PduiGlobalPopup();
            }
        }.go();

        // Port 0 from the options turns the check off.
        checkForOtherInstance(getOptions().instanceCheckPort);

        System.out.println("Startet at " + GarviNia.now());
        System.out.println("Java folder path is " + System.getProperty("java.home"));
        System.out.println("Gui version is " + VERSION);
        System.out.println("Java version is " + System.getProperty("java.version"));
        System.out.println("File encoding: " + System.getProperty("file.encoding"));

        PduiIcon.setValdatoIcon(getOptions().valdatoIcon);

        run(username, password, prgArgs, rqServerPort);
    }


    /**
     * Detects another running client by trying to bind the configured port and releasing it at
     * once. If binding fails, an error dialog appears and the process exits with status 1. The
     * flag is set before the attempt, so the check runs only once.
     */
    private void checkForOtherInstance(int port)
    {
        if(port == 0 || myIsInstanceCheckDone)
        {
            return;
        }

        myIsInstanceCheckDone = true; // auch setzen, wenn Fehler auftritt, um nicht mehrfach zu evaluieren
        try
        {
            ServerSocket ss = new ServerSocket(port);
            ss.close(); // Wenn das Socket nicht erzeugt werden kann, laeuft ein weiterer Client
        }
        catch(Exception ex)
        {
            javax.swing.JOptionPane.showMessageDialog(null, Messages.getString("Gui.SecondInstance"), Messages.getString("Gui.AlreadyStarted"), JOptionPane.ERROR_MESSAGE);
            System.exit(1);
            ex.printStackTrace();
        }
    }


    /**
     * Reads the configuration from a URL, applies the options and starts with no credentials,
     * which leads to the login dialog. readConfigFile(StreamTokenizer) handles its own errors, so
     * the IOException here comes from opening the stream, and it ends the process with status 1.
     */
    public void run(URL configFile)
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(configFile.openStream());
            BufferedReader br = new BufferedReader(isr);
            StreamTokenizer st = new StreamTokenizer(br);
            readConfigFile(st);
            useOptions();
        }
        catch(IOException ex)
        {
            new JGSwingCmd()
            {
                public void run()
                {
                    javax.swing.JOptionPane.showMessageDialog(null, Messages.getString("Gui.CouldNotReadConfigFile"), Messages.getString("Gui.Fehler"), JOptionPane.WARNING_MESSAGE);
                }
            }.go();
            System.exit(1);
        }
        run(null, null, new ArrayList<String>(), 0);
    }


    /**
     * Applies UI defaults, creates the main EventLoop for the first login program, registers its
     * thread as an active event loop and then picks the start mode. The UIManager defaults are set
     * before the login dialog or any form is built so those components pick them up.
     */
    private void run(final String username, final String password, final ArrayList<String> prgArgs, int rqServerPort)
    {
        UIManager.put("CheckBox.icon", new PduiCheckBox.CheckBoxIcon(getOptions().highlightedFocus));

        if(getOptions().defaultBackgroundColor != null)
        {
            UIManager.put("Panel.background", getOptions().defaultBackgroundColor);
            UIManager.put("MenuBar.background", getOptions().defaultBackgroundColor);
            UIManager.put("Menu.background", getOptions().defaultBackgroundColor);
            UIManager.put("MenuItem.background", getOptions().defaultBackgroundColor);
            UIManager.put("OptionPane.background", getOptions().defaultBackgroundColor);
            UIManager.put("ToolBar.background", getOptions().defaultBackgroundColor);
            UIManager.put("TabbedPane.background", getOptions().defaultBackgroundColor);
            UIManager.put("CheckBox.background", getOptions().defaultBackgroundColor);
            UIManager.put("Button.background", getOptions().defaultBackgroundColor);
            UIManager.put("Label.background", getOptions().defaultBackgroundColor);
            UIManager.put("PopupMenu.background", getOptions().defaultBackgroundColor);
            UIManager.put("Viewport.background", getOptions().defaultBackgroundColor);
        }

        try
        {
            // Needs at least one login program, either from a "command" entry in [Login] or from
            // -prg.
            myFrontServer = new EventLoop(this, getOptions().loginCommandsPrg.get(0));
        }
        catch(IOException ex)
        {
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), Messages.getString("Gui.Fehler"), javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The thread is registered here so that waitForEventLoops in main has something to wait
        // for.
        myMainThread = new JGThread(myFrontServer);
        addEventLoop(myMainThread);

        // A positive request-server port replaces the interactive login. Turning loopLoginDlg off
        // stops main from running the login again after the loops end.
        if(rqServerPort > 0)
        {
            getOptions().loopLoginDlg = false;
            try
            {
                // Uses the first server and the first database, so both lists need at least one
                // entry.
                GateserverRedirector.ConnectInfo gateServer = getGateserverRedirector().getRedirection(myServers.get(0).getIpAndPort(), myDatabases.get(0));
                RequestServer requestServer = new RequestServer(rqServerPort, gateServer);
                requestServer.run();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Interactive and direct logins both run on the Swing thread.
            new JGSwingCmd()
            {
                public void run()
                {
                    boolean success = false;
                    // Without both user name and password, the login dialog is shown.
                    if((username == null) || (password == null))
                    {
                        success = login();
                    }
                    else
                    {
                        // A direct login also turns loopLoginDlg off. The redirector may return a
                        // different address and database than the configured ones, and the tunnel
                        // client uses the redirected values.
                        getOptions().loopLoginDlg = false;
                        final GateserverRedirector.ConnectInfo connectInfo = theRedirector.getRedirection(myServers.get(0).getIpAndPort(), myDatabases.get(0));
                        final TunnelClient tc = new TunnelClient(username, password, connectInfo.database, connectInfo.ipAndPort);
                        success = tc.login(myFrontServer, myMainThread, getOptions().loginCommandsPrg.get(0), GarviNia.list2StringArr(prgArgs), null, false);
                    }
                    // A failed login ends the process with status 1, except inside an applet.
                    if(!success && !isApplet())
                    {
                        System.exit(1);
                    }
                }
            }.go();
        }
    }


    public static GateserverRedirector getGateserverRedirector()
    {
        return theRedirector;
    }


    /**
     * Creates the login dialog once and reuses it on later calls. The update check starts in the
     * background before the dialog blocks in doLogin.
     */
    private boolean login()
    {
        PduiIcon.getValdatoIcon();
        if(myDlg == null)
        {
            myDlg = new DlgLogin(this, myServers, myDatabases, myAllDatabaseNames);
        }
        checkForUpdates();
        if(myDlg.doLogin())
        {
            return true;
        }
        return false;
    }


    /**
     * Reads the next token as a flag: 0 is false and any other number is true. With '=' treated as
     * whitespace, "askServers = 1" gives the tokens askServers and 1, so the result is true. End
     * of file gives false.
     */
    private static boolean readBoolOption(StreamTokenizer st) throws IOException
    {
        if(st.nextToken() == StreamTokenizer.TT_EOF)
        {
            return false;
        }
        else if((int) st.nval == 0)
        {
            return false;
        }
        return true;
    }


    /**
     * Accepts "null", the keywords "control" and "window", or three or four numbers for red,
     * green, blue and optional alpha. After blue, one more token is read: a number becomes alpha,
     * and anything else is pushed back to start the next entry. So "background = 255 0 0" followed
     * by another key gives opaque red with alpha 255. A colour with nothing after it before end of
     * file gives null.
     */
    private static Color readColor(StreamTokenizer st) throws IOException
    {
        if(st.nextToken() == StreamTokenizer.TT_EOF)
        {
            return null;
        }
        if((st.ttype == StreamTokenizer.TT_WORD) && st.sval.equals("null"))
        {
            return null;
        }
        if((st.ttype == StreamTokenizer.TT_WORD) && st.sval.equals("control"))
        {
            // "control" and "window" copy option colours that are already loaded, so those options
            // have to appear earlier in the file to take effect.
            return getOptions().disabledBackground;
        }
        if((st.ttype == StreamTokenizer.TT_WORD) && st.sval.equals("window"))
        {
            return getOptions().defaultBackground;
        }
        int red = (int) st.nval;
        if(st.nextToken() == StreamTokenizer.TT_EOF)
        {
            return null;
        }
        int green = (int) st.nval;
        if(st.nextToken() == StreamTokenizer.TT_EOF)
        {
            return null;
        }
        int blue = (int) st.nval;

        if(st.nextToken() == StreamTokenizer.TT_EOF)
        {
            return null;
        }

        int alpha = 255;
        if(st.ttype == StreamTokenizer.TT_NUMBER)
        {
            alpha = (int) st.nval;
        }
        else
        {
            st.pushBack();
        }

        return new Color(red, green, blue, alpha);
    }


    /**
     * Same number format as readColor, but without keywords and without alpha: exactly three
     * numbers, or "null".
     */
    private static DiffColor readDiffColor(StreamTokenizer st) throws IOException
    {
        if(st.nextToken() == StreamTokenizer.TT_EOF)
        {
            return null;
        }
        if((st.ttype == StreamTokenizer.TT_WORD) && st.sval.equals("null"))
        {
            return null;
        }
        int red = (int) st.nval;
        if(st.nextToken() == StreamTokenizer.TT_EOF)
        {
            return null;
        }
        int green = (int) st.nval;
        if(st.nextToken() == StreamTokenizer.TT_EOF)
        {
            return null;
        }
        int blue = (int) st.nval;
        return new DiffColor(red, green, blue);
    }


    /**
     * Called by readConfigFile while reading the INI-file!
     *
     * @param st The StreamTokenizer
     * @throws IOException Any I/O-Exception
     */
    private void readLoginEntry(StreamTokenizer st) throws IOException
    {
        // Handles one [Login] key, with the tokenizer on the key word. An unknown key throws an
        // IOException, which stops readConfigFile(StreamTokenizer) from reading the rest of the
        // file.
        if(st.sval.equals("askDatabases"))
        {
            myGuiOptions.askDatabases = readBoolOption(st);
        }
        else if(st.sval.equals("askCommands"))
        {
            myGuiOptions.askCommands = readBoolOption(st);
        }
        else if(st.sval.equals("askParams"))
        {
            myGuiOptions.askParams = readBoolOption(st);
        }
        else if(st.sval.equals("askServers"))
        {
            myGuiOptions.askServers = readBoolOption(st);
        }
        else if(st.sval.equals("askLocalIps"))
        {
            // The value is read and thrown away so that it is not taken as the next key.
            readBoolOption(st);
        }
        else if(st.sval.equals("password"))
        {
            st.nextToken();
            myGuiOptions.password = st.sval;
        }
        else if(st.sval.equals("user"))
        {
            st.nextToken();
            myGuiOptions.user = st.sval;
        }
        else if(st.sval.equals("useLocalIp"))
        {
            st.nextToken();
            // ignore
        }
        else if(st.sval.equals("allowDemo"))
        {
            myGuiOptions.allowsDemo = readBoolOption(st);
        }
        else if(st.sval.equals("sendUserName"))
        {
            myGuiOptions.loginSendUserName = readBoolOption(st);
        }
        else if(st.sval.equals("authenticationMethod"))
        {
            st.nextToken();
            myGuiOptions.authenticationMethod = st.sval;
        }
        else if(st.sval.equals("sendDbPrefixArg"))
        {
            st.nextToken();
            myGuiOptions.sendDbPrefixArg = st.sval;
        }
        else if(st.sval.equals("caption"))
        {
            st.nextToken();
            myGuiOptions.loginCaption = st.sval;
        }
        else if(st.sval.equals("limitGateserverProtocol"))
        {
            st.nextToken();
            // Any nonzero number turns the limit on.
            myGuiOptions.limitGateserverProtocol = st.nval != 0;
        }
        else if(st.sval.equals("command"))
        {
            // Each command adds a display text and a program, keeping loginCommandsText and
            // loginCommandsPrg the same length and index-aligned.
            st.nextToken();
            myGuiOptions.loginCommandsText.add(st.sval);
            st.nextToken();
            myGuiOptions.loginCommandsPrg.add(st.sval);
        }
        else if(st.sval.equals("param"))
        {
            // A new parameter gets its own empty name and value lists, at the same index as in
            // loginParams.
            st.nextToken();
            myGuiOptions.loginParams.add(st.sval);

            myGuiOptions.loginParamsNames.add(new ArrayList<String>());
            myGuiOptions.loginParamsValues.add(new ArrayList<String>());
        }
        else if(st.sval.equals("paramValue"))
        {
            // Values always go to the most recently declared parameter, so a paramValue line has
            // to follow a param line. Before any param, the index is -1.
            st.nextToken();
            int param = myGuiOptions.loginParams.size() - 1;

            myGuiOptions.loginParamsNames.get(param).add(st.sval);
            st.nextToken();
            myGuiOptions.loginParamsValues.get(param).add(st.sval);
        }
        else if(st.sval.equals("alwaysOnTop"))
        {
            myGuiOptions.loginAlwaysOnTop = readBoolOption(st);
        }
        else
        {
            throw new IOException("Unbekanntes Schl\u00fcsselwort: " + st.sval);
        }
    } // readLoginEntry


    /**
     * Reads a [Hotkeys] line as six tokens: key, alias, position, sync flag, help text and icon.
     * Sync is turned off only by the word "nosync", in any case. Every other word turns it on.
     */
    private void readHotkeyEntry(StreamTokenizer st) throws IOException
    {
        String keyName = st.sval;
        st.nextToken();
        String keyAlias = st.sval;
        st.nextToken();
        int pos = (int) st.nval;
        st.nextToken();
        boolean sync = !st.sval.equalsIgnoreCase("nosync");
        st.nextToken();
        String help = st.sval;
        st.nextToken();
        String icon = st.sval;
        myGuiOptions.hotKeys.update(new PduiKey(keyName), new PduiKey(keyAlias), sync, help, icon, pos);
    }


    /**
     * Called by readConfigFile while reading the INI-File!
     *
     * @param st The StreamTokenizer
     * @throws IOException If I/O-Errors occur
     */
    private void readTranslationEntry(StreamTokenizer st) throws IOException
    {
        // Only "label pattern replacement" lines are accepted. Any other first word shows an error
        // dialog, and its remaining tokens are not consumed, so they are read as further entries.
        try
        {
            if(!st.sval.equals("label"))
            {
                throw new java.lang.IllegalArgumentException();
            }
            st.nextToken();
            String pattern = st.sval;
            st.nextToken();
            String replacement = st.sval;
            getOptions().translationTable.add(pattern, replacement);
        }
        catch(java.lang.IllegalArgumentException ex)
        {
            final String token = st.sval;
            new JGSwingCmd()
            {
                public void run()
                {
                    javax.swing.JOptionPane.showMessageDialog(myMainFrame, Messages.getString("Gui.IllegalEntry") + token, Messages.getString("Gui.Fehler"), JOptionPane.ERROR_MESSAGE);
                }
            }.go();
        }
    }


    /**
     * Finds the type of a specific option, given as public field or as setter <br>
     * Used by Gui.readOption and Gui.setOption <br>
     * .
     *
     * @param name        Name of the option
     * @param optionClass the class to search
     * @return the type of the option, or null if not found
     */
    private static Class<?> getOptionType(String name, Class<?> optionClass)
    {
        Field[] fields = optionClass.getFields();
        for(int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            if(field.getName().equals(name))
            {
                return field.getType();
            }
        }

        Method[] methods = optionClass.getMethods();
        for(int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            if(method.getName().startsWith("set"))
            {
                String methodName = method.getName().substring(3, 4).toLowerCase() + method.getName().substring(4);
                if(methodName.equals(name))
                {
                    Class<?>[] parameters = method.getParameterTypes();
                    if(parameters.length == 1)
                    {
                        return parameters[0];
                    }
                }
            }
        }

        return null;
    }


    /**
     * Tries a public field first, where a boxed value is unwrapped into a primitive field. If
     * there is no such field, it calls setX with the parameter type found by getOptionType. Any
     * failure prints a stack trace and returns false, and readGuiEntry then skips the rest of the
     * line.
     */
    private static boolean setOption(Object target, String fieldName, Object value)
    {
        Class<?> targetClass = target.getClass();

        try
        {
            try
            {
                targetClass.getField(fieldName).set(target, value);

                return true;
            }
            catch(NoSuchFieldException nsfe)
            {}

            Class<?>[] params = new Class[]
                    {
                            getOptionType(fieldName, target.getClass())
                    };
            Object[] values = new Object[]
                    {
                            value
                    };
            String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

            targetClass.getMethod(methodName, params).invoke(target, values);

            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return false;

    }


    /**
     * Reads the value of an option from the tokenizer and sets it in the target. <br>
     * All keywords at the left side of "=" in zenderen.ini have to match with the real variablenames in PduiOptions.java
     * <br>
     *
     * @param st StreamTokenizer positioned at the option name
     * @return true if the option was set
     * @throws IOException
     */
    private static boolean readOption(String fieldName, Object target, StreamTokenizer st) throws IOException
    {
        Class<?> targetClass = target.getClass();
        Class<?> optionType = getOptionType(fieldName, targetClass);
        String type = (optionType == null) ? "" : optionType.getName();

        if(type.equals("int"))
        {
            st.nextToken();
            return setOption(target, fieldName, new Integer((int) st.nval));
        }
        else if(type.equals("double"))
        {
            st.nextToken();
            return setOption(target, fieldName, new Double(st.nval));
        }
        else if(type.equals("char"))
        {
            st.nextToken();
            // Only the first character of the word is kept.
            return setOption(target, fieldName, new Character(st.sval.charAt(0)));
        }
        else if(type.equals("boolean"))
        {
            return setOption(target, fieldName, new Boolean(readBoolOption(st)));
        }
        else if(type.equals("java.util.ArrayList"))
        {
            // Collects tokens up to the end of the line, beginning with the current token, which
            // is the option name, and stops at EOL or EOF. EOL reporting is switched back off
            // afterwards for the rest of the file.
            ArrayList<String> value = new ArrayList<String>();
            st.eolIsSignificant(true);
            while((st.ttype != StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF))
            {
                value.add(st.sval);
                st.nextToken();
            }
            st.eolIsSignificant(false);

            return setOption(target, fieldName, value);
        }
        else if(type.equals("java.lang.String"))
        {
            st.nextToken();
            return setOption(target, fieldName, st.sval);
        }
        else if(type.equals("java.awt.Color"))
        {
            return setOption(target, fieldName, readColor(st));
        }
        else if(type.equals("garvinia.DiffColor"))
        {
            return setOption(target, fieldName, readDiffColor(st));
        }
        else if(type.equals("java.awt.Font"))
        {
            // Moves onto the font name before readFont reads style and size.
            st.nextToken();
            return setOption(target, fieldName, readFont(st, fieldName));
        }
        else
        {
            return false;
        }
    }


    /**
     * When an option cannot be read, the rest of its line is skipped so stray values are not taken
     * as keys. EOL is made significant just for that skip, and the option name is printed.
     */
    private void readGuiEntry(StreamTokenizer st) throws IOException
    {
        String optionName = st.sval;
        if(!readOption(optionName, myGuiOptions, st))
        {

            // Reste der Zeile überspringen

            st.eolIsSignificant(true);
            while((st.ttype != StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF))
            {
                st.nextToken();
            }
            st.eolIsSignificant(false);

            System.out.println("Falscher Eintrag in Konfigurations-Datei: " + optionName);
        }
    } // readGuiEntry


    /**
     * Expects name, style and size. The style token is always consumed: "bold", "italic" and
     * "bolditalic" are recognized, and any other word gives a plain font. The size may be a number
     * or a numeric word. Any failure shows an error dialog and exits with status 1, so a bad font
     * never reaches the options.
     */
    private static Font readFont(StreamTokenizer st, final String lWhatFor) throws IOException
    {
        Font result = null;

        try
        {
            String name = st.sval;
            st.nextToken();
            int style = 0;
            if(st.sval.equalsIgnoreCase("bold"))
            {
                style = Font.BOLD;
            }
            else if(st.sval.equalsIgnoreCase("italic"))
            {
                style = Font.ITALIC;
            }
            else if(st.sval.equalsIgnoreCase("bolditalic"))
            {
                // BOLD (1) plus ITALIC (2) gives 3, the combined style.
                style = Font.BOLD + Font.ITALIC;
            }
            st.nextToken();
            int size = (st.ttype == StreamTokenizer.TT_NUMBER) ? (int) st.nval : Integer.parseInt(st.sval);

            result = new Font(name, style, size);
        }
        catch(Exception e)
        {
        }

        if(result == null)
        {
            new JGSwingCmd()
            {
                public void run()
                {
                    javax.swing.JOptionPane.showMessageDialog(myMainFrame, "Font f\u00fcr \"" + lWhatFor + "\" konnte nicht erzeugt werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
                }
            }.go();

            System.exit(1);
        }
        return result;
    } // readFont


    /**
     * Applies the options: creates the look and feel, updates the popup menu and computes the standard cell size. <br>
     */
    public void useOptions()
    {
        theLookAndFeel = new PduiLookAndFeel(myGuiOptions.getLookAndFeel());
        if(myPopupMenu != null)
        {
            SwingUtilities.updateComponentTreeUI(myPopupMenu);
        }
        computeStandards();
    }


    /**
     * Copies the bundled default zenderen.ini to the given file in 2000-byte chunks. On any
     * failure the partly written file is deleted.
     */
    public static void createConfigFile(File configFile)
    {
        try
        {
            InputStream inputStream = GarviNia.getSystemResourceAsStream("zenderen.ini");
            OutputStream outputStream = new FileOutputStream(configFile);

            byte[] buffer = new byte[2000];
            for(int read; (read = inputStream.read(buffer)) >= 0; )
            {
                outputStream.write(buffer, 0, read);
            }

            inputStream.close();
            outputStream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            configFile.delete();
        }
    }


    /**
     * Shows the Setup dialog. A result of 1 continues startup, and any other result ends the
     * process with status 0. An exception while showing it is only printed, and startup continues.
     */
    public static void setupConfigFile(File configFile)
    {
        try
        {
            Setup setupDialog = new Setup(configFile);
            setupDialog.setLocationRelativeTo(null);
            setupDialog.setVisible(true);

            int result = setupDialog.getResult();
            switch(result)
            {
                case 1:
                    break;
                default:
                    System.exit(0);
                    break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing once the file has been read. A missing file prompts the user: Yes creates it
     * from the bundled default and runs setup, while No or closing the prompt exits with status 1.
     * After parsing, a doSetup option runs setup again and parses the file a second time. Only
     * then are the options applied.
     */
    private void readConfigFile()
    {
        if(myConfigFileRead)
        {
            return;
        }

        File configFile = new File(configFilename);
        if(!configFile.exists())
        {
            String message = "Konfigurationsdatei \"" + configFilename
                    + "\" existiert nicht, soll sie erstellt werden?\n\n Wenn Sie das erste mal den Valdato@Net Client starten klicken sie auf Ja.";

            int result = JOptionPane.showConfirmDialog(null, message, "Warnung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, PduiIcon.getIcon("valdato.png"));

            switch(result)
            {
                case JOptionPane.YES_OPTION:
                    createConfigFile(configFile);
                    setupConfigFile(configFile);
                    break;
                case JOptionPane.NO_OPTION:
                    System.exit(1);
                    break;
                default:
                    System.err.println("Ung\u00fcltige Auswahl in readConfigFile");
                    System.exit(1);
                    break;
            }
        }

        readConfigFile(configFile);

        if(getOptions().doSetup)
        {
            setupConfigFile(configFile);
            readConfigFile(configFile);
        }

        myConfigFileRead = true;
        useOptions();
    }


    /**
     * Static, and set by run(args) or by the file constructor before readConfigFile() builds a
     * File from it.
     */
    private static String configFilename;


    public static String getConfigFilename()
    {
        return configFilename;
    }


    /**
     * A file that cannot be opened or read shows a warning and exits with status 1.
     */
    private void readConfigFile(File configFile)
    {
        try
        {
            FileReader f = new FileReader(configFile);
            StreamTokenizer st = new StreamTokenizer(new BufferedReader(f));
            readConfigFile(st);
            f.close();
        }
        catch(IOException ex)
        {
            new JGSwingCmd()
            {
                public void run()
                {
                    javax.swing.JOptionPane.showMessageDialog(null, "Konfigurationsdatei \"" + configFilename + "\" konnte nicht ge\u00f6ffnet werden.", "Fehler", JOptionPane.WARNING_MESSAGE);
                    ex.printStackTrace();
                }
            }.go();
            System.exit(1);
        }
    } // readConfigFile()


    /**
     * Parses sections and their entries until end of file. Each entry starts on a word token and
     * is sent to the reader for the current section.
     */
    public void readConfigFile(StreamTokenizer st)
    {
        GarviNia.initializeConsoleOutput();
        final int SEC_UNDEFINED = 0;
        final int SEC_SERVERS = 1;
        final int SEC_GUI = 2;
        final int SEC_DBS = 3;
        final int SEC_LOGIN = 4;
        final int SEC_HOTKEYS = 5;
        final int SEC_REPGEN = 6;
        final int SEC_TRANSLATION = 7;
        try
        {
            // Commas, '=' and ';' act as whitespace, so "key = a, b" gives the tokens key, a and
            // b.
            st.whitespaceChars(',', ',');
            st.whitespaceChars('=', '=');
            st.whitespaceChars(';', ';');
            st.eolIsSignificant(false);

            // ordinaryChar clears the default roles of these characters, including '/' as a
            // comment start. The wordChars calls below then let them appear inside words.
            st.ordinaryChar('.');
            st.ordinaryChar(':');
            st.ordinaryChar('\\');
            st.ordinaryChar('/');
            // Brackets count as word characters, so a header such as "[Gui]" is one token. Paths
            // and host names with '.', ':', '\\' or '/' also stay whole.
            st.wordChars('[', '[');
            st.wordChars(']', ']');
            st.wordChars('_', '_');
            st.wordChars('.', '.');
            st.wordChars(':', ':');
            st.wordChars('\\', '\\');
            st.wordChars('/', '/');

            int currentSection = SEC_UNDEFINED;

            while(st.nextToken() != StreamTokenizer.TT_EOF)
            {
                // An entry that starts with a number has no sval. The IOException ends parsing,
                // and the catch below shows the message.
                if(st.sval == null)
                {
                    throw new IOException();
                }
                if(st.sval.equals("[Servers]"))
                {
                    currentSection = SEC_SERVERS;
                }
                else if(st.sval.equals("[Gui]"))
                {
                    currentSection = SEC_GUI;
                }
                else if(st.sval.equals("[Repgen]"))
                {
                    currentSection = SEC_REPGEN;
                }
                else if(st.sval.equals("[Databases]"))
                {
                    currentSection = SEC_DBS;
                }
                else if(st.sval.equals("[Login]"))
                {
                    currentSection = SEC_LOGIN;
                }
                else if(st.sval.equals("[Hotkeys]"))
                {
                    currentSection = SEC_HOTKEYS;
                }
                else if(st.sval.equals("[Translation]"))
                {
                    currentSection = SEC_TRANSLATION;
                }
                else if(st.sval.charAt(0) == '[')
                { // unbekannte Section
                    currentSection = SEC_UNDEFINED;
                }
                else
                {
                    if(currentSection == SEC_SERVERS)
                    {
                        // Reads a server as two tokens, a name and then an address. The server is
                        // added only when both are words or quoted strings.
                        String serverName = st.sval;
                        st.nextToken();
                        String serverIP = st.sval;
                        if((serverName != null) && (serverIP != null))
                        {
                            myServers.add(new Server(serverName, serverIP));
                        }
                    }
                    else if((currentSection == SEC_GUI) || (currentSection == SEC_REPGEN))
                    {
                        readGuiEntry(st);
                    }
                    else if(currentSection == SEC_DBS)
                    {
                        // A name starting with '.' replaces the previous displayed name. For
                        // "prod" then ".Production", myDatabases ends with "Production" while
                        // myAllDatabaseNames keeps "prod". Such a line has to follow a plain name.
                        String dbName = st.sval;
                        if(dbName != null)
                        {
                            if(!dbName.startsWith("."))
                            {
                                myDatabases.add(new String(dbName));
                                myAllDatabaseNames.add(new String(dbName));
                            }
                            else
                            {
                                myDatabases.remove(myDatabases.size() - 1);
                                myDatabases.add(myDatabases.size(), new String(dbName.substring(1)));
                            }
                        }
                    }
                    else if(currentSection == SEC_LOGIN)
                    {
                        readLoginEntry(st);
                    }
                    else if(currentSection == SEC_HOTKEYS)
                    {
                        readHotkeyEntry(st);
                    }
                    else if(currentSection == SEC_TRANSLATION)
                    {
                        readTranslationEntry(st);
                    }
                    else
                    { // Eintrag außerhalb einer Section
                        // ignorieren
                    }
                }
            } // while
        }
        catch(Exception e)
        {
            // Any error stops parsing, but the entries read so far stay in effect. The message and
            // stack trace are shown on the Swing thread.
            new JGSwingCmd()
            {
                public void run()
                {
                    System.out.println("Fehler beim Lesen der Konfigurationsdatei: " + e.getMessage());
                    javax.swing.JOptionPane.showMessageDialog(null, "Fehler beim Lesen der Konfigurationsdatei: " + e.getMessage(), "Fehler", javax.swing.JOptionPane.WARNING_MESSAGE);
                    e.printStackTrace();
                }
            }.go();
        }
    } // readConfigFile(StreamTokenizer)


    public static void setMainFrame(JFrame frame)
    {
        myMainFrame = frame;
    }


    public static JFrame getMainFrame()
    {
        return myMainFrame;
    }


    public void showHelpWindow(String text)
    {
        javax.swing.JOptionPane.showMessageDialog(myMainFrame, text, "Hilfe", javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * @param name The Components name
     * @param frame The parent frame.
     * @return the new data packet, registered under its ID.
     */
    public synchronized PduiDataPacket createDataPacket(String name, JFrame frame)
    {
        PduiDataPacket result = new PduiDataPacket(name, frame);
        myDataPackets.put(result.getID(), result);
        return result;
    }


    /**
     * Finds every packet whose associated window is this one. They are collected before removal so
     * the map is not changed while it is iterated. Each one is then taken out of the map and
     * discarded.
     */
    public synchronized void disposePendingDataPackets(PduiBuilder window)
    {
        ArrayList<PduiDataPacket> toDiscard = new ArrayList<PduiDataPacket>();
        for(PduiDataPacket packet : myDataPackets.values())
        {
            if(packet.getAssociatedWindow() == window)
            {
                toDiscard.add(packet);
            }
        }

        for(int i = 0; i < toDiscard.size(); ++i)
        {
            PduiDataPacket p = toDiscard.get(i);
            myDataPackets.remove(p.getID());
            p.discard();
        }
    }


    /**
     * Entry 1 of the command holds the data. With protocol 82 or higher, entry 2 holds the packet
     * ID, and an unknown ID only prints an error. Older backends send no ID, so the newest pending
     * packet is filled: with pending A, B and C, C is filled and removed. An empty map then throws
     * IllegalArgumentException.
     */
    public synchronized void fillDataPacket(ArrayList<CommandEntry> command)
    {
        String data = "" + command.get(1);
        if(myFrontServer.getProtocol() >= 82)
        {
            String id = "" + command.get(2);
            PduiDataPacket packet = myDataPackets.remove(id);
            if(packet == null)
            {
                System.err.println("DataPacket nicht gefunden: " + id);
            }
            else
            {
                packet.fill(data);
            }
        }
        else
        {
            PduiDataPacket[] packets = getDataPacketList();
            if(packets.length == 0)
            {
                throw new IllegalArgumentException("Keine DataPackets mehr zum f\u00ef\u00bf\u00bdllen vorhanden!");
            }
            PduiDataPacket packet = packets[packets.length - 1];
            myDataPackets.remove(packet.getID());
            packet.fill(data);
        }
    }


    /**
     * Returns a snapshot array in creation order, which fillDataPacket uses to pick the last
     * element.
     */
    public synchronized PduiDataPacket[] getDataPacketList()
    {
        PduiDataPacket[] packets = myDataPackets.values().toArray(new PduiDataPacket[0]);
        return packets;
    }


    /**
     * Retrieves the main thread.
     *
     * @return the thread running the main event loop
     */
    public JGThread getMainThread()
    {
        return myMainThread;
    }


    /**
     * Adds a connection to the list of active connections, that is, do register it.
     *
     * @param o The object to register.
     */
    public static void addEventLoop(Object o)
    {
        synchronized(myActiveEventLoops)
        {
            myActiveEventLoops.add(o);
        }
    }


    /**
     * Removes a connection from the list of active connections and wakes up threads waiting on it.
     *
     * @param o The object to unregister.
     */
    public static void removeEventLoop(Object o)
    {
        synchronized(myActiveEventLoops)
        {
            myActiveEventLoops.remove(o);
            synchronized(o)
            {
                o.notifyAll();
            }
        }
    }


    /**
     * Collects the main frames of registered JGThreads whose runnable is an EventLoop. Null frames
     * are skipped, and a frame shared by several loops is listed once.
     */
    public static ArrayList<JFrame> getOpenPrograms()
    {
        ArrayList<JFrame> result = new ArrayList<JFrame>();
        synchronized(myActiveEventLoops)
        {
            for(int i = 0; i < myActiveEventLoops.size(); ++i)
            {
                Object o = (Object) myActiveEventLoops.get(i);
                if((o instanceof JGThread) && ((JGThread) o).getRunnable() instanceof EventLoop)
                {
                    EventLoop l = (EventLoop) ((JGThread) o).getRunnable();
                    JFrame frame = (JFrame) l.getMainFrame();
                    if((frame != null) && (result.indexOf(frame) < 0))
                    {
                        result.add(frame);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Asks the tunnel client of every registered EventLoop thread to quit while the list stays
     * locked. It does not wait for the threads to end.
     */
    public void quit()
    {
        synchronized(myActiveEventLoops)
        {
            for(Object o : myActiveEventLoops)
            {
                if((o instanceof JGThread) && ((JGThread) o).getRunnable() instanceof EventLoop)
                {
                    EventLoop l = (EventLoop) ((JGThread) o).getRunnable();
                    if(l != null)
                    {
                        TunnelClient tc = l.getTunnelClient();
                        if(tc != null)
                        {
                            tc.quit();
                        }
                    }
                }
            }
        }
    }


    /**
     * Takes the first registered object under the list lock but waits on it outside the lock.
     * removeEventLoop needs that lock, so waiting inside it could block the very call that ends
     * the wait. Threads are joined until they die, and interrupts are ignored. The return value is
     * the exit code of the last EventLoop thread joined, or 0 if there was none.
     */
    public int waitForEventLoops()
    {
        /*
         * Achtung! Diese Schleife darf nicht mit synchronized(myActiveEventLoops) kombiniert werden!!!
         */
        Object o = null;
        int resultcode = 0;
        do
        {
            synchronized(myActiveEventLoops)
            {
                if(!myActiveEventLoops.isEmpty())
                {
                    o = myActiveEventLoops.get(0);
                }
                else
                {
                    o = null;
                }
            }
            if((o != null) && (o instanceof JGThread))
            {
                JGThread t = (JGThread) o;
                while((t != null) && t.isAlive())
                {
                    try
                    {
                        t.join();
                    }
                    catch(InterruptedException e)
                    {}
                }
                if(!t.isAlive() && t.getRunnable() instanceof EventLoop)
                {
                    resultcode = ((EventLoop) t.getRunnable()).getExitcode();
                }
            }
            else if(o != null)
            {
                // An entry that is not a thread is waited on as a monitor, and removeEventLoop's
                // notifyAll ends the wait.
                GarviNia.waitForObject(o);
            }
            // The entry is removed here too, so the loop always moves on even if its owner never
            // called removeEventLoop. The loop ends when the list is empty.
            synchronized(myActiveEventLoops)
            {
                myActiveEventLoops.remove(o);
            }
        }
        while(o != null);
        return resultcode;
    }


    public void setGateserverProtocol(int version)
    {
        myGateserverProtocol = version;
    }


    public int getGateserverProtocol()
    {
        return myGateserverProtocol;
    }


    /**
     * Finds the folder holding the application jar, whose file name has to match "projava-" plus
     * three digits, a lowercase letter and ".jar", as in projava-123a.jar. Newer runtimes search
     * the "projava" resource URLs, while older ones scan the URLs of the system class loader. "."
     * is returned when no match is found or on error.
     */
    public static String determineJarFolder()
    {
        if(GarviNia.isJavaNewer("1.8.1"))
        {
            try
            {
                ClassLoader cl = ClassLoader.getSystemClassLoader();

                Enumeration<URL> cpUrls = cl.getResources("projava");
                Enumeration<URL> urls = cpUrls;

                while(cpUrls.hasMoreElements())
                {
                    URL u = urls.nextElement();
                    System.out.println(u.toString());
                    try
                    {
                        String path = new File(u.getPath()).getParent();
                        if(Gui.getOptions().printFullClassPath)
                        {
                            System.out.println("classpath: " + path);
                        }
                        if(path.matches(".*projava-(\\d{3}[a-z])\\.jar"))
                        {
                            String result = new File(path).getParent();
                            return result;
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return ".";
            }
            catch(Exception e)
            {

                e.printStackTrace();
                return ".";
            }
        }


        // This cast works only where the system class loader is a URLClassLoader, which is why
        // newer runtimes take the branch above.
        URL[] classPath = ((URLClassLoader) ClassLoader.getSystemClassLoader()).getURLs();
        String cpMsg = "Classpath";

        for(URL pathElement : classPath)
        {
            String path = "";
            try
            {
                path = new File(pathElement.toURI()).getAbsolutePath();
            }
            catch(Exception ex)
            {
                path = new File(pathElement.getPath()).getAbsolutePath();
            }

            cpMsg += ":" + path;

            if(path.matches(".*projava-(\\d{3}[a-z])\\.jar"))
            {
                String result = new File(path).getParent();
                if(cpMsg.contentEquals("Classpath:"))
                {
                    System.err.println("No Classpath found!  Classpath-Variable is [" + cpMsg + "]");
                }
                else if(Gui.getOptions().printFullClassPath)
                {
                    System.out.println(cpMsg);
                }

                return result;
            }
        }

        return ".";
    }


    /**
     * Picks a download folder from the file extension. ".l4j.ini" goes to the working directory.
     * ".plist", ".applescript" and ".icns" go to folders relative to the working directory on a
     * Mac and to the temp folder elsewhere. For example, "app.icns" on a Mac gives "..". Every
     * other file goes to the jar folder.
     */
    public String determineTargetFolder(String filename) throws Exception
    {
        if(filename.endsWith(".l4j.ini"))
        {
            return ".";
        }
        else if(filename.endsWith(".plist"))
        {
            if(GarviNia.isMac())
            {
                return "../..";
            }
            else
            {
                return getOptions().tempdir;
            }
        }
        else if(filename.endsWith(".applescript"))
        {
            if(GarviNia.isMac())
            {
                return ".";
            }
            else
            {
                return getOptions().tempdir;
            }
        }
        else if(filename.endsWith(".icns"))
        {
            if(GarviNia.isMac())
            {
                return "..";
            }
            else
            {
                return getOptions().tempdir;
            }
        }
        else
        {
            return determineJarFolder();
        }
    }


    /**
     * These files replace existing copies, while other files are downloaded only when missing.
     */
    public boolean isForceDownload(String filename)
    {
        return filename.endsWith(".ini") || filename.endsWith(".plist");
    }


    /**
     * Does nothing under Java Web Start. Otherwise one background thread handles the update, and
     * an empty updaterURL stops it at once. With onlyStable, every file listed at testerURL is
     * deleted from its target folder first, reading up to the first empty line, and the update
     * list comes from updaterURL. Without it, the list comes from testerURL. Only the first line
     * of the list is downloaded. Errors are only printed.
     */
    public void checkForUpdates()
    {
        if(System.getProperty("javawebstart.version") != null)
        {
            return;
        }

        new Thread()
        {
            public void run()
            {
                try
                {
                    if(getOptions().updaterURL.trim().length() == 0)
                    {
                        return;
                    }

                    URL listURL;

                    if(getOptions().onlyStable)
                    {
                        {
                            URL testURL = new URL(getOptions().testerURL);
                            try
                            {
                                BufferedReader listReader = new BufferedReader(new InputStreamReader(testURL.openStream()));
                                String listEntry;
                                while((listEntry = listReader.readLine()) != null)
                                {
                                    if(listEntry.trim().length() == 0)
                                    {
                                        break;
                                    }

                                    String binary = listEntry.substring(listEntry.lastIndexOf("/") + 1);
                                    String path = determineTargetFolder(binary);
                                    File versionToDelete = new File(path, binary);
                                    if(versionToDelete.exists())
                                    {
                                        versionToDelete.delete();
                                        System.out.println("***Testversion entfernt: " + binary);
                                    }
                                }
                                listReader.close();
                            }
                            catch(FileNotFoundException e)
                            {
                                System.err.println("Gui::checkForUpdates::Did not find testable versions in >> " + getOptions().testerURL);
                            }
                        }

                        listURL = new URL(getOptions().updaterURL);
                        System.out.println("Updater URL: " + listURL);
                    }
                    else // onlyTester
                    {
                        listURL = new URL(getOptions().testerURL);
                        System.out.println("***Test-URL: " + listURL);
                    }

                    {
                        BufferedReader listReader = new BufferedReader(new InputStreamReader(listURL.openStream()));
                        String listEntry;
                        if(((listEntry = listReader.readLine()) != null) && (listEntry.trim().length() != 0))
                        {
                            download(listEntry);
                            if(!getOptions().onlyStable)
                            {
                                System.out.println("***Test-Version: " + listEntry);
                            }
                        }
                        listReader.close();
                    }

                    System.out.println("Update abgeschlossen");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Downloads into a dot-prefixed temporary file in the target folder and then renames it over
     * the target, so the target file is replaced in one step. When a file is not forced and
     * already exists, nothing is downloaded, but on a Mac an existing .applescript is made
     * executable and an .icns also creates an icon marker file. Only new, non-forced files trigger
     * the completion dialog over the login dialog.
     */
    public void download(String url)
    {
        try
        {
            String filename = url.substring(url.lastIndexOf("/") + 1);
            String targetFolder = determineTargetFolder(filename);
            boolean force = isForceDownload(filename);
            System.out.println("Force: " + force + "/" + filename);
            File targetFile = new File(targetFolder, filename);
            File tmpFile = new File(targetFolder, "." + filename);

            if(!force)
            {
                if(targetFile.exists())
                {
                    if(GarviNia.isMac())
                    {
                        if(targetFile.getName().endsWith(".applescript"))
                        {
                            targetFile.setExecutable(true, false);
                        }
                        if(targetFile.getName().endsWith(".icns"))
                        {
                            new File("../../../Icon\r").createNewFile();
                        }
                    }

                    return;
                }
            }

            System.out.println("Herunterladen von: " + url + " --> " + targetFile);

            URL downloadURL = new URL(url);
            InputStream is = downloadURL.openStream();
            OutputStream out = new FileOutputStream(tmpFile);
            int read = 0;
            byte[] buffer = new byte[2000];
            while((read = is.read(buffer)) >= 0)
            {
                out.write(buffer, 0, read);
            }
            is.close();
            out.close();

            // File.renameTo can fail when the target already exists on some platforms, so a forced
            // target is deleted first.
            if(force)
            {
                targetFile.delete();
            }
            if(tmpFile.getName().endsWith(".applescript"))
            {
                // The executable flag is set for all users, not only the owner, because the second
                // argument is false.
                tmpFile.setExecutable(true, false);
            }
            if(tmpFile.renameTo(targetFile))
            {
                System.out.println("Download erfolgreich abgeschlossen");
                if(!force)
                {
                    JOptionPane.showMessageDialog(myDlg, Messages.getString("Gui.update.done"), Messages.getString("Gui.update.done_title"), JOptionPane.INFORMATION_MESSAGE);
                }
            }
            else
            {
                System.err.println("Download nicht erfolgreich");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public static PduiLookAndFeel getLookAndFeel()
    {
        return theLookAndFeel;
    }


    public void setModuleName(String name)
    {
        myModuleName = name;
    }


    /**
     * Returns an empty string when no module name has been set.
     */
    public String getModuleName()
    {
        return (myModuleName != null) ? myModuleName : "";
    }


    /**
     * Only used in oneMonitorMode. The array follows the order of the screen devices, with the
     * bounds of each screen's first configuration and null for devices that are not raster
     * screens. If no screen is found, the mode is turned off and null is returned. With the mode
     * off, the result is also null.
     */
    public static Dimension[] getMonitorDevices()
    {
        int displayNum = -1;
        Dimension[] screenDevices = null;
        if(getOptions().oneMonitorMode)
        {
            if(!GraphicsEnvironment.isHeadless())
            {
                GraphicsEnvironment gfxEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
                GraphicsDevice[] gfxDevicesArr = gfxEnvironment.getScreenDevices();

                screenDevices = new Dimension[gfxDevicesArr.length];

                for(int j = 0; j < gfxDevicesArr.length; j++)
                {
                    GraphicsDevice gfxDevice = gfxDevicesArr[j];
                    GraphicsConfiguration[] gfxConfig = gfxDevice.getConfigurations();
                    if(gfxDevice.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
                    { // Monitor gefunden
                        displayNum++;
                        screenDevices[j] = new Dimension(gfxConfig[0].getBounds().width, gfxConfig[0].getBounds().height);
                    }
                }
            }
            if(displayNum < 0)
            {
                getOptions().oneMonitorMode = false;
                System.out.println("Error in Gui.GetMonitorDevices: 'oneMonitorMode' has been changed to false");
                return null;
            }
        }
        return screenDevices;
    }


    /**
     * Finds the monitor holding x by adding up monitor widths from left to right. With widths
     * [1920, 1280] and x=2500: x is not below 1920, so the sum becomes 1920 and dpNum becomes 0;
     * then the sum becomes 3200, x is below it, and dpNum becomes 1. A negative x or an x below
     * the first width gives 0. x=4000 goes past both and still ends at 1. With oneMonitorMode off,
     * the result is always -1.
     */
    public static int getDisplayNum(Dimension[] allDisplayResolutions, int x)
    {
        int dpNum = -1;
        int addedWidth = 0;
        if(getOptions().oneMonitorMode)
        {

            for(int i = 0; (i < allDisplayResolutions.length) && (dpNum <= allDisplayResolutions.length); i++)
            {
                if((dpNum == -1) && (x < allDisplayResolutions[0].getWidth()))
                { // x liegt auf dem ersten Monitor (auch bei x<0)
                    dpNum++;
                    break;
                }

                if(x >= addedWidth)
                {
                    addedWidth += allDisplayResolutions[i].getWidth();
                    if(x < addedWidth)
                    { // Monitor fuer Fenster gefunden

                        dpNum++;
                        break;
                    }
                    else
                    {
                        dpNum++;
                        if(dpNum > allDisplayResolutions.length)
                        {
                            dpNum = -1;

                            break;
                        }
                    }
                }
            }
            if(dpNum == -1)
            {
                // A failed lookup turns oneMonitorMode off for the rest of the run, so later calls
                // return -1 right away.
                getOptions().oneMonitorMode = false;
                System.out.println("Error in Gui.getDisplayNum: 'newPopupStyle' has been changed to false");
                return -1;
            }
        }
        else
        {
            getOptions().oneMonitorMode = false;
            return -1;
        }
        return dpNum;
    }
    
    /**
     * Beendet die Anwendung per System.exit(status); ist sie nach maxDelayMillis noch nicht beendet, wird Runtime.halt(status) aufgerufen.
     * @param status Exit-Status für System.exit(status) oder Runtime.halt(status).
     * @param maxDelayMillis maximale Wartezeit bis zum Runtime.halt(status).
     */
    public static void exit(final int status, final long maxDelayMillis) 
    {
        try {
            Timer timer = new Timer();

            timer.schedule( new TimerTask() {
                public void run() {
                    Runtime.getRuntime().halt(status);
                }
               }, maxDelayMillis );
            System.exit(status);
        }
        catch(Throwable ex)
        {/* handled in finally: Runtime.getRuntime().halt(status); */}
        finally
        {
            Runtime.getRuntime().halt(status);
        }
    }


    /**
     * A lone "-version" argument only prints VERSION. Any other arguments start the client, which
     * runs the login and waits for all event loops again for as long as loopLoginDlg stays set,
     * then exits with the last exit code and at most one second of delay.
     */
    public static void main(String[] args) throws Exception
    {

        if(args.length == 1 && args[0].equalsIgnoreCase("-version"))
        {
            System.out.println(VERSION);
        }
        else
        {

            if (GarviNia.isMac())
            {
                // auf dem Mac jede Sekunde die Grafikausgabe synchronisieren
                new Thread()
                {
                    // This thread is not a daemon and never ends, so the process ends only through
                    // the exit call below.
                    public void run()
                    {
                        while(true)
                        {
                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch(Exception e)
                            {}

                            new JGSwingCmd()
                            {
                                public void run()
                                {
                                    Toolkit.getDefaultToolkit().sync();
                                }
                            }.go();
                        }
                    }
                }.start();
            }
            theGui = new Gui();
            int exitcode = 0;
            do
            {
                // Each pass parses the arguments again, but the configuration file is read only on
                // the first pass, since myConfigFileRead stays set, and the instance check also
                // runs once.
                theGui.run(args);
                exitcode = theGui.waitForEventLoops();
            }
            while(getOptions().loopLoginDlg);
            exit(exitcode, 1000);
        }
    }
}
