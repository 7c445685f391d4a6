/*
 * Runs one report job on its own thread. It picks a layout template, wraps it in a mergeDocument
 * placed in slot 3 of argv, and reflectively invokes keyName.methodName through GprsUtil to get
 * bytes. For PDF or RTF those bytes are rendered by a locally loaded FOP (0.20 or 0.94, found by
 * reflection), or sent to a remote batch service whose returned id becomes the session id. Callers
 * set sizes, FOP version and remote URLs before start(), then poll isFinished() and read
 * getFileGenerated(), getMessage(), isUrlInvoked() and getSessionId(). Failures are recorded as
 * text in msg rather than thrown.
 */
package it.pisa.seldelor.gprs2;

import it.pisa.seldelor.merge.mergeDocument;
import it.pisa.seldelor.util.LogFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

public class FileMaker extends Thread {
	/**
	 * Static, so it is shared by every instance and only the first run() in the JVM logs the
	 * startup line.
	 */
	private static boolean prima_esecuzione = true;
	protected final Log LOG = LogFactory.getLog(getClass());
	public static final String printParamLang = "LANG";

	private String keyName = "";
	private String methodName = "";
	private String filefo = "";
	/**
	 * Initial text kept when no setError call happens; callers read it through getMessage().
	 */
	private String msg = "Nessun errore";
	/**
	 * Decides the branch in run(): pdf and rtf go through FOP; "application/user" is merged like
	 * them, but its bytes are returned as they are and relabelled pdf; any other type is returned
	 * raw.
	 */
	private String fileType = "application/pdf";

	/**
	 * Printed in both LogFile lines of run(); set to -1 when a job is rejected for size, and to
	 * the remote service's returned id after a remote call.
	 */
	private int sessionId = 0;

	private boolean urlInvoked = false;

	private final Map remoteServiceURLs = new HashMap();

	private String jobSource = null;

	private String richiedente = null; // id della sessione HTTP che ha chiesto la stampa

	/**
	 * Index 2 must hold the Hashtable of print parameters (LANG is read from it), and index 3 is
	 * overwritten with the mergeDocument, so the vector needs at least four elements before
	 * start(); the whole vector is passed to util.invoke.
	 */
	private Vector argv;
	public String currDirPath = null;

	/**
	 * Null until local rendering completes or raw bytes are stored; it stays null after a remote
	 * call or a failure.
	 */
	private byte[] fileGenerated = null;
	private ServletContext sc = null;
	protected GprsUtil util = null;
	private String myType;

	private FopVersion fopVersion = null;

	private int minSize; // numero di byte oltre il quale si usa il servizio remoto (se disponibile)
	private int maxSize; // numero di byte di lunghezza massima del file .fo

	/**
	 * Guarded by the synchronized accessors and set true in run()'s finally on every exit path,
	 * early returns included, so pollers stop waiting even when the job fails.
	 */
	private boolean finished;

	public FileMaker(String keyName, String methodName, String filefo,
			Vector argv, String myType, ServletContext sc, GprsUtil util, String currDirPath) {
		finished = false;
		this.keyName = keyName;
		this.methodName = methodName;
		this.filefo = filefo;
		this.argv = argv;
		this.fileType = myType;
		this.sc = sc;
		this.util = util;
		this.currDirPath = currDirPath;
	}

