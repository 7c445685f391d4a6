/*
 * Builds a Mobilita record from three badl_ fields of h_d, filled in the constructor through
 * setValori; only ubicazione 1 fills anything. Each value is copied as text only when
 * utl.isOkValue accepts it, so a missing key leaves the matching field unset.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.Mobilita;

import java.util.Hashtable;

public class MkMobilita {
  
  private Mobilita mobil = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
  
  public MkMobilita(Hashtable h_d, int ubic) throws Exception {
    super();
    
    ubicazione = ubic;
    utl.setUbicazione(ubic);
    
    mobil = new Mobilita();
    setValori(h_d);
  }
  
  public Mobilita getObj() {
    return mobil;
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
      
      valFld = h_d.get("badl_spostarsi");
      if (utl.isOkValue(valFld)) {
        mobil.setSpostamentiInCasa(valFld.toString());
      } //if
      
      valFld = h_d.get("badl_trasferimenti");
      if (utl.isOkValue(valFld)) {
        mobil.setTrasferimenti(valFld.toString());
      } //if
      
      valFld = h_d.get("badl_mobilita");
      if (utl.isOkValue(valFld)) {
        mobil.setMobilitaLetto(valFld.toString());
      } //if
      
    } //try
    catch (Exception e) {
      // No count or derived flag is computed here. Failures are printed to standard output and
      // rethrown to the constructor's caller.
      System.out.println("==== MkMobilita.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw (e);
    } //catch
    
  }

} //MkMobilita
