/*
 * Loads resources from a backend over a Connection instead of from the class path. getResource
 * checks a per-loader cache by name. On a miss, readFileFromBackend requests the file, writes the
 * reply bytes to a temporary file and returns that file's URL. Below protocol version 96 the
 * backend is never asked, and every lookup yields null.
 */
package garvinia;

import welletro.Connection;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;

import zenderen.Gui;

public class BackendClassLoader extends ClassLoader {

    private final Connection myLink;
    private final int myProtocolVersion;
    private final HashMap<String, URL> myResourceCache = new HashMap<>();

    public BackendClassLoader(Connection link, int protocolVersion) {
        myLink = link;
        myProtocolVersion = protocolVersion;
        if (myProtocolVersion < 96) {
            System.out.println("Protokollversion < 96 untersützt kein i18n");
        }
    }

    @Override
    public URL getResource(String name) {
        // A stored null reads back like a miss, so names the backend lacks are requested again on
        // every call.
        URL result = myResourceCache.get(name);
        if (result == null) {
            result = readFileFromBackend(name);
            myResourceCache.put(name, result);
        }

        if (Gui.getOptions().getDeveloperMode()) {
            System.out.println("URL for Name: " + name + " <=> " + result);
        }

        return result;
    }

    private URL readFileFromBackend(String fileName) {
        if (myProtocolVersion < 96) {
            return null;
        }

        // Holding the connection's lock keeps each request paired with its reply when other code
        // locks the same connection.
        synchronized (myLink) {
            try {
                myLink.sendString("yd"); // request file from backend
                myLink.sendString(fileName); // filename
                myLink.flush();

                byte[] buffer = myLink.readBytes().array();

                // An empty reply means the backend has no such file.
                if (buffer.length == 0) {
                    return null;
                }

                File tempFile = File.createTempFile("i18n", ".properties");
                tempFile.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(tempFile);
                fos.write(buffer);
                fos.close();

                return tempFile.toURI().toURL();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    public static void main(String[] args) {
    }
}
