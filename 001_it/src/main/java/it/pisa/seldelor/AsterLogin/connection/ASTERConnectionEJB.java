/*
 * Authenticates users against the isas_user table and serves the data a procedure-launcher login
 * needs: the list of procedures a user may open, password change and expiry checks, reminder-email
 * data and the security question, news, configuration values and per-procedure last-access dates.
 * Every operation opens its own ISASConnection through gprsLogin with the static connCache and
 * ISASPROP, runs SQL in which user-supplied text is quoted with escapeSql, and in a finally block
 * closes the connection and passes it to close, which releases it to the cache. The only instance
 * state is logPassword, which fintaLogin refreshes on each call and which decides whether
 * passwords reach the access log. getList relies on filtra and
 * disabilitaProcedureScaduteAggiornaAdmins, setNewPassword on pwdCorretta then aggiornaPwdDb, and
 * isValidPassword on rinnovaPwdDb and isPwdNull.
 */
package it.pisa.seldelor.AsterLogin.connection;

import it.pisa.seldelor.AsterLogin.bean.Messages;
import it.pisa.seldelor.AsterLogin.util.DateOp;
import it.pisa.seldelor.AsterLogin.util.GestioneDatiPersonali;
import it.pisa.seldelor.gprs2.GprsClassMother;
import it.pisa.seldelor.gprs2.UnlimitedContainer;
import it.pisa.seldelor.isas2.ISASConf;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASConnectionCache;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASLogger;
import it.pisa.seldelor.isas2.ISASProperties;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.logs.scriviLog;
import it.pisa.seldelor.profile2.myLogin;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * EJB che si occupa di fare la autenticazione dell'utente.
 *
 * Effettua anche la gestione del cambio password e della lista delle
 * applicazioni abilitate per l'utente.
 */
public class ASTERConnectionEJB extends GprsClassMother {
  /**
   * Recomputed by fintaLogin on every call from the existence of a marker file; when true, the
   * text given to ISASLogger.login is "user|password" instead of only the user, and on a wrong
   * password the stored password is appended as well. Because it is an instance field, the value
   * read by one login stays until the next fintaLogin on the same instance.
   */
  private boolean logPassword = false;

  /** Prefisso dei messaggi di log relativi alle connessioni. */
  private static final String prefixC = "[CONNXYZ] ";

	/**
	 * Searched anywhere inside isas_url, not only as the whole value; getList removes every
	 * procedure whose URL contains it before the list is built.
	 */
	private static final String NON_MOSTRARE = "NO-ASTER-LOGIN";
	/**
	 * Static, so every instance of the class shares one cache; each method passes it both to
	 * gprsLogin and, through close, to super.logout, and destroy stops its cleaner.
	 */
	protected static final ISASConnectionCache connCache = new ISASConnectionCache(10);
	protected static final UnlimitedContainer unlcont = new UnlimitedContainer(60);
	/**
	 * Static properties object read by every gprsLogin call in the class and by IsasSetup, loaded
	 * from a fixed file on the server.
	 */
	protected static final ISASProperties ISASPROP =
		new ISASProperties(
										1,
							"/home/seldelor/applicazioni/aster/isas.properties"
		);
	/**
	 * Prefix for debugMessage and the procedure code that filtra removes from the launcher list,
	 * except when it is the first entry.
	 */
	protected static final String appName = "ASTER";
	/**
	 * Passed only by procedureLogIn as the extra gprsLogin argument; every other method calls the
	 * gprsLogin variant without it.
	 */
	protected static int mesirin = 3;

	/** Mesi di validita' di una procedura dall'ultimo accesso. */
	public static int VALIDITY_MONTHS_PROC = 6;

	/**
	 * Administrator name given to each gprsLogin call and to ISASLogger for every login and logout
	 * record.
	 */
	protected final static String ISASADM = "ISASADM";
	/**
	 * Guest credentials open every connection; the password typed by the user never opens a
	 * connection, it is only compared in Java with isas_pwd.
	 */
	protected final static String GUEST_USR = "GUEST";
	protected final static String GUEST_PWD = "GUEST";
	
	/**
	 * Forwards the data-source settings to gprsIsasSetup together with ISASPROP, the same
	 * properties object that every later gprsLogin call reads.
	 */
	protected void IsasSetup(
					String dsn,
					String user,
					String pass,
					String type,
					String driver,
					String connection
	) {
		super.gprsIsasSetup(
										ISASPROP,
										dsn,
										user,
										pass,
										type,
										driver,
										connection
		);
	}

	/**
	 * Registra il logout dell'utente.
	 * @param ml
	 */
	protected void logOut(myLogin ml) {
		// Starts as null so the finally block still runs when procedureLogIn throws: the guarded
		// ic.close swallows the resulting exception and close returns at once on null.
		ISASConnection ic=null;

		try {
			// Opened with procedureLogIn, the same path fintaLogin uses, so login and logout
			// records go through the same gprsLogin variant.
			ic = procedureLogIn();
  		  scriviLog.scrivi(new StringBuffer("chiamo ISASLogger.logout(ic, ml.getUser()='").
  			    append(ml.getUser()).
  			    append("',  ASTERConnectionEJB.ISASADM=").
  			    append(ASTERConnectionEJB.ISASADM). append(");").toString());
			ISASLogger.logout(ic, ml.getUser(), ASTERConnectionEJB.ISASADM);
		} catch (Throwable ee) {
			// Any failure, including the connection itself, is logged at level 3 and swallowed;
			// logOut never throws to its caller.
			scriviLog.scrivi("", ee, 3);
		} finally {
			// The connection is closed first and then handed to close, which releases it through
			// super.logout; every method of the class ends with these two steps in this order.
			try { ic.close(); } catch (Throwable t) {}
			close(ic);
		}
	}

	/**
	 * Wraps fintaLogin: an ISASException becomes a generic data-access Exception with its details
	 * only in the log, while any other Exception, such as the user-facing messages thrown by
	 * fintaLogin, reaches the caller unchanged.
	 */
	protected ISASConnection logInNuovo(myLogin ml, Hashtable h, Vector errMessages) throws Exception {
		debugMessage("logIn(user, passw): **** TEST UTENTI ****");
		try {
			return fintaLogin(ml, h, errMessages);
		} catch (ISASException ew) {
			scriviLog.scrivi(ew.getMessage(), ew, 3);
			throw new Exception("Errore accedendo alla base dati");
		}
	}

	/**
	 * The caller owns the returned connection and must close it; it differs from the other
	 * gprsLogin calls in the class only by the mesirin argument.
	 */
	protected ISASConnection procedureLogIn() throws Exception {
		ISASConnection ic = gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD, mesirin);
		
