package it.pisa.seldelor.stampe;

import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.merge.mergeDocument;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * \class RecuperaDatiStampa <br>
 * <i>Classe della libreria di Stampe </i> <br>
 * 
 * Classe atta a recuperare dei dati per le stampe dal DB <br>
 * 
 * Quando vada effettuata una stampa distinguiamo due categorie di dati: <br>
 *           1. Dati statici : <br>
 *              - Intestazione della stampa (campi filiali ecc). <br>
 *              - Firme - note per la stampa. <br>
 *              - Grandezza del font. <br>
 *              - Layout della stampa (foglio) <br>
 *              - testo della stampa <br>
 *           2. Dati dinamici: <br>
 *              - dati presenti sulla stampa (campi dell'istanza in database <br>
 * 
 * Per semplicita di gestione si sono unificata i dati <br>
 * 
 * quindi non si fara distinzione tra le due categorie. <br>
 * 
 */
public class RecuperaDatiStampa {
  
  private static final Log LOG = LogFactory.getLog(RecuperaDatiStampa.class);
  
  /**
   * <i>Nome della classe per la stampa</i> <br>
   */
  private static final String MIONOME = "3-RecuperoDatiStampa.";
  
  /**
   * <i>Separatore/delimitatore di valori </i> <br>
   * Serve per separare i valori dal db e inserirli in istanza
   */
  private static final String separatoreListaValori = "#@#";
  
  /**
   * <i>Separatore/delimitatore di chiave valore </i> Serve per separare la chiave dal valore dal db
   * e inserirli in istanza
   */
  private static final String separatoreKeyValue = "=@=";
  
  /**
   * <i> Campo del db in cui sono memorizzati i dati come chiave=@=valore#@# </i> <br>
   */
  private static final String valoreCampoDbRead = "conf_txt";
  
  /**
   * <i> Nome della sezione riservata ai parametri collegata al nome dell'ejb corrente </i>
   */
  private static final String NOME_SEZIONE_INFO_EBJ = "PARAMETRI";
  
  /**
   * Valore da inserire nella colonna di identificazione della definizione, se si vuole che valga per
   * qualsiasi valore
   */
  public static final String VALORE_TUTTI = "TUTTI";
  
  /**
   * Valore alternativo per identificare i valori TUTTI computabile in db2, sostituisce TUTTI in TP_PACE
   */
  public static final String VALORE_T = "T";
  
  /**
   * <i>Stringa del tag che verrà sostituita con il percorso di sistema dove si trova il fo </i>
   */
  private static final String DEFAULT_PERCORSO    = "#percorso#";
  
  /**
   * <i>Identificativo di tipo di stampa </i>: verticale (default)
   */
  private static final String POSIZIONE_FOGLIO_VERTICALE  = "-V";

  /**
   * <i>Identificativo di tipo di stampa </i> orizzontale
   */
  private static final String POSIZIONE_FOGLIO_ORIZZONTALE = "-O";
  
  /**
   * Costruttore
   */
  public RecuperaDatiStampa() {
  }
  
  /**
   * paginaOrizzontale. <br>
   * 
   * Avendo i dati necessari nella classe DatiStampa <br>
   * richiama la private del recupe. <br>
   * 
   * @param dbc 
   * @param datiStampa
   * 
   * @return boolean  risultato del metodo
   */
  public boolean paginaOrizzontale(
      ISASConnection dbc, DatiStampa datiStampa)  {
    // The orientation is stored in datiStampa because recuperaDatiStampa reads it back from there.
    // It is appended to the section name to build conf_key, e.g. "PARAMETRI" with "-O" gives
    // "PARAMETRI-O".
    datiStampa.setPosizioneFoglio(POSIZIONE_FOGLIO_ORIZZONTALE);
    return recuperaDatiStampa(dbc, datiStampa);
  }  
  
  /**
   * paginaVerticale. <br>
   * 
   * Avendo i dati necessari nella classe DatiStampa <br>
   * richiama la private del recupe. <br>
   * 
   * @param dbc
   * @param datiStampa
   * 
   * @return boolean  risultato del metodo
   * 
   */
  public boolean paginaVerticale(
      ISASConnection dbc, DatiStampa datiStampa)  {
    datiStampa.setPosizioneFoglio(POSIZIONE_FOGLIO_VERTICALE);
    return recuperaDatiStampa(dbc, datiStampa);
  }
  
  /**
   * recuperaSezioneCorpo. <br>
   * 
   * Solo se esiste una sezione del corpo  <br>
   * con quel nome va usata anziche quella <br>
   * del foglio. <br>
   * 
   * Avendo i dati necessari nella classe DatiStampa <br>
   * richiama la private del recupero. <br>
   * 
   * @param dbc
   * @param datiStampa
   * @return boolean risultato del metodo
   */
  public boolean recuperaSezioneCorpo(
      ISASConnection dbc, DatiStampa datiStampa)  {
    
    // The body section ignores the orientation; false means the template's own section is kept.
    return recuperaDatiStampaCorpo(dbc, datiStampa);
  }
  
  /**
   * reperaHashTableDb. <br>
   * 
   * Recupera i dati da db, li inserisce in uno
   * <code>Hashtable</code> con le tecniche gia utilizzate <br>
   * 
   * @param dbc
   * @param datiStampa
   * @return Hashtable <br>
   */
  public Hashtable reperaHashTableDb(
      ISASConnection dbc, DatiStampa datiStampa)  {
    
    Hashtable hashRecuperata = new Hashtable();
    // The result is never null: it is empty when no definition is found or the names are not
    // valid.
    hashRecuperata = recuperaFromDbHashTable(dbc, datiStampa);
    
    return hashRecuperata;
  }
  
  /**
   * faiStringXDb. <br>
   * 
   * Per scrivere nel db bisogna memorizzare <br>
   * <ul> <li> l'hashtable con i dati <br>
   * <li> il proc Name <br>
   * <li> il metodo richiamato <br>
   * </ul>
   * 
   * @return String <br>
   */
  private String faiStringXDb()  {
    
    String linea = "";
    Hashtable dati = new Hashtable();
    String key = "";
    String valore = "";
    Enumeration keys;
    
    linea = "";
    keys = dati.keys();
    while (keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      
      valore = (String) dati.get(key);
      linea +=  key + separatoreKeyValue + valore + separatoreListaValori;
    }
    LOG.debug("line\n" + linea );
    return linea;
  }
  
  /**
   * recuperaHashTable. <br>
   * 
   * Riempie un Hashtable leggendo da una sequenza di key=@=valore<br>
   * 
   * @param parametri 
   * @return Hashtable
   */
  private Hashtable recuperaHashTable(String parametri)  {
    final String punto = MIONOME + "recuperaHashTable ";
    
    Hashtable datirecuperati = new Hashtable();
    
    // Input rejected by ISASUtil.valida yields an empty table, never null.
    if (ISASUtil.valida(parametri)) {
      
      String key;
      String value;
      String esaminaListaKeyValue;
      String esaminaKeyValue;
      boolean fine;
      int posizione;
      int posizioneKey;
      
      key = "";
      value = "";
      
      LOG.debug(punto + " parametri>" + parametri );
      
      esaminaListaKeyValue = parametri;
      esaminaKeyValue = "";
      fine = esaminaListaKeyValue.length() > 0;
      
      while (fine) {
        
        posizione = esaminaListaKeyValue.indexOf(separatoreListaValori);
        
        // Only a separator found after at least one character counts. A list that starts with
        // "#@#" stops at once, and text after the last "#@#" is dropped. For example
        // "A=@=1#@#B=@=2" yields only A=1, while "A=@=1#@#B=@=2#@#" yields A=1 and B=2.
        if (posizione > 0) {
          fine = esaminaListaKeyValue.length() > 0;
          esaminaKeyValue = esaminaListaKeyValue.substring(0, posizione);
          esaminaListaKeyValue = esaminaListaKeyValue.substring(posizione +
              separatoreListaValori.length(), esaminaListaKeyValue.length());
          
          posizioneKey = esaminaKeyValue.indexOf(separatoreKeyValue);
          // Pieces without "=@=", or with an empty key, are skipped; an empty value is kept. A
          // repeated key keeps the value that comes last in the text.
          if (posizioneKey > 0) {
            key = esaminaKeyValue.substring(0, posizioneKey);
            value = esaminaKeyValue.substring(posizioneKey +
                separatoreKeyValue.length(), esaminaKeyValue.length());
            datirecuperati.put(key, value);
          } // if contiene una key
        } else {
          fine = false;
        } // if contiene chiavi
      } // fine while key
    } else { // se contiene dati
      LOG.debug( punto +
          "\n NON CI SONO DATI DA RECUPERARE X HASHTABLE" );
    }
    return datirecuperati;
  }
  
  /**
   * recuperaFromDbHashTable. <br>
   * 
   * Recupera i dati da db <br>
   * 
   * @param dbc  connessione corrente
   * @param datiStampa  dati per la stampa
   * 
   * @return hashRecuperata dati recuperati dalla tabella di stampe in db
   * 
   */
  private Hashtable recuperaFromDbHashTable(
      ISASConnection dbc, DatiStampa datiStampa)  {
    
    final String punto = MIONOME + "recuperaFromDbHashTable";
    
    String nomeApplicativo;
    String zona;
    String nomeEJB = VALORE_TUTTI;
    String nomeSezioneFo;
    String posizioneFoglio;
    String rigaRecuperata;
    Hashtable hashRecuperata = new Hashtable();
    String codOperatore;
    String distretto;
    String PACE;
    String tipoPACE;
    String zonaValore;
    boolean esitePersonalizzazione;
    // inizio tentativo da uno
    int numTentativo = 1;
    
    
    posizioneFoglio = datiStampa.getPosizioneFoglio();
    nomeApplicativo = datiStampa.getNomeApplicativo();
    // Parameters are looked up only among rows with conf_nomest TUTTI, whatever EJB name
    // datiStampa carries, and always in the PARAMETRI section.
    nomeEJB = VALORE_TUTTI; 
    zona            = datiStampa.getZona(); 
    nomeSezioneFo = NOME_SEZIONE_INFO_EBJ;
    codOperatore = datiStampa.getCodOperatore();
    distretto = datiStampa.getDistretto();
    PACE = datiStampa.getPace();
    tipoPACE = datiStampa.getTipoPace();
    
    stampa(punto +
	"\ndati recuperati>"  +
        "Posizione Foglio>" + posizioneFoglio + "<" +
        " nomeApplicativo>" + nomeApplicativo + "<" +
        " nomeEjb>" + nomeEJB + "<" +
	" \nzona>" + zona + "<" +
	" nomeSezionefo>" + nomeSezioneFo + "<" +
	" Codice operatore>" + codOperatore + "<" +
	" \ndistretto>" + distretto + "<" +
	" PACE>" + PACE + "<" +
	" TipoPace>" + tipoPACE + "<" );
    
    rigaRecuperata = "";
    
    // The zone is resolved first because every query below uses the resolved value rather than the
    // one held in datiStampa.
    zonaValore = getCodiceZona(dbc, zona, codOperatore);
    
    if (ISASUtil.valida(nomeApplicativo) &&
        ISASUtil.valida(nomeEJB)) {
      
      esitePersonalizzazione = esistePersonalizzazione(
          dbc, nomeApplicativo, nomeEJB, zonaValore, distretto, PACE, tipoPACE);
      
      stampa(punto + "Personalizzata " +
	  esitePersonalizzazione + "<");
      
      if (esitePersonalizzazione) {
	
	stampa(punto + "devo recuperare la personalizzazione");
	
	// Attempts run from the most specific definition to the most generic, and the first non-empty
	// text wins, so reordering them changes which row is chosen. Only this first attempt also
	// accepts conf_key TUTTI.
	rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
	    nomeEJB, nomeSezioneFo, zonaValore, distretto,
	    PACE, tipoPACE, 
	    true, posizioneFoglio,
	    numTentativo++ );
	if (! ISASUtil.valida(rigaRecuperata) ) {
	  rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
	      nomeEJB, nomeSezioneFo, zonaValore, distretto,
	      VALORE_TUTTI, tipoPACE, 
	      true, posizioneFoglio,
	      numTentativo++, false );
    	  if (! ISASUtil.valida(rigaRecuperata) ) {
    	    rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
    		nomeEJB, nomeSezioneFo, zonaValore, distretto,
    		VALORE_TUTTI, VALORE_T, 
    		true, posizioneFoglio,
    		numTentativo++, false );
      	  if (! ISASUtil.valida(rigaRecuperata) ) {
            rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
              nomeEJB, nomeSezioneFo, zonaValore, distretto,
              VALORE_TUTTI, PACE, 
              true, posizioneFoglio,
              numTentativo++, false );
      	    if (! ISASUtil.valida(rigaRecuperata) ) {
      	      rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                    nomeEJB, nomeSezioneFo, zonaValore, VALORE_TUTTI,
                    VALORE_TUTTI, VALORE_T, 
                    true, posizioneFoglio,
                    numTentativo++, false );
              if (! ISASUtil.valida(rigaRecuperata) ) {
        	      rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                      nomeEJB, nomeSezioneFo, VALORE_TUTTI, VALORE_TUTTI,
                      VALORE_TUTTI, VALORE_T, 
                      true, posizioneFoglio,
                      numTentativo++, false );
             if (! ISASUtil.valida(rigaRecuperata) ) {
               rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                     nomeEJB, nomeSezioneFo, zonaValore, VALORE_TUTTI,
                     VALORE_TUTTI, tipoPACE, 
                     true, posizioneFoglio,
                     numTentativo++, false );
             }
           } 
      	    } // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
    	  } // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
      	} // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
    	} // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
	} else {
	  stampa(punto +
		 "\n NON ESISTE LA DEFINIZIONE DEI PARAMETRI" +
		 " \n" ); // NON ESISTE LA DEFINIZIONE DEI PARAMETRI
	} // se esiste una personalizzazione
      } // se esistono oggetti validi
    
    // When nothing was recovered the empty table is returned, so callers get no parameters rather
    // than null.
    if (ISASUtil.valida(rigaRecuperata)) {
      hashRecuperata = recuperaHashTable(rigaRecuperata);
    } else {
      stampa(punto +
	     "\n NON E STATA RECUPERATA LA DEFINIZIONE DEI PARAMETRI" );
    } // fine si la riga recuperata e valida
    
    return hashRecuperata;
  }
  
  /**
   * recuperaDatiStampaCorpo. <br>
   * 
   * Recupera da db il corpo e poi lo inserisce <br>
   * nell'apposita section <br>
   * 
   * @param dbc
   * @param datiStampa
   * @return boolean   true se la sezione e' stata sostituita <br>
   */
  private boolean recuperaDatiStampaCorpo(
      ISASConnection dbc, DatiStampa datiStampa)  {
    
    final String punto = MIONOME + "recuperaDatiStampaCorpo";
    mergeDocument md;
    String nomeApplicativo;
    String zona;
    String nomeEJB;
    String nomeSezioneFo;
    String percorso;
    String rigaRecuperata;
    String posizioneFoglio;
    boolean recuperataSezioneCorpo = false;
    String codOperatore;
    Hashtable prtCall;
    
    String distretto;
    String PACE;
    String tipoPACE;
    String zonaValore;
    boolean esitePersonalizzazione;
    // inizio tentativo da uno
    int numTentativo = 1;
    
    md = datiStampa.getMd();
    posizioneFoglio = datiStampa.getPosizioneFoglio();
    nomeApplicativo = datiStampa.getNomeApplicativo();
    nomeEJB = datiStampa.getNomeEJB(); 
    zona = datiStampa.getZona();
    nomeSezioneFo = datiStampa.getNomeSezioneFo();
    codOperatore = datiStampa.getCodOperatore();
    distretto = datiStampa.getDistretto();
    PACE = datiStampa.getPace();
    tipoPACE = datiStampa.getTipoPace();
    
    stampa(punto +
	"dati recuperati> Posizione Foglio>" + posizioneFoglio + "<" +
        " nomeApplicativo>" + nomeApplicativo + "<" +
        " nomeEjb>" + nomeEJB + "<" +
	" \nzona>" + zona + "<" +
	" nomeSezionefo>" + nomeSezioneFo + "<" +
	" Codice operatore>" + codOperatore + "<" +
	" \ndistretto>" + distretto + "<" +
	" PACE>" + PACE + "<" +
	" TipoPace>" + tipoPACE + "<" );
    
    rigaRecuperata = "";
    
    zonaValore = getCodiceZona(dbc, zona, codOperatore);
    
    if (ISASUtil.valida(nomeApplicativo) &&
        ISASUtil.valida(nomeEJB)) {
      
      esitePersonalizzazione =
        esistePersonalizzazione( dbc, nomeApplicativo, nomeEJB ,
                                 zonaValore, distretto, PACE, tipoPACE );
      
      stampa(punto + "Personalizzata " +
	     esitePersonalizzazione + "<");
      
      if (esitePersonalizzazione) {
	
	stampa(punto + "devo recuperare la personalizzazione");
	
	rigaRecuperata =
	    getRigaDb( dbc, nomeApplicativo,
		       nomeEJB, nomeSezioneFo, zonaValore, distretto,
		       PACE, tipoPACE, 
		       false, posizioneFoglio,
		       numTentativo++, false );
	// Body lookups ignore the orientation in every attempt. Missing the exact row, they try the
	// zone-wide row, then the district with PACE TUTTI, then the district with the actual PACE
	// type, and finally a row valid in every zone.
	if (! ISASUtil.valida(rigaRecuperata) ) {
          rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
              nomeEJB, nomeSezioneFo, zonaValore, VALORE_TUTTI,
              VALORE_TUTTI, VALORE_T, 
              false, posizioneFoglio,
              numTentativo++, false );
    	  if (! ISASUtil.valida(rigaRecuperata) ) {
            rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                nomeEJB, nomeSezioneFo, zonaValore, distretto,
                VALORE_TUTTI, VALORE_T, 
                false, posizioneFoglio,
                numTentativo++, false );
      	  if (! ISASUtil.valida(rigaRecuperata) ) {
            rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
              nomeEJB, nomeSezioneFo, zonaValore, distretto,
              VALORE_TUTTI, tipoPACE, 
              false, posizioneFoglio,
              numTentativo++, false );
      	  if (! ISASUtil.valida(rigaRecuperata) ) {
      	    rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
      		nomeEJB, nomeSezioneFo, VALORE_TUTTI, VALORE_TUTTI,
      		VALORE_TUTTI, VALORE_T, 
      		false, posizioneFoglio,
      		numTentativo++, false );
        } // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
	} // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
	} // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
	} // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
	} else {
	  stampa(punto +
		 "Personalizzata INESISTENTE PER LA I DATI CORRENTI" +
		 "\n" ); // NON ESISTE LA DEFINIZIONE DEI PARAMETRI
	} // se esiste una personalizzazione
      } // se esistono oggetti validi
    
    if (ISASUtil.valida(rigaRecuperata)) {
      percorso = "";
      try {
	percorso = md.getPath();
      } catch (Exception e) {
	stampa(punto +
	       "\n Errore nel recuperare il percorso ");
      }
      // Only the #percorso# tag is substituted here; any other tag in the text is left as it is.
      // If getPath fails, the tag is replaced by "".
      prtCall = new  Hashtable();
      prtCall.put(DEFAULT_PERCORSO,  percorso );
      
      rigaRecuperata = mergeValues(rigaRecuperata, prtCall);
      
      stampa(punto +
	     "\n sostituisco la sezione>" + nomeSezioneFo + "<" );
      
      // Replaces the template's section with the database text; when nothing is found the
      // template's own section stays and false is returned.
      md.newSection(nomeSezioneFo,  rigaRecuperata);
      recuperataSezioneCorpo = true;
    } else {
      stampa(punto +
	     "\n\t La sezione>" + nomeSezioneFo +
	     "< NON E' STATA RIMPIAZZATA: SI USA QUELLA DEL FO.");
    }
    
    return recuperataSezioneCorpo;
  }
  
  /**
   * recuperaDatiStampa. <br>
   * 
   * Recupera dalla tabella CONF_STAMPE la definizione della sezione <br>
   * (colonne conf_kproc, conf_nomest, conf_zona, conf_distretto, <br>
   * conf_tp_pace, conf_pace, conf_key, conf_txt, conf_txt1) <br>
   * passando via via a definizioni piu generiche, <br>
   * e la inserisce nel documento. <br>
   * 
   * @param dbc
   * @param datiStampa
   * @return boolean  true se la sezione e' stata sostituita
   */
  private boolean recuperaDatiStampa(ISASConnection dbc, DatiStampa datiStampa) {
    
    final String punto = MIONOME + "recuperaDatiStampa";
    String nomeApplicativo;
    String zona;
    String nomeSezioneFo;
    String percorso;
    String rigaRecuperata;
    String posizioneOppostaFoglio;
    String posizioneFoglio;
    mergeDocument md;
    boolean recuperataPersonalizzazione = false;
    String codOperatore;
    String nomeEJB;
    Hashtable prtCall;
    
    String distretto;
    String PACE;
    String tipoPACE;
    String zonaValore;
    boolean esitePersonalizzazione;
    // inizio tentativo da uno
    int numTentativo = 1;
    
    
    md = datiStampa.getMd();
    posizioneFoglio = datiStampa.getPosizioneFoglio();
    nomeApplicativo = datiStampa.getNomeApplicativo();
    nomeEJB = datiStampa.getNomeEJB(); 
    zona = datiStampa.getZona();
    nomeSezioneFo = datiStampa.getNomeSezioneFo();
    codOperatore = datiStampa.getCodOperatore();
    distretto = datiStampa.getDistretto();
    PACE = datiStampa.getPace();
    tipoPACE = datiStampa.getTipoPace();
    
    stampa(punto +
	"dati recuperati> Posizione Foglio>" + posizioneFoglio + "<" +
        " nomeApplicativo>" + nomeApplicativo + "<" +
        " nomeEjb>" + nomeEJB + "<" +
	" \nzona>" + zona + "<" +
	" nomeSezionefo>" + nomeSezioneFo + "<" +
	" Codice operatore>" + codOperatore + "<" +
	" \ndistretto>" + distretto + "<" +
	" PACE>" + PACE + "<" +
	" TipoPace>" + tipoPACE + "<" );
    
    rigaRecuperata = "";
    
    zonaValore = getCodiceZona(dbc, zona, codOperatore);
    
    // Without a valid application and EJB name no query runs; the method returns false and the
    // template's section stays.
    if (ISASUtil.valida(nomeApplicativo) &&
        ISASUtil.valida(nomeEJB)) {
      
      esitePersonalizzazione = esistePersonalizzazione(
          dbc, nomeApplicativo, nomeEJB, zonaValore, distretto, PACE, tipoPACE);
      
      stampa(punto + "Personalizzata " +
	  esitePersonalizzazione + "<");
      
      if (esitePersonalizzazione) {
	
	stampa(punto + "devo recuperare la personalizzazione");
	
	rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
			       nomeEJB, nomeSezioneFo, zonaValore, distretto,
			       PACE, tipoPACE, 
			       true, posizioneFoglio,
			       numTentativo++ );
	// Falls back first to a zone-wide row with district and PACE as TUTTI. Next comes the district
	// with PACE TUTTI and type T, then the district with the actual PACE type. Last is a row for
	// this EJB valid in every zone.
	if (! ISASUtil.valida(rigaRecuperata) ) {
	  rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
	      nomeEJB, nomeSezioneFo, zonaValore, VALORE_TUTTI,
	      VALORE_TUTTI, VALORE_T, 
	      true, posizioneFoglio,
	      numTentativo++ );
    	  if (! ISASUtil.valida(rigaRecuperata) ) {
    	    rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
    		nomeEJB, nomeSezioneFo, zonaValore, distretto,
    		VALORE_TUTTI, VALORE_T, 
    		true, posizioneFoglio,
    		numTentativo++ );
      	  if (! ISASUtil.valida(rigaRecuperata) ) {
            rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
              nomeEJB, nomeSezioneFo, zonaValore, distretto,
              VALORE_TUTTI, tipoPACE, 
              true, posizioneFoglio,
              numTentativo++ );
      	    if (! ISASUtil.valida(rigaRecuperata) ) {
      	      rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                    nomeEJB, nomeSezioneFo, VALORE_TUTTI, VALORE_TUTTI,
                    VALORE_TUTTI, VALORE_T, 
                    true, posizioneFoglio,
                    numTentativo++ );
                if (! ISASUtil.valida(rigaRecuperata) ) {
                  // From the sixth attempt conf_nomest is TUTTI. A shorter form of the same
                  // sequence is then tried for definitions shared by every EJB of the application.
                  rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                    VALORE_TUTTI, nomeSezioneFo, zonaValore, distretto,
                    PACE, tipoPACE, 
                    true, posizioneFoglio,
                    numTentativo++ );
                  if (! ISASUtil.valida(rigaRecuperata) ) {
                    rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                      VALORE_TUTTI, nomeSezioneFo, zonaValore, VALORE_TUTTI,
                      VALORE_TUTTI, VALORE_T, 
                      true, posizioneFoglio,
                      numTentativo++ );
                    if (! ISASUtil.valida(rigaRecuperata) ) {
                      rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                          VALORE_TUTTI, nomeSezioneFo, zonaValore, distretto,
                          VALORE_TUTTI, VALORE_T, 
                          true, posizioneFoglio,
                          numTentativo++ );
                        if (! ISASUtil.valida(rigaRecuperata) ) {
                          rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                              VALORE_TUTTI, nomeSezioneFo, zonaValore, distretto,
                              VALORE_TUTTI, tipoPACE, 
                              true, posizioneFoglio,
                              numTentativo++ );
                        }
                    }
                  } 
           } 
      	    } // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
    	  } // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
      	} // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
    	} // SE ESISTE ALTRIMENTI DEFINIZIONE TOTALMENTE NULLA
	} else {
	  // nel caso in cui non ci sia nulla: 
        // se richiesta la stampa orizzontale si usa quella verticale e viceversa 
	  rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
		  VALORE_TUTTI, nomeSezioneFo, VALORE_TUTTI, VALORE_TUTTI,
                VALORE_TUTTI, VALORE_T, 
                false, posizioneFoglio,
                numTentativo++ );
	  // Reached only when no definition exists for these names and the bare section name found
	  // nothing, so the opposite orientation is tried next.
	  if (! ISASUtil.valida(rigaRecuperata) ) {
	    posizioneOppostaFoglio = "";
	    // If posizioneFoglio is neither -V nor -O, the opposite stays "". The query then looks for
	    // the bare section name, upper-cased, or TUTTI as conf_key.
	    if (ISASUtil.valida(posizioneFoglio)) { 
	      if (posizioneFoglio.equals(POSIZIONE_FOGLIO_ORIZZONTALE)) {
	        posizioneOppostaFoglio = POSIZIONE_FOGLIO_VERTICALE;
	      } else if (posizioneFoglio.equals(POSIZIONE_FOGLIO_VERTICALE)) { 
	        posizioneOppostaFoglio = POSIZIONE_FOGLIO_ORIZZONTALE;
	      }
        rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
                VALORE_TUTTI, nomeSezioneFo, VALORE_TUTTI, VALORE_TUTTI,
                VALORE_TUTTI, VALORE_T, 
                true, posizioneOppostaFoglio,
                numTentativo++ );
	    }
      }
      // Last resort: a row whose section is TUTTI, so conf_key is 'TUTTI' plus the requested
      // orientation, or TUTTI itself.
      if (! ISASUtil.valida(rigaRecuperata) ) {
        rigaRecuperata = getRigaDb( dbc, nomeApplicativo,
        VALORE_TUTTI, VALORE_TUTTI, VALORE_TUTTI, VALORE_TUTTI,
        VALORE_TUTTI, VALORE_T, 
        true, posizioneFoglio,
        numTentativo++ );
      }
	} // se esiste una personalizzazione
      } // se esistono oggetti validi
    
    if (ISASUtil.valida(rigaRecuperata)) {
      percorso = "";
      try {
	percorso = md.getPath();
      } catch (Exception e) {
	stampa(punto +
	       "\n Errore nel recuperare il percorso ");
      }
      // As in the body lookup, only #percorso# is replaced, with "" when getPath fails.
      prtCall = new  Hashtable();
      prtCall.put(DEFAULT_PERCORSO,  percorso );
      rigaRecuperata = mergeValues(rigaRecuperata, prtCall);
      
      stampa(punto +
	     "\n sostituisco la sezione>" + nomeSezioneFo + "<" );
      
     md.newSection( nomeSezioneFo,  rigaRecuperata);
      recuperataPersonalizzazione = true;
    }
    
    return recuperataPersonalizzazione;
  }
  
  /***
   * <i>Metodo per la condizione di esitenza di una definizione</i> <br>
   * 
   * @param dbc                    
   * @param nomeApplicativo 
   * @param nomeEJB 
   * @param zona 
   * @param distretto 
   * @param PACE 
   * @param tipoPACE 
   * 
   * @return boolean  true se esiste
   * 
   */
  private boolean esistePersonalizzazione(
      ISASConnection dbc, String nomeApplicativo,
      String nomeEJB, String zona, String distretto,
      String PACE, String tipoPACE) {
    
    final String punto = MIONOME;
    String rigaRecuperata;
    String query;
    ISASRecord recordStampa;
    
    boolean esistePersonalizzazione = false;
    
    rigaRecuperata = "";
    
    // Existence check only. The application must match, plus one of these: the specific EJB name,
    // or a generic TUTTI row for the zone, for the district, or for the PACE and its type. With
    // nomeEJB equal to TUTTI, as in the parameter lookup, the first alternative already matches
    // any generic row of the application.
    query = "SELECT 1 valore FROM CONF_STAMPE" +
      " WHERE upper(conf_kproc) = '" + raddoppiaApici(nomeApplicativo.toUpperCase()) + "' " +
      " AND ( upper(conf_nomest) = '" + raddoppiaApici(nomeEJB.toUpperCase()) + "' " +
      " OR ( upper(conf_nomest) = '" + VALORE_TUTTI + "' AND conf_zona = '" + raddoppiaApici(zona) + "'" +
      " AND CONF_DISTRETTO = '" + VALORE_TUTTI + "' AND CONF_PACE = '" +
      VALORE_TUTTI + "' AND CONF_TP_PACE = '" + VALORE_T + "' )  " +
      "OR ( upper(conf_nomest) = '" + VALORE_TUTTI + "' AND CONF_DISTRETTO = '" + 
      raddoppiaApici(distretto) + "' AND CONF_PACE = '" + VALORE_TUTTI  + "' AND CONF_TP_PACE = '" +
      VALORE_T + "' ) " +
      " OR ( upper(conf_nomest) = '" + VALORE_TUTTI +
      "' AND CONF_PACE = '" + raddoppiaApici(PACE) + "' AND CONF_TP_PACE = '" + raddoppiaApici(tipoPACE) + "' ) )";
    
    stampaQuery(punto, query);
    
    recordStampa = leggiRecord(dbc, query);
    
    if (recordStampa != null) {
      // The value read is used only in the log; the result depends just on a row being found.
      rigaRecuperata = getValoreString(recordStampa, "valore");
      esistePersonalizzazione = true;
      stampa(punto +"Leggo la riga rigaRecuperata>" +
          rigaRecuperata + "<");
    }
    
    return esistePersonalizzazione;
  }
  
  /**
   * mergeValues. <br>
   * 
   * Sostituisce nel corpo nel testo della lettera <br>
   * <br>
   * TODO perfezionarlo meglio con calma e modifiche <br>
   * per consentire di avere in entrata i parametri <br>
   * in modo da lavorare poi x riga. <br>
   * <br>
   * 
   * @param sectionBody testo del corpo della lettera
   * @param params      hashtable da sostituire
   * 
   * @return String  testo del corpo della lettera corretto
   */
  private String mergeValues(String sectionBody, Hashtable params)
  {  
    final String punto = MIONOME + "mergeValues ";
    
    // With a null text or a null table the text is returned unchanged, null included.
    if (( sectionBody != null ) && ( params != null )) {
      
      Enumeration n = params.keys();
      int canc1;
      int canc2;
      String chiave, sostituto;
      int lunghezza;
      
      while ( n.hasMoreElements()) {
	
	chiave = (String)n.nextElement();
	
	sostituto = "";
	
	// Double and Integer values go through NumberDateFormat.SetVisualNumber; anything else is
	// inserted with toString. A Hashtable cannot hold null values, so every key reached here has
	// an object.
	if (( params.get( chiave ) != null ) &&
	    ( params.get( chiave ).getClass().getName().trim().equals("java.lang.Double")))
	{
	  double num = ((Double)params.get( chiave )).doubleValue();
	  sostituto = NumberDateFormat.SetVisualNumber(num);
	}
	else if (( params.get( chiave ) != null ) &&
	    ( params.get( chiave ).getClass().getName().trim().equals("java.lang.Integer")))
	{
	  String num  = params.get( chiave ).toString();
	  sostituto = NumberDateFormat.SetVisualNumber(num);
	}
	else{ sostituto =  params.get( chiave ).toString(); }
	
	lunghezza = chiave.length();
	
	// sostituisce tutte le occorrenze della chiave
	canc1 = sectionBody.indexOf(chiave);
	while( canc1 > -1  ){
	  
	  // Delete
	  canc2 = canc1 + lunghezza;
	  sectionBody = sectionBody.substring(0,canc1) + sostituto + sectionBody.substring(canc2);
	  canc1 = sectionBody.indexOf(chiave, canc1 + sostituto.length());
	}
          
      }
    }
    else
    {stampa(punto +"\n non ho nulla da sostituire");}
    
    return sectionBody;
  } 
  
  /**
   * @param dbc connessione corrente
   * @param nomeApplicativo
   * @param nomeEJB
   * @param nomeSezioneFo
   * @param zona
   * @param distretto
   * @param PACE 
   * @param tipoPACE 
   * @param usareposizioneFoglio 
   * @param posizioneFoglio 
   * @param numeroTentativi 
   * @return String
   */
  private String getRigaDb( ISASConnection dbc, String nomeApplicativo,
        			    String nomeEJB, String nomeSezioneFo, 
        			    String zona, String distretto, String PACE, String tipoPACE,
        			    boolean usareposizioneFoglio,
        			    String posizioneFoglio, int numeroTentativi ) {
    return getRigaDb( dbc, nomeApplicativo, nomeEJB, nomeSezioneFo,
        zona, distretto, PACE, tipoPACE, usareposizioneFoglio,
        posizioneFoglio, numeroTentativi, true );
  }
  
  /**
   * @param dbc                 connessione corrente
   * @param nomeApplicativo 
   * @param nomeEJB 
   * @param nomeSezioneFo 
   * @param zona 
   * @param distretto 
   * @param PACE 
   * @param tipoPACE
   * @param usareposizioneFoglio 
   * @param posizioneFoglio    posizione dei dati da leggere
   * @param numeroTentativi    numero di tentativi compiuti
   * @param conTuttiInConfKey
   * 
   * @return String
   */
  private String getRigaDb(
      ISASConnection dbc, String nomeApplicativo,
      String nomeEJB, String nomeSezioneFo, String zona,
      String distretto, String PACE, String tipoPACE,
      boolean usareposizioneFoglio, String posizioneFoglio,
      int numeroTentativi, boolean conTuttiInConfKey) {
    
    String rigaRecuperata;
    ISASRecord recordStampa;
    String query;
    String punto = MIONOME + "getRigaDb ";
    
    rigaRecuperata = "";
    // legge nel db la riga corrispondete alla situazione
    query = " SELECT * FROM CONF_STAMPE " +
    " WHERE upper(conf_kproc) = '" + raddoppiaApici(nomeApplicativo.toUpperCase()) + "'" +
    " AND upper(conf_nomest) = '" + raddoppiaApici(nomeEJB.toUpperCase()) + "'" +
    " AND conf_zona = '" + raddoppiaApici(zona.toUpperCase()) + "'" +
    " AND upper(conf_pace) = '" + raddoppiaApici(PACE.toUpperCase()) + "'" +
    " AND upper(conf_tp_pace) = '" + raddoppiaApici(tipoPACE.toUpperCase()) + "'" +
    " AND upper(conf_distretto) = '" + raddoppiaApici(distretto.toUpperCase()) + "' ";
    
    // eventualmente aggiunge la posizione del foglio
    if (usareposizioneFoglio) {
      // The first attempt in each chain comes through the eleven-argument overload, which sets
      // this flag. Here conf_key may be the section name plus the orientation, upper-cased, or the
      // literal TUTTI; with "PARAMETRI" and "-V" it matches 'PARAMETRI-V' or 'TUTTI'.
      if (conTuttiInConfKey) {
	query += " AND (upper(conf_key) = '" +
	raddoppiaApici((nomeSezioneFo + posizioneFoglio).toUpperCase())
                + "' OR upper(conf_key) = '" + VALORE_TUTTI + "' ) ";
      } else {
	// Later attempts accept the section name with or without the orientation instead of TUTTI,
	// e.g. 'PARAMETRI-V' or 'PARAMETRI'. These values are not upper-cased, so they match only when
	// nomeSezioneFo is already in upper case.
	query += " AND (upper(conf_key) = '" +
	raddoppiaApici(nomeSezioneFo + posizioneFoglio) + "' " +
          "OR upper(conf_key) = '" + raddoppiaApici(nomeSezioneFo) + "' )";
      }
    } else {
      // Without the orientation the key must equal the section name alone; this is the form every
      // body-section lookup uses.
      query += " AND upper(conf_key) =  '" +
      raddoppiaApici(nomeSezioneFo.toUpperCase()) 
              + "' ";
    } // se va usato il nome del foglio
    
    recordStampa = leggiRecord(dbc, query);
    
    if (recordStampa != null) {
      // The text may be split across conf_txt and conf_txt1, which are joined in that order. A
      // missing second part adds nothing, since getValoreString returns "" rather than null.
      rigaRecuperata = getValoreString(recordStampa, valoreCampoDbRead );
      
      rigaRecuperata += getValoreString(recordStampa, valoreCampoDbRead + "1" );
      
      stampaQuery(punto + " Tentativo>" +
	  numeroTentativi + "<", query);
    } else {
      // Logged only on the seventh attempt, whichever query that is. It is the last step in
      // recuperaFromDbHashTable and the seventh of nine in recuperaDatiStampa. It is never reached
      // in recuperaDatiStampaCorpo, which stops at five.
      if (numeroTentativi == 7) {
	stampa(punto +
	       "NON CI SONO PERSONALIZZAZIONE NEL DB" +
	       " CON QUERY \n" + query + "\n" );
      }
    } // verifica se esiste la riga
    return rigaRecuperata;
  }
  
  /**
   * Raddoppia gli apici per poter inserire il valore
   * in una stringa SQL delimitata da apici.
   * 
   * @param valore  valore da inserire nella query
   * @return String  valore con gli apici raddoppiati, null se null
   */
  private static String raddoppiaApici(String valore) {
    // Doubles single quotes so the value stays inside a quoted SQL literal, e.g. A'B becomes A''B.
    // A null stays null, and string concatenation then writes it into the query as the text null.
    return (valore == null) ? null : valore.replace("'", "''");
  }
  
  /**
   * leggiRecord. <br>
   * 
   * Svolge una query e segnala eventuali errori.
   * 
   * @param dbc donnessione corrente
   * @param query  da eseguire
   * @return ISASRecord
   */
  private ISASRecord leggiRecord (ISASConnection dbc, String query) {
    ISASRecord recordLetto = null;
    String punto = MIONOME + "leggiRecord";
    
    // Any of these four failures is logged and turns into null, the same result as a missing row,
    // so the caller simply moves on to its next, more generic attempt. Other runtime exceptions
    // are not caught here.
    try {
      recordLetto = dbc.readRecord(query);
    } catch (DBSQLException e) {
    
      stampa(punto +
		 "\nErrore nel recupero dei dati>" + query + "<");
      e.printStackTrace();
    } catch (DBMisuseException e) {
      stampa(punto +
		 "\nErrore nel recupero dei dati>" + query + "<");
      e.printStackTrace();
    } catch (ISASPermissionDeniedException e) {
      stampa(punto +
		 "\nErrore nel recupero dei dati>" + query + "<");
      e.printStackTrace();
    } catch (ISASMisuseException e) {
      stampa(punto +
		 "\nErrore nel recupero dei dati>" + query + "<");
      e.printStackTrace();
    }
    return recordLetto;
  }
  
  /**
   * getCodiceZona. <br>
   * 
   * Restituisce il codice zona verificando <br>
   * se quella in ingresso e' valida o meno. <br>
   * 
   * @param dbc 
   * @param codZona
   * @param codOperatore
   * @return String  valore restituito
   */
  private String getCodiceZona(ISASConnection dbc, String codZona, String codOperatore) {
    
    String punto = MIONOME + "getCodiceZona ";
    String query = "";
    ISASRecord operatore;
    String individuoZona = codZona;
    // The operator's zone is read only when the given zone is not valid. If the operator has no
    // row the result is "". If the read throws, the result is also "".
    if (! ISASUtil.valida(individuoZona)) {
      
      query =
	" SELECT * FROM operatori WHERE codice = '" + raddoppiaApici(codOperatore) + "' ";
      try {
	operatore = dbc.readRecord(query);
	
	individuoZona = getValoreString(operatore, "cod_zona");
	
      } catch (Exception e) {
	individuoZona = "";
	stampa(punto +
	       "\n Errore nel recupera la zona su operatore >" + e.getMessage() + "<\n"  +
	       " query>" + query + "<\n" );
      }
    }
    return individuoZona;
  }
  
  /**
   * uguale. <br>
   * 
   * Avendo entrambe le stringhe valide dice <br>
   * se uguali (senza distinguere maiuscole e minuscole) o meno. <br>
   * 
   * Nel caso non siano validi ritorna false. <br>
   * 
   * @param valore1 
   * @param valore2 
   * 
   * @return boolean
   */
  private boolean uguale(String valore1, String valore2) {
    boolean ugualeValore = false;
    
    if (ISASUtil.valida(valore1) &&
        ISASUtil.valida(valore2) &&
        valore1.equalsIgnoreCase(valore2) ) {
      ugualeValore = true;
    }
    return ugualeValore;
  }
  
  /**
   * getValoreString. <br>
   * 
   * Recupera dall'hashtabele. <br>
   * 
   * @param dati da leggere
   * @param key  della colonna
   * @return String  valore del campo
   */
  public static String getValoreString(Hashtable dati, String key )
  {
    
    String punto = MIONOME + "getValoreString ";
    String valore = "";
    Object obj;
    
    try {
      // A null table gives "", and a null key makes Hashtable throw, which is caught and also
      // gives "".
      if (dati != null) {
	obj = dati.get(key);
	if (obj != null) {
	  // This version trims the value. The ISASRecord version below does not, so text read from the
	  // database keeps its leading and trailing spaces.
	  valore =  "" + obj;
	  valore = valore.trim();
	} // se esiste key
      } // se esiste hashtable
    } catch (Exception e) {
      stampa(punto + "Errore nel leggere la key>" + key + "<\n"
	     + " Dati>" + ((dati != null)? dati + "" : "HASHTABLE NULL" ) + "<" );
    }
    
    return valore;
  }
  
  /**
   * getValoreString. <br>
   * 
   * Recupera la stringa da dal record. <br>
   * 
   * @param dbr  contenente dati per la stampa
   * @param key  della colonna
   * @return String  valore del campo
   */
  public static String getValoreString(ISASRecord dbr, String key )
  {
    String punto = MIONOME + "getValoreString ";
    String valore = "";
    Object obj;
    
    try {
      // A null record or an absent column gives "", never null. A failure while reading is logged
      // and also gives "".
      if (dbr != null) {
	obj = dbr.get(key);
	if (obj != null) {
	  valore = "" + obj;
	} // se esiste key
      } // se esiste il record
    } catch (Exception e) {
      stampa(punto + "Errore nel leggere la key>" + key + "<\n"
       + " Dati>" + ((dbr != null)? dbr.getHashtable() + "" : "RECORD NULL" ) + "<" );
    }
    return valore;
  }
  
  /**
   * Scrive il messaggio nel log di debug. <br>
   * 
   * @param messaggio 
   */
  public static void stampa(String messaggio)
  {
    LOG.debug(messaggio);
  }
  
  /**
   * @param punto  messsaggio
   * @param query corrente
   */
  private void stampaQuery(String punto, String query)
  {
    LOG.debug( punto + "\nQuery>" + query + "<");
  }
  
}
