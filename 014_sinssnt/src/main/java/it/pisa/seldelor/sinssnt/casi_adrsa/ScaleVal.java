/*
 * Reads the latest record of each clinical assessment scale for a patient folder (n_cartella),
 * duplicates those records, and turns their scores into totals, bands and an isogravity level.
 * Which scale tables are read, and which output fields receive each scale's date, nome and score,
 * come from the active tab_schede rows loaded by getTabSchede. Nearly every reader goes through
 * getMaxScala and writes its findings into an ISASRecord supplied by the caller. The puauvm_schede
 * table, keyed by folder, pr_data, pr_progr and id_scheda, is a fallback source for editable
 * scores.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Gestioni relative a TAB_SCHEDE e alle tabelle dei dati clinici (tutte le schede)
 *
 */
public class ScaleVal {

  private NumberDateFormat ndf = new NumberDateFormat();
  private EveUtils eveUtl = new EveUtils();

  /**
   * Gate for mySystemOut; it is initialised to true and no method here reassigns it, so every
   * mySystemOut message is printed.
   */
  private boolean myDebug = true;
  /**
   * Label put at the start of the exception and debug lines the methods print.
   */
  private String nomeEJB = "ScaleVal";

  /**
   * Suffix added to a scheda's id_scheda to form the key of its version flag in output records;
   * id_scheda 7 gives the key 7_flg_new.
   */
  public final String EXTENS_NM_FLD_FLGVERSION = "_flg_new";

  /**
   * Log prefix used by getScaleMax: the text 2- followed by the runtime class name, so a subclass
   * logs under its own name.
   */
  private String ver = new StringBuffer().append("2-").append(getClass().getName()).toString();

  /**
   * Keys of each Hashtable that inserisciDettaglioScheda adds to the detail vector, holding the
   * scale date, its nome value, its score and the scheda description.
   */
  public static final String CTS_DATA_SCALA = "dt_scalaa";
  public static final String CTS_NOME_SCALA = "nm_scalaa";
  public static final String CTS_PUNTEGGIO_SCALA = "punt_scalaa";
  public static final String CTS_TITOLO_SCHEDA = "_descr_scheda_val";//descrizione della scheda utilizzata nel report valutazione
  /**
   * Input flag key: getScaleMaxPerT copies it from the request hash into the output record, and
   * getScaleMax reads it back from there to decide whether to build the vector stored under the
   * next key.
   */
  public static final String CTS_DETTAGLIO_SCHEDE_ERRATE = "_det_schede_err";
  public static final String CTS_DETTAGLIO_SCHEDE_ERRATE_ELEMENTI = "det_schede_err_vett";






  public ScaleVal() {}




  /**
   * Overload
   */
  public ISASRecord getScaleMaxPerT(ISASConnection dbc, Hashtable h)
    throws Exception {							
    // The shorter forms pass null for the missing upper and lower date bounds.
    return getScaleMaxPerT(dbc, h, null);		
  }  												

  public ISASRecord getScaleMaxPerT(ISASConnection dbc, Hashtable h, String dtRif)
    throws Exception {							
    return getScaleMaxPerT(dbc, h, dtRif, null);
  }  										

  /**
   * Legge punteggi e date MAX per tutte le scale messe nella tabella TAB_SCHEDE 
   */
  public ISASRecord getScaleMaxPerT(ISASConnection dbc, Hashtable h, String dtMax, String dtMin)
    throws Exception {					

    try{													

      // h must not be null, because its toString runs before any other read of it.
      mySystemOut(new StringBuffer("getScaleMaxPerT dtMax,dtMin - h=[").append(h.toString()).append("]").toString());

      String cartella = (String)h.get("n_cartella");
      String pr_data = "";
      if (h.get("pr_data") != null)
	pr_data = h.get("pr_data").toString();
      String pr_progr = (String)h.get("pr_progr");
      String tempoT = (String)h.get("tempo_t");
      String dtChiusCasoPrec = (String)h.get("dtchius_casoprec");
      String tipoOp = (String)h.get("tipo_oper");
      // all_field counts as true only for the text S after trimming; any other value, or none,
      // gives false.
      boolean isConAllFld = h.get("all_field") != null && ((String)h.get("all_field")).trim().equals("S");
      String nmTabScala = (String)h.get("nmTabScala");

      // The result record carries both the echoed request keys and every scale field getScaleMax
      // writes into it.
      ISASRecord dbr = dbc.newRecord("puauvm");

      // Copying the detail flag into dbr is what turns detail collection on, because getScaleMax
      // reads the flag from this record, not from h.
      if(h != null && h.get(CTS_DETTAGLIO_SCHEDE_ERRATE) != null)
    	  dbr.put(CTS_DETTAGLIO_SCHEDE_ERRATE, h.get(CTS_DETTAGLIO_SCHEDE_ERRATE));


      // Scales are read only when pr_data is present; with a blank pr_data the caller gets back
      // just the echoed request keys.
      if (pr_data != null && !pr_data.trim().equals("")) {
	// When conf key RFC115_6 reads SI, the lower bound is dtMin, possibly replaced by the latest
	// tempo_t 0 pr_data_puac on or before it; otherwise dtMin is ignored and the lower bound is
	// dtchius_casoprec.
	if (ISASUtil.getDecode(dbc, "conf", "conf_key", "RFC115_6", "conf_txt").equals("SI")) {
	  dtMin = getMinPuaDtReg(dbc, cartella, tempoT, dtMin);
	  getScaleMax(dbc, dbr, cartella, pr_data, pr_progr, dtMin != null ? dtMin : null, dtMax != null ? dtMax : null, tempoT, tipoOp, isConAllFld, nmTabScala);
	} else {
	  getScaleMax(dbc, dbr, cartella, pr_data, pr_progr, dtChiusCasoPrec, dtMax, tempoT, tipoOp, isConAllFld, nmTabScala); 
	}
      }

      // Request keys are echoed whether or not scales were read; tipo_oper and nmTabScala only
      // when they were supplied.
      dbr.put("n_cartella", cartella);
      dbr.put("pr_data", pr_data);
      dbr.put("pr_progr", pr_progr);
      dbr.put("tempo_t", tempoT);
      if (tipoOp != null)
	dbr.put("tipo_oper", tipoOp);
      if (nmTabScala != null)
	dbr.put("nmTabScala", nmTabScala);

      return dbr;

    }catch(Exception e) {
      // Errors are printed and rethrown unchanged, the pattern used throughout this class.
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getScaleMaxPerT(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }


  /**
   * Finds the latest pr_data_puac among the folder's tempo_t 0 puauvm rows dated on or before
   * dtMin and returns it as the new lower bound. The lookup runs only for a non-blank tempoT other
   * than 0 and a non-blank dtMin; otherwise dtMin comes back unchanged. A failing query returns
   * null, which leaves getMaxScala with no lower date bound at all.
   */
  private String getMinPuaDtReg(ISASConnection dbc, String cartella, String tempoT, String dtMin) throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {
    if (tempoT != null && !tempoT.trim().equals("") && !tempoT.trim().equals("0") && dtMin != null && !dtMin.trim().equals("")) {
      try {
	// numeroSql throws on a non-numeric folder number, and the catch below turns that into a null
	// result too.
	String sql = new StringBuffer().append("select max(pr_data_puac) pr_data_puac from puauvm where tempo_t = 0 and n_cartella = ").append(numeroSql(cartella)).append(" and pr_data_puac <= ").append(dbc.formatDbDate(dtMin)).toString();
	ISASRecord dbr = dbc.readRecord(sql);
	// Without a row or a date the original bound is kept.
	if (dbr == null || dbr.get("pr_data_puac") == null)
	  return dtMin;
	return (dbr.get("pr_data_puac").toString());
      } catch (Exception e) {
	System.out.println(new StringBuffer().append("Errore in getMinPuaDtReg, dtMin = ").append(dtMin).toString());
	return null;
      }	
    } else {  
      return dtMin;
    }    		
  }



  /**
   * The shorter overloads fill the missing trailing arguments with null or false and end in the
   * full getScaleMax.
   */
  public void getScaleMax(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtSkVal, String strProgr, String strDtIni, String strDtFin, String tempoT) 
    throws Exception {

    getScaleMax(dbc, dbr, strNAssistito, strDtSkVal, strProgr, strDtIni, strDtFin, tempoT, null);

  }


  public void getScaleMax(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtSkVal, String strProgr, String strDtIni, String strDtFin, String tempoT, String tipoOp) 
    throws Exception {

    getScaleMax(dbc, dbr, strNAssistito, strDtSkVal, strProgr, strDtIni, strDtFin, tempoT, tipoOp, false);

  }


  /** 
   * Cerca il max di ogni scala dal nome scala in poi e lo scrive nell'hash di output
   */
  public void getScaleMax(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtSkVal, String strProgr, String strDtIni, String strDtFin, String tempoT, String tipoOp, boolean allFld)
    throws Exception {

    getScaleMax(dbc, dbr, strNAssistito, strDtSkVal, strProgr, strDtIni, strDtFin, tempoT, tipoOp, allFld, null);

  }





  /**
   * For every active scheda, optionally narrowed by operator type and by one scale table, finds
   * the latest scale row in the date range and writes its date, nome, score and version flag into
   * dbr under the field names the scheda row gives. When no scale row is found, schede with an
   * editable score fall back to puauvm_schede. When all four isogravity tables are among the
   * schede it also stores liv_isogravita_calc, and with the detail flag set it stores a vector
   * describing each scored scale.
   */
  public void getScaleMax(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtSkVal, String strProgr, String strDtIni, String strDtFin, String tempoT, String tipoOp, boolean allFld, String nmTabScala)
    throws Exception {													

    String punto = new StringBuffer().append(ver).append(" getScaleMax ").toString();
    ISASRecord dbrMaxScala = null;
    Hashtable hFiltri = null;

    boolean dettaglioSchedeFuoriIntervallo = false;							   


    try
    {									
      // Only filters actually supplied go into hFiltri; with neither, getTabSchede receives null
      // and returns every active scheda.
      if (tipoOp != null)
	{
	  hFiltri = new Hashtable();
	  hFiltri.put("tipo_oper", tipoOp);
	}
      if (nmTabScala != null)
	{
	  if (hFiltri == null)
	    hFiltri = new Hashtable();
	  hFiltri.put("nmTabScala", nmTabScala);
	}

      Vector vettTS = getTabSchede(dbc, hFiltri);		
      // A null vector means no scheda can be read, so the method returns before touching dbr.
      if (vettTS == null)									
      {
        System.out.println(new StringBuffer().append(punto).append("getScaleMax: TAB_SCHEDE non configurata!!!").toString());
	return;
      }


      
      // The flag is read from dbr itself, so a caller other than getScaleMaxPerT enables detail by
      // putting _det_schede_err into the record beforehand; a null dbr is read as an empty hash,
      // which gives false.
      dettaglioSchedeFuoriIntervallo = ISASUtil.getvaloreBoolean(dbr != null? dbr.getHashtable() : new Hashtable(), CTS_DETTAGLIO_SCHEDE_ERRATE);
      
      int contaScIsoGrav = 0;										
      Enumeration en = vettTS.elements();
      
      String descrizioneScheda = "";
      
      Vector schedeFuoriIntervallo = new Vector();
      
      while(en.hasMoreElements())
      {
        ISASRecord dbrTS = (ISASRecord) en.nextElement();				
        // Each tab_schede row names the output fields for its scale; these toString calls throw if
        // campo_data, campo_nome, campo_punteggio or fl_punteggio is null.
        String nmFldData = dbrTS.get("campo_data").toString();		
        String nmFldNome = dbrTS.get("campo_nome").toString();		
        String nmFldPunt = dbrTS.get("campo_punteggio").toString();	
        String flag_punteggio = dbrTS.get("fl_punteggio").toString();
        
        descrizioneScheda = ISASUtil.getValoreStringa(dbrTS, "descrizione");

        // Only fl_punteggio S enables the puauvm_schede fallback below.
        boolean isPuntEditable = flag_punteggio != null && flag_punteggio.trim().equals("S");

        String nmFldFlagVersione = new StringBuffer().append(dbrTS.get("id_scheda").toString()).append(this.EXTENS_NM_FLD_FLGVERSION).toString();
        
        // The tipouvg filter depends on the campo_nome text, checked in order: containing siad
        // restricts to tipouvg 1, else containing far restricts to 2, 3, 4 (placed verbatim inside
        // an IN list), else no tipouvg filter; a name containing both substrings takes the siad
        // branch.
        if (nmFldNome.indexOf("siad") != -1) 
    		dbrMaxScala = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, new StringBuffer().append(dbrTS.get("tabella")).toString(), "1");
        else if(nmFldNome.indexOf("far") != -1)  
        	dbrMaxScala = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, new StringBuffer().append(dbrTS.get("tabella")).toString(), "2, 3, 4");
        else 
        	dbrMaxScala = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, new StringBuffer().append(dbrTS.get("tabella")).toString());
        
        // The fallback needs a non-blank pr_progr because it is part of the puauvm_schede key;
        // getPuauvmSchede renames that row's columns to data, nome and the score field, so the
        // code below treats it like a scale row.
        if (dbrMaxScala == null && isPuntEditable && strProgr != null && !strProgr.trim().equals("")) {
        	//Nel caso di assenza di una scala, prendo quella compilata nella puauvm_schede
        	dbrMaxScala = getPuauvmSchede(dbc, strNAssistito, strDtSkVal, strProgr, new StringBuffer().append(dbrTS.get("id_scheda")).toString(), nmFldPunt);
        }
        
        if(dbrMaxScala != null)
        {		
          // With allFld every column of the found row is copied first, so the date, nome and score
          // puts that follow win on any shared key.
          if (allFld == true)
          {
            Hashtable h_maxScala = dbrMaxScala.getHashtable();
            Enumeration en1 = h_maxScala.keys();
            while (en1.hasMoreElements())
            {
               String keyE = (String) en1.nextElement();
               dbr.put(keyE, h_maxScala.get(keyE));
            }
          }

          String nomeScala = (String) dbrMaxScala.get("nome");
          // dtScala is the string form from ISASUtil.getValoreStringa, used only in the detail
          // entry, while the date field gets the java.sql.Date itself; the cast throws if data
          // holds another type.
          String dtScala = ISASUtil.getValoreStringa(dbrMaxScala, "data");
          
          dbr.put(nmFldData, (java.sql.Date) dbrMaxScala.get("data"));
          dbr.put(nmFldNome, nomeScala);
          
          // The score is written only when it is an Integer or a Double; a null or any other
          // numeric type fails both tests, so score, version flag and detail entry are all skipped
          // while date and nome stay written.
          if(dbrMaxScala.get(nmFldPunt) instanceof java.lang.Integer) {
        	  Integer punteggioScala = dbrMaxScala.get(nmFldPunt) != null ? (Integer) dbrMaxScala.get(nmFldPunt) : new Integer(0);
              dbr.put(nmFldPunt, punteggioScala);
              // flg_new_version must be an Integer or null for this cast; it lands under id_scheda
              // plus _flg_new.
              dbr.put(nmFldFlagVersione, (Integer) dbrMaxScala.get("flg_new_version"));
              
              if(dettaglioSchedeFuoriIntervallo) {
            	  // The entry is added only when the scheda has a description, a check made inside
            	  // inserisciDettaglioScheda.
            	  inserisciDettaglioScheda(schedeFuoriIntervallo, nomeScala, dtScala, punteggioScala, descrizioneScheda);
              }
          }
          else if(dbrMaxScala.get(nmFldPunt) instanceof java.lang.Double) {
        	  Double punteggioScala = dbrMaxScala.get(nmFldPunt) != null ? (Double) dbrMaxScala.get(nmFldPunt) : new Double(0);
              dbr.put(nmFldPunt, punteggioScala);
              dbr.put(nmFldFlagVersione, (Integer) dbrMaxScala.get("flg_new_version"));
              
              if(dettaglioSchedeFuoriIntervallo) {
            	  inserisciDettaglioScheda(schedeFuoriIntervallo, nomeScala, dtScala, punteggioScala, descrizioneScheda);
              }
          }          
        }

        // Counts schede whose table is one of the four isogravity tables; only a count of exactly
        // four triggers the level calculation after the loop, so a filter that leaves fewer of
        // them out skips it.
        contaScIsoGrav += checkScxIsoGr(new StringBuffer().append(dbrTS.get("tabella")).toString());
      }

      //Se sono presenti tutte e quattro le scale di isogravita' calcolo il livello
         if (contaScIsoGrav == 4)
         {
            // liv_isogravita_calc stays an empty string when getLivIsoGravita returns -1 because a
            // score is missing; 0, meaning no band matched, is written as 0.
            String livRet = "";
           Integer livIsoGr  = getLivIsoGravita(dbc, strNAssistito, strDtIni, strDtFin, tempoT);
           if (livIsoGr != null && livIsoGr.intValue() >= 0)
           {
             livRet = livIsoGr.toString();
           }
           dbr.put("liv_isogravita_calc", livRet);
         }
      
      // The vector is stored even when empty, so a caller that asked for detail finds the key
      // whenever the loop completes.
      if(dettaglioSchedeFuoriIntervallo) {
    	  dbr.put(CTS_DETTAGLIO_SCHEDE_ERRATE_ELEMENTI, schedeFuoriIntervallo);
      }

    } catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getScaleMax(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }

			
  /**
   * Builds one detail map with the scale date, nome, description and score and appends it; a
   * scheda whose description fails ISASUtil.valida adds nothing. The Double overload below is
   * identical apart from the score type.
   */
  private void inserisciDettaglioScheda(Vector schedeFuoriIntervallo, String nomeScala, String dtScala, Integer punteggioScala, String descrizioneScheda) {
	  Hashtable datiSchedaFuoriIntervallo = new Hashtable();
	    
	    if(ISASUtil.valida(descrizioneScheda)) {
	    	datiSchedaFuoriIntervallo.put(ScaleVal.CTS_DATA_SCALA, dtScala);
	    	datiSchedaFuoriIntervallo.put(ScaleVal.CTS_NOME_SCALA, nomeScala);
	    	datiSchedaFuoriIntervallo.put(ScaleVal.CTS_TITOLO_SCHEDA, descrizioneScheda);
	    	datiSchedaFuoriIntervallo.put(ScaleVal.CTS_PUNTEGGIO_SCALA, punteggioScala);
	    	
	    	schedeFuoriIntervallo.add(datiSchedaFuoriIntervallo);
	    }
  }
  
