/*
 * Wraps one JDBC Connection: a caller first calls an init overload, which either loads a driver
 * and opens a connection or adopts a given one, and records a database type tag and the
 * logicalNull flag; then it uses the record, cursor, command and stored-call methods, and ends
 * with close(). The database methods first reject a null conn with DBMisuseException and turn
 * SQLException into DBSQLException. dbType and logicalNull are passed on to DBRecord, DBCursor and
 * DBparseSelect, and dbType also picks the date masks built by formatDbDate and formatDbGGMMAAAA.
 * Records from newRecord and readRecord carry their SQL text, which writeRecord and deleteRecord
 * re-run as an updatable query, committing on their own unless autocommit is already off, as after
 * startTransaction.
 */
package it.pisa.seldelor.dbinterf2;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Classe addetta a creare e gestire connessioni sql ai database, comprese le
* porzioni di logica necessarie per effettuare il parsing di select.   <br>
*<br>
* Per utilizzare la classe è necessario,   <br>
*<br>
* creare un oggetto di questo tipo,   <br>
*<br>
* chiamare la init() passando le informazioni richieste per la specifica
* connessione.  <br>
*<br>
* Avendo cura di chiamare la close() alla fine dell'operazione in modo da
* liberare le risorse usate nel pool delle connessioni.  <br>
*<br>
* Nella versione attuale è prevista la possibilità di usare registri logici
* per le stringhe:   <br>
* quando nella select compare una stringa vuota, questa è interpretata come se
* fosse un null.
*
*/
public class DBConnection implements Serializable {
	protected Log LOG = LogFactory.getLog(this.getClass());
	/**
	 * Starts true, is set by both constructors, and is overwritten by every init overload, so the
	 * value given to the constructor is lost once init runs.
	 */
	private boolean logicalNull=true;

	///Connessione privata per il DB/////
	protected Connection conn = null;	

	//***************************************************************************
	//Restituisce la connessione al data base
	//***************************************************************************
	/**
	 *
	 * @return l'oggetto {Connection} associato alla DbConnection.
	 */
	public Connection getConnection() {
		// Returns null until an init overload has run.
		return conn;
	}

	/**
	 * Tipo di database: Informix o Oracle
	 */
	protected String dbType;

	/**  Costruttore.
	*/
	public DBConnection() {
		// Same as the boolean constructor with true, so empty strings read from selects are
		// treated as null.
		this(true);
	}

	/**  Costruttore.
	* @param trasfBlankToEmpty=   true [:=]   vengono memorizzati i registri logici per le stringhe: <br>
	* quando nella select compare una stringa vuota, questa è interpretata come se fosse un null. <br>
	* trasfBlankToEmpty=   false [:=]   </b>   questa particolarità non viene tenuta in considerazione.
	*/
	public DBConnection(boolean trasfBlankToEmpty) {
		logicalNull = trasfBlankToEmpty;
	}

	//================================================================================
	//
	// init(driverName, connectionString )
	//
	//================================================================================

	
	/**
	* Inizializza l'oggetto passando il drivername e la stringa di connessione.  <br>
	*    <br>
	* N.B. In alternativa, è possibile passare una Connection oramai istanziata.
	* @param driverName
	* @param connectionString
	* @exception DBMissingDriverException nel caso del driver oppure
	* @exception DBSQLException dallo SQLException scaturito.
	*
	*/
	public void init(String driverName, String connectionString)
			throws DBMissingDriverException, DBSQLException {
		// Fixes the type tag to "INFX" and logicalNull to true, overriding any flag given to the
		// constructor; the Integer 0 only fills the fourth argument of the full overload.
		init(driverName, connectionString,"INFX",new Integer(0),true);
	}

