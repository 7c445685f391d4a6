/*
 * Base for the protocol backends: subclasses implement insert, update and init, and getRealClass
 * picks the implementation at run time from configuration.
 */
package it.pisa.seldelor.protocollo;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;

import java.util.Hashtable;

public abstract class interfaccia{

  /**
   * The default returns st unchanged; Metis overrides it with the same behaviour.
   */
  public String getOperatore(ISASConnection ic,String st) throws Exception{
    return st;
  }

  public abstract Hashtable insert(ISASConnection ic,Hashtable params) throws Exception;

  public abstract Hashtable update(ISASConnection ic,Hashtable params) throws Exception;

  public abstract void init(ISASConnection ic) throws Exception;

  /**
   * Reads a class name from conf key PROTOCOLLO under process INVA, creates it through its public
   * no-argument constructor and runs init before returning it. A missing row or empty text gives
   * null; any other failure, such as an unknown class or an init error, is rethrown as a
   * RuntimeException.
   */
  public static interfaccia getRealClass(ISASConnection ic){
    String select="SELECT * FROM conf WHERE "+
                  "conf_key='PROTOCOLLO' AND "+
                  "conf_kproc='INVA'";
    try{
      String txt=null;
      ISASRecord dbr=ic.readRecord(select);
      if (dbr==null) return null;
      txt=(String)dbr.get("conf_txt");
      if (txt==null || txt.compareTo("")==0) return null;
      Class cl=Class.forName(txt);
      interfaccia obj=(interfaccia)cl.newInstance();
      obj.init(ic);
      return obj;
    }catch (Exception eex){
      eex.printStackTrace();
      throw new RuntimeException("Impossibile caricare la classe di protocollo configurata", eex);
    }
  }

}
