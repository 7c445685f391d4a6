package it.pisa.seldelor.http.io;

import it.pisa.seldelor.io.MimeTypes;

/**
 * To define stuff that is missing in HttpClient.
*/
public class HTTPConstants extends MimeTypes {
    /**
     * The response header HTTPConnector reads to decide how the body is split.
     */
    public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
}
