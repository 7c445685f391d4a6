/*
 * Builds a postal payment slip as a merged document and turns it into PDF bytes through a remote
 * print web service. settaParametri must run first. It stores the template and output directories,
 * reads the enabling flag and loads the slip parameters into hParamBoll; in test mode it skips the
 * database and leaves test() to fill fixed values later. getBollettino and gestioneStampe take the
 * payer's address table from the caller's parameters, open the FO template and let
 * stampaBollettino fill its placeholders. gestioneStampe then passes the merged documents to
 * creaPdf, which wraps them in request XML, saves a copy, and has preparaDocXPostel call the
 * service and decode the Base64 PDF it returns.
 */
package it.pisa.seldelor.pdfbollettino.bollettino;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.merge.mergeDocument;
import it.pisa.seldelor.pdfbollettino.stubs.PrintPDFService;
import it.pisa.seldelor.pdfbollettino.stubs.PrintPDFServiceInterface;
import it.pisa.seldelor.pdfbollettino.stubs.PrintPDFServiceLocator;
import it.pisa.seldelor.pdfbollettino.utils.Base64Coder;
import it.pisa.seldelor.pdfbollettino.utils.XMLManager;
import it.pisa.seldelor.util.BigDecimalCalculator;
import it.pisa.seldelor.util.Converti;
import it.pisa.seldelor.util.NumberDateFormat;
import it.pisa.seldelor.util.ServerUtility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class gestBollettinoEJB {
	utility ut = new utility();
	/**
	 * Prefix for the console and debug log messages.
	 */
	private static String nomeEJB = "gestBollettinoEJB_4";
	/**
	 * Passed as the second argument to every mergeDocument this class opens.
	 */
	private static int tipoStampa = 1;
	private final Log LOG = LogFactory.getLog(this.getClass());
	private boolean invioPostel = false;
	/**
	 * Static, so one service locator is shared by every instance; the port built from it is kept
	 * per instance in port.
	 */
	static PrintPDFService service = new PrintPDFServiceLocator();
	/**
	 * Template file name, appended directly to path when a mergeDocument is opened, so path must
	 * end with a separator.
	 */
	private static String bollettinoFo = "bollettino_postel.fo";
	/**
	 * Gate for stampaBollettino: while false it returns null and no slip is produced. It is set by
	 * setAbilitazioneStampaBollettino or forced on by test().
	 */
	private boolean bollettinoDaStampare = false;
	/**
	 * Slip parameters: account, client code, heading lines, reason, fees and service URL. They are
	 * filled by settaParametri, or by getParam in test mode.
	 */
	private Hashtable hParamBoll = null;
	BigDecimalCalculator calc = new BigDecimalCalculator();
	private XMLManager XmlM = new XMLManager();
	boolean test = false;
	private PrintPDFServiceInterface port = null;
	/**
	 * Payer data for the slip; stampaBollettino reads cognome, nome, indirizzo, cap, comune, prov,
	 * importo and an optional causale.
	 */
	private Hashtable datiIndirizzo = null;
	private Converti convertitore = new Converti();


	FileOutputStream out; // declare a file output object 
	PrintStream logProceduraInvio; 
	FileOutputStream outErr; // declare a file output object 
	PrintStream logErroriProcedura; 
	FileOutputStream outEsa; // declare a file output object 
	PrintStream logErroriAssociazioni; 
	String path;
	/**
	 * creaPdf appends the request file name to this directory.
	 */
	String path_out = "/home/appuser/applicazioni/sins_rs/out";
	/**
	 * Service URL kept in hParamBoll when the slip is disabled, so creaPdf can still reach the
	 * service.
	 */
	String url_pdfservice_def = "http://pdfservice.example:8087/PDFService/ws/example";
	

    /**
     * With istest true, settaParametri skips the database and each print call fills missing
     * parameters and address data with fixed values.
     */
    public gestBollettinoEJB(boolean istest){
        super();
        test = istest;
    }

    public gestBollettinoEJB(){
        super();
    }

	/**
	 * Fixed parameter set for test mode; both fees are zero, so the slip total equals the address
	 * importo.
	 */
	private void getParam(){
		hParamBoll = new Hashtable();			
		hParamBoll.put("url_pdfservice", "http://pdfservice.example:8087/PDFService/ws/example"); 
		hParamBoll.put("conto_postel", "1234567"); 
		hParamBoll.put("cod_cliente", "000000000000000000"); 
		hParamBoll.put("int_conto_postel1", "ENTE ESEMPIO"); 
		hParamBoll.put("int_conto_postel2", "SERVIZIO TESORERIA"); 
		hParamBoll.put("causale", "quota sociale assistito"); 
		hParamBoll.put("imp_sped_postel", new Double(0.00) ); 
		hParamBoll.put("imp_segr_postel", new Double(0.00) ); 
	}

	/**
	 * Fills only what is missing: a caller's address table is kept, and the sample address with an
	 * importo of 500.00 is used only when the table is null or empty. Always enables the slip.
	 */
	private void test() {
        if (hParamBoll == null || hParamBoll.isEmpty() ){
            getParam();
        }
		bollettinoDaStampare = true;
        if(datiIndirizzo == null || datiIndirizzo.isEmpty()  ){
        	if (datiIndirizzo == null) {
        		datiIndirizzo = new Hashtable();
        	}
        	datiIndirizzo.put("cognome","COGNOME BENEF");
	  		datiIndirizzo.put("nome","NOME BENEF");
	  		datiIndirizzo.put("indirizzo","INDIRIZZO BENEF");
	  		datiIndirizzo.put("cap","50121");
	  		datiIndirizzo.put("comune","PISA");
	  		datiIndirizzo.put("prov","PI");
	  		datiIndirizzo.put("importo",new Double(500.00));
        }
		System.out.println(nomeEJB+". test");
		
	}
	
	/**
	 * Returns the merged slip document bytes without calling the PDF service, or null when the
	 * slip is disabled. Any failure reaches the caller as a SQLException with a generic message.
	 */
	public byte[] getBollettino(ISASConnection dbc, Hashtable par) throws java.sql.SQLException,CariException {
		try {
			System.out.println(nomeEJB + "gestioneStampe invocato");
			
			// The address table is kept in the field, so a call without dati_indirizzo reuses the
			// table from the previous call on this instance.
			if (par.get("dati_indirizzo") != null ) { 
				datiIndirizzo = (Hashtable)par.get("dati_indirizzo");					
			}

			if(test){
				System.out.println(nomeEJB + "gestioneStampeCASO TEST");
				test();
			}

			byte[] doc_bollettino = null;

			try {
				mergeDocument mdoc = new mergeDocument(path + bollettinoFo, tipoStampa);
				doc_bollettino = stampaBollettino(dbc, mdoc);
				mdoc.close();
				return doc_bollettino;
			} catch (Exception e) {
				e.printStackTrace(); 
				throw new java.sql.SQLException("Errore eseguendo stampaBollettino");
			}
	
		} catch (java.sql.SQLException e) {
			System.out.println(nomeEJB + "Errore gestioneStampe");
			e.printStackTrace();
			throw new java.sql.SQLException("Errore eseguendo il metodo gestioneStampe  ");
		} 
	}	
	
	/**
	 * The result goes into par under fo_finale and holds the decoded PDF bytes from the service;
	 * the return value is 1 on every successful path.
	 */
	public int gestioneStampe(ISASConnection dbc, Hashtable par,mergeDocument mdoc) throws java.sql.SQLException,CariException {
		try {
			System.out.println(nomeEJB + "gestioneStampe invocato");
			
			if (par.get("dati_indirizzo") != null ) { 
				datiIndirizzo = (Hashtable)par.get("dati_indirizzo");					
			}

			if(test){
				System.out.println(nomeEJB + "gestioneStampeCASO TEST");
				test();
			}
System.out.println(nomeEJB + ". test 4");

			Vector v = new Vector();
			// The caller's document, if any, goes first so that it precedes the slip in the
			// request; a letter plus a slip gives a vector of two byte arrays.
			if (mdoc != null) v.addElement(mdoc.get());

			byte[] doc_bollettino = null;

			try {
				// Reassigning mdoc only changes the local reference; the caller's document bytes
				// were already taken into v.
				mdoc = new mergeDocument(path + bollettinoFo, tipoStampa);
				doc_bollettino = stampaBollettino(dbc, mdoc );
				// When the slip is disabled, stampaBollettino returns null and only the caller's
				// document is sent.
				if (doc_bollettino != null) v.add(doc_bollettino);
				mdoc.close();
			} catch (Exception e) {
				e.printStackTrace(); 
				throw new java.sql.SQLException("Errore eseguendo stampaBollettino");
			}

			byte[] xmlMpx = creaPdf(dbc,v);								
			
	  		par.put("fo_finale", xmlMpx);
  		
			return 1;
		} catch (java.sql.SQLException e) {
			System.out.println(nomeEJB + "Errore gestioneStampe");
			e.printStackTrace();
			throw new java.sql.SQLException("Errore eseguendo il metodo gestioneStampe  ");
		} catch (MalformedURLException  e1) {
			e1.printStackTrace(); 
			throw new CariException("Spedizione fallita(MalformedURLException), ripetere l'invio." );
        }catch (Exception e) {
			e.printStackTrace(); 
			throw new java.sql.SQLException("Errore generico in gestioneStampe  ");
        }
	}	

	/**
	 * Each call takes a new value from the ID_BOLL sequence and keys the document list with it,
	 * e.g. id_postel42 for 42.
	 */
	public byte[] creaPdf(ISASConnection dbc,Vector  v) throws java.sql.SQLException,CariException{
		try{
		int id = ut.selectSequence(dbc,"ID_BOLL");	
		Hashtable	docStampa = new Hashtable();
		docStampa.put("id_postel"+ id ,v);

		String xmlDoc = XmlM.createDocXPDFService(docStampa,bollettinoDaStampare, false);

       	// The file name is joined to path_out with no separator added, so path_out needs a
       	// trailing separator for the copy to be written inside that directory.
       	String strFilePath = path_out+"inputPdfService.xml";
    	FileOutputStream fos = new FileOutputStream(strFilePath);
    	try {
    		fos.write(xmlDoc.getBytes());
    	} finally {
    		fos.close();
    	}

    	// The XML copy is written before the service call, so it stays on disk even if the call
    	// fails.
    	return preparaDocXPostel(xmlDoc,dbc );
		} catch (java.sql.SQLException e) {
			System.out.println(nomeEJB + "Errore gestioneStampe");
			e.printStackTrace();
			throw new java.sql.SQLException("Errore eseguendo il metodo gestioneStampe  ");
		} catch (MalformedURLException  e1) {
			e1.printStackTrace(); 
			throw new CariException("Spedizione fallita(MalformedURLException), ripetere l'invio." );
        }catch (ServiceException e) {
			e.printStackTrace(); 
			throw new CariException("Spedizione fallita(ServiceException), ripetere l'invio." );
        }catch (RemoteException e) {
			throw new CariException(e.getMessage() );
        } catch (ParserConfigurationException e) {
			e.printStackTrace(); 
			// Raised when the service reply cannot be read or decoded, which can happen after the
			// service has already processed the request.
			throw new CariException("Errore nel parser della response del servizio MPX, verificare l'esito dell'invio." );
        } catch (Exception e) {
			e.printStackTrace(); 
			throw new java.sql.SQLException("Errore generico in creaPdf  ");
        }
	}	
	/**
	 * Sends a single document. Because the catch takes every Exception, a CariException from the
	 * inner call reaches the caller as a SQLException.
	 */
	public byte[] creaPdf(ISASConnection dbc,byte[]  doc) throws java.sql.SQLException,CariException{
		try{
		Vector v = new Vector();
		v.add(doc);
		return creaPdf(dbc, v);
		} catch (Exception e) {
			e.printStackTrace(); 
			throw new java.sql.SQLException("Errore generico in creaPdf  ");
        }
	}	

	/**
	 * Any failure while setting up the port or calling printPdf is rethrown as a bare
	 * RemoteException. Any failure while reading or decoding the reply becomes a
	 * ParserConfigurationException. creaPdf maps both to CariException.
	 */
	private byte[] preparaDocXPostel(String xmlDoc,ISASConnection dbc) throws  MalformedURLException, ServiceException, 
														RemoteException, TransformerConfigurationException, ParserConfigurationException,
														TransformerException, java.sql.SQLException{
		String resService = "";
		String xmlMpx;
		byte[] xmlMpxB;
	
		try{
			long startTime = System.currentTimeMillis();
			// The port is rebuilt from hParamBoll on every call, so the URL in force at call time
			// is used.
			setPDFServicePort();
			resService = port.printPdf(xmlDoc);
								 	  								  

			long stopTime = System.currentTimeMillis();
			long elapsedTime = stopTime - startTime;
			xmlMpx = "";
			xmlMpxB = null;
				 	  
		}catch(Exception e){
			e.printStackTrace();
			throw new RemoteException();
		}
		try {
				// the service returns the PDF encoded in Base64
				Hashtable hResWS = XmlM.readPdfServiceResponse(resService);
				// A reply without a PdfByteCode64 entry fails here and takes the
				// ParserConfigurationException path.
				xmlMpx = hResWS.get("PdfByteCode64").toString();
				xmlMpxB = Base64Coder.decode(xmlMpx);
	
			}catch(Exception e1){
					e1.printStackTrace();
					throw new ParserConfigurationException();
			}
    	System.out.println(" ok chiamata al servizio ");
						
		return xmlMpxB;
	}

	/**
	 * Needs hParamBoll holding url_pdfservice, which settaParametri or test mode's getParam
	 * provide. Errors are printed and rethrown with the same message.
	 */
	public   void setPDFServicePort() throws MalformedURLException, ServiceException{ 
		try{
			port = service.getPrintPDFServiceInterfacePort(new URL(hParamBoll.get("url_pdfservice").toString()));
		} catch (MalformedURLException e) {
			e.printStackTrace(); 
			throw new MalformedURLException(e.getMessage());
		} catch (ServiceException e) {
			e.printStackTrace(); 
			throw new ServiceException(e.getMessage());
		}

	}

	/**
	 * Only ever sets the flag to true, when conf_txt of the SINS ABIL_BOLLETTINO row equals SI in
	 * any letter case; a missing row or another value leaves the current value. Permission errors
	 * pass through unchanged, and any other error becomes a SQLException.
	 */
	private void setAbilitazioneStampaBollettino(ISASConnection dbc) throws Exception {
		try{
			String myselect = "SELECT * FROM conf WHERE conf_kproc='SINS' AND  conf_key= 'ABIL_BOLLETTINO'";
			System.out.println(nomeEJB + ".setAbilitazioneStampaBollettino " + myselect);
			ISASRecord dbr = dbc.readRecord(myselect);
			if(dbr != null){
				String abilitazione=  dbr.get("conf_txt").toString();
				if(abilitazione != null && !abilitazione.equals("") && abilitazione.equalsIgnoreCase("SI")) {
					bollettinoDaStampare = true;				
				}
			}
			System.out.println(nomeEJB + ".setAbilitazioneStampaBollettino " + bollettinoDaStampare);
		} catch(ISASPermissionDeniedException  e){
			e.printStackTrace();
			throw e;
		} catch(Exception e1){
			System.out.println(e1);
			throw new java.sql.SQLException("Errore eseguendo una setAbilitazioneStampaBollettino() - " + e1);
		}
	}

	/**
	 * Must precede the print methods. Returns true when the parameters are ready, which is always
	 * the case in test mode, and false when the slip is disabled or no tab_param_bollettino row
	 * matches.
	 */
	public boolean settaParametri(ISASConnection dbc, int tipo_bollettino, String path, String path_out ) throws Exception {
		this.path = path;
		this.path_out = path_out;
		if(test){
			return true;
		}else{
			setAbilitazioneStampaBollettino(dbc);
			if(bollettinoDaStampare == false) {
				// When disabled, the parameters are replaced by just the default service URL.
				this.hParamBoll = new Hashtable();
				hParamBoll.put("url_pdfservice",  this.url_pdfservice_def);
				return false;
			}
	        ISASRecord dbr = null;
			String myselect = "SELECT * FROM tab_param_bollettino WHERE tipo_bollettino="+tipo_bollettino;
			LOG.debug(nomeEJB +"settaParametri  " + myselect);
			dbr = dbc.readRecord(myselect);
			if (dbr != null) {
                // The whole record becomes the parameter table. Its column names must therefore
                // match the keys read later: conto_postel, cod_cliente, int_conto_postel1,
                // int_conto_postel2, causale, imp_sped_postel, imp_segr_postel and url_pdfservice.
                hParamBoll = dbr.getHashtable();
				LOG.debug(nomeEJB +"settaParametri  " + dbr.getHashtable().toString());
			} else {
				// With no matching row, hParamBoll keeps its previous contents.
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills a placeholder table, substitutes it into the bollettino section of doc, then closes
	 * doc and returns its bytes. Any failure becomes a SQLException.
	 */
	protected byte[] stampaBollettino(ISASConnection dbc,mergeDocument doc) throws SQLException {
		
		try{

			if(bollettinoDaStampare == false) return null;

			Hashtable h = new Hashtable();
			
			String iban = "I,T,0,0,X,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
			// Each comma-separated entry fills its own placeholder: #iban0#, #iban1# and so on.
			String[] cifre = iban.split(",");
			for(int i=0; i<cifre.length; i++){
				h.put("#iban" + i + "#",cifre[i]);
			} 
			
			String numConto = hParamBoll.get("conto_postel").toString();
			h.put("#n_conto#",numConto);
			StringBuffer str = new StringBuffer(numConto);				
			// The account number is zero-padded on the left to 12 characters for the code line, so
			// 1234567 becomes 000001234567.
			String contoCodeline = aggZeri(str,"P","12");
			h.put("#n_conto_codeline#",contoCodeline);				
			String codCliente = hParamBoll.get("cod_cliente").toString();
			h.put("#codice_cliente#",codCliente);		
			String intestazione1 = hParamBoll.get("int_conto_postel1").toString();
			String intestazione2 = hParamBoll.get("int_conto_postel2").toString();
			h.put("#intestazione1#",intestazione1 + " "  + intestazione2);			
			String causale = "";
			if (datiIndirizzo.get("causale") != null ) { 
				causale = datiIndirizzo.get("causale").toString();	  							
			}				
			// The parameter reason is followed by the address's own causale; when there is none,
			// e.g. quota sociale assistito plus a trailing space.
			h.put("#CAUSALE#",hParamBoll.get("causale").toString() + " " + causale);
			h.put("#ADDRESSLINE1#",datiIndirizzo.get("cognome") + " " + datiIndirizzo.get("nome"));
			h.put("#ADDRESSLINE2#",datiIndirizzo.get("indirizzo"));
			h.put("#CAP#",datiIndirizzo.get("cap"));
			h.put("#CITY#",datiIndirizzo.get("comune"));
			h.put("#LOCALCODE#",datiIndirizzo.get("prov"));
			h.put("#COUNTRY#","");

			double tariffa = 0.00;			
			double spedizione = 0.00;			
			double importoSegreteria = 0.00;
			
			String importo = datiIndirizzo.get("importo").toString();
			
			String spesaSpedizione = hParamBoll.get("imp_sped_postel").toString(); 
			
			String spesaSegreteria = hParamBoll.get("imp_segr_postel").toString(); 
			// An empty fee or amount string leaves that value at 0. The total is amount plus
			// shipping plus office fee, e.g. 500.00 + 0.00 + 0.00 = 500.0.
			if (! spesaSpedizione.equals("")) spedizione = Double.parseDouble(spesaSpedizione);
			if (! importo.equals("")) tariffa = Double.parseDouble(importo);

			tariffa = calc.sum(tariffa,spedizione);
			if (! spesaSegreteria.equals("")) importoSegreteria = Double.parseDouble(spesaSegreteria);
			tariffa = calc.sum(tariffa,importoSegreteria);
			
			 
			// Rounded to two decimals, then parsed back into a Double for the conversion to words.
			String tot = NumberDateFormat.getNumberRound(Double.toString(tariffa),2);
			 
			
			String importoLettere = convertitore.get(new Double(tot));
			
			System.out.println("postel tariffa arrotondata " + tot);
			 			
			h.put("#importo_in_lettere#",importoLettere);

			String tar = NumberDateFormat.getEuroFormat(String.valueOf(tariffa));
			 

			// The split expects a comma before the decimals and treats dots in the integer part as
			// grouping characters.
			String[] tmp = tar.split(",");	
			String interi = tmp[0];
			String decimali = tmp[1];

			System.out.println("interi " + interi + " lenght " + interi.length());

			// integer digits go right-aligned into #i0#..#i7#, skipping thousands separators
			int k = 7;
			// Example: an integer part of 1.234 puts 4, 3, 2 and 1 into #i7#, #i6#, #i5# and #i4#,
			// leaving #i3# down to #i0# for the blanking loop.
			for (int i=interi.length() - 1; i>=0; i--) {
				if (interi.charAt(i) != '.' ) {
					h.put("#i" + k +"#",new StringBuffer().append(interi.charAt(i)).toString());
					k--;					
				}
			}
			// Slots left of the highest digit are substituted with empty strings.
			for (int i=k; i>=0; i--) {
				h.put("#i" + i +"#","");
			}

			// decimal digits start at #i8#
			k = 8;
			// Decimals follow from #i8# upward; 50 puts 5 into #i8# and 0 into #i9#.
			for (int i=0; i<decimali.length(); i++) {				
				h.put("#i" + k +"#",new StringBuffer().append(decimali.charAt(i)).toString());
				k++;
			}
			
			// The template directory set by settaParametri is also substituted, as #percorso#.
			h.put("#percorso#",path);
			doc.writeSostituisci("bollettino", h );
			// The document is closed here, before its bytes are read; getBollettino and
			// gestioneStampe call close on it again afterwards.
			doc.close();
			return doc.get();
		} catch(Exception e){
			e.printStackTrace();
			throw new java.sql.SQLException("FoTestScpDisco Errore eseguendo una query_report()");
		}
	}
	
	
	/**
	 * Writes the layout and before sections, then the datiPostel address block and the testo
	 * section. The testo substitution reuses the same table, which now also holds today's date in
	 * dd/MM/yyyy.
	 */
	private byte[] stampaErrataCorrige(ISASConnection dbc, mergeDocument doc ) throws IOException {
		
		Hashtable h = new Hashtable();
		ServerUtility su = new ServerUtility();
		
		doc.write("layout");
		doc.write("before");

		h.put("#nome#",datiIndirizzo.get("cognome") + " " + datiIndirizzo.get("nome"));
		h.put("#indirizzo#",datiIndirizzo.get("indirizzo"));
		h.put("#cap#",datiIndirizzo.get("cap"));
	
		h.put("#comune#",datiIndirizzo.get("comune") + " " + datiIndirizzo.get("prov"));
		doc.writeSostituisci("datiPostel", h );
		
		h.put("#data_stampa#", su.getTodayDate("dd/MM/yyyy"));
		doc.writeSostituisci("testo", h );
		
		doc.close();
		return doc.get();
	}
	
	
	/**
	 * Pads or cuts a value to nrs characters. Longer values keep their first nrs characters, and
	 * shorter ones get zeros on the left with P or on the right with D. Integer, Double and
	 * StringBuffer are converted with toString, any other type is cast to String, and null starts
	 * as an empty string, so it becomes all zeros.
	 */
	private static String aggZeri(Object sO, String dove, String nrs){
		int nr = Integer.parseInt(nrs);
		String s = "";
		if(sO != null){
			if(sO instanceof Integer) {
				s = ((Integer)sO).toString();
			} else if(sO instanceof Double) {
				s = ((Double)sO).toString();
			} else if(sO instanceof StringBuffer) {
				s = ((StringBuffer)sO).toString();
			} else {
				s = (String) sO;
			}
		}
		if(s.length() > nr){
			s = s.substring(0,nr);
		}
		while(s.length() < nr){
			if(dove.equals("P")) s = "0" + s;
			else if(dove.equals("D")) s = s + "0";
		}
		return s;
	}
		

			
}
