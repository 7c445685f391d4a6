/*
 * Finds the case a service delivery for a client folder on a given date should attach to, and
 * checks whether that delivery is allowed. insert and update run the same lookup and copy the case
 * key (pr_data, id_caso, n_cartella) into the caller's table, returning 1 on success or -1 when no
 * case applies; nothing is written to the database here. The lookup goes from the project active
 * on the date, to the case from GestCasi, and then discards cases that are social-only or
 * suspended according to GestCasiSosp. checkPercErog reuses this lookup to build an error or
 * warning text, and raiseExcNoCaso turns the no-case condition into a CariException.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;

import java.math.BigDecimal;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GestErogazione {

  /**
   * Controls mySystemOut; with the value set here, every call to it prints to standard output.
   */
  private boolean mydebug = true;

  private NtfEveErogaz ntf_evErog = new NtfEveErogaz();
  private GestCasi gestore_casi = new GestCasi();
  private GestCasiSosp gestore_casiSosp = new GestCasiSosp();

  private NumberDateFormat ndf = new NumberDateFormat();

  public static final String COD_SOTTOTIPO_PIPP_ADR = "3";

  protected final Log LOG = LogFactory.getLog(getClass());

  /**
   * Appended to method names in log messages.
   */
  private String ver = "-1-";

