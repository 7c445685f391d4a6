package it.pisa.seldelor.dbinterf2;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Column metadata kept as five parallel vectors, one per row index (0 to 4 below), each holding
 * one entry per column. corrNomePosizione maps each column name to its 1-based JDBC position.
 */
public class DBMetaInfo implements Serializable {
	// Alcune generalita' sul DBMetaInfo:

	// Crea un vector che contiene le informazione relative a tutti i campi di
	// una tabella, a partire da un dato ResultSetMetaData.

	// e' come una matrice di 5 righe e tante colonne quanti sono i campi

	// riga 0 - getColumnDisplaySize - grandezze dei campi (caratteri se
	// stringhe)
	// riga 1 - getPrecision - grandezze intere dei campi numerici
	// riga 2 - getScale - grandezze decimali dei campi numerici
	// riga 3 - getColumnTypeName - tipo del campo (stringa del DBMS)
	// riga 4 - getColumnClassName - tipo di campo in java

	// ----------------------------------------------------------------------
	// CAMPI
	private final static Log LOG = LogFactory.getLog(DBMetaInfo.class);
	
	/**
	 * A column whose name ends with this suffix counts as Double, provided its type name is not
	 * null. The match is case-sensitive, so "_DOUBLE" does not count.
	 */
	private final static String TIPO_DECIMAL = "_double";
	
	// nomi delle righe nella rappresentazione vettoriale
	private final static int getColumnDisplaySize = 0;

	private final static int getPrecision = 1;

	private final static int getScale = 2;

	private final static int getColumnTypeName = 3;

	private final static int getColumnClassName = 4;

	// Vector di vector
	protected Vector metaV;

	// Correlazione tra nome del campo e posizione all'interno del resultset
	protected Hashtable corrNomePosizione;

	// ----------------------------------------------------------------------
	// METODI
	// ----------------------------------------------------------------------

	// **********************************************************************
	
	// Costruisce, a partire dai metadati di una tabella (uno statement fittizio),
	// la struttura base del DBInfoMeta
	public DBMetaInfo(DBConnection db, String tableName) {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = null;
		
		try {
			con = db.getConnection();
			// Crea un cursore e ne prende la lista dei metadati
			String select = "SELECT ";
			// WHERE 1=2 returns no rows, so the query only yields metadata. tableName is inserted
			// into the SQL as given.
			select += tableName + ".* FROM " + tableName + " WHERE 1=2";
			stmt = con.prepareStatement(select);
			rs = stmt.executeQuery();
			
			ResultSetMetaData meta = rs.getMetaData();
			// Inizializza la struttura della classe
			initMeta(meta);			
		} catch (Exception ex) {
			// On failure the error is only printed. The fields may stay null or be partly filled,
			// so exist() returns false and the getters throw.
			ex.printStackTrace();
		} finally {
			// Only the result set and statement are closed. The connection stays with db.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			
		}
		
	}

	// **********************************************************************
	// Costruisce, a partire dai metadati di una tabella (un cursore dal result
	// set di una select effettuata su un DBConnection),
	// la struttura base del DBInfoMeta
	public DBMetaInfo(ResultSetMetaData mt) throws Exception {

		initMeta(mt);

	}

	// **********************************************************************
	// Inizializza la struttura della classe.
	private void initMeta(ResultSetMetaData mt) 
		throws SQLException {
		
		metaV = new Vector(); // vector di vector
		// inizializzazione del vector metaV
		metaV.add(getColumnDisplaySize, new Vector()); // vector di getColumnDisplaySize
		metaV.add(getPrecision, new Vector()); // vector di getPrecision
		metaV.add(getScale, new Vector()); // vector di getScale
		metaV.add(getColumnTypeName, new Vector()); // vector di getColumnTypeName
		metaV.add(getColumnClassName, new Vector()); // vector di getColumnClassName

		// Crea l'Hashtable che correla il nome del campo alla sua posizione
		// all'interno delle
		// rappresentazioni vettoriali. Facendo Hashtable(Int) riservo l'esatto
		// numero
		// di chiavi essendo noti a priori quanti sono i campi.
		corrNomePosizione = new Hashtable(mt.getColumnCount());

		for (int i = 1; i <= mt.getColumnCount(); i++) {

			// correla il nome del campo alla sua posizione all'interno delle
			// rappresentazioni vettoriali
			corrNomePosizione.put(mt.getColumnName(i), new Integer(i));

			// aggiunge alle liste [0,1,.. N] dei vector i dati sul N-esimo campo
			((Vector) (metaV.elementAt(getColumnDisplaySize))).add(i - 1, new Integer(mt
					.getColumnDisplaySize(i)));

			((Vector) (metaV.elementAt(getPrecision))).add(i - 1, new Integer(mt
					.getPrecision(i)));

			((Vector) (metaV.elementAt(getScale))).add(i - 1, new Integer(mt
					.getScale(i)));

			((Vector) (metaV.elementAt(getColumnTypeName))).add(i - 1, mt.getColumnTypeName(i));

			((Vector) (metaV.elementAt(getColumnClassName))).add(i - 1, mt.getColumnClassName(i));
		}

	}

