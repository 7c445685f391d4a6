/*
 * Exposes the internal buffer itself, without copying, and the byte count. Only the first
 * getBytesCount() bytes of getByteArray() hold written data.
 */
package it.pisa.seldelor.io;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream with accessor methods.
 */
public class UserByteArrayOutputStream extends ByteArrayOutputStream {
  public UserByteArrayOutputStream() { super(); }
  public UserByteArrayOutputStream(int size) { super(size); }
  public byte[] getByteArray() { return buf; }
  public int getBytesCount() { return count; }
}
