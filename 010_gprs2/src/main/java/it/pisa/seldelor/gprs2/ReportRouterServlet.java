package it.pisa.seldelor.gprs2;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.Options;
import org.apache.fop.configuration.Configuration;

/**
 * Servlet wrapper per stored procedure. Datato che la maggior parte delle
 * servlet di p14n hanno la stessa logica applicativa, mantenere questa logica
 * in comune si rivela utile sottoclassando.<br/>
 *
 * Deve essere attivata in tomcat. Serve con autoprobing, ossia dati i parametri
 * <em>ejb</em> e <em>method</em> inseriti dall'utente vuole la lista dei
 * parametri associati a stored procedure di tale nome, viene automaticamente
 * costruito un Hashtable e viene invocato l'ejb con metodo stored (che ha come
 * argomenti username, id509 e un hashtable di tutti gli altri parametri).
 * </p>
 *
 */
public class ReportRouterServlet extends javax.servlet.http.HttpServlet {
	
	private static final String PULSANTE_OK = "";
	private static final String MSG_ERRORE = "Attenzione: si &egrave; verificata una anomalia durante la stampa e pertanto essa e' fallita.<br>Contattare l'assistenza se il problema persiste.<p>";
	private static final String PROGRESS_CHAR = "<img src=\"../images/attesa.gif\">";
	private static final String WAIT_CHAR = "<IMG SRC=\"a.gif\" WIDTH=\"5\" HEIGHT=\"5\" BORDER=\"0\" ALT=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
	private static final String CSS = "<style type=\"text/css\">img {background-color: blue;" +
		"position:absolute;clip:rect(0px 10px 10px 0px)}}</style>";
	protected final Log LOG = LogFactory.getLog(getClass());
	
	protected GprsUtil util = null;

	private ServletContext mioCont = null;
	private Hashtable titoli = new Hashtable();
	private static int idStampa = 0;
	private static Hashtable hashStampe = new Hashtable();

	public String remoteService = "";
	public String servletPDF = "";
	private final Map remoteServiceMap = Collections.synchronizedMap(new TreeMap());
	private final Map servletPDFMap = Collections.synchronizedMap(new TreeMap());

	public int minSize = 2000000;
	public int maxSize = 30000000;

	/**
	 * Permette di impostare il titolo letto e registrato nel file di
	 * configurazione.
	 *
	 * @param ejbName chiave i cui titoli, se gia' esistente viene sovrascritta.
	 * @param titolo usato per la stampa a video delle informazioni, nonche'
	 * nella produzione del file pdf.
	 */
	protected void setTitle(String ejbName, String titolo) {
		titoli.put(ejbName, titolo);
	}

	/**
	 * Ritorna il titolo relativo ad un ejb.
	 *
	 * @param ejbName chiave da usare per cercare il titolo.
	 * @return titolo associato all'ejb o di default il nome della servlet.
	 */
	protected String getTitle(String ejbName) {
		if (titoli.containsKey(ejbName))
			return (String) titoli.get(ejbName);

		return this.myServletName;
	}

	private static final String MYOWNER = "Acme Software - www.acme.example";
	private String myServletName = "ReportRouterServlet";

	/**
	 * Permette di associare un nome alla servlet in modo da evidenziare di chi
	 * sono i prodotti ottenuti in PDF e rendere possibili gli associamenti di
	 * diverse servlets (nel caso di molti path respinti bisogna sottoclassare la
	 * servlet).
	 *
	 * @param servletName identificativo della servlet, usato per distinguere i
	 * prodotti delle servlets.
	 */
	protected void setServletName(String servletName) {
		this.myServletName = servletName;
	}


	/** Nome file da usare per visualizzare i dati in uscita. */
	public static final String FILE_NAME_OUTPUT = "report";

	public static final String CONTENT_XLS = "application/vnd.ms-excel";
	public static final String CONTENT_PDF = "application/pdf";
	public static final String CONTENT_RTF = "application/rtf";
	public static final String CONTENT_USER = "application/user";
	public static final String CONTENT_HTML = "text/html";

