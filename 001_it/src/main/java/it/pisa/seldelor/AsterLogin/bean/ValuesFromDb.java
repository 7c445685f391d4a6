/*
 * Loads a few configuration values from the isas_conf and isas_news tables into one shared
 * instance: the environment label, the list of current news, the failed-login threshold and
 * whether profile editing is allowed. getInstance builds the instance on its first call, and the
 * constructor runs refresh, so the values are loaded before anyone reads them. refresh can be
 * called again later to reload them. Each refresh opens its own connection through gprsLogin and
 * closes it before returning.
 */
package it.pisa.seldelor.AsterLogin.bean;

import it.pisa.seldelor.AsterLogin.connection.ASTERConnectionEJB;
import it.pisa.seldelor.AsterLogin.util.DateOp;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.logs.scriviLog;

import java.util.Date;
import java.util.Vector;

/**
 * <p>
 * Classe che istanzia una serie di valori che vengono letti dal DB subito dopo
 * l'avvio del motore di servlet. Non sono altro che dei CASTRATI di quelli gi&agrave;
 * mostrati nella CRIBEL del SELDELOR
 * 
 * </p>
 * 
 * 
 */
public class ValuesFromDb extends ASTERConnectionEJB {

	/**
	 * Shared instance, null until the first getInstance call succeeds.
	 */
	static ValuesFromDb myInstance = null;

	private String scrittaAmbiente = null;

	// vector di notizie da mostrare
	private Vector newsDelGiorno = null;

	/**
	 * Threshold read from NUM_LOGIN_ERR by refresh, which falls back to 3.
	 */
	private int sogliaLoginFalliti = 0;

	/**
	 * refresh always overwrites this initial value.
	 */
	private boolean editProfile = true;

	public int getSogliaLoginFalliti() {
		return sogliaLoginFalliti;
	}

	public void setSogliaLoginFalliti(int sogliaLoginFalliti) {
		this.sogliaLoginFalliti = sogliaLoginFalliti;
	}

	public Vector getNewsDelGiorno() {
		return newsDelGiorno;
	}

	public void setNewsDelGiorno(Vector newsDelGiorno) {
		this.newsDelGiorno = newsDelGiorno;
	}

	private ValuesFromDb() throws Exception {

		scriviLog.scrivi("Sto creando un'istanza di Authenticator...", 1);

		refresh();

	}

	/**
	 * Being synchronized, concurrent first calls build only one instance and run refresh once; if
	 * the constructor throws, myInstance stays null and the next call tries again.
	 */
	public static synchronized ValuesFromDb getInstance() throws Exception {

		if (myInstance == null) {
			myInstance = new ValuesFromDb();
		}
		return myInstance;

	}

	public void refresh() throws Exception {

		ISASConnection conn = null;
		try {

			// logga in coppia provvisoria
			conn = super.gprsLogin(ASTERConnectionEJB.connCache, ASTERConnectionEJB.ISASPROP, "ISASADM",
					"GUEST", "GUEST");

			ISASRecord ml = null;

			// legge l'ambiente:
			String myselect = "select * from isas_conf" + " where conf_key='AMBIENTE_LABEL'";
			// readRecord gives null when no row matches; the label then keeps its previous value,
			// so a refresh never clears it.
			ml = conn.readRecord(myselect);
			if (ml != null) {
				setScrittaAmbiente((String) ml.get("conf_txt"));
			}

			// legge le news più importanti per stamparle sulla pagina web

			ISASCursor ic = null;

			Vector risV = null;

			// Any failure in the news query is swallowed, leaving risV null, so newsDelGiorno
			// becomes null while the other values are still refreshed.
			try {

				String dtOggi = DateOp.jdbcFormat(new Date());

				// Only news whose scadenza is after today, highest peso first, with the higher
				// idrecord first among equal weights.
				myselect = ("select * from isas_news" + " where scadenza>"
						+ conn.formatDbDate(dtOggi) + " order by peso desc, idrecord desc");

				ic = conn.startCursor(myselect);

				risV = ic.getAllRecord();

			} catch (Throwable e) {
			} finally {
				// ic is still null if startCursor failed; the resulting error is ignored.
				try {
					ic.close();
				} catch (Throwable e) {
				}
			}

			setNewsDelGiorno(risV);

			myselect = "select * from isas_conf where conf_key='NUM_LOGIN_ERR'";
			ml = conn.readRecord(myselect);
			Double tmpI = null;
			// conf_num is read as a Double; a missing row or null column gives the default 3, and
			// intValue truncates, so 4.9 becomes 4.
			if ((ml != null) && (ml.get("conf_num") != null)) {
				tmpI = (Double) ml.get("conf_num");
			}

			setSogliaLoginFalliti((tmpI != null) ? (tmpI.intValue()) : 3);

			// legge se modificare o no la email di login

			myselect = "select * from isas_conf where conf_key='EDIT_PROFILE'";
			
			ml = conn.readRecord(myselect);

			String tmpS = (ml != null) ? ((String) ml.get("conf_txt")) : null;

			// A missing row or null text enables editing; otherwise only a text starting with S in
			// any case does, so "si" gives true and "N" gives false.
			setEditProfile((tmpS == null) || (tmpS.toUpperCase().startsWith("S")));

		} catch (Throwable ee) {
			// Errors are logged at level 3 and rethrown; a Throwable that is not an Exception,
			// such as an Error, is wrapped so callers only see Exception.
			scriviLog.scrivi("", ee, 3);
			if (ee instanceof Exception) {
				throw (Exception) ee;
			}
			throw new Exception(ee);
		}

		finally {
			// Runs in finally so the connection is released on success and on failure alike; close
			// errors are ignored.
			try {
				conn.close();
			} catch (Throwable e) {
			}

			super.close(conn);
		}

	}

	public String getScrittaAmbiente() {
		return scrittaAmbiente;
	}

	public void setScrittaAmbiente(String scrittaAmbiente) {
		this.scrittaAmbiente = scrittaAmbiente;
	}

	public boolean isEditProfile() {
		return editProfile;
	}

	public void setEditProfile(boolean editEmail) {
		this.editProfile = editEmail;
	}

}
