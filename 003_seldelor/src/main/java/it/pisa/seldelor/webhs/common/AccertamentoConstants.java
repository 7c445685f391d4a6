/*
 * Declares string keys for accertamento data, each with a value equal to its own name. They cover
 * the record's id, date and event description, its type, the facility, the patient's fiscal code,
 * names, sex, birth date and birth municipality, the operator and qualification, the result, and
 * the attached document.
 */
package it.pisa.seldelor.webhs.common;

/**
 * Specifica le costanti utilizzate per la gestione di Accertamenti.
*/
public interface AccertamentoConstants
{
	/**
	 * Key for a search id, distinct from ACCERTAMENTO_ID below.
	 */
	public final static String RICERCA_ACCERTAMENTO_ID = "RICERCA_ACCERTAMENTO_ID";
	public final static String ACCERTAMENTO_ID = "ACCERTAMENTO_ID";
	public final static String ACCERTAMENTO_DATA = "ACCERTAMENTO_DATA";
	public final static String ACCERTAMENTO_EVENTO_SOCIOSAN_DESCRIZIONE = "ACCERTAMENTO_EVENTO_SOCIOSAN_DESCRIZIONE";
	public final static String TIPO_ACCERTAMENTO_CODICE = "TIPO_ACCERTAMENTO_CODICE";
	public final static String TIPO_ACCERTAMENTO_DESCRIZIONE = "TIPO_ACCERTAMENTO_DESCRIZIONE";
	public final static String STRUTTURA_CODICE = "STRUTTURA_CODICE";
	public final static String STRUTTURA_DESCRIZIONE = "STRUTTURA_DESCRIZIONE";
	public final static String ASSISTITO_CODICE_FISCALE = "ASSISTITO_CODICE_FISCALE";
	public final static String ASSISTITO_COGNOME = "ASSISTITO_COGNOME";
	public final static String ASSISTITO_NOME = "ASSISTITO_NOME";
	public final static String ASSISTITO_SESSO = "ASSISTITO_SESSO";
	public final static String ASSISTITO_DATA_NASCITA = "ASSISTITO_DATA_NASCITA";
	/**
	 * The birth municipality is keyed by its ISTAT code, with the next key holding its
	 * description.
	 */
	public final static String ASSISTITO_COMUNE_NASCITA_CODICE_ISTAT = "ASSISTITO_COMUNE_NASCITA_CODICE_ISTAT";
	public final static String ASSISTITO_COMUNE_NASCITA_DESCRIZIONE = "ASSISTITO_COMUNE_NASCITA_DESCRIZIONE";
	public final static String OPERATORE_CODICE_FISCALE = "OPERATORE_CODICE_FISCALE";
	public final static String OPERATORE_COGNOME = "OPERATORE_COGNOME";
	public final static String OPERATORE_NOME = "OPERATORE_NOME";
	public final static String OPERATORE_QUALIFICA_CODICE = "OPERATORE_QUALIFICA_CODICE";
	public final static String OPERATORE_QUALIFICA_DESCRIZIONE = "OPERATORE_QUALIFICA_DESCRIZIONE";
	public final static String RISULTATO_DESCRIZIONE = "RISULTATO_DESCRIZIONE";
	/**
	 * These three keys match the name, extension and length that Documento stores for an
	 * attachment.
	 */
	public final static String DOCUMENTO_NOME = "DOCUMENTO_NOME";
	public final static String DOCUMENTO_ESTENSIONE = "DOCUMENTO_ESTENSIONE";
	public final static String DOCUMENTO_LUNGHEZZA = "DOCUMENTO_LUNGHEZZA";
	
}
