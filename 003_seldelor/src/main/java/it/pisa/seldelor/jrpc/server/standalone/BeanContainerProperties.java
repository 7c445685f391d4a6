package it.pisa.seldelor.jrpc.server.standalone;

import it.pisa.seldelor.io.IO;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This classes encapsulates an application configuration Properties object
 * and provides method for loading file and "include" files from disk and
 * classpath. When using it by BeanEnvironment implementations, the use
 * of the JRPC include file system is transparent.
 * 
 * <b>WARNING</b>: variable expansion (the ${...} feature) is not implemented.
 */
public class BeanContainerProperties implements BeanContainerConstants, ConfigFileLoader
{
	// LOGGER
	private static final Log logger = LogFactory.getLog(BeanContainerProperties.class);

	// the application-wide Properties object. Every included file creates a new
	// Properties object that uses the previous one as its defaults.
	
	// the "include" mechanism is based on the KEY_INCLUDE_FILE_LIST and
	// KEY_INCLUDE_SEARCH_PATH_LIST properties.
	private Properties application_properties = new Properties();
	
	// the include search path list
	protected final LinkedList include_search_path = new LinkedList();
	{ include_search_path.add(""); }
	
	// resource_loader is used for loading files once the relative full path has been computed
	// if not provided by the constructor, then it's "this"
	private final ConfigFileLoader resource_loader;
	
	public BeanContainerProperties() { this(null); }
	public BeanContainerProperties(ConfigFileLoader resource_loader) {
		// A null loader falls back to this object, so files are opened by this class's own
		// disk-then-class-loader search.
		this.resource_loader = resource_loader != null ? resource_loader : this;
	}
	
	// searches the file on disk, trying each prefix of the include search path in turn
	public InputStream getConfigFileAsStreamBase(ClassLoader class_loader, String name) {
		InputStream in = null;
		String path_name = null;
		// Stops at the first prefix that opens. Initially the only prefix is "", so the name is
		// tried as given.
		for (Iterator iter = include_search_path.iterator(); (in == null) && iter.hasNext();) {
			path_name = iter.next().toString() + name;
			try {
				in = new BufferedInputStream(new FileInputStream(path_name));
			} catch (FileNotFoundException e) {
				// try the next prefix
			}
		}
		if (in != null)
			logger.debug(new StringBuffer("found resource file on disk: ").append(path_name).toString());
		return in;
	}
	
	/**
	 * Returns the live object. It is replaced on every include, so a reference held earlier does
	 * not see files loaded later.
	 */
	public Properties getProperties() {
		return this.application_properties;
	}

	/** Replaces the properties and rebuilds the include search path from them */
	public void initProperties(Properties app_properties) {
		this.application_properties = app_properties;
		// Clearing also drops the initial "" prefix, so afterwards only the configured paths are
		// tried on disk.
		include_search_path.clear();
		update_include_search_path();
	}
	
