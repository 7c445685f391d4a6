package it.pisa.seldelor.webapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Avvia una volta sola, per tutti i test, l'applicazione web com'e' in src/main/webapp
 * (WEB-INF/web.xml) su una porta libera, con le classi del classpath dei test.
 */
public class ServerDiProva {

	private static String base;

	public static synchronized String base() throws Exception {
		if (base == null) {
			Server server = new Server(0);
			avvia(server, null);
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/seldelor";
		}
		return base;
	}

	/**
	 * Avvia su server l'applicazione web di src/main/webapp in /seldelor, col descrittore aggiuntivo
	 * override se non e' null.
	 */
	static void avvia(Server server, String override) throws Exception {
		WebAppContext ctx = new WebAppContext("webapp/src/main/webapp", "/seldelor");
		if (override != null)
			ctx.setOverrideDescriptor(override);
		ctx.setParentLoaderPriority(true);
		server.setHandler(ctx);
		server.start();
		if (ctx.getUnavailableException() != null)
			throw new IllegalStateException(ctx.getUnavailableException());
	}

	/** GET di un percorso dell'applicazione; restituisce il corpo della risposta. */
	public static String get(String percorso) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + percorso).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}
}
