package it.seldelor.zk.util;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Messagebox;

/** Messaggi standard all'utente. */
public class UtilForUI {

	public static void standardExclamation(String messaggio) {
		Messagebox.show(messaggio, Labels.getLabel("messagebox.attention"), Messagebox.OK, Messagebox.EXCLAMATION);
	}

	/** Chiede conferma; listener riceve l'evento del pulsante scelto (Messagebox.ON_YES o ON_NO). */
	public static void standardYesOrNo(String domanda, EventListener<Event> listener) {
		Messagebox.show(domanda, Labels.getLabel("messagebox.attention"), Messagebox.YES | Messagebox.NO,
				Messagebox.QUESTION, listener);
	}
}