	// **********************************************************************
	// Ritorna true se un nome di un campo esiste, anche se l'oggetto non e'
	// stato creato.

	public boolean exist(String campo ){
		// Also returns false when the structure was never built.
		if(corrNomePosizione!=null && corrNomePosizione.containsKey(campo)) 
			return true;
		else 
			return false;
	}

	// **********************************************************************
	// Dato il nome di un campo, ne ritorna la posizione all'interno del
	// resultset.
	private int posiz(String nome) throws Exception {
		
	  // An unknown name gives null from the map and then a NullPointerException. For example, the
	  // third column is stored as 3 and read from index 2.
	  return ((Integer) corrNomePosizione.get(nome)).intValue() - 1;
		
	}

	// **********************************************************************
	// ritorna true se il campo e' stato dichiarato come Data o Timestamp nel DB
	private boolean trueWhenDate(String campo) throws Exception {
		String type = getType(campo);
		
		// Se il tipo del database e' DATE o TIMESTAMP e' una data
		if (type != null	&& ("date".equalsIgnoreCase(type) || "timestamp".equalsIgnoreCase(type))) {
			return true;
		} 

		return false;

	}

	// **********************************************************************
	// ritorna true se il campo e' stato dichiarato come intero nel DB
	private boolean trueWhenInteger(String campo) throws Exception {
		String type = getType(campo);
		
		// Se il tipo e' esplicitamente intero o se e' NUMBER ma zero cifre
		// decimali e' un int
		if (type != null &&
			("int".equalsIgnoreCase(type) ||
					"integer".equalsIgnoreCase(type) ||
					"smallint".equalsIgnoreCase(type) ||
					(("number").equalsIgnoreCase(type) 
						&& getNumCifreDecimali(campo) == 0)
			))
			return true;

		return false;
	}

	// **********************************************************************
	// ritorna true se il campo e' stato dichiarato come decimal nel DB
	private boolean trueWhenDouble(String campo) throws Exception {

		String type = getType(campo);
		// Se il tipo e' DECIMAL, o NUMBER con cifre dopo la virgola, o il nome
		// del campo termina con TIPO_DECIMAL e' un double
		if (type != null &&
			("decimal".equalsIgnoreCase(type) 
					||
				(("number").equalsIgnoreCase(type) && getNumCifreDecimali(campo) > 0)
			||
				campo.endsWith(TIPO_DECIMAL)
			)
		) {
			return true;
		} 

		return false;   
	}

	// **********************************************************************
	// ritorna true se il campo e' stato dichiarato come stringa nel DB
	private boolean trueWhenString(String campo) throws Exception {

		String type = getType(campo);

		if (type != null &&
				("char".equalsIgnoreCase(type)
					|| "varchar".equalsIgnoreCase(type)
					|| "varchar2".equalsIgnoreCase(type)
					|| "longvarchar".equalsIgnoreCase(type))) {
			return true;
		} 

		return false;   
	}

	// **********************************************************************
	// Ritorna l'enumeratore dei campi.
	public Enumeration getCampi() {
		return corrNomePosizione.keys();
	}

	// **********************************************************************
	// Ritorna il numero di cifre della parte intera
	public int getNumCifreIntere(String campo) throws Exception {
		// For integer columns the display size (row 0) is returned instead of the precision.
		if (trueWhenInteger(campo)) {
			return ((Integer) (((Vector) metaV.elementAt(getColumnDisplaySize))
					.elementAt(posiz(campo)))).intValue();
		} else {
			return ((Integer) (((Vector) metaV.elementAt(getPrecision))
					.elementAt(posiz(campo)))).intValue();
		}
	}

	// **********************************************************************
	// Ritorna il numero di cifre della parte decimale
	public int getNumCifreDecimali(String campo) throws Exception {
		return ((Integer) (((Vector) metaV.elementAt(getScale)).elementAt(posiz(campo))))
				.intValue();
	}

