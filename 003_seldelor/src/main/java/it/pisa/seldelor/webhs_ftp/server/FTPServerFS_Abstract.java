package it.pisa.seldelor.webhs_ftp.server;

import java.io.File;

/**
 * <p>Title: FTPServerFS_Abstract</p>
 * <p>Description: Abstract class for all the FTP Server that will manage file IO in the filesystem</p>
 */
abstract public class FTPServerFS_Abstract
extends FTPServerIndex {

	/**
	 * Maps the given fileId to the corresponding physical file on disk.
	 * <b>Implementation note: </b> this method does not belong to the
	 * remotely accessible interface.
	 */
	public abstract File local_file ( String fileId );

}
