package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBConnectionEnterprise;
import it.pisa.seldelor.dbinterf2.DBCursor;
import it.pisa.seldelor.dbinterf2.DBCursorLock;
import it.pisa.seldelor.dbinterf2.DBMissingDriverException;
import it.pisa.seldelor.dbinterf2.DBMissingNameException;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.password.encodeManager;

import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ISASUtility
 *
 * Classe che contiene alcune funzionalita' limitate per gestione utenti
 * quali:
 *  <ul>
 *  <li>cloneUser => duplica le registrazioni di un utente in un altro/
 *  <li>resetPassword => resetta la password scadendola.
 *  </ul>
 *
 * Questa classe estende le funzionalita' di ISASConf
 *
 */

public class ISASUtility extends ISASConf {

    // Connessione al database
    protected DBConnection conn;

    // Mesi di cui viene arretrato last_login per disattivare un utente
    private static final int mesivalpiu = 7;

    /**
     * Costruttore
     */
    public ISASUtility() {
        conn = null;
    }

    /**
     * Inizializza la classe
     *
     * @param ip The holder of Property
     * @param dsnSuffix The standard database data source name
     *
     * @exception DBMissingDriverException Driver not supported
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Driver not supported
     *
     * @see ISASProperties
     */
    public void init(ISASProperties ip, String dsnSuffix) throws DBMissingDriverException,
                                      DBMissingNameException,
                                      DBSQLException {
        String strConn = ip.getDbConnection();
        String driver = ip.getDbDriver();
        String dbType = ip.getDbType();
        if (strConn != null && !"".equals(strConn)
            && driver != null && !"".equals(driver)) {
                init(driver, strConn, dbType, new Integer(0));
        } else {
            if (dbType != null && !"".equals(dbType))
                init(ip.getDsnPrefix() + dsnSuffix, ip.getDbUser(), ip.getDbPassword(), ip.getDbType());
            else
                init(ip.getDsnPrefix() + dsnSuffix, ip.getDbUser(), ip.getDbPassword());
        }

    }

    /**
     * Apertura base dati.
     * In questo caso l'apertura e' sulla base dati standard dei metadati ISAS
     *
     *
     * @exception DBMissingDriverException Driver not supported
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Driver not supported
     */
    public void init() throws DBMissingDriverException, DBMissingNameException, DBSQLException {
        DBConnectionEnterprise c = new DBConnectionEnterprise();
        c.init("ISAS", "GUEST", "GUEST", false);
        conn = c;
    }

    /**
     * Inizializzazione classe
     *
     * @param dsn DataSource Name dei metadati ISAS (ODBC)
     * @param isasu Username DSN metadati ISAS
     * @param isasp Password DSN metadati ISAS
     *
     * @exception DBMissingDriverException Driver non implementato
     * @exception DBMissingNameException Parametri mancanti
     * @exception DBSQLException Errori verso sottosistemi database
     */
    public void init(String dsn, String isasu, String isasp) throws DBMissingDriverException, DBMissingNameException, DBSQLException {
        DBConnectionEnterprise c = new DBConnectionEnterprise();
        c.init(dsn, isasu, isasp, false);
        conn = c;
    }

    /**
     * Inizializzazione classe con indicazione del tipo di database
     *
     * @param dsn DataSource Name dei metadati ISAS (ODBC)
     * @param isasu Username DSN metadati ISAS
     * @param isasp Password DSN metadati ISAS
     * @param dbType Tipo di database
     *
     * @exception DBMissingDriverException Driver non implementato
     * @exception DBMissingNameException Parametri mancanti
     * @exception DBSQLException Errori verso sottosistemi database
     */
    public void init(String dsn, String isasu, String isasp, String dbType) throws DBMissingDriverException, DBMissingNameException, DBSQLException {
        DBConnectionEnterprise c = new DBConnectionEnterprise();
        c.init(dsn, isasu, isasp, dbType, false);
        conn = c;
    }

    /**
     * Inizializzazione basata su driver JDBC
     *
     *
     * @exception DBMissingDriverException Driver non implementato
     * @exception DBMissingNameException Parametri mancanti
     * @exception DBSQLException Errori verso sottosistemi database
     */
    public void init(String driver, String connStr, String dbType, Integer dummy) throws DBMissingDriverException, DBMissingNameException, DBSQLException {
        DBConnection c = new DBConnection();
        c.init(driver, connStr, dbType, dummy, false);
        conn = c;
    }

    // I metodi gprsMyCypher() e applyCrypto() consentono di cifrare
    // la parola chiave; la classe di cifratura e' indicata dal valore
    // di configurazione CYPHER.