  private void inserisciDettaglioScheda(Vector schedeFuoriIntervallo, String nomeScala, String dtScala, Double punteggioScala, String descrizioneScheda) {
	  Hashtable datiSchedaFuoriIntervallo = new Hashtable();
	    
	    if(ISASUtil.valida(descrizioneScheda)) {
	    	datiSchedaFuoriIntervallo.put(ScaleVal.CTS_DATA_SCALA, dtScala);
	    	datiSchedaFuoriIntervallo.put(ScaleVal.CTS_NOME_SCALA, nomeScala);
	    	datiSchedaFuoriIntervallo.put(ScaleVal.CTS_TITOLO_SCHEDA, descrizioneScheda);
	    	datiSchedaFuoriIntervallo.put(ScaleVal.CTS_PUNTEGGIO_SCALA, punteggioScala);
	    	
	    	schedeFuoriIntervallo.add(datiSchedaFuoriIntervallo);
	    }
	  
  }



  /**
   * Leggo descr scheda, punteggio e data di tutte le scale
   */
  public Vector getTabSchede(ISASConnection dbc) 
    throws Exception {								

    // These overloads pass null for the fl_punteggio value, the filter map, or both.
    return getTabSchede(dbc, null, null);
  }  								



  public Vector getTabSchede(ISASConnection dbc, String flagPunt) 
    throws Exception {								

    return getTabSchede(dbc, flagPunt, null);
  }  								


  public Vector getTabSchede(ISASConnection dbc, Hashtable hFiltri)
    throws Exception {									

    return getTabSchede(dbc, null, hFiltri);
  }  								


  /**
   * Returns the active tab_schede rows (fl_attivo S) ordered by descrizione, narrowed by an
   * optional fl_punteggio value, an operator type matched through tab_schede_cont.sc_tipo_op, and
   * a scale table name. Filter values are quoted with quotaSql, so an apostrophe in them cannot
   * end the literal.
   */
  public Vector getTabSchede(ISASConnection dbc, String flagPunt, Hashtable hFiltri) 
    throws Exception {								

    Vector vett = null;
    boolean done = false;
    ISASCursor dbcur = null;
    try
    {
      boolean conCritTpOper = hFiltri != null && hFiltri.get("tipo_oper") != null;
      String critTpOper = "";
      // The comma join to tab_schede_cont and its id_scheda condition are added together; a scheda
      // with several matching sc_tipo_op rows appears once per matching row.
      if (conCritTpOper)
	critTpOper = new StringBuffer().append(" AND s.id_scheda = t.id_scheda AND t.sc_tipo_op = ").append(quotaSql(hFiltri.get("tipo_oper"))).toString();		
      // Both sides are lower-cased, so MyTable and mytable select the same scheda.
      boolean conCritScSingola = hFiltri != null && hFiltri.get("nmTabScala") != null;
      String critScSingola = "";
      if (conCritScSingola)
	critScSingola = new StringBuffer().append(" AND LOWER(s.tabella) = ").append(quotaSql(hFiltri.get("nmTabScala").toString().toLowerCase())).toString();		

      String critPunt = "";
      if (flagPunt != null && !flagPunt.trim().equals(""))
	critPunt = new StringBuffer().append(" AND s.fl_punteggio = ").append(quotaSql(flagPunt)).toString();	

      String sel = new StringBuffer().append("SELECT s.* FROM tab_schede s").append(conCritTpOper ? ", tab_schede_cont t" : "").append(" WHERE s.fl_attivo = 'S'").append(critPunt).append(critTpOper).append(critScSingola).append(" ORDER BY s.descrizione").toString();
      // done marks that the cursor was closed on the normal path; the finally block closes it only
      // when an exception came first, and a failure there is just printed.
      dbcur = dbc.startCursor(sel);											
      vett = dbcur.getAllRecord();
      dbcur.close();
      done = true;
      return vett;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getTabSchede(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }finally{
      try{
	if(!done && dbcur != null)dbcur.close();
      }catch(Exception e2){
	System.out.println(e2);
      }
    }
  }



  /**
   * Cerca l'ultimo record di una qualsiasi scala
   */
  public ISASRecord getMaxScala(ISASConnection dbc, String strNAssistito, String strDtIni, String strDtFin, String tempoT, String nmTab) 
    throws Exception										          {

    // The six-argument form applies no tipouvg filter.
    return getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, nmTab, null);
  }		



