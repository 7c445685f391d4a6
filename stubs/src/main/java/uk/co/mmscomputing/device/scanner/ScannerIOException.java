// Stand-in for the mmscomputing scanner library's ScannerIOException (not served): a scanner error.
package uk.co.mmscomputing.device.scanner;

import java.io.IOException;

public class ScannerIOException extends IOException {

	private static final long serialVersionUID = 1L;

	public ScannerIOException(String msg) {
		super(msg);
	}
}
