/*
 * Client-side helpers that send a form's data to a remote service through a pluggable
 * clientInterface, then copy the reply back into a cariTableCom model and, where one is given, a
 * Swing table or combo box. The concrete clientInterface class is named by the profile parameter
 * "client_interface" and built by reflection, in the constructor and again lazily while it is
 * still missing. Most helpers follow one pattern: call the service inside try, show a dialog on
 * failure, and return 1 on success, 0 or -1 for an empty or failed reply, or the CariException's
 * own error code. The last single record returned is kept in the db field, which the two-argument
 * delete methods and canIWrite read later, so those depend on an earlier select, insert or update
 * on the same instance. execReportSubmit adds a background thread that polls a job until its
 * document is ready and then opens it through the applet context.
 */
package it.pisa.seldelor.clientInterf2;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.profile2.profile;
import it.pisa.seldelor.swing2.JCariComboBox;
import it.pisa.seldelor.swing2.JCariPaginate;
import it.pisa.seldelor.swing2.JCariTable;
import it.pisa.seldelor.swing2.cariInfoDialog;
import it.pisa.seldelor.swing2.cariMessageDialog;
import it.pisa.seldelor.swing2.util.cariTableCom;
import it.pisa.seldelor.util.PaginateHelper;

import java.applet.AppletContext;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


public class client_db extends client_db_def
{
  private static final Log LOG = LogFactory.getLog(client_db.class);

  /**
   * Last ISASRecord returned by a single-record call (select, insert, update and their variants);
   * delete(servlet), delete(method, servlet) and canIWrite read it, so it carries state from one
   * call to the next.
   */
  private ISASRecord db=null;
  /**
   * Remote access object; stays null if reflective creation fails, and getClientInterface retries
   * creation on each call while it is null.
   */
  private clientInterface cl=null;
  /**
   * Reply of the grid, combo and vector calls; shared by those helpers and overwritten by each
   * one, so its contents only reflect the most recent such call.
   */
  private Vector v ; //vettore di risposta della select

  public client_db()
  {
    // Any failure here (missing parameter, unknown class, wrong type in the cast) is only logged,
    // leaving cl null; the lazy getter tries again later.
    try {
        new profile();
        // The class name comes from configuration, so which service implementation is used is
        // decided at run time rather than in this code.
        Class cl1 = Class.forName(profile.getParameter("client_interface"));
        cl = (clientInterface)cl1.newInstance();
        } catch (Exception e) {LOG.error("client_db(): " + e.toString());}
  }


    /**
     * Every helper goes through this getter instead of the field, so a failed constructor attempt
     * gets another chance; if creation fails again it returns null and the caller's following call
     * throws inside its try, which ends in the generic error dialog and -1.
     */
    protected clientInterface getClientInterface()
    {
        if (cl == null)
        {
            try {
                new profile();
                Class cl1 = Class.forName(profile.getParameter("client_interface"));
                cl = (clientInterface)cl1.newInstance();
            }
            catch (Exception e) {LOG.error("getClientInterface(): " + e.toString());}
        }
        return cl;
    }

  /**
   * Single-record select: sends the model's select keys and loads the returned record into the
   * model. Returns 1 when a record arrives, 0 when the service answers null, -1 on an unexpected
   * exception, or the CariException's error code.
   */
  protected int select(String servlet, cariTableCom t)
  {
    try{
      db=getClientInterface().select(servlet,t.getHashTableForSelect());
      }catch (CariException ce)
       {
        new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
        // A CariException can carry a record; putting it back into the model lets the form show
        // the server's version of the data alongside the warning.
        if(ce.getISASRecord()!=null)
          t.putDBRecord(ce.getISASRecord());
        return ce.getErrorCode();
       }
       catch (Exception e)
       {
        new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
        return -1;
       }
    // A null reply is treated as "nothing found" rather than an error: no dialog is shown and the
    // model keeps its previous content.
    if(db==null)
           return 0;
    t.putDBRecord(db);
    return 1;
  }

  /**
   * Same flow as select, but the request uses getHashTableForSelectWithAll and the reply is loaded
   * with putDBRecordAll, so the model receives the whole record rather than the partial load that
   * select uses.
   */
  protected int selectAll(String servlet, cariTableCom t)
  {
    try {
      db=getClientInterface().select(servlet,t.getHashTableForSelectWithAll());
    } catch (CariException ce)
        {
          new cariInfoDialog(null,ce.getMessage(),"Errore!").show();
          if(ce.getISASRecord()!=null)
            t.putDBRecord(ce.getISASRecord());
          return ce.getErrorCode();
        }
      catch (Exception e)
       {
        new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
        return -1;
       }
    if(db==null)
        return 0;
    t.putDBRecordAll(db);
    return 1;
  }

