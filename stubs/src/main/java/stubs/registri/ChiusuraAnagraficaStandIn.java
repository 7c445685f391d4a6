// STAND-IN for the AsterServices closure service of the USL registry of patients (006 utilProcedure/ManagerAnagrafica.notificaChiusuraAnagrafica), which can't be had here.
package stubs.registri;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * POST on http://localhost:port/ with cod_usl, motivo_chiusura, data_chiusura (dd/MM/yyyy),
 * cod_operatore and chiusura_forzata in the query string closes patient cod_usl in the registry
 * (table ra_anagrafe of registri.sql, at the JDBC URL given). The answer is a serialized String:
 * "EsitoOK", or why the closure was refused (unknown patient, already closed unless
 * chiusura_forzata is S). A request without cod_usl or with a bad date gets HTTP 400.
 */
public class ChiusuraAnagraficaStandIn implements HttpHandler {

	public static final String ESITO_OK = "EsitoOK";

	private final String urlRegistro;
	private HttpServer server;

	public ChiusuraAnagraficaStandIn(String urlRegistro) throws ClassNotFoundException {
		Class.forName(RegistriDriver.class.getName());
		this.urlRegistro = urlRegistro;
	}

	/** Port 0: any free port. */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String esito;
		try {
			Map par = parametri(exchange.getRequestURI().getRawQuery());
			String codUsl = (String) par.get("cod_usl");
			if (!"POST".equals(exchange.getRequestMethod()) || codUsl == null || codUsl.trim().length() == 0)
				throw new IllegalArgumentException("POST con cod_usl richiesto");
			SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
			formato.setLenient(false);
			Date data = new Date(formato.parse((String) par.get("data_chiusura")).getTime());
			esito = chiudi(codUsl.trim(), data, (String) par.get("motivo_chiusura"), (String) par.get("cod_operatore"),
					"S".equals(par.get("chiusura_forzata")));
		} catch (Exception e) {
			byte[] msg = String.valueOf(e).getBytes("UTF-8");
			exchange.sendResponseHeaders(400, msg.length);
			exchange.getResponseBody().write(msg);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(esito);
		oos.close();
		exchange.close();
	}

	private String chiudi(String codUsl, Date data, String motivo, String operatore, boolean forzata) throws Exception {
		Connection conn = DriverManager.getConnection(urlRegistro);
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT dt_chiusura FROM ra_anagrafe WHERE id = ?");
			ps.setString(1, codUsl);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return "Assistito " + codUsl + " non presente nell'anagrafe";
			Date chiusa = rs.getDate(1);
			ps.close();
			if (chiusa != null && !forzata)
				return "Anagrafica " + codUsl + " gia' chiusa il " + new SimpleDateFormat("dd/MM/yyyy").format(chiusa);
			ps = conn.prepareStatement("UPDATE ra_anagrafe SET dt_chiusura = ?, motivo_chiusura = ?, cd_opr_chiusura = ? WHERE id = ?");
			ps.setDate(1, data);
			ps.setString(2, motivo);
			ps.setString(3, operatore);
			ps.setString(4, codUsl);
			ps.executeUpdate();
			ps.close();
			return ESITO_OK;
		} finally {
			conn.close();
		}
	}

	private static Map parametri(String query) throws IOException {
		Map par = new HashMap();
		if (query != null)
			for (String coppia : query.split("&")) {
				int uguale = coppia.indexOf('=');
				if (uguale > 0)
					par.put(URLDecoder.decode(coppia.substring(0, uguale), "UTF-8"), URLDecoder.decode(coppia.substring(uguale + 1), "UTF-8"));
			}
		return par;
	}
}
