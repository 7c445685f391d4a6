/*
 * Sparse numeric grid that stores cells in nested Hashtables keyed by row and column index
 * strings. put adds to a cell instead of replacing it, using Integer or Double arithmetic fixed by
 * the first non-null value stored. get returns the type's zero for absent cells, and the debug
 * methods dump the contents to the log and to standard output.
 */
package it.pisa.seldelor.ndo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NDOTable
{
	private static final Log LOG = LogFactory.getLog(NDOTable.class);

	private Hashtable tab = new Hashtable();

	/**
	 * 0 means Integer, 1 means Double, -1 means unset or unsupported; firsttime stays true until a
	 * non-null value is put.
	 */
	private int arithmeticType = -1;
	private boolean firsttime = true;

	/**
	 * Matches the exact class name, so any other numeric class such as Long leaves the type at -1.
	 */
	private void setArithmeticType(Object obj)
	{
		if (obj.getClass().getName().equals("java.lang.Integer"))
			arithmeticType = 0;
		else if (obj.getClass().getName().equals("java.lang.Double"))
			arithmeticType = 1;
		else
			arithmeticType = -1;
	}

	public Object getZeroValue()
	{
		if (arithmeticType == 0)
			return new Integer(0);
		else if (arithmeticType == 1)
			return new Double(0);

		return null;
	}

	/**
	 * A null value throws inside the try and is reported as zero; values that are neither Integer
	 * nor Double count as non-zero.
	 */
	public boolean isZeroValue(Object val)
	{
		int val1;
		double val2;

		try
		{
			if (val.getClass().getName().equals("java.lang.Integer"))
			{
				val1 = ((Integer) val).intValue();
				if (val1 == 0) return true;
				else return false;
			}
			else if (val.getClass().getName().equals("java.lang.Double"))
			{
				val2 = ((Double) val).doubleValue();
				if (val2 == 0) return true;
				else return false;
			}
			else
				return false;
		}
		catch (Exception ex)
		{
			return true; // se val e' null...
        }
	}

	/**
	 * Null or mistyped operands count as 0. Example in Integer mode: incrementaValore(null, 5)
	 * gives 5, and Integer sums wrap on overflow. With type -1 the result is null.
	 */
	public Object incrementaValore(Object obj, Object obj1)
	{
		if (arithmeticType == 0)
		{
			int i = 0, j = 0;

			try { if (obj != null)  i = ((Integer) obj).intValue();    }
			catch (Exception ex) { i = 0; }

			try { if (obj1 != null) j = ((Integer) obj1).intValue();   }
			catch (Exception ex1) { j = 0; }

			return new Integer(i + j);
		}
		else if (arithmeticType == 1)
		{
			double d = 0.0, d1 = 0.0;

			try { if (obj != null)  d = ((Double) obj).doubleValue();  }
			catch (Exception ex2) { d = 0.0; }

			try { if (obj1 != null) d1 = ((Double) obj1).doubleValue(); }
			catch (Exception ex3) { d1 = 0.0; }

			return new Double(d + d1);
		}
		else
			return null;
	}

	/**
	 * Indexes become decimal strings, for example put(3, 7, v) stores under "3" and "7".
	 */
	public void put(int i, int j, Object obj)
	{
		put("" + i, "" + j, obj);
	}

	private void put(String key, String subKey, Object obj)
	{
		Hashtable hashtable;
		Object obj1;

		// The arithmetic type is fixed by the first non-null value ever put and never changes afterwards.
		// A null put before that adds nothing.
		if (firsttime && obj == null)
			return;
		if (firsttime)
		{
			firsttime = false;
			setArithmeticType(obj);
		}
		if (!tab.containsKey(key))
		{
			Hashtable hashtable1 = new Hashtable();
			tab.put(key, hashtable1);
		}
		hashtable = (Hashtable) tab.get(key);
		// A new cell starts from the zero value, so repeated puts accumulate. Example: put(1,2,3)
		// followed by put(1,2,4) leaves 7.
		if (!hashtable.containsKey(subKey))
			// inizializza a zero...
			{ obj1 = getZeroValue(); }
		else
		    // prendi il valore relativo chiave
		    { obj1 = hashtable.get(subKey);  }

		hashtable.put(subKey, incrementaValore(obj1, obj));
	}

	/**
	 * An absent row or column returns the zero value rather than null, unless no type has been
	 * set.
	 */
	public Object get(int i, int j)
	{
		return get("" + i, "" + j);
	}

	private Object get(String key, String subKey)
	{
		Object o = getZeroValue();
		try
		{
			if (tab.containsKey(key))
			{
				Hashtable t = (Hashtable) tab.get(key);
				if (t.containsKey(subKey))
					o = ((Hashtable) tab.get(key)).get(subKey);
			}
			return o;
		}
		catch (Exception e) { return getZeroValue(); }
	}

	/**
	 * Logs every stored cell, in Hashtable enumeration order.
	 */
	public void debugPrint_OLD()
	{
		Hashtable hashtable;
		onKEY: for (Enumeration en = tab.keys(); en.hasMoreElements(); )
		{
			String s = (String) en.nextElement();
			hashtable = (Hashtable) tab.get(s);
			onSUBKEY: for (Enumeration en1 = hashtable.keys(); en1.hasMoreElements(); )
			{
				String s1 = (String) en1.nextElement();
				LOG.debug("NDOTable.debugPrint(): [" + s + "," + s1 + "] : [" + hashtable.get(s1) + "]");
			}
		}
	}

	/**
	 * Rows are visited from 0 to tab.size() inclusive, and absent rows print all zeros. Each row
	 * has maxcol+10 slots, and a column key that is non-numeric or out of range is skipped by the
	 * inner catch.
	 */
	public void debugPrint(int maxcol)
	{
		for (int i=0; i<maxcol; i++)
			LOG.debug("\t"+i);
		LOG.debug("\n");

		int r;
		for (r=0; r<=tab.size(); r++)
		{
			try
			{
				Hashtable hcol = (Hashtable) tab.get(r + "");
				Vector col = new Vector(maxcol+10);
					for (int i = 0; i < maxcol+10; i++)
						col.add(getZeroValue());
				if (hcol != null)
				{
					for (Enumeration e = hcol.keys(); e.hasMoreElements(); )
					{
						String s = (String) e.nextElement();
						int colidx;
						try
						{
							colidx = Integer.parseInt(s);
							col.setElementAt(hcol.get(s), colidx);
						}
						catch (Exception e1) {}
					}
				}
				LOG.debug(r+":");
				for (int i=0; i<col.size(); i++)
					System.out.print("\t" + col.elementAt(i));
				System.out.println("");
			}
			catch (Exception ex)
			{
				LOG.error("\nNDOTable.debugPrint(): riga " + r + " - " + ex);
				ex.printStackTrace();
            }
		}
	}
}
