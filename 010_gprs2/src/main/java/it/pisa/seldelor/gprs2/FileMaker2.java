/*
 * Runs one report job on its own thread. It fills a template (a language-specific file first) into
 * a mergeDocument and passes it through util.invoke to a business method that returns bytes. PDF
 * and RTF results are rendered by FOP, either locally through reflection or by submitting the job
 * to a remote rendering service; other types are stored as returned. Each outcome is reported to
 * JOBEJB through setDocument or setError. Pollers read the result through getFileGenerated,
 * getMessage and isFinished. Session id, size limits, FOP version and remote URLs must be set
 * before start, because run reads them.
 */
package it.pisa.seldelor.gprs2;

import it.pisa.seldelor.merge.mergeDocument;
import it.pisa.seldelor.profile2.myLogin;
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
import java.net.HttpURLConnection;
import java.net.URL;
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

/**
 * Each instance serves a single job; the synchronized getters let other threads poll its state
 * while run executes.
 */
public class FileMaker2 extends Thread {

	/**
	 * Static, so the version banner is logged only by the first instance to run after the class is
	 * loaded.
	 */
	private static boolean prima_esecuzione = true;
	protected final Log LOG = LogFactory.getLog(getClass());

	/**
	 * Key looked up in the parameter Hashtable at argv index 2 to pick the template language.
	 */
	public static final String printParamLang = "LANG";

	private String keyName = "";

	private String methodName = "";

	private String filefo = "";

	/**
	 * Stays at this default unless setError replaces it; getMessage returns it.
	 */
	private String msg = "Nessun errore";

	/**
	 * Replaced by the constructor's myType. It chooses the rendering path and is also the output
	 * format handed to FOP newFop.
	 */
	private String fileType = "application/pdf";

	/**
	 * Job id used in the timing log, in the remote job_id parameter and in every JOBEJB call. It
	 * is set to -1 when a document is rejected for size.
	 */
	private int sessionId = 0;

	private boolean urlInvoked = false;

	/**
	 * Keys are FopVersion values or null; null is the default slot used by the one-argument
	 * setter. run looks up this.fopVersion, so with no version set only the null entry is
	 * consulted.
	 */
	private final Map remoteServiceURLs = new HashMap();

	private String jobSource = null;

	/**
	 * Expected layout: indexes 0 and 1 are the login pair, index 2 is the parameter Hashtable, and
	 * index 3 is replaced by the mergeDocument before the invoke.
	 */
	private Vector argv;
	public String currDirPath = null;
	/**
	 * Filled by local FOP rendering or by a direct copy of the result. It stays null when the job
	 * goes to the remote service or fails.
	 */
	private byte[] fileGenerated = null;
	private ServletContext sc;
	protected GprsUtil util = null;

	private String myType;

	/**
	 * Null means use whatever FOP is present, preferring 0.20.
	 */
	private FopVersion fopVersion = null;

	/**
	 * Documents larger than this are sent to the remote service when a URL exists for the version.
	 */
	private int minSize;

	/**
	 * Documents at or above this size are refused. If left at 0, every PDF/RTF result is refused,
	 * since any length is >= 0.
	 */
	private int maxSize;

	/**
	 * Written only at the end of run and read through synchronized accessors, so other threads see
	 * the update.
	 */
	private boolean finished = false;
	
	// oggetto di tipo myLogin da usare nelle chiamate al BL
	private myLogin mylogin = null;
	
	/**
	 * Pure delegation to FopVersion.find.
	 */
	public static FopVersion findFopVersion(String versionName) {
		return FopVersion.find(versionName);
	} /* Fine findFopVersion. */

	/**
	 * argv must hold Strings at indexes 0 and 1, which become the myLogin entry used in JOBEJB
	 * calls. A shorter vector or a non-String element makes construction throw.
	 */
	public FileMaker2(String keyName, String methodName, String filefo,
			Vector argv, String myType, ServletContext sc, GprsUtil util,
			String currDirPath) {
		this.keyName = keyName;
		this.methodName = methodName;
		this.filefo = filefo;
		this.argv = argv;
		this.fileType = myType;
		this.sc = sc;
		this.util = util;
		this.currDirPath = currDirPath;
		mylogin = new myLogin();
		mylogin.put((String)argv.elementAt(0), (String)argv.elementAt(1));
	} /* Fine FileMaker2. */

