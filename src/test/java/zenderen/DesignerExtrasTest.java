package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.controls.PduiControl;
import zenderen.misc.PduiHotkeyOptions;
import zenderen.misc.PduiValidatorEditor;
import zenderen.screenrecords.PduiScreenRecord;

/**
 * D2: screen record, hot key, help text, validation range and form properties,
 * saved in the form and read back.
 */
@Timeout(300)
class DesignerExtrasTest {

	@TempDir
	Path dir;

	private DesignerUi ui;

	@AfterEach
	void close() throws Exception {
		ui.dispose();
	}

	@Test
	void extrasAreSavedWithTheForm() throws Exception {
		ui = DesignerUi.startDesigner();

		// cancelled form properties leave the form unchanged
		ui.clickLater(ui.menu("Bearbeiten", "Masken Eigenschaften"));
		ui.click(DesignerUi.button(ui.waitDialog("Maskeneinstellungen"), "Abbrechen"));
		Thread.sleep(1000); // the designer updates its menu every half second
		assertFalse(ui.menu("Bearbeiten", "R\u00fcckg\u00e4ngig").isEnabled());

		PduiControl kunde = ui.place("Eingabefeld", 40, 40);
		ui.editProperties(kunde, "kunde", null, null, null);
		PduiControl ort = ui.place("Eingabefeld", 140, 40);
		ui.editProperties(ort, "ort", null, null, null);

		ui.select(kunde, ort);
		ui.clickLater(ui.menu("Bearbeiten", "Screenrecord erzeugen"));
		JDialog name = ui.waitDialog("Neuer Screenrecord");
		ui.key(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
		ui.type("sr_kunden");
		ui.click(DesignerUi.button(name, "OK"));
		JDialog records = ui.waitDialog("Screen Records");
		List<JTextField> fields = DesignerUi.edt(() -> DesignerUi.find(records, JTextField.class));
		String[] rowsHeightDescription = { "3", "18", "Kundenliste" };
		for (int i = 0; i < 3; i++) {
			ui.click(fields.get(i), 5, 5);
			ui.key(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
			ui.type(rowsHeightDescription[i]);
		}
		ui.click(DesignerUi.button(records, "aktive Zeile hervorheben"));
		ui.click(DesignerUi.button(records, "OK"));

		ui.clickLater(ui.menu("Bearbeiten", "Funktionstasten"));
		JDialog keys = ui.waitDialog(JList.class);
		List<JComboBox> boxes = DesignerUi.edt(() -> DesignerUi.find(keys, JComboBox.class));
		DesignerUi.edt(() -> {
			boxes.get(0).setSelectedItem("f8");
			boxes.get(1).setSelectedItem("f2");
			boxes.get(3).setSelectedItem("nein");
		});
		List<JTextField> keyFields = DesignerUi.edt(() -> DesignerUi.find(keys, JTextField.class));
		ui.click(keyFields.get(0), 5, 5);
		ui.type("Ende");
		ui.click(keyFields.get(1), 5, 5);
		ui.type("2");
		ui.click(DesignerUi.button(keys, "\u00dcbernehmen"));
		ui.click(DesignerUi.button(keys, "Ok"));

		ui.clickLater(ui.menu("Bearbeiten", "Hilfetexte"));
		JDialog help = ui.waitDialog("Hilfetexte");
		ui.click(DesignerUi.button(help, "Karte hinzuf\u00fcgen"));
		for (String newName : new String[] { "Bedienung", null }) {
			ui.clickLater(DesignerUi.button(help, "Karte umbenennen"));
			JDialog rename = ui.waitDialog(JOptionPane.class);
			ui.key(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
			if (newName != null) {
				ui.type(newName);
				ui.click(DesignerUi.button(rename, "OK"));
			} else {
				ui.click(DesignerUi.button(rename, "Abbrechen", "Cancel"));
			}
		}
		assertEquals("Bedienung", DesignerUi.edt(() -> DesignerUi.find(help, JTabbedPane.class).get(0).getTitleAt(0)));
		ui.click(DesignerUi.edt(() -> DesignerUi.find(help, JTextPane.class).get(0)), 20, 10);
		ui.type("Kunden suchen");
		ui.key(KeyEvent.VK_SHIFT, KeyEvent.VK_HOME);
		for (JButton b : DesignerUi.find(help, JButton.class))
			if ("bold".equals(b.getActionCommand()))
				ui.click(b);
		ui.click(DesignerUi.button(help, "Ok"));

		ui.select(kunde);
		ui.clickLater(ui.menu("Bearbeiten", "Validierung"));
		JDialog validation = ui.waitDialog("Validierung");
		ui.click(DesignerUi.button(validation, "Intervall hinzuf\u00fcgen..."));
		JTable table = DesignerUi.edt(() -> DesignerUi.find(validation, JTable.class).get(0));
		// a cell takes its text when the user clicks the other cell
		String[] fromTo = { "A", "M" };
		for (int i = 0; i < 3; i++) {
			int column = i % 2;
			Rectangle cell = DesignerUi.edt(() -> table.getCellRect(0, column, true));
			ui.click(table, cell.x + 5, cell.y + 5);
			if (i < 2) {
				ui.key(KeyEvent.VK_F2);
				ui.key(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
				ui.type(fromTo[i]);
			}
		}
		ui.click(DesignerUi.button(validation, "Ok"));
		// without a form the editor starts with no range
		assertEquals(0, (int) DesignerUi.edt(() -> DesignerUi.find(new PduiValidatorEditor(), JTable.class).get(0).getRowCount()));

		ui.clickLater(ui.menu("Bearbeiten", "Masken Eigenschaften"));
		JDialog properties = ui.waitDialog("Maskeneinstellungen");
		ui.click(DesignerUi.edt(() -> DesignerUi.find(properties, JCheckBox.class).get(0)));
		DesignerUi.edt(() -> DesignerUi.find(properties, JComboBox.class).get(0).setSelectedItem("UTF-8"));
		ui.click(DesignerUi.button(properties, "OK"));

		File prf = dir.resolve("kunden.prf").toFile();
		ui.clickLater(ui.menu("Datei", "Speichern als"));
		ui.chooseFile(prf);
		ui.click(ui.menu("Datei", "Neu"));
		ui.clickLater(ui.menu("Datei", "\u00d6ffnen"));
		ui.chooseFile(prf);

		PduiScreenRecord record = ui.builder.getScreenRecordManager().getMember(0);
		assertEquals("sr_kunden", record.getName());
		assertEquals(Arrays.asList("ort", "kunde"), record.getFields());
		assertEquals(3, record.getDim());
		assertEquals(18, record.getCellHeight());
		assertEquals("Kundenliste", record.getDescription());
		assertTrue(record.isDesignedWithFullLineHighlight());
		assertEquals(3, ui.byName("kunde").getLineCount());

		PduiHotkeyOptions.KeyInfo key = ui.builder.getHotkeyOptions().getElementAt(0);
		assertEquals("[F8] [F2] false Ende 2",
				key.key.getShortName() + " " + key.alias.getShortName() + " " + key.sync + " " + key.helpText + " " + key.position);

		assertEquals("Bedienung", ui.builder.getHelpText().getTextTag(0));
		assertEquals("\\textbf{Kunden suchen}", ui.builder.getHelpText().getText(0));

		assertEquals(Arrays.asList("A"), ui.byName("kunde").getValidator().getPossibleValuesFromPart());
		assertEquals(Arrays.asList("M"), ui.byName("kunde").getValidator().getPossibleValuesToPart());
		assertTrue(ui.byName("kunde").getValidator().isCharDataValid("Hansen"));
		assertFalse(ui.byName("kunde").getValidator().isCharDataValid("Olsen"));

		assertTrue(ui.builder.isFullScreenWindow());
		assertEquals("UTF-8", ui.builder.getCharset().name());
	}
}
