package it.pisa.seldelor.swing2.event;

/**
 * Evento di modifica del testo.
 * Contiene il valore vecchio e il valore nuovo.
 *
 */

public class JCariTextModifiedEvent extends java.util.EventObject {

    private final Object source;

    private final String oldValue;
    private final String newValue;

	public JCariTextModifiedEvent(Object sor, String oldV, String newV) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(sor);
                source = sor;
		// Either text may be null; both are stored unchanged.
		oldValue=oldV;
                newValue=newV;
	}
	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

        public Object getSource() {
            return source;
        }
}
