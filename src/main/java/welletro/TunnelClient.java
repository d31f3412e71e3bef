/*
 * Multiplexes three logical channels (Daylight, direct link, abort link) over one gateserver
 * socket. Each outgoing payload gets a text header, and each incoming frame is routed by its
 * target id to the matching Connection. login opens the socket, performs the text handshake and
 * starts a tunnel thread that reads frames, watches for overdue acknowledgements and reconnects
 * using the reconnect id. From protocol version 7 on, every outgoing packet carries an increasing
 * id and stays in myOpenPackets until acknowledged; after a reconnect the send lock is held while
 * the tunnel thread resends each open packet and waits for its ack. Callers' payloads are copied
 * and queued to a worker thread that does the actual writing.
 */
package welletro;

import java.awt.GraphicsEnvironment;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;

import garvinia.GarviNia;
import garvinia.JGThread;
import garvinia.JGWorkerThread;

import zenderen.DlgLogin;
import zenderen.Gui;
import zenderen.decorations.PduiTreeMenu;
import zenderen.decorations.ProgressViewer;
import zenderen.events.EventLoop;
import zenderen.misc.Messages;

/**
 * Diese Klasse implementiert einen "Tunnel" zur PDS zum DaylightSocket (auf
 * dem Server).
 */
public class TunnelClient {
    // Tunnel-IDs
    public static final int DAYLIGHT = 1;
    /**
     * These ids are the first number of a frame header in both directions; fetchFromTunnel routes
     * targets 1 to 3 to the Connection created with the same id.
     */
    public static final int DIRECT_LINK = 2;
    public static final int ABORTLINK = 3;
    public static final int ACK = 4; // Acknowledge-Token
    public static final int KILL_PAMMENU = 5; //Token für pam_menu.

    /**
     * Socket of the current tunnel; tryReconnect replaces it, so code that writes to it
     * synchronizes on this instance.
     */
    private CommAddr myGateserver;
    /**
     * Token from the gateserver's login reply, sent with reconnect and quit requests to identify
     * this tunnel.
     */
    private String myReconnectId = "";
    private int myGateserverProtocolVersion = 0; // 0 == unbekannt

    private Connection myDaylight;
    private Connection myDirectLink;
    private Connection myAbortLink;

    private String myUser;
    private String myPassword;
    private String myDatabase;
    private String myGateserverAddress;

    /**
     * Static, so options are fetched at most once per process, by the first instance that logs in
     * with protocol 10 or later.
     */
    private static boolean theNeedOptionsFromGateserver = true;

    /**
     * Static, so at most one reconnect progress dialog is shown even when several tunnels
     * reconnect at the same time.
     */
    private static Semaphore myReconnectDialogSemaphore = new Semaphore(1);
    /**
     * Default of 180000 ms; login replaces it with the seconds value from the reconnect info times
     * 1000.
     */
    private int myReconnectTimeoutMsecs = 180000;
    /**
     * A sent packet left unacknowledged longer than this makes checkTunnel start a reconnect; the
     * same value also spaces the checks.
     */
    private final int myPacketTimeoutMsecs = 5000;
    private final int mySocketTimeoutMsecs = 10000;
    private boolean myIsReconnectEnabled = true;

    /**
     * Pre-incremented for each new packet, so ids start at 1; the id is only written into the
     * header from protocol 7 on.
     */
    private long myLastPacketIdSent = 0;
    /**
     * Id of the last delivered frame; fetchFromTunnel delivers only its direct successor.
     */
    private long myLastPacketReceived = 0;
    /**
     * Stays 0 until the first ack, which keeps checkTunnel from sending keep-alives before then;
     * tryReconnect sets it to the reconnect time as a grace period.
     */
    private long myLastAckReceived = 0;
    private long myLastTunnelCheck = 0;

    /**
     * Outgoing packet kept until acknowledged; sent is false while it waits to be resent after a
     * reconnect.
     */
    private class Packet {
        int tunnelId;
        byte payLoad[];
        long packetId;
        long timeStamp;
        boolean sent;
    }
    
