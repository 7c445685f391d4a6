/*
 * Holds one scanned page as encoded bytes plus its format, and builds the Swing components that
 * show it as a row in a JPanelScanner: a label with format icon and size, an editable name field
 * and a delete button. Pressing delete hands this object back to the panel's removeAcquiredImage,
 * and getFileName joins the typed name with the format as extension.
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

public class AcquiredImage
{
	public static final String JPG = "jpg";
	public static final String PNG = "png";
	public static final String TIFF = "TIFF";

	private static final Dimension dim27x22 = new Dimension(27, 22);

	private final byte[] file_data;
	private final String file_format;

	private final JLabel jlicon = ColoriEtichette.blue(new JLabel());
	private final JTextField jtname = new JTextField();
	private final JButton jbdelete = new JButton(Icons.deleteIcon);

	public AcquiredImage(final JPanelScanner jptwain, final byte[] file_data, final String format)
	{
		this.file_data = file_data;
		this.file_format = format;

		this.jlicon.setIcon(Icons.get(format));

		this.init(jptwain);
	}

	private void init(final JPanelScanner jptwain)
	{
		// The label reads, for example, (jpg, <size>), where the size text comes from
		// JDocumento.pretty_size applied to the byte count.
		jlicon.setText(new StringBuffer().append('(').append(this.file_format).append(", ")
				.append(JDocumento.pretty_size(this.file_data.length)).append(')').toString());

		this.jbdelete.setPreferredSize(AcquiredImage.dim27x22);
		this.jbdelete.setBorder(null);
		this.jbdelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				jptwain.removeAcquiredImage(AcquiredImage.this);
			}
		});
	}

	public JLabel getIcon()
	{
		return jlicon;
	}

	public JTextField getName()
	{
		return jtname;
	}

	public JButton getDelete()
	{
		return jbdelete;
	}

	public String getFileName()
	{
		// An empty name field gives a name of just ".jpg" or ".TIFF", which is why
		// JPanelScanner.upload refuses to run while any name is empty.
		return new StringBuffer().append(this.jtname.getText()).append('.').append(this.file_format).toString();
	}

	public byte[] getFileData()
	{
		return this.file_data;
	}
}
