/*
 * Lets the user pick a scanner, acquire pages, name them and upload them as documents of an
 * Accertamento. showScanner must run first: it stores the Accertamento, fills the scanner list and
 * adds the controls. The start button selects the device and begins acquisition;
 * ScannerListenerImpl hands each acquired image to addAcquiredImage, which encodes it (1-bit as
 * Group 4 TIFF, others as JPEG) and appends an AcquiredImage row to a three-column grid. The list
 * acquired_images and acquired_counter are state shared by start, addAcquiredImage,
 * removeAcquiredImage and upload, and upload sends every page and then closes the panel.
 */
package it.pisa.seldelor.webhs.applet.jtwain;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import it.pisa.seldelor.webhs.applet.AppletGlobals;
import it.pisa.seldelor.webhs.applet.ErrorMsg;
import it.pisa.seldelor.webhs.applet.JDocumento;
import it.pisa.seldelor.webhs.applet.JPanelAccertamento;
import it.pisa.seldelor.webhs.applet.ColoriEtichette;
import it.pisa.seldelor.webhs.data.Accertamento;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import uk.co.mmscomputing.device.scanner.Scanner;
import uk.co.mmscomputing.device.scanner.ScannerDevice;
import uk.co.mmscomputing.device.scanner.ScannerIOException;
import uk.co.mmscomputing.device.scanner.ScannerIOMetadata;
import uk.co.mmscomputing.device.scanner.ScannerListener;

public class JPanelScanner extends JPanel
{
	private static final long serialVersionUID = -8507601909401579070L;

	/**
	 * Status texts shown in jstatus; setStatus disables the start button only while the text is
	 * WORKING.
	 */
	protected static final String READY = "pronto";
	protected static final String WORKING = "acquisizione in corso";
	protected static final String PROCESSING_JPEG = "transformazione in JPEG in corso";
	protected static final String PROCESSING_TIFF = "transformazione in TIFF in corso";
	protected static final String FINISHED = "acquisizione completata";
	protected static final String ERROR = "errore";

	protected final AppletGlobals globals;
	private Accertamento acc;

	protected Scanner scanner;
	protected String[] scanner_names;
	protected ScannerListener scanner_listener;

	protected final JPanel pane_north = new JPanel();
	protected final JPanel pane_images = new JPanel(new GridBagLayout());
	protected final JPanel pane_buttons = new JPanel();

	private final Component glue = new JLabel();
	private final GridBagConstraints constraint = new GridBagConstraints();

	protected JLabel jlwhich = ColoriEtichette.blue(new JLabel("Selezione scanner:"));
	protected JComboBox jcombo = new JComboBox();
	protected JButton jbstart = new JButton("Avvia scansione");
	protected JLabel jstatus = ColoriEtichette.blue(new JLabel(READY));
	protected final JButton jbupload = new JButton("Avvia caricamento");
	protected final JButton jbchiudi = new JButton("Chiudi");

	/**
	 * Holds AcquiredImage objects in row order: grid row y shows the entry at index y-1, and the
	 * glue sits one row below the last entry.
	 */
	protected final ArrayList acquired_images = new ArrayList();
	/**
	 * The next number written into a new row's name field. It only grows between scans, so
	 * generated names stay distinct, and it goes back to 1 when a scan starts with an empty list.
	 */
	protected int acquired_counter = 1;

	/**
	 * Palette entry 0 is white (byte -1 is 255 in every channel) and entry 1 is black; 1-bit
	 * images are brought to this palette before TIFF encoding.
	 */
	private final static byte[] white_black_map = new byte[] { -1, 0 };
	protected final static IndexColorModel white_black_ColorModel = new IndexColorModel(1, white_black_map.length, white_black_map, white_black_map,
			white_black_map);

