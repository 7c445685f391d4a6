/*
 * Builds a MantAdeguataRespirazione record from h_d for ubicazione 1, leaving it empty for other
 * values. setValori_Tosc maps items "01" to "06" of scinf_respirazione through utl.remapValSkInf
 * and sets each result on its own field. It counts results equal to "1" and passes the running
 * count into each next call.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.MantAdeguataRespirazione;

import java.util.Hashtable;

public class MkMantAdeguataRespirazione {
  
  private MantAdeguataRespirazione mantAdeResp = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
  
  public MkMantAdeguataRespirazione(Hashtable h_d, int ubic) throws Exception {
    super();
    
    ubicazione = ubic;
    utl.setUbicazione(ubic);
    
    mantAdeResp = new MantAdeguataRespirazione();
    setValori(h_d);
  }
  
  public MantAdeguataRespirazione getObj() {
    return mantAdeResp;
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
      
      String dbNm = "scinf_respirazione";
      // Only a result of exactly "1" raises the count; any other value, including an empty string,
      // leaves it unchanged.
      int conta = 0;
      String risu = "";
      
      risu = utl.remapValSkInf(h_d, dbNm, "01", conta); 
      if (risu.equals("1")) conta++;
      mantAdeResp.setGestTracheotomia(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "02", conta); 
      if (risu.equals("1")) conta++;
      mantAdeResp.setBroncoaspirazione(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "03", conta); 
      if (risu.equals("1")) conta++;
      mantAdeResp.setDrenaggioPosturale(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "04", conta); 
      if (risu.equals("1")) conta++;
      mantAdeResp.setControlloParamResp(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "05", conta); 
      if (risu.equals("1")) conta++;
      mantAdeResp.setGestOssigenoTerap(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "06", conta); 
      if (risu.equals("1")) conta++;
      mantAdeResp.setVentilazioneAssistita(risu);
      
      // One item mapped to "1" is enough to set the need flag to "1"; for example, a single "1"
      // among six results gives "1", while none gives "2".
      mantAdeResp.setBisognoRilevato((conta > 0) ? "1" : "2");
      
    } //try
    catch (Exception e) {
      System.out.println("==== MkMantAdeguataRespirazione.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw (e);
    } //catch
    
  }

} //MkMantAdeguataRespirazione
