/*
 * Defines the contract that a practice-management implementation fulfils and chooses that
 * implementation at runtime. getRealClass loads the class named by the conf key GESTPR_CLASS,
 * instantiates it by reflection (so it needs a public no-argument constructor) and calls init
 * before returning it. Any failure in reading, loading or init is wrapped in a RuntimeException.
 */
package it.pisa.seldelor.gestPratica;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;

import java.util.Hashtable;

/**
 * interfaccia gestione pratica
 */
public abstract class interfaccia {

  /**
   * getRealClass calls this right after creating the instance, before any insert method can run.
   */
  public abstract void init( ISASConnection ic ) throws Exception;

  /**
   * Torna una Hashtable con un elemento con chiave "ris"
   * di tipo String con il risultato della stored procedure.
   */
  public abstract Hashtable insertPr( ISASConnection ic,
    Hashtable table    )   throws Exception;

  public abstract Hashtable insertAt( ISASConnection ic,
    Hashtable table   ) throws Exception;

  /**
   * The default returns the uid unchanged; a subclass may override it to translate uid into an
   * operator code.
   */
  public String getOperatore( ISASConnection ic, String uid ) throws Exception {
    return uid;
  }

  public abstract Hashtable insertOp( ISASConnection ic,
    Hashtable table     )   throws Exception;

  public abstract String getErrorMessageGestPr(int err)throws Exception;

  public abstract String getErrorMessageGestAtt(int err)throws Exception;
  public abstract String getErrorMessageGestOp(int err)throws Exception;

  static public interfaccia getRealClass(ISASConnection ic) {
    String select = "SELECT * FROM conf "
        + "WHERE conf_key='GESTPR_CLASS' AND conf_kproc='INVA'";
    try {
      ISASRecord dbr = ic.readRecord(select);
      // A missing or empty row gives null.
      if( dbr == null ) return null;
      String txt =(String)dbr.get("conf_txt");
      if( txt==null || txt.compareTo("" )==0 ) return null;

      Class cl= Class.forName( txt );
      interfaccia obj = (interfaccia)cl.newInstance();
      obj.init(ic);
      return obj;
    } catch(Exception eex) {
      throw new RuntimeException("GESTPR_CLASS could not be loaded", eex);
    }
  }

}
