/*
 * Sets up a DBDriver with a dummy connection provider configured from webhs.test_db.properties,
 * logs in while reserving a connection, and calls QueryAccertamento.check_permesso for "ML_1_2007"
 * with 'D'.
 */
package it.pisa.seldelor.webhs.test.server_side;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.jrpc.server.db.DBConnectionProvider;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.jrpc.test.DummyDBProvider;
import it.pisa.seldelor.webhs.server.query.QueryAccertamento;

import java.io.File;

public class TestPermessi {
	private static final String[]        credentials = new String[]{"SMED","CHANGE_ME","SINS"};

	public static void main(String[] args) {
		DBDriver db   = new DBDriver();
		ISASConnection    conn = null;
		
		try {
            DBConnectionProvider
                   db_provider = DummyDBProvider.createProvider(credentials[2],new Integer(6),new File("webhs.test_db.properties").toURL());
            db.setDBConnectionProvider(db_provider);
            conn = db.login_and_reserve_connection(credentials);
            QueryAccertamento.check_permesso(db,conn,"ML_1_2007",'D');
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on every path, so conn is still null here if provider setup or login threw.
			db.release_connection(credentials, conn);
		}		
	}
}
