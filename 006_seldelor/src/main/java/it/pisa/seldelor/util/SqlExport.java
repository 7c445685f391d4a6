package it.pisa.seldelor.util;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlExport
{
  //-- IMPOSTO LOGGER --
  private static final Log LOG = LogFactory.getLog(SqlExport.class);
  
  private static boolean verbose = false;
  private static final String chrSep = "'";
  private static final int maxlengthWithOracle = 100;
  /**
   * Reset at every getInsert call so that an unhandled column type is reported only once per
   * table.
   */
  private boolean firstTableError = true;
  
  /**
   *   Restituisce il numero di righe che compongono una selezione.
   * @param conn La connessione da cui eseguire la selezione
   * @param tableName La tabella oggetto dell'esportazione (per le segnalazioni di DEBUG)
   * @param sel L'SQL generato
   * @return Il numero di righe ottenute con la selezione data
   */
  public int getCount(Connection conn, String tableName, String sel) throws Exception
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = conn.prepareStatement(sel, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY);
      // 0 means no row limit.
      stmt.setMaxRows(0);

      ResultSet rs = stmt.executeQuery();
      rs.next();
      
      return rs.getInt(1);
    }
    finally
    {
      // Closing the statement also closes its ResultSet.
      try { stmt.close(); } catch (Exception e) {}
    }
  }
  
  /**
   *   Scrive le INSERT SQL che riproducono la tabella esportata per poterla ricostruire
   * al di fuori di SELDELOR.
   * @param fOut Il flusso su cui scrivere le INSERT
   * @param conn La connessione da cui eseguire la selezione
   * @param tableName La tabella oggetto dell'esportazione (per le segnalazioni di DEBUG)
   * @param sel L'SQL generato
   * @return il numero di righe esportate
   */
  public long getInsert(BufferedWriter fOut, Connection conn, int dbType, String tableName, String sel) throws Exception
  {
    long num = 0;
    
    //per i messaggi di errore
    firstTableError = true;

    PreparedStatement stmt = null;
    try
    {
      //-- ESEGUE LA LETTURA DELLA TABELLA
      stmt = conn.prepareStatement(sel, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY);
      stmt.setMaxRows(0);
      
      ResultSet rs = stmt.executeQuery();
      ResultSetMetaData meta = rs.getMetaData();
      
      //costruisco la prima parte della frase SQL (quella che dovrà essere sempre uguale)
      StringBuffer nomiCampo = new StringBuffer();
      // The column list is built once and reused for every row. Its order matches the order of the
      // values.
      for (int i = 1; i <= meta.getColumnCount(); i ++)
      {
        if (i > 1)
          nomiCampo.append(", ");
        
        nomiCampo.append(meta.getColumnName(i));
      }
      
      //costruisco tutte le diverse frasi SQL di INSERT
      while (rs.next())
      {
        num ++;
        String insert;
        String valoriCampo = "";
        for (int i = 1; i <= meta.getColumnCount(); i ++)
        {
          if (i > 1)
            valoriCampo += ", ";

          valoriCampo += 
            getStringValue(dbType, rs, tableName, meta.getColumnName(i), meta.getColumnType(i));
        }
        insert = "INSERT INTO " + tableName + " (" + nomiCampo + ") VALUES (" + valoriCampo + ");\n";
        
        if (verbose)
          LOG.debug("getInsert(): " + insert);
        
        fOut.write(insert);
      }

      return num;
    }
    finally
    {
      try { stmt.close(); } catch (Exception e) {}
    }    
  }
  
  /**
   *   In base al tipo di campo dato in ingresso, restituisce la stringa opportuna.
   * @param dbType tipologia di database di destinazione (valori supportati in SqlConstants)
   * @param rs ResultSet su cui operare 
   * @param campo nome del campo che dovrà essere trasformato
   * @param tipo tipo di dato che si dovrà attendere dalla lettura del campo
   */
  private String getStringValue(int dbType, ResultSet rs, String tableName, String campo, int tipo) throws Exception
  {
    // Unhandled types and values that raise a NullPointerException below are both written as SQL
    // NULL.
    String v = "NULL";
    try
    {
      switch ( tipo )
      {
      // Only INTEGER and NUMERIC tell SQL NULL apart. The other numeric getters return 0 for NULL.
      case Types.NUMERIC: v = rs.getBigDecimal(campo).toPlainString(); break;
      case Types.INTEGER: v = filterIntegerNULL(rs,campo); break;
      case Types.SMALLINT: v = new Short(rs.getShort(campo)).toString(); break;
      case Types.DOUBLE: v = new Double(rs.getDouble(campo)).toString(); break;
      // rightTrim returns null for blank text, and filterChar then throws. As a result, empty and
      // all-space strings export as NULL.
      case Types.VARCHAR: v = new StringBuffer(chrSep).append(filterChar(SqlFormatta.rightTrim(rs.getString(campo)), dbType)).append(chrSep).toString();  break;
      // An Oracle DATE arrives as TIMESTAMP. It is read with getDate, so only the day is written,
      // as a to_date call like DATE.
      case Types.TIMESTAMP: v = SqlFormatta.data(rs.getDate(campo),dbType); break;
      // Written as a to_date call.
      case Types.DATE: v = SqlFormatta.data(rs.getDate(campo),dbType); break;
      case Types.CHAR: v = new StringBuffer(chrSep).append(filterChar(SqlFormatta.rightTrim(rs.getString(campo)), dbType)).append(chrSep).toString(); break;
      case Types.LONGVARCHAR: v = new StringBuffer(chrSep).append(filterChar(SqlFormatta.rightTrim(rs.getString(campo)), dbType)).append(chrSep).toString(); break;
      
      default:
        if (firstTableError)
        {
          LOG.debug("getStringValue(): warning - nella tabella '"+tableName+"', il campo di tipo '"+tipo+"' non viene gestito dal programma!");
          firstTableError = false;
        }
      break;
      }
    }
    catch (NullPointerException ex)
    {
      if (verbose)
        LOG.debug("getStringValue(): warning - " + tableName + "." + campo + " contiene NULL!");
    }
    catch (Exception e)
    {
      LOG.error("getStringValue(): ERROR - " + tableName + "." + campo + " ha generato una eccezione: " + e);
      throw e;
    }
    
    return v;
  }

  private String filterChar(String s, int dbType)
  {
    char[] c = s.toCharArray();
    StringBuffer b = new StringBuffer();

    //gestisce la modalità scelta per Oracle & PostgreSQL (dividendo ogni 100 caratteri)
    if ((dbType == SqlConstants.ORACLE) || (dbType == SqlConstants.POSTGRESQL))
    {
  	  // The value is cut into 100-character pieces joined with ' || '. 250 characters give 3
  	  // pieces of 100, 100 and 50. Exactly 200 characters also give 3 pieces, the last one empty.
  	  // The count is taken before quotes are doubled.
  	  int jLimit = 1 + c.length / maxlengthWithOracle;
  	  for (int j = 0; j < jLimit; j ++)
  	  {
  		for (int i = 0; i < maxlengthWithOracle && (i + j * maxlengthWithOracle < c.length); i ++)
  		  applyFilter(b, c[i + j * maxlengthWithOracle], dbType);
  		if (j + 1 < jLimit)
  		  b.append(chrSep + " ||\n\t" + chrSep);
  	  }
  	  return b.toString();
    }
    else
    {
  	  for (int i = 0; i < c.length; i ++)
        applyFilter(b, c[i], dbType);
    }
    
    return b.toString();
  }

  private void applyFilter(StringBuffer b, final char ch, int dbType)
  {
    // 38 is '&'. For Oracle and PostgreSQL it is written as chr(38) outside the quoted literal, so
    // it never appears inside it.
    if (ch == (char)38 && ((dbType == SqlConstants.ORACLE) || (dbType == SqlConstants.POSTGRESQL)))
      b.append("" + chrSep + " || chr(38) || " + chrSep + "");
    else if ((ch == (char)13) || (ch == (char)10) || (ch == (char)39) || (ch < 32))
    {
      //scarta CR, LF e caratteri di controllo; raddoppia l'apice
      if (ch == (char)39)
        b.append("''");
    }
    else
      b.append(ch);
  }
  
  /**
   * getObject is checked first because getInt returns 0 for NULL.
   */
  private String filterIntegerNULL(ResultSet rs, String campo) throws Exception
  {
    String v = "NULL";
    if (rs.getObject(campo)!=null)
      v = new Integer(rs.getInt(campo)).toString();
    
    return v;
  }
}
