/*
 * Sends the SEGNALAZIONE event for a case. notifyEveSegnalaz reads the zone configuration, stops
 * early when events are not enabled, then picks a location code and dispatches on it. For code 1
 * it merges folder, registry and residence data into one table, builds a MkEveSegnalazione from
 * that table and hands it to EventReceiver. The dispatcher turns any result of zero or less into a
 * CariException.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.rt_ad.business.EventReceiver;

import java.util.Hashtable;

public class NtfEveSegnalaz
{
	private EveUtils utl = new EveUtils();
	private boolean mydebug = true;
	private Object valFld = null;
	private int ubicazione = 0;
	/**
	 * Set by notifyEveSegnalaz and read by getDatiSegnalaz_Tosc, so that method needs the
	 * dispatcher to have run first on the same instance.
	 */
	private Hashtable hConf = null;
	
	public int notifyEveSegnalaz(ISASConnection dbc, Hashtable h_in) throws Exception, CariException
	{
		try
		{
			int ret = 0;
			hConf = utl.leggiConf(dbc, (String)h_in.get("operZonaConf"));
			String abilEventi = (String)hConf.get("ABIL_EVENTI");
			// Any value other than exactly SI, including a missing key, counts as disabled. The
			// method then returns 1, the success value, without reading the location.
			if(abilEventi == null || !"SI".equals(abilEventi))
			{
				System.out.println("!!!!! NtfEveSegnalaz.notifyEveSegnalaz: COMUNICAZIONE EVENTO NON CONFIGURATA!!!!!");
				return 1;
			}

			// A usable caller value wins over the configured ADRSA_UBIC. For example, h_in
			// ubicazione 1 takes the _Tosc path whatever the configuration says. A missing config
			// value becomes the string "null", and parseInt throws on it.
			if(utl.isOkValue(h_in.get("ubicazione")))
				ubicazione = Integer.parseInt(""+h_in.get("ubicazione"));
			else
				ubicazione = Integer.parseInt(""+hConf.get("ADRSA_UBIC"));

			switch(ubicazione)
			{
				case 0:
				case 2:
				{
					ret = 1;
					System.out.println("!!!!! NtfEveSegnalaz.notifyEveSegnalaz: ubic=["+ubicazione+"]: NON prevede comunicazione evento SEGNALAZIONE !!!!!");
				}
				break;
				case 1:
					ret = notifyEveSegnalaz_Tosc(dbc, h_in);
				break;
				case 3:
					ret = notifyEveSegnalaz_Piem(dbc, h_in);
				break;
				// An unknown code leaves ret at 0, which the check below turns into a
				// CariException.
				default:
					System.out.println("!!!!! NtfEveSegnalaz.notifyEveSegnalaz: ubic=["+ubicazione+"]: NON GESTITA !!!!!");
			}
			utl.setUbicazione(ubicazione);
			if(ret <= 0)
			{
				System.out.println("!!!!! NtfEveSegnalaz.notifyEveSegnalaz: MANCATA COMUNICAZIONE EVENTO !!!!!");
				throw new CariException("Mancata comunicazione evento - SEGNALAZIONE", -2);				
			}
			else
				System.out.println("!!!!! NtfEveSegnalaz.notifyEveSegnalaz: COMUNICAZIONE EVENTO OK !!!!!");

			return ret;
		}
		catch(Exception e)
		{
			System.out.println("==== NtfEveSegnalaz.notifyEveSegnalaz(): eccezione=["+e+"] =====");
			throw e;
		}
	}

	public int notifyEveSegnalaz_Piem(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		return 1;
	}
	
	public int notifyEveSegnalaz_Tosc(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		try
		{
			Hashtable h_dati = getDatiSegnalaz_Tosc(dbc, h_in);
			if(h_dati == null)
				return -1;
			MkEveSegnalazione evSegn = new MkEveSegnalazione(dbc, h_dati, ubicazione);
			EventReceiver evRec = new EventReceiver();
			// Folder number and case id are passed as strings, so a missing key arrives as the
			// text "null".
			boolean tuttoOk = evRec.acceptMessage(evSegn.getObj(), ""+h_in.get("n_cartella"), ""+h_in.get("id_caso"), dbc);
			return (tuttoOk? 1: -1);
		}
		catch(Exception e)
		{
			System.out.println("==== NtfEveSegnalaz.notifyEveSegnalaz_Tosc(): eccezione=["+e+"] =====");
			throw e;
		}
	}

	public Hashtable getDatiSegnalaz_Tosc(ISASConnection dbc, Hashtable h_in) throws Exception
	{
		try 
		{
			// The copy is shallow, so the merges below leave the caller's table unchanged. Any
			// lookup that yields null aborts with null, which notifyEveSegnalaz_Tosc reports as
			// -1.
			Hashtable h_out = (Hashtable)h_in.clone();
			utl.travasaInHash(hConf,h_out);

			ISASRecord recCart = utl.leggiCartella(dbc, ""+h_in.get("n_cartella"));
			if(recCart == null)
				return null;
			utl.travasaInHash(recCart,h_out);

			// Registry data is read for this folder as of the segnalazione date.
			ISASRecord recAnag = utl.leggiAnagraC(dbc, ""+h_in.get("n_cartella"), ""+h_in.get("dt_segnalazione"));
			if(recAnag == null)
				return null;
			utl.travasaInHash(recAnag,h_out);
			
			// The residence lookup is keyed on the registry's citta field.
			String com_res = (String)recAnag.get("citta");
			Hashtable h_residenza = utl.getDatiResidenza(dbc, com_res);
			if(h_residenza == null)
				return null;
			utl.travasaInHash(h_residenza,h_out);

			printError("- FINE getDatiSegnalaz_Tosc");
			return h_out;
		}
		catch(Exception e)
		{
			System.out.println("==== NtfEveSegnalaz.getDatiSegnalaz_Tosc(): eccezione=["+e+"] =====");
			throw e;
		}
	}
	
	private void printError(String msg)
	{
		if(mydebug)
			System.out.println("NtfEveSegnalaz: "+msg);
	}
}
