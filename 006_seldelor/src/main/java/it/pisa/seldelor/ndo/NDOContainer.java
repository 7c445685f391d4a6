package it.pisa.seldelor.ndo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds a row key tree, a column key tree and a data table. Each cell sits at the pair of indexes
 * the two trees return for a row key path and a column key path.
 */
public class NDOContainer
{
  private NDOTreeNode   rowLevel = new NDOTreeNode("ROOT", 0);
  private NDOTreeNode   colLevel = new NDOTreeNode("ROOT", 0);
  private NDOTable      table = new NDOTable();

  private String  creationdate;
  private String  title = "";
  private String  header = "";
  private String  footer = "";
  private Vector vgrouptitle = new Vector();

  /**
   * Starts at 1 and only grows. It keeps the highest index any put() has returned and is passed
   * into every tree put. A returned -1 never raises it.
   */
  private int maxrowidx = 1;
  private int maxcolidx = 1;

  private boolean debugEnabled = false;

  public NDOContainer()
  {
    setDebug(false);
    this.creationdate = getTodayDate("dd/MM/yyyy");
  }
  
  private Vector vhidecol = new Vector();
  private Vector vextracol = new Vector();
  
  /**
   * Restituisce il vettore delle stringe di titoli colonna in alto
   * @return le stringhe di titoli colonna in alto
   */  
  public Vector getColKeyTitle()
  {
    // The first element of every inner vector is removed, and then the first vector. An empty
    // inner vector is left as it is, and an empty result is returned empty.
    Vector v = colLevel.getKeyTitle();
    
    // toglie il primo elemento di ogni vettore
    // toglie il primo vettore
    for (int ii=0; ii<v.size(); ii++)
       if (((Vector)v.elementAt(ii)).size()>0)
          ((Vector)v.elementAt(ii)).remove(0);
    
    if (v.size()>0)
      v.remove(0);
      
    return v;
  }
  
  /**
   * Restituisce il vettore delle stringe di titoli riga
   * @return le stringhe di titoli riga
   */  
  public Vector getRowKeyTitle()
  {
    // Same trimming as getColKeyTitle(), applied to the row tree.
    Vector v = rowLevel.getKeyTitle();

    // toglie il primo elemento di ogni vettore
    // toglie il primo vettore
    for (int ii=0; ii<v.size(); ii++)
       if (((Vector)v.elementAt(ii)).size()>0)
          ((Vector)v.elementAt(ii)).remove(0);
    
    if (v.size()>0)
      v.remove(0);
      
    return v;
  }
  
  /**
   * getTodayDate(String format): data di oggi
   * @param String format
   * @return String con data di oggi formattata
   */
  public String getTodayDate(String s) {
    // SimpleDateFormat throws IllegalArgumentException for an invalid pattern and
    // NullPointerException for a null one.
    SimpleDateFormat formatter = new SimpleDateFormat(s);
    return formatter.format(new Date());
  }
  
  /**
   * setTitles(String header, String footer): imposta le due stringhe header e footer
   * @param String header
   * @param String footer
   */
  public void setTitles(String s1, String s2) {
    setHeader(s1);
    setFooter(s2);
  }
  
  /**
   * setColTitle(Vector colname, String titlecol): imposta la stringa titlecol 
   * da usarsi come intestazione della struttura di colonna
   * @param Vector colname
   * @param String titlecol
   */
  public void setColTitle(Vector vector, String s) {
    colLevel.putValue(s, 0, vector);
  }
  
  /**
   * setRowTitle(Vector colname, String titlerow): imposta la stringa titlerow 
   * da usarsi come intestazione della struttura di riga
   * @param Vector rowname
   * @param String titlerow
   */
  public void setRowTitle(Vector vector, String s) {
    rowLevel.putValue(s, 0, vector);
  }
  
  /**
   * setDebug(boolean debug): se debug con valore true, abilita la visualizzazione
   * di stringhe di debug.
   * @param boolean debug
   */
  public void setDebug(boolean flag)
  {
    this.debugEnabled = flag; 
    // This line is logged whatever the flag, so only the logger level filters it. Only dbgMsg()
    // honours debugEnabled.
    LOG.debug("NDOContainer.setDebug("+flag+")");
  }
  
