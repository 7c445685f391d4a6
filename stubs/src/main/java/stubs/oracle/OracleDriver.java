// Stand-in for the Oracle server and its JDBC driver: URLs jdbc:stubs-oracle:<rest> are handed on to jdbc:<rest> (HSQLDB in Oracle syntax mode), with Oracle-8 "(+)" outer joins rewritten into LEFT JOINs, TRUNC(d, 'DAY'), sequences and text compared with numbers read as Oracle does, integer columns answered as NUMBER and result sets kept updatable where Oracle keeps them.
package stubs.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

	public static final String PREFIX = "jdbc:stubs-oracle:";

	/** The integer types, which Oracle holds as NUMBER. */
	private static final List INTERI = Arrays.asList(new Integer[] { new Integer(Types.BIGINT), new Integer(Types.INTEGER), new Integer(Types.SMALLINT), new Integer(Types.TINYINT) });

	static {
		try {
			Class.forName("org.hsqldb.jdbc.JDBCDriver");
			DriverManager.registerDriver(new OracleDriver());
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
		Connection target = DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length()), info);
		return (Connection) wrap(target, Connection.class, null);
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

	/**
	 * Wraps a connection, its statements, their result sets and the metadata of these: every call
	 * whose first argument is SQL text gets it rewritten; getConnection and getStatement give back
	 * the wrapper. An integer column (COUNT(*) and integer sums are BIGINT in HSQLDB) is reported
	 * and read as NUMERIC, the NUMBER that Oracle answers.
	 */
	private static Object wrap(final Object target, Class type, final Object parent) {
		return wrap(target, type, parent, false);
	}

	/**
	 * As above; updatable is true for a statement prepared for an updatable result set: where HSQLDB
	 * makes that result set read-only, Oracle keeps it updatable (see aggiornabile).
	 */
	private static Object wrap(final Object target, Class type, final Object parent, final boolean updatable) {
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				String name = m.getName();
				if (parent != null && (name.equals("getConnection") || name.equals("getStatement")))
					return parent;
				boolean sql = args != null && args.length > 0 && args[0] instanceof String
						&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch") || name.equals("nativeSQL"));
				if (sql)
					args[0] = rewrite(dialetto((String) args[0]));
				Object ret;
				try {
					ret = m.invoke(target, args);
				} catch (InvocationTargetException e) {
					String numeri = sql ? confronti((String) args[0]) : null;
					if (numeri == null || String.valueOf(e.getCause().getMessage()).indexOf("incompatible data types in combination") < 0)
						throw e.getCause();
					args[0] = numeri;
					try {
						ret = m.invoke(target, args);
					} catch (InvocationTargetException e2) {
						throw e2.getCause();
					}
				}
				Class r = m.getReturnType();
				if (ret != null && r == ResultSet.class && updatable && ((ResultSet) ret).getConcurrency() == ResultSet.CONCUR_READ_ONLY)
					return aggiornabile((ResultSet) wrap(ret, r, proxy), (Connection) parent);
				if (ret != null && (Statement.class.isAssignableFrom(r) || r == ResultSet.class))
					return wrap(ret, r, proxy, name.equals("prepareStatement") && args.length >= 3
							&& args[2].equals(new Integer(ResultSet.CONCUR_UPDATABLE)));
				if (ret != null && r == ResultSetMetaData.class)
					return wrap(ret, r, null);
				if ((ret instanceof Long || ret instanceof Integer || ret instanceof Short) && name.equals("getObject") && args.length == 1)
					return new BigDecimal(((Number) ret).longValue());
				if (target instanceof ResultSetMetaData && name.equals("getColumnType") && INTERI.contains(ret))
					return new Integer(Types.NUMERIC);
				if (target instanceof ResultSetMetaData && name.equals("getColumnTypeName") && ret != null && ret.toString().matches("BIGINT|INTEGER|SMALLINT|TINYINT"))
					return "NUMERIC";
				if (target instanceof ResultSetMetaData && name.equals("getColumnClassName") && ret != null && ret.toString().matches("java.lang.(Long|Integer|Short|Byte)"))
					return BigDecimal.class.getName();
				return ret;
			}
		});
	}

	/**
	 * HSQLDB makes read-only the result sets that Oracle keeps updatable (with an ORDER BY, or a
	 * subquery on the same table): the changes made through rs are written here with UPDATE,
	 * INSERT and DELETE on the table of its columns, the row found by its primary key. Without a
	 * primary key rs is left as it is.
	 */
	private static ResultSet aggiornabile(final ResultSet rs, final Connection conn) throws SQLException {
		final ResultSetMetaData md = rs.getMetaData();
		final String tabella = md.getSchemaName(1) + "." + md.getTableName(1);
		final List chiave = new ArrayList();
		ResultSet pk = conn.getMetaData().getPrimaryKeys(null, md.getSchemaName(1), md.getTableName(1));
		while (pk.next())
			chiave.add(pk.getString("COLUMN_NAME"));
		pk.close();
		if (chiave.isEmpty())
			return rs;
		final Map valori = new LinkedHashMap();
		return (ResultSet) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { ResultSet.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				String name = m.getName();
				if (name.startsWith("update") && !name.equals("updateRow")) {
					String col = args[0] instanceof Integer ? md.getColumnName(((Integer) args[0]).intValue())
							: md.getColumnName(rs.findColumn((String) args[0]));
					valori.put(col, args.length > 1 ? args[1] : null);
					return null;
				}
				if (name.equals("getConcurrency"))
					return new Integer(ResultSet.CONCUR_UPDATABLE);
				if (name.equals("moveToInsertRow") || name.equals("moveToCurrentRow") || name.equals("cancelRowUpdates")) {
					valori.clear();
					return null;
				}
				if (!name.equals("insertRow") && !name.equals("updateRow") && !name.equals("deleteRow")) {
					try {
						return m.invoke(rs, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}
				List par = new ArrayList();
				StringBuffer sql = new StringBuffer();
				if (name.equals("insertRow")) {
					sql.append("INSERT INTO ").append(tabella).append(" (").append(join(new ArrayList(valori.keySet()), ", ")).append(") VALUES (");
					for (int i = 0; i < valori.size(); i++)
						sql.append(i == 0 ? "?" : ", ?");
					sql.append(')');
					par.addAll(valori.values());
				} else {
					if (name.equals("updateRow")) {
						sql.append("UPDATE ").append(tabella).append(" SET ").append(join(new ArrayList(valori.keySet()), " = ?, ")).append(" = ?");
						par.addAll(valori.values());
					} else
						sql.append("DELETE FROM ").append(tabella);
					sql.append(" WHERE ").append(join(chiave, " = ? AND ")).append(" = ?");
					for (int i = 0; i < chiave.size(); i++)
						par.add(rs.getObject((String) chiave.get(i)));
				}
				valori.clear();
				PreparedStatement ps = conn.prepareStatement(sql.toString());
				try {
					for (int i = 0; i < par.size(); i++)
						ps.setObject(i + 1, par.get(i));
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				return null;
			}
		});
	}

	private static final Pattern IN_NUMERI = Pattern.compile("([A-Za-z_][\\w$#]*(?:\\.[A-Za-z_][\\w$#]*)?)(\\s+(?i:IN)\\s*\\(\\s*-?[\\d.]+(?:\\s*,\\s*-?[\\d.]+)*\\s*\\))");

	/**
	 * Oracle compares a text column with a list of numbers by turning the text into a number;
	 * HSQLDB refuses the comparison. The column before each list of numbers becomes a number, as
	 * in Oracle; null when the SQL has no such list.
	 */
	static String confronti(String sql) {
		Matcher m = IN_NUMERI.matcher(sql);
		StringBuffer b = new StringBuffer();
		boolean trovato = false;
		while (m.find())
			if (!m.group(1).equalsIgnoreCase("not")) {
				m.appendReplacement(b, Matcher.quoteReplacement("CAST(" + m.group(1) + " AS DECIMAL(38,10))" + m.group(2)));
				trovato = true;
			}
		m.appendTail(b);
		return trovato ? b.toString() : null;
	}

	private static final Pattern TRUNC_DAY = Pattern.compile("(?i)(TRUNC\\s*\\((?:[^()']|'[^']*'|\\((?:[^()']|'[^']*')*\\))*,\\s*)'DAY'(\\s*\\))");
	private static final Pattern SEQUENCE = Pattern.compile("(?i)^(\\s*CREATE\\s+SEQUENCE\\s+[\\w$#.]+)(?!\\s+AS\\b)");

	/**
	 * Oracle forms that HSQLDB reads otherwise: TRUNC(d, 'DAY'), the first day of d's week (Monday
	 * in Italy), is HSQLDB's 'IW'; a sequence is a NUMBER in Oracle, where HSQLDB's default INTEGER
	 * is too small for the MAXVALUE the code gives.
	 */
	static String dialetto(String sql) {
		return SEQUENCE.matcher(TRUNC_DAY.matcher(sql).replaceAll("$1'IW'$2")).replaceFirst("$1 AS BIGINT");
	}

	private static final Pattern OUTER_COLUMN = Pattern.compile("([A-Za-z_][\\w$#]*)\\s*\\.\\s*[A-Za-z_][\\w$#]*\\s*\\(\\+\\)");
	private static final Pattern COLUMN = Pattern.compile("([A-Za-z_][\\w$#]*)\\s*\\.\\s*[A-Za-z_][\\w$#]*");

	/**
	 * "FROM a, b, c WHERE a.x = b.y (+) AND b.z = c.w (+) AND rest" becomes
	 * "FROM a LEFT JOIN b ON (a.x = b.y) LEFT JOIN c ON (b.z = c.w) WHERE rest". SQL without
	 * "(+)", or of another shape, is returned as it is.
	 */
	static String rewrite(String sql) {
		if (sql == null || sql.indexOf("(+)") < 0)
			return sql;
		int from = keyword(sql, "from", 0);
		int where = from < 0 ? -1 : keyword(sql, "where", from);
		if (where < 0)
			return sql;
		int end = sql.length();
		String[] tails = { "order", "group", "having", "union" };
		for (int i = 0; i < tails.length; i++) {
			int k = keyword(sql, tails[i], where);
			if (k >= 0 && k < end)
				end = k;
		}

		List items = split(sql.substring(from + 4, where), ",");
		List keys = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			String[] words = ((String) items.get(i)).split("\\s+");
			keys.add(words[words.length - 1].toLowerCase(Locale.ROOT));
		}

		List conds = split(sql.substring(where + 5, end), "and");
		List rest = new ArrayList();
		List[] on = new List[items.size()];
		Set[] needs = new Set[items.size()];
		for (int i = 0; i < conds.size(); i++) {
			String c = (String) conds.get(i);
			Matcher om = OUTER_COLUMN.matcher(c);
			if (!om.find()) {
				rest.add(c);
				continue;
			}
			int t = keys.indexOf(om.group(1).toLowerCase(Locale.ROOT));
			if (t < 0)
				return sql;
			String plain = c.replace("(+)", "").trim();
			if (on[t] == null) {
				on[t] = new ArrayList();
				needs[t] = new HashSet();
			}
			on[t].add(plain);
			Matcher cm = COLUMN.matcher(plain);
			while (cm.find()) {
				String q = cm.group(1).toLowerCase(Locale.ROOT);
				if (!q.equals(keys.get(t)))
					needs[t].add(q);
			}
		}

		StringBuffer out = new StringBuffer(sql.substring(0, from + 4)).append(' ');
		Set joined = new HashSet();
		for (int i = 0; i < items.size(); i++)
			if (on[i] == null) {
				if (!joined.isEmpty())
					out.append(" CROSS JOIN ");
				out.append(items.get(i));
				joined.add(keys.get(i));
			}
		for (boolean progress = true; progress;) {
			progress = false;
			for (int i = 0; i < items.size(); i++)
				if (on[i] != null && !joined.contains(keys.get(i)) && joined.containsAll(needs[i])) {
					out.append("\n LEFT JOIN ").append(items.get(i)).append(" ON (").append(join(on[i])).append(')');
					joined.add(keys.get(i));
					progress = true;
					break;
				}
		}
		if (joined.size() < items.size())
			return sql;
		if (!rest.isEmpty())
			out.append("\n WHERE ").append(join(rest));
		return out.append('\n').append(sql.substring(end)).toString();
	}

	private static String join(List items, String separator) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < items.size(); i++)
			b.append(i == 0 ? "" : separator).append(items.get(i));
		return b.toString();
	}

	private static String join(List conds) {
		return join(conds, " AND ");
	}

	/** Position of a keyword (a word, or a comma) outside brackets and quotes, from start on; -1 if absent. */
	private static int keyword(String sql, String word, int start) {
		int depth = 0;
		for (int i = start; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int close = sql.indexOf(c, i + 1);
				if (close < 0)
					return -1;
				i = close;
			} else if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (depth == 0 && sql.regionMatches(true, i, word, 0, word.length())
					&& (word.equals(",") || ((i == 0 || !Character.isJavaIdentifierPart(sql.charAt(i - 1)))
							&& (i + word.length() == sql.length() || !Character.isJavaIdentifierPart(sql.charAt(i + word.length()))))))
				return i;
		}
		return -1;
	}

	/** Splits at the separator where it stands outside brackets and quotes. */
	private static List split(String text, String separator) {
		List parts = new ArrayList();
		int pos = 0;
		for (int k; (k = keyword(text, separator, pos)) >= 0; pos = k + separator.length())
			parts.add(text.substring(pos, k).trim());
		parts.add(text.substring(pos).trim());
		return parts;
	}
}
