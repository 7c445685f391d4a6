package it.pisa.seldelor.swing2.models;

import it.pisa.seldelor.swing2.JCariCheckBox;
import it.pisa.seldelor.swing2.JCariDateTextField;
import it.pisa.seldelor.swing2.JCariHourTextField;
import it.pisa.seldelor.swing2.cariCurrencyTextField;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Table model that keeps each row as a Vector of cells, with a parallel Vector of Boolean edit
 * flags per row. Each column also has a header, a db name and a class prototype.
 */
public class cariObjectTableModel extends cariStringTableModel implements Serializable{
	/**
	 * Classe design to simulate the DefaultTableModel for objects
	 */
	
	//metodi pubblici get e set
	public String getPrimaryKey(){
		return this.primaryKey;
	}
	public void setPrimaryKey(String pk){
		this.primaryKey = pk;
	}
	/**
	 * StringTokenizer treats each character of the separator as a delimiter, so "##" splits the
	 * same way as "#". A '#' inside a value also splits it, and runs of separators collapse, so an
	 * empty field disappears instead of giving an empty cell.
	 */
	private String separator = "##";
	private String primaryKey = "";
	
	public String getSeparator(){
		return this.separator;
	}
	public void setSeparator(String separatore){
		this.separator = separatore;
	}
	
	
	
	//Attributi necessari alla gestione
	protected int colCount = 0;
	protected Vector dataVector = new Vector();
	protected Vector classVector = new Vector();
	protected Vector editableVector = new Vector();
	protected Vector headerVector = new Vector();
	protected Vector dbVector = new Vector();
	protected boolean editable = false;
	
	
	//*************** METODI SIMULA DEFAULTTABLEMODEL
	
	public int getRowCount() {
	return dataVector.size();
	}
	/**
	* @return the number of columns in the model. A
	* <B>JTable</B> uses this method to determine how many columns it
	* should create and display by default.
	*
	* @see #getRowCount
	*
	*/
	public int getColumnCount() {
	return colCount;
	}
	
	
	/**
	* Returns the header of the given column.
	*
	* @param column the column being queried
	* @return the header string of <B>column</B>
	*/
	public String getColumnName(int column) {
	return (String)headerVector.elementAt(column);
	}
	
	//metodi post simula DefaultTableModel
	public Object getValueAt(int row, String columnName){
		int pos = getColumnLocationByName(columnName);
		if (pos >=0){
			return ((Vector)dataVector.elementAt(row)).elementAt(pos);
		}else{
			return null;
		}
	}
	public String getColumnDB(int column){
		return (String)dbVector.elementAt(column);
	}
	
	/**
	* Returns the class of the value in the first row of the column.
	* This is used by the <B>JTable</B> to set up a
	* default renderer and editor for the column.
	*
	* @param columnIndex the index of the column
	* @return the class of the first cell value of the column
	*/
	public Class getColumnClass(int columnIndex) {
		// The class comes from the value in row 0, so the model needs at least one row.
		// caricaItems and caricaItemsClass leave a placeholder row for this.
		return getValueAt(0, columnIndex).getClass();
	}
	/**
	 * qui modifico per non farmi restituire la classe ma un'oggetto di quella classe
	 * par.: int columnIndex
	 * ret.: Object come per elementAt della singola riga
	 */
	public Object getColumnClassObject(int columnIndex){
		return classVector.elementAt(columnIndex);
	}
	
	/**
	 * Matches db names exactly, not the displayed headers. An unknown name prints a message and
	 * returns -1.
	 */
	public int getColumnLocationByName(String columnName){
		for(int i = 0; i < getColumnCount();i++){
			if (getColumnDB(i).compareTo(columnName) == 0){
				return i;
			}
		}
		System.out.println("cariObjectTableModel - getColumnLocation: Impossibile trovare la colonna '"+columnName+"'");
		return -1;
	}
	
