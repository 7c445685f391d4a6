/*
 * Holds a table of string cells as a Swing table model, where each row is a Vector of cells kept
 * beside a parallel Vector of per-cell Boolean edit flags, plus two column-name lists: display
 * headers and DB names. Rows come in mostly as delimited strings that setItemAt splits with
 * StringTokenizer, which widens colCount and the two name lists as needed. Rows go out as
 * delimited strings again through getItems, getRow and the header getters. Lookups by name,
 * including the multi-column searches in columnsContains and columnsContainsVector, use the DB
 * names, not the headers. Changes reach listeners through the AbstractTableModel fire methods:
 * structure events on bulk loads, row events on single-row edits.
 */
package it.pisa.seldelor.swing2.models;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class cariStringTableModel extends AbstractTableModel implements Serializable 
{
	/**
	 * separator is the delimiter used by every overload that takes no separator argument;
	 * primaryKey is only stored and returned here.
	 */
	private String separator="##",primaryKey="";

	

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String pk) {
		this.primaryKey = pk;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separatore) {
		this.separator = separatore;
	}

    /**
     * colCount is the widest row seen since the last setItems, not a width every row is sure to
     * have; getItems and the header getters read exactly colCount entries, so rows and both name
     * lists need at least that many.
     */
    protected int 		colCount = 0;
    /**
     * dataVector and editableVector hold one inner Vector per row at matching indexes; adding or
     * removing whole rows touches both, while the per-row Vector helpers further down change only
     * dataVector.
     */
    protected Vector 	dataVector = new Vector();
	protected Vector	editableVector = new Vector();
    /**
     * headerVector holds the display names returned by getColumnName; dbVector holds the names
     * that every by-name lookup uses.
     */
    protected Vector 	headerVector = new Vector();
    protected Vector 	dbVector = new Vector();
	/**
	 * Master switch: while false, isCellEditable answers false whatever the cell's own flag says.
	 */
	protected boolean 	editable = false;

	public int getRowCount() 		{return  dataVector.size();}

	public int getColumnCount()
	{
		 return  colCount;
 	}

	public String getColumnName(int column)
	{
        return (String)headerVector.elementAt(column);
    }
	
	/**
	 * Resolves the name against the DB names and returns null, rather than failing, when the name
	 * is unknown.
	 */
	public Object getValueAt(int row, String columnName){
		int pos=-1;
		pos = getColumnLocationByName(columnName);
		
		if(pos>= 0) 
			return(String)((Vector)dataVector.elementAt(row)).elementAt(pos);
		else
			return null;
    }
    
	public String getColumnDB(int column)
	{
        return (String)dbVector.elementAt(column);
    }

    /**
     * Returns the most specific superclass for all the cell values in the column.
     * Every column reports String.
     * @param columnIndex the index of the column
     * @return the common ancestor class of the object values in the model.
     */
	public Class getColumnClass(int columnIndex)
	{
		return String.class;
	}

	/**
	 * Takes the first exact, case-sensitive match among the DB names; an unknown name prints a
	 * message and gives -1.
	 */
	public int getColumnLocationByName(String columnName)
	{
		int i;
		for(i=0;i<getColumnCount();i++)
		{
			if(getColumnDB(i).compareTo(columnName)==0)
				return(i);
		}
		System.out.println("cariStringTableModel - getColumnLocation: Impossibile trovare la colonna '"+columnName+"'");
		return(-1);
	}

    public Object getValueAt(int row, int column)
	{
		return (String) ((Vector)dataVector.elementAt(row)).elementAt(column);
	}

	
    /**
     * Stores the value and also sets the cell's edit flag to TRUE, so a cell made read-only with
     * setCellEditable becomes editable again after any write.
     */
    public void setValueAt(Object aValue, int row, int column)
	{
		((Vector)dataVector.elementAt(row)).setElementAt(aValue, column);
		((Vector)editableVector.elementAt(row)).setElementAt(Boolean.TRUE, column);
		fireTableCellUpdated(row, column);
		
    }
    
	public void setCellEditable(int rowIndex, int columnIndex, boolean f)
	{
		Vector tmp = (Vector)editableVector.elementAt(rowIndex);
		tmp.setElementAt(new Boolean(f),columnIndex);
	}
    public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if(this.editable){
			Vector tmp = (Vector)editableVector.elementAt(rowIndex);
			return ((Boolean)tmp.elementAt(columnIndex)).booleanValue();
		} else return false;
    }
      
    public String[] getItems()
	{
		return(getItems(separator));
	}

    /**
     * Joins each row's first colCount cells with appendChar and cuts the trailing one: cells a and
     * b with "##" give "a##b##", then "a##b". A row shorter than colCount makes elementAt throw;
     * setItems pads rows, but addRow does not.
     */
    public String[] getItems(String appendChar)	{
        int rowCount = dataVector.size();
        String[] items = new String[rowCount];
        int i;
        for (i=0;i<rowCount;i++) {
            StringBuffer row = new StringBuffer();
            for(int j=0;j<colCount;j++){
                row.append(((Vector)dataVector.elementAt(i)).elementAt(j));
                row.append(appendChar);
            }
            // gli elimino l'ultimo appendChar
            if(row.length() > 0) row.setLength(row.length()-appendChar.length());
            items[i] = row.toString();
        }
        return items;
    }

	public void setItems(String[] newItems)
	{
		setItems(newItems,separator);
	}
    /**
     * Rebuilds all rows from scratch: colCount is reset, each string becomes row i, then shorter
     * rows are padded with empty, editable cells. For example {"a##b##c", "x"} ends with colCount
     * 3 and the second row as x, "", "". The header and DB name lists are not cleared, only grown.
     */
    public void setItems(String[] newItems,String sepChar)
	{
        colCount=0;
        dataVector.setSize(0);
        editableVector.setSize(0);
        for (int i=0;i<newItems.length;i++) {
            setItemAt(newItems[i],i,false,sepChar);
		}
        // bisogna sistemare le righe
        int rowCount =dataVector.size();
        for(int i=0;i<rowCount;i++){
            int rowWidth =((Vector)dataVector.elementAt(i)).size();
            if(rowWidth < colCount){
                // elementi mancanti nella riga
                int padding = colCount - rowWidth;
                for(int j=0;j<padding;j++){
                    ((Vector)dataVector.elementAt(i)).addElement("");
                    ((Vector)editableVector.elementAt(i)).addElement(Boolean.TRUE);
                }
            }
        }
        fireTableStructureChanged();
	}

    public void setItemAt(String item,int row,boolean notifyOfChange)
	{
		setItemAt(item,row,notifyOfChange,separator);
	}
    /**
     * Inserts a new row at index row, shifting later rows down, rather than replacing one.
     * StringTokenizer treats sepChar as a set of single delimiter characters and collapses runs of
     * them, so with "##" both "a####b" and "a#b" give two cells, and empty fields are lost.
     */
    public void setItemAt(String item,int row,boolean notifyOfChange,String sepChar)
	{
        dataVector.insertElementAt(new Vector(),row);
		editableVector.insertElementAt(new Vector(),row);
		StringTokenizer newRow = new StringTokenizer(item,sepChar);
		colCount = Math.max(colCount,newRow.countTokens());		
		while(newRow.hasMoreTokens()){
			String rowItem = newRow.nextToken();
			((Vector)dataVector.elementAt(row)).addElement(rowItem);
			((Vector)editableVector.elementAt(row)).addElement(Boolean.TRUE);
			int rowWidth =((Vector)dataVector.elementAt(row)).size();
			// Keeps both name lists at least as wide as the widest row, so getColumnName and
			// getColumnDB stay in range; a new column gets a blank header and an empty DB name.
			if(rowWidth > headerVector.size()){
				headerVector.addElement(" ");
				dbVector.addElement("");
			}
			
		}
		if(notifyOfChange) fireTableDataChanged();
	}

    public String getColumnHeaders()
	{
		return getColumnHeaders(separator);
	}

    public String getColumnHeaders(String sepChar)
	{
        StringBuffer colHeaders = new StringBuffer();

		for(int j=0;j<colCount;j++){
            colHeaders.append((String)headerVector.elementAt(j));
            colHeaders.append(sepChar);
		}
		// levo l'ultimo separator
		if(colHeaders.length() > 0) colHeaders.setLength(colHeaders.length()-sepChar.length());
		return colHeaders.toString();
	}


	/*
  	 * 	per il DB
  	 */
  	public String getColumnDB(){
		return(getColumnDB(separator));
	}
	
    public String getColumnDB(String sepChar)
	{
        StringBuffer colHeaders = new StringBuffer();

		for(int j=0;j<colCount;j++){
            colHeaders.append((String)dbVector.elementAt(j));
            colHeaders.append(sepChar);
		}
		// levo l'ultimo separator
		if (colHeaders.length() > 0) 
			colHeaders.setLength(colHeaders.length()-sepChar.length());
		
		return colHeaders.toString();
	}
    

    public void setColumnHeaders(String newHeaders)
	{
		setColumnHeaders(newHeaders, separator);
	}

    /**
     * Replaces the headers with max(token count, colCount) entries, filling missing ones with a
     * single space, so a short header string never leaves a column without a name.
     */
    public void setColumnHeaders(String newHeaders, String sepChar)
	{
        headerVector = new Vector();
		StringTokenizer headers = new StringTokenizer(newHeaders,sepChar);
		int newHeadersWidth = headers.countTokens();
		for(int j=0;j<Math.max(newHeadersWidth,colCount);j++){
			if(headers.hasMoreTokens())
                headerVector.addElement(headers.nextToken());
			else
                headerVector.addElement(" ");
		}
        fireTableStructureChanged();
        fireTableDataChanged();
	}

    
    /*
     * 	per il DB
     */
	public void setColumnDB(String newHeaders)
	{
		setColumnDB(newHeaders, separator);
	}

    /**
     * Same rule as setColumnHeaders, applied to the DB names; padding here is a space, whereas
     * setItemAt pads DB names with an empty string.
     */
    public void setColumnDB(String newHeaders, String sepChar)
	{
        dbVector = new Vector();
		StringTokenizer headers = new StringTokenizer(newHeaders,sepChar);
		int newHeadersWidth = headers.countTokens();
		for(int j=0;j<Math.max(newHeadersWidth,colCount);j++){
			if(headers.hasMoreTokens())
                dbVector.addElement(headers.nextToken());
			else
                dbVector.addElement(" ");
		}
        fireTableStructureChanged();
        fireTableDataChanged();
	}
    
  	public boolean isEditable(){return(editable);}
	public void setEditable(boolean e){editable = e;}

	public String getRow(int row){
		return(getRow(row, separator));
	}

	/**
	 * Joins every cell the row Vector holds, which can be more or fewer than colCount, unlike
	 * getItems.
	 */
	public String getRow(int row, String appendChar)
	{
        Object tmp;
		StringBuffer buf = new StringBuffer();
		for(Enumeration e=elements(row);e.hasMoreElements();){
            tmp = e.nextElement();
            buf.append((String)tmp);
			buf.append(appendChar);
		}
		// tolgo il separator alla fine
		if(buf.length() > 0) buf.setLength(buf.length()-appendChar.length());
		return buf.toString();
	}

	public void addRow(String data){
		insertRowAt(data, dataVector.size());
	}
	
	/**
	 * Adds the row without notifying, then fires one row-inserted event instead of a full data
	 * change; the row is not padded to colCount.
	 */
	public void insertRowAt(String data, int row)
	{
		setItemAt(data,row,false);
		fireTableRowsInserted(row, row);
	}

    /**
     * Removes the row from the data and the edit flags together, which keeps their indexes
     * aligned.
     */
    public void removeRow(int row){
		dataVector.removeElementAt(row);		
		editableVector.removeElementAt(row);
		fireTableRowsDeleted(row, row);
	}
	
    public int getNumRows()
	{
        return(dataVector.size());
    }


	public Object getElementAt(int row,int col)
	{
        Vector data = (Vector)dataVector.elementAt(row);
        return(data.elementAt(col));
    }

    /**
     * colName must be a known DB name: an unknown one gives index -1, which Vector.elementAt
     * rejects with an exception. getValueAt(int, String) returns null in that case instead.
     */
    public Object getElementAt(int row, String colName)
	{
        Vector data = (Vector)dataVector.elementAt(row);
        return(data.elementAt(getColumnLocationByName(colName)));
    }
      

    /**
     * The array's shape sets how much is copied, so it must be no larger than the model's row
     * count or any row's cell count.
     */
    public void copyInto(Object[][] anArray) {
        for(int i=0;i<anArray.length;i++){
            for(int j=0;j<anArray[i].length;j++){
                anArray[i][j]=elementAt(i,j);
            }
        }
    }

    public void copyInto(cariStringTableModel nuova) {
	    for(int i=0;i<dataVector.size();i++)
	  ;}

    public void trimToSize(int row){
        Vector	data = (Vector)dataVector.elementAt(row);
        data.trimToSize();
	}

    public void ensureCapacity(int minCapacity,int row){
        Vector data = (Vector)dataVector.elementAt(row);
        data.ensureCapacity(minCapacity);

	}

    /**
     * Growing a row pads it with null cells; only the data row changes, and an event fires only
     * when the size really differs.
     */
    public void setSize(int newSize,int row){
        Vector data = (Vector)dataVector.elementAt(row);
        int oldSize = data.size();
        data.setSize(newSize);
        if (oldSize!=newSize) fireTableRowsUpdated(row, row);  
	}

    public int capacity(int row){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.capacity();

	}

	public int size(){
        return dataVector.size();

	}

    public int size(int row){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.size();

	}

	public boolean isEmpty(int row){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.isEmpty();

	}

	public Enumeration elements(int row){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.elements();

	}

    public boolean rowContains(Object elem,int row){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.contains(elem);

	}
	/**
	 * Trims String values so that padded text compares equal to unpadded input; other objects pass
	 * through unchanged.
	 */
	private Object togliSpazi(Object tmp) {
		if(tmp.getClass().getName().compareTo("java.lang.String")==0) {
			String provvisorio=(String)tmp;
			return(provvisorio.trim());
		}else
			return(tmp);
	}
	/**
	 * metodo che controlla se l'Hashtable di parametri ha valore s con colonne uguali. Si utilizza il DB
	 * Ritorna il numero di riga che contiene i parametri della HashTable
	 * Guarda solo la Prima.
	 * @return int numero di riga, se è -1 la ricerca non u riuscita
	 */
	
	public int columnsContains(Hashtable ht)
	{
		boolean looking=true;
		if(getColumnCount()<=0) return(-1);
		if(ht.size()<=0) return(-1);

		int mycolumn = -1;
		Hashtable chiavi= new Hashtable();  
		String[] nomi=new String[ht.size()];
		int[] posiz=new int[ht.size()];
		int p=0;
		// Maps each key of ht to the index of the DB column with that name, or -1; if two columns
		// share a name, the last one wins here, unlike getColumnLocationByName. Keys arrive in
		// Hashtable enumeration order, not insertion order.
		for (Enumeration n = ht.keys(); n.hasMoreElements();) {
			nomi[p]=(String)n.nextElement();
			posiz[p]=-1;
			for(int i=0;i<getColumnCount();i++)
				if(nomi[p].compareTo(getColumnDB(i))==0)
					posiz[p]=i;
			p++;
		}
		int size=ht.size();
		// prima guardo la prima;
		int primo=0;
		// Picks the first key that names a real column as the primary filter; keys naming no
		// column are skipped in every later check.
		while((primo<size) && (posiz[primo]<0)){
			System.out.println("primo = "+primo);
			primo++;
		}
		if(primo<size && posiz[primo]>=0){
			Object valore = togliSpazi(ht.get(nomi[primo]));
			
			size=size();
			Object prossimo = null;
			// A row matches when its trimmed cell equals the trimmed value of every mapped key.
			// For example, NAME="Rossi" and CITY="Pisa" match a row holding "Rossi " and "Pisa".
			// The first matching row index is returned.
			for(int indice=0;indice<size;indice++){
				prossimo = togliSpazi((((Vector)dataVector.elementAt(indice)).elementAt(posiz[primo])));
			
				if(prossimo.equals(valore)){
					boolean trovato=true;
					for (int colums=primo+1;(colums<ht.size())&&(trovato);colums++)
						if(posiz[colums]>-1){
							prossimo = togliSpazi((((Vector)dataVector.elementAt(indice)).elementAt(posiz[colums])));
							if(!prossimo.equals(togliSpazi(ht.get(nomi[colums]))))
								trovato=false;
						}
						if(trovato) return(indice);
				}
			}
			return(-1);
		}else{
			System.out.println("WARNING: nessuna colonna presente!!");
			return(-1);
		}
	}
    
	/**
	 * Compares raw cells with equals, with no trimming, and stops at the first hit.
	 */
	public boolean columnContains(Object elem,int col){
		int size=size();
		for(int i=0;i<size;i++){
            if(((Vector)dataVector.elementAt(i)).elementAt(col).equals(elem)){
                return true;
            }
		}
		return false;
	}


    public int indexOf(Object elem,int row){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.indexOf(elem);

	}

    public int indexOf(Object elem,int row,int col){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.indexOf(elem,col);

	}

    public int lastIndexOf(Object elem,int row){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.lastIndexOf(elem);

	}

    public int lastIndexOf(Object elem,int row,int col){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.lastIndexOf(elem,col);

	}

    public Object elementAt(int row,int col){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.elementAt(col);

	}

    public Object firstElement(int row){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.firstElement();

	}

    public Object lastElement(int row){
        Vector data = (Vector)dataVector.elementAt(row);
        return data.lastElement();

	}

    /**
     * This and the element helpers after it change only the data row and fire a row update; that
     * row's edit flags stay as they were.
     */
    public void setElementAt(Object obj,int row,int col){
        Vector data = (Vector)dataVector.elementAt(row);
        data.setElementAt(obj,col);
        fireTableRowsUpdated(row, row);  

	}

    public void removeElementAt(int row,int col){
        Vector data = (Vector)dataVector.elementAt(row);
        data.removeElementAt(col);
        fireTableRowsUpdated(row, row);  

	}

    public void insertElementAt(Object obj,int row,int col){
        Vector data = (Vector)dataVector.elementAt(row);
        data.insertElementAt(obj,col);
        fireTableRowsUpdated(row, row);  

	}

    public void addElement(Object obj,int row){
        Vector data = (Vector)dataVector.elementAt(row);
        data.addElement(obj);
        fireTableRowsUpdated(row, row);  

	}

    public boolean removeElement(Object obj,int row){
        Vector data = (Vector)dataVector.elementAt(row);
		boolean rv = data.removeElement(obj);
		if (rv) {
        	fireTableRowsUpdated(row, row);  
    	}
		return rv;
	}

    public void removeAllElements(int row){
        Vector data = (Vector)dataVector.elementAt(row);
        data.removeAllElements();
        fireTableRowsUpdated(row, row);  

	}
	
	/**
	 * Copies headers and cells from another model; DB names are not copied. It first loads one
	 * placeholder row of colcount space cells: colcount 3 builds " ## ## ", which splits into
	 * three " " tokens. The first row therefore has exactly colcount cells before the source
	 * values are written in.
	 */
	public void CopiaModel(cariStringTableModel dacopiare,int colcount){
		String titoli=dacopiare.getColumnHeaders("##");
		String temp=colcount>0?" ":"";
		for(int j=1;j<colcount;j++){
			if(j==1) temp=" ## ";
			else temp=temp+"##"+" ";
		}
		setColumnHeaders(titoli,"##");
		String [] tempString=new String[1];
		tempString[0]=temp;
		setItems(tempString);
		for (int f=0;f<colcount;f++) 
			setValueAt((String)dacopiare.getValueAt(0,f),0,f);
		// Each later row is added through its joined text and then overwritten cell by cell from
		// the source Vector. Empty cells dropped by tokenizing come back, and the row keeps the
		// source's exact width.
		for(int i=1;i<dacopiare.getRowCount();i++){
			String riga=dacopiare.getRow(i);
			addRow(riga);
			int nuova=dataVector.size()-1;
			Vector celle=(Vector)dacopiare.getDataVector().elementAt(i);
			Vector dati=(Vector)dataVector.elementAt(nuova);
			Vector flag=(Vector)editableVector.elementAt(nuova);
			dati.removeAllElements();
			flag.removeAllElements();
			for(int j=0;j<celle.size();j++){
				dati.addElement(celle.elementAt(j));
				flag.addElement(Boolean.TRUE);
			}
			colCount=Math.max(colCount,celle.size());
			fireTableRowsUpdated(nuova, nuova);
		}
	}
	public Vector getDataVector(){
		return(dataVector);
	}
	
	/**
	 * metodo che controlla se l'Hashtable di parametri ha valore s con colonne uguali. Si utilizza il DB
	 * Ritorna i numeri di riga (come stringhe) che contengono i parametri della HashTable
	 * @return Vector dei numeri di riga, se è null la ricerca non è riuscita
	 */
	
	public Vector columnsContainsVector(Hashtable ht)
	{
		Vector v=new Vector();
		boolean looking=true;
		if(getColumnCount()<=0) return(null);
		if(ht.size()<=0) return(null);

		int mycolumn = -1;
		Hashtable chiavi= new Hashtable();  
		String[] nomi=new String[ht.size()];
		int[] posiz=new int[ht.size()];
		int p=0;
		for (Enumeration n = ht.keys(); n.hasMoreElements();) {
			nomi[p]=(String)n.nextElement();
			posiz[p]=-1;
			for(int i=0;i<getColumnCount();i++)
				if(nomi[p].compareTo(getColumnDB(i))==0)
					posiz[p]=i;
			p++;
		}
		int size=ht.size();
		// prima guardo la prima;
		int primo=0;
		while((primo<size) && (posiz[primo]<0)){
			System.out.println("primo = "+primo);
			primo++;
		}
		if(primo<size && posiz[primo]>=0){
			Object valore = togliSpazi(ht.get(nomi[primo]));
			
			size=size();
			Object prossimo = null;
			boolean trovato=false;
			// Same matching as columnsContains, but it collects every matching row index as a
			// String and returns null, never an empty Vector, when none match.
			for(int indice=0;indice<size;indice++){
				prossimo = togliSpazi((((Vector)dataVector.elementAt(indice)).elementAt(posiz[primo])));
			
				if(prossimo.equals(valore)){
					trovato=true;
					for (int colums=primo+1;(colums<ht.size())&&(trovato);colums++)
						if(posiz[colums]>-1){
							prossimo = togliSpazi((((Vector)dataVector.elementAt(indice)).elementAt(posiz[colums])));
							if(!prossimo.equals(togliSpazi(ht.get(nomi[colums]))))
								trovato=false;
						}
					if(trovato){
						v.add(indice+"");
					}
				}
			}
			if(!v.isEmpty())
				return(v);
			else return(null);
		}else{
			System.out.println("WARNING: nessuna colonna presente!!");
			return(null);
		}
	}

}
