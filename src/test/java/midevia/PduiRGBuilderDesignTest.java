package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midevia.area.PduiRGArea;
import midevia.area.PduiRGPage;
import midevia.area.PduiRGText;
import zenderen.controls.swingextensions.ToolBarLayout;

/** R1: a layout drawn with the builder's tools and dialogs, saved as .rgd and opened again. */
class PduiRGBuilderDesignTest {

	@TempDir
	File dir;

	@Test
	void designSaveAndOpenLayout() throws Exception {
		File logo = new File(dir, "logo.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
		PduiRGBuilder b = RG.main("-cfg", RG.ini(dir).getPath());

		tool(b, "Text", 1, 1, 8, 2);
		tool(b, "Rechteck", 1, 3, 8, 5);
		tool(b, "Linie", 9, 3, 12, 5);
		tool(b, "Bild", 13, 1, 17, 3);
		tool(b, "Barcode", 13, 4, 17, 8);
		tool(b, "Diagramm", 1, 20, 8, 25);
		tool(b, "Container", 10, 20, 18, 25);
		tool(b, "Text", 11, 21, 16, 22); // into the container
		Thread answer = new Thread(() -> {
			try {
				RG.dialog(RG.titled("Neue Tabelle"), d -> RG.press(d, "OK"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		answer.start();
		tool(b, "Tabelle", 1, 10, 18, 14);
		answer.join();

		RG.menu(b, "Zeichenobjekte", "Markieren");
		RG.popup(b, 2, 1.5, "Eigenschaften");
		RG.dialog(RG.titled("Textfeld"), d -> {
			RG.first(d, JTextArea.class).setText("Rechnung");
			RG.field(d, "Adresse", "titel");
			RG.press(d, "OK");
		});
		RG.popup(b, 14, 2, "Eigenschaften");
		RG.dialog(RG.titled("Bild"), d -> {
			RG.field(d, "Bilddatei", logo.getPath());
			RG.press(d, "OK");
		});
		RG.popup(b, 14, 5, "Eigenschaften");
		RG.dialog(RG.titled("Barcode"), d -> {
			RG.field(d, "Barcode-Nr.:", "4006381333931");
			RG.press(d, "OK");
		});
		// Bearbeiten > Eigenschaften edits the marked area
		RG.click(b, 2, 4, false);
		RG.menu(b, "Bearbeiten", "Eigenschaften");
		RG.dialog(RG.titled("Container Eigenschaften"), d -> {
			RG.field(d, "Adresse", "rahmen");
			RG.press(d, "OK");
		});
		RG.menu(b, "Bearbeiten", "In den Hintergrund");

		File rgd = new File(dir, "r1.rgd");
		RG.menu(b, "Datei", "Speichern"); // still report1.rgd: asks for a name
		RG.chooseFile(rgd);
		RG.idle(b);
		RG.menu(b, "Datei", "Neu"); // saved, so no question
		RG.idle(b);
		assertEquals(0, b.getRGDocument().getDesignPage(0).getNumberOfChildren());

		RG.menu(b, "Datei", "\u00d6ffnen");
		RG.chooseFile(rgd);
		RG.idle(b);
		PduiRGPage page = b.getRGDocument().getDesignPage(0);
		List<String> kinds = new ArrayList<>();
		for (int i = 0; i < page.getNumberOfChildren(); i++)
			kinds.add(page.getChildByID(i).getClass().getSimpleName() + ":" + page.getChildByID(i).getAddress());
		assertEquals(List.of("PduiRGRectangle:rahmen", "PduiRGText:titel", "PduiRGLine:", "PduiRGImage:", "PduiRGBarcode:", "PduiRGChart:",
				"PduiRGArea:", "PduiRGTable:"), kinds);
		assertEquals("Rechnung", ((PduiRGText) page.getChildByID(1)).getText());
		PduiRGArea container = page.getChildByID(6);
		assertEquals(1, container.getNumberOfChildren());
		assertTrue(container.getChildByID(0) instanceof PduiRGText);
		assertTrue(page.getChildByID(7).getNumberOfAllChildren() > 0, "table rows");
		assertEquals(logo.getPath(), page.getChildByID(3).getData());
		assertTrue(Files.readString(rgd.toPath()).contains("4006381333931"));
	}

	/** The point size box takes a size that is not in its list, and tells its listener of each change once. */
	@Test
	void pointsizeChooserTakesAnyPointSize() throws Exception {
		List<String> commands = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			PduiRGPointsizeChooser chooser = new PduiRGPointsizeChooser(13);
			assertEquals(13, chooser.getPointSize());
			chooser.setActionListener(e -> commands.add(e.getActionCommand()));
			chooser.setActionCommand("pointsize");
			chooser.setPointSize(10);
			RG.first(chooser, JComboBox.class).setSelectedItem("14");
		});
		assertEquals(List.of("pointsize"), commands);
	}

	/** A toolbar laid out by a ToolBarLayout given only its row height puts the buttons that do not fit into a second row. */
	@Test
	void toolBarLayoutOfRowHeightWrapsItsButtons() throws Exception {
		JToolBar toolBar = new JToolBar();
		SwingUtilities.invokeAndWait(() -> {
			toolBar.setLayout(new ToolBarLayout(25));
			for (int i = 0; i < 3; i++) {
				JButton button = new JButton();
				button.setPreferredSize(new Dimension(30, 20));
				toolBar.add(button, "");
			}
			toolBar.setSize(80, 25);
			toolBar.doLayout();
		});
		assertEquals(50, toolBar.getHeight());
	}

	private static void tool(PduiRGBuilder b, String tool, double x1, double y1, double x2, double y2) throws Exception {
		RG.menu(b, "Zeichenobjekte", tool);
		RG.idle(b);
		RG.drag(b, x1, y1, x2, y2);
	}
}
