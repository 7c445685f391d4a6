/*
 * Holds the static SQL helpers for the storage table, where each file_id row carries its content
 * in a BLOB column named bytes. read streams a slice of that BLOB into a caller's stream through
 * BlobReader. update locks the row inside a transaction and writes into the BLOB through
 * BlobUpdater. insert and delete create and remove the row.
 */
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
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;

/**
 * Sono le query sulla tabella storage.
 *
 */
public class QueryStorage {
    
    private static final String query_read = "SELECT bytes FROM storage WHERE file_id = ?";
    private static final String query_insert = "INSERT INTO storage ( file_id ) VALUES ( ? )";
    private static final String query_update = "SELECT file_id, bytes FROM storage WHERE file_id = ? FOR UPDATE";
    private static final String query_delete = "DELETE FROM storage WHERE file_id = ?";
    
    public static void read(DBDriver db, final Object credentials, final String fileId, long offset, final long max_len, final OutputStream dest) throws DBException, ISASException {
        BlobReader parser = new BlobReader(offset, max_len, dest);
        ISASConnection conn = null;
        try {
            // The connection is released in finally even if login failed and conn is still null.
            conn = db.login_and_reserve_connection(credentials);
            Connection raw_conn = conn.conn.getConnection();
            db.queryRaw(raw_conn, query_read, new Object[]{fileId}, parser);
        } finally {
            db.release_connection(credentials, conn);
        }
    }
    
    /**
     * Copies a byte range of the first row's BLOB to dest. An offset of -1 means the end of the
     * BLOB, and a max_len of -1 means no length limit.
     */
    private static class BlobReader implements ResultSetParser {
        private long offset = 0;
        private long max_len = 0;
        private OutputStream dest = null;
        public BlobReader(final long offset, final long max_len, final OutputStream dest) {
            this.offset = offset;
            this.max_len = max_len;
            this.dest = dest;
        }
        public void parse(final ResultSet set) throws SQLException, IOException {
            // If no row matches the file id, nothing is written and no error is raised.
            if (!set.next())
                return;
            Blob blob = set.getBlob(1);
            InputStream stream = null;
            if (offset == -1)
                offset = blob.length();
            try {
                if (blob instanceof oracle.sql.BLOB) {
                    oracle.sql.BLOB oracle_blob = (oracle.sql.BLOB)blob;
                    // Oracle BLOB positions are 1-based, so offset 0 starts at position 1.
                    stream = oracle_blob.getBinaryStream(1 + offset);
                } else {
                    stream = blob.getBinaryStream();
                    // skip may skip fewer bytes than asked. For offset 10, skips of 4 and then 6
                    // bring offset to 0. The loop also stops when skip returns 0, for example at
                    // the end of the data.
                    for (long skipped; offset > 0 && (skipped = stream.skip(offset)) > 0; offset -= skipped);
                }
                if (max_len != -1)
                    stream = new LimitedInputStream(stream, max_len);
                IO.copy(stream, dest);
            } finally {
                // Only the BLOB stream is closed here. dest stays open for the caller.
                IO.try_close(stream);
            }
        }
    }
    
    public static void insert(final DBDriver db, final Object credentials, final String fileId) throws DBException, ISASException {
        db.queryVoid(credentials, query_insert, new Object[]{fileId});
    }
    
    public static void update(final DBDriver db, final Object credentials, final String fileId, final int flags, final long offset, final InputStream src) throws DBException, ISASException {
        BlobUpdater parser = new BlobUpdater(flags, offset, src);
        ISASConnection conn = null;
        try {
            conn = db.login_and_reserve_connection(credentials);
            // inizia la transazione
            conn.startTransaction();
            
            // A scrollable, updatable result set is requested because BlobUpdater calls
            // beforeFirst, which a forward-only set rejects, and then writes into the locked row's
            // BLOB.
            db.queryRaw(conn.conn.getConnection(), query_update, new Object[]{fileId}, parser, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            conn.commitTransaction();
        } catch (Throwable ex) {
            if (conn != null)
                conn.rollbackTransaction();
            throw ex;
        } finally {
            db.release_connection(credentials, conn);
        }
    }
    
    /**
     * Writes src into the BLOB of the locked row, starting at offset. An offset of -1 appends.
     * Flag bit value 1 cuts the old content at offset first.
     */
    private static class BlobUpdater implements ResultSetParser {
        private int flags = 0;
        private long offset = 0;
        private InputStream src = null;
        
        public BlobUpdater(final int flags, final long offset, final InputStream src) {
            this.flags = flags;
            this.offset = offset;
            this.src = src;
        }
        public void parse(final ResultSet set) throws SQLException, IOException {
            // The cursor is rewound so that next() lands on the first row, whatever position the
            // set was left in.
            set.beforeFirst();
            if (!set.next())
                return;
            Blob blob = set.getBlob(2);
            long blob_len = blob.length();
            if (offset == -1)
                offset = blob_len;
            // il bit 1 dei flag richiede il troncamento
            boolean truncate = (flags & 1) != 0;
            OutputStream blob_out = null;
            if (blob instanceof oracle.sql.BLOB) {
                oracle.sql.BLOB oracle_blob = (oracle.sql.BLOB)blob;
                // Trimming happens only when the BLOB is longer than offset. With 100 bytes,
                // offset 40 and truncate set, the BLOB is cut to 40 bytes and writing starts at
                // position 41. Without truncate, old bytes past the written range remain.
                if (truncate && blob_len > offset)
                    oracle_blob.trim(offset);
                blob_out = oracle_blob.getBinaryOutputStream(1 + offset);
            } else {
                if (truncate && blob_len > offset)
                    blob.truncate(offset);
                // Same as the Oracle branch, using the standard JDBC calls; the position is again
                // 1-based.
                blob_out = blob.setBinaryStream(1 + offset);
            }
            try {
                IO.copy(src, blob_out);
            } finally {
                // Only the BLOB stream is closed here. src belongs to the caller.
                IO.try_close(blob_out);
            }
        }
    }
    
    public static void delete(final DBDriver db, final Object credentials, final String fileId) throws DBException, ISASException {
        db.queryVoid(credentials, query_delete, new Object[]{fileId});
    }
}
