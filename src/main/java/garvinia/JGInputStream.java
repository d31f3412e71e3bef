/*
 * Reads the sectioned format written by JGOutputStream. The constructor loads all input at once
 * and splits it at marker lines into section 0 and numbered extension sections. useExtension then
 * picks the section that later reads use. Values are whitespace-separated tokens or
 * length-prefixed strings, decoded with a settable charset (windows-1252 by default).
 */
package garvinia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;

public class JGInputStream {
  private InputStream myInputStream;
  private InputStream myCurrentStream;
  private Hashtable<Integer, InputStream> myExtensions;
  private String myWhitespaces;
  private boolean myEof;
  private int myProtocolVersion;
  private Charset myCharset = Charset.forName("windows-1252");

  public JGInputStream(InputStream in)
    throws IOException {
    myExtensions = new Hashtable<>();
    preloadInputStream(in);
    myCurrentStream = myInputStream;
    myWhitespaces = " \n\t\r\f";
    myEof = false;
  }

  public JGInputStream(String in)
    throws IOException {
    myExtensions = new Hashtable<>();
    preloadInputStream(new ByteArrayInputStream(in.getBytes()));
    myCurrentStream = myInputStream;
    myWhitespaces = " \n\t\r\f";
    myEof = false;
  }

  public void setCharset(Charset charset) {
    myCharset = charset;
  }

  /**
   * A section numbered above the protocol version is refused, and the current section stays as it
   * was; 0 selects the main section.
   */
  public boolean useExtension(int n) {
    if (n > getProtocol())
      return false;
    if (n == 0)
      myCurrentStream = myInputStream;
    else
      myCurrentStream = myExtensions.get(new Integer(n));
    return true;
  }

  /**
   * Reads byte by byte up to '\n', doubling the 2000-byte buffer as needed. End of input counts as
   * '\n' and sets myEof, so with includeNL the last line always ends in '\n'; without it, '\n' and
   * '\r' are dropped.
   */
  private byte[] readLine(InputStream in, boolean includeNL)
    throws IOException {
    byte[] buffer = new byte[2000];
    int index = 0;
    int n;
    do {
      if (index >= buffer.length) {
        byte[] oldBuffer = buffer;
        buffer = new byte[oldBuffer.length * 2];
        System.arraycopy(oldBuffer, 0, buffer, 0, oldBuffer.length);
      }
      n = in.read();
      if (n < 0) {
        n = '\n';
        myEof = true;
      }
      if (n != '\n' && n != '\r' || includeNL)
        buffer[index++] = (byte) n;
    } while (n != '\n' && !myEof);
    byte[] result = new byte[index];
    System.arraycopy(buffer, 0, result, 0, index);
    return result;
  }

  private void preloadInputStream(InputStream in)
    throws IOException {
    int extension = 0;
    AppendableByteArrayInputStream os = new AppendableByteArrayInputStream();
    String l;
    do {
      byte[] lineData = readLine(in, true);
      l = new String(lineData);
      // Example: lines 'A', EXTENSION_MARKER, '2', 'B', END_MARKER put 'A' in section 0, which the
      // marker line closes. The next line gives 2, 'B' fills section 2, and the end marker stores
      // it and stops the loop; marker lines themselves are never stored.
      if (l.indexOf(JGOutputStream.EXTENSION_MARKER) >= 0 || l.indexOf(JGOutputStream.END_MARKER) >= 0 || myEof) {
        if (myEof)
          os.append(lineData);
        if (extension == 0)
          myInputStream = os;
        else
          myExtensions.put(new Integer(extension), os);
        if (l.indexOf(JGOutputStream.EXTENSION_MARKER) >= 0) {
          extension = Integer.parseInt(new String(readLine(in, false)).trim());
          os = new AppendableByteArrayInputStream();
        }
      }
      else
        os.append(lineData);
    } while (l.indexOf(JGOutputStream.END_MARKER) < 0 && !myEof);
    in.close();
    // Preloading set myEof for the source stream; clearing it keeps eof() false until a section
    // read hits its end.
    myEof = false;
  }

