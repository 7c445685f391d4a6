/*
 * Initializes an FTPServerDB from a properties file, uploads two text chunks to one file URL, then
 * downloads that file to standard output.
 */
package it.pisa.seldelor.webhs_ftp.test;

import it.pisa.seldelor.jrpc.server.standalone.SimpleBeanContainer;
import it.pisa.seldelor.webhs_ftp.server.FTPServerDB;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class TestStorageDB {
  
  /**
   * Null credentials are passed to every server call.
   */
  private static final Object credentials = null;
  
  public static void main(final String[] args) {
    final FTPServerDB server = new FTPServerDB();
    try {
      server.init("FTP", new SimpleBeanContainer("webhs_ftp.test_db.properties"));
      // The URL is "#" followed by the id, giving "#525".
      String fileId = "525", fileURL = new StringBuffer(String.valueOf('#')).append(fileId).toString();
      InputStream src = new ByteArrayInputStream("ciao ".getBytes());
      int flags = 1;
      long offset = 0;
      server.upload(credentials, fileURL, flags, offset, src);
      src = new ByteArrayInputStream("a tutti!".getBytes());
      flags = 4;
      offset = -1;
      server.upload(credentials, fileURL, flags, offset, src);
      long max_len = -1;
      offset = 0;
      server.download_to(credentials, fileURL, offset, max_len, System.out);
    } catch(Throwable ex) {
      ex.printStackTrace();
    }
  }
  
}
