// Stand-in for the mmscomputing scanner library's ScannerDevice (not served): the device settings a listener may change while negotiating.
package uk.co.mmscomputing.device.scanner;

public interface ScannerDevice {

	void setShowUserInterface(boolean show) throws ScannerIOException;

	void setShowProgressBar(boolean show) throws ScannerIOException;
}
