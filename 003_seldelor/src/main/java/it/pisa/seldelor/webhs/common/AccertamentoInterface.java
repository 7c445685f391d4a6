/*
 * Defines the remote operations on accertamenti; each takes opaque credentials first and may throw
 * RemoteException. The test client appends BEAN_NAME to its service URL to address this bean.
 */
package it.pisa.seldelor.webhs.common;

import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.rmi.RemoteException;

public interface AccertamentoInterface
{
	public final static String BEAN_NAME = "ACCERTAMENTO";

	boolean exists(Object credentials, String codiceAccertamento)
		throws RemoteException;
	Accertamento get(Object credentials, String codiceAccertamento)
		throws RemoteException;
	Accertamento[] find(Object credentials, RicercaAccertamenti search_keys)
		throws RemoteException;
	Accertamento insert(Object credentials, Accertamento acc)
		throws RemoteException;
	Accertamento update(Object credentials, Accertamento acc)
		throws RemoteException;
	void delete(Object credentials, String codiceAccertamento)
		throws RemoteException;	
}