	/**
	 * Finds the template, calls the business method and either stores its bytes or renders them.
	 * It reports the result to JOBEJB and always sets finished and writes the elapsed time, even
	 * after an early return.
	 */
	public void run() {
		if (prima_esecuzione) {
			prima_esecuzione = false;
			LOG.info("FileMaker2 versione 2016/01/07");
		}

		// Scrittura su log per iniziare a misurare il tempo della stampa/report.
        LogFile.write(null,
        			new StringBuffer()
        					.append(this.sessionId).append("|")
        					.append(0).append("|")      // 0 perché inizio a misurare il tempo
        					.append(this.keyName).append("|")
        					.append(this.methodName).append("|")
        					.append(this.argv).append("|")
        					.toString()
        );

		long startTime = System.currentTimeMillis();

		// 1 for pdf, rtf and user output, 0 otherwise; the value is passed to mergeDocument.
		int tipoStampa = 0;
		// Determina che tipo di stampa viene prodotta
		if (this.fileType.equals("application/pdf") ||
		    this.fileType.equals("application/rtf") ||
		    this.fileType.equals("application/user")
		) {
			tipoStampa = 1;
		} /* Fine if. */
		this.LOG.info(new StringBuffer("run(): ").append(keyName).append(".").append(methodName).append("(").append(fileType).append(")...").toString());

		String nomeFileLingua = null;
		String filefoLingua = null;

		try {
			try {
				try {
					// recupera la lingua dai parametri della stampa
					Hashtable param = (Hashtable) this.argv.get(2);

					String lang = (String)param.get(printParamLang);
					if(lang==null || lang.trim().equals("")){
						lang = "it";
					}
					lang = lang.toLowerCase();
					// A language containing a path separator is refused, so the derived name stays
					// a plain file name within currDirPath.
					if (lang.indexOf('/') >= 0 || lang.indexOf('\\') >= 0 || lang.indexOf(File.separatorChar) >= 0) {
						this.LOG.warn("Parametro lingua non valido per la stampa: " + lang);
					} else {
						// Example: filefo "fattura.fo" with LANG "EN" gives filefoLingua
						// "fattura_en.fo", looked up as currDirPath + "fattura_en.fo".
						String filefo_nome = this.filefo.substring(0, this.filefo.lastIndexOf('.'));
						String filefo_est  = this.filefo.substring(this.filefo.lastIndexOf('.'));
						filefoLingua = filefo_nome +"_"+ lang + filefo_est;
						nomeFileLingua = currDirPath + filefoLingua;
					}
				} catch(Exception ex) {
				   this.LOG.warn("Non è stato possibile recuperare il parametro per il multilinguismo in fase di stampa");
				}

				String nomeFile = currDirPath + filefo;
				//argv sarebbe il vettore in cui si trovano i parametri in input alla funzione

				// prima il file nella lingua richiesta, poi quello senza lingua, infine le risorse in /WEB-INF/REPORT/
				mergeDocument mdoc = null;
				// Lookup order: the language file in currDirPath, then the plain file there, then
				// the language resource under /WEB-INF/REPORT/ (checked through getRealPath). The
				// plain resource is the last branch and is opened without an existence check.
				if (nomeFileLingua != null && existsFile(nomeFileLingua)) {
					mdoc = new mergeDocument(nomeFileLingua, tipoStampa);
				} else if (existsFile(nomeFile)) {
					mdoc = new mergeDocument(nomeFile, tipoStampa);
				} else if (filefoLingua != null && existsFile(sc.getRealPath("/WEB-INF/REPORT/" + filefoLingua))) {
					mdoc = new mergeDocument(sc.getResourceAsStream("/WEB-INF/REPORT/" + filefoLingua), tipoStampa);
				} else {
					mdoc = new mergeDocument(sc.getResourceAsStream("/WEB-INF/REPORT/" + filefo), tipoStampa);
				} /* Fine else. */
				// currDirPath is set even when the template came from a resource stream.
				mdoc.setPath(currDirPath);
				// sostituisce il nome del file formattato con il suo contenuto (altrimenti, mdoc = new mergeDocument(nomeFile)).
				argv.setElementAt(mdoc,3);
				byte [] byteArrayRes = null;
				// Only exported keys may be invoked. Otherwise the error is recorded,
				// fileGenerated stays null, and the finally block still marks the job finished.
				if (! util.isExported(keyName)) {
					setError("run(): Accesso ad EJB "+keyName+" non autorizzato");
				} else {
					try {
						// chiama il reporting
						byteArrayRes = (byte[]) util.invoke(keyName, methodName, argv);
					} catch (Throwable e) {
						// The return still runs the finally block, so finished is set and the
						// elapsed time is logged.
						setError("run(): invocazione EJB "+keyName+"."+methodName+"() fallita",e);
						return;
					}
					// Only pdf and rtf are rendered. "application/user" takes the else branch, and
					// its bytes are stored as returned.
					if ("application/pdf".equals(this.fileType) || "application/rtf".equals(this.fileType)) {
						long docLength = byteArrayRes.length;
						LOG.debug("FileMaker2.run(): document size/min/max = "+docLength+"/"+this.minSize+"/"+this.maxSize);
						// setError runs first so JOBEJB receives the real id. The id is then set
						// to -1, which is what the closing timing line shows.
						if (docLength > Integer.MAX_VALUE || docLength >= maxSize) {
							setError("Dimensione del file eccessiva (supera il massimo di "+maxSize+" bytes), richiesta rifiutata");
							setSessionId(-1);
							return;
						}
						String remoteServiceURL = null;
						// Example: with minSize 100000, a 250000-byte document goes remote. If no
						// URL is mapped for the version, it falls back to local FOP regardless of
						// size. An unsupported version makes haveFop throw, and the outer catch
						// reports it.
						if (docLength > minSize || !haveFop(this.fopVersion)) {
							LOG.info("run(): remoteServiceURLs="+this.remoteServiceURLs);
							remoteServiceURL = (String) remoteServiceURLs.get(this.fopVersion);
							if (remoteServiceURL != null) {
								if (this.fopVersion != null) {
									LOG.info("run(): richiesto FOP versione "+this.fopVersion+", uso remoteServiceURL = "+remoteServiceURL);
								} else {
									LOG.info("run(): uso remoteServiceURL = "+remoteServiceURL);
								}
								LOG.info("run(): remoteServiceURL="+remoteServiceURL);
								// The FO bytes are stored on the job with status "rendering"
								// before the service is called with only the job id. fileGenerated
								// stays null on this path.
								this.setJobDocument("rendering",byteArrayRes);
								// A non-200 answer throws out to the outer catch, which records
								// the error.
								invocaRemoteServiceUrl(remoteServiceURL,byteArrayRes);
							}
						}
						if (remoteServiceURL == null) {
							try {
								ByteArrayOutputStream out = new ByteArrayOutputStream();
								// invocaFop stores the rendered bytes in fileGenerated, which is
								// then sent with status "ready".
								invocaFop(fopVersion,byteArrayRes,out);
								this.setJobDocument("ready",fileGenerated);
							} catch (SecurityException ex) {
								setError("Errore di sicurezza nel salvataggio del file pdf: ",ex);
								return;
							} catch (IOException ex) {
								setError("Errore di I/O nel salvataggio del file pdf: ",ex);
								return;
							} catch (InvocationTargetException ex) {
								// The reflective wrapper is unwrapped so the message carries the
								// renderer's own error.
								setError("Errore nel rendering del file pdf: ",ex.getCause());
								return;
							} catch (Throwable ex) {
								setError("Errore nel rendering del file pdf: ",ex);
								return;
							}
						}
					} else {
						if ("application/user".equals(fileType)) {
							// From here on callers reading getFileType see "application/pdf".
							fileType = "application/pdf";
						}
						fileGenerated = byteArrayRes;
						// Only the local reference is dropped; fileGenerated still points to the
						// same array.
						byteArrayRes = null;
						this.setJobDocument("ready",fileGenerated);
					}
				}
			} catch(Throwable ex) {
				setError("Errore in run(): ",ex);
				return;
			}
		}  finally {
			// Set before the timing log, and reached on every exit path including the early
			// returns.
			this.setFinished(true);
			// mette nel log il tempo impiegato per generare la stampa/report.
			try {
				long stopTime = System.currentTimeMillis();

				long elapsedTime = stopTime - startTime;

		        LogFile.write(null,
	    					new StringBuffer()
	    							.append(this.sessionId).append("|")
	    							.append(elapsedTime).append("|")
	    							.append(this.keyName).append("|")
	    							.append(this.methodName).append("|")
	    							.append(this.argv).append("|")
	    							.toString()
		        );
			} catch (Throwable ex) {}
		}
	}

