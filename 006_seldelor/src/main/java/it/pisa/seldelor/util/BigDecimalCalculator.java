package it.pisa.seldelor.util;

import java.math.BigDecimal;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every value this calculator produces is scaled to numberOfDecimals places with roundingMode. The
 * stack API holds only BigDecimal values, and each is already rounded when pushed.
 */
public class BigDecimalCalculator {
	private static final Log LOG = LogFactory.getLog(BigDecimalCalculator.class);
	private static BigDecimal HUNDRED = new BigDecimal("100");
	private int roundingMode;
	private int numberOfDecimals;
	private Stack stack;


/**
 * ritorna il DIFFETTO dell'arrotondamento di un numero (d)
 * a multipli di un numero (md) ... ad esempio
 * con (d=107.45, md=25) mi ritorna 100
 * con (d=325, md=10) mi ritorna 320
 *
 * @param d lo scalare di cui effettuare l'arrotondamento
 * @param md il multiplo al quale arrotondare
 * @return il multiplo di md ottenuto troncando d/md
 */
	public double getDiffetto(double d, double md){
	   // The long cast truncates toward zero. d=107.45, md=25 gives qt=4.298, xt=4 and result 100.
	   // For negative d the result moves toward zero: d=-107.45 gives -100.
	   double qt=d/md;
	   long xt=(long)qt;
	   return xt*md;
   } // getDiffetto


/**
 * ritorna l'ECCESSO dell'arrotondamento di un numero (d)
 * a multipli di un numero (md) ... ad esempio
 * con (d=107.45, md=25) mi ritorna 125
 *
 * @param d lo scalare di cui effettuare l'arrotondamento
 * @param md il multiplo al quale arrotondare
 * @return d se multiplo di md, altrimenti il primo multiplo di md
 *         maggiore di d
 */
	public double getEccesso(double d, double md){
	   double qt=d/md;
	   long xt=(long)qt;
	   // An exact multiple is returned unchanged: d=325, md=25 gives qt=13 and result 325.
	   if (xt==qt) return d; // Ops! xt è esattamente uguale a qt, cioè è un intero
	   // For negative d the truncation has already moved up: d=-107.45, md=25 gives xt=-4 and result -100.
	   return (qt>0 ? xt+1 : xt)*md;
   } // getEccesso

	public double minimo(double v1, double v2) {
 	 if (v1<v2) return v1;
 	 else return v2;
   } // minimo

	public double massimo(double v1, double v2) {
 	 if (v1>v2) return v1;
 	 else return v2;
   } // massimo


/*
 * COSTRUTTORI
 */

	public BigDecimalCalculator() {
		// The default is 2 decimals with half-even rounding, so 0.125 becomes 0.12.
		this(2, BigDecimal.ROUND_HALF_EVEN);
	}

	public BigDecimalCalculator(int numberOfDecimals, int roundingMode) {
		this.numberOfDecimals = numberOfDecimals;
		this.roundingMode = roundingMode;
		this.stack = new Stack();
	}


/*
 * CONVERSIONI
 */

	private BigDecimal rounded(BigDecimal v) {
		return v.setScale(numberOfDecimals, roundingMode);
	}

	public double rounded(final double v) {
		// new BigDecimal(double) takes the exact binary value of v, so rounding acts on that value
		// and not on the decimal literal written in code.
		return rounded(new BigDecimal(v)).doubleValue();
	}


/*
 * API per operazioni su double
 */

	public double sum(final double v1, final double v2) {
		// Each operand is rounded before the operation. With the defaults, sum(0.004, 0.004)
		// returns 0.0, not 0.01.
		final BigDecimal n1 = rounded(new BigDecimal(v1));
		final BigDecimal n2 = rounded(new BigDecimal(v2));
		return rounded(n2.add(n1)).doubleValue();
	}

	public double subtract(final double v1, final double v2) {
		final BigDecimal n1 = rounded(new BigDecimal(v1));
		final BigDecimal n2 = rounded(new BigDecimal(v2));
		return rounded(n1.subtract(n2)).doubleValue();
	}

	public double divide(final double v1, final double v2) {
		final BigDecimal n1 = rounded(new BigDecimal(v1));
		final BigDecimal n2 = rounded(new BigDecimal(v2));
		// The quotient keeps the scale of n1, which is numberOfDecimals. A divisor that rounds to
		// zero throws ArithmeticException.
		return rounded(n1.divide(n2, roundingMode)).doubleValue();
	}

	public double multiply(final double v1, final double v2) {
		final BigDecimal n1 = rounded(new BigDecimal(v1));
		final BigDecimal n2 = rounded(new BigDecimal(v2));
		return rounded(n2.multiply(n1)).doubleValue();
	}

	public double percentage(final double v1, final double v2) {
		final BigDecimal n1 = rounded(new BigDecimal(v1));
		final BigDecimal n2 = rounded(new BigDecimal(v2));
		// This computes v1*v2/100 on the rounded operands: percentage(200, 15) returns 30.0.
		final BigDecimal r = n1.multiply(n2);
		return rounded(r.divide(HUNDRED, roundingMode)).doubleValue();
	}


/*
 * API su stack spartana
 */

