/*
 * Formats SQL literals: data wraps a date in a to_date call whose mask matches the target
 * database, and rightTrim strips trailing spaces.
 */
package it.pisa.seldelor.util;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Accessori di utilità per le SQL.
 */
public class SqlFormatta
{
  public static String data(Date data, int dbType)
  {
	SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
    // The value is always formatted as day/month/year, so the mask is requested in the same order
    // with a slash separator.
    return "to_date('" + fmt.format(data) + "', '" + formatoData(true, "/", dbType) + "')";
  }
  
  private static String formatoData(boolean ita, String sep, int dbType)
  {
    String ris = null;
    switch (dbType)
    {
    case SqlConstants.ORACLE:
    case SqlConstants.POSTGRESQL:
      ris = ita ?
          "DD"+sep+"MM"+sep+"YYYY" :
            "YYYY"+sep+"MM"+sep+"DD";
      break;
      
    // Informix takes percent-style codes; Oracle, PostgreSQL and any other code use DD/MM/YYYY.
    case SqlConstants.INFORMIX:
      ris = ita ?
          "%d"+sep+"%m"+sep+"%Y" :
            "%Y"+sep+"%m"+sep+"%d";
      break;
      
    default:
      ris = ita ?
          "DD"+sep+"MM"+sep+"YYYY" :
            "YYYY"+sep+"MM"+sep+"DD";
    }
    
    return ris;
  }

  /**
   * Rimuove i caratteri spazio a destra delle stringhe
   */
  public static String rightTrim(String orig)
  {
    // Null input and input made only of whitespace both return null.
    if (orig == null || orig.trim().length() == 0)
      return null;
    
    int init = orig.length() - 1;
    int last = init;
    // Only the space character is stripped here, so trailing tabs survive; "AB  " becomes "AB",
    // and a string with nothing to strip is returned as the same instance.
    while (last >= 0 && orig.charAt(last) == ' ')
      last --;
    
    if (last == init)
      return orig;
    else
      return orig.substring(0, last + 1);
  }
}
