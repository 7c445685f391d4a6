/*
 * Serves remote operations on Accertamento records: existence check, lookup, search, insert,
 * update and delete. The SQL work is delegated to the Query* classes on a connection reserved per
 * call. Every method reserves that connection from the credentials and releases it in a finally
 * block, wrapping non-remote failures in a RemoteException that keeps the original as cause. The
 * lookup, search and update paths fill in missing document URLs through DocumentoServerHelper
 * before returning. Insert is the only method that opens an explicit transaction; it writes
 * referenced entities, permissions, results and attached documents together and rolls back if any
 * step fails.
 */
package it.pisa.seldelor.webhs.server;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.GenericServer;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.data.Operatore;
import it.pisa.seldelor.webhs.data.Paziente;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;
import it.pisa.seldelor.webhs.data.StrutturaSocioSanitaria;
import it.pisa.seldelor.webhs.data.TipoAccertamento;
import it.pisa.seldelor.webhs.server.query.QueryAccertamento;
import it.pisa.seldelor.webhs.server.query.QueryDocumento;
import it.pisa.seldelor.webhs.server.query.QueryOperatore;
import it.pisa.seldelor.webhs.server.query.QueryPaziente;
import it.pisa.seldelor.webhs.server.query.QueryPermessi;
import it.pisa.seldelor.webhs.server.query.QueryRisultato;
import it.pisa.seldelor.webhs.server.query.QueryStruttura;
import it.pisa.seldelor.webhs.server.query.QueryTipoAccertamento;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.LogFactory;

