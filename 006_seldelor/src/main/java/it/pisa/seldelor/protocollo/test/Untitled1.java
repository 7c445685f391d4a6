/*
 * Declares an empty public class with no members of its own.
 */
package it.pisa.seldelor.protocollo.test;

public class Untitled1 {
}
