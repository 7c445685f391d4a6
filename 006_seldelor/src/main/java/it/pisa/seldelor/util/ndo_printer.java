package it.pisa.seldelor.util;

import it.pisa.seldelor.merge.mergeDocument;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Turns a filled ndo_container into an HTML or XSL-FO table. Each container row becomes one body
 * row, and each key of ndoKey becomes one column, with a row-key column on the left and a totals
 * column on the right. Each getDocument call rebuilds ndoKey and mdoc.
 */
public class ndo_printer 
{
/**
 ***********************************************************
 * Classe di supporto per la memorizzazione delle chiavi
 * durante i passi di costruzione del documento.
 * Questo oggetto e' un contenitore che contiene la chiave
 * della colonna, il titolo della colonna e il conteggio
 * delle occorrenze della chiave a parita' del livello 
 * precedente.
 ***********************************************************
 */
   private class ndoKeyElement
   {
   /**
    * chiave
    */
      private String k;
   /**
    * titolo della colonna
    */
      private String title;
   /**
    * numero di occorrenze della chiave al livello precedente
    */
      private int num;

      public ndoKeyElement ()
      {
         k = "";
         title = "";
         num = 0;
      }

      public void sum ()
      {
         num++;
      }

      /**
       * contaLivelli sets this to the length of a run of keys, and both layouts use it as the span
       * of the title cell.
       */
      public void putVal (int v)
      {
         num = v;
      }

      public int getCount ()
      {
         return num;
      }

      public String getKey ()
      {
         return k;
      }

      public void putKey (String s)
      {
         k = s;
      }

      public String getTitle ()
      {
         return title;
      }

