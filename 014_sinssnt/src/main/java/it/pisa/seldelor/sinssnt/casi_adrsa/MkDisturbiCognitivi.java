/*
 * Fills a DisturbiCognitivi record from a hashtable in the constructor. It stores the Pfeiffer
 * score and an error total derived from that score and a correction value.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.DisturbiCognitivi;

import java.util.Hashtable;

public class MkDisturbiCognitivi {

			private DisturbiCognitivi distCogn = null;
			private EveUtils utl = new EveUtils();
			
			private int ubicazione = 0;
			private Object 	valFld = null;
			
			
			
			
			public MkDisturbiCognitivi(Hashtable h_d, int ubic) throws Exception{
				this.ubicazione = ubic;
				this.utl.setUbicazione(ubic);
				this.distCogn = new DisturbiCognitivi();
				this.setValori(h_d);
			}
			
			
			public DisturbiCognitivi getObj(){
				
				return this.distCogn;
			}
			
			public void setValori(Hashtable h_d) throws Exception{
				
				switch (this.ubicazione) { 
				case 1:
					this.setValori_Tosc(h_d);
					break;
				default:
				}
				
			}
			
			private void setValori_Tosc(Hashtable h_d) throws Exception{
				
				try{
					
					int puntCorr = 0;
					int correzione = 0;
					int totErr = 0;
					
					this.valFld = h_d.get("pfeiffer_punt");
					if (utl.isOkValue(this.valFld)){						
						this.distCogn.setPunteggioCorretto(this.valFld.toString());
						// The raw value must be an Integer here; any other type throws
						// ClassCastException, which is logged and rethrown.
						puntCorr = ((Integer)this.valFld).intValue();
					}
					
					this.valFld = h_d.get("correz_punt");
					if (utl.isOkValue(this.valFld)){												
						correzione = ((Integer)this.valFld).intValue();							
					}
					
					// A missing key counts as 0: pfeiffer_punt 7 and correz_punt 2 give 5, no
					// correction gives 7, and with neither key the total is still set, as "0".
					totErr = puntCorr - correzione;
					this.distCogn.setTotaleErrori((new Integer(totErr)).toString());
					
				}catch(Exception e){
					System.out.println("==== MkDisturbiCognitivi.setValori_Tosc(): eccezione=[" + e + "] =====");
					throw e;
				}
				
			}
}