	/**
	 * The job is submitted with a plain GET carrying only job_type and job_id, and the body is not
	 * read. A non-200 code is logged and thrown as an IOException.
	 */
	private void invocaRemoteServiceUrl(String remoteServiceURL, byte[] byteArrayRes) throws Exception {
        // For session 42 this gives remoteServiceURL + "?job_type=submit&job_id=42", so the
        // configured URL must not carry its own query string.
        String sUrl = new StringBuffer(remoteServiceURL)
        .append("?job_type=submit&job_id=").append(this.sessionId)
        .toString();
        LOG.info(new StringBuffer("invocaRemoteServiceUrl(")
        .append(this.sessionId)
        .append("): ")
        .append(sUrl)
        .toString());
        URL url = new URL(sUrl);
        HttpURLConnection uConn = (HttpURLConnection) url.openConnection();
        int code;
        try {
            code = uConn.getResponseCode();
        } finally {
            // Disconnecting in finally releases the connection even when reading the response code
            // throws.
            uConn.disconnect();
        }
        LOG.debug(new StringBuffer("invocaRemoteServiceUrl(")
                .append(this.sessionId)
                .append("): FATTO! code=")
                .append(code)
                .toString());
        if (code != HttpURLConnection.HTTP_OK) {
            this.LOG.error(new StringBuffer("invocaRemoteServiceUrl(")
                    .append(this.sessionId)
                    .append("): ERRORE ")
                    .append(code)
                    .append(" invoking ")
                    .append(sUrl)
                    .toString());
            throw new IOException("invocaRemoteServiceUrl(" + this.sessionId + "): ERRORE " + code + " invoking " + sUrl);
        }
	}

