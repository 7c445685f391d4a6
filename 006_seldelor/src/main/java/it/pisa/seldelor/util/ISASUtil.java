package it.pisa.seldelor.util;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASRecord;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility per la gestione di campi della ISASRecord
 */
public class ISASUtil {

    private static final Log LOG = LogFactory.getLog(ISASUtil.class);

    /**
     * Estrae il valore di dati sottoforma di stringa variabile; 
     * il tipo di dato contenuto nel campo <b>field</b> deve essere di tipo data (formato <b><i>DD/MM/YYYY</i></b>)), altrimenti
     * viene restituito un errore. In caso di errore o di mancata esistenza del
     * campo, viene restituita una stringa vuota.
     *
     * @param dbr
     *            oggetto da manipolare
     * @param field
     *            nome del campo da estrarre
     * 
     * @return valore di ritorno
     */
  public static String getDateField(ISASRecord dbr, String field) {
    try {
        if (dbr.get(field) == null)
            return "";
      String date = ((Date)dbr.get(field)).toString();
      return date.substring(8,10) + "/" + date.substring(5,7) + "/" + date.substring(0, 4);
    } catch (Exception e) {
        LOG.error("getDateField("+field+"): "+e);
      return "";
    }
  }
  
    /**
     * Estrae il valore intero del campo field; 
     * Se il campo field è di tipo Double, viene restituito il valore p_field.intValue;
     * Se il campo field è Integer viene restituito il valore p_field.intValue;
     * Negli altri casi viene restituito 0 (zero)
     *
     * @param dbr
     *            oggetto da manipolare
     * @param field
     *            nome del campo da estrarre
     * 
     * @return valore di ritorno
     */
  public static int getIntField(ISASRecord dbr, String field) {
    try {
        String tipo = dbr.get(field).getClass().getName();
        if (tipo.endsWith("Double"))
            return ((Double)dbr.get(field)).intValue();
        else if (!tipo.endsWith("Integer"))
            return 0;
        else
            return ((Integer)dbr.get(field)).intValue();
    } catch (Exception e) {
        LOG.trace("getIntField("+field+"): "+e);
      return 0;
    }
  }
  
    /**
     * Estrae il valore di dati in base a <b>type</b>;
     * type = 'T' type = 'I' type = 'D' type = 'S' type = 'O'
     * 
     * 
     * @param dbr
     *            oggetto da manipolare
     * @param field
     *            nome del campo da estrarre
     * @param type
     *            codice tipo dati
     * 
     * @return valore di ritorno
     */
  public static Object getObjectField(ISASRecord dbr, String field, char type)
        throws Exception {
    try {
        Object ret = new String("");
        if (dbr.get(field) == null)
            return ret;
        switch (type) {
            
            case 'T': // data
                ret = (new DataWI((Date)dbr.get(field))).getFormattedString(0);
                break;
            case 'I': // intero
                ret = ((Integer)dbr.get(field)).toString();
                break;
            case 'D': // double
                ret = ((Double)dbr.get(field)).toString();
                break;
            case 'S': // stringa
                ret = (String)dbr.get(field);
                break;
            case 'O': // Object
                ret = dbr.get(field);
                break;
        }   //switch
        
        return ret;     
      } catch (Exception e) {
        LOG.error("getObjectField("+field+","+type+"): "+e);
        return new String("");
      }
  }
  
/**
 * Cerca la chiave oject nella tabella Hastable ht 
 * (utilizzata per la decodifica di tutti i campi dalle tabelle di decodica)
 * 
 * @param ht Hashtable da utilizzare per la decodifica
 * @param dbr oggetto da manipolare
 * @param object stringa contenente il nome dei campi da usare come chiave della ricerca 
 *   (es: tipo_inv, tipo_ass)
 * @return
 * @throws Exception
 */
  public static String getHashtableField(Hashtable ht, ISASRecord dbr, String object) throws Exception {
    try {
        String descrizione = (String)ht.get(getObjectField(dbr, object, 'S'));
        if (descrizione != null)
            return descrizione;
        else 
            return "";
      } catch (Exception e) {
        LOG.error("getHashtableField("+object+"): "+e);
        return new String("");
      }
  }
  
