package it.pisa.seldelor.swing2.event;

 /**
The listener interface for receiving elements of selection from a tabel's object.
 The class that is interested in changing row in an object JCariTable
 implements this interface and use one method called onUpdate.
	 */

public interface JCariTableListener extends java.util.EventListener {
/**
    	Invoked when selection changes.
	@param event used to send information about a JCariTable when changing selection .
	 *
	 */
	public void onUpdate (JCariTableEvent event);

}
