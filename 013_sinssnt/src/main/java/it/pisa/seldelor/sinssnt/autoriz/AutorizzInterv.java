/*
 * Builds SQL text, both counts and row lists, for intervention detail records as they move through
 * the proposal, first-authorization, second-authorization and concluded stages. There are three
 * detail tables: ass_ricoveri (rsa), ass_contrib (ctr) and ass_interventi_dett (gen). Public entry
 * points pick a stage and detail type, read flags such as "2l" from the caller's Hashtable, and
 * delegate to the _02, _11, _12, _21 and _31 builders. Those builders look up the date, parere and
 * operator columns for a stage and then call faiSelCount, faiSelField or faiSelFieldNormalized.
 * Each of these assembles FROM, the joins and the getCritSel filters, and sets the shared
 * isConMacroArea flag from "ma" first. The file also holds static record checks used by list
 * screens and batch processing.
 */
package it.pisa.seldelor.sinssnt.autoriz;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.ServerUtility;

import java.sql.SQLException;
import java.util.Hashtable;

public class AutorizzInterv {

  ISASUtil util = new ISASUtil();
  /**
   * Every join and date fragment is built through su.addWhere, and its numeric operator codes are
   * passed through exactly as written.
   */
  ServerUtility su = new ServerUtility();

  /**
   * Stage codes are written into SQL as quoted text against flag_livello, so LIV_AUT2 becomes
   * flag_livello = '2'. getParLivello can return LIV_PROP, LIV_AUT1 or LIV_AUT2 but never
   * LIV_CONC, which only the _31 builders use as a filter.
   */
  public static final int LIV_PROP = 0;
  public static final int LIV_AUT1 = 1;
  public static final int LIV_AUT2 = 2;
  public static final int LIV_CONC = 3;

  /**
   * Outcome codes are matched against flag_esito as quoted text. ESI_SOSP also makes getCritSel
   * add the sender-operator filter.
   */
  public static final int ESI_CONC = 1;
  public static final int ESI_SOSP = 2;

  /**
   * getParParere yields PAR_IND (-1) when "pr" is missing or unrecognised, and getCritSel then
   * adds no parere filter. getDescParere gives a label for each of these five codes.
   */
  public static final int PAR_IND     = -1;
  public static final int PAR_VAL     =  0;
  public static final int PAR_POS     =  1;
  public static final int PAR_NEG     =  2;
  public static final int PAR_SOS     =  3;

  /**
   * These keys select the table, alias and column names in getNmTab, getNmAliasTab and the
   * getNmField* helpers, and they are written verbatim into the tipo_dettaglio column. The value
   * getParTpDett reads from tab_interventi must equal one of them exactly.
   */
  private final String TP_DETT_RSA  = "RSA";
  private final String TP_DETT_CTR  = "CONTRIB";
  private final String TP_DETT_GEN  = "GENERICO";

  /**
   * These start empty and are filled by getConf, which runs only when a zone filter is present.
   * Once read, the values stay on the instance for later queries.
   */
  private String codReg = "";
  private String codUsl = "";

  /**
   * Prefix for the log lines printed by stampa.
   */
  private static final String MIONOME = "2-AutorizzInterv.";

  /**
   * faiSelCount, faiSelField and faiSelFieldNormalized each rewrite this flag from the "ma" key
   * before getCritSel reads it. That keeps the FROM list, the macroarea join and the macroarea
   * criterion of one query consistent. Calling getCritSel outside those builders would reuse
   * whatever the last build left here.
   */
  boolean isConMacroArea = false;
  
  /**
   * These strings serve both as Hashtable keys and as column names. N_OBBIETTIVO replaces
   * cod_obbiettivo in getJoinTabStd when an Rv method is called with isCodObbiettivo false.
   */
  private String N_OBBIETTIVO = "n_obbiettivo";
  private String N_INTERVENTO = "n_intervento";
  private String N_PROGETTO   = "n_progetto";

  // RSA -----------------------------------------------------------------------------------------