	/**
	* Returns the value for the cell at <B>columnIndex</B> and
	* <B>rowIndex</B>.
	*
	* @param row the row whose value is to be queried
	* @param column the column whose value is to be queried
	* @return the value Object at the specified cell
	*/
	public Object getValueAt(int row, int column) {
	return ((Vector)dataVector.elementAt(row)).elementAt(column);
	}
	/**
	* Sets the object value for the cell at <B>columnIndex</B> and
	* <B>rowIndex</B>. <B>aValue</B> is the new value. This method
	* will generate a <B>tableChanged</B> notification.
	*
	* @param aValue the new value
	* @param row the row whose value is to be changed
	* @param column the column whose value is to be changed
	* @see #getValueAt
	* @see #isCellEditable
	*/
	public void setValueAt(Object aValue, int row, int column) {
	((Vector)dataVector.elementAt(row)).setElementAt(aValue,column);
	((Vector)editableVector.elementAt(row)).setElementAt(Boolean.TRUE,column);
	fireTableCellUpdated(row, column);
	}
	
	/**
	 * Sets whether the given cell can be edited.
	 */
	public void setCellEditable(int rowIndex, int columnIndex, boolean f) {
		Vector data = (Vector)editableVector.elementAt(rowIndex);
		data.setElementAt(new Boolean(f),columnIndex);
	}
	
	/**
	* Returns false if the table is not editable, otherwise the
	* editable flag stored for the cell.
	*
	* @param rowIndex the row whose value is to be queried
	* @param columnIndex the column whose value is to be queried
	* @see #getValueAt
	* @see #setValueAt
	*/
	public boolean isCellEditable(int rowIndex, int columnIndex) {
	// The model-wide flag overrides every per-cell flag. Per-cell flags start FALSE for String
	// columns and TRUE for typed columns in setItemAt.
	if (!editable){
		return false;
	}else{
		Vector data = (Vector)editableVector.elementAt(rowIndex);
		return ((Boolean)data.elementAt(columnIndex)).booleanValue();
	}
	}
	
	/**
	* Returns every row as a string of its values joined by the separator.
	*/
	public String[] getItems() {
		return getItems(separator);
	}
	
	public String[] getItems(String appendChar) {
		int rowCount = dataVector.size();
		String[] items = new String[rowCount];
		for (int i = 0; i<rowCount; i++) {
			StringBuffer row = new StringBuffer();
			for (int j = 0; j<colCount; j++) {
				row.append(((Vector)dataVector.elementAt(i)).elementAt(j));
				row.append(appendChar);
			}
			// Drops the trailing separator after the last cell.
			if (row.length() > 0) {
				row.setLength(row.length()-appendChar.length());
			}
			items[i]=row.toString();
		}
		
		return items;
	}
	
	/**
	* Replaces the current rows with the given separator delimited rows
	* and notifies listeners that the table structure changed.
	* Shorter rows are padded with empty cells.
	*
	* @param newItems the new rows
	*/
	public void setItems(String[] newItems) {
		setItems(newItems, separator);
	}
	
	public void setItems(String[] newItems, String sepChar) {
		// Resetting colCount lets the new rows alone decide the table width.
		colCount = 0;
		dataVector.setSize(0);
		editableVector.setSize(0);
		
		for (int i=0; i<newItems.length; i++) {
			setItemAt(newItems[i],i,false, sepChar);
		}
		// Normalize so that each row is the same length
		int rowCount = dataVector.size();
		// Rows shorter than the widest row are padded with empty strings, so every row can be read
		// up to colCount.
		for (int k=0; k<rowCount; k++) {
			int rowWidth = ((Vector)dataVector.elementAt(k)).size();
			if (rowWidth < colCount) {
				//se i numeri non coincidono allora devo aggiungere delle celle vuote
				int padding = colCount - rowWidth;
				for (int l=0; l<padding; l++) {
					((Vector)dataVector.elementAt(k)).addElement("");
					((Vector)editableVector.elementAt(k)).addElement(Boolean.FALSE);
				}
			}
		}
		
		// A structure event is used because the column count may have changed, and JTable must
		// rebuild its columns.
		fireTableStructureChanged();
	}
	