	public JPanelScanner(final AppletGlobals globals)
	{
		this.globals = globals;

		this.jbstart.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				JPanelScanner.this.start();
			}
		});
		this.jbupload.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				JPanelScanner.this.upload();
			}
		});
		this.jbchiudi.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				JPanelScanner.this.close();
			}
		});

		this.setLayout(new BorderLayout());
		this.add(this.pane_north, BorderLayout.NORTH);
		this.add(this.pane_images, BorderLayout.CENTER);
		this.add(this.pane_buttons, BorderLayout.SOUTH);
	}

	public void showScanner(final Accertamento accertamento, final boolean pulsante_chiusura)
	{
		this.acc = accertamento;

		// When getDevice returns null, the try block is skipped and the check below reports that
		// no scanner was found.
		this.scanner = Scanner.getDevice();
		if (scanner != null)
			try
			{
				this.scanner_names = this.scanner.getDeviceNames();
				this.jcombo.setModel(new DefaultComboBoxModel(this.scanner_names));
			}
			catch (final Throwable ex)
			{
				// On failure the close button is still offered when requested, so the user can
				// leave the panel.
				if (pulsante_chiusura)
					this.pane_buttons.add(jbchiudi);

				this.setStatus(ERROR);
				ErrorMsg.showException(this.globals.getPanelWEBHS(), null, new StringBuffer().append("Errore durante l'inizializzazione dello scanner:\n")
						.append(ex.getMessage()).toString(), ex);
				return;
			}

		if ((this.scanner == null) || (this.scanner_names == null) || (this.scanner_names.length == 0))
		{
			if (pulsante_chiusura)
				this.pane_buttons.add(jbchiudi);

			this.setStatus(ERROR);
			JOptionPane.showMessageDialog(this.globals.getPanelWEBHS(), "Nessuno scanner trovato", "Errore", JOptionPane.ERROR_MESSAGE);
			return;
		}

		this.pane_north.add(jlwhich);
		this.pane_north.add(jcombo);
		this.pane_north.add(jbstart);

		this.pane_north.add(jstatus);

		this.pane_buttons.add(jbupload);
		if (pulsante_chiusura)
			this.pane_buttons.add(jbchiudi);
	}

	private GridBagConstraints left(final int gridy)
	{
		return this.constraints(0, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
	}

	private GridBagConstraints mid(final int gridy)
	{
		return this.constraints(1, gridy, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);
	}

	private GridBagConstraints right(final int gridy)
	{
		return this.constraints(2, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
	}

	/**
	 * Fills in and returns the single shared constraint object. This works because GridBagLayout
	 * copies the constraints when a component is added, so later calls do not move components
	 * already placed.
	 */
	private GridBagConstraints constraints(final int gridx, final int gridy, final int gridwidth, final int gridheight, final double weightx,
			final double weighty, final int fill, final int anchor)
	{
		this.constraint.gridx = gridx;
		this.constraint.gridy = gridy;

		this.constraint.gridwidth = gridwidth;
		this.constraint.gridheight = gridheight;

		this.constraint.weightx = weightx;
		this.constraint.weighty = weighty;
		this.constraint.anchor = anchor;
		this.constraint.fill = fill;

		this.constraint.ipady = this.constraint.ipadx = 2;

		return this.constraint;
	}

	protected void start()
	{
		// Runs the scanner calls under this code's own permissions through doPrivileged,
		// regardless of less privileged callers on the stack.
		AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				// Row names restart at 1 only when no pages are listed.
				if (JPanelScanner.this.acquired_images.isEmpty())
					JPanelScanner.this.acquired_counter = 1;

				final int index = JPanelScanner.this.jcombo.getSelectedIndex();
				// With no scanner selected (index -1), nothing happens and the status is left
				// unchanged.
				if (index >= 0)
				{
					final String name = JPanelScanner.this.scanner_names[index];
					try
					{
						JPanelScanner.this.scanner.select(name);
						// The listener is registered only once, so repeated scans do not deliver
						// each image twice.
						if (JPanelScanner.this.scanner_listener == null)
							scanner.addListener(JPanelScanner.this.scanner_listener = new ScannerListenerImpl());

						// This disables the start button until a later status change; FINISHED
						// arrives through the listener's STATECHANGE event.
						JPanelScanner.this.setStatus(WORKING);
						scanner.acquire();
					}
					catch (final ScannerIOException ex)
					{
						JPanelScanner.this.setStatus(ERROR);
						ErrorMsg.showException(JPanelScanner.this.globals.getPanelWEBHS(), null, "Errore durante l'inizializzazione dello scanner", ex);
					}
				}
				return "";
			}
		});
	}

	protected String setStatus(final String status)
	{
		final String prev_status = this.jstatus.getText();
		this.jstatus.setText(status);
		this.jbstart.setEnabled(!WORKING.equals(status));
		// Returning the previous text lets addAcquiredImage show a processing message and then
		// restore what was shown before.
		return prev_status;
	}

	protected class ScannerListenerImpl implements ScannerListener
	{
		/**
		 * Dispatches scanner events. ACQUIRED adds the page, NEGOTIATE turns on the device's own
		 * dialog and progress bar, a finished STATECHANGE sets FINISHED, and EXCEPTION shows the
		 * error without changing the status.
		 */
		public void update(final ScannerIOMetadata.Type type, final ScannerIOMetadata metadata)
		{
			if (type.equals(ScannerIOMetadata.ACQUIRED))
			{
				final BufferedImage image = metadata.getImage();
				JPanelScanner.this.addAcquiredImage(image);
			}
			else if (type.equals(ScannerIOMetadata.NEGOTIATE))
			{
				final ScannerDevice device = metadata.getDevice();
				try
				{
					device.setShowUserInterface(true);
					device.setShowProgressBar(true);
				}
				catch (final Exception ex)
				{
					ErrorMsg.showException(JPanelScanner.this.globals.getPanelWEBHS(), null, "Errore durante la configurazione dello scanner", ex);
				}
			}
			else if (type.equals(ScannerIOMetadata.STATECHANGE))
			{
				if (metadata.isFinished())
					JPanelScanner.this.setStatus(FINISHED);
			}
			else if (type.equals(ScannerIOMetadata.EXCEPTION))
				ErrorMsg.showException(JPanelScanner.this.globals.getPanelWEBHS(), null, "Errore durante l'acquisizione dallo scanner", metadata.getException());
		}
	}

	protected void addGlue()
	{
		// Removing first keeps a single glue component; remove does nothing when the glue is not
		// yet in the panel.
		this.pane_images.remove(this.glue);
		// The glue spans all three columns one row below the last image and takes all spare
		// weight, which keeps the rows packed at the top.
		this.pane_images.add(this.glue, this.constraints(0, this.acquired_images.size() + 1, 3, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER));
		this.pane_images.revalidate();
	}

	protected void addAcquiredImage(BufferedImage image)
	{
		final ColorModel colorModel = image.getColorModel();
		final int bits_per_pixel = colorModel.getPixelSize();

		// Pixel depth picks the encoding: 1 bit per pixel becomes a Group 4 TIFF, and any other
		// depth becomes a JPEG written through ImageIO.
		final String status = (bits_per_pixel == 1) ? PROCESSING_TIFF : PROCESSING_JPEG;
		final String format = (bits_per_pixel == 1) ? AcquiredImage.TIFF : AcquiredImage.JPG;
		final String prev_status = this.setStatus(status);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		// With the cache off, ImageIO works in memory rather than through a temporary cache file.
		ImageIO.setUseCache(false);
		try
		{
			if (bits_per_pixel == 1) {
				boolean good_color_model = false;
				if (colorModel instanceof IndexColorModel) {
					final IndexColorModel oldColorModel = (IndexColorModel) colorModel;
					final int n = oldColorModel.getMapSize();
					// The palette counts as matching only with exactly two entries equal, index by
					// index, to white then black. For example, a palette of black then white fails
					// at index 0 and is converted.
					if (n == 2) {
						int i=0 ;
						for (; i<n && oldColorModel.getRGB(i) == white_black_ColorModel.getRGB(i); i++) {}
						good_color_model = i == n;
					}
				}

				if (! good_color_model) {
					final BufferedImage image2 = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY,
							white_black_ColorModel);
					// setData copies sample values, which are palette indices rather than colours,
					// so each pixel keeps the index it had under the old palette.
					image2.setData(image.getData());
					image = image2;
					System.gc();

					// inverte i bit per adattarli alla palette bianco/nero
					final byte[] buffer = ((DataBufferByte) image2.getRaster().getDataBuffer()).getData();
					// XOR with all ones flips every bit of each byte, turning index 0 into 1 and 1
					// into 0. With a source palette of black then white, this keeps each pixel's
					// colour; padding bits at row ends flip too.
					for (int i=0; i< buffer.length; i++)
						buffer[i] ^= 0xffffffff;

				}
				final TIFFEncodeParam tiffParams = new TIFFEncodeParam();
				// Group 4 compression is defined only for bilevel images, which is why this branch
				// requires 1 bit per pixel.
				tiffParams.setCompression(TIFFEncodeParam.COMPRESSION_GROUP4);
				final ImageEncoder enc = ImageCodec.createImageEncoder(format, out, tiffParams);
				enc.encode(image);
			}
			else
				ImageIO.write(image, format, out);
		}
		catch (final IOException ex)
		{
			// On an encoding error the status is restored and no row is added, so acquired_counter
			// does not advance.
			this.setStatus(prev_status);
			ErrorMsg.showException(globals.getPanelWEBHS(), null, new StringBuffer().append("Errore durante la conversione dell'immagine in ").append(format)
					.toString(), ex);
			return;
		}

		final AcquiredImage acq = new AcquiredImage(this, out.toByteArray(), format);
		this.acquired_images.add(acq);

		// The new entry is last, so its row number equals the list size; the first page goes to
		// row 1.
		final int n = this.acquired_images.size();
		this.addAcquiredImage_impl(acq, n);
		this.addGlue();
		this.setStatus(prev_status);
	}

	protected void addAcquiredImage_impl(final AcquiredImage acq, final int y)
	{
		this.pane_images.add(acq.getIcon(), this.left(y));

		final JTextField name = acq.getName();
		// Post-increment gives this row the current counter and the next row one more: with
		// counter 3, this row is named 3 and the counter becomes 4.
		name.setText(Integer.toString(this.acquired_counter++));
		this.pane_images.add(name, this.mid(y));

		this.pane_images.add(acq.getDelete(), this.right(y));
	}

	void removeAcquiredImage(final AcquiredImage acq)
	{
		final int index = this.acquired_images.indexOf(acq);
		// An object not in the list, such as one already removed, is ignored.
		if (index < 0)
			return;

		this.acquired_images.remove(index);

		// Rows are rebuilt from 1 so no gap remains. Since addAcquiredImage_impl rewrites names,
		// each entry's name and the counter are put back afterwards.
		this.pane_images.removeAll();

		final int n = this.acquired_images.size();
		final int counter = this.acquired_counter;
		for (int i = 0; i < n; i++)
		{
			final AcquiredImage a = (AcquiredImage) (this.acquired_images.get(i));
			final String text = a.getName().getText();
			this.addAcquiredImage_impl(a, i + 1);
			a.getName().setText(text);
		}
		this.acquired_counter = counter;
		this.addGlue();
	}

	protected void upload()
	{
		final int n = this.acquired_images.size();
		for (int i = 0; i < n; i++)
			if (((AcquiredImage) this.acquired_images.get(i)).getName().getText().length() == 0)
			{
				JOptionPane.showMessageDialog(this.globals.getPanelWEBHS(), "Inserire i nomi dei file prima di eseguire l'upload", "Errore", JOptionPane.ERROR_MESSAGE);
				return;
			}

		final JPanelAccertamento jp_acc = this.globals.getPanelWEBHS().createPanelAccertamento(this.acc, true, false);
		final Accertamento acc;
		// A null result aborts the upload and leaves the pages in the panel. Otherwise the
		// returned Accertamento replaces the stored one, so close uses its code.
		if ((acc = jp_acc.tryInsertIfMissing()) == null)
			return;
		this.acc = acc;

		final int n1 = this.acquired_images.size();
		for (int i = 0; i < n1; i++)
			this.upload(jp_acc, (AcquiredImage) this.acquired_images.get(i));
		this.close();
	}

	private void upload(final JPanelAccertamento jp_acc, final AcquiredImage acq)
	{
		final byte[] file_data = acq.getFileData();
		// A null JDocumento skips this page silently, while the other pages still upload.
		final JDocumento jdoc = JDocumento.newJDocumento(acq.getFileName(), new Long(file_data.length), jp_acc);
		if (jdoc != null)
			jdoc.start_background_upload(file_data);
	}

	protected void close()
	{
		// Uses the stored Accertamento, so showScanner or a successful upload must have set it
		// first.
		this.globals.getPanelWEBHS().removePanelScanner(this.acc.getCodiceAccertamento());
	}
	
	public byte[] getInput() {
		// Returns the encoded bytes of the first page, or null when nothing has been acquired.
		if (acquired_images.isEmpty())
			return null;
		return ((AcquiredImage) acquired_images.get(0)).getFileData();
	}

}