	/** Opens a configuration file, searching it on disk along the include
	 * search path first and then in the class loader path.
	 * @return the opened stream, or null if the file has not been found.
	 */
	public InputStream getConfigFileAsStream(ClassLoader class_loader, String name) {
		// get it from disk first
		InputStream in = getConfigFileAsStreamBase(class_loader, name);
		// A file on disk shadows a resource with the same name in the class loader path.
		if (in != null) return in;
		
		in = class_loader.getResourceAsStream(name);
		if (in == null) {
			logger.warn(new StringBuffer("failed to find resource file: ").append(name).toString());
		} else if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer("found resource file in class loader path: ").append(name).toString());
		}
		return in;
	}
	
	/** Updates the application_properties object with the inclusion of the
	 * configuration file named include_file_name. Include path search uses
	 * the include_search_path prefix list to search for the file. After the
	 * file has been included, all include files that were included directly
	 * or recursively from this file are automatically loaded.
	 */
	public void load_include_files(ClassLoader class_loader, String include_file_name) {
		// The named file is loaded first so that its INCLUDE_FILES entry exists. It is not
		// recorded as loaded, so listing it again reloads it.
		load_include_file(class_loader, include_file_name);
		load_include_files(class_loader);
	}
	
	/** Loads the content of all include files found in INCLUDE_FILES variable */
	public void load_include_files(ClassLoader class_loader)
	{
		// files already included by this call
		Set already_loaded = new HashSet();
		
		// now load the include file list
		for (;;) {
			// Properties.getProperty also searches the defaults chain. So each pass follows the
			// newest list found, e.g. main "a;b" loads a then b, and if b has no list, a's list
			// is read next.
			boolean loaded_something = false; // check if we have just loaded something
			
			// get the current value of the include file list; it is read again
			// on each pass, so changes made by included files are taken into account
			
			String include_file_list = application_properties.getProperty(KEY_INCLUDE_FILE_LIST);
			
			// abort if empty
			if ((include_file_list == null) || (include_file_list.length() == 0))
				break;
			// split drops trailing empty entries but keeps inner ones, so "a;;b" also tries the
			// name "".
			String[] include_file_vec = include_file_list.split(";");
			if (include_file_vec.length == 0)
				break;
			
			// load all available files
			for (int i = 0; i < include_file_vec.length; i++) {
				// Names are compared verbatim, so "a" and " a" count as different files.
				if (already_loaded.contains(include_file_vec[i]))
					continue;
				// A file that is not found stays unrecorded and is retried only if something else
				// loaded in the same pass.
				if (load_include_file(class_loader, include_file_vec[i])) {
					already_loaded.add(include_file_vec[i]);
					loaded_something = true;
				}
			}
			
			// this must be evaluated once again if something new was loaded
			if (!loaded_something)
				break;
		}
	}
	
	/**
	 * Plain include a file without recursion.
	 * 
	 * @param include_file_name Path+file name to include
	 * @return success
	 */
	public boolean load_include_file(ClassLoader class_loader, String include_file_name) {
		// get file name and prepares yet unused Properties variables
		InputStream in = resource_loader.getConfigFileAsStream(class_loader, include_file_name);
		if (in == null)
			return false;
		try {
			// includes the file if we find/open one
			Properties new_application_properties = new Properties(application_properties);
			new_application_properties.load(in);
			
			// if successful, keep new configuration
			application_properties = new_application_properties;
			// This must follow the replacement because it reads the new file's own
			// INCLUDE_SEARCH_PATHS.
			update_include_search_path();
			return true;
		} catch (java.io.IOException ex) {
			logger.error(new StringBuffer("error reading include file ").append(include_file_name).toString(), ex);
			return false;
		} finally {
			// Runs on success, failure and IOException alike.
			IO.try_close(in);
		}
	}
	
	// adds the paths listed in application_properties to the front of the include search path
	// must be called whenever application_properties is modified
	private void update_include_search_path() {
		// Paths only accumulate. "x;y" gives [y/, x/, ...], so later paths and later files are
		// searched first.
		String path_list = (String)application_properties.get(KEY_INCLUDE_SEARCH_PATH_LIST);
		if ((path_list == null) || (path_list.length() == 0))
			return;
		String[] path_vec = path_list.split(";");
		for (int i = 0; i < path_vec.length; i++) {
			if (path_vec[i].length() == 0) continue;
			// The '/' lets prefix + name form a path.
			if (!path_vec[i].endsWith("/"))
				path_vec[i] += '/';

			// add paths once at the beginning so they are in reverse order
			include_search_path.addFirst(path_vec[i]);
		}
		if (logger.isDebugEnabled())
			logger.debug(new StringBuffer("updated disk include path to: ").append(print_include_search_path()).toString());
	}
	
	private String print_include_search_path() {
		StringBuffer buf = new StringBuffer();
		boolean semicolon = false;
		buf.append('<');
		// The separator flag is set only after the first element.
		for (Iterator iter = include_search_path.iterator(); iter.hasNext(); semicolon = true) {
			if (semicolon) buf.append(";");
			buf.append(iter.next());
		}
		buf.append('>');
		return buf.toString();
	}
}
