/*
 * Reads and writes reassessment records of a case, stored in one of four tables chosen by a
 * location code. The code comes from h's ubicazione or, when that is blank, from the ADRSA_UBIC
 * entry of the conf table. Records are keyed by n_cartella, pr_data, id_caso and progr, with
 * tipouvg as an extra filter when the location is 3. insert and update copy every entry of h into
 * the record, write it and re-read it through queryKey; delete removes the record only if queryKey
 * finds it.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.ISASUtil;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;

public class GestRivalutazione {

  /**
   * Controls printError; with the value set here, every call to it prints.
   */
  private boolean mydebug = true;

  private NtfEveRivalutaz ntf_evRivalut = new NtfEveRivalutaz();

//////////////////////////////////////////////////////////////////////////
// RIVALUTAZIONE è figlia di PRESA IN CARICO
//////////////////////////////////////////////////////////////////////////

  public ISASRecord queryLastRivalutaz(ISASConnection dbc,Hashtable h) throws Exception {

    printError("queryLastRivalutaz " + h.toString());

    String tabella       = "";
    String myselect      = "";
    String data_progetto = "";
    String cartella      = "";
    String idCaso     = "";
    String tipouvg       = "";
    try {
      try {
          tabella = selezionaTabella(dbc, h);
          // The location is compared as the string "3", so an Integer 3 in h does not add the
          // tipouvg filter.
          if (h.get("ubicazione") != null && h.get("ubicazione").equals(Integer.toString(3))) {
            tipouvg = " and tipouvg = " + numerico(h.get("tipouvg"));
          }
          data_progetto=h.get("pr_data").toString();
          cartella     =numerico(h.get("n_cartella"));
          idCaso    =numerico(h.get("id_caso"));
      }
      catch (Exception e) {
        System.out.println("==== GestRivalutazione.queryLastRivalutaz(): manca ubicazione o chiave primaria === eccezione=[" + e + "] =====");
        throw e;
      }

      // Picks the row with the highest progr for the case. When the location is 3, the tipouvg
      // filter is applied both inside the MAX subquery and to the outer row.
      myselect = "SELECT * FROM " + tabella +" WHERE n_cartella = " + cartella
      + " AND pr_data = " + dbc.formatDbDate(data_progetto) +
      "AND id_caso = "+ idCaso+
      " AND progr IN ( SELECT MAX(a.progr) FROM " + tabella + " a WHERE "+
      "a. n_cartella = " + cartella + " AND a.pr_data = " + dbc.formatDbDate(data_progetto) +
      " AND a.id_caso = " + idCaso + tipouvg + " ) " + tipouvg;


      printError("queryLastRivalutaz: select -- " + tabella + " " + myselect);

      return dbc.readRecord(myselect);
    }
    catch (Exception e) {
      System.out.println("==== GestRivalutazione.queryKey()" + tabella + ": eccezione=[" + e + "] =====");
      throw e;
    }
  } //END query

  /**
   * Returns the single record matching the full key, or null when none exists.
   */
  public ISASRecord queryKey(ISASConnection dbc,Hashtable h) throws Exception {

    printError("queryKey " + h.toString());

    String tabella  = "";
    String myselect = "";
    String tipouvg  = "";

    try {
      try {
          tabella = selezionaTabella(dbc, h);
          if (h.get("ubicazione") != null && h.get("ubicazione").equals(Integer.toString(3))) {
            tipouvg = " and tipouvg = " + numerico(h.get("tipouvg"));
          }
      }
      catch (Exception e) {
        System.out.println("==== GestRivalutazione.queryKey(): manca ubicazione === eccezione=[" + e + "] =====");
        throw e;
      }

      // h must hold numeric n_cartella, id_caso and progr, and a pr_data; a missing one throws and
      // is logged and rethrown.
      myselect = "SELECT * FROM " + tabella + " WHERE n_cartella = " + numerico(h.get("n_cartella")) +
      " AND pr_data = " + dbc.formatDbDate(h.get("pr_data").toString()) +
      " AND id_caso = " + numerico(h.get("id_caso")) +
      " AND progr = "   + numerico(h.get("progr")) + tipouvg;

      printError("select -- " + tabella + " " + myselect);

      ISASRecord dbr = null;
      dbr = dbc.readRecord(myselect);

      return dbr;
    }
    catch (Exception e) {
      System.out.println("==== GestRivalutazione.queryKey()" + tabella + ": eccezione=[" + e + "] =====");
      throw e;
    }
  } //END query

  public ISASRecord insert(ISASConnection dbc,Hashtable h) throws Exception, CariException {

    printError("INSERT h = " + h.toString());

    String tabella = "";
    ISASRecord dba = null;

    try {

      try {
        tabella = selezionaTabella(dbc, h);
      }
      catch (Exception e) {
        System.out.println("==== GestRivalutazione.insert(): manca ubicazione === eccezione=[" + e + "] =====");
        throw e;
      }

      // The lookup uses h's current progr. A match is overwritten; otherwise a new record is
      // stamped with the connection's user as cod_op_ins.
      dba =  queryKey(dbc, h);
      if (dba == null) {
        dba = dbc.newRecord(tabella);
        dba.put("cod_op_ins", dbc.getKuser());
      }
      // Every entry of h is copied, including keys used only for routing such as ubicazione.
      Enumeration en = h.keys();
      String key = "";
      while (en.hasMoreElements()) {
        key = (String)en.nextElement();
        dba.put(key, h.get(key));
      }

      // tempo_t overrides the copied progr, so the row is written under tempo_t even when the
      // lookup used a different progr.
      dba.put("progr", h.get("tempo_t"));

      printError("****** insert VADO A SCRIVERE in " + tabella + " " + tabella + ": " + dba.getHashtable().toString());

      dbc.writeRecord(dba);

      // Aligns h's progr with the written key so the re-read below finds the new row; the caller's
      // table is changed.
      h.put("progr", h.get("tempo_t"));

      return queryKey(dbc, h);
    }
    catch (CariException e) {
      System.out.println("==== GestRivalutazione.insert(): eccezione in NOTIFICA EVENTO =[" + e + "] =====");
      throw e;
    }
    catch (Exception e) {
      System.out.println("==== GestRivalutazione.insert()" + tabella + ": eccezione=[" + e + "] =====");
      throw e;
    }
  } //END insert


  /**
   * Writes only when update_rivalutazione is "S". Otherwise it returns the existing record, or a
   * new unsaved one when none matches the key.
   */
  public ISASRecord update(ISASConnection dbc,Hashtable h)  throws Exception, CariException {

    printError("update -- " + h.toString());

    try {
      ISASRecord dbr = queryKey(dbc, h);

      if (dbr == null) {
        dbr = dbc.newRecord(selezionaTabella(dbc, h));
      }

      if (h.containsKey("update_rivalutazione") && (h.get("update_rivalutazione").equals("S"))) {

          Enumeration e = h.keys();
          while (e.hasMoreElements()) {
            String chiave = e.nextElement().toString();
            dbr.put(chiave, h.get(chiave));
          }

          printError("update, record che scrivo: " + dbr.getHashtable().toString());

          dbc.writeRecord(dbr);

        // Re-read by key after the write so the result reflects the stored row.
        ISASRecord dbr1 = queryKey(dbc, h);

        printError("DBR (update)" + dbr1.getHashtable().toString());

        return dbr1;
      }

      printError("DBR (no update)" + dbr.getHashtable().toString());

      return dbr;
    }
    catch (CariException e) {
      System.out.println("==== GestRivalutazione.update(): eccezione in NOTIFICA EVENTO =[" + e + "] =====");
      throw e;
    }
    catch (DBRecordChangedException e) {
      System.out.println("==== GestRivalutazione.update(): eccezione=[" +e + "] =====");
      throw e;
    }
    catch (ISASPermissionDeniedException e) {
      System.out.println("==== GestRivalutazione.update(): eccezione=[" +e + "] =====");
      throw e;
    }
    catch (Exception e) {
      System.out.println("==== GestRivalutazione.update(): eccezione=[" +e + "] =====");
      throw e;
    }
  } //END update



  /**
   * If no record matches the key, it returns without error.
   */
  public void delete(ISASConnection dbc,Hashtable h) throws Exception {
    printError("delete");

    try {
      ISASRecord dbr = queryKey(dbc, h);
      if (dbr!=null)
        dbc.deleteRecord(dbr);
    }
    catch (DBRecordChangedException e) {
      System.out.println("==== GestRivalutazione.delete(): eccezione=[" +e + "] =====");
      throw e;
    }
    catch (ISASPermissionDeniedException e) {
      System.out.println("==== GestRivalutazione.delete(): eccezione=[" +e + "] =====");
      throw e;
    }
    catch (Exception e) {
      System.out.println("==== GestRivalutazione.delete(): eccezione=[" +e + "] =====");
      throw e;
    }
  } //END delete




