/*
 * Stand-in for com.sun.media.jai.codec.ImageEncodeParam of JAI (not on Maven Central):
 * the marker type of the encoder parameters, as used by midevia.area.PduiRGDocumentJAI.
 */
package com.sun.media.jai.codec;

public interface ImageEncodeParam {
}
