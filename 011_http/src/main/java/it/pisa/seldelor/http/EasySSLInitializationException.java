package it.pisa.seldelor.http;

import javax.net.ssl.SSLException;

/**
 * Exception thrown when SSL context could not be initialized.
 * 
 */
public class EasySSLInitializationException extends SSLException {
	/**
	 * Fixed serialVersionUID keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = 2053595704800259012L;

	/**
	  * Creates a new  EasySSLInitializationException.
	  *
	  * @param message The exception message.
	  */
		public EasySSLInitializationException(final String message) {
			super(message);
	}
}
