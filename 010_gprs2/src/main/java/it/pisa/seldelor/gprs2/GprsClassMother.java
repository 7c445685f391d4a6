/*
 * Abstract subclass of GprsBasicMother that adds no members of its own.
 */
package it.pisa.seldelor.gprs2;

abstract public class GprsClassMother extends GprsBasicMother {

}