	//================================================================================
	//
	// init(driverName, connectionString, logicalNull )
	//
	//================================================================================
	/**
	* Inizializza l'oggetto.  <br>
	*<br>
	*@param logicalNull=   true [:=]   vengono memorizzati i registri logici per le stringhe: <br>
	* quando nella select compare una stringa vuota, questa è interpretata come se fosse un null. <br>
	* logicalNull=   false [:=] <b>   questa particolarità non viene tenuta in considerazione.
	*/
	public void init(String driverName, String connectionString,boolean logicalNull)
			throws DBMissingDriverException,DBSQLException {
		// Like the two-argument init, but the caller chooses logicalNull; the type tag is still
		// "INFX".
		init(driverName, connectionString,"INFX",new Integer(0),logicalNull);
	}

	//================================================================================
	//
	// init(conn )
	//
	//================================================================================
	public void init(Connection conn) {
		init(conn,true);
	}

	//================================================================================
	//
	// init(conn,logicalNull )
	//
	//================================================================================
	public void init(Connection conn,boolean logicalNull) {
		// Adopts an already open connection with the "INFX" type tag.
		init(conn,"INFX",logicalNull);
	}

	//================================================================================
	//
	// init(conn,type )
	//
	//================================================================================
	public void init(Connection conn,String type) {
		init(conn,type,true);
	}

	//================================================================================
	//
	// init(conn,type,logicalNull )
	//
	//================================================================================
	public void init(Connection conn, String type, boolean logicalNull) {
    	// The connection is stored as given, with no driver loading and no check for null; close()
    	// will later close it, so this object takes over its end of life.
    	this.conn = conn;
		this.dbType = type;
		this.logicalNull=logicalNull;
	}

	//================================================================================
	//
	// init(driverName, connectionString, type, dummy )
	//
	//================================================================================
	public void init(String driverName,
 						String connectionString,
                        /* Tipo di database
                        */
                        String type,
                        Integer dummy)
	throws DBMissingDriverException, DBSQLException {
		init (driverName, connectionString, type,dummy,true);
	}

//================================================================================
//
// init(driverName, connectionString, type, dummy,logicalNull )
//
//================================================================================
	public void init(String driverName, String connectionString,
                        /* Tipo di database
                        */
                        String type,
                        Integer dummy, boolean logicalNull)
	throws DBMissingDriverException, DBSQLException {
        LOG.info("DBConnection.init() del 29/05/2013");
        dbType = type;
        // dbType and logicalNull are set before the connection attempt, so they keep the new
        // values even when the connection fails.
        this.logicalNull=logicalNull;
		try {
            // Loading the driver class by name lets it register itself with DriverManager before
            // getConnection searches for a driver that accepts the string.
            Class.forName(driverName);
            conn = DriverManager.getConnection(connectionString);
		}
        catch (ClassNotFoundException ex) {
            // Only the driver name goes into the exception; the ClassNotFoundException itself is
            // not chained.
            throw new DBMissingDriverException(driverName);
        }
        catch (SQLException ex) {
	        // la stringa di connessione puo' contenere credenziali: la si tronca nel messaggio
	        String tmp = connectionString;
    		// Strings longer than eight characters keep their first seven plus "...": a
    		// 30-character string shows 10 characters in the message, while an 8-character one is
    		// shown whole.
    		if (tmp!=null && tmp.length() > 8) {
    	        tmp = tmp.substring(0,7)+"...";
    	    }
    	    else {
        		tmp=connectionString;
    	    }
            throw new DBSQLException("Errore connettendosi alla base dati con la stringa: '" + tmp +"'", ex);
        }

	}


//================================================================================
//
// close()
//
//================================================================================
	public void close() throws DBMisuseException, DBSQLException {
        // close() needs a prior successful init; conn is not cleared afterwards, so a second close
        // reaches the driver instead of this check.
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo Close() su una connessione non attiva");
        }
        
		try {
            conn.close();
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore chiudendo la connessione", ex);
        }
	}

