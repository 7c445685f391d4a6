package it.pisa.seldelor.swing2.util;

import it.pisa.seldelor.swing2.JCariButtonGroupPanel;
import it.pisa.seldelor.swing2.JCariCheckBox;
import it.pisa.seldelor.swing2.JCariComboBox;
import it.pisa.seldelor.swing2.JCariDateTextField;
import it.pisa.seldelor.swing2.JCariHourTextField;
import it.pisa.seldelor.swing2.JCariPasswordField;
import it.pisa.seldelor.swing2.cariCurrencyTextField;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

/**
 * Riporta i campi di una form al valore di default.
 */
public class utils {

	public utils() {
	}

	/**
	 * Riporta al default tutti i campi contenuti in p, scendendo nei pannelli, nelle schede e
	 * nelle aree di scorrimento come cariTableCom.buildClientTable.
	 */
	public void setDefault(JComponent p) {
		Component[] figli = p.getComponents();
		for (int i = 0; i < figli.length; i++) {
			if (!(figli[i] instanceof JComponent)) {
				continue;
			}
			JComponent c = (JComponent) figli[i];
			if ((c instanceof JPanel || c instanceof JTabbedPane || c instanceof JViewport || c instanceof JScrollPane)
					&& !(c instanceof JCariButtonGroupPanel)) {
				setDefault(c);
			} else {
				setDefaultValue(c);
			}
		}
	}

	/**
	 * Il valore di default di un campo: combo senza scelta, check box e gruppi di pulsanti col
	 * loro setDefault, date e ore con la maschera vuota, gli altri testi vuoti. Gli altri
	 * componenti restano come sono.
	 */
	public void setDefaultValue(JComponent jc) {
		if (jc instanceof JCariComboBox) {
			((JCariComboBox) jc).setSelectedIndex(-1);
		} else if (jc instanceof JCariCheckBox) {
			((JCariCheckBox) jc).setDefault();
		} else if (jc instanceof JCariButtonGroupPanel) {
			((JCariButtonGroupPanel) jc).setDefault();
		} else if (jc instanceof JCariDateTextField) {
			((JCariDateTextField) jc).setText("__/__/____");
		} else if (jc instanceof JCariHourTextField) {
			((JCariHourTextField) jc).setText("__:__");
		} else if (jc instanceof cariCurrencyTextField) {
			((cariCurrencyTextField) jc).putItValue("");
		} else if (jc instanceof JCariPasswordField) {
			((JCariPasswordField) jc).setText("");
		} else if (jc instanceof JTextComponent) {
			((JTextComponent) jc).setText("");
		}
	}
}
