/*
 * Builds an XSL-FO document that lays out address labels as a grid of table cells on A4 pages.
 * Callers add each label with putLabel as a Vector of text lines, then call get(), which writes
 * the page setup and column widths and then walks the labels row by row. For each cell, get()
 * calls getLabel and then getCell, and getCell escapes every line into its own block. The
 * constructor splits the page size into equal cell sizes, and get() trims the edge columns and
 * rows by the margin so the grid fits inside the page margins.
 */
package it.pisa.seldelor.util;

import java.util.Vector;

public class Etichette
{
	private int rowNumber   =   0;
	private int colNumber   =   0;
	/**
	 * Millimetres, used as the page margin, as the padding between neighbouring cells and as the
	 * amount trimmed from edge columns and rows.
	 */
	private int margin      =   0;
	private boolean border  =   false;
	
	/**
	 * A4 portrait size in millimetres; every cell size is divided from these two values.
	 */
	private double pageWidth    =   210;
	private double pageHeight   =   297;
	private double labelWidth   =   0;
	private double labelHeight  =   0;
	
	/**
	 * Each element is itself a Vector, and each of its elements becomes one text line of a label,
	 * in insertion order.
	 */
	private Vector labels;
   
   /**
    *   @param rowNumber:   numero di righe per pagina
    *   @param colNumber:   numero di colonne per riga
    *   @param margin:   spazio tra un'etichetta e l'altra (mm)
    *   @param border:   disegna il bordo attorno alle etichette
    */   
   public Etichette(int rowNumber, int colNumber, int margin, boolean border)
   {
      this.labels = new Vector();
      
      this.rowNumber = rowNumber;
      this.colNumber = colNumber;
      this.margin = margin;
      this.border = border;
      
      // Double division, so 3 columns give 70mm and 10 rows give 29.7mm; a zero count yields
      // Infinity rather than an exception.
      this.labelWidth = pageWidth / colNumber;
      this.labelHeight = pageHeight / rowNumber;
   }
   
   public void putLabel(Vector label)
   {
      this.labels.add(label);
   }
   
   /**
    * When the index is past the end, the exception is swallowed and an empty Vector is returned,
    * which get() relies on to pad a final partial row with blank cells.
    */
   public Vector getLabel(int index)
   {
      Vector ret = new Vector();
      
      try { ret = (Vector) labels.elementAt(index); }
      catch (Exception ex) {}
      
      return ret;
   }
   
   /**
    * newPage is the row's position within its page, so a nonzero value means the row is not the
    * first on its page and gets top padding; a curCol above zero gets left padding, leaving a
    * margin-wide gap between neighbouring labels.
    */
   public String getCell(Vector fields, int newPage, int curCol)
   {
      StringBuffer buff = new StringBuffer();
      
      buff.append("<fo:table-cell ");
      
      if (border)
         buff.append("border-style=\"solid\" border-width=\"0.5pt\" ");
         
       if (curCol != 0)
          buff.append("padding-left=\"" + margin + "mm\" ");
       
      if (newPage != 0)
         buff.append("padding-top=\"" + margin + "mm\" ");
      
      buff.append(">\n");
      
      for (int i = 0; i < fields.size(); i ++)
         buff.append("<fo:block>" + escapeXml(String.valueOf(fields.elementAt(i))) + "</fo:block>\n");

      buff.append("</fo:table-cell>\n");
      return buff.toString();
   }
   