//////////////////////////////////////////////////
// EROGAZIONE è figlia di CASO che è figlio di PROGETTO che è figlio di CARTELLA
//////////////////////////////////////////////////

  public int insert(ISASConnection dbc,Hashtable h) throws Exception, CariException {
    mySystemOut("INSERT h = " + h.toString());
    try {

      // Mutates the caller's table: a missing or blank operZonaConf is filled with int_cod_oper.
      if (h.get("operZonaConf") == null || h.get("operZonaConf").toString().trim().equals(""))
        h.put("operZonaConf", h.get("int_cod_oper"));

      // Needs int_cartella and a non-empty int_data_prest in h; otherwise getCasoRifAllaDt logs
      // and rethrows.
      ISASRecord dbrCasoRif = getCasoRifAllaDt(dbc, h);
      // -1 covers every way the lookup yields null: no active project, no active case, social-only
      // case or suspended case.
      if (dbrCasoRif == null)
        return -1;

      // Chiave di Erog
      h.put("pr_data",   dbrCasoRif.get("pr_data"));
      // The case key is placed into h so the record built from h is linked to that case.
      h.put("id_caso",   dbrCasoRif.get("id_caso"));
      h.put("n_cartella", h.get("int_cartella"));

      // Only h has been changed; the database is untouched.
      return 1;

    } catch (CariException e) {
      System.out.println("==== GestErogazione.insert(): eccezione in NOTIFICA EVENTO =[" + e + "] =====");
      throw e;
    } catch (Exception e) {
      System.out.println("==== GestErogazione.insert(): eccezione=[" +e + "] =====");
      throw e;
    }

  } //END insert


  public int update(ISASConnection dbc, Hashtable h)  throws Exception, CariException {

    mySystemOut("UPDATE h = " + h.toString());

    try {

      if (h.get("operZonaConf") == null || h.get("operZonaConf").toString().trim().equals(""))
        h.put("operZonaConf", h.get("int_cod_oper"));

      // Same lookup and key copying as insert; update differs only in its log text.
      ISASRecord dbrCasoRif = getCasoRifAllaDt(dbc, h);
      if (dbrCasoRif == null)
        return -1;

      h.put("pr_data",   dbrCasoRif.get("pr_data"));
      h.put("id_caso",   dbrCasoRif.get("id_caso"));
      h.put("n_cartella", h.get("int_cartella"));

      return 1;

    } catch (CariException e) {
      System.out.println("==== GestErogazione.update(): eccezione in NOTIFICA EVENTO =[" + e + "] =====");
      throw e;
    } catch (Exception e) {
      System.out.println("==== GestErogazione.update(): eccezione=[" +e + "] =====");
      throw e;
    }

  } //END update


  /**
   * Only logs and reports success; no record is removed.
   */
  public int delete(ISASConnection dbc, Hashtable h) throws Exception, CariException {
    mySystemOut("DELETE h = " + h.toString());
    return 1;
  }

  /**
   * Returns the case active for the folder on datarif, or null when there is no active project, no
   * active case, the case is social-only, or the case is suspended on that date.
   */
  public ISASRecord getCasoRifAllaData(ISASConnection dbc, String n_cartella, String datarif)
                                 throws Exception {
    ISASRecord recCaso = null;
    try {

      ISASRecord progetto_rif = getProgettoAllaData(dbc, n_cartella, datarif);
      if (progetto_rif == null) {
        mySystemOut("getCasoRifAllaData() - NESSUN PROGETTO ATTIVO alla data " + datarif + ": No erogazione");
        return recCaso;
      }
      // The project's start date is part of the case key, so it is passed on to the case and
      // suspension lookups.
      String pr_data = progetto_rif.get("pr_data").toString();

      Hashtable paramCaso = new Hashtable();
      paramCaso.put("n_cartella", n_cartella);
      paramCaso.put("pr_data",    pr_data);
      paramCaso.put("dtRif",      datarif);
      mySystemOut("getCasoRifAllaData() - HASH x getCasoRif == " + paramCaso.toString());

      recCaso = gestore_casi.getCasoAllaData(dbc, paramCaso);
      if (recCaso == null) {
        mySystemOut("getCasoRifAllaData() - NESSUN CASO ATTIVO alla data " + datarif + ": No erogazione");
        return recCaso;
      }

      mySystemOut("getCasoRifAllaData() - caso restituito == " + recCaso.getHashtable().toString());

      // se è presente presa in carico solo per servizi sociali no erogazione
      if (gestore_casi.isCasoSoc(recCaso)) {
        mySystemOut("getCasoRifAllaData() - CASO solo SOC: No erogazione");
        return null;
      }

      // Devo controllare se esistono periodi di sospensione alla data rif
      paramCaso.put("id_caso", recCaso.get("id_caso"));

      // A null answer is treated as not suspended; only an explicit TRUE blocks the delivery.
      Boolean isSosp = gestore_casiSosp.isSospAllaData(dbc, paramCaso);
      if (isSosp != null && isSosp.booleanValue()) {
        mySystemOut("getCasoRifAllaData() - CASO SOSPESO alla data " + datarif + ": No erogazione");
        return null;
      }

    } catch (Exception e) {
      System.out.println("----> GestErogazione.getCasoRifAllaData(): ERRORE - e=" + e);
      throw e;
    }

    return recCaso;

  } //END getCasoRifAllaData

  /**
   * Returns an empty string when every check passes or when the location check skips them all.
   * Otherwise it returns a message that opens with the folder number and patient name. Only the
   * residential or day-centre clash with an active admission gets a WARNING# prefix, and forzaPerc
   * suppresses that case alone.
   */
  public String checkPercErog(ISASConnection dbc, String cart, String dtRif, boolean forzaPerc)
                              throws Exception {

    String nmMetodo = "checkPercErog" + ver;
    LOG.debug(nmMetodo + " - IN cart=[" + cart + "] - dtRif=[" + dtRif + "] - forzaPerc=[" + forzaPerc + "]");
    boolean tuttoOk = true;
    String msg_ok = "";
    String descTpPerc = "";
    String descPercProg = "";
    // The name is decoded from the cartella table as trimmed surname, a space and first name.
    String nomeAss = ISASUtil.getDecode(dbc, "cartella", "n_cartella", cart, "TRIM(NVL(cognome, ''))||' '||TRIM(NVL(nome, ''))", "assistito");
    String msg_err = "L'assistito " + cart + " - " + nomeAss;

    // controlli eseguiti solo con ubicazione Regione Toscana
    if (gestore_casi.isUbicazRegTosc(dbc, new Hashtable())) {

      // A null here merges four causes (no project, no case, social-only, suspended) into one "no
      // active path" message.
      ISASRecord recCaso = getCasoRifAllaData(dbc, cart, dtRif);
      if (recCaso != null)  {

        Hashtable paramCaso = new Hashtable();
        paramCaso.put("n_cartella", cart);
        paramCaso.put("pr_data",   recCaso.get("pr_data"));
        paramCaso.put("id_caso",   recCaso.get("id_caso"));
        paramCaso.put("dtRif",     dtRif);

        // A clone is passed so the callee works on its own copy and paramCaso keeps the same
        // entries for the ricovero check.
        ISASRecord recPC = getRTPresaCar(dbc, (Hashtable) paramCaso.clone());
        if (recPC != null) {

          // come primo controllo quello che si occupa del "tipo_percorso"
          // Verifica che NON sia "6: Solo servizi sociali"

          int tpPerc = Integer.parseInt((String) recPC.get("tipo_percorso"));
          // tipo_percorso was just parsed as an int, so a null or non-numeric value throws
          // NumberFormatException. Its description is decoded from tab_voci under FTTIPERC.
          descTpPerc = ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTTIPERC", String.valueOf(tpPerc), "tab_descrizione");
          msg_err += "\n presenta un percorso assistenziale di tipo \"" + descTpPerc;

          // A social-only path blocks the delivery; the message just closes the quoted
          // description.
          if (tpPerc == GestCasi.TP_PERC_SOCSEMPLICE) {

            LOG.debug(nmMetodo + " - CASO SOLO SOC");
            tuttoOk = false;
            msg_err += "\"";

          }
          else if (tpPerc == GestCasi.TP_PERC_SOCIOSAN) {

            // ne controllo il percorso progettato
            int percProg = Integer.parseInt((String) recPC.get("percorso_progettato"));
            // percorso_progettato is parsed the same way and decoded from tab_voci under FTPEPROG.
            descPercProg = ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTPEPROG", String.valueOf(percProg), "tab_descrizione");

            // The conditions are evaluated left to right. The admissions query runs for the four
            // residential and day-centre paths even when forzaPerc is true, and forzaPerc is
            // tested last.
            if ((percProg == GestCasi.PERCPROG_RSA_PERM  || percProg == GestCasi.PERCPROG_RSA_TEMP  || percProg == GestCasi.PERCPROG_CD  || percProg == GestCasi.PERCPROG_CDA) &&
                esisteRicoveroAllaDt(dbc, (Hashtable) paramCaso.clone()) && !forzaPerc) {
              LOG.debug(nmMetodo + " - CASO UVM RESIDENZ con RICOVERO attivo");
              tuttoOk = false;
              msg_err += " - " + descPercProg + "\",\n e risultano già esistenti ricoveri alla data " + ndf.formDate(dtRif, "gg/mm/aaaa");
              // Only this branch prefixes the message with WARNING#; every other failure returns
              // unprefixed text.
              msg_err = "WARNING#" + msg_err;
            }

          }

        }
        else {

          LOG.debug(nmMetodo+" - CASO senza PRESACARICO");
          tuttoOk = false;
          // No rt_presacarico row exists for this folder, project date and case.
          msg_err += "\n non presenta una presa in carico attiva" +
                     "\talla data " + ndf.formDate(dtRif, "gg/mm/aaaa");

        }

      }
      else {

        LOG.debug(nmMetodo + " - NESSUN CASO ATTIVO alla data " + dtRif);
        tuttoOk = false;
        msg_err += "\n non presenta una percorso attivo alla data " + ndf.formDate(dtRif, "gg/mm/aaaa");

      }

    }

    // For example, a folder with no active project yields "L'assistito <n> - <name>" followed by
    // the "non presenta una percorso attivo" line.
    return (tuttoOk) ? msg_ok : msg_err;

  }  // __END_checkPercErog()__



