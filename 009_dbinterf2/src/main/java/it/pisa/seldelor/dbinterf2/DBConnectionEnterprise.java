package it.pisa.seldelor.dbinterf2;

import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

	/**
	* Se la voce di ambiente ignoreDataSource vale true, ignora il pool di connessioni
	* e usa driver e stringa di connessione definiti nel deployment descriptor.
	*/
	public class DBConnectionEnterprise extends DBConnection { 
	
		/**
		 * Lo stesso dell'analogo, con dbType INFX.
		 */
		public void init (String dataSource, String dbUserName, String dbPassword, boolean logicalNull)
							throws DBMissingNameException, DBSQLException {
		
			// Defaults the database type to "INFX", as the DBConnection init() variants do.
			init(dataSource, dbUserName, dbPassword, "INFX", logicalNull);
		}
		/**
		 * Inizializza la connessione tramite DataSource JNDI.
		 * @param dataSource nome JNDI del DataSource
		 * @param dbUserName
		 * @param dbPassword
		 * @param type tipo di database
		 * @param logicalNull
		 * @throws DBMissingNameException
		 * @throws DBSQLException
		 */
		public void init (String dataSource, String dbUserName, String dbPassword, String type, boolean logicalNull)
							throws DBMissingNameException, DBSQLException {
			// dbType is assigned before any lookup, so it is set even when initialization then
			// fails.
			dbType=type;
			try {
				Context initCtx = new InitialContext();
				Context envCtx = (Context) initCtx.lookup("java:comp/env");
				DataSource ds = null;
				String ig=null;
				try {
					// A missing entry is only logged. ig stays null, so the DataSource path below
					// is taken.
					ig=(String)envCtx.lookup("ignoreDataSource");
				}
				catch(Exception es) {
					LOG.warn("init: WARNING: "+ig);
				}
				if (ig!=null && ig.equals("true")) { //ignoreDataSource
					// Only the part after the last slash names the environment entries, e.g.
					// "jdbc/abc" reads "abc_DN" for the driver and "abc_CS" for the connection
					// string.
					int slash = dataSource.lastIndexOf("/");
					String tmp=null;
					if (slash>-1) {
						tmp = dataSource.substring(slash+1);
					}
					else {
						tmp = dataSource;
					}
					String driverName = (String) envCtx.lookup(tmp+"_DN");
					String connString = (String) envCtx.lookup(tmp+"_CS");
					super.init(driverName, connString,type, new Integer(1),logicalNull);
					this.conn = conn;
				}
				else {

					String dsource = new String(dataSource);
					// Names starting with "jdbc" are looked up relative to the component
					// environment, e.g. "jdbc/abc" becomes "java:comp/env/jdbc/abc". Other names
					// are looked up as given.
					if (dsource.startsWith("jdbc")) {
						dsource="java:comp/env/"+dataSource;
					}
        			LOG.debug("init(): initCtx.lookup("+dsource+")");           
					ds = (DataSource) initCtx.lookup(dsource);
					conn = ds.getConnection().getMetaData().getConnection();
				}
			}
			catch(NamingException ex) {ex.printStackTrace();
				throw new DBMissingNameException("DataSource mancante: "+dataSource);
			}
			catch(SQLException ex) {ex.printStackTrace();
				String tmp = null;
				if (tmp!=null && tmp.length() > 8) {
					tmp = tmp.substring(0,7)+"...";
				}
				else {
					tmp=dataSource;
				}
				throw new DBSQLException("Errore connettendosi alla base dati con DataSource: '" + tmp +"'", ex);

			}
			catch(DBMissingDriverException ex) {ex.printStackTrace();
				// A missing driver in the ignoreDataSource path is reported as
				// DBMissingNameException, so callers handle one exception type for both ways of
				// connecting.
				throw new DBMissingNameException("Driver mancante: "+ex);
			}
		}		
	
	}