	/**
	 * Null accepts either FOP version. A version other than FOP_020 or FOP_094 throws instead of
	 * returning false.
	 */
	private boolean haveFop(FopVersion version) {
		if (version == null) {
			if (haveFop020() || haveFop094()) return true;
			return false;
		}
		if (version == FopVersion.FOP_020) {
			return haveFop020();
		}
		if (version == FopVersion.FOP_094) {
			return haveFop094();
		}
		throw new IllegalArgumentException("Richiesta la versione di FOP '"+version+"' non supportata da FileMaker2");
	}

	/**
	 * Detects FOP 0.20 by the presence of the Driver(InputSource, OutputStream) constructor. Any
	 * Throwable, including class-loading errors, counts as absent.
	 */
	public static boolean haveFop020() {
		try {
			Class driverClass = Class.forName("org.apache.fop.apps.Driver");
			Class[] paramTypes = new Class[2];
			paramTypes[0] = InputSource.class;
			paramTypes[1] = OutputStream.class;
			driverClass.getConstructor(paramTypes);
			// trovato
			return true;
		} catch (Throwable ex) {
			return false;
		}
	}

	/**
	 * Detects FOP 0.94 or later by the static no-argument FopFactory.newInstance.
	 */
	public static boolean haveFop094() {
		try {
			Class fopFactoryClass = Class.forName("org.apache.fop.apps.FopFactory");
			fopFactoryClass.getMethod("newInstance",(Class[])null);
			// trovato (FOP >= v.0.94)
			return true;
		} catch (Throwable ex) {
			return false;
		}
	}

	/**
	 * With no version, 0.20 is used if present; otherwise 0.94 is called without a check. An
	 * explicit version is attempted even when its probe fails, so the failure then comes from the
	 * reflective call itself.
	 */
	private void invocaFop(FopVersion version, byte[] byteArrayRes, ByteArrayOutputStream out) throws Exception {
		if (version == null) {
			if (haveFop020()) {
				invocaFop020(byteArrayRes,out);
			} else {
				LOG.info("FOP 0.20 non disponibile, provo ad usare FOP 0.94...");
				invocaFop094(byteArrayRes,out);
			}
		} else if (version == FopVersion.FOP_020) {
			if (!haveFop020()) {
				this.LOG.warn("Richiesto FOP "+version+", ma non sembra disponibile su questa procedura. provo lo stesso...");
			}
			invocaFop020(byteArrayRes,out);
		} else if (version == FopVersion.FOP_094) {
			if (!haveFop094()) {
				this.LOG.warn("Richiesto FOP "+version+", ma non sembra disponibile su questa procedura. provo lo stesso...");
			}
			invocaFop094(byteArrayRes,out);
		} else {
			throw new IllegalArgumentException("Richiesta la versione di FOP '"+version+"' non supportata da FileMaker2");
		}
	}

