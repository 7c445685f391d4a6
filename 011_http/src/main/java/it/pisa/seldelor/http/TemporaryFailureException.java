package it.pisa.seldelor.http;

/**
 * A failure that may pass if the request is sent again later; HttpClient.send throttles the URI
 * when it sees one.
 */
public class TemporaryFailureException extends AugmentedException {

    private static final long serialVersionUID = 1L;

    public TemporaryFailureException(final String message, final Throwable cause, final Msg[] auxMessages) {
        super( message, cause, auxMessages );
    }
}
