package midevia.excel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Document;

import garvinia.GarviNia;
import midevia.excel.objects.Drawing;
import midevia.excel.objects.ExcelCell;
import midevia.excel.objects.ExcelFile;
import midevia.excel.objects.ExcelImage;
import midevia.excel.objects.ExcelRow;
import midevia.excel.objects.SheetData;
import midevia.excel.objects.WorkSheet;

/**
 * Erzeugt eine .xlsx Datei mit einem Tabellenblatt und dessen Bildern.
 */
public class PduiXLSXGen {
	private static final String WORKBOOK = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\""
			+ " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
			+ "<sheets><sheet name=\"Tabelle1\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>";

	// Zellformate 0 und 1 (die Spalten verwenden style="1")
	private static final String STYLES = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">"
			+ "<fonts count=\"1\"><font><sz val=\"11\"/><name val=\"Calibri\"/><family val=\"2\"/></font></fonts>"
			+ "<fills count=\"2\"><fill><patternFill patternType=\"none\"/></fill><fill><patternFill patternType=\"gray125\"/></fill></fills>"
			+ "<borders count=\"1\"><border><left/><right/><top/><bottom/><diagonal/></border></borders>"
			+ "<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>"
			+ "<cellXfs count=\"2\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\"/>"
			+ "<xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\"/></cellXfs>"
			+ "<cellStyles count=\"1\"><cellStyle name=\"Standard\" xfId=\"0\" builtinId=\"0\"/></cellStyles>"
			+ "</styleSheet>";

	private static final String CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.";

	private String myXlsxPath;
	private WorkSheet myWorkSheet = new WorkSheet();
	private Drawing myDrawing = new Drawing();

	/**
	 * @param xlsxPath Pfad der zu schreibenden .xlsx Datei
	 */
	public PduiXLSXGen(String xlsxPath) {
		myXlsxPath = xlsxPath;
	}

	public WorkSheet getWorkSheet() {
		return myWorkSheet;
	}

	public Drawing getDrawing() {
		return myDrawing;
	}

	/**
	 * Schreibt die .xlsx Datei.
	 * @param xlsxPath Pfad der Datei, null fuer den Pfad aus dem Konstruktor
	 */
	public void createFile(String xlsxPath) {
		if (xlsxPath == null)
			xlsxPath = myXlsxPath;
		PduiZipWriter zipWriter = new PduiZipWriter(xlsxPath);
		File directory = null;
		try {
			directory = Files.createTempDirectory("xlsx").toFile();

			Relationships packageRel = new Relationships("");
			packageRel.addReference(Relationships.Typ.OFFICE_DOCUMENT, "xl/workbook.xml");
			writePart(directory, packageRel);
			Relationships workbookRel = new Relationships("xl/workbook.xml");
			workbookRel.addReference(Relationships.Typ.WORKSHEET, "worksheets/sheet1.xml");
			workbookRel.addReference(Relationships.Typ.STYLES, "styles.xml");
			writePart(directory, workbookRel);
			writePart(directory, "xl/workbook.xml", WORKBOOK);
			writePart(directory, "xl/styles.xml", STYLES);

			String types = "";
			// Zeichnung und Bilder nur, wenn es Bilder gibt
			if (myDrawing.getImages().size() > 0) {
				myWorkSheet.addDrawingTag();
				writePart(directory, myWorkSheet.getRel());
				writePart(directory, myDrawing);
				writePart(directory, myDrawing.getRel());
				TreeSet<String> extensions = new TreeSet<String>();
				for (int i = 0; i < myDrawing.getImages().size(); i++) {
					ExcelImage image = myDrawing.getImages().get(i);
					File media = new File(directory, "xl/media/" + myDrawing.getMediaName(i));
					media.getParentFile().mkdirs();
					Files.copy(image.getFile().toPath(), media.toPath());
					extensions.add(image.getExtension());
				}
				for (String extension : extensions)
					types += "<Default Extension=\"" + extension + "\" ContentType=\"image/"
							+ (extension.equals("jpg") ? "jpeg" : extension) + "\"/>";
				types += "<Override PartName=\"/" + myDrawing.getXlsxFilePath() + "\" ContentType=\"" + CONTENT_TYPE + "drawing+xml\"/>";
			}
			writePart(directory, myWorkSheet);

			writePart(directory, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
					+ "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
					+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
					+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/>" + types
					+ "<Override PartName=\"/xl/workbook.xml\" ContentType=\"" + CONTENT_TYPE + "spreadsheetml.sheet.main+xml\"/>"
					+ "<Override PartName=\"/" + myWorkSheet.getXlsxFilePath() + "\" ContentType=\"" + CONTENT_TYPE + "spreadsheetml.worksheet+xml\"/>"
					+ "<Override PartName=\"/xl/styles.xml\" ContentType=\"" + CONTENT_TYPE + "spreadsheetml.styles+xml\"/>"
					+ "</Types>");

			zipWriter.addDirToZipArchive(directory, null);
			zipWriter.createFile();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (directory != null)
				zipWriter.deleteDirectory(directory);
		}
	}

	private void writePart(File directory, ExcelFile part) throws IOException {
		File file = new File(directory, part.getXlsxFilePath());
		file.getParentFile().mkdirs();
		Files.move(Paths.get(part.exportAsTmpFile()), file.toPath());
	}

	private void writePart(File directory, String path, String xml) throws IOException {
		File file = new File(directory, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Wandelt eine CSV-Datei (Trennzeichen ;) in eine .xlsx Datei
	 * gleichen Namens im selben Verzeichnis.
	 */
	public static void exportCSVToXLSX(String csvPath) {
		PduiXLSXGen xlsxGen = new PduiXLSXGen(GarviNia.checkAndAddFileExtension("xlsx", csvPath));
		Document doc = xlsxGen.getWorkSheet().getDocument();
		SheetData sheetData = new SheetData(doc);
		Map<Integer, Double> widths = new HashMap<Integer, Double>();

		try (BufferedReader reader = new BufferedReader(new FileReader(csvPath))) {
			String line;
			int rowIndex = 0;
			while ((line = reader.readLine()) != null) {
				ExcelRow excelRow = new ExcelRow(doc, rowIndex);
				// ; in Anfuehrungszeichen trennt nicht
				String[] values = line.split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
				for (int cellIndex = 0; cellIndex < values.length; cellIndex++) {
					ExcelCell excelCell = ExcelCell.createCell(xlsxGen, doc, rowIndex, cellIndex, values[cellIndex]);
					if (excelCell.getWidth() > 0)
						widths.put(cellIndex, excelCell.getWidth());
					excelRow.addCell(excelCell);
					if (excelCell instanceof ExcelImage)
						xlsxGen.getDrawing().addImage((ExcelImage) excelCell);
				}
				sheetData.addRow(excelRow);
				rowIndex++;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		xlsxGen.getWorkSheet().addSheetData(sheetData, widths);
		xlsxGen.createFile(null);
	}
}