		scriviLog.scrivi(new StringBuffer(prefixC).append("procedureLogIn(); ic='").append(ic).append("'").toString());
		return ic;
	}

	/**
	 * Si occupa di fare il login dell'utente.
	 * Recupera i dati utente dalla tabella con i dati di login (isas_user),
	 * verifica la password e l'intervallo di validita' dell'utente.
	 * Ogni tentativo viene registrato con ISASLogger; se l'accesso fallisce
	 * viene lanciata un'eccezione, altrimenti i dati dell'utente vengono
	 * memorizzati nell'HashTable passata.
	 * @param ml      l'oggetto per trattare le informazioni sull'utente.
	 * @param h       l'HashTable di parametri.
	 * @param errVect il vettore dei messaggi di errore.
	 * @return        la connessione al database.
	 */
	private ISASConnection fintaLogin(
					myLogin ml,
					Hashtable h,
					Vector errVect
	) throws Exception {
  	// The password is written as a fixed mask here whatever logPassword says.
  	scriviLog.scrivi(new StringBuffer("fintaLogin( '").
  			append(ml.getUser()).
  			append("', '").
  			append("***").
  			append("', '***')").toString(), 0);
		ISASConnection ic = null;
		try {
    	// h carries the request parameters in and, on success, the user's columns out.
    	scriviLog.scrivi(new StringBuffer("AC_EJB e h=").
    			append(h.toString()).toString());
			//Controllo se ho ricevuto un indirizzo ip, per il login
			String ipAddress = "";
			// A missing key, a null value and a blank value all become "", so ISASLogger.login
			// always receives a non-null address.
			if (h.containsKey("ip_address"))
				ipAddress = (String)h.get("ip_address");
			if (ipAddress == null || ipAddress.trim().length() <= 0)
				ipAddress = "";
    	scriviLog.scrivi(new StringBuffer("AC_EJB e ipAddress=").
    			append(ipAddress).toString());
			// The connection is opened before the field checks so that even attempts with empty
			// fields are recorded through ISASLogger.
			ic = procedureLogIn();
      // Il valore logPass viene 'linkato al sistema' se c'e' il file.
      try {
        // Checked on every login, so creating or deleting the file changes logging at the next
        // attempt; an exception here leaves the previous value.
        logPassword = new File("/home/seldelor/applicazioni/asterLogin/logPassword").
          exists();

        scriviLog.scrivi(new StringBuffer("logPassword?").
                append(logPassword).toString());
      } catch (Exception ex) {
      }

      // Text recorded with each attempt: "user|password" when logPassword is set, only the user
      // otherwise, "" when ml is null.
      String toLog = ml != null ?
          (logPassword ?
          		new StringBuffer(String.valueOf(ml.getUser())).
          			append("|").
          			append(ml.getPassword()).toString() :
          		ml.getUser()
          ) :
          "";

			// Each rejection path first records outcome "E" with ISASLogger.login and then throws;
			// the exception message is what the caller shows to the user.
			if (ml.getUser() == null || ml.getUser().equals("")) {
    		scriviLog.scrivi("MARTA fintaLogin login1");
				ISASLogger.login(ic, toLog, "E", ISASADM, ipAddress);
				throw new Exception("Valorizzare i campi 'Nome Utente' e 'Parola Chiave'");
			}//if ml_user = null || =""

			// Same message as for an empty user, so the user is not told which of the two fields
			// was empty.
			if (ml.getPassword() == null || ml.getPassword().equals("")) {
    		scriviLog.scrivi("MARTA fintaLogin login2");
				ISASLogger.login(ic, toLog, "E", ISASADM, ipAddress);
				throw new Exception("Valorizzare i campi 'Nome Utente' e 'Parola Chiave'");
			}//if get_password= null || =""

			//Devo andare a tirare l'utente indipendentemente dalla password
	    String myselect =  new StringBuffer("select * from isas_user where isas_user.isas_kuser='").
	    	append(escapeSql(ml.getUser())).append("'").toString();
 	    // The row is read by login name alone and the password is compared in Java below; an
 	    // unknown user and a wrong password both throw "Accesso non autorizzato", and only the
 	    // server log tells them apart.
 	    ISASRecord dbr = ic.readRecord(myselect);
 	    if (dbr == null) {
 	    	// Utente inesistente: accesso negato
 	    	scriviLog.scrivi(new StringBuffer("Login fallisce; non c'è l'utente='").
 	    			append(ml.getUser()).append("'").toString(), 1);
 	    	ISASLogger.login(ic, toLog, "E", ISASADM, ipAddress);
  			throw new Exception("Accesso non autorizzato");
 	    }//if dbr == null
      if (ml.getPassword() == null || ml.getPassword().equals("")) {
	      scriviLog.scrivi(new StringBuffer("La password per l'utente ").
	      		append(ml.getUser()).append(" è nulla o vuota...").toString(), 2);
      }
      // The user, the typed password and isas_descr (or "" when null) are stored in ml before the
      // password and validity checks, so ml is filled even when the attempt is then rejected.
      ml.put(
      				ml.getUser(),
      				ml.getPassword(),
      				dbr.get("isas_descr") != null ? (String) dbr.get("isas_descr") : ""
      );
	    if (ml.getPassword() != null) {
        // Plain case-sensitive equality against isas_pwd as stored; a null stored password never
        // equals the non-empty input, so such a user cannot log in.
        if (!ml.getPassword().equals((String)dbr.get("isas_pwd"))) {
        	scriviLog.scrivi(new StringBuffer("Login fallisce; password sbagliata per l'utente='").
        			append(ml.getUser()).
        			append("'").toString(), 1);
          // With logPassword set, the logged text becomes user|typed|stored, with the stored
          // password after a second "|".
          ISASLogger.login(ic, new StringBuffer(String.valueOf(toLog)).
          		append(logPassword ? new StringBuffer("|").append(dbr.get("isas_pwd")).toString() : "").toString(),
          		"E", ISASADM, ipAddress);
          throw new Exception("Accesso non autorizzato");
        }//if pwd sbagliata
			  

        // Legge le date di inizio/fine validita'.
        // Controlla che la data di oggi sia compresa tra esse.
        // Se non c'e' data di inizio vuol dire che vale da sempre;
        // se non c'e' data di fine vuol dire che non termina mai;
        // se c'e', la fine e' compresa! 
        Date inizio = null;
        // Any failure here, such as a null column making inizio.getTime() throw or a value that is
        // not a Date, is swallowed and leaves inizio null, which the next step turns into "valid
        // since always".
        try {
        	inizio = (Date) dbr.get("data_inizio_validita");
        	
        	scriviLog.scrivi(new StringBuffer("millisecondi inizio ").
        			append(inizio.getTime()).
        			append(" offset ").
        			append(inizio.getTimezoneOffset()).toString());
        	// The time fields are reset so that the start is compared with today at day level
        	// rather than at the exact stored time.
        	Calendar cal =  Calendar.getInstance();
        	cal.setTimeInMillis(inizio.getTime());
			  cal.set(Calendar.HOUR,        0);
			  cal.set(Calendar.MINUTE,      0);
			  cal.set(Calendar.SECOND,      0);
			  inizio = new Date(cal.getTimeInMillis());

        	scriviLog.scrivi(new StringBuffer("millisecondi inizio ").
        			append(inizio.getTime()).
        			append(" offset ").
        			append(inizio.getTimezoneOffset()).toString());
        	
        	
        	
        } catch (Exception e) {}
        // Epoch zero as start means the account is valid from any date.
        if (inizio == null)
        	inizio = new Date(0);
        Date fine = null;
        try {
        	fine = (Date) dbr.get("data_fine_validita");
        } catch (Exception e) {}
        // No end date gives Long.MAX_VALUE, an account that never expires; otherwise 86400000 ms
        // minus 1, one day less a millisecond, is added so the whole end day stays valid: an end
        // stored at 00:00 becomes 23:59:59.999 of the same day.
        if (fine == null)
        	fine = new Date(Long.MAX_VALUE);
        else
        	fine = new Date(fine.getTime() + 86400000L - 1);
        // Today is taken as a java.sql.Date and its time fields are reset before the comparison
        // with the validity interval.
        Date oggi = new Date(new java.util.Date().getTime());
      	Calendar cal =  Calendar.getInstance();
      	cal.setTimeInMillis(oggi.getTime());
		  cal.set(Calendar.HOUR,        12);
		  cal.set(Calendar.MINUTE,      0);
		  cal.set(Calendar.SECOND,      0);
		  oggi = new Date(cal.getTimeInMillis());

    	scriviLog.scrivi(new StringBuffer("millisecondi oggi ").
    			append(oggi.getTime()).
    			append(" offset ").
    			append(oggi.getTimezoneOffset()).toString());
        
        // Rejected when the start is after today or today is after the end; a today equal to
        // either bound is accepted.
        boolean fuoriIntervallo = inizio.after(oggi) || oggi.after(fine);
        if (fuoriIntervallo) {
        	scriviLog.scrivi(new StringBuffer("Login fallisce;; l'utente='").
        			append(ml.getUser()).
        			append("' con intervallo validità scaduto [").
        			append(inizio).append(", ").append(fine).
        			append("] -> ").append(oggi).toString(), 1);
        	scriviLog.scrivi( new StringBuffer(
					"inizio.after(oggi) || oggi.after(fine) ="
					).append( inizio.after(oggi)).
						append( "||" ).
						append( oggi.after(fine) ).
					 toString(), 1);
        	
    		  scriviLog.scrivi( "MARTA fintaLogin login5" );


    		  // Validity-interval failures are recorded with outcome "X", unlike the "E" used for
    		  // missing fields, unknown user and wrong password.
    		  ISASLogger.login(ic, toLog, "X", ISASADM, ipAddress);
    		  throw new Exception("Accesso non autorizzato");
        }//if fuori validita'
 	    } else {
 	    	// Branch for a null typed password: it records "E" and throws a distinct message.
 	    	scriviLog.scrivi(new StringBuffer("fintaLogin fallisce; non c'è password per l'utente '").
 	    			append(ml.getUser()).append("'").toString(), 1);
 	    	scriviLog.scrivi("MARTA fintaLogin login8");
 	    	ISASLogger.login(ic, toLog, "E", ISASADM, ipAddress);
 	    	throw new Exception("Password assente...");
 	    }//se la password deve essere corretta...

	    // Cosi' il log di avvenuto accesso viene scritto una volta sola.
      ISASLogger.login(ic, toLog, "L", ISASADM, ipAddress);

			// Copies every column of the user row into h under its column name, replacing any
			// request parameter with the same name, so the caller receives the user's data through
			// h.
			Enumeration e=dbr.getHashtable().keys();
			while (e.hasMoreElements()) {
				Object k = e.nextElement();
				h.put(k, dbr.get(k.toString()));
 		  scriviLog.scrivi(new StringBuffer("inserita chiave '").
 		  			append(k).
 		  			append("' con valore '").
 		  			append(dbr.get(k.toString())).
 		  			append("'").toString(), 0);
			}//while setta i parametri
			return ic;
		} finally {
			// Runs on success and on every exception path alike.
			try { ic.close(); } catch (Throwable t) {}
			close(ic);
		}
	}//fintaLogin

	// ===
	// == METODI AUSILIARI
	// ===

	protected void close(ISASConnection ic) {
		// The log line is written before the null test, so close(null) still leaves a trace and
		// otherwise does nothing.
		scriviLog.scrivi(new StringBuffer(prefixC).append("close(ISASConnection ic='").append(ic).append("')").toString());
		if (ic == null) return;
		// Releases the connection through the parent class with the shared cache.
		super.logout(connCache,  ic);
	}//close

	/**
	 * Writes at log level 0 with appName as prefix.
	 */
	public void debugMessage(String m) {
		scriviLog.scrivi(new StringBuffer(appName).append(": ").
			append(m).toString(), 0);
	}//debugMessage

	/** Raddoppia gli apici per inserire un valore in una stringa SQL. */
	private static String escapeSql(Object value) {
		// Doubles every single quote so the value cannot end the SQL literal it is placed in: a'b
		// becomes a''b. Objects go through toString; null stays null, and StringBuffer.append then
		// writes the text "null".
		return value == null ? null : value.toString().replace("'", "''");
	}//escapeSql


	/**
	 * Finds the user linked to a directory distinguished name through isas_user_dn and returns the
	 * joined row, or null when the dn is not linked. With update_scadenza true, pwd_last_change is
	 * set to the database's sysdate, so the password-expiry check in isValidPassword restarts from
	 * this login.
	 */
	protected ISASRecord getmyLoginFromDn(String dn, Vector errMessages, boolean update_scadenza) throws Exception {
 	  scriviLog.scrivi( "getmyLoginFromDn" );
		ISASConnection conn=null;

		try {
			conn = gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
		  scriviLog.scrivi(new StringBuffer(prefixC).append("getmyLoginFromDn(String dn='").
		    append(dn).append("', Vector errMessages), conn='").append(conn).append("'").toString());



	    String  myselect = new StringBuffer("select * from isas_user, isas_user_dn ").
	    	append("where isas_user_dn.isas_dn='").append(escapeSql(dn)).append("' and ").
	    	append("isas_user.isas_uid=isas_user_dn.isas_uid").toString();
 		  scriviLog.scrivi( new StringBuffer("getmyLoginFromDn myselect=").append(myselect).toString() );

 	    ISASRecord dbr = conn.readRecord(myselect);
 	    
 	    // The update runs only when a row was found, inside its own transaction committed before
 	    // returning; isas_uid is appended unquoted as a number.
 	    if(update_scadenza && dbr != null){
 	    	// Con login da LDAP aggiorna la data di ultimo cambio password
 	   	    scriviLog.scrivi( "aggiorno Credenziali ISAS in quanto loggato da LDAP" );
 	   	    String  sql = new StringBuffer("update isas_user set ").
				append("pwd_last_change = sysdate ").
				append("where isas_uid = ").append(dbr.get("isas_uid").toString()).toString();
					conn.startTransaction();
					conn.execSQL(sql);
					conn.commitTransaction();
 	    }
 	    
 	    return dbr;
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
	}//getmyLoginFromDn




	/**
	 * Builds the launcher list for user and returns a matrix of 5 rows whose column i describes
	 * procedure i: row 0 isas_kproc, 1 isas_url, 2 isas_descr, 3 set to "false" only for
	 * procedures disabled as expired (otherwise null), 4 asterlogin_auto_start. Procedures come
	 * through isas_procuser ordered by description; hidden and duplicate launcher entries are
	 * removed first, and text values are trimmed with null turned into "".
	 */
	protected String[][] getList(String user) throws Exception {
		ISASConnection conn=null;
		String [][]ris =null;

		try {
			conn=gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
	    scriviLog.scrivi(new StringBuffer(prefixC).append("getList(String user='").append(user).append("'), conn='").append(conn).append("'").toString());

			String myselect = new StringBuffer("select isas_proc.* from isas_user, isas_proc, isas_procuser ").
					append("where isas_procuser.isas_uid=isas_user.isas_uid AND ").
					append(" isas_procuser.isas_pid=isas_proc.isas_pid AND ").
					append(" isas_kuser='").append(escapeSql(user)).append("' ").
					append("order by isas_proc.isas_descr").toString();
			ISASCursor ic=null; Vector  vproc = null;
			try {
				// Cursor errors are logged and rethrown as an Exception that keeps the original as
				// cause.
				ic=conn.startCursor(myselect);
				vproc = ic.getAllRecord();
			} catch (Throwable t) {
				debugMessage("errore leggendo la lista");
				scriviLog.scrivi("", t, 3);
				throw new Exception(t.getMessage(), t);
			} finally {
				// The cursor is closed whether reading succeeded or not; closing errors are
				// ignored.
				try { if (ic != null) ic.close(); } catch (Throwable t) {}
			}

			// Toglie dalla lista le applicazioni il cui url le marca
			// come da non mostrare.

			try {
				// The loop walks backwards so remove(i) only shifts elements already visited; an
				// error stops the scan with the removals so far kept and is only logged.
				for (int i = vproc.size() - 1; i >= 0; i--) {
					String descr = (String) ((ISASRecord) vproc.elementAt(i)).getHashtable().get("isas_url");
					if (descr != null && descr.indexOf(NON_MOSTRARE) > -1) {
						scriviLog.scrivi(new StringBuffer("Non mostro l'app con indice ").
								append(i).toString(), 0);
						vproc.remove(i);
					}
				}
			} catch (Throwable ex) {
				scriviLog.scrivi("Errore eliminando un'applicazione", ex, 2);
			}
			// Runs after the hidden procedures are gone, so the duplicate launcher entries are
			// searched in the reduced vector.
			filtra(vproc, appName);
			// codici holds each isas_pid as text, in the same order as the columns of ris, for the
			// per-procedure queries of disabilitaProcedureScaduteAggiornaAdmins.
			String codici[] = new String[vproc.size()];
 	    	// Row 3 is not filled here; disabilitaProcedureScaduteAggiornaAdmins writes into it in
 	    	// place.
 	    	ris=new String[5][vproc.size()];

 	    	for(int i=0;i<vproc.size();i++) {
 					ris[0][i]=(String) ((ISASRecord) vproc.elementAt(i)).getHashtable().get("isas_kproc");
					ris[0][i] = ris[0][i] == null ? "" : ris[0][i].trim();

 					ris[1][i]=(String) ((ISASRecord) vproc.elementAt(i)).getHashtable().get("isas_url");
					ris[1][i] = ris[1][i] == null ? "" : ris[1][i].trim();

 					ris[2][i]=(String) ((ISASRecord) vproc.elementAt(i)).getHashtable().get("isas_descr");
					ris[2][i] = ris[2][i] == null ? "" : ris[2][i].trim();

 					ris[4][i]=(String) ((ISASRecord) vproc.elementAt(i)).getHashtable().get("asterlogin_auto_start");
					ris[4][i] = ris[4][i] == null ? "" : ris[4][i].trim();

  		    // Appended as an Object, so a null pid becomes the text "null".
  		    codici[i] = new StringBuffer().append(((ISASRecord) vproc.elementAt(i)).getHashtable().get("isas_pid")).toString();
 			}//For
 			boolean controlloUltimoLogin = true;
			String chiaveControllo = "CK_LAST_LOGIN";
 			String checkProcedureLastLogin = ISASConf.getTxtValue(conn, chiaveControllo);
 			// Expiry disabling stays on when the key is missing or its value begins with anything
 			// but N or n; only a value starting with N or n turns it off.
 			if ((checkProcedureLastLogin==null) || (!checkProcedureLastLogin.substring(0, 1).equalsIgnoreCase("N"))) {
 				controlloUltimoLogin = true;
 			} else {
 				controlloUltimoLogin = false;
 			}
 			// The flag is passed as disabilita: when true, expired procedures of
 			// non-administrators are marked; when false, administrators' last_login is moved
 			// forward instead.
 			disabilitaProcedureScaduteAggiornaAdmins(ris, user, vproc.size(), codici, VALIDITY_MONTHS_PROC, controlloUltimoLogin);
			return ris;
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
	}

	/**
	 * For each of the first dim procedures, reads the user's last_login for it and treats the
	 * procedure as expired when last_login plus valore months is before now. When disabilita is
	 * true, expired procedures of non-administrators get lista[3][i] = "false"; when false,
	 * administrators (owner uid in isas_proc or member of its isas_wgroup group) get last_login
	 * set 30 days ahead. With disabilita true administrators are neither marked nor extended;
	 * valore of zero or less returns before any query.
	 */
	private void disabilitaProcedureScaduteAggiornaAdmins(String lista[][], String user, int dim, String[] codici, int valore, boolean disabilita) throws Exception {
  		if (valore<=0) {
   		  scriviLog.scrivi(new StringBuffer("disabilitaProcedureScadute con valore ").
   			    append(valore).
   			    append(" - NON disabilita").toString(), 0);
  			return;
  		}
		ISASConnection conn=null;

		// Opened outside the try, so a failing gprsLogin reaches getList as an exception instead
		// of being logged here.
		conn = gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);

		scriviLog.scrivi(new StringBuffer(prefixC).
		  append("disabilitaProcedureScaduteAggiornaAdmins(String[][] lista, String user='").
			append(user).append("',").
			append("int dim, String[] codici, int valore, boolean disabilita)").
			append("(String user='").append(user).append("'), conn='").
			append(conn).append("'").toString());
 	  java.util.Date attuale = new java.util.Date();
 	  GregorianCalendar attualeGreg = new GregorianCalendar();
 	  attualeGreg.setTime(attuale);
    ISASRecord dbrtemp;
 	    GregorianCalendar attualePiuMese = new GregorianCalendar();
    // 86400000 ms is one day, so this is now plus 30 days.
    attualePiuMese.setTime(
    	new java.util.Date(attuale.getTime() + 86400000L * 30));
    try {
		for (int i=0;i<dim;i++) {
		  // Legge l'ultimo accesso sulla procedura, l'amministratore, l'utente corrente ed eventuale gruppo di amministratori
 		  dbrtemp = conn.readRecord( new StringBuffer("SELECT last_login, isas_user.isas_uid, isas_proc.isas_uid as admin FROM isas_procuser, isas_user, isas_proc ").
    		  append("WHERE isas_procuser.isas_uid=isas_user.isas_uid and isas_user.isas_kuser='").
    		  append(escapeSql(user)).append("'").
    		    append(" and isas_procuser.isas_pid=isas_proc.isas_pid and isas_proc.isas_pid=").
    		  append(codici[i]).toString());
 		  // A missing link or a null last_login leaves the procedure unchanged, so it is never
 		  // disabled.
 		  if (dbrtemp != null && dbrtemp.get("last_login") != null) {
 			  Object admin = dbrtemp.get("admin");
 			  Object myuid = dbrtemp.get("isas_uid");
 			  scriviLog.scrivi(new StringBuffer("Ultimo accesso: ").
 			  		append(dbrtemp.get("last_login")).
 			  		append(" l'admin della procedura è '").
 			  		append(admin).append("'").toString(), 0);
 	 	  	scriviLog.scrivi(new StringBuffer("myuid=").append(myuid).
 	 	  		append("; codici=").append(codici).
 	 	  		append("; conn=").append(conn).toString(), 0);
 			  GregorianCalendar dbGreg = new GregorianCalendar();
 	 	    dbGreg.setTime((java.util.Date)dbrtemp.get("last_login"));
 	 	  	// Example: valore 6 with a last access seven months ago gives a deadline one month
 	 	  	// ago, so the procedure is expired.
 	 	  	dbGreg.add(GregorianCalendar.MONTH, valore);
 	 	 	  if (attualeGreg.after(dbGreg)) {
 	 	 	  	// E' scaduto!
 	 	 	  	boolean isAdmin = false;
				// Administrator when the uid stored as the procedure's owner equals the user's
				// uid.
				if (isAdmin == false) isAdmin = admin != null && admin.equals(myuid);
		      scriviLog.scrivi(new StringBuffer("E' lui amministratore? ").
    			append(isAdmin).toString(), 0);
				if (isAdmin == false) {
  				// Otherwise the user counts as administrator when any row joins them through
  				// isas_wgroup to the procedure's group isas_gid.
  				dbrtemp = conn.readRecord(new StringBuffer("SELECT * FROM isas_wgroup, isas_proc WHERE isas_wgroup.isas_uid=").
    				append(myuid).append(" and isas_proc.isas_gid=isas_wgroup.isas_gid and isas_proc.isas_pid=").
    				append(codici[i]).toString());
  				isAdmin = dbrtemp != null;
		      scriviLog.scrivi(new StringBuffer("Fa parte del gruppo amministratori? ").
    			append(isAdmin).toString(), 0);
				}//if fa parte dell'amministratore
				// Only non-administrators are marked disabled, and only when disabling is on.
				if (!isAdmin && disabilita) {
  				lista[3][i] = "false";
				}
				if (isAdmin && !disabilita) {
				  // Amministratore: sposta in avanti la data di ultimo accesso
			      try {
			    	scriviLog.scrivi(new StringBuffer("Aggiungo a last_login 30 gg perché amministratore per la procedura ").
			          append(codici[i]).toString(), 1);
  				  ISASRecord dbrAgg = conn.readRecord(new StringBuffer("SELECT * FROM isas_procuser WHERE isas_procuser.isas_uid=").
    			    append(myuid).append(" and isas_procuser.isas_pid=").
    			    append(codici[i]).toString());
  				  // The stored date lies 30 days in the future, so this administrator's next
  				  // expiry is measured from it; a missing row makes dbrAgg null, and the resulting
  				  // error is caught and logged below.
  				  dbrAgg.put("last_login", new Date(attualePiuMese.getTime().getTime()));
  				  conn.writeRecord(dbrAgg);
   			  } catch (Throwable edx) {
   	 	      scriviLog.scrivi("Errore aggiornando la data di accesso per l'amministratore", edx, 3);
   		    }
				}//if è admin e va riabilitata
 			}
	      } else {
 	 	      scriviLog.scrivi("Nessun record come amministratore", 0);
    	  }
   		}//for (;;) istruzioni per il test della scadenza
    } catch(Throwable e) {
 	    // Any error ends the whole loop: procedures after the failing one keep their current
 	    // marks, and the error is logged at level 2 with a message about last_login.
 	    dbrtemp = null;
 	    scriviLog.scrivi("ATTENZIONE: non è presente (o non è valorizzato) il campo 'last_login' nella tabella 'isas_procuser'", e, 2);
    } finally {
  		try { conn.close(); } catch (Throwable t) {}
		close(conn);
    }
	}//disabilitaProcedureScadute

	/**
	 * Comparison is case-insensitive on the trimmed isas_kproc, and index 0 is never checked, so a
	 * matching first element stays: with nome ASTER, [ASTER, X, " aster "] becomes [ASTER, X].
	 */
	private void filtra(Vector v, String nome) {
		// Elimina dal vettore gli elementi (tranne il primo) che hanno un certo nome.
		for (int i = v.size() - 1; i > 0; i--) {
			String next=(String)((ISASRecord)v.elementAt(i)).getHashtable().get("isas_kproc");
			if (next != null) next = next.trim();
			if (nome.equalsIgnoreCase(next))
				v.remove(i);
		}
	}//filtra





	/**
	 * The database is touched only when every rule in pwdCorretta passes; error messages
	 * accumulate in errs for the caller to show.
	 */
	protected boolean setNewPassword(String user, String old, String new1, String new2, Vector errs) {
		// Valida la password. Se e' errata scrive un messaggio di errore e torna indietro!
		boolean ok = pwdCorretta(new1, new2, old, errs);
		if (ok) return aggiornaPwdDb(user, old, new1, new2, errs);
		else    return false;
	}//setNewPassword

	/**
	 * Sets pwd_last_change to the current date for user; returns true only when the row was
	 * written, false for an unknown user or any error, and never throws.
	 */
	protected boolean rinnovaPwdDb(String user) {
 	 	  	  	scriviLog.scrivi( new StringBuffer("Rinnova la scadenza della password per l'utente '").append(user).append("'").toString());

		boolean done = false;
		ISASConnection conn=null; ISASRecord dbrtemp;
		try {
			conn = gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
			scriviLog.scrivi(new StringBuffer(prefixC).append("rinnovaPwdDb(String user='").append(user).append("'), conn='").append(conn).append("'").toString());
			dbrtemp = conn.readRecord(new StringBuffer("SELECT * FROM isas_user WHERE isas_kuser='").append(escapeSql(user)).append("'").toString());
			if (dbrtemp != null) {
  			// The row is read again by its numeric isas_uid, and that second record is the one
  			// updated and written.
  			dbrtemp = conn.readRecord(new StringBuffer("SELECT * FROM isas_user WHERE isas_uid=").append(dbrtemp.get("isas_uid")).toString());
 	  			dbrtemp.put("pwd_last_change", new Date(new java.util.Date().getTime()));
	  			conn.writeRecord(dbrtemp);
		  		done = true;
 		  		scriviLog.scrivi( new StringBuffer("Rinnovata scadenza della password per l'utente '").append(user).append("'!!").toString());
		  		return done;
			} else {
				scriviLog.scrivi(new StringBuffer("L'utente '").
  					append(user).
  					append("' non presente sul DB! Impossibile aggiornare la sua password").
  					toString(), 2);
				return done;
			}
		} catch (Throwable ex) {
			scriviLog.scrivi("errore rinnovando la pwd", ex, 3);
			return done;
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
}//rinnovaPwdDb

	/**
	 * Writes new1 as isas_pwd and resets pwd_last_change only when old equals the stored password;
	 * an unknown user or a mismatch adds one generic message to errs and returns false.
	 */
	private boolean aggiornaPwdDb(String user, String old, String new1, String new2, Vector errs) {
		boolean done = false;
		ISASConnection conn=null; ISASRecord dbrtemp;
		try {
			conn = gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
  		scriviLog.scrivi(new StringBuffer(prefixC).append("aggiornaPwdDb(String user='").append(user).append("'), conn='").append(conn).append("'").toString());
			dbrtemp = conn.readRecord( new StringBuffer("SELECT * FROM isas_user WHERE isas_kuser='").append(escapeSql(user)).append("'").toString() );
			if (dbrtemp != null && old.equals((String)dbrtemp.get("isas_pwd"))) {
  			dbrtemp = conn.readRecord( new StringBuffer("SELECT * FROM isas_user WHERE isas_uid=").append(dbrtemp.get("isas_uid")).toString() );
  				// DBCHG Modificare la password!
  				dbrtemp.put("isas_pwd", new1);
 	  			dbrtemp.put("pwd_last_change", new Date(new java.util.Date().getTime()));
	  			conn.writeRecord(dbrtemp);
		  		done = true;
		  		return done;
			} else {
  				errs.add("Nome utente o password non corretta");
  				return done;
			}
		} catch (Throwable ex) {
			// A database error is only logged: the method returns false without adding anything to
			// errs.
			scriviLog.scrivi("", ex, 3);
			return done;
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
	}//aggiornaPwdDb


	/**
	 * Controlla che la password inserita sia corretta, ossia che:
	 * <ul>
	 *  <li>La password inserita sia diversa da null,
	 *  <li>La password sia lunga almeno 8 e al massimo 16 caratteri,
	 *  <li>Tutti i campi di inserimento di tale password sono uguali,
	 *  <li>La password inserita sia diversa da quella precedente.
	 * </ul>
	 * In questi casi viene tornato 'true', altrimenti nel Vector errs viene
	 * aggiunto un messaggio di errore e torna false;
	 * @param new1    il primo campo di inserimento della nuova password.
	 * @param new2    il secondo campo di inserimento della nuova password
	 * @param old     la precedente password.
	 * @param errs    il Vector in cui accodare il messaggio di errore e in base
	 *                al quale tornare 'true' o 'false'.
	 * @return        <code>true</code> - se tutto ok
	 *                <code>false</code> - altrimenti.
	 */
	private boolean pwdCorretta(String new1, String new2, String old, Vector errs) {
		// A null new1 returns at once; otherwise every rule is evaluated so errs can receive
		// several messages at once: new1 "abc" with new2 "abd" adds two, too short and not
		// matching. Lengths 8 and 16 are both accepted, and a null old never equals new1.
		boolean ok = true;
		if (new1 == null) {
			errs.add("E' necessario inserire la password");
			return false;
		}//if password null
    if (new1.length() < 8) {
      errs.add("E' necessario inserire una password di almeno 8 caratteri");
      ok = false;
    }
    if (new1.length() > 16) {
        errs.add("E' necessario inserire una password con al massimo 16 caratteri");
        ok = false;
      }
		if (!new1.equals(new2)) {
			errs.add("La password non coincide con quella ri-digitata");
			ok = false;
		}//if pwds diverse
		if (new1.equals(old)) {
			errs.add("La nuova password deve essere diversa da quella precedente");
			ok = false;
		}//if pwds uguali
		return ok;
	}//pwdCorretta


	/**
	 * Returns null unless MAIL_EXPOSED is set and, once trimmed and lower-cased, does not start
	 * with "n"; also null for an unknown user or any error. Otherwise the array is host, port,
	 * user email, sender, text, subject, question, with text and subject both read under
	 * MAIL_REMIND_TXT, one through getTxtValue and one through getObjValue, with defaults from
	 * GestioneDatiPersonali.
	 */
	protected String[] getEmailDataWithDomanda(String user) {
		ISASConnection conn=null;

		try {
			conn=gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
 			scriviLog.scrivi(new StringBuffer(prefixC).append("getEmailDataWithDomanda(String user='").append(user).append("'), conn='").append(conn).append("'").toString());
			String exposed = ISASConf.getTxtValue(conn, "MAIL_EXPOSED");
			boolean emailvuol = exposed != null && !exposed.trim().toLowerCase().startsWith("n");
			if (!emailvuol) return null;
			ISASRecord dbrData = null;
 	    try {
	 	    	dbrData = conn.readRecord(new StringBuffer("SELECT isas_user.isas_email, isas_user.isas_question FROM isas_user WHERE isas_user.isas_kuser='").append(escapeSql(user)).append("'").toString());
 	    } catch (Throwable e) {
 	    	scriviLog.scrivi(new StringBuffer("Errore leggendo pwd_last_change utente '").
 	    			append(user).append("': ").append(e).toString(), e, 3);
  			dbrData = null;
 	    }
 	    if (dbrData == null) {
   		  scriviLog.scrivi("ATTENZIONE: non è presente (o non è valorizzato) il campo 'isas_email' nella tabella 'isas_user'", 2);
   		  return null;
 	    }//if present email address
 	    String host = ISASConf.getTxtValue(conn, "MAIL_HOST");
 	    String port = ISASConf.getTxtValue(conn, "MAIL_PORT");
 	    String mitt = ISASConf.getTxtValue(conn, "MAIL_MITT");
 	    String text = Messages.getTxtValue(conn, "MAIL_REMIND_TXT",     GestioneDatiPersonali.defaultTxtEmail);
 	    String subj = Messages.getObjValue(conn, "MAIL_REMIND_TXT", GestioneDatiPersonali.defaultSubjectEmail);
 		  String txtDomanda = (String)dbrData.get("isas_question");
 		  // Default question used when the user has none; response accepts "bianco" as its answer
 		  // in that case.
 		  if (txtDomanda == null || txtDomanda.equals("")) {
 		  	txtDomanda = "Di che colore e' il cavallo bianco di Napoleone?";
 		  }
 	    return new String[]{host, port, (String)dbrData.get("isas_email"), mitt, text, subj, txtDomanda};
		} catch (Throwable exc) {
			scriviLog.scrivi("Errore in getEmail", exc, 3);
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
		return null;
	}//getEmailDataWithDomanda
	



	/**
	 * Checks the security answer trimmed and case-insensitively. When the user row is missing or
	 * its question is blank, the expected answer is "bianco", matching the default question of
	 * getEmailDataWithDomanda; otherwise it is isas_response, where a null value becomes the text
	 * "null". Errors return false.
	 */
	protected boolean response(String user, String response) {
			ISASConnection conn=null;

			try {
				conn=gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
				scriviLog.scrivi(new StringBuffer(prefixC).append("response(String user='").append(user).append("'), conn='").append(conn).append("'").toString());
	 	    ISASRecord dbrData;
	 	    try {
	 	    	dbrData = conn.readRecord(
	 	    			new StringBuffer("SELECT isas_user.isas_response,isas_user.isas_question  ").
	 	    			append("FROM isas_user WHERE isas_user.isas_kuser='").
	 	    			append(escapeSql(user)).append("'").toString());
	 	    } catch (Throwable e) {
	 	    	scriviLog.scrivi(new StringBuffer("Errore leggendo pwd_last_change utente '").
	 	    			append(user).append("': ").append(e).toString(), e, 3);
	  			return false;
	 	    }

	 	    String dom = dbrData == null ? null : (String)dbrData.get("isas_question"); 
	 	    
	 	    if (dbrData==null ||dom==null || dom.trim().equals("")){
  		    	return
		    		response != null &&
    				 (response.trim().equalsIgnoreCase("bianco"));
		    	}
	 	    	
		    	return
	    		dbrData != null && response != null &&
  				 response.trim().equalsIgnoreCase(
  				 		new StringBuffer().append(dbrData.get("isas_response")).toString().trim());

			} catch (Throwable exc) {
				scriviLog.scrivi("Errore in response", exc, 3);
			} finally {
				try { conn.close(); } catch (Throwable t) {}
				close(conn);
			}
			return false;
		}//response

	/**
	 * Returns false when the password has expired or the stored password is empty, true otherwise;
	 * a missing row or any error also yields true. CK_PWD_EXPIRED gives the months of validity,
	 * with null meaning VALIDITY_MONTHS_PROC. CK_LAST_LOGIN turns the expiry test off only when it
	 * equals N as a whole value, unlike getList, which looks only at its first character.
	 */
	protected boolean isValidPassword(String user) {
		ISASConnection conn=null;

		try {
			conn=gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
			scriviLog.scrivi(new StringBuffer(prefixC).append("isValidPassword(String user='").append(user).append("'), conn='").append(conn).append("'").toString());
	 	    ISASRecord dbrData;
	 	    try {
	 	    	dbrData = conn.readRecord(
	 	    			new StringBuffer("SELECT isas_user.pwd_last_change FROM isas_user WHERE isas_user.isas_kuser='").
	 	    			append(escapeSql(user)).append("'").toString());
	 	    } catch (Throwable e) {
	 	    	scriviLog.scrivi(new StringBuffer("Errore leggendo pwd_last_change utente '").
	 	    			append(user).append("': ").append(e).toString(), e, 3);
	 	    	dbrData = null;
	 	    }
	 	    if (dbrData == null) {
	 	    	scriviLog.scrivi("ATTENZIONE: non è presente (o non è valorizzato) il campo 'pwd_last_change' nella tabella 'isas_user'", 2);
	 	    	return true;
	 	    }
	 	    Double checkDbl = ISASConf.getNumValue(conn, "CK_PWD_EXPIRED");
	 	    String checkProcedureLastLogin = ISASConf.getTxtValue(conn, "CK_LAST_LOGIN");
	 	    scriviLog.scrivi(new StringBuffer("Controllo password?").append(checkDbl).toString(), 0);
	 	    // Con scadenza disattivata (valore <= 0) rinnova la data dell'ultimo cambio
	 	    if (checkDbl != null && checkDbl <= 0.0) {
	 	    	rinnovaPwdDb(user);
	 	    }
	 	    boolean controlloUltimoLogin = checkProcedureLastLogin == null ||
	 	    		!checkProcedureLastLogin.equalsIgnoreCase("N");
	 	    if (controlloUltimoLogin) {
	 	    	// A null value tests against the default months; a positive integer part tests
	 	    	// against that value. Example: 0.5 gives intValue 0, so the test is skipped, and
	 	    	// since 0.5 is above zero no renewal happens either.
	 	    	boolean testScadenza = checkDbl == null || checkDbl.intValue() > 0;
	 	    	// A missing last-change date counts as expired whenever the test is active.
	 	    	if (dbrData.get("pwd_last_change") == null && testScadenza) {
	 	    		scriviLog.scrivi("Imposta password scaduta perché data nulla", 0);
	 	    		return false;
	 	    	}
	 	    	if (testScadenza) {
	 	    		java.util.Date attuale = new java.util.Date();
	 	    		GregorianCalendar attualeGreg = new GregorianCalendar();
	 	    		attualeGreg.setTime(attuale);
	 	    		GregorianCalendar dbGreg = new GregorianCalendar();
	 	    		dbGreg.setTime((java.util.Date)dbrData.get("pwd_last_change"));
	 	    		// Example: CK_PWD_EXPIRED 3 with the last change four months ago gives a
	 	    		// deadline one month ago, so false is returned.
	 	    		dbGreg.add(GregorianCalendar.MONTH, checkDbl != null ? checkDbl.intValue() : VALIDITY_MONTHS_PROC);
	 	    		if (attualeGreg.after(dbGreg)) {
	 	    			scriviLog.scrivi("Imposta password scaduta", 0);
	 	    			return false;
	 	    		}
	 	    	}
	 	    }
	 	    // Reached when the expiry test passed or was skipped; an empty or missing stored
	 	    // password still makes the result false.
	 	    if (!isPwdNull(user, conn)) {
	 	    	return true;
	 	    }
		} catch (Throwable exc) {
			scriviLog.scrivi("Errore in isValidPassword", exc, 3);
			return true;
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
		return false;
	}//isValidPassword

	/**
	 * A missing row, a null or "" isas_pwd, and any error all count as an empty password and
	 * return true.
	 */
	private boolean isPwdNull(String user, ISASConnection conn) {
		try {
			ISASRecord dbrData = conn.readRecord(
					new StringBuffer("SELECT isas_user.isas_pwd FROM isas_user WHERE isas_user.isas_kuser='").
					append(escapeSql(user)).append("'").toString());
			return dbrData == null || dbrData.get("isas_pwd") == null || "".equals(dbrData.get("isas_pwd"));
		} catch (Throwable exc) {
			scriviLog.scrivi("Errore in isPwdNull", exc, 3);
			return true;
		}
	}//isPwdNull

	/**
	 * Writes nuovaPwd without the pwdCorretta rules and without touching pwd_last_change, so
	 * expiry still counts from the earlier change; an unknown user changes nothing. Errors are
	 * logged and rethrown with the original as cause.
	 */
	protected void forzaCambioPassword(String user, String nuovaPwd) throws Exception {
		ISASConnection conn=null;
		try {
			conn = gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
			scriviLog.scrivi(new StringBuffer(prefixC).append("forzaCambioPassword(String user='").append(user).append("'), conn='").append(conn).append("'").toString());
			ISASRecord dbrtemp = conn.readRecord(new StringBuffer("SELECT * FROM isas_user WHERE isas_kuser='").append(escapeSql(user)).append("'").toString());
			if (dbrtemp != null) {
				dbrtemp.put("isas_pwd", nuovaPwd);
				conn.writeRecord(dbrtemp);
			}
		} catch (Throwable e) {
			scriviLog.scrivi(new StringBuffer("Errore forzando la password per l'utente '").
					append(user).append("'").toString(), e, 3);
			throw new Exception(e.getMessage(), e);
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
	}//forzaCambioPassword

	/**
	 * Stops the cleaner of the static cache, which affects every instance of the class; errors are
	 * logged, not thrown.
	 */
	public void destroy() {
		try {
			connCache.destroyCleaner();
			scriviLog.scrivi("ASTERConnectionEJB.destroy() -> Distrutto il cleaner", 1);
		} catch (Throwable e) {
			scriviLog.scrivi("ASTERConnectionEJB.destroy() -> Errore nel destroy", e, 3);
		}
	}//destroy

	// Estrae protocollo, host e primo elemento del percorso da un url di prova.
	public static final void main(String[] args) throws Exception {
		String qualeUrl = "http://203.0.113.10:980/Sins/sins/sins.html";
		String pathUrlAbs = qualeUrl;
		try {
			// Splitting on "/" drops the "//" after the protocol, which the rebuild adds back:
			// protocol, host with port and the first path element. A URL with fewer than three
			// tokens makes nextToken throw and leaves pathUrlAbs as the whole URL.
			StringTokenizer st = new StringTokenizer(qualeUrl, "/");
			pathUrlAbs = new StringBuffer(String.valueOf(st.nextToken())).append("//").
					append(st.nextToken()).append("/").append(st.nextToken()).toString();
		} catch (Throwable e) {}
	}//main

	/**
	 * ht must hold isas_kuser of an existing user, otherwise dbr is null and the
	 * NullPointerException reaches the caller. Every entry of ht is written as a column of that
	 * user's row, and ht is then replaced by the row as read back.
	 */
	protected void save(Hashtable ht) throws Exception {
		ISASConnection conn=null;
		try {
			conn=gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
			scriviLog.scrivi(new StringBuffer(prefixC).append("save(Hashtable ht), conn='").append(conn).append("'").toString());
			String myselect = new StringBuffer("select * from isas_user where isas_kuser='").
					append(escapeSql(ht.get("isas_kuser"))).append("'").toString();
			ISASRecord dbr = conn.readRecord(myselect);
			// The row is read again by numeric isas_uid, and this same query is reused after the
			// write to read the saved values.
			myselect = new StringBuffer("select * from isas_user where isas_uid=").append(dbr.get("isas_uid")).toString();
			dbr = conn.readRecord(myselect);
			Enumeration e = ht.keys();
			while (e.hasMoreElements()) {
				Object k = e.nextElement();
				dbr.put(k.toString(), ht.get(k));
			}
			conn.writeRecord(dbr);
			// Rilegge il record salvato e lo riporta nell'Hashtable
			dbr = conn.readRecord(myselect);
			// Cleared before refilling, so keys that are not columns of the row are gone once the
			// method returns.
			ht.clear();
			e = dbr.getHashtable().keys();
			while (e.hasMoreElements()) {
				Object k = e.nextElement();
				ht.put(k.toString(), dbr.get(k.toString()));
			}
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
	}//save

	/**
	 * Returns the configured text, or defaultValue when the key has no value or any error occurs.
	 */
	public String getConf(String key, String defaultValue) {
		ISASConnection conn=null;

		try {
			conn=gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
			scriviLog.scrivi(new StringBuffer(prefixC).append("getConf(String key='").append(key).append("', ").append("String defaultValue), conn='").append(conn).append("'").toString());
			String v = ISASConf.getTxtValue(conn, key);
			return (v != null) ? v : defaultValue;
		} catch (Throwable exc) {
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
		return defaultValue;
	}//getConf

	/**
	 * Restituisce le news con scadenza successiva alla data indicata,
	 * ordinate per peso e per identificativo decrescenti.
	 */
	protected Vector getNewsDelGiorno(java.util.Date daData) throws Exception {
	  // Selects news whose scadenza is strictly after daData, heaviest first and, at equal weight,
	  // the highest idrecord first.
	  final String sql = new StringBuffer("select * from isas_news ").
	    	append("where scadenza>").toString();
	  final String order = "order by peso desc, idrecord desc";
	  
	  ISASConnection conn=null;
	  
	  Vector ris = null;
	  
	  ISASCursor ic = null;
		try {
			// The date is turned into JDBC text and then into a literal through conn.formatDbDate,
			// so the SQL date syntax follows the connection.
			final String dtOggi = DateOp.jdbcFormat(daData);
			conn=gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
			scriviLog.scrivi(new StringBuffer(prefixC).append("getNewsDelGiorno(), conn='").append(conn).append("'").toString());


			final String myselect = new StringBuffer(
					sql).append(conn.formatDbDate(dtOggi)).append(" ").append(order).toString();
			
			
			ic = conn.startCursor(myselect);
	 	  ris = ic.getAllRecord();
			
		} finally {
			// ic is still null when startCursor failed, so each close sits in its own guard; the
			// exception itself reaches the caller.
			try { ic.close(); } catch (Throwable t) {}
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
		
		return ris;
  }//getNewsDelGiorno
  
	/**
	 * Returns the conf_txt stored under AMBIENTE_LABEL, or null when the row is missing, since the
	 * resulting exception is caught and logged, or on any other error.
	 */
	protected String getScrittaAmbienteEsecuzione() {
		ISASConnection conn=null;
		ISASRecord ml = null;
		String ris = null;
		try {
			conn=gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
			scriviLog.scrivi(new StringBuffer(prefixC).append("getScrittaAmbienteEsecuzione(), conn='").append(conn).append("'").toString());
			String myselect = "select * from isas_conf where conf_key='AMBIENTE_LABEL'";
			ml = conn.readRecord(myselect);
ris = (String)ml.get("conf_txt");
    } catch (Throwable ex) {
      scriviLog.scrivi("Errore in getScrittaAmbienteEsecuzione", ex, 3);

		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
		return ris;
	}

	/**
	 * Returns the isas_url of the procedure with code idApplicazione linked to user, or null when
	 * the link does not exist, the read fails or the url is null; only the connection itself can
	 * make it throw.
	 */
	protected String getUrlApplicazione(String user, String idApplicazione) throws Exception {
		ISASConnection conn=null;
		String urlApplicazione=null;

		scriviLog.scrivi( " getUrlApplicazione " );
		
		try {
			conn=gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
			scriviLog.scrivi(new StringBuffer(prefixC).append("getUrlApplicazione(String user='").
				append(user).append("',").
				append("String idApplicazione), conn='").append(conn).append("'").toString());

			String myselect = new StringBuffer("select isas_proc.* from isas_user, isas_proc, isas_procuser ").
					append("where isas_procuser.isas_uid=isas_user.isas_uid AND ").
					append(" isas_procuser.isas_pid=isas_proc.isas_pid AND ").
					append(" isas_kuser='").append(escapeSql(user)).append("' AND ").
					append(" isas_kproc ='").append(escapeSql(idApplicazione)).append("' ").
					append("order by isas_proc.isas_descr").toString();
			scriviLog.scrivi( new StringBuffer(" getUrlApplicazione myselect ").append(myselect).toString() );

					try {
						ISASRecord dbr = conn.readRecord(myselect);
						scriviLog.scrivi(new StringBuffer(" ht recupertaa ").append(dbr.getHashtable()).toString());
	          urlApplicazione = (String)dbr.get("isas_url");
					} catch (Throwable t) {
						debugMessage("getUrlApplicazione errore leggendo la lista ");
						scriviLog.scrivi("", t, 3);
					}

		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}

		return urlApplicazione;
	}
	
	
	/**
	 * Starts from true and becomes false only when a last_login exists and last_login plus
	 * VALIDITY_MONTHS_PROC months is not before now; no link, a null last_login or any read error
	 * keeps the procedure expired. The connection is opened before the try, so a failing gprsLogin
	 * propagates.
	 */
	protected boolean isProceduraScaduta(String proc, String user) throws Exception {
		boolean isScaduta = true;
		ISASConnection conn=null;
		conn = gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);

		scriviLog.scrivi(new StringBuffer(prefixC)
				.append("isProceduraScaduta(String user='").
			append(user).append("',").
			append("String idApplicazione), conn='").append(conn).append("'").toString());
		java.util.Date attuale = new java.util.Date();
		GregorianCalendar attualeGreg = new GregorianCalendar();
		attualeGreg.setTime(attuale);
		GregorianCalendar attualePiuMese = new GregorianCalendar();
		attualePiuMese.setTime(
				new java.util.Date(attuale.getTime() + 86400000L * 30));
		try {
			String myselect = new StringBuffer("SELECT last_login, isas_user.isas_uid, isas_proc.isas_uid as admin FROM isas_procuser, isas_user, isas_proc ").
					append("WHERE isas_procuser.isas_uid=isas_user.isas_uid and isas_user.isas_kuser='").
					append(escapeSql(user)).append("'").
					append(" and isas_procuser.isas_pid=isas_proc.isas_pid and isas_proc.isas_kproc='").
					append(escapeSql(proc)).append("'").toString();
			scriviLog.scrivi(new StringBuffer("isProceduraScaduta myselect =").
					append(myselect).toString(), 0);
			ISASRecord dbrtemp = conn.readRecord(myselect);
			if (dbrtemp != null && dbrtemp.get("last_login") != null) {
				Object admin = dbrtemp.get("admin");
				Object myuid = dbrtemp.get("isas_uid");
				scriviLog.scrivi(new StringBuffer("Ultimo accesso: ").
						append(dbrtemp.get("last_login")).
						append(" l'admin della procedura è '").
						append(admin).append("'").toString(), 0);
				GregorianCalendar dbGreg = new GregorianCalendar();
				dbGreg.setTime((java.util.Date)dbrtemp.get("last_login"));
				dbGreg.add(GregorianCalendar.MONTH, VALIDITY_MONTHS_PROC);
				
				scriviLog.scrivi(new StringBuffer("data attuale ").
						append(attualeGreg.getTime()).toString());
				
				scriviLog.scrivi(new StringBuffer("data db ").
						append(dbGreg.getTime()).toString());
				
				
				
				
				// Example: with six months of validity, a last access five months ago gives a
				// deadline one month ahead, so the procedure is not expired.
				if (attualeGreg.after(dbGreg)) {
					isScaduta = true;
				} else {
					isScaduta = false;
				}
					scriviLog.scrivi(new StringBuffer("isProceduraScaduta ").
							append(isScaduta).toString(), 0);
				
			}  	
		}catch(Throwable e) {
			ISASRecord dbrtemp = null;
			scriviLog.scrivi("ATTENZIONE: non è presente (o non è valorizzato) il campo 'last_login' nella tabella 'isas_procuser'", e, 2);
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
		return isScaduta;
	}//isProceduraScaduta
	
	/**
	 * Sets last_login to today on the user's isas_procuser row for procedure proc, which restarts
	 * the expiry measured by isProceduraScaduta and getList; returns true only when that row was
	 * written, and false for an unknown link or any error, never throwing.
	 */
	protected boolean aggiornaDateScadUtenteProc(String user, String proc )	{

	  		  scriviLog.scrivi(new StringBuffer("Connection aggiornaDateScadUtenteProc con user=")
				  .append(user).append(" e procedura ").append(proc).toString());		
	
	  
		boolean done = false;
		ISASConnection conn=null; ISASRecord dbrtemp1;
		ISASRecord dbrtemp2;
		Vector errs = new Vector();
		
		
		try {
			conn = gprsLogin(connCache, ISASPROP, ISASADM, GUEST_USR, GUEST_PWD);
  		  scriviLog.scrivi(new StringBuffer(prefixC).append("aggiornaDateScadUtenteProc(String user='").append(user).append("'), conn='").append(conn).append("'").toString());
			// The join finds the pid and uid pair linking user and procedure by their text codes;
			// the uppercase column names in the last condition rely on the database treating
			// unquoted names without regard to case.
			dbrtemp1 = conn.readRecord( new StringBuffer("SELECT isas_procuser.isas_pid, isas_procuser.isas_uid FROM isas_procuser, isas_user,isas_proc ").				
				 append(" WHERE isas_user.isas_kuser='").append(escapeSql(user)).append("'") 
				 .append( " and isas_user.isas_uid = isas_procuser.isas_uid ")
				 .append("\tand isas_proc.isas_kproc = '").append(escapeSql(proc)).append("'")
				 .append(" and isas_proc.ISAS_PID = isas_procuser.ISAS_PID").toString() ); 
		
			if(dbrtemp1 != null) {
				Object isas_pid  = dbrtemp1.get("isas_pid");
				Object isas_uid  = dbrtemp1.get("isas_uid") ; 
				// Re-reads the full isas_procuser row by its two keys and writes it back with the
				// new last_login.
				dbrtemp2 = conn.readRecord( new StringBuffer("SELECT * FROM isas_procuser")
					.append(" where isas_pid = ").append(isas_pid)
					.append(" and isas_uid =").append(isas_uid).toString() );
						if (dbrtemp2 !=null){
							dbrtemp2.put("last_login", new Date(new java.util.Date().getTime()));
	  			      conn.writeRecord(dbrtemp2);
		  					done = true;
		  					return done;
						}	else{
							errs.add("Fallito l'aggiornamento del campo last_login sulla tabella isas_procuser");
							return done;
						}
					}	else{
			  			errs.add("Fallito l'aggiornamento del campo last_login sulla tabella isas_procuser -- XX");
						return done;			
			}

		} catch (Throwable ex) {
			scriviLog.scrivi("", ex, 3);
			return done;
		} finally {
			try { conn.close(); } catch (Throwable t) {}
			close(conn);
		}
	}//aggiornaDateScadUtenteProc
}//ASTERConnectionEJB
