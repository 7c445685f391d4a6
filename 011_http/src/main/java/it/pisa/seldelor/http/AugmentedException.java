/*
 * An exception whose localized message is the base message followed by auxiliary Msg entries,
 * formatted by an AugmentedMessage built at construction.
 */
package it.pisa.seldelor.http;

public class AugmentedException extends Exception {
    
    private static final long serialVersionUID = 5289993898957847205L;

    private final AugmentedMessage aux;

    public AugmentedException(final String message, final Msg[] auxMessages) {
        super( message );
        this.aux = new AugmentedMessage( auxMessages );
    }

    public AugmentedException(final String message, final Throwable cause, final Msg[] auxMessages) {
        super( message, cause );
        this.aux = new AugmentedMessage( auxMessages );
    }

    /**
     * Only getLocalizedMessage is overridden, so getMessage still gives the bare text, while
     * Throwable.toString shows the augmented one.
     */
    public String getLocalizedMessage() {
        return aux.get( super.getLocalizedMessage() );
    }
}
