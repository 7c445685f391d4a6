package it.pisa.seldelor.dbinterf2;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Mock object for class DBConnection.
 */
public class MockDBConnection extends DBConnection {

  /** Mock for property conn. */
  protected String conn;

  /** Mock for property dbType. */
  protected String dbType;

  /** Mock for the result of some failed calls. */
  private SQLException sqlEx = new SQLException ("Errore mock");

  /**
   * conn starts non-null, so every "non attiva" check passes without init(). close() leaves it
   * set.
   */
  public MockDBConnection() {
    // Set mock properties
    conn = "created";
    // "INFX" is neither ORA nor DER, so date masks default to the %-style format.
    dbType = "INFX";
  }

  // ------------------------------------------------------------------------
  // Methods overridding implementation of superclass
  // ------------------------------------------------------------------------

  public void init(Connection conn) {
    this.init(conn,"INFX");
  }

  public void init(Connection conn, String type) {
    // Only whether conn is null matters; the string content is never read.
    this.conn = "creata";
    this.dbType = type;
  }

  public void init(String driverName, String connectionString) throws DBMissingDriverException, DBSQLException {
    // The Integer argument only selects the four-argument overload.
    this.init(driverName,connectionString,"INFX",new Integer(0));
  }

  public void init(String driverName, String connectionString, String type, Integer dummy) throws DBMissingDriverException, DBSQLException {

    // dbType is changed before the failure checks, so a failing init still leaves the new type.
    // The type must not be null.
    this.dbType = type;

    // The types "THROW-MISSING" and "THROW-SQL" simulate a missing driver and a connection error.
    if (type.equals("THROW-MISSING"))
      throw new DBMissingDriverException(driverName);

    if (type.equals("THROW-SQL"))
      throw new DBSQLException ("Errore connettendosi alla base dati con la stringa: " +
                                connectionString, sqlEx);
  }

  public void close() throws DBMisuseException, DBSQLException {

    // conn is not cleared here, so repeated close() calls succeed.
    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo Close() su una connessione" +
                                    " non attiva");
  }

  /**
   * This always returns -2 without running anything.
   */
  public double execSQL(String command) throws DBMisuseException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo execSQL() su una connessione" +
                                    " non attiva");

    // Dummy return value
    return -2;
  }

  /**
   * Creates a new DBRecord Object associated with the table name cmdSQL
   *
   *@param cmdSQL table name.
   *@return new DBRecord Object.
   */
  public DBRecord newRecord(String cmdSQL) throws DBMisuseException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo newRecord() su una connessione" +
                                    " non attiva");
    // The record takes this connection's dbType. The command is ignored.
    return new MockDBRecord(this.dbType);
  }

  public DBRecord readRecord(String cmdSQL) throws DBMisuseException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo readRecord() su una connessione" +
                                    " non attiva");
    // Any "0" character gives null, including in values such as "WHERE id=10".
    if (cmdSQL.indexOf("0") > -1) // Magic string for return of null entity
      return null;

    return new MockDBRecord(this.dbType);
  }

  public void writeRecord(DBRecord dbr) throws DBMisuseException,
                   DBRecordChangedException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo writeRecord() su una connessione" +
                                    " non attiva");

  }

  public void  deleteRecord(DBRecord dbr) throws DBMisuseException, DBRecordChangedException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo deleteRecord() su una connessione" +
                                    " non attiva");

  }


/**
 * Executes the command SQL cmdSQL like a query and starts a cursor.
 *
 *@param cmdSQL SQL query to be executed.
 *@return a cursor on the results.
 *@throws DBMisuseException this method cannot be invoked on a closed connection.
 *@throws DBSQLException generic SQL exception.
 *@see DBCursor
 */
   public DBCursor startCursor(String cmdSQL) throws DBMisuseException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo startCursor() su una connessione" +
                                    " non attiva");

    // Null or "0"-containing commands give an empty cursor: getDimension() is 0 and getRecord() is
    // null. Others give a one-record cursor.
    if (cmdSQL == null || cmdSQL.indexOf("0") > -1) // Magic string for return of null entity
      return new MockDBCursor("", this.dbType);
    else
      return new MockDBCursor("inizializzata", this.dbType);

   }
/**
 * Executes the SQL command cmdSQL, which MUST contain WITH LOCK,
 * as a query and starts a cursor on the results.
 *
 *@param cmdSQL SQL query to execute.
 *@return a cursor on the results.
 *@throws DBMisuseException this method cannot be invoked on a closed connection.
 *@throws DBSQLException generic SQL exception.
 *@see DBCursorLock
 */
   public DBCursorLock startCursorLock(String cmdSQL) throws DBMisuseException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo startCursorLock() su una connessione" +
                                    " non attiva");

    // Same rule as startCursor, returning the lock variant.
    if (cmdSQL == null || cmdSQL.indexOf("0") > -1) // Magic string for return of null entity
      return new MockDBCursorLock("", this.dbType);
    else
      return new MockDBCursorLock("inizializzata", this.dbType);
  }


