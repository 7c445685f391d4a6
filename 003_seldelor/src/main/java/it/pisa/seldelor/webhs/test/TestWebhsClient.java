/*
 * Logs in through the login locator, keeps the object login returns as the shared static
 * credentials, then connects an accertamento client and runs a search by codice_fiscale_paziente.
 * The download and upload helpers use that same static credentials field, so login must run before
 * any of them.
 */
package it.pisa.seldelor.webhs.test;

import it.pisa.seldelor.jrpc.client.LoginLocator;
import it.pisa.seldelor.jrpc.common.LoginInterface;
import it.pisa.seldelor.webhs.client.AccertamentoLocator;
import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.common.DocumentoInterface;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;
import it.pisa.seldelor.webhs_ftp.common.FileCopy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;

public class TestWebhsClient {
	private static String                  base_endpoint_    = "http://127.0.0.1:8081/webhs/jrpc/";
	private static String                  login_endpoint    = base_endpoint_+"LOGIN";
	private static String                  accertamento_endpoint      = base_endpoint_+"ACCERTAMENTO";
	private static String                  documento_endpoint = base_endpoint_+"DOCUMENTO";
	/**
	 * Starts as a three-item Object array; main replaces it with whatever login returns, and every
	 * later remote call passes that returned value.
	 */
	private static Object                  credentials         = new Object[]{"ADMIN","CHANGE_ME","SINS"};
	
	
	public static void main(String[] args) {
		try {
			//retrieve an instance
			LoginInterface      login_client = LoginLocator.connect(login_endpoint);
			// Every call after this one (find, get, insert and the FileCopy constructor) receives
			// the returned object, not the original array.
			credentials = login_client.login(credentials);
			AccertamentoInterface acc_client     = AccertamentoLocator.connect(accertamento_endpoint);
			
			//test the searching facility
			test_find(acc_client,"XXXYYY00A00Z000X");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void test_find(AccertamentoInterface acc_client,String codice_fiscale_paziente) throws RemoteException {
        RicercaAccertamenti ricerca = new RicercaAccertamenti();
        ricerca.setCodiceFiscalePaziente(codice_fiscale_paziente);
		Accertamento[] acc_vec = acc_client.find(credentials,ricerca);
		// A null result and an empty array both print "[]", so the two cases cannot be told apart
		// in the output.
		if ((acc_vec == null) || (acc_vec.length == 0)) {
			System.out.println("[]");
		} else {
			for (int i=0; i<acc_vec.length; i++) {
				System.out.println(acc_vec[i]);
			}		
		}		
	}
	
	/**
	 * Fetches one Accertamento by code, prints it, then copies each attached Documento from its
	 * getUrlDocumento to a local file URL built from its file name; when getDocumentiAllegati
	 * returns null, nothing is copied.
	 */
	private static void test_download(AccertamentoInterface acc_client,String codiceAccertamento) throws RemoteException,FileNotFoundException,IOException {
		Accertamento acc = acc_client.get(credentials,codiceAccertamento);
		System.out.println(acc);
		Documento[] docs = acc.getDocumentiAllegati();
		if (docs != null) {
			FileCopy copy_client = new FileCopy(credentials);
			for (int i=0; i<docs.length; i++) {
				System.out.println(docs[i]);
				String file_remote_url = docs[i].getUrlDocumento();
				// The target is "file:/" plus the file name, so a document named "report.pdf" is
				// copied to file:/report.pdf.
				copy_client.copy(new URL(file_remote_url),new URL(new StringBuffer("file:/").append(docs[i].getNomeFile()).toString()));
			}			
		}		
	}
	
	/**
	 * Inserts the Documento record first so the server can hand back its id and remote URL, then
	 * copies the local file to that URL; the copy needs the URL the insert returns.
	 */
	private static void test_upload(DocumentoInterface doc_client,String codiceAccertamento,File local_file) throws RemoteException,FileNotFoundException,IOException {
		Documento doc = new Documento();
		doc.setCodiceAccertamento(codiceAccertamento);
		doc.setNomeFile(local_file.getName());
		doc = doc_client.insert(credentials,doc);
		String docID = doc.getIdDocumento(); 
		// A null id from insert means no copy is attempted and nothing is printed.
		if (docID != null) {
			System.out.println(docID);
			FileCopy copy_client = new FileCopy(credentials);
			String file_remote_url = doc.getUrlDocumento(); 
			copy_client.copy(local_file,new URL(file_remote_url));
		}
	}
}
