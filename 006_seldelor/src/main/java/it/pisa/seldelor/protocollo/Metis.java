/*
 * Registers a document by calling a stored procedure with 19 positional parameters. init reads the
 * procedure name, the client id and optional second-connection settings from the conf table.
 * insert gathers values from the caller's params and falls back to personal data read from the
 * anagra, anagrv and comuni tables. It then calls the procedure on a separate connection built
 * from those settings, or on the caller's ISAS connection, and returns the first output value
 * under "ris". update does nothing and returns null.
 */
package it.pisa.seldelor.protocollo;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBConnectionEnterprise;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUserLite;
import it.pisa.seldelor.swing2.util.CodiceFiscale;

import java.util.Hashtable;
import java.util.Vector;

public class Metis extends interfaccia{
  private static final org.apache.commons.logging.Log LOG=
        org.apache.commons.logging.LogFactory.getLog(
              it.pisa.seldelor.protocollo.Metis.class);

  private static final String sep="#";

  /**
   * Defaults that init replaces when conf holds a non-empty value; being static, every instance
   * shares the values read last.
   */
  private static String ID_CLIENTE="1";
  private static String UPDATE_PROC="ra_anag_update";
  private static String INSERT_PROC="clienteInserisceProtocollo";

  /**
   * Settings for the separate connection; it is used only when both driver and URL are set.
   */
  private static String DRV_2CON=null;
  private static String URL_2CON=null;
  private static String TYP_2CON=null;

  /**
   * Reads conf_txt for key c under process INVA. A missing row or empty text counts as absent: the
   * method then throws or logs, depending on throwException, and returns defValue.
   */
  private String readConf(ISASConnection ic,String c,boolean throwException,String defValue) throws Exception{
    String txt=null;
    String select="SELECT * FROM conf WHERE conf_key='"+c+"' AND "+
                  "conf_kproc='INVA'";
    ISASRecord dbr=ic.readRecord(select);
    if (dbr!=null){
      txt=(String)dbr.get("conf_txt");
      if (txt!=null && txt.compareTo("")==0) txt=null;
    }
    if (txt==null){
      if (throwException){
        throw new Exception("Parametro '"+c+"' mancante");
      }else{
        LOG.debug("WARNING: parametro '"+c+"' mancante");
      }
    }
    return (txt!=null?txt:defValue);
  }

  public void init(ISASConnection ic) throws Exception{
    // Every read here passes false, so init does not fail on a missing key; the connection
    // settings fall back to null.
    DRV_2CON=readConf(ic,"DRV_2CON_METIS",false,null);
    URL_2CON=readConf(ic,"URL_2CON_METIS",false,null);
    TYP_2CON=readConf(ic,"TYP_2CON_METIS",false,null);
    ID_CLIENTE=readConf(ic,"IDCLIENTE",false,ID_CLIENTE);
    INSERT_PROC=readConf(ic,"INSERT_PROC",false,INSERT_PROC);
  }

  private DBConnection prendiConnessione() throws Exception{
    if (DRV_2CON!=null && URL_2CON!=null){
      DBConnection ic=new DBConnectionEnterprise();
      ic.init(DRV_2CON,URL_2CON,TYP_2CON,new Integer(0));
      return ic;
    }else{
      return null;
    }
  }

  /**
   * Cuts a string value to maxlength characters; e.g. a 20-character phone number becomes its
   * first 15. A shorter string makes substring throw and a non-String makes the cast throw; both
   * are caught and the value is returned unchanged.
   */
  private Object ins(Object orig,Object defValue,int maxlength){
    Object obj=ins(orig,defValue);
    try{
      String s=(String)obj;
      if (s!=null) s=s.substring(0,maxlength);
      obj=s;
    }catch (Exception e){
    }
    return obj;
  }

  private Object ins(Object orig,Object defValue){
    return (orig==null?defValue:orig);
  }

