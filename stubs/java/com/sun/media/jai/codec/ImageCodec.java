/*
 * Stand-in for com.sun.media.jai.codec.ImageCodec of JAI (not on Maven Central), with the member
 * that midevia.area.PduiRGDocumentJAI calls. Its "TIFF" encoder writes through the JDK's own
 * javax.imageio TIFF writer: the encoded image and then TIFFEncodeParam's extra images as pages,
 * each page's directory with TIFFEncodeParam's extra fields; uncompressed, as JAI by default.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageOutputStream;

public abstract class ImageCodec {

	/**
	 * @return the encoder for the format name ("TIFF"), null for other formats
	 */
	public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param) {
		if (!name.equalsIgnoreCase("TIFF"))
			return null;
		return new ImageEncoder() {
			public void encode(RenderedImage image) throws IOException {
				TIFFEncodeParam tiffParam = (TIFFEncodeParam) param;
				ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
				ImageOutputStream out = ImageIO.createImageOutputStream(dst);
				writer.setOutput(out);
				ImageWriteParam writeParam = writer.getDefaultWriteParam();
				writer.prepareWriteSequence(null);
				writePage(writer, writeParam, image, tiffParam);
				Iterator<?> extraImages = tiffParam.getExtraImages();
				while (extraImages.hasNext())
					writePage(writer, writeParam, (RenderedImage) extraImages.next(), tiffParam);
				writer.endWriteSequence();
				writer.dispose();
				out.close();
			}
		};
	}

	private static void writePage(ImageWriter writer, ImageWriteParam writeParam, RenderedImage image,
			TIFFEncodeParam tiffParam) throws IOException {
		TIFFDirectory directory = TIFFDirectory.createFromMetadata(
				writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writeParam));
		for (TIFFField field : tiffParam.getExtraFields())
			directory.addTIFFField(field.toImageIOField());
		writer.writeToSequence(new IIOImage(image, null, directory.getAsMetadata()), writeParam);
	}
}
