package it.pisa.seldelor.webhs_ftp.server;

import it.pisa.seldelor.jrpc.server.BeanEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.LogFactory;

/**
 * Proxy class for the {@link FTPServerIndex} component.<br>
 * Generates URLs concatenating the bean name to the URLs returned by
 * the {@link FTPServerIndex} component, and strips the bean name before
 * delegating method calls to the inherited class.
 */
public class FTPServerProxy extends FTPServerIndex
{
	public void init(String bean_name, BeanEnvironment env)
		throws IOException, ConfigurationException
	{
		super.init(bean_name, env);
		String class_name = getClass().getName();
		// Keeps only the simple name of the runtime class, e.g. "FTPServerProxy", so a subclass
		// logs its own name.
		class_name = class_name.substring(1+class_name.lastIndexOf('.'));
		LogFactory.getLog(FTPServerProxy.class).info(new StringBuffer("Bean ").append(bean_name).append(" (").append(class_name).append(") initialized").toString());
	}
	
	/**
	 * Masks a url with the bean name.
	 */
	public String mask(String url)
	{
		// String.valueOf turns a null bean name into "null". Example: bean "ftp1" and url
		// "dir/a.txt" give "ftp1#dir/a.txt".
		return new StringBuffer(String.valueOf(getBeanName())).append('#').append(url).toString();
	}
	
	/**
	 * Removes the mask from a url.
	 */
	public String unmask(String url) throws RemoteException
	{
		// Drops everything up to and including the first '#', so a bean name containing '#' would
		// split in the wrong place. A URL with no '#' comes back unchanged, because indexOf gives
		// -1. Example: "ftp1#dir/a.txt" becomes "dir/a.txt".
		return url.substring(1+url.indexOf('#'));
	}
	
	/**
	 * @see FTPServerIndex#generateURL
	 */
	public String generateURL(Object credentials, String fileId)
		throws RemoteException
	{
		return mask(super.generateURL(credentials, fileId));
	}
	
	/**
	 * @see FTPServerIndex#download
	 */
	public InputStream download(Object credentials, String fileURL, long offset, long max_len)
		throws RemoteException
	{
		// Unmask first, so the FTP lookup and the delegated call both get the URL the parent
		// produced.
		fileURL = unmask(fileURL);
		return getFTP(fileURL).download(credentials, fileURL, offset, max_len);
	}

	/**
	 * @see FTPServerIndex#download_to
	 */
	public void download_to(Object credentials, String fileURL, long offset, long max_len, OutputStream dest)
		throws RemoteException
	{
		fileURL = unmask(fileURL);
		getFTP(fileURL).download_to(credentials, fileURL, offset, max_len, dest);
	}
	
	/**
	 * @see FTPServerIndex#upload
	 */
	public void upload(Object credentials, String fileURL, int flags, long offset, InputStream src)
		throws RemoteException
	{
		fileURL = unmask(fileURL);
		getFTP(fileURL).upload(credentials, fileURL, flags, offset, src);
	}

	/**
	 * @see FTPServerIndex#delete
	 */
	public void delete(Object credentials, String fileURL)
		throws RemoteException
	{
		fileURL = unmask(fileURL);
		getFTP(fileURL).delete(credentials, fileURL);
	}

	public long uploadNoId(Object credentials, String fileURL, int flags, long offset, InputStream src)
		throws RemoteException
	{
		fileURL = unmask(fileURL);
		return getFTP(fileURL).uploadNoId(credentials, fileURL, flags, offset, src);
	}
}
