/*
 * Reads, inserts, updates and deletes a presa carico row in one of several tables chosen by the
 * "ubicazione" code, and copies selected fields between rp_presacarico and the skinf, skmedico and
 * skmmg sheets in both directions. Each CRUD call first goes through selezionaTabella, which also
 * writes the normalized "ubicazione" back into the caller's Hashtable. It then goes through
 * queryKey, which reads the row by n_cartella, pr_data and id_caso. A write error that carries an
 * "ORA-20nnn" code is mapped to a message loaded from sins_proc_tab_err and raised as
 * CariException after the row is re-read. After an insert, a case suspension is recorded when the
 * ABIL_HSP_IN_SINS setting is "SI" and an open hsp_scheda exists. The field-copy methods share
 * aggRec, which pairs source and destination column names by array position.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.DataWI;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;

import java.sql.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GestPresaCarico {

    private final Log LOG = LogFactory.getLog(getClass());
	
	/**
	 * Gates every printError call; as set here, all diagnostic messages go to standard output.
	 */
	private boolean mydebug = true;
	private NtfEvePresaCar ntf_evPreCar = new NtfEvePresaCar();
	/**
	 * Used to derive ubicazione when the input lacks it, and to load the case whose dates
	 * aggDtPreCarCaso updates.
	 */
	private GestCasi gestore_casi = new GestCasi();
	/**
	 * Used only by inserisciSospCaso to check for, number and insert a case suspension.
	 */
	private GestCasiSosp gestCasoSosp = new GestCasiSosp();
	private EveUtils evUtl = new EveUtils();
	/**
	 * Formats both dates compared in aggDtSegnCaso.
	 */
	NumberDateFormat ndf = new NumberDateFormat();
	
	//PARAMETRI DI CONFIGURAZIONE
	private final String KEYCONF_ABIL_HSP_IN_SINS = "ABIL_HSP_IN_SINS";
	
	//CODIFICHE TABELLE
	private final String TABVOCI_TPCONT_DAYHOSP = "1";
	/**
	 * This value and the next are written into the suspension that inserisciSospCaso creates, as
	 * its motivo and tipo_percorso.
	 */
	private final String TABVOCI_MOTSOS_RIC_STRUTASS = "3";
	private final String TP_PERCORSO_SOSP_AD = "1";
	
	//campi sorgente/destinazione corrispondenti per posizione
	private String[] arrNmFldSkInf = new String[]{
		  "ski_dtpresacarico","ski_tipocura"
		,"ski_motivo","ski_motivo1","ski_motivo2","ski_inviato"};
	/**
	 * Position k of arrNmFldSkInf pairs with position k here, e.g. index 0 ski_dtpresacarico with
	 * dt_presa_carico and index 5 ski_inviato with provenienza. The same pair is used skinf to
	 * rp_presacarico and back, so both arrays must keep equal length and order.
	 */
	private String[] arrNmFldRpPresaCar = new String[]{
		  "dt_presa_carico","tipologiacura"
		,"motivo1","motivo2","motivo3","provenienza"};
	private String[] arrNmFldSkMed = new String[]{
		  "skm_tipocura"};
	/**
	 * One-element pair: skm_tipocura maps to tipologiacura, used in both directions between
	 * skmedico and rp_presacarico.
	 */
	private String[] arrNmFldRpPresaCarSkMed = new String[]{
		  "tipologiacura"};
	private String[] arrNmFldSkMMG = new String[]{
		  "skmmg_segnalatore"};
	/**
	 * One-element pair: skmmg_segnalatore maps to richiedente, used in both directions between
	 * skmmg and rp_presacarico.
	 */
	private String[] arrNmFldRpPresaCarSkMMG = new String[]{
		  "richiedente"};
	private String ver = "1-" + getClass().getName();
	
	//KEY FIELDS del caso
	public static final String CTS_CASO_GENERATO_DA = "generato_da";
	public static final String CTS_CASO_GENERATO_DA_PRESA_CARICO = "PC";
	public static final String CTS_CASO_GENERATO_DA_RICLASSIFICAZIONE = "RF";
	
	/**
	 * Builds the key SELECT for the table chosen by ubicazione and returns null when no row
	 * matches. Each numeric key passes through valoreNumerico, so a missing or non-numeric
	 * n_cartella, id_caso or tipouvg throws before any query runs.
	 */
	public ISASRecord queryKey(ISASConnection dbc,Hashtable h) throws Exception{
		printError("queryKey " + h.toString());
		String tabella = "";
		String tipouvg = "";
		try{
			try{
				tabella = selezionaTabella(dbc,h);
				// The String comparison works because selezionaTabella has just stored ubicazione
				// back as a string. Only rp_presacarico (code 3) gets the extra tipouvg filter,
				// e.g. tipouvg "02" appends " and tipouvg = 2".
				if (h.get("ubicazione").equals(Integer.toString(3))){
					tipouvg = " and tipouvg = " + valoreNumerico(h.get("tipouvg"));
				}
			}catch(Exception e){
				System.out.println("==== GestPresaCarico.queryKey(): manca ubicazione === eccezione=[" + e + "] =====");
				throw e;
			}
			
			StringBuffer sb = new StringBuffer("SELECT * FROM ");
			sb.append(tabella);
			sb.append(" WHERE n_cartella = ");
			sb.append(valoreNumerico(h.get("n_cartella")));
			sb.append(" AND pr_data = ");
			sb.append(dbc.formatDbDate(h.get("pr_data").toString()));
			sb.append(" AND id_caso = ");
			sb.append(valoreNumerico(h.get("id_caso")));
			sb.append(tipouvg);
			String myselect = sb.toString();
			
			printError("select " + tabella + " -- " + myselect);
			ISASRecord dbr = null;
			dbr = dbc.readRecord( myselect );
			// Only rows found in rt_presacarico get the ss1, ss2 and patologia descriptions added.
			if ( dbr != null && h.get("ubicazione").toString().equals(Integer.toString(1))){ //recupera la descrizione delle patologie RT
				decodePatologie(dbc,dbr);
			}
			return dbr;
			
		}catch(Exception e){
			System.out.println("==== GestPresaCarico.queryKey() " + tabella + ": eccezione=[" + e + "] =====");
			throw e;
		}		
	}

	
	/**
	 * Writes every key of h as a column, including the normalized ubicazione, and adds the current
	 * user as cod_op_ins. A failed write does not stop the method at once: the row is re-read, the
	 * optional suspension step runs, and only then is a CariException thrown.
	 */
	public ISASRecord insert(ISASConnection dbc,Hashtable h) throws Exception, CariException{
		printError("INSERT h = " + h.toString());
		String tabella = "";
		// Loaded before the write so that an ORA-20 code from a failed write can be turned into a
		// readable message.
		Hashtable err_msgs = getErrorMessages(dbc);
		try{
			try{
				tabella = selezionaTabella(dbc,h);
			}catch(Exception e){
				System.out.println("==== GestPresaCarico.insert(): manca ubicazione === eccezione=[" + e + "] =====");
				throw e;
			}
			
			
			ISASRecord dba = dbc.newRecord(tabella);
			
			Enumeration en = h.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				dba.put(key, h.get(key));				
			}
			dba.put("cod_op_ins", dbc.getKuser());
			
			printError("****** insert VADO A SCRIVERE nella tabella " + tabella + ": " + dba.getHashtable().toString());
			
			String msgError = "";
			try{
				dbc.writeRecord(dba);
			}catch(DBSQLException e){
				msgError=e.getSQLMessage();
				printError(msgError);
				// Keeps only the nine characters starting at ORA-20, e.g. "...ORA-20105: ..."
				// becomes "ORA-20105", the key form built by getErrorMessages. A message without
				// ORA-20 stays whole and therefore usually falls to the generic error below.
				if (msgError.indexOf("ORA-20")!=-1){
					printError("index = " + msgError.indexOf("ORA-20"));
					printError("chiave = " + msgError.substring(msgError.indexOf("ORA-20"),msgError.indexOf("ORA-20")+9) );
					msgError = msgError.substring(msgError.indexOf("ORA-20"),msgError.indexOf("ORA-20")+9) ;
				}
				printError(msgError);
			}
			// The re-read returns the row as stored, including columns the database fills in. It
			// can be null after a failed write, hence the null checks below.
			ISASRecord dbret = queryKey(dbc,h);
			LOG.debug("presacarico inserita: dbr = " + (dbret != null ? dbret.getHashtable().toString() : null));
			if ( h.get("ubicazione").toString().equals(Integer.toString(1))){ //recupera la descrizione delle patologie RT
				decodePatologie(dbc,dbret);
			}
			
            //Lettura della configurazione: chiave ABIL_HSP_IN_SINS con valore "SI"
            Hashtable hConf = EveUtils.leggiConf(dbc, null,
                                new String[]{KEYCONF_ABIL_HSP_IN_SINS});
            String confTxt = (String)hConf.get(KEYCONF_ABIL_HSP_IN_SINS);
            // Only the exact text SI, ignoring surrounding spaces, enables the HSP check; a
            // missing key leaves it off.
            boolean confAbilHSP = (confTxt!=null && confTxt.trim().equals("SI"));
                            
            //Se esiste una scheda HSP aperta (skm_data_chiusura nulla)
            //si censisce una SOSPENSIONE CASO con motivo = ricovero in struttura
            //e tipo percorso = assistenza domiciliare
            if (confAbilHSP && dbret != null && existsSkHSP(dbc,dbret)) {
                inserisciSospCaso(dbc, dbret);
            }
			
			// Codes found in sins_proc_tab_err yield their stored description; any other write
			// failure yields the generic insert message.
			if (!msgError.equals("")){
				if (err_msgs.get(msgError) != null){
					throw (new CariException("Attenzione: Evento di Presa in carico non comunicato. " + err_msgs.get(msgError).toString()));
				}
				else{
					throw (new CariException("Attenzione: Errore durante l'inserimento della presa in carico."));
				}
			}else{
				return dbret;	
			}
		}catch(CariException e){
			System.out.println("==== GestPresaCarico.insert(): eccezione in NOTIFICA EVENTO =[" + e + "] =====");
			throw e;
		}catch(Exception e){
			System.out.println("==== GestPresaCarico.insert() tabella " + tabella + ": eccezione=[" + e + "] =====");
			throw e;
		}
	}

	
	/**
	 * Maps each error code above 100 to its description under the key "ORA-20" plus the code. For
	 * example, errore_cod 105 gives "ORA-20105", which is nine characters, the same length insert
	 * and update cut from the SQL message.
	 */
	private Hashtable getErrorMessages(ISASConnection dbc) throws DBSQLException, DBMisuseException, ISASMisuseException, ISASPermissionDeniedException{
		Hashtable ret = new Hashtable();
		ISASRecord dbr = null;
		String sql = "select * from sins_proc_tab_err where errore_cod >100";
		ISASCursor dbcur = dbc.startCursor(sql);
		if(dbcur!=null && dbcur.getDimension()>0){
			while(dbcur.next()){
				dbr = dbcur.getRecord();
				ret.put("ORA-20" + dbr.get("errore_cod").toString(),dbr.get("errore_descr").toString());
			}
		}
		dbcur.close();
		return ret;
	}
	
	/**
	 * Metodo che controlla se un dato dalla hashtable h è uguale a lo stesso di un dbr.
	 * Attenzione: se nessun dei due contiene il dato ritornerà vero
	 * */
	private boolean valori_uguali(String chiave,Hashtable h,ISASRecord dbr) throws ISASMisuseException{
		try{
			// Values are compared through toString, so an Integer 5 and a String "5" count as
			// equal.
			if (h.get(chiave) != null && dbr.get(chiave) != null){
				if (h.get(chiave).toString().equals(dbr.get(chiave).toString())){
					return true;
				}else{
					return false;
				}
			}
			else if (h.get(chiave) == null && dbr.get(chiave) == null){
				return true;
			}
			else{
				 return false;
			}
			
		}catch(ISASMisuseException e){
			System.out.println("==== GestPresaCarico.insert(): eccezione=[" + e + "] =====");
			throw e;
		}
	}
	
	
	/**
	 * Reads the current row by key, overlays h onto it, resets flag_sended, then writes and
	 * re-reads. The key must match a row, because dbr is used without a null check. Unlike insert,
	 * a write error whose code has no stored message is only logged, and the re-read row is
	 * returned.
	 */
	public ISASRecord update(ISASConnection dbc,Hashtable h) throws Exception, CariException{
		printError("update -- " + h.toString());
		String flag_sended = "";
		Hashtable err_msgs = getErrorMessages(dbc);
		try{
			ISASRecord dbr = queryKey(dbc,h);
		
			// flag_sended is read only for rp_presacarico (ubicazione 3). For other tables it
			// stays empty, and the record gets "0" below.
			if ( h.get("ubicazione").equals(Integer.toString(3)) ){
				flag_sended = dbr.get("flag_sended").toString();
		    }
			printError("flag_sended -- " + flag_sended);
			boolean fareUpdate = false;
			Enumeration e_h = h.keys();
			// The stored row's key set is taken before h is copied in, so the second loop walks
			// the columns as read.
			Enumeration e_dbr = dbr.getHashtable().keys();
			
			while (e_h.hasMoreElements()) {		
				String chiave = e_h.nextElement().toString();
				dbr.put(chiave,h.get(chiave));
			}
			// For a column that h lacks, h.get returns null, so the value put for that column is
			// null.
			while (e_dbr.hasMoreElements()) {	
				String chiave = e_dbr.nextElement().toString();
				if(!h.containsKey(chiave)){
					dbr.put(chiave,h.get(chiave));
				}
			}
			
			String msgError = "";
			
			// A row already marked 1, 2 or 3 is marked 2 after the change; any other value,
			// including empty, becomes 0.
			if ( flag_sended.equals("1") || flag_sended.equals("2") || flag_sended.equals("3")){
				dbr.put("flag_sended","2");
			}else{
				dbr.put("flag_sended","0");
			}

            //Se la dt_presa_carico in input è una data valida viene memorizzata nel record
            String dtPresaCarico = ISASUtil.getValoreStringa(h, "dt_presa_carico");
            if (DataWI.validaData(dtPresaCarico)) {
                dbr.put("dt_presa_carico", dtPresaCarico);
            }

            printError("update, record che scrivo: " + dbr.getHashtable().toString());
			
			try{
				dbc.writeRecord(dbr);
			}catch(DBSQLException e){
				msgError=e.getSQLMessage();
				printError(msgError);
				if (msgError.indexOf("ORA-20")!=-1){
					printError("index = " + msgError.indexOf("ORA-20"));
					printError("chiave = " + msgError.substring(msgError.indexOf("ORA-20"),msgError.indexOf("ORA-20")+9) );
					msgError = msgError.substring(msgError.indexOf("ORA-20"),msgError.indexOf("ORA-20")+9) ;
				}
				printError(msgError);
			}
			
			// dbr1 is used directly, so the key in h must still match a row after the write.
			ISASRecord dbr1 = queryKey(dbc,h);
			printError("DBR (update): " + dbr1.getHashtable().toString());
			if ( h.get("ubicazione").toString().equals(Integer.toString(1))){ //recupera la descrizione delle patologie RT
				decodePatologie(dbc,dbr1);
			}
			
			// Only codes listed in sins_proc_tab_err turn into a CariException here.
			if (!msgError.equals("")){
			  if(err_msgs.get(msgError)!=null){
				throw (new CariException("Attenzione: Evento di Presa in carico non comunicato. " + err_msgs.get(msgError).toString()));
			  }
			}
			return dbr1;
			
		}catch(CariException e){
			System.out.println("==== GestPresaCarico.update(): eccezione in NOTIFICA EVENTO =[" + e + "] =====");
			throw e;
		}catch(DBRecordChangedException e){
			System.out.println("==== GestPresaCarico.update() : eccezione=[" + e + "] =====");
			throw e;
		}catch(ISASPermissionDeniedException e){
			System.out.println("==== GestPresaCarico.update() : eccezione=[" + e + "] =====");
			throw e;
		}catch(Exception e){
			System.out.println("==== GestPresaCarico.update() : eccezione=[" + e + "] =====");
			throw e;
		}
	}
	
	//	inp h:=n_cartella,pr_data,id_caso,ubicazione
	public void delete(ISASConnection dbc,Hashtable h) throws Exception{
		// The row is located through queryKey, so h needs the same keys, plus ubicazione or a case
		// to derive it from. When nothing matches, nothing is deleted.
		printError("delete");
		try{
			ISASRecord dbr = queryKey(dbc,h);
			if (dbr!=null) dbc.deleteRecord(dbr);	
		}catch(DBRecordChangedException e){
			System.out.println("==== GestPresaCarico.delete(): eccezione=[" + e + "] =====");
			throw e;
		}catch(ISASPermissionDeniedException e){
			System.out.println("==== GestPresaCarico.delete(): eccezione=[" + e + "] =====");
			throw e;
		}catch(Exception e){
			System.out.println("==== GestPresaCarico.delete(): eccezione=[" + e + "] =====");
			throw e;
		}
	}
	
	/**
	 * Copies skinf fields into the tipo_op '02' rp_presacarico row with the same n_cartella and
	 * pr_data, provided its case has origine 1 and was open on ski_data_apertura. It then aligns
	 * that case's dates.
	 */
	public void aggRpPresaCarFromSkInf(ISASConnection dbc, Hashtable h_ski)
			throws Exception {
		try {
			String cart = valoreNumerico("" + h_ski.get("n_cartella"));
			String strDtSkVal = "" + h_ski.get("pr_data");
			String dtRif = "" + h_ski.get("ski_data_apertura");
			// A case counts as open when dt_presa_carico is on or before the sheet date and
			// dt_conclusione is null or on or after it. For example, a sheet opened 10/05 matches
			// a case taken on 01/05 and concluded 20/05, but not one concluded 09/05.
			String sel = "SELECT p.* FROM rp_presacarico p WHERE p.n_cartella = "
					+ cart
					+ " AND p.pr_data = "
					+ dbc.formatDbDate(strDtSkVal)
					+ " AND p.tipo_op = '02'"
					+ " AND EXISTS (SELECT c.* FROM caso c"
					+ " WHERE c.n_cartella = p.n_cartella"
					+ " AND c.pr_data = p.pr_data"
					+ " AND c.id_caso = p.id_caso"
					+ " AND c.origine = "
					+ 1
					+ " AND c.dt_presa_carico <= "
					+ dbc.formatDbDate(dtRif)
					+ " AND ((c.dt_conclusione IS NULL)"
					+ " OR (c.dt_conclusione >= "
					+ dbc.formatDbDate(dtRif)
					+ "))" + ")";
			System.out.println("SELECT AGGSKINF_DA_PRESACARICO: " + sel);
			// aggRec returns the row as re-read after the write, or null when no row matched; in
			// that case the case dates are left unchanged.
			ISASRecord dbrRpPC = aggRec(dbc, sel, h_ski, arrNmFldSkInf, arrNmFldRpPresaCar);
			if (dbrRpPC != null) {
        //Aggiorna la data di presa carico del caso
        aggDtPreCarCaso(dbc, dbrRpPC);
			}
		} catch (Exception e1) {
			System.out.println("==== GestPresaCarico.aggRpPresaCarFromSkInf(): eccezione=[" + e1 + "] =====");
			throw e1;
		}
	}
	
	/**
	 * Uses the same lookup as aggRpPresaCarFromSkInf, but for the tipo_op '03' row matched on
	 * skm_data_apertura, and copies only skm_tipocura to tipologiacura.
	 */
	public void aggRpPresaCarFromSkMed(ISASConnection dbc, Hashtable h_skm) throws Exception{
	    
	    try {
	        String cart = valoreNumerico("" + h_skm.get("n_cartella"));
	        String strDtSkVal = "" + h_skm.get("pr_data");

	        String dtRif = "" + h_skm.get("skm_data_apertura");
	        String sel = "SELECT p.* FROM rp_presacarico p WHERE p.n_cartella = " 
	            + cart 
	            + " AND p.pr_data = " + dbc.formatDbDate(strDtSkVal)
	            + " AND p.tipo_op = '03'"
	            + " AND EXISTS (SELECT c.* FROM caso c"
	              + " WHERE c.n_cartella = p.n_cartella"
	              + " AND c.pr_data = p.pr_data"
	              + " AND c.id_caso = p.id_caso"
	              + " AND c.origine = " + 1
	              + " AND c.dt_presa_carico <= " + dbc.formatDbDate(dtRif)
	              + " AND ((c.dt_conclusione IS NULL)"
	                + " OR (c.dt_conclusione >= " + dbc.formatDbDate(dtRif) + "))" 
	              + ")";
	        
	        System.out.println("SELECT AGGSKMED_DA_PRESACARICO: " + sel);
	        // A tipocura of "0" skips the update. The value must be present, since toString is
	        // called on it.
	        if (!h_skm.get("skm_tipocura").toString().equals("0"))
	        	aggRec(dbc, sel, h_skm, arrNmFldSkMed, arrNmFldRpPresaCarSkMed);
	    } catch (Exception e1) {
	      System.out.println("==== GestPresaCarico.aggRpPresaCarFromSkInf(): eccezione=[" + e1 + "] =====");
	      throw e1;
	    }
	}
	
	/**
	 * Copies skmmg_segnalatore into richiedente of the tipo_op '99' row. Unlike the other two
	 * lookups, the case filter has no bound on dt_presa_carico; it only requires dt_conclusione to
	 * be null or on or after mmg_pr_data.
	 */
	public void aggRpPresaCarFromSkMMG(ISASConnection dbc, Hashtable h_ski)
			throws Exception {
		try {
				String cart = valoreNumerico("" + h_ski.get("n_cartella"));
				String strDtSkVal = "" + h_ski.get("pr_data");
				String dtRif = "" + h_ski.get("mmg_pr_data");
				String sel = "SELECT p.* FROM rp_presacarico p WHERE p.n_cartella = "
						+ cart
						+ " AND p.pr_data = "
						+ dbc.formatDbDate(strDtSkVal)
						+ " AND p.tipo_op = '99'"
						+ " AND EXISTS (SELECT c.* FROM caso c"
						+ " WHERE c.n_cartella = p.n_cartella"
						+ " AND c.pr_data = p.pr_data"
						+ " AND c.id_caso = p.id_caso"
						+ " AND c.origine = "
						+ 1
						+ " AND ((c.dt_conclusione IS NULL)"
						+ " OR (c.dt_conclusione >= "
						+ dbc.formatDbDate(dtRif)
						+ "))" + ")";
				System.out.println("SELECT AGGSKMMG_DA_PRESACARICO: " + sel);
				aggRec(dbc, sel, h_ski, arrNmFldSkMMG, arrNmFldRpPresaCarSkMMG);
		} catch (Exception e1) {
			System.out.println("==== GestPresaCarico.aggRpPresaCarFromSkMMG(): eccezione=[" + e1 + "] =====");
			throw e1;
		}
	}

	/**
	 * Works in the reverse direction: from an rp_presacarico row, it pushes fields to the sheet
	 * chosen by tipo_op. '02' targets skinf, '03' with tipouvg "1" targets skmedico, and '99'
	 * targets skmmg; any other combination updates nothing.
	 */
	public void aggSkSanFromRpPresaCar(ISASConnection dbc, Hashtable h_rppc)
			throws Exception {
		try {
			String cart = valoreNumerico("" + h_rppc.get("n_cartella"));
			String strDtSkVal = "" + h_rppc.get("pr_data");
			String id_caso = valoreNumerico("" + h_rppc.get("id_caso"));
			String tipo_op = "" + h_rppc.get("tipo_op");
			String tipouvg = "" + h_rppc.get("tipouvg");
			String sel = "";
			if (tipo_op.equals("02")) {
				// Picks the patient's latest skinf among those opened while the given case was
				// open. For example, sheets opened 01/03 and 15/04 for a case running 01/02 to
				// 31/03 yield the 01/03 sheet.
				sel = "SELECT s.* FROM skinf s WHERE s.n_cartella = " + cart
						+ " AND s.ski_data_apertura "
						+ "IN (SELECT MAX(a.ski_data_apertura)"
						+ " FROM skinf a"
						+ " WHERE a.n_cartella = s.n_cartella"
						+ " AND EXISTS (SELECT c.* FROM caso c"
						+ " WHERE c.n_cartella = a.n_cartella"
						+ " AND c.pr_data = " + dbc.formatDbDate(strDtSkVal)
						+ " AND c.id_caso = " + id_caso
						+ " AND c.dt_presa_carico <= a.ski_data_apertura"
						+ " AND ((c.dt_conclusione IS NULL)"
						+ " OR (c.dt_conclusione >= a.ski_data_apertura))"
						+ "))";
				System.out
						.println("SELECT AGGPRESACARICO_DA_SANITARIO: " + sel);
				aggRec(dbc, sel, h_rppc, arrNmFldRpPresaCar, arrNmFldSkInf);
			} else if (tipo_op.equals("03") 
					&& tipouvg.equals("1")) {
				sel = "SELECT s.* FROM skmedico s WHERE s.n_cartella = " + cart
						+ " AND s.skm_data_apertura "
						+ "IN (SELECT MAX(a.skm_data_apertura)"
						+ " FROM skmedico a"
						+ " WHERE a.n_cartella = s.n_cartella"
						+ " AND EXISTS (SELECT c.* FROM caso c"
						+ " WHERE c.n_cartella = a.n_cartella"
						+ " AND c.pr_data = " + dbc.formatDbDate(strDtSkVal)
						+ " AND c.id_caso = " + id_caso
						+ " AND c.dt_presa_carico <= a.skm_data_apertura"
						+ " AND ((c.dt_conclusione IS NULL)"
						+ " OR (c.dt_conclusione >= a.skm_data_apertura))"
						+ "))";
				System.out.println("SELECT AGGSKMED: " + sel);
				aggRec(dbc, sel, h_rppc, arrNmFldRpPresaCarSkMed, arrNmFldSkMed);
			} else if (tipo_op.equals("99")) {
				// For skmmg the window test uses pr_data and checks only the dt_conclusione bound.
				sel = "SELECT s.* FROM skmmg s WHERE s.n_cartella = " + cart
						+ " AND s.pr_data " + "IN (SELECT MAX(a.pr_data)"
						+ " FROM skmmg a" + " WHERE a.n_cartella = s.n_cartella"
						+ " AND EXISTS (SELECT c.* FROM caso c"
						+ " WHERE c.n_cartella = a.n_cartella"
						+ " AND c.pr_data = " + dbc.formatDbDate(strDtSkVal)
						+ " AND c.id_caso = " + id_caso
						+ " AND ((c.dt_conclusione IS NULL)"
						+ " OR (c.dt_conclusione >= a.pr_data))" + "))";
				System.out.println("SELECT AGGSKMMG: " + sel);
				aggRec(dbc, sel, h_rppc, arrNmFldRpPresaCarSkMMG, arrNmFldSkMMG);
			}
		} catch (Exception e1) {
			System.out.println("==== GestPresaCarico.aggSkInfFromRpPresaCar(): eccezione=["
							+ e1 + "] =====");
			throw e1;
		}
	}

	/**
	 * Reads the destination row selected by sel, copies each non-null h_in value at
	 * arrSourceFld[k] into column arrDestFld[k], writes the row and returns a fresh read. A null
	 * source value leaves its destination column as it was, and arrDestFld must be at least as
	 * long as arrSourceFld.
	 */
	private ISASRecord aggRec(ISASConnection dbc, String sel, Hashtable h_in,
			String[] arrSourceFld, String[] arrDestFld) throws Exception {
		try {
			ISASRecord dbrDest = dbc.readRecord(sel);
			if (dbrDest != null) {
				printError("AGGREC HASH IN: " + h_in.toString());
				printError("AGGREC READRECORD HASH: "
						+ dbrDest.getHashtable().toString());
				for (int k = 0; k < arrSourceFld.length; k++) {
					String nmFld_S = arrSourceFld[k];
					String nmFld_D = arrDestFld[k];
					if (h_in.get(nmFld_S) != null) {
						dbrDest.put(nmFld_D, h_in.get(nmFld_S));
					}
					printError("AGGREC parameters: " + nmFld_D + " VAL: "
							+ h_in.get(nmFld_S));
				}
				printError("AGGREC READRECORD HASH dopo agg: "
						+ dbrDest.getHashtable().toString());
				dbc.writeRecord(dbrDest);
			}
			// The read runs even when nothing was found, so the result is null in that case and
			// the stored state otherwise.
			return dbc.readRecord(sel);
		} catch (Exception e1) {
			System.out.println("==== GestPresaCarico.aggRec(): eccezione=["
					+ e1 + "] =====");
			throw e1;
		}
	}
	
  /**
   * Aggiorna la data di presa carico (ed eventualmente la data di segnalazione)
   * del caso con quella della presa carico.
   */
  public void aggDtPreCarCaso(ISASConnection dbc, ISASRecord dbrRpPC) throws Exception{
    try {
      // Builds the case key from the rp_presacarico row. Nothing is written when the case is not
      // found or the row has no dt_presa_carico.
      Hashtable h_c = new Hashtable();
      h_c.put("n_cartella", dbrRpPC.get("n_cartella"));
      h_c.put("pr_data", dbrRpPC.get("pr_data"));
      h_c.put("id_caso", dbrRpPC.get("id_caso"));
      ISASRecord dbrC = gestore_casi.getCaso(dbc, h_c);
      if ( dbrC != null && dbrRpPC.get("dt_presa_carico") != null ) {
        dbrC.put("dt_presa_carico", dbrRpPC.get("dt_presa_carico"));
        // Runs before writeRecord, so both date changes go out in a single write.
        aggDtSegnCaso(dbrC, dbrRpPC.get("dt_presa_carico"));
        dbc.writeRecord(dbrC);
      }
    }catch(Exception e1) {
      System.out.println("==== GestPresaCarico.aggDtPreCarCaso(): eccezione=[" + e1 + "] =====");
      throw e1;
    }
  }

	/**
	 * Porta la data di segnalazione del caso alla data di presa carico
	 * se quest'ultima è precedente.
	 * 
	 * @param dbrCaso  --> record del caso.
	 * @param dtPresaCar --> data della presa carico da confrontare con la data segnalazione.
	 * */
	public void aggDtSegnCaso(ISASRecord dbrCaso,Object dtPresaCar) throws Exception{
		try{
			// The presa carico date is formatted as ggmmaaaa to build the DataWI, while
			// dt_segnalazione is formatted as aaaammgg for isPrecedente. dt_segnalazione must be a
			// java.sql.Date, and a null date on either side leaves the record untouched.
			if (dtPresaCar != null){
				String strDtPc = ndf.formDate(dtPresaCar,"ggmmaaaa");
				DataWI dtPC = new DataWI(strDtPc);
				
				Date dtSegnCaso = (Date)dbrCaso.get("dt_segnalazione");
				if (dtSegnCaso!=null){
					String strDtS = ndf.formDate(dtSegnCaso,"aaaammgg");
					if (dtPC.isPrecedente(strDtS)){  //Dt_Segnalazione > Dt_PresaCarico		
						dbrCaso.put("dt_segnalazione",dtPresaCar);
					}
				}
			}
		}catch(Exception e1) {
			System.out.println("==== GestPresaCarico.aggDtSegnCaso(): eccezione=[" + e1 + "] =====");
			throw e1;
		}
	}

	private String selezionaTabella(ISASConnection dbc, Hashtable h)
			throws Exception {
		// A blank or missing ubicazione is derived from the case, and the numeric result is
		// written back into h as a string; the callers' equals("3") and equals("1") checks rely on
		// this. Codes 0, 1, 3 and 4 to 7 map to tables; any other code, e.g. 2, only logs and
		// returns an empty name. A non-numeric value makes parseInt throw.
		String tab = "";
		int ubi = -1;
		if (h.get("ubicazione")==null 
				|| h.get("ubicazione").toString().trim().equals("") ) {
			//ubicazione non indicata: la ricava dal caso
			ubi = gestore_casi.getUbicazione(dbc, h);
		} else {
			ubi = Integer.parseInt(h.get("ubicazione").toString());
		}
		h.put("ubicazione", ""+ubi);
		switch (ubi) {
		case 0: 
			tab = "m_presacarico";
			break;
		case 1: 
			tab = "rt_presacarico";
			break;
		case 3:
			tab = "rp_presacarico";
			break;
		case 4:
			tab = "rl_presacarico";
			break;
		case 5: 
		case 6:
		case 7:
			tab = "rl_presacarico";
			break;
		default:
			System.out.println("==== GestPresaCarico.selezionaTabella(): ubicazione NON DEFINITA =["
					 + ubi + "] =====");
			break;
		}
		return tab;
	}

	/**
	* Recupera la descrizione della patologia (solo per RT)
	*/
	private void decodePatologie(ISASConnection dbc,ISASRecord rec_pc) throws ISASMisuseException,Exception{
		String patologia;
		// Each of ss1, ss2 and patologia that is present is looked up in tab_diagnosi and stored
		// under its own name plus _desc. Any exception, including one caused by a null record, is
		// logged and not rethrown, so the record may be left partly decoded.
		try{
			String ss1 = (String)rec_pc.get("ss1");
			String ss2 = (String)rec_pc.get("ss2");
			patologia = (String)rec_pc.get("patologia");
			if (ss1!=null){
				rec_pc.put("ss1_desc",ISASUtil.getDecode(dbc,"tab_diagnosi","cod_diagnosi",ss1,"diagnosi"));	
			}
			if (ss2!=null){
				rec_pc.put("ss2_desc", ISASUtil.getDecode(dbc,"tab_diagnosi","cod_diagnosi",ss2,"diagnosi"));
			}
			if (patologia!=null){
				rec_pc.put("patologia_desc",ISASUtil.getDecode(dbc,"tab_diagnosi","cod_diagnosi",patologia,"diagnosi"));
			}
		}catch(Exception e){
			this.printError("decodePatologie errore: " + e);
		}
	}
	
  private boolean existsSkHSP(ISASConnection dbc, ISASRecord dbr) throws Exception {
    String nomeMetodo = "existsSkHSP";
    // Returns true when the patient has at least one hsp_scheda with no skm_data_chiusura and a
    // contact type other than TABVOCI_TPCONT_DAYHOSP.
    boolean esisteHSP = false;
    
    ISASCursor dbcur = null;
    try {
      String cart = valoreNumerico(dbr.get("n_cartella"));
      String myselect = "SELECT * FROM hsp_scheda"
                          + " WHERE n_cartella = " + cart
                          + " AND skm_data_chiusura IS NULL"
                          + " AND skm_tipo_contatto <> '" + TABVOCI_TPCONT_DAYHOSP + "'"; 
      System.out.println("==== GestPresaCarico." + nomeMetodo + "- myselect=[" + myselect + "]");
      dbcur = dbc.startCursor(myselect);
      esisteHSP = (dbcur!=null && dbcur.getDimension()>0);
      dbcur.close();
      System.out.println("==== GestPresaCarico." + nomeMetodo + " - esiste HSP x cart=[" 
                          + cart + "]? [" + esisteHSP + "]");
      return esisteHSP;
    } catch (Exception e1) {
      System.out.println("==== GestPresaCarico." + nomeMetodo + ": eccezione=[" + e1 + "] =====");
      // Closing here as well keeps the cursor from staying open when the query or the count fails.
      if (dbcur!=null) {
        dbcur.close();
      }
      throw e1;
    }
  }
  
  private void inserisciSospCaso(ISASConnection dbc, ISASRecord dbr) throws Exception {
    String nomeMetodo = "inserisciSospCaso";

    // dbr must carry n_cartella, pr_data, id_caso and dt_presa_carico; a null in any of them makes
    // toString throw before anything is written.
    String cart = dbr.get("n_cartella").toString();
    String dtSkVal = dbr.get("pr_data").toString();
    String idCaso = dbr.get("id_caso").toString();
    String dtPC = dbr.get("dt_presa_carico").toString();
    String codOper = dbc.getKuser();

    Hashtable h_dati = new Hashtable();
    h_dati.put("n_cartella", cart);
    h_dati.put("pr_data", dtSkVal);
    h_dati.put("id_caso", idCaso);
    h_dati.put("dtRif", dtPC);
    h_dati.put("cod_operatore", codOper);

    // Clones are passed so that keys the callee adds or changes do not reach h_dati, which is
    // later handed to inserisciSospensioneCaso.
    boolean existsSospCaso = gestCasoSosp.isSospAllaData(dbc, (Hashtable)h_dati.clone());
    System.out.println("==== GestPresaCarico." + nomeMetodo 
                        + " - esiste CASO SOSPESO x cart=[" + cart + "]"
                        + " alla dt=[" + dtPC + "]? [" + existsSospCaso + "]");
    // If a suspension already covers dt_presa_carico, none is added. Otherwise the next
    // progressive number is taken, and the suspension starts on the presa carico date with
    // sosp_mod S.
    if (!existsSospCaso) {
      h_dati.put("progr", new Integer(gestCasoSosp.getProgressivo(dbc, (Hashtable)h_dati.clone())));
      h_dati.put("motivo", TABVOCI_MOTSOS_RIC_STRUTASS);    //ricovero in struttura assistenziale
      h_dati.put("dt_inizio", dtPC);
      h_dati.put("tipo_percorso", TP_PERCORSO_SOSP_AD);
      h_dati.put("sosp_mod", "S");
      
      gestCasoSosp.inserisciSospensioneCaso(dbc, h_dati);
      System.out.println("==== GestPresaCarico." + nomeMetodo 
                          + " - inserito SOSPENSIONE CASO: h IN=[" 
                          + h_dati.toString() + "]");
    }
  }
  
	private void printError(String msg){
		if (mydebug) System.out.println("GestPresaCarico: "+  msg);
	}

	/**
	 * Parses the value as a long and prints it back, so " 0042 " becomes "42". Null or non-numeric
	 * input throws, which stops the SQL from being built.
	 */
	private String valoreNumerico(Object val){
		return Long.toString(Long.parseLong(val.toString().trim()));
	}
}
