/*
 * Builds the login page for an application and resolves the login string that gets embedded in it.
 * Setup runs in order: inizializza reads the init parameters and stores the servlet context, then
 * readFileIntoMemory loads the properties and the HTML template, which need that context. On a
 * GET, realLoginDaMetodoGet tries three sources in turn: the "cid" request parameter, the client
 * certificate (or configured test strings), and finally nothing. Each source is resolved by
 * util.invoke on the InvokeIsas name. The result replaces every DUMMY marker in the template,
 * after URL-derived placeholders are filled in. processaMetodiPost serves login calls that arrive
 * as serialized objects.
 */
package it.pisa.seldelor.gprs2;

import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.profile2.myLogin;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GPIsasServlet extends GPRouterServlet {

  protected Log LOG = LogFactory.getLog(this.getClass());

	/**
	 * Holds the CLASS_ID_FACTORY init parameter first, then PARAM_ID_FACTORY_1, _2 and so on. It
	 * is passed whole as the second argument of lookupWithCidVector.
	 */
	protected Vector params4IdFactory = new Vector();
	/**
	 * Passed as pathId to lookupWithCid by the non-vector GET login.
	 */
	protected String pathCID = "/home/appuser/applicazioni/asterLogin/";
	protected int IDdefault = 0;
	/**
	 * When set, this string stands in for the request certificate and is sent to
	 * startConnectionWithString.
	 */
	protected String testCert = null;
	protected String pathConf = "";

	/**
	 * Template text after the sostituisci.inf substitutions. It stays empty until
	 * readFileIntoMemory has run.
	 */
	protected String HtmlMemoria = "";
	protected String HtmlMemoriaHttps = "";
	protected Properties props = new Properties();
	
	ServletContext sc = null;
	
	/**
	 * Returned by the cid lookups when the cid is rejected or the lookup throws.
	 * realLoginDaMetodoGet then treats it like null and tries the certificate.
	 */
	protected String COOKIE_NOT_VALID = "ERROR";
	
	private static final String SINSTAB = "sinstab.html";

	public void destroy(){ 
		super.destroy();
	}

	public void inizializza(ServletConfig conf) throws Exception {
		//Inizializzazioni base;
		sc = conf.getServletContext();

		String isasDsn = "";
		try{
			isasDsn = sc.getInitParameter("IsasDsn");
			// If IsasDsn is missing, compareTo throws on null; that is caught below and only
			// logged.
			if(isasDsn.compareTo("null") == 0) isasDsn = "";
		}catch(Exception x){
			LOG.error("inizializza(): WARN recuperando isasDsn :" + x);
		}

		//Inizializzazione per IdFactory
		params4IdFactory.add(sc.getInitParameter("CLASS_ID_FACTORY"));
		// Numbering stops at the first missing index. With _1 and _2 set and _3 absent, the vector
		// ends with three elements.
		int i = 1;
		String nextP = sc.getInitParameter("PARAM_ID_FACTORY_"+i);
		while(nextP != null){
			params4IdFactory.add(nextP);
			i++;
			nextP = sc.getInitParameter("PARAM_ID_FACTORY_"+i);
		}
		testCert = sc.getInitParameter("testCert");
		pathConf = sc.getInitParameter("loginfoDirectoryPath");
		// The parent initialisation runs only after this class's fields are filled.
		super.inizializza(conf);
	}	


	protected void generaHtmlErrore(BufferedOutputStream o, String errore) throws IOException{
		// getBytes uses the platform default charset.
		o.write(errore.getBytes());
		return;
	}
	
	/**
	 * Calls getMyCypher with an empty parameter vector. On any exception it returns "", so null
	 * comes only from the invoked method itself.
	 */
	private String leggiCypher(String InvokeIsasEnv){
		String myCypher = "";
		try{
			Vector para = new Vector();
			myCypher = (String)util.invoke(InvokeIsasEnv, "getMyCypher", para);
		}catch(Exception eex){ 
			LOG.error("leggiCypher(): "+eex); 
			eex.printStackTrace(); 
		}
		return myCypher;
	}
	
	
	/**
	 * NomeFile is a properties file. Its HTMLoriginale entry names the template resource. Every
	 * entry, HTMLoriginale included, is then used as a literal key-to-value replacement over the
	 * template text.
	 */
	private void preparaHtml(String NomeFile) throws Exception{
		Properties subs = new Properties();
		InputStream infile = sc.getResourceAsStream(NomeFile);
		// This only logs; load is still attempted, so a missing resource ends in an exception to
		// the caller.
		if(infile == null) LOG.debug("preparaHtml(): FILE NON TROVATO! ["+NomeFile+"]");
			subs.load(infile);
		infile.close();
		String FileHtml = subs.getProperty("HTMLoriginale");
		ByteArrayOutputStream stb = new ByteArrayOutputStream();
		InputStream in = sc.getResourceAsStream(FileHtml);
		
		int NUM_BYTES = 500;
		byte [] dati = new byte[NUM_BYTES];
		int letti = 0;
		while ( (letti = in.read(dati, 0, NUM_BYTES)) != -1 ) {
			stb.write(dati, 0, letti);
		}
		in.close();
		
		HtmlMemoria = stb.toString();
		// Properties enumeration order is unspecified. If one key is contained in another key, the
		// result can depend on which is applied first.
		Enumeration n = subs.propertyNames();
		while(n.hasMoreElements()){
			String nome = (String)n.nextElement();
			String e = subs.getProperty(nome);
			HtmlMemoria = sostituisci(HtmlMemoria,nome,e);
		} 
		HtmlMemoriaHttps = new String(HtmlMemoria);
		int indice = HtmlMemoriaHttps.indexOf("http://");
		while(indice > -1){
			HtmlMemoriaHttps = HtmlMemoriaHttps.substring(0,indice)+ "https://"+ HtmlMemoriaHttps.substring(indice+7);
			indice = HtmlMemoriaHttps.indexOf("http://");
		}
	}
	
	/**
	 * Replaces every occurrence of nome with e. The search restarts from the start after each
	 * change, so e must not contain nome or the loop never ends.
	 */
	private String sostituisci(String orig, String nome, String e){
		int i = 0;
		int j = nome.length();
		StringBuffer stb = null;
		i = orig.indexOf(nome);
		while(i > -1){
			stb = new StringBuffer(orig);
			stb.delete(i, i+j);
			stb.insert(i, e);
			orig = stb.toString();
			i = orig.indexOf(nome);
		}
		return orig;
	}
	
	private void generaHtmlConPath(BufferedOutputStream o, String parametro, String partenza, HttpServletRequest req, String InvokeIsas) throws Exception{
			// http://localhost:8080/gpiTest/gpiTest.jar
			// @NomeJar = gpiTest.jar
			// @PathApp = http://localhost:8080
			// @PathJ2RE, @NomeCodeBase, @PathFop = http://localhost:8080/gpiTest/
			// @NomeApplicazione = gpiTest 
			// @NomeAppMinuscolo = gpitest
			// @NomeLogin = gpiTest/GPITESTIsasEnvServlet
			String PathJ2RE = getMyUrl(req);
			String receiver = getLastName(PathJ2RE);
			String appNome = PathJ2RE.substring(PathJ2RE.indexOf("/")+2);
			appNome = appNome.substring(appNome.indexOf("/")+1);
			appNome = appNome.substring(0, appNome.indexOf("/"));
			//Qui e' un trucco ipocrita per estrarre e salvare tutti i parametri, e poi fare una sostituzione mirata
			PathJ2RE = PathJ2RE.substring(0,PathJ2RE.lastIndexOf("/")+1);
			String urlAsterLogin = getMyUrl(req);
			
			String newPartenza = new String(partenza);
			Hashtable sostituisci = new Hashtable();
			
			sostituisci.put("NomeJar", receiver+".jar");
			// Takes everything before the first occurrence of the application name, minus the
			// preceding "/".
			sostituisci.put("PathApp", PathJ2RE.substring(0,PathJ2RE.indexOf(appNome)-1));
			
			sostituisci.put("NomeApplicazione", appNome);
			sostituisci.put("NomeAppMinuscolo", appNome.toLowerCase());
			sostituisci.put("PathJ2RE", PathJ2RE);
			sostituisci.put("NomeCodeBase",PathJ2RE);
			sostituisci.put("PathFop", PathJ2RE);
			sostituisci.put("NomeLogin", appNome+"/"+appNome.toUpperCase()+"IsasEnvServlet");
			
			
			//TODO: METTERE IN SESSIONE IlCypher
		
			String cypher = leggiCypher(InvokeIsas);			
			// leggiCypher already maps failures to "", so this null branch covers only a null
			// returned by getMyCypher.
			if(cypher != null) sostituisci.put("X_CYPHER", cypher);
			else sostituisci.put("X_CYPHER", "");
			
			
			String foServ = appNome.toUpperCase()+"FoServlet";
			sostituisci.put("FopServlet", PathJ2RE + foServ + "/"+ foServ); 
			
			// Keys are matched as bare text, in unspecified Hashtable order. Each value must not
			// contain its own key, for the same reason as in sostituisci.
			Enumeration n = sostituisci.keys();
			StringBuffer stb = null;
			while(n.hasMoreElements()){
				String ck = (String)n.nextElement();
				String e = (String)sostituisci.get(ck);
				int i = 0;
				int j = ck.length();
				i = newPartenza.indexOf(ck);
				while(i > -1){
					stb = new StringBuffer(newPartenza);
					stb.delete(i, i+j);
					stb.insert(i, e);
					newPartenza = stb.toString();
					i = newPartenza.indexOf(ck);
				}
			} 
			
		generaHtml(o, parametro, newPartenza);		
	}	
	
	/**
	 * With a null parametro the template is written unchanged, so any DUMMY markers stay literal.
	 */
	private void generaHtml(BufferedOutputStream o, String parametro, String partenza) throws Exception{
		if(parametro != null){
			StringBuffer stb = new StringBuffer(partenza);
			int i = partenza.indexOf("DUMMY");
			String NewHtmlMemoria = null;
			int j=0;
			// The cap of 100 replacements stops the loop if parametro itself contains "DUMMY".
			while(i > -1 && j<100){
				stb.delete(i, i+5);
				stb.insert(i,parametro);
				NewHtmlMemoria = stb.toString();
				i = NewHtmlMemoria.indexOf("DUMMY");
				j++;
			}
			// NewHtmlMemoria stays null only when the template had no DUMMY at all.
			if(NewHtmlMemoria == null){
				LOG.debug("generaHtml(): [GPIsasServlet] WARNING il parametro DUMMY non esiste, pertanto non puo' essere sostituito con il cookie");
				NewHtmlMemoria = stb.toString();
			}
			o.write(NewHtmlMemoria.getBytes());
		}else{
			o.write(partenza.getBytes());
		}
	}
	
	/**
	 * Takes the text after the first "CN=". At least 17 characters must follow, or charAt throws.
	 * If the 17th is ':', the first 16 are returned. For the two listed issuer strings, the part
	 * before the first '/' is returned. Otherwise the text is cut at the first comma and the third
	 * '/' token is returned: "CN=SURNAME/NAME/CODE123,O=x" gives "CODE123".
	 */
	private String prendiCN(String c){
		if(c == null) return null;
		int pos = c.indexOf("CN=");
		if(pos < 0) return null;
		String CN = c.substring(pos+3);
		if(CN.charAt(16) == ':') return CN.substring(0,16);
		
		if( (c.indexOf("Issuer: CN=InfoCamere Servizi") > -1) || (c.indexOf("Issuer: CN=InfoCert Servizi di Certificazione") > -1)){
			StringTokenizer parti = new StringTokenizer(CN,"/");
			String DN = parti.nextToken();
			
			return DN;
		}
		CN = CN.substring(0,CN.indexOf(","));
		StringTokenizer parti = new StringTokenizer(CN,"/");
		String t = parti.nextToken();
		t = parti.nextToken();
		String DN = parti.nextToken();
		
		return DN;
	}
	
	/**
	 * whereConf is joined directly to the file names, so it must end with a separator. props
	 * supplies the "https" and "test_cf" keys read by realLoginDaMetodoGet. This needs sc, so
	 * inizializza must run first.
	 */
	public void readFileIntoMemory(String whereConf) throws Exception{
		InputStream infile = sc.getResourceAsStream(whereConf+"properties.inf");
		if(infile == null) LOG.info("readFileIntoMemory(): '"+whereConf+"properties.inf' non trovato!");
		props.load(infile);
		infile.close();

		String qualefile = props.getProperty("path_html");
		preparaHtml(whereConf+"sostituisci.inf");
	}
	
	protected String processaMetodiGetVector(HttpServletRequest req, String InvokeIsasEnv) throws Exception{
		return processaMetodiGetVector(req, InvokeIsasEnv, null);
	}
	
	/**
	 * Returns null when there is no cid parameter. It returns COOKIE_NOT_VALID when the lookup
	 * gives null or anything in the block throws, getCred included. Otherwise it returns getCred's
	 * connection string.
	 */
	protected String processaMetodiGetVector(HttpServletRequest req, String InvokeIsasEnv, String ipAddress) throws Exception{
		
		String ris = null;
		String cid = req.getParameter("cid");
		
		if(cid != null){
			try{
				Vector para = new Vector();
				para.add(cid);
				para.add(params4IdFactory);
				String [] c = (String [])util.invoke(InvokeIsasEnv, "lookupWithCidVector", para);
				if(c == null){
					ris = COOKIE_NOT_VALID;
					LOG.debug("processaMetodiGetVector(): lookupForCid ha restituito NULL!");
					return ris;
				}
				return getCred(c, ipAddress, InvokeIsasEnv);
			}catch(Exception ec){
				LOG.error("processaMetodiGetVector(): errore "+ec);
				ris = COOKIE_NOT_VALID;
				return ris;
			}
		}
		return ris;
	}
	
	
	
	protected String processaMetodiGet(HttpServletRequest req, String pathId, String InvokeIsasEnv) throws Exception{
		return processaMetodiGet(req, pathId, InvokeIsasEnv, null);
	}
	
	/**
	 * Same flow as processaMetodiGetVector, but it calls lookupWithCid with pathId instead of the
	 * factory parameters.
	 */
	protected String processaMetodiGet(HttpServletRequest req, String pathId, String InvokeIsasEnv, String ipAddress) throws Exception{
		
		LOG.debug("processaMetodiGet(..., '"+pathId+"', '"+InvokeIsasEnv+"')");
		String ris = null;
		String cid = req.getParameter("cid");
		if(cid != null){
			try{
				Vector para = new Vector();
				para.add(cid);
				para.add(pathId);
				String [] c = (String [])util.invoke(InvokeIsasEnv, "lookupWithCid", para);
				if(c == null){
					ris = COOKIE_NOT_VALID;
					LOG.debug("processaMetodiGetVector(): lookupForCid ha restituito NULL!");
					return ris;
				}
				return getCred(c, ipAddress, InvokeIsasEnv);
			}catch(Exception ec){
				LOG.error("processaMetodiGetVector(): errore "+ec);
				ris = COOKIE_NOT_VALID;
				return ris;
			}
		}
		return ris;
	}
	
	/**
	 * c must hold at least two strings; c[0] and c[1] are stored as a pair in the myLogin. The
	 * overloads without ipAddress pass null, so they call startConnectionWithLogin. A non-null
	 * address adds a second parameter and selects startConnectionWithLoginAddr.
	 */
	private String getCred(String[] c, String ipAddress, String InvokeIsasEnv) throws Exception{
		myLogin mylogin = new myLogin();
		mylogin.put(c[0], c[1]);
		
		//versione con ip address
		Vector params = new Vector();
		params.add(mylogin);
		String whoInvoke;
		if(ipAddress != null){
			params.add(ipAddress);
			whoInvoke = "startConnectionWithLoginAddr";
		}else{
			whoInvoke = "startConnectionWithLogin";
		}
		return (String)util.invoke(InvokeIsasEnv, whoInvoke, params);
	}
	
	
	
	/**
	 * Reads three objects from the stream. The first is discarded, the second is the method name,
	 * and the third is a Vector of arguments. "login" uses element 0 as the myLogin; "loginCookie"
	 * passes element 1. Returns true only when one of these was handled and a reply written.
	 */
	protected boolean processaMetodiPost(ObjectInputStream in, ObjectOutputStream out, String InvokeIsasEnv) throws Exception{
		boolean fatto = false;
		Object tmp = in.readObject();
		tmp = in.readObject();
		String metodo = (String)tmp;
		if(metodo.compareTo("login") == 0){
			tmp = in.readObject();
			myLogin mylogin = (myLogin)(((Vector)tmp).elementAt(0));
			
			Vector params = new Vector();
			params.add(mylogin);
			
			ISASUser u = (ISASUser)util.invoke(InvokeIsasEnv, "login", params);
			
			out.writeObject(u);
			fatto = true;
		}else if(metodo.compareTo("loginCookie") == 0){
                                tmp = in.readObject();
                        Vector params = new Vector();
                        params.add(((Vector)tmp).elementAt(1));
                        Vector u = (Vector)util.invoke(InvokeIsasEnv, "loginCookie", params);
                        out.writeObject(u);
                        fatto = true;
                }else{
			LOG.error("processaMetodiPost(): IsasServlet."+metodo+" sconosciuto!");
		}
		return fatto;
	}
	
	/**
	 * Absence of the container attribute raises CertificateException. An attribute that is not an
	 * array, or an empty array, gives null. Otherwise element 0 of the chain is returned.
	 */
	protected X509Certificate getCertificate(HttpServletRequest request) throws CertificateException, IOException{
		String cfStr = null;
		String dnOp = null;
		Object obj = request.getAttribute("javax.servlet.request.X509Certificate");
		if(obj != null){
			if(obj instanceof java.security.cert.X509Certificate[]) {
			  X509Certificate[] certifs = (X509Certificate[])obj;
			  int i;
			  for(i=0; i < certifs.length; i++) {
				  Object cert = certifs[i];
				  if(cert == null){
					  LOG.debug("getCertificate(): CERTIFICATO NULLO!");
					  cfStr = null;
				  }else if(cert instanceof X509Certificate){
					  cfStr = ((X509Certificate)cert).toString();
				  }
			  }
			  return certifs.length > 0 ? certifs[0] : null;
			}else{
				return null;
			}
		}else{
			LOG.debug("getCertificate(): CERTIFICATO ASSENTE!");
			throw new CertificateException("Certificato assente.\n<br> E' necessario identificarsi attraverso login e password o fornire un certificato X509 valido.");
		}
		
	}
	
	private String getLastName(String url){
		String nome = url.substring(url.lastIndexOf("/")+1);
		int dot = nome.indexOf(".");
		if(dot > -1) return nome.substring(0, dot);
		return nome;
		}
	
	protected String getMyUrl(HttpServletRequest req){
		String schema = req.getScheme();
		String uri = req.getRequestURI();
		String host = req.getHeader("host");
		// The query string is not included. The host part is whatever the Host header carries,
		// port included if sent.
		return schema+"://"+host+uri;
	}
	
    /**
     * Returns true if any of three files can be opened: the FileAsterLogin path (unless null or
     * the text "null") or either fixed path. The check hits the filesystem on every call, so
     * adding or removing a file takes effect without a restart. Open errors are ignored.
     */
    protected boolean isAsterLoginActive(){
		boolean isActive = false;
		
		//Cerchiamo il file indicato dall'init-parameter FileAsterLogin; se esiste, le richieste vanno solo via asterLogin
		FileReader myfr = null;
        try{
        	
        	String file = sc.getInitParameter("FileAsterLogin");
        	if(file != null && !file.equals("null")){
				myfr = new FileReader(file);
				myfr.close();
				LOG.debug("isAsterLoginActive(): GPIsasServlet: Solo accessi via ASTER LOGIN...");
				isActive = true;
        	}
        }catch(Exception e){}
		//Cerchiamo anche in /tmp il file appuser_only_aster_login
		try{
        	String file = "/tmp/appuser_only_aster_login";
        	if(file != null && !file.equals("null")){
				myfr = new FileReader(file);
				myfr.close();
				LOG.debug("isAsterLoginActive(): GPIsasServlet: Solo accessi via ASTER LOGIN...");
				isActive = true;
        	}
        }catch(Exception e){}
        try{
        	String file = "/home/appuser/appuser_only_aster_login";
        	if(file != null && !file.equals("null")){
				myfr = new FileReader(file);
				myfr.close();
				LOG.debug("isAsterLoginActive(): GPIsasServlet: Solo accessi via ASTER LOGIN...");
				isActive = true;
        	}
        }catch(Exception e){}
		return isActive;
	}
	
	
	public void outputErrorWithoutAster(HttpServletRequest req, BufferedOutputStream out) throws Exception{
		String ris = "<center>Impossibile accedere all'applicazione. <br/> Utilizzare <a href=\"/asterLogin/\">asterLogin</a></center>";
		// Any failure here, such as a missing resource making getResourceAsStream return null,
		// keeps the built-in message in ris.
		try{
			String qualeFile = sc.getInitParameter("FileHtmlErrore");
			if(qualeFile == null || qualeFile.equals("null")){
				qualeFile = "WEB-INF/erroreAsterLogin.htm";
			}
			
			ByteArrayOutputStream stb = new ByteArrayOutputStream();
			InputStream in = sc.getResourceAsStream(qualeFile);
			
			int NUM_BYTES = 500;
			byte [] dati = new byte[NUM_BYTES];
			int letti = 0;
			while ( (letti = in.read(dati, 0, NUM_BYTES)) != -1 ) {
				stb.write(dati, 0, letti);
			}
			in.close();
			
			ris = stb.toString();
		}catch(Exception e){}
		out.write(ris.getBytes());
	}
	
	public void loginDaMetodoGet(HttpServletRequest req, HttpServletResponse resp, BufferedOutputStream out , String InvokeIsas) throws ServletException, IOException{
		realLoginDaMetodoGet(req, resp, out, InvokeIsas, false);
	}
	
	public void loginDaMetodoGetVector(HttpServletRequest req, HttpServletResponse resp, BufferedOutputStream out , String InvokeIsas) throws ServletException, IOException{
		realLoginDaMetodoGet(req, resp, out, InvokeIsas, true);
	}
	
	private void realLoginDaMetodoGet(HttpServletRequest req, HttpServletResponse resp, BufferedOutputStream out , String InvokeIsas, boolean vettore) throws ServletException, IOException{
		String logString = null;
		//qui controlliamo se e' il caso di fare un login
	
//cerco cid, controllo se serve login, se si' faccio il login
		
	
		try{
			if(vettore){
				logString = processaMetodiGetVector(req, InvokeIsas);
			}else{
				logString = processaMetodiGet(req, pathCID, InvokeIsas);
			}
		}catch(Exception hy){
			LOG.error("realLoginDaMetodoGet(): processaMetodiGet "+hy);
		}
		
		resp.setContentType("text/html");
		// Only a null logString (no cid parameter) triggers the redirect page; COOKIE_NOT_VALID
		// does not. URIs ending in sinstab.html are exempt.
		if(logString == null && isAsterLoginActive() && !req.getRequestURI().endsWith(SINSTAB)){
//se c'e' aster login si forza l'accesso tramite quello
			try{
				outputErrorWithoutAster(req, out);
			}catch(Exception ee){
				LOG.error("realLoginDaMetodoGet(): outputErrorWithoutAster "+ee);
				ee.printStackTrace();
			}
			return;
		}
		
		
		boolean https = false;
		if(req.getScheme().equals("https")) https = true;
			// The "https" key only needs to exist; its value is not checked.
			if(props.getProperty("https") != null){ //https richiesto
				if(!https){
					String g = "<center>E' necessario connettersi via https!</center>";
					out.write(g.getBytes(), 0, g.length());
					return;
				}
			}
		
		
		
		
			// The certificate path runs when cid gave nothing or was rejected. testCert, if
			// configured, replaces the real certificate.
			if(logString == null || COOKIE_NOT_VALID.equals(logString)){
			try{
				Vector params = new Vector();
				if(testCert == null){
					params.add(getCertificate(req));
					logString = (String)util.invoke(InvokeIsas, "startConnectionWithCert", params); 
				}else{
					params.add(testCert);
					logString = (String)util.invoke(InvokeIsas, "startConnectionWithString", params); 
				}
			}catch(Exception ew){
				LOG.error("realLoginDaMetodoGet(): errore reperendo il certificato: "+ew);
			}
			}
			//Per simulare
			if(logString == null && props.getProperty("test_cf") != null){
				try{
					LOG.debug("realLoginDaMetodoGet(): Simula certificato... ");
					
					String tmp = props.getProperty("test_cf");
					Vector params = new Vector();
					
					params.add(tmp);
					logString = (String)util.invoke(InvokeIsas, "startConnectionWithString", params); 
					
				}catch(Exception ed){
					LOG.error("realLoginDaMetodoGet(): errore simulando reperimento cert: "+ed);
					ed.printStackTrace();
				}
			}
		
		try{
			outputLoginFile( https, req, logString, out, InvokeIsas);
		}catch(Exception dx){
			LOG.error("realLoginDaMetodoGet(): outputLoginFile "+dx);
			dx.printStackTrace();
		}
	}

	/**
	* 
	* @param https
	* @param req
	* @param logString
	* @param out
	* @param InvokeIsas 
	* @throws Exception
	*/	  
	public void outputLoginFile( boolean https, HttpServletRequest req, String logString, BufferedOutputStream out, String InvokeIsas) throws Exception{
		// With no login string the plain template is used even over https, and DUMMY markers are
		// left as they are.
		if(logString == null){
			try{
				generaHtmlConPath(out, null, HtmlMemoria, req, InvokeIsas);
			}catch(Exception sdx){
				LOG.error( "outputLoginFile(): generaHtmlConPath "+sdx);
				sdx.printStackTrace();
			}
		}else{
			try{
				// The https template is chosen from the request scheme computed by the caller.
				if(https){
					generaHtmlConPath(out, logString, HtmlMemoriaHttps, req, InvokeIsas);
				}else{
					generaHtmlConPath(out, logString, HtmlMemoria, req, InvokeIsas);
				}
			}catch(Exception le){
				LOG.error("outputLoginFile(): generaHtmlConPath " + le);
				le.printStackTrace();
			}
		}
	}	
  

}
