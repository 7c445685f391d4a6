/*
 * Runs report printing as background jobs tracked by a remote job component reached through
 * util.invoke on "JOBEJB". A POST carries a serialized call (component key, method name,
 * arguments): doPost registers a job, gets its key, hands the report to a started FileMaker2
 * together with the configured size limits and remote URLs, and writes the job key back as a
 * serialized object. A GET either lists the caller's jobs as an HTML table, with links for
 * finished ones, or fetches a stored document by job key, sends it with its own content type, and
 * removes it if the job component says so. inizializza must run before any request, because it
 * stores the servlet context and loads the configuration fields through Config2Router; util starts
 * null and every job call goes through it.
 */
package it.pisa.seldelor.gprs2;

import it.pisa.seldelor.profile2.myLogin;

import java.io.File;
import java.io.ObjectOutputStream;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.Options;
import org.apache.fop.configuration.Configuration;

public class Report2RouterServlet extends HttpServlet {

	private static final String MSG_ERRORE =
		"Attenzione: si &egrave; verificata una anomalia durante la stampa e pertanto essa e' fallita.<br>" +
		"Contattare l'assistenza se il problema persiste.<p>";
	private static final String PROGRESS_CHAR =
		"<img src=\"../images/attesa.gif\">";
	private static final String WAIT_CHAR =
		"<IMG SRC=\"a.gif\" WIDTH=\"5\" HEIGHT=\"5\" BORDER=\"0\" ALT=\"\">" +
		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
	private static final String CSS =
					"<style type=\"text/css\">" +
					"img {" +
					"background-color: blue;" +
					"position:absolute;" +
					"clip:rect(0px 10px 10px 0px)" +
					"}" +
					"}" +
					"</style>";

	/**
	 * Logger named after the runtime class, so subclasses log under their own name.
	 */
	protected final Log LOG =
	                    LogFactory.getLog(getClass());

	protected GprsUtil util = null;

	private ServletContext mioCont = null;
	/**
	 * Report titles keyed by the component key of a POST; getTitle falls back to the servlet name
	 * for keys never registered.
	 */
	private Hashtable titoli = new Hashtable();
	private static int idStampa = 0;
	/*
	 * variabili settate in base alla configurazione:
	 */
	public String remoteService = "";
	public String servletPDF = "";
	/**
	 * Keyed by FopVersion; as a TreeMap it needs keys that compare with each other, and the
	 * synchronized wrapper lets concurrent requests read it while it is filled.
	 */
	private final Map remoteServiceMap =
		Collections.synchronizedMap(new TreeMap());
	private final Map servletPDFMap =
		Collections.synchronizedMap(new TreeMap());
	/**
	 * Byte limits passed unchanged to every FileMaker2 built in doPost.
	 */
	public int minSize = 2000000;
	public int maxSize = 30000000;
	private static final String MYOWNER = "Esempio Sviluppo S.r.l. - www.esempio-sviluppo.example";

	protected void setTitle(final String k, String title) {
		titoli.put(k, title);
	}

	protected String getTitle(final String k) {
		if (titoli.containsKey(k)) {
			return (String)titoli.get(k);
		} else {
			// Unknown keys get the servlet name as title, which then becomes the job description
			// and job source.
			return myServletName;
		}
	}

	private String myServletName = "Report2RouterServlet";

	public static final String FILE_NAME_OUTPUT    = "report";
	public static final String CONTENT_XLS    = "application/vnd.ms-excel";
	public static final String CONTENT_PDF    = "application/pdf";
	public static final String CONTENT_RTF    = "application/rtf";
	public static final String CONTENT_USER   = "application/user";
	public static final String CONTENT_HTML   =
		"text/html";

	protected void setServletName(String s) {
		myServletName = s;
	}
	public String currDirPath = null;
	/*
	 * in base alla versione apache fop che si usa possono necessitare
	 * delle configurazioni iniziali in un direttorio:
	 */
	public String configFopDirPath = null;
	public static String configFop094DirPath = null;

	public String HTML_SIGNATURE =
		"<font color=\"#003366\" face=\"Arial\"><B>esempio software</B></font>" +
		"<font color=\"#003366\" face=\"Arial\" size=1> S.p.A.</font>";

