/*
 * Reads and writes rows of the tipo_accertamento table through a DBDriver on a connection the
 * caller supplies. exists looks up a code with a parameterised SELECT, and insert writes a code
 * and description as a new row, so callers can check first to avoid inserting a duplicate code.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.data.TipoAccertamento;

public class QueryTipoAccertamento {

	static final String table_name = "tipo_accertamento";
    /**
     * Maps each table column to the TipoAccertamento property that holds it, column name first;
     * select_labels is built from these pairs.
     */
    static final String[][] db_to_java_fields =
    {
		{"tipo_accertamento_cod","codiceTipoAccertamento"},
    {"tipo_accertamento_des","descrizioneTipoAccertamento"}
    };

    
    static final String select_labels = DBDriver.prepare_labels_query_select(table_name, db_to_java_fields);
    
    private static final String query_exists = "SELECT tipo_accertamento_cod FROM tipo_accertamento WHERE tipo_accertamento_cod = ?";
    private static final String query_insert = 
    	"INSERT INTO tipo_accertamento ( tipo_accertamento_cod, tipo_accertamento_des  ) "+
        "VALUES ( ?, ? )";


    public static boolean exists(DBDriver db, ISASConnection conn, String codiceTipoAccertamento) throws DBException,ISASException
    {
        // The code is passed as a bind parameter rather than spliced into the SQL, and any
        // non-null record counts as the code being present.
        Object rec = db.readRecord(conn, query_exists, new Object[] {codiceTipoAccertamento} );
        if(rec!=null)
        	return true;
        return false;
    }

    public static void insert(DBDriver db, ISASConnection conn, TipoAccertamento tipo_acc) throws DBException,ISASException
    {
    	// The parameter order must match the column list in query_insert: code first, then
    	// description.
    	Object[] params =
            {
				tipo_acc.getCodiceTipoAccertamento(),
				tipo_acc.getDescrizioneTipoAccertamento()
             
            };
        db.queryVoid(conn, query_insert, params);
    }
   
    
}