	// **********************************************************************
	// Ritorna il numero di caratteri di un campo stringa
	public int getNumCaratteri(String campo) throws Exception {
		return ((Integer) (((Vector) metaV.elementAt(getColumnDisplaySize)).elementAt(posiz(campo))))
				.intValue();
	}

	// **********************************************************************
	// Ritorna il tipo di un campo del database: INTEGER, DECIMAL, ecc
	public String getType(String campo) throws Exception {
		return ((String) (((Vector) metaV.elementAt(getColumnTypeName)).elementAt(posiz(campo))));
	}

	// **********************************************************************
	// Ritorna il tipo di un campo java: String, Long, ecc.
	public String getJavaType(String campo) throws Exception {
		// Order matters: string first, then Integer before Double. A NUMBER column with scale 0
		// named like x_double is therefore Integer. Anything else falls back to the driver's class
		// name.
		if (trueWhenString(campo) == true)
			return "java.lang.String";
		if (trueWhenInteger(campo) == true)
			return "java.lang.Integer";
		if (trueWhenDouble(campo) == true)
			return "java.lang.Double";

		return ((String) (((Vector) metaV.elementAt(getColumnClassName))
				.elementAt(posiz(campo))));
	}

	// **********************************************************************
	// Ritorna un booleano che dice se e' stringa
	public boolean isString(String campo) throws Exception {
		return trueWhenString(campo);
	}

	// **********************************************************************
	// Ritorna un booleano che dice se e' data
	public boolean isDate(String campo) throws Exception {
		return trueWhenDate(campo);
	}

	// **********************************************************************
	// Ritorna un booleano che dice se e' numerico
	public boolean isNumber(String campo) throws Exception {
		return trueWhenDouble(campo) || trueWhenInteger(campo);
	}

	public static void main(String[] args) throws Exception {
		
		// Manual check that prints the metadata of one table and then walks it through a
		// DBConnection cursor.
		String tableName = "f_prodotti";
		
		String select = "SELECT " + tableName + ".* FROM " + tableName + " WHERE 1=2";
		Connection conn = getOracleConn("");
		PreparedStatement stmt = conn.prepareStatement(select);
		ResultSet rs = stmt.executeQuery();
		
		ResultSetMetaData meta = rs.getMetaData();
		DBMetaInfo mt = new DBMetaInfo(meta);
		Enumeration campi = mt.getCampi();
		while (campi.hasMoreElements()) {
			String next = (String) campi.nextElement();
			stampaTest(mt, next);
		}

		// chiudo il resultset dei metadati
		rs.close();

		conn.close();

		// prova di negozio

		conn = getOracleConn("");

		DBConnection c = new DBConnection();
		c.init(conn, "ORA");
		
		DBCursor dbc = c.startCursor("SELECT * from f_prodotti");
		
		LOG.debug("dbc = " + dbc.getDimension());

		LOG.debug("" + 200.99999999999997);
		LOG.debug(Math.floor(200.99999999999997) / 100 + "");

		while (dbc.next()) {
			DBRecord dbr = dbc.getRecord();
			if (dbr != null)
				dbr.get("pro_prez");
		}
		
		dbc.close();

		c.close();

		conn.close();

	}
	
	private static void stampaTest(DBMetaInfo mt,String campo) throws Exception {
		LOG.debug("\n" +
				campo + "\n" +
				"\t    getNumCaratteri : " + mt.getNumCaratteri(campo) +
				"\n\tgetNumCifreDecimali : " + mt.getNumCifreDecimali(campo) +
				"\n\t  getNumCifreIntere : " + mt.getNumCifreIntere(campo) +
				"\n\t            getType : " + mt.getType(campo) +
				"\n\t        getJavaType : " + mt.getJavaType(campo) +
				"\n\t           isNumber : " + mt.isNumber(campo) +
				"\n\t             isDate : " + mt.isDate(campo) +
				"\n\t           isString : " + mt.isString(campo)
		);
	}
	
	private static Connection getInformixConn(String db) throws Exception {
		String driverName = "com.informix.jdbc.IfxDriver";                             
		String connString = 
			"jdbc:informix-sqli://dbhost.example:1526/"+db+":INFORMIXSERVER=dbserver;user=<USER>;password=<PASSWORD>";
		Class.forName(driverName);
		return DriverManager.getConnection(connString);		
	}
	
	private static Connection getOracleConn(String dummy) throws Exception {
		String driverName = "oracle.jdbc.driver.OracleDriver";
		String connString = "jdbc:oracle:thin:<USER>/<PASSWORD>@dbhost.example:1521:ASTER";
		Class.forName(driverName);
		return DriverManager.getConnection(connString);
	}
	
}
