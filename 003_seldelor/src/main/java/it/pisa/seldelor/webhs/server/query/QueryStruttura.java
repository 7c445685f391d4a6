/*
 * Checks for and inserts struttura rows, each a code and its description, mapping the two columns
 * to the fields of StrutturaSocioSanitaria. The select labels are built from the same column
 * table, for queries that read structures.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.data.StrutturaSocioSanitaria;

public
class QueryStruttura {

    static final String table_name = "struttura";
    static final String [][] db_to_java_fields = new String[][] {
	{ "struttura_cod", "codiceStruttura" },
	{ "struttura_des", "descrizioneStruttura" }
    };
    static final String select_labels = DBDriver.prepare_labels_query_select (table_name, db_to_java_fields);

    /**
     * Selects only the code column; a non-null record means the code exists.
     */
    private static final String query_exists = "SELECT "+db_to_java_fields [0][0]+" FROM "+ table_name +" WHERE "+ db_to_java_fields [0][0]+" = ?";
    public static
    boolean exists (DBDriver db, ISASConnection conn, String codiceStruttura)
	    throws DBException, ISASException {
	return (db.readRecord (conn,
	    query_exists, new Object [] { codiceStruttura }) != null);
    }

    /**
     * Column order, code then description, must match the order of params in insert.
     */
    private static final String query_insert = new StringBuffer ("INSERT INTO ").append (table_name)
	    .append (" ( ").append (db_to_java_fields [0][0])
		    .append (", ").append (db_to_java_fields [1][0])
	    .append (" ) VALUES ( ?, ? )")
	    .toString ();
    public static
    void insert (DBDriver db, ISASConnection conn, StrutturaSocioSanitaria struttura)
	    throws DBException, ISASException {
	// No check for an existing code is made here; callers can test exists first.
	Object [] params = new Object [] {
	    struttura.getCodiceStruttura (),
	    struttura.getDescrizioneStruttura ()
	};
	db.queryVoid (conn, query_insert, params);
    }
}
