/*
 * Client-side FTPInterface that forwards each operation as a remote call through the inherited
 * GenericClientImpl machinery. Each call packs its arguments into an Object array in the order the
 * server method declares them. download gets its stream from call_return_stream, and download_to
 * builds on download by copying that stream into the caller's OutputStream. Uploads send the
 * source stream alongside the parameters as an InputStreamIterator.
 */
package it.pisa.seldelor.webhs_ftp.client.impl;

import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.io.InputStreamArray;
import it.pisa.seldelor.io.InputStreamIterator;
import it.pisa.seldelor.jrpc.client.impl.GenericClientImpl;
import it.pisa.seldelor.webhs_ftp.client.FTPURLHelper;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

public class FTPClientImpl
    extends GenericClientImpl
    implements FTPInterface
{

  // interface it.pisa.seldelor.webhs_ftp.common.FTPInterface

  public String generateURL(Object credentials, String fileId)
                             throws RemoteException {
    // The reply is cast to String and then passed with this client's endpoint to
    // FTPURLHelper.fixRelativeURL, so the caller gets that helper's result rather than the raw
    // reply.
    String url = (String) call("generateURL", new Object [] {
                               credentials, fileId });
    return FTPURLHelper.fixRelativeURL(url, getEndpoint());
  }

  public InputStream download(Object credentials, String fileURL, long offset, long max_len)
                              throws RemoteException
  {
    // The primitive offset and length are boxed because the parameter array holds objects; the
    // order must match the remote download signature.
    Object [] params = new Object [] { 
                         credentials, fileURL, new Long(offset), new Long(max_len)
                       };
    return call_return_stream("download", params, null);
  }

  public void download_to(Object credentials, String fileURL, 
                          long offset, long max_len, OutputStream dst)
    throws RemoteException
  {
    InputStream remote_in = download(credentials, fileURL, offset, max_len);
    try {
      // An IOException from the copy is wrapped so the method keeps the interface's
      // RemoteException-only contract. The finally block closes the remote stream on both paths,
      // while dst is left open for the caller.
      IO.copy(remote_in, dst);
    }
    catch (IOException ex) {
      throw new RemoteException(ex.getMessage(), ex);
    }
    finally {
      IO.try_close(remote_in);
    }
  }

  public void upload(Object credentials, String fileURL, int flags, long offset, InputStream src)
                            throws RemoteException
  {
    Object [] params = new Object [] { 
                         credentials, fileURL, new Integer(flags), new Long(offset)
                       };
    // A null src sends no stream at all; otherwise the single stream is wrapped as a one-element
    // iterator.
    InputStreamIterator instreams_iter = (src != null) ? (new InputStreamArray(src)) : null;
    call("upload", params, instreams_iter);
  }

  public void delete(Object credentials, String fileURL)
                              throws RemoteException
  {
      call("delete", new Object [] {
                                 credentials, fileURL });
  }
  
  public long uploadNoId(Object credentials, String fileURL, int flags, long offset, InputStream src) throws RemoteException {
	  Object [] params = new Object [] { 
              credentials, fileURL, new Integer(flags), new Long(offset)
            };
	  InputStreamIterator instreams_iter = (src != null) ? (new InputStreamArray(src)) : null;
	  // The reply must be a Long; it is unboxed into the returned id.
	  Long ret = (Long)call("uploadNoId", params, instreams_iter);
	  return ret.longValue();
  }

}
