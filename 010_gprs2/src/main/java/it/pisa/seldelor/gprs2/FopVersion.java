package it.pisa.seldelor.gprs2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Rappresenta le varie versioni di <code>FOP</code> che possiamo
 * supportare.
 */
public final class FopVersion implements Comparable
{
	/**
	 * Must stay above the constants: static initializers run in textual order, so the
	 * constructors' put would otherwise hit a null map.
	 */
	private static final Map VERSIONS = new HashMap();
	
	/** Versione FOP 0.20. */
	public static final FopVersion FOP_020 = new FopVersion ("0.20");
	
	/** Versione FOP 0.94. */
	public static final FopVersion FOP_094 = new FopVersion ("0.94");
	
	private final String versionName;
	
	private FopVersion (String versionName)
	{
		this.versionName = versionName;
		// Registering here makes each constant reachable through find. The private constructor
		// limits the set to the constants declared above.
		VERSIONS.put (versionName, this);
	}

	/**
	 * Restituisce la versione di FOP rappresentata dall'oggetto corrente.
	 * 
	 * @return la versione di FOP.
	 */
	public String toString ()
	{
		return versionName;
	}

	/**
	 * Confronta alfabeticamente la versione di FOP con quella di un altro oggetto.
	 * 
	 * @param o l'oggetto <code>FopVersion</code> da confrontare.
	 * @return maggiore, minore o uguale a <code>0</code> a seconda che la versione
	 * dell'oggetto corrente sia maggiore, minore o uguale a quella
	 * dell'oggetto <var>o</var>.
	 */
	public int compareTo (final Object o)
	{
		FopVersion other = (FopVersion)o;
		// The comparison is lexicographic, not numeric: "0.100" sorts before "0.94".
		return versionName.compareTo (other.versionName);
	}
	
	/**
	 * Restituisce la versione di FOP corrispondente a un dato nome di versione.
	 *  
	 * @param versionName il nome di versione di <code>FOP</code>.
	 * @return la versione corrispondente.
	 * @throws NoSuchElementException se la versione specificata non &egrave; supportata.
	 */	
	public static FopVersion find (final String versionName)
	{
		// Only an exact name matches, so "0.94.0" fails. A null name finds nothing and also
		// throws.
		FopVersion version = (FopVersion)VERSIONS.get (versionName);
		if (version == null)
		{
			throw new NoSuchElementException (new StringBuffer ()
				.append ("versione di FOP '").append (versionName).append ("' non supportata")
				.toString ());
		}
		return version;
	}

	/**
	 * Restituisce tutte le versioni di <code>FOP</code> gestite da questa classe. 
	 *  
	 * @return la collezione (non modificabile) di versioni di <code>FOP</code> supportate.
	 */
	public static Map getAll ()
	{
		// A read-only view of the same map, not a copy.
		return Collections.unmodifiableMap (VERSIONS);
	}
}
