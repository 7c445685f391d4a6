/*
 * Resolves an endpoint string to a client object. The text up to and including the first colon
 * selects a class name from a caller-supplied protocol table. That class is instantiated
 * reflectively and, if it implements GenericClientInterface, is given the endpoint. Instances are
 * cached per endpoint in a caller-supplied table, so repeated connects to the same endpoint return
 * the same object.
 */
package it.pisa.seldelor.jrpc.client;

import java.net.UnknownServiceException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;

public class LocatorBase {
	public static final String LOCAL_PROTOCOL_ = "local:";
	public static final String HTTP_PROTOCOL_ = "http:";
	public static final String HTTPS_PROTOCOL_ = "https:";

	private static final int MAX_CACHE_SIZE = 20;


	public static boolean is_remote(String url) {
		if(url.startsWith(HTTP_PROTOCOL_) || url.startsWith(HTTPS_PROTOCOL_))
			return true;
		else
			return false;
	}

	public static void register(Hashtable implementations, String protocol, String class_name) {
		implementations.put(protocol, class_name);
	}

	/**
	 * @param cache = Hashtable String=>client impl object
	 * @param implementations = Hashtable String=>String containing bindings
	 */
	public static Object connect(String endpoint, Hashtable cache, Hashtable implementations) throws RemoteException {
		// A null or empty endpoint falls back to "local:".
		if(endpoint == null || endpoint.length() == 0)
			endpoint = LOCAL_PROTOCOL_;
		
		//stacca eventuale parte "#ref" finale
		int pos;
		if((pos = endpoint.indexOf('#')) >= 0)
			endpoint = endpoint.substring(0, pos);

		Object obj = cache.get(endpoint);
		if(obj != null)
			return obj;

		//ora estrai troncando "protocol:"
		String protocol = endpoint;
		if((pos = endpoint.indexOf(':')) >= 0)
			protocol = endpoint.substring(0, pos + 1);
		String class_name = (String)implementations.get(protocol);
		if(class_name == null) {
			final String msg = new StringBuffer("Client for protocol ").append(protocol).append(" not found").toString();
			throw new RemoteException(msg, new UnknownServiceException(msg));
		}
		
		try {
			// Any failure here, such as an unknown class or one without an accessible no-argument
			// constructor, is printed and wrapped in RemoteException.
			Class cls = Class.forName(class_name);
			obj = cls.newInstance();
			if(obj instanceof GenericClientInterface)
				((GenericClientInterface)obj).setEndpoint(endpoint);
		}
		catch(Throwable ex) {
			ex.printStackTrace();
			throw new RemoteException(ex.getMessage(), ex);
		}

		// Once 20 entries are reached, entries keyed by http: or https: endpoints are dropped and
		// all other entries stay.
		if(cache.size() >= MAX_CACHE_SIZE)
			clear_cache(cache);
		cache.put(endpoint, obj);
		return obj;
	}

	private static void clear_cache(Hashtable cache) {
		for (Iterator iter = cache.keySet().iterator(); iter.hasNext(); ) {
			final String protocol = (String)iter.next();
			if(is_remote(protocol))
				iter.remove();
		}
	}
}
