package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.controls.PduiButton;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiStaticText;
import zenderen.screenrecords.PduiScreenRecord;

/** D3: "Importieren..." reads a 4GL mask through the prfimportdll stand-in (stubs/native/prfimportdll.c). */
@Timeout(120)
class DesignerImportTest {

	@TempDir
	Path dir;

	private DesignerUi ui;

	@AfterEach
	void close() throws Exception {
		ui.dispose();
	}

	@Test
	void maskBecomesForm() throws Exception {
		ui = DesignerUi.startDesigner();
		ui.clickLater(ui.menu("Datei", "Importieren"));
		ui.chooseFile(new File("src/test/resources/zenderen/kunden.per").getAbsoluteFile());

		List<String> texts = new ArrayList<String>();
		for (PduiControl c : ui.builder.getAllControls())
			if (c.getText() != null && c.getText().length() > 0 && !(c instanceof PduiButton))
				texts.add(c.getText());
		assertEquals(Arrays.asList("Kunde", "Ort", "Status", "Menge", "Artikel"), texts);
		PduiEditText kunde = (PduiEditText) ui.byName("kundennr");
		assertTrue(kunde.isRequired());
		assertEquals("AAAAAAAA", ((PduiEditText) ui.byName("ort")).getInputMask());
		assertEquals("PduiMatchedEdit", ui.byName("status").getClass().getSimpleName());
		assertEquals(Arrays.asList("A", "B"), ui.byName("status").getValidator().getPossibleValuesFromPart());
		assertEquals(Arrays.asList("A", "D"), ui.byName("status").getValidator().getPossibleValuesToPart());
		assertEquals("[F5]", ((PduiButton) ui.byName("suchen")).getAssignedKey().getShortName());
		assertEquals(2, ui.byName("artikel").getLineCount());
		PduiScreenRecord record = ui.builder.getScreenRecordManager().getMember(0);
		assertEquals("sr_pos [menge, artikel] 2", record.getName() + " " + record.getFields() + " " + record.getDim());
		assertEquals("[F8] Ende", ui.builder.getHotkeyOptions().getElementAt(1).toString());

		// a field of the screen without attributes is refused
		Path bad = Files.write(dir.resolve("bad.per"),
				"SCREEN\n{\n [a1 ] [zz]\n}\nATTRIBUTES\na1 = formonly.x;\nEND\n".getBytes());
		ui.clickLater(ui.menu("Datei", "Importieren"));
		ui.chooseFile(bad.toFile());
		JDialog error = ui.waitDialog("Fehler");
		assertEquals("Feld [zz] fehlt unter ATTRIBUTES",
				DesignerUi.edt(() -> DesignerUi.find(error, JOptionPane.class).get(0).getMessage().toString()));
		ui.click(DesignerUi.button(error, "OK"));
		assertEquals("kundennr", ui.byName("kundennr").getName());
	}

	/** A 4GL mask is a single-byte file: its umlauts reach the form as they are. */
	@Test
	void umlautsOfTheMaskStay() throws Exception {
		Path per = Files.write(dir.resolve("umlaut.per"), ("SCREEN\n{\n Würth    [fa      ]\n Größe    [gr  ]\n}\n"
				+ "ATTRIBUTES\nfa = formonly.firma;\ngr = formonly.groesse;\nEND\n").getBytes(StandardCharsets.ISO_8859_1));
		ui = DesignerUi.startDesigner();
		ui.clickLater(ui.menu("Datei", "Importieren"));
		ui.chooseFile(per.toFile());

		assertEquals(Arrays.asList("Würth", "Größe"), ui.builder.getAllControls().stream()
				.filter(c -> c instanceof PduiStaticText).map(PduiControl::getText).collect(Collectors.toList()));
		assertEquals("groesse", ui.byName("groesse").getName());
	}
}