	public void setItemAt(String item, int row, boolean notifyOfChange) {
		setItemAt(item, row, notifyOfChange, separator);
	}
	
	/**
	 * Inserts a new empty row into both dataVector and editableVector at the given index, so cell
	 * values and their edit flags stay aligned row by row. Every token is trimmed, and the class
	 * prototype at the same position in classVector decides how the token is stored.
	 */
	public void setItemAt(String item, int row, boolean notifyOfChange, String sepChar) {
		dataVector.insertElementAt(new Vector(),row);
		editableVector.insertElementAt(new Vector(),row);
		// Create tokenizer
		
		StringTokenizer newRow = new StringTokenizer(item, sepChar);
		// Adjust columns to widest row
		colCount = Math.max(colCount, newRow.countTokens());
		// Add items found
		int numCol = 0;
		while (newRow.hasMoreTokens()) {
			//creazione delle check box e cose simili
			String rowItem = newRow.nextToken();
			
			rowItem = rowItem.trim();
			
			Object oj = "";
			int k = classVector.size();
			
			
			
			// With no column classes set, every cell is stored as a read-only String. Once classes
			// are set, classVector must have an entry for every token position, or elementAt
			// throws ArrayIndexOutOfBoundsException.
			if (k!=0){
				oj = classVector.elementAt(numCol);
			}
			
			if (oj instanceof String){
				((Vector)dataVector.elementAt(row)).addElement(rowItem);
				((Vector)editableVector.elementAt(row)).addElement(Boolean.FALSE);
			}else if (oj instanceof JCariCheckBox){
				boolean val;
				// Only "true" or "S" give a checked box. Any other text, including an empty one,
				// gives Boolean false.
				val = (rowItem.equals("true") || rowItem.equals("S"));
				((Vector)dataVector.elementAt(row)).addElement(new Boolean(val));
				((Vector)editableVector.elementAt(row)).addElement(Boolean.TRUE);
			}else if (oj instanceof JCariDateTextField){
				if (rowItem.equals("")){
					rowItem = "__/__/____";
				}
				((Vector)dataVector.elementAt(row)).addElement(rowItem);
				((Vector)editableVector.elementAt(row)).addElement(Boolean.TRUE);
			}else if (oj instanceof cariCurrencyTextField){
				if (rowItem.equals("")){
					rowItem = "0";
				}
				((Vector)dataVector.elementAt(row)).addElement(rowItem);
				((Vector)editableVector.elementAt(row)).addElement(Boolean.TRUE);
			}else if (oj instanceof JComboBox){
				String valC = "";
				
				if (rowItem.equals("")){
					valC = "0";
				}else{
					valC = rowItem;
				}
				((Vector)dataVector.elementAt(row)).addElement(valC);
				((Vector)editableVector.elementAt(row)).addElement(Boolean.TRUE);
			}else if (oj instanceof JCariHourTextField){
				String valC = "";
				
				if (rowItem.trim().equals("")){
					valC = "00:00";
				}else{
					valC = rowItem;
				}
				((Vector)dataVector.elementAt(row)).addElement(valC);
				((Vector)editableVector.elementAt(row)).addElement(Boolean.TRUE);
			}
			
			numCol++;
			
			// Header and db name lists grow with a placeholder for every new column, so
			// getColumnName and getColumnDB always have an entry up to the widest row.
			int rowWidth = ((Vector)dataVector.elementAt(row)).size();
			if (rowWidth > headerVector.size()) {
				headerVector.addElement(" ");
				dbVector.addElement("");
			}
		}
		
		if (notifyOfChange) fireTableDataChanged();
	}
	
	/**
	* Returns the column headers joined by the separator.
	* <P>
	* <B>Note</B> refer to setItems for description of parsing conventions
	*/
	public String getColumnHeaders() {
		return getColumnHeaders(separator);
	}
	
