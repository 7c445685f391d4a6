/*
 * Dispatches each file to a storage location chosen by the trailing characters of its id, using a
 * key-to-URL table that init loads from a properties file. fileId2key keeps the last idx
 * characters of the id's final dotted part and left-pads with zeros when needed. key2url
 * normalises the table entry into a remote URL or a file:/ URL, and fileId2internalURL joins it to
 * the id with '#' for remote targets or '/' for local ones. Local operations resolve files through
 * internalURL2file. upload, download and delete reject remote targets, while generateURL hands
 * remote URLs back to the caller. init must run before any lookup, because until then the table is
 * empty and idx is 1.
 */
package it.pisa.seldelor.webhs_ftp.server;

import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.io.LimitedInputStream;
import it.pisa.seldelor.jrpc.client.LocatorBase;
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
import java.util.Properties;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * <p>Title: FTPServerFS_DIHC</p>
 *
 * <p>Description: </p>
 * Distributed Internal Hierarchical Cache, file system based FTP server
 * that dispatches each file to a storage location chosen by the last
 * digits of its ID, as mapped in a configuration properties file.
 */
public class FTPServerFS_DIHC extends FTPServerFS_Abstract {

	/**
	 * Bean property that names the dispatch table file; dihc.properties is used when it is unset.
	 */
	public final static String CONF_KEY_CONFIG_FILE = "DIHCConfigFile";
	public final static String CONF_DEFAULT_CONFIG_FILE = "dihc.properties";

	/**
	 * Logger for this class.
	 */
	static private final Log logger = LogFactory.getLog(FTPServerFS_DIHC.class);

	/**
	 * Maps zero-padded keys of idx characters to storage URLs or paths; the same file also carries
	 * the "idx" entry read by init.
	 */
	private final Properties key2url = new Properties();
	/**
	 * idx is how many trailing characters of an id form the key; zeroes holds idx '0' characters
	 * and is used for padding in fileId2key.
	 */
	private int idx = 1;
	private String zeroes = "0";

	public void init(String bean_name, BeanEnvironment env) throws IOException,
			ConfigurationException {
		super.init(bean_name, env);
		addSubServer(bean_name); // Make sure this server can use itself
		String config_filename = getProperty(CONF_KEY_CONFIG_FILE);
		if ( null == config_filename )
			config_filename = CONF_DEFAULT_CONFIG_FILE;
		// Without this file the bean cannot dispatch anything, so its absence is logged as fatal
		// and aborts init with a ConfigurationException.
		InputStream in = env.getConfigFileAsStream(
				getClass().getClassLoader(), config_filename);
		if ( null == in )
		{
			final String msg = "Bean " + bean_name
					+ " (FTPServerFS_DIHC) missing required configuration file: "
					+ config_filename;
			logger.fatal(msg);
			throw new ConfigurationException(msg);
		}
		try
		{
			key2url.load(in);
		} finally
		{
			IO.try_close(in);
		}
		{
			String idx_str = key2url.getProperty("idx");
			if ( null != idx_str )
			{
				// The stored value is one less than the key width: idx=2 gives 3 characters and
				// zeroes "000".
				idx = 1 + Integer.parseInt(idx_str);
				char[] zero = new char[idx];
				for ( int i = 0; i < idx; i++ )
					zero[i] = '0';
				zeroes = new String(zero);
			}
		}

		logger
				.info("Bean " + bean_name + " (FTPServerFS_DIHC) initialized"
						+ ", using " + idx
						+ (1 != idx ? " digits" : " digit")
						+ " from IDs for dispatching");
	}

	private String fileId2key(String fileId) {
		{ // unwrap fileId
			// Example with idx=3: "img.12345" becomes "12345" and then key "345"; "7" has length
			// 1, so zeroes.substring(1)="00" is prefixed, giving "007". An id without a dot is
			// used whole.
			int dot_idx = fileId.lastIndexOf('.');
			if ( dot_idx >= 0 ) fileId = fileId.substring(dot_idx + 1);
		}
		final int n = fileId.length();
		if ( n > idx )
			return fileId.substring(n - idx);
		else if ( n == idx )
			return fileId;
		else
			return zeroes.substring(n).concat(fileId);
	}

