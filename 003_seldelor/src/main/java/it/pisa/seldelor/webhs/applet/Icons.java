/*
 * Loads six fixed icons and an extension-to-image-file map from the classpath once, in the static
 * initializer, and serves file-type icons through get. get lowercases the extension and returns a
 * cached icon when there is one. Otherwise it looks up the image name in icons.properties, and an
 * unmapped non-empty extension falls back to the entry for the empty key.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.io.IO;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {

  public static final ImageIcon
    deleteIcon, noArrowIcon, leftArrowIcon,
    rightArrowIcon, upArrowIcon, downArrowIcon;

  private static final Properties files = new Properties();

  static {
    URL url = Icons.class.getClassLoader().getResource("icons/delete.png");
    // A missing resource leaves that icon null instead of failing class loading.
    deleteIcon = url != null ? new ImageIcon(url) : null;
    url = Icons.class.getClassLoader().getResource("icons/1noarrow.png");
    noArrowIcon = url != null ? new ImageIcon(url) : null;
    url = Icons.class.getClassLoader().getResource("icons/1leftarrow.png");
    leftArrowIcon = url != null ? new ImageIcon(url) : null;
    url = Icons.class.getClassLoader().getResource("icons/1rightarrow.png");
    rightArrowIcon = url != null ? new ImageIcon(url) : null;
    url = Icons.class.getClassLoader().getResource("icons/1uparrow.png");
    upArrowIcon = url != null ? new ImageIcon(url) : null;
    url = Icons.class.getClassLoader().getResource("icons/1downarrow.png");
    downArrowIcon = url != null ? new ImageIcon(url) : null;
    InputStream in = null;
    try {
      in = Icons.class.getClassLoader().getResourceAsStream("icons/icons.properties");
      if (in != null) files.load(in);
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      IO.try_close(in);
    }
  }

  private static final HashMap icons = new HashMap();

  public static Icon get(String ext) {
    ext = ext != null ? ext.toLowerCase() : "";
    Icon icon = (Icon) icons.get(ext);
    if (icon != null)
      return icon;
    String image_file = files.getProperty(ext);
    if (image_file == null && ext.length() != 0) {
      return get("");
    }
    URL image_url = Icons.class.getClassLoader().getResource("icons/" + image_file);
    if (image_url == null)
      return null;
    icon = new ImageIcon(image_url);
    // Icons are cached under the key that matched, so a fallback is stored under "" and not under
    // the requested extension.
    icons.put(ext, icon);
    return icon;
  }
}