	public String getColumnHeaders(String sepChar) {
		StringBuffer colHeaders = new StringBuffer();
		
		for (int j = 0;j<colCount;j++) {
			colHeaders.append((String)headerVector.elementAt(j));
			colHeaders.append(sepChar);
		}
		
		if (colHeaders.length() > 0) {
			// The length check keeps an empty header list from trying a negative length.
			colHeaders.setLength(colHeaders.length()-sepChar.length());
		}
		
		return colHeaders.toString();
	}
	public String getColumnDB() {
		return getColumnDB(separator);
	}
	public String getColumnDB(String sepChar) {
		StringBuffer colHeaders = new StringBuffer();
		for (int j = 0;j<colCount;j++) {
			colHeaders.append((String)dbVector.elementAt(j));
			colHeaders.append(sepChar);
		}
		
		if (colHeaders.length() > 0) {
			colHeaders.setLength(colHeaders.length()-sepChar.length());
		}
		
		return colHeaders.toString();
	}
	
	/**
	* Sets the column headers whose names are defined in the separator delimited
	* string <CODE>newHeaders</CODE>.
	* <P>
	* <B>Note</B> refer to setItems for description of parsing conventions
	*/
	public void setColumnHeaders(String newHeaders) {
		setColumnHeaders(newHeaders,separator);
	}
	
