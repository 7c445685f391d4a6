package it.pisa.seldelor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Arrotondamento per eccesso ai multipli di un numero. */
public class BigDecimalCalculatorTest {

	@Test
	public void eccessoDiUnNegativoEIlMultiploSubitoSopra() {
		BigDecimalCalculator calc = new BigDecimalCalculator();
		assertEquals(125, calc.getEccesso(107.45, 25), 0);
		assertEquals(-100, calc.getEccesso(-107.45, 25), 0);
	}
}