	public void sum() {
		// The top of the stack is the right-hand operand. Popping fewer than two values throws
		// EmptyStackException.
		final BigDecimal n1 = (BigDecimal) this.stack.pop();
		final BigDecimal n2 = (BigDecimal) this.stack.pop();
		stack.push(rounded(n2.add(n1)));
	}

	public void sum(final int n) {
			// This folds the top n values into one using n-1 additions. When n <= 1 it does
			// nothing.
			for (int i=1; i<n; i++) {
				sum();
			}
	}

	public void average(final int n) {
		sum(n);
		// The divide keeps the scale of the sum. In test1, 1111.16+1000+2000 = 4111.16, and
		// 4111.16/3 gives 1370.39. When n=0 the sum does nothing and the divide by zero throws
		// ArithmeticException.
		stack.push(((BigDecimal) stack.pop()).divide(new BigDecimal(n),
							roundingMode));
	}

	public void subtract() {
		final BigDecimal n1 = (BigDecimal) this.stack.pop();
		final BigDecimal n2 = (BigDecimal) this.stack.pop();
		stack.push(rounded(n2.subtract(n1)));
	}

	public void divide() {
		final BigDecimal n1 = (BigDecimal) this.stack.pop();
		final BigDecimal n2 = (BigDecimal) this.stack.pop();
		// This computes the value below the top divided by the top value.
		stack.push(rounded(n2.divide(n1, roundingMode)));
	}

	public void multiply() {
		final BigDecimal n1 = (BigDecimal) this.stack.pop();
		final BigDecimal n2 = (BigDecimal) this.stack.pop();
		stack.push(rounded(n2.multiply(n1)));
	}

	private void percentage() {
		final BigDecimal n1 = (BigDecimal) this.stack.pop();
		final BigDecimal n2 = (BigDecimal) this.stack.pop();
		final BigDecimal r = n1.multiply(n2);
		stack.push(rounded(r.divide(HUNDRED, roundingMode)));
	}

	public void max() {
		final BigDecimal n1 = (BigDecimal) this.stack.pop();
		final BigDecimal n2 = (BigDecimal) this.stack.pop();
		stack.push(rounded(n2.max(n1)));
	}

	public void min() {
		final BigDecimal n1 = (BigDecimal) this.stack.pop();
		final BigDecimal n2 = (BigDecimal) this.stack.pop();
		stack.push(rounded(n2.min(n1)));
	}

	public void push(final double v) {
		this.stack.push(rounded(new BigDecimal(v)));
	}

	public double pop() {
		// No rounding is applied here, because every value on the stack was rounded when it was
		// pushed.
		return ((BigDecimal) stack.pop()).doubleValue();
	}

	public double peek() {
		return ((BigDecimal) stack.peek()).doubleValue();
	}



	private static void test1() {
		BigDecimalCalculator calc = new BigDecimalCalculator();
		calc.push(1000);
		calc.push(100.164);
		calc.push(11);
		calc.sum(3);
		LOG.debug("=> "+calc.peek());
		calc.push(1000);
		calc.push(2000);
		calc.average(3);
		calc.push(1);
		calc.subtract();
		LOG.debug("=> "+calc.peek());
		calc.push(15);
		calc.percentage();
		calc.push(0);
		calc.max();
		LOG.debug("=> "+calc.pop());
		LOG.debug("===================");
		// This repeats test1's stack sequence through the double API, so the two logged results
		// can be compared.
		double x = calc.sum(calc.sum(1000, 100.164), 11);
		LOG.debug("=> "+x);
		x = calc.divide(calc.sum(calc.sum(x, 1000), 2000), 3);
		x = calc.subtract(x, 1);
		LOG.debug("=> "+x);
		x = calc.percentage(x, 15);
		LOG.debug("=> "+x);
	}

	public static void main(String[] args) {
		test1();
		test2();
	}

	private static void provaEccesso(double d, double md){
	    BigDecimalCalculator calc = new BigDecimalCalculator();
	    LOG.debug("getEccesso("+d+", "+md+") = "+calc.getEccesso(d,md));
	  }

	private static void provaDiffetto(double d, double md){
	    BigDecimalCalculator calc = new BigDecimalCalculator();
	    LOG.debug("getDiffetto("+d+", "+md+") = "+calc.getDiffetto(d,md));
	  }

	private static void test2(){
	    int ds=0;
	    double mdi = .25;
	    // Inputs step from -10.00 to 10.00 by 0.01 against the multiple 0.25.
	    for (int di=-1000; di<=1000; di++){
	       ds = di;
	       provaEccesso((double)ds/(double)100, mdi);
      }
	    for (int di=-1000; di<=1000; di++){
	       ds = di;
	       provaDiffetto((double)ds/(double)100, mdi);
      }
  }

} // BigDecimalCalculator
