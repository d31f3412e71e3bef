/*
 * Holds one block of received bytes and offers it as an array, as an InputStream, or as text
 * decoded with the Connection charset.
 */
package garvinia;

import welletro.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads data and provides different interfaces.
 */

public class CommandEntry {

  private ByteBuffer myData;

  public CommandEntry(ByteBuffer data) {
    myData = data;
  }

  public CommandEntry(byte[] data) {
    this(ByteBuffer.wrap(data));
  }

  public byte[] getData() {
    try {
      // array() throws for read-only buffers, so the fallback copies the bytes out instead.
      return myData.array();
    }
    catch (UnsupportedOperationException e) {
      byte[] result = new byte[myData.capacity()];
      myData.get(result);
      return result;
    }
  }

  public InputStream asStream() {
    // The stream shares myData's position, so a second stream continues where the first one
    // stopped.
    return new InputStream() {

      @Override
      public int available() {
        return myData.capacity()-myData.position();
      }

      @Override
      public int read() throws IOException {
        if (!myData.hasRemaining())
          return -1;
        // Masking to 0..255 keeps byte 0xFF from returning -1, which would mean end of stream.
        return myData.get()& 0xff;
      }
    };
  }

  @Override
  public String toString() {
    if (GarviNia.isJavaNewer("1.6"))
      return new String(myData.array(), Connection.getCharset());
    else {
      try {
        return new String(myData.array(), Connection.getCharset().name());
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
  }

  public boolean equals(String o) {
    if (o instanceof String)
      return o.equals(new String(myData.array()));
    return super.equals(o);
  }

}
