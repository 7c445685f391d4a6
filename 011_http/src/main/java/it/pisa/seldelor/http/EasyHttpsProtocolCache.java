package it.pisa.seldelor.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.httpclient.protocol.Protocol;

/**
 * This class creates cache Protocols, using parameters as keys
 */
public final class EasyHttpsProtocolCache {
	private final static int HTTPS_PORT_NUMBER = 443;
	private final static EasyHttpsProtocolCache INSTANCE = new EasyHttpsProtocolCache();
	/**
	 * Keystore URL maps to a map of truststore URL to Protocol. Passwords are not part of the key,
	 * so the first protocol built for a URL pair is returned whatever password later callers pass.
	 * URL keys compare by URL.equals, which may resolve host names.
	 */
	private final HashMap/*<URL, HashMap<URL, Protocol>>*/ cache = new HashMap();
	/**
	 * Key used when a store URL is null, so HashMap lookups need no null handling.
	 */
	private final static URL NULL_URL;
	
	static {
		//alza eccezione se introduciamo una url non valida
		URL url = null;
		try {
			url = new URL("http://0.0.0.0/");
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
		NULL_URL = url;
	}

	private EasyHttpsProtocolCache() {
	}

	public static EasyHttpsProtocolCache getInstance() {
		return INSTANCE;
	}

	/**
	 * HostConfigurations built earlier keep the protocols they already hold.
	 */
	public synchronized void clearCache() {
		cache.clear();
	}

	/**
	 * Without a keystore the truststore arguments are not passed to the socket factory, yet
	 * truststoreUrl still selects the cache entry.
	 */
	public synchronized Protocol getProtocol(URL keystoreUrl, String keystorePassword, URL truststoreUrl, String truststorePassword) {
		Protocol protocol = null;
		HashMap/*<URL, Protocol>*/ map = (HashMap)cache.get(maskNull(keystoreUrl));
		if (map == null) {
			map = new HashMap();
			HashMap oldMap = (!cache.containsKey(maskNull(keystoreUrl))) ? (HashMap)cache.put(maskNull(keystoreUrl), map) : (HashMap)cache.get(maskNull(keystoreUrl));
			if (oldMap != null) {
				map = oldMap; // another thread "beat us to the punch" in adding the object
			}
		}

		protocol = (Protocol)map.get(maskNull(truststoreUrl));
		if (protocol == null) {
			if (keystoreUrl != null) { //keystore specificata
				protocol = new Protocol("https", new AuthSSLProtocolSocketFactory(keystoreUrl, keystorePassword, truststoreUrl, truststorePassword), HTTPS_PORT_NUMBER);
			} else {
				protocol = new Protocol("https", new AuthSSLProtocolSocketFactory(keystoreUrl, keystorePassword), HTTPS_PORT_NUMBER);
			}
			Protocol oldProtocol = (!map.containsKey(maskNull(truststoreUrl))) ? (Protocol)map.put(maskNull(truststoreUrl), protocol) : (Protocol)map.get(maskNull(truststoreUrl));
			if (oldProtocol != null) {
				protocol = oldProtocol; // another thread "beat us to the punch" in adding the object
			}
		}

		return protocol;
	}

	private static URL maskNull(URL url) {
		return (url != null) ? url : NULL_URL;
	}
}
