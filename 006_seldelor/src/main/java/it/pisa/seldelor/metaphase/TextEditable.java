package it.pisa.seldelor.metaphase;

/**
	Aggiorna la rappresentazione testuale degli oggetti.
*/

public interface TextEditable{
	/**
	 * Each call passes one key together with its new textual value.
	 */
	public void setText(String key,String val);
	public void myexit();
}