    /**
     * Cerca nella tablella "tabella" la descrizione associata a "valoreCod"
     * (se esiste) usando come chiave "campoCod" (del quale si passa  valoreCod
     * come parametro) e usando il campo "campoDesc" come descrizione. 
     * 
     * 
     * @param dbc
     *            ISASConnection su cui fare la ricerca
     * @param tabella
     *            tabella su cui fare la ricerca
     * @param campoCod
     *            campo su cui effettuare il lookup
     * @param valoreCod
     *           chiave di ricerca (campoCod = valoreCod)
     * @param campoDesc
     *            campo da restituire come descrizione
     * 
     * @return descrizione
     */
  public static String getDecode(ISASConnection dbc, String tabella, String campoCod, Object valoreCod, String campoDesc)
        throws Exception {
      ISASRecord dbr;
      String sel;
      String valoreDesc = "";
      boolean isNumber = false;

      if (valoreCod != null) {
          
          if (valoreCod.getClass().getName().endsWith("Integer") ||
              valoreCod.getClass().getName().endsWith("Double") ||
              valoreCod.getClass().getName().endsWith("Short"))
              
              isNumber = true;
          
          if (!valoreCod.toString().trim().equals("")) {
            
            sel = "SELECT " + campoDesc +
                  " FROM " + tabella +
                  " WHERE " + campoCod + " = " +
                  (!isNumber ? "\'" : "") +
                  (!isNumber ? valoreCod.toString().replace("'", "''") : valoreCod.toString()) +
                  (!isNumber ? "\'" : "");
            dbr = dbc.readRecord(sel);
            if (dbr != null)
                valoreDesc = (String)dbr.get(campoDesc);
         }
      }
      return valoreDesc;
  }
    /**
     * Cerca nella tabella "tabella" la descrizione associata a "valoreCod"
     * (se esiste) usando come chiave "campoCod" (del quale si passa  valoreCod
     * come parametro) , con "campoCod2" (del quale si passa  valoreCod2
     * come parametro)  e usando il campo "campoDesc" come descrizione.
     * 
     * @param dbc
     * @param tabella
     * @param campoCod
     * @param campoCod2
     * @param valoreCod
     * @param valoreCod2
     * @param campoDesc
     * @return
     * @throws Exception
     */
  public static String getDecode(ISASConnection dbc, String tabella, String campoCod, String campoCod2, Object valoreCod, Object valoreCod2, String campoDesc)
        throws Exception {
      ISASRecord dbr;
      String sel;
    String valoreDesc = "";
    boolean isNumber = false;
    boolean isNumber2 = false;
        
    if (valoreCod != null && valoreCod2 != null) {
          
          if (valoreCod.getClass().getName().endsWith("Integer") ||
              valoreCod.getClass().getName().endsWith("Double") ||
              valoreCod.getClass().getName().endsWith("Short"))
              
              isNumber = true;
        
        if (valoreCod2.getClass().getName().endsWith("Integer") ||
              valoreCod2.getClass().getName().endsWith("Double") ||
              valoreCod2.getClass().getName().endsWith("Short"))
              
              isNumber2 = true;
            
          if (!valoreCod.toString().trim().equals("")) {
            
            sel = "SELECT " + campoDesc +
                  " FROM " + tabella +
                  " WHERE " + campoCod + " = " +
                  (!isNumber ? "\'" : "") +
                  (!isNumber ? valoreCod.toString().replace("'", "''") : valoreCod.toString()) +
                  (!isNumber ? "\'" : "") + 
                    " AND " + campoCod2 + " = " +
                  (!isNumber2 ? "\'" : "") +
                  (!isNumber2 ? valoreCod2.toString().replace("'", "''") : valoreCod2.toString()) +
                  (!isNumber2 ? "\'" : "");
            dbr = dbc.readRecord(sel);
            if (dbr != null)
                valoreDesc = (String)dbr.get(campoDesc);
         }
    }
      return valoreDesc;
  }
  
