/*
 * Supplies trust managers built with the platform default algorithm and no explicit KeyStore, and
 * reports setup failures as EasySSLInitializationException. All instances are interchangeable,
 * since equals and hashCode depend only on the class.
 */
package it.pisa.seldelor.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EasyTrustmanagerFactory implements AbstractTrustmanagerFactory {
	private static final Log LOG = LogFactory.getLog(AuthTrustmanagerFactory.class);

	public TrustManager[] getTrustManagers() throws EasySSLInitializationException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory fall back to the JSSE default trust store.
			factory.init((KeyStore) null);
			return factory.getTrustManagers();
		} catch (NoSuchAlgorithmException ex) {
			LOG.error(ex.getMessage(), ex);
			// The new exception keeps only the cause's message, so the full stack trace is logged
			// first.
			throw new EasySSLInitializationException("Unsupported algorithm exception: " + ex.getMessage());
		} catch (KeyStoreException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new EasySSLInitializationException("Keystore exception: " + ex.getMessage());
		}
	}

	/**
	 * Ritorna true solo se l'oggetto passato e' della stessa classe.
	 */
	@Override
	public boolean equals(Object obj) {
		// Compares exact classes, so an instance of a subclass is never equal to this one.
		if ((obj != null) && (obj.getClass().equals(EasyTrustmanagerFactory.class))) {
			return true;
		}
		return false;
	}

	/**
	 * Ritorna un hashcode che e' funzione della classe EasyTrustmanagerFactory.
	 */
	@Override    
	public int hashCode() {
		return EasyTrustmanagerFactory.class.hashCode();
	}
}
