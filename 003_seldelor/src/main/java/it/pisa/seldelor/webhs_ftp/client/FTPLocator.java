/*
 * Builds FTPInterface clients by handing an endpoint string, a shared cache and a
 * protocol-to-class-name table to LocatorBase's connect. A static block fills the table when the
 * class loads, and register adds more entries. The no-argument connect uses the current default
 * endpoint, which starts as "local:" and can be changed with setDefaultEndpoint.
 */
package it.pisa.seldelor.webhs_ftp.client;

import it.pisa.seldelor.jrpc.client.LocatorBase;
import it.pisa.seldelor.webhs_ftp.common.FTPInterface;

import java.rmi.RemoteException;
import java.util.Hashtable;

public class FTPLocator extends LocatorBase {
    public static final String      DB_PROTOCOL_ = "db:";   
    public static final String      PROXY_PROTOCOL_ = "proxy:";
    public static final String      SECURE_PROXY_PROTOCOL_ = "secure-proxy:";
    
    private static String           DEFAULT_ENDPOINT = "local:";
    /**
     * Maps protocol strings such as "http:" to implementation class names; it is shared by
     * register and every connect call.
     */
    private static final Hashtable  implementations = new Hashtable();
    /**
     * Passed to LocatorBase's connect together with implementations; its contents are managed
     * there.
     */
    private static final Hashtable  cache           = new Hashtable();
    
    static { //register the supported protocol:
        register(DB_PROTOCOL_,"it.pisa.seldelor.webhs_ftp.server.FTPServerDB");
        register(PROXY_PROTOCOL_,"it.pisa.seldelor.webhs_ftp.server.FTPServerProxy");
        register(SECURE_PROXY_PROTOCOL_,"it.pisa.seldelor.webhs.server.SecureFTPServerProxy");
        register("local:","it.pisa.seldelor.webhs_ftp.server.FTPServerFS");
    	register("http:","it.pisa.seldelor.webhs_ftp.client.impl.FTPClientImpl");
    	register("https:","it.pisa.seldelor.webhs_ftp.client.impl.FTPClientImpl");
    }
    
    /**
     * Adds an entry to the same implementations table that connect reads, letting callers support
     * protocols beyond the built-in ones.
     */
    public static void register(String protocol,String class_name) {
        register(implementations,protocol,class_name);
    }
    
    /**
     * Reads DEFAULT_ENDPOINT at call time, so an earlier setDefaultEndpoint changes which
     * implementation is returned.
     */
    public static FTPInterface connect() throws RemoteException {
        return connect(DEFAULT_ENDPOINT);
    }
    
    public static FTPInterface connect(String endpoint) throws RemoteException {
        // The cast throws ClassCastException if the class registered for the endpoint's protocol
        // does not implement FTPInterface.
        return (FTPInterface)connect(endpoint,cache,implementations);
    }
    
    public static String getDefaultEndpoint() {
        return DEFAULT_ENDPOINT;
    }
    
    /**
     * Sets the default end point. If no endpoint assignation is done
     * this object defaults to local file system.
     * @param default_endpoint the end point to be used by default.
     */
    public static void setDefaultEndpoint(String default_endpoint) {
        // A static field, so the change affects every later no-argument connect in the JVM.
        DEFAULT_ENDPOINT = default_endpoint;
    }
    
}