//Private


  private ISASRecord getCasoRifAllaDt(ISASConnection dbc, Hashtable h)
                                      throws Exception {
    String nmMetodo = "getCasoRifAllaDt" + ver;
    LOG.debug(nmMetodo + " - H == " + h.toString());

    String n_cartella = null, datarif = null;
    try {
      // A missing int_cartella raises a NullPointerException here. An int_data_prest that is
      // absent or exactly "" raises the explicit exception. Both are logged and rethrown.
      n_cartella = h.get("int_cartella").toString();
      if (!h.containsKey("int_data_prest") || h.get("int_data_prest").equals(""))
        throw new Exception("GestErogazione.getCasoRifAllaDt() - manca data di riferimento! ");
      datarif = h.get("int_data_prest").toString();
    }
    catch (Exception e) {
      System.out.println("----> GestErogazione.getCasoRifAllaDt() - manca chiave primaria! " + e);
      throw e;
    }

    return getCasoRifAllaData(dbc, n_cartella, datarif);

  } //END getCasoRifAllaDt


  private ISASRecord getProgettoAllaData(ISASConnection dbc, String cartella, String dataRif)
                                  throws Exception {

    ISASRecord rec = null;
    try {

      // Active on dataRif means the project started on or before that date and either has no
      // closing date or closes on or after it.
      String sel  =
             " SELECT * FROM progetto WHERE n_cartella = " + numerico(cartella) +
             " AND pr_data <= " + dbc.formatDbDate(dataRif) +
             " AND (pr_data_chiusura IS NULL " +
             " OR pr_data_chiusura >= " + dbc.formatDbDate(dataRif) +
             ")";

      mySystemOut("getProgettoAllaData() - sel == " + sel);
      rec = dbc.readRecord(sel);
    }
    catch (Exception e) {
      System.out.println("----> GestErogazione.getCasoProgettoAllaData(): ERRORE - e=" + e);
      throw e;
    }

    return rec;  /* Se rec è null NON esiste un progetto alla dataRif */

  } //END getProgettoAllaData



  /**
   * Always throws: a CariException with code -2 whose message names the patient and the date in
   * gg/mm/aaaa form.
   */
  public void raiseExcNoCaso(ISASConnection dbc, String cart, String dataAcc) throws Exception {
    String nmMetodo = "raiseExcNoCaso" + ver;
    LOG.debug(nmMetodo + " - CASO NOT OK: NON registro record!!!");
    String nomeAss = ISASUtil.getDecode(dbc, "cartella", "n_cartella", cart, "TRIM(NVL(cognome, ''))||' '||TRIM(NVL(nome, ''))", "assistito");
    String msg_ce1 = "Per l'assistito " + cart + " - " + nomeAss + "\n non esiste un percorso assistenziale" +
                     "\n attivo alla data " + ndf.formDate(dataAcc, "gg/mm/aaaa");
    throw new CariException(msg_ce1, -2);

  }  // __END__ raiseExcNoCaso


  private ISASRecord getRTPresaCar(ISASConnection dbc, Hashtable h)
                                    throws Exception {

    String nmMetodo = "getRTPresaCar" + ver;
    LOG.debug(nmMetodo + " - H == " + h.toString());

    // Matches on the full case key only; unlike the project and suspension lookups, no date filter
    // is applied.
    String sel = "SELECT * FROM rt_presacarico WHERE n_cartella = " + numerico(h.get("n_cartella"))
                  + " AND pr_data = " + dbc.formatDbDate(h.get("pr_data").toString())
                  + " AND id_caso = " + numerico(h.get("id_caso"));

    return dbc.readRecord(sel);

  } //END getRTPresaCar


  private boolean esisteRicoveroAllaDt(ISASConnection dbc, Hashtable h)
                                        throws Exception {
    String nmMetodo = "esisteRicoveroAllaDt" + ver;
    LOG.debug(nmMetodo + " - H == " + h.toString());

    String cart = h.get("n_cartella").toString();
    String dtRif = h.get("dtRif").toString();

    // Only the folder and the reference date are used; the case key entries in h are ignored.
    return gestore_casi.existsRicoveriAllaDt(dbc, cart, dtRif);

  } //END esisteRicoveroAllaDt


  private void mySystemOut(String msg) {
    if (mydebug) {
      System.out.println("GestErogazione: " + msg);
    }
  }

  private String numerico(Object valore) {
    // Parses the trimmed text as a BigDecimal and prints it plainly, so only numeric text is
    // concatenated into SQL. For example, " 0012 " becomes "12" and "1E2" becomes "100".
    // Non-numeric input throws NumberFormatException, and null throws NullPointerException.
    return new BigDecimal(valore.toString().trim()).toPlainString();
  }

} //END class
