/*
 * Builds the identifiers, counters and coded values for the ADRSA case and event flows. It takes
 * its input from Hashtables of record fields and from tables reached through an ISASConnection.
 * The event-code builders only produce a code after setUbicazione(1); with any other ubicazione
 * they return null. Progressive numbers come from selProgressivo, which uses an Oracle sequence or
 * a row in the chiavi_libere counter table. Configuration is read from CONF and resolved for the
 * operator's zone, and the remap methods turn local codes into output codes with fixed defaults.
 * The database type is cached in a static field shared by every instance.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMetaInfo;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.NumberDateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Instances hold the ubicazione and a date formatter, so each caller sets the ubicazione before
 * asking for event codes; the rest of the helpers are stateless apart from the static
 * database-type cache.
 */
public class EveUtils {
  
  /**
   * Used only by formDtFlux to turn date objects into strings in the requested pattern.
   */
  private NumberDateFormat ndf = new NumberDateFormat();
  
  /**
   * Starts at 0, so every getCodEve* dispatcher returns null until setUbicazione(1) is called;
   * remapTpOper also reads it to allow operator type "03" only when it is 1.
   */
  private int ubicazione = 0;
  
  /**
   * Passed as the 'before' flag of addZeros/addSpaces: ADD_PRIMA pads on the left (numbers),
   * ADD_DOPO pads on the right (decimal parts).
   */
  public static boolean ADD_PRIMA = true;
  public static boolean ADD_DOPO = false;
  
  /**
   * Target width of event codes; for example a sospensione counter "42" is padded to
   * "0000000000042".
   */
  public static int MAXLENGTH_CODEVE = 13;
  
  /**
   * Pattern strings handed to NumberDateFormat.formDate; formDtFlux without a pattern uses
   * DT_AAAA_MM_GG.
   */
  public static String DT_AAAAMMGG = "aaaammgg";
  public static String DT_AAAA_MM_GG = "aaaa-mm-gg";
  
  /**
   * Counter keys for selProgressivo: on Oracle each becomes the suffix of a sequence named
   * SEQ_<key>, otherwise the nome_chiave of a chiavi_libere row.
   */
  public static final String KEY_IDCASO = "FLUSSI_ADRSA";
  public static final String KEY_CODMSG = "CODICE_MSG_EVE";
  
  public static final String KEY_EVE_SOSPENSIONE = "EVE_SOSPENSIONE";
  public static final String KEY_EVE_AMMIDIMI =    "EVE_AMMIDIMI";
  public static final String KEY_INTERV =          "INTERV";
  public static final String KEY_EVEVCO_VALUTAZIONE = "EVE_VALUTAZIONE";
  public static final String KEY_EVEVCO_LUNGOASSI =   "EVE_LUNGOASSI";
  
  /**
   * Gates printError, so the SQL tracing in the read methods prints nothing while this is false.
   */
  private static boolean mydebug = false;
  
  /*----------------------------------------------------*/
  
  public void setUbicazione(int ubic) {
    this.ubicazione = ubic;
  }
  
  /*----------------------------------------------------*/
  
  public String getCodiceProgetto(Hashtable h_d) {
    Object idCaso = h_d.get("id_caso");
    Object cart   = h_d.get("n_cartella");
    if (isOkValue(idCaso) && isOkValue(cart))
      return cart.toString() + "." + idCaso.toString();
    else {
      System.out.println("EveUtils - getCodiceProgetto: chiave NON VALIDA - cart=[" + cart + "] - idCaso=[" + idCaso + "]");
      return null;
    }
  }
  
  /*----------------------------------------------------*/
  
  public String getCodEveErogaz(Hashtable h_d) {
    String ret = null;
    switch (this.ubicazione) {
      case 1:
        ret = getCodEveErogaz_Tosc(h_d);
        break;
    }
    return ret;
  }
  
  /**
   * Prefixes the year text to the counter, left-padded so the whole code is 13 characters: a
   * 4-character int_anno leaves 9, so int_contatore 57 becomes "000000057". A counter longer than
   * the remaining width is kept whole, because padding never truncates.
   */
  private String getCodEveErogaz_Tosc(Hashtable h_d) {
    Object annoInterv   = h_d.get("int_anno");
    Object progrInterv  = h_d.get("int_contatore");
    if (isOkValue(annoInterv) && isOkValue(progrInterv)) {
      return
        annoInterv.toString() +
        (addZeros(progrInterv.toString(), MAXLENGTH_CODEVE - annoInterv.toString().length(), ADD_PRIMA) );
    } else {
      System.out.println("EveUtils - getCodEveErogaz_Tosc: chiave NON VALIDA - annoInterv=[" + annoInterv + "] - progrInterv=[" + progrInterv + "]");
      return null;
    }
  }
  
  /*----------------------------------------------------*/
  
  public String getCodEveRival(Hashtable h_d) {
    String ret = null;
    switch (this.ubicazione) {
    case 1:
        ret = getCodEveRival_Tosc(h_d);
        break;
    }
    return ret;
  }
  
  /**
   * Pads id_caso to 10 digits (13 minus the 3 of "RIV") and tempo_t to 2, joined by a dot: id_caso
   * 345 with tempo_t 3 gives "0000000345.03", 13 characters in total.
   */
  public String getCodEveRival_Tosc(Hashtable h_d) {
    Object idCaso    = h_d.get("id_caso");
    Object progrRival = h_d.get("tempo_t");
    if (isOkValue(idCaso) && isOkValue(progrRival)) {
      String z_progrR = addZeros(progrRival.toString(), "GG".length(), ADD_PRIMA);
      String z_idCaso = addZeros(idCaso.toString(), MAXLENGTH_CODEVE - "RIV".length(), ADD_PRIMA);
      return
        z_idCaso +
        "." +
        z_progrR;
    } else {
      System.out.println("EveUtils - getCodEveRivalutaz_Tosc: chiave NON VALIDA - progrRival=[" + progrRival + "]");
      return null;
    }
  }
  
  /*----------------------------------------------------*/
  
  public String getCodEveSosp(Hashtable h_d) {
    String ret = null;
    switch (this.ubicazione) {
      case 1:
        ret = getCodEveSosp_Tosc(h_d);
        break;
    }
    return ret;
  }
  
