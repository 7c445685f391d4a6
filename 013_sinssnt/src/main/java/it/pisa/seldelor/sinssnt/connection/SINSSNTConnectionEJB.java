package it.pisa.seldelor.sinssnt.connection;

import it.pisa.seldelor.gprs2.GprsClassMother;
import it.pisa.seldelor.gprs2.UnlimitedContainer;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASConnectionCache;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMetaInfo;
import it.pisa.seldelor.isas2.ISASProperties;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.profile2.myLogin;

import java.util.Hashtable;
import java.util.StringTokenizer;

@SuppressWarnings({"deprecated"})
public class SINSSNTConnectionEJB extends GprsClassMother {

    /**
    * procedureLogIn
    */
   protected ISASConnection procedureLogIn() throws Exception {
       // Logs in with fixed credentials under the application name "ISASADM" rather than appName,
       // using the same cache and mapping type as logIn.
       return gprsLogin(connCache, ISASPROP, "ISASADM", "GUEST", "GUEST", mesirin);
   }
   /** The connection cache */
   protected static final ISASConnectionCache connCache = new ISASConnectionCache(80);

   protected static final UnlimitedContainer unlcont = new UnlimitedContainer(60);

   /** The properties name for ISAS configuration */
   protected static final ISASProperties ISASPROP = new ISASProperties(1,
                                                                     "/home/seldelor/" +
                                                                     "applicazioni/sinssnt/isas.properties");

   /** Application name used at login */
   protected static final String appName = "SINS_AS";

   /** Type of implementation for user mapping, passed at login */
   protected static final int mesirin = 3;

   /** Memorizza il tipo di database utilizzato */
   private static String myDbType = null;


   protected void IsasSetup(String dsn,
                            String user,
                            String pass,
                            String type) {
       super.gprsIsasSetup(ISASPROP, dsn, user, pass, type);
   }

   protected void IsasSetup(String dsn,
                            String user,
                            String pass,
                            String type,
                            String driver,
                            String connection) {
       super.gprsIsasSetup(ISASPROP, dsn, user, pass, type, driver, connection);
   }


   protected ISASConnection logIn(myLogin l) throws Exception {

       // The container is refreshed for the user before the login is attempted, so the refresh
       // happens even if gprsLogin then fails.
       unlcont.refresh(l.getUser());

       return super.gprsLogin(connCache, ISASPROP,
               appName, l.getUser(), l.getPassword(), mesirin);
   }

   protected ISASConnection logIn(String u, String p) throws Exception {

       unlcont.refresh(u);

       return super.gprsLogin(connCache, ISASPROP,
               appName, u, p, mesirin);
   }


   protected void close(ISASConnection ic) {

       super.logout(connCache, ic);
   }


   public void debugMessage(String m) {
       System.out.println("SINS_AS: " + m);
   }


   /** Chiude il cursore e la connessione, senza lanciare eccezioni */
   protected void logout_nothrow(String metodo, ISASCursor dbcur, ISASConnection dbc) {
   	// chiusura cursore
   	close_dbcur_nothrow(metodo, dbcur);
   	// chiusura connessione
   	logout_nothrow(metodo, dbc);
   }
   /** Chiude la connessione, senza lanciare eccezioni */
   protected void logout_nothrow(String metodo, ISASConnection dbc) {
       // Each step has its own catch, so a failing close still lets the cache logout run. Errors
       // from the logger itself are swallowed, so this never throws.
       if (dbc != null) try { dbc.close();
          }catch (Throwable ex) { 
            try { LOG.fatal(metodo+"() errore in ISASConnection.close():"+ex.getMessage(), ex); } catch(Throwable t) { }
          }
   
       // This runs even when dbc is null.
       try { super.logout(connCache, dbc); 
       }catch (Throwable ex) { 
          try { LOG.fatal(metodo+"() errore in GprsBasicMother.logout(): "+ex.getMessage(), ex); }catch(Throwable t) { }
       }
   }


   /**  Seleziona e memorizza il prossimo valore progressivo per la chiave richiesta
    INPUT:  dbc : ISASConnection : connessione attiva
                  k : String : label della chiave da cercare e memorizzare
    OUTPUT: int : valore progressivo memorizzato
    @throws Exception in caso di errore
   */
   protected int selectProgressivo(ISASConnection dbc, String k) throws Exception {

   	String t=getDbType(dbc);
   	// Only Oracle keys go to a sequence: those longer than six characters starting with "INTERV"
   	// (any case), plus three exact names. Everything else, including "INTERV" alone, uses
   	// chiavi_libere.
   	if(t.equals("ORA") && (
   			(k.length()>6 && k.substring(0,6).toUpperCase().equals("INTERV")) ||
   			k.trim().equals("EVE_AMMIDIMI") ||
   			k.trim().equals("EVE_SOSPENSIONE") || k.trim().equals("FLUSSI_ADRSA") ))
   		return selectSequence(dbc,k);
   	return selectProgressivo_OLD(dbc,k);
   }
   