	private String key2url(final String key) {
		// The table must hold an entry for every key that fileId2key can produce for the ids in
		// use.
		final String url = key2url.getProperty(key);
		if ( LocatorBase.is_remote(url) )
			return url;
		final int colon = url.indexOf(':');
		final int char0 = 0 == url.length() ? -1 : (int) url.charAt(0);
		if ( 1 == colon // Windows absolute path
				|| '/' == char0 || '\\' == char0 ) // *nix absolute path
			return "file:/" + url;
		if ( -1 != colon )
			return url; // some other protocol: URL
		throw new IllegalArgumentException("invalid url: " + url);
	}

	private String fileId2internalURL(final String fileId) {
		// Remote URLs take '#' before the id, matching how getFTP and extractFileId split them;
		// local ones take '/' only after the id is checked to stay inside the base directory.
		String internalURL = key2url(fileId2key(fileId));
		// This URL may be a file:/, an http/ftp or a bean://xxx/pattern URL
		if ( LocatorBase.is_remote(internalURL) )
			internalURL += '#';
		else
		{
			checkInsideStorage(internalURL, fileId);
			internalURL += '/';
		}
		return internalURL + fileId;
	}

	private static void checkInsideStorage(final String baseURL,
			final String fileId) {
		final String basePath = baseURL.startsWith("file:/") ? baseURL
				.substring("file:/".length()) : baseURL;
		try
		{
			String base = new File(basePath).getCanonicalPath();
			if ( !base.endsWith(File.separator) ) base += File.separator;
			final String target = new File(basePath, fileId).getCanonicalPath();
			if ( !target.startsWith(base) )
				throw new IllegalArgumentException("invalid file id: " + fileId);
		} catch (IOException ex)
		{
			throw new IllegalArgumentException("invalid file id: " + fileId);
		}
	}

	/**
	 * Unlike FTPServerFS, this takes a URL and extracts the id itself; a string without '#' passes
	 * through extractFileId unchanged, because lastIndexOf returns -1 and the substring starts at
	 * 0.
	 */
	public File local_file(final String fileURL) {
		final String fileId = extractFileId(fileURL);
		final String internalURL = fileId2internalURL(fileId);
		return internalURL2file(internalURL);
	}

	/**
	 * Looks for name+".bin" first. Failing that, it takes the first entry in the folder that
	 * starts with the whole id followed by a dot. For example, for id "42" that prefix is "42.",
	 * which matches "42.jpg-x". The listing order decides between several matches. If nothing
	 * matches, the ".bin" path is returned, so new uploads are created with that name.
	 */
	public File internalURL2file(String internalURL) {
		if ( internalURL.startsWith("file:/") )
			internalURL = internalURL.substring("file:/".length());
		File f = new File(internalURL + ".bin");
		if ( f.exists() ) return f;
		// Try something like: fileId.extension-something
		String filename = f.getName();
		int dot = filename.lastIndexOf('.');
		if ( dot >= 0 ) filename = filename.substring(0, dot + 1);
		// dir.list() returns null when the path is not a readable directory, in which case the
		// search is skipped and the ".bin" path is returned.
		final File dir = f.getParentFile();
		String[] list;
		if ( dir.exists() && null != (list = dir.list()) )
			for ( int i = 0; i < list.length; ++i )
				if ( list[i].startsWith(filename) ) return new File(f
						.getParentFile(), list[i]);
		return f;
	}

	private InputStream open_for_read(final String internalURL, long offset)
			throws IOException {
		// Same skip loop as FTPServerFS: a partial skip repeats, a zero skip with bytes still owed
		// throws, and the stream is closed on failure.
		File f = internalURL2file(internalURL);
		InputStream in = new BufferedInputStream(new FileInputStream(f));
		try
		{
			long skipped;
			while ( offset > 0 )
			{
				skipped = in.skip(offset);
				if ( skipped <= 0 ) break;
				offset -= skipped;
			}
			if ( offset > 0 )
				throw new IOException("error skipping bytes in file "
						+ f.getPath());
		} catch (IOException ex)
		{
			IO.try_close(in);
			throw ex;
		}
		return in;
	}

