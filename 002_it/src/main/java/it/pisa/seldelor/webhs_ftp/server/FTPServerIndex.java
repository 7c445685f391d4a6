/*
 * Routes file storage to a set of sub-server beans. During init, the configured properties supply
 * the names of those beans. generateURL picks one of them at random and lets it build the file
 * URL, so each URL begins with the bean that will hold the file. getFTP turns a URL back into the
 * bean or remote locator that handles it. The file operations themselves are not served by this
 * bean and always throw.
 */
package it.pisa.seldelor.webhs_ftp.server;

import it.pisa.seldelor.jrpc.client.LocatorBase;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.GenericServer;
import it.pisa.seldelor.webhs_ftp.client.FTPLocator;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;
import it.pisa.seldelor.webhs_ftp.utils.RandomUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.LogFactory;

/**
 * Dispatcher di file
 *
 */
public class FTPServerIndex extends GenericServer implements FTPInterface {
    
    /**
     * Property-name suffix. It is combined with the bean name to form the prefix of the keys that
     * list sub-servers.
     */
    public static final String CONF_KEY_FTP_SUBSERVER = "SubServer";
    
    /**
     * Bean names of the sub-servers, in the order they were found in the properties. generateURL
     * picks from this list at random.
     */
    private final ArrayList sub_servers = new ArrayList();
    private final Random random = RandomUtils.create();
    
    public FTPServerIndex () {
    }
    
    public void init(String bean_name, BeanEnvironment env) throws IOException, ConfigurationException {
        super.init(bean_name, env);
        
        String export_config_key = GenericServer.makePropertyKey(getBeanName(), CONF_KEY_FTP_SUBSERVER);
        
        Properties props = env.getProperties();
        
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            // This is a prefix match, so every key that starts with the prefix adds one
            // sub-server. Several can be listed under keys with different suffixes.
            if (!key.startsWith(export_config_key))
                continue;
            String sub_bean_name = props.getProperty(key);
            // The value must look like "bean:ftp1", which adds "ftp1". Any other value is logged
            // as an error and skipped, and init carries on.
            if (sub_bean_name.startsWith("bean:"))
                addSubServer(sub_bean_name.substring("bean:".length()));
            else {
                String msg = new StringBuffer().append("invalid sub-server bean reference ").append(sub_bean_name).toString();
                LogFactory.getLog(getClass()).error(msg, new IllegalArgumentException(msg));
            }
        }
        
        // The message is logged only for the exact class, so subclasses such as the proxy log
        // their own message instead of this one.
        if (getClass() == FTPServerIndex.class)
            LogFactory.getLog(FTPServerIndex.class).info(new StringBuffer().append("Bean ").append(bean_name).append(" FTPServerIndex initialized").toString());
    }
    
    protected void addSubServer(final String bean_name) {
        sub_servers.add(bean_name);
    }
    
    protected void removeSubServer(final String bean_name) {
        sub_servers.remove(bean_name);
    }
    
    
    
    /**
     * Ritorna il componente che si deve occupare dell'immagazzinamento di un
     * FileURL.
     */
    protected FTPInterface getFTP(final String fileURL) throws RemoteException {
        // Resolves the URL against this bean's own environment.
        return getFTP(getBeanEnvironment(), fileURL);
    }
    
    static public FTPInterface getFTP(final BeanEnvironment env, final String fileURL) throws RemoteException {
        // A remote URL goes to a network locator. Otherwise the text before the first '#' names a
        // local bean, so "ftp1#abc" resolves to bean "ftp1". A URL without '#' is used whole as
        // the bean name.
        if (LocatorBase.is_remote(fileURL))
            return FTPLocator.connect(fileURL);
        else {
            // nella parte locale del FileURL c'e' il nome del Bean FTP che
            // gestisce il file
            String bean_name = fileURL;
            int hash_pos = bean_name.indexOf('#');
            if (hash_pos >= 0)
                bean_name = bean_name.substring(0, hash_pos);
            return (FTPInterface)env.getBean(bean_name);
        }
    }
    
    public String generateURL(final Object credentials, final String fileId) throws RemoteException {
        // A random index in the range of sub_servers selects the server that will store the new
        // file.
        int servno = RandomUtils.nextInt(random, sub_servers.size());
        String bean_name = (String)sub_servers.get(servno);
        // If the chosen name refers to this index itself, the URL "name#fileId" is built here
        // rather than delegating back into this method.
        FTPInterface bean = (FTPInterface)getBeanEnvironment().getBean(bean_name);
        // controlla se il sottoserver e' questo stesso
        if (bean == this)
            return bean_name + '#' + fileId;
        else
            return bean.generateURL(credentials, fileId);
    }
    
    /**
     * The file id is taken after the last '#', so "px#ftp1#abc" yields "abc" even when proxies
     * have added prefixes.
     */
    protected String extractFileId(final String fileURL) {
        return fileURL.substring(1 + fileURL.lastIndexOf('#'));
    }
    
    /**
     * Builds, but does not throw, a RemoteException that wraps an UnsupportedOperationException.
     * Each file operation below throws the result.
     */
    private static RemoteException dont_call(final String method) {
        String msg = new StringBuffer().append("method FTPServerIndex.").append(method).append("() should never be invoked!").toString();
        return new RemoteException(msg, new UnsupportedOperationException(msg));
    }
    
    public InputStream download(final Object credentials, final String fileURL, final long offset, final long max_len) throws RemoteException {
        throw dont_call("download");
    }
    
    public void download_to(final Object credentials, final String fileURL, final long offset, final long max_len, final OutputStream dest) throws RemoteException {
        throw dont_call("download_to");
    }
    
    public void upload(final Object credentials, final String fileURL, final int flags, final long offset, final InputStream src) throws RemoteException {
        throw dont_call("upload");
    }
    
    public void delete(final Object credentials, final String fileURL) throws RemoteException {
        throw dont_call("delete");
    }
}
