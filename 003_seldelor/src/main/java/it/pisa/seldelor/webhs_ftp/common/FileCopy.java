/*
 * Copies data between any pair of local files and remote FTPInterface endpoints, choosing the
 * transfer by each URL's protocol. "file" URLs become buffered local streams, and anything else is
 * connected through FTPLocator. The File overloads turn paths into file URLs and funnel into
 * copy(URL, URL), which opens both ends and dispatches to one of four fcopy variants. Remote
 * transfers start at offset 0, download without a length limit and upload with the create and
 * flush flags, all using the credentials given at construction.
 */
package it.pisa.seldelor.webhs_ftp.common;

import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.webhs_ftp.client.FTPLocator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.rmi.RemoteException;

/**
 * Copies files between local paths and FTPInterface servers
 */
public class FileCopy
{

  //
  // constants
  //

  public final static String FILE_PROTOCOL   = "file";

  public final static String FILE_URL_PREFIX   = "file:/";

  //
  // attributes
  //

  private Object credentials;

  //
  // constructor
  //

  public FileCopy(Object credentials)
  {
    // Stored once and passed unchanged to every remote upload and download made by this instance.
    this.credentials = credentials;
  }

  //
  // public methods
  //

  public void copy(File src_file, File dst_file)
              throws RemoteException, 
                     IOException, 
                     FileNotFoundException
  {
    // Canonical paths give absolute file URLs with an empty host, which local_file later turns
    // back into a path.
    copy(new URL(FILE_PROTOCOL, "", src_file.getCanonicalPath()), 
         new URL(FILE_PROTOCOL, "", dst_file.getCanonicalPath()));
  }

  public void copy(File src_file, URL dst_url)
              throws RemoteException, 
                     IOException, 
                     FileNotFoundException
  {
    copy(new URL(FILE_PROTOCOL, "", src_file.getCanonicalPath()), dst_url);
  }

  public void copy(URL src_url, File dst_file)
              throws RemoteException, 
                     IOException, 
                     FileNotFoundException
  {
    copy(src_url, new URL(FILE_PROTOCOL, "", dst_file.getCanonicalPath()));
  }

  public void copy(URL src_url, URL dst_url)
              throws RemoteException, 
                     IOException, 
                     FileNotFoundException
  {
    InputStream stream_in  = null;
    OutputStream stream_out = null;
    FTPInterface remote_client_in = null;
    FTPInterface remote_client_out = null;
    String remote_file_in  = null;
    String remote_file_out = null;
    try {

      // The source is opened first, so a missing local source throws FileNotFoundException before
      // a local destination file is created and truncated.
      if (FILE_PROTOCOL.equals(src_url.getProtocol())) {
        stream_in = new BufferedInputStream(new FileInputStream(local_file(src_url)));
      }
      else {
        remote_client_in = remote_client(src_url);
        remote_file_in  = remote_file(src_url);
      }

      if (FILE_PROTOCOL.equals(dst_url.getProtocol())) {
        stream_out = new BufferedOutputStream(new FileOutputStream(local_file(dst_url)));
      }
      else {
        remote_client_out = remote_client(dst_url);
        remote_file_out  = remote_file(dst_url);
      }

      // Exactly one of stream_in or remote_client_in is set, and likewise for the output side,
      // giving four cases: local to local, local to remote, remote to local and remote to remote.
      if (stream_in != null) {
        if (stream_out != null) {
          fcopy(stream_in, stream_out);
        }
        else {
          fcopy(stream_in, remote_client_out, remote_file_out);
        }
      }
      else {
        if (stream_out != null) {
          fcopy(remote_client_in, remote_file_in, stream_out);
        }
        else {
          fcopy(remote_client_in, remote_file_in, remote_client_out, remote_file_out);
        }
      }

    }
    finally {
      // Only the local streams are closed here, and closing the buffered output also flushes it;
      // remote download streams are closed inside the fcopy variants.
      IO.try_close(stream_in);
      IO.try_close(stream_out);
    }
  }

  //
  // services
  //

  public void fcopy(InputStream stream_in, OutputStream stream_out)
              throws IOException
  {
    IO.copy(stream_in, stream_out);
  }

  public void fcopy(InputStream stream_in, FTPInterface remote_client_out, String remote_file_out)
              throws RemoteException,
                     IOException
  {
	// Create plus flush gives flags 1 | 4 = 5, written from offset 0.
	int flags = FTPInterface.FTP_FLAG_CREATE | FTPInterface.FTP_FLAG_FLUSH;
	long offset = 0;
    remote_client_out.upload(credentials,remote_file_out,flags,offset,stream_in);
  }

  public void fcopy(FTPInterface remote_client_in, String remote_file_in, OutputStream stream_out)
              throws RemoteException,
                     IOException
  {
    long offset = 0;
    // FTP_LEN_UNLIMITED (-1) asks for the whole file from offset 0.
    long max_len = FTPInterface.FTP_LEN_UNLIMITED;
    remote_client_in.download_to(credentials, remote_file_in, offset, max_len,stream_out);
  }

  public void fcopy(FTPInterface remote_client_in, String remote_file_in, 
                    FTPInterface remote_client_out, String remote_file_out)
             throws RemoteException, IOException
  {
    //
    //need an intermediate transfert
    //

	long offset = 0;
    long download_max_len = FTPInterface.FTP_LEN_UNLIMITED;
    // The download stream feeds straight into upload, so data passes between the two servers
    // through this process without a temporary file. The finally block closes the stream even when
    // upload throws.
    InputStream download_stream = remote_client_in.download(credentials, remote_file_in, 
                                                            offset, download_max_len);
    try {
      int upload_flags = FTPInterface.FTP_FLAG_CREATE | FTPInterface.FTP_FLAG_FLUSH;
      remote_client_out.upload(credentials, remote_file_out, upload_flags, offset, download_stream);
    } 
    finally {
      download_stream.close();
    }
  }

  //
  // private utils
  //

  private static String local_file(URL file_url)
  {
    // Removes the leading slashes before a Windows drive, for example "///C:/dir/f" becomes
    // "C:/dir/f" and "/C:/dir/f" becomes "C:/dir/f"; a Unix absolute path such as "/tmp/f" stays.
    String path = file_url.getPath();
    if (path.matches("/+[A-Za-z]:.*")) {
      path = path.replaceFirst("^/+", "");
    }
    return path;
  }

  private static FTPInterface remote_client(URL remote_url)
                      throws RemoteException
  {
    // The full URL string is used both to locate the server and, in remote_file, as the file URL
    // sent to it.
    return FTPLocator.connect(remote_url.toString());
  }

  private static String remote_file(URL remote_url)
                      throws RemoteException
  {
    return remote_url.toString();
  }

}
