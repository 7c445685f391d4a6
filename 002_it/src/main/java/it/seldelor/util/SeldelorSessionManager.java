package it.seldelor.util;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.client.GenericGlobals;
import it.pisa.seldelor.profile2.myLogin;

import java.net.URI;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.WebApp;

/**
 * L'utente della sessione ZK: login, utente ISAS e profilo.
 * <br>
 * Il profilo ha WEBHS_RICHIESTA, l'indirizzo dell'applicazione WEBHS (server JRPC e download),
 * dal parametro di contesto omonimo; un indirizzo relativo si intende su questo server.
 * Dopo l'accesso ha anche i dati dell'operatore (CHIAVI_OPERATORE), dalla tabella operatori.
 */
public class SeldelorSessionManager {

	private static final String ATTRIBUTO = SeldelorSessionManager.class.getName();

	/** L'operatore e' quello con il codice dell'utente ISAS; il presidio e' quello della regione e della USL di conf. */
	private static final String SELECT_OPERATORE = "SELECT o.cognome, o.nome, o.cod_presidio, p.despres FROM operatori o"
			+ " LEFT JOIN presidi p ON p.codpres = o.cod_presidio"
			+ " AND p.codreg = (SELECT conf_txt FROM conf WHERE conf_kproc = 'SINS' AND conf_key = 'codice_regione')"
			+ " AND p.codazsan = (SELECT conf_txt FROM conf WHERE conf_kproc = 'SINS' AND conf_key = 'codice_usl')"
			+ " WHERE o.codice = ?";
	private static final String[] CHIAVI_OPERATORE = { "cognome_operatore", "nome_operatore", "presidio_operatore",
			"des_sede_operatore" };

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
		try {
			caricaOperatore(utente, password, procedura);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/** Mette nel profilo i dati dell'operatore, dal database ISAS indicato dai parametri di contesto Isas*. */
	private void caricaOperatore(String utente, String password, String procedura) throws Exception {
		WebApp app = Sessions.getCurrent().getWebApp();
		ISASEnv env = new ISASEnv();
		env.init(app.getInitParameter("IsasDbDriver"), app.getInitParameter("IsasDbConnection"),
				app.getInitParameter("IsasDbType"), new Integer(-1), false);
		try {
			ISASConnection dbc = env.getProcConnection(procedura, utente, password);
			try {
				PreparedStatement ps = dbc.conn.getConnection().prepareStatement(SELECT_OPERATORE);
				ps.setString(1, dbc.getKuser());
				ResultSet rs = ps.executeQuery();
				if (rs.next())
					for (int i = 0; i < CHIAVI_OPERATORE.length; i++)
						if (rs.getString(i + 1) != null)
							profilo.put(CHIAVI_OPERATORE[i], rs.getString(i + 1));
				ps.close();
			} finally {
				dbc.close(true);
			}
		} finally {
			env.close();
		}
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
