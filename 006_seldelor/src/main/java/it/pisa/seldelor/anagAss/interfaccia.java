package it.pisa.seldelor.anagAss;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class interfaccia {

  /**
   * Named after the runtime subclass; UslLivorno's own static LOG hides this field.
   */
  protected Log LOG = LogFactory.getLog(getClass());
  
  public String getOperatore(String st) throws Exception {
    return st;
  }
  public abstract Hashtable insert( ISASConnection ic, Hashtable testa ) throws Exception;
  public abstract Hashtable update( ISASConnection ic, Hashtable testa ) throws Exception;

  public abstract void init( ISASConnection ic ) throws Exception;

  
  /**
   * Returns null when the ANAGASS entry is missing or empty; a failure in loading, casting or init
   * is thrown. The class needs a public no-argument constructor.
   */
  public static interfaccia getRealClass(ISASConnection ic) {
    String select = "SELECT * FROM conf WHERE conf_key='ANAGASS' AND conf_kproc='INVA'";
    try {
      ISASRecord dbr = ic.readRecord( select );
      
      if (dbr==null) //parametro non trovato
        return null;
      
      String txt = (String)dbr.get("conf_txt");
      if (txt==null || txt.compareTo("")==0)
        return null;

      Class cl = Class.forName( txt );
      interfaccia obj = (interfaccia)cl.newInstance();
      obj.init(ic);
      return obj;
    }
    catch (Exception eex) {
      eex.printStackTrace();
      throw new RuntimeException("Impossibile caricare la classe di anagrafe configurata", eex);
    }
  }
}
