package zenderen.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * Erzeugte Kl&auml;nge f&uuml;r den Client.
 */
public class SoundBox {

	private static final float SAMPLE_RATE = 22050f;

	/**
	 * Der Standard-Piepton: kurze, von hoch nach tief fallende T&ouml;ne.
	 * Ohne Tonausgabe bleibt es still.
	 *
	 * @param shots
	 *            Anzahl der T&ouml;ne
	 */
	public static void laser(int shots) {
		int shotLength = (int) (SAMPLE_RATE * 0.08);
		int pauseLength = (int) (SAMPLE_RATE * 0.04);
		byte[] data = new byte[2 * shots * (shotLength + pauseLength)];
		double phase = 0;

		for (int s = 0; s < shots; s++) {
			for (int i = 0; i < shotLength; i++) {
				double t = (double) i / shotLength;
				phase += 2 * Math.PI * (2500 - 2200 * t) / SAMPLE_RATE; // 2500 Hz fallend auf 300 Hz
				int sample = (int) (Math.sin(phase) * 20000 * (1 - t));
				int pos = 2 * (s * (shotLength + pauseLength) + i);
				data[pos] = (byte) sample; // 16 Bit little-endian
				data[pos + 1] = (byte) (sample >> 8);
			}
		}

		try {
			final Clip clip = AudioSystem.getClip();
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			clip.open(new AudioFormat(SAMPLE_RATE, 16, 1, true, false), data, 0, data.length);
			clip.start();
		} catch (Exception ex) {
			System.out.println("SoundBox: keine Tonausgabe (" + ex.getMessage() + ")");
		}
	}
}
