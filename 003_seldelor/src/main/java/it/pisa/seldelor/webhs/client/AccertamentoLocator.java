package it.pisa.seldelor.webhs.client;

import it.pisa.seldelor.jrpc.client.LocatorBase;
import it.pisa.seldelor.webhs.common.AccertamentoInterface;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 *  Il Locator per AccertamentoInterface serve a creare una istanza dell'oggetto
 *  client corretto a seconda del protocollo di connessione utilizzato.
 *  <p>
 *  Ad esempio, connect("local:") istanzia la classe registrata per "local:"
 *  (it.pisa.seldelor.webhs.server.AccertamentoServer).
 *  <p>
 *  L'uso dall'utente (lato client) &egrave; praticamente lo stesso, ad esempio:
 *  <blockquote><code>
 *  AccertamentoInterface dm = AccertamentoLocator.connect("local:");
 *  </code></blockquote>  
 *   
 *	@see      	AccertamentoInterface
*/						   

public class AccertamentoLocator extends LocatorBase
{
	private static String DEFAULT_ENDPOINT = "local:";

	// Tabella locale che MEMORIZZA E TRADUCE
	// tipo di protocollo <-> nome class che gestisce quel protocollo.
	// Valori permessi :
	// "local:" <-> NOME_CLASS_SERVER_LOCALE.class
	// "http:"  <-> NOME_CLASS_CLIENT_PROXY_HTTP.class
	// "https:" <-> NOME_CLASS_CLIENT_PROXY_HTTPS.class
	private final static Hashtable implementations = new Hashtable();

	private final static Hashtable cache = new Hashtable();

	static 
	{
		register("local:", "it.pisa.seldelor.webhs.server.AccertamentoServer");
		register("https:", "it.pisa.seldelor.webhs.client.impl.AccertamentoClientImpl");
		register("http:", "it.pisa.seldelor.webhs.client.impl.AccertamentoClientImpl");
	}
	public static void register(String protocol, String class_name)
	{
		LocatorBase.register(implementations, protocol, class_name);
	}



	public static AccertamentoInterface connect() throws RemoteException
	{
		return connect(DEFAULT_ENDPOINT);
	}

	public static AccertamentoInterface connect(String endpoint) throws RemoteException
	{
		return (AccertamentoInterface) LocatorBase.connect(endpoint, cache, implementations);
	}

	public static String getDefaultEndpoint()
	{
		return DEFAULT_ENDPOINT;
	}

	public static void setDefaultEndpoint(String default_endpoint)
	{
		DEFAULT_ENDPOINT = default_endpoint;
	}

}
