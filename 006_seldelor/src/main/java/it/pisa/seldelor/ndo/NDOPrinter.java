/*
 * Renders one or more NDOContainer tables into a single HTML, FOP or calc document built through
 * mergeDocument. addContainer queues each container together with its display options in parallel
 * vectors that share the same index. getDocument then walks that queue in order, opening the
 * layout and page sections for each container, printing the row tree recursively through printRow
 * while adding detail cells into a totals vector, and finally writing a grand-total row. The
 * fields mdoc, vhidecolidx, prallextracolvisible, htRowTitles and contarighe are set inside
 * getDocument and read by the private helpers, so those helpers only produce meaningful output
 * during a getDocument call.
 */
package it.pisa.seldelor.ndo;

import it.pisa.seldelor.merge.mergeDocument;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NDOPrinter
{
	private static final Log LOG = LogFactory.getLog(NDOPrinter.class);

    public NDOPrinter()
    {
		LOG.info("NDOPrinter.NDOPrinter del 29/05/2013");
	}

	/**
	 * Demo run: fills a container with Integer cells under two parent row keys and three column
	 * keys per measure, titles each row key, calculates it, hides the Quantita column total,
	 * renders it as FOP and logs the bytes.
	 */
	public static void main(String args[])
	{
		LOG.debug("inizia lo spettacolo");
		String prova = "cicc\350\350\340\340\340\331}\243";
		NDOContainer cnt = new NDOContainer();
		NDOUtil unt = new NDOUtil();
		try
		{
			// Each put pairs a row key and a column key, both built by mkPar, with an Integer cell
			// value.
			cnt.put(unt.mkPar("rigapadre", "F1"), unt.mkPar("Quantita"),new Integer(2));
			cnt.put(unt.mkPar("rigapadre", "F2"), unt.mkPar("Quantita"), new Integer(22));
			cnt.put(unt.mkPar("rigapadre", "F3"), unt.mkPar("Quantita"),new Integer(222));
			cnt.put(unt.mkPar("rigapadre", "F1"), unt.mkPar("Tempo"),new Integer(3));
			cnt.put(unt.mkPar("rigapadre", "F2"), unt.mkPar("Tempo"), new Integer(33));
			cnt.put(unt.mkPar("rigapadre", "F3"), unt.mkPar("Tempo"),new Integer(333));
			cnt.put(unt.mkPar("rigapadre", "F1"), unt.mkPar("Ore"),new Integer(4));
			cnt.put(unt.mkPar("rigapadre", "F2"), unt.mkPar("Ore"), new Integer(44));
			cnt.put(unt.mkPar("rigapadre", "F3"), unt.mkPar("Ore"),new Integer(444));

			cnt.put(unt.mkPar("riga2", "F1"), unt.mkPar("Quantita"),new Integer(6));
			cnt.put(unt.mkPar("riga2", "F2"), unt.mkPar("Quantita"), new Integer(66));
			cnt.put(unt.mkPar("riga2", "F3"), unt.mkPar("Quantita"),new Integer(666));
			cnt.put(unt.mkPar("riga2", "F1"), unt.mkPar("Tempo"),new Integer(7));
			cnt.put(unt.mkPar("riga2", "F2"), unt.mkPar("Tempo"), new Integer(77));
			cnt.put(unt.mkPar("riga2", "F3"), unt.mkPar("Tempo"),new Integer(777));
			Vector rv = cnt.getRowKeyTitle();
			for (int i=0; i<rv.size(); i++)
			{
				Vector v2 = (Vector) rv.elementAt(i);
				// Row titles come out as "ciccio0", "ciccio1" and so on, one per row key vector in
				// the order getRowKeyTitle returns them.
				String title = new StringBuffer("ciccio").append(i).toString();
				cnt.setRowTitle(v2, title);
				cnt.getExtraRowPosition(v2);
			}

			cnt.calculate();
			cnt.hideColTotal(unt.mkPar("Quantita"));

            NDOPrinter prt = new NDOPrinter();

            // Row and column subtotals shown, rows printed down to depth 1, columns at level 0,
            // grand totals on both axes.
            prt.addContainer(cnt, true, true, 1, 0, true, true);

            byte sara[] = prt.getDocument(FOP_TYPE);
            // new String(byte[]) decodes the bytes with the platform default charset.
            LOG.debug("NDOPrinter.main(): " + new String(sara) );
		}
		catch (Exception e)
		{
			LOG.error("NDOPrinter.main(): ERRORE - " + e);
        }
    }

    /**
     * Only setDebug(true) turns on the dbgMsg output; the default is off.
     */
    private boolean debugEnabled = false;
	/**
	 * Rows written since the last forced page break in FOP mode; reset for every container and
	 * after each break.
	 */
	private int contarighe = 0;
	public void setDebug(boolean mode)
	{
        debugEnabled = mode;
		LOG.debug("NDOPrinter.setDebug("+mode+")");
    }

	private void dbgMsg(String msg)
	{
		if (debugEnabled)
			LOG.debug("NDOPrinter" + msg);
    }

    /**
     * Parallel vectors: element j of each one belongs to the j-th added container, and
     * addContainer appends to all seven so their sizes stay equal.
     */
    private Vector vcnt = new Vector();
    private Vector vsumrowvisible = new Vector();
    private Vector vsumcolvisible = new Vector();
    private Vector vrowlevel = new Vector();
    private Vector vcollevel = new Vector();
    private Vector vsumtotrowvisible = new Vector();
    private Vector vsumtotcolvisible = new Vector();
	/**
	 * Maps "#TITLEn#" to the most recent group title printed at depth n. Nothing in this class
	 * clears it, so titles carry over from earlier rows and containers into later CALC rows.
	 */
	private Hashtable htRowTitles = new Hashtable();

	/**
	 * Set from the mode at the start of getDocument and read by checkpage and printRow.
	 */
	private boolean isHTML_TYPE=false;
	private boolean isFOP_TYPE=false;
	private boolean isCALC_TYPE=false;

	public static final int HTML_TYPE = 0;
    public static final int FOP_TYPE = 1;
	public static final int CALC_TYPE = 2;

	/**
	 * Delegates to the five-argument overload, which seeds both grand-total flags with true, then
	 * overwrites the last element of each. Example: with two containers already queued, the new
	 * flags land at index 2.
	 */
	public void addContainer(NDOContainer cnt, boolean sumrowvisible, boolean sumcolvisible,
			                 int rowlevel, int collevel, boolean sumtotrowvisible, boolean sumtotcolvisible)
	{
		addContainer(cnt, sumrowvisible, sumcolvisible, rowlevel, collevel);
		vsumtotrowvisible.setElementAt(new Boolean(sumtotrowvisible), vsumtotrowvisible.size()-1);
		vsumtotcolvisible.setElementAt(new Boolean(sumtotcolvisible), vsumtotcolvisible.size()-1);
	}

	public void addContainer(NDOContainer cnt, boolean sumrowvisible, boolean sumcolvisible,
			                 int rowlevel, int collevel)
	{
		vcnt.add(cnt);
		vsumrowvisible.add(new Boolean(sumrowvisible));
		vsumcolvisible.add(new Boolean(sumcolvisible));
		vrowlevel.add(new Integer(rowlevel));
		vcollevel.add(new Integer(collevel));
		vsumtotrowvisible.add(new Boolean(true));
		vsumtotcolvisible.add(new Boolean(true));
	}

	private boolean getSumRowVisible(int index)
	{
		return ((Boolean) vsumrowvisible.elementAt(index)).booleanValue();
	}

	private boolean getSumColVisible(int index)
	{
		return ((Boolean) vsumcolvisible.elementAt(index)).booleanValue();
	}

	private boolean getSumTotRowVisible(int index)
	{
		return ((Boolean) vsumtotrowvisible.elementAt(index)).booleanValue();
	}

	private boolean getSumTotColVisible(int index)
	{
		return ((Boolean) vsumtotcolvisible.elementAt(index)).booleanValue();
	}

	private int getRowLevel(int index)
	{
		return ((Integer) vrowlevel.elementAt(index)).intValue();
	}

	private int getColLevel(int index)
	{
		return ((Integer) vcollevel.elementAt(index)).intValue();
	}

	/**
	 * True when the printed row depth is the container's deepest row level minus one; only then
	 * are the extra-column merge marks filled.
	 */
	private boolean prallextracolvisible=false;
	/**
	 * Column indexes whose subtotal and grand-total cells are forced to zero, which formatta then
	 * prints as blank.
	 */
	private Vector vhidecolidx=new Vector();
	private mergeDocument mdoc = null;

	public byte[] getDocument(int mode) throws Exception
	{
		try
		{
			// Each call starts a new mergeDocument, but vcnt keeps growing, so a second call
			// renders every container queued so far.
			mdoc = new mergeDocument(mode);

			this.isHTML_TYPE = (mode==HTML_TYPE);
			this.isFOP_TYPE  = (mode==FOP_TYPE);
			this.isCALC_TYPE = (mode==CALC_TYPE);

			int j = 0;
			for (j = 0; j < vcnt.size(); j++)
			{
			NDOContainer cnt = (NDOContainer) vcnt.elementAt(j);

			contarighe = 0;

			boolean sumrowvisible = getSumRowVisible(j);
			boolean sumcolvisible = getSumColVisible(j);
			boolean sumtotrowvisible = getSumTotRowVisible(j);
			boolean sumtotcolvisible = getSumTotColVisible(j);
			int rowlevel = getRowLevel(j);
			dbgMsg(".getDocument: rowlevel "	+ rowlevel);
			int collevel = getColLevel(j);
			dbgMsg(".getDocument: collevel "	+ collevel);

			// Refreshed for every container, because the subtotal and total helpers read this
			// field rather than take it as a parameter.
			vhidecolidx = cnt.getVectorHideIdx(collevel + 1);

			// Example: with getMaxRowLevel() equal to 3, only rowlevel 2 makes the extra columns
			// visible.
			if (rowlevel == cnt.getMaxRowLevel() - 1) prallextracolvisible = true;
			else                                      prallextracolvisible = false;

			NDOLayoutInterface layout = getLayoutInterface(mode);
			layout.mergeInitialize(mdoc, cnt, rowlevel, collevel, sumrowvisible, sumcolvisible, sumtotrowvisible, sumtotcolvisible,prallextracolvisible);

            // LAYOUT is written once, before the first page sequence; every later container only
            // opens a new PAGESEQ.
            if (j == 0) {
				mdoc.write("LAYOUT");
				mdoc.write("PAGESEQ");
			}
			else {
				mdoc.write("PAGESEQ");
			}

		    String m = cnt.getSubTitle() ;
            dbgMsg(".getDocument: m "	+ m);
		    // The MSG section is emitted only for a non-empty subtitle, with #MSG# replaced by
		    // that subtitle.
		    if (!m.equals(""))
		    {
		       Hashtable ht = new Hashtable();
		       ht.put("#MSG#",  m);
		       mdoc.writeSostituisci("MSG",ht);
		    }

			mdoc.write("TITOLI");

			int nc = cnt.getColumnCount(collevel, sumcolvisible);
			dbgMsg(".getDocument: numero colonne "	+ nc);
			// Holds nc+1 zero values; accumulaTotali and mkTotalHashtable only use positions 0 to
			// vcolidx.size()-1, one per printed column.
			Vector totali = getTotalVector(cnt, nc);
			dbgMsg(".getDocument: size vettore totali "	+ totali.size());
			for (int d=0; d<totali.size(); d++)
			{
				dbgMsg(".getDocument: totali "	+ totali.elementAt(d));
            }
			Vector vcolidx = new Vector();
			NDOTreeNode colnode = cnt.getColTreeNode();
			// Fills vcolidx with the table column indexes that are printed; position i in vcolidx
			// matches position i in totali.
			colnode.getLeafIndex(vcolidx, collevel, sumcolvisible);

			NDOTreeNode node = cnt.getRowTreeNode();

			// Each top-level row node starts at depth 0, and recursion stops at depth rowlevel.
			for (int i = 0; i < node.getTreeNodeSize(); i++)
			{
				printRow(mdoc, node.getTreeNode(i), cnt.getTable(), vcolidx, totali, sumrowvisible, 0, rowlevel, cnt);
			}

	        dbgMsg(".getDocument: tabella "	+ cnt.getTable());
			// Written after every row of the container, so totali already holds the sums of all
			// detail rows.
			mdoc.writeSostituisci("TOTGEN", mkTotalHashtable(cnt.getTable(), totali, vcolidx, cnt));
			mdoc.write("ENDTAB");
			mdoc.write("FINALE");
			}
			mdoc.write("ENDDOC");

			return mdoc.get();
		}
		catch (Exception ex)
		{
			LOG.error("NDOPrinter.getDocument(): " + ex);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * In FOP mode each written row is counted, and at 2000 the current table and page sequence are
	 * closed and a new one is opened with the column headings repeated. LAYOUT is not written
	 * again. In the other modes nothing happens.
	 */
	private void checkpage()
	{
	if(isFOP_TYPE)
	{
	 contarighe++;
	 if (contarighe >= 2000)
	 {
		 LOG.debug("NDOPrinter.checkpage(): break every " + contarighe + " pages!");
		 mdoc.write("ENDTAB");
		 mdoc.write("FINALE");
		 mdoc.write("PAGESEQ");
		 mdoc.write("TITOLI");
		 contarighe = 0;
	 }
	}
	}

	/**
	 * If the table has no arithmetic type, getZeroValue gives null, so the vector holds nulls and
	 * the sums stay null.
	 */
	private Vector getTotalVector(NDOContainer cnt, int nc)
	{
		Vector v = new Vector();
		NDOTable table = cnt.getTable();
		for (int i = 0; i <= nc; i++)
		{
			v.add(table.getZeroValue());
		}
		return v;
	}

	/**
	 * An unknown mode throws, and getDocument rethrows the exception to its caller.
	 */
	private NDOLayoutInterface getLayoutInterface(int mode) throws Exception
	{
		switch (mode)
		{
		    case HTML_TYPE: return new NDOHtmlLayout();
		    case FOP_TYPE:  return new NDOFopLayout();
		    case CALC_TYPE: return new NDOCalcLayout();
		    default: throw new Exception("NDOPrinter.getLayoutInterface(): tipo documento sconosciuto ("+mode+")!");
        }
	}

	/**
	 * idx is the current depth. A node above depth level prints a ROWidx heading, recurses into
	 * its children, and then optionally prints a TOTidx subtotal. A node at depth level prints a
	 * detail row and adds into the totals. Example with level 1: top node A prints ROW0 "A", each
	 * child prints ROW1 with its values, then TOT0 "Totali A".
	 */
	private void printRow(mergeDocument mdoc, NDOTreeNode node, NDOTable table, Vector vcolidx, Vector totali, boolean sumrowvisible, int idx, int level, NDOContainer cnt)
	{
		Hashtable ht = new Hashtable();

		dbgMsg(".printRow: idx=" + idx + ", level=" + level);

		if (idx != level)
		{
			ht.put("#TITLE#", node.getValue());
			// Remembers the group title at this depth so that CALC detail rows can repeat it.
			htRowTitles.put("#TITLE"+idx+"#", node.getValue());
			mdoc.writeSostituisci("ROW" + idx, ht);
			checkpage();

			for (int i = 0; i < node.getTreeNodeSize(); i++)
			{
				printRow(mdoc, node.getTreeNode(i), table, vcolidx, totali, sumrowvisible, idx + 1, level, cnt);
			}
			if (sumrowvisible)
			{
				Hashtable htt = new Hashtable();
				mkParzialiHashtable(htt, table, node, "Totali ", vcolidx, idx);
				mdoc.writeSostituisci("TOT" + idx, htt);
				checkpage();
			}
		}
		else
		{
			// Only detail rows feed totali, so the grand total sums the printed detail cells and
			// never counts subtotal rows twice.
			mkRowHashtable(ht, table, node, "", vcolidx, idx, cnt);
			accumulaTotali(totali, table, node, vcolidx);

			if(isCALC_TYPE)
			{
				// CALC rows receive every remembered #TITLEn# key, so each spreadsheet row carries
				// the titles of its enclosing groups.
				Enumeration e = htRowTitles.keys();
				while(e.hasMoreElements())
				{
					Object o = e.nextElement();
					ht.put(o, htRowTitles.get(o));
				}
            }

			mdoc.writeSostituisci("ROW" + idx, ht);
			checkpage();
		}
	}

	/**
	 * Adds each printed cell of the node's table row into the matching totals position through the
	 * table's type-aware addition.
	 */
	private void accumulaTotali(Vector totali, NDOTable table, NDOTreeNode node, Vector vcolidx)
	{
		Object o, val=null;
		int rowidx = node.getIndex();
		for (int i = 0; i < vcolidx.size(); i++)
		{
			int colidx = ((Integer) vcolidx.get(i)).intValue();
			o = table.get(rowidx, colidx);
			val = totali.elementAt(i);
			val = table.incrementaValore(val, o);
			totali.set(i, val);
		}
    }

	/**
	 * Builds the grand-total merge map with one #Vcol# key per printed column, zeroing the hidden
	 * columns and blanking the extra-column marks. #RTOT# is taken from the table cell at row 0,
	 * column 0.
	 */
	private Hashtable mkTotalHashtable(NDOTable table, Vector totali, Vector vcolidx, NDOContainer cnt)
	{
	dbgMsg(".mkTotalHashtable: vettore totali size=" + totali.size());
	dbgMsg(".mkTotalHashtable: vettore vcolidx size=" + vcolidx.size());
	Hashtable ht = new Hashtable();
	ht.put("#TITLE#", "Totali generali");
	Object sum = table.getZeroValue();

	for (int i = 0; i < vcolidx.size(); i++)
	{
		int colidx = ((Integer) vcolidx.get(i)).intValue();
		Object obj = totali.elementAt(i);
		dbgMsg(".mkTotalHashtable: obj=" + obj);
		if (vhidecolidx.contains(new Integer(colidx)))
		{
			obj = table.getZeroValue();
			dbgMsg(".mkTotalHashtable: obj finale " + obj);
        }
		ht.put("#V" + colidx + "#", formatta(table, obj));
		sum = table.incrementaValore(sum, obj);
	}
	if(prallextracolvisible){
		 for (int c = 0; c < cnt.getExtraColumnCount(); c++)
			ht.put(((NDOExtraColumn) cnt.getExtraVector().elementAt(c)).getMergeMark(), "");
	}	

	ht.put("#RTOT#",formatta(table,table.get(0, 0)));	

	return ht;
	}

	/**
	 * Fills one detail row: title, per-row extra-column values when they are visible, one #Vcol#
	 * per printed column, and #RTOT# from column 0 of the row. Hidden columns are not zeroed here.
	 */
	private void mkRowHashtable(Hashtable ht, NDOTable table, NDOTreeNode node, String prefix, Vector vcolidx, int idx, NDOContainer cnt)
	{
	dbgMsg(".mkRowHashtable: titolos "	+ prefix + node.getValue());
	ht.put("#TITLE#", prefix + node.getValue());
	int rowidx = node.getIndex();

	if(prallextracolvisible){

		for(int c=0;c<cnt.getExtraColumnCount();c++){
			ht.put(((NDOExtraColumn)cnt.getExtraVector().elementAt(c)).getMergeMark(),
				 ((NDOExtraColumn)cnt.getExtraVector().elementAt(c)).getRowValue(rowidx) );
		}
	}

	dbgMsg(".hastable "	+ ht.toString());

	Object o;
	for (int i = 0; i < vcolidx.size(); i++)
	{
		int colidx = ((Integer) vcolidx.get(i)).intValue();
		o = table.get(rowidx, colidx);
    	dbgMsg(".mkRowHashtable: obj "	+ o +" riga:"+ rowidx+" col. "+colidx);
		ht.put("#V" + colidx + "#", formatta(table, o));
	}
	dbgMsg(".mkRowHashtable: bo "	+ table.get(rowidx, 0));
	ht.put("#RTOT#",formatta(table,table.get(rowidx, 0)));
}

	/**
	 * Reads the group node's own table row instead of summing its children, then zeroes the hidden
	 * columns. #RTOT# comes from column 0 of that row.
	 */
	private void mkParzialiHashtable(Hashtable ht, NDOTable table, NDOTreeNode node, String prefix, Vector vcolidx, int idx)
	{
	dbgMsg(".mkParzialiHashtable: titolox "	+ prefix + node.getValue());
	ht.put("#TITLE#", prefix + node.getValue());
	int rowidx = node.getIndex();
	Object o;
	for (int i = 0; i < vcolidx.size(); i++)
	{
		int colidx = ((Integer) vcolidx.get(i)).intValue();
		o = table.get(rowidx, colidx);
    	dbgMsg(".mkParzialiHashtable: obj "	+ o +" riga:"+ rowidx+" col. "+colidx);
		// This loop only logs the hidden indexes.
		for (int sara=0; sara<vhidecolidx.size(); sara++)
		{
			dbgMsg(".mkParzialiHashtable: sara "	+ vhidecolidx.elementAt(sara));
        }
		if (vhidecolidx.contains(new Integer(colidx)))
		{
			o = table.getZeroValue();
			dbgMsg(".mkParzialiHashtable: obj finale " + o);
        }
		ht.put("#V" + colidx + "#", formatta(table, o));
	}
	dbgMsg(".mkParzialiHashtable: bo "	+ table.get(rowidx, 0));
	ht.put("#RTOT#",formatta(table,table.get(rowidx, 0)));
}

	/**
	 * Zero and null cells print as an empty string; any other value is passed through unchanged.
	 */
	private Object formatta(NDOTable table, Object o)
	{
	if (table.isZeroValue(o)) return new String("");
	else return o;
    }

}