    /**
     * Metodo di cifratura dei dati
     *
     * @return La stringa cripata usando il calsso encodeManager,
     *         oppure la password originale in caso di errore
     *
     * @see encodeManager encodeManager
     */
    public String applyCrypto(String myCypher, String origPwd, String origUsr) {
        try {
            encodeManager em =  encodeManager.getRealClass(myCypher);
            return em.getEncoded(origPwd, origUsr);
        } catch (Throwable exx) {
            exx.printStackTrace();
            return origPwd;
        }
    }

    /**
     * Metodo che da' il nome della classe di cifratura
     */
    protected String gprsMyCypher(DBConnection conn) throws Exception {
        return ISASConf.getTxtValue(conn, "CYPHER");
    }



    /**
     * Chiusura connessione al database
     *
     * Una volta chiusa la classe non puo' essere piu' utilizzata nei suoi metodi.
     *
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBSQLException Errori verso sottosistemi database
     */
    public void close() throws DBMisuseException, DBSQLException {
        conn.close();
        conn = null;
    }

    // CARATTERI CRITICI PER TRANSFORMAME CON IL DBMS
    // (ogni carattere di maskChars viene sostituito da quello corrispondente di toChars)
    private String maskChars = "°àèéìòùÀÃÈÉÌÒÙç§£&<>Ø¨Ä";
    private String toChars   = ".aeeiouAaEEIOUc#.+....A";
    /**
     * Cambio password
     *
     * @param User Nome utente
     * @param oldPassword Vecchia password
     * @param newPassword Nuova password
     *
     * @exception ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASUserUnknowException Utente sconosciuto
     * @exception  ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASMisuseException Metodo chiamato su una connessione non attiva
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Errori verso sottosistemi database
     * @exception DBMissingDriverException Driver non implementato
     *
     */
    public void changePassword(String User,  String oldPassword, String newPassword)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {
        if (conn == null)
            throw new ISASMisuseException("Chiamato il metodo " +
                                         "changePassword() su una connessione non attiva");

        try {
            String s;

            conn.startTransaction();

            String cypher = gprsMyCypher(conn);
            if (cypher != null && !"".equals(cypher.trim())) {
                oldPassword = applyCrypto(cypher, oldPassword, User);
                newPassword = applyCrypto(cypher, newPassword, User);
            }

            PreparedStatement ps = conn.getConnection().prepareStatement(
                "SELECT isas_uid FROM isas_user WHERE isas_kuser=? AND isas_pwd=?");
            ps.setString(1, User);
            ps.setString(2, oldPassword);
            boolean trovato = ps.executeQuery().next();
            ps.close();
            if (!trovato)
                throw new ISASWrongPasswordException("Password errata");

            s="";
            // Aggiorno le registrazioni in ISAS_USER
            try {
                s = "UPDATE isas_user" +
                    " SET isas_pwd='" + escapeSql(newPassword) + "'" +
                    " WHERE isas_kuser='" + escapeSql(User) + "' AND isas_pwd='" + escapeSql(oldPassword) + "'";
                conn.execSQL(s);
            } catch (Exception ex) {
                throw new ISASUserUnknowException("Errore durante la modifica della password");
            }

            try {

                Date d = new Date();
                SimpleDateFormat local_dateFormat = new SimpleDateFormat ("yyyy-MM-dd");
                String oggi = local_dateFormat.format(d);
                s = "UPDATE isas_user" +
                    " SET pwd_last_change = " + conn.formatDbDate(oggi) +
                    " WHERE isas_kuser='" + escapeSql(User) + "' AND isas_pwd='" + escapeSql(newPassword) + "'";
                conn.execSQL(s);

            } catch (Exception ex) {
                LOG.error("ATTENZIONE: errore su pwd_last_change cambiando la password: " + ex);
            }

            conn.commitTransaction();

        } catch (Exception ex) {
            ex.printStackTrace();
            conn.rollbackTransaction();

            if (ex instanceof ISASWrongPasswordException)
                throw (ISASWrongPasswordException) ex;
            throw new ISASUserUnknowException("Errore in changePassword!");
        }
    }