  public Hashtable insert(ISASConnection ic,Hashtable params) throws Exception{
    Hashtable anagrafica=(Hashtable)params.get("ht_anagrafica");
    // Without ht_anagrafica in params, personal data are loaded for the code in cod_inv.
    if (anagrafica==null) anagrafica=prendiAnagrafica(ic,params.get("cod_inv"));
    // The procedure takes its arguments by position, in the numbered order given below.
    Vector vettParams=new Vector(19);
    //1  IdClienteChiamante
    vettParams.add(ID_CLIENTE);
    //2  ZONA_METIS
    if (params.get("zona_metis")!=null){
      vettParams.add(params.get("zona_metis"));
    }else{
      vettParams.add(prendiZona(ic,params));
    }
    //3  PRESIDIO_METIS
    if (params.get("presidio_metis")!=null){
      vettParams.add(params.get("presidio_metis"));
    }else{
      vettParams.add(prendiPresidio(ic,params));
    }
    //4  OGGETTO_ML
    vettParams.add(ins(params.get("oggetto_metis"),"DICITURA FISSA DA COMPORRE"));
    //5  OPERATORE_MAGAZZINO
    if (params.get("operatore_metis")!=null){
      vettParams.add(params.get("operatore_metis"));
    }else{
      vettParams.add(prendiMatricola(ic,params));
    }
    //6  ProtoMittente
    vettParams.add(ins(params.get("protomittente"),""));
    //7  DataProto
    vettParams.add(ins(params.get("dataproto"),""));
    //8  Nome
    vettParams.add((anagrafica.get("nome")+"").trim());
    //9  Cognome
    vettParams.add((anagrafica.get("cognome")+"").trim());
    //10 CopdFisc
    String cf=(String)params.get("codfis");
    // A missing or empty codfis is computed from surname, name, birth date, birth town and sex; if
    // any of these is null the insert stops with an exception.
    if (cf==null || cf.compareTo("")==0){
      String tmp=prendiCodiceFiscale(anagrafica);
      if (tmp==null) throw new Exception("Impossibile calcolare il codice fiscale");
      cf=tmp;
    }
    vettParams.add(cf);
    //11 DaIndirResid
    vettParams.add(ins(anagrafica.get("indirizzo_res"),""));
    //12 DaCapResid
    vettParams.add(ins(anagrafica.get("cap"),""));
    //13 DaCittaResid
    vettParams.add(ins(anagrafica.get("citta"),""));
    //14 DaProvResid
    vettParams.add(ins(anagrafica.get("provincia"),""));
    //15 DaTelResid
    vettParams.add(ins(anagrafica.get("numtel1"),"",15));
    //16 UfficioProt
    vettParams.add(ins(params.get("ufficioProt"),"PROTOML"));
    //17 Canale
    vettParams.add(ins(params.get("canale"),"DA_ML"));
    //18 Causale
    vettParams.add(ins(params.get("causale"),"PER ARCHIVIAZIONE"));
    //19 TipoDoc
    vettParams.add(ins(params.get("tipoDocumento"),"COM"));
    // The procedure has a single output parameter of SQL type CHAR.
    int outTypes[]=new int[1];
    outTypes[0]=java.sql.Types.CHAR;
    Vector ris=null;
    DBConnection newIc=prendiConnessione();
    if (newIc!=null){
      try{
        // The separate connection is opened for this call alone and closed in finally, whether the
        // call succeeds or throws.
        ris=newIc.callStoredProcedure(INSERT_PROC,vettParams,outTypes,false);
        return parsingResultUpdate(ris);
      }finally{
        if (newIc!=null){
          newIc.close();
          newIc=null;
        }
      }
    }else{
      // Without a separate connection, the same name is called as a stored function on the
      // caller's connection.
      ris=ic.callStoredFunction(INSERT_PROC,vettParams,outTypes);
      return parsingResultUpdate(ris);
    }
  }

  // raddoppia gli apici per usare il valore dentro una stringa SQL
  private String quota(Object val){
    // Doubles each apostrophe so the value can sit inside a quoted SQL string; e.g. a'b becomes
    // a''b. A null becomes the text "null".
    return String.valueOf(val).replace("'","''");
  }

