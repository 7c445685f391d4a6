/*
 * Wraps one bean created from a factory string and calls its methods by name through reflection.
 * When the target method asks for it, the request's extra input streams are added as a final
 * argument. Failures of a call are returned as exception objects instead of being thrown, so
 * callers can send them back like ordinary results.
 */
package it.pisa.seldelor.jrpc.server.servlet;

import it.pisa.seldelor.io.InputStreamIterator;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.InitializableBean;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.naming.ConfigurationException;

public class Dispatcher implements ServletConstants
{	
	private final Object bean;
	/**
	 * Keyed by name from the bean class's own declared methods, so inherited methods are absent
	 * and overloads share one entry.
	 */
	private final HashMap methods;	
	
	public Dispatcher(BeanEnvironment env, String bean_name, String bean_factory) throws Exception
	{
		// Created without an environment, so "bean:" factory strings are rejected here and aliases
		// are handled by the servlet. The environment reaches only an InitializableBean's init,
		// after the method table is built.
		this.bean = BeanFactory.getBeanFromFactory(null, bean_factory);
		this.methods = getBeanMethods(this.bean);
		initBean(this.bean, bean_name, env);
	}
	
	Object getBean()
	{
		return this.bean;
	}
	
	private static HashMap getBeanMethods(Object bean)
	{
		HashMap methods = new HashMap();
		Method[] mtd = bean.getClass().getDeclaredMethods();
		for (int i = 0; i < mtd.length; i++)
			methods.put(mtd[i].getName(), mtd[i]);
		return methods;
	}
	
	private static void initBean(Object bean, String bean_name, BeanEnvironment env) throws IOException, ConfigurationException
	{
		if (bean instanceof InitializableBean)
			((InitializableBean) bean).init(bean_name, env);
	}
	
	public Object invoke(String method_name, Object[] params, InputStreamIterator streams) throws IOException
	{
		Method mtd = (Method) methods.get(method_name);
		Object ret;
		if (mtd != null)
		{
			try
			{
				params = addStreamLikeParam(mtd, params, streams);
				ret = mtd.invoke(bean, params);
			}
			catch (InvocationTargetException ex)
			{
				// The bean's own exception is unwrapped and returned as the result.
				ret = ex.getCause();
			}
			catch (IllegalAccessException ex)
			{
				ret = ex;
			}
		}
		else
			// il metodo chiamato non esiste!
			ret = new NoSuchMethodException(
					new StringBuffer("method '")
					.append(method_name)
					.append("' not found in bean ")
					.append(bean.getClass().getName()).toString());
		return ret;
	}
	
	/**
	 * A stream is appended only when the method has exactly one more parameter than the caller
	 * sent and that last parameter is InputStream or accepts the iterator. A method (String,
	 * InputStream) called with one argument receives streams.next(); one ending in the iterator's
	 * type receives the whole iterator. Otherwise params pass unchanged.
	 */
	private static Object[] addStreamLikeParam(Method mtd, Object[] params, InputStreamIterator streams) throws IOException
	{
		Class[] param_types = mtd.getParameterTypes();
		int n = params.length;
		if (param_types.length == n + 1)
		{
			if (param_types[n].isInstance(streams) || param_types[n] == InputStream.class)
			{
				// aggiunge l'ultimo parametro
				Object[] tmp = new Object[n + 1];
				System.arraycopy(params, 0, tmp, 0, n);
				tmp[n] = param_types[n] == InputStream.class ? streams.next() : streams;
				params = tmp;
			}
		}
		return params;
	}
}
