package it.pisa.seldelor.webapp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import stubs.batch.BatchStandIn;

/**
 * La stessa applicazione web (WEB-INF/web.xml), avviata una volta per tutti i test dei router con un
 * descrittore aggiuntivo che esporta ComponenteDiProva come PROVA, mette ingresso e uscita in una
 * cartella temporanea, i modelli in src/test/resources/report e il servizio batch remoto sul
 * sostituto stubs.batch.BatchStandIn (sopra minSize = 10000 byte la stampa va al servizio remoto).
 */
public class RouterDiProva {

	static File ingresso;
	static File uscita;
	private static String base;

	public static synchronized String base() throws Exception {
		if (base == null) {
			File dir = Files.createTempDirectory("router").toFile();
			ingresso = new File(dir, "in");
			uscita = new File(dir, "out");
			ingresso.mkdir();
			uscita.mkdir();
			BatchStandIn batch = new BatchStandIn();
			batch.start(0, "/batch");
			String servizio = "http://localhost:" + batch.getPort() + "/batch";
			File override = new File(dir, "override-web.xml");
			FileOutputStream out = new FileOutputStream(override);
			out.write(("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">"
					+ param("gprs2.export.PROVA", ComponenteDiProva.class.getName())
					+ param("inputFileDirectoryPath", ingresso.getPath())
					+ param("outputFileDirectoryPath", uscita.getPath())
					+ param("templateDirectoryPath", "webapp/src/test/resources/report/")
					+ param("remoteServiceEndPoint", servizio)
					+ param("servletPDF", servizio + "/pdf")
					+ param("minSize", "10000")
					+ param("configFop094DirPath", "webapp/src/test/resources/report/")
					+ "</web-app>").getBytes("UTF-8"));
			out.close();
			Server server = new Server(0);
			ServerDiProva.avvia(server, override.getPath());
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/seldelor";
		}
		return base;
	}

	private static String param(String nome, String valore) {
		return "<context-param><param-name>" + nome + "</param-name><param-value>" + valore + "</param-value></context-param>";
	}

	/** POST di una chiamata serializzata (chiave, metodo, argomenti) come la invia il client; restituisce la risposta. */
	public static Object chiama(String url, String chiave, String metodo, Vector args) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		ObjectOutputStream oos = new ObjectOutputStream(c.getOutputStream());
		oos.writeObject(chiave);
		oos.writeObject(metodo);
		oos.writeObject(args);
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(c.getInputStream());
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	public static Vector vettore(Object... elementi) {
		return new Vector(Arrays.asList(elementi));
	}

	/** GET; in tipo[0] il Content-Type della risposta. */
	public static byte[] scarica(String url, String[] tipo) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		tipo[0] = c.getContentType();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** Il testo di un PDF letto da pdftotext (poppler-utils). */
	public static String testoPdf(byte[] pdf) throws Exception {
		File f = File.createTempFile("router", ".pdf");
		FileOutputStream out = new FileOutputStream(f);
		out.write(pdf);
		out.close();
		Process p = new ProcessBuilder("pdftotext", f.getPath(), "-").start();
		ByteArrayOutputStream testo = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			testo.write(buf, 0, n);
		p.waitFor();
		f.delete();
		return new String(testo.toByteArray(), "UTF-8");
	}
}