  /**** private void dbgMsg(String s): se debug di classe abilitato, stampa la stringa s in output
   * @param String s
   */
  private void dbgMsg(String s)
  {
    // Both the flag and the logger level must allow it. s is appended straight after the class
    // name, so callers start it with ".".
    if (debugEnabled)
      LOG.debug("NDOContainer"+s);
  }

  /**
   * setSubTitle(String s): imposta la stringa di sottotitolo
   * @param String s
   */
  public void setSubTitle(String s) 
  {
    title = maskChar(s);
  }

  /**
   * setHeader(String s): imposta la stringa di header
   * @param String s
   */
  public void setHeader(String s) 
  {
    header = maskChar(s);
  }

  /**
   * setFooter(String s): imposta la stringa di footer
   * @param String s
   */
  public void setFooter(String s) 
  {
    footer = maskChar(s);
  }
  
  /**
   * setGroupTitles(Vector vt): imposta il vettore vt come 
   * il contenitore dei titoli di gruppo, uno per ogni fascia
   * @param Vector vt
   */
  public void setGroupTitles(Vector v)
  {
    // Titles are appended, never replaced, so a second call adds after the first set. Each element
    // goes through toString() and maskChar(), so a null element throws.
    for (int ii=0; ii<v.size(); ii++)
      vgrouptitle.add(maskChar(v.elementAt(ii).toString()));
  }

  /**
   * getSubTitle(): restituisce il sottotitolo
   * @return stringa di sottotitolo
   */
  public String getSubTitle() {
    return this.title;
  }
  
  /**
   * getHeader(): restituisce l'header
   * @return stringa di header
   */
  public String getHeader() {
    return this.header;
  }
  
  /**
   * getFooter(): restituisce il footer
   * @return stringa di footer
   */
  public String getFooter() {
    return this.footer;
  }
  
  /**
   * getGroupTitle(int i): cerca e restituisce il titolo del gruppo i
   * @param int i (indice del gruppo: 0 è il primo)
   * @return stringa di titolo del gruppo
   */
  public String getGroupTitle(int i)
  {
    // Returns "" past the end, but a negative i throws from elementAt().
    if (i < vgrouptitle.size())
      return (String)vgrouptitle.elementAt(i);
    else
      return "";
  }
  
  /**
   * getCreationDate(): restituisce la data di creazione dell'oggetto
   * @return creationdate
   */
  public String getCreationDate() {
    return this.creationdate;
  }

  /**
   * getMaxRowLevel(): restituisce il numero di livelli di riga
   * @return int
   */
  public int getMaxRowLevel() {
    return rowLevel.getDepth();
  }

  /**
   * getMaxColLevel(): restituisce il numero di livelli di colonna
   * @return int
   */
  public int getMaxColLevel() {
    return colLevel.getDepth();
  }

  /**
   * getRowLeafLevelCount(): restituisce il numero di foglie
   * dell'albero di riga a livello indicato come parametro
   * @param int livello
   * @return int
   */
  public int getRowLeafLevelCount(int livello)
  {
    return rowLevel.getLeafLevelCount(livello);
  }

  /**
   * getColLeafLevelCount(): restituisce il numero di foglie
   * dell'albero di colonna a livello indicato come parametro
   * @param int livello
   * @return int
   */
  public int getColLeafLevelCount(int livello)
  {
    return colLevel.getLeafLevelCount(livello);
  }

  /**
   * getColTreeNode(): restituisce l'albero di colonna
   * @return colLevel (albero di colonna)
   */
  public NDOTreeNode getColTreeNode()
  {
    return colLevel;
  }
  
  /**
   * getRowTreeNode(): restituisce l'albero di riga
   * @return rowLevel (albero di riga)
   */
  public NDOTreeNode getRowTreeNode()
  {
    return rowLevel;
  }
       
  /**
   * getTable(): restituisce la tabella dati
   * @return NDOTable (la tabella dati)
   */
  public NDOTable getTable()
  {
    return table;
  }
 
