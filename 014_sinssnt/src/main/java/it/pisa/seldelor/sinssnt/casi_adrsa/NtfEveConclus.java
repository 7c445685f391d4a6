/*
 * Sends the conclusion event of a case, in the same steps as the admission path. Those steps are
 * the configuration check, location resolution, data gathering with getDatiConclus_Tosc, event
 * building with MkEveConclusione and delivery through EventReceiver.acceptMessage. The gathering
 * also reads the case folder and uses dt_conclusione for the registry lookup. hConf and ubicazione
 * are set by notifyEveConclus and read by the Tosc methods, so that method must run first.
 * Messages go to commons-logging at info level.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.rt_ad.business.EventReceiver;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NtfEveConclus {
	
	private EveUtils utl = new EveUtils();
	
	private boolean mydebug = true;
	
	private Log LOG =
		LogFactory.getLog(this.getClass());
	
	private Object valFld = null;
	
	private int ubicazione = 0;
	
	private Hashtable hConf = null;

	/**
	 * Defaults deceduti to false.
	 */
	public int notifyEveConclus( ISASConnection dbc, Hashtable h_in ) throws Exception, CariException {
		
		return( notifyEveConclus( dbc, h_in, false ) );
	}
	
	/**
	 * deceduti only changes the wording of log and exception messages, e.g. "Mancata comunicazione
	 * evento - DECEDUTI ". The same event is built and sent either way.
	 */
	public int notifyEveConclus( ISASConnection dbc, Hashtable h_in, boolean deceduti ) throws Exception, CariException {
		
		try {
			int ret = 0;
			
			// The cast yields null for a missing operZonaConf, and that null is passed on to
			// leggiConf.
			hConf = utl.leggiConf( dbc, (String)h_in.get("operZonaConf") );
			
			String abilEventi = (String)hConf.get("ABIL_EVENTI");
			
			if( abilEventi == null || !"SI".equals(abilEventi) ) {
				LOG.info("!!!!! NtfEveConclus.notifyEveConclus: COMUNICAZIONE EVENTO NON CONFIGURATA!!!!!");
				return 1; // faccio finta che e' andato tutto ok, solo che non e' configurata la comunicazione evento!!
			}
			
			if ( utl.isOkValue( h_in.get("ubicazione" ) ) ) {
				ubicazione = Integer.parseInt( h_in.get("ubicazione") + "" );
			}
			else {
				// se non e' passata nulla considero quella di area
				ubicazione = Integer.parseInt( hConf.get("ADRSA_UBIC") + "" );
			}
			
			// Location 1 sends; 0, 2, 3 and 4 return 1 without sending; any other value keeps ret
			// at 0 and throws below.
			switch ( ubicazione ) {
				case 1: // Toscana
					ret = notifyEveConclus_Tosc( dbc, h_in );
					break;
				
				case 0:
				case 2:
				case 3:
				case 4:
					// nella versione attuale non si comunica l'evento in automatico
					ret = 1;
					LOG.info("!!!!! NtfEveConclus.notifyEveConclus: ubic=["+ubicazione+"]: NON prevede comunicazione evento "+
							((deceduti)?"DECEDUTI":"CONCLUSIONE")+" !!!!!");
					break;
				default:
					LOG.info("!!!!! NtfEveConclus.notifyEveConclus: ubic=["+ubicazione+"]: NON GESTITA !!!!!");
					break;
			}
			
			utl.setUbicazione( ubicazione );
			
			// non ho comunicato l'evento
			if ( ret <= 0 ) {
				LOG.info("!!!!! NtfEveConclus.notifyEveConclus: MANCATA COMUNICAZIONE EVENTO !!!!!");
				throw new CariException( "Mancata comunicazione evento - "+((deceduti)?"DECEDUTI ":"CONCLUSIONE "), -2 );
			}
			
			LOG.info("!!!!! NtfEveConclus.notifyEveConclus: COMUNICAZIONE EVENTO OK !!!!!");
			
			return (ret);
			
		}
		catch (Exception e) {
			LOG.info("==== NtfEveConclus.notifyEveConclus(): eccezione=["+ e +"] =====");
			throw e;
		}
	}
	
