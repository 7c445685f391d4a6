package it.pisa.seldelor.swing2.event;

/**
 * Questa classe permette di creare listener con metodo
 * generico divisi per sorgente, passata come stringa.
 */

public class GenericEvent extends java.util.EventObject {

	/**
	 * Identifier of the sender, kept apart from the EventObject source so that one listener can
	 * tell several senders apart by name.
	 */
	private String idsource;

	public GenericEvent(Object sor, String idsor) {
		super(sor);
		idsource = idsor;
	}
	public String dammisorgente() {
		return idsource;
	}
}
