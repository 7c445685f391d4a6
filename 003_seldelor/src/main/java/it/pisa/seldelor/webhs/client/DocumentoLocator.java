/*
 * Maps connection protocol prefixes to the names of classes implementing DocumentoInterface, then
 * hands an endpoint, this map and a cache to LocatorBase, which returns the instance. The static
 * block registers the server class for "local:" and the same client class for both "http:" and
 * "https:". The no-argument connect uses the default endpoint, so a call to setDefaultEndpoint
 * changes where later calls connect.
 */
package it.pisa.seldelor.webhs.client;

import it.pisa.seldelor.jrpc.client.LocatorBase;
import it.pisa.seldelor.webhs.common.DocumentoInterface;

import java.rmi.RemoteException;
import java.util.Hashtable;

public class DocumentoLocator extends LocatorBase
{
	private static String DEFAULT_ENDPOINT = "local:";

	// Tabella locale che MEMORIZZA E TRADUCE
	// tipo di protocollo <-> nome class che gestisce quel protocollo.
	// Valori permessi :
	// "local:" <-> NOME_CLASS_SERVER_LOCALE.class
	// "http:"  <-> NOME_CLASS_CLIENT_PROXY_HTTP.class
	// "https:" <-> NOME_CLASS_CLIENT_PROXY_HTTPS.class
	private final static Hashtable implementations = new Hashtable();

	/**
	 * Passed with implementations to LocatorBase.connect; this class never reads it directly.
	 */
	private final static Hashtable cache = new Hashtable();

	static 
	{
		register("local:", "it.pisa.seldelor.webhs.server.DocumentoServer");
		register("https:", "it.pisa.seldelor.webhs.client.impl.DocumentoClientImpl");
		register("http:", "it.pisa.seldelor.webhs.client.impl.DocumentoClientImpl");
	}
	public static void register(String protocol, String class_name)
	{
		LocatorBase.register(implementations, protocol, class_name);
	}



	public static DocumentoInterface connect() throws RemoteException
	{
		return connect(DEFAULT_ENDPOINT);
	}

	public static DocumentoInterface connect(String endpoint) throws RemoteException
	{
		return (DocumentoInterface) LocatorBase.connect(endpoint, cache, implementations);
	}

	public static String getDefaultEndpoint()
	{
		return DEFAULT_ENDPOINT;
	}

	/**
	 * The endpoint is a shared static, so this redirects every later no-argument connect call.
	 */
	public static void setDefaultEndpoint(String default_endpoint)
	{
		DEFAULT_ENDPOINT = default_endpoint;
	}
}