      public void putTitle (String t)
      {
         title = t;
      }
   }

/**
 ***********************************************************
 * variabile di supporto per il taglio dei titoli delle 
 * colonne.
 ***********************************************************
 */
   private final int cellamin = 2;
/**
 ***********************************************************
 * variabile di supporto per il taglio dei titoli delle 
 * colonne nei documenti Fop
 ***********************************************************
 */
   private final int cellaminfop = 20;
/**
 ***********************************************************
 * il container.
 ***********************************************************
 */
   private ndo_container ndoCnt = null;
/**
 ***********************************************************
 * vettore di tutte le chiavi usate dal container.
 ***********************************************************
 */
   private Vector ndoKey;
/**
 ***********************************************************
 * il documento generato dal container nell'opportuno
 * formato
 ***********************************************************
 */
   private mergeDocument mdoc = null;
/**
 ***********************************************************
 * Tipo documento.
 ***********************************************************
 */
   public static final int HTML_TYPE = 0;
   /**
    * getDocument accepts only these two values; any other throws.
    */
   public static final int FOP_TYPE  = 1;
/**
 ***********************************************************
 * Stili di bordo delle celle e di rientro dei blocchi
 * nei documenti fop
 ***********************************************************
 */
 private final String FO_TABLE_BORDER 
                            = "border-style='solid' border-width='0.5pt' border-color='rgb(200,200,200)'";
 /**
  * The header and body cells share these strings, so their borders and indents line up.
  */
 private final String FO_BLOCK_INDENT = "start-indent='1mm' end-indent='1mm' padding-top='0.5mm'";

/**
 ***********************************************************
 * Costruttore per l'oggetto di estrazione documento.
 * <p> ho bisogno di un container già riempito.
 * <br> La formattazione del documento avviene in getDocument:
 * prima si collezionano le <i>chiavi</i> per ricavare la
 * <i>numerosità colonne per ogni livello</i>, il
 * <i>valore della chiave</i> ed il <i>titolo</i>
 * (memorizzati in un <b>ndoKeyElement</b>), poi si produce
 * il layout e si riempie la tabella riga per riga.
 ***********************************************************
 */
   public ndo_printer (ndo_container c)
   {
      // The container must already hold data, titles and row descriptions. It is read only in
      // getDocument.
      ndoCnt = c;
   }

/**
 ***********************************************************
 * Metodo di interfaccia (esterna) unico per il 
 * riempimento del documento.
 ***********************************************************
 */
   public byte[] getDocument (int outType, int level) throws Exception
   {
   // inizializzo il vettore di chiavi
      ndoKey = new Vector ();
      // Each element of ndoKey is a Vector. Element 0 is the row key and elements 1.. are the
      // column key parts. The layout methods and produceDocument all read ndoKey, so it is filled
      // first.
      ndoCnt.getKeys (ndoKey, level);

    // decido il tipo di documento 
      mdoc = new mergeDocument (outType);

      // Both layouts define the same six sections (LAYOUT, TITOLI, ROW, TOTALI, FINALETABELLA,
      // FINALE), and produceDocument writes them in that order. A new type must define all six.
      switch (outType)
      {
         case HTML_TYPE:
            produceHtmlLayout (level);
            break;
         case FOP_TYPE:
            produceFoLayout (level);
            break;
         default:
            throw new Exception ("ndo_printer.getDocument(): tipo documento sconosciuto ("
                               + outType + ").");
      }
    // produco il documento
      return produceDocument (level);
   }

/**
 ***********************************************************
 * Costruisco il layout.
 ***********************************************************
 */
   private void produceHtmlLayout (int level)
   {
      String body = "";

    // layout standard
      body = "<HTML>" +
            "<head></head>" +
            "<body>" +
            "<P>Informazioni elaborate in data " + ndoCnt.getData() + "</P>";
             
      mdoc.newSection ("LAYOUT", body);

   // produco le righe dei titoli
      body = "<table border=1>";

      // One Vector of ndoKeyElement per key level, top level first.
      Vector titoli = contaLivelli (level);

      for (int i = 0; i < titoli.size (); i++)
      {
         Vector v = (Vector) titoli.elementAt (i);

         // The empty cell spans 6 columns to match the colspan=6 #ROWKEY# cell of mkRowBody.
         // Change both together.
         body = body + "<tr align='center'>"
                     + "<td colspan=" + 6 + " ></td>";
       // produco i titoli della colonna
         for (int j = 0; j < v.size (); j++)
         {
            String kcol = ((ndoKeyElement) v.elementAt (j)).getKey ();
            String titolo =  ((ndoKeyElement) v.elementAt (j)).getTitle ();
            int occ = ((ndoKeyElement) v.elementAt (j)).getCount ();

            // occ is the number of consecutive keys sharing this value and its parent, so the cell
            // spans exactly the columns below it.
            body = body + "<td colspan=" + occ + ">" + titolo + "</td>";
         }
       // produco il titolo di fine riga
         if (i == 0)
            body = body + "<td colspan=" + cellamin + ">Totali</td></tr>";
         else
            body = body + "<td colspan=" + cellamin + "></td></tr>";
      }
      mdoc.newSection ("TITOLI", body);

    // produco la sezione della riga
      mdoc.newSection ("ROW", mkRowBody ());

    // produco la somma totale di fondo tabella
      mdoc.newSection ("TOTALI", mkRowBody ());

    // finalizzazione
      mdoc.newSection ("FINALETABELLA",
                       "</table>");
      mdoc.newSection ("FINALE",
                       "</body></html>");
   }

