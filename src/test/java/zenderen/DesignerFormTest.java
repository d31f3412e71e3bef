package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.controls.PduiButton;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditTable;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiStaticText;

/**
 * D1: a form with every control of the palette, names, fonts and colours,
 * aligned, undone, copied and pasted, kept when the save question is closed, saved, closed and opened again.
 */
@Timeout(300)
class DesignerFormTest {

	private static final String[] PALETTE = { "Gruppe", "Karteikasten", "Statischer Text", "Eingabefeld",
			"Flie\u00dftext", "HTML Editor", "Schaltfl\u00e4che", "Auswahlfeld", "Bild", "K\u00e4stchen", "Tabelle",
			"Diagramm", "Fortschrittsanzeige" };

	@TempDir
	Path dir;

	private DesignerUi ui;

	@AfterEach
	void close() throws Exception {
		ui.dispose();
	}

	@Test
	void everyControlComesBackWithItsProperties() throws Exception {
		ui = DesignerUi.startDesigner();
		Font font = new Font("Liberation Serif", Font.BOLD, 17);
		Color background = new Color(200, 30, 40), foreground = new Color(10, 90, 20);
		List<PduiControl> placed = new ArrayList<PduiControl>();
		for (int i = 0; i < PALETTE.length; i++)
			placed.add(ui.place(PALETTE[i], 30 + i % 3 * 330, 30 + i / 3 * 150 + i % 3 * 10));
		for (int i = 0; i < placed.size(); i++) {
			PduiControl c = placed.get(i);
			boolean styled = c instanceof PduiStaticText || c instanceof PduiEditText || c instanceof PduiButton
					|| c instanceof PduiEditTable;
			ui.editProperties(c, "f" + i, styled ? font : null, styled ? background : null, styled ? foreground : null);
		}

		// the edit field and the text block beside it, aligned to the top and back
		PduiControl edit = placed.get(3), block = placed.get(4);
		ui.select(edit, block);
		ui.click(ui.menu("Felder ausrichten", "Oben"));
		assertEquals(edit.getShape().y, block.getShape().y);
		ui.click(ui.menu("Bearbeiten", "R\u00fcckg\u00e4ngig"));
		assertEquals(180, edit.getShape().y);
		assertEquals(190, block.getShape().y);

		ui.select(placed.get(2));
		ui.click(ui.menu("Bearbeiten", "Kopieren"));
		ui.click(ui.menu("Bearbeiten", "Einf\u00fcgen"));
		ui.click(ui.builder.getMainGroup().getComponent(), 700, 800);
		List<String> designed = describeForm();
		assertEquals(PALETTE.length + 1, designed.size());
		assertEquals(designed.get(2).replace("[x=690,y=50,", ""), designed.get(PALETTE.length).replace("[x=700,y=800,", ""));

		// Neu on the changed form, and the question to save it closed without an answer: the form stays
		ui.clickLater(ui.menu("Datei", "Neu"));
		JDialog question = ui.waitDialog("Warnung");
		DesignerUi.edt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
		ui.waitGone(question);
		assertEquals(designed, describeForm());

		File prf = dir.resolve("alles.prf").toFile();
		ui.clickLater(ui.menu("Datei", "Speichern als"));
		ui.chooseFile(prf);
		ui.click(ui.menu("Datei", "Neu"));
		assertEquals(0, describeForm().size());
		ui.clickLater(ui.menu("Datei", "\u00d6ffnen"));
		ui.chooseFile(prf);
		assertEquals(designed, describeForm());
	}

	/** Type, name, place, and for the styled controls font and colours of the controls on the form. */
	private List<String> describeForm() throws Exception {
		return DesignerUi.edt(() -> {
			List<String> result = new ArrayList<String>();
			for (PduiControl c : ui.builder.getMainGroup().getMembers()) {
				Rectangle r = c.getShape();
				String s = c.getClass().getSimpleName() + " " + c.getName() + " [x=" + r.x + ",y=" + r.y + ",";
				if (c instanceof PduiStaticText)
					s += style(c.getFont(), ((PduiStaticText) c).getBackgroundColor(), ((PduiStaticText) c).getForegroundColor());
				else if (c instanceof PduiEditText)
					s += style(c.getFont(), ((PduiEditText) c).getBackgroundColor(), ((PduiEditText) c).getForegroundColor());
				else if (c instanceof PduiButton)
					s += style(c.getFont(), ((PduiButton) c).getBackgroundColor(), ((PduiButton) c).getForegroundColor());
				else if (c instanceof PduiEditTable)
					s += style(((PduiEditTable) c).getTableFont(), ((PduiEditTable) c).getBackgroundColor(),
							((PduiEditTable) c).getForegroundColor());
				result.add(s);
			}
			return result;
		});
	}

	private static String style(Font f, Color bg, Color fg) {
		return f.getFamily() + "/" + f.getStyle() + "/" + f.getSize() + " " + Integer.toHexString(bg.getRGB()) + " "
				+ Integer.toHexString(fg.getRGB());
	}
}