	/**
	 * Driver(input, out).run() writes the document into out. fileGenerated is assigned only after
	 * run returns, so a failure leaves it unchanged.
	 */
	private void invocaFop020(byte[] byteArrayRes, ByteArrayOutputStream out) throws Exception {
		Class driverClass = Class.forName("org.apache.fop.apps.Driver");
		Class[] paramTypes = new Class[2];
		paramTypes[0] = InputSource.class;
		paramTypes[1] = OutputStream.class;
		Constructor costr = driverClass.getConstructor(paramTypes);
		Object istanza = costr.newInstance(new InputSource(new ByteArrayInputStream(byteArrayRes)), out);
		Method runMethod = driverClass.getMethod("run",(Class[])null);
		runMethod.invoke(istanza,(Object[])null);
		this.fileGenerated = out.toByteArray();
	}

	/**
	 * Failures inside the try are logged and rethrown, and the finally still stores whatever
	 * bytes were written, possibly none. run then reports the error.
	 */
	private void invocaFop094(byte[] byteArrayRes, ByteArrayOutputStream out) throws Exception {
		// Every FOP type is reached by reflection, so this class references no FOP class directly.
		Class fopFactoryClass = Class.forName("org.apache.fop.apps.FopFactory");
		Method newFactoryMethod = fopFactoryClass.getMethod("newInstance",(Class[])null);
		Object fopFactory = newFactoryMethod.invoke(null,(Object[])null);
		Source src = new StreamSource(new ByteArrayInputStream(byteArrayRes));
		try {
			// imposta la configurazione utente, se presente
			if (Report2RouterServlet.configFop094DirPath != null) {
				// The file name is appended directly, so configFop094DirPath must end with a
				// separator. The configuration is applied only when the file exists and is not a
				// directory.
				String configFilePath = Report2RouterServlet.configFop094DirPath + "userconfig094.xml";
				File fileConfig = new File(configFilePath);
				if (fileConfig.exists() && !fileConfig.isDirectory()) {
					DefaultConfigurationBuilder cfgBuilder = new DefaultConfigurationBuilder();
					Configuration cfg = cfgBuilder.buildFromFile(fileConfig);
					Class[] cs = new Class[1];
					cs[0] = Configuration.class;
					Method setUserConfigMethod = fopFactoryClass.getMethod("setUserConfig",cs);
					setUserConfigMethod.invoke(fopFactory,new Object[] { cfg });
					LOG.info(new StringBuffer("########## OK impostata configurazione in: ").append(configFilePath).toString());
				}
			}
			Class[] cs = new Class[2];
			cs[0] = String.class;
			cs[1] = OutputStream.class;
			Method newFopMethod = fopFactoryClass.getMethod("newFop",cs);
			// fileType becomes the output format, e.g. "application/rtf" makes FOP write RTF into
			// out.
			Object fopObject = newFopMethod.invoke(fopFactory,new Object[] { fileType, out });

			TransformerFactory xslFactory = TransformerFactory.newInstance();

			// An identity transformer: it replays the FO input as SAX events into FOP's default
			// handler, which writes the output to out.
			Transformer transformer = xslFactory.newTransformer();

			//getDefaultHandler
			Class fopClass = Class.forName("org.apache.fop.apps.Fop");
			Method defHandlerMethod = fopClass.getMethod("getDefaultHandler",(Class[])null);
			ContentHandler defHandler = (ContentHandler) defHandlerMethod.invoke(fopObject,(Object[])null);
			Result res = new SAXResult(defHandler);

			transformer.transform(src, res);

		} catch (Exception ex) {
			this.LOG.error(new StringBuffer("ERRORE: ").append(ex.getMessage()).toString());
			throw ex;
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
			// everything written, even after an exception.
			out.close();
			this.fileGenerated = out.toByteArray();
		}
	}

