/*
 * Sends a remote method call over HTTP and returns the reply as an object stream. The address is
 * split at '#' into a URL and a key. The first payload element is the method name, and the
 * remaining elements become arguments placed after the current login. The key, the method name and
 * the argument Vector are serialized in that order into the POST body. The output stream is closed
 * before the response is opened as an ObjectInputStream, which the caller then reads.
 */
package it.pisa.seldelor.io2;

import it.pisa.seldelor.profile2.profile;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class connGprsMotherServlet extends connection
{
  private static final Log LOG 
      = LogFactory.getLog(connGprsMotherServlet.class);
  private profile p = new profile();
  
  public connGprsMotherServlet()
  {
    super();
  }

  /**
   * Any failure while parsing addr or obj or writing the request is logged and rethrown as a plain
   * Exception that carries addr. Examples are an addr with no '#', an empty obj, or an obj[0] that
   * is not a String.
   */
  public ObjectInputStream postObjects(String addr, Serializable[] obj) 
    throws Exception
  {
    ObjectOutputStream os  = null;
    URLConnection uConn = null;
    try
    {
      // addr has the form "url#ejbKey"
      StringTokenizer rowSer = new StringTokenizer(addr, "#");
      String sUrl = rowSer.nextToken();
      String cKey = rowSer.nextToken();
      String m =  (String) obj[0];
      
      Vector v = new Vector();
      // The login always goes first, so the receiver sees obj[1], obj[2] and so on shifted up by
      // one position in the Vector.
      v.add(profile.getMyLogin());
      for (int x = 1; x < obj.length; x++)
      {
        v.add(obj[x]);
      }
      
      uConn = new URL(sUrl).openConnection(); 
      
      uConn.setDoInput(true); 
      uConn.setDoOutput(true); 
      uConn.setUseCaches(false); 
      uConn.setRequestProperty("Content-Type", 
        "application/x-www-form-urlencoded");
      
      LOG.debug("connGprsMotherServlet.postObjects() parameters:");
      LOG.debug("       url = " + sUrl);
      LOG.debug("       ejb = " + cKey);
      LOG.debug("    method = " + m);
      Object[] p = v.toArray();
      for (int x = 0; x < p.length; x++)
        LOG.debug("   par [" + x + "] = " + p[x]);
      
      os = new ObjectOutputStream(uConn.getOutputStream());
      os.writeObject(cKey);
      os.writeObject(m);
      os.writeObject(v);
      os.flush();
      
      
    }
    catch (Exception ex)
    {
      String msg = "connGprsMotherServlet.postObject(" + addr + "): " + ex;
      LOG.error(msg);
      throw new Exception(msg);
    }
    finally
    {
      // The request body is completed and closed before getInputStream is called on the same
      // connection.
      if (os != null)
        os.close();
    }

    try
    {
      if (uConn != null)
      {
        return new ObjectInputStream(uConn.getInputStream());
      }
      else
      {
        LOG.error("postObjects(): uConn == null");
        return null;
      }
    }
    catch (Throwable e)
    {
      LOG.error("postObjects(): " + e);
      e.printStackTrace();
      throw new Exception("Throwable!");
    }
  }
}
