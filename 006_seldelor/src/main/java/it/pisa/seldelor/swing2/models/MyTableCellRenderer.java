/*
 * Paints table cells as a checkbox whose colours alternate by row: even rows take the table
 * background and odd rows a low-saturation tint, both with the same dark blue foreground. One
 * checkbox is reused for every cell, and its tick changes only when the value is a Boolean.
 */
package it.pisa.seldelor.swing2.models;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MyTableCellRenderer extends DefaultTableCellRenderer
{
	JCheckBox jcb = new JCheckBox();

	public Component getTableCellRendererComponent(JTable table,
	                                               Object value, boolean isSelected,
	                                               boolean hasFocus, int row, int column) {


		// HSB hue 80 of 360 degrees, saturation 10%, brightness 80%, giving the muted tint that
		// odd rows such as 1 or 3 use.
		Color back1= Color.getHSBColor(80f / 360f, 10f / 100f, 80f / 100f);
		Color back2 = table.getBackground();
		Color for1 = new Color(0, 51, 153);
		Color for2 = new Color(0, 51, 153);
		Color idles = table.getBackground();




    if (value instanceof Boolean){
       Boolean B = (Boolean) value;
       jcb.setSelected(B.booleanValue());
    }
    setHorizontalAlignment(JLabel.LEFT);

		if (row % 2 ==0){
			jcb.setForeground( for2);
			jcb.setBackground( back2);
		}
		else {
            jcb.setForeground( for1);
            jcb.setBackground( back1);
        }
        return jcb;
   }
}
