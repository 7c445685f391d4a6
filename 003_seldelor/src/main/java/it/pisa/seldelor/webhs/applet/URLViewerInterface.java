/*
 * Contract for a URL viewer: initialise it with the globals, show a URL with settings and file
 * size, then destroy it.
 */
package it.pisa.seldelor.webhs.applet;

import java.net.URL;

public interface URLViewerInterface {
    public void init(AppletGlobals globals) throws Exception;
    public void show(String config_args, URL url, Long file_size);
    public void destroy();
}
