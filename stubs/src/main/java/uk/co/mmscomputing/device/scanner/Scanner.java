// Stand-in for the mmscomputing scanner library's Scanner (not served, and no device here): a sheet feeder whose pages are the image files of a folder (system property scanner.dir, default "scanner").
package uk.co.mmscomputing.device.scanner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class Scanner implements ScannerDevice {

	private final File folder;
	private final List listeners = new ArrayList();
	private String selected;
	private boolean showUserInterface;
	private boolean showProgressBar;

	private Scanner(File folder) {
		this.folder = folder;
	}

	public static Scanner getDevice() {
		return new Scanner(new File(System.getProperty("scanner.dir", "scanner")));
	}

	/** One device, named after the folder; none when the folder is missing. */
	public String[] getDeviceNames() throws ScannerIOException {
		if (!folder.isDirectory())
			return new String[0];
		return new String[] { folder.getName() };
	}

	public void select(String name) throws ScannerIOException {
		if (!folder.isDirectory() || !folder.getName().equals(name))
			throw new ScannerIOException("Scanner sconosciuto: " + name);
		selected = name;
	}

	public void addListener(ScannerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Reads the folder's images in name order and hands each to the listeners as an acquired
	 * page, after the negotiation and before the final state change.
	 */
	public void acquire() throws ScannerIOException {
		if (selected == null)
			throw new ScannerIOException("Nessuno scanner selezionato");
		fire(ScannerIOMetadata.NEGOTIATE, new ScannerIOMetadata(this));
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			ScannerIOMetadata md = new ScannerIOMetadata(this);
			try {
				BufferedImage image = files[i].isFile() ? ImageIO.read(files[i]) : null;
				if (image == null)
					continue;
				md.setImage(image);
				fire(ScannerIOMetadata.ACQUIRED, md);
			} catch (IOException ex) {
				md.setException(ex);
				fire(ScannerIOMetadata.EXCEPTION, md);
			}
		}
		ScannerIOMetadata end = new ScannerIOMetadata(this);
		end.setFinished(true);
		fire(ScannerIOMetadata.STATECHANGE, end);
	}

	private void fire(ScannerIOMetadata.Type type, ScannerIOMetadata md) {
		for (int i = 0; i < listeners.size(); i++)
			((ScannerListener) listeners.get(i)).update(type, md);
	}

	public void setShowUserInterface(boolean show) {
		showUserInterface = show;
	}

	public void setShowProgressBar(boolean show) {
		showProgressBar = show;
	}
}