	/**
	 * Replaces the per-column prototypes. setItemAt only checks each prototype's type (String,
	 * JCariCheckBox, JCariDateTextField, cariCurrencyTextField, JComboBox, JCariHourTextField),
	 * not its state.
	 */
	public void setColumnClass(Object[] newClass){
		classVector = new Vector();
		int j = 0;
		int numClass = newClass.length;
		for (j = 0;j<numClass;j++) {
			classVector.addElement(newClass[j]);
		}
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	public void setColumnHeaders(String newHeaders, String sepChar) {
		headerVector = new Vector();
		
		StringTokenizer headers =
		new StringTokenizer(newHeaders,sepChar);
		int j = 0;
		int newHeadersWidth = headers.countTokens();
		// The list is sized to the larger of the token count and colCount. Missing headers become
		// " ", and headers beyond colCount are kept but not returned by getColumnHeaders.
		for (j = 0;j<Math.max(newHeadersWidth, colCount);j++) {
			if (headers.hasMoreTokens()) {
				headerVector.addElement(headers.nextToken());
			} else {
				headerVector.addElement(" ");
			}
		}
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	public void setColumnDB(String newHeaders) {
		setColumnDB(newHeaders,separator);
	}

	public void setColumnDB(String newHeaders, String sepChar) {
		dbVector = new Vector();
		
		StringTokenizer headers =  new StringTokenizer(newHeaders,sepChar);
		int j = 0;
		int newHeadersWidth = headers.countTokens();
		// Missing db names are filled with " ", which never matches a real name in
		// getColumnLocationByName.
		for (j = 0;j<Math.max(newHeadersWidth, colCount);j++) {
			if (headers.hasMoreTokens()) {
				dbVector.addElement(headers.nextToken());
			} else {
				dbVector.addElement(" ");
			}
		}
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	
	
	public boolean isEditable() {
		return editable;
	}
	
	/**
	* Turns on/off table editing.
	*
	* @param isEditable set true to edit table values
	* @see #isEditable
	*/
	public void setEditable(boolean isEditable) {
		editable = isEditable;
	}
	
	/**
	* Returns the values of the specified row joined by the separator;
	* empty values are written as a single blank.
	*
	* @param row the row whose value is to be queried
	*/
	public String getRow(int row) {
		return getRow(row,separator);
	}
	
	public String getRow(int row, String appendChar) {
		StringBuffer buf = new StringBuffer();
		Enumeration e = elements(row);
		while (e.hasMoreElements()) {
			Object elem =e.nextElement();
			String w = elem +"";
			// An empty value is written as a single blank, so re-parsing the row with
			// StringTokenizer keeps the column. "a####c" would lose the middle cell, while "a##
			// ##c" keeps it.
			if (w.equals("")){
				w = " ";
			}
			buf.append(w);
			buf.append(appendChar);
		}
		if (buf.length() > 0) {
			buf.setLength(buf.length()-appendChar.length());
		}
		return buf.toString();
	}
	
	/**
	* Adds a separator delimited row to the end of the table.
	*
	* @param data the String containing row to be added
	* @see #setItems
	*/
	public void addRow(String data) {
		insertRowAt(data,dataVector.size());
	}
	
	/**
	* Inserts a separator delimited row at the specified index in the table.
	*
	* @param data String containing row to be added
	* @param row index to insert row
	* @throws <B>NullPointerException</B> if <B>data</B>
	* is null
	* @see #setItems
	*/
	public void insertRowAt(String data, int row) {
		setItemAt(data,row,false);
		// setItemAt is called without notification, so exactly one rows-inserted event is fired.
		fireTableRowsInserted(row,row);
	}
	
	/**
	* Removes the row at the specified index.
	*/
	public void removeRow(int row) {
		dataVector.removeElementAt(row);
		editableVector.removeElementAt(row);
		fireTableRowsDeleted(row,row);
	}
	
	//************
	
	/**
	* Returns the number of rows.
	*/
	public int getNumRows() {
		return dataVector.size();
	}
	/**
	* Return the element at index.
	*
	* @param col column of element to retrieve
	* @param row row of element to retrieve
	* @see #setElementAt
	*/
	public Object getElementAt(int row, int col) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.elementAt(col);
	}
	/**
	 * An unknown name gives -1, which makes elementAt throw ArrayIndexOutOfBoundsException instead
	 * of returning null.
	 */
	public Object getElementAt(int row, String colName) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.elementAt(getColumnLocationByName(colName));
	}
	/**
	* Copies components into the specified Object[][].
	*
	* @param anArray Object[][] of components
	*/
	public void copyInto(Object anArray[][]) {
		for (int i = 0; i<anArray.length; i++) {
			for (int j = 0; j<anArray[i].length; j++) {
				anArray[i][j] = elementAt(i,j);
			}
		}
	}
	public void copyInto(cariObjectTableModel nuova){
		for (int i = 0;i <dataVector.size();i++){
			
		}
	}
	
	/**
	* Trims the vector of row to be the receiver's current size.
	*
	* @param row row to trim excess capacity from
	*/
	public void trimToSize(int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		data.trimToSize();
	}
	/**
	* Ensures that the row specified can hold minCapacity components.
	*
	* @param minCapacity minimum capacity the row will hold
	* @param row row whose capacity is ensured
	* @see #capacity
	*/
	public void ensureCapacity(int minCapacity, int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		data.ensureCapacity(minCapacity);
	}
	/**
	* Sets the size of the row to newSize. If the current size of the row
	* is greater than newSize, the components beyond the index newSize-1
	* are discarded. If newSize is greater than the current size of the row
	* the new components are set to null.
	*
	* @param newSize new size of the row
	* @param row row to resize
	*/
	public void setSize(int newSize, int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		int oldSize = data.size();
		data.setSize(newSize);
		// Listeners are notified only when the size actually changed. New cells are null.
		if (oldSize != newSize) fireTableRowsUpdated(row,row);
	}
	/**
	* Returns the current receiver's vector of row capacity.
	*
	* @param row vector of row to determine capacities
	* @return current component capacity
	* @see #trimToSize
	*/
	public int capacity(int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.capacity();
	}
	/**
	* Returns the receiver's row count.
	*/
	public int size() {
		return dataVector.size();
	}
	/**
	* Returns the specified rows size.
	*
	* @param row vector of row to return size
	* @return receiver's size of row
	*/
	public int size(int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.size();
	}
	/**
	* Returns true if the specified row size is zero; otherwise, returns false.
	*
	* @param row vector of row to return size
	*/
	public boolean isEmpty(int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.isEmpty();
	}
	
	/**
	* Returns an enumeration of the receiver's specified row.
	*
	* @param row vector of row to return
	*/
	public Enumeration elements(int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.elements();
	}
	/**
	* Returns true if the specified object is contained in the specified row; otherwise,
	* returns false.
	*
	* @param elem element to search for
	* @param row row to search
	*/
	public boolean rowContains(Object elem, int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.contains(elem);
	}
	
	// Trims the value when it is a String, otherwise returns it unchanged
	private Object togliSpazi(Object tmp){
		// Only an exact java.lang.String is trimmed; other values are returned as they are.
		if (tmp.getClass().getName().compareTo ("java.lang.String") ==0){
			String str = (String)tmp;
			return str.trim();
		}else{
			return tmp;
		}
	}
	/**
	* Returns the index of the first row whose values match the hashtable, keyed by the db column names.
	* Keys that do not name a column are skipped.
	*
	* @param ht:Hastable element to search for
	* @return <b>i</b>: the index of the
	* first matching row;
	* returns -1 if no row matches or no key names a column.<br>
	*
	* @see #getColumnLocationByName(String)
	*/
	public int columnsContains(Hashtable ht){
		// Looks a row up by db column name and value pairs. The first key that names a column
		// drives the scan over all rows, and the remaining mapped keys must also match.
		int i = 0;
		boolean looking = true;
		if (getColumnCount() <=0){
			return -1;
		}else{
			if (ht.size() <=0){
				return -1;
			}else{
				int mycolumn = -1;
				Hashtable colIndex = new Hashtable();
				Enumeration n = null;
				String []nomi = new String[ht.size()];
				int []posiz = new int[ht.size()];
				n = ht.keys();
				int p = 0;
				//controllo quali siano le posizioni delle colonne che gli servono
				while (n.hasMoreElements()){
					nomi[p] = (String)n.nextElement();
					posiz[p] = -1;
					// The loop does not stop at the first match, so if two columns share a db
					// name, the last one is used.
					for (i = 0;i < getColumnCount();i++){
						if (nomi[p].compareTo(getColumnDB(i)) ==0){
							posiz[p] = i;
						}
					}
					p++;
				}
				//ora mi devo andare a cercare la prima colonna che sia valida
				int primo = 0;
				int size = ht.size();
				// Skips keys that name no column. The Hashtable key order is unspecified, so which
				// key drives the row scan can vary, but every matched key is still compared.
				while (primo < size && posiz[primo] < 0){
					System.out.println("primo = " +primo);
					primo++;
				}
				if ((primo < size)&&(posiz[primo] >= 0)){
					//ok ho una colonna valida
					Object valore = togliSpazi(ht.get(nomi[primo]));
					size = size();
					Object prossimo = null;
					for (int indice = 0; indice <size;indice++){
						prossimo = togliSpazi(((Vector)dataVector.elementAt(indice)).elementAt(posiz[primo]));
						// Both sides are trimmed when they are Strings, so " 5 " in the table
						// matches "5" in the map. A Boolean cell never equals a String value.
						if (prossimo.equals(valore)){
							//Devo cercare ora gli altri valori
							boolean trovato = true;
							// Only keys after primo need checking, because every key before primo
							// was already found to name no column.
							for (int colums = primo+1;colums < ht.size() && trovato;colums++){
								if (posiz[colums] > -1){
									prossimo = togliSpazi(((Vector)dataVector.elementAt(indice)).elementAt(posiz[colums]));
									if (!prossimo.equals(togliSpazi(ht.get(nomi[colums])))){
										trovato = false;
									}
								}
							}
							if (trovato){
								return indice;
							}
						}
					}
					return -1;
				}else{
					System.out.println("WARNING: nessuna colonna presente!!");
					return -1;
				}
			}
		}
	}
	
	/**
	* Returns <b>true</b> if the specified object is in the given column of any row;
	* otherwise, returns <b>false</b>.
	*
	* @param elem element to search for
	* @param col column to search
	*/
	public boolean columnContains(Object elem, int col) {
		int size = size();
		for (int i = 0; i<size; i++) {
			if (((Vector)dataVector.elementAt(i)).elementAt(col).equals(elem)) {
				return true;
			}
		}
		return false;
	}
	/**
	* Searches for the first occurrence of the given argument in the
	* specified row, testing for equality using the <code>equals</code>
	* method.
	*
	* @param elem element to search for
	* @param row row to search
	* @return the index of the first occurrence of the argument in the row;
	* returns -1 if the argument is not found<br>
	* @see #equals
	*/
	public int indexOf(Object elem, int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.indexOf(elem);
	}
	
	/**
	* Searches for the given object in the row, starting at the specified column.
	*
	* @param elem element to search for
	* @param row row to search
	* @param col column to start searching from
	* @return the index of the first occurrence of the object argument in
	* the row at position col or later; returns -1 if
	* the object is not found.<br>
	* @see #equals
	*/
	public int indexOf(Object elem, int row, int col) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.indexOf(elem, col);
	}
	/**
	* Returns the index of the last occurrence of the specified object in
	* the specified row.
	*
	* @param elem element to search for
	* @param row row to search
	* @return the index of the last occurrence of the argument in the row;
	* returns -1 if the object is not found<br>
	*/
	public int lastIndexOf(Object elem, int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.lastIndexOf(elem);
	}
	
