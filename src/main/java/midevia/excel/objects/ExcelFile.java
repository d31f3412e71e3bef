package midevia.excel.objects;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import midevia.excel.Relationships;

/**
 * Basis eines XML-Teils der .xlsx Datei: das Dokument mit seinem Wurzelelement,
 * der Pfad im Archiv und die Beziehungen des Teils.
 */
public abstract class ExcelFile {
	protected Document document;
	protected Element element;
	private String xlsxFilePath;
	private Relationships rel;

	public ExcelFile(String rootElement) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		document.setXmlStandalone(true);
		element = document.createElement(rootElement);
		document.appendChild(element);
	}

	public void setXlsxFilePath(String xlsxFilePath) {
		this.xlsxFilePath = xlsxFilePath;
	}

	public String getXlsxFilePath() {
		return xlsxFilePath;
	}

	/**
	 * Legt die Beziehungen fuer den Teil mit dem Pfad partPath an.
	 */
	public void setRel(String partPath) {
		rel = new Relationships(partPath);
	}

	public Relationships getRel() {
		return rel;
	}

	public Document getDocument() {
		return document;
	}

	public Element getElement() {
		return element;
	}

	/**
	 * Schreibt das Dokument in eine temporaere Datei.
	 * @return Pfad der Datei, null bei einem Fehler
	 */
	public String exportAsTmpFile() {
		try {
			File file = File.createTempFile("xlsx", ".xml");
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(document), new StreamResult(file));
			return file.getAbsolutePath();
		} catch (java.io.IOException | TransformerException e) {
			e.printStackTrace();
			return null;
		}
	}
}
