/*
 * Stand-in for com.sun.media.jai.codec.ImageEncoder of JAI (not on Maven Central),
 * with the member that midevia.area.PduiRGDocumentJAI calls. garvinia.GarviNia.isJAIAvailable()
 * looks for this class.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageEncoder {

	/** Writes the image (and what the encoder's parameters add) to the encoder's stream. */
	void encode(RenderedImage image) throws IOException;
}
