/*
 * Builds a DisturbiUmore record from nine mood-item keys in a hashtable; the record is filled
 * during construction and read through getObj. For location 1, each key that utl.isOkValue accepts
 * is copied as text to its setter. Keys that are missing or rejected leave that item unset, and
 * other locations set nothing.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.DisturbiUmore;

import java.util.Hashtable;

public class MkDisturbiUmore {

			private DisturbiUmore distUmo = null;
			private EveUtils utl = new EveUtils();
			
			private int ubicazione = 0;
			/**
			 * Shared scratch value overwritten by every lookup in setValori_Tosc, so it carries no
			 * meaning between calls.
			 */
			private Object 	valFld = null;
			
			
			
			
			public MkDisturbiUmore(Hashtable h_d, int ubic) throws Exception{
				this.ubicazione = ubic;
				this.utl.setUbicazione(ubic);
				this.distUmo = new DisturbiUmore();
				this.setValori(h_d);
			}
			
			
			public DisturbiUmore getObj(){
				
				return this.distUmo;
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
			 * The nine reads are independent and their order does not matter; no value is recoded,
			 * so the record holds the strings of the source fields.
			 */
			private void setValori_Tosc(Hashtable h_d) throws Exception{
				
				try{
					
					
					this.valFld = h_d.get("mdsu_tristezza");
					if (utl.isOkValue(this.valFld)){
						this.distUmo.setTristezzaDepressione(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsu_rabbia");
					if (utl.isOkValue(this.valFld)){
						this.distUmo.setRabbia(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsu_paura");
					if (utl.isOkValue(this.valFld)){
						this.distUmo.setPauraIrrealistica(this.valFld.toString());						
					}
					
					this.valFld = h_d.get("mdsu_preoccupazione");
					if (utl.isOkValue(this.valFld)){
						this.distUmo.setPreoccupazSalute(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsu_ansia");
					if (utl.isOkValue(this.valFld)){
						this.distUmo.setAnsia(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsu_dolente");
					if (utl.isOkValue(this.valFld)){
						this.distUmo.setTristeDolente(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsu_pianto");
					if (utl.isOkValue(this.valFld)){
						this.distUmo.setPiantoFrequente(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsu_abbandono");
					if (utl.isOkValue(this.valFld)){
						this.distUmo.setAbbandonoAttivita(this.valFld.toString());
					}
					
					this.valFld = h_d.get("mdsu_interazioni");
					if (utl.isOkValue(this.valFld)){
						this.distUmo.setRidotteInteraz(this.valFld.toString());
					}
					
					
					
				}catch(Exception e){
					System.out.println("==== MkDisturbiUmore.setValori_Tosc(): eccezione=[" + e + "] =====");
					throw e;
				}
				
			}
}
