package it.pisa.seldelor.swing2;

import it.pisa.seldelor.swing2.models.cariStringListModel;
import it.pisa.seldelor.util.CariStyle;

import javax.swing.JComboBox;

/**
 * Combo legata a un campo del DB: mostra le voci del suo cariStringListModel e tiene in
 * myvalues, alla stessa posizione, il codice di ciascuna voce. getMyvalue e setMyvalue leggono e
 * scelgono la voce per codice.
 */
public class JCariComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	private String DBName = "";
	private String TableName = "";
	private String actionDB = "";
	private boolean isvalid = false;
	private boolean noselection = true;
	private String[] myvalues = new String[0];

	public JCariComboBox() {
		super(new cariStringListModel());
	}

	/**
	 * I codici delle voci, uno per voce e nello stesso ordine.
	 */
	public void setMyvalues(String[] values) {
		myvalues = (values == null) ? new String[0] : values;
	}

	public String[] getMyvalues() {
		return myvalues;
	}

	/**
	 * Il codice della voce index; l'array dei codici deve avere gia' quella posizione.
	 */
	public void setMyvalues(int index, String value) {
		myvalues[index] = value;
	}

	/**
	 * Il codice della voce scelta; in una combo editabile senza voce scelta, il testo scritto;
	 * altrimenti "". Mai null.
	 */
	public String getMyvalue() {
		int i = getSelectedIndex();
		if (i >= 0) {
			return (i < myvalues.length && myvalues[i] != null) ? myvalues[i] : "";
		}
		if (isEditable()) {
			Object o = getEditor().getItem();
			return (o == null) ? "" : o.toString();
		}
		return "";
	}

	/**
	 * Sceglie la voce il cui codice e' value. Se nessun codice corrisponde: una combo editabile
	 * mostra value come testo; altrimenti, con noselection, nessuna voce resta scelta, senza,
	 * la scelta non cambia.
	 */
	public void setMyvalue(String value) {
		for (int i = 0; i < myvalues.length && i < getItemCount(); i++) {
			if (myvalues[i] != null && myvalues[i].equals(value)) {
				setSelectedIndex(i);
				return;
			}
		}
		if (isEditable()) {
			setSelectedIndex(-1);
			getEditor().setItem(value);
		} else if (noselection) {
			setSelectedIndex(-1);
		}
	}

	/**
	 * Con true (il default) un codice che non c'e' toglie la scelta; vedi setMyvalue.
	 */
	public void setNoselection(boolean b) {
		noselection = b;
	}

	public boolean getNoselection() {
		return noselection;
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

	public void setActionDB(String azionedb) {
		actionDB = azionedb;
	}

	public String getActionDB() {
		return actionDB;
	}

	/**
	 * Un campo obbligatorio ha lo sfondo CariStyle.VALID_COLOR.
	 */
	public void setValid(boolean validity) {
		isvalid = validity;
		setBackground(validity ? CariStyle.VALID_COLOR : CariStyle.STANDARD_COLOR_COMBO);
	}

	public boolean getValid() {
		return isvalid;
	}
}
