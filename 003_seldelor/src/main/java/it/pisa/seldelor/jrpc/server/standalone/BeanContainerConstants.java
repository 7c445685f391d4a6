package it.pisa.seldelor.jrpc.server.standalone;

import it.pisa.seldelor.jrpc.server.BeanConstants;

/**
 * Keys and values read from the configuration; the BEAN_FACTORY_* values are prefixes of the bean
 * factory strings handled by BeanFactory.
 */
public interface BeanContainerConstants extends BeanConstants
{
	// possible prefixes for BeanFactory
	public static final String
		BEAN_FACTORY_CLASS = "class:", BEAN_FACTORY_METHOD = "method:",
		BEAN_FACTORY_BEAN = "bean:";

	// keys used by include file system
	// names of INCLUDE_FILES and INCLUDE_SEARCH_PATHS variables
	public static final String
		KEY_INCLUDE_FILE_LIST = "INCLUDE_FILES", KEY_INCLUDE_SEARCH_PATH_LIST = "INCLUDE_SEARCH_PATHS";
	
	// how is the ISASConnectionPool used?
	public static final String
		KEY_CONNECTION_CACHE_TYPE = "CONNECTION_CACHE_TYPE";
	
	// possible values for KEY_CONNECTION_CACHE_TYPE
	public static final String
		VALUE_CONNECTION_CACHE_PER_APPLICATION = "application",
		VALUE_CONNECTION_CACHE_PER_SERVLET = "servlet";
}
