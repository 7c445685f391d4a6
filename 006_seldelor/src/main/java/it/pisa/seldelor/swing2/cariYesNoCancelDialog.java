package it.pisa.seldelor.swing2;

import it.pisa.seldelor.swing2.util.ErrorHelper;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 *  Questa classe consente di creare una finestra di dialogo per richiedere
 *	all'utente una delle tre opzioni (si/no/cancel) <br>
 */
public class cariYesNoCancelDialog {

	private final Component F;
	private final String Titolo;
	private final String Messaggio;
	
	/** 
	 * costruttore che inizializza gli attributi 
	 * In questo modo un oggetto cariYesNoCancelDialog verr associato al componente passato.
	 * @param f componente delegato alla finestra di dialogo
	 * @param messaggio il testo da mostrare all'utente
	 * @param titolo il titolo della finestra di dialogo
	 */	
	public cariYesNoCancelDialog(Component f, String messaggio, String titolo) {	
		F       = f;
		Titolo = titolo;
		Messaggio = messaggio;
	}
	
	/**   
	 * metodo per la gestione del risultato della finestra di dialogo
	 * @return il valore con cui è stata chiusa la finestra di dialogo
	 *         (YES, NO, oppure CANCEL)
	 */    
	public int show() 	{
		// Balanced by removeError in the finally block, whichever way the method exits.
		ErrorHelper.addError();
		try
		{
			// The loop only exits by returning. Closing the window gives CLOSED_OPTION and shows
			// the question again, so callers only ever get YES, NO or CANCEL.
			int risp = -1;
			// la chiusura della finestra senza scelta ripropone la domanda
			while (true)
			{
				// With a null F, the dialog is owned by ErrorHelper.getMostRecentFrame().
				risp = JOptionPane.showConfirmDialog( (F!=null)?F:ErrorHelper.getMostRecentFrame(),
												Messaggio,
												Titolo,
												JOptionPane.YES_NO_CANCEL_OPTION);
				if(risp != JOptionPane.CLOSED_OPTION)
					return risp;
			}
		} finally
		{
			ErrorHelper.removeError();
		}
	}

}
