/*
 * Static helpers shared by the Accertamento and Documento servers for building document URLs and
 * deleting documents. URL generation asks the bean registered as "FTP" for a URL from the document
 * id and stores it on the Documento. When that bean is a remote client, a relative result is made
 * absolute with the client's endpoint. The generateURLIfMissing overloads walk Accertamento
 * arrays, single Accertamenti and Documento arrays down to each document, skipping null arrays and
 * null Accertamenti. Deletion removes the database row first and then the file on the FTP server
 * chosen from the document URL.
 */
package it.pisa.seldelor.webhs.server;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.client.GenericClientInterface;
import it.pisa.seldelor.jrpc.client.LocatorBase;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.data.DocumentoHelper;
import it.pisa.seldelor.webhs.server.query.QueryDocumento;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;
import it.pisa.seldelor.webhs_ftp.server.FTPServerIndex;

import java.rmi.RemoteException;

public class DocumentoServerHelper {

	 // GENERIC HELPERS

	static FTPInterface getRootFTP(BeanEnvironment env) 
	throws RemoteException {
		// Always resolves the bean named "FTP", whatever is configured elsewhere.
		return (FTPInterface)env.getBean("FTP");
	}

	 // URL GENERATION HELPERS

	static void generateURL(BeanEnvironment env,Object credentials, Documento[] docs) 
	throws RemoteException {
		// A null array is a no-op.
		if(docs != null)
			for(int i = 0;i<docs.length;i++)
				generateURL(env,credentials,docs[i]);
	}// generateURL()

	static String generateURL(BeanEnvironment env,Object credentials, Documento doc) 
	throws RemoteException {
    FTPInterface ftp = getRootFTP(env);
		String url = ftp.generateURL(credentials,doc.getIdDocumento());
		// The URL returned by the bean is stored on the document before any endpoint rewriting.
		doc.setUrlDocumento(url);

     // Se l'URL generato e' relativo, va reso assoluto con l'endpoint.
     //
    if(url!=null && !LocatorBase.is_remote(url) && ftp instanceof GenericClientInterface) {
			GenericClientInterface client = (GenericClientInterface)ftp;
      url = DocumentoHelper.fixRelativeURL(doc,client.getEndpoint());
     }

		// May be null when the bean returns null, and DocumentoServer.insert then skips its
		// database update.
		return url;
	}// generateURL()

	/** Controlla se il documento ha una URL impostata. Se non c'e', viene generata. */

	static String generateURLIfMissing(BeanEnvironment env,Object credentials, Documento doc) 
	throws RemoteException {
		String url = doc.getUrlDocumento();
		// An empty string counts as missing, the same as null.
		if(url == null || url.length() == 0)
			url = generateURL(env,credentials,doc);
		return url;
	}// generateURLIfMissing()

	static void generateURLIfMissing(BeanEnvironment env,Object credentials,Documento[] docs) 
	throws RemoteException {
		if(docs != null) {
			// The length is read once into n; a null array is skipped by the check above.
			for(int i = 0,n = docs.length;i<n;i++)
				generateURLIfMissing(env,credentials,docs[i]);
		}
	}// generateURLIfMissing()

	static void generateURLIfMissing(BeanEnvironment env,Object credentials, Accertamento acc) 
	throws RemoteException {
		if(acc != null) {
			Documento[] docs = acc.getDocumentiAllegati();
			// Accertamenti without attached documents are skipped.
			if(docs != null)
				generateURLIfMissing(env,credentials,docs);
		}
	}// generateURLIfMissing()

	static void generateURLIfMissing(BeanEnvironment env,Object credentials, Accertamento[] accs) 
	throws RemoteException {
		if(accs != null) {
			for(int i = 0,n = accs.length;i<n;i++)
				generateURLIfMissing(env,credentials,accs[i]);
		}
	}// generateURLIfMissing()

  static void delete(BeanEnvironment env,DBDriver db,Object credentials, ISASConnection conn, Documento doc) 
  throws DBException, ISASException, RemoteException {
  	String docID = doc.getIdDocumento();
    // The URL is read before the row is deleted because it is needed afterwards to reach the file.
    String docURL = doc.getUrlDocumento();

     // Elimina dalla tabella il <Documento>.
     //
    QueryDocumento.delete(db,conn,docID);

     // Elimina il documento dal server FTP.
     //
    if(docURL != null) {

       // Individua il server FTP a partire dall'URL del file da eliminare.
       //
      FTPInterface ftp = FTPServerIndex.getFTP(env,docURL);
      // The server is picked by FTPServerIndex from the URL itself, not by getRootFTP, so files
      // stored on servers other than the "FTP" bean can be reached. Documents without a URL only
      // lose their row.
      ftp.delete(credentials,docURL);
    }
  }

  static void delete(BeanEnvironment env,DBDriver db,Object credentials,ISASConnection conn,Documento[] docs)
  throws DBException, ISASException, RemoteException {
  	// A null array deletes nothing; documents are processed in array order and the first failure
  	// stops the loop.
  	if(docs != null)
  		for(int i = 0;i<docs.length;i++)
  			delete(env,db,credentials,conn,docs[i]);
  }// delete()
}
