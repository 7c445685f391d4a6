package it.seldelor.util;

import it.seldelor.zk.composite_components.SeldelorCombobox;

import org.zkoss.zul.Comboitem;

/** Voci delle combo. */
public class SeldelorComboRepository {

	/** Aggiunge in fondo alla combo la voce con la descrizione data, che ha per valore il codice. */
	public static void addComboItem(SeldelorCombobox combo, String codice, String descrizione) {
		Comboitem voce = combo.appendItem(descrizione);
		voce.setValue(codice);
	}
}
