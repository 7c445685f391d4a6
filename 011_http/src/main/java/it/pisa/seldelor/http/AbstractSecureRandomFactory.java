/*
 * Declares a supplier of a SecureRandom whose creation may fail with IOException.
 */
package it.pisa.seldelor.http;

import java.io.IOException;
import java.security.SecureRandom;

public interface AbstractSecureRandomFactory {
	public SecureRandom getSecureRandom()
		throws IOException;
}