	/**
	 * Holds, per request thread, the last path segment of the request URI, so getHtmlList can
	 * build links back to this servlet without receiving the request.
	 */
	private final ThreadLocal myUrl = new ThreadLocal();

	/**
	 * da invocare nelle servlet che chiamano questa:
	 */
	public void inizializza(ServletConfig conf) throws Exception {
		// The context is kept because each FileMaker2 built in doPost receives it.
		mioCont = conf.getServletContext();
		new Config2Router(this, conf);
		LOG.info(new StringBuffer(".inizializza(): 2013/06/03 - compatibile apache\n")
				.append("\t remote server: ").append(remoteService).append("\n")
				.append("\t batch servlet: ").append(servletPDF).append("\n")
				.append("\tremote servers: ").append(remoteServiceMap).append("\n")
				.append("\tbatch servlets: ").append(servletPDFMap).append("\n")
				.append("\t      min size: ").append(minSize).append("\n")
				.append("\t      max size: ").append(maxSize).append("\n")
				.append("\t      work dir: ").append(currDirPath).append("\n")
				.append("\t      fop  dir: ").append(configFopDirPath).append("\n")
				.append("\t      fop  dir: ").append(configFop094DirPath).append("\n")
				.toString());
		/*
		 * configurazione iniziale di Apache FOP v0.20:
		 */
		if (configFopDirPath != null && FileMaker2.haveFop020()) {
			// The FOP 0.20 setup runs only when a config directory is set and that FOP version is
			// present; the file name is appended directly, so the directory needs a trailing
			// separator: "/opt/fop/" gives "/opt/fop/userconfig.xml", while "/opt/fop" would give
			// "/opt/fopuserconfig.xml".
			Configuration.put("baseDir",
					configFopDirPath);
			// Set base directory for following calls
			File userConfigFile = new File(configFopDirPath + "userconfig.xml");
			// Get settings from the configuration file
			new Options(userConfigFile);
		}
	}

	public void inizializza(ServletConfig c, String n) throws Exception {
		inizializza(c);
		// The name is set after configuration, so it overrides the default name used by getTitle,
		// getInfo and the error pages.
		setServletName(n);
	}

	public void setRemoteService(String url) {
		this.remoteService = url;
	}

	public void setServletPDF(String url) {
		this.servletPDF = url;
	}

	/**
	 * Per-version URLs go into servletPDFMap, which doPost passes whole to every FileMaker2.
	 */
	public void setServletPDF(FopVersion version, String url) {
		servletPDFMap.put(version, url);
	}

	public void setRemoteService(FopVersion version, String url) {
		remoteServiceMap.put(version, url);
	}

	private String getMyURL(HttpServletRequest req) {

		String uri = req.getRequestURI();
		// Keeps only the text after the last slash, e.g. "/app/servlet/Stampa" gives "Stampa";
		// with no slash lastIndexOf returns -1 and the whole URI is kept.
		String url = uri.substring(1+uri.lastIndexOf('/'));
		LOG.debug("getMyURL() myUrl = "+url);
		return url;
	}

	private String getType(Hashtable map) {

		String type = "";
		boolean hasType = false;
		Enumeration keys = map.keys();

		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			// The TYPE key is matched ignoring case, and only the first match found in the table's
			// key order is used.
			if ("TYPE".equals(k.toUpperCase())) {
				hasType = true;
				type = (String) map.get(k);
				break;
			}
		}

		// Missing TYPE or "pdf" in any case gives application/pdf, "user" gives application/user,
		// "rtf" gives application/rtf, and "html" or an empty value gives text/html; any other
		// value, such as "xls", is returned unchanged as the type.
		if (!hasType || "PDF".equals(type.toUpperCase()))
			type = CONTENT_PDF;

		if ("USER".equals(type.toUpperCase()))
			type = CONTENT_USER;

		if ("RTF".equals(type.toUpperCase()))
			type = CONTENT_RTF;
		else
		if ("HTML".equals(type.toUpperCase()) || "".equals(type))
			type = CONTENT_HTML;