  /**
   * colSort(): ordina l'albero di colonna
   */
  public void colSort()
  {
    colLevel.sort();
  }

  /**
   * rowSort(): ordina l'albero di riga
   */
  public void rowSort()
  {
    rowLevel.sort();
  }
 
  /**
   * put(Vector rowlabels, Vector collabels, Object v):
   * inserisce nell'albero di riga un nuovo nodo di livello livellorow
   * (rowlabels.size()==livellorow) con le etichette rowlabels,
   * e in quello di colonna un nuovo nodo di livello livellocol
   * (collabels.size()==livellocol) con le etichette collabels;
   * fatto questo, inserisce nella tabella dati in posizione [i,j]
   * l'oggetto v, dove i e' l'indice del nodo di riga e j quello
   * del nodo di colonna.
   * @param Vector rowlabels
   * @param Vector collabels
   * @param Object v
   */
  public void put(Vector vr, Vector vc, Object v) throws Exception
  {
    // Both key paths are registered in their trees before anything is checked. The value is stored
    // only when both indexes are valid, yet the maxima are still updated from whichever index is
    // valid.
    int irow = rowLevel.put(maxrowidx, 0, vr);
    int icol = colLevel.put(maxcolidx, 0, vc);

    if (irow > maxrowidx)
      maxrowidx = irow;
      
    if (icol > maxcolidx)
      maxcolidx = icol;

    if (irow != -1 && icol != -1)
      table.put(irow, icol, v);
  }

  /**
   * getExtraRowPosition(Vector vr): restituisce la posizione corrispondente
   * al vettore delle etichette della riga di cui si vuol inserire l'elemento
   * extra colonna.
   * @param Vector vr
   */
  public int getExtraRowPosition(Vector vr){
    // Uses the same tree call as put(), so the returned index is the one the data row with these
    // keys gets. It also raises maxrowidx.
    int irow = rowLevel.put(maxrowidx, 0, vr);
    if (irow > maxrowidx)
      maxrowidx = irow;
    return irow;
  }
 
   /**
   * putExtraColumn(int irow, int extrakey, Object v):
   * inserisce in vextracol[extrakey] in posizione irow
   * l'informazione v 
   * @param int irow
   * @param extrakey int
   * @param v Object
   */
  public void putExtraColumn(int irow, int extrakey, Object v) throws Exception
  {
    ((NDOExtraColumn)vextracol.elementAt(extrakey)).setRowValue(irow, v);
  }

  /**
   * putExtraColumn(int irow, String extrakey, Object v):
   * inserisce in vextracol[extrakey] in posizione irow
   * l'informazione v (se extrakey viene trovata)
   * @param int irow
   * @param extrakey String
   * @param v Object
   */
  public void putExtraColumn(int irow, String extrakey, Object v) throws Exception
  { for (int ii=0;ii<vextracol.size(); ii++)
    { String nom = ((NDOExtraColumn)vextracol.elementAt(ii)).getNome();
      if (extrakey.equals(nom))
      { putExtraColumn(irow, ii, v);
        // Setting ii to the size stops the loop at the first match. Names may repeat, so only the
        // first column with that name is written. An unknown key is silently ignored.
        ii = vextracol.size();
      }
    }
  }

