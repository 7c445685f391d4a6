package it.pisa.seldelor.pdfbollettino;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * Crea il database di prova con lo schema e i dati che l'applicazione web spedisce
 * (webapp/src/main/resources/sql), come fa all'avvio la sua AvvioDatabase.
 */
public class DatabaseDiProva {

	public static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

	public static void crea(String url) throws Exception {
		Class.forName(DRIVER);
		Connection conn = DriverManager.getConnection(url);
		try {
			esegui(conn, "webapp/src/main/resources/sql/schema.sql");
			esegui(conn, "webapp/src/main/resources/sql/seed.sql");
			PreparedStatement ps = conn.prepareStatement("UPDATE isas_db_jdbc SET isas_driver = ?, isas_url = ?");
			ps.setString(1, DRIVER);
			ps.setString(2, url);
			ps.executeUpdate();
			ps.close();
		} finally {
			conn.close();
		}
	}

	/** Comandi chiusi da ';', anche su piu' righe; le righe che iniziano con '--' si saltano. */
	private static void esegui(Connection conn, String file) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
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

	/** Un comando con i valori come parametri. */
	public static void aggiorna(String url, String sql, Object[] valori) throws Exception {
		Connection conn = DriverManager.getConnection(url);
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < valori.length; i++)
				ps.setObject(i + 1, valori[i]);
			ps.executeUpdate();
			ps.close();
		} finally {
			conn.close();
		}
	}
}