   private String mkRowBody ()
   {
      // #ROWKEY#, each mark and #ROWTOTAL# are the keys of the Hashtable passed to
      // writeSostituisci. That is why ROW and TOTALI can share this template.
      String body = "<tr><td colspan=6>#ROWKEY#</td>";
    // produco la riga secondo il layout
      for (int i = 0; i < ndoKey.size (); i++)
      {
       // lavoro su una copia della chiave
         Vector curKey = (Vector) ((Vector) ndoKey.elementAt (i)).clone();

         body	=  body
                  + "<td align='right'>";

         // makeMark skips element 0, so a column's mark is the same for every row key.
         body = body + makeMark (curKey);

         body = body + "</td>";
      }
      body = body + "<td align='right'>#ROWTOTAL#</td>";
      body = body + "</tr>";
      return body;
   }
   /**
    * The FO version of mkRowBody uses the same placeholders. Its cells must follow the columns
    * declared in mkRowHeaderFop: the row-key cell, one cell per key, then the totals cell.
    */
   private String mkRowBodyFop ()
   {
      String body =
         "<fo:table-row>\n" +
         "<fo:table-cell "+FO_TABLE_BORDER+"> " +
             "<fo:block "+FO_BLOCK_INDENT+">#ROWKEY#</fo:block>"+
         "</fo:table-cell>\n ";
    // produco la riga secondo il layout
      for (int i = 0; i < ndoKey.size (); i++)
      {
       // lavoro su una copia della chiave
         Vector curKey = (Vector) ((Vector) ndoKey.elementAt (i)).clone();
         body	=  body
                 + "<fo:table-cell "
                 +  FO_TABLE_BORDER
                 + ">"
                 +	" <fo:block "
                 + FO_BLOCK_INDENT+" text-align='end'"
                 + ">"
                 ;
         body = body + makeMark (curKey);
         body = body + "</fo:block></fo:table-cell>\n ";
      }
      body = body + 
                 "<fo:table-cell "+ FO_TABLE_BORDER + ">" +
                    " <fo:block " + FO_BLOCK_INDENT+" text-align='end'>" + 
                       "#ROWTOTAL#"+
                    "</fo:block>" + 
                 "</fo:table-cell>\n ";
      body = body + "</fo:table-row>\n";
      return body;
   }
/**
 ***********************************************************
 * se la stringa supera max ritorna la prima parola
 * (troncata se piu' lunga di max), oppure la stringa
 * troncata se la prima parola e' piu' corta di min
 ***********************************************************
 */
private String spezzaStringa(String s, int min, int max)
{
   if (s.length() <= max) return s;
// il tokenizer di default usa lo spazio come delimitatore
   StringTokenizer st = new StringTokenizer(s);
// recupero il primo token
   if (st.hasMoreTokens())
   {
      String s1 = st.nextToken();
      if (s1.length() > max) 
         return s1.substring(0,max-1);
      else if (s1.length() < min)
         return s.substring(0,max-1);
      else
         return s1;
   }
   else
      return new String("");
}
/**
 * Breaks every word longer than ncar into ncar-character pieces so a narrow cell can wrap. The
 * result always starts with a space, and a title with no words gives an empty string. Example with
 * ncar 9: ABCDEFGHIJKL gives " ABCDEFGHI  JKL", with two spaces because the recursive call adds
 * its own leading space.
 */
String normalizza (String titolo, int ncar)
{
   StringTokenizer st = new StringTokenizer(titolo);
   String out = "";
   while (st.hasMoreTokens())
   {
      String s1 = st.nextToken();
      if (s1.length() <= ncar)
         out = out + " " + s1;
      else
      {
         out = out + " " + s1.substring (0, ncar) + " " +
             normalizza (s1.substring (ncar), ncar);
      }
   }
   return out;
}
/**
 ***********************************************************
 * Produco l'intestazione in formato FO
 * <p> larghezza di colonna variabile a seconda della
 * pagina
 * <br> mmlp    = larghezza della pagina (millimetri)
 * <br> mmap    = altezza della pagina (millimetri)
 * <br> mmlt    = larghezza tabella in funzione del
 *        numero di colonne
 ***********************************************************
 */
   private String mkPageLayoutFop (ndo_container ndoCnt,
                                   int mmlt)
   {
    // calcolo lo spazio in funzione del numero di colonne
      int mmlp = mmlt+20;
      // mmlp above adds the 10 mm left and right margins to the table width.
      int mmap = 210;
      // Below 297 mm an A4 page is used: portrait 210 x 297 when mmlp fits in 210, landscape 297 x
      // 210 otherwise. Wider tables keep mmlp as the width and 210 as the height. Examples: mmlt
      // 140 gives mmlp 160, portrait; mmlt 240 gives 260, landscape; mmlt 320 gives a 340 x 210
      // page. In every case the page body is at least as wide as the table.
      if (mmlp < 297)
      {
         if (mmlp > mmap)
      	    mmlp = 297;
         else
      	   {
      	      mmlp = mmap;
         	   mmap = 297;
         	}
      }
          // The header columns (mmlt-40 and 40) and the footer columns (two of mmlt/2) both add up
          // to mmlt. From produceFoLayout, mmlt is 80 + 20n, so it is even and at least 80.
          // Neither width drops below 40 mm, and mmlt/2 loses nothing to integer division.
          String body = 
        	"  <fo:layout-master-set>\n"+
        	"    <fo:simple-page-master master-name='simple'\n" +
        	"        page-height='"+ mmap +"mm'  page-width='" + mmlp +"mm'\n" +
        	"        margin-top='10mm'    margin-bottom='10mm'\n" +
        	"        margin-left='10mm'   margin-right='10mm'>\n" +
        	"      <fo:region-body margin-top='10mm' margin-bottom='10mm'/>\n" +
        	"      <fo:region-before extent='10mm'/>\n" +
        	"      <fo:region-after extent='10mm'/>\n" +
        	"    </fo:simple-page-master>\n" +
        	"  </fo:layout-master-set>\n" +

        	"  <fo:page-sequence master-name='simple'>\n" +
        	"    <fo:static-content flow-name='xsl-region-before'>\n" +
        	"      <fo:table font-size='10pt' width='auto'>\n" +
        	"        <fo:table-column column-width='"+(mmlt-40) + "mm'/>\n" +
        	"        <fo:table-column column-width='"+(40) + "mm'/>\n" +

     		"        <fo:table-body>\n" +
        	"          <fo:table-row height='10pt'>\n" +
        	"            <fo:table-cell text-align='start'>\n" +
        	"              <fo:block " + FO_BLOCK_INDENT + "\n" +
        	"                >"+ ndoCnt.getHeadTitle()+"</fo:block>\n"+
        	"            </fo:table-cell>\n" +

        	"            <fo:table-cell text-align='end'>\n" +
        	"              <fo:block "+FO_BLOCK_INDENT +"\n" +
        	"                >Pag. <fo:page-number/></fo:block>\n" +
        	"            </fo:table-cell>\n" +
        	"          </fo:table-row>\n" +
        	"        </fo:table-body>\n" +
        	"      </fo:table>\n" +
        	"    </fo:static-content>\n" +

        	"    <fo:static-content flow-name='xsl-region-after'>\n" +
        	"      <fo:table font-size='8pt' width='auto'>\n" +
        	"        <fo:table-column column-width='"+(mmlt/2) + "mm'/>\n" +
        	"        <fo:table-column column-width='"+(mmlt/2) + "mm'/>\n" +
     	 
     		"        <fo:table-body>\n" +
        	"          <fo:table-row height='10pt'>\n" +
        	"            <fo:table-cell text-align='start'>\n" +
        	"              <fo:block "+FO_BLOCK_INDENT +"\n" +
        	"                >"+ ndoCnt.getFootTitle() + "</fo:block>\n"+
        	"            </fo:table-cell>\n" +

        	"            <fo:table-cell text-align='end'>\n" +
        	
        	"              <fo:block "+FO_BLOCK_INDENT +"\n" +
        	"                >elaborato del " + ndoCnt.getData() + "</fo:block>\n" +
        	"            </fo:table-cell>\n" +
        	"          </fo:table-row>\n" +
        	"        </fo:table-body>\n" +
        	"      </fo:table>\n" +
        	"    </fo:static-content>\n" +

        	"  <fo:flow flow-name='xsl-region-body'>\n"
        	;
   	    return body;
   }
   
