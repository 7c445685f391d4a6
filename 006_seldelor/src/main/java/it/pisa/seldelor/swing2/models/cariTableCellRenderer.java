/*
 * Paints cells as opaque labels with colors chosen in layers. Foreground comes from foreColor or
 * the table. Selected cells take selColor or the table's selection color; other cells take an
 * even/odd row scheme or a single color. When enabled, a per-column color map overrides the
 * background last, selected cells included.
 */
package it.pisa.seldelor.swing2.models;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class cariTableCellRenderer extends DefaultTableCellRenderer {

	private boolean alternato = false;
	private Color backColorPari = null,backColorDisp=null,backColor = null, foreColor = null,selColor = null;
	private Hashtable hColColor=new Hashtable();
	private boolean columnColor = false;
	public cariTableCellRenderer(){}
	public cariTableCellRenderer(boolean b){ this(); alternato = b;}
 	
	public void setAlternato(boolean b) {alternato = b;}
	public void setColumnColor(boolean b) {columnColor = b;}
	public void setHashColumnColor(Hashtable h) {hColColor=h;}
	public boolean getAlternato() {return alternato;}
	
	public void setBackColorPari(Color colore) {backColorPari = colore;}
	public void setBackColorDisp(Color colore) {backColorDisp = colore;}
	
	public void setBackColor(Color colore) {backColor = colore;}
	public void setForeColor(Color colore) {foreColor = colore;}
	public void setSelColor(Color colore) {selColor = colore;}

	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
		setOpaque(true);
		setText(value == null ? "" : value.toString());
		setFont(table.getFont());
		if(foreColor == null) setForeground(table.getForeground());
		else setForeground(foreColor);
		if(isSelected){
			if(selColor == null) setBackground(table.getSelectionBackground());
			else setBackground(selColor);
		}else{
			if(alternato){
				// Rows count from zero, so rows 0 and 4 use backColorPari (light gray by default)
				// and row 3 uses backColorDisp (white by default).
				if(row%2 == 0){
					if(backColorPari == null) setBackground(Color.lightGray);
					else setBackground(backColorPari);
				}else{	
					if(backColorDisp == null) setBackground(Color.white);
					else setBackground(backColorDisp);
				}
			}else{
				if(backColor == null) setBackground(table.getBackground());
				else setBackground(backColor);
			}
		}
		if(columnColor) {
			if(hColColor.isEmpty()) return this;
			// The map is keyed by the model's display column name, not the DB name.
			String key = table.getModel().getColumnName(column);
			if (hColColor.containsKey(key)) {
				Color colColumn = (Color)hColColor.get(key);
				setBackground(colColumn);
			}
		}
		return this;
	}
}
