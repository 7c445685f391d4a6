/*
 * Keeps user sessions keyed by a random number string, plus a second table from user name joined
 * to password to that number, so a login can find its session again. Each public call first sweeps
 * the table: it drops sessions idle longer than TIMEOUT from both tables and refreshes the access
 * time of the session being looked up.
 */
package it.pisa.seldelor.profile2;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

public class HashtableSessioni extends Hashtable{
  /**
   * Idle limit in milliseconds, 3,600,000 by default; any value below zero turns expiry off.
   */
  private long TIMEOUT=1000*60*60; //un'ora
  private Random generatore=new SecureRandom();
  private Hashtable chiaviPresenti=new Hashtable();

  public HashtableSessioni(long nuovoTimeout){
    this();
    TIMEOUT=nuovoTimeout;
  }

  public HashtableSessioni(){
  }

  private synchronized void analizzaSessioni(String num){
    Enumeration en=keys();
    while (en.hasMoreElements()){
      String chiave=(String)en.nextElement();
      Sessione s=(Sessione)get(chiave);
      // The session whose key equals num gets its time set to now, which keeps sessions that are
      // in use from expiring.
      if (TIMEOUT > -1 && System.currentTimeMillis() - s.getTime() > TIMEOUT){
        chiaviPresenti.remove(chiaveNome(s.getLogin()));
        remove(chiave);
      }else{
        if (num != null){
          if (chiave.compareTo(num)== 0) s.putTime(System.currentTimeMillis());
        }
      }
    }
  }

  private String chiaveNome(myLogin ml){
    return ml.getUser() + ml.getPassword();
  }

  public String putSessione(myLogin ml){
    analizzaSessioni(null);
    int numero;
    // Starts from a random int, which may be negative, and while that number is taken moves
    // forward by a random step of 0 to 100 until a free key is found.
    for (numero = generatore.nextInt();get(numero + "") != null;numero += generatore.nextInt(101));
    Sessione sess = new Sessione(ml,numero + "");
    put(numero + "",sess);
    // A second login with the same user and password redirects this mapping to the newest session
    // number.
    chiaviPresenti.put(chiaveNome(ml),numero + "");
    return numero + "";
  }

  public Sessione getSessione(String numero){
    analizzaSessioni(numero);
    return (Sessione)get(numero);
  }

  public String getFromLogin(myLogin ml){
    analizzaSessioni(null);
    String ris = (String)chiaviPresenti.get(chiaveNome(ml));
    // The second sweep refreshes the session just found; when ris is null nothing is refreshed.
    analizzaSessioni(ris);
    return ris;
  }

}
