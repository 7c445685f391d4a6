/*
 * Builds trust managers from a truststore given by URL. getTrustManagers loads the store via
 * getTrustStore, which calls SSLHelper.createStore and, at debug level, logs each trusted
 * certificate. createTrustManagers then initializes a TrustManagerFactory of the default algorithm
 * with the store and wraps each X509TrustManager in an AuthX509TrustManager, which logs peer
 * certificates before delegating. With no URL the result is null.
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

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthTrustmanagerFactory implements AbstractTrustmanagerFactory {

	private static final Log LOG = LogFactory.getLog(AuthTrustmanagerFactory.class);

	/**
	 * A null URL skips loading and makes getTrustManagers return null.
	 */
	private URL truststoreUrl = null;
	/**
	 * Used only to open the store; TrustManagerFactory.init takes no password.
	 */
	private String truststorePassword = null;

	public AuthTrustmanagerFactory(final URL newTruststoreUrl, final String newTruststorePassword) {
		super();
		this.truststoreUrl = newTruststoreUrl;
		this.truststorePassword = newTruststorePassword;
	}
	
	public TrustManager[] getTrustManagers() throws KeyStoreException,
			UnrecoverableKeyException, NoSuchAlgorithmException,
			CertificateException, IOException {
		TrustManager[] trustmanagers = null;
		// Get trust store
		final KeyStore truststore = getTrustStore();
		// No URL gives null, not an empty array.
		if (truststore != null) {
			trustmanagers = createTrustManagers(truststore);
		}
		
		return trustmanagers;
	}

	private TrustManager[] createTrustManagers(final KeyStore keystore)
			throws KeyStoreException, NoSuchAlgorithmException {
        if (keystore == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        LOG.debug("Initializing trust manager");

        // The default algorithm comes from the ssl.TrustManagerFactory.algorithm security
        // property.
        final TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // Once a non-null store is given, only its certificates become trust anchors and the
        // platform default cacerts is not consulted.
        tmfactory.init(keystore);
        TrustManager[] trustmanagers = tmfactory.getTrustManagers();
        // Entries are replaced in place, so the array keeps its order and length; managers that
        // are not X509TrustManager are left as they are.
        for (int i = 0; i < trustmanagers.length; i++) {
            if (trustmanagers[i] instanceof X509TrustManager) {
                // The wrapper only adds logging; every trust decision is still made by the wrapped
                // manager.
                trustmanagers[i] = new AuthX509TrustManager(
                        (X509TrustManager)trustmanagers[i]);
            }
        }
        return trustmanagers;
    }

	private KeyStore getTrustStore() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore truststore = null;

		if (truststoreUrl != null) {
			// Get trust store
			truststore = SSLHelper.createStore(this.truststoreUrl, this.truststorePassword);
	        // The logging walk runs only at debug level.
	        if (LOG.isDebugEnabled()) {
	            final Enumeration aliases = truststore.aliases();
	            while (aliases.hasMoreElements()) {
	                final String alias = (String)aliases.nextElement();
	                LOG.debug(new StringBuffer()
	                		.append("Trusted certificate '")
	                		.append(alias).append("':").toString());
	                // getCertificate returns the trusted certificate for certificate entries and
	                // the first chain certificate for key entries, so key entries are logged too.
	                final Certificate trustedcert = truststore.getCertificate(alias);
	                // A missing or non-X509 certificate gets only the alias line.
	                if (trustedcert != null && trustedcert instanceof X509Certificate) {
	                    final X509Certificate cert = (X509Certificate)trustedcert;
	                    LOG.debug(new StringBuffer()
	                    		.append("  Subject DN: ")
	                    		.append(cert.getSubjectDN())
	                    		.toString());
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

		// Null when no URL is set; otherwise whatever createStore returned.
		return truststore;
	}
	
}
