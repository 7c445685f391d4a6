/*
 * Logs users into the ISAS environment over a central connection opened by init. It checks the
 * name and password in isas_user. It then flags the returned ISASUser as disabled or expired,
 * using isas_procuser.last_login and isas_user.pwd_last_change. For getProcConnection it also
 * looks up the procedure's default database and opens an ISASConnection for that user. init must
 * run first, since every public lookup throws ISASMisuseException while conn is null, and close
 * sets conn back to null. Settings come from isas_conf, read either directly or through ISASConf.
 */
package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBMissingDriverException;
import it.pisa.seldelor.dbinterf2.DBMissingNameException;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* 	ISASEnv e' la classe che permette di accedere a tutto l'ambiente ISAS e
*	che per prima dovra' sempre essere instanziata.
*	<p>
*	Attraverso ISASEnv il singolo utente riceve un oggetto della
*	classe ISASUser che permette un accesso protetto alle varie
*	funzionalita' di isas.
*/

public class ISASEnv {
	/**
	 * Created per instance from the runtime class, so an ISASEnvEnterprise logs under its own
	 * class name.
	 */
	protected Log LOG = LogFactory.getLog(this.getClass());

	/**
	 * Replaced by init and passed to every ISASConnection that getProcConnection builds here;
	 * stays true until init runs.
	 */
	private boolean logicalNull = true;
	protected static final String uidFieldName = "jisas_uid";
	/**
	 * Same column name that ISASCursorLock fills with the current uid before it writes or deletes
	 * a record.
	 */
	protected static final String lastUidFieldName = "jisas_lastuid";
	protected static final String gidFieldName = "jisas_gid";
	protected static final String maskFieldName = "jisas_mask";
	
	protected static final String DEFAULT_DBTYPE = "INFX";

	protected DBConnection conn;

    /**
     * Status codes handed to ISASUtility.setScaduto: getUserProfile passes 1 when the password has
     * expired and 2 when the account is disabled for inactivity.
     */
    private static final Integer VALIDO = new Integer(0);
    private static final Integer SCADUTO = new Integer(1);
    private static final Integer DISATTIVATO = new Integer(2);
	/**
	 * Months allowed since the last login. getUserProfile overwrites it with a positive
	 * CK_LAST_LOGIN value, and that value stays for later calls on the same instance.
	 */
	private int mesival  = 6;

    public ISASEnv () { 
		conn = null; 
	}

