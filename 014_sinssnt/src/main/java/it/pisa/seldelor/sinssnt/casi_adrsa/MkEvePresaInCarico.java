/*
 * Builds a PresaInCarico event from the fields in h_d. The constructor stores ubicazione, the UVM
 * flag and tempoT before calling setValori, so getObj returns a filled event. Only ubicazione 1 is
 * handled; any other value leaves the event as constructed. setValori_Tosc copies each field when
 * utl.isOkValue accepts it. It attaches a valuation built by MkValutazione only for UVM cases that
 * are not a reclassification.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.PresaInCarico;

import java.util.Hashtable;

public class MkEvePresaInCarico {
  
  private PresaInCarico evPreCar = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
  private boolean isCasoUvm = false;
  /**
   * Passed unchanged to MkValutazione and not used anywhere else here.
   */
  private int tempoT = 0;
  

  public MkEvePresaInCarico(ISASConnection dbc, Hashtable h_d, int ubic, boolean isUvm, int tmpT) throws Exception {
    super();
    
    ubicazione = ubic;
    isCasoUvm = isUvm;
    tempoT = tmpT;
    
    utl.setUbicazione(ubic);
    
    evPreCar = new PresaInCarico();
    setValori(dbc, h_d);
  }
  
  public PresaInCarico getObj() {
    return evPreCar;
  }
  
  public void setValori(ISASConnection dbc, Hashtable h_d) throws Exception {
    
    switch (ubicazione) {
    case 1:
      setValori_Tosc(dbc, h_d);
      break;
    default:
      break;
    }
    
    return;
  }
  
  private void setValori_Tosc(ISASConnection dbc, Hashtable h_d) throws Exception {
    
    try {
      
      MkCodiceAssistenza codAssistenza = new MkCodiceAssistenza(h_d, ubicazione);
      MkValutazione valut = null;
      // The case counts as a reclassification when liv_isogravita is "0" after trimming, or when
      // tipo_percorso is present and not "1"; a null tipo_percorso does not count. Example:
      // liv_isogravita " 0" with tipo_percorso "1" gives true.
      boolean isLivIsogrZero = (h_d.get("liv_isogravita")!=null && h_d.get("liv_isogravita").toString().trim().equals("0"));
      boolean isTpPercNonUvm = (h_d.get("tipo_percorso")!=null && !h_d.get("tipo_percorso").toString().trim().equals("1"));
      boolean isRiclassificaz = (isLivIsogrZero || isTpPercNonUvm);    
      
      valFld = h_d.get("ADRSA_INVIANTE");
      if (utl.isOkValue(valFld)) {
        evPreCar.setCodiceInviante(valFld.toString());
      } //if
      
      // CodiceMessaggio gestito automaticamente
      valFld = utl.getProgrxCodMessaggio(dbc);
      if (utl.isOkValue(valFld)) {
        evPreCar.setCodiceMessaggio(valFld.toString());
      } //if
      
      evPreCar.setCodiceAssistenza(codAssistenza.getObj());
      
      valFld = h_d.get("dt_presa_carico");
      if (utl.isOkValue(valFld)) {
        evPreCar.setDataPresaInCarico(utl.formDtFlux(valFld));
      } //if
      
      //settaCodiceRegioneErogante
      valFld = h_d.get("reg_ero");
      if (utl.isOkValue(valFld)) {
        evPreCar.setCodiceRegioneErogante(valFld.toString());
      } //if
      
      //settaCodiceASLErogante
      valFld = h_d.get("asl_ero");
      if (utl.isOkValue(valFld)) {
        evPreCar.setCodiceASLErogante(valFld.toString());
      } //if
      
      //settaCodiceZonaDistrettoErogante
      valFld = h_d.get("zon_ero");
      if (utl.isOkValue(valFld)) {
        evPreCar.setCodiceZonaDistrettoErogante(valFld.toString());
      } //if
      
      // The override below comes after this read, so "6" replaces whatever tipo_percorso held,
      // even when the key is missing from h_d.
      valFld = h_d.get("tipo_percorso");
      // con livello di isogravita' zero il tipo percorso diventa "6"
      if (isLivIsogrZero)
        valFld = "6";
      if (utl.isOkValue(valFld)) {
        evPreCar.setTipoPercorso(valFld.toString());
      } //if
      
      valFld = h_d.get("percorso_progettato");
      if (utl.isOkValue(valFld)) {
        evPreCar.setPercorsoAssistenzialeProgettato(valFld.toString());
      } //if
      
      // Both conditions must hold: a non-UVM case or a reclassification leaves the valuation
      // unset. tempoT goes to MkValutazione unchanged.
      if (isCasoUvm && !isRiclassificaz) {
        valut = new MkValutazione(h_d, ubicazione, tempoT);
        evPreCar.setValutazione(valut.getObj());
      }
      
    } //try
    catch (Exception e) {
      System.out.println("==== MkEvePresaInCarico.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw (e);
    } //catch
    
  }

} //MkEvePresaInCarico
