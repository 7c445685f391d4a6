/*
 * Variant of ISASEnv that opens its connections through data source names with a database user and
 * password, instead of a JDBC driver and URL. init splits the given name at "jdbc" and keeps the
 * prefix in IsasDsn. getProcConnection puts that prefix in front of a procedure's data source name
 * stored as jdbc/..., authenticates the user through the inherited getUserProfile, and opens an
 * ISASConnectionEnterprise. init must run first, because getProcConnection throws
 * ISASMisuseException while conn is null.
 */
package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBConnectionEnterprise;
import it.pisa.seldelor.dbinterf2.DBMissingDriverException;
import it.pisa.seldelor.dbinterf2.DBMissingNameException;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.util.Hashtable;

public class ISASEnvEnterprise extends ISASEnv {

	/**
	 * Separate from ISASEnv's private field of the same name; these init overloads set this one,
	 * and the three-argument getProcConnection forwards it.
	 */
	private boolean logicalNull = true;
	/**
	 * Part of the data source name before its first jdbc, set by init and later prepended to
	 * procedure data source names.
	 */
	private String IsasDsn = null;

	public ISASEnvEnterprise () {
		super();
	}

	public void init(String dataSourceName, String name, String password) throws DBMissingDriverException, 
		DBMissingNameException, DBSQLException {
		// Overloads without logicalNull pass false, and overloads without dbtype pass INFX.
		init(dataSourceName, name,password,DEFAULT_DBTYPE,false);
   }

	public void init(String dataSourceName, String name, String password, boolean logicalNull) throws DBMissingDriverException,  
		DBMissingNameException, DBSQLException {
		init(dataSourceName, name,password,DEFAULT_DBTYPE,logicalNull);
   }

	public void init(String dataSourceName, String name, String password, String dbtype) throws DBMissingDriverException,  
		DBMissingNameException, DBSQLException {
		init(dataSourceName, name,password,dbtype,false);
   	}

	public void init(String dataSourceName, String name, String password, String dbtype, boolean logicalNull) throws DBMissingDriverException,  
		DBMissingNameException, DBSQLException {

		DBConnectionEnterprise c = new DBConnectionEnterprise();
		//se `e corretto: jdbc/ISAS
		int indice = dataSourceName.indexOf("jdbc");
		if(indice > -1){ 
			IsasDsn = dataSourceName.substring(0,indice);
		} else {
			IsasDsn = dataSourceName;
			dataSourceName = dataSourceName + "jdbc/ISAS";
			}		
		this.logicalNull = logicalNull;
		c.init(dataSourceName, name, password, dbtype,logicalNull);
		// conn is assigned only after c.init returns, so a failing init leaves the previous conn
		// in place.
		conn = c;
   	}

	public ISASConnection getProcConnection(String procId, String name, String password) 
								throws ISASWrongPasswordException, ISASUserUnknowException,
								ISASWrongPasswordException, ISASMisuseException,
								DBMisuseException, DBMissingNameException, DBSQLException,
								DBMissingDriverException
	{
		LOG.debug("ISASEnvEnterprise.getProcConnection(): 1");
		// Passes six months and this class's logicalNull. The inherited four-argument overload is
		// not overridden and still runs ISASEnv's JDBC lookup.
		return getProcConnection(procId, name, password,6, logicalNull);
	}	

	public ISASConnection getProcConnection(String procId, String name, String password, int mesirin, boolean logicalNull) 
								throws ISASWrongPasswordException, ISASUserUnknowException,
								ISASWrongPasswordException, ISASMisuseException,
								DBMisuseException, DBMissingNameException, DBSQLException,
								DBMissingDriverException
		{
		LOG.debug("ISASEnvEnterprise.getProcConnection(): 2");
		if (conn == null)
			throw new ISASMisuseException("Chiamato il metodo getProcDBConnection() su una connessione non attiva");
		// Reads the data source, database user and password from isas_db_jee for the procedure's
		// default database.
		DBRecord dbr = conn.readRecord("SELECT isas_db_jee.isas_dsn, " +
										"isas_db_jee.isas_dbuser, isas_db_jee.isas_dbpwd, " +
										"isas_db.isas_dbtype FROM isas_db_jee, isas_db, " +
										"isas_procdb, isas_proc " +
									"WHERE isas_proc.isas_kproc='" + escapeSql(procId) + "' AND " +
									"isas_procdb.isas_pid=isas_proc.isas_pid " +
									" AND isas_db.isas_dbid=isas_procdb.isas_dbid" +
									" AND isas_db_jee.isas_dbid=isas_db.isas_dbid " +
									" AND isas_procdb.isas_default='1'");
		if (dbr == null)
			throw new ISASMisuseException("La procedura '" + procId +
													  "' non e' registrata");
		String dataSourceName = (String)dbr.get("isas_dsn");
		int indice = dataSourceName.indexOf("jdbc");
		// Only a name starting with jdbc gets the prefix: with IsasDsn java:comp/env/, jdbc/PROC
		// becomes java:comp/env/jdbc/PROC, while a full name is used unchanged.
		if(indice == 0) { 
			dataSourceName = IsasDsn + dataSourceName;
		}

		String dbu = (String)dbr.get("isas_dbuser");
		String dbpwd = (String)dbr.get("isas_dbpwd");
		String dbtype = (String)dbr.get("isas_dbtype");
		//TODO: isas_proc_dm?....
		ISASConnectionEnterprise isasc = new ISASConnectionEnterprise();
		// Authentication happens before isasc.init, so a failed login throws and no connection is
		// opened.
		ISASUser iu = this.getUserProfile(procId, name, password, mesirin);
		LOG.debug("getProcConnection(): iu=[" + iu + "]");
		// Logs the data source and database user but masks the password.
		LOG.debug("getProcConnection(): " + dataSourceName +"," + dbu +",***,***)" );
		isasc.init(iu,
										   dataSourceName, dbu, dbpwd,
			  							   dbtype, logicalNull);

		return isasc;

	}

	public Hashtable getUserWithDn(String procId, String dn) throws ISASWrongPasswordException, ISASUserUnknowException,
								ISASWrongPasswordException, ISASMisuseException,
								DBMisuseException, DBMissingNameException, DBSQLException,
								DBMissingDriverException	
	{
		// Same lookup as getHashtableUser, returning user, password and descrizione for the dn.
		return getHashtableUser(procId,dn);
	}

}