    /**
     * Restituisce una hashtable contenenti
     * (key=campo, value=valore) i dati
     * anagrafici di un assistito da usare per la
     * creazione di tutti i reports
     * (nuovo SINS) del contatto; 
     * trovando i dati prendendo come riferimento il <b>codice</b> passato e come <b>data di validità</b>
     * l'ultimo contatto di variazione antecedente alla <b>data</b> passata.
     * 
     * 
     * @return HashTable con dati
     */
  public static Hashtable getSinsDatiAss(ISASConnection dbc, String codice) throws Exception {
      return getSinsDatiAss(dbc, codice, null);
  }
  public static Hashtable getSinsDatiAss(ISASConnection dbc, String codice, Object data) throws Exception {
      ISASRecord dbr;
      String sel;
      Hashtable ht = new Hashtable();
      //prende l'ultimo contatto di variazione
      sel = "SELECT c.*, a.* FROM cartella c, anagra_c a "+
      //vincoli c <=> a
      "WHERE c.n_cartella="+valoreNumerico(codice) +" AND "+
      "c.n_cartella=a.n_cartella AND "+
      " a.data_variazione IN (SELECT MAX (ac.data_variazione) FROM anagra_c ac "+
      //seleziona la massima data di variazione
      " WHERE ac.n_cartella=a.n_cartella";
        if (data!=null && !data.equals(""))
            sel += " AND ac.data_variazione<="+dbc.formatDbDate(""+data)+")";
        else
          sel += ")";

     LOG.debug("getSinsDatiAss(): "+sel);   
     dbr = dbc.readRecord(sel);
      if (dbr != null) {
          ht.put("cognome",  (String)getObjectField(dbr, "cognome", 'S'));
          ht.put("nome", (String)getObjectField(dbr, "nome", 'S'));
          ht.put("comune_nasc", (String)getObjectField(dbr, "cod_com_nasc", 'S'));
          ht.put("desc_nasc", getDecode(dbc, "comuni", "codice", dbr.get("cod_com_nasc"), "descrizione"));
          ht.put("data_nasc", (String)getObjectField(dbr, "data_nasc", 'T'));
          ht.put("cod_fisc", (String)getObjectField(dbr, "cod_fisc", 'S'));
          
          ht.put("comune_res", (String)getObjectField(dbr, "citta", 'S'));
        ht.put("desc_res", getDecode(dbc, "comuni", "codice", dbr.get("citta"), "descrizione"));
        ht.put("indirizzo_res",  (String)getObjectField(dbr, "indirizzo", 'S'));
        ht.put("cap_res", (String)getObjectField(dbr, "cap", 'S'));
        ht.put("localita_res", (String)getObjectField(dbr, "localita", 'S'));
        ht.put("prov_res", (String)getObjectField(dbr, "prov", 'S'));
          
          ht.put("comune_dom", (String)getObjectField(dbr, "dom_citta", 'S'));
          ht.put("desc_dom", getDecode(dbc, "comuni", "codice", dbr.get("dom_citta"), "descrizione"));
          ht.put("indirizzo_dom", (String)getObjectField(dbr, "dom_indiriz", 'S'));
          ht.put("localita_dom", (String)getObjectField(dbr, "dom_localita", 'S'));
          ht.put("prov_dom",(String) getObjectField(dbr, "dom_prov", 'S'));
          
          ht.put("cap_dom","");
      }
      return ht;
  }
  
  /**
   * Restituisce una hashtable contenenti
   * (key=campo, value=valore) i dati della situazione 
   * del domicilio o della residenza
   * determinato()data variazione) di un assistito SINS da usare per la
   * creazione dei reports; dando priorità al domicilio, se presente
   * 
   * @param dbc
   * @param codice, codice assistito
   * @return
   * @throws Exception
   */
public static Hashtable getSinsDomOrRes(ISASConnection dbc, String codice) throws Exception {
    return getSinsDomOrRes(dbc, codice, null);
}public static Hashtable getSinsDomOrRes(ISASConnection dbc, String codice, Object data) throws Exception {
    ISASRecord dbr;
    String sel;
    Hashtable ht = new Hashtable();
    sel = "SELECT a.* FROM anagra_c a "+
    "WHERE a.n_cartella="+valoreNumerico(codice) +" AND "+
            "a.data_variazione IN (SELECT MAX (ac.data_variazione) FROM anagra_c ac "+
    //seleziona la massima data di variazione
    " WHERE ac.n_cartella=a.n_cartella";
    if (data!=null && !data.equals(""))
             sel += " AND ac.data_variazione<="+dbc.formatDbDate(""+data)+")";
    else
      sel += ")";

   LOG.debug("getSinsDomOrRes(): "+sel);  
   dbr = dbc.readRecord(sel);
    if (dbr != null) {
        if (dbr.get("dom_citta") != null && !((String)dbr.get("dom_citta")).equals("")) {
            ht.put("comune", (String)getObjectField(dbr, "dom_citta", 'S')); 
             ht.put("descrizione", getDecode(dbc, "comuni", "codice", dbr.get("dom_citta"), "descrizione"));
            ht.put("indirizzo",  (String)getObjectField(dbr, "dom_indiriz", 'S'));
            ht.put("localita", (String)getObjectField(dbr, "dom_localita", 'S'));
            ht.put("provincia", (String)getObjectField(dbr, "dom_prov", 'S'));
            ht.put("cap","");
        } else {
        ht.put("comune", (String)getObjectField(dbr, "citta", 'S'));
        ht.put("descrizione", getDecode(dbc, "comuni", "codice", dbr.get("citta"), "descrizione"));
        ht.put("indirizzo",  (String)getObjectField(dbr, "indirizzo", 'S'));
        ht.put("cap", (String)getObjectField(dbr, "cap", 'S')); 
        ht.put("localita", (String)getObjectField(dbr, "localita", 'S'));
        ht.put("provincia", (String)getObjectField(dbr, "prov", 'S'));
        }
    } 
    return ht;
}
  
