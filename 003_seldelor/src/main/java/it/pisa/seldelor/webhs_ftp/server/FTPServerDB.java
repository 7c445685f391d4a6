/*
 * Database-backed FTPInterface server. Each operation extracts a file id from the URL with the
 * inherited FTPServerIndex helpers and hands the storage work to QueryStorage. download becomes a
 * pull stream: a background thread runs download_to into a pipe, and failures reach the reader
 * through a shared one-element array that is checked at end of stream. upload reserves a database
 * connection for the credentials, may insert the record first, then updates its content and
 * releases the connection. Each method except generateURL rethrows storage failures of any
 * Throwable type as RemoteException.
 */
package it.pisa.seldelor.webhs_ftp.server;

import it.pisa.seldelor.io.FatPipedInputStream;
import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;
import it.pisa.seldelor.webhs_ftp.server.query.QueryStorage;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.rmi.RemoteException;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FTPInterface server, implementato con database come storage
 */
public class FTPServerDB
    extends FTPServerIndex {
    //
    // attributes and private fields
    //

    static final Log logger = LogFactory.getLog(FTPServerDB.class);

    //
    // init
    //

    public void init(final String bean_name, final BeanEnvironment env)
              throws IOException,
            ConfigurationException {
        // Base initialisation runs before this bean registers itself by name with addSubServer and
        // logs the result.
        super.init(bean_name, env);
        addSubServer(bean_name);
        logger.info(new StringBuffer("Bean ").append(bean_name)
                .append(" (FTPServerDB) initialized")
                .toString());
    }

    //
    // public interface implementation
    //

    /**
     * Builds a proper URL to access a storage
     */
    public String generateURL(Object credentials, String fileId)
                       throws RemoteException
    {
      // Nothing is added over FTPServerIndex; the URL is built entirely by the base class.
      return super.generateURL(credentials, fileId);
    }

    /**
     * Returns at once with the reading end of a pipe while a separate thread runs download_to into
     * the writing end. Errors in that thread are logged and reported to the reader as an
     * IOException when it reaches the end of the stream.
     */
    public InputStream download(final Object credentials,
                                final String fileURL,
                                final long offset,
                                final long max_len)
                         throws RemoteException
    {
      final PipedInputStream pipe_in = new FatPipedInputStream();
      final PipedOutputStream pipe_out;
      try {
        // If connecting the pipe fails, no thread is started, and the error is logged and returned
        // as RemoteException.
        pipe_out = new PipedOutputStream(pipe_in);
      }
      catch (final IOException ex) {
        logger.error("exception in FTPServerDB.download()", ex);
        throw new RemoteException(ex.getMessage(), ex);
      }
      // A one-element array lets the anonymous thread hand its error to the reader wrapper; both
      // sides lock on it because the writer and the reader run on different threads.
      final Throwable[] failure = new Throwable[1];
      final Thread db_thread = new Thread() {
        public void run() {
          try {
            download_to(credentials, fileURL, offset, max_len, pipe_out);
          }
          catch (final Throwable ex) {
            // The catch runs before the finally, so the error is stored before the pipe is closed,
            // and the reader can only reach end of stream after failure[0] is set.
            logger.error("exception in asynchronous FTPServerDB.download()", ex);
            synchronized (failure) {
              failure[0] = ex;
            }
          }
          finally {
            // Closing the writing end marks end of stream for the reader on both success and
            // failure.
            IO.try_close(pipe_out);
          }
        }
      };
      db_thread.start();
      return failing_at_end(pipe_in, failure);
    }

    /**
     * Wraps the reading end of a download pipe: at end of stream, an error stored in failure[0] by
     * the writing thread is thrown as an IOException.
     */
    static InputStream failing_at_end(final InputStream pipe_in, final Throwable[] failure) {
      return new FilterInputStream(pipe_in) {
        public int read() throws IOException {
          // Only an end-of-stream result triggers the check. For example, if the thread writes 100
          // bytes and then fails, the reader still gets those 100 bytes, and the next read throws
          // IOException instead of returning -1.
          final int b = super.read();
          if (b < 0) check_failure();
          return b;
        }
        public int read(final byte[] b, final int off, final int len) throws IOException {
          final int n = super.read(b, off, len);
          // A zero count, as with len 0, is not end of stream and is returned unchanged.
          if (n < 0) check_failure();
          return n;
        }
        private void check_failure() throws IOException {
          synchronized (failure) {
            if (failure[0] != null) {
              final IOException ioe = new IOException(failure[0].getMessage());
              ioe.initCause(failure[0]);
              throw ioe;
            }
          }
        }
      };
    }

    public void download_to(final Object credentials,
                            final String fileURL,
                            final long offset,
                            final long max_len,
                            final OutputStream dest)
                     throws RemoteException {
      final String fileId = extractFileId(fileURL);
      try {
        // Reads through the driver with the credentials directly, without the reserved connection
        // that upload uses.
        QueryStorage.read(getDBDriver(), credentials, fileId, offset, max_len, dest);
      }
      catch (final Throwable ex) {
        throw new RemoteException(ex.getMessage(), ex);
      }
    }

    public void upload(final Object credentials,
                       final String fileURL,
                       final int _flags,
                       final long offset,
                       final InputStream src)
                throws RemoteException {
      int flags = _flags;
      final String fileId = extractFileId(fileURL);
      final DBDriver db = getDBDriver();
      ISASConnection conn = null;
      try {
        conn = login_and_reserve_connection(credentials);
        // A successful insert clears the create bit so update does not see it. If insert throws,
        // the error is dropped and update still gets the create bit in flags.
        if ((flags & FTPInterface.FTP_FLAG_CREATE) != 0) {
          try {
            QueryStorage.insert(db, conn, fileId);
            flags &= ~FTPInterface.FTP_FLAG_CREATE;
          }
          catch (final Throwable ex) {
            // puo' essere un problema se DBDriver ritorna un'eccezione errata quando il
            // record gia' esiste
          }
        }
        QueryStorage.update(db, conn, fileId, flags, offset, src);
      }
      catch (final Throwable ex) {
        throw new RemoteException(ex.getMessage(), ex);
      }
      finally {
        // This runs even when login failed, in which case conn is still null.
        release_connection(credentials, conn);
      }
    }

    public void delete(final Object credentials,
            final String fileURL)
                throws RemoteException {
        final String fileId = extractFileId(fileURL);
        try {
            QueryStorage.delete(getDBDriver(), credentials, fileId);
        }
        catch (final Throwable ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

}
