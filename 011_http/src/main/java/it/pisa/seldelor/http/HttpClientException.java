package it.pisa.seldelor.http;

/**
 * A request that cannot be sent, or a reply that reports a failure which a retry will not mend.
 */
public class HttpClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpClientException(final String message) {
        super( message );
    }
}
