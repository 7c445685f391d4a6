/*
 * Builds a Conclusione event that closes a care case; it is filled from a hashtable when the
 * location code is 1 and left empty otherwise. It combines the care code from MkCodiceAssistenza,
 * the sender code, a message code drawn through the database connection, the conclusion date
 * formatted by formDtFlux and the conclusion reason.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.Conclusione;

import java.util.Hashtable;

public class MkEveConclusione {

			private Conclusione evConcl = null;
			private EveUtils utl = new EveUtils();
			
			private int ubicazione = 0;
			private Object 	valFld = null;
			
			
			
			public MkEveConclusione(ISASConnection dbc, Hashtable h_d, int ubic) throws Exception{
				this.ubicazione = ubic;
				this.utl.setUbicazione(ubic);
				this.evConcl = new Conclusione();
				this.setValori(dbc, h_d);				
			}
			
			
			public Conclusione getObj(){
				
				return this.evConcl;
			}
			
			public void setValori(ISASConnection dbc, Hashtable h_d) throws Exception{
				
				switch (this.ubicazione) { 
				case 1:
					this.setValori_Tosc(dbc, h_d);
					break;
				default:
				}
				
			}
			
			private void setValori_Tosc(ISASConnection dbc, Hashtable h_d) throws Exception{
				
				try{
					
					
					// The care code is built first, so a failure there stops the event before any
					// field is set.
					MkCodiceAssistenza codAssistenza = new MkCodiceAssistenza(h_d, this.ubicazione);
				  	
				  	this.valFld = h_d.get("ADRSA_INVIANTE");
				  	if (utl.isOkValue(this.valFld)){
				  		this.evConcl.setCodiceInviante(this.valFld.toString());
				  	}					
					
				  	this.valFld = utl.getProgrxCodMessaggio(dbc);
					if (utl.isOkValue(this.valFld)){
						this.evConcl.setCodiceMessaggio(this.valFld.toString());
					}
					
					this.evConcl.setCodiceAssistenza(codAssistenza.getObj());
					
					this.valFld = h_d.get("dt_conclusione");
					if (utl.isOkValue(this.valFld)){
						this.evConcl.setDataConclusioneAssistenza(this.utl.formDtFlux(this.valFld));
					}										
					
					this.valFld = h_d.get("concl_motivo");
					if (utl.isOkValue(this.valFld)){
						// Unlike the date, the reason is stored as text after utl.addZeros with
						// target length 2 and EveUtils.ADD_PRIMA; a value rejected by isOkValue
						// leaves the reason unset.
						this.evConcl.setMotivoConclusione(this.utl.addZeros(this.valFld.toString(),2, EveUtils.ADD_PRIMA));
					}										
					
										
					
				}catch(Exception e){
					System.out.println("==== MkEveConclusione.setValori_Tosc(): eccezione=[" + e + "] =====");
					throw e;
				}
				
			}
}