  /**
   * Variant of selectAll that also names the remote method to call; return codes match: 1 loaded,
   * 0 null reply, -1 unexpected failure, otherwise the CariException code.
   */
  protected int selectAll(String method, String servlet, cariTableCom t)
  {
      try {
          db=getClientInterface().select(method, servlet,t.getHashTableForSelectWithAll());
        } catch (CariException ce)
         {
          new cariInfoDialog(null,ce.getMessage(),"Errore!").show();
          if(ce.getISASRecord()!=null)
            t.putDBRecord(ce.getISASRecord());
          return ce.getErrorCode();
         }
         catch (Exception e)
         {
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return -1;
         }
      if(db==null)
          return 0;

      t.putDBRecordAll(db);
      return 1;
  }

  /**
   * Public counterpart of select(servlet, t) with an explicit remote method name; same keys from
   * getHashTableForSelect and same return codes.
   */
  public int select(String method, String servlet, cariTableCom t)
  {
    try {
      db=getClientInterface().select(method, servlet,t.getHashTableForSelect());
    } catch (CariException ce)
      {
        new cariInfoDialog(null,ce.getMessage(),"Errore!").show();
        if(ce.getISASRecord()!=null)
            t.putDBRecord(ce.getISASRecord());
        return ce.getErrorCode();
      }
    catch (Exception e)
      {
       new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
        return -1;
      }

      if(db==null)
          return 0;

      t.putDBRecord(db);
      return 1;
  }

  /**
   * Fetches a vector from the service with no request data; errors are logged, never shown to the
   * user.
   */
  protected Vector ReadVector(String method, String servlet)
  {
      // This local v hides the field v, so reading here never disturbs the grid or combo results
      // kept in the field.
      Vector v = new Vector();

      try {
        // If the call throws, the empty vector created above is returned; if the service itself
        // answers null, null is returned after the debug log, so callers must handle both an empty
        // vector and null.
        v =(getClientInterface().ReadVector(method, servlet));

      } catch (Exception e) {
          LOG.error("ReadVector(): " + e.toString(), e);
      }

      if (v == null)
      {
              LOG.debug("ReadVector(): vettore nullo");
      }

      return v;
  }

  /**
   * Select driven by the model's full hashtable (getHashtable) instead of the select keys; the
   * reply is stored only in db, not copied into the model, so it serves later delete or canIWrite
   * calls.
   */
  protected int select_report(String method, String servlet, cariTableCom t)
  {
      try {
          db=getClientInterface().select(method, servlet,t.getHashtable());
        } catch (CariException ce)
         {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          if(ce.getISASRecord()!=null)
            t.putDBRecord(ce.getISASRecord());
          return ce.getErrorCode();
         }
         catch (Exception e)
         {
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return -1;
         }

      if(db==null)
          return 0;

      // 1 just means a non-null record came back; the caller reads nothing from the model here.
      return 1;
  }

  /**
   * Multi-row select: the reply vector fills the model, and UpdateJTable then redraws the given
   * table from that model, so the model must be loaded first.
   */
  protected int selectGrid(String servlet, cariTableCom t, JCariTable jt)
  {
      try {
    	  v =(getClientInterface().selectGrid(servlet, t.getHashTableForSelect()));
      } catch (CariException ce)
      {
    	  new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
    	  if(ce.getISASRecord()!=null)
    		  t.putDBRecord(ce.getISASRecord());
    	  return ce.getErrorCode();
      }
      catch (Exception e)
      {
    	  new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
    	  return -1;
      }

      // Unlike select, a null reply counts as a failure here (-1) and the table is left unchanged.
      if (v == null)
              return -1;
      t.putDBRecord(v);
      t.UpdateJTable(jt);
      return 1;
  }

  /**
   * Same as the grid select above with an explicit remote method name; the field v is overwritten
   * with the reply.
   */
  protected int selectGrid(String method, String servlet, cariTableCom t, JCariTable jt)
  {
      try {
          v=getClientInterface().selectGrid(method, servlet,t.getHashTableForSelect());
      } catch (CariException ce)
      {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          if(ce.getISASRecord()!=null)
              t.putDBRecord(ce.getISASRecord());
          return ce.getErrorCode();
      }
      catch (Exception e)
      {
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return -1;
      }

      if (v == null)
              return -1;
      t.putDBRecord(v);
      t.UpdateJTable(jt);
      return 1;
  }

  /**
   * Loads a combo box from a grid-style reply: cod and dec are passed to UpdateJCombo, which fills
   * the combo from the model after putDBRecord has loaded the rows.
   */
  protected int selectCombo(String servlet, cariTableCom t, JCariComboBox jt,String cod, String dec)
  {
    try{
          v=getClientInterface().selectGrid(servlet,t.getHashTableForSelect());
       }catch (CariException ce)
        {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          if(ce.getISASRecord()!=null)
              t.putDBRecord(ce.getISASRecord());
          return ce.getErrorCode();
        }
        catch (Exception e)
        {
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return -1;
        }

    // A null reply returns -1 before the model or the combo is touched, so the combo keeps its old
    // entries.
    if (v == null)
        return -1;

    t.putDBRecord(v);
    t.UpdateJCombo(jt,cod,dec);
    return 1;
  }

