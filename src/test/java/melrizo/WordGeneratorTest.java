package melrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import zenderen.Gui;
import zenderen.PduiOptions;

/** Word mail merge without Word: open a template, fill two fields, close it as .docx (commands ca, cb, cc). */
class WordGeneratorTest {

    private static final String WORD_MAIN = "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";
    private static final String TEMPLATE_MAIN = "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml";

    @TempDir
    Path dir;

    @BeforeEach
    void setTempdir() {
        PduiOptions options = new PduiOptions();
        options.tempdir = dir.resolve("tmp") + "/";
        dir.resolve("tmp").toFile().mkdirs();
        Gui.setOptions(options);
    }

    @Test
    void fillsTwoFieldsOfADocx() throws Exception {
        Path template = writeTemplate("brief.docx", WORD_MAIN);

        assertEquals(template.toString(), WordGenerator.openWordDocument(template.toString()));
        WordGenerator.setWordDocumentField("Kunde", "M\u00fcller & S\u00f6hne");
        WordGenerator.setWordDocumentField("Ort", "K\u00f6ln");
        assertTrue(WordGenerator.closeWordDocument(template.toString()));

        try (ZipFile docx = new ZipFile(dir.resolve("tmp/brief.docx").toFile())) {
            Document document = parse(docx, "word/document.xml");
            NodeList texts = document.getElementsByTagName("w:t");
            assertEquals("Sehr geehrte ", texts.item(0).getTextContent());
            assertEquals("M\u00fcller & S\u00f6hne", texts.item(1).getTextContent());
            assertEquals("K\u00f6ln", texts.item(2).getTextContent());
            assertEquals(WORD_MAIN, contentType(parse(docx, "[Content_Types].xml")));
            assertTrue(docx.getEntry("_rels/.rels") != null);
        }
    }

    @Test
    void turnsADotxTemplateIntoADocument() throws Exception {
        Path template = writeTemplate("vorlage.dotx", TEMPLATE_MAIN);

        WordGenerator.openWordDocument(template.toString());
        WordGenerator.setWordDocumentField("Ort", "Bonn");
        WordGenerator.closeWordDocument(template.toString());

        try (ZipFile docx = new ZipFile(dir.resolve("tmp/vorlage.docx").toFile())) {
            assertEquals(WORD_MAIN, contentType(parse(docx, "[Content_Types].xml")));
            assertEquals("Bonn", parse(docx, "word/document.xml").getElementsByTagName("w:t").item(2).getTextContent());
        }
    }

    /** A minimal WordprocessingML package with the merge fields Kunde and Ort. */
    private Path writeTemplate(String name, String mainType) throws Exception {
        Path file = dir.resolve(name);
        String w = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
            put(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                    + "<Override PartName=\"/word/document.xml\" ContentType=\"" + mainType + "\"/></Types>");
            put(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\""
                    + " Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document " + w + "><w:body>"
                    + "<w:p><w:r><w:t xml:space=\"preserve\">Sehr geehrte </w:t></w:r>" + field("Kunde") + "</w:p>"
                    + "<w:p>" + field("Ort") + "</w:p></w:body></w:document>");
        }
        return file;
    }

    private static String field(String name) {
        return "<w:r><w:fldChar w:fldCharType=\"begin\"/></w:r>"
                + "<w:r><w:instrText xml:space=\"preserve\"> " + name + " </w:instrText></w:r>"
                + "<w:r><w:fldChar w:fldCharType=\"separate\"/></w:r>"
                + "<w:r><w:t>\u00ab" + name + "\u00bb</w:t></w:r>"
                + "<w:r><w:fldChar w:fldCharType=\"end\"/></w:r>";
    }

    private static void put(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static Document parse(ZipFile zip, String name) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(zip.getInputStream(zip.getEntry(name)).readAllBytes()));
    }

    private static String contentType(Document types) {
        NodeList overrides = types.getElementsByTagName("Override");
        for (int i = 0; i < overrides.getLength(); i++) {
            Element override = (Element) overrides.item(i);
            if (override.getAttribute("PartName").equals("/word/document.xml"))
                return override.getAttribute("ContentType");
        }
        return null;
    }
}
