/*
 * Bridges a registry record to an external registry database by encoding the record fields as a
 * '#'-separated list of name=value pairs and passing it to stored procedures. init reads the
 * connection settings and the optional application code and update procedure name from the conf
 * table into static fields, so it must run before insert or update, and its values are shared by
 * every instance. Each insert or update opens its own DBConnection from those settings, calls one
 * stored procedure and closes the connection in a finally block. The procedure's first output
 * string is then parsed: insert turns it into a map or throws on an ERR# marker, while update
 * returns null on success or a map holding the error text.
 */
package it.pisa.seldelor.anagAss;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBConnectionEnterprise;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;

import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UslLivorno extends interfaccia {

  /**
   * This static LOG hides the instance LOG inherited from interfaccia, so unqualified LOG calls in
   * this class use it.
   */
  private static final Log LOG = LogFactory.getLog(UslLivorno.class);
  
  private final static String sep = "#";

  /**
   * Default application code, replaced by the IDALIENO conf entry when present.
   */
  private static String CODICE_APPLICAZIONE = "00";
  
  /**
   * Default update procedure name, replaced by the UPDATE_PROC conf entry when present.
   */
  private static String UPDATE_PROC = "ra_anag_update";
  
	/**
	 * Connection settings stay null until init fills them from the conf table.
	 */
	private static String DRV_2CON = null;
	private static String URL_2CON = null;
	private static String TYP_2CON = null;

	public UslLivorno() {
	}

	/**
	 * Reads conf_txt for the given key under conf_kproc 'INVA'. A missing row and an empty text
	 * are both treated as absent, which either throws or logs and returns defValue.
	 */
	private String readConf(ISASConnection ic, String field, boolean throwException, String defValue) throws Exception {
    String select = "SELECT * FROM conf WHERE conf_key='" + field + "' " +
    		"AND conf_kproc='INVA'";
		ISASRecord dbr = ic.readRecord( select );
    String txt = null;
		if (dbr!=null) {
			txt = (String)dbr.get("conf_txt");
      if (txt!=null && txt.compareTo("")==0)
        txt = null;
		}
    
    if (txt==null) {
      if (throwException)
        throw new Exception("Parametro '" + field+"' mancante");
      else
        LOG.debug("readConf(): parametro '"+ field +"' mancante");
    }

    return txt==null ? defValue : txt;
  }
	public void init( ISASConnection ic ) throws Exception {
    LOG.info( "init(): UslLivorno..." );
    // These three keys are required, so any of them missing makes init throw.
    DRV_2CON = readConf(ic, "DRV_2CON", true, "");
    URL_2CON = readConf(ic, "URL_2CON", true, "");
    TYP_2CON = readConf(ic, "TYP_2CON", true, "");
    
    //optional parameter
    CODICE_APPLICAZIONE = readConf(ic, "IDALIENO", false, CODICE_APPLICAZIONE);
    UPDATE_PROC = readConf(ic, "UPDATE_PROC", false, UPDATE_PROC);

    LOG.debug( "-----------------------------"+
        "\n\tDRV_2CON = '"+ DRV_2CON +"'"+
        "\n\tURL_2CON = '"+ URL_2CON +"'"+
        "\n\tTYP_2CON = '"+ TYP_2CON +"'"+
        "\n\tCODICE_APPLICAZIONE = '"+ CODICE_APPLICAZIONE +"'"+
        "\n\tUPDATE_PROC = '"+ UPDATE_PROC +"'"+
        "\n-----------------------------\n");    
	}
	
	private DBConnection prendiConnessione() throws Exception {
    DBConnection ic = null;
		ic = new DBConnectionEnterprise();
		ic.init( DRV_2CON, URL_2CON, TYP_2CON, new Integer(0) );
		return ic;
	}
	
	/**
	 * The four procedure inputs are the encoded record, the application code, the operator code
	 * and a check flag that defaults to "n" when CHK is absent.
	 */
	public Hashtable insert( ISASConnection ic, Hashtable params ) throws Exception {
		String l_tag = getTagsInsert( params );
		String id_alieno = CODICE_APPLICAZIONE;
		String cd_opr = (String)params.get("CD_OPR");
    String chk = (String)params.get("CHK");
    if (chk==null) chk = "n";
    
    Vector vettParams = new Vector(4);
		vettParams.add( l_tag );
		vettParams.add( id_alieno );
		vettParams.add( cd_opr );
		vettParams.add( chk );
		
		int[] outTypes = new int[1];
		outTypes[0] = Types.VARCHAR;
		
		//
		// CREA NUOVA connessione
		DBConnection newIc = prendiConnessione();
		try {
			// Unlike update, the insert procedure name is fixed; a failure or an ERR# reply
			// surfaces as an exception.
			Vector ris = newIc.callStoredProcedure( "ra_anag_insert", vettParams, outTypes, true );
			
			return parsingResult( ris );
		} finally {
			if (newIc != null) {
				newIc.close();
				newIc = null;
			}
		}
	}
	/**
	 * Same flow as insert, but without the check flag, with the configurable procedure name and
	 * with a reply parser that reports errors in the returned map instead of throwing.
	 */
	public Hashtable update( ISASConnection ic, Hashtable params ) throws Exception {
		String l_tag = getTagsUpdate( params );
		String id_alieno = CODICE_APPLICAZIONE;
		String cd_opr = (String)params.get("CD_OPR");
		
		Vector vettParams = new Vector(3);
		vettParams.add( l_tag );
		vettParams.add( id_alieno );
		vettParams.add( cd_opr );
		
		int[] outTypes = new int[1];
		outTypes[0] = Types.VARCHAR;
		
		//
		// CREA NUOVA connessione
    DBConnection newIc = prendiConnessione();
		try {
			Vector ris = newIc.callStoredProcedure( UPDATE_PROC, vettParams, outTypes, false);
			
			return parsingResultUpdate( ris );
		} finally {
			if (newIc != null) {
				newIc.close();
				newIc = null;
			}
		}
	}
	/**
	 * Builds one pair: add("NOME","Anna","#") gives "NOME=Anna#", while a null or empty-string
	 * value gives "NOME=#". Non-String values are appended through string concatenation.
	 */
	private String add(String prima, Object val, String dopo) {
    String defaultReturn = prima+"="+dopo;
		if (val==null)
			return defaultReturn;
		if (val.getClass().getName().compareTo("java.lang.String")==0 &&
				( (String)val ).compareTo("")==0)
			return defaultReturn;
		
		return prima+"="+val+dopo;
	}
	/**
	 * The update list starts with ID from cod_usl and converts the birth date to day/month/year.
	 * CMN_DMC and IND_DMC are always sent empty, and NAZ closes the list with no separator.
	 */
	private String getTagsUpdate(Hashtable f) {
		String tmp = add("ID",f.get("cod_usl"),sep)+
		             add("NOME",f.get("nome"),sep)+
		             add("COGNOME",f.get("cognome"),sep)+
		             add("SESSO",f.get("sesso"),sep)+
		             add("DTNASCITA",getItaDate(f.get("datanas")),sep)+
		             add("CDFISCALE",f.get("codfis"),sep)+
		             add("CMN_NASCITA",f.get("comune_nas"),sep)+
		             add("ST_CIVILE",f.get("statocivile"),sep)+
		             add("PROF",f.get("prof"),sep)+
		             add("TEL",f.get("numtel1"),sep)+
		             add("CELL",f.get("numtel2"),sep)+
		             add("CMN_RSD",f.get("comune_res"),sep)+
		             add("IND_RSD",f.get("indres"),sep)+
		             add("CMN_DMC",null,sep)+
		             add("IND_DMC",null,sep)+
		             add("NAZ",f.get("cittadinanza"),"");
    // Removes one trailing separator character when the string ends with one.
    int lung = tmp!=null ? tmp.length() : 0;
    if (lung>0 && tmp.charAt(lung-1)==sep.charAt(0))
      return tmp.substring(0,lung-1);
		return tmp;
	}
	/*************************************************************************************
	 * 
	 * @param f		Hashtable con tutto il record
	 * @return		stringa di nome=valore#eccc...
	 */
	private String getTagsInsert(Hashtable f) {
		// Null values come out empty, the string always ends with '#', the date is
		// passed unconverted, and PROF and IND_RSD read codpro and ind_res rather than prof and
		// indres.
		String tmp = add("NOME",f.get("nome"),sep)+
		             add("COGNOME",f.get("cognome"),sep)+
		             add("SESSO",f.get("sesso"),sep)+
		             add("DTNASCITA",f.get("datanas"),sep)+
		             add("CDFISCALE",f.get("codfis"),sep)+
		             add("CMN_NASCITA",f.get("comune_nas"),sep)+
		             add("ST_CIVILE",f.get("statocivile"),sep)+
		             add("PROF",f.get("codpro"),sep)+
		             add("TEL",f.get("numtel1"),sep)+
		             add("CELL",f.get("numtel2"),sep)+
		             add("CMN_RSD",f.get("comune_res"),sep)+
		             add("IND_RSD",f.get("ind_res"),sep)+
		             "CMN_DMC="+sep+
		             "IND_DMC="+sep;
		return tmp;
	}
	/**
	 * Takes the first output value. A reply such as "ID=123#NOME=Anna" becomes {ID=123,
	 * NOME=Anna}, while "ERR#bad data#x" throws with the text "bad data".
	 */
	private Hashtable parsingResult( Vector ris ) throws Exception {
		
		if (ris==null || ris.size()==0)
			throw new Exception( "Risultato di una stored procedure nullo o vuoto" );
		String r = (String)ris.elementAt( 0 );
		// The ERR# marker is searched anywhere in the reply, and the error text runs up to the
		// next '#' or to the end.
		int err = r.indexOf( "ERR#" );
		if (err >= 0) { //errore riscontrato
			String inizio = r.substring( err + 4 );
			String er = "";
			int fine = inizio.indexOf( "#" );
			if (fine == -1) {
				er = inizio;
			} else {
				er = inizio.substring( 0, fine );
			}
			LOG.debug( "parsingResult(): errore eseguendo la stored procedure: "+ er );
			throw new Exception( "Errore eseguendo la stored procedure: "+ er );
		}
		//
		// Estrae i valori della risposta
		Hashtable n = new Hashtable();
		// StringTokenizer skips empty pieces, so repeated '#' characters produce no entries.
		StringTokenizer token = new StringTokenizer( r, sep );
		String item;
		int pos;
		while (token.hasMoreTokens()) {
			item = token.nextToken();
			pos = item.indexOf( "=" );
			n.put( item.substring( 0, pos ), item.substring( pos + 1 ) );
		}
		return n;
	}
	/**
	 * Null here means success or no reply. Callers see a failure only as a map whose ERR key holds
	 * the procedure's error text.
	 */
	private Hashtable parsingResultUpdate( Vector ris ) throws Exception {
		
		if (ris==null || ris.size()==0) {
			LOG.debug( "WARNING: Risultato della stored procedure nullo o vuoto" );
			return null;
		}
		String r = (String)ris.elementAt( 0 );
			
		if (r==null)
			return null;
		int err = r.indexOf( "ERR#" );
		if (err >= 0) { //errore riscontrato
			String inizio = r.substring( err + 4 );
			String er = "";
			int fine = inizio.indexOf( "#" );
			if (fine == -1) {
				er = inizio;
			} else {
				er = inizio.substring( 0, fine );
			}
			LOG.debug( "ERRORE eseguendo la stored procedure: "+ er );
      Hashtable rr = new Hashtable();
      rr.put( "ERR", er );
			return rr;
		}
		return null;
	}
	/**
	 * Normalises the operator code to exactly four characters: null gives "0000", "12" is
	 * right-padded to "1200", and "ABCDEF" is cut to "ABCD".
	 */
	public String getOperatore( String st ) throws Exception {
		String tmp = "";
		if (st==null) {
			tmp = "0000";
			return tmp;
		}
		if (st.length()<4) {
			StringBuffer b = new StringBuffer(st);
			for (int i=st.length(); i<4; i++)
				b.append('0');
			tmp = b.toString();
			return tmp;
		}
		tmp = st.substring(0,4);
		return tmp;
	}
	/**
	 * Splits on the first two '-' characters and pads the day and month, so "1971-9-2" becomes
	 * "02/09/1971". Null stays null, which add then encodes as an empty value.
	 */
	private String getItaDate( Object o ) {
		if (o==null)
			return null;
		String st = o +"";
		// 1971-09-12 => 12/09/1971
		int sep = st.indexOf("-");
		String year = st.substring(0,sep);
		st = st.substring(sep+1);
		sep = st.indexOf("-");
		String month = st.substring(0,sep);
		String day = st.substring(sep+1);
		return fill2(day)+"/"+fill2(month)+"/"+year;
	}
	/**
	 * Pads only one-character strings; longer strings are returned unchanged.
	 */
	private String fill2(String s) {
		if (s.length()==1)
			return "0"+s;
		return s;
	}
	//********************* TEST *****************
	public static void main(String argv[]) {
		new UslLivorno( );
		try {
			Hashtable test = new Hashtable();
			test.put("cod_usl","12");
		} catch (Exception e) {
			LOG.error("Ecc2: "+e);
		}
	}
}
