/*
 * Manages rows of the caso table, each keyed by n_cartella, pr_data and id_caso, and the ricovero,
 * sospensione and cambio percorso rows tied to them. Callers pass a Hashtable of parameters;
 * private getSel* builders turn it into SQL, returning "" when a required key is missing, and the
 * public readers then skip the read and return null, -1 or an empty Vector. A case is inserted
 * waiting, becomes active on presa in carico and becomes concluded on closing. Closing first runs
 * checks that throw CariException, then closes the linked rows, and only then writes the case.
 * Several methods write keys such as id_caso, origine, progr, dt_conclusione and motivo back into
 * the caller's Hashtable, and some checks run only when the configured ubicazione equals
 * UBI_RTOSC.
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
import it.pisa.seldelor.util.NumberDateFormat;
import it.pisa.seldelor.util.ServerUtility;

import java.sql.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GestCasi
{

	ISASUtil      	util = new ISASUtil();
	ServerUtility   su = new ServerUtility();
	/**
	 * Formats dates as gg/mm/aaaa for the messages built when a closing or a percorso is refused.
	 */
	NumberDateFormat ndf = new NumberDateFormat();
	
	/**
	 * Supplies the next id_caso, reads the configuration for an operator zone, translates codes
	 * through getTabVociCodReg and converts dates for the day count of a ricovero.
	 */
	private EveUtils evUtl = new EveUtils();
	private NtfEveConclus ntf_evConcl = new NtfEveConclus();
	private NtfEveAmmiDimi ntf_evAmmiDimi = new NtfEveAmmiDimi();
	private NtfEveSosp ntf_evSosp = new NtfEveSosp();

	/**
	 * Values of caso.origine. isCasoPrioritario lets a lower code replace a higher one, so an
	 * active UVM case (0) blocks opening a SAN (1) or SOC (2) case, but not the other way round.
	 */
	public static final int CASO_UVM   = 0;
	public static final int CASO_SAN   = 1;
	public static final int CASO_SOC   = 2;
	
	/**
	 * Values of caso.stato: insertCaso writes STATO_ATTESA, presaCaricoCaso writes STATO_ATTIVO
	 * and chiudiCaso writes STATO_CONCLU. getSelCasoStato treats any negative stato as "any
	 * state".
	 */
	public static final int STATO_ATTESA  = 0;
	public static final int STATO_ATTIVO  = 1;
	public static final int STATO_CONCLU  = 2;
	
	/**
	 * Codes compared with the ADRSA_UBIC configuration value in getUbicazione; a missing key gives
	 * -1, which matches none of them, so every isUbicaz* check returns false.
	 */
	public static final int UBI_ALTRO		= 0;
	public static final int UBI_RTOSC		= 1;
	public static final int UBI_RVENE		= 2;
	public static final int UBI_RPIEM		= 3;
	public static final int UBI_RLAZI		= 4;
	public static final int UBI_RABRU		= 5;
	public static final int UBI_RMOLI		= 6;
	public static final int UBI_RMARCHE		= 7;

	/**
	 * Gates mySystemOut; with true, every mySystemOut message goes to standard output.
	 */
	private boolean myDebug = true;
	private String nomeEJB = "GestCasi";
	
	/**
	 * Prefix of the log lines written by the verification and lookup methods, built from the
	 * runtime class name.
	 */
	private String ver = "27-"+getClass().getName();
	
	protected final Log LOG = LogFactory.getLog(this.getClass());
	
	
	
	/**
	 * Error codes carried by the CariException thrown in verificaCongruenzaCaso (-5) and
	 * verificaCongruenzaChiusuraCaso (-6); the other refusals in this class use -2.
	 */
	private int CTS_ERRORE_SOVRAPPOSIZIONE_CASO = -5;
	private int CTS_ERRORE_CONLUSIONE_CASO = -6;

	/**
	 * Key whose integer value (1, 2 or 3) picks the wording of the refusal message in
	 * verificaCongruenzaCaso; a value of 0 or less gives the default "nuova presa carico" wording.
	 */
	private String CTS_CODTESTO_PROVENIENZA = "provenienza_testo";
	
	/**
	 * Key and codes for caso.generato_da. insertCaso copies the key's value into the row, and
	 * decodificaGeneratoDa turns CP and RC back into their descriptions.
	 */
	public static final String CTS_CASO_GENERATO_DA = "generato_da";
	public static final String CTS_CASO_GENERATO_DA_PRESA_CARICO = "CP";
	public static final String CTS_CASO_GENERATO_DA_RICLASSIFICAZIONE = "RC";
	public static final String CTS_CASO_GENERATO_DA_ANNULLAMENTO_UVM = "AN";
	public static final String CTS_CASO_GENERATO_DA_PRESA_CARICO_DESC = "Cambio percorso";
	public static final String CTS_CASO_GENERATO_DA_RICLASSIFICAZIONE_DESC = "Riclassificazione";
	public static final String CTS_CASO_GENERATO_DA_ANNULLAMENTO_UVM_DESC = "Riclassificazione per annullamento";
	public static final String CTS_DTRIF_GIORNO_PRECEDENTE  = "dtRifggPrec";
 
	/**
	 * Private copies of the stato values, used when building the waiting-UVM select and the
	 * active-case count in verificaCongruenzaCaso.
	 */
	private static final int CTS_CASO_STATO_IN_ATTESA = 0;
	private static final int CTS_CASO_STATO_ATTIVO = 1;
	private static final int CTS_CASO_STATO_CHIUSO= 2;
	
	/**
	 * Provenienza codes matched by the switch in verificaCongruenzaCaso to choose the operation
	 * named in the overlap message.
	 */
	private static final int CTS_CODICE_PROVENIENZA_PRESACARICO = 1;
	public static final int CTS_CODICE_PROVENIENZA_CAMBIO_PERCORSO = 2;
	public static final int CTS_CODICE_PROVENIENZA_RIVALUTAZIONE = 3;
	
	/**
	 * When the input Hashtable holds this key with the value "SI", verificaCongruenzaCaso also
	 * requires an active case whose origine equals the value under CTS_ORIGINE_PROVENIENZA.
	 */
	public static final String CTS_CHECK_PERMESSO_CAMBIO_PERCORSO  = "check_cambio_percorso";
	public static final String CTS__TESTO_SI = "SI";
	
	public static final String CTS_ORIGINE_PROVENIENZA = "origine_prov";
	public static final String CTS_ORIGINE = "origine";

	
	/**
	 * Four parallel arrays: index k gives a contact table, its contact-number column, opening-date
	 * column and closing-date column, and arrTpOper[k] gives the prc_tipo_op to match in
	 * progetto_cont. Index 0 (ass_progetto) is the social project, and query_checkUnicoContAperto
	 * includes or skips it by position, so all five arrays must keep the same length and order.
	 */
	public static String[] arrTabCont  = new String[] { 
		"ass_progetto", "skinf", "skmedico", "skfis", "skmedpal" };
	public static String[] arrFldCont  = new String[] { 
			"n_progetto", "n_contatto", "n_contatto", "n_contatto", "n_contatto" };
	public static String[] arrFldDtApe = new String[] { 
			"ap_data_apertura", "ski_data_apertura", "skm_data_apertura", 
			"skf_data", "skm_data_apertura" };
	public static String[] arrFldDtChiu = new String[] { 
			"ap_data_chiusura", "ski_data_uscita", "skm_data_chiusura", 
			"skf_data_chiusura", "skm_data_chiusura" };
	
	public static String[] arrTpOper  = new String[] { "01", "02", "03", "04",  "52"};

	/**
	 * Key of a boolean flag in the closing Hashtable; when it is true and the case is UVM,
	 * chiudiCaso runs verificaCongruenzaChiusuraCaso before the other checks.
	 */
	public static String CTS_VERIFICA_CONGRUENZA_CASO = "verifica_congr_caso";
	
	public static final String CTS_PR_DATA_PRESA_CARICO_INSERIRE = "ins_data_presa_carico";
	public static final String CTS_TIPO_CASO               = "tipo_caso";			// 0=UVM, 1=SAN, 2=SOC

	public static final String CTS_ID_CASO                = "id_caso";		
	
	/**
	 * Contact tables without the social project, walked by getNumeroContattiAttivi together with
	 * the label, opening-column and closing-column arrays that follow, all indexed the same way;
	 * skmedico and skmedpal share column names.
	 */
	private String[] listaTabelleContatti = {"skinf","skmedico","skfis","skmedpal"};
	
	/** NOMI di Tabelle/Contatti */
	private String[] listaTabelleContattiNome = {"infermieristico","medico", "fisioterapista", "medico cure paliative"};
		
	private String[] listaTabellecontattiDataApertura = {"ski_data_apertura","skm_data_apertura", "skf_data", "skm_data_apertura"};

	private String[] listaTabellecontattiDataChiusura = {"ski_data_uscita","skm_data_chiusura", "skf_data_chiusura", "skm_data_chiusura"};

	/**
	 * Tipo percorso codes. isTpPercSAN and isTpPercSOC test against them, and only
	 * TP_PERC_SOCIOSAN lets isPercProg_ResSemires and isPercProg_AssDom look at the percorso
	 * progettato.
	 */
	public static final int TP_PERC_SOCIOSAN = 1;
	public static final int TP_PERC_ADSANPREST = 2;
	public static final int TP_PERC_ADPADI = 3;
	public static final int TP_PERC_CUREPALL = 4;
	public static final int TP_PERC_SOCSEMPLICE = 6;
	public static final int TP_PERC_ADI = 7;
	public static final int TP_PERC_ADP = 8;

	/**
	 * Percorso progettato codes. getCasoUvmXRFC118 groups 3 and 4 as residential and 5 and 6 as
	 * semi-residential, and accepts 7 for either kind of institute.
	 */
	public static final int PERCPROG_AD_DIR = 1;
	public static final int PERCPROG_AD_IND = 2;
	public static final int PERCPROG_RSA_PERM = 3;
	public static final int PERCPROG_RSA_TEMP = 4;
	public static final int PERCPROG_CD = 5;
	public static final int PERCPROG_CDA = 6;
	public static final int PERCPROG_MIX = 7;

	/**
	 * Tipo istituto values compared with tpIst in getCasoUvmXRFC118 to choose which percorso
	 * progettato codes are accepted.
	 */
	public static final String TP_ISTITUTO_RES = "1";
	public static final String TP_ISTITUTO_SEMI = "2";

	
	/**
	 * Reads by full primary key; returns null when n_cartella, pr_data or id_caso is missing
	 * (empty select) or when no row matches. Any exception is printed and rethrown unchanged.
	 */
	public ISASRecord getCaso(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			String sel = getSelCaso(dbc, h);
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCaso(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
 	/**
	 * Restituisce il caso attivo
	 */
	public ISASRecord getCasoAttivo(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			String sel = getSelCasoAttivo(dbc, h);
			System.out.println ("==== GestCasi.getCasoAttivo(): select =["+sel+"] =====");
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoAttivo(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce il caso attivo se e' UVM
	 */
	public ISASRecord getCasoAttivoUvm(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			// The origine test runs after the read, so an active SAN or SOC case gives null rather
			// than a fallback.
			ISASRecord dbr = getCasoAttivo(dbc, h);
			//solo cartelle UVM 
			if(dbr != null && isCasoUvm(dbr).booleanValue())
				return dbr;
			else
				return null;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoAttivoUvm(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce il caso attivo alla data di riferimento (presa in carico precedente o uguale alla data di riferimento;
	 * conclusione successiva o uguale alla data di riferimento)
	 */
	public ISASRecord getCasoAttivoAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			// Needs dtRif besides n_cartella and pr_data; see getSelCasoAttivoAllaData for the
			// date bounds.
			String sel = getSelCasoAttivoAllaData(dbc, h);
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoAttivoAllaData(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce il caso UVM segnalato (data di segnalazione <= data di riferimento 
	 * e data di conclusione successiva o uguale alla data di riferimento)
	 */
	public ISASRecord getCasoUvmSegnAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			// Needs dtRif; the select takes UVM cases of any stato whose segnalazione is on or
			// before dtRif and that are not concluded before it.
			String sel = getSelCasoUvmSegnAllaData(dbc, h);
			mySystemOut("getCasoUvmSegnAllaData: sel=["+sel+"]");
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoUvmSegnAllaData(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	

	/**
	 * Restituisce l'id del caso attivo; 
	 * se non esiste restituisce -1
	 */
	public Integer getIdCasoAttivo(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			// -1 is returned both when no active case exists and when the keys needed for the
			// select are missing.
			Integer idCaso = new Integer(-1);
			ISASRecord dbr = getCasoAttivo(dbc, h);
			if (dbr!=null)
				idCaso = (Integer)dbr.get("id_caso");
			
			return idCaso;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getIdCasoAttivo(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	
	/**
	 * Restituisce l'id del caso di riferimento per l'origine; 
	 * se non esiste restituisce -1
	 */
	public Integer getIdCasoOrigine(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			Integer idCaso = new Integer(-1);
			// getCasoRifOrigine falls back to the latest concluded case of the same origine, so
			// the id returned can belong to a concluded case; the call also adds orig_caso_chiuso
			// to h.
			ISASRecord dbr = getCasoRifOrigine(dbc, h);
			if (dbr!=null)
				idCaso = (Integer)dbr.get("id_caso");
			
			return idCaso;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getIdCasoAttivo(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce il valore del campo tipo del caso attivo; 
	 * se non esiste restituisce -1
	 */
	public Integer getTipoCasoAttivo(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			Integer tpCaso = new Integer(-1);
			ISASRecord dbr = getCasoAttivo(dbc, h);
			if (dbr!=null)
				tpCaso = (Integer)dbr.get("origine");
			
			return tpCaso;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getTipoCasoAttivo(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce l'ultimo caso chiuso (max data di conclusione) con eventuale filtro su origine
	 */
	public ISASRecord getLastCasoChiuso(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			// Filters on origine only when h carries a non-blank orig_caso_chiuso, and on the
			// conclusion date only when dtRif is set.
			String sel = getSelLastCasoChiuso(dbc, h);
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getLastCasoChiuso(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce l'id dell'ultimo caso chiuso (max data di conclusione) con eventuale filtro su origine;
	 * se non esiste restituisce -1
	 */
	public Integer getIdLastCasoChiuso(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			Integer idCaso = new Integer(-1);
			ISASRecord dbr = getLastCasoChiuso(dbc, h);
			if (dbr!=null)
				idCaso = (Integer)dbr.get("id_caso");
			
			return idCaso;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getidLastCasoChiuso(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce il caso attivo (o il caso sanitario in attesa se non esiste un caso attivo)
	 */
	public ISASRecord getCasoRif(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			// Precedence: the active case of any origine first; only when none is found is a
			// waiting case searched.
			String sel = getSelCasoAttivo(dbc, h);
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			// o caso in attesa
			if (dbr==null)
			{
				sel = getSelCasoInAttesa(dbc, h);
				if(!sel.trim().equals(""))
				{
					// Restricts the fallback to waiting SAN cases and orders them by id_caso
					// before the read.
					sel += " AND origine = "+CASO_SAN+" ORDER BY id_caso";
					dbr = dbc.readRecord(sel);
				}
			}
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoRif(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce il caso attivo di di rif. origine o il last caso chiuso origine 
	 */
	public ISASRecord getCasoRifOrigine(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			// Looks for an active case whose origine equals h's "origine" value; the key must be
			// present or the builder returns "" and the fallback runs.
			String sel = getSelCasoOrigine(dbc, h);
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			// o ultimo caso chiuso con la stessa origine
			if (dbr==null)
			{
				
				// Writes into the caller's Hashtable, so the origine filter stays in h for later
				// calls. For origine 1 the builder adds " AND c.origine IN (1)" and matches the
				// subquery on d.origine = c.origine.
				h.put("orig_caso_chiuso",h.get("origine"));
				sel = getSelLastCasoChiuso(dbc, h);
				if(!sel.trim().equals(""))
				{
										
					dbr = dbc.readRecord(sel);
				}
			}
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoRif(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce il caso UVM in attesa altrimenti il caso attivo o ultimo caso chiuso
	 */
	public ISASRecord getCasoRifUvm(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			
			//cerco caso Uvm in attesa
			String sel = getSelCasoInAttesaUVM(dbc, h);
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			if (dbr!=null && !isCasoUvm(dbr).booleanValue())
					dbr=null;
			
			if (dbr==null)
			{
				sel = getSelCasoAttivo(dbc, h);
				if(!sel.trim().equals(""))
					dbr = dbc.readRecord(sel);
			}
			
			// o ultimo caso chiuso
			if (dbr==null)
			{
				// Uses h's orig_caso_chiuso filter if a previous call left one there; otherwise
				// the latest concluded case of any origine is taken.
				sel = getSelLastCasoChiuso(dbc, h);
				if(!sel.trim().equals(""))
					dbr = dbc.readRecord(sel);
			}
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoRifUvm(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Builds the select for waiting UVM cases; returns "" when n_cartella or pr_data is missing.
	 * numeriSql throws NumberFormatException if n_cartella is not numeric, before any SQL is
	 * built.
	 */
	private String getSelCasoInAttesaUVM(ISASConnection dbc, Hashtable h)
	{
		String sel = "";
		if(!h.containsKey("n_cartella") || !h.containsKey("pr_data"))
		{
			mySystemOut("getSelCasoStato: MANCANO parametri per select!!");
			return sel;
		}
		
		String cart = h.get("n_cartella").toString();
		String pr_data = h.get("pr_data").toString();
		sel = "SELECT * FROM caso WHERE n_cartella = "+numeriSql(cart)+
			" AND pr_data = "+dbc.formatDbDate(pr_data)+" AND stato = "+CTS_CASO_STATO_IN_ATTESA+
			" AND origine = "+CASO_UVM;
		
		LOG.debug("getSelCasoInAttesaUVM - SEL: "+ sel);
		
		return sel;
	}
	
	/**
	 * Restituisce il caso attivo alla data di riferimento (presa in carico precedente o uguale
	 * alla data di riferimento e conclusione successiva o uguale alla data di riferimento)
	 */
	public ISASRecord getCasoAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			// Ignores stato: a case matches when dt_presa_carico is on or before dtRif and
			// dt_conclusione is null or on or after it. For example, a case taken in charge on day
			// D and concluded on day D+5 matches every dtRif from D to D+5 inclusive.
			String sel = getSelCasoAllaData(dbc, h);
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoAllaData(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce il caso UVM attivo alla data di riferimento (presa in carico precedente o uguale
	 * alla data di riferimento e conclusione successiva o uguale alla data di riferimento)
	 */
	public ISASRecord getCasoUvmAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			ISASRecord dbr = null;
			// Same date bounds as getCasoAllaData, restricted to origine = CASO_UVM.
			String sel = getSelCasoUvmAllaData(dbc, h);
			if(!sel.trim().equals(""))
				dbr = dbc.readRecord(sel);
			
			return dbr;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoUvmAllaData(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Restituisce tutti i casi segnalati alla data di riferimento (segnalazione precedente o uguale
	 * alla data di riferimento e conclusione successiva o uguale alla data di riferimento)
	 */
	public Vector getCasoSegnAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		// Returns an empty Vector, never null, when dtRif, n_cartella or pr_data is missing. The
		// cursor is closed after all records are copied and also on the exception path.
		ISASCursor dbcur = null;
		try
		{
			Vector vett = new Vector();
			String sel = getSelCasoSegnAllaData(dbc, h);
			if(sel.trim().equals(""))
				return vett;
			
			dbcur = dbc.startCursor(sel);
			if (dbcur!=null)
			{
				vett=dbcur.getAllRecord();
				dbcur.close();
			}
			
			return vett;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasoSegnAllaData(): eccezione=["+e+"] =====");
			if (dbcur != null)
				dbcur.close();
			
			throw e;
		}
	}
	
	
	/**
	 * Restituisce tutti i casi chiusi con eventuale filtro su origine
	 */
	public Vector getCasiChiusi(ISASConnection dbc, Hashtable h) throws Exception
	{
		// Same pattern as getCasoSegnAllaData: an empty Vector when n_cartella or pr_data is
		// missing; origine is filtered through the "ori" key, not "origine".
		ISASCursor dbcur = null;
		try
		{
			Vector vett = new Vector();
			String sel = getSelCasiChiusi(dbc, h);
			if(sel.trim().equals(""))
				return vett;
			
			dbcur = dbc.startCursor(sel);
			if (dbcur!=null)
			{
				vett=dbcur.getAllRecord();
				dbcur.close();
			}
			
			return vett;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getCasiChiusi(): eccezione=["+e+"] =====");
			if (dbcur != null)
				dbcur.close();
			
			throw e;
		}
	}

	/**
	 * Leaves the new social case waiting (no presa in carico). Returns -1 when isCasoPrioritario
	 * refuses or no id_caso can be obtained.
	 */
	public Integer apriCasoSoc(ISASConnection dbc, Hashtable h)throws Exception
	{
		try
		{
			Integer idCaso_new = new Integer(-1);
			
			ISASRecord dbr_new = apriCaso(dbc, h, CASO_SOC);
			if (dbr_new!=null)
				idCaso_new = (Integer)dbr_new.get("id_caso");
			
			return idCaso_new;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.apriCasoSoc(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	/**
	 * Apre un nuovo caso sanitario
	 */
	public Integer apriCasoSan(ISASConnection dbc, Hashtable h)throws Exception
	{

		try
		{
			Integer idCaso_new = new Integer(-1);
			
			// The SAN case is activated right after insertion, so h must carry dt_presa_carico;
			// the returned id comes from presaCaricoCaso.
			ISASRecord dbr_new = apriCaso(dbc, h, CASO_SAN);
			if (dbr_new!=null){
				idCaso_new = presaCaricoCaso(dbc, h, dbr_new);
				System.out.println ("==== GestCasi.apriCasoSan(): valore di ritorno =["+idCaso_new.toString()+"] =====");
			}
			return idCaso_new;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.apriCasoSan(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	/**
	 * Apre un nuovo caso sanitario senza presa in carico
	 */
	public Integer apriCasoSanNoPresaCar(ISASConnection dbc, Hashtable h)throws Exception
	{
		try
		{
			Integer idCaso_new = new Integer(-1);
			
			// Same priority check as apriCasoSan, but the inserted case stays in STATO_ATTESA.
			ISASRecord dbr_new = apriCaso(dbc, h, CASO_SAN);
			if (dbr_new!=null)
				idCaso_new = (Integer)dbr_new.get("id_caso");
			
			return idCaso_new;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.apriCasoSanNoPresaCar(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Apre un nuovo caso sanitario UVM
	 */
	public Integer apriCasoUvm(ISASConnection dbc, Hashtable h)throws Exception
	{
		try
		{
			Integer idCaso_new = new Integer(-1);
			
			// A UVM case stays waiting after insertion; presaCaricoCasoUvm activates it later and
			// closes the active SAN and SOC cases.
			ISASRecord dbr_new = apriCaso(dbc, h, CASO_UVM);
			if (dbr_new!=null)
				idCaso_new = (Integer)dbr_new.get("id_caso");
			
			return idCaso_new;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.apriCasoUvm(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	
	// Chiude il caso con la chiave passata
	public Integer chiudiCaso(ISASConnection dbc, Hashtable h)throws Exception
	{
		try
		{
			// Needs the full key in h; -1 means the case was not found. h must also carry
			// dt_conclusione and motivo for the three-argument form.
			ISASRecord dbr = getCaso(dbc, h);
			if (dbr==null)
				return new Integer(-1);
			
			return chiudiCaso(dbc, h, dbr);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println ("==== GestCasi.chiudiCaso() - 1: eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Chiude il caso attivo con eventuale data di conclusione e motivo
	 */	
	public Integer chiudiCasoAttivo(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			// Closes whatever case is active for n_cartella and pr_data, whatever its origine.
			ISASRecord dbr = getCasoAttivo(dbc, h);
			if (dbr==null)
				return new Integer(-1);
			
			return chiudiCaso(dbc, h, dbr);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.chiudiCasoAttivo(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Chiude il caso passato con data di conclusione e motivo;
	 * chiude anche ricoveri, sospensioni e cambi percorso attivi a parita' di cartella, 
	 * data di presa in carico e id caso
	 */
	public Integer chiudiCaso(ISASConnection dbc, Hashtable h, ISASRecord dbrC)throws Exception, CariException
	{
		mySystemOut("Hashtable in: "+h.toString());
		
		// flag_sended is read before the record is changed; at the end a stored 1 becomes 2 and
		// any other value, or a null, becomes 0.
		int flag_sended = (dbrC.get("flag_sended") != null ? ISASUtil.getIntField(dbrC, "flag_sended") : 0);
		try
		{
			isUbicazRegTosc(dbc, h).booleanValue();

			// The origine decides which checks run: accessi, rivalutazioni and sospensioni after
			// the date are checked for SAN and UVM cases, ricoveri only for UVM; a SOC case skips
			// all of them.
			boolean isSanitario = isCasoSan(dbrC).booleanValue();
			boolean isUVM =isCasoUvm(dbrC).booleanValue();

			isStatoAttivo(dbrC).booleanValue();
			boolean verificaCongruenzaCaso = ISASUtil.getvaloreBoolean(h,CTS_VERIFICA_CONGRUENZA_CASO);
			
			// The puac check gets the stored case row plus the requested dt_conclusione, so it
			// uses the case's own n_cartella, pr_data and id_caso.
			Hashtable h_fromDbrC = dbrC.getHashtable();
			h_fromDbrC.put("dt_conclusione",h.get("dt_conclusione"));
			if ( verificaCongruenzaCaso && isUVM ){
				verificaCongruenzaChiusuraCaso(dbc,h_fromDbrC);
			}

			// raiseExcNoChiusCaso always throws, so the first failing check ends the method before
			// any linked row or the case row is written.
			if ((isSanitario || isUVM) && 
					existsAccessiDopoChiuCaso(dbc, h))
			{
				String msg1 = " perch\u00e9\u00a0esistono erogazioni in data successiva: "+
				 ndf.formDate(getDataAccessiDopoDt(dbc, h),"gg/mm/aaaa");
				raiseExcNoChiusCaso(dbc, h.get("n_cartella").toString(), 
					h.get("dt_conclusione").toString(), msg1);
			}

			// The shallow clone gets this case's id_caso, so the rivalutazione and sospensione
			// searches are limited to the case without changing the caller's Hashtable.
			Hashtable h_R = (Hashtable) h.clone();
			h_R.put("id_caso", dbrC.get("id_caso").toString());
			String rivalutaz_data="";
			rivalutaz_data = existsRivDopoDt(dbc, h_R);
			if ((isSanitario || isUVM) && 
					!rivalutaz_data.equals(""))
			{
				String msg1 = " perch\u00e9\u00a0esistono rivalutazioni in data successiva: "+
				 ndf.formDate(rivalutaz_data,"gg/mm/aaaa");
				raiseExcNoChiusCaso(dbc, h.get("n_cartella").toString(), 
					h.get("dt_conclusione").toString(), msg1);
			}

			String sosp_data="";
			sosp_data = existsSospDopoDt(dbc, h_R);
			if ((isSanitario || isUVM) && 
					!sosp_data.equals(""))
			{
				String msg1 = " perch\u00e9\u00a0esistono sospensioni in data successiva: "+
				 ndf.formDate(sosp_data,"gg/mm/aaaa");
				raiseExcNoChiusCaso(dbc, h.get("n_cartella").toString(), 
					h.get("dt_conclusione").toString(), msg1);
			}
			
			// Ricoveri admitted after the conclusion date block only UVM cases; for SAN cases such
			// ricoveri are not checked here.
			if (isUVM && 
					existsRicoveriDopoChiuCaso(dbc, h))
			{
				String msg1 = " perch\u00e9\u00a0\u00a5sistono ricoveri in data successiva:"+
				" "+ 
				 ndf.formDate(getDataRicoveriDopoDt(dbc, h), "gg/mm/aaaa");
				raiseExcNoChiusCaso(dbc, h.get("n_cartella").toString(), 
					h.get("dt_conclusione").toString(), msg1);
			}
			
			// chiudo tutti i ricoveri, le sospensioni e i cambi di percorso
			// a parita' di cartella, data presa in carico e id caso
			Hashtable h_C = (Hashtable) h.clone();
			h_C.put("id_caso", dbrC.get("id_caso").toString());
			h_C.put("origine", dbrC.get("origine").toString());
			h_C.put("stato", dbrC.get("stato").toString());
			h_C.put("tempo_t", dbrC.get("tempo_t").toString());
			if (dbrC.get("dt_segnalazione")!=null)
				h_C.put("dt_segnalazione", dbrC.get("dt_segnalazione").toString());
			if (dbrC.get("dt_ultima_valutazione")!=null)
				h_C.put("dt_ultima_valutazione", dbrC.get("dt_ultima_valutazione").toString());
			if (dbrC.get("dt_presa_carico")!=null)
				h_C.put("dt_presa_carico", dbrC.get("dt_presa_carico").toString());
			
			// Linked rows are closed before the case row; an exception in any of these calls
			// propagates before writeRecord(dbrC), so the case row keeps its old values.
			chiudiAllCasoAmmiDimi(dbc, h_C);
			chiudiAllCasoSospensioni(dbc, h_C);
			chiudiAllCambioPercorso(dbc, h_C);
			
			// java.sql.Date.valueOf accepts only yyyy-mm-dd, so dt_conclusione must arrive in that
			// form, and motivo must be present or toString fails.
			dbrC.put("dt_conclusione", Date.valueOf(h_C.get("dt_conclusione").toString())); 
			dbrC.put("motivo", h_C.get("motivo").toString());
			dbrC.put("stato", new Integer(STATO_CONCLU));
			
				if (flag_sended == 1){
					dbrC.put("flag_sended", new Integer(2));
				} else {
					dbrC.put("flag_sended", new Integer(0));
				}

				mySystemOut("sql che eseguo: "+dbrC.getDBRecord().getSQLCommand()); 
				mySystemOut("dbr che scrivo: "+dbrC.getHashtable().toString());

			dbc.writeRecord(dbrC);
			
			return (Integer) dbrC.get("id_caso");
		}
		catch(CariException e)
		{
			System.out.println ("==== GestCasi.chiudiCaso() - 2: eccezione in NOTIFICA EVENTO =["+e+"] =====");
			throw e;
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.chiudiCaso() - 2: eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Reads from rt_rivalutazione when isUbicazRegTosc holds, otherwise from rl_rivalutazione.
	 * n_cartella, dt_conclusione, pr_data and id_caso must all be in h.
	 */
	public String existsRivDopoDt(ISASConnection dbc, Hashtable h) throws Exception
	{
		String nmMetodo = "existsRivDopoDt";
		LOG.debug(nmMetodo+" - h =["+h.toString()+"]");
		String nome_tabella = "rl_rivalutazione";

		if (isUbicazRegTosc(dbc, h).booleanValue()) {
			nome_tabella="rt_rivalutazione";
		}
		
		String ret = "";
		ISASCursor dbcurAcc = null;

		try {
			 // "dt_rivalutazione - 1 >" accepts only rivalutazioni at least two days after the
			 // conclusion: with conclusion on day D, one on D+1 gives D > D (false) and one on D+2
			 // gives D+1 > D (true).
			 String sel = "SELECT * FROM "+nome_tabella+
				" WHERE n_cartella = "+h.get("n_cartella").toString()+
				" AND dt_rivalutazione - 1 > "+dbc.formatDbDate(h.get("dt_conclusione").toString())+
				" AND pr_data = "+dbc.formatDbDate(h.get("pr_data").toString()) +
				" AND id_caso = "+h.get("id_caso").toString();
			LOG.debug(nmMetodo+" sel=["+sel+"]");

			dbcurAcc = dbc.startCursor(sel);
			if(dbcurAcc != null)
			{
				if(dbcurAcc.getDimension()>0)
				{
					// Returns the dt_rivalutazione of the first row the cursor yields, or "" when
					// none match; chiudiCaso treats a non-empty string as a reason to refuse.
					if(dbcurAcc.next()){
						ISASRecord  riv = dbcurAcc.getRecord();
						ret = riv.get("dt_rivalutazione").toString();
					}
				}
				dbcurAcc.close();
			}
			LOG.debug(nmMetodo+" - h =["+h.toString()+"] - esiste=["+(!ret.equals("")?"SI":"NO")+"]");
			return ret;
		}
		catch (Exception e) {
			e.printStackTrace();
			if(dbcurAcc != null)
				dbcurAcc.close();
			throw e;
		}
		
	}


	/**
	 * A sospensione counts only if it starts strictly after the conclusion date; one starting on
	 * that same day is left for chiudiAllCasoSospensioni to close.
	 */
	public String existsSospDopoDt(ISASConnection dbc, Hashtable h) throws Exception
	{
		String nmMetodo = "existsSospDopoDt";
		LOG.debug(nmMetodo+" - h =["+h.toString()+"]");
		String nome_tabella = "caso_sospensione";
		
		String ret = "";
		ISASCursor dbcurAcc = null;

		try {
			 String sel = "SELECT * FROM "+nome_tabella+
				" WHERE n_cartella = "+h.get("n_cartella").toString()+
				" AND dt_inizio > "+dbc.formatDbDate(h.get("dt_conclusione").toString())+
				" AND pr_data = "+dbc.formatDbDate(h.get("pr_data").toString())+
				" AND id_caso = "+h.get("id_caso").toString();
			LOG.debug(nmMetodo+" sel=["+sel+"]");

			dbcurAcc = dbc.startCursor(sel);
			if(dbcurAcc != null)
			{
				if(dbcurAcc.getDimension()>0)
				{
					// Returns the dt_inizio of the first row the cursor yields, or "" when none
					// match.
					if(dbcurAcc.next()){
					 ISASRecord  sosp = dbcurAcc.getRecord();
					 ret = sosp.get("dt_inizio").toString();
					}
				}
				dbcurAcc.close();
			}	
			LOG.debug(nmMetodo+" - h =["+h.toString()+"] - esiste=["+(!ret.equals("")?"SI":"NO")+"]");
			return ret;
		}
		catch (Exception e) {
			e.printStackTrace();
			if(dbcurAcc != null)
				dbcurAcc.close();
			throw e;
		}
		
	}




	// Presa in carico del caso con la chiave passata
	public Integer presaCaricoCaso(ISASConnection dbc, Hashtable h)throws Exception
	{
		try
		{
			// Needs the full key in h; -1 when the case is not found.
			ISASRecord dbr = getCaso(dbc, h);
			if (dbr==null)
				return new Integer(-1);
			
			return presaCaricoCaso(dbc, h, dbr);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.presaCaricoCaso() - 1: eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Aggiorna caso in attesa con presa in carico
	 */
	public Integer presaCaricoCaso(ISASConnection dbc, Hashtable h, ISASRecord dbrPC) throws Exception
	{
		mySystemOut("==== GestCasi.presaCaricoCaso(): dbrPC=["+dbrPC.getHashtable().toString()+"]");	

		try
		{
			// The dates are put as strings; if dt_presa_carico is absent, h.get gives null and the
			// string "null" is stored. The stato is set to active whatever its previous value.
			dbrPC.put("dt_presa_carico", h.get("dt_presa_carico")+"");
			dbrPC.put("dt_ultima_valutazione", h.get("dt_presa_carico")+"");
			
			dbrPC.put("stato", new Integer(STATO_ATTIVO));
			
			dbc.writeRecord(dbrPC);
			
			System.out.println("==== GestCasi.presaCaricoCaso() - 2:id_caso=["+(Integer) dbrPC.get("id_caso")+"] =====");
			
			return (Integer) dbrPC.get("id_caso");
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.presaCaricoCaso() - 2: eccezione=["+e+"] =====");
			throw e;
		}
	}

	// Presa in carico UVM del caso con la chiave passata
	public Integer presaCaricoCasoUvm(ISASConnection dbc, Hashtable h)throws Exception
	{
		try
		{
			System.out.println ("==== GestCasi.presaCaricoCasoUvm() : HASH: "+h.toString());
			ISASRecord dbr = getCaso(dbc, h);
			if (dbr==null)
				return new Integer(-1);
			
			return presaCaricoCasoUvm(dbc, h, dbr);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.presaCaricoCasoUvm() - 1: eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	
	
	/**
	 * Aggiorna caso con presa in carico e chiude 
	 * i casi attivi con origine > 0 
	 */
	public Integer presaCaricoCasoUvm(ISASConnection dbc, Hashtable h, ISASRecord dbrPC) throws Exception
	{
		ISASCursor dbcur_old = null;
		
				
		
		try
		{
			mySystemOut(" GestCasi.presaCaricoCasoUvm() H : "+h.toString());
			String sel = getSelCasoAttivo(dbc, h);
			// Appended to the stato = STATO_ATTIVO select; this relies on getSelCasoAttivo
			// returning a non-empty select, that is on h carrying n_cartella and pr_data.
			sel += " AND origine > 0"; // esclude i casi UVM
			
			LOG.debug("presaCaricoCasoUvm - sel ="+sel);
			
			dbcur_old = dbc.startCursor(sel);
			if (dbcur_old!=null)
			{

				while(dbcur_old.next())
				{
					ISASRecord dbr_old = dbcur_old.getRecord();

					if (dbr_old!=null)
					{
						
						/* Recupero il caso da chiudere: come data di conclusione assegno
						 * il giorno precedente la nuova presa in carico (non prima della sua presa in carico)
						 * */

						Hashtable h_old = dbr_old.getHashtable();
						// Re-reads the row through its primary key so that chiudiCaso gets a
						// record obtained by key, not the cursor row.
						ISASRecord dbr_1 = getCaso(dbc, h_old);
						
						mySystemOut(" GestCasi.presaCaricoCasoUvm() dbr_1 : "+h_old.toString());
						
						
						// Trace: new presa in carico on day D and old one on D-10 gives D-1; old
						// one on D gives D, because the day before would fall earlier than the old
						// case's own presa in carico.
						String dtChiu = GestCasi.getDtGgPreced(h.get("dt_presa_carico")+"",dbr_1.get("dt_presa_carico")+"");
						h.put("dt_conclusione",dtChiu);
						
						// These values stay in the caller's Hashtable after the loop and are
						// overwritten for each case closed; the last presaCaricoCaso reads only
						// dt_presa_carico.
						h.put("motivo", "99");
						chiudiCaso(dbc, h, dbr_1);
					}
				}
				
				dbcur_old.close();
			}
			

			
			return presaCaricoCaso(dbc, h, dbrPC);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.presaCaricoCasoUvm() - 2: eccezione=["+e+"] =====");
			if (dbcur_old != null)
				dbcur_old.close();
			
			throw e;
		}
	}
	
	public Integer rivalutazCasoUvm(ISASConnection dbc, Hashtable h)throws Exception
	{
		try
		{
			// Needs the full key in h; -1 when the case is not found. The update needs
			// dt_rivalutazione in h.
			ISASRecord dbr = getCaso(dbc, h);
			if (dbr==null)
				return new Integer(-1);
			
			return rivalutazCasoUvm(dbc, h, dbr);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.rivalutazCasoUvm() - 1: eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Aggiorna caso con rivalutazione
	 */
	public Integer rivalutazCasoUvm(ISASConnection dbc, Hashtable h, ISASRecord dbrR) throws Exception
	{
		try
		{			
			// Advances the case by one evaluation: tempo_t 2 becomes 3, and a null tempo_t is left
			// as it is. getNextTempoT computes the same next value without writing it.
			dbrR.put("dt_ultima_valutazione", h.get("dt_rivalutazione")+"");
			Integer tempoT = (Integer) dbrR.get("tempo_t");
			if (tempoT != null)
				dbrR.put("tempo_t", new Integer(tempoT.intValue()+1));
			
			dbc.writeRecord(dbrR);
			return (Integer) dbrR.get("id_caso");
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.rivalutazCasoUvm() - 2: eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	public Integer riclassificazCasoUvm(ISASConnection dbc, Hashtable h)throws Exception
	{
		try
		{
			System.out.println ("==== GestCasi.riclassificazCasoUvm() : HASH: "+h.toString());
			// Needs the full key plus dt_presa_carico, dt_conclusione and motivo in h, because the
			// case is activated and then closed in one call.
			ISASRecord dbr = getCaso(dbc, h);
			if (dbr==null)
				return new Integer(-1);
			
			return riclassificazCasoUvm(dbc, h, dbr);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.riclassificazCasoUvm() - 1: eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Aggiorna il caso con presa in carico e lo chiude
	 */
	public Integer riclassificazCasoUvm(ISASConnection dbc, Hashtable h, ISASRecord dbrPC) throws Exception
	{
		try
		{
			mySystemOut(" GestCasi.riclassificazCasoUvm() H : "+h.toString());
			// The loop body returns on its first pass, so the presa in carico and the closing each
			// run once, in that order, on the same record.
			while (true)
			{
				presaCaricoCaso(dbc, h, dbrPC);
				return chiudiCaso(dbc, h, dbrPC);
			}
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.riclassificazCasoUvm() - 2: eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Needs n_cartella, pr_data and id_caso; returns -1 without querying when one is missing,
	 * otherwise 1, even when no ricovero matched.
	 */
	public Integer chiudiAllCasoAmmiDimi(ISASConnection dbc, Hashtable h)throws Exception
	{
		ISASCursor dbcurAmm = null;
		
		try
		{
			/* Chiudo tutti i ricoveri (ammi-dimi) aperti alla data di conclusione
			 * a parita' di cartella, data presa in carico e id caso
			 */
			
			
			
			if(!h.containsKey("n_cartella") || !h.containsKey("pr_data") || !h.containsKey("id_caso"))
			{
				mySystemOut("chiudiAllCasoAmmiDimi: MANCANO parametri per select!!");
				return new Integer(-1);
			}
			
			// Selects ricoveri admitted on or before the conclusion and not yet discharged by
			// then. With conclusion on day D, a stay from D-3 to D+2 is selected and discharged on
			// D; one admitted on D+1 is not.
			String selAllAmmiDimi = "SELECT * FROM caso_ammidimi" +
								" WHERE n_cartella = "+h.get("n_cartella")+
								" AND pr_data = "+dbc.formatDbDate(h.get("pr_data")+"")+
								" AND id_caso = "+h.get("id_caso")+
								" AND dt_ammissione <= "+dbc.formatDbDate(h.get("dt_conclusione")+"")+
								" AND ((dt_dimissione IS NULL)"+
								" OR (dt_dimissione > "+dbc.formatDbDate(h.get("dt_conclusione")+"")+"))";
			
			dbcurAmm = dbc.startCursor(selAllAmmiDimi);
			if(dbcurAmm!=null)
			{
				while(dbcurAmm.next())
				{
					ISASRecord dbrAmm = dbcurAmm.getRecord();
					if ( dbrAmm != null )
					{
						// progr is written into the same Hashtable for each row, so after the loop
						// h holds the progr of the last ricovero closed.
						h.put("progr", dbrAmm.get("progr"));
						chiudiCasoAmmiDimi(dbc, h);
					}
				}
				dbcurAmm.close();
			}
			
			return new Integer(1);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.chiudiAllCasoAmmiDimi(): eccezione=["+e+"] =====");
			if (dbcurAmm != null)
				dbcurAmm.close();
			
			throw e;
		}
	}

	/**
	 * Needs progr as well as the case key; re-reads the single ricovero and does nothing, still
	 * returning 1, when it is not found.
	 */
	public Integer chiudiCasoAmmiDimi(ISASConnection dbc, Hashtable h)throws Exception
	{
		ISASRecord dbrAD = null;
		try
		{
			if(!h.containsKey("n_cartella") || !h.containsKey("pr_data") || !h.containsKey("id_caso")
				|| !h.containsKey("progr"))
			{
				mySystemOut("chiudiCasoAmmiDimi: MANCANO parametri per select!!");
				return new Integer(-1);
			}
			
			String selAmmiDimi = "SELECT * FROM caso_ammidimi" +
								" WHERE n_cartella = "+h.get("n_cartella")+
								" AND pr_data = "+dbc.formatDbDate(h.get("pr_data")+"")+
								" AND id_caso = "+h.get("id_caso")+
								" AND progr = "+h.get("progr");
			
			dbrAD = dbc.readRecord(selAmmiDimi);
			if (dbrAD!=null)
			{
				// calcolo i giorni di presenza tra ammissione e data di conclusione
				Date dtAmmi = (Date) dbrAD.get("dt_ammissione");
				DataWI dtAmmiWI = new DataWI(dtAmmi);
				
				// Converts dt_conclusione to the EveUtils.DT_AAAAMMGG layout before
				// DataWI.contaGgOggiValeUno counts the days from dt_ammissione; the count is
				// stored as gg_presenza.
				String dtDimi = evUtl.formDtFlux(h.get("dt_conclusione"), EveUtils.DT_AAAAMMGG);
				int ggRic = dtAmmiWI.contaGgOggiValeUno(dtDimi);
				
				dbrAD.put("dt_dimissione", h.get("dt_conclusione")+""); // data dimissione
				dbrAD.put("tipo_dimissione", "1");
				dbrAD.put("gg_presenza", new Integer(ggRic));
					
				// memorizzo l'operatore
				String operZona = "ADMIN";
				if (h.get("operZonaConf")!=null){
					operZona = (String)h.get("operZonaConf");
				}
				dbrAD.put("operZonaConf", operZona);
				dbrAD.put("ammi_mod", "S"); 
			
				
				Hashtable h_ammidimi= dbrAD.getHashtable();

				// esegui update
				dbc.writeRecord(dbrAD);
			
		 		
				String tpPrest = "" + h_ammidimi.get("tipo_prestazione");
				String tpPrestReg = evUtl.getTabVociCodReg(dbc, "FTTIPPRE", tpPrest, "");
				
				if (tpPrestReg.trim().equals("1") || tpPrestReg.trim().equals("2"))
				{

				}
			}
			
			
			
			return new Integer(1);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.chiudiCasoAmmiDimi(): eccezione=["+e+"] =====");
			throw e;
		}
		
	}
	
	/**
	 * Same contract as chiudiAllCasoAmmiDimi: -1 for a missing key, otherwise 1 even when nothing
	 * matched.
	 */
	public Integer chiudiAllCasoSospensioni(ISASConnection dbc, Hashtable h)throws Exception
	{
		ISASCursor dbcurSosp = null;
		
		try
		{
			/* Chiudo tutte le sospensioni aperte alla data di conclusione
			 * a parita' di cartella, data presa in carico e id caso
			 */
			
			if(!h.containsKey("n_cartella") || !h.containsKey("pr_data") || !h.containsKey("id_caso"))
			{
				mySystemOut("chiudiAllCasoSospensioni: MANCANO parametri per select!!");
				return new Integer(-1);
			}
			
			// Selects sospensioni started on or before the conclusion and not ended by then; each
			// one gets the conclusion date as dt_fine. For SAN and UVM cases, existsSospDopoDt has
			// already refused any sospensione that starts later.
			String selAllSosp = "SELECT * FROM caso_sospensione" +
								" WHERE n_cartella = "+h.get("n_cartella")+
								" AND pr_data = "+dbc.formatDbDate(h.get("pr_data")+"")+
								" AND id_caso = "+h.get("id_caso")+
								" AND dt_inizio <= "+dbc.formatDbDate(h.get("dt_conclusione")+"")+
								" AND ((dt_fine IS NULL)"+
								" OR (dt_fine > "+dbc.formatDbDate(h.get("dt_conclusione")+"")+"))";
			
			dbcurSosp = dbc.startCursor(selAllSosp);
			if(dbcurSosp!=null)
			{
				while(dbcurSosp.next())
				{
					ISASRecord dbrSosp = dbcurSosp.getRecord();
					if ( dbrSosp != null )
					{
						// progr is reused in h for each sospensione, as with the ricoveri; the
						// last value stays in h.
						h.put("progr", dbrSosp.get("progr"));
						chiudiCasoSosp(dbc, h);
					}
				}
				dbcurSosp.close();
			}
			
			return new Integer(1);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.chiudiAllCasoSospensioni(): eccezione=["+e+"] =====");
			if ( dbcurSosp != null)
				dbcurSosp.close();
			
			throw e;
		}
	}
	
	/**
	 * Needs progr as well as the case key; when the row is missing nothing is written and 1 is
	 * still returned.
	 */
	public Integer chiudiCasoSosp(ISASConnection dbc, Hashtable h)throws Exception
	{
		ISASRecord dbrS = null;
		try
		{
			if(!h.containsKey("n_cartella") || !h.containsKey("pr_data") || !h.containsKey("id_caso")
				|| !h.containsKey("progr"))
			{
				mySystemOut("chiudiCasoSosp: MANCANO parametri per select!!");
				return new Integer(-1);
			}
			String selSosp = "SELECT * FROM caso_sospensione" +
								" WHERE n_cartella = "+h.get("n_cartella")+
								" AND pr_data = "+dbc.formatDbDate(h.get("pr_data")+"")+
								" AND id_caso = "+h.get("id_caso")+
								" AND progr = "+h.get("progr");
			dbrS = dbc.readRecord(selSosp);
			if (dbrS!=null)
			{
				
				
				dbrS.put("dt_fine", h.get("dt_conclusione")+""); // data fine
				dbrS.getHashtable();
				dbc.writeRecord(dbrS);
				
			}
				
			return new Integer(1);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.chiudiCasoSosp(): eccezione=["+e+"] =====");
			throw e;
		}
		
	}

	/**
	 * Selects every cambio percorso still marked active for the case, whatever its dates, and
	 * deactivates each one through chiudiCambioPercorso.
	 */
	public Integer chiudiAllCambioPercorso(ISASConnection dbc, Hashtable h)throws Exception
	{
		ISASCursor dbcurCngPerc = null;
		
		try
		{
			/* Chiudo tutti i cambi di percorso a parita' di cartella, data presa in carico e id caso
			 */
			
			if(!h.containsKey("n_cartella") || !h.containsKey("pr_data") || !h.containsKey("id_caso"))
			{
				mySystemOut("chiudiAllCambioPercorso: MANCANO parametri per select!!");
				return new Integer(-1);
			}
			
			String selAllCngPerc = "SELECT * FROM puauvm_cng_perc" +
								" WHERE n_cartella = "+h.get("n_cartella")+
								" AND pr_data = "+dbc.formatDbDate(h.get("pr_data")+"")+
								" AND id_caso = "+h.get("id_caso")+
								" AND cambio_attivo = 'S'";
			
			dbcurCngPerc = dbc.startCursor(selAllCngPerc);
			if(dbcurCngPerc!=null)
			{
				while(dbcurCngPerc.next())
				{
					ISASRecord dbrCngPerc = dbcurCngPerc.getRecord();
					if ( dbrCngPerc != null )
					{
						// pr_progr is the per-row key passed to chiudiCambioPercorso through the
						// same Hashtable; after the loop it holds the last value.
						h.put("pr_progr", dbrCngPerc.get("pr_progr"));
						chiudiCambioPercorso(dbc, h);
					}
				}
				dbcurCngPerc.close();
			}
			
			return new Integer(1);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.chiudiAllCambioPercorso(): eccezione=["+e+"] =====");
			if ( dbcurCngPerc != null)
				dbcurCngPerc.close();
			
			throw e;
		}
	}
	
	/**
	 * Marks one cambio percorso inactive; getCasoUvmXRFC118 considers only rows with cambio_attivo
	 * = 'S', so such a row no longer counts there.
	 */
	public Integer chiudiCambioPercorso(ISASConnection dbc, Hashtable h)throws Exception
	{
		ISASRecord dbrCP = null;
		try
		{
			if(!h.containsKey("n_cartella") || !h.containsKey("pr_data") || !h.containsKey("id_caso")
				|| !h.containsKey("pr_progr"))
			{
				mySystemOut("chiudiCambioPercorso: MANCANO parametri per select!!");
				return new Integer(-1);
			}
			
			String selCngPerc = "SELECT * FROM puauvm_cng_perc" +
								" WHERE n_cartella = "+h.get("n_cartella")+
								" AND pr_data = "+dbc.formatDbDate(h.get("pr_data")+"")+
								" AND id_caso = "+h.get("id_caso")+
								" AND pr_progr = "+h.get("pr_progr");
			dbrCP = dbc.readRecord(selCngPerc);
			if (dbrCP!=null)
			{
				dbrCP.put("cambio_attivo", "N");
				dbc.writeRecord(dbrCP);
			}
			
			return new Integer(1);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.chiudiCambioPercorso(): eccezione=["+e+"] =====");
			throw e;
		}
		
	}
	
	
	
	/**
	 * Inserisce una nuova istanza ISASRecord nella tabella caso
	 * impostando come stato l'attesa
	 */
	public ISASRecord insertCaso(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			// nuovo progr
			Integer idCaso = evUtl.getProgrxIdCaso(dbc);
			if (idCaso!=null)
			{
				// id_caso and tempo_t = 0 go into the caller's Hashtable, which both fills the new
				// row and lets getCaso(h) re-read it by key afterwards.
				h.put("id_caso", idCaso);
				h.put("tempo_t", new Integer(0));
				
				ISASRecord dbr = dbc.newRecord("caso");
				// Every key of h is copied as a column value; stato, cod_op_ins and generato_da
				// are then overwritten, so values for them in h are not kept.
				Enumeration n = h.keys();
				while (n.hasMoreElements())
				{
					String e = (String) n.nextElement();
					dbr.put(e, h.get(e));
				}
				dbr.put("stato", new Integer(STATO_ATTESA));
				dbr.put("cod_op_ins", dbc.getKuser());
				dbr.put("generato_da", ISASUtil.getValoreStringa(h, CTS_CASO_GENERATO_DA));
				
				// A case without a conclusion date gets an empty motivo whatever h carried.
				if (dbr.get("dt_conclusione")==null || dbr.get("dt_conclusione").toString().trim().equals(""))
					dbr.put("motivo", "");
				
				mySystemOut("insert:dt_segnalazione: "+(h.get("dt_segnalazione")!=null ? h.get("dt_segnalazione").getClass().getName() : "null"));
				
				mySystemOut("insert:dt_segnalazione: "+h.get("dt_segnalazione"));
				
				mySystemOut("insert:dt_segnalazione (dbr): "+(dbr.get("dt_segnalazione")!=null ? dbr.get("dt_segnalazione").getClass().getName() : "null"));
				
				mySystemOut("insert:dt_segnalazione (dbr): "+dbr.get("dt_segnalazione"));
				
		
				dbc.writeRecord(dbr);
			
				// The re-read needs n_cartella and pr_data in h besides the id set above; the
				// returned record is the stored row.
				return getCaso(dbc, h);
			}
			
			System.out.println("==== GestCasi.insertCaso(): progr da CHIAVI_LIBERE NON VALIDO");
			return null;
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.insertCaso(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Aggiorna il caso con la chiave specificata nell'hashtable
	 * con i dati dell'hashtable; torna null se il caso non esiste
	 */
	public ISASRecord updateCaso(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			// Null when the key is incomplete or no case matches; otherwise the record is updated
			// and re-read.
			ISASRecord dbrCaso = getCaso(dbc, h);
			if (dbrCaso == null)
				return null;
			return updateCaso(dbc, h, dbrCaso);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.updateCaso() - 1: eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	/**
	 * Aggiorna il record caso passato con i dati dell'hashtable
	 * e lo rilegge
	 */
	public ISASRecord updateCaso(ISASConnection dbc, Hashtable h, ISASRecord dbrCaso) throws Exception
	{
		try
		{
			// Every key of h is copied onto the record, including the key columns; motivo is then
			// blanked when there is no conclusion date.
			Enumeration n = h.keys();
			while (n.hasMoreElements())
			{
				String e = (String) n.nextElement();
				dbrCaso.put(e, h.get(e));
			}			
			if (dbrCaso.get("dt_conclusione")==null || dbrCaso.get("dt_conclusione").toString().trim().equals(""))
				dbrCaso.put("motivo", "");
			
			dbc.writeRecord(dbrCaso);
			
			// reread inviandogli hashtable con la chiave primaria
			dbrCaso = getCaso(dbc, h);
			return dbrCaso;
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.updateCaso() - 2: eccezione=["+e+"] =====");
			throw e;
		}
		
	}
	
	/**
	 * Torna true se il caso corrente è UVM
	 */
	public Boolean isCasoUvm(ISASConnection dbc, Hashtable h) throws Exception
	{
		// False when the case cannot be read, including when the key is incomplete.
		ISASRecord dbr = getCaso(dbc, h);
		if (dbr!=null)
			return isCasoUvm(dbr);
		
		return new Boolean(false);
	}
	
	/**
	 * Torna true se il caso corrente è UVM
	 */
	public Boolean isCasoUvm(ISASRecord dbr) throws Exception
	{
		// A null origine gives false in this and the two checks below, so such a case is neither
		// UVM, SAN nor SOC.
		Integer ori = (Integer) dbr.get("origine");
		return new Boolean( ori!=null && ori.intValue() == CASO_UVM );
	}

	/**
	 * Torna true se il caso corrente è SAN
	 */
	public Boolean isCasoSan(ISASRecord dbr) throws Exception
	{
		Integer ori = (Integer) dbr.get("origine");
		return new Boolean( ori!=null && ori.intValue() == CASO_SAN );
	}
	
	/**
	 * Torna true se il caso corrente è SOC
	 */
	public Boolean isCasoSoc(ISASRecord dbr) throws Exception
	{
		Integer ori = (Integer) dbr.get("origine");
		return new Boolean( ori!=null && ori.intValue() == CASO_SOC );
	}
	
	/**
	 * Torna true se il caso corrente è in stato Attesa
	 */
	public Boolean isStatoAttesa(ISASRecord dbr) throws Exception
	{
		Integer ori = (Integer) dbr.get("stato");
		return new Boolean( ori!=null && ori.intValue() == STATO_ATTESA );
	}
	
	/**
	 * Torna true se il caso corrente è in stato attivo
	 */
	public Boolean isStatoAttivo(ISASRecord dbr) throws Exception
	{
		Integer ori = (Integer) dbr.get("stato");
		return new Boolean( ori!=null && ori.intValue() == STATO_ATTIVO );
	}
	
	/**
	 * Torna true se stato = STATO_CONCLU
	 */
	public Boolean isStatoConcluso(ISASRecord dbr) throws Exception
	{
		Integer ori = (Integer) dbr.get("stato");
		return new Boolean( ori!=null && ori.intValue() == STATO_CONCLU );
	}
	
	
	/**
	 * Torna true se e' nella regione Altro
	 */
	public Boolean isUbicazAltro(ISASConnection dbc, Hashtable h_in ) throws Exception
	{
		// Each isUbicaz* method calls getUbicazione on its own, so every call reads the
		// configuration again.
		int ubic = getUbicazione(dbc, h_in);
		return new Boolean(ubic == UBI_ALTRO);
	}
	
	/**
	 * Torna true se è nella regione Lazio
	 */
	public Boolean isUbicazRegLAzio(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		int ubic = getUbicazione(dbc, h_in);
		return new Boolean( ubic == UBI_RLAZI );
	}
	
	/**
	 * Torna true se è nella regione Piemonte
	 */
	public Boolean isUbicazRegPiem(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		int ubic = getUbicazione(dbc, h_in);
		return new Boolean( ubic == UBI_RPIEM );
	}
	
	/**
	 * Torna true se è nella regione Toscana
	 */
	public Boolean isUbicazRegTosc(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		int ubic = getUbicazione(dbc, h_in);
		return new Boolean( ubic == UBI_RTOSC );
	}

	/**
	 * Torna true se è nella regione Veneto
	 */
	public Boolean isUbicazRegVeneto(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		int ubic = getUbicazione(dbc, h_in);
		return new Boolean( ubic == UBI_RVENE );
	}
	
	/**
	 * Torna true se è nella regione Abruzzo
	 */
	public Boolean isUbicazRegAbruzzo(ISASConnection dbc, Hashtable h_in  ) throws Exception
	{
		int ubic = getUbicazione(dbc, h_in);
		return new Boolean(ubic == UBI_RABRU);
	}
	
	/**
	 * Torna true se è nella regione Molise
	 */
	public Boolean isUbicazRegMolise(ISASConnection dbc, Hashtable h_in  ) throws Exception
	{
		int ubic = getUbicazione(dbc, h_in);
		return new Boolean(ubic == UBI_RMOLI);
	}
	
	/**
	 * Torna true se è nella regione Marche
	 */
	public Boolean isUbicazRegMarche(ISASConnection dbc, Hashtable h_in  ) throws Exception
	{
		int ubic = getUbicazione(dbc, h_in);
		return new Boolean(ubic == UBI_RMARCHE);
	}
	
	/**
	 * Reads the configuration for h_in's operZonaConf and parses ADRSA_UBIC as an int; -1 when the
	 * key is absent, NumberFormatException when its value is not numeric. The RFC118 and percorso
	 * checks pass an empty Hashtable, so operZonaConf is null there.
	 */
	public int getUbicazione(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		int ubic = -1; 
		Hashtable hConf = evUtl.leggiConf(dbc, (String )h_in.get("operZonaConf"));
		if (hConf.get("ADRSA_UBIC")!=null)
			ubic = Integer.parseInt((String)hConf.get("ADRSA_UBIC"));
		
		return ubic;
	}
	
	/**
	 * Torna il prossimo indice di tempo T del caso corrente
	 */
	public Integer getNextTempoT(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			// -1 when the case cannot be read; otherwise the next value from the three-argument
			// form.
			ISASRecord dbr = getCaso(dbc, h);
			if (dbr==null)
				return new Integer(-1);
			
			return getNextTempoT(dbc, h, dbr);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getNextTempoT(): eccezione=["+e+"] =====");
			throw e;
		}
	}

	
	/**
	 * Torna il prossimo indice di tempo T del caso corrente
	 */
	public Integer getNextTempoT(ISASConnection dbc, Hashtable h, ISASRecord dbr) throws Exception
	{
		try
		{
			// Adds one to the current tempo_t: 2 gives 3, and a null tempo_t, read as 0, gives 1.
			int tempo_t = 0;
			
			Integer tempoT = getTempoT(dbc, h, dbr);
			if (tempoT != null)
			{
				tempo_t = tempoT.intValue();
				tempo_t++;
			}
			return new Integer(tempo_t);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getNextTempoT(): eccezione=["+e+"] =====");
			throw e;
		}
			
		
	}

	/**
	 * Torna il tempo T del caso  corrente ( 0 = valutazione iniziale ... 1 = prima valutazione ...)
	 */
	public Integer getTempoT(ISASConnection dbc, Hashtable h) throws Exception
	{
		try
		{
			// -1 when the case cannot be read; the three-argument form never returns -1.
			ISASRecord dbr = getCaso(dbc, h);
			if (dbr==null)
				return new Integer(-1);
			
			return getTempoT(dbc, h, dbr);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getTempoT() - 1: eccezione=["+e+"] =====");
			throw e;
		}
	}

	
	/**
	 * Torna il tempo T del caso  corrente ( 0 = valutazione iniziale ... 1 = prima valutazione ...)
	 */
	public Integer getTempoT(ISASConnection dbc, Hashtable h, ISASRecord dbr) throws Exception
	{
		try
		{
			// A null record or a null tempo_t both give 0.
			int tempo_t = 0;
			
			if (dbr!=null)
			{
				if ( (Integer) dbr.get("tempo_t") != null)
					tempo_t = ((Integer)dbr.get("tempo_t")).intValue();
			}
			return new Integer(tempo_t);
		}
		catch(Exception e)
		{
			System.out.println ("==== GestCasi.getTempoT() - 2: eccezione=["+e+"] =====");
			throw e;
		}
			
		
	}
	
	/* FUNZIONI INTERNE ................................................................................*/
	
	/**
	 * SELECT specifica per caso con chiave primaria specificata nell'hashtable h
	 */
	private String getSelCaso(ISASConnection dbc, Hashtable h) throws Exception
	{
		// All three key parts are required; numeriSql rejects a non-numeric n_cartella or id_caso
		// with NumberFormatException before any query runs.
		if(h.containsKey("n_cartella") && h.containsKey("pr_data") && h.containsKey("id_caso"))
		{
			String cart = h.get("n_cartella").toString();
			String pr_data = h.get("pr_data").toString();
			String id_caso = h.get("id_caso").toString();
			String sel = "SELECT * FROM caso WHERE n_cartella = "+numeriSql(cart)+
						" AND pr_data = "+dbc.formatDbDate(pr_data)+
						" AND id_caso = "+numeriSql(id_caso);
	
			LOG.debug("getSelCaso - sel ="+sel);
			
			return sel;
		}
		else
		{
			mySystemOut("getSelCaso: MANCANO parametri per select!!");
			return "";
		}
	}
	
	/**
	 * SELECT specifica per caso attivo con cartella, data progetto
	 * e tipo origine specificati nell'hashtable h
	 */
	private String getSelCasoOrigine(ISASConnection dbc, Hashtable h) throws Exception
	{
		// Requires origine besides n_cartella and pr_data; only active cases are selected.
		if(h.containsKey("n_cartella") && h.containsKey("pr_data") && h.containsKey("origine"))
		{
			String cart = h.get("n_cartella").toString();
			String pr_data = h.get("pr_data").toString();
			String origine = h.get("origine").toString();
			String sel = "SELECT * FROM caso WHERE n_cartella = "+numeriSql(cart)+
						" AND pr_data = "+dbc.formatDbDate(pr_data)+
						" AND origine = "+numeriSql(origine)+
						" AND stato = "+STATO_ATTIVO;
	
			LOG.debug("getSelCasoOrigine - sel ="+sel);
			
			return sel;
		}
		else
		{
			mySystemOut("getSelCasoOrigine: MANCANO parametri per select!!");
			return "";
		}
	}
	
	/**
	 * SELECT specifica per caso attivo
	 */
	public String getSelCasoAttivo(ISASConnection dbc, Hashtable h) throws Exception
	{
		return getSelCasoStato(dbc, h, STATO_ATTIVO);
	}
	
	/**
	 * SELECT specifica per caso attivo alla data
	 */
	private String getSelCasoAttivoAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		// Needs dtRif; the bounds are inclusive on both sides, and a null dt_conclusione counts as
		// still open.
		if(!h.containsKey("dtRif"))
		{
			mySystemOut("getSelCasoAttivoAllaData: MANCANO parametri per select!!");
			return "";
		}
		
		String dtRif = h.get("dtRif").toString();
		
		String sel = getSelCasoAttivo(dbc, h);
		sel += " AND dt_presa_carico <= "+dbc.formatDbDate(dtRif)+
		" AND ((dt_conclusione IS NULL)"+
		" OR (dt_conclusione >= "+dbc.formatDbDate(dtRif)+"))";
		
		LOG.debug("getSelCasoAttivoAllaData - sel ="+sel);
		
		return sel;
	}
	
	/**
	 * SELECT specifica per caso in attesa
	 */
	private String getSelCasoInAttesa(ISASConnection dbc, Hashtable h) throws Exception
	{
		// A waiting case is any with stato = STATO_ATTESA; getCasoRif adds the origine filter and
		// ordering itself.
		String sel = getSelCasoStato(dbc, h, STATO_ATTESA);
		LOG.debug("getSelCasoInAttesa - sel ="+sel);
		return sel;
	}
	
	/**
	 * SELECT specifica per caso attivo alla data e senza distinguere stato
	 */
	private String getSelCasoAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		if(!h.containsKey("dtRif"))
		{
			mySystemOut("getSelCasoAllaData: MANCANO parametri per select!!");
			return "";
		}
		
		String dtRif = h.get("dtRif").toString();
		// Passing -1 drops the stato filter, so waiting and concluded cases match as long as their
		// dates cover dtRif.
		String sel = getSelCasoStato(dbc, h, -1);
		sel += " AND dt_presa_carico <= "+dbc.formatDbDate(dtRif)+
		" AND ((dt_conclusione IS NULL)"+
		" OR (dt_conclusione >= "+dbc.formatDbDate(dtRif)+"))";
		
		LOG.debug("getSelCasoAllaData - sel ="+sel);
		return sel;
	}
	
	/**
	 * SELECT specifica per caso attivo UVM alla data e senza distinguere stato
	 */
	private String getSelCasoUvmAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		if(!h.containsKey("dtRif"))
		{
			mySystemOut("getSelCasoUvmAllaData: MANCANO parametri per select!!");
			return "";
		}
		
		String dtRif = h.get("dtRif").toString();
		String query = getSelCasoStato(dbc, h, -1);
		
		// The OR group on dt_conclusione is opened here and closed by the parenthesis appended on
		// the next statement.
		query +=" AND origine = " + CASO_UVM + 
		" AND ( dt_presa_carico <= "+dbc.formatDbDate(dtRif)+"  )"+
		" AND ((dt_conclusione IS NULL)"+
		" OR ( dt_conclusione >= "+dbc.formatDbDate(dtRif)+" ) ";
		
		query +=" )";
		LOG.debug("getSelCasoUvmAllaData: sel=["+query+"]");
		return query;
	}
	
	/**
	 * SELECT specifica per caso segnalato alla data e senza distinguere stato
	 */
	private String getSelCasoSegnAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		if(!h.containsKey("dtRif"))
		{
			mySystemOut("getSelCasoSegnAllaData: MANCANO parametri per select!!");
			return "";
		}
		
		String dtRif = h.get("dtRif").toString();
		// Uses dt_segnalazione instead of dt_presa_carico as the lower bound, so cases not yet
		// taken in charge can match.
		String sel = getSelCasoStato(dbc, h, -1);
			
		sel += " AND dt_segnalazione <= "+dbc.formatDbDate(dtRif)+
		" AND ((dt_conclusione IS NULL)"+
		" OR (dt_conclusione >= "+dbc.formatDbDate(dtRif)+"))";
		
		LOG.debug("getSelCasoSegnAllaData - sel ="+sel);
		return sel;
	}
	
	/**
	 * SELECT specifica per caso segnalato UVM alla data e senza distinguere stato
	 */
	private String getSelCasoUvmSegnAllaData(ISASConnection dbc, Hashtable h) throws Exception
	{
		if(!h.containsKey("dtRif"))
		{
			mySystemOut("getSelCasoUvmSegnAllaData: MANCANO parametri per select!!");
			return "";
		}
		
		String dtRif = h.get("dtRif").toString();
		// Same as getSelCasoSegnAllaData, restricted to origine = CASO_UVM.
		String sel = getSelCasoStato(dbc, h, -1);
		
		sel += " AND origine = " + CASO_UVM + 
		" AND dt_segnalazione <= "+dbc.formatDbDate(dtRif)+
		" AND ((dt_conclusione IS NULL)"+
		" OR (dt_conclusione >= "+dbc.formatDbDate(dtRif)+"))";
		
		
		LOG.debug("getSelCasoUvmSegnAllaData - sel ="+sel);
		
		return sel;
	}
	
	/**
	 * SELECT specifica per caso con cartella e data progetto specificate nell'hashtable h
	 * in un dato stato (stato < 0: qualsiasi stato)
	 */
	private String getSelCasoStato(ISASConnection dbc, Hashtable h, int stato) throws Exception
	{
		// Base of most case selects: n_cartella and pr_data are required, and a stato of 0 or more
		// adds " AND stato = <stato>", while -1 adds nothing.
		if(h.containsKey("n_cartella") && h.containsKey("pr_data"))
		{
			String cart = h.get("n_cartella").toString();
			String pr_data = h.get("pr_data").toString();
			String sel = "SELECT * FROM caso WHERE n_cartella = "+numeriSql(cart)+
						" AND pr_data = "+dbc.formatDbDate(pr_data)+
						(stato >= 0 ? " AND stato = "+stato:"");
			
			LOG.debug("getSelCasoStato - stato="+stato+" - SEL: "+ sel);
			
			return sel;
		}
		else
		{
			mySystemOut("getSelCasoStato: MANCANO parametri per select!!");
			return "";
		}
	}
	
	
	
	/**
	 * SELECT specifica per last caso chiuso con cartella e data progetto specificate nell'hashtable h
	 * e tipo origine incluso nell'elenco passato
	 */
	private String getSelLastCasoChiuso(ISASConnection dbc, Hashtable h) throws Exception
	{
		// Requires a non-blank pr_data as well as n_cartella.
		if(h.containsKey("n_cartella") && h.containsKey("pr_data") && !h.get("pr_data").toString().trim().equals(""))
		{
			String cart = h.get("n_cartella").toString();
			String pr_data = h.get("pr_data").toString();
			
			String critOrigine = "";
			String joinOrigine = "";
			if (h.get("orig_caso_chiuso")!=null && !h.get("orig_caso_chiuso").toString().trim().equals("")) {
				critOrigine = " AND c.origine IN (" + numeriSql(h.get("orig_caso_chiuso")) + ")";
				joinOrigine = " AND d.origine = c.origine";
			}
			
			String dtRif = "" + h.get("dtRif");
			String critDtFine = "";
			if (h.get("dtRif")!=null && !dtRif.trim().equals("")) 
				critDtFine = " AND d.dt_conclusione <= "+dbc.formatDbDate(dtRif);
			
			// The correlated subquery picks the latest conclusion date among concluded cases of
			// the same n_cartella and pr_data, restricted to the same origine and to dtRif when
			// given. With cases concluded on D1 (origine 1) and a later D2 (origine 2),
			// orig_caso_chiuso = 1 selects the first and no filter selects the second; cases
			// concluded on the same latest day all match.
			String sel =  "SELECT c.* FROM caso c WHERE c.n_cartella = "+numeriSql(cart)+
			" AND c.pr_data = "+dbc.formatDbDate(pr_data)+
			" AND c.stato = "+STATO_CONCLU+
			critOrigine+
			" AND c.dt_conclusione IN" +
				" (SELECT MAX(d.dt_conclusione) FROM caso d" +
				" WHERE d.n_cartella = c.n_cartella" +
				" AND d.pr_data = c.pr_data" +
				" AND d.stato = c.stato"+
				joinOrigine+
				critDtFine+")";

			LOG.debug("getSelLastCasoChiuso SEL: "+ sel);
			return sel;
		}
		else
		{
			mySystemOut("getSelLastCasoChiuso: MANCANO parametri per select!!");
			return "";
		}
	}
	
	/**
	 * SELECT specifica per casi chiusi con cartella e data progetto specificate nell'hashtable h
	 * ed eventuale filtro su origine
	 */
	private String getSelCasiChiusi(ISASConnection dbc, Hashtable h) throws Exception
	{
		if(h.containsKey("n_cartella") && h.containsKey("pr_data"))
		{
			String cart = h.get("n_cartella").toString();
			String pr_data = h.get("pr_data").toString();

			String critOrig = "";
			// The origine filter is read from the "ori" key here, unlike getSelLastCasoChiuso,
			// which uses orig_caso_chiuso.
			if (h.get("ori")!=null && !h.get("ori").toString().trim().equals(""))
				critOrig = " AND origine = " + numeriSql(h.get("ori"));
			
			String dtRif = "" + h.get("dtRif");
			String critDtFine = "";
			if (h.get("dtRif") != null && !dtRif.trim().equals("")) 
				critDtFine = " AND dt_conclusione <= "+dbc.formatDbDate(dtRif);
			
			String sel =  "SELECT * FROM caso " +
				" WHERE n_cartella = "+numeriSql(cart)+
				" AND pr_data = "+dbc.formatDbDate(pr_data)+
				" AND stato = "+STATO_CONCLU+
				critOrig+
				critDtFine;
			
			LOG.debug("getSelCasiChiusi - sel ="+sel);
			return sel;
		}
		else
		{
			mySystemOut("getSelCasiChiusi: MANCANO parametri per select!!");
			return "";
		}
	}

	/**
	 * Apre un nuovo caso sanitario o UVM aggiornando l'hashtable passata 
	 * con l'id assegnato al nuovo caso
	 */
	private ISASRecord apriCaso(ISASConnection dbc, Hashtable h, int tpCaso)throws Exception
	{
		// Returns null without inserting when an active case of an equal or lower origine code
		// exists; otherwise origine is written into the caller's Hashtable before insertCaso.
		if (!isCasoPrioritario(dbc, h, tpCaso))
			return null;
		
		h.put("origine", new Integer(tpCaso));
		return insertCaso(dbc, h);
	}
	
	/**
	 * Controlla se tpCaso e' prioritario rispetto al caso gia' in corso (se esiste)
	 */
	private boolean isCasoPrioritario(ISASConnection dbc, Hashtable h, int tpCaso) throws Exception
	{
		// Trace: active SAN (1) and opening UVM (0) gives 1 <= 0 false, so UVM is allowed; active
		// UVM (0) and opening SAN (1) gives 0 <= 1, refused; the same type is refused as well. -1,
		// meaning no active case, always allows.
		int tpCaso_old = getTipoCasoAttivo(dbc, h);
		if (tpCaso_old >= 0 && tpCaso_old <= tpCaso)
			return false;
		
		return true;
	}

	
 	/////////// FUNZIONI STATICHE
	
	/**
	 * Restituisce la data precedente a dt_new, ma non anteriore a dt_old;
	 * tiene conto del fatto che la data può essere fornita
	 * con "/" oppure con "-"
	 */
	public static String getDtGgPreced(String dt_new, String dt_old) throws Exception
	{
		try
		{
			System.out.println("GestCasi.getDtGgPreced() -- "+dt_new+" "+dt_old);
			DataWI dtNew = getObjDataWI(dt_new);
			DataWI dtOld = getObjDataWI(dt_old);
			
			// The day before dt_new is kept only if it is on or after dt_old; otherwise dt_old is
			// returned, both in DataWI format 1. A string with neither "-" nor "/" makes
			// getObjDataWI return null and the call here fails.
			DataWI dtNewPreced = dtNew.aggiungiGg(-1);
			return dtNewPreced.isUguOSucc(dtOld.getString(1))?dtNewPreced.getFormattedString2(1):dtOld.getFormattedString2(1);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.getDtGgPreced(): eccezione=[ "+e+"]");
			throw e;
		}
	}

	/**
	 * Restituisce la data precedente a quella passata
	 * tiene conto del fatto che la data può essere fornita
	 * con "/" oppure con "-"
	 */
	public static String getDtGgPreced(String dt_new) throws Exception
	{
		try
		{
			System.out.println("1-GestCasi.getDtGgPreced() -- "+dt_new+"< " );
			DataWI dtNew = getObjDataWI(dt_new);
			// Subtracts one day; the input may use "-" or "/" separators, as getObjDataWI accepts
			// either.
			DataWI dtNewPreced = dtNew.aggiungiGg(-1);
			return dtNewPreced.getFormattedString2(1);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.getDtGgPreced(): eccezione=[ "+e+"]");
			throw e;
		}
	}

	/**
	 * Restituisce la data successiva a quella passata
	 * tiene conto del fatto che la data può essere fornita
	 * con "/" oppure con "-"
	 */
	public static String getDtGgSucc(String dt_new) throws Exception
	{
		try
		{
			System.out.println("1-GestCasi.getDtGgPreced() -- "+dt_new+"< " );
			DataWI dtNew = getObjDataWI(dt_new);
			// Adds one day and returns the DataWI format-1 string.
			DataWI dtNewPreced = dtNew.aggiungiGg(1);
			return dtNewPreced.getFormattedString2(1);
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.getDtGgPreced(): eccezione=[ "+e+"]");
			throw e;
		}
	}	
	public static DataWI getObjDataWI(String dt) throws Exception{
		
			DataWI dtWI = null;
			
			try {
				int len = 0;
				
				String dtNew = dt;
				// controlla se dtNew e' formato yyyy-mm-dd
				int pos = dt.indexOf("-");
				
				// tolgo i trattini
				if (pos!=-1)
				{
					for (;pos!=-1;pos = dtNew.indexOf("-"))
					{
						len = dtNew.length();
						dtNew = dtNew.substring(0,pos)+dtNew.substring(pos+1,len);
						
					
					}
					// Dash-separated input is built with the second argument 1, slash-separated
					// input with 0; a string with neither separator returns null.
					dtWI = new DataWI (dtNew,1);
					return dtWI;
				}
				// tolgo gli slash
				if ((pos = dt.indexOf("/"))!=-1)
				{
					len = 0;
					dtNew = dt;
					for (;pos!=-1;pos = dtNew.indexOf("/"))
					{
						len = dtNew.length();
						dtNew = dtNew.substring(0,pos)+dtNew.substring(pos+1,len);

						
					}
					dtWI = new DataWI(dtNew,0);
					return dtWI;
				}
				
				return dtWI;
				
				
			} catch (Exception e) {
				System.out.println ("==== GestCasi.getObjDataWI(): eccezione=[ "+e+"]");
				throw e;
				
			}
			
	}
	/**
	 * Chiude alla data indicata tutti i casi non ancora conclusi
	 * della cartella e del progetto passati
	 */
	public void chiudiCasoProgetto(ISASConnection dbc, String n_cartella,  String pr_data, String dataChiusura, String motivo, String oper) throws Exception
	{
		mySystemOut(" - chiudiCasoProgetto CARTELLA "+n_cartella+", DATA PROGETTO"+pr_data+", DATA CHIUSURA "+dataChiusura);
		ISASCursor cur = null;
		Hashtable h = new Hashtable();
		h.put("n_cartella", n_cartella);
		h.put("pr_data", pr_data);
		
		// A null or blank operator is replaced by the connection user, which getUbicazione and
		// chiudiCasoAmmiDimi later read as operZonaConf.
		if (oper==null || oper!=null && oper.trim().equals(""))
			oper = dbc.getKuser().trim();
		h.put("operZonaConf", oper);
		
		
		// The motivo is translated through the ICHIUS code lookup, with "99" passed as the
		// fallback value.
		String motChiuFlux = evUtl.getTabVociCodReg(dbc, "ICHIUS", motivo, "99");
		h.put("motivo", motChiuFlux);  
		h.put("dt_conclusione", dataChiusura);
		
		try
		{
			// Selects every case of the project with no conclusion date, whatever its stato, so
			// waiting cases are closed too.
			String mysel = "SELECT * FROM caso WHERE n_cartella = "+n_cartella+
							" AND pr_data = "+dbc.formatDbDate(pr_data)+
							" AND dt_conclusione IS NULL ";
			mySystemOut(" - chiudiCasoProgetto: "+mysel);
			cur = dbc.startCursor(mysel);
			if (cur!=null)
			{
				while(cur.next())
				{
					ISASRecord rec = cur.getRecord();
					if (rec!=null)
					{
						String idcaso = rec.get("id_caso").toString();
						// Only id_caso changes between iterations; chiudiCaso works on clones, so
						// h keeps the same dates and motivo. The first refusal or error ends the
						// loop.
						h.put("id_caso", idcaso);	
		
						mySystemOut(" - chiudiCasoProgetto: CASO -- "+idcaso);
						chiudiCaso(dbc, h);
					}
				}
				cur.close();
			}
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.chiudiCasoProgetto(): eccezione=["+e+"] =====");
			if (cur!=null)
				cur.close();
			throw e;
		}
		
	}
	
	/**
	 * Conta i contatti aperti del tipo operatore passato collegati al progetto;
	 * torna 1 se manca la data del progetto
	 * @param dbc
	 * @param h
	 * @param nomeTab
	 * @param nomeCampoCont
	 * @param nomeCampoDtChiu
	 * @param tipoOp
	 * @return
	 * @throws Exception
	 */
	private int contaContAperti(ISASConnection dbc, Hashtable h, String nomeTab, 
			String nomeCampoCont, String nomeCampoDtChiu, String tipoOp) throws Exception
	{       
		int risu = 0;
		
		// Returns 1 without querying when pr_data is blank, which callers read as an open contact;
		// n_cartella must be present or toString fails.
		String strNCartella = h.get("n_cartella").toString();
		String strDataApertura = ISASUtil.getValoreStringa(h, "pr_data");
		if(strDataApertura.equals("")){
			return 1;
		} 
		
		
		// Counts progetto_cont rows of this project linked by contact number to rows of nomeTab
		// whose closing column is null and whose prc_tipo_op matches; table and column names are
		// concatenated directly, so only the constants in the arrays are passed.
		String mySel = "SELECT COUNT(c.n_cartella) quanti FROM progetto_cont c, "+nomeTab+" a"+
			" WHERE c.n_cartella = "+numeriSql(strNCartella)+
			" AND c.n_cartella = a.n_cartella"+
			" AND a."+nomeCampoDtChiu+" IS NULL"+
			" AND c.prc_n_contatto = a."+nomeCampoCont+
			" AND c.pr_data = "+dbc.formatDbDate(strDataApertura);
		
		
		mySel += " AND c.prc_tipo_op = '"+testoSql(tipoOp)+"'";
		
		
		mySystemOut(" - contaContAperti: mySel =["+mySel+"]");
		ISASRecord dbr = dbc.readRecord(mySel);
		if (dbr!=null)
			risu = ISASUtil.getIntField(dbr, "quanti");
		
		mySystemOut(" - contaContAperti: contAperti="+risu);
		return risu;
	}
	
	/**
	 * Torna true se esiste almeno un contatto aperto
	 */
	public boolean query_checkAllContChiusi(ISASConnection dbc, Hashtable h) 
		throws Exception
	{
		boolean trovato = false;
		int k = 0;
		
		int quanti = 0;
		// Stops at the first contact kind with a count above zero; when pr_data is blank the first
		// call returns 1 and the result is true at once.
		while (k < arrTabCont.length && !trovato)
		{
			quanti =  contaContAperti(dbc, h, arrTabCont[k], arrFldCont[k],
					arrFldDtChiu[k], arrTpOper[k]);
			trovato = quanti > 0;
			k++;
		}
		return trovato;
	}
	
	public boolean query_checkUnicoContAperto(ISASConnection dbc, Hashtable h, 
		boolean dopoChiusura) throws Exception
	{
		// Defaults to all five contact kinds, including the social project.
		return query_checkUnicoContAperto(dbc, h, dopoChiusura, false, false);
	}
	public boolean query_checkUnicoContAperto(ISASConnection dbc, Hashtable h) 
		throws Exception
	{
		return query_checkUnicoContAperto(dbc, h, false);
	}
	
	private void mySystemOut(String msg)
	{
		if (myDebug)
			System.out.println(nomeEJB+": "+msg);
	}
	
	/**
	 * Raddoppia gli apici per l'uso del valore come letterale stringa SQL
	 */
	private static String testoSql(Object val)
	{
		return String.valueOf(val).replace("'", "''");
	}
	
	/**
	 * Verifica che il valore sia un numero (o un elenco di numeri separati da virgola)
	 * e lo restituisce invariato
	 */
	private static String numeriSql(Object val)
	{
		// The split keeps trailing empty parts, so "1," fails; each trimmed part must parse as
		// BigDecimal or NumberFormatException is thrown. "0, 1" passes and is returned unchanged,
		// spaces included.
		String s = String.valueOf(val);
		String[] parti = s.split(",", -1);
		for (int i = 0; i < parti.length; i++)
			new java.math.BigDecimal(parti[i].trim());
		return s;
	}
	
	
	/**
	 * Torna true se c'e' uno ed un solo contatto ancora aperto
	 * (con dopoChiusura: se non ci sono contatti aperti)
	 * @param soloSan : esclude i progetti di assistenza sociale
	 */
	public boolean query_checkUnicoContAperto(ISASConnection dbc, Hashtable h, boolean dopoChiusura,boolean soloSan) 
		throws Exception
	{
		return query_checkUnicoContAperto(dbc, h, dopoChiusura, soloSan, false);
	}
	public boolean query_checkUnicoContAperto(ISASConnection dbc, Hashtable h, boolean dopoChiusura,boolean soloSan,boolean soloSoc) 
		throws Exception
	{
		int quanti = 0;
		boolean trovato = false;
		
		// Index range: soloSan alone gives 1..4 (the social project excluded), soloSoc alone gives
		// 0 only, and both or neither give all five. With pr_data blank each call adds 1, so the
		// full range reaches 5.
		int inizio=0;
		if ( soloSan && !soloSoc)
			inizio = 1;
		
		int fine = arrTabCont.length;
		if (!soloSan && soloSoc)
			fine=1;
		
		for (int k = inizio; k < fine; k++)
			quanti +=  contaContAperti(dbc, h, arrTabCont[k], arrFldCont[k],
					arrFldDtChiu[k], arrTpOper[k]);
		
		// With dopoChiusura the answer is true only for zero open contacts, otherwise only for
		// exactly one: one open nursing contact with soloSan gives true.
		if (dopoChiusura)
			trovato = quanti==0;
		else
			trovato = quanti == 1;
		
		return trovato;
	}
	
	
	/***
	 * Controlla che la data di conclusione del caso NON sia inferiore
	 * alle date delle schede puac successive alla segnalazione
	 * @param dbc
	 * @param h
	 * @throws ISASMisuseException
	 * @throws ISASPermissionDeniedException
	 * @throws DBMisuseException
	 * @throws DBSQLException
	 * @throws CariException
	 */
	private void verificaCongruenzaChiusuraCaso(ISASConnection dbc, Hashtable h) throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException, CariException{
		String punto = ver+ " verificaCongruenzaChiusuraCaso ";	
		LOG.debug(punto+" inizio con dati>>"+((h!=null)? ""+h:" no dati "));
		String nCartella = "" + h.get("n_cartella");
		String prData = "" + h.get("pr_data");
		String idCaso =  "" + h.get("id_caso");
		String dtConclusione =  ISASUtil.getValoreStringa(h, "dt_conclusione");
		 
		// Joins the case with puauvm rows of the same n_cartella opened on or after the case's
		// segnalazione, keeping those verbalized after the conclusion, still without verbale and
		// chiusura, or closed after the conclusion. With conclusion on D and a sheet verbalized on
		// D+3, a row is found.
		String query = " SELECT c.id_caso, c.dt_segnalazione, c.dt_conclusione, c.n_cartella, p.pr_progr, p.pr_data_verbale_uvm, p.pr_data_puac, p.pr_data_chiusura " + 
			" FROM caso c, puauvm p " +
			" WHERE c.n_cartella = "+ nCartella  + 
			" AND c.pr_data = "+dbc.formatDbDate(prData) + 
			" " +
			" AND c.id_caso = "+ idCaso + 
			" and c.N_CARTELLA = p.n_cartella " + 
		" and p.pr_data_puac >= c.dt_segnalazione and " +
				"( ( p.pr_data_verbale_uvm is not null and p.pr_data_verbale_uvm > "+dbc.formatDbDate(dtConclusione)+" ) "+
				" or ( p.pr_data_verbale_uvm is null and p.pr_data_chiusura is null ) "+
				" or (p.pr_data_chiusura is not null and p.pr_data_chiusura > "+dbc.formatDbDate(dtConclusione)+") "+
		" ) order by c.id_caso desc, p.pr_progr ";
		LOG.debug(punto+" query>"+query +"\n");
		ISASRecord dbrPresaCaricoCaso = dbc.readRecord( query );
		
		String messaggio="";
		if ( dbrPresaCaricoCaso == null ){
			LOG.trace(punto+" Posso effettuare la conclusione del caso: non ci sono schede puac fuori intervallo.");
		}
		else {
			// c'e' una scheda puac in data successiva alla conclusione
			String prDataVerbaleUvm = ISASUtil.getValoreStringa(dbrPresaCaricoCaso, "pr_data_verbale_uvm");
			String prDataChiusura = ISASUtil.getValoreStringa(dbrPresaCaricoCaso, "pr_data_chiusura");
			String prDataPuac = ISASUtil.getValoreStringa(dbrPresaCaricoCaso, "pr_data_puac");
			String messaggioDettaglio = "Non e' possibile concludere il percorso in data "+NumberDateFormat.getDateFromJDBC( dtConclusione, NumberDateFormat.DATE_ITA_LONG);
			// The first row's dates pick the message: a valid verbale date first, then a chiusura
			// date, then the puac opening date, otherwise a generic text; every branch ends in
			// CariException with -6.
			if ( DataWI.validaData(  prDataVerbaleUvm   ) ){
				messaggio = messaggioDettaglio;
				messaggio += ": c'e' una scheda puac verbalizzata in data: "+NumberDateFormat.getDateFromJDBC( prDataVerbaleUvm, NumberDateFormat.DATE_ITA_LONG) ;
				messaggio += ".\nNon e' possibile chiudere il percorso con data antecedente ad essa.\n";
			} else if ( DataWI.validaData(  prDataChiusura  ) ){	
				messaggio = messaggioDettaglio;
				messaggio += ": c'e' una scheda puac chiusa in data: "+NumberDateFormat.getDateFromJDBC( prDataChiusura, NumberDateFormat.DATE_ITA_LONG) ;
				messaggio += ".\nNon e' possibile chiudere il percorso con data antecedente a tale data.\n";
			} else if ( DataWI.validaData(  prDataPuac  ) ){
				messaggio = messaggioDettaglio;
				messaggio += ": vi e' una scheda puac aperta in data: "+NumberDateFormat.getDateFromJDBC( prDataPuac, NumberDateFormat.DATE_ITA_LONG) ;
				messaggio += "\n e non ancora verbalizzata/conclusa. \nPer concludere il percorso e' necessario gestire la scheda puac.\n";
			} else {
				messaggio = messaggioDettaglio;
				messaggio += ": vi sono delle schede puac aperte ";
				messaggio += " \ne non ancora verbalizzata/conclusa. \nPer concludere il percorso e' necessario gestire tali schede.\n";
			}
			
			if (ISASUtil.valida(messaggio)) {
				LOG.info(punto+" messaggio>>"+messaggio );
				throw new CariException(messaggio,this.CTS_ERRORE_CONLUSIONE_CASO);
				}
		}
	}
	
	

	/**
	 * Controlla che la data di presa carico NON sia precedente ad
	 * una presa carico esistente non conclusa o conclusa dopo di essa,
	 * l'eventuale presenza di un caso attivo e che il caso non sia sospeso
	 * @param dbc
	 * @param h_presacarico
	 * @throws Exception
	 * @throws ISASPermissionDeniedException
	 * @throws DBMisuseException
	 * @throws DBSQLException
	 * @throws CariException
	 */
	public void verificaCongruenzaCaso(ISASConnection dbc, Hashtable h_presacarico) throws Exception, ISASPermissionDeniedException, DBMisuseException, DBSQLException, CariException{
		String punto = ver+ " verificaCongruenzaCaso ";	
		LOG.debug(punto+" inizio con dati>>"+((h_presacarico!=null)? ""+h_presacarico:" no dati "));

		String provenienzaTesto="";
		int codProvenienzaTesto = ISASUtil.getValoreIntero(h_presacarico,CTS_CODTESTO_PROVENIENZA);
		String nCartella = "" + h_presacarico.get("n_cartella");
		String prData = "" + h_presacarico.get("pr_data");
		String idCaso =  "" + h_presacarico.get("id_caso");
		String origine =  ISASUtil.getValoreStringa(h_presacarico, CTS_ORIGINE_PROVENIENZA);
		
		String dtPresaCarico =  "" + h_presacarico.get("dt_presa_carico");
		
		// A positive code outside 1, 2 and 3 leaves provenienzaTesto empty; a code of 0 or less
		// uses the default wording.
		if  ( codProvenienzaTesto > 0 ){
		switch (codProvenienzaTesto)
		{
		case CTS_CODICE_PROVENIENZA_PRESACARICO:
			provenienzaTesto = "una nuova 'presa carico'";
			break;
			
		case CTS_CODICE_PROVENIENZA_CAMBIO_PERCORSO:
			provenienzaTesto = "un nuovo 'cambio percorso'";
			break;
			
		case CTS_CODICE_PROVENIENZA_RIVALUTAZIONE:
			provenienzaTesto = "una nuova 'riclassificazione caso'";
			break;

		default:
		}
		}
		else { 
			provenienzaTesto = "una nuova presa carico";
		}
		 
		// Refuses when the same case has a presa carico on or after the new date while it is still
		// open, or when it is concluded on or after the new date. With an open case taken in
		// charge on D, a new date D-1 is refused and D+1 passes; a case concluded on D+4 refuses
		// D+2.
		String query = "select r.dt_presa_carico, c.dt_conclusione from rt_presacarico r, caso c where r.n_cartella = "+ nCartella  +
			" and r.pr_data = "+dbc.formatDbDate(prData) + 
			" and r.id_caso = "+ idCaso + " and r.n_cartella = c.n_cartella and r.pr_data = c.pr_data and r.id_caso = c.id_caso" + 
			" and ("+
			"(c.dt_conclusione is null" +
			" and r.dt_presa_carico >= "+dbc.formatDbDate(dtPresaCarico)+")"+
			" "+
			" or (c.dt_conclusione is not null and c.dt_conclusione >= "+dbc.formatDbDate(dtPresaCarico)+")"+
			")";
		
		LOG.debug(punto+" query>"+query +"\n");
		ISASRecord dbrPresaCaricoCaso = dbc.readRecord( query );
		new NumberDateFormat();
		String messaggio="";
		if ( dbrPresaCaricoCaso != null ){
			// esiste una presa carico che si sovrappone alla data
			String dtPresa = ISASUtil.getValoreStringa(dbrPresaCaricoCaso, "dt_presa_carico");
			String dtConclusione = ISASUtil.getValoreStringa(dbrPresaCaricoCaso, "dt_conclusione");
			String dtPresaCaricoFormat="";
			// A date of at least 10 characters containing "/" is shown as given, otherwise it is
			// converted from the JDBC layout; shorter values leave the date out of the message.
			if (ISASUtil.valida(dtPresaCarico)  && dtPresaCarico.length()>=10) {
				if (dtPresaCarico.indexOf("/")>0) {
					dtPresaCaricoFormat=dtPresaCarico;
				} else {
					dtPresaCaricoFormat = NumberDateFormat.getDateFromJDBC( dtPresaCarico, NumberDateFormat.DATE_ITA_LONG);
					}
			}
			
			
			messaggio = "Non e' possibile inserire "+provenienzaTesto+" in data "+ dtPresaCaricoFormat;
			messaggio += ".\nIn quanto esiste una presa carico del "+NumberDateFormat.getDateFromJDBC( dtPresa, NumberDateFormat.DATE_ITA_LONG) ;
			 
			if ( ISASUtil.valida(dtConclusione)  && dtConclusione.trim().length()>=10){
				messaggio += "\ne conclusa il "+NumberDateFormat.getDateFromJDBC( dtConclusione, NumberDateFormat.DATE_ITA_LONG);
			}
			else {
				messaggio += "\ne non ancora terminata.";
			}
			 
			messaggio += "\n\n Operazione annullata. \n";
			LOG.info(punto+" Esiste una presa carico per cui non sar\u00e0\u00a0\u00b0ossibile inserire l'informazione ");
			throw new CariException(messaggio,this.CTS_ERRORE_SOVRAPPOSIZIONE_CASO);
		}
		/*
		 * se presente il campo 'check_cambio_percorso' e vale SI
		 * deve essere presente un caso attivo con l'origine di provenienza
		 */
		String checkPermessoCambioPercorso = ISASUtil.getValoreStringa(h_presacarico, CTS_CHECK_PERMESSO_CAMBIO_PERCORSO);
		if (ISASUtil.valida(checkPermessoCambioPercorso) && checkPermessoCambioPercorso.equals(CTS__TESTO_SI)){
			LOG.info(punto+" Devo controllare la presenza di un cambio percorso!! ");
			// count(*) returns a single row, so only the count decides; a count of zero refuses
			// the operation with code -5.
			query = " SELECT count(*) FROM caso" +
				" WHERE n_cartella = "+ numeriSql(nCartella)  +
				" AND origine = "+numeriSql(origine)+
				"    and stato =  "+CTS_CASO_STATO_ATTIVO +
				" AND pr_data = "+dbc.formatDbDate(prData);

				ISASCursor dbrCursor = null;
				try {
					dbrCursor = dbc.startCursor(query);
					if (dbrCursor != null) {
						// il numero dei casi e' il valore del count(*), non il numero delle righe (sempre una)
						int numeroElementi = ((Number) ((ISASRecord) dbrCursor.getAllRecord().firstElement()).getHashtable().elements().nextElement()).intValue();
						if ( numeroElementi <= 0 ){
							messaggio  = "Operazione non consentita.\n\n\tIl percorso assistenziale non e' attivo.\n";
							LOG.debug(punto+"Lo stato del caso si trova in >>"+numeroElementi +"\n con query>"+query);
							throw new CariException(messaggio,this.CTS_ERRORE_SOVRAPPOSIZIONE_CASO);
						} else{
							LOG.debug(punto+"Lo stato e' attivo in stato>>"+numeroElementi +"\n con query>"+query);
						}
					}
				} finally {
					if (dbrCursor!=null){
						dbrCursor.close();
					}
				}
		}
		// Checked last and with inclusive bounds: a sospensione covering the new presa in carico
		// date refuses it with code -2.
		if (isCasoSospesoAllaDt(dbc, nCartella, prData, idCaso, dtPresaCarico)){
			LOG.info(punto+" CASO SOSPESO!!");
			messaggio  = "Operazione non consentita.\n\n\tIl percorso assistenziale e' sospeso.\n";
			throw new CariException(messaggio,-2);
		}
	}

	/**
	 * Recupera il caso per la chiave passata
	 * @param dbc
	 * @param nCartella
	 * @param idCaso
	 * @param prData
	 * @return
	 * @throws Exception
	 */
	public ISASRecord recuperaCaso(ISASConnection dbc, String  nCartella, String idCaso, String prData) throws Exception{
		String punto = ver+" recuperaCaso ";
		
		ISASRecord dbrCaso = null ;
		Hashtable dati = new Hashtable();
		try
		{
			// Returns null without querying when any of the three values fails ISASUtil.valida.
			if (ISASUtil.valida(nCartella) && ISASUtil.valida(idCaso) && ISASUtil.valida(prData) ){
				dati.put("n_cartella", nCartella);
				dati.put("pr_data", prData);
				dati.put("id_caso", idCaso);
				dbrCaso = getCaso(dbc, dati);
				LOG.debug(punto+" ho recuperato caso>>"+((dbrCaso!=null)? ""+dbrCaso.getHashtable():" no dati ") );  
			}
			else {
				LOG.debug(punto+" non ho i dati per recuperare il caso ");
			}
		}
		catch (Exception e){
			LOG.debug(punto+" Errore propago eccezione ");
			throw e;
		}
		return dbrCaso;
	}

	
	
	/**
	 * Verifica la data di presa carico con il caso di riferimento
	 * @param dbc
	 * @param dtPresaCarico
	 * @param idCaso
	 * @param nCartella
	 * @param h
	 */
	public void congruenzaCaso(ISASConnection dbc, String dtPresaCarico, int idCaso, String nCartella, Hashtable h) {
		String punto = ver+ " congruenzaCaso ";	
		LOG.debug(punto+" inizio con dati >>"+dtPresaCarico+"< idCaso>>"+idCaso+"< nCartella>"+nCartella+"<<");

		new StringBuffer().append( h.get("n_cartella")).toString();
		new StringBuffer().append(h.get("pr_data")).toString();
		new StringBuffer().append(h.get("id_caso")).toString();
		
	}


	public static String decodificaGeneratoDa(String generatoDa){
		// Decodifico la descrizione del campo generato_da
	
		String descrizione="";
		// Only CP and RC have a description; AN, any other code, null or blank give "".
		if  ( ISASUtil.valida(generatoDa))
		{
			if  (generatoDa.equals(CTS_CASO_GENERATO_DA_PRESA_CARICO)){
				descrizione=CTS_CASO_GENERATO_DA_PRESA_CARICO_DESC;
			} else if  (generatoDa.equals(CTS_CASO_GENERATO_DA_RICLASSIFICAZIONE)){
				descrizione=CTS_CASO_GENERATO_DA_RICLASSIFICAZIONE_DESC;
			}
			
		}
		return descrizione;
	   

	}
	
/**
 * Restituisce la descrizione dei contatti ancora aperti (o chiusi dopo la data di conclusione)
 * per la cartella passata, uno per riga
 */	
public String getNumeroContattiAttivi(ISASConnection dbc, Hashtable h) throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException 
{
	String infoContattiAttivi = "";
	String punto = ver+"recuperaMinimaData ";
	
	String infoScheda = "";
	// n_cartella and dt_conclusione are read with getValoreStringa; each contact table adds at
	// most one description line.
	String nCartella =  ISASUtil.getValoreStringa(h, "n_cartella");
	String dtConclusioneCaso   =  ISASUtil.getValoreStringa(h, "dt_conclusione");
	
	
	String nomeTabella="";
	String campoDataChiusura="";
	String campoDataApertura="";
	String nomeTabellaContatti="";
	
	
	
	for 	(int i=0; i<listaTabelleContatti.length;i++ ){
		nomeTabella = listaTabelleContatti[i];
		campoDataApertura = listaTabellecontattiDataApertura[i];
		campoDataChiusura = listaTabellecontattiDataChiusura[i];
		nomeTabellaContatti = listaTabelleContattiNome[i];
		
		infoScheda = infoContattiApertiInCaso(dbc,  nomeTabella,  campoDataApertura, 	campoDataChiusura, nCartella, dtConclusioneCaso, nomeTabellaContatti);
		
	
		if ( ISASUtil.valida(infoScheda)) {
			// Lines are joined with "\n"; the result is "" when no contact table reports anything.
			infoContattiAttivi += ((!ISASUtil.valida(infoContattiAttivi))? "":"\n")+infoScheda;
		}	
	}
	
	LOG.debug(punto+" date>>"+infoContattiAttivi+"< ");
	return infoContattiAttivi;
}

	
	private String infoContattiApertiInCaso(ISASConnection dbc, String nomeTabella, String campoDataApertura, 
	String campoDataChiusura, 
	String nCartella, 
	String dtConclusioneCaso, 
	String nomeContatto) throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException 
	{
	String punto = ver+ " infoContattiApertiInCaso ";
	String infoContattoAttivo="";
	
	// A contact matches when it opened on or after the presa in carico of a case of the same
	// n_cartella and is still open or closed on or after the conclusion date; only the record
	// readRecord returns is described.
	String query = "select s.* from "+nomeTabella+" s, caso c where s.n_cartella = "+nCartella +"  and s.n_cartella = c.n_cartella and s."+campoDataApertura+" >= c.dt_presa_carico and ( s."+campoDataChiusura+" is null or s."+campoDataChiusura+" >= "+dbc.formatDbDate(dtConclusioneCaso)+" ) ";
	
	LOG.debug(punto+" query >"+query);
	ISASRecord dbrCaso = dbc.readRecord(query);
	if ( dbrCaso != null ){
		
		String dtApertura = ISASUtil.getValoreStringa(dbrCaso,campoDataApertura);
		String dtChiusura = ISASUtil.getValoreStringa(dbrCaso,campoDataChiusura);
		
		infoContattoAttivo =" il contatto "+nomeContatto +" aperto il "+NumberDateFormat.getDateFromJDBC( dtApertura, NumberDateFormat.DATE_ITA_LONG);
		// The text reports the closing date when it is a valid date, otherwise it says the contact
		// is not yet concluded.
		if  ( DataWI.validaData(dtChiusura) ){
			infoContattoAttivo +=" e chiuso: "+NumberDateFormat.getDateFromJDBC( dtChiusura, NumberDateFormat.DATE_ITA_LONG);
		}
		else {
			infoContattoAttivo +=" non ancora concluso.";
		}
	}
	
	LOG.trace(punto+" infro>>"+infoContattoAttivo);
	return infoContattoAttivo;
	}

/**
 * true se esistono accessi successivi alla data conclusione del caso
 *
 */
public boolean existsAccessiDopoChiuCaso(ISASConnection dbc, Hashtable h) throws Exception
{
	// Both keys are required; the conclusion day itself does not count, because the comparison is
	// strict.
	String cart = h.get("n_cartella").toString(); 
	String dtChiu = h.get("dt_conclusione").toString();
	return existsAccessiDopoDt(dbc, cart, dtChiu);
}

/**
 * true se esistono accessi successivi ad una data passata
 */
public boolean existsAccessiDopoDt(ISASConnection dbc, String cart, String dtRif) throws Exception
{
	String nmMetodo = "existsAccessiDopoDt";
	LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtRif=["+dtRif+"]");
	
	boolean ret = false;
	ISASCursor dbcurAcc = null;		

	try {
		// Unites interventions with their prestazioni (interv, intpre, prestaz) and intmmg rows of
		// the cartella, across every project and case, and keeps those dated strictly after dtRif;
		// only whether any row exists matters.
		String sel =
          "SELECT data_prest, des_prestaz FROM "+
            	"( SELECT int_data_prest data_prest,"+
                  " p.prest_des des_prestaz"+
                 " FROM interv x, intpre t, prestaz p"+
                " WHERE x.int_cartella = "+cart+
                  " AND x.int_anno = t.pre_anno"+
                  " AND x.int_contatore = t.pre_contatore"+
                  " AND p.prest_cod = t.pre_cod_prest"+
               " UNION"+
               " SELECT m.int_data data_prest,"+
                           " p.pipp_des des_prestaz"+
                  " FROM intmmg m, tabpipp p"+
                 " WHERE int_cartella = "+cart+
                   " AND m.int_prestaz = p.pipp_codi"+
            ")"+
           " WHERE data_prest > "+dbc.formatDbDate(dtRif)+
        " ORDER BY data_prest";
	LOG.debug(nmMetodo+" sel=["+sel+"]"); 
		
		dbcurAcc = dbc.startCursor(sel);
		if(dbcurAcc != null)
		{
			if(dbcurAcc.getDimension()>0)
				ret = true;
			
			dbcurAcc.close();
		}
		
		LOG.debug(nmMetodo+" OUT cart=["+cart+"] - dtRif=["+dtRif+"] - esiste=["+(ret ?"SI":"NO")+"]");
		
		return ret;
	}
	catch (Exception e) {
		System.out.println ("==== GestCasi.existsAccessiDopoDt(): eccezione=["+e+"] =====");
		if(dbcurAcc != null)
			dbcurAcc.close();
		throw e;
	}
}

/**
 * Solleva eccezione che concretizza il messaggio di chiusura caso NON consentita
 */
public void raiseExcNoChiusCaso(ISASConnection dbc, String cart, String dataChiu, String msg1) throws Exception
{
	LOG.info(" - NO CHIUSURA CASO");
	// The assistito name is decoded from cartella; the message joins cartella, name, the date in
	// gg/mm/aaaa and the caller's reason, and CariException always carries code -2.
	String nomeAss = ISASUtil.getDecode(dbc, "cartella", "n_cartella", cart, 
			"TRIM(NVL(cognome, ''))||' '||TRIM(NVL(nome, ''))", "assistito");
	
	String msg_exc = "Per l'assistito "+cart+" - "+nomeAss+
	"\n non \u00e8\u00a0\u00b0ossibile chiudere il percorso assistenziale"+
	"\n alla data "+ndf.formDate(dataChiu, "gg/mm/aaaa")+
	msg1;
	throw new CariException(msg_exc,-2);
}

/**
 * Torna true se il caso corrente e' sospeso alla data passata
 */
public boolean isCasoSospesoAllaDt(ISASConnection dbc, String  cart, String pr_data, String idCaso, String dtRif) throws Exception
{
	// Both bounds are inclusive: a sospensione from D to D+3 covers D and D+3, and one with no
	// dt_fine covers every date from D on.
	String sel ="SELECT * FROM caso_sospensione" +
			" WHERE n_cartella = "+cart+
			" AND pr_data = "+dbc.formatDbDate(pr_data)+
			" AND id_caso = "+idCaso+
			" AND dt_inizio <= "+dbc.formatDbDate(dtRif)+
			" AND ((dt_fine IS NULL)"+
			" OR (dt_fine >= "+dbc.formatDbDate(dtRif)+"))";
	
	if(dbc.readRecord(sel) != null)
		return true;
	else
		return false;
}

/**
 * Torna il caso UVM attivo alla data di riferimento con presa in carico di tipo percorso 1
 * e percorso progettato residenziale/semiresidenziale/misto (secondo il tipo istituto),
 * tenendo conto degli eventuali cambi percorso attivi
 */
public ISASRecord getCasoUvmXRFC118(ISASConnection dbc, String cart, String dtRif, String tpIst, boolean isDimi) throws Exception
{
	String nmMetodo = "getCasoUvmXRFC118";
	LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtRif=["+dtRif+"] - tpIst=["+tpIst+"]");
	String percProg_Res   = PERCPROG_RSA_PERM+", "+PERCPROG_RSA_TEMP; 
	String percProg_Semi  = PERCPROG_CD+", "+PERCPROG_CDA; 
	
	String filtroPerc = "percorso_progettato IN (";
	// Accepted codes: a blank tpIst gives IN (3, 4, 5, 6, 7), "1" gives IN (3, 4, 7) and "2" gives
	// IN (5, 6, 7).
	if (tpIst == null || tpIst.trim().equals(""))
		filtroPerc += percProg_Res+", "+percProg_Semi+", "+PERCPROG_MIX+")"; 
	else if (tpIst.trim().equals(TP_ISTITUTO_RES))
		filtroPerc += percProg_Res+", "+PERCPROG_MIX+")"; 
	else if (tpIst.trim().equals(TP_ISTITUTO_SEMI))
		filtroPerc += percProg_Semi+", "+PERCPROG_MIX+")"; 

		
	// Base query: UVM cases of the cartella whose rt_presacarico row has tipo_percorso '1', is
	// taken in charge on or before dtRif, and whose case is not concluded before dtRif.
	String sel = "SELECT c.*, p.dt_presa_carico, p.tipo_percorso, p.percorso_progettato"+
					" FROM caso c, rt_presacarico p" +
					" WHERE p.n_cartella = c.n_cartella" +
						" AND p.pr_data = c.pr_data" +
						" AND p.id_caso = c.id_caso" +
						" AND c.n_cartella = "+cart+
						" AND c.origine = "+CASO_UVM+
						" AND p.dt_presa_carico <= "+dbc.formatDbDate(dtRif)+
						" AND ((c.dt_conclusione IS NULL)"+
            			" OR (c.dt_conclusione >= "+dbc.formatDbDate(dtRif)+"))"+
						" AND p.tipo_percorso = '1'";
	
	// EXISTS on an active cambio percorso of the cartella that started on or before dtRif with
	// tipo_transizione 3 or 5, or that has no start date; the subquery is closed where it is used.
	String sel_1 = 
		" AND EXISTS (SELECT * FROM puauvm_cng_perc cp WHERE cp.n_cartella = "+ cart +
		" AND (" +
            	"((cp.data_inizio_cambio <= "+dbc.formatDbDate(dtRif)+")"+
            		" AND (cp.tipo_transizione IN (3, 5))"+
            	") OR (cp.data_inizio_cambio IS NULL)"+
             ")"+
		" AND cp.cambio_attivo = 'S'";
				
	// esiste un cambio percorso
	String selCngPerc_1 = sel +sel_1+ 
							")";				
	// cambio percorso con percorso progettato compatibile
	String selCngPerc_2 = sel +sel_1+ 
							" AND cp."+filtroPerc+
							")";
	// caso con percorso progettato compatibile
	String selCaso = sel + 
							" AND p."+filtroPerc;
	
	// -----------------------------------------------------------------------------------------------------------------------------
	
	ISASRecord dbrC = null;
	// For an admission, a matching cambio percorso decides the answer through its own percorso
	// progettato and the presa carico is not tested; without one, the presa carico's percorso is
	// tested. For a discharge only the presa carico is tested.
	if (!isDimi)
	{
		// 1. cerco un cambio percorso
		LOG.debug(nmMetodo+" - 1 - selCngPerc_1="+selCngPerc_1);
		dbrC = dbc.readRecord(selCngPerc_1);
		LOG.debug(nmMetodo+" - 1 - dbrC="+(dbrC!=null ? dbrC.getHashtable().toString():" NULLO"));
		if (dbrC!=null)
		{
			// 2. cambio percorso compatibile
			LOG.debug(nmMetodo+" - 2 - selCngPerc_2="+selCngPerc_2);
			dbrC = dbc.readRecord(selCngPerc_2);
			LOG.debug(nmMetodo+" - 2 - dbrC="+(dbrC!=null ? dbrC.getHashtable().toString():" NULLO"));
		}
		// 3. caso senza cambio percorso
		else
		{
			LOG.debug(nmMetodo+" - 3 - selCaso="+selCaso);
			dbrC = dbc.readRecord(selCaso);
			LOG.debug(nmMetodo+" - 3 - dbrC="+(dbrC!=null ? dbrC.getHashtable().toString():" NULLO"));
		}	
	}
	else
	{
		LOG.debug(nmMetodo+" - 1 - selCaso="+selCaso);
		dbrC = dbc.readRecord(selCaso);
		LOG.debug(nmMetodo+" - 1 - dbrC="+(dbrC!=null ? dbrC.getHashtable().toString():" NULLO"));
	}
	return dbrC;
}


/**
 * Restituisce true se per la cartella passata esiste alla data di riferimento una scheda UVM che gestisce il percorso assistenziale 
 *	ed e' coerente con la codifica STS11 dell'istituto di prevista ammissione/dimissione
 */
public Boolean checkCasoUvmXRFC118(ISASConnection dbc, String cart, String dtAmmi, 
				String dtDimi, String codIst, String tpIst, String orgMod) throws Exception, CariException
{
	String nmMetodo = "checkCasoUvmXRFC118";
	LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtAmmi=["+dtAmmi+"] - dtDimi=["+dtDimi+"] - tpIst=["+tpIst+"] - codIst=["+codIst+"] - orgMod=["+orgMod+"]");
	// The orgMod variant: the institute row is looked up by org_mod, with codSts11 left null.
	return  new Boolean(checkCasoUvmXRFC118_1(dbc, cart, dtAmmi, dtDimi, codIst, tpIst, orgMod, null));
}


public Boolean checkCasoUvmXRFC118Sts11(ISASConnection dbc, String cart, String dtAmmi, 
		String dtDimi, String codIst, String tpIst, String codSts11) throws Exception, CariException
{
	String nmMetodo = "checkCasoUvmXRFC118Sts11";
	LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtAmmi=["+dtAmmi+"] - dtDimi=["+dtDimi+"] - tpIst=["+tpIst+"] - codIst=["+codIst+"] - codSts11=["+codSts11+"]");
	// The STS11 variant: the institute row is chosen by codice_ist_sts11, with orgMod left null.
	return  new Boolean(checkCasoUvmXRFC118_1(dbc, cart, dtAmmi, dtDimi, codIst, tpIst, null, codSts11));
}

/**
 *  
 * @param dtDimi se nullo => ammissione
 */
private boolean checkCasoUvmXRFC118_1(ISASConnection dbc, String cart, String dtAmmi, 
		String dtDimi, String codIst, String tpIst, String orgMod, String codSts11) throws Exception, CariException
{
	String nmMetodo = "checkCasoUvmXRFC118_1";
	LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtAmmi=["+dtAmmi+"] - dtDimi=["+dtDimi+"] - tpIst=["+tpIst+"] - codIst=["+codIst+"] - orgMod=["+orgMod+"] - codSts11=["+codSts11+"]");
	// Outside the UBI_RTOSC location the method returns false without reading any institute or
	// case data.
	boolean isToscana = isUbicazRegTosc(dbc, new Hashtable()).booleanValue();
	if (!isToscana)
	{
		LOG.info(nmMetodo+" - no Reg.Toscana: NON controllo percorsoProgettato");
		return false;
	}
	// Compatibilità STS11 con tipo istituto ...
	String valSts11 = null;
	boolean isSts11Val = true;
	ISASRecord dbrRsaTplgIst = getRecRsaTiplgIst(dbc,  codIst, tpIst, orgMod, codSts11);
	if (dbrRsaTplgIst!=null && ISASUtil.validaStringa(dbrRsaTplgIst,"flg_validita_sts11"))
		valSts11 = ISASUtil.getValoreStringa(dbrRsaTplgIst, "flg_validita_sts11");  
	// The institute code is valid only when flg_validita_sts11 is exactly "S"; a missing row or
	// flag counts as not valid.
	isSts11Val = (valSts11 != null && valSts11.trim().equals("S"));
	
	if (!isSts11Val)
		LOG.info(nmMetodo+" - Ist="+codIst+"/tpIst="+tpIst+(orgMod!=null ? "/orgMod="+orgMod : "/codSts11="+codSts11)+" NON prevede una codifica STS11 valida");
	
	String nomeAss = ISASUtil.getDecode(dbc, "cartella", "n_cartella", cart, 
			"TRIM(NVL(cognome, ''))||' '||TRIM(NVL(nome, ''))", "assistito");
	String descTpIst = ISASUtil.getDecode(dbc, "rsa_tipo_istituto", "codice", tpIst, "descrizione");
	String descIst = ISASUtil.getDecode(dbc,"istituti","ist_codice",codIst,"st_nome");
			
	String msg_exc1 = "L'assistito "+cart+" - "+nomeAss+
	"\n non presenta un percorso assistenziale di tipo \""+descTpIst+"\""+
	"\n attivo alla data";

	String msg_exc2 = "L'assistito "+cart+" - "+nomeAss+
	"\n presenta un percorso assistenziale di tipo \""+descTpIst+"\""+
	"\n ma l'istituto \""+descIst+"\" non prevede una codifica STS11 valida.";

	
	boolean isDimissione = dtDimi != null;																		
	// dtAmmi is the reference date both for admission and for discharge; dtDimi only selects the
	// branch and the date shown in the message.
	ISASRecord dbrC = getCasoUvmXRFC118(dbc, cart, dtAmmi, tpIst, isDimissione);
	boolean esistePercOk = dbrC!=null;
	
	String msg = isDimissione ? " dimissione "+ndf.formDate(dtDimi, "gg/mm/aaaa") :
		" ammissione "+ndf.formDate(dtAmmi, "gg/mm/aaaa");
	
	// Outcomes: percorso found and code valid gives true; valid code but no percorso throws the
	// first message with the date; percorso but invalid code throws the second; neither gives
	// false.
	boolean err1 = !esistePercOk && isSts11Val;
	boolean err2 = esistePercOk && !isSts11Val;
	LOG.debug(nmMetodo+" - OUT esistePercOk=["+esistePercOk+"] - isSts11Val=["+isSts11Val+"]");
	
	if(err1)
		throw new CariException(msg_exc1+msg ,-2);
	else if (err2)
		throw new CariException(msg_exc2,-2);
	else if (esistePercOk && isSts11Val)
		return true;
	else
		return false;
}

/**
 * Crea un messaggio d'errore se per la cartella passata 
 * il percorso assistenziale definito alla data di riferimento 
 * non prevede ne accessi succ.
 * ne tanto meno ricoveri attivi/succ. (a seconda del tipo di percorso) 
 *  
 * @param tpPerc codice tabella FTTIPERC
 */
public String checkPercNoAccRicAllaDt(ISASConnection dbc, String cart, String dtRif, String tpPerc, String percProg) throws Exception
{
	String nmMetodo = "checkPercNoAccRicAllaDt";
	LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtRif=["+dtRif+"]"+
			" - tpPerc=["+tpPerc+"] - percProg=["+percProg+"]");
	boolean tuttoOk = true;
	String msg_ok = "";
	
	// controllo attivo solo per la Toscana
	boolean isToscana = isUbicazRegTosc(dbc, new Hashtable()).booleanValue();
	if (!isToscana)
	{
		LOG.info(nmMetodo+" - no Reg.Toscana: NON controllo percorso");
		return msg_ok;
	}

	String nomeAss = ISASUtil.getDecode(dbc, "cartella", "n_cartella", cart, 
			"TRIM(NVL(cognome, ''))||' '||TRIM(NVL(nome, ''))", "assistito");

	String descTpPerc = "";
	if (tpPerc != null)
		descTpPerc = ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTTIPERC", tpPerc, "tab_descrizione");  
	
	String descPercProg = "";
	if (percProg != null)
		descPercProg = ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTPEPROG", percProg, "tab_descrizione");  

	String msg_err = "Per l'assistito "+cart+" - "+nomeAss+
	"\n si vuol definire un percorso assistenziale di tipo \""+descTpPerc+
	(!descPercProg.trim().equals("") ? " - "+descPercProg : "")+"\","+
	"\n ma risultano gi\u00e0\u00a0\u00a5sistenti"; 

	// Residential or semi-residential sociosanitario percorsi and simple social percorsi require
	// no accessi after dtRif. The error text is completed before the result is known and is
	// returned only when tuttoOk is false.
	if(tpPerc != null && (isPercProg_ResSemires(tpPerc, percProg) || isTpPercSOC(tpPerc)))
	{
		// No Acc. successivi
		tuttoOk = !existsAccessiDopoDt(dbc, cart, dtRif);
		msg_err +=" accessi successivi alla data "+ndf.formDate(dtRif, "gg/mm/aaaa");
	}
	else if(tpPerc != null && (isPercProg_AssDom(tpPerc, percProg) || isTpPercSAN(tpPerc) || isTpPercSOC(tpPerc)))
	{
		// No aperti ricoveri
		tuttoOk = !existsRicoveriAllaDt(dbc, cart, dtRif);
		if (!tuttoOk)
		{
			msg_err += " ricoveri attivi alla data "+ndf.formDate(dtRif, "gg/mm/aaaa");
		}
		else
		{
			// No ricoveri successivi
			tuttoOk = !existsRicoveriDopoDt(dbc, cart, dtRif);
			msg_err +=" ricoveri successivi alla data "+ndf.formDate(dtRif, "gg/mm/aaaa");
			
		}
	}

	LOG.debug(nmMetodo+" - OUT tuttoOk=["+tuttoOk);
	return tuttoOk? msg_ok : msg_err;
}

public boolean isTpPercSAN(String tpPerc)
{
	// Tests tpPerc as a substring of "7#8#3#2#4": "3" gives true, "6" and "1" give false.
	String tpPerc_Sanit   = TP_PERC_ADI+"#"+TP_PERC_ADP+"#"+
							TP_PERC_ADPADI+"#"+TP_PERC_ADSANPREST+"#"+TP_PERC_CUREPALL; 
	if (tpPerc_Sanit.indexOf(tpPerc) != -1)
		return true;
	else
		return false;
}

public boolean isTpPercSOC(String tpPerc)
{
	// Parses the code as an int, so a non-numeric tpPerc throws NumberFormatException; only 6
	// gives true.
	if (Integer.parseInt(tpPerc) == TP_PERC_SOCSEMPLICE)
		return true;
	else
		return false;
}

public boolean isPercProg_ResSemires(String tpPerc, String percProg)
{
	String percProgResSemires   = PERCPROG_RSA_PERM+"#"+PERCPROG_RSA_TEMP+"#"+
					PERCPROG_CD+"#"+PERCPROG_CDA; 
	
	// The percorso progettato counts only for tipo percorso 1; percProg is then searched in
	// "3#4#5#6", so "5" gives true and "7" (the mixed code) gives false.
	boolean isPercUVM = Integer.parseInt(tpPerc) == TP_PERC_SOCIOSAN;
	if (!isPercUVM)
		return false;
	
	if (percProgResSemires.indexOf(percProg) != -1)
		return true;
	else
		return false;
}

public boolean isPercProg_AssDom(String tpPerc, String percProg)
{
	// Same rule as isPercProg_ResSemires with the home-care codes "1#2".
	String percProgAssDom   = PERCPROG_AD_DIR+"#"+PERCPROG_AD_IND; 
	
	boolean isPercUVM = Integer.parseInt(tpPerc) == TP_PERC_SOCIOSAN; 
	if (!isPercUVM)
		return false;
	
	if (percProgAssDom.indexOf(percProg) != -1)
		return true;
	else
		return false;
}

/**
 * true se esistono ricoveri aperti alla data di riferimento
 */
public boolean existsRicoveriAllaDt(ISASConnection dbc, String cart, String dtRif) throws Exception
{
	String nmMetodo = "existsRicoveriAllaDt";
	LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtRif=["+dtRif+"]");
	
	boolean ret = false;
	ISASCursor dbcurRic = null;		

	try {
		// Searches every project and case of the cartella: a ricovero admitted on or before dtRif
		// and discharged on or after it, or not discharged, counts as active.
		String sel = "SELECT * FROM caso_ammidimi"+
					" WHERE n_cartella = "+cart+
					" AND dt_ammissione IS NOT NULL"+
					" AND dt_ammissione <= "+dbc.formatDbDate(dtRif)+										
					" AND ("+ 	
						"(dt_dimissione IS NULL)"+
						" OR "+ 	
						"(dt_dimissione >= "+dbc.formatDbDate(dtRif)+")"+
					 ")";	
							
		
		LOG.debug(nmMetodo+" sel=["+sel+"]");
		
		dbcurRic = dbc.startCursor(sel);
		if(dbcurRic != null)
		{
			if(dbcurRic.getDimension()>0)
				ret = true;
			
			dbcurRic.close();
		}
		
		LOG.debug(nmMetodo+" OUT cart=["+cart+"] - dtRif=["+dtRif+"] - esiste=["+(ret ?"SI":"NO")+"]");
		
		return ret;
	}
	catch (Exception e) {
		System.out.println ("==== GestCasi.existsRicoveriAllaDt(): eccezione=["+e+"] =====");
		if(dbcurRic != null)
			dbcurRic.close();
		throw e;
	}
}

/**
 * true se esistono ricoveri successivi ad una data passata
 */
public boolean existsRicoveriDopoDt(ISASConnection dbc, String cart, String dtRif) throws Exception
{
	String nmMetodo = "existsRicoveriDopoDt";
	LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtRif=["+dtRif+"]");
	
	boolean ret = false;
	ISASCursor dbcurRic = null;		

	try {
		// Counts only ricoveri admitted strictly after dtRif, for any project of the cartella.
		String sel = "SELECT * FROM caso_ammidimi"+
					" WHERE n_cartella = "+cart+
					" AND dt_ammissione IS NOT NULL"+
					" AND dt_ammissione > "+dbc.formatDbDate(dtRif);										
							
		LOG.debug(nmMetodo+" sel=["+sel+"]");
		
		dbcurRic = dbc.startCursor(sel);
		if(dbcurRic != null)
		{
			if(dbcurRic.getDimension()>0)
				ret = true;
			
			dbcurRic.close();
		}
		
		LOG.debug(nmMetodo+" OUT cart=["+cart+"] - dtRif=["+dtRif+"] - esiste=["+(ret ?"SI":"NO")+"]");
		
		return ret;
	}
	catch (Exception e) {
		System.out.println ("==== GestCasi.existsRicoveriDopoDt(): eccezione=["+e+"] =====");
		if(dbcurRic != null)
			dbcurRic.close();
		throw e;
	}
}

/**
 * true se esistono ricoveri successivi alla data conclusione del caso
 */
public boolean existsRicoveriDopoChiuCaso(ISASConnection dbc, Hashtable h) throws Exception
{
	// Both keys are required; chiudiCaso uses this only for UVM cases.
	String cart = h.get("n_cartella").toString(); 
	String dtChiu = h.get("dt_conclusione").toString();
	return existsRicoveriDopoDt(dbc, cart, dtChiu);
}

	public ISASRecord getRecRsaTiplgIst(ISASConnection dbc, String codIst, String tpIst, String orgMod, String codSts11) throws Exception
	{
		String nomeMetodo = "getRecRsaTiplgIst";
		boolean ret = false;
		ISASRecord dbr = null; 
		
		LOG.debug(nomeMetodo+" - IN: codIst=["+codIst+"] - tpIst=["+tpIst+"] - orgMod=["+orgMod+"] - codSts11=["+codSts11+"]");
		String sel = "SELECT a.* FROM rsa_tipologia_istituto a" +
					" WHERE a.codice_ist = '"+testoSql(codIst)+"'"+
					" AND a.tipoist = '"+testoSql(tpIst)+"'";
		
		// orgMod takes precedence over codSts11. With codSts11 the row with the smallest org_mod
		// among the matching ones is chosen; with neither, any row for the institute and type can
		// be returned.
		if (orgMod!=null)
			sel += " AND a.org_mod = '"+testoSql(orgMod)+"'";
		else if (codSts11!=null)
			sel += " AND a.codice_ist_sts11 = '"+testoSql(codSts11)+"'"+
					" AND a.org_mod IN (SELECT MIN(b.org_mod) FROM rsa_tipologia_istituto b"+
						" WHERE b.codice_ist = a.codice_ist" +
						" AND b.tipoist = a.tipoist"+
						" AND b.codice_ist_sts11 = a.codice_ist_sts11"+
						")";
		LOG.debug(nomeMetodo+" - sel = "+sel);
		dbr = dbc.readRecord(sel);
		
		return dbr;
	}

	/**
	 * Cancella la presa carico sanitaria e i dati collegati al caso
	 * se non restano contatti aperti e non esistono erogazioni inviate
	 * @param dbc
	 * @param dbr
	 * @throws Exception
	 */
	public void  cancellaPC (ISASConnection dbc,  ISASRecord dbr ) throws Exception {
	boolean unico = false;
	// Forces the SAN origine so getCasoRifOrigine finds the active SAN case, or else the latest
	// concluded one; that call also adds orig_caso_chiuso to h.
	dbr.put("origine","1");
	int caso = -1;
	Hashtable h = dbr.getHashtable();
	ISASRecord rec = getCasoRifOrigine(dbc, h);
		if (rec!=null)
		{	
			// Copies every column of the found case onto the caller's record, so dbr afterwards
			// carries that case's values.
			Enumeration e = rec.getHashtable().keys();
			while (e.hasMoreElements())
			{
				String chiave =e.nextElement().toString();
				dbr.put(	chiave,						 rec.get(chiave));
			}
			caso = Integer.parseInt(dbr.get("id_caso").toString());
		}
		
		// dopoChiusura and soloSan make this true only when no contact is open in the four health
		// contact tables (indices 1..4).
		unico = query_checkUnicoContAperto (dbc, h, true, true);
			
		String sql = "";
		// Deletion runs only when a case was found, no health contact is open and no erogazione
		// has been sent for it; each statement is limited to that case's id.
		if (caso != -1 && unico && notExistsErogaz (dbc, h, caso)) {
			
			sql = "delete from rt_presacarico where n_cartella = "+h.get("n_cartella").toString()+" and pr_data = "+dbc.formatDbDate(h.get("pr_data").toString())+
					" and id_caso = "+caso;
			dbc.execSQL(sql);
			
			sql =" delete from caso where n_cartella = "+h.get("n_cartella").toString()+" and pr_data = "+dbc.formatDbDate(h.get("pr_data").toString())+
			" and id_caso = "+caso;
			dbc.execSQL(sql);
			
			sql =" delete from rt_rivalutazione where n_cartella = "+h.get("n_cartella").toString()+" and pr_data = "+dbc.formatDbDate(h.get("pr_data").toString())+
			" and id_caso = "+caso;
			dbc.execSQL(sql);
			
			sql =" delete from rt_segnalazione where n_cartella = "+h.get("n_cartella").toString()+" and pr_data = "+dbc.formatDbDate(h.get("pr_data").toString())+
			" and id_caso = "+caso;
			dbc.execSQL(sql);
		}
	}

	
	private boolean notExistsErogaz(ISASConnection dbc, Hashtable h, int caso) throws Exception {
		
		// Builds the project code from the conf value ID_EX_ASL, the cartella and the case id
		// joined by dots, and returns true when no message of type 3 with stato_codice of 5 or
		// more exists for it.
		String asl = ISASUtil.getDecode(dbc,"conf","conf_key","ID_EX_ASL","conf_txt");
		String sql = "select * from rfc115_messaggio_out where codice_progetto = '"
					+testoSql(asl+"."+h.get("n_cartella").toString()+"."+Integer.toString(caso))+"'"
					+" and messaggio_tipo in (3) and stato_codice >= 5";
		ISASRecord dbr = dbc.readRecord(sql);
		if (dbr == null)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Torna la data del primo accesso successivo alla data di chiusura caso
	 */
	public String getDataAccessiDopoDt(ISASConnection dbc, Hashtable h) throws Exception
	{
		String nmMetodo = "getDataAccessiDopoDt";
		String cart = h.get("n_cartella").toString();
		String dtRif = h.get("dt_conclusione").toString();
		LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtRif=["+dtRif+"]");
		
		String ret = "";
		ISASCursor dbcurAcc = null;		

		try {
			// Same union of accessi as existsAccessiDopoDt, ordered by date, so the first row is
			// the earliest access strictly after the conclusion date; "" when none.
			String sel =
		          "SELECT data_prest, des_prestaz FROM "+
		            	"( SELECT int_data_prest data_prest,"+
		                  " p.prest_des des_prestaz"+
		                 " FROM interv x, intpre t, prestaz p"+
		                " WHERE x.int_cartella = "+cart+
		                  " AND x.int_anno = t.pre_anno"+
		                  " AND x.int_contatore = t.pre_contatore"+
		                  " AND p.prest_cod = t.pre_cod_prest"+
		               " UNION"+
		               " SELECT m.int_data data_prest,"+
		                           " p.pipp_des des_prestaz"+
		                  " FROM intmmg m, tabpipp p"+
		                 " WHERE int_cartella = "+cart+
		                   " AND m.int_prestaz = p.pipp_codi"+
		            ")"+
		           " WHERE data_prest > "+dbc.formatDbDate(dtRif)+
		        " ORDER BY data_prest";
			LOG.debug(nmMetodo+" sel=["+sel+"]"); 
				
			dbcurAcc = dbc.startCursor(sel);
			if(dbcurAcc != null)
			{
				if(dbcurAcc.getDimension()>0)
				{
					if(dbcurAcc.next()){
						ISASRecord  acc = dbcurAcc.getRecord();
						ret = acc.get("data_prest").toString();
					}
				}
				dbcurAcc.close();
			}	
			
			LOG.debug(nmMetodo+" OUT cart=["+cart+"] - dtRif=["+dtRif+"] - esiste=["+(!ret.equals("") ?"SI":"NO")+"]");
			
			return ret;
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.existsAccessiDopoDt(): eccezione=["+e+"] =====");
			if(dbcurAcc != null)
				dbcurAcc.close();
			throw e;
		}
	}
	
	/**
	 * Torna la data del primo ricovero successivo alla data di chiusura caso
	 */
	public String getDataRicoveriDopoDt(ISASConnection dbc, Hashtable h) throws Exception
	{
		String nmMetodo = "getDataRicoveriDopoDt";
		String cart = h.get("n_cartella").toString();
		String dtRif = h.get("dt_conclusione").toString();
		LOG.debug(nmMetodo+" - IN cart=["+cart+"] - dtRif=["+dtRif+"]");
		
		String ret = "";
		ISASCursor dbcurRic = null;		

		try {
			// Returns the dt_ammissione of the first row the cursor yields for ricoveri admitted
			// strictly after the conclusion date, or "" when there are none.
			String sel = "SELECT * FROM caso_ammidimi"+
						" WHERE n_cartella = "+cart+
						" AND dt_ammissione IS NOT NULL"+
						" AND dt_ammissione > "+dbc.formatDbDate(dtRif);										
							
			LOG.debug(nmMetodo+" sel=["+sel+"]");
			
			dbcurRic = dbc.startCursor(sel);
			if(dbcurRic != null)
			{
				if(dbcurRic.getDimension()>0)
				{
					if(dbcurRic.next()){
					ISASRecord  ric = dbcurRic.getRecord();
					ret = ric.get("dt_ammissione").toString();
					}
				}
				dbcurRic.close();
			}
			
			LOG.debug(nmMetodo+" OUT cart=["+cart+"] - dtRif=["+dtRif+"] - esiste=["+(!ret.equals("") ?"SI":"NO")+"]");
			
			return ret;
		}
		catch (Exception e) {
			System.out.println ("==== GestCasi.existsRicoveriDopoDt(): eccezione=["+e+"] =====");
			if(dbcurRic != null)
				dbcurRic.close();
			throw e;
		}
	}
	
	
	
	
}
