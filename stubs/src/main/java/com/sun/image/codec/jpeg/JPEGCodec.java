// Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGCodec: hands out encoders that write real JPEG through javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

	private JPEGCodec() {
	}

	/**
	 * The encoder writes to dest and leaves it open; ImageIO's default JPEG quality is used.
	 */
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream dest) {
		return new JPEGImageEncoder() {
			public void encode(BufferedImage bi) throws IOException {
				if (!ImageIO.write(bi, "jpg", dest)) {
					throw new IOException("No JPEG writer for image type " + bi.getType());
				}
				dest.flush();
			}
		};
	}
}