  private Hashtable prendiAnagrafica(ISASConnection ic,Object codice)throws Exception{
    String cod=quota(codice);
    // Joins anagra with the anagrv row of the same code whose datavar is the greatest, so the
    // latest variation of the personal data is used.
    String sel="select anagrv.*, anagra.* from anagra, anagrv where anagra.codice='"+cod+"' and anagrv.codice='"+cod+"' and anagrv.datavar =  (select max(datavar) from anagrv where codice='"+cod+"')";
    ISASRecord ir=ic.readRecord(sel);
    if (ir==null) throw new Exception("Mancano i datui anagrafici");
    Hashtable anagra=ir.getHashtable();
    // When no comuni row matches, cap, provincia and citta stay unset, and insert sends empty
    // strings for them.
    sel="select * from comuni where codice='"+quota(anagra.get("comune_res"))+"'";
    ir=ic.readRecord(sel);
    if (ir!=null){
      anagra.put("cap",ir.get("cod_cap"));
      anagra.put("provincia",ir.get("cod_pro"));
      anagra.put("citta",ir.get("descrizione"));
    }
    return anagra;
  }

  private String prendiZona(ISASConnection ic,Hashtable ht)throws Exception{
    Object tmp=ht.get("zona");
    // Concatenation turns a zone of any type into text.
    return (tmp!=null?tmp+"":"Nessuna zona");
  }

  private String prendiPresidio(ISASConnection ic,Hashtable ht)throws Exception{
    return "1";
  }

  private String prendiMatricola(ISASConnection ic,Hashtable ht)throws Exception{
    // The operator is the uid of the connection's user, so the connection's profile must be an
    // ISASUserLite.
    return ("" + ((ISASUserLite)ic.getUserProfile()).getUid());
  }

  public String getOperatore(ISASConnection ic,String st) throws Exception{
    return st;
  }

  private String prendiCodiceFiscale(Hashtable val){
    String cognome=(String)val.get("cognome");
    String nome=(String)val.get("nome");
    String dtnascita=(val.get("datanas")!=null?val.get("datanas")+"":null);
    String comune=(String)val.get("comune_nas");
    String stdonna=(String)val.get("sesso");
    if (cognome==null || nome==null || dtnascita==null || comune==null || stdonna==null){
      LOG.debug("Impossibile calcolare il copd.fisc: qualche valore è nullo "+val);
      return null;
    }else{
      // Expects the birth date as year-month-day text with '-' separators and splits it into anno,
      // mese and giorno.
      int sep=dtnascita.indexOf("-");
      String anno=dtnascita.substring(0,sep);
      String st=dtnascita.substring(sep+1);
      sep=st.indexOf("-");
      String mese=st.substring(0,sep);
      String giorno=st.substring(sep+1);
      // The final argument is true for any sex value other than "M" after trimming.
      CodiceFiscale cf=new CodiceFiscale(cognome.trim(),nome.trim(),anno,mese,giorno,comune.trim(),stdonna.trim().compareTo("M")!=0);
      return cf.getCodice();
    }
  }

  public Hashtable update(ISASConnection ic,Hashtable params) throws Exception{
    return null;
  }

  /**
   * Returns prima, "=", val and dopo, or just prima, "=" and dopo when val is null or an empty
   * String; e.g. add("x", "7", "&") gives "x=7&".
   */
  private String add(String prima,Object val,String dopo){
    String defaultReturn=prima+"="+dopo;
    if (val==null){
      return defaultReturn;
    }else{
      if (val.getClass().getName().compareTo("java.lang.String")==0){
        if (((String)val).compareTo("")==0) return defaultReturn;
      }
      return prima+"="+val+dopo;
    }
  }

  private Hashtable parsingResultUpdate(Vector ris) throws Exception{
    if (ris==null || ris.size()==0){
      LOG.debug("WARNING: Risultato della stored procedure nullo o vuoto");
      return null;
    }else{
      // Only the first output value is kept, as text.
      String r=ris.elementAt(0)+"";
      Hashtable retHt=new Hashtable();
      retHt.put("ris",r);
      return retHt;
    }
  }

  public static void main(String args[]){
    new Metis();
  }

  /**
   * Turns year-month-day text into day/month/year, padding a one-digit day or month with a leading
   * zero through fill2; null gives null.
   */
  private String getItaDate(Object o){
    if (o==null) return null;
    String st=o+"";
    int sep=st.indexOf("-");
    String year=st.substring(0,sep);
    st=st.substring(sep+1);
    sep=st.indexOf("-");
    String month=st.substring(0,sep);
    String day=st.substring(sep+1);
    return fill2(day)+"/"+fill2(month)+"/"+year;
  }

  private String fill2(String s){
    if (s.length()==1){
      return "0"+s;
    }else{
      return s;
    }
  }
}
