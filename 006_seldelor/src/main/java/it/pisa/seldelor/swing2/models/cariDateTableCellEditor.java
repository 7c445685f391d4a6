/*
 * Edits a table cell through a date text field: the cell's String is copied into the field when
 * editing starts, and when editing stops the field's date completion runs and its text is
 * returned. Focus events put the caret at the start on entry and copy the text on exit.
 */
package it.pisa.seldelor.swing2.models;

import it.pisa.seldelor.swing2.JCariDateTextField;
import it.pisa.seldelor.swing2.JCariTable;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class cariDateTableCellEditor extends AbstractCellEditor  implements TableCellEditor, FocusListener {

	JCariTable JCariTableM = new JCariTable();
	JCariDateTextField jcb;
	String data;

 public cariDateTableCellEditor(){
 }
 public cariDateTableCellEditor(JCariDateTextField jcb) {
	 this.jcb = jcb;
	 // Gestione del focus sulla sorgente
		jcb.addFocusListener(this);

 }


 public void focusGained(FocusEvent e) {
		jcb.setCaretPosition(0);
 }
 public void gotFocus(FocusEvent  e)
	{
		jcb.setCaretPosition(10);
	    jcb.moveCaretPosition(0);
 }

 public void focusLost(FocusEvent e) {
	 data=jcb.getText();
 }




 /*Must Override */
 public Object getCellEditorValue() {
	// Completion runs before the text is read, so the returned value is what the field holds
	// afterwards.
	jcb.terminaData();
	data = jcb.getText();  // Scrivo nella cella della tabella il valore trasformato
	return data;
 }
 /*must Override */
 public Component getTableCellEditorComponent(JTable tab, Object value,
                                              boolean isSelected,
                                              int row,
                                              int column) {
  data = (String)value;
  jcb.setText(data);
  return jcb;
 }


}
