package it.pisa.seldelor.isas2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Legge il file dei parametri di configurazione
 *  
 */
public class ISASProperties {
	private static final Log LOG = LogFactory.getLog(ISASProperties.class);

	//Nome di default del file di properties
	private String FilePath = "isas.properties";

	//Valori delle properties
	private String DBDsnp = "";

	private String DBUser = "informix";

	private String DBPass = "CHANGE_ME";

	private String DBType = "INFX";

	private String DBDriver = null;

	private String DBConnection = null;
	
	public ISASProperties(int dummy) {
		//non fa nulla
	}

	public ISASProperties(int dummy, String p) {
		this.FilePath = p;
	}

	/**
	 * Costruttore
	 */
	public ISASProperties() {
		ReadProperties();
	}

	public ISASProperties(String p) {
		this.FilePath = p;
		ReadProperties();
	}

	public ISASProperties(String dsn, String user, String pass, String type) {
		put(dsn, user, pass, type);
	}

	/**
	 * Metodo per impostare dei valori di DBPrefix, DBUser, DBPass, DBType
	 * senza dover utilizzare il file isas.properties
	 * 
	 * @param dsn
	 *            identificativo di sorgente dati
	 * @param user
	 *            nome utente per la connessione
	 * @param pass
	 *            password per la connessione
	 * @param type
	 *            tipo di database (INFX)
	 */
	public void put(String dsn, String user, String pass, String type) {
		this.DBDsnp = dsn;
		this.DBUser = user;
		this.DBPass = pass;
		this.DBType = type;
	}

	/**
	 * Metodo per impostare dei valori di DBDriver, DBConnection e DBType
	 * senza dover utilizzare il file isas.properties
	 * 
	 * @param driver
	 *            driver per la connessione
	 * @param connection
	 *            stringa di connessione
	 * @param type
	 *            tipo di database (INFX)
	 */
	public void putWeb(String driver, String connection, String type) {
		this.DBDriver = driver;
		this.DBConnection = connection;
		this.DBType = type;
	}

	/**
	 * Metodo per ottenere il nome del driver di connessione con il DB
	 * 
	 * @return Nome del driver per la connessione con il database
	 */
	public String getDbDriver() {
		return this.DBDriver;
	}
	
	/**
	 * Metodo per ottenere una stringa di connessione al DB
	 * 
	 * @return Stringa di connessione con il database
	 */
	public String getDbConnection() {
		return this.DBConnection;
	}

	/**
	 * Metodo per ottenere il DBUser dal file di properties
	 * 
	 * @return String DBUser
	 */
	public String getDbUser() {
		if (this.DBUser == null)
			ReadProperties();
		return this.DBUser;
	}

	/**
	 * Metodo per ottenere il DBPass dal file di properties
	 * 
	 * @return String DBPass
	 */
	public String getDbPassword() {
		if (this.DBPass == null)
			ReadProperties();
		return this.DBPass;
	}

	/**
	 * Metodo per ottenere il DBPrefix dal file di properties
	 * 
	 * @return Nome del DSN per la connessione con il database
	 */
	public String getDsnPrefix() {
		if (this.DBDsnp == null)
			ReadProperties();
		if (this.DBDsnp != null && (this.DBDsnp.compareTo("null") == 0))
			this.DBDsnp = "";
		return this.DBDsnp;
	}

	/**
	 * Metodo per ottenere il DBType dal file di properties
	 * 
	 * @return Tipo di database
	 */
	public String getDbType() {
		if (this.DBType == null)
			ReadProperties();
		return this.DBType;
	}

	/**
	 * Rilegge i valori dal file di properties
	 */
	public void ReadPropertiesFromFile() {
		ReadProperties();
	}

	/**
	 * Metodo privato di base per la lettura del file di configurazione
	 */
	private void ReadProperties() {
		Properties prop = new Properties();
		try {

			InputStream fP = new FileInputStream(new File(FilePath));

			try {
				prop.load(fP);

				DBDsnp = ReadProperty(prop, "DBDSNP", "");
				DBUser = ReadProperty(prop, "DBUSER", "informix");
				DBPass = ReadProperty(prop, "DBPASS", "CHANGE_ME");
				DBType = ReadProperty(prop, "DBTYPE", "INFX");
			} finally {
				fP.close();
			}
		} catch (Exception e) {
			LOG.error(new StringBuffer("ReadProperties(): error reading ").append(FilePath).append(": ").append(e.toString()).toString());
		}
	}

	/**
	 * Metodo privato di base per la lettura di una proprieta'
	 */
	private String ReadProperty(Properties prop, String p, String d) {
		String x;
		x = prop.getProperty(p);
		if (x == null) {
			x = d;
		}
		return x;
	}

}
