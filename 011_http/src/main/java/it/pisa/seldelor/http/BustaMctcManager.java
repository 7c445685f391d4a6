/*
 * Wraps an XML event in a SOAP envelope whose WS-Security UsernameToken header carries credentials
 * read from BustaMctcProperties. imbustaEvento restores the template from bustaVuota, fills the
 * ID_UTENTE and PWD_UTENTE placeholders with the credential pair chosen by tipo, and strips a
 * leading UTF-8 XML declaration from the event. It then puts the event in place of EVENTO_XML and
 * prefixes a single declaration. The working text lives in the public field eventoImbustato, so
 * concurrent callers must not share one instance.
 */
package it.pisa.seldelor.http;

import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BustaMctcManager {

	private static Log LOGGER = LogFactory.getLog(BustaMctcManager.class);
	
	/**
	 * Template with three placeholders; each call also overwrites it with its result, so
	 * bustaVuota holds the untouched copy.
	 */
	public String eventoImbustato = "<soapenv:Envelope xmlns:pren=\"http://www.dtt.it/xsd/PrenotaPatenteWS\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
			"<soapenv:Header>    "+
			  "<wsse:Security soapenv:mustUnderstand=\"1\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">      "+ 
			   "<wsse:UsernameToken wsu:Id=\"XWSSGID-1253605895203984534550\" xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">        "+
              "<wsse:Username>ID_UTENTE</wsse:Username>       "+		       
               "<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">PWD_UTENTE</wsse:Password>   "+
	      "</wsse:UsernameToken>"+
	    "</wsse:Security>"+
	  "</soapenv:Header>"+
	    "<soapenv:Body>\n"+
	    "EVENTO_XML\n "+ 
	  "</soapenv:Body>"+
	"</soapenv:Envelope>";
	
	/**
	 * Captured from the field above at construction, before any call can overwrite
	 * eventoImbustato.
	 */
	private final String bustaVuota = eventoImbustato;
	
	public BustaMctcManager(){
		
	}
	public String imbustaEvento(String xmlEvent, String tipo){
		LOGGER.debug("Imbusto evento mctc 1");
				
		// A missing key yields null from getProperty, and Matcher.quoteReplacement then throws
		// NullPointerException.
		BustaMctcProperties properties = BustaMctcProperties.getInstance();
		// Resetting first is required: without it a second call would find no placeholders left
		// and return the first call's credentials and event.
		eventoImbustato = bustaVuota;
		/*
		 * il termine tipo sceglie le credenziali da usare:
		 * quelle della struttura oppure quelle della cml
		 */
		if(tipo.equals("struttura")){
			// quoteReplacement stops a '$' or '\' in a credential from being read as a group
			// reference by replaceAll.
			eventoImbustato=eventoImbustato.replaceAll("ID_UTENTE", Matcher.quoteReplacement(properties.getProperty("username_struttura")));
			eventoImbustato=eventoImbustato.replaceAll("PWD_UTENTE", Matcher.quoteReplacement(properties.getProperty("password_struttura")));
		}else{
			// Reached for every tipo other than "struttura", including the same word in a
			// different case; a null tipo has already thrown NullPointerException at equals.
			eventoImbustato=eventoImbustato.replaceAll("ID_UTENTE", Matcher.quoteReplacement(properties.getProperty("username_cml")));
			eventoImbustato=eventoImbustato.replaceAll("PWD_UTENTE", Matcher.quoteReplacement(properties.getProperty("password_cml")));			
		}
		
		String intestazione = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		
		// Only this exact declaration text is found; a declaration written otherwise stays in the
		// event and ends up inside the Body.
		int index = xmlEvent.indexOf(intestazione);
		LOGGER.info(new StringBuffer("xmlEvent.indexOf(intestazione) = ").append(index).toString());
		if (index >= 0) {
			// Anything before the declaration is dropped with it; for example '<?xml version="1.0"
			// encoding="UTF-8"?><A/>' becomes '<A/>'.
			xmlEvent = xmlEvent.substring(index+intestazione.length());
		}

		// trim runs before the declaration is prepended, so the declaration is the first character
		// of the result; quoteReplacement again protects '$' and '\' in the event.
		eventoImbustato = new StringBuffer(intestazione).append(eventoImbustato.replaceAll("EVENTO_XML", Matcher.quoteReplacement(xmlEvent)).trim()).toString();
		
		LOGGER.debug("busta mctc OK! ");
		return eventoImbustato;
		
		}
	public static void main(String[] args) {
		
		String xmlEvent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PresaInCarico xmlns=\"http://www.regione.toscana.it/sisrt/SALM\">";
		
		// The regex removes the first '<?...?>' of any form, unlike the exact match in
		// imbustaEvento; this prints just the PresaInCarico start tag.
		xmlEvent = xmlEvent.replaceFirst("<\\?[^?]*\\?>", "");
		
		System.out.println(xmlEvent);
		
		
	}
}
