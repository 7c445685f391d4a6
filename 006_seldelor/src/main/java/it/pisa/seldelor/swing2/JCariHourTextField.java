package it.pisa.seldelor.swing2;

/**
 * Campo ora hh:mm: un JCariTextField con la maschera "99:99"; un'ora vuota si mostra "__:__".
 */
public class JCariHourTextField extends JCariTextField {

	private static final long serialVersionUID = 1L;

	public JCariHourTextField() {
		super();
		setMask("99:99");
		setDatatype(timetype);
	}
}
