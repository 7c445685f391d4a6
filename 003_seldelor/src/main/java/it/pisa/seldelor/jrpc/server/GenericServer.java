/*
 * Base bean that forwards database login, session and connection calls to its BeanEnvironment's
 * DBDriver, and reads bean-scoped settings from the environment's shared Properties. init stores
 * the bean name and environment, and every accessor and delegate dereferences env, so init must
 * run before any of them. Property lookups build keys of the form BeanParam.<bean>.<key> through
 * the static makePropertyKey helpers.
 */
package it.pisa.seldelor.jrpc.server;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.jrpc.server.db.DBDriver;

import java.io.IOException;
import java.util.Properties;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.LogFactory;

public class GenericServer implements InitializableBean
{
	private BeanEnvironment env;
	private String bean_name;

	public GenericServer()
	{

	}

	public String getBeanName()
	{
		return bean_name;
	}

	public BeanEnvironment getBeanEnvironment()
	{
		return env;
	}

	protected Properties getProperties()
	{
		return env.getProperties();
	}

	protected DBDriver getDBDriver()
	{
		return env.getDBDriver();
	}

	protected SessionData login_and_create_session(Object credentials)
	throws DBException, ISASException
	{
		return env.getDBDriver().login_and_create_session(credentials);
	}

	protected ISASConnection login_and_reserve_connection(Object credentials)
	throws DBException, ISASException
	{
		return env.getDBDriver().login_and_reserve_connection(credentials);
	}

	protected void release_connection(Object credentials, ISASConnection conn)
	{
		env.getDBDriver().release_connection(credentials, conn);
	}

	protected ISASConnection reserve_isas_connection()
	throws DBException, ISASException
	{
		return env.getDBDriver().reserve_isas_connection();
	}

	protected void release_isas_connection(ISASConnection conn)
	{
		env.getDBDriver().release_isas_connection(conn);
	}

	public void init(String bean_name, BeanEnvironment env)
	throws IOException, ConfigurationException
	{
		// A repeated init with a different name only logs a warning, and the new name and
		// environment still replace the old ones; a first call (bean_name still null) or a repeat
		// with the same name logs nothing.
		if(this.bean_name != null && !this.bean_name.equals(bean_name))
		{
			Class cls = getClass();
			String class_name = cls.getName();

			// Drops everything up to the first dot, so it.pisa.seldelor.Foo becomes
			// pisa.seldelor.Foo.
			class_name = class_name.substring(1 + class_name.indexOf('.'));
			LogFactory.getLog(cls).warn
				(
					new StringBuffer("Bean ")
					.append(this.bean_name)
					.append(' ')
					.append(class_name)
					.append(" already initialized, will be re-initialized as Bean ")
					.append(bean_name)
					.toString()
				);
		}

		this.env = env;
		this.bean_name = bean_name;
	}

	protected String getProperty(String key)
	{
		// Scopes the lookup to this bean's own name; the two-argument overload reads another
		// bean's settings from the same Properties.
		return getProperty(env.getProperties(), bean_name, key);
	}

	protected String getProperty(String bean_name, String key)
	{
		return getProperty(env.getProperties(), bean_name, key);
	}

	/**
	 * Example: bean_name beanXX and key param give BeanParam.beanXX.param; a null part is appended
	 * as the text null.
	 */
	public static String makePropertyKey(String bean_name, String key)
	{
		return
		new StringBuffer(BeanConstants.BEAN_CONFIG_PREFIX)
			.append(bean_name)
			.append(BeanConstants.BEAN_CONFIG_INFIX)
			.append(key)
			.toString();
	}

	/**
	 * Joins the keys with the infix after the prefix, so {a, b} gives BeanParam.a.b; a null array
	 * or an empty array both give just BeanParam.
	 */
	public static String makePropertyKey(String[] keys)
	{
		StringBuffer buf;

		buf = new StringBuffer(BeanConstants.BEAN_CONFIG_PREFIX);

		if(keys != null)
		{
			for(int i=0; i<keys.length; i++)
			{
				if(i > 0)
					buf.append(BeanConstants.BEAN_CONFIG_INFIX);

				buf.append(keys[i]);
			}

			buf.append(BeanConstants.BEAN_CONFIG_SUFFIX);
		}

		return buf.toString();
	}

	public static String getProperty(Properties ctx, String bean_name, String key)
	{
		key = makePropertyKey(bean_name, key);
		// Returns null when no such key is set, so callers must handle a missing setting
		// themselves.
		return ctx.getProperty(key);
	}

	public static String getProperty(Properties ctx, String[] keys)
	{
		return ctx.getProperty(makePropertyKey(keys));
	}

}
