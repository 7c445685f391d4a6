/*
 * Helper methods for registry records. Two static methods fill fields of an ISASRecord in place:
 * availability address and phone values are defaulted from domicile values, and card data is
 * copied from a Hashtable. One instance method looks up a folder number by cod_usl. The other
 * reads a service URL from ISAS_CONF, sends a closure notice to it as an HTTP POST, and returns
 * the String the service replies with as a serialized Java object. The static methods print and
 * rethrow their exceptions, while the instance methods log through LOG.
 */
package it.pisa.seldelor.utilProcedure;

import it.pisa.seldelor.isas2.ISASConf;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.ISASUtil;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe comune per i metodi utility dell'anagrafica assistiti.
 * 
 */
public class ManagerAnagrafica{
	//metto il log
	protected Log LOG = LogFactory.getLog(getClass());
	//Chiave di configurazione in tabella isas_conf per url di aster serv
	public static final String URL_ASTER_SERVICES = "URL_ASTER_SERV";
	public static final String CHIUSANAGR_KEY_EJB    = "CHIUSURA_ANAGRAFICA";
	public static final String CHIUSANAGR_METHOD_CHECKUP = "eseguiCheckUp";
	public static final String CHIUSANAGR_METHOD_CHIUSURA = "eseguiChiusura";
	public static final String CHIUSANAGR_ESITO_OK = "EsitoOK";
	/**
	 * Parameter names used in the query string built by notificaChiusuraAnagrafica.
	 */
	public static final String COD_USL  = "cod_usl";
	public static final String MOTIVO_CHIUSURA = "motivo_chiusura";
	public static final String DATA_CHIUSURA = "data_chiusura";
	public static final String COD_OPERATORE = "cod_operatore";
	public static final String CHIUSURA_FORZATA = "chiusura_forzata";
	


    /**
     * Does nothing for a null record. Values are copied as they are, even when the domicile fields
     * are null. Each field read is cast to String, so a value of another type raises a
     * ClassCastException, which is printed and rethrown.
     */
    public static void valorizzaDefaultReperibilita(ISASRecord dbrAnagraC)throws Exception {
	try {
		//controllo che non sia nullo
		if (dbrAnagraC!=null) {
			//controllo che il comune_rep sia vuoto o uguale a '000000'..in questo caso
			// il comune_rep prende il valore del dom_citta..
			String comune_rep = (String)dbrAnagraC.get("comune_rep");
			if (!ISASUtil.valida(comune_rep) || comune_rep.equals("000000")) {
				dbrAnagraC.put("comune_rep",  dbrAnagraC.get("dom_citta"));
				dbrAnagraC.put("prov_rep",    dbrAnagraC.get("dom_prov"));
				// The postal code is set to empty instead of copied, so an earlier rep_cap is
				// never kept once the domicile address replaces the availability address.
				dbrAnagraC.put("rep_cap",     "");
				dbrAnagraC.put("indirizzo_rep",     dbrAnagraC.get("dom_indiriz"));
				dbrAnagraC.put("localita_rep",      dbrAnagraC.get("dom_localita"));
				dbrAnagraC.put("localizzazione_rep",dbrAnagraC.get("localizzazione"));
			}
			
			//controllo che l'areadis_rep sia vuoto o uguale a '000000'.. in questo caso
			// l'areadis_rep prende il valore del dom_areadis..
			String areadis_rep = (String)dbrAnagraC.get("areadis_rep");
			if (!ISASUtil.valida(areadis_rep) || areadis_rep.equals("000000"))
				dbrAnagraC.put("areadis_rep",dbrAnagraC.get("dom_areadis"));
			//controllo che il telefono1_rep sia vuoto, in questo caso il valore 
			//del telefono1_rep prende il valore di telefono1..lo stesso discorso vale per il 
			//telefono2_rep
			if (!ISASUtil.valida((String)dbrAnagraC.get("telefono1_rep")))
				dbrAnagraC.put("telefono1_rep",dbrAnagraC.get("telefono1"));
			// The two phone numbers are checked independently, so one can be defaulted while the
			// other keeps its value.
			if (!ISASUtil.valida((String)dbrAnagraC.get("telefono2_rep")))
				dbrAnagraC.put("telefono2_rep",dbrAnagraC.get("telefono2"));
			}
		}
	catch (Exception ex) {
		//stampare l'errore
		ex.printStackTrace();
		//throw dell'exception in modo che il metodo chiamante possa gestirla...
		throw ex;
		}
	}