    /**
     * Unacknowledged packets in ascending id order, guarded by the list's own monitor;
     * processPackageAck relies on that order to trim from the front.
     */
    private LinkedList<Packet> myOpenPackets = new LinkedList<Packet>();
    /**
     * True from a successful reconnect until resendPackets finishes; it also tells prepareResend
     * that the send lock is already held.
     */
    private boolean myNeedDrainQueue = false;
    /**
     * Fair semaphore held by the worker for each new send and by the tunnel thread from
     * prepareResend to the end of resendPackets, so new packets never overtake resent ones.
     */
    private Semaphore mySendLock = new Semaphore(1, true);

    /**
     * Worker that sendToTunnel(int, byte[]) hands each send to, so callers don't write to the
     * socket themselves.
     */
    private JGWorkerThread mySendWorker = new JGWorkerThread("sendWorker", true);


    /**
     * Only stores credentials and creates the three channel Connections; no network traffic
     * happens until login.
     */
    public TunnelClient(
            final String username, final String password, final String database, final String gateserver) {
        this.myUser = username;
        this.myPassword = password;
        this.myDatabase = database;
        this.myGateserverAddress = gateserver;

        this.myDaylight   = new Connection(this, DAYLIGHT);
        this.myDirectLink = new Connection(this, DIRECT_LINK);
        this.myAbortLink  = new Connection(this, ABORTLINK);
    }

    /**
     * Copies credentials and address only; the new client has fresh Connections, an unknown
     * protocol version and no socket, so it must log in again.
     */
    public TunnelClient(final TunnelClient tunnelClient) {
        this(
                tunnelClient.getUsername(), tunnelClient.getPassword(), tunnelClient.getDatabase(),
                tunnelClient.myGateserverAddress
        );
    }

    /**
     * Reader loop started by login after a successful handshake. tryReconnect runs only when
     * checkTunnel reports the tunnel dead, and once both fail, every channel, the socket and the
     * send worker are shut down.
     */
    public void startTunnelThread() {
        new Thread("TunnelClient") {
            @Override
            public void run() {
                while (checkTunnel() || tryReconnect()) {
                    try {
                        if (myNeedDrainQueue) resendPackets();
                        fetchFromTunnel();
                    } catch (IOException ex) {
                        // A read timeout only means no data arrived, and the loop returns to
                        // checkTunnel; other errors close the socket so the next checkTunnel fails
                        // and a reconnect starts.
                        if (!(ex instanceof SocketTimeoutException)) {
                            myGateserver.close();
                            if (!(ex instanceof EOFException)) ex.printStackTrace();
                        }
                    } catch (NumberFormatException ex) {
                        myGateserver.close();
                        ex.printStackTrace();
                    }
                }
                // Blocks any later tryReconnect, then closes everything this client owns.
                myIsReconnectEnabled = false;
                myDaylight.close();
                myDirectLink.close();
                myAbortLink.close();
                myGateserver.close();
                mySendWorker.quit();
            }
        }.start();
    }

    /**
     * Runs on the tunnel thread while prepareResend holds mySendLock. Packets go out one at a
     * time, each waiting for its ack through fetchFromTunnel, which keeps delivering incoming data
     * meanwhile. Releasing the lock at the end lets the send worker continue with new packets.
     */
    private void resendPackets() throws IOException {
        for (
                Packet p = getUnsentPacket(); p != null;
                p = getUnsentPacket()
                ){
            sendToTunnel(p.tunnelId, p.payLoad, p.packetId, true);
            // Fresh timestamp so checkTunnel measures the overdue time from this resend.
            p.timeStamp = System.currentTimeMillis();
            p.sent = true;
            waitForAck(p);
        }
        myNeedDrainQueue = false;
        mySendLock.release();
    }