	/**
	 * A null name, for instance from getRealPath when the resource has no file-system path, makes
	 * the File constructor throw. That is caught and reported as false.
	 */
	private boolean existsFile(String nomeFile) {
		try {
			return new File(nomeFile).exists();
		} catch (Throwable ex) {
			return false;
		}
	}

	public synchronized boolean isFinished() {
		return this.finished;
	}

	private synchronized void setFinished(boolean fin) {
		this.finished = fin;
	}

	/**
	 * Writes the same field as setSessionId but without taking the lock.
	 */
	public void setIdStampa(int id) {
		this.sessionId = id;
	}

	public synchronized byte [] getFileGenerated() {
		return this.fileGenerated;
	}

	public String getMessage() {
		return this.msg;
	}

	public String getKeyName() {
		return this.keyName;
	}

	public String getMethodName() {
		return this.methodName;
	}

	public String getFileType() {
		return this.fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getRemoteServiceURL() {
		// Reads the null-key default slot of remoteServiceURLs.
		return (String) remoteServiceURLs.get(null);
	}

	public void setRemoteServiceURL(String remoteServiceURL) {
		remoteServiceURLs.put(null,remoteServiceURL);
	}

	public String getRemoteServiceURL(FopVersion version) {
		return (String) remoteServiceURLs.get(version);
	}

	public void setRemoteServiceURL(FopVersion version, String remoteServiceURL) {
		remoteServiceURLs.put(version,remoteServiceURL);
	}

	/**
	 * Entries are copied one by one. A key that is not a FopVersion or a value that is not a
	 * String throws midway, leaving the earlier entries already added.
	 */
	public void setRemoteServiceURLs(Map urls) {
		Iterator iter = urls.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			FopVersion key = (FopVersion) entry.getKey();
			String value = (String) entry.getValue();
			remoteServiceURLs.put(key,value);
		}
	}

	public synchronized int getSessionId() {
		return this.sessionId;
	}

	public synchronized void setSessionId(int id) {
		this.sessionId = id;
	}

	public FopVersion getFopVersion() {
		return this.fopVersion;
	}

	public void setFopVersion(FopVersion version) {
		this.fopVersion = version;
	}

	public int getMaxSize() {
		return this.maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getMinSize() {
		return this.minSize;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public synchronized boolean isUrlInvoked() {
		return this.urlInvoked;
	}

	public String getJobSource() {
		return this.jobSource;
	}

	public void setJobSource(String jobSource) {
		this.jobSource = jobSource;
	}

	/**
	 * Builds one text: the message, the cause's message on the same line, then the full stack
	 * trace. t must not be null.
	 */
	private void setError(String msg, Throwable t) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(out);
		ps.print(msg);
		ps.println(t.getMessage());
		t.printStackTrace(ps);
		ps.flush();
		setError(out.toString());
	}

	/**
	 * Stores the message for getMessage, then sends [login, sessionId, msg] to JOBEJB.setError. A
	 * failing call is only logged, so setError never throws.
	 */
	private void setError(String msg) {
		this.msg = msg;
		Vector args = new Vector();
		args.addElement(mylogin);
		args.addElement(new Integer(this.sessionId));
		args.addElement(msg);
		LOG.debug(new StringBuffer("FileMaker2.setError(")
			.append(args)
			.append(")")
			.toString());
		try {
			util.invoke("JOBEJB","setError",args);
		} catch (Exception ex) {
			LOG.error(new StringBuffer(".setError(")
		            .append(args)
		            .append("): ")
		            .append(ex)
		            .toString());
		}
	}

	/**
	 * Sends [login, sessionId, status, vector holding the single document] to JOBEJB.setDocument.
	 * Failures are logged with their stack trace and not rethrown.
	 */
	private void setJobDocument(String status, byte[] document) {
		Vector args = new Vector();
		Vector documents = new Vector();
		args.addElement(mylogin);
		args.addElement(new Integer(this.sessionId));
		args.addElement(status);
		args.addElement(documents);
		documents.addElement(document);
		LOG.debug(new StringBuffer("FileMaker2.setJobDocument(")
			.append(this.sessionId)
			.append(")")
			.toString());
		try {
			util.invoke("JOBEJB","setDocument",args);
		} catch (Exception ex) {
			LOG.error(new StringBuffer(".setJobDocument(")
		            .append(this.sessionId)
		            .append("): ")
		            .append(ex)
		            .toString(),ex);
		}
	}
}
