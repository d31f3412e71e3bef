/*
 * Copies data between a URL and a local file, in either direction, from a tab-separated argument
 * "direction, url[, file]". A get streams the connection's input into the file, and a put streams
 * the file into the connection's output. With no file field a temporary file is used and deleted
 * when the JVM exits. The result is the local file's absolute path, or "" if any step threw.
 */
package cyvafen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class URLTransfer extends PduiWorkPacket
{
    public void    run()
    {
        String filename = "";
        try
        {
            String[]    arguments = ((String)super.getArgument()).split("\t");
            // Two to four tab-separated fields are accepted, and only the first three are read.
            if (arguments.length < 2 || arguments.length > 4)
                throw new IllegalArgumentException("Wrong Parameter Count");

            // Exactly two fields means no local path was given, so a temp file with prefix "url"
            // and suffix ".tmp" is created.
            boolean tmpFile = arguments.length < 3;
            
            System.out.println("----- Arguments -----");
            for (String argument : arguments)
                System.out.println(argument);
            System.out.println("----- Arguments -----");

            String direction = arguments[0];
            URL    url = new URL(arguments[1]);
            URLConnection           connection = url.openConnection();
            File    file = tmpFile ?  File.createTempFile("url", ".tmp") : new File(arguments[2]);

            if (tmpFile)
                file.deleteOnExit();
            
            InputStream     in;
            OutputStream    out;
            
            // The direction match ignores case, so "GET" and "Put" both work.
            if (direction.equalsIgnoreCase("get"))
            {
                in          = connection.getInputStream();
                out         = new FileOutputStream(file);
            }
            else if (direction.equalsIgnoreCase("put"))
            {
                in  = new FileInputStream(file);
                // setDoOutput must be called before getOutputStream; an HttpURLConnection refuses
                // to hand out an output stream otherwise.
                connection.setDoOutput(true);
                out = connection.getOutputStream();
            }
            else
            {
                throw new IllegalArgumentException("Argument 1 must be either get or put: " +
                        direction);
            }

            int     read;
            byte    buffer[]    = new byte[2000];
            // read returns -1 only at end of stream, and each chunk of up to 2000 bytes is written
            // with its actual length.
            while ((read = in.read(buffer)) >= 0)
                out.write(buffer, 0, read);

            in.close();
            out.close();
            if (connection instanceof HttpURLConnection)
                connection.getInputStream().close(); // sends the request of a put

            // filename stays "" unless every step above completed, so an empty result marks
            // failure.
            filename = file.getAbsolutePath();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        System.out.println("URL transfer finished");
        super.setResult(filename);
    }
}
