package it.seldelor.zk.util;

import it.seldelor.zk.composite_components.SeldelorDatebox;
import it.seldelor.zk.composite_components.SeldelorListheader;

import java.util.Date;
import java.util.Hashtable;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

/** Aiuti per i renderer delle righe delle griglie. */
public class UtilForGridRenderer {

	/**
	 * I dati della riga (una Hashtable campo, valore), che restano nell'attributo "ht_from_db"
	 * della riga.
	 */
	@SuppressWarnings("unchecked")
	public static Hashtable<String, ?> getDataSetAttribute(Listitem item, Object riga) {
		Hashtable<String, ?> dati = (Hashtable<String, ?>) riga;
		item.setAttribute("ht_from_db", dati);
		return dati;
	}

	/** Il valore del campo come testo: vuoto se manca, le date nel formato del datebox dato. */
	public static String getValoreCorrente(SeldelorDatebox datebox, Hashtable<String, ?> dati, String campo) {
		Object valore = dati.get(campo);
		if (valore == null)
			return "";
		if (valore instanceof Date) {
			datebox.setValue((Date) valore);
			return datebox.getText();
		}
		return valore.toString();
	}

	/** Aggiunge alla riga una cella con il valore in un campo modificabile. */
	public static void appendEditableComponent(Listitem item, Hashtable<String, ?> dati, SeldelorListheader colonna,
			String valore, EventListener<Event> listener) {
		Textbox campo = new Textbox(valore);
		if (listener != null)
			campo.addEventListener(Events.ON_CHANGE, listener);
		Listcell cella = new Listcell();
		cella.appendChild(campo);
		item.appendChild(cella);
	}

	/** Aggiunge alla riga il pulsante che la cancella, come il pulsante btn_formgrid_delete della barra. */
	public static void appendBtnFormGridDelete(Listitem item) {
		appendBtnFormGrid(item, "X", "onClick$btn_formgrid_delete");
	}

	/** Aggiunge alla riga il pulsante che la modifica, come il pulsante btn_formgrid_edit della barra. */
	public static void appendBtnFormGridEdit(Listitem item) {
		appendBtnFormGrid(item, "...", "onClick$btn_formgrid_edit");
	}

	/** Il pulsante seleziona la riga e manda l'evento al controller della pagina. */
	private static void appendBtnFormGrid(final Listitem item, String etichetta, final String evento) {
		Button pulsante = new Button(etichetta);
		pulsante.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
			public void onEvent(Event event) {
				item.setSelected(true);
				Events.sendEvent(new Event(evento, (Component) item.getSpaceOwner()));
			}
		});
		Listcell cella = new Listcell();
		cella.appendChild(pulsante);
		item.appendChild(cella);
	}
}
