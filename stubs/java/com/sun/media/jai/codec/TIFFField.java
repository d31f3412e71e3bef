/*
 * Stand-in for com.sun.media.jai.codec.TIFFField of JAI (not on Maven Central): a baseline TIFF
 * field as midevia.area.PduiRGDocumentJAI creates it, handed on to the JDK's TIFF writer as
 * javax.imageio.plugins.tiff.TIFFField.
 */
package com.sun.media.jai.codec;

import java.lang.reflect.Array;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;

public class TIFFField {
	private int tag;
	private int type;
	private int count;
	private Object data;

	/**
	 * @param tag TIFF tag number (baseline tags)
	 * @param type TIFF type, e.g. 3 = SHORT (char[]), 5 = RATIONAL (long[][])
	 * @param count number of values
	 * @param data array of the values; values beyond count are ignored
	 */
	public TIFFField(int tag, int type, int count, Object data) {
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.data = data;
	}

	/** The field for the JDK's TIFF writer, the data trimmed to count. */
	javax.imageio.plugins.tiff.TIFFField toImageIOField() {
		Object values = Array.newInstance(data.getClass().getComponentType(), count);
		System.arraycopy(data, 0, values, 0, count);
		return new javax.imageio.plugins.tiff.TIFFField(BaselineTIFFTagSet.getInstance().getTag(tag), type, count, values);
	}
}
