/*
 * Maps MIME types to viewer classes and creates one viewer instance per class the first time it is
 * needed. init reads the user's ~/.webhs.properties, or else the bundled webhs.properties. Each
 * key lists comma-separated MIME types and each value names a class plus an optional argument.
 * init adds built-in defaults when nothing loads or an error occurs. getViewer creates,
 * initializes and binds a viewer to all of its class's MIME types; showDocument uses that viewer
 * or redirects the browser. destroy tears each distinct instance down once. init should run before
 * getViewer so that viewers receive the globals.
 */
package it.seldelor.app.webhs;

import it.pisa.seldelor.io.IO;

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

import org.zkoss.zk.ui.Executions;

public class URLViewerRegistry {

    private ZkGlobals globals;
    
    /**
     * Lowercased os.name, which is prefix-matched against OS qualifiers in register.
     */
    private final static String os = System.getProperty("os.name").toLowerCase();

    /**
     * Maps a MIME type to {OS qualifier, class name}. An empty qualifier marks an entry that
     * applies to any OS.
     */
    private final Hashtable class_os_map = new Hashtable ();
    /**
     * mime_map maps a class name to its MIME types, viewer_map maps a MIME type to a live
     * instance, and args_map maps a MIME type to the text after ':' in the value.
     */
    private final Hashtable mime_map = new Hashtable(), viewer_map = new Hashtable(), args_map = new Hashtable();

    public URLViewerRegistry () {}

