/*
 * Edits a table cell through a combo box: the cell's String value is loaded into the combo when
 * editing starts, and the combo's current value is handed back when editing stops.
 */
package it.pisa.seldelor.swing2.models;

import it.pisa.seldelor.swing2.JCariComboBox;
import it.pisa.seldelor.swing2.JCariTable;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class cariComboBoxTableCellEditor extends AbstractCellEditor  implements TableCellEditor {

	JCariTable JCariTableM = new JCariTable();
	JCariComboBox jcb;
	String data;

 /**
  * Leaves the combo null, so both editor methods need the combo-taking constructor.
  */
 public cariComboBoxTableCellEditor(){
 }
 public cariComboBoxTableCellEditor(JCariComboBox jcb) {
	 this.jcb = jcb;
 }

 /*Must Override */
 public Object getCellEditorValue() {
  data = jcb.getMyvalue();
	return data;
 }
 /*must Override */
 public Component getTableCellEditorComponent(JTable tab, Object value,
                                              boolean isSelected,
                                              int row,
                                              int column) {
  data = (String)value;
  jcb.setMyvalue(data);
  return jcb;
 }


}
