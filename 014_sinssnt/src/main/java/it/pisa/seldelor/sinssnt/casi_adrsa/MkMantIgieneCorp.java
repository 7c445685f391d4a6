/*
 * Builds a MantIgieneCorp record from h_d for ubicazione 1, leaving it empty otherwise.
 * setValori_Tosc maps items "01" to "03" of scinf_igiene through utl.remapValSkInf and sets each
 * result. It counts results equal to "1", passing the running count into each next call. A count
 * above zero makes the detected-need flag "1"; otherwise it is "2".
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.MantIgieneCorp;

import java.util.Hashtable;

public class MkMantIgieneCorp {
  
  private MantIgieneCorp mantIgiene = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
  
  public MkMantIgieneCorp(Hashtable h_d, int ubic) throws Exception {
    super();
    
    ubicazione = ubic;
    utl.setUbicazione(ubic);
    
    mantIgiene = new MantIgieneCorp();
    setValori(h_d);
  }
  
  public MantIgieneCorp getObj() {
    return mantIgiene;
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
      
      String dbNm = "scinf_igiene";
      int conta = 0;
      String risu = "";
      
      risu = utl.remapValSkInf(h_d, dbNm, "01", conta); 
      if (risu.equals("1")) conta++;
      mantIgiene.setIgienePersAllettata(risu);
      
      risu = utl.remapValSkInf(h_d, dbNm, "02", conta); 
      if (risu.equals("1")) conta++;
      mantIgiene.setIgienePersLesioniCutanee(risu);
      
      // Example: results "2", "1", "2" leave conta at 1 after this step, so the need flag becomes
      // "1".
      risu = utl.remapValSkInf(h_d, dbNm, "03", conta); 
      if (risu.equals("1")) conta++;
      mantIgiene.setBagnoAssistito(risu);
      
      // calcola il bisogno rilevato
      mantIgiene.setBisognoRilevato((conta > 0) ? "1" : "2");
      
    } //try
    catch (Exception e) {
      System.out.println("==== MkMantIgieneCorp.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw (e);
    } //catch
    
  }

} //MkMantIgieneCorp
