/*
 * Accepts TCP connections one at a time and parses each into a Request. A SECURE? probe is
 * answered inline with "NOPE"; any other request is written to a temp file, and an empty reply
 * object is registered in a shared ticket map. The named program is then started through an event
 * loop and a tunnel login, with the file path and ticket as arguments. A background thread waits
 * on the reply object, then writes it to the socket. The static reply method is the other half: it
 * finds the reply by ticket, fills it from a stream and notifies the waiting thread.
 */
package welletro.request;

import welletro.GateserverRedirector;
import welletro.TunnelClient;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import garvinia.GarviNia;
import garvinia.JGThread;
import garvinia.TicketMap;

import zenderen.Gui;
import zenderen.events.EventLoop;

public class RequestServer {


    private final ServerSocket serverSocket;
    private GateserverRedirector.ConnectInfo gateServer;
    /**
     * Static, so it is shared by every server in the process: it maps tickets to reply objects
     * still waiting for a backend answer, and reply() removes entries.
     */
    private static TicketMap<Request> ticketMap = new TicketMap<Request>();

    final ThreadGroup threadGroup = new ThreadGroup("Request Server");

    public RequestServer(int port, GateserverRedirector.ConnectInfo gateServer) throws IOException {
        serverSocket = new ServerSocket(port);
        this.gateServer = gateServer;
    }

    public void run() {
        System.out.println("Entering request server mode");
        while(true) {
            processRequest();
        }
    }

    /**
     * Handles one connection: accept, parse a full request from the socket, then either answer
     * inline or hand off to callBackendProgram, whose thread closes the socket later. On an
     * IOException the trace is printed and the method returns.
     */
    public void processRequest() {
        try {
            Socket socket = serverSocket.accept();
            Request request = new Request(socket.getInputStream());

            // Magic request type asking whether the connection is secure
            if(request.getType().equals("SECURE?")) {
                Request reply = request.createReply();
                reply.addString("NOPE");
                reply.writeToStream(socket.getOutputStream());
                socket.close();
            } else {
                callBackendProgram(request, socket);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Big-endian encoding, so 258 becomes 00 00 01 02; read4ByteInt is its inverse.
     */
    public static byte[] encode4ByteInt(int n) {
        byte[] packet = new byte[4];

        packet[0] = (byte)(n >> 24);
        packet[1] = (byte)(n >> 16);
        packet[2] = (byte)(n >> 8);
        packet[3] = (byte)n;

        return packet;
    }

    public static int read4ByteInt(InputStream in) throws IOException {
        int result = 0;
        for(int i=3; i >= 0; i--) {
            int b = in.read();
            // read returns -1 at end of stream, which here means a truncated integer.
            if(b < 0) {
                throw new EOFException();
            }
            result |= b << (i*8);
        }
        return result;
    }

    /**
     * Serializes the request into a temp file deleted at JVM exit and returns its path; an
     * IOException yields an empty string, and a null request yields an empty file.
     */
    private String createRequestFile(Request request) {
        try {
            File tempFile = File.createTempFile("request", "tmp");
            tempFile.deleteOnExit();

            FileOutputStream requestFile = new FileOutputStream(tempFile);
            if(request != null) {
                request.writeToStream(requestFile);
            }
            requestFile.close();
            return tempFile.getPath();
        } catch (IOException e) {
            return "";
        }
    }

    private void callBackendProgram(Request request, Socket socket) {

        System.out.println("Received request for " + request.getProgram());

        Gui newGui = new Gui();

        try {
            final Request reply = new Request();
            // The ticket is registered before the program starts, so a reply delivered through
            // reply() can find this object; its string is passed to the program as the third
            // argument.
            TicketMap<Request>.Ticket ticket = ticketMap.put(reply);
            final String args[] = { "request_", createRequestFile(request), ticket.toString() };
            final EventLoop loop = new EventLoop(newGui, request.getProgram());
            final JGThread newThread = new JGThread(threadGroup, loop);
            Gui.addEventLoop(newThread);
            
            System.out.println("Forking program: " + request.getProgram());

            final TunnelClient tc = new TunnelClient(request.getUser(), request.getPassword(), gateServer.database, 
                    gateServer.ipAndPort);

            // log in and run the program, then send the reply once it has arrived
            new Thread() {
                @Override
                public void run() {
                    // Runs on its own thread so processRequest can return and accept the next
                    // connection; the socket is written and closed only after waitForObject
                    // returns for this reply.
                    tc.login(loop, newThread, request.getProgram(), args, null, false);
                    GarviNia.waitForObject(reply);
                    try {
                        reply.writeToStream(socket.getOutputStream());
                        socket.close();
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        try { socket.close(); } catch (IOException ex) { }
                    }
                }
            }.start();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.out.println("Request done.");
    }

    /**
     * Completes a pending backend call: the ticket is removed so it works only once, and an
     * unknown ticket is ignored. The waiting thread is notified even when reading fails, so it
     * still writes and closes the socket with whatever the reply holds.
     */
    public static void reply(String ticketString, InputStream replyStream) {
        TicketMap<Request>.Ticket ticket = ticketMap.new Ticket(ticketString);
        Request reply = ticketMap.remove(ticket);
        if(reply != null) {
            try {
                reply.readFrom(replyStream);
                synchronized (reply) {
                    reply.notify();
                }
            } catch (IOException e) {
                e.printStackTrace();
                synchronized (reply) {
                    reply.notify();
                }
            }
        }
    }
    
}
