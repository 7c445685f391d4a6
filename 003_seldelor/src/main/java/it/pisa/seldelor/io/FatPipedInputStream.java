/*
 * Replaces the inherited pipe buffer with one of 64 KiB by default, or of a caller-chosen size. In
 * the connecting constructor, super(src) connects first and createPipeBuffer then swaps in the
 * larger array.
 */
package it.pisa.seldelor.io;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * A PipedInputStream whose buffer is larger than the default
 * buffer size.
 */

public class FatPipedInputStream extends PipedInputStream {
  protected static final int DEFAULT_PIPE_SIZE = 64*1024;

  public FatPipedInputStream() {
    this(DEFAULT_PIPE_SIZE);
  }
  
  public FatPipedInputStream(PipedOutputStream src)
  throws IOException
  {
    this(src,DEFAULT_PIPE_SIZE);
  }
  
  public FatPipedInputStream(int pipe_size)
  {
    createPipeBuffer(pipe_size);
  }
  
  public FatPipedInputStream(PipedOutputStream src,int pipe_size)
  throws IOException
  {
    super(src);
    createPipeBuffer(pipe_size);
  }
  
  protected void createPipeBuffer(int pipe_size)
  {
    // A negative pipe_size makes the array allocation throw NegativeArraySizeException.
    buffer = new byte[pipe_size];
  }
  
}
