package it.pisa.seldelor.jrpc.common;

import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.data.SessionData;

import java.rmi.RemoteException;
import java.util.SortedMap;

public interface LoginInterface {
	public static final String BEAN_NAME = "LOGIN";


	/**
	 * @param credentials
	 *
	 * @return SessionData dei dati della sessione
	 */
	public SessionData login(Object credentials) throws java.rmi.RemoteException;


	/**
	 * @param credentials
	 *
	 * @return ISASUser dell'utente specificato dalle credentials
	 */
	public ISASUser getUser(Object credentials) throws java.rmi.RemoteException;


	/**
	 * @return descrizione dell'utente con l'id indicato
	 */
	public String getUserDescription(Object credentials, Integer uid) throws java.rmi.RemoteException;

	/**
	 * @return SortedMap delle descrizioni dei gruppi indicati
	 */
	public SortedMap getGroupDescriptions(Object credentials, Integer[] gruppi) throws java.rmi.RemoteException;

}
