/*
 * Checks for and inserts rows of the operatore table, keyed by codice fiscale. Before writing the
 * operator row that stores a qualifica code, it makes sure that code exists in the qualifica
 * table.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.data.Operatore;

public
class QueryOperatore {

    static final String [][] db_to_java_fields = new String[][] {
	{ "operatore_codfis",      "codFisOperatore" },
	{ "operatore_nome",        "nomeOperatore" },
	{ "operatore_cognome",     "cognomeOperatore" }
    };
    static final String db_table_name = "operatore";
    /**
     * Adds two qualifica columns under Java-side aliases, so any query that uses these labels must
     * have qualifica in its FROM clause.
     */
    static final String select_labels = new StringBuffer (DBDriver.prepare_labels_query_select (db_table_name, db_to_java_fields))
	    .append (", qualifica.qualifica_cod AS ").append ("codiceQualificaOperatore")
	    .append (", qualifica.qualifica_des AS ").append ("qualificaOperatore")
	    .toString ();


    private static final String query_exists = "SELECT "+db_to_java_fields [0][0]+" FROM "+ db_table_name +" WHERE "+ db_to_java_fields [0][0]+" = ?";
    public static
    boolean exists (DBDriver db, ISASConnection conn, String codiceFiscale)
	    throws DBException, ISASException {
	// Selects only the key column; a non-null record means a row with that codice fiscale exists.
	return (db.readRecord (conn, query_exists, new Object [] { codiceFiscale }) != null);
    }

    /**
     * The fourth column stores the qualifica code taken from the Operatore, in the fourth position
     * of params.
     */
    private static final String query_insert = new StringBuffer ("INSERT INTO ").append (db_table_name)
	    .append (" ( ").append (db_to_java_fields [0][0])
		  .append (", ").append (db_to_java_fields [1][0])
		  .append (", ").append (db_to_java_fields [2][0])
		  .append (", ").append ("operatore_istat_qualifica")
	    .append (" ) VALUES ( ?, ?, ?, ? )")
	    .toString ();
    public static
    void insert (DBDriver db, ISASConnection conn, Operatore operatore)
	    throws DBException, ISASException {
	// In caso di codice non nullo e qualifica non esistente (sulla base del codice)
	String cod_qual = operatore.getCodQualificaOperatore ();
	// A null code skips the check and is stored as null. A code not yet known is inserted first,
	// with the operator's qualifica description, so the stored code has a matching qualifica row;
	// these two steps must stay in this order.
	if ((cod_qual != null) && ! QueryQualifica.exists (db, conn, cod_qual))
	    QueryQualifica.insert (db, conn, cod_qual, operatore.getQualificaOperatore ());
	// Ora si PUO' effettuare la query
	Object [] params = new Object [] {
	    operatore.getCodFisOperatore (),
	    operatore.getNomeOperatore (),
	    operatore.getCognomeOperatore (),
	    cod_qual
	};
	db.queryVoid (conn, query_insert, params);
    }
}
