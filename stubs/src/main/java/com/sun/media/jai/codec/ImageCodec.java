// Stand-in for JAI's com.sun.media.jai.codec.ImageCodec (not served): TIFF encoders that write real TIFF through javax.imageio.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageCodec {

	private ImageCodec() {
	}

	/**
	 * Only the TIFF format is known; Group 4 compression is written as CCITT T.6. The encoder
	 * leaves dst open.
	 */
	public static ImageEncoder createImageEncoder(String name, final OutputStream dst, final TIFFEncodeParam param) {
		if (!"TIFF".equalsIgnoreCase(name))
			return null;
		return new ImageEncoder() {
			public void encode(RenderedImage im) throws IOException {
				Iterator writers = ImageIO.getImageWritersByFormatName("tiff");
				if (!writers.hasNext())
					throw new IOException("No TIFF writer");
				ImageWriter writer = (ImageWriter) writers.next();
				ImageWriteParam wp = writer.getDefaultWriteParam();
				if (param != null && param.getCompression() == TIFFEncodeParam.COMPRESSION_GROUP4) {
					wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					wp.setCompressionType("CCITT T.6");
				}
				ImageOutputStream out = ImageIO.createImageOutputStream(dst);
				try {
					writer.setOutput(out);
					writer.write(null, new IIOImage(im, null, null), wp);
				} finally {
					writer.dispose();
					out.close();
				}
				dst.flush();
			}
		};
	}
}
