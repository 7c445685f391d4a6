/*
 * Builds a DBConnectionProvider that is also the ISASUser owning its own connections.
 * createProvider reads the ISAS and application database addresses. It opens a temporary plain
 * connection that lives only while the ISASUser superclass is constructed, then opens one
 * ISASConnection per database. Addresses come from a given, readable URL, and otherwise from
 * defaults loaded once from a properties file next to this class. Every caller gets the same
 * session and connections, because credentials are ignored and the release methods do nothing.
 */
package it.pisa.seldelor.jrpc.test;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.jrpc.server.db.DBConnectionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class DummyDBProvider extends ISASUser implements DBConnectionProvider
{
  private static final long serialVersionUID = -5849246389580649927L;
  
  /**
   * Index 0 holds the ISAS database address and index 1 the application one; this stays null if
   * the static load throws.
   */
  private static DummyDBAddress[] default_db_addresses;
  
  private SessionData session = new SessionData();
  /**
   * Transient fields are not serialized, so a deserialized instance holds null here.
   */
  private transient ISASConnection isas_dbc, application_dbc;
  
  
  static
  {
    // A relative name is resolved against this class's package on the class path.
    InputStream in = DummyDBProvider.class.getResourceAsStream("jrpc.db.properties");
    try
    {
      default_db_addresses = loadDBConfigFile(in);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      if (in != null)
        try { in.close(); } catch (IOException ex) {}
    }
  }
  
  private static DummyDBAddress[] loadDBConfigFile(InputStream in) throws IOException
  {
    Properties prop = new Properties();
    prop.load(in);
    
    // Properties.getProperty returns null for a missing key, and that null is passed on into
    // DummyDBAddress unchecked.
    return new DummyDBAddress[]
      {
        new DummyDBAddress(
            prop.getProperty("IsasDbDriver"),
            prop.getProperty("IsasDbConnection"),
            prop.getProperty("IsasDbType")
          ),
        new DummyDBAddress(
            prop.getProperty("ApplicationDbDriver"),
            prop.getProperty("ApplicationDbConnection"),
            prop.getProperty("ApplicationDbType")
          )
      };
  }
  
  private static DummyDBAddress[] loadDBConfigFile(URL db_config_url)
  {
    // Starting from the defaults means that a null URL, or an IOException while reading it,
    // returns the static addresses unchanged.
    DummyDBAddress[] db_addresses = default_db_addresses;
    if (db_config_url != null)
    {
      InputStream in = null;
      try
      {
        in = db_config_url.openStream();
        db_addresses = loadDBConfigFile(in);
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
      finally
      {
        if (in != null)
          try { in.close(); } catch (IOException ex) {}
      }
    }
    return db_addresses;
  }
  
  private static DBConnection createDBConnection(DummyDBAddress db_address) throws DBException
  {
    DBConnection conn = new DBConnection();
    conn.init(
        db_address.getDriverName(),
        db_address.getConnString(),
        db_address.getDbType(),
        new Integer(0)
      );
    return conn;
  }
  
  private static ISASConnection createISASConnection(
      ISASUser user,
      DummyDBAddress db_address
    ) throws DBException, ISASMisuseException
  {
    ISASConnection conn = new ISASConnection();
    conn.init(
        user,
        db_address.getDriverName(),
        db_address.getConnString(),
        db_address.getDbType(),
        new Integer(0),
        false
      );
    return conn;
  }
  
  
  /** Crea un provider DB a partire dal file "jrpc.db.properties" nel classpath. */
  public static DBConnectionProvider createProvider() throws DBException, ISASMisuseException
  {
    return createProvider("SINS", new Integer(0), null);
  }
  
  /** Crea un provider DB a partire dal file "jrpc.db.properties" nel classpath. */
  public static DBConnectionProvider createProvider(String proc_name, Integer user_id)
    throws DBException, ISASMisuseException
  {
    return createProvider(proc_name, user_id, null);
  }
  
  /** Crea un provider DB a partire dai parametri specificati in [db_config_url]. */
  public static DBConnectionProvider createProvider(String proc_name, Integer user_id, URL db_config_url)
    throws DBException, ISASMisuseException
  {
    DummyDBAddress[] db_addresses = loadDBConfigFile(db_config_url);
    
    // The temporary connection points at the ISAS database and is needed only by the ISASUser
    // constructor. The constructor closes it on success, and the catches below close it when
    // construction throws DBException or ISASMisuseException.
    DBConnection temp_isas_dbc = createDBConnection(db_addresses[0]);
    try
    {
      return new DummyDBProvider(temp_isas_dbc, db_addresses, proc_name, user_id);
    }
    catch (DBException ex)
    {
      temp_isas_dbc.close();
      throw ex;
    }
    catch (ISASMisuseException ex)
    {
      temp_isas_dbc.close();
      throw ex;
    }
  }
  
  
  private DummyDBProvider(
      DBConnection temp_isas_dbc,
      DummyDBAddress[] db_addresses,
      String proc_name,
      Integer id_user
    ) throws DBException, ISASMisuseException
  {
    // super must be the first call, which is why the caller has to open the temporary connection
    // and pass it in.
    super(temp_isas_dbc, proc_name, id_user);
    temp_isas_dbc.close();
    
    // Both connections use this provider as their ISASUser, with address 0 for ISAS and address 1
    // for the application database.
    isas_dbc = createISASConnection(this, db_addresses[0]);
    application_dbc = createISASConnection(this, db_addresses[1]);
  }
  
  public SessionData login_and_create_session(Object credentials)
    throws DBException, ISASException
  {
    // Credentials are ignored, and every call returns the single SessionData created with this
    // instance.
    return session;
  }
  
  public ISASConnection login_and_reserve_connection(Object credentials)
    throws DBException, ISASException
  {
    // Every caller receives the same application connection, and release_connection leaves it open
    // for the next one.
    return application_dbc;
  }
  
  public void release_connection(Object credentials, ISASConnection conn)
  {
  }
  
  public ISASConnection reserve_isas_connection() throws DBException
  {
    // Same sharing as above: one ISAS connection serves every caller and is never closed here.
    return isas_dbc;
  }
  
  public void release_isas_connection(ISASConnection conn)
  {
  }
}
