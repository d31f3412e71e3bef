/*
 * Reads text lines from a byte stream through its own 2000-byte buffer and decodes each line only
 * when it is returned. Bytes stay undecoded until then, so setCharset takes effect from the next
 * line on, even if that line's bytes are already buffered. After the stream has reported its end,
 * readLine returns null.
 */
package garvinia;

import welletro.Connection;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A small utility class that lets you change the charset
 * of underlying InputStream.
 */
public class ChangeableCharsetInputStreamReader {

  private InputStream myInputStream;
  private Charset myCharset = Connection.getCharset();
  private byte[] myBuffer = new byte[2000];
  private int myBufferPosition;
  private int myBufferSize;


  public ChangeableCharsetInputStreamReader(InputStream aStream) {
    myInputStream = aStream;
  }

  /**
   * Refills the buffer from its start; a read error is treated like end of stream by setting the
   * size to -1.
   */
  private void fetch () {

    try {
      myBufferSize = myInputStream.read(myBuffer);
      myBufferPosition = 0;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      myBufferSize = -1;
      myBufferPosition = 0;
    }

  }

  public String readLine () {
    if (myBufferSize < 0)
      return null;

    byte[] result = new byte[0];

    boolean found = false;

    int foundIndex = myBufferPosition;

    // The buffer starts empty (size 0), so the first pass finds nothing, refills and scans again.
    // The bytes before each refill are appended to result, so a line split across reads comes back
    // whole, without its '\n'.
    while (!found) {
      foundIndex = myBufferPosition;
      for (; foundIndex < myBufferSize; foundIndex++) {
        if (myBuffer[foundIndex] == '\n')
          break;
      }
      found = foundIndex < myBufferSize && myBufferSize >= 0;

      int length = foundIndex - myBufferPosition;
      byte[] oldResult = result;
      if (GarviNia.isJavaNewer("1.6"))
        result = Arrays.copyOf(oldResult, length+oldResult.length);
      else {
        result = new byte[length + oldResult.length];
        System.arraycopy(oldResult, 0, result, 0, oldResult.length);
      }
      System.arraycopy(myBuffer, myBufferPosition, result, oldResult.length, length);

      if (!found)
        fetch();

      // End of stream stops the loop, and any trailing bytes without a newline become the last
      // line.
      if (myBufferSize < 0) {
        found = true;
      }
    }

    myBufferPosition = foundIndex+1;

    if (GarviNia.isJavaNewer("1.6"))
      return new String(result, myCharset).replaceAll("\r", "");
    else {
      try {
        return new String(result, myCharset.name());
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }

  }

  public void setCharset (Charset charset) {
    myCharset = charset;
  }

  public Charset getCharset() {
    return myCharset;
  }

}
