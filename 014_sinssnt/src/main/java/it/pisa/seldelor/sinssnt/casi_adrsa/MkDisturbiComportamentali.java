/*
 * Copies five behavioural-disorder items from a hashtable into a DisturbiComportamentali record
 * when constructed with location 1; for any other location the record keeps its defaults. Each
 * item is independent: one key maps to one setter, and a value rejected by utl.isOkValue leaves
 * that setter uncalled.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.DisturbiComportamentali;

import java.util.Hashtable;

public class MkDisturbiComportamentali {

			private DisturbiComportamentali distComp = null;
			private EveUtils utl = new EveUtils();
			
			/**
			 * Only 1 selects a mapping in setValori.
			 */
			private int ubicazione = 0;
			private Object 	valFld = null;
			
			
			
			
			public MkDisturbiComportamentali(Hashtable h_d, int ubic) throws Exception{
				this.ubicazione = ubic;
				this.utl.setUbicazione(ubic);
				this.distComp = new DisturbiComportamentali();
				this.setValori(h_d);
			}
			
			
			public DisturbiComportamentali getObj(){
				
				return this.distComp;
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
			 * Values are stored as their toString text with no remapping, so the codes in the
			 * hashtable pass straight through. An exception from any step is printed and rethrown,
			 * leaving earlier items already set.
			 */
			private void setValori_Tosc(Hashtable h_d) throws Exception{
				
				try{
					
					
					this.valFld = h_d.get("mdsc_vagare");
					if (utl.isOkValue(this.valFld)){
						this.distComp.setVagare(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsc_linguaggio");
					if (utl.isOkValue(this.valFld)){
						this.distComp.setLinguaggioOffensivo(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsc_aggressivo");
					if (utl.isOkValue(this.valFld)){
						this.distComp.setFisicamenteAggressivo(this.valFld.toString());						
					}
					
					this.valFld = h_d.get("mdsc_comportamento");
					if (utl.isOkValue(this.valFld)){
						this.distComp.setComportamSocInadeguato(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsc_assistenza");
					if (utl.isOkValue(this.valFld)){
						this.distComp.setRifiutoAssistenza(this.valFld.toString());
					}
					
					
					
				}catch(Exception e){
					System.out.println("==== MkDisturbiComportamentali.setValori_Tosc(): eccezione=[" + e + "] =====");
					throw e;
				}
				
			}
}
