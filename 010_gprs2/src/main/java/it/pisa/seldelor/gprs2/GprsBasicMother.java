/*
 * Builds ISAS connections on top of GprsBase. gprsLogin first tries the ISASConnectionCache. On a
 * miss it opens a connection through ISASEnv when a driver and a connection are configured, or
 * through ISASEnvEnterprise from the DSN prefix otherwise. It adds that connection to the cache
 * and reopens it from there. Login puts the user in the log4j MDC key "_user" and logout removes
 * it. The smaller helpers read the CYPHER setting, wrap errors, and close cursors or roll back
 * without throwing.
 */
package it.pisa.seldelor.gprs2;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.dbinterf2.DBMissingDriverException;
import it.pisa.seldelor.dbinterf2.DBMissingNameException;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASConnectionCache;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASEnvEnterprise;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASProperties;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUserUnknowException;
import it.pisa.seldelor.isas2.ISASWrongPasswordException;
import it.pisa.seldelor.profile2.myLogin;

import java.sql.SQLException;

import org.apache.log4j.MDC;

public abstract class GprsBasicMother extends GprsBase {

    /**
     * A null user, or the literal string "null", loads the properties from file; otherwise the
     * given values are stored. The password is masked in the log.
     */
    protected void gprsIsasSetup(
    		ISASProperties ip, String dsn, String user, String pass, String type) {
        if (user == null || user.compareTo("null") == 0)
            ip.ReadPropertiesFromFile();
        else
            ip.put(dsn, user, pass, type);
        LOG.info("GprsBasicMother.gprsIsasSetup()" +
			" - dsn = '" + ip.getDsnPrefix() + "'" +
			", user = '" + ip.getDbUser() + "'" +
			", pass = '***'" +
			", type = '" + ip.getDbType() + "'");
    }

    protected void gprsIsasSetup(
    		ISASProperties ip, String dsn, String user, String pass, String type,
    String driver,String connection ) {
        gprsIsasSetup(ip,dsn,user,pass,type);
        // The web driver and connection are set only when both are given.
        if (driver != null && connection != null)
      	  ip.putWeb(driver, connection, type);
}

    
    protected ISASConnection gprsLogin(ISASConnectionCache cc, ISASProperties ip,
    		String alias, String user, String password)
    		throws DBSQLException, DBMissingNameException, DBMissingDriverException,
    				ISASMisuseException, DBMisuseException, ISASWrongPasswordException,
                    ISASUserUnknowException, Exception {
    	// Integer.MIN_VALUE is the "no mesirin" marker, so the full overload uses the
    	// getProcConnection variants without it.
    	return gprsLogin(cc, ip, alias, user, password, Integer.MIN_VALUE);
    }
    
    
    protected ISASEnv createISASEnv(ISASProperties ip) throws DBException {
    	ISASEnv env = new ISASEnv();
    	// The connection settings come from ip; -1 and false are passed unchanged to init.
    	env.init(ip.getDbDriver(), ip.getDbConnection(), ip.getDbType(), new Integer(-1), false);
        return env;    	
    }
    
    
    protected ISASConnection gprsLogin(ISASConnectionCache cc, ISASProperties ip,
    		String alias, String user, String password, int mesirin)
			throws DBSQLException, DBMissingNameException, DBMissingDriverException,
					ISASMisuseException, DBMisuseException, ISASWrongPasswordException,
                    ISASUserUnknowException, Exception {

    	try {
    		// The MDC value is ":" plus the user, or ":<null>". Failures are ignored so that log
    		// context cannot block a login.
    		MDC.put("_user", ":".concat(user != null ? user : "<null>"));
    	} catch (Throwable e) {}

        ISASConnection isasc = null;
        ISASEnv isasenv = null;
        ISASEnvEnterprise isasenvEn = null;

        try {
        	LOG.info("GprsBasicMother.gprsLogin(): info cc.open(" + alias +
                    "," + user + ",***)");
            isasc = cc.open(alias, user, password);
            if (isasc == null) {
            	// With both a connection and a driver set, the direct ISASEnv path is used.
            	// Otherwise the enterprise datasource name is the prefix plus "jdbc/ISAS", e.g.
            	// "java:comp/env/" gives "java:comp/env/jdbc/ISAS".
            	if (ip.getDbConnection() != null && ip.getDbDriver() != null){
            		LOG.debug("GprsBasicMother.gprsLogin: !WEB! ");
            		isasenv = createISASEnv(ip);
           			if (mesirin > Integer.MIN_VALUE) {
           				isasc = isasenv.getProcConnection(alias, user, password, mesirin);
       				} 
           			else
       					isasc = isasenv.getProcConnection(alias, user, password);
            	}
            	else {
		            LOG.info("GprsBasicMother.gprsLogin(): new login = {" +
		                    ip.getDsnPrefix() + "," + ip.getDbUser() + "}");

		            isasenvEn = new ISASEnvEnterprise();
		            isasenvEn.init(ip.getDsnPrefix() + "jdbc/ISAS", ip.getDbUser(),
		            		ip.getDbPassword(),	ip.getDbType(), false);
		            if (mesirin > Integer.MIN_VALUE) {
		                isasc = isasenvEn.getProcConnection(alias, user, password, mesirin, true);
		            } 
		            else
		                isasc = isasenvEn.getProcConnection(alias, user, password);
            	}
                // The new connection is added to the cache and then fetched back through cc.open,
                // so the caller gets it the same way as on a cache hit.
                cc.add(alias, user, password, isasc);
                isasc = cc.open(alias, user, password);
                
            }
            else
            	
                LOG.debug("GprsBasicMother.gprsLogin() - login reused");            	
        } catch (Throwable ex) {
        	LOG.error("GprsBasicMother.gprsLogin(): throwable!");
        	ex.printStackTrace();
            // Every failure, including the specific declared types, reaches callers as a plain
            // Exception carrying the same message and the original cause.
            throw new Exception(ex.getMessage(), ex);
        }
        finally {
            // The environment objects are closed whether or not a connection was obtained, while
            // the returned connection stays open. Close errors are only logged.
            try {
                if (isasenv != null)
                    isasenv.close();
            } catch (Throwable ex) {
                LOG.warn("GprsBasicMother.gprsLogin()" + 
                		" - errore in isasenv.close(): " + ex.getMessage(), ex);
            }
            try {
                if (isasenvEn != null)
                    isasenvEn.close();
            } catch (Throwable ex) {
                LOG.warn("GprsBasicMother.gprsLogin()" + 
                		" - errore in isasenvEn.close(): " + ex.getMessage(), ex);
            }
        }    

        return isasc;
    }

