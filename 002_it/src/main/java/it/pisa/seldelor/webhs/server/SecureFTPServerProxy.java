package it.pisa.seldelor.webhs.server;

import it.pisa.seldelor.webhs.server.query.QueryDocumento;
import it.pisa.seldelor.webhs_ftp.server.FTPServerProxy;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Classe che implementa il controllo dei permessi sui documenti.
 * Prima di ogni operazione viene verificato il permesso di accesso al documento
 * con l'operazione richiesta.
 * Dopo segue una delega al server FTP nativo.
 */
public class SecureFTPServerProxy extends FTPServerProxy {
	
	
	/**
	 * Estrae l'ID documento dall'argomento url
	 * 
	 * @param fileURL stringa che rappresenta un url che punta al documento.
	 * @return il testo che segue l'ultimo '#' dell'url, o l'intero url se '#' manca.
	 */
	private static String deepExtractFileId(String fileURL)
	{
		// For example, "x#y#42" gives "42". With no '#', lastIndexOf gives -1 and -1 + 1 = 0 keeps
		// the whole string. A null fileURL throws NullPointerException here, before the try, so it
		// is not wrapped in RemoteException.
		return fileURL.substring(1 + fileURL.lastIndexOf('#'));
	}
	
	
	@Override
	public InputStream download( Object credentials, String fileURL, long offset, long max_len ) throws java.rmi.RemoteException {
		String fileId = deepExtractFileId(fileURL);
		// The check runs before delegating. Any Throwable, including unchecked errors, is rethrown
		// as RemoteException, so a denied request never reaches super.
		try {
			QueryDocumento.check_permesso(getDBDriver(), credentials, fileId, 'R');
		} catch (Throwable ex) {
			throw new java.rmi.RemoteException(ex.getMessage(), ex);
		}
		return super.download(credentials, fileURL, offset, max_len);
	}


	@Override
	public void download_to( Object credentials, String fileURL, long offset, long max_len, OutputStream dest ) throws java.rmi.RemoteException {
		String fileId = deepExtractFileId(fileURL);
		try {
			QueryDocumento.check_permesso(getDBDriver(), credentials, fileId, 'R');
		} catch (Throwable ex) {
			throw new java.rmi.RemoteException(ex.getMessage(), ex);
		}
		super.download_to(credentials, fileURL, offset, max_len, dest);
	}


	@Override
	public void upload( Object credentials, String fileURL, int flags, long offset, InputStream src ) throws java.rmi.RemoteException {
		String fileId = deepExtractFileId(fileURL);
		try {
			// Upload needs 'W', both download variants need 'R', and delete needs 'D'.
			QueryDocumento.check_permesso(getDBDriver(), credentials, fileId, 'W');
		} catch (Throwable ex) {
			throw new java.rmi.RemoteException(ex.getMessage(), ex);
		}
		super.upload(credentials, fileURL, flags, offset, src);
	}


	@Override
	public void delete( Object credentials, String fileURL ) throws java.rmi.RemoteException {
		String fileId = deepExtractFileId(fileURL);
		try {
			QueryDocumento.check_permesso(getDBDriver(), credentials, fileId, 'D');
		} catch (Throwable ex) {
			throw new java.rmi.RemoteException(ex.getMessage(), ex);
		}
		super.delete(credentials, fileURL);
	}
	
}
