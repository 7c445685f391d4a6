package it.pisa.seldelor.gprs2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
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

/**
 * Questa classe rappresenta le impostazioni di configurazione di una servlet
 * di tipo Report2RouterServlet.
 */
public class Config2Router {

	/** Il logger */
	private static final Log LOG;
	
	/** Nome del parametro letto dal ServletContext per la URL del servizio remoto. */
	private static final String CTX_REMOTE_SERVICE_ENDPOINT = "remoteServiceEndPoint";
	
	/** Nome della property usata per la URL del servizio remoto. */
	private static final String PROP_REMOTE_SERVICE_ENDPOINT = "REMOTE_SERVICE_ENDPOINT";
	
	/** Nome del parametro letto dal ServletContext per la URL della servlet PDF. */
	private static final String CTX_SERVLET_PDF = "servletPDF";
	
	/** Nome della property usata per la URL della servlet PDF. */
	private static final String PROP_SERVLET_PDF = "SERVLET_PDF";
	
	
	
	/*------------*/
	/* attributi  */
	/*------------*/

	/** Mapping ServletContext -> Properties */
	private static final Map mappa_chiavi_da_ServletContext_a_Properties;
	
	
	
	/*------------*/
	/* costruttori*/
	/*------------*/
    static
    {
    LOG = LogFactory.getLog( Config2Router.class );
    
	mappa_chiavi_da_ServletContext_a_Properties = new HashMap();
	String[][] mappa_chiavi = {
		{ "templateDirectoryPath",       "CURR_DIR_PATH"             },
		{ "configFopDirPath",            "FOP_DIR_PATH"              },
		{ "configFop094DirPath",         "FOP094_DIR_PATH"           },
		{ "htmlSignature",               "HTML_SIGNATURE"            },
		{ CTX_REMOTE_SERVICE_ENDPOINT,   PROP_REMOTE_SERVICE_ENDPOINT},
		{ CTX_SERVLET_PDF,       		 PROP_SERVLET_PDF            },
		{ "minSize", 		             "MIN_SIZE"                  },
		{ "maxSize", 	     	         "MAX_SIZE"                  },
		{ "configurePath",               "CONFIGURE_PATH"            },
	};
	Map mappa = mappa_chiavi_da_ServletContext_a_Properties;
	for (int i = 0, n = mappa_chiavi.length; i < n; ++i) {
		mappa.put(mappa_chiavi[i][0], mappa_chiavi[i][1]);
	}
  }
	
	/**
	 * Costruttore che preleva le informazioni dal ServletContext e legge i
	 * file di configurazione del router
	 *
	 * @param  servlet
	 *         La servlet a cui si vogliono configurare i parametri interni.
	 * @param  conf
	 *         La configurazione della servlet.
	 */
	public Config2Router(final Report2RouterServlet servlet, final ServletConfig conf) {
		final ServletContext ctx = conf.getServletContext();
		
		final Properties prop = new Properties();
		// 1. tento di leggere il file di parametri globale
		boolean canRead = check_and_load("/home/esempio/applicazioni/batch_default.properties", prop);
		
		// 2. tento di leggere i parametri specifici per la servlet (sovrapposizione)
		// leggo dal ServletContext
		for (Iterator iter = mappa_chiavi_da_ServletContext_a_Properties.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry)iter.next();
			String key_ctx  = (String)entry.getKey();
			String key_prop = (String)entry.getValue();
			
			String value = ctx.getInitParameter(key_ctx);
			if (value != null) {
				prop.setProperty(key_prop, value);
			}
		}
		
		// leggo le URL del servizio remoto e della servlet PDF anche dagli attributi del ServletContext
		for (final Enumeration e = ctx.getAttributeNames(); e.hasMoreElements(); ) {
			final String key_ctx = (String)e.nextElement();
			
			String key_prop = null;
			
			if (key_ctx.length() > CTX_REMOTE_SERVICE_ENDPOINT.length() && key_ctx.startsWith(CTX_REMOTE_SERVICE_ENDPOINT)) {
				key_prop = PROP_REMOTE_SERVICE_ENDPOINT.concat(key_ctx.substring(CTX_REMOTE_SERVICE_ENDPOINT.length()));
			}else{
				if (key_ctx.length() > CTX_SERVLET_PDF.length() && key_ctx.startsWith(CTX_SERVLET_PDF)) {
					key_prop = PROP_SERVLET_PDF.concat(key_ctx.substring(CTX_SERVLET_PDF.length()));
				}else{
					continue;
				}
			}
			final String value = (String)ctx.getAttribute(key_ctx);
			prop.setProperty(key_prop, value);
		}
		// 3. leggo eventuali parametri impostati nel file di configurazione del router
		//     puntato dal parametro di inizializzazione 'FILE_CONFIG_GENERALE' del ServletContext
		final String newParameter = ctx.getInitParameter("FILE_CONFIG_GENERALE");
		canRead = check_and_load(newParameter, prop) || canRead;
		
		
		// Ora carico i parametri nel router
		
