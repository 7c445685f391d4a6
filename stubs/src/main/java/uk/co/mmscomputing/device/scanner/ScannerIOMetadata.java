// Stand-in for the mmscomputing scanner library's ScannerIOMetadata (not served): what an acquisition event carries.
package uk.co.mmscomputing.device.scanner;

import java.awt.image.BufferedImage;

/**
 * Carries one scanner event's device, image, finished flag and exception, settable only within the
 * package; Type constants compare by identity.
 */
public class ScannerIOMetadata {

	public static class Type {
		private final String name;

		Type(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	public static final Type ACQUIRED = new Type("ACQUIRED");
	public static final Type NEGOTIATE = new Type("NEGOTIATE");
	public static final Type STATECHANGE = new Type("STATECHANGE");
	public static final Type EXCEPTION = new Type("EXCEPTION");

	private final ScannerDevice device;
	private BufferedImage image;
	private boolean finished;
	private Exception exception;

	ScannerIOMetadata(ScannerDevice device) {
		this.device = device;
	}

	public ScannerDevice getDevice() {
		return device;
	}

	public BufferedImage getImage() {
		return image;
	}

	void setImage(BufferedImage image) {
		this.image = image;
	}

	public boolean isFinished() {
		return finished;
	}

	void setFinished(boolean finished) {
		this.finished = finished;
	}

	public Exception getException() {
		return exception;
	}

	void setException(Exception exception) {
		this.exception = exception;
	}
}
