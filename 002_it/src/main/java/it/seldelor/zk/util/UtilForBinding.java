package it.seldelor.zk.util;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.ext.Disable;
import org.zkoss.zul.Label;
import org.zkoss.zul.impl.InputElement;

/**
 * Legame tra i dati di una form e i suoi campi: il campo di una chiave e' il componente (Label o
 * campo di input) che ha la chiave per id nello spazio degli id della form.
 */
public class UtilForBinding {

	/** Scrive ogni valore nel campo della sua chiave; le chiavi senza campo sono ignorate. */
	public static void bindDataToComponent(Log logger, Map<String, ?> dati, Component form) {
		for (Map.Entry<String, ?> dato : dati.entrySet()) {
			Component campo = form.getFellowIfAny(dato.getKey());
			if (campo == null)
				logger.debug("Nessun campo per " + dato.getKey());
			else
				setValore(campo, dato.getValue());
		}
	}

	/** Scrive in ogni campo della form il valore della sua chiave, vuoto se la chiave manca. */
	public static void bindValueToComponent(Log logger, Map<String, ?> valori, Component form) {
		for (Component campo : form.getFellows()) {
			logger.debug("Campo " + campo.getId() + " = " + valori.get(campo.getId()));
			setValore(campo, valori.get(campo.getId()));
		}
	}

	/** Disabilita (o riabilita) i componenti della form. */
	public static void setComponentReadOnly(Component form, boolean readOnly) {
		for (Component c : form.getFellows())
			if (c instanceof Disable)
				((Disable) c).setDisabled(readOnly);
	}

	private static void setValore(Component campo, Object valore) {
		String testo = valore != null ? valore.toString() : "";
		if (campo instanceof Label)
			((Label) campo).setValue(testo);
		else if (campo instanceof InputElement)
			((InputElement) campo).setText(testo);
	}
}
