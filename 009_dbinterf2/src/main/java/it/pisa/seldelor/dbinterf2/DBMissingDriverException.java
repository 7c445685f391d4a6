package it.pisa.seldelor.dbinterf2;

public class DBMissingDriverException extends DBException {
	/**
	 * 
	 * Refineding of the constructor of the parent class 
	 * with a personalized message
	 *
	 * @param driverName   Name of the JDBC driver not found
	 */
	public DBMissingDriverException(String driverName)  {
		// The message is a fixed Italian prefix followed by the driver name as given.
		super("Errore caricando il driver JDBC: " + driverName);
	}
}
