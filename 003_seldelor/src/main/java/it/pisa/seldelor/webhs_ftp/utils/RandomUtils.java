/*
 * Creates Random instances and draws non-negative ints, which nextInt maps into [0, n).
 */
package it.pisa.seldelor.webhs_ftp.utils;

import java.util.Random;

public class RandomUtils {
  
  public static Random create() {
    return new Random(System.currentTimeMillis());
  }
  
  public static Random create(final long seed) {
    return new Random(seed);
  }
  
  public static int nextInt31(final Random random) {
    int i = random.nextInt();
    // Negatives map to 1-i masked to 31 bits, so -5 gives 6, and MIN_VALUE overflows and gives 1.
    if(i<0) i = (1-i) & Integer.MAX_VALUE;
    return i;
  }
  
  public static int nextInt(final Random random, final int n) {
    if (n<=0)
      throw new IllegalArgumentException("n must be positive");
    if ((n & -n) == n) // i.e.: n is power of 2
      return (int)((n * (long)nextInt31(random)) >> 31);
    // Draws at or above n*step_size are retried so each of the n buckets is equally likely; n=3
    // gives step 715827882.
    final int step_size = (int)( 0x80000000L / n );
    final int max = n * step_size;
    int i;
    do {
      i = nextInt31(random);
    } while (i>=max);
    return i/step_size;
  }
  
}
