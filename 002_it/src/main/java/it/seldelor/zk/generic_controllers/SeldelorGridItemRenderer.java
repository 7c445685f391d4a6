package it.seldelor.zk.generic_controllers;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.ListitemRenderer;

/**
 * Renderer di base delle righe delle griglie.
 * <br>
 * addedHeadDel e addedHeadEdt dicono se le colonne dei pulsanti di cancellazione e di modifica
 * sono gia' state aggiunte all'intestazione; eventListener riceve gli eventi dei campi
 * modificabili delle righe.
 */
public abstract class SeldelorGridItemRenderer implements ListitemRenderer<Object> {

	protected final Log logger = LogFactory.getLog(getClass());

	protected boolean addedHeadDel;
	protected boolean addedHeadEdt;

	protected EventListener<Event> eventListener;
}
