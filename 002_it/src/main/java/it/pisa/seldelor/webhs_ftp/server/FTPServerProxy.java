/*
 * Acts as a sub-server that prefixes its own bean name to every URL it hands out. On each file
 * operation it strips that prefix again and forwards the call to the bean or remote server named
 * by the rest. URLs come from the inherited random choice among the configured sub-servers. mask
 * and unmask are inverses for a proxy name that has no '#'.
 */
package it.pisa.seldelor.webhs_ftp.server;

import it.pisa.seldelor.jrpc.server.BeanEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.LogFactory;

public class FTPServerProxy extends FTPServerIndex {
    
    public FTPServerProxy () {
    }
    
    public void init(String myname, BeanEnvironment env) throws IOException, ConfigurationException {
        super.init(myname, env);
        String bean_type = getClass().getName();
        // Keeps only the simple class name, for example "FTPServerProxy".
        bean_type = bean_type.substring(1 + bean_type.lastIndexOf('.'));
        LogFactory.getLog(FTPServerProxy.class).info(new StringBuffer().append("Bean ").append(myname).append(" (").append(bean_type).append(") initialized").toString());
    }
    
    public String mask(final String url) {
        // With bean name "px", "ftp1#abc" becomes "px#ftp1#abc".
        return getBeanName() + '#' + url;
    }
    
    public String unmask(final String url) throws RemoteException {
        // Drops everything up to the first '#'. If there is no '#', indexOf gives -1 and the whole
        // URL is returned unchanged.
        return url.substring(1 + url.indexOf('#'));
    }
    
    public String generateURL(final Object credentials, final String fileId) throws RemoteException {
        return mask(super.generateURL(credentials, fileId));
    }
    
    public InputStream download(final Object credentials, String fileURL, final long offset, final long max_len) throws RemoteException {
        // Unmasking must come before getFTP. Otherwise the text before the first '#' would be this
        // proxy's own name, and the call would be routed back here.
        fileURL = unmask(fileURL);
        return getFTP(fileURL).download(credentials, fileURL, offset, max_len);
    }
    
    public void download_to(final Object credentials, String fileURL, final long offset, final long max_len, final OutputStream dest) throws RemoteException {
        fileURL = unmask(fileURL);
        getFTP(fileURL).download_to(credentials, fileURL, offset, max_len, dest);
    }
    
    public void upload(final Object credentials, String fileURL, final int flags, final long offset, final InputStream src) throws RemoteException {
        fileURL = unmask(fileURL);
        getFTP(fileURL).upload(credentials, fileURL, flags, offset, src);
    }
    
    public void delete(final Object credentials, String fileURL) throws RemoteException {
        fileURL = unmask(fileURL);
        getFTP(fileURL).delete(credentials, fileURL);
    }
}
