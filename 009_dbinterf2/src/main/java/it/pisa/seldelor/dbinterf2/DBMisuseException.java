package it.pisa.seldelor.dbinterf2;

public class DBMisuseException extends DBException {

	/**
	 * 
	 * Refineding of the constructor of the parent class
	 * with a personalized message
	 *
	 * @param err  The error to cause Exception
	 */
	public DBMisuseException(String err) {
		// Every misuse message gets this fixed prefix before the caller's own text.
		super("Errore di uso della DBInterf: " + err);
	}
}
