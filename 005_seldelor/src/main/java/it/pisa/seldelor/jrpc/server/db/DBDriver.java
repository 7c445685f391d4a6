/*
 * Runs queries and record operations against the database for jrpc services and maps result rows
 * onto Java objects through their setters. Every DBConnectionProvider call is delegated to the
 * wrapped db_provider, and each public ISAS query method follows the same order: reserve a
 * connection for the credentials, build the SQL by replacing '?' placeholders with quoted
 * literals, run it, then close any cursor and release the connection in a finally. Row mapping
 * converts SQL values such as BigDecimal and Timestamp to Java types and calls setters matched
 * case-insensitively by column label. queryRaw instead binds parameters on a JDBC
 * PreparedStatement.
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

/**
 * Questa classe implementa algune funzionalita' comuni ad alcuni servizi jrpc
 * che si connettono al database. In particolare, mantiene un provider di
 * connessioni col database.
 * 
 */
public class DBDriver implements DBConnectionProvider {

    /**
     * Target of all provider calls; the no-argument constructor leaves it null, so
     * setDBConnectionProvider must be called before any login or query method.
     */
    private DBConnectionProvider db_provider;
    
    public DBDriver() {
        
    }
    
    public DBDriver(DBConnectionProvider db_provider) {
        this.db_provider = db_provider;
    }

    public DBConnectionProvider getDBConnectionProvider() {
        return db_provider;
    }
    
    public void setDBConnectionProvider(DBConnectionProvider db_provider) {
        this.db_provider = db_provider;
    }
    
