/*
 * Reads, creates, updates and deletes rows of the documento table. Each row is tied to an
 * accertamento by doc_accertamento_id and converted to a Documento object through DBDriver. The
 * shared SQL strings are built once, at class load, from the column table, so their column order
 * fixes the order of parameters each method passes. Reads, updates and deletes first check the
 * caller's permission on the document through check_permesso, which looks up the permesso row of
 * the parent accertamento. Inserts check write permission on the accertamento itself. The URL
 * column is left out of the insert and is written afterwards by updateURL.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.jrpc.common.Permessi;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.data.Documento;

import java.sql.SQLException;

public
class QueryDocumento {

    static final String table_name = "documento";
    /**
     * Each pair holds a column name and its Java-side name. Several queries pick columns by index,
     * so index 0 must stay documento_id, 2 doc_descrizione, 3 doc_estensione, 4 doc_url and 5
     * doc_size.
     */
    static final String db_to_java_fields [][] = new String [][] {
	{ "documento_id",		"idDocumento" },
	{ "doc_accertamento_id",	"codiceAccertamento" },
	{ "doc_descrizione",		"nomeDocumento" },
	{ "doc_estensione",		"estensioneDocumento" },
	{ "doc_url",			"urlDocumento" },
	{ "doc_size",			"lunghezzaDocumentoInteger" }
    };
    private static final String select_labels
	= DBDriver.prepare_labels_query_select (table_name, db_to_java_fields);
    private static final String query_list = new StringBuffer ("SELECT ")
	    .append (select_labels)
	    .append (" FROM ").append (table_name)
	    .append (" WHERE ").append ("doc_accertamento_id").append (" = ?")
	    .toString ();

    static
    Documento[] list (DBDriver db, Object credentials,
	    String codiceAccertamento)
	    throws DBException, ISASException {

	// Returns every document of one accertamento; unlike get, no permission check is done here.
	return (Documento[]) db.queryObjects (credentials,
		query_list, new Object[] { codiceAccertamento },
		Documento.class);
    }

    public static
    boolean exists (DBDriver db, ISASConnection conn, String docID)
	    throws DBException, ISASException {
	// Goes through get, so it also runs the read permission check and may throw instead of
	// returning false.
	return (get (db, conn, docID) != null);
    }

    private static final String query_get = new StringBuffer ("SELECT ")
	    .append (select_labels)
	    .append (" FROM ").append (table_name)
	    .append (" WHERE ").append (db_to_java_fields [0][0]).append (" = ?")
	    .toString ();

    public static
    Documento get (DBDriver db, ISASConnection conn, String docID)
	    throws DBException, ISASException {

	// PERMESSI
	check_permesso (db, conn, docID, 'R');

	Documento [] vec = (Documento[]) db.queryObjects (conn,
		query_get, new Object[] { docID },
		Documento.class);
	// documento_id is matched by equality and only the first row is used; no row gives null.
	if (vec == null || vec.length == 0)
	    return null;
	else
	    return vec [0];
    }

    private static final String query_insert =
	"INSERT INTO documento ( doc_accertamento_id, doc_descrizione, doc_estensione, doc_size )"
	    + " VALUES ( ?, ?, ?, ? )";
    /**
     * currval returns the value last drawn from documento_seq in this session, so this must run
     * after the insert on the same connection.
     */
    private static final String query_insert_get_id
	= "SELECT documento_seq.currval AS new_id FROM dual";
    /**
	@return <tt>String</tt> idDocumento
     */
    public static
    String insert (DBDriver db, ISASConnection conn, Documento doc)
	    throws DBException, ISASException {

	// PERMESSI
	QueryAccertamento.check_permesso (db, conn, doc.getCodiceAccertamento (), 'W');

	ISASRecord record = null;
	String ret = null;

	boolean was_autocommit = false;
	try {
	    // If reading the mode fails, the error is printed and was_autocommit stays false, so no
	    // transaction is opened or ended here.
	    was_autocommit = conn.conn.getConnection ().getAutoCommit ();
	} catch (SQLException ex) {
	    ex.printStackTrace ();
	}

	boolean ok = false;
	// Only in autocommit mode does this method own the transaction; otherwise the insert and the
	// id read join the caller's transaction.
	if (was_autocommit)
	    conn.startTransaction ();
	try {
	    Object [] params = new Object [] {
		doc.getCodiceAccertamento (),
		doc.getNomeDocumento (),
		doc.getEstensioneDocumento (),
		doc.getLunghezzaDocumento ()
	    };
	    db.queryVoid (conn, query_insert, params);
	    record = db.readRecord (conn, query_insert_get_id, null);
	    ok = true;
	} finally {
	    if (was_autocommit) {
		// On failure the work is rolled back before commitTransaction ends the transaction, and
		// the exception still propagates out of the finally.
		if (!ok)
		    try {
			conn.conn.getConnection ().rollback ();
		    } catch (SQLException ex) {
			ex.printStackTrace ();
		    }
		conn.commitTransaction ();
	    }
	}
	Object docID = null;
	// The new id is written back into doc and returned; with no record or no new_id, doc is
	// unchanged and null is returned.
	if (record != null && ((docID = record.get ("new_id")) != null))
	    doc.setIdDocumento (ret = docID.toString ());
	return ret;
    }
    /**
	@return <tt>String[] idDocumento</tt>
     */
    public static
    String [] insert (DBDriver db, ISASConnection conn, String codiceAccertamento, Documento[] docs)
	    throws DBException, ISASException {
	if (docs == null)
	    return null;
	// An empty array gives an empty result. Each document goes through the single-row insert, so
	// in autocommit mode each one is committed alone, and a failure midway leaves the earlier
	// documents stored.
	int n = docs.length;
	String [] ret = new String [n];
	for (int i = 0; i < n; i++) {
	    // Overwrites each document's accertamento code with the given one.
	    docs [i].setCodiceAccertamento (codiceAccertamento);
	    ret [i] = insert (db, conn, docs [i]);
	}
	return ret;
    }

    /**
     * Sets description, extension and size only; the URL and the owning accertamento are not
     * changed here.
     */
    private static final String query_update =
	"UPDATE documento"
	  + " SET " + db_to_java_fields [2][0] + " = ?"
		+ ", " + db_to_java_fields [3][0] + " = ?"
		+ ", " + db_to_java_fields [5][0] + " = ?"
	  + " WHERE " + db_to_java_fields [0][0] + " = ?";
    private static final String query_update_url =
	"UPDATE " + table_name
	  + " SET " + db_to_java_fields [4][0] + " = ?"
	  + " WHERE " + db_to_java_fields [0][0] + " = ?";
    public static
    void update (DBDriver db, ISASConnection conn, Documento doc)
	    throws DBException, ISASException {

	// PERMESSI
	check_permesso (db, conn, doc.getIdDocumento (), 'W');

	// Order matches the placeholders: the three SET values first, then the id for the WHERE
	// clause.
	Object [] params = new Object [] {
	    doc.getNomeDocumento (),
	    doc.getEstensioneDocumento (),
	    doc.getLunghezzaDocumento (),
	    doc.getIdDocumento ()
	};

	db.queryVoid (conn, query_update, params);
    }

    public static
    void updateURL (DBDriver db, ISASConnection conn, Documento doc)
	    throws DBException, ISASException {

	// Writes only doc_url, keyed by the document id.
	Object [] params = new Object [] {
	    doc.getUrlDocumento (),
	    doc.getIdDocumento ()
	};

	db.queryVoid (conn, query_update_url, params);
    }

    public static
    void updateURL (DBDriver db, ISASConnection conn, Documento[] docs)
	    throws DBException, ISASException {

	// A null array does nothing; otherwise each document is updated in turn.
	if (docs != null)
	    for (int i = 0; i < docs.length; i++)
		updateURL (db, conn, docs [i]);
    }

    private static final String query_delete = "DELETE FROM documento"
	+ " WHERE " + db_to_java_fields [0][0] + " = ?";
    public static
    void delete (DBDriver db, Object credentials, String docID)
	    throws DBException, ISASException {

	ISASConnection conn = null;
	try {
	    // A connection is reserved only for the permission check; the delete itself is sent
	    // through the credentials.
	    conn = db.login_and_reserve_connection (credentials);

	    // PERMESSI
	    check_permesso (db, conn, docID, 'D');

	    db.queryVoid (credentials, query_delete, new Object [] { docID });
	} finally {
	    // Runs even when the check throws, so the reserved connection is handed back.
	    db.release_connection (credentials, conn);
	}
    }

    public static
    ISASRecord check_permesso (DBDriver db,
	Object credentials, String docID, char rwd)
	    throws DBException, ISASException {

	ISASConnection conn = null;
	try {
	    // Reserves a connection for the check and releases it in finally, whether the result is
	    // returned or an exception is thrown.
	    conn = db.login_and_reserve_connection (credentials);
	    return check_permesso (db, conn, docID, rwd);
	} finally {
	    db.release_connection (credentials, conn);
	}
    }

    public static
    ISASRecord check_permesso (DBDriver db,
	ISASConnection conn, String docID, char rwd)
	    throws DBException, ISASException {

	// Fetches the permesso row of the document's accertamento. An SQL error there yields null,
	// which is still passed on to Permessi.check_permesso.
	ISASRecord permessi = QueryPermessi.getPermessiDocumento (db, conn, docID);
	Permessi.check_permesso (conn.getUserProfile (), permessi, rwd);
	// Clears the SQL command held on the underlying record before handing the record back.
	if (permessi != null && permessi.getDBRecord () != null)
	    permessi.getDBRecord ().setSQLCommand (null);
	return permessi;
    }
}
