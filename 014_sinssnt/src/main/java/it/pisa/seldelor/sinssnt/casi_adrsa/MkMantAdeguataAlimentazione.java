/*
 * Builds a MantAdeguataAlimentazione record from h_d for ubicazione 1, leaving it empty otherwise.
 * setValori_Tosc asks utl.remapValSkInf for items "01" to "08" of scinf_alimentazione and sets
 * each result on its own field. It keeps a running count of results equal to "1". That count is
 * passed into each following remapValSkInf call and finally decides the detected-need flag.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.MantAdeguataAlimentazione;

import java.util.Hashtable;

public class MkMantAdeguataAlimentazione {
  
  private MantAdeguataAlimentazione mantAdeAlim = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
  

  public MkMantAdeguataAlimentazione(Hashtable h_d, int ubic) throws Exception {
    super();
    
    ubicazione = ubic;
    utl.setUbicazione(ubic);
    
    mantAdeAlim = new MantAdeguataAlimentazione();
    setValori(h_d);
  }
  
  public MantAdeguataAlimentazione getObj() {
    return mantAdeAlim;
  }
  
  public void setValori(Hashtable h_d) throws Exception {
    
    switch (ubicazione) {
    case 1:
      setValori_Tosc(h_d);
      break;
    default:
      break;
    }
    
    return;
  }
  
  private void setValori_Tosc(Hashtable h_d) throws Exception {
    
    try {
      
      String dbNm = "scinf_alimentazione";
      // Count of items mapped to "1" so far. It is passed into each call, so reordering the calls
      // changes the count each one receives.
      int conta = 0;
      String risu = "";
      
      risu = utl.remapValSkInf(h_d, dbNm, "01", conta); 
      if (risu.equals("1")) conta++;
      mantAdeAlim.setVerificaParamNutrizionali(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "02", conta); 
      if (risu.equals("1")) conta++;
      mantAdeAlim.setValutazDisfagia(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "03", conta); 
      if (risu.equals("1")) conta++;
      mantAdeAlim.setPreparazDiete(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "04", conta); 
      if (risu.equals("1")) conta++;
      mantAdeAlim.setSomministrazPasti(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "05", conta); 
      if (risu.equals("1")) conta++;
      mantAdeAlim.setGestioneSNG(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "06", conta); 
      if (risu.equals("1")) conta++;
      mantAdeAlim.setGestionePEG(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "07", conta); 
      if (risu.equals("1")) conta++;
      mantAdeAlim.setValutazRistagnoGastrico(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "08", conta); 
      // Example: if only items "02" and "05" return "1", conta is 2 at this point and the need
      // flag below becomes "1"; with no "1" results it becomes "2".
      if (risu.equals("1")) conta++;
      mantAdeAlim.setGestCateterismoVenoso(risu);
      
      // calcola il bisogno rilevato
      mantAdeAlim.setBisognoRilevato((conta > 0) ? "1" : "2");
      
    } //try
    catch (Exception e) {
      System.out.println("==== MkMantAdeguataAlimentazione.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw (e);
    } //catch
    
  }

} //MkMantAdeguataAlimentazione
