/*
 * Renders table cells as a centred checkbox, ticked from Boolean values, with a background chosen
 * per cell. With alternation on, even rows use the even colour or light grey and odd rows the odd
 * colour or white. With it off, every row uses the single background colour or, when none is set,
 * the table's own. The setters only store colours, so a change shows at the next repaint.
 */
package it.pisa.seldelor.swing2.models;

import it.pisa.seldelor.swing2.JCariTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class cariCheckTableCellRenderer extends DefaultTableCellRenderer
{
	JCariTable JCariTableM = new JCariTable();
	JCheckBox jcb = new JCheckBox();

	private Color backColorPari=null;
    private Color backColorDisp=null;
    private Color backColor=null;
	private Color foreColor=null;
	private Color selColor=null;

	 private boolean righeAlterne=false;

	public cariCheckTableCellRenderer()	{
	}
		public cariCheckTableCellRenderer(JCariTable JCariTableM){
	  this.JCariTableM = JCariTableM;
 }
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

	public Component getTableCellRendererComponent(JTable table,
	                                               Object value, boolean isSelected,
	                                               boolean hasFocus, int row, int column) {


   // be opaque
   setOpaque(true);
   // Font, alignment and opacity go to this renderer's own label, while the component actually
   // painted is the checkbox returned at the end.
   setFont(new Font("Dialog",Font.PLAIN,12));
	 setHorizontalAlignment(SwingConstants.CENTER);

		if (righeAlterne){
			// Example: with alternation on and no colours set, row 0 is light grey, row 1 white
			// and row 2 light grey again.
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
			// Without alternation, a null backColor falls back to table.getBackground(), read
			// again on every call so it follows the table's current colour.
			if (backColor == null) {
					jcb.setBackground( table.getBackground());
			}
			else {
				jcb.setBackground(backColor);
			}

		}


    // A null value gives empty text, and toString is called on anything else that is not Boolean. That
    // text goes to this label, not to the returned checkbox.
    if (value instanceof Boolean){
       Boolean B = (Boolean) value;
       jcb.setSelected(B.booleanValue());
    }
		else {
		setText(value == null ? "" : value.toString());
	    }
		jcb.setHorizontalAlignment(SwingConstants.CENTER);
    return jcb;

   }

}
