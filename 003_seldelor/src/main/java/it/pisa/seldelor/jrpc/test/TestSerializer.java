/*
 * Exercises database reads and Java serialization of ISASRecord and ISASUser values. readRecord
 * opens a connection through SimpleDBProvider, configured by jrpc.test_db.properties, and prints
 * one column of a query. save writes a record followed by a user into one file, so load has to
 * read them back in that same order. main drives these steps, handing the user around in a
 * one-element array.
 */
package it.pisa.seldelor.jrpc.test;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.server.db.DBConnectionProvider;
import it.pisa.seldelor.jrpc.server.standalone.SimpleDBProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class TestSerializer
{
  /** Stampa i valori di prest_tempo letti dal DB; restituisce sempre null. */
  private static ISASRecord readRecord(ISASUser[] user_ret)
    throws DBException, ISASException, IOException
  {
    Properties properties = IO.load_properties("jrpc.test_db.properties");
    DBConnectionProvider provider = SimpleDBProvider.createProvider(properties);
    // The connection is reserved with null credentials.
    ISASConnection dbc = provider.login_and_reserve_connection(null);
    
    String sql = "SELECT prest_cod, cast(prest_tempo AS integer) prest_tempo FROM prestaz ORDER BY prest_cod";
    
    try
    {
      PreparedStatement stmt = dbc.conn.getConnection()
        .prepareStatement(
            sql,
            ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_UPDATABLE
          );
      // Under JDBC, zero means no limit on the number of rows.
      stmt.setMaxRows(0);
      
      ResultSet rs = stmt.executeQuery();
      
      // Rows are printed as a 1-based counter, an equals sign, then prest_tempo, so a first row
      // holding 30 prints 1=30.
      int iter = 0;
      
      while (rs.next())
      {
        
        System.out.println(new StringBuffer().append(++iter).append("=").append(rs.getObject("prest_tempo")).toString());
        
      }
      
      return null;
    }
    catch (SQLException ex)
    {
      // A SQL failure is only printed, and execution falls through to return null.
      ex.printStackTrace();
    }
    return null;
  }
  
  
  
  private static void save(ISASRecord r, ISASUser u) throws IOException
  {
    // The relative path resolves against the parent of the working directory; load reads the same
    // file.
    OutputStream out = new BufferedOutputStream(new FileOutputStream("../isasrecord.data"));
    
    ObjectOutputStream oout = null;
    try
    {
      oout = new ObjectOutputStream(out);
      
      oout.writeObject(r);
      oout.writeObject(u);
    }
    finally
    {
      // If the ObjectOutputStream constructor threw, oout is null and the buffered file stream
      // must be closed directly so the file handle is not left open.
      if (oout != null)
        oout.close(); // chiude anche "out"
      else
        out.close();
    }
  }
  
  
  private static ISASRecord load(ISASUser[] user_ret) throws IOException, ClassNotFoundException
  {
    InputStream in = new BufferedInputStream(new FileInputStream("../isasrecord.data"));
    
    ObjectInputStream oin = null;
    try
    {
      oin = new ObjectInputStream(in);
      
      ISASRecord r = (ISASRecord) oin.readObject();
      // user_ret acts as an out parameter and needs at least one slot; the user is read second to
      // match the write order in save.
      user_ret[0] = (ISASUser) oin.readObject();
      
      return r;
    }
    finally
    {
      if (oin != null)
        oin.close(); // chiude anche "in"
      else
        in.close();
    }
  }
  
  
  public static void main(String[] args)
  {
    try
    {
      // This one-slot array is how readRecord and load hand a user back to main.
      ISASUser[] u_ret = new ISASUser[1];
      ISASRecord r = TestSerializer.readRecord(u_ret);
      
      System.exit(0);
      
      ISASUser u = u_ret[0];
      save(r, u);
      ISASRecord r2 = load(u_ret);
      ISASUser u2 = u_ret[0];
      System.out.println(r.equals(r2));
      System.out.println(u.equals(u2));
    }
    catch (Exception ex)
    {
      // Any exception from these steps is printed and not rethrown.
      ex.printStackTrace();
    }
  }
}
