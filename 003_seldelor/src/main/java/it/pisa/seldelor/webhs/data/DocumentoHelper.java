/*
 * Rewrites document URLs in place against a client endpoint through FTPURLHelper, with overloads
 * for a document, a document array, an accertamento and an accertamento array. Each level returns
 * early on null, so null arrays, null elements and missing attachment lists are skipped.
 */
package it.pisa.seldelor.webhs.data;

import it.pisa.seldelor.webhs_ftp.client.FTPURLHelper;

public class DocumentoHelper
{
	/**
	 * Returns the rewritten URL, or null when doc is null.
	 */
	public static String fixRelativeURL(Documento doc, String client_endpoint)
	{
		if (doc == null) return null; // nothing to do
		String url = doc.getUrlDocumento();
		url = FTPURLHelper.fixRelativeURL(url,client_endpoint);
		doc.setUrlDocumento(url);
		return url;
	}

	public static void fixRelativeURL(Documento docs[], String client_endpoint)
	{
		if (docs == null) return; // nothing to do
		for (int i=0,n=docs.length; i<n; ++i)
			fixRelativeURL(docs[i],client_endpoint);
	}
	
	public static void fixRelativeURL(Accertamento acc, String client_endpoint)
	{
		if (acc == null) return; // nothing to do
		Documento docs[];
		if ((docs = acc.getDocumentiAllegati()) != null)
			fixRelativeURL(docs,client_endpoint);
	}
	
	public static void fixRelativeURL(Accertamento accs[], String client_endpoint)
	{
		if (accs == null) return; // nothing to do
		for (int i=0,n=accs.length; i<n; ++i)
			fixRelativeURL(accs[i],client_endpoint);
	}
}
