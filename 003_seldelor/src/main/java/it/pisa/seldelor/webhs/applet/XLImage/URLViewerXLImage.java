/*
 * Shows a file by asking the applet context to open it in a new browser window. A URL that starts
 * with the download-servlet prefix has that prefix swapped for the XLImage prefix, so D + "?x=1"
 * becomes X + "?x=1".
 */
package it.pisa.seldelor.webhs.applet.XLImage;

import it.pisa.seldelor.webhs.applet.AppletGlobals;
import it.pisa.seldelor.webhs.applet.URLViewerInterface;

import java.net.MalformedURLException;
import java.net.URL;

public class URLViewerXLImage implements URLViewerInterface {

  private AppletGlobals globals;

  public void init(AppletGlobals globals) {
    this.globals = globals;
  }

  public void destroy() {}

  // XLImage does not use the file size.
  public void show(String config_args, URL file_url, Long file_size) {
    try {
      String url = file_url.toString();
      // Download URLs are redirected to the XLImage URL.
      String download_url = globals.getServletDownloadUrl();
      if (url.startsWith(download_url))
	url = globals.getXLImageUrl() +
	      url.substring(download_url.length());
      // A malformed rewritten URL is only printed, and nothing opens.
      globals.getAppletContext().showDocument(new URL(url), "_blank");
    } catch (MalformedURLException ex) { ex.printStackTrace(); }
  }
}
