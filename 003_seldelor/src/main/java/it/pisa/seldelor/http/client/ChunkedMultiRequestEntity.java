/*
 * Writes several parts into one HTTP request body, each as its own chunked sequence. The fixed
 * parts are written first, then each stream from the iterator is copied in turn. Ending every part
 * with its own terminating chunk lets a reader such as ChunkedMultiInputStreamParser split the
 * body back into separate streams. The iterator is used up and closed while the body is written.
 */
package it.pisa.seldelor.http.client;

import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.io.InputStreamIterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.ChunkedOutputStream;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * To put multiple chunked streams in a single http entity body.
 */
public class ChunkedMultiRequestEntity implements RequestEntity {
    public static final String MIMETYPE_CHUNKED_OCTET_STREAM =
        "application/x-chunked-octet-stream";
    /**
     * Returned as the content length, a negative value meaning the length is not known in advance.
     */
    public static final int CONTENT_LENGTH_AUTO = -2;
    protected RequestEntity[] parts;
    protected InputStreamIterator streams;

    public ChunkedMultiRequestEntity(RequestEntity[] parts) {
        this(parts, null);
    }
    public ChunkedMultiRequestEntity(RequestEntity[] parts,
                                     InputStreamIterator streams)
    {
        this.parts = parts;
        this.streams = streams;
    }

    @Override
    public boolean isRepeatable() {
        // An iterator can be read only once, so a body that includes one cannot be resent.
        if(streams != null){
            return false;
        }
        if(parts != null){
            for(int i=0; i < parts.length; i++){
                if(! parts[i].isRepeatable()){
                    return false;
                }
            }
            return true;
        }else{
            return true;
        }
    }

    @Override
    public void writeRequest(OutputStream out) throws IOException {
        if(parts != null){
            for(int i=0; i < parts.length; i++){
                ChunkedOutputStream cout = new ChunkedOutputStream(out);
                parts[i].writeRequest(cout);
                // Closing the chunked wrapper ends this part with its final chunk; a new wrapper
                // per part keeps each part separate.
                cout.close();
            }
        }
        if(streams != null){
            InputStream in = null;
            try{
            while((in = streams.next()) != null){
                ChunkedOutputStream cout =
                    new ChunkedOutputStream(out, 16 * 1024);
                IO.copy(in, cout);
                IO.try_close(in);
                in = null;
                cout.close();
            }
            }finally{
                // Reached whether or not every stream was copied.
                if(in != null){
                    IO.try_close(in);
                }
                // The iterator is closed even when copying fails partway.
                streams.close();
            }
        }
    }
    @Override
    public long getContentLength() {
        return CONTENT_LENGTH_AUTO;
    }
    @Override
    public String getContentType() {
        return MIMETYPE_CHUNKED_OCTET_STREAM;
    }
}
