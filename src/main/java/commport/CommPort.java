/*
 * Java front end to a native port library loaded once when the class initializes. open() stores
 * the handle returned by pdcp_open, and every later call passes that handle back to the native
 * side, so open must run before setParameters, readBytes, writeBytes or close. main is a
 * command-line demo: "read" reads 5 bytes from "com2:" and "write" sends args[1] to "com3:".
 */
package commport;

import java.util.Arrays;

public class CommPort {

	private String myPortName; 
	/**
	 * Holds the handle from pdcp_open; it stays 0 until open() runs, and it keeps whatever value
	 * came back even when open fails.
	 */
	private long myHandle;
	
	static {
		// A load failure is only logged, so the class still initializes, and any native call made
		// afterwards throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("pbcplib");
			System.out.println("pdcplib.dll loaded");
		} catch (UnsatisfiedLinkError ex) {
			System.out.println("Could not load pdcplib.dll");
			ex.printStackTrace();
		}
	}

	private native static long pdcp_open(String portName);

	private native static boolean pdcp_close(long handle);

	private native static boolean pdcp_setParameters(long handle, String parameterString);

	private native static byte[] pdcp_readBytes(long handle, int count);

	private native static boolean pdcp_writeBytes(long handle, byte[] bytes);


	public CommPort(String portName) {
		this.myPortName = portName;
	}

	public boolean open() {
		this.myHandle = pdcp_open(this.myPortName);
		// Only a positive handle counts as success; zero or a negative value makes this return
		// false.
		return (this.myHandle > 0);
	}
	
	public boolean setParameters(String parameterString) {
		return pdcp_setParameters(this.myHandle, parameterString);
	}
		
	public byte[] readBytes(int count) {
		return pdcp_readBytes(this.myHandle, count);
	}

	public boolean writeBytes(byte[] bytes) {
		return pdcp_writeBytes(this.myHandle, bytes);
	}
	
	public boolean close() {
		return pdcp_close(this.myHandle);
	}

	public static void main(String[] args) {
		// args[0] selects the mode; any other value does nothing.
		if (args[0].equals("read")) {
			CommPort p = new CommPort("com2:");
			if (p.open()) {
				System.out.println("com2: is open");
			} else {
				System.out.println("could not open com2:");
			}
			// Arrays.toString prints "null" if the native read returns null.
			byte[] ba = p.readBytes(5);
			System.out.println("read :"+Arrays.toString(ba));
			
			p.close();
		} else if (args[0].equals("write")) {
			CommPort p = new CommPort("com3:");
			if (p.open()) {
				System.out.println("com3: is open");
			} else {
				System.out.println("could not open com3:");
			}
			// getBytes encodes args[1] with the platform default charset.
			p.writeBytes(args[1].getBytes());
			p.close();
		}
	}
}
