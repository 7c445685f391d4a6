package it.pisa.seldelor.http.io;

import it.pisa.seldelor.http.client.ChunkedMultiRequestEntity;
import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.io.InputStreamIterator;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.ChunkedInputStream;

/**
 * To  decode data sent by a ChunkedMultiRequestEntity.
 * <pre>
 *  If the content type given in the constructor is
 *  MIMETYPE_CHUNKED_OCTET_STREAM, each chunk of the data stream
 *  is returned as a separate stream.
 *  Otherwise the whole data stream is returned as a single stream.
 * </pre>
 */
public class ChunkedMultiInputStreamParser implements InputStreamIterator {

    /**
     * Reading into a zero-length buffer consumes no data.
     */
    private static final byte[] empty = new byte[0];
    private InputStream raw_in;
    private InputStream current_in;
    private InputStream next_in;

    /**
     * In chunked mode raw_in gives one ChunkedInputStream per part. Otherwise next_in holds the
     * whole body, and next() returns it once.
     */
    public ChunkedMultiInputStreamParser(InputStream in,
                                         String content_type)
        throws IOException
    {
        // remove extra words in the content type, like the charset.
        if (content_type != null){
            int semi = content_type.indexOf(';');
            // For example, "application/x-chunked-octet-stream; charset=x" becomes the bare type.
            // A leading ';' leaves the type unchanged.
            if (semi > 0){
                content_type = content_type.substring(0, semi);
            }
        }
        if (ChunkedMultiRequestEntity.MIMETYPE_CHUNKED_OCTET_STREAM.equals(content_type)){
            raw_in = in;
        }else{
            next_in = in;
        }
    }

    @Override
    public boolean hasNext()
        throws IOException
    {
        if (peekNextIn() != null){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public InputStream next()
        throws IOException
    {
        // Closing a ChunkedInputStream reads to the end of its chunk, so raw_in stands at the next
        // part's header.
        IO.try_close(current_in); // close stream for previous chunk
        current_in = peekNextIn();
        next_in = null; // consume next stream for this chunk
        return current_in;
    }

    @Override
    public void
    close()
        throws IOException
    {
        IO.try_close(current_in);
        IO.try_close(next_in);
        current_in = null;
        next_in = null;
        if (raw_in != null){
            raw_in.close();
        }
        raw_in = null;
    }

    private InputStream
    peekNextIn()
        throws IOException
    {
        // Repeated hasNext() calls return the same stream without reading further.
        if (next_in != null){
            return next_in;
        }
        if (raw_in == null){
            return null;
        }
        try {
            next_in = new ChunkedInputStream(raw_in);
            // read nothing, so that the chunk header is parsed now
            // and a missing chunk is detected here.
            next_in.read(empty);
            return next_in;
        }catch(IOException ex){
            try {
                close(); // input error, delete raw_in
            }catch(IOException ex2){
            }
            return null;
        }
    }
}
