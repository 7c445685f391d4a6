/*
 * Edits a table cell through a currency text field: editing starts by copying the cell's String
 * into the field, and stopping runs the field's value check and returns the resulting text. Focus
 * events move the caret to the start on entry and copy the text on exit; only the constructor that
 * takes a field registers that focus handling.
 */
package it.pisa.seldelor.swing2.models;

import it.pisa.seldelor.swing2.JCariTable;
import it.pisa.seldelor.swing2.cariCurrencyTextField;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class cariCurrencyTableCellEditor extends AbstractCellEditor  implements TableCellEditor, FocusListener {

	JCariTable JCariTableM = new JCariTable();
	cariCurrencyTextField jcb;
	String valoreNumero;

 public cariCurrencyTableCellEditor(){
 }
 public cariCurrencyTableCellEditor(cariCurrencyTextField jcb) {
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
	 valoreNumero=jcb.getText();
 }




 /*Must Override */
 public Object getCellEditorValue() {
	// The check runs before the text is read, so the cell receives the text as the field holds it
	// after checking.
	jcb.controlloValore();
	valoreNumero = jcb.getText();  // Scrivo nella cella della tabella il valore trasformato
	return valoreNumero;
 }
 /*must Override */
 public Component getTableCellEditorComponent(JTable tab, Object value,
                                              boolean isSelected,
                                              int row,
                                              int column) {
  valoreNumero = (String)value;
  jcb.setText(valoreNumero);
  return jcb;
 }


}