	@SuppressWarnings("deprecation")
	public void run() {
		if (prima_esecuzione) {
			prima_esecuzione = false;
			LOG.info("FileMaker versione 2016/01/07");
		}

			LogFile.write(null, sessionId + "|" + 0  + "|" + keyName + "|" + methodName + "|" + argv  + "|");
		long startTime = System.currentTimeMillis();
		
		int tipoStampa = 0; // normale
		// tipoStampa is passed to mergeDocument: 1 for the FOP-style types, "application/user"
		// included, and 0 otherwise.
		if (fileType.equals("application/pdf") || fileType.equals("application/rtf") || fileType.equals("application/user")) {
			tipoStampa = 1; // stampa pdf o rtf con FOP
		}

		LOG.info("run(): " + keyName + "." + methodName + "(" + fileType + ")...");
		String nomeFileLingua = null;
		String filefoLingua = null;
		byte[] byteArrayRes;
		try {
			// ottengo un oggetto mergeDocument a partire dalla stringa per il
			// file xml
			try {
				// recupero il parametro per il multilinguismo
				Hashtable param = (Hashtable)argv.get(2);
				// Example: filefo "report.fo" with LANG "EN" gives lang "en" and filefoLingua
				// "report_en.fo"; a missing or blank LANG falls back to "it".
				String lang = (String)param.get(printParamLang);
				if (lang == null || lang.trim().equals(""))
					lang = "it";
				lang = lang.toLowerCase();
				// Rejecting separators and ".." keeps the language code from steering the lookup
				// into other directories; the exception lands in the catch below, so
				// nomeFileLingua stays null and only default templates are tried.
				if (lang.indexOf('/') >= 0 || lang.indexOf('\\') >= 0 || lang.indexOf("..") >= 0)
					throw new IllegalArgumentException("Parametro " + printParamLang + " non valido");
				// A filefo without a dot makes lastIndexOf return -1 and substring throw; that is
				// also caught below, so no language variant is tried.
				String filefo_nome = filefo.substring(0, filefo.lastIndexOf('.'));
				String filefo_est = filefo.substring(filefo.lastIndexOf('.'));
				filefoLingua = filefo_nome + "_" + lang + filefo_est;
				nomeFileLingua = currDirPath + filefoLingua;
			}
			catch (Exception ex) {
				LOG.warn("Non è stato possibile recuperare il parametro per il multilinguismo in fase di stampa");
			}
			mergeDocument mdoc;
			String nomeFile = currDirPath + filefo;
			// Lookup order: language file under currDirPath, then default file under currDirPath,
			// then language file in /WEB-INF/REPORT (checked through getRealPath), and finally the
			// default from /WEB-INF/REPORT as a resource stream, with no existence check.
			if (nomeFileLingua != null && existsFile(nomeFileLingua))
				mdoc = new mergeDocument(nomeFileLingua, tipoStampa);
			else if (existsFile(nomeFile))
				mdoc = new mergeDocument(nomeFile, tipoStampa);
			else if (filefoLingua != null && existsFile(sc.getRealPath("/WEB-INF/REPORT/" + filefoLingua)))
				mdoc = new mergeDocument(sc.getResourceAsStream("/WEB-INF/REPORT/" + filefoLingua), tipoStampa);
			else
				mdoc = new mergeDocument(sc.getResourceAsStream("/WEB-INF/REPORT/" + filefo), tipoStampa);

			mdoc.setPath(currDirPath);

			// The invoked method receives the template in slot 3 of argv.
			argv.setElementAt(mdoc, 3);
			
			// prima di invocare il metodo verifico che l'EJB sia esportato
			if (!util.isExported(keyName)) {
				// The export check runs before any invocation; on refusal only msg is set, and the
				// finally block still marks the job finished.
				setError("run(): Accesso ad EJB " + keyName + " non autorizzato");
				return;
			}

			try {
				// The cast sits inside the try, so a non-byte[] result is reported here as a
				// failed invocation, just like any Throwable from the call itself.
				byteArrayRes = (byte[])util.invoke(keyName, methodName, argv);
			} catch (Throwable e1) {
				setError("run(): invocazione EJB " + keyName + "." + methodName + "() fallita", e1);
				return;
			}

			if ("application/pdf".equals(fileType)||"application/rtf".equals(fileType)) {
				// la richiesta è per un file "application/pdf" oppure
				// "application/rtf" => devo attivare "Fop":
				//
				// - o "Fop" versione 0.20
				// - o "Fop" versione 0.94 (in proprio o richiesta invocazione url servizio remoto) :
				//   - se non invoco un url serivizo remoto => produco in proprio il file
				//   - altrimenti invoco il servizio remoto e ho concluso

				// invoco Fop attraverso l'url del servizio remoto
				// se la dimensione del file supera il minimo prestabilito
				// oppure se Fop non è disponibile in locale
				long docLength = byteArrayRes.length;
				// With maxSize left at its default 0, every PDF or RTF request is rejected, so
				// setMaxSize must be called before start(); a session id of -1 marks the
				// rejection.
				if (docLength > Integer.MAX_VALUE || docLength >= maxSize) {
					setError("Dimensione del file eccessiva (supera il massimo di " + maxSize + " bytes), richiesta rifiutata");
					setSessionId(-1);
					return;
				}

				// dimensione file .fo idonea, eseguo Fop:
				String remoteServiceURL = null;
				// Example: with minSize 100000, a 40000-byte result goes to local FOP if one is
				// present, while a 200000-byte result looks up a URL keyed by fopVersion (the null
				// key when no version is set); with no URL mapped, remoteServiceURL stays null and
				// local FOP is tried anyway.
				if (docLength <= minSize && haveFop(fopVersion)) {
					// file .fo piccolo e Fop disponibile in locale => niente servizio remoto
				} else {
					// - se non c'è un remoteServiceURL per tale fopVersion => Fop in proprio
					// - altrimenti invoco il servizio remoto
					remoteServiceURL = (String)remoteServiceURLs.get(fopVersion);
					if (remoteServiceURL != null) {
						// ho un remoteServiceURL per tale fopVersion => 
						// invoco il servizio remoto per eseguire Fop con versione == fopVersion
						if (fopVersion != null) {
							LOG.info("run(): richiesto FOP versione " + fopVersion + ", uso remoteServiceURL = " + remoteServiceURL);
						} else {
							LOG.info("run(): uso remoteServiceURL = " + remoteServiceURL);
						}
						invocaRemoteServiceUrl(remoteServiceURL, byteArrayRes);
					}
				}

				// se ancora non ho ottenuto il pdf cioè senza remoteServiceURL
				// eseguo Fop 0.20 o 0.94
				if (remoteServiceURL == null) {
					// Local rendering runs only when no remote URL was used; each failure kind
					// becomes msg text, and fileGenerated stays unset because the invoke methods
					// assign it only after rendering returns.
					ByteArrayOutputStream out = null;
					try {
						out = new ByteArrayOutputStream(); // così il limite è dato dalla memoria
						invocaFop(fopVersion, byteArrayRes, out);
					} catch (SecurityException fnf) {
						setError("Errore di sicurezza nel salvataggio del file pdf: ", fnf);
					} catch (IOException ioe) {
						setError("Errore di I/O nel salvataggio del file pdf: ", ioe);
					} catch (InvocationTargetException ite) {
						// Unwraps the reflective wrapper so msg shows the renderer's own
						// exception.
						setError("Errore nel rendering del file pdf: ", ite.getCause());
					} catch (Throwable e) {
						setError("Errore nel rendering del file pdf: ", e);
					}
				}
				// Drops the intermediate bytes; the result now lives only in fileGenerated or with
				// the remote service.
				byteArrayRes = null;
			} else {
				// file non 'pdf' e non 'rtf' (oppure 'user') => ritorno direttamente il byte[] ottenuto
				if ("application/user".equals(fileType))
					fileType = "application/pdf";
				// "application/user" has just been relabelled pdf, so getFileType reports pdf for
				// these bytes.
				fileGenerated = byteArrayRes;
				byteArrayRes = null;
			}

		}
		 catch (Throwable e) {
			setError("Errore in run(): ", e);
		} finally {
			// Set before the timing log, and that log's errors are swallowed, so a logging failure
			// cannot leave pollers waiting.
			setFinished(true);
			try {
				long stopTime = System.currentTimeMillis();
				long elapsedTime = stopTime - startTime;
				LogFile.write(null, sessionId + "|" + elapsedTime  + "|" + keyName + "|" + methodName + "|" + argv  + "|");
			} catch (Throwable e1) {
				// Ignore
			}
		}
	}

