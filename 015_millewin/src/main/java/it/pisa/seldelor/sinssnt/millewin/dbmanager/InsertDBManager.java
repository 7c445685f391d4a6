package it.pisa.seldelor.sinssnt.millewin.dbmanager;

import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.casi_adrsa.EveUtils;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestCasi;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestErogazione;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestPresaCarico;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestSegnalazione;
import it.pisa.seldelor.sinssnt.connection.SINSSNTConnectionEJB;
import it.pisa.seldelor.sinssnt.millewin.exception.MilleWinException;
import it.pisa.seldelor.sinssnt.millewin.oggetti.AssistitoXml;
import it.pisa.seldelor.sinssnt.millewin.oggetti.IntestazioneXml;
import it.pisa.seldelor.sinssnt.millewin.oggetti.MedicoXml;
import it.pisa.seldelor.sinssnt.millewin.oggetti.PrestazioneXml;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;
import it.pisa.seldelor.util.ServerUtility;
import it.pisa.seldelor.utilProcedure.ManagerAnagrafica;

import java.sql.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InsertDBManager extends SINSSNTConnectionEJB {
	protected ISASConnection dbc;

	// dati relativi alla intestazione del file in input
	private IntestazioneXml intestazione = new IntestazioneXml();

	// gestori di casi, segnalazioni, prese in carico ed erogazioni
	private GestCasi gestCaso = new GestCasi();
	private GestSegnalazione gestSegn = new GestSegnalazione();
	private GestPresaCarico gestPresaCar = new GestPresaCarico();
	private GestErogazione gestErog = new GestErogazione();
	private EveUtils eveUtl = new EveUtils();

	// dati relativi ai conteggi di ritorno
	private Hashtable hRitorno = new Hashtable();
	/**
	 * Counts events per medico code and key, while hRitorno, passed in by the caller, holds the
	 * message texts.
	 */
	private Hashtable hConteggi = new Hashtable();

	//dati relativi alla configurazione x il caricamento
	private boolean ctrlAuto;
	private boolean ctrlSosp;
	private boolean caricaSuINTMMG = true;

	// indicano il numero delle righe inviate alle varie schede
	private int inseritiIntmmg = 0;
	private int inseritiInpmmg = 0;
	// scartati
	private int scartati = 0;
	// richiesta inserimento di un record gia' inserito
	private int recinv = 0;
	// warning
	private int warn = 0;
	// stp
	private int stp = 0;
	private int segnalazioniDaInviare = 0;
	private int segnalazioniInviate = 0;
	private int presaInCaricoDaInviare = 0;
	private int presaInCaricoInviate = 0;
	private int erogazioniDaInviare = 0;
	private int erogazioniInviate = 0;

	private int ubicazione;

 public final static int UBI_RTOSC = 1;  // toscana
 public final static int UBI_RVENE = 2;  // veneto
 public final static int UBI_RMARCHE = 7;  // marche

 /**
  * Sottotipi di prestazione domiciliare.
  */
 public final static String ADI = "1";
 public final static String ADP = "2";
 public final static String ADR = "3";

 /**
  * Suffix for the header id on each INPMMG row; it starts at 1 and rises only after a successful
  * write.
  */
 private int progr_idtrasm = 1;

 private final Log LOG = LogFactory.getLog(getClass());

 /**
  * Operatore con cui vengono effettuati gli inserimenti nel DB.
  */
 protected String cod_operatore = "SAMM1";

 /**
  * Costanti rappresentanti l'esito del check dell'autorizzazione.
  * N.B. qualsiasi valore diverso da zero indica un errore.
  */

 private static Integer autor_ok = new Integer(0);              // autorizzato
 private static Integer autor_ko = new Integer(1);              // non esiste l'autorizzazione per questa prestazione
 private static Integer autor_overAccessi = new Integer(2);     // >numero accessi
 private static Integer autor_dataOltreAuto = new Integer(3);   // la data dell'accesso e' >data fine autorizzazione
 private static Integer autor_dataOltreRic = new Integer(4);    // la data dell'accesso e' >data inizio ricovero (domicilio)
 private static Integer autor_dataOltreInRsa = new Integer(5);  // la data dell'accesso e' >data inizio RSA (domicilio)

 private final String TIPO_MEDICO_MMG = "1";
 private final String TIPO_MEDICO_PLS = "2";
 private final String TIPO_MEDICO_ENTRAMBI = "3";

 /**
  * Set from MW_NO_AUTO in checkParamConfigurazione and used by caricaPrestazioni; getAuto reads
  * its own value from conf.
  */
 boolean abil_mw_no_auto = false;

 /**
  * Flag che indica se verificare se la prestazione
  * sia stata inviata in passato
  */
 private boolean checkPrestazInviata = false;
 private boolean getmedicoFromElencoPazienti = false;

 private boolean isCittadella = false;

 private boolean isTogliZeroIniziale = false;
 private boolean checkTipoMedico = false;

 public static String chiaveCtrPrestazione = "MW_CTR_INS_PREST";
 public static String chiaveMedicoDaPaziente = "MW_MED_DA_PAZIEN";
 public static String chiaveIsCittadella = "MWIN_CITTADELLA";
 public static String chiaveIsTogliZeroIniziale = "MWIN_TOGLI0INIZ";
 public static String chiaveNoAuto = "MW_NO_AUTO";
 public static String chiaveInsSuINTMMG = "MW_INS_INTMMG";

 public static String chiaveCtrTipoMedico  = "MW_CTR_TIPO_MED";

 public static NumberDateFormat ndf = new NumberDateFormat();
 private String dataodierna;

 public InsertDBManager(ISASConnection mydbc, IntestazioneXml myIntestazione, Hashtable myHRitorno, int myUbicazione, boolean myCtrlAuto, boolean myCtrlSosp) throws Exception {
  super();
	 ServerUtility su = new ServerUtility();
	 // Stamped into data_email and data_caricato of INPMMG rows.
	 dataodierna = su.getTodayDate("yyyy-MM-dd");
  dbc = mydbc;
  intestazione = myIntestazione;
  hRitorno = myHRitorno;
  ubicazione = myUbicazione;
  ctrlAuto = myCtrlAuto;
  ctrlSosp = myCtrlSosp;
  // Runs after the fields are set from the arguments, so the configuration can override them, for
  // example turning caricaSuINTMMG off.
  checkParamConfigurazione();
 }


 public InsertDBManager(ISASConnection mydbc, IntestazioneXml myIntestazione, Hashtable myHRitorno, int myUbicazione, boolean myCtrlAuto, boolean myCtrlSosp,
		 boolean myCaricaSuINTMMG) throws Exception {
  super();
	 ServerUtility su = new ServerUtility();
	 dataodierna = su.getTodayDate("yyyy-MM-dd");
  dbc = mydbc;
  intestazione = myIntestazione;
  hRitorno = myHRitorno;
  ubicazione = myUbicazione;
  ctrlAuto = myCtrlAuto;
  ctrlSosp = myCtrlSosp;
  caricaSuINTMMG = myCaricaSuINTMMG;
  checkParamConfigurazione();
 }

 public InsertDBManager(ISASConnection mydbc, Hashtable myHRitorno, int myUbicazione, boolean myCtrlAuto, boolean myCtrlSosp) throws Exception {
  super();
	 ServerUtility su = new ServerUtility();
	 dataodierna = su.getTodayDate("yyyy-MM-dd");
  dbc = mydbc;
  hRitorno = myHRitorno;
  ubicazione = myUbicazione;
  ctrlAuto = myCtrlAuto;
  ctrlSosp = myCtrlSosp;
  checkParamConfigurazione();
 }

 public InsertDBManager(ISASConnection mydbc, Hashtable myHRitorno, int myUbicazione, boolean myCtrlAuto, boolean myCtrlSosp, boolean myCaricaSuINTMMG) throws Exception {
  super();
	 ServerUtility su = new ServerUtility();
	 dataodierna = su.getTodayDate("yyyy-MM-dd");
  dbc = mydbc;
  hRitorno = myHRitorno;
  ubicazione = myUbicazione;
  ctrlAuto = myCtrlAuto;
  ctrlSosp = myCtrlSosp;
  caricaSuINTMMG = myCaricaSuINTMMG;
  checkParamConfigurazione();
 }

 /**
  * Restituisce un'intestazioneType.
  * @return un'intestazioneType
  */
 public IntestazioneXml getIntestazione() {
  return intestazione;
 } // getIntestazione

 /**
  * Setta un'intestazioneType.
  * @param intestazione un'intestazioneType
  */
 public void setIntestazione(IntestazioneXml intestazione) {
  this.intestazione = intestazione;
 } // setIntestazione

 // ***************************************************************************
 // CARICAMENTO DATI
 // ***************************************************************************

 /**
  * Scrive sul DB i dati dell'assistito.
  * @param assistito i dati dell'assistito
  * @return <b>true</b> se va tutto OK, <b>false</b> altrimenti
  */
 public boolean caricaAssistito(
		 MedicoXml medico,
		 AssistitoXml assistito) throws MilleWinException, Exception {
	// Error 2 applies only when both identifiers are missing; with either one present the lookup
	// goes ahead.
	if (assistito.getCodiceFiscale() == null &&
		assistito.getCodUsl() == null) {
	 /* messaggio d'errore prestabilito dal database */
	 putErrore(2, medico, assistito, null);
	 assistito.setFlag_errore(1);
	 return false;
	}
	int cartella = getCartella(assistito);
	if (cartella == -1) {
	 LOG.error("ASSISTITO NON PRESENTE " +assistito.getCodiceFiscale());
	 /*messaggio d'errore prestabilito dal database */
	 putErrore(3, medico, assistito, null);
	 assistito.setFlag_errore(1);
	 return false;
	}// if
	// aggiorno lo stato del campo al fine di gestirlo nel ciclo
	assistito.setFlag_errore(0);
	return true;
 } // caricaAssistito


 /**
  * Restituisce il numero di cartella di un assistito. <br>
  * La ricerca del paziente viene effettuato in tutta l'anagrafica
  * assistiti. <br>
  * Nel caso in cui il paziente non viene trovato su cartella, viene cercato
  * su fassi, e nel caso venga trovato viene inserito in cartella. <br>
  * @param assistito
  * @return n cartella, -1 se non trovato
  */
 public int getCartella(AssistitoXml assistito) throws MilleWinException, Exception {
  int cartella = -1;
	 String fisc = assistito.getCodiceFiscale();
  // select sulla cartella
	 String selCart = "SELECT n_cartella FROM cartella WHERE cod_fisc = '" + sqlStr(fisc) + "'";
	 if (assistito.getCodUsl() != null) {
		 selCart += " OR cod_usl = '" + sqlStr(assistito.getCodUsl()) + "'";
	 } // if
	 ISASRecord dbrDec = dbc.readRecord( selCart );
	 LOG.trace("selCart su cartella " +selCart);
	 if(dbrDec!=null) {
		 cartella = ((Integer)dbrDec.get("n_cartella")).intValue();
		 assistito.setN_cartella(cartella);
	 } else {
		 // si cerca su fassi e se si e' trovato
		 // si inserisce
		 selCart = "SELECT * FROM fassi WHERE afisc = '" +sqlStr(fisc)+"'";
		 if (assistito.getCodUsl() != null) {
			 selCart += " OR cod_usl = '" + sqlStr(assistito.getCodUsl()) + "'";
		 } // if
		 dbrDec = dbc.readRecord( selCart );
		 LOG.trace("selCart su FASSI " +selCart);
		 // A person found only in fassi is copied into cartella and anagra_c, so this lookup can
		 // write to the database.
		 if(dbrDec!=null) {
			 cartella = InserisciCartella(dbrDec, assistito.getDatacreazione());
			 assistito.setN_cartella(cartella);
		 } // if
	 } // else
  return cartella;
 } // getCartella

 /**
  * Ins in CARTELLA da FASSI
  * @param dbFassi
  * @param dtApe
  * @return
  * @throws Exception
  */
 private int InserisciCartella(
		 ISASRecord dbFassi,
		 String dtApe) throws Exception
 {
   int numero_cartelle = 0;
   String decod = "";
   LOG.debug("InserisciCartella()");
   dtApe = ndf.formDate(dtApe, "aaaa-mm-gg");
   // genero nuovo progressivo per il KEY del nuovo paziente.
   ISASRecord dbr = dbc.newRecord("cartella");
   numero_cartelle = selectProgressivo(dbc, "CARTELLA");
   dbr.put("n_cartella",       new Integer(numero_cartelle));
   dbr.put("nmax_contatti",    new Integer(1));
   String cittadinanza = "100";
   	if (!dbFassi.get("cittadinanza").equals(""))
   		cittadinanza = (String) dbFassi.get("cittadinanza");
   dbr.put("cittadinanza",     cittadinanza);
   dbr.put("data_apertura",    dtApe);
   dbr.put("sesso",            (String) dbFassi.get("sesso"));
   dbr.put("cod_operatore",    cod_operatore);
   dbr.put("cognome",          (String) dbFassi.get("cognome"));
   dbr.put("nome",             (String) dbFassi.get("nome"));
   dbr.put("cod_usl",          dbFassi.get("cod_usl"));
   String mot_var =  (String) dbFassi.get("motivo_var");
   // motivo_var 1 or 2 closes the new cartella with that reason, plus the fassi death date when
   // present. Any other value leaves it open with reason 0.
   if (mot_var.equals("2") || mot_var.equals("1")) {
   	if (dbFassi.get("data_decesso") != null)
   		dbr.put("data_chiusura", dbFassi.get("data_decesso"));
   	dbr.put("motivo_chiusura", mot_var);
   }
   else {
   	dbr.put("motivo_chiusura", "0");
   }
   dbr.put("cod_fisc",         (String) dbFassi.get("afisc"));
   // Comune, medico and area codes are kept only if they decode to a non-blank description;
   // otherwise the placeholder 000000 is stored.
   if (dbFassi.get("comunenas") == null || dbFassi.get("comunenas").equals("")) {
   	dbr.put("cod_com_nasc", "000000");
   } 
   else {
   	decod = ISASUtil.getDecode(dbc, "comuni", "codice", (String) dbFassi.get("comunenas"), "descrizione");
   	if (decod.trim().equals(""))
   		dbr.put("cod_com_nasc", "000000");
   	else
       	dbr.put("cod_com_nasc", (String) dbFassi.get("comunenas"));
   }
   dbr.put("cod_reg",       dbFassi.get("codicereg"));
   dbr.put("data_nasc",     ""+dbFassi.get("datans"));
   dbc.writeRecord(dbr);
   ISASRecord dbrAn = dbc.newRecord("anagra_c");
   dbrAn.put("n_cartella",           "" + numero_cartelle);
   dbrAn.put("data_variazione",      dtApe);
   dbrAn.put("telefono1", (String) dbFassi.get("numtel1"));
   dbrAn.put("telefono2", (String) dbFassi.get("numtel2"));
   if (dbFassi.get("cod_medico") == null || dbFassi.get("cod_medico").equals("")) {
   	dbrAn.put("cod_med", "000000");
   } 
   else {
   	decod = ISASUtil.getDecode(dbc, "medici", "mecodi", (String) dbFassi.get("cod_medico"), "mecogn");
   	if (decod.trim().equals(""))
   		dbrAn.put("cod_med", "000000");
   	else
       	dbrAn.put("cod_med", (String) dbFassi.get("cod_medico"));
   }
   if (dbFassi.get("dt_scelta_medico") != null && !dbFassi.get("dt_scelta_medico").toString().equals(""))
   dbrAn.put("data_medico", dbFassi.get("dt_scelta_medico").toString());
   dbrAn.put("indirizzo", (String) dbFassi.get("indirizzo_res"));
   if (dbFassi.get("comune_res") == null || dbFassi.get("comune_res").equals("")) {
   	dbrAn.put("citta", "000000");
   } 
   else {
   	decod = ISASUtil.getDecode(dbc, "comuni", "codice", (String) dbFassi.get("comune_res"), "descrizione");
   	if (decod.trim().equals("")){
   		dbrAn.put("citta", "000000");
   	}
   	else {
       	dbrAn.put("citta", (String) dbFassi.get("comune_res"));
       	dbrAn.put("regione", ISASUtil.getDecode(dbc, "comuni", "codice", (String) dbFassi.get("comune_res"), "cod_reg"));
       	dbrAn.put("usl", ISASUtil.getDecode(dbc, "comuni", "codice", (String) dbFassi.get("comune_res"), "cod_usl"));
   	}
   }
   // The province is decoded from the citta already chosen, so it follows the placeholder when the
   // comune was rejected.
   dbrAn.put("prov", ISASUtil.getDecode(dbc, "comuni", "codice", (String)dbrAn.get("citta"), "cod_pro"));
   dbrAn.put("cap", (String) dbFassi.get("cap_res"));
   if (dbFassi.get("comune_dom") == null || dbFassi.get("comune_dom").equals("")) {
   	dbrAn.put("dom_citta", "000000");
   } else {
   	decod = ISASUtil.getDecode(dbc, "comuni", "codice", (String) dbFassi.get("comune_dom"), "descrizione");
   	if (decod.trim().equals("")){
   		dbrAn.put("dom_citta", "000000");
   	}else{
       	dbrAn.put("dom_citta", (String) dbFassi.get("comune_dom"));
   	}
   }
   dbrAn.put("dom_prov", ISASUtil.getDecode(dbc, "comuni", "codice", (String)dbrAn.get("dom_citta"), "cod_pro"));
   dbrAn.put("dom_indiriz", (String) dbFassi.get("indirizzo_dom"));
   // Only null is caught here; an empty area code goes through the decode and becomes 000000 only
   // if that decode is blank.
   if (dbFassi.get("areadis_dom") == null) {
   	dbrAn.put("dom_areadis", "000000");
   } else {
   	decod = ISASUtil.getDecode(dbc, "areadis", "codice", (String) dbFassi.get("areadis_dom"), "descrizione");
   	if (decod.trim().equals("")){
   		dbrAn.put("dom_areadis", "000000");
   	} else {
       	dbrAn.put("dom_areadis", (String) dbFassi.get("areadis_dom"));
   	}
   }
   if (dbFassi.get("areadis_res") == null) {
   	dbrAn.put("areadis", "000000");
   } else {
   	decod = ISASUtil.getDecode(dbc, "areadis", "codice", (String) dbFassi.get("areadis_res"), "descrizione");
   	if (decod.trim().equals("")){
   		dbrAn.put("areadis", "000000");
   	}else{
       	dbrAn.put("areadis", (String) dbFassi.get("areadis_res"));
   	}
   }
   ManagerAnagrafica.valorizzaDefaultReperibilita(dbrAn);
   LOG.trace("Scrivo dbr su anagra_c=>"+dbrAn.getHashtable());
   dbc.writeRecord(dbrAn);
   //serve per conferma l'avvenuto inserimento in anagra_c
   String myselect3 = "SELECT * FROM anagra_c " +
	   					"WHERE n_cartella=" + numero_cartelle +
   	   					" and data_variazione=" + dbc.formatDbDate(dataodierna);
   dbrAn = dbc.readRecord(myselect3);
   return numero_cartelle;
 } // InserisciCartella



 /**
  * Scrive sul DB i dati della prestazione.
  * @param assistito i dati dell'assistito
  * @param prestazione i dati della prestazione
  * @param medico i dati del medico
  */
 public void caricaPrestazione(
		 AssistitoXml assistito,
		 PrestazioneXml prestazione,
		 MedicoXml medico) throws MilleWinException, Exception {

	//get  prestazione
	getPrestaz(prestazione);
	// Each later check runs only while flag_errore is still 0, so the first failing check decides
	// the reported error. leggoTabPipp needs the decoded codes that getPrestaz sets.
	if (prestazione.getFlag_errore() == 0) {
	 leggoTabPipp(prestazione);
	}
	// prestazione gia' inviata
	// si controlla solo se non gia' individuata come errata
	if(prestazione.getFlag_errore() == 0 && checkPrestazInviata && isPrestazioneInviata(assistito, prestazione, medico)) {
		// errore 5 perche la prestazione e' presente quindi e' come se fosse stata gia'
		// correttamente inserita in intmmg ( quindi conteggiata per il medico )
		prestazione.setFlag_errore(5);
		LOG.error("Prestazione gia' pervenuta: "+prestazione.getDecod_codpip()+" medico "+medico.getCodiceRegionale()+" cartella "+assistito.getN_cartella()+" data "+prestazione.getDataprestazione());
	}
	if(prestazione.getFlag_errore() == 0 && checkTipoMedico) {
		// An empty metipo is looked up in medici. If it is not found it stays empty, is looked up
		// again on the next prestazione, and passes the check below.
		if(medico.getMetipo() == null || medico.getMetipo().equals("")) {
			setTipoMedico(medico);
		}
		String pipp_tipomed = prestazione.getPipp_tipomed();
		String metipo = medico.getMetipo();
		if(metipo != null && pipp_tipomed != null) {
			// il tipo del medico deve essere compatibile con quello richiesto dalla prestazione
			if (pipp_tipomed.equals("1") && metipo.equals("2")) {
				prestazione.setFlag_errore(6);
			}
			if (pipp_tipomed.equals("2") && metipo.equals("1")) {
				prestazione.setFlag_errore(6);
			}
		}
	}
	// Reset to N before loading; caricaPrestazioni sets S only after a successful INTMMG insert.
	prestazione.setFlag_caricato("N");
	/*
	 *  se errore prestazione si carica in inpmmg
	 *  altrimenti si esegue la verifica del tipo e quindi su intmmg
	 */
	if ( prestazione.getFlag_errore() == 0) {
	 // Flag values and putErrore codes differ: flag 1 gives error 5, 2 gives 6, 5 gives 4 and 6
	 // gives 9, while flag 3 goes to putStp. Flag 4 is set inside caricaPrestazioni, which has
	 // already reported error 7, so the dispatch below does not handle it.
	 caricaPrestazioni(assistito, prestazione, medico);
	}
	/* settaggio parametri con valori specifici */
	if (prestazione.getFlag_errore() == 2)
	 /* prestazione effettuata oltre data fine
     e quindi chiusura validita in pipp */
	 putErrore(6, medico, assistito, prestazione);
	else if (prestazione.getFlag_errore() == 3)
	 // prestazione STP
	 putStp(1, medico, assistito, prestazione);
	else if (prestazione.getFlag_errore() == 1)
	 /* prestazione non valida*/
	 putErrore(5, medico, assistito, prestazione);
	else if (prestazione.getFlag_errore() == 5)
	 /*  prestazione gia' pervenuta */
	 putErrore(4, medico, assistito, prestazione);
	else if (prestazione.getFlag_errore() == 6)
	 /*  tipo medico non autorizzato per la prestazione */
	 putErrore(9, medico, assistito, prestazione);

 } // caricaPrestazione

 /**
  * Verifica sospensione e autorizzazione della prestazione e,
  * se non ci sono anomalie, la scrive su INTMMG.
  * @param assistito
  * @param prestazione
  * @param medico
  * @return 0
  * @throws Exception
  */
 private int caricaPrestazioni(
		 AssistitoXml assistito,
		 PrestazioneXml prestazione,
		 MedicoXml medico) throws MilleWinException, Exception {
	boolean sosp = false;
	if (ctrlSosp) {
	 sosp = getSospensione(assistito.getN_cartella(), prestazione.getDataprestazione());
	}
	if (sosp) {
	 // A suspension is reported with the same code as a hospital stay; putWarn words the message
	 // according to ctrlSosp.
	 putWarn(autor_dataOltreRic, medico, assistito, prestazione);
	 prestazione.setFlag_autor(autor_dataOltreRic);
	} else {
	 String sottTipo = prestazione.getDecod_sottotipo();
	 int intAuto = 0;
	 prestazione.setFlag_autor(0);
	 // 1, 2 and 3 are the ADI, ADP and ADR sottotipi. Other sottotipi skip the authorization
	 // tables. With MW_NO_AUTO on, a tabpipp no_auto of N marks them as not authorised.
	 if (!sottTipo.equals("1") && !sottTipo.equals("2") && !sottTipo.equals("3")) {
		 if (abil_mw_no_auto) {
			 String sql = "select no_auto from tabpipp where (pipp_tipo,pipp_codi) in (select pipp_tipo,pipp_codi from trcod_pipp where est_tipo = '"+sqlStr(prestazione.getTipoprestazione())+"' and est_codi = '"+sqlStr(prestazione.getCodprestazione())+"')";
			 ISASRecord dbr_pipp_auto = dbc.readRecord(sql);
			 if (dbr_pipp_auto != null && dbr_pipp_auto.get("no_auto").toString().equals("N"))
				 intAuto = autor_ko;
		 }
	 } else if (ctrlAuto) {
		 intAuto = isAutorizzato(assistito, prestazione, medico);
	 }
	 if (intAuto != 0) {
		 prestazione.setFlag_autor(intAuto);
		 putWarn(intAuto, medico, assistito, prestazione);
	 } else {
		 try {
			 if (caricaSuINTMMG) {
				 boolean inserito = insertIntmmg(assistito, prestazione, medico);
				 if (inserito) {
					 LOG.debug("INSERITO INTMMG");
					 prestazione.setFlag_caricato("S");
					 inseritiIntmmg++;
					 gestioneConteggiPerMedico(medico.getCodiceRegionale(), "INS_INTMMG");
				 } else {
					 prestazione.setFlag_errore(4);
					 putErrore(7, medico, assistito, prestazione);
				 }
			 } else {
				 LOG.debug("INSERIMENTO SU INTMMG DISABILITATO DA CONFIGURAZIONE");
				 prestazione.setFlag_caricato("N");
			 }
		 } catch (Exception e) {
			 prestazione.setFlag_errore(4);
			 putErrore(7, medico, assistito, prestazione);
		 }
	 }
	}
	return 0;
 } // caricaPrestazioni

 /**
  * Verifica se alla data della prestazione il progetto dell'assistito e' sospeso.
  * @param cart
  * @param dtP data della prestazione
  * @return <b>true</b> se sospeso, <b>false</b> altrimenti
  * @throws Exception
  */
 protected boolean getSospensione(int cart, String dtP) throws Exception {
	 ISASCursor dbcurS = null;
	 try {
		 // A prestazione counts as suspended only if a suspension started strictly before its date
		 // and was not reactivated by then. On the suspension date itself, and on the reactivation
		 // date, it is not suspended.
		 String selS = "SELECT * FROM progetto_sosp WHERE n_cartella = " + cart +
				 " AND prs_data_sospeso < " + dbc.formatDbDate(ndf.formDate(dtP, "aaaa-mm-gg")) +
				 " AND ((prs_data_riattiva IS NULL)" +
				 " OR (prs_data_riattiva > " + dbc.formatDbDate(ndf.formDate(dtP, "aaaa-mm-gg")) + "))" +
				 " ORDER BY prs_data_sospeso";
		 dbcurS = dbc.startCursor(selS);
		 if (dbcurS == null || dbcurS.getDimension() <= 0)
			 return false;
	 } // try
	 finally {
		 close_dbcur_nothrow(".isGiaInviato", dbcurS);
	 } // block
	 return true;
 } // getSospensione

 /**
  * Esegue i controlli per l'autorizzazione della prestazione.
  * In base al sottotipo della prestazione viene effettuato il controllo
  * di una voce di autorizzazione specifica: <br>
  * ADI: skmmg_adi <br>
  * ADP: skmmg_adp <br>
  * ADR: skmmg_adr <br>
  * @param assistito
  * @param prestazione
  * @return
  */
 private int isAutorizzato(AssistitoXml assistito, PrestazioneXml prestazione, MedicoXml medico) throws MilleWinException, Exception {
  String tipo = prestazione.getDecod_sottotipo();
  if (tipo.equals("1")) { // ADI
   return getAuto("skmmg_adi", "skadi", assistito, prestazione, medico);
  }//ADI
  else if (tipo.equals("2")) { //ADP
   return getAuto("skmmg_adp", "skadp", assistito, prestazione, medico);
  }//ADP
  //ADR
  else if(tipo.equals("3")) { //ADR
   return getAuto("skmmg_adr", "skadr", assistito, prestazione, medico);
  }
  else //tipo sconosciuto
	  return -1;
 } // isAutorizzato


 /**
  * Gestione autorizzazioni.
  * - cerco l'autorizzazione piu' recente con data inizio non successiva
  *   a quella della prestazione per il paziente
  * - <b>se la trovo</b> verifico nell'ordine data fine autorizzazione,
  *   data ricovero, data ingresso RSA e numero accessi
  * - <b>se non la trovo</b> la prestazione risulta autorizzata solo se
  *   abilitata la configurazione MW_NO_AUTO e la prestazione e' marcata
  *   in tabpipp come non soggetta ad autorizzazione
  * @param tabella
  * @param prefix
  * @param assistito
  * @param prestazione
  * @return esito del controllo ( autor_ok se autorizzato )
  */
 private int getAuto(
		 String tabella,
		 String prefix,
		 AssistitoXml assistito,
		 PrestazioneXml prestazione,
		 MedicoXml medico) throws MilleWinException, Exception {
	 String data_inizio = "skadp_data_inizio";
	 if (prefix.equals("skadi")) data_inizio = "skadi_data_inzio";
	 else if (prefix.equals("skadr")) data_inizio = "skadr_data_inizio";
	 
	 // This local value read from conf, not the field loaded in checkParamConfigurazione, decides
	 // the case with no authorization row. This lookup does not filter on conf_kproc.
	 boolean abil_mw_no_auto = ISASUtil.getDecode(dbc,"conf","conf_key","MW_NO_AUTO","conf_txt").equals("SI");
	 // la data inizio deve essere minore uguale alla data prestazione	 
	 String select = "select * from "+tabella+" where n_cartella = "+assistito.getN_cartella() +" and " + data_inizio +
	 		" <=" + dbc.formatDbDate(ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg")) +
	 		" and "+prefix+"_data = " + " (select max(a."+prefix+"_data) data from " +tabella + " a where " + 
	 		"a.n_cartella = " + assistito.getN_cartella() + 
	 		" and a." + data_inizio + " <=" + dbc.formatDbDate(ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg")) +
	 		")"; 
	 LOG.trace("select getAuto " +select);
	 ISASRecord dbr = dbc.readRecord(select);
	 //
	 // si controlla per ogni tipo di autorizzazione ( adi adp adr )
	 // la data fine autor. quella del ricovero e quella di ingresso in rsa
	 // quindi ora si confrontano con la data della prestazione
	 //
	 if (dbr != null) {
		 Date data_prest = Date.valueOf(ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg"));
		 Date data_ric = getData(prefix+"_data_ricovero", dbr);
		 Date data_rsa = getData(prefix+"_data_rsa", dbr);
		 Date data_fine = getData(prefix+"_data_fine", dbr);
		 // se data fine esiste ed e'  minore (deve essere proprio minore stretto)
		 // data prest
		 // e' uguale,  perche' si rinnova l'autorizzazione e per
		 // una strana legge delle probabilita' e' proprio sulla data di rinnovo
		 // che viene fatta l'accesso
		 if (data_fine != null && (data_prest.after(data_fine) )) {
			 return autor_dataOltreAuto;
		 } // if
		 // data ricovero
		 if(data_ric!=null && !(data_prest.before(data_ric))) {
			 return autor_dataOltreRic;
		 } // if
		 //  data ingresso rsa
		 if(data_rsa!=null && !(data_prest.before(data_rsa))) {
			 return autor_dataOltreInRsa;
		 } // if
		 // A null frequency skips the access count entirely.
		 if(dbr.get(prefix+"_freq_mens")!=null) {
			 int freqMens = ((Integer) dbr.get(prefix+"_freq_mens")).intValue();
			 String sottTipo = "";
			 if(prefix.equals("skadi"))
				 sottTipo = "1";
			 else if(prefix.equals("skadp"))
				 sottTipo = "2";
			 else if(prefix.equals("skadr"))
				 sottTipo = "3";
			 if (!underNumAccessi(freqMens, sottTipo, assistito.getN_cartella(), prestazione.getDataprestazione(), prestazione.getDecod_tippip(), medico.getCodiceRegionale(), dbc)) {
				 return autor_overAccessi;
			 } // if
		 } // if
		 // Runs only on success; it copies the operator from the skmmg row with the same cartella
		 // and pr_data, and leaves operAuto unchanged when there is no such row.
		 getOperAuto(dbr, prestazione);
		 
		 return autor_ok;
	 } //if
	 else {
		 // Without an authorization row the prestazione passes only if MW_NO_AUTO is SI and
		 // tabpipp has no_auto = S. Here S means exempt, whereas caricaPrestazioni rejects other
		 // sottotipi on N.
		 if(abil_mw_no_auto) {
			 String sql = "select no_auto from tabpipp where (pipp_tipo,pipp_codi) in (select pipp_tipo,pipp_codi from trcod_pipp where est_tipo = '"+sqlStr(prestazione.getTipoprestazione())+"' and est_codi = '"+sqlStr(prestazione.getCodprestazione())+"')";
			 ISASRecord dbr_pipp_auto = dbc.readRecord(sql);
			 if(dbr_pipp_auto != null && dbr_pipp_auto.get("no_auto") != null && dbr_pipp_auto.get("no_auto").toString().equals("S"))
				 return autor_ok;
			 return autor_ko;
		 } // if
		 return autor_ko;
	 }
 } // getAuto
 
 private void getOperAuto(ISASRecord dbr, PrestazioneXml prestazione)throws MilleWinException, Exception {
	 //cerco la riga nella skmmg 
	 String select = "select  *  from skmmg where n_cartella="+dbr.get("n_cartella")+" and pr_data = "+
	 						dbc.formatDbDate(ndf.formDate(dbr.get("pr_data"), "aaaa-mm-gg"));
	 ISASRecord dbrM = dbc.readRecord(select);
	 if (dbrM!=null){
		 if(dbrM.get("skmmg_operatore") != null)
			 prestazione.setOperAuto(dbrM.get("skmmg_operatore").toString());
	         else
	        	 prestazione.setOperAuto("");
	 }
	 
 }
 
 
 public static boolean underNumAccessi(
		 int freq,
		 String sottTipo,
		 int n_cartella,
		 String data_pres,
		 String tippip,
		 String medico,
		 ISASConnection dbc) throws MilleWinException, Exception{
	 // MW_CHK_FREQ is read on every call. With SI the frequency codes below are checked per week
	 // or month; otherwise freq is a plain monthly ceiling.
	 boolean abil_chk_freq_week  = ISASUtil.getDecode(dbc, "conf", "conf_key", "MW_CHK_FREQ", "conf_txt").equals("SI");
	 // freq. = 4 per 1 sett ci devono essere stati meno di 4 per essere 
	 //          al di sotto del numero di accessi, se ne sono stati fatti tot. o piu' e' 
	 //          errore
	 if(abil_chk_freq_week) {
		 System.out.println("abil_chk_freq_week="+abil_chk_freq_week);
		 // In weekly mode only ADI and ADP are checked; other sottotipi, and frequency codes not
		 // listed in a switch, pass.
		 if( (sottTipo.equals("1"))) {
			 switch (freq) {
			 case 0:  // impossibile il controllo sull'autorizz. 0 per adi non ha senso
				 return false;
			 case 1:    // 1 per mese
				 return getAccessiXMonth(n_cartella,data_pres, tippip,medico,"1",dbc) < 1;  
			 case 2:  // 1 ogni due settimane
				 return (getAccessiXweek(n_cartella, data_pres, tippip, medico,"1",dbc) < 1 && getAccessiWeeksBefore(n_cartella,data_pres, tippip,medico,1,"1",dbc)  < 1);
			 case 4:  // 1 a settimana
				 return (getAccessiXweek(n_cartella, data_pres, tippip, medico,"1",dbc) < 1);
			 case 10:  // 2 a settimana
				 return (getAccessiXweek(n_cartella, data_pres, tippip, medico,"1",dbc) < 2);
			 case 15:  // 3 a settimana
				 return (getAccessiXweek(n_cartella, data_pres, tippip, medico,"1",dbc) < 3);
			 case 20:  // 4 a settimana
				 return (getAccessiXweek(n_cartella, data_pres, tippip, medico,"1",dbc) < 4);
			 case 30:  // 2 per giorno 
				 // true ( user ha scelto il 30 che al momento non controlliamo
				 // non si potrebbe stare a controllare e non avrebbe nemmeno molto senso
				 // essendo che stiamo parlando di domiciliare )
				 return true;
			 case 60:  //  3 per giorno
				 // true ( user ha scelto il 60 che al momento non controlliamo
				 // non si potrebbe stare a controllare e non avrebbe nemmeno molto senso
				 // essendo che stiamo parlando di domiciliare )
				 return true;
			 default:
				 return true;
			 } // switch
		 } //if
		 else if (sottTipo.equals("2")) { // ADP
			 switch (freq) {
			 case 0:  // impossibile il controllo sull'autorizz. 0 non ha senso
				 return false;
			 case 1:    // 1 per mese
				 return getAccessiXMonth(n_cartella,data_pres, tippip,medico,"2",dbc) < 1;
			 
			 case 2:  // 1 ogni due settimane
				 return getAccessiXweek(n_cartella, data_pres, tippip, medico,"2",dbc) < 1 && getAccessiWeeksBefore(n_cartella,data_pres, tippip,medico,1,"2",dbc) < 1;
			 case 4:  // 1 a settimana
				 return (getAccessiXweek(n_cartella, data_pres, tippip, medico,"2",dbc) < 1);
			 default:
				 return true;
			 } // switch
		 } // if
		 else
			 return true;
	 } // if
	 else {
	 
	 ISASCursor dbcur = null;
	 try {
		 String data_prest = ndf.formDate(data_pres, "aaaa-mm-gg");
		 String sel = "select int_qta from intmmg where  int_anno='"+data_prest.substring(0,4)+"'"+
		 					" and int_mese='"+data_prest.substring(5,7)+"'" + 
	                        " and int_medico='" +sqlStr(medico)+"'"+
		                    " and int_tipo_pres='"+sqlStr(tippip) +"'" +
		                    " and int_cartella= " +n_cartella + 
		                    " and int_prestaz in (select pipp_codi from tabpipp" +
		                    " where pipp_sottotipo= "+"'"+sqlStr(sottTipo)+"'"+" and pipp_tipo='"+sqlStr(tippip)+"')";
		 System.out.println("select autor num accessi "+sel);
		 dbcur = dbc.startCursor(sel);
		 Vector vdbr = dbcur.getAllRecord();
		 int numPrest = 0;
		 if (vdbr != null && vdbr.size() > 0) {
			 for (int i = 0; i < vdbr.size(); i++) {
				 ISASRecord dbrec = (ISASRecord)vdbr.elementAt(i);
				 if(dbrec != null) {
					 numPrest += ((Integer)dbrec.get("int_qta")).intValue();
				 } // if
			 } // for
		 } // if
		 // The current access is not yet in INTMMG, so numPrest < freq admits it. With freq 4, a
		 // month total of 3 lets the new one pass and a total of 4 rejects it.
		 if (numPrest < freq) {
			 return true;
		 } // if
	 } // try
	 finally {
		 if (dbcur != null) {
			 dbcur.close();
		 } // if
	 } // block
	 return false;
	 }
 } // underNumAccessi
 
 
 private static int getAccessiDaysBefore(
		 int assistito,
		 String data_prestazione,
		 String prestazione,
		 String medico,
		 String sottTipo,
		 ISASConnection dbc,int days)throws ISASMisuseException, DBMisuseException, DBSQLException, ISASPermissionDeniedException {
   ISASCursor dbcur = null;
   try {
	   String data_prest = ndf.formDate(data_prestazione, "aaaa-mm-gg");
	   String sel = "select int_qta from intmmg where "+
	   					" int_medico='" +sqlStr(medico)+"'"+
	   					" and int_tipo_pres='"+sqlStr(prestazione) +"'" +
	   					" and int_data between ("+dbc.formatDbDate(data_prest)+" - "+days+") and "+dbc.formatDbDate(data_prest)+
	   					" and int_cartella= " +assistito + 
	                        " and int_prestaz in (select pipp_codi from tabpipp" +
	                        " where pipp_sottotipo= "+"'"+sqlStr(sottTipo)+"'"+" and pipp_tipo='"+sqlStr(prestazione)+"')";
	   System.out.println("getAccessiDaysBefore: "+sel);
	   dbcur = dbc.startCursor(sel);
	   Vector vdbr = dbcur.getAllRecord();
	   int numPrest = 0;
	   if (vdbr != null && vdbr.size() > 0) {
		   for (int i = 0; i < vdbr.size(); i++) {
			   ISASRecord dbrec = (ISASRecord)vdbr.elementAt(i);
			   if(dbrec != null) {
				   numPrest += ((Integer)dbrec.get("int_qta")).intValue();
			   } // if
		   } // for
	   } // if
	   return numPrest;
	   
   } // try
   finally {
	   if (dbcur != null) {
		   dbcur.close();
	   } // if
   } // block
 }

 public static int getAccessiXMonth(
		 int assistito,
		 String data_prestazione,
		 String prestazione,
		 String medico,
		 String sottTipo,
		 ISASConnection dbc) throws Exception {
	 	 ISASCursor dbcur = null;
	 try {
		 String data_prest = ndf.formDate(data_prestazione, "aaaa-mm-gg");
		 // Year and month come from the formatted date, so the count covers the whole calendar
		 // month, later days included.
		 String sel = "select int_qta from intmmg where  int_anno='"+data_prest.substring(0,4)+"'"+
		                    " and int_mese='"+data_prest.substring(5,7)+"'" + 
		                    " and int_medico='" +sqlStr(medico)+"'"+
		                    " and int_tipo_pres='"+sqlStr(prestazione) +"'" +
		                    " and int_cartella= " +assistito + 
		                    " and int_prestaz in (select pipp_codi from tabpipp" +
		                    " where pipp_sottotipo= "+"'"+sqlStr(sottTipo)+"'"+" and pipp_tipo='"+sqlStr(prestazione)+"')";
		 System.out.println("getAccessiXMonth"+sel);
		 dbcur = dbc.startCursor(sel);
		 Vector vdbr = dbcur.getAllRecord();
		 int numPrest = 0;
		 if (vdbr != null && vdbr.size() > 0) {
			 for (int i = 0; i < vdbr.size(); i++) {
				 ISASRecord dbrec = (ISASRecord)vdbr.elementAt(i);
				 if(dbrec != null) {
					 numPrest += ((Integer)dbrec.get("int_qta")).intValue();
				 } // if
			 } // for
		 } // if
		return numPrest; 
	 } // try
	 finally {
		 if (dbcur != null) {
			 dbcur.close();
		 } // if
	 } // block
 }

 public static int getAccessiWeeksBefore(
		 int assistito,
		 String data_prestazione,
		 String prestazione,
		 String medico,
		 int nWeeks,
		 String sottTipo,
		 ISASConnection dbc) throws Exception {
   ISASCursor dbcur = null;
   try {
	   String data_prest = ndf.formDate(data_prestazione, "aaaa-mm-gg");
	   String dt_rif = dbc.formatDbDate(data_prest);
	   int days_before = nWeeks * 7;
	   // Steps back nWeeks*7 days, then TRUNC(..., 'DAY') moves to the first day of that week as
	   // the database session defines it, and +6 closes the week. With nWeeks 1 this is the whole
	   // previous calendar week.
	   String sel = "select int_qta from intmmg where  int_data between TRUNC("+ dt_rif + "-" + days_before + ", 'DAY') and TRUNC("+ dt_rif + "-" + days_before + ", 'DAY')+6" +
	                      	" and int_medico='" +sqlStr(medico)+"'"+
	   						" and int_tipo_pres='"+sqlStr(prestazione) +"'" +
	   						" and int_cartella= " +assistito + 
	                        " and int_prestaz in (select pipp_codi from tabpipp" +
	                        " where pipp_sottotipo= "+"'"+sqlStr(sottTipo)+"'"+" and pipp_tipo='"+sqlStr(prestazione)+"')";
	   System.out.println("getAccessiWeeksBefore "+sel);
	   dbcur = dbc.startCursor(sel);
	   Vector vdbr = dbcur.getAllRecord();
	   int numPrest = 0;
	   if (vdbr != null && vdbr.size() > 0) {
		   for (int i = 0; i < vdbr.size(); i++) {
			   ISASRecord dbrec = (ISASRecord)vdbr.elementAt(i);
			   if(dbrec != null) {
				   numPrest += ((Integer)dbrec.get("int_qta")).intValue();
			   } // if
		   } // for
	   } // if
	   return numPrest;
	   
   } // try
   finally {
	   if (dbcur != null) {
		   dbcur.close();
	   } // if
   } // block
 }

 public static int getAccessiXweek(
		 int assistito,
		 String data_prestazione,
		 String prestazione,
		 String medico,
		 String sottTipo,
		 ISASConnection dbc) throws Exception {
   ISASCursor dbcur = null;
   try {
	   String data_prest = ndf.formDate(data_prestazione, "aaaa-mm-gg");
	   String dt_rif = dbc.formatDbDate(data_prest);
	   // Covers the whole calendar week containing the prestazione date, including later days of
	   // that week already loaded.
	   String sel = "select int_qta from intmmg where  int_data between TRUNC(" + dt_rif + ", 'DAY') and TRUNC("+ dt_rif + ", 'DAY')+6" +
	                    	" and int_medico='" +sqlStr(medico)+"'"+
	                        " and int_tipo_pres='"+sqlStr(prestazione) +"'" +
	                        " and int_cartella= " +assistito + 
	                        " and int_prestaz in (select pipp_codi from tabpipp" +
	                        " where pipp_sottotipo= "+"'"+sqlStr(sottTipo)+"'"+" and pipp_tipo='"+sqlStr(prestazione)+"')";
	   System.out.println("getAccessiXweek "+sel);
	   dbcur = dbc.startCursor(sel);
	   Vector vdbr = dbcur.getAllRecord();
	   int numPrest = 0;
	   if (vdbr != null && vdbr.size() > 0) {
		   for (int i = 0; i < vdbr.size(); i++) {
			   ISASRecord dbrec = (ISASRecord)vdbr.elementAt(i);
			   if(dbrec != null) {
				   numPrest += ((Integer)dbrec.get("int_qta")).intValue();
			   } // if
		   } // for
	   } // if
	   return numPrest;
	   
   } // try
   finally {
	   if (dbcur != null) {
		   dbcur.close();
	   } // if
   } // block
 }

 /**
  * Restituisce un java.sql.Date.
  * @param campo nome del campo dove recuperare la data
  * @param dbr il record da dove prendere la data
  * @return un java.sql.Date
  */
 private Date getData(String campo, ISASRecord dbr) throws MilleWinException, Exception {
  if (dbr.get(campo) != null) {
	  // The column must hold a java.sql.Date, or the cast fails.
	  return Date.valueOf(ndf.formDate(((Date) dbr.get(campo)).toString(), "aaaa-mm-gg") );
  } // if
  return null;
 } // getData

 // ***************************************************************************
 // CONTROLLI E RECUPERO DATI
 // ***************************************************************************

 /**
  * Verifica la prestazione.
  * @param prestazione
  */
 public void getPrestaz(PrestazioneXml prestazione) throws MilleWinException, Exception {
  prestazione.setFlag_errore(0);

	 if ( prestazione.getCodprestazione() != null && !prestazione.getCodprestazione().equals("") &&
		  prestazione.getTipoprestazione() != null && !prestazione.getTipoprestazione().equals("")) {
		if (necessitaTranscodifica()) {
			String sel = "select * from trcod_pipp where  est_tipo='" + sqlStr(prestazione.getTipoprestazione()) + "'"
					+ " and est_codi = '" + sqlStr(prestazione.getCodprestazione()) + "'";
			LOG.trace("getPrestaz " + sel);

			ISASRecord dbr = dbc.readRecord(sel);
			if (dbr != null) {
				Hashtable h = dbr.getHashtable();
				// A transcoding to pipp_tipo X marks STP (flag 3) and leaves the decoded codes
				// unset.
				if (h.get("pipp_tipo") != null && h.get("pipp_tipo").toString().equals("X")) {
					// Prestazione effettuata in STP
					prestazione.setFlag_errore(3);
				} else {
					prestazione.setDecod_codpip(h.get("pipp_codi").toString());
					prestazione.setDecod_tippip(h.get("pipp_tipo").toString());
				}
			} else {
				// transcodifica non prevista
				prestazione.setFlag_errore(1);
			}
		} else {
			// Without transcoding, the received codes are used as pipp codes unchanged; subclasses
			// override necessitaTranscodifica to choose.
			prestazione.setDecod_codpip(prestazione.getCodprestazione());
			prestazione.setDecod_tippip(prestazione.getTipoprestazione());
		}
	  	return;
	 } // if
	 	prestazione.setFlag_errore(1);
	 	LOG.error("Prestazione senza  Codprestazione e/o getTipoprestazione");
 } // getprestaz

 /**
  * ricerca la prestazione su tab pipp
  * @param prestazione
  * @throws Exception
  */
 private void leggoTabPipp(PrestazioneXml prestazione) throws MilleWinException, Exception {

  // Defaults so that an unknown or expired prestazione has zero importo and an empty sottotipo
  // rather than null.
  prestazione.setDecod_importo(new Double(0));
  prestazione.setDecod_sottotipo("");

  String sel = "select pipp_sottotipo,pipp_importo,pipp_tipomed from tabpipp where  pipp_tipo='" + sqlStr(prestazione.getDecod_tippip()) + "'"
		  + " and pipp_codi='" + sqlStr(prestazione.getDecod_codpip()) + "'";
  ISASRecord dbr = dbc.readRecord(sel);
  // The first read tells an unknown code (flag 1) from an expired one. The second read adds the
  // validity end date, which is inclusive. pipp_tipomed is taken even when the code is expired.
  if (dbr != null) {
   //
	// si verifica anche il periodo di validita'
	// e si ritorna flag di errore 2 se la prestazione
	// e' fuori dal periodo di validita'
   //
	prestazione.setPipp_tipomed( (String) dbr.get("pipp_tipomed"));
	sel = sel + " and (pipp_datafine is null"
		  + " or pipp_datafine>=" + dbc.formatDbDate(ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg")) + ")";
	LOG.trace("controllo validita prestazione in tabpipp: \n"+sel); 
	ISASRecord dbr2 = dbc.readRecord(sel);
	// data oltre la validità: prestazione effettuata oltre data fine
    //  e quindi chiusura validita in pipp; l'errore si ha quando esiste solo il record
    // nella tabella pipp scaduto
	if (dbr2 == null)
		prestazione.setFlag_errore(2);
	else {
		prestazione.setDecod_importo(((Double) dbr2.get("pipp_importo")));
		prestazione.setDecod_sottotipo(dbr2.get("pipp_sottotipo").toString());
	}
  } // if
  else {
	prestazione.setFlag_errore(1);
  } // else
 } // leggoTabPipp

 /**
  * popola INTMMG
  * @param assistito
  * @param prestazione
  * @param medico
  * @throws Exception
  */
 private boolean insertIntmmg(AssistitoXml assistito, PrestazioneXml prestazione, MedicoXml medico)
   throws MilleWinException, Exception {
  /* controllo se esiste un record per questa prestazione
   * in tale caso incremento il campo int_qta con valore 1 */
	 
	 boolean abilFlussiACN = ISASUtil.getDecode(dbc, "conf", "conf_kproc", "conf_key", "SINS",  "RV_FLU_ACNMMG", "conf_txt").equals("SI");
	 int risu = 0;
	 
	 // data_prest is yyyy-mm-dd: substring(0,4) is the year and substring(5,7) the two-digit
	 // month, matching int_anno and int_mese.
	 String data_prest = ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg");
	 
	 String sel = "select * from intmmg where  int_anno='"+data_prest.substring(0,4)+"'"+
								" and int_mese= '"+data_prest.substring(5,7)+"'"+
								" and int_medico='" +sqlStr(medico.getCodiceRegionale())+"'"+
								" and int_tipo_pres='"+sqlStr(prestazione.getDecod_tippip()) +"'" +
								" and int_prestaz='"+sqlStr(prestazione.getDecod_codpip())+"'" +
								" and int_cartella=" +assistito.getN_cartella()+   
								" and int_data="+dbc.formatDbDate(data_prest);
	 ISASRecord dbr = dbc.readRecord(sel);
	 if(dbr != null) {
		 // An existing row only gets int_qta + 1. When the RV_FLU_ACNMMG flow is on and the row is
		 // already exported (int_exp = S), nothing is written, yet the method still returns true
		 // and the caller counts the prestazione as inserted.
		 if(!abilFlussiACN || !ISASUtil.getValoreStringa(dbr, "int_exp").trim().equals("S")) {
			 	Integer q = (Integer)dbr.get("int_qta"); 
			 	int qta = q.intValue() + 1;
			 	dbr.put("int_qta",new Integer(qta));
			 	dbc.writeRecord(dbr); 
			 	
		 }
	 }//if dbr != null 
	 else {
		 dbr = dbc.newRecord("intmmg");
		 dbr.put("int_anno",data_prest.substring(0,4));
		 dbr.put("int_mese",data_prest.substring(5,7));
		 dbr.put("int_medico",medico.getCodiceRegionale());
		 dbr.put("int_tipo_pres",prestazione.getDecod_tippip());
		 dbr.put("int_cartella",new Integer(assistito.getN_cartella()));
		 dbr.put("int_data",Date.valueOf(data_prest));
		 dbr.put("int_prestaz",prestazione.getDecod_codpip());
		 dbr.put("int_codoper",cod_operatore);
		 if (prestazione.getDataRegistrazione() != null){
			 String dataReg =  ndf.formDate(prestazione.getDataRegistrazione(), "aaaa-mm-gg");
			 dbr.put("int_data_reg",Date.valueOf(dataReg));			 
		 }else { 			 
			 dbr.put("int_data_reg",Date.valueOf(data_prest));		 
		 }
		 dbr.put("int_qta",new Integer(1));
		 dbr.put("int_importo", prestazione.getDecod_importo());
		 dbr.put("int_exp", "N");
		 
		 Hashtable h_fromDbr = dbr.getHashtable();
		 
		 String sottTipo = prestazione.getDecod_sottotipo();
		 String int_tipo = (String)h_fromDbr.get("int_tipo_pres");
		 boolean isAdpAdiAdr = (sottTipo != null && (sottTipo.equals("1") || sottTipo.equals("2") || sottTipo.equals("3")));
		 //
		 Hashtable h_par = new Hashtable();
		 h_par.put("operZonaConf", dbc.getKuser());
		 boolean isMarche = gestCaso.isUbicazRegMarche(dbc, h_par);
		 boolean isVeneto = gestCaso.isUbicazRegVeneto(dbc, h_par);
		 // The case and erogazione link runs only for new rows of sottotipo 1 to 3 with tipo 3,
		 // outside the Marche and Veneto zones that gestCaso reports for the connection user.
		 if (!isMarche && !isVeneto && isAdpAdiAdr && (int_tipo != null && int_tipo.trim().equals("3"))) {
			 risu = gestCasoAndErogaz(h_fromDbr, prestazione);
		 } //if
		 // A negative result skips the write below, so no INTMMG row exists and the caller records
		 // error 7 with flag 4. A zero result, as for Veneto or Marche by ubicazione, still writes
		 // the row. The erogazione is attempted before the row is written so that a failure can
		 // keep the row out.
		 if (risu < 0) {//Se ho riscontrato un problema torno false per farla inserire in inpmmg
			 return false;
		 }

		 dbc.writeRecord(dbr);
	}
	 
	 return true;
 } 

 /**
  * Scrive una riga nella tabella INPMMG.
  * @param medico
  * @param assistito
  * @param prestazione
  * @throws Exception
  */
 public void caricaInpmmg(MedicoXml medico, AssistitoXml assistito, PrestazioneXml prestazione) throws MilleWinException, Exception {
  inseritiInpmmg++;
  // medico must not be null here, because this per-medico count reads its code before the null
  // check below.
  gestioneConteggiPerMedico(medico.getCodiceRegionale(), "INS_INPMMG");
  ISASRecord dbr = dbc.newRecord("inpmmg");
	 // With the default espandiIdTrasmissione() the header id gets progr_idtrasm appended as text.
	 // For example, header id T10 with counter 3 gives T103, so each row of one run gets its own
	 // id. isGiaInviato(MedicoXml) matches these rows by using the header id as a prefix.
	 if(espandiIdTrasmissione()) {
		 dbr.put("id_trasmissione", intestazione.getIdTrasmissione()+progr_idtrasm);
	 } else {
		 dbr.put("id_trasmissione", intestazione.getIdTrasmissione());
	 } // if-else
  
  if (ubicazione != UBI_RVENE)
   dbr.put("data_reg", ndf.formDate(intestazione.getDataOraProduzione(), "aaaa-mm-gg"));
  if (medico != null) {
   dbr.put("cod_medico", medico.getCodiceRegionale());
   dbr.put("flag_email", medico.getFlagMail());
   if (medico.getFlagMail().equals("S"))
   dbr.put("data_email", dataodierna);
  }
  if (assistito != null) {
   /*
    per ubicazione veneto si passa come id_paziente
    il codice fiscale dell'assistito,
    altrimenti l'id_paziente ricevuto
    */
   if (ubicazione == UBI_RVENE)
    dbr.put("id_paziente", assistito.getCodiceFiscale());
   else
    dbr.put("id_paziente", assistito.getId_paziente());

   dbr.put("cognome", assistito.getCognome());
   dbr.put("nome", assistito.getNome());
   dbr.put("cod_fiscale", assistito.getCodiceFiscale());
   dbr.put("sesso", assistito.getSesso());
   //controllo presenza data di nascita
   if(!assistito.getDatanascita().equals(""))
	   dbr.put("data_nascita", ndf.formDate(assistito.getDatanascita(), "aaaa-mm-gg"));
   else{
	   dbr.put("data_nascita", null);
   }//else

   dbr.put("n_cartella", new Integer(assistito.getN_cartella()));
   dbr.put("flag_err_assistito", new Integer(assistito.getFlag_errore()));
  }
  if (prestazione != null) {
   // Outside Veneto and Marche the id set above is replaced by the prestazione id, which
   // isGiaInviato(MedicoXml, PrestazioneXml) looks for exactly. Marche keeps the expanded header
   // id.
   if (ubicazione == UBI_RVENE)
	   dbr.put("data_reg", ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg"));
   else if (ubicazione == UBI_RMARCHE){
	   String s = "non faccio nulla";
   }else
    dbr.put("id_trasmissione", prestazione.getIdPrestazione());
   dbr.put("data_prestazione", ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg"));
   dbr.put("tipo_prestazione", prestazione.getTipoprestazione());
   dbr.put("cod_prestazione", prestazione.getCodprestazione());
   dbr.put("des_prestazione", prestazione.getDescprestazione());
   dbr.put("flag_err_prestazione", new Integer(prestazione.getFlag_errore()));

   dbr.put("flag_err_autorizzazioni", new Integer(prestazione.getFlag_autor()));
   // flag_caricato vale S se scritto in intmmg, N altrimenti
   if( prestazione.getFlag_caricato() == null) {
	   prestazione.setFlag_caricato("N");
   }
   dbr.put("flag_caricato", prestazione.getFlag_caricato());
   if( prestazione.getFlag_caricato().equals("S"))
	   dbr.put("data_caricato", dataodierna);
   
  } // if
  dbr.put("cod_operatore", cod_operatore);
  LOG.trace("scrivo INPMMG "+dbr.getHashtable().toString());
  dbc.writeRecord(dbr);
  // The counter advances only after a successful write, so a failed write leaves the same suffix
  // for the next row.
  progr_idtrasm++;
  LOG.debug("scritto INPMMG ");
 } // caricaInpmmg

 /**
  * Se riceve x tale ubicazione l'id trasmissione deve unicizzare il record questo valore va messo in true.
  * Di default viene restituito true
  * @return
  */
 protected boolean espandiIdTrasmissione(){
	 // Subclasses override this to store the plain header id without the counter.
	 return true;
 } /// espandiIdTrasmissione

 /**
  * Se riceve x tale ubicazione deve essere fatta la transcodifica il valore di default e' true.
  * Di default viene restituito true
  * @return
  */
 protected boolean necessitaTranscodifica(){
	 return true;
 }


/**
 * Verifica l'esistenza nella tab progetto di un progetto
 * alla data di riferimento.
 * @param cart
 * @param dataRif
 * @return un ISASRecord se esiste un progetto, <b>null</b> altrimenti
 * @throws Exception
 */
 private ISASRecord getProgetto(String cart, String dataRif) throws MilleWinException, Exception {
	  ISASRecord rec = null;
   dataRif = ndf.formDate(dataRif, "aaaa-mm-gg");
   // Active means opened on or before the date, and either not closed or closed on or after it.
   String sel = " SELECT * FROM progetto WHERE n_cartella = "+cart+
				" AND pr_data <= "+dbc.formatDbDate(dataRif) +
				" AND (pr_data_chiusura IS NULL "+
				" OR pr_data_chiusura >= "+dbc.formatDbDate(dataRif)+")";
   LOG.trace("getProgetto "+sel);
   rec = dbc.readRecord(sel);
	  return rec;
 } // getProgetto

/**
 * getProgettoInDataSuccessiva
 * @param cart
 * @param dataRif
 * @return
 * @throws Exception
 */
private ISASRecord getProgettoInDataSuccessiva(String cart, String dataRif) throws MilleWinException, Exception {
	ISASRecord rec = null;
	dataRif = ndf.formDate(dataRif, "aaaa-mm-gg");
	String sel = " SELECT * FROM progetto WHERE n_cartella = "+cart+
				" AND pr_data > "+dbc.formatDbDate(dataRif);
	LOG.trace("getProgettoInDataSuccessiva "+sel);
	rec = dbc.readRecord(sel);
	return rec;
}


/**
 * creaProgetto
 * @param cart
 * @param dataRif
 * @throws Exception
 */
private void creaProgetto(String cart, String dataRif)
throws DBSQLException,
		DBMisuseException, ISASMisuseException, DBRecordChangedException, ISASPermissionDeniedException {
	ISASRecord dbr = dbc.newRecord("progetto");
	dbr.put("n_cartella", new Integer(cart));
	dbr.put("pr_data", dataRif);
	dbc.writeRecord(dbr);
	LOG.debug("creaProgetto - si crea un progetto alla data "+dataRif);
} // creaProgetto


/**
 * Inserisce un accesso come Erogazione.
 * <br><br>
 * Si cerca il progetto attivo alla data di riferimento e il caso
 * aperto alla stessa data; se entrambi esistono si comunica l'erogazione.
 * @param h_fromDbr
 * @param prestazione
 * @return l'esito dell'inserimento dell'erogazione, 0 per le ubicazioni
 * escluse, -1 se non e' stato trovato progetto o caso
 */
private int gestCasoAndErogaz(
		Hashtable h_fromDbr,
		PrestazioneXml prestazione) throws MilleWinException, Exception {

	/* inibito per veneto il collegamento */
	if(ubicazione == UBI_RVENE) return 0;
	/* inibito per marche il collegamento */
	if(ubicazione == UBI_RMARCHE) return 0;
	
	String cart = h_fromDbr.get("int_cartella").toString();
	// int_data holds a java.sql.Date, whose text form is yyyy-mm-dd, so datarif.substring(0, 4)
	// below is the year.
	String datarif = h_fromDbr.get("int_data").toString();

	String oper = h_fromDbr.get("int_codoper").toString();

   // recupero tutti i dati del progetto alla data di riferimento
   Hashtable h_par = new Hashtable();
   String pr_data = null;

   ISASRecord progetto_rif = getProgetto(cart, datarif);

   if (progetto_rif != null)
    pr_data = progetto_rif.get("pr_data").toString();

   if (pr_data != null) {
	   h_par.put("pr_data", pr_data);
	   h_par.put("n_cartella", cart);
	   h_par.put("dt_segnalazione", datarif);
	   //
	   h_par.put("operZonaConf", oper);
	   h_par.put("dtRif", datarif);
	   //
	   ISASRecord caso = gestCaso.getCasoAllaData(dbc, h_par);
	   //
	   Integer idCaso = null;
	   boolean isToscana = gestCaso.isUbicazRegTosc(dbc, h_par);
	   // Without a case at that date the method returns -1 on both branches, so the access goes to
	   // error. isToscana only changes the log.
	   if (caso == null) {
			   h_par.put("dt_presa_carico", datarif);
			   //
			   h_par.put("oper_auto", prestazione.getOperAuto());
   	           gestSegn.settaDatiDefault(dbc, h_par);
   	           gestSegn.settaDatiDefaultSan(dbc, h_par);
			   // se oper_auto e' vuoto prendi la zona dal paziente
			   if(prestazione.getOperAuto().equals("")) {
				   String zonaSegnalazione = getZonaFromAssistito(cart);
				   h_par.put("zona_segnalazione", zonaSegnalazione );
			   }
				if(isToscana) {
					LOG.debug("WARN - non e' stato trovato un caso attivo\n"
							+ " alla data "+datarif+" quindi NON provo a "
								+ "comunicare EROGAZIONE");
					return -1;
				}
				else
					return -1;
		   }//if - non trova il caso
		   idCaso = (Integer) caso.get("id_caso");
		   h_par.put("int_cartella", cart);
		   h_par.put("int_data_prest", datarif);
		   String anno = datarif.substring(0, 4);
		   Integer progr = eveUtl.getProgrxAccessi(dbc, anno);
		   // No progressive number for the year means -1 and no erogazione.
		   if (progr == null)
			   return -1;
		   h_par.put("int_anno", anno);
		   h_par.put("int_contatore", progr);
		   h_par.put("int_tipo_oper", "99");
		   h_par.put("int_cod_oper", oper);
		   // e' stato agganciato il caso e partecipo l'erogazione
		   erogazioniDaInviare++;
		   int risu = gestErog.insert(dbc, h_par);
		   if (risu <= 0)
			   LOG.debug("segnalaErogazione - NON segnalata EROGAZIONE! :::");
		   else
			   erogazioniInviate++;
		   return risu;
   }
	  LOG.debug("WARN - non e' stato trovato un progetto attivo\n "
				+"alla data "+datarif+" quindi NON provo a comunicare "
								+"EROGAZIONE");
   return -1;
 } // GestCasoAndErogaz

/**
 * Ricerca la zona nella tabella assistiti.
 * @param cart
 * @return
 * @throws DBSQLException
 * @throws DBMisuseException
 * @throws ISASPermissionDeniedException
 * @throws ISASMisuseException
 */
private String getZonaFromAssistito(String cart) throws DBSQLException, DBMisuseException, ISASPermissionDeniedException, ISASMisuseException {
	String codZona = "";
	// The zone is comuni.cod_ist of the domicile city on the latest anagra_c variation; it is
	// empty when there is no such row.
	String select = "SELECT c.cod_ist cod_zona FROM anagra_c a, comuni c WHERE a.dom_citta = c.codice " +
					"AND data_variazione IN (SELECT MAX (data_variazione)" +
									" FROM anagra_c a1" +
									" WHERE a1.n_cartella = a.n_cartella)"+
					" AND n_cartella ="+cart;
	LOG.trace("getZonaFromAssistito "+select);
	ISASRecord dbr = dbc.readRecord(select);
	if(dbr != null)
		codZona = dbr.get("cod_zona").toString();
	return codZona;
}

/**
 * Ricerca il medico dell'assistito alla data della prestazione.
 * @param cart
 * @param prestazione
 * @return
 * @throws DBSQLException
 * @throws DBMisuseException
 * @throws ISASPermissionDeniedException
 * @throws ISASMisuseException
 */
private String getMedicoAssistitoAllaPrestazione(int cart, PrestazioneXml prestazione) throws DBSQLException, DBMisuseException, ISASPermissionDeniedException, ISASMisuseException {
	String dtPrest = ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg");
	String codMedico = "";
	// Takes the latest anagra_c variation on or before the prestazione date. If there is none,
	// normalizzaDate back-dates the first later one and returns its doctor.
	String select = " SELECT a.cod_med FROM anagra_c a" +
			" WHERE data_variazione IN ( " +
			"\tSELECT MAX (data_variazione)" +
			" \tFROM anagra_c a1" +
			" \tWHERE a1.n_cartella = a.n_cartella" +
			"\tAND a1.data_variazione  <="+formatDate(dbc, dtPrest) +")" +
			" AND n_cartella ="+cart;
	LOG.trace("getMedicoAssistitoAllaData "+select);
	ISASRecord dbr = dbc.readRecord(select);
	if(dbr != null)
		codMedico = dbr.get("cod_med").toString();
	else
		codMedico = normalizzaDate(cart,prestazione); 
	return codMedico;
}

private String normalizzaDate(int cart,	PrestazioneXml prestazione)
		throws DBSQLException, DBMisuseException, ISASPermissionDeniedException, ISASMisuseException {
	// vuol dire che la prima prestazione della cartella portava una data precedente alla data di scelta del primo medico
	// quindi si retrodata il primo record anagra_c successivo alla data della prestazione
	String dtPrest = ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg");
	String codMedico = "";
	String select1 = "SELECT a.* FROM anagra_c a" + 
			" WHERE a.data_variazione IN (" + 
			" SELECT MIN (a1.data_variazione)" + 
			" FROM anagra_c a1" + 
			" WHERE a1.n_cartella = a.n_cartella" + 
			" AND a1.data_variazione  > "+formatDate(dbc, dtPrest) + 
			")" + 
			" AND a.n_cartella ="+cart; 
	LOG.trace("normalizzaDate(): "+select1);
	ISASRecord dbr1 = dbc.readRecord(select1);
	// The earliest anagra_c row after the prestazione date gets that date as data_variazione and
	// is written back. A failed write is only logged, and the doctor code is still returned.
	if(dbr1 != null) {
		codMedico = dbr1.get("cod_med").toString();
		try {
			dbr1.put("data_variazione", Date.valueOf(dtPrest));
			dbc.writeRecord(dbr1);
		} catch (Exception e) {
			LOG.error("normalizzaDate(): errore retrodatando anagra_c(" + cart + ")", e);
		}	
	}
	return codMedico;	
}

private String getZonaOper(String oper)throws MilleWinException, Exception {
	 // A blank operator, or one with no zone, gives zone 1.
	 String zona = "1";
	 if(oper.trim().equals(""))
		 return zona;
	 String select = "select  cod_zona  from operatori where codice='"+sqlStr(oper.trim())+"'";
	 ISASRecord dbrM = dbc.readRecord(select);
	 if(dbrM!=null  && (dbrM.get("cod_zona")!= null ) ) {
		 zona = dbrM.get("cod_zona").toString();
	 }
	 return zona;
 }

 /**
  * Rimuove lo zero iniziale dal codice medico se piu' lungo di 5 caratteri.
  * @param cod_med
  * @return
  */
 public String rimuoviZeroIniziale( String cod_med ){
	 try {
		 LOG.info("rimuoviZeroIniziale - Inizio");
		 String cod_med_new = cod_med;
		 cod_med_new = cod_med_new.trim(); 
		 // Only one zero is removed: 00123456 becomes 0123456 and 012345 becomes 12345. Codes of 5
		 // characters or fewer are unchanged. A null code makes trim throw, which is caught, and
		 // null is returned.
		 if(cod_med_new.length() > 5 && cod_med_new.startsWith("0")) {
			 LOG.info("rimuoviZeroIniziale - Eseguo per cod_med:'" + cod_med);
			 cod_med_new = cod_med_new.substring(1, cod_med_new.length());
		 } 
		 return cod_med_new;
	 } catch ( Exception e ) {
		 LOG.error("Errore nel metodo rimuoviZeroIniziale", e);
		 return cod_med;
	 }
 }


 /**
  * Controlla se il medico della prestazione e' valido.
  * <br><br>
  * N.B. questo controllo e' a carico della server class che utilizza questa
  * libreria.
  * @param medico il medico da controllare
  * @return <b>true</b> se if ok, <b>false</b> altrimenti
  */
 public boolean isCorrettoMedico(MedicoXml medico) throws MilleWinException {
  String cod_med = medico.getCodiceRegionale();
  if (cod_med == null) {
   putErrore(1, medico, null, null);
   return false;
  } // if
  if (cod_med.equals("000000")) {
   putErrore(1, medico, null, null);
   return false;
  } // if
  // For Veneto with MW_TOGLI0INIZ on, one leading zero is removed from codes longer than 5.
  // Otherwise shorter codes are left-padded to 6, so 12345 becomes 012345.
  if (ubicazione == UBI_RVENE) { //NOTE Veneto
	  if(isTogliZeroIniziale())
		  cod_med = rimuoviZeroIniziale( cod_med );
	  else {	  
		  if(cod_med.length() < 6)
		   cod_med = aggZeri(cod_med, 6);
	  }//else
  } // if
  else if (ubicazione == UBI_RTOSC) { //NOTE Toscana
   /* hanno cambiato codice del medico nel sistema centrale bisogna
    * usare quello vecchio
    */
   if (cod_med.equals("287508")) {
    cod_med = "116525";
   }
   if (cod_med.equals("122135")) {
    cod_med = "123919";
   }
  }
  medico.setCodiceRegionale(cod_med);
  return true;
 } // isCorrettoMedico

 /**
  * Funziona come il metodo <it>isCorrettoMedico(MedicoXml medico)</it>
  * ma in piu' effettua un controllo con il DB
  * riempendo anche cod_regionale e cod_fiscale di
  * <b>medico</b>.
  * @param medico
  * @return
  */
 public boolean isCorrettoCodMedico(MedicoXml medico)
 throws MilleWinException, ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {
  boolean isCorretto = false;
  String codMed = medico.getCodiceRegionale();
  // problema toscana se e' il codice vecchio setto codice fisc e codice medico
  if (codMed.equals("287508")) {
   codMed = "116525";
   medico.setCodiceRegionale(codMed);
   medico.setCodiceFiscale("RSSMRA80A01H501U");
   return true;
  }
  if (codMed.equals("122135")) {
   codMed = "123919";
   medico.setCodiceRegionale(codMed);
   medico.setCodiceFiscale("BNCGPP75B02F205X");
   LOG.info("codMed da 122135 a 123919");
   return true;
  }
  // The medico must match on both mecoreg and mefisc; the two remapped codes above return true
  // without this query. The regional code must not be null when this method is called.
  String sel = "SELECT mecodi FROM medici WHERE mecoreg = '" + sqlStr(codMed) + "'" +
				   	" AND mefisc = '" + sqlStr(medico.getCodiceFiscale())+ "'";
  ISASRecord dbr = dbc.readRecord(sel);
  isCorretto = (dbr != null);
  if (!isCorretto) {
   putErrore(1, medico, null, null);
  } // if
  return isCorretto;
 } // isCorrettoCodMedico

 /**
  * Controlla se il medico e' quello dell'assistito alla data della
  * prestazione.<br><br>
  * La validita' di questo controllo e' la data della prestazione di
  * riferimento in quanto in quella data, il paziente aveva il medico
  * specificato.
  * @param medico
  * @param assistito
  * @param prestazione
  * @return <b>true</b> se e' lui, <b>false</b> altrimenti
  * @throws DBSQLException
  * @throws DBMisuseException
  * @throws ISASPermissionDeniedException
  * @throws ISASMisuseException
  */
 public boolean isMedicoDiQuestoAssistitoAllaPrestazione(
		 MedicoXml medico,
		 AssistitoXml assistito,
		 PrestazioneXml prestazione)
 throws MilleWinException, ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException, Exception {
  // getCartella may create a cartella from fassi as a side effect. It returns -1 when the person
  // is found nowhere, and then no anagra_c row matches.
  int n_cartella = getCartella(assistito);
  String cod_medico = getMedicoAssistitoAllaPrestazione(n_cartella, prestazione);
  // Any mismatch, including an empty code when no anagra_c row was found, gives error 8 and
  // assistito flag 2.
  if (!medico.getCodiceRegionale().equals(cod_medico)) {
   /*
   	 il medico non e' il medico curante dell'assistito
   	 alla data della prestazione
   	 */
   assistito.setFlag_errore(2);
   putErrore(8, medico, assistito, null);
   return false;
  } // if
  return true;
 } // isMedicoDiQuestoAssistitoAllaPrestazione

 /**
  * Controlla se e' gia' presente un record del medico
  * dentro la tabella INPMMG.
  * @param medico
  * @return
  */
 public boolean isGiaInviato(MedicoXml medico) throws MilleWinException, Exception {
  ISASCursor dbcur = null;
  try {
   /* per Toscana non eseguire controllo */
   if(ubicazione == UBI_RTOSC) return false;
   String sel = "select * from inpmmg where cod_medico='" + sqlStr(medico.getCodiceRegionale()) + "'" +
					" and id_trasmissione like '" +
					sqlStr(intestazione.getIdTrasmissione())+ "%" + 
					"'";
   LOG.debug("isGiaInviato "+sel);
   dbcur = dbc.startCursor(sel);
   if (dbcur != null && dbcur.getDimension() > 0) {
    dbcur.close();
    /*
    * errore gia' inviato in inpmmg. ci potrebbe stare ch abbiamo risposto al
    * caricamento ma il medico non ha ancora la risposta
    */
    putErrore(4, medico, null, null);
    LOG.debug("isGiaInviato YES ");
    return true;
   }
   else {
	LOG.debug("isGiaInviato NOT "); 
   }// else
  } // try
  finally {
   close_dbcur_nothrow(".isGiaInviato", dbcur);
  } // block
  return false;
 } // isGiaInviato


 public boolean isGiaInviato(MedicoXml medico, PrestazioneXml prestazione) throws MilleWinException, Exception {
   ISASCursor dbcur = null;
   try {
    /* per Veneto non eseguire controllo */
    LOG.info("MilleWinDBManagerNewRel controllo isGiaInviato con id_trasmissione solo x Veneto x Empoli si controlla la singola id prestazione");
    // Veneto skips the check. Elsewhere it looks for the exact prestazione id, which caricaInpmmg
    // stores outside Veneto and Marche.
    if( ubicazione == UBI_RVENE) return false;
    String sel = "select * from inpmmg where  cod_medico='" + sqlStr(medico.getCodiceRegionale()) + "'" + " AND  id_trasmissione = '" +
    	sqlStr(prestazione.getIdPrestazione())+ "'";
    LOG.debug("isGiaInviato "+sel);
    dbcur = dbc.startCursor(sel);
    if (dbcur != null && dbcur.getDimension() > 0) {
     dbcur.close();
     /*
     * errore gia' inviato in inpmmg. ci potrebbe stare ch abbiamo risposto al
     * caricamento ma il medico non ha ancora la risposta
     */
     putErrore(4, medico, null, null);
     LOG.debug("isGiaInviato YES ");
     return true;
    }
    LOG.debug("isGiaInviato NOT "); 
   } // try
   finally {
    close_dbcur_nothrow(".isGiaInviato", dbcur);
   } // block
   return false;
 }


 /**
  * Setta il tipo del medico ( PLS oppure MMG ).
  * @param medico il medico
  */
 private void setTipoMedico(MedicoXml medico) throws Exception  {
  String metipo = "";
  String cod_med = medico.getCodiceRegionale();
  String sel = "select metipo from medici where mecodi='" + sqlStr(cod_med) +  "'";
  ISASRecord dbr = dbc.readRecord(sel);
  if (dbr != null && dbr.get("metipo")!=null) {
    metipo = (String) dbr.get("metipo");
  } // if
  medico.setMetipo(metipo);
 } // setTipoMedico
 
 
 /**
  * Setta la mail del medico.
  * @param medico il medico
  */
 public void setMailMedico(MedicoXml medico) throws MilleWinException, Exception   {
  String cod_med = medico.getCodiceRegionale();
  String mail = getMailMedico(cod_med);
  medico.setMail(mail);
 } // setMailMedico

 private String getMailMedico(String medico) throws MilleWinException, Exception {
	 String sel = "select * from medici where  mecodi='" + sqlStr(medico) + "'";
 ISASRecord dbr = dbc.readRecord(sel);
 if (dbr != null) {
	 if (dbr.get("memail")!=null)
		 return  (String) dbr.get("memail");
	 else
		 return "";
 }
 else
	 return "";
 } // getMailMedico

 /**
  * Setta l'errore per un record. <br>
  * <br>Codici di errore supportati:
  * <br>1 -- medico non valido
  * <br>2 -- cod. fiscale e cod. usl non presenti
  * <br>3 -- assistito non presente
  * <br>4 -- record gia' inviato
  * <br>5 -- prestazione non valida
  * <br>6 -- prestazione effettuata dopo data fine validita'
  * <br>7 -- errore generazione eventi
  * <br>8 -- medico non conforme al medico curante dell'assistito
  * <br>9 -- tipo medico non autorizzato per la prestazione
  * @param cod_errore codice errore
  * @param medico medico
  * @param assistito assistito
  * @param prestazione prestazione
  */
 private void putErrore(
		 int cod_errore,
		 MedicoXml medico,
		 AssistitoXml assistito,
		 PrestazioneXml prestazione
		 ) throws MilleWinException {
  LOG.debug("putErrore "+cod_errore);
			StringBuffer str1 = new StringBuffer();
  str1.append("\n SCARTATO: ");
  scartati++;
  String codMedico = medico.getCodiceRegionale();
  gestioneConteggiPerMedico(codMedico, "ERRATI");
  Hashtable hTmp = null;
  // hRitorno is the caller's table: texts accumulate per medico code under ERRATI, WARN and STP,
  // one StringBuffer each.
  if (hRitorno.containsKey(codMedico)) {
   hTmp = (Hashtable)hRitorno.get(codMedico);
  } // if
  else {
   hTmp = new Hashtable();
  } // else

  switch (cod_errore) {
   case 1:
    str1.append("MEDICO NON VALIDO:\n");
    break;
   case 2:
    str1.append("COD FISC e COD_USL NON PRESENTI:\n");
    break;
   case 3:
    str1.append("ASSISTITO NON PRESENTE IN ANAGRAFICA:\n");
    break;
   case 4:
    // Error 4 is a duplicate, not a discard. The scartati and ERRATI increments made above are
    // undone here, and the record is counted in recinv and INVIO_DOPPIO instead. Its text still
    // goes into the ERRATI buffer of hRitorno below.
    recinv++;
    scartati--;
    gestioneConteggiPerMedico(codMedico, "ERRATI", false); // tolgo quella di prima
	gestioneConteggiPerMedico(medico.getCodiceRegionale(), "INVIO_DOPPIO");
    str1.append("RECORD GIA' INVIATO:\n");
    break;
   case 5:
    str1.append("PRESTAZIONE NON VALIDA:\n");
    break;
   case 6:
    str1.append("PRESTAZIONE NON VALIDA: EFFETTUATA DOPO DATA FINE VALIDITA' :\n");
    break;
   case 7:
    str1.append("ERRORE GENERAZIONE EVENTI:\n");
    break;
   case 8:
	    str1.append("MEDICO NON CONFORME AL MEDICO CURANTE DELL'ASSISTITO:\n");
	    break;
   case 9:
	   str1.append("TIPO MEDICO NON AUTORIZZATO PER QUESTA PRESTAZIONE:\n");    
	   break;
   default:
    str1.append("ERRORE IMPRECISATO:");
  }
  getInfo(str1, medico, assistito, prestazione );
  StringBuffer strF = new StringBuffer();
  if(hTmp.containsKey("ERRATI")){
   strF = (StringBuffer)hTmp.get("ERRATI");
  } // if
  strF.append(str1);
  hTmp.put("ERRATI", strF);
  hRitorno.put(codMedico, hTmp);
 } //scartato

 /**
  * Setta il warning per un record. <br>
  * <br>Codici di warning supportati
  * <br>1. <int>codauto</int> n.d.
  * <br>2. <int>numaccessi</int> n.d.
  * <br>3. <int>data</int> n.d.
  * @param cod_warn codice warning
  * @param medico medico della tabella
  * @param assistito assistito della tabella
  * @param prestazione presazione della tabella
  */
 private void putWarn(int cod_warn,
		 MedicoXml medico,
		 AssistitoXml assistito,
		 PrestazioneXml prestazione
		 ) throws Exception {
  StringBuffer str1 = new StringBuffer();
  String codMedico = medico.getCodiceRegionale();
  gestioneConteggiPerMedico(codMedico, "WARN");
  Hashtable hTmp = null;
  if(hRitorno.containsKey(codMedico)){
   hTmp = (Hashtable)hRitorno.get(codMedico);
  } // if
  else{
   hTmp = new Hashtable();
  } // else
  warn++;
  str1.append("");
  str1.append("\n ATTENZIONE ANOMALIA: ");
  // The codes are the autor_* values: 1 missing, 2 too many accesses, 3 past the end date, 4
  // ricovero or suspension, 5 RSA.
  switch (cod_warn) {
   case 1:
    str1.append("AUTOR. NON PRESENTE: \n");
    break;
   case 2:
    str1.append("NUM ACCESSI NEL MESE > AUTOR.: \n");
    break;
   case 3:
    str1.append("DATA ACCESSO > DATA FINE AUTOR.: \n");
    break;
   case 4:
    if (ctrlSosp)
     str1.append("DATA ACCESSO > DATA RICOVERO/SOSPENSIONE: \n");
    else
     str1.append("DATA ACCESSO > DATA RICOVERO: \n");
    break;
   case 5:
    str1.append("DATA ACCESSO > INGRESSO RSA: \n");
    break;
   default:
    str1.append("ANOMALIA IMPRECISATA: \n");
  }
  getInfo(str1, medico, assistito, prestazione);
  StringBuffer strF = new StringBuffer();
  if(hTmp.containsKey("WARN")){
   strF = (StringBuffer)hTmp.get("WARN");
  } // if
  strF.append(str1);
  hTmp.put("WARN",strF);
  hRitorno.put(codMedico, hTmp);
 } // warning


 /**
  * <br>1 --> allerta STP
  * @param cod_warn
  * @param medico
  * @param assistito
  * @param prestazione
  */
 private void putStp(int cod_warn,
		 MedicoXml medico,
		 AssistitoXml assistito,
		 PrestazioneXml prestazione
		 ) throws Exception {
  StringBuffer str1 = new StringBuffer();
  stp++;
  str1.append("\n ATTENZIONE CASO PRESENZA ");
  String codMedico = medico.getCodiceRegionale();
  gestioneConteggiPerMedico(codMedico, "STP");
  Hashtable hTmp = null;
  if(hRitorno.containsKey(codMedico))
   hTmp = (Hashtable)hRitorno.get(codMedico);
  else
   hTmp = new Hashtable();
  switch (cod_warn) {
   case 1:
    str1.append("STP: \n");
    break;
   default:
    str1.append("STP ANOMALIA IMPRECISATA: \n");
  }
  getInfo(str1, medico, assistito, prestazione);
  StringBuffer strF = new StringBuffer();
  if(hTmp.containsKey("STP")){
   strF = (StringBuffer)hTmp.get("STP");
  } // if
  strF.append(str1);
  hTmp.put("STP", strF);
  hRitorno.put(codMedico, hTmp);
 } // stp


 /**
  *
  * Somma al valore di una chiave presente nella hashtable
  * il valore 1.
  */
 public void gestioneConteggiPerMedico(String codMedico, String key){
  // Callers also use this for keys the class never counts itself, such as ELABORATE and LETTI read
  // by getElaborate and getLetti.
  gestioneConteggiPerMedico(codMedico, key, true);
 }

 private void gestioneConteggiPerMedico(String codMedico, String key, boolean incrementa){
  Hashtable hTmp = new Hashtable();
  int contatore = 0;
  if(hConteggi.containsKey(codMedico)){
   hTmp = (Hashtable) hConteggi.get(codMedico);
   if(hTmp.containsKey(key)){
    contatore = ((Integer)hTmp.get(key)).intValue();
   }
  }
  // A decrement on a missing key stores -1; putErrore decrements ERRATI only right after
  // incrementing it.
  if(incrementa)
   contatore++;
  else
   contatore--;
  hTmp.put(key, new Integer(contatore));
  hConteggi.put(codMedico, hTmp);
 }


 /**
  * Costruisce una stringa con una descrizione dei dati passati.
  * @param str
  * @param medico
  * @param assistito
  * @param prestazione
  * @return una stringa con una serie di info sull'errore
  */
 private StringBuffer getInfo(
		 StringBuffer str,
		 MedicoXml medico,
		 AssistitoXml assistito,
		 PrestazioneXml prestazione
		 ) {
  String id_trasm_file = intestazione.getIdTrasmissione();
  if(id_trasm_file == null)
   str.append("\n Id Trasmissione: ");
  else
   str.append("\n Id Trasmissione: "+id_trasm_file);
  str.append("\n Data ora produzione Trasmissione: "+intestazione.getDataOraProduzione());
  if (medico != null) {
   str.append("\n Dati Medico: \n");
   str.append(" codice regionale: "+medico.getCodiceRegionale());
   str.append(" cognome: "+medico.getCognome());
   str.append(" nome: "+medico.getNome());
  } // if
  if (assistito != null) {
   str.append("\n Dati Assistito: \n");
   str.append(" codice fiscale: "+assistito.getCodiceFiscale());
   str.append(" cognome: "+assistito.getCognome());
   str.append(" nome: "+assistito.getNome());  } // if
  if (prestazione != null) {
   str.append("\n Dati Prestazione: \n");
   if(prestazione.getIdPrestazione() != null)
    str.append(" id_prestazione: "+prestazione.getIdPrestazione());
   str.append(" data: "+prestazione.getDataprestazione());
   str.append(" codice: "+prestazione.getCodprestazione());
   str.append(" tipo: "+prestazione.getTipoprestazione());
   str.append(" descrizione: "+prestazione.getDescprestazione());
  } // if
  return str;
 } // getInfo

 /**
  * Aggiunge degli zeri a sinistra alla stringa.
  * @param s stringa dove aggiungere gli 0
  * @param nr lunghezza minima della stringa risultante
  * @return la stringa s con gli 0 aggiunti
  */
 private String aggZeri(String s, int nr) {
  // For example, ("123", 6) gives "000123"; strings already long enough are unchanged.
  while (s.length() < nr)
   s = "0" + s;
  return s;
 } // aggZeri

 /**
  * Raddoppia gli apici di un valore da inserire tra apici in una select.
  * @param s il valore
  * @return il valore con gli apici raddoppiati
  */
 private static String sqlStr(String s) {
  // Doubling the quotes keeps a value inside its quoted literal. Null stays null and ends up as
  // the text null when concatenated.
  return (s == null) ? null : s.replace("'", "''");
 } // sqlStr

 // ***************************************************************************
 private void checkParamConfigurazione() throws Exception {

  ISASCursor dbcur = null;
  String myselect = "SELECT conf_key, conf_txt FROM conf WHERE conf_kproc = 'SINS' AND conf_key like 'MW%'";
  try{

	  dbcur = dbc.startCursor(myselect);

	  while (dbcur.next()) {
		  ISASRecord dbr = dbcur.getRecord();
		  String confKey = (String)dbr.get("conf_key");
		  String confTxt = (String)dbr.get("conf_txt");
		  // Most flags accept any value starting with S, in any case; MW_CTR_INS_PREST and
		  // MW_MED_DA_PAZIEN need exactly SI.
		  if(confKey.equalsIgnoreCase(chiaveCtrPrestazione)){
			  checkPrestazInviata = (!confTxt.equals("") && confTxt.equals("SI")) ? true : false;
		  }else if(confKey.equalsIgnoreCase(chiaveMedicoDaPaziente)){
			  getmedicoFromElencoPazienti = (!confTxt.equals("") && confTxt.equals("SI")) ? true : false;
		  } else if(confKey.equalsIgnoreCase(chiaveIsCittadella)){
			  isCittadella = (!confTxt.equals("")  && confTxt.toUpperCase().substring(0,1).equals("S")) ? true : false;
		  } else if(confKey.equalsIgnoreCase(chiaveIsTogliZeroIniziale)) {
			  isTogliZeroIniziale = (!confTxt.equals("")  && confTxt.toUpperCase().substring(0,1).equals("S")) ? true : false;
		  }else if(confKey.equalsIgnoreCase(chiaveNoAuto)){
			  abil_mw_no_auto = (!confTxt.equals("") && confTxt.toUpperCase().substring(0,1).equals("S")) ? true : false;
		  }else if(confKey.equalsIgnoreCase(chiaveInsSuINTMMG)){
			  if(!confTxt.equals("") && confTxt.toUpperCase().substring(0,1).equals("N"))
				  this.caricaSuINTMMG = false;
		  }else if(confKey.equalsIgnoreCase(chiaveCtrTipoMedico)){
			  checkTipoMedico = (!confTxt.equals("") && confTxt.toUpperCase().substring(0,1).equals("S")) ? true : false;
		  }
	  }
  }catch(Exception e){
	  LOG.error("Errore su checkPrestInviata", e);
  } finally{
	  close_dbcur_nothrow("checkPrestInviata", dbcur);
  }
 }

 /**
  * Controlla se la prestazione e' gia' stata inviata
  * in precedenza.
  * @param assistito
  * @param prestazione
  * @param medico
  * @return
  */
 private boolean isPrestazioneInviata(
		 AssistitoXml assistito,
		 PrestazioneXml prestazione,
		 MedicoXml medico
		 ) throws Exception {

  String data_prest = ndf.formDate(prestazione.getDataprestazione(), "aaaa-mm-gg");

  String sel = "select * from intmmg where  int_anno='" + data_prest.substring(0, 4) + "'" +
					" and int_mese= '" + data_prest.substring(5, 7) + "'" +
					" and int_medico='" + sqlStr(medico.getCodiceRegionale()) + "'" +
					" and int_tipo_pres='" + sqlStr(prestazione.getDecod_tippip()) + "'" +
					" and int_prestaz='" + sqlStr(prestazione.getDecod_codpip()) + "'" +
					" and int_cartella=" + assistito.getN_cartella() +
					" and int_data=" + dbc.formatDbDate(data_prest);

	ISASRecord dbr = dbc.readRecord(sel);
	if (dbr != null) {
		return true;
	} else
		return false;
 }


public int getInseritiIntmmg() {
	return inseritiIntmmg;
}

public int getInseritiInpmmg() {
	return inseritiInpmmg;
}

public int getScartati() {
	return scartati;
}

public int getWarn() {
	return warn;
}

public int getStp() {
	return stp;
}

public int getRecinv() {
	return recinv;
}
public int getSegnalazioniDaInviare() {
	return segnalazioniDaInviare;
}
public void setSegnalazioniDaInviare(int segnalazioniDaInviare) {
	this.segnalazioniDaInviare = segnalazioniDaInviare;
}
public int getSegnalazioniInviate() {
	return segnalazioniInviate;
}
public int getPresaInCaricoDaInviare() {
	return presaInCaricoDaInviare;
}
public int getPresaInCaricoInviate() {
	return presaInCaricoInviate;
}
public int getErogazioniDaInviare() {
	return erogazioniDaInviare;
}
public int getErogazioniInviate() {
	return erogazioniInviate;
}

public boolean isCheckPrestazInviata() {
	return checkPrestazInviata;
}

public boolean isGetmedicoFromElencoPazienti() {
	return getmedicoFromElencoPazienti;
}

public boolean isCittadella() {
	return isCittadella;
}


public boolean isTogliZeroIniziale() {
	return isTogliZeroIniziale;
}

public int getScartati(String codMedico) {
	Hashtable h = (Hashtable)hConteggi.get(codMedico);
	if(h!=null && h.containsKey("ERRATI"))
		return ((Integer)h.get("ERRATI")).intValue();
	else
		return 0;
}

public int getWarn(String codMedico) {
	Hashtable h = (Hashtable)hConteggi.get(codMedico);
	if(h!=null && h.containsKey("WARN"))
		return ((Integer)h.get("WARN")).intValue();
	else
		return 0;

}

public int getStp(String codMedico) {
	Hashtable h = (Hashtable)hConteggi.get(codMedico);
	if(h!=null && h.containsKey("STP"))
		return ((Integer)h.get("STP")).intValue();
	else
		return 0;
}

public int getInseritiIntmmg(String codMedico) {
	Hashtable h = (Hashtable)hConteggi.get(codMedico);
	if(h!=null && h.containsKey("INS_INTMMG"))
		return ((Integer)h.get("INS_INTMMG")).intValue();
	else
		return 0;
}

public int getInseritiInpmmg(String codMedico) {
	Hashtable h = (Hashtable)hConteggi.get(codMedico);
	if(h!=null && h.containsKey("INS_INPMMG"))
		return ((Integer)h.get("INS_INPMMG")).intValue();
	else
		return 0;
}
public int getRecinv(String codMedico) {
	Hashtable h = (Hashtable)hConteggi.get(codMedico);
	if(h!=null && h.containsKey("INVIO_DOPPIO"))
		return ((Integer)h.get("INVIO_DOPPIO")).intValue();
	else
		return 0;
}

public int getElaborate(String codMedico) {
	Hashtable h = (Hashtable)hConteggi.get(codMedico);
	if(h!=null && h.containsKey("ELABORATE"))
		return ((Integer)h.get("ELABORATE")).intValue();
	else
		return 0;
}

public int getLetti(String codMedico) {
	Hashtable h = (Hashtable)hConteggi.get(codMedico);
	if(h!=null && h.containsKey("LETTI"))
		return ((Integer)h.get("LETTI")).intValue();
	else
		return 0;
}

}  // InsertDBManager