    protected ISASConnection gprsLogin(ISASConnectionCache cc,
    		ISASProperties ip, String alias, myLogin l)
    		throws DBSQLException, DBMissingNameException, DBMissingDriverException,
					ISASMisuseException, DBMisuseException, ISASWrongPasswordException,
                    ISASUserUnknowException, Exception {
        return gprsLogin(cc, ip, alias, l.getUser(), l.getPassword());
    }

    protected ISASConnection gprsLogin(ISASConnectionCache cc,
    		ISASProperties ip, String alias, myLogin l, int mesirin)
    		throws DBSQLException, DBMissingNameException, DBMissingDriverException,
					ISASMisuseException, DBMisuseException, ISASWrongPasswordException,
                    ISASUserUnknowException, Exception {
        return gprsLogin(cc, ip, alias, l.getUser(), l.getPassword(), mesirin);
    }

    /**
     * Removes the MDC user first, then passes the connection to cc.close.
     */
    protected void logout(ISASConnectionCache cc, ISASConnection ic) {
    	try {
    		MDC.remove("_user");
    	} catch (Throwable e) {}
        cc.close(ic);
    }

    protected String formatDate(ISASConnection dbc, String data) {
    	return dbc.formatDbDate(data);
    }
    
    /**
     * Logs in with the fixed alias and user, then reads conf_txt from the isas_conf row with kproc
     * ISASADM and key CYPHER. It returns null if no row exists, and the value is masked in the
     * log.
     */
    protected String gprsMyCypher(ISASConnectionCache cc, ISASProperties ip) throws Exception {
  	  
        ISASConnection conn = null;
        String ris = null;

        try {
            conn = gprsLogin(cc, ip, "ISASADM", "GUEST", "GUEST");
            
    		String myselect =
				"select * from isas_conf"
    			+ " where "
				+ " conf_kproc = 'ISASADM'"
				+ " and "
				+ " conf_key = 'CYPHER'";

			ISASRecord dbr = conn.readRecord(myselect); 
			
			if (dbr != null) {
                ris = (String) dbr.get("conf_txt");
                LOG.debug("GprsBasicMother.gprsMyCypher()" +
                		" - conf_txt = '***'");
            }
			else
				LOG.debug("GprsBasicMother.gprsMyCypher()" +
						" - dbr null");
        } finally {
            try {
                conn.close();
            } catch (Throwable th) {
                LOG.warn("GprsBasicMother.gprsMyCypher()" +
                        " - errore in ISASConnection.close(): " +
                        th.getMessage(), th);
            }
            logout(cc, conn);
        }
       
		return ris;    	
    }
    
    
    /**
     * Wraps the message and cause in an SQLException and returns it without throwing.
     */
    protected SQLException newEjbException(String message, Throwable cause) {
        SQLException ex = new SQLException(message);
        ex.initCause(cause);
        return ex;
    }
    
    /**
     * Intended for cleanup paths: a null cursor is ignored and a close failure is only logged,
     * prefixed with the method name.
     */
    protected void close_dbcur_nothrow(String metodo, ISASCursor dbcur) {
        if (dbcur != null) {
            try { 
                dbcur.close(); 
            } catch (Throwable ex) {
                LOG.warn(metodo + "() - ISASCursor.close() fallito: " + 
                        ex.getMessage(), ex); 
            } 
        }
    }
    
    /**
     * A null connection is ignored. A rollback failure is logged as an error and not rethrown, so
     * the caller's own exception survives.
     */
    protected void rollback_nothrow(String metodo, ISASConnection dbc) {
        if (dbc != null) {
            try {
                dbc.rollbackTransaction();
            } catch (Throwable ex) {
                LOG.error(metodo + 
                        "() - errore in ISASConnection.rollbackTransaction(): " + 
                        ex.getMessage(), ex);
            }
        }
    }
    
}
