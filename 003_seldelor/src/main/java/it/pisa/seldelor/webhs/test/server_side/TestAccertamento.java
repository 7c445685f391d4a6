/*
 * Holds an empty main method that does nothing when run.
 */
package it.pisa.seldelor.webhs.test.server_side;

public class TestAccertamento {
	public static void main(String[] args) {
	}
}
