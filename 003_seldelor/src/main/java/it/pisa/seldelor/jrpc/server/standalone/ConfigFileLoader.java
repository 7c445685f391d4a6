/*
 * Abstracts how a named configuration file is opened as a stream.
 */
package it.pisa.seldelor.jrpc.server.standalone;

import java.io.InputStream;

public interface ConfigFileLoader
{
	/**
	 * Returning null makes load_include_file report the file as not loaded.
	 */
	public InputStream getConfigFileAsStream(ClassLoader class_loader, String name);
}
