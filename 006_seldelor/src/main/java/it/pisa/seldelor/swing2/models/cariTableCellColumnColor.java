/*
 * Renders a cell as the parent renderer does, then recolors the background of unselected cells
 * from the oggettoColumnColore rules given to setParCellRenderer. Rules run in list order, so the
 * last one that matches sets the color.
 */
package it.pisa.seldelor.swing2.models;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;

public class cariTableCellColumnColor extends cariTableCellRenderer {
	
	private Vector vobjCC=null;
	public void setParCellRenderer(Vector v) {vobjCC=v;} 
	
	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected,hasFocus, row, column);
		setOpaque(true); 
		setText(value == null ? "" : value.toString());
		setForeground(table.getForeground());
		setFont(table.getFont());
		if(!isSelected) {		
			String tipoC=null;
			// The table's model must be a cariStringTableModel, because columns are matched by DB
			// name.
			cariStringTableModel cSTM=(cariStringTableModel) table.getModel();
			String colDB=cSTM.getColumnDB(column);
			String colonneDB=cSTM.getColumnDB();
			if(vobjCC!=null) {
				for(Enumeration en=vobjCC.elements();en.hasMoreElements();) {
					oggettoColumnColore ogg=(oggettoColumnColore) en.nextElement();
					if(ogg.isRiga()) {
						// Checks the rule's column against the joined DB-name string, so a name
						// that is only part of another name also passes.
						if(colonneDB.indexOf(ogg.getColumn())!=-1)
						tipoC=(String)cSTM.getValueAt(row,ogg.getColumn());
						else
						tipoC=null;
					}	
					else
						tipoC=(String)cSTM.getValueAt(row,colDB);
					// A rule with no value colors every cell in the rule's own column; a rule with
					// a value colors any cell whose tested value equals it.
					if(ogg.getValore()==null) {
						if (colDB.equals(ogg.getColumn())) {
							if ((ogg.getValore()==null)||(ogg.getValore().equals(tipoC)))
								coloraGriglia(tipoC,ogg.getColore());
						}
					} else {
						if(ogg.getValore().equals(tipoC))
							coloraGriglia(tipoC,ogg.getColore());
					}
				}
			}
		}
		return this;
	}
	void coloraGriglia(String tipo,Color color) {
		setBackground(color);
	}
}
