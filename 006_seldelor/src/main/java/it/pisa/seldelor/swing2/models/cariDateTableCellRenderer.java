/*
 * Paints date cells with one shared date text field, centred, and picks its background for each
 * cell. Alternation gives even rows the even colour or light grey and odd rows the odd colour or
 * white; without it, the single colour or the table background is used. A selected cell always
 * ends with the table's selection background, because that check comes last.
 */
package it.pisa.seldelor.swing2.models;

import it.pisa.seldelor.swing2.JCariDateTextField;
import it.pisa.seldelor.swing2.JCariTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class cariDateTableCellRenderer extends DefaultTableCellRenderer
{
	JCariTable JCariTableM = new JCariTable();
	JCariDateTextField jcb = new JCariDateTextField();

	private Color backColorPari=null;
    private Color backColorDisp=null;
    private Color backColor=null;
	private Color foreColor=null;
	private Color selColor=null;

 private boolean righeAlterne=false;
	
	public void setBackColorPari(Color colore) {
		backColorPari=colore;
	}

	public void setBackColorDisp(Color colore) {
		backColorDisp=colore;
	}

	public void setBackColor(Color colore) {
		backColor = colore;
	}

	public void setAlternato(boolean alterno) {
	   righeAlterne = alterno;
  }

	public cariDateTableCellRenderer()	{
  }
	 /**
	  * Only this constructor sets the field's bold font; the no-argument one keeps the field's
	  * default font.
	  */
	 public cariDateTableCellRenderer(JCariTable JCariTableM){
	  this.JCariTableM = JCariTableM;
		jcb.setFont(new Font("Dialog",Font.BOLD,12));
	 }

 public Component getTableCellRendererComponent(JTable table,
                                                Object value, boolean isSelected,
                                                boolean hasFocus, int row, int column) {


   // be opaque
   setOpaque(true);
   setFont(new Font("Dialog",Font.BOLD,12));
	 setHorizontalAlignment(SwingConstants.CENTER);

	 
	 if (righeAlterne){
			 // Example: with alternation on and no colours set, row 5 unselected is white, while
			 // row 4 selected shows the selection colour.
			 if (row % 2 == 0){
				 if (backColorPari == null) {
					 jcb.setBackground( Color.lightGray);
				 }
				 else {
					 jcb.setBackground(backColorPari);
				 }
			 }
			 else {
				 if (backColorDisp == null) {
						 jcb.setBackground( Color.white);
				 }
				 else {
					 jcb.setBackground(backColorDisp);
				 }
			 }
	}
	else {
		if (backColor == null) {
				jcb.setBackground( table.getBackground());
		}
		else {
			jcb.setBackground(backColor);
		}
	}
	if (isSelected) {
		jcb.setBackground(table.getSelectionBackground());
	}

 
	if (value != null) value.toString().trim();
	// The value must be a String or null; it is shown exactly as given.
	jcb.setText((String)value);
	jcb.setHorizontalAlignment(SwingConstants.CENTER);
  return jcb;
 }


}
