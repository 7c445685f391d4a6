/*
 * Prepares, once per JVM, a temporary folder with PKCS12 stores made by keytool. Server and client
 * each get a key pair, and each certificate is imported into the other side's truststore so both
 * ends of the HTTPS connection can authenticate each other. It then writes the credentials
 * properties file and points BustaMctcProperties at that folder. setUp is synchronized and guarded
 * by dir, so every test class that calls it shares the same files.
 */
package it.pisa.seldelor.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Test set-up shared by the tests: keytool-made stores for the stand-in and the client, and the
 * MCTC credentials file that BustaMctcProperties reads, written to a temporary folder.
 */
final class MctcTestSupport {

	/**
	 * One password serves every store; keytool() appends it to each command.
	 */
	static final String STORE_PASSWORD = "changeit";
	static final String USERNAME_STRUTTURA = "strutt01";
	/**
	 * Contains a dollar sign and a backslash; Properties.store writes the backslash escaped and
	 * loading restores it.
	 */
	static final String PASSWORD_STRUTTURA = "pw$strutt\\01";
	static final String USERNAME_CML = "cml01";
	static final String PASSWORD_CML = "pwcml01";

	/**
	 * Non-null only after a set-up that completed.
	 */
	static File dir;
	static File serverKeystore;
	static File serverTruststore;
	static File clientKeystore;
	static File clientTruststore;

	private MctcTestSupport() {
	}

	static synchronized void setUp() throws Exception {
		// Later calls return at once and reuse the existing files.
		if (dir != null) {
			return;
		}
		File d = Files.createTempDirectory("mctc-test").toFile();
		serverKeystore = new File(d, "server.p12");
		serverTruststore = new File(d, "server-trust.p12");
		clientKeystore = new File(d, "client.p12");
		clientTruststore = new File(d, "client-trust.p12");
		File serverCer = new File(d, "server.cer");
		File clientCer = new File(d, "client.cer");

		keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-keystore", serverKeystore.getPath());
		keytool("-exportcert", "-alias", "server", "-keystore", serverKeystore.getPath(), "-file", serverCer.getPath());
		// keytool creates the client truststore when it imports the first certificate, so the
		// client trusts the server.
		keytool("-importcert", "-noprompt", "-alias", "server", "-file", serverCer.getPath(), "-keystore", clientTruststore.getPath());
		keytool("-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=seldelor-test", "-keystore", clientKeystore.getPath());
		keytool("-exportcert", "-alias", "client", "-keystore", clientKeystore.getPath(), "-file", clientCer.getPath());
		// The server trusts the client certificate, which lets the server check the client during
		// the handshake.
		keytool("-importcert", "-noprompt", "-alias", "client", "-file", clientCer.getPath(), "-keystore", serverTruststore.getPath());

		Properties p = new Properties();
		p.setProperty("username_struttura", USERNAME_STRUTTURA);
		p.setProperty("password_struttura", PASSWORD_STRUTTURA);
		p.setProperty("username_cml", USERNAME_CML);
		p.setProperty("password_cml", PASSWORD_CML);
		OutputStream out = new FileOutputStream(new File(d, "mctc_ws.properties"));
		try {
			p.store(out, "test credentials");
		} finally {
			out.close();
		}
		BustaMctcProperties.setDefaultRootDirectory(d.getPath() + File.separator);
		// Set last, so a set-up that threw is attempted again on the next call.
		dir = d;
	}

	private static void keytool(String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		// Uses the keytool of the JVM that runs the tests.
		cmd.add(new File(System.getProperty("java.home"), "bin" + File.separator + "keytool").getPath());
		cmd.addAll(Arrays.asList(args));
		cmd.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", STORE_PASSWORD));
		// stderr is merged into stdout, and the output is read to the end before waitFor, so
		// keytool cannot stall on a full pipe.
		Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		byte[] output = readAll(proc.getInputStream());
		// On a non-zero exit the exception carries the command and everything keytool printed.
		if (proc.waitFor() != 0) {
			throw new IOException("keytool failed: " + cmd + "\n" + new String(output));
		}
	}

	private static byte[] readAll(java.io.InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) >= 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