  public String faiSelCountRsa_P (ISASConnection dbc, Hashtable h) throws Exception {
    // The non-Rv entry points always pass true, so the detail table is joined to ass_interventi on
    // cod_obbiettivo. The Rv variants with false join on n_obbiettivo instead.
    return faiSelCountRsa_PRv(dbc, h, true);
  }
  public String faiSelCountRsa_PRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      // When "2l" is "SI", the proposal count covers level-0 suspended rows (_02). Otherwise it
      // covers level-1 suspended rows (_12).
      return (isAbil2Livelli(h)) ?
		     faiSelCount_02(dbc, h, TP_DETT_RSA, isCodObbiettivo) :
		     faiSelCount_12(dbc, h, TP_DETT_RSA, isCodObbiettivo);
    }
    catch (Exception e) {
      // Every public builder follows this pattern: the original exception is only printed to
      // stdout, and callers receive a new SQLException with a fixed message and no cause attached.
      System.out.println("AutorizzInterv.faiSelCountRsa_P: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountRsa_P");
    }  
  }

  public String faiSelCountRsa_A1 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountRsa_A1Rv(dbc, h, true);
  }
  public String faiSelCountRsa_A1Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {  
	  // This uses UNION ALL, so the result always holds one count row per branch, even when both
	  // branches return the same number.
	  return faiSelCount_11(dbc, h, TP_DETT_RSA, isCodObbiettivo)+" UNION ALL "+
		     faiSelCount_12(dbc, h, TP_DETT_RSA, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountRsa_A1: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountRsa_A1");
    }  
  }

  public String faiSelCountRsa_A2 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountRsa_A2Rv(dbc, h, true);
  }  
  public String faiSelCountRsa_A2Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      // With two levels, the second-authorization list counts only level-2 concluded rows (_21).
      // Otherwise it also counts level-1 concluded rows (_11), so the result has two count rows.
      return (isAbil2Livelli(h)) ?
		     faiSelCount_21(dbc, h, TP_DETT_RSA, isCodObbiettivo) :
		     faiSelCount_11(dbc, h, TP_DETT_RSA, isCodObbiettivo)+" UNION ALL "+
		     faiSelCount_21(dbc, h, TP_DETT_RSA, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountRsa_A2: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountRsa_A2");
    }
  }

  public String faiSelCountRsa_C (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountRsa_CRv(dbc, h, true);
  }
  public String faiSelCountRsa_CRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      // The concluded stage counts flag_livello '3' with esito concluded, dated by the same field
      // as the second authorization.
      return faiSelCount_31(dbc, h, TP_DETT_RSA, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountRsa_C: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountRsa_C");
    }  
  }

  public String faiSelFieldRsa_P (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldRsa_PRv(dbc, h, true);
  }  
  public String faiSelFieldRsa_PRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      // getOrder is appended only to row queries. Its ORDER BY names aliases such as descr_settore
      // and cart, which exist in getFieldInterv and getFieldStd but not in a count select.
      return (isAbil2Livelli(h)) ?
		     faiSelField_02(dbc, h, TP_DETT_RSA, isCodObbiettivo)+
		     getOrder() :
		     faiSelField_12(dbc, h, TP_DETT_RSA, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldRsa_P: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldRsa_P");
    }
  }

  public String faiSelFieldRsa_A1 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldRsa_A1Rv(dbc, h, true);
  }
  public String faiSelFieldRsa_A1Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
	  // Both branches select alias.* plus the same standard and intervention columns from the same
	  // table, so their column lists line up. UNION also drops identical rows, and the trailing
	  // ORDER BY sorts the combined result.
	  return faiSelField_11(dbc, h, TP_DETT_RSA, isCodObbiettivo)+
		     " UNION "+
             faiSelField_12(dbc, h, TP_DETT_RSA, isCodObbiettivo)+
             getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldRsa_A1: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldRsa_A1");
    }
  }

  public String faiSelFieldRsa_A2 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldRsa_A2Rv(dbc, h, true);
  }
  public String faiSelFieldRsa_A2Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {  
	  return (isAbil2Livelli(h)) ?
		     faiSelField_21(dbc, h, TP_DETT_RSA, isCodObbiettivo)+
			 getOrder() :
		     faiSelField_11(dbc, h, TP_DETT_RSA, isCodObbiettivo)+
		     " UNION "+
			 faiSelField_21(dbc, h, TP_DETT_RSA, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldRsa_A2: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldRsa_A2");
    }
  }

  public String faiSelFieldRsa_C (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldRsa_CRv(dbc, h, true);
  }
  public String faiSelFieldRsa_CRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelField_31(dbc, h, TP_DETT_RSA, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldRsa_C: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldRsa_C");
    }  
  }

  public String faiSelFieldNormRsa_P (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormRsa_PRv(dbc, h, true);
  }
  public String faiSelFieldNormRsa_PRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      // This uses the same stage dispatch as faiSelFieldRsa_PRv. The Norm builders, however,
      // rename detail columns to the shared set produced by getFieldNormalized instead of
      // returning rsa.*.
      return (isAbil2Livelli(h)) ?
		     faiSelFieldNormRsa_02(dbc, h, isCodObbiettivo)+
		     getOrder() :
		     faiSelFieldNormRsa_12(dbc, h, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormRsa_P: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormRsa_P");
    }
  }

  public String faiSelFieldNormRsa_A1 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormRsa_A1Rv(dbc, h, true);
  }
  public String faiSelFieldNormRsa_A1Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo)throws Exception {
    try { 
      return faiSelFieldNormRsa_11(dbc, h, isCodObbiettivo)+
		     " UNION "+
			 faiSelFieldNormRsa_12(dbc, h, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormRsa_A1: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormRsa_A1");
    }  
  }

  public String faiSelFieldNormRsa_A2 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormRsa_A2Rv(dbc, h, true);
  }
  public String faiSelFieldNormRsa_A2Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelFieldNormRsa_21(dbc, h, isCodObbiettivo)+
		     getOrder() :
		     faiSelFieldNormRsa_11(dbc, h, isCodObbiettivo)+
		     " UNION "+
			 faiSelFieldNormRsa_21(dbc, h, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormRsa_A2: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormRsa_A2");
    }  
  }

  public String faiSelFieldNormRsa_C (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormRsa_CRv(dbc, h, true);
  }
  public String faiSelFieldNormRsa_CRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {  
	  return faiSelFieldNormRsa_31(dbc, h, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormRsa_C: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormRsa_C");
    }  
  }

  /**
   * Selects level-0 suspended rows. They are dated and given their parere from the
   * first-authorization fields (co_data_comm, co_parere), while the operator filter uses the
   * proposal field oper_auto0.
   */
  private String faiSelFieldNormRsa_02 (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_RSA, LIV_AUT1);
    String nmFldParere   = getNmFieldParere(TP_DETT_RSA, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_RSA, LIV_PROP);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_RSA), getNmAliasTab(TP_DETT_RSA),
								 nmFldDtRif, LIV_PROP, ESI_SOSP, TP_DETT_RSA,
								 "co_data_comm_ini", "co_data_comm_fin", 
								 "",                 "co_importoso", "co_importosa", 
								 nmFldParere,        "co_data_comm",  
 								 "co_desc_comm",     "cod_istitu",
  								 "co_importosoass",  "as_desc_prop",	 
								 "",  nmFldOperInvio,"",
								 isCodObbiettivo);
  }

  /**
   * Selects level-1 concluded rows dated by the proposal date. The parere name stays empty
   * because, for this stage and outcome pair, getFieldNormalized writes constant parere columns
   * and getCritParere skips empty names.
   */
  private String faiSelFieldNormRsa_11 (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_RSA, LIV_PROP);
    String nmFldParere   = "";
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_RSA, LIV_PROP);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_RSA), getNmAliasTab(TP_DETT_RSA),
								 nmFldDtRif, LIV_AUT1, ESI_CONC, TP_DETT_RSA,
								 "as_data_prop_ini", "as_data_prop_fin", 
								 "",                 "as_importoso",     "as_importosa", 
								 nmFldParere,        "", "", 
  								 "cod_istitu",       "as_importosoass", "as_desc_prop", 
								 "", nmFldOperInvio, "",
								 isCodObbiettivo);
  }

  /**
   * Selects level-1 suspended rows and shows the au_* values. The parere filter uses au_parere,
   * and the operator filter uses oper_auto1.
   */
  private String faiSelFieldNormRsa_12 (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_RSA, LIV_AUT2);
    String nmFldParere   = getNmFieldParere(TP_DETT_RSA, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_RSA, LIV_AUT1);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_RSA), getNmAliasTab(TP_DETT_RSA),
								 nmFldDtRif, LIV_AUT1, ESI_SOSP, TP_DETT_RSA,
								 "au_data_auto_ini", "au_data_auto_fin", 
								 "",                 "au_importoso",     "au_importosa", 
								 nmFldParere,        "au_data_auto", "au_desc_auto", 
								 "cod_istitu",       "au_importosoass",  
								 "as_desc_prop", "", nmFldOperInvio,"",
								 isCodObbiettivo);
  }

  /**
   * Selects level-2 concluded rows using the co_* values and co_parere. When a "pr" value is given
   * it filters on the first-authorization parere.
   */
  private String faiSelFieldNormRsa_21 (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_RSA, LIV_AUT1);
    String nmFldParere   = getNmFieldParere(TP_DETT_RSA, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_RSA, LIV_AUT1);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_RSA), getNmAliasTab(TP_DETT_RSA),
								 nmFldDtRif, LIV_AUT2, ESI_CONC, TP_DETT_RSA,
								 "co_data_comm_ini", "co_data_comm_fin", 
								 "",                 "co_importoso",     "co_importosa", 
								 nmFldParere,        "co_data_comm", 
  								 "co_desc_comm",     "cod_istitu",       "co_importosoass", 
								 "as_desc_prop", "", nmFldOperInvio, "",
								 isCodObbiettivo);
  }

  /**
   * Selects level-3 concluded rows using the au_* values. Date, parere and operator all come from
   * the second-authorization fields.
   */
  private String faiSelFieldNormRsa_31 (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_RSA, LIV_AUT2);
    String nmFldParere   = getNmFieldParere(TP_DETT_RSA, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_RSA, LIV_AUT2);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_RSA), getNmAliasTab(TP_DETT_RSA),
								 nmFldDtRif, LIV_CONC, ESI_CONC, TP_DETT_RSA,
								 "au_data_auto_ini", "au_data_auto_fin", 
								 "",                 "au_importoso",     "au_importosa", 
								 nmFldParere,        "au_data_auto",  
 								 "au_desc_auto",     "cod_istitu",       "au_importosoass", 
								 "as_desc_prop", "", nmFldOperInvio, "",
								 isCodObbiettivo);
  }

  // CONTRIB --------------------------------------------------------------------------------------

  public String faiSelCountCtr_P (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountCtr_PRv(dbc, h, true);
  }
  /**
   * The CONTRIB entry points repeat the RSA dispatch unchanged, with TP_DETT_CTR selecting
   * ass_contrib, alias ctr, and its column names.
   */
  public String faiSelCountCtr_PRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelCount_02(dbc, h, TP_DETT_CTR, isCodObbiettivo) :
		     faiSelCount_12(dbc, h, TP_DETT_CTR, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountCtr_P: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountCtr_P");
    }  
  }

  public String faiSelCountCtr_A1(ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountCtr_A1Rv(dbc, h, true);
  }  
  public String faiSelCountCtr_A1Rv(ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelCount_11(dbc, h, TP_DETT_CTR, isCodObbiettivo)+" UNION ALL "+
		     faiSelCount_12(dbc, h, TP_DETT_CTR, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountCtr_A1: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountCtr_A1");
    }  
  }

  public String faiSelCountCtr_A2 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountCtr_A2Rv(dbc, h, true);
  }  
  public String faiSelCountCtr_A2Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelCount_21(dbc, h, TP_DETT_CTR, isCodObbiettivo) :
		     faiSelCount_11(dbc, h, TP_DETT_CTR, isCodObbiettivo)+" UNION ALL "+
		     faiSelCount_21(dbc, h, TP_DETT_CTR, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountCtr_A2: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountCtr_A2");
    }
  }

  public String faiSelCountCtr_C (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountCtr_CRv(dbc, h, true);
  }  
  public String faiSelCountCtr_CRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelCount_31(dbc, h, TP_DETT_CTR, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountCtr_C: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountCtr_C");
    }  
  }

  public String faiSelFieldCtr_P (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldCtr_PRv(dbc, h, true);
  }  
  public String faiSelFieldCtr_PRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelField_02(dbc, h, TP_DETT_CTR, isCodObbiettivo)+
		     getOrder() :
		     faiSelField_12(dbc, h, TP_DETT_CTR, isCodObbiettivo)+
			 getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldCtr_P: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldCtr_P");
    }
  }

  public String faiSelFieldCtr_A1 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldCtr_A1Rv(dbc, h, true);
  }
  public String faiSelFieldCtr_A1Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
	  return faiSelField_11(dbc, h, TP_DETT_CTR, isCodObbiettivo)+
             " UNION "+
			 faiSelField_12(dbc, h, TP_DETT_CTR, isCodObbiettivo)+
			 getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldCtr_A1: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldCtr_A1");
    }
  }

  public String faiSelFieldCtr_A2 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldCtr_A2Rv(dbc, h, true);
  }  
  public String faiSelFieldCtr_A2Rv(ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelField_21(dbc, h, TP_DETT_CTR, isCodObbiettivo)+
			 getOrder() :
		     faiSelField_11(dbc, h, TP_DETT_CTR, isCodObbiettivo)+
		     " UNION "+
			 faiSelField_21(dbc, h, TP_DETT_CTR, isCodObbiettivo)+
			 getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldCtr_A2: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldCtr_A2");
    }
  }

  public String faiSelFieldCtr_C (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldCtr_CRv(dbc, h, true);
  }  
  public String faiSelFieldCtr_CRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelField_31(dbc, h, TP_DETT_CTR, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldCtr_C: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldCtr_C");
    }
  }

  public String faiSelFieldNormCtr_P (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormCtr_PRv(dbc, h, true);
  }  
  public String faiSelFieldNormCtr_PRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelFieldNormCtr_02(dbc, h, isCodObbiettivo)+
		     getOrder() :
		     faiSelFieldNormCtr_12(dbc, h, isCodObbiettivo)+
			 getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormCtr_P: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormCtr_P");
    }
  }

  public String faiSelFieldNormCtr_A1 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormCtr_A1Rv(dbc, h, true);
  }  
  public String faiSelFieldNormCtr_A1Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelFieldNormCtr_11(dbc, h, isCodObbiettivo)+
		     " UNION "+
			 faiSelFieldNormCtr_12(dbc, h, isCodObbiettivo)+
			 getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormCtr_A1: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormCtr_A1");
    }
  }

  public String faiSelFieldNormCtr_A2 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormCtr_A2Rv(dbc, h, true);
  }  
  public String faiSelFieldNormCtr_A2Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelFieldNormCtr_21(dbc, h, isCodObbiettivo)+
		     getOrder() :
		     faiSelFieldNormCtr_11(dbc, h, isCodObbiettivo)+
		     " UNION "+
			 faiSelFieldNormCtr_21(dbc, h, isCodObbiettivo)+
			 getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormCtr_A2: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormCtr_A2");
    }
  }

  public String faiSelFieldNormCtr_C (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormCtr_CRv(dbc, h, true);
  }  
  public String faiSelFieldNormCtr_CRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelFieldNormCtr_31(dbc, h, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormCtr_C: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormCtr_C");
    }
  }

  /**
   * CONTRIB passes empty names for the soc and san shares, the institute, the user quota and the
   * frequency, because getFieldNormalized writes constants for CTR in those slots. Only CONTRIB
   * passes codice_benef for the benef column.
   */
  private String faiSelFieldNormCtr_02(ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_CTR, LIV_AUT1);
    String nmFldParere   = getNmFieldParere(TP_DETT_CTR, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_CTR, LIV_PROP);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_CTR), getNmAliasTab(TP_DETT_CTR),
								 nmFldDtRif, LIV_PROP, ESI_SOSP, TP_DETT_CTR,
								 "data_inizio", "data_fine", "importo_comm1", 
								 "", "", nmFldParere, "data_comm", "desc_comm1", 
								 "", "", "desc_proposta", "", nmFldOperInvio, "codice_benef",
								 isCodObbiettivo);
  }

  /**
   * Selects level-1 concluded rows dated by ai.int_data_ins, which is the date getNmFieldDataRif
   * gives CTR at LIV_PROP. The amount column is importo_proposto.
   */
  private String faiSelFieldNormCtr_11(ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_CTR, LIV_PROP);
    String nmFldParere   = "";
	String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_CTR, LIV_PROP);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_CTR), getNmAliasTab(TP_DETT_CTR),
								 nmFldDtRif, LIV_AUT1, ESI_CONC, TP_DETT_CTR,
							     "data_inizio_prop", "data_fine_prop", "importo_proposto", 
								 "", "", nmFldParere, "", "", 
								 "", "", "desc_proposta", "", nmFldOperInvio, "codice_benef",
								 isCodObbiettivo);
  }

  /**
   * Selects level-1 suspended rows using the second-commission columns (data_comm2, importo_comm2)
   * and the parere_comm2 filter.
   */
  private String faiSelFieldNormCtr_12(ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_CTR, LIV_AUT2);
    String nmFldParere   = getNmFieldParere(TP_DETT_CTR, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_CTR, LIV_AUT1);
    
    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_CTR), getNmAliasTab(TP_DETT_CTR),
								 nmFldDtRif, LIV_AUT1, ESI_SOSP, TP_DETT_CTR,
								 "data_inizio_comm2", "data_fine_comm2", "importo_comm2", 
								 "", "", nmFldParere, "data_comm2", "desc_comm2", 
								 "", "", "desc_proposta", "", nmFldOperInvio, "codice_benef",
								 isCodObbiettivo);
  }

  /**
   * Selects level-2 concluded rows using the first-commission columns and parere_comm.
   */
  private String faiSelFieldNormCtr_21(ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif = getNmFieldDataRif(TP_DETT_CTR, LIV_AUT1);
    String nmFldParere = getNmFieldParere(TP_DETT_CTR, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_CTR, LIV_AUT1);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_CTR), getNmAliasTab(TP_DETT_CTR),
								 nmFldDtRif, LIV_AUT2, ESI_CONC, TP_DETT_CTR,
							     "data_inizio", "data_fine", "importo_comm1", 
								 "", "", nmFldParere, "data_comm", "desc_comm1", 
								 "", "", "desc_proposta", "", nmFldOperInvio, "codice_benef",
								 isCodObbiettivo);
  }

  /**
   * Selects level-3 concluded rows using the second-commission columns, with parere_comm2 and
   * oper_auto2.
   */
  private String faiSelFieldNormCtr_31(ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_CTR, LIV_AUT2);
    String nmFldParere   = getNmFieldParere(TP_DETT_CTR, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_CTR, LIV_AUT2);
    
    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_CTR), getNmAliasTab(TP_DETT_CTR),
								 nmFldDtRif, LIV_CONC, ESI_CONC, TP_DETT_CTR,
							     "data_inizio_comm2", "data_fine_comm2", "importo_comm2", 
								 "", "", nmFldParere, "data_comm2", "desc_comm2", 
								 "", "", "desc_proposta", "", nmFldOperInvio, "codice_benef",
								 isCodObbiettivo);
  }

  // GENERICO -------------------------------------------------------------------------------------

  public String faiSelCountGen_P (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountGen_PRv(dbc, h, true);
  }
  /**
   * The GENERICO entry points repeat the RSA dispatch with TP_DETT_GEN, which selects
   * ass_interventi_dett, alias gen.
   */
  public String faiSelCountGen_PRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelCount_02(dbc, h, TP_DETT_GEN, isCodObbiettivo) :
		     faiSelCount_12(dbc, h, TP_DETT_GEN, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountGen_P: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountGen_P");
    }
  }

  public String faiSelCountGen_A1 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountGen_A1Rv(dbc, h, true);
  }
  public String faiSelCountGen_A1Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
 	  return faiSelCount_11(dbc, h, TP_DETT_GEN, isCodObbiettivo)+" UNION ALL "+
		     faiSelCount_12(dbc, h, TP_DETT_GEN, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountGen_A1: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountGen_A1");
    }
  }

  public String faiSelCountGen_A2 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountGen_A2Rv(dbc, h, true);
  }
  public String faiSelCountGen_A2Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
	  return (isAbil2Livelli(h)) ?
		     faiSelCount_21(dbc, h, TP_DETT_GEN, isCodObbiettivo) :
		     faiSelCount_11(dbc, h, TP_DETT_GEN, isCodObbiettivo)+" UNION ALL "+
		     faiSelCount_21(dbc, h, TP_DETT_GEN, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountGen_A2: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountGen_A2");
    }
  }

  public String faiSelCountGen_C (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelCountGen_CRv(dbc, h, true);
  }
  public String faiSelCountGen_CRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelCount_31(dbc, h, TP_DETT_GEN, isCodObbiettivo);
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelCountGen_C: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelCountGen_C");
    }
  }

  public String faiSelFieldGen_P (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldGen_PRv(dbc, h, true);
  }
  public String faiSelFieldGen_PRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelField_02(dbc, h, TP_DETT_GEN, isCodObbiettivo)+
		     getOrder() :
		     faiSelField_12(dbc, h, TP_DETT_GEN, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldGen_P: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldGen_P");
    }
  }

  public String faiSelFieldGen_A1 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldGen_A1Rv(dbc, h, true);
  }
  public String faiSelFieldGen_A1Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
	  return faiSelField_11(dbc, h, TP_DETT_GEN, isCodObbiettivo)+
		     " UNION "+
		     faiSelField_12(dbc, h, TP_DETT_GEN, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldGen_A1: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldGen_A1");
    }
  }

  public String faiSelFieldGen_A2 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldGen_A2Rv(dbc, h, true);
  }
  public String faiSelFieldGen_A2Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelField_21(dbc, h, TP_DETT_GEN, isCodObbiettivo)+
		     getOrder() :
		     faiSelField_11(dbc, h, TP_DETT_GEN, isCodObbiettivo)+
		     " UNION "+
		     faiSelField_21(dbc, h, TP_DETT_GEN, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldGen_A2: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldGen_A2");
    }
  }

  public String faiSelFieldGen_C (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldGen_CRv(dbc, h, true);
  }
  public String faiSelFieldGen_CRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelField_31(dbc, h, TP_DETT_GEN, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldGen_C: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldGen_C");
    }
  }

  public String faiSelFieldNormGen_P (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormGen_PRv(dbc, h, true);
  }
  public String faiSelFieldNormGen_PRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelFieldNormGen_02(dbc, h, isCodObbiettivo)+
		     getOrder() :
		     faiSelFieldNormGen_12(dbc, h, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormGen_P: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormGen_P");
    }
  }

  public String faiSelFieldNormGen_A1 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormGen_A1Rv(dbc, h, true);
  }
  public String faiSelFieldNormGen_A1Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelFieldNormGen_11(dbc, h, isCodObbiettivo)+
		     " UNION "+
		     faiSelFieldNormGen_12(dbc, h, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormGen_A1: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormGen_A1");
    }
  }

  public String faiSelFieldNormGen_A2 (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormGen_A2Rv(dbc, h, true);
  }
  public String faiSelFieldNormGen_A2Rv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return (isAbil2Livelli(h)) ?
		     faiSelFieldNormGen_21(dbc, h, isCodObbiettivo)+
		     getOrder() :
		     faiSelFieldNormGen_11(dbc, h, isCodObbiettivo)+
		     " UNION "+
		     faiSelFieldNormGen_21(dbc, h, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormGen_A2: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormGen_A2");
    }
  }

  public String faiSelFieldNormGen_C (ISASConnection dbc, Hashtable h) throws Exception {
    return faiSelFieldNormGen_CRv(dbc, h, true);
  }
  public String faiSelFieldNormGen_CRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    try {
      return faiSelFieldNormGen_31(dbc, h, isCodObbiettivo)+
		     getOrder();
    }
    catch (Exception e) {
      System.out.println("AutorizzInterv.faiSelFieldNormGen_C: eccezione="+e);
      throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelFieldNormGen_C");
    }  
  }

  /**
   * GENERICO fills every normalized slot, including the soc and san shares, cod_istituto, the user
   * quota and the frequency. Its benef column stays a typed NULL because the benef field name is
   * empty.
   */
  private String faiSelFieldNormGen_02(ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_GEN, LIV_AUT1);
    String nmFldParere   = getNmFieldParere(TP_DETT_GEN, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_GEN, LIV_PROP);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_GEN), getNmAliasTab(TP_DETT_GEN),
								 nmFldDtRif, LIV_PROP, ESI_SOSP, TP_DETT_GEN,
							     "aut1_data_inizio", "aut1_data_fine", "aut1_importo", 
								 "aut1_importo_quota_soc", "aut1_importo_quota_san", nmFldParere, 
								 "aut1_parere_data", "aut1_parere_motivo", "cod_istituto",
								 "aut1_importo_quota_1", "prop_note", "aut1_frequenza", nmFldOperInvio, "",
								 isCodObbiettivo);
  }

  /**
   * Selects level-1 concluded rows from the prop_* columns, dated by ai.int_data_ins. No parere
   * field is used.
   */
  private String faiSelFieldNormGen_11 (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_GEN, LIV_PROP);
    String nmFldParere   = "";
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_GEN, LIV_PROP);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_GEN), getNmAliasTab(TP_DETT_GEN),
								 nmFldDtRif, LIV_AUT1, ESI_CONC, TP_DETT_GEN,
							     "prop_data_inizio", "prop_data_fine", "prop_importo", 
								 "prop_importo_quota_soc", "prop_importo_quota_san", nmFldParere, 
								 "", "", "cod_istituto",
								 "prop_importo_quota_1", "prop_note", "prop_frequenza", nmFldOperInvio, "",
								 isCodObbiettivo);
  }

  /**
   * Selects level-1 suspended rows from the aut2_* columns, filtered by aut2_parere, with operator
   * oper_auto1.
   */
  private String faiSelFieldNormGen_12 (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_GEN, LIV_AUT2);
    String nmFldParere   = getNmFieldParere(TP_DETT_GEN, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_GEN, LIV_AUT1);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_GEN), getNmAliasTab(TP_DETT_GEN),
								 nmFldDtRif, LIV_AUT1, ESI_SOSP, TP_DETT_GEN, 
							     "aut2_data_inizio", "aut2_data_fine", "aut2_importo", 
								 "aut2_importo_quota_soc", "aut2_importo_quota_san", nmFldParere,
								 "aut2_parere_data", "aut2_parere_motivo", "cod_istituto",
								 "aut2_importo_quota_1","prop_note", "aut2_frequenza",  nmFldOperInvio, 
								 "",isCodObbiettivo);
  }

  /**
   * Selects level-2 concluded rows from the aut1_* columns, dated by aut1_parere_data and filtered
   * by aut1_parere.
   */
  private String faiSelFieldNormGen_21 (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_GEN, LIV_AUT1);
    String nmFldParere   = getNmFieldParere(TP_DETT_GEN, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_GEN, LIV_AUT1);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_GEN), getNmAliasTab(TP_DETT_GEN),
								 nmFldDtRif, LIV_AUT2, ESI_CONC, TP_DETT_GEN, 
							     "aut1_data_inizio", "aut1_data_fine", "aut1_importo",
								 "aut1_importo_quota_soc", "aut1_importo_quota_san", nmFldParere,
								 "aut1_parere_data", "aut1_parere_motivo","cod_istituto", 
								 "aut1_importo_quota_1", "prop_note", "aut1_frequenza", nmFldOperInvio, "",
								 isCodObbiettivo);
  }

  /**
   * Selects level-3 concluded rows from the aut2_* columns, dated by aut2_parere_data.
   */
  private String faiSelFieldNormGen_31 (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(TP_DETT_GEN, LIV_AUT2);
    String nmFldParere   = getNmFieldParere(TP_DETT_GEN, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(TP_DETT_GEN, LIV_AUT2);

    return faiSelFieldNormalized(dbc, h, getNmTab(TP_DETT_GEN), getNmAliasTab(TP_DETT_GEN),
								 nmFldDtRif, LIV_CONC, ESI_CONC, TP_DETT_GEN,
							     "aut2_data_inizio", "aut2_data_fine", "aut2_importo", 
								 "aut2_importo_quota_soc", "aut2_importo_quota_san", nmFldParere, 
 								 "aut2_parere_data", "aut2_parere_motivo","cod_istituto", 
								 "aut2_importo_quota_1", "prop_note", "aut2_frequenza", nmFldOperInvio, "",
								 isCodObbiettivo);
  }


  // Implementation -------------------------------------------------------------------------------


  private String faiSelCount_02(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    // The suffix encodes the stage and outcome pair each builder passes on: _02 is (LIV_PROP,
    // ESI_SOSP), _11 is (LIV_AUT1, ESI_CONC), _12 is (LIV_AUT1, ESI_SOSP), _21 is (LIV_AUT2,
    // ESI_CONC) and _31 is (LIV_CONC, ESI_CONC). Date and parere columns often come from a
    // different level than the filter. Here, for example, the date is the level-1 field.
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_PROP);
    String nmFldCentroCosto = getNmFieldCentroCosto(tpDett);
    return faiSelCount(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_PROP, ESI_SOSP, null, nmFldOperInvio,nmFldCentroCosto,
					   isCodObbiettivo);
  }

  /**
   * This calls the shorter overload, which supplies a null parere field, so no parere filter is
   * applied even when "pr" is set.
   */
  private String faiSelCount_11(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_PROP);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_PROP);
    String nmFldCentroCosto = getNmFieldCentroCosto(tpDett);

    return faiSelCount(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_AUT1, ESI_CONC, nmFldOperInvio, nmFldCentroCosto,
					   isCodObbiettivo);
  }

  /**
   * The null parere field means suspended level-1 rows are never filtered by "pr".
   */
  private String faiSelCount_12(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_AUT1);
    String nmFldCentroCosto = getNmFieldCentroCosto(tpDett);
    return faiSelCount(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_AUT1, ESI_SOSP, null, nmFldOperInvio, nmFldCentroCosto,
					   isCodObbiettivo);
  }

  /**
   * The level-1 parere field is passed, so a "pr" value filters the rows that reached level 2 by
   * their first-authorization parere.
   */
  private String faiSelCount_21(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_AUT1);
    String nmFldParere   = getNmFieldParere(tpDett, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_AUT1);
    String nmFldCentroCosto = getNmFieldCentroCosto(tpDett);

    return faiSelCount(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_AUT2, ESI_CONC, nmFldParere, nmFldOperInvio, nmFldCentroCosto,
					   isCodObbiettivo);
  }

  /**
   * The centro costo field is passed only by the count builders. The faiSelField path hands
   * getCritSel a null instead.
   */
  private String faiSelCount_31(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_AUT2);
    String nmFldParere   = getNmFieldParere(tpDett, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_AUT2);
    String nmFldCentroCosto = getNmFieldCentroCosto(tpDett);

	return faiSelCount(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_CONC, ESI_CONC, nmFldParere, nmFldOperInvio, nmFldCentroCosto,
					   isCodObbiettivo);
  }

  /**
   * tpDett is carried through so faiSelField can write it as the tipo_dettaglio column of every
   * row.
   */
  private String faiSelField_02(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_PROP);

    return faiSelField(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_PROP, ESI_SOSP, tpDett, null, nmFldOperInvio,
					   isCodObbiettivo);
  }

  private String faiSelField_11(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_PROP);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_PROP);

    return faiSelField(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_AUT1, ESI_CONC, tpDett, nmFldOperInvio,
					    isCodObbiettivo);
  }

  private String faiSelField_12(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_AUT1);

    return faiSelField(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_AUT1, ESI_SOSP, tpDett, null, nmFldOperInvio,
					   isCodObbiettivo);
  }

  private String faiSelField_21(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_AUT1);
    String nmFldParere   = getNmFieldParere(tpDett, LIV_AUT1);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_AUT1);

    return faiSelField(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_AUT2, ESI_CONC, tpDett, nmFldParere, nmFldOperInvio,
					   isCodObbiettivo);
  }

  private String faiSelField_31(ISASConnection dbc, Hashtable h, String tpDett, boolean isCodObbiettivo) throws Exception {
    String nmFldDtRif    = getNmFieldDataRif(tpDett, LIV_AUT2);
    String nmFldParere   = getNmFieldParere(tpDett, LIV_AUT2);
    String nmFldOperInvio = getNmFieldOperInvio(tpDett, LIV_AUT2);

    return faiSelField(dbc, h, getNmTab(tpDett), getNmAliasTab(tpDett),
					   nmFldDtRif, LIV_CONC, ESI_CONC, tpDett, nmFldParere, nmFldOperInvio,
					   isCodObbiettivo);
  }

  // Query di stampa (ANALITICA e SINTETICA) ------------------------------------------------------

  public String faiSelStampaIntervAna (ISASConnection dbc, Hashtable h) throws Exception {
   return faiSelStampaIntervAnaRv(dbc,h,true);
  }
  public String faiSelStampaIntervAnaRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
  try {
    // If "la" is missing or is not P, 1 or 2, liv is -1 and no case matches. The method then
    // returns an empty string without an ORDER BY.
    int liv = getParLivello(h);
    // The analytic listing covers one detail type, taken from the dettaglio_intervento of the
    // first tab_interventi row matching the filter keys.
    String tpDett = getParTpDett(dbc, h);
    int parere = getParParere(h);  
    String sel = "";

    switch (liv) {
      case LIV_PROP:
        sel = faiSelField_11(dbc, h, tpDett, isCodObbiettivo);
		break;
	  case LIV_AUT1:
		// For level 1, a positive or negative "pr" lists only rows that reached level 2 with that
		// first-authorization parere. With no "pr", suspended proposals are added by UNION. "pr" =
		// 3 lists only the suspended proposals.
		if (parere != PAR_SOS) {
		  sel = faiSelField_21(dbc, h, tpDett, isCodObbiettivo); // 1a autorizzato
		  if (parere == PAR_IND) sel += " UNION "+faiSelField_02(dbc, h, tpDett, isCodObbiettivo); // sospeso + proposto
		}
		else sel = faiSelField_02(dbc, h, tpDett, isCodObbiettivo); // sospeso
		break;
	  case LIV_AUT2:
		// For level 2 the same three cases apply one step up: level-3 rows, plus suspended level-1
		// rows when no "pr" is given, or only those suspended rows when "pr" = 3.
		if (parere != PAR_SOS) {
		  sel = faiSelField_31(dbc, h, tpDett, isCodObbiettivo); // 2a autorizzato
		  if (parere == PAR_IND) sel += " UNION "+faiSelField_12(dbc, h, tpDett, isCodObbiettivo); // sospeso + 1a autor
		}
		else sel = faiSelField_12(dbc, h, tpDett, isCodObbiettivo); // sospeso
		break;
	}

    // ORDER BY is added only when a branch produced SQL, so an unknown level yields an empty
    // string.
    if (!sel.trim().equals("")) sel += getOrder();

    return sel;
  }
  catch (Exception e) {
    System.out.println("AutorizzInterv.faiSelStampaIntervAna: eccezione="+e);
    throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelStampaIntervAna");
  }
  }



  public String faiSelStampaIntervSint (ISASConnection dbc, Hashtable h) throws Exception {
   return faiSelStampaIntervSintRv(dbc,h,true);
  }
  /**
   * Unlike the analytic listing, this needs no type lookup. It unions the normalized selects of
   * all three detail types, which is possible only because getFieldNormalized emits the same
   * column list for each.
   */
  public String faiSelStampaIntervSintRv (ISASConnection dbc, Hashtable h, boolean isCodObbiettivo) throws Exception {
  String punto = MIONOME+"faiSelStampaIntervSint ";
  try {
    // Logs the full parameter table on every call.
    stampa(punto+"Inizio con dati\n"+h+"\n");
    int liv = getParLivello(h);
    int parere = getParParere(h);  
    String sel = "";

    switch (liv) {
      case LIV_PROP:
        // The proposal stage unions the level-1 concluded rows of RSA, CONTRIB and GENERICO.
        sel = faiSelFieldNormRsa_11(dbc, h, isCodObbiettivo)+" UNION "; // proposto
        sel += faiSelFieldNormCtr_11(dbc, h, isCodObbiettivo)+" UNION ";
        sel += faiSelFieldNormGen_11(dbc, h, isCodObbiettivo);
		break;
	  case LIV_AUT1:
		if (parere != PAR_SOS) {
		  sel = faiSelFieldNormRsa_21(dbc, h, isCodObbiettivo)+" UNION "; // 1a autorizzato
		  sel += faiSelFieldNormCtr_21(dbc, h, isCodObbiettivo)+" UNION ";
		  sel += faiSelFieldNormGen_21(dbc, h, isCodObbiettivo);
		  // Without a "pr" value, the suspended rows of all three types are appended, so a level-1
		  // listing can hold up to six union branches.
		  if (parere == PAR_IND) {
		    sel += " UNION "+faiSelFieldNormRsa_02(dbc, h, isCodObbiettivo)+" UNION "; // sospeso + proposto
		    sel += faiSelFieldNormCtr_02(dbc, h, isCodObbiettivo)+" UNION ";
		    sel += faiSelFieldNormGen_02(dbc, h, isCodObbiettivo);
		  }
		}
		else {
		  sel = faiSelFieldNormRsa_02(dbc, h, isCodObbiettivo)+" UNION "; // sospeso + proposto
		  sel += faiSelFieldNormCtr_02(dbc, h, isCodObbiettivo)+" UNION ";
		  sel += faiSelFieldNormGen_02(dbc, h, isCodObbiettivo);
		}
		break;
	  case LIV_AUT2:
		if (parere != PAR_SOS) {
		  sel = faiSelFieldNormRsa_31(dbc, h, isCodObbiettivo)+" UNION "; // 2a autorizzato
		  sel += faiSelFieldNormCtr_31(dbc, h, isCodObbiettivo)+" UNION ";
		  sel += faiSelFieldNormGen_31(dbc, h, isCodObbiettivo);
		  if (parere == PAR_IND) {
		    // Suspended level-1 rows of all three types are appended only when no "pr" value was
		    // given.
		    sel += " UNION "+faiSelFieldNormRsa_12(dbc, h, isCodObbiettivo)+" UNION "; // sospeso + 1a autor
		    sel += faiSelFieldNormCtr_12(dbc, h, isCodObbiettivo)+" UNION ";
		    sel += faiSelFieldNormGen_12(dbc, h, isCodObbiettivo);
		  }
		}
		else {
		  sel = faiSelFieldNormRsa_12(dbc, h, isCodObbiettivo)+" UNION "; // sospeso + 1a autor
		  sel += faiSelFieldNormCtr_12(dbc, h, isCodObbiettivo)+" UNION ";
		  sel += faiSelFieldNormGen_12(dbc, h, isCodObbiettivo);
		}
		break;
	}

    // The ORDER BY sorts the whole union. Its aliases come from the standard and intervention
    // columns present in every branch.
    if (!sel.trim().equals("")) sel += getOrder();

    return sel;
  }
  catch (Exception e) {
    System.out.println("AutorizzInterv.faiSelStampaIntervSint: eccezione="+e);
    throw new SQLException("AutorizzInterv: Errore eseguendo una faiSelStampaIntervSint");
  }  
  }
      
