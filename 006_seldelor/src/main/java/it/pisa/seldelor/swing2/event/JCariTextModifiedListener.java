package it.pisa.seldelor.swing2.event;

/**
 * Listener che riceve le modifiche del testo con il valore vecchio e il valore nuovo.
 */

 public interface JCariTextModifiedListener extends java.util.EventListener {
    	/**
    	 * Receives the previous and the new text together in one event.
    	 */
    	public void onTextModified(JCariTextModifiedEvent ev);
}
