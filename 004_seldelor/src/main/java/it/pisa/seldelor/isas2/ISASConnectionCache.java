package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBMissingDriverException;
import it.pisa.seldelor.dbinterf2.DBMissingNameException;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * Una <code>ISASConnectionCache</code> e` un cache di connessioni  A
 * RISCHIO E PERICOLO DI CHI LA USA.
 * 
 */
public class ISASConnectionCache implements Serializable {
 private static final Log LOG = LogFactory.getLog(ISASConnectionCache.class);
 private final static int MIN_CONN = 20 ;
 Locale locale = Locale.ITALY;  // Questo costruisce un oggetto Locale riservato all'Italy
 DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd|HH:mm:ss", locale);
 private transient ISASConnectionCleaner icc = null; 
 
 /** La classe ISASConnectionCacheElement contiene l'oggetto che si
  * inserisce nel cache, e delle informazioni
  * addizionali: l'oggetto e` in uso ?, e la data 
  * dell'ultimo accesso. L'oggetto per come e costruito non sa nulla del suo
  * oggetto-contenitore, per cui se non gli si dice chiaramente 
  * di chiudere la connessione, questa resta aperta.
  */
 private class ISASConnectionCacheElement implements Serializable {
  ISASConnection conn;
  Date lastTimeUsed;
  Boolean inUse;

  /** Costruisce un ISASConnectionCacheElement
   * 
   * @param ic la connessione di riferimento
   */
  public ISASConnectionCacheElement(ISASConnection ic) {
   conn=ic; lastTimeUsed = new Date(); inUse = new Boolean(false);
  } // public ISASConnectionCacheElement(ISASConnection ic)
  
  /**
   * Restituisce una connessione utilizzabile
   * 
   * @return una connessione valida
   * @throws ISASMisuseException
   * @throws DBMisuseException
   * @throws DBMissingNameException
   * @throws DBMissingDriverException
   * @throws DBSQLException
   */
  public ISASConnection open()
   throws ISASMisuseException,
          DBMisuseException, DBMissingNameException, DBMissingDriverException, DBSQLException {
    // The element is marked in use and its time is updated only after a successful refresh, so it
    // stays free if refreshConnection throws.
    conn.refreshConnection();
    lastTimeUsed = new Date(); inUse = new Boolean(true);
   return conn;
  } // public ISASConnection open()

  public ISASConnection getConn()
  throws ISASMisuseException,
         DBMisuseException, DBMissingNameException, DBMissingDriverException, DBSQLException {
  // Refreshes without changing the in-use flag or the last-use time.
  conn.refreshConnection();
  return conn;
  }

  /** Rilascia la connessione, e se richiesto la chiude davvero
   * 
   * @param chiudeDavvero se vero la connessione viene chiusa
   */
  public void close(boolean chiudeDavvero) {
   // The flag is cleared first. A failure during the real close is printed and not rethrown.
   inUse = new Boolean(false);
   if (chiudeDavvero) try { conn.close(true); } catch (Exception ex) { ex.printStackTrace(); }
  } // public void close(boolean chiudeDavvero)
  
  /** Indica se la connessione e` in uso
   * 
   */
  public boolean isInUse() {
   return inUse.booleanValue();
  } // public boolean isInUse()
  
  /** Dice se questa e` la connessione 
   * 
   * @param ic la connessione da confrontare
   * @return vero se ic e` la connessione contenuta
   */
  public boolean isThisConnection(ISASConnection ic) {
   // Compares by reference, not with equals.
   if ( ic==conn) return true;
   else return false;
  } // public boolean isThisConnection(ISASConnection ic)
  
  /** Restituisce la data di ultimo utilizzo
   * 
   */
  public Date getLastTimeUsed() {
   return lastTimeUsed;
  } // public Date getLastTimeUsed()
  
 } // private class ISASConnectionCacheElement implements Serializable
 
 private int connMaxSize;  // Numero massimo di connessioni nel cache
 /**
  * Keys are the 63-character strings from makeKey, possibly followed by "1"s, one per extra
  * connection for the same credentials. Values are ISASConnectionCacheElement wrappers, not the
  * connections themselves.
  */
 private Hashtable connCache;  // L'oggetto vero in cui si piazzano le cose
 
 /* Costruisce il cache vuoto
  * 
  * @param max Numero massimo di connessioni nel cache
  */
 public ISASConnectionCache(int max) {
  super();
  connMaxSize = max;
  connCache = new Hashtable();
  // Every cache starts its own cleaner timer. destroyCleaner is the only way shown to stop it.
  icc = new ISASConnectionCleaner(this);
  icc.startExecution();
  LOG.info("ISASConnectionCache del 29/05/2013 ");
 } // public ISASConnectionCache(int max)
 
 /**   
  * metodo che attiva la distruzione del ConnectionCleaner. 
  */
 public synchronized void destroyCleaner() {
	// Stopping the cleaner also removes and really closes every cached connection, in use or not.
	try{
		if (icc!=null) {
			icc.stopExecution();
			LOG.debug("ICC.destroyCleaner() -> distrutto il  ConnectionCleaner ");
		}
	}catch(Exception e) {
		LOG.error(new StringBuffer("ICC.destroyCleaner() -> errore nel distruggere il Cleaner: ").append(e.getMessage()).toString());
	}
 } // public synchronized void destroyCleaner() 

 /** 
  * Apre una connessione all'ISAS
  * 
  * @param procId Il nome della applicazione da utilizzare
  * (per la statistica delle connessioni)
  * @param name Lo username dell'utente
  * @param password La password dell'utente
  * @exception ISASMisuseException per errori di utilizzo di questo metodo
  * @exception DBMissingDriverException se manca il driver JDBC
  * @exception DBMisuseException se usato impropriamente
  * @exception DBMissingNameException se il parametro passato come dataSourceName risulta essere una stringa vuota 
  * @return Una <code>ISASConnection</code> o NULL se non possibile
  */
 public synchronized ISASConnection open(String procId, String name, String password) 
 throws ISASMisuseException,
        DBMisuseException, DBMissingNameException, DBMissingDriverException, DBSQLException {
  String k = makeKey(procId, name, password) ;
   // Looks up the key built from the three arguments. While the element under it is in use, it
   // tries the same key with one more "1" appended: if K is busy and K+"1" is free, the connection
   // under K+"1" is returned. It returns null at the first key with no element, so a null result
   // means no free cached connection exists for these credentials.
   for(;;) {
   ISASConnectionCacheElement icce = (ISASConnectionCacheElement)connCache.get(k);
   if (icce==null) {
    return null;
   } else {
    if (!icce.isInUse()) {
     return icce.open();
     } else {
     // la connessione e` in uso: si prova con la chiave successiva
     k += "1";
    } // if (!icce.isInUse())
   } // else 
  } // for
 } // public synchronized ISASConnection open(String procId, String name, String password) 

 /**
  * Mette una connessione nel cache
  * 
  * @param procId Il nome della applicazione da utilizzare
  * (per la statistica delle connessioni)
  * @param name Lo username dell'utente
  * @param password La password dell'utente
  * @param ic la connessione da inserire
  */
 public synchronized void add(String procId, String name, String password, ISASConnection ic) {
  String writeUser = "";
  // Eviction runs only when the cache already holds connMaxSize entries or more. It removes at
  // most one entry, and none when every entry is in use.
  if (connCache.size()>=connMaxSize) {
   removeLRU();
  } // (connCache.size()>=connMaxSize) 
  String k = makeKey(procId, name, password) ;
  // Finds the first free key among K, K1, K11 and so on. writeUser collects the same number of
  // "1"s, and its length goes to the login record as the duplicate index.
  while (connCache.get(k)!=null) {
   k+="1"; 
   writeUser +="1"; 
  } // while (connCache.get(k)!=null) 
  // The new element starts out not in use, so a caller must go through open() to mark it as taken.
  connCache.put(k, new ISASConnectionCacheElement(ic));
  // The GUEST/GUEST pair is not recorded in the login log.
  if (!("GUEST".equals(name) && "GUEST".equals(password))) {
   // registra anche la tipologia del profilo (se ADMIN o no)
   boolean admin = ic.getUserProfile().isAdminOrRoot();
   ISASLogger.login(ic, name, writeUser.length(), admin? "A":"U",procId);
  }

  printLogMessage("IN", k); 
 } // public synchronized void add(String procId, String name, String password, ISASConnection ic) 
 
 /**
  * Rilascia una connessione. Se <code>chiudeDavvero</code> e` falso
  * la connessione non viene realmente chiusa, ne resta un handle nella cache,
  * e la connessione puo` essere riutilizzata.
  * @param ic la connessione da chiudere
  * @param chiudeDavvero se vero la connessione viene chiusa realmente
  */
 private synchronized void close(ISASConnection ic, boolean chiudeDavvero) {
  // Matches by identity and acts only on the first element holding ic. A connection that is not in
  // the cache is silently ignored.
  for (Enumeration e = connCache.keys(); e.hasMoreElements() ; ) {
   String hk = (String)e.nextElement();
   ISASConnectionCacheElement cc = (ISASConnectionCacheElement)connCache.get(hk);
   if (cc.isThisConnection(ic)) {
    cc.close(chiudeDavvero);
    break;
   } // if (cc.isThisConnection(ic))
  } // for (Enumeration e = connCache.keys(); e.hasMoreElements() ; )
 } // private synchronized void close(ISASConnection ic, boolean chiudeDavvero)
 
 /**
  * Chiude una connessione. <b>ATTENZIONE</b>: la connessione non viene
  * realmente chiusa, ne resta un handle nella cache, e' possibile
  * solo che la connessione venga riutilizzata.
  * @param ic la connessione da chiudere
  */
 public synchronized void close(ISASConnection ic) {
 	// The element stays in the cache marked not in use, so open() can hand it out again.
 	close(ic,false);  
 } // public synchronized void close(ISASConnection ic)
 
 
 /**
  * Cancella una connessione dal cache
  * 
  * @param procId Il nome della applicazione da utilizzare
  * (per la statistica delle connessioni)
  * @param name Lo username dell'utente
  * @param password La password dell'utente
  */
 public synchronized void delete(String procId, String name, String password) {
  // Removes only the base key. Entries with "1" suffixes for the same credentials stay.
  String k = makeKey(procId, name, password);
  if (connCache.get(k)!=null) myremove(k);
 } // public synchronized void delete(String procId, String name, String password) 
 
 /**
  * Toglie una connessione dal cache, registra il logout e chiude la connessione.
  * ATTENZIONE: questa chiamata va usata con estrema cautela.
  * In particolare va tenuto presente
  * che nel cache non c'e` la connessione, ma il suo "wrapper"
  * <code>ISASConnectionCacheElement</code>.
  * 
  * @param k la chiave
  */
 private void myremove(String k) {
  // k must be a key present in the cache. Everything before the final close is wrapped so that a
  // failure while reading the key or logging the logout does not stop the real close and the
  // removal. The logout is recorded before the connection is closed.
  ISASConnectionCacheElement cc = (ISASConnectionCacheElement)connCache.get(k);
  ISASConnection conn = null;
  String kuser = "";
  String appName = "";
  String unos = "";
  try {
   conn = cc.getConn();
   // la chiave e` composta da appName (16), username (32) e password (15)
   try { kuser = (k.substring(16,48)).trim(); } catch (Exception e) {
   }
   // Counts the trailing "1"s that mark duplicates. A key ending in "11" gives duplicate index 2.
   // This holds only when every field fits its padded width, because longer fields shift all the
   // positions.
   try {
    // conta gli "1" aggiunti in coda alla chiave per le connessioni duplicate
    int i=k.length()-1;
    while (k.charAt(i--)=='1') { unos += "1"; };
   } catch (Exception e) {
   }
   try { appName = (k.substring(0,16)).trim(); } catch (Exception e) {
   }
       
   LOG.error(new StringBuffer("ISASLogger.logout(conn, kuser='").append(kuser).append("', appName='")
           .append(appName).append("');").toString());
   ISASLogger.logout(conn, kuser, unos.length(), appName);
  } catch (Exception ex) { 
  }
  cc.close(true);
  connCache.remove(k);
 } // private void myremove(String k) 
 
 /** Restituisce lo stato del Connection.Cache come
  * un  vettore di 3 vettori di eguale lunghezza. Il primo
  * vettore contiene le chiavi senza la password, il secondo
  * vettore indica se quella connessione e` in uso o no,
  * il terzo indica la data dell'ultimo utilizzo
  * @return vettore dei parametri utilizzati
  */

 public synchronized Vector status() { 
  // The three vectors are parallel: index i in each describes the same key.
  Vector v = new Vector();
  Vector key = new Vector();
  v.add(key);
  Vector inuse = new Vector();
  v.add(inuse);
  Vector lasttime = new Vector();
  v.add(lasttime);
  for (Enumeration e = connCache.keys(); e.hasMoreElements() ; ) {
   String hk = (String)e.nextElement();
   key.add(hideKeyPassword(hk));
   ISASConnectionCacheElement cc = (ISASConnectionCacheElement)connCache.get(hk);
   inuse.add(cc.isInUse()?Boolean.TRUE:Boolean.FALSE);
   lasttime.add(cc.getLastTimeUsed());
  } // for (Enumeration e = connCache.keys(); e.hasMoreElements() ; ) 
  return v; 
 } // public synchronized Vector status()

 /** Restituisce la chiave con la parte della password sostituita da spazi */
 private String hideKeyPassword(String k) {
  return k.substring(0, 48) + spacePad("", 15) + k.substring(63);
 }

 /** Rimuove la piu` vecchia connessione non in uso
  */
 private void removeLRU() {
  String k=null; 
  // Starting from the current time means only entries used strictly earlier qualify. Of those, the
  // oldest not in use is chosen.
  Date dt = new Date(); 
  for (Enumeration e = connCache.keys(); e.hasMoreElements() ; ) {
   String hk = (String)e.nextElement();
   ISASConnectionCacheElement cc = (ISASConnectionCacheElement)connCache.get(hk);
   if (cc.getLastTimeUsed().getTime()<(dt.getTime())) {
    if (!cc.isInUse()) {
     k = hk;
     dt = cc.getLastTimeUsed();
    } // if (!cc.isInUse())
   } // if (cc.getLastTimeUsed().getTime()<(dt.getTime()))
  } // for (Enumeration e = connCache.keys(); e.hasMoreElements() ; )
  if (k!=null) { 
   myremove(k); 
   printLogMessage("OU", k); 
  } // if (k!=null)
 } // private void removeLRU() 

 /** Costruisce la chiave della hashtable a partire dai
  * tre parametri, ciascuno completato con spazi fino alla sua lunghezza fissa.
  * 
  * @param appName Il nome della applicazione da utilizzare
  * (per la statistica delle connessioni)
  * @param kuser Lo username dell'utente
  * @param kpwd La password dell'utente
  * @return la stringa costruita
  */
 private String makeKey(String appName, String kuser, String kpwd) {
  // Each field is padded to 16, 32 and 15 characters: "APP", "USER", "PWD" give a 63-character
  // key. A null argument throws a NullPointerException in spacePad.
  return spacePad(appName, 16) + spacePad(kuser, 32) + spacePad(kpwd, 15);
 } // private String makeKey(String appName, String kuser, String kpwd) 

 /** Pad space
  * 
  * @param s la stringa da completare
  * @param size la lunghezza minima desiderata
  * @return la stringa completata con spazi in coda
  */
 private String spacePad(String s, int size) {
  // Strings longer than size are returned unchanged, never truncated.
  String news = new String(s);
  for(int i=0; i<size-s.length(); i++) { news += " "; }
  return news;
 } // private String spacePad(String s, int size)
 
 /** La classe ISASConnectionCleaner permette di schedulare un meccanismo
  * che eliminera` le connessioni della ISASConnectionCache non in uso
  * alla scadenza di un determinato timeout
  */
 static class ISASConnectionCleaner {
  final ISASConnectionCache cache;

  static class CacheClearTask extends TimerTask {
   final ISASConnectionCleaner cleaner;

   CacheClearTask (ISASConnectionCleaner c) { super(); cleaner = c;}
   
   /* Rimuove dal cache le connessioni non in uso
    * inattive da piu` del timeout
    */
  public void run() {
   int decreaseSize,   // diminuzione numero elementi del Cache
       initialSize,    // Numero iniziale elementi del Cache
       finalSize;      // Numero finale elementi del Cache
   synchronized (cleaner.cache) {
     initialSize = cleaner.cache.connCache.size();
     for (Enumeration e = cleaner.cache.connCache.keys(); e.hasMoreElements(); ) {
	  String elementKey = (String)e.nextElement();
      ISASConnectionCacheElement cc = (ISASConnectionCacheElement)cleaner.cache.connCache.get(elementKey);
      long timeLastUsed = System.currentTimeMillis() - cc.getLastTimeUsed().getTime();
      // Only entries that are not in use and have been idle longer than the timeout are removed.
      // With the defaults, an idle entry can survive up to about 35 minutes: a 15 minute timeout
      // plus up to a 20 minute wait for the next run.
      if(timeLastUsed>cleaner.connectionTimeout && !(cc.isInUse())) {
       cleaner.cache.printLogMessage("GC", elementKey);
       cleaner.cache.myremove(elementKey);
      }
     } // for (Enumeration e = cleaner.cache.connCache.keys(); e.hasMoreElements(); ) 
     finalSize = cleaner.cache.connCache.size(); 
     decreaseSize = initialSize - finalSize;
     if (decreaseSize>0) {
    	// Logged only when something was removed, as "initial|final|removed", for example
    	// "12|9|3".
    	cleaner.cache.printLogMessage("GS", initialSize+"|"+finalSize+"|"+decreaseSize);
     }
   } // synchronized (cleaner.cache) 
  } // public void run() 
  } // static class CacheClearTask extends TimerTask 
 
  private int delay;   // Attesa in millisecondi prima di iniziare
  private int period;  // Periodo di verifica (in millisecondi)
  private int connectionTimeout; // il "timeout inoperativo" delle connessioni!!
  private Timer timer; 

  public ISASConnectionCleaner(ISASConnectionCache cache) { 
	  super();
	  this.cache=cache;
	  // The first run comes after 15 minutes (900000 ms), then one every 20 minutes. The idle
	  // timeout is 15 minutes.
	  delay = 15 * 60000;
	  period = 20 * 60000; 
	  connectionTimeout = 15 * 60000; 
  } // public ISASConnectionCleaner(ISASConnectionCache cache)
  
  /**
   * Costruttore con il periodo di verifica e il timeout delle connessioni,
   * entrambi in millisecondi.
   * @param cache il cache da ripulire
   * @param newPeriod
   * @param newConnectionTimeOut
   */
  public ISASConnectionCleaner(ISASConnectionCache cache, int newPeriod, int newConnectionTimeOut) {
  super();
  this.cache=cache;
  // The delay always stays at 15 minutes. Only the period and the timeout are taken from the
  // arguments.
  delay = 15 * 60000;
  period = 20 * 60000; 
  connectionTimeout = 15 * 60000; 
  period = newPeriod;
  connectionTimeout = newConnectionTimeOut;
 } // public ISASConnectionCleaner(ISASConnectionCache cache, int newPeriod, int newConnectionTimeOut)
  
  public void startExecution() { 
   // new Timer() runs on a non-daemon thread, which keeps the JVM alive until cancel() is called.
   timer = new Timer(); 
   CacheClearTask cct = new CacheClearTask(this);
   timer.scheduleAtFixedRate(cct, delay, period); 
  } // public void startExecution()

  public void stopExecution() { 
   if (timer!=null) timer.cancel(); 
   // Every entry is removed with a logout record and a real close, including connections still in
   // use.
   for (Enumeration e = this.cache.connCache.keys(); e.hasMoreElements(); ) {
	String elementKey = (String)e.nextElement();
    this.cache.myremove(elementKey);
   }
  } // public void stopExecution()

 } // static class ISASConnectionCleaner
 
 public void  printLogMessage(String operation,String result) {
  
  GregorianCalendar cal = new GregorianCalendar();
  String s;
  synchronized (formatter) { s = formatter.format(new Date()); }
  String milliSeconds="";

  // Pads milliseconds to three digits: 5 becomes "005", 42 becomes "042", 123 stays "123".
  if(cal.get(GregorianCalendar.MILLISECOND)<10) 
   milliSeconds = new StringBuffer("00").append(cal.get(GregorianCalendar.MILLISECOND)).toString(); 
  else milliSeconds = new StringBuffer().append(cal.get(GregorianCalendar.MILLISECOND)).toString();
  milliSeconds = milliSeconds.length()<3 ?new StringBuffer("0").append(milliSeconds).toString():milliSeconds;

  if (operation.equals("IN") || operation.equals("OU") || 
  		(operation.equals("GC") && !result.startsWith("INITIAL"))
  		) {
   // la chiave viene spezzata sugli spazi, omettendo il terzo elemento (la password)
   StringTokenizer st = new StringTokenizer(result, " ");
   // Splits the key on spaces and drops token 2, the password. "APP", "USER", "PWD" with a suffix
   // "1" gives "APP|USER|1|". Without a suffix, 3 tokens give "APP|USER|", and the extra "|" below
   // makes it "APP|USER||", so both forms have the same number of columns. A field containing
   // spaces shifts which token is dropped.
   int tokenNumbers = st.countTokens();
   String resultTokenizen="";
   int tokenNumber = 0;
   while (st.hasMoreTokens()) {
    String c = st.nextToken();
    if (tokenNumber != 2) {
     resultTokenizen = resultTokenizen + c +"|";
    } 
     tokenNumber++;
   }
    result = resultTokenizen;
    if (tokenNumbers==3) result = result +"|";
  } else {
   // Other operations, such as GS, carry a free-form result that is logged as is, with a trailing
   // "|".
   result = result+"|";
  }
  
  LOG.debug(new StringBuffer("ICC|").append(s).append(":").append(milliSeconds)
  	.append("|").append(operation)
  	.append("|").append(result).toString());

 }
 

}; // public class ISASConnectionCache implements Serializable