//#########################################################################################//

	public int notifyEveConclus_Tosc( ISASConnection dbc, Hashtable h_in ) throws Exception {
		
		try {
			// null means a lookup failed, and it becomes -1.
			Hashtable h_dati = getDatiConclus_Tosc( dbc, h_in );
			
			if ( h_dati == null ) {
				// si e' verificato un errore nel recupero dei dati
				return -1; // errore nella notifica dell'evento!!
			}
			
			MkEveConclusione evConcl = new MkEveConclusione( dbc, h_dati, ubicazione );
			
			EventReceiver evRec = new EventReceiver();
			
			boolean tuttoOk = evRec.acceptMessage( evConcl.getObj(), h_in.get("n_cartella") + "", h_in.get("id_caso") + "", dbc );
			
			return ( ( tuttoOk ) ? 1 : -1 );
			
		} catch ( Exception e ) {
			LOG.info("==== NtfEveConclus.notifyEveConclus_Tosc(): eccezione=["+ e +"] =====");
			throw e;
		}
	}

//#########################################################################################//

	public Hashtable getDatiConclus_Tosc( ISASConnection dbc, Hashtable h_in ) throws Exception {
		
		try {
			
			// The shallow copy takes the added keys while h_in stays unchanged.
			Hashtable h_out = (Hashtable) h_in.clone();
			
			utl.travasaInHash( hConf, h_out );
			
			// The case folder is read first, and its record goes into h_out before the registry
			// record.
			ISASRecord recCart = utl.leggiCartella( dbc, h_in.get("n_cartella") + "" );
			if ( recCart == null ) {
				printError("- getDatiConclus_Tosc: fallita lettura CARTELLA");
				return null;
			}
			utl.travasaInHash( recCart, h_out );
			
			
			// ANAGRA_C
			ISASRecord recAnag = utl.leggiAnagraC( dbc, h_in.get("n_cartella") + "", h_in.get("dt_conclusione") + "" );
			// The record is looked up by n_cartella and dt_conclusione; null aborts the gathering.
			if ( recAnag == null ) {
				printError("- getDatiConclus_Tosc: fallita lettura ANAGRA_C");
				return null;
			}
			utl.travasaInHash( recAnag, h_out );
			
			
			// leggo i dati comune di residenza
			String com_res = (String)recAnag.get("citta" );
			
			// The residence lookup is keyed on citta from the registry record; null aborts.
			Hashtable h_residenza = utl.getDatiResidenza( dbc, com_res );
			if ( h_residenza == null ) {
				printError("- getDatiConclus_Tosc: fallita lettura Dati RESIDENZA" );
				return null;
			}
			
			utl.travasaInHash( h_residenza, h_out );
			
			// motivo is stored as concl_motivo only when it is present.
			if ( h_in.get("motivo" ) != null ) {
				h_out.put("concl_motivo", h_in.get("motivo") );
			}
			
			String zonaCodiceAssistenza = utl.getZonaxCodiceAssistenza( dbc, h_in );
			// A null zone aborts with null, which the caller turns into -1.
			if ( zonaCodiceAssistenza == null ) {
				printError("- getDatiConclus_Tosc: fallita lettura RT_SEGNALAZIONE" );
				return null;
			}
			h_out.put("zona_segnalazione", zonaCodiceAssistenza);
			
			printError("- FINE getDatiConclus_Tosc" );
			return h_out;
			
		}
		catch ( Exception e ) {
			LOG.info("==== NtfEveConclus.getDatiConclus_Tosc(): eccezione=["+ e +"] =====");
			throw e;
		}
	}
	
	/**
	 * Prints every message at info level while mydebug is true, which it always is here.
	 */
	private void printError(String msg ) {
		if ( mydebug ) {
			LOG.info("NtfEveConclus: "+msg);
		}
	}

}