	/**
	 * Loads the SOAP client by name, so it is needed only when this path runs. It sets the
	 * endpoint, sends the FO bytes plus jobSource (suffixed "##RTF##" for RTF), stores the
	 * returned Integer as the session id and flags urlInvoked. jobSource must be non-null here,
	 * because its class is used to look up the remote method. Reflection errors propagate to
	 * run()'s outer catch.
	 */
	private void invocaRemoteServiceUrl(String remoteServiceURL, byte[] byteArrayRes) throws Exception {
		final String classNamePrefix = "it.pisa.seldelor.batch.soap.stub";
		Class batchClientClass = Class.forName(classNamePrefix + ".BatchSOAPClient");
		Object batchClientInstance = batchClientClass.newInstance();

		Object[] arguments1 = new Object[1];
		arguments1[0] = remoteServiceURL;

		Method setEndPoint = batchClientClass.getMethod("setBatchEndPointAddress", new Class[] {remoteServiceURL.getClass()});
		setEndPoint.invoke(batchClientInstance, arguments1);

		String tempStringInfo = jobSource;
		if (fileType != null && fileType.equals("application/rtf")) {
			tempStringInfo += "##RTF##"; 
		}

		Object[] arguments2 = new Object[2];
		arguments2[0] = byteArrayRes;
		arguments2[1] = tempStringInfo;

		Method requestService = batchClientClass.getMethod("requestBatchRemoteService", new Class[] {byteArrayRes.getClass(), tempStringInfo.getClass()});
		Integer returned = (Integer) requestService.invoke(batchClientInstance, arguments2);

		setSessionId(returned.intValue());
		urlInvoked = true;
	}

