/*
 * Sends the admission and discharge events of a case. Each notify method first reads the zone
 * configuration and returns 1 without sending when ABIL_EVENTI is not "SI". It then resolves the
 * location code. For location 1 it gathers data with getDatiAmmiDimi_Tosc, builds the event with
 * MkEveAmmissione or MkEveDimissione and hands it to EventReceiver.acceptMessage. hConf and
 * ubicazione are instance fields written by the notify methods and read by the _Tosc methods, so a
 * notify method must run first on the instance. A failed send surfaces as a CariException with
 * code -2.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.rt_ad.business.EventReceiver;

import java.util.Hashtable;

public class NtfEveAmmiDimi {
	
	private EveUtils utl = new EveUtils();
	
	/**
	 * Never changed in this class, so printError always prints.
	 */
	private boolean mydebug = true;
	
	private int ubicazione = 0;
	
	/**
	 * Set by each notify method and read later by getDatiAmmiDimi_Tosc.
	 */
	private Hashtable hConf = null;
	
	private static String nomeEJB = "NtfEveAmmiDimi";

	public int notifyEveAmmissione( ISASConnection dbc, Hashtable h_in ) throws Exception, CariException {
		
		try {
			int ret = 0;
			
			// operZonaConf must be present: calling toString on a missing value throws
			// NullPointerException, which the catch logs and rethrows.
			hConf = utl.leggiConf( dbc, h_in.get("operZonaConf").toString() );
			
			String abilEventi = (String)hConf.get("ABIL_EVENTI");
			
			// Anything other than exactly "SI", including null, counts as disabled and is reported
			// as success.
			if( abilEventi == null || !"SI".equals(abilEventi) ) {
				System.out.println( nomeEJB + " notifyEveAmmissione(): COMUNICAZIONE EVENTO NON CONFIGURATA!!!!!" );
				return 1; // faccio finta che e' andato tutto ok, solo che non e' configurata la comunicazione evento!!
			}
			
			// The input value wins over the configured ADRSA_UBIC. A non-numeric value makes
			// parseInt throw NumberFormatException; for example, a missing ADRSA_UBIC is
			// concatenated into "null".
			if ( utl.isOkValue( h_in.get("ubicazione" ) ) ) {
				ubicazione = Integer.parseInt( h_in.get("ubicazione") + "" );
			}
			else {
				// se non e' passata nulla considero quella di area
				ubicazione = Integer.parseInt( hConf.get("ADRSA_UBIC") + "" );
			}
			
			// Trace: location 1 takes the Tosc path, which gives 1 or -1. Locations 0, 2, 3 and 4
			// give 1 without sending. For example, location 7 leaves ret at 0, and the check below
			// throws.
			switch ( ubicazione ) {
				case 1: // Toscana
					ret = notifyEveAmmi_Tosc( dbc, h_in );
					break;
				case 0:
				case 2:
				case 3:
				case 4:
					// nella versione attuale non si comunica l'evento in automatico
					ret = 1;
					System.out.println("!!!!! "+ nomeEJB + ".notifyEveAmmissione: ubic=["+ubicazione+"]: NON prevede comunicazione evento AMMISSIONE !!!!!" );
					break;
				default:
					System.out.println( nomeEJB + " notifyEveAmmissione(): UBICAZIONE NON VALIDA !!!!!" );
					break;
			}
			
			utl.setUbicazione( ubicazione );
			
			// non ho comunicato l'evento
			if ( ret <= 0 ) {
				System.out.println( nomeEJB + " notifyEveAmmissione(): MANCATA COMUNICAZIONE EVENTO !!!!!" );
				throw new CariException( "Mancata comunicazione evento - AMMISSIONE ", -2 );
			}
			
			System.out.println( nomeEJB + " notifyEveAmmissione(): COMUNICAZIONE AMMISSIONE OK !!!!!" );
			
			return (ret);
			
		}
		catch (Exception e) {
			System.out.println( nomeEJB + " notifyEveAmmissione(): eccezione=["+ e +"] =====" );
			throw e;
		}
	}
	
//#########################################################################################//

	public int notifyEveAmmi_Tosc( ISASConnection dbc, Hashtable h_in ) throws Exception {
		
		try {
			// null means a lookup failed. That becomes -1 here and then a CariException in the
			// caller.
			Hashtable h_dati = getDatiAmmiDimi_Tosc( dbc, h_in );
			
			if ( h_dati == null ) {
				// si e' verificato un errore nel recupero dei dati
				return -1; // errore nella notifica dell'evento!!
			}
			
			MkEveAmmissione evAmmi = new MkEveAmmissione( dbc, h_dati, ubicazione );
			
			EventReceiver evRec = new EventReceiver();
			
			// n_cartella and id_caso are turned into strings by concatenation, so a missing key is
			// passed as "null".
			boolean tuttoOk = evRec.acceptMessage( evAmmi.getObj(), h_in.get("n_cartella") + "", h_in.get("id_caso") + "", dbc );
			
			return ( ( tuttoOk ) ? 1 : -1 );
			
		}
		catch ( Exception e ) {
			System.out.println( nomeEJB + " notifyEveAmmi_Tosc(): eccezione=["+ e +"] =====" );
			throw e;
		}
	}


