package it.pisa.seldelor.jrpc.util;

import java.util.Calendar;
import java.util.Date;

public class Utils
{
  public static final int BAD_ID = -1;
  public static final int OBSCURED_ID = -2;
  
  
  /**
   * Restituisce il numero come stringa applicando rispetto
   * al numero di cifre [digits] in testa eventuali cifre 0.
   */
  public static String atLeastDigits(int digits, int value)
  {
    StringBuffer ret = new StringBuffer();
    ret.append(value);
    
    while (ret.length() < digits)
      ret.insert(0, '0');
    return ret.toString();
  }
  
  
  /** Converte in formato "01/01/1970" il numero di millisecondi passati (UNIX timestamp). */
  public static String date2ddmmyyyy(long time)
  {
    // A new Calendar on each call, in the default time zone, so the result is local time and no
    // state is shared between threads.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    // MONTH counts from 0: March gives 2, printed as "03".
    return new StringBuffer()
      .append(atLeastDigits(2, cal.get(Calendar.DAY_OF_MONTH))).append('/')
      .append(atLeastDigits(2, cal.get(Calendar.MONTH) - Calendar.JANUARY + 1)).append('/')
      .append(atLeastDigits(4, cal.get(Calendar.YEAR)))
      .toString();
  }
  
  /**
   * Converte in formato "00:00:01" il numero di millisecondi passati (UNIX timestamp).
   * Ignora i dati relativi alla data.
   */
  public static String date2hhmmss(long time)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    return new StringBuffer()
      .append(atLeastDigits(2, cal.get(Calendar.HOUR_OF_DAY))).append(':')
      .append(atLeastDigits(2, cal.get(Calendar.MINUTE))).append(':')
      .append(atLeastDigits(2, cal.get(Calendar.SECOND)))
      .toString();
  }
  
  /**
   * A null date throws NullPointerException.
   */
  public static String date2ddmmyyyy(Date date)
  {
    return date2ddmmyyyy(date.getTime());
  }
  
  public static String date2hhmmss(Date date)
  {
    return date2hhmmss(date.getTime());
  }
  
  /** Idem come [date2string(long)] */
  public static String date2string(Date date)
  {
    return date2string(date.getTime());
  }
  
  /** Idem come [date2string(long)] */
  public static String date2string(java.sql.Date date)
  {
    return date2string(date.getTime());
  }
  
  /** Converte in formato "01/01/1970 00:00:01" il numero di millisecondi passati (UNIX timestamp). */
  public static String date2string(long time)
  {
    // Same fields as date2ddmmyyyy and date2hhmmss, joined by a space and read from one Calendar
    // so date and time match.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    return new StringBuffer()
      .append(atLeastDigits(2, cal.get(Calendar.DAY_OF_MONTH))).append('/')
      .append(atLeastDigits(2, cal.get(Calendar.MONTH) - Calendar.JANUARY + 1)).append('/')
      .append(atLeastDigits(4, cal.get(Calendar.YEAR))).append(' ')
      
      .append(atLeastDigits(2, cal.get(Calendar.HOUR_OF_DAY))).append(':')
      .append(atLeastDigits(2, cal.get(Calendar.MINUTE))).append(':')
      .append(atLeastDigits(2, cal.get(Calendar.SECOND)))
      .toString();
  }
  
  
  /** Converte un array di interi in una stringa del tipo "[1, 2, 3]". */
  public static String int2string(int[] array)
  {
    if (array == null)
      return null;
    
    StringBuffer ret = new StringBuffer();
    ret.append('[');
    for (int i=0; i<array.length; i++)
    {
      // The separator goes only between elements; an empty array gives "[]".
      if (i != 0)
        ret.append(", ");
      ret.append(array[i]);
    }
    ret.append(']');
    
    return ret.toString();
  }
}
