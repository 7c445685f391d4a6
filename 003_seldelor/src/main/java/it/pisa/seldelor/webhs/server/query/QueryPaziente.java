/*
 * Checks for and inserts rows of the assistito table, keyed by codice fiscale. Before the patient
 * row is written, QueryComune makes sure the birth comune code exists in the comune table. The
 * select labels also carry comune columns for queries that include that table.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.data.Paziente;

public
class QueryPaziente {

    static final String [][] db_to_java_fields = new String[][] {
        { "assistito_codfis",   "codFisPaziente" },
	{ "assistito_nome",     "nomePaziente" },
	{ "assistito_cognome",  "cognomePaziente" },
	{ "assistito_sesso",    "sessoPaziente" },
	{ "assistito_data_nas", "dataNascitaPaziente" }
    };
    static final String db_table_name = "assistito";
    /**
     * The two added comune columns require comune in the FROM clause of any query that uses these
     * labels.
     */
    static final String select_labels = new StringBuffer (DBDriver.prepare_labels_query_select (db_table_name, db_to_java_fields))
	    .append (", comune.comune_cod AS ").append ("codiceComuneNascitaPaziente")
	    .append (", comune.comune_des AS ").append ("comuneNascitaPaziente")
	    .toString ();


    private static final String query_exists = "SELECT "+db_to_java_fields [0][0]+" FROM "+ db_table_name +" WHERE "+ db_to_java_fields [0][0]+" = ?";
    public static
    boolean exists (DBDriver db, ISASConnection conn, String codiceFiscale)
	    throws DBException, ISASException {
	// Selects only the key column; a non-null record means a patient with that codice fiscale
	// exists.
	return (db.readRecord (conn, query_exists, new Object [] { codiceFiscale }) != null);
    }

    /**
     * Column order here, the five mapped columns and then the birth comune code, must match the
     * order of params in insert.
     */
    private static final String query_insert = new StringBuffer ("INSERT INTO ").append (db_table_name)
	    .append (" ( ").append (db_to_java_fields [0][0])
		  .append (", ").append (db_to_java_fields [1][0])
		  .append (", ").append (db_to_java_fields [2][0])
		  .append (", ").append (db_to_java_fields [3][0])
		  .append (", ").append (db_to_java_fields [4][0])
		  .append (", ").append ("assistito_istat_comune_nas")
	    .append (" ) VALUES ( ?, ?, ?, ?, ?, ? )")
	    .toString ();
    public static
    void insert (DBDriver db, ISASConnection conn, Paziente paziente)
	    throws DBException, ISASException {
	// In caso di codice non nullo e comune non esistente (sulla base del codice)
	String cod_comune = paziente.getCodiceComuneNascitaPaziente ();
	// A null comune code skips the lookup and is stored as null. An unknown code is inserted
	// first, with the patient's comune name, so the code stored in the patient row has a matching
	// comune row.
	if ((cod_comune != null) && ! QueryComune.exists (db, conn, cod_comune))
	    QueryComune.insert (db, conn, cod_comune, paziente.getComuneNascitaPaziente ());
	// Ora si PUO' effettuare la query
	Object [] params = new Object [] {
	    paziente.getCodFisPaziente (),
	    paziente.getNomePaziente (),
	    paziente.getCognomePaziente (),
	    paziente.getSessoPaziente (),
	    paziente.getDataNascitaPaziente (),
	    cod_comune
	};
	db.queryVoid (conn, query_insert, params);
    }
}
