/*
 * Walks the key vectors of an ndo_container and logs container contents, and builds small Vector
 * parameter lists. getKeysStart fills livelliKeys from the container with level -1 and resets the
 * cursor. Later getKeysNext calls return growing prefixes of each key vector in turn. showValues
 * logs, for every container row, the value found under each key vector of a given level.
 */
package it.pisa.seldelor.util;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ndo_util
{
	static private final Log LOG = LogFactory.getLog(ndo_util.class);

	/**
	 * Key vectors loaded by getKeysStart; livelliCurRow and livelliCurCol are the cursor that
	 * getKeysNext advances through them.
	 */
	private Vector livelliKeys = null;
	private int livelliCurRow;
	private int livelliCurCol;

 
	public ndo_util()
	{
		livelliKeys = new Vector();
		setKeyStartIndex();
	}
	
        public void getKeysStart(ndo_container c)
        {
		livelliKeys = new Vector();
		c.getKeys(livelliKeys, -1);
		setKeyStartIndex();
		showKeys("getKeyStart...",livelliKeys);
       }

	private void setKeyStartIndex() 
	{
		livelliCurRow = 0;
		// The column starts at 1, so the first prefix of a key holds elements 0 and 1.
		livelliCurCol = 1;
	}


	// Returns the current key truncated to the current column, then advances to the next column or row
	public Vector getKeysNext()
	{
		// Returns null once every key vector has been consumed; call getKeysStart again to
		// restart.
		if (livelliCurRow >= livelliKeys.size())
			return null;
		
		Vector curKey = (Vector)((Vector)livelliKeys.elementAt(livelliCurRow)).clone();
		Vector v = new Vector();
		v.addElement(curKey.elementAt(0));
		for (int i=1;i<=livelliCurCol;i++)
			v.addElement(curKey.elementAt(i));

		// For key [r,a,b]: the first call uses col 1 and returns [r,a], col becomes 2; the second
		// returns [r,a,b], then the row advances and col is reset to 0 and incremented to 1. A key
		// of n elements yields n-1 prefixes.
		if (livelliCurCol >= curKey.size()-1) 
		{
			livelliCurRow++;
			livelliCurCol =0;
		}
		livelliCurCol++;
	
		return v;
	}
	
	public void showKeys(String msg, Vector v)
	{
        	for (int i=0;i<v.size();i++)
		{
			Vector vKeys2 = (Vector)v.elementAt(i);
			String scr = new String(msg + " " + i + " - ");
			for (int j=0;j<vKeys2.size();j++)
			{
				scr += " " + vKeys2.elementAt(j);
			}
			LOG.debug(scr);
		}
	}
	public static void showValues(String msg, ndo_container c, int level) throws Exception{
		Vector vKeys = new Vector();
		c.getKeys(vKeys, level);
		String curRowKey = null;
		for (int r=0, nr = c.getRowCount();r < nr;r++){
			curRowKey =(String)c.getRowKey(r);
			for (int i=0;i<vKeys.size();i++){
				// Cloned so that writing the row key into slot 0 does not alter the template
				// vectors held in vKeys.
				Vector curKey = (Vector)((Vector)vKeys.elementAt(i)).clone();
				// Slot 0 is replaced by the current row key, so every key pattern of the level is
				// looked up for every row.
				curKey.setElementAt(curRowKey, 0);

				LOG.debug(msg+
					"("+level+"): "+
					curKey +" = " +	c.get(curKey));
			}
		}
	}

	/**
	 * Each overload calls the one with one fewer argument and appends its last parameter, so
	 * mkPar("a","b","c") returns [a, b, c] in argument order.
	 */
	public Vector mkPar(String p1) 
	{ Vector rv = new Vector();
		rv.addElement(p1);
		return rv;}
	public Vector mkPar(String p1, String p2) 
	{ Vector rv = mkPar(p1);
		rv.addElement(p2);
		return rv;}
	public Vector mkPar(String p1, String p2, String p3) 
	{ Vector rv = mkPar(p1,p2);
		rv.addElement(p3);
		return rv;}
	public Vector mkPar(String p1, String p2, String p3, String p4) 
	{ Vector rv = mkPar(p1,p2,p3);
		rv.addElement(p4);
		return rv;}
	public Vector mkPar(String p1, String p2, String p3, String p4, String p5) 
	{ Vector rv = mkPar(p1,p2,p3,p4);
		rv.addElement(p5);
		return rv;}
	public Vector mkPar(String p1, String p2, String p3, String p4, String p5, String p6) 
	{ Vector rv = mkPar(p1,p2,p3,p4,p5);
		rv.addElement(p6);
		return rv;}
	public Vector mkPar(String p1, String p2, String p3, String p4, String p5, String p6, String p7) 
	{ Vector rv = mkPar(p1,p2,p3,p4,p5,p6);
		rv.addElement(p7);
		return rv;}
}