	/**
	 * Directory di lavoro.
	 */
	public String currDirPath = null;

	/**
	 * KLUDGE: per recuperare la directory runtime al di fuori del Configurator,
	 * in modo da inizializzare FOP.
	 * 
	 * @see inizializza
	 * 
	 */
	public String configFopDirPath = null;
	
	/**
	 * KLUDGE: per recuperare la directory runtime per FOP094 al di fuori del Configurator
	 *
	 */
	public static String configFop094DirPath = null;

	/**
	 * Legge la configurazione dal file di _conf.servlet_ ed inizializza tutti i
	 * dati utili.
	 *
	 * @param conf contiene i dati caricati in fase di attivazione della servlet
	 * su tomcat.
	 */
	public void inizializza(ServletConfig conf) throws Exception {
		mioCont = conf.getServletContext();

		// primo parametro :oggetto che inizializza , secondo :objectconfiguration
		new ConfigRouter(this, conf);

		LOG.info("ReportRouterServlet.inizializza(): 2012/01/09 - compatibile apache"
			+ "\n\t remote server: " + this.remoteService
			+ "\n\t batch servlet: " + this.servletPDF
			+ "\n\tremote servers: " + this.remoteServiceMap
			+ "\n\tbatch servlets: " + this.servletPDFMap
			+ "\n\t      min size: " + this.minSize
			+ "\n\t      max size: " + this.maxSize
			+ "\n\t      work dir: " + this.currDirPath
			+ "\n\t      fop  dir: " + this.configFopDirPath
			+ "\n\t      fop094  dir: " + ReportRouterServlet.configFop094DirPath
			+ "\n");

		/* Setting parametri per FOP */
		if (configFopDirPath != null) {
			if (FileMaker.haveFop020()) {
				/* V0.20 */
				Configuration.put("baseDir", configFopDirPath);
				File userConfigFile = new File(new StringBuffer(configFopDirPath).append("userconfig.xml").toString());
				new Options(userConfigFile); // Init FOP
			}
		}
	}

	private static synchronized int newIdStampa() {
		return (++idStampa);
	}

	/**
	 * @param conf contiene i dati caricati in fase di attivazione della servlet
	 * su tomcat.
	 * @param servletName identificativo della servlet, usato per distinguere i
	 * prodotti delle servlets.
	 */
	public void inizializza(ServletConfig conf, String servletName)
	throws Exception
	{
		inizializza(conf);
		setServletName(servletName);
	}

	/**
	 * Specifica l'URL del servizio batch di produzione dei PDF.
	 *
	 * @param url URL del servizio batch.
	 */
	public void setRemoteService(String url) {
		this.remoteService = url;
	}

	/**
	 * Specifica l'URL del servizio batch di pubblicazione dei PDF.
	 *
	 * @param url URL del servizio batch.
	 */
	public void setServletPDF(String url) {
		this.servletPDF = url;
	}

	/**
	 * Specifica l'URL del servizio batch di produzione dei PDF.
	 *
	 * @param version versione di FOP per cui vale tale URL.
	 * @param url URL del servizio batch.
	 */
	public void setRemoteService(FopVersion version, String url) {
		this.remoteServiceMap.put(version, url);
	}

	/**
	 * Specifica l'URL del servizio batch di pubblicazione dei PDF.
	 *
	 * @param version versione di FOP per cui vale tale URL.
	 * @param url URL del servizio batch.
	 */
	public void setServletPDF(FopVersion version, String url) {
		this.servletPDFMap.put(version, url);
	}

	private final ThreadLocal myUrl = new ThreadLocal();

	private String getMyURL(HttpServletRequest req) {
		String u = req.getRequestURI();
		u = u.substring(1 + u.lastIndexOf('/'));
		LOG.debug("getMyURL() myUrl = " + u);

		return u;
	}

