package it.pisa.seldelor.util;

import it.pisa.seldelor.swing2.util.cariTableCom;

import java.io.Serializable;
import java.sql.Date;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Dovendo verificare se una qualsiasi form Cari e' stata
 * modificata dal suo caricamento ad un determinato momento bisogna:
 * <br>- con il metodo compareHashtable(Hashtable) : memorizzare i valori originali
 * <br>- con il metodo isModified(cariTableCom) : memorizzare i nuovi valori 
 * <br>- e verificare se sono stati modificati
 * <pre>
 * if (obj.isModified(this.getCariTableCom())) {
 *   // siamo difronte ad una modifica della form
 * }
 * else {
 *   // la form non e' stata modificata
 * }
 * </pre>*/

public class compareHashtable implements Serializable {

	private Hashtable ht_old = new Hashtable();
	private Hashtable ht_new = new Hashtable();

	public compareHashtable(cariTableCom cari) {
		ht_old.clear();
		ht_old = cari.getHashtableKeyValue();
	}

	public compareHashtable(Hashtable ht) {
		ht_old.clear();
		ht_old = ht;
	}

	/**
	 * Confronta la cariTCom passata con quella precedentemente passata<br><p>
	 * Il risultato e' quello del metodo compare(Hashtable,Hashtable).
	 * Se vero e' stata modificata
	 */
	public boolean isModified(cariTableCom cari) {
		ht_new = cari.getHashtableKeyValue();
		return compare(this.ht_old, this.ht_new);
	}

	/**
	 * Confronta una Hashtable con la Hashtable precedente <br>
	 * Il risultato e' quello del metodo compare(Hashtable,Hashtable).
	 * Se vero e' stata modificata
	 */
	public boolean isModified(Hashtable ht) {
		ht_new = ht;
		return compare(this.ht_old, this.ht_new);
	}

	/**
	 * Confronta Hashtable<br>
	 * Hashtable precedente<br>
	 * Ritorna: se vera e' stata modificata
	 */
	public boolean compare(Hashtable ht_old, Hashtable ht_new) {
		// The arguments replace the stored tables, so later calls to isModified and getOldValue
		// use these tables.
		this.ht_old = ht_old;
		this.ht_new = ht_new;
		Enumeration eo = ht_old.keys();
		int nn = ht_new.size();
		int no = ht_old.size();
		boolean trovato = false;
		// With different sizes a key was added or removed.
		boolean modificato = nn != no;
		String keyN = "";
		String keyO = "";
		Object o = null;
		// Stops at the first difference. A key missing from the new table counts as a change.
		while (eo.hasMoreElements() && !modificato) {
			o = eo.nextElement();
			// Every key must be a String, or the cast throws ClassCastException.
			keyO = (String) o;
			Enumeration en = ht_new.keys();
			while (en.hasMoreElements() && !trovato) {
				o = en.nextElement();
				keyN = (String) o;
				if (keyN.equals(keyO)) {
					trovato = true;
				}
			}
			if (trovato) {
				trovato = false;
				// Values are compared as strings produced by get(). For example, Integer 5 and
				// String "5" count as equal.
				if (!(get(keyO, ht_old).equals(get(keyN, ht_new)))) {
					modificato = true;
				}
			} else {
				modificato = true;
			}
		}
		return modificato;

	}

	/**
	 * restituisce il valore di un campo.
	 */
	public String get(Object Key, Hashtable t) {

		Object o = t.get(Key);
		if (o instanceof Date)
		{
			Date d = (Date) o;
			SimpleDateFormat fo = new SimpleDateFormat(
					"yyyy-MM-dd");

			String s = "";
			StringBuffer a = fo.format(d, new StringBuffer(s),
					new FieldPosition(0));
			s = a.toString();
			return s;
		}

		if (o instanceof java.lang.Integer)
		{
			Integer i = (Integer) o;
			return i.toString();

		}

		if (o instanceof java.lang.Short)
		{
			Short i = (Short) o;
			return i.toString();

		}

		if (o instanceof java.lang.Double)
		{
			Double i = (Double) o;
			return i.toString();

		}

		return (String) t.get(Key);
	}

	/**
	 * restituisce il valore originale di un campo.
	 */
	public String getOldValue(Object Key) {

		Object o = ht_old.get(Key);
		if (o instanceof Date)
		{
			Date d = (Date) o;
			// Here dates use dd/MM/yyyy, unlike the yyyy-MM-dd format that get() uses for
			// comparison.
			SimpleDateFormat fo = new SimpleDateFormat(
					"dd/MM/yyyy");

			String s = "";
			StringBuffer a = fo.format(d, new StringBuffer(s),
					new FieldPosition(0));
			s = a.toString();
			return s;
		}

		if (o instanceof java.lang.Integer)
		{
			Integer i = (Integer) o;
			return i.toString();

		}

		if (o instanceof java.lang.Short)
		{
			Short i = (Short) o;
			return i.toString();

		}

		if (o instanceof java.lang.Double)
		{
			Double i = (Double) o;
			return i.toString();

		}

		return (String) ht_old.get(Key);
	}

}
