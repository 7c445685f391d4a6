/*
 * Base checked exception that keeps its cause in its own field, so initCause can be called again
 * and simply replaces the cause.
 */
package it.pisa.seldelor.dbinterf2;

public class DBException extends Exception {
	
	private static final long serialVersionUID = -4753003101501076350L;
	
	private Throwable cause;
	
	public DBException() {
		super();
	}

	public DBException(String msg) {
		super(msg);
	}
	
	/**
	 * Message stays null here; only the cause is set.
	 */
	public DBException(Throwable   cause) {
		initCause(cause);
	}

	public DBException(String msg, Throwable t) {
		super(msg);
		initCause(t);
	}

	public Throwable initCause(Throwable cause) {
		this.cause = cause;
		
		return this;
	}
	
	public Throwable getCause() {
	    return cause;
	}
}
