/*
 * Connects through the locator to the Accertamento bean's service URL, fetches one record by code
 * with fixed credentials and prints its text form; a remote failure is printed as a stack trace
 * rather than rethrown.
 */
package it.pisa.seldelor.webhs.applet.test;

import it.pisa.seldelor.webhs.client.AccertamentoLocator;
import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.data.Accertamento;

import java.rmi.RemoteException;

public class TestAccertamento
{
	private final static String ACCERTAMENTO_URL = "http://127.0.0.1:8085/webhs/jrpc/" +AccertamentoInterface.BEAN_NAME; 
	private static final Object[] credentials = new Object[]{ "USER_PLACEHOLDER","PASSWORD_PLACEHOLDER","SINS" };
	public static void main(String[] args)
	{
		try
		{
			
			AccertamentoInterface client = 
				AccertamentoLocator.connect(ACCERTAMENTO_URL);
			Accertamento acc = client.get(credentials, "ML_1_2007");
			System.out.println(acc);
		}
		catch(RemoteException ex)
		{
			ex.printStackTrace();
		}
	}
}
