// Stand-in for JAI's com.sun.media.jai.codec.TIFFEncodeParam (not served): the TIFF compression to write.
package com.sun.media.jai.codec;

public class TIFFEncodeParam {

	public static final int COMPRESSION_NONE = 1;
	public static final int COMPRESSION_GROUP4 = 4;

	private int compression = COMPRESSION_NONE;

	public void setCompression(int compression) {
		this.compression = compression;
	}

	int getCompression() {
		return compression;
	}
}
