/*
 * Declares a source of key managers for an SSL context; building them may fail while loading or
 * unlocking a keystore.
 */
package it.pisa.seldelor.http;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;

public interface AbstractKeymanagerFactory {
	/**
	 * The one implementation here, AuthKeymanagerFactory, returns null rather than an array when
	 * it has no keystore URL.
	 */
	public KeyManager[] getKeyManagers()
		throws KeyStoreException
			, UnrecoverableKeyException
				, NoSuchAlgorithmException
					, CertificateException
						, IOException;
}
