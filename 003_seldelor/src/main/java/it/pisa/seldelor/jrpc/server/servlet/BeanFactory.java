/*
 * Builds objects from textual factory specifications. "bean:" looks the name up in a
 * BeanEnvironment, and "method:" calls a static factory method by reflection with string
 * arguments. Anything else, with or without a "class:" prefix, is instantiated through its
 * no-argument constructor. The argument list of a "method:" spec is split into values by
 * extractBeanCreationParams.
 */
package it.pisa.seldelor.jrpc.server.servlet;

import it.pisa.seldelor.io.StringUtils;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BeanFactory implements ServletConstants
{
	/**
	 * States of the quote scanner: after a backslash the next character is skipped, so an escaped
	 * quote does not end the token.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_ESCAPE = 1;
	
	public static Object getBeanFromFactory(BeanEnvironment env, String factory_args)
		throws ClassNotFoundException, SecurityException, NoSuchMethodException, 
				IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		Object bean;
		
		if (factory_args.startsWith("bean:"))
		{
			if (env == null)
				throw new IllegalArgumentException(
						new StringBuffer("BeanEnvironment is null, ")
							.append("unsupported bean creation string ")
							.append(factory_args).toString());
			
			String args = factory_args.substring("bean:".length());
			bean = env.getBean(args);
		}
		else if (factory_args.startsWith("method:"))
		{
			String args = factory_args.substring("method:".length());
			int pos_method_end;
			int pos_method_start;
			
			// Splits e.g. "a.b.C.make(\"x\")" at the last dot before the first parenthesis into
			// class "a.b.C" and method "make". A spec without a trailing ')', without a '(' or
			// without a dot before it is rejected.
			if (!args.endsWith(")") 
				|| (pos_method_end = args.indexOf('(')) < 0
				|| (pos_method_start = args.substring(0, pos_method_end).lastIndexOf('.')) < 0)
				throw new IllegalArgumentException(
						new StringBuffer("invalid bean creation string ")
							.append(factory_args).toString());
			
			String method_name = args.substring(pos_method_start + 1, pos_method_end);
			String class_name = args.substring(0, pos_method_start);
			Object[] params = extractBeanCreationParams(args.substring( pos_method_end + 1, args.length() - 1));
			// The method is looked up by the exact runtime classes of the extracted values, so the
			// factory must declare parameters of exactly those types.
			Class[] mtd_param_types = new Class[params.length];
			for (int i = 0; i < params.length; i++)
				mtd_param_types[i] = params[i].getClass();
			Class cls = Class.forName(class_name);
			Method mtd = cls.getDeclaredMethod(method_name, mtd_param_types);
			// Invoked with a null receiver, so the factory method must be static.
			bean = mtd.invoke((Object) null, params);
		}
		else
		{
			String args;
			if (factory_args.startsWith("class:"))
				args = factory_args.substring("class:".length());
			else
				args = factory_args;
			bean = Class.forName(args).newInstance();
		}
		// A null result from any of the three routes is reported as a NullPointerException rather
		// than returned.
		if (bean == null)
			throw new NullPointerException(
						new StringBuffer("failed to create bean from factory string ")
							.append(factory_args).toString());
		return bean;
	}
	
	public static Object[] extractBeanCreationParams(String params)
	{
		ArrayList ret = new ArrayList();
		int pos;
		int token_start, token_end;
		int end;
		int state;
		
		// Null or empty input yields an empty array, so "method:C.m()" calls a no-argument method.
		if (params == null || params.length() == 0)
			return ret.toArray();
		
		end = params.length();
		pos = 0;
		// Each run of this loop finds the next opening quote, so text between quoted tokens, such
		// as commas and spaces, is skipped. For "a\"b", "c" the raw tokens are a\"b and c, each
		// then passed through StringUtils.java_unquote.
		while ((pos = params.indexOf('\"', pos)) >= 0)
		{
			state = STATE_NORMAL;
			token_start = pos + 1;
			token_end = -1;
			while (token_end < 0 && ++pos < end)
			{
				switch (state)
				{
				case STATE_NORMAL:
					char ch;
					// On the closing quote, pos++ steps past it so the outer indexOf does not find
					// it again as an opening quote.
					if ((ch = params.charAt(pos)) == '\\')
						state = STATE_ESCAPE;
					else if (ch == '\"')
						token_end = pos++;
					break;
				case STATE_ESCAPE:
					state = STATE_NORMAL; // passa al carattere successivo
				}
			}
			ret.add(StringUtils.java_unquote(params.substring(token_start, token_end)));
		}
		return ret.toArray();
	}
}