	/**
	 * Note: a simple append() can be implemented passing a flags value equal to
	 * 0 and an offset of -1
	 */
	private OutputStream open_for_write(final String internalURL, int flags,
			long offset) throws IOException {
		File f = internalURL2file(internalURL);
		if ( (flags & FTP_FLAG_CREATE) != 0 )
		{
			// Storage folders here are not created at init, so a new file may need its parent
			// directory created first.
			if ( f.exists() && !f.delete() )
				throw new IOException("failed to truncate file " + f.getPath());
			else if ( !f.exists() )
			{
				final File dir = f.getParentFile();
				if ( !dir.exists() && !dir.mkdirs() )
					throw new IOException(
							"failed to create parent directory " + dir.getPath());
			}
		} else
		{
			if ( !f.exists() ) throw new FileNotFoundException(f.getPath());
		}
		boolean append;
		// Same offset rule as FTPServerFS: end-of-file marker appends, 0 rewrites, and any other
		// offset must equal the current length.
		if ( offset == FTP_OFFSET_AT_END )
			append = true;
		else if ( offset == 0 )
			append = false;
		else
		{
			long file_len = f.length();
			if ( offset != file_len )
				throw new IOException("unsupported upload() at " + offset
						+ ", offset must be zero or file length ("
						+ f.length() + ")");
			append = true;
		}
		return new BufferedOutputStream(new FileOutputStream(f, append));
	}

	// /////////////////////////////////
	// FTPInterface implementation
	// /////////////////////////////////

	/**
	 * Return the remote URL configured for the given fileId, or a reference
	 * to this bean if the file is stored locally.
	 */
	public String generateURL(Object credentials, final String fileId)
			throws RemoteException {
		// Does not consult the inherited random sub-server choice: a remote location is returned
		// as is, and a local one becomes e.g. "store#img.42", which getFTP resolves back to this
		// bean.
		final String internalURL = fileId2internalURL(fileId);
		if ( LocatorBase.is_remote(internalURL) )
			return internalURL;
		return getBeanName() + '#' + fileId;
	}

	public InputStream download(Object credentials, final String fileURL,
			final long offset, final long max_len) throws RemoteException {
		final String fileId = extractFileId(fileURL);
		final String internalURL = fileId2internalURL(fileId);
		InputStream save_in = null;
		try
		{
			// Storage operations only serve local locations; the IllegalArgumentException is
			// wrapped into a RemoteException by the Throwable handler below.
			if ( LocatorBase.is_remote(internalURL) )
				throw new IllegalArgumentException(
						"FTPServerFS_DIHC.download() should not be invoked with remote URL "
								+ internalURL);
			InputStream in = open_for_read(internalURL, offset);
			save_in = in;
			if ( max_len != FTP_LEN_UNLIMITED ) in = new LimitedInputStream(in, max_len);
			save_in = null;
			return in;
		} catch (RemoteException ex)
		{
			throw ex;
		} catch (Throwable ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		} finally
		{
			IO.try_close(save_in);
		}
	}

	public void download_to(Object credentials, final String fileURL,
			final long offset, final long max_len, OutputStream dest)
			throws RemoteException {
		// download resolves and positions the stream; copy errors are wrapped, the source is
		// always closed, and dest is left open for the caller.
		InputStream in = download(credentials, fileURL, offset, max_len);
		try
		{
			IO.copy(in, dest);
		} catch (RemoteException ex)
		{
			throw ex;
		} catch (Throwable ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		} finally
		{
			IO.try_close(in);
		}
	}

	public void upload(Object credentials, final String fileURL,
			final int flags, final long offset, InputStream src)
			throws RemoteException {
		final String fileId = extractFileId(fileURL);
		final String internalURL = fileId2internalURL(fileId);
		OutputStream out = null;
		try
		{
			if ( LocatorBase.is_remote(internalURL) )
				throw new IllegalArgumentException(
						"FTPServerFS_DIHC.upload() should not be invoked with remote URL "
								+ internalURL);
			out = open_for_write(internalURL, flags, offset);
			IO.copy(src, out);
			// Closing here flushes the buffer inside the try, so write errors reach the caller as
			// RemoteException.
			out.close();
		} catch (RemoteException ex)
		{
			throw ex;
		} catch (Throwable ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		} finally
		{
			IO.try_close(out);
		}
	}

	public void delete(Object credentials, final String fileURL)
			throws RemoteException {
		final String fileId = extractFileId(fileURL);
		final String internalURL = fileId2internalURL(fileId);
		try
		{
			File f;
			if ( LocatorBase.is_remote(internalURL) )
				throw new IllegalArgumentException(
						"FTPServerFS_DIHC.delete() should not be invoked with remote URL "
								+ internalURL);
			// Resolution uses the same prefix search as reads, so the file removed may be one like
			// "42.jpg-x" instead of "42.bin".
			f = internalURL2file(internalURL);
			if ( !f.exists() ) throw new FileNotFoundException(f.getPath());
			if ( !f.delete() )
				throw new IOException("failed to remove file: " + f.getPath());
		} catch (RemoteException ex)
		{
			throw ex;
		} catch (Throwable ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
	}

}
