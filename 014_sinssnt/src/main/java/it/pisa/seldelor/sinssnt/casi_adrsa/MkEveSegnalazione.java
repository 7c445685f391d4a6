/*
 * Builds a Segnalazione event from h_d. The constructor fills it through setValori, so getObj
 * returns it ready; only ubicazione 1 fills anything. setValori_Tosc first builds the nested care
 * code, patient and cohabitants objects. It then sets them together with the sender, message code
 * and report fields, copying each plain field only when utl.isOkValue accepts it. Of the nested
 * builders here, only MkAssistito receives the database connection.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.Segnalazione;

import java.util.Hashtable;

public class MkEveSegnalazione {
  
  private Segnalazione evSegn = null;
  private EveUtils utl = new EveUtils();
  private int ubicazione = 0;
  private Object valFld = null;
  
  public MkEveSegnalazione(ISASConnection dbc, Hashtable h_d, int ubic) throws Exception {
    super();
    
    ubicazione = ubic;
    utl.setUbicazione(ubic);
    
    evSegn = new Segnalazione();
    setValori(dbc, h_d);
  }
  
  public Segnalazione getObj() {
    return evSegn;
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
      
      // All three helpers are built before any field is set, so an exception from any of them
      // leaves the event untouched before it is logged and rethrown below.
      MkCodiceAssistenza codAssistenza = new MkCodiceAssistenza(h_d, ubicazione);
      MkAssistito assist = new MkAssistito(dbc, h_d, ubicazione);
      MkConviventi conviv = new MkConviventi(h_d, ubicazione);
      
      valFld = h_d.get("ADRSA_INVIANTE");
      if (utl.isOkValue(valFld)) {
        evSegn.setCodiceInviante(valFld.toString());
      } //if
      
      // CodiceMessaggio gestito automaticamente
      valFld = utl.getProgrxCodMessaggio(dbc);
      if (utl.isOkValue(valFld)) {
        evSegn.setCodiceMessaggio(valFld.toString());
      } //if
      
      evSegn.setCodiceAssistenza(codAssistenza.getObj());
      
      evSegn.setAssistito(assist.getObj());
      
      evSegn.setConviventi(conviv.getObj());
      
      valFld = h_d.get("tipo_segnalazione");
      if (utl.isOkValue(valFld)) {
        evSegn.setTipoSegnalazione(valFld.toString());
      } //if
      
      valFld = h_d.get("dt_segnalazione");
      if (utl.isOkValue(valFld)) {
        evSegn.setDataSegnalazione(utl.formDtFlux(valFld));
      } //if
      
      valFld = h_d.get("esito1lettura");
      if (utl.isOkValue(valFld)) {
        evSegn.setEsitoPrimaLetturaBisogno(valFld.toString());
      } //if
      
      valFld = h_d.get("richiedente");
      if (utl.isOkValue(valFld)) {
        // The requester code goes through addSpaces with 2 and EveUtils.ADD_PRIMA rather than
        // being copied as is.
        evSegn.setSoggettoRichiedente(utl.addSpaces(valFld.toString(), 2, EveUtils.ADD_PRIMA));
      } //if
      
    } //try
    catch (Exception e) {
      System.out.println("==== MkEveSegnalazione.setValori_Tosc(): eccezione=[" + e + "] =====");
      throw (e);
    } //catch
    
  }

} //MkEveSegnalazione
