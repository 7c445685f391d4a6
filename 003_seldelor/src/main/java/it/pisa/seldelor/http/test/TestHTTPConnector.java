/*
 * Command-line driver that makes one HTTPConnector.call, taking the URL from the first argument or
 * a fixed default. It sends two name/value form parameters, a Java-serialized method name with its
 * argument array, and two local files streamed through a FileArray. Any failure is printed, not
 * rethrown.
 */
package it.pisa.seldelor.http.test;

import it.pisa.seldelor.http.client.HTTPConnector;
import it.pisa.seldelor.io.FileArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.commons.httpclient.NameValuePair;

public class TestHTTPConnector {

  /**
   * Writes the method name and then the whole argument array as two consecutive objects. Closing
   * the ObjectOutputStream before toByteArray flushes its buffered data, so the returned bytes are
   * complete.
   */
  private static byte[] serialize(String method_name,Object[] params) throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ObjectOutputStream oout = new ObjectOutputStream(bout);
    oout.writeObject(method_name);
    oout.writeObject(params);
    oout.close();
    return bout.toByteArray();
  }
  
  public static void main(String[] args) {
    String url = args.length>0 ? args[0] : "http://192.168.111.130:8888/webhs/jrpc/DOCUMENTO";
    NameValuePair[] params = {
        new NameValuePair("paziente","Pippo"),
        new NameValuePair("comuneNascita","Topolinia")
    };
    String method_name = "write";
    Object[] binary_params = {new Integer(0),"filename","fileextension"};
    FileArray streams = new FileArray(new File[]{new File("C:\\Backup\\cert0.cer"),new File("C:\\Backup\\cert1.cer")});
    try {
      HTTPConnector.call(url,params,serialize(method_name,binary_params),streams);
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

}
