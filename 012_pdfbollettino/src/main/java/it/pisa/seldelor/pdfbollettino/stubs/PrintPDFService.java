/*
 * Declares the JAX-RPC service view of the PDF printing service, which reports the port's endpoint
 * address and returns a PrintPDFServiceInterface proxy for the default or a given URL.
 */
package it.pisa.seldelor.pdfbollettino.stubs;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface PrintPDFService extends Service {

    public String getPrintPDFServiceInterfacePortAddress();

    public PrintPDFServiceInterface getPrintPDFServiceInterfacePort() throws ServiceException;

    public PrintPDFServiceInterface getPrintPDFServiceInterfacePort(URL portAddress) throws ServiceException;
}
