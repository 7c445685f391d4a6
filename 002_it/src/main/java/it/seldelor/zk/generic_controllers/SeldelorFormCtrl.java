package it.seldelor.zk.generic_controllers;

import it.seldelor.zk.util.UtilForUI;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;

/**
 * Controller di base delle form: la sottoclasse riempie la form in doInitForm e la salva in
 * doSaveForm, che il pulsante btn_save chiama; la form si chiude quando il salvataggio riesce.
 * <br>
 * keyPermission dice cosa l'utente puo' fare sulla form: "NOSAVE" vieta il salvataggio.
 */
public abstract class SeldelorFormCtrl extends SeldelorForwardComposer {

	private static final long serialVersionUID = 1L;

	protected String keyPermission = "";

	public abstract void doInitForm();

	protected abstract boolean doSaveForm() throws Exception;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		doInitForm();
	}

	public void onClick$btn_save() throws Exception {
		if (keyPermission.indexOf("NOSAVE") >= 0) {
			UtilForUI.standardExclamation(Labels.getLabel("form.msg.salvataggioNonPermesso"));
			return;
		}
		if (doSaveForm())
			self.detach();
	}
}
