package it.pisa.seldelor.jrpc.server.standalone;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.db.DBConnectionProvider;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.jrpc.server.isas.ISASConnectionPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/** A simple BeanEnvironment for creating initializable beans within a
 * Java application.
 * <p>The container is configured by means of a configuration file, which may
 * include further files through the
 * {@link BeanContainerConstants#KEY_INCLUDE_FILE_LIST} variable, a list of
 * files separated by ';'. Files are searched along the paths listed in
 * {@link BeanContainerConstants#KEY_INCLUDE_SEARCH_PATH_LIST} and then in the
 * class loader path.
 * <p>Beans are created by {@link BeanFactory#createBeans} when {@link #init()}
 * is called; public and invisible beans are kept apart.
 * 
 * @see it.pisa.seldelor.jrpc.server.BeanEnvironment
 * @see it.pisa.seldelor.jrpc.server.InitializableBean
 */
public class SimpleBeanContainer implements BeanEnvironment, BeanContainerConstants
{
	// LOGGER
	private static final org.apache.commons.logging.Log logger = org.apache.commons.logging.LogFactory.getLog(SimpleBeanContainer.class);

	/**
	 * Field initializers run before constructor bodies, so the wrapper exists when load_properties
	 * is called.
	 */
	private final BeanContainerProperties properties_wrapper = new BeanContainerProperties();
	private final DBDriver db = new DBDriver();
	private final HashMap public_beans = new HashMap();
	private final HashMap private_beans = new HashMap();
	
	public SimpleBeanContainer(String bean_config_file_path)
			throws ISASMisuseException, DBException, IOException
	{
		// properties must be loaded first, because the DB connection provider
		// is configured from them
		load_properties(bean_config_file_path);
		
		Properties properties = properties_wrapper.getProperties();
		
		// if DbConnectionCache is set to "No" in the bean config file, use single-connection
		// SimpleDBProvider
		DBConnectionProvider db_provider;
		// Only the value "no", in any case, selects the single-connection provider. A missing key
		// selects the pool.
		if ("no".equalsIgnoreCase(properties.getProperty("DbConnectionCache"))) {
			db_provider = SimpleDBProvider.createProvider(properties_wrapper.getProperties());
		} else {
			// otherwise use a connection pool
			ISASConnectionPool servlet_conn_cache = new ISASConnectionPool();
			servlet_conn_cache.init(properties, "Isas", "Application");
			db_provider = servlet_conn_cache;
		}

		// initialize DBDriver
		db.setDBConnectionProvider(db_provider);
	}
	
	/**
	 * This constructor always uses the single-connection provider and ignores DbConnectionCache.
	 */
	public SimpleBeanContainer(String bean_config_file_path, String db_config_file_path)
			throws ISASMisuseException, DBException, IOException
	{
		load_properties(bean_config_file_path);
		
		// the DB configuration comes from a separate file
		Properties db_config = IO.load_properties(db_config_file_path);

		DBConnectionProvider db_provider = SimpleDBProvider.createProvider(db_config);

		// initialize DBDriver
		db.setDBConnectionProvider(db_provider);
	}
	
    public DBDriver getDBDriver() {
    	return db;
    }
    
    public Properties getProperties() { return properties_wrapper.getProperties(); }
	
    /** calls properties_wrapper::getConfigFileAsStream(ClassLoader, String) */
    public InputStream getConfigFileAsStream(ClassLoader class_loader, String name) {
    	return properties_wrapper.getConfigFileAsStream(class_loader, name);
    }

    // create all initializable beans specified in the properties object
	public void init()
	{
		try {
			createBeans();
			// Bean failures are logged inside createBeans, so this message can list fewer beans
			// than are configured.
			String msg = new StringBuffer("SimpleBeanEnvironment started, available beans = [").append(BeanFactory.listKeyNames(public_beans)).append(']').toString();
			if (!private_beans.isEmpty())
				msg = new StringBuffer(msg).append(", invisible beans = [").append(BeanFactory.listKeyNames(private_beans)).append(']').toString();
			logger.info(msg);
		} catch (RuntimeException ex) {
			logger.error("SimpleBeanEnvironment failed to start", ex);
			throw ex;
		}
	}

	private void createBeans()
	{
		BeanFactory.createBeans(this, private_beans, public_beans);
	}

	public Object getBeanFromFactory(String bean_factory) throws Exception
	{
		return BeanFactory.getBeanFromFactory(bean_factory);
	}
	
	/**
	 * Until init() runs, both maps are empty and this returns null. A public bean shadows an
	 * invisible one with the same name.
	 */
	public Object getBean(String bean_name) {
		Object bean = public_beans.get(bean_name);
		if (bean == null) bean = private_beans.get(bean_name);
		return bean;
	}
		
	private void load_properties(String properties_filepath) {
		// Searches the class loader path of the runtime class.
		properties_wrapper.load_include_files(getClass().getClassLoader(),
				properties_filepath);
	}
}