  /**
   * print(int lr, int lc): stampa in output i dati della tabella
   * di profondita' lr come livello di riga e lc come livello
   * di colonna
   * @param int lr
   * @param int lc
   * @return int
   */
  public int print(int lr, int lc)
  {
    int ir, ic;

    // Both levels must be below the tree depth, otherwise -1 is returned. On success every row
    // node at lr is logged against every column node at lc, and 0 is returned.
    if (lr >= rowLevel.getDepth())
      {
        LOG.debug("NDOContainer.print(): row level ["+lr+"] >= max ["+rowLevel.getDepth()+"]");
        return -1;
      }

    if (lc >= colLevel.getDepth())
      {
        LOG.debug("NDOContainer.print(): column level ["+lc+"] >= max ["+colLevel.getDepth()+"]");
        return -1;
      }

    Vector vr = new Vector();
    Vector vc = new Vector();

    rowLevel.getTreeLevel(lr, vr);
    colLevel.getTreeLevel(lc, vc);

    ir=0;
    while (ir < vr.size())
    {
      ic=0;
      while (ic < vc.size())
        {
          LOG.debug("NDOContainer.print(): ["+ir+","+ic+"] - ["+
                         ((NDOTreeNode)vr.get(ir)).getIndex()+","+
                         ((NDOTreeNode)vc.get(ic)).getIndex()+"] = ["+
                         table.get(((NDOTreeNode)vr.get(ir)).getIndex(),
                                        ((NDOTreeNode)vc.get(ic)).getIndex())+"]" );
          ic++;
        }
      ir++;
    }
    return 0;
  }

  /**
   * calculate(): calcola i totali di riga e quelli di colonna, e riempie 
   * rispettivamente la prima colonna e l'ultima riga della matrice
  */
  public void calculate()
  {
    try
      {
        // Starting with the root row index as parent makes the root row the target for the totals
        // of its children. The grand total is stored at [root row, root column]. Any exception is
        // logged and swallowed.
        Object o = rowCalculate(getRowTreeNode(), rowLevel.getIndex(), "");
  
        dbgMsg(".calculate(): rowCalculate("+getRowTreeNode().getIndex()+","+getColTreeNode().getIndex()+") = "+o);
        table.put(getRowTreeNode().getIndex(), getColTreeNode().getIndex(),o);
      }
    catch (Exception e)
      { LOG.error("NDOContainer.calculate(): "+e);
        e.printStackTrace();
      }
  }

  /**
   * rowCalculate(NDOTreeNode pn, int pridx, String spazio): calcola la somma
   * degli elementi del sottoalbero di radice pn e mette ogni risultato parziale
   * nella prima colonna della tabella. Al termine, mette in prima colonna la
   * somma di tutti gli elementi della tabella.
   * @param NDOTreeNode pn: nodo radice del sottoalbero
   * @param int pridx: (prima riga di tabella)
   * @param String spazio
   * @return Object (the sum)
   */
  private Object rowCalculate(NDOTreeNode pn, int pridx, String spazio)
  {
    Object o = null;

    if (pn.getTreeNodeSize() == 0) // foglia
      {
        // Fills this leaf row's column totals and copies its leaf-column values into row pridx. It
        // returns the row total.
        o = colCalculate(pn.getIndex(), pridx, getColTreeNode(), spazio + "    ");
        dbgMsg(".rowCalculate(): ROW get "+spazio+"r="+pn.getIndex()+", v="+o+"\n");
      }
    else
      {
        o = table.getZeroValue();
        for (int i=0 ; i<pn.getTreeNodeSize() ; i++)
          {
            // Children get this node's index as parent, so their leaf-column values land in this
            // node's row. They must run before the colCalculate() below sums that row.
            Object v = rowCalculate(pn.getTreeNode(i), pn.getIndex(), spazio + "    ");
            o = table.incrementaValore(o, v);
          }
        // Its return value is discarded. The row total returned is the sum of the children's
        // totals.
        colCalculate(pn.getIndex(), pridx, getColTreeNode(), spazio + "    ");
        dbgMsg(".rowCalculate(): ROW PUT "+spazio+"r="+pn.getIndex()+", v="+o+"\n");
      }
    return o;
  }

  /**
   * getEmptyTotalVector(int ncol): crea un vettore di valori zero della tabella
   * @param ncol: numero di colonne
   * @return Vector con ncol+1 elementi pari al valore zero della tabella
   */
  private Vector getEmptyTotalVector(int ncol)
  {
    Vector v = new Vector();
    // Uses <=, so ncol 3 gives 4 zeros. A negative ncol gives an empty vector.
    for (int ii=0 ; ii<=ncol; ii++)
      v.add(table.getZeroValue());
    return v;
  }

