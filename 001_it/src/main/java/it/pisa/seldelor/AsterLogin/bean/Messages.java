/*
 * Reads one text or object field of the isas_message row whose msg_key matches the given key, and
 * returns it trimmed or falls back to the caller's default.
 */
package it.pisa.seldelor.AsterLogin.bean;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;

public class Messages {
  public static String getTxtValue(ISASConnection conn, String key, String defaultValue) {
    return getValue(conn, key, "msg_testo", defaultValue);
  }
  public static String getObjValue(ISASConnection conn, String key, String defaultValue) {
    return getValue(conn, key, "msg_obj", defaultValue);
  }

  /**
   * The default is returned when no row matches, when the field is null or blank, or on any error.
   * Quotes in the key are doubled so that it stays inside the SQL literal.
   */
  private static String getValue(ISASConnection conn, String key, String campo, String defaultValue) {
    try {
      // apici raddoppiati per non alterare la query
      String safeKey = (key == null) ? null : key.replace("'", "''");
      ISASRecord rec = conn.readRecord("SELECT * FROM isas_message WHERE msg_key='" + safeKey + "'");
      String ris = null;
      if (rec != null) {
        ris = (String)rec.get(campo);
      }
      if ((ris == null) || ris.trim().equals(""))
        return defaultValue;
      return ris.trim();
    } catch (Throwable e) {
      return defaultValue;
    }
  }

  public Messages() {
  }
}
