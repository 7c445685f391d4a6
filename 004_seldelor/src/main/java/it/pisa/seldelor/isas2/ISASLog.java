package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBRecord;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * La classe ISASLog si occupa di operare direttamente sul DB e la tabella
 * isas_log
 */
public class ISASLog {
	private static final Log LOG = LogFactory.getLog(ISASLog.class);
	private static boolean flerr = false;

	/**
	 * Scrive nel log.
	 * 
	 * Inserisce un record della tabella isas_log con le opportune informazioni
	 * relative alle parametri passati.
	 */
	public static void write(ISASConnection ic, ISASUser user, String op,
			String descr) {
		if (flerr) {
			return;
		}
		try {
			DBRecord dbr = ic.conn.newRecord("isas_log");
			Calendar now = Calendar.getInstance();
			dbr.put("dt", new StringBuffer(String.valueOf(now
					.get(Calendar.YEAR))).append("-")
					.append(now.get(Calendar.MONTH) + 1).append("-").append(
							now.get(Calendar.DATE)).toString());
			dbr.put("tempo", new Long(System.currentTimeMillis()));
			dbr.put("isas_kuser", user.getKUser());
			dbr.put("op", op);
			dbr.put("descr", descr);
			ic.conn.writeRecord(dbr);
		} catch (Exception ex) {
			// dopo il primo errore non si tenta piu' di scrivere su isas_log
			flerr = true;
		}
	}
}
