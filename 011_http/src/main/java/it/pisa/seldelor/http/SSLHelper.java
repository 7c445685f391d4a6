package it.pisa.seldelor.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Key and trust store loading.
 */
public final class SSLHelper extends UninstantiableBase {

	/**
	 * Loads a store of the JVM's default type from the URL; a null password loads it without the
	 * integrity check.
	 */
	public static KeyStore createStore(final URL url, final String password)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		if (url == null) {
			throw new IllegalArgumentException("Keystore url may not be null");
		}
		final KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		final InputStream is = url.openStream();
		try {
			keystore.load(is, password != null ? password.toCharArray() : null);
		} finally {
			is.close();
		}
		return keystore;
	}
}