	/**
	 * A null version accepts either FOP; any other enum value throws, which run()'s outer catch
	 * records.
	 */
	private boolean haveFop(FopVersion fopVersion) {
		if (fopVersion == null) {
			return haveFop020() || haveFop094();
		}
		if (fopVersion == FopVersion.FOP_020)
			return haveFop020();
		if (fopVersion == FopVersion.FOP_094)
			return haveFop094();
		throw new IllegalArgumentException("Richiesta la versione di FOP '" + fopVersion + "' non supportata da FileMaker");
	}

	/**
	 * Any Throwable, including a missing class or constructor, counts as FOP 0.20 being absent.
	 */
	public static boolean haveFop020() {
		try {
			Class classe = Class.forName("org.apache.fop.apps.Driver");
			// FOP 0.20 is detected by its Driver(InputSource, OutputStream) constructor.
			classe.getConstructor(new Class[] {InputSource.class,
											   OutputStream.class});
		} catch (Throwable ex) {
			return false;
		}
		return true;
	}

	/**
	 * FOP 0.94 counts as present when FopFactory loads and exposes a no-argument newInstance
	 * method.
	 */
	public static boolean haveFop094() {
		try {
			Class fopFactoryClass = Class.forName("org.apache.fop.apps.FopFactory");
			fopFactoryClass.getMethod("newInstance", new Class[] {});
		} catch (Throwable ex) {
			return false;
		}
		return true;
	}