  /**
   * colCalculate(int ridx, int pidx, NDOTreeNode pn, String spazio): calcola la
   * somma degli elementi del sottoalbero di radice pn e mette ogni risultato parziale
   * nella riga tridx della tabella, in corrispondenza della colonna di indice pn.
   * Al termine, fissata la colonna, mette in prima colonna la somma di tutti gli
   * elementi della riga tridx.
   * @param ridx: indice della riga di tabella
   * @param pidx: (prima riga di tabella)
   * @param pn: nodo radice del sottoalbero
   * @param spazio
   * @return totale parziale
   */
  private Object colCalculate(int ridx, int pidx, NDOTreeNode pn, String spazio)
  {
    Object o = table.getZeroValue();

    // When the row is its own parent, which is the case for the root row, nothing is read or
    // written and zero is returned.
    if (ridx == pidx)
      return o;

    if (pn.getTreeNodeSize() == 0) // foglia
    {
      dbgMsg(".colCalculate(): col get "+spazio+"r="+ridx+", c="+pn.getIndex()+", v="+table.get(ridx, pn.getIndex()));
      // The leaf cell of row ridx is put at the same column in the parent row pidx.
      o = table.get(ridx, pn.getIndex());
      dbgMsg(".colCalculate(): col PUT "+spazio+"r="+pidx+", c="+pn.getIndex()+", v="+o);
      table.put(pidx, pn.getIndex(), o);
    }
    else
      {
        for (int i=0 ; i<pn.getTreeNodeSize() ; i++)
          {
            Object v = colCalculate(ridx, pidx, pn.getTreeNode(i), spazio + "    ");
            o = table.incrementaValore(o, v);
          }
        dbgMsg(".colCalculate(): col PUT "+spazio+"r="+ridx+", c="+pn.getIndex()+", v="+o);
        // An inner column node gets the sum of its child columns in row ridx. The root column thus
        // holds the row total.
        table.put(ridx, pn.getIndex(), o);
      }
    return o;
  }

  /**
   * getColumnCount(int lev, boolean sumcolvisible): se sumcolvisible e' vero,
   * calcola ed opportunamente il numero di colonne totali (dato il numero di colonne
   * a livello lev); altrimenti, restituisce solo il numero di colonne pari 
   * a quelle presenti a livello lev.
   * @param lev: lev: indice del livello di colonna
   * @param sumcolvisible (colonne totali visibili?)
   * @return int
  */
  public int getColumnCount(int lev, boolean sumcolvisible)
  {
    int totale = 0;

    if (sumcolvisible)
    {
      // Adds the leaf counts of every level from lev up to 0. With counts 1, 3 and 6 on levels 0
      // to 2, lev 2 gives 10 with totals and 6 without.
      for (int i=lev; i>=0; --i)
        totale += getColLeafLevelCount(i);
    }
	else totale = getColLeafLevelCount(lev);

	return totale;

  } // end getColumnCount

  /**
   * getExtraColumnCount(): restituisce il numero di colonne extra
   * @return int
  */
  public int getExtraColumnCount() {
    return vextracol.size();
  }

  /**
   * getSumLargExtraColumn(): restituisce la larghezza totale delle 
   * colonne extra
   * @return int
  */
  public int getSumLargExtraColumn() {
    int ii;
    int tot = 0;
    // setWidth() keeps widths at 1 or more, so the total is never below the column count. Widths
    // 2, 1 and 3 give 6.
    for (ii=0; ii<vextracol.size(); ii++)
        tot += ((NDOExtraColumn)vextracol.elementAt(ii)).getWidth();

    return tot;
  }

  /**
   * getExtraVector(): restituisce il vettore delle colonne extra
   * @return Vector
  */
  public Vector getExtraVector(){
    // Returns the live vector, so changes made by the caller change the container.
    return vextracol;
  }
  
