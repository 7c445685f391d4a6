package it.pisa.seldelor.jrpc.server;

import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.jrpc.server.standalone.ConfigFileLoader;

import java.io.InputStream;
import java.util.Properties;

/**
 * Services a bean gets at init: global properties, the database driver, other beans and config
 * files.
 */
public interface BeanEnvironment
extends ConfigFileLoader
{
	/**
	 * <p>
	 * Returns the application global properties, from the server
	 * configuration.
	 * </p>
	 *
	 * <p>
	 * Note: the bean specific properties can be obtained as
	 * </p>
	 *
	    <pre>
    String some_param;

    some_param = getProperty("param");
	</pre>

	 * <p>
	 * or
	 * </p>
	 *
	<pre>
    Properties props;
    String some_param;
    String bean_name = "beanXX";

    props = getProperties();
    some_param = GenericServer.getProperty(props, bean_name, "param");
    </pre>
	 *
	 */
	public Properties getProperties();

	/**
	 * GenericServer sends every login and connection reservation through this driver.
	 */
	public DBDriver getDBDriver();

	public Object getBean(String name);

	public InputStream getConfigFileAsStream(ClassLoader cldr, String name);

	public Object getBeanFromFactory(String beanName)
	throws Exception;
}
