/*
 * Appends auxiliary Msg entries to a message. Each entry is preceded by a comma and a tab and
 * written into one buffer by Msg.writeTo.
 */
package it.pisa.seldelor.http;

public class AugmentedMessage {

    private final Msg[] aux;

    public AugmentedMessage(final Msg[] auxMessages) {
        this.aux = auxMessages;
    }

    public String get(final String exceptionMessage) {
        // A null or empty array returns the message unchanged, with no trailing separator.
        if ( this.aux == null || this.aux.length == 0 ) {
        	return exceptionMessage;
        } else {
	        // For example, "fail" with two entries becomes "fail,\t<first>,\t<second>". A null
	        // message throws NullPointerException from this constructor.
	        final StringBuffer buf = new StringBuffer(exceptionMessage);
	        for ( int i = 0; i < this.aux.length; i++ ) {
	            buf.append( "," ).append( '\t' );
	            Msg msg = this.aux[i];
	            msg.writeTo( buf );
	        }
	        return buf.toString();
        }
    }
}
