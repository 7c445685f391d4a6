/*
 * Database-backed FTPInterface server that works like FTPServerDB but stores through
 * QueryStorageAster. It adds uploadNoId, which can take a new numeric file id from a database
 * sequence when the URL carries none. Downloads use the same pipe and background-thread scheme and
 * reuse FTPServerDB.failing_at_end to report thread errors at end of stream. upload and uploadNoId
 * share the same steps of reserving a connection, optionally inserting, updating and releasing.
 * uploadNoId first settles the id, possibly through getSequence with its own separate connection.
 */
package it.pisa.seldelor.webhs_ftp.server;

import it.pisa.seldelor.io.FatPipedInputStream;
import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;
import it.pisa.seldelor.webhs_ftp.server.query.QueryStorageAster;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.rmi.RemoteException;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FTPServerDBAster
    extends FTPServerIndex {
	//
    // attributes and private fields
    //

    static final Log logger = LogFactory.getLog(FTPServerDBAster.class);

    //
    // init
    //

    public void init(final String bean_name, final BeanEnvironment env)
              throws IOException,
            ConfigurationException {
        // Base initialisation must come before addSubServer, which registers this bean under its
        // own name.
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
      return super.generateURL(credentials, fileId);
    }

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
      // A one-element array shared with the download thread; both threads lock on it before
      // touching the stored error.
      final Throwable[] failure = new Throwable[1];
      final Thread db_thread = new Thread() {
        public void run() {
          try {
            // As in FTPServerDB, failures are logged and the reader gets them as an IOException
            // at the end of the stream.
            download_to(credentials, fileURL, offset, max_len, pipe_out);
          }
          catch (final Throwable ex) {
            logger.error("exception in asynchronous FTPServerDB.download()", ex);
            synchronized (failure) {
              failure[0] = ex;
            }
          }
          finally {
            // Runs after the catch has stored any error, so the reader reaches end of stream only
            // once failure[0] is final.
            IO.try_close(pipe_out);
          }
        }
      };
      db_thread.start();
      // failing_at_end is the package-visible helper from FTPServerDB, so both servers report
      // download errors the same way.
      return FTPServerDB.failing_at_end(pipe_in, failure);
    }

    public void download_to(final Object credentials,
                            final String fileURL,
                            final long offset,
                            final long max_len,
                            final OutputStream dest)
                     throws RemoteException {
      final String fileId = extractFileId(fileURL);
      try {
        // Reads with the credentials directly rather than a reserved connection; any Throwable
        // becomes RemoteException.
        QueryStorageAster.read(getDBDriver(), credentials, fileId, offset, max_len, dest);
      }
      catch (final Throwable ex) {
        throw new RemoteException(ex.getMessage(), ex);
      }
    }

    /**
     * Returns 0 unless flags has the create bit. With the bit set, the sequence value arrives as a
     * double and is truncated to long, so 42.0 gives 42. The reserved connection is released
     * before returning, and clearing the bit here changes only this method's copy of flags.
     */
    private long getSequence(final Object credentials,
            final String fileURL,
            int flags)
               throws RemoteException {
    	long fileId =0; 
    	final DBDriver db = getDBDriver();
    	ISASConnection conn = null;
    	try {
    		conn = login_and_reserve_connection(credentials);
    		if ((flags & FTPInterface.FTP_FLAG_CREATE) != 0) {
    			final double d = QueryStorageAster.getImageSequence(db,credentials);
    			fileId= (new Double(d)).longValue();
    			flags &= ~FTPInterface.FTP_FLAG_CREATE;
    		}
    	}
    	catch (final Throwable ex) {
    		throw new RemoteException(ex.getMessage(), ex);
    	}
    	finally {
    		release_connection(credentials, conn);
    	}
    	return fileId;
    }
    
    
    public long uploadNoId(final Object credentials,
            final String fileURL,
            final int _flags,
            final long offset,
            final InputStream src)
               throws RemoteException {
    	int flags = _flags;
    	final DBDriver db = getDBDriver();
        ISASConnection conn = null;
        String fileId = extractFileId(fileURL);
        try  {
        	// A non-empty extracted id is kept, and an empty one is replaced by getSequence. With
        	// the create bit set and, say, sequence value 42, the record "42" is inserted and
        	// updated and 42 is returned; without the bit, the id becomes "0". getSequence
        	// reserves and releases its own connection before this one is reserved.
        	fileId = (fileId.length()>0) ? fileId :  Long.toString(getSequence(credentials,fileURL,flags));
            conn = login_and_reserve_connection(credentials);
            // A successful insert clears the create bit before update. An insert failure is
            // ignored, and the bit is passed on to update.
            if ((flags & FTPInterface.FTP_FLAG_CREATE) != 0) {
            	try {
            		QueryStorageAster.insert(db, conn, fileId);
            		flags &= ~FTPInterface.FTP_FLAG_CREATE;
            	}
            	catch (final Throwable ex) {
            		// puo' essere un problema se DBDriver ritorna un'eccezione errata quando il
            		// record gia' esiste
            	}
            }
            QueryStorageAster.update(db, conn, fileId, flags, offset, src);
          }
          catch (final Throwable ex) {
            throw new RemoteException(ex.getMessage(), ex);
          }
          finally {
            // Runs even when getSequence or login threw, in which case conn is still null.
            release_connection(credentials, conn);
          }
          // Parsing runs outside the try, after the connection is released. An extracted id that
          // is not a decimal number therefore throws NumberFormatException after the update has
          // run, not RemoteException.
          return Long.parseLong(fileId);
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
        // As in uploadNoId, a successful insert clears the create bit before update; a failed
        // insert is ignored and the bit is passed on.
        if ((flags & FTPInterface.FTP_FLAG_CREATE) != 0) {
          try {
            QueryStorageAster.insert(db, conn, fileId);
            flags &= ~FTPInterface.FTP_FLAG_CREATE;
          }
          catch (final Throwable ex) {
            // puo' essere un problema se DBDriver ritorna un'eccezione errata quando il
            // record gia' esiste
          }
        }
        QueryStorageAster.update(db, conn, fileId, flags, offset, src);
      }
      catch (final Throwable ex) {
        throw new RemoteException(ex.getMessage(), ex);
      }
      finally {
        release_connection(credentials, conn);
      }
    }

    public void delete(final Object credentials,
            final String fileURL)
                throws RemoteException {
        final String fileId = extractFileId(fileURL);
        try {
            // Delete uses the driver and credentials directly rather than a reserved connection;
            // any failure becomes RemoteException.
            QueryStorageAster.delete(getDBDriver(), credentials, fileId);
        }
        catch (final Throwable ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
    }


}
