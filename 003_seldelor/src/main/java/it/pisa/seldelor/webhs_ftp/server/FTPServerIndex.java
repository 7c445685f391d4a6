/*
 * Routes file ids among sub-server beans without storing anything itself. init collects sub-server
 * names from environment properties whose keys begin with this bean's SubServer key and whose
 * values are "bean:" references. generateURL picks one sub-server at random and returns
 * "name#fileId" when that sub-server is this bean, otherwise it asks the chosen bean for the URL.
 * getFTP turns such a URL back into an FTPInterface, either by connecting remotely or by looking
 * up the bean named before '#'. The storage operations here throw RemoteException; subclasses that
 * store data override them.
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
 * <p>Title: FTPServerIndex</p>
 * <p>Description: Creates a fake FTPServer that actually does nothing.
 * This class is meant to be used where an FTP server is needed to index
 * a number of other servers. In particular, the method generateURL(...)
 * will generate the URL to be used to contact the server that will manage
 * the given fileId. </p>
 */
public class FTPServerIndex
    extends
    GenericServer
    implements
    FTPInterface
    {

	/** Configuration property key to extract sub-servers from bean definition. */
	public static final String CONF_KEY_FTP_SUBSERVER = "SubServer";

	public void init ( String bean_name, BeanEnvironment env )
			throws IOException, ConfigurationException {
		super.init(bean_name, env);
		{
			// Read properties from the configuration file to add
			// potentially existing sub-servers (indexed or storage servers, or both)
			final String search_key = makePropertyKey(getBeanName(),
					CONF_KEY_FTP_SUBSERVER);
			final Properties properties = env.getProperties();
			for ( Enumeration names = properties.propertyNames(); names
					.hasMoreElements(); )
			{
				final String key = (String) names.nextElement();
				if ( !key.startsWith(search_key) )
					continue;
				final String sub_bean_name = properties.getProperty(key);
				// A value without the "bean:" prefix is logged and skipped, and init goes on with
				// the remaining entries.
				if ( !sub_bean_name.startsWith("bean:") )
				{
					final String msg = "invalid sub-server bean reference "
							+ sub_bean_name;
					LogFactory.getLog(this.getClass()).error(msg,
							new IllegalArgumentException(msg));
				} else
					addSubServer(sub_bean_name.substring("bean:".length()));
			}
			// Logs only for this exact class; subclasses log their own initialisation message.
			if ( this.getClass() == FTPServerIndex.class )
				LogFactory.getLog(FTPServerIndex.class).info(
						"Bean " + bean_name + " FTPServerIndex initialized");
		}
	}


    /**
     * Duplicate names are kept, so a bean listed twice, e.g. once in the config and once by its
     * own init, is chosen more often; removeSubServer drops only the first occurrence.
     */
    private final ArrayList sub_servers = new ArrayList();

    protected void addSubServer ( String bean_name )
	{
	this.sub_servers.add(bean_name);
	}

    protected void removeSubServer ( String bean_name )
	{
	this.sub_servers.remove(bean_name);
	}

    private final Random random = RandomUtils.create();

    protected FTPInterface getFTP ( String fileURL )
	throws RemoteException
	{
	return FTPServerIndex.getFTP(this.getBeanEnvironment(), fileURL);
	}

    public static FTPInterface getFTP ( BeanEnvironment env, String fileURL )
	throws RemoteException
	{
	// Example: "store#img.42" is not remote, so the text before '#' names the local bean "store".
	if (LocatorBase.is_remote(fileURL))
	    return FTPLocator.connect(fileURL);
	String bean_name = fileURL;
	int hash = bean_name.indexOf('#');
	if (hash >= 0)
	    bean_name = bean_name.substring(0,hash);
	return (FTPInterface) env.getBean(bean_name);
	}

    //////////////////////////////////////////
    // FTPInterface implementation
    //////////////////////////////////////////

    public String generateURL ( Object credentials, String fileId )
	throws RemoteException
	{
	// Delegation repeats through nested indexes until a chosen bean is the one doing the choosing,
	// and that bean then builds the URL.
	int i = RandomUtils.nextInt(this.random, this.sub_servers.size());
	String bean_name = (String) this.sub_servers.get(i);
	FTPInterface bean = (FTPInterface) this.getBeanEnvironment().getBean(bean_name);
	if (bean == this)
	    return bean_name + '#' + fileId;
	return bean.generateURL(credentials, fileId);
	}

    protected String extractFileId ( final String fileURL )
	{
	// Takes the text after the last '#': "store#img.42" gives "img.42", and a string without '#'
	// is returned whole.
	return fileURL.substring(1 + fileURL.lastIndexOf('#'));
	}

    private static RemoteException dont_call (String method)
	{
	// Returns the exception instead of throwing it, so callers can write "throw dont_call(...)"
	// and the compiler sees that the method ends there.
	String msg = "method FTPServerIndex."+method+"() should never be invoked!";
	return new RemoteException(msg, new UnsupportedOperationException(msg));
	}

    public InputStream download (
	final Object credentials,
	final String fileURL,
	final long offset,
	final long max_len
	)
	throws RemoteException
	{
	throw dont_call("download");
	}

    public void download_to (
	final Object credentials,
	final String fileURL,
	final long offset,
	final long max_len,
	OutputStream dest
	)
	throws RemoteException
	{
	throw dont_call("download_to");
	}

    public void upload (
	final Object credentials,
	final String fileURL,
	final int flags,
	final long offset,
	InputStream src
	)
	throws RemoteException
	{
	throw dont_call("upload");
	}

    public void delete (
	Object credentials,
	String fileURL
	)
	throws RemoteException
	{
	throw dont_call("delete");
	}


  	public long getSequence ( Object credentials )
  	throws RemoteException
  	{
  	throw dont_call("getSequence");
  	}

  	public long uploadNoId (
  	    Object credentials,
  	    String fileURL,
  	    int flags,
  	    long offset,
  	    InputStream src
  	    )
  	    throws RemoteException
  	{
  	throw dont_call("uploadNoId");
  	}


    }
