package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBCursor;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Un <code>ISASCursor</code> e' il risultato di una 
 * <code> ISASQuery.select() </code>.
 * <p><b>ATTENZIONE!</b> ogni record che
 * non soddisfa i criteri di sicurezza viene saltato!
 * <p>Ogni record e' "ISASizzato" attraverso un
 * oggetto <code>ISASUserLite</code> che filtra l'accesso al record.
 * <p>Il <code>ISASCursor</code> non presenta costruttori pubblici.
 * <br>Un <code>ISASCursor</code> puo', e deve, essere chiuso, analogamente 
 * al <code>DBCursor</code>, con una <code>close</code>.
 */
public class ISASCursor {
	private static final Log LOG = LogFactory.getLog(ISASCursor.class);
 private DBCursor dbcur; 
 private ISASUserLite user;

 /** Costruisce l'ISASCursor.
  * 
  * @param cur Il Cursore da cui fare le operazioni
  * @param isasu L'lite user della ISASConnection
  */
 protected ISASCursor(DBCursor cur, ISASUserLite isasu) {
  super();
  dbcur = cur;
  user = isasu;
 } // protected ISASCursor(DBCursor cur, ISASUserLite isasu)

 /** Passa al prossimo record leggibile, saltando quelli senza diritti di lettura
  * 
  * @return vero o falso a seconda che ci siano altri records oppure no
  * @throws ISASMisuseException quando si fa un uso illecito di questo metodo
  * @throws DBMisuseException quando si fa un uso illecito di questo metodo
  * @throws DBSQLException se e quando qualcosa va storto dal
  * punto di vista di SQL
  */
 public boolean next() 
  throws ISASMisuseException, DBMisuseException, DBSQLException
  {
   if (dbcur==null) {
    throw new ISASMisuseException("Chiamato il metodo next() su un cursore chiuso");
   }
   // Unreadable records are skipped by trying getRecord and catching the permission error. Any
   // other exception propagates, and false comes back only when the underlying cursor ends.
   boolean isReadable;
   do {
    if (!dbcur.next()) return false;
    isReadable = true; 
    try { this.getRecord(); } catch(ISASPermissionDeniedException ex) { isReadable = false; }
   } while (!isReadable);
   return true;
 } // public boolean next() 
 
/** Permette di spostare in un qualunque punto del resultset
 * se esiste. 
 *  
 * @param pos Rappresenta la posizione del record
 * @return vero o falso a seconda che il record sia leggibile oppure no
 * @throws ISASMisuseException quando si fa un uso illecito di questo metodo
 * @throws DBMisuseException quando si fa un uso illecito di questo metodo
 * @throws DBSQLException se e quando qualcosa va storto dal
 * punto di vista di SQL
 */
public boolean jumpTo(int pos) 
 throws ISASMisuseException, DBMisuseException, DBSQLException
 {
  if (dbcur==null) {
   throw new ISASMisuseException("Chiamato il metodo next() su un cursore chiuso");
  }
  boolean isReadable;
   // The cursor stays at pos even when the record there is not readable.
   dbcur.jumpTo(pos);
   isReadable = true; 
   try { this.getRecord(); } catch(ISASPermissionDeniedException ex) { isReadable = false; }
  if (isReadable==true) {
	  return true;
  } else
	  return false;
} // public boolean jumpTo(int pos)
	
 
 /** Ritorna l'<code>ISASRecord</code> corrente 
  * 
  * @return <code>ISASRecord</code>
  * @throws ISASMisuseException quando si fa un uso illecito di questo metodo
  * @throws ISASPermissionDeniedException quando mancano i diritti
  * @throws DBMisuseException quando si fa un uso illecito di questo metodo
  * @throws DBSQLException se e quando qualcosa va storto dal
  * punto di vista di SQL
  */
 public ISASRecord getRecord()
  throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException
 {
  if (dbcur==null) {
   throw new ISASMisuseException("Chiamato il metodo getRecord() su un cursore chiuso");
  }
  // The record is wrapped for the user before the read check, which works on the wrapped record.
  ISASRecord isasr = new ISASRecord(dbcur.getRecord(), user);
  if (!user.canIRead(isasr)) {
   throw new ISASPermissionDeniedException("Mancano i diritti per leggere il record");
  } // if (!user.canIRead(isasr))
  return isasr;
 } // public ISASRecord getRecord()
 
 
 /** Come <code>DBCursor.getDimension()<code>
  * ATTENZIONE: nei casi in cui l'utente possa leggere 
  * un sottoinsieme dei dati, il risultato potrebbe NON CORRISPONDERE
  * al numero di record leggibili con la next.
  * @return int
  * @throws ISASMisuseException quando si fa un uso illecito di questo metodo
  * @throws ISASPermissionDeniedException quando mancano i diritti
  * @throws DBMisuseException quando si fa un uso illecito di questo metodo
  * @throws DBSQLException se e quando qualcosa va storto dal
  * punto di vista di SQL
  */
 public int getDimension()
  throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException
 {
  // Counts all rows, including those the user cannot read.
  return dbcur.getDimension();
 } // public int getDimension()
 
