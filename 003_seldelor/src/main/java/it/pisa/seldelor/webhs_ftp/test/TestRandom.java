/*
 * Prints a 16-by-16 table: for each bound n from 1 to 16, sixteen RandomUtils.nextInt draws from
 * one time-seeded generator.
 */
package it.pisa.seldelor.webhs_ftp.test;

import it.pisa.seldelor.webhs_ftp.utils.RandomUtils;

import java.util.Random;

public class TestRandom {
  
  private static Random random = RandomUtils.create();
  
  public static void main(final String[] args) {
    for(int n=1; n<=16; n++) {
      System.out.print("random("+n+") =\t");
      for(int j=1; j<=16; j++) {
        System.out.print(RandomUtils.nextInt(random, n)+"\t");
      }
      System.out.println();
    }
  }
  
}
