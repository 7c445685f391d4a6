/*
 * Defines the remote existence check, read, insert and delete for documents, each keyed after
 * opaque credentials.
 */
package it.pisa.seldelor.webhs.common;

import it.pisa.seldelor.webhs.data.Documento;

import java.rmi.RemoteException;

public interface DocumentoInterface
{
	public final static String BEAN_NAME = "DOCUMENTO";

	boolean exists(Object credentials, String docID)
		throws RemoteException;
	Documento get(Object credentials, String docID)
		throws RemoteException;
	Documento insert(Object credentials, Documento doc)
		throws RemoteException;
	void delete(Object credentials, String docID)
		throws RemoteException;	
}