 /** Restituisce una pagina di records.
  * INPUT: start = indice di partenza (dal primo record e' 0)
  * stop = numero di records da leggere; se stop e` negativo,
  * lo spostamento da start avviene all'indietro.
  * In coda al vettore c'e` una Hashtable con "currentRecord" e "dimension".
  * 
  * @param start Descritto sopra
  * @param stop Descritto sopra
  * @return il vettore dei records.
  * @throws ISASMisuseException 
  * @throws ISASPermissionDeniedException 
  * @throws DBMisuseException 
  * @throws DBSQLException
  */
 public Vector paginate(int start, int stop) throws ISASMisuseException, 
                                                    ISASPermissionDeniedException,
                                                    DBMisuseException, DBSQLException
 {
  Vector v = new Vector();
  v = getIntervalRecords(start,stop);  
  // When first is at or past the end, getIntervalRecords returns an empty vector. A Hashtable is
  // then added with both currentRecord and dimension set to the row count.
  if (v.size()!=0 && v.lastElement()!=null && v.lastElement() instanceof Hashtable) {
   Hashtable h = (Hashtable)v.lastElement();
   h.put("dimension",new Integer(dbcur.getDimension()));
  }
  // lista vuota: si aggiunge comunque l'oggetto con dimensione e posizione
  else {
   Hashtable h = new Hashtable();
   h.put("dimension",new Integer(dbcur.getDimension()));
   h.put("currentRecord",new Integer(dbcur.getDimension()));
   v.add(h);
  }
  return v;
 } // public Vector paginate(int start, int stop)
 
 
 /** Trova i records leggibili a partire dal record numero "<code>first</code>":
  * se <code>last</code> e` positivo ne legge fino a <code>last</code> in avanti,
  * altrimenti fino a <code>-last</code> all'indietro.
  * @param first Il primo record del range
  * @param last Il numero di records da leggere, se negativo
  * il range e` il contrario, partendo da first e andando indietro.
  * @return il risultato, come descritto sopra
  * @throws ISASMisuseException quando si fa un uso illecito di questo metodo
  * @throws ISASPermissionDeniedException quando mancano i diritti
  * @throws DBMisuseException quando si fa un uso illecito di questo metodo
  * @throws DBSQLException se e quando qualcosa va storto dal
  * punto di vista di SQL
  */
 private Vector getIntervalRecords(int first, int last)
  throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException
 {
  if (dbcur==null) {
   throw new ISASMisuseException("Chiamato il metodo getIntervalRecords() su un cursore chiuso");
  }
  ISASRecord isr;
  boolean found;
  Vector v = new Vector();
  int dimensione = this.getDimension();
  if(first<dimensione) {
	  jumpTo(first);

	  int i=first;                                 // conta i records letti
	  int counter=first;                           // la posizione del cursore
	  if (last>0) {                                // se last e` maggiore di 0
	   // last becomes the end position: first 10, count 5. i counts only readable records, while
	   // counter follows the cursor. If row 12 is unreadable, rows 10, 11, 13, 14, 15 are returned
	   // and currentRecord is 16.
	   last = last + first;                         // estendi il valore di last al valore di first
	   for(; i<last && (i<dimensione) && counter<dimensione ;) {
	    found = false;     
	    try{
		     isr = this.getRecord(); 
		     found = true;                  // trova quel record
		     v.add(isr);                             // e restituiscilo
		     i++;   
	    	} catch(ISASPermissionDeniedException e) {
		    } finally {				                   // comunque vada
	    	 // The cursor moves on whether or not the record was readable.
	    	 dbcur.next();                              // vai al prossimo
	    	 counter++;
		    }
	    }
		Hashtable h = new Hashtable();
		h.put("currentRecord",new Integer(counter));
		v.add(h);
	   } else {                                    // se last e` minore o uguale a 0 si va all'indietro
	    // Going back from first 20 with count -5 the target is 15, so up to five readable records
	    // are taken from rows 20 down to 16. A count of 0 also lands here and returns no records,
	    // with currentRecord equal to first.
	    last = first + last;                    // estendi il valore di last al valore di first
	    for(; i>last&& (i>=0) && (counter>=0);) {
	     found=false;
	     try{                                                   
	    	 isr = this.getRecord(); 
	    	 found = true;                   // trova quel record
	    	 v.add(isr);                              // e restituiscilo
	    	 i--;                               // i becca sempre al numero di record che deve trovare
	    
	    	} catch(ISASPermissionDeniedException e) {
	    	} finally {				                    // comunque vada
	    	 dbcur.previous();                           // torna indietro
	    	 counter--;
	    	}
	    }
	    // Reversing restores ascending order. The Hashtable is added after the reverse so it stays
	    // last, and counter is clamped so currentRecord is never negative.
	    Collections.reverse(v); 
	    if (counter<0) counter = 0;
	    Hashtable h = new Hashtable();
	    h.put("currentRecord",new Integer(counter));
		v.add(h);
	   }
	  }
  return v;
 } // private Vector getIntervalRecords(int first, int last)

