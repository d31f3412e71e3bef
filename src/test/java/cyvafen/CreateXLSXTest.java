package cyvafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The work packet CreateXLSX turns a CSV (separator ;) into an .xlsx beside it. */
class CreateXLSXTest {

    @TempDir
    Path dir;

    @Test
    void convertsCsvRowsIntoCells() throws Exception {
        Path csv = dir.resolve("liste.csv");
        Files.write(csv, Arrays.asList(
                "Name;Menge;Preis",
                "\"M\u00fcller; S\u00f6hne\";12;3,50",
                "Schmidt;;007",
                "-4;x 1;2.25"), Charset.defaultCharset());

        CreateXLSX packet = new CreateXLSX();
        packet.setArgument(csv.toString());
        packet.run();
        assertEquals(csv + " has been created!", packet.getResult());

        try (ZipFile xlsx = new ZipFile(dir.resolve("liste.xlsx").toFile())) {
            for (String part : new String[] { "[Content_Types].xml", "_rels/.rels", "xl/workbook.xml",
                    "xl/_rels/workbook.xml.rels", "xl/styles.xml" })
                assertTrue(xlsx.getEntry(part) != null, part);
            // without images there is no drawing and no relation pointing to it
            assertNull(xlsx.getEntry("xl/drawings/drawing1.xml"));
            assertNull(xlsx.getEntry("xl/worksheets/_rels/sheet1.xml.rels"));

            Document sheet = parse(xlsx, "xl/worksheets/sheet1.xml");
            Map<String, String> cells = cells(sheet);
            assertEquals("s:Name", cells.get("A1"));
            assertEquals("s:Preis", cells.get("C1"));
            assertEquals("s:M\u00fcller; S\u00f6hne", cells.get("A2"));
            assertEquals("n:12", cells.get("B2"));
            assertEquals("n:3.50", cells.get("C2"));
            assertEquals("s:Schmidt", cells.get("A3"));
            assertEquals("", cells.get("B3"));
            assertEquals("s:007", cells.get("C3"));
            assertEquals("n:-4", cells.get("A4"));
            assertEquals("s:x 1", cells.get("B4"));
            assertEquals("n:2.25", cells.get("C4"));
            assertEquals(4, sheet.getElementsByTagName("row").getLength());

            // text and numbers keep the default column width
            assertEquals(0, sheet.getElementsByTagName("cols").getLength());
        }
    }

    @Test
    void placesImageCellsInTheDrawing() throws Exception {
        File png = dir.resolve("logo.png").toFile();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        Path csv = dir.resolve("bild.csv");
        Files.write(csv, Arrays.asList("Logo;<img src=\"file://" + png + "\" style=\"width:40.0px;height:20.0px;\">",
                "<img src=\"file://" + dir.resolve("fehlt.png") + "\" style=\"width:4px;height:2px;\">;1"),
                Charset.defaultCharset());

        CreateXLSX packet = new CreateXLSX();
        packet.setArgument(csv.toString());
        packet.run();

        try (ZipFile xlsx = new ZipFile(dir.resolve("bild.xlsx").toFile())) {
            assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()),
                    xlsx.getInputStream(xlsx.getEntry("xl/media/image1.png")).readAllBytes()));
            assertEquals(1, xlsx.stream().filter(e -> e.getName().startsWith("xl/media/")).count());
            String types = new String(xlsx.getInputStream(xlsx.getEntry("[Content_Types].xml")).readAllBytes(), "UTF-8");
            assertTrue(types.contains("Extension=\"png\" ContentType=\"image/png\""));
            assertTrue(types.contains("/xl/drawings/drawing1.xml"));

            Document sheet = parse(xlsx, "xl/worksheets/sheet1.xml");
            assertEquals("rId1", ((Element) sheet.getElementsByTagName("drawing").item(0)).getAttribute("r:id"));
            // the image column gets the image's width; cols stands before sheetData
            NodeList children = sheet.getDocumentElement().getChildNodes();
            int cols = -1, sheetData = -1;
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getNodeName().equals("cols")) cols = i;
                if (children.item(i).getNodeName().equals("sheetData")) sheetData = i;
            }
            assertTrue(cols >= 0 && cols < sheetData);
            Element colB = (Element) sheet.getElementsByTagName("col").item(0);
            assertEquals("2", colB.getAttribute("min"));
            assertEquals(Double.toString(40.0 / 7 + 0.7109375), colB.getAttribute("width"));
            Map<String, String> cells = cells(sheet);
            assertEquals("", cells.get("B1"));
            assertEquals("", cells.get("A2")); // missing image file: empty cell
            assertEquals("n:1", cells.get("B2"));

            Document sheetRels = parse(xlsx, "xl/worksheets/_rels/sheet1.xml.rels");
            Element rel = (Element) sheetRels.getElementsByTagName("Relationship").item(0);
            assertEquals("rId1", rel.getAttribute("Id"));
            assertEquals("../drawings/drawing1.xml", rel.getAttribute("Target"));

            Document drawing = parse(xlsx, "xl/drawings/drawing1.xml");
            assertEquals(1, drawing.getElementsByTagName("xdr:oneCellAnchor").getLength());
            assertEquals("1", drawing.getElementsByTagName("xdr:col").item(0).getTextContent());
            assertEquals("0", drawing.getElementsByTagName("xdr:row").item(0).getTextContent());
            assertEquals(Integer.toString(40 * 9525), ((Element) drawing.getElementsByTagName("xdr:ext").item(0)).getAttribute("cx"));
            String embed = ((Element) drawing.getElementsByTagName("a:blip").item(0)).getAttribute("r:embed");
            Document drawingRels = parse(xlsx, "xl/drawings/_rels/drawing1.xml.rels");
            Element imageRel = (Element) drawingRels.getElementsByTagName("Relationship").item(0);
            assertEquals(embed, imageRel.getAttribute("Id"));
            assertEquals("../media/image1.png", imageRel.getAttribute("Target"));
        }
    }

    private static Document parse(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        assertTrue(entry != null, name);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(zip.getInputStream(entry).readAllBytes()));
    }

    /** cell reference -> "s:text", "n:number" or "" for an empty cell */
    private static Map<String, String> cells(Document sheet) {
        Map<String, String> cells = new HashMap<>();
        NodeList list = sheet.getElementsByTagName("c");
        for (int i = 0; i < list.getLength(); i++) {
            Element c = (Element) list.item(i);
            String value = "";
            if (c.getAttribute("t").equals("inlineStr"))
                value = "s:" + c.getElementsByTagName("t").item(0).getTextContent();
            else if (c.getElementsByTagName("v").getLength() > 0)
                value = "n:" + c.getElementsByTagName("v").item(0).getTextContent();
            cells.put(c.getAttribute("r"), value);
        }
        return cells;
    }
}
