/*
 * Stores the three factories at construction and builds the SSLContext only when a socket is first
 * requested. That context is cached and shared by all four `createSocket` variants. Security and
 * I/O failures are logged with their stack trace and rethrown as `EasySSLInitializationException`.
 */
package it.pisa.seldelor.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TLS socket factory for commons-httpclient, whose SSL context is built on first use from the key,
 * trust and random factories. A null factory, or one that returns null, leaves the JVM default
 * for that part.
 */
public class DefaultSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private static final Log LOG = LogFactory.getLog(DefaultSSLProtocolSocketFactory.class);

	private final AbstractKeymanagerFactory keymanagerFactory;
	private final AbstractTrustmanagerFactory trustmanagerFactory;
	private final AbstractSecureRandomFactory secureRandomFactory;

	/**
	 * Null until `getSSLContext` first succeeds; it is read and written only inside that
	 * synchronized method.
	 */
	private SSLContext sslcontext = null;

	public DefaultSSLProtocolSocketFactory(final AbstractKeymanagerFactory newKeymanagerFactory
			, final AbstractTrustmanagerFactory newTrustmanagerFactory
			, final AbstractSecureRandomFactory newSecureRandomFactory) {
		super();
		this.keymanagerFactory = newKeymanagerFactory;
		this.trustmanagerFactory = newTrustmanagerFactory;
		this.secureRandomFactory = newSecureRandomFactory;
	}

	/**
	 * Both checked failure types are logged and then replaced by an
	 * `EasySSLInitializationException` whose text includes the original message.
	 */
	private SSLContext createSSLContext() throws EasySSLInitializationException {
		try {
			final KeyManager[] keymanagers = (keymanagerFactory != null) ? keymanagerFactory.getKeyManagers() : null;
			final TrustManager[] trustmanagers = (trustmanagerFactory != null) ? trustmanagerFactory.getTrustManagers() : null;
			final SecureRandom random = (secureRandomFactory != null) ? secureRandomFactory.getSecureRandom() : null;
			final SSLContext context = SSLContext.getInstance("TLS");
			context.init(keymanagers, trustmanagers, random);
			return context;
		} catch (GeneralSecurityException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new EasySSLInitializationException("SSL context initialization error: " + ex.getMessage());
		} catch (IOException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new EasySSLInitializationException("I/O error reading keystore/truststore: " + ex.getMessage());
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one context. If the build throws, the
	 * field stays null and the next call tries again.
	 */
	private synchronized SSLContext getSSLContext() throws EasySSLInitializationException {
		if (this.sslcontext == null) {
			this.sslcontext = createSSLContext();
		}
		return this.sslcontext;
	}

	public Socket createSocket(final String host, final int port, final InetAddress clientHost, final int clientPort)
			throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	/**
	 * A connection timeout of 0 means no timeout.
	 */
	public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort
			, final HttpConnectionParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		// Rejects null parameters before the connection timeout is read from them.
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		final int timeout = params.getConnectionTimeout();
		// With a timeout of 0 it delegates to the four-argument variant, which connects inside
		// `createSocket` with no timeout of its own.
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		final SocketFactory socketfactory = getSSLContext().getSocketFactory();
		// The socket starts unconnected so it can be bound first and then connected with `timeout`
		// in milliseconds. If the timeout expires, `connect` throws
		// `java.net.SocketTimeoutException`.
		final Socket socket = socketfactory.createSocket();
		// A null `localAddress` binds to the wildcard address, and a `localPort` of 0 binds to an
		// ephemeral port.
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port);
	}

	/**
	 * Layers TLS over an already connected socket. With `autoClose` true, closing the TLS socket
	 * also closes the underlying one.
	 */
	public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
			throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
