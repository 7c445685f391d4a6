/*
 * Sends the SOSPENSIONE event for a case. notifyEveSosp reads the zone configuration, stops early
 * when events are not enabled, and uses the location code to choose between skipping the event and
 * building it. Only code 1 builds it: folder, registry, residence and zone data plus the
 * suspension fields are merged into one table, wrapped in a MkEveSospensione and passed to
 * EventReceiver. Data-gathering failures log a message and surface as -1. The dispatcher converts
 * any result of zero or less into a CariException.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.rt_ad.business.EventReceiver;

import java.util.Hashtable;

public class NtfEveSosp
{
	private EveUtils utl = new EveUtils();
	private boolean mydebug = true;
	private Object valFld = null;
	private int ubicazione = 0;
	/**
	 * Filled by notifyEveSosp. getDatiSosp_Tosc merges it into its output, so the dispatcher must
	 * run first on this instance.
	 */
	private Hashtable hConf = null;
	
	public int notifyEveSosp(ISASConnection dbc, Hashtable h_in) throws Exception, CariException
	{
		try
		{
			int ret = 0;
			hConf = utl.leggiConf(dbc, (String)h_in.get("operZonaConf"));
			String abilEventi = (String)hConf.get("ABIL_EVENTI");
			// A missing or non-SI flag returns 1, the same value as a sent event, so callers
			// cannot tell the two apart.
			if(abilEventi == null || !"SI".equals(abilEventi))
			{
				System.out.println("!!!!! NtfEveSosp.notifyEveSosp: COMUNICAZIONE EVENTO NON CONFIGURATA!!!!!");
				return 1;
			}			
			
			// The caller's ubicazione overrides the configured ADRSA_UBIC. For example, an empty
			// request value with ADRSA_UBIC 3 lands in the no-event branch below.
			if(utl.isOkValue(h_in.get("ubicazione")))
				ubicazione = Integer.parseInt(""+h_in.get("ubicazione"));	
			else
				ubicazione = Integer.parseInt(""+hConf.get("ADRSA_UBIC"));

			// Codes 0, 2, 3 and 4 count as success with nothing sent. Only 1 sends the event.
			switch(ubicazione)
			{
				case 0:
				case 2:
				case 3:
				case 4:
				{
					ret = 1;
					System.out.println("!!!!! NtfEveSosp.notifyEveSosp: ubic=["+ubicazione+"]: NON prevede comunicazione evento SOSPENSIONE !!!!!");
				}
				break;
				case 1:
					ret = notifyEveSosp_Tosc(dbc, h_in);
				break;
				// Any other code keeps ret at 0 and so ends in the CariException below.
				default:
					System.out.println("!!!!! NtfEveSosp.notifyEveSosp: ubic=["+ubicazione+"]: NON GESTITA !!!!!");
			}
			utl.setUbicazione(ubicazione);
			// This covers both unknown codes and -1 from notifyEveSosp_Tosc.
			if(ret <= 0)
			{
				System.out.println("!!!!! NtfEveSosp.notifyEveSosp: MANCATA COMUNICAZIONE EVENTO !!!!!");
				throw new CariException("Mancata comunicazione evento - SOSPENSIONE", -2);				
			}
			else
				System.out.println("!!!!! NtfEveSosp.notifyEveSosp: COMUNICAZIONE EVENTO OK !!!!!");

			return ret;
		}
		catch(Exception e)
		{
			System.out.println("==== NtfEveSosp.notifyEveSosp(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	public int notifyEveSosp_Tosc(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		try
		{
			Hashtable h_dati = getDatiSosp_Tosc(dbc, h_in);
			if(h_dati == null)
				return -1;
			MkEveSospensione evSosp = new MkEveSospensione(dbc, h_dati, ubicazione);
			EventReceiver evRec = new EventReceiver();
			// A false result from acceptMessage becomes -1, which the dispatcher rejects.
			boolean tuttoOk = evRec.acceptMessage(evSosp.getObj(), ""+h_in.get("n_cartella"), ""+h_in.get("id_caso"), dbc);
			return (tuttoOk? 1: -1);
		}
		catch(Exception e)
		{
			System.out.println("==== NtfEveSosp.notifyEveSosp_Tosc(): eccezione=["+e+"] =====");
			throw e;
		}
	}

	public Hashtable getDatiSosp_Tosc(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		try
		{
			// Works on a shallow copy of the request. Each lookup below that returns null logs
			// which read failed and returns null.
			Hashtable h_out = (Hashtable)h_in.clone();
			utl.travasaInHash(hConf,h_out);
	
			ISASRecord recCart = utl.leggiCartella(dbc, ""+h_in.get("n_cartella"));
			if(recCart == null)
			{
				printError("- getDatiSosp_Tosc: fallita lettura CARTELLA");
				return null;
			}			
			utl.travasaInHash(recCart,h_out);
	
			// The registry is read as of the suspension start date, so a missing dt_inizio is
			// passed as the text "null".
			ISASRecord recAnag = utl.leggiAnagraC(dbc, ""+h_in.get("n_cartella"), ""+h_in.get("dt_inizio"));
			if(recAnag == null)
			{
				printError("- getDatiSosp_Tosc: fallita lettura ANAGRA_C");
				return null;
			}			
			utl.travasaInHash(recAnag,h_out);
			
			String com_res = (String)recAnag.get("citta");
			Hashtable h_residenza = utl.getDatiResidenza(dbc, com_res);
			if(h_residenza == null)
			{
				printError("- getDatiSosp_Tosc: fallita lettura Dati RESIDENZA");
				return null;
			}
			utl.travasaInHash(h_residenza,h_out);

			// Request fields are copied under sosp_-prefixed keys only when present, so absent
			// ones are simply missing from the event data.
			if(h_in.get("dt_inizio") != null)
				h_out.put("sosp_dt_inizio",h_in.get("dt_inizio"));
			if(h_in.get("dt_fine") != null)
				h_out.put("sosp_dt_fine",h_in.get("dt_fine"));
			if(h_in.get("motivo") != null)
				h_out.put("sosp_motivo",h_in.get("motivo"));
			if(h_in.get("codice_evento") != null)
				h_out.put("sosp_codice_evento",h_in.get("codice_evento"));

			// Unlike the other steps, this lookup receives the whole request table rather than a
			// single field.
			String zonaCodiceAssistenza = utl.getZonaxCodiceAssistenza(dbc, h_in);
			if(zonaCodiceAssistenza == null)
			{
				printError("- getDatiSosp_Tosc: fallita lettura RT_SEGNALAZIONE");
				return null;
			}
			h_out.put("zona_segnalazione", zonaCodiceAssistenza);

			printError("- FINE getDatiSosp_Tosc");
			return h_out;
		}
		catch(Exception e)
		{
			System.out.println("==== NtfEveSosp.getDatiSosp_Tosc(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	private void printError(String msg)
	{
		if(mydebug)
			System.out.println("NtfEveSosp: "+msg);
	}
}
