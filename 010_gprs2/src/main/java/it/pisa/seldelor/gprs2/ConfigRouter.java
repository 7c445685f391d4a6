/*
 * Builds the configuration of a ReportRouterServlet by layering several sources into one
 * Properties object and then copying the values onto the servlet. A fixed defaults file is loaded
 * first. The ServletContext init parameters listed in the key map overwrite it, and selected
 * context attributes follow. The file named by the FILE_CONFIG_GENERALE init parameter is loaded
 * last, so its keys win. All the work happens in the constructor, with check_and_load as the only
 * file reader.
 */
package it.pisa.seldelor.gprs2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Legge la configurazione (file di properties, parametri e attributi del
  * ServletContext) e la applica alla <code>ReportRouterServlet</code>.
  */
public class ConfigRouter {
	private static final Log LOG = LogFactory.getLog(ConfigRouter.class);
	private static final String CTX_REMOTE_SERVICE_ENDPOINT = "remoteServiceEndPoint";
	private static final String PROP_REMOTE_SERVICE_ENDPOINT = "REMOTE_SERVICE_ENDPOINT";
	private static final String CTX_SERVLET_PDF = "servletPDF";
	private static final String PROP_SERVLET_PDF = "SERVLET_PDF";

	/**
	 * Maps each ServletContext init-parameter name to the property key it fills; HashMap iteration
	 * order does not matter because every entry writes a different key.
	 */
	private static final Map mappa_chiavi_da_ServletContext_a_Properties = new HashMap();
	static {
		String mappa_chiavi[][] = {
			{"templateDirectoryPath", "CURR_DIR_PATH"},
			{"configFopDirPath", "FOP_DIR_PATH"},
			{"configFop094DirPath", "FOP094_DIR_PATH"},
			{"htmlSignature", "HTML_SIGNATURE"},
			{CTX_REMOTE_SERVICE_ENDPOINT, PROP_REMOTE_SERVICE_ENDPOINT},
			{CTX_SERVLET_PDF, PROP_SERVLET_PDF},
			{"minSize", "MIN_SIZE"},
			{"maxSize", "MAX_SIZE"},
			{"configurePath", "CONFIGURE_PATH"}
		};
		Map mappa = mappa_chiavi_da_ServletContext_a_Properties;
		
		for (int i = 0, n = mappa_chiavi.length; i < n; i++) {
			mappa.put(mappa_chiavi[i][0], mappa_chiavi[i][1]);
		}
	}
    public ConfigRouter(ReportRouterServlet servlet, ServletConfig conf) {
		ServletContext ctx = conf.getServletContext();
		Properties prop = new Properties();
		// Defaults are loaded first so every later source can override them; a missing or
		// unreadable file just leaves prop empty.
		boolean canRead = check_and_load("/home/gestore/applicazioni/batch_default.properties", prop);
		for (Iterator iter = mappa_chiavi_da_ServletContext_a_Properties.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key_ctx = (String) entry.getKey(), key_prop = (String) entry.getValue(), value;
			value = ctx.getInitParameter(key_ctx);
			if (value != null) prop.setProperty(key_prop, value);
		}
		// ora esamino gli attributi...
		for (Enumeration e = ctx.getAttributeNames(); e.hasMoreElements();) {
			String key_ctx = (String) e.nextElement(), key_prop = null, value;
			// Only attributes that extend one of the two prefixes are copied, with the prefix
			// swapped for the property key. For example, remoteServiceEndPoint.FOP.X becomes
			// REMOTE_SERVICE_ENDPOINT.FOP.X, the shape looked up per FopVersion below. An
			// attribute named exactly as the prefix fails the length test and is skipped.
			if (    key_ctx.length() > CTX_REMOTE_SERVICE_ENDPOINT.length() && key_ctx.startsWith(CTX_REMOTE_SERVICE_ENDPOINT)) {
				key_prop = PROP_REMOTE_SERVICE_ENDPOINT.concat(key_ctx.substring(CTX_REMOTE_SERVICE_ENDPOINT.length()));
			} else if (key_ctx.length() > CTX_SERVLET_PDF.length() && key_ctx.startsWith(CTX_SERVLET_PDF)) {
				key_prop = PROP_SERVLET_PDF.concat(key_ctx.substring(CTX_SERVLET_PDF.length()));
			} else {
				continue;
			}
			value = (String) ctx.getAttribute(key_ctx);
			prop.setProperty(key_prop, value);
		}

		String FILE_CONFIG_GENERALE = "FILE_CONFIG_GENERALE";
		String newParameter = ctx.getInitParameter(FILE_CONFIG_GENERALE);
		  // The load call sits left of || so it always runs even when the defaults were read; keys
		  // in this file replace those set above.
		  canRead = check_and_load(newParameter, prop) || canRead;
		  
		// ora estraggo le property che mi interessano...
		servlet.currDirPath = prop.getProperty("CURR_DIR_PATH");
		servlet.configFopDirPath = prop.getProperty("FOP_DIR_PATH");
		ReportRouterServlet.configFop094DirPath = prop.getProperty("FOP094_DIR_PATH");
		String tmp = prop.getProperty("HTML_SIGNATURE");
		if (tmp != null) servlet.HTML_SIGNATURE = tmp;
		servlet.setRemoteService(prop.getProperty(PROP_REMOTE_SERVICE_ENDPOINT, ""));
		servlet.setServletPDF(prop.getProperty(PROP_SERVLET_PDF, ""));
		// Per-version keys are the property key plus .FOP. plus the string form of each
		// FopVersion, and they are applied only when present, after the general values.
		for (Iterator iter = FopVersion.getAll().values().iterator(); iter.hasNext();) {
			FopVersion fopVersion = (FopVersion) iter.next();
			String url = prop.getProperty(PROP_REMOTE_SERVICE_ENDPOINT + ".FOP." + fopVersion);
			if (url != null) {
				servlet.setRemoteService(fopVersion, url);
			}
			url = prop.getProperty(PROP_SERVLET_PDF + ".FOP." + fopVersion);
			if (url != null) {
				servlet.setServletPDF(fopVersion, url);
			}
		}

		// A missing key also makes parseInt throw, so both absent and malformed values fall back
		// to the default, which is written back into prop so the saved copy records it.
		try { servlet.minSize = Integer.parseInt(prop.getProperty("MIN_SIZE")); }
		catch (Exception ex) { servlet.minSize = 2000000; prop.setProperty("MIN_SIZE", Integer.toString(servlet.minSize)); }	
		try { servlet.maxSize = Integer.parseInt(prop.getProperty("MAX_SIZE")); }
		catch (Exception ex) { servlet.maxSize = 30000000; prop.setProperty("MAX_SIZE", Integer.toString(servlet.maxSize)); }
		// CONFIGURE_PATH is used only when CURR_DIR_PATH is still null or empty after all sources.
		if (servlet.currDirPath == null || servlet.currDirPath.length() == 0) {
			servlet.currDirPath = prop.getProperty("CONFIGURE_PATH");
		}
		// se necessario, creo l'oggetto GprsUtil ...
		if (servlet.util == null) servlet.util = new GprsUtil(getClass().getClassLoader());

		// salvo una copia della configurazione, se non esiste gia'
		if (newParameter != null) {
      		  // The copy is written only if no .save file exists yet, so later starts keep the
      		  // first merged configuration; write errors are only logged.
      		  String fileName = newParameter.trim() + ".save";
      		  try {
      		      File f = new File(fileName);
      		      if(! f.exists()) {
      			  FileOutputStream out = new FileOutputStream(f);
      			  try {
      			  String comment = "(C) Esempio Software Srl, generato il " + new Date();
      			  prop.store(out, comment);
      			  } finally {
      			  out.close();
      			  }
      		      }
      		  } catch(Throwable ex) {
      		      LOG.warn("new ConfigRouter(): errore salvando il file '" + fileName + "': " +
      				       ex.getMessage(), ex);
      		  }		    
         	} // if (newParameter != null)
    }
    /**
     * Loads a properties file into ps after trimming the path, and returns true only when the file
     * exists, is readable and load completes. A null path returns false. A failure during load is
     * logged and reported as false, though keys read before it stay in ps. A failed close is
     * logged without changing the result.
     */
    private boolean check_and_load(String param, Properties ps) {
    	boolean canRead = false;
        if (param != null) {
    		try {
    			File f = new File(param.trim());
    			canRead = f.exists() && f.canRead();
    			if (canRead) {
    				FileInputStream in = new FileInputStream(f);
    				try {
						ps.load(in);
					    } finally {
						    try { in.close(); }
						    catch (Throwable ex) {
							LOG.warn("check_and_load() - FileInputStream.close() fallito sul file '" + f + 
								 "': " + ex.getMessage(), ex);
						       }
					    }
				}
    		} catch (Throwable ex) {
        		LOG.error("errore in check_and_load() leggendo il file '" + param.trim() + "': " + ex.getMessage(), ex);
        		canRead = false;
        		}
    	} // if (param != null)
        return canRead;
    }
}
