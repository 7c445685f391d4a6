/*
 * Paints cells with one shared currency text field, at 4 decimals unless setDecimal is called, and
 * while painting marks each cell editable or not in the table's model. Columns named as keys in
 * the hashtable are editable and painted green, and all others are grey. A null or empty hashtable
 * makes every cell editable.
 */
package it.pisa.seldelor.swing2.models;

import it.pisa.seldelor.swing2.cariCurrencyTextField;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTable;

public class cariCurrencyTableCellRenderer extends  CurrencyRenderer
{

	Hashtable hCell = new Hashtable();


	cariCurrencyTextField jcb = new cariCurrencyTextField();

  public cariCurrencyTableCellRenderer()	{
		jcb.setDigitsAfterDecimal(4);
  }

	public void setDecimal(int dec) {
		jcb.setDigitsAfterDecimal(dec);
	}

	public void setColumnEdit(Hashtable h) {
		hCell = h;
	}

 public Component getTableCellRendererComponent(JTable table,
                                                Object value, boolean isSelected,
                                                boolean hasFocus, int row, int column) {

		 boolean editable=false;

		 // The table's model must be a cariObjectTableModel, or this cast throws.
		 cariObjectTableModel modello = (cariObjectTableModel) table.getModel();

		 if (hCell == null || hCell.isEmpty()) editable = true;

		Enumeration en = hCell == null ? null : hCell.keys();
		  modello.setCellEditable(row, column, editable);
                    // Example: with the single key "Importo" at column 3, painting column 3 leaves
                    // the loop with editable true. Column 2 ends the loop with false, already
                    // stored by the call before it.
                    while (en != null && en.hasMoreElements()) {
												editable     = false;
											  String key = (String) en.nextElement();
												modello.getColumnLocationByName(key);
											  if (column == modello.getColumnLocationByName(key)) {
												editable = true;
												modello.setCellEditable(row, column, editable);
												break;
										}


	}

				Color grigio = new Color(204, 204, 204);
				Color green=new Color(190,255,206);

				Color colore = green;
				if (!editable )colore=grigio;

				jcb.setBackground(colore);



				// A null value is shown as empty text.
				String val = value == null ? "" : value.toString().trim();

		    jcb.setText(val); //Set the value




  return jcb;
 }


}