		//  - il path dei template
		servlet.currDirPath = prop.getProperty("CURR_DIR_PATH");
		//  - il path della configurazione FOP
		servlet.configFopDirPath = prop.getProperty("FOP_DIR_PATH");
		//  - il path dei file di configurazioni per gli fop.094
		Report2RouterServlet.configFop094DirPath = prop.getProperty("FOP094_DIR_PATH");
		//  - impostazioni HTML di default
		{
			final String tmp = prop.getProperty("HTML_SIGNATURE");
			if (tmp != null) {
				servlet.HTML_SIGNATURE = tmp;
			}
		}
		//  - endpoint del servizio remoto
		servlet.setRemoteService( prop.getProperty(PROP_REMOTE_SERVICE_ENDPOINT, "") );
		
		//  - url del servlet pdf
		servlet.setServletPDF( prop.getProperty(PROP_SERVLET_PDF, "") );
		
		
		//Ora gestisco le sottoversioni di fop
		final Collection fopVersions = FopVersion.getAll().values();
		
		for (Iterator iter = fopVersions.iterator(); iter.hasNext(); ) {
			final FopVersion fopVersion = (FopVersion)iter.next();
			final String propName = new StringBuffer()
			                                .append(PROP_REMOTE_SERVICE_ENDPOINT)
			                                .append('.')
			                                .append("FOP")
			                                .append('.')
			                                .append(fopVersion)
			                                .toString();
			String url = prop.getProperty( propName );
			if (url != null) {
				servlet.setRemoteService(fopVersion, url);
			}
			
			final String propNameSP = new StringBuffer()
            .append(PROP_SERVLET_PDF)
            .append('.')
            .append("FOP")
            .append('.')
            .append(fopVersion)
            .toString();
			url = prop.getProperty( propNameSP );
			if (url != null) {
				servlet.setServletPDF(fopVersion, url);
			}
			
		}
		
		//  - limiti minSize e maxSize
		try {
			servlet.minSize = Integer.parseInt(prop.getProperty("MIN_SIZE"));
		} catch (Exception ex) {
			servlet.minSize = 2000000;
			prop.setProperty("MIN_SIZE", Integer.toString(servlet.minSize));
		}
		
		try {
			servlet.maxSize = Integer.parseInt(prop.getProperty("MAX_SIZE"));
		} catch (Exception ex) {
			servlet.maxSize = 30000000;
			prop.setProperty("MAX_SIZE", Integer.toString(servlet.maxSize));
		}
		//  - la directory home
		if (servlet.currDirPath == null || servlet.currDirPath.length() == 0) {
			servlet.currDirPath = prop.getProperty("CONFIGURE_PATH");
		}
		
		//  - la classe utility per l'info page
		if (servlet.util == null) {
			servlet.util = new GprsUtil(this.getClass().getClassLoader());
		}
		
		
		if (newParameter != null) {
			final String fileName = new StringBuffer().append(newParameter.trim()).append(".save").toString();
			try {
				final File f = new File(fileName);
				if (! f.exists()) {
					final FileOutputStream out = new FileOutputStream(f);
					try {
						prop.store(out, new StringBuffer().append("(C) Esempio Software Srl, generato il ").append( new Date() ).toString());
					} finally {
						out.close();
					}
				}
			} catch (Throwable ex) {
				LOG.warn(new StringBuffer().append("new ConfigRouter(): errore salvando il file '").append(fileName).append("': ").append(ex.getMessage()).toString(), ex);
			}
		}
	}
	
	
	
	/**
	 * Carica il file specificato nella collezione di Properties passata.
	 *
	 * @param  param
	 *         Il path del file di impostazioni delle Properties.
	 * @param  ps
	 *         La collection di Properties da riempire.
	 * @return boolean
	 *         true il file esiste ed è stato caricato, false altrimenti.
	 */
	private boolean check_and_load(final String param, final Properties ps) {
		
		// 1. verifico se il file di parametri locale può essere letto
		boolean canRead = false;
		if (param != null) {
			try {
				final File f = new File(param.trim());
				canRead = (f.exists() && f.canRead());
				if (canRead) {
					// 1.1 tento di caricare le properties dal file di parametri
					final FileInputStream in = new FileInputStream(f);
					try {
						ps.load(in);
					} finally {
						try {
							in.close();
						} catch (Throwable ex) {
							LOG.warn(new StringBuffer().append("check_and_load() - FileInputStream.close() fallito sul file '").append(f).append("': ").append(ex.getMessage()).toString(), ex);
						}
					}
				}
			} catch (Throwable ex) {
				LOG.error(new StringBuffer().append("errore in check_and_load() leggendo il file '").append(param.trim()).append("': ").append(ex.getMessage()).toString(), ex);
				canRead = false;
			}
		}
		return canRead;
	}



}
