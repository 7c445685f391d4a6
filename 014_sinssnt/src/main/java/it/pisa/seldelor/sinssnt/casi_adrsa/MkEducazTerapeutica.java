/*
 * Turns eight therapeutic-education items of a nursing form into an EducazTerapeutica record and
 * derives whether any need was found. For location 1, each item code 01 to 08 under the
 * scinf_educazione field is resolved by utl.remapValSkInf. A running count of results equal to "1"
 * decides the final flag.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.EducazTerapeutica;

import java.util.Hashtable;

public class MkEducazTerapeutica {

			private EducazTerapeutica educTerap = null;
			private EveUtils utl = new EveUtils();
			
			private int ubicazione = 0;
			private Object 	valFld = null;
			
			
			
			
			public MkEducazTerapeutica(Hashtable h_d, int ubic) throws Exception{
				this.ubicazione = ubic;
				this.utl.setUbicazione(ubic);
				this.educTerap = new EducazTerapeutica();
				this.setValori(h_d);
			}
			
			
			public EducazTerapeutica getObj(){
				
				return this.educTerap;
			}
			
			public void setValori(Hashtable h_d) throws Exception{
				
				switch (this.ubicazione) { 
				case 1:
					this.setValori_Tosc(h_d);
					break;
				default:
				}
				
			}
			
			/**
			 * The need flag is "1" when at least one item returned "1", otherwise "2". For
			 * example, items 02 and 05 positive give conta 2 and flag "1"; none positive gives
			 * "2".
			 */
			private void setValori_Tosc(Hashtable h_d) throws Exception{
				
				try{
					
					String dbNm = "scinf_educazione";
					int conta = 0;
					String risu = "";
					
					// conta is passed in as the count of positive answers so far and raised after
					// each call that returns "1". Each call therefore receives the tally of the
					// items before it, so the calls must keep this order.
					risu = this.utl.remapValSkInf(h_d,dbNm,"01",conta);
					if (risu.equals("1")) conta++;
					this.educTerap.setGestioneTerapie(risu);	
					
					risu = this.utl.remapValSkInf(h_d,dbNm,"02",conta);
					if (risu.equals("1")) conta++;
					this.educTerap.setGestioneStomie(risu);	
					
					
					risu = this.utl.remapValSkInf(h_d,dbNm,"03",conta);
					if (risu.equals("1")) conta++;
					this.educTerap.setGestioneTracheotomie(risu);
									
					
					risu = this.utl.remapValSkInf(h_d,dbNm,"04",conta);					
					if (risu.equals("1")) conta++;
					this.educTerap.setGestEnterostomie(risu);
					
					
					risu = this.utl.remapValSkInf(h_d,dbNm,"05",conta);
					if (risu.equals("1")) conta++;
					this.educTerap.setPrevenzLesioniDecubito(risu);
					
					risu = this.utl.remapValSkInf(h_d,dbNm,"06",conta);
					if (risu.equals("1")) conta++;
					this.educTerap.setCorrettaMobilizzPostura(risu);	
					
					
					risu = this.utl.remapValSkInf(h_d,dbNm,"07",conta);
					if (risu.equals("1")) conta++;
					this.educTerap.setCorrettoUsoAusili(risu);
					
					
					risu = this.utl.remapValSkInf(h_d,dbNm,"08",conta);
					if (risu.equals("1")) conta++;
					this.educTerap.setCureIgieniche(risu);					
					
					// bisogno rilevato 
					this.educTerap.setBisognoRilevato(conta>0 ? "1" : "2");
					
								
					
					
				}catch(Exception e){
					System.out.println("==== MkEducazTerapeutica.setValori_Tosc(): eccezione=[" + e + "] =====");
					throw e;
				}
				
			}
}
