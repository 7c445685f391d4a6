/*
 * Builds a Rivalutazione event from h_d. The constructor fills it through setValori, so getObj
 * returns the finished event; only ubicazione 1 fills anything. setValori_Tosc copies identifiers,
 * dates and reasons when utl.isOkValue accepts them. It then chooses between confirming the
 * previous valuation and attaching a new one. Both the caller's confValPrec flag and a
 * liv_isogravita of "0" suppress the new valuation.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.Rivalutazione;

import java.util.Hashtable;

public class MkEveRivalutazione {
  
  private Rivalutazione evRival = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
  private int tempoT = 0;
  /**
   * Caller's flag that the previous valuation is confirmed; when true, setValori_Tosc sets neither
   * the forced "1" confirmation nor a new valuation.
   */
  private boolean confValPrec = false;
  

  public MkEveRivalutazione(ISASConnection dbc, Hashtable h_d, int ubic, int tmpT, boolean confVP) throws Exception {
    super();
    
    ubicazione = ubic;
    tempoT = tmpT;
    confValPrec = confVP;
    
    utl.setUbicazione(ubic);
    
    evRival = new Rivalutazione();
    setValori(dbc, h_d);
  }
  
  public Rivalutazione getObj() {
    return evRival;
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
      MkConviventi conviv = new MkConviventi(h_d, ubicazione);
      MkValutazione valut = null;
      // Only a liv_isogravita equal to "0" after trimming marks a reclassification here;
      // tipo_percorso is not consulted.
      boolean isRiclassificaz = (h_d.get("liv_isogravita")!=null && h_d.get("liv_isogravita").toString().trim().equals("0"));
      
      valFld = h_d.get("ADRSA_INVIANTE");
      if (utl.isOkValue(valFld)) {
        evRival.setCodiceInviante(valFld.toString());
      } //if
      
      // CodiceMessaggio gestito automaticamente
      valFld = utl.getProgrxCodMessaggio(dbc);
      if (utl.isOkValue(valFld)) {
        evRival.setCodiceMessaggio(valFld.toString());
      } //if
      
      evRival.setCodiceAssistenza(codAssistenza.getObj());
      
      // CodiceEventoRivalutazione gestito automaticamente
      valFld = utl.getCodEveRival(h_d);
      if (utl.isOkValue(valFld)) {
        evRival.setCodiceEventoRivalutazione(valFld.toString());
      } //if
      
      valFld = h_d.get("dt_rivalutazione");
      if (utl.isOkValue(valFld)) {
        evRival.setDataRivalutazione(utl.formDtFlux(valFld));
      } //if
      
      valFld = h_d.get("rival_motivo");
      if (utl.isOkValue(valFld)) {
        evRival.setMotivoRivalutazione(valFld.toString());
      } //if
      
      // When confValPrec is false and the case is a reclassification, the value read here is later
      // overwritten by "1".
      valFld = h_d.get("rival_conferma");
      if (utl.isOkValue(valFld)) {
        evRival.setConfermaValutazionePrecedente(valFld.toString());
      } //if
      
      // in caso di riclassificazione (liv_isogravita=0) si indica
      // la conferma della valutazione precedente
      if (!confValPrec && isRiclassificaz)
        evRival.setConfermaValutazionePrecedente("1");
      
      evRival.setConviventi(conviv.getObj());
      
      // la valutazione si indica solo se non si conferma la precedente
      // e non si tratta di una riclassificazione
      if (!confValPrec && !isRiclassificaz) {
        // tempoT is forwarded to MkValutazione. Example: confValPrec false with liv_isogravita "2"
        // reaches this line, while liv_isogravita "0" skips it and gets the "1" confirmation
        // instead.
        valut = new MkValutazione(h_d, ubicazione, tempoT);
        evRival.setValutazione(valut.getObj());
      }
      
    } //try
    catch (Exception e) {
      System.out.println("==== MkEveRivalutazione.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw (e);
    } //catch
    
  }

} //MkEveRivalutazione