//================================================================================
//
// execSQL(sql)
//
//================================================================================
	public double execSQL(String sql) throws DBMisuseException, DBSQLException{
        // Stays 0 when the statement gives no result set (an update) or a result set with no rows.
        double res=0;
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo execSQL() su una connessione non attiva");
        }
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(sql);
            // execute() works for both queries and updates; getResultSet() then returns null for
            // an update count, which the null check below handles.
            stmt.execute();
            ResultSet rs = stmt.getResultSet();
            // restituisce il primo campo dell'ultima riga, se presente
            if (rs != null) {
                // Each row overwrites res, so the value returned is column 1 of the last row: rows
                // holding 3 and then 5 give 5.0; a non-numeric first column makes getDouble throw,
                // which becomes DBSQLException.
                while (rs.next()) {
                    res = rs.getDouble(1);
                }
			}
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore eseguendo il comando sql: "+sql, ex);
        }
        finally {
            try {
                // Closing the statement also closes its result set; an exception thrown here
                // replaces any one already leaving the try block.
                if (stmt != null) {
        	        stmt.close();
                }
            }
            catch (SQLException ex) {
                throw new DBSQLException("Errore chiudendo lo statement dopo aver eseguito il comando sql: "+sql, ex);
            }
        }
        return res;
    }


	//================================================================================
	//
	// newRecord(tableName)
	//
	//================================================================================
	/**
	* Crea un nuovo record vuoto con la struttura della tabella passata come parametro.   <br>
	*<br>
	*@exception DBMisuseException se la connessione non e' attiva.
	*@exception DBSQLException  scaturito.
	*
	*/


	public DBRecord newRecord(String tableName) throws DBMisuseException, DBSQLException {
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo newRecord() su una connessione non attiva");
        }
        PreparedStatement stmt = null;
        try {
            // The condition 1=2 never holds, so the query returns no rows and serves only to fetch
            // the column metadata; tableName is placed into the SQL text as given.
            String sql="SELECT "+tableName +".* FROM " + tableName   + " where 1=2" ;

            stmt = conn.prepareStatement(sql);
            ResultSet rs = stmt.executeQuery();
            // The DBRecord is built from the metadata before the finally block closes the
            // statement, which would also close the result set the metadata came from.
            DBRecord dbr = new DBRecord(rs.getMetaData(),dbType,logicalNull);
            // The stored select is what writeRecord later re-runs; combined with isNew() it lets
            // the write path work even though the query returns no rows.
            dbr.setSQLCommand(sql);
		    return dbr;
		}
        catch (SQLException ex) {
            throw new DBSQLException("Errore eseguendo una newRecord()", ex);
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                throw new DBSQLException("Errore chiudendo lo statement dopo aver eseguito una newRecord() ", ex);
            }
        }
	}

	//================================================================================
	//
	// readRecord(sql)
	//
	//================================================================================
	public DBRecord readRecord(String sql) throws DBMisuseException, DBSQLException {
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo readRecord() su una connessione non attiva");
        }
        PreparedStatement stmt = null;
        try {
            // The select is rewritten by DBparseSelect according to dbType, and the normalized
            // text, not the caller's, is executed and stored in the record.
            DBparseSelect ps = new DBparseSelect(dbType, sql);
            String st = ps.getNormalized();
            stmt = conn.prepareStatement(st);
            ResultSet rs = stmt.executeQuery();
            DBRecord dbr = null;
            // Only the first row is used; when the query finds nothing the method returns null
            // rather than throwing.
            if (rs.next()) {
                dbr = new DBRecord(rs,dbType,logicalNull);
                dbr.setSQLCommand(st);
	        }
            return dbr;
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore eseguendo una readRecord() con: "+sql, ex);
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException ex) {
                throw new DBSQLException("Errore chiudendo lo statement dopo aver eseguito una readRecord() con:" + sql, ex);
            }
        }
   }

	//================================================================================
	//
	// writeRecord(dbr)
	//
	//================================================================================
	public void writeRecord(DBRecord dbr)
	throws  DBMisuseException, DBRecordChangedException, DBSQLException {
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo writeRecord() su una connessione non attiva");
        }
        try {
            // Autocommit already off means a transaction opened by the caller, for example through
            // startTransaction; in that case this method neither commits nor rolls back and leaves
            // that to the caller.
            boolean intrans = ! conn.getAutoCommit();
            if (!intrans) {
                conn.setAutoCommit(false);
            }
            boolean done = false;
            try {
                PreparedStatement stmt = null;
		        ResultSet rs = null;
                try {
		            // The record's own select is run again as a scroll-sensitive, updatable query
		            // so that dbr.write can change the database through the result set.
		            stmt = conn.prepareStatement(dbr.getSQLCommand(),
                          ResultSet.TYPE_SCROLL_SENSITIVE,
                          ResultSet.CONCUR_UPDATABLE);
		            rs = stmt.executeQuery();
		            // A new record is written without needing a row; an existing record needs its
		            // select to find a row again, otherwise it was deleted since it was read.
		            if (dbr.isNew() || rs.next()) {
		                dbr.write(rs);
		            }
		            else {
		                if (!intrans) {
				            // Rollback and autocommit are restored here before throwing; the outer
				            // finally then sees autocommit true and skips a second rollback, only
				            // setting autocommit again.
				            conn.rollback();
		                    conn.setAutoCommit(true);
		                }
                        // DBRecordChangedException is not an SQLException, so it passes the catch
                        // below unchanged.
                        throw new DBRecordChangedException("Il record e' stato cancellato");
		            }
                }
                finally {
    	            if (stmt != null) {
        	            stmt.close();
            	    }
		        }
                // The commit happens only after the statement is closed and only when this method
                // opened the transaction; done then marks success for the finally block.
                if (! intrans) {
                    conn.commit();
                }
                done = true;
            }
            finally {
                if (! intrans) {
                    // Rolls back when the write or the commit failed, unless the deleted-record
                    // branch already rolled back and turned autocommit on.
                    if (! done && ! conn.getAutoCommit()) {
                        conn.rollback();
                    }
                    conn.setAutoCommit(true);
                }
            }
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore eseguendo una writeRecord(...) con: "+dbr.getSQLCommand(), ex);
        }
    }

	//================================================================================
	//
	// deleteRecord(dbr)
	//
	//================================================================================
	public void deleteRecord(DBRecord dbr)
	throws DBMisuseException, DBRecordChangedException, DBSQLException {
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo deleteRecord() su una connessione non attiva");
        }
        try {
            // Same transaction rule as writeRecord: with autocommit off the caller's transaction
            // is left open; otherwise this method opens and ends its own.
            boolean intrans = ! conn.getAutoCommit();
            if (!intrans) {
                conn.setAutoCommit(false);
            }
            boolean done = false;
            try {
                PreparedStatement stmt = conn.prepareStatement(dbr.getSQLCommand(),
                        ResultSet.TYPE_SCROLL_SENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                try {
                ResultSet rs = stmt.executeQuery();
                // Only the first row returned by the record's select is deleted; no row means it
                // was already removed, and the thrown exception leaves done false so the finally
                // block rolls back.
                if (rs.next()) {
    	            dbr.delete(rs);
	            }
                else {
                    throw new DBRecordChangedException("Record gia' cancellato");
                }
                }
                finally {
	                stmt.close();
                }
                if (! intrans) {
                    conn.commit();
                }
                done = true;
            }
            finally {
                if (! intrans ) {
                    if (! done) {
                        conn.rollback();
                    }
                    conn.setAutoCommit(true);
                }
            }
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore eseguendo una deleteRecord() con: "+dbr.getSQLCommand(), ex);
        }
    }

	//================================================================================
	//
	// startCursor(sql)
	//
	//================================================================================
	public DBCursor startCursor(String sql)
			throws  DBMisuseException, DBSQLException {
        // A maxrows of 0 means no row limit in JDBC.
        return startCursor(sql,0);
    }

	//================================================================================
	//
	// startCursor(sql,maxrows)
	//
	//================================================================================
	public DBCursor startCursor(String sql,int maxrows)
			throws  DBMisuseException, DBSQLException {

        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo startCursor() su una connessione non attiva");
        }
        PreparedStatement stmt = null;
        try {
            // The result set must be scrollable because the DBCursor constructor moves to the last
            // row to count rows and then back before the first; the SQL is run as given, not
            // normalized.
            stmt = conn.prepareStatement(sql,
                          ResultSet.TYPE_SCROLL_INSENSITIVE,
                          ResultSet.CONCUR_UPDATABLE);

            // Rows beyond maxrows are dropped by the driver, which also caps the count DBCursor
            // reports.
            stmt.setMaxRows(maxrows);
            ResultSet rs = stmt.executeQuery();
		    // On success the statement stays open; DBCursor.close() reaches it through the result
		    // set and closes it, so the caller owns that cleanup.
		    return new DBCursor(rs,dbType);
        }
        catch (SQLException ex) {
            // On failure the statement is closed here and any close error is dropped, so the
            // reported exception is the original one.
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (SQLException ignored) {
                }
            }
            throw new DBSQLException("Errore eseguendo una startCursor() con: "+sql, ex);
        }
    }

	//================================================================================
	//
	// startCursorLock(sql)
	//
	//================================================================================
	public DBCursorLock startCursorLock(String sql) throws  DBMisuseException, DBSQLException {
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo startCursorLock() su una connessione non attiva");
        }
        PreparedStatement stmt = null;
        try {
                // Unlike startCursor, the select is normalized by DBparseSelect and opened
                // scroll-sensitive and updatable, so the cursor can see and change rows.
                DBparseSelect ps = new DBparseSelect(dbType,sql);
                String st = ps.getNormalized();
            stmt = conn.prepareStatement(st,
                          ResultSet.TYPE_SCROLL_SENSITIVE,
                          ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = stmt.executeQuery();
            return new DBCursorLock(rs,dbType);
        } catch (SQLException ex) {
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (SQLException ignored) {
                }
            }
            throw new DBSQLException("Errore eseguendo una startCursorLock() con: "+sql, ex);
        }
    }

	//================================================================================
	//
	// startTransaction()
	//
	//================================================================================
	public void startTransaction()
			throws DBMisuseException, DBSQLException {
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo startTransaction() su una connessione non attiva");
        }
        try {
            // Turning autocommit off is what makes writeRecord and deleteRecord skip their own
            // commits until commitTransaction or rollbackTransaction.
            conn.setAutoCommit(false);
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore eseguendo una startTransaction()", ex);
        }
    }

	//================================================================================
	//
	// commitTransaction()
	//
	//================================================================================
	public void commitTransaction()
			throws DBMisuseException, DBSQLException {
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo commitTransaction() su una connessione non attiva");
        }
        try {
            conn.commit();
            // Autocommit goes back on only after a successful commit; if commit throws, the
            // connection stays in manual mode.
            conn.setAutoCommit(true);
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore eseguendo una commitTransaction()", ex);
		}
    }

	//================================================================================
	//
	// rollbackTransaction()
	//
	//================================================================================
	public void rollbackTransaction()
			throws DBMisuseException, DBSQLException {
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo rollbackTransaction() su una connessione non attiva");
        }
        try {
            conn.rollback();
            // As with commit, autocommit is restored only when the rollback succeeds.
            conn.setAutoCommit(true);
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore eseguendo una rollbackTransaction()", ex);
		}
    }

	//================================================================================
	//
	// callStoredProcedure(proc,procedura)
	//
	//================================================================================
	public Vector callStoredProcedure(String proc,     // nome della procedura
							  boolean procedura)      // indica se e' una procedura o una funzione
			throws  DBMisuseException, DBSQLException {
		// No input values and an empty output array, so the call string has no parentheses and the
		// returned Vector is empty.
		return callStoredProcedure(proc,null,new int[0],procedura);
	}

	//================================================================================
	//
	// callStoredProcedure(proc,pin,procedura)
	//
	//================================================================================
	public Vector callStoredProcedure(String proc,     // nome della procedura
							  Vector pin,             // parametri di input
							  boolean procedura)      // indica se e' una procedura o una funzione
			throws  DBMisuseException, DBSQLException {
		// Inputs only; with no registered outputs the result is always an empty Vector.
		return callStoredProcedure(proc,pin,new int[0],procedura);
	}

	//================================================================================
	//
	// callStoredProcedure(proc,pin,ouparams,procedura)
	//
	//================================================================================
	public Vector callStoredProcedure(String proc,     // nome della procedura
							  Vector pin,             // parametri di input
							  int[]  ouparams,        // parametri di output registrati
							  boolean procedura)      // indica se e' una procedura o una funzione
			throws DBMisuseException, DBSQLException {
        if (conn == null) {
            throw new DBMisuseException("Chiamato il metodo callStoredProcedure() su una connessione non attiva");
        }
        CallableStatement cs = null;
        try {
	        // The placeholder count comes from the input list only; registered outputs add no
	        // extra question marks.
	        String cmd = creaComandoStored(proc,(pin == null ? 0 : pin.size()),procedura);
            cs = conn.prepareCall(cmd);

            // Inputs are set before the outputs are registered; both use JDBC indexes starting at
            // 1 for the same statement.
            mettiParametriInput(cs,pin,procedura);

            registraParametriOutput(cs,ouparams);

	        // executeUpdate is used whether the routine returns a value or not; results are read
	        // from the registered parameters, not from a result set.
	        cs.executeUpdate();

	        // Returns one value per entry of ouparams, read from indexes 1 to ouparams.length.
	        return prendiRisultati(cs,ouparams.length);
	    }
        catch (SQLException ex) {
        	ex.printStackTrace();
        	throw new DBSQLException("Errore eseguendo una callStoredProcedure() : ", ex);
		}
        finally {
            try {
                if (cs != null) {
                    cs.close();
                }
            }
            catch (SQLException ex) {
                throw new DBSQLException("Errore chiudendo lo statement dopo aver eseguito una callStoredProcedure():", ex);
            }
		}
	 }

	//================================================================================
	//
	// creaComandoStored(proc,dim,procedura)
	//
	//================================================================================
	private String creaComandoStored(String proc,      // nome della procedura
							         int dim,          // quanti parametri?
							         boolean procedura) // procedura o funzione
	{
		StringBuffer cmdTmp = new StringBuffer();
		String virg = "(";
		// virg starts as "(" and becomes "," after the first placeholder, which gives "(?,?" for
		// two inputs.
		for (int i=0;i<dim;i++) {
			cmdTmp.append(virg).append("?");
			virg=",";
		}
		// The closing parenthesis is added only when at least one placeholder was written, so zero
		// inputs produce no parentheses at all.
		if (virg.equals(",")) {
			cmdTmp.append(")");
		}
		if (procedura) {
			// Example: proc "p" with two inputs gives "{call p(?,?) }"; as a function it gives "{?
			// = call p(?,?) }", where the leading ? is parameter 1.
			return "{call " +proc+cmdTmp+" }";
		}
		else {
			return "{? = call " +proc+cmdTmp+" }";
		}
	}

	//================================================================================
	//
	// registraParametriOutput(cs,pout)
	//
	//================================================================================
	private void registraParametriOutput(CallableStatement cs,int[] pout)
	throws SQLException {
		for (int i=0;i<pout.length;i++) {
			// Each entry is a java.sql.Types code, registered at indexes 1, 2 and so on in array
			// order.
			cs.registerOutParameter(i+1,pout[i]);
		}
	}
	//================================================================================
	//
	// mettiParametriInput(cs,pin,procedura)
	//
	//================================================================================
	private void mettiParametriInput(CallableStatement cs, Vector pin,boolean procedura)
	throws SQLException {
        // per una funzione il primo parametro e' il valore di ritorno
        int bias = procedura ? 1 : 2;
        // For a function the inputs start at index 2 because index 1 is the return placeholder;
        // for a procedure they start at 1.
        if (pin != null) {
            for (int i = 0; i < pin.size(); i++) {
                Object next = pin.get(i);
                // Elements must be non-null, since getClass is called on each; only exact String
                // and Integer classes are matched by name.
                String tipo = next.getClass().getName();
                if (tipo.equals("java.lang.String")) {
                    cs.setString(i + bias, (String)next);
                }
                else if (tipo.equals("java.lang.Integer")) {
                    cs.setInt(i + bias, ((Integer)next).intValue());
                }
                else {
                    // Any other type is logged and skipped, so its placeholder gets no value from
                    // this method.
                    LOG.warn("WARNING: classe di input non prevista = '" + tipo + "'");
                }
			}
		}
	}

	//================================================================================
	//
	// prendiRisultati(cs,dim)
	//
	//================================================================================
	private Vector prendiRisultati(CallableStatement cs,int dim)
	throws SQLException {
		Vector res = new Vector();
		for (int i=0;i<dim;i++) {
			// getObject returns the value of the output parameter at that index, typed by the
			// driver.
			res.add(cs.getObject(i+1));
		}
		return res;
	}

	public String formatDbDate(String data) {
		boolean flItaliana=true;
		boolean tratt=true;
		// Input shorter than six characters throws StringIndexOutOfBoundsException here, and a
		// shorter one that fails the first two tests can throw at charAt(7); a null input throws
		// NullPointerException.
		if (data.charAt(2)=='/' && data.charAt(5)=='/') {
			flItaliana=true;
			tratt=false;
		}
		else if (data.charAt(2)=='-' && data.charAt(5)=='-') {
			flItaliana=true;
			tratt=true;
		}
		else if (data.charAt(4)=='-' && data.charAt(7)=='-') {
			flItaliana=false;
			tratt=true;
		}
		else if (data.charAt(4)=='/' && data.charAt(7)=='/') {
			flItaliana=false;
			tratt=false;
		}
		else {
			// Strings that match none of the four shapes are returned unchanged, without quotes or
			// a to_date call.
			return data;
		}
		// Single quotes are doubled so the value stays one SQL literal; a two-digit day first with
		// slashes on an "ORA" type yields to_date('<value>', 'DD/MM/YYYY').
		return "to_date('"+data.replace("'", "''")+"', '"+formatoData(flItaliana,tratt)+"')";
	}

	public String formatDbGGMMAAAA(String campo) {
		// dbType must already be set by an init overload; a tag containing "ORA" or "DER" gets the
		// DD/MM/YYYY mask, every other tag the %d/%m/%Y one.
		if (dbType.indexOf("ORA")>-1 || dbType.indexOf("DER")>-1) {
			return "to_char("+campo+", 'DD/MM/YYYY')";
		}
		else {
			return "to_char("+campo+", '%d/%m/%Y')";
		}
	}

	/**
	 * Restituisce il formato della data per il tipo di database corrente.
	 * @param ita true se la data e' nel formato giorno/mese/anno
	 * @param tratt true se il separatore e' il trattino
	 * @return il formato da usare nella to_date
	 */
	private String formatoData(boolean ita, boolean tratt) {
		// The same "ORA" or "DER" test as formatDbGGMMAAAA chooses between the two mask styles, so
		// both date helpers agree for a given dbType.
		if (dbType.indexOf("ORA")>-1 || dbType.indexOf("DER")>-1) {
			if (ita) {
				if (tratt) {
					return "DD-MM-YYYY";
				}
				else {
					return "DD/MM/YYYY";
				}
			}
			else {
				if (tratt) {
					return "YYYY-MM-DD";
				}
				else {
					return "YYYY/MM/DD";
				}
			}
		}
		// For any other dbType, such as the default "INFX", the mask uses percent codes; for
		// example day first with dashes gives "%d-%m-%Y".
		if (ita) {
			if (tratt) {
				return "%d-%m-%Y";
			}
			else {
				return "%d/%m/%Y";
			}
		}
		else {
			if (tratt) {
				return "%Y-%m-%d";
			}
			else {
				return "%Y/%m/%d";
			}
		}
	}



}
