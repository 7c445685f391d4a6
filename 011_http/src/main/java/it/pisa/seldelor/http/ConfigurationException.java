/*
 * Checked exception that carries a message and, optionally, the underlying cause.
 */
package it.pisa.seldelor.http;

/**
 * A missing or invalid configuration value.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(final String message) {
        super( message );
    }

    public ConfigurationException(final String message, final Throwable cause) {
        super( message, cause );
    }
}