  public void close()
    throws IOException {
    myInputStream.close();
    Enumeration<InputStream> streams = myExtensions.elements();
    while (streams.hasMoreElements()) {
      streams.nextElement().close();
    }
  }

  public boolean eof() {
    return myEof;
  }

  public void setWhitespaces(String s) {
    myWhitespaces = new String(s);
  }

  public String getWhitespaces() {
    return myWhitespaces;
  }

  public boolean isWhitespace(char c) {
    return myWhitespaces.indexOf(c) >= 0;
  }

  /**
   * Skips leading whitespace, then collects characters up to the next whitespace, which is
   * consumed as well. Each byte becomes one char. At end of input it returns what it has, possibly
   * an empty string, and eof() is true.
   */
  public String readToken()
    throws IOException {
    StringBuffer s = new StringBuffer("");
    char c;
    try {
      do {
        int i = myCurrentStream.read();
        myEof = i < 0;
        c = (char) i;
      } while (!myEof && c >= 0 && isWhitespace(c));
      if (myEof) {
        myEof = true;
        return s.toString();
      }
      s.append(c);
      do {
        int i = myCurrentStream.read();
        myEof = i < 0;
        c = (char) i;
        if (!myEof && !isWhitespace(c))
          s.append(c);
      } while (!myEof && c >= 0 && !isWhitespace(c));
      if (c < 0)
        myEof = true;
    }
    catch (IOException e) {
      myEof = true;
      throw e;
    }

    return s.toString();
  }

  public String readString()
    throws IOException {
    // readToken already consumed the one separator after the length, so the string's bytes start
    // here: '5 hello' yields 'hello'.
    int size = readInt();
    if (size < 0)
      throw new IOException("Invalid string length: " + size);
    ByteArrayOutputStream collected = new ByteArrayOutputStream(Math.min(size, 8192));
    byte[] chunk = new byte[Math.min(size, 8192)];
    int remaining = size;
    // Reads in chunks of at most 8192 bytes; if the section ends early, the shorter result is
    // decoded as it is.
    while (remaining > 0) {
      int n = myCurrentStream.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0)
        break;
      collected.write(chunk, 0, n);
      remaining -= n;
    }
    byte[] result = collected.toByteArray();
    if (GarviNia.isJavaNewer("1.6"))
      return new String(result, myCharset);
    else {
      return new String(result, myCharset.name());
    }
  }

  public int readInt()
    throws IOException {
    String s = "";
    try {
      s = readToken();
      return Integer.parseInt(s);
    }
    catch (NumberFormatException ex) {
      System.out.println("Token read was \"" + s + "\" (" + (s.isEmpty() ? "" : Integer.toHexString(s.charAt(0))) + ")");
      ex.printStackTrace();
      return 0;
    }
  }

  public float readFloat()
    throws IOException {
    try {
      return Float.parseFloat(readToken());
    }
    catch (NumberFormatException ex) {
      ex.printStackTrace();
      return 0.0F;
    }
  }

  public long readLong()
    throws IOException {
    // Unlike readInt, a bad token here throws NumberFormatException.
    return Long.parseLong(readToken());
  }

  public boolean readBool()
    throws IOException {
    // Any positive number is true; 0, negatives and unparsable tokens are false.
    return readInt() > 0;
  }

  public int readByte()
    throws IOException {
    return myCurrentStream.read();
  }

  /**
   * Copies raw characters up to and including the second '$': 'x$abc$rest' returns 'x$abc$' and
   * leaves 'rest' unread.
   */
  public String readCVSRevision()
    throws IOException {
    StringBuffer s;
    s = new StringBuffer("");
    int i = 0;
    while (i < 2) {
      int n = myCurrentStream.read();
      if (n < 0) {
        myEof = true;
        break;
      }
      char c = (char) n;
      s.append(c);
      if (c == '$')
        i++;
    }
    return s.toString();
  }

  public void setProtocol(int version) {
    myProtocolVersion = version;
  }

  public int getProtocol() {
    return myProtocolVersion;
  }
}
