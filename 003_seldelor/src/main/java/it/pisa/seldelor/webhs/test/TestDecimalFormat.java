/*
 * Contrasts DecimalFormat "#0.00", which prints 14000000 as 14000000.00, with Double.toString,
 * which prints it as 1.4E7.
 */
package it.pisa.seldelor.webhs.test;

import java.text.DecimalFormat;

public class TestDecimalFormat {
	public static void main(String[] args) {
		try {
			DecimalFormat df = new DecimalFormat("#0.00");
			
			double d = 14000000;
			System.out.println(df.format(d));
			System.out.println(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
