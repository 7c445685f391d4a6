package it.seldelor.util;

import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.client.GenericGlobals;
import it.pisa.seldelor.profile2.myLogin;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.Hashtable;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;

/**
 * L'utente della sessione ZK: login, utente ISAS e profilo.
 * <br>
 * Il profilo ha WEBHS_RICHIESTA, l'indirizzo dell'applicazione WEBHS (server JRPC e download),
 * dal parametro di contesto omonimo; un indirizzo relativo si intende su questo server.
 */
public class SeldelorSessionManager {

	private static final String ATTRIBUTO = SeldelorSessionManager.class.getName();

	private final Hashtable<String, String> profilo = new Hashtable<String, String>();
	private myLogin login;
	private ISASUser isasUser;

	/** Il manager della sessione ZK corrente, creato alla prima chiamata. */
	public static SeldelorSessionManager getInstance() {
		Session sessione = Sessions.getCurrent();
		SeldelorSessionManager sm = (SeldelorSessionManager) sessione.getAttribute(ATTRIBUTO);
		if (sm == null) {
			sm = new SeldelorSessionManager();
			Execution exec = Executions.getCurrent();
			URI questa = URI.create(exec.getScheme() + "://" + exec.getServerName() + ":" + exec.getServerPort()
					+ exec.getContextPath() + "/");
			sm.profilo.put("WEBHS_RICHIESTA",
					questa.resolve(sessione.getWebApp().getInitParameter("WEBHS_RICHIESTA")).toString());
			sessione.setAttribute(ATTRIBUTO, sm);
		}
		return sm;
	}

	/** Accede con il bean LOGIN dell'applicazione WEBHS; l'utente ISAS e' quello che il bean restituisce. */
	public void login(String utente, String password, String procedura) throws RemoteException {
		GenericGlobals globals = new GenericGlobals();
		globals.setServletUrl(getStringFromProfile("WEBHS_RICHIESTA"));
		globals.setCredentials(new Object[] { utente, password, procedura });
		globals.login();
		login = new myLogin();
		login.put(utente, password);
		isasUser = globals.getISASUser();
	}

	public myLogin getMyLogin() {
		return login;
	}

	public ISASUser getIsasUser() {
		return isasUser;
	}

	public String getStringFromProfile(String chiave) {
		return profilo.get(chiave);
	}
}
