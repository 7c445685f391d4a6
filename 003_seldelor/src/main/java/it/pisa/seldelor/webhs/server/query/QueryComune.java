/*
 * Checks whether a municipality code exists in the comune table and inserts a new code with its
 * description, with no permission check in either method.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.server.db.DBDriver;

public class QueryComune
{
  //
  //				VERIFICA DI ESISTENZA DI UN COMUNE
  //
  private static final String query_exists =
   "SELECT comune_cod"+
   " FROM comune"+
   " WHERE comune_cod = ?";
  /**
   * Returns true whenever readRecord finds a record for the exact code.
   */
  public static boolean exists(DBDriver db, ISASConnection conn, String codice_comune)
   throws DBException, ISASException
  {
    if(db.readRecord(conn, query_exists, new Object[] { codice_comune }) != null)
      return true;
    else
      return false;
  }

  //
  //							INSERT
  //
  private static final String query_insert =
   "INSERT INTO comune"+
   " ( comune_cod, comune_des  )"+
   " VALUES ( ?, ? )";
  public static void insert(DBDriver db, ISASConnection conn, String codice_comune, String comune)
   throws DBException, ISASException
  {
    db.queryVoid(conn, query_insert, new Object[] { codice_comune, comune });
  }
}