   /**
    * Ritorna il progressivo per la chiave k: da sequence se il database
    * è Oracle, altrimenti dalla tabella chiavi_libere.
    * @param dbc ISASConnection
    * @param k String
    * @return int
    */
   protected int selectProgressivoSequence(ISASConnection dbc, String k) throws Exception {
   	String t=getDbType(dbc);
   	if(t.equals("ORA"))
   		return selectSequence(dbc,k);
   	return selectProgressivo_OLD(dbc,k);
   }
   
   
   /**
    * Restituisce le prime tre lettere del tipo di database (es. ORA),
    * ricavato dai metadati della tabella chiavi_libere.
    * @param dbc ISASConnection
    * @return String
    */
   protected synchronized String getDbType(ISASConnection dbc){
   	ISASMetaInfo m = new ISASMetaInfo(dbc, "chiavi_libere");
   	// Callers compare the result with "ORA". The metadata is read again on every call, and the
   	// stored myDbType is never reused.
   	myDbType=m.getDbType().substring(0,3);
   	return myDbType;
   }
   
   /**
    * Esegue la select sulla sequence della chiave; se fallisce prova a crearla
    * e ritenta, fino a tre volte.<Br>
    * Questo metodo è disponibile senza alcun controllo per evitare tentativi di<br> 
    * utilizzo con Database diversi da ORACLE.<Br>
    * Se la via "sequence" è impercorribile meglio utilizzare 
    * il metodo selectProgressivo_OLD(ISASConnection dbc, String k).<Br>
    * La query eseguita è di questa forma:<Br>
    * SELECT SEQ_NOMECHIAVE.NEXTVAL val_libero FROM DUAL
    * @return int
    */
   private synchronized int selectSequence(ISASConnection dbc, String k) throws Exception {
   	int nextval=1;
   	// The key is used as given here, while creaSequence upper-cases it. Oracle folds unquoted
   	// names to upper case, so both refer to the same sequence.
   	String sel="SELECT SEQ_"+k+".NEXTVAL val_libero FROM DUAL";	
   	int conta=1;
   	while(true){
   		try{
   			ISASRecord dbr=dbc.readRecord(sel);
   			nextval=((Integer)dbr.get("val_libero")).intValue();
   			LOG.debug("SINSSNTConnectionEJB.selectSequence("+k+"): nextval=["+nextval+"]");
   			return nextval;
   		}catch(Throwable e){
   			// conta runs from 1 to 4, so there are four reads and three creation attempts before
   			// the last error is rethrown.
   			if(conta > 3){
   				if(e instanceof Exception) throw (Exception)e;
   				else         throw new Exception(e.getMessage(),e);
   			}
   			creaSequence(dbc,k);
   			conta++;
   		}
   	}
   }
   /**
    * Crea la sequence SEQ_NOMECHIAVE. Il valore iniziale è quello presente nella tabella<Br>
    * chiavi_libere per la chiave, altrimenti 1.<Br>
    * Se la creazione fallisce l'errore viene solo loggato.<Br>
    * La query eseguita è di questa forma:<Br>
    * CREATE SEQUENCE SEQ_NOMECHIAVE START WITH &lt;valore numerico&gt; MAXVALUE 9999999999999 MINVALUE 1
    * @param dbc ISASConnection
    * @param k String
    */
   private void creaSequence(ISASConnection dbc, String k) {
   	String sql;
   	int v=1;
   	sql = "SELECT * FROM chiavi_libere WHERE nome_chiave='"+escapeSql(k.toUpperCase())+"'";
   	try{ 
   		ISASRecord dbr=dbc.readRecord(sql);
   		// Starting from the stored counter lets numbering continue from chiavi_libere. A missing
   		// row or a read error leaves the start at 1.
   		if (dbr!=null) v = ((Integer)dbr.get("val_libero")).intValue();
   	}catch(Throwable e){}
   	try{
   		sql="CREATE SEQUENCE SEQ_"+k.toUpperCase()+" START WITH "+v+" MAXVALUE 9999999999999 MINVALUE 1";
   		LOG.debug("SINSSNTConnectionEJB.creaSequence("+k+"): sql=["+sql+"]");
   		dbc.execSQL(sql);
   	}catch(Throwable e){
   		LOG.error("SINSSNTConnectionEJB.creaSequence("+k+"): ["+sql+"] ERRORE - " + e.getMessage(), e);
   	}
   }
   /** Seleziona e memorizza il prossimo valore progressivo per la chiave richiesta
   INPUT:  dbc : ISASConnection : connessione attiva
                 k : String : label della chiave da cercare e memorizzare
   OUTPUT: int : valore progressivo memorizzato
   @throws Exception in caso di errore
   */	private synchronized int selectProgressivo_OLD(ISASConnection dbc, String k) throws Exception {

       int nextval=1;
       int maxretry=50;
       String sel = "SELECT * FROM chiavi_libere WHERE nome_chiave='"+escapeSql(k)+"'";
       int curretry=1;

       for(;;) try {
           ISASRecord dbr = dbc.readRecord(sel);

           // A new key gets a new row, returns 1 and stores 2.
           if(dbr==null)
           {   dbr=dbc.newRecord("chiavi_libere");
               dbr.put("nome_chiave", k);
           }
           else nextval=((Integer)dbr.get("val_libero")).intValue();
           // Stores the next value and returns the current one, e.g. val_libero 7 returns 7 and
           // stores 8.
           dbr.put("val_libero",new Integer(nextval + 1));
           dbc.writeRecord(dbr);
           return nextval;
       }
       catch(Throwable e)
       {   if(curretry > maxretry)
           {   if(e instanceof Exception) throw (Exception)e;
               else 
               {
                throw new Exception(e.getMessage(),e);
               }
           }
           LOG.warn("SINSSNTConnectionEJB.selectProgressivo("+k+","+curretry+"): "+e);            
           Thread.currentThread().sleep(curretry*1000L);
           curretry++;
       }
   }

