/*
 * Builds a servlet request URL carrying user, password, ejb, method and report parameters, lets
 * callers append more pairs with put, and opens the result in a new browser window through an
 * applet context. The URL builds up in a single string, so put calls must come before show.
 */
package it.pisa.seldelor.util;

import java.applet.AppletContext;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DocumentConnection {
    private static final Log LOG = LogFactory.getLog(DocumentConnection.class);
    private String servlet = "";
    /**
     * Only user and password are URL-encoded here; ejb, metodo and documento are inserted as
     * given.
     */
    public DocumentConnection(String url, String user, String password, String ejb, String metodo, String documento) {
        servlet = url + "?" + "USER=" + encode(user) + "&" +
            "WORD=" + encode(password) + "&" +
            "EJB=" + ejb + "&" +
            "METHOD=" + metodo + "&" +
            "REPORT=" + documento;
    }

    private static String passwordMask(String password) {
        char[] src = password.toCharArray();
        byte[] dst = new byte[password.length()];
        for (int i = 0;i<password.length();i++ ){
            dst[i] = ((byte)~src[i]);
        }
        return (new String(dst));
    }

    /**
     * A null value is encoded as the text "null", because String.valueOf turns null into that
     * string. Every Java platform must support UTF-8, so the catch is not expected to run.
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value is encoded but the key is not, and a repeated key is appended again rather than
     * replaced.
     */
    public void put(String chiave,String valore) {
        servlet = servlet + "&"+ chiave + "=" + encode(valore);
    }

    /**
     * Errors such as a malformed URL are only logged, and nothing is shown.
     */
    public void show(AppletContext appcon) {
        try {
            appcon.showDocument(new URL(servlet), "_blank");
        } catch (Exception e) {
            LOG.error("show(): " + e);
        }
    }
}