   /**
    * These widths (60 mm row key, 20 mm per element of the last title row, 20 mm totals) must
    * match the width 60 + n*20 + 20 computed in produceFoLayout. titoli must not be empty.
    */
   private String mkRowHeaderFop (Vector titoli)
   {
    // larghezza colonna in funzione del numero di colonne
    // dell'ultima riga di titoli
    // 60 mm per la chiave di riga
      Vector ultimariga = (Vector) titoli.elementAt (titoli.size()-1);
      String body =
         "<fo:table font-size='8pt' width='auto' table-omit-header-at-break='false'>\n";
    // tutte le volte che disegno l'header devo "ri-disegnare" 
    // la colonna di titoli di riga
      body = body + 
         "  <fo:table-column column-width='"+(60) + "mm' />\n ";

      // mkRowBodyFop writes one cell per key of ndoKey. The two agree when every element of the
      // last title row spans one key.
      for (int i=0; i<ultimariga.size();i++)
    	{
      	body = body + 
         	"  <fo:table-column column-width='"+cellaminfop + "mm' />\n ";
    	}
    // ultima colonna per i totali di riga
    	body = body + 
         	"  <fo:table-column column-width='"+cellaminfop + "mm' />\n ";

    // - riporto i titoli di colonna
      body = body +
         "  <fo:table-header>\n";
      for (int i = 0; i < titoli.size (); i++)
      {
         Vector v = (Vector) titoli.elementAt (i);

         // The empty first cell sits over the 60 mm row-key column.
         body = body + 
                  "    <fo:table-row  text-align='center'>\n"+
                  "      <fo:table-cell><fo:block></fo:block></fo:table-cell>\n";

       // produco i titoli della colonna
         for (int j = 0; j < v.size (); j++)
         {
            String kcol = ((ndoKeyElement) v.elementAt (j)).getKey ();
            String titolo =  ((ndoKeyElement) v.elementAt (j)).getTitle ();
            int occ = ((ndoKeyElement) v.elementAt (j)).getCount ();
            // A title over a single 20 mm column gets a break point every 9 characters; wider
            // titles are left as they are.
            if (occ == 1) 
            	titolo = normalizza (titolo, 9);
            body = body + "      <fo:table-cell "
                        +  FO_TABLE_BORDER
                        + " number-columns-spanned='" + occ + "'>"
                        +	" <fo:block "
                        +  FO_BLOCK_INDENT
                        + ">"+ titolo 
                        + "</fo:block></fo:table-cell>\n ";
         }
       // produco il titolo di fine riga
         if (i == 0)
         {
            body = body +
                         "      <fo:table-cell "
                        +  FO_TABLE_BORDER
                        + ">"
                        +	" <fo:block "
                        +  FO_BLOCK_INDENT
                        + ">Totali</fo:block></fo:table-cell>\n"+
                        "</fo:table-row>\n ";
         }
         else
            body = body + 
                        "      <fo:table-cell "
                       +  FO_TABLE_BORDER
                       + ">"
                       +	" <fo:block"
                       +  "></fo:block></fo:table-cell>\n"+
                       "</fo:table-row>\n"; 
      }
      
      // table-body is opened here and closed by FINALETABELLA, so every ROW and TOTALI section
      // falls inside it.
      body = body + "  </fo:table-header>\n  <fo:table-body>";

      return body;
   }
   private void produceFoLayout (int level)
   {
      Vector titoli = contaLivelli (level);
      // Example: 5 columns in the last title row give a 60 + 100 + 20 = 180 mm table. Keys holding
      // only the row key leave titoli empty, and elementAt(-1) then throws
      // ArrayIndexOutOfBoundsException.
      int colsInLastLine = ((Vector) titoli.elementAt
                                 (titoli.size()-1)).size();
// calcolo la larghezza della tabella, 
// facendo il conto dei millimetri necessari
// 60 per i titoli di riga 
      mdoc.newSection ("LAYOUT", mkPageLayoutFop (ndoCnt, 60 + colsInLastLine*20+20));

// - - - - - - - - - - - - - - - - - - - 
// titoli
      mdoc.newSection ("TITOLI", mkRowHeaderFop (titoli));

// - - - - - - - - - - - - - - - - - - - 
    // il corpo
      String xrow = mkRowBodyFop();
      // TOTALI reuses the ROW template because htcol is keyed by the same marks.
      String xtot = new String(xrow);
    // produco la sezione di riga
      mdoc.newSection ("ROW", xrow);

    // produco la somma totale di fondo tabella
      mdoc.newSection ("TOTALI", xtot);
// - - - - - - - - - - - - - - - - - - - 
    // chiusura 
    // finalizzazione
      mdoc.newSection ("FINALETABELLA",
                       		"  </fo:table-body>\n"+
                       		"</fo:table>\n");
      mdoc.newSection ("FINALE",
              "</fo:flow>\n" +
              "</fo:page-sequence>\n" +
              "</fo:root>\n"      
              );
   }
   /**
    * Writes LAYOUT, TITOLI, one ROW per container row, TOTALI, FINALETABELLA and FINALE, then
    * returns mdoc's bytes.
    */
   private byte[] produceDocument (int level) throws Exception
   {
// titoli/chiavi (di colonna)
   // metto tutte le colonne, con conteggio a zero
      Hashtable htcol = getTitleHashtable (); 

// layout
   // - document layout
      mdoc.write ("LAYOUT");
   // - descrizione di colonna
      mdoc.write ("TITOLI");

      String curRowKey = null;
      String curRowDes = null;
      Hashtable htrow  = null;
      // htcol starts with every mark and #ROWTOTAL# at 0, so a column with no data still shows 0
      // in the totals row.
      int nr = ndoCnt.getRowCount ();
// dati calcolati
      for (int r = 0; r < nr; r++)
      {
         curRowKey = (String) ndoCnt.getRowKey (r);
         curRowDes = ndoCnt.getRowDescription (r);
       // getHashtable mi produce le singole colonne della
       // riga. 
         htrow = getHashtable (curRowKey);
        // descrizione della riga
           htrow.put ("#ROWKEY#", curRowDes);
        // tutte le singole colonne la loro somma
         Enumeration e = htrow.keys ();
         // The enumeration also visits #ROWKEY# and #ROWTOTAL#. #ROWKEY# is not yet in htcol, so
         // descriptions are never summed. #ROWTOTAL# is in htcol, so row totals add up into the
         // grand total. Zero values become empty cells in this row only and are not added, while
         // htcol is never blanked. Replacing values keeps the key set unchanged during the
         // enumeration.
         while (e.hasMoreElements ())
         {
            String chiave = (String) e.nextElement ();
          // se e' 0 
            if (ndoCnt.isZeroValue (htrow.get (chiave)) == true)
              // lascio la cella vuota
               htrow.put (chiave, new String (""));
            else
            if (htcol.containsKey (chiave) == true)
            {
            // prendo il valore corrente
               Object valore = htrow.get (chiave);
            // lo incremento con il precedente valore memorizzato
               Object sum = ndoCnt.incrementaValore (valore, htcol.get (chiave));
            // lo memorizzo nei totali
               htcol.put (chiave, sum);
            }
         }
         mdoc.writeSostituisci ("ROW", htrow);
      }
      // Set only after all rows; earlier, the loop above would try to sum descriptions into it.
      htcol.put ("#ROWKEY#", "Totali:");
      mdoc.writeSostituisci ("TOTALI",   htcol);
   // finalizzazione tabella
      mdoc.write ("FINALETABELLA");
    // termino tutte le sezioni
      mdoc.write ("FINALE");
      return mdoc.get ();
   }

/**
 ***********************************************************
 * Data la chiave di riga ritorno la riga in forma di
 * Hashtable: per ogni colonna il marcatore della chiave
 * di colonna associato al valore del dato, piu' il
 * totale di riga (#ROWTOTAL#).
 ***********************************************************
 */
   private Hashtable getHashtable (String rowKey)
      throws Exception
   {
      // sum starts null, so the first incrementaValore call gets null as the previous total.
      Object sum = null;
      Hashtable ht = new Hashtable ();

      for (int i = 0; i < ndoKey.size (); i++)
      {
       // clono la chiave per non modificare ndoKey
         Vector curKey = (Vector) ((Vector) ndoKey.elementAt (i)).clone();

      // - - elaborazione - -
         curKey.setElementAt (rowKey, 0);
         // Element 0 now holds this row's key, so get reads this row's value for this column.
         Object o = ndoCnt.get (curKey);
      // totalizzo il valore di tutte le colonne
         sum = ndoCnt.incrementaValore (o, sum);
      // metto il dato
         String mark = makeMark (curKey);
         // Hashtable refuses null values, so every key must give a non-null value. At least one
         // key is needed for #ROWTOTAL# to be non-null.
         ht.put (mark, o);
      }
      ht.put ("#ROWTOTAL#", sum);
      return ht;
   }

