/*
 * Serves remote calls over HTTP. At startup it reads "Bean." and "Bean[Invisible]." properties,
 * builds a Dispatcher for each bean and records aliases. Each request names a bean in its URI and
 * carries a serialized method name and argument array in the first part of a chunked multi-part
 * body. The result, or the exception, is sent back serialized in the response. Invisible beans
 * cannot be called by requests but, like public ones, are returned by getBean, the BeanEnvironment
 * view handed to beans during their init.
 */
package it.pisa.seldelor.jrpc.server.servlet;

import it.pisa.seldelor.gprs2.GprsUtil;
import it.pisa.seldelor.http.io.ChunkedMultiInputStreamParser;
import it.pisa.seldelor.http.io.MultiIO;
import it.pisa.seldelor.io.InputStreamIterator;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DispatcherServlet extends ServletBase implements BeanEnvironment
{
	private static final long serialVersionUID = -7593969672336583432L;
	private static final Log logger = LogFactory.getLog(DispatcherServlet.class);
	
	/**
	 * Beans callable by URI; private_dispatchers holds beans reachable only through getBean and
	 * alias lookup. An alias maps its name to the same Dispatcher object as its target.
	 */
	private final HashMap public_dispatchers = new HashMap();
	private final HashMap private_dispatchers = new HashMap();

	/**
	 * A RuntimeException during startup is logged and swallowed, leaving the servlet running with
	 * whatever dispatchers were built before the failure.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		try
		{
			super.init(config);
			this.initDispatchers(this.getProperties());
			// stampa info di servlet startata
			String msg = new StringBuffer("DispatcherServlet started for servlet '")
					.append(config.getServletName())
					.append("', available beans = [")
					.append(listKeyNames(this.public_dispatchers))
					.append(']').toString();
			if (!this.private_dispatchers.isEmpty())
			msg = new StringBuffer(msg)
					.append(", invisible beans = [")
					.append(listKeyNames(this.private_dispatchers))
					.append(']').toString();
			logger.info(msg);
		}
		catch (RuntimeException ex)
		{
			logger.error(new StringBuffer(
					"DispatcherServlet failed to start for servlet '")
						.append(config.getServletName())
						.append('\'').toString(), ex);
		}
	}
	
	/**
	 * Public names take precedence over invisible ones with the same name. Unknown names,
	 * including beans whose creation failed, give null.
	 */
	public Object getBean(String bean_name)
	{
		Dispatcher dispatcher = (Dispatcher) this.public_dispatchers.get(bean_name);
		if (dispatcher == null)
			dispatcher = (Dispatcher) this.private_dispatchers.get(bean_name);
		if (dispatcher != null)
			return dispatcher.getBean();
		else
			// deve ritornare NULL se il bean richiesto non e' stato creato!
			return null;
	}
	
	public Object getBeanFromFactory(String factory_args) throws Exception
	{
		return BeanFactory.getBeanFromFactory(this, factory_args);
	}
	
	/**
	 * "Bean.calc=class:x.Calc" creates public bean calc, and "Bean[Invisible].c=bean:calc" makes
	 * private name c share calc's Dispatcher. Aliases run in a second pass so they can refer to
	 * any bean regardless of property order. An alias pointing to another alias resolves only if
	 * that one was entered earlier in the same pass.
	 */
	public void initDispatchers(Properties ctx)
	{
		// primo passo: bean normali; secondo passo: alias
		for (int pass = 0; pass < 2; pass++)
		{
		Enumeration e = ctx.propertyNames();
		while (e.hasMoreElements())
		{
			String bean_key = (String) e.nextElement();
			boolean is_private = false;
			String bean_prefix = "Bean.";
			if (!bean_key.startsWith(bean_prefix))
			{
				bean_prefix = "Bean[Invisible].";
				if (!(is_private = bean_key.startsWith(bean_prefix)))
					continue;
			}
			if (bean_key.endsWith(""))
			{
				String bean_name = bean_key.substring(bean_prefix.length(), 
						bean_key.length() - "".length());
				String bean_factory = ctx.getProperty(bean_key);
				HashMap map = is_private ? this.private_dispatchers : this.public_dispatchers;
				// crea il Bean partendo dalla stringa
				try
				{
					// Pass 0 handles only non-alias entries and pass 1 only "bean:" aliases.
					if (bean_factory.startsWith("bean:") != (pass == 1))
						continue;
					if (bean_factory.startsWith("bean:"))
					{
						bean_factory = bean_factory.substring("bean:".length());
						Object dispatcher;
						// The target is looked up among public then invisible beans; a missing
						// target is logged and the alias skipped.
						if ((dispatcher = this.public_dispatchers.get(bean_factory)) == null
								&& (dispatcher = this.private_dispatchers.get(bean_factory)) == null)
						{
							logger.error(new StringBuffer(
									"DispatcherServlet: Bean ")
										.append(bean_factory)
										.append(" not found, cannot alias it to Bean ")
										.append(bean_name).toString());
							continue;
						}
						map.put(bean_name, dispatcher);
					}
					else
						// Crea il bean a partire dalla sua classe o metodo factory
						map.put(bean_name, 
							new Dispatcher(this, bean_name, bean_factory));
				}
				catch (Throwable ex)
				{
					// Each bean fails on its own: the error is logged and the remaining properties
					// are still processed.
					logger.error(new StringBuffer("DispatcherServlet: error initializing bean ")
							.append(bean_name).toString(), ex);
				}
			}
		}
		}
	}

	/**
	 * Space-separated names with a trailing space, for the startup log message.
	 */
	private String listKeyNames(HashMap map)
	{
		Iterator iter = map.keySet().iterator();
		StringBuffer buf = new StringBuffer();
		while (iter.hasNext())
		{
			buf.append(iter.next());
			buf.append(' ');
		}
		return buf.toString();
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		OutputStream out = response.getOutputStream();
		Object ret = null;
		
		// ottiene il nome del bean
		String bean_name;
		// The bean name is what follows "/jrpc/" in the URI, or else the last path segment:
		// "/app/jrpc/calc" and "/app/calc" both give "calc". Only public beans are looked up.
		String uri = request.getRequestURI();
		int pos = uri.indexOf("/jrpc/");
		if (pos >= 0)
			bean_name = uri.substring(pos + "/jrpc/".length());
		else
			bean_name = uri.substring(1 + uri.lastIndexOf('/'));

		try
		{
			// cerca il bean fra i dispatcher pubblici
			Dispatcher dispatcher = (Dispatcher) this.public_dispatchers.get(bean_name);
			// A missing bean, a missing method or an exception from the bean comes back as a
			// Throwable value, which is logged as a warning and still sent to the client. Only
			// failures thrown while reading or writing reach the catch, which rethrows IOException
			// unchanged and wraps anything else in ServletException.
			if (dispatcher != null)
				ret = dispatch(dispatcher, request);
			else
				// il Bean non esiste!
				ret = new ClassNotFoundException(new StringBuffer("Bean not found: ").append(bean_name).toString());
			
			// controlla se e' successo qualche errore
			if (ret instanceof Throwable)
				// salva nel log l'errore
				logger.warn(
						new StringBuffer("Errore invocando il bean ")
							.append(bean_name)
							.toString(), (Throwable) ret);
			
			// scrive il messaggio di risposta
			writeAny(response, ret);
		}
		catch (Throwable ex)
		{
			// deve loggare l'errore
			logger.error(new StringBuffer("Errore in doPost(), bean = ").append(bean_name).toString(), ex);
			
			if (ex instanceof IOException)
				throw (IOException) ex;
			else
				throw new ServletException(ex.getMessage(), ex);
		}
		finally
		{
			// chiude lo stream di output
			try
			{
				// The response stream is closed in every case; errors while closing it are only
				// logged.
				out.close();
			}
			catch (Throwable ex)
			{
				logger.warn("Errore cercando di chiudere lo stream di output", ex);
			}
		}
	}
	
	/**
	 * The first part of the body yields the method name, then the argument array, read in that
	 * order. The remaining parts stay in streams for beans taking an InputStream or
	 * InputStreamIterator parameter. Both input streams are closed once invoke returns or throws,
	 * and close errors are only logged.
	 */
	protected Object dispatch(Dispatcher dispatcher, HttpServletRequest request) throws IOException, ClassNotFoundException
	{
		ChunkedMultiInputStreamParser streams = null;
		ObjectInputStream oin = null;
		try
		{
			streams = new ChunkedMultiInputStreamParser(request.getInputStream(), request.getContentType());
		
			// crea l'oggetto ObjectInputStream dal quale leggere, che rifiuta le classi non ammesse
			oin = GprsUtil.leggiRichiesta(streams.next());
			
			// deserializza il nome del metodo da chiamare e i parametri di input
			String method_name = (String) oin.readObject();
			Object[] params = (Object[]) oin.readObject();
			
			return dispatcher.invoke(method_name, params, streams);
		}
		finally
		{
			// chiude lo stream di input
			try
			{
				if (oin != null) oin.close();
			}
			catch (Throwable ex)
			{
				logger.warn("Errore cercando di chiudere lo stream di input", ex);
			}
			// chiude lo stream di input
			try
			{
				if (streams != null) streams.close();
			}
			catch (Throwable ex)
			{
				logger.warn("Errore cercando di chiudere lo stream di input", ex);
			}
		}
	}
	
	/**
	 * InputStream and InputStreamIterator results are streamed with the chunked content type. Any
	 * other value, including null and exceptions, is sent as one serialized object with the
	 * octet-stream type. At most one of the three arguments to MultiIO.writeMulti is non-null.
	 */
	private static void writeAny(HttpServletResponse response, Object obj) throws IOException
	{
		Object serializable = null;
		InputStream stream = null;
		InputStreamIterator stream_iter = null;
		String mimetype;
		
		mimetype = "application/x-chunked-octet-stream";
		
		if (obj instanceof InputStream)
			stream = (InputStream) obj;
		else if (obj instanceof InputStreamIterator)
			stream_iter = (InputStreamIterator) obj;
		else
		{
			serializable = obj;
			mimetype = "application/octet-stream";
		}
		
		response.setContentType(mimetype);
		
		MultiIO.writeMulti(response.getOutputStream(), serializable, stream, stream_iter);
	}
}