    /**
     * Restituisce una hashtable contenenti
     * (key=campo, value=valore) i dati
     * anagrafici di un assistito da usare per la
     * creazione di tutti i reports
     * (vecchio INVA) del contatto; 
     * trovando i dati prendendo come riferimento il <b>codice</b> passato e come <b>data di validità</b>
     * l'ultimo aggiornamento anagrafico antecedente alla <b>data</b> passata.
     * 
     * 
     * @return HashTable con dati
     * 
     */
  public static Hashtable getInvaDatiAss(ISASConnection dbc, String codice) throws Exception {
      return getInvaDatiAss(dbc, codice, null);
  }
  public static Hashtable getInvaDatiAss(ISASConnection dbc, String codice, Object data) throws Exception {
      ISASRecord dbr;
      String sel;
      Hashtable ht = new Hashtable();
      //prende l'ultima variazione anagrafica
      sel = "SELECT a.*, av.* FROM anagra a, anagrv av "+
      //vincoli a <=> av
      "WHERE a.codice="+valoreNumerico(codice) +" AND "+
      "a.codice=av.codice AND "+
      " av.datavar IN (SELECT MAX (v.datavar) FROM anagrv v "+
      //seleziona la massima data di variazione
      " WHERE v.codice=av.codice";
        if (data!=null && !data.equals(""))
            sel += " AND v.datavar<="+dbc.formatDbDate(""+data)+")";
        else
          sel += ")";

     LOG.debug("*getInvaDatiAss(): "+sel);   
     dbr = dbc.readRecord(sel);
      if (dbr != null) {
          ht.put("cognome",  (String)getObjectField(dbr, "cognome", 'S'));
          ht.put("nome", (String)getObjectField(dbr, "nome", 'S'));
          ht.put("comune_nasc", (String)getObjectField(dbr, "comune_nas", 'S'));
          ht.put("desc_nasc", getDecode(dbc, "comuni", "codice", dbr.get("comune_nas"), "descrizione"));
          ht.put("data_nasc", (String)getObjectField(dbr, "datanas", 'T'));
          ht.put("cod_fisc", (String)getObjectField(dbr, "codfis", 'S'));
          
          ht.put("comune_res", (String)getObjectField(dbr, "comune_res", 'S'));
        ht.put("desc_res", getDecode(dbc, "comuni", "codice", dbr.get("comune_res"), "descrizione"));
        ht.put("indirizzo_res",  (String)getObjectField(dbr, "indirizzo_res", 'S'));
        ht.put("cap_res", (String)getObjectField(dbr, "cap_res", 'S'));
        ht.put("localita_res", (String)getObjectField(dbr, "localita_res", 'S'));
        ht.put("prov_res", (String)getObjectField(dbr, "provincia_res", 'S'));
          
          ht.put("comune_dom", (String)getObjectField(dbr, "comune_dom", 'S'));
          ht.put("desc_dom", getDecode(dbc, "comuni", "codice", dbr.get("comune_dom"), "descrizione"));
          ht.put("indirizzo_dom", (String)getObjectField(dbr, "indirizzo_dom", 'S'));
          ht.put("localita_dom", (String)getObjectField(dbr, "localita_dom", 'S'));
          ht.put("prov_dom",(String) getObjectField(dbr, "provincia_dom", 'S'));
          
          ht.put("cap_dom",(String) getObjectField(dbr, "cap_dom", 'S'));
      }
      return ht;
  }
  
