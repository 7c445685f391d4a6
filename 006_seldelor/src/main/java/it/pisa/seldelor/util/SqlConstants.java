/*
 * Numeric database codes, each equal to the index of its display name in qualiDb, so ORACLE (1)
 * maps to Oracle.
 */
package it.pisa.seldelor.util;

public class SqlConstants
{
  public final static int INFORMIX = 0;
  public final static int ORACLE   = 1;
  public final static int FIREBIRD = 2;
  public final static int POSTGRESQL = 3;

  public final static String[] qualiDb = {"Informix", "Oracle", "Firebird", "PostgreSQL"};
}
