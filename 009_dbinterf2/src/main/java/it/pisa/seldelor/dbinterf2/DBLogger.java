package it.pisa.seldelor.dbinterf2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes login and logout traces into isas_access. Every public method catches all exceptions and
 * only logs them, so tracing never interrupts the caller.
 */
public class DBLogger {
	private final static Log LOG = LogFactory.getLog(DBLogger.class);

	// ----------------------------------------------------------------------
	// CAMPI
	// ----------------------------------------------------------------------

	/** Se true registra anche le entrate come Ospite */
	public final static boolean logGuest = false;
	
	/** Se true registra anche le warnings */
	public final static boolean logWarnings = true;

	/** Opzioni per il campo LOG_TYPE */
	public final static String OK_ADMIN = "A";

	public final static String OK_NORMAL = "U";

	/**
	 * NO_USER, NO_PASSWORD and WRONG_PASSWORD all store "E", so login_type cannot tell them apart.
	 */
	public final static String NO_USER = "E";

	public final static String NO_PASSWORD = "E";

	public final static String WRONG_PASSWORD = "E";

	/**
	 * login_time is stored as text in this pattern; for example 14:05:09.123 becomes "140509123".
	 * Logout later matches on this exact string, and the fixed width makes text order equal time
	 * order.
	 */
	private final static SimpleDateFormat fmtTime = new SimpleDateFormat("HHmmssSSS");

	/**
	 * Gives a yyyy-MM-dd string, which formatDbDate turns into the literal compared with login_dt.
	 */
	private final static SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	
	
	// ----------------------------------------------------------------------
	// METODI
	// ----------------------------------------------------------------------

	// **********************************************************************
	/**
	 * Registra tracciabilita' dell'ingresso effettuato da un utente nella tabella
	 * persistente ISAS_ACCESS
	 * 
	 * @param ic DBConnection.
	 * @param kuser  String Login dell'utente appena entrato nel sistema.
	 * @param id  DB Chiave dell'utente appena entrato nel sistema.
	 * @param logType  String One of OK_ADMIN, OK_NORMAL, etc
	 * @param appName  String Il nome dell'applicazione di accesso.
	 */
	public static void login(DBConnection ic, String kuser, int id, String logType,
			String appName) {
		try {
			// Non registra gli accessi dell'utente GUEST
			if ("GUEST".equals(kuser)) {
				LOG.debug("login: ignora utente GUEST..."); 
				return;
			}

			// Costruisce e scrive il record di registrazione dell'entrata.
			// ======================================
			Date dt = new Date();

			DBRecord dbr = ic.newRecord("isas_access");
			dbr.put("kuser", kuser);
			dbr.put("myid", new Integer(id));
			dbr.put("kproc", appName);
			dbr.put("login_dt", new java.sql.Date(dt.getTime()));
			dbr.put("login_time", format(fmtTime, dt));
			dbr.put("login_type", logType);

			ic.writeRecord(dbr);
		} catch (Exception ex) {
			LOG.debug("WARNING: No login trace (" + ex.getMessage() + ")");
		}
	}

