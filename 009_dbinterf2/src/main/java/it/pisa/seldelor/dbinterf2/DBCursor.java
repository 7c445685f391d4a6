package it.pisa.seldelor.dbinterf2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Cursore su un data base per i comandi sql di select o select for update.  <br>
*<br>
* Per conoscere la dimensione degli elementi da leggere è previsto un metodo
* getDimension() dell'oggetto.  <br>
*<br>
* Per aprire un cursore in lettura e scrittura utilizzare la classe DBCursorLock
*
*/
public class DBCursor {
	/**
	 * The logger is resolved from the runtime class, so DBCursorLock logs under its own name.
	 */
	protected Log LOG = LogFactory.getLog(this.getClass());
	
  /**
  * ResultSet del cursore
  */
  protected ResultSet rs;

  /** La dimensione dell'insieme di dati trovati.    <br>
  *<br>
  *Solo il valore di getDimension()  è visibile.
  */
  protected int dimension;

  protected String dbType = null;

	/**
	 * Intended for subclasses. rs stays null, so the record methods throw DBMisuseException until
	 * it is set.
	 */
	protected DBCursor() {
	}
	
	//================================================================================
	//
	// DBCursor(r,dbtype)
	//
	//================================================================================
	protected DBCursor(ResultSet r,String dbtype) 
	throws DBMisuseException, DBSQLException {
        dbType = dbtype;
        rs = r;
        try {
            if (rs != null) {
                    // Counting requires a scrollable result set. last() plus getRow() gives the
                    // row count, which is 0 when the set is empty. beforeFirst() then rewinds, so
                    // the first next() returns row 1.
                    rs.last();
                    dimension = rs.getRow();
                    rs.beforeFirst();
            }
            else {
              // A null result set counts as 0 rows.
              dimension = 0;
            }
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore leggendo il ResultSet", ex);
        }
    }

	//================================================================================
	//
	// jumpTo(pos)
	//
	//================================================================================
	/**
	* Si sposta alla posizione <b>pos+1</b> ed usa il metodo absolute del ResultSet con le seguenti
	* regole:
	*<ul><li> there are a 100 rows on a {ResultSet}   </li></ul>
	*<br>
	*<ul><li> absolute(1) or absolute(-100) positions the cursor on the first row. </li></ul>
	*<br>
	*<ul><li> absolute(100) or absolute(-1) positions the cursor on the last row </li></ul>
	*<br>
	*<ul>
	*<li> absolute(105) positions the cursor after the last row </li>
	*<li> absolute(-105) positions the cursor before the first row. </li>
	*</ul>
	*<br>
	*<ul><li> absolute(0) positions the cursor before the first row </li></ul>
	*@exception DBMisuseException 
	*@exception DBSQLException  scaturito.
	*
	*/
    public void jumpTo (int pos) throws DBMisuseException, DBSQLException {
        try {
            // pos is zero-based: jumpTo(0) reaches the first row, and jumpTo(-1) maps to
            // absolute(0), which is before the first row so that iteration can restart.
            rs.absolute(pos+1);
        }
        catch (SQLException ex) {
            throw new DBSQLException("Errore saltando alla posiz. " + pos + "+1 sul ResultSet", ex);
        }
    }

	//================================================================================
	//
	// getDimension()
	//
	//================================================================================
	public int getDimension() {
		// The count is taken once at construction and does not change as the cursor moves.
		return dimension;
	}

	//================================================================================
	//
	// next()
	//
	//================================================================================
	/**
	* Instrada il next() del  {ResultSet}.   <br>
	*
	*@exception DBMisuseException or
	* 
	*@exception DBSQLException
	* 
	*
	*/

	public boolean next() throws DBMisuseException, DBSQLException {
        if (rs == null) {
            throw new DBMisuseException("Chiamato il metodo next() su un cursore chiuso");
        }
        try {
            return rs.next();
        }
        catch(SQLException ex) {
            throw new DBSQLException("Errore selezionando il prossimo record", ex);
        }
	}


	//================================================================================
	//
	// previous()
	//
	//================================================================================
	/**
	* Instrada il previous() del  {ResultSet}.   <br>
	*
	*@exception DBMisuseException or
	* 
	*@exception DBSQLException
	* 
	*
	*/
	public boolean previous()
			throws DBMisuseException, DBSQLException {
        try {
            return rs.previous();
        }
        catch(SQLException ex) {
            throw new DBSQLException("Errore selezionando il prossimo record", ex);
        }
	}

	//================================================================================
	//
	// getRecord()
	//
	//================================================================================
	/**
	* Crea un nuovo DBRecord con i campi del ResultSet.   <br>
	*@exception DBMisuseException se il cursore e' chiuso.
	*@exception DBSQLException 
	*
	*/
	
	public DBRecord getRecord() throws DBMisuseException, DBSQLException {
        if (rs == null) {
            throw new DBMisuseException("Chiamato il metodo getRecord() su un cursore chiuso");
        }
	    // The record is read from the current row, so next() or jumpTo() must have positioned the
	    // cursor on a row first.
	    return new DBRecord(rs,dbType);

	}

	//================================================================================
	//
	// getSomeRecord(num)
	//
	//================================================================================
	/**
	* Crea un Vector di DBRecord di num elementi con i campi del ResultSet.   <br>
	*@exception DBMisuseException se il cursore e' chiuso.
	*@exception DBSQLException 
	*
	*/
	public Vector getSomeRecord(int num)
			throws DBMisuseException, DBSQLException {

        if (rs == null) {
            throw new DBMisuseException("Chiamato il metodo getSomeRecord() su un cursore chiuso");
        }
        Vector v = new Vector();
        for (int i = 0; i < num; i++) {
	        // The cursor advances before each read, so the first record returned is the row after
	        // the current position.
	        if (!next()) break;
	        v.add(getRecord());
	      }
        return v;
	}

	//================================================================================
	//
	// getAllRecord()
	//
	//================================================================================
	/**
	* Crea un Vector di DBRecord con tutti i record rimanenti del ResultSet.   <br>
	*@exception DBMisuseException se il cursore e' chiuso.
	*@exception DBSQLException 
	*
	*/
	public Vector getAllRecord() throws DBMisuseException, DBSQLException {

        if (rs == null) {
            throw new DBMisuseException("Chiamato il metodo getAllRecord() su un cursore chiuso");
        }
        Vector v = new Vector();
        // Reads only the rows after the current position. Afterwards the cursor is past the last
        // row, and jumpTo(-1) rewinds it.
        while (next()) {
	    v.add(getRecord());
	}
        return v;
	}


	//================================================================================
	//
	// close()
	//
	//================================================================================
	/**
	* chiude il cursore e lo statement associato.   <br>
	*@exception DBMisuseException non ha senso.
	*@exception DBSQLException
	*
	*/
	public void close() throws DBMisuseException, DBSQLException {
        if (rs != null) {
            try {
            	// Closing the statement also closes rs in JDBC. This releases the statement that
            	// startCursor() left open.
            	Statement stmt = rs.getStatement();
                stmt.close();
                // Clearing rs makes a second close() a no-op and makes the record methods throw
                // DBMisuseException afterwards.
                rs = null;
            }
            catch(SQLException ex) {
                throw new DBSQLException("Errore chiudendo il DBCursor", ex);
            }
        } 
	}


}
