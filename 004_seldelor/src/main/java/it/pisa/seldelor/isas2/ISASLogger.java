/*
 * Records user login and logout by passing each call, with the database connection held by the
 * ISASConnection, to DBLogger. The login overload without an id goes through loginIP with id 0,
 * and logout without an id uses 0 as well.
 */
package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBLogger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ISASLogger - registra login e logout degli utenti tramite DBLogger
 */
public class ISASLogger {
	private static final Log LOG = LogFactory.getLog(ISASLogger.class);

	public static final String OK_ADMIN = "A";

	public static final String OK_NORMAL = "U";

	/**
	 * The three failure codes share the value "E", so a stored code cannot tell them apart.
	 */
	public static final String NO_USER = "E";

	public static final String NO_PASSWORD = "E";

	public static final String WRONG_PASSWORD = "E";

	/**
	 * Scrive nel log che l'utente si e' loggato.
	 */
	public static void login(ISASConnection ic, String kuser, String logType,
			String appName, String ipAddress) {
		loginIP(ic, kuser, 0, logType, appName, ipAddress);
	}

	public static void login(ISASConnection ic, String kuser, int id,
			String logType, String appName) {
		DBLogger.login(ic.conn, kuser, id, logType, appName);
	}

	public static void loginIP(ISASConnection ic, String kuser, int id,
			String logType, String appName, String ipAddress) {
		// An address that is null or blank (for example "  ", which trims to length 0) is dropped,
		// and the record is written without an IP.
		if (ipAddress == null || ipAddress.trim().length() <= 0)
			DBLogger.login(ic.conn, kuser, id, logType, appName);
		else
			DBLogger.loginIP(ic.conn, kuser, id, logType, appName, ipAddress);
	}

	/**
	 * Scrive nel log che l'utente si e' sloggato.
	 */
	public static void logout(ISASConnection ic, String kuser, String appName) {
		logout(ic, kuser, 0, appName);
	}

	public static void logout(ISASConnection ic, String kuser, int id,
			String appName) {
		DBLogger.logout(ic.conn, kuser, id, appName);
	}

	public static void main(String[] args) {
	}
}