    /**
     * Put the data concerning the anagraphic document verification by fassi tesserino reading.
     */
    public static void putDatiFassiSuAnagraC (Hashtable dbFassi, ISASRecord dbrAn) throws Exception {
	// Copies only values that are present, so a missing source value never clears what the record
	// already holds. Several keys are renamed on the way: team_scadenza goes to team_dt_scad,
	// team_pin to team_id_personale, and team_istituzione_numero to team_id_istituz. If either
	// argument is null, nothing happens.
	try{
		if (dbFassi != null && dbrAn != null){

			if (dbFassi.get("team_numero") != null)
				dbrAn.put ("team_numero", dbFassi.get("team_numero"));

			if (dbFassi.get("team_scadenza") != null)
				dbrAn.put ("team_dt_scad", dbFassi.get("team_scadenza"));

			if (dbFassi.get("team_pin") != null)
				dbrAn.put ("team_id_personale", dbFassi.get("team_pin"));

			if (dbFassi.get("team_istituzione_numero") != null)
				dbrAn.put ("team_id_istituz", dbFassi.get("team_istituzione_numero"));

			if (dbFassi.get("stp") != null)
				dbrAn.put ("stp", dbFassi.get("stp"));
			
			if (dbFassi.get("stp_dt_inizio") != null)
				dbrAn.put ("stp_dt_inizio", dbFassi.get("stp_dt_inizio"));
			
			if (dbFassi.get("stp_dt_scad") != null)
				dbrAn.put ("stp_dt_scad", dbFassi.get("stp_dt_scad"));
			

		}
	}catch (Exception ex){
		//stampare l'errore
		ex.printStackTrace();
		//throw dell'exception in modo che il metodo chiamante possa gestirla...
		throw ex;
	}
    }
    
    
    /**
     * Exactly one matching row is required; zero rows or several rows raise an exception. Every
     * failure, including those two, is rethrown as a new Exception that keeps only the message
     * prefixed with the method name. The cursor is closed in finally, and a failure to close it is
     * only logged.
     */
    public String getNCartellaFromCodUsl(ISASConnection dbc, String cod_usl)throws Exception {
	String nomeMetodo = "getNCartellaFromCodUsl";
	String n_cartella=null;
	ISASCursor dbcur = null;
	try {
		// gli apici vengono raddoppiati per non alterare la query
		String myselect = "Select n_cartella from cartella "
				  +"where cod_usl='"+(cod_usl == null ? null : cod_usl.replace("'", "''"))+"'";
		
		dbcur = dbc.startCursor(myselect);
		Vector vdbr = dbcur.getAllRecord();
		if (vdbr != null && vdbr.size() > 0) {
			if (vdbr.size() == 1) {
				ISASRecord dbr = (ISASRecord) vdbr.get(0);
				// Concatenating with "" turns a null column value into the string "null".
				n_cartella = dbr.get("n_cartella") + "";
			}
			else { 
				throw new Exception("Attenzione,sono state trovate "+vdbr.size() 
						      +"  cartelle con cod_usl="+cod_usl);
			}
		}
		else { 
			throw new Exception("Attenzione, nessuna cartella trovata con cod_usl="+cod_usl);
		 }
		return n_cartella;
	}
	catch (Exception e) {
		throw new Exception("Errore in "+nomeMetodo+": "+e.getMessage()); 
		}
	finally {
		if (dbcur != null) {
			try { dbcur.close(); }
			catch (Throwable ex) {
				LOG.warn(nomeMetodo + "() - Chiusura del cursore fallita: " + ex.getMessage(), ex);
			}
		}
	}
    }
    
    
    /**
     * Returns the String sent back by the service. Any error, including a missing configuration, a
     * status other than 200 or an unexpected reply, is logged with the URL and rethrown. The
     * connection is disconnected in every case.
     */
    public String notificaChiusuraAnagrafica(ISASConnection dbcISAS, String cod_usl,String data_chiusura, 
			 String motivo_chiusura, String chiusura_forzata, String cod_operatore)throws Exception {
	
		String nomeMetodo = "notificaChiusuraAnagrafica";
		String url_aster_services = "";
		String message = "";
		HttpURLConnection connection = null;
		try {
			// recupero URL ASTER SERVICES da TABELLA ISAS_CONF
			url_aster_services  = ISASConf.getTxtValue(dbcISAS, URL_ASTER_SERVICES);  
			if (url_aster_services == null || url_aster_services.trim().equals("")) {
				LOG.error(nomeMetodo + " - Attenzione, nella tabella ISAS_CONF manca la chiave "
						   + URL_ASTER_SERVICES + "!");
				throw new Exception("Configurazione per AsterServices non trovata. Si prega di contattare l'assistenza! ");
			}
			//compongo il parametro dell'URI per la connessione esterna
			url_aster_services += "?" + COD_USL  + "="+codifica(cod_usl)
						  +"&" + MOTIVO_CHIUSURA + "="+codifica(motivo_chiusura)
						  +"&" + DATA_CHIUSURA +   "="+codifica(data_chiusura)
						  +"&" + COD_OPERATORE + "="+codifica(cod_operatore)
						  +"&" + CHIUSURA_FORZATA + "="+codifica(chiusura_forzata);
	
			LOG.info(nomeMetodo + "- NOTIFICO AD ASTER_SERVICES LA CHIUSURA ANAGRAFICA - "
				 +"url_aster_services="+url_aster_services);
			
			URL url = new URL(url_aster_services);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			// The parameters travel in the URL only; no request body is written.
			connection.connect();
			int code = connection.getResponseCode();
			// Only status 200 is accepted, so other 2xx codes are treated as failures too.
			if (code != java.net.HttpURLConnection.HTTP_OK) {
				throw new Exception("Non è stato possibile contattare il servizio di chiusura anagrafica centralizzato!");
			}
			LOG.info(nomeMetodo + " - RICEVO DA ASTER_SERVICES - Response code:"+ code);
			//ricevo il messaggio (message)
			ObjectInputStream ricevo = new ObjectInputStream( connection.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "classe non ammessa");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy", "classe non ammessa");
				}
			};
			Object o = ricevo.readObject();
			message = (String)o;
			return message;
		}
		catch (Exception ex) {
			LOG.error(nomeMetodo + "  - si e' verificato un errore durante la "
				   +"NOTIFICA AD ASTER_SERVICES DELLA CHIUSURA ANAGRAFICA - "
				   +"url_aster_services=" +url_aster_services+" - "
				   +"Exception:"+ex);
			throw ex;
			}
		finally {
			if (connection != null) connection.disconnect();
		}
		}

    /**
     * String.valueOf turns null into "null", so a null parameter is sent as the text null.
     * Encoding uses UTF-8 with form rules, so a space becomes "+".
     */
    private static String codifica(String valore) throws java.io.UnsupportedEncodingException {
	return URLEncoder.encode(String.valueOf(valore), "UTF-8");
    }
    
}
