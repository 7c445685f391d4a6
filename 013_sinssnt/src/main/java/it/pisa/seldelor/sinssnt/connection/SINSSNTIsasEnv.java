package it.pisa.seldelor.sinssnt.connection;

import it.pisa.seldelor.X509.getX509Certificate;
import it.pisa.seldelor.gprs2.GestoreId;
import it.pisa.seldelor.gprs2.generatore;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.profile2.myLogin;

import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Ambiente ISAS dell'applicazione: il componente che il router esporta con exportIsasEnv e che
 * GPIsasServlet chiama per la pagina di avvio e il login del client.
 * Le impostazioni ISAS (ISASPROP) sono quelle statiche di SINSSNTConnectionEJB, comuni a tutti i
 * componenti dell'applicazione. I ticket cid sono i file .cid di gprs2.GestoreId; il cookie che
 * startConnection* mette nella pagina vale per un solo loginCookie.
 */
public class SINSSNTIsasEnv extends SINSSNTConnectionEJB {

   /** Cookie rilasciati e non ancora usati: cookie, credenziali (myLogin) */
   private static final Hashtable cookies = new Hashtable();

   public void webIsasSetup(String dsn, String user, String pass, String type, String driver, String connection) {
       IsasSetup(dsn, user, pass, type, driver, connection);
   }

   public void ejbIsasSetup(String dsn, String user, String pass, String type) {
       IsasSetup(dsn, user, pass, type);
   }

   /** Utente e password del ticket cid nella cartella path; il ticket viene cancellato. */
   public String[] lookupWithCid(String cid, String path) throws Exception {
       return GestoreId.prendiID(path, cid);
   }

   /**
    * Come lookupWithCid; params sono CLASS_ID_FACTORY e i PARAM_ID_FACTORY_n di web.xml: il
    * primo parametro e' la cartella dei ticket.
    */
   public String[] lookupWithCidVector(String cid, Vector params) throws Exception {
       return lookupWithCid(cid, (String) params.elementAt(1));
   }

   /** Verifica le credenziali e restituisce il cookie per loginCookie. */
   public String startConnectionWithLogin(myLogin l) throws Exception {
       logout_nothrow("startConnectionWithLogin", logIn(l));
       String cookie = "" + l.getUser().charAt(0) + generatore.getInstance().next();
       cookies.put(cookie, l);
       return cookie;
   }

   /** Come startConnectionWithLogin, se l'utente non e' gia' collegato da un altro indirizzo. */
   public String startConnectionWithLoginAddr(myLogin l, String addr) throws Exception {
       if (!unlcont.push(l.getUser(), addr))
           throw new Exception("L'utente " + l.getUser() + " e' gia' collegato da un'altra postazione");
       return startConnectionWithLogin(l);
   }

   /** L'utente del certificato, dal codice fiscale nel suo CN. */
   public String startConnectionWithCert(X509Certificate cert) throws Exception {
       return startConnectionWithString(getX509Certificate.prendiCN(cert.toString()));
   }

   /** L'utente il cui dn (isas_user_dn) e' cf. */
   public String startConnectionWithString(String cf) throws Exception {
       ISASEnv env = createISASEnv(ISASPROP);
       try {
           Hashtable h = env.getHashtableUser(appName, cf);
           myLogin l = new myLogin();
           l.put((String) h.get("user"), (String) h.get("password"));
           return startConnectionWithLogin(l);
       } finally {
           env.close();
       }
   }

   public ISASUser login(myLogin l) throws Exception {
       ISASConnection dbc = logIn(l);
       try {
           return dbc.getUserProfile();
       } finally {
           logout_nothrow("login", dbc);
       }
   }

   /** L'utente (ISASUser) e le credenziali (myLogin) del cookie di startConnection*. */
   public Vector loginCookie(String cookie) throws Exception {
       myLogin l = (myLogin) cookies.remove(cookie);
       if (l == null)
           throw new Exception("Cookie di accesso non valido: " + cookie);
       Vector v = new Vector();
       v.add(login(l));
       v.add(l);
       return v;
   }
}