   /**
    * Escapes only ampersand and angle brackets, which is enough for element text; quotes pass
    * through unchanged because values are written only as block content.
    */
   private static String escapeXml(String s)
   {
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < s.length(); i ++)
      {
         char c = s.charAt(i);
         if (c == '&') out.append("&amp;");
         else if (c == '<') out.append("&lt;");
         else if (c == '>') out.append("&gt;");
         else out.append(c);
      }
      return out.toString();
   }
    
   public String get()
   {
      StringBuffer buff = new StringBuffer();
    
      buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      buff.append("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">\n");
      
      buff.append("<fo:layout-master-set>\n");
      buff.append("<fo:simple-page-master \n");
      // All four page margins equal the gap, so the printable width is pageWidth minus two
      // margins.
      buff.append("margin-right=\"" + margin + "mm\"\n");
      buff.append("margin-left=\"" + margin + "mm\"\n");
      buff.append("margin-bottom=\"" + margin + "mm\"\n");
      buff.append("margin-top=\"" + margin + "mm\"\n");
      
      buff.append("page-width=\"" + pageWidth + "mm\"\n");
      buff.append("page-height=\"" + pageHeight + "mm\"\n");
      buff.append("master-name=\"etichette\">\n");
      buff.append("<fo:region-before extent=\"" + margin + "mm\"/>\n");
      buff.append("<fo:region-body margin-top=\"0mm\"/>\n");
      buff.append("<fo:region-after extent=\"" + margin + "mm\"/>\n");
      
      buff.append("</fo:simple-page-master>\n");
      buff.append("</fo:layout-master-set>\n");
    
      buff.append("<fo:page-sequence master-name=\"etichette\">\n");
      buff.append("<fo:flow flow-name=\"xsl-region-body\">\n");
      buff.append("<fo:table>\n");
    
      for (int i = 0; i < colNumber; i ++)
      {
         double w = labelWidth;
         
         // Edge columns each lose one margin so the widths add up to the printable width: with 3
         // columns and margin 5 they are 65, 70 and 65, which is 200 = 210 - 10; a single column
         // loses it only once.
         if ((i == 0) || (i == (colNumber - 1)))
            w -= margin;
         
         buff.append("<fo:table-column column-width=\"" + w + "mm\"/>\n");
      }
    
      buff.append("<fo:table-body font-size=\"9pt\">\n\n");
    
      int currLabel = 0;
      int currRow   = 0;
      int currPage  = 0;
      int newPage   = 0;
      int lastRow   = 0;

      // Each pass writes a full row of colNumber cells and advances currLabel by colNumber, so 10
      // labels in 3 columns make 4 rows, the last holding one label and two blank cells; with no
      // labels the table body stays empty.
      while (currLabel < this.labels.size())
      {
         double h = labelHeight;

         // Both values come from the running row count: newPage is 0 on the first row of each page
         // and lastRow is 0 on the last.
         newPage = (currRow % rowNumber);
         lastRow = ((currRow + 1) % rowNumber);
         if (newPage == 0)
            buff.append("<!-- INIZIO PAGINA " + (++ currPage) + " -->\n\n");
         
         // Same trimming as the columns: with 10 rows and margin 5 the edge rows are 24.7mm, and
         // the page totals 287 = 297 - 10.
         if ((newPage == 0) || (lastRow == 0))
            h -= margin;
         
         buff.append("<!-- RIGA " + (++ currRow) + " -->\n");
       
         // keep-together stops a single label from being split across two pages.
         buff.append("<fo:table-row height=\"" + h + "mm\" keep-together.within-page=\"always\">\n");
       
         for (int i = 0; i < colNumber; i ++)
            buff.append(this.getCell(this.getLabel(currLabel ++), newPage, i));
       
         buff.append("</fo:table-row>\n\n");
      }
    
      buff.append("</fo:table-body>\n");
      buff.append("</fo:table>\n");
      buff.append("</fo:flow>\n");
      buff.append("</fo:page-sequence>\n");
      buff.append("</fo:root>\n");
    
      return buff.toString();
   }
   
   /**
    * Wraps the layout parameters in an XML comment, so they can follow get()'s document on
    * standard output.
    */
   public void print()
   {
      System.out.println("<!--");
      System.out.println("rowNumber .  .  .  . " + this.rowNumber);
      System.out.println("colNumber .  .  .  . " + this.colNumber);
      System.out.println("margin .  .  .  .  . " + this.margin);
      System.out.println("border .  .  .  .  . " + this.border);
      System.out.println("pageWidth .  .  .  . " + this.pageWidth);
      System.out.println("pageHeight   .  .  . " + this.pageHeight);
      System.out.println("labelWidth   .  .  . " + this.labelWidth);
      System.out.println("labelHeight  .  .  . " + this.labelHeight);
      System.out.println("-->");
   }
   
   public static void main(String args[]) throws Exception
   {
      // Demo run: ten identical three-line labels on a 10 by 3 grid with 5mm gaps.
      Etichette etichette = new Etichette(10, 3, 5, false);
      Vector etichetta = null;
      
      for (int i = 0; i < 10; i ++)
      {
         etichetta = new Vector();
         etichetta.add("MARIO ROSSI");
         etichetta.add("555.0100000");
         etichetta.add("mario.rossi@azienda.example");
         etichette.putLabel(etichetta);
      }
      
      System.out.println(etichette.get());
      
      etichette.print();
   }
}
