/*
 * Empty public class in this package, with no fields or methods.
 */
package it.pisa.seldelor.sinssnt.rt_ad.xml.mapper;

public class MapperProperties {

}