// Supporto

  /**
   * Restituisce la query filtrata per macroarea e operatore di riferimento
   */
  private StringBuffer costruisciQueryFiltroMacroArea(ISASConnection dbc, Hashtable h, String sel) {

	// Returns a StringBuffer that stays empty when ISASUtil.valida rejects sel. Otherwise sel is
	// wrapped as a derived table so the outer WHERE can use its macroarea and cod_operatore
	// columns.
	StringBuffer query = new StringBuffer();
	String macroarea   = (String) h.get("macro");
    String operR       = (String) h.get("co");  
    String dataFine    = (String) h.get("dt2");
    
    if (ISASUtil.valida(sel)) {
      query.append("SELECT * FROM ( ");
      query.append(sel);
      query.append(" ) ");
      
      // Nel caso in cui sia stato specificato o un operatore di riferimento o 
      // una macroarea, nella query di selezione aggiungo il vincolo

      if (ISASUtil.valida(operR) || ISASUtil.valida(macroarea)) {
        query.append(" WHERE ");

        // Each "AND" ends a fragment so the cod_operatore condition can always follow. The
        // macroarea test on the derived table is repeated inside the subquery on o.macroarea_funz.
        if (ISASUtil.valida(macroarea))
          query.append(" macroarea = '"+escSql(macroarea)+"' AND ");
          
        // Inserisco il vincolo sull'operatore di riferimento sia nel caso in cui sia stato specificato
        // sia nel caso in cui sia stata specificata una macroarea, in modo tale che considero solo quelli
        // validi.
        query.append(" cod_operatore IN (SELECT a.ap_ass_ref FROM ass_progetto a, operatori o ");
        query.append(" WHERE a.n_cartella = n_cartella AND a.ap_ass_ref = o.codice AND a.n_progetto = n_progetto ");
        if (ISASUtil.valida(macroarea))
          query.append(" AND o.macroarea_funz = '"+escSql(macroarea)+"' ");
          
        if (ISASUtil.valida(operR))
          query.append(" AND o.codice = '"+escSql(operR)+"' ");
        // Keeps only operators whose assignment date is the latest for that cartella and operator,
        // capped at dt2 when dt2 is given.
        query.append(" AND a.ap_ass_ref_da IN ( SELECT MAX (x.ap_ass_ref_da) FROM ass_progetto x ");
        query.append(" WHERE x.n_cartella = a.n_cartella AND x.ap_ass_ref = o.codice ");
        if (ISASUtil.valida(dataFine))
          query.append(" AND x.ap_ass_ref_da <= " + dbc.formatDbDate(dataFine));
        query.append(" ) )");  
      }
          
      // The ORDER BY is applied to the outer select over the filtered rows.
      query.append(getOrder());        
    }  
	return query;
  }

  private void stampa(String messaggio) {
	System.out.println(messaggio);
  }

  private static String escSql(String valore) {
    // Doubles every single quote so a value stays inside its SQL literal: O'Neil becomes O''Neil.
    // A null input returns null, which concatenation prints as the text null.
    return (valore == null) ? null : valore.replace("'", "''");
  }

  private static String numSql(String valore) {
    // Trims and parses the text as a long before it is put unquoted into SQL: " 42 " becomes 42,
    // and null becomes the SQL keyword null. Text that is not a whole number throws
    // NumberFormatException.
    return (valore == null) ? "null" : String.valueOf(Long.parseLong(valore.trim()));
  }

  /**
   * Verifica se e' valorizzata l'info di replicazione
   */
  public boolean isLivReplicato (ISASRecord mydbr, String nmFldParere) throws Exception{
    // Returns true when the parere field holds any non-blank value other than "0", whatever that
    // value is.
    String parere = (String) mydbr.get(nmFldParere);
    if (parere != null && !parere.trim().equals("") && !parere.trim().equals("0")) return true;
	return false;
  }

  /**
   * Verifica se e' un record di tipo *_parere = 'positivo'
   */
  public boolean isParerePos (ISASRecord mydbr, String nmFldParere) throws Exception{
	// A missing field returns false. Only a non-null value is parsed and compared with PAR_POS,
	// and the three sibling methods apply the same rule with their own code.
	if (mydbr.get(nmFldParere) != null) {
	  // A non-null value must parse as an integer: blank text throws NumberFormatException.
	  int parere = Integer.parseInt((String) mydbr.get(nmFldParere));
	  if (parere == PAR_POS) return true;
	}
	return false;
  }

  /**
   * Verifica se e' un record di tipo *_parere = 'negativo'
   */
  public boolean isParereNeg (ISASRecord mydbr, String nmFldParere) throws Exception{
	if (mydbr.get(nmFldParere) != null) {
	  int parere = Integer.parseInt((String) mydbr.get(nmFldParere));
	  if (parere == PAR_NEG) return true;
	}
	return false;
  }

  /**
   * Verifica se e' un record di tipo *_parere = 'sospeso'
   */
  public boolean isParereSosp (ISASRecord mydbr, String nmFldParere) throws Exception{
	if (mydbr.get(nmFldParere) != null) {
	  int parere = Integer.parseInt((String) mydbr.get(nmFldParere));
	  if (parere == PAR_SOS) return true;
	}
	return false;
  }

  /**
   * Verifica se e' un record di tipo *_parere = 'da valutare'
   */
  public boolean isParereDaVal (ISASRecord mydbr, String nmFldParere) throws Exception{
	if (mydbr.get(nmFldParere) != null) {
	  int parere = Integer.parseInt((String) mydbr.get(nmFldParere));
	  if (parere == PAR_VAL) return true;
	}
	return false;
  }

  /**
   * Verifica se e' un record di tipo livello PROPOSTO
   */
  public boolean isLivelloProp (ISASRecord mydbr) throws Exception {
	if (mydbr.get("flag_livello") != null) {
	  // Reads the record's flag_livello as text and compares its integer value. The four isLivello
	  // methods differ only in the constant.
	  int liv = Integer.parseInt((String) mydbr.get("flag_livello"));
	  if (liv == LIV_PROP) return true;
	}
	return false;
  } 

  /**
   * Verifica se e' un record di tipo livello AUTORIZZATO UNA VOLTA
   */
  public boolean isLivelloAuto1 (ISASRecord mydbr) throws Exception {
	if (mydbr.get("flag_livello") != null) {
	  int liv = Integer.parseInt((String) mydbr.get("flag_livello"));
	  if (liv == LIV_AUT1) return true;
	}
	return false;
  } 

  /**
   * Verifica se e' un record di tipo livello AUTORIZZATO DUE VOLTE
   */
  public boolean isLivelloAuto2 (ISASRecord mydbr) throws Exception {
	if (mydbr.get("flag_livello") != null) {
	  int liv = Integer.parseInt((String) mydbr.get("flag_livello"));
	  if (liv == LIV_AUT2) return true;
	}
	return false;
  }   

  /**
   * Verifica se e' un record di tipo livello CONCLUSO
   */
  public boolean isLivelloConcl (ISASRecord mydbr) throws Exception {
	if (mydbr.get("flag_livello") != null) {
	  int liv = Integer.parseInt((String) mydbr.get("flag_livello"));
	  if (liv == LIV_CONC) return true;
	}
	return false;
  } 

  /**
   * Verifica se e' un record di tipo esito CONCLUSO
   */
  public static boolean isEsitoConcl (ISASRecord mydbr) throws Exception {
	// The static outcome checks read flag_esito and need no instance, so list code can call them
	// directly.
	if (mydbr.get("flag_esito") != null) {
	  int esito = Integer.parseInt((String) mydbr.get("flag_esito"));
	  if (esito == ESI_CONC) return true;
	}
	return false;
  } 

  /**
   * Verifica se e' un record di tipo esito SOSPESO
   */
  public static boolean isEsitoSosp (ISASRecord mydbr) throws Exception {
	if (mydbr.get("flag_esito") != null) {
	  int esito = Integer.parseInt((String) mydbr.get("flag_esito"));
	  if (esito == ESI_SOSP) return true;
	}
	return false;
  } 

  /**
   * Descrizione del codice parere
   */
  public static String getDescParere (String parere) {
    String desc = "";
    // Null or blank input gives "". Any other text is parsed, so non-numeric input throws, and a
    // number outside the five codes also gives "".
    if (parere != null && !parere.trim().equals("")) {
	  switch (Integer.parseInt(parere)) {
		case PAR_POS: desc = "Positivo"; break;     
		case PAR_NEG: desc = "Negativo"; break;
		case PAR_SOS: desc = "Sospeso"; break;
		case PAR_VAL: desc = "Da valutare"; break;
		case PAR_IND: desc = "Non valutato"; break;
	  }
	}
	return desc;
  }

  private String faiSelCount(ISASConnection dbc, Hashtable h, String nmTab, String nmAliasTab,
						  String nmFldDataRif, int livello, int esito, String nmFldOperInvio, String nmFldCentroCosto, boolean isCodObbiettivo) throws Exception {

	// Adapter that supplies a null parere field, so getCritSel adds no parere filter for these
	// counts.
	return faiSelCount(dbc, h, nmTab, nmAliasTab, nmFldDataRif, livello, esito, null, nmFldOperInvio, nmFldCentroCosto,
					   isCodObbiettivo);
  }

  /**
   * Ritorna la query di SELECT (count) con i criteri di selezione come da Hashtable h
   */
  private String faiSelCount(ISASConnection dbc, Hashtable h, String nmTab, String nmAliasTab,
						  String nmFldDataRif, int livello, int esito, String nmFldParere, String nmFldOperInvio,String nmFldCentroCosto,boolean isCodObbiettivo) throws Exception {

    String abl = (String) h.get("ma");
	// The "ma" value is trimmed before it is compared with "SI", and the result decides the extra
	// tables, the join and the macroarea criterion below.
	this.isConMacroArea = (abl != null && abl.trim().equals("SI"));

	// Returns a single count column, aliased auto, over c.n_cartella. The query has no GROUP BY.
	String sel = "SELECT count(c.n_cartella) auto";
	// Order matters here: the FROM list, then the mandatory joins after WHERE, then getCritSel.
	// Every criterion starts with " AND ", so it relies on the join text coming first.
	sel += " FROM "+getFromTabStd(nmTab, nmAliasTab);
	if (isConMacroArea) sel += ", "+getFromTabMacroA();
	sel += " WHERE "+getJoinTabStd(nmAliasTab, isCodObbiettivo);
	if (isConMacroArea) sel += " AND "+getJoinTabMacroA(nmAliasTab, nmFldOperInvio);
	sel += getCritSel(dbc, h, nmFldDataRif, nmAliasTab, livello, esito, nmFldParere, nmFldOperInvio,nmFldCentroCosto);

    return sel;
  }

  /**
   * Ritorna la query di SELECT con i criteri di selezione come da Hashtable h
   */
  private String faiSelField(ISASConnection dbc, Hashtable h, String nmTab, String nmAliasTab, 
							 String nmFldDataRif, int livello, int esito, 
							 String tpDet, String nmFldOperInvio,boolean isCodObbiettivo) throws Exception {
	return faiSelField(dbc, h, nmTab, nmAliasTab, nmFldDataRif, livello, esito, tpDet, null, nmFldOperInvio,isCodObbiettivo);
  }

  private String faiSelField(ISASConnection dbc, Hashtable h, String nmTab, String nmAliasTab,
							 String nmFldDataRif, int livello, int esito, 
							 String tpDet, String nmFldParere, String nmFldOperInvio,boolean isCodObbiettivo) throws Exception {
    String abl = (String) h.get("ma");
	this.isConMacroArea = (abl != null && abl.trim().equals("SI"));
	
	// Returns every column of the detail table plus the standard, intervention and optional
	// macroarea columns. The type key is added as a literal so rows from a union can be told
	// apart.
	String sel = "SELECT "+nmAliasTab+".*, "+getFieldStd()+", "+getFieldInterv();
	if (isConMacroArea) sel += ", "+getFieldMacroA();
	sel += ", '"+tpDet+"' tipo_dettaglio"; 
	sel += " FROM "+getFromTabStd(nmTab, nmAliasTab)+", "+getFromTabInterv();
    if (isConMacroArea) sel += ", "+getFromTabMacroA();
	sel += " WHERE "+getJoinTabStd(nmAliasTab,isCodObbiettivo)+" AND "+getJoinTabInterv();
	if (isConMacroArea) sel += " AND "+getJoinTabMacroA(nmAliasTab, nmFldOperInvio);
	// A null centro costo name means row queries never filter on "centro_costo", unlike the
	// counts.
	sel += getCritSel(dbc, h, nmFldDataRif, nmAliasTab, livello, esito, 
					  nmFldParere, nmFldOperInvio,null);
	return sel;
  }

  /**
   * Ritorna la query di SELECT con i campi del dettaglio normalizzati
   */
  private String faiSelFieldNormalized(ISASConnection dbc, Hashtable h, String nmTab, String nmAliasTab,
									   String nmFldDataRif, int livello, int esito, String tpDet, 
									   String nmFldDtIni, String nmFldDtFin, 
									   String nmFldImporto, String nmFldImportoSoc, String nmFldImportoSan,
									   String nmFldParere, String nmFldParereDt, String nmFldParereMot, 
									   String nmFldIstituto, String nmFldQuotaUte, String nmFldNote, 
									   String nmFldFreq, String nmFldOperInvio,
									   String nmFldCodBenef,boolean isCodObbiettivo) throws Exception {
    String abl = (String) h.get("ma");
	this.isConMacroArea = (abl != null && abl.trim().equals("SI"));
	
	// Unlike faiSelField this does not select alias.*, so the column list is identical for all
	// three detail types and their selects can be combined with UNION.
	String sel = "SELECT "+getFieldStd()+", "+getFieldInterv();
	if (isConMacroArea) sel += ", "+getFieldMacroA();
	sel += ", "+getFieldNormalized(nmAliasTab, livello, esito, tpDet, 
								   nmFldDtIni, nmFldDtFin,
								   nmFldImporto, nmFldImportoSoc, nmFldImportoSan,
								   nmFldParere, nmFldParereDt, nmFldParereMot,
                                   nmFldIstituto, nmFldQuotaUte, nmFldNote,
								   nmFldFreq, nmFldOperInvio, nmFldCodBenef);
	sel += " FROM "+getFromTabStd(nmTab, nmAliasTab)+", "+getFromTabInterv();
    if (isConMacroArea) sel += ", "+getFromTabMacroA();
	sel += " WHERE "+getJoinTabStd(nmAliasTab,isCodObbiettivo)+" AND "+getJoinTabInterv();
	if (isConMacroArea) sel += " AND "+getJoinTabMacroA(nmAliasTab, nmFldOperInvio);
	sel += getCritSel(dbc, h, nmFldDataRif, nmAliasTab, livello, esito, 
					  nmFldParere, nmFldOperInvio,null);
	return sel;
  }

  private String getFieldStd() throws Exception {
	// n_cartella also appears as cart for the ORDER BY. assistito joins trimmed surname and name
	// with a space.
	return "c.n_cartella, c.n_cartella cart, c.cognome cognome, c.nome nome, c.data_nasc, c.cod_fisc, " +
	        "NVL(TRIM(c.cognome),'') || ' ' ||  NVL(TRIM (c.nome),'') assistito, "+
	        "ap.ap_data_apertura data_contatto, ap.ap_data_chiusura data_chiusura, ap.ap_ass_ref, "+
	        "ap.jisas_uid, ap.jisas_gid, ap.jisas_mask";
  }

  private String getFieldInterv() throws Exception {
	// These aliases (descr_settore, descr_tipo, descr_intervento) are the ones getOrder sorts by,
	// so renaming them breaks every row query.
	return "si.cod_settore_interv cod_settore, si.des_settore_interv descr_settore, "+
		   "ti.cod_tipo_interv cod_tipo, ti.des_tipo_interv descr_tipo, "+		   
		   "i.cod_intervento, i.des_intervento descr_intervento, "+
		   "gi.cod_gruppo_interv cod_gruppo, gi.des_gruppo_interv descr_gruppo";		  
  }

  /**
   * Campi del dettaglio con nomi comuni alle diverse tipologie d'intervento
   */
  private String getFieldNormalized(String nmAliasTab, int livello, int esito, String tpDet,
									String nmFldDtIni, String nmFldDtFin, 
								    String nmFldImporto, String nmFldImportoSoc, String nmFldImportoSan,
								    String nmFldParere, String nmFldParereDt, String nmFldParereMot, 
                                    String nmFldIstituto, String nmFldQuotaUte, String nmFldNote,
								    String nmFldFreq, String nmFldOper, String nmFldCodBenef) throws Exception{
	// Every piece ends with a comma except the last column, n_progetto, so the caller can append "
	// FROM" directly.
	String selFieldN = " "+nmAliasTab+"."+nmFldDtIni+" data_inizio,";
	selFieldN += " "+nmAliasTab+"."+nmFldDtFin+" data_fine,";

  	// Every tipo dettaglio must produce the same columns in the same order, because
  	// faiSelStampaIntervSintRv unions RSA, CONTRIB and GENERICO rows. Where a type has no source
  	// column, a constant fills the slot, so any empty field name passed for that type never
  	// reaches the SQL. RSA reports importo as 0 and fills the soc and san shares. CONTRIB fills
  	// importo and reports the shares as 0. GENERICO fills all three.
  	if (tpDet.equals(TP_DETT_GEN) || tpDet.equals(TP_DETT_CTR)) {  	  
  	  selFieldN += " "+getFieldNormImportoDec(nmAliasTab, nmFldImporto, "importo");
  	}
  	else if (tpDet.equals(TP_DETT_RSA)) {
  	  selFieldN += " "+getFieldNormImportoZero("importo");	  	  
  	}
  	if (tpDet.equals(TP_DETT_CTR)) {
  	  selFieldN += " "+getFieldNormImportoZero("importosoc")+" "+getFieldNormImportoZero("importosan");
  	}
  	else if (tpDet.equals(TP_DETT_GEN) || tpDet.equals(TP_DETT_RSA)) {
  	  selFieldN += " "+getFieldNormImportoDec(nmAliasTab, nmFldImportoSoc, "importosoc")+
  	               " "+getFieldNormImportoDec(nmAliasTab, nmFldImportoSan, "importosan");
  	}

	// Level-1 concluded rows get empty parere text and a NULL date. All other stage and outcome
	// pairs read the three parere columns, so their name arguments must not be empty.
	if (livello == LIV_AUT1 && esito == ESI_CONC) { // record autorizzato una volta
	  selFieldN += " '' parere, NULL parere_data, '' motivo,";
	}  
	else {
	  selFieldN += " "+nmAliasTab+"."+nmFldParere+" parere,";	  
      selFieldN += " "+nmAliasTab+"."+nmFldParereDt+" parere_data,";
	  selFieldN += " "+nmAliasTab+"."+nmFldParereMot+" motivo,";
	}
	// The note column is always read from the detail table, so every builder must pass a real
	// column name for it.
	selFieldN += " "+nmAliasTab+"."+nmFldNote+" note,";
  	
  	// CONTRIB has no institute or user-quota column, so it gets an empty institute and a zero
  	// quota, keeping the column count the same.
  	if (tpDet.equals(TP_DETT_GEN) || tpDet.equals(TP_DETT_RSA)) {
      selFieldN += " "+nmAliasTab+"."+nmFldIstituto+" cod_istituto,";
      selFieldN += " "+getFieldNormImportoDec(nmAliasTab, nmFldQuotaUte, "importo_utente");
    }  
  	else if (tpDet.equals(TP_DETT_CTR)) {
  	  selFieldN += " '' cod_istituto, ";
      selFieldN += getFieldNormImportoZero("importo_utente");
    }  

	// Only GENERICO has a frequency column; the other types get empty text.
	if (tpDet.equals(TP_DETT_GEN)) {
	  selFieldN += " "+nmAliasTab+"."+nmFldFreq+" frequenza,";
	}
	else {
	  selFieldN += " '' frequenza,";	  
	}

	if (tpDet.equals(TP_DETT_CTR)) {
	  selFieldN += " "+nmAliasTab+"."+nmFldCodBenef+" benef,";
	}
	else {
	  // Outside CONTRIB, benef is a NULL cast to NUMBER(13), so every union branch has a numeric
	  // value in that slot.
	  selFieldN += " CAST(NULL AS NUMBER(13)) benef,";
	}

	// The literal type key and the stage's operator field end the list. cod_operatore is the name
	// costruisciQueryFiltroMacroArea filters on.
	selFieldN += " '"+tpDet+"' tipo_dettaglio, "+
	             nmAliasTab+"."+nmFldOper+" cod_operatore, ap.n_progetto";

    return selFieldN;
  }

  public String getFieldMacroA() throws Exception {
	// oo and tv exist only when getFromTabMacroA was added to the FROM list, which the builders do
	// under the same isConMacroArea test.
	return "oo.macroarea_funz macroarea, tv.tab_descrizione macroarea_desc";
  }

  //restituisco select per normalizzazione con 4 decimali 
  private String getFieldNormImportoDec(String nmAliasTab, String nmFldImporto,String nmAliasImporto) throws Exception{
	// Multiplies the amount by 10000 to carry four decimals as a scaled number. For example, 12.5
	// in gen.aut1_importo becomes the column importo = 125000. The trailing comma is part of the
	// fragment.
	return  "("+nmAliasTab+"."+nmFldImporto+" * 10000) "+nmAliasImporto+",";
  }
  //restituisco select con importo a zero
  private String getFieldNormImportoZero(String nmAliasImporto) throws Exception{
	// Writes a constant 0 with the given alias and a trailing comma, so it can stand in the same
	// slot as getFieldNormImportoDec.
	return  "0 "+nmAliasImporto+",";
  }
  
  private String getFldDett_(String tpDett) throws Exception {
    // Returns the full column list of one detail table, each qualified by its alias, or "" when
    // the type key matches none of the three.
    String ret = "";
    if (tpDett.equals(TP_DETT_RSA)) {
      ret = "rsa.cod_obbiettivo, rsa.n_intervento, rsa.data, rsa.cod_areadis, "+
            "rsa.cod_comune, rsa.cod_istitu, rsa.cod_tipute, rsa.cod_tipass, "+
            "rsa.cod_autosu, rsa.cod_alzheimer, rsa.cod_tipori, "+
            "rsa.cod_contribso, rsa.cod_contribsa, rsa.as_data_prop, rsa.as_desc_prop, "+
            "rsa.as_data_prop_ini, rsa.as_data_prop_fin, rsa.as_codtarso, rsa.as_importoso, rsa.as_importosoass, "+
            "rsa.as_importosocom, rsa.as_importosofam, rsa.as_importosousl, rsa.as_codtarsa, "+
            "rsa.as_importosa, rsa.co_data_comm, rsa.co_desc_comm, rsa.co_data_comm_ini, "+
            "rsa.co_data_comm_fin, rsa.co_codtarso, rsa.co_importoso, rsa.co_importosoass, "+
            "rsa.co_importosocom, rsa.co_importosousl, rsa.co_importosofam, rsa.co_codtarsa, "+
            "rsa.co_importosa, rsa.co_parere, rsa.au_data_auto, rsa.au_desc_auto, "+
            "rsa.au_data_auto_ini, rsa.au_data_auto_fin, rsa.au_codtarso, rsa.au_importoso, rsa.au_importosoass, "+
            "rsa.au_importosocom, rsa.au_importosofam, rsa.au_importosousl, rsa.au_codtarsa, "+
            "rsa.au_importosa, rsa.au_parere, rsa.flag_invio, rsa.flag_accolto, "+
            "rsa.anno_verbale, rsa.numero_verbale, rsa.data_ingresso, rsa.data_uscita, "+
            "rsa.motivo_uscita, rsa.flag_rinuncia, rsa.flag_lista, rsa.flag_elaborato, "+
            "rsa.oper_auto1, rsa.oper_auto2, rsa.flag_livello, rsa.flag_esito, "+
            "rsa.tipo_prestazione, rsa.struprov, rsa.iniziativa, rsa.valutazione, "+
            "rsa.motivazione, rsa.tipo_dimissione, rsa.area_finanziaria, rsa.cod_tipoist, "+
            "rsa.cod_org_mod, rsa.cod_conto, rsa.cod_centrocosto, rsa.cod_conto_avere, "+
            "rsa.cod_centrocosto_avere, rsa.cod_tipo_assistito, rsa.nome_contatto, "+
            "rsa.cognome_contatto, rsa.tel_contatto, rsa.cod_istitu_ingresso, "+
            "rsa.codice_evento, rsa.urgente, rsa.note_assistito, rsa.oper_auto0, rsa.oper_auto3, "+
            "rsa.gg_presenza, rsa.cod_conto_soc_usl, rsa.punteggio_lista";
    }
    else {
      if (tpDett.equals(TP_DETT_CTR)) {
        ret = "ctr.cod_obbiettivo, ctr.n_intervento, ctr.data, ctr.progressivo, ctr.operatore, "+
              "ctr.codice_benef, ctr.cod_areadis, ctr.cod_comune_auto, ctr.tipo_contrib, "+
              "ctr.cod_contrib, ctr.desc_proposta, ctr.importo_proposto, ctr.desc_comm1, ctr.importo_comm1, "+
              "ctr.data_inizio_prop, ctr.data_fine_prop, ctr.desc_comm2, ctr.importo_comm2, ctr.data_comm, "+
              "ctr.data_inizio, ctr.data_fine, ctr.parere_comm, ctr.flag_invio, ctr.flag_accolti, "+
              "ctr.anno_verbale, ctr.num_verbale, ctr.data_comm2, ctr.parere_comm2, ctr.data_inizio_comm2, "+
              "ctr.data_fine_comm2, ctr.flag_stampato, ctr.flag_livello, ctr.flag_esito, ctr.importo_proposto_ass, "+
              "ctr.importo_comm1_ass, ctr.importo_comm2_ass, ctr.cod_servizio, ctr.int_freq, ctr.co_prog_piano, "+
              "ctr.co_prog_valut, ctr.ass_unimis";
      }
      else {
        if (tpDett.equals(TP_DETT_GEN)) {
          ret = "gen.cod_obbiettivo, gen.n_intervento, gen.operatore, "+
                "gen.attivita_descr, gen.prop_data_inizio, gen.prop_data_fine, "+
                "gen.prop_frequenza, gen.prop_frequenza_dett, gen.prop_importo, "+
                "gen.prop_importo_quota_1, gen.prop_importo_quota_2, gen.prop_data_quota_2, "+
                "gen.prop_importo_quota_san, gen.prop_importo_quota_soc, gen.prop_note, "+
                "gen.aut1_data_inizio, gen.aut1_data_fine, gen.aut1_frequenza, "+
                "gen.aut1_frequenza_dett, gen.aut1_importo, gen.aut1_importo_quota_1, "+
                "gen.aut1_importo_quota_2, gen.aut1_data_quota_2, gen.aut1_importo_quota_san, "+
                "gen.aut1_importo_quota_soc, gen.aut1_note, gen.aut1_sosp, gen.aut1_sosp_data, "+
                "gen.aut1_sosp_motivo, gen.aut1_parere, gen.aut1_parere_data, gen.aut1_parere_motivo, "+
                "gen.aut2_data_inizio, gen.aut2_data_fine, gen.aut2_frequenza, gen.aut2_frequenza_dett, "+
                "gen.aut2_importo, gen.aut2_importo_quota_1, gen.aut2_importo_quota_2, "+
                "gen.aut2_data_quota_2, gen.aut2_importo_quota_san, gen.aut2_importo_quota_soc, "+
                "gen.aut2_note, gen.aut2_sosp, gen.aut2_sosp_data, gen.aut2_sosp_motivo, gen.aut2_parere, "+
                "gen.aut2_parere_data, gen.aut2_parere_motivo, gen.data_inizio, gen.oper_inizio, "+
                "gen.concluso_anticip, gen.concluso_anticip_motivo, gen.data_concl, gen.oper_concl, "+
                "gen.flag_invio, gen.flag_accolto, gen.oper_auto1, gen.oper_auto2, gen.cod_istituto, "+
                "gen.flag_livello, gen.flag_esito, gen.centro_costo, gen.anno_verbale, "+
                "gen.num_verbale";                                                
        }
      }  
    }        
  
    return ret;
  
  }
  /*
  A seconda del livello indicato dall'utente i record potevano
  provenire dalle varie tabelle delle diverse tipologie d'intervento
  La select e' stata adattata con un UNION
  */
  private String getFromTabStd(String nmTab, String nmAliasTab) throws Exception{
	String selFrom = "";
    // A null table name, which getNmTab returns for an unknown type, gives an empty FROM list.
    if (nmTab != null) {
	  selFrom = "cartella c, ass_progetto ap, ass_interventi ai, "+nmTab+" "+ nmAliasTab;
    }	
	return selFrom;
  }

  private String getFromTabInterv() throws Exception {
	return "tab_settore_interv si, tab_tipo_interv ti, tab_interventi i, tab_gruppo_interv gi";
  }

  /**
   * Tabella relativa alla macroarea
   */
  public String getFromTabMacroA() throws Exception {
	return "operatori oo, tab_voci tv";
  }

  /**
   * Condizioni di join tra la tabella dei dettagli e la tabella degli interventi e del progetto
   */
  private String getJoinTabStd(String nmAliasTab, boolean isCodObbiettivo) throws Exception{
	String selJoin = "";
    // Chains the detail table to cartella and ass_interventi on cartella, project, objective and
    // intervention, then ass_interventi to ass_progetto, so each row belongs to one project
    // intervention.
    selJoin = su.addWhere(selJoin, 1, nmAliasTab+".n_cartella", 7, "c.n_cartella");	
    selJoin = su.addWhere(selJoin, 1, nmAliasTab+".n_cartella", 7, "ai.n_cartella");	
    selJoin = su.addWhere(selJoin, 1, nmAliasTab+".n_progetto", 7, "ai.n_progetto");	
	// The objective join uses cod_obbiettivo by default, or n_obbiettivo when the Rv caller passes
	// false.
	if (isCodObbiettivo)
	  selJoin = su.addWhere(selJoin, 1, nmAliasTab+".cod_obbiettivo", 7, "ai.cod_obbiettivo");	
	else
	  selJoin = su.addWhere(selJoin, 1, nmAliasTab+"."+N_OBBIETTIVO, 7, "ai."+N_OBBIETTIVO);	
    selJoin = su.addWhere(selJoin, 1, nmAliasTab+".n_intervento", 7, "ai.n_intervento");	
    selJoin = su.addWhere(selJoin, 1, "ai.n_cartella", 7, "ap.n_cartella");    
    selJoin = su.addWhere(selJoin, 1, "ai.n_progetto", 7, "ap.n_progetto");
	return selJoin;
  }

  /**
   * Condizioni di join tra l'intervento e le tabelle di settore, tipo, intervento e gruppo
   */
  private String getJoinTabInterv() throws Exception {
    String selJoin = "";
    // int_cod_intervento is split by position: characters 1–2 are the sector, 3–4 the type and 5–8
    // the intervention. For '01020003' that gives sector '01', type '02' and intervention '0003'.
    selJoin = su.addWhere(selJoin, 1, "SUBSTR(ai.int_cod_intervento, 1, 2)", 7, "si.cod_settore_interv");	
    selJoin = su.addWhere(selJoin, 1, "SUBSTR(ai.int_cod_intervento, 3, 2)", 7, "ti.cod_tipo_interv");	
    selJoin = su.addWhere(selJoin, 1, "SUBSTR(ai.int_cod_intervento, 5, 4)", 7, "i.cod_intervento");	

    selJoin = su.addWhere(selJoin, 1, "si.cod_settore_interv", 7, "ti.cod_settore_interv");	
    selJoin = su.addWhere(selJoin, 1, "ti.cod_settore_interv", 7, "i.cod_settore_interv");	
    selJoin = su.addWhere(selJoin, 1, "ti.cod_tipo_interv", 7, "i.cod_tipo_interv");	

    // The group table is joined through tab_interventi, so its description comes from the same
    // decoded intervention.
    selJoin = su.addWhere(selJoin, 1, "gi.cod_gruppo_interv", 7, "i.cod_gruppo_interv");	      
  	return selJoin;
  }

  /**
   * Join tabella delle voci e la tabella degli operatori
   */
  public String getJoinTabMacroA(String nmAliasTab, String nmFldOperInvio) throws Exception {
    String selJoin = "";
    // The macroarea comes from the project's reference operator, ap.ap_ass_ref. Its description is
    // looked up in tab_voci under the MAREAFUN code.
    selJoin = su.addWhere(selJoin, 1, "ap.ap_ass_ref", 7, "oo.codice");	
    selJoin = su.addWhere(selJoin, 1, "oo.macroarea_funz", 7, "tv.tab_val");
    selJoin = su.addWhere(selJoin, 1, "tv.tab_cod", 2, "MAREAFUN");	          				
	return selJoin;
  }

  /**
   * Criteri di selezione come da Hashtable
   */
  private String getCritSel(ISASConnection dbc, Hashtable h, String nmFldDataRif, String nmAliasTab,
							int livello, int esito, String nmFldParere, String nmFldOperInvio,String nmFldCentroCosto) throws Exception {
    String crit = "";
	// The parere code is read once and controls whether getCritParere runs. The other criteria
	// read their own keys from h.
	int parere = getParParere(h);
	
	crit += getCritData(dbc, h, nmFldDataRif);
	crit += getCritZonaDistr(dbc, h);
	crit += getCritInterv(h);
	crit += getCritGruInterv(h);
	crit += getCritOperRef(h);
    crit += getCritLivello(livello, nmAliasTab);
    crit += getCritEsito(esito, nmAliasTab);
    // With no "pr" value, every parere is accepted.
    if (parere != PAR_IND) crit += getCritParere(parere, nmAliasTab, nmFldParere);
    // The sender-operator filter ("cod_operatore") applies only to suspended selects. Concluded
    // selects ignore that key.
    if (esito == ESI_SOSP) crit += getCritOperInvio(h, nmAliasTab, nmFldOperInvio); 
    crit += getCritAssistito(h);
    crit += getCritNProgetto(h, nmAliasTab);
    crit += getCritNObbiettivo(h, nmAliasTab);
    crit += getCritNIntervento(h, nmAliasTab);
    // Only count builders pass a centro costo field, and RSA's is null, so this filter reaches
    // CONTRIB and GENERICO counts only.
    if (nmFldCentroCosto != null) crit += getCritCentroCosto(h,nmFldCentroCosto);

	// The macroarea criterion names oo, so it may only be added when the FROM list includes
	// getFromTabMacroA. The same flag governs both.
	if (this.isConMacroArea) crit += getCritMacroArea(h);
	
	return crit;
  }

  /**
   * Criteria di selezione per il codice del centro di costo
   * @param h
   * @param nmFldCentroCosto
   * @return
   */
  private String getCritCentroCosto(Hashtable h, String nmFldCentroCosto) {
    // CONTRIB compares ctr.cod_comune_auto and GENERICO compares gen.centro_costo against the
    // quoted, escaped value.
    String codCentroCosto = ISASUtil.getValoreStringa(h, "centro_costo");
    String crit = "";
    if (ISASUtil.valida(codCentroCosto)) {      
      crit = " AND "+ nmFldCentroCosto +" = '"+escSql(codCentroCosto)+"'";
    }
    return crit;
  }

  /**
   * Criteri di selezione relativi alla data di riferimento come da Hashtable
   */
  private String getCritData(ISASConnection dbc, Hashtable h, String nmFldData) throws Exception {
	String crit = "";
    String data_ini = (String) h.get("dt1");
    String data_fine = (String) h.get("dt2");

	// dt1 and dt2 each add a condition on the stage's reference-date column through su.addWhere,
	// after dbc.formatDbDate. A null column name, or a missing key, adds nothing.
	if (nmFldData != null && data_ini != null) {
	  crit = su.addWhere(crit, 1, nmFldData, 8, dbc.formatDbDate(data_ini));	  
	}
	if (nmFldData != null && data_fine != null) {
	  crit = su.addWhere(crit, 1, nmFldData, 9, dbc.formatDbDate(data_fine));
	}  

	// The AND is added only when a date condition was built, so no dates leaves the query
	// unchanged.
	if (!crit.trim().equals("")) crit = " AND "+crit;

	return crit;
  }

  /**
   * Criteri di selezione relativi al livello come da Hashtable
   */
  private String getCritLivello(int livello, String nmAliasTab) throws Exception {
	String crit = "";
	// Callers always pass 0 to 3, so the test always passes. Level 2 on rsa gives " AND
	// rsa.flag_livello = '2'".
	if (livello >= LIV_PROP) crit = " AND "+nmAliasTab+".flag_livello = '"+livello+"'"; 
	return crit;
  }

  /**
   * Criteri di selezione relativi all'esito come da Hashtable
   */
  private String getCritEsito(int esito, String nmAliasTab) throws Exception {
	String crit = "";
	// The outcome is quoted like the level: ESI_SOSP on gen gives " AND gen.flag_esito = '2'".
	if (esito >= 0) crit = " AND "+nmAliasTab+".flag_esito = '"+esito+"'"; 
	return crit;
  }

  /**
   * Criteri di selezione relativi al parere come da Hashtable
   */
  private String getCritParere(int parere, String nmAliasTab, String nmFldParere) throws Exception {
	String crit = "";
	// getParParere never returns PAR_VAL, so only 1, 2 or 3 reach this point. Builders with no
	// parere field pass null (the normalized _11 builders an empty name) and get no filter, even
	// when a parere was requested.
	if (parere >= PAR_VAL && nmFldParere != null && !nmFldParere.equals("")) 
	  crit = " AND "+nmAliasTab+"."+nmFldParere+" = '"+parere+"'";
	return crit;
  }

  /**
   * Criteri di selezione relativi a settore, tipo e intervento come da Hashtable
   */
  private String getCritInterv(Hashtable h) throws Exception {
    String crit = "";
    String settore = (String) h.get("st");
    String tipo = (String) h.get("tp");
    String interv = (String) h.get("in");
    
    // The most specific complete prefix wins, and each deeper key replaces the previous text. With
    // st='01' and tp='02' only, the filter is SUBSTR(…,1,4) = '0102'. A tp or in value without st
    // is ignored.
    if (settore != null && !settore.trim().equals("")) {
      crit = " AND SUBSTR(ai.int_cod_intervento, 1, 2) = '"+escSql(settore)+"'";
      if (tipo != null && !tipo.trim().equals("")) {
        crit = " AND SUBSTR(ai.int_cod_intervento, 1, 4) = '"+escSql(settore+tipo)+"'";
        if (interv != null && !interv.trim().equals("")) 
                crit = " AND ai.int_cod_intervento = '"+escSql(settore+tipo+interv)+"'";
      }
    }
    return crit;
  }

  /**
   * Criteri di selezione relativi al gruppo d'intervento come da Hashtable
   */
  private String getCritGruInterv(Hashtable h) throws Exception {
	String crit = "";
	String gruppo = (String) h.get("gp");
	
	if (gruppo != null && !gruppo.trim().equals("")) {
	  // The group test uses EXISTS over tab_interventi rather than the gi join, so it also works
	  // in count queries that have no intervention tables in FROM.
	  crit = " AND EXISTS (SELECT * FROM tab_interventi tbi WHERE tbi.cod_gruppo_interv = '"+escSql(gruppo)+"'"+
		 " AND tbi.cod_settore_interv = SUBSTR(ai.int_cod_intervento, 1, 2)"+
		 " AND tbi.cod_tipo_interv = SUBSTR(ai.int_cod_intervento, 3, 2)"+	
		 " AND tbi.cod_intervento = SUBSTR(ai.int_cod_intervento, 5, 4))";
	}
	return crit;
  }

  /**
   * Criteri di selezione relativi all'operatore di riferimento come da Hashtable
   */
  private String getCritOperRef(Hashtable h) throws Exception {
	String crit = "";
	String operR = (String) h.get("co");
	
	// The reference operator is compared on the project row, ap.ap_ass_ref, not on the detail
	// table.
	if (operR != null && !operR.trim().equals("")) 
	  crit = " AND ap.ap_ass_ref = '"+escSql(operR)+"'";
	return crit;
  }

  /**
   * Criteri di selezione relativi al codice cartella
   */
  private String getCritAssistito(Hashtable h) throws Exception {
	String crit  = "";
	String codAssistito = ISASUtil.getValoreStringa(h, "cta");

	// numSql puts the cartella number in as a bare number, so a non-numeric "cta" that passes
	// valida throws NumberFormatException.
	if (ISASUtil.valida(codAssistito)) 
	  crit = " AND c.n_cartella = "+numSql(codAssistito)+" ";

	return crit;
  }

  /**
   * Criteri di selezione relativi al numero progetto
   */
  private String getCritNProgetto(Hashtable h, String nmAliasTab) throws Exception {
	String crit  = "";
	String nProgetto = ISASUtil.getValoreStringa(h, N_PROGETTO);

	// Only values that getValoreIntero reads as greater than zero add a filter, so 0 or blank
	// means all projects. The objective and intervention filters below follow the same rule.
	if (ISASUtil.getValoreIntero(nProgetto) > 0) 
	  crit = " AND "+nmAliasTab+".N_PROGETTO = "+numSql(nProgetto)+" ";

	return crit;
  }  
  /**
   * Criteri di selezione relativi al numero obbiettivo
   */
  private String getCritNObbiettivo(Hashtable h, String nmAliasTab) throws Exception {
	String crit  = "";
	String nObbiettivo = ISASUtil.getValoreStringa(h, N_OBBIETTIVO);

	if (ISASUtil.getValoreIntero(nObbiettivo) > 0) 
	  crit = " AND "+nmAliasTab+"."+N_OBBIETTIVO+" = "+numSql(nObbiettivo)+" ";

	return crit;
  }  

  /**
   * Criteri di selezione relativi al numero intervento
   */
  private String getCritNIntervento(Hashtable h, String nmAliasTab) throws Exception {
	String crit  = "";
	String nIntervento = ISASUtil.getValoreStringa(h, N_INTERVENTO);

	if (ISASUtil.getValoreIntero(nIntervento) > 0) 
	  crit = " AND "+nmAliasTab+"."+N_INTERVENTO+" = "+numSql(nIntervento)+" ";

	return crit;
  }    
  
  /**
   * Criteri di selezione relativi all'operatore di inserimento dettaglio come da Hashtable
   */
  private String getCritOperInvio(Hashtable h, String nmAliasTab, String nmFldOperInvio) throws Exception {
	String crit = "";
	String operS = (String) h.get("cod_operatore");

	// The value is compared with the stage-specific sender column, for example rsa.oper_auto1 for
	// level-1 suspended RSA rows.
	if (operS != null && !operS.trim().equals("")) 
	  crit = " AND "+nmAliasTab+"."+nmFldOperInvio+" = '"+escSql(operS)+"'";
	return crit;
  }

  /**
   * Criteri di selezione relativi alla zona/distretto come da Hashtable
   */
  private String getCritZonaDistr(ISASConnection dbc, Hashtable h) throws Exception {
    String crit = "";
    String zona = (String) h.get("zn");
    String distr = (String) h.get("ds");

	if (zona != null && !zona.trim().equals("")) {
      // Configuration is reread on every call that has a zone, which fills codReg and codUsl
      // before the district branch uses them.
      getConf(dbc);
      crit = " AND EXISTS (SELECT * FROM operatori op "+
             "WHERE op.codice = ap.ap_ass_ref AND op.cod_zona = '"+escSql(zona)+"')";

	  if (distr != null && !distr.trim().equals("")) {
      // With a district as well, the zone-only condition is replaced by one that also ties the
      // operator's presidio to the configured region, health unit and district.
      crit = " AND EXISTS (SELECT * FROM operatori op, presidi pr "+
             "WHERE op.codice = ap.ap_ass_ref AND op.cod_zona = '"+escSql(zona)+"'"+
             " AND op.cod_presidio = pr.codpres "+
             "AND pr.codreg = '"+escSql(codReg)+"'"+
             " AND pr.codazsan = '"+escSql(codUsl)+"'"+ 
             " AND pr.coddistr = '"+escSql(distr)+"')";
      }
    }
    return crit;
  }
  
  /**
   * Criteria di selezione relativo alla macroarea inserito dall'utente nel form
   */
  public String getCritMacroArea(Hashtable h) throws Exception {
    String macroarea  = (String) h.get("macro");
    String crit = "";
    // This names oo, so it is valid only in queries built with the macroarea tables.
    if (macroarea != null && !macroarea.trim().equals(""))   
      crit = " AND oo.macroarea_funz = '"+escSql(macroarea)+"'";
    return crit;
  }
  
  /**
   * Criteria di selezione relativo alla macroarea dell'operatore di inserimento
   */
  private String getCritMacroArea(Hashtable h, String nmAliasTab, String nmFldOperInvio) throws Exception {
	String crit = "";
    String macroarea  = (String) h.get("macro");

    // Unlike the public overload, this checks the macroarea of the operator in the given sender
    // column through its own EXISTS, so it needs no extra FROM tables.
    if (macroarea != null && !macroarea.trim().equals(""))   
      crit = " AND EXISTS (SELECT * FROM operatori ope WHERE ope.codice = "+
    		  nmAliasTab+"."+nmFldOperInvio+" AND ope.macroarea_funz = '"+escSql(macroarea)+"')";
	return crit;
  }

  /**
   * ORDER BY della query
   */
  private String getOrder() {
    // Sorts by sector, type and intervention description, then surname, name and cartella number.
    // All of these are aliases, so the order survives a UNION.
    return " ORDER BY descr_settore, descr_tipo, descr_intervento, cognome, nome, cart";
  }

  /**
   * Legge codice regione e codice USL dalla tabella conf
   */
  private void getConf(ISASConnection dbc) throws Exception {
    ISASCursor dbcur = null;
    try {
      String myselect = "SELECT conf_key, conf_txt "+
                        "FROM conf WHERE conf_kproc ='SINS' AND "+
                        "(conf_key = 'codice_regione' OR conf_key = 'codice_usl')";
      dbcur = dbc.startCursor(myselect);
      // Steps the cursor exactly twice, once for each requested conf key. A row with a null
      // conf_txt leaves the earlier value of codReg or codUsl in place.
      for (int i = 0; i < 2; i++){
        dbcur.next();
        ISASRecord dbr = dbcur.getRecord();
        if (((String) dbr.get("conf_key")).equals("codice_regione")) {
          if (dbr.get("conf_txt") != null)
            codReg = (String) dbr.get("conf_txt");
        }
        else if (((String) dbr.get("conf_key")).equals("codice_usl")) {  
          if (dbr.get("conf_txt") != null)
            codUsl = (String) dbr.get("conf_txt");  
        }  
      }  
      dbcur.close();
    }
	catch (Exception e) {
      // The cursor is closed on failure as well, and the error is rethrown with a fixed message
      // after its stack trace is printed.
      if (dbcur != null) dbcur.close();
      e.printStackTrace();
      throw new Exception("AutorizzInterv/Errore eseguendo una getConf()  ");
    }
  }

  /**
   * Livello di autorizzazione richiesto
   */
  private int getParLivello(Hashtable h) throws Exception {
    String par_la = (String) h.get("la");

	// Only trimmed P, 1 or 2 are recognised. Anything else, including a missing key, gives -1,
	// which faiSelStampaIntervAnaRv and faiSelStampaIntervSintRv turn into an empty query.
	if (par_la == null) return -1;
	if (par_la.trim().equals("P")) return LIV_PROP;
	if (par_la.trim().equals("1")) return LIV_AUT1;
	if (par_la.trim().equals("2")) return LIV_AUT2;
	
	return -1;
  }
  
  private String getParTpDett(ISASConnection dbc, Hashtable h) throws Exception {
	// recupero il tipo dettaglio
	String tpDett = "";
    String sett = (String) h.get("st");
    String tipo = (String) h.get("tp");
    String interv = (String) h.get("in");
    String gruppo = (String) h.get("gp");
    String selI = "SELECT * FROM tab_interventi";
    
    // Filtering needs the full sector, type and intervention triple. Otherwise the group is used,
    // and with neither, tab_interventi is read unfiltered and its first row decides the type.
    if (sett != null && !sett.trim().equals("") &&
        tipo != null && !tipo.trim().equals("") &&
        interv != null && !interv.trim().equals("")) {
        selI += " WHERE cod_settore_interv = '"+escSql(sett)+"'"+
                " AND cod_tipo_interv = '"+escSql(tipo)+"'"+
                " AND cod_intervento = '"+escSql(interv)+"'";
    }
    else {
      if (gruppo != null && !gruppo.trim().equals("")) {
        selI += " WHERE cod_gruppo_interv = '"+escSql(gruppo)+"'";
      }  
    }
    
  ISASCursor curI = dbc.startCursor(selI); 
  // The type is taken from the first row only, trimmed. No row or a blank value leaves "".
  if (curI != null && curI.getDimension() > 0) {
	curI.next();
	ISASRecord recI = curI.getRecord();
	if (recI != null && recI.get("dettaglio_intervento") != null &&
	      !recI.get("dettaglio_intervento").toString().trim().equals("")) {
	  tpDett = ((String) recI.get("dettaglio_intervento")).trim();      
	}  
  }
  curI.close(); 
    
  		return tpDett;
  }
  
  /**
   * Parere richiesto
   */
  private int getParParere(Hashtable h) throws Exception {
    String par_pr = (String) h.get("pr");

	// Only "1", "2" and "3" map to codes. The PAR_VAL code 0 cannot be requested through "pr".
	if (par_pr == null) return -1;
	if (par_pr.trim().equals("1")) return PAR_POS;
	if (par_pr.trim().equals("2")) return PAR_NEG;
	if (par_pr.trim().equals("3")) return PAR_SOS;

	return -1;
  }

  
  /**
   * Restituisce il nome del campo centro di costo per il tipo dettaglio specificato
   */
  private String getNmFieldCentroCosto(String tpDett){
    String nmFldCodiceCentroCosto = null;
    // RSA has no centro costo column, so it returns null and getCritSel skips the filter. The
    // returned names are alias-qualified.
    if (tpDett.equals(TP_DETT_RSA)) {
      nmFldCodiceCentroCosto = null;
    }
    else if (tpDett.equals(TP_DETT_CTR)) {
      nmFldCodiceCentroCosto = "ctr.cod_comune_auto";
    } else if (tpDett.equals(TP_DETT_GEN)) {
      nmFldCodiceCentroCosto = "gen.centro_costo";
    }
    
    return nmFldCodiceCentroCosto;
    
  }
  
  /**
   * Restituisce il nome del campo data di riferimento per il tipo dettaglio specificato
   */
  private String getNmFieldDataRif(String tpDett, int livello) {
	String nmFldDataRif = null;

	// The names carry their alias, and the proposal stage for CTR and GENERICO is dated by
	// ai.int_data_ins. LIV_CONC reuses the level-2 field, and an unknown type gives null.
	if (tpDett.equals(TP_DETT_RSA)) {
	  switch (livello) {
	    case LIV_PROP : nmFldDataRif = "rsa.as_data_prop"; break; 
	    case LIV_AUT1 : nmFldDataRif = "rsa.co_data_comm"; break; 
	    case LIV_AUT2 : 
	      nmFldDataRif = "rsa.au_data_auto"; break; 
	    case LIV_CONC : nmFldDataRif = "rsa.au_data_auto";
	  }  
	}  
	else {
	  if (tpDett.equals(TP_DETT_CTR)) {
	    switch (livello) {
	      case LIV_PROP : nmFldDataRif = "ai.int_data_ins"; break; 
	      case LIV_AUT1 : nmFldDataRif = "ctr.data_comm"; break; 
	      case LIV_AUT2 : nmFldDataRif = "ctr.data_comm2"; break; 
	      case LIV_CONC : nmFldDataRif = "ctr.data_comm2";
	    }  
	  }  
	  else {
	    if (tpDett.equals(TP_DETT_GEN)) {
	      switch (livello) {
	        case LIV_PROP : nmFldDataRif = "ai.int_data_ins"; break; 
	        case LIV_AUT1 : nmFldDataRif = "gen.aut1_parere_data"; break; 
	        case LIV_AUT2 : nmFldDataRif = "gen.aut2_parere_data"; break; 
	        case LIV_CONC : nmFldDataRif = "gen.aut2_parere_data";
	      }  
	    }  
	  }  
	}  
	
	return nmFldDataRif;
  }

  /**
   * Restituisce il nome del campo operatore di inserimento per il tipo dettaglio specificato
   */
  private String getNmFieldOperInvio(String tpDett, int livello) {
    String nmFldOperInv = null;
	  
	// Returns unqualified names that the callers prefix with the alias. RSA's proposal sender is
	// oper_auto0, while CTR and GENERICO use operatore.
	if (tpDett.equals(TP_DETT_RSA)) {
	  switch (livello) {
		case LIV_PROP : nmFldOperInv = "oper_auto0"; break; 
		case LIV_AUT1 : nmFldOperInv = "oper_auto1"; break; 
		case LIV_AUT2 : nmFldOperInv = "oper_auto2"; break; 
		case LIV_CONC : nmFldOperInv = "oper_auto2";
	  }	  
	}
	else {
	  if (tpDett.equals(TP_DETT_CTR)) {
		switch (livello) {
		  case LIV_PROP : nmFldOperInv = "operatore"; break; 
		  case LIV_AUT1 : nmFldOperInv = "oper_auto1"; break; 
		  case LIV_AUT2 : nmFldOperInv = "oper_auto2"; break; 
		  case LIV_CONC : nmFldOperInv = "oper_auto2";
		}	  
	  }
	  else {
		if (tpDett.equals(TP_DETT_GEN)) {
		  switch (livello) {
			case LIV_PROP : nmFldOperInv = "operatore"; break; 
			case LIV_AUT1 : nmFldOperInv = "oper_auto1"; break; 
			case LIV_AUT2 : nmFldOperInv = "oper_auto2"; break; 
			case LIV_CONC : nmFldOperInv = "oper_auto2";
		  }	  
		}
	  }
	}
	  
	return nmFldOperInv;
  }
	
  /**
   * Restituisce il nome del campo parere per il tipo dettaglio specificato
   */
  private String getNmFieldParere(String tpDett, int livello) {
    String nmFldPar = null;
	  
	// Only levels 1 and 2 have a parere column. LIV_PROP and LIV_CONC return null, which
	// getCritParere treats as no filter.
	if (tpDett.equals(TP_DETT_RSA)) {
	  switch (livello) {
		case LIV_AUT1 : nmFldPar = "co_parere"; break; 
		case LIV_AUT2 : nmFldPar = "au_parere";
	  }	  
	}
	else {
	  if (tpDett.equals(TP_DETT_CTR)) {
		switch (livello) {
		  case LIV_AUT1 : nmFldPar = "parere_comm"; break; 
		  case LIV_AUT2 : nmFldPar = "parere_comm2";
		}	  
	  }
	  else {
		if (tpDett.equals(TP_DETT_GEN)) {
		  switch (livello) {
			case LIV_AUT1 : nmFldPar = "aut1_parere"; break; 
			case LIV_AUT2 : nmFldPar = "aut2_parere";
		  }	  
		}
	  }
	}  
	
  	return nmFldPar;
  }

	
  /**
   * Restituisce il nome completo della tabella d'appoggio a seconda della tipologia d'intervento
   * indicata nella stringa tipo
   */
  private String getNmTab(String tpDett) {
    String nmTab = null;
	// An unknown type returns null. getFromTabStd then emits an empty FROM list.
	if (tpDett.equals(TP_DETT_RSA)) {
      nmTab = "ass_ricoveri"; 
	}
    else {
      if (tpDett.equals(TP_DETT_CTR)) {
		nmTab = "ass_contrib"; 
      } 
      else {
        if (tpDett.equals(TP_DETT_GEN)) {
		  nmTab = "ass_interventi_dett"; 
    }
	  }  
	}
	return nmTab;
  }
	
  /**
   * Restituisce l'alias della tabella d'appoggio a seconda della tipologia d'intervento
   * indicata nella stringa tipo
   */
  private String getNmAliasTab(String tpDett) {
    String nmAliasTab = null;
	// The alias must match the prefixes that getNmFieldDataRif, getNmFieldCentroCosto and
	// getFldDett_ hard-code: rsa, ctr and gen.
	if (tpDett.equals(TP_DETT_RSA)) {
      nmAliasTab = "rsa"; 
	}
    else {
      if (tpDett.equals(TP_DETT_CTR)) {
		nmAliasTab = "ctr"; 
      } 
      else {
        if (tpDett.equals(TP_DETT_GEN)) {
		  nmAliasTab = "gen"; 
	  }
	}  
	}
	return nmAliasTab;
  }

  /**
   * Verifica se e' abilitata l'autorizzazione a due livelli
   */
  private boolean isAbil2Livelli(Hashtable h) throws Exception {
    String strAbil2Livelli = (String) h.get("2l");
	// The comparison is exact and case-sensitive with no trim, unlike the trimmed "ma" test in the
	// builders.
	if (strAbil2Livelli != null && strAbil2Livelli.equals("SI")) return true;
	return false;
  }
  
  /**
   * 
   * @param dbrec : record corrente della lista
   * @return : stringa descrizione dell'intervento da mostrare a video nella lista
   * @throws Exception
   */
  public static String getDescrDettaglio(ISASConnection dbc, ISASRecord dbrec) throws Exception {
    try {
      String strDescr = "";
      // The key fields are cast to Integer, so a record holding them in another type fails. The
      // error surfaces as the generic exception below.
      String strNCartella = ((Integer)dbrec.get("n_cartella")).toString();
      String strNProgetto = ((Integer)dbrec.get("n_progetto")).toString();
      String strCodObiettivo = (String)dbrec.get("cod_obbiettivo");
      String strNIntervento = ((Integer)dbrec.get("n_intervento")).toString();
      
      String strQuery = "SELECT int_cod_intervento FROM "+
                         "ass_interventi";
      
      strQuery += " WHERE n_cartella = "+strNCartella+
                  " AND n_progetto = "+strNProgetto+
                  " AND cod_obbiettivo = '"+escSql(strCodObiettivo)+"'"+
                  " AND n_intervento = "+strNIntervento;
      
      ISASRecord dbr = dbc.readRecord(strQuery);
      if(dbr != null && dbr.get("int_cod_intervento") != null) {
        String strCodIntervento = (String)dbr.get("int_cod_intervento");
        // Codes shorter than 8 characters give "". Sector and type are the first two pairs, and
        // the intervention is everything from the fifth character onward.
        if(strCodIntervento.length()>=8) {
          String strCdSettore = strCodIntervento.substring(0, 2);
          String strCdTipo = strCodIntervento.substring(2, 4);
          String strCdIntervento = strCodIntervento.substring(4);
          
          strQuery = "SELECT * FROM tab_interventi"+
                   " WHERE cod_settore_interv = '"+escSql(strCdSettore)+"'"+
                   " AND cod_tipo_interv = '"+escSql(strCdTipo)+"'"+
                   " AND cod_intervento = '"+escSql(strCdIntervento)+"'";
          
          ISASRecord dbrTab = dbc.readRecord(strQuery);
          if(dbrTab != null && dbrTab.get("des_intervento") != null)          
            strDescr= (String)dbrTab.get("des_intervento");
        }
      }
      
      return strDescr;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new Exception("Errore eseguendo una getDescrDettaglio()  ");
    }
   
  }
  
  /**
   * 
   * @param dbrec : record corrente della lista
   * @return : stringa da visualizzare all'utente prima del check sull'elaborazione, nelle elaborazioni di massa
   * @throws Exception
   */
  public static String checkIsGiaElab(ISASConnection dbc, ISASRecord dbrec, int livAuto) throws Exception {
    return checkIsGiaElabRv(dbc,dbrec,livAuto, true);
  }
  public static String checkIsGiaElabRv(ISASConnection dbc, ISASRecord dbrec, int livAuto, boolean isCodObbiettivo) throws Exception {
     String punto = "checkIsGiaElabRv ";
     String ret = "";
     // Both flags are read as text and parsed only after a null check. A record with either flag
     // null counts as not yet processed.
     String livRec = (String)dbrec.get("flag_livello");
     String esiRec = (String)dbrec.get("flag_esito");
     
     // Controlla se è già elaborato:
     // Primo caso: se l'auto in esame è di un livello inferiore rispetto al record, e
     // se nel record il flag_esito = 1
     // Secondo caso: se l'auto in esame è di un livello superiore rispetto al record, e
     // se nel record il flag_esito = 2
     boolean elabConParere = (livRec != null) && Integer.parseInt(livRec) > livAuto &&
                             (esiRec != null) && Integer.parseInt(esiRec) == ESI_CONC;
     boolean elabConSosp = (livRec != null) && Integer.parseInt(livRec) < livAuto &&
                           (esiRec != null) && Integer.parseInt(esiRec) == ESI_SOSP;
     
     if(elabConParere || elabConSosp) {
       // The patient name is decoded from cartella as trimmed surname and name, and the
       // intervention description comes from getDescrDettaglio, so a positive result costs two or
       // three extra reads.
       String assistito = ISASUtil.getDecode(dbc, "cartella", "n_cartella", dbrec.get("n_cartella").toString(), "TRIM(NVL(cognome, ''))||' '||TRIM(NVL(nome, ''))", "assistito");
       String decInterv = getDescrDettaglio(dbc, dbrec);
       ret = "Per l'assistito "+assistito+","+
             "\n l'intervento "+decInterv+
             "\n \u00e8 gi\u00e0 stato elaborato.";
       System.out.println(punto+" : cart=["+dbrec.get("n_cartella").toString()+"] - prog=["+dbrec.get("n_progetto").toString()+"] - obb=["+dbrec.get("cod_obbiettivo").toString()+"] - interv=["+dbrec.get("n_intervento").toString()+"]"+" GIA ELABORATO da auto=["+livAuto+"] - flgLIVELLO=["+livRec+"] - flgESITO=["+esiRec+"]");
     }
     return ret;
  }
  
  /**
   * 
   * @param dbc : 
   * @param h0 : hashtable con le chiavi
   *            "n_cartella" : n_cartella
   *            "n_progetto" : n_progetto
   *            "cod_obbiettivo" : cod_obbiettivo
   *            "dtApeInt" : int_data_ins
   *            "dtChiuInt" : int_data_fine
   *            
   *            //controlla le date delle tabelle intervento e obbiettivo:
   *            non deve essere possibile inserire un intervento se in quella
   *            data non esiste quell'obbiettivo per quel progetto_utente
   * @return
   * @throws Exception
   */
  public static Boolean checkDtInASObb(ISASConnection dbc, Hashtable h0) throws Exception {
    boolean rit = false;
    
    String n_cart = (String)h0.get("n_cartella");    
    String n_prog = (String)h0.get("n_progetto");
    String codObb = (String)h0.get("cod_obbiettivo");
    String dtApe = (String)h0.get("dtApeInt");
    String dtChiu = (String)h0.get("dtChiuInt");
    
    // Cartella and project are inserted as numbers through numSql and the objective code as an
    // escaped literal. The two date conditions are then checked by separate reads on this same
    // filter.
    String sel = "SELECT * FROM ass_obbiettivi WHERE n_cartella = "+numSql(n_cart)+
                 " AND n_progetto = "+numSql(n_prog)+
                 " AND cod_obbiettivo = '"+escSql(codObb)+"'";
    
    // The first condition requires the objective to have been entered on or before the
    // intervention's opening date, dtApeInt.
    String sel_1 = sel + " AND ob_data_ins <= "+dbc.formatDbDate(dtApe);
    
    String sel_2 = sel + " AND ((ob_data_ragg IS NULL) OR (ob_data_ragg >= "+(dtChiu == null ? "" : dbc.formatDbDate(dtChiu))+"))";
    
    // With no closing date, the assignment just above is replaced so that only an objective with
    // no ob_data_ragg qualifies. Otherwise ob_data_ragg must be empty or not earlier than the
    // closing date.
    if(dtChiu == null)
      sel_2 = sel + " AND (ob_data_ragg IS NULL)";
    
    ISASRecord dbr_1 = dbc.readRecord(sel_1);
    
    // The second read runs only when the first found a row, and the result is true only when both
    // found one.
    if(dbr_1 != null) {
      ISASRecord dbr_2 = dbc.readRecord(sel_2);
    
      if(dbr_2 != null)
        rit = true;     
    }
    
    return new Boolean(rit);
  }
  
}
