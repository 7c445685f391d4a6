package it.pisa.seldelor.dbinterf2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Permette di agire in maniera generalizzata su record del DB. Si possono
 * ottenere, scrivere, cancellare dati da un generico ResultSet.
 * 
 */

public class DBRecord implements Serializable
{
    private static final Log LOG = LogFactory.getLog(DBRecord.class);
	private static final long	serialVersionUID	= 9000613146607766472L;

	/**
	 * Chooses sentinel values over zeros when setNullValues fills absent numeric fields.
	 */
	private boolean vecchiaManiera=true;
    
    private boolean autoTrim;

    private boolean autoUCase;

    private boolean newRecord;

    private String sqlCommand;

    /**
     * Column values keyed by lower-case name. An absent key means NULL or unset.
     */
    private Hashtable fld;

    /**
     * JDBC type code per lower-case column name. Its keys define the columns that write() and
     * setNullValues walk, in Hashtable order.
     */
    private Hashtable fldtype;

    private Hashtable digits;

    private Hashtable strings;

    private DBReservedFields rfld;

    /**
     * Column names ending with this suffix are forced to DECIMAL.
     */
    private static final String TIPO_DECIMAL = "_double";

    /**
     * write() and getInteger test this for the substrings "ORA" and "DER". init() sets "INFX".
     */
    private String dbType;  // se uso ORA, oppure INFX
    
    /**
     * Converte un Object in Date. Nel caso il Date abbia orario "00:00:00",
     * gli aggiunge 12 ore.
     * 
     * @param o la data da controllare
     * @return la data, eventualmente spostata di 12 ore
     */
    private Object aggiungiSeZero(Object  o)
    {
        // 43200000 ms is 12 h (12 * 60 * 60 * 1000). A value read at 00:00:00 becomes 12:00:00 on
        // the same day. Any other time is returned unchanged.
        final long MORE_TIME = 43200000; // +12h
        try
        {
            if (o==null)
                return o;

            Date dt = (Date)o;
            SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
            String txt=sdf.format(dt);
            // The time of day is formatted in the JVM default time zone, so "midnight" means local
            // midnight.
            if (txt.compareTo("00:00:00")!=0) 
                return o;

            return new Date(dt.getTime()+MORE_TIME);
        }
        catch(Exception gt)
        {
            System.out.println("WARNING : aggiungiSeZero : " + gt);
            gt.printStackTrace();
            return o;
        }
    }

    
    private void init() {
        autoTrim = true;
        autoUCase = false;
        newRecord = true;
        fld = new Hashtable();
        fldtype = new Hashtable();
        rfld = new DBReservedFields();
        digits = new Hashtable();
        strings = new Hashtable();
        dbType="INFX"; // il default
    }