/**
 * Starts a transaction.
 *
 *@throws DBMisuseException this method cannot be invoked on a closed connection.
 *@throws DBSQLException generic SQL exception.
 */
  public void startTransaction() throws DBMisuseException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo startTransaction() su una connessione" +
                                    " non attiva");
  }

/**
 * Commits a transaction.
 */
  public void commitTransaction() throws DBMisuseException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo commitTransaction() su una connessione" +
                                    " non attiva");
  }

/**
 * Rollbacks a transaction.
 */
  public void rollbackTransaction() throws DBMisuseException, DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo rollbackTransaction() su una connessione" +
                                    " non attiva");
  }

/**
 *Invokes a stored procedure with parameters cont_par and the name proc.
 *@param proc name of stored procedure.
 *@param procedura false == function; true == procedure.
 *@return always null in this mock.
 */
  public Vector callStoredProcedure(String proc, boolean procedura) throws DBMisuseException, DBSQLException {

   // Unlike the four-argument overload, this one and the three-argument one skip the connection
   // check.
   return (Vector) null;
   }
/**
 *Invokes the stored procedure specified by the name proc with the values specified by inparams.
 *
 *@param proc name of stored procedure.
 *@param inparams (cont_par) input parameter values for the procedure.
 *@param procedura false == function; true == procedure.
 *@return always null in this mock.
 */
   public Vector callStoredProcedure(String proc, Vector inparams,
  							 boolean procedura) throws DBMisuseException, DBSQLException {

   return (Vector) null;
   }
/**
 *Invokes the stored procedure specified by the name proc with the values specified by inparams,
 *considering the positions that are not -1 of the array outparams (associated to inparams)
 *as places for the output parameters.
 *
 *@param proc name of the stored procedure.
 *@param inparams (cont_par) input parameter values for the procedure.
 *@param outparams (cont_matchpar) array that indicated the placed to use for the output parameters.
 *@param procedura false == function; true == procedure.
 *@return always null in this mock.
 */
   public Vector callStoredProcedure(String proc, Vector inparams,
  							  int [] outparams, boolean procedura) throws
  						DBMisuseException,  DBSQLException {

    if (conn == null)
      throw new DBMisuseException ("Chiamato il metodo callStoredProcedure() su una connessione" +
                                    " non attiva");
  									return (Vector) null;
   }



/**
 * Returns a string with a date converted in database format.
 */
    public String formatDbDate(String data) {
	        // The format is detected by separator positions: '/' or '-' at 2 and 5 means day
	        // first, and at 4 and 7 means year first. Unmatched input is returned unchanged.
	        // Strings shorter than 8 characters can throw StringIndexOutOfBoundsException.
	        boolean flItaliana = true, tratt = true;
		if (data.charAt(2) == '/' && data.charAt(5) == '/') {
			flItaliana = true;
			tratt = false;
		}
		else if (data.charAt(2) == '-' && data.charAt(5) == '-') {
			flItaliana = true;
		}
		else if (data.charAt(4) == '-' && data.charAt(7) == '-') {
			flItaliana = false;
		}
		else if (data.charAt(4) == '/' && data.charAt(7) == '/') {
			flItaliana = false;
			tratt = false;
		}
		else return data;
		return "to_date('" + data + "', '" + formatoData(flItaliana,tratt) + "')";
	}

        /**
         * Insert the  function that transforms the string campo to something that looks like a GG/MM/AAAA date (dependent on the database).
         */
	public String formatDbGGMMAAAA(String campo) {
		// "ORA" or "DER" anywhere in dbType selects the DD/MM/YYYY mask. Every other type gets
		// '%d/%m/%Y'.
		if (this.dbType.indexOf("ORA") >  -1 || this.dbType.indexOf("DER") >  -1)
			return "to_char(" + campo + ", 'DD/MM/YYYY')";
		else
			return "to_char(" + campo + ", '%d/%m/%Y')";
	}

	/**
	 * ita puts the day first, and tratt uses '-' instead of '/'. For example, day-first with '/'
	 * on a non-ORA/DER type gives "%d/%m/%Y".
	 */
	private String formatoData(boolean ita, boolean tratt) {
		if (this.dbType.indexOf("ORA") >  -1 || this.dbType.indexOf("DER") >  -1) {
			if (ita)
				return (tratt)? "DD-MM-YYYY" : "DD/MM/YYYY";
			else
				return (tratt)? "YYYY-MM-DD" : "YYYY/MM/DD";

		} else {
			if (ita)
				return (tratt)? "%d-%m-%Y" : "%d/%m/%Y";
			else
				return (tratt)? "%Y-%m-%d" : "%Y/%m/%d";
		}
	}



}
