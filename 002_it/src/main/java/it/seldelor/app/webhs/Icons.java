/*
 * Loads six fixed icons from the classpath once, when the class initializes; each one is null if
 * its resource is missing. get looks up an image file name for a lowercased key in
 * icons/icons.properties and caches the resulting ImageIcon per key. A key with no entry falls
 * back to the entry for the empty key.
 */
package it.seldelor.app.webhs;

import it.pisa.seldelor.io.IO;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {
    
    public final static ImageIcon deleteIcon;
    public final static ImageIcon noArrowIcon;
    public final static ImageIcon leftArrowIcon;
    public final static ImageIcon rightArrowIcon;
    public final static ImageIcon upArrowIcon;
    public final static ImageIcon downArrowIcon;
    
    private final static Properties files = new Properties();
    /**
     * Filled only by get and empty right after class initialization. It maps lowercased keys to
     * loaded icons.
     */
    private final static HashMap icons;
    
    static {
        URL url = Icons.class.getClassLoader().getResource("icons/delete.png");
        deleteIcon = (url != null)? new ImageIcon(url): null;
        url = Icons.class.getClassLoader().getResource("icons/1noarrow.png");
        noArrowIcon = (url != null)? new ImageIcon(url): null;
        url = Icons.class.getClassLoader().getResource("icons/1leftarrow.png");
        leftArrowIcon = (url != null)? new ImageIcon(url): null;
        url = Icons.class.getClassLoader().getResource("icons/1rightarrow.png");
        rightArrowIcon = (url != null)? new ImageIcon(url): null;
        url = Icons.class.getClassLoader().getResource("icons/1uparrow.png");
        upArrowIcon = (url != null)? new ImageIcon(url): null;
        url = Icons.class.getClassLoader().getResource("icons/1downarrow.png");
        downArrowIcon = (url != null)? new ImageIcon(url): null;

        InputStream in = null;
        try {
            in = Icons.class.getClassLoader().getResourceAsStream("icons/icons.properties");
            // If icons.properties is absent or fails to load, files stays empty and no key
            // resolves to a file name.
            if (in != null) files.load(in);
        }
        catch (IOException ex) { ex.printStackTrace();
        }
        finally {
            IO.try_close(in);
        }
        icons = new HashMap ();
    }
    
    /**
    @param ext The given mime type.
    @return A <i>ImageIcon</i> object corresponding to
    <i>ext</i> file extension if any or the default icon name,
    o.w. the <i>null</i> value.
    **/
    public static Icon get (String ext) {
        Icon icon;
        // A null key is treated like the empty key, which is the default entry.
        ext = (ext != null)? ext.toLowerCase(): "";
        if ((icon = (Icon) icons.get(ext)) != null)
            return icon;
        String image_file = files.getProperty(ext);
        // The fallback recurses at most once, because the empty key never takes this branch again.
        if (
        (image_file == null) && (ext.length() != 0)) return get(""); //returns the default
        // If even the empty key has no entry, string concatenation turns the name into
        // "icons/null".
        URL image_url = Icons.class.getClassLoader().getResource("icons/" + image_file);
        // Failed lookups are not cached, so later calls try the resource again.
        if (image_url == null) return null;
        icon = new ImageIcon(image_url);
        icons.put(ext, icon);
        return icon;
    }
    
}