//#########################################################################################//

	public int notifyEveDimissione( ISASConnection dbc, Hashtable h_in ) throws Exception, CariException {
		
		try {
			int ret = 0;
			
			hConf = utl.leggiConf( dbc, h_in.get("operZonaConf").toString() );
			
			String abilEventi = (String)hConf.get("ABIL_EVENTI");
			
			if( abilEventi == null || !"SI".equals(abilEventi) ) {
				System.out.println( nomeEJB + " notifyEveDimissione(): COMUNICAZIONE DIMISSIONE NON CONFIGURATA!!!!!" );
				return 1; // faccio finta che e' andato tutto ok, solo che non e' configurata la comunicazione evento!!
			}
			
			if ( utl.isOkValue( h_in.get("ubicazione" ) ) ) {
				ubicazione = Integer.parseInt( h_in.get("ubicazione") + "" );
			}
			else {
				// se non e' passata nulla considero quella di area
				ubicazione = Integer.parseInt( hConf.get("ADRSA_UBIC") + "" );
			}
			
			// Same dispatch as for admission: only location 1 sends, 0 to 4 count as success, and
			// any other value leaves ret at 0.
			switch ( ubicazione ) {
				case 1: // Toscana
					ret = notifyEveDimi_Tosc( dbc, h_in );
					break;

				case 0:
				case 2:
				case 3:
				case 4:
					// nella versione attuale non si comunica l'evento in automatico
					ret = 1;
					System.out.println("!!!!! "+ nomeEJB + ".notifyEveDimissione: ubic=["+ubicazione+"]: NON prevede comunicazione evento DIMISSIONE !!!!!" );
					break;
				default:
					System.out.println( nomeEJB + " notifyEveDimissione(): ubic=["+ubicazione+"]: NON GESTITA !!!!!" );
					break;
			}
			
			utl.setUbicazione( ubicazione );
			
			// non ho comunicato l'evento
			if ( ret <= 0 ) {
				System.out.println( nomeEJB + " notifyEveDimissione(): MANCATA COMUNICAZIONE DIMISSIONE !!!!!" );
				throw new CariException( "Mancata comunicazione evento - DIMISSIONE", -2 );
			}
			
			System.out.println( nomeEJB + " notifyEveDimissione(): COMUNICAZIONE DIMISSIONE OK !!!!!" );
			
			return (ret);
			
		}
		catch (Exception e) {
			System.out.println( nomeEJB + " notifyEveDimissione(): eccezione=["+ e +"] =====" );
			throw e;
		}
	}

//#########################################################################################//

	public int notifyEveDimi_Tosc( ISASConnection dbc, Hashtable h_in ) throws Exception {
		
		try {
			
			// Uses the same gathering as admission, including the dt_ammissione key for the
			// registry lookup.
			Hashtable h_dati = getDatiAmmiDimi_Tosc( dbc, h_in );
			
			if ( h_dati == null ) {
				// si e' verificato un errore nel recupero dei dati
				return -1; // errore nella notifica dell'evento!!
			}
			
			MkEveDimissione evDim = new MkEveDimissione( dbc, h_dati, ubicazione );
			
			EventReceiver evRec = new EventReceiver();
			
			boolean tuttoOk = evRec.acceptMessage( evDim.getObj(), h_in.get("n_cartella") + "", h_in.get("id_caso") + "", dbc );
			
			return ( ( tuttoOk ) ? 1 : -1 );
			
		}
		catch ( Exception e ) {
			System.out.println( nomeEJB + " notifyEveDimi_Tosc(): eccezione=["+ e +"] =====" );
			throw e;
		}
	}

//#########################################################################################//

	public Hashtable getDatiAmmiDimi_Tosc( ISASConnection dbc, Hashtable h_in ) throws Exception {
		
		try {
			// Hashtable.clone is shallow: the keys added below go into the copy and leave h_in
			// unchanged, while the stored values are shared.
			Hashtable h_out = (Hashtable) h_in.clone();
			
			// Sources are passed into h_out in this order: configuration, then the registry
			// record, then residence data, then the two explicit keys.
			utl.travasaInHash( hConf, h_out );
			
			// ANAGRA_C
			ISASRecord recAnag = utl.leggiAnagraC( dbc, h_in.get("n_cartella") + "", h_in.get("dt_ammissione") + "" );
			// The record is looked up by n_cartella and dt_ammissione, for discharge as well as
			// admission; null aborts with a null result.
			if ( recAnag == null ) {
				printError("- getDatiAmmiDimi_Tosc: fallita lettura ANAGRA_C");
				return null;
			}
			utl.travasaInHash( recAnag, h_out );
			
			// leggo i dati comune di residenza
			String com_res = (String)recAnag.get("citta" );
			
			// citta from the registry record is the key for the residence lookup.
			Hashtable h_residenza = utl.getDatiResidenza( dbc, com_res );
			if ( h_residenza == null ) {
				printError("- getDatiAmmiDimi_Tosc: fallita lettura Dati RESIDENZA" );
				return null;
			}
			
			utl.travasaInHash( h_residenza, h_out );
			
			// codice_evento is stored as ammidimi_codice_evento only when it is present.
			if ( h_in.get("codice_evento" ) != null ) {
				h_out.put("ammidimi_codice_evento", h_in.get("codice_evento") );
			}
			
			String zonaCodiceAssistenza = utl.getZonaxCodiceAssistenza( dbc,h_in );
			// A null zone aborts the whole gathering, like the two lookups above.
			if ( zonaCodiceAssistenza == null ) {
				printError("- getDatiAmmiDimi_Tosc: fallita lettura RT_SEGNALAZIONE" );
				return null;
			}
			
			h_out.put("zona_segnalazione", zonaCodiceAssistenza );
		
			printError(" - FINE getDatiAmmi_Tosc");
			return h_out;
			
		}
		catch ( Exception e ) {
			System.out.println( nomeEJB + " ==== getDatiAmmi_Tosc(): eccezione=["+ e +"] =====" );
			throw e;
		}
	}
	
	/**
	 * Also used for progress messages, such as the end-of-gathering line; it prints only while
	 * mydebug is true.
	 */
	private void printError(String msg ) {
		if ( mydebug ) {
			System.out.println( nomeEJB + " : " + msg );
		}
	}
}
