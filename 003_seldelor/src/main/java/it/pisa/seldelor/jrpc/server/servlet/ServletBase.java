package it.pisa.seldelor.jrpc.server.servlet;

import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.jrpc.server.standalone.ConfigFileLoader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base servlet that loads the properties from the servlet context
 * and from included files (see below), and defines the connection
 * cache used by its <code>DBDriver</code>.
 * 
 * There are three properties that are specific to the servlet:
 * <pre>
 * 
 * INCLUDE_FILES -- a list of property files to read; each
 * 					item overwrites properties defined in
 * 					preceeding items and in the including
 * 					properties. Included files can themselves
 * 					include other files. 
 * 					
 * 					Each item is a paramter to the getConfigFileAsStream 
 * 					method in this class.
 * 
 * INCLUDE_SEARCH_PATHS -- a list of relative paths for the 
 * 					servlet container to search for 
 * 					property files.
 * 
 * CONNECTION_CACHE_TYPE -- defines whether a connection
 * 					cached is established per servlet
 * 					or per application. Defaults to
 * 					application, unless one explicitly
 * 					specifies servlet. 
 * </pre>
 */

public class ServletBase extends HttpServlet 
							implements ConfigFileLoader, 
									   ServletConstants {
	private static final long serialVersionUID = 2053851645496436238L;
	
	private static final Log logger = LogFactory.getLog(
		    ServletBase.class);
	
	/**
	 * Static, so every servlet shares the choice. Only the first servlet to load properties sets
	 * it.
	 */
	private static boolean connectionCachePerServlet = false;
	
	// the properties in the cascading list, shared by all servlets
	private static Properties application_properties;
	
	// the list of internal search paths on disk
	private final static LinkedList include_search_path = 
			       new LinkedList();

	/**
	 * The application connection cache; shared among all servlets.
	 * Initialized from the application properties.
	 */
	private static ConnectionCache application_conn_cache;
	
	/**
	 * The servlet connection cache; one for each servlet.
	 * Initialized from the application properties.
	 */
	private ConnectionCache servlet_conn_cache;
	
	private final DBDriver db = new DBDriver();	
	
	/**
	 * Stores the configuration upon initialization, 
	 * for use in the destroy method.
	 */
	private ServletConfig config = null;
	
	public ServletBase() {
		super();
	}

	/**
	 * Loads properties and updates the include paths. Initializes 
	 * the database connection pool. 
	 */
	public void init(ServletConfig config) throws ServletException {
		// Stored before anything else because getConfigFileAsStream, loadProperties and destroy
		// read this field.
		this.config = config;
		
		super.init(config);
		// Must run before initConnectionCache, which reads application_properties and
		// connectionCachePerServlet.
		loadProperties();
		initConnectionCache();
		db.setDBConnectionProvider(getConnectionCache());
		ServletRegistry.getInstance().register(config.getServletName(),this);
	}

	/**
	 * Removes the servlet from the registry.
	 */
	public void destroy() {
		ServletRegistry.getInstance().deregister(config.getServletName(),this);

		super.destroy();
	}

	/**
	 * Returns the properties used by the servlet 
	 */
	public Properties getProperties() {
		return application_properties;
	}

	/**
	 * Returns a reference to a connection cache either
	 * for the current servlet, or for the application;
	 * in the latter mode the connection cache is shared
	 * with all servlets in the same application.
	 */
	protected ConnectionCache getConnectionCache() {
		// Only the cache matching the mode is ever created. The other one stays null.
		return connectionCachePerServlet? servlet_conn_cache
				                        : application_conn_cache;
	}
	
	/**
	 * Returns a reference to the <code>DBDriver</code>
	 * of this servlet
	 */
	public DBDriver getDBDriver() {
		return db;
	}
	
	/**
	 * Creates a connection cache if one hasn't been
	 * created yet. 
	 * 
	 * If the configuration designates the per
	 * servlet connection cache option, this routine
	 * creates and initializes the servlet's own
	 * ConnectionCache.
	 * 
	 * Otherwise, if no application connection cache 
	 * has been created, this routine creates and initializes
	 * the static one; once this call completes,
	 * all subsequent servlets will find it in place. 
	 */
	private void initConnectionCache() {
		if (connectionCachePerServlet) {
			synchronized(this) {
				if (servlet_conn_cache == null) {
					servlet_conn_cache = new ConnectionCache();
					servlet_conn_cache.init(application_properties,"Isas","Application");
				}
			}
		} else {
			// The class lock lets only the first servlet create the shared cache. Later servlets
			// find it non-null and reuse it.
			synchronized(ServletBase.class) {
				if (application_conn_cache == null) {
					application_conn_cache = new ConnectionCache();
					application_conn_cache.init(application_properties,"Isas","Application");	
				}
			}
		}
	}

	/**
	 * Returns an input stream to a resource whose name is the
	 * string parameter, or null if no stream could be found.
	 * 
	 * The search is in the following order, from first to last:
	 * 
	 * <ul>
	 * <li> disk files, starting from the include path last-added
	 *      first (as per list-add-first or push in the front of 
	 *      a stack)</li>
	 * <li> the <code>WEB-INF/</code> directory of the servlet context</li>
	 * <li> the given class loader</li>
	 * </ul>
	 */
	public InputStream getConfigFileAsStream(ClassLoader class_loader,String file_name) {
		InputStream in = null;
		
		// try full path
		String path_name = null;
		// Last-added paths come first, and the "" entry is tried last. Example:
		// INCLUDE_SEARCH_PATHS "conf;etc" gives etc/x, then conf/x, then x.
		Iterator iter = include_search_path.iterator();
		while(in == null && iter.hasNext()) {
			// Every non-empty path ends in "/" (see update_include_search_path), so the name is
			// appended directly.
			path_name = new StringBuffer().append(iter.next().toString()).append(file_name).toString();
			try {
				in = new BufferedInputStream(
                           new FileInputStream(path_name));
			} catch(FileNotFoundException ignore) {
				// ignore
			}
		}
		if(in != null) {
			logger.info(new StringBuffer().append("found resource file on disk: ")
                               .append(path_name).toString());
			return in;
		}
		
		// search for a regular web-app configuration file
		path_name = new StringBuffer().append("WEB-INF/").append(file_name).toString();
		in = config.getServletContext().getResourceAsStream(path_name);
		if(in != null) {
			logger.info(new StringBuffer().append("found resource file in servlet context: ")
                               .append(path_name).toString());
			return in;
		}
		
		// try the class loader
		in = class_loader.getResourceAsStream(file_name);
		if(in != null) {
			logger.info(new StringBuffer().append("found resource file in class loader path: ")
                               .append(file_name).toString());
		} else {
			logger.warn(new StringBuffer().append("failed to find resource file: ")
                                .append(file_name).toString());
		}

		// Null when nothing was found. Otherwise the caller must close the stream.
		return in;
	}

	
	/**
	 * loads the properties from the servlet context and the included files
	 */
	private void loadProperties() {
		// Only the first servlet loads anything. Later servlets return early and share that
		// servlet's properties.
		synchronized(ServletBase.class)  {
			if(application_properties != null)	{
				// init'd already by another servlet
				return;
			}

			ServletContext ctx = config.getServletContext();
			Properties properties = new Properties();
			String key, value;
			
			// retrieve all configuration parameters
			// from the servlet context
			boolean more;
			Enumeration e;
			
			// configuration from the servlet context
			e = ctx.getInitParameterNames();
			more = e.hasMoreElements();
			while(more) {
				key = (String)e.nextElement();
				value = ctx.getInitParameter(key);
				properties.setProperty(key,value);
				more = e.hasMoreElements();
			}
			
			// update the search path for include files
			include_search_path.add("");
			update_include_search_path(properties);

			// recursively load the included files
			properties = load_include_files(properties);
			
			String conn_cache_type = 
					properties.getProperty(KEY_CONNECTION_CACHE_TYPE);
			// Compared ignoring case, so "Servlet" also selects per-servlet caches. A missing key
			// or any other value selects the shared cache.
			connectionCachePerServlet = (conn_cache_type == null
					                     || !conn_cache_type.equalsIgnoreCase(VALUE_CONNECTION_CACHE_PER_SERVLET))? false : true; 
			
			// set the retrieved properties for the servlet
			application_properties = properties;
		}
	}	
	
	/**
	 * Loads each file of the list named by INCLUDE_FILES into a new
	 * properties table whose defaults are the current properties, so
	 * that any property defined in an included file overwrites the
	 * value of the same property in its parent and its ancestors.
	 * Repeats as long as the loaded files define a further list.
	 * 
	 * Files are looked up with getConfigFileAsStream(ClassLoader,String).
	 */
	private Properties load_include_files(Properties properties) {
		String include_file_list;
		String[] include_file_vec;
		while(true) {
			// get, unlike getProperty, ignores defaults. It therefore sees only keys loaded into
			// the newest layer, so a list from a parent layer is not read again.
			include_file_list = (String)properties.get(ServletConstants.KEY_INCLUDE_FILE_LIST);
			if(include_file_list == null || include_file_list.length() == 0)
				return properties;
			include_file_vec = include_file_list.split(";");
			// Happens when the list holds only separators, e.g. ";" or ";;", because split drops
			// trailing empty strings.
			if(include_file_vec.length == 0)
				return properties;
			
			// set apparent parent of current property table
			properties = new Properties(properties);
			
			// load all files in current list
			for(int i = 0; i < include_file_vec.length; i++) {
				// tentatively load file; update paths
				load_include_file(properties,include_file_vec[i]);
			}
			
		}
	}
	
	private void load_include_file(Properties properties,String include_file_name) {
		InputStream in = getConfigFileAsStream(ServletBase.class.getClassLoader(),include_file_name);
		
		if(in == null)
			return;
		try {
			// The search path is updated right after each file. Paths it names therefore apply to
			// the files after it in the same list.
			properties.load(in);

			// update the search path for include files
			update_include_search_path(properties);
		} catch(IOException ex) {
			logger.error(new StringBuffer().append("error reading include file ")
                             .append(include_file_name).toString(),ex);
		} finally {
			// Closed on both success and read error.
			IO.try_close(in);
		}
	}
	
	private void update_include_search_path(Properties properties) {
		String path_list = (String)properties.get(KEY_INCLUDE_SEARCH_PATH_LIST);
		if(path_list == null || path_list.length() == 0)
			return;
		
		String[] path_vec = path_list.split(";");
		for(int i = 0; i < path_vec.length; i++) {
			// Empty items are skipped, e.g. "conf;;etc" adds only "conf/" and "etc/".
			if(path_vec[i].length() == 0)
				continue;
			
			if(!path_vec[i].endsWith("/")) {
				path_vec[i] = new StringBuffer().append(path_vec[i])
                                  .append('/').toString();	
			}
			// addFirst gives later paths priority. Entries are never removed, and a repeated path
			// is added again.
			include_search_path.addFirst(path_vec[i]);
		}
		logger.info(new StringBuffer().append("updated disk include path to: ")
                            .append(print_include_search_path()).toString());
	}
	
	/**
	 * Example: with paths added from "conf;etc", the result is "<etc/;conf/;>", where the final
	 * empty item is the "" entry.
	 */
	private String print_include_search_path() {
		StringBuffer buf = new StringBuffer();
		Iterator iter = include_search_path.iterator();
		boolean semicolon = false;
		buf.append('<');
		while(iter.hasNext()) {
			if(semicolon)
				buf.append(";");
			semicolon = true;
			buf.append(iter.next());
		}
		buf.append('>');
		return buf.toString();
	}
}
