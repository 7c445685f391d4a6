/*
 * Wraps a stream so that closing it also closes a given InputStreamIterator. The finally block
 * closes the iterator even when closing the wrapped stream throws.
 */
package it.pisa.seldelor.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamIteratorCloser extends FilterInputStream {
  
  InputStreamIterator stream_iter;
  
  public InputStreamIteratorCloser(InputStream in,InputStreamIterator stream_iter) {
    super(in);
    this.stream_iter=stream_iter;
  }
  
  public void close() throws IOException {
    try {
      super.close();
    } finally {
      IO.try_close(stream_iter);
    }
  }
}
