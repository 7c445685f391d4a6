package it.pisa.seldelor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilita' lato server: costruzione delle condizioni di WHERE e data odierna.
 */
public class ServerUtility {

	/** Operatore logico: AND. */
	private static final int OP_AND = 1;

	/** Confronto "=" con il valore tra apici (stringa). */
	private static final int TIPO_STRINGA = 2;
	/** Confronto "=" con il valore cosi' com'e' (numero, colonna, data gia' formattata). */
	private static final int TIPO_UGUALE = 7;
	/** Confronto ">=" con il valore cosi' com'e'. */
	private static final int TIPO_MAGG_UGUALE = 8;
	/** Confronto "<=" con il valore cosi' com'e'. */
	private static final int TIPO_MIN_UGUALE = 9;

	public ServerUtility() {
	}

	/**
	 * Aggiunge una condizione a una clausola WHERE (senza la parola WHERE).
	 * Con where vuota restituisce la sola condizione; altrimenti la accoda con AND
	 * (operatore 1) oppure con OR (ogni altro operatore).
	 * Tipi: 2 campo = 'valore' (gli apici nel valore vengono raddoppiati);
	 * 7 campo = valore; 8 campo >= valore; 9 campo <= valore.
	 * Con valore null i tipi 2 e 7 danno "campo IS NULL".
	 * Esempio: addWhere("aid = 3", 1, "ora", 2, "08:30") da "aid = 3 AND ora = '08:30'".
	 */
	public String addWhere(String where, int operatore, String campo, int tipo, String valore) {
		String cond;
		switch (tipo) {
			case TIPO_STRINGA:
				cond = valore == null ? campo + " IS NULL" : campo + " = '" + valore.replace("'", "''") + "'";
				break;
			case TIPO_UGUALE:
				cond = valore == null ? campo + " IS NULL" : campo + " = " + valore;
				break;
			case TIPO_MAGG_UGUALE:
				cond = campo + " >= " + valore;
				break;
			case TIPO_MIN_UGUALE:
				cond = campo + " <= " + valore;
				break;
			default:
				throw new IllegalArgumentException("addWhere(): tipo di confronto sconosciuto " + tipo);
		}
		if (where == null || where.trim().equals("")) {
			return cond;
		}
		return where + (operatore == OP_AND ? " AND " : " OR ") + cond;
	}

	/**
	 * Data di oggi nel formato SimpleDateFormat richiesto, es. "yyyy-MM-dd".
	 */
	public static String getTodayDate(String formato) {
		return new SimpleDateFormat(formato).format(new Date());
	}
}
