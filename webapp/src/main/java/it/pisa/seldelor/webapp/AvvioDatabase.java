package it.pisa.seldelor.webapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All'avvio dell'applicazione crea il database ISAS (parametri di contesto IsasDbDriver e
 * IsasDbConnection) da sql/schema.sql e sql/seed.sql, se non c'e' gia'.
 */
public class AvvioDatabase implements ServletContextListener {

	private static final Log LOG = LogFactory.getLog(AvvioDatabase.class);

	public void contextInitialized(ServletContextEvent sce) {
		ServletContext ctx = sce.getServletContext();
		try {
			crea(ctx.getInitParameter("IsasDbDriver"), ctx.getInitParameter("IsasDbConnection"));
		} catch (Exception e) {
			throw new IllegalStateException("Impossibile creare il database: " + e, e);
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
	}

	/**
	 * Crea schema e dati di prova sul database indicato; la procedura di prova punta allo stesso
	 * database. Se la tabella isas_conf esiste gia' non fa nulla.
	 */
	public static synchronized void crea(String driver, String url) throws Exception {
		Class.forName(driver);
		Connection conn = DriverManager.getConnection(url);
		try {
			ResultSet rs = conn.getMetaData().getTables(null, null, "ISAS_CONF", null);
			boolean esiste = rs.next();
			rs.close();
			if (esiste)
				return;
			LOG.info("Creo il database " + url);
			esegui(conn, "sql/schema.sql");
			esegui(conn, "sql/seed.sql");
			PreparedStatement ps = conn.prepareStatement("UPDATE isas_db_jdbc SET isas_driver = ?, isas_url = ?");
			ps.setString(1, driver);
			ps.setString(2, url);
			ps.executeUpdate();
			ps.close();
		} finally {
			conn.close();
		}
	}

	/** Esegue i comandi di uno script: uno per riga o su piu' righe, chiusi da ';'. */
	private static void esegui(Connection conn, String risorsa) throws IOException, SQLException {
		InputStream in = AvvioDatabase.class.getClassLoader().getResourceAsStream(risorsa);
		if (in == null)
			throw new IOException("Script non trovato: " + risorsa);
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Statement st = conn.createStatement();
		try {
			StringBuffer cmd = new StringBuffer();
			String riga;
			while ((riga = r.readLine()) != null) {
				if (riga.trim().startsWith("--"))
					continue;
				cmd.append(riga).append('\n');
				if (riga.trim().endsWith(";")) {
					String sql = cmd.toString().trim();
					st.execute(sql.substring(0, sql.length() - 1));
					cmd.setLength(0);
				}
			}
		} finally {
			st.close();
			r.close();
		}
	}
}
