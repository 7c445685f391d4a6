package it.pisa.seldelor.dbinterf2;

public class DBMissingNameException extends DBException {

	/**
	 * 
	 * Refineding of the constructor of the parent class 
	 * with a personalized message
	 *
	 * @param name  Name symbolicalies not solved
	 */
	public DBMissingNameException(String name) {
		// The message is a fixed Italian prefix followed by the unresolved name as given.
		super("Errore risolvendo il Nome: " + name);
	}
}
