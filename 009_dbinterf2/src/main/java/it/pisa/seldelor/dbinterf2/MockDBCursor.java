package it.pisa.seldelor.dbinterf2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Mock object for class DBCursor.
 */
public class MockDBCursor extends DBCursorLock {

  private SQLException ex = new SQLException();

  /** Mock for the result of startCursor */
  private String resultString = null;

  /** Mock for the number of returned records */
  protected int dimension = 1;

  /** Mock for the dbType */
  protected String dbType = null;

  // Non public as is responsibility to DBConnection to issue
  // DBCursor instances.
  protected MockDBCursor (String resultString, String dbtype) throws DBMisuseException, DBSQLException {

    LOG.debug ("MockDBCursor('" + resultString + "', '" + dbtype + "')");
    this.dbType = dbtype;

    // Null, "null" and "" mean an empty cursor, and anything else means one record. After close()
    // resultString is null, which marks the cursor closed.
    if (resultString== null ||
        resultString.equals("null") ||
        resultString.equals(""))
      this.resultString= "";
    else
      this.resultString = "inizializzata";
  }

  // Non public as is responsibility to DBConnection to issue DBCursor instances.
  protected MockDBCursor (ResultSet resultSet, String dbtype) throws DBMisuseException, DBSQLException {

      // String.valueOf on a null ResultSet gives "null", so a null ResultSet builds an empty
      // cursor.
      this (String.valueOf(resultSet),dbtype);
  }


  public void jumpTo(int tot) throws DBMisuseException, DBSQLException {

  }

  public int getDimension() {

    // An empty or closed cursor reports 0, otherwise dimension (1).
    if (resultString == null || resultString.compareTo("")==0)
      return 0;
    else
      return this.dimension;
  }

  public boolean next() throws DBMisuseException, DBSQLException {

    // This always returns false, so loops over next() never run.
    return false;
  }

  public DBRecord getRecord() throws DBMisuseException, DBSQLException {

    // A closed cursor throws, an empty one returns null, and otherwise a fresh record is returned
    // on each call.
    if (resultString == null)
      throw new DBMisuseException (
          "Chiamato il metodo getRecord() su un cursore chiuso");
    else if (resultString.equals(""))
      return null;   // Magic string for null return value
    else {

      return new MockDBRecord(this.dbType);
    }

  }

  public Vector getSomeRecord(int n) throws DBMisuseException, DBSQLException {

    LOG.debug("MockDBCursor.getSomeRecord(" + n + "); resultString = '" + resultString + "'");

    // n is ignored. At most one record is returned, and an empty cursor returns null, not an empty
    // Vector.
    if (resultString == null) {
      throw new DBMisuseException ("Chiamato il metodo getSomeRecord() su un cursore chiuso");
    }
    else if (resultString.equals(""))
      return null;   // Magic string for null return value
    else {
      Vector v = new Vector();
      v.add (new MockDBRecord(this.dbType));
      return v;
    }
  }

  public Vector getAllRecord() throws DBMisuseException, DBSQLException {

    return getSomeRecord(0);
  }

  public void close() throws DBMisuseException, DBSQLException {

    if (resultString == null)
      throw new DBMisuseException (
          "Chiamato il metodo close() su un cursore chiuso");

    // Marks the cursor closed, so a second close() throws.
    this.resultString = null;
  }

}
