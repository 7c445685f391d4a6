/*
 * String pieces for property keys: GenericServer.makePropertyKey joins BEAN_CONFIG_PREFIX, bean
 * name, BEAN_CONFIG_INFIX and key, giving BeanParam.beanXX.param.
 */
package it.pisa.seldelor.jrpc.server;

public interface BeanConstants
{
	public final static String BEAN_PREFIX_PRIVATE = "Bean[Invisible].";
	public final static String BEAN_PREFIX = "Bean.";
	public final static String BEAN_SUFFIX = "";

	public final static String BEAN_CONFIG_PREFIX = "BeanParam.";
	public final static String BEAN_CONFIG_INFIX = ".";
	public final static String BEAN_CONFIG_SUFFIX = "";
}