  /**
   * The stored sosp_codice_evento is left-padded with zeros to 13 characters; a missing or blank
   * value logs and returns null.
   */
  public String getCodEveSosp_Tosc(Hashtable h_d) {
    Object progrSosp = h_d.get("sosp_codice_evento");
    if ( isOkValue(progrSosp) ) {
      return
        addZeros(progrSosp.toString(), MAXLENGTH_CODEVE, ADD_PRIMA);
    } else {
      System.out.println("EveUtils - getCodEveSosp_Tosc: chiave NON VALIDA - progrSosp=[" + progrSosp + "]");
      return null;
    }
  }
  
  /*----------------------------------------------------*/
  
  public String getCodEveAmmiDimi(Hashtable h_d) {
    String ret = null;
    switch (this.ubicazione) {
      case 1:
        ret = getCodEveAmmiDimi_Tosc(h_d);
        break;
    }
    return ret;
  }
  
  /**
   * Same padding as the sospensione code, applied to ammidimi_codice_evento.
   */
  public String getCodEveAmmiDimi_Tosc(Hashtable h_d) {
    Object progrAmmiDimi = h_d.get("ammidimi_codice_evento");
    if ( isOkValue(progrAmmiDimi) ) {
      return
        addZeros(progrAmmiDimi.toString(), MAXLENGTH_CODEVE, ADD_PRIMA);
    } else {
      System.out.println("EveUtils - getCodEveAmmiDimi_Tosc: chiave NON VALIDA - progrAmmiDimi=[" + progrAmmiDimi + "]");
      return null;
    }
  }
  
  /*----------------------------------------------------*/
  
  /**
   * genera progressivo per costruire 'esclusivamente' l'id_caso
   */
  public Integer getProgrxIdCaso(ISASConnection dbc) throws Exception {
    // selProgressivo chooses between an Oracle sequence and the chiavi_libere counter for this
    // key, so consecutive calls return increasing values that are never reused.
    Integer progrIdCaso = new Integer(selProgressivo(dbc, KEY_IDCASO));
    if (isOkValue(progrIdCaso))
      return progrIdCaso;
    else {
      System.out.println("EveUtils - getProgrxIdCaso: progr NON VALIDO");
      return null;
    }
  }
  
  /**
   * genera progressivo per costruire 'esclusivamente' il codice del messaggio
   */
  public Integer getProgrxCodMessaggio(ISASConnection dbc) throws Exception {
    Integer progrCodMsg = new Integer(selProgressivo(dbc, KEY_CODMSG));
    if (isOkValue(progrCodMsg))
      return progrCodMsg;
    else {
      System.out.println("EveUtils - getProgrxCodMessaggio: progr NON VALIDO");
      return null;
    }
  }
  
  /**
   * restituisce il numero da usare per il numero progressivo della sospensione
   */
  public Integer getProgrxEveSosp(ISASConnection dbc) throws Exception {
    Integer progrCodEve = new Integer(selProgressivo(dbc, KEY_EVE_SOSPENSIONE));
    if (isOkValue(progrCodEve))
      return progrCodEve;
    else {
      System.out.println("EveUtils - getProgrxEveSosp: progr NON VALIDO");
      return null;
    }
  }
  
  /**
   * restituisce il numero da usare per il numero progressivo dell'ammidimi
   */
  public Integer getProgrxEveAmmiDimi(ISASConnection dbc) throws Exception {
    Integer progrCodEve = new Integer(selProgressivo(dbc, KEY_EVE_AMMIDIMI));
    if (isOkValue(progrCodEve))
      return progrCodEve;
    else {
      System.out.println("EveUtils - getProgrxEveAmmiDimi: progr NON VALIDO");
      return null;
    }
  }
  
  /**
   * restituisce il numero da usare per il numero progressivo degli accessi (per anno)
   */
  public Integer getProgrxAccessi(ISASConnection dbc, String anno) throws Exception {
    // Appends the year to "INTERV", giving one counter per year; on Oracle a key like "INTERV"
    // plus any year text is longer than 6 characters, so it goes to its own sequence
    // SEQ_INTERV<anno>.
    Integer progrAcc = new Integer(selProgressivo(dbc, new StringBuffer(String.valueOf(KEY_INTERV)).append(anno).toString()));
    if (isOkValue(progrAcc))
      return progrAcc;
    else {
      System.out.println("EveUtils - getProgrxAccessi: progr NON VALIDO");
      return null;
    }
  }
  
  /**
   * restituisce il numero da usare per il numero progressivo dell'evento Lungo-assistenza
   */
  public Integer getProgrxEveLungoassistenza(ISASConnection dbc) throws Exception {
    Integer progrAcc = new Integer(selProgressivo(dbc, KEY_EVEVCO_LUNGOASSI));
    if (isOkValue(progrAcc))
      return progrAcc;
    else {
      System.out.println("EveUtils - getProgrxAccessi: progr NON VALIDO");
      return null;
    }
  }
  
  /**
   * restituisce il numero da usare per il numero progressivo dell'evento Valutazione
   */
  public Integer getProgrxEveValutazione(ISASConnection dbc) throws Exception {
    Integer progrAcc = new Integer(selProgressivo(dbc, KEY_EVEVCO_VALUTAZIONE));
    if (isOkValue(progrAcc))
      return progrAcc;
    else {
      System.out.println("EveUtils - getProgrxAccessi: progr NON VALIDO");
      return null;
    }
  }
  
  /*----------------------------------------------------*/
  