    /**
    Reads the webhs.properties file.
    **/
    public void init (ZkGlobals globals) {
        this.globals = globals;
        
        InputStream in = null;
        Throwable got_ex = null;
        try {
            in = (InputStream) AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run () {
                        File f = new File(System.getProperty("user.home"), ".webhs.properties");
                        if (f.exists()) {
                            try {
                                // If the file exists but cannot be opened, the action returns null
                                // and the classpath resource is used instead.
                                return new FileInputStream(f);
                            }
                            catch (FileNotFoundException ex) {
                                //the file exists but cannot be opened
                            }
                        }
                        return null;
                    }
                }
            );
            // The name has no leading slash, so it resolves relative to this class's package.
            if (in == null) in = URLViewerRegistry.class.getResourceAsStream("webhs.properties");
            if (in != null) {
                Properties properties = new Properties();
                properties.load(in);
                Map.Entry entry;
                for (Iterator iter = properties.entrySet().iterator(); iter.hasNext(); ) {
                    entry = (Map.Entry) iter.next();
                    register(entry.getKey().toString().split(","), entry.getValue().toString());
                }
            }
        }
        catch (Throwable ex) { got_ex = ex; ex.printStackTrace(); }
        finally {
            IO.try_close(in);
        }
        // Defaults are also added when a file loaded but no entry matched this OS. Because they go
        // through register, after a partial load they replace any file entry whose OS qualifier is
        // no longer than theirs.
        if ((in == null) || (class_os_map.isEmpty()) || (got_ex != null)) {
            register(new String [] {"image/dicom", "image/png", "image/jpeg"}, "it.pisa.seldelor.webhs.applet.ImageJ.URLViewerImageJ");
            register(new String [] {"image/x-imgf"}, "it.pisa.seldelor.webhs.applet.XLImage.URLViewerXLImage");
            register(new String [] {"image/tiff:Windows"}, "cmd:C:\\Programmi\\Imaging&#32;Professional\\kodakimg.exe");
            // On "windows xp", this entry (qualifier length 10) overrides the plain "Windows" one
            // (length 7) registered just above.
            register(new String [] {"image/tiff:Windows XP"}, "cmd:C:\\WINDOWS\\system32\\rundll32.exe C:\\WINDOWS\\system32\\shimgvw.dll,ImageView_Fullscreen");
            register(new String [] { "image/tiff:Windows 2000"}, "cmd:C:\\Programmi\\Windows&#32;NT\\Accessori\\Imagevue\\Kodakimg.exe");
        }
    }

    /**
    Concludes the life of this object: all managed <i>URLViewerInterface</i>
    objects will be called as well.
    **/
    public void destroy () {
        // The identity map is needed because one instance is shared by many MIME types; each
        // instance's destroy runs once.
        IdentityHashMap done = new IdentityHashMap();
        for (Iterator iter = viewer_map.values().iterator(); iter.hasNext(); ) {
            URLViewerInterface viewer = (URLViewerInterface) iter.next();
            if (done.put(viewer, viewer) == null) viewer.destroy();
        }
        // class_os_map is kept, so a later getViewer builds fresh instances.
        viewer_map.clear();
    }

    /**
    @param mime_types The array containing the mime types. At least one item.
    The last item may be followed by an optional operating system name, with the
    ":" char as separator, that overrides any other assignment made to the same
    mime type(s).
    @param viewer_class_name The classname of an <i>URLViewerInterface</i> object
    followed by an optional argument with the ":" char as separator. In case of the
    "cmd" value, it identifies the special <i>URLViewerCMD</i> class and the remaining
    part of the string contains any argument for this class.
    **/
    public void register (String [] mime_types, String viewer_class_name) {
        if (mime_types == null) return;
        int n;
        if ((n = mime_types.length) == 0) return;
        String os_name="";
        // Only the last element is checked for an OS suffix, and that qualifier applies to the
        // whole array.
        int sep = mime_types[n - 1].indexOf(':');
        if (sep >= 0) {
            os_name = mime_types[n - 1].substring(sep + 1).toLowerCase();
            // This is a prefix test, so "windows" matches "windows xp". On a mismatch the whole
            // call is ignored.
            if (! os.startsWith(os_name)) return;
            // Writes into the caller's array, removing the suffix in place.
            mime_types[n - 1] = mime_types[n - 1].substring(0, sep);
        }
        String [] os_viewer_pair;
        String previous_os;
        String args=null;
        // Splits at the first ':', so the argument can contain more colons. For example,
        // "cmd:C:\\x.exe" gives class "cmd" and argument "C:\\x.exe".
        if ((sep = viewer_class_name.indexOf(':')) >= 0) {
            args = viewer_class_name.substring(sep + 1);
            viewer_class_name = viewer_class_name.substring(0, sep);
        }
        if ("cmd".equals(viewer_class_name))
        {
            viewer_class_name = "it.pisa.seldelor.webhs.applet.cmd.URLViewerCMD";
        }
        for (int i = 0; i < n; i ++) {
            String mime_type = mime_types[i];
            // Replaces an entry only if there is none, its qualifier is null, or its qualifier is
            // not longer than the new one. A generic entry therefore never displaces an
            // OS-specific one, and with equal lengths the later call wins.
            if (((os_viewer_pair = (String []) class_os_map.get(mime_type)) == null) ||
                ((previous_os = os_viewer_pair[0]) == null) ||
                (previous_os.length() <= os_name.length())
            ) {
                // Updates the pair in place and takes the MIME type out of the previous class's
                // list in mime_map.
                if (os_viewer_pair != null) {
                    ArrayList old_array = (ArrayList) mime_map.get(os_viewer_pair[1]);
                    if (old_array != null) old_array.remove(mime_type);
                    os_viewer_pair[0] = os_name;
                    os_viewer_pair[1] = viewer_class_name;
                }
                else class_os_map.put(mime_type, new String [] { os_name, viewer_class_name });
                    // Runs after either branch. A registration without an argument clears any
                    // earlier argument for this MIME type.
                    if (args != null) {
                        args_map.put(mime_type,args);
                    }
                    else args_map.remove(mime_type);
                // viewer_map is not touched here, so a MIME type already bound to a live instance
                // keeps that instance.
                ArrayList mime_array = (ArrayList) mime_map.get(viewer_class_name);
                if (mime_array == null) mime_map.put(viewer_class_name, mime_array = new ArrayList());
                mime_array.add(mime_type);
            }
        }
    }

    /**
    Associates each mime type contained in <i>mime_types</i> parameter to
    <i>viewer</i> parameter.
    **/
    public void register (ArrayList mime_types, URLViewerInterface viewer) {
        // Binds each listed MIME type to the same instance and overwrites earlier bindings.
        if (mime_types == null) return;
        for (int i = 0, n = mime_types.size(); i < n; i ++) {
            viewer_map.put(mime_types.get(i), viewer);
        }
    }

    public void showDocument (final URL url, final String mime_type, final Long file_size) {
         AccessController.doPrivileged(new PrivilegedAction() {
            // This field initializer runs when the action object is built, so getViewer runs
            // before doPrivileged and outside the privileged block.
            URLViewerInterface viewer = getViewer(mime_type);
            public Object run() {
                if (viewer != null) viewer.show((String) args_map.get(mime_type),url, file_size);
                else Executions.getCurrent().sendRedirect(url.toString(), "_blank");
                return "";
            }
        });
    }

    /**
     * Returns the cached instance if there is one. Otherwise it loads the class, calls its no-arg
     * constructor and init. Any failure is printed and returns null without caching, so a later
     * call retries. For example, a first request for image/png with the default entries creates
     * one ImageJ viewer bound to image/dicom, image/png and image/jpeg.
     */
    public URLViewerInterface getViewer (String mime_type) {
        URLViewerInterface viewer = (URLViewerInterface) viewer_map.get(mime_type);
        if (viewer != null) return viewer;
        String [] os_viewer_pair;
        String viewer_class_name;
        if (((os_viewer_pair = (String []) class_os_map.get(mime_type)) != null) &&
            ((viewer_class_name = os_viewer_pair[1]) != null)
        ) {
            try {
                final Class viewer_class = Class.forName(viewer_class_name);
                viewer = (URLViewerInterface) viewer_class.newInstance();
                viewer.init(globals);
            }
            catch (Throwable ex) { ex.printStackTrace(); return null; }
            ArrayList all_mime_types = (ArrayList) mime_map.get(viewer_class_name);
            register(all_mime_types, viewer);
            return viewer;
        }
        return null;
    }
}
