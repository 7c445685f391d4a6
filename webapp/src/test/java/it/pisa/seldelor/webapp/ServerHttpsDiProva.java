/*
 * Starts a second Jetty once per JVM, on first call, that serves the same web application over
 * HTTPS only. Before starting it, the class builds a throwaway certificate authority plus server
 * and client key stores, running the JDK keytool in a temporary folder. base() creates the
 * certificates, configures a TLS connector that asks for a client certificate and hands the server
 * to ServerDiProva.avvia. socket() and carica() then read the stores from that same folder, so
 * cartella must be set by base() before either of them runs.
 */
package it.pisa.seldelor.webapp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * La stessa applicazione web (WEB-INF/web.xml) su un secondo Jetty con il solo connettore https,
 * che chiede il certificato del client: una CA di prova fatta con keytool firma il certificato del
 * server e quello del client, il cui CN porta il codice fiscale che useX509 (001) cerca.
 */
class ServerHttpsDiProva {

	/**
	 * Single password for every key store made here: keytool receives it as -storepass, and Jetty
	 * and carica use it to open the stores.
	 */
	static final String PASSWORD = "changeit";
	/**
	 * Common name written into the client certificate's subject; according to the class comment,
	 * the application looks up the code before the colon.
	 */
	static final String CN_CLIENT = "CSTBRN75C41G702Y:Bruno Costa";

	/**
	 * Cached HTTPS address; it stays null until the first base() call has built the certificates
	 * and started the server. The method is synchronized, so concurrent callers cannot start two
	 * servers.
	 */
	private static String base;
	/**
	 * Temporary folder holding every .p12, .cer and .csr file. keytool runs with this folder as
	 * its working directory, so the bare file names in its arguments resolve here.
	 */
	private static File cartella;

	static synchronized String base() throws Exception {
		if (base == null) {
			creaCertificati();
			Server server = new Server();
			SslContextFactory.Server ssl = new SslContextFactory.Server();
			ssl.setKeyStorePath(new File(cartella, "server.p12").getPath());
			ssl.setKeyStorePassword(PASSWORD);
			ssl.setKeyStoreType("PKCS12");
			ssl.setTrustStorePath(new File(cartella, "trust.p12").getPath());
			ssl.setTrustStorePassword(PASSWORD);
			ssl.setTrustStoreType("PKCS12");
			// Want rather than need: a handshake without a client certificate still succeeds,
			// which is what lets socket(false) connect at all.
			ssl.setWantClientAuth(true);
			HttpConfiguration conf = new HttpConfiguration();
			// Gives servlet requests the TLS session data, including the client certificate chain
			// the server asked for.
			conf.addCustomizer(new SecureRequestCustomizer());
			// TLS feeds plain HTTP/1.1. No port is set, so the connector binds to a free port,
			// which is read back only after the server has started.
			ServerConnector https = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(conf));
			server.addConnector(https);
			ServerDiProva.avvia(server, null);
			base = "https://localhost:" + https.getLocalPort() + "/seldelor";
		}
		return base;
	}

	/** Socket che si fidano della CA di prova e, se richiesto, presentano il certificato del client. */
	static SSLSocketFactory socket(boolean conCertificato) throws Exception {
		// Called for its side effect: on first use it creates cartella and the stores that carica
		// reads just below.
		base();
		KeyManagerFactory km = null;
		// Only when the client certificate is wanted is client.p12 loaded as key material;
		// otherwise km stays null and the context gets no key managers from here.
		if (conCertificato) {
			km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			km.init(carica("client.p12"), PASSWORD.toCharArray());
		}
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusts only the test CA from trust.p12. That CA signed the server certificate, whose
		// names cover localhost, the host used in base.
		tm.init(carica("trust.p12"));
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(km != null ? km.getKeyManagers() : null, tm.getTrustManagers(), null);
		return c.getSocketFactory();
	}

	private static KeyStore carica(String nome) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// The stream is closed in the finally block even when load fails, for example on a wrong
		// password.
		InputStream in = new FileInputStream(new File(cartella, nome));
		try {
			ks.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		return ks;
	}

	private static void creaCertificati() throws Exception {
		cartella = Files.createTempDirectory("asterlogin-x509").toFile();
		// Self-signed CA key pair; the bc:c extension marks it as a certificate authority so the
		// certificates it signs chain to it.
		keytool("-genkeypair", "-alias", "ca", "-dname", "CN=CA di prova, O=Seldelor, C=IT", "-ext", "bc:c", "-keystore", "ca.p12");
		// The CA certificate is exported as PEM text. It is reused for the trust store and inside
		// each signed key store.
		keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-file", "ca.cer");
		keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "ca.cer", "-keystore", "trust.p12");
		// The server name list covers both the host name and the loopback address, so hostname
		// checks pass whichever one a client uses.
		firmato("server", "CN=localhost", "SAN=dns:localhost,ip:127.0.0.1");
		firmato("client", "CN=" + CN_CLIENT + ", O=Seldelor, C=IT", "KU=digitalSignature");
	}

	/** Chiave in nome.p12 col certificato firmato dalla CA, e la catena fino alla CA. */
	private static void firmato(String nome, String dname, String estensione) throws Exception {
		// The order matters: key pair, certificate request, CA signature, then the CA certificate,
		// then the signed reply. The reply can only be linked into a chain once the CA certificate
		// is in the store.
		keytool("-genkeypair", "-alias", nome, "-dname", dname, "-keystore", nome + ".p12");
		keytool("-certreq", "-alias", nome, "-keystore", nome + ".p12", "-file", nome + ".csr");
		keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-infile", nome + ".csr", "-outfile", nome + ".cer", "-ext", estensione);
		keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "ca.cer", "-keystore", nome + ".p12");
		// The signed reply is imported under the key's own alias, replacing its self-signed
		// certificate with the chain up to the CA.
		keytool("-importcert", "-alias", nome, "-file", nome + ".cer", "-keystore", nome + ".p12");
	}

	private static void keytool(String... argomenti) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// Uses the keytool of the running Java installation, not whichever one is on the PATH.
		cmd.add(new File(System.getProperty("java.home"), "bin" + File.separator + "keytool").getPath());
		cmd.addAll(Arrays.asList(argomenti));
		// Only key generation gets an algorithm, a size and a validity of two days.
		if (Arrays.asList(argomenti).contains("-genkeypair"))
			cmd.addAll(Arrays.asList("-keyalg", "RSA", "-keysize", "2048", "-validity", "2"));
		// Every command gets the store type and password on the command line, so keytool never
		// stops for input.
		cmd.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", PASSWORD));
		// Error output is merged into standard output, so the single read below also captures
		// keytool's error text.
		Process p = new ProcessBuilder(cmd).directory(cartella).redirectErrorStream(true).start();
		byte[] uscita = new byte[8192];
		int n = p.getInputStream().read(uscita);
		// A non-zero exit becomes an IOException carrying the full command and up to 8192 bytes of
		// output.
		if (p.waitFor() != 0)
			throw new IOException("keytool: " + cmd + "\n" + (n > 0 ? new String(uscita, 0, n) : ""));
	}
}
