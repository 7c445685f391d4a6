package it.pisa.seldelor.http.io;

import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.io.InputStreamIterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.ChunkedOutputStream;

/**
 * To write binary/serialized objects to stream, using chunks.
 */
public class MultiIO extends IO {

    /**
     * Write any of the supported objects to stream,
     * using serialization and chunks.
     * <p>
     * @param out   the output stream
     * @param obj   the object to write
     * @return mime type used for encoding
     **/
    public static String writeAny(OutputStream out, Object obj)
        throws IOException {
        // NOTE, the object location depends on its type
        Object serializable = null;
        // Exactly one of the three is set. InputStream is tested first, so an object that is also
        // an iterator is sent as a single stream.
        InputStream stream = null;
        InputStreamIterator stream_iter = null;
        if (obj instanceof InputStream){
            stream = (InputStream)obj;
        }else if (obj instanceof InputStreamIterator){
            stream_iter = (InputStreamIterator)obj;
        }else{
            serializable = obj;
        }
        // When obj is a stream or iterator, a null object is serialized ahead of it.
        return writeMulti(out, serializable, stream, stream_iter);
    }
    /**
     * Write serialized data and stream data to stream.
     * <p>
     * @param out   the output stream
     * @param serializable  the serialized object
     * @param stream the stream object
     * @param stream_iter   the stream iterator object
     * @return mime type used for encoding
     **/
    public static String writeMulti(OutputStream out,
                                    Object serializable,
                                    InputStream stream,
                                    InputStreamIterator stream_iter)
        throws IOException {
        // Without streams the object is written plainly serialized, with no chunking. The reader
        // must treat the body as one stream.
        if(stream == null && stream_iter == null){
            ObjectOutputStream oout = new ObjectOutputStream(out);
            oout.writeObject(serializable);
            oout.close();
            return "application/octet-stream";
        }
        // The serialized object is always the first chunked part, so the reader's first stream
        // holds it even when it is null.
        ChunkedOutputStream cout = new ChunkedOutputStream(out);
        try{
            ObjectOutputStream oout = new ObjectOutputStream(cout);
            oout.writeObject(serializable);
            // The object output is closed before the next part starts, so its bytes stay inside the
            // first part.
            oout.close();
            cout.close();
        }catch(IOException ex){
            // The streams will not be written, so they are closed here.
            IO.try_close(stream);
            IO.try_close(stream_iter);
            throw ex;
        }
        if(stream != null){
            writeStream(out, stream);
        }
        if(stream_iter != null){
            writeStreamIterator(out, stream_iter);
        }
        return "application/x-chunked-octet-stream";
    }
    /**
     * Write stream with chunks.
     * <p>
     * @param out   the output stream
     * @param stream the stream object
     * @return mime type used for encoding
     **/
    public static String writeStream(OutputStream out, InputStream stream)
        throws IOException {
        // The stream is closed even when the copy fails. Each stream is written as its own chunked
        // part.
        try { 
            ChunkedOutputStream cout =
                new ChunkedOutputStream(out, 16 * 1024);
            IO.copy(stream, cout);
            cout.close();
        }finally{
            IO.try_close(stream);
        }
        return "application/x-chunked-octet-stream";
    }
    /**
     * Write stream iterator with chunks.
     * <p>
     * @param out   the output stream
     * @param stream_iter   the stream iterator object
     * @return mime type used for encoding
     **/
    public static String writeStreamIterator(OutputStream out,
                                             InputStreamIterator stream_iter)
        throws IOException {
        try { 
            InputStream stream;
            // Each stream becomes a separate part, and the iterator is closed even on failure.
            while((stream = stream_iter.next()) != null){
                writeStream(out, stream);
            }
        }finally{
            IO.try_close(stream_iter);
        }
        return "application/x-chunked-octet-stream";
    }
}