 /** Restituisce un vector di "num" records ISAS
  * @param num numerosita`
  * @return vettore di ISASRecord
  * @throws ISASMisuseException quando si fa un uso illecito di questo metodo
  * @throws ISASPermissionDeniedException quando mancano i diritti
  * @throws DBMisuseException quando si fa un uso illecito di questo metodo
  * @throws DBSQLException se e quando qualcosa va storto dal
  * punto di vista di SQL
  */
 public Vector getSomeRecord(int num)
  throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException
 {
  if (dbcur==null) {
   throw new ISASMisuseException("Chiamato il metodo getSomeRecord() su un cursore chiuso");
  }
  Vector v = new Vector();
  for(int i=0; i<num; i++) {
   // Stops early when no readable records are left.
   if (!this.next()) break;
   v.add(this.getRecord());
  } // for(int i=0; i<num; i++)
  return v;
 } // public Vector getSomeRecord(int num)

 /** Restituisce tutti i records leggibili in un vettore 
  * @return vettore dei record
  * @throws ISASMisuseException quando si fa un uso illecito di questo metodo
  * @throws ISASPermissionDeniedException quando mancano i diritti
  * @throws DBMisuseException quando si fa un uso illecito di questo metodo
  * @throws DBSQLException se e quando qualcosa va storto dal
  * punto di vista di SQL
  */
 public Vector getAllRecord()
  throws ISASMisuseException, ISASPermissionDeniedException, DBMisuseException, DBSQLException
 {
  if (dbcur==null) {
   throw new ISASMisuseException("Chiamato il metodo getAllRecord() su un cursore chiuso");
  }
  Vector v = new Vector();
  // next has already checked readability, so getRecord does not throw a permission error here.
  while (this.next()) {
   v.add(this.getRecord());
  } // while (this.next())
  return v;
} // public Vector getAllRecord()
 
 /** Chiude il cursore 
  *
  * @throws ISASMisuseException quando si fa un uso illecito di questo metodo
  * @throws DBMisuseException quando si fa un uso illecito di questo metodo
  * @throws DBSQLException se e quando qualcosa va storto dal
  * punto di vista di SQL
  */
 public void close() 
  throws ISASMisuseException, DBMisuseException, DBSQLException
 {
  if (dbcur==null) {
   throw new ISASMisuseException("Chiamato il metodo close() su un cursore chiuso");
  }
  dbcur.close();
 }
 
} // public class ISASCursor
