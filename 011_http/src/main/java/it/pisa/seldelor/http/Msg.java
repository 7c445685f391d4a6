package it.pisa.seldelor.http;

/**
 * A message text that can be appended to a buffer, as AugmentedMessage does, or logged.
 */
public class Msg {

    private final String text;

    public Msg(final String newText) {
        this.text = newText;
    }

    public void writeTo(final StringBuffer buf) {
        buf.append( this.text );
    }

    public String toString() {
        return this.text;
    }
}
