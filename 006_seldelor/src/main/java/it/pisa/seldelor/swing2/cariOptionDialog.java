package it.pisa.seldelor.swing2;

import it.pisa.seldelor.swing2.util.ErrorHelper;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 *  Questa classe consente di creare una finestra di dialogo per richiedere
 *	all'utente una scelta  tra le varie opzioni previste con l'utilizzo di
 *	radio buttons. <br>
 */
public class cariOptionDialog {

	private Component F;
	private String Titolo;
	private String Messaggio;
	int numButtons = 0;
	JRadioButton[] radioButtons = null;
	final ButtonGroup group = new ButtonGroup();
	JButton OkButton = null;

	/**
	 * costruttore che inizializza gli attributi.
	 * In questo modo un oggetto cariOptionDialog verr associato al componente passato.
	 * @param  f componente a cui verr delegata la finestra di dialogo
	 * @param  titolo il titolo da assegnare alla finestra
	 * @param  messaggio il messaggio che apparir oltre i bottoni
	 * @param  options la lista di opzioni avanzata
	 */
	public cariOptionDialog(Component f, String titolo, String messaggio, String[] options) {
		F = f;
		Titolo = titolo;
		Messaggio = messaggio;
		numButtons = options.length;
		radioButtons = new JRadioButton[numButtons];
		for (int i = 0; i < numButtons; i++) {
			radioButtons[i] = new JRadioButton(options[i]);
			group.add(radioButtons[i]);
		}
		// options must hold at least one entry. The first option is preselected, so pressing OK
		// always returns a valid index.
		radioButtons[0].setSelected(true);
	}

	/**
	 * questo metodo mostra la finestra di dialogo su schermo in modalità modale
	 * @return il valore di opzione scelta (indice)
	 */
	public int show() 
	{
		// Paired with removeError in the finally block, so the two calls stay balanced even if the
		// dialog throws.
		ErrorHelper.addError();
		try
		{
		// Slot 0 holds the message and slot i holds radio button i-1, so JOptionPane stacks the
		// text above the options in the given order.
		Object[] array = new Object[radioButtons.length + 1];
		array[0] = Messaggio;
		for (int i=1, n=radioButtons.length+1; i<n; i++) {
			array[i] = radioButtons[i-1];
		}
		// With a null F, the dialog is owned by ErrorHelper.getMostRecentFrame().
		int risp = JOptionPane.showConfirmDialog((F!=null)?F:ErrorHelper.getMostRecentFrame(),
		array,
		Titolo,
		JOptionPane.OK_CANCEL_OPTION,
		JOptionPane.QUESTION_MESSAGE);

		if (risp == JOptionPane.OK_OPTION){
			for (int i=0;i<numButtons; i++)
			if (radioButtons[i].isSelected()) return i;
		}
		}finally
		{
			ErrorHelper.removeError();
		}
		// Reached on Cancel or when the window is closed: -1 means no choice was made.
		return -1;
	}

}
