package it.pisa.seldelor.webhs_ftp.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.io.LimitedInputStream;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.jrpc.server.db.ResultSetParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Same operations as QueryStorage, on table storageAster; changes to one usually belong in both.
 */
public class QueryStorageAster
{
	private static final String query_read = "SELECT bytes FROM storageAster WHERE file_id = ?";

	private static final String query_insert = "INSERT INTO storageAster ( file_id ) VALUES ( ? )";

	private static final String query_update = "SELECT file_id, bytes FROM storageAster WHERE file_id = ? FOR UPDATE";

	private static final String query_delete = "DELETE FROM storageAster WHERE file_id = ?";
	
	/**
	 * Each nextval advances the sequence, so a fetched value is used up even if no row is ever
	 * stored with it.
	 */
	private static final String query_image_seq = "SELECT IMAGE_SEQ.nextval FROM dual";//sequenza tabella storageAster

	public static void read(DBDriver db, Object credentials, String fileId, long offset, long max_len, OutputStream dest)
		throws DBException, ISASException
	{
		BlobReader parser = new BlobReader(offset, max_len, dest);
		ISASConnection conn = null;
		try
		{
			conn = db.login_and_reserve_connection(credentials);
			Connection raw_conn = conn.conn.getConnection();
			db.queryRaw(raw_conn, query_read, new Object[]{ fileId }, parser);
		}
		finally
		{
			// Runs even when login fails, with conn still null.
			db.release_connection(credentials, conn);
		}
	}

	private static class BlobReader implements ResultSetParser
	{
		private long offset;
		private long max_len;
		private OutputStream dest;

		public BlobReader(long offset, long max_len, OutputStream dest)
		{
			this.offset = offset;
			this.max_len = max_len;
			this.dest = dest;
		}

		public void parse(ResultSet set) throws SQLException, IOException
		{
			if (!set.next()) return;
			java.sql.Blob blob = set.getBlob(1);
			java.io.InputStream blob_in = null;

			if (offset == -1)
			{
				// append data
				offset = blob.length();
			}

			try
			{
				if (blob instanceof oracle.sql.BLOB)
				{
					// Oracle BLOB
					oracle.sql.BLOB oracleBlob = (oracle.sql.BLOB) blob;
					// offset is relative to the beginning of the BLOB (1-based)
					blob_in = oracleBlob.getBinaryStream(1+offset);
				}
				else
				{
					// generic Blob (seek manually)
					blob_in = blob.getBinaryStream();
					long skipped;
					// skip() may skip fewer bytes than asked, so loop until the offset is used up.
					// Stop when skip returns 0; an offset past the end copies nothing.
					while (offset > 0 && (skipped = blob_in.skip(offset)) > 0)
					{
						offset -= skipped;
					}
				}
				// wrap in limiter
				if (max_len != -1) blob_in = new LimitedInputStream(blob_in, max_len);
				// copy data
				IO.copy(blob_in, dest);
			}
			finally
			{
				IO.try_close(blob_in);
			}
		}
	}
	
	public static void insert(DBDriver db, Object credentials, String fileId) throws DBException, ISASException
	{
		// update() writes nothing for a file_id without a row, so insert first.
		db.queryVoid(credentials, query_insert, new Object[]{ fileId });
	}

	public static void update(DBDriver db, Object credentials, String fileId, int flags, long offset, InputStream src)
		throws DBException, ISASException
	{
		BlobUpdater parser = new BlobUpdater(flags, offset, src);
		ISASConnection conn = null;
		try
		{
			conn = db.login_and_reserve_connection(credentials);
			// Since we work directly on the raw JDBC connection to get the
			// write stream, we need to enclose the query and the write operation
			// in a transaction
			conn.startTransaction();
			// The cursor must be scrollable for beforeFirst() in parse(). FOR UPDATE holds the row
			// lock until commit or rollback.
			db.queryRaw(
				conn.conn.getConnection(),
				query_update,
				new Object[]{ fileId },
				parser,
				ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE
			);
			conn.commitTransaction();
		}
		catch (Throwable ex)
		{
			if (conn != null) conn.rollbackTransaction();
			throw ex;
		}
		finally
		{
			db.release_connection(credentials, conn);
		}
	}

	private static class BlobUpdater implements ResultSetParser
	{
		private int flags;
		private long offset;
		private InputStream src;

		public BlobUpdater(int flags, long offset, InputStream src)
		{
			this.flags = flags;
			this.offset = offset;
			this.src = src;
		}

		public void parse(ResultSet set) throws SQLException, IOException
		{
			// make sure to be at the beginning of the ResultSet
			set.beforeFirst();

			if (!set.next()) return;
			java.sql.Blob blob = set.getBlob(2); // field #2 = bytes
			long blob_len = blob.length();
			java.io.OutputStream blob_out = null;
			// replace/expand
			boolean truncate = ((flags & 1) != 0);
			// -1 appends at the current end. With flag bit 1 set, bytes past the offset are cut
			// before writing, e.g. 100 bytes and offset 40 leave 40.
			if (offset == -1)
			{
				// append data
				offset = blob_len;
			}

			if (blob instanceof oracle.sql.BLOB)
			{
				// this is an Oracle BLOB
				oracle.sql.BLOB oracleBlob = (oracle.sql.BLOB) blob;
				if (truncate)
				{
					// truncate via Oracle's "trim" method
					if (blob_len > offset) oracleBlob.trim(offset);
				}
				// get output stream; the offset is relative to the beginning
				// of the BLOB value (1-based)
				blob_out = oracleBlob.getBinaryOutputStream(offset+1);
			}
			else
			{
				// generic Blob
				if (truncate)
				{
					// truncate via Blob.truncate
					if (blob_len > offset) blob.truncate(offset);
				}
				blob_out = blob.setBinaryStream(offset+1);
			}
			try
			{
				IO.copy(src, blob_out);
			}
			finally
			{
				// close the Blob stream; src is left open
				IO.try_close(blob_out);
			}
		}
	}

	public static void delete(DBDriver db, Object credentials, String fileId) throws DBException, ISASException
	{
		db.queryVoid(credentials, query_delete, new Object[]{ fileId });
	}
	
	/**
	 * Funzione che restituisce il valore della sequenza della tabella storageAster
	 */
	public static double getImageSequence(DBDriver db, Object credentials) throws DBException,ISASException{
		// The sequence value comes back as a double, which holds whole numbers exactly up to 2^53.
		return db.queryDouble(credentials, query_image_seq, new Object[]{});
	}
}
