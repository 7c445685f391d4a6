package it.pisa.seldelor.webapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

/**
 * Un navigatore minimo per i test dei filtri di accesso (001): tiene il cookie di sessione e si
 * collega da un indirizzo di loopback scelto, in http o in https con la fabbrica di socket data.
 */
class NavigatoreDiProva {

	private static final Pattern SESSIONE = Pattern.compile("(?im)^Set-Cookie: *(JSESSIONID=[^;\\r\\n]*)");

	private final URL base;
	private final InetAddress locale;
	private final SSLSocketFactory ssl;
	private String cookie;

	/** base come http://localhost:porta/seldelor; locale e' l'indirizzo da cui collegarsi. */
	NavigatoreDiProva(String base, String locale, SSLSocketFactory ssl) throws Exception {
		this.base = new URL(base);
		this.locale = InetAddress.getByName(locale);
		this.ssl = ssl;
	}

	NavigatoreDiProva(String base) throws Exception {
		this(base, "127.0.0.1", null);
	}

	/** GET; le intestazioni in piu' sono righe "Nome: valore". */
	String get(String percorso, String... intestazioni) throws Exception {
		return invia("GET", percorso, null, intestazioni);
	}

	/** POST di un modulo con le coppie nome, valore. */
	String post(String percorso, String... campi) throws Exception {
		StringBuilder corpo = new StringBuilder();
		for (int i = 0; i < campi.length; i += 2)
			corpo.append(i > 0 ? "&" : "").append(campi[i]).append('=').append(URLEncoder.encode(campi[i + 1], "UTF-8"));
		return invia("POST", percorso, corpo.toString(), new String[0]);
	}

	private String invia(String metodo, String percorso, String corpo, String[] intestazioni) throws Exception {
		InetAddress server = InetAddress.getByName("127.0.0.1");
		Socket s = ssl != null ? ssl.createSocket(server, base.getPort(), locale, 0) : new Socket(server, base.getPort(), locale, 0);
		try {
			StringBuilder r = new StringBuilder(metodo).append(' ').append(base.getPath()).append(percorso).append(" HTTP/1.0\r\n");
			r.append("Host: localhost:").append(base.getPort()).append("\r\n");
			if (cookie != null)
				r.append("Cookie: ").append(cookie).append("\r\n");
			for (String h : intestazioni)
				r.append(h).append("\r\n");
			byte[] dati = corpo != null ? corpo.getBytes("UTF-8") : new byte[0];
			if (corpo != null)
				r.append("Content-Type: application/x-www-form-urlencoded\r\nContent-Length: ").append(dati.length).append("\r\n");
			r.append("\r\n");
			OutputStream out = s.getOutputStream();
			out.write(r.toString().getBytes("UTF-8"));
			out.write(dati);
			out.flush();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream letti = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				letti.write(buf, 0, n);
			String risposta = new String(letti.toByteArray(), "UTF-8");
			int fine = risposta.indexOf("\r\n\r\n");
			Matcher m = SESSIONE.matcher(risposta.substring(0, fine));
			if (m.find())
				cookie = m.group(1);
			return risposta.substring(fine + 4);
		} finally {
			s.close();
		}
	}
}
