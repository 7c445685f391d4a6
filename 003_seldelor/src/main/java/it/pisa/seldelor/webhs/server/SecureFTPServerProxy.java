package it.pisa.seldelor.webhs.server;

import it.pisa.seldelor.webhs.server.query.QueryDocumento;
import it.pisa.seldelor.webhs_ftp.server.FTPServerProxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

/**
 * Proxy Sicuro del server <code>FTPServer</code>. Questa classe richiama il server FTP, ma prima verifica
 * che l'utente abbia, sul documento indicato nell'URL, <b>i permessi per l'operazione attuata</b>.
 */
public class SecureFTPServerProxy extends FTPServerProxy {

   // L'id del documento e' la parte dell'URL che segue l'ultimo '#'.
   //
  private static String deepExtractFileId(String fileURL) {
    // Everything after the last '#'. For "x#a#17" this gives "17". With no '#', lastIndexOf is -1,
    // so the whole URL is used. A null URL throws NullPointerException before any permission
    // check.
    return fileURL.substring(1+fileURL.lastIndexOf('#'));
  }// deepExtractFileId()

  public InputStream download(Object credentials,String fileURL,long offset,long max_len)
  throws RemoteException {
    String fileId = deepExtractFileId(fileURL);
     //
     // Controllo permesso di lettura: in caso di fallimento RemoteException().
     //
    try {
      // Any failure of the check, of any type, becomes a RemoteException, so the download below is
      // never reached.
      QueryDocumento.check_permesso(getDBDriver(),credentials,fileId,'R');
    }catch(Throwable ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }
    return super.download(credentials,fileURL,offset,max_len);
  }// download()

  public void download_to(Object credentials,String fileURL,long offset,long max_len,OutputStream dest) 
  throws RemoteException {
    String fileId = deepExtractFileId(fileURL);
     //
     // Controllo permesso di lettura: in caso di fallimento RemoteException().
     //
    try {
      // Same read check as download; nothing is written to dest when it fails.
      QueryDocumento.check_permesso(getDBDriver(),credentials,fileId,'R');
    }catch(Throwable ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }
    super.download_to(credentials,fileURL,offset,max_len,dest);
  }// download_to ()

  public void upload(Object credentials,String fileURL,int flags,long offset, InputStream src) 
  throws RemoteException {
    String fileId = deepExtractFileId(fileURL);
     //
     // Controllo permesso di scrittura: in caso di fallimento RemoteException().
     //
    try {
      // Upload requires write permission ('W'); no data is sent to the server on failure.
      QueryDocumento.check_permesso(getDBDriver(),credentials,fileId,'W');
    }catch(Throwable ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }
    super.upload(credentials,fileURL,flags,offset,src);
  }// upload()

  public void delete(Object credentials,String fileURL) 
  throws RemoteException {
    String fileId = deepExtractFileId(fileURL);
     //
     // Controllo permesso di eliminazione: in caso di fallimento RemoteException().
     //
    try {
      // Deletion has its own permission ('D'), separate from write.
      QueryDocumento.check_permesso(getDBDriver(),credentials,fileId,'D');
    }catch(Throwable ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }
    super.delete(credentials,fileURL);
  }// delete()

  public long uploadNoId(Object credentials,String fileURL,int flags,long offset, InputStream src)
  throws RemoteException {
    String fileId = deepExtractFileId(fileURL);
     //
     // Controllo permesso di scrittura: in caso di fallimento RemoteException().
     //
    try {
      // Checked exactly like upload: write permission ('W') on the ID after the last '#'.
      QueryDocumento.check_permesso(getDBDriver(),credentials,fileId,'W');
    }catch(Throwable ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }
    return super.uploadNoId(credentials,fileURL,flags,offset,src);
  }// uploadNoId()
}
