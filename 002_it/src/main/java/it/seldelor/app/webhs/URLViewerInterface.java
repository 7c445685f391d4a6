/*
 * Contract for viewers: init with ZkGlobals, then show a URL, then destroy.
 */
package it.seldelor.app.webhs;

import java.net.URL;

public interface URLViewerInterface {

    public void init (ZkGlobals globals) throws Exception;
    public void show (String args, URL url, Long file_size);
    public void destroy();
}