  /**
   * Restituisce una hashtable contenenti
   * (key=campo, value=valore) i dati della situazione 
   * del domicilio o della residenza
   * determinato (data variazione) di un assistito INVA da usare per la
   * creazione dei reports; dando priorità al domicilio, se presente
   * @param dbc
   * @param codice
   * @return
   * @throws Exception
   */
public static Hashtable getInvaDomOrRes(ISASConnection dbc, String codice) throws Exception {
    return getInvaDomOrRes(dbc, codice, null);
}public static Hashtable getInvaDomOrRes(ISASConnection dbc, String codice, Object data) throws Exception {
    ISASRecord dbr;
    String sel;
    Hashtable ht = new Hashtable();
    //prende l'ultima variazione anagrafica
    sel = "SELECT a.* FROM anagrv a "+
    "WHERE a.codice="+valoreNumerico(codice) +" AND "+
    "a.datavar IN (SELECT MAX (av.datavar) FROM anagrv av "+
    //seleziona la massima data di variazione
    " WHERE av.codice=a.codice";
          if (data!=null && !data.equals(""))
              sel += " AND av.datavar<="+dbc.formatDbDate(""+data)+")";
          else
            sel += ")";
          
  LOG.debug("getInvaDomOrRes(): "+sel);   
  dbr = dbc.readRecord(sel);
    if (dbr != null) {
        if (dbr.get("comune_dom") != null && !((String)dbr.get("comune_dom")).equals("")) {
            ht.put("comune", (String)getObjectField(dbr, "comune_dom", 'S'));
            ht.put("descrizione", getDecode(dbc, "comuni", "codice", dbr.get("comune_dom"), "descrizione"));
            ht.put("indirizzo",  (String)getObjectField(dbr, "indirizzo_dom", 'S'));
            ht.put("localita", (String)getObjectField(dbr, "localita_dom", 'S'));
            ht.put("provincia",(String) getObjectField(dbr, "provincia_dom", 'S'));
              ht.put("cap",(String) getObjectField(dbr, "cap_dom", 'S'));
        } else {
        ht.put("comune", (String)getObjectField(dbr, "comune_res", 'S'));
        ht.put("descrizione", getDecode(dbc, "comuni", "codice", dbr.get("comune_res"), "descrizione"));
        ht.put("indirizzo",  (String)getObjectField(dbr, "indirizzo_res", 'S'));
        ht.put("cap", (String)getObjectField(dbr, "cap_res", 'S')); 
        ht.put("localita", (String)getObjectField(dbr, "localita_res", 'S'));
        ht.put("provincia", (String)getObjectField(dbr, "provincia_res", 'S'));
        }
    } 
    return ht;
}

    /**
     * Cerca nella tabella "tabella" la descrizione associata a "valoreCod"
     * (se esiste) usando come chiave "campoCod" (del quale si passa  valoreCod
     * come parametro) e usando il campo "campoDesc" come descrizione. 
     * 
     * 
     * @param dbc
     *            ISASConnection su cui fare la ricerca
     * @param tabella
     *            tabella su cui fare la ricerca
     * @param campoCod
     *            campo su cui effettuare il lookup
     * @param valoreCod
     *           chiave di ricerca (campoCod = valoreCod)
     * @param campoDesc
     *            campo da restituire come descrizione
     * @param alias
     *            alias del campo descrizione (se valorizzato, la descrizione viene letta dall'alias)
     * 
     * @return descrizione
     */
  public static String getDecode(ISASConnection dbc, String tabella, String campoCod, Object valoreCod, String campoDesc, String alias)
        throws Exception {
      ISASRecord dbr;
      String sel;
      String valoreDesc = "";
      boolean isNumber = false;

      if (valoreCod != null) {
          
          if (valoreCod.getClass().getName().endsWith("Integer") ||
              valoreCod.getClass().getName().endsWith("Double") ||
              valoreCod.getClass().getName().endsWith("Short"))
              
              isNumber = true;
          
          if (!valoreCod.toString().trim().equals("")) {
              if (alias==null) 
                  alias = "";
            sel = "SELECT " + campoDesc + " "+alias+
                  " FROM " + tabella +
                  " WHERE " + campoCod + " = " +
                  (!isNumber ? "\'" : "") +
                  (!isNumber ? valoreCod.toString().replace("'", "''") : valoreCod.toString()) +
                  (!isNumber ? "\'" : "");
            dbr = dbc.readRecord(sel);
              if (dbr != null) {
                  if (!alias.trim().equals(""))
                      valoreDesc = (String)dbr.get(alias);
                  else
                      valoreDesc = (String)dbr.get(campoDesc);
              }
         }
      }
      return valoreDesc;
  }
  
