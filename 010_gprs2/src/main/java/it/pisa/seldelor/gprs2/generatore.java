/*
 * Hands out one shared pseudo-random source, built on first request, so every caller draws from
 * the same sequence of longs.
 */
package it.pisa.seldelor.gprs2;

import java.util.Random;

public class generatore {
	
	private static generatore my;
	private Random random;
	
	private generatore(long seme) {
		this.random = new Random(seme);
	}
	
	public static generatore getInstance() {
		// With the fixed default seed, a run that starts here repeats the same sequence each time.
		return getInstance(1000000);
	}
	
	// il seme viene usato solo alla prima creazione dell'istanza
	public static generatore getInstance(long num) {
		if (my==null) {
			my = new generatore(num); 
		}
		return my;
	}
	
	public long next() {
		return this.random.nextLong();
	}

}
