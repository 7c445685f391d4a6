/*
 * Stores uploaded files on the local disk under a configured root and spreads them over a fixed
 * number of hex-named subfolders, choosing the folder from the hash of the file id. init reads the
 * root and the folder count and creates every folder before any request arrives. Upload, download
 * and delete first take the id after the last '#' with extractFileId, then resolve it through
 * local_file to root/folder/id. The open_for_read and open_for_write helpers return buffered
 * streams positioned at the requested offset, and each public operation reports failures as
 * RemoteException. Choosing a URL is left to the index superclass, which this bean joins as one of
 * its own sub-servers.
 */
package it.pisa.seldelor.webhs_ftp.server;

import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.io.LimitedInputStream;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: FTPServerFS</p>
 * <p>Description: Implementation of the FTPInterface, this class
 * really stores the data, unlike the FTPServerIndex. This class may be considered
 a file server because it really saves the received data on the hard disk. </p>
 */

public class FTPServerFS
    extends
    FTPServerFS_Abstract
    {

    /** Configuration property key to extract root of the data storage
     * from the bean properties. */
    public static final String CONF_KEY_STORAGE_ROOT = "StorageRoot";

    /** Configuration property key for the number of folders used in
     * the storage.
     */
    public static final String CONF_KEY_FOLDERS_NUMBER = "FoldersNumber";

	/**
	 * Empty by default, so paths resolve against the working directory; init guarantees a trailing
	 * '/' so that appending a folder name gives a valid path.
	 */
	private String rootdir_ = "";
	/**
	 * Number of hash folders; it must be positive, because id2dir takes the hash modulo this
	 * value.
	 */
	private int dirs_n = 256;

	/**
	 * Logger for this class.
	 */
	private static final Log logger = LogFactory.getLog(FTPServerFS.class);

    public void init (String bean_name, BeanEnvironment env)
	throws IOException, ConfigurationException
	{
	super.init(bean_name, env);
	// With its own name in the sub-server list, the inherited generateURL can pick this bean and
	// return "name#fileId" without delegating elsewhere.
	addSubServer(bean_name); // Make sure this server can use itself
	String param;
	param = getProperty(CONF_KEY_STORAGE_ROOT);
	if (param != null)
	    {
	    if (!param.endsWith("/"))
		param = param + '/';
	    this.rootdir_ = param;
	    }
	param = getProperty(CONF_KEY_FOLDERS_NUMBER);
	if (param != null)
	    this.dirs_n = Integer.parseInt(param);
	// Creates folders 0 to dirs_n-1 up front, so open_for_write never has to create a parent
	// directory; folders that already exist are left as they are.
	for (int i=0; i<this.dirs_n; i++)
	    new File(this.rootdir_ + id2dir(i)).mkdirs();
	logger.info("Bean "+bean_name+" (FTPServerFS) initialized, "+
		    this.dirs_n +" folders, storage root = "+new File(rootdir_).getAbsolutePath());
	}

    /**
     * Strips any leading path (both '/' and '\\' separated) from the fileId.
     */
    private static String sanitize( String fileId )
	{
	// Keeps only the text after the last '/' and then after the last '\\', e.g. "a/b\\c.txt" gives
	// "b\\c.txt" and then "c.txt", so the name holds neither separator.
	int slash = fileId.lastIndexOf('/');
	if (slash >= 0)
	    fileId = fileId.substring(slash+1);
	slash = fileId.lastIndexOf('\\');
	if (slash >= 0)
	    fileId = fileId.substring(slash+1);
	return fileId;
	}


    private String id2dir( int fileId_hash )
	{
	// Example with dirs_n=256: hash -5 gives -5 % 256 = -5, plus 256 gives 251, which is "fb"; the
	// width is the length of hex(255)="ff", which is 2, so slot 10 becomes "0a".
	int slot = fileId_hash % this.dirs_n;
	if (slot < 0)
	    slot += this.dirs_n; // negative hash codes must map to the created folders
	String tmp = (Integer.toHexString(slot));
	final int n_digits = Integer.toHexString(this.dirs_n-1).length();
	if (tmp.length() >= n_digits)
	    return tmp;
	final char[] zeroes = new char[n_digits-tmp.length()];
	for (int i=0; i<zeroes.length; i++)
		zeroes[i] = '0';
	return new String(zeroes) + tmp;
	}

    private String id2dir ( String fileId )
	{
	return this.id2dir(fileId.hashCode());
	}

    public File local_file ( String fileId )
	{
	fileId = sanitize(fileId);
	return new File(this.rootdir_ + id2dir(fileId) + File.separator + fileId);
	}


    private InputStream open_for_read ( String fileId, long offset )
	throws IOException
	{
	// skip may move fewer bytes than asked, so the loop repeats; it stops when skip returns 0,
	// e.g. at end of file, and the leftover offset then raises an error. The stream is closed on
	// failure so the file handle is not held.
	File f = this.local_file(fileId);
	InputStream in = new BufferedInputStream(new FileInputStream(f));
	try {
	    long skipped;
	    while (offset > 0)
		{
		skipped = in.skip(offset);
		if (skipped <= 0)
		    break;
		offset -= skipped;
		}
	    if (offset > 0)
		throw new IOException("error skipping bytes in file "+f.getPath());
	    }
	catch (IOException ex)
	    {
	    IO.try_close(in);
	    throw ex;
	    }
	return in;
	}


    /**
     * Note: a simple append() can be implemented passing a flags
     * argument equal to 0 and an offset of -1
     */
    private OutputStream open_for_write ( String fileId, int flags, long offset )
	throws IOException
	{
	File f = this.local_file(fileId);
	// With the create flag, an existing file is deleted so the write starts from an empty file;
	// without it, the file must already exist.
	if ((flags & FTP_FLAG_CREATE) != 0)
	    {
	    if (f.exists() && !f.delete())
		throw new IOException("failed to truncate file "+f.getPath());

	    }
	else
	    {
	    if (!f.exists())
		throw new FileNotFoundException(f.getPath());
	    }
	boolean append;
	// FTP_OFFSET_AT_END appends, 0 rewrites from the start, and any other offset is accepted only
	// if it equals the current length: a 1000-byte file takes offset 1000 as an append, and offset
	// 500 throws.
	if (offset == FTP_OFFSET_AT_END)
	    append = true;
	else
	    if (offset == 0)
		append = false;
	    else
		{
		long file_len = f.length();
		if (offset != file_len)
		    throw new IOException("unsupported upload() at "+offset+", offset must be zero or file length (" + f.length() + ")");
		append = true;
		}
	return new BufferedOutputStream(new FileOutputStream(f,append));
	}


    /////////////////////////////////////
    // FTPInterface implementation
    /////////////////////////////////////

    /**
     * Delegates the choice of the storage server to FTPServerIndex.
     */
    public String generateURL(Object credentials, String fileId)
	throws RemoteException
    {
	return  super.generateURL(credentials, fileId);
    }

    public InputStream download(
	Object credentials,
	String fileURL,
	long offset,
	long max_len
	)
	throws RemoteException
	{
	String fileId = extractFileId(fileURL);
	// save_in holds the opened stream until it is safely wrapped; it is cleared just before
	// returning, so the finally block only closes it when something failed after opening.
	InputStream save_in = null;
	try {
	    InputStream in = open_for_read(fileId,offset);
	    save_in = in;
	    if (max_len != FTP_LEN_UNLIMITED)
		in = new LimitedInputStream(in, max_len);
	    save_in = null;
	    return in;
	    }
	catch (RemoteException ex)
	    {
	    throw ex;
	    }
	catch (Throwable ex)
	    {
	    throw new RemoteException(ex.getMessage(), ex);
	    }
	finally
	    {
	    IO.try_close(save_in);
	    }
	}

    public void download_to (
	Object credentials,
	String fileURL,
	long offset,
	long max_len,
	OutputStream dest
	)
	throws RemoteException
	{
	// download opens and positions the stream, so open errors surface from there; copy errors are
	// wrapped here, and only the source stream is closed, never dest.
	InputStream in = download(credentials, fileURL, offset, max_len);
	try
	    {
	    IO.copy(in, dest);
	    }
	catch (RemoteException ex)
	    {
	    throw ex;
	    }
	catch (Throwable ex)
	    {
	    throw new RemoteException(ex.getMessage(), ex);
	    }
	finally
	    {
	    IO.try_close(in);
	    }
	}

    public void upload (
	Object credentials,
	String fileURL,
	int flags,
	long offset,
	InputStream src
	)
	throws RemoteException
	{
	String fileId = extractFileId(fileURL);
	OutputStream out = null;
	try
	    {
	    out = open_for_write(fileId,flags,offset);
	    IO.copy(src, out);
	    // The explicit close flushes the buffered output, so flush errors become a
	    // RemoteException; the finally close covers the paths where the copy failed.
	    out.close();
	    }
	catch (RemoteException ex) { throw ex; }
	catch (Throwable ex)
	    {
	    throw new RemoteException(ex.getMessage(), ex);
	    }
	finally
	    {
	    IO.try_close(out);
	    }
	}

    public void delete (
	Object credentials,
	String fileURL
	)
	throws RemoteException
	{
	String fileId = extractFileId(fileURL);
	try
	    {
	    File f = local_file(fileId);
	    // A missing file is reported as FileNotFoundException, wrapped in RemoteException like any
	    // other failure.
	    if (!f.exists())
		throw new FileNotFoundException(f.getPath());
	    if (!f.delete())
		throw new IOException("failed to remove file: " + f.getPath());
	    }
	catch (RemoteException ex) { throw ex; }
	catch (Throwable ex)
	    {
	    throw new RemoteException(ex.getMessage(), ex);
	    }
	}


}
