/*
 * Wraps an X509TrustManager so that each client or server chain it is asked to check is first
 * logged at info level, one block per certificate, and then passed unchanged to the wrapped
 * manager. A CertificateException from the wrapped manager reaches the caller. Because logging
 * comes before validation, rejected chains are logged too. getAcceptedIssuers is passed straight
 * through.
 */
package it.pisa.seldelor.http;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthX509TrustManager implements X509TrustManager {
	
	/**
	 * Set once in the constructor and never null afterwards; every decision is delegated to it.
	 */
	private X509TrustManager defaultTrustManager = null;
	
	private static final Log LOG = LogFactory.getLog(AuthX509TrustManager.class);

	public AuthX509TrustManager(final X509TrustManager newDefaultTrustManager) {
		super();
		
        // Rejecting null here keeps later calls from failing with NullPointerException during a
        // handshake.
        if (newDefaultTrustManager == null) {
            throw new IllegalArgumentException("Trust manager may not be null");
        }
        this.defaultTrustManager = newDefaultTrustManager;
	}
	
	public void checkClientTrusted(final X509Certificate[] certificates,
			final String authType) throws CertificateException {
		// All logging is skipped unless info is enabled, so the StringBuffer work costs nothing
		// otherwise.
		if (LOG.isInfoEnabled()) {
        	// A null array is not logged but is still handed to the delegate, which decides how to
        	// treat it.
        	if (certificates != null) {
	            // A two-certificate chain logs "Client certificate 1:" then "Client certificate
	            // 2:", each followed by its subject, algorithm, validity and issuer.
	            for (int c = 0; c < certificates.length; c++) {
	                final X509Certificate cert = certificates[c];
	                LOG.info(new StringBuffer()
	                		.append(" Client certificate ")
	                		.append(c + 1).append(":").toString());
	                LOG.info(new StringBuffer("  Subject DN: ")
	                		.append(cert.getSubjectDN()).toString());
	                LOG.info(new StringBuffer()
	                		.append("  Signature Algorithm: ")
	                		.append(cert.getSigAlgName()).toString());
	                LOG.info(new StringBuffer("  Valid from: ")
	                		.append(cert.getNotBefore()).toString());
	                LOG.info(new StringBuffer("  Valid until: ")
	                		.append(cert.getNotAfter()).toString());
	                LOG.info(new StringBuffer("  Issuer: ")
	                		.append(cert.getIssuerDN()).toString());
	            }
        	}
        }

        // Delegation comes after logging, so a chain is logged whether or not it is trusted.
        this.defaultTrustManager.checkClientTrusted(certificates, authType);
	}

	public void checkServerTrusted(final X509Certificate[] certificates,
			final String authType) throws CertificateException {
		if (LOG.isInfoEnabled()) {
        	if (certificates != null) {
	            for (int c = 0; c < certificates.length; c++) {
	                final X509Certificate cert = certificates[c];
	                LOG.info(new StringBuffer()
	                		.append(" Server certificate ")
	                		.append(c + 1).append(":").toString());
	                LOG.info(new StringBuffer("  Subject DN: ")
	                		.append(cert.getSubjectDN()).toString());
	                LOG.info(new StringBuffer()
	                		.append("  Signature Algorithm: ")
	                		.append(cert.getSigAlgName()).toString());
	                LOG.info(new StringBuffer("  Valid from: ")
	                		.append(cert.getNotBefore()).toString());
	                LOG.info(new StringBuffer("  Valid until: ")
	                		.append(cert.getNotAfter()).toString());
	                LOG.info(new StringBuffer("  Issuer: ")
	                		.append(cert.getIssuerDN()).toString());
	            }
        	}
        }

        // Same order as checkClientTrusted: log first, then let the wrapped manager accept or
        // throw.
        this.defaultTrustManager.checkServerTrusted(certificates, authType);
	}

	/**
	 * Passed through unchanged, so the accepted issuers are those of the wrapped truststore.
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return this.defaultTrustManager.getAcceptedIssuers();
	}

}
