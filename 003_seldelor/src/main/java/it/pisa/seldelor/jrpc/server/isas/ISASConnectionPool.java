/*
 * Hands out database connections to the RPC server after checking ISAS credentials, and keeps a
 * table of server sessions. Two property sets are held: isas_db_properties for the ISAS database,
 * and app_db_properties, whose linked application properties describe the application database;
 * init fills them from a Properties context by key prefix. Logins go through the inherited
 * gprsLogin with the shared connection cache, and createISASEnv turns a dual property set into an
 * ISASConnectionCreator. Connections obtained from the reserve and login methods go back through
 * the matching release method, and destroy stops the cache cleaner.
 */
package it.pisa.seldelor.jrpc.server.isas;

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

public class ISASConnectionPool extends GprsClassMother implements DBConnectionProvider {
  /**
   * Shared by every login and release in this class; the constructor builds it with 10 as its
   * argument.
   */
  private final ISASConnectionCache   conn_cache;
  /**
   * Holds the sessions made by login_and_create_session; looked up whenever SessionData is passed
   * as credentials.
   */
  private final ServerSessionTable    sessionTable = new ServerSessionTable();
  protected final ISASPropertiesDual  isas_db_properties     = new ISASPropertiesDual();
  /**
   * Carries the ISAS values as its base set, while its linked application properties carry the
   * application database values; user logins pass it to gprsLogin.
   */
  protected final ISASPropertiesDual  app_db_properties      = new ISASPropertiesDual();
  protected final int mesirin = 3;
  private static final Log log = LogFactory.getLog(ISASConnectionPool.class);

  public ISASConnectionPool() {
    conn_cache                = new ISASConnectionCache(10);
  }

  /**
   * Stores DSN, user, password and type through put, and driver, connection string and type
   * through putWeb, so type goes to both.
   */
  protected static void initProperties(ISASProperties ip, String dsn, String user, String pass, String type, String driver, String connection) {
    ip.put(dsn, user, pass, type);
    ip.putWeb(driver, connection, type);
  }

  /**
   * Reads six keys made of the prefix plus a fixed suffix, e.g. prefix "dbIsas" gives "dbIsasDsn",
   * "dbIsasUser" and so on up to "dbIsasDbConnection"; a missing key comes back null from
   * getProperty and is passed on as null.
   */
  protected static void initProperties(ISASProperties ip, Properties ctx, String config_prefix_DB) {
    String dsn            = ctx.getProperty(config_prefix_DB + "Dsn");
    String user           = ctx.getProperty(config_prefix_DB + "User");
    String pass           = ctx.getProperty(config_prefix_DB + "Password");
    String dbtype         = ctx.getProperty(config_prefix_DB + "DbType");
    String driver         = ctx.getProperty(config_prefix_DB + "DbDriver");
    String connection     = ctx.getProperty(config_prefix_DB + "DbConnection");
    initProperties(ip, dsn, user, pass, dbtype, driver, connection);
  }

  /**
    * 
    * @param ctx contesto.
    * @param config_prefix_DB_ISAS prefisso dei valori di configurazione per la connessione al db di ISAS. Se e' null non è inizializzata
    * @param config_prefix_DB_Application prefisso dei valori di configurazione per la connessione al db dell'applicazione. Se e' null non è inizializzata
    */
  public void init(Properties ctx, String config_prefix_DB_ISAS, String config_prefix_DB_Application) {
    // With an ISAS prefix, isas_db_properties is linked to itself, so its connections reach the
    // ISAS database, and app_db_properties gets the same ISAS values as its base set.
    if (config_prefix_DB_ISAS != null) {
      isas_db_properties.setApplicationProperties(isas_db_properties);
      initProperties(isas_db_properties, ctx, config_prefix_DB_ISAS);
      initProperties(app_db_properties, ctx, config_prefix_DB_ISAS);
    }
    // The application set is created on first use and reused on later init calls, which then write
    // into the same object.
    if (config_prefix_DB_Application != null) {
      ISASProperties app_properties = app_db_properties.getApplicationProperties();
      if (app_properties == null) app_db_properties.setApplicationProperties( app_properties = new ISASProperties() );
      initProperties(app_properties, ctx, config_prefix_DB_Application);
    }
  }

  /** Esegue il login e crea una sessione; una sessione già esistente viene restituita.
    * 
    */
  public SessionData login_and_create_session(Object credentials) throws DBException, ISASException {
    // A SessionData is returned as is only while its id is still in the table; an unknown or
    // expired id fails instead of starting a new login.
    if (credentials instanceof SessionData) {
      SessionData session_data = (SessionData)credentials;
      if (sessionTable.getSession(session_data.getSessionId()) != null)
        return session_data;
      throw new ISASPermissionDeniedException("sessione scaduta o inesistente");
    }
    // conn stays null when the login throws, and release_connection ignores null, so the finally
    // block then does nothing.
    ISASConnection conn = null;
    try {
      String[] string_cred = extract_username_password_procedure(credentials);
      // The String[] is accepted again as a three-element array; the connection only proves the
      // credentials, the session stores the strings, and the connection is released in finally
      // before the caller gets the SessionData.
      conn = login_and_reserve_connection(string_cred);
      ServerSessionData session = sessionTable.createSession(string_cred);
      return session.getSessionData();
    } finally {
      release_connection(credentials, conn);
    }
  }

