package it.pisa.seldelor.jrpc.server.standalone;

import it.pisa.seldelor.io.StringUtils;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.InitializableBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This class contains utility methods for creating beans from the
 * configuration of a BeanEnvironment.
 */
public class BeanFactory implements BeanContainerConstants
{
	// LOGGER
	private static final Log logger = LogFactory.getLog(BeanFactory.class);

	/** Create a bean from a bean factory string.
	 * Bean factory strings may start with a bean factory hint
	 * (class:, method: or no prefix).
	 * <ul>
	 * <li>A string with no prefix or "class:" prefix will be considered
	 * a full class name: the class is loaded and instantiated by a call to the
	 * empty constructor newInstance(). If "class:" is specified, it is stripped off the input
	 * string beforehand.</li>
	 * <li>Prefix "method:" will be considered a form "full-class-name.method-name(parameter list)".
	 * The given static method of the specified class is called with the specified parameters.</li>
	 * </ul>
	 * @throws ClassNotFoundException if no class with given name exists
	 * @throws SecurityException 
	 * @throws NoSuchMethodException if method "method:" form is used but no such method exists
	 * @throws InvocationTargetException if method "method:" form is used and it raised an exception
	 * @throws IllegalAccessException
	 * @throws InstantiationException if the class cannot be instantiated
	 * @throws IllegalArgumentException if the "method:" form is malformed
	 */
	public static Object getBeanFromFactory(String bean_factory)
			throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		Object bean = null;
		if (bean_factory.startsWith(BEAN_FACTORY_METHOD)) {
			// get method and class names
			String call_string = bean_factory.substring(BEAN_FACTORY_METHOD.length());
			int pos_method_end, pos_method_start;
			// Requires a trailing ')', a '(' and a '.' before it. For example,
			// "method:a.b.C.make("x")" gives class a.b.C, method make and parameter text "x" with
			// its quotes.
			if ((!call_string.endsWith(")")) ||
				((pos_method_end = call_string.indexOf('(')) < 0) ||
				((pos_method_start = call_string.substring(0, pos_method_end).lastIndexOf('.')) < 0))
				throw new IllegalArgumentException(new StringBuffer("invalid bean creation string ").append(bean_factory).toString());
			// syntax: full-class-name.method-name(param, param, param)
			// note that pos_method_end > pos_method_start
			String method_name = call_string.substring(pos_method_start + 1, pos_method_end);
			String class_name = call_string.substring(0, pos_method_start);
			
			// extract user-defined method parameters
			Object[] params = extractBeanCreationParams(call_string.substring(pos_method_end + 1, call_string.length() - 1));
			// The runtime classes are used as exact types. getDeclaredMethod does no widening and
			// ignores inherited methods.
			Class[] mtd_param_types = new Class[params.length];
			for (int i = 0; i < params.length; i++) {
				mtd_param_types[i] = params[i].getClass();
			}

			// load class and call the static method
			Class cls = Class.forName(class_name);
			Method mtd = cls.getDeclaredMethod(method_name, mtd_param_types);
			// The null target means the method must be static.
			bean = mtd.invoke(null, params);
		} else {
			String canon_bean_name;
			if (bean_factory.startsWith(BEAN_FACTORY_CLASS)) {
				canon_bean_name = bean_factory.substring(BEAN_FACTORY_CLASS.length());
			} else {
				canon_bean_name = bean_factory;
			}
			// Requires an accessible no-argument constructor.
			bean = Class.forName(canon_bean_name).newInstance();
		}
		// A factory method returning null is rejected here.
		if (bean == null)
			throw new NullPointerException(new StringBuffer("failed to create bean from factory string ").append(bean_factory).toString());
		return bean;
	}
	
	/** Allowable bean creation states */
	private final static int STATE_NORMAL = 0, STATE_ESCAPE = 1;
	
	/**	Extract the parameters Object array from the method parameter list
	 * string given as input: each double-quoted token becomes an unquoted String.
	 */
	static public Object[] extractBeanCreationParams(String params)
	{
		ArrayList ret = new ArrayList();
		int pos = 0, end;
		
		if ((params == null) || (params.length() == 0)) {
			return ret.toArray();
		}
		end = params.length();
	
		// Text outside double quotes, commas included, is ignored. For example, "a", "b\"c" gives
		// two tokens, a and b\"c, before unquoting.
		while ((pos = params.indexOf('"', pos)) >= 0) {
			int state = STATE_NORMAL, token_start = pos + 1, token_end = -1;
			// A backslash makes the next character literal. Without a closing quote, token_end
			// stays -1 and substring throws.
			while ((token_end < 0) && (++pos < end)) {
				char ch;
				switch (state) {
					case STATE_NORMAL:
						if ((ch = params.charAt(pos)) == '\\') {
							state = STATE_ESCAPE;
						} else if (ch == '"') {
							// The post-increment moves past the closing quote so the next indexOf
							// starts after it.
							token_end = pos++;
						}
						break;
					default:
						state = STATE_NORMAL;
				}
			}
			ret.add(StringUtils.java_unquote(params.substring(token_start, token_end)));
		}
		return ret.toArray();
	}
	
	/** creates all beans configured in the Properties object of
	 * environment env, or aliases them to already created beans ("bean:" prefix)
	 */
	public static void createBeans(BeanEnvironment env,
			Map private_beans, Map public_beans) {
		Properties ctx = env.getProperties();
		
	    // Properties enumeration order is unspecified, so beans are created in a first pass and
	    // "bean:" aliases are resolved in a second pass.
	    for (int pass = 0; pass < 2; pass++)
	    for (Enumeration e = ctx.propertyNames(); e.hasMoreElements();) {
	        String bean_key = (String)e.nextElement();
	        String bean_prefix;
	        boolean is_private = false;
	        // "Bean.name" goes to public_beans, "Bean[Invisible].name" to private_beans.
	        if (bean_key.startsWith(bean_prefix = "Bean."))
	        	is_private = false;
	        else if (bean_key.startsWith(bean_prefix = "Bean[Invisible]."))
	        	is_private = true;
	        else
	        	continue;
	        if (!bean_key.endsWith(""))
	        	continue;
	        
	        // bean name is enclosed between the prefix and the (empty) factory suffix
	        String bean_name = bean_key.substring(bean_prefix.length(),
	        		bean_key.length() - "".length());
	        
	        String bean_factory = ctx.getProperty(bean_key);
	        
	        
	        // actually creates this bean or copy an alias to it
	        Map map = is_private ? private_beans : public_beans;
	        try {
	        	if (bean_factory.startsWith(BEAN_FACTORY_BEAN)) {
	        		if (pass == 0)
	        			continue;
	        		bean_factory = bean_factory.substring(BEAN_FACTORY_BEAN.length());
	 	        	Object bean;
	 	        	// The target is looked up in public beans first, then private. The alias
	 	        	// shares the same instance.
	 	        	if (((bean = public_beans.get(bean_factory)) == null) &&
	 	        		((bean = private_beans.get(bean_factory)) == null))
	 	        	{
	 					logger.error(new StringBuffer("SimpleBeanEnvironment: Bean ").append(bean_factory)
	 							.append(" not found, cannot alias it to Bean ").append(bean_name).toString());
	 	        		continue;
	 	        	}
		        	map.put(bean_name, bean);
	        	} else if (pass == 0) {
	        		map.put(bean_name, createBean(env, bean_name, bean_factory));
	        	}
			} catch (Throwable ex) {
				logger.error(new StringBuffer("SimpleBeanEnvironment: error initializing bean ").append(bean_name).toString(), ex);
			}
	    }
	}
	
	/** Given an existing BeanEnvironment, create a new bean from its configuration
	 * string and, if it is an InitializableBean, initialize it.
	 * 
	 * @see #getBeanFromFactory(String)
	 */
	private static Object createBean(BeanEnvironment env, String bean_name, String bean_factory)
			throws Exception {
		Object bean = getBeanFromFactory(bean_factory);
		// init runs after construction and receives the container as environment.
		if (bean instanceof InitializableBean) ((InitializableBean)bean).init(bean_name, env);
		return bean;
	}
	
	/** Returns a list of blank-separated key names, for debugging purposes */
	public static String listKeyNames(Map map)
	{
		Iterator iter = map.keySet().iterator();
		StringBuffer buf = new StringBuffer();
		// The separator is set only after the first key.
		for (String next = null; iter.hasNext(); next = " ") {
			if (next != null) buf.append(next);
			buf.append(iter.next());
		}
		return buf.toString();
	}
}
