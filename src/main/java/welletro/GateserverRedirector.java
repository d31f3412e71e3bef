package welletro;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

/**
 * Allows to redirect connections to Gateservers.
 *
 * Reads information on how to redirect gateserver connections from
 * an .INI file. That redirection file includes instructions on which
 * server and database name should be redirected.
 *
 * The mappings read are stored in the user preferences and used
 * when the .INI file cannot be read in time.
 */
public class GateserverRedirector {
    /**
     * The base address can be overridden with the system property updates.baseUrl.
     */
    private static final String SERVERURL = System.getProperty("updates.baseUrl", "http://updates.example/download") + "/gateserverredirector.ini";
    /**
     * Mappings stored here survive restarts and act as the fallback.
     */
    private static final Preferences PREFS = Preferences.userRoot ().node ("/valdato/GateserverRedirector");
    /**
     * Server address and database name of a gateserver connection.
     */
    public class ConnectInfo {
        /**
         * Text form is "database@ipAndPort".
         */
        private static final String SEPARATOR = "@";
        public String ipAndPort;
        public String database;
        public ConnectInfo (String server, String database) {
            this.ipAndPort = server;
            this.database=database;
        }

        /**
         * Unless the text splits into exactly two parts, both fields stay null.
         */
        public ConnectInfo (String dbAtIpAndPort) {
            String[] parts=dbAtIpAndPort.split (SEPARATOR);
            if (parts.length==2) {
                database = parts[0];
                ipAndPort = parts[1];
            }
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ConnectInfo)) {
                return false;
            }

            ConnectInfo ci = (ConnectInfo) o;
            return ci.ipAndPort.equals(ipAndPort)&&ci.database.equals(database);
        }

        @Override
        public int hashCode() {
            return ipAndPort.hashCode()+database.hashCode() ;
        }

        public String asString() {
            return database + SEPARATOR + ipAndPort;
        }
    }

    /**
     * Every instance starts one background read of the file as soon as it is constructed.
     */
    private Future<HashMap<ConnectInfo, ConnectInfo>> myMappings
     = Executors.newSingleThreadExecutor().submit(new Callable<HashMap<ConnectInfo, ConnectInfo>>() {
        @Override
        public HashMap<ConnectInfo, ConnectInfo> call() {
            return readConfig ();
        }
    });

    private HashMap<ConnectInfo, ConnectInfo> readConfig() {
        HashMap<ConnectInfo, ConnectInfo> result = new HashMap<ConnectInfo, ConnectInfo>();
        
        try {
        	BufferedReader reader = new BufferedReader (new InputStreamReader (new URL(SERVERURL).openStream()));
        	for (String line=reader.readLine(); line!=null; line=reader.readLine()) {
        		// Line format is server;database;targetServer;targetDatabase. Extra fields are
        		// ignored and shorter lines are skipped.
        		String[] fields = line.split(";");
        		if (fields.length>=4) {
        			ConnectInfo key = new ConnectInfo (fields[0], fields[1]);
        			ConnectInfo value = new ConnectInfo (fields[2], fields[3]);
        			result.put (key, value);
        			PREFS.put (key.asString(), value.asString());
        		}
        	}
        } catch (Exception e) {
            // Mappings read before a failure are still returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the ConnectInfo that a connection to database at
     * ipAndPort should be redirected to.
     *
     * The mappings read from the .INI file are used first, then the
     * ones stored in the preferences.
     *
     * Otherwise, the database at ipAndPort itself is returned.
     */
    public ConnectInfo getRedirection(String ipAndPort, String database) {
        ConnectInfo source = new ConnectInfo (ipAndPort, database);
        ConnectInfo dest = null;


        // If there is an info from the server, use it.
        try {
            // Waits at most 5 seconds. On a timeout or failure this falls through to the
            // preferences, and once the read is done later calls return at once.
            dest = myMappings.get(5, TimeUnit.SECONDS).get (source);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Fall back to the mappings stored in the preferences.
        if (dest==null) {
            // Stored entries are never removed, so a mapping missing from the current file can
            // still apply from an earlier run.
            String destString = PREFS.get(source.asString(), null);
            if (destString!=null) {
                dest = new ConnectInfo(destString);
            }
        }

        // Do the redirection.
        if (dest==null) {
            System.out.println ("Using server as requested: "+ipAndPort+"/"+database);
            return source;
        } else {
            System.out.println ("Redirecting "+ipAndPort+"/"+database+" to "+dest.ipAndPort+"/"+dest.database);
            return dest;
        }
    }
}
