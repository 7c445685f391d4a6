package it.pisa.seldelor.jrpc.server;

import java.io.IOException;

import javax.naming.ConfigurationException;

/**
 * GenericServer returns null from both getters until init runs, so call init before anything else.
 */
public interface InitializableBean
{
	/**
	 * <p>
	 * Must be called after instantiation, before the Bean properties are
	 * read.
	 * </p>
	 *
	 * @param bean_name the Bean name, by convention.
	 *
	 * @param env the BeanEnvironment
	 *
	 */
	public void init(String bean_name, BeanEnvironment env)
	throws IOException, ConfigurationException;

	/**
	 * <p>
	 * Returns the name of this Bean.
	 * </p>
	 *
	 */
	public String getBeanName();

	/**
	 * <p>
	 * Returns the BeanEnvironment of this Bean.
	 * </p>
	 *
	 */
	public BeanEnvironment getBeanEnvironment();
}
