/*
 * Wraps the inherited login and connection logic in one lazily built instance that takes its ISAS
 * database settings from servlet init parameters and decides once whether passwords must be
 * encoded with a cipher. Credentials come from request parameters or an HTTP Basic header and
 * become a Hashtable keyed by HASH_USER and HASH_PWD, with the password optionally encoded by
 * applyCrypto. That table is checked by autenticate. After a successful check, setValidated copies
 * it into the HTTP session under the REMOTE_* keys, which getCredenzialiSession, refresh and
 * logout read back later. The static fields values, myCypher, applyCrypto and IPADDRESS are shared
 * by every caller.
 */
package it.pisa.seldelor.AsterLogin.bean;

import it.pisa.seldelor.AsterLogin.connection.ASTERConnectionEJB;
import it.pisa.seldelor.AsterLogin.util.DbCampiSingleton;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.logs.scriviLog;
import it.pisa.seldelor.password.encodeManager;
import it.pisa.seldelor.profile2.myLogin;

import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Authenticator extends ASTERConnectionEJB {
    static Authenticator myInstance = null;
    /**
     * The six init-parameter names, in the order initializeSuper hands their values to IsasSetup;
     * index 2 is the password, which buildAuthenticator masks when it logs.
     */
    static final String[] paramIsas = new String[] { "IsasDsn", "IsasUser", "IsasPassword", "IsasDbType", "IsasDbDriver", "IsasDbConnection" };
    /**
     * Maps each init-parameter name to its value and is rebuilt by the constructor; parameters
     * that were missing or empty have no entry, so value() returns null for them.
     */
    static Hashtable values;
    public static final String REMOTE_HASH = "REMOTE_HASH";
    public static final String REMOTE_USER_TOKEN = "REMOTE_USR";
    public static final String REMOTE_PWD_TOKEN = "REMOTE_PWD";
    public static final String REMOTE_DESCR_TOKEN = "REMOTE_DESCR";
    public static final String MUST_CHECK_VALIDITY = "MUST_CHECK_VALIDITY";
    public static final String NO_GPRS = "NO_GPRS";
    public static final String SKIP_EMAIL = "DONT_ASK_EMAIL";
    public static final String HASH_USER = "isas_kuser";
    public static final String HASH_PWD = "isas_pwd";
    public static final String HASH_DESC = "isas_descr";

    static String APPLY_CRYPTO = "APPLY_CRYPTO";
    /**
     * Set by the constructor: true only when myCypher ended up non-null and non-empty; while
     * false, applyCrypto(String, String) hands passwords back unchanged.
     */
    static boolean applyCrypto = false;
    static String myCypher = "";
    /**
     * When true, the constructor asks the database for the cipher, and that result replaces any
     * APPLY_CRYPTO init-parameter value.
     */
    static boolean mustAskToGprs = true;
    /**
     * Static, so one value serves every request; autenticate writes it into the credential table
     * as "ip_address" on each call.
     */
    static String IPADDRESS = "IPADDRESS";


    public static String getIPADDRESS() {
        return IPADDRESS;
    }

    public static void setIPADDRESS(String iPADDRESS) {
        IPADDRESS = iPADDRESS;
    }

    /**
     * A null user or response is refused here without reaching the superclass.
     */
    public boolean response(String user, String response) {
        if (user == null || response == null) return false;
        return super.response(user, response);
    }

    /**
     * Reached only through getInstance. The order matters: values must be filled before
     * initializeSuper reads it, and IsasSetup must run before the cipher lookup, which uses the
     * superclass's connCache and ISASPROP. With a null context, four fixed test values are used
     * instead, and positions 4 and 5 reach IsasSetup as null.
     */
    private Authenticator(ServletContext sc) throws Exception {
        scriviLog.scrivi("Sto creando un'istanza di Authenticator...", 1);
        values = new Hashtable();
        if (sc != null) {
            buildAuthenticator(sc);
        } else {
            scriviLog.scrivi("Sono in TEST:", 1);
            values.put(paramIsas[0], "");
            values.put(paramIsas[1], "db");
            values.put(paramIsas[2], "PASSWORD_PLACEHOLDER");
            values.put(paramIsas[3], "INFX");


        }
        this.initializeSuper();


        myCypher = (sc != null) ? sc.getInitParameter(APPLY_CRYPTO) : null;


        // The database lookup is skipped only when a context exists and NO_GPRS is set to a
        // non-empty value; for example, NO_GPRS set to an empty string still triggers the lookup.
        mustAskToGprs = (sc != null) ? ((sc.getInitParameter(NO_GPRS) == null) || ("".equals(sc.getInitParameter(NO_GPRS)))) : true;

        //cerco sul DB il cifrario in suo
        //possesso
        if (mustAskToGprs) {
            try {
                // If this throws, the error is logged and myCypher keeps the APPLY_CRYPTO value
                // read above.
                myCypher = gprsMyCypher(connCache, ISASPROP);

            }
            catch (Throwable ee) {
                scriviLog.scrivi("Errore reperendo il cifrario sul DB: " + ee, ee, 3);
            }
        }
        // An empty cipher name counts the same as none.
        applyCrypto = ((myCypher != null) && !("".equals(myCypher)));
        scriviLog.scrivi("applyCrypto: " + applyCrypto + ", '" + myCypher + "'", 1);
    }

    /**
     * Looks up the encoder by the cipher name and passes the user as the second argument. Any
     * failure, such as an unknown cipher name, falls back to the original password, so login goes
     * on with the plain value.
     */
    public String applyCrypto(String origPwd, String origUsr) {
        scriviLog.scrivi("applyCrypto( *" + (origPwd != null ? origPwd.length() : 0) + ", '" + origUsr + "'): '" + applyCrypto
                + "', '" + myCypher + "'", 0);
        try {
            if (!applyCrypto) return origPwd;
            encodeManager em = encodeManager.getRealClass(myCypher);
            return em.getEncoded(origPwd, origUsr);
        }
        catch (Throwable e) {
            return origPwd;
        }
    }

    private void initializeSuper() {
        // The indexes 0 to 5 follow the order of paramIsas.
        super.IsasSetup(value(0), value(1), value(2), value(3), value(4), value(5));
    }

    private void buildAuthenticator(ServletContext sc) {
        String v;
        for (int i = 0; i < paramIsas.length; i++) {
            v = sc.getInitParameter(paramIsas[i]);
            // Missing or empty parameters are only logged at level 2 and left out of values.
            if ((v != null) && !("".equals(v))) {
                scriviLog.scrivi("Authenticator buildAuthenticator -> " + paramIsas[i] + "='" + (i == 2 ? "***" : v) + "'", 0);
                values.put(paramIsas[i], v);
            } else {
                scriviLog.scrivi("Authenticator -> paramIsas[i]=" + v, 2);
            }
        }
        scriviLog.scrivi("Authenticator inizializzato (" + "" + ")", 1);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. The context from the
     * first successful call is kept, and later sc arguments are ignored. If the constructor
     * throws, myInstance stays null and the next call tries again.
     */
    public static synchronized Authenticator getInstance(ServletContext sc) throws Exception {
        if (myInstance == null) myInstance = new Authenticator(sc);
        return myInstance;
    }

    public void refresh(HttpServletRequest request) {
        // getCredenzialiSession never returns null, so this check really asks whether a user name
        // is stored in the session.
        myLogin cred = getCredenzialiSession(request);
        if (cred != null && cred.getUser() != null)
            unlcont.refresh(cred.getUser());
        else
            scriviLog.scrivi("Authenticator.refresh(): Mancano le credenziali in sessione!", 2);
    }

    public void logout(HttpServletRequest request) {

        myLogin cred = getCredenzialiSession(request);
        scriviLog.scrivi("cred=" + cred);
        if (cred != null && cred.getUser() != null) {
            scriviLog.scrivi("usr=" + cred.getUser());
            super.logOut(cred);
        } else
            scriviLog.scrivi("Authenticator.logout(): Mancano le credenziali in sessione!", 2);
    }

    /**
     * Returns true only when logInNuovo completes without throwing; any failure adds the exception
     * message to errMessages and returns false. The GUEST user is refused before any database
     * work. The caller's table is changed, because ip_address is added to it.
     */
    public boolean autenticate(Hashtable ml, Vector errMessages) {
        ISASConnection ic = null;
        scriviLog.scrivi("elena [Authenticator.autenticate] ml user =" + ml.get(this.HASH_USER));

        try {


            if ("GUEST".equals(ml.get(this.HASH_USER))) {
                scriviLog.scrivi("[Authenticator.atutenticate] Utente GUEST non ammesso!", 0);
                return false;
            }
            myLogin mll = new myLogin();
            // Each value is concatenated with "", so a missing entry is passed on as the text
            // "null" rather than as null.
            mll.put(ml.get(this.HASH_USER) + "", ml.get(this.HASH_PWD) + "");
            ml.put("ip_address", IPADDRESS);
            scriviLog.scrivi("elena [Authenticator.autenticate] ml user (dopo ip_address) =" + ml.get(this.HASH_USER));
            ic = super.logInNuovo(mll, ml, errMessages);
        } catch (Throwable e) {
            errMessages.add(e.getMessage());
            if (ml != null)
                scriviLog.scrivi("[Authenticator.atutenticate] Errore  su super.logIn('" + ml.get(this.HASH_USER) + "', '***'): " + e, 0);
            else
                scriviLog.scrivi("[Authenticator.atutenticate] Errore (s vale "+ml+"): "+e, 0);
            return false;
        } finally {
            try {
                // On the GUEST early return, ic is still null; the resulting exception is
                // swallowed here.
                ic.close();
            } catch (Throwable e) {
            }
            super.close(ic);
        }
        return true;
    }

    /**
     * Always returns null, whatever the input.
     */
    public String[] autenticateDn(String s, Vector errMessages) {
        return null;
    }

    /**
     * serverCN is only logged; the lookup runs without updating the expiry date.
     */
    public Hashtable prendiCredenzialiDaCn(String serverCN, String distinguishName, Vector errMessages) {
        scriviLog.scrivi("prendiCredenzialiDaCn serverCN= " + serverCN + " ,distinguishName =" + distinguishName, 0);
        boolean update_scadenza = false;
        return prendiCredenzialiDaCn(distinguishName, errMessages, update_scadenza);
    }
    /**
     * Returns the login record found for the distinguished name as a Hashtable, or null when none
     * is found or any error occurs.
     */
    public Hashtable prendiCredenzialiDaCn(String distinguishName, Vector errMessages,boolean update_scadenza) {
        try {
            scriviLog.scrivi("prendiCredenzialiDaCn distinguishName " + distinguishName, 0);

            if ((errMessages != null) && !errMessages.isEmpty()) scriviLog.scrivi("prendiCredenzialiDaCn errMessages size= " + errMessages.size(), 0);
            ISASRecord ml = getmyLoginFromDn(distinguishName, errMessages,update_scadenza);
            return (ml != null) ? ml.getHashtable() : null;
        }
        catch (Throwable e) {
            scriviLog.scrivi("Qualcosa di errato, ma forse va bene..." + e.getMessage(), e, 2);
            return null;
        }
    }

    public String[][] getApplicazioniUrl(HttpServletRequest r) {
        return getApplicazioniUrl(getCredenzialiSession(r));
    }

    /**
     * A null credential object, or any error from getList, is logged and gives null.
     */
    public String[][] getApplicazioniUrl(myLogin credenziali) {
        try {
            return super.getList(credenziali.getUser());
        }
        catch (Throwable e) {
            scriviLog.scrivi("Errore reperendo la lista delle applicazioni abilitate", e, 3);
        }
        return null;
    }

    public String getApplicazioneUrl(String isasKUser, String idApplicazione) {
        scriviLog.scrivi("getApplicazioneUrl isasKUser=" + isasKUser + " idApplicazione=" + idApplicazione, 0);

        try {
            return super.getUrlApplicazione(isasKUser, idApplicazione);
        }
        catch (Throwable e) {
            scriviLog.scrivi("Errore reperendo la lista delle applicazioni abilitate", e, 3);
        }
        return null;
    }

    /**
     * On any error this returns true, so a failed read counts as an expired procedure.
     */
    public boolean isProceduraScaduta(String proc, String user) {
        scriviLog.scrivi("isProceduraScaduta proc=" + proc + " user=" + user, 0);

        try {
            return super.isProceduraScaduta(proc, user);
        }
        catch (Throwable e) {
            scriviLog.scrivi("Errore reperendo la validit\u00e0 della procedura", e, 3);
        }
        return true;
    }

    /**
     * Returns false whenever the superclass throws.
     */
    public boolean rinnovaPwdDb(String user) {
        scriviLog.scrivi("rinnovaPwdDb User=" + user, 0);

        try {
            return super.rinnovaPwdDb(user);
        }
        catch (Throwable e) {
            scriviLog.scrivi("Errore rinnovando la pwd ", e, 3);
        }
        return false;

    }

    /**
     * The catch covers the case where values has not been created yet; a key that is simply absent
     * also gives null.
     */
    private String value(int i) {
        try {
            return (String) values.get(paramIsas[i]);
        }
        catch (NullPointerException e) {
            scriviLog.scrivi("Impossibile reperire paramIsas[i], i=" + i, e, 2);
            try {
                scriviLog.scrivi("paramIsas[" + i + "]=" + paramIsas[i], e, 2);
            }
            catch (Throwable e1) {}
            return null;
        }
    }

    /**
     * Clears the four credential attributes and the caller's token, but leaves MUST_CHECK_VALIDITY
     * in the session.
     */
    public static void unsetValidated(HttpServletRequest req, String token) {
        HttpSession s = req.getSession();
        s.removeAttribute(Authenticator.REMOTE_USER_TOKEN);
        s.removeAttribute(Authenticator.REMOTE_PWD_TOKEN);
        s.removeAttribute(Authenticator.REMOTE_DESCR_TOKEN);
        s.removeAttribute(Authenticator.REMOTE_HASH);
        s.removeAttribute(token);
    }

    /**
     * The whole table goes into both the session and the request. Each part is copied only when it
     * is non-null, so a table without a password leaves any earlier REMOTE_PWD_TOKEN in the
     * session. The token is set even when credenziali is null.
     */
    public void setValidated(HttpServletRequest req, String token, Hashtable credenziali, boolean must_check) {
        HttpSession s = req.getSession(); // lo creo se non c'è!
        if (credenziali != null) {
            scriviLog.scrivi("Authenticator.setValideted con credenziali non nulle..." + credenziali, 0);
            s.setAttribute(Authenticator.REMOTE_HASH, credenziali);
            req.setAttribute(Authenticator.REMOTE_HASH, credenziali);
            scriviLog.scrivi("Authenticator.setValideted hashtable", 0);
            if (credenziali.get(this.HASH_USER) != null) {
                s.setAttribute(Authenticator.REMOTE_USER_TOKEN, credenziali.get(this.HASH_USER));
                scriviLog.scrivi("Authenticator.setValideted user", 0);
            }
            if (credenziali.get(this.HASH_PWD) != null) {
                s.setAttribute(Authenticator.REMOTE_PWD_TOKEN, credenziali.get(this.HASH_PWD));
                scriviLog.scrivi("Authenticator.setValideted pwd", 0);
            }
            if (credenziali.get(this.HASH_DESC) != null) {
                s.setAttribute(Authenticator.REMOTE_DESCR_TOKEN, credenziali.get(this.HASH_DESC));
                scriviLog.scrivi("Authenticator.setValideted descrizione", 0);
            }
        }
        s.setAttribute(token, new Boolean(true));
        // The stored value is the key's own name; mustCheck only tests that an attribute is
        // present.
        if (must_check) s.setAttribute(Authenticator.MUST_CHECK_VALIDITY, Authenticator.MUST_CHECK_VALIDITY);
    }

    public void setValidated(HttpServletRequest req, String token, Hashtable credenziali) {
        setValidated(req, token, credenziali, true); // check sui dati di procedura per l'utente
    }

    /**
     * Unlike unsetValidated, this removes only the token and keeps the stored credentials.
     */
    public static void removeValidated(HttpServletRequest req, String token) {
        req.getSession().removeAttribute(token);
    }

    /**
     * getSession() creates a session if none exists, and the check is only for presence.
     */
    public static boolean isValidated(HttpServletRequest req, String token) {
        if (req.getSession().getAttribute(token) != null)
            return true;
        else
            return false;
    }

    public static boolean mustCheck(HttpServletRequest req) {
        if (req.getSession().getAttribute(Authenticator.MUST_CHECK_VALIDITY) != null)
            return true;
        else
            return false;
    }

    public static void setMustCheck(HttpServletRequest req) {
        // Stores "true" rather than the key's name; either value satisfies mustCheck.
        req.getSession().setAttribute(Authenticator.MUST_CHECK_VALIDITY, "true");
    }

    public Hashtable getCredenzialiHashtableSession(HttpServletRequest req) {
        return (Hashtable) req.getSession().getAttribute(REMOTE_HASH);
    }

    /**
     * Never returns null; user, password and description are null when the session holds none.
     */
    public myLogin getCredenzialiSession(HttpServletRequest req) {
        myLogin ris = new myLogin();
        ris.put((String) req.getSession().getAttribute(REMOTE_USER_TOKEN), (String) req.getSession().getAttribute(REMOTE_PWD_TOKEN), (String) req.getSession().getAttribute(REMOTE_DESCR_TOKEN));
        return ris;
    }

    /**
     * Decodes an "Authorization: Basic <base64>" header. A missing header or undecodable content
     * is caught, logged, and returns null.
     */
    public Hashtable getCredenzialiHttpBasicAuth(HttpServletRequest request) {


        // Only the parameter names are logged, and values are masked.
        Enumeration e = request.getParameterNames();
		/*
		 * elenco parametri request
		 */
        while (e.hasMoreElements()) {
            String req_text = (e.nextElement()) + "";
            String req_value = (request.getParameter(req_text)) + "";
            scriviLog.scrivi("elena getCredenzialiHttpBasicAuth req_text " + req_text + " con valore ***");

        }

        //da servlet
        String credenziali = null;
        try {
            // The MIME decoder skips characters outside the base64 alphabet, such as line breaks.
            // The decoded bytes are turned into text with the platform default charset.
            credenziali = new String(Base64.getMimeDecoder().decode(request.getHeader("authorization").substring("Basic ".length())));
        }
        catch (Throwable e1) {
            scriviLog.scrivi("BaseAutenticationFilter.doFilter():" + e1.getMessage());
        }
        if (credenziali == null) return null;
        StringTokenizer st = new StringTokenizer(credenziali, ":");
        String[] s = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens())
            s[i++] = st.nextToken();
        String name = null;
        String pwd = null;
        name = (s.length > 0) ? s[0] : null;
        // The password is everything after the first colon that follows the user name, so colons
        // inside the password survive; for "ann:a:b" the tokens are ann, a and b, the name is
        // "ann" and pwd is "a:b".
        pwd = (s.length > 1) ? credenziali.substring(credenziali.indexOf(s[0]) + s[0].length() + 1) : null;
        Hashtable ir = new Hashtable();
        ir.put(this.HASH_USER, name);
        // The password is encoded with the user name as the second argument, as in applyCrypto.
        ir.put(this.HASH_PWD, applyCrypto(pwd, name));
        return ir;
    }

    /**
     * u and p are the request parameter names to read. Uppercasing happens before encoding, so the
     * cipher receives the uppercased password. The result is null when both parameters are absent.
     */
    public Hashtable getCredenzialiRequest(HttpServletRequest request, String u, String p, boolean applyCryptoIfNecessary, boolean doUpperCase) {
        Hashtable credenziali = null;
        Enumeration e = request.getParameterNames();
		//elenco parametri request
		while(e.hasMoreElements()){
			String req_text=(e.nextElement())+"";
			// The value of the password parameter is masked in the log.
			String req_value=req_text.equals(p) ? "***" : (request.getParameter(req_text))+"";
			scriviLog.scrivi("ELENA getCredenzialiRequest  di Authenticator req_text "+req_text+" con valore "+req_value);
		}
        String user = request.getParameter(u);
        String pasw = request.getParameter(p);
        if (doUpperCase) {
            scriviLog.scrivi("getCredenzialiRequest: Applico l'uppercase", 1);
            if (user != null) user = user.toUpperCase();
            if (pasw != null) pasw = pasw.toUpperCase();
        }
        if (user != null || pasw != null) {
            credenziali = new Hashtable();
            credenziali.put(this.HASH_USER, user);
            if (applyCryptoIfNecessary)
                credenziali.put(this.HASH_PWD, applyCrypto(pasw, user));
            else
                credenziali.put(this.HASH_PWD, pasw);
        }
        return credenziali;
    }

    /**
     * By default the password is encoded and both values are uppercased.
     */
    public Hashtable getCredenzialiRequest(HttpServletRequest request, String u, String p) {
        return getCredenzialiRequest(request, u, p, true, true);
    }

    /**
     * Returns the connection cache's status, or null when no cache exists.
     */
    public Vector leggi() {
        if (connCache == null) return null;
        return connCache.status();
    }

    /**
     * Writes a static superclass field, so the new validity applies everywhere.
     */
    public void setProcMonthsValidity(int num) {
        ASTERConnectionEJB.VALIDITY_MONTHS_PROC = num;
        scriviLog.scrivi("Settato a " + num + " mesi la validita' delle procedure...", 1);
    }

    public void setPasswdMonthsValidity(int num) {
        ASTERConnectionEJB.mesirin = num;
        scriviLog.scrivi("Settato a " + num + " mesi la scadenza delle password...", 1);
    }

    public void save(Hashtable ht) throws Exception {
        super.save(ht);
    }

    public boolean setNewPassword(String user, String old, String new1, String new2, Vector errs) {
        return super.setNewPassword(user, old, new1, new2, errs);
    }

    public boolean isValidPassword(String user) {
        return super.isValidPassword(user);
    }

    /**
     * Logs in with a fixed account and loads the ISAS_USER and ISAS_NEWS metadata into the shared
     * DbCampiSingleton cache. Errors are only logged, and the finally block closes the connection,
     * swallowing errors if the login failed and conn is null.
     */
    public void loadDefaultMetadata() {
        ISASConnection conn = null;
        try {
            conn = super.gprsLogin(connCache, ISASPROP, "ISASADM", "GUEST", "GUEST");
            DbCampiSingleton db = DbCampiSingleton.getInstance();
            db.getCachedTable(conn, "ISAS_USER");
            db.getCachedTable(conn, "ISAS_NEWS");
        }
        catch (Throwable e) {
            scriviLog.scrivi("Errore caricando i metadati di default", e, 3);
        }
        finally {
            try {
                conn.close();
            }
            catch (Throwable e) {};
            super.close(conn);
        }
    }

    public void refreshMetadata() {
        ISASConnection conn = null;
        try {
            conn = super.gprsLogin(connCache, ISASPROP, "ISASADM", "GUEST", "GUEST");
            // Reloads the cached metadata over a fresh connection, with the same error and close
            // handling as loadDefaultMetadata.
            DbCampiSingleton.getInstance().refresh(conn);
        }
        catch (Throwable e) {
            scriviLog.scrivi("Errore aggiornando i metadati", e, 3);
        }
        finally {
            try {
                conn.close();
            }
            catch (Throwable e) {};
            super.close(conn);
        }
    }

    /**
     * Uses the value from ValuesFromDb first and falls back to the superclass when that value is
     * blank or its read fails. The result may still be null.
     */
    public String getScrittaAmbiente() {
        String toRet = "";
        try {
            toRet = ValuesFromDb.getInstance().getScrittaAmbiente();
        }
        catch (Throwable ed) {
            scriviLog.scrivi("Errore leggendo getScrittaAmbiente "+ed.getMessage(), ed, 3);
            toRet = null;
        }
        
        if ((toRet == null) || toRet.trim().equalsIgnoreCase("")) {
            try {
                toRet = super.getScrittaAmbienteEsecuzione();
            } catch (Exception e) {
                scriviLog.scrivi("Errore leggendo getScrittaAmbiente col super "+e.getMessage(), e, 3);
                toRet = null;
            }
        }
        return toRet;
    }

    public String getNewsNonScadute() {
        String ris = "";
        // Works only when the cached metadata shows ISAS_NEWS with an IDRECORD column; otherwise
        // the result is "".
        if (DbCampiSingleton.getInstance().exist("ISAS_NEWS", "IDRECORD")) {
            try {
                Vector v = ValuesFromDb.getInstance().getNewsDelGiorno();
                String sep = "";
                ISASRecord ir;
                for (int i = 0; i < v.size(); i++) {
                    ir = (ISASRecord) v.elementAt(i);
                    ris += sep + ir.get("descr");
                    // The separator goes only between items; for example, news "A" and "B" give
                    // "A<br /><hr /><br />B".
                    sep = "<br /><hr /><br />";
                }
                return ris;
            }
            catch (Throwable e) {
                scriviLog.scrivi("Errore leggendo le news del giorno " + e);
            }
        }
        // After an error, the text built so far is returned.
        return ris;

    }
    
    public void testDelete(String procId, String name, String password) {
        scriviLog.scrivi("testDelete(String procId='" + procId + "', " +
                         "String name='" + name + "', " +
                         "String password='***')");
        // Passes the password straight to the cache delete; only the log masks it.
        connCache.delete(procId, name, password);
    }

public boolean aggiornaDateScadUtenteProc(String user, String proc) {
    scriviLog.scrivi("AUTH aggiornaDateScadUtenteProc user=" + user + " proc=" + proc);
    return super.aggiornaDateScadUtenteProc(user, proc);
}


}
