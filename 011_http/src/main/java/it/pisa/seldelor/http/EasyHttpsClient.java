/*
 * Extends the commons HttpClient, passing its constructors straight through, and adds static
 * helpers that build a HostConfiguration for an endpoint URI.
 */
package it.pisa.seldelor.http;

import java.net.URL;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class EasyHttpsClient extends org.apache.commons.httpclient.HttpClient {

		public EasyHttpsClient() {
			super();
		}

		public EasyHttpsClient(HttpClientParams params) {
			super(params);
		}

		public EasyHttpsClient(HttpConnectionManager httpConnectionManager) {
			super(httpConnectionManager);
		}

		public EasyHttpsClient(HttpClientParams params,
		                   HttpConnectionManager httpConnectionManager) {
			super(params, httpConnectionManager);
		}

		public static HostConfiguration createHostConfig(URI endpointURI) throws URIException {
			// Passes null for every store, so for https this takes the cache entry for a null
			// keystore and null truststore.
			return createHostConfig(endpointURI, null, null, null, null);
		}

		public static HostConfiguration createHostConfig(URI endpointURI, URL keystoreUrl, String keystorePassword, URL truststoreUrl, String truststorePassword) throws URIException {
			HostConfiguration hostconfig = new HostConfiguration();
			// For https the Protocol comes from the shared EasyHttpsProtocolCache, keyed by
			// keystore and truststore URL, so repeated calls with the same stores reuse one
			// Protocol. The scheme match is case-sensitive, and any other scheme gets setHost
			// without an explicit Protocol.
			if ("https".equals(endpointURI.getScheme())) {
				EasyHttpsProtocolCache cache = EasyHttpsProtocolCache.getInstance();
				Protocol protocol = cache.getProtocol(keystoreUrl, keystorePassword, truststoreUrl, truststorePassword);
				hostconfig.setHost(endpointURI.getHost(), endpointURI.getPort(), protocol);
			} else {
				hostconfig.setHost(endpointURI.getHost(), endpointURI.getPort());
			}
			return hostconfig;
		}
	}