  public Hashtable getDatiResidenza(ISASConnection dbc, String codComune) throws Exception {
    try {
      Hashtable h_res = new Hashtable();
      
      // A null codComune throws here; like every exception in this block it is logged and
      // rethrown.
      boolean isStraniero = (codComune.startsWith("999"));
      boolean isNonSpecif = (codComune.startsWith("000"));
      
      h_res.put("res_comune", isStraniero ? "999999" : isNonSpecif ? "000000" : codComune);
      
      // The comuni lookup runs even for foreign and unspecified codes, so those codes also need a
      // matching comuni row.
      ISASRecord recCom = leggiComuni(dbc, codComune);
      if (recCom == null)
        return null;
      h_res.put("res_regione", isStraniero ? "999" : isNonSpecif ? "000" : (String) recCom.get("cod_reg"));
      // For foreign residents the state is whatever follows the "999" prefix; ordinary
      // municipalities get "000", unspecified ones "888".
      h_res.put("res_statoest", isStraniero ? codComune.substring(3) : isNonSpecif ? "888" : "000");
      h_res.put("res_usl",           isStraniero ? "999" : isNonSpecif ? "000" : (String) recCom.get("cod_usl"));
      // The comune's cod_distretto keys the distretti lookup; leggiTab1Key returns null for a null
      // or blank key, which here also ends in a null result.
      ISASRecord recDistr = leggiDistretti(dbc, (String) recCom.get("cod_distretto"));
      if (recDistr == null)
        return null;
      h_res.put("res_zona", isStraniero ? "0" : isNonSpecif ? "0" : (String) recDistr.get("cod_zona"));
      
      return h_res;
    } catch (Exception e) {
      System.out.println("==== EveUtils.getDatiResidenza(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /*----------------------------------------------------*/
  
  public Hashtable getPatologie(ISASConnection dbc, String cart, String dtRif) throws Exception {
    try {
      Hashtable h_pat = new Hashtable();
      
      String patPrev = "000";
      String patConc = "000";
      
      ISASRecord recPat = leggiPatologie(dbc, cart, dtRif);
      if (recPat != null) {
        String pPrev = (String) recPat.get("diag1");
        String pConc = (String) recPat.get("diag2");
        // A non-blank diagnosis shorter than three characters makes substring throw, which is
        // logged and rethrown below.
        if (pPrev != null && !pPrev.trim().equals(""))
          patPrev = pPrev.substring(0, 3);
        if (pConc != null && !pConc.trim().equals(""))
          patConc = pConc.substring(0, 3);
      }
      
      h_pat.put("patol_prev", patPrev);
      h_pat.put("patol_conc", patConc);
      
      return h_pat;
    } catch (Exception e) {
      System.out.println("==== EveUtils.getPatologie(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /*----------------------------------------------------*/
  
  public String getZonaxCodiceAssistenza(ISASConnection dbc, Hashtable h0) throws Exception {
    try {
      String zonaS = null;
      // StringBuffer.append writes "null" for a missing key, so a missing n_cartella or id_caso
      // reaches valNum as "null" and fails with NumberFormatException.
      String cart = (new StringBuffer()).append(h0.get("n_cartella")).toString();
      String pr_data = (new StringBuffer()).append(h0.get("pr_data")).toString();
      String id_caso = (new StringBuffer()).append(h0.get("id_caso")).toString();
      
      // Numeric keys pass through valNum, so only a parsed long reaches the SQL text; the date
      // goes through the connection's own date formatting.
      String sel_S = "SELECT * FROM rt_segnalazione WHERE" +
                     " n_cartella = " + valNum(cart) + " AND pr_data = " + dbc.formatDbDate(pr_data) + " AND id_caso = " + valNum(id_caso);
      ISASRecord recRTSegn = dbc.readRecord(sel_S);
      if (recRTSegn != null)
        zonaS = (String) recRTSegn.get("zona_segnalazione");
      
      return zonaS;
    } catch (Exception e) {
      System.out.println("==== EveUtils.getZonaxCodiceAssistenza(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /*----------------------------------------------------*/
  
  public Hashtable leggiConf(ISASConnection dbc, String codOper) throws Exception {
    String[] aKeyConf = new String[] {"codice_regione", "codice_usl",
                                      "ADRSA_REG_ERO", "ADRSA_ASL_ERO",
                                      "ADRSA_UBIC", "ABIL_EVENTI",
                                      "ADRSA_INVIANTE"};
    return leggiConf(dbc, codOper, aKeyConf);
  }
  
  /*----------------------------------------------------*/
  
  public static Hashtable leggiConf(ISASConnection dbc, String codOper, String[] arrKeyConf) throws Exception {
    ISASCursor dbcur = null;
    boolean done = false;
    
    if (arrKeyConf == null)
      return new Hashtable();
    
    // Resolved before the try, so a failure reading the operator is thrown without the leggiConf
    // log line.
    String zonaOper = getZonaOper(dbc, codOper);
    
    try {
      Hashtable h_ret = new Hashtable();
      String myselect = "SELECT * FROM conf WHERE conf_kproc = 'SINS' AND conf_key IN (";
      // Builds a quoted, comma-separated IN list: keys {"A","B"} give "conf_key IN ('A', 'B')".
      for (int k = 0; k < arrKeyConf.length; k++) {
        if (k != 0)
          myselect += ", ";
        myselect += "'" + valStr(arrKeyConf[k]) + "'";
      }
      
      myselect += ")";
      dbcur = dbc.startCursor(myselect);
      if (dbcur != null && dbcur.getDimension() > 0) {
        while (dbcur.next()) {
          ISASRecord dbr1 = dbcur.getRecord();
          if (dbr1 != null) {
            String val = getValxZona((String) dbr1.get("conf_txt"), zonaOper);
            h_ret.put((String) dbr1.get("conf_key"), val);
          }
        }
      }
      if (dbcur != null)
        dbcur.close();
      // Marks the cursor as already closed so the finally block does not close it a second time.
      done = true;
      return h_ret;
    } catch (Exception e) {
      System.out.println("==== EveUtils.leggiConf(): eccezione=[" + e + "] =====");
      throw e;
    } finally {
      try {
        // Closes the cursor only on the exception path; an error while closing is printed and not
        // rethrown, so the original exception still propagates.
        if (!done && dbcur != null)
          dbcur.close();
      } catch (Exception e1) {
        System.out.println(e1);
      }
    }
  }
  
  /*----------------------------------------------------*/
  
  public ISASRecord leggiCartella(ISASConnection dbc, String cart) throws Exception {
    try {
      if (cart != null && !cart.trim().equals("")) {
        String myselect = "SELECT * FROM cartella WHERE n_cartella = " + valNum(cart);
        printError("leggiCartella -- [" + myselect + "]");
        return dbc.readRecord(myselect);
      } else {
        System.out.println("EveUtils - leggiCartella: chiave NON VALIDA - cart=[" + cart + "]");
        return null;
      }
    } catch (Exception e) {
      System.out.println("==== EveUtils.leggiCartella(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /*----------------------------------------------------*/
  
  public ISASRecord leggiAnagraC(ISASConnection dbc, String cart, String dtRif) throws Exception {
    try {
      if (cart != null && !cart.trim().equals("")) {
        String myselect_1 = "SELECT * FROM anagra_c WHERE n_cartella = " + valNum(cart) +
                            " AND data_variazione IN (SELECT MAX(a.data_variazione) FROM anagra_c a" +
                            " WHERE a.n_cartella = " + valNum(cart);
        // query di riserva senza limite sulla data di riferimento
        String myselect_2 = new String(myselect_1 + ")");
        if (dtRif != null && !dtRif.trim().equals("")) {
          myselect_1 += " AND a.data_variazione <= " + dbc.formatDbDate(dtRif);
        }
        myselect_1 += ")";
        ISASRecord recA = dbc.readRecord(myselect_1);
        printError("leggiAnagraC: 1 -- [" + myselect_1 + "]");
        // Reached when every variation is later than dtRif, for example a patient registered after
        // the reference date.
        if (recA == null) {
          recA = dbc.readRecord(myselect_2);
          printError("leggiAnagraC: 2 -- [" + myselect_2 + "]");
        }
        if (recA == null)
          System.out.println("==== EveUtils.leggiAnagraC: NESSUN record presente su ANAGRA_C per cart=[" + cart + "] =====");
        return recA;
      } else {
        System.out.println("EveUtils - leggiAnagraC: chiave NON VALIDA - cart=[" + cart + "]");
        return null;
      }
    } catch (Exception e) {
      System.out.println("==== EveUtils.leggiAnagraC(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /*----------------------------------------------------*/
  
  public ISASRecord leggiPatologie(ISASConnection dbc, String cart, String dtRif) throws Exception {
    try {
      if (cart != null && !cart.trim().equals("")) {
        String myselect = "SELECT * FROM diagnosi WHERE n_cartella = " + valNum(cart) +
                " AND data_diag IN (SELECT MAX(a.data_diag) FROM diagnosi a" +
                " WHERE a.n_cartella = " + valNum(cart);
        if (dtRif != null && !dtRif.trim().equals(""))
          myselect += " AND a.data_diag <= " + dbc.formatDbDate(dtRif);
        myselect += ")";
        printError("leggiPatologie -- [" + myselect + "]");
        return dbc.readRecord(myselect);
      } else {
        System.out.println("EveUtils - leggiPatologie: chiave NON VALIDA - cart=[" + cart + "]");
        return null;
      }
    } catch (Exception e) {
      System.out.println("==== EveUtils.leggiPatologie(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /*----------------------------------------------------*/
  
  public ISASRecord leggiPuauvmVerbaliz(ISASConnection dbc, String cart, String dtSkVal, String dtRif, int tempoT) throws Exception {
    try {
      if (cart != null && !cart.trim().equals("")) {
        String myselect = "SELECT p.* FROM puauvm p" +
                          " WHERE p.n_cartella = " + valNum(cart) +
                          " AND p.pr_data = " + dbc.formatDbDate(dtSkVal) +
                          " AND p.tempo_t = " + tempoT +
                          " AND p.pr_data_verbale_uvm IS NOT NULL" +
                          " AND p.pr_data_verbale_uvm IN (SELECT MAX(a.pr_data_verbale_uvm) FROM puauvm a" +
                          " WHERE a.n_cartella = p.n_cartella" +
                          " AND a.pr_data = p.pr_data" +
                          " AND a.tempo_t = p.tempo_t" +
                          " AND a.pr_data_verbale_uvm <= " + dbc.formatDbDate(dtRif) + ")";
        printError("leggiPuauvmVerbaliz -- [" + myselect + "]");
        return dbc.readRecord(myselect);
      } else {
        System.out.println("EveUtils - leggiPuauvmVerbaliz: chiave NON VALIDA - cart=[" + cart + "]");
        return null;
      }
    } catch (Exception e) {
      System.out.println("==== EveUtils.leggiPuauvmVerbaliz(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /*----------------------------------------------------*/
  
  public static ISASRecord leggiOperatori(ISASConnection dbc, String valKey) throws Exception {
    return leggiTab1Key (dbc, "operatori", "codice", valKey);
  }
  public ISASRecord leggiComuni(ISASConnection dbc, String valKey) throws Exception {
    return leggiTab1Key (dbc, "comuni", "codice", valKey);
  }
  public ISASRecord leggiDistretti(ISASConnection dbc, String valKey) throws Exception {
    return leggiTab1Key (dbc, "distretti", "cod_distr", valKey);
  }
  
  /**
   * Runs a single-key SELECT. String keys are quoted with their single quotes doubled, and a blank
   * string returns null without querying. Any other type is written unquoted, e.g. Integer 5 gives
   * "codice = 5". A null key logs and returns null.
   */
  private static ISASRecord leggiTab1Key (ISASConnection dbc, String nmTab, String nmKey, Object valKey) throws Exception {
    try {
      // a meno che nn si lavori con integers, mette le quote
      String apice = "'";
      if (valKey != null) {
        if (!(valKey instanceof java.lang.String))
          apice = "";
        else
          if (((String) valKey).trim().equals("")) {
            printError("leggiTab1Key: chiave NON VALIDA - Tab=[" + nmTab + "] - Key=[" + nmKey + "] - val=[" + valKey + "]");
            return null;
          }
        String myselect = "SELECT * FROM " + nmTab + " WHERE " + nmKey + " = " + apice + valStr(valKey) + apice;
        printError("leggiTab1Key -- myselect=[" + myselect + "]");
        return dbc.readRecord(myselect);
      } else {
        System.out.println("EveUtils - leggiTab1Key: chiave NON VALIDA - Tab=[" + nmTab + "] - Key=[" + nmKey + "] - val=[" + valKey + "]");
        return null;
      }
    } catch (Exception e) {
      System.out.println("==== EveUtils.leggiTab1Key(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /**
   * Returns tab_codreg from the tab_voci row matching tab_cod and tab_val. It returns valDefault
   * when a key is invalid, when there is no row, or when tab_codreg is null or blank.
   */
  public String getTabVociCodReg(ISASConnection dbc, String tbCod, Object tbVal, String valDefault) throws Exception {
    String codReg = "";
    try {
      if (tbCod != null && !tbCod.trim().equals("") && tbVal != null) {
        String myselect = "SELECT * FROM tab_voci WHERE tab_cod = '" + valStr(tbCod) + "'" +
                          " AND tab_val = '" + valStr(tbVal) + "'";
        printError("getTabVociCodReg -- [" + myselect + "]");
        ISASRecord dbr1 = dbc.readRecord(myselect);
        if (dbr1 != null && dbr1.get("tab_codreg") != null)
          codReg = (String) dbr1.get("tab_codreg");
      } else
        System.out.println("EveUtils - getTabVociCodReg: chiavi NON VALIDE - tbCod=[" + tbCod + "] - tbVal=[" + tbVal + "]");
      // codReg starts as "", so every failure path above ends here with valDefault.
      if (codReg.trim().equals(""))
        return valDefault;
      else
        return codReg;
    } catch (Exception e) {
      System.out.println("==== EveUtils.getTabVociCodReg(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /**
   * Maps a code through rt_min_rsatippre to cod_min; a null, blank or unmapped code, or a blank
   * cod_min, leaves the default "R3".
   */
  public String getMinisteroTpPre(ISASConnection dbc, String codRT) throws Exception {
    String codMinist = "R3";
    // ora sk seldelor va sal minist
    ISASRecord rec = leggiTab1Key(dbc, "rt_min_rsatippre", "cod_rt", codRT);
    if (rec != null && rec.get("cod_min") != null && !((String) rec.get("cod_min")).trim().equals(""))
      codMinist = (String) rec.get("cod_min");
    return codMinist;
  }
  
  /**
   * "999" returns "ZZ" without a query; null returns "XX"; otherwise the ISO 3166 two-letter code
   * from naz_istat_iso3166, or "XX" when missing or blank.
   */
  public String getMinisteroNaz(ISASConnection dbc, String codIstat) throws Exception {
    String codMinist = "XX";
    if (codIstat != null) {
      if (codIstat.trim().equals("999"))
        return "ZZ";
      // ora sk seldelor va sal minist
      ISASRecord rec = leggiTab1Key(dbc, "naz_istat_iso3166", "cod_istat", codIstat);
      if (rec != null && rec.get("iso3166_a2") != null
          && !((String) rec.get("iso3166_a2")).trim().equals(""))
        codMinist = (String) rec.get("iso3166_a2");
    }
    return codMinist;
  }
  
  /*----------------------------------------------------*/
  
  public String remapStatoCivile(ISASConnection dbc, String valOld) throws Exception {
    String val = "9"; // non indicato
    if (valOld != null) {
      ISASRecord rec = leggiTab1Key(dbc, "staciv", "cod_reg", valOld);
      if (rec != null && rec.get("cod_reg") != null
          && !((String) rec.get("cod_reg")).trim().equals(""))
        val = (String) rec.get("cod_reg");
    }
    return val;
  }
  
  /*----------------------------------------------------*/
  
  public String remapTitoloStudio(ISASConnection dbc, String valOld) throws Exception {
    String val = "9";
    if (valOld != null) {
      ISASRecord rec = leggiTab1Key(dbc, "titstu", "cod_reg", valOld);
      if (rec != null && rec.get("cod_reg") != null
          && !((String) rec.get("cod_reg")).trim().equals(""))
        val = (String) rec.get("cod_reg");
    }
    return val;
  }
  
  /*----------------------------------------------------*/
  
  public String remapMotivoS(ISASConnection dbc, String valOld) throws Exception {
    String val = "1";
    if (valOld != null) {
      ISASRecord rec = leggiTab1Key(dbc, "motivo_s", "codreg", valOld);
      if (rec != null && rec.get("codreg") != null
          && !((String) rec.get("codreg")).trim().equals(""))
        val = (String) rec.get("codreg");
    }
    return val;
  }
  
  /*----------------------------------------------------*/
  
  public String remapMotivoS2(ISASConnection dbc, String valOld) throws Exception {
    String val = "";
    if (valOld != null) {
      ISASRecord rec = leggiTab1Key(dbc, "motivo_s", "codreg", valOld);
      if (rec != null && rec.get("codreg") != null
          && !((String) rec.get("codreg")).trim().equals(""))
        val = (String) rec.get("codreg");
    }
    return val;
  }
  
  /*----------------------------------------------------*/
  
  public String remapSesso(String valOld) {
    String valDefault = "9"; // non indicato
    if (valOld != null) {
      if (valOld.trim().equals("M"))
        return "1";
      else if (valOld.trim().equals("F"))
        return "2";
    }
    return valDefault;
  }
  
  /*----------------------------------------------------*/
  
  public String remapTpOper(ISASConnection dbc, String tpOpOld, String qualOp) throws Exception {
    try {
      String tpOpDefault = "99";
      Hashtable h_tpOp = getHashTpOper();
      
      // qualifiche elencate in CONF (CODQUAL_OSS) vengono trattate come tipo "16"
      if (qualOp != null && !qualOp.trim().equals("") &&
          trovaInConf(dbc, "CODQUAL_OSS", "", qualOp, ";")) {
        tpOpOld = "16";
      }
      
      // The lookup uses the exact string, so a padded " 03" is unknown and gives "99"; only the
      // "03" check below trims.
      if (!h_tpOp.containsKey(tpOpOld))
        return tpOpDefault;
      else if (tpOpOld.trim().equals("03") && ubicazione != 1) // "03" ammesso solo in toscana
        return tpOpDefault;
      else
        return (String) h_tpOp.get(tpOpOld);
    } catch (Exception e) {
      System.out.println("==== EveUtils.remapTpOper(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /*----------------------------------------------------*/
  
  private static String myDbType = null;
  
  /**
   * On Oracle ("ORA"), the known keys and any key longer than 6 characters starting with "INTERV"
   * use a sequence. Every other key, every key on other databases, and "INTERV" alone use the
   * chiavi_libere table.
   */
  protected int selProgressivo(ISASConnection dbc, String k) throws Exception {
    String t = getDbType(dbc);
    if (t.equals("ORA") && ((k.length() > 6 && k.substring(0, 6).toUpperCase().equals("INTERV")) ||
                            k.trim().equals(KEY_EVE_AMMIDIMI) ||
                            k.trim().equals(KEY_EVE_SOSPENSIONE) ||
                            k.trim().equals(KEY_CODMSG) ||
                            k.trim().equals(KEY_EVEVCO_VALUTAZIONE) ||
                            k.trim().equals(KEY_EVEVCO_LUNGOASSI) ||
                            k.trim().equals(KEY_IDCASO)) )
        return selectSequence(dbc,k);
    else
      return selectProgressivo_OLD(dbc,k);
  }
  
  /*----------------------------------------------------*/
  
  protected synchronized String getDbType(ISASConnection dbc) {
    if (myDbType == null) {
      ISASMetaInfo m = new ISASMetaInfo(dbc, "chiavi_libere");
      myDbType = m.getDbType().substring(0, 3);
    }
    return myDbType;
  }
  
  /*----------------------------------------------------*/
  
  private synchronized int selectSequence(ISASConnection dbc, String k) throws Exception {
    int nextval = 1;
    String sel = "SELECT SEQ_" + nomeSequenza(k) + ".NEXTVAL val_libero FROM DUAL";
    int conta = 1;
    while (true) {
      try {
        ISASRecord dbr = dbc.readRecord(sel);
        // A null record or a non-Integer val_libero throws here and is treated like a missing
        // sequence.
        nextval = ((Integer)dbr.get("val_libero")).intValue();
        System.out.println("EveUtils.selectSequence(" + k + "): nextval=[" + nextval + "]");
        return nextval;
      } catch (Exception e) {
        System.out.println("EveUtils.selectSequence(" + k + "): [" + conta + "] ERRORE - " + e);
        if (conta > 3)
          throw e;
        creaSequence(dbc, k);
        conta++;
      }
    }
  }
  
  /**
   * Starts the new sequence at the current val_libero of the key in chiavi_libere (1 if absent),
   * so numbering continues from the table counter. Errors are only logged, leaving the next read
   * in selectSequence to fail and count a retry.
   */
  private void creaSequence(ISASConnection dbc, String k) {
    int v = 1;
    String sql = "SELECT * FROM chiavi_libere WHERE nome_chiave='" + valStr(k.toUpperCase()) + "'";
    try {
      ISASRecord dbr = dbc.readRecord(sql);
      if (dbr != null)
        v = ((Integer)dbr.get("val_libero")).intValue();
    } catch (Exception e) {}
    
    try {
      // nomeSequenza rejects names with characters other than letters, digits and '_'; the
      // exception is caught and logged below.
      sql = "CREATE" + " SEQUENCE" + " SEQ_" + nomeSequenza(k.toUpperCase()) + " START WITH " + v + " MAXVALUE 9999999999999 MINVALUE 1";
      System.out.println("EveUtils.creaSequence(" + k + "): sql=[" + sql + "]");

      dbc.execSQL(sql);
    } catch (Exception e) {
      System.out.println("EveUtils.creaSequence(" + k + "): [" + sql + "] ERRORE - " + e);
    }
  }
  
  /*----------------------------------------------------*/
  
  private synchronized int selectProgressivo_OLD(ISASConnection dbc, String k) throws Exception {
    int nextval = 1;
    int maxretry = 50;
    String sel = "SELECT * FROM chiavi_libere WHERE nome_chiave='" + valStr(k) + "'";
    int curretry = 1;
    while (true) {
      try {
        ISASRecord dbr = dbc.readRecord(sel);
        if (dbr == null) {
          dbr = dbc.newRecord("chiavi_libere");
          dbr.put("nome_chiave", k);
        } else {
          nextval = ((Integer)dbr.get("val_libero")).intValue();
        }
        // E.g. a stored val_libero of 41 returns 41 and leaves 42 for the next caller.
        dbr.put("val_libero", (new Integer(nextval+1)) );
        dbc.writeRecord(dbr);
        return nextval;
      } catch (Exception e) {
        if (curretry > maxretry)
          throw e;
        System.out.println("EveUtils.selectProgressivo(" + k + "," + curretry + "): " + e);
        // Has no effect on its own; the pause comes from Thread.sleep on the next line.
        Thread.currentThread();
        Thread.sleep(curretry * 1000);
        curretry++;
      }
    }
  }
  
  /*----------------------------------------------------*/
  
  public void travasaInHash(ISASRecord dbrS, Hashtable hD) {
    Hashtable hS = dbrS.getHashtable();
    travasaInHash(hS, hD);
  }
  
  /**
   * Every key of hS is written into hD, overwriting any value hD already had for that key.
   */
  public void travasaInHash(Hashtable hS, Hashtable hD) {
    for (Enumeration en = hS.keys(); en.hasMoreElements();) {
      String keyE = (String) en.nextElement();
      if (hS.get(keyE) != null)
        hD.put(keyE, hS.get(keyE));
      else
        hD.put(keyE, "");
    }
  }
  
  /*----------------------------------------------------*/
  
  public boolean isOkValue(Object valFld) {
    if (valFld != null && !valFld.toString().trim().equals(""))
      return true;
    return false;
  }
  
  /*----------------------------------------------------*/
  
  public String formDtFlux(Object dtOld) {
    return formDtFlux(dtOld, DT_AAAA_MM_GG);
  }
  /**
   * Delegates to NumberDateFormat.formDate with the given pattern, e.g. DT_AAAAMMGG for compact
   * dates.
   */
  public String formDtFlux(Object dtOld, String formato) {
    return ndf.formDate(dtOld, formato);
  }
  
  /*----------------------------------------------------*/
  
  public String formImportoFlux(Object imp, int nCifreInt, int nCifreDec) throws Exception {
    String importo = "0";
    if (imp != null)
      importo = imp.toString();
    String parteInt = importo;
    String parteDec = "00";
    int indice = importo.indexOf(".");
    if (indice != -1) {
      parteInt = importo.substring(0, indice);
      parteDec = importo.substring(indice + 1);
    }
    return addZeros(parteInt, nCifreInt, ADD_PRIMA) +
           "." +
           addZeros(parteDec, nCifreDec, ADD_DOPO);
  }
  
  /*----------------------------------------------------*/
  
  public String addSpaces(String valOld, int dim, boolean before) {
    return addQualcosa(valOld, dim, before, " ");
  }
  
  public String addZeros(String valOld, int dim, boolean before) {
    return addQualcosa(valOld, dim, before, "0");
  }

  /**
   * Adds one fill character per pass until the length reaches dim; it never truncates, a dim of
   * zero or less returns the value unchanged, and a null value throws.
   */
  private String addQualcosa(String valOld, int dim, boolean before, String cosa) {
    while (valOld.length() < dim)
      valOld = (before ? cosa : "") + valOld + (before ? "" : cosa);
    return valOld;
  }
  
  /*----------------------------------------------------*/
  
  public String remapValSkIadl(String valOld, int valFin1) {
    int vOld = Integer.parseInt(valOld);
    return (vOld >= 1 && vOld <= valFin1) ? "1" : "0";
  }
  
  /*----------------------------------------------------*/
  
  public String remapValSkCli(String valOld) {
    return (Integer.parseInt(valOld) >= 1) ? "1" : "2";
  }
  
  /*----------------------------------------------------*/
  
  public String remapValSkInf(Hashtable h_d, String dbNm, String est, int conta) {
    String dbNm_A  = dbNm + "_" + est;
    String dbNm_Da = dbNm_A + "_da";
    Object valOld_A  = h_d.get(dbNm_A);
    Object valOld_Da = h_d.get(dbNm_Da);
    boolean isChecked_A  = isOkValue(valOld_A) && valOld_A.toString().trim().equals("X");
    boolean isChecked_Da = isOkValue(valOld_Da) && valOld_Da.toString().trim().equals("X");
    boolean almenoUno = (isChecked_A || isChecked_Da);
    if (almenoUno) {
      conta ++;
    }
    return almenoUno ? "1" : "2";
  }
  
  /*----------------------------------------------------*/
  
  public String remapValSkMin012(Object valOld) {
    int vOld = 0;
    if (valOld instanceof String)
      vOld = Integer.parseInt((String) valOld);
    else if (valOld instanceof Integer)
      vOld = ((Integer) valOld).intValue();
    
    int vNew = vOld + 1;
    return new StringBuffer().append(vNew).toString();
  }
  /**
   * Only a value of 1 (String or Integer) gives "1"; any other value, including null, gives "2".
   */
  public String remapValSkMin01(Object valOld) {
    int vOld = 0;
    if (valOld instanceof String)
      vOld = Integer.parseInt((String) valOld);
    else if (valOld instanceof Integer)
      vOld = ((Integer) valOld).intValue();
    
    return vOld == 1 ? "1" : "2";
  }
  
  /*----------------------------------------------------*/
  
  public String remapValSN(String valOld) {
    return valOld.trim().equals("S") ? "1" : "2";
  }
  
  /*----------------------------------------------------*/
  
  public Hashtable getHashTpOper() {
    Hashtable h_tpOper = new Hashtable();
    h_tpOper.put("01", "12");
    h_tpOper.put("02", "03");
    h_tpOper.put("03", "14");
    h_tpOper.put("04", "08");
    h_tpOper.put("05", "99");
    h_tpOper.put("06", "99");
    h_tpOper.put("07", "99");
    h_tpOper.put("08", "99");
    h_tpOper.put("09", "07");
    h_tpOper.put("10", "02");
    h_tpOper.put("11", "11");
    h_tpOper.put("12", "99");
    h_tpOper.put("13", "99");
    h_tpOper.put("14", "09");
    h_tpOper.put("15", "99");
    h_tpOper.put("16", "10");
    h_tpOper.put("17", "99");
    h_tpOper.put("18", "99");
    h_tpOper.put("51", "99");
    h_tpOper.put("52", "05");
    h_tpOper.put("53", "99");
    h_tpOper.put("98", "04");
    h_tpOper.put("99", "01");
    return h_tpOper;
  }
  
  /*----------------------------------------------------*/
  
  public Hashtable getHashFldSkMinVal012() {
    Hashtable h_fldSkMin012 = new Hashtable();
    h_fldSkMin012.put("autonomia",     "-");
    h_fldSkMin012.put("mobilita",      "-");
    h_fldSkMin012.put("supp_sociale",  "-");
    h_fldSkMin012.put("cognitivi",     "-");
    h_fldSkMin012.put("comportamento", "-");
    return h_fldSkMin012;
  }
  
  public Hashtable getHashFldSkMinVal01() {
    Hashtable h_fldSkMin01 = new Hashtable();
    h_fldSkMin01.put("rischio_infettivo", "-");
    h_fldSkMin01.put("drenaggio", "-");
    h_fldSkMin01.put("ossigeno_terapia", "-");
    h_fldSkMin01.put("ventiloterapia", "-");
    h_fldSkMin01.put("tracheotomia", "-");
    h_fldSkMin01.put("stomia", "-");
    h_fldSkMin01.put("elim_urinaria", "-");
    h_fldSkMin01.put("sonno_veglia", "-");
    h_fldSkMin01.put("educ_terap", "-");
    h_fldSkMin01.put("ulcere12g", "-");
    h_fldSkMin01.put("ulcere34g", "-");
    h_fldSkMin01.put("prelievi_venosi", "-");
    h_fldSkMin01.put("ecg", "-");
    h_fldSkMin01.put("telemetria", "-");
    h_fldSkMin01.put("ter_sottocut", "-");
    h_fldSkMin01.put("catetere", "-");
    h_fldSkMin01.put("trasfusioni", "-");
    h_fldSkMin01.put("dolore", "-");
    h_fldSkMin01.put("terminale_onc", "-");
    h_fldSkMin01.put("terminale_nononc", "-");
    h_fldSkMin01.put("supervisione", "-");
    h_fldSkMin01.put("ass_iadl", "-");
    h_fldSkMin01.put("ass_adl", "-");
    h_fldSkMin01.put("care_giver", "-");
    h_fldSkMin01.put("neurologico", "-");
    h_fldSkMin01.put("ortopedico", "-");
    h_fldSkMin01.put("mantenimento", "-");
    h_fldSkMin01.put("alim_assistita", "-");
    h_fldSkMin01.put("alim_enterale", "-");
    h_fldSkMin01.put("alim_parentale", "-");
    return h_fldSkMin01;
  }
  
  /*----------------------------------------------------*/
  
  private static String getZonaOper(ISASConnection mydbc, String oper) throws Exception {
    String zonaOper = "";
    // senza operatore si usa l'utente della connessione
    if (oper == null || (oper != null && oper.trim().equals("")))
      oper = mydbc.getKuser().trim();
    if (oper != null && !oper.trim().equals("")) {
      ISASRecord rec = leggiOperatori(mydbc, oper);
      if (rec != null && rec.get("cod_zona") != null)
        zonaOper = (rec.get("cod_zona")).toString();
    } else
      System.out.println("!!!! EveUtils.getZonaOper: codOper NON VALIDO =[" + oper + "] !!!!");
    return zonaOper;
  }
  
  /*----------------------------------     -----------------------------------*/
  
  public String getNmTabSkPuac(ISASConnection dbc) throws Exception {
    return getNmTabSkPuac(dbc, false);
  }
  public String getNmTabSkPuac(ISASConnection dbc, boolean disabili) throws Exception {
    String nmTab =  "puauvm";
    String ubic = "-1";
    if (disabili)
      nmTab = "puauvmd";
    else
      nmTab = "puauvm";
    String selConf  = "SELECT * FROM CONF WHERE conf_kproc = 'SINS' AND conf_key = 'ADRSA_UBIC'";
    ISASRecord dbrC = dbc.readRecord(selConf);
    if (dbrC != null && dbrC.get("conf_txt") != null)
      ubic = dbrC.get("conf_txt").toString();
    switch (Integer.parseInt(ubic)) {
      case -1:
        System.out.println("==== EveUtils.getNmTabSkPuac(): ubicazione NON definita ====");
        break; 
      case 2:
        nmTab = "rv_puauvm";
        break;
      case 4:
        nmTab = "rl_puauvm";
        break;
      case 5:
      case 6:
        nmTab = "rl_puauvm";
        break;
      default:
        break; }
    return nmTab;
  }
  
  /*----------------------------------     -----------------------------------*/
  
  public static boolean existsFldInTab(ISASConnection dbc, String nmTab, String nmFld) throws Exception {
    boolean trovato = false;
    ISASMetaInfo iMI = new ISASMetaInfo(dbc, nmTab);
    Enumeration en = iMI.getCampi();
    while (en.hasMoreElements() && !trovato) {
      String campo = en.nextElement().toString();
      trovato = (campo.trim().toUpperCase().equals(nmFld.toUpperCase()));
    }
    return trovato;
  }
  
  /*----------------------------------     -----------------------------------*/
  
  public boolean trovaInConf(ISASConnection dbc, String confKey, String codOper, String valToFind, String sep) throws Exception {
    try {
      boolean trovato = false;
      Hashtable h_Conf = leggiConf(dbc, codOper, new String[] {confKey});
      
      if (h_Conf != null && h_Conf.get(confKey) != null) {
        String confVal = h_Conf.get(confKey).toString();
        StringTokenizer strTkzConf = new StringTokenizer(confVal, sep);
        while (strTkzConf.hasMoreTokens() && !trovato) {
          String tkVal = strTkzConf.nextToken();
          trovato = (tkVal.trim().equals(valToFind.trim()));
        }
      }
      return trovato;
    } catch (Exception e) {
      System.out.println("==== EveUtils.trovaInConf(): eccezione=[" + e + "] =====");
      throw e;
    }
  }
  
  /*----------------------------------     -----------------------------------*/
  
  // conf_txt nella forma "zona=valore#zona=valore..."; senza '#' il valore vale per tutte le zone
  private static String getValxZona(String val, String zonaOper) {
    String rit = "";
    if (val == null) {
      return rit;
    }
    
    if (val.indexOf("#") == -1) {
      return val;
    }
    
    if (zonaOper != null && !zonaOper.trim().equals("")) {
      boolean trovato = false;
      String keyZona = zonaOper + "=";
      StringTokenizer strTkzZona = new StringTokenizer(val, "#");
      while (strTkzZona.hasMoreTokens() && !trovato) {
        String tkZona = strTkzZona.nextToken();
        // The first token starting with "zona=" wins, and the value is the text after it. Zone 3 with
        // "2=A#3=B" gives "B".
        int pos = tkZona.indexOf(keyZona);
        // The key must start the token, allowing only leading spaces: for zone "2", token "12=X"
        // contains "2=" at position 1, but the prefix "1" is not blank, so it does not match.
        trovato = (pos != -1 && tkZona.substring(0, pos).trim().equals(""));
        if (trovato)
          rit = tkZona.substring(pos + zonaOper.length() + 1);
      }
    }
    
    if (rit.trim().equals("")) {
      System.out.println("!!!! EveUtils.getValxZona: NON esiste codifica su CONF per la zona=[" + zonaOper + "] !!!!");
    }

    return rit;
  }
  
  /*----------------------------------     -----------------------------------*/
  
  private static void printError(String msg) {
    if (mydebug)
      System.out.println("EveUtils: " + msg);
  }
  
  // valore stringa da inserire tra apici nella query
  private static String valStr(Object val) {
    // Doubles single quotes so the value can sit inside '...' in SQL, e.g. "l'a" becomes "l''a"; a
    // null value throws.
    return val.toString().replace("'", "''");
  }
  
  // valore numerico da inserire nella query
  private static String valNum(Object val) {
    // Parses as a long and prints it back, so " 0042 " becomes "42" and anything non-numeric
    // throws NumberFormatException before reaching the SQL.
    return String.valueOf(Long.parseLong(val.toString().trim()));
  }
  
  /**
   * Accepts only ASCII letters, digits and '_', returning the name unchanged; "INTERV24" passes,
   * "INTERV-24" throws.
   */
  private static String nomeSequenza(String k) throws Exception {
    for (int i = 0; i < k.length(); i++) {
      char c = k.charAt(i);
      if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_'))
        throw new Exception("EveUtils: nome sequenza NON VALIDO [" + k + "]");
    }
    return k;
  }
  
  /*----------------------------------------------------*/
  
  public static String currentTime() {
    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm:ss");
    sdf.setTimeZone(TimeZone.getDefault());
    return sdf.format(cal.getTime());
  }
  
  /*----------------------------------------------------*/
  
}
