/*
 * Builds a DatiAnagrafici record from a hashtable of field values. The constructor stores the
 * location code, passes it to an EveUtils helper and fills the record at once, so getObj returns a
 * finished object. Only location 1 copies fields; any other code leaves the record as freshly
 * constructed.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.DatiAnagrafici;

import java.util.Hashtable;

public class MkDatiAnagrafici {

			private DatiAnagrafici datiAna = null;
			private EveUtils utl = new EveUtils();
			
			private int ubicazione = 0;
			/**
			 * Scratch slot reused for each lookup; it only holds the last value read.
			 */
			private Object 	valFld = null;
			
			
			
			
			public MkDatiAnagrafici(Hashtable h_d, int ubic) throws Exception{
				this.ubicazione = ubic;
				this.utl.setUbicazione(ubic);
				this.datiAna = new DatiAnagrafici();
				this.setValori(h_d);
			}
			
			
			public DatiAnagrafici getObj(){
				
				return this.datiAna;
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
			 * Each key is copied only when utl.isOkValue accepts it, so absent keys leave that
			 * property untouched. Sex goes through remapSesso, birth date through formDtFlux, and
			 * the rest are stored as toString text.
			 */
			private void setValori_Tosc(Hashtable h_d) throws Exception{
				
				try{
									
					this.valFld = h_d.get("cod_fisc");
					if (utl.isOkValue(this.valFld)){
						this.datiAna.setCodiceFiscale(this.valFld.toString());
					}
										
					
					this.valFld = h_d.get("sesso");
					if (utl.isOkValue(this.valFld)){
						this.datiAna.setGenere(this.utl.remapSesso(this.valFld.toString()));
					}
					
					
					this.valFld = h_d.get("data_nasc");
					if (utl.isOkValue(this.valFld)){
						this.datiAna.setDataNascita(this.utl.formDtFlux(this.valFld));
					}
					
					
					this.valFld = h_d.get("cittadinanza");
					if (utl.isOkValue(this.valFld)){
						this.datiAna.setCittadinanza(this.valFld.toString());
					}
					
					
					
					
				}catch(Exception e){
					System.out.println("==== MkDatiAnagrafici().setValori_Tosc(): eccezione=[" + e + "] =====");
					throw e;
				}
				
			}
}