  /**
   * Combo loader with an explicit remote method name; otherwise identical flow and return codes to
   * the version above.
   */
  protected int selectCombo(String method, String servlet, cariTableCom t, JCariComboBox jt,String cod, String dec)
  {
    try{
          v=getClientInterface().selectGrid(method, servlet,t.getHashTableForSelect());
       }catch (CariException ce)
        {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          if(ce.getISASRecord()!=null)
              t.putDBRecord(ce.getISASRecord());
          return ce.getErrorCode();
        }
        catch (Exception e)
        {
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return -1;
        }

    if (v == null)
        return -1;

    t.putDBRecord(v);
    t.UpdateJCombo(jt,cod,dec);
    return 1;
  }

  /**
   * Sends the model's select hashtable as an insert and loads the record the service returns, so
   * generated fields become visible in the form; the result is also kept in db for later deletes.
   */
  protected int insert(String servlet,cariTableCom t)
  {
    try{
        db=getClientInterface().insert(servlet,t.getHashTableForSelect());  //ISASRECORD con oggetti
       }catch (CariException ce)
        {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          if(ce.getISASRecord()!=null)
              t.putDBRecord(ce.getISASRecord());
          return(ce.getErrorCode());
        }catch (Exception e)
        {
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return -1;
        }

        // No null check here: whatever the service returns, null included, is handed to
        // putDBRecord and 1 is returned.
        t.putDBRecord(db);
        return 1;
  }

  /**
   * Insert of a master record from the model plus a caller-supplied vector hv of extra rows; the
   * returned record replaces the model content and db.
   */
  protected int insertVector(String method, String servlet,cariTableCom t, Vector hv)
  {
    try{
        db=getClientInterface().insertVector(method,servlet,t.getHashTableForSelect(),hv);  //ISASRECORD con oggetti
       }catch (CariException ce)
        {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          if(ce.getISASRecord()!=null)
              t.putDBRecord(ce.getISASRecord());
          return(ce.getErrorCode());
        }catch (Exception e)
        {
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return -1;
        }

        t.putDBRecord(db);
        return 1;
  }

  /**
   * Same as above with a second caller-supplied vector vh passed through to the service.
   */
  protected int insertVector(String method, String servlet,cariTableCom t, Vector hv, Vector vh)
  {
    try{
        db=getClientInterface().insertVector(method,servlet,t.getHashTableForSelect(),hv,vh);  //ISASRECORD con oggetti
       }catch (CariException ce)
        {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          if(ce.getISASRecord()!=null)
              t.putDBRecord(ce.getISASRecord());
          return(ce.getErrorCode());
        }catch (Exception e)
        {
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return -1;
        }

        t.putDBRecord(db);
        return 1;
  }

  /**
   * Insert with an explicit remote method name; flow, stored db and return codes match
   * insert(servlet, t).
   */
  protected int insert(String method, String servlet,cariTableCom t)
  {
      try{
          db=getClientInterface().insert(method, servlet,t.getHashTableForSelect());  //ISASRECORD con oggetti
         }catch (CariException ce)
          {
            new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
            if(ce.getISASRecord()!=null)
                t.putDBRecord(ce.getISASRecord());
            return(ce.getErrorCode());
          }catch (Exception e)
          {
            new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
            return -1;
          }

           t.putDBRecord(db);
           return 1;
    }

      /**
       * Insert built from the model's full hashtable; the returned record only goes into db and
       * the model is not refreshed, so 1 just signals the call completed.
       */
      protected int insert_report(String method, String servlet,cariTableCom t)
      {
          try{
              db=getClientInterface().insert(method, servlet,t.getHashtable());  //ISASRECORD con oggetti
             }catch (CariException ce)
              {
                new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
                if(ce.getISASRecord()!=null)
                    t.putDBRecord(ce.getISASRecord());
                return(ce.getErrorCode());
              }catch (Exception e)
              {
                new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
                return -1;
              }

              return 1;
        }

  /**
   * Sends the model's row vector (t.getVector()) and reloads both the model and the table from the
   * vector that comes back; a null reply gives -1 with no refresh.
   */
  protected int insertVector(String servlet, cariTableCom t, JCariTable jt)
  {
      try
     {
      v=getClientInterface().insertVector(servlet,t.getVector());
      }catch (CariException ce)
       {
        new cariInfoDialog(null,ce.getMessage(),"Atttenzione!").show();
        if(ce.getISASRecord()!=null)
            t.putDBRecord(ce.getISASRecord());
        return(ce.getErrorCode());
       }
       catch (Exception e)
       {
        new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
        return -1;
       }

    if (v == null)
        return -1;

    t.putDBRecord(v);
    t.UpdateJTable(jt);
    return 1;

  }