    /**
     * Returns the oldest packet still marked unsent, or null when all have gone out.
     */
    private Packet getUnsentPacket() {
        synchronized (myOpenPackets) {
            for (Packet p : myOpenPackets) {
                if (!p.sent) return p;
            }
        }
        return null;
    }

    /**
     * Reads frames until an ack removes p; a read error propagates and ends the drain, leaving
     * myNeedDrainQueue set so the next reconnect keeps the lock it already holds.
     */
    private void waitForAck(Packet p) throws IOException {
        while (!isAcknowledged(p)) {
            fetchFromTunnel();
        }
    }

    /**
     * Acknowledged means no longer in the open list, because processPackageAck removes
     * acknowledged packets.
     */
    private boolean isAcknowledged(Packet p) {
        synchronized (myOpenPackets) {
            for (Packet p2 : myOpenPackets) {
                if (p.equals(p2)) return false;
            }
        }
        return true;
    }

    /**
     * Returns false when the socket is down or a sent packet is overdue. The scan runs at most
     * once per packet timeout and is skipped after a recent ack. Example: a packet sent at t=0
     * with no ack is 6000 ms old at t=6000, over the 5000 ms limit, so a reconnect starts.
     */
    private boolean checkTunnel() {
        if (!myGateserver.isConnected()) return false;
        long now = System.currentTimeMillis();
        if (now-myLastTunnelCheck < myPacketTimeoutMsecs) return true;
        synchronized (myOpenPackets) {
            if (now-myLastAckReceived < myPacketTimeoutMsecs) return true;
            for (Packet p: myOpenPackets) {
                if (p.sent && now - p.timeStamp > myPacketTimeoutMsecs) {
                    System.out.println("Packet "+p.packetId+" is overdue for tunnel "+myReconnectId+". Initiating reconnect.");
                    myLastTunnelCheck = System.currentTimeMillis();
                    return false;
                }
            }
        }
        myLastTunnelCheck = System.currentTimeMillis();
        // The keep-alive is an ack with id 0, and only starts once the gateserver has acknowledged
        // something.
        if (myLastAckReceived > 0) sendKeepAlive();
        return true;
    }

