/*
 * Writes a PDF with PDFBox page by page: addPage starts a new page and content stream, and the
 * returned PduiRGGraphics draws through getPageContentStream, getPageHeight and getFontMapper.
 * Only the current page has an open stream. close() finishes the document and, if the writePdfa
 * option is on, adds PDF/A-1b metadata and an sRGB output intent, then PDF/A-3 and an embedded
 * ZUGFeRD file if invoice data was given. Finally it saves to the file. Images are converted to
 * JPEG objects once and cached per Image instance.
 */
package midevia.pdf;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import garvinia.GarviNia;
import garvinia.WeakCache;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.xml.XmpSerializer;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporter;

import midevia.PduiRGFontMapper;

import zenderen.Gui;

public class PduiPDF {

	private PDDocument myDoc;
	private PduiRGFontMapper myFontMapper;
	private PDPageContentStream myPDPcs = null;
	private PDPage myPage = null;
	private float myPageHeight = 0;
	private File myFile;
	/**
	 * ZUGFeRD XML text; null or empty means no PDF/A-3 step.
	 */
	private String myZFData;

	private WeakCache<Image, PDImageXObject> myImageCache = new WeakCache<Image, PDImageXObject>(50);
	
	public PduiPDF(File file, String zfdata) {
		myDoc = new PDDocument();
		myFontMapper = new PduiRGFontMapper(myDoc);
		myFile = file;
		myZFData = zfdata;
	}

	public PduiRGGraphics addPage(float w, float h) {
		myPage = new PDPage(new PDRectangle(w, h));
		myDoc.addPage(myPage);
		myPageHeight = myPage.getCropBox().getHeight();
        try {
        	// The previous page's stream must be closed before a new one is opened, or its drawing
        	// would not be written.
        	if (myPDPcs != null) myPDPcs.close();
			myPDPcs = new PDPageContentStream(myDoc, myPage);
		} catch (IOException e) {
			// On failure the old stream may already be closed while myPDPcs still points to it.
			e.printStackTrace();
		}
		return new PduiRGGraphics(this);
	}

	public PDPage getPage() {
		return myPage;
	}

	/**
	 * Must be called once, after the last page; it saves and closes the document.
	 */
	public void close() {
		try {
			if (myPDPcs != null) myPDPcs.close();
			myPage = null;
			if (Gui.getOptions().writePdfa) {
				createPDFA1Entries();
				// The PDF/A-3 step runs on top of the PDF/A-1 entries and only with non-empty
				// data.
				if (myZFData!=null && myZFData.length()>0)
					createPDFA3Entries();
			}
			myDoc.save(myFile);
			myDoc.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Save errors are passed on unchecked, unlike the PDF/A steps, which only print their
			// errors.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Marks the document as PDF/A-1 conformance B through XMP metadata and adds an sRGB ICC output
	 * intent.
	 */
	private void createPDFA1Entries() {
		try {

	        PDDocumentCatalog cat = myDoc.getDocumentCatalog();
	        PDMetadata metadata = new PDMetadata(myDoc);
	        cat.setMetadata(metadata);

	        // write XMP data
	        XMPMetadata xmp = XMPMetadata.createXMPMetadata();
	        PDFAIdentificationSchema pdfaid = xmp.createAndAddPFAIdentificationSchema();
	        pdfaid.setConformance("B"); //$NON-NLS-1$
	        pdfaid.setPart(1);
	        pdfaid.setAboutAsSimple(""); //$NON-NLS-1$
	        XmpSerializer serializer = new XmpSerializer();
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        serializer.serialize(xmp, baos, true);
	        metadata.importXMPMetadata(baos.toByteArray());

	        // write OutputIntent
	        InputStream colorProfile = GarviNia.getSystemResourceAsStream("srgb.icm"); //$NON-NLS-1$
	        PDOutputIntent oi = new PDOutputIntent(myDoc, colorProfile);
	        oi.setInfo("sRGB IEC61966-2.1"); //$NON-NLS-1$
	        oi.setOutputCondition("sRGB IEC61966-2.1"); //$NON-NLS-1$
	        oi.setOutputConditionIdentifier("sRGB IEC61966-2.1"); //$NON-NLS-1$
	        oi.setRegistryName("http://www.color.org"); //$NON-NLS-1$
	        cat.addOutputIntent(oi);
	    } catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void createPDFA3Entries() {
		try {
			ZUGFeRDExporter ze = new ZUGFeRDExporter();
			ze.PDFmakeA3compliant( myDoc, "valdato", System.getProperty("user.name") , true); //$NON-NLS-1$ //$NON-NLS-2$
			ze.setZUGFeRDXMLData(myZFData.getBytes(StandardCharsets.ISO_8859_1)); // die Bytes wie empfangen
			ze.PDFattachZugferdFile(myDoc);
		} catch (Exception ex) {
			ex.printStackTrace();
	    }
	}

	public PDPageContentStream getPageContentStream() {
		return myPDPcs;
	}

	public PDDocument getDocument() {
		return myDoc;
	}

	public float getPageHeight() {
		return myPageHeight;
	}

	public PduiRGFontMapper getFontMapper() {
		return myFontMapper;
	}

	public void addKeywords(String keywords) {
		PDDocumentInformation di = myDoc.getDocumentInformation();
		String oldKeywords = di.getKeywords();
		// Keywords are appended without a separator: "a" then "b" gives "ab".
		di.setKeywords(oldKeywords == null ? keywords : oldKeywords+keywords);
		myDoc.setDocumentInformation(di);
	}

	/**
	 * The cache is keyed by the Image instance, so drawing the same image again reuses one
	 * embedded XObject.
	 */
	public PDImageXObject createPDImage(Image img) throws IOException {
		if (myImageCache.containsKey(img))
			return myImageCache.get(img);

		int oldW=PduiRGGraphics.getImageWidth(img);
		int oldH=PduiRGGraphics.getImageHeight(img);
		// The image is redrawn into an ARGB buffer first because JPEGFactory takes a
		// BufferedImage.
		BufferedImage bi = new BufferedImage(oldW, oldH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		// drawImage returns false while the image is still loading
		while (!g.drawImage(img, new AffineTransform(), null))
			GarviNia.sleep(100);
		PDImageXObject pm = JPEGFactory.createFromImage(myDoc, bi);
		myImageCache.put(img, pm);
		return pm;
    }
}
