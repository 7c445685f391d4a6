package it.pisa.seldelor.webhs_ftp.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

public interface FTPInterface
{
  //
  // constants
  //

  public final static String BEAN_NAME = "FTP";

  /**
   * Same value as FileCopy.FILE_URL_PREFIX; the two must stay in step.
   */
  public final static String FILE_URL_PREFIX = "file:/";

  /**
   * Passed as max_len to read from offset to the end of the file; FileCopy uses it this way.
   */
  public final static long FTP_LEN_UNLIMITED = -1;

  /**
   * Shares the value -1 with FTP_LEN_UNLIMITED; only the parameter position tells them apart.
   */
  public final static long FTP_OFFSET_AT_END = -1;

  /**
   * Bit flags combined with "|": CREATE is 1 and FLUSH is 4, so both together give 5. Bit 1 is not
   * defined here.
   */
  public final static int FTP_FLAG_CREATE = (1 << 0);

  public final static int FTP_FLAG_FLUSH = (1 << 2);

  //
  // interface
  //

  /**
   * Generates an URL pointing to a particular fileId.
   */
  public String generateURL(Object credentials, String fileId) throws RemoteException;

  /**
   * Downloads the content of an URL into an InputStream, beginning at offset i/o and downloading
   * at most max_len bytes
   */
  public InputStream download(Object credentials, String fileURL, long offset, long max_len) 
    throws RemoteException;

  /**
   * Equivalent to download(), but the content is saved into a specific OutputStream
   */
  public void download_to(Object credentials, String fileURL, 
                          long offset, long max_len, OutputStream dst)
                          throws RemoteException;

  /**
   * Uploads the content of an InputStream array into an URL, beginning at offset i/o truncating
   * or dropping any data after the written area.
   * @param flags Transfert flags.
   */
  public void upload(Object credentials, String fileURL, int flags, long offset, InputStream src)
                     throws RemoteException;
  
  
  /**
   * Removes the file named by fileURL.
   */
  public void delete(Object credentials, String fileURL) throws RemoteException; 

/**
 * Uploads an InputStream. On the server side, if the creation flag is used and the fileId is
 * empty, a fileId is generated.
 * The method returns the used fileId; if the flag is not used with an empty fileId, the returned
 * fileId is not a valid one
 */

public long uploadNoId(Object credentials, String fileURL, int flags, long offset, InputStream src)
throws RemoteException;

}
