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
 * Database access for the file storage.
 */
public class QueryStorage
{
	private static final String query_read = "SELECT bytes FROM storage WHERE file_id = ?";

	private static final String query_insert = "INSERT INTO storage ( file_id ) VALUES ( ? )";

	/**
	 * FOR UPDATE locks the row until commit or rollback, so it needs the transaction opened in
	 * update().
	 */
	private static final String query_update = "SELECT file_id, bytes FROM storage WHERE file_id = ? FOR UPDATE";

	private static final String query_delete = "DELETE FROM storage WHERE file_id = ?";

	/**
	 * Downloads (a chunk of) file data from the database.
	 * @param db database driver
	 * @param credentials authentication credentials (passed to {@link DBDriver#login_and_reserve_connection})
	 * @param fileId ID of the file inside the storage
	 * @param offset offset of the data in the file
	 * @param max_len length of the chunk
	 * @param dest output data stream
	 */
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

	/**
	 * ResultSetParser responsible for reading data from Blob records.
	 */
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
			// No row for this file_id: dest gets no bytes and no error is raised.
			if (!set.next()) return;
			java.sql.Blob blob = set.getBlob(1);
			java.io.InputStream blob_in = null;

			// For a read, -1 starts at the current end, so nothing is copied.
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
					// Stop when skip returns 0 at end of data; an offset past the end then copies
					// nothing.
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
				// Closes the blob stream even when the copy fails; dest is left open for the
				// caller. max_len -1 means no limit; any other value caps the bytes copied.
				IO.try_close(blob_in);
			}
		}
	}
	
	/**
	 * Inserts a new storage entry in the file database.
	 * @param db database driver
	 * @param credentials authentication credentials (passed to {@link DBDriver#login_and_reserve_connection})
	 * @param fileId ID of the new file
	 */
	public static void insert(DBDriver db, Object credentials, String fileId) throws DBException, ISASException
	{
		// Only file_id is set here. update() writes nothing when the row is missing, so insert
		// must come first.
		db.queryVoid(credentials, query_insert, new Object[]{ fileId });
	}

	/**
	 * Writes (part of) a file to the database.<br>
	 * The operation can either replace the content of the file or expand
	 * it.
	 * @param db database driver
	 * @param credentials authentication credentials (passed to {@link DBDriver#login_and_reserve_connection})
	 * @param fileId ID of the file to update
	 * @param flags if bit <code>1</code> is set, the existing data past the
	 *        offset is truncated; otherwise, it is kept
	 * @param offset offset of the data in the file (-1 for append)
	 * @param src input data stream
	 */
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
			// The result set is scrollable, which parse() needs for beforeFirst(). It is also
			// opened updatable, so the blob can be written.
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

	/**
	 * ResultSetParser responsible for writing file data to Blob records.
	 */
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
			// -1 writes at the current end. With bit 1 set, data past the offset is cut first.
			// Example: a 100-byte blob with offset 40 keeps 40 bytes, then src is written from
			// byte 40.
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
				// JDBC blob positions are 1-based, so byte offset 0 is position 1.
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

	/**
	 * Deletes a file from the storage database.
	 * @param db database driver
	 * @param credentials authentication credentials (passed to {@link DBDriver#login_and_reserve_connection})
	 * @param fileId ID of the file to delete
	 */
	public static void delete(DBDriver db, Object credentials, String fileId) throws DBException, ISASException
	{
		db.queryVoid(credentials, query_delete, new Object[]{ fileId });
	}
}