  /**
   * debugPrint(): stampa in output il contenuto dell'albero di riga e
   * di colonna e i dati della tabella
   */
  public void debugPrint()
  {
    // maxcol starts at 2 and adds the leaf count of every column level. Counts 1, 3 and 6 give 12.
    int j, maxcol=2;

    for (j=0 ; j<colLevel.getDepth() ; j++)
      maxcol += colLevel.getLeafLevelCount(j);

    LOG.debug("\nNDOContainer");
    LOG.debug(  "============\n");
    LOG.debug("rowLevel.getDepth() = "+rowLevel.getDepth());
    LOG.debug("colLevel.getDepth() = "+colLevel.getDepth());
    LOG.debug("  numero di colonne = "+maxcol);
    LOG.debug("\nGerarchia di colonna");
    LOG.debug(  "====================\n");
    colLevel.debugPrint(0);
    LOG.debug("\nGerarchia di riga");
    LOG.debug(  "=================\n");
    rowLevel.debugPrint(0);
    LOG.debug("\nTabella valori");
    LOG.debug(  "==============\n");
    table.debugPrint(maxcol);
    LOG.debug("\n====================\n");
  }

  /**
   * debugTreePrint(String which, NDOTreeNode node, boolean sumcolvisible): stampa in output 
   * l'albero di riga o di colonna (stringa which),
   * dipendentemente da sumcolvisible, e rappresentato dal nodo madre node
   * @param String which
   * @param NDOTreeNode node
   * @param boolean sumcolvisible
   */
  public void debugTreePrint(String which, NDOTreeNode node, boolean sumcolvisible)
  {
    Vector vc;
    int j,  m;

    m = node.getDepth();

    for (int i=0 ; i<m ; i++)
    {
      LOG.debug("NDOContainer.debugTreePrint(): "+which+" getLeafIndex("+i+","+sumcolvisible+")");
      vc = new Vector();
      node.getLeafIndex(vc, i, sumcolvisible);
      for (j=0; j<vc.size(); j++)
        LOG.debug("NDOContainer.debugTreePrint(): v["+j+"]="+vc.get(j));
    }
  }

  /**
   * hideColTotal(Vector vkey): inserisce il vettore delle chiavi di monte 
   * (tutte quelle assunte solitamente per inserire un dato elemento in tabella),
   * ma minori di un\'unita\' rispetto alla profondita\' dell\'albero di colonna.
   * Piu' in dettaglio, supponendo che l\'albero di colonna sia a 4 livelli,
   * {A,a,1} sta ad indicare la casella di totale di colonna posta sotto il nodo di 
   * chiave 1 e radice del sottoalbero con foglie di chiave a, a sua volta radice del 
   * sottoarbero di chiave A (al terzo livello).
   * Per sapere che questo totale va nascosto si fa riferimento al vettore vhidecol nella
   * sezione relativa all\'inserimento del dato in tabella e del totale di colonna.
   * Se vhidecol non esiste viene creato.
   * @param Vector vkey (e' il percorso dalla radice di colonna)
   */
  public void hideColTotal(Vector vkey) throws Exception
  {
    if (vhidecol == null)
      vhidecol = new Vector();
    vhidecol.addElement(vkey);
    
    // vkey must not be empty. The message is built even when debug is off, and elementAt(0) then
    // throws after the path has already been stored.
    dbgMsg(".hideColTotal(): fatto "+vkey.elementAt(0)+" di nr. colonne nascoste "+vhidecol.size());
  }
  
  /**
   * getColIdx(int collevel, Vector vinfo): restituisce l'indice della colonna indicata
   * in vinfo alla profondita' collevel
   * @param collevel: lunghezza del vettore delle chiavi da cercare
   * @param vinfo: vettore di chiavi da cercare
   */
  public int getColIdx(int collevel, Vector vinfo) throws Exception
  {
    dbgMsg(".getColIdx(): collevel "+collevel);
    dbgMsg(".getColIdx(): vector.size()= "+vinfo.size());
    
    // Only a path whose length equals collevel is resolved. Any other length gives -1.
    if (collevel == vinfo.size())
    {
      int icol = colLevel.put(maxcolidx, 0, vinfo);
      if (icol > maxcolidx)
        maxcolidx = icol;
      return icol;
    }
    return -1;
  }

