package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBMissingDriverException;
import it.pisa.seldelor.dbinterf2.DBMissingNameException;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.io.Serializable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Informazioni su una connessione con DB
 */
public class ISASConnection implements Serializable {

	protected Log LOG = LogFactory.getLog(this.getClass());
	
  /**
   * Kept, with driverName, connectionString and dbType, so refreshConnection can repeat init with
   * the same settings.
   */
  private boolean logicalNull = true;
  /** forza a NON chiudere mai la connessione */
  protected static boolean NO_CLOSE = true;
  private String driverName, connectionString;
  
  protected String dbType;
  
  /**
   * Holds the cursors opened by startCursor so close() can close them; startCursorLock does not
   * add its cursors here.
   */
  private Vector vcur = new Vector();
  protected static final String DEFAULT_DBTYPE = "INFX";
  protected ISASUser user = null;
  public DBConnection conn = null;

  public ISASUser getUserProfile() {
    return user;
  }
  /**
   * Valid only after init(); user is null until then.
   */
  public String getKuser() {
    return user.getKUser();
  }
  public String getDescUser() {
    return user.getDescUser();
  }
	  

  /** Inizializzazione della connessione */
  public void init(
    ISASUser isasu, String dn, String cs, boolean logicalNull)
    throws ISASMisuseException, DBMissingNameException, DBMissingDriverException, DBSQLException {      
    // Defaults dbType to INFX and the extra argument to 0.
    init(isasu, dn, cs, DEFAULT_DBTYPE, new Integer(0), logicalNull);
  }


  /** Inizializzazione della connessione */
  public void init(
    ISASUser isasu, String dn, String cs, String type, Integer dummy, boolean logicalNull)
    throws ISASMisuseException, DBMissingNameException, DBMissingDriverException, DBSQLException {

    // The profile is checked before any field changes, so a rejected call leaves the previous
    // state intact.
    if(isasu == null)
      throw new ISASMisuseException("Chiamato il metodo init() con un profilo utente nullo");
    user = isasu;
    driverName = dn;
    connectionString = cs;
    dbType = type;
    // conn is replaced before conn.init runs, so if init throws, conn refers to the new,
    // uninitialised object.
    conn = new DBConnection();
    this.logicalNull=logicalNull;
    conn.init(driverName, connectionString, dbType, dummy,logicalNull);
  }

  /** Reinizializza la connessione, solo se NO_CLOSE e' false */
  protected void refreshConnection()
    throws ISASMisuseException, DBMisuseException, DBMissingNameException, DBMissingDriverException, DBSQLException {

    // NO_CLOSE is static and shared by every instance; while it stays true this method does
    // nothing.
    if(!NO_CLOSE) {
      init(user, driverName, connectionString, dbType, new Integer(0), logicalNull);
    }
  }


  /** Chiude la connessione
   * @param chiudeDavvero se true la connessione viene chiusa veramente, altrimenti resta aperta dopo il commit */
  public void close(boolean chiudeDavvero) throws ISASMisuseException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo close() su una connessione non attiva");

