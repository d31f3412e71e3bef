/*
 * Stand-in for org.mustangproject.ZUGFeRD.ZUGFeRDExporter of Mustang 1.x (not on Maven Central),
 * written on pdfbox 2.0.35 with the members that midevia.pdf.PduiPDF calls: it turns the PDF into
 * PDF/A-3B (XMP metadata with the ZUGFeRD / Factur-X extension schema, document information to match)
 * and embeds the invoice XML as associated file (/AFRelationship /Alternative, catalog /AF).
 */
package org.mustangproject.ZUGFeRD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.xmpbox.DateConverter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ZUGFeRDExporter {
	private static final String ZF1_NAMESPACE = "urn:ferd:CrossIndustryDocument:invoice:1p0";

	private byte[] zugferdData;
	private String producer;
	private String creator;
	private boolean attachZugferdHeaders;
	private Calendar creationDate;

	/**
	 * Replaces the catalog's XMP metadata by PDF/A-3B metadata and sets the document information to
	 * match; with attachZugferdHeaders the ZUGFeRD extension schema follows once the XML is known.
	 */
	public void PDFmakeA3compliant(PDDocument doc, String producer, String creator, boolean attachZugferdHeaders)
			throws IOException {
		this.producer = producer;
		this.creator = creator;
		this.attachZugferdHeaders = attachZugferdHeaders;
		creationDate = Calendar.getInstance();

		PDDocumentInformation info = doc.getDocumentInformation();
		info.setProducer(producer);
		info.setAuthor(creator);
		info.setCreator(creator);
		info.setCreationDate(creationDate);
		writeMetadata(doc);
	}

	public void setZUGFeRDXMLData(byte[] zugferdData) {
		// ohne UTF-8 BOM
		if (zugferdData.length >= 3 && (zugferdData[0] & 0xff) == 0xEF && (zugferdData[1] & 0xff) == 0xBB
				&& (zugferdData[2] & 0xff) == 0xBF)
			zugferdData = Arrays.copyOfRange(zugferdData, 3, zugferdData.length);
		this.zugferdData = zugferdData;
	}

	/**
	 * Embeds the XML set by setZUGFeRDXMLData as associated file of the document.
	 */
	public void PDFattachZugferdFile(PDDocument doc) throws IOException {
		String filename = isZUGFeRD1() ? "ZUGFeRD-invoice.xml" : "factur-x.xml";
		Calendar now = Calendar.getInstance();

		PDEmbeddedFile embeddedFile = new PDEmbeddedFile(doc, new ByteArrayInputStream(zugferdData));
		embeddedFile.setSubtype("text/xml");
		embeddedFile.setSize(zugferdData.length);
		embeddedFile.setCreationDate(now);
		embeddedFile.setModDate(now);

		PDComplexFileSpecification fileSpec = new PDComplexFileSpecification();
		fileSpec.setFile(filename);
		fileSpec.setFileUnicode(filename);
		fileSpec.setFileDescription("Invoice metadata conforming to ZUGFeRD standard");
		fileSpec.setEmbeddedFile(embeddedFile);
		fileSpec.setEmbeddedFileUnicode(embeddedFile);
		fileSpec.getCOSObject().setName(COSName.getPDFName("AFRelationship"), "Alternative");

		PDDocumentCatalog catalog = doc.getDocumentCatalog();
		PDEmbeddedFilesNameTreeNode embeddedFiles = new PDEmbeddedFilesNameTreeNode();
		embeddedFiles.setNames(Collections.singletonMap(filename, fileSpec));
		PDDocumentNameDictionary names = new PDDocumentNameDictionary(catalog);
		names.setEmbeddedFiles(embeddedFiles);
		catalog.setNames(names);

		COSArray associatedFiles = new COSArray();
		associatedFiles.add(fileSpec);
		catalog.getCOSObject().setItem(COSName.getPDFName("AF"), associatedFiles);

		if (attachZugferdHeaders)
			writeMetadata(doc);
	}

	private boolean isZUGFeRD1() {
		return ZF1_NAMESPACE.equals(parseXML().getNamespaceURI());
	}

	private Element parseXML() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(zugferdData)).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("ZUGFeRD XML is not readable", e);
		}
	}

	/** ConformanceLevel from the guideline ID of the invoice (GuidelineSpecifiedDocumentContextParameter) */
	private String getConformanceLevel() {
		NodeList guideline = parseXML().getElementsByTagNameNS("*", "GuidelineSpecifiedDocumentContextParameter");
		String id = guideline.getLength() == 0 ? "" : guideline.item(0).getTextContent().trim().toLowerCase();
		String[] levels = { "extended", "comfort", "xrechnung", "basicwl", "basic", "minimum" };
		for (String level : levels)
			if (id.contains(level))
				return level.equals("basicwl") ? "BASIC WL" : level.toUpperCase();
		return id.contains("en16931") ? "EN 16931" : "BASIC";
	}

	private void writeMetadata(PDDocument doc) throws IOException {
		String keywords = doc.getDocumentInformation().getKeywords();
		StringBuilder xmp = new StringBuilder();
		xmp.append("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n")
				.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n")
				.append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n")
				.append("<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">")
				.append("<pdfaid:part>3</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance></rdf:Description>\n")
				.append("<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">")
				.append("<dc:creator><rdf:Seq><rdf:li>").append(escape(creator)).append("</rdf:li></rdf:Seq></dc:creator></rdf:Description>\n")
				.append("<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">")
				.append("<xmp:CreatorTool>").append(escape(creator)).append("</xmp:CreatorTool>")
				.append("<xmp:CreateDate>").append(DateConverter.toISO8601(creationDate)).append("</xmp:CreateDate></rdf:Description>\n")
				.append("<rdf:Description rdf:about=\"\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\">")
				.append("<pdf:Producer>").append(escape(producer)).append("</pdf:Producer>");
		if (keywords != null)
			xmp.append("<pdf:Keywords>").append(escape(keywords)).append("</pdf:Keywords>");
		xmp.append("</rdf:Description>\n");

		if (attachZugferdHeaders && zugferdData != null) {
			boolean zf1 = isZUGFeRD1();
			String namespace = zf1 ? "urn:ferd:pdfa:CrossIndustryDocument:invoice:1p0#"
					: "urn:factur-x:pdfa:CrossIndustryDocument:invoice:1p0#";
			String prefix = zf1 ? "zf" : "fx";
			xmp.append("<rdf:Description rdf:about=\"\" xmlns:").append(prefix).append("=\"").append(namespace).append("\">")
					.append("<" + prefix + ":DocumentType>INVOICE</" + prefix + ":DocumentType>")
					.append("<" + prefix + ":DocumentFileName>").append(zf1 ? "ZUGFeRD-invoice.xml" : "factur-x.xml")
					.append("</" + prefix + ":DocumentFileName>")
					.append("<" + prefix + ":Version>1.0</" + prefix + ":Version>")
					.append("<" + prefix + ":ConformanceLevel>").append(getConformanceLevel()).append("</" + prefix + ":ConformanceLevel>")
					.append("</rdf:Description>\n")
					.append("<rdf:Description rdf:about=\"\" xmlns:pdfaExtension=\"http://www.aiim.org/pdfa/ns/extension/\"")
					.append(" xmlns:pdfaSchema=\"http://www.aiim.org/pdfa/ns/schema#\" xmlns:pdfaProperty=\"http://www.aiim.org/pdfa/ns/property#\">")
					.append("<pdfaExtension:schemas><rdf:Bag><rdf:li rdf:parseType=\"Resource\">")
					.append("<pdfaSchema:schema>").append(zf1 ? "ZUGFeRD" : "Factur-X").append(" PDFA Extension Schema</pdfaSchema:schema>")
					.append("<pdfaSchema:namespaceURI>").append(namespace).append("</pdfaSchema:namespaceURI>")
					.append("<pdfaSchema:prefix>").append(prefix).append("</pdfaSchema:prefix>")
					.append("<pdfaSchema:property><rdf:Seq>")
					.append(property("DocumentFileName", "name of the embedded XML invoice file"))
					.append(property("DocumentType", "INVOICE"))
					.append(property("Version", "The actual version of the standard applying to the embedded XML invoice"))
					.append(property("ConformanceLevel", "The conformance level of the embedded XML invoice"))
					.append("</rdf:Seq></pdfaSchema:property></rdf:li></rdf:Bag></pdfaExtension:schemas></rdf:Description>\n");
		}
		xmp.append("</rdf:RDF>\n</x:xmpmeta>\n<?xpacket end=\"w\"?>");

		PDMetadata metadata = new PDMetadata(doc);
		metadata.importXMPMetadata(xmp.toString().getBytes(StandardCharsets.UTF_8));
		doc.getDocumentCatalog().setMetadata(metadata);
	}

	private static String property(String name, String description) {
		return "<rdf:li rdf:parseType=\"Resource\"><pdfaProperty:name>" + name + "</pdfaProperty:name>"
				+ "<pdfaProperty:valueType>Text</pdfaProperty:valueType><pdfaProperty:category>external</pdfaProperty:category>"
				+ "<pdfaProperty:description>" + description + "</pdfaProperty:description></rdf:li>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
