package it.seldelor.zk.generic_controllers;

import it.seldelor.util.SeldelorSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.util.GenericForwardComposer;

/**
 * Composer di base delle pagine ZK.
 * <br>
 * <i>arg</i> sono gli argomenti che la pagina riceve da createComponents; una pagina chiesta
 * direttamente per URL riceve invece i parametri della richiesta, come la pagina dell'applet, e
 * se tra questi ci sono le credenziali (username, password, procedure_name) apre con esse la
 * sessione dell'utente (SeldelorSessionManager).
 */
public class SeldelorForwardComposer extends GenericForwardComposer<Component> {

	private static final long serialVersionUID = 1L;

	/** Argomenti della pagina; si possono modificare e passare alle pagine figlie. */
	protected Map<String, Object> arg;

	@Override
	public void doBeforeComposeChildren(Component comp) throws Exception {
		Execution exec = Executions.getCurrent();
		arg = new HashMap<String, Object>();
		if (exec.getArg().isEmpty()) {
			for (Map.Entry<String, String[]> par : exec.getParameterMap().entrySet())
				arg.put(par.getKey(), par.getValue()[0]);
			if (arg.get("username") != null)
				SeldelorSessionManager.getInstance().login((String) arg.get("username"),
						(String) arg.get("password"), (String) arg.get("procedure_name"));
		} else {
			for (Map.Entry<?, ?> a : exec.getArg().entrySet())
				arg.put((String) a.getKey(), a.getValue());
		}
		super.doBeforeComposeChildren(comp);
	}
}