   private Hashtable getTitleHashtable ()
      throws Exception
   {
      // Integer is immutable, so sharing one instance still lets each total start from zero on its
      // own.
      Object sum = new Integer(0);
      Hashtable ht = new Hashtable ();
      for (int i = 0; i < ndoKey.size (); i++)
      {
      // lavoro su una copia della chiave
         Vector curKey = (Vector) ((Vector) ndoKey.elementAt (i)).clone();
         String mark = makeMark (curKey);
         ht.put (mark, sum);
      }
      ht.put ("#ROWTOTAL#", sum);
      return ht;
   }
   
   private String makeMark (Vector vk)
   {
      // Element 0 is skipped, and the parts are joined by _ and wrapped in #. For example, [A01,
      // TITOLO1, COMUNE2] gives #TITOLO1_COMUNE2#. A key of size 1 gives just #.
      String id = "#";
      for (int j = 1; j < vk.size (); j++)
      {
         id = id.concat (vk.elementAt (j).toString ());
         if (j == vk.size () - 1)
            id = id.concat ("#");
         else
            id = id.concat ("_");
      }
   return id;
   }

/**
 ***********************************************************
 * Conto le chiavi con uno stesso valore e logicamente con 
 * glia stessi valori sui livelli superiori.
 * <p>lavoro colonna per colonna (saltando la prima,
 * coincidente con la chiave di riga)
 * <br> ipotizzo un ordinamento per colonna.
 ***********************************************************
 */
   private Vector contaLivelli (int level)
   {
      // Returns one Vector per level 1..ncol-1, top level first. Each element covers a run of
      // consecutive keys that are equal at this level and at every level above. Example: keys
      // [r,T1,C1], [r,T1,C2], [r,T2,C2] give T1(2), T2(1) and C1(1), C2(1), C2(1). The last C2
      // starts a new run because its parent changed.
      Vector res = new Vector ();
   // numero di elementi della chiave (il primo e' la chiave di riga)
      int ncol = ((Vector) ndoKey.elementAt (0)).size ();
   // l'elemento corrente del conteggio
      ndoKeyElement ke = null;

      // ncol comes from the first key, so every key needs at least that many elements. An empty
      // ndoKey throws on elementAt(0).
      for (int j = 1; j < ncol; j++)
      {
       // per ogni livello seguo le chiavi e conto invariati
       // nel vettore di KeyElements, localizzato a questo livello,
       // salvo i valori
         String keyOld = "";
         // The value and the whole key prefix above it are compared, so keys must be sorted level
         // by level. For j == 1 the prefix is element 0.
         List keyOldSup = null;
         int    conta = 0;
         Vector col = new Vector (); // vettore di elementi
         Vector riga = new Vector ();
         for (int i = 0; i < ndoKey.size (); i++)
         {
            riga = (Vector) ndoKey.elementAt (i);
            String keyCur = (String) riga.elementAt (j);
            List keySup = riga.subList (0, j);
          // nuova chiave se cambia la chiave superiore
          // oppure la chiave corrente
            if (( !keySup.equals (keyOldSup)) 
                  || (keyCur.compareTo (keyOld) != 0))
            {
            // salvo sempre la chiave
               keyOld = keyCur;
            // salvo sempre la chiave di livello superiore
               keyOldSup = keySup;
            // parto dal valore 1 nel conteggio di queste chiavi uguali a parita 
            // di livello superiore
               conta = 1;
            // riduco la riga a quanto conterra' la chiave del titolo
            // rispettando l'ordine. Mi serve per produrre un titolo
               Vector keyTitle = new Vector ();
               // keyTitle is the key prefix up to this level, element 0 included, and getTitle
               // looks the title up by it.
               for (int k = 0; k < j; k++)
               {
                  keyTitle.addElement (riga.elementAt (k));
               }
               keyTitle.addElement (keyCur);

               ke = new ndoKeyElement ();
               ke.putKey (keyCur);
               ke.putVal (conta);
               String tit = ndoCnt.getTitle (keyTitle);
               ke.putTitle (tit);
               col.addElement (ke);
            }
            else
         // altrimenti ho chiave uguale
            {
               // ke is still the element that opened the current run.
               conta++;
               ke.putVal (conta);
            }
         }
         res.addElement (col);
      }
      return res;
   }
}
