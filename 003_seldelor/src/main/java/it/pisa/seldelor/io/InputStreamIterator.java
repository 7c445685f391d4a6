package it.pisa.seldelor.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a collection of {@link java.io.InputStream InputStream}s where you can sequentially read.
 * When the end of the stream is reached, before opening the next one it
 * is {@link java.io.InputStream#close() close}d.
 */
public interface InputStreamIterator {
  
  /**
   * @return true iff the iteration has more elements.
   */
  boolean hasNext() throws IOException;
  
  /**
   * @return the next element in the iteration.
   */
  InputStream next() throws IOException;
  
  /**
   * Closes the iteration (i.e. the current
   * <code>InputStream</code> is {@link java.io.InputStream#close() close}d
   * and all resources in use are freed).
   */
  void close() throws IOException;
  
} // interface InputStreamIterator