    public SessionData login_and_create_session(Object credentials) throws DBException, ISASException {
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

    
    /**
     * Dates are formatted with Utils.date2string rather than escaped; any other value is escaped
     * from its toString(), and null returns null. html_quote and xml_quote follow the same rule
     * with their own escaping.
     */
    public static final String java_quote(Object o) {
        String ret;
        if ( o==null )
        {
            ret = null;
        }
        else if ( o instanceof Date )
        {
            ret = Utils.date2string((Date)o);
        }
        else if ( o instanceof java.sql.Date )
        {
            ret = Utils.date2string((java.sql.Date)o);
        }
        else
        {
            ret = StringUtils.java_quote(o.toString());
        }
        return ret;
    }

    public static final String html_quote(Object o) {
        String ret;
        if ( o==null )
        {
            ret = null;
        }
        else if ( o instanceof Date )
        {
            ret = Utils.date2string((Date)o);
        }
        else if ( o instanceof java.sql.Date )
        {
            ret = Utils.date2string((java.sql.Date)o);
        }
        else
        {
            ret = StringUtils.html_quote(o.toString());
        }
        return ret;
    }

    public static final String xml_quote(Object o) {
        String ret;
        if ( o==null )
        {
            ret = null;
        }
        else if ( o instanceof Date )
        {
            ret = Utils.date2string((Date)o);
        }
        else if ( o instanceof java.sql.Date )
        {
            ret = Utils.date2string((java.sql.Date)o);
        }
        else
        {
            ret = StringUtils.xml_quote(o.toString());
        }
        return ret;
    }

    /**
     * Bounds used by convertSQL2Java to decide whether a whole BigDecimal fits an Integer or a
     * Long.
     */
    private static final BigDecimal MIN_INT = new BigDecimal(Integer.MIN_VALUE);
    private static final BigDecimal MAX_INT = new BigDecimal(Integer.MAX_VALUE);
    private static final BigDecimal MIN_LONG = new BigDecimal(Long.MIN_VALUE);
    private static final BigDecimal MAX_LONG = new BigDecimal((double) Long.MAX_VALUE);

    /**
     * Narrows SQL values to the Java types setters usually take: BigDecimal 42 becomes Integer 42,
     * 3000000000 becomes Long 3000000000, and a Timestamp becomes a java.util.Date with the same
     * millisecond time. Other types and null come back unchanged; a failure is printed and the
     * value reached so far is returned.
     */
    public static Object convertSQL2Java(Object arg) {
        if ( arg!=null )
        {
            try
            {
                if ( arg instanceof BigDecimal )
                {
                    // converte i numeri dal tipo sql al tipo java
                    BigDecimal bd = (BigDecimal)arg;
                    // Only whole values are narrowed: a BigDecimal of 3.7 stays BigDecimal.
                    // Values past the int bounds try Long, and any value past these bounds
                    // stays BigDecimal.
                    if ( bd.compareTo(MIN_INT)>=0 && bd.compareTo(MAX_INT)<=0 && bd.remainder(BigDecimal.ONE).signum()==0 )
                    {
                        Integer eintero = new Integer(bd.intValue());
                        arg = eintero;
                    }
                    else if ( bd.compareTo(MIN_LONG)>=0 && bd.compareTo(MAX_LONG)<=0 && bd.remainder(BigDecimal.ONE).signum()==0 )
                    {
                        Long elong = new Long(bd.longValue());
                        arg = elong;
                    }
                }
                else if ( arg instanceof Timestamp )
                {
                    Timestamp et = (Timestamp)arg;
                    arg = new Date(et.getTime());
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }

        return arg;
    }

    /**
     * Value given to an int setter when the column is null, since a primitive parameter cannot
     * receive null.
     */
    private static final Integer Int_BAD_ID = new Integer(-1);

    /**
     * Converts arg for a setter whose parameter type is to_class. The BigDecimal checks look at
     * the unconverted value, so BigDecimal 5 stays BigDecimal for a BigDecimal parameter and
     * becomes Double 5.0 for a double, where the plain conversion would give Integer 5.
     */
    public static Object convertSQL2Java(Object arg, Class to_class) {
        Object orig = arg;
        arg = convertSQL2Java(arg);
        if ( arg!=null )
        {
            // Apart from a BigDecimal meant for a BigDecimal or a double, the only coercion is to
            // String. Any other mismatch is returned as is, so the setter call that follows may fail.
            if ( orig instanceof BigDecimal && to_class==BigDecimal.class )
                arg = orig;
            else if ( orig instanceof BigDecimal && (to_class==double.class || to_class==Double.class) )
                arg = new Double(((BigDecimal)orig).doubleValue());
            // Primitive targets skip this test because reflection unboxes the wrapper at invoke
            // time; for a String target, BigDecimal 5 becomes Integer 5 and then "5".
            if ( !to_class.isPrimitive() && !to_class.isInstance(arg) )
            {
                if ( to_class==String.class )
                {
                    // coercing
                    arg = arg.toString();
                }
            }
            // A non-array value meant for an array parameter is replaced by null.
            if ( to_class.isArray() && !arg.getClass().isArray() )
                arg = null;
        }
        else
        {
            if ( to_class==int.class )
            {
                // un valore nullo per un int diventa l'id non valido -1
                arg = Int_BAD_ID;
            }
        }
        return arg;
    }

    /**
     * Renders one parameter as an SQL literal for fillQuery: a Date goes through
     * Utils.date2ddmmyyyy and the connection's formatDbDate, other values are escaped by
     * StringUtils.sql_quote and wrapped in single quotes, so abc gives 'abc'. A null input, or any
     * exception, yields null.
     */
    public String convertJava2SQLString(ISASConnection conn, Object arg) {
        if ( arg!=null )
        {
            try
            {
                if ( arg instanceof java.util.Date )
                {
                    String str = Utils.date2ddmmyyyy((java.util.Date)arg);
                    return conn.formatDbDate(str);
                }
                else if ( arg instanceof String && (((String)arg).length()==0) )
                {
                    // evita errori di formattazione in query sql
                    return "' '";
                }
                else
                {
                    return new StringBuffer().append('\'').append(StringUtils.sql_quote(arg.toString())).append('\'').toString();
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Matches each literal '?' in a query; every occurrence counts as a placeholder.
     */
    private static final Pattern fillQuery_pattern = Pattern.compile("\\?");

    public String fillQuery(ISASConnection conn, String query_string, Object parameter) {
        return fillQuery(conn, query_string, new Object[] {parameter});
    }

    /**
     * Substitutes parameters into '?' placeholders as text, in order. Splitting with limit -1
     * keeps trailing empty pieces, so "a=? AND b=?" yields ["a=", " AND b=", ""], three tokens for
     * two parameters; any other count throws IllegalArgumentException. A null literal is appended
     * by StringBuffer as the text null.
     */
    public String fillQuery(ISASConnection conn, String query_string, Object[] parameters) {
        // With no parameters the query is returned untouched, even if it still contains '?'.
        if ( parameters==null || parameters.length==0 )
            return query_string;
        String[] tokens = fillQuery_pattern.split(query_string, -1);
        StringBuffer ret = new StringBuffer(tokens[0]);
        if ( tokens.length != parameters.length+1 )
            throw new IllegalArgumentException();
        for ( int i=1; i<tokens.length; i++ )
        {
            ret.append(convertJava2SQLString(conn, parameters[i-1]));
            ret.append(tokens[i]);
        }
        return ret.toString();
    }

    /**
     * Builds a select list from {column, alias} pairs: table T with {{"COD","id"},{"DES","name"}}
     * gives " T.COD AS id, T.DES AS name ", padded with a space on each side.
     */
    public static String prepare_labels_query_select(String table_name, String[][] db_to_java_fields) {
        StringBuffer buf = new StringBuffer(" ");
        int n = db_to_java_fields.length;
        for ( int i=0; i<n; i++ )
        {
            if ( i!=0 )
                buf.append(", ");
            buf.append(table_name);
            buf.append('.');
            buf.append(db_to_java_fields[i][0]);
            buf.append(" AS ");
            buf.append(db_to_java_fields[i][1]);
        }
        buf.append(' ');
        return buf.toString();
    }

    /**
     * Looks for a public void one-argument method named set plus the label, compared ignoring
     * case, so label NOME matches setNome; the first match in getMethods order wins, and null
     * means none.
     */
    private static Method findSetterMethod(Method[] all_mtd, String property_name) {
        String method_name = new StringBuffer("set").append(property_name.toLowerCase()).toString();
        for ( int i=0; i<all_mtd.length; i++ )
        {
            Method mtd = all_mtd[i];
            if ( mtd.getReturnType() == void.class
                    && mtd.getName().equalsIgnoreCase(method_name)
                    && mtd.getParameterTypes().length == 1 )
                return mtd;
        }
        return null;
    }

    /**
     * Maps each field label of the record to its setter on result_class; returns null, not an
     * empty map, when no label has a setter.
     */
    private Map extract_methods(ISASRecord record, Class result_class) {
        Map all_mtd = null;
        Iterator iter = record.getDBRecord().getFieldsType().keySet().iterator();
        Method[] class_mtd = result_class.getMethods();
        String label;
        Method mtd;
        while ( iter.hasNext() )
        {
            label = (String)iter.next();
            if ( (mtd = findSetterMethod(class_mtd, label))!=null )
            {
                if ( all_mtd==null )
                    all_mtd = new HashMap();
                all_mtd.put(label, mtd);
            }
        }
        return all_mtd;
    }

    /**
     * One map per class in the same order; an entry is null for a class with no matching setter.
     */
    private Map[] extract_methods(ISASRecord record, Class[] result_classes) {
        int n = result_classes.length;
        Map[] all_mtd = new Map[n];
        for ( int i=0; i<n; i++ )
        {
            all_mtd[i] = extract_methods(record, result_classes[i]);
        }
        return all_mtd;
    }

    /**
     * Creates a result_class instance through its no-argument constructor and calls the setter of
     * each non-null field, so null columns leave the property at its default. Returns null when no
     * setter matched or instantiation fails.
     */
    private Object record_to_object(ISASRecord record, Class result_class, Map all_mtd) throws DBException, ISASException {
        Object obj = null;
        if ( all_mtd!=null && !all_mtd.isEmpty() )
        {
            try
            {
                String label;
                DBRecord db_record = record.getDBRecord();
                Iterator iter = db_record.getFieldsType().keySet().iterator();
                Method mtd;
                // One argument array reused for every invoke.
                Object[] args = new Object[1];
                obj = result_class.newInstance();
                while ( iter.hasNext() )
                {
                    label = (String)iter.next();
                    if (
                    (mtd = (Method)all_mtd.get(label))!=null && (args[0] = db_record.get(label))!=null )
                    {
                        // A failed conversion or setter call is ignored and only that property
                        // stays unset; the remaining fields are still assigned.
                        try
                        {
                            args[0] = convertSQL2Java(args[0], mtd.getParameterTypes()[0]);
                            mtd.invoke(obj, args);
                        }
                        catch (Exception e)
                        {
                            // errore di assegnazione!!
                        }
                    }
                }
            }
            catch (InstantiationException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalAccessException ex)
            {
                ex.printStackTrace();
            }
        }
        return obj;
    }

    public Object record_to_object(ISASRecord record, Class result_class) throws DBException, ISASException {
        Map all_mtd = extract_methods(record, result_class);
        return record_to_object(record, result_class, all_mtd);
    }

    /**
     * Maps the same record onto each class, giving ret[i] for result_classes[i]; an empty class
     * array gives null.
     */
    public Object[] record_to_objects(ISASRecord record, Class[] result_classes) throws DBException, ISASException {
        Map[] all_mtd = extract_methods(record, result_classes);
        Object[] ret = null;
        int n;
        if ( all_mtd==null || (n=all_mtd.length)==0 )
            return ret;
        ret = new Object[n];
        for ( int i=0; i<n; i++ )
            ret[i] = record_to_object(record, result_classes[i], all_mtd[i]);
        return ret;
    }

    /**
     * Returns ret[classIndex][rowIndex]. Setters are resolved once from the first row's fields and
     * reused for every later row, so all rows are expected to share the same labels. No classes or
     * no rows gives null.
     */
    private Object[][] record_to_objects(ISASCursor cursor, Class[] result_classes) throws DBException, ISASException {
        if ( result_classes==null || result_classes.length==0 )
            return null;
        if ( !cursor.next() )
            return null;
        Map[] all_mtd = extract_methods(cursor.getRecord(), result_classes);
        int n = result_classes.length;
        ArrayList[] buf = new ArrayList[n];
        ISASRecord record;
        for ( int i=0; i<n; i++ )
            buf[i] = new ArrayList();
        do
        {
            record = cursor.getRecord();
            for ( int i=0; i<n; i++ )
                buf[i].add(record_to_object(record, result_classes[i], all_mtd[i]));
        }
        while ( cursor.next() );
        // Each list is copied into an array built by Array.newInstance, so ret[i] can be cast to
        // an array of result_classes[i], for example a Foo[].
        Object[][] ret = new Object[n][];
        for ( int i=0; i<n; i++ )
            ret[i] = buf[i].toArray((Object[])Array.newInstance(result_classes[i], buf[i].size()));
        return ret;
    }

    /**
     * The returned cursor stays open on conn; callers close it before releasing the connection.
     */
    private ISASCursor do_query_cursor(ISASConnection conn, String query_string, Object[] query_parameters) throws DBException, ISASException {
        query_string = fillQuery(conn, query_string, query_parameters);
        ISASCursor cursor = conn.startCursor(query_string);
        return cursor;
    }

    private void do_query_void(ISASConnection conn, String query_string, Object[] query_parameters) throws DBException, ISASException {
        query_string = fillQuery(conn, query_string, query_parameters);
        conn.execSQL(query_string);
    }

    /**
     * Runs a statement with no result. The finally releases the connection even when login failed,
     * in which case conn is still null.
     */
    public void queryVoid(Object credentials, String query_string, Object[] query_parameters) throws DBException, ISASException {
        ISASConnection conn = null;
        try
        {
            conn = login_and_reserve_connection(credentials);
            do_query_void(conn, query_string, query_parameters);
        }
        finally
        {
            release_connection(credentials, conn);
        }
    }

    private double do_query_double(ISASConnection conn, String query_string, Object[] query_parameters) throws DBException, ISASException {
        double ret;
        query_string = fillQuery(conn, query_string, query_parameters);
        ret = conn.execSQL(query_string);
        return ret;
    }

    /**
     * Returns whatever execSQL yields for the filled statement, as a double.
     */
    public double queryDouble(Object credentials, String query_string, Object[] query_parameters) throws DBException, ISASException {
        double ret;
        ISASConnection conn = null;
        try
        {
            conn = login_and_reserve_connection(credentials);
            ret = do_query_double(conn, query_string, query_parameters);
        }
        finally
        {
            release_connection(credentials, conn);
        }
        return ret;
    }

    /**
     * Closing errors are printed rather than thrown so they cannot replace the result or exception
     * of the enclosing call.
     */
    private static void close_cursor(ISASCursor cursor) {
        if ( cursor!=null )
        {
            try
            {
                cursor.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public Object[][] queryObjects(Object credentials, String query_string, Object[] query_parameters, Class[] result_classes) throws DBException, ISASException {
        ISASConnection conn = null;
        ISASCursor cursor = null;
        try
        {
            conn = login_and_reserve_connection(credentials);
            cursor = do_query_cursor(conn, query_string, query_parameters);
            return record_to_objects(cursor, result_classes);
        }
        finally
        {
            // The cursor is closed before its connection is released; this cleanup also runs after
            // the return inside the try.
            close_cursor(cursor);
            release_connection(credentials, conn);
        }
    }

    /**
     * Single-class form; returns the typed array for result_class, or null when there are no rows.
     */
    public Object[] queryObjects(Object credentials, String query_string, Object[] query_parameters, Class result_class) throws DBException, ISASException {
        Object[][] ret = queryObjects(credentials, query_string, query_parameters, new Class[] {result_class});
        if ( ret==null || ret.length==0 )
            return null;
        else
            return ret[0];
    }
    
    /**
     * Runs without reading the result set, forward-only and read-only.
     */
    public void queryRaw(Connection raw_conn, String query_string, Object[] query_parameters) throws DBException {
        queryRaw(raw_conn, query_string, query_parameters, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public void queryRaw(Connection raw_conn, String query_string, Object[] query_parameters, ResultSetParser parser) throws DBException {
        queryRaw(raw_conn, query_string, query_parameters, parser, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Unlike the ISAS methods, parameters are bound on a PreparedStatement rather than substituted
     * into the text, and the connection is supplied and kept by the caller. The parser must finish
     * reading before the finally closes the statement, which under JDBC also closes its ResultSet.
     * DBException passes through; any other failure is wrapped in one.
     */
    public void queryRaw(Connection raw_conn, String query_string, Object[] query_parameters, ResultSetParser parser, int resultSetType, int resultSetConcurrency) throws DBException {
        PreparedStatement stm = null;
        try {
            stm = raw_conn.prepareStatement(query_string, resultSetType, resultSetConcurrency);
            fillQuery(stm, query_parameters);
            ResultSet set = stm.executeQuery();
            if ( parser!=null ) {
                // esegue il parser sul cursore
                parser.parse(set);
            }
        } catch (DBException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new DBException(ex.getMessage(), ex);
        } finally {
            if ( stm!=null ) {
                try {
                    stm.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * JDBC indexes start at 1, so query_parameters[0] binds the first '?'. A null is bound as an
     * SQL NULL of type INTEGER, a Blob through setBlob, and anything else through setObject.
     */
    private static void fillQuery(PreparedStatement stm, Object[] query_parameters) throws SQLException {
        if ( query_parameters!=null ) {
            Object param;
            for ( int i = 0; i < query_parameters.length; i++ ) {
                if ( (param = query_parameters[i]) == null ) {
                    stm.setNull(i + 1, Types.INTEGER);
                } else if ( param instanceof Blob) {
                    stm.setBlob(i + 1, (Blob)param);
                } else {
                    stm.setObject(i + 1, param);
                }
            }
        }
    }
    
    /**
     * The single parameter is wrapped in a one-element array, so even a null fills one
     * placeholder, as the text null.
     */
    public ISASRecord readRecord(Object credentials, String query_string, Object query_parameters) throws DBException, ISASException {
        return readRecord(credentials, query_string, new Object[] { query_parameters });
    }

    /**
     * Reads one record after text substitution; the connection is released before the record
     * reaches the caller.
     */
    public ISASRecord readRecord(Object credentials, String query_string, Object[] query_parameters) throws DBException, ISASException {
        ISASConnection conn = null;
        try
        {
            conn = login_and_reserve_connection(credentials);
            query_string = fillQuery(conn, query_string, query_parameters);
            return conn.readRecord(query_string);
        }
        finally
        {
            release_connection(credentials, conn);
        }
    }

    /**
     * All rows are loaded with getAllRecord while the cursor is open, then cursor and connection
     * are closed in that order.
     */
    public ISASRecord[] readRecords(Object credentials, String query_string, Object[] query_parameters) throws DBException, ISASException {
        ISASConnection conn = null;
        ISASCursor cursor = null;
        try
        {
            conn = login_and_reserve_connection(credentials);
            cursor = do_query_cursor(conn, query_string, query_parameters);
            Vector records = cursor.getAllRecord();
            return (ISASRecord[])records.toArray(new ISASRecord[records.size()]);
        }
        finally
        {
            close_cursor(cursor);
            release_connection(credentials, conn);
        }
    }

    /**
     * Delegates to insertRecord, so insert and update both go through conn.writeRecord.
     */
    public void updateRecord(Object credentials, ISASRecord record) throws DBException, ISASException {
        insertRecord(credentials, record);
    }

    public void insertRecord(Object credentials, ISASRecord record) throws DBException, ISASException {
        ISASConnection conn = null;
        try
        {
            conn = login_and_reserve_connection(credentials);
            conn.writeRecord(record);
        }
        finally
        {
            release_connection(credentials, conn);
        }
    }

    /**
     * Same reserve, act, release pattern as insertRecord, using conn.deleteRecord.
     */
    public void deleteRecord(Object credentials, ISASRecord record) throws DBException, ISASException {
        ISASConnection conn = null;
        try
        {
            conn = login_and_reserve_connection(credentials);
            conn.deleteRecord(record);
        }
        finally
        {
            release_connection(credentials, conn);
        }
    }
}
