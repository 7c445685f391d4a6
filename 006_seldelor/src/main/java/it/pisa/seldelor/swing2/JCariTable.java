package it.pisa.seldelor.swing2;

import it.pisa.seldelor.swing2.models.cariObjectTableModel;
import it.pisa.seldelor.swing2.models.cariStringTableModel;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Griglia legata a una tabella del DB. Il modello di partenza e' un cariStringTableModel; le
 * colonne hanno un nome DB (getColumnDB del modello) con cui getVector restituisce le righe.
 */
public class JCariTable extends JTable {

	private static final long serialVersionUID = 1L;

	private String DBName = "";
	private String TableName = "";

	public JCariTable() {
		super(new cariStringTableModel());
	}

	public void setDBName(String name) {
		DBName = name;
	}

	public String getDBName() {
		return DBName;
	}

	public void setTableName(String name) {
		TableName = name;
	}

	public String getTableName() {
		return TableName;
	}

	/**
	 * Tutte le righe, come per getVector("").
	 */
	public Vector getVector() {
		return getVector("");
	}

	/**
	 * Le righe del modello, ciascuna come Hashtable {nome DB della colonna, valore}; le colonne
	 * senza nome DB e le celle null restano fuori, i testi sono senza spazi ai lati. Con chiave
	 * non vuota vengono solo le righe che hanno un valore nella colonna di nome DB chiave; con
	 * chiave vuota tutte.
	 */
	public Vector getVector(String chiave) {
		TableModel m = getModel();
		Vector righe = new Vector();
		for (int r = 0; r < m.getRowCount(); r++) {
			Hashtable riga = new Hashtable();
			for (int c = 0; c < m.getColumnCount(); c++) {
				String nome = nomeDB(m, c);
				Object v = m.getValueAt(r, c);
				if (nome == null || nome.trim().equals("") || v == null) {
					continue;
				}
				riga.put(nome.trim(), (v instanceof String) ? ((String) v).trim() : v);
			}
			if (chiave == null || chiave.equals("")
					|| (riga.get(chiave) != null && !riga.get(chiave).toString().equals(""))) {
				righe.addElement(riga);
			}
		}
		return righe;
	}

	private static String nomeDB(TableModel m, int c) {
		if (m instanceof cariStringTableModel) {
			return ((cariStringTableModel) m).getColumnDB(c);
		}
		if (m instanceof cariObjectTableModel) {
			return ((cariObjectTableModel) m).getColumnDB(c);
		}
		return m.getColumnName(c);
	}

	/**
	 * Allarga ogni colonna quanto basta per l'intestazione e per la cella piu' larga.
	 */
	public void setColumnSizes() {
		for (int c = 0; c < getColumnCount(); c++) {
			TableColumn col = getColumnModel().getColumn(c);
			TableCellRenderer hr = col.getHeaderRenderer();
			if (hr == null) {
				hr = getTableHeader().getDefaultRenderer();
			}
			Component comp = hr.getTableCellRendererComponent(this, col.getHeaderValue(), false, false, -1, c);
			int larghezza = comp.getPreferredSize().width;
			for (int r = 0; r < getRowCount(); r++) {
				comp = prepareRenderer(getCellRenderer(r, c), r, c);
				larghezza = Math.max(larghezza, comp.getPreferredSize().width);
			}
			col.setPreferredWidth(larghezza + getIntercellSpacing().width + 4);
		}
	}
}