  /**
   * Same row-vector insert with an explicit remote method name; the reply also overwrites the
   * field v.
   */
  protected int insertVector(String method, String servlet, cariTableCom t, JCariTable jt)
  {
      try
      {
          v=getClientInterface().insertVector(method, servlet,t.getVector());
      }
      catch (CariException ce)
      {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          if(ce.getISASRecord()!=null)
              t.putDBRecord(ce.getISASRecord());
          return (ce.getErrorCode());
      }
      catch (Exception e)
      {
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return -1;
      }

      if (v == null)
          return -1;

      t.putDBRecord(v);
      t.UpdateJTable(jt);
      return 1;
  }


  /**
   * Insert where the detail rows come from the visible table (jt.getVector()) and the master keys
   * from the model; the single record returned reloads the model and db.
   */
  protected int insertComVector(String method, String servlet, cariTableCom t, JCariTable jt)
  {
      try{
          // The table is read inside try, so a failure while collecting its rows also ends in the
          // generic error dialog and -1.
          Vector vettore = jt.getVector();
          db=getClientInterface().insertVector(method,servlet,t.getHashTableForSelect(),vettore);  //ISASRECORD con oggetti
         }catch (CariException ce)
          {
            new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
            if(ce.getISASRecord()!=null)
                t.putDBRecord(ce.getISASRecord());
            return(ce.getErrorCode());
          }catch (Exception e)
          {
            new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
            return -1;
          }

          t.putDBRecord(db);
          return 1;
    }

  /**
   * Sends only the table's rows, with no model involved; a CariException cannot write a record
   * back because there is no model to receive it.
   */
  protected int insertVector(String method, String servlet, JCariTable jt)
  {
        try
       {
              String s="";
              // il vettore viene letto dalla tabella con chiave vuota
              Vector vettore = jt.getVector(s);
              v=getClientInterface().insertVector(method, servlet,vettore);
          }catch (CariException ce)
          {
              new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
              return(ce.getErrorCode());
          }
          catch (Exception e)
          {
              new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
              return -1;
          }

          // The reply is only checked for null; nothing in the table or any model is refreshed
          // from it.
          if (v == null)
              return -1;

          return 1;
  }

  /**
   * Update sends getDBRecordForUpdate (a whole record, not the select keys) and reloads the model
   * with the record returned; the same record becomes the new db for later deletes.
   */
  protected int update(String servlet, cariTableCom t)
  {
      try{
          db=getClientInterface().update(servlet,t.getDBRecordForUpdate()); //ISASRECORD con oggetti
         }catch (CariException ce)
          {
            new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
            if(ce.getISASRecord()!=null)
              t.putDBRecord(ce.getISASRecord());

            return(ce.getErrorCode());
          }catch (Exception e)
          {
            // Unexpected failures return -1 after the dialog; the model keeps the values the user
            // typed because it is not reloaded on that path.
            new cariInfoDialog(null, "Impossibile eseguire l\'Aggiornamento:\n"+e.toString(),"Errore!").show();
            return -1;
          }

          t.putDBRecord(db);
          return 1;


  }

  /**
   * Update with an explicit remote method name; same record-based request, reload and return
   * codes.
   */
  protected int update(String method, String servlet, cariTableCom t)
  {

          try
          {
              db=getClientInterface().update(method, servlet,t.getDBRecordForUpdate()); //ISASRECORD con oggetti
          }
          catch (CariException ce)
          {
              new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
              if(ce.getISASRecord()!=null)
                  t.putDBRecord(ce.getISASRecord());

              return(ce.getErrorCode());
          }
          catch (Exception e)
          {
              new cariInfoDialog(null, "Impossibile eseguire l\'Aggiornamento:\n"+e.toString(),"Errore!").show();
              return -1;
          }

          t.putDBRecord(db);
          return 1;


  }

  /**
   * Update sending the select hashtable plus a caller-supplied vector hv; the returned record
   * reloads the model and db.
   */
  protected int updateVector(String method, String servlet, cariTableCom t, Vector hv)
  {
          try
          {
              db=getClientInterface().updateVector(method, servlet,t.getHashTableForSelect(), hv); //ISASRECORD con oggetti
          }
          catch (CariException ce)
          {
              new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
              if(ce.getISASRecord()!=null)
                  t.putDBRecord(ce.getISASRecord());

              return(ce.getErrorCode());
          }
          catch (Exception e)
          {
              new cariInfoDialog(null, "Impossibile eseguire l\'Aggiornamento:\n"+e.toString(),"Errore!").show();
              return -1;
          }

          t.putDBRecord(db);
          return 1;
  }

