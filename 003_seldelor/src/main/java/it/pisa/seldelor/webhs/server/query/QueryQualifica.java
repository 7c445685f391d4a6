/*
 * Checks for and inserts qualifica rows, each a code with its description; QueryOperatore uses
 * this before storing an operator's qualifica code.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.server.db.DBDriver;

public
class QueryQualifica {

    private static final String query_exists
	= "SELECT qualifica_cod FROM qualifica WHERE qualifica_cod = ?";
    public static
    boolean exists (DBDriver db, ISASConnection conn, String codice_qualifica)
	    throws DBException, ISASException {
	// A non-null record means the code is present.
	return (db.readRecord (conn,
	    query_exists, new Object [] { codice_qualifica }) != null);
    }

    private static final String query_insert
	= "INSERT INTO qualifica ( qualifica_cod, qualifica_des  ) VALUES ( ?, ? )";
    public static
    void insert (DBDriver db, ISASConnection conn, String codice_qualifica, String qualifica)
	    throws DBException, ISASException {
	// Does not check for an existing code; callers test exists first.
	db.queryVoid (conn,
	    query_insert, new Object [] { codice_qualifica, qualifica });
    }
}
