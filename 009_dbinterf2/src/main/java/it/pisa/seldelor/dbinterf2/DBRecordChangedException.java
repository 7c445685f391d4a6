package it.pisa.seldelor.dbinterf2;

public class DBRecordChangedException extends DBException {

	/**
	 * 
	 * Refineding of the constructor of the parent class
	 * with a personalized message
	 *
	 * @param err  The error to cause Exception
	 */
	public DBRecordChangedException(String err) {
		// The message is passed on unchanged, with no prefix, unlike the sibling exceptions.
		super(err);
	}
}
