/*
 * Wraps a DBConnectionEnterprise as an ISASConnection. init stores the user profile, data source,
 * credentials, database type and null flag, then builds and initialises a new
 * DBConnectionEnterprise and places it in the inherited conn. refreshConnection replays init with
 * those stored values, unless the inherited NO_CLOSE flag is set, in which case it only logs. init
 * must therefore run before refreshConnection.
 */
package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBConnectionEnterprise;
import it.pisa.seldelor.dbinterf2.DBMissingDriverException;
import it.pisa.seldelor.dbinterf2.DBMissingNameException;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;

/** Una <code>ISASConnectionEnterprise</code> e` una connessione 
 * all'ISAS fatta con un DBConnectionEnterprise.
 */
public class ISASConnectionEnterprise extends ISASConnection {
  /**
   * Kept so refreshConnection can repeat the same init call.
   */
  private String dataSourceName;
  private String dbUserName;
  private String dbPassword;
  
  /**
   * True until init stores the caller's value.
   */
  private boolean logicalNull = true;

  /** Inizializza la connessione con il tipo di database "INFX"
   */
 public void init(ISASUser isasu, String dsn, String un, String pwd, boolean logicalNull) 
 throws ISASMisuseException,
        DBMissingNameException, DBMissingDriverException, DBSQLException
 {
	// This shorter form always uses the database type "INFX".
	init(isasu, dsn, un, pwd, "INFX", logicalNull);
 }

 public void init(ISASUser isasu, String dsn, String un, String pwd, String type, boolean logicalNull) 
  throws ISASMisuseException,
         DBMissingNameException, DBMissingDriverException, DBSQLException
  { 
   // Checked before any field is written, so a null profile leaves the previous state as it was.
   if (isasu==null) {
    throw new ISASMisuseException("Chiamato il metodo init() con un profilo utente nullo");
   }
   user = isasu;
   dataSourceName = dsn; dbUserName = un; dbPassword = pwd; dbType = type;
   this.logicalNull = logicalNull;
   DBConnectionEnterprise c = new DBConnectionEnterprise();
   LOG.debug(new StringBuffer("ISASConnectionEnterprise.init(logicalNull=").append(logicalNull).toString());
   // conn changes only after c.init returns, so if it throws, conn keeps its old connection.
   c.init(dataSourceName, dbUserName, dbPassword, dbType, logicalNull);
   conn = c;
  } // public void init(ISASUser isasu, String dsn, String un, String pwd, String type, boolean logicalNull)

 protected void refreshConnection()
  throws ISASMisuseException,
  DBMisuseException, DBMissingNameException, DBMissingDriverException, DBSQLException {
   if (NO_CLOSE) {
    LOG.debug("ISASConnectionEnterprise.refreshConnection [VUOTA]");
   } else {
    // Each refresh builds a new DBConnectionEnterprise that replaces conn.
    init(user, dataSourceName, dbUserName, dbPassword, dbType, logicalNull); 
   }
  }
 
} // public class ISASConnectionEnterprise extends ISASConnection
