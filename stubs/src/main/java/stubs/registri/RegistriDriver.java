// STAND-IN for the Oracle server of the outside registries (USL registry of patients, Metis) and its JDBC driver: jdbc:stubs-registri:<rest> opens jdbc:<rest> (HSQLDB in Oracle syntax mode), built from registri.sql on first use, and serves "{? = call f(...)}" as "{call f(?, ...)}".
package stubs.registri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HSQLDB functions can't change data, and HSQLDB drops the "? =" of a JDBC function call; the
 * Oracle functions that the callers call that way are procedures in registri.sql with their
 * result as first OUT parameter, so the parameter numbers stay the same.
 */
public class RegistriDriver implements Driver {

	public static final String PREFIX = "jdbc:stubs-registri:";

	private static final Pattern FUNZIONE = Pattern.compile("\\{\\s*\\?\\s*=\\s*call\\s+([\\w$#.]+)\\s*(?:\\((.*)\\))?\\s*\\}",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static {
		try {
			Class.forName("org.hsqldb.jdbc.JDBCDriver");
			DriverManager.registerDriver(new RegistriDriver());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		final Connection target = DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length()), info);
		crea(target);
		return (Connection) Proxy.newProxyInstance(RegistriDriver.class.getClassLoader(), new Class[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("prepareCall"))
							args[0] = chiamata((String) args[0]);
						try {
							return m.invoke(target, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	/** "{? = call f(a, b)}" becomes "{call f(?, a, b)}", "{? = call f}" becomes "{call f(?)}". */
	static String chiamata(String sql) {
		Matcher m = FUNZIONE.matcher(sql.trim());
		if (!m.matches())
			return sql;
		String argomenti = m.group(2) == null || m.group(2).trim().length() == 0 ? "" : ", " + m.group(2);
		return "{call " + m.group(1) + "(?" + argomenti + ")}";
	}

	/** Runs registri.sql on a database that hasn't got its tables yet. */
	private static synchronized void crea(Connection conn) throws SQLException {
		ResultSet rs = conn.getMetaData().getTables(null, null, "RA_ANAGRAFE", null);
		boolean esiste = rs.next();
		rs.close();
		if (esiste)
			return;
		Statement st = conn.createStatement();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(RegistriDriver.class.getResourceAsStream("registri.sql"), "UTF-8"));
			StringBuffer cmd = new StringBuffer();
			for (String riga; (riga = r.readLine()) != null;) {
				if (riga.trim().equals("/")) {
					st.execute(cmd.toString());
					cmd.setLength(0);
				} else if (!riga.startsWith("--"))
					cmd.append(riga).append('\n');
			}
			r.close();
		} catch (IOException e) {
			throw new SQLException("registri.sql: " + e, e);
		} finally {
			st.close();
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
