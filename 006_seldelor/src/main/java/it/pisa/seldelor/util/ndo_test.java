/*
 * Builds a sample container and prints a document from it, then prints a few number and date
 * formatting results. main fills the container through accumulaValori, sets the header and footer
 * titles, gives every column key and every row a title, and asks ndo_multiPrinter for a document.
 * The title steps run after the fill because they walk the keys and rows the container already
 * holds. Any exception while building the document is printed, and the formatting calls still run
 * afterwards.
 */
package it.pisa.seldelor.util;

import java.util.Vector;

public class ndo_test
{
   /**
    * Shared by every static method here; the key walk in definisciTitoliColonna keeps its position
    * in this one instance between getKeysStart and getKeysNext.
    */
   public static ndo_util ndoUtil = new ndo_util();

public static void main(String args[])
{
   try 
   {
      System.out.println("====================================================");
      System.out.println("CONTAINER TEST (riempimento)");
      System.out.println("====================================================");

      ndo_container ndoCnt = new ndo_container ();
   // riempimento del container
      accumulaValori(ndoCnt);
   // definisco intestazione e piede del documento
      ndoCnt.putHeadTitle ("NDO: "+"DOCUMENTO DI TEST");
      ndoCnt.putFootTitle ("NDO: "+"DOCUMENTO DI TEST");
   // aggiungo titoli alle colonne
      definisciTitoliColonna (ndoCnt);
      definisciTitoliRiga (ndoCnt);
      System.out.println ("====================================================");
      System.out.println ("PRINTER TEST (produzione documento)");
      System.out.println ("====================================================");
      ndo_multiPrinter ndoPrt = new ndo_multiPrinter(ndoCnt);
      // Section names passed with the container to the multi-printer; both match the second key
      // element used in accumulaValori.
      Vector sezioni = new Vector();
      sezioni.addElement("TITOLO1");
      sezioni.addElement("TITOLO3");
      // The first argument 0 is the value ndo_printer uses for HTML_TYPE, and 4 is the key level
      // requested.
      byte dag[] = ndoPrt.getDocument (0, 4,sezioni);
      System.out.println ("----------------------------------------------------");
      System.out.println ("il documento estratto per il livello 4:");
      System.out.println (new String (dag));
      System.out.println ("====================================================");
   }
   catch (Exception e)
   {
      System.out.println ("Errore: " + e);
      e.printStackTrace ();
   }

 String numero = "1000.0170012";
   

// The same string and the same two separator arguments go to both calls, so the two results on one
// line can be compared directly.
System.out.println("Numero, arrotondato, troncato = " 
              + numero + " - " 
              + NumberDateFormat.getNumberRound (numero, 2, ".", ",")
              + " - "
              + NumberDateFormat.getNumberTrunc (numero, 2, ".", ",")
                  );
   
String dataIta="10/10/08 20:30";
String dataJDBC = "78-13-10";
System.out.println("Data orig: " + dataIta + " DATE_ITA_WITH_TIME_LONG: "+
    NumberDateFormat.getDateFromIta(dataIta, NumberDateFormat.DATE_ITA_WITH_TIME_LONG));
System.out.println("Data orig: " + dataJDBC + " DATE_ITA_WITH_TIME_LONG: "+
    NumberDateFormat.getDateFromJDBC(dataJDBC, NumberDateFormat.DATE_ITA_WITH_TIME_LONG));   
}

/**
 ***********************************************************
 * Riempio il container con valori di prova.
 ***********************************************************
 */
   public static void accumulaValori (ndo_container c) throws Exception
   {
      // Each pass puts the same 17 distinct four-part keys, whose first elements are A01 to A05,
      // so what the container holds depends on how put treats a repeated key.
      for (int i = 0; i < 10; i++)
      {
         c.put (ndoUtil.mkPar ("A01","TITOLO1", "COMUNE1", "FRAZ1"), new Integer(1));
         c.put (ndoUtil.mkPar ("A01","TITOLO1", "COMUNE2", "FRAZ1"), new Integer(2));
         c.put (ndoUtil.mkPar ("A01","TITOLO1", "COMUNE2", "FRAZ2"), new Integer(2));

         c.put (ndoUtil.mkPar ("A01","TITOLO2", "COMUNE2", "FRAZ1"), new Integer(3));
         c.put (ndoUtil.mkPar ("A02","TITOLO2", "COMUNE3", "FRAZ2"), new Integer(6));
         c.put (ndoUtil.mkPar ("A01","TITOLO2", "COMUNE4", "FRAZ1"), new Integer(4));
         c.put (ndoUtil.mkPar ("A01","TITOLO2", "COMUNE5", "FRAZ1"), new Integer(5));
         c.put (ndoUtil.mkPar ("A01","TITOLO2", "COMUNE6", "FRAZ1"), new Integer(6));
         c.put (ndoUtil.mkPar ("A02","TITOLO1", "COMUNE1", "FRAZ1"), new Integer(1));
         c.put (ndoUtil.mkPar ("A03","TITOLO1", "COMUNE2", "FRAZ1"), new Integer(1));
         c.put (ndoUtil.mkPar ("A02","TITOLO2", "COMUNE3", "FRAZ1"), new Integer(3));
         c.put (ndoUtil.mkPar ("A03","TITOLO2", "COMUNE4", "FRAZ1"), new Integer(2));
         c.put (ndoUtil.mkPar ("A04","TITOLO2", "COMUNE5", "FRAZ1"), new Integer(5));
         c.put (ndoUtil.mkPar ("A05","TITOLO2", "COMUNE6", "FRAZ1"), new Integer(6));
         c.put (ndoUtil.mkPar ("A01","TITOLO3", "COMUNE1", "FRAZ1"), new Integer(1));
         c.put (ndoUtil.mkPar ("A01","TITOLO3", "COMUNE2", "FRAZ1"), new Integer(2));
         c.put (ndoUtil.mkPar ("A01","TITOLO3", "COMUNE2", "FRAZ2"), new Integer(2));
      }

   }

/**
 ***********************************************************
 * Metto il titolo a ogni chiave di colonna.
 ***********************************************************
 */
   public static void definisciTitoliColonna (ndo_container c)
   {
      ndoUtil.getKeysStart (c);
      Vector v = null;
      
      // getKeysNext returns null once the keys are exhausted, which ends the loop; every key gets
      // the same title "Titolo:".
      while ((v = ndoUtil.getKeysNext ()) != null)
      {
         System.out.println ("getKeyNext return " + v);
         String t = "Titolo:";
      // inserisco il titolo per la chiave
         c.addTitle (v, t);
      }
   }
/**
 ***********************************************************
 * Metto il titolo a ogni chiave di riga.
 ***********************************************************
 */
   public static void definisciTitoliRiga (ndo_container c)
   {
   // variabili per il calcolo delle descrizioni di riga d'esempio
      int nr = c.getRowCount ();
      // Row indexes run from 0 to getRowCount minus one; row A01, for example, gets the
      // description "A01: DESCRIZIONE_DI_RIGA".
      for (int r = 0; r < nr; r++)
      {
         String curRowKey = (String) c.getRowKey (r);
         String t = new String (curRowKey+": "+"DESCRIZIONE_DI_RIGA");
         c.setRowDescription (t, r);
      }
   }


// mostro le chiavi del container al livello indicato
   public static void mostraChiavi ( ndo_container c, int level)
      throws Exception
   {
   	  // A fresh vector is filled by getKeys for the given level and then printed with a label that
   	  // names the level.
   	  Vector vKeys = new Vector ();
      c.getKeys (vKeys, level);
      ndoUtil.showKeys ("chiavi a livello("+level+"):", vKeys);
   }

}