    /**
     * Cambio descrizione
     *
     * @param User Nome utente
     * @param Password Password utente
     * @param desc Nuova descrizione
     *
     * @exception ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASUserUnknowException Utente sconosciuto
     * @exception  ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASMisuseException Metodo chiamato su una connessione non attiva
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Errori verso sottosistemi database
     * @exception DBMissingDriverException Driver non implementato
     *
     */
    public void changeDescrizione(String User,  String Password, String desc)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {
        if (conn == null)
            throw new ISASMisuseException("Chiamato il metodo " +
                                         "changeDescrizione() su una connessione non attiva");

            String s;
            s="";

            // Aggiorno le registrazioni in ISAS_USER
            try {
                s = "UPDATE isas_user" +
                    " SET isas_descr='" + duplicateChar(desc, "'") + "'" +
                    " WHERE isas_kuser='" + escapeSql(User) + "' AND isas_pwd='" + escapeSql(Password) + "'";
                conn.execSQL(s);
            } catch (Exception ex) {
                throw new ISASUserUnknowException("Errore durante la modifica della descrizione");
            }


    }

    /**
     * Scadenza password
     *
     * @param User Nome utente
     * @param Password Password utente
     *
     * @exception ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASUserUnknowException Utente sconosciuto
     * @exception  ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASMisuseException Metodo chiamato su una connessione non attiva
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Errori verso sottosistemi database
     * @exception DBMissingDriverException Driver non implementato
     *
     */
    public void resetPassword(String User,  String Password)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {
        if (conn == null)
            throw new ISASMisuseException("Chiamato il metodo " +
                                         "changeDescrizione() su una connessione non attiva");

            String s;
            s="";

            // Aggiorno le registrazioni in ISAS_USER
            try {
                s = "UPDATE isas_user" +
                    " SET pwd_last_change =" +
                    conn.formatDbDate("01/01/1000") +
                    " WHERE isas_kuser='" + escapeSql(User) +
                    "' AND isas_pwd='" + escapeSql(Password) + "'";
                conn.execSQL(s);
            } catch (Exception ex) {
                LOG.error("resetPassword(): errore aggiornando pwd_last_change per l'utente " + User + ": " + ex);
            }


    }

    /**
     * Copia utente total
     * Duplica un utente modificando anche user e pwd
     *
     * @param oldKuser Nome vecchio utente
     * @param newKuser Nome nuovo utente
     * @param kproc KPROC duplicazione registrazioni (se non a "" le registrazioni vengono replicate, altrimenti no).
     * @param isasDn ISAS DN
     * @param pwd la nuova password
     * @param nome il nuovo nome
     * @param cognome il nuovo cognome
     *
     * @exception ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASUserUnknowException Utente sconosciuto
     * @exception  ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASMisuseException Metodo chiamato su una connessione non attiva
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Errori verso sottosistemi database
     * @exception DBMissingDriverException Driver non implementato
     *
     */
    public void cloneUserTotal(String oldKuser,  String newKuser,  String kproc, String isasDn, String pwd, String nome, String cognome)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {

        if (conn == null)
            throw new ISASMisuseException("Chiamato il metodo " +
                                         "cloneUser() su una connessione non attiva");


        try {
            conn.startTransaction();
            boolean res=cloneUserNoTransaction(oldKuser, newKuser, kproc, isasDn);

            if(!res) {
              String s="";
              try {
                String cypher = gprsMyCypher(conn);
                if (cypher != null && !"".equals(cypher.trim())) {
                    pwd = applyCrypto(cypher, pwd, newKuser);
                }
              } catch (Exception xc) { xc.printStackTrace(); }

              try {
                  s = "UPDATE isas_user" +
                      " SET isas_pwd='" + escapeSql(pwd) + "'" +
                      " WHERE isas_kuser='" + escapeSql(newKuser) + "'";
                  conn.execSQL(s);
                } catch (Exception ex) {
                    throw new ISASUserUnknowException("Errore durante la modifica della password");
                }

                changeDescrizione(newKuser, pwd, cognome + " " + nome);

            }

            resetPassword(newKuser, pwd);
            conn.commitTransaction();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            conn.rollbackTransaction();

            throw new ISASUserUnknowException("Errore durante la copia dell'utente!");
        }

    }

    /**
     * Copia utente
     * Duplica un utente modificando solo i dati relativi all'utilizzatore
     *
     * @param oldKuser Nome vecchio utente
     * @param newKuser Nome nuovo utente
     * @param kproc KPROC duplicazione registrazioni (se non a "" le registrazioni vengono replicate, altrimenti no).
     *
     * @exception ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASUserUnknowException Utente sconosciuto
     * @exception  ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASMisuseException Metodo chiamato su una connessione non attiva
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Errori verso sottosistemi database
     * @exception DBMissingDriverException Driver non implementato
     *
     */
    public boolean cloneUser(String oldKuser,  String newKuser,  String kproc)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {
               return cloneUser(oldKuser, newKuser, kproc, null);
    }
    public boolean cloneUser(String oldKuser,  String newKuser,  String kproc, String isasDn)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {
        if (conn == null)
            throw new ISASMisuseException("Chiamato il metodo " +
                                         "cloneUser() su una connessione non attiva");

        try {
            conn.startTransaction();
            boolean res=cloneUserNoTransaction(oldKuser, newKuser, kproc, isasDn);
            conn.commitTransaction();
            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
            conn.rollbackTransaction();

            throw new ISASUserUnknowException("Errore durante la copia dell'utente!");
        }
    }