  /**
   * Like updateVector, but the master part is sent as the record from getDBRecordForUpdate instead
   * of the select hashtable.
   */
  protected int updateISASVector(String method, String servlet, cariTableCom t, Vector hv)
  {
          try
          {
              db=getClientInterface().updateISASVector(method, servlet,t.getDBRecordForUpdate(), hv); //ISASRECORD con oggetti
          }
          catch (CariException ce)
          {
              new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
              if(ce.getISASRecord()!=null)
                  t.putDBRecord(ce.getISASRecord());

              return(ce.getErrorCode());
          }
          catch (Exception e)
          {
              new cariInfoDialog(null, "Impossibile eseguire l\'Aggiornamento:\n"+e.toString(),"Errore!").show();
              return -1;
          }

          t.putDBRecord(db);
          return 1;
  }

  /**
   * Update whose detail rows come from the table's current contents and whose master keys come
   * from the model; reply handling matches updateVector.
   */
  protected int updateComVector(String method, String servlet, cariTableCom t, JCariTable jt)
  {
      try{
          Vector vettore = jt.getVector();
          db=getClientInterface().updateVector(method, servlet,t.getHashTableForSelect(),vettore);
         }catch (CariException ce)
          {
            new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
            if(ce.getISASRecord()!=null)
              t.putDBRecord(ce.getISASRecord());

            return(ce.getErrorCode());
          }catch (Exception e)
          {
            new cariInfoDialog(null, "Impossibile eseguire l\'Aggiornamento:\n"+e.toString(),"Errore!").show();
            return -1;
          }

          t.putDBRecord(db);
          return 1;
  }

  /**
   * updateVector with a second caller-supplied vector vh passed through unchanged.
   */
  protected int updateVector(String method, String servlet, cariTableCom t, Vector hv, Vector vh)
  {
          try
          {
              db=getClientInterface().updateVector(method, servlet,t.getHashTableForSelect(), hv, vh); //ISASRECORD con oggetti
          }
          catch (CariException ce)
          {
              new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
              if(ce.getISASRecord()!=null)
                  t.putDBRecord(ce.getISASRecord());

              return(ce.getErrorCode());
          }
          catch (Exception e)
          {
              new cariInfoDialog(null, "Impossibile eseguire l\'Aggiornamento:\n"+e.toString(),"Errore!").show();
              return -1;
          }

          t.putDBRecord(db);
          return 1;
  }

  /**
   * Record-based update with two extra vectors hv and vh; the returned record refreshes the model
   * and db.
   */
  protected int updateISASVector(String method, String servlet, cariTableCom t, Vector hv, Vector vh)
  {
          try
          {
              db=getClientInterface().updateISASVector(method, servlet,t.getDBRecordForUpdate(), hv, vh); //ISASRECORD con oggetti
          }
          catch (CariException ce)
          {
              new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
              if(ce.getISASRecord()!=null)
                  t.putDBRecord(ce.getISASRecord());

              return(ce.getErrorCode());
          }
          catch (Exception e)
          {
              new cariInfoDialog(null, "Impossibile eseguire l\'Aggiornamento:\n"+e.toString(),"Errore!").show();
              return -1;
          }

          t.putDBRecord(db);
          return 1;
  }


  /**
   * Updates only the table rows picked by jt.getVector(s); the reply is stored in db but no model
   * or table is refreshed.
   */
  protected int updateVector(String method, String servlet, JCariTable jt, String s)
  {
          try
          {
              Vector vettore = jt.getVector(s);
              db=getClientInterface().updateVector(method, servlet,vettore);
          }catch (CariException ce)
          {
              new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
              return(ce.getErrorCode());
          }
          catch (Exception e)
          {
              new cariInfoDialog(null,"Impossibile eseguire l\'Aggiornamento:\n"+e.toString(),"Errore!").show();
              return -1;
          }

          // Returns 1 even when the service answers null, since the reply is not checked.
          return 1;
  }

  /**
   * Deletes the record held in db, so the caller must first have loaded it with a select, insert
   * or update on this same object; otherwise whatever db holds, possibly null, is sent.
   */
  protected int delete(String method, String servlet)
  {
    String s="";
    try {
        s=getClientInterface().delete(method, servlet,db);
       }catch (CariException ce)
        {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          return(ce.getErrorCode());
        }
        catch (Exception e)
        {
          new cariInfoDialog(null,"Impossibile eseguire la cancellazione:\n"+e.toString(),"Errore!").show();
        	return -1;
        }

    // Success is signalled only by the exact string "OK"; any other string reply maps to -1
    // without a dialog, so the caller must report it.
    if (s.equals("OK"))
    {
        return 1;
    }
    else
    	return -1;
  }

  /**
   * Same as the method above without an explicit remote method name; again the target is the
   * record left in db by an earlier call.
   */
  protected int delete(String servlet)
  {
    String s="";
    try {
        s=getClientInterface().delete(servlet, db);
       }catch (CariException ce)
        {
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          return(ce.getErrorCode());
        }
        catch (Exception e)
        {
          new cariInfoDialog(null,"Impossibile eseguire la cancellazione:\n"+e.toString(),"Errore!").show();
        	return -1;
        }

    if (s.equals("OK"))
    {
        return 1;
    }
    else
    	return -1;
  }

