/*
 * Extends GenericGlobals with a procedure name, current directory and viewer registry. It derives
 * the ACCERTAMENTO and DOCUMENTO RPC endpoints and the servlet URLs by appending fixed suffixes.
 * showDocument picks a path by MIME type: an image page, a PDF page, or a file download. When the
 * content cannot be read it shows an error box.
 */
package it.seldelor.app.webhs;

import it.pisa.seldelor.jrpc.client.GenericGlobals;
import it.pisa.seldelor.webhs.client.AccertamentoLocator;
import it.pisa.seldelor.webhs.client.DocumentoLocator;
import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.common.DocumentoInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Messagebox;

public class ZkGlobals extends GenericGlobals {
    private String procedureName;
    private File currentDir;
    private URLViewerRegistry urlViewersRegistry;

    public String getProcedureName() {
        return procedureName;
    }

    public String getAccertamentoEndpoint() {
        // The suffix is appended with no separator, so any separator must already end the base
        // endpoint.
        return getJrpcEndpoint() + "ACCERTAMENTO";
    }

    public String getDocumentoEndpoint() {
        return getJrpcEndpoint() + "DOCUMENTO";
    }

    public String getServletDownloadUrl() {
        return getServletUrl() + "download";
    }
    
    public String getXLImageUrl() {
        return getServletUrl() + "xlimage";
    }

    public AccertamentoInterface getAccertamentoClient() throws RemoteException {
        // Each call opens a new client connection; the result is not cached.
        return AccertamentoLocator.connect(getAccertamentoEndpoint());
    }

    public DocumentoInterface getDocumentoClient() throws RemoteException {
        return DocumentoLocator.connect(getDocumentoEndpoint());
    }

    public File getCurrentDir() {
        return currentDir;
    }

    public URLViewerRegistry getUrlViewersRegistry() {
        return urlViewersRegistry;
    }

    @SuppressWarnings("unchecked")
    public void showDocument(URL url, String mime_type, Long file_size) {
    	/* downloadLauncher.zul */
    	final String myPath = "~./ui/webhs/download/downloadLauncher.zul";
    	final Map arg = new HashMap();
    	// mime_type must be non-null. Only the "image" and "application/pdf" prefixes open ZUL
    	// pages; every other type goes to the download branch.
    	if(mime_type.startsWith("image")){
    		// '&' becomes "&amp;" in the string passed to the image page. The PDF branch passes
    		// the URL object unchanged.
    		arg.put("myUrlToPrint", url.toString().replaceAll("&", "&amp;"));
    		// Executions.createComponents needs a current ZK execution, so this works only while a
    		// request is being served.
    		Executions.createComponents("~./ui/webhs/download/downloadLauncherImg.zul", null,arg);
    	} else if (mime_type.startsWith("application/pdf")) {
    		arg.put("myUrlToPrint", url);
    		Executions.createComponents(myPath, null,arg);
    	}
    	else {
            try {
                Object content = url.getContent();
                if (content instanceof InputStream) {
                	int indicenome = 0;
                	// The file name is the rest of the URL after "file_name=", which is 10
                	// characters. For "...?id=3&file_name=a.pdf" that gives "a.pdf". If the marker
                	// is absent, indexOf returns -1 and the name starts at index 9 of the URL.
                	indicenome = url.toString().indexOf("file_name=");
                	Filedownload.save((InputStream)content, mime_type, url.toString().substring(indicenome+10));
                } else {
                	// Content that is not a stream is handed to ZK as the URL itself, with a null
                	// content type.
                	Filedownload.save(url, null);
                }
            } catch (FileNotFoundException e) {
                // file not found.
                e.printStackTrace();
                // FileNotFoundException is a subclass of IOException and is caught first. Both
                // cases show the same message.
                showDownloadError();
            } catch (IOException e) {
                // file get content ex
                e.printStackTrace();
                showDownloadError();
            }
    	}
    }

    private void showDownloadError() {
        try {
            // Any exception raised by the message box is only printed.
            Messagebox.show("Impossibile scaricare il documento.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public void setCurrentDir(File current_dir) {
        this.currentDir = current_dir;
    }

    public void setUrlViewersRegistry(URLViewerRegistry urlViewersRegistry) {
        this.urlViewersRegistry = urlViewersRegistry;
    }
}
