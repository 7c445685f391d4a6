/*
 * Hashtable whose get answers "1" for any key and whose put stores nothing, returning the given
 * value.
 */
package it.pisa.seldelor.dbinterf2;

import java.util.Hashtable;

public class MockHashtable extends Hashtable {

  public Object get(Object key) {

    return "1";    // fondamentalmente, non importa il valore...
  }

  public Object put(Object key, Object value) {

    return value;
  }

}
