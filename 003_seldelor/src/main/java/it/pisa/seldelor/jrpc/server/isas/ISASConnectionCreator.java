/*
 * Builds ISASEnv objects that are initialised from one set of connection properties and then open
 * ISASConnection instances against a second set. init must come first: getProcConnection throws
 * ISASMisuseException while the inherited conn field is null. It resolves the user profile through
 * the inherited getUserProfile before opening the application connection with the stored
 * properties.
 */
package it.pisa.seldelor.jrpc.server.isas;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.dbinterf2.DBMissingDriverException;
import it.pisa.seldelor.dbinterf2.DBMissingNameException;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASProperties;
import it.pisa.seldelor.isas2.ISASUserUnknowException;
import it.pisa.seldelor.isas2.ISASWrongPasswordException;

public class ISASConnectionCreator extends ISASEnv {
  /**
   * Passed as the last argument to ISASConnection.init for every connection this class produces;
   * nothing here changes it.
   */
  protected boolean logicalNull = true;
  protected ISASProperties application_properties; // isas_properties and application_properties may point to the same object

  /**
   * Initialises the inherited environment from ip's driver, connection string and type, with -1
   * and false as extra arguments, and keeps ap for later connections.
   */
  public void init(ISASProperties ip, ISASProperties ap) throws DBException {
    super.init(
        ip.getDbDriver(),
        ip.getDbConnection(),
        ip.getDbType(),
        new Integer(-1), false
    );
    application_properties = ap;
  }

  public ISASConnection getProcConnection(String procId, String name, String password, int mesirin) throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException, DBMissingNameException, DBMissingDriverException, DBSQLException, DBMisuseException {
    if (super.conn == null) throw new ISASMisuseException( "Chiamato il metodo getProcDBConnection() su una connessione non attiva" );
    String driverName       = application_properties.getDbDriver();
    String connectionString = application_properties.getDbConnection();
    String dbtype           = application_properties.getDbType();
    // The profile from getUserProfile, checked with procId, name, password and mesirin, is joined
    // with the application driver, connection string and type; init gets 0 here instead of the -1
    // used for the base environment.
    ISASConnection isasc    = new ISASConnection();
    isasc.init(
      getUserProfile(procId, name, password, mesirin),
      driverName,
      connectionString,
      dbtype,
      new Integer(0),
      logicalNull
    );
    return isasc;
  }
}
