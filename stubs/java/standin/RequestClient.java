/*
 * A short client of the request gateway of zenderen.Gui (started with -rqserverport <port>, welletro.request.RequestServer),
 * standing in for the programs that send it requests. It asks whether the connection is secure (type SECURE?), then sends
 * one welletro.request.Request of the given type for the backend program, with the given strings, and prints the reply:
 * its type and error code, then its strings, one a line.
 *
 * Start: java -cp <classpath> standin.RequestClient <host> <port> <user> <password> <database> <program> <type> [<string>...]
 */
package standin;

import java.io.IOException;
import java.net.Socket;

import welletro.request.Request;

public class RequestClient {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[1]);
        Request secure = new Request(args[2], args[3], args[4], args[5], "SECURE?", 0);
        System.out.println("SECURE? " + ask(args[0], port, secure).getString());

        Request request = new Request(args[2], args[3], args[4], args[5], args[6], 0);
        for (int i = 7; i < args.length; i++) {
            request.addString(args[i]);
        }
        Request reply = ask(args[0], port, request);
        System.out.println("reply " + reply.getType() + " " + reply.getErrorCode());
        while (reply.hasMoreData()) {
            System.out.println(reply.getString());
        }
    }

    /** Sends the request on a connection of its own and reads the reply. */
    public static Request ask(String host, int port, Request request) throws IOException {
        try (Socket socket = new Socket(host, port)) {
            request.writeToStream(socket.getOutputStream());
            return new Request(socket.getInputStream());
        }
    }
}
