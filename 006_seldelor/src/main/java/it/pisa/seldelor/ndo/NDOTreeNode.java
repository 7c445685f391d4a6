/*
 * Builds and queries a tree of keyed nodes, each holding an integer index and a display value,
 * with children kept in insertion order in a Vector until sort reorders them. Callers grow it with
 * put, passing a Vector of keys that names one path starting at this node's children, and later
 * set values along such paths with putValue. The other methods walk the tree by depth to collect
 * nodes, indices, counts and key paths. getValue and sort both go through maskChar, so ordering
 * follows the masked text rather than the stored text.
 */
package it.pisa.seldelor.ndo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NDOTreeNode {
	
  private static final Log LOG = LogFactory.getLog(NDOTreeNode.class);
  
	/**
	 * Stays -1 unless an indexed constructor or setIndex assigns a value.
	 */
	private	int idx;
	private	String chiave;
	private	String valore;
	/**
	 * Holds the child nodes; the casts below rely on nothing but NDOTreeNode being added.
	 */
	private	Vector livelli;

	public NDOTreeNode() {
		this.idx = -1;
		this.chiave = "";
		this.valore = "";
		this.livelli = new Vector();
	}
	
	/**
	 * With no explicit value, the key is wrapped in three asterisks, so key "A" gets the value
	 * "***A***".
	 */
	public NDOTreeNode(String chiave) {
		this();
		setKey(chiave);
		setValue(new StringBuffer("***").append(chiave).append("***").toString());
	}
	
	public NDOTreeNode(String chiave, int idx) {
		this();
		setKey(chiave);
		setValue(new StringBuffer("***").append(chiave).append("***").toString());
		setIndex(idx);
	}
	
	public NDOTreeNode(String chiave, String valore, int idx) {
		this();
		setKey(chiave);
		setValue(valore);
		setIndex(idx);
	}

	public void setIndex(int idx) {
		this.idx = idx;
	}
	public void setKey(String chiave) {
		this.chiave = chiave;
	}
	public void setValue(String valore) {
		this.valore = valore;
	}
	
	public int getIndex() {
		return this.idx;
	}
	public String getKey() {
		return this.chiave;
	}
	public String getValue() {
		return this.maskChar(this.valore);
	}

	public int getTreeNodeSize() {
		return this.livelli.size();
	}
	
	/**
	 * An index outside the children gives null rather than an exception.
	 */
	public NDOTreeNode getTreeNode(int i) {
		NDOTreeNode o = null;
		if (i >= 0 && i < this.livelli.size()) {
			o = (NDOTreeNode)this.livelli.get(i);
		}
		return o;
	}
	
	/**
	 * Linear search that returns the first child with an equal key, or null; chiave must not be
	 * null.
	 */
	public NDOTreeNode getTreeNode(String chiave) {
		NDOTreeNode o = null;
		Object t;
		for (int i = 0; i < this.livelli.size(); i++) {
			t = this.livelli.get(i);
			if (chiave.equals(((NDOTreeNode)t).getKey())) {
				o = (NDOTreeNode)this.livelli.get(i);
				break;
			}
		}
		return o;
	}
	
	/**
	 * Appends to v every node exactly i levels below this one, or this node itself when i is 0; a
	 * negative i recurses to the leaves without adding anything.
	 */
	public void getTreeLevel(int i, Vector v) {
		if (i != 0) {
			for (int j = 0; j < this.livelli.size(); j++) {
				NDOTreeNode o = (NDOTreeNode)this.livelli.get(j);
				o.getTreeLevel(i - 1, v);
			}
		} else {
			v.add(this);
		}
	}
	
	/**
	 * Follows chiavi from position livello, one key per level, and sets the value only on the node
	 * matched by the last key; if any key on the path has no child, nothing changes.
	 */
	public void putValue(String valore, int livello, Vector chiavi) {
		NDOTreeNode o = this.getTreeNode((String)chiavi.get(livello));
		if (o != null) {
			if (livello == (chiavi.size()-1)) {
				o.setValue(valore);
			} else {
				o.putValue(valore, livello + 1, chiavi);
			}				
		}
	}

	// lastidx: ultimo indice assegnato; i nuovi nodi ricevono l'indice successivo
	public int put(int lastidx, int livello, Vector chiavi) {
		// A missing node takes lastidx plus one and passes the raised value down. With an empty
		// tree, keys ["a","b"] and lastidx 0, "a" gets 1 and "b" gets 2, and 2 is returned; an
		// existing path returns the existing leaf index without using up numbers.
		String s = (String)chiavi.get(livello);
		NDOTreeNode o = this.getTreeNode(s);
		if (o == null) {
			o = new NDOTreeNode(s, ++lastidx);
			this.livelli.add(o);
		}
		if (livello == (chiavi.size()-1)) {
			return o.getIndex();
		} else {
			return o.put(lastidx, livello + 1, chiavi);
		}
	}
	
	/**
	 * Measures depth along the first child only, and a node with no children returns 0.
	 */
	public int getDepth() {
		int i = 0;
		if (this.livelli.size() > 0) {
			i = 1 + ((NDOTreeNode)this.livelli.get(0)).getDepth();
		}
		return i;
	}

	/**
	 * With i at 0 it returns this node's child count; otherwise it sums the counts from i levels
	 * further down, so getLeafLevelCount(1) counts grandchildren.
	 */
	public int getLeafLevelCount(int i) {
		int c = 0;
		if (i != 0) {
	  	NDOTreeNode o;
			for (int j = 0; j < this.livelli.size(); j++) {
				o = (NDOTreeNode)this.livelli.get(j);
				c += o.getLeafLevelCount(i - 1);
			}
		} else {
			c = this.livelli.size();
		}
		return c;
	}

	/**
	 * Children's indices come before this node's own. Below level 0 only this node is added; at
	 * level 0, two children add their two indices, followed by this node's index only when
	 * sumvisible is true.
	 */
	public void getLeafIndex(Vector idx, int level, boolean sumvisible) {
		if (level >= 0) {
			for (int i = 0; i < this.livelli.size(); i++) {
				this.getTreeNode(i).getLeafIndex(idx, level - 1, sumvisible);
			}			
			if (sumvisible) {
				idx.add(new Integer(this.getIndex()));
			}
		} else {
			idx.add(new Integer(this.getIndex()));
		}
	}

	/**
	 * This node counts as level 1, so any level of 1 or less gives 1. For a node with two
	 * childless children, getCount(2,false) is 2, and getCount(2,true) adds the node itself for 3.
	 */
	public int getCount(int level, boolean sumvisible) {
		int count = 0;
		if (level > 1) {
			for (int i = 0; i < this.livelli.size(); i++) {
				NDOTreeNode o = this.getTreeNode(i);
				if (o != null) {
					count += o.getCount(level - 1, sumvisible);
				}
			}			
			if (sumvisible) {
				count += 1;
			}
		} else {
			count += 1;
		}
		return count;
	}

	public void sort() {
		// Compares masked values with String.compareTo, so the order is case-sensitive.
		Collections.sort(this.livelli, new Comparator(){
			public int compare(Object obj1, Object obj2){
				String s1 = ((NDOTreeNode)obj1).getValue();
				String s2 = ((NDOTreeNode)obj2).getValue();
				return s1.compareTo(s2);
			}
		});
		for (int i = 0; i < this.livelli.size(); i++) {
			this.getTreeNode(i).sort();
		}
	}
		
	public void debugPrint(int level) {
		// Indents by two spaces per level; the raw stored value is logged, not the masked one.
		String s = "";
		for (int j = 0; j < level; j++) {
			s += "  ";
		}
		LOG.debug(new StringBuffer(s).append(level).append(" - [").append(chiave).append(", ").append(idx).append(", ").append(valore).append("]").toString());		
		
		NDOTreeNode o;
		for (int i = 0; i < this.livelli.size(); i++) {
			o = (NDOTreeNode)this.livelli.get(i);
			o.debugPrint(level+1);
		}
	}

	/**
	 * Returns one row per node of this subtree in preorder, each row being the keys on the path
	 * from this node down to that node; key "a" with one child "b" yields [["a"],["a","b"]].
	 */
	public Vector getKeyTitle() {
		Vector titles = new Vector();
		Vector row = new Vector();
		Vector res;
		row.add(this.chiave);
		titles.add(row);
		for (int i = 0; i < this.livelli.size(); i++) {
			NDOTreeNode o = this.getTreeNode(i);
			if (o != null) {
				res = o.getKeyTitle();
				for (int j = 0; j < res.size(); j++) {
					row = (Vector)res.elementAt(j);
					row.add(0, this.chiave);
					titles.add(row);
				}
			}
		}
		return titles;
	}

	//mask string
	private String maskChars = new String("°àèéìòùÀÈÉÌÒÙç§£&<>Ø");
	private String toChars = new String(".aeeiouAEEIOUc#.+...");

	//return string with mask
	private String maskChar( String inString ) {
		String tmpString;
		StringBuffer outString = new StringBuffer();
		char[] tmpChar;

		if (inString == null) {
			return null;
		}

		if ( maskChars == null ) {
			return inString;
		}

		if ( toChars == null ) {
			return inString;
		}

		if ( maskChars.length() != toChars.length() ) {
			return inString;
		}

		tmpString = new String(inString);

		for (int i = 0; i < maskChars.length(); i++) {
			tmpString = tmpString.replace(maskChars.charAt(i), toChars.charAt(i));
		}

		tmpChar = new char[tmpString.length()];

		tmpString.getChars(0, tmpString.length(), tmpChar, 0);

		for (int i = 0; i < tmpChar.length; i++) {
			// After substitution, any character outside the range from space to '¦' is dropped,
			// including tab and newline.
			if ((tmpChar[i] >= ' ') && (tmpChar[i] <= '¦')) {
				outString.append(tmpChar[i]);
			}
		}
		return (outString.toString());
	}
}