   public String getMyCypher() throws Exception {
       return super.gprsMyCypher(connCache, ISASPROP);
   }


   /**
    * Method called when container kills this bean.
    */
   public void destroy() {
      try {
         // Errors are logged and not propagated to the container.
         connCache.destroyCleaner();
         LOG.info("SINSSNTConnectionEJB.destroy() -> Distrutto il cleaner");
      } catch(Throwable e) {
         LOG.error("SINSSNTConnectionEJB.destroy() -> Errore nel destroy " + e.getMessage(), e);
      }
   }


   /**
    * getConfStringField
    *
    * @param dbc ISASConnection
    * @param p String kproc key
    * @param k String key della riga in conf
    * @param f String
    * @return String
    */
   protected String getConfStringField(ISASConnection dbc, String p, String k, String f) {
           // Returns "" when the row is missing, the field is null or any error occurs. Only a
           // warning is logged in those cases.
           String s = "SELECT * from conf WHERE conf_kproc = '"+
                      escapeSql(p)+"' AND conf_key = '"+escapeSql(k)+"'";
           try
           {
               ISASRecord r = dbc.readRecord(s);
               Object o = r.get(f);
               return o.toString();
           }
           catch(Throwable e)
           {
               LOG.warn("getConfStringField("+p+", "+k+", "+f+"): "+e, e);
               return "";
           }
       }
	
	/**
	 * getConfByZonaOp: usa l'utility 'getValxZona' per recuperare il valore 
	 * parametrico relativamente all'operatore
	 * 
	 * @param dbc
	 * @param strCodOperatore : codice operatore
	 * @param key : chiave su conf di cui cercare il valore
	 * @return String valore di <key> nella conf per la zona dell'operatore
	 * @throws Exception
	 */
	protected String getConfByZonaOp(ISASConnection dbc, String strCodOperatore, String key) throws Exception {
		String ret="";
		String strZona="",strZonaOper="";
        
		// A blank operator code skips the zone lookup, so conf_txt is returned whole, including
		// any '#' zone list.
		if(!strCodOperatore.equals("") ){
			strZonaOper = getZonaFromOperatore(dbc,strCodOperatore);
			if (strZonaOper.trim().equals("")){
				System.out.println("!!!! SINSSNTConnectionEJB.selectConf: NON esiste zona su OPERATORI per l'operatore=["+strCodOperatore+"] !!!!");
			}
		}
        String mysel="SELECT conf_txt FROM conf WHERE conf_kproc='"
            +"SINS"
            +"' AND conf_key='"+escapeSql(key)+"'";
        ISASRecord dbConf = dbc.readRecord(mysel);
        // A missing row or a null conf_txt gives "".
        if (dbConf!=null && dbConf.get("conf_txt")!=null){
    		if(strZonaOper.equals(""))
    			ret = (String)(dbConf.get("conf_txt"));
    		else{
    			String strVal = (String)(dbConf.get("conf_txt"));
    			ret = getValxZona(strVal, strZonaOper);
    		}
    	}
        
		return ret;
	}	
	
	/**
	 * getHashFromConf: uguale all'omonima version "overloaded" ma passa come 
	 * terzo parametro le chiavi codice_regione e codice_usl, di cui vengono
	 * prelevate le codifiche sulla conf
	 * 
	 * @param dbc
	 * @param codOper : codice operatore
	 * @return Hashtable i cui elementi contengono (indice,valore) dei parametri
	 * @throws Exception
	 */
	protected Hashtable getHashFromConf(ISASConnection dbc, String codOper) throws Exception{
		String[] aKeyConf={"codice_regione","codice_usl"};
		
		return getHashFromConf(dbc, codOper, aKeyConf);
	}
	
