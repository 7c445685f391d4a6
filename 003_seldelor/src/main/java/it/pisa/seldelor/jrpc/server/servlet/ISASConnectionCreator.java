/*
 * Builds per-user ISASConnection objects in two steps. init opens the inherited environment with
 * the driver, connection string and database type of the first properties set, and keeps the
 * second set. getProcConnection then joins the inherited user profile with the kept set's settings
 * to start a new connection.
 */
package it.pisa.seldelor.jrpc.server.servlet;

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

/**
 * ISAS environment that authenticates users on the ISAS database and
 * opens their connections on the application database.
 */

public class ISASConnectionCreator extends ISASEnv {
    /**
     * Passed as the last argument to every ISASConnection built here; it is protected, so a
     * subclass can change it before calling getProcConnection.
     */
    protected boolean logicalNull = true;
    /**
     * Assigned only by init and read by getProcConnection for the driver, connection string and
     * database type.
     */
    protected ISASProperties application_properties;
    
    public void init(ISASProperties isas_properties, ISASProperties application_properties) throws DBException {
    	ISASProperties ip = isas_properties;

        super.init(ip.getDbDriver(), ip.getDbConnection(), ip.getDbType(),new Integer(-1),false);
        this.application_properties = application_properties;
    }
    
	public ISASConnection getProcConnection(String procId, String name, String password, int mesirin) throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
			DBMissingNameException, DBMissingDriverException, DBSQLException, DBMisuseException {
    	
    	// The inherited conn field must be active, otherwise ISASMisuseException is thrown before
    	// any new connection is built.
    	if (super.conn == null)
    		throw(new ISASMisuseException("Chiamato il metodo getProcDBConnection() su una connessione non attiva"));


		String driverName = application_properties.getDbDriver();
		String connectionString = application_properties.getDbConnection();
		String dbtype = application_properties.getDbType();

		ISASConnection isasc = new ISASConnection();

		// The profile from the inherited getUserProfile is resolved before init runs, so any
		// failure it raises leaves no half-initialised connection.
		isasc.init(getUserProfile(procId, name, password, mesirin),  driverName, connectionString, dbtype, new Integer(0),
				logicalNull);
		
    	return isasc;
    }
    

}
