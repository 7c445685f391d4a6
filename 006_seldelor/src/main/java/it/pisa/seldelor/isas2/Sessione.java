/*
 * Declares an empty class with no fields or methods.
 */
package it.pisa.seldelor.isas2;


public class Sessione {

}
