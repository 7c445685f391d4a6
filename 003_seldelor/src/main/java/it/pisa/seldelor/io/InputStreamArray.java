package it.pisa.seldelor.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is a collection of {@link java.io.InputStream Inputstream}s
 * where you can sequentially read.
 * Each call to the {@link #next() next method} closes the current
 * stream before returning the next one; it returns <code>null</code>
 * when there are no more streams.
 * When the {@link #close() close method} is called, the current
 * sub-stream and all the remaining ones are closed.
 */
public class InputStreamArray implements InputStreamIterator {
  /**
   * Streams not yet handed out, in insertion order; close() closes whichever remain.
   */
  private final List streams=new LinkedList();
  private InputStream current_in=null;
  
  public InputStreamArray() {}
  
  public InputStreamArray(InputStream stream) {
    add(stream);
  }
  
  public InputStreamArray(InputStream[] streams) {
    addAll(streams);
  }
  
  public void addAll(InputStream[] streams) {
    if(streams==null)
      throw new NullPointerException("InputStream array to add cannot be null");
    for(int i=0;i<streams.length;++i) add(streams[i]);
  }
  
  public void add(InputStream stream) {
    if(stream==null)
      throw new NullPointerException("InputStream to add cannot be null");
    streams.add(stream);
  }	

  public boolean hasNext() throws IOException {
    return !streams.isEmpty();
  }
  
  /**
   * The previous stream is closed before the next is returned, so a caller must not keep reading
   * an earlier one.
   */
  public InputStream next() throws IOException {
    IO.try_close(current_in);
    if(streams.isEmpty()) current_in=null;
    else current_in=(InputStream)streams.remove(0);
    return current_in;
  }
	
  public void close() throws IOException {
    IO.try_close(current_in);
    // Each remaining stream is closed and removed. If one close throws, the loop stops and the
    // later streams stay in the list, still open.
    for(Iterator iter=streams.iterator();iter.hasNext();) {
      ((InputStream)iter.next()).close();
      iter.remove();
    } // for
  }
}