    try {
      for(int i=0; i < vcur.size(); i++) {
        // Each cursor is closed in its own try, so one failure is logged and the remaining cursors
        // are still closed.
        try {
          // Match on the exact class name: a subclass of either cursor type takes the debug branch
          // and is not closed.
          if(vcur.elementAt(i).getClass().getName().equals("it.pisa.seldelor.isas2.ISASCursor")) {
            ((ISASCursor)vcur.elementAt(i)).close();
          } else if(vcur.elementAt(i).getClass().getName().equals("it.pisa.seldelor.isas2.ISASCursorLock")) {
            ((ISASCursorLock)vcur.elementAt(i)).close();
          } else {
            LOG.debug("ISASConnection.close(): "+
              vcur.elementAt(i).getClass().getName()+" cursore "+i+" sconosciuto!");
          }
        } catch (Exception exx) {
          LOG.error("ISASConnection.close(); fallita la chiusura del cursore #"+i+": "+exx);
        }
      }

    } catch (Exception ex) {
      LOG.error("ISASConnection.close(): "+ex);
    } finally {
      // The list is emptied even when some closes failed, so those cursors are never retried.
      vcur.removeAllElements();
      if(chiudeDavvero) {
        conn.close();
      } else {
        LOG.debug("ISASConnection.close(): lascia connessione aperta...");
        // When the connection stays open, pending work is committed unless autocommit is on. An
        // error reading autocommit is only logged; a commit error is thrown.
        boolean daCommit = false;
        try {
          daCommit = !conn.getConnection().getAutoCommit();
        } catch (Exception ex) {
          LOG.error("ISASConnection.close(): errore in commit "+ex, ex);      
        }
        if(daCommit)
          conn.commitTransaction();
      }
    }    
    
  }


  /** Chiude la connessione */
  public void close() throws ISASMisuseException, DBMisuseException, DBSQLException {
    // With NO_CLOSE true this never closes the physical connection; it only commits.
    if(NO_CLOSE) {
      close(false);	  
    } else {
      close(true);
    }
  }


  /**
   * Chiama una stored procedure; in input non ha parametri e in output non ne produce.
   */
  public Vector callStoredProcedure(String proc)
    throws ISASMisuseException, DBMisuseException, DBSQLException {
    // Null means no input parameters and an empty array no output parameters.
    return callStoredProcedure(proc, null, new int[0]);
  }


  /** Chiama una stored procedure; in output non ha parametri.
   * @param proc nome della store procedure
   * @param par vettore con i parametri da passare alla store procedure
   */
  public Vector callStoredProcedure(String proc, Vector par)
    throws ISASMisuseException, DBMisuseException, DBSQLException {
    return callStoredProcedure(proc, par, new int[0]);
  }


  /** Chiama una stored procedure.
   * @param proc nome della store procedure
   * @param par vettore con i parametri da passare alla store procedure
   * @param outdef parametri "output-prameter" della store procedure
   *   <br> Il tipo si definisce come costanta di <CODE>java.sql.Types<CODE>. */
  public Vector callStoredProcedure(String proc, Vector par, int[] outdef)
    throws ISASMisuseException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo callStoredProcedure() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo callStoredProcedure() su un profilo utente nullo");

    // The last argument is true for a procedure; callStoredFunction passes false.
    return conn.callStoredProcedure(proc, par, outdef, true);
  }


  /** Chiama una stored function; in input non ha parametri e in output non ne produce.
   */
  public Vector callStoredFunction(String proc)
    throws ISASMisuseException, DBMisuseException, DBSQLException {
    return callStoredFunction(proc, null, new int[0]);
  }


  /** Chiama una stored function; in output non ha parametri.
   * @param proc nome della store function
   * @param par vettore con i parametri da passare alla store function
   */
  public Vector callStoredFunction(String proc, Vector par)
    throws ISASMisuseException, DBMisuseException, DBSQLException {
    return callStoredFunction(proc, par, new int[0]);
  }


  /** Chiama una stored function.
   * @param proc nome della store function
   * @param par vettore con i parametri da passare alla store function
   * @param outdef parametri "output-prameter" della store function
   *   <br> Il tipo si definisce come costanta di <CODE>java.sql.Types<CODE>. */
  public Vector callStoredFunction(String proc, Vector par, int[] outdef)
    throws ISASMisuseException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo callStoredFunction() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo callStoredFunction() su un profilo utente nullo");

    return conn.callStoredProcedure(proc, par, outdef, false);
  }


  /** Esegue un comando che non risponde nulla. */
  public double execSQL(String sql)
    throws ISASMisuseException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo execSQL() su una connessione non attiva");

    // Only conn is checked, so this runs even without a user profile.
    return conn.execSQL(sql);
  }


  /** Legge un nuovo record vuoto per una tabella.
   */
  public ISASRecord newRecord(String table)
    throws ISASMisuseException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo newRecord() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo newRecord() su un profilo utente nullo");

    return new ISASRecord(conn.newRecord(table), user);
  }


  /** Legge un record. */
  public ISASRecord readRecord(String cmd)
    throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {

    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo newRecord() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo newRecord() su un profilo utente nullo");

    DBRecord dbr;
    dbr = conn.readRecord(cmd);
    // With no matching row, null is returned and no permission check is made.
    if(dbr == null)
      return null;
    ISASRecord isasr = new ISASRecord(dbr, user);

    // The read check needs the fetched record, so it runs after the query. A denial throws instead
    // of returning null.
    if(!user.canIRead(isasr))
      throw new ISASPermissionDeniedException(
        "Mancano i diritti per leggere il record con string sql: "+cmd);

    return isasr;
  }


  /** Scrive un record MODIFICATO. */
  public void writeRecord(ISASRecord isasr)
    throws ISASMisuseException, ISASPermissionDeniedException, 
      DBMisuseException, DBRecordChangedException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo writeRecord() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo writeRecord() su un profilo utente nullo");

    if(!user.canIWrite(isasr))
      throw new ISASPermissionDeniedException("Mancano i diritti per scrivere il record");

    DBRecord dbr = isasr.getDBRecord();
    // jisas_lastuid is stamped only on tables that have that column.
    if(dbr.isField("jisas_lastuid"))
      dbr.put("jisas_lastuid", user.getUid());

    // The log call comes before the write, so it happens even if the write then fails.
    ISASLog.write(this, user, "W", dbr.getSQLCommand());
    conn.writeRecord(dbr);
  }


  /** Cancella un record. */
  public void deleteRecord(ISASRecord isasr) 
    throws ISASMisuseException, ISASPermissionDeniedException, 
      DBMisuseException, DBRecordChangedException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo deleteRecord() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo deleteRecord() su un profilo utente nullo");

    if(!user.canIDelete(isasr))
      throw new ISASPermissionDeniedException("Mancano i diritti per cancellare il record");

    DBRecord dbr = isasr.getDBRecord();
    // The uid is also stamped on a record about to be deleted, so the command logged next carries
    // it.
    if(dbr.isField("jisas_lastuid"))
      dbr.put("jisas_lastuid", user.getUid());


    ISASLog.write(this, user, "D", isasr.getDBRecord().getSQLCommand());
    conn.deleteRecord(dbr);
  }


  /** Apre un cursore sola lettura. */
  public ISASCursor startCursor(String cmd) throws ISASMisuseException, DBMisuseException, DBSQLException {
    // maxrows 0 means no row limit.
    return startCursor(cmd, 0);
  }

  /** Apre un cursore sola lettura con limitazione numero righe.
   * @param maxrows massimo numero di righe che il cursore leggerà
   *  o 0 (zero) per nessun limite */
  public ISASCursor startCursor(String cmd, int maxrows)
    throws ISASMisuseException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo startCursor() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo startCursor() su un profilo utente nullo");

    ISASCursor ic = new ISASCursor(conn.startCursor(cmd, maxrows), user);
    // Registration lets close() close it later.
    vcur.add(ic);
    return ic;
  }


  /** Apre un cursore per aggiornamento. */
  public ISASCursorLock startCursorLock(String cmd) throws ISASMisuseException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo startCursorLock() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo startCursorLock() su un profilo utente nullo");

    // Not added to vcur, so close() leaves it open; the caller must close it.
    return new ISASCursorLock(conn.startCursorLock(cmd), user, dbType);
  }


  /** Inizio di una transazione. */
  public void startTransaction()
    throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo startTransaction() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo startTransaction() su un profilo utente nullo");

    conn.startTransaction();
  }


  /** Fine di una transazione - commit. */
  public void commitTransaction()
    throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo commitTransaction() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo commitTransaction() su un profilo utente nullo");

    conn.commitTransaction();
  }


  /** Fine di una transazione - roll back. */
  public void rollbackTransaction()
    throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException {
    if(conn == null)
      throw new ISASMisuseException("Chiamato il metodo rollbackTransaction() su una connessione non attiva");
    if(user == null)
      throw new ISASMisuseException("Chiamato il metodo rollbackTransaction() su un profilo utente nullo");

    conn.rollbackTransaction();
  }


  /** Restituisce una data nel formato SQL di questo DB.
   * @param data stringa data nel formato "GG/MM/AAAA" */
  public String formatDbDate(String data) {
    return conn.formatDbDate(data);
  }
  
  /** Restituisce sulla base del tipo di database 
   * uno statement to_char con formato Oracle/Derby ('YYYY') oppure Informix ('%Y')*/ 
  public String formatDbYear(String campo){
  	// Matches ORA or DER anywhere in dbType. Any other type gets Informix formats: "ORACLE" gives
  	// to_char(campo, 'YYYY'), "INFX" gives to_char(campo, '%Y').
  	if (dbType.indexOf("ORA") > -1 || dbType.indexOf("DER") > -1)
			return "to_char("+campo+", 'YYYY')";
  	else
  		  return "to_char("+campo+", '%Y')";
  }
  
  public String formatDbMonth(String campo){
  	if (dbType.indexOf("ORA") > -1 || dbType.indexOf("DER") > -1)
			return "to_char("+campo+", 'MM')";
  	else
  		  return "to_char("+campo+", '%m')";
  }
  
  public String formatDbDay(String campo){
  	if (dbType.indexOf("ORA") > -1 || dbType.indexOf("DER") > -1)
			return "to_char("+campo+", 'DD')";
  	else
  		  return "to_char("+campo+", '%d')";
  }


  /** Restituisce una data nel formato GG/MM/AAAA con eventuale to_date().
   * @param campo nome campo contenente la data (formato GG/MM/AAAA) */
  public String formatDbGGMMAAAA(String campo) {
    return conn.formatDbGGMMAAAA(campo);
  }
  
  /** Restituisce sulla base del tipo di database 
   *  il prefisso della tabella su cui effettuare l'outer join*/ 
  public String getoutTab(){
  	// Used together with getoutCrit. On Informix the outer table is marked with " outer " in FROM
  	// and the condition is left plain. On Oracle or Derby this returns " " and the condition gets
  	// " (+) ".
  	String outTab="";
  	if (dbType.indexOf("ORA") > -1) outTab=" ";
  	else
  		if (dbType.indexOf("DER") > -1) outTab=" ";
  		else
  	outTab=" outer ";
  	return outTab;
  }
  
  /** Restituisce sulla base del tipo di database 
   *  L'operatore per effettuare le join esterne*/ 
  public String getoutCrit(){
  	String outCrit="";
  	if (dbType.indexOf("ORA") > -1) outCrit=" (+) ";
  	else
  	if (dbType.indexOf("DER") > -1) outCrit=" (+) ";
  	else
  	outCrit=" ";
  	return outCrit;
  }
  
  public String getNullDate(){
  	String dateNull="DATE('')";
  	// Unlike the format methods, this accepts a null dbType and tests only the prefix. A null or
  	// unrecognised type gets DATE('').
  	if (dbType!=null){
		if (dbType.startsWith("ORA"))
		  	dateNull="TO_DATE(NULL)";
		  	else if (dbType.startsWith("DER"))
			  		dateNull="DERBY_TO_DATE()";
	}
  	return dateNull;
  }
}