	// **********************************************************************
	// Raddoppia gli apici per usare il valore dentro un letterale SQL
	private static String escapeSql(String value) {
		// For example, it's becomes it''s. A null value stays null and ends up in the query as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}

	// **********************************************************************
	// Formatta con fmtTime o fmtDate, condivisi tra i thread
	private static String format(SimpleDateFormat fmt, Date dt) {
		synchronized (fmt) {
			return fmt.format(dt);
		}
	}

	// **********************************************************************
	private static void updateRecord(DBConnection conn, String kuser, int id, 
			String login_time, String appName, Date dt) {
		try {
			// individuo il record da aggiornare
			// ===================================
			String select = "SELECT * FROM isas_access WHERE kuser='" + escapeSql(kuser) + "' " +
							"AND myid=" + id + " " +
							"AND login_time='" + escapeSql(login_time) + "' " +
							"AND login_dt=" + conn.formatDbDate(format(fmtDate, new Date())) + " " + 
							"AND kproc='" + escapeSql(appName) + "'";

			// A null from readRecord means no match. It is logged and nothing is written.
			DBRecord dbr = conn.readRecord(select);
			if (dbr == null) {
				LOG.debug("WARNING: No logout trace (no record)");
			} else {
				// con esito ok scrivo il logout time sul record
				// ==============================================
				dbr.put("logout_dt", new java.sql.Date(dt.getTime()));
				dbr.put("logout_time", format(fmtTime, dt));
				conn.writeRecord(dbr);
			}

		} catch (Exception e) {
			LOG.debug("WARNING: No logout trace (" + e + ")");
		}
	}
	

	// **********************************************************************
	/**
	 * Registra tracciabilita' dell'uscita effettuata da un utente nella tabella
	 * persistente ISAS_ACCESS. Se trova piu' di un record con logout_dt nullo 
	 * li aggiorna tutti con il tempo attuale di esecuzione della logout.
	 * Se non ne trova, aggiorna solo quello con il massimo login time.
	 * 
	 * @param conn DBConnection.
	 * @param kuser  String Login dell'utente appena uscito dal sistema.
	 * @param id  DB Chiave dell'utente appena uscito dal sistema.
	 * @param appName  String Il nome dell'applicazione di uscita.
	 */
	public static void logout(DBConnection conn, String kuser, int id, String appName) {
		try {			
			LOG.debug("INFO: DBLogger.logout("+
					"DBConnection conn"+
					", String kuser='"+kuser+"'" + 
					", String appName='"+appName+"')");
			
			// Non faccio trace per l'ospite
			// ================================
			if ("GUEST".equals(kuser)) {
				LOG.debug("Ignora utente GUEST..."); 
				return;
			}
			
			// individuo il record da aggiornare
			// ===================================
			String select = "SELECT * FROM isas_access WHERE kuser='" + escapeSql(kuser) + "' " +
							"AND myid=" + id + " " +
							"AND kproc='" + escapeSql(appName) + "' " +							
							"AND logout_dt is null " +
							"AND login_dt = " + conn.formatDbDate(format(fmtDate, new Date()));

			Vector v = null;
			
			// Leggo i record
			// ========================================
			DBCursor c = conn.startCursor(select);
			try {
				v = c.getAllRecord();
			} finally {
				// The cursor is closed even when reading the records fails.
				c.close();	
			}
			
			Date dt = new Date();
			
			// Se esiste il record o piu' records lo aggiorno/li aggiorno
			// con il logout time. Altrimenti aggiorno quello con il massimo login time.
			// ===================================================
			if (v.size() > 0) {
				Iterator it = v.iterator();
				while (it.hasNext()) {
					DBRecord dbr = (DBRecord) it.next();
					String login_time = dbr.get("login_time").toString();
					updateRecord(conn, kuser, id, login_time, appName, dt);
				}
				
			} else {
				LOG.debug("WARNING: non ci sono record con data a null; prendo il massimo!");
				
				// The fallback picks the latest login of today even if it already has a logout,
				// which is then overwritten. Because login_time has a fixed width, "093000000"
				// sorts before "141500000".
				select = "SELECT max(login_time) as login_time FROM isas_access WHERE kuser='" + escapeSql(kuser) + "' " +
								"AND myid=" + id + " " +
								"AND kproc='" + escapeSql(appName) + "' " +
								"AND login_dt = " + conn.formatDbDate(format(fmtDate, new Date()));

				DBRecord dbr = conn.readRecord(select);
				// Any failure here, including no login at all today, ends in the catch below and
				// is only logged.
				String login_time = dbr.get("login_time").toString();
				
				updateRecord(conn, kuser, id, login_time, appName, dt);
			}
			
		} catch (Exception e) {
			// This path logs at error level, while the other trace failures log at debug.
			LOG.error("WARNING: No logout trace (" + e + ")");
		}
	}
	

	// **********************************************************************
	/**
	 * Registra tracciabilita' dell'ingresso effettuato da un utente nella tabella
	 * persistente ISAS_ACCESS
	 * 
	 * @param ic DBConnection.
	 * @param kuser  String Login dell'utente appena entrato nel sistema.
	 * @param id  DB Chiave dell'utente appena entrato nel sistema.
	 * @param logType  String One of OK_ADMIN, OK_NORMAL, etc
	 * @param appName  String Il nome dell'applicazione di accesso.
	 * @param ipAddress String codice ip del computer da 0.0.0.0 a 255.255.255.255
	 */
	public static void loginIP(DBConnection ic, String kuser, int id, String logType,
			String appName, String ipAddress) {
		try {
			LOG.debug("DBLogger.loginIP ipAddress ="+ipAddress+" e appName="+appName);
			// A null or blank address falls back to login(), which writes the same record without
			// ip_address.
			if (ipAddress == null || ipAddress.trim().length() <= 0) {
				LOG.debug("loginIP non è specificato l'ipaddress --> si procede con la login normale");
				login(ic, kuser, id, logType, appName);
				return;				
			}
			
			// Non registra gli accessi dell'utente GUEST
			// ===========================================
			if ("GUEST".equals(kuser)) {
				LOG.debug("login: ignora utente GUEST..."); 
				return;
			}
			
			// Costruisce e scrive il record di registrazione dell'entrata.
			// ===========================================
			Date dt = new Date();
			
			DBRecord dbr = ic.newRecord("isas_access");
			dbr.put("kuser", kuser);
			dbr.put("myid", new Integer(id));
			dbr.put("kproc", appName);
			dbr.put("login_dt", new java.sql.Date(dt.getTime()));
			dbr.put("login_time", format(fmtTime, dt));
			dbr.put("login_type", logType);
			dbr.put("ip_address", ipAddress);
			
			ic.writeRecord(dbr);
			
		} catch (Exception ex) {
			LOG.debug("WARNING: No login trace (" + ex.getMessage() + ")");
		}
	}


	
}
