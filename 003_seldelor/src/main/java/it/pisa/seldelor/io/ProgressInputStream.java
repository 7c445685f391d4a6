package it.pisa.seldelor.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.HashSet;

/**
 * A ProgressInputStream lets you monitor the <b>progress</b>
 * of reading an InputStream, as it is read, skipped and
 * marked/reset.
 * Notification is carried out through listeners, implementing
 * the <b>ProgressInputStream.Listener</b> interface.
 */
public class ProgressInputStream extends FilterInputStream {
  
  /**
   * Listeners are told only when the whole-number percentage changes, not on every read.
   */
  public interface Listener {
    
    /**
     * Advance from <b>old_percentage</b> to <b>new_percentage</b>.
     * @param old_percentage the previous x% percentage (0<=x<=100)
     * @param new_percentage the new x% percentage (0<=x<=100),
     * or {@link #PROGRESS_CANCELLED PROGRESS_CANCELLED}
     */
    void positionChanged(int old_percentage,int new_percentage);
    
  } // interface Listener
  
  public static final int PROGRESS_CANCELLED=-1;
  
  // total size of the data
  private final long stream_size;
  
  // current position
  // -1 iff cancelled.
  // incremented when a new read/skip is done
  // moved back to the marked position by reset
  private long pos;
  
  // position at last call to mark(...)
  private long mark_pos;
  
  // listeners
  private final HashSet listeners=new HashSet();
  
  // true iff cancelled.
  private final Object cancelled_lock=new Object();
  private boolean cancelled;
  
  // end of stream
  private static final long EOF=Long.MAX_VALUE;
  
  public ProgressInputStream(InputStream in,long stream_size) {
    super(in);
    this.stream_size=stream_size;
    mark_pos=0;
    pos=0;
    cancelled=false;
  }
  
  public int read() throws IOException {
    int ch=super.read();
    // At end of stream advance receives EOF and jumps to 100%, even if fewer than stream_size
    // bytes were actually read.
    advance(ch!=-1?1:EOF);
    return ch;
  }
  
  public int read(byte[] b,int off,int len) throws IOException {
    len=super.read(b,off,len);
    advance(len!=-1?len:EOF);
    return len;
  }
  
  public int read(byte[] b) throws IOException {
    return read(b,0,b.length);
  }
  
  public long skip(long n) throws IOException {
    n=super.skip(n);
    // Advances by the count actually skipped, which may be less than requested.
    advance(n);
    return n;
  }
  
  public synchronized void mark(int readlimit) {
    super.mark(readlimit);
    mark_pos=pos;
  }
  
  public synchronized void reset() throws IOException {
    super.reset();
    // Moves backwards by a negative amount: mark at 200 and pos 500 gives advance(-300).
    advance(mark_pos-pos);
  }
  
  /**
   * Add a listener for progress reports.
   */
  public void addListener(Listener l) {
    synchronized(listeners) {
      listeners.add(l);
    } // synchronized
  }
  
  /**
   * Remove a listener for progress reports.
   */
  public void removeListener(Listener l) {
    synchronized(listeners) {
      listeners.remove(l);
    } // synchronized
  }
  
  /**
   * @return the current progress's percentage [0...100],
   * or {@link #PROGRESS_CANCELLED PROGRESS_CANCELLED} if the
   * stream has been cancelled.
   */
  public int getProgress() {
    final int progress;
    // Computed in long before the cast: pos 512 of 2048 gives 25. A zero stream_size counts as
    // complete.
    if(pos!=-1) if(stream_size!=0) progress=(int)(pos*100/stream_size);
    else progress=100;
    else progress=PROGRESS_CANCELLED;
    return progress;
  }
  
  /**
   * Cancel the stream.<br/>
   * Blocks until the next read/skip/reset notices the cancellation
   * or the end of the stream is reached.
   * After that, every read/skip/reset throws an
   * {@link java.io.InterruptedIOException InterruptedIOException}
   * and {@link #getProgress() getProgress} returns
   * {@link #PROGRESS_CANCELLED PROGRESS_CANCELLED}.
   */
  public void cancel() {
    synchronized(cancelled_lock) {
      cancelled=true;
      // Waits until a later operation sets pos to -1 or the end is reached; both paths notify.
      // Interrupts are ignored, so cancel returns only after one of them.
      for(;;) {
        if(pos==stream_size||pos==-1) break;
        else try {
          cancelled_lock.wait();
        } catch(InterruptedException ex) {
          // keep waiting
        } // try
      } // for
    } // synchronized
  }
  
  // advance position by n (work out new %, if different notify)
  private void advance(long n) throws IOException {
    
    // remember old percentage
    
    final int old_percentage=getProgress();
    
    // the first operation after a cancel marks the stream as cancelled
    // and wakes up the cancelling thread
    
    final boolean just_cancelled;
    
    // Only the first operation after a cancel sets pos to -1, so listeners hear PROGRESS_CANCELLED
    // exactly once.
    synchronized(cancelled_lock) {
      if(cancelled&&pos!=-1) {
        pos=-1;
        just_cancelled=true;
        cancelled_lock.notifyAll();
      } else just_cancelled=false;
    } // synchronized
    
    // The operation that notices the cancel also throws, even though its read or skip has already
    // been done.
    if(cancelled) {
      if(just_cancelled) notify(old_percentage,PROGRESS_CANCELLED);
      throw new InterruptedIOException();
    } // if
    
    // at end of stream, jump to the end and wake up a waiting cancel
    
    if(n!=EOF&&n<stream_size-pos) pos+=n;
    else synchronized(cancelled_lock) {
      // Reached at end of stream or when n would reach or pass stream_size, so pos never exceeds
      // it: size 100, pos 90, n 20 gives 100. A waiting cancel() is then woken.
      pos=stream_size;
      cancelled_lock.notifyAll();
    } // synchronized
    
    // notify listeners just if percentage changed
    
    int new_percentage;
    if((new_percentage=getProgress())!=old_percentage)
      notify(old_percentage,new_percentage);
    
  } // advance
  
  // notify listeners
  private void notify(int old_percentage,int new_percentage) {
    final Object[] vec;
    synchronized(listeners) {
      // Listeners are copied under the lock and called outside it, so a listener may add or remove
      // listeners while being notified.
      vec=listeners.isEmpty()?null:listeners.toArray();
    } // synchronized
    if(vec==null||vec.length==0) return;
    for(int i=0;i<vec.length;++i)
      ((Listener)(vec[i])).positionChanged(old_percentage,new_percentage);
  } // notify
  
} // class ProgressInputStream
