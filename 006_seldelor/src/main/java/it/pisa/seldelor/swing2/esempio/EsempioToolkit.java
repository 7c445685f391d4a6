/*
 * Builds a demo window with a masked date field, a code-backed combo and a calendar placed at
 * fixed coordinates, and a grid in a scroll pane below. The combo and the grid model are filled
 * before the calls that depend on their contents. Picking a day in the calendar writes its date
 * into the date field. main creates and shows the frame on the Swing event thread.
 */
package it.pisa.seldelor.swing2.esempio;

import it.pisa.seldelor.swing2.JCariComboBox;
import it.pisa.seldelor.swing2.JCariDateTextField;
import it.pisa.seldelor.swing2.JCariTable;
import it.pisa.seldelor.swing2.cariCalendar;
import it.pisa.seldelor.swing2.models.cariStringListModel;
import it.pisa.seldelor.swing2.models.cariStringTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

/**
 * Esempio d'uso dei controlli swing2: un campo data con maschera, una combo con codici e
 * descrizioni, una griglia col suo modello e il calendario, che scrive nel campo data il giorno
 * scelto. Si avvia con: java -cp ... it.pisa.seldelor.swing2.esempio.EsempioToolkit
 */
public class EsempioToolkit extends JFrame {

	private static final long serialVersionUID = 1L;

	JCariDateTextField dataField = new JCariDateTextField();
	JCariComboBox combo = new JCariComboBox();
	JCariTable tabella = new JCariTable();
	cariCalendar calendario = new cariCalendar();

	public EsempioToolkit() {
		super("Esempio controlli swing2");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel campi = new JPanel(new XYLayout());
		campi.add(new JLabel("Data"), new XYConstraints(10, 10, 80, 22));
		campi.add(dataField, new XYConstraints(100, 10, 100, 22));
		campi.add(new JLabel("Tipo"), new XYConstraints(10, 40, 80, 22));
		campi.add(combo, new XYConstraints(100, 40, 160, 22));
		campi.add(calendario, new XYConstraints(280, 10, 250, 200));

		// la combo mostra le descrizioni e restituisce il codice della voce scelta
		combo.setMyvalues(new String[] { "A", "D", "R" });
		((cariStringListModel) combo.getModel()).setItems(new String[] { "Ambulatoriale", "Domiciliare", "Residenziale" });
		// "D" is the code at index 1, so "Domiciliare" is selected. Codes and items must both be
		// set first, because the search stops at the shorter of the two lists.
		combo.setMyvalue("D");
		// The JDBC date is shown as 12/03/2010.
		dataField.setJdbcdate("2010-03-12");

		cariStringTableModel modello = (cariStringTableModel) tabella.getModel();
		modello.setItems(new String[] { "ROSSI##MARIO##12/03/2010", "BIANCHI##ANNA##01/02/2011" });
		modello.setColumnHeaders("Cognome##Nome##Data");
		modello.setColumnDB("cognome##nome##data");
		// Widths are measured from the header and the rendered cells, so this call must come after
		// the rows and headers are set.
		tabella.setColumnSizes();

		calendario.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dataField.setText(calendario.getDate());
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(campi, BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(tabella), BorderLayout.SOUTH);
		campi.setPreferredSize(new java.awt.Dimension(560, 230));
		tabella.setPreferredScrollableViewportSize(new java.awt.Dimension(560, 80));
		// pack runs after the preferred sizes are set, so it uses them to size the frame.
		pack();
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new EsempioToolkit().setVisible(true);
			}
		});
	}
}
