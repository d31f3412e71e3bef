package midevia.area;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PduiRGDocumentJAI
{
	/**
	 * Build tiff from RenderedImages.
	 * 
	 * @param file The file to write tiff
	 * @param renderedPages A collecion of images to write in tiff
	 * @throws Exception
	 */
	public static void createTiff(File file, List<RenderedImage> renderedPages) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		TIFFEncodeParam param = new TIFFEncodeParam();
		ImageEncoder encoder = ImageCodec.createImageEncoder("TIFF", out, param);

		TIFFField[] extras = new TIFFField[3];
		// Type 5 is a TIFF RATIONAL. With count 1, only the first numerator/denominator pair,
		// 200/1, is used.
		extras[0] = new TIFFField(282, 5, 1, new long[][] { { 200, 1 } , {0, 0} }); //XResolution
		extras[1] = new TIFFField(283, 5, 1, new long[][] { { 200, 1 } , {0, 0} }); //YResolution
		extras[2] = new TIFFField(296, 3, 1, new char[] {2}); // ResolutionUnit

		// This removes the first page from the caller's list, so it is not also written as an
		// extra image. An empty list throws IndexOutOfBoundsException.
		RenderedImage firstPage = renderedPages.remove(0);
		param.setExtraFields(extras);
		// The remaining pages are written, in list order, after the first page.
		param.setExtraImages(renderedPages.iterator());

		encoder.encode(firstPage);
		out.close();
	}
}