    /**
     * Send failures are only logged; a dead socket is caught by a later checkTunnel.
     */
    private void sendKeepAlive() {
        try {
            sendAck(0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With false, tryReconnect gives up at once, so a lost connection ends the tunnel thread.
     */
    public void enableReconnect(boolean state) {
        myIsReconnectEnabled = state;
    }

    /**
     * Uses TLS only when the options enable it and the server speaks protocol 9 or later, and sets
     * the read timeout only from protocol 7. An unconnected result becomes an IOException, which
     * login turns into an error message and tryReconnect into another attempt.
     */
    private CommAddr openTunnelSocket() throws IOException {
        boolean trySSL = (
                Gui.getOptions().useSSL &&
                myGateserverProtocolVersion >= 9
        );
        CommAddr result = new CommAddr(myGateserverAddress, trySSL);
        if (!result.isConnected()) {
            throw new IOException("TLS handshake with the gateserver failed");
        }
        result.setTcpNoDelay(true);
        if (myGateserverProtocolVersion >= 7) {
            result.setSoTimeout(mySocketTimeoutMsecs*1000);
        }
        result.setReuseAddress(true);
        return result;
    }

    /**
     * Called by the tunnel thread after checkTunnel fails, and only for protocol 7 or later. The
     * '-10' request with the reconnect id is repeated until the gateserver answers or the
     * reconnect timeout passes. Any exception retries after 500 ms, while an answer of 0 ends in
     * failure at once.
     */
    private boolean tryReconnect() {
        if (!myIsReconnectEnabled || myGateserverProtocolVersion<7) return false;
        myGateserver.close();
        System.out.println(
                "Tunnel " + myReconnectId + " lost connection to gateserver. Will try to reconnect."
        );
        ProgressViewer dlg = null;
        // Only the instance that gets the permit shows a dialog; others reconnect without one.
        if (myReconnectDialogSemaphore.tryAcquire()) {
            dlg = new ProgressViewer(
                    Messages.getString("TunnelClient.NetzwerkverbindungUnterbrochen"),
                    Messages.getString("TunnelClient.VersucheNeuenVerbindungsaufbau"),
                    myReconnectTimeoutMsecs
            );
        }
        long start = System.currentTimeMillis();
        Boolean result = null;
        while (
            result == null && (System.currentTimeMillis() < start+myReconnectTimeoutMsecs)
        ) {
            if (dlg != null) dlg.setProgress((int)(System.currentTimeMillis()-start));
            try {
                // Held while the socket is swapped so sendAck and sendToTunnel, which synchronize
                // on this, never write to a half set up socket.
                synchronized (this) {
                    myGateserver.close();
                    myGateserver = openTunnelSocket();
                    myGateserver.sendString("-10"); // kRECONNECT
                    myGateserver.sendBytes(
                        (myReconnectId+" ").getBytes()
                    );
                    myGateserver.flush();
                }
                if (myGateserver.readInt() == 0) {
                    System.out.println(
                            "Reconnect for tunnel "+myReconnectId+" was rejected by gateserver"
                    );
                    result = new Boolean(false);
                } else {
                    System.out.println(
                            "Reconnect for tunnel "+myReconnectId+" succeeded"
                    );
                    result = new Boolean(true);
                }
            }
            catch (Exception ex) { GarviNia.sleep(500); }
        }
        if (result == null || !result) {
            System.out.println("Reconnect for tunnel "+myReconnectId+" failed");
        }
        if (dlg != null) {
            dlg.dispose();
            myReconnectDialogSemaphore.release();
        }
        // The resend is prepared before returning true, so the tunnel thread's next pass drains
        // the open packets first; the fresh ack time keeps checkTunnel from calling them overdue
        // right away.
        if (result != null && result) {
            prepareResend();
            myLastAckReceived = System.currentTimeMillis();
            return true;
        } else return false;
    }

    /**
     * Takes mySendLock to block new sends, unless a drain is already pending and the lock is held,
     * then marks every open packet for resending.
     */
    private void prepareResend() {
        try {
            if (!myNeedDrainQueue) mySendLock.acquire();
        } catch (InterruptedException ex) {}
        myNeedDrainQueue = true;
        synchronized (myOpenPackets) {
            for (Packet p : myOpenPackets) { p.sent = false; }
        }
    }

    /**
     * Reads one frame: the target id, then a packet id from protocol 7 on, then the byte block. An
     * ACK frame carries only the acknowledged id.
     */
    private void fetchFromTunnel() throws IOException {
        int target = myGateserver.readInt();

        //Notverfahren
        if(target == KILL_PAMMENU){
                // Closes every tree menu instance, then goes on parsing the frame like any other.
                List <PduiTreeMenu> pam_menu = PduiTreeMenu.returnInstances();
                for(PduiTreeMenu pm : pam_menu){
                    pm.closeFromExtern();
                }
        }

        if (target == ACK) {
            processPackageAck(myGateserver.readLong());
            return;
         }
        long packetId=0;
        // Older protocols send no packet id, so packetId stays 0.
        if (myGateserverProtocolVersion >= 7) packetId = myGateserver.readLong();
        byte[] bytes = null;
        try {
            //jede !Exception bedeutet, gateserver lebt nicht mehr.
            if(myGateserver.isConnected())bytes = myGateserver.readBytes();
        }
        catch(IOException ex){
                ex.printStackTrace();
                throw new IOException("IO-error in readBytes");
        }
        // A null block is taken to mean the peer program ended; the frame is dropped and nothing
        // is closed here.
        if (bytes == null) {
            Gui.getTheGui();
            System.out.println(
                Gui.getTheGui().getModuleName() + " wurde beendet"
            );
            return;
        }

    // Target 0 and empty blocks are read but neither acknowledged nor delivered.
    if (target != 0) {
            if (bytes.length > 0) {
                // Duplicates are acknowledged again, but only the direct successor is delivered.
                // Example with 41 last received: id 42 is acked and delivered, id 40 is acked and
                // dropped, and id 44 is neither.
                if (packetId <= myLastPacketReceived+1) sendAck(packetId);
                // Pakete, die nicht direkt auf das zuletzt empfangene folgen, werden verworfen.
                if (myGateserverProtocolVersion < 7 || packetId == myLastPacketReceived+1) {
                    myLastPacketReceived = packetId;
                    switch (target) {
                    case DAYLIGHT:
                        myDaylight.append(bytes); break;
                    case DIRECT_LINK:
                        myDirectLink.append(bytes); break;
                    case ABORTLINK:
                        myAbortLink.append(bytes); break;
                    // An unknown target throws, which makes the tunnel thread close the socket and
                    // go into reconnect.
                    default: System.out.println(
                            "Tunnelworker received ilegal target: "+target
                    );
                    throw new IOException(
                            "Tunnelworker received ilegal target: "+target
                    );
                    }
                }
            }
        }
    }

    /**
     * Ack frame: the ACK id 4 followed by the packet id. Synchronized with sendToTunnel so frames
     * from two threads never interleave on the socket.
     */
    private synchronized void sendAck(long packetId) throws IOException {
        if (myGateserverProtocolVersion < 7) return;
        myGateserver.sendBytes(
            ("4 "+packetId+" ").getBytes()
        );
        myGateserver.flush();
    }

    /**
     * Clones the payload before queuing, so the caller may reuse its array as soon as this
     * returns.
     */
    public void sendToTunnel(final int id, final byte[] payload) {
        final byte[] data = (byte[])payload.clone();
        mySendWorker.addPacket(
            new Runnable() {
                @Override
                public void run() {sendToTunnelFromWorker(id, data);}
            }
        );
    }

    /**
     * Takes a new id under mySendLock, so ids and the open list stay in ascending order and
     * nothing new goes out while a resend drain holds the lock.
     */
    public void sendToTunnelFromWorker(final int id, byte[] payload) {
        try {
            mySendLock.acquire();
        } catch (InterruptedException ex) {} 
        sendToTunnel(id, payload, ++myLastPacketIdSent, false);
        mySendLock.release();
    }

    /**
     * A frame is an ASCII header 'id length [packetId] ' followed by the raw payload. Example:
     * target 1, five payload bytes and packet 12 give the 7-byte header '1 5 12 ' and a 12-byte
     * frame. A failed write is only logged and the packet is still saved, so a reconnect resends
     * it.
     */
    public synchronized void sendToTunnel(
            final int id, final byte[] payLoad, final long packetId, final boolean isResend
    ) {
        if (isResend) {
            System.out.println("Tunnel "+myReconnectId+" resends packet "+packetId);
        }
        String headerString = id+" "+payLoad.length+" ";
        if (myGateserverProtocolVersion >= 7) headerString += packetId+" ";
        final byte[] header = headerString.getBytes();
        byte[] data = new byte[header.length+payLoad.length];
        System.arraycopy(header,0,data,0,header.length);
        System.arraycopy(payLoad,0,data,header.length,payLoad.length);
        if (myGateserver.isConnected()){
            try {
            myGateserver.sendBytes(data);
            myGateserver.flush();
            }
            catch(IOException ex){
                    ex.printStackTrace();
            }
        }
        // Resent packets are already in the list; saving them again would duplicate them.
        if (!isResend) savePacket(id, payLoad, packetId);
    }

    /**
     * Below protocol 7 nothing is acknowledged, so nothing is kept.
     */
    private void savePacket(final int id, final byte[] payLoad, final long packetId) {
        if (myGateserverProtocolVersion < 7) return;
        final Packet p = new Packet();
        p.tunnelId = id;
        // Keeps the array itself; sendToTunnel(int, byte[]) passes a private clone.
        p.payLoad = payLoad;
        p.packetId = packetId;
        p.timeStamp = System.currentTimeMillis();
        p.sent = true;
        synchronized (myOpenPackets) {
            myOpenPackets.add(p);
        }
    }

    /**
     * Acks are cumulative: every open packet with an id up to packetId is removed from the front.
     * Example: with 5, 6 and 7 open, an ack for 6 leaves 7. Remaining packets get their timestamps
     * moved up to the ack time, so they get a full timeout from now before counting as overdue.
     */
    private void processPackageAck(final long packetId) {
        synchronized (myOpenPackets) {
            myLastAckReceived = System.currentTimeMillis();
            while (
              !myOpenPackets.isEmpty() && myOpenPackets.getFirst().packetId <= packetId
            ) {
                myOpenPackets.removeFirst();
            }
            for (Packet p: myOpenPackets) {
                if (p.timeStamp < myLastAckReceived) p.timeStamp = myLastAckReceived;
            }
        }
    }

    public Connection getAbortLink() {
	return this.myAbortLink;
    }

    // the tricky and complexed login-method
    public synchronized boolean login(
        EventLoop eventLoop, JGThread loopThread, String prg, String []args, DlgLogin dlg, boolean silent
    ) {
    	// headless programs can never be interactive.
    	if (GraphicsEnvironment.isHeadless()) silent = true;
        // Returns true only when the gateserver accepts. The protocol version is queried on a
        // separate connection, then the tunnel socket is opened, the '-3' request sent and a
        // status code and message read. On success the reconnect info is read, the tunnel thread
        // and event loop start and options are fetched. With silent set, no dialogs appear.
        int success;
        try {
            askGateserverProtocolVersion();
            myGateserver = openTunnelSocket();
            success=0;
        }
        catch(IOException ex){
            ex.printStackTrace();
            if(!silent) {
            	JOptionPane.showMessageDialog(
            			dlg,
            			Gui.getOptions().translationTable.translate(Messages.getString("TunnelClient.ServerNichtErreichbar")),
            			Gui.getOptions().translationTable.translate(Messages.getString("TunnelClient.Fehler")),
            			JOptionPane.ERROR_MESSAGE
            	);
            }
            return false;
        }
        String message = "";
    	try {
    		// No read timeout during the handshake; the tunnel timeout is set again only after a
    		// successful login.
    		myGateserver.setSoTimeout(0); // Restore blocking mode.
    		myGateserver.sendString("-3");
    		myGateserver.sendString(Integer.toString(7)); // Program-Status
    		myGateserver.sendString(myUser);  // Benutzername
    		myGateserver.sendString(myPassword);  // Password
    		myGateserver.sendString(Gui.getOptions().authenticationMethod);  // Authentifizierungsmethode
    		myGateserver.sendString(myDatabase);  // Urbix-Datenbank

    		myGateserver.sendString(myGateserver.getLocalIp() + " " + 0);
    		myGateserver.sendString(prg);
    		// When a prefix option is set, one extra argument, the prefix joined to the database
    		// name, is counted and sent ahead of the caller's args.
    		if(Gui.getOptions().sendDbPrefixArg != null) {
    			myGateserver.sendInt(args.length + 1);
				myGateserver.sendString(Gui.getOptions().sendDbPrefixArg + myDatabase);
    		} else {
    			myGateserver.sendInt(args.length);
    		}
    		for (int i=0; i<args.length; i++)
    			myGateserver.sendString(args[i]);
    		myGateserver.flush(); // Sollte jetzt nicht gepuffert sein...
    		success = myGateserver.readInt();
    		message = myGateserver.readString();
    	}
		// Hier noch teilweise Behandlung der Exceptions. Allerdings
		// stimmen die Exceptions noch nicht so ganz, bzw. sind nicht
		// genügend dokumentiert..
    	catch(InterruptedIOException exi){
    		exi.printStackTrace();
    		if(!silent) {
    			JOptionPane.showMessageDialog(
    					dlg,
    			Gui.getOptions().translationTable.translate(Messages.getString("TunnelClient.ServerNichtErreichbarInterrupt")),
    			Gui.getOptions().translationTable.translate(Messages.getString("TunnelClient.Fehler")),
    			JOptionPane.ERROR_MESSAGE
    		);
    		}
    		try {
    			myGateserver.close();
    		} catch(Exception e) {
    		}
    		return false;
		} catch (IOException ex) {
			ex.printStackTrace();
			if(!silent) {
				JOptionPane.showMessageDialog(
						dlg,
			Gui.getOptions().translationTable.translate(Messages.getString("TunnelClient.Kommunikationsfehler")),
			Gui.getOptions().translationTable.translate(Messages.getString("TunnelClient.Fehler")),
			JOptionPane.ERROR_MESSAGE);
			}
			try {
				myGateserver.close();
			} catch(Exception e) {
			}
			return false;
			}
    	switch (success) {
            // No break, so GATESERVER_FAILURE runs the GATESERVER_FAILUREV3 branch.
            case Gui.GATESERVER_FAILURE : {
            }
            case Gui.GATESERVER_FAILUREV3 : {
            	myGateserver.close();
            	if(!silent) {
            		if(message.equals("Zugriff verweigert")) {
            			message = Messages.getString("TunnelClient.ZugriffVerweigert");
            			JOptionPane.showMessageDialog(
            					dlg,
            					message,
            					Messages.getString("TunnelClient.FehlerAuthorisierung"),
            					JOptionPane.ERROR_MESSAGE
            			);
            		}
            		//Multi User Login verhindern.
            		if(message.equals("Benutzer bereits Angemeldet")) {
            			// Offers to end the old session by sending '-14' and the user name on a
            			// new plain connection; this login still returns false, so the user logs
            			// in again afterwards.
            			Object[] options = {"Nein", "Ja"};
            			int n = JOptionPane.showOptionDialog(dlg,
            					"Möchten sie die alte Sitzung beenden?",
            					"Dieser Benutzer ist bereits angemeldet",
            					JOptionPane.DEFAULT_OPTION,
            					JOptionPane.QUESTION_MESSAGE,
            					null,
            					options, options[0]);
            			//Neues Paket erzeugen und an Gateserver schicken
            			if(n < 0 || !options[n].equals("Ja")) return false;
            			else{
            				try {
            					CommAddr gateserver = new CommAddr(myGateserverAddress,false);
            					gateserver.sendString("-14");
            					gateserver.sendString(myUser);
            					gateserver.flush();
            				} catch(IOException e) {
            					e.printStackTrace();
            				}
            			}
            		}
            	}
                return false;
            }
            // GATESERVER_SUCCESS falls through to the V3 branch.
            case Gui.GATESERVER_SUCCESS :
            	/*Zweiter Schritt des Multi User Login.
            	 Hello ist schon angekommen, jetzt sende an Gateserver 
            	 dass Vorgang abgebrochen werden soll.
            	*/
            case Gui.GATESERVER_SUCCESSV3:{
            	   
				// Same prompt as on failure but shown even when silent; declining aborts, while
				// accepting sends '-14' and continues with this login.
				if (message.equals("Benutzer bereits Angemeldet")) {
					Object[] options = { "Nein", "Ja" };
					int n = JOptionPane.showOptionDialog(null,
							"Möchten sie die alte Sitzung beenden?",
							"Dieser Benutzer ist bereits angemeldet",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, options,
							options[0]);
					// Neues Paket erzeugen und an Gateserver schicken
					if (n < 0 || !options[n].equals("Ja")) {
						return false;
					} else {
						try {
							CommAddr gateserver = new CommAddr(myGateserverAddress,
									false);
							gateserver.sendString("-14");
							gateserver.sendString(myUser);
							gateserver.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
                //Communication code + reconnect info. Load both.
                try {
                    // Reply format 'reconnectId/seconds'. Example: 'T7/120' sets the reconnect
                    // timeout to 120000 ms; without a slash the timeout keeps its current value.
                    String[] info = myGateserver.readString().split("/");
                    myReconnectId = info[0];
                    if (info.length >= 2) {
                        myReconnectTimeoutMsecs = Integer.parseInt(info[1])*1000;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                // The read timeout is set and the tunnel thread started before the event loop
                // receives the Daylight and direct link Connections and its thread starts; the
                // abort link is reached only through getAbortLink.
                eventLoop.registerTunnelClient(this);
                if (myGateserverProtocolVersion >= 7) {
                    myGateserver.setSoTimeout(mySocketTimeoutMsecs*1000);
                }
                startTunnelThread();
                eventLoop.setBackendConnection(myDaylight,myDirectLink);
                loopThread.start();
                readOptionsFromGateserver();
                break;
                }
            // Any other status closes the socket and fails the login.
            default : {
            	System.err.println("Unrecognized answer from gateserver: " + success);
                myGateserver.close();
                return false;
            }

    	}
        return true;
    }

    /**
     * The static flag is cleared before the attempt, so even a failed fetch is not repeated. Its
     * own connection sends '-12' and the database name, and the returned text goes to the GUI
     * config reader.
     */
    private void readOptionsFromGateserver() {
        if (
             theNeedOptionsFromGateserver &&
             myGateserverProtocolVersion >= 10
        ) {
            theNeedOptionsFromGateserver = false;
            CommAddr gateserver = null;
            try {
                gateserver = openTunnelSocket();
                gateserver.sendString("-12");
                gateserver.sendString(myDatabase);
                gateserver.flush();
                String content = gateserver.readString();
                Gui.getTheGui().readConfigFile( new StreamTokenizer(new StringReader(content)) );
            }
            catch (IOException ex) {ex.printStackTrace();}
            finally {if (gateserver != null) gateserver.close();}
        }
    }

    /**
     * Asked once per instance with '-6' on its own plain connection. A non-numeric reply counts as
     * version 6, which turns off packet ids, acks and reconnects.
     */
    private void askGateserverProtocolVersion() throws IOException {
        if (myGateserverProtocolVersion > 0) return;
        final CommAddr gateserver = new CommAddr(myGateserverAddress, false);
        gateserver.sendString("-6");
        gateserver.flush();
        try {
            myGateserverProtocolVersion = Integer.parseInt(gateserver.readString());
        } catch (NumberFormatException ex) {
            myGateserverProtocolVersion = 6; //Notbremse
        }
        if (myGateserverProtocolVersion >= 7) {
            gateserver.setSoTimeout(mySocketTimeoutMsecs*1000);
        } else gateserver.setSoTimeout(0);
        gateserver.close();
        System.out.println("Gateserver protocol is "+myGateserverProtocolVersion);
    }

    /**
     * Needs a completed login, because myGateserver is null before that.
     */
    public String getServerIP() {
    	return myGateserver.getRemoteIP();
    }

    public int getServerPort() {
    	return myGateserver.getRemotePort();
    }

    public String getUsername() {
    	return myUser;
    }

    public String getPassword() {
    	return myPassword;
    }

    public String getDatabase() {
    	return myDatabase;
    }

    public String getGateserverAddress() {
        return myGateserverAddress;
    }


    /**
     * False before the tunnel socket exists.
     */
    public boolean isSecure() {
        return myGateserver != null && myGateserver.isSecure();
    }

    /**
     * Disabling reconnect first makes the tunnel thread shut down at its next failure instead of
     * reconnecting. From protocol 7 on, '-11' and the reconnect id go to the gateserver over a new
     * plain connection, and failures are ignored.
     */
    public void quit() {
        enableReconnect(false); //Don't try to reconnect any longer
        if (myGateserverProtocolVersion < 7) return;
        try {
            CommAddr gs = new CommAddr(myGateserverAddress, false);
            gs.sendString("-11"); //kQUIT
            gs.sendBytes(
                (myReconnectId+" ").getBytes()
            );
            gs.close();
        } catch (IOException ex) {}
    }
} // class TunnelClient
