/*
 * Logs users in to the database through GprsClassMother.gprsLogin, keeping a cache of ISAS
 * connections and a table of server-side sessions. A client first sends credentials to
 * login_and_create_session, which checks them by reserving a connection, records them in the
 * session table and releases the connection. Later calls pass the returned SessionData, from which
 * extract_username_password_procedure recovers the stored username, password and procedure.
 * Connections from login_and_reserve_connection or reserve_isas_connection go back through the
 * matching release method. init must run first to fill the two property sets, and destroy stops
 * the cache's cleaner.
 */
package it.pisa.seldelor.jrpc.server.servlet;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.gprs2.GprsClassMother;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASConnectionCache;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASProperties;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.jrpc.server.ServerSessionData;
import it.pisa.seldelor.jrpc.server.ServerSessionTable;
import it.pisa.seldelor.jrpc.server.db.DBConnectionProvider;
import it.pisa.seldelor.profile2.myLogin;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionCache extends GprsClassMother implements DBConnectionProvider
{
	/**
	 * Shared by every login and release in this class, both user logins and administrative ISAS
	 * logins.
	 */
	private final ISASConnectionCache conn_cache = new ISASConnectionCache(10);
	/**
	 * Sessions created by login_and_create_session; a SessionData credential is accepted only
	 * while its id is still in this table.
	 */
	private final ServerSessionTable sessionTable = new ServerSessionTable();
	private static final Log log = LogFactory.getLog(ConnectionCache.class);
		
	/**
	 * Settings used by reserve_isas_connection, while app_db_properties is used by user logins.
	 */
	protected final ISASPropertiesDual isas_db_properties = new ISASPropertiesDual();
	protected final ISASPropertiesDual app_db_properties = new ISASPropertiesDual();
	/**
	 * Passed as the last argument of gprsLogin for user logins only; reserve_isas_connection omits
	 * it.
	 */
	protected final int mesirin = 3;
	
	protected static void initProperties(ISASProperties ip, String dsn, String user, String pass, 
			String type, String driver, String connection)
	{
		ip.put(dsn, user, pass, type);
		ip.putWeb(driver, connection, type);
	}
	
	/**
	 * Reads six keys formed by appending Dsn, User, Password, DbType, DbDriver and DbConnection to
	 * the prefix; with prefix "DB." the user comes from "DB.User". Missing keys give null values.
	 */
	protected static void initProperties(ISASProperties ip,
			Properties ctx, String config_prefix_DB)
	{
		String dsn = ctx.getProperty(new StringBuffer(String.valueOf(config_prefix_DB)).append("Dsn").toString());
		String user = ctx.getProperty(new StringBuffer(String.valueOf(config_prefix_DB)).append("User").toString());
		String pass = ctx.getProperty(new StringBuffer(String.valueOf(config_prefix_DB)).append("Password").toString());
		String dbtype = ctx.getProperty(new StringBuffer(String.valueOf(config_prefix_DB)).append("DbType").toString());
		String driver = ctx.getProperty(new StringBuffer(String.valueOf(config_prefix_DB)).append("DbDriver").toString());
		String connection = ctx.getProperty(new StringBuffer(String.valueOf(config_prefix_DB)).append("DbConnection").toString());
		
		initProperties(ip, dsn, user, pass, dbtype, driver, connection);
	}

	public void init(Properties ctx, String config_prefix_DB_ISAS,
			String config_prefix_DB_Application)
	{
		// With an ISAS prefix, both property sets receive the same ISAS settings. The application
		// prefix then fills a separate ISASProperties attached to app_db_properties, created on
		// first use.
		if (config_prefix_DB_ISAS != null)
		{
			isas_db_properties.setApplicationProperties(isas_db_properties);
			initProperties(isas_db_properties, ctx, config_prefix_DB_ISAS);
			initProperties(app_db_properties, ctx, config_prefix_DB_ISAS);
		}
		if (config_prefix_DB_Application != null)
		{
			ISASProperties app_properties = app_db_properties.getApplicationProperties();
			if (app_properties ==  null)
				app_db_properties.setApplicationProperties(app_properties = new ISASProperties());
			initProperties(app_properties, ctx, config_prefix_DB_Application);
		}
	}
	
	public SessionData login_and_create_session(Object credentials)
	throws DBException, ISASException
	{
		// An existing SessionData is returned unchanged while its session is known, and no
		// connection is opened.
		if (credentials instanceof SessionData)
		{
			SessionData session_data = (SessionData) credentials;
			if (this.sessionTable.getSession(session_data.getSessionId()) != null)
				return session_data;
			throw new ISASPermissionDeniedException("sessione scaduta o inesistente");
		}
		else
		{
			// conn stays null if extraction or login throws, so the finally block releases
			// nothing. On success the connection only served to verify the credentials and is
			// released before the session data is returned.
			ISASConnection conn = null;
			try
			{
				// ottiene username, password e procedura di login
				String[] string_cred = this.extract_username_password_procedure(credentials);
				// esegue la login
				conn = this.login_and_reserve_connection(string_cred);
				// crea la nuova sessione di lavoro
				ServerSessionData session = this.sessionTable.createSession(string_cred);
				
				// ritorna il SessionData del client
				return session.getSessionData();
			}
			finally
			{
				// chiude la connessione
				this.release_connection(credentials, conn);
			}
		}
	}
	
	/**
	 * An ISASConnection passed as credentials is returned as is, and release_connection leaves it
	 * open because credentials and connection are then the same object.
	 */
	public ISASConnection login_and_reserve_connection(Object credentials)
	throws DBException, ISASException
	{
		ISASConnection conn;
		
		// l'utente ha gia' fatto la login da un altra parte...
		if (credentials instanceof ISASConnection)
			conn = (ISASConnection) credentials;
		else
		{
			// ottiene username, password e procedura di login
			String[] string_cred = this.extract_username_password_procedure(credentials);
			// When login_and_create_session passes the extracted String[] in here, it is an
			// Object[] of length 3 and takes the three-element branch of the extraction.
			String username = string_cred[0];
			String password = string_cred[1];
			String proc_name = string_cred[2];
			try
			{
				conn = super.gprsLogin(conn_cache, this.app_db_properties, proc_name, username, password, mesirin);
			}
			catch (Throwable ex)
			{
				// Every failure is logged. ISASException and DBException are rethrown unchanged,
				// and anything else, errors included, is wrapped in a DBException with the same
				// message.
				log.error("exception in login_and_reserve_connection()", ex);
				if (ex instanceof ISASException)
					throw (ISASException) ex;
				else if (ex instanceof DBException)
					throw (DBException) ex;
				else
					throw new DBException(ex.getMessage(), ex);
			}
		}
		
		return conn;
	}
	
	/** 
	 * passa come primo parametro le credenziali di login o la SessionData e ritorna un array a tre elementi, con 
	 * { username, password, procedura_di_default }, sia da credenziali nuove che da una sessione gia' esistente
	 */
	protected String[] extract_username_password_procedure(Object credentials) throws DBException, ISASException
	{
		String[] ret = new String[3];
		String username = null;
		String password = null;
		String proc_name = null;
		
		if (credentials == null)
			throw new ISASPermissionDeniedException("login non eseguito");
		
		// An unknown or expired session id raises ISASMisuseException instead of returning nulls.
		if (credentials instanceof SessionData)
		{
			String sessionId = ((SessionData) credentials).getSessionId();
			ServerSessionData session = this.sessionTable.getSession(sessionId);
			if (session == null)
				throw new ISASMisuseException(new StringBuffer("sessione '").append(sessionId).append("' scaduta o inesistente!").toString());
			username = session.getUsername();
			password = session.getPassword();
			proc_name = session.getProcedureName();
		}
		else if (credentials instanceof Object[])
		{
			Object[] cred = (Object[]) credentials;
			// Two array shapes are accepted: {myLogin, procedure} or {username, password,
			// procedure}. Elements are cast without checks, so a wrong element type throws
			// ClassCastException. Any other length, or an argument that is neither array nor
			// SessionData, is rejected.
			if (cred.length == 2 && (cred[0] instanceof myLogin))
			{
				username = ((myLogin) cred[0]).getUser();
				password = ((myLogin) cred[0]).getPassword();
				proc_name = (String) cred[1];
			}
			else if (cred.length == 3)
			{
				username = (String) cred[0];
				password = (String) cred[1];
				proc_name = (String) cred[2];
			}
			else
				throw new ISASMisuseException("formato non valido dei parametri di login");
		}
		else
			throw new ISASMisuseException("formato non riconosciuto dei parametri di login");
		
		ret[0] = username;
		ret[1] = password;
		ret[2] = proc_name;
		return ret;
	}
	
	/**
	 * Requires the ISASPropertiesDual instances held in the fields, since any other ISASProperties
	 * fails the cast. The environment is initialized with both those properties and the ones
	 * attached to them.
	 */
	protected ISASEnv createISASEnv(ISASProperties ip) throws DBException
	{
		ISASPropertiesDual ip_dual = (ISASPropertiesDual) ip;
		ISASConnectionCreator env = new ISASConnectionCreator();
		env.init(ip_dual, ip_dual.getApplicationProperties());
		return env;
	}
	
	/**
	 * The connection is closed before the cache's close is called. Failures are logged and
	 * swallowed, so this can run inside finally blocks.
	 */
	public void release_connection(Object credentials, ISASConnection conn)
	{
		// Se l'utente ha fatto la login da un altra parte, non deve chiuderla!
		if (credentials == conn) return;
		
		if (conn != null)
		{
			try
			{
				conn.close();
				this.conn_cache.close(conn);
			}
			catch (Exception ex)
			{
				log.error("errore in ConnectionCache.release_connection()", ex);
			}
		}
	}

	public ISASConnection reserve_isas_connection() throws DBException, ISASException
	{
		try
		{
			// Administrative connection with a fixed procedure and account against
			// isas_db_properties; exceptions are mapped as in login_and_reserve_connection.
			return super.gprsLogin(this.conn_cache, this.isas_db_properties, 
					"ISASADM", "GUEST", "GUEST");
		}
		catch (Throwable ex)
		{
			log.error("eccezione in reserve_isas_connection()", ex);
			if (ex instanceof ISASException)
				throw (ISASException) ex;
			if (ex instanceof DBException)
				throw (DBException) ex;
			throw new DBException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Counterpart of reserve_isas_connection: null is ignored and close errors are only logged.
	 */
	public void release_isas_connection(ISASConnection conn)
	{
		if (conn == null) return;
		try
		{
			conn.close();
			this.conn_cache.close(conn);
		}
		catch (Exception ex)
		{
			log.error("eccezione in ConnectionCache.release_isas_connection()", ex);
		}
	}
	
	/**
	 * Stops the connection cache's cleaner; errors are logged, not thrown.
	 */
	public void destroy()
	{
		try
		{
			this.conn_cache.destroyCleaner();
			log.info("destroy(): Distrutto l'ISASConnectionCache cleaner");
		}
		catch (Exception ex)
		{
			log.error("destroy(): Errore in ISASConnectionCache.destroyCleaner()", ex);
		}
	}
}