	/**
	 * A null version prefers 0.20 and falls back to 0.94 without checking it first; an explicit
	 * version is tried even when detection fails, so a missing class surfaces as an exception in
	 * run().
	 */
	private void invocaFop(FopVersion fopVersion, byte[] byteArrayRes, ByteArrayOutputStream out) throws Exception {
		if (fopVersion == null) {
			if (haveFop020()) {
				invocaFop020(byteArrayRes, out);
			} else {
				LOG.info("FOP 0.20 non disponibile, provo ad usare FOP 0.94...");
				invocaFop094(byteArrayRes, out);
			}
		} else if (fopVersion == FopVersion.FOP_020) { // uso Fop 0.20
			if (! haveFop020()) {
				LOG.warn("Richiesto FOP " + fopVersion + ", ma non sembra disponibile su questa procedura. provo lo stesso...");
			}
			invocaFop020(byteArrayRes, out);
		} else if (fopVersion == FopVersion.FOP_094) { // uso Fop 0.94
			if (! haveFop094()) {
				LOG.warn("Richiesto FOP " + fopVersion + ", ma non sembra disponibile su questa procedura. provo lo stesso...");
			}
			invocaFop094(byteArrayRes, out);
		} else {
			throw new IllegalArgumentException("Richiesta la versione di FOP '" + fopVersion + "' non supportata da FileMaker");
		}
	}

	/**
	 * The Driver reads FO from the InputSource and writes into out during run(); fileGenerated is
	 * assigned only if run() returns normally.
	 */
	private void invocaFop020(byte[] byteArrayRes, ByteArrayOutputStream out) throws Exception {
		Class driverClass = Class.forName("org.apache.fop.apps.Driver");
		Constructor costr = driverClass.getConstructor(new Class[] {InputSource.class,
				OutputStream.class});

		Object istanza = costr.newInstance(new Object[] { new InputSource(new ByteArrayInputStream(byteArrayRes)), out });

		Method run = driverClass.getMethod("run", new Class[] {});
		run.invoke(istanza, new Object[] {});
		fileGenerated = out.toByteArray();
	}

	private void invocaFop094(byte[] byteArrayRes, ByteArrayOutputStream out) throws Exception {
		Class fopFactoryClass = Class.forName("org.apache.fop.apps.FopFactory");
		Object fopFactory = fopFactoryClass.getMethod("newInstance", new Class[] {}).invoke(null, new Object[] {});

		Source src = new StreamSource(new ByteArrayInputStream(byteArrayRes));

		// Errors during 0.94 rendering are logged and rethrown to run(), which records them in msg.
		// The generated bytes are stored only when rendering completes.
		try {
			if (ReportRouterServlet.configFop094DirPath != null) {
				// The directory path is joined to the file name directly, so configFop094DirPath
				// needs a trailing separator; the config is applied only when that path exists and
				// is a regular file.
				final String configFilePath = ReportRouterServlet.configFop094DirPath + "userconfig094.xml";
				File fileConfig = new File(configFilePath);
				if (fileConfig.exists() && ! fileConfig.isDirectory()) {
					DefaultConfigurationBuilder cfgBuilder = new DefaultConfigurationBuilder();
					Configuration cfg = cfgBuilder.buildFromFile(fileConfig);
					Method setUserConfigMethod = fopFactoryClass.getMethod("setUserConfig", new Class[] {Configuration.class});
					setUserConfigMethod.invoke(fopFactory, new Object[] {cfg});
					LOG.info("########## OK impostata configurazione in: " + configFilePath);
				}
			}

			Method newFopMethod = fopFactoryClass.getMethod("newFop", new Class[] {String.class,
				OutputStream.class});
			// fileType is passed as FOP's output MIME type, so the same path renders either PDF or
			// RTF.
			Object fopObject = newFopMethod.invoke(fopFactory, new Object[] {fileType, out});

		    // Setup XSLT
		    TransformerFactory xslFactory = TransformerFactory.newInstance();
		    // An identity transformer with no stylesheet only streams the FO document as SAX
		    // events into FOP's handler.
		    Transformer transformer = xslFactory.newTransformer();
		    
		    Method defHandlerMethod = Class.forName("org.apache.fop.apps.Fop").getMethod("getDefaultHandler", new Class[] {});
		    ContentHandler defHandler = (ContentHandler)defHandlerMethod.invoke(fopObject, new Object[] {});
		    Result res = new SAXResult(defHandler);

		    // Start XSLT transformation and FOP processing
			transformer.transform(src, res);
		} catch (Exception ex) {
			LOG.error("ERRORE: " + ex.getMessage());
			throw ex;
		} finally {
			// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray below
			// still returns the rendered bytes.
			out.close();
		}
		fileGenerated = out.toByteArray();
	}

