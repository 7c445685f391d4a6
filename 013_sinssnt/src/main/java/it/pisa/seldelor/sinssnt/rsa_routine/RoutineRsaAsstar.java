package it.pisa.seldelor.sinssnt.rsa_routine;

import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.calcoli.calcolaGiorni;
import it.pisa.seldelor.sinssnt.calcoli_psa.CalcPsa;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestCasiAmmiDimi;
import it.pisa.seldelor.util.DataWI;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;
import it.pisa.seldelor.util.ServerUtility;
import it.pisa.seldelor.util.dateutility;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RoutineRsaAsstar {

  public static final String ASS_QUOASS = "ass_quoass";

  public static final String ASS_QUOFAMM = "ass_quofam";

  public static final String ASS_QUOCOM = "ass_quocom";

  /**
   * Prefix for every log and error text in the class: "2-" followed by the runtime class name, so
   * a subclass logs under its own name.
   */
  private final String ver = new StringBuffer("2-").append(getClass().getName()).toString();

  protected final Log LOG = LogFactory.getLog(getClass());

  dateutility dtutil = new dateutility();

  /**
   * Supplies the map from a giorno_sett value to a day column name (lun ... dom), used by
   * controllaPresenze and aggiornaDispPosti; inserisciGiorniPostiIst uses its keys as the
   * giorno_sett values to create.
   */
  private calcolaGiorni calcolaGG = new calcolaGiorni();

  NumberDateFormat ndf = new NumberDateFormat();

  /**
   * Used only by aggiornaContoEconomico, which hands it the tariff period to recalculate.
   */
  routineRsa rtRsa = new routineRsa();

  /**
   * Used by insertTariffaFromServizi to read the second quota from the service record and to copy
   * service data into the ass_ricoveri record.
   */
  CalcPsa calcPsa = new CalcPsa();

  /**
   * Performs the event lookup, update and insertion for gestisciEventoAmmiDimi.
   */
  private GestCasiAmmiDimi gstAmmidimi = new GestCasiAmmiDimi();

  /**
   * Column names of the service record; the first four identify the ass_ricoveri row in
   * insertTariffaFromServizi.
   */
  public static final String N_CARTELLA = "n_cartella";
  public static final String N_PROGETTO = "n_progetto";
  public static final String COD_OBBIETTIVO = "cod_obbiettivo";
  public static final String N_INTERVENTO = "n_intervento";
  public static final String DATA = "data";
  /**
   * These are the tar_sansoc values that travasoRsaToAss compares against when it sorts rows into
   * the au_*sa and au_*so fields.
   */
  private static final String TIPO_TARIFFA_SANITARIA = "1";
  private static final String TIPO_TARIFFA_SOCIALE = "2";

  /**
   * Finds the ass_ricoveri row that matches the service record's cartella, project, objective and
   * intervention, lets CalcPsa copy the service data into it, prepends the second quota to its
   * notes and writes it back. When aggiornaDettaglioProcedura is true, it also looks up the
   * matching rsa_ricoveri stay and inserts a tariff that starts on the entry date through
   * insertTariffa. Lookups that find nothing do not throw. They set a message, and the method
   * returns it, so an empty string means no lookup failed. Database and tariff errors propagate to
   * the caller.
   */
  public String insertTariffaFromServizi(ISASConnection dbc, ISASRecord dbrRtPapServizio, boolean aggiornaDettaglioProcedura) throws Exception{
      String punto = new StringBuffer(ver).append("insertTariffaFromServizi ").toString();
      LOG.debug(new StringBuffer(punto).append(" inserimento tariffa >").append(dbrRtPapServizio != null ? new StringBuffer().append(dbrRtPapServizio.getHashtable()).toString() : " no dati ").toString());
      String messaggio = "";

      // The values go into the SQL text unchanged: n_cartella, n_progetto and n_intervento
      // unquoted and cod_obbiettivo quoted, so the first three must be numeric text.
      String nCartella = ISASUtil.getValoreStringa(dbrRtPapServizio, N_CARTELLA) ;
      String nProgetto = ISASUtil.getValoreStringa(dbrRtPapServizio, N_PROGETTO);
      String codObbiettivo = ISASUtil.getValoreStringa(dbrRtPapServizio, COD_OBBIETTIVO);
      String nIntervento= ISASUtil.getValoreStringa(dbrRtPapServizio,N_INTERVENTO);

      String query = new StringBuffer("SELECT x.* FROM ass_ricoveri x ")
                 .append(" WHERE n_cartella = ").append(nCartella)
                 .append(" AND n_progetto = ").append(nProgetto)
                 .append("  AND cod_obbiettivo = '").append(codObbiettivo)
                 .append("' AND n_intervento = ").append(nIntervento)
                 .toString();
      LOG.debug(new StringBuffer(punto).append(" query>>").append(query).toString());
      // A null record counts as no matching stay. In that case nothing is written and the last
      // branch sets the message.
      ISASRecord dbrAssRicoveri = dbc.readRecord(query);

      if(dbrAssRicoveri!=null){
         //recupero i dati dall'assi
         String dataIngresso = ISASUtil.getValoreStringa(dbrAssRicoveri, "data_ingresso");
         String codIstituto = ISASUtil.getValoreStringa(dbrAssRicoveri, "cod_istitu");
         String codTariffaso = ISASUtil.getValoreStringa(dbrAssRicoveri, "as_codtarso");
         String noteAssistito = ISASUtil.getValoreStringa(dbrAssRicoveri, "note_assistito");
         //traccio nell'assistito la seconda quota
         double rsaQta2 = calcPsa.recuperaImporto(dbrRtPapServizio, "rsa_qta_2");

         // setAssRicoveri fills dbrAssRicoveri from the service record; the value it returns is
         // only logged.
         String tp = calcPsa.setAssRicoveri(dbrRtPapServizio,dbrAssRicoveri);
         // The new line goes in front of the existing notes, so each call adds one more line.
         // Example: a quota of 120.5 and old notes "abc" give "Seconda quota assistito:
         // 120.5\nabc".
         String  noteAssistitoDaAggiorna = new StringBuffer("Seconda quota assistito: ").append(rsaQta2).append("\n").append(noteAssistito).toString();
         dbrAssRicoveri.put("note_assistito",noteAssistitoDaAggiorna);
         LOG.debug(new StringBuffer(punto).append(" tpServizio>>").append(tp).append(dbrAssRicoveri != null ? new StringBuffer().append(dbrAssRicoveri.getHashtable()).toString() : " no update").toString());
         // The record is written before the optional tariff step, so the note and copied data are
         // saved even when the lookups below find nothing.
         dbc.writeRecord(dbrAssRicoveri);

         if(aggiornaDettaglioProcedura){

            // The institute code and a valid entry date together form the rsa_ricoveri key below;
            // without both, the tariff cannot be tied to a stay and only a message is set.
            if (ISASUtil.valida(codIstituto) && DataWI.validaData(dataIngresso)) {
              query = new StringBuffer("select x.* from rsa_ricoveri x where n_cartella = ").append(nCartella).append(" and ric_datric = ").
                                       append(dbc.formatDbDate(dataIngresso)).append(" and ric_codist = '").append(codIstituto).append("' ").
                                       toString();
              ISASRecord dbrRsaRicoveri = dbc.readRecord(query);
              if(dbrRsaRicoveri!=null){
                //provo ad inserire la tariffa
                Hashtable datiPerTariffa = new Hashtable();
                datiPerTariffa.put("n_cartella",nCartella);
                datiPerTariffa.put("ass_datric",dataIngresso);
                datiPerTariffa.put("ass_codist",codIstituto);
                datiPerTariffa.put("ass_codtar",codTariffaso);
                datiPerTariffa.put("ass_datint",dataIngresso);
                datiPerTariffa.put("ass_dattar",dataIngresso);
                // The list that insertTariffa returns is not used here; its exceptions reach the
                // caller of this method.
                insertTariffa(dbc,datiPerTariffa);

              }else{
                messaggio ="Non esiste il ricovero su 'RSA_RICOVERI' per l'assisitto indicato ";
                System.out.println(new StringBuffer(punto).append(" non esiste il ricovero per la cartella >>").append(nCartella).toString());
              }
            }else{
              messaggio ="Non esiste il ricovero censito codIstituto e  dataIngresso ";
              System.out.println(new StringBuffer(punto).append(" non esiste il ricovero per la cartella >>").append(nCartella).toString());
            }
         }
      }else{
        messaggio ="Non e' stato trovato un ricoveri su  'ASS_RICOVERI' da aggiornare ";
        System.out.println(new StringBuffer(punto).append(" non esiste un ass_ricovero per ").toString());
      }
      return messaggio;
  }

  /**
   * Adds one tariff period for the stay described by h and returns all tariff periods of that
   * stay, with their decodes. h must hold n_cartella, ass_codist, ass_codtar, ass_datric and
   * ass_datint. On return it also holds ass_progr_tar, cod_org_mod and cod_tipoist. Each step
   * writes to the database as it goes, and a failure in any step stops the steps after it.
   */
  public Vector insertTariffa(ISASConnection dbc, Hashtable h) throws Exception {
    String punto = new StringBuffer(ver).append(".insert ").toString();

    String msg = "";
    // This runs first so that a presence record, and if needed the institute's place and day rows,
    // exist before the tariff row is added. It also puts cod_org_mod into h, which insert then
    // copies into the new record along with the other keys.
    controllaPresenze(dbc, h);
    // Assigns ass_progr_tar when it is missing and also stores it in h, so the later steps address
    // exactly the row just written.
    insert(dbc, h);

    // This must follow the insert. Its query skips rows with the new start date, so the new row
    // stays open while older open periods of the same tariff code are closed the day before.
    chiudiTariffePrec(dbc, h);

    // Adds the new period's amounts (somma true) after the older periods have been shortened and
    // their amounts recomputed.
    msg += aggiornaContoEconomico(dbc, h, true);

    Vector v = getAllTariffeAssistito(dbc, h);

    //AGGIUNTA GESTIONE CASI E AMMI / DIMISSIONI
    String tipoist = ISASUtil.getDecode(dbc, "rsa_tipo_tariffa", "tar_codice", h.get("ass_codtar"), "tar_tipoist");
    h.put("cod_tipoist", tipoist);
    System.out.println(new StringBuffer(punto).append("\n\n PROVO GESTIONE EVENTO AMMIDIMI con h = ").append(h.toString()).toString());
    // Errors here arrive as CariException, so a failing event step still stops the insertion after
    // the earlier writes have been issued.
    gestisciEventoAmmiDimi(dbc, h);

    return v;
  }

  /*
   * Se c'e' gia' un evento collegato all'assistito ed ammissione passata,
   * lo cerco e lo aggiorno se serve, altrimenti ne inserisco uno nuovo e
   * aggiorno il record di 'rsa_ricoveri'
   */
  public void gestisciEventoAmmiDimi(ISASConnection dbc, Hashtable eventi) throws Exception, CariException {

    String punto = new StringBuffer(ver).append("gestisciEventoAmmiDimi ").toString();
    System.out.println(new StringBuffer(punto).append(" gestisciEventoAmmiDimi() - H == ").append(eventi.toString()).append("<").toString());

    try {

      String nCartella = ISASUtil.getValoreStringa(eventi, "n_cartella");
      String codIstituto = ISASUtil.getValoreStringa(eventi, "ass_codist");
      String dataric = ISASUtil.getValoreStringa(eventi, "ass_datric");
      String tipoIst = ISASUtil.getValoreStringa(eventi, "cod_tipoist");
      // When no rsa_ricoveri row matches, the returned table is empty, and the code below takes
      // the insert path.
      Hashtable h = travasoRsaToAss(dbc, nCartella, codIstituto, dataric, tipoIst);

      gstAmmidimi.pre_elabora_assricoveri(dbc, h);
      // A non-empty codice_evento, copied from rsa_ricoveri, means an event already exists for
      // this stay, so it is updated instead of duplicated.
      if (h.containsKey("codice_evento") && h.get("codice_evento") != null && !h.get("codice_evento").equals("")) {
        gstAmmidimi.updateAmmiDimi(dbc, h);
      } else {
        gstAmmidimi.pre_elabora_assricoveri(dbc, h);
        ISASRecord ammDim = gstAmmidimi.insertAmmiDimiNoCaso(dbc, h);

        // A null result counts as no event created, and rsa_ricoveri is left without a code.
        if(ammDim!=null){
          // Same key as the lookup in travasoRsaToAss: cartella, institute code and admission
          // date.
          String mysel = new StringBuffer("SELECT * FROM  rsa_ricoveri WHERE n_cartella = ").
                 append(nCartella).
                 append(" AND  ric_codist = '").append(codIstituto).
                 append("' AND  ric_datric = ").
                 append(dbc.formatDbDate(dataric)).toString();
          System.out.println(new StringBuffer(punto).append("Query>").append(mysel).append("<\n").toString());
          ISASRecord dbrRsaRicoveri = dbc.readRecord(mysel);
          if (dbrRsaRicoveri != null) {
            System.out.println(new StringBuffer(punto).
                               append(" gestisciEventoAmmiDimi() - rsa_ricoveri LETTO : ").append(dbrRsaRicoveri.
                getHashtable().toString()).toString());
            // Storing the new code links the stay to its event, so the next call for the same stay
            // takes the update branch.
            dbrRsaRicoveri.put("codice_evento",ISASUtil.getValoreStringa(ammDim, "codice_evento"));
            System.out.println(new StringBuffer(punto).append(
                " gestisciEventoAmmiDimi() - rsa_ricoveri SCRIVO : ").append(dbrRsaRicoveri.getHashtable().toString()).toString());
            dbc.writeRecord(dbrRsaRicoveri);
            System.out.println(new StringBuffer(punto).append(
                " gestisciEventoAmmiDimi() - rsa_ricoveri SCRITTO ").toString());
          }else{
            System.out.println(new StringBuffer(punto).append("\n RECORD NON RECUPERATO: CODICE EVENTO NON AGGIORNATO>").append(ISASUtil.getValoreStringa(ammDim, "codice_evento")).append("<").toString());
          }
        }

      }
    } catch (CariException e) {
      // A CariException is rethrown unchanged so its own message reaches the user. Any other
      // failure becomes a generic CariException with code -1, and only the log keeps the cause.
      System.out.println(new StringBuffer(ver).append(" ERRORE generazione evento - gestisciEventoAmmiDimi() - ").append(e).toString());
      throw e;
    } catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" ERRORE gestisciEventoAmmiDimi() - ").append(e).toString());
      throw new CariException(
          "Salvataggio non effettuato: \n si e' verificato un problema nella gestione Evento AmmiDimi ",
          -1);
    }
  }

  /**
   * Turns the rsa_ricoveri row of one stay, plus the tariff rows of the same stay, into a table
   * whose keys are the field names passed to GestCasiAmmiDimi. The ric_* columns are renamed, for
   * example ric_datric into data_ingresso, data and dt_ammissione, and ric_datdim into
   * data_uscita. The tariff amounts are then taken from the rsa_asstar rows according to the
   * tar_sansoc of each row's tariff type. Any failure is logged and rethrown as SQLException
   * carrying the cause's text.
   */
  private Hashtable travasoRsaToAss(ISASConnection dbc, String nCartella, String codIstituto, String dataric, String tipoIstituto) throws DBRecordChangedException,
          ISASPermissionDeniedException, SQLException, CariException {
    String punto = new StringBuffer(ver).append(".travasoRsaToAss ").toString();

    System.out.println(new StringBuffer(punto).append("Inizio con dati \nnCartella>").
                       append(nCartella).append("<\ncodIstituto>").append(codIstituto).append("<dataric>").append(dataric).append("<tipoIstituto>").append(tipoIstituto).
                       append("<").toString());

    // This table stays empty when no rsa_ricoveri row matches, so callers get an empty table, not
    // null.
    Hashtable dbrAssRicoveri = new Hashtable();
    try {
       //recupero dati da rsa_ricoveri
      String mysel = (new StringBuffer("SELECT * FROM rsa_ricoveri WHERE  ric_datric=").
                      append(dbc.formatDbDate(dataric)).
                      append(" and n_cartella=").append(nCartella).
                      append(" and ric_codist='").append(codIstituto).append("'")).toString();
      System.out.println(new StringBuffer(punto).append(" query>>").append(mysel).toString());
      ISASRecord dbrRsaRicoveri = null;
      dbrRsaRicoveri = dbc.readRecord(mysel);

      ISASRecord dbrRsaAsstar = null;

      if (dbrRsaRicoveri != null) {
         System.out.println(new StringBuffer(punto).append("ho recuperato il record da rsa_ricoveri\nDati>").
                            append(dbrRsaRicoveri.getHashtable()).append("<\n").toString());
         dbrAssRicoveri.put("data_ingresso",ISASUtil.getValoreStringa(dbrRsaRicoveri, "ric_datric"));
         dbrAssRicoveri.put("n_cartella",ISASUtil.getValoreStringa(dbrRsaRicoveri, "n_cartella"));
         dbrAssRicoveri.put("codice_evento",ISASUtil.getValoreStringa(dbrRsaRicoveri, "codice_evento"));
         dbrAssRicoveri.put("cod_istitu_ingresso",ISASUtil.getValoreStringa(dbrRsaRicoveri, "ric_codist"));
         dbrAssRicoveri.put("data",ISASUtil.getValoreStringa(dbrRsaRicoveri, "ric_datric"));
         dbrAssRicoveri.put("au_data_auto",ISASUtil.getValoreStringa(dbrRsaRicoveri, "ric_dataut"));
         dbrAssRicoveri.put("motivo_uscita",ISASUtil.getValoreStringa(dbrRsaRicoveri, "ric_motdim"));
         dbrAssRicoveri.put("data_uscita",ISASUtil.getValoreStringa(dbrRsaRicoveri, "ric_datdim"));
         dbrAssRicoveri.put("cod_tipo_assistito", ISASUtil.getValoreStringa(dbrRsaRicoveri,"cod_tipo_assistito"));
         dbrAssRicoveri.put("cod_org_mod", ISASUtil.getValoreStringa(dbrRsaRicoveri,"org_mod"));

         dbrAssRicoveri.put("codice_evento", ISASUtil.getValoreStringa(dbrRsaRicoveri,"codice_evento"));

         dbrAssRicoveri.put("tipo_prestazione", ISASUtil.getValoreStringa(dbrRsaRicoveri,"tipo_prestazione"));
         dbrAssRicoveri.put("struprov", ISASUtil.getValoreStringa(dbrRsaRicoveri,"struprov"));
         dbrAssRicoveri.put("iniziativa", ISASUtil.getValoreStringa(dbrRsaRicoveri,"iniziativa"));
         dbrAssRicoveri.put("valutazione", ISASUtil.getValoreStringa(dbrRsaRicoveri,"valutazione"));
         dbrAssRicoveri.put("motivazione", ISASUtil.getValoreStringa(dbrRsaRicoveri,"motivazione"));
         dbrAssRicoveri.put("tipo_dimissione", ISASUtil.getValoreStringa(dbrRsaRicoveri,"tipo_dimissione"));
         dbrAssRicoveri.put("area_finanziaria", ISASUtil.getValoreStringa(dbrRsaRicoveri,"area_finanziaria"));
         dbrAssRicoveri.put("cod_operatore", ISASUtil.getValoreStringa(dbrRsaRicoveri,"cod_operatore"));

         // The institute type comes from the caller, who takes it from the tariff type, not from
         // rsa_ricoveri.
         dbrAssRicoveri.put("cod_tipoist",tipoIstituto);

         ISASCursor isaCursor = null;
         // Selects every tariff row of the same stay: same cartella, institute code and admission
         // date.
         mysel = (new StringBuffer("SELECT * FROM rsa_asstar WHERE n_cartella = ").
                  append(nCartella).
                  append(" AND ass_codist = '").append(codIstituto).
                  append("' AND ass_datric = ").
                  append(dbc.formatDbDate(dataric)).toString());
         System.out.println(new StringBuffer(punto).append(" query>>").append(mysel).toString());

         isaCursor = dbc.startCursor(mysel);
         ISASRecord dbrTipoTariffa = null;
         String codTar = "";
         String tipoTariffa = "";
         double quotautente = 0;

         // The four social amounts start at "0.0" (String.valueOf of the double 0), so they are
         // present even when no type "2" row exists. au_codtarsa, au_importosa and au_codtarso are
         // set only by a matching row.
         dbrAssRicoveri.put("au_importosoass",new StringBuffer(String.valueOf(quotautente)).toString());
         dbrAssRicoveri.put("au_importosofam",new StringBuffer(String.valueOf(quotautente)).toString());
         dbrAssRicoveri.put("au_importosocom",new StringBuffer(String.valueOf(quotautente)).toString());
         dbrAssRicoveri.put("au_importosousl",new StringBuffer(String.valueOf(quotautente)).toString());
         dbrAssRicoveri.put("cod_istitu", ISASUtil.getValoreStringa(dbrRsaRicoveri, "ric_codist"));
         dbrAssRicoveri.put("dt_ammissione",ISASUtil.getValoreStringa(dbrRsaRicoveri, "ric_datric"));

         while(isaCursor.next()){
           dbrRsaAsstar = isaCursor.getRecord();
           if( dbrRsaAsstar !=null){
                   // Each row's tariff code is looked up in rsa_tipo_tariffa, and its tar_sansoc
                   // decides which fields the row fills.
                   codTar = ISASUtil.getValoreStringa(dbrRsaAsstar,"ass_codtar");
                   if(ISASUtil.valida(codTar)){
                     mysel = new StringBuffer("SELECT * FROM rsa_tipo_tariffa WHERE tar_codice = '").append(codTar).
                                              append("'").
                                              toString();
                     dbrTipoTariffa = dbc.readRecord(mysel);
                     if(dbrTipoTariffa!=null){
                       tipoTariffa = ISASUtil.getValoreStringa(dbrTipoTariffa,"tar_sansoc");
                     }

                   }
                   // Type "1" fills the code and the ass_quousl amount, and type "2" fills the
                   // code and all four quotas. With several rows of one type, the last row read
                   // wins. Example: two type "2" rows with ass_quoass 10 and then 15 leave
                   // au_importosoass at 15.
                   if(tipoTariffa.equals("1")){
                      dbrAssRicoveri.put("au_codtarsa",ISASUtil.getValoreStringa(dbrRsaAsstar,"ass_codtar"));
                      dbrAssRicoveri.put("au_importosa",ISASUtil.getValoreStringa(dbrRsaAsstar,"ass_quousl"));
                   }
                   if(tipoTariffa.equals("2")){
                     dbrAssRicoveri.put("au_codtarso",ISASUtil.getValoreStringa(dbrRsaAsstar,"ass_codtar"));
                     dbrAssRicoveri.put("au_importosoass",ISASUtil.getValoreStringa(dbrRsaAsstar,"ass_quoass"));
                     dbrAssRicoveri.put("au_importosofam",ISASUtil.getValoreStringa(dbrRsaAsstar,"ass_quofam"));
                     dbrAssRicoveri.put("au_importosousl",ISASUtil.getValoreStringa(dbrRsaAsstar,"ass_quousl"));
                     dbrAssRicoveri.put("au_importosocom",ISASUtil.getValoreStringa(dbrRsaAsstar,"ass_quocom"));
                  }
              }
          }
          isaCursor.close();
       }
    } catch(Exception e){
        System.out.println(new StringBuffer(punto).append("Errore nel recupero delle informazioni ").append(e.getMessage()).toString());
        throw new SQLException(new StringBuffer("Errore eseguendo travasoRsa() e() - ").append(e).toString());
    }//catch
    System.out.println(new StringBuffer(punto).append("\nRestituisco>").append(dbrAssRicoveri).append("<\n\n").toString());

    return dbrAssRicoveri;
  }


  /**
   * Returns every rsa_asstar row for the institute, cartella and admission date in h, each
   * decorated with display fields. These are desc_tar and tar_sansoc from the tariff type,
   * desc_con from the contribution, desc_conto and desc_conto_soc_usl from rsa_economici, desc_cc
   * from the cost centre, and stato_lettura. stato_lettura is "A" for the highest progressive in
   * its group and "C" for the others. Any failure becomes an SQLException with a generic message.
   */
  public Vector getAllTariffeAssistito(ISASConnection dbc, Hashtable h) throws SQLException{
    System.out.println(new StringBuffer(ver).append(" getAllTariffeAssistito() - H == ").append(h.toString()).
                       toString());

    ServerUtility su = new ServerUtility();

    try {
      String mysel = "";
      String myselect = " SELECT * FROM rsa_asstar WHERE ";

      // The filters on institute, cartella and admission date are appended through
      // ServerUtility.addWhere; the admission date is formatted for the database first.
      mysel = su.addWhere(mysel, 1, "ass_codist", 2, (String) h.get("ass_codist"));
      mysel = su.addWhere(mysel, 1, "n_cartella", 7, (String) h.get("n_cartella"));
      mysel = su.addWhere(mysel, 1, "ass_datric", 7, dbc.formatDbDate(((String) h.get("ass_datric"))));
      myselect += mysel;

      // The newest start date comes first; within one start date and code, the highest progressive
      // comes first.
      myselect += " ORDER BY ass_datint DESC, ass_codtar, ass_progr_tar DESC";
      System.out.println(new StringBuffer(ver).append(" getAllTariffeAssistito() ").append(myselect).toString());
      ISASCursor dbcur = dbc.startCursor(myselect);

      if (dbcur != null) {
        // The rows are changed in place and the same Vector is returned, so callers receive the
        // decoded fields along with the columns.
        Vector vdb = dbcur.getAllRecord();
        for(int i=0;i<vdb.size();i++){
          ISASRecord dbind = (ISASRecord)vdb.elementAt(i);

          // A row without ass_codtar throws here, and the catch turns that into SQLException.
          String codTipoTar = dbind.get("ass_codtar").toString();
          String descr = ISASUtil.getDecode(dbc, "rsa_tipo_tariffa", "tar_codice", codTipoTar, "tar_descri");
          dbind.put("desc_tar",descr);

          String tipoist = ISASUtil.getDecode(dbc, "rsa_tipo_tariffa", "tar_codice", codTipoTar, "tar_tipoist");
          // This overwrites cod_tipoist in the caller's h for each row; after the loop it holds
          // the type of the last row.
          h.put("cod_tipoist", tipoist);

          // The contribution description is added only for rows that have a non-empty contribution
          // code and a matching rsa_contributi entry.
          if (dbind.getHashtable().containsKey("ass_codcon") && dbind.get("ass_codcon") != null &&
              !dbind.get("ass_codcon").equals("")) {
            ISASRecord dbrCont = getFromContrib(dbc, dbind.getHashtable());
            if (dbrCont != null) {
              dbind.put("desc_con", dbrCont.get("con_descri").toString());
            }
          }
          String sansoc = ISASUtil.getDecode(dbc, "rsa_tipo_tariffa", "tar_codice", codTipoTar, "tar_sansoc");
          dbind.put("tar_sansoc",sansoc);

          // Both account descriptions use the row's cost centre; an account that is not found
          // shows "NON DEFINITO" from getConto.
          dbind.put("desc_conto",
                    getConto(dbc, (String) ISASUtil.getObjectField(dbind, "eco_codice", 'S'),
                             (String) ISASUtil.getObjectField(dbind, "eco_centrocosto", 'S')));
          dbind.put("desc_conto_soc_usl",
                    getConto(dbc, (String) ISASUtil.getObjectField(dbind, "eco_codice_soc_usl", 'S'),
                             (String) ISASUtil.getObjectField(dbind, "eco_centrocosto", 'S'))
                    );
          dbind.put("desc_cc",
                    ISASUtil.getDecode(dbc, "rsa_centrocosto", "codice",
                                       (String) ISASUtil.getObjectField(dbind, "eco_centrocosto", 'S'),
                                       "descrizione"));
          // Example: two rows in the same group with progressives 0 and 1 are marked "C" and "A"
          // respectively.
          if (progressivoMassimo(dbc, dbind.getHashtable())) {
            dbind.put("stato_lettura", "A");
          }
          else {
            dbind.put("stato_lettura", "C");
          }

          System.out.println(new StringBuffer(ver).append(" REC ritornato == ").append(dbind.getHashtable().toString())
                             .toString());
        }

        dbcur.close();
        return vdb;

      }
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" ERRORE getAllTariffeAssistito() - ").append(e).toString());
      throw new SQLException(new StringBuffer(ver).append(" ERRORE getAllTariffeAssistito()").toString());
    }
    // Reached only when startCursor gives null; callers then get null instead of an empty list.
    return null;
  }

  /**
   * Verifica se il progressivo della tariffa e' il massimo registrato
   * per la stessa cartella, istituto, tipo tariffa, data ricovero e data inizio.
   */
  private boolean progressivoMassimo(ISASConnection dbc, Hashtable h) throws Exception {
    System.out.println(new StringBuffer(ver).append(" progressivoMassimo () - H == ").append(h.toString()).toString());
    String codist = "";
    String codtar = "";
    String dataini = "";
    String cartella = "";
    String dataric = "";
    try {
      codist = h.get("ass_codist").toString();
      codtar = h.get("ass_codtar").toString();
      dataini = dbc.formatDbDate(h.get("ass_datint").toString());
      cartella = h.get("n_cartella").toString();
      dataric = dbc.formatDbDate(h.get("ass_datric").toString());
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).
                         append(" progressivoMassimo() - ERRORE - manca chiave primaria - ").append(e).toString());
      throw e;
    }

    try {
      String progr = h.get("ass_progr_tar").toString();
      System.out.println(new StringBuffer(ver).append(" progressivoMassimo () progr == ").append(progr).toString());

      String sel = new StringBuffer(" SELECT MAX(ass_progr_tar) massimo FROM rsa_asstar WHERE  n_cartella = ").
          append(cartella).
          append(" AND ").append(" ass_codist = '").append(codist).append("' AND ").append(" ass_codtar = '").append(
          codtar).
          append("' AND ").append(" ass_datric = ").append(dataric).append(" AND ").append(" ass_datint = ").append(
          dataini).toString();

      System.out.println(new StringBuffer(ver).append(" progressivoMassimo () - ").append(sel).toString());

      ISASRecord rec = dbc.readRecord(sel);
      if (rec != null) {
        if (rec.get("massimo") != null) {
          String max = rec.get("massimo").toString();
          System.out.println(new StringBuffer(ver).append(" progressivoMassimo () max == ").append(max).toString());
          // The two values are compared as text: a row progressive of 2 and a maximum of 2 both
          // print "2" and match.
          if (progr.equals(max)) {
            return true;
          }
        }
      }
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" ERRORE progressivoMassimo() ").append(e).toString());
      throw e;
    }
    // No result row, a null maximum or a smaller progressive all give false.
    return false;
  }

  /**
   * Closes the earlier periods of the same tariff code within the stay in h, so they end the day
   * before the new start date (ass_datint). For each affected row, the economic amounts are first
   * removed, then the end date is moved, then the amounts for the shorter period are added back. A
   * missing key field becomes SQLException; other errors are logged and rethrown unchanged.
   */
  private void chiudiTariffePrec(ISASConnection dbc, Hashtable h) throws Exception {

    System.out.println(new StringBuffer(ver).append(" chiudiTariffePrec() - H == ").append(h.toString()).toString());
    String msg = "";
    String codice = null;
    String cartella = null;
    String tariffa = null;
    String dataric = null;
    String dataini = null;
    try {
      codice = h.get("ass_codist").toString();
      cartella = h.get("n_cartella").toString();
      tariffa = h.get("ass_codtar").toString();
      dataric = h.get("ass_datric").toString();
      dataini = h.get("ass_datint").toString();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).
                         append(" chiudiTariffePrec() - manca la chiave primaria ").
                         append(e).toString());
      throw new SQLException("Errore: chiudiTariffePrec() - manca la chiave primaria");
    }
    try {
      // Selects periods of the same stay and tariff code whose start differs from the new one and
      // which are still open: no end date, or an end after the new start. The join keeps only rows
      // whose code exists in rsa_tipo_tariffa.
      String sel = new StringBuffer(" SELECT ass.* FROM rsa_asstar ass, rsa_tipo_tariffa tt ").
          append("WHERE  ass.ass_codtar = tt.tar_codice AND ").
          append(" ass.n_cartella = ").
          append(cartella).
          append(" AND ass.ass_codist = '").
          append(codice).
          append("' ").
          append(" AND ass.ass_datric = ").
          append(dbc.formatDbDate(dataric)).
          append(" AND ass.ass_codtar = '").
          append(tariffa).
          append("' ")
          .append(" AND ass.ass_datint <> ")
          .append(dbc.formatDbDate(dataini))
          .append(" AND (ass.ass_datfit IS NULL or ass.ass_datfit>")
          .append(dbc.formatDbDate(dataini))
          .append(")")
    .toString();

      System.out.println(new StringBuffer(ver).append(" chiudiTariffePrec() - ").append(sel).toString());
      ISASCursor cur = dbc.startCursor(sel);
      if (cur != null) {
        Vector v = cur.getAllRecord();

        if (v != null && v.size() > 0) {
          // The day before the new start becomes the closing date. Example: a new start on day D
          // closes each matching period on D minus one.
          String giornoChiusura = dtutil.getDataNGiorni(dataini,-1);
          System.out.println(new StringBuffer(ver).
                             append("calcolo giorno chiusura (giorno prec)a partire da=").
                             append(dataini).append(" --->").append(giornoChiusura).toString());
          for (int i = 0; i < v.size(); i++) {
            ISASRecord rec = (ISASRecord) v.get(i);
            if (rec != null) {
              // Each row is read again by its full key, which includes ass_progr_tar and its own
              // start date, to get a record to update.
              sel = new StringBuffer(" SELECT * FROM rsa_asstar WHERE  n_cartella = ").
                  append(cartella).
                  append(" AND ass_codist = '").
                  append(codice).append("' ").
                  append(" AND ass_datric = ").
                  append(dbc.formatDbDate(dataric)).
                  append(" AND ass_codtar = '").
                  append(rec.get("ass_codtar")).
                  append("' AND ass_progr_tar = ").
                  append(rec.get("ass_progr_tar")).
                  append(" AND ass_datint = ").
                  append(dbc.formatDbDate(rec.get("ass_datint").toString())).toString();

              ISASRecord r = dbc.readRecord(sel);
              if (r != null) {
                 // The order is needed. The first call runs while ass_datfit still holds the old
                 // end, so it removes the amounts for the full period; the second runs after the
                 // new end is set and adds the amounts for the shortened period.
                 msg += aggiornaContoEconomico(dbc, r.getHashtable(), false);
                 // The closing day is stored using the pattern given to formDate.
                 r.put("ass_datfit", ndf.formDate(giornoChiusura, "aaaa-mm-gg"));
                 dbc.writeRecord(r);
                 msg += aggiornaContoEconomico(dbc, r.getHashtable(), true);
              }
            }
          }

        }
        cur.close();
      }
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" ERRORE chiudiTariffePrec() ").append(e).toString());
      throw e;
    }
  }

  /**
   * Works out the period of one tariff row and passes it to routineRsa. somma chooses whether the
   * amounts are added (true) or removed (false). The start is always ass_datint, which must be
   * present or a NullPointerException is rethrown. The returned text is the message from
   * routineRsa.
   */
  public String aggiornaContoEconomico(ISASConnection dbc, Hashtable h, boolean somma) throws SQLException,
      CariException, Exception {
    try {
      String data_inizio = h.get("ass_datint").toString();
      String data_fine = "";
      // An end date counts only when it is non-empty and exactly 10 characters long, as the
      // yyyy-mm-dd form is. Otherwise getDataDim supplies the discharge date, or 31 December of
      // the start year.
      if (h.containsKey("ass_datfit") && !h.get("ass_datfit").toString().equals("") &&
          h.get("ass_datfit").toString().length() == 10) {
        data_fine = h.get("ass_datfit").toString();
      }
      else {
        data_fine = getDataDim(dbc, h);
      }

      return rtRsa.aggiornaCalcoliRicoveriProcRsa(dbc, h, somma, data_inizio, data_fine);
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" aggiornaContoEconomico() - ").append(e).toString());
      throw e;
    }
  }

  /**
   * Creates an rsa_asstar record from every entry of h, assigns the next progressive when h has
   * none, writes it, and returns the row read back by its full key without decodes. A progressive
   * of -1 from selectProgressivo aborts the insert with an exception.
   */
  public ISASRecord insert(ISASConnection dbc, Hashtable h) throws Exception {
    System.out.println(new StringBuffer(ver).append(" insert(privata) - H == ").append(h.toString()).
                       toString());

    ISASRecord dbr = dbc.newRecord("rsa_asstar");

    // Every key of h is copied, including helper keys added earlier such as cod_org_mod.
    Enumeration n = h.keys();
    while(n.hasMoreElements()){
      String e = (String)n.nextElement();
      dbr.put(e, h.get(e));
    }

    // A progressive supplied by the caller is kept; otherwise the next number in its group is
    // computed.
    if(!h.containsKey("ass_progr_tar")){
      int progr = selectProgressivo(dbc, h);
      // -1 means the MAX query returned no record at all, so no number can be assigned.
      if(progr==-1){
        throw new Exception(new StringBuffer(ver).append(" insert(privata) - ERRORE CALCOLO PROGRESSIVO ").toString());
      }
      dbr.put("ass_progr_tar", new Integer(progr));
      // The progressive is also written back to h, so queryKey below and the later steps of
      // insertTariffa find this exact row.
      h.put("ass_progr_tar", new Integer(progr));
    }
    dbc.writeRecord(dbr);
    dbr = queryKey(dbc, h, false);

    return dbr;
  }

  /**
   * Reads one rsa_asstar row by its six key fields from h. With decodifiche true, it also adds
   * desc_con, con_tipute, desc_conto, desc_conto_soc_usl, desc_cc, stato_lettura and the tariff's
   * desc_tar, tar_sansoc and tar_totale. A missing progressive, or any failure while reading or
   * decoding, becomes SQLException.
   */
  public ISASRecord queryKey(ISASConnection dbc, Hashtable h, boolean decodifiche) throws DBRecordChangedException,
      ISASPermissionDeniedException, SQLException {
    System.out.println(new StringBuffer(ver).append(" queryKey(privata) H == ").append(h.toString()).toString());
    String codice = null;
    String cartella = null;
    String tariffa = null;
    String dataric = null;
    String datint = null;
    String progr = null;
    try {
      codice = (String) h.get("ass_codist");
      cartella = (String) h.get("n_cartella");
      tariffa = (String) h.get("ass_codtar");
      dataric = (String) h.get("ass_datric");
      datint = (String) h.get("ass_datint");
      // ass_progr_tar is the only key read through toString, because insert stores it as an
      // Integer; without it, the read throws and is reported as a missing key.
      progr = h.get("ass_progr_tar").toString();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).
                         append(" queryKey(privata) - manca la chiave primaria ").
                         append(e).
                         toString());
      throw new SQLException(new StringBuffer(ver).append(" queryKey(privata) Errore: manca la chiave primaria").toString());
    }
    try {
      String myselect = new StringBuffer("SELECT").append(" * FROM rsa_asstar ").append(
          "WHERE  ass_progr_tar = ").append(progr).append(" AND ").append(" ass_codist = '").append(codice).
          append("' AND ").append(" n_cartella = ").append(cartella).append(" AND ").
          append(" ass_codtar = '").append(tariffa).append("' AND ").append(" ass_datric = ").
          append(dbc.formatDbDate(dataric)).append(" AND ").append(" ass_datint = ").append(
          dbc.formatDbDate(datint)).toString();
      ISASRecord dbr = dbc.readRecord(myselect);
      // Decodes are added only on request and only when the row exists; otherwise the plain
      // record, or null, is returned.
      if (dbr != null && decodifiche) {
        if (dbr.get("ass_codcon") != null && !dbr.get("ass_codcon").equals("")) {
          // The contribution is looked up with the caller's h, so h must hold eco_codice,
          // eco_centrocosto, ass_datint and ass_codcon.
          ISASRecord contrib = getFromContrib(dbc, h);
          dbr.put("desc_con", contrib.get("con_descri").toString());
          if (contrib.get("con_tipute") != null) {
            dbr.put("con_tipute", contrib.get("con_tipute").toString());
          }
          else {
            // con_tipute is set to "!!" when the contribution has no user type.
            dbr.put("con_tipute", "!!");
          }
        }
        else {
          dbr.put("desc_con", " ");
        }
        dbr.put("desc_conto",
                getConto(dbc, (String) ISASUtil.getObjectField(dbr, "eco_codice", 'S'),
                         (String) ISASUtil.getObjectField(dbr, "eco_centrocosto", 'S')));

        // The second account is decoded only when the caller's h carries a tar_sansoc value.
        if(ISASUtil.valida(new StringBuffer().append(h.get("tar_sansoc")).toString())){
          dbr.put("desc_conto_soc_usl",
                  getConto(dbc, (String) ISASUtil.getObjectField(dbr, "eco_codice_soc_usl", 'S'),
                           (String) ISASUtil.getObjectField(dbr, "eco_centrocosto", 'S')));
        }

        dbr.put("desc_cc",
                ISASUtil.getDecode(dbc, "rsa_centrocosto", "codice",
                                   (String) ISASUtil.getObjectField(dbr, "eco_centrocosto", 'S'), "descrizione"));

        // Callers may pass stato_lettura; without it, the row is marked "A".
        if (h.containsKey("stato_lettura")) {
          dbr.put("stato_lettura", h.get("stato_lettura").toString());
        }
        else {
          dbr.put("stato_lettura", "A");
        }
        // The tariff is matched on institute, code and the start date in ass_dattar from h.
        // tar_totale comes from rsa_tariffe and the other fields from rsa_tipo_tariffa.
        String selTar = new StringBuffer("SELECT tt.*, t.tar_totale ").
            append("FROM rsa_tariffe t,  rsa_tipo_tariffa tt ").append("WHERE ").append(
            "t.tar_codice = tt.tar_codice AND ").append("t.tar_codist='").append( (String) h.get("ass_codist")).
            append("' AND ").append("t.tar_codice='").append(h.get("ass_codtar")).append("' AND ").
            append("t.tar_datini=").append( (dbc.formatDbDate( (String) h.get("ass_dattar")))).toString();
        System.out.println(new StringBuffer(ver).
                           append(" queryKey(privata) - seltar == ").append(selTar).toString());
        ISASRecord dbTar = dbc.readRecord(selTar);
        if (dbTar != null) {
          dbr.put("desc_tar", (String) dbTar.get("tar_descri"));
          dbr.put("tar_sansoc",dbTar.get("tar_sansoc").toString());
          if(dbTar.get("tar_totale")!=null){
            // tar_totale is cast to Double here; any other runtime type ends in the catch as
            // SQLException.
            dbr.put("tar_totale", ((Double)dbTar.get("tar_totale")).toString());
          }
        }
      }
      return dbr;
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" ERRORE queryKey(privata)").append(e).toString());
      throw new SQLException(new StringBuffer(ver).append(" ERRORE queryKey(privata) ").append(e).toString());
    }
  }

  /**
   * Returns eco_descri for the account and cost centre, taking the first row of the query sorted
   * by eco_anno descending, which is the most recent year. It returns "NON DEFINITO" when no row
   * matches. A permission error is rethrown as it is, and any other failure becomes SQLException.
   */
  public String getConto(ISASConnection dbc, String codiceConto, String codiceCC) throws SQLException,
      ISASPermissionDeniedException {
    String desc = "NON DEFINITO";
    try {
      String myselect = new StringBuffer(" SELECT e.* ,e.eco_descri ").
          append(
          "FROM rsa_economici e WHERE  e.eco_codice = '").append(codiceConto).append("' AND ").append(
          " e.eco_centrocosto = '").append(codiceCC).append("' ").append("ORDER BY e.eco_anno DESC").toString();
      System.out.println(new StringBuffer(ver).append(" getConto()  - ").append(myselect).toString());
      ISASRecord dbrConto = dbc.readRecord(myselect);
      if (dbrConto != null) {
        desc = dbrConto.get("eco_descri").toString();
      }
      return desc;
    }
    catch (ISASPermissionDeniedException e) {
      System.out.println(new StringBuffer(ver).
                         append(" ISASPermissionDeniedException - ERRORE getConto() ").
                         append(e).toString());
      throw e;
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" ERRORE getConto() ").append(e).toString());
      throw new SQLException(new StringBuffer(ver).append(" ERRORE getConto() ").append(e).toString());
    }
  }

  /**
   * Reads the rsa_contributi row for the year of ass_datint, the account, the cost centre and the
   * contribution code in h. It returns null when no row matches. A missing field, or a start date
   * the year can't be taken from, becomes SQLException.
   */
  public ISASRecord getFromContrib(ISASConnection dbc, Hashtable h) throws SQLException {
    System.out.println(new StringBuffer(ver).append(" getFromContrib() -- H == ").append(h.toString()).toString());
    String codiceConto = null;
    String codiceCC = null;
    String datint = null;
    String codContrib = null;
    String anno = null;
    try {
      codiceConto = h.get("eco_codice").toString();
      codiceCC = h.get("eco_centrocosto").toString();
      datint = h.get("ass_datint").toString();
      codContrib = h.get("ass_codcon").toString();
      anno = new StringBuffer().append(dtutil.getAnno(datint)).toString();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).
                         append(" getFromContrib() - manca la chiave primaria ").append(e).toString());
      throw new SQLException(new StringBuffer(ver).append(" getFromContrib() Errore: manca la chiave primaria").
                             toString());
    }
    try {
      String myselect = new StringBuffer(" SELECT * FROM rsa_contributi ").
          append("WHERE  eco_anno = '").append(anno).append("' AND ").append(
          " eco_codice = '").append(codiceConto).append("' AND ").append(" eco_centrocosto = '").append(codiceCC).
          append("' AND ").append(" con_codice = '").append(codContrib).append("' ").toString();
      System.out.println(new StringBuffer(ver).append(" getFromContrib()  - ").append(myselect).toString());
      return dbc.readRecord(myselect);
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" ERRORE getFromContrib() ").append(e).toString());
      throw new SQLException(new StringBuffer(ver).append(" ERRORE getFromContrib() ").append(e).toString());
    }
  }

  //    selectProgressivo(h):
  private int selectProgressivo(ISASConnection dbc, Hashtable h) throws DBRecordChangedException,
      ISASPermissionDeniedException, SQLException {
    System.out.println(new StringBuffer(ver).append(" selectProgressivo() - H == ").append(h.toString()).toString());
    String codice = null;
    String cartella = null;
    String tariffa = null;
    String dataric = null;
    String datint = null;
    try {
      codice = (String) h.get("ass_codist");
      cartella = (String) h.get("n_cartella");
      tariffa = (String) h.get("ass_codtar");
      dataric = (String) h.get("ass_datric");
      datint = (String) h.get("ass_datint");
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).
                         append(" selectProgressivo() - manca la chiave primaria ").append(e).toString());
      throw new SQLException("Errore: manca la chiave primaria");
    }
    try {

      String sel = new StringBuffer(" SELECT MAX(ass_progr_tar) numero FROM rsa_asstar ").
          append("WHERE  n_cartella = ").
          append(cartella).
          append(" AND ass_codist = '").
          append(codice).
          append("' ").
          append(" AND ass_datric = ").
          append(dbc.formatDbDate(dataric)).
          append(" AND ass_datint = ").
          append(dbc.formatDbDate(datint)).
          append(" AND ass_codtar = '").
          append(tariffa).
          append("' ").toString();
      ISASRecord dbr = dbc.readRecord(sel);
      if (dbr == null) {
        return -1;
      }
      else {
        if (!dbr.getHashtable().containsKey("numero")) {
          return 0;
        }
        else {
          int n = Integer.parseInt(dbr.get("numero").toString());
          n = n + 1;
          return n;
        }
      }
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" ERRORE selectProgressivo() ").append(e).toString());
      throw new SQLException(new StringBuffer("Errore selectProgressivo() ").append(e).toString());
    }
  }

  //  controllaPresenze
  public void controllaPresenze(ISASConnection dbc, Hashtable h) throws Exception {
    System.out.println(new StringBuffer(ver).append(" controllaPresenze() -- ").append(h.toString()).toString());
    try {
      String n_cartella = h.get("n_cartella").toString();
      String dataric = h.get("ass_datric").toString();
      String ist = h.get("ass_codist").toString();
      String codtar = h.get("ass_codtar").toString();
      String dataini = h.get("ass_datint").toString();
      // The discharge date, or 31 December of the start year, caps how late a matching presence
      // may start.
      String ric_datdim = getDataDim(dbc, h);

      String tipoist = ISASUtil.getDecode(dbc, "rsa_tipo_tariffa", "tar_codice", codtar, "tar_tipoist");
      String org = ISASUtil.getDecode(dbc, "rsa_tipo_tariffa", "tar_codice", codtar, "tar_org_mod");
      h.put("cod_org_mod", org);

      // A match must start no earlier than the admission date, no later than the tariff start or
      // the discharge cap, and either have no end date or end on or after the tariff start.
      String sel = new StringBuffer("SELECT * FROM rsa_presenza_istituto ").
          append("WHERE n_cartella = ").append(n_cartella).append(" AND cod_istituto = '").append(ist).append("' ").
          append("AND cod_tipoist = '").append(tipoist).append("' ").append(" AND data_inizio <= ").append
          (dbc.formatDbDate(dataini)).append
          (" AND data_inizio>=").
          append(dbc.formatDbDate(dataric)).
          append(" AND data_inizio<=").
          append(dbc.formatDbDate(ric_datdim)).
          append(" AND (data_fine IS NULL OR data_fine >= ").append(
          dbc.formatDbDate(dataini)).append(") ").toString();

      System.out.println(new StringBuffer(ver).append(" controllaPresenze() - selPresenze ").append(sel).toString());
      ISASRecord rec = dbc.readRecord(sel);
      // A new presence is created only when none covers the new start; an existing one is left as
      // it is.
      if (rec == null) {
        String selGG = new StringBuffer(" SELECT * FROM rsa_giorni_istituto ").
            append("WHERE cod_istituto = '").append(ist).append("' ").append(" AND cod_tipoist = '").append(tipoist).
            append("' ").toString();
        System.out.println(new StringBuffer(ver).append(" controllaPresenze() - selGG ").append(selGG).toString());

        ISASCursor cur = dbc.startCursor(selGG);
        boolean aggiornaPosti_ = false;

        // A null cursor leads to creating the institute's place and day rows. The cursor is then
        // opened again below so that it sees any rows just written.
        if (cur == null) {
          inserisciGiorniPostiIst(dbc, h);
        } else {
          cur.close();
        }
        cur = dbc.startCursor(selGG);

        if (cur != null) {
            ISASRecord newGG = dbc.newRecord("rsa_presenza_istituto");
            Hashtable hashGG = new Hashtable();
            hashGG.put("lun", "N");
            hashGG.put("mar", "N");
            hashGG.put("mer", "N");
            hashGG.put("gio", "N");
            hashGG.put("ven", "N");
            hashGG.put("sab", "N");
            hashGG.put("dom", "N");
            Hashtable tradGG = calcolaGG.getHashIntToGiorni();
            // Each day listed for the institute and type switches its column to "S", and the
            // others stay "N". Example: rows for two weekdays set exactly those two columns to
            // "S".
            while (cur.next()) {
              ISASRecord recGG = cur.getRecord();
              String giornoap = recGG.get("giorno_sett").toString();
              hashGG.put(tradGG.get(giornoap), "S");
            }
            Enumeration eGG = hashGG.keys();
            while (eGG.hasMoreElements()) {
              String chiave = eGG.nextElement().toString();
              newGG.put(chiave, hashGG.get(chiave));
            }
            newGG.put("n_cartella", n_cartella);
            newGG.put("cod_istituto", ist);
            newGG.put("cod_tipoist", tipoist);
            // The presence starts on the tariff start date, not on the admission date.
            newGG.put("data_inizio", dataini);
            newGG.put("cod_org_mod", org);
            newGG.put("flag_valid", "S");

            // Called with no old day values, so every day marked "S" takes one place. The new
            // record has no sesso, so the counter used is posti_disp_m.
            aggiornaDispPosti(dbc, newGG.getHashtable(), null);
            dbc.writeRecord(newGG);
          cur.close();

        }

      }
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).append(" ERRORE controllaPresenze() - ").append(e).toString());
      throw e;
    }
  }

  /**
   * For each rsa_posti_istituto row of the institute, type and org, it maps giorno_sett to the day
   * column of h and moves that day's available-place counter by one. When ggVecchi is null, each
   * day marked "S" in h takes a place. Otherwise, only days whose value differs from ggVecchi
   * change: a new "S" takes a place and any other value frees one. Errors are logged and rethrown.
   */
  private void aggiornaDispPosti(ISASConnection dbc, Hashtable h, Hashtable ggVecchi) throws Exception {

    System.out.println(new StringBuffer(ver).append(" aggiornaDispPosti() -- H == ").append(h.toString()).toString());

    try {
      String sesso = null;
      if (h.containsKey("sesso")) {
        sesso = h.get("sesso").toString();
      }
      String org = h.get("cod_org_mod").toString();
      String ist = h.get("cod_istituto").toString();
      String tipoist = h.get("cod_tipoist").toString();

      Hashtable gg = calcolaGG.getHashIntToGiorni();

      String sel = new StringBuffer(" SELECT * FROM rsa_posti_istituto ").
          append(
          "WHERE cod_istituto = '").append(ist).append("' ").append(" AND cod_tipoist = '").append(tipoist).append(
          "' AND cod_org_mod = '").append(org).append("' ").append(" ORDER BY giorno_sett ").toString();

      System.out.println(new StringBuffer(ver).append(" aggiornaDispPosti() -- sel == ").append(sel).toString());

      ISASCursor cur = dbc.startCursor(sel);
      if (cur != null) {
        while (cur.next()) {
          ISASRecord r = cur.getRecord();
          if (r != null) {
            String g = r.get("giorno_sett").toString();
            String campoG = gg.get(g).toString();

            String selkey = new StringBuffer("SELECT * FROM rsa_posti_istituto ").
                append(
                "WHERE cod_istituto = '").append(ist).append("' AND cod_tipoist = '").append(tipoist).append("' ").
                append("AND cod_org_mod = '").append(org).append("' AND giorno_sett = ").append(g).toString();
            System.out.println(new StringBuffer(ver).
                               append(" queryKeyPosti == ").append(selkey).toString());

            // In change mode, only days whose flag differs from the old value move a counter.
            if (ggVecchi != null && ggVecchi.containsKey(campoG)) {
              System.out.println(new StringBuffer("UPDATEEEEEE giorno == ").append(campoG).toString());
              String pv = ggVecchi.get(campoG).toString();
              String pn = h.get(campoG).toString();
              System.out.println(new StringBuffer(" VALORE VECCHIO === ").append(pv).append(" VAL NUOVO == ").append(pn).toString());

              if (pn.compareTo(pv) != 0) {
                // The row is read again by its full key to get a record to update and write.
                ISASRecord rk = dbc.readRecord(selkey);
              if (rk != null) {
                  int disp = -1;

                  // The female counter is used only when sesso is "F" and the day row splits
                  // places by sex (flag_dist_sesso "S"); every other case uses posti_disp_m.
                  // Example: posti_disp_m 5 and a day switching to "S" give 4.
                  if (sesso != null && sesso.equals("F") && r.get("flag_dist_sesso").equals("S")) {
                    if (pn.equals("S")) {
                      disp = Integer.parseInt(rk.get("posti_disp_f").toString()) -1;
                    }
                    else {
                      disp = Integer.parseInt(rk.get("posti_disp_f").toString()) + 1;
                    }
                    rk.put("posti_disp_f", new Integer(disp));
                  }
                  else {
                    if (pn.equals("S")) {
                      disp = Integer.parseInt(rk.get("posti_disp_m").toString()) -1;
                    }
                    else {
                      disp = Integer.parseInt(rk.get("posti_disp_m").toString()) + 1;
                    }
                    rk.put("posti_disp_m", new Integer(disp));
                  }
                  System.out.println(new StringBuffer(ver).
                                     append(" aggiorno i posti con == ").
                                     append(rk.getHashtable().toString()).toString());
                  dbc.writeRecord(rk);
                }

              }
            }
            else if (ggVecchi == null && h.containsKey(campoG) && h.get(campoG).equals("S")) {
                System.out.println("INSERTTTTTT");
                ISASRecord rk = dbc.readRecord(selkey);
                  if (rk != null) {
                int disp = -1;

                if (sesso != null && sesso.equals("F") && r.get("flag_dist_sesso").equals("S")) {
                  disp = Integer.parseInt(rk.get("posti_disp_f").toString()) - 1;
                  rk.put("posti_disp_f", new Integer(disp));
                }
                else {
                  disp = Integer.parseInt(rk.get("posti_disp_m").toString()) - 1;
                  rk.put("posti_disp_m", new Integer(disp));
                }
                System.out.println(new StringBuffer(ver).
                                   append(" aggiorno i posti con == ").
                                   append(rk.getHashtable().toString()).toString());
                dbc.writeRecord(rk);
              }

            }
          }
        }
        cur.close();
      }
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).
                         append(" ERRORE == aggiornaDispPosti() - ").append(e).toString());
      throw e;
    }
  }

  /**
   * Creates the place rows of an institute for the type and org of the tariff in h, one per
   * weekday key of the map, all with zero places and flag_dist_sesso "N". For each of those days
   * it also creates an rsa_giorni_istituto row when one is missing. Errors are logged and
   * rethrown.
   */
  public void inserisciGiorniPostiIst(ISASConnection dbc, Hashtable h) throws Exception {

    System.out.println(new StringBuffer(ver).append(" inserisciGiorniPostiIst() -- H == ").append(h.toString()).toString());

    try {
      String ist = h.get("ass_codist").toString();
      String codtar = h.get("ass_codtar").toString();
      String tipoist = ISASUtil.getDecode(dbc, "rsa_tipo_tariffa", "tar_codice", codtar, "tar_tipoist");
      String org = ISASUtil.getDecode(dbc, "rsa_tipo_tariffa", "tar_codice", codtar, "tar_org_mod");
      String sel = new StringBuffer(" SELECT * FROM rsa_posti_istituto ").
          append("WHERE cod_istituto = '").append(ist).append("' AND ").append(" cod_tipoist = '").append(tipoist).
          append("' AND cod_org_mod = '").append(org).append("' ").toString();

      System.out.println(new StringBuffer(ver).append(" inserisciGiorniPostiIst() --  sel == ").append(sel).toString());

      ISASRecord rec = dbc.readRecord(sel);

      // This runs only when the institute has no place row for this type and org. If any such row
      // exists, nothing is created.
      if (rec == null) {
        Hashtable gg_appoggio = calcolaGG.getHashIntToGiorni();

        for (Enumeration enum_gg = gg_appoggio.keys(); enum_gg.hasMoreElements(); ) {
          String chiave = enum_gg.nextElement().toString();
          ISASRecord recPosti = dbc.newRecord("rsa_posti_istituto");
          recPosti.put("cod_istituto", ist);
          recPosti.put("cod_tipoist", tipoist);
          recPosti.put("cod_org_mod", org);
          recPosti.put("giorno_sett", chiave);
          recPosti.put("posti_f", new Integer(0));
          recPosti.put("posti_m", new Integer(0));
          recPosti.put("posti_disp_f", new Integer(0));
          recPosti.put("posti_disp_m", new Integer(0));
          recPosti.put("flag_dist_sesso", "N");

          System.out.println(new StringBuffer(ver).append(" inserisciGiorniPostiIst() --  REC POSTI ").append(recPosti.getHashtable().toString()).toString());
          dbc.writeRecord(recPosti);



          String selGG = new StringBuffer("SELECT * FROM rsa_giorni_istituto WHERE cod_istituto = '").
                         append(ist).
                         append("' AND cod_tipoist = '").
                         append(tipoist).
                         append("' AND giorno_sett = ").
                         append(chiave).
                         toString();

          // A day row is added only when it is missing, so existing rsa_giorni_istituto rows are
          // not duplicated.
          ISASRecord recGG = dbc.readRecord(selGG);
          if(recGG==null){
            ISASRecord recGiorni = dbc.newRecord("rsa_giorni_istituto");
            recGiorni.put("cod_istituto", ist);
            recGiorni.put("cod_tipoist", tipoist);
            recGiorni.put("giorno_sett", chiave);
            System.out.println(new StringBuffer(ver).append(" inserisciGiorniPostiIst() --  REC GIORNI ").append(recGiorni.getHashtable().toString()).toString());
            dbc.writeRecord(recGiorni);
          }
        }
      }
    }
    catch (Exception e) {
      System.out.println(new StringBuffer(ver).
                         append(" ERRORE inserisciGiorniPostiIst() -- ").append(e).toString());
      throw e;
    }
  }
  /**
   * Returns the discharge date (ric_datdim) of the rsa_ricoveri stay matching cartella, institute
   * and admission date in h. When the stay has no discharge date, or when no stay matches, it
   * returns the last day of the start year. Errors are logged and rethrown.
   */
  private String getDataDim(ISASConnection dbc, Hashtable h) throws Exception {
    try{
      // Example: a start date in year Y gives "Y-12-31" unless the stay has a discharge date.
      String datafine = new StringBuffer(String.valueOf(dtutil.getAnno(h.get("ass_datint")))).append("-12-31").
                        toString();
      String sel = new StringBuffer("select * from rsa_ricoveri where  n_cartella=")
          .append(h.get("n_cartella"))
          .append(" and ric_codist=").append("'").append(h.get("ass_codist")).append("'")
          .append(" and ric_datric=")
          .append(dbc.formatDbDate(h.get("ass_datric").toString()))
          .toString();

      ISASRecord dbr = dbc.readRecord(sel);
      // Only a non-null, non-empty discharge date replaces the year-end default.
      if(dbr!=null && dbr.get("ric_datdim")!=null && !dbr.get("ric_datdim").toString().equals("")){
        datafine = dbr.get("ric_datdim").toString();
      }

      return datafine;

    }catch(Exception e){
      System.out.println(new StringBuffer(ver).append(" aggiornaContoEconomico() - ").append(e).toString());
      throw e;
    }
  }
}
