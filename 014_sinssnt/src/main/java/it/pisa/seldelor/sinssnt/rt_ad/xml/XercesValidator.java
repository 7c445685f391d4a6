/*
 * Validates an XML string against a W3C XML Schema and reports the outcome as text rather than by
 * exception. validateSchema sets up a Xerces DOM builder for schema validation and attaches a
 * fresh Validator handler that records errors. It then parses the string and turns the handler's
 * state, or any caught parser, I/O, configuration or null-pointer exception, into the returned
 * message. The handler is created per call, so no validation result carries over between calls,
 * but the factory system property set on each call is JVM-wide. main reads a document from a file
 * and prints that document and its validation result.
 */
package it.pisa.seldelor.sinssnt.rt_ad.xml;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XercesValidator{
	 /**
	  * A result equal to this constant is the only sign of success, because every failure this
	  * class handles is also returned as a string.
	  */
	 public static final String XML_VALID="XML Document is valid";
	
	 /**
	  * Shared by all instances; used only by the catch branches to log each failure before it is
	  * returned.
	  */
	 private static Log LOG = LogFactory.getLog(XercesValidator.class);	
	
	/**
	 * Takes the schema location and the document text itself, not a path to it. Returns XML_VALID
	 * when the parse completes with no error or fatal error reported, and descriptive text
	 * otherwise. Warnings never change the result. Runtime exceptions other than
	 * NullPointerException, and errors such as FactoryConfigurationError, are not caught and reach
	 * the caller.
	 */
	public String validateSchema(String SchemaUrl, String XMLDocument){
		String message="Uninitialized";
		try {
			
		// Selects Xerces for the newInstance call below. The property is process-wide, so any
		// later DocumentBuilderFactory.newInstance in the same JVM also gets Xerces. If that class
		// cannot be loaded, newInstance throws FactoryConfigurationError, which is not caught
		// here.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory","org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Validation on its own would check against a DTD; the schemaLanguage attribute set below
		// makes the parser check against XML Schema instead.
		factory.setValidating(true);
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// If the parser does not support either feature, setFeature throws
		// ParserConfigurationException, which ends up as the returned message.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage","http://www.w3.org/2001/XMLSchema"); 
		// SchemaUrl is handed to the parser unchanged as the schema location; nothing here checks
		// that it exists or can be read.
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", SchemaUrl);

		DocumentBuilder builder = factory.newDocumentBuilder();
		

		// A new handler per call keeps the flag and the stored exception from leaking between
		// validations. Without setErrorHandler, recoverable validation errors would not set the
		// flag, and the document would be reported valid.
		Validator handler = new Validator();
		builder.setErrorHandler(handler);

		// The text is supplied as a character stream, so the encoding in its XML declaration is
		// not used to decode it. A null XMLDocument makes the StringReader constructor throw
		// NullPointerException, which the last catch turns into a message.
		InputSource is= new InputSource(new StringReader(XMLDocument));

		// Recoverable validation errors go to the handler and parsing continues, so several can
		// occur while only the last one is kept. A fatal error such as malformed markup can
		// instead end the parse with a SAXException caught below.
		builder.parse(is) ;

		if (handler.validationError) {
			// The boolean flag itself is appended. For a document missing a required element, the
			// message is "XML has following errors:", a newline, then "true " followed by the text
			// of the last recorded error. The exception is non-null here because it is set
			// together with the flag.
			message=new StringBuffer("XML has following errors:\n").append(handler.validationError).append(" ").append(handler.saxParseException.getMessage()).toString();
		}
		else{
			// Reached only when neither error nor fatalError was called during the parse.
			message=XML_VALID;
		}

		}
		catch (java.io.IOException exc) {
			// Each catch logs and returns the exception kind followed by its message. Only this
			// prefix ends with a space: a message "x" gives "IOException x" here but
			// "SAXExceptionx" in the next branch.
			LOG.error(new StringBuffer("IOException ").append(exc.getMessage()).toString());
			message=new StringBuffer("IOException ").append(exc.getMessage()).toString();
		}catch (org.xml.sax.SAXException exc) {
			// Also catches SAXParseException, so a parse stopped by a fatal error is reported here
			// rather than through the handler branch above.
			LOG.error(new StringBuffer("SAXException").append(exc.getMessage()).toString());
			message=new StringBuffer("SAXException").append(exc.getMessage()).toString();
		}catch (javax.xml.parsers.ParserConfigurationException exc) {
			LOG.error(new StringBuffer("ParserConfigurationException").append(exc.getMessage()).toString());
			// Raised by setFeature or newDocumentBuilder when the factory cannot provide the
			// requested configuration.
			message=new StringBuffer("ParserConfigurationException").append(exc.getMessage()).toString();
		}
		catch (java.lang.NullPointerException exc) {
			LOG.error(new StringBuffer("NullPointerException").append(exc.getMessage()).toString());
			// Only this branch also prints the stack trace, to standard error.
			exc.printStackTrace();
			message=new StringBuffer("NullPointerException").append(exc.getMessage()).toString();
		}
		return message;
	}
	
	

	/**
	 * Local class - handles the DOM parser callbacks. 
	 */
	private static class Validator extends DefaultHandler {
		/**
		 * Set by error or fatalError and never cleared, so after the parse it is true if either
		 * was called at least once.
		 */
		public boolean validationError;
		/**
		 * Holds only the latest reported exception; each new error or fatal error overwrites the
		 * previous one.
		 */
		public SAXParseException saxParseException;
		private Validator() { 
			super();
			validationError=false;
			saxParseException=null;
		}
		/**
		 * Records the error and returns without throwing, so the parser keeps going and can report
		 * further errors in the same document.
		 */
		public void error(SAXParseException exception) throws SAXException {
			validationError = true;
			saxParseException=exception;
		}
		/**
		 * Records the error the same way as error(). Returning normally does not guarantee the
		 * parser continues, since the parse can still end with an exception afterwards.
		 */
		public void fatalError(SAXParseException exception) throws SAXException {
			validationError = true;
			saxParseException=exception;
		}
		/**
		 * Warnings are dropped, so they never make a document invalid or appear in the returned
		 * message.
		 */
		public void warning(SAXParseException exception) throws SAXException {}
	}
	
	/**
	 * Validates the contents of a fixed file against a fixed schema path and prints both the
	 * document and the result. Any exception, including a missing file, is printed as a stack
	 * trace instead.
	 */
	public static void main(String[] argv) {
		try {
			String SchemaUrl = "/home/appuser/applicazioni/medleg/cart/xsd/verbale.xsd";

			String XmlDocument = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> " +
					"<?xml-stylesheet type=\"text/xml\" href=\"\"?> \n<!--XML file created by MLL_XDOM.ocx--> " +
					"<Publ_Prestazioni> " +
					"<Intestazione> " +
					"	<id_trasmissione>1</id_trasmissione> " +
					"	<id_mittente>1</id_mittente> " +
					"	<tipo_mittente></tipo_mittente> " +
					"	<tipo_id_mittente></tipo_id_mittente> " +
					"	<tipo_destinatario></tipo_destinatario> " +
					"	<id_destinatario>DEMO_3Q</id_destinatario> " +
					"	<tipo_id_destinatario>DEMO_3Q</tipo_id_destinatario> " +
					"	<versione_xml>1.0</versione_xml> " +
					"	<tipo_xml>Publ_Prestazioni</tipo_xml> " +
					"	<tipo_trasmissione>integrazione_datasiel</tipo_trasmissione> " +
					"	<data_compilazione>2007-09-19</data_compilazione> " +
					"	<data_trasmissione>2007-09-19</data_trasmissione> " +
					"	<MEDICO_INVIANTE> " +
					"		<MMG> " +
					"			<codice_regionale_mmg>123456</codice_regionale_mmg> " +
					"		</MMG> " +
					"	</MEDICO_INVIANTE> " +
					"	<SOFTWARE_INVIANTE> " +
					"		<nome_prodotto>Millewin Export Engine</nome_prodotto> " +
					"		<versione_prodotto>2.1</versione_prodotto> " +
					"	</SOFTWARE_INVIANTE> " +
					"</Intestazione> " +
					"<Elenco_prestazioni_incentivanti> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"77\">" +
					"		<id_prestazione_mw>302AB626597C5D</id_prestazione_mw> " +
					"		<data_esecuzione>2007-03-11</data_esecuzione> " +
					"		<codice_mw_pip>0000019</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>V</codice_mw_tipo_pip> " +
					"		<nome_prestazione>VACCINAZIONE INFLUENZA *</nome_prestazione> " +
					"		<breve_nota_prestazione>descrizione prova</breve_nota_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"77\"> ";						
			XmlDocument += "		<id_prestazione_mw>2A4D2F414D3052</id_prestazione_mw> " +
					"			<data_esecuzione>2007-05-22</data_esecuzione> " +
					"			<codice_mw_pip>0000011</codice_mw_pip> " +
					"			<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>VACCINAZIONE TETANO *</nome_prestazione> " +
					"			<breve_nota_prestazione>descrizione estesa</breve_nota_prestazione> " +
					"		</PRESTAZIONE_INCENTIVANTE> " +
					"		<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"82\"> " +
					"			<id_prestazione_mw>36B6237B3B4E56</id_prestazione_mw> " +
					"			<data_esecuzione>2007-07-01</data_esecuzione> " +
					"			<codice_mw_pip>0000002</codice_mw_pip> " +
					"			<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"			<nome_prestazione>SUTURA FERITA SUPERFIC.</nome_prestazione> " +
					"		</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"82\"> " +
					"		<id_prestazione_mw>35B6237B3B4DA9</id_prestazione_mw> " +
					"		<data_esecuzione>2007-07-11</data_esecuzione> " +
					"		<codice_mw_pip>0000009</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>LAVANDA GASTRICA</nome_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"82\"> " +
					"		<id_prestazione_mw>34B6237B3B4D7D</id_prestazione_mw> " +
					"		<data_esecuzione>2007-07-18</data_esecuzione> " +
					"		<codice_mw_pip>0000007</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>TAMPONAMENTO NASALE ANT.</nome_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"82\"> " +
					"		<id_prestazione_mw>37B6237B3B4E2C</id_prestazione_mw> " +
					"		<data_esecuzione>2007-08-01</data_esecuzione>";
			XmlDocument += "		<codice_mw_pip>0000006</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>CATETERISMO DONNA</nome_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +	
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"77\"> " +
					"		<id_prestazione_mw>2A4D2F414C2452</id_prestazione_mw> " +
					"		<data_esecuzione>2007-08-05</data_esecuzione> " +
					"		<codice_mw_pip>0000011</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>VACCINAZIONE TETANO *</nome_prestazione> " +					
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"77\"> " +
					"		<id_prestazione_mw>31B6237B3B3233</id_prestazione_mw> " +
					"		<data_esecuzione>2007-09-10</data_esecuzione> " +
					"		<codice_mw_pip>0000013</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>TAMP. FARINGEO X ES. BAT</nome_prestazione> " +
					"		<breve_nota_prestazione>descrizione</breve_nota_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"77\"> " +
					"		<id_prestazione_mw>2A4D2F414C2352</id_prestazione_mw> " +
					"		<data_esecuzione>2007-09-14</data_esecuzione> " +
					"		<codice_mw_pip>0000011</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>VACCINAZIONE TETANO *</nome_prestazione> " +
					"		<breve_nota_prestazione>descrizione</breve_nota_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"93\"> " +
					"		<id_prestazione_mw>31B6237B3A7B41</id_prestazione_mw> " +
					"		<data_esecuzione>2007-09-19</data_esecuzione> " +
					"		<codice_mw_pip>0000005</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>CATETERISMO UOMO</nome_prestazione> " +
					"		<breve_nota_prestazione>descrizione del tipo</breve_nota_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"93\"> " +
					"		<id_prestazione_mw>32B6237B3A7D51</id_prestazione_mw> " +
					"		<data_esecuzione>2007-09-19</data_esecuzione> " +
					"		<codice_mw_pip>0000001</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>MEDICAZIONE: 1\u00b0 MEDIC.</nome_prestazione> " +
					"		<breve_nota_prestazione>descrizione</breve_nota_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"93\"> " +
					"		<id_prestazione_mw>34B6237B3A2B3D</id_prestazione_mw> " +
					"		<id_concessione_mw>33B6237B3A2BB6</id_concessione_mw> " +
					"		<data_esecuzione>2007-09-19</data_esecuzione> " +
					"		<codice_mw_pip>0000015</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>CICLO FLEBO: X FLEBO *</nome_prestazione> " +
					"		<breve_nota_prestazione>descrizione diagnosi</breve_nota_prestazione> " +
					"		<numero_autorizzazione_pip>2</numero_autorizzazione_pip> " +
					"		<data_autorizzazione_pip>2007-09-19</data_autorizzazione_pip> " +
					"		<note_autorizzazione_pip>nota1</note_autorizzazione_pip> " +
					"		<numero_massimo_pip>1</numero_massimo_pip> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"93\"> " +
					"		<id_prestazione_mw>31B6237B3A3A5B</id_prestazione_mw> " +
					"		<data_esecuzione>2007-09-19</data_esecuzione> " +
					"		<codice_mw_pip>0000008</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>FLEBOCLISI UNICA URGENTE</nome_prestazione> " +
					"		<breve_nota_prestazione>descrizione</breve_nota_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"93\"> " +
					"		<id_prestazione_mw>32B6237B3A2C3C</id_prestazione_mw> " +
					"		<data_esecuzione>2007-09-19</data_esecuzione> " +
					"		<codice_mw_pip>0000012</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>INIEZ.SOTTOC.DESENSIBIL.</nome_prestazione> " +
					"		<breve_nota_prestazione>descrizione</breve_nota_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"77\"> " +
					"		<id_prestazione_mw>33B6237B3B323F</id_prestazione_mw> " +
					"		<id_concessione_mw>32B6237B3B323B</id_concessione_mw> " +
					"		<data_esecuzione>2007-09-19</data_esecuzione> " +
					"		<codice_mw_pip>0000016</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>P</codice_mw_tipo_pip> " +
					"		<nome_prestazione>CICLO INIEZ.EV: X INIE *</nome_prestazione> " +
					"		<breve_nota_prestazione>descrizione</breve_nota_prestazione> " +
					"		<data_autorizzazione_pip>2007-09-19</data_autorizzazione_pip> " +
					"		</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"77\"> " +
					"		<id_prestazione_mw>31B6237B3B417C</id_prestazione_mw> " +
					"		<data_esecuzione>2007-09-19</data_esecuzione> " +
					"		<codice_mw_pip>0000004</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>R</codice_mw_tipo_pip> " +
					"		<nome_prestazione>RIMOZIONE PUNTI SUTURA</nome_prestazione> " +
					"		<breve_nota_prestazione>taglio sul mento</breve_nota_prestazione> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"77\"> " +
					"		<id_prestazione_mw>33B6237B3B4C5D</id_prestazione_mw> " +
					"		<id_concessione_mw>32B6237B3B4C5B</id_concessione_mw> " +
					"		<data_esecuzione>2007-09-19</data_esecuzione> " +
					"		<codice_mw_pip>0000023</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>P</codice_mw_tipo_pip> " +
					"		<nome_prestazione>VISITA ASS. PROGRAMMATA</nome_prestazione> " +
					"		<data_autorizzazione_pip>2007-09-19</data_autorizzazione_pip> " +
					"	</PRESTAZIONE_INCENTIVANTE> " +
					"	<PRESTAZIONE_INCENTIVANTE io_id_paziente=\"82\"> ";
			XmlDocument += "		<id_prestazione_mw>32B6237B3B5A4D</id_prestazione_mw> " +
					"		<id_concessione_mw>31B6237B3B5A4C</id_concessione_mw> " +
					"		<data_esecuzione>2007-09-19</data_esecuzione> " +
					"		<codice_mw_pip>0000016</codice_mw_pip> " +
					"		<codice_mw_tipo_pip>P</codice_mw_tipo_pip> " +
					"		<nome_prestazione>CICLO INIEZ.EV: X INIE *</nome_prestazione> " +
					"		<data_autorizzazione_pip>2007-09-19</data_autorizzazione_pip> " +
					"	</PRESTAZIONE_INCENTIVANTE>  " +
					"</Elenco_prestazioni_incentivanti> " +
					"<Elenco_pazienti> " +
					"	<PAZIENTE io_id_paziente=\"77\"> " +
					"		<id_paziente_mw> 30303035484A484B48373EB637482CA92AB64F5F3343</id_paziente_mw> " +
					"		<PERSONA> " +
					"			<cognome>ROSSI</cognome> " +
					"			<nome_persona>MARCO</nome_persona> " +
					"			<codice_fiscale>XXXAAA00A01H501A</codice_fiscale> " +
					"			<sesso>M</sesso> " +
					"			<NASCITA> " +
					"				<data_evento>1936-04-15</data_evento> " +
					"			</NASCITA> " +
					"		</PERSONA> " +
					"	</PAZIENTE> " +
					"	<PAZIENTE io_id_paziente=\"82\"> " +
					"		<id_paziente_mw>277967</id_paziente_mw> " +
					"		<PERSONA> " +
					"			<cognome>BIANCHI</cognome> " +
					"			<nome_persona>ANNA</nome_persona> " +
					"			<codice_fiscale>XXXBBB00A41H501B</codice_fiscale> " +
					"			<sesso>F</sesso> " +
					"			<NASCITA> " +
					"				<data_evento>1960-11-24</data_evento> " +
					"			</NASCITA> " +
					"		</PERSONA> " +
					"	</PAZIENTE> " +
					"	<PAZIENTE io_id_paziente=\"93\"> " +
					"		<id_paziente_mw> 44454D4F5B285B3033213C483749344333485F3F4B39</id_paziente_mw> " +
					"		<PERSONA> " +
					"			<cognome>VERDI</cognome> " +
					"			<nome_persona>LUCIA</nome_persona> " +
					"			<codice_fiscale>XXXCCC00A41H501C</codice_fiscale> " +
					"			<sesso>F</sesso> " +
					"			<NASCITA> " +
					"				<data_evento>1945-10-10</data_evento> " +
					"			</NASCITA> " +
					"		</PERSONA> " +
					"	</PAZIENTE> " +
					"</Elenco_pazienti> " +
					"</Publ_Prestazioni>";
			
			// readFileToString without a charset argument decodes the file with the platform
			// default charset, so non-ASCII text depends on the machine's settings.
			String xmlDoc2 = FileUtils.readFileToString(new File("C:/9.xml"));
			System.out.println(xmlDoc2);
			XercesValidator validator = new XercesValidator();
			// A new validator per run; since all per-call state lives in the handler, one instance
			// could also serve repeated calls.
			String val = validator.validateSchema(SchemaUrl,xmlDoc2);
			System.out.println(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
}
