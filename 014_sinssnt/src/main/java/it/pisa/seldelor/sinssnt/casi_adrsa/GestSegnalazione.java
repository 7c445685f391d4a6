/*
 * Manages the signalling records of a patient folder: key lookup, insert, update and delete on a
 * table chosen from the ADRSA_UBIC configuration value. seleziona_tabella reads that value through
 * leggiAdRsaUbic and stores the table name in the instance field tabella. queryKey and insert
 * resolve the table before using it, and update and delete reach it through queryKey. insert first
 * opens a case of the requested type through GestCasi, then writes the record with the new case id
 * and rereads it by key. The settaDatiDefault* methods prepare the input Hashtable (defaults,
 * tipo_caso, esito1lettura) for a later insert.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;

import java.util.Enumeration;
import java.util.Hashtable;

public class GestSegnalazione
{
    
    /**
     * Opens the case that insert links each new record to, and closes social cases when RFC115_6
     * is on.
     */
    private GestCasi gestore_casi = new GestCasi();
    private NtfEveSegnalaz ntf_evSegn = new NtfEveSegnalaz();
    /**
     * Converts pr_data to the "aaaa-mm-gg" pattern before insert writes it.
     */
    private NumberDateFormat ndf = new NumberDateFormat();
    
    /**
     * While true, every printError call writes to standard output.
     */
    private boolean mydebug = true;

    /**
     * Values the settaDatiDefault* methods store in esito1lettura: 1 sanitary, 2 UVM, 3 social.
     */
    public final static int ESITO_SANITARIO = 1;
    public final static int ESITO_UVM       = 2;
    public final static int ESITO_SOCIALE   = 3;    
    
    /**
     * seleziona_tabella picks rp_segnalazione for ADRSA_UBIC 3, and rt_segnalazione for 1 or for a
     * value of zero or less.
     */
    public  static final String TABELLA_PIEMONTE = "rp_segnalazione";
    public  static final String TABELLA_TOSCANA  = "rt_segnalazione";
    
    /**
     * Empty until seleziona_tabella runs. A positive ADRSA_UBIC other than 1 or 3 matches no case
     * there, so the field keeps its previous value.
     */
    private String tabella = "";
        
    //QUERY KEY
    public ISASRecord queryKey(ISASConnection dbc, Hashtable h)
      throws Exception
    {
      printError("queryKey " + h.toString());
      
      // Resolving the table here lets update and delete, which only call queryKey, work on a fresh
      // instance.
      seleziona_tabella(dbc);
      
      try
      {
        // n_cartella and id_caso are trimmed and parsed as long, and pr_data goes through
        // formatDbDate. A missing key throws NullPointerException on toString, and non-numeric
        // text throws NumberFormatException; both are logged and rethrown below.
        String myselect = "SELECT * FROM " + tabella + " WHERE " +
                          "n_cartella = " + Long.parseLong(h.get("n_cartella").toString().trim()) +
                          " AND pr_data = " + dbc.formatDbDate(h.get("pr_data").toString()) +
                          "AND id_caso = "  + Long.parseLong(h.get("id_caso").toString().trim());
        
        printError("select -- " + myselect);
        // Returns the record as read; update and delete treat null as no matching row.
        return dbc.readRecord(myselect);
      }
      catch(Exception e)
      {
        System.out.println("==== GestSegnalazione.queryKey(): eccezione=[" + e + 
                           "] =====");
        throw e;
      }
    }
    
    //INSERT
    // tipo_caso: 0 = UVM, 1 = sanitario, 2 = sociale
    public ISASRecord insert(ISASConnection dbc, Hashtable h) throws Exception, CariException
    {
        printError(" GestSegnalazione - insert() - H == " + h.toString());
        
        seleziona_tabella(dbc);
        
        try
        {
          // tipo_caso may arrive as Integer or String, since it is read through toString. A value
          // matching no GestCasi constant returns null at once, with no case opened and nothing
          // written.
          int tipo_caso = Integer.parseInt(h.get("tipo_caso").toString());
          
          Integer caso                = null;
          ISASRecord dbr              = null;
          
          if (tipo_caso == GestCasi.CASO_SAN)
          {
              // When present, solo_segnalaz must be a Boolean, or the cast throws. If it is true,
              // the sanitary case is opened with apriCasoSanNoPresaCar instead of apriCasoSan.
              if(h.get("solo_segnalaz") != null && (Boolean)h.get("solo_segnalaz"))
              {
                  caso = gestore_casi.apriCasoSanNoPresaCar(dbc,h);
              }
              else
              {
                  caso = gestore_casi.apriCasoSan(dbc,h);
              }
          }
          else if (tipo_caso == GestCasi.CASO_SOC)
          {
              // Written into the caller's Hashtable, so the caller also sees dt_presa_carico equal
              // to dt_segnalazione after the call.
              h.put("dt_presa_carico",h.get("dt_segnalazione"));
              caso = gestore_casi.apriCasoSoc(dbc,h);
          }
          else if (tipo_caso == GestCasi.CASO_UVM)
          {
              caso = gestore_casi.apriCasoUvm(dbc,h);
          }
          else
          {
              return dbr;
          }
          printError("Tipologia caso creato: " + tipo_caso + " - numero caso: " + caso);         
          
          // A null or -1 case number means no case was opened; nothing is written and null is
          // returned.
          if ((caso != null) && (caso.intValue() != -1))
          {
              
              dbr = dbc.newRecord(tabella);              
              // Every input key is copied first, so the explicit puts that follow override any
              // same-named values from h.
              java.util.Enumeration en = h.keys();
              String key = null;
              while(en.hasMoreElements())
              {
                key = (String) en.nextElement();
                dbr.put(key,h.get(key));
              }
              dbr.put("n_cartella", h.get("n_cartella"));
              dbr.put("id_caso", caso);
              dbr.put("cod_op_ins", dbc.getKuser());
              
              // Stored in the "aaaa-mm-gg" pattern, while queryKey formats the raw pr_data from h
              // with formatDbDate to find the row again.
              dbr.put("pr_data", ndf.formDate(h.get("pr_data").toString(), "aaaa-mm-gg"));
              
              printError("****** insert VADO A SCRIVERE: "+dbr.getHashtable().toString());

              dbc.writeRecord(dbr);

              // The new case id must be in h for queryKey to find the written row; h is the
              // caller's table, so the id stays visible there too.
              h.put("id_caso", caso);
              ISASRecord dbret = queryKey(dbc,h);
              
              String rfc115_6 = ISASUtil.getDecode(dbc, "conf", "conf_key", "RFC115_6", "conf_txt");
              
              if(rfc115_6.equals("SI") && tipo_caso == GestCasi.CASO_SOC)
              {
                
                // con RFC115_6 attivo il caso sociale viene chiuso alla data di segnalazione
                Hashtable h_chiudicaso = (Hashtable)h.clone();  
                // Works on a clone, so dt_conclusione and motivo never reach the caller's h. dbret
                // was read before this close, so the returned record is the one read just after
                // the write.
                h_chiudicaso.put("dt_conclusione", h_chiudicaso.get("dt_segnalazione"));
                h_chiudicaso.put("motivo",         "99");
                
                gestore_casi.chiudiCaso(dbc, h_chiudicaso);
                
              }
              //Rilettura per restituzione dati al chiamante
              return dbret;
              
          }
          else
          {
              return null;
          }
          
        }
        catch(CariException e)
        {
        	
        	// Caught apart from other exceptions only for its own log text; both paths rethrow the
        	// exception unchanged.
        	System.out.println("==== GestSegnalazione.insert(): eccezione in NOTIFICA EVENTO =[" + e + 
        			"] =====");
        	throw e;
        	
        }
        catch(Exception e)
        {
        	
        	System.out.println("==== GestSegnalazione.insert(): eccezione=[" + e + 
        			"] =====");
        	throw e;
        	
      }

    }
    
    //UPDATE
    public ISASRecord update(ISASConnection dbc, Hashtable h)
      throws Exception,CariException
    {
        printError("update -- " + h.toString());
        
        String cartella = null;
        String data     = null;
        String id_caso  = null;
        ISASRecord dbr  = null;
        try
        {      
          // Checks that n_cartella, pr_data and id_caso are present before any read; a missing one
          // throws with its own log message.
          cartella = h.get("n_cartella").toString();
          data     = dbc.formatDbDate(h.get("pr_data").toString());
          id_caso  = h.get("id_caso").toString();
        }
        catch(Exception e)
        {
          System.out.println("==== GestSegnalazione.update(): manca chiave primaria === eccezione=["+e+"] =====");
          throw e;
        }
        try
        {
          dbr  = queryKey(dbc,h);
          
          // The row is rewritten only when update_segnalazione equals "S". Otherwise the record as
          // read is returned unchanged, and it is null when no row matches.
          if((dbr != null) && h.containsKey("update_segnalazione") && h.get("update_segnalazione").equals("S"))
          {
              Enumeration e_h    = h.keys();
              Enumeration e_dbr  = dbr.getHashtable().keys();
                     
              // inserisco i nuovi dati che vengono dall'esterno...
              while(e_h.hasMoreElements())
              {
                  String chiave = e_h.nextElement().toString();                      
                  dbr.put(chiave,h.get(chiave));
              }
                  
              // mantengo tutti i dati che non sono passati dall'esterno...
              while(e_dbr.hasMoreElements())
              {
                  String chiave = e_dbr.nextElement().toString();
                  if(! h.containsKey(chiave))
                  {
                      dbr.put(chiave,dbr.get(chiave));
                  }
              }
          
              dbc.writeRecord(dbr);
            
              //Rilettura per restituzione dati al chiamante     
                                                    
              dbr  = queryKey(dbc,h);
              
                                               
              // The decoded descriptions of stato_civile and titolo_studio are added only to the
              // returned record, after the write, so they are never stored.
              if(dbr != null)
              {
                  dbr.put("descrizione_staciv", ISASUtil.getDecode(dbc, "staciv", "cd_civ", "" + dbr.get("stato_civile"), "desciv"));                
                  dbr.put("descrizione_titstu", ISASUtil.getDecode(dbc, "titstu", "codice_ts", "" + dbr.get("titolo_studio"), "descriz_ts"));
              }
                
              printError("DBR (update) riletto dopo scrittura="+dbr.getHashtable().toString());
               
          }     
        
          return dbr;
        
        }
        catch(CariException e)
        {
        	
        	System.out.println("==== GestSegnalazione.update(): eccezione in NOTIFICA EVENTO =[" + e + 
        			"] =====");
        	throw e;
        	
        }
        catch(DBRecordChangedException e)
        {
          // DBRecordChangedException and ISASPermissionDeniedException get the same log line as
          // any other exception and are rethrown as they are.
          System.out.println("==== GestSegnalazione.update(): eccezione=[" + e + 
                             "] =====");
          throw e;
        }
        catch(ISASPermissionDeniedException e)
        {
          System.out.println("==== GestSegnalazione.update(): eccezione=[" + e + 
                             "] =====");
          throw e;
        }        
        catch(Exception e)
        {
          System.out.println("==== GestSegnalazione.update(): eccezione=[" + e + 
                             "] =====");
          throw e;
        }
    }

   
    //DELETE
    public void delete(ISASConnection dbc, Hashtable h)
      throws Exception
    {
      printError("delete");

      try
      {
        
        // Deletes at most the one row found by queryKey; with no match it does nothing and throws
        // nothing.
        ISASRecord dbr = queryKey(dbc,h);
        if(dbr != null)
        {
          dbc.deleteRecord(dbr);
        }
      }
      catch(DBRecordChangedException e)
      {
        System.out.println("==== GestSegnalazione.delete(): eccezione=[" + e + 
                             "] =====");
          throw e;
      }
      catch(ISASPermissionDeniedException e)
      {
        System.out.println("==== GestSegnalazione.delete(): eccezione=[" + e + 
                             "] =====");
        throw e;
      }        
      catch(Exception e)
      {
        System.out.println("==== GestSegnalazione.delete(): eccezione=[" + e + 
                             "] =====");
        throw e;
      }
    }
    
    /**
     * Returns false when ADRSA_UBIC is missing, blank or not positive (leggiAdRsaUbic gives -1
     * when it is unset). Otherwise ubicazione_segnalazione decides.
     */
    public boolean isSegnalDaGestire(ISASConnection dbc, int chiamante) throws Exception
    {
        printError("isSegnalDaGestire: chiamante="+chiamante);
        try
        {
            int ubicazione = leggiAdRsaUbic(dbc);
            if(ubicazione <= 0)
            {
                return false;
            }
            return ubicazione_segnalazione(ubicazione, chiamante);
        }
        catch(ISASPermissionDeniedException e)
        {
          System.out.println("==== GestSegnalazione.isSegnalDaGestire(): eccezione=[" + e + 
                             "] =====");
          throw e;
        }        
        catch(Exception e)
        {
          System.out.println("==== GestSegnalazione.isSegnalDaGestire(): eccezione=[" + e + 
                             "] =====");
          throw e;
        }
    }
    
    /**
     * Location 1 is true for any caller, and location 3 is true only for caller 0. Any other
     * location is false; for example ubic 3 with chiam 2 returns false.
     */
    private boolean ubicazione_segnalazione(int ubic, int chiam)
    {
        switch(ubic)
        {
            case 1:
                return true;
            case 3:
                if(chiam == 0)
                {
                    return true;
                }
                else
                {
                    return false;
                }
        }
        return false;
    }
    
    private void printError(String msg)
    {
      if(mydebug)
      {
        System.out.println("GestSegnalazione: " + msg);
      }
    }
    
    /**
     * Only this variant applies settaDatiDefault first, so the San and Soc variants set nothing
     * but tipo_caso and esito1lettura.
     */
    public void settaDatiDefaultUVM(ISASConnection dbc, java.util.Hashtable dati) throws Exception
    {
        printError(" settaDatiDefaultUVM() - H iniziale == " + dati.toString());
        
        settaDatiDefault(dbc,dati);
        
        dati.put("tipo_caso",new Integer(GestCasi.CASO_UVM)); 
        dati.put("esito1lettura", new Integer(ESITO_UVM));
        
        printError(" settaDatiDefaultUVM() - H modificata == " + dati.toString());
        
    }
    
    public void settaDatiDefaultSoc(ISASConnection dbc, java.util.Hashtable dati) throws Exception
    {
        printError(" settaDatiDefaultSoc() - H iniziale == " + dati.toString());
        
        dati.put("tipo_caso",new Integer(GestCasi.CASO_SOC));        
        dati.put("esito1lettura", new Integer(ESITO_SOCIALE));
        
        printError(" settaDatiDefaultSoc() - H modificata == " + dati.toString());
    }
    
    public void settaDatiDefaultSan(ISASConnection dbc, java.util.Hashtable dati) throws Exception
    {
        printError(" settaDatiDefaultSan() - H iniziale == " + dati.toString());
        
        dati.put("tipo_caso",new Integer(GestCasi.CASO_SAN));
        dati.put("esito1lettura", new Integer(ESITO_SANITARIO));
    
        printError(" settaDatiDefaultSan() - H modificata == " + dati.toString());
    }
    
    /**
     * Overwrites these keys unconditionally, replacing any caller values. oper_auto is cast to
     * String, so a value of another type throws ClassCastException.
     */
    public void settaDatiDefault(ISASConnection dbc, java.util.Hashtable dati) throws Exception
    {        
        dati.put("motivo",      new Integer(0));
        dati.put("titolo_studio", "0");
        dati.put("stato_civile",  "0");
        dati.put("badante",        "N");
        dati.put("tipo_segnalazione",  "1");
        dati.put("richiedente",    "9");
        dati.put("zona_segnalazione", geZonaOper(dbc,(String)dati.get("oper_auto")));        
    }
    
    public void seleziona_tabella(ISASConnection dbc) throws Exception
    {
        try
        {
            
            // A value of zero or less, including -1 when ADRSA_UBIC is unset, falls back to the
            // Toscana table.
            int ubic = leggiAdRsaUbic(dbc);
    
            if(ubic > 0)
            {
                switch(ubic)
                {
                    case 1:
                        tabella = TABELLA_TOSCANA;
                        break;
                    case 3:
                        tabella = TABELLA_PIEMONTE;
                        break;
                }
            }            
            else
            {
                tabella = TABELLA_TOSCANA;
            }
        }
        catch(ISASPermissionDeniedException e)
        {
          System.out.println("==== GestSegnalazione.seleziona_tabella(): eccezione=[" + e + 
                             "] =====");
          throw e;
        }        
        catch(Exception e)
        {
          System.out.println("==== GestSegnalazione.seleziona_tabella(): eccezione=[" + e + 
                             "] =====");
          throw e;
        }
    }
    
    /**
     * Returns -1 when the conf row is absent or conf_txt is null or blank. Non-blank text that is
     * not an integer throws NumberFormatException, which is logged and rethrown.
     */
    public int leggiAdRsaUbic(ISASConnection dbc) throws Exception
    {
        
        int ubic = -1;
        
        try
        {
            
            String mysel = "SELECT conf_txt "+
                           "FROM conf "+
                           "WHERE conf_key = 'ADRSA_UBIC'";
            ISASRecord dbr = dbc.readRecord(mysel);
            if (dbr != null && !(dbr.get("conf_txt") == null || dbr.get("conf_txt").toString().trim().equals("")))
            {
                ubic = Integer.parseInt(dbr.get("conf_txt").toString());
            }
        }
        catch(Exception e1)
        {
          System.out.println("==== GestSegnalazione.leggiAdRsaUbic(): eccezione=[" + e1 + 
                             "] =====");
          throw e1;
        }
        return ubic;
    }
    
    /**
     * Returns "1" when codOper is null or blank, when no operator row exists, or when its cod_zona
     * is blank. Single quotes in codOper are doubled inside the SQL literal, and the query runs
     * only for a non-blank code.
     */
    private String geZonaOper(ISASConnection dbc,String codOper) throws Exception
    {
    
        String retZona = "1";
        
        try
        {
        
            String sel = "SELECT * "+
            "FROM operatori "+
            "WHERE codice = '"+(codOper == null ? null : codOper.replace("'", "''"))+"'";
            if (!(codOper == null || codOper.trim().equals("")))
            {
                ISASRecord dbr = dbc.readRecord(sel);
                if (dbr != null && !(dbr.get("cod_zona") == null || dbr.get("cod_zona").toString().trim().equals("")))
                {
                    retZona = dbr.get("cod_zona").toString();
                }
            }
        }
        catch(Exception e1)
        {
          System.out.println("==== GestSegnalazione.geZonaOper(): eccezione=[" + e1 + 
               "] =====");
          throw e1;
        }
        return retZona;
    }

}
