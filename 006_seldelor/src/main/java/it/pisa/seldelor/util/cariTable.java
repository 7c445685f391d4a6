package it.pisa.seldelor.util;

import java.io.Serializable;
import java.sql.Date;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;

public class cariTable implements Serializable {

	private Enumeration e = null;
	private Hashtable t = null;

	public cariTable() {
		t = new Hashtable();
	}

	public cariTable(int capacita) {
		t = new Hashtable(capacita);
	}

	/**
	 * The given table is used as it is and not copied, so changes are seen by both sides.
	 */
	public cariTable(Hashtable hsh) {
		t = hsh;
	}
	/**
	 * Pulisce la Hashtable
	 */
	public void clear() {
		t.clear();
	}
	/**
	 * mettere valore; un valore null rimuove la chiave
	 * 
	 * @param Key
	 *            chiave
	 * @param Value
	 *            valore
	 */
	public void put(Object Key, Object Value) {
		try {
			// A null value removes the key, because Hashtable rejects null values. Any exception,
			// such as one from a null key, is silently ignored.
			if (Value == null) {
				t.remove(Key);
			} else {
				t.put(Key, Value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * mettere valore
	 * 
	 * @param Key
	 *            chiave
	 * @param Value
	 *            valore
	 */
	public void put(Object Key, String Value) {
		// As in put(Object,Object), a null Value removes the key.
		if (Value == null) {
			t.remove(Key);
		} else {
			t.put(Key, Value);
		}
	}

	/**
	 * mettere valore
	 * 
	 * @param Key
	 *            campo
	 * @param Value
	 *            valore
	 */
	public void put(String Key, boolean Value) {
		// Booleans are stored as the strings "true" or "false".
		t.put(Key, new Boolean(Value).toString());
	}

	/**
	 * restituisce il valore di un campo.
	 */
	public String get(Object Key) {

		Object o = t.get(Key);
		// java.sql.Date is formatted as yyyy-MM-dd. Integer, Short and Double use toString. Other
		// types are cast to String, so a missing key returns null and any other non-String type
		// throws ClassCastException.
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
	 * restituisce il valore di un campo.
	 */
	public Object getObject(Object Key) {

		Object o = t.get(Key);

		return t.get(Key);
	}

	/**
     * Ritorna un'enumerazione dei valori nella hashtable
     */
    public Enumeration getElements() {
        return t.elements();
    }
	/**
	 * restituisce un Enumeration delle chiavi
	 */
	public Enumeration getKeys() {
		return t.keys();
	}

	/**
	 * restituisce il numero degli elementi della hashtable
	 */
	public int length() {
		return t.size();
	}

	/**
	 * Dice se nella cariTable c'è la chiave
	 */
	public boolean containsKey(String key) {
		return t.containsKey(key);
	}

	/**
	 * Returns the internal table itself, not a copy.
	 */
	public Hashtable getHashtable() {
		return t;
	}

	public void putHashtable(Hashtable h) {
		t = h;
	}

}
