/*
 * Remote contract for the single batch operation, which exchanges a BatchServiceObject.
 */
package it.pisa.seldelor.batch.soap.stub;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface BatchServiceInterface extends Remote {
    public BatchServiceObject doService(BatchServiceObject object) throws RemoteException;
}
