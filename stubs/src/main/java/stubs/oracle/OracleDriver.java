// Stand-in for the Oracle server and its JDBC driver: URLs jdbc:stubs-oracle:<rest> are handed on to jdbc:<rest> (HSQLDB in Oracle syntax mode), with Oracle-8 "(+)" outer joins rewritten into LEFT JOINs, integer columns answered as NUMBER and updatable result sets kept in their ORDER BY.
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
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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
		return wrap(target, type, parent, null);
	}

	/** As above; order, if not null, is the ORDER BY that HSQLDB can't keep on an updatable result set (see ordina). */
	private static Object wrap(final Object target, Class type, final Object parent, final List order) {
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				String name = m.getName();
				if (parent != null && (name.equals("getConnection") || name.equals("getStatement")))
					return parent;
				if (args != null && args.length > 0 && args[0] instanceof String
						&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch") || name.equals("nativeSQL")))
					args[0] = rewrite((String) args[0]);
				List ordine = null;
				if (name.equals("prepareStatement") && args.length >= 3 && args[2].equals(new Integer(ResultSet.CONCUR_UPDATABLE))) {
					String sql = (String) args[0];
					int k = keyword(sql, "order", Math.max(0, keyword(sql, "from", 0)));
					if (k >= 0 && (ordine = ordine(sql.substring(k + 5))) != null)
						args[0] = sql.substring(0, k);
				}
				Object ret;
				try {
					ret = m.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				Class r = m.getReturnType();
				if (ret != null && r == ResultSet.class && order != null)
					return ordina((ResultSet) wrap(ret, r, proxy), order);
				if (ret != null && (Statement.class.isAssignableFrom(r) || r == ResultSet.class))
					return wrap(ret, r, proxy, ordine);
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
	 * The items of "BY a, t.b DESC, 3": column names (or positions) and their direction; null when
	 * an item is an expression.
	 */
	private static List ordine(String by) {
		if (!by.trim().toLowerCase(Locale.ROOT).startsWith("by"))
			return null;
		List items = split(by.trim().substring(2), ",");
		for (int i = 0; i < items.size(); i++) {
			String[] w = ((String) items.get(i)).split("\\s+");
			if (w.length > 2 || !w[0].matches("[\\w$#.]+") || (w.length == 2 && !w[1].matches("(?i)asc|desc")))
				return null;
			items.set(i, new Object[] { w[0].substring(w[0].lastIndexOf('.') + 1), Boolean.valueOf(w.length == 2 && w[1].equalsIgnoreCase("desc")) });
		}
		return items;
	}

	/**
	 * Oracle keeps an updatable result set in its ORDER BY; HSQLDB makes it read-only. The query
	 * runs without it and this cursor goes through the rows in the order asked (nulls last, as
	 * Oracle does), reading and writing them through rs.
	 */
	private static ResultSet ordina(final ResultSet rs, final List order) throws SQLException {
		final List righe = new ArrayList();
		while (rs.next()) {
			Object[] riga = new Object[order.size() + 1];
			riga[0] = new Integer(rs.getRow());
			for (int i = 0; i < order.size(); i++) {
				String col = (String) ((Object[]) order.get(i))[0];
				riga[i + 1] = col.matches("\\d+") ? rs.getObject(Integer.parseInt(col)) : rs.getObject(col);
			}
			righe.add(riga);
		}
		rs.beforeFirst();
		Collections.sort(righe, new Comparator() {
			public int compare(Object a, Object b) {
				for (int i = 0; i < order.size(); i++) {
					Object x = ((Object[]) a)[i + 1], y = ((Object[]) b)[i + 1];
					int c = x == null ? (y == null ? 0 : 1) : y == null ? -1 : ((Comparable) x).compareTo(y);
					if (c != 0)
						return ((Boolean) ((Object[]) order.get(i))[1]).booleanValue() ? -c : c;
				}
				return 0;
			}
		});
		final int n = righe.size();
		return (ResultSet) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { ResultSet.class }, new InvocationHandler() {
			int pos;

			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				String name = m.getName();
				if (name.equals("next"))
					pos++;
				else if (name.equals("previous"))
					pos--;
				else if (name.equals("first"))
					pos = 1;
				else if (name.equals("last"))
					pos = n;
				else if (name.equals("beforeFirst"))
					pos = 0;
				else if (name.equals("afterLast"))
					pos = n + 1;
				else if (name.equals("absolute"))
					pos = ((Integer) args[0]).intValue() < 0 ? n + 1 + ((Integer) args[0]).intValue() : ((Integer) args[0]).intValue();
				else if (name.equals("relative"))
					pos += ((Integer) args[0]).intValue();
				else if (name.equals("getRow"))
					return new Integer(pos >= 1 && pos <= n ? pos : 0);
				else {
					try {
						return m.invoke(rs, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}
				pos = Math.max(0, Math.min(n + 1, pos));
				if (pos >= 1 && pos <= n)
					return Boolean.valueOf(rs.absolute(((Integer) ((Object[]) righe.get(pos - 1))[0]).intValue()));
				if (pos == 0)
					rs.beforeFirst();
				else
					rs.afterLast();
				return m.getReturnType() == void.class ? null : Boolean.FALSE;
			}
		});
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

	private static String join(List conds) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < conds.size(); i++)
			b.append(i == 0 ? "" : " AND ").append(((String) conds.get(i)).trim());
		return b.toString();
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