	/**
	 * Scrive nelle risposte utilizzand lo stream di out, discriminando su
	 * <b>tipo</b> se bisogna fare scrivere i dati contenuti in <b>cosa</b>.
	 * <p>
	 * Nel caso che il tipo sia application/pdf <b>cosa</b> viene trattato come
	 * un <em>byte[]</em> e viene enfatizzato l'impostazione del campo relativo
	 * alla lunghezza in bytes del documento.
	 *
	 * @param tipo
	 * @param cosa viene trattato come byte[] o come stringa (di html).
	 * @param res usato per specificare il tipo della risposta e la sua
	 * lunghezza.
	 * @param out usato per scrivere i risultati della richiesta.
	 */
	private void sendResponse(String tipo, Object cosa,
    HttpServletResponse res, ServletOutputStream out)
	    throws ServletException {
		try {
	    res.setContentType(tipo);
	    if(CONTENT_PDF.equals(tipo) || CONTENT_RTF.equals(tipo)) {
		byte[] bb = (byte[]) cosa; /* cast di sicurezza (TODO: cancellare?) */

		res.setContentLength(bb.length);
		out.write(bb);
	    } else {
		String s = (String) cosa; /* cast di sicurezza (TODO: cancellare?) */
		out.print(s);
	    }

	    out.flush();
		} catch(Throwable ee) {
	    throw newServletException(
				      "errore in sendResponse(): " + ee.getMessage() +
				      "\n\tscrivendo i dati: " + AsciiUtils.toAsciiWithClass(cosa,16384)
				      ,ee
					  );
		}
	}

	/**
	 * Cerca la chiave TYPE (ignorando differenze maiuscole e minuscole).
	 *  torna CONTENT_PDF se non trova nulla.
	 *
	 * @req puo' contenere le seguenti opzioni: PDF (default), RTF, USER,
	 * HTML (anche valore vuoto).
	 * @return stringa richiesta.
	 */
	private String getType(HttpServletRequest req) {
		String type = "";
		boolean have_type = false;

		Enumeration e = req.getParameterNames();
		while (e.hasMoreElements()) {
			String param_key = (String)e.nextElement();
			if ("TYPE".equals(param_key.toUpperCase())) {
				have_type = true;
				type = req.getParameter(param_key);
				break;
			}
		}

		if (!have_type || "PDF".equals(type.toUpperCase()))
			type = CONTENT_PDF;

		if ("USER".equals(type.toUpperCase()))
			type = CONTENT_USER;

		if ("RTF".equals(type.toUpperCase()))
			type = CONTENT_RTF;
		else if ("HTML".equals(type.toUpperCase()) || "".equals(type))
			type = CONTENT_HTML;

		return type;
	}

	/**
	 * Mostra le stampe attive chieste dalla sessione della richiesta.
	 */
	private void getStatus(HttpServletRequest req, HttpServletResponse res)
			throws Exception
	{
		StringBuffer html = new StringBuffer(
				"<html><body>\n"
				+ "<table bgcolor=\"AAAAAA\" width=\"100%\" cellpadding=0 cellspacing=0>"
				+ "<tr><td align=\"center\">"
			+ "<b><font face=\"Arial\" color=\"#FFFFFF\" size=4>"
			+ myServletName
			+"</font></b>"
					+ "</td></tr></table><br>\n"
				+ "<table width=\"100%\" cellpadding=0 cellspacing=0>\n");

		int count = 0;

		Enumeration keys = hashStampe.keys();
		while (keys.hasMoreElements()) {
		    String tid = (String)keys.nextElement();
		    if (!richiestaDa((FileMaker)hashStampe.get(tid), req))
			continue;

		    if(count == 0) {
			html.append("<tr bgcolor=\"AAAAAA\">\n");
			html.append("  <td>id</td>\n");
			html.append("  <td>finished</td>\n");
			html.append("  <td>batch</td>\n");
			html.append("  <td>mime</td>\n");
			html.append("  <td>bean</td>\n");
			html.append("</tr>\n");
		    }

		    String id = tid.substring("thread_".length());
		    FileMaker fm = (FileMaker)hashStampe.get(tid);

		    boolean finished = fm.isFinished();
		    boolean urlinvoked = fm.isUrlInvoked();
		    String filetype = fm.getFileType();
			String extIE = "";
			if(ReportRouterServlet.CONTENT_PDF.equals(filetype))
				extIE = "&kypioy=test.pdf";
			else if(ReportRouterServlet.CONTENT_RTF.equals(filetype))
				extIE = "&kypioy=test.rtf";

		    html.append("<tr>\n  <td>");
		    if(finished && !urlinvoked) {
				html.append("<a href='").append(myUrl.get())
					.append("?get_pdf=ok&n=0")
					.append("&id_stampa=").append(id)
					.append(extIE)
					.append("'>")
					.append(id)
					.append("</a>");
			} else {
				html.append(id);
			}
			html.append("</td>\n");
			html.append("  <td>").append(finished).append("</td>\n");
			html.append("  <td>").append(urlinvoked).append("</td>\n");
			html.append("  <td>").append(escapeHtml(filetype)).append("</td>\n");
			html.append("  <td>")
				.append(escapeHtml(fm.getKeyName())).append(".")
				.append(escapeHtml(fm.getMethodName()))
				.append("</td>\n");
			html.append("</tr>\n");

			count++;
		}

		if(count == 0)
			html.append("<tr><td align=\"center\">no job waiting</td></tr>");

		html.append(
				"</table>\n"
				+ "<BR><font face=\"Arial\" size=2></font><BR>"
				+ HTML_SIGNATURE
				+ "</html></body>\n"
				);
		sendResponse(CONTENT_HTML,html.toString(),res,res.getOutputStream());
	}