	/**
	 * getHashFromConf: uguale all'omonima version "overloaded" ma prevede passare 
	 * in input un array di chiavi da cercare su CONF. Se questo è null, viene 
	 * restituita una Hashtable vuota
	 * 
	 * @param dbc
	 * @param codOper : codice operatore
	 * @param arrKeyConf : array contenente i codice (chiavi di conf) di cui si vuole recuperare le codifiche
	 * @return Hashtable i cui elementi contengono (indice,valore) dei parametri
	 * @throws Exception
	 */
	protected Hashtable getHashFromConf(ISASConnection dbc, String codOper, 
			String[] arrKeyConf) throws Exception{
		String nomeMetodo = "getHashFromConf";
		ISASCursor dbcur = null;

		// With null keys no query is run.
		if (arrKeyConf==null)
			return new Hashtable();
		
		// This lookup is outside the try, so its errors propagate without being wrapped by
		// newEjbException.
		String zonaOper = getZonaFromOperatore(dbc,codOper);
        try {
        	/* PREPARO LA QUERY */
        	Hashtable h_ret = new Hashtable();
        	StringBuffer sBSel = new StringBuffer("SELECT * FROM conf WHERE conf_kproc = 'SINS' AND conf_key IN (");
        	for (int k=0; k<arrKeyConf.length; k++){
        		if (k!=0)
        			sBSel.append(", "); 
        		sBSel.append("'"+escapeSql(arrKeyConf[k])+"'"); 
        	}
        	sBSel.append(")");
        	dbcur = dbc.startCursor(sBSel.toString());
			if (dbcur != null && dbcur.getDimension() > 0) {
				while (dbcur.next()) {
					ISASRecord dbr1 = dbcur.getRecord();
					if (dbr1 != null) {
						String val = getValxZona((String) dbr1.get("conf_txt"),zonaOper);
						// Keys not present in conf are absent from the table. Values are "" when
						// no entry matches the operator's zone.
						h_ret.put((String)dbr1.get("conf_key"), val);
					}
				}
			}

			return h_ret;
		} catch (Exception e) {
			throw newEjbException("Errore in " + nomeMetodo + ": "+ e.getMessage(), e);
		} finally {
			// The cursor is closed on both success and error.
			close_dbcur_nothrow(nomeMetodo, dbcur);
		}
	}		
	
	private String getZonaFromOperatore(ISASConnection dbc, String oper) throws Exception{
		String ret = "";
		// A null or blank operator falls back to the connection's current user code.
		if (oper==null || (oper!=null && oper.trim().equals("")))
			oper = dbc.getKuser().trim();
		
		String strQuery = "SELECT cod_zona FROM operatori WHERE codice = '"+oper.replace("'", "''")+"'";
		LOG.debug("SINSSNTConnectionEJB/getZonaFromOperatore/strQuery: "+ strQuery);
		ISASRecord dbr = dbc.readRecord(strQuery);		
		if (dbr!=null && dbr.get("cod_zona")!=null)
			ret = (String)(dbr.get("cod_zona"));
		
		return ret;
	}	
	
	private static String escapeSql(String s) {
		// Doubles single quotes, e.g. O'Neil becomes O''Neil. A null passes through as null.
		return s == null ? null : s.replace("'", "''");
	}

	private String getValxZona(String val, String zonaOper){
		String rit="";
		if (val==null)
			return rit;	
		
		// Text without '#' is a single value for all zones and is returned as is.
		if (val.indexOf("#")==-1)
			return val;
		
		if(zonaOper!=null && !zonaOper.trim().equals("")){
			boolean trovato = false;
			
            // With val "01=A#02=B" and zone "02", the token "02=B" matches and "B" is returned.
            // The first matching token wins.
            String keyZona=zonaOper+"=";
            StringTokenizer strTkzZona = new StringTokenizer(val,"#");
            while (strTkzZona.hasMoreTokens() && !trovato){
            	String tkZona=strTkzZona.nextToken();
            	int pos=tkZona.indexOf(keyZona);
            	trovato = (pos!=-1) && tkZona.substring(0, pos).trim().equals("");
            	if(trovato)
            		rit = tkZona.substring(pos+zonaOper.length()+1);
            }
		}
		// The warning is also printed when the zone is blank, since rit then stays "".
		if (rit.trim().equals("")){
			System.out.println("!!!! SINSSNTConnectionEJB.getValxZona: NON esiste codifica su CONF per la zona=["+zonaOper+"] !!!!");
		}
		return rit;
	}	

}
