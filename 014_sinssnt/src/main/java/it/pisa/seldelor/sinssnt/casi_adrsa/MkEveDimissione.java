/*
 * Builds a Dimissione discharge event for location 1 from a hashtable. It sets the care code,
 * sender, a message code drawn through the database connection, an event code resolved by
 * utl.getCodEveAmmiDimi, the discharge date, days present and discharge type. The whole input is
 * printed first, and the map is modified by adding ammidimi_codice_evento.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.Dimissione;

import java.util.Hashtable;

public class MkEveDimissione {

			private static String nomeEJB = "MkEveDimissione";
			
			private Dimissione evDimissione = null;
			private EveUtils utl = new EveUtils();
			
			private int ubicazione = 0;
			
			
			
			public MkEveDimissione(ISASConnection dbc, Hashtable h_d, int ubic) throws Exception{
				this.ubicazione = ubic;
				this.utl.setUbicazione(ubic);
				this.evDimissione = new Dimissione();
				this.setValori(dbc, h_d);
			}
			
			
			public Dimissione getObj(){
				
				return this.evDimissione;
			}
			
			public void setValori(ISASConnection dbc, Hashtable h_d) throws Exception{
				
				switch (this.ubicazione) { 
				case 1:
					this.setValori_Tosc(dbc, h_d);
					break;
				default:
				}
				
			}
			
			private void setValori_Tosc(ISASConnection dbc, Hashtable h) throws Exception{
				
				// per Debug
				System.out.println(nomeEJB+" setValori_Tosc() -- H == "+h.toString());
				
				try{
					
					MkCodiceAssistenza codAssistenza = new MkCodiceAssistenza(h, this.ubicazione);
					
					// A local valFld is used here instead of a field; it is reused for every
					// lookup below.
					Object valFld = h.get("ADRSA_INVIANTE");
					if (utl.isOkValue(valFld)){
						this.evDimissione.setCodiceInviante(valFld.toString());
					}
					
					valFld = utl.getProgrxCodMessaggio(dbc);
					if (utl.isOkValue(valFld)){
						this.evDimissione.setCodiceMessaggio(valFld.toString());
					}
					
					this.evDimissione.setCodiceAssistenza(codAssistenza.getObj());
										
					// getCodEveAmmiDimi reads the copied key, so the put must come first. Because
					// Hashtable rejects null values, a missing codice_evento throws
					// NullPointerException here.
					h.put("ammidimi_codice_evento", h.get("codice_evento"));
					String codice_evento = this.utl.getCodEveAmmiDimi(h);
					this.evDimissione.setCodiceEventoDimissione(codice_evento);
					
				  	valFld = h.get("dt_dimissione");
					if (utl.isOkValue(valFld)){
						this.evDimissione.setDataDimissione(this.utl.formDtFlux(valFld));
					}
					
					
					// Days of presence are copied as text, with no computation from the dates.
					valFld = h.get("gg_presenza");
					if (utl.isOkValue(valFld)){
						this.evDimissione.setGiorniPresenza(valFld.toString());
					}
					
					valFld = h.get("tipo_dimissione");
					if (utl.isOkValue(valFld)){
						this.evDimissione.setTipologiaDimissione(valFld.toString());
					}					
					
									
					
				}catch(Exception e){
					System.out.println(nomeEJB+" ERRORE setValori_Tosc(): eccezione=[" + e + "] =====");
					throw e;
				}
				
			}
}
