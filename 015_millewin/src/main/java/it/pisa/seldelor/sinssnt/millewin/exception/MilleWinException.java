package it.pisa.seldelor.sinssnt.millewin.exception;

/*
 * Exceptions for the MilleWin application.
 *
 */
public class MilleWinException extends Exception
{
	
	/**
	 * This records is lock for another operation
	 */
	public static final int 	APPLICATION_RECORD_LOCKED                = 206;

	/**
	 * Internal application error
	 */
	public static final int 	APPLICATION_INTERNAL_ERROR                = 207;
	
	/**
	 * In case of the key search on a table produces no results
	 */
	public static final int TABLE_VALUE_NOT_FOUND = 103;
	
	/**
	 * In case of a data type not admitted
	 * 
	 */
	public static final int DATA_TYPE_ERROR = 102;
	

	/**
	 * Every constructor overwrites this, so -1 is never seen once an instance exists.
	 */
	private int errCode = -1;

	/**
	 * Constructs a MilleWinException with the specified detail message, error 
	 * code, and root cause. 
	 * 
	 * @param message detail message
	 * @param errorCondition error code
	 * @param cause root cause
	 */
	public MilleWinException( String message, int errorCondition, Throwable cause )
	{		
		// The caller's code is kept as given; no check ties it to the constants above.
		super( message, cause );
		errCode = errorCondition;
	}

	/**
	 * Constructs a MilleWinException with the specified detail message and 
	 * error code. 
	 * 
	 * @param message detail message
	 * @param errorCondition error code
	 */
	public MilleWinException( String message, int errorCondition )
	{
		super( message );
		errCode = errorCondition;
	}

	/**
	 * Constructs a MilleWinException with the specified detail message, error code
	 * APPLICATION_INTERNAL_ERROR, and root cause. 
	 * 
	 * @param message detail message
	 * @param cause root cause
	 */
	public MilleWinException( String message, Throwable cause )
	{
		// Constructors that take no code all fall back to APPLICATION_INTERNAL_ERROR, so a lookup
		// miss must pass TABLE_VALUE_NOT_FOUND explicitly.
		super( message, cause );
		errCode = APPLICATION_INTERNAL_ERROR;
	}

	/**
	 * Constructs a MilleWinException with the given root cause and error code
	 * APPLICATION_INTERNAL_ERROR. 
	 * 
	 * @param cause root cause
	 */
	public MilleWinException( Throwable cause )
	{
		super( cause );
		errCode = APPLICATION_INTERNAL_ERROR;
	}

	/**
	 * Constructs a MilleWinException with the specified detail message and error code 
	 * APPLICATION_INTERNAL_ERROR. 
	 * 
	 * @param message detail message
	 */
	public MilleWinException( String message )
	{
		super( message );
		errCode = APPLICATION_INTERNAL_ERROR;
	}
}
