package melrizo;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import midevia.excel.PduiZipWriter;

import zenderen.Gui;

/**
 * Creates pure Java Word Documents
 */
public class WordGenerator {
    /**
     * Used only to delete the extraction directory; openWordDocument and closeWordDocument build
     * their own writers on the same zip path. tempdir is joined without a separator, so it has to
     * end with one.
     */
    private static PduiZipWriter writer = new PduiZipWriter(Gui.getOptions().tempdir + "valdatoWordZip");

    /**
     * Searches for the bookmark "node" and returns the Node for which the text is associated with the bookmark
     *
     * @param node   bookmark which should be changed
     * @param list   all nodes that are present in the xml document
     * @return the "w:t" node holding the bookmark text, or null if the bookmark was not found
     */
    public static Node editBookmark(String node, NodeList list) {
        for (int i = 0; i < list.getLength(); i++) {
            // Field codes must match exactly, with one space on each side, e.g. "
            // BOOKMARK_COMPANYADRESS ".
            if (list.item(i).getNodeName().equals("w:instrText")
                    && list.item(i).getTextContent().equals(" " + node + " ")) {
                // Follows the OOXML complex field layout: two runs on from the run holding
                // w:instrText, past the separating fldChar run, lies the run with the displayed
                // w:t text. A missing sibling there throws NullPointerException.
                NodeList nl = list.item(i).getParentNode().getNextSibling().getNextSibling().getChildNodes();
                for (int j = 0; j < nl.getLength(); j++) {
                    if (nl.item(j).getNodeName().equals("w:t")) {
                        return nl.item(j);
                    }
                }
            }
        }
        // Only the first matching field code is used; null tells the caller to leave the document
        // unchanged.
        System.out.println("WordGenerator::editBookmark -> Could not find " + node);
        return null;
    }

    /**
     * Chooses the right bookmark from the xml file and sets the given string as text
     *
     * @param toChange bookmark to change
     * @param changeTo text to set for the bookmark
     * @throws Exception if creating the document builder factory fails
     */
    public static void setWordDocumentField(String toChange, String changeTo) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Works on document.xml as extracted by openWordDocument, which must have run first. Each
        // call parses and rewrites the whole file once.
        try (InputStream is = new FileInputStream(Gui.getOptions().tempdir + "valdatoWord/word/document.xml")) {
            // document parts never contain a DOCTYPE, so external entities are refused
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);

            // "*" returns all elements in document order, so editBookmark reaches the field code
            // before its result run.
            NodeList list = doc.getElementsByTagName("*");
            Node node = editBookmark(toChange, list);
            if (node != null) {
                node.setTextContent(changeTo);
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(Gui.getOptions().tempdir + "valdatoWord/word/document.xml"));
            transformer.transform(source, result);

        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unzips the .docx or .dotx file which resides at 'filename' into the temp directory "valdatoWord"
     *
     * @param filename path to the word document which should be opened
     * @return the path to the document, or an empty string if the file is not .docx or .dotx
     * @throws Exception if unzipping fails
     */
    public static String openWordDocument(String filename) throws Exception {
        // The check is case-sensitive, so ".DOCX" is rejected; "" is returned after the dialog.
        if (!filename.endsWith(".docx") && !filename.endsWith(".dotx")) {
            JOptionPane.showMessageDialog(null, "File is not .dotx or .docx.", "", JOptionPane.INFORMATION_MESSAGE);
            System.err.println("WordConverter::openWordDocument -> File is not .dotx or .docx.");
            return "";
        }

        File file = new File(filename);
        File oldFile = new File(Gui.getOptions().tempdir + file.getName());
        if (oldFile.delete()) {
            System.out.println("Old file deleted.");
        }
        // Clears the previous extraction so parts from an earlier document do not end up in the
        // next archive.
        if (new File(Gui.getOptions().tempdir + "valdatoWord").isDirectory()) {
            writer.deleteDirectory(new File(Gui.getOptions().tempdir + "valdatoWord"));
        }

        PduiZipWriter writer = new PduiZipWriter(Gui.getOptions().tempdir + "valdatoWordZip");
        writer.unzipFile(filename);
        // Templates declare a different content type for the main part; it is rewritten so the
        // zipped result is a .docx.
        if (filename.endsWith(".dotx")) {
            changeContentType();
        }

        // The input path serves as the handle passed to closeWordDocument.
        return filename;
    }

    /**
     * Opens the desktop default application for the file at path {@code filename}, should generally open the
     * Windows Word application
     *
     * @param filename path to the word document which should be opened
     * @return the path to the document
     */
    public static String openDocument(String filename) {
        // Without desktop support nothing is opened and no message is shown.
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(new File(filename));
            } catch (IOException e) {
                System.err.println("WordGenerator::openDocument -> Couldn't find document.");
            }
        }
        return filename;
    }

    /**
     * Zips the directory at "valdatoWord", changes the name and extension to .docx and opens the result
     *
     * @param filename file to be zipped
     * @return true, if the file has been successfully exported to Word
     */
    public static boolean closeWordDocument(String filename) {
        File file = new File(filename);
        filename = file.getName();
        // Keeps only the base name, e.g. "C:\docs\Brief.dotx" becomes "Brief" and the result is
        // tempdir + "Brief.docx". A name without '.' throws StringIndexOutOfBoundsException here.
        filename = filename.substring(0, filename.lastIndexOf('.'));
        try {
            PduiZipWriter writer = new PduiZipWriter(Gui.getOptions().tempdir + "valdatoWordZip");
            writer.addDirToZipArchive(new File(Gui.getOptions().tempdir + "valdatoWord/"), null);
            writer.createFile();
            // The archive is renamed rather than copied, so the zip file is gone afterwards. A
            // failure in openDocument does not change the return value.
            openDocument(changeExtension(Gui.getOptions().tempdir + "valdatoWordZip", Gui.getOptions().tempdir + filename + ".docx"));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Needed if the document has a .dotx extension, because these files use a different /word/document.xml content type
     */
    public static void changeContentType() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try (InputStream is = new FileInputStream(Gui.getOptions().tempdir + "valdatoWord/[Content_Types].xml")) {
            // document parts never contain a DOCTYPE, so external entities are refused
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);

            NodeList list = doc.getElementsByTagName("*");
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                // Stops at the first Override for /word/document.xml; all other parts keep their
                // content type.
                if (node.getNodeName().equals("Override") && node.getAttributes().getNamedItem("PartName")
                        .getTextContent().equals("/word/document.xml")) {
                    String content = "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";
                    node.getAttributes().getNamedItem("ContentType").setTextContent(content);
                    break;
                }
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(Gui.getOptions().tempdir + "valdatoWord/[Content_Types].xml"));
            transformer.transform(source, result);

        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the file with the given path {@code fileToChange} to {@code newExtension}
     *
     * @param fileToChange path to file which should have its extension changed
     * @param newExtension new path of the file including the new extension
     * @return path to file with new extension
     */
    public static String changeExtension(String fileToChange, String newExtension) {
        File file = new File(fileToChange);
        File newFile = new File(newExtension);
        // An existing target is removed first, because File.renameTo may fail when the target
        // exists. Failures are only logged, and the new path is returned regardless.
        if (newFile.exists() && !newFile.delete()) {
            System.err.println("WordGenerator::changeExtension -> Couldn't replace existing document.");
        }
        if (!file.renameTo(newFile)) {
            System.err.println("WordGenerator::changeExtension -> Couldn't rename document.");
        }
        return newExtension;
    }
}
