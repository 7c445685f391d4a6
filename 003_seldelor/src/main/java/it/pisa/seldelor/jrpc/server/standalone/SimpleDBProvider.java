package it.pisa.seldelor.jrpc.server.standalone;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.jrpc.server.db.DBConnectionProvider;

import java.io.IOException;
import java.util.Properties;

/** Provides database and Isas connections to standalone processes (only one
 * application-wide connection per database).
 * It uses 1 isas_dbc and 1 application_dbc connection, shared by all callers.
 */
public class SimpleDBProvider extends ISASUser implements DBConnectionProvider
{
	private static final long serialVersionUID = -5849246389580649927L;
	
	/** Creates and returns a SimpleDBProvider as specified by the content
	 * of the properties object. Recognized properties are:
	 * IsasDbDriver, IsasDbConnection, IsasDbType, ApplicationDbDriver,
	 * ApplicationDbConnection and ApplicationDbType.
	 * 
	 * @throws DBException 
	 * @throws ISASMisuseException 
	 * @throws IOException 
	 */
	public static DBConnectionProvider createProvider(Properties db_config) throws DBException, ISASMisuseException, IOException
	{
		// Fixed processor name "SINS" and id 0.
		return createProvider("SINS", new Integer(0), db_config);
	}
	
	/** Like {@link #createProvider(Properties)} but with the given
	 * processor name and user id. */
	public static DBConnectionProvider createProvider(String processor_name, Integer inst_id, Properties db_config)
			throws DBException, ISASMisuseException, IOException
	{
		SimpleDBAddress[] db_addresses = loadDBConfig(db_config);
		// This plain connection is needed only by the ISASUser constructor and is closed right
		// after it.
		DBConnection temp_isas_dbc = createDBConnection(db_addresses[0]);
		boolean created = false;
		try
		{
			SimpleDBProvider provider = new SimpleDBProvider(temp_isas_dbc, db_addresses, processor_name, inst_id);
			created = true;
			return provider;
		}
		finally
		{
			// the constructor did not complete, so the connection may still be open
			if (!created)
				temp_isas_dbc.close();
		}
	}
	
	// reads the Isas and application database addresses from properties
	private static SimpleDBAddress[] loadDBConfig(Properties db_config) throws IOException
	{
		// Index 0 is the Isas database and index 1 the application database. Missing properties
		// are passed as null.
		return new SimpleDBAddress[] {
				new SimpleDBAddress(db_config.getProperty("IsasDbDriver"), db_config.getProperty("IsasDbConnection"), db_config.getProperty("IsasDbType")),
				new SimpleDBAddress(db_config.getProperty("ApplicationDbDriver"), db_config.getProperty("ApplicationDbConnection"), db_config.getProperty("ApplicationDbType"))
		};
	}
	
	// creates a DBConnection to the given address
	private static DBConnection createDBConnection(SimpleDBAddress db_address) throws DBException
	{
		DBConnection conn = new DBConnection();
		conn.init(db_address.getDriverName(), db_address.getConnString(), db_address.getDbType(), new Integer(0));
		return conn;
	}
	
	// creates an ISASConnection to the given address
	private static ISASConnection createISASConnection(ISASUser user, SimpleDBAddress db_address) throws DBException, ISASMisuseException
	{
		ISASConnection conn = new ISASConnection();
		conn.init(user, db_address.getDriverName(), db_address.getConnString(), db_address.getDbType(), new Integer(0), false);
		return conn;
	}
	
	private SessionData session = new SessionData();
	/**
	 * Transient connections are not serialized and are null in a deserialized copy.
	 */
	private transient ISASConnection isas_dbc;
	private transient ISASConnection application_dbc;

	private SimpleDBProvider(
			DBConnection temp_isas_dbc, SimpleDBAddress[] db_addresses,
			String processor_name, Integer inst_id) throws DBException, ISASMisuseException
	{
		// super must run first; only then can this be passed as the user of the Isas connections.
		super(temp_isas_dbc, processor_name, inst_id);
		// this must be closed!
		temp_isas_dbc.close();
		
		// now create the isas_dbc and application_dbc connections
		isas_dbc = createISASConnection(this, db_addresses[0]);
		application_dbc = createISASConnection(this, db_addresses[1]);
	}
	
	/**
	 * Credentials are ignored: every caller gets the same session and shared connections.
	 */
	public SessionData login_and_create_session(Object credentials) throws DBException, ISASException
	{
		return session;
	}
	
	public ISASConnection login_and_reserve_connection(Object credentials) throws DBException, ISASException
	{
		return application_dbc;
	}
	
	/**
	 * Connections are never closed or returned, because all callers share the same two.
	 */
	public void release_connection(Object credentials, ISASConnection conn) { }
	
	public ISASConnection reserve_isas_connection() throws DBException { return isas_dbc; }
	
	public void release_isas_connection(ISASConnection conn) { }
}
