package it.pisa.seldelor.comune;

import java.util.Hashtable;
import java.util.Vector;

/**
  * <p>Title: Progetto SeldelorOne</p>
  * <p>Description: metodi di utilita' comuni.</p>
  * <p>I vecchi file serializzati avevano come ultimo
  * elemento un Integer; i nuovi hanno una Hashtable di metadati.</p>
  *
  */

public class Util {

  /**
    * Un risultato deve sempre contenere come ultimo elemento
    * una Hashtable con le meta informazioni della paginazione. */

  static public void addPaginateMetadata(Vector v) {
     Hashtable h = new Hashtable();
     // Both values equal the size before the append: three records give dimension=3 and a final
     // size of 4. Any other last element gives zeros.
     if ((v.size()!=0) && (v.lastElement() != null) && (v.lastElement() instanceof Hashtable))  {
         h.put("dimension", new Integer(v.size()));
         h.put("currentRecord", new Integer(v.size()));
     }
     else {
         h.put("dimension", new Integer(0));
         h.put("currentRecord", new Integer(0));
     }
     v.add(h);
  }


  public Util() {
  }

  public static void main(String[] args) {
  }

}
