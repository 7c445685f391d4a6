package it.pisa.seldelor.swing2.models;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Modello di lista per JCariComboBox: le voci mostrate, in parallelo ai codici che la combo
 * tiene in myvalues.
 */
public class cariStringListModel extends AbstractListModel implements ComboBoxModel {

	private static final long serialVersionUID = 1L;

	private Vector items = new Vector();
	private Object selected = null;

	public int getSize() {
		return items.size();
	}

	public Object getElementAt(int index) {
		return items.elementAt(index);
	}

	public void setSelectedItem(Object anItem) {
		if ((selected != null && !selected.equals(anItem)) || (selected == null && anItem != null)) {
			selected = anItem;
			fireContentsChanged(this, -1, -1);
		}
	}

	public Object getSelectedItem() {
		return selected;
	}

	/**
	 * Sostituisce tutte le voci e toglie la selezione.
	 */
	public void setItems(String[] newItems) {
		int vecchie = items.size();
		items = new Vector();
		for (int i = 0; newItems != null && i < newItems.length; i++) {
			items.addElement(newItems[i]);
		}
		selected = null;
		if (vecchie > 0) {
			fireIntervalRemoved(this, 0, vecchie - 1);
		}
		if (items.size() > 0) {
			fireIntervalAdded(this, 0, items.size() - 1);
		}
	}

	/**
	 * Sostituisce la voce index (che deve esistere); obj puo' essere null.
	 */
	public void setElementAt(Object obj, int index) {
		items.setElementAt(obj, index);
		fireContentsChanged(this, index, index);
	}
}
