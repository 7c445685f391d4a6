/*
 * Holds one session's login, its key string, the last access time in milliseconds and the last
 * record stored by the caller; HashtableSessioni reads and resets the time to decide expiry.
 */
package it.pisa.seldelor.profile2;

import it.pisa.seldelor.isas2.ISASRecord;

public class Sessione{
  long millisecondi;
  String entry;
  Integer numero;
  myLogin loginReale;
  ISASRecord ultimoRecord=null;

  public Sessione(myLogin reale,String codice){
    // The creation time counts as the first access.
    millisecondi=System.currentTimeMillis();
    loginReale=reale;
    entry=codice;
  }
  public long getTime(){
    return millisecondi;
  }
  public void putTime(long tt){
    millisecondi=tt;
  }
  public myLogin getLogin(){
    return loginReale;
  }
  public String getEntry(){
    return entry;
  }
  public ISASRecord getRecord(){
    return ultimoRecord;
  }
  public void setRecord(ISASRecord nuovo){
    ultimoRecord=nuovo;
  }
}
