/*
 * Declares the batch service, whose one accessor returns a client for the doService operation.
 */
package it.pisa.seldelor.batch.soap.stub;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface BATCHInterface extends Service {

    public BatchServiceInterface getBatchServiceInterfacePort() throws ServiceException;
}
