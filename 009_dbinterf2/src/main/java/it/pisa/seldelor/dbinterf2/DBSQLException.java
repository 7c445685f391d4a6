package it.pisa.seldelor.dbinterf2;

import java.sql.SQLException;

/**
 * Exception thrown when the JDBC driver raises an exception during interaction with the DB.
 */
public class DBSQLException extends DBException {
	
	private static final long serialVersionUID = -4508906854546445010L;

	/**
	 * Basic constructor.
	 */
	public DBSQLException() {
		super();
	}

	/**
	 * Constructor with a message.
	 *
	 *@param message message of the exception.
	 */
	public DBSQLException(String message) {
		super(message);
	}

	/**
	 * Local constructor.
	 *
	 *@param cause element that generated the exception.
	 */
	public DBSQLException(SQLException cause) {
		super(cause);
	}

	/**
	 * Constructor with message and cause.
	 *
	 *@param message message of the exception.
	 *@param cause SQLException that caused this DBSQLException.
	 */
	public DBSQLException(String message, SQLException cause) {
		super(message,cause);
	}

                /**
          * Returns the message of the wrapped SQL exception.
                  *
          *@return message of the cause, if the cause is not null. Otherwise returns an empty String.
                   */
	public String getSQLMessage() {
		// With the message-only or no-argument constructors there is no cause, so the result is
		// "".
		Throwable cause = this.getCause();
		if (cause != null)
			return cause.getMessage();
		else 
			return "";
	}

        /**
         * Returns the wrapped SQL Exception.
         *
         *@return the cause if it is an SQLException, otherwise null.
         */
	public SQLException getSQLException() {
		Throwable cause = this.getCause();
		// This is null when there is no cause or when the cause is not an SQLException.
		if (cause instanceof SQLException)
			return (SQLException)cause;
		else
			return null;
	}

}
