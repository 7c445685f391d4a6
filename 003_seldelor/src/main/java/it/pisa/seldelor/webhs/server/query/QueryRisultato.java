/*
 * Lists and stores the text results of an accertamento in the risultato table, working through
 * credentials rather than a connection supplied by the caller.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.jrpc.server.db.DBDriver;

public
class QueryRisultato {

    private static final
    String query_list = new StringBuffer ("SELECT")
	.append (" risultato.risultato_id, ")
	.append (" risultato.ris_accertamento_id, ")
	.append (" risultato.ris_descrizione")
	.append (" FROM ").append ("risultato")
	.append (" WHERE ").append ("risultato.ris_accertamento_id").append (" = ?")
	.toString ();
    public static
    String[] list (DBDriver db, Object credentials, String codiceAccertamento)
	    throws DBException, ISASException {

	// Only ris_descrizione is returned, in the order the rows come back.
	ISASRecord[] records = db.readRecords (credentials, query_list,
	    new Object [] { codiceAccertamento }
	);

	int n;
	// A null result or no rows gives null rather than an empty array.
	if (records != null && (n = records.length) != 0) {
	    String [] ret = new String [n];
	    for (int i = 0; i < n; i++)
		ret [i] = (String) records [i].get ("ris_descrizione");
	    return ret;
	} else
	    return null;
    }

    private static final String query_insert = new StringBuffer ("INSERT INTO ").append ("risultato")
	.append (" ( ").append ("risultato_id")
		.append (", ").append ("ris_accertamento_id")
		.append (", ").append ("ris_descrizione")
	.append (" ) VALUES ( ?, ?, ?)")
	.toString ();
    public static
    void insert (DBDriver db, Object credentials, String codiceAccertamento, String[] risultati)
	    throws DBException, ISASException {

	// Null input does nothing and reserves no connection.
	if (risultati == null)
	    return;

	ISASConnection conn = null;
	try {
	    conn = db.login_and_reserve_connection (credentials);

	    // One parameter array is reused: the accertamento code stays fixed and only the id and
	    // text change per row.
	    Object [] params = new Object [3];
	    params [1] = codiceAccertamento;
	    for (int i = 0; i < risultati.length; i++) {
		// risultato_id is the position in the array, so three results get ids 0, 1 and 2 under the
		// same accertamento.
		params [0] = new Integer (i);
		params [2] = risultati [i];
		db.queryVoid (conn, query_insert, params);
	    }
	} finally {
	    // Runs even if an insert fails, so the reserved connection is released; this method does
	    // not undo rows inserted before the failure.
	    db.release_connection (credentials, conn);
	}
    }
}
