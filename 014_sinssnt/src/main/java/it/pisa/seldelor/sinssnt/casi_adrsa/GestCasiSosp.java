/*
 * Manages the rows of the caso_sospensione table, which are the suspensions of a case identified
 * by n_cartella, pr_data and id_caso. Inserts compute the next progr for that case key and, when
 * no code is given, take codice_evento from EveUtils. Inserts and updates then locate the stored
 * row by case key and codice_evento. Reads, counts and deletes build their SQL through
 * getSelAllSosp, extended with progr or a reference date. Every cursor-based method closes its
 * cursor either in the try body or, after a failure, in finally.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.DataWI;
import it.pisa.seldelor.util.ISASUtil;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GestCasiSosp {

	/**
	 * Gates mySystemOut; it starts true, so every debug message goes to standard output.
	 */
	private boolean myDebug = true;
	/**
	 * Prefix for the console messages of mySystemOut and of several catch blocks.
	 */
	private String nomeEJB = "GestCasiSosp";
	protected final Log LOG = LogFactory.getLog(this.getClass());
	ISASUtil util = new ISASUtil();
	private NtfEveSosp ntf_evSosp = new NtfEveSosp();
	/**
	 * Supplies the next codice_evento when an insert arrives without one.
	 */
	private EveUtils evUtl = new EveUtils();
	/**
	 * Prefix for the log tag built in presenzaAllSospCaso.
	 */
	private String ver = "1-";

	/**
	 * Stamps each suspension in vh with the shared case key, the operator from h and pr_data
	 * converted to java.sql.Date, then inserts it. The date conversion needs the yyyy-[m]m-[d]d
	 * text form. The running progr set here is always replaced inside inserisciSospensioneCaso by
	 * the next value read from the database.
	 */
	public void insertAllSospCaso(ISASConnection dbc, Vector<Hashtable<String, Object>> vh, Hashtable h) throws Exception, CariException {
		int progr=0;
		
		Enumeration<Hashtable<String, Object>> en = vh.elements();
		while (en.hasMoreElements()){
			progr++;
			Hashtable h1 = (Hashtable) en.nextElement();			
			h1.put("progr", progr+"");
			h1.put("n_cartella",(String)h.get("n_cartella")); 
			h1.put("pr_data",Date.valueOf((String)h.get("pr_data"))); 
			h1.put("id_caso", (String)h.get("id_caso"));
			h1.put("cod_operatore", h.get("cod_operatore"));
			
			inserisciSospensioneCaso(dbc,h1);
		}
		
	}
	
	
	/**
	 * Returns the stored row as reread by queryKey. Returns null without writing anything when no
	 * event code can be obtained. Every entry of h is copied into the new record before the event
	 * code and flag adjustments.
	 */
	public ISASRecord inserisciSospensioneCaso(ISASConnection dbc, Hashtable h) throws Exception, CariException {
		mySystemOut("inserisciSospensioneCaso H == "+h.toString());
		try {
			// calcolare il numero progressivo a partire dalla chiave...
			h.put("progr", getNextProgrSosp(dbc,h));

			ISASRecord dbrSos = dbc.newRecord("caso_sospensione");
			// Puts a default of "0" into h before the copy loop, so the record always receives a
			// flag_sended value.
			if (!h.containsKey("flag_sended"))
				h.put("flag_sended", "0");
			Enumeration n = h.keys();
			while (n.hasMoreElements()) {
				String e = (String) n.nextElement();
				dbrSos.put(e, h.get(e));
			}
			
			// Only a missing or empty-string code triggers allocation. The new code goes into both
			// the record and h, because queryKey later finds the row by it.
			if (!h.containsKey("codice_evento") || h.get("codice_evento").equals("")) {
				Integer codEve = evUtl.getProgrxEveSosp(dbc);
		        if (codEve == null) {
		          System.out.println("GestCasiSosp.inserisciSospensioneCaso(): progr da CHIAVI_LIBERE NON VALIDO");
		          return null;
		        } 
		        dbrSos.put("codice_evento", codEve);
		        h.put("codice_evento", codEve);
			}
			// A caller flag of "1" is stored as 2; any other value stays as copied from h.
			if (h.containsKey("flag_sended")) {
			  if (h.get("flag_sended").toString().equals("1"))
			    dbrSos.put("flag_sended", new Integer(2)); 
			} else {
			  dbrSos.put("flag_sended", new Integer(0));
			} 
			// operZonaConf is added to h after the copy loop, so it reaches the caller's table but
			// not the record. It falls back to the connection user when no operator is given.
			h.put("operZonaConf", (h.get("cod_operatore") == null) ? dbc.getKuser() : 
			    h.get("cod_operatore").toString());
			dbc.writeRecord(dbrSos);

			// se richiesto, rilegge il record appena scritto e riporta sosp_mod a "N"
			String sospMod = (String) h.get("sosp_mod");
			
			// When the caller passes sosp_mod S, the row is reread by its full key including
			// progr, set to N and written a second time.
			if ((sospMod != null) && (sospMod.trim().equals("S"))) {
				System.out.println("GestCasiSosp.inserisciSospensioneCaso() : aggiornamento sosp_mod");
				
				String sql = new StringBuffer()
						.append("select * from caso_sospensione ")
						.append("WHERE  n_cartella = ")
						.append(numSql(dbrSos.get("n_cartella")))
						.append(" AND pr_data = ").append(dbc.formatDbDate(dbrSos.get("pr_data").toString()))
						.append(" AND id_caso = ").append(numSql(dbrSos.get("id_caso")))
						.append(" AND progr = ").append(numSql(dbrSos.get("progr")))
						.toString();
				dbrSos = dbc.readRecord(sql);
				
				dbrSos.put("sosp_mod", "N");
				dbc.writeRecord(dbrSos);
				dbrSos = queryKey(dbc, h);
				
				return dbrSos;
			}
			// Rereads by case key and codice_evento, so the returned record reflects what the
			// database now holds.
			dbrSos = queryKey(dbc, h);
			return dbrSos;


		} 
		catch (CariException ce) { 
						
			// CariException is logged and rethrown unchanged before the generic handler below can
			// catch it.
			System.out.println("GestCasiSosp.inserisciSospensioneCaso() : eccezione in NOTIFICA EVENTO =["+
					ce+
					"] =====");
			throw ce; 
		} 
		catch (Exception e) { System.out.println("GestCasiSosp: inserisciSospensioneCaso(): ["+e+"]"); throw e; }

		
		
	}

	/**
	 * nvl turns a case with no rows into 0, so the first suspension of a case gets progr 1. The
	 * value comes back as text taken from the record.
	 */
	private String getNextProgrSosp(ISASConnection dbc, Hashtable h) throws ISASMisuseException, ISASPermissionDeniedException,
			DBMisuseException, DBSQLException {
		String ret;
		String sql = new StringBuffer()
				.append("select nvl(max(progr),0)+1 progr from caso_sospensione ")
				.append("where n_cartella = ")
				.append(numSql(h.get("n_cartella")))
				.append(" and pr_data = ")
				.append(dbc.formatDbDate(h.get("pr_data").toString())) 
				.append(" and id_caso = ")
				.append(numSql(h.get("id_caso")))
				.toString();

		ISASRecord rs = dbc.readRecord(sql);
		ret = rs.get("progr").toString();
		return ret;
	}
	
	
	
	
	/**
	 * Counts the case's suspensions still open at dt_conclusione, meaning dt_fine is empty or
	 * later than that date. Returns -1 when dt_conclusione fails DataWI.validaData, when the case
	 * key is incomplete, or when no cursor comes back. A result of 0 means the query ran but found
	 * nothing open.
	 */
	public int presenzaAllSospCaso(ISASConnection dbc,Hashtable hKey) throws Exception{
		String punto=ver+"presenzaAllSospCaso ";
		LOG.debug(punto+" dati che processo>>"+hKey+"<");
		int numeroCasiAmmiDimi=-1;
		
		String dtConclusione=ISASUtil.getValoreStringa(hKey, "dt_conclusione");
		if (DataWI.validaData(dtConclusione)){
			ISASCursor dbcurSosp = null;
			boolean done = false;
			
			try {
				String query=this.getSelAllSosp(dbc, hKey);
				if (ISASUtil.valida(query)){
					// The comparison is strict, so a suspension ending exactly on the conclusion
					// date is not counted.
					query += "    and (dt_fine is null or dt_fine > "+dbc.formatDbDate(dtConclusione)+") ";
					
					
					dbcurSosp = dbc.startCursor(query);
					if (dbcurSosp!=null){
						numeroCasiAmmiDimi=dbcurSosp.getDimension();
						dbcurSosp.close();
					}
				} 
				
				
				// done marks the cursor as already closed, so finally closes it only after a
				// failure.
				done = true;
				
			} catch (Exception e) { 				
				LOG.error(punto+":["+e+"]");				
				throw e; 
			} finally {
				if (!done) {
					if (dbcurSosp != null)
						dbcurSosp.close();
				}
			}
		}
		return numeroCasiAmmiDimi;
	}
	
	
	
	/**
	 * Deletes the case's suspensions one at a time, passing each fetched row's own values,
	 * including progr, to eliminaSospensioneCaso. Does nothing when the case key is incomplete.
	 */
	public void deleteAllSospCaso(ISASConnection dbc,Hashtable h) throws Exception, CariException {
		mySystemOut("deleteAllSospCaso H == "+h.toString());
		ISASCursor dbcurSos = null;
		boolean done = false;
		try {
			ISASRecord dbrSos=null;
			String selS = getSelAllSosp(dbc,h);
			if (!selS.trim().equals("")) {
				dbcurSos = dbc.startCursor(selS);				
				while (dbcurSos.next()) {					
					dbrSos = dbcurSos.getRecord();
		  
					Hashtable h_1 = dbrSos.getHashtable();
					eliminaSospensioneCaso(dbc, h_1);
				}
				dbcurSos.close();
			}
			done = true;
		} 
		catch (Exception e) { System.out.println(nomeEJB+": deleteAllSospCaso(): ["+e+"]"); throw e; }
		finally {
			if (!done) {
				if (dbcurSos != null)
					dbcurSos.close();
			}
		}
	}

	/**
	 * 
	 * @param dbc
	 * @param h:
	 * 			n_cartella, pr_data, id_caso, progr
	 * @throws Exception
	 * @throws CariException
	 */
	public void eliminaSospensioneCaso(ISASConnection dbc,Hashtable h) throws Exception, CariException {
		
		ISASRecord dbrSos=null;
		// Without progr the select is empty and nothing is deleted. Otherwise the row matching the
		// case key and progr is read and then removed.
		String selS1 = getSelSosp(dbc, h);
		if (!selS1.trim().equals("")) {				
			dbrSos = dbc.readRecord(selS1);			  
			dbc.deleteRecord(dbrSos);
		}
	}


	/**
	 * Returns ISASRecord objects ordered by newest dt_inizio first. Each record gets des_motivo,
	 * decoded from motivo against the tab_voci entries of code FTMOTSOS. An incomplete case key
	 * yields an empty vector.
	 */
	public Vector getVettSospCaso(ISASConnection dbc,Hashtable h) throws Exception {
		ISASCursor dbcurSos = null;
		boolean done = false;
		ISASRecord dbrSos=null;
		Vector vh= new Vector<Hashtable<String,Object>>();
		
		try {
			String selS = getSelAllSosp(dbc,h);
			if (!selS.trim().equals("")) {
				selS+=" order by dt_inizio desc ";
				dbcurSos = dbc.startCursor(selS);								
				while (dbcurSos.next()) {					
					dbrSos = dbcurSos.getRecord();
					String descMotivo = ISASUtil.getDecode( dbc, "tab_voci", "tab_cod", "tab_val",
							"FTMOTSOS", "" + dbrSos.get("motivo"), "tab_descrizione");
					dbrSos.put("des_motivo", descMotivo);
					vh.add(dbrSos);
				}
				dbcurSos.close();
			}
		
			done = true;
			return vh;
			
		} 
		catch (Exception e) { System.out.println(nomeEJB+": getVettSospCaso(): ["+e+"]"); throw e; }
		finally {
			if (!done) {
				if (dbcurSos != null)
					dbcurSos.close();
			}
		}
	}


	/**
	 *  A partire da una chiave caso cerca se è sospeso alla data indicata in input
	 * @param dbc
	 * @param h :
		 * N_CARTELLA  
		 * PR_DATA     
		 * ID_CASO     
		 * dtRif    
	 * @return Boolean
	 * @throws Exception
	 */
	public Boolean isSospAllaData(ISASConnection dbc, Hashtable h) throws Exception {
		// Any row whose start-to-end range covers dtRif makes the result true. A missing dtRif
		// gives false without querying.
		ISASCursor dbcurSos = null;
		boolean done = false;
		boolean isSosp = false;		
		try {
			String selS = getSelSospAllaData(dbc, h);
			if (!selS.trim().equals("")) {				
				dbcurSos = dbc.startCursor(selS);								
				isSosp = (dbcurSos != null && dbcurSos.getDimension() > 0) ? true : false;				
				if (dbcurSos != null)
					dbcurSos.close();
			}
			done = true;
			return new Boolean(isSosp);
		} 
		catch (Exception e) { System.out.println("GestCasiSosp: isSospAllaData(): ["+e+"]"); throw e; }
		finally {
			if (!done) {
				if (dbcurSos != null)
					dbcurSos.close();
			}
		}
	}
	
	
	
	
	/**
	 * ritorna il progressivo (int) a partire dalla tabella di sospensioni
	 * 
	 * in particoalre prende il maggiore e aggiunge 1
	 * 
	 * @param dbc ISASConnection
	 * @param h Hashtable contentente
	 * 			n_cartella String
	 * 			pr_data Date
	 * 			id_caso String
	 * @return int il progressivo calcolato
	 */
	public int getProgressivo(ISASConnection dbc, Hashtable h) throws Exception {
		// Uses the same max+1 rule as getNextProgrSosp but returns an int. If no record comes
		// back, the result is 1.
		int intProgressivo = 0;
		
		String myselect = "SELECT NVL(MAX(progr), 0) max_progr FROM caso_sospensione "
					+ "WHERE n_cartella = "
					+ numSql(h.get("n_cartella"))
					+ " AND pr_data = "
					+ dbc.formatDbDate("" + h.get("pr_data"))
					+ " AND id_caso = "
					+ numSql(h.get("id_caso"));

		ISASRecord dbr = dbc.readRecord(myselect);

		if (dbr != null) {
			intProgressivo = ISASUtil.getIntField(dbr, "max_progr");
		}

		intProgressivo = intProgressivo + 1;

		return intProgressivo;
	}
	
	
	
	
	/**
	 * Checks only that the three keys are present; their values still go through numSql and
	 * formatDbDate. The empty string returned on missing keys is the signal that callers test for.
	 */
	private String getSelAllSosp(ISASConnection dbc,Hashtable h) throws Exception{
		if (h.containsKey("n_cartella") && h.containsKey("pr_data") && h.containsKey("id_caso")) {
			return new StringBuffer()
				.append("SELECT * FROM caso_sospensione WHERE n_cartella = ")
				.append(numSql(h.get("n_cartella")))
				.append(" AND pr_data = ").append(dbc.formatDbDate(h.get("pr_data").toString()))
				.append(" AND id_caso = " ).append(numSql(h.get("id_caso")))
				.toString();
		} else {
			mySystemOut("getSelAllSosp: MANCANO parametri per select!!");
			return "";
		}
	}
	
	/**
	 * Narrows the case select to a single row by progr.
	 */
	private String getSelSosp(ISASConnection dbc, Hashtable h) throws Exception {
		if (!h.containsKey("progr")) {
			mySystemOut("getSelSosp: MANCA parametro per select!!");
			return "";
		} else {
			return new StringBuffer(getSelAllSosp(dbc,h))
				.append(" AND progr = " )
				.append(numSql(h.get("progr")))
				.toString();
		}
	}
	
	/**
	 * Both ends of the range are inclusive, so a suspension that starts or ends on dtRif counts as
	 * active on that day.
	 */
	private String getSelSospAllaData(ISASConnection dbc, Hashtable h) throws Exception {
		if (!h.containsKey("dtRif")) {
			mySystemOut("getSelSospAllaData: MANCA parametro per select!!");
			return "";
		} else {
			String dtRif = h.get("dtRif").toString();
			return new StringBuffer(getSelAllSosp(dbc, h))
					.append(" AND dt_inizio <= ")
					.append(dbc.formatDbDate(dtRif))
					.append(" AND ((dt_fine IS NULL)")
					.append(" OR (dt_fine >= ")
					.append(dbc.formatDbDate(dtRif))
					.append("))")
					.toString();
		}
	}
	
	
	
	/*****************************************************************
	 * queryKey() -  interroga la base dati sulla base dei campi chiave
	 *  		della tabella CASO_SOSPENSIONE 
	 *
	 * @param H : campi chiave
	 *		
	 ******************************************************************/
	public ISASRecord queryKey(ISASConnection dbc,Hashtable h) throws Exception {
		// If any of the four keys is missing, toString fails and the failure is reported as
		// CariException. The row is picked by codice_evento rather than by progr.
		mySystemOut(" queryKey() - H == "+h.toString() );
		String cartella = null;
		String pr_data = null;
		String caso = null;
		String codice_evento = null;
		try {
			cartella = h.get("n_cartella").toString();
			pr_data = h.get("pr_data").toString();
			caso = h.get("id_caso").toString();
			codice_evento = h.get("codice_evento").toString();
		}
		catch (Exception e) {
			System.out.println(nomeEJB+" queryKey() - manca chiave primaria! "+e);
			throw new CariException(" queryKey() - manca chiave primaria!");
		}
		try {
			String sel = new StringBuffer()
				.append("SELECT * FROM caso_sospensione WHERE  n_cartella = ")
				.append(numSql(cartella))
				.append(" AND pr_data = ").append(dbc.formatDbDate(pr_data))
				.append(" AND id_caso = ").append(numSql(caso))
				.append(" AND codice_evento = ").append(numSql(codice_evento))
				.toString();
			mySystemOut(" queryKey() - sel == " + sel);
			return dbc.readRecord(sel);
		}
		catch (Exception e) { System.out.println(nomeEJB+" ERRORE queryKey()  "+e); throw e ; }
	}

	
	private void mySystemOut(String msg) {
		if (myDebug)
			System.out.println(nomeEJB+": "+msg);
	}

	/**
	 * Normalizes a numeric value to plain decimal text for the SQL: " 007 " becomes 7 and 1E+3
	 * becomes 1000. Non-numeric text throws NumberFormatException.
	 */
	private static String numSql(Object v) {
		return new BigDecimal(v.toString().trim()).toPlainString();
	}
	
	
	
	/**
	 * Finds the row by case key and codice_evento, overwrites it with every entry of h, and
	 * returns the row reread after the writes. Returns null when no row matches. A missing key
	 * value surfaces as an exception from toString.
	 */
	public ISASRecord updateSospensione(ISASConnection dbc, Hashtable h) throws Exception, CariException {
		mySystemOut("updateSospensione H == "+h.toString());
		String cartella = null;
		String prdata = null;
		String idcaso = null;
		String codice_evento = null;
		ISASRecord sosp = null;
		try {
			
			cartella = h.get("n_cartella").toString();
			prdata = h.get("pr_data").toString();
			idcaso = h.get("id_caso").toString();
			codice_evento = h.get("codice_evento").toString();
			String sel = new StringBuffer()
				.append(" SELECT * FROM caso_sospensione WHERE n_cartella = ")
				.append(numSql(cartella))
				.append(" AND id_caso = ").append(numSql(idcaso))				
				.append(" AND pr_data = ").append(dbc.formatDbDate(prdata))
				.append(" AND codice_evento = ")
				.append(numSql(codice_evento))
				.toString();
			mySystemOut(nomeEJB+".updateSospensione () - sel == " + sel);
			sosp = dbc.readRecord(sel);
			
			if (sosp != null) {
				Enumeration en = h.keys();
				while(en.hasMoreElements()) {					
					String ch = en.nextElement().toString();					
					sosp.put(ch,h.get(ch));					
				}
				// sosp_mod is forced to S for the first write. The block below therefore always
				// runs and leaves the stored row at N after a second write.
				sosp.put("sosp_mod","S");
				mySystemOut(nomeEJB+".updateSospensione () - AMM SCRIVO == " + sosp.getHashtable().toString());
				// Uses the same flag mapping as on insert: "1" becomes 2, an absent flag becomes
				// 0, and other values stay as copied.
				if (h.containsKey("flag_sended")) {
				  if (h.get("flag_sended").toString().equals("1"))
				    sosp.put("flag_sended", new Integer(2)); 
				} else {
				  sosp.put("flag_sended", new Integer(0));
				} 
				dbc.writeRecord(sosp);
							
				// rilegge il record appena scritto e riporta sosp_mod a "N"
				if ((sosp.get("sosp_mod") != null) && (sosp.get("sosp_mod").toString().equals("S"))) {
					mySystemOut("aggiornamento sosp_mod");
					sosp = dbc.readRecord(sel);
						
					sosp.put("sosp_mod", "N");
					mySystemOut(nomeEJB+".updateSospensione () - " + sosp.getHashtable().toString());
						
					dbc.writeRecord(sosp);
					
				}
				
				// Final reread, so the caller sees the values after both writes.
				sosp = dbc.readRecord(sel);
				return sosp;
			} else
				return sosp;
		} 
		catch (Exception e) {
			System.out.println("GestCasiSosp: inserisciSospensioneCaso(): ["+e+"]");
			throw e;
		}
	}
	

	
}
