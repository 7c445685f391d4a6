/*
 * Builds a Sospensione event from h_d. The constructor fills it through setValori, so getObj
 * returns it ready; only ubicazione 1 fills anything, and other values leave the event empty.
 * setValori_Tosc sets the sender, a message code obtained through the database connection, the
 * care code and the suspension event code. It then sets the start and end dates through
 * utl.formDtFlux, and the reason. Each value is set only when utl.isOkValue accepts it, so a
 * missing sosp_dt_fine leaves the end date unset.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.Sospensione;

import java.util.Hashtable;

public class MkEveSospensione {
  
  private Sospensione evSosp = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
  
  
  public MkEveSospensione(ISASConnection dbc, Hashtable h_d, int ubic) throws Exception {
    super();
    
    ubicazione = ubic;
    utl.setUbicazione(ubic);
    
    evSosp = new Sospensione();
    setValori(dbc, h_d);
  }
  
  public Sospensione getObj() {
    return evSosp;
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
      
      valFld = h_d.get("ADRSA_INVIANTE");
      if (utl.isOkValue(valFld)) {
        evSosp.setCodiceInviante(valFld.toString());
      } //if
      
      // CodiceMessaggio gestito automaticamente
      valFld = utl.getProgrxCodMessaggio(dbc);
      if (utl.isOkValue(valFld)) {
        evSosp.setCodiceMessaggio(valFld.toString());
      } //if
      
      evSosp.setCodiceAssistenza(codAssistenza.getObj());
      
      // CodiceEventoSospensione gestito direttamente in MkEveSospensione
      // chiamando utl.getCodEveSosp(h_d)
      valFld = utl.getCodEveSosp(h_d);
      if (utl.isOkValue(valFld)) {
        evSosp.setCodiceEventoSospensione(valFld.toString());
      } //if
      
      valFld = h_d.get("sosp_dt_inizio");
      if (utl.isOkValue(valFld)) {
        evSosp.setDataInizioSospensione(utl.formDtFlux(valFld));
      } //if
      
      valFld = h_d.get("sosp_dt_fine");
      if (utl.isOkValue(valFld)) {
        evSosp.setDataFineSospensione(utl.formDtFlux(valFld));
      } //if
      
      valFld = h_d.get("sosp_motivo");
      if (utl.isOkValue(valFld)) {
        evSosp.setMotivoSospensione(valFld.toString());
      } //if
      
    } //try
    catch (Exception e) {
      // Any failure, including one from the message-code lookup, is printed to standard output and
      // rethrown unchanged to the constructor's caller.
      System.out.println("==== MkEveSospensione.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw (e);
    } //catch
    
  }

} //MkEveSospensione
