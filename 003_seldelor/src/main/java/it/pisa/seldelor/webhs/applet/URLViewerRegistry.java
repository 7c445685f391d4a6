/*
 * Maps MIME types to viewers. init reads entries from .webhs.properties in the user's home or from
 * a bundled webhs.properties, and falls back to built-in defaults. For each type, register records
 * the chosen class, its OS and its arguments. getViewer creates a class on first use, calls its
 * init, and caches that one instance under every type mapped to the class. showDocument passes the
 * URL to that viewer with the type's arguments, or to the browser when no viewer loads.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.io.IO;

import java.applet.AppletContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

public class URLViewerRegistry {

  /**
   * Lowercased so it can be prefix-matched against the lowercased OS suffix of a registration.
   */
  private static final String os = System.getProperty("os.name").toLowerCase();
  private AppletGlobals globals;
 

  /**
   * maps MIME type -> [ os, class name ]
   */
  private final Hashtable class_os_map = new Hashtable();

  /**
   * maps class name -> [ MIME types ]
   * used to build up loaded class MIME map.
   */
  private final Hashtable mime_map = new Hashtable();

  /**
   * maps MIME type -> URLViewerInterface object
   */
  private final Hashtable viewer_map = new Hashtable();

  /**
   * maps MIME type -> arguments to pass to viewers
   */
  private final Hashtable args_map = new Hashtable();

  //
  public void init(AppletGlobals globals) {
    this.globals = globals;

    // Load from propery file.
    InputStream in = null;
    Throwable got_ex = null;
    // A missing or unopenable home file yields null, so the bundled resource is tried next.
    try {
      in = (InputStream) AccessController.doPrivileged(
	    new PrivilegedAction() {
	      public Object run() {
		  File f = new File(System.getProperty("user.home"),
		".webhs.properties");
		if (f.exists()){
			try {
					return new FileInputStream(f);
				} catch (FileNotFoundException e) {					
					return null;
				}			
		} else {
			return null;
		}
		
	      }
	    }      
	);
      if (in == null) {
	in = URLViewerRegistry.class.getResourceAsStream("webhs.properties");
      }
      if (in != null) {
	Properties properties = new Properties();
	properties.load(in);
	Iterator iter = properties.entrySet().iterator();
	while (iter.hasNext()) {
	  Map.Entry entry = (Map.Entry)iter.next();
	  // The key, split on commas, gives the MIME types, and the value is the viewer spec in
	  // register's "class[:args]" form.
	  register(entry.getKey().toString().split(","),
	      entry.getValue().toString()
	  );
	}
      }
    } catch (Throwable ex) {
      got_ex = ex;
      ex.printStackTrace();
    } finally { IO.try_close(in); }

    // Fallback if file not found/unreadable, empty or an exception was thrown.
    if (
	in == null ||
	class_os_map.isEmpty() ||
	got_ex != null
    ) {
      // No url viewer has been loaded, so create the default ones.
      register(new String[] { "image/dicom", "image/png", "image/jpeg" },
	  "it.pisa.seldelor.webhs.applet.ImageJ.URLViewerImageJ"
      );
      register(new String[] { "image/x-imgf" },
	  "it.pisa.seldelor.webhs.applet.XLImage.URLViewerXLImage"
      );
      // The ":Windows" suffix limits this entry to systems whose os.name starts with "windows".
      // The "cmd:" spec selects URLViewerCMD, with the command line as its arguments and "&#32;"
      // standing for a space.
      register(new String[] { "image/tiff:Windows" },
	  "cmd:C:\\Programmi\\Imaging&#32;Professional\\kodakimg.exe"
      );
      register(new String[] { "image/tiff:Windows XP" },
	  "cmd:C:\\WINDOWS\\system32\\rundll32.exe" +
	  " C:\\WINDOWS\\system32\\shimgvw.dll,ImageView_Fullscreen"
      );
      register(new String[] { "image/tiff:Windows 2000" },
	  "cmd:C:\\Programmi\\Windows&#32;NT\\Accessori\\Imagevue\\Kodakimg.exe"
      );
    }
  }
  //
  public void destroy() {
    // A viewer shared by several MIME types appears once per type; its destroy() runs once.
    IdentityHashMap done = new IdentityHashMap();
    Iterator iter = viewer_map.values().iterator();
    while (iter.hasNext()) {
      URLViewerInterface viewer = (URLViewerInterface)iter.next();
      if (done.put(viewer, viewer) == null) viewer.destroy();
    }
    viewer_map.clear();
  }
  //
  public void register(String[] mime_types, String viewer_class_name) {
    // Only the last element may carry ":os", and that OS applies to every type in the call. The
    // call does not touch viewer_map, so a type whose viewer is already cached keeps that viewer.
    if (
	mime_types == null ||
	mime_types.length == 0
    ) return;
    String os_name = "";
    int n = mime_types.length, sep = mime_types[n - 1].indexOf(':');
    if (sep >= 0) {
      os_name = mime_types[n - 1].substring(sep + 1).toLowerCase();
      // OS names must be matched 'as if they started with
      // a common prefix', e.g.: "Win", "Windows 2000", "Windows XP""Windows".
      if (!os.startsWith(os_name)) return;
    // The OS suffix is stripped from the caller's array in place.
    mime_types[n - 1] = mime_types[n - 1].substring(0, sep);
    }
    String args = null;
    // The split is at the first colon, so "cmd:C:\\WINDOWS\\..." gives the class "cmd" and the
    // args "C:\\WINDOWS\\...", keeping the drive colon.
    if ((sep = viewer_class_name.indexOf(':')) >= 0) {
      args = viewer_class_name.substring(sep + 1);
      viewer_class_name = viewer_class_name.substring(0, sep);
    }
    if ("cmd".equals(viewer_class_name))
      viewer_class_name = "it.pisa.seldelor.webhs.applet.cmd.URLViewerCMD";
    for (int i = 0; i < n; ++i) {
      String mime_type = mime_types[i];
      String[] os_viewer_pair;
      String previous_os;
      // A longer OS name wins, and an equal length lets the later call win. For example, "windows
      // xp" (10 chars) replaces "windows" (7), while a universal "" cannot replace either.
      // Properties gives no defined entry order, so ties from the file are settled by iteration
      // order.
      if (
	  (os_viewer_pair = (String[])class_os_map.get(mime_type)) == null ||
	  (previous_os = os_viewer_pair[0]) == null || // See NOTE1
	  previous_os.length() <= os_name.length()
      ) { // NOTE 1: null means universal.
	if (os_viewer_pair != null) {
	  // The type is removed from the old class's list so that getViewer does not share the new
	  // type's viewer with that class.
	  ArrayList old_array = (ArrayList)mime_map.get(os_viewer_pair[1]);
	  if (old_array != null) old_array.remove(mime_type);
	  os_viewer_pair[0] = os_name;
	  os_viewer_pair[1] = viewer_class_name;
	} else {
	  class_os_map.put(mime_type,
	      new String[] { os_name, viewer_class_name }
	  );
	}
	// An entry without args clears any args set earlier for that type.
	if (args != null) args_map.put(mime_type, args);
	else args_map.remove(mime_type);
	ArrayList mime_array = (ArrayList)mime_map.get(viewer_class_name);
	if (mime_array == null) mime_map.put(viewer_class_name,
		mime_array = new ArrayList()
	);
	// Removing the type first means that re-registering the same class does not add it to the list
	// twice.
	mime_array.add(mime_type);
      }
    }
  }
  //
  // This method lets viewers register their own URLViewerInterface.
  public void register(ArrayList mime_types, URLViewerInterface viewer) {
    if (mime_types == null) return;
    int n = mime_types.size();
    for (int i = 0; i < n; ++i)
      viewer_map.put(mime_types.get(i), viewer);
  }
  //
  //
  public void showDocument(final URL url, final String mime_type, Long file_size_l) {
    final Long file_size = file_size_l; // final for big anonymous class below.
    AccessController.doPrivileged(
	new PrivilegedAction() {
	  // This field initializer runs when the action object is built, before doPrivileged calls
	  // run().
	  URLViewerInterface viewer = getViewer(mime_type);
	  public Object run() {
	      if (viewer != null) {
		// The args are null when the type was registered without any.
		viewer.show((String)args_map.get(mime_type), url, file_size);
	      } else {
		// With no viewer, either because no class is mapped or because loading failed, the browser
		// opens the URL in a new window.
		AppletContext ctx = globals.getAppletContext();
		if (ctx != null) {
	          ctx.showDocument(url, "_blank");
	        } else {
	          JOptionPane.showMessageDialog(
	           globals.getPanelWEBHS(),
		   "Errore interno: AppletContext non \ufffd impostato!", "Errore",
	    	   JOptionPane.ERROR_MESSAGE
		  );
	        }
	      }
	    return "";
	  }
	}
    );
  }
  //
  public URLViewerInterface getViewer(String mime_type) {
    URLViewerInterface viewer = (URLViewerInterface)viewer_map.get(mime_type);
    if (viewer != null) return viewer;
    String []os_viewer_pair; // { os, viewer_class_name }
    String viewer_class_name;
    // A null result here makes showDocument fall back to the browser.
    if (
	(os_viewer_pair = (String[])class_os_map.get(mime_type)) == null ||
	(viewer_class_name = os_viewer_pair[1]) == null
    ) return null;
    try {
      // Class.newInstance needs a public no-argument constructor.
      viewer = (URLViewerInterface)Class.forName(viewer_class_name).newInstance();
      viewer.init(globals);
    } catch (Throwable ex) {
      ex.printStackTrace();
      // Problems with the plugin class, no url viewer loaded
      return null;
    }
    ArrayList all_mime_types = (ArrayList)mime_map.get(viewer_class_name);
    // The list includes mime_type itself, so this caches the instance for the requested type too.
    register(all_mime_types, viewer);
    return viewer;
  }
}