    /**
     * Inserisce nella hashtable il valore stringa del campo p_field; 
     * se la stringa supera p_len caratteri viene troncata
     *
     * @param dbr
     *            oggetto da manipolare
     * @param ht
     *          hashtable al quale aggiungere il campo
     * @param p_field
     *            nome del campo da estrarre
     * @param p_key
     *          chiave della hashtable per inserire p_field
     * @param p_len
     *          num.caratteri della troncatura (iniziando da sinistra)
     */
  public static void putTruncatedString(ISASRecord dbr, Hashtable ht, String p_field, String p_key, int p_len)
        throws Exception {
    String str = (String)dbr.get(p_field);
    if (str != null)
        str = str.trim();
        if (str != null && !str.equals("")) {
            if (str.length() > p_len)
                str = str.substring(0,p_len);
            ht.put(p_key, str);
        }
  }
  
    /**
     * Restituisce l'enumeration delle chiavi di una hashtable, convertite
     * in stringa e ordinate alfabeticamente.
     *
     * @param hOrdinare 
     *          Hashtable di cui restituire l'enumeration delle chiavi ordinate
     *      
     * @return
     */
  public static Enumeration getOrderedKeys(Hashtable hOrdinare) {
      Enumeration keys = hOrdinare.keys();
      Vector temp = new Vector();
      while (keys.hasMoreElements())
        temp.addElement((keys.nextElement())+"");
      Collections.sort(temp);
      return temp.elements(); 
  }

    /**
     * Estra il valore associato alla key come stringa: 
     * se la key non esiste o il valore è null viene restituita una stinga vuota ("")
     *          
     * @param hashtable
     *          Hashtable contenente il valore
     * @param key 
     *          chiave del valore da recuperare
     *      
     */
    public static String getValoreStringa(Hashtable hashtable, String key) {
        
        String valoreLetto = "";
        try{
            Object obj = hashtable.get(key);
            if(obj!=null){
                valoreLetto = obj+"";
            }
        }catch (Exception e) {
             LOG.error("getValoreStringa(): Errore nella lettura della key>"+key+"<\n" +
                     "hashtable>"+hashtable+"<");
        }   
        
        return valoreLetto;
    }

    /**
     * Estra il valore associato alla key come stringa: 
     * se la key non esiste o il valore è null viene restituita una stinga vuota ("")
     *          
     * @param hashMap
     *          HashMap contenente il valore
     * @param key 
     *          chiave del valore da recuperare
     *      
     */
    public static String getValoreStringa(HashMap hashMap, String key) {
        
        String valoreLetto = "";
        try{
            Object obj = hashMap.get(key);
            if(obj!=null){
                valoreLetto = obj+"";
            }
        }catch (Exception e) {
             LOG.error("getValoreStringa(): Errore nella lettura della key>"+key+"<\n" +
                     "hashtable>"+hashMap+"<");
        }   
        
        return valoreLetto;
    }
    
    /**
     * Estra il valore associato alla key come stringa: 
     * se la key non esiste o il valore è null viene restituita una stinga vuota ("")
     * 
     * @param dbr
     *          ISASRecord contenente il valore
     * @param key 
     *          chiave del valore da recuperare
     *      
     */
    public static String getValoreStringa(ISASRecord dbr, String key) {
        
        String valoreLetto = "";
        try{
            Object obj = dbr.get(key);
            if(obj!=null){
                valoreLetto = obj+"";
            }
        }catch (Exception e) {
             LOG.error("getValoreStringa(): Errore nella lettura della key>"+key+"<\n" +
                     "Record>"+((dbr!=null)?dbr.getHashtable()+"":" RECORD NON VALIDO ")+"<");
        }   
        
        return valoreLetto;
    }
    
