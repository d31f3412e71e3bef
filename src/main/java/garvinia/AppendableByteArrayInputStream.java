package garvinia;

import java.io.IOException;
import java.io.InputStream;

/**
 * A typical {@link java.io.ByteArrayInputStream} allows setting a buffer, which the inputstream buffers, but does not allow appending to but only to the
 * fixed reference of the buffer given at initialization time.
 * This class allows appending additional data to the buffer. 
 */
public class AppendableByteArrayInputStream extends InputStream
{
	/**
	 * Bytes from myIndex up to myLength are readable, and capacity may exceed myLength.
	 */
	private byte[] myBuffer = new byte[0];
	private int myLength;
	private int myIndex;

	/**
	 * Append data to the buffer
	 * 
	 * @param data the bytes to append
	 */
	public void append(final byte[] data) 
	{
		if (myLength + data.length > myBuffer.length)
		{
			// Grows to 1.5 times old capacity plus new length. Example: empty plus 10 bytes gives
			// capacity 15.
			final byte[] newBuffer = new byte[(int) ((myBuffer.length + data.length) * 1.5)];
			// Create a buffer with 50% more storage than normally required.
			System.arraycopy(myBuffer, 0, newBuffer, 0, myLength);
			myBuffer = newBuffer;
		}
		System.arraycopy(data, 0, myBuffer, myLength, data.length);
		myLength += data.length;
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException 
	{
		// Returns -1 once all appended bytes are read. A later append makes more data readable.
		if (myIndex < myLength)
		{
			// Masking gives 0..255, so a byte 0xFF is not mistaken for end of stream.
			return myBuffer[myIndex++] & 0xff;
		}
		else
		{
			return -1;
		}
	}
}
