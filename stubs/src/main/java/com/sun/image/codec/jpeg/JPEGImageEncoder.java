// Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGImageEncoder: encodes through javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Writes one image as JPEG to the stream given to {@link JPEGCodec#createJPEGEncoder}.
 */
public interface JPEGImageEncoder {

	void encode(BufferedImage bi) throws IOException;
}
