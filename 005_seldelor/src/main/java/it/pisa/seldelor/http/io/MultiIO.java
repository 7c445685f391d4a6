/*
 * Writes an object, and optionally one stream or a series of streams, to an output stream and
 * returns the content type that tells the two layouts apart. A lone object is plain Java
 * serialization under "application/octet-stream". When a stream is given, the object (possibly
 * null) is serialized inside its own chunked-encoded block, then each stream follows as a separate
 * chunked block in order, under "application/x-chunked-octet-stream". The streams and iterators
 * passed in are closed here whether writing succeeds or fails.
 */
package it.pisa.seldelor.http.io;

import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.io.InputStreamIterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.ChunkedOutputStream;

public class MultiIO extends IO {

    /**
     * Dispatches on the runtime type of obj: an InputStream or InputStreamIterator becomes the
     * streamed payload, with a null object serialized ahead of it; anything else, null included,
     * is the single serialized object.
     */
    public static String writeAny(OutputStream out, Object obj) throws IOException {
        
        Object obj_ = null;
        InputStream stream = null;
        InputStreamIterator stream_iter = null;
        
        if ( obj instanceof InputStream )
            stream = (InputStream)obj;
        else if ( obj instanceof InputStreamIterator )
            stream_iter = (InputStreamIterator)obj;
        else
            obj_ = obj;
        
        return writeMulti(out, obj_, stream, stream_iter);
        
    }

    public static String writeMulti(OutputStream out, Object obj_, InputStream stream, InputStreamIterator stream_iter) throws IOException {
        ChunkedOutputStream cout;
        ObjectOutputStream oout;
        String content_type;
        
        if ( stream==null && stream_iter==null )
        {
            // un unico oggetto
            oout = new ObjectOutputStream(out);
            oout.writeObject(obj_);
            // Closing the ObjectOutputStream also closes out, so nothing can follow the object in
            // this layout.
            oout.close();
            content_type = "application/octet-stream";
        }
        else
        {
            // uno stream di oggetti
            cout = new ChunkedOutputStream(out);
            boolean obj_written = false;
            try
            {
                // Wrapping the object in its own chunked block delimits it from the stream blocks
                // written after it to the same out.
                oout = new ObjectOutputStream(cout);
                oout.writeObject(obj_);
                oout.close();
                cout.close();
                obj_written = true;
            }
            finally
            {
                // If serializing failed, the streams are closed here because the code below that
                // would consume and close them is skipped.
                if ( !obj_written )
                {
                    if ( stream!=null )
                        try_close(stream);
                    if ( stream_iter!=null )
                        try_close(stream_iter);
                }
            }
            
            // in output riceve uno o più stream multi-parte 
            
            if ( stream!=null )
                // manda un singolo stream
                writeStream(out, stream);
            if ( stream_iter!=null )
                // manda uno stream ricco di stream
                writeStreamIterator(out, stream_iter);
            
            content_type = "application/x-chunked-octet-stream";
        }
        
        return content_type;
    }
    
    public static String writeStream(OutputStream out, InputStream stream) throws IOException {
        ChunkedOutputStream cout;
        String content_type;
        
        try
        {
            // Closing cout terminates this stream's chunked block; the finally closes stream even
            // when copying fails.
            cout = new ChunkedOutputStream(out, 16384);
            copy(stream, cout);
            cout.close();
            content_type = "application/x-chunked-octet-stream";
        }
        finally
        {
            try_close(stream);
        }
        
        return content_type;
    }
    
    public static String writeStreamIterator(OutputStream out, InputStreamIterator stream_iter) throws IOException {
        String content_type;
        
        try
        {
            InputStream stream;
                        
            // Streams are taken until next() returns null, each written as its own chunked block.
            while ( (stream=stream_iter.next())!=null )
            {
                writeStream(out, stream);
            }
                
            content_type = "application/x-chunked-octet-stream";
        }
        finally
        {
            try_close(stream_iter);
        }

        return content_type;
    }
    
}
