package it.pisa.seldelor.isas2;

import java.io.Serializable;

/** Un <code>ISASConnectionManager</code> serve a gestire 
 * le <code>ISASConnection</code> dell'ISAS.
 * 
 */
public class ISASConnectionManager implements Serializable {
	
 /**
  * One cache is shared by every manager instance. It is created on the first logIn with room for
  * 10 entries, so add and close need logIn to have run first.
  */
 static ISASConnectionCache connCache = null;

 /**
  * Fa il login appoggiandosi ad una
  * <code> it.pisa.seldelor.isas2.ISASConnectionCache </code>
  * @param kproc il nome del processo applicativo
  * @param kuser lo username dell'utente
  * @param passwd la password dell'utente
  * @return <code> ISASConnection </code>
  * @throw Exception tante !!!
  */
 public ISASConnection logIn(String kproc, String kuser, String passwd) throws Exception {
  synchronized (ISASConnectionManager.class) {
  if (connCache == null) {
   /** Cache con al massimo 10 connessioni **/
   connCache = new ISASConnectionCache (10);
  } // if (connCache == null)
  }
  // A null result means there is no free cached connection. The caller then builds one and passes
  // it to add.
  return connCache.open(kproc, kuser, passwd);
 } // public ISASConnection logIn(String kproc, String kuser, String passwd) throws Exception 

 /**
  *  Aggiunge una connessione ad una
  * <code> it.pisa.seldelor.isas2.ISASConnectionCache </code>
  * e la riapre
  * @param kproc il nome del processo applicativo
  * @param kuser lo username dell'utente
  * @param passwd la password dell'utente
  * @param isasc la connessione da aggiungere
  * @return <code> ISASConnection </code>
  * @throw Exception tante !!!
  */
 public ISASConnection add(String kproc, String kuser, String passwd, ISASConnection isasc) throws Exception {
  connCache.add(kproc, kuser, passwd, isasc);
  // open returns the first free entry along the key chain. This is the connection just added only
  // when every entry before it is in use.
  return
   connCache.open(kproc, kuser, passwd);
 } // public ISASConnection add(String,String,String,ISASConnection)

 /** prova a chiudere la connessione
  * 
  * @param ic <code> ISASConnection </code> 
  */
 public void close(ISASConnection ic) {
  connCache.close(ic);
 } // public void close(ISASConnection ic)

} // public class ISASConnectionManager implements Serializable
