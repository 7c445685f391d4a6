/*
 * Reads zone-specific configuration values and single table records through an ISASConnection, and
 * hands out numbers from database sequences. leggiConf first finds the operator's zone via
 * getZonaOper and leggiOperatori. It then queries the conf rows of process 'SINS' for the
 * requested keys and passes each conf_txt through getValxZona, so callers get one value per key
 * for that zone. selectSequence reads NEXTVAL from SEQ_<k>, and on any failure calls creaSequence
 * before retrying. creaSequence creates the sequence, starting from the matching chiavi_libere
 * value.
 */
package it.pisa.seldelor.pdfbollettino.bollettino;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASRecord;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class utility {

  /**
   * Prefix for every console message written by this class.
   */
  private static String nomeEJB = "utility "; 
  private final Log LOG = LogFactory.getLog(getClass());

  public Hashtable leggiConf(ISASConnection dbc, String codOper, String[] arrKeyConf)
  throws Exception {
    boolean done = false;
    ISASCursor dbcur = null;
    // A null key array returns an empty table before the operator or the database is touched.
    if (arrKeyConf == null) return new Hashtable();
    // The zone is resolved outside the try, so failures here propagate without the leggiConf log
    // line.
    String zonaOper = getZonaOper(dbc, codOper);
    try {
      Hashtable h_ret = new Hashtable();

      String myselect = "SELECT * FROM conf WHERE conf_kproc = 'SINS' AND conf_key IN (";
      for (int k=0; k<arrKeyConf.length; k++) {
        if (k!=0) myselect += ", ";
        // quotes doubled so the key stays a single SQL literal
        myselect += "'"+String.valueOf(arrKeyConf[k]).replace("'", "''")+"'";
      }
      myselect += ")";
      dbcur = dbc.startCursor(myselect);
      // Keys with no conf row are simply absent from the result; if two rows share a key, the
      // later one overwrites the earlier.
      if (dbcur != null && dbcur.getDimension() > 0) {
        String val="";
        while (dbcur.next()) {
            ISASRecord dbr1 = dbcur.getRecord();
            if (dbr1 == null) {
              continue;
            }
            val = (String)dbr1.get("conf_txt");
            // The stored value may be "" when conf_txt is zone-split but has no entry for this
            // operator's zone.
            val = getValxZona(val, zonaOper);
            h_ret.put((String)dbr1.get("conf_key"), val);
        }
      }
      if (dbcur != null) dbcur.close();
      // Set only after the normal close, so the finally block closes the cursor only when an
      // exception cut the method short.
      done = true;
      return h_ret;
    } catch (Exception e) {
      System.out.println(nomeEJB+".leggiConf(): eccezione=["+e+"] =====");
      throw e;
    } finally { 
      try { 
        if (!done && dbcur != null) dbcur.close(); 
      } catch (Exception e1) {
        System.out.println(e1);
      } 
    } 
  }

  /**
   * Resolves the zone for an operator code, falling back to the connection's user when the code is
   * blank; returns "" when no operator row or no cod_zona is found.
   */
  private String getZonaOper(ISASConnection mydbc, String oper)
  throws Exception {
    String zonaOper = "";
    if (oper == null || ((oper != null) && (oper.trim().equals("")))) {
      oper = mydbc.getKuser().trim();
    }
    if (oper == null || ((oper != null) && (oper.trim().equals("")))) {
      System.out.println(nomeEJB+".getZonaOper: codOper NON VALIDO =["+oper+"] !!!!");
      return zonaOper;
    }
    ISASRecord rec = leggiOperatori(mydbc, oper);
    if (rec != null && rec.get("cod_zona") != null) {
      zonaOper = rec.get("cod_zona").toString();
    }
    return zonaOper;
  }

  /**
   * Values without '#' apply to every zone and come back unchanged. Otherwise the first '#' token
   * starting with zone+"=" gives its remainder: "A=10#B=20" with zone "B" gives "20". No match or a
   * blank zone gives "".
   */
  private String getValxZona(String val,String zonaOper) {
    String rit = "";
    if (val == null) return rit;
    if (val.indexOf("#") == -1) {
      return val;
    }
    if (zonaOper != null && !zonaOper.trim().equals("")) {
      boolean trovato = false;
      String keyZona = zonaOper+"=";
      StringTokenizer strTkzZona = new StringTokenizer(val,"#");
      while (strTkzZona.hasMoreTokens() && !trovato) {
            String tkZona = strTkzZona.nextToken();
            // The token must start with "zone=", leading blanks allowed: with zone "B", " B=20"
            // matches, but "XB=20" does not, because the text before the match is not blank.
            int pos = tkZona.indexOf(keyZona);
            trovato = (pos != -1) && tkZona.substring(0, pos).trim().equals("");
            if (trovato) {
              // Skips the zone code and the '=': for the token "B=20" and zone "B", substring(2)
              // gives "20".
              rit = tkZona.substring(pos+zonaOper.length()+1);
            }
      }
    }
    // Also logs when a zone matched but its value is blank.
    if (rit.trim().equals("")) {
      System.out.println(nomeEJB+
                   ".getValxZona: NON esiste codifica su CONF per la zona=["+
                    zonaOper+"] !!!!"
            );
    }
    return rit;
  }

  /**
   * Returns the operatori row whose codice equals valKey, or null for a null or blank key.
   */
  public ISASRecord leggiOperatori(ISASConnection dbc, String valKey)
  throws Exception {

    return leggiTab1Key(dbc, "operatori", "codice", valKey);
  }

  /**
   * String keys are quoted with inner quotes doubled; other objects go in unquoted through
   * String.valueOf, so an Integer 42 gives "nmKey = 42". Table and column names are inserted as
   * given.
   */
  private ISASRecord leggiTab1Key(ISASConnection dbc, String nmTab, String nmKey, Object valKey)
  throws Exception {
    try {
      String apice = "'";
      if (valKey != null) {
        String valSql;
        if (valKey instanceof String) {
          if (((String)valKey).trim().equals(""))
            return null;
          // quotes doubled so the value stays a single SQL literal
          valSql = ((String)valKey).replace("'", "''");
        } else {
          apice = "";
          valSql = String.valueOf(valKey);
        }
        String myselect = "SELECT * FROM "+nmTab+" WHERE "+nmKey+" = "+apice+valSql+apice;
        return dbc.readRecord(myselect);
      } else {
        System.out.println(
            nomeEJB+" leggiTab1Key: chiave NON VALIDA - Tab=["+nmTab+"] - Key=["+nmKey+"] - val=["+valKey+"]");
        return null;
      }          
    } catch (Exception e) {
      System.out.println(nomeEJB+".leggiTab1Key(): eccezione=["+e+"] =====");
      throw e;
    }
  }

  /**
   * Synchronized on the instance, so calls through one utility object read sequences one at a
   * time.
   */
  public synchronized int selectSequence(ISASConnection dbc, String k)
  throws Exception {
    int nextval = 1;
    String sel = "SELECT SEQ_"+k+".NEXTVAL val_libero FROM DUAL";

    int conta = 1;
    while (true) {
      try {
        ISASRecord dbr = dbc.readRecord(sel);
        // Any Throwable here counts as a failed read, including a null record or a value that is
        // not an Integer.
        nextval = (Integer)dbr.get("val_libero");

        break;
      } catch (Throwable e) {
        // conta runs 1 to 4: the first three failures each trigger creaSequence, and the fourth
        // rethrows, with non-Exception throwables wrapped in an Exception.
        if (conta > 3) {
          if (e instanceof Exception) throw (Exception)e;
          else {
            throw new Exception(e.getMessage(), e);
          }
        }
        creaSequence(dbc, k);
      }
      conta++;
    }
    return nextval;
  }

  /**
   * The start value defaults to 1 when the chiavi_libere row is missing or cannot be read. A
   * CREATE failure is only logged, leaving the retry loop in selectSequence to decide.
   */
  private void creaSequence(ISASConnection dbc, String k) {
    int v = 1;
    String sql = "SELECT * FROM chiavi_libere WHERE nome_chiave='"+k.toUpperCase()+"'";
    try {
      ISASRecord dbr = dbc.readRecord(sql);
      if (dbr != null) {
        v = ((Integer)dbr.get("val_libero")).intValue();
      }
    } catch (Throwable e){}

    try {
      sql = "CREATE SEQUENCE SEQ_"+k.toUpperCase()+" START WITH "+v+" MAXVALUE 9999999999999 MINVALUE 1";
      LOG.debug(nomeEJB+".creaSequence("+k+"): sql=["+sql+"]");
      dbc.execSQL(sql);
    } catch (Throwable e) {
      LOG.error(nomeEJB+".creaSequence("+k+"): ["+sql+"] ERRORE - "+e.getMessage(),e);
    }
  }

}
