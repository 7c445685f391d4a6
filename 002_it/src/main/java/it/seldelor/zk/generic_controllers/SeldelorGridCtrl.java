package it.seldelor.zk.generic_controllers;

import it.seldelor.util.SeldelorSessionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Messagebox;

/**
 * Controller di base delle griglie (listbox con i risultati di una ricerca).
 * <br>
 * La sottoclasse prepara la griglia in initGrid, la riempie in doRefresh e mette in itemRend il
 * renderer delle righe.
 */
public abstract class SeldelorGridCtrl extends SeldelorForwardComposer {

	private static final long serialVersionUID = 1L;

	protected transient Log logger = LogFactory.getLog(getClass());

	/** Renderer delle righe della griglia. */
	protected ListitemRenderer<Object> itemRend;

	public abstract void initGrid();

	public abstract void doRefresh();

	protected abstract void addFiltersParameters();

	protected abstract boolean doValidaRicerca() throws Exception;

	/** Chiude la pagina. */
	public void doClose() {
		self.detach();
	}

	/** Il profilo dell'utente della sessione. */
	protected SeldelorSessionManager getProfile() {
		return SeldelorSessionManager.getInstance();
	}

	/** Registra l'errore e lo mostra all'utente. */
	protected void doShowException(Throwable ex) {
		logger.error(ex.getMessage(), ex);
		Messagebox.show(Labels.getLabel("exception.generic.error.msg", new Object[] { ex.getMessage() }),
				Labels.getLabel("messagebox.attention"), Messagebox.OK, Messagebox.ERROR);
	}
}
