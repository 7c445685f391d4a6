/*
 * Builds an Erogazione event from the record fields in h_d. The constructor fills the event
 * itself, so a caller only needs getObj afterwards. It stores ubicazione, passes it to the
 * EveUtils helper, creates the empty event and calls setValori. setValori fills fields only when
 * ubicazione is 1; any other value leaves the event as constructed. Each value is set only when
 * utl.isOkValue accepts it, so a missing key leaves that setter uncalled.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.Erogazione;

import java.util.Hashtable;

public class MkEveErogazione {
  
  private Erogazione evErog = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  /**
   * Scratch holder reused by every step of setValori_Tosc; each read overwrites the previous
   * value.
   */
  private Object valFld = null;

  public MkEveErogazione(ISASConnection dbc, Hashtable h_d, int ubic) throws Exception {
    super();
    
    ubicazione = ubic;
    utl.setUbicazione(ubic);
    
    evErog = new Erogazione();
    setValori(dbc, h_d);
  }
  
  public Erogazione getObj() {
    return evErog;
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
        evErog.setCodiceInviante(valFld.toString());
      } //if
      
      // CodiceMessaggio gestito automaticamente
      valFld = utl.getProgrxCodMessaggio(dbc);
      if (utl.isOkValue(valFld)) {
        evErog.setCodiceMessaggio(valFld.toString());
      } //if
      
      evErog.setCodiceAssistenza(codAssistenza.getObj());
      
      valFld = utl.getCodEveErogaz(h_d);
      if (utl.isOkValue(valFld)) {
        evErog.setCodiceEventoErogazione(valFld.toString());
      } //if
      
      valFld = h_d.get("int_data_prest");
      if (utl.isOkValue(valFld)) {
        evErog.setDataAccesso(utl.formDtFlux(valFld));
      } //if
      
      valFld = h_d.get("int_tipo_oper");
      if (utl.isOkValue(valFld)) {
        // A null int_qual_oper becomes an empty string, so remapTpOper receives a qualifier even
        // when the key is absent.
        String qualOp = (h_d.get("int_qual_oper")!=null ? h_d.get("int_qual_oper").toString() : "");
        evErog.setTipoOperatore(utl.remapTpOper(dbc, valFld.toString(), qualOp));
      } //if
      
    } //try
    catch (Exception e) {
      System.out.println("==== MkEveErogazione.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw (e);
    } //catch
    
  }

} //MkEveErogazione
