/*
 * Renders every table cell with one shared JComboBox, whatever the cell value, row or selection
 * state. The constructor that takes a JCariTable keeps that table and gives the combo box a bold
 * 12-point Dialog font; the no-argument constructor leaves the default font.
 */
package it.pisa.seldelor.swing2.models;

import it.pisa.seldelor.swing2.JCariTable;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class comboBoxTableCellRenderer extends DefaultTableCellRenderer {
  JCariTable        JCariTableM = new JCariTable();
  JComboBox jcb = new JComboBox();

  public comboBoxTableCellRenderer() {
    super();
  }
  
  public comboBoxTableCellRenderer(JCariTable JCariTableM) {
    super();
    this.JCariTableM = JCariTableM;

    jcb.setFont(new Font("Dialog", 1, 12));
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    if (value != null) value.toString().trim();
    return jcb;
  }
}
