/*
 * Records practices, activities and operators in a database by calling stored routines, taking
 * connection settings and routine names from the conf table. init must run first: through readConf
 * it overwrites the static driver, URL, type, client id, sector and routine-name fields, and keeps
 * the built-in value whenever a key is missing. Each insert method packs its Hashtable input into
 * an ordered Vector and sends it through one of two connections. If a driver and URL are
 * configured, it opens a second DBConnection and closes it in a finally block; otherwise it calls
 * a stored function on the caller's ISASConnection. The first returned value is wrapped under the
 * key "ris" by parsingResultUpdate, and the getErrorMessage methods turn the negative codes listed
 * below into Italian text.
 */
package it.pisa.seldelor.gestPratica;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBConnectionEnterprise;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUserLite;
import it.pisa.seldelor.swing2.util.CodiceFiscale;
import it.pisa.seldelor.util.NumberDateFormat;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Metis extends interfaccia {

  /**
   * The log category is the superclass, so this class's messages appear and are filtered under
   * interfaccia's name, not Metis.
   */
  private static final Log LOG = LogFactory.getLog( interfaccia.class );

  /**
   * Default client id and sector, which init may replace from conf. Being static, these values are
   * shared by every Metis instance, so whichever init call ran last decides them.
   */
  private static String ID_CLIENTE = "10";
  private static String SETTORE    = "ML";
  /**
   * Fixed values copied into the parameter vectors. init reads no conf key for these four, so they
   * keep their declared values.
   */
  private static String ID_STATO   = "CHIUSO";
  private static String QUANTITA   = "1";
  private static String CONGIUNTA  = "N";
  private static String TIPODEST   = "20";
  /**
   * Default routine names. init replaces them when conf holds INSERT_PROC_PF, INSERT_PROC_ATT or
   * INSERT_OPERAT under process INVA.
   */
  private static String INSERT_PROC_PF  = "clienteInserisceProdotto";
  private static String INSERT_PROC_ATT = "clienteInserisceAttivita";
  private static String INSERT_OPERAT   = "clienteInserisceOperatore";

  /**
   * Prefix that tags this class's log lines with the method name.
   */
  private static String MIONOME = "7-Metis.";

  /**
   * Second-connection settings. They stay null until init reads them, and a null driver or URL
   * sends every insert through the caller's ISAS connection instead.
   */
  private static String DRV_2CON = null, URL_2CON = null, TYP_2CON = null;

  /**
   * Product codes that prendiTipoPratica picks from the tipoPratica letter and the post-mortem
   * flag.
   */
  private static String INVALIDITA = "MLCLIC07";
  private static String CECITA     = "MLCLCC05";
  private static String HANDICAP   = "MLCLRH06";
  private static String INVALIDITA_POST_MORTEM = "MCLCIC08";
  private static String LEGGE68 = "MLCL6804";
  private static String SORDOMUTISMO = "MLCL6811";

  /**
   * Read conf text.
   */
  private String readConf( ISASConnection ic, String field,
      boolean throwException, String defValue )
    throws Exception {

    // Reads the conf row for this key under process INVA. Every caller in this class passes
    // throwException false, so a missing key is only logged at debug level and defValue is
    // returned.
    String select = "SELECT * FROM conf "
      + "WHERE conf_key='" + field + "' "
      + "AND conf_kproc='INVA'";
    ISASRecord dbr = ic.readRecord( select );
    String txt = null;
    if( dbr != null ) {
      txt = (String)dbr.get( "conf_txt" );
      // An empty conf_txt counts as missing, so a blank row yields defValue just like an absent
      // row. For example, a row IDCLIENTE with text "" leaves ID_CLIENTE unchanged.
      if(txt != null && txt.compareTo("" )==0)
        txt = null;
    }
    if( txt == null  ){
      if(throwException)
        throw new Exception("Parametro '" + field + "' mancante");
      else
        LOG.debug("WARNING: parametro '" + field + "' mancante" );
    }

    return txt != null ? txt : defValue;
  }

    /**
     * Method init.
     * @param ic
     * @throws Exception
     */
    public void init( ISASConnection ic ) throws Exception {

      // These three keys have no default. Without DRV_2CON_METIS or URL_2CON_METIS,
      // prendiConnessione returns null and the inserts fall back to the ISAS connection.
      DRV_2CON=readConf( ic, "DRV_2CON_METIS", false, null );
      URL_2CON=readConf( ic, "URL_2CON_METIS", false, null );
      TYP_2CON=readConf( ic, "TYP_2CON_METIS", false, null );

      // Each key passes its field's current value as the default. A missing row therefore keeps
      // whatever is already set: the declared value on the first call, or the value from an
      // earlier init.
      ID_CLIENTE=readConf( ic, "IDCLIENTE", false, ID_CLIENTE );
      SETTORE=readConf( ic, "SETTORE", false, SETTORE);
      INSERT_PROC_PF=readConf( ic, "INSERT_PROC_PF", false, INSERT_PROC_PF );
      INSERT_PROC_ATT=readConf( ic, "INSERT_PROC_ATT", false, INSERT_PROC_ATT );
      INSERT_OPERAT=readConf( ic, "INSERT_OPERAT", false, INSERT_OPERAT );

      LOG.debug( "-----------------------------\n"
            + "\t  DRV_2CON_METIS = '" + DRV_2CON + "'\n"
            + "\t  URL_2CON_METIS = '" + URL_2CON + "'\n"
            + "\t  TYP_2CON_METIS = '" + TYP_2CON + "'\n"
            + "\t       IDCLIENTE = '" + ID_CLIENTE + "'\n"
            + "\tINSERT_PROC_PF   = '" + INSERT_PROC_PF + "'\n"
            + "\t INSERT_PROC_ATT = '" + INSERT_PROC_ATT + "'\n"
            + "\t INSERT_OPERAT   = '" + INSERT_OPERAT + "'\n"
            + "-----------------------------\n"
        );

    }

    /**
     * Prende una seconda connessione al db se i parametri sono presenti,
     * altrimenti torna null.
     */
    private DBConnection prendiConnessione() throws Exception {
      // Only the driver and URL decide whether a connection is built; TYP_2CON may still be null.
      // Each call creates a new connection that the caller owns and must close, as the insert
      // methods do in their finally blocks.
      DBConnection ic = null;
      if( DRV_2CON != null &&
          URL_2CON != null   ){
        ic = new DBConnectionEnterprise();
        ic.init( DRV_2CON, URL_2CON, TYP_2CON, new Integer(0) );
      }
      return ic;
    }

    /**
     * Returns defValue when orig is null, otherwise orig unchanged.
     */
    private Object ins( Object orig, Object defValue ){
      return orig == null ? defValue : orig;
    }

    /**
     * Inserimento di una nuova pratica.
     */
    public Hashtable insertPr(
        ISASConnection ic,
        Hashtable params
    ) throws Exception {
      String punto = MIONOME + "insertPr ";
      LOG.debug( punto + "Inizio ");

      // The routine takes its arguments by position. These 16 entries must stay in this order,
      // because moving or adding one shifts every later argument.
      Vector vettParams = new Vector(16);
      Object ret = null;

      vettParams.add( ID_CLIENTE );                                          //10 - id_cliente
      vettParams.add( params.get( "domanda" ) );                             //domanda - id_pratica_cliente
      vettParams.add( params.get( "data_inizio" ) );                         //data_inizio - data di inizio
      vettParams.add( params.get( "data_fine" ) );                           //data_fine - data di fine
      vettParams.add( params.get( "tipo_prodotto" ) );                       //tipo_prodotto - COD_PRODOTTO_FINITO
      vettParams.add( SETTORE );                                             //SETTORE - settore
      vettParams.add( ID_STATO );                                            //ID_STATO – stato della pratica
      // zona is required: a null value throws NullPointerException from toString before any
      // database call. The same trimmed zone is sent twice, as the district and as the structure
      // argument.
      vettParams.add( params.get( "zona" ).toString().trim() );              //zona - sede/distretto/zona distaccamento
      vettParams.add( params.get( "zona" ).toString().trim() );              //zona - struttura INAIL appartenenza
      vettParams.add( params.get( "cod_inv" ) );                             //cod_inv - riferimento anagrafico 1
      vettParams.add( "0");                                                  //0 - riferimento anagrafico 2
      vettParams.add( "0" );                                                 //0 - riferimento anagrafico 3
      vettParams.add( TIPODEST );                                            // 20 - tipo destinatario
      // Two empty strings fill argument positions 14 and 15 so that the operator lands in position
      // 16.
      vettParams.add( "" );                                                  // spazio
      vettParams.add( "" );                                                  // spazio
      vettParams.add( params.get( "operatore_metis" ) );                     //operatore

      // Declares a single CHAR output parameter for the routine call.
      int outTypes[] = new int[1];
      outTypes[0]=java.sql.Types.CHAR;

      DBConnection newIc = prendiConnessione(); // seconda connessione, se configurata
      LOG.debug( "-----------------------------------------\n"
            + punto + " DBG: "
            + "invoco callStoredFunction con: \n"
            + "\t " + INSERT_PROC_PF + "\n"
            + "\t " + vettParams + "\n"
            + "\t " + outTypes + "\n"
            + "-----------------------------------------\n"
        );
      // With a second connection the routine goes through callStoredProcedure; otherwise the
      // method falls through to callStoredFunction on ic. Both results are parsed the same way.
      if( newIc != null ){
        LOG.debug( "DBG insertPr newIc NON E' NULLA" );
        try{
          Vector ris = newIc.callStoredProcedure(
              INSERT_PROC_PF,
              vettParams,
              outTypes,
              false
          );
          LOG.debug( "DBG: dopo invocazione StoredProcedure: ris = " + ris );
          ret = parsingResultUpdate( ris );
        }finally{
          if( newIc != null ){
            newIc.close();
            newIc = null;
          }
        }
        // This is null when the routine returned no values; see parsingResultUpdate.
        return (Hashtable)ret;
      }
      // senza seconda connessione si usa quella originale
      LOG.debug( "DBG insertPr newIc E' NULLA" );
      // Fallback path used when no second connection is configured, with the same routine name,
      // arguments and output type.
      Vector ris = ic.callStoredFunction( INSERT_PROC_PF, vettParams, outTypes );
      return parsingResultUpdate( ris );
    }//insertPr

    /**
     *
     * Inserimento di una nuova attività.
     *
     */
    public Hashtable insertAt(
        ISASConnection ic,
        Hashtable params
    ) throws Exception {

        // Seventeen positional arguments for the activity routine. Compared with insertPr, it adds
        // the activity id, activity date, activity code, obbligatoria, quantity and the CONGIUNTA
        // flag, and drops the start/end dates and the blank entries.
        Vector vettParams = new Vector(17);
        Object ret = null;
        vettParams.add(ID_CLIENTE);                                     //10 - id_cliente
        vettParams.add(params.get("domanda"));                          // domanda - id_pratica_cliente
        vettParams.add( params.get("id_attivita_cliente") );            //id_attivita_cliente - id_attività_cliente
        // The activity end date arrives in JDBC form and is reformatted to the
        // NumberDateFormat.DATE_ITA_LONG layout before being sent.
        String data  = "" + params.get("data_fine_attivita");           //data_fine_attivita - data_attività
        data = NumberDateFormat.getDateFromJDBC(
            data, NumberDateFormat.DATE_ITA_LONG );
        vettParams.add( data );
        vettParams.add( params.get("cod_attivita") );                   //cod_attivita - id_attività
        vettParams.add( params.get("obbligatoria") );                   //obbligatoria - obbligatoria/facoltativa
        vettParams.add( SETTORE );                                      //SETTORE - settore
        vettParams.add( ID_STATO );                                     //ID_STATO – stato pratica
        // As in insertPr, zona must be non-null, and its trimmed value fills both the zone
        // argument and the structure argument.
        vettParams.add( params.get("zona").toString().trim() );         //zona - sede/distretto/zona distaccamento
        vettParams.add( params.get("zona").toString().trim() );         //zona - struttura INAIL app.
        vettParams.add( params.get("cod_inv") );                        //cod_inv - riferimento anagrafico 1
        vettParams.add("0");                                            //0 - riferimento anagrafico 2
        vettParams.add("0");                                            //0 - riferimento anagrafico 3
        vettParams.add( TIPODEST );                                     //20  - tipo_destinatario
        vettParams.add( QUANTITA );                                     // 1 - quantità
        vettParams.add( CONGIUNTA );                                    // N  - flgCongiunta
        vettParams.add( params.get("operatore_metis") );

        int outTypes[] = new int[1];
        outTypes[0]=java.sql.Types.CHAR;

 // Same two-path pattern as insertPr: a configured second connection is used and then closed in
 // finally, otherwise the call goes to the stored function on ic.
 DBConnection newIc = prendiConnessione(); // seconda connessione, se configurata
 LOG.debug( "-----------------------------------------\n"
            + "DBG: "
            + "invoco callStoredFunction con: \n"
            + "\t " + INSERT_PROC_ATT + "\n"
            + "\t " + vettParams + "\n"
            + "\t " + outTypes + "\n"
            + "-----------------------------------------\n"
        );
 if( newIc != null ){
   try{
     Vector ris = newIc.callStoredProcedure(
         INSERT_PROC_ATT,
         vettParams,
         outTypes,
         false
     );
     ret = parsingResultUpdate( ris );
   }finally{
     if( newIc != null ){
       newIc.close();
       newIc = null;
     }
   }
   return (Hashtable)ret;
 }
 Vector ris = ic.callStoredFunction( INSERT_PROC_ATT, vettParams, outTypes );
 return parsingResultUpdate( ris );

    }//insertAt

  /**
   *
   * Inserimento di un operatore
   *
   */
  public Hashtable insertOp( ISASConnection ic,
      Hashtable params) throws Exception {
    String punto = MIONOME + "insertOp ";

    // Six positional arguments: client, practice, activity id, operator, qualification, and a
    // fixed "N" in the last position.
    Vector vettParams = new Vector(6);
    Object ret = null;

    vettParams.add(ID_CLIENTE);                                     //10 - id_cliente
    vettParams.add(params.get("domanda"));                          // domanda - id_pratica_cliente
    vettParams.add( params.get("id_attivita_cliente") );            //id_attivita_cliente - id_attività_cliente
    vettParams.add(params.get("operatore"));                        //op
    vettParams.add(params.get("operqual"));                         //qual
    vettParams.add("N");                                            //N


    int outTypes[] = new int[1];
    outTypes[0]=java.sql.Types.CHAR;

    DBConnection newIc = prendiConnessione(); // seconda connessione, se configurata
    LOG.debug( punto + "\n-----------------------------------------\n"
               + "DBG: invoco callStoredFunction con: \n"
               + "\t " + INSERT_OPERAT + "\n"
               + "\t " + vettParams + "\n"
               + "\t " + outTypes + "\n"
               + "-----------------------------------------\n"
        );

    // The second connection is used when it is configured and is always closed afterwards. Without
    // it, the call falls back to callStoredFunction on ic below.
    if( newIc != null ){
      try{
        Vector ris = newIc.callStoredProcedure(
            INSERT_OPERAT,
            vettParams,
            outTypes,
            false
        );
        ret = parsingResultUpdate( ris );
      }finally{
        if( newIc != null ){
          newIc.close();
          newIc = null;
        }
      }
      return (Hashtable)ret;
    }
    Vector ris = ic.callStoredFunction( INSERT_OPERAT, vettParams, outTypes );
    return parsingResultUpdate( ris );

  }

  /**
   * Method prendiTipoPratica
   * @param ht
   * @return String
   * @throws Exception
   */
  private String prendiTipoPratica( Hashtable ht ) throws Exception {

    String ret = null;
    Object provenienza = ht.get("provenienza");
    if(provenienza==null)
      return("NESSUN TIPO");
    String tp = "" + ht.get("tipoPratica");
    // A missing post_mortem counts as "N", and only an exact "S" sets is_p. For example, "s" or
    // "SI" leave the ordinary INVALIDITA code.
    String post_mortem = ht.get("post_mortem")==null?"N":""+ht.get("post_mortem");
    boolean is_p = post_mortem.compareTo("S")==0;
    if( tp.compareTo("I")==0 && !is_p )
      ret = INVALIDITA;
    else if( tp.compareTo("I")==0 && is_p )
      ret = INVALIDITA_POST_MORTEM;
    else if( tp.compareTo("L")==0 )
      ret = LEGGE68;
    else if( tp.compareTo("C")==0 )
      ret = CECITA;
    else if( tp.compareTo("H")==0 )
      ret = HANDICAP;
    else if( tp.compareTo("S")==0 )
          ret = SORDOMUTISMO;
    else
      ret = "";

    return ret;

  }

  /**
   * Method prendiMatricola
   * @param ht
   * @return String
   * @throws Exception
   */
  private String prendiMatricola( ISASConnection ic, Hashtable ht )
    throws Exception {

      String ret = null;
      // Returns the logged-in user's uid, taken from the connection's profile, as text. A profile
      // that is not an ISASUserLite throws ClassCastException.
      ret = ""+((ISASUserLite)ic.getUserProfile()).getUid();

      return ret;
    }

  /**
   * Calcola il codice fiscale dai dati anagrafici della pratica.
   */
  private String prendiCodiceFiscale( Hashtable val ){
    String ret = null;
      String cognome=(String)val.get("cognome");
      String nome=(String)val.get("nome");
      String dtnascita=""+val.get("datanas");
      String comune=(String)val.get("comune_nas");
      String stdonna=(String)val.get("sesso");

      // All five fields must be present; datanas is tested on the raw value because dtnascita is
      // never null after string concatenation. The date is split at its first two hyphens, so
      // "1970-03-15" gives anno "1970", mese "03" and giorno "15". A date with no hyphen makes
      // substring throw.
      if(cognome != null && nome != null && val.get("datanas") != null && comune != null && stdonna != null )
      { int sep=dtnascita.indexOf("-");
        String anno=dtnascita.substring(0,sep);
        String st=dtnascita.substring(sep+1);
        sep=st.indexOf("-");
        String mese=st.substring(0,sep);
        String giorno=st.substring(sep+1);
        // Names are trimmed before use. The last flag is true for any trimmed sesso other than
        // "M".
        CodiceFiscale cf= new CodiceFiscale(cognome.trim(),nome.trim(),anno,mese,giorno,comune.trim(),stdonna.trim().compareTo("M")!=0);
        ret= cf.getCodice();
      }
      else
      {
          LOG.debug( "Impossibile calcolare il copd.fisc: qualche valore è nullo "+val );
        ret = null;
      }
    return ret;
  }

  /**
   * Gestisce le risposte della stored procedure: il primo valore
   * restituito viene messo in una Hashtable con chiave "ris".
   */
  private Hashtable parsingResultUpdate( Vector ris ) throws Exception {

    LOG.debug( "DBG: in parsingResultUpdate " );
    // Only element 0 is kept, converted to a String. For example, a result vector [-121] gives
    // {ris="-121"}, which matches an entry of the ERRORS list below. A null or empty result
    // returns null, not an empty table.
    if( ris != null  && ris.size() != 0 ){
      LOG.debug( "DBG: in parsingResultUpdate "
          + "ris.size() == " + ris.size() + "");
      String r = "" + ris.elementAt( 0 );
      LOG.debug( "DBG: in parsingResultUpdate "
          + "ris.elementt(0) = " + r + "");
      Hashtable retHt = new Hashtable();
      retHt.put( "ris", r );
      return retHt;
    }
    else{
      LOG.debug( "WARNING: Risultato della stored procedure nullo o vuoto" );
    }
    return null;
  }

    /**
     * Method main.
     * @param args
     */
    public static void main( String[] args ) {
      Metis gmi = new Metis();
    }

    /*
      ERRORS:

      -Insert procedure:
        -1  IdCliente mancante
        -11 IdCliente errato
        -12 IdPraticaCliente mancante
        -121IdPraticaCliente già inserito, codice duplicato
        -2  data inizio mancante
        -21 data inizio errata
        -3  data fine mancante
        -31 data fine errata
        -4  Prodotto Finito mancante
        -41 Prodotto Finito non corrispondente o errato
        -5  struttura USL mancante
        -51 struttura USL non definita o errata
        -6  codice distretto mancante
        -61 codice distretto errato
        -7  stato mancante
        -71 stato non previsto o errata
        -81 riferimento anagrafico 1 mancante
        -82 riferimento anagrafico 2 mancante
        -83 riferimento anagrafico 3 mancante
        -9  settore mancante
        -91 settore non previsto o errato
        -20000 inserimento impossibile

      -Insert Attività
        -1  IdCliente mancante
        -11 IdCliente errato
        -12 IdPraticaCliente mancante
        -121IdPraticaCliente inesistente
        -13 IdAttivitaCliente mancante
        -131IdAttivitaCliente già inserito
        -22 data attività mancante
        -23 data attività errata
        -3  quantità mancante
        -31 quantità errata
        -4  Attività mancante
        -41 Attività non corrispondente o errata
        -42 tipo Attività mancante (tra O e P)
        -43 tipo Attività non corrispondente o errato
        -5  struttura USL mancante
        -51 struttura USL non definita o errata
        -6  codice zona mancante
        -61 codice zona errato
        -7  stato mancante
        -71 stato non previsto o errato
        -81 riferimento anagrafico 1 mancante
        -82 riferimento anagrafico 2 mancante
        -83 riferimento anagrafico 3 mancante
        -84 tipo destinatario mancante o errato
        -9  settore mancante
        -91 settore non previsto o errato
        -20000 inserimento impossibile

      -Insert Operatore
        -1  IdCliente mancante
        -11 IdCliente errato
        -12 IdPraticaCliente mancante
        -121 IdPraticaCliente inesistente
        -13 IdAttivitaCliente mancante
        -22 data attività mancante
        -23 data attività errata
        -3  operatore mancante
        -31 operatore non presente nella tabella degli operatori
        -4  qualifica mancante
        -41 qualifica errata
        -20000 inserimento impossibile
     */

    public String getErrorMessageGestPr(int err){
      // Maps practice-insert codes to the texts of the first ERRORS group. Any value not listed,
      // zero included, returns null.
      String msg=null;
      if(err == -1)
         msg="IdCliente Mancante";
      else if(err == -11)
         msg="IdCliente Errato";
      else if( err == -12)
         msg="IdPraticaCliente mancante";
      else if( err == -121)
         msg="IdPraticaCliente già inserito, codice duplicato";
      else if( err == -2)
         msg="data inizio mancante";
      else if( err == -21)
         msg="data inizio errata";
      else if( err == -3)
         msg="data fine mancante";
      else if( err == -31)
         msg="data fine errata";
      else if( err == -4)
         msg="Prodotto Finito mancante";
      else if( err == -41)
         msg="Prodotto Finito non corrispondente o errato";
      else if( err == -5)
         msg="struttura USL mancante";
      else if( err == -51)
         msg="struttura USL non definita o errata";
      else if( err == -6)
         msg="codice distretto mancante";
      else if( err == -61)
         msg="codice distretto errato";
      else if( err == -7)
         msg="stato mancante";
      else if( err == -71)
         msg="stato non previsto o errata";
      else if( err == -81)
         msg="riferimento anagrafico 1 mancante";
      else if( err == -82)
         msg="riferimento anagrafico 2 mancante";
      else if( err == -83)
         msg="riferimento anagrafico 3 mancante";
      else if( err == -9)
         msg="settore mancante";
      else if( err == -91)
         msg="settore non previsto o errato";
      else if( err == -20000)
         msg="inserimento impossibile";

      return msg;
    }
    public String getErrorMessageGestAtt(int err){
      // Looks up the activity-insert texts. Several numbers mean different things here than in
      // getErrorMessageGestPr: -3 and -4 refer to quantity and activity, and -121 means the
      // practice does not exist. Use the lookup that matches the routine that was called.
      String msg=null;
      if(err == -1)
         msg="IdCliente Mancante";
      else if(err == -11)
         msg="IdCliente errato";
      else if( err == -12)
         msg="IdPraticaCliente mancante";
      else if( err == -121)
         msg="IdPraticaCliente inesistente";
      else if( err == -13)
         msg="IdAttivitaCliente mancante";
      else if( err == -131)
         msg="IdAttivitaCliente già inserito";
      else if( err == -22)
         msg="data attività mancante";
      else if( err == -23)
         msg="data attività errata";
      else if( err == -3)
         msg="quantità mancante";
      else if( err == -31)
         msg="quantità errata";
      else if( err == -4)
         msg="Attività mancante";
      else if( err == -41)
         msg="Attività non corrispondente o errata";
      else if( err == -42)
         msg="tipo Attività mancante (tra O e P)";
      else if( err == -43)
         msg="tipo Attività non corrispondente o errato";
      else if( err == -5)
         msg="struttura USL mancante";
      else if( err == -51)
         msg="struttura USL non definita o errata";
      else if( err == -6)
         msg="codice zona mancante";
      else if( err == -61)
         msg="codice zona errato";
      else if( err == -7)
         msg="stato mancante";
      else if( err == -71)
         msg="stato non previsto o errato";
      else if( err == -81)
         msg="riferimento anagrafico 1 mancante";
      else if( err == -82)
         msg="riferimento anagrafico 2 mancante";
      else if( err == -83)
         msg="riferimento anagrafico 3 mancante";
      else if( err == -84)
          msg="tipo destinatario mancante o errato";
      else if( err == -9)
         msg="settore mancante";
      else if( err == -91)
         msg="settore non previsto o errato";
      else if( err == -20000)
         msg="inserimento impossibile";


      return msg;
    }
    public String getErrorMessageGestOp(int err){
      // Looks up the operator-insert texts. Here -3 and -4 refer to the operator and the
      // qualification, and an unlisted code returns null.
      String msg=null;
      if(err == -1)
         msg="IdCliente Mancante";
      else if(err == -11)
         msg="IdCliente errato";
      else if( err == -12)
         msg="IdPraticaCliente mancante";
      else if( err == -121)
         msg="IdPraticaCliente inesistente";
      else if( err == -13)
         msg="IdAttivitaCliente mancante";
      else if( err == -22)
         msg="data attività mancante";
      else if( err == -23)
         msg="data attività errata";
      else if( err == -3)
         msg="operatore mancante";
      else if( err == -31)
         msg="operatore non presente nella tabella degli operatori";
      else if( err == -4)
         msg="qualifica mancante";
      else if( err == -41)
         msg="qualifica errata";
      else if( err == -20000)
         msg="inserimento impossibile";

      return msg;
    }

  /*-----------------------------------------------*/
  /*ritorna un vettore con (nell'ordine):
    invalidità,
    cecità,
    sordomutismo,
    handicap,
    legge 68 */

  public String[] TotaleAccertamenti(Hashtable h) {

    // Each slot holds its type letter when the matching cod_tipo_ flag starts with S, and the
    // empty string otherwise. For example, cod_tipo_i="S" with the others "N" gives
    // ["I","","","",""]. The letters are the same ones prendiTipoPratica accepts as tipoPratica.
    String[] tmp = new String[5];

    tmp[0] = isCk(h.get("cod_tipo_i")) ? "I" : "";
    tmp[1] = isCk(h.get("cod_tipo_c")) ? "C" : "";
    tmp[2] = isCk(h.get("cod_tipo_s")) ? "S" : "";
    tmp[3] = isCk(h.get("cod_tipo_h")) ? "H" : "";
    tmp[4] = isCk(h.get("cod_tipo_l")) ? "L" : "";

    LOG.debug("Fine TotaleAccertamenti...");

  return tmp;
  }

  public Vector getCodiciAtt(ISASConnection dbc, int stato) {
     Vector v = null;
     ISASCursor dbcur = null;

     try {
         // Reads every tab_metis row with the given id_stato. Any failure is logged and makes the
         // method return null instead of throwing, and the cursor is closed in finally, with
         // errors during close also logged.
         String sel = "SELECT * FROM tab_metis WHERE id_stato="+stato;

       dbcur = dbc.startCursor(sel);
       v = dbcur.getAllRecord();

     } catch (Exception e) {
        LOG.error("getCodiciAtt(): "+e);
     } finally {
       if (dbcur != null) {
         try {
           dbcur.close();
         } catch (Exception ce) {
           LOG.error("getCodiciAtt(): "+ce);
         }
       }
     }

     return v;

  }

  /* ritorna true se il valore inizia con 'S' */
  private boolean isCk(Object o) {
      // The value is converted to a string first, so any object whose text begins with S passes.
      // Null and empty values give false, and a lowercase "s" does not match.
      if (o == null)
          return false;

        String s = "" + o;
        if (s.length() > 0 && s.charAt(0) == 'S')
                  return true;
        else
        return false;
  }



  private String Len(String s_totale, int len)
  {
    if(s_totale.length() > len)
      s_totale = s_totale.substring(0, len-1);
    return s_totale;
  }



}//Metis
