/*
 * Binds LocatorBase to LoginInterface, with a protocol table and endpoint cache shared by every
 * caller of this class. The static block maps "local:" to a server-side class and both HTTP
 * schemes to LoginClientImpl. register can add or override mappings later.
 */
package it.pisa.seldelor.jrpc.client;

import it.pisa.seldelor.jrpc.common.LoginInterface;

import java.rmi.RemoteException;
import java.util.Hashtable;

public class LoginLocator extends LocatorBase {

	private static String DEFAULT_ENDPOINT = LOCAL_PROTOCOL_;

	/*
		Hashtable
			String (protocollo) => String (nome della classe che
								implementa l'interfaccia remota)
	 */
	private static final Hashtable implementations = new Hashtable();

	/*
		Hashtable
			String (endpoint) => Object (istanzia della classe che
										 implementa l'interfaccia remota)
	 */
	private static final Hashtable cache = new Hashtable();

	
	static {
		register(LOCAL_PROTOCOL_, "it.pisa.seldelor.jrpc.server.LoginServer");
		register(HTTPS_PROTOCOL_, "it.pisa.seldelor.jrpc.client.impl.LoginClientImpl");
		register(HTTP_PROTOCOL_, "it.pisa.seldelor.jrpc.client.impl.LoginClientImpl");
	}


	public static void register(String protocol, String class_name) {
		LocatorBase.register(implementations, protocol, class_name);
	}

	
	/**
	 * Uses whatever default is current at call time, initially "local:".
	 */
	public static LoginInterface connect() throws RemoteException {
		return connect(DEFAULT_ENDPOINT);
	}

	public static LoginInterface connect(String endpoint) throws RemoteException {
		// The cast throws ClassCastException if the registered class does not implement
		// LoginInterface.
		return (LoginInterface) LocatorBase.connect(endpoint, cache, implementations);
	}


	public static String getDefaultEndpoint() {
		return DEFAULT_ENDPOINT;
	}

	public static void setDefaultEndpoint(String default_endpoint) {
		DEFAULT_ENDPOINT = default_endpoint;
	}

}
