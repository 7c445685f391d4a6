package it.pisa.seldelor.gprs2;

import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* classe contenitore di oggetti, per num), di utenti, in modo tale da poter
* ridistribuire di volta in volta le risorse corrette (ad es. modem) sarebbe
* meglio usare java.util.concurrent (a partire dalla versione 5 di java) che
* consente di gestire meglio l'accesso concorrente
*
*/
public class  UnlimitedContainer implements Serializable {
  
  /**
   * Logger for this class
   */
  private static final Log LOG = LogFactory.getLog(UnlimitedContainer.class);
  
  /**
  * (in millisecondi) tempo minimo per l'esclusione di elementi dal contenitore e la
  * memorizzazione di nuovi
  */
  private long gap;
  
  /**
  * struttura contenitore, una lista con chiave (String) e con elemento
  * (Object) ed una data di utilizzo
  */
  public static Hashtable htContainer;
  
  /**
  * inizializza il contenitore
  */
  static {
    // The map is static, so every instance shares the same entries, while each instance applies
    // its own gap to them.
    htContainer =  new Hashtable();
  }
  
  /**
  * struttura dedicata per la memorizzare l'oggetto e la data di ultimo
  * utilizzo dell'oggetto (in questo modo si deternina la validità
  * dell'oggetto in funzione di un tempo medio di navigazione sul sistema )
  */
  private class UnlimitedContainerElement implements Serializable {
    /**
     * Records its creation time as the first use.
     */
    Object object;
    GregorianCalendar lastTimeUsed;
    public UnlimitedContainerElement(Object o) {
      object = o;
      lastTimeUsed = new GregorianCalendar();
    }
    public GregorianCalendar getLastTimeUsed() {
      return lastTimeUsed;
    }
    public void resetLastTimeUsed() {
      lastTimeUsed = new GregorianCalendar();
    }
    public Object get() {
      return object;
    }
    public void set(Object o) {
      this.object = o;
    }
  }
  
  /**
  * costruttore di default (tempo limite 1 ora)
  */
  public UnlimitedContainer() {
    init(60);
  }
  
  /**
  * costruttore con tempo di sessione
  *
  * @param timeout
  *			(in minuti) tempo di sessione per ogni singolo utente (solo le
  *			richieste in un certo intervallo di tempo determinano il rinnovo
  *			della sessione )
  */
  public UnlimitedContainer(int timeout) {
    LOG.info(new StringBuffer("accesso concorrente ogni ")
            .append(timeout).append(" minuti").toString());
    init(timeout);
  }
  
  /**
  * inizializza il controller con uno specifico tempo di sessione
  *
  * @param timeout
  *			(in minuti) tempo di sessione per ogni singolo utente (solo le
  *			richieste in un certo intervallo di tempo determinano il rinnovo
  *			della sessione )
  */
  public synchronized void init(int timeout) {
    // Minutes become milliseconds: 60 gives 3,600,000.
    this.gap = timeout * 60000;
  }
  
  /**
  * metodo get
  *
  * @param login
  *			(chiave) login
  *
  * @return (Object) l'oggetto specificato dalla chiave, null se la chiave
  *         non esiste nella struttura
  */
  public synchronized Object get(String login) {
    
    UnlimitedContainerElement cc = (UnlimitedContainerElement)
                             htContainer.get(login);
    
    if (cc==null) return null;
    
    // aggiornare la data di ultimo utilizzo
    cc.resetLastTimeUsed();
    return cc.get();
  }
  
  /**
  * metodo push
  *
  * @param login
  *			(chiave) login
  * @param obj
  *			(Object) una risorsa che verra' memorizzata nel contenitore
  * @return (boolean) true se si riesce a memorizzare (per esclusivita')
  */
  public synchronized boolean push(String login, Object obj) {    
    synchronized (htContainer) {
    // GUEST is accepted but never stored, so any number of GUEST pushes succeed. The match ignores
    // surrounding spaces but is case-sensitive.
    if(login!=null && login.trim().equals("GUEST")) {
  	  LOG.debug("push(): GUEST user, nessun controllo sulla concorrenza"); 
      return true;
    }
    else if(!htContainer.containsKey(login)) {
      htContainer.put(login, new UnlimitedContainerElement(obj));
      return true;
    }
    else {
      UnlimitedContainerElement cc = (UnlimitedContainerElement)
                               htContainer.get(login);
      GregorianCalendar gc = new GregorianCalendar();
      
      //Actual time
      long ctimelong = gc.getTimeInMillis();
      //Last time used
      long ltimelong = (cc.getLastTimeUsed()).getTimeInMillis();
      
      // Once the gap has passed since the last use, any caller takes over the slot, whatever
      // object is stored. With the default 60 minutes, an entry last used 61 minutes ago is
      // replaced.
      if((ctimelong - ltimelong) >= this.gap) {
    	  LOG.info("UnlimitedContainer.push: tempo scaduto, aggiorno utilizzo");  
    	  cc.resetLastTimeUsed();
    	  cc.set(obj);
          htContainer.put(login, cc);
          return true;        	 
      }
      else {
        // Within the gap, only an object equal to the stored one keeps the slot. A refused push
        // leaves the timestamp alone, so refused attempts never extend the holder's time.
        if(!cc.get().equals(obj)) {
          return false;
        }
        else {
        // aggiornare la data di ultimo utilizzo
          cc.resetLastTimeUsed();
          htContainer.put(login, cc);
          return true;
        }
      }
    }
    }
  }
  
  /**
  * refresh: aggiorna la data di ultimo utilizzo, se la chiave esiste
  *
  * @param login
  *			(chiave) login
  */
  public synchronized void refresh(String login) {
    if (htContainer.containsKey(login)){
      UnlimitedContainerElement cc = (UnlimitedContainerElement) htContainer.get(login);
      cc.resetLastTimeUsed();
      htContainer.put(login, cc);
    }
  }
  
  /**
  * metodo remove
  *
  * @param login
  *			(chiave) login
  */
  public synchronized void remove(String login) {
    // Removing an absent login does nothing.
    if (htContainer.containsKey(login))
      htContainer.remove(login);
  }

}
