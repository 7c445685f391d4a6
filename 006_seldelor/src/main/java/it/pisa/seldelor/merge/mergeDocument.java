/*
 * Builds a print document by filling named template sections with values and appending the results
 * to an in-memory mergeSpool. Sections come from a file or stream, where the lines between a
 * start-marker line and an end-marker line form one body, keyed by the quoted name on the start
 * line. newSection can add or replace sections at any time. Each write looks up a section,
 * substitutes every parameter key with its formatted and escaped value, and appends the text to
 * the spool. Callers construct the object, which opens the spool with an XSL-FO header unless the
 * HTML type is chosen, then write sections, call close to append the footer, and finally call get
 * for the bytes.
 */
package it.pisa.seldelor.merge;

import it.pisa.seldelor.util.NumberDateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class mergeDocument implements Serializable
{
    private static final Log LOG = LogFactory.getLog(mergeDocument.class);

    static final int HTML_TYPE = 0;
    static final int FOP_TYPE = 1;

    static final String startMark = "mfo:section.start";
    static final String endMark = "mfo:section.end";

	/**
	 * Runs maskChar on a sample string and discards the result.
	 */
	public static void main(String[] argv)
	{
          LOG.info("mergeDocument del 29/05/2013");

String prova = "cicc\u00e8\u00e8\u00e0\u00e0\u00e0\u00d9}\u00a3";
mergeDocument mj = new mergeDocument();
mj.maskChar(prova);

    }


    /**
     * maskChars and toChars are parallel tables of 20 chars each, where the char at index i in
     * maskChars becomes the char at index i in toChars. Only maskChar_090527 uses them, and it
     * leaves its input unchanged when the two lengths differ.
     */
    private String maskChars="\u00b0\u00e0\u00e8\u00e9\u00ec\u00f2\u00f9\u00c0\u00c8\u00c9\u00cc\u00d2\u00d9\u00e7\u00a7\u00a3&<>\u00d8";
    private String toChars = ".aeeiouAEEIOUc#.+...";
    /**
     * The header is an XML declaration followed by an opening fo:root element, and righe_di_coda
     * closes that element. The HTML-type constructor clears the footer so that neither is emitted.
     */
    private String righe_di_testa = "<?xml version=\"1.0\" encoding=\"utf-8\"?> "+
                                    "  <fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">";
    private String righe_di_coda = "</fo:root>";
    /**
     * Maps each section name to its body String.
     */
    private Hashtable htSections;
    private mergeSpool spooler;
    
    private String path = "./";
    public void setPath(String pathWithoutFileName){path = pathWithoutFileName;}
    public String getPath(){return path;}

    /**
     * A read failure is only logged, so the object is still built with whatever sections were
     * completed before the failing line.
     */
    public mergeDocument(String mfoPath)
    {
      this();
      try {
          readAllSection(mfoPath);
      }
      catch (Exception e) {
          LOG.error("Errore in readAllSection("+mfoPath+") "+e);
      }
    }

    public mergeDocument(String mfoPath, int tipoStampa)
    {
      this(tipoStampa);
      try {
          readAllSection(mfoPath);
      }
      catch (Exception e) {
          LOG.error("Errore in readAllSection("+mfoPath+") "+e);
      }
    }

    public mergeDocument(InputStream mfoPath)
    {
      this();
      try {
          readAllSection(mfoPath);
      }
      catch (Exception e) {
          LOG.error("Errore in readAllSection("+mfoPath+") "+e);
      }
    }

    public mergeDocument(InputStream mfoPath, int tipoStampa)
    {
      this(tipoStampa);
      try {
          readAllSection(mfoPath);
      }
      catch (Exception e) {
          LOG.error("Errore in readAllSection("+mfoPath+") "+e);
      }
    }

    /**
     * Any tipoStampa other than FOP_TYPE (1), for example HTML_TYPE (0), leaves the spool empty
     * and the footer blank, so the output holds only the written sections.
     */
    public mergeDocument(int tipoStampa)
    {
        htSections = new Hashtable();
        spooler = new mergeSpool();
        if (tipoStampa == FOP_TYPE)
          spooler.open(righe_di_testa);
        else
          righe_di_coda = "";

    }


    public mergeDocument()
    {
        htSections = new Hashtable();
        spooler = new mergeSpool();
        spooler.open(righe_di_testa);
    }

    /**
     * Call once, after the last write. Each call appends the footer again, and bytes taken with
     * get before close lack the footer.
     */
    public void close()
    {
      spooler.close(righe_di_coda);
    }


    public byte[] get() throws IOException
    {
        return spooler.getFile();
    }

    /**
     * A later body with the same name silently replaces the earlier one, and the replacement is
     * only noted at debug level.
     */
    public void newSection(String sectionName, String sectionBody)
    {
        String scr = (String) htSections.get(sectionName);
        if (scr != null) {
          debugMessage(".newSection("+sectionName+"): replaced!");
        }
        htSections.put(sectionName, sectionBody);
    }



    private void readAllSection(String mfoPath) throws IOException
    {
       String sectionName = "";
       String sectionBody = "";

       // Marker lines are never part of a body, and body lines are concatenated without line
       // breaks. The body is reset only at an end marker, so text from a start that has no
       // matching end carries over into the next section.
       FileReader pass = new FileReader(new File(mfoPath));
       BufferedReader readFo = new BufferedReader(pass);

       boolean leggosezione = false;
       String s;
       while ((s = readFo.readLine()) != null)
       {
           if  (s.indexOf(startMark) > -1)
           {
                // section name is the first quoted text on the start line
                leggosezione = true;
                // For a start line such as mfo:section.start name="testata", the name taken is
                // testata. If the start line has fewer than two quotes, substring throws and
                // reading stops.
                int apice1 = s.indexOf("\"");
                apice1++;
                String pezzoriga = s.substring(apice1);
                int apice2 = pezzoriga.indexOf("\"");
                sectionName = pezzoriga.substring(0,apice2);
           }
           else if (s.indexOf(endMark) > -1)
           {
                leggosezione = false;
                newSection(sectionName,sectionBody);
                sectionBody = "";
           }
           else
           {
                if (leggosezione)
                  sectionBody += s;
           }
       }
       pass.close();
    }


    private void readAllSection(InputStream mfoPath) throws IOException
    {
       String sectionName = "";
       String sectionBody = "";

       // Decodes with the platform default charset. Closing pass at the end also closes the
       // caller's stream.
       InputStreamReader pass = new InputStreamReader(mfoPath);
       BufferedReader readFo = new BufferedReader(pass);

       boolean leggosezione = false;
       String s;
       while ((s = readFo.readLine()) != null)
       {
           if  (s.indexOf(startMark) > -1)
           {
                leggosezione = true;
                int apice1 = s.indexOf("\"");
                apice1++;
                String pezzoriga = s.substring(apice1);
                int apice2 = pezzoriga.indexOf("\"");
                sectionName = pezzoriga.substring(0,apice2);
           }
           else if (s.indexOf(endMark) > -1)
           {
                leggosezione = false;
                newSection(sectionName,sectionBody);
                sectionBody = "";
           }
           else
           {
                if (leggosezione)
                  sectionBody += s;
           }
       }
       pass.close();
    }


     /**
      * Maps the chars through the tables, turns CR and LF into spaces, and keeps only printable
      * ASCII (32 to 126). For example, "a\tb\nc" becomes "ab c".
      */
     private String maskChar_090527(String inString)
     {
          if (inString == null) return null;
          if (maskChars == null) return inString;
          if (toChars == null) return inString;
          if (maskChars.length() != toChars.length()) return inString;
          String result = new String(inString);
          for (int i=0; i<maskChars.length();i++)
          {
               result = result.replace(maskChars.charAt(i),toChars.charAt(i));
          }

          StringBuffer bf = new StringBuffer();
          char[] ch = result.toCharArray();

          for (int i=0; i<ch.length;i++)
          {
               if (ch[i] == '\n' || ch[i] == '\r') bf.append(' ');
               else if (ch[i] >= 32 && ch[i] <= 126) bf.append(ch[i]);
          }

          return bf.toString();
    }

    /**
     * Escapes the four XML-special ASCII chars (quote, ampersand, less-than, greater-than) as
     * numeric entities. Printable ASCII is kept, CR and LF become spaces, and codes above 159
     * become entities, for example 233 becomes "&#233;". Other control codes (0 to 31 and 127 to
     * 159) are dropped. For example, "x<y" becomes "x&#60;y".
     */
    private String maskChar(String s)
    {
        if (s == null) return null;
        StringBuffer out = new StringBuffer();
        char[] c = s.toCharArray();

        for (int i = 0; i < c.length; i++)
        {
            int code = (int)c[i];

            // newlines become spaces, XML-special and non-Latin-1-control chars become numeric entities
            if (code == 10 || code == 13)
              out.append(' ');
            else if (code == 34 ||
                     code == 38 ||
                     code == 60 ||
                     code == 62)
              out.append("&#"+code+";");
            else if (code >= 32 && code <= 126)
              out.append(c[i]);
            else if (code > 159)
              out.append("&#"+code+";");
        }

        return out.toString();
    }


    /**
     * Same as maskChar except that only '&' is escaped, so quotes and angle brackets pass through
     * and FO markup in s survives.
     */
    private String maskCharForFopSintax(String s)
    {
        if (s == null) return null;
        StringBuffer b = new StringBuffer();
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            int a = c[i];
            if (a == 10 || a == 13)
              b.append(' ');
            else if (a == 38)
              b.append("&#"+a+";");
            else if (a >= 32 && a <= 126)
              b.append(c[i]);
            else if (a > 159)
              b.append("&#"+a+";");
        }

        return b.toString();
    }


    private String mergeValues(String sectionBody, Hashtable params)
    {

        if (sectionBody != null)
        {
          for (Enumeration n = params.keys(); n.hasMoreElements(); )
          {
                String chiave = (String) n.nextElement();
                String tempsostituto;

                if(params.get(chiave)!=null && params.get(chiave).getClass().getName().trim().equals("java.lang.Double"))
                {
                 	double num = ((Double)params.get(chiave)).doubleValue();
                	tempsostituto = 	NumberDateFormat.SetVisualNumber(num);
                }

                else
                	if(params.get(chiave)!=null && params.get(chiave).getClass().getName().trim().equals("java.lang.Integer"))
                	{
                   	 	String num = ((Integer)params.get(chiave)).toString();
                		tempsostituto =		NumberDateFormat.SetVisualNumber(num);
                 	}
                	else tempsostituto = params.get(chiave).toString();
            
                // Every value is escaped with maskChar and then trimmed before insertion, so
                // markup inside a value comes out as literal text.
                String sostituto = maskChar(tempsostituto);

                int lunghezza = chiave.length();
                int canc1 = sectionBody.indexOf(chiave);
                while (canc1>-1)
                {
                    int canc2 = canc1 + lunghezza;
                    sectionBody = sectionBody.substring(0,canc1)
                                      + sostituto.trim()
                                      + sectionBody.substring(canc2);
                    // Searching resumes after the inserted text, so a value that contains its own
                    // key is not replaced again. For example, the body "@T-@T" with @T set to 5
                    // becomes "5-5".
                    canc1 = sectionBody.indexOf(chiave, canc1 + sostituto.trim().length());
                }
          }
          return sectionBody;
        }
        else
        {
          debugMessage(".mergeValues(...): sectionBody is null!");
          return sectionBody;
        }
    }

    /**
     * When the section exists, the caller's params table is cleared after the write, even if it
     * was already empty, so it must be refilled before the next call. A missing section writes
     * nothing and leaves params untouched.
     */
    public void writeSostituisci(String sectionName, Hashtable params)
    {


        String sectionBody = (String) htSections.get(sectionName);

        if (sectionBody == null)
        {
          debugMessage(".writeSostituisci("+sectionName+"): section not found!");
        }
        else
        {
          // An empty table skips substitution and masking, so the stored body is written exactly
          // as it is.
          if (params.isEmpty())
            spooler.write(sectionBody);
          else
            spooler.write(mergeValues(sectionBody,params));
            params.clear();
        }
    }


    /**
     * Passes an empty table, so the section body is appended verbatim with no substitution.
     */
    public void write(String sectionName)
    {
        Hashtable hashvuota = new Hashtable();
        String sectionBody = (String) htSections.get(sectionName);
        if (sectionBody == null)
          debugMessage(".write("+sectionName+"): section not found!");
        else
          writeSostituisci(sectionName, hashvuota);
    }


    public void writeAgganciaHtml(String testoHtml, String pathXslStyle)
      throws Exception
    {
      // Always throws; the message names the replacement sequence, newSection followed by write.
      throw new UnsupportedOperationException(
        "mergeDocument.writeAgganciaHtml(String html, String pathXsl) non esiste piu'.\n" +
        "\tUsare it.pisa.seldelor.gprs2.HtmlUtils.toXmlEscape(String html, String pathXsl)\n" +
        "\tper trasformare l'Html in sintassi Fop, e poi passare il risultato a \n" +
        "\tmergeDocument.newSection(String nomeSezione, String xmlFop) e chiamare\n" +
        "\tmergeDocument.write(nomeSezione)");
    }

    /**
     * Each call overwrites the stored section named sezione_testo_standard, while the spool keeps
     * every earlier write. Errors are logged and not rethrown.
     */
    public void writeAgganciaTesto(String testo) {
      try {
          LOG.debug("writeAgganciaTesto(): testo = "+testo);
          String testoMaskDaAgganciare = maskChar(testo);
          LOG.debug("writeAgganciaTesto(): testoMaskDaAgganciare = "+testoMaskDaAgganciare);

          String testoFopMaskDaAgganciare = ("<fo:block>" + testoMaskDaAgganciare + "</fo:block>");
          newSection("sezione_testo_standard",testoFopMaskDaAgganciare);
          write("sezione_testo_standard");

      }
      catch (Exception e) {
          LOG.error("writeAgganciaTesto():" + e);
          e.printStackTrace();
      }
    }


    public String getMaskChars()
    {
        return maskChars;
    }

    public String getToChars()
    {
        return toChars;
    }

    /**
     * Both tables change only when the lengths match; otherwise both are left unchanged. The
     * returned maskChars shows the caller which case applied. A null argument throws
     * NullPointerException.
     */
    public String setMaskChars(String newMaskChars, String newToChars)
    {
        if (newMaskChars.length() == newToChars.length())
        {
          maskChars = newMaskChars;
          toChars = newToChars;
        }
        return maskChars;
    }

    private void debugMessage(String msg)
    {
        // The "merge" prefix joins the caller's text, for example "merge.write(x): section not
        // found!".
        String m = "merge" + msg;
        LOG.debug(m);
    }


}
