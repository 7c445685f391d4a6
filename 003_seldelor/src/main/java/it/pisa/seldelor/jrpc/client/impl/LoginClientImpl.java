/*
 * Client-side LoginInterface. Each method passes its own name and arguments to the inherited call,
 * which serializes them, posts them to the endpoint via HTTPConnector and deserializes the reply.
 * A Throwable returned by the server surfaces as RemoteException, and the result is cast to the
 * declared type.
 */
package it.pisa.seldelor.jrpc.client.impl;

import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.common.LoginInterface;
import it.pisa.seldelor.jrpc.data.SessionData;

import java.rmi.RemoteException;
import java.util.SortedMap;

public class LoginClientImpl extends GenericClientImpl implements LoginInterface {

	public SessionData login(Object credentials) throws RemoteException {
		return (SessionData)call("login", new Object[] { credentials });
	}

	public ISASUser getUser(Object credentials) throws RemoteException {
		return (ISASUser)call("getUser", new Object[] { credentials });
	}
	
	public SortedMap getGroupDescriptions(Object credentials, Integer[] gids) throws RemoteException {
		return (SortedMap)call("getGroupDescriptions", new Object[] { credentials, gids });
	}

	public String getUserDescription(Object credentials, Integer uid) throws RemoteException { 
		return (String)call("getUserDescription", new Object[] { credentials, uid });
	}


}
