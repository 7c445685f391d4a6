/*
 * Decodes a dump file through a chunked-transfer stream and prints every Java object serialized in
 * it. The finally block closes the object stream first, then the chunked stream, then the file
 * stream.
 */
package it.pisa.seldelor.jrpc.test;

import it.pisa.seldelor.io.IO;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.commons.httpclient.ChunkedInputStream;

public class TestObjectInputStream
{
  public static void main(String[] args) throws IOException, ClassNotFoundException
  {
    FileInputStream fin = null;
    ChunkedInputStream cin = null;
    ObjectInputStream oin = null;
    try
    {
      fin = new FileInputStream("/home/appuser/applicazioni/webhs/object.dump.1396868825539.fix");
      cin = new ChunkedInputStream(fin);
      oin = new ObjectInputStream(cin);
      
      // The loop has no exit test. It ends only when readObject throws, for example at end of
      // stream, and that exception leaves main after the streams are closed.
      while (true)
      {
        Object obj = oin.readObject();
        System.out.println(obj);
      }
    }
    finally
    {
      IO.try_close(oin);
      IO.try_close(cin);
      IO.try_close(fin);
    }
  }
}
