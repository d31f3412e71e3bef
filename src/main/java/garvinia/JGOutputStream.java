/*
 * Writes to a main stream plus numbered extension sections that are held in memory until close.
 * useExtension routes later writes to a section. close appends each held section to the main
 * stream after EXTENSION_MARKER and its number, then writes END_MARKER, which gives the layout
 * that JGInputStream splits apart.
 */
package garvinia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class JGOutputStream extends OutputStream
{
  private OutputStream myDefaultStream;
  private OutputStream myCurrentStream;
  private Hashtable<Integer, OutputStream> myExtensions;

  /**
   * JGInputStream checks every input line for these texts, so section data must not contain them.
   */
  public static String EXTENSION_MARKER = "@_e_x_t_@";
  public static String END_MARKER = "@_e_n_d_@";

  public JGOutputStream(OutputStream defaultStream)
  {
    myExtensions = new Hashtable<>();
    myDefaultStream = defaultStream;
    myCurrentStream = defaultStream;
  }

  public void useExtension(int n)
  {
    myCurrentStream = getStream(n);
  }

  private OutputStream getStream(int n)
  {
    if (n == 0)
      return myDefaultStream;
    // Each section is created on first use as an in-memory buffer.
    Integer key = new Integer(n);
    OutputStream result = myExtensions.get(key);
    if (result == null) {
      result = new ByteArrayOutputStream();
      myExtensions.put(key, result);
    }
    return result;
  }

  public void write(byte[] b)
    throws IOException
  {
    myCurrentStream.write(b);
  }

  public void write(int b)
    throws IOException
  {
    myCurrentStream.write(b);
  }

  public void write(byte[] b, int off, int len)
    throws IOException
  {
    myCurrentStream.write(b, off, len);
  }

  /**
   * Only the main stream is flushed; section bytes wait for close.
   */
  public void flush()
    throws IOException
  {
    myDefaultStream.flush();
  }

  private void writeExtensionMarker(int n)
    throws IOException
  {
    // The leading '\n' puts the marker on its own line even when the data before it lacks a final
    // newline.
    myDefaultStream.write(("\n" + EXTENSION_MARKER + "\n").getBytes());
    String s = Integer.toString(n) + "\n";
    myDefaultStream.write(s.getBytes());
  }

  public void close()
    throws IOException
  {
    myDefaultStream.flush();

    Enumeration<Integer> keys = myExtensions.keys();
    while (keys.hasMoreElements())  {
      Integer key = keys.nextElement();
      ByteArrayOutputStream os = (ByteArrayOutputStream) myExtensions.get(key);
      os.flush();
      writeExtensionMarker(key.intValue());
      myDefaultStream.write(os.toByteArray());
      os.close();
    }
    myDefaultStream.write(("\n" + END_MARKER + "\n").getBytes());
    myDefaultStream.close();
  }
}
