/*
 * Null-safe text helpers that turn null into an empty string and format dates with
 * Utils.date2ddmmyyyy.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.jrpc.util.Utils;

import java.util.Date;

public class Formatter {

  public static String parenthesis_mask(Object o) {
    if (o == null || o instanceof String && ((String) o).length() == 0)
      return "";
    // The argument's static type is Object, so mask(Object) runs and a Date is shown through
    // toString here.
    return new StringBuffer().append('(').append(mask(o)).append(')').toString();
  }

  public static String mask(String s) {
    return s != null ? s : "";
  }

  public static String mask(Date d) {
    return d != null ? Utils.date2ddmmyyyy(d) : "";
  }

  public static String mask(Object o) {
    return o != null ? o.toString() : "";
  }
}
