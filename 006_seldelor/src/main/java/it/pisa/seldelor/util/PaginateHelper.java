package it.pisa.seldelor.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Segna sull'ultimo elemento di un risultato di query che il risultato
 * deve essere paginato, e permette di verificarlo.
 */
public class PaginateHelper {
	
	/**
	 * Stored as both key and value in the Hashtable of the last row.
	 */
	private final static String PARAM = "$MustBePaginate$"; 

	/**
	 * The rows must be Hashtables. The same vector is returned after being changed in place.
	 */
	public static Vector mantieniPaginazione(Vector vdbr) {
		try {
			if (vdbr != null && vdbr.size() > 0) {
				((Hashtable)vdbr.lastElement()).put(
						PARAM, 
						PARAM);
			}
		}
		catch (Exception ee){
			ee.printStackTrace();
		}
		return vdbr;
	}
	
	/**
	 * Returns true for a null or empty vector, and also when the last element is not a Hashtable.
	 */
	public static boolean deveEsserePaginata(Vector vdbr) {
		boolean ris = true;
		try {
			if (vdbr != null && vdbr.size() > 0) {
				ris = ((Hashtable)vdbr.lastElement()).
					containsKey(PARAM);
			}
		}
		catch (Exception ee){
			ee.printStackTrace();
		}
		return ris;
	}
}
