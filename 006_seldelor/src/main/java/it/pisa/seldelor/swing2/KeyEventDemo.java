/*
 * Declares an empty public class with no fields or methods.
 */
package it.pisa.seldelor.swing2;

public class KeyEventDemo  {
  }
