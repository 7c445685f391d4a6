/*
 * Runs database work over connections from a pluggable DBConnectionProvider and maps query results
 * onto Java objects through reflection. Query text is built by replacing each '?' with a quoted
 * SQL literal (fillQuery, convertJava2SQLString) and then run on an ISASConnection. Result records
 * are turned into objects by matching each column label to a one-argument void setter and
 * converting the value first (convertSQL2Java). Every public query method reserves a connection
 * with login_and_reserve_connection and releases it in a finally block, closing any cursor before
 * that. A separate JDBC path, queryRaw, binds parameters to a PreparedStatement and hands the
 * ResultSet to a ResultSetParser.
 */
package it.pisa.seldelor.jrpc.server.db;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.io.StringUtils;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.jrpc.util.Utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public class DBDriver
implements DBConnectionProvider
{

        /**
         * Target of every DBConnectionProvider method below. The no-argument constructor leaves it
         * null, so setDBConnectionProvider must be called before any query, or the first login
         * throws NullPointerException.
         */
        private DBConnectionProvider db_provider;

	public DBDriver() {}

        public DBDriver(DBConnectionProvider db_provider) {
                this.db_provider = db_provider;
        }

        public DBConnectionProvider getDBConnectionProvider() { return db_provider; }

        public void setDBConnectionProvider(DBConnectionProvider db_provider) { this.db_provider = db_provider; }



        /* DBConnectionProvider interface */

        public SessionData login_and_create_session(Object credentials) throws DBException, ISASException {
                // The methods in this block forward unchanged to db_provider, so login and pooling
                // rules are those of the configured provider.
                return db_provider.login_and_create_session(credentials);
        }

        public ISASConnection login_and_reserve_connection(Object credentials) throws DBException, ISASException {
                return db_provider.login_and_reserve_connection(credentials);
        }

        public void release_connection(Object credentials, ISASConnection conn) {
                db_provider.release_connection(credentials, conn);
        }

        public ISASConnection reserve_isas_connection() throws DBException, ISASException {
                return db_provider.reserve_isas_connection();
        }

        public void release_isas_connection(ISASConnection conn) {
                db_provider.release_isas_connection(conn);
        }



        /* Quoting */

        public final static String java_quote(Object o) {
                String ret;
                // Null stays null. Dates are formatted by Utils.date2string without escaping, and
                // any other value is escaped from its toString() by StringUtils.java_quote.
                if(o == null) ret = null;
                else if(o instanceof Date) ret = Utils.date2string((Date)o);
                else if(o instanceof java.sql.Date) ret = Utils.date2string((java.sql.Date)o);
                else ret = StringUtils.java_quote(o.toString());
                return ret;
        }

        public final static String html_quote(Object o) {
                // Same dispatch as java_quote, with StringUtils.html_quote for non-date values.
                String ret;
                if(o == null) ret = null;
                else if(o instanceof Date) ret = Utils.date2string((Date)o);
                else if(o instanceof java.sql.Date) ret = Utils.date2string((java.sql.Date)o);
                else ret = StringUtils.html_quote(o.toString());
                return ret;
        }

        public final static String xml_quote(Object o) {
                // Same dispatch as java_quote, with StringUtils.xml_quote for non-date values.
                String ret;
                if(o == null) ret = null;
                else if(o instanceof Date) ret = Utils.date2string((Date)o);
                else if(o instanceof java.sql.Date) ret = Utils.date2string((java.sql.Date)o);
                else ret = StringUtils.xml_quote(o.toString());
                return ret;
        }

        

        /* Conversion between JDBC and Java types */

        private static final BigDecimal MIN_INT = new BigDecimal(new Double(Integer.MIN_VALUE).doubleValue());
        /**
         * Every int is exactly representable as a double, so MIN_INT and MAX_INT equal the int
         * limits.
         */
        private static final BigDecimal MAX_INT = new BigDecimal(new Double(Integer.MAX_VALUE).doubleValue());
        private static final BigDecimal MIN_LONG = new BigDecimal(new Double(Long.MIN_VALUE).doubleValue());
        private static final BigDecimal MAX_LONG = new BigDecimal(new Double(Long.MAX_VALUE).doubleValue());

        /** <p>Converts a <code>BigDecimal</code> (which is the DBinterf2's standard java representation
         * for SQL's DECIMAL and NUMERIC types) to a java integer or long.</p>
         * <p>It converts also <code>java.sql.Timestamps</code> to <code>java.util.Dates</code></p> */
        public static Object convertSQL2Java(Object arg) {
                // Null input is returned as null.
                if(arg != null) {
                        try {
                                if(arg instanceof BigDecimal) {
                                        BigDecimal bd = (BigDecimal)arg;
                                        // Bounds are inclusive, and only values without a fraction
                                        // are converted, so 3.7 stays BigDecimal. Values outside the
                                        // long range stay BigDecimal.
                                        if(bd.compareTo(new BigDecimal(bd.toBigInteger())) != 0) { /* fractional: leave it as is */ }
                                        else if(bd.compareTo(MIN_INT) >= 0 && bd.compareTo(MAX_INT) <= 0) arg = new Integer(bd.intValue());
                                        else if(bd.compareTo(MIN_LONG) >= 0 && bd.compareTo(MAX_LONG) <= 0) arg = new Long(bd.longValue());
                                        /* else leave it as is */
                                } else if(arg instanceof Timestamp) arg = new Date(((Timestamp)arg).getTime());
                                else { /* leave it as is*/ }
                        } catch(Throwable t) {
                                // On any failure the stack trace is printed and arg is returned
                                // unconverted.
                                t.printStackTrace();
                        }
                }

                return arg;
        }



        /**
         * Returned by convertSQL2Java(arg, to_class) when a null value targets an int parameter.
         */
        private static final Integer Int_BAD_ID = new Integer(Utils.BAD_ID);

        /**
         * Converts a database value for a setter parameter of type to_class. Primitive targets
         * keep the boxed value and rely on reflection to unbox it. A BigDecimal from the database
         * is kept for a BigDecimal target and becomes a Double for a double target. A non-matching
         * value becomes its toString() when the target is String, and otherwise passes through, so
         * the later invoke fails. A non-array value for an array target becomes null.
         */
        public static Object convertSQL2Java(Object arg, Class to_class) {
                Object orig = arg;
                if((arg = convertSQL2Java(arg)) != null) {
                        // orig is needed because the one-argument conversion has already turned,
                        // say, BigDecimal 5 into Integer 5, which a BigDecimal or double setter
                        // would reject.
                        if(orig instanceof BigDecimal && to_class == BigDecimal.class) arg = orig;
                        else if(orig instanceof BigDecimal && (to_class == Double.TYPE || to_class == Double.class)) arg = new Double(((BigDecimal)orig).doubleValue());
                        // Primitive targets get no type check, so a mismatched wrapper such as
                        // Long for an int setter fails only at Method.invoke.
                        if(to_class.isPrimitive()) {
                                /* OK (finta) */
                        } else {
                                if(!to_class.isInstance(arg)) {
                                        // For example Integer 7 for a String setter becomes "7".
                                        // Other mismatches pass through unchanged.
                                        if(to_class == String.class) arg = arg.toString();
                                }
                        }
                        // Arrays are checked separately, so a String value for a String[] setter
                        // becomes null here.
                        if(to_class.isArray() && ! arg.getClass().isArray()) arg = null;
                } else {
                        // Null for any target other than primitive int stays null.
                        if(to_class == Integer.TYPE) arg = Int_BAD_ID;
                }

                return arg;
        }

        
        /**
         * Converts one parameter into the literal that fillQuery splices into the query. Non-date
         * values are escaped with StringUtils.sql_quote and wrapped in single quotes, so numbers
         * are also sent as quoted text, e.g. 12 gives '12'.
         */
        public String convertJava2SQLString(ISASConnection conn, Object arg) {
                if(arg != null) {
                        try {
                                // The connection formats the dd/mm/yyyy-style text from
                                // Utils.date2ddmmyyyy in its own date syntax, so the date literal
                                // is not quoted here.
                                if(arg instanceof Date) return conn.formatDbDate(Utils.date2ddmmyyyy((Date)arg));
                                else if(arg instanceof String && ((String)arg).length() == 0) return "' '";
                                else return new StringBuffer().append('\'').append(StringUtils.sql_quote(arg.toString())).append('\'').toString();
                        } catch(Throwable t) {
                                // A failure prints the stack trace and falls through to return
                                // null.
                                t.printStackTrace();
                        }
                }

                // Null input returns null. Because StringBuffer.append of a null String appends
                // "null", fillQuery then writes the bare word null into the query.
                return null;
        }
        
       

        /* Query execution */
        

        private static final Pattern fillQuery_pattern = Pattern.compile("\\?");

        public String fillQuery(ISASConnection conn, String query_string, Object parameter) {
                // A single parameter is wrapped into a one-element array, so a null parameter
                // still fills one '?' with null.
                return fillQuery(conn, query_string, new Object[] {parameter});
        }

        public String fillQuery(ISASConnection conn, String query_string, Object[] parameters) {
                // With null or no parameters the query is returned untouched, even if it contains
                // '?'.
                if(parameters != null && parameters.length != 0) {
                        // Limit -1 keeps trailing empty tokens: "a=? AND b=?" splits into "a=", "
                        // AND b=" and "", three tokens for two parameters. Every '?' counts,
                        // including one inside a string literal.
                        String[] tokens = fillQuery_pattern.split(query_string, -1);
                        StringBuffer ret = new StringBuffer(tokens[0]);
                        // The number of '?' must equal the number of parameters, otherwise
                        // IllegalArgumentException.
                        if(tokens.length != parameters.length + 1) throw new IllegalArgumentException();
                        for(int i = 1; i < tokens.length; i++) {
                                // Token i follows parameter i-1, so the literals go back in their
                                // original positions.
                                ret.append(convertJava2SQLString(conn, parameters[i - 1])).append(tokens[i]);
                        }
                        return ret.toString();
                } else return query_string;
        }

        /**
         * Builds a select list that renames table columns to Java labels. For table "t" and
         * {{"COD","id"},{"DESCR","name"}} the result is " t.COD AS id, t.DESCR AS name ". The
         * surrounding spaces allow direct concatenation, and an empty array gives two spaces.
         */
        public static String prepare_labels_query_select(String table_name, String[][] db_to_java_fields) {
                StringBuffer buf = new StringBuffer(" ");
                for(int i = 0, n = db_to_java_fields.length; i < n; i++) {
                        if(i != 0) buf.append(", ");
                        buf.append(table_name).append('.').append(db_to_java_fields[i][0]).append(" AS ").append(db_to_java_fields[i][1]);
                }
                buf.append(' ');
                return buf.toString();
        }
        

        /* Reflections */

        private static Method findSetterMethod(Method[] all_mtd, String property_name) {
                // The match is case-insensitive, so label "CODICE" finds setCodice or setCODICE.
                String method_name =  new StringBuffer().append("set").append(property_name.toLowerCase()).toString();
                for(int i = 0; i < all_mtd.length; i++) {
                        Method mtd = all_mtd[i];
                        // Only void methods with exactly one parameter qualify. The first match in
                        // getMethods() order wins, and that order is not specified by Java.
                        if(mtd.getReturnType() == Void.TYPE && mtd.getName().equalsIgnoreCase(method_name) && mtd.getParameterTypes().length == 1) return mtd;
                }
                return null;
        }

        private Map extract_methods(ISASRecord record, Class result_class) {
                Map all_mtd = null;
                // Maps each field label of the record to its setter in result_class, skipping
                // labels without one.
                Iterator iter = record.getDBRecord().getFieldsType().keySet().iterator();
                Method[] class_mtd = result_class.getMethods();
                while(iter.hasNext()) {
                        String label = (String)iter.next();
                        Method mtd;
                        if((mtd = findSetterMethod(class_mtd, label)) != null) {
                                if(all_mtd == null) all_mtd = new HashMap();
                                all_mtd.put(label, mtd);
                        }
                }
                // Returns null, not an empty map, when no label matches a setter.
                return all_mtd;
        }

        private Map[] extract_methods(ISASRecord record, Class[] result_classes) {
                int n = result_classes.length;
                // One map per class, in the same order. Entries are null for classes with no
                // matching setter.
                Map[] all_mtd = new Map[n];
                for(int i = 0; i < n; i++) {
                        all_mtd[i] = extract_methods(record, result_classes[i]);
                }
                return all_mtd;
        }
        


        private Object record_to_object(ISASRecord record, Class result_class, Map all_mtd)
        throws DBException, ISASException {
                Object obj = null;
                
                // Without setters no instance is created and null is returned.
                if(all_mtd != null && !all_mtd.isEmpty()) {
                        try {
                                DBRecord db_record = record.getDBRecord();
                                Iterator label_iter = db_record.getFieldsType().keySet().iterator();
                                Object[] args = new Object[1];
                                // Needs an accessible no-argument constructor; otherwise the
                                // exception below is printed and null is returned.
                                obj = result_class.newInstance();
                                while(label_iter.hasNext()) {
                                        String label = (String)label_iter.next();
                                        Method mtd;
                                        // Null column values never reach a setter, so the property
                                        // keeps the value set by the constructor.
                                        if(   (mtd = (Method)all_mtd.get(label)) != null
                                           && (args[0] = db_record.get(label)) != null
                                          ) {
                                                try {
                                                        // Conversion uses the setter's declared parameter
                                                        // type. Any conversion or invoke failure skips only
                                                        // that field, and the object is still returned.
                                                        args[0] = convertSQL2Java(args[0], mtd.getParameterTypes()[0]);
                                                        mtd.invoke(obj, args);
                                                } catch(Exception e) { /* OK, just skip it */ }
                                        }
                                }
                        } catch(InstantiationException ex) {
                                ex.printStackTrace();
                        } catch(IllegalAccessException ex) {
                                ex.printStackTrace();
                        }
                } /* else no setters: no object */

                return obj;
        }

        public Object record_to_object(ISASRecord record, Class result_class)
        throws DBException, ISASException {
                // Resolves setters for this single record and then fills one object.
                return record_to_object(record, result_class, extract_methods(record, result_class));
        }

        public Object[] record_to_objects(ISASRecord record, Class[] result_classes)
        throws DBException, ISASException {
                // Fills one object per class from the same record, so a record with ID and NAME
                // can populate both a key class and a detail class.
                Map[] all_mtd = extract_methods(record, result_classes);
                Object[] ret = null;

                int n;
                // Returns null when result_classes is empty.
                if(all_mtd != null && (n = all_mtd.length) != 0) {
                        ret = new Object[n];
                        for(int i = 0; i < n; i++) {
                                ret[i] = record_to_object(record, result_classes[i], all_mtd[i]);
                        }
                }

                return ret;
        }



        private Object[][] record_to_objects(ISASCursor cursor, Class[] result_classes)
        throws DBException, ISASException {
                // Reads the first row here. A cursor with no rows, or no classes, gives null
                // rather than empty arrays.
                if(result_classes != null && result_classes.length != 0 && cursor.next()) {
                        // Setters are resolved once from the first row and reused for every row,
                        // which relies on all rows having the same labels.
                        Map[] all_mtd = extract_methods(cursor.getRecord(), result_classes);

                        /* Parsing */

                        int n = result_classes.length;
                        ArrayList[] buf = new ArrayList[n];
                        for(int i = 0; i < n; i++) buf[i] = new ArrayList();

                        // do/while because the first row has already been fetched by the
                        // cursor.next() above.
                        do { 
                                ISASRecord record = cursor.getRecord();
                                // A null object is stored for a class with no setters, keeping row
                                // indexes aligned across the classes.
                                for(int i = 0; i < n; i++) buf[i].add(record_to_object(record, result_classes[i], all_mtd[i]));
                        } while(cursor.next());

                        /* Conversion to array */

                        Object[][] ret = new Object[n][];
                        // Array.newInstance gives each result the runtime type
                        // result_classes[i][], so callers can cast ret[i] to, e.g., Customer[].
                        for(int i = 0; i < n; i++) ret[i] = buf[i].toArray((Object[])Array.newInstance(result_classes[i], buf[i].size()));

                        return ret;

                } else return null;
        }



        private ISASCursor do_query_cursor(ISASConnection conn, String query_string, Object[] query_parameters) throws DBException, ISASException {
                // Parameters are substituted into the text before the cursor is opened.
                query_string = fillQuery(conn, query_string, query_parameters);
                return conn.startCursor(query_string);
        }

        private void do_query_void(ISASConnection conn, String query_string, Object[] query_parameters) throws DBException, ISASException {
                query_string = fillQuery(conn, query_string, query_parameters);
                conn.execSQL(query_string);
        }

        /* This is a void method, no Objects, just query string and parameters */

        public void queryVoid(Object credentials, String query_string, Object[] query_parameters) throws DBException, ISASException {
                // Same pattern as the other public queries: reserve, run, and release in finally.
                ISASConnection conn = null;
                try {
                        conn = login_and_reserve_connection(credentials);
                        do_query_void(conn, query_string, query_parameters);
                } finally {
                        // Runs also when login throws, in which case conn is still null when it
                        // reaches release_connection.
                        release_connection(credentials, conn);
                }
        }

        private double do_query_double(ISASConnection conn, String query_string, Object[] query_parameters) throws DBException, ISASException {
                query_string = fillQuery(conn, query_string, query_parameters);
                // Returns whatever double conn.execSQL reports for the statement.
                return conn.execSQL(query_string);
        }

        /* This is a double method, no complex Objects, just query string and parameters */

        public double queryDouble(Object credentials, String query_string, Object[] query_parameters) throws DBException, ISASException {
                double ret;
                ISASConnection conn = null;
                try {
                        conn = login_and_reserve_connection(credentials);
                        ret = do_query_double(conn, query_string, query_parameters);
                } finally {
                        release_connection(credentials, conn);
                }
                return ret;
        }

        /**
         * Tolerates null and only prints exceptions, so the caller's finally block still goes on
         * to release the connection.
         */
        private static void close_cursor(ISASCursor cursor) {
                if(cursor != null) { 
                        try { cursor.close(); } catch(Exception ex) { ex.printStackTrace(); }
                }
        }

        public Object[][] queryObjects(Object credentials, String query_string, Object[] query_parameters, Class[] result_classes)
        throws DBException, ISASException {
                ISASConnection conn = null;
                ISASCursor cursor = null;
                try {
                        conn = login_and_reserve_connection(credentials);
                        cursor = do_query_cursor(conn, query_string, query_parameters);
                        // The outer index is the class and the inner index is the row: ret[0][2]
                        // is the third row mapped to result_classes[0].
                        return record_to_objects(cursor, result_classes);
                } finally {
                        // The cursor is closed before its connection is released.
                        close_cursor(cursor);
                        release_connection(credentials, conn);
                }
        }


        public Object[] queryObjects(Object credentials, String query_string, Object[] query_parameters, Class result_class)
        throws DBException, ISASException {
                Object[][] ret = queryObjects(credentials, query_string, query_parameters, new Class[] {result_class});
                // Unwraps the single class's row array. Null means no rows.
                return ret != null && ret.length != 0 ? ret[0] : null;
        }

	public void queryRaw(Connection raw_conn, String query_string, Object[] query_parameters) throws DBException {
		// With no parser the query runs and its results are discarded.
		queryRaw(raw_conn, query_string, query_parameters, null);
	}

	public void queryRaw(Connection raw_conn, String query_string, Object[] query_parameters, ResultSetParser parser) throws DBException {
		// Defaults to a forward-only, read-only result set.
		queryRaw(raw_conn, query_string, query_parameters, parser, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public void queryRaw(Connection raw_conn, String query_string, Object[] query_parameters, ResultSetParser parser, int resultSetType, int resultSetConcurrency) throws DBException {
		PreparedStatement stm = null;
		try{
			// raw_conn belongs to the caller and is never closed here. Only the statement is
			// closed.
			stm = raw_conn.prepareStatement(query_string, resultSetType, resultSetConcurrency);
			fillQuery(stm, query_parameters);
			ResultSet set = stm.executeQuery();

			if(parser!= null){
				// The parser must consume the ResultSet inside parse, because closing the
				// statement in finally closes the result set too.
				parser.parse(set);
			}
		}catch(DBException ex){
			// A DBException, possibly thrown by the parser, is rethrown as is. Any other Throwable
			// is wrapped with its message as the cause.
			throw ex;
		}catch(Throwable ex){
			throw new DBException(ex.getMessage(), ex);
		} finally{
			if(stm != null){
				try{
					stm.close();
				} catch(SQLException ex){
					ex.printStackTrace();
				}
			}
		} 
	}

	/**
	 * Binds parameters by position, so JDBC index i+1 matches array index i.
	 */
	private static void fillQuery(PreparedStatement stm, Object[] query_parameters) throws SQLException {
		if(query_parameters != null){
			for(int i=0; i<query_parameters.length; i++){
				Object param = null;
				if((param = query_parameters[i]) == null){
					// Nulls are bound with SQL type INTEGER whatever the column type is.
					stm.setNull(i+1, Types.INTEGER);
				}else if(param instanceof Blob){
					stm.setBlob(i+1, (Blob)param);
				}else{
					// setObject lets the driver choose the SQL mapping from the Java type.
					stm.setObject(i+1, param);
				}
			}
		}
	}


        /* DBMS interface */

        public ISASRecord readRecord(Object credentials, String query_string, Object query_parameters) throws DBException, ISASException {
                // Wraps the single parameter like fillQuery(conn, query, Object).
                return readRecord(credentials, query_string, new Object[] {query_parameters});
        }

        public ISASRecord readRecord(Object credentials, String query_string, Object[] query_parameters) throws DBException, ISASException {
                ISASConnection conn = null;
                try {
                        conn = login_and_reserve_connection(credentials);
                        query_string = fillQuery(conn, query_string, query_parameters);
                        // The record is returned after its connection has been released in
                        // finally.
                        return conn.readRecord(query_string);
                } finally {
                        release_connection(credentials, conn);
                }
        }

        public ISASRecord[] readRecords(Object credentials, String query_string, Object[] query_parameters)
        throws DBException, ISASException {
                ISASConnection conn = null;
                ISASCursor cursor = null;
                try {
                        conn = login_and_reserve_connection(credentials);
			cursor = do_query_cursor(conn, query_string, query_parameters);

                        // All rows are loaded before the finally block closes the cursor, so the
                        // returned array stays usable afterwards.
                        Vector records = cursor.getAllRecord();
                        return (ISASRecord[])records.toArray(new ISASRecord[records.size()]);

                } finally {
                        close_cursor(cursor);
                        release_connection(credentials, conn);
                }
        }

        public void updateRecord(Object credentials, ISASRecord record) throws DBException, ISASException {
                // Follows the same path as insertRecord, ending in conn.writeRecord.
                insertRecord(credentials, record);
        }

        public void insertRecord(Object credentials, ISASRecord record) throws DBException, ISASException {
                ISASConnection conn = null;
                try {
                        conn = login_and_reserve_connection(credentials);
                        // The record is written unchanged through the reserved connection.
                        conn.writeRecord(record);
                } finally {
                        release_connection(credentials, conn);
                }
        }

        public void deleteRecord(Object credentials, ISASRecord record) throws DBException, ISASException {
                ISASConnection conn = null;
                try {
                        conn = login_and_reserve_connection(credentials);
                        // Passes the record to the connection's deleteRecord, then releases the
                        // connection in finally.
                        conn.deleteRecord(record);
                } finally {
                        release_connection(credentials, conn);
                }
        }
}
