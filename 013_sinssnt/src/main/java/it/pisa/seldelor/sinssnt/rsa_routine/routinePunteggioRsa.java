/*
 * Locates the score table configured for the operator's zone and health-authority code and reads,
 * lists, inserts and updates rows in it. Every public operation first calls getTabPunteggio, which
 * maps cod_operatore in the request hashtable to a zone and reads a configuration row giving the
 * table name ("tabella") and a "config" value. When config is "empoli", queryKey fills the request
 * hashtable with the latest open project date, a social-scale score and an isogravity level. It
 * copies those values into the record so that getCalcoloPunteggioEmpoli can turn them into points.
 */
package it.pisa.seldelor.sinssnt.rsa_routine;

import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.casi_adrsa.ScaleVal;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class routinePunteggioRsa  {

	/**
	 * Prefix used in every log line and exception message written by this class.
	 */
	private static String nomeEJB = "routinePunteggioRsa ";
	
	public routinePunteggioRsa() {
	}

	/**
	 * Returns the rsa_tab_gestgrad row for the operator's zone and USL code as a hashtable, or
	 * null when no row matches. h must contain cod_operatore; if it is missing, the resulting
	 * exception is rethrown as an SQLException.
	 */
	public Hashtable getTabPunteggio(ISASConnection dbc, Hashtable h) throws SQLException,Exception 
	{
		Hashtable hR = null;
		try 
		{
			debugMessage(".getTabPunteggio " + h.toString());
			String strCodOperatore = h.get("cod_operatore").toString();
			// reperisco codice usl da tabella di configurazione CONF
			String usl = selectConf(dbc,"codice_usl");
			// reperisco la zona di cui fa parte l'utente con questo codice dalla tabella operatori
			String zona = getZonaFromOperatore(dbc,strCodOperatore);	
			String mysel = "SELECT * FROM rsa_tab_gestgrad " +
					" WHERE zona='" + quoteSql(zona) + "' and cod_usl='"+quoteSql(usl) +"'";
			System.out.println("getCritGrad mysel: "+mysel);
			ISASRecord dbr = dbc.readRecord(mysel); 
			if (dbr != null) hR = dbr.getHashtable();
			if (hR != null ) 
				debugMessage("sono ancora qua getCritGrad ... eh gia' " + hR.toString());
			else debugMessage("sono ancora qua getCritGrad ... eh gia' null");
			return hR;

		} 
		catch (Exception ex) 
		{ 
			throw new SQLException(nomeEJB + ".getTabPunteggio-->ERRORE NEL REPERIMENTO tab punteggio h=" + h.toString() +  " " + ex);
		}
	}
	/*
	 * reperisce la configurazione della tabella punteggio e costruisce il pezzo di query per il punteggio
	 * */
	public Hashtable getCritGrad(ISASConnection dbc, Hashtable h) throws SQLException,Exception 
	{
		// Adds a "punteggio" entry holding a select-list fragment. It is a correlated subquery
		// against the configured table that expects the outer query to alias its row as r and to
		// expose the same five key columns. nvl turns a missing score row into 0, and the column
		// is named punteggio_lista_f.
		Hashtable hR = getTabPunteggio(dbc, h);

		try 
		{
			//costruisco il pezzo di query relativo al punteggio
			if (hR != null && (hR.get("tabella")!= null && ! hR.get("tabella").toString().equals("")))
			{
				String pun=",nvl((select pun_totale from "+ hR.get("tabella")+ " p where" +
						" p.n_cartella = r.n_cartella" +
						" AND p.data = r.data" +
						" AND p.n_progetto = r.n_progetto" +
						" AND p.cod_obbiettivo =r.cod_obbiettivo" +
						" AND p.n_intervento = r.n_intervento" +
						" ) ,0)punteggio_lista_f ";
				hR.put("punteggio", pun);
			}
			//			FINE COSTRUZIONE PEZZO  DI QUERY 
			return hR;

		} 
		catch (Exception ex) 
		{ 
			throw new SQLException("getCritGrad-->ERRORE NEL REPERIMENTO criteri graduatoria  " + ex);
		}
	}


	/** 
	 * reperisce la zona dell'operatore dalla tabella operatori
	 * @param dbc
	 * @param strCodOperatore
	 * @return codice zona, stringa vuota se non trovato
	 * @throws SQLException
	 */
	private String getZonaFromOperatore(ISASConnection dbc, String strCodOperatore) throws SQLException {
		// An operator with no row, or with a null cod_zona, gives an empty zone, which then
		// matches only configuration rows whose zone is empty.
		try {
			String ret = "";
			String strQuery = "SELECT " +
					"cod_zona " +
					"FROM operatori " +
					"WHERE codice = '" + quoteSql(strCodOperatore) + "'";
			System.out.println(nomeEJB + "/getZonaFromOperatore/strQuery: " + strQuery);

			ISASRecord dbr = dbc.readRecord(strQuery);
			if (dbr != null && dbr.get("cod_zona")!=null)
				ret = (String) dbr.get("cod_zona");
			return ret;
		}
		catch(Exception ex) {
			throw new SQLException(nomeEJB + ".getZonaFromOperatore() " + ex);
		}
	}
	private String selectConf(ISASConnection dbc, String key) throws SQLException {
		// Returned when the conf row is missing or its conf_txt is null, so getTabPunteggio then
		// looks up the configuration under this code.
		String ret = "999";
		try {
			String mysel = "SELECT " +
					"conf_txt " +
					"FROM conf " +
					"WHERE conf_kproc='SINS' " +
					"AND conf_key='"+quoteSql(key)+"'";
			System.out.println(nomeEJB + "/selectConf/mysel: "+mysel);
			ISASRecord dbConf = dbc.readRecord(mysel);
			if (dbConf != null && dbConf.get("conf_txt")!=null)
				ret = (String) dbConf.get("conf_txt");
			return ret;
		}
		catch(Exception ex) {
			throw new SQLException(nomeEJB + ".selectConf()-->ERRORE NEL REPERIMENTO CHIAVE DAL CONF" + ex);
		}
	}
	/** 
	 * stampa su std-out
	 * @param msg = message string	
	 */
	private void debugMessage(String msg){
		System.out.println(msg);

	}
	private static String quoteSql(String s){
		// Doubles each single quote so the value can sit inside a quoted SQL literal; null is
		// returned unchanged.
		return s == null ? null : s.replace("'", "''");
	}
	private static String numSql(Object o){
		String s = o.toString().trim();
		// Parsing as BigDecimal throws on non-numeric text, so only numeric strings reach the
		// unquoted SQL comparisons; the trimmed original string is returned, not the parsed
		// number.
		new BigDecimal(s);
		return s;
	}
	private static String getVal(Object o){
		// Treats both null and the literal text "null" as empty; for example, " 12 " becomes "12".
		if (o==null) return "";
		if (o.toString().trim().equals("null")) return "";
		else return o.toString().trim();
	}
	/*
	 * restituisce l'unica riga della tabella punteggio relativa alla chiave passata
	 * */
	public ISASRecord queryKey(ISASConnection dbc, Hashtable h) throws SQLException
	{
		String cartella=null;
		String data=null;
		String progetto=null;
		String obiettivo=null;
		String interv=null;
		try {
			// All five key fields must be present; any missing one raises an exception here, which
			// is rethrown as an SQLException before the database is touched.
			cartella = h.get("n_cartella").toString();
			data = h.get("data").toString();
			progetto = h.get("n_progetto").toString();
			obiettivo = h.get("cod_obbiettivo").toString();
			interv = h.get("n_intervento").toString();
		} catch (Exception e) {
			System.out.println(nomeEJB +".queryKey queryKey, manca chiave primaria " + e);
			throw new SQLException(nomeEJB +".queryKey queryKey, manca chiave primaria " + e);
		}
		try
		{ 
			System.out.println(nomeEJB +  ".queryKey  h= " + h.toString());
			//stabilisco qual'è la tabella con cui lavorare
			Hashtable hP = getTabPunteggio(dbc, h);
			String tabella = "";
			ISASRecord dbr=null;
			if (hP != null && (hP.get("tabella")!= null && ! hP.get("tabella").toString().equals("")))
			{
				tabella = hP.get("tabella").toString();
				String myselect = "Select p.* from "+ tabella +  " p where " +
						" p.n_cartella = " + numSql(cartella) +
						" AND p.data = " + dbc.formatDbDate(data) +
						" AND p.n_progetto = " + numSql(progetto) +
						" AND p.cod_obbiettivo = '" + quoteSql(obiettivo) + "'"+
						" AND p.n_intervento = " + numSql(interv) ;
				System.out.println(nomeEJB +  ".queryKey sel= " + myselect);
				dbr = dbc.readRecord(myselect);
				// A configuration row with no "config" value raises an exception here, which is
				// rethrown by the outer catch.
				if (hP.get("config").toString().equals("empoli"))
				{
					//reperisco data progetto, punteggio scala sc_valsoc_adeamb e livello isogravita
					getValoriSkEmpoli(dbc, h);

					debugMessage("valori schede reperiti???: "+ h.toString() );
					
					// With no stored row but at least one scale value found, a new, unsaved record
					// for the table is created so the values can be returned. If neither value is
					// found, dbr stays null and the put calls below are skipped.
					if (dbr == null && (h.get("pun_skvalutaz")!= null || h.get("pun_isograv") != null))
					{
						dbr = dbc.newRecord(tabella);
					}
					if (h.get("pun_skvalutaz")!= null)
						dbr.put("valore_skvalutaz", h.get("pun_skvalutaz"));
					if (h.get("pun_isograv") != null)
						dbr.put("valore_isograv", h.get("pun_isograv"));
				}				
			}
			if (dbr != null)
				debugMessage(nomeEJB +  ".queryKey  dbr= " + dbr.getHashtable().toString());
			else debugMessage(nomeEJB +  ".queryKey  dbr= null");
			return dbr;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SQLException (nomeEJB +  ".queryKey Errore eseguendo una queryKey()  ");
		}

	}
	/**
	 * getPrData must run first: the other two lookups read pr_data from h and do nothing when it
	 * is absent.
	 */
	private void getValoriSkEmpoli(ISASConnection dbc, Hashtable h) throws SQLException {
		try {
			getPrData(dbc, h);
			getSkSoc(dbc, h);
			getIsogr(dbc, h);
			debugMessage(nomeEJB + ".getValoriSkEmpoli FINE " + h.toString());
		}
		catch (Exception ex) {
			throw new SQLException(nomeEJB + ".getValoriSkEmpoli() " + ex);
		}
	}
	private ScaleVal gest_scaleVal = new ScaleVal();

	private void getPrData(ISASConnection dbc,Hashtable h)throws Exception{

		try{

			// Selects the open project (pr_data_chiusura null) with the latest pr_data for the
			// folder and stores that date in h as pr_data.
			String sel = "select * from progetto where n_cartella="+ numSql(h.get("n_cartella"))+ " and pr_data_chiusura is null "+ " and pr_data="+
			" (SELECT MAX (pr_data) FROM progetto p2"+ " WHERE p2.n_cartella="+ numSql(h.get("n_cartella"))+ " and pr_data_chiusura is null ) ";

			debugMessage(nomeEJB + ".getProgetto " + sel);


			ISASRecord dbrV = dbc.readRecord(sel);
			if( dbrV != null)
				h.put("pr_data", dbrV.get("pr_data"));
		}
		catch(Exception e){
			e.printStackTrace();
			throw new SQLException(nomeEJB + ".getSkSoc() ERRORE " );
		}

	} 
	private void getSkSoc(ISASConnection dbc,Hashtable h)throws Exception{

		try{
			if(h.get("pr_data")!= null && !h.get("pr_data").equals("")){
				// Passes the folder, the project date and the scale name sc_valsoc_adeamb to
				// ScaleVal.getMaxScala, and stores the returned record's punteggio field as
				// pun_skvalutaz.
				ISASRecord dbrMaxAdeAmb = gest_scaleVal.getMaxScala(dbc, h.get("n_cartella").toString(), h.get("pr_data").toString(), "", "", "sc_valsoc_adeamb");

				if(dbrMaxAdeAmb != null && dbrMaxAdeAmb.get("punteggio")!= null  )
					h.put("pun_skvalutaz",dbrMaxAdeAmb.get("punteggio") );
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw new SQLException(nomeEJB + ".getSkSoc() ERRORE " );
		}
	}
	private void getIsogr(ISASConnection dbc,Hashtable h)throws Exception{

		try{
			if (h.get("pr_data") == null  || h.get("pr_data").equals("")) 
			{
				return;
			}
			// Takes the puauvm row with the highest pr_progr for this folder and project date, and
			// stores its liv_isogravita as pun_isograv.
			String sel = "select * from puauvm  WHERE n_cartella = "+numSql(h.get("n_cartella")) + " AND pr_data = "+ dbc.formatDbDate(h.get("pr_data").toString())+
			" and pr_progr="+
			"(SELECT MAX(pr_progr) max_progr FROM puauvm"+ " WHERE n_cartella = "+numSql(h.get("n_cartella"))+ " AND pr_data = "+
			dbc.formatDbDate(h.get("pr_data").toString())+  " )" ;

			debugMessage(nomeEJB + ".getIsogr() sel " + sel);


			ISASRecord dbr = dbc.readRecord(sel);
			if(dbr != null && dbr.get("liv_isogravita")!= null)
				h.put("pun_isograv",dbr.get("liv_isogravita") );
		}
		catch(Exception e){
			e.printStackTrace();
			throw new SQLException(nomeEJB + ".getIsogr() ERRORE " );
		}

	}

	/**
	 * Both values must be Integer when present, because of the casts; a missing value counts as 0.
	 * Example: isogravity level 3 gives 8 and a scale score of 12 gives 20, for 28 in total.
	 */
	public int getCalcoloPunteggioEmpoli(ISASRecord dbr)  throws Exception{
		
		int iso=0;
		int sk = 0;
		
		if (dbr.get("valore_isograv") != null)
			iso = getIsogravita(((Integer)dbr.get("valore_isograv")).intValue());
		if(dbr.get("valore_skvalutaz") != null)
			sk = getValSK(((Integer)dbr.get("valore_skvalutaz")).intValue());
		
		return iso+sk;
	}
	private int getIsogravita(int iso) {

		int val_iso = 0;
		// Maps levels 0–5 to 0, 3, 5, 8, 12 and 15; any other level falls through and gives 0.
		switch(iso){
			case 0: val_iso=0;
				break;
			case 1:val_iso=3;
				break;
			case 2:val_iso=5;
				break;
			case 3:val_iso=8;
				break;
			case 4:val_iso=12;
				break;
			case 5:val_iso=15;
				break;
		}
		return val_iso;
	}
	private int getValSK(int p_val) {
		// Lower scale scores earn more points: 0–9 gives 25, 10–15 gives 20 and 16–19 gives 18,
		// while negative values or scores of 20 and above give 0.
		if(p_val>=0 && p_val<=9)
			p_val = 25;
		else if( p_val >= 10 && p_val <= 15 )
			p_val = 20;
		else if( p_val >= 16 && p_val <= 19 )
			p_val = 18;
		else p_val = 0;

		return p_val;
	}


	/*
	 * reperisce tutte le righe della tabella punteggio
	 * */

	public Vector query(ISASConnection dbc, Hashtable h) throws SQLException 
	{ 
		// done stays false only when an exception escapes, telling the finally block to close the
		// cursor.
		boolean done=false;
		ISASCursor dbcur=null;
		try
		{
			Vector vdbr=null;
			System.out.println(nomeEJB +  ".query  h= " +	h.toString());

			Hashtable hP = getTabPunteggio(dbc, h);
			String tabella = "";


			// With no table configured, no cursor is opened and null is returned instead of an
			// empty Vector.
			if (hP != null && (hP.get("tabella")!= null && ! hP.get("tabella").toString().equals("")))
			{

				tabella = hP.get("tabella").toString();
				String myselect = "Select  p.* from "+tabella+" p";


				System.out.println(nomeEJB +  ".query : " + myselect);
				dbcur = dbc.startCursor(myselect);


				vdbr = dbcur.getAllRecord();
			}

			if (dbcur != null)
				dbcur.close();
			done=true;
			return vdbr;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SQLException (nomeEJB +  ".query Errore eseguendo una query()  ");
		}
		finally 
		{
			if (done==false) 
			{
				try
				{
					dbcur.close();
				}
				catch(Exception e1){System.out.println(e1);}
			}
		}
	}
	public ISASRecord insert(	ISASConnection dbc, 
			Hashtable h) throws DBRecordChangedException, ISASPermissionDeniedException,SQLException{

		boolean done=false;
		ISASRecord dbr;
		try
		{	
			Hashtable hP = getTabPunteggio(dbc, h);
			String tabella = "";
			dbr = null;
			if (hP != null && (hP.get("tabella")!= null && ! hP.get("tabella").toString().equals("")))
			{
				tabella = hP.get("tabella").toString();
				dbr = dbc.newRecord(tabella);
				// Every entry of h, including request-only keys such as cod_operatore, is copied
				// into the new record as a column value.
				Enumeration n = h.keys();
				while (n.hasMoreElements()) 
				{
					String e = (String)n.nextElement();
					dbr.put(e, h.get(e));
				}
				dbc.writeRecord(dbr);
				// Reads the row back through queryKey, so for the empoli configuration the
				// returned record also carries the scale values. It is null when no table is
				// configured.
				dbr = queryKey(dbc, h);
			}
		}catch(DBRecordChangedException e) 
		{
			e.printStackTrace();
			throw e;
		}catch(ISASPermissionDeniedException e) 
		{
			e.printStackTrace();
			throw e;
		}
		catch(Exception e1) 
		{
			System.out.println(e1);
			throw new SQLException(nomeEJB + "insert: Errore eseguendo una insert() - " + e1);
		}
		done=true;
		return dbr;
	}
	/*
	 * scrive il punteggio sulla tabella punteggio, poi lo restituisce al chiamante
	 * */
	public ISASRecord insertPunteggio(	ISASConnection dbc, 
			Hashtable h) throws DBRecordChangedException, ISASPermissionDeniedException,SQLException{


		try
		{	
			// queryKey has already copied the Empoli scale values into the record, or created a
			// new record when none was stored. Writing it saves those values; when queryKey
			// returns null, nothing is written.
			ISASRecord  dbr = queryKey(dbc, h);
			if( dbr != null)
				dbc.writeRecord(dbr);

			return dbr;
		}catch(DBRecordChangedException e) 
		{
			e.printStackTrace();
			throw e;
		}catch(ISASPermissionDeniedException e) 
		{
			e.printStackTrace();
			throw e;
		}
		catch(Exception e1) 
		{
			System.out.println(e1);
			throw new SQLException(nomeEJB + "insert: Errore eseguendo una insert() - " + e1);
		}
	}

	public ISASRecord update(ISASConnection dbc,ISASRecord dbr) throws DBRecordChangedException,ISASPermissionDeniedException,SQLException
	{	
		try
		{	
			dbc.writeRecord(dbr);
			// The re-read uses the record's own fields, so the record must also hold cod_operatore
			// for getTabPunteggio, besides the five key columns.
			dbr=queryKey(dbc,dbr.getHashtable());

			return dbr;

		}
		catch(DBRecordChangedException e) {
			e.printStackTrace();
			throw e;
		}
		catch(ISASPermissionDeniedException e) {
			e.printStackTrace();
			throw e;
		}
		catch(Exception e1) 
		{
			System.out.println(e1);
			throw new SQLException(nomeEJB + ".queryKey Errore eseguendo una update() - "+e1);
		}

	}

}
