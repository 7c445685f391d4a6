package it.pisa.seldelor.swing2.models;

import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.table.DefaultTableCellRenderer;

/**
 *
 * A table cell renderer to render typical currency value data type. Uses <code>java.text.NumberFormat</code> object to format the value to the appropriate currency format.
 * @see java.text.NumberFormat
 */

public class CurrencyRenderer extends DefaultTableCellRenderer {

	/**
	 * Italian locale uses a comma for decimals and a dot for grouping. With the defaults set in
	 * the constructor, 1234.5 is shown as 1.234,50.
	 */
	private   NumberFormat nf = NumberFormat.getInstance(Locale.ITALY);
  private   boolean           showEuro  = false;
  private   boolean           groupingUsed  =  true;
  /**
   * The trailing space separates the symbol from the number when the symbol is prefixed.
   */
  private final static String  EURO          = "\u20ac ";
  private int maximumFractionDigits  = 2;
  private int minimumFractionDigits  = 2;
  private int maximumIntegerDigits   = 10;
  private int minimumIntegerDigits   = 1;


  /**
   * Imposta il massimo numero di cifre da adoperare nella formattazione della parte frazionari del numero.
   */
  public void setMaximumFractionDigits(int digit){
    maximumFractionDigits = digit;
		nf.setMaximumFractionDigits(maximumFractionDigits);
  }
  /**
   * Imposta il Minimo numero di cifre da adoperare nella formattazione della parte frazionari del numero.
   */
  public void setMinimumFractionDigits(int digit){
    minimumFractionDigits = digit;
		nf.setMinimumFractionDigits(minimumFractionDigits);
  }
  /**
   * Imposta il Massimo numero di cifre da adoperare nella formattazione della parte intera del numero.
   */
  public void setMaximumIntegerDigits(int digit){
    maximumIntegerDigits = digit;
		nf.setMaximumIntegerDigits(maximumIntegerDigits);
  }
  /**
   * Imposta il Minimo numero di cifre da adoperare nella formattazione della parte intera del numero.
   */
  public void setMinimumIntegerDigits(int digit){
    minimumIntegerDigits = digit;
		nf.setMinimumIntegerDigits(minimumIntegerDigits);
  }

/**
 *
 *  @param b boolean:  imposta se aggiungere il simbolo di EURO in testa al numero trasformato in currency
 *
 */

 public void setShowEuro(boolean b){
      // Read only at format time, so nf needs no update here.
      showEuro = b;
 }

	// Il default è a TRUE
 public void setGroupingUsed(boolean b){
		groupingUsed=b;
		nf.setGroupingUsed(groupingUsed);
 }

  /**
   * Constructs a new instance of this class and sets the alignment to right and initializes the NumberFormat instance to show fraction digits only up to two decimal places.
   */
	public CurrencyRenderer() {
         setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		 // Pushes the field defaults into nf, since the setters are not called during
		 // construction.
		 nf.setMaximumFractionDigits(maximumFractionDigits);
		 nf.setMinimumFractionDigits(minimumFractionDigits);
		 nf.setMaximumIntegerDigits(maximumIntegerDigits);
		 nf.setMinimumIntegerDigits(minimumIntegerDigits);
		 nf.setGroupingUsed(true);
	}

	    /**
     * Sets the String value in the proper currency format. It uses <code>DefaultCellRenderer</code> setValue() to
     * set the new value.
     * @param value il valore da mostrare
     */
     public void setValue(Object value) {
      // Null goes straight to the superclass, which shows an empty cell.
      if (value != null){
				 String s = "" + value;
				 double b = 0;
				 try{
					 // Non-numeric text is shown as it is, without formatting.
					 b = Double.parseDouble(s);
				 } catch (Exception exc){
					System.out.println("Non numerico:" + s);
					super.setValue(value);
					return;
				  };



        value = nf.format(b);
        if (showEuro) {
          value = EURO + value;
        }
        System.out.println("Value:"+b);
      }
      super.setValue(value);
    }
}