    /**
     * Verifica se la stringa esiste e non è vuota
     */
    public static boolean valida(String valore) {
        
        if (valore != null && valore.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Ritorna un valore di verità, basato sul valore di un Object
     * 
     * se l'object contiene true / false  ritornerà il valore in esso contenuto
     * Se l'object contiene Stringa ne verifica il suo valore
     * 
     * @param object
     * @return
     */
    public static boolean getvaloreBoolean(Object object) {
        boolean valore = false;
        
        if (object != null ) {
            if ( object instanceof Boolean) {
                valore = ( (Boolean) object).booleanValue();
            }
            else if (object instanceof String ) {
                valore = valoreBoolean(object+ "");
            }
        }
        
        return valore;
    }
    
    private static boolean valoreBoolean(String object) {

        if (valida(object)) {
            if (object.trim().toLowerCase().equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ritorna il booleano associato alla key della mappa
     * 
     * @param dati
     * @param key
     * @return
     */
    public static boolean getvaloreBoolean(Map dati, String key) {
        boolean value = false;
        
        if (dati != null && dati.containsKey(key) ) {
            value = getvaloreBoolean(dati.get(key));
        }
        return value;
    }
    public static boolean getvaloreBoolean(Hashtable dati, String key) {
        boolean value = false;
        
        if (dati != null && dati.containsKey(key) ) {
            value = getvaloreBoolean(dati.get(key));
        }
        return value;
    }

    /**
     * Estrae il valore associato alla key come stringa: 
     * se la key non esiste o il valore è null viene restituita una stinga vuota ("")
     * 
     * @param hashtable
     *          Map contenente il valore
     * @param key 
     *          chiave del valore da recuperare
     *      
     */
    public static String getValoreStringa(Map hashtable, String key) {
        
        String valoreLetto = "";
        try{
            Object obj = hashtable.get(key);
            if(obj!=null){
                valoreLetto = obj+"";
            }
        }catch (Exception e) {
             LOG.error("getValoreStringa(): Errore nella lettura della key>"+key+"<\n" +
                     "hashtable>"+hashtable+"<");
        }   
        
        return valoreLetto;
    }
   
    public static int getValoreIntero(String numero) {
        int num = -1;
        try {
            num = Integer.parseInt(numero.trim());
        }
        catch (Exception e) {}
        return num;            
    }

    public static int getValoreIntero(Hashtable dati, String key) {
        
        int numero = -1;
        try{
            numero = getValoreIntero(getValoreStringa(dati, key));
        } 
        catch (Exception e) {}
        return numero;
    }
    
    public static int getValoreIntero(ISASRecord dbr, String key) {
        int numero = -1;
        if (dbr != null) {
            numero = getValoreIntero(dbr.getHashtable(), key);
        }
        return numero;
    }
    
    

    /**
     * Verifica se il campo ISASRecord contiene una stringa valida
     * @param dbr
     *            oggetto da manipolare
     * @param field
     *            nome del campo da estrarre
     * @return
     */
    public static boolean validaStringa(ISASRecord dbr, String field) {
        return valida(getValoreStringa(dbr, field));
    }

    /**
     * Cerca la descrizione nella tabella del codice relativo ad ogni campo del record
     * e la inserisce nel record con chiave nome campo + suffixDesc
     * 
     * @param dbc
     *            ISASConnection su cui fare la ricerca
     * @param dbr
     *            record contenente i codici da decodificare
     * @param tabella
     *            tabella su cui fare la ricerca
     * @param campoCod
     *            campo su cui effettuare il lookup
     * @param campoDesc
     *            campo da restituire come descrizione
     * @param items
     *            campi del record da decodificare
     * @param suffixDesc
     *            suffisso del nome del campo descrizione
     */

public static void getDecodifiche(ISASConnection dbc, ISASRecord dbr,  String tabella, String campoCod, String campoDesc, String[] items, String suffixDesc)  throws ISASMisuseException, Exception {
    int j = items.length;
    for (int i = 0; i < j; i++) {
        if (validaStringa(dbr, items[i])) {
            dbr.put(items[i]+suffixDesc,getDecode(dbc, tabella, campoCod, dbr.get(items[i]), campoDesc));
        }
    }
}

    /**
     * 
     * Metodo clone di checkUnicoContattoAperto(ISASConnection dbc
            , Hashtable h, String nomeTabella, String nomeCampoDataChiusura, String nomeCampoNumCont)
     * con il solo cambiamento che lancia un errore
    */

    public static boolean checkUnicoContattoAperto(ISASConnection dbc
        , Hashtable h, String contatto, String nomeTabella, String nomeCampoDataChiusura, String msg) throws Exception {
        return checkUnicoContattoAperto(dbc, h, contatto, nomeTabella,  nomeCampoDataChiusura, null, msg);
    }
    public static boolean checkUnicoContattoAperto(ISASConnection dbc
            , Hashtable h, String contatto, String nomeTabella, String nomeCampoDataChiusura,
            String nomeCampoNumCont, String msg) throws Exception {
        String nmFldNCont = "n_contatto";
        if (valida(nomeCampoNumCont)) {
            nmFldNCont = nomeCampoNumCont;
        }
        h.put(nmFldNCont, contatto);
        boolean ret = checkUnicoContattoAperto(dbc, h, nomeTabella, nomeCampoDataChiusura, nomeCampoNumCont);
        if (!ret)
            throw (new CariException(msg, -2));      
        return ret;
    }

    /**
     * Effettua la verifica se esiste un contatto aperto sulla tabella passata
     * per l'Assistito
     * nomeCampoDataChiusura è la data di chiusura del contatto (campo NULLABLE)
     *
     * @param h parametri per la query
     * @param nomeTabella Nome sulla quale fare il controllo della presenza di un contatto
     * @param nomeCampoDataChiusura Nome del campo che identifica la data di chiusura del contatto, se aperto è null
     * @param nomeCampoNumCont Nome del campo numero contatto (default n_contatto)
     */
    public static boolean checkUnicoContattoAperto(ISASConnection dbc
            , Hashtable h, String nomeTabella, String nomeCampoDataChiusura) throws Exception {
        return checkUnicoContattoAperto(dbc, h, nomeTabella, nomeCampoDataChiusura, null);
    }
    public static boolean checkUnicoContattoAperto(ISASConnection dbc
            , Hashtable h, String nomeTabella, String nomeCampoDataChiusura,
            String nomeCampoNumCont) throws Exception {
        String nmFldNCont = "n_contatto";
        if (valida(nomeCampoNumCont)) { 
            nmFldNCont = nomeCampoNumCont;
        } //if
        final String strNCartella = getValoreStringa(h, "n_cartella");
        final String strNContatto = getValoreStringa(h, nmFldNCont);
        String mySel = "SELECT " + nomeCampoDataChiusura +
            " FROM " + nomeTabella +
            " WHERE n_cartella = " + valoreNumerico(strNCartella) +
            (valida(strNContatto) ? " AND " + nmFldNCont + " <> " + valoreNumerico(strNContatto) : "") +
            " AND " + nomeCampoDataChiusura + " IS NULL";

        ISASCursor dbcur = dbc.startCursor(mySel);
        try {
            if (dbcur != null && dbcur.getDimension() > 0) {
                return false;
            } else {
                return true;
            }
        } finally {
            if (dbcur != null)
                dbcur.close();
        }
    }

    private static String valoreNumerico(String valore) {
        if (valore == null)
            return null;
        return new BigDecimal(valore.trim()).toPlainString();
    }

    /**
     * Ritorna true o false, basandosi sul valore letto per la chiave specificata
     */
    public static boolean getvaloreBooleanFromStringa(Hashtable dati, String key) {
        String valKey = getValoreStringa(dati, key);
        return getvaloreBooleanFromStringa(valKey);
    }
    /**
     * Ritorna true o false, basandosi sul valore letto per la chiave specificata
     */
    public static boolean getvaloreBooleanFromStringa(Map dati, String key) {
        String valKey = getValoreStringa(dati, key);
        return getvaloreBooleanFromStringa(valKey);
    }

    /**
     * Ritorna true o false, basandosi sul valore String
     * 
     * true     -> valKey contiene S o SI
     * false    -> in tutti gli altri casi
     */
    public static boolean getvaloreBooleanFromStringa(String valKey) {
        if (valida(valKey)) {
            if (valKey.trim().equalsIgnoreCase("SI")
                    || valKey.trim().equalsIgnoreCase("S")
            ) {
                return true;
            }
        }
        return false;
    }

}
