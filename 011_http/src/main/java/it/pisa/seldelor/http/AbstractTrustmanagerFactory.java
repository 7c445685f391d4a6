/*
 * Declares a source of trust managers for an SSL context; building them may fail while loading a
 * truststore.
 */
package it.pisa.seldelor.http;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManager;

public interface AbstractTrustmanagerFactory {
	/**
	 * The one implementation here, AuthTrustmanagerFactory, returns null rather than an array when
	 * it has no truststore URL.
	 */
	public TrustManager[] getTrustManagers()
		throws KeyStoreException
			, UnrecoverableKeyException
				, NoSuchAlgorithmException
					, CertificateException
						, IOException;
}