public class AccertamentoServer extends GenericServer 
  implements AccertamentoInterface {
  /**
   * Key looked up in the "ACCERTAMENTO" configuration section; it controls whether new
   * Accertamento records get default permission rows.
   */
  public static final String CONF_KEY_ABILITA_PERMESSI = "AbilitaPermessi";
  /**
   * Read once in init and false until then; when true, insert adds default permissions for each
   * new record.
   */
  private boolean abilita_permessi = false;

   // LOCAL INTERFACE

  public void init(String bean_name,BeanEnvironment env) 
  throws IOException, ConfigurationException {
    super.init(bean_name,env);

    String value = super.getProperty("ACCERTAMENTO",CONF_KEY_ABILITA_PERMESSI);
    // Only "1", "true" or "yes" enable permissions, and the last two ignore case, so "YES" gives
    // true while "y", "on" or a missing key give false.
    abilita_permessi = (value!=null) && ("1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value));

    LogFactory.getLog(AccertamentoServer.class).
      info(new StringBuffer("Bean ").append(bean_name).append(" (AccertamentoServer) initialized, ").
        append(CONF_KEY_ABILITA_PERMESSI).append(" = ").append(abilita_permessi).toString());
  }// init()

   // IMPLEMENTATION OF: AccertamentoInterface

  public boolean exists(Object credentials,String codiceAccertamento) 
    throws RemoteException {
    ISASConnection conn = null;
    try {

      // If login throws, conn is still null when the finally block passes it to
      // release_connection.
      conn = login_and_reserve_connection(credentials);
      return QueryAccertamento.exists(getDBDriver(),conn,codiceAccertamento);

    }catch(Exception ex) {
      // Every exception, including a RemoteException from login, is wrapped again with the
      // original as cause.
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// exists()

  public Accertamento get(Object credentials,String codiceAccertamento) 
    throws RemoteException {
    ISASConnection conn = null;
    try {
      conn = login_and_reserve_connection(credentials);
      Accertamento acc = QueryAccertamento.get(getDBDriver(),conn,codiceAccertamento);
      
      // URLs are generated only for attached documents whose URL is null or empty; a null result
      // from the query is returned unchanged.
      DocumentoServerHelper.generateURLIfMissing(getBeanEnvironment(),conn,acc);
      
      return acc;
    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// get()

  public Accertamento[] find(Object credentials,RicercaAccertamenti search_keys) 
    throws RemoteException {
    ISASConnection conn = null;
    try {

      conn = login_and_reserve_connection(credentials);
      Accertamento[] accs = QueryAccertamento.find(getDBDriver(),conn,search_keys);
      
      // Each found Accertamento gets its missing document URLs before the array is returned; a
      // null array is passed through.
      DocumentoServerHelper.generateURLIfMissing(getBeanEnvironment(),conn,accs);
      
      return accs;
    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// find()

  public Accertamento insert(Object credentials,Accertamento acc) 
    throws RemoteException {
    DBDriver db = getDBDriver();
    ISASConnection conn = null;
    // Becomes true only at the end of the try block, and the finally block uses it to decide
    // whether to roll back.
    boolean ok = false;
    try {

      conn = login_and_reserve_connection(credentials);
      // All writes below share this transaction, so a failure at any step leaves none of them
      // committed.
      conn.startTransaction();

       // Referenced entities: insert those not yet present.
       //
      TipoAccertamento tipo_acc = acc.getTipoAccertamento();
      // Each referenced entity is inserted only when its code is not already present, so existing
      // rows are reused rather than duplicated or overwritten. These rows are written before the
      // Accertamento itself.
      if(tipo_acc!=null && !QueryTipoAccertamento.exists(db,conn,tipo_acc.getCodiceTipoAccertamento()))
        QueryTipoAccertamento.insert(db,conn,tipo_acc);

      StrutturaSocioSanitaria struttura = acc.getStrutturaSocioSanitaria();
      if(struttura!=null && !QueryStruttura.exists(db,conn,struttura.getCodiceStruttura()))
        QueryStruttura.insert(db,conn,struttura);

      Paziente paziente = acc.getPaziente();
      if(paziente!=null && !QueryPaziente.exists(db,conn,paziente.getCodFisPaziente()))
        QueryPaziente.insert(db,conn,paziente);

      Operatore operatore = acc.getOperatore();
      if(operatore!=null && !QueryOperatore.exists(db,conn,operatore.getCodFisOperatore()))
        QueryOperatore.insert(db,conn,operatore);

       // Accertamento, default permissions (if enabled) and results.
       //
      String codAcc = acc.getCodiceAccertamento();
      // The Accertamento row goes in before permissions, results and documents, which are all
      // keyed by codAcc.
      QueryAccertamento.insert(db,conn,acc);
      if(abilita_permessi)
        QueryPermessi.insertDefaultPermessiAccertamento(db,conn,codAcc);
      QueryRisultato.insert(db,conn,codAcc,acc.getValoriRilevati());

       // Attached documents.
       //
      Documento[] docs = acc.getDocumentiAllegati();
      // docs is passed even when null; the null check below guards only the URL step.
      QueryDocumento.insert(db,conn,codAcc,docs);
      if(docs != null) {

         // Documenti inserted: generate URL and update database records.
         //
        DocumentoServerHelper.generateURL(getBeanEnvironment(),credentials,docs);
        // URLs are generated after the document rows exist and are then written back inside the
        // same transaction, so a commit failure discards them too.
        QueryDocumento.updateURL(db,conn,docs);

      }// if(docs != null)...

      conn.commitTransaction();
      // Set only after every step and the commit succeeded; otherwise the finally block rolls back.
      ok = true;
      return acc;

    }catch(RemoteException ex) {
      // Rethrown as is so it is not wrapped a second time.
      throw ex;
    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      try {
        // Rollback errors are printed and not propagated, so release_connection below
        // still runs.
        if(conn != null && !ok)
            conn.rollbackTransaction();
      }catch(Throwable ex) {
        ex.printStackTrace();
      }
      release_connection(credentials,conn);
    }
  }// insert()

  public Accertamento update(Object credentials,Accertamento acc) 
  throws RemoteException {
    ISASConnection conn = null;
    try {
      conn = login_and_reserve_connection(credentials);
      // The object returned by the query layer replaces the argument and is the one returned to
      // the caller.
      acc = QueryAccertamento.update(getDBDriver(),conn,acc);
      
      DocumentoServerHelper.generateURLIfMissing(getBeanEnvironment(),conn,acc);
      
      return acc;
    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// update()

  public void delete(Object credentials,String codiceAccertamento) 
  throws RemoteException {
    ISASConnection conn = null;
    DBDriver db = getDBDriver();
    try {

      conn = login_and_reserve_connection(credentials);
      
      // The record is read first to learn its attached documents. Each document loses its table
      // row and, when it has a URL, its file before the Accertamento row is deleted.
      Accertamento accertamento = QueryAccertamento.get(db,conn,codiceAccertamento);
      Documento[] docs = accertamento.getDocumentiAllegati();
      DocumentoServerHelper.delete(getBeanEnvironment(),db,credentials,conn,docs);
      
      QueryAccertamento.delete(db,conn,codiceAccertamento);
      
    }catch(RemoteException ex) {
      // Remote failures from the FTP deletes pass through unwrapped.
      throw ex;
    }catch(Exception ex) {
      throw new RemoteException(ex.getMessage(),ex);
    }finally{
      release_connection(credentials,conn);
    }
  }// delete()
}// class AccertamentoServer
