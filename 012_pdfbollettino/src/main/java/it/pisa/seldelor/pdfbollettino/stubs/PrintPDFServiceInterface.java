/*
 * Remote endpoint with one string-in, string-out call; failures of the remote call surface as
 * RemoteException.
 */
package it.pisa.seldelor.pdfbollettino.stubs;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface PrintPDFServiceInterface extends Remote {

	public String printPdf(String input) throws RemoteException;

}