    /**
     * Copia utente. Non aperta transazione
     *
     *
     * @param oldKuser Nome vecchio utente
     * @param newKuser Nome nuovo utente
     * @param kproc KPROC duplicazione registrazioni (se non a "" le registrazioni vengono replicate, altrimenti no).
     * @param isasDn DN del certificato
     *
     * @return true se il nuovo utente era gia' registrato
     *
     * @exception ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASUserUnknowException Utente sconosciuto
     * @exception  ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASMisuseException Metodo chiamato su una connessione non attiva
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Errori verso sottosistemi database
     * @exception DBMissingDriverException Driver non implementato
     *
     */
    public boolean cloneUserNoTransaction(String oldKuser,  String newKuser,  String kproc, String isasDn)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {

        if (conn == null)
            throw new ISASMisuseException("Chiamato il metodo " +
                                         "cloneUser() su una connessione non attiva");
        String s = "";

        boolean registrato = false;
        DBCursor dbcur = null;

        try {
            DBRecord dbr;

            // incremento di uno l'isas_uid
            s="UPDATE chiavi_libere SET val_libero=val_libero+1 WHERE nome_chiave='ISAS_USER'";
            conn.execSQL(s);
            s="SELECT val_libero FROM chiavi_libere WHERE nome_chiave='ISAS_USER'";
            Integer old_uid = null;
            Integer new_uid = null;
            dbcur = conn.startCursor(s);
            while (dbcur.next()) {
                dbr = dbcur.getRecord();
                new_uid=(Integer)dbr.get("val_libero");
                new_uid=new Integer(new_uid.intValue()-1);
            }
            dbcur.close();
            // Registro l'utente in ISAS_USER
            s = new StringBuffer("SELECT isas_uid,isas_kuser,isas_pwd,isas_descr ").append("FROM isas_user WHERE isas_kuser='").append(escapeSql(oldKuser)).append("'").toString();
            dbcur = conn.startCursor(s);
            while (dbcur.next()) {
                dbr = dbcur.getRecord();

                old_uid=(Integer)dbr.get("isas_uid");
                String pwd = "XXXX";
                try {
                  String cypher = gprsMyCypher(conn);
                  if (cypher != null && !"".equals(cypher.trim())) {
                      pwd = applyCrypto(cypher, pwd, newKuser);
                  }
                } catch (Exception xc) { xc.printStackTrace(); }

                String descr = (String)dbr.get("isas_descr");

                // verifico che non esista gia' il nuovo utente
                s = "SELECT isas_uid,isas_kuser,isas_pwd,isas_descr " +
                    "FROM isas_user " +
                    "WHERE isas_kuser='" + escapeSql(newKuser) + "'";
                DBRecord dr = conn.readRecord(s);
                if (dr != null) {
                        new_uid=(Integer)dr.get("isas_uid");
                        registrato=true;
                } else {

                    DBRecord dbr1 = conn.newRecord("isas_user");
                    dbr1.put("isas_uid",new_uid);
                    dbr1.put("isas_kuser",newKuser.toString());
                    dbr1.put("isas_pwd",pwd);
                    dbr1.put("isas_descr",descr);
                    conn.writeRecord(dbr1);
                }
            }
            dbcur.close();

            // Ho verificato che non ci siano registrazioni : <nuovo uid,...>
            // posso continuare con
            //              la duplicazione dei gruppi
            //              la duplicazione delle registrazioni su isas_procuser
            //              la duplicazione delle registrazioni su isas_userprof


            //   <0>  Registrazione certificato certificato
            if( !registrato ) {
              if( isasDn == null || isasDn.compareTo("") == 0 )
                isasDn = ".";

              DBRecord dbr1 = conn.newRecord("isas_user_dn");
              dbr1.put("isas_uid",new_uid);
              dbr1.put("isas_dn",isasDn);
              conn.writeRecord(dbr1);
            }

            // <1> Recupero i gruppi associati all'utente iniziale
            s="SELECT isas_gid FROM isas_wgroup WHERE isas_uid=" + old_uid.toString();
            Integer gid = null;
            dbcur = conn.startCursor(s);
            while (dbcur.next()) {
                dbr = dbcur.getRecord();
                gid=(Integer)dbr.get("isas_gid");
                try {
                    DBRecord dbr1 = conn.newRecord("isas_wgroup");
                    dbr1.put("isas_uid",new_uid);
                    dbr1.put("isas_gid",gid);
                    conn.writeRecord(dbr1);
                } catch (Exception e) {
                    // gruppo esistente
                    LOG.error("cloneUserNoTransaction(): gruppo " + gid + " gia registrato in isas_wgroup per l'utente" + e);
                }
            }
            dbcur.close();

            // <2> recupero id numerico della procedura e per i profili mi basta controllare che lo user li abbia
            Integer pid = null;

            if (!kproc.equals("")) {
                s="SELECT isas_pid FROM isas_proc WHERE isas_kproc='" + escapeSql(kproc) + "'";
                dbcur = conn.startCursor(s);
                while (dbcur.next()) {
                    dbr = dbcur.getRecord();
                    pid=(Integer)dbr.get("isas_pid");
                   }
                dbcur.close();
            } else {
                return registrato;
            }



            // <3> recupero i gruppi per cui e' abilitato per la procedura
            s = "SELECT isas_gid,isas_umask FROM isas_procuser WHERE isas_uid=" + old_uid.toString() + " AND isas_pid=" + pid.toString();
            String umask = "";
            dbcur = conn.startCursor(s);
            while (dbcur.next()) {
                dbr = dbcur.getRecord();
                gid=(Integer)dbr.get("isas_gid");
                umask=(String)dbr.get("isas_umask");
               try {
                   DBRecord dbr1 = conn.newRecord("isas_procuser");
                   dbr1.put("isas_pid",pid);
                   dbr1.put("isas_uid",new_uid);
                   dbr1.put("isas_gid",gid);
                   dbr1.put("isas_umask",umask);
                   conn.writeRecord(dbr1);
               } catch( Exception e ) {
                 throw new ISASUserUnknowException("Utente gia registrato per la procedura!");
               }
            }
            dbcur.close();

            //<4> registro il profilo
            s="SELECT isas_profid FROM isas_userprof WHERE isas_uid=" + old_uid.toString() + " AND isas_pid=" + pid.toString();
            dbcur = conn.startCursor(s);
            Integer profid = null;

            while (dbcur.next()) {
                dbr = dbcur.getRecord();
                profid=(Integer)dbr.get("isas_profid");

                 DBRecord dbr1 = conn.newRecord("isas_userprof");
                 dbr1.put("isas_pid",pid);
                 dbr1.put("isas_uid",new_uid);
                 dbr1.put("isas_profid",profid);
                 conn.writeRecord(dbr1);
            }
            dbcur.close();


            return registrato;

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (dbcur != null)
                    dbcur.close();
            } catch (Exception ec) {}

            throw new ISASUserUnknowException("Errore durante la copia dell'utente!");
        }
    }

    /** Collega il valore di scadutoal meccanismo utilizzato per disabilitare l'accesso (transiente).
     */
    public void setScaduto(ISASUser iu, Integer val) {
      Hashtable funcs = iu.getFuncs();
      funcs.put("%$SCADUTO$%!", val);
    }


    /** Collega il valore di scadutoal meccanismo utilizzato per disabilitare l'accesso (transiente).
     */
    public Integer getScaduto(ISASUser iu) {
        Hashtable funcs = iu.getFuncs();
        return (Integer)funcs.get("%$SCADUTO$%!");
    }

    /**
     * Restituisce lo stato di prenotazione dell'utente
     * registrato tra le funzioni dell'utente.
     */
    public String getPrenotato(ISASUser iu) {
        Hashtable funcs = iu.getFuncs();
        return (String)funcs.get("%$PRENOTATO$%!");
    }


    /**
     * Disabilita un utente esistente
     *
     * Porta indietro di mesivalpiu mesi la data di last_login dell'utente
     * per la procedura indicata.
     * <br/><br/>
     * <b>Precondizioni</b>
     * <ul>
     * <li/>Parametri non null
     * <li/>Effettivamente esiste l'utente name
     * </ul>
     * <b>Postcondizioni</b>
     * <ul>
     * <li/>aggiorna isas_procuser.last_login
     * </ul>
     *
     * @param procId valore isas_kproc
     * @param name valore isas_kuser
     *
     * @return true se l'aggiornamento e' riuscito
     *
     * @exception ISASUserUnknowException valore non registrato per l'utente
     * @exception Exception errore fisico nell'update (in relazione a procId,name)
     */

    public boolean disattivaUtente(String procId,String name) throws ISASUserUnknowException, Exception {
      DBRecord dbr;
      Integer uid;
      Integer pid;


      dbr = conn.readRecord("SELECT isas_uid FROM isas_user WHERE isas_kuser='" + escapeSql(name) + "'");
      if (dbr != null) {
          uid=(Integer)dbr.get("isas_uid");
      } else
          throw new ISASUserUnknowException("L'utente '" + name + "' non e' registrato");

      try {
          conn.startTransaction();

          dbr = conn.readRecord("SELECT isas_pid FROM isas_proc WHERE isas_kproc='" + escapeSql(procId)+"'");

          if(dbr==null){
            throw new Exception("Errore leggendo la tabella isas_proc con isas_kproc="+procId);
          }else if(dbr.get("isas_pid")==null){
            throw new Exception("Il campo isas_proc.isas_pid risulta null per la procedura "+procId);
          }else{
            pid=(Integer)dbr.get("isas_pid");
          }

          try {

            Date attuale = new Date();
            GregorianCalendar attualeGreg = new GregorianCalendar();
            attualeGreg.setTime(attuale);
            attualeGreg.add(GregorianCalendar.MONTH, -mesivalpiu);


            SimpleDateFormat local_dateFormat = new SimpleDateFormat ("yyyy-MM-dd");
            String oggi = local_dateFormat.format(attualeGreg.getTime());
            String s = "UPDATE isas_procuser" +
                       " SET last_login = " + conn.formatDbDate(oggi) +
                       " WHERE isas_uid=" + uid + " and isas_pid=" + pid ;
            conn.execSQL(s);

          } catch (Exception ex) {
            LOG.error("disattivaUtente(): errore su last_login cambiando la data validita: " + ex);
            conn.rollbackTransaction();
            return false;
          }

          conn.commitTransaction();
          return true;
      } catch (Exception ex) {
          ex.printStackTrace();
          conn.rollbackTransaction();
          LOG.error("disattivaUtente(): errore durante la copia dell'utente!");
          return false;
      }
    }


    /**
     * Riattiva un utente impostando last_login alla data odierna
     * per la procedura indicata.
     */
     public boolean riattivaUtente(String procId,String name) throws ISASUserUnknowException, Exception {

        DBRecord dbr;
        Integer uid;
        Integer pid;

        dbr = conn.readRecord("SELECT isas_uid FROM isas_user WHERE isas_kuser='" + escapeSql(name) + "'");
        if (dbr != null) {
            uid=(Integer)dbr.get("isas_uid");
        } else
            throw new ISASUserUnknowException("L'utente '" + name + "' non e' registrato");

            dbr = conn.readRecord("SELECT isas_pid FROM isas_proc WHERE isas_kproc='" + escapeSql(procId)+"'");

            if(dbr==null){
              throw new Exception("Errore leggendo la tabella isas_proc con isas_kproc="+procId);
            }else if(dbr.get("isas_pid")==null){
              throw new Exception("Il campo isas_proc.isas_pid risulta null per la procedura "+procId);
            }else{
              pid=(Integer)dbr.get("isas_pid");
            }

        try {

            Date d = new Date();
            SimpleDateFormat local_dateFormat = new SimpleDateFormat ("yyyy-MM-dd");
            String oggi = local_dateFormat.format(d);

            String s = "UPDATE isas_procuser" +
                       " SET last_login = " + conn.formatDbDate(oggi) +
                       " WHERE isas_uid=" + uid + " and isas_pid=" + pid ;
            conn.execSQL(s);

            return true;
        } catch (Exception ex) {
            LOG.error("ATTENZIONE: errore su last_login cambiando la data validita: " + ex);
            return false;
        }
    }

    /**
     * Cancella un utente
     * Cancella un utente per chiave e per kproc
     *
     * @param Kuser Nome utente
     * @param kproc KPROC revoca registrazioni
     *
     * @exception ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASUserUnknowException Utente sconosciuto
     * @exception  ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASMisuseException Metodo chiamato su una connessione non attiva
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Errori verso sottosistemi database
     * @exception DBMissingDriverException Driver non implementato
     *
     */
  public void deleteUser(String Kuser, String kproc) throws ISASWrongPasswordException, ISASUserUnknowException,
               ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException
  {
    if (conn == null)
            throw new ISASMisuseException("Chiamato il metodo " +
                                         "deleteUser() su una connessione non attiva");
    DBRecord dbr;
    String s = "";

    try {
      // <1> prendo in esclusiva il record dell'utente
      conn.startTransaction();
      s = "SELECT * FROM isas_user WHERE isas_kuser='"+escapeSql(Kuser)+"'";
      DBRecord dbr1 = conn.readRecord(s);
      DBCursorLock iscuruser = conn.startCursorLock(s);

      Integer uid = (Integer)dbr1.get("isas_uid");
      Integer pid = null;
      // <2> recupero id numerico di kproc

      if (!kproc.equals("")) {
        s = "SELECT isas_pid FROM isas_proc WHERE isas_kproc='" + escapeSql(kproc) + "'";
        DBCursor dbcur = conn.startCursor(s);
        while (dbcur.next()) {
          dbr = dbcur.getRecord();
          pid=(Integer)dbr.get("isas_pid");
        }
        dbcur.close();


        // <3> Controllo registrazioni per una eventuale pulizia completa.
        DBCursorLock iscur;

        // <3.1> Cancello associazione ISAS_USERPROF
        s = "SELECT * FROM isas_userprof WHERE isas_uid="+uid+" AND isas_pid="+pid;
        iscur = conn.startCursorLock(s);
        while(iscur.next()) {
          iscur.delRecord();
        }
        iscur.close();

        // <3.2> Cancello associazione ISAS_PROCUSER
        int nrproc = 0;
        s = "SELECT * FROM isas_procuser WHERE isas_uid="+uid;
        iscur = conn.startCursorLock(s);
        while(iscur.next()) {
          dbr = iscur.getRecord();
          if( ((Integer)dbr.get("isas_pid")).intValue() == pid.intValue() )
            iscur.delRecord();
          nrproc ++;
        }
        iscur.close();

        if( nrproc <= 1 ) {
          // <3.2'> delete isas_user_dn
          s = "SELECT * FROM isas_user_dn WHERE isas_uid="+uid;
          dbr = conn.readRecord(s);
          if( dbr != null )
            conn.deleteRecord(dbr);

          // <3.3> cancella associazioni dei gruppi
          s = "SELECT * FROM isas_wgroup WHERE isas_uid="+uid;
          iscur = conn.startCursorLock(s);
          while(iscur.next()) {
            iscur.delRecord();
          }
          iscur.close();

          // <3.5> cancella l'utente
          while(iscuruser.next()) {
            iscuruser.delRecord();
          }
          iscuruser.close();

        } else {
          iscuruser.close();
        }
      } else {
        iscuruser.close();
      }
      conn.commitTransaction();
      return;

    } catch (Exception ex) {
      ex.printStackTrace();
      conn.rollbackTransaction();
      throw new ISASUserUnknowException("Errore durante la cancellazione dell'utente!");
    }
  }


    /**
     * Torna le procedure per le quali è possibile abilitare un utente e con una certa funzione
     *
     *
     * @param Kuser Identificativo dell'utente da clonare (richiede attenzione)
     * @param kfunc Funzione di entrata in ISAS_FUNC
     *
     *
     * @exception ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASUserUnknowException Utente sconosciuto
     * @exception  ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASMisuseException Metodo chiamato su una connessione non attiva
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Errori verso sottosistemi database
     * @exception DBMissingDriverException Driver non implementato
     *
     */
    public Vector getKProcCanDuplicate(String Kuser,  String kfunc)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {
      return getKProcCanDuplicate(Kuser, kfunc, null);
    }

    public Vector getKProcCanDuplicate(String Kuser,  String kfunc, String filterKProc)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {
      if (conn == null)
          throw new ISASMisuseException("Chiamato il metodo " +
                                       "getKProcCanDuplicate() su una connessione non attiva");

      String s = "";
      Vector ris = null;
      DBCursor dbcur = null;
      try {
          // <0> Recupero l'identificativo utente
          s = "SELECT * FROM isas_user WHERE isas_kuser='" + escapeSql(Kuser) + "'";
          DBRecord dbr1 = conn.readRecord(s);
          dbcur = conn.startCursor(s);
          Integer uid = (Integer)dbr1.get("isas_uid");
          dbcur.close();


          if (filterKProc == null) {
            filterKProc = "";
          } else {
            filterKProc = " AND isas_proc.isas_kproc like '"+escapeSql(filterKProc)+"'";
          }



          s = "SELECT distinct isas_proc.isas_kproc, isas_proc.isas_descr " +
                " FROM isas_procprof, isas_userprof, isas_proc" +
                " WHERE isas_procprof.isas_kfunc='" + escapeSql(kfunc) + "' AND isas_procprof.isas_profid=" +
                "isas_userprof.isas_profid" +
                " AND isas_procprof.isas_pid=isas_proc.isas_pid" +
                " AND isas_userprof.isas_uid="+uid + filterKProc;
          dbcur = conn.startCursor(s);


          ris = dbcur.getAllRecord();
          dbcur.close();



          s = "SELECT distinct isas_proc.isas_kproc, isas_proc.isas_descr "+
          " FROM isas_proc WHERE isas_proc.isas_uid=" + uid + filterKProc;
          dbcur = conn.startCursor(s);
          Vector other = dbcur.getAllRecord();
          dbcur.close();





          Hashtable presenti = new Hashtable();
          if( ris != null ) {
            // Non e' necessario fare il while e cursore diviso,
            // infatti non e' la registrazione fisica cio' che conta,
            // basta inizializzare gli oggetti
            for(int i=0; i<ris.size(); i++){

              DBRecord dbr = (DBRecord)ris.elementAt(i);

              presenti.put(dbr.get("isas_kproc"), "true");


              // Inizializzo l'oggetto ISASRecord
              ISASUserLite iul = new ISASUserLite(conn, (String)dbr.get("isas_kproc"), uid);
              ISASRecord ir = new ISASRecord(dbr, iul);
              ris.set(i, ir);
            }
          } else {
            LOG.debug("[DEBUG] ris è null");
          }

          if( other != null ) {
            for(int i=0; i<other.size(); i++){
              try {

                DBRecord dbr = (DBRecord)other.elementAt(i);

                // Aggiungo solo le procedure non ancora presenti
                if (presenti.get(dbr.get("isas_kproc")) == null) {
                  ISASUserLite iul = new ISASUserLite(conn, (String)dbr.get("isas_kproc"), uid);
                  ISASRecord ir = new ISASRecord(dbr, iul);
                  ris.add(ir);
                }
              } catch (Exception e) { LOG.error("getKProcCanDuplicate(): si è verificato un problema in getKProcCanDuplicate: "+e); }

            }
          }

          presenti.clear();

          presenti = null;
          return ris;

      } catch (Exception ex) {
        try{
          if (dbcur != null)
            dbcur.close();
          }catch(Exception e){}
          ex.printStackTrace();

          throw new ISASUserUnknowException("Errore durante la lettura delle procedure abilitate!");
      }
    }

    /**
     * Con il filtro torna le procedure per le quali è possibile abilitare un utente
     *
     *
     * @param Kuser Identificativo dell'utente da clonare (richiede attenzione)
     * @param kfunc Funzione di entrata in ISAS_FUNC
     * @param startWith Inizio testa (filtro) identificativo della procedura
     *
     *
     * @exception ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASUserUnknowException Utente sconosciuto
     * @exception  ISASWrongPasswordException Errore durante il cambio
     * @exception  ISASMisuseException Metodo chiamato su una connessione non attiva
     * @exception  DBMisuseException Metodo chiamato su una connessione non attiva
     * @exception DBMissingNameException Incomplete, null or emprty parameter
     * @exception DBSQLException Errori verso sottosistemi database
     * @exception DBMissingDriverException Driver non implementato
     *
     */
    public Vector getKProcCanDuplicateFiltered(String Kuser, String kfunc, String startWith)
        throws ISASWrongPasswordException, ISASUserUnknowException, ISASWrongPasswordException, ISASMisuseException,
               DBMisuseException, DBMissingNameException, DBSQLException, DBMissingDriverException {
      return getKProcCanDuplicate(Kuser, kfunc, startWith+"%");
    }

 // Raddoppia gli apici singoli per l'uso dentro un letterale SQL
 private String escapeSql(String v)
 {
    if (v == null)
        return null;
    return v.replace("'", "''");
 }

 // Sostituisce i caratteri critici e raddoppia ogni occorrenza di c
 private String duplicateChar(String s, String c)
 {
    if(s != null && c != null)
    {
        for(int i = 0; i < maskChars.length();i++) {
          s = s.replace(maskChars.charAt(i), toChars.charAt(i));
        }
      String mys = new String(s);
      int p = 0;
      while(true)
       {
          int q = mys.indexOf(c, p);
          if(q < 0)
              return mys;
          StringBuffer sb = new StringBuffer(mys);
          StringBuffer sb1 = sb.insert(q, c);
          mys = sb1.toString();
          p = q + c.length() + 1;
       }
    } else
 {
     return s;
 }
 }
}
