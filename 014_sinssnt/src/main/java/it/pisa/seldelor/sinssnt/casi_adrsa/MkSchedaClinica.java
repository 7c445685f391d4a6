/*
 * Builds a SchedaClinica, a record of clinical conditions, from a Hashtable of form values keyed
 * with the "scl_" prefix. The constructor passes the location to EveUtils, creates the empty
 * record and fills it at once; only location 1 is handled. Each condition key goes through
 * EveUtils.remapValSkCli. The three final keys, for dialysis and terminal illness, use remapValSN
 * instead. A key that is absent or rejected by isOkValue leaves that field at the model's default.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.SchedaClinica;

import java.util.Hashtable;

public class MkSchedaClinica 
{
  private SchedaClinica skCli = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  /**
   * Holds the value of the key being processed; each lookup overwrites it in turn.
   */
  private Object valFld = null;
 //--------------------
  public MkSchedaClinica(Hashtable h_d, int ubic)
                             throws Exception
  {
    super();
    ubicazione = ubic;
    // This must precede setValori, so the helper's remapping uses this location.
    utl.setUbicazione( ubic );
    skCli = new SchedaClinica();
    setValori( h_d );
  }
 //--------------------
  public SchedaClinica getObj()
  {
    // The record is valid once the constructor has returned and is never replaced afterwards.
    return skCli;
  }
 //--------------------
  public void setValori(Hashtable h_d)
                        throws Exception
  {
    // Other location codes fall through, leaving the record unfilled.
    switch(ubicazione)
    {
      case 1:
        setValori_Tosc( h_d );
        break; 
    }
  }
 //--------------------
  private void setValori_Tosc(Hashtable h_d)
                              throws Exception
  {
    try 
    {
      // Each block reads one key, gates on isOkValue, converts with toString and stores the
      // remapped value. The blocks do not depend on each other, so their order does not change the
      // result.
      valFld = h_d.get("scl_tumori");
      // Needed before toString, because Hashtable.get returns null for a missing key.
      if(utl.isOkValue( valFld )) 
      {
        skCli.setTumoriMaligni( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_diabete");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setDiabeteMellito( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_malnutrizione");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setMalnutrizione( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_anemie");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setAnemie( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_demenza");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setDemenza( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_depressione");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setDepressione( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_parkinson");
      if(utl.isOkValue( valFld )) 
      {
        // One key covers both Parkinson and other neurological diseases, matching the single
        // setter.
        skCli.setParkinsonAltreMalattieNeurologiche( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_cecita");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setCecitaIpovisione( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_udito");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setPerditaUdito( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_ipertensione");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setIpertensioneArteriosa( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_ischemie_cuore");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setMalattieIschemicheCuore( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_aritmie");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setAritmieCardiache( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_insuf_cardiaca");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setInsufficienzaCardiaca( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_ictus");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setIctus( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_cerebrovasc");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setAltreMalattieCerebrovascolari( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_arterie_perif");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setMalattieArteriePeriferiche( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_vene");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setMalattieVeneArtiInferiori( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_polmoni");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setMalattiePolmonariCronicheOstruttive( utl.remapValSkCli( valFld.toString() )); 
      }

      valFld = h_d.get("scl_gastrointestinali");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setMalattieGastrointestinali( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_epato_biliari");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setMalattieEpatobiliari( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_reni");
      if(utl.isOkValue( valFld )) 
      {
        // Key names and setter names do not always match word for word ("scl_reni" fills the
        // renal-failure field), so check both when adding or changing an item.
        skCli.setInsufficienzaRenale( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_ulcere");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setUlcereDecubito( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_femore");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setFratturaFemore( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_osteo_articolari");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setMalattieOsteoarticolari( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_incontinenza_fec");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setIncontinenzaFecale( utl.remapValSkCli( valFld.toString() )); 
      }
      valFld = h_d.get("scl_incontinenza_uri");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setIncontinenzaUrinaria( utl.remapValSkCli( valFld.toString() )); 
      }
      // "scl_altro" is handled like the conditions above, with the same remapValSkCli mapping.
      valFld = h_d.get("scl_altro");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setAltro( utl.remapValSkCli( valFld.toString() )); 
      }
      //--
      valFld = h_d.get("scl_dialisi");
      // From here on, values go through remapValSN instead of remapValSkCli, so these three fields
      // are coded differently from the condition list.
      if(utl.isOkValue( valFld )) 
      {
        skCli.setDialisi( utl.remapValSN( valFld.toString() )); 
      }
      valFld = h_d.get("scl_term_oncologica");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setTerminalitaOncologica( utl.remapValSN( valFld.toString() )); 
      }
      valFld = h_d.get("scl_term_non_oncologica");
      if(utl.isOkValue( valFld )) 
      {
        skCli.setTerminalitaNonOncologica( utl.remapValSN( valFld.toString() )); 
      }
    }
    catch(Exception e)
    {
      // Logged with the class name and rethrown. Fields set before the failing key stay set on the
      // record, but the constructor still throws, so the caller never receives it.
      System.out.println("==== MkSchedaClinica.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw e;
    }
   //--------------------
  } //-setValori_Tosc
 //======================
}