    private void initFieldTypes(ResultSetMetaData rsmd)
            throws DBMisuseException, DBSQLException {
        try {
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                // RITORNA il tipo della colonna (col DB Oracle/Informix)
                Integer tipo = new Integer(rsmd.getColumnType(i));  
                // Every key in fldtype, fld, digits and strings is the lower-case column name.
                // get, put and isField look names up exactly as given, so callers must pass
                // lower-case names.
                String nome = rsmd.getColumnName(i).toLowerCase();  

                // se il nome finisce con _double, forza il tipo a DECIMAL(DOUBLE)
                if (nome.endsWith(TIPO_DECIMAL)) { // forza
                    // A "_double" column is then read as a Double whatever its real type, and it
                    // gets no digits entry, so get() never rounds it.
                    Integer tipoDecimal = new Integer(java.sql.Types.DECIMAL);
                    fldtype.put(nome, tipoDecimal);
                } else if (tipo.intValue() == java.sql.Types.NUMERIC
                        && rsmd.getScale(i) > 0) {
                    // se il tipo e' NUMERIC, ma la scala > 0, forza a DOUBLE
                    Integer tipoDecimal = new Integer(java.sql.Types.DECIMAL); 
                    fldtype.put(nome, tipoDecimal);
                    // Only NUMERIC columns with scale > 0 get a digits entry. get() rounds them to
                    // this many decimals.
                    digits.put(nome, new Integer(rsmd.getScale(i)));
                } else {
					fldtype.put(nome, tipo);
					int tp = tipo.intValue();
					if (java.sql.Types.LONGVARCHAR == tp
						|| java.sql.Types.VARCHAR == tp
						|| java.sql.Types.CHAR == tp
                    )
					{
                        // The declared length of text columns, used by truncateIfString. A
                        // precision of 0 means no limit.
                        strings.put(nome, new Integer(rsmd.getPrecision(i)));
                    }
                }
            }
        } catch (SQLException ex) {
            throw new DBSQLException(
                    "Errore riempendo il la tabella dei nomi/tipi del DBRecord",
                    ex);
        }
    }

    private void initFields(ResultSetMetaData rsmd) throws DBMisuseException {
        Enumeration e = fldtype.keys();
        while (e.hasMoreElements()) {
            String cname = (String) e.nextElement();
            // Metadata carries no row values, so each reserved field only receives the database
            // type string here.
            if (rfld.isReserved(cname))
                rfld.put(cname, dbType); // dbType == "ORAX" o "INFX" ...
        }
    }

    public boolean isReserved(String cname) // serve fuori da dbinterf2
    {
        return rfld.isReserved(cname);
    }

    /**
     * Estrae da un ResultSet i tipi dei campi (INTEGER, STRING, ....) e
     * riempie "fld" i campi normali col loro valore e quelli "riservati" col
     * loro valore
     */
    // Serve un ResultSet POSIZIONATO
	private void initFields(ResultSet rs) throws DBMisuseException,
            DBSQLException {
        try {
            Enumeration e = fldtype.keys();
            while (e.hasMoreElements()) {
                String cname = (String) e.nextElement();
                int ctype = ((Integer) fldtype.get(cname)).intValue();
                // Reserved fields are kept in rfld, never in fld. Only INTEGER, NUMERIC, TIMESTAMP
                // and DATE are accepted for them.
                if (rfld.isReserved(cname)) { 
                	// e' un campo riservato (p.es. data_ins, usr_ins, ....)
                    if (ctype == java.sql.Types.INTEGER)
                        rfld.put(cname, new Integer(rs.getInt(cname)));
                    else if (ctype == java.sql.Types.NUMERIC)
                        rfld.put(cname, new Integer(rs.getInt(cname)));
                    else if (ctype == java.sql.Types.TIMESTAMP)
                        rfld.put(cname, rs.getDate(cname));
                    else if (ctype == java.sql.Types.DATE)
                        rfld.put(cname, rs.getDate(cname));
                    else
                        throw new DBMisuseException(
                                "Uso di un campo con tipo ("
                                        + ctype
                                        + ") sconosciuto in un DBRecord");
                } else { 
                	// non e' un campo riservato (p.es. altri campi dei record)
                    rs.getObject(cname); // serve per il wasNull()
                    // wasNull() refers to the last column read, so the getObject above must come
                    // first. A SQL NULL column is left out of fld entirely.
                    if (rs.wasNull() == false) {
                        if (ctype == java.sql.Types.VARCHAR)
                            fld.put(cname, rs.getString(cname));
                        else if (ctype == java.sql.Types.CHAR)
                            fld.put(cname, rs.getString(cname));
                        else if (ctype == java.sql.Types.LONGVARCHAR)
                            fld.put(cname, rs.getString(cname));
                        else if (ctype == java.sql.Types.SMALLINT)
                            fld.put(cname, new Short(rs.getShort(cname)));
                        else if (ctype == java.sql.Types.INTEGER)
                            fld.put(cname, new Integer(rs.getInt(cname)));
                        else if (ctype == java.sql.Types.NUMERIC)
                            fld.put(cname, new Integer(rs.getInt(cname)));
                        else if (ctype == java.sql.Types.DECIMAL) {
                            // include anche il double dei _double
                            fld.put(cname, new Double(rs.getDouble(cname)));
                        } else if (ctype == java.sql.Types.DATE)
                            fld.put(cname, aggiungiSeZero(rs.getDate(cname)));
                        else if (ctype == java.sql.Types.TIMESTAMP)
                            fld.put(cname, aggiungiSeZero(rs.getDate(cname)));
                        else
                            throw new DBMisuseException(
                                    "Uso di un campo con tipo ("
                                            + ctype
                                            + ") sconosciuto in un DBRecord");
                    }
                }
            }
            // Sentinel values already present in the row (see isLogicalNull) are removed, so fld
            // holds only real values after a read.
            setNullValues(true);
        } catch (SQLException ex) {
            System.out.println("DBRecord, initFields: " + ex);
            System.out.println("ResultSet = " + rs);
            throw new DBSQLException("Errore riempendo il DBRecord con un ResultSet",
                    ex);
        }
    }

   /**
    * Crea un record vuoto. Se usato in questa modalita', manca il tipo del db
    * su cui viene scritto il record: occorre chiamare il setDBType(...)
    */
    public DBRecord()
    {
    	// This path does not run init(). fld, fldtype, rfld, digits, strings and dbType stay null
    	// until they are set through putHashtable, setFieldsType, setReservedFields and setDBType.
    	// autoTrim and autoUCase start false here, not at init()'s defaults.
    	this(true);
    	
    }
    public DBRecord(boolean logicalNull)
    {
    }

    /**
     * Crea un record con i dati della riga corrente del ResultSet che ci
     * vengono passati. Utile dopo una select.
     * 
     * @param rs
     *            il ResultSet di partenza
     * @param type
     *            il tipo del DB
     */
    protected DBRecord(ResultSet rs, String type) 
    throws DBMisuseException, DBSQLException{
    	this(rs,type,true);
    }
    protected DBRecord(ResultSet rs, String type, boolean logicalNull )
            throws DBMisuseException, DBSQLException {
        init();
        dbType = type;
        try {
            initFieldTypes(rs.getMetaData());
        } catch (SQLException ex) {
            throw new DBSQLException("Errore estraendo i MetaData dal record",
                    ex);
        }
        // rs must already be positioned on a row, because every column is read from the current
        // row.
        initFields(rs);
        // A record read from the database is not new, so write() updates the row instead of
        // inserting one.
        newRecord = false;
    }

    /**
     * Crea un record partendo dai Meta data. E' utile quando esegui uno
     * statement. 
     * 
     * @param rsmd i MetaData del REcordSet di partenza
     * @param type il tipo del DB
     * @throws DBSQLException su errori SQL
     * @throws DBMisuseException su tipi di campo sconosciuti
     */
    protected DBRecord(ResultSetMetaData rsmd, String type)
            throws DBMisuseException, DBSQLException {
    this(rsmd,type,true);
    }
    protected DBRecord(ResultSetMetaData rsmd, String type, boolean logicalNull)
    throws DBMisuseException, DBSQLException {
	init();
 dbType = type;
 initFieldTypes(rsmd);
 // A record built from metadata has no values and stays new, so write() inserts it.
 initFields(rsmd);
 LOG.debug("DBRecord del 29/05/2013");
}
   
    /**
     * Verifica l'esistenza di un campo nella struttura del DBRecord.
     * 
     * @param keyName
     *            il nome del campo
     * @return true se il campo esiste; false altrimenti
     * @throws DBSQLException
     *             in caso di errori nel DB
     */
    public boolean isField(String keyName) throws DBSQLException {
        // This checks the column list, not the values, so a column that is NULL in fld still
        // counts as a field.
        if (fldtype.get(keyName) == null)
            return false; // se non esiste

        return true;
    }

    /**
     * Logical-null sentinels: SMALLINT -32767, INTEGER/NUMERIC -2147483647, DECIMAL
     * Double.MIN_VALUE (the smallest positive double, not the most negative), blank text, and
     * dates equal to 1/1/1000. The same values are written and removed by setNullValues.
     */
    private boolean isLogicalNull(Object o, String cname) {
        if (o == null)
            return true;
        
		try
		{
	        // un po' di convenzioni che valgono per tutti...
			if (o.getClass().getName().compareTo("java.lang.String") == 0)
			{
				String sObj = (String) o;
				if (sObj.trim().compareTo("") == 0)
					return true;
			}
			// Past the null and blank-string checks, the test reads the value stored in fld under
			// cname, not o.
			Date dt0 = null;
			// A column absent from fld is not a logical null here.
			if (fld.get(cname) == null)
				return false;

			int ctype = ((Integer) fldtype.get(cname)).intValue();

			switch (ctype) {
			case java.sql.Types.SMALLINT:
				if (((Short) fld.get(cname)).shortValue() == -32767)
					return true;
				return false;
	
			case java.sql.Types.NUMERIC:
			case java.sql.Types.INTEGER:
				Integer tmp = ((Integer) fld.get(cname));
				if (tmp.intValue() == -2147483647)
					return true;
				return false;
	
			case java.sql.Types.DECIMAL:
				if (((Double) fld.get(cname)).doubleValue() == Double.MIN_VALUE)
					return true;
				return false;
	
			case java.sql.Types.VARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.LONGVARCHAR:
				if (((String) fld.get(cname)).trim().equals(""))
					return true;
				return false;
	
			case java.sql.Types.DATE:
				try
				{
					dt0 =
						(Date) fld.get(cname);
				}
				catch (Exception ex)
				{
					LOG.debug("isLogicalNull(): eccezione in trast. data:" +dt0 + " cname: "+cname);
				}
	
				if (dt0 == null) return false; // sta' fisicamente a null
	
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				// The sentinel date is parsed in the default time zone. setNullValues builds it
				// the same way, which is what keeps the getTime() comparisons equal.
				java.util.Date dt = format.parse("1/1/1000",
						new ParsePosition(0));
				Date dt1 = new Date(dt.getTime());
				if (dt0.getTime() == dt1.getTime())
					return true;
				else
					return false;
	
			case java.sql.Types.TIMESTAMP:
				try
				{
					dt0 =
						(Date) fld.get(cname);
				}
				catch (Exception ex)
				{
					LOG.debug("isLogicalNull(): eccezione in trast. data:" +dt0 + " cname: "+cname);
				}
	
				if (dt0 == null) return false; // sta' fisicamente a null
	
				SimpleDateFormat tformat = new SimpleDateFormat("dd/MM/yyyy");
				java.util.Date tdt = tformat.parse("1/1/1000",
						new ParsePosition(0));
				Date tdt1 = new Date(tdt.getTime());
				if (dt0.getTime() == tdt1.getTime())
					return true;
				else
					return false;
	
			default:
				return false;
			}
		}
		catch(Exception e)
		{}
		return false;
    }

    /*
     * Per i campi null:
     * 
     * con trick rimuove i campi che hanno il valore di null logico; senza
     * trick scrive i campi testo a stringa vuota '', i campi DATE al
     * 1/1/1000, i campi INT a -2147483647 e i campi NUM a Double.MIN_VALUE
     * (a 0 se non si usa la vecchia maniera).
     */
    private void setNullValues(boolean trick) throws DBMisuseException,
            SQLException {
        // With trick=true, sentinel values are removed from fld. With trick=false, every
        // non-reserved column missing from fld gets its sentinel (or 0 / "" / 1/1/1000). Reserved
        // fields are never touched.
        Enumeration e = fldtype.keys();
        while (e.hasMoreElements()) {
            String cname = (String) e.nextElement();
            int ctype = ((Integer) fldtype.get(cname)).intValue();

            if (rfld.isReserved(cname))
                continue;
           
            if(trick)
            {
				/*
				 * pulisco i null di campo...
				 */
				if (fld.get(cname) == null)
					continue;

				switch (ctype)
				{
					case java.sql.Types.SMALLINT :
						if (((Short) fld.get(cname))
							.shortValue()
							== -32767)
							fld.remove(cname);
						break;
					case java.sql.Types.NUMERIC :
					case java.sql.Types.INTEGER :
						Integer tmp = ((Integer) fld.get(cname));
						if (tmp.intValue() == -2147483647)
							fld.remove(cname);
						break;
					case java.sql.Types.DECIMAL :
						if (((Double) fld.get(cname)).doubleValue()
							== Double.MIN_VALUE)
							fld.remove(cname);
						break;
					case java.sql.Types.VARCHAR :
					case java.sql.Types.CHAR :
					case java.sql.Types.LONGVARCHAR :
						if (((String) fld.get(cname)).trim().equals(""))
							fld.remove(cname);
						break;
					case java.sql.Types.DATE : //  la DATE Informix
						Date dt0 = (Date) fld.get(cname);

						SimpleDateFormat format =
							new SimpleDateFormat("dd/MM/yyyy");
						java.util.Date dt =
							format.parse("1/1/1000", new ParsePosition(0));
						Date dt1 = new Date(dt.getTime());
						if (dt0.getTime() == dt1.getTime())
						{
							fld.remove(cname);
						}
						break;
					case java.sql.Types.TIMESTAMP : // la DATATIME Informix
						Date tdt0 = (Date) fld.get(cname);

						SimpleDateFormat tformat =
							new SimpleDateFormat("dd/MM/yyyy");
						java.util.Date tdt =
							tformat.parse("1/1/1000", new ParsePosition(0));
						Date tdt1 = new Date(tdt.getTime());
						if (tdt0.getTime() == tdt1.getTime())
						{
							fld.remove(cname);
						}
						break;
					default :
						throw new DBMisuseException(
							"Uso di un campo con tipo ("
								+ ctype
								+ ") sconosciuto in un DBRecord");
				} // switch
            }
            else
            {
			// Only absent columns are filled, so values already set are kept.
			if (fld.get(cname) != null)
				continue;
	
			switch (ctype) {
			case java.sql.Types.SMALLINT:
				// vecchiaManiera is never reassigned in this class, so the sentinel branch is the
				// one taken.
				if (vecchiaManiera)
					fld.put(cname, new Short((short) -32767));
				else
					fld.put(cname, new Short((short) 0));
				break;
	
			case java.sql.Types.NUMERIC:
			case java.sql.Types.INTEGER:
				if (vecchiaManiera)
					fld.put(cname, new Integer(-2147483647));
				else
					fld.put(cname, new Integer(0));
				break;
	
			case java.sql.Types.DECIMAL:
				if (vecchiaManiera)
					fld.put(cname, new Double(Double.MIN_VALUE));
				else
					fld.put(cname, new Double((double) 0));
				break;
	
			case java.sql.Types.VARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.LONGVARCHAR:
				fld.put(cname, "");
				break;
	
			case java.sql.Types.DATE: //  la DATE Informix
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				java.util.Date dt = format.parse("1/1/1000", new ParsePosition(0));
				fld.put(cname, new Date(dt.getTime()));
				break;
	
			case java.sql.Types.TIMESTAMP: // la DATATIME Informix
				SimpleDateFormat tformat = new SimpleDateFormat("dd/MM/yyyy");
				java.util.Date tdt = tformat.parse("1/1/1000", new ParsePosition(0));
				fld.put(cname, new Date(tdt.getTime()));
				break;
	
			default:
				throw new DBMisuseException(
						"Uso di un campo con tipo ("
								+ ctype
								+ ") sconosciuto in un DBRecord");
				} // switch
			}
        }
    }

    //
    // Metodi specifici per UN SOLO ResultSet.
    //

    /**
     * Aggiorna la table del DB con i dati di un DBRecord.
     * 
     * @param rs
     *            il ResultSet necessario per la modifica
     * @throws DBSQLException su errori SQL
     */
    protected void write(ResultSet rs) throws DBSQLException,
            DBRecordChangedException, DBMisuseException {
        try {
            // After this fill every non-reserved column has a non-null value in fld. The
            // getClass() calls further down rely on that. The sentinels stay in fld after the
            // write.
            setNullValues(false);
            if (isNew())
                rs.moveToInsertRow();
            else
                rs.moveToCurrentRow();

            Enumeration e = fldtype.keys();

			while (e.hasMoreElements()) { // loop nei campi
				String cname = (String) e.nextElement();
				Object obj = null;

				if (rfld.isReserved(cname)) {
					if (isNew())
						obj = rfld.updateReservedFields(cname, null, dbType); // dbType == ORAX
					else
						obj =
							rfld.updateReservedFields(cname, rs
								.getObject(cname),
								dbType);
				} else {
					obj = fld.get(cname);

					if (((Integer) fldtype.get(cname.toLowerCase()))
						.compareTo(
							new Integer(java.sql.Types.TIMESTAMP))
						== 0
						|| ((Integer) fldtype.get(cname.toLowerCase()))
							.compareTo(
								new Integer(java.sql.Types.DATE))
							== 0) {
						// Un campo di tipo "DATE" deve avere un java.sql.Date
						if (obj
							.getClass()
							.getName()
							.compareTo("java.lang.String")
							== 0) {
							// Se e' una stringa
							if (dbType.indexOf("ORA") >= 0
								|| dbType.indexOf("DER") >= 0) {
								// Attenzione: io capisco "ORA..." e "DERBY"
								String tmp = (String)obj;
								if (tmp.compareTo("") != 0)
									obj = Date.valueOf((String) obj);
								else
									rs.updateNull(cname);
							}
						}
					}
				}
				if (((Integer) fldtype.get(cname)).intValue()
					== java.sql.Types.DECIMAL) {
					if (obj != null) {
						if (obj
							.getClass()
							.getName()
							.compareTo("java.lang.String")
							== 0)
							{
							// il numero arriva come stringa: la virgola diventa punto
							String elem = (String) obj;
							if (elem != null) {
								int punto =
									elem.lastIndexOf('.');
								int virg =
									elem.lastIndexOf(',');

								if ((punto > -1)
									|| (virg > -1)) {
									// The last comma becomes the decimal point: "1,5" gives "1.5",
									// which gives 1.5. A string with neither '.' nor ',', such as
									// "12", stays a String.
									if (virg > -1)
										elem =
											elem.substring(
												0,
												virg)
												+ "."
												+ elem.substring( virg + 1);
									obj =
										Double.valueOf(elem);
								}
							}
						}
					}
				}
				if (((Integer) fldtype.get(cname)).intValue()
					== java.sql.Types.INTEGER ||
					((Integer) fldtype.get(cname)).intValue()
					== java.sql.Types.SMALLINT ||
					((Integer) fldtype.get(cname)).intValue()
					== java.sql.Types.BIGINT ||
					((Integer) fldtype.get(cname)).intValue()
					== java.sql.Types.NUMERIC) {
					if (obj != null) {
						if (obj
							.getClass()
							.getName()
							.compareTo("java.lang.String")
							== 0)
							{
							// toglie gli zeri iniziali
							String elem = (String) obj;

							// Leading zeros are dropped but one character is always kept: "007"
							// becomes "7", "000" becomes "0". The value stays a String.
							while (elem.length() > 1 && elem.charAt(0) == '0' )
								elem = elem.substring(1);

							obj = elem;
						}
					}
				}

				// Sentinels filled in by setNullValues(false) end up here as SQL NULL. So a field
				// absent from fld is written as NULL.
				if (obj == null || (isLogicalNull(obj, cname)))
					rs.updateNull(cname);
				else
				{
					obj=truncateIfString(cname,obj);
					rs.updateObject(cname, obj);
				}

			}

            if (isNew()) {
                rs.insertRow();
                // After insertRow the cursor is on the insert row, so it is moved back to the
                // current row.
                rs.moveToCurrentRow();
            } else
                rs.updateRow();
        } catch (SQLException ex) {
            throw new DBSQLException("Errore scrivendo un DBRecord", ex);
        }

    }
    protected Object truncateIfString(String keyName, Object obj) {
		if ( obj.getClass().getName().equals("java.lang.String"))
		{
			String s=(String)obj;

			Integer dim=(Integer)strings.get(keyName);
			// Example: precision 5 turns "abcdefg" into "abcde". A missing or 0 precision leaves
			// the string whole.
			if(dim!=null && dim.intValue()>0 && s.length()>dim.intValue())
			{
				LOG.debug("WARNING: esegue troncamento per '" + keyName + 
					"'; la sua dimensione \u00e8 " + s.length() +
					" , mi aspetto " + dim.intValue());
				s=s.substring(0,dim.intValue());					
			}
		 	
		 	return s;		 	
		}
      return obj;	
    }

    /**
     * Cancella la table del DB con i dati di un DBRecord.
     * 
     * @param rs
     *            il ResultSet necessario per la modifica Su questo ResultSet
     *            opera anche il DBRecord, che a questo punto ha fatto completa
     *            colazione ;-)
     */
    protected void delete(ResultSet rs) throws DBSQLException,
            DBRecordChangedException, DBMisuseException {
        try {
            // Only a record read from the database can be deleted.
            if (isNew())
                throw new DBMisuseException(
                        "Chiamato il metodo delete per un nuovo record");
            rs.moveToCurrentRow();
            Enumeration e = fldtype.keys();
            while (e.hasMoreElements()) {
                String cname = (String) e.nextElement();
                // Reserved fields are passed their current row value before the row is removed.
                if (rfld.isReserved(cname))
                    rfld.updateReservedFields(cname, rs.getObject(cname),
                            dbType); // dbType == ORAX
            }
            rs.deleteRow();

        } catch (SQLException ex) {
            throw new DBSQLException("Errore cancellando un DBRecord", ex);
        }
    }

    // I getters

    public void setSQLCommand(String s) {
        sqlCommand = s;
    }

    public String getSQLCommand()
    {
        return sqlCommand;
    }

    public Hashtable getFieldsType() {
        return fldtype;
    }

	public void setFieldsType(Hashtable h) {
        fldtype = h;
    }

    public String getDBType() {
        return dbType;
    }

    public void setDBType(String t) {
        dbType = t;
    }
    // FINE I getters

    public DBReservedFields getReservedFields() {
        return rfld;
    }

    public void setReservedFields(DBReservedFields r) 
    {
        rfld = r;
    }

    public boolean isNew() {
        return newRecord;
    }

    public void setNewRecord(boolean v) {
        newRecord = v;
    }

    public void setAutoTrimUCase(boolean v)
    {
        autoTrim = v;
        autoUCase = v;
    }

    /**
     * Setta l'autoTrim (TRIM automatico per i campi String)
     * 
     * @param v
     *            true o false
     */
    public void setAutoTrim(boolean v) {
        autoTrim = v;
    }

    /**
     * Ritorna lo stato dell'autoTrim
     * 
     * @return true se e' attivo
     */
    public boolean getAutoTrim() {
        return autoTrim;
    }

    /**
     * Setta l'autoUCase (forza tutto in maiuscolo per I campi String)
     * 
     * @param v
     *            true o false
     */
    public void setAutoUCase(boolean v) {
        autoUCase = v;
    }

    /**
     * Ritorna lo stato dell'autoUCase
     * 
     * @return true se e' attivo
     */
    public boolean getAutoUCase() {
        return autoUCase;
    }

    /**
     * Ritorna la Hashtable del DBRecord. NOTA: Bisogna fare attenzione perche'
     * viene passato un riferimento alla Hashtable vera e propria e non un
     * clone, percio' non si creano copie di campi da qualche parte che poi non
     * sono piu' validi.
     * 
     * @return l'Hashtable
     */
    public Hashtable getHashtable() {
        return fld;
    }

    /**
     * Ritorna un Object con dentro il valore del campo richiesto.
     * 
     * @param keyName
     *            il nome della chiave
     * @return l'Object richiesto, oppure un NULL se non trovato
     */
    public Object get(String keyName) {
        Object v = fld.get(keyName);
        // Strings are trimmed and upper-cased again on read, so a value put with the flags off can
        // still come back changed. getHashtable() shows the raw value.
        if (v != null && v.getClass().getName().equals("java.lang.String")) {
            String s = (String) v;
            if (autoTrim)
                s = s.trim();
            if (autoUCase)
                s = s.toUpperCase();
            return s;
        }
    	/*
    	 * Accetta il NULL come una stringa vuota
    	 * Il problema si presenta con un campo stringa, che
    	 * nel record non esiste o e' null (in quel caso la parte
    	 * di sotto non lo vede)
    	 */
        else if (v == null && isString(keyName))
        {
        	// A text column with no value reads as "" rather than null. Other types return null.
        	return "";
        }

		if (digits.get(keyName) != null) {
			// ritorna un DECIMAL arrotondato alle cifre della colonna
			if (v == null)
				return null;
			
			int n = ((Integer) digits.get(keyName)).intValue();
			double dbval = ((Double)v).doubleValue();
			double dbnew = dbval;			

			try {
				Double dbl = new Double(dbval);
				boolean isNull = false;
				if (dbl != null) {
					double d = dbl.doubleValue();
					// The DECIMAL sentinel is returned unrounded. Rounding it would give 0 and
					// lose the logical null.
					isNull = d == Double.MIN_VALUE;
				}

				if (!isNull) {
					// Locale.ENGLISH guarantees '.' as the decimal separator, so parseDouble can
					// read the text back. Grouping is off so 1234.5 formats as "1234.50", not
					// "1,234.50".
					DecimalFormat fmt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
					fmt.setGroupingUsed(false);
					fmt.setNegativePrefix("-");

					fmt.setMinimumFractionDigits(n);
					fmt.setMaximumFractionDigits(n);

					// Example with digits 2: 3.14159 formats as "3.14" and is returned as 3.14.
					String dblStr = fmt.format(dbl);
					dbnew = Double.parseDouble(dblStr);
				}
				
			} catch (Exception ex) {
				LOG.error("get(): "+ex.getMessage());
			}
			
			if(dbval!=dbnew)
			{
				LOG.debug("get(): WARNING: letto il numero "+ dbval + " quando doveva essere " + dbnew + "");
			}			
			
			return new Double(dbnew);
		}
		else
		{
			return v;
		}
	}

	private boolean isString(String keyName) {
        if (fldtype.get(keyName) != null)
        {
            int ctype = ((Integer)fldtype.get(keyName)).intValue();
			switch (ctype)
			{
				case java.sql.Types.LONGVARCHAR :
				case java.sql.Types.CHAR :
				case java.sql.Types.VARCHAR :
					{
				    	return true;       	
				    }
				default : break;
			}        
        }
        return(false);
	}

	/*
     * Ritorna un Integer con dentro il valore del campo richiesto.
     */
    public Integer getInteger(String keyName) {
        Object v = fld.get(keyName);
        Integer res = null;
        if (v != null) {
            // For types without "ORA" or "DER" the value must already be an Integer.
            if (dbType.indexOf("ORA") < 0 && dbType.indexOf("DER") < 0)
                res = (Integer) v;
            else { // Attenzione: io capisco "ORA..." e "DERBY"
                if (v.getClass().getName().compareTo("java.lang.Integer") == 0)
                    res = (Integer) v;
                else
                    res = new Integer(((BigDecimal) v).intValue());
            }
        }

        return res;
    }

    /**
     * Setta l'Hashtable del DBRecord. NOTA: Bisogna fare attenzione perche'
     * viene accettato non un clone dell'Hashtable, ma un riferimento alla vera
     * Hashtable.
     * 
     * @param ht
     *            l'Hashtable in Input
     */
    public void putHashtable(Hashtable ht) {
        fld = ht;
    }

    /**
     * Ritorna l'elenco delle chiavi del DBRecord.
     *
     * @return l'Enumeration delle chiavi del DBRecord
     */
    public Enumeration keys() {
        return fld.keys();
    }

    /**
     * Rimuove un campo dal DBRecord.
     * 
     * @param key
     *            la chiave da rimuovere
     */
    public void remove(String key) {
        fld.remove(key);
    }

    /**
     * Inserisce un Object con dentro il valore del campo indicato. Se non
     * esiste lo aggiunge. Se e' null, lo rimuove.
     */
    public void put(String keyName, Object obj) {
        // Hashtable cannot hold null, so null removes the key. setNullValues and write then treat
        // that column as SQL NULL.
        if (obj == null)
            fld.remove(keyName);
        else {
            // Trim and upper-case apply when the value is stored, using the flags as they are at
            // that moment. For example, autoTrim turns "  ab " into "ab".
            if (obj.getClass().getName().equals("java.lang.String")) {
                String s = (String) obj;
                if (autoTrim)
                    s = s.trim();
                if (autoUCase)
                    s = s.toUpperCase();
                fld.put(keyName, s);
            } else
                fld.put(keyName, obj);
        }
    }

    public static void main(String[] args) throws Exception
    {
        final String driverName = "oracle.jdbc.driver.OracleDriver";
        final String connString = "jdbc:oracle:thin:USER/PASSWORD@192.168.111.150:1521:ASTER";

        final String tableName = "sc_cirs";
        
        DBConnection dbc=null;
        try
        {
            dbc=new DBConnection();
            dbc.init(driverName, connString, "ORAX", new Integer(0));
            
            // scrittura....
            
            DBRecord dbr=dbc.newRecord( tableName );
            dbr.put("n_cartella", new Integer(111));
            dbr.put("pr_data","2006-11-11");
            dbr.put("data","2006-11-11");
            dbr.put("cirs_01", "1");
            dbr.put("cirs_severita", new Double(1.1));
            dbr.put("cirs_comorbidita", new Integer(12));
            dbr.put("data_test","2006-11-11");
            dbr.put("cod_operatore","UtenteProva");
            

            dbc.writeRecord(dbr);

            DBRecord dbr2=dbc.newRecord( tableName );
            dbr2.put("n_cartella", new Integer(222));
            dbr2.put("pr_data","2006-11-11");
            dbr2.put("data","2006-11-11");
            dbr2.put("cod_operatore","UtenteProva");

            // dbr2 leaves most columns unset. write() fills them with sentinels and sends them as
            // SQL NULL.
            dbc.writeRecord(dbr2);
        }
        catch(Exception ed)
        {
            ed.printStackTrace();
        }
        finally
        {
            if(dbc!=null)
                try
                {
                    dbc.close();
                }
                catch (Exception e)
                { }
        }
	}

};
