/*
 * Plugs URL-based key and trust manager factories into DefaultSSLProtocolSocketFactory, passing
 * null as the third constructor argument.
 */
package it.pisa.seldelor.http;

import java.net.URL;

public class AuthSSLProtocolSocketFactory extends DefaultSSLProtocolSocketFactory {

	public AuthSSLProtocolSocketFactory(final URL keystoreUrl, final String keystorePassword, final URL truststoreUrl, final String truststorePassword) {
		// A null keystore URL passes a null key manager factory rather than one that would return
		// null.
		super(keystoreUrl != null ? new AuthKeymanagerFactory(keystoreUrl, keystorePassword) : null
				, new AuthTrustmanagerFactory(truststoreUrl, truststorePassword)
				, null);
	}

	public AuthSSLProtocolSocketFactory(final URL keystoreUrl, final String keystorePassword) {
		// The trust factory gets no URL, so its getTrustManagers returns null.
		super(keystoreUrl != null ? new AuthKeymanagerFactory(keystoreUrl, keystorePassword) : null
				, new AuthTrustmanagerFactory(null, null)
				, null);
	}

}