  /**
   * Delete keyed by the model's select hashtable rather than db, so it does not depend on an
   * earlier call; "OK" gives 1, another string -1.
   */
  protected int delete(String method, String servlet, cariTableCom t)
  {
      String s="";
      try {
          s=getClientInterface().delete(method, servlet,t.getHashTableForSelect());
         }catch (CariException ce)
          {
            new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
            if(ce.getISASRecord()!=null)
                t.putDBRecord(ce.getISASRecord());
            return(ce.getErrorCode());
          }
          catch (Exception e)
          {
            new cariInfoDialog(null,"Impossibile eseguire la cancellazione:\n"+e.toString(),"Errore!").show();
            return -1;
          }

      if (s.equals("OK"))
      {
          return 1;
      }
      else
        return -1;
  }

  /**
   * Delete by model keys plus a caller-supplied vector hv of related rows; returns follow the same
   * "OK" rule.
   */
  protected int deleteVector(String method, String servlet, cariTableCom t, Vector hv)
  {
      String s="";
      try {
          s=getClientInterface().deleteVector(method, servlet,t.getHashTableForSelect(), hv);
         }catch (CariException ce)
          {
            new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
            if(ce.getISASRecord()!=null)
                t.putDBRecord(ce.getISASRecord());
            return(ce.getErrorCode());
          }
          catch (Exception e)
          {
            new cariInfoDialog(null,"Impossibile eseguire la cancellazione:\n"+e.toString(),"Errore!").show();
            return -1;
          }

      if (s.equals("OK"))
      {
          return 1;
      }
      else
        return -1;
  }

  /**
   * Same as above with a second vector vh passed through to the service.
   */
  protected int deleteVector(String method, String servlet, cariTableCom t, Vector hv, Vector vh)
  {
      String s="";
      try {
          s=getClientInterface().deleteVector(method, servlet,t.getHashTableForSelect(), hv, vh);
         }catch (CariException ce)
          {
            new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
            if(ce.getISASRecord()!=null)
                t.putDBRecord(ce.getISASRecord());
            return(ce.getErrorCode());
          }
          catch (Exception e)
          {
            new cariInfoDialog(null,"Impossibile eseguire la cancellazione:\n"+e.toString(),"Errore!").show();
            return -1;
          }

      if (s.equals("OK"))
      {
          return 1;
      }
      else
        return -1;
  }

  /**
   * Delete whose related rows are read from the table's current contents; model keys and the "OK"
   * rule as in the other deletes.
   */
  protected int deleteVector(String method, String servlet, cariTableCom t, JCariTable jt)
  {
      String s="";
      try{
          Vector vettore = jt.getVector();
          s=getClientInterface().deleteVector(method, servlet,t.getHashTableForSelect(), vettore);
         }catch (CariException ce)
          {
            new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
            if(ce.getISASRecord()!=null)
                t.putDBRecord(ce.getISASRecord());
            return(ce.getErrorCode());
          }
          catch (Exception e)
          {
            new cariInfoDialog(null,"Impossibile eseguire la cancellazione:\n"+e.toString(),"Errore!").show();
            return -1;
          }

      if (s.equals("OK"))
      {
          return 1;
      }
      else
          return -1;
  }

  /**
   * Generic remote call: returns whatever object the service sends back, but on failure returns an
   * Integer error code instead, so callers tell success from failure by checking the returned
   * type.
   */
  public Object execOperation(String method, String servlet, Object t)
  {
    Object o=null;

    System.out.println("client_db.execOperation("+method+", "+servlet+", "+t+")");

    try {
          o=getClientInterface().execReqObject(method, servlet,t);
          System.out.println("client_db.execOperation(0): "+o);
          return o;
        }catch (CariException ce) {
             System.out.println("client_db.execOperation(1): "+ce);
            new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
            // The CariException's error code is boxed into an Integer here, on the same return
            // path as a normal result.
            return new Integer(ce.getErrorCode());
           }catch (Exception e) {
              System.out.println("client_db.execOperation(2): "+e);
              e.printStackTrace();
              new cariInfoDialog(null,"Impossibile eseguire l\'operazione:\n"+e.toString(),"Errore!").show();
              return new Integer(-1);
            }
  }

  /**
   * File-bearing remote call: filein and the fileout array are passed through with the model's
   * select keys, and like execOperation the result is either the service's object or an Integer
   * error code.
   */
  public Object execFileOperation(String method, String servlet, String filein, Object[] fileout, cariTableCom t)
  {
        Object o=null;

        try
        {
                o=getClientInterface().execFileObject(method, servlet,filein, fileout, t.getHashTableForSelect());
                return o;
        }
        catch (CariException ce)
        {
                new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
                return new Integer(ce.getErrorCode());
        }
        catch (Exception e)
        {
                new cariInfoDialog(null,"Impossibile eseguire l\'operazione:\n"+e.toString(),"Errore!").show();
                return new Integer(-1);
        }
  }

