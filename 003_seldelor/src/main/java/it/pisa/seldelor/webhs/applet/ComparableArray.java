/*
 * Splits a label into runs of digits and non-digits, so numbers compare by value, e.g. "a9" before
 * "a10". Digit groups joined by '_' are stored last group first, so "2_10_a" becomes [10, 2, "a"].
 * An underscore right after digits is consumed as a separator, while one inside a text run stays
 * in the text.
 */
package it.pisa.seldelor.webhs.applet;

import java.util.ArrayList;

public class ComparableArray implements Comparable {

  private static final Comparable[] empty = new Comparable[0];

  private final Comparable[] array;

  public ComparableArray(String label) {
    if (label == null || label.length() == 0) {
      array = empty;
      return;
    }
    ArrayList buf = new ArrayList(), num_buf = new ArrayList();
    int i, n = label.length(), start;
    char ch = 0;
    for (i = 0; i < n; ) {
      start = i;
      num:
      for (;;) {
        while (i < n && (ch = label.charAt(i)) >= '0' && ch <= '9')
          i++;
        if (i > start) {
          try {
            num_buf.add(Integer.decode(label.substring(start, i)));
          } catch (NumberFormatException ex) {
            // digits that cannot be decoded are kept as text
            buf.add(label.substring(start, i));
            start = i;
            break num;
          }
          start = i;
        }
        if (i == n || ch != '_')
          break num;
        start = ++i;
      }
      while (i < n && ((ch = label.charAt(i)) < '0' || ch > '9'))
        i++;
      if (i > start) {
        while (!num_buf.isEmpty())
          buf.add(num_buf.remove(num_buf.size() - 1));
        // letters & '_' characters
        buf.add(label.substring(start, i));
      }
    }
    while (!num_buf.isEmpty())
      buf.add(num_buf.remove(num_buf.size() - 1));
    array = (Comparable[]) buf.toArray(new Comparable[buf.size()]);
  }

  /**
   * Any other type ranks below this one. An Integer met by a String falls back to comparing their
   * text, e.g. "10" against "b"; when one array is a prefix of the other, the shorter comes first.
   */
  public int compareTo(final Object o) {
    if (!(o instanceof ComparableArray))
      return 1;
    final Comparable[] other_array = ((ComparableArray) o).array;
    for (int i = 0; i < array.length; i++) {
      if (i >= other_array.length)
        return 1;
      Comparable a = array[i];
      Comparable b = other_array[i];
      int cmp;
      try {
        cmp = a.compareTo(b);
      } catch (ClassCastException ex) {
        cmp = a.toString().compareTo(b.toString());
      }
      if (cmp != 0)
        return cmp;
    }
    return array.length < other_array.length ? -1 : 0;
  }
}