	/**
	 * Invocato da tomcat su invocazione diretta o tramite form con metodo GET: 
	 * ripassa il controllo alla procedura di PROCESSAMENTO DELLA RICHIESTA.
	 *
	 * @scelta puo' essere "get_status" oppure "get_pdf" o altro (caso base).
	 * @see processaRichiesta
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException {
		processaRichiesta(req,res);
	}

	/**
	 * Invocato da tomcat su invocazione diretta o tramite form con metodo POST: 
	 * ripassa il controllo alla procedura di PROCESSAMENTO DELLA RICHIESTA.
	 *
	 * @see doGet
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException {
		processaRichiesta(req,res);
	}

	/**
	 * Risponde a richieste web di produrre un documento e ne mostra le
	 * informazioni su html (con autoprobing sull'ejb). Altre hanno come futuro
	 * inviare all'utente il documento PDF.
	 *
	 * @param req individua la tipologia della richiesta servlet.
	 * @param res per inviare la risposta (dati e informazioni).
	 * @throws ServletException per errori riscontrati nella risposta.
	 */
	private void processaRichiesta(HttpServletRequest req, HttpServletResponse res) throws ServletException
	{
		ServletOutputStream out;
		try {
			out = res.getOutputStream();
		} catch(Throwable ee) {
			String msg = "processaRichiesta(): errore in Response.getOutputStream(): " + ee.getMessage();
			throw newServletException(msg,ee);
		}

		this.myUrl.set(this.getMyURL(req));
		int id = 0;

		if (req.getParameter("get_status") != null) {
			/* pagina di stato delle stampe in corso */
			try {
				this.getStatus(req,res);
			} catch(Throwable ee) {
				LOG.warn("errore in getStatus(): " + ee.getMessage(), ee);
			}
			return;
		}

		if (req.getParameter("get_pdf") != null) { /* se e'stato lanciato script per ricerca l'output id */
			try {
				id = Integer.parseInt(req.getParameter("id_stampa")); /* lettura id_stampa */
				FileMaker fm = (FileMaker)hashStampe.get("thread_" + id); /* recupero file maker */
				if (!richiestaDa(fm, req)) /* la stampa va solo alla sessione che l'ha chiesta */
					throw new Exception("stampa " + id + " chiesta da un'altra sessione");
				boolean serviceInvoked = fm.isUrlInvoked();

				if (!fm.isFinished()){ /* controllo se ha terminato */
					int n = 0;
					String nTemp = req.getParameter("n");
					if (nTemp != null) {
						n = Integer.parseInt(nTemp);
						n++;
					}
					sendResponse(CONTENT_HTML, getRequestMessage(fm.getJobSource(), n), res, out); /* invio pagina di waiting */
					sendResponse(CONTENT_HTML, getEndMessage(id, fm.getFileType(), fm.getFopVersion(), "", serviceInvoked, n), res, out);
					if (serviceInvoked)
						hashStampe.remove("thread_" + id); /* elimino maker */
				}else{
					if (serviceInvoked){
						sendResponse(CONTENT_HTML, getEndMessage(fm.getSessionId(),fm.getFileType(), fm.getFopVersion(), "", serviceInvoked,0), res, out);
					} else { /* se finito viene stampato il documento */
						byte[] bb = fm.getFileGenerated(); /* recupero il file */
						if(bb == null){
							String s = fm.getMessage();
							String errore = getErrorMessage(escapeHtml(s));
							sendResponse(CONTENT_HTML, errore, res, out);
						} else {
							if (fm.getFileType() == CONTENT_PDF || fm.getFileType() == CONTENT_RTF) {
								if (CONTENT_PDF.equals(fm.getFileType())) {
									res.setHeader("Content-Disposition", "filename=report.pdf");
								} else if (CONTENT_RTF.equals(fm.getFileType())) {
									res.setHeader("Content-Disposition", "filename=report.rtf");
								}
								sendResponse(fm.getFileType(), bb, res, out);
							} else{
								if (CONTENT_XLS.equals(fm.getFileType())) {
									res.setHeader("Content-Disposition", "filename=report.xls");
								}
								String s = new String(bb);
								sendResponse(fm.getFileType(), s, res, out);
							}
						}
					}
					hashStampe.remove("thread_" + id); /* elimino maker */
				}
			} catch(Throwable ee) {
				LOG.error("errore in processaRichiesta(): " + ee.getMessage(), ee);

				String errore = getErrorMessage("Nessun documento disponibile per questa richiesta");
				sendResponse(CONTENT_HTML, errore, res, out);
				return;
			} finally {
				closeOut("processaRichiesta", out);
			}
		} else { // nessuno ha gia' lanciato parametro di generazione pdf
			String myType = getType(req);
			String procedureName = getTitle(req.getParameter("EJB"));
			Hashtable arght = new Hashtable();
			String keyName = "";
			String methodName = "";
			String filefo = "";
			String msg = null;
			String fopVersionName = null;
			FopVersion fopVersion = null;

			Vector argv = new Vector();
			argv.setSize(4);

			// tutte le chiavi diverse da quelle nominate vengono memorizzate
			Enumeration e = req.getParameterNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String val = req.getParameter(key);
				String keyUP = key.toUpperCase();

				if (keyUP.equals("EJB")) {
					keyName = val;
				} else if (keyUP.equals("METHOD")) {
					methodName = val;
				} else if (keyUP.equals("USER")) {
					argv.set(0,val);
				} else if (keyUP.equals("WORD") || keyUP.equals("ID509")) {
					argv.set(1,val);
				} else if (keyUP.equals("REPORT")) {
					filefo = val;
				} else if (keyUP.equals("FOP_VERSION")) {
					fopVersionName = val;
				} else {
					arght.put(key,val);
				}
				
				if (argv.get(0) == null)
					argv.set(0,"GUEST");
				if (argv.get(1) == null)
					argv.set(1,"GUEST");
				argv.set(2,arght);
			}

			msg = "";
			if (keyName.length() == 0) {
				msg = msg.concat(" EJB ");
			}
			if (methodName.length() == 0) {
				msg = msg.concat(" METHOD ");
			}
			if (filefo.length() == 0) {
				msg = msg.concat(" REPORT ");
			}
			if (msg.length() != 0)
			{
				String errore = getErrorMessage("Stampa fallita - parametri assenti: ["
					+ msg + "]");
				sendResponse(CONTENT_HTML, errore, res, out);
				return;
			}

			if (fopVersionName != null)
				fopVersion = FileMaker.findFopVersion(fopVersionName);

			String richiedente = req.getSession(true).getId(); /* sessione del richiedente, aperta prima che parta la risposta */
			String s = getRequestMessage(procedureName, 0);
			sendResponse(CONTENT_HTML, s, res, out);

			FileMaker fileMaker = 
			    new FileMaker(keyName, methodName, filefo, argv, myType,
					  mioCont, util, currDirPath);
			
			fileMaker.setIdStampa(newIdStampa());
			fileMaker.setRichiedente(richiedente);
			fileMaker.setFopVersion(fopVersion);

			if (this.remoteService.length() != 0) {
				LOG.debug("processaRichiesta(): imposto FileMaker.remoteServiceURL = " + this.remoteService);
								fileMaker.setRemoteServiceURL(this.remoteService);
					}
					LOG.debug("processaRichiesta(): imposto FileMaker.remoteServiceURLs = " + this.remoteServiceMap);
					fileMaker.setRemoteServiceURLs(this.remoteServiceMap);
					fileMaker.setMinSize(this.minSize);
					fileMaker.setMaxSize(this.maxSize);
					fileMaker.setJobSource(procedureName);

					fileMaker.start();

			String endDialog = "";
					boolean serviceInvoked = fileMaker.isUrlInvoked();
					if (fileMaker.isUrlInvoked()) { // usato batch
				int sessionId = fileMaker.getSessionId();
				LOG.info("ReportRouterServlet.processaRichiesta(): Filemaker return SessionId " + sessionId);

				if (sessionId == -1) { // file troppo grande, operazione rifiutata
					endDialog = getErrorMessage("Il file ha dimensioni troppo grandi ed e' stato rifiutato");
				} else {
					endDialog = getEndMessage(sessionId, myType, fileMaker.getFopVersion(), procedureName, serviceInvoked,0);
				}
					} else {/* usato applicazione stand-alone sul server */
				int sessionId = fileMaker.getSessionId();
				hashStampe.put("thread_" + sessionId, fileMaker);
				endDialog = getEndMessage(sessionId, myType, fileMaker.getFopVersion(), "",serviceInvoked,0);
					}
			sendResponse(CONTENT_HTML, endDialog, res, out);

			closeOut("processaRichiesta", out);
		} // if
	} // processaRichiesta

	/**
	 * Per la descrizione delle procedure del processaRichiesta.
	 *
	 * @return descrizione.
	 */
	public String getInfo()
	{
		return MYOWNER +" - " + this.myServletName + ": autoprobing servlet interface to EJB.";
	}

	/**
	 * Hides passwords.
	 */
	private static String passwordMask(String s)
	{
		char[] ca = s.toCharArray();
			byte[] ba = new byte[s.length()];
		for(int i = 0; i < s.length(); i++)
			ba[i] = (byte)(~ca[i]);
		return new String(ba);
	}

	/**
	 * Controlla se un file esiste, ossia e' stata trovata l'applet.
	 *
	 * @param path e' in realta' un path di cartelle.
	 * @return true se il path esiste.
	 */
	private boolean existFile(String path) {
		try {
			return new File(path).exists();
		} catch(Throwable ee) {
	    LOG.warn("errore in existFile("+path+"): " + ee.getMessage(),ee);
			return false;
		}
	}

	public String HTML_SIGNATURE =
			"<font color=\"#003366\" face=\"Arial\"><B>sample vendor</B></font>" +
			"<font color=\"#003366\" face=\"Arial\" size=1> Inc.</font>" ;

	/**
	 * Ritorna la stringa per mostrare sul browser un errore.
	 *
	 * @param msg messaggio di errore.
	 * @return stringa di errore.
	 */
	private String getErrorMessage(String msg)
	{
		return new StringBuffer(
								"<HTML><HEAD><TITLE>" + myServletName + "</TITLE></HEAD>"
								+ "<BODY bgcolor='#99ccff' link=blue vlink=purple>"
								+ "<table bgcolor=red cellpadding=0 cellspacing=0>"
								+ "<td width=652 align='center'><b>"
								+ "<font face='Trebuchet MS' color='#99CCFF' size=4>"
								+ "Attenzione: il documento richiestro non pu&ograve; "
								+ "essere prodotto</font></b></td></table><br>"
								+ "<table><tr><td width=652>"
								+ "<font size=2 face='Arial' color='#003366'>"
								+ msg
								+ "</font></td></tr></table><br>"
								+ "<table><td width=652 align='right'>"
								+ HTML_SIGNATURE
								+ "</td></table></BODY></HTML>"
								).toString();
	}

	private String getRequestMessage(String procedureName, int n) {
		StringBuffer s = new StringBuffer(
										  "<HTML><HEAD><TITLE>" + myServletName + "</TITLE>"
										  + CSS
										  + "</HEAD><BODY bgcolor=\"#99ccff\">"
										  + "<table bgcolor=\"0000FF\" cellpadding=0 "
										  + "cellspacing=0><tr><td width=652 align=\"center\">"
										  + "<b><font face=\"Trebuchet MS\" color=\"#99CCFF\" "
										  + "size=4>" + procedureName + "</font></b></td></tr></table><br>"
										  + "<table><td width=652 align=\"center\">"
										  + "<font color=\"#003366\" face=\"Arial\"><B>"
										  + "La richiesta di produzione del documento &egrave; "
										  + "stata inoltrata con successo</B></font>"
										  + "</td></table><BR>"
										  + "<table><tr><td width=652>"
										  + "<font size=2 face='Arial' color='#003366'>"
										  + "<CENTER>Il documento &egrave; in fase di creazione, "
										  + "verr&agrave; visualizzato su questa pagina non "
										  + "appena pronto.<BR>"
										  + "Si prega pertanto di attendere mantenendo aperta "
										  + "questa pagina. <BR/><BR/> "
										  + "</CENTER></font></td></tr></table><br>"
					  );
		for (int i = 0; i < n; i++) {
			if (i % 30 == 0) {
				s.append("<BR/>");
			}
	    s.append(WAIT_CHAR);
		}
		s.append("<BR/><table><td width=652 align=\"right\">"
				 + HTML_SIGNATURE
				 + "</td></table><BR/><BR/>");

		return s.toString();
	}

	private String getEndMessage(int id, String tipo, FopVersion fopVersion, String procedureName, boolean serviceInvoked, int n) {
		String extIE = "";
		if(CONTENT_PDF.equals(tipo))
			extIE = "&kypioy=test.pdf";
		else if(CONTENT_RTF.equals(tipo))
			extIE = "&kypioy=test.rtf";

		StringBuffer response = new StringBuffer();
LOG.debug("ReportRouterServlet.getEndMessage() myUrl = " + myUrl.get());
		if (!serviceInvoked) {
			response.append("<script>function go() {document.location=\"").append(myUrl.get())
				.append("?get_pdf=ok")
				.append("&n=").append(n)
				.append("&id_stampa=").append(id)
				.append(extIE)
					.append("\"} setTimeout(\"go()\",5000);</script>");
			response.append("\n</BODY></HTML>");
		} else {
			response.append("<script>document.location=\"")
					.append(fopVersion == null ? this.servletPDF : this.servletPDFMap.get(fopVersion))
					.append("?job_type=get_document")
					.append("&job_id=").append(id)
					.append("&job_source=").append(procedureName)
					.append("\"</script>");
			response.append("\n</BODY></HTML>");
		}

		return response.toString();
    }

	/**
	 * Vero se la stampa e' stata chiesta dalla sessione HTTP della richiesta.
	 */
	private static boolean richiestaDa(FileMaker fm, HttpServletRequest req) {
		HttpSession sessione = req.getSession(false);
		return sessione != null && sessione.getId().equals(fm.getRichiedente());
	}

	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	protected ServletException newServletException(String msg, Throwable cause) {
			LOG.error(msg, cause);
			return new ServletException(msg, cause);
	}

	private void closeOut(String sinceWhere, ServletOutputStream out) {
		try {
			out.flush();
		} catch (Throwable e) {
			LOG.warn(sinceWhere + "(): out.flush() fallito: " + e.getMessage(), e);
		}

		try {
			out.close();
		} catch (Throwable e) {
			LOG.warn(sinceWhere + "(): out.close() fallito: " + e.getMessage(), e);
		}
	}
}
