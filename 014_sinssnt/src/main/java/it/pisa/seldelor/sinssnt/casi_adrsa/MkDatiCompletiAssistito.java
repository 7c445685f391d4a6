/*
 * Assembles a DatiCompletiAssistito for location 1 by running the anagraphic and residence
 * builders on the same hashtable and adding a civil status remapped through the database
 * connection. All work happens in the constructor; other location codes leave the object empty.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.DatiCompletiAssistito;

import java.util.Hashtable;

public class MkDatiCompletiAssistito {

			private DatiCompletiAssistito datiCompl = null;
			
			private EveUtils utl = new EveUtils();
			
			private int ubicazione = 0;
			private Object 	valFld = null;
			
			
			
			
			public MkDatiCompletiAssistito(ISASConnection dbc, Hashtable h_d, int ubic) throws Exception{
				this.ubicazione = ubic;
				this.utl.setUbicazione(ubic);
				this.datiCompl = new DatiCompletiAssistito();
				this.setValori(dbc, h_d);				
			}
			
			
			public DatiCompletiAssistito getObj(){
				
				return this.datiCompl;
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
					
					// Both sub-builders run before anything is set, so a failure in either aborts
					// before the record gets any part.
					MkDatiAnagrafici mkDtAna = new MkDatiAnagrafici( h_d,  this.ubicazione);
					MkResidenza mkRes = new MkResidenza( h_d,  this.ubicazione);
					
					
					this.datiCompl.setDatiAnagrafici(mkDtAna.getObj());
					
					this.valFld = h_d.get("stato_civile");
					if (utl.isOkValue(this.valFld)){
						// Only this field needs dbc; the raw stato_civile text is handed to
						// remapStatoCivile and its result is stored.
						this.datiCompl.setStatoCivile(this.utl.remapStatoCivile(dbc,this.valFld.toString()));						
					}
					
					
					this.datiCompl.setResidenza(mkRes.getObj());
					
					
										
					
				}catch(Exception e){
					System.out.println("==== MkDatiCompletiAssistito.setValori_Tosc(): eccezione=[" + e + "] =====");
					throw e;
				}
				
			}
}
