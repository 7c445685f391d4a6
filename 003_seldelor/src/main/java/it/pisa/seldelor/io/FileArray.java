package it.pisa.seldelor.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is a collection of files, each of which is opened as a
 * {@link java.io.FileInputStream FileInputStream} when it is reached,
 * so that you can read them sequentially.
 * Each call to the {@link #next() next method} closes the current
 * stream before opening the next one; it returns <code>null</code>
 * when there are no more files.
 * When the {@link #close() close method} is called, the current
 * sub-stream is closed and the remaining files are discarded.
 */
public class FileArray implements InputStreamIterator {
  /**
   * Files not yet opened, in insertion order; next() takes them from the front.
   */
  private final List files=new LinkedList();
  private InputStream current_in=null;
  
  public FileArray() {}
  
  public FileArray(File file) {
    add(file);
  }
  
  public FileArray(File[] files) {
    addAll(files);
  }
  
  public void addAll(File[] files) {
    if(files==null)
      throw new NullPointerException("File array to add cannot be null");
    for(int i=0;i<files.length;++i) add(files[i]);
  }
  
  public void add(File file) {
    if(file==null)
      throw new NullPointerException("File to add cannot be null");
    files.add(file);
  }	

  /**
   * The file currently being read no longer counts, so this is false while the last file is still
   * open.
   */
  public boolean hasNext() throws IOException {
    return !files.isEmpty();
  }
  
  /**
   * The previous stream is closed before the next file is opened. If opening fails, that file has
   * already been removed from the list.
   */
  public InputStream next() throws IOException {
    IO.try_close(current_in);
    if(files.isEmpty()) current_in=null;
    else current_in=new FileInputStream((File)files.remove(0));
    return current_in;
  }
	
  /**
   * Files never reached are dropped without being opened.
   */
  public void close() throws IOException {
    IO.try_close(current_in);
    files.clear();
  }
}
