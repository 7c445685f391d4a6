// Stand-in for the mmscomputing scanner library's ScannerListener (not served): receives the events of an acquisition.
package uk.co.mmscomputing.device.scanner;

public interface ScannerListener {

	void update(ScannerIOMetadata.Type type, ScannerIOMetadata metadata);
}
