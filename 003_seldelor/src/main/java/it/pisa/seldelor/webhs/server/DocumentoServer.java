/*
 * Serves remote operations on single Documento records: existence check, lookup, insert, update
 * and delete. Each call reserves a connection from the credentials, delegates the database work to
 * QueryDocumento and releases the connection in a finally block, wrapping failures in
 * RemoteException. Lookup and insert obtain the document URL from the FTP bean through
 * DocumentoServerHelper. Delete removes the database row and, when a URL is set, the stored file.
 */
package it.pisa.seldelor.webhs.server;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.GenericServer;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.common.DocumentoInterface;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.server.query.QueryDocumento;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DocumentoServer extends GenericServer 
  implements DocumentoInterface {
  /**
   * Key in the "DOCUMENTO" section naming the FTP bean, and the value used when that key is
   * absent.
   */
  public static final String CONF_KEY_FTP_FACTORY = "FTP";
  public static final String DEFAULT_FTP_FACTORY  = "bean:FTP";

  private static final Log log = LogFactory.getLog(DocumentoServer.class);

  /**
   * Set in init from configuration or DEFAULT_FTP_FACTORY.
   */
  private String ftp_factory;

   // LOCAL INTERFACE

  public void init(String bean_name,BeanEnvironment env) 
  throws IOException, ConfigurationException {
  	super.init(bean_name,env);

    // Only a missing key falls back to the default; an empty value is kept as it is.
    if((ftp_factory = super.getProperty("DOCUMENTO",CONF_KEY_FTP_FACTORY)) == null)
      ftp_factory = DEFAULT_FTP_FACTORY;

    log.info(new StringBuffer("Bean ").append(bean_name).append(" (DocumentoServer) initialized, ").
      append("using ").append(ftp_factory).append(" as FTP Bean").
      toString());
  }

   // IMPLEMENTATION OF: DocumentoInterface

  public boolean exists(Object credentials,String docID) 
    throws RemoteException {
    ISASConnection conn = null;
    try {
      conn = login_and_reserve_connection(credentials);
      return QueryDocumento.exists(getDBDriver(),conn,docID);
    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// exists()

  public Documento get(Object credentials,String docID) 
  	throws RemoteException {
    ISASConnection conn = null;
    try {
      conn = login_and_reserve_connection(credentials);
      Documento doc = QueryDocumento.get(getDBDriver(),conn,docID);
      // An unknown id yields null rather than an exception.
      if(doc == null)
        return null;

       // Genera l'URL se mancante.
       //
      String url = doc.getUrlDocumento();
      // A null or empty URL is generated and set on the returned object, but it is not written
      // back to the database here.
      if(url == null || url.length()==0) {
        DocumentoServerHelper.generateURL(getBeanEnvironment(),credentials,doc);
      }

      return doc;
    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// get()

  public Documento insert(Object credentials,Documento doc) 
    throws RemoteException {
    DBDriver db = getDBDriver();
    ISASConnection conn = null;
    try {
    	conn = login_and_reserve_connection(credentials);

    	QueryDocumento.insert(db,conn,doc);
      // The URL is requested after the row is inserted and is saved only when the FTP bean returns
      // a non-null value.
      String url = DocumentoServerHelper.generateURL(getBeanEnvironment(),credentials,doc);
      if(url != null)
        QueryDocumento.updateURL(db,conn,doc);

      return doc;

    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// insert()

  public void update(Object credentials,Documento doc) 
    throws RemoteException {
    ISASConnection conn = null;
    try {
      conn = login_and_reserve_connection(credentials);

      QueryDocumento.update(getDBDriver(),conn,doc);
      
    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// update()

  public void delete(Object credentials,String docID) 
    throws RemoteException {
    ISASConnection conn = null;
    try {
      conn = login_and_reserve_connection(credentials);

      Documento doc = QueryDocumento.get(getDBDriver(),conn,docID);
      // Unknown ids are ignored, so deleting a document that does not exist completes without
      // error.
      if(doc != null)
        DocumentoServerHelper.delete(getBeanEnvironment(),getDBDriver(),credentials,conn,doc);

    }catch(RemoteException ex) {
      // Remote failures from the FTP delete are rethrown unwrapped.
      throw ex;
    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// delete()
}
