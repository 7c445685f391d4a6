package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.rt_ad.business.EventReceiver;

import java.util.Hashtable;

/**
 * Sends the RIVALUTAZIONE event. Ubicazione 1 builds and sends the message. Value 3 calls
 * notifyEveRivalutaz_Piem, which returns 1 without sending. Values 0, 2 and 4 count as success
 * with no send.
 */
public class NtfEveRivalutaz {

	private EveUtils utl = new EveUtils();
	private GestCasi gestore_casi = new GestCasi();
	private ScaleVal gestore_scale = new ScaleVal();
	
	private boolean mydebug = true;
	private Object valFld = null;

	private int ubicazione = 0; 
	private Hashtable hConf = null;
	
	
	/**
	 * confValPrec and tempoT are filled by getDatiRivalutaz_Tosc and passed to MkEveRivalutazione,
	 * so the data must be read first on this instance.
	 */
	private boolean confValPrec = false;
	private int tempoT = 0;

	
	
	public NtfEveRivalutaz() {
	}
	
	
//----------------------------------------------------------------------------------
// notifica evento RIVALUTAZIONE in base all'ubicazione
//----------------------------------------------------------------------------------
	public int notifyEveRivalutaz(ISASConnection dbc, Hashtable h_in)
		throws Exception, CariException {
		
		try {
			int ret = 0;

			// hConf is kept in a field because getDatiRivalutaz_Tosc copies it into the event
			// data.
			hConf = utl.leggiConf( dbc, (String) h_in.get("operZonaConf") );

			// Verifica se abilitata la notifica degli eventi
			String abilEventi = (String) hConf.get("ABIL_EVENTI");
			if (abilEventi == null || ! "SI".equals(abilEventi)) {

				System.out.println("!!!!! NtfEveRivalutaz.notifyEveRivalutaz: COMUNICAZIONE EVENTO NON CONFIGURATA!!!!!");
				return 1;
			}

			// determina ubicazione:
			// la prendo da oggetto chiamante
			if ( utl.isOkValue(h_in.get("ubicazione")) ) {
				ubicazione = Integer.parseInt(""+h_in.get("ubicazione"));
			}
			else {
				// la eredito dalla configurazione
				ubicazione = Integer.parseInt(""+hConf.get("ADRSA_UBIC"));
			}
			
			switch (ubicazione)  {
			
				case 0:
				case 2:
				case 4:
					ret = 1;
					System.out.println("!!!!! NtfEveRivalutaz.notifyEveRivalutaz: ubic=["+ubicazione+"]: NON prevede comunicazione evento RIVALUTAZAZIONE !!!!!");
					break;
					
				case 1:
					ret = notifyEveRivalutaz_Tosc(dbc, h_in);
					break;
					
				case 3:
					ret = notifyEveRivalutaz_Piem(dbc, h_in);
					break;

				default:
					System.out.println("!!!!! NtfEveRivalutaz.notifyEveRivalutaz: ubic=["+ubicazione+"]: NON GESTITA !!!!!");
					break;
			} // switch gestione ubicazione			
			
			utl.setUbicazione(ubicazione);
			
			
			if (ret <= 0) {
				System.out.println("!!!!! NtfEveRivalutaz.notifyEveRivalutaz: MANCATA COMUNICAZIONE EVENTO !!!!!");
				throw new CariException("Mancata comunicazione evento - RIVALUTAZIONE", -2);
			}
			else {				
				System.out.println("!!!!! NtfEveRivalutaz.notifyEveRivalutaz: COMUNICAZIONE EVENTO OK !!!!!");
				
				return ret;
			}		
			
		} catch ( Exception e ) {
			System.out.println("==== NtfEveRivalutaz.notifyEveRivalutaz(): eccezione=["+e+"]"+" =====");
			throw e;
		}
	}
	
	
//----------------------------------------------------------------------------------
// metodo per la formattazione dei dati da notificare - Regione Piemonte.
//----------------------------------------------------------------------------------
	public int notifyEveRivalutaz_Piem(ISASConnection dbc, Hashtable h_in)
		throws Exception {

		// metodo previsto ma momentaneamente senza alcun contenuto: il return è solo apparente: da configurare!!!
		return 1;
	} // --------------------- notifyEveRivalutaz_Piem


//----------------------------------------------------------------------------------
// metodo per la formattazione dei dati da notificare - Regione Toscana.
//----------------------------------------------------------------------------------
	public int notifyEveRivalutaz_Tosc(ISASConnection dbc, Hashtable h_in)
		throws Exception {

		try {
			
			Hashtable h_dati = getDatiRivalutaz_Tosc(dbc, h_in);
			if (h_dati == null) {
				return -1;
			} // if fallita lettura info da comunicare

			// crea evento DA NOTIFICARE
			MkEveRivalutazione evRivalut = new MkEveRivalutazione(dbc, h_dati, ubicazione, tempoT, confValPrec);
			// crea oggetto "EventReceiver"
			EventReceiver evRec = new EventReceiver();
			// invio
			boolean tuttoOk = evRec.acceptMessage(evRivalut.getObj(), ""+h_in.get("n_cartella"), ""+h_in.get("id_caso"), dbc);

			return (tuttoOk ? 1 : -1);
	
			
		} catch ( Exception e ) {
			System.out.println("==== NtfEveRivalutaz.notifyEveRivalutaz_Tosc(): eccezione=["+e+"]"+" =====");
			throw e;
		}
	} // --------------------- notifyEveRivalutaz_Tosc
	
	
// + CARICA DATI ANAG x "SCHEDA BASE" CARTELLA	
	public Hashtable getDatiRivalutaz_Tosc(ISASConnection dbc, Hashtable h_in) throws Exception {

		try {
			 
			Hashtable h_out = (Hashtable)h_in.clone();
			
// rec configurazione
			utl.travasaInHash(hConf, h_out); 

// rec anag in essere alla data rivalutazione x ASL di residenza
			ISASRecord recAnag = utl.leggiAnagraC(dbc, ""+h_in.get("n_cartella"), ""+h_in.get("dt_rivalutazione"));
			if (recAnag == null) {
				printError("- getDatiRivalutaz_Tosc: fallita lettura ANAGRA_C");
				return null;
			} // if fallita

			utl.travasaInHash(recAnag, h_out); 
				
// rec asl in essere alla data non altro x determina se extrareg x comune residenza			
			String com_res = (String)recAnag.get("citta");
			Hashtable h_residenza  = utl.getDatiResidenza(dbc, com_res);
			if (h_residenza == null) {
				printError("- getDatiRivalutaz_Tosc: fallita lettura Dati RESIDENZA");
				return null;
			} // if fallito rec controlli

			utl.travasaInHash(h_residenza, h_out);

			
// rec caso
			ISASRecord recCaso = gestore_casi.getCaso(dbc, h_in);			
			if (recCaso == null) {
				printError("- getDatiRivalutaz_Tosc: fallita lettura CASO");
				return null;
			} // if fallito caso
			// all'occorrenza gT
			if (recCaso.get("tempo_t")!=null) {
				tempoT = ((Integer)recCaso.get("tempo_t")).intValue();
			} // if gT

			
// conferma e motivo della rivalutazione
			if ( h_in.get("conferma")!=null ) {
				// conferma and motivo are also sent under the rival_ keys. The originals stay
				// under their own names through the clone.
				h_out.put("rival_conferma", h_in.get("conferma"));
			}
			if ( h_in.get("motivo")!=null ) {
				h_out.put("rival_motivo", h_in.get("motivo"));
			}
			
			if ( h_in.get("conferma")!=null ) {
				// Only "1", ignoring surrounding spaces, confirms the previous valuation. A
				// non-String value throws ClassCastException. When it is confirmed, the verbal,
				// pathology, scale and isogravity reads are all skipped.
				confValPrec = (((String)h_in.get("conferma")).trim().equals("1"));
			}
			
			if ( !confValPrec ) {
				
// rec puauvm e verbali
				ISASRecord recPuauvm = null;

				// Here a missing pr_progr alone is also enough to read the verbal record.
				if ( !h_in.containsKey("pr_data_verbale_uvm") || !h_in.containsKey("liv_isogravita") || !h_in.containsKey("pr_progr") ) {
					recPuauvm = utl.leggiPuauvmVerbaliz(dbc, ""+h_in.get("n_cartella"), ""+h_in.get("dt_rivalutazione"), ""+h_in.get("pr_data"), tempoT);
					if (recPuauvm!=null && recPuauvm.get("pr_data_verbale_uvm")!=null) {
						// Written into h_in as well, because the pathology and scale lookups below
						// read the date from there.
						h_in.put("pr_data_verbale_uvm", recPuauvm.get("pr_data_verbale_uvm"));
						h_out.put("pr_data_verbale_uvm", recPuauvm.get("pr_data_verbale_uvm"));						
					} // if data verbale
				}// if puauvm

					
// rec patologie x caso			
				Hashtable h_pato = utl.getPatologie(dbc, ""+h_in.get("n_cartella"), ""+h_in.get("pr_data_verbale_uvm"));
				utl.travasaInHash(h_pato, h_out);

				
// valorizza tempo t
				h_in.put("tempo_t", ""+tempoT);
				
// valorizza progressivo x calcolo scale s/ctrl se necessario
				if ( !h_in.containsKey("pr_progr") ) {
					if (recPuauvm!=null && recPuauvm.get("pr_progr")!=null) {
						h_in.put("pr_progr", recPuauvm.get("pr_progr").toString());

					}// if progr
					else { 
						// The fallback progressive is tempoT + 1; for example, tempoT 0 gives "1".
						h_in.put("pr_progr", ""+(tempoT+1) );					
					}
				}// if progr nn valor
				
				// h_in is the caller's own table, so tempo_t, pr_progr and all_field stay in it
				// after return. h_out, cloned earlier, does not receive them.
				h_in.put("all_field", "S");				
				// Without a verbal date from the caller or the record, toString on null throws
				// NullPointerException, which is logged and rethrown.
				ISASRecord recScale =  gestore_scale.getScaleMaxPerT(dbc, h_in, h_in.get("pr_data_verbale_uvm").toString());				
				if (recScale == null) {
					printError("- getDatiRivalutaz_Tosc: fallita lettura SCALE");
					return null;
				} // if fallito controlli
				utl.travasaInHash(recScale, h_out); 

// isogravita'
				if ( !h_in.containsKey("liv_isogravita") ) {

					Integer livIsoG = new Integer(0);
					
					if (recPuauvm!=null && recPuauvm.get("liv_isogravita")!=null) {
						livIsoG = ((Integer)recPuauvm.get("liv_isogravita"));
					}
					else {						
						if ( h_out.get("liv_isogravita_calc")!=null ) {
							String livIsoG_calc = h_out.get("liv_isogravita_calc").toString();
							// A blank computed level keeps 0. A non-numeric one throws
							// NumberFormatException.
							livIsoG = (livIsoG_calc.trim().equals("") ? livIsoG : new Integer(livIsoG_calc));
							
						} // if livello da scale
					} // if e/no puauvm

					// Written only when h_in lacked the level; otherwise the clone already carries
					// the caller's value.
					h_out.put("liv_isogravita", livIsoG);
					
				} // if liv isog
											
			} // if !conferma
			
			
// zona_segnalazione
			String zonaCodiceAssistenza = utl.getZonaxCodiceAssistenza(dbc, h_in);
			if (zonaCodiceAssistenza == null) {
				printError("- getDatiRivalutaz_Tosc: fallita lettura RT_SEGNALAZIONE");
				return null;
			} // if fallito rec segnalaz
			h_out.put("zona_segnalazione", zonaCodiceAssistenza);

			
			printError("- FINE getDatiRivalutaz_Tosc");
			
			return h_out;		
		
		} catch ( Exception e ) {
			System.out.println("==== NtfEveRivalutaz.getDatiRivalutaz_Tosc(): eccezione=["+e+"]"+" =====");
			throw e;
		}		
		
	}// ---------------------- getDatiRivalutaz_Tosc		
	
	
	
	private void printError(String msg) {
		if (mydebug) System.out.println("NtfEveRivalutaz: "+msg);
	}

}
