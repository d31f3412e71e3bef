/*
 * Stand-in for com.sun.media.jai.codec.TIFFEncodeParam of JAI (not on Maven Central),
 * with the members that midevia.area.PduiRGDocumentJAI calls and the TIFF encoder reads:
 * extra fields for every page's directory and extra images written as further pages.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

public class TIFFEncodeParam implements ImageEncodeParam {
	private TIFFField[] extraFields;
	private Iterator<?> extraImages;

	public void setExtraFields(TIFFField[] extraFields) {
		this.extraFields = extraFields;
	}

	public TIFFField[] getExtraFields() {
		return extraFields;
	}

	/** RenderedImages written as the pages after the first one */
	public void setExtraImages(Iterator<?> extraImages) {
		this.extraImages = extraImages;
	}

	public Iterator<?> getExtraImages() {
		return extraImages;
	}
}