	/**
	* raddoppia gli apici per l'uso del valore in un letterale SQL
	*/
	protected static String escapeSql(String s) {
		// Doubles each single quote, so O'Neil becomes O''Neil; null is returned as null.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	* inizializza isas
	* @param driverName nome del driver
	* @param connectionString stringa di connessione
	*/
	public void init(String driverName, String connectionString, boolean logicalNull) 
												throws DBMissingDriverException, 
												DBMissingNameException, DBSQLException
	{
		// Uses INFX as the database type and 0 for the extra Integer, which is only passed on to
		// DBConnection.init.
		init(driverName, connectionString,DEFAULT_DBTYPE,new Integer(0), logicalNull);
	}

	//TODO: Are we using the 4th parameter anyway?
	public void init(String driverName, String connectionString, String dbtype, Integer dummy, boolean logicalNull) 
												throws DBMissingDriverException, 
												DBMissingNameException, DBSQLException
	{
		// Each call builds a fresh DBConnection and replaces whatever conn held before;
		// logicalNull is stored before the connection is opened.
		conn =  new DBConnection();
		this.logicalNull = logicalNull;
		conn.init(driverName,connectionString,dbtype,dummy,logicalNull);
	}

	/**
	* chiude il db e isas
	*/

	public void close() throws DBMisuseException, DBSQLException
	{
		// After this conn is null, so the public lookups throw ISASMisuseException until init is
		// called again.
		conn.close();
		conn = null;
	}
	
	/**
	 * Returns the password validity in months from isas_conf key CK_PWD_EXPIRED. It falls back to
	 * mesirin when the row or value is missing, when the value is zero or negative, or when the
	 * read throws.
	 */
	private int getCK_PWD_EXPIRED(int mesirin){
		int r = mesirin;
		try {
		DBRecord dbr = conn.readRecord("SELECT conf_num FROM isas_conf WHERE conf_kproc = 'ISASADM' AND conf_key = 'CK_PWD_EXPIRED'");
		if (dbr != null) 
			if(dbr.get("conf_num") != null)	{
				Object o = dbr.get("conf_num");
				// conf_num comes back either as Integer or, otherwise, as Double; a Double is
				// truncated, so 3.7 gives 3 months.
				if(o.getClass().getName().compareTo("java.lang.Integer")==0)
					r = ((Integer)dbr.get("conf_num")).intValue();
				else 
					r = ((Double)dbr.get("conf_num")).intValue();
			}
		// With mesirin 6, a stored 0 or -2 yields 6, while a stored 4 yields 4.
		if (r<=0 )	r = mesirin ; 
		return r ;
		} catch (Exception ex) {
			LOG.error("getCK_PWD_EXPIRED(" + mesirin + "): " + ex);
			return mesirin ; 
			}	/* error */
	}
	
	/**
	* crea una connessione
	* @param procId identificativo della procedura
	* @param name nome utente
	* @param password pwd utente
	*/
	public ISASConnection getProcConnection(String procId, String name, String password) 
								throws ISASWrongPasswordException, ISASUserUnknowException,
								ISASWrongPasswordException, ISASMisuseException,
								DBMisuseException, DBMissingNameException, DBSQLException, 
								DBMissingDriverException
	{
		LOG.debug("ISASEnv.getProcConnection(): 1");
		// Six months is the password validity used when isas_conf has no positive CK_PWD_EXPIRED
		// number.
		return getProcConnection(procId,name,password,6);
	}


	/**
	 *	Stessa cosa di ISASEnv#getProcConnection(procId, name, password), ma
	 *	passando in input anche il numero di mesi di
	 *	validità della password, usato se non configurato in isas_conf.
	 */
	public ISASConnection getProcConnection(String procId, String name, String password, int mesirin) 
				throws ISASWrongPasswordException, ISASUserUnknowException,
								ISASWrongPasswordException, ISASMisuseException,
								DBMisuseException, DBMissingNameException, DBSQLException, 
								DBMissingDriverException{
		LOG.debug("ISASEnv.getProcConnection(): 2");
		if (conn == null)
			throw new ISASMisuseException("Chiamato il metodo getProcDBConnection() su una connessione non attiva");
		// Finds the JDBC driver, URL and database type of the procedure's database marked
		// isas_default='1'. A null record means no such default database is registered.
		DBRecord dbr = conn.readRecord("SELECT isas_db_jdbc.isas_driver, isas_db_jdbc.isas_url, " +
										"isas_db.isas_dbtype " +
										" FROM isas_db_jdbc, isas_db, isas_procdb, isas_proc " +
									" WHERE isas_proc.isas_kproc='" + escapeSql(procId) + "' AND " +
									"isas_procdb.isas_pid=isas_proc.isas_pid " +
									" AND isas_db.isas_dbid=isas_procdb.isas_dbid" +
									" AND isas_db_jdbc.isas_dbid=isas_db.isas_dbid " +
									" AND isas_procdb.isas_default='1'");
		if (dbr == null)
			throw new ISASMisuseException("La procedura '" + procId +
												"' non e' registrata");
		String driverName = (String)dbr.get("isas_driver");
		String connectionString = (String)dbr.get("isas_url");
		String dbtype = (String)dbr.get("isas_dbtype");
		ISASConnection isasc = new ISASConnection();
		// The user is authenticated before the connection opens, so a wrong name or password
		// throws and no ISASConnection is initialised.
		isasc.init(getUserProfile(procId, name, password,mesirin),
										   driverName, connectionString, 
			  							   dbtype, new Integer(0), logicalNull);
		return isasc;
	}

	/**
	* crea un profilo utente
	* @param procId identificativo della procedura
	* @param name nome utente
	* @param password pwd utente
	*/
	public ISASUser getUserProfile(String procId, String name, String password) 
								throws ISASMisuseException, ISASUserUnknowException,
									ISASWrongPasswordException,
									DBMisuseException, DBSQLException
	{
		return getUserProfile(procId,name, password,6);
	}

	/**
	 * Runs its checks in order: password match, procedure id, inactivity based on last_login,
	 * password age, then it stamps today's date as last_login. A disabled account returns at once
	 * without the stamp. An expired password only flags the user, and the method still goes on to
	 * update last_login.
	 */
	public ISASUser getUserProfile(String procId, String name, String password, int mesirin) 
								throws ISASMisuseException, ISASUserUnknowException,
									ISASWrongPasswordException,
									DBMisuseException, DBSQLException
	{
		if (conn == null)
			throw new ISASMisuseException("Chiamato il metodo getUserProfile() su una connessione non attiva");
		DBRecord dbr = conn.readRecord("SELECT isas_uid, isas_pwd FROM isas_user " +
									"WHERE isas_kuser='" + escapeSql(name) + "'");
		if (dbr == null)
			throw new ISASUserUnknowException("L'utente '" + name +
												"' non e' registrato");
		// Plain string equality against the stored isas_pwd; no ISASUser is created until this
		// passes.
		if ( ! ((String)dbr.get("isas_pwd")).equals(password))
			throw new ISASWrongPasswordException("Password errata");

		Integer uid = (Integer)dbr.get("isas_uid");
		Integer pid = null ;
		DBRecord dbrData = null;
		DBRecord dbrProcuser = null;
		DBRecord dbrtemp = null;
		// This object is returned on every path below; the expiry checks only mark it through
		// ISASUtility.setScaduto.
		ISASUser tmp = new ISASUser(conn,procId, uid);
		
		Date attuale = new Date();
		GregorianCalendar attualeGreg = new GregorianCalendar();
		attualeGreg.setTime(attuale);

		// The numeric isas_pid is needed because isas_procuser rows are selected by both uid and
		// pid.
		dbrData = conn.readRecord("SELECT isas_pid FROM isas_proc WHERE isas_kproc='" + escapeSql(procId) + "'");
		if (dbrData == null)
			throw new ISASMisuseException("Errore leggendo la tabella isas_proc " +
											"con isas_kproc=" + procId);
		if (dbrData.get("isas_pid") == null)
			throw new ISASMisuseException("Il campo isas_proc.isas_pid risulta null " +
											"per la procedura " + procId);
		pid = (Integer)dbrData.get("isas_pid");
		try {
				// A failed read is logged and treated as no row, which skips both the inactivity
				// check and the final last_login update.
				dbrProcuser = conn.readRecord("SELECT * FROM isas_procuser " + 
						"WHERE isas_uid=" + uid + " and isas_pid=" + pid );
			} catch (Exception e) {
				LOG.error("Errore leggendo la tabella isas_procuser: " + e);
				dbrProcuser = null;
				}
		if (dbrProcuser != null) {
			/* Caso 2 - scadenza per numero di mesi utilizzo */
			boolean controlloUltimoLogin = true;
			
			Double checkDbl = ISASConf.getNumValue(conn, "CK_LAST_LOGIN");

			// The inactivity check runs when CK_LAST_LOGIN is absent or positive. A value of 0 or
			// below turns it off and leaves dbrtemp null, so last_login is not updated either.
			controlloUltimoLogin = ( checkDbl == null ) || ( ! (checkDbl <= 0) )  ;
						
		
			if (controlloUltimoLogin) {
				if( checkDbl != null ){
					// CK_LAST_LOGIN 3.0 sets mesival to 3; when the key is absent the field keeps
					// its current value, 6 on a fresh instance.
					mesival  = checkDbl.intValue();
					System.out.println("Check forzato a " + mesival + " mesi..."); 
				}					
				try {
					// Probes whether last_login can be read; if this throws, the user is returned
					// at once, skipping the password-age check and the update.
					dbrtemp = conn.readRecord("SELECT last_login FROM isas_procuser " +
													"WHERE isas_uid=" + uid + " and isas_pid=" + pid  );
				} catch (Exception e) {
					dbrtemp = null;
					LOG.error("ATTENZIONE: non è presente (o non è valorizzato) il campo 'last_login' nella tabella 'isas_procuser'");
					return tmp;
					}
				}
			
			if (dbrtemp != null)
			{
				// The date itself comes from the SELECT * row read earlier; the probe only decides
				// whether to look at it.
				if (dbrProcuser.get("last_login") != null) {
					GregorianCalendar dbGreg = new GregorianCalendar();
					dbGreg.setTime((Date)dbrProcuser.get("last_login"));
					// Example: with mesival 6 and a last login seven months ago, last login plus
					// six months is already past. The account is flagged 2 and returned without
					// updating last_login.
					dbGreg.add(Calendar.MONTH,mesival);
					if (attualeGreg.after(dbGreg)) {
						ISASUtility ut = new ISASUtility();
						ut.setScaduto(tmp, DISATTIVATO); 
						return tmp; }
					}
				}
			}
		
		/*
		 *	FETCH TERMINI CONTROLLO SCADENZA PASSWORD
		 */  
		/* Caso 3 - scadenza della password */
			String check = ISASConf.getTxtValue(conn, "CK_PWD_EXPIRED");
			// The check is on unless CK_PWD_EXPIRED holds text starting with n or N. The month
			// count is read separately from the same key by getCK_PWD_EXPIRED.
			boolean controlloPasswordScaduta = ( check == null ) || (! check.toLowerCase().startsWith("n") ) ;
		if (controlloPasswordScaduta) {
		 	// Attenzione, si puo' verificare l'eccezione
			try {
				dbrData = conn.readRecord("SELECT isas_user.pwd_last_change FROM isas_user " + 
						"WHERE isas_user.isas_uid=" + uid );
			} catch (Exception e) {
				LOG.error("getUserProfile(): Errore leggendo pwd_last_change utente '" + uid + "': " + e);
				dbrData = null;
				}
			// If pwd_last_change cannot be read, the user is returned unflagged and last_login is
			// not updated.
			if (dbrData == null)
				return tmp;
			// A password that was never changed counts as expired.
			if (dbrData.get("pwd_last_change") == null) {
				ISASUtility ut = new ISASUtility();
				ut.setScaduto(tmp, SCADUTO);
				} else {
					GregorianCalendar dbGreg = new GregorianCalendar();
					dbGreg.setTime((Date)dbrData.get("pwd_last_change"));
					// Example: with mesirin 6 and no positive CK_PWD_EXPIRED number, a change
					// eight months ago plus six months is past, so the user is flagged 1 and
					// processing continues to the update.
					dbGreg.add(Calendar.MONTH,getCK_PWD_EXPIRED(mesirin));
					if (attualeGreg.after(dbGreg)) {
						ISASUtility ut = new ISASUtility();
						ut.setScaduto(tmp, SCADUTO);
					}
				}
		}

		/*	UTENTE ATTIVO.
		 *	UPDATE isas_procuser.last_login.
		 */
			
			if(dbrProcuser != null && dbrtemp != null){
				// Reached only when both the isas_procuser row and the last_login probe succeeded;
				// a failed update is logged and the login still succeeds.
				try {
						Date d = new Date();
						// Today's date as yyyy-MM-dd, which formatDbDate turns into the connected
						// database's date literal.
						SimpleDateFormat local_dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						String oggi = local_dateFormat.format(d);
						
						String s = "UPDATE isas_procuser SET last_login = " +
								conn.formatDbDate(oggi) +
								" WHERE isas_uid=" + uid + " and isas_pid=" + pid ;
						
						conn.execSQL(s);
				}catch (Exception ex){
						LOG.error("getUserProfile(): errore su last_login aggiornando la data validita: " + ex);
				}
			}
			return tmp;
	}

	/**
	* crea una Hashtable utente
	* @param procId identificativo della procedura
	* @param dn dn utente
	*/
	public Hashtable getHashtableUser(String procId, String dn) 
								throws ISASMisuseException, ISASUserUnknowException,
									ISASWrongPasswordException,
									DBMisuseException, DBSQLException
	{
		if(conn==null)
			throw new ISASMisuseException("Chiamato il metodo getUserProfile() su una connessione non attiva");
		// Maps a directory dn to its user through isas_user_dn; the table holds keys user,
		// password and descrizione.
		DBRecord dbr= conn.readRecord("SELECT isas_user.isas_kuser, isas_user.isas_pwd, isas_user.isas_descr FROM isas_user, isas_user_dn " + 
							"WHERE isas_user_dn.isas_dn='" + escapeSql(dn) + "' AND " +
							"isas_user_dn.isas_uid=isas_user.isas_uid");
		if(dbr==null)
			throw new ISASUserUnknowException("L'utente con dn='" + dn + "' non e' registrato");
		Hashtable tmp = new Hashtable();
		tmp.put("user",dbr.get("isas_kuser"));
		tmp.put("password",dbr.get("isas_pwd"));
		tmp.put("descrizione",dbr.get("isas_descr"));
		return tmp;
	}

	/**
	* descrizione di uid
	* @param uid user id
	*/
	public String uidDesc(Integer uid) throws ISASMisuseException, ISASUserUnknowException,
									DBMisuseException, DBSQLException
	{
		if (conn == null)
			throw new ISASMisuseException("Chiamato il metodo userDesc() su una connessione non attiva");
		// An unknown uid throws ISASUserUnknowException instead of returning null.
		DBRecord dbr = conn.readRecord("SELECT isas_descr FROM isas_user WHERE isas_uid=" + uid);
		if (dbr == null)
			throw new ISASUserUnknowException("L'utente " + uid + " non e' registrato");
		return (String)dbr.get("isas_descr");
	}

	/**
	* descrizione di gid
	* @param gid group id
	*/
	public String gidDesc(Integer gid) throws ISASMisuseException, ISASGroupUnknowException,
									DBMisuseException, DBSQLException
	{
		if (conn == null)
			throw new ISASMisuseException("Chiamato il metodo groupDesc() su una connessione non attiva");
		DBRecord dbr = conn.readRecord("SELECT isas_descr FROM isas_group WHERE isas_gid=" + gid);
		if (dbr == null)
			throw new ISASGroupUnknowException("Il gruppo " + gid + " non e' registrato");
		return (String)dbr.get("isas_descr");
	}

}