  /**
   * Write permission is judged on the record left in db, so the answer refers to whatever the last
   * single-record call loaded.
   */
  public boolean canIWrite()
  {
    return profile.canIWrite(db);
  }
  
  /**
   * Fetches one page of rows for a JCariPaginate control, loads them into its model and table, and
   * returns them; returns null on any failure and an empty vector when no rows come back.
   */
  protected Vector selectGridPaginate(String servlet,JCariPaginate jcp){

      int  recordNumber = jcp.getCurrentRecord();

      // start is the control's current record position and stop the page size, whose sign the next
      // lines align with the paging direction.
      int rows = jcp.gerRowsXPages();
      int start = recordNumber;
      int stop = rows;
      int direction = jcp.getDirection();
      // Direction -1 forces stop negative and direction 1 forces it positive: with 20 rows per
      // page, direction -1 sends -20 and direction 1 sends 20; any other direction leaves the page
      // size as stored.
      if((direction==-1)&&stop>0)
          stop = -stop;
      if((direction==1)&&stop<0)
          stop = -stop;
      try{
          v=getClientInterface().selectGridPaginate(servlet,jcp,start,stop);//start = recordNumber stop = rows
      }catch (CariException ce){
          new cariInfoDialog(null,ce.getMessage(),"Attenzione!").show();
          return null;
      }catch (Exception e){
          new cariInfoDialog(null,"Impossibile eseguire la query di selezione:\n"+e.toString(),"Errore!").show();
          return null;
      }
      // Null and empty replies show a "no record found" notice and return an empty vector, leaving
      // the paging state, model and table untouched.
      if(v==null||v.size()==0){
          new cariInfoDialog(null,"Nessun record trovato.","Attenzione!").show();
          return new Vector();
      }
      // The service appends one trailing entry to the rows: either an Integer, meaning no paging
      // data, or a Hashtable with the paging data.
      Object lastE = v.lastElement();

      // The check is on the class name, so any class whose name contains "Integer" takes this
      // branch.
      if(lastE.getClass().getName().indexOf("Integer")>-1){
          // Without paging data the page is sized to the whole reply: with 10 rows plus the
          // trailing Integer, size is 11, so rows per page become 11 and total and current record
          // become 10.
          int sizeV = v.size();
          jcp.setRowsXPages(sizeV);
          jcp.setTotElements(sizeV-1);
          jcp.setCurrentRecord(sizeV-1);
          v.removeElement(v.lastElement());
      }else{//l'ultimo elemento contiene i dati di paginazione
          // The paging data arrives under the keys "dimension" (total elements) and
          // "currentRecord".
          Hashtable h = (Hashtable)v.lastElement();
          Integer totElements = (Integer)h.get("dimension");
          Integer currentRecord = (Integer)h.get("currentRecord");
          // When PaginateHelper says the result need not be paged and more rows arrived than a
          // page holds, the page is enlarged to fit: with 20 rows per page and a reply of 35
          // entries (the trailing entry included), rows per page become 35.
          if(!PaginateHelper.deveEsserePaginata(v)){
              if(v.size()>(jcp.gerRowsXPages()+1)){
                  jcp.setRowsXPages(v.size());
              }
          }
          // Total and position are then taken from the server, and the trailing entry is passed to
          // removeElement before the rows reach the model.
          jcp.setTotElements(totElements);
          jcp.setCurrentRecord(currentRecord);
          v.removeElement(v.lastElement());
      }
      // The control's own model and table are refreshed, so callers only need the return value for
      // their own use.
      jcp.getCaritableCom().putDBRecord(v);
      jcp.getCaritableCom().UpdateJTable(jcp.getJCariTable());
      return v;
  }

/**
 * Invoca una operazione che prevede la produzione di un documento mediante JOBEJB.<br>
 * Al termine, apre il documento tramite l'AppletContext
 * @param method	operazione
 * @param url		url della servlet
 * @param ejb		nome dell'EJB
 * @param t			parametri dell'operazione
 * @return	chiave del documento prodotto; Integer in caso di errore
 */
public Object execReportSubmit(String method, String url, String ejb, Object t)
  {
    // The EJB name is joined to the servlet URL with '#', for example url "report" and ejb
    // "StampaEJB" give "report#StampaEJB".
    final String servlet = url+"#"+ejb;
    LOG.debug("client_db.execReportSubmit("+method+", "+servlet+", "+t+")");

    // Holds the job key the method returns when the whole setup succeeds; on failure an Integer
    // error code is returned instead.
    Object jobkeyReturn=null;
    // An AtomicBoolean, so the polling thread and this method share a stop flag the thread is sure
    // to see; a plain local could not be written here and then read inside the anonymous class.
    final AtomicBoolean chiudi_thread = new AtomicBoolean(false);
    cariMessageDialog attesa;
    String msg = "La preparazione del documento richiesto comporta un tempo di attesa proporzionale alla quantità di informazioni coinvolte. "+
		 "Se l'attesa dovesse prolungarsi è possibile passare ad altre attività e acquisire il documento in tempi successivi usando "+
		 "la funzione Controllo elaborati richiesti dal menù Stampe.";

    // Order matters: the job is started first, so no waiting dialog or thread exists when the
    // start itself fails and only the error dialog is shown.
    try {
        // 1) invoca l'operazione
        final Object jobkey = jobkeyReturn = getClientInterface().execReqObject(
                method, servlet, t);
        // The key identifies the job for the polling thread and for the document download URL
        // built later.
        LOG.debug("client_db.execReportSubmit(): jobkey=" + jobkey);

        // 2) prepara la finestra di attesa
        attesa = new cariMessageDialog(null, "Attenzione", 500, 250, msg, true);
        attesa.setButtonText("Non attedere");
        attesa.setColor(230, 230, 255);

        // 3) avvia un thread di attesa per l'elaborazione
        Thread thread = new Thread(new Runnable() {
            // Polls the job every 3 seconds until it reports ready, then opens the document; the
            // shared stop flag lets the waiting side end the poll at any time.
            public void run() {
                try {
                    Object o;
                    // Readiness is asked of the JOBEJB bean at the servlet set by the "ejbservlet"
                    // profile parameter.
                    String servlet = profile.getParameter("ejbservlet")
                            + "JOBEJB";
                    Hashtable h = new Hashtable();
                    h.put("jobkey", jobkey);
                    // The stop flag is checked both before and after the sleep, so a dialog closed
                    // during the 3-second wait ends the thread without one more server call.
                    do {
                        if (chiudi_thread.get())
                            return; // a chiusura terminiamo
                        // 3.a) attesa di un po di tempo
                        try {
                            // An interruption only cuts the wait short; the flag checks that
                            // follow still decide whether polling goes on.
                            Thread.sleep(3000);
                        }
                        catch (InterruptedException e) {}
                        // 3.b) verifica se la finestra è stata chiusa
                        if (chiudi_thread.get())
                            return;
                        // 3.c) invoca verifica di fine elaborazione
                        LOG.debug("client_db.execReportSubmit(" + jobkey
                                + "): attesa");
                        o = getClientInterface().execReqObject("isReadyJob",
                                servlet, h);
                        // Any non-Boolean answer ends polling without opening a document; the
                        // finally block still closes the dialog.
                        if (!(o instanceof Boolean)) {
                            LOG.error("client_db.execReportSubmit(" + jobkey
                                    + "): ERRORE JOBEJB non restituisce Boolean!");
                            return;
                        }
                    } while (!((Boolean) o).booleanValue());
                    LOG.debug("client_db.execReportSubmit(" + jobkey
                            + "): JOB IS READY!");
                    // 4) apre il documento
                    AppletContext appcon = profile.getAppletContext();
                    profile.getMyLogin();
                    // The download URL is the "reportjob" profile parameter followed by a query
                    // asking JOBEJB's getDocument for this job key.
                    String s = profile.getParameter("reportjob")
                            + "?EJB=JOBEJB&METHOD=getDocument&jobkey=" + jobkey;
                    // "_blank" asks the applet context to open the document in a new browser
                    // window.
                    appcon.showDocument(new URL(s), "_blank");
                }
                catch (Exception ex) {
                    LOG.error("client_db.execReportSubmit(" + jobkey
                            + "): ERRORE JOBEJB non restituisce Boolean!");
                }
                finally {
                    // 5) rilascia la finestra
                    SwingUtilities.invokeLater(new Runnable() {
                        // Runs on the Swing event thread through invokeLater, since the dialog is
                        // a Swing component; it runs whether the job finished, failed or was
                        // abandoned.
                        public void run() {
                            attesa.setVisible(false);
                            attesa.dispose();
                        }
                    });
                }
            }
        });
        // The thread is started before the dialog is shown, so polling is already under way while
        // the dialog is on screen.
        thread.start();
        // 6) se l'utente interrompe l'attesa, chiudiamo il thread
        attesa.show();

    } catch (CariException ce) {
        // Failures to start the job or build the dialog are logged, shown to the user and reported
        // as an Integer error code.
        LOG.error("client_db.execReportSubmit(1): " + ce, ce);
        new cariInfoDialog(null, ce.getMessage(), "Attenzione!").show();
        return new Integer(ce.getErrorCode());

    } catch (Exception e) {
        LOG.error("client_db.execReportSubmit(2): " + e, e);
        new cariInfoDialog(null,
                "Impossibile eseguire l\'operazione:\n" + e.toString(),
                "Errore!").show();
        return new Integer(-1);

    } finally {
      // Runs on every exit from the try, normal or by exception, so the polling thread always sees
      // the stop request at its next check and this method never leaves it polling on its own.
      chiudi_thread.set(true);
    }

    // Reached only when the job started and the dialog was shown; the returned key can be used to
    // fetch the document later.
    return jobkeyReturn;
    
  }
}
