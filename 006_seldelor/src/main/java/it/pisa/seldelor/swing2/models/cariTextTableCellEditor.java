/*
 * Edits a table cell through a supplied JCariTextField. The cell's String value is loaded into the
 * field, and the caret goes to the start when the field gains focus. When the table asks for the
 * value, the edited text is read back from the field.
 */
package it.pisa.seldelor.swing2.models;

import it.pisa.seldelor.swing2.JCariTable;
import it.pisa.seldelor.swing2.JCariTextField;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class cariTextTableCellEditor extends AbstractCellEditor implements TableCellEditor ,FocusListener{
	
	JCariTable JCariTableM=new JCariTable();
	JCariTextField jcb;
	String valoreNumero;
	
	/**
	 * Leaves the field unset; editing needs the constructor that takes a field.
	 */
	public cariTextTableCellEditor(){}
	public cariTextTableCellEditor(JCariTextField jcb){
		this.jcb=jcb;
		jcb.addFocusListener(this);
	}
	
	public void focusGained(FocusEvent e)
	{
		jcb.setCaretPosition(0);
	}
	public void gotFocus(FocusEvent e)	{
		jcb.setCaretPosition(10);
		jcb.moveCaretPosition(0);
	}
	
	public void focusLost(FocusEvent e){ valoreNumero=jcb.getText();}
	
	
	public Object getCellEditorValue() { 
		valoreNumero=jcb.getText();
		return valoreNumero;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected, int row, int column) {
		// The cell value must be a String or null because of this cast.
		valoreNumero=(String)value;
		jcb.setText(valoreNumero);
		return jcb;
	}
}
