package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.rt_ad.business.EventReceiver;

import java.util.Hashtable;

/**
 * Sends the EROGAZIONE event for a cartella. Only ubicazione 1 builds and sends a message. Values
 * 0, 2, 3 and 4 count as success without sending.
 */
public class NtfEveErogaz {

	private EveUtils utl = new EveUtils();
	
	private boolean mydebug = true;
	private Object valFld = null;
	private int ubicazione = 0; 
	private Hashtable hConf = null;
		
	
	public NtfEveErogaz() {
	}
	
	
//----------------------------------------------------------------------------------
// notifica evento EROGAZIONE in base all'ubicazione
//----------------------------------------------------------------------------------
	public int notifyEveErogaz(ISASConnection dbc, Hashtable h_in)
		throws Exception, CariException {
		
		try {
			int ret = 0;

			// hConf is kept in a field because getDatiErogaz_Tosc copies it into the event data,
			// so this call must come first on the instance.
			hConf = utl.leggiConf( dbc, (String) h_in.get("operZonaConf") );

			// Verifica se abilitata la notifica degli eventi
			String abilEventi = (String) hConf.get("ABIL_EVENTI");
			// A disabled or missing ABIL_EVENTI returns 1, the same value as a successful send, so
			// callers go on without error.
			if (abilEventi == null || ! "SI".equals(abilEventi)) {

				System.out.println("!!!!! NtfEveErogaz.notifyEveErogaz: COMUNICAZIONE EVENTO NON CONFIGURATA!!!!!");
				return 1;
			}

			// determina ubicazione:
			// la prendo da oggetto chiamante
			if ( utl.isOkValue(h_in.get("ubicazione")) ) {
				// A non-numeric ubicazione throws NumberFormatException. A missing ADRSA_UBIC in
				// the else branch becomes the string "null" and fails the same way.
				ubicazione = Integer.parseInt(""+h_in.get("ubicazione"));
			}
			else {
				// la eredito dalla configurazione
				ubicazione = Integer.parseInt(""+hConf.get("ADRSA_UBIC"));
			}

			switch (ubicazione)  {
			
				case 0:
				case 2:
				case 3:
				case 4:
					ret = 1;
					System.out.println("!!!!! NtfEveErogaz.notifyEveErogaz: ubic=["+ubicazione+"]: NON prevede comunicazione evento EROGAZIONE !!!!!");
					break;
					
				case 1:
					ret = notifyEveErogaz_Tosc(dbc, h_in);
					break;

				// An unknown value leaves ret at 0, which the check below turns into a
				// CariException.
				default:
					System.out.println("!!!!! NtfEveErogaz.notifyEveErogaz: ubic=["+ubicazione+"]: NON GESTITA !!!!!");
					break;
			} // switch gestione ubicazione
			
			utl.setUbicazione(ubicazione);
			
			
			// ret is -1 when a data read or the send failed, and 0 for an unknown ubicazione. Both
			// raise code -2.
			if (ret <= 0) {
				System.out.println("!!!!! NtfEveErogaz.notifyEveErogaz: MANCATA COMUNICAZIONE EVENTO !!!!!");
				throw new CariException("Mancata comunicazione evento - EROGAZIONE", -2);
			}
			else {
				
				System.out.println("!!!!! NtfEveErogaz.notifyEveErogaz: COMUNICAZIONE EVENTO OK !!!!!");
				
				return ret;
			}

			
		} catch ( Exception e ) {
			System.out.println("==== NtfEveErogaz.notifyEveErogaz(): eccezione=["+e+"]"+" =====");
			throw e;
		}
	}
	
//----------------------------------------------------------------------------------
// metodo per la formattazione dei dati da notificare - Regione Toscana.
//----------------------------------------------------------------------------------
	public int notifyEveErogaz_Tosc(ISASConnection dbc, Hashtable h_in)
		throws Exception {

		try {
			
			// A null map means one of the reads failed. Returning -1 makes notifyEveErogaz throw.
			Hashtable h_dati = getDatiErogaz_Tosc(dbc, h_in);
			if (h_dati == null) {
				return -1;
			} // if fallita lettura info da comunicare

			// crea evento DA NOTIFICARE
			MkEveErogazione evErog = new MkEveErogazione(dbc, h_dati, ubicazione);
			// crea oggetto "EventReceiver"
			EventReceiver evRec = new EventReceiver();
			// invio
			boolean tuttoOk = evRec.acceptMessage(evErog.getObj(),	""+h_in.get("n_cartella"), ""+h_in.get("id_caso"), dbc);

			return (tuttoOk ? 1 : -1);
	
			
		} catch ( Exception e ) {
			System.out.println("==== NtfEveErogaz.notifyEveErogaz_Tosc(): eccezione=["+e+"]"+" =====");
			throw e;
		}
	} // --------------------- notifyEveErogaz_Tosc


// + CARICA DATI ANAG x "SCHEDA BASE" CARTELLA	
	public Hashtable getDatiErogaz_Tosc(ISASConnection dbc, Hashtable h_in) throws Exception {

		try {
			 
			// Hashtable.clone is shallow: values are shared with h_in, but keys added to h_out do
			// not reach the caller's table.
			Hashtable h_out = (Hashtable)h_in.clone();
			
// rec configurazione
			utl.travasaInHash(hConf, h_out); 

			
// rec cartella
			ISASRecord recCart = utl.leggiCartella(dbc, ""+h_in.get("n_cartella"));
			if (recCart == null) {
				printError("- getDatiErogaz_Tosc: fallita lettura CARTELLA");
				return null;
			} // if fallita

			utl.travasaInHash(recCart, h_out); 
			
			
// rec anag_c in essere alla data prestazione x ASL di residenza
			ISASRecord recAnag = utl.leggiAnagraC(dbc, ""+h_in.get("n_cartella"), ""+h_in.get("int_data_prest"));
			if (recAnag == null) {
				printError("- getDatiErogaz_Tosc: fallita lettura ANAGRA_C");
				return null;
			} // if fallita

			utl.travasaInHash(recAnag, h_out); 
			
				
// rec asl in essere alla data non altro x determina se extrareg x comune residenza			
			String com_res = (String)recAnag.get("citta");
			Hashtable h_residenza  = utl.getDatiResidenza(dbc, com_res);
			if (h_residenza == null) {
				printError("- getDatiErogaz_Tosc: fallita lettura Dati RESIDENZA");
				return null;
			} // if fallito rec controlli

			utl.travasaInHash(h_residenza, h_out);

			
			
// zona_segnalazione
			String zonaCodiceAssistenza = utl.getZonaxCodiceAssistenza(dbc, h_in);
			if (zonaCodiceAssistenza == null) {
				printError("- getDatiErogaz_Tosc: fallita lettura RT_SEGNALAZIONE");
				return null;
			} // if fallito rec controlli
			h_out.put("zona_segnalazione", zonaCodiceAssistenza);

			
			
			printError("- FINE getDatiErogaz_Tosc");
			
			return h_out;		
		
		} catch ( Exception e ) {
			System.out.println("==== NtfEveErogaz.getDatiErogaz_Tosc(): eccezione=["+e+"]"+" =====");
			throw e;
		}		
		
	}// ---------------------- getDatiErogaz_Tosc	


	
	/**
	 * Prints only while mydebug is true. It also traces the normal end of the data load, not just
	 * failures.
	 */
	private void printError(String msg) {
		if (mydebug) System.out.println("NtfEveErogaz: "+msg);
	}

}
