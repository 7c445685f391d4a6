/*
 * Reads settings from the isas_conf table, always limited to rows whose conf_kproc is 'ISASADM'
 * and looked up by conf_key. The public overloads taking an ISASConnection pass its conn field to
 * the DBConnection overloads. Every read goes through getRecord. A missing row gives null instead
 * of an exception.
 */
package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ISASConf {

	protected Log LOG = LogFactory.getLog(this.getClass());
	
  // ------------------------------------
  // CONSTANT STRING
  public static final String CONST_CHECK_PASSWORD_VALIDITY = "CK_PWD_EXPIRED";
  /**
   * These constants are conf_key values to pass as chiave to the getters below.
   */
  public static final String CONST_CHECK_PROCEDURE_LAST_LOGIN = "CK_LAST_LOGIN";
  public static final String CONST_MAIL_EXPOSED = "MAIL_EXPOSED";
  public static final String CONST_MAIL_HOST = "MAIL_HOST";
  public static final String CONST_MAIL_MITT = "MAIL_MITT";
  public static final String CONST_MAIL_PORT = "MAIL_PORT";
  public static final String CONST_MAIL_REMINDER_TEXT = "MAIL_REMIND_TXT";
  public static final String CONST_MAIL_REMINDER_SUBJECT = "MAIL_REMIND_SBJ";
  public static final String CONST_CYPHER_ALGORITHM   = "CYPHER";

  public static DBRecord getRecord(ISASConnection conn, String chiave) throws DBMisuseException,DBSQLException {
    return getRecord(conn.conn, chiave);
  }
  // ------------------------------------------------
  /** Legge un valore (testo) di isas_conf */
  public static String getTxtValue(ISASConnection conn, String chiave) throws DBMisuseException,DBSQLException {
    return getTxtValue(conn.conn, chiave);
  }


  // ------------------------------------------------
  /** get DBRecord di isas_conf */
  protected static DBRecord getRecord(DBConnection conn, String chiave) throws DBMisuseException, DBSQLException {
    // apici raddoppiati per non chiudere il letterale SQL
    String chiaveSql = chiave != null ? chiave.replace("'", "''") : null;
    // Single quotes in the key are doubled so they stay inside the SQL literal, e.g. O'X becomes
    // O''X. A null key is concatenated as the text null.
    return conn.readRecord(
      "SELECT * FROM isas_conf WHERE conf_kproc='ISASADM' and conf_key='"+ chiaveSql + "'");
  }


  // ------------------------------------------------
  /** Legge un valore (testo) di isas_conf */
  protected static String getTxtValue(DBConnection conn, String chiave) throws DBMisuseException,DBSQLException {
    String tmp;
    DBRecord ris = getRecord(conn, chiave);
    // A missing row and a null conf_txt both give null. Otherwise surrounding spaces are trimmed,
    // e.g. "  abc " becomes "abc".
    tmp = ris != null ? (String)(ris.get("conf_txt")) : null;
    if(tmp == null)
      return null;
    else
      return tmp.trim();
  }


  // ------------------------------------------------
  /** Legge il NUMERO di isas_conf */
  public static Double getNumValue(ISASConnection conn, String chiave) throws DBMisuseException,DBSQLException {
    return getNumValue(conn.conn, chiave);
  }
  /**
   * Unlike the text and record overloads, this DBConnection overload is public.
   */
  public static Double getNumValue(DBConnection conn, String chiave) throws DBMisuseException,DBSQLException {
    DBRecord ris = getRecord(conn, chiave);
    // The cast requires conf_num to be held as a Double, otherwise a ClassCastException is thrown.
    return ris != null ? (Double)ris.get("conf_num") : null;
  }

}
