package it.pisa.seldelor.webhs.client.impl;

import it.pisa.seldelor.jrpc.client.impl.GenericClientImpl;
import it.pisa.seldelor.webhs.common.DocumentoInterface;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.data.DocumentoHelper;

import java.rmi.RemoteException;

public class DocumentoClientImpl extends GenericClientImpl implements DocumentoInterface
{
	/**
	 * Controlla se un particolare Documento esiste
	 * @param credentials  Credenziali
	 * @param docID  codice del Documento
	 * @throws RemoteException 
	*/
	public boolean exists(Object credentials, String docID) throws RemoteException
	{
		Boolean ret = (Boolean) call("exists", new Object[]{credentials,docID});
		if (ret != null && ret.booleanValue()) return true;
		else return false;
	}
	/**
	 * Legge un Documento cercandolo per codice
	 * @param credentials  Credenziali
	 * @param docID  codice del Documento
	 * @throws RemoteException 
	*/
	public Documento get(Object credentials, String docID) throws RemoteException
	{
		Documento doc = (Documento) call("get", new Object[]{credentials,docID});
		DocumentoHelper.fixRelativeURL(doc,getEndpoint());
		return doc;
	}	
	/**
	 * Inserisce un nuovo Documento
	 * @param credentials  Credenziali
	 * @param doc  Dati Documento da inserire
	 * @return Documento  Dati Documento effettivamente inseriti
	 * @throws RemoteException 
	*/
	public Documento insert(Object credentials, Documento doc) throws RemoteException
	{
		doc = (Documento) call("insert", new Object[]{credentials,doc});
		DocumentoHelper.fixRelativeURL(doc,getEndpoint());
		return doc;
	}	
	/**
	 * Cancella un Documento
	 * @param credentials  Credenziali
	 * @param docID  codice del Documento
	 * @throws RemoteException 
	*/
	public void delete(Object credentials, String docID) throws RemoteException
	{
		call("delete", new Object[]{credentials,docID});
	}
}
