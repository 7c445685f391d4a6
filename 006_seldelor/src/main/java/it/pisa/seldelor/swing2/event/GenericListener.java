package it.pisa.seldelor.swing2.event;

/**
 * Questa interfaccia permette di creare listener con metodo
 * generico divisi per sorgente, passata come stringa.
 */

public interface GenericListener extends java.util.EventListener {
	/**
	 * One callback for every sender; implementations branch on the event's string identifier.
	 */
	public void GenericMetodo(GenericEvent te);
}
