/*
 * Builds key managers from a keystore given by URL and password. getKeyManagers calls getKeyStore,
 * which loads the store through SSLHelper.createStore and, at debug level, logs each alias's
 * certificate chain. The store then goes to createKeyManagers, which initializes a
 * KeyManagerFactory of the platform default algorithm with the same password used to open the
 * store. With no URL nothing is loaded and the result is null.
 */
package it.pisa.seldelor.http;

import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthKeymanagerFactory implements AbstractKeymanagerFactory {

	private static final Log LOG = LogFactory.getLog(AuthKeymanagerFactory.class);
	
	/**
	 * A null URL makes getKeyManagers return null without loading anything.
	 */
	private URL keystoreUrl = null;
	/**
	 * Used both to open the store and to unlock its private keys; a key protected differently
	 * cannot be recovered and surfaces as UnrecoverableKeyException.
	 */
	private String keystorePassword = null;

	public AuthKeymanagerFactory(final URL newKeystoreUrl, final String newKeystorePassword) {
		super();
		this.keystoreUrl = newKeystoreUrl;
		this.keystorePassword = newKeystorePassword;
	}
	
	public KeyManager[] getKeyManagers() throws KeyStoreException,
			UnrecoverableKeyException, NoSuchAlgorithmException,
			CertificateException, IOException {
		KeyManager[] keymanagers = null;
		// Get key store
		final KeyStore keystore = getKeyStore();
		// A null keystore means no URL was set, so the caller gets null rather than an empty
		// array.
		if (keystore != null) {
			keymanagers = createKeyManagers(keystore, this.keystorePassword);
		}
		
		return keymanagers;
	}

	private KeyManager[] createKeyManagers(final KeyStore keystore, final String password)
			throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        if (keystore == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        LOG.debug("Initializing key manager");
        // The default algorithm comes from the ssl.KeyManagerFactory.algorithm security property.
        final KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        // A null password becomes a null char array instead of failing on toCharArray.
        kmfactory.init(keystore, password != null ? password.toCharArray(): null);
        return kmfactory.getKeyManagers();
    }

	private KeyStore getKeyStore() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore keystore = null;

		if (keystoreUrl != null) {
			// Get key store
			keystore = SSLHelper.createStore(this.keystoreUrl, this.keystorePassword);
	        // The alias walk runs only when debug logging is on, so it costs nothing otherwise.
	        if (LOG.isDebugEnabled()) {
	            final Enumeration aliases = keystore.aliases();
	            while (aliases.hasMoreElements()) {
	                final String alias = (String)aliases.nextElement();
	                final Certificate[] certs = keystore.getCertificateChain(alias);
	                // getCertificateChain gives null for aliases that hold only trusted
	                // certificates, so those aliases are skipped.
	                if (certs != null) {
	                    LOG.debug(new StringBuffer()
	                    		.append("Certificate chain '")
	                    		.append(alias)
	                    		.append("':").toString());
	                    // Chains run from the leaf certificate toward the root; a
	                    // three-certificate chain logs Certificate 1, 2 and 3 in that order.
	                    for (int c = 0; c < certs.length; c++) {
	                        // Non-X509 certificates are skipped, but c + 1 still counts them, so
	                        // the printed numbers can have gaps.
	                        if (certs[c] instanceof X509Certificate) {
	                            final X509Certificate cert = (X509Certificate)certs[c];
	                            LOG.debug(new StringBuffer()
	                            		.append(" Certificate ")
	                            		.append(c + 1).append(":").toString());
	                            LOG.debug(new StringBuffer()
	                            		.append("  Subject DN: ")
	                            		.append(cert.getSubjectDN()).toString());
	                            LOG.debug(new StringBuffer()
	                            		.append("  Signature Algorithm: ")
	                            		.append(cert.getSigAlgName()).toString());
	                            LOG.debug(new StringBuffer()
	                            		.append("  Valid from: ")
	                            		.append(cert.getNotBefore()).toString());
	                            LOG.debug(new StringBuffer()
	                            		.append("  Valid until: ")
	                            		.append(cert.getNotAfter()).toString());
	                            LOG.debug(new StringBuffer()
	                            		.append("  Issuer: ")
	                            		.append(cert.getIssuerDN()).toString());
	                        }
	                    }
	                }
	            }
	        }
		}

		// Null when no URL is set; otherwise whatever createStore returned.
		return keystore;
	}

}
