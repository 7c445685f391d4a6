package it.pisa.seldelor.webhs.client.impl;

import it.pisa.seldelor.jrpc.client.impl.GenericClientImpl;
import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.DocumentoHelper;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.rmi.RemoteException;

public class AccertamentoClientImpl extends GenericClientImpl implements AccertamentoInterface
{
	/**
	 * Controlla se un particolare Accertamento esiste
	 * @param credentials  Credenziali
	 * @param codiceAccertamento  codice dell'Accertamento
	 * @throws RemoteException 
	*/
	public boolean exists(Object credentials, String codiceAccertamento) throws RemoteException
	{
		Boolean ret = (Boolean) call("exists", new Object[]{credentials,codiceAccertamento});
		if (ret != null && ret.booleanValue()) return true;
		else return false;
	}
	/**
	 * Legge un Accertamento cercandolo per codice
	 * @param credentials  Credenziali
	 * @param codiceAccertamento  codice dell'Accertamento
	 * @throws RemoteException 
	*/
	public Accertamento get(Object credentials, String codiceAccertamento) throws RemoteException
	{
		Accertamento acc = (Accertamento) call("get", new Object[]{credentials,codiceAccertamento});
		DocumentoHelper.fixRelativeURL(acc,getEndpoint());
		return acc;
	}	
	
	public Accertamento[] find(Object credentials, RicercaAccertamenti search_keys) throws RemoteException
	{
		Accertamento acc[] = (Accertamento[]) call("find", new Object[]{credentials,search_keys});
		DocumentoHelper.fixRelativeURL(acc,getEndpoint());
		return acc;
	}
	/**
	 * Inserisce un nuovo Accertamento
	 * @param credentials  Credenziali
	 * @param acc  Dati Accertamento da inserire
	 * @return Accertamento  Dati Accertamento effettivamente inseriti
	 * @throws RemoteException 
	*/
	public Accertamento insert(Object credentials, Accertamento acc) throws RemoteException
	{
		acc = (Accertamento) call("insert", new Object[]{credentials,acc});
		DocumentoHelper.fixRelativeURL(acc,getEndpoint());
		return acc;
	}	

	/**
	 * Aggiorna un Accertamento esistente
	 * @param credentials  Credenziali
	 * @param acc  Dati Accertamento da aggiornare
	 * @return Accertamento  Dati Accertamento effettivamente aggiornati
	 * @throws RemoteException 	 
	*/
	public Accertamento update(Object credentials, Accertamento acc) throws RemoteException
	{
		acc = (Accertamento) call("update", new Object[]{credentials,acc});
		DocumentoHelper.fixRelativeURL(acc,getEndpoint());
		return acc;
	}
	/**
	 * Cancella un Accertamento
	 * @param credentials  Credenziali
	 * @param codiceAccertamento  codice dell'Accertamento
	 * @throws RemoteException 
	*/
	public void delete(Object credentials, String codiceAccertamento) throws RemoteException
	{
		call("delete", new Object[]{credentials,codiceAccertamento});
	}
}