  /**
   * getVectorHideIdx(int collevel): restituisce il vettore dei
   * vettori dei percorsi delle colonne nella struttura di colonna
   * da nascondere.
   * @param collevel: profondita' dell'albero di colonna
   */
  public Vector getVectorHideIdx(int collevel) throws Exception
  {
    dbgMsg(".getVectorHideIdx(): collevel "+collevel);
    
    Vector vidk = new Vector();
    if (vhidecol == null)
      return vidk;
    
    // corregge l'indice da mettere nel vettore 
    // di degli indici delle colonne da nascondere
    for (int ii=0; ii<vhidecol.size(); ii++)
    {
      int c = getColIdx(collevel, (Vector)vhidecol.elementAt(ii)); 
      dbgMsg(".getVectorHideIdx(): inserisco "+c);
      // One entry per stored path, in insertion order, with -1 where the path length differs from
      // collevel.
      vidk.addElement(new Integer(c));
    }
    
    return vidk;
  }

  /**
   * get(Vector vr, Vector vc):
   * restituisce la serie di valori presente
   * nella tabella con le chiavi di riga e di colonna contenute
   * rispettivamente in vr e vc
   * @param Vector vr
   * @param Vector vc
   * @return Object
   */
  public Object get(Vector vr, Vector vc) throws Exception
  {
    // Indexes come from the same tree calls as put(), so the same key vectors reach the same cell.
    // As in put(), the maxima are updated.
    int irow = rowLevel.put(maxrowidx, 0, vr);
    int icol = colLevel.put(maxcolidx, 0, vc);

    if (irow > maxrowidx)
      maxrowidx = irow;

    if (icol > maxcolidx)
      maxcolidx = icol;
    
    return table.get(irow, icol);
  }

  /**
   * addExtraColumn (NDOExtraColumn nex): aggiunge una \'extracolonna\'
   * in coda a quelle presenti per valorizzare le celle presenti 
   * nell\'apposita colonna
   * @param NDOExtraColumn nex
   */
  public void addExtraColumn (NDOExtraColumn nex) throws Exception
  {
    String key = nex.getNome();
    boolean gia = false;
    for (int ii=0; (!gia) && ii<vextracol.size(); ii++)
      if (key.equals(((NDOExtraColumn)vextracol.elementAt(ii)).getNome()))
         gia = true;

    // A duplicate name is still added and only logged. A null name throws once the vector holds a
    // column. The title is masked like the other titles, as the layouts write it into the markup.
    nex.setTitle(maskChar(nex.getTitle()));
    vextracol.addElement(nex);
    if (gia)
       LOG.debug("Il nome '"+key+"' è gia stato usato per un'altra colonna extra");
  }


  /* si sostituiscono i caratteri "difficili", che creano
  problemi con la posizione di alcuni caratteri successivi */
   
  /* questi sono da sostituire */
  private String maskChars = "°àèéìòùÀÈÉÌÒÙç§£&<>Ø";
  /* questi li sostituiscono */
  private String toChars = ".aeeiouAEEIOUc#.+...";

  private String maskChar(String s) {
      
    String b, t;
    
    if (s == null) 
        return null;
    if (maskChars == null) 
        return s;
    if (toChars == null) 
        return s;
    // The two strings are paired by position, for example '&' becomes '+' and '<' becomes '.'. If
    // their lengths differ, the input is returned unchanged.
    if (maskChars.length() != toChars.length()) 
        return s;
  
    b = new String(s);
    
    for (int ii=0; ii<maskChars.length(); ii++) {
        b = b.replace(maskChars.charAt(ii), toChars.charAt(ii));
    }

    StringBuffer bf = new StringBuffer();
    char c[] = new char[b.length()];
    b.getChars(0, b.length(), c, 0);
    // After replacement, characters outside 32..166 are dropped, including tab and newline. "Tot
    // &\n<x>" becomes "Tot +.x.".
    for (int ii=0; ii<c.length; ii++)
     if (c[ii]>=32 && c[ii]<=166)
       bf.append(c[ii]);
    
    return bf.toString();
  }
  
  private static final Log LOG = LogFactory.getLog(NDOContainer.class);


}
