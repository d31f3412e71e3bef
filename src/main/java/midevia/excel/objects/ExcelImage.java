package midevia.excel.objects;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * Bildzelle aus &lt;img src="file://pfad" style="width:Bpx;height:Hpx;"&gt;.
 * Die Zelle selbst bleibt leer, das Bild liegt in der Zeichnung (Drawing).
 */
public class ExcelImage extends ExcelCell {
	private static final Pattern IMG = Pattern.compile("src=\"file://([^\"]*)\".*width:([0-9.]+)px;height:([0-9.]+)px");

	private File file;
	private double width;
	private double height;

	public ExcelImage(Document document, int row, int col, String value) {
		super(document, row, col);
		Matcher matcher = IMG.matcher(value);
		if (matcher.find()) {
			file = new File(matcher.group(1));
			width = Double.parseDouble(matcher.group(2));
			height = Double.parseDouble(matcher.group(3));
		} else {
			file = new File("");
		}
	}

	public File getFile() {
		return file;
	}

	/** Dateiendung in Kleinbuchstaben */
	public String getExtension() {
		String name = file.getName();
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	/** Breite in Pixel */
	public double getPixelWidth() {
		return width;
	}

	/** Hoehe in Pixel */
	public double getPixelHeight() {
		return height;
	}

	/** Breite in Zeichen (7 Pixel je Zeichen) */
	@Override
	public double getWidth() {
		return width / 7 + 0.7109375;
	}
}
