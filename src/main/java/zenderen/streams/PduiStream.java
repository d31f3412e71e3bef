package zenderen.streams;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import welletro.Connection;

/**
 * Ausgabestrom, in den der Server druckt (Befehle au, av, bz, aw, dk, cy).
 * <br>Die Daten werden gesammelt und erst bei {@link #execute()} ausgegeben.
 * Die Streams werden unter einer Nummer registriert, mit der der Server sie anspricht.
 */
public abstract class PduiStream {

	private static HashMap<Integer, PduiStream> theStreams = new HashMap<Integer, PduiStream>();
	private static int theStreamCounter = 0;

	private int myId = -1;
	private ByteArrayOutputStream myData = new ByteArrayOutputStream();

	/**
	 * Registriert einen Stream.
	 *
	 * @return die Nummer des Streams, -1 wenn kein Stream angelegt werden konnte
	 */
	public static synchronized int registerStream(PduiStream stream) {
		if (stream == null) {
			return -1;
		}

		stream.myId = ++theStreamCounter;
		theStreams.put(stream.myId, stream);

		return stream.myId;
	}

	public static synchronized PduiStream getRegisteredStream(int id) {
		return theStreams.get(id);
	}

	public void unregister() {
		synchronized (PduiStream.class) {
			theStreams.remove(myId);
		}
	}

	/** Sammelt die gedruckten Daten */
	public synchronized void print(byte[] data) {
		myData.write(data, 0, data.length);
	}

	/** Die Streams werten keine Optionen aus; sie werden nur protokolliert. */
	public void setOption(String name, String value) {
		System.out.println("Stream " + myId + ": Option \"" + name + "\" = \"" + value + "\" wird nicht ausgewertet");
	}

	/** Die bisher gedruckten Daten im Zeichensatz der Verbindung */
	public synchronized String getContent() {
		return new String(myData.toByteArray(), Connection.getCharset());
	}

	protected synchronized byte[] getData() {
		return myData.toByteArray();
	}

	/** Gibt die gesammelten Daten aus (Ende des Streams) */
	public abstract void execute();
}