	// Verifica l'esistenza del file
	private boolean existsFile(String nomeFile) {
		try {
			// sc.getRealPath can return null, and new File(null) throws NullPointerException; that
			// is caught and reported as "not found".
			return new File(nomeFile).exists();
		} catch (Throwable e) {
			return false;
		}
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	/**
	 * Private; only run() sets it, from its finally block.
	 */
	private synchronized void setFinished(boolean fin) {
		finished = fin;
	}

	/**
	 * Writes the same sessionId that both LogFile lines in run() print.
	 */
	public void setIdStampa(int id) {
		sessionId = id;
	}

	// Restituisce un riferimento al file generato dal merge tra i dati e il
	// file .fo
	public synchronized byte[] getFileGenerated() {
		// Null until rendering succeeds or raw bytes are stored; it stays null for remote or
		// failed jobs.
		return fileGenerated;
	}

	// Restituisce l'eventuale messaggio d'errore
	public String getMessage() {
		return msg;
	}

	public String getKeyName() {
		return keyName;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String type) {
		fileType = type;
	}

	// l'url del servizio remoto batch per l'invocazione di 'Fop'
	public String getRemoteServiceURL() {
		// HashMap accepts a null key; that entry is the URL run() uses when fopVersion was never
		// set.
		return (String)remoteServiceURLs.get(null);
	}
	public void setRemoteServiceURL(String remoteServiceURL) {
		// nessuna versione specificata
		remoteServiceURLs.put(null, remoteServiceURL);
	}

	// l'url del servizio remoto batch per l'invocazione di 'Fop'
	public String getRemoteServiceURL(FopVersion fopVersion) {
		return (String)remoteServiceURLs.get(fopVersion);
	}
	public void setRemoteServiceURL(FopVersion fopVersion, String remoteServiceURL) {
		remoteServiceURLs.put(fopVersion, remoteServiceURL);
	}
	/**
	 * Copies the entries on top of the existing ones, which are kept; keys must be FopVersion or
	 * null and values String, otherwise the casts throw ClassCastException.
	 */
	public void setRemoteServiceURLs(Map remoteServiceURLs) {
		for (Iterator iter = remoteServiceURLs.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry)iter.next();
			FopVersion fopVersion = (FopVersion)entry.getKey();
			String remoteServiceURL = (String)entry.getValue();
			this.remoteServiceURLs.put(fopVersion, remoteServiceURL);
		}
	}

	public synchronized int getSessionId() {
		return sessionId;
	}

	public synchronized void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public FopVersion getFopVersion() {
		return fopVersion;
	}
	public void setFopVersion(FopVersion fopVersion) {
		this.fopVersion = fopVersion;
	}

	public static FopVersion findFopVersion(String fopVersionLabel) {
		return FopVersion.find(fopVersionLabel);
	}

	public int getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getMinSize() {
		return minSize;
	}
	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	/**
	 * True only after the remote service returned an id; fileGenerated is then left null.
	 */
	public synchronized boolean isUrlInvoked() {
		return urlInvoked;
	}

	public String getJobSource() {
		return jobSource;
	}
	public void setJobSource(String jobSource) {
		this.jobSource = jobSource;
	}

	public String getRichiedente() {
		return richiedente;
	}
	public void setRichiedente(String richiedente) {
		this.richiedente = richiedente;
	}

	private void setError(String msg) {
		this.msg = msg;
	}

	/**
	 * msg becomes the prefix, then t.getMessage() on the same line (printed as "null" when
	 * absent), then the full stack trace; this is why callers pass prefixes ending in ": ".
	 */
	private void setError(String msg, Throwable t) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(out);

		p.print(msg);
		p.println(t.getMessage());
		t.printStackTrace(p);
		p.flush();
		this.msg = out.toString();
	}

}
