package it.pisa.seldelor.jrpc.server.servlet;

import it.pisa.seldelor.jrpc.server.BeanConstants;

/**
 * INCLUDE_FILES and INCLUDE_SEARCH_PATHS are lists separated by ";". CONNECTION_CACHE_TYPE is
 * compared ignoring case against VALUE_CONNECTION_CACHE_PER_SERVLET; any other value, or none,
 * gives one cache shared by all servlets. These keys come from the servlet context parameters or
 * from included files, and the first servlet initialized fixes their values for all.
 */
public interface ServletConstants extends BeanConstants {

	/* ------------------ CONFIGURATION FILE KEYS ----------------------- */
	
	/**
	 * Prefix of a bean factory class.
	 */
	public final static String BEAN_FACTORY_CLASS = "class:";

	/**
	 * Prefix of a bean factory method.
	 */
	public final static String BEAN_FACTORY_METHOD = "method:";

	/**
	 * Prefix of a bean factory bean.
	 */
	public final static String BEAN_FACTORY_BEAN = "bean:";

	/**
	 * List of properties files to read; each
	 * item overwrites properties defined in
	 * preceeding items.
	 */
	public final static String KEY_INCLUDE_FILE_LIST 
	     = "INCLUDE_FILES";
	
	/**
	 * List of relative paths for the container to search for 
	 * property files.
	 * 
	 * This is a specifc variable to the servlet version of the
	 * dispatcher, and needs not be in the properties file.
	 */
	public final static String KEY_INCLUDE_SEARCH_PATH_LIST 
	     = "INCLUDE_SEARCH_PATHS";
	
	/**
	 * Defines whether a connection
	 * cached is established per servlet
	 * or per application.
	 * 
	 * This is a specifc variable to the servlet version of the
	 * dispatcher and may appear in the properties file.
	 * 
	 * If unspecified, the configuration for all servlets defaults 
	 * to the application cache, which is shared among all servlets.
	 */
	public final static String KEY_CONNECTION_CACHE_TYPE 
	     = "CONNECTION_CACHE_TYPE";

	/**
	 * Possible value of KEY_CONNECTION_CACHE_TYPE; shared connection
	 * cache
	 * 
	 * This is a specifc variable to the servlet version of the
	 * dispatcher and may appear in the properties file.
	 */
	public final static String VALUE_CONNECTION_CACHE_PER_APPLICATION 
	     = "application";

	/**
	 * Possible value of KEY_CONNECTION_CACHE_TYPE; servlet-specific
	 * connection cache
	 * 
	 * This is a specifc variable to the servlet version of the
	 * dispatcher and may appear in the properties file.
	 */
	public final static String VALUE_CONNECTION_CACHE_PER_SERVLET 
     = "servlet";
}
