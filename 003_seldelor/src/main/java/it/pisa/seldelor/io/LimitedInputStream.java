package it.pisa.seldelor.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream limited to a certain number of bytes.
 */
public class LimitedInputStream extends FilterInputStream {
	
	/**
	 * The number of bytes remaining to be read from the stream.
	 * If not positive, skip and read will return 0 / -1.
	 */
	private long countdown;
	
	/**
	 * The number of bytes remaining to be read from the stream
	 * at the last call to {@link #mark mark()}.
	 */
	private long mark;
	
	public LimitedInputStream(InputStream in,long limit) {
		super(in);
		countdown=limit;
	}
	
	private boolean eof() { return countdown<=0; }
	private int passed(int nbytes) { if(nbytes>0) countdown-=nbytes; return nbytes; }
	private long passed(long nbytes) { countdown-=nbytes; return nbytes; }
	
	public int available() throws IOException {
		// Never reports more bytes than the limit still allows.
		return (int)Math.min(countdown,in.available());
	}
	
	public void mark(int readlimit) {
		in.mark(readlimit);
		// Saves the remaining count so that reset restores the limit along with the underlying
		// position.
		mark=countdown;
	}
	
	public void reset() throws IOException {
		in.reset();
		countdown=mark;
	}
	
	public int read() throws IOException {
		if(eof()) return -1;
		else {
			int ch=in.read();
			// Hitting the end of the underlying stream does not use up any of the limit.
			if(ch>=0) passed(1);
			return ch;
		}
	}
	
	public int read(byte[] b,int off,int len) throws IOException {
		// Arguments are checked before the limit, so bad indices throw even after the limit is
		// reached.
		if(off<0||off>b.length||len<0||len>b.length-off) throw new IndexOutOfBoundsException();
		else if(len==0) return 0;
		else if(eof()) return -1;
		else return passed(in.read(b,off,(int)Math.min(countdown,len)));
	}
	
	public int read(byte[] b) throws IOException {
		return read(b,0,b.length);
	}
	
	/**
	 * Skips at most the remaining count; a request that is not positive skips nothing.
	 */
	public long skip(long n) throws IOException {
		if(n<=0||eof()) return 0;
		else return passed(in.skip(Math.min(countdown,n)));
	}
}
