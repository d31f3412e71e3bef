package midevia.excel.objects;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import midevia.excel.Relationships;

/**
 * Die Zeichnung des Tabellenblatts (xl/drawings/drawing1.xml) mit den Bildern,
 * die in xl/media/image1.ext, image2.ext ... abgelegt werden.
 */
public class Drawing extends ExcelFile {
	/** EMU je Pixel */
	private static final int EMU_PER_PIXEL = 9525;

	private List<ExcelImage> images = new ArrayList<ExcelImage>();

	public Drawing() {
		super("xdr:wsDr");
		element.setAttribute("xmlns:xdr", "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing");
		element.setAttribute("xmlns:a", "http://schemas.openxmlformats.org/drawingml/2006/main");
		element.setAttribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
		setXlsxFilePath("xl/drawings/drawing1.xml");
		setRel(getXlsxFilePath());
	}

	/**
	 * Verankert das Bild an seiner Zelle.
	 */
	public void addImage(ExcelImage image) {
		images.add(image);
		int number = images.size();
		String id = getRel().addReference(Relationships.Typ.IMAGE, "../media/" + getMediaName(number - 1));

		Element anchor = addElement(element, "xdr:oneCellAnchor");
		Element from = addElement(anchor, "xdr:from");
		addElement(from, "xdr:col").setTextContent(Integer.toString(image.col));
		addElement(from, "xdr:colOff").setTextContent("0");
		addElement(from, "xdr:row").setTextContent(Integer.toString(image.row));
		addElement(from, "xdr:rowOff").setTextContent("0");
		Element ext = addElement(anchor, "xdr:ext");
		ext.setAttribute("cx", Long.toString(Math.round(image.getPixelWidth() * EMU_PER_PIXEL)));
		ext.setAttribute("cy", Long.toString(Math.round(image.getPixelHeight() * EMU_PER_PIXEL)));

		Element pic = addElement(anchor, "xdr:pic");
		Element nvPicPr = addElement(pic, "xdr:nvPicPr");
		Element cNvPr = addElement(nvPicPr, "xdr:cNvPr");
		cNvPr.setAttribute("id", Integer.toString(number + 1));
		cNvPr.setAttribute("name", "Bild " + number);
		addElement(nvPicPr, "xdr:cNvPicPr");
		Element blipFill = addElement(pic, "xdr:blipFill");
		addElement(blipFill, "a:blip").setAttribute("r:embed", id);
		addElement(addElement(blipFill, "a:stretch"), "a:fillRect");
		Element prstGeom = addElement(addElement(pic, "xdr:spPr"), "a:prstGeom");
		prstGeom.setAttribute("prst", "rect");
		addElement(prstGeom, "a:avLst");
		addElement(anchor, "xdr:clientData");
	}

	public List<ExcelImage> getImages() {
		return images;
	}

	/** Name der Bilddatei in xl/media */
	public String getMediaName(int index) {
		return "image" + (index + 1) + "." + images.get(index).getExtension();
	}

	private Element addElement(Element parent, String name) {
		Element child = document.createElement(name);
		parent.appendChild(child);
		return child;
	}
}
