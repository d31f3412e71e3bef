package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.window;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * C16: a wav file played (co) and the beep (cj, both kinds). Here there is no sound device: the client goes on
 * without sound and keeps the connection.
 */
@Timeout(120)
class SoundTest {

    @TempDir
    Path dir;

    @Test
    void soundWithoutDeviceKeepsTheConnection() throws Exception {
        File wav = dir.resolve("klingel.wav").toFile();
        byte[] samples = new byte[8000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (100 * Math.sin(i * 0.3));
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(8000, 8, 1, true, false), samples.length),
                AudioFileFormat.Type.WAVE, wav);
        try (StandInClient client = new StandInClient(Packets.scenario(dir,
                "co " + wav,
                "co " + dir.resolve("fehlt.wav"),
                "cj",
                "ab \"Piep\" \"C16\" OK OK", "wait ab",
                "cj",
                "az cyvafen.GuiVersion \"\" 1", "wait az",
                "aa"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            JDialog beep = (JDialog) window(w -> w instanceof JDialog && "C16".equals(((JDialog) w).getTitle()));
            Gui.getOptions().beepSoundType = 1; // the next beep through the toolkit
            click(beep, "OK");
            assertEquals("reply az \"" + Gui.VERSION + "\"", await("reply az"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
