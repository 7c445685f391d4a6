/*
 * Reads and writes the permesso table, which holds a uid, gid and mask per accertamento; a
 * document's permissions are found through the accertamento it belongs to. The read methods turn
 * an SQL error into a null result rather than an exception, so callers see a failed lookup the
 * same as a missing row. Insert copies the ids and umask of the connection's user, while update
 * changes only the fields it is given.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.server.db.DBDriver;

import java.util.ArrayList;

public
class QueryPermessi {
    /**
     * Because this is a constant true, getPermessiDocumento always uses the join written with a
     * comma and a WHERE condition rather than the JOIN ... ON form.
     */
    private static final boolean is_oracle8 = true;
    /**
     * Columns are qualified with the table name so they stay unambiguous when joined with
     * documento.
     */
    public static final String select_labels = "permesso.jisas_uid, permesso.jisas_gid, permesso.jisas_mask";

    private static final String query_get_accertamento =
	    new StringBuffer ("SELECT ")
		.append (select_labels)
		.append (" FROM ").append ("permesso" )
		.append (" WHERE permesso.accertamento_id = ?")
	    .toString ();

    public static
    ISASRecord getPermessiAccertamento (DBDriver db, ISASConnection conn, String codiceAccertamento)
	    throws DBException, ISASException {
	try {
	    // Only DBSQLException is caught; any other DBException or ISASException still propagates.
	    return db.readRecord (conn, query_get_accertamento, codiceAccertamento);
	} catch (DBSQLException ex) {
	    return null;
	}
    }

    /**
     * Left open after "IN (": getPermessiAccertamenti appends one placeholder per code and closes
     * the list.
     */
    private static final String query_get_accertamenti_ =
	    new StringBuffer ("SELECT permesso.accertamento_id, ")
		.append (select_labels)
		.append (" FROM ").append ("permesso")
		.append (" WHERE ").append ("permesso.accertamento_id").append (" IN (")
	    .toString ();

    public static
    ISASRecord [] getPermessiAccertamenti (DBDriver db, ISASConnection conn, String[] codiciAccertamenti)
	    throws DBException, ISASException {
	// Null or empty input returns null without querying, which also avoids sending an empty IN
	// list.
	if (codiciAccertamenti == null || codiciAccertamenti.length == 0)
	    return null;
	// For three codes the text ends "IN (?, ?, ?)" followed by the ORDER BY, and the codes array
	// supplies the three parameters in order.
	StringBuffer query = new StringBuffer (query_get_accertamenti_);
	for (int i = 0; i < codiciAccertamenti.length; i++)
	    query.append ((i == 0) ?"?":", ?");
	query.append (")")
	     .append ("\n ORDER BY permesso.accertamento_id");
	try {
	    return db.readRecords (conn, query.toString (), codiciAccertamenti);
	} catch (DBSQLException ex) {
	    return null;
	}
    }

    private static final String query_get_documento =
	    new StringBuffer ("SELECT ")
		.append (select_labels)
		.append (" FROM ").append ("permesso")
		.append (" JOIN ").append ("documento")
		.append (" ON (").append ("permesso.accertamento_id = documento.doc_accertamento_id").append (")")
		.append (" WHERE ").append ("documento.documento_id = ?")
	    .toString ();
    private static final String query_get_documento_oracle8 =
	new StringBuffer ("SELECT ").append (select_labels).append (" FROM ").append ("permesso").append (", ").append ("documento")
	    .append ("\n WHERE ").append ("permesso.accertamento_id = documento.doc_accertamento_id")
	    .append ("\n   AND ").append ("documento.documento_id = ?")
	    .toString ();

    public static
    ISASRecord getPermessiDocumento (DBDriver db, ISASConnection conn, String docID)
	    throws DBException, ISASException {
	try {
	    // Matches the document to the permesso row of its accertamento.
	    return db.readRecord (conn, (is_oracle8 ? query_get_documento_oracle8 : query_get_documento), docID);
	} catch (DBSQLException ex) {
	    return null;
	}
    }

    private static final String query_insert_permesso =
	new StringBuffer ("INSERT INTO")
		.append (" ").append ("permesso")
	    .append (" ( ").append ("accertamento_id")
		  .append (", ").append ("jisas_uid")
		  .append (", ").append ("jisas_gid")
		  .append (", ").append ("jisas_mask")
	    .append (" ) VALUES ( ?, ?, ?, ? )\n")
	    .toString ();

    public static
    void insertDefaultPermessiAccertamento (DBDriver db, ISASConnection conn,
	    String codiceAccertamento)
	    throws DBException, ISASException {

	// The new row gets the uid, gid and umask of the user bound to this connection.
	ISASUser user = conn.getUserProfile ();
	Object [] params = new Object [] {
		codiceAccertamento,
		user.getUid (),
		user.getGid (),
		user.getUMask ()
	};
	db.queryVoid (conn, query_insert_permesso, params);
    }

    private static final String query_update_permesso_common =
	new StringBuffer ("UPDATE")
		.append (" ").append ("permesso")
	    .append (" SET")
	    .toString ();

    public static
    void updatePermessiAccertamento (DBDriver db, ISASConnection conn,
	    String codiceAccertamento,
	    Integer uid, Integer gid, String mask)
	    throws DBException, ISASException {

	// Appends one assignment per non-null argument, with a comma before all but the first. For uid
	// 5, gid null and mask "m" the text becomes SET jisas_uid = ?, jisas_mask = ? WHERE
	// accertamento_id = ?, with params 5, "m" and the code.
	StringBuffer query = new StringBuffer (query_update_permesso_common);
	ArrayList params = new ArrayList ();
	if (uid != null) {
	    if (! params.isEmpty ())
		query.append (',');
	    query.append ("\n ").append ("jisas_uid").append (" = ?");
	    params.add (uid);
	}
	if (gid != null) {
	    if (! params.isEmpty ())
		query.append (',');
	    query.append ("\n ").append ("jisas_gid").append (" = ?");
	    params.add (gid);
	}
	if (mask != null) {
	    if (! params.isEmpty ())
		query.append (',');
	    query.append ("\n ").append ("jisas_mask").append (" = ?");
	    params.add (mask);
	}
	query.append ("\n").append (" WHERE ").append ("accertamento_id").append (" = ?");
	// The accertamento code is added last, to match the WHERE placeholder that follows the SET
	// values.
	params.add (codiceAccertamento);

	db.queryVoid (conn, query.toString (), params.toArray ());
    }
}