  /** Esegue il login e riserva una connessione verso il db dell'applicazione.
    * 
    */
  public ISASConnection login_and_reserve_connection(Object credentials) throws DBException, ISASException {
    // An ISASConnection passed as credentials is handed back unchanged, which is why
    // release_connection skips a conn identical to its credentials.
    if (credentials instanceof ISASConnection) return (ISASConnection)credentials;
    String[] string_cred = extract_username_password_procedure(credentials);
    String username   = string_cred[0];
    String password   = string_cred[1];
    String proc_name  = string_cred[2];
    // Logs in against app_db_properties through the shared cache, with 3 as the last argument.
    try {
      return super.gprsLogin(conn_cache, app_db_properties, proc_name, username, password, 3);
    } catch (Throwable ex) {
      log.error("exception in login_and_reserve_connection()", ex);
      if (ex instanceof ISASException)
        throw (ISASException)ex;
      if (ex instanceof DBException)
        throw (DBException)ex;
      throw new DBException(ex.getMessage(), ex);
    }
  }

  /** Estrae credenziali
    * una volta validate
    * 
    * param credentials java.lang.String[] String username, String password, String procedure_name
    * credentials può essere:
    *   <UL>
    *   <LI>Sessione</LI>
    *   <LI>Array </LI>
    *   </UL>
    * @return String[] username, password, proc_name
    * @throws ISASMisuseException se la chiave non è riconosciuta
    */
  protected String[] extract_username_password_procedure(Object credentials) throws DBException, ISASException {
    String[] ret = new String[3];
    // Null credentials mean no login yet and raise ISASPermissionDeniedException before any type
    // check.
    if (credentials == null) throw new ISASPermissionDeniedException("login non eseguito");
    // Session credentials are resolved from the table, reusing the stored password; an expired id
    // raises ISASMisuseException here, while login_and_create_session raises
    // ISASPermissionDeniedException for the same case.
    if (credentials instanceof SessionData) {
      String sessionId = ((SessionData)credentials).getSessionId();
      ServerSessionData session = sessionTable.getSession(sessionId);
      if (session == null) throw new ISASMisuseException("sessione '" + sessionId + "' scaduta o inesistente!");
      ret[0] = session.getUsername();
      ret[1] = session.getPassword();
      ret[2] = session.getProcedureName();
    } else if (credentials instanceof Object[]) {
      Object[] cred = (Object[])credentials;
      // Accepts a pair {myLogin, procedure name} or a triple {username, password, procedure name};
      // any other length fails, and an element of the wrong type fails with ClassCastException
      // from the casts.
      if (cred.length == 2 && cred[0] instanceof myLogin) {
        ret[0] = ((myLogin)cred[0]).getUser();
        ret[1] = ((myLogin)cred[0]).getPassword();
        ret[2] = (String)cred[1];
      } else {
        if (cred.length != 3) throw new ISASMisuseException("formato non valido dei parametri di login");
        ret[0] = (String)cred[0];
        ret[1] = (String)cred[1];
        ret[2] = (String)cred[2];
      }
    } else {
      throw new ISASMisuseException("formato non riconosciuto dei parametri di login");
    }
    return ret;
  }

  /** Crea un ISASEnv non utilizzabile come ISASEnv, ma utilizzabile
    * come elemento che produce una connessione verso il db di ISAS o qualche altro...
    * @param ip proprietà di connessione (ISASPropertiesDual)
    * @return ISASEnv
    * @throws DBException
    */
  protected ISASEnv createISASEnv(ISASProperties ip) throws DBException {
    // Requires an ISASPropertiesDual, otherwise the cast throws ClassCastException. The creator's
    // base environment uses ip and its connections use ip's linked application properties, which
    // for isas_db_properties is ip itself.
    ISASPropertiesDual ip_dual = (ISASPropertiesDual)ip;
    ISASConnectionCreator env = new ISASConnectionCreator();
    env.init(ip_dual, ip_dual.getApplicationProperties());
    return env;
  }

  /** Rilascia la connessione, se non coincide con le credenziali.
    * 
    */
  public void release_connection(Object credentials, ISASConnection conn) {
    // A connection that is the caller's own credentials was returned without being reserved, so it
    // stays open for that caller.
    if (credentials == conn || conn == null) return;
    try {
      // Closes first and then reports to the cache; an exception in either is logged, not
      // rethrown, and a failed close leaves the cache call unmade.
      conn.close();
      conn_cache.close(conn);
    } catch (Exception ex) {
      log.error("errore in ConnectionCache.release_connection()", ex);
    }
  }

  /** Riserva una connessione verso il db di ISAS.
    * 
    */
  public ISASConnection reserve_isas_connection() throws DBException, ISASException {
    try {
      // Logs in with a fixed procedure, user and password against isas_db_properties; failures are
      // mapped as in login_and_reserve_connection.
      return super.gprsLogin(conn_cache, isas_db_properties, "ISASADM", "GUEST", "GUEST");
    } catch (Throwable ex) {
      log.error("eccezione in reserve_isas_connection()", ex);
      if (ex instanceof ISASException)
        throw (ISASException)ex;
      if (ex instanceof DBException)
        throw (DBException)ex;
      throw new DBException(ex.getMessage(), ex);
    }
  }

  /** Rilascia una connessione verso il db di ISAS.
    * 
    */
  public void release_isas_connection(ISASConnection conn) {
    // Same close-then-cache order as release_connection, without the credentials check.
    if (conn == null) return;
    try {
      conn.close();
      conn_cache.close(conn);
    } catch (Exception ex) {
      log.error("eccezione in ConnectionCache.release_isas_connection()", ex);
    }
  }

  /**
   * Only stops the cache cleaner; connections and sessions are left as they are, and a failure is
   * logged.
   */
  public void destroy() {
    try {
      conn_cache.destroyCleaner();
      log.info("destroy(): Distrutto l'ISASConnectionCache cleaner");
    } catch (Exception ex) {
      log.error("destroy(): Errore in ISASConnectionCache.destroyCleaner()", ex);
    }
  }

}
