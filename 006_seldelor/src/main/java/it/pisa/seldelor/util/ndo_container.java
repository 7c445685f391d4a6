/*
 * Accumulates numeric values in nested Hashtables addressed by key paths, in the manner of a pivot
 * table. put stores or sums a value at a path, records the path's first key as a row with a
 * default description, and adds the remaining keys to a column tree under a ROOT node that keeps
 * first-seen order and a title per node. get reads a leaf or the sum of a whole subtree, and gives
 * Integer 0 for missing keys. Column keys, leaf counts and titles are then read back from that
 * tree, so titles can only be set on paths already passed to put.
 */
package it.pisa.seldelor.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ndo_container implements Serializable
{
    private static final Log LOG = LogFactory.getLog(ndo_container.class);
    /**
     * Nested Hashtables keyed by path element; inner nodes are Hashtables and leaves are Integer
     * or Double values.
     */
    private Hashtable ht_container = null;
    /**
     * Distinct first path keys in order of first put, index-aligned with v_righeDescription.
     */
    private Vector v_righe = null;
    private Vector v_righeDescription = null;//descizione delle righe per output con titoli
    private ndoArrayElement livelli=null;//costruito memorizzando appoggiandosi a vettori

    private String headTitle = "";//eventuale intestazione del file
    private String footTitle = "";//eventuale piede del file

    public void putHeadTitle(String s)
    {
            headTitle = s;
    }

    public void putFootTitle(String s)
    {
            footTitle = s;
    }

    public String getHeadTitle()
    {
            return headTitle;
    }

    public String getFootTitle()
    {
            return footTitle;
    }

    /**
     * Tree node with key k, a title and ordered children; each key appears once per parent because
     * addToVector reuses a matching child before appending.
     */
    private class ndoArrayElement implements Serializable
    {
        private String k = null;
        private String title = null;
        private Vector l = new Vector();

        public ndoArrayElement()
        {
            super();
        };

        public ndoArrayElement(String kval)
        {
            this();
            put(kval);
        };

        public void put(String kval)
        {
            k=kval;
            // Every new node gets a default title, so a node put as "A" reads "***A***" until
            // addTitle replaces it.
            putTitle(new StringBuffer("***").append(kval).append("***").toString());
        }

        public String get() {return k;}

        public void putTitle(String t){title=t;}

        public String getTitle(){return title;}

        /**
         * Matches the first key of vk against the children and recurses with the rest; returns
         * null as soon as a key has no matching child. From ROOT, ["A","x"] returns the title of x
         * under A.
         */
        public String getTitle(Vector vk)
        {
            Vector newvk = (Vector) vk.clone();
            String newk = (String) newvk.remove(0);

            for (int i = 0; i < l.size(); i++)
            {
                if (((ndoArrayElement)l.get(i)).get().compareTo(newk) == 0)
                {
                    if (newvk.size() <= 0) {
                        return ((ndoArrayElement)l.get(i)).getTitle();
                    } else {
                        return ((ndoArrayElement)l.get(i)).getTitle(newvk);
                    }
                }
            }
            return null;
        }

        /**
         * Navigates like getTitle; a path that does not exist in the tree is ignored without
         * error.
         */
        public void addTitle(Vector vk,String t)
        {
            Vector newvk = (Vector) vk.clone();
            String newk = (String) newvk.remove(0);

            for (int i = 0; i < l.size(); i++)
            {
                if (((ndoArrayElement)l.get(i)).get().compareTo(newk) == 0)
                {
                    if (newvk.size() <= 0) {
                        ((ndoArrayElement)l.get(i)).putTitle(t);
                    } else {
                        ((ndoArrayElement)l.get(i)).addTitle(newvk,t);
                    }
                }
            }
        }

        /**
         * Reuses the child with the first key or appends a new one at the end, then recurses with
         * the remaining keys, so sibling order is the order of first insertion.
         */
        public void addToVector(Vector vk)
        {
            Vector newvk = (Vector) vk.clone();
            String newk = (String) newvk.remove(0);

            int i = 0;
            for (; i < l.size(); i++)
                if (((ndoArrayElement)l.get(i)).get().compareTo(newk) == 0)
                    break;

            if (i >= l.size())
            {
                l.insertElementAt(new ndoArrayElement(newk), l.size());
                i = l.size() - 1;
            }

            if (newvk.size() > 0) {
                ((ndoArrayElement) l.elementAt(i)).addToVector(newvk);
            }
        }

        public Vector getArray() {return l;}

        /**
         * Appends one Vector per path below this node, each starting with this node's key. A level
         * of 0 or less goes down to the leaves; a level n cuts paths to n keys. For ROOT with
         * children A{x,y} and B, level 0 gives [ROOT,A,x],[ROOT,A,y],[ROOT,B] and level 2 gives
         * [ROOT,A],[ROOT,B].
         */
        public void getKeys(Vector v,int level)
        {
            if ((level <= 0) || (level>1))
            {
                if (l.size() == 0) {
                    Vector w = new Vector();
                    w.addElement(k);
                    v.addElement(w);
                }
                else
                {
                    int ipos = v.size();
                    for(int i=0;i<l.size();i++)
                    {
                        ((ndoArrayElement)l.get(i)).getKeys(v,level-1);
                    }
                    // Only vectors appended by the children during this call, from ipos on, get
                    // this key in front; earlier entries of v belong to other branches.
                    for(int i=ipos;i<v.size();i++)
                    {
                        ((Vector)v.get(i)).insertElementAt(k,0);
                    }
                }
            }
            else //ultimo livello, negli altri livelli supero ndoArrayElement
            {
                Vector w = new Vector();
                w.addElement(k);
                v.addElement(w);
            }
        }

        /**
         * Follows the same level rules as getKeys, so it returns how many vectors getKeys would
         * append; for the tree above, level 0 gives 3 and level 2 gives 2.
         */
        public int getTreeLeafCount(int level)
        {
            int n=0;
            /*TODO da verificare con attenzione*/
            if ((level <= 0) || (level > 1))
            {
                if (l.size() == 0)
                    n=1;
                else
                {
                    for(int i=0;i < l.size();i++) {
                        n=n+((ndoArrayElement)l.get(i)).getTreeLeafCount(level-1);
                    }
                }
            }
            else //ultimo livello, negli altri livelli supero ndoArrayElement
            {
                n=1;
            }
            return n;
        }
        
        public void print(String spazi, int pos)
        {
            // Indentation grows by four spaces per depth and pos is the node's index among its
            // siblings.
            LOG.debug(new StringBuffer("print(): ").append(spazi).append(pos).append(": ").append(get()).append(" - ").append(getTitle()).toString());
            for(int i=0;i<l.size();i++)
            {
                ((ndoArrayElement)l.elementAt(i)).print(new StringBuffer(String.valueOf(spazi)).append("    ").toString(), i);
            }
        }
    }

    /**
     * Creates empty storage, no rows and a ROOT node; ROOT is never matched by lookups, which
     * start at its children.
     */
    private void init()
    {
        ht_container = new Hashtable();
        v_righe = new Vector();
        v_righeDescription = new Vector();
        livelli=new ndoArrayElement("ROOT");
    }

    /**
     * default constructor
     * @throws Exception not thrown in this version
     */
    public ndo_container() throws Exception
    {
        super();
        init();
    }

    public int getRowCount() {return v_righe.size();}

    /**
     * Positions past the end give null; a negative position reaches Vector.get and throws.
     */
    public Object getRowKey(int pos){
        if (pos < v_righe.size())
            return v_righe.get(pos);
        else
            return null;
    }

    public String getRowDescription(int pos){
        if (pos < v_righeDescription.size())
            return (String)v_righeDescription.get(pos);
        else
            return null;
    }

    /**
     * Positions beyond the current rows are ignored, so only rows already created by put can be
     * renamed.
     */
    public void setRowDescription(String t,int pos){
        if( pos < v_righeDescription.size())
        {
            v_righeDescription.setElementAt(t,pos);
        }
    }

    public void getKeys(Vector v,int level)
    {
        // Starts at ROOT, so each returned vector begins with "ROOT" before the column keys.
        livelli.getKeys(v,level);
    }

    public String getTitle(Vector v)
    {
        // The first element is the row key, which the column tree does not hold; a vector with
        // only a row key returns null.
        Vector newvk = (Vector) v.clone();//oltre il primo livello
        //si passa direttamente al livello dell'oggetto di ndoArrayElement
        newvk.remove(0);

        if (newvk.size() > 0)
        {
            return livelli.getTitle(newvk);
        }
        else
            return null;
    }
    
    public void addTitle(Vector v,String t)
    {
        // Same path handling as getTitle; a vector holding only the row key changes nothing.
        Vector newvk = (Vector) v.clone();//oltre il primo livello
        //si passa direttamente al livello dell'oggetto di ndoArrayElement
        newvk.remove(0);

        if (newvk.size() > 0){
            livelli.addTitle(newvk,t);
        }
    }

    public int getTreeLeafCount(int level)
    {
        return livelli.getTreeLeafCount(level);
    }


    /**
     * Inserisce un oggetto nell'albero in posizione rappresentata dal vettore specificato
     * @param vk Vector
     * @param val Object
     * @throws Exception
     */
    public void put(Vector vk, Object val)
        throws Exception
    {
        // The value is stored first, then the row, then the column path. vk needs at least two
        // keys: with one, the tree step removes from an empty vector and throws after the value
        // and row are already recorded.
        addValue(ht_container, vk, val);
        Vector newvk = (Vector) vk.clone();
        String PrincKey = (String) newvk.remove(0);
        if (!v_righe.contains(PrincKey))
        {
            v_righe.add(PrincKey);
            // Rows default to four stars around the key, tree nodes to three.
            v_righeDescription.add(new StringBuffer("****").append(PrincKey).append("****").toString());//da gestire con ndoArrayElement
        }
        livelli.addToVector(newvk);
    }

    public Object get(Vector vKey) throws Exception
    {
        return getValore(vKey, ht_container);
    }

    /**
     * Sums every leaf under h recursively, taking the number type from the leaves; {a:2, b:{c:3}}
     * gives 5, and an empty table gives null.
     */
    public Object getSomma(Hashtable h)
        throws Exception
    {
        Enumeration n = h.keys();
        Object val = null;
        while (n.hasMoreElements())
        {
            String chiave = (String) n.nextElement();
            Object valore = h.get(chiave);
            if (valore.getClass().getName().compareTo("java.util.Hashtable") == 0)
            {
                valore = getSomma((Hashtable) valore);
            }
            val = incrementaValore(valore, val);
        }
        return val;
    }

    public void print()
    {
        livelli.print("",0);
        for (int i = 0; i < v_righe.size(); i++) {
            LOG.debug(new StringBuffer("riga ").append(i).append(": ").append(v_righe.elementAt(i)).append(" - ").append(v_righeDescription.elementAt(i)).toString());
        }
    }

    private Hashtable addValue(Hashtable ht, Vector vk, Object val)
        throws Exception
    {

        // Four cases: new key at path end stores val; new key with more path builds fresh nested
        // tables; existing key at path end adds val to it; existing key with more path descends
        // into it.
        Vector newvk = (Vector) vk.clone();
        String newk = (String) newvk.remove(0);

        if (ht.get(newk) == null) {
            if (newvk.size() == 0)
            {
                ht.put(newk, val);
            }
            else
            {
                ht.put(newk, addValue(new Hashtable(), newvk, val));
            }
        }
        else
        {
            if (newvk.size() == 0)
            {
                try
                {
                    // If the existing entry is a Hashtable, incrementaValore rejects its type and
                    // the message is rewrapped with the field name.
                    Object valaggiornato = incrementaValore(ht.get(newk), val);
                    ht.put(newk, valaggiornato);
                }
                catch (Exception ex)
                {
                    throw new Exception(new StringBuffer(String.valueOf(getClass().getName())).append(": campo (").append(newk).append("): ").append(ex).toString());
                }
            }
            else
            {
                // An existing leaf where the path still continues cannot hold children, so the put
                // fails, naming the key and the leaf's class.
                if (ht.get(newk).getClass().getName().compareTo("java.util.Hashtable") != 0)
                {
                    throw new Exception(new StringBuffer().append(getClass()).append(": campo (").append(newk).append(") non Hashtable (").append(ht.get(newk).getClass().getName()).append(")").toString());
                }
                addValue((Hashtable) ht.get(newk), newvk, val);
            }
        }
        return ht;
    }

    /**
     * A missing key at any depth gives Integer 0, even where the leaves are Double; a path ending
     * at an inner table gives that subtree's sum; a path that reaches a leaf early returns the
     * leaf and ignores the remaining keys.
     */
    private Object getValore(Vector vKey, Hashtable h)
        throws Exception
    {
        Vector v = (Vector) vKey.clone();
        Object chiave = v.remove(0);
        Object valore = h.get(chiave);
        if (valore == null) {
            return new Integer(0);
        }

        if (valore.getClass().getName().compareTo("java.util.Hashtable") == 0)
        {
            if (v.size() == 0) {
                return getSomma((Hashtable) valore);
            } else {
                valore = getValore(v, (Hashtable) valore);
            }
        }
        return valore;
    }

    /**
     * The type of the first argument decides the arithmetic and null as the second counts as zero,
     * so Integer 2 with null gives 2; a second argument of the other number type fails its cast.
     */
    public Object incrementaValore(Object inhashtable, Object val)
        throws Exception
    {
        Object valincr;
        if (inhashtable.getClass().getName().compareTo("java.lang.Integer") == 0)
        {
            int val1 = ((Integer) inhashtable).intValue();

            if (val == null) {
                val = new Integer(0);
            }
            int val2 = ((Integer) val).intValue();
            valincr = new Integer(val1 + val2);
        } else if (inhashtable.getClass().getName().compareTo("java.lang.Double") == 0)
        {
            double val1 = ((Double) inhashtable).doubleValue();
            if (val == null) {
                val = new Double(0);
            }
            double val2 = ((Double) val).doubleValue();
            valincr = new Double(val1 + val2);
        } else
        {
            throw new Exception(new StringBuffer("tipo sconosciuto (").append(inhashtable.getClass().getName()).append(")").toString());
        }
        return valincr;
    }

    /**
     * Only an Integer or Double equal to zero is true; any other type gives false, and a null
     * argument throws on getClass.
     */
    public boolean isZeroValue(Object val)
        throws Exception
    {
        if (val.getClass().getName().compareTo("java.lang.Integer") == 0)
        {
            int val1 = ((Integer) val).intValue();
            if (val1 == 0) {
                return true;
            } else {
                return false;
            }
        }
        if (val.getClass().getName().compareTo("java.lang.Double") == 0)
        {
            double val1 = ((Double) val).doubleValue();
            if (val1 == 0D) {
                return true;
            } else {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public String getData()
    {
        // Formats the current time in the default time zone as day/month/year with 24-hour time.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

}