  /**
   * Returns the folder's row at the latest date of one scale table, or whatever readRecord gives
   * when nothing matches. The subquery takes MAX of the date column over the folder's rows inside
   * the optional bounds, tempo_t and tipouvg list; the outer query selects the folder's row
   * carrying that date. Blank or null filters are dropped, so with none at all this is simply the
   * folder's newest row.
   */
  public ISASRecord getMaxScala(ISASConnection dbc, String strNAssistito, String strDtIni, String strDtFin, String tempoT, String nmTab, String tipouvg) 
    throws Exception										          {

    try{
      String nmFldData = "data";
      String aliasDtVar = "";

      // Tables with hosp_data use it as the date column; the next check still overrides it when
      // the table lacks data but has data_variazione, and in that case the value is aliased as
      // data so callers find the date under that key.
      if (EveUtils.existsFldInTab(dbc, nmTab, "hosp_data")) {
	nmFldData = "hosp_data";
	aliasDtVar = ", a.hosp_data hosp_data";
      }

      if (!EveUtils.existsFldInTab(dbc, nmTab, "data") && EveUtils.existsFldInTab(dbc, nmTab, "data_variazione")) {
	nmFldData = "data_variazione";
	aliasDtVar = ", a.data_variazione data";
      }

      String critDtIni = "";
      // Both bounds are inclusive and rendered by dbc.formatDbDate, so the strings must be in a
      // form it accepts.
      if (strDtIni != null && !strDtIni.trim().equals(""))
	critDtIni = new StringBuffer().append(" AND b.").append(nmFldData).append(" >= ").append(dbc.formatDbDate(strDtIni)).toString();
      String critDtFine = "";
      if (strDtFin != null && !strDtFin.trim().equals(""))
	critDtFine = new StringBuffer().append(" AND b.").append(nmFldData).append(" <= ").append(dbc.formatDbDate(strDtFin)).toString(); 
      String critTempoT = "";
      if (tempoT != null && !tempoT.trim().equals(""))
	critTempoT = new StringBuffer().append(" AND b.tempo_t = ").append(numeroSql(tempoT)).toString();	

      String critTipouvg = "";
      // tipouvg is inserted as raw text inside IN (...), so it may be a comma-separated list such
      // as the 2, 3, 4 that getScaleMax passes.
      if (tipouvg != null && !tipouvg.trim().equals(""))
	critTipouvg = new StringBuffer().append(" AND b.tipouvg IN (").append(tipouvg).append(")").toString();	

      // Only n_cartella and the date link the outer row to the subquery, so the tempo_t and
      // tipouvg filters act only through which date is the maximum.
      String sel = new StringBuffer().append("SELECT a.*").append(aliasDtVar).append(" FROM ").append(nmTab).append(" a").append(" WHERE a.n_cartella = ").append(numeroSql(strNAssistito)).append(" AND a.").append(nmFldData).append(" IN (SELECT MAX(b.").append(nmFldData).append(") FROM ").append(nmTab).append(" b").append(" WHERE b.n_cartella = a.n_cartella").append(critDtIni).append(critDtFine).append(critTempoT).append(critTipouvg).append(")").toString();
      System.out.println(new StringBuffer().append("=================SCALEVAL: GETMAXSCALA query:").append(sel).append(" ==================").toString());

      return dbc.readRecord(sel);
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getMaxScala 2(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }		
	


  /**
   * Controllo se esiste la scheda sulla puauvm_schede
   */
  public ISASRecord getPuauvmSchede(ISASConnection dbc, String strNAssistito, String strDtSkVal, String strProgr, String idScheda, String nmFldPunt) 
   throws Exception
  {

    try{

      String sel = getSelPuauvmSchede(dbc, strNAssistito, strDtSkVal, strProgr, idScheda);
      ISASRecord dbrPS = dbc.readRecord(sel);
      // A found row is given the keys a scale row would have: data from pr_data_scheda, nome from
      // pr_nome and the scheda's score field from pr_punteggio1_num, which must be an Integer or
      // null for the cast.
      if (dbrPS != null) {
        dbrPS.put("data", (Date) dbrPS.get("pr_data_scheda"));
        dbrPS.put("nome", (String) dbrPS.get("pr_nome"));
        dbrPS.put(nmFldPunt, (Integer) dbrPS.get("pr_punteggio1_num"));
      }

      return dbrPS;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPuauvmSchede(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }		
	

  /**
   * Scorre vettore di hash
   */
  public void scriviAllPuauvmSchede(ISASConnection dbc, String strNAssistito, String strDtSkVal, String strProgr, Vector vettHScale) 
   throws Exception
  {

    // Writes one puauvm_schede row per Hashtable in vector order; an exception stops the loop, and
    // rows written before it are not undone here.
    for (int k = 0; k < vettHScale.size(); k++)
    {
      Hashtable hSc = (Hashtable) vettHScale.elementAt(k);
      scriviPuauvmSchede(dbc, strNAssistito, strDtSkVal, strProgr, hSc);
    }    
  }  
                                                  

  /** 
    * Inserisce il record x la scala specifica in puauvm_schede
    */
   public void scriviPuauvmSchede(ISASConnection dbc, String strNAssistito, String strDtSkVal, String strProgr, Hashtable hScala) 
     throws Exception
   {

     try{
       // The hash must carry id_scheda as a String; it is both the lookup key and the value forced
       // onto the row.
       String idScheda = (String) hScala.get("id_scheda");
       String sel = getSelPuauvmSchede(dbc, strNAssistito, strDtSkVal, strProgr, idScheda);
       // An existing row with the same four-part key is updated in place, otherwise a new one is
       // created, so a repeated call rewrites the same row.
       ISASRecord dbrPS = dbc.readRecord(sel);
       if (dbrPS == null)
         dbrPS = dbc.newRecord("puauvm_schede");
       Enumeration enu = hScala.keys();
       while (enu.hasMoreElements())
       {
         String key = (String) enu.nextElement();
         dbrPS.put(key, hScala.get(key));
       }
       // Key columns are set after the copy, so a hash that also contains them cannot redirect the
       // write to another key.
       dbrPS.put("n_cartella", strNAssistito);
       dbrPS.put("pr_data", strDtSkVal);
       dbrPS.put("pr_progr", strProgr);
       dbrPS.put("id_scheda", idScheda);
       dbc.writeRecord(dbrPS);
     }catch(Exception e){
       System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".scriviPuauvmSchede(): eccezione=[").append(e).append("] =====").toString());
       throw e;
     }
   }		


   /**
    * Select per puauvm_schede
    */
   private String getSelPuauvmSchede(ISASConnection dbc, String strNAssistito, String strDtSkVal, String strProgr, String idScheda)
   {
     // The numeric keys go through numeroSql, which throws NumberFormatException for a non-numeric
     // value, and pr_data through dbc.formatDbDate.
     return new StringBuffer().append("SELECT * FROM puauvm_schede WHERE n_cartella = ").append(numeroSql(strNAssistito)).append(" AND pr_data = ").append(dbc.formatDbDate(strDtSkVal)).append(" AND pr_progr = ").append(numeroSql(strProgr)).append(" AND id_scheda = ").append(numeroSql(idScheda)).toString();
   }


   /**
    * Cancella tutta PUAUVM_SCHEDE per n_cartella + data + progr
    */
  public void cancPuauvmSchede(ISASConnection dbc, Hashtable h, ISASCursor dbcur)
    throws Exception
  {
    try{
      // h must hold n_cartella, pr_data and pr_progr; a missing one throws NullPointerException
      // here.
      String numCartella = h.get("n_cartella").toString();
      String pr_data = h.get("pr_data").toString();
      String pr_progr = h.get("pr_progr").toString();
      String myselect = new StringBuffer().append("SELECT * FROM puauvm_schede").append(" WHERE n_cartella = ").append(numeroSql(numCartella)).append(" AND pr_data = ").append(dbc.formatDbDate(pr_data)).append(" AND pr_progr = ").append(numeroSql(pr_progr)).toString();

      mySystemOut(new StringBuffer().append("cancPuauvmSchede - myselect=[").append(myselect).append("]").toString());

      // The dbcur argument is reused as a local variable; assigning it here does not change the
      // caller's cursor reference.
      dbcur = dbc.startCursor(myselect);
      Vector vdbr = dbcur.getAllRecord();
      if(dbcur != null)dbcur.close();

      if (vdbr != null && vdbr.size() > 0)
      {
        for(int i=0;i<vdbr.size();i++)
        {
          ISASRecord dbrec = (ISASRecord)vdbr.elementAt(i);
          if(dbrec != null)
          {
            // Each listed row is re-read by adding its id_scheda to the same query and then
            // deleted, one row per read.
            String mysel = new StringBuffer().append(myselect).append(" AND id_scheda = ").append(dbrec.get("id_scheda")).toString();
            ISASRecord dbcont = dbc.readRecord(mysel);
            dbc.deleteRecord(dbcont);
          }
        }
      }

    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".cancPuauvmSchede(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }                                                    




  /**
   * Overload
   */
  public ISASRecord prendiDateMax(ISASConnection dbc, ISASRecord dbr, String cart, String data, Object data_ch) 
    throws Exception										   
  {
    return prendiDateMax(dbc, dbr, cart, data, data_ch, null);

  }

  public ISASRecord prendiDateMax(ISASConnection dbc, ISASRecord dbr, String cart, String data, Object data_ch, String tipoOp)
    throws Exception
  {
    return prendiDateMax(dbc, dbr, cart, data, data_ch, tipoOp, null);
  }



  /**
   * Prende le date MAX di tutte le scale in TAB_SCHEDE, eventualmente filtrate
   * per tipo operatore e per singola scala (nmTabScala)
   */
  public ISASRecord prendiDateMax(ISASConnection dbc, ISASRecord dbr, String cart, String data, Object data_ch, String tipoOp, String nmTabScala)
    throws Exception										   

  {
    try{								
      Hashtable hFiltri = null;
      if (tipoOp != null)
      {
        hFiltri = new Hashtable();
        hFiltri.put("tipo_oper", tipoOp);
      }
      if (nmTabScala != null)
      {
        if (hFiltri == null)
          hFiltri = new Hashtable();
        hFiltri.put("nmTabScala", nmTabScala);
      }

      // Filters are built as in getScaleMax; the vector is enumerated directly, so a null from
      // getTabSchede throws here.
      Vector v = getTabSchede(dbc, hFiltri);
      Enumeration en = v.elements();
      while (en.hasMoreElements())
      {
        ISASRecord dbrTabSchede = (ISASRecord) en.nextElement();
        // The lower bound is data, the upper bound data_ch and there is no tempo_t filter, so the
        // newest row across all tempo_t values in the range is used; data_ch must be a String or
        // null or the cast throws.
        ISASRecord dbrScala = getMaxScala(dbc, cart, data, (String)data_ch, null, dbrTabSchede.get("tabella").toString());
        if (dbrScala != null){
          // The date goes in as its toString text under the scheda's campo_data and the version
          // flag under id_scheda plus _flg_new; absent values leave those keys unset.
          if (dbrScala.get("data") != null)
            dbr.put(dbrTabSchede.get("campo_data").toString(), dbrScala.get("data").toString());
          if (dbrScala.get("flg_new_version") != null)
            dbr.put(new StringBuffer().append(dbrTabSchede.get("id_scheda").toString()).append(EXTENS_NM_FLD_FLGVERSION).toString(), dbrScala.get("flg_new_version").toString());
        }
      }

      return dbr;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".prendiDateMax(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }		



  /**
   * Duplica i max record di una scala
   */
  public void duplicaMaxRec(ISASConnection mydbc, String nmTab, String cart,  String dtDup, String codOper, String tempoT) 
    throws Exception										            
  {
    boolean done = false;
    ISASCursor dbcur = null;
    try{

      // Copies each folder row sitting at the table's latest date, whatever its tempo_t, into a
      // new row dated dtDup, setting operator, nome from operatori, data_test and tempo_t and
      // clearing the modification fields.
      String nmFldData = "data";
      String aliasDtVar = "";

      if (!EveUtils.existsFldInTab(mydbc, nmTab, "data") && EveUtils.existsFldInTab(mydbc, nmTab, "data_variazione")) {
	nmFldData = "data_variazione";
	aliasDtVar = ", a.data_variazione data";
      }


      String myselect = new StringBuffer().append("SELECT a.*").append(aliasDtVar).append(" FROM ").append(nmTab).append(" a").append(" WHERE a.n_cartella = ").append(numeroSql(cart)).append(" AND a.").append(nmFldData).append(" IN (SELECT MAX(b.").append(nmFldData).append(") FROM ").append(nmTab).append(" b").append(" WHERE b.n_cartella = a.n_cartella)").toString();

      mySystemOut(new StringBuffer().append("duplicaRecord - myselect=[").append(myselect).append("]").toString());

      dbcur = mydbc.startCursor(myselect);

      // A cursor with no rows skips the loop; after the loop the cursor is closed and done is set,
      // so finally does not close it again.
      if (dbcur != null && dbcur.getDimension() > 0)
      {
        while (dbcur.next())
        {
          ISASRecord dbrCorrente = dbcur.getRecord();
          if (dbrCorrente != null && dbrCorrente.get("data") != null)
          {
            // maxData is java.sql.Date text in yyyy-mm-dd form, so dtDup must use that form for
            // the check to see that the latest row is already on dtDup; dtDup must not be null,
            // since trim is called on it.
            String maxData = ((java.sql.Date) dbrCorrente.get("data")).toString();
            if (!dtDup.trim().equals("") && !dtDup.trim().equals(maxData))
            {
              // The new record starts as a copy of every column of the current row, including any
              // data alias, before the listed fields are overwritten.
              ISASRecord dbrNuovo = mydbc.newRecord(nmTab);

              Hashtable hDatiRec = dbrCorrente.getHashtable();
              Enumeration enuK = hDatiRec.keys();
              while (enuK.hasMoreElements())
              {
                String eK = (String) enuK.nextElement();
                dbrNuovo.put(eK, hDatiRec.get(eK));
              }   
              dbrNuovo.put(nmFldData, dtDup);
              dbrNuovo.put("cod_operatore", codOper);

              // The stored nome is cognome, a space, then nome of operator codOper, each as
              // ISASUtil.getDecode returns it.
              String cognome = ISASUtil.getDecode(mydbc, "operatori", "codice", codOper, "cognome"); 
              String nome = ISASUtil.getDecode(mydbc, "operatori", "codice", codOper, "nome"); 

              dbrNuovo.put("nome", new StringBuffer().append(cognome).append(" ").append(nome).toString());
              dbrNuovo.put("data_test", dtDup);
              dbrNuovo.put("operatore_mod", "");
              dbrNuovo.put("mod_data", "");
              // tempoT must parse as an int, or new Integer throws NumberFormatException after the
              // copy is built but before it is written.
              dbrNuovo.put("tempo_t", new Integer(tempoT));
              mydbc.writeRecord(dbrNuovo);
            }
          }
        }
      }
      if (dbcur != null)
        dbcur.close();
      done = true;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".duplicaMaxRec(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }finally{
      try{
        if(!done && dbcur != null)dbcur.close();
      }catch(Exception e2){
        System.out.println(e2);
      }
    }
  }		



  /**
   * Duplica i max record di una scala x tipouvg
   */
  public void duplicaMaxRec(ISASConnection mydbc, String nmTab, String cart,  String dtDup, String codOper, String tempoT, String tipouvg)     throws Exception {
    
    boolean done = false;
    ISASCursor dbcur = null;

    try{

      String nmFldData = "data";
      String aliasDtVar = "";

      if (!EveUtils.existsFldInTab(mydbc, nmTab, "data") && EveUtils.existsFldInTab(mydbc, nmTab, "data_variazione")) {
	nmFldData = "data_variazione";
	aliasDtVar = ", a.data_variazione data";
      }


      // Same copy as the overload above but limited to rows of one tipouvg, with MAX taken within
      // that tipouvg; the copy gets blank nome and data_test and the given tipouvg, which, like
      // tempoT, must parse as an int.
      String myselect = new StringBuffer().append("SELECT a.*").append(aliasDtVar).append(" FROM ").append(nmTab).append(" a").append(" WHERE a.n_cartella = ").append(numeroSql(cart)).append(" AND a.tipouvg = ").append(numeroSql(tipouvg)).append(" AND a.").append(nmFldData).append(" IN (SELECT MAX(b.").append(nmFldData).append(") FROM ").append(nmTab).append(" b").append(" WHERE b.n_cartella = a.n_cartella").append(" AND b.tipouvg = a.tipouvg)").toString();

      mySystemOut(new StringBuffer().append("duplicaRecord - myselect=[").append(myselect).append("]").toString());

      dbcur = mydbc.startCursor(myselect);

      if (dbcur != null && dbcur.getDimension() > 0)
      {
        while (dbcur.next())
        {
          ISASRecord dbrCorrente = dbcur.getRecord();
          if (dbrCorrente != null && dbrCorrente.get("data") != null)
          {
            String maxData = ((java.sql.Date) dbrCorrente.get("data")).toString();
            if (!dtDup.trim().equals("") && !dtDup.trim().equals(maxData))
            {
              ISASRecord dbrNuovo = mydbc.newRecord(nmTab);

              Hashtable hDatiRec = dbrCorrente.getHashtable();
              Enumeration enuK = hDatiRec.keys();
              while (enuK.hasMoreElements())
              {
                String eK = (String) enuK.nextElement();
                dbrNuovo.put(eK, hDatiRec.get(eK));
              }   
              dbrNuovo.put(nmFldData, dtDup);
              dbrNuovo.put("cod_operatore", codOper);

              dbrNuovo.put("nome", "");
              dbrNuovo.put("data_test", "");
              dbrNuovo.put("tempo_t", new Integer(tempoT));
              dbrNuovo.put("tipouvg", new Integer(tipouvg));
              dbrNuovo.put("operatore_mod", "");
              dbrNuovo.put("mod_data", "");
              mydbc.writeRecord(dbrNuovo);
            }
          }
        }
      }
      if (dbcur != null)
        dbcur.close();
      done = true;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".duplicaMaxRec(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }finally{
      try{
        if (!done && dbcur != null)
          dbcur.close();
      }catch(Exception e2){
        System.out.println(e2);
      }
    }
  }		




  /**
   * Duplica i max record di una scala x numero versione
   */
  public void duplicaMaxRecVers(ISASConnection mydbc, String nmTab, String cart,  String dtDup, String codOper, String tempoT, String nVers) 
    throws Exception										            
  {
    boolean done = false;
    ISASCursor dbcur = null;
    try{

      String nmFldData = "data";
      String aliasDtVar = "";

      if (!EveUtils.existsFldInTab(mydbc, nmTab, "data") && EveUtils.existsFldInTab(mydbc, nmTab, "data_variazione")) {
	nmFldData = "data_variazione";
	aliasDtVar = ", a.data_variazione data";
      }


      // Same row selection as the first duplicaMaxRec; only the fields stamped on the copy differ.
      String myselect = new StringBuffer().append("SELECT a.*").append(aliasDtVar).append(" FROM ").append(nmTab).append(" a").append(" WHERE a.n_cartella = ").append(numeroSql(cart)).append(" AND a.").append(nmFldData).append(" IN (SELECT MAX(b.").append(nmFldData).append(") FROM ").append(nmTab).append(" b").append(" WHERE b.n_cartella = a.n_cartella)").toString();

      mySystemOut(new StringBuffer().append("duplicaMaxRecVers - myselect=[").append(myselect).append("]").toString());

      dbcur = mydbc.startCursor(myselect);

      if (dbcur != null && dbcur.getDimension() > 0)
      {
        while (dbcur.next())
        {
          ISASRecord dbrCorrente = dbcur.getRecord();
          if (dbrCorrente != null && dbrCorrente.get("data") != null)
          {
            String maxData = ((java.sql.Date) dbrCorrente.get("data")).toString();
            if (!dtDup.trim().equals("") && !dtDup.trim().equals(maxData))
            {
              ISASRecord dbrNuovo = mydbc.newRecord(nmTab);

              Hashtable hDatiRec = dbrCorrente.getHashtable();
              Enumeration enuK = hDatiRec.keys();
              while (enuK.hasMoreElements())
              {
                String eK = (String) enuK.nextElement();
                dbrNuovo.put(eK, hDatiRec.get(eK));
              }   
              dbrNuovo.put(nmFldData, dtDup);
              dbrNuovo.put("cod_operatore", codOper);

              // The copy records codOper as operator and modifier, dtDup as data_test and
              // mod_data, and nVers as flg_new_version; codOper ABC gives the nome - ABC -. nVers
              // and tempoT must parse as ints.
              dbrNuovo.put("nome", new StringBuffer().append("- ").append(codOper).append(" -").toString());
              dbrNuovo.put("data_test", dtDup);
              dbrNuovo.put("operatore_mod", codOper);
              dbrNuovo.put("mod_data", dtDup);
              dbrNuovo.put("tempo_t", new Integer(tempoT));
              dbrNuovo.put("flg_new_version", new Integer(nVers));
              mydbc.writeRecord(dbrNuovo);
            }
          }
        }
      }
      if (dbcur != null)
        dbcur.close();
      done = true;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".duplicaMaxRecVers(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }finally{
      try{
        if(!done && dbcur != null)dbcur.close();
      }catch(Exception e2){
        System.out.println(e2);
      }
    }
  }		



  /**
   * Duplica i max record di tutte le scale 
   * dbc, h, vers
   */
  public void duplicaAllScale(ISASConnection dbc, Hashtable h)
    throws Exception									     
  {
    try{			
      System.out.println(new StringBuffer().append(nomeEJB).append(".duplicaAllScale(): HASH INPUT: h=[").append(h.toString()).append("]").toString());
      String strNAssistito = (String) h.get("n_cartella");
      String strDtDup = (String) h.get("data_dupl");
      String codOper = (String) h.get("cod_operatore");
      String tempoT = (String) h.get("tempo_t");
      String vers = (String) h.get("num_vers");

      ISASRecord dbrTS = null;
      String nmTab = null;

      // The copy of h is the filter map, so tipo_oper and nmTabScala in h narrow which scale
      // tables are duplicated.
      Hashtable h_dati = (Hashtable) h.clone();
      Vector vettTabSchede = getTabSchede(dbc, h_dati); 
      Enumeration en = vettTabSchede.elements();
      
      while (en.hasMoreElements())
      {
        dbrTS = (ISASRecord) en.nextElement();
        nmTab = (String) dbrTS.get("tabella");
        // Each scale table goes through duplicaMaxRecVers with the same folder, date, operator,
        // tempo_t and num_vers; a failure on one table stops the remaining ones.
        duplicaMaxRecVers(dbc, nmTab, strNAssistito, strDtDup, codOper, tempoT, vers);              			
      }	 			

    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".duplicaAllScale(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }		




  /**
   * Caso socio sanitario
   */
  public void getPuntSchedaSoc(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT) 
    throws Exception	
  {
    // Reads the latest row of five fixed social tables in the range and copies chosen columns into
    // dbr; a table without a row leaves its keys unset, and each column must hold the type its
    // cast names.
    try{
      ISASRecord dbrMaxAdeAmb = null; 
      ISASRecord dbrMaxCuraPers = null;
      ISASRecord dbrMaxCuraAmb = null;
      ISASRecord dbrMaxCuraRelaz = null;
      ISASRecord dbrMaxCBI = null;
	
      /**** Scala Adeamb ****/
      dbrMaxAdeAmb = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "sc_valsoc_adeamb");
      if(dbrMaxAdeAmb != null){
        dbr.put("rete_totale", (Integer) dbrMaxAdeAmb.get("rete_totale"));
        dbr.put("valeco_totale", (Integer) dbrMaxAdeAmb.get("valeco_totale"));
        dbr.put("conabi_totale", (Integer) dbrMaxAdeAmb.get("conabi_totale"));
        dbr.put("punteggio", (Integer) dbrMaxAdeAmb.get("punteggio"));
        dbr.put("rete_nonvalut", (String) dbrMaxAdeAmb.get("rete_nonvalut"));
        dbr.put("valeco_nonvalut", (String) dbrMaxAdeAmb.get("valeco_nonvalut"));
        dbr.put("conabi_nonvalut", (String) dbrMaxAdeAmb.get("conabi_nonvalut"));
        dbr.put("rete_parziale", (Integer) dbrMaxAdeAmb.get("rete_parziale")); 
        dbr.put("rete_parz_nonvalut", (String) dbrMaxAdeAmb.get("rete_parz_nonvalut"));
        dbr.put("conabi_parziale", (Integer) dbrMaxAdeAmb.get("conabi_parziale"));
        dbr.put("conabi_parz_nonvalut", (String) dbrMaxAdeAmb.get("conabi_parz_nonvalut"));
        dbr.put("punteggio_dom", (Integer) dbrMaxAdeAmb.get("punteggio_dom")); 
      }

      /**** Scala Sc_valsoc_persona ****/
      dbrMaxCuraPers = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "sc_valsoc_persona");
      if(dbrMaxCuraPers != null){
        // The persona indices are stored in tenths and are written as display text through
        // aggiustaPuntDec, so 45 becomes 4,5; the other tables' values stay Integers.
        dbr.put("indice_a", aggiustaPuntDec((Integer) dbrMaxCuraPers.get("indice_a")));
        dbr.put("indice_abc", aggiustaPuntDec((Integer) dbrMaxCuraPers.get("indice_abc")));
        dbr.put("indice_abcd", aggiustaPuntDec((Integer) dbrMaxCuraPers.get("indice_abcd")));
      }

      /**** Scala Sc_valsoc_ambiente ****/
      dbrMaxCuraAmb = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "sc_valsoc_ambiente");
      if(dbrMaxCuraAmb != null){
        dbr.put("amb_indice_a", (Integer) dbrMaxCuraAmb.get("amb_indice_a"));
        dbr.put("amb_indice_abc", (Integer) dbrMaxCuraAmb.get("amb_indice_abc"));
        dbr.put("amb_indice_abcd", (Integer) dbrMaxCuraAmb.get("amb_indice_abcd"));
      }

      /**** Scala Sc_valsoc_relazioni ****/
      dbrMaxCuraRelaz = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "sc_valsoc_relazioni");
      if(dbrMaxCuraRelaz != null){
        dbr.put("rel_indice_a", (Integer) dbrMaxCuraRelaz.get("rel_indice_a"));
        dbr.put("rel_indice_abc", (Integer) dbrMaxCuraRelaz.get("rel_indice_abc"));
        dbr.put("rel_indice_abcd", (Integer) dbrMaxCuraRelaz.get("rel_indice_abcd"));
      }

      /**** Scala Sc_cbi ****/
      dbrMaxCBI = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "sc_cbi");
      if(dbrMaxCBI != null){
        dbr.put("cbi_punt", (Integer) dbrMaxCBI.get("cbi_punt"));
      }
   
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPuntSchedaSoc(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   
  }


  /**
   * Legge i punteggi delle schede passate nel vettore
   */
  public void getPuntSchedeSocSan(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT, Vector vschede) 
    throws Exception	
  {
    try{
      if (vschede == null)
        return;

      // Each element must be a scheda record with tabella and campo_punteggio; the latest row's
      // score goes into dbr under that field, a null score is written as 0 and a missing row
      // leaves the field unset.
      Enumeration en = vschede.elements();

      while (en.hasMoreElements())
      {
        ISASRecord dbrS = (ISASRecord) en.nextElement();
        String tabella = dbrS.get("tabella").toString();
        String campo_punt = dbrS.get("campo_punteggio").toString();

        ISASRecord dbrSkL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, tabella);
        if (dbrSkL != null)
          dbr.put(campo_punt, (dbrSkL.get(campo_punt) != null ? (Integer) dbrSkL.get(campo_punt) : new Integer(0)));
      }

    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPuntSchedeSocSan(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }


  /**
   * Verifica se TUTTE le schede passate nel vettore sono state inserite
   * (scp_ucla, scp_exton_smith e scp_valutaz_san escluse)
   */
  public boolean isAllSkInserite(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT, Vector vschede) 
    throws Exception	
  {
    try{
      if (vschede == null)
        return false;

      Enumeration en = vschede.elements();
      // Every scheda is checked without stopping early; a null vector gives false, an empty one
      // true, and a missing row in scp_ucla, scp_exton_smith or scp_valutaz_san never makes the
      // result false.
      boolean allInserite = true;

      while (en.hasMoreElements())
      {
        ISASRecord dbrS = (ISASRecord) en.nextElement();
        String tabella = dbrS.get("tabella").toString();

        ISASRecord dbrSkL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, tabella);
        if (dbrSkL == null 
          && !tabella.equals("scp_ucla")
          && !tabella.equals("scp_exton_smith")
          && !tabella.equals("scp_valutaz_san")
        )
          allInserite = false;
      }

      return allInserite;

    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPuntSchedeSocSan(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }


  /**
   * Indica per ogni scheda del vettore in input se e' stata inserita
   * (campo "presenza" = "1" se presente, "0" altrimenti)
   */
  public void contaSchede(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT, Vector vschede) 
    throws Exception	
  {
    try{
      if (vschede == null)
        return;

      // The outcome is written into each scheda record of vschede itself, presenza 1 or 0, so the
      // caller reads it from the vector rather than from dbr.
      Enumeration en = vschede.elements();

      while (en.hasMoreElements())
      {
        ISASRecord dbrS = (ISASRecord) en.nextElement();
        String tabella = dbrS.get("tabella").toString();

        System.out.println(new StringBuffer().append("ScaleVal.contaSchede: DBR corrente - ").append(dbrS.getHashtable().toString()).toString());

        ISASRecord dbrSkL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, tabella);
        if (dbrSkL != null)
        {
          dbrS.put("presenza", "1");
          System.out.println(new StringBuffer().append("scheda non nulla").append(dbrSkL.getHashtable().toString()).toString());
        }   
        else
        {
          dbrS.put("presenza", "0");
          System.out.println("scheda nulla");
        }
      }

    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPuntSchedeSocSan(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }


  /**
   * Caso sanitario
   */
  public void getPuntSchedeSocSan(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT) 
    throws Exception	
  {
    try{
      ISASRecord dbrMaxADL = null; 
      ISASRecord dbrMaxIADL = null; 
      ISASRecord dbrMaxDMI = null; 
      ISASRecord dbrMaxDISCO = null; 
      ISASRecord dbrMaxSPMSQ = null; 
      ISASRecord dbrMaxCIRS = null; 
      ISASRecord dbrMaxCAB = null; 
      ISASRecord dbrMaxCAS = null; 
      ISASRecord dbrMaxCEC = null; 
      ISASRecord dbrMaxCFA = null; 
      ISASRecord dbrMaxAdico = null; 
	
      /**** Scala ADL_Barthel ****/
      dbrMaxADL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_adl_barthel");
      // The Barthel total is read from SCP_ADL_BARTHEL_PUNT and stored as scp_adl_punt; the same
      // table is read again further down for its funz and mob parts.
      if(dbrMaxADL != null){
        dbr.put("scp_adl_punt", (Integer) dbrMaxADL.get("SCP_ADL_BARTHEL_PUNT"));
      }
	
      /**** Scala IADL ****/
      dbrMaxIADL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_iadl");
      if(dbrMaxIADL != null){
        dbr.put("scp_iadl_punt", (Integer) dbrMaxIADL.get("scp_iadl_punt"));
      }
	
      /**** Scala DMI ****/
      dbrMaxDMI = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_dmi");
      if(dbrMaxDMI != null){
        dbr.put("scp_dmi_punt", (Integer) dbrMaxDMI.get("scp_dmi_punt"));
      }

      /**** Scala DISCO ****/
      dbrMaxDISCO = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_disco");
      if(dbrMaxDISCO != null){
        dbr.put("scp_disco_punt", (Integer)dbrMaxDISCO.get("scp_disco_punt"));
      } 

      /**** Scala SMQ ****/
      dbrMaxSPMSQ = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_spmsq");
      if(dbrMaxSPMSQ != null){
        dbr.put("scp_spmsq_punt", (Integer) dbrMaxSPMSQ.get("scp_spmsq_punt"));
      }

      /**** Scala CIRS ****/
      dbrMaxCIRS = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_cirs");
      if(dbrMaxCIRS != null){
        dbr.put("scp_cirs_punt", (Integer) dbrMaxCIRS.get("scp_cirs_punt"));
      }

      /**** Scala CAB ****/
      dbrMaxCAB = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_cab");
      if(dbrMaxCAB != null){
        // CAB, CAS and CFA are stored as bands that replace the raw score under the same key. CAB:
        // 0 gives 0, 1 to 5 gives 1, anything else gives 2, so a raw 7 is stored as 2. A null
        // score throws on intValue.
        int totale = 0;
        int cab = ((Integer)dbrMaxCAB.get("scp_cab_punt")).intValue();
        if (cab == 0)
        {
          totale += 0;
        }
        else if (cab >= 1 && cab <= 5)
        {
          totale++;
        }
        else {
          totale += 2;
        }
        dbr.put("scp_cab_punt", new Integer(totale));
      }
 
      /**** Scala CAS ****/
      dbrMaxCAS = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_cas");
      if(dbrMaxCAS != null){
        int totale = 0;
        // CAS bands: 0 to 2 gives 0, 3 to 7 gives 1, 8 to 12 gives 2, 13 to 17 gives 3, any other
        // value, negatives included, gives 4; a raw 10 is stored as 2.
        int cas = ((Integer)dbrMaxCAS.get("scp_cas_punt")).intValue();
        if (cas >= 0 && cas <= 2)
          totale += 0;
        else if (cas >= 3 && cas <= 7)
          totale++;
        else if (cas >= 8 && cas <= 12)
          totale += 2;
        else if (cas >= 13 && cas <= 17)
          totale += 3;
        else totale += 4;

        dbr.put("scp_cas_punt", new Integer(totale));
      }

      /**** Scala CEC ****/
      dbrMaxCEC = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_cec");
      if(dbrMaxCEC != null){
        dbr.put("scp_cec_punt", (Integer) dbrMaxCEC.get("scp_cec_punt"));
      }

      /**** Scala CFA ****/
      dbrMaxCFA = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_cfa");
      if(dbrMaxCFA != null){
        int totale = 0;
        // CFA bands: 0 gives 0, 1 to 6 gives 1, 7 to 12 gives 2, 13 to 16 gives 3, otherwise 4; a
        // raw 14 is stored as 3.
        int cfa = ((Integer)dbrMaxCFA.get("scp_cfa_punt")).intValue();
        if (cfa == 0)
          totale += 0;
        else if (cfa >= 1 && cfa <= 6)
          totale++;
        else if (cfa >= 7 && cfa <= 12)
          totale += 2;
        else if (cfa >= 13 && cfa <= 16)
          totale += 3;
        else totale += 4;

        dbr.put("scp_cfa_punt", new Integer(totale));
      }
	
      /**** Scala UCLA ****/
      ISASRecord dbrMaxScpUcla = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_ucla");
      if(dbrMaxScpUcla != null){
        dbr.put("scp_ucla_stress_tot", (Integer) dbrMaxScpUcla.get("scp_ucla_stress_tot"));
        dbr.put("scp_ucla_axb_tot", (Integer) dbrMaxScpUcla.get("scp_ucla_axb_tot"));
      }
	
      /**** Scala ADL_Barthel ****/
      ISASRecord dbrAdlBarthelFunz = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_adl_barthel");
      if(dbrAdlBarthelFunz != null){
        dbr.put("scp_adl_punt_funz", (Integer)dbrAdlBarthelFunz.get("scp_adl_punt_funz"));
        dbr.put("scp_adl_punt_mob",(Integer)dbrAdlBarthelFunz.get("scp_adl_punt_mob"));
      }
	
      /**** Scala ADICO ****/
      dbrMaxAdico = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_adico");
      if(dbrMaxAdico != null){
        dbr.put("scp_adico_punt", (Integer)dbrMaxAdico.get("scp_adico_punt"));
      }
   
   }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPuntSchedeSocSan(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   
  }
											




  public int getPunt28SocSan(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT)         throws Exception	                                                             
  {

    try{
      int totale = 0;

      // Adds the health and social totals; each helper writes its own keys too, so afterwards dbr
      // holds punteggio_28_san, punteggio_28_soc and punteggio_28, each also under a copy prefixed
      // by tempoT, such as 1_punteggio_28 for tempoT 1 (null_punteggio_28 for a null tempoT).
      totale += getPunt28San(dbc, dbr, strNAssistito, strDtIni, strDtFin, tempoT);
      totale += getPunt28Soc(dbc, dbr, strNAssistito, strDtIni, strDtFin, tempoT);

      dbr.put(new StringBuffer().append(tempoT).append("_punteggio_28").toString(), 
        new Integer(totale)
      );

      dbr.put("punteggio_28", new Integer(totale));

      return totale;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPunt28SocSan(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   

  }
  



  /**
   * Restituisce il punteggio totale del 28 
   * Quello sanitario
   */
  public int getPunt28San(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT)         throws Exception	                                                             
  {

    try{
      // Raw sum of IADL, DMI, SPMSQ, the two Barthel parts and ADICO from their latest rows; a
      // table without a row adds nothing, while a found row with a null score throws on intValue.
      int totale = 0;

      /**** Scala IADL ****/
      ISASRecord dbrMaxIADL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_iadl");
      if(dbrMaxIADL != null){
         int iadl = ((Integer)dbrMaxIADL.get("scp_iadl_punt")).intValue();
         totale += iadl;
      }

      /**** Scala DMI ****/
      ISASRecord dbrMaxDMI = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_dmi");
      if(dbrMaxDMI != null){
        totale += ((Integer)dbrMaxDMI.get("scp_dmi_punt")).intValue();
      }

      /**** Scala SMQ ****/
      ISASRecord dbrMaxSPMSQ = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_spmsq");
      if(dbrMaxSPMSQ != null){
         int spmsq = ((Integer)dbrMaxSPMSQ.get("scp_spmsq_punt")).intValue();
         totale += spmsq;
      }


      /**** Scala ADL_Barthel funz ****/
      ISASRecord dbrAdlBarthelFunz = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_adl_barthel");
      if(dbrAdlBarthelFunz != null){
        totale += ((Integer)dbrAdlBarthelFunz.get("scp_adl_punt_funz")).intValue();
        totale += ((Integer)dbrAdlBarthelFunz.get("scp_adl_punt_mob")).intValue();
      }

      /**** Adico ****/
      ISASRecord dbrMaxAdico = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_adico");
      if(dbrMaxAdico != null){
         totale += ((Integer)dbrMaxAdico.get("scp_adico_punt")).intValue();
      }

      dbr.put(new StringBuffer().append(tempoT).append("_punteggio_28_san").toString(), 
        new Integer(totale)
      );

      dbr.put("punteggio_28_san", new Integer(totale));

      return totale;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPunt28San(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   

  }



  /**
   * Restituisce il punteggio totale del 28 
   * Quello soc
   * CAB - CAS - CEC - CFA
   */
  public int getPunt28Soc(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT)         throws Exception	                                                             
  {

    try{
      // Uses the same CAB, CAS and CFA bands as getPuntSchedeSocSan plus the raw CEC score; CAB 3
      // gives 1, CAS 10 gives 2, CEC 2 adds 2 and CFA 0 gives 0, total 5.
      int totale = 0;

     /**** Scala CAB ****/
      ISASRecord dbrMaxCAB = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_cab");
      if(dbrMaxCAB != null){

        int cab = ((Integer)dbrMaxCAB.get("scp_cab_punt")).intValue();
        if (cab == 0)
        {
          totale += 0;
        }
        else if (cab >= 1 && cab <= 5)
        {
          totale++;
        }
        else {
          totale += 2;
        }
      }

      /**** Scala CAS ****/
      ISASRecord dbrMaxCAS = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_cas");
      if(dbrMaxCAS != null){

        int cas = ((Integer)dbrMaxCAS.get("scp_cas_punt")).intValue();
        if (cas >= 0 && cas <= 2)
          totale += 0;
        else if (cas >= 3 && cas <= 7)
          totale++;
        else if (cas >= 8 && cas <= 12)
          totale += 2;
        else if (cas >= 13 && cas <= 17)
          totale += 3;
        else totale += 4;

      }

      /**** Scala CEC ****/
      ISASRecord dbrMaxCEC = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_cec");
      if(dbrMaxCEC != null){
         int cec = ((Integer)dbrMaxCEC.get("scp_cec_punt")).intValue();
         totale += cec;
      }

      /**** Scala CFA ****/
      ISASRecord dbrMaxCFA = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_cfa");
      if(dbrMaxCFA != null){

        int cfa = ((Integer)dbrMaxCFA.get("scp_cfa_punt")).intValue();
        if (cfa == 0)
          totale += 0;
        else if (cfa >= 1 && cfa <= 6)
          totale++;
        else if (cfa >= 7 && cfa <= 12)
          totale += 2;
        else if (cfa >= 13 && cfa <= 16)
          totale += 3;
        else totale += 4;

      }

      dbr.put(new StringBuffer().append(tempoT).append("_punteggio_28_soc").toString(), 
        new Integer(totale)
      );

      dbr.put("punteggio_28_soc", new Integer(totale));

      return totale;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPunt28Soc(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   

  }







  /**
   * Restituisce il punteggio di scale pesate 
   * IADL, DMI, spmsq, Barthel, Ucla
   */
  public int getPuntMD(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT)         throws Exception	                                                             
  {
    try{
      // Weighted total: (IADL + DMI + SPMSQ) times 10, plus (Barthel funz + mob) times 10, plus 20
      // times the UCLA axb band and 10 times the stress band. Example: IADL 2, DMI 1, SPMSQ 3 give
      // 60; funz 2 and mob 1 give 30; stress 20 is band 2 worth 20; axb 40 is band 3 worth 60;
      // total 170.
      int totaleT = 0;
      int totale = 0;

      /**** Scala IADL ... moltiplico per 10 ****/
      ISASRecord dbrMaxIADL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_iadl");
      if(dbrMaxIADL != null){
         int iadl = ((Integer)dbrMaxIADL.get("scp_iadl_punt")).intValue();
         totale += iadl;
      }

      /**** Scala DMI ** moltiplico per 10 ****/
      ISASRecord dbrMaxDMI = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_dmi");
      if(dbrMaxDMI != null){
        int dmi = ((Integer)dbrMaxDMI.get("scp_dmi_punt")).intValue();
        totale += dmi;
      }

      /**** Scala SMQ ** moltiplico per 10 ****/
      ISASRecord dbrMaxSPMSQ = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_spmsq");
      if(dbrMaxSPMSQ != null){
         int spmsq = ((Integer)dbrMaxSPMSQ.get("scp_spmsq_punt")).intValue();
         totale += spmsq;
      }

      // The first group is scaled once here and totale reset, so the next group starts from zero.
      totaleT += (totale * 10);
      totale = 0;

      /**** Scala ADL_Barthel funz/mob ** moltiplico per 10 ****/
      ISASRecord dbrAdlBarthelFunz = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_adl_barthel");
      if(dbrAdlBarthelFunz != null){
        totale += ((Integer)dbrAdlBarthelFunz.get("scp_adl_punt_funz")).intValue();
        totale += ((Integer)dbrAdlBarthelFunz.get("scp_adl_punt_mob")).intValue();
      }

      totale *= 10;
      totaleT += totale;
      totale = 0;


      /**** Scala UCLA STRESS e Axb * moltiplico per 10 e per 20 ****/
      
      ISASRecord dbrMaxScpUcla = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_ucla");
      // Both bands start at 0, so a folder without a UCLA row gets nothing from this scale.
      int ucla = 0;
      int ucla_stress = 0;

      if(dbrMaxScpUcla != null){

        ucla_stress = ((Integer)dbrMaxScpUcla.get("scp_ucla_stress_tot")).intValue();
        // Stress bands are 15 wide: 1 to 15 gives 1 up to 31 to 45 giving 3; anything else, a
        // stored 0 included, gives 4.
        if (ucla_stress >= 1 && ucla_stress <= 15)
          ucla_stress = 1;
        else if (ucla_stress >= 16 && ucla_stress <= 30)
          ucla_stress = 2;
        else if (ucla_stress >= 31 && ucla_stress <= 45)
          ucla_stress = 3;
        else
          ucla_stress = 4;

        ucla = ((Integer)dbrMaxScpUcla.get("scp_ucla_axb_tot")).intValue();
        // axb bands are 18 wide from 1 to 126, giving 1 to 7; anything else, 0 included, gives 8,
        // so a found UCLA row always adds at least 30 points.
        if (ucla >= 1 && ucla <= 18)
          ucla = 1;
        else if (ucla >= 19 && ucla <= 36)
          ucla = 2;
        else if (ucla >= 37 && ucla <= 54)
          ucla = 3;
        else if (ucla >= 55 && ucla <= 72)
          ucla = 4;
        else if (ucla >= 73 && ucla <= 90)
          ucla = 5;
        else if (ucla >= 91 && ucla <= 108)
          ucla = 6;
        else if (ucla >= 109 && ucla <= 126)
          ucla = 7;
        else
          ucla = 8;

      }   
      totale = 20 * ucla;
      totaleT += totale;
      totale = 10 * ucla_stress;
      totaleT += totale;
      
      dbr.put(new StringBuffer().append(tempoT).append("_punteggio_md").toString(), 
        new Integer(totaleT)
      );

      dbr.put("punteggio_md", new Integer(totaleT));

      return totaleT;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPunt28San(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   
  }



  /**
   * Restituisce la fascia in cui collocare SAD 
   * B-A
   * prima devo cercare l'intensità della fascia 
   * che dipende dai punti di fascia
   */

  public String getFascia(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT)         throws Exception	                                                             
  {
    try{
      String fascia = "";

      // Intensity 0 or 1 gives fascia B and 2 gives A; getIntensitaFascia returns only those
      // values, so the empty default is not produced by it. The fascia is also stored under a
      // tempoT-prefixed key.
      int intens = getIntensitaFascia(dbc, dbr, strNAssistito, strDtIni, strDtFin, tempoT);
      if (intens == 0 || intens == 1)
        fascia = "B";
      else if (intens == 2)
        fascia = "A";

      dbr.put(new StringBuffer().append(tempoT).append("_fascia").toString(), fascia);
      dbr.put("fascia", fascia);

      return fascia;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPunt28San(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   
  }





  /**
   * Restituisce l'intensità di cui collocare SAD 
   * serve per stabilire la fascia
   */
  public int getIntensitaFascia(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT)         throws Exception	                                                             
  {
    try{
      int totale = 0;

      // Punti of 6 or less give 0, 7 or 8 give 1, 9 or more give 2; punti 8 gives intensity 1 and
      // so fascia B.
      int punti = getPuntiFascia(dbc, dbr, strNAssistito, strDtIni, strDtFin, tempoT);
      if (punti <= 6)
        totale += 0;
      else if (punti >= 9)
        totale += 2;
      else totale++;

      dbr.put(new StringBuffer().append(tempoT).append("_intensita_fascia").toString(), 
        new Integer(totale)
      );

      dbr.put("intensita_fascia", new Integer(totale));

      return totale;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPunt28San(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   
  }




  /**
   * Restituisce i punti utili per le fasce 
   * DMI, spmsq, Barthel, adico
   */
  public int getPuntiFascia(ISASConnection dbc, ISASRecord dbr, String strNAssistito, String strDtIni, String strDtFin, String tempoT)         throws Exception	                                                             
  {
    try{
      // Sums raw DMI, banded SPMSQ (0 to 4 gives 0, 5 to 7 gives 1, otherwise 2), Barthel funz and
      // mob, and raw ADICO. DMI 2, SPMSQ 6 giving 1, funz 3, mob 1 and ADICO 2 make 9, which
      // getIntensitaFascia turns into 2 and getFascia into A.
      int totale = 0;

      /**** Scala DMI ****/
      ISASRecord dbrMaxDMI = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_dmi");
      if(dbrMaxDMI != null){
        totale += ((Integer)dbrMaxDMI.get("scp_dmi_punt")).intValue();
      }

      /**** Scala SMQ ****/
      ISASRecord dbrMaxSPMSQ = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_spmsq");
      if(dbrMaxSPMSQ != null){
         int spmsq = ((Integer)dbrMaxSPMSQ.get("scp_spmsq_punt")).intValue();
         if (spmsq >= 0 && spmsq <= 4)
           totale += 0;
         else if (spmsq >= 5 && spmsq <= 7)
           totale++;
         else totale += 2;
      }

      /**** Scala ADL_Barthel funz/mob ...... sommato su totale ****/
      ISASRecord dbrAdlBarthelFunz = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_adl_barthel");
      if(dbrAdlBarthelFunz != null){
        totale += ((Integer)dbrAdlBarthelFunz.get("scp_adl_punt_funz")).intValue();
        totale += ((Integer)dbrAdlBarthelFunz.get("scp_adl_punt_mob")).intValue();
      }

      /**** Scala ADICO ****/
      ISASRecord dbrMaxAdico = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "scp_adico");
      if(dbrMaxAdico != null){
        totale += ((Integer)dbrMaxAdico.get("scp_adico_punt")).intValue();
      }

      dbr.put(new StringBuffer().append(tempoT).append("_punti_fascia").toString(), 
        new Integer(totale)
      );

      dbr.put("punti_fascia", new Integer(totale));

      return totale;
    }catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getPunt28San(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   
  }


 

  /**
   * Da nmTab prende la data dell'ultima variazione/data/data_variazione
   */
  public String getLastValutazione(ISASConnection dbc, String nmTab, String strNAssistito, String strDtIni, String strDtFin, String tempoT) 
    throws Exception										          {

    try{
      // No row gives an empty string; otherwise the text of the row's data value, which is the
      // literal null when that column is null.
      ISASRecord dbrMaxADL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, nmTab);
      if (dbrMaxADL == null) {
	return "";
      } else {
	return new StringBuffer().append(dbrMaxADL.get("data")).toString();
      }
    } catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getLastValutazione(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }		

  /**
   * Da nmTab prende la data dell'ultima variazione/data/data_variazione x tipouvg
   */
  public String getLastValutazione(ISASConnection dbc, String nmTab, String strNAssistito, String strDtIni, String strDtFin, String tempoT, String tipouvg) 
    throws Exception										          {

    try{
      // Same as above with the tipouvg filter passed to getMaxScala, so a comma-separated list is
      // accepted.
      ISASRecord dbrMaxADL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, nmTab, tipouvg);
      if (dbrMaxADL == null) {
	return "";
      } else {
	return new StringBuffer().append(dbrMaxADL.get("data")).toString();
      }
    } catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getLastValutazione(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }
  }		



  /**
   * Restituisce il livello isogravità del soggetto in input
   * Cerca i punti di PFEIFFER / MDS umore / MDS comportam. / BADL
   */
   public Integer getLivIsoGravita(ISASConnection dbc, String strNAssistito, String strDtIni, String strDtFin, String tempoT) 
                                       throws Exception{													   
    try {	
      // Con RFC115_6 attivo la data iniziale diventa quella del PUA di registrazione
      if (ISASUtil.getDecode(dbc, "conf", "conf_key", "RFC115_6", "conf_txt").equals("SI")) {
	strDtIni = getMinPuaDtReg(dbc, strNAssistito, tempoT, strDtIni);
      }


      // Verifica punteggio PFEIFFER
      int puntPfeif = -1;
      // Each score starts at -1 and keeps it when its row or score column is missing; any -1 makes
      // calcolaLivIsoGravita return -1.
      ISASRecord dbrMaxPfeif = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "sc_pfeiffer");
      if (dbrMaxPfeif != null && dbrMaxPfeif.get("pfeiffer_punt") != null){
        puntPfeif = ((Integer) dbrMaxPfeif.get("pfeiffer_punt")).intValue();
      }
      // Verifica punteggio scala MDS umore
      int puntMDSUmore = -1;
      int nMDSUmoUgu2 = 0;
      String[] arrNmFldMDSUmo = {"mdsu_tristezza", "mdsu_rabbia", "mdsu_paura", "mdsu_preoccupazione", "mdsu_ansia",
        "mdsu_dolente", "mdsu_pianto", "mdsu_abbandono", "mdsu_interazioni"};
      ISASRecord dbrMaxMDSUmore = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "sc_mds_umore");
      if (dbrMaxMDSUmore != null){
        if (dbrMaxMDSUmore.get("mdsu_punt") != null)
          puntMDSUmore = ((Integer) dbrMaxMDSUmore.get("mdsu_punt")).intValue();
        // The mood scale counts as one dysfunctional item when its total is 13 or more, and as
        // none when the total is missing.
        nMDSUmoUgu2 = puntMDSUmore >= 13 ? 1 : 0;
      }
      // Verifica punteggio scala MDS compor.
      int puntMDSComp = -1;
      int nMDSCompUgu2 = 0;
      String[] arrNmFldMDSComp = {"mdsc_vagare","mdsc_linguaggio", "mdsc_aggressivo", 
        "mdsc_comportamento", "mdsc_assistenza"};
      ISASRecord dbrMaxMDSComp = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "sc_mds_comp");
      if (dbrMaxMDSComp != null){
        if (dbrMaxMDSComp.get("mdsc_punt") != null)
          puntMDSComp = ((Integer) dbrMaxMDSComp.get("mdsc_punt")).intValue();
        // The behaviour scale contributes the number of its five items with a value of 2 or more.
        nMDSCompUgu2 = contaItemVal(dbrMaxMDSComp, arrNmFldMDSComp, 2);
      }
      // Contatori mds comp compor. + mds umore ugu2
      boolean unaMDSCompUmoUgu2 = nMDSCompUgu2 + nMDSUmoUgu2 > 0;
      // una is true with at least one such item across both scales and due with at least two; mood
      // 14 plus one behaviour item at 2 make both true.
      boolean dueMDSCompUmoUgu2 = nMDSCompUgu2 + nMDSUmoUgu2 > 1;
      // Verifica punteggio BADL
      int puntBADL = -1;
      boolean unaBADLMaggiore2 = false;
      boolean unaBADLMaggiore3 = false;
      String[] arrNmFldBADL = {"badl_bagno", "badl_vestirsi", "badl_toilette", "badl_spostarsi",
        "badl_alimentazione", "badl_trasferimenti", "badl_mobilita"};
      ISASRecord dbrMaxBADL = getMaxScala(dbc, strNAssistito, strDtIni, strDtFin, tempoT, "sc_badl");
      if (dbrMaxBADL != null){
        if (dbrMaxBADL.get("badl_punt") != null)
          puntBADL = ((Integer) dbrMaxBADL.get("badl_punt")).intValue();
          
          // Thresholds 3 and 4 mean unaBADLMaggiore2 is some item at 3 or more and
          // unaBADLMaggiore3 some item at 4 or more; these counts run even when badl_punt is
          // missing.
          int nBADLMaggiore2 = contaItemVal(dbrMaxBADL, arrNmFldBADL, 3);
          int nBADLMaggiore3 = contaItemVal(dbrMaxBADL, arrNmFldBADL, 4);
          unaBADLMaggiore2 = nBADLMaggiore2 > 0;
          unaBADLMaggiore3 = nBADLMaggiore3 > 0;
      }

      int livIsoGr = calcolaLivIsoGravita(puntPfeif,
                                          puntMDSUmore,
                                          puntMDSComp,
                                          puntBADL,
                                          unaMDSCompUmoUgu2,
                                          dueMDSCompUmoUgu2,
                                          unaBADLMaggiore2,
                                          unaBADLMaggiore3);

      mySystemOut(new StringBuffer().append("getLivIsoGravita: livIsoGr =[").append(livIsoGr).append("]").toString());

      return new Integer(livIsoGr);

    } catch(Exception e){
      System.out.println(new StringBuffer().append("==== ").append(nomeEJB).append(".getLivIsoGravita(): eccezione=[").append(e).append("] =====").toString());
      throw e;
    }													   
  }




  /*******************************************************************************/
  /* Determina il livello di isogravità                                          */
  /* Valore  0 => fuori range                                                    */
  /* Valore -1 => dati insufficienti                                             */
  /*******************************************************************************/
  private int calcolaLivIsoGravita(int pPfeif, 
                                   int pMDSUmo, 
                                   int pMDSComp, 
                                   int pBADL, 
                                   boolean isUnaMDSCompUmoUgu2,
                                   boolean isDueMDSCompUmoUgu2,
                                   boolean isUnaBADLMaggiore2,
                                   boolean isUnaBADLMaggiore3 ){

    mySystemOut(new StringBuffer().append("calcolaLivIsoGravita: pPfeif=[").append(pPfeif).append("] - pMDSUmo=[").append(pMDSUmo).append("] - pMDSComp=[").append(pMDSComp).append("]")
	    .append(" - pBADL=[").append(pBADL).append("] - isUnaMDSCompUmoUgu2=[").append(isUnaMDSCompUmoUgu2).append("] - isDueMDSCompUmoUgu2=[")
	    .append(isDueMDSCompUmoUgu2).append("]").append(" - isUnaBADLMaggiore2=[").append(isUnaBADLMaggiore2).append("] - isUnaBADLMaggiore3=[")
	    .append(isUnaBADLMaggiore3).append("]").toString());

    // Returns -1 when any score is negative, that is missing; otherwise the level 1 to 5 from the
    // first matching BADL, combined MDS and Pfeiffer band combination.
    if (pPfeif < 0  || 
        pMDSUmo < 0 || 
        pMDSComp < 0|| 
        pBADL < 0)
    {
      return -1;
    }
    else 
    {
      /**Determina le fasce di punti**/
      boolean pBADL08_14 = 
        isPuntCompreso(pBADL, 8,14) && 
         !isUnaBADLMaggiore3 ||
        isPuntCompreso(pBADL, 0,8) && 
         isUnaBADLMaggiore2;       /*almeno un item > 2*/
      
      // && binds tighter than ||, so each BADL band is its own range or a nearby range plus an
      // item flag: 8 to 14 counts when no item reaches 4, or 0 to 8 when some item reaches 3; 15
      // to 21 also takes 8 to 14 with an item at 4. The if chain tests the bands in this order, so
      // the first true one decides.
      boolean pBADL15_21 = 
        isPuntCompreso(pBADL, 15,21) || 
        isPuntCompreso(pBADL, 8,14) && 
         isUnaBADLMaggiore3;       /*almeno un item > 3*/
      
      boolean pBADL22_28 = 
        isPuntCompreso(pBADL, 22,28);
      
      // Combined MDS adds the behaviour score to a mood band: under 7 adds 0, 7 to 12 adds 1, 13
      // or more adds 2; behaviour 4 with mood 10 gives 5.
      int pMDSIntegr = pMDSComp                                          + 
              (pMDSUmo < 7 ? 
              0 :
              pMDSUmo < 13 ? 
              1 : 
              2);  
      boolean pMDSIntegr00_03 =
        isPuntCompreso(pMDSIntegr, 0,3) && 
        !isUnaMDSCompUmoUgu2;
      // As with BADL, flagged items raise a score one band: 0 to 3 with one flagged item counts as
      // 4 to 7, and 4 to 7 with two counts as 8 to 12.
      boolean pMDSIntegr04_07 =  
        isPuntCompreso(pMDSIntegr, 4,7) && 
          !isDueMDSCompUmoUgu2 ||
        isPuntCompreso(pMDSIntegr, 0,3) && 
          isUnaMDSCompUmoUgu2;         /*p.MDSComp MDSUmo (con qualche item disfunzionale)*/

      boolean pMDSIntegr08_12 =
        isPuntCompreso(pMDSIntegr, 8,12) ||
        isPuntCompreso(pMDSIntegr, 4,7) && 
          isDueMDSCompUmoUgu2;         /*p.MDSComp MDSUmo (con più di un item disfunzionale)*/

      /**Fasce Pfeiffer*/  
      boolean pPfeif00_04 =  
        isPuntCompreso(pPfeif, 0,4);
      boolean pPfeif05_07 =  
        isPuntCompreso(pPfeif, 5,7);
      boolean pPfeif08_10 =  
        isPuntCompreso(pPfeif, 8,10);

      /**Combinazione fasce punti: Badl, MDS, Pfeiffer**/
      if (pBADL08_14)
      {
        // A Pfeiffer score above 10 misses every Pfeiffer band and takes the last alternative of
        // each ternary, 3 in the first line here.
        if (pMDSIntegr00_03)
          return pPfeif00_04 ? 1 : pPfeif05_07 ? 2 : 3;
        else if (pMDSIntegr04_07)
          return pPfeif08_10 ? 3 : 2;
        else if (pMDSIntegr08_12)
          return pPfeif08_10 ? 4 : 3;
      }
      else if (pBADL15_21)
      {
        // Worked case: BADL 16 with no flags falls in 15 to 21; combined MDS 5 with one flagged
        // item falls in 4 to 7; Pfeiffer 6 is not in 8 to 10, so the level is 3.
        if (pMDSIntegr00_03)
          return pPfeif00_04 ? 2 : 3;
        else if (pMDSIntegr04_07)
          return pPfeif08_10 ? 4 : 3;
        else if (pMDSIntegr08_12)
          return pPfeif08_10 ? 5 : 4;
      }
      else if (pBADL22_28)
      {
        if (pMDSIntegr00_03)
          return 4;
        else if (pMDSIntegr04_07)
          return pPfeif08_10 ? 5 : 4;
        else if (pMDSIntegr08_12)
          return 5;
      }
      // Reached when BADL or the combined MDS fits none of its bands, such as BADL above 28, BADL
      // under 8 with no item at 3, or combined MDS above 12.
      return 0;
    }
  }



  /**
   * Formatta il punteggio (in decimi) con una cifra decimale
   */
  private String aggiustaPuntDec(Integer punt)
  {
    String ret = "";
    if (punt != null)
    {
      // punt holds tenths: 45 splits into 4 and 5 and becomes 4,5, 30 becomes 3, and null gives an
      // empty string.
      int parteI = punt.intValue() / 10;
      int parteD = punt.intValue() % 10;
      if (parteD == 0)
        ret = new StringBuffer().append(parteI).toString();
      else ret = new StringBuffer().append(parteI).append(",").append(parteD).toString();
    }  
    return ret;
  }  



  /**
   * Verifica se il punteggio e' compreso tra pMin e pMax (estremi inclusi)
   */
  private boolean isPuntCompreso(int punt, int pMin, int pMax)
  {
    if (punt >= pMin && punt <= pMax)
     return true;
    else return false;
  }



  /**
   * Conta i campi il cui valore e' almeno valMin
   */
  private int contaItemVal(ISASRecord dbr, String[] arrNmFld, int valMin)      throws Exception        {
    int conta = 0;
    for (int k = 0; k < arrNmFld.length; k++){
      // Integer values are used as they are and non-blank Strings are parsed, throwing
      // NumberFormatException if not numeric; null, blank and other types never count. Values 2,
      // "3" and "" with valMin 2 count 2.
      if (dbr.get(arrNmFld[k]) != null) {
        int valFld = -1;
        if (dbr.get(arrNmFld[k]) instanceof java.lang.Integer)
          valFld = ((Integer) dbr.get(arrNmFld[k])).intValue();
        else if (dbr.get(arrNmFld[k]) instanceof String)
          if (!((String) dbr.get(arrNmFld[k])).trim().equals(""))
            valFld = Integer.parseInt((String) dbr.get(arrNmFld[k])); 	
        if (valFld >= valMin)
          conta++;
      }  
    }  
    return conta;

  }  

  private int checkScxIsoGr(String idSc) 
 { 
    // Exact, case-sensitive table names; getScaleMax sums these results to see whether all four
    // isogravity scales are among the schede.
    if (idSc.equals("sc_badl") ||
      idSc.equals("sc_pfeiffer") ||
      idSc.equals("sc_mds_comp") ||
      idSc.equals("sc_mds_umore"))
      return 1;
    else return 0;
  }


  /**
   * Prints with the nomeEJB prefix only while myDebug is true.
   */
  private void mySystemOut(String msg){
    if(myDebug)System.out.println(new StringBuffer().append(nomeEJB).append(": ").append(msg).toString());
  }


  /**
   * Letterale stringa SQL (apici raddoppiati)
   */
  private static String quotaSql(Object valore) {
    // Wraps the text in single quotes and doubles any inner quote, so l'anno becomes 'l''anno'; a
    // null value becomes the quoted text 'null'.
    return new StringBuffer().append("'").append(String.valueOf(valore).replace("'", "''")).append("'").toString();
  }


  /**
   * Letterale numerico SQL
   */
  private static String numeroSql(String valore) {
    // null becomes the SQL keyword null; otherwise the trimmed text must parse as a BigDecimal, so
    // " 0042 " yields 42 and a non-numeric value throws NumberFormatException before any SQL is
    // built.
    if (valore == null)
      return "null";
    return new BigDecimal(valore.trim()).toPlainString();
  }



  private String getValueCONF(ISASConnection dbc, String kproc, String chiave)
    throws Exception
  {
    String result = null;
    // Returns conf_txt for one conf_kproc and conf_key pair, or null when there is no row or the
    // value is null.
    String sel = new StringBuffer().append("SELECT conf_txt FROM conf WHERE conf_kproc = ").append(quotaSql(kproc)).append(" AND conf_key = ").append(quotaSql(chiave)).append(" ").toString();

    mySystemOut(new StringBuffer().append("getValueCONF -- ").append(sel).toString());

    ISASRecord rec = dbc.readRecord(sel);
    if(rec != null && rec.get("conf_txt") != null){
      result = rec.get("conf_txt").toString();
    }
    return result;
  }


}
