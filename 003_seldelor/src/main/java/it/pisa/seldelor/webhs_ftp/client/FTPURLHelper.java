/*
 * Resolves a non-remote URL against the directory part of a client endpoint; remote URLs pass
 * through unchanged.
 */
package it.pisa.seldelor.webhs_ftp.client;

import it.pisa.seldelor.jrpc.client.LocatorBase;

public class FTPURLHelper {
    /**
     * Example: url "files/a.txt" with endpoint "srv/jrpc/FTP#k" drops "#k", keeps "srv/jrpc/", and
     * returns "srv/jrpc/files/a.txt"; with no '/' in the endpoint, the prefix is empty and url is
     * unchanged.
     */
    public static String fixRelativeURL(String url,String client_endpoint) {
        if (LocatorBase.is_remote(url) == false) {
            String prefix = client_endpoint;
            int pos = prefix.indexOf('#');
            if (pos >= 0) prefix = prefix.substring(0,pos);
            prefix = prefix.substring(0,1+prefix.lastIndexOf('/'));
            url = new StringBuffer(prefix).append(url).toString();
        }
        return url;      
    }
}