		return type;
	}

	private Integer getNewJobId(myLogin mylogin, String titolo, String tipo) {

		Vector params = new Vector();
		Vector jobInfo = new Vector();

		params.addElement(mylogin);
		params.addElement(titolo);
		params.addElement(jobInfo);
		// The job info packs title and content type with '#', e.g. title "Fatture" and PDF give
		// "Fatture#application/pdf".
		jobInfo.addElement(titolo+"#"+tipo);

		Object result;

		try {
			result = util.invoke("JOBEJB", "getNewJobId", params);

		} catch (Exception e) {

			// A failed call yields -1, the value doPost treats as no job registered.
			result = new Integer(-1);
			LOG.error(".getNewJobId("+params+"): "+e, e);
		}
		LOG.debug("Report2RouterServlet.getNewJobId("+params+") = "+result);

		return (Integer) result;
	}

	private String getJobKey(myLogin mylogin, Integer Jobid) {

		// Returns the empty string on failure, which doPost rejects as an invalid job key.
		String ret = "";
		Vector params = new Vector();

		params.addElement(mylogin);
		params.addElement(Jobid);

		try {
			ret = (String)util.invoke("JOBEJB", "getJobKey", params);

		} catch (Exception e) {
			LOG.error("getJobKey("+params+"): "+e, e);
		}

		return ret;
	}

	private void setJobError(myLogin mylogin, Integer Jobid) {

		Vector params = new Vector();

		params.addElement(mylogin);
		params.addElement(Jobid);
		// The third argument of setError is passed as null; a failure here is only logged, so
		// error marking never masks the exception that caused it.
		params.addElement(null);
		LOG.debug("Report2RouterServlet.setJobError("+params+")");

		try {
			util.invoke("JOBEJB", "setError", params);

		} catch (Exception e) {

			new Integer(-1);
			LOG.error(".setJobError("+params+"): "+e);
		}
	}

	protected void writeResult(String keyName, String methodName, ObjectOutputStream oos, Object result) {

		try {

			// Write and flush are tried separately and failures are only logged, so the caller
			// always continues as if the result was delivered.
			oos.writeObject(result);

		} catch (Throwable ex) {

			LOG.error(this.myServletName+".doPost() errore in ObjectOutputStream.writeObject() per l'ejb = "+keyName+", method = "+methodName+": "+ex.getMessage(), ex);
		}

		try {

			oos.flush();

		} catch (Throwable ex) {

			LOG.error(this.myServletName+".doPost() - errore in ObjectOutputStream.flush() per l'ejb = "+keyName+", method = "+methodName+": "+ex.getMessage(), ex);
		}

	}

	private void sendResponse(String contentType, Object content, HttpServletResponse res, ServletOutputStream out)
		throws ServletException {

		try {

			res.setContentType(contentType);

			// PDF and RTF content must arrive as byte[] and gets an exact Content-Length; every
			// other type must be a String and is printed, and a mismatch fails the cast inside the
			// try.
			if (CONTENT_PDF.equals(contentType) || CONTENT_RTF.equals(contentType)) {

				final byte[] pdfResponse = (byte[])content;
				res.setContentLength(pdfResponse.length);
				out.write(pdfResponse);

			} else {

				final String htmlResponse = (String)content;
				out.print(htmlResponse);
			}

			out.flush();

		} catch (Throwable ex) {

			LOG.error("sendResponse(): "+ex, ex);
			// The rethrown exception carries an ASCII rendering of the content capped at 16*1024,
			// so large documents cannot flood the log or message.
			throw newServletException(new StringBuffer("errore in sendResponse(): ").append(ex.getMessage()).append("\n\tscrivendo i dati: ").append(AsciiUtils.toAsciiWithClass(content, 16*1024)).toString(), ex);
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException {

		LOG.info("Report2RouterServlet.doGet(): del 07/06/2013");

		// Stored before anything else so getHtmlList in this same thread sees the current servlet
		// path.
		myUrl.set(getMyURL(req));
		ServletOutputStream out;
		try {
			out = res.getOutputStream();

		} catch (Throwable ex) {
			String msg = "doGet(): errore in response.getOutputStream(): "+ex.getMessage();
			throw this.newServletException(msg, ex);
		}

		myLogin mylogin = new myLogin();
		String user = req.getParameter("USER");
		// Without a USER parameter the request runs as GUEST with password GUEST; otherwise the
		// ID509 parameter is used as the password.
		if (user == null) {
			mylogin.put("GUEST","GUEST");

		} else {
			System.out.println("todo: decriptare utente e password");
			String password = req.getParameter("ID509");
			mylogin.put(user,password);
		}

		// The presence of get_list alone selects the listing, whatever its value, and the method
		// returns after it without looking at jobkey.
		if(req.getParameter("get_list") != null) {
			try {
				Hashtable htp = new Hashtable();
				htp.put("kuser",mylogin.getUser());

				Vector pv = new Vector();
				pv.addElement(mylogin);
				pv.addElement(htp);
				Vector v = (Vector) util.invoke("JOBEJB", "query", pv);

				// Column names in display order; getHtmlList turns the jobid column into a link
				// when the job is ready.
				Vector kv = new Vector();
				kv.addElement("jobid");
				kv.addElement("kproc");
				kv.addElement("descrizione");
				kv.addElement("data_inizio");
				kv.addElement("ora_inizio");
				kv.addElement("data_fine");
				kv.addElement("ora_fine");
				kv.addElement("stato");
				out.print("<HTML><BODY>" +getHtmlList(v, kv) + "</BODY></HTML>");

			} catch (Throwable ex) {
				LOG.error("doGet(get_list):"+ex);
				String msg = "doGet(): errore "+ex.getMessage();
				throw this.newServletException(msg, ex);
			}

			this.closeOut("doGet", out);
			return;
		}

		String Jobkey = req.getParameter("jobkey");

		Vector arg1 = new Vector();
		arg1.addElement(mylogin);
		arg1.addElement(Jobkey);
		// getDocument answers with a Vector of format, removal mode and document bytes, read below
		// by position.
		arg1.addElement(new Integer(0));
		LOG.debug("Report2RouterServlet.getDocument("+arg1+")");
		try {

			// risultato: formato, modalita' di rimozione, contenuto del documento
			final Vector vdag = (Vector)util.invoke("JOBEJB", "getDocument", arg1);
			final String fmt = (String)vdag.elementAt(0);
			final String del = (String)vdag.elementAt(1);
			final byte[] dag = (byte[])vdag.elementAt(2);
			LOG.debug("Report2RouterServlet.getDocument("+arg1+"): ["+fmt+"]");

			if (dag == null) {

				String errorMsg = "ERRORE: Documento vuoto!";
				sendResponse("text/html", errorMsg, res, out);

			} else {

				// Formats other than PDF and RTF are turned into text with the platform default
				// charset before sending; an XLS document also gets a .xls file name.
				if (!fmt.equals(CONTENT_PDF) && !fmt.equals(CONTENT_RTF)) {

					if (CONTENT_XLS.equals(fmt))
						res.setHeader("Content-Disposition","filename="+FILE_NAME_OUTPUT+".xls");

					final String msg = new String(dag);
					sendResponse(fmt, msg, res, out);

				} else {

					if (CONTENT_PDF.equals(fmt))
						res.setHeader("Content-Disposition","filename="+FILE_NAME_OUTPUT+".pdf");
					else if (CONTENT_RTF.equals(fmt))
						res.setHeader("Content-Disposition","filename="+FILE_NAME_OUTPUT+".rtf");

					sendResponse(fmt, dag, res, out);
				}

				// Removal happens only after the document has been sent, and only when the removal
				// mode is exactly "rimuovere".
				if (del.equals("rimuovere")) {

					Vector removeParams = new Vector();
					removeParams.addElement(mylogin);
					removeParams.addElement(Jobkey);
					util.invoke("JOBEJB", "removeDocument", removeParams);
				}
			}

		} catch (Exception e) {

			LOG.error(".doGet("+Jobkey+"): "+e, e);
			// Job key and exception text are HTML-escaped because this message is sent back as
			// text/html.
			final String msg = "ERRORE PRODUCENDO IL DOCUMENTO\n\n"+escapeHtml(Jobkey)+"\n\n"+escapeHtml(String.valueOf(e));
			sendResponse("text/html", msg, res, out);
		}

		this.closeOut("doGet", out);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException {

		LOG.info("Report2RouterServlet.doPost(): del 07/06/2013");

		myLogin mylogin = null;
		// Starts at -1 so the catch block marks a job as failed only when one was actually
		// registered.
		Integer Jobid = new Integer(-1);
		ObjectOutputStream oos = null;
		try {

			oos = new ObjectOutputStream(res.getOutputStream());
			// util.getParameter yields the component key, method name and argument Vector by
			// position; the arguments in turn hold the login first and the report parameter table
			// second.
			final Vector parameters = util.getParameter(req);
			final String keyName = (String)parameters.get(0);
			final String methodName = (String)parameters.get(1);
			final Vector args = (Vector)parameters.get(2);
			myUrl.set(getMyURL(req));
			mylogin = (myLogin)args.elementAt(0);
			Hashtable htp = (Hashtable)args.elementAt(1);
			String myType = getType(htp);
			String procedureName = getTitle(keyName);
			/*
			 * external choice of Fop version
			 */
			String fopVersionName = null;

			String filefo = "";
			String msg = null;
			Vector argv = new Vector();
			Hashtable arght = new Hashtable();

			// argomenti per FileMaker2: utente, password, parametri, quarto posto vuoto
			argv.setSize(4);
			argv.set(0,mylogin.getUser());
			argv.set(1,mylogin.getPassword());
			argv.set(2,htp);

			Enumeration keys = htp.keys();
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String keyUP = key.toUpperCase();
				// REPORT (the report file) and FOP_VERSION are matched ignoring case and kept out
				// of arght; every other key is copied there.
				if (keyUP.equals("REPORT")) {
					filefo = (String)htp.get(key);

				} else if (keyUP.equals("FOP_VERSION")) {
					fopVersionName = (String)htp.get(key);

				} else {
					arght.put(key,htp.get(key));
				}
			}

			LOG.debug("Report2RouterServlet.doPost(): "+keyName+"."+methodName+"("+argv+")");
			// ------------- this is ad hoc init of FileMaker
			FopVersion fopVersion = null;
			if (fopVersionName != null) {
				fopVersion = FileMaker.findFopVersion(fopVersionName);
			}
			// ---------------------------------------------
			msg = "";
			// Each missing item adds its label, e.g. an empty component key and no REPORT give "
			// EJB  REPORT " inside the error page text.
			if (keyName.length() == 0)
				msg = msg.concat(" EJB ");

			if (methodName.length() == 0)
				msg = msg.concat(" METHOD ");

			if (filefo.length() == 0)
				msg = msg.concat(" REPORT ");

			if (msg.length() != 0) {
				String err = this.getErrorMessage("Stampa fallita - parametri assenti: ["+msg+"]");
				throw new ServletException(err);
			}

			// The job is registered before any work starts, so every failure after this point ends
			// in setJobError.
			Jobid = this.getNewJobId(mylogin, procedureName, myType);
			if (Jobid.intValue() < 0) {
				LOG.error("doPost(): jobid non valido");
				throw new ServletException("jobid non valido");
			}

			String Jobkey = this.getJobKey(mylogin, Jobid);
			if (Jobkey.equals("")) {
				LOG.error("doPost(): jobkey non valido");
				throw new ServletException("jobkey non valido");
			}

			FileMaker2 fileMaker =
				new FileMaker2(keyName, methodName, filefo, argv, myType
			            , mioCont, util, this.currDirPath);

			fileMaker.setIdStampa(Jobid);
			fileMaker.setFopVersion(fopVersion);

			// A non-empty remoteService only switches on passing servletPDF as the single remote
			// URL; the per-version map is passed in every case.
			if (remoteService.length() != 0) {
				LOG.debug(".doPost(): imposto FileMaker2.remoteServiceURL = "+servletPDF);
				fileMaker.setRemoteServiceURL(this.servletPDF);
			}
			LOG.debug("doPost(): imposto FileMaker2.remoteServiceURLs = "+remoteServiceMap);
			LOG.debug("doPost(): servletPDFMap="+servletPDFMap);
			fileMaker.setRemoteServiceURLs(this.servletPDFMap);
			fileMaker.setMinSize(minSize);
			fileMaker.setMaxSize(maxSize);
			fileMaker.setJobSource(procedureName);

			// The job key is written back right after the maker is started, so the client gets its
			// key without waiting for the document.
			fileMaker.start();

			this.writeResult(keyName, methodName, oos, Jobkey);

			return;
		} catch (Throwable ex) {

			// Every failure, including the missing-parameter page and bad job id or key, is logged
			// and rethrown carrying only its message.
			if (Jobid.intValue() >= 0)
				this.setJobError(mylogin, Jobid);
			LOG.error("Report2RouterServlet.doPost(): "+ex);
			ex.printStackTrace();
			throw new ServletException(ex.getMessage());
		}
	}

	private String getHtmlList(Vector rows,Vector columns) {

		StringBuffer sb = new StringBuffer();

		for(int i = 0; i < rows.size(); i++) {
			sb.append("<tr>");
			String ref = "";
			// Each row must carry stato and jobid; these reads are outside the inner try, so a row
			// missing them ends the listing through doGet's catch.
			String stato = (((Hashtable)rows.elementAt(i)).get("stato")).toString();
			// Only rows in state PRONTO get a link of the form <servlet path>?jobkey=<key> around
			// the job id; others show the plain id.
			if(stato.equals("PRONTO"))
				ref = "<a href='" +myUrl.get() +
					"?jobkey=" +
					(((Hashtable)rows.elementAt(i)).get("jobkey")).toString() +
					"'>" +
					(((Hashtable)rows.elementAt(i)).get("jobid")).toString() +
					"</a>";

			else ref = (((Hashtable)rows.elementAt(i)).get("jobid")).toString();

			for(int j = 0; j < columns.size(); j++) {
				String r = "";
				try {

					if (((String)columns.elementAt(j)).equals("jobid"))
						r = ref;

					else
						r = (((Hashtable)rows.elementAt(i)).get(columns.elementAt(j))).toString();

				} catch(Exception ex) {

					// A column absent from the row makes toString fail, and the cell is left empty
					// instead of failing the listing.
					r = new String("");
				}

				sb.append("<td>"+r+"</td>");
			}
			sb.append("</tr>");
		}

		return "<table>"+sb+"</table>";
	}

	public String getInfo() {
		return
			"Esempio Sviluppo S.r.l. - www.esempio-sviluppo.example - "+myServletName+": autoprobing servlet interface to EJB.";
	}

	/**
	 * Wraps the message in a full HTML page with the signature; doPost uses the result as the text
	 * of a ServletException.
	 */
	private String getErrorMessage(String msg) {
		return
			"<HTML><HEAD><TITLE>"+myServletName+"</TITLE></HEAD>"+
			"<BODY bgcolor='#99ccff' link=blue vlink=purple>"+
			"<table bgcolor=red cellpadding=0 cellspacing=0>"+
			"<td width=652 align='center'><b>"+
			"<font face='Trebuchet MS' color='#99CCFF' size=4>"+
			"Attenzione: il documento richiestro non pu&ograve; "+
			"essere prodotto</font></b></td></table><br>"+
			"<table><tr><td width=652>"+
			"<font size=2 face='Arial' color='#003366'>"+msg+"</font></td></tr></table><br>"+
			"<table><td width=652 align='right'>"+
			HTML_SIGNATURE+
			"</td></table></BODY></HTML>";
	}

	/**
	 * logga il messaggio e crea la ServletException corrispondente
	 */
	protected ServletException newServletException(String msg, Throwable cause) {
		LOG.error(msg, cause);
		return new ServletException(msg, cause);
	}

	/**
	 * escape dei caratteri speciali HTML per il testo restituito come text/html
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again, e.g. "a<b" becomes "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	private void closeOut(String caller, ServletOutputStream out) {

		// Flush and close are tried separately and only log warnings, so a broken client
		// connection does not turn a finished request into an error.
		try {

			out.flush();

		} catch (Throwable ex) {

			LOG.warn(caller+"(): out.flush() fallito: "+ex.getMessage(), ex);
		}

		try {

			out.close();

		} catch (Throwable ex) {

			LOG.warn(caller+"(): out.close() fallito: "+ex.getMessage(), ex);
		}
	}

}