	/**
	* Searches backwards for the specified object, starting from the specified
	* column, and returns an index to it.
	*
	* @param elem element to search for
	* @param row row to search
	* @param col column to start searching from
	* @return the index of the last occurrence of the object argument in
	* the row at position not greater than col.<BR>
	*/
	public int lastIndexOf(Object elem, int row, int col) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.lastIndexOf(elem, col);
	}
	/**
	* Returns the component at the specified row and column.
	*/
	public Object elementAt(int row, int col) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.elementAt(col);
	}
	
	
	public Object firstElement(int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.firstElement();
	}
	
	public Object lastElement(int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		return data.lastElement();
	}
	/**
	* Replaces the element at the specified row and column with the specified object.
	*
	* @param obj what the component is to be replaced with
	* @param row row of the element
	* @param col column of the element
	*/
	public void setElementAt(Object obj, int row, int col) {
		Vector data = (Vector)dataVector.elementAt(row);
		data.setElementAt(obj,col);
		fireTableRowsUpdated(row,row);
	}
	
	/**
	* Removes the element at the specified column in the specified row.
	*
	* @param row row of the element
	* @param col column of the element
	*/
	public void removeElementAt(int row, int col) {
		Vector data = (Vector)dataVector.elementAt(row);
		data.removeElementAt(col);
		fireTableRowsUpdated(row,row);
	}
	/**
	* Inserts an element into the specified row at the given column.
	*
	* @param obj element to insert
	* @param row row to insert into
	* @param col column to insert at
	*/
	public void insertElementAt(Object obj, int row, int col) {
		Vector data = (Vector)dataVector.elementAt(row);
		data.insertElementAt(obj, col);
		fireTableRowsUpdated(row,row);
	}
	/**
	* Adds the specified component to the end of the specified row,
	* increasing its size by one.
	*
	* @param obj element to add
	* @param row row to add to
	* @see #setElementAt
	*/
	public void addElement(Object obj, int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		data.addElement(obj);
		fireTableRowsUpdated(row,row);
	}
	
	public boolean removeElement(Object obj, int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		boolean rv = data.removeElement(obj);
		// Fires only when an element was really removed.
		if (rv) fireTableRowsUpdated(row,row);
		return rv;
	}
	/**
	* Deletes all components from specified row.
	*/
	public void removeAllElements(int row) {
		Vector data = (Vector)dataVector.elementAt(row);
		data.removeAllElements();
		fireTableRowsUpdated(row,row);
	}
	
	
	/**
	* Copia intestazioni e righe del model passato in questo model.
	*/
	public void CopiaModel(cariObjectTableModel dacopiare,int colcount) {
		
		String titoli = dacopiare.getColumnHeaders("##");
		String temp = " ";
		// Builds a blank row with colcount cells, for example colcount 3 gives " ## ## ". This
		// lets setItems create the columns before the real values are written.
		for (int j = 1; j<colcount;j++) {
			if (j == 1) {
				temp = " ## ";
			} else {
				temp += "##"+" ";
			}
		}
		setColumnHeaders(titoli,"##");
		String [] tempString = new String[1];
		tempString[0] = temp;
		setItems(tempString);
		//le seguenti righe servono ad assegnare i valori della prima riga
		for (int f = 0; f<colcount;f++) {
			// The first row is copied cell by cell with a String cast, so a non-String value in
			// row 0 of the source throws ClassCastException. The copied cells also become
			// editable.
			setValueAt((String)dacopiare.getValueAt(0, f), 0, f);
		}
		
		for (int i = 1; i<dacopiare.getRowCount();i++) {
			// Later rows go through getRow and addRow, so they are re-parsed with this model's
			// separator and column classes.
			String riga = dacopiare.getRow(i);
			addRow(riga);
		}
	}
	
	public Vector getDataVector(){
		return dataVector;
	}
	
	/**
	* L'oggetto noi lo carichiamo in questo modo
	* 1) devo impostare le colonne con i relativi nomi cioè colonne db che li mappano all'interno dell'sql di interrogazione
	* 2) devo impostare il primo settaggio degli items
	* questo implementa la classe object che la cariStringModel non implementa.
	* @param item (String) separator delimited column line representing column names
	*/
	public void caricaItems(String item){
		// Loads the db names first, then a single placeholder row with one blank per name, so
		// colCount matches the names. For example, "A##B##C" builds " ## ## ", which is three
		// cells.
		setColumnDB(item);
		String sep = separator;
		String str = " ";
		// Create tokenizer
		StringTokenizer newRow = new StringTokenizer(item,sep);
		int col = newRow.countTokens();
		for (int i = 1; i < col;i++){
			str += sep + " ";
		}
		String[] array = new String[1];
		array[0] = str;
		setItems(array);
	}
	/**
	* L'oggetto noi lo carichiamo in questo modo
	* 1) devo impostare le classi sulle colonne
	* 2) devo impostare il primo settaggio degli items che rispecchi le classi settate
	* questo implementa la classe object che la cariStringModel non implementa.
	* @param hClass (Hashtable) chiave: nome della colonna db, valore: l'oggetto che rappresenta la classe della colonna
	* @use: questo metodo presuppone che siano gia state inserite le colonne con relativi nomi
	*/
	public void caricaColumnClass(Hashtable hClass){
		// Columns missing from the map get a String prototype, so they load as plain read-only
		// text.
		Object oj = " ";
		Object[] array = new Object[getColumnCount()];
		String key = "";
		for (int i = 0; i < array.length;i++){
			key = getColumnDB(i);
			if (hClass.containsKey(key)){
				array[i] = hClass.get(key);
			}else{
				array[i] = oj;
			}
		}
		setColumnClass(array);
		caricaItemsClass();
	}
	/**
	* funzione privata utilizzata per inizializzare gli items in funzione della classe dell'oggetto
	*/
	private void caricaItemsClass(){
		Object sep = "##";
		String str = "";
		int col = getColumnCount();
		Object o_class ;
		for (int i = 0;i <col;i++){
			o_class = getColumnClassObject(i);
			if (i >0){
				str += sep;
			}
			if (o_class instanceof JCariCheckBox){
				str += "true";
			}
			if (o_class instanceof JCariDateTextField){
				str += "__/__/____";
			}
			if (o_class instanceof cariCurrencyTextField){
				str += "0.0";
			}else{
				str += " ";
			}
		}
		String[] items = new String[1];
		items[0] = str;
		setItems(items);
	}
	
}
