/*
 * Builds an Ammissione admission event for location 1 from one flat hashtable, composing a care
 * code, a delivering structure, an insertion request, an applied tariff and admission data.
 * Sub-objects are filled first and attached to the event only at the end. Inviante, message code,
 * care code, event code and service type are set on the event directly. The database connection is
 * used only to draw the message code, and the hashtable is also written to, gaining the key
 * ammidimi_codice_evento.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.model.DatiAmmissione;
import it.pisa.seldelor.sinssnt.rt_ad.model.RichiestaInserimento;
import it.pisa.seldelor.sinssnt.rt_ad.model.StrutturaErogatrice;
import it.pisa.seldelor.sinssnt.rt_ad.model.TariffaApplicata;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.Ammissione;

import java.util.Hashtable;

public class MkEveAmmissione {

			/**
			 * Prefix for the console lines printed by this class.
			 */
			private static String nomeEJB = "MkEveAmmissione";
			
			private Ammissione evAmmissione = null;
			private EveUtils utl = new EveUtils();
			
			private int ubicazione = 0;
			private Object 	valFld = null;
			
			
			
			public MkEveAmmissione(ISASConnection dbc, Hashtable h_d, int ubic) throws Exception{
				this.ubicazione = ubic;
				this.utl.setUbicazione(ubic);
				this.evAmmissione = new Ammissione();
				this.setValori(dbc, h_d);
			}
			
			
			public Ammissione getObj(){
				
				return this.evAmmissione;
			}
			
			public void setValori(ISASConnection dbc, Hashtable h_d) throws Exception{
				
				switch (this.ubicazione) { 
				case 1:
					this.setValori_Tosc(dbc, h_d);
					break;
				default:
				}
				
			}
			
			/**
			 * Prints the whole input map before any work and outside the try, so the log entry
			 * appears even when building later fails.
			 */
			private void setValori_Tosc(ISASConnection dbc, Hashtable h) throws Exception{
				
				// per Debug
				System.out.println(nomeEJB+" setValori_Tosc() -- H == "+h.toString());
				
				try{
					
					
					MkCodiceAssistenza codAssistenza = new MkCodiceAssistenza(h, this.ubicazione);
					
					StrutturaErogatrice strErog = new StrutturaErogatrice();
					this.valFld = h.get("reg_ero");
					if (utl.isOkValue(this.valFld)){
						strErog.setCodiceRegione(this.valFld.toString());
					}
					this.valFld = h.get("asl_ero");
					if (utl.isOkValue(this.valFld)){
						strErog.setCodiceASL(this.valFld.toString());
					}
					this.valFld = h.get("zon_ero");
					if (utl.isOkValue(this.valFld)){
						strErog.setCodiceZonaDistretto(this.valFld.toString());
					}
					this.valFld = h.get("ist_codice");
					if (utl.isOkValue(this.valFld)){
						strErog.setCodiceStruttura(this.valFld.toString());
					}
					
					
					RichiestaInserimento richInse = new RichiestaInserimento();
					this.valFld = h.get("iniziativa");
					if (utl.isOkValue(this.valFld)){
						richInse.setIniziativaRichiesta(this.valFld.toString());
					}
					this.valFld = h.get("motivazione");
					if (utl.isOkValue(this.valFld)){
						richInse.setMotivazioneRichiesta(this.valFld.toString());
					}
					this.valFld = h.get("valutazione");
					if (utl.isOkValue(this.valFld)){
						richInse.setValutazioneRichiesta(this.valFld.toString());
					}	
					
					
					TariffaApplicata tarAppl = new TariffaApplicata();
					this.valFld = h.get("quota_utente");
					if (utl.isOkValue(this.valFld)){
						tarAppl.setQuotaUtente(this.valFld.toString());
					}
					this.valFld = h.get("quota_ssr");
					if (utl.isOkValue(this.valFld)){
						tarAppl.setQuotaFondo(this.valFld.toString());
					}
					
														
					DatiAmmissione dammi = new DatiAmmissione();
					this.valFld = h.get("dt_ammissione");
					if (utl.isOkValue(this.valFld)){
						dammi.setDataAmmissione(this.utl.formDtFlux(this.valFld));
					}
					this.valFld = h.get("struprov");
					if (utl.isOkValue(this.valFld)){
						dammi.setTipoStrutturaProvenienza(this.valFld.toString());
					}
					this.valFld = h.get("area_finanziaria");
					// The request and tariff objects are already filled above, so attaching them
					// here only links finished parts; area_finanziaria was read just before and is
					// applied after.
					dammi.setRichiestaInserimento(richInse);
					dammi.setTariffaApplicata(tarAppl);
					if (utl.isOkValue(this.valFld)){
						dammi.setAreaFinanziaria(this.valFld.toString());
					}
					
				  	
				  	this.valFld = h.get("ADRSA_INVIANTE");
				  	if (utl.isOkValue(this.valFld)){
				  		this.evAmmissione.setCodiceInviante(this.valFld.toString());
				  	}				  	
					
				  	// Draws the message code from the database through utl.getProgrxCodMessaggio;
				  	// this is the only use of dbc in the class.
				  	this.valFld = utl.getProgrxCodMessaggio(dbc);
					if (utl.isOkValue(this.valFld)){
						evAmmissione.setCodiceMessaggio(this.valFld.toString());
					}
					
					
					evAmmissione.setCodiceAssistenza(codAssistenza.getObj());					
				  					  					  					  	
				  	// Copies codice_evento under the key that getCodEveAmmiDimi reads, changing
				  	// the caller's map. Because Hashtable refuses null values, a missing
				  	// codice_evento makes this put throw NullPointerException, which is logged and
				  	// rethrown.
				  	h.put("ammidimi_codice_evento", h.get("codice_evento"));
				  	String codice_evento = this.utl.getCodEveAmmiDimi(h);
				  	evAmmissione.setCodiceEventoAmmissione(codice_evento);
				  				  	
				  	this.valFld = h.get("tipo_prestazione");
					if (utl.isOkValue(this.valFld)){												
						String tipoprest = this.valFld.toString();
						// controlla che abbia almeno 2 caratteri
						if (tipoprest.length()<2) tipoprest = "0" + tipoprest;
						// A one-character code gets a single leading zero, e.g. "7" becomes "07";
						// longer codes are kept as they are, and only one zero is ever added.
						evAmmissione.setTipoPrestazione(tipoprest);
					}
					
					
					
				  	// Structure and admission data are attached last, so an earlier exception
				  	// leaves the event with only the fields set directly on it.
				  	this.evAmmissione.setStrutturaErogatrice(strErog);					
					this.evAmmissione.setDatiAmmissione(dammi);
					
					
										
					
				}catch(Exception e){
					System.out.println(nomeEJB+" ERRORE setValori_Tosc(): eccezione=[" + e + "] =====");
					throw e;
				}
				
			}
}
