package it.seldelor.zk.composite_components;

import org.zkoss.zul.Listbox;

/**
 * Listbox delle griglie. showBtnDeleteInRow e showBtnEditInRow dicono se le righe hanno i
 * pulsanti di cancellazione e di modifica al posto di quelli della barra.
 */
public class SeldelorListbox extends Listbox {

	private static final long serialVersionUID = 1L;

	private boolean showBtnDeleteInRow;
	private boolean showBtnEditInRow;

	public boolean isShowBtnDeleteInRow() {
		return showBtnDeleteInRow;
	}

	public boolean isShowBtnEditInRow() {
		return showBtnEditInRow;
	}

	public void setShowBtnDeleteInRow(boolean showBtnDeleteInRow) {
		this.showBtnDeleteInRow = showBtnDeleteInRow;
	}

	public void setShowBtnEditInRow(boolean showBtnEditInRow) {
		this.showBtnEditInRow = showBtnEditInRow;
	}
}