//Private


  private String selezionaTabella(ISASConnection dbc, Hashtable h) throws Exception {

    // Mapping: 0 to m_rivalutazione, 1 to rt_rivalutazione, 3 to rp_rivalutazione, and 4 through 7
    // to rl_rivalutazione. Any other code, including 2, is logged and returns an empty name.
    String tab = "";

    int ubi = -1;
    // A non-numeric ubicazione in h throws NumberFormatException here instead of falling back to
    // conf.
    if (h.get("ubicazione") != null && !h.get("ubicazione").toString().trim().equals("")) {
      ubi = Integer.parseInt(h.get("ubicazione").toString());
    }
    else {
      ubi = getUbicazioneFromConf(dbc);
    }

    switch (ubi) {
      case 0:
        tab = "m_rivalutazione";
        break;
      case 1:
        tab = "rt_rivalutazione";
        break;
      case 3:
        tab = "rp_rivalutazione";
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        tab = "rl_rivalutazione";
        break;
      default:
        System.out.println("==== GestPresaCarico.selezionaTabella(): ubicazione NON DEFINITA =[" + ubi + "] =====");
    }

    return tab;

  } //END selezionaTabella

  /**
   * Returns -1 when the conf value is not an integer; selezionaTabella then treats it as
   * undefined.
   */
  private int getUbicazioneFromConf(ISASConnection dbc)
                                         throws Exception {
    int ret = -1;

    String ubicazione =
           ISASUtil.getDecode(dbc, "conf", "conf_key", "ADRSA_UBIC", "conf_txt");
    try {
      ret = Integer.parseInt(ubicazione);
    }
    catch(NumberFormatException e) {
      e.printStackTrace();
    }

    return ret;

  } // END getUbicazioneFromConf

  private void printError(String msg) {
    if (mydebug)
      System.out.println("GestRivalutazione: " + msg);
  }

  private String numerico(Object valore) {
    // Same conversion as in GestErogazione: trimmed text through BigDecimal, for example "007"
    // becomes "7". Null or non-numeric input throws.
    return new BigDecimal(valore.toString().trim()).toPlainString();
  }

} //END class
