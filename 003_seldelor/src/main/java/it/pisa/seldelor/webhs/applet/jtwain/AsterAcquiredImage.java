/*
 * Extends AcquiredImage with a resolution in DPI, which is 0 when the three-argument constructor
 * is used. It declares its own format, data, label, name field and delete button, and these hide
 * the superclass fields of the same names. Its getters return these fields, so code that lays out
 * or reads this object sees only the subclass's components, which are set up by its own init.
 */
package it.pisa.seldelor.webhs.applet.jtwain;

import it.pisa.seldelor.webhs.applet.Icons;
import it.pisa.seldelor.webhs.applet.JDocumento;
import it.pisa.seldelor.webhs.applet.ColoriEtichette;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Variante di "AcquiredImage" con aggiunta della informazione sulla risoluzione dei dati scansionati (in DPI)
 */
public class AsterAcquiredImage extends AcquiredImage
{
	public static final String JPG = "jpg";
	public static final String PNG = "png";
	public static final String TIFF = "TIFF";

	private static final Dimension dim27x22 = new Dimension(27, 22);

	private final byte[] file_data;
	private final String file_format;
	protected final int dpi;

	private final JLabel jlicon = ColoriEtichette.blue(new JLabel());
	private final JTextField jtname = new JTextField();
	private final JButton jbdelete = new JButton(Icons.deleteIcon);

	public AsterAcquiredImage(final JPanelScanner jptwain, final byte[] file_data, final String format)
	{
		this (jptwain, file_data, format, 0);
	}

	/**
	 * The superclass constructor first runs its private init on the superclass's components; this
	 * class's init is a separate method and runs only afterwards, on the fields declared here.
	 */
	public AsterAcquiredImage(final JPanelScanner jptwain, final byte[] file_data, final String format, final int dpi) {
		super(jptwain, file_data, format);
		this.file_data = file_data;
		this.file_format = format;
		this.dpi = dpi;
		this.jlicon.setIcon(Icons.get(format));
		this.init(jptwain);
	}

	protected void init(final JPanelScanner jptwain) {
		jlicon.setText(new StringBuffer().append('(').append(this.file_format).append(", ")
				.append(JDocumento.pretty_size(this.file_data.length)).append(')').toString());

		this.jbdelete.setPreferredSize(AsterAcquiredImage.dim27x22);
		this.jbdelete.setBorder(null);
		this.jbdelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e) {
				// Passes this object itself, so the indexOf lookup in the panel finds the entry
				// that was added to its list.
				jptwain.removeAcquiredImage(AsterAcquiredImage.this);
			}
		});
	}

	public JLabel getIcon() {
		return jlicon;
	}

	public JTextField getName() {
		return jtname;
	}

	public JButton getDelete() {
		return jbdelete;
	}

	public String getFileName() {
		return new StringBuffer().append(this.jtname.getText()).append('.').append(this.file_format).toString();
	}

	public byte[] getFileData() {
		return this.file_data;
	}

	public int getDpi() {
		return this.dpi;
	}
}
