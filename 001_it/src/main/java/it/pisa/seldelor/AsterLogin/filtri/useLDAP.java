/*
 * Checks a request's login against an LDAP directory when a server is configured and, if the check
 * passes, loads the application user identified by the code read from the directory. init copies
 * every setting from the servlet context parameters into static fields, so all instances share
 * them. doFilter skips requests when no server is set or the session is already validated.
 * Otherwise it gets the credentials from Authenticator, may filter or rewrite the username with a
 * regex, and calls getUserCFFromLDAP. That method either validates through ArezzoLDAP or binds
 * directly with JNDI and runs the group, expired and expiring password checks before searching the
 * code attribute. The result comes back as a hashtable with the keys cod_fisc, error and warning,
 * which doFilter turns into error messages or into a validated session before handing the request
 * down the chain.
 */
package it.pisa.seldelor.AsterLogin.filtri;

import it.seldelor.ldap.ArezzoLDAP;
import it.seldelor.ldap.CittadellaLDAP;
import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.AsterLogin.util.HttpUtil;
import it.pisa.seldelor.logs.scriviLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Filtro di autenticazione tramite LDAP: le credenziali fornite vengono
 * verificate sul server LDAP e, in caso di successo, il codice fiscale
 * letto da LDAP viene usato per recuperare l'utente sul db applicativo
 * di Aster-Login.
 */
public class useLDAP implements Filter {
    /**
     * Stored under the "error" key by getUserCFFromLDAP when the group check fails; doFilter shows
     * the text to the user as it is.
     */
    private final static String USER_NOT_IN_GROUP_ERROR = "Utente non appartenente al gruppo Aster";
    private final static String EXPIRED_PASSWORD = "Password scaduta";
    /**
     * Also works as a key: doFilter compares the "warning" value to this string with equals to
     * pick the expiring-password branch.
     */
    private final static String EXPIRING_PASSWORD = "La password sta per scadere. Si vuole aggiornarla adesso?";
    /**
     * Serves as both a session attribute name and the value that attribute must hold to suppress
     * the expiry warning. doFilter and isPasswordLdapInScadenza test the value; doFilter also
     * treats the attribute's mere presence as the signal to reuse the credentials saved in
     * session.
     */
    private final static String NO_WARN_EXP_PASS = "NO_WARN_EXP_PASS";
    /**
     * Has no default, so it must be set whenever LDAP_GROUP, LDAP_PWD_MAX_AGE or LDAP_PWD_CNG_DAYS
     * is set, because all three checks build their filter with it.
     */
    static String LDAP_CHECK_GROUP_FILTER_NAME = null; // attributo usato nel filtro
	// di ricerca per identificare l'account dell'utente in Ldap (usato per
	// l'eventuale controllo sul gruppo e sulla scadenza della password)
	Authenticator auth = null;
	
    /**
     * Name handed to Authenticator.isValidated and setValidated; unlike the two login tokens it
     * gets no default, so it is null when the parameter is missing.
     */
    static String VALIDATED_TOKEN;

    /**
     * Request parameter names read by Authenticator.getCredenzialiRequest; init falls back to
     * "user" and "pwd".
     */
    static String USR_TOKEN;

    static String PWD_TOKEN;
    
    /**
     * Passed as the JNDI provider URL in the generic mode and as the server to ArezzoLDAP; null or
     * blank turns the filter into a pass-through.
     */
    static String LDAP_SERVER = null;
    static String LDAP_USER = null;
    static String LDAP_PWD = null;
    static String LDAP_MY_BASE = null;
    /**
     * Only nullness is tested; any value, even an empty one, selects the ArezzoLDAP path and skips
     * every group and expiry check.
     */
    static String LDAP_AUTH_MODE = null; // se valorizzato, ---> usa xAREZZO!!!
    /**
     * Attribute matched against the escaped username in the code search.
     */
    static String LDAP_ATTRIBUTE_FOR_USER = "sAMAccountName";
    /**
     * The first value of this attribute on the matched entry becomes cod_fisc.
     */
    static String LDAP_ATTRIBUTE_FOR_CF = "description";
    /**
     * Appended after "@" to build the bind principal, so with the empty default the principal is
     * "username@".
     */
    static String LDAP_DOMAIN = "";
    /**
     * Base for the code search only; the group and expiry searches and ArezzoLDAP use
     * LDAP_MY_BASE.
     */
    static String LDAP_SEARCH_BASE = "";
    /**
     * Left empty, no pattern is compiled and every username is sent to LDAP.
     */
    static String LDAP_REGEXP_PATTERN = "";
    /**
     * Applied only when a pattern is also set; with pattern "\\." and replacement "", the username
     * "a.b" is sent as "ab".
     */
    static String LDAP_REGEXP_REPLACE = null;
    /**
     * Added when LDAP accepts the user but Authenticator finds no matching application user.
     */
    static String LDAP_ERROR_ONLY_ASTERLOGIN = "Errore in fase di login";
    /**
     * Any non-null value keeps the code's case; when null, doFilter uppercases it before the
     * application lookup.
     */
    static String LDAP_DO_NOT_UPPERCASE = null;
    /**
     * A non-null LDAP_GROUP turns on the group check, which looks for it among the values of
     * LDAP_ATTRIBUTE_GROUP on the user's entry.
     */
    static String LDAP_GROUP = null;
    static String LDAP_ATTRIBUTE_GROUP = null;
    /**
     * Name of the entry attribute holding the last password change, read by both expiry checks and
     * parsed as a long tick count.
     */
    static String LDAP_PWD_LAST_SET_ATTR = null;
    /**
     * Stored in session as LINK_RENEW_PASSWORD when the expiring warning is raised.
     */
    static String LDAP_PWD_CNG_LINK = null;
    /**
     * Whole days, parsed with Long.valueOf; non-null turns on the expiring warning.
     */
    static String LDAP_PWD_CNG_DAYS = null;
    /**
     * Name of the maximum-age attribute read from the LDAP_MY_BASE object; non-null turns on the
     * expired check.
     */
    static String LDAP_PWD_MAX_AGE = null; 
    
    /**
     * Compiled once in init from LDAP_REGEXP_PATTERN and used by doFilter both to match and to
     * rewrite usernames.
     */
    Pattern pattern = null;
    
    FilterConfig filterC;

    /**
     * Each setting is overwritten only when its parameter exists, so a missing parameter keeps the
     * static default or the value left by an earlier init. Because the fields are static, the last
     * instance to initialise sets them for all instances.
     */
    public void init(FilterConfig filterC) throws ServletException {
        try {            
            scriviLog.scrivi("useLDAP inizializzazione...", 1);
            this.filterC = filterC;
            ServletContext c = filterC.getServletContext();
            
            // token di validazione avvenuta
            VALIDATED_TOKEN = c.getInitParameter("VALIDATED_TOKEN");
            
            // campi login
            USR_TOKEN = c.getInitParameter("USR_TOKEN");
            if (USR_TOKEN == null)
                USR_TOKEN = "user";
            PWD_TOKEN = c.getInitParameter("PWD_TOKEN");
            if (PWD_TOKEN == null)
                PWD_TOKEN = "pwd";
            
            // host/ip del server LDAP
            if (c.getInitParameter("LDAP_SERVER") != null)
                LDAP_SERVER = c.getInitParameter("LDAP_SERVER");
            
            // se presente, usa il metodo di XAREZZO
            if (c.getInitParameter("LDAP_AUTH_MODE") != null)
                LDAP_AUTH_MODE = c.getInitParameter("LDAP_AUTH_MODE");
            
            // utente LDAP con privilegi di consultazione
            if (c.getInitParameter("LDAP_USER") != null)
                LDAP_USER = c.getInitParameter("LDAP_USER");
            
            // password utente LDAP con privilegi di consultazione
            if (c.getInitParameter("LDAP_PWD") != null)
                LDAP_PWD = c.getInitParameter("LDAP_PWD");
            
            // albero su cui cercare
            if (c.getInitParameter("LDAP_MY_BASE") != null)
                LDAP_MY_BASE = c.getInitParameter("LDAP_MY_BASE");
            
            // attributo nome utente
            if (c.getInitParameter("LDAP_ATTRIBUTE_FOR_USER") != null)
                LDAP_ATTRIBUTE_FOR_USER = c.getInitParameter("LDAP_ATTRIBUTE_FOR_USER");
            
            // attributo codice fiscale: il valore dell'attributo deve essere uguale al CF dell'utente!
            if (c.getInitParameter("LDAP_ATTRIBUTE_FOR_CF") != null)
                LDAP_ATTRIBUTE_FOR_CF = c.getInitParameter("LDAP_ATTRIBUTE_FOR_CF");
            
            // facoltativi; parti utili al Active Directory per ricerca
            if (c.getInitParameter("LDAP_DOMAIN") != null)
                LDAP_DOMAIN = c.getInitParameter("LDAP_DOMAIN");
            if (c.getInitParameter("LDAP_SEARCH_BASE") != null)
                LDAP_SEARCH_BASE = c.getInitParameter("LDAP_SEARCH_BASE");
            if (c.getInitParameter("LDAP_REGEXP_PATTERN") != null)
                LDAP_REGEXP_PATTERN = c.getInitParameter("LDAP_REGEXP_PATTERN");
            // Compiled right after the pattern parameter is read, so a bad expression stops init
            // before any later parameter is loaded.
            if (LDAP_REGEXP_PATTERN != null && !"".equals(LDAP_REGEXP_PATTERN))
                pattern = Pattern.compile(LDAP_REGEXP_PATTERN);
            if (c.getInitParameter("LDAP_REGEXP_REPLACE") != null)
                LDAP_REGEXP_REPLACE = c.getInitParameter("LDAP_REGEXP_REPLACE");
            if (c.getInitParameter("LDAP_ERROR_ONLY_ASTERLOGIN") != null)
                LDAP_ERROR_ONLY_ASTERLOGIN = c.getInitParameter("LDAP_ERROR_ONLY_ASTERLOGIN");
            if (c.getInitParameter("LDAP_DO_NOT_UPPERCASE") != null)
                LDAP_DO_NOT_UPPERCASE = c.getInitParameter("LDAP_DO_NOT_UPPERCASE");
            if (c.getInitParameter("LDAP_GROUP") != null)
                LDAP_GROUP = c.getInitParameter("LDAP_GROUP");
            if (c.getInitParameter("LDAP_ATTRIBUTE_GROUP") != null)
                LDAP_ATTRIBUTE_GROUP = c.getInitParameter("LDAP_ATTRIBUTE_GROUP");
            
            if ( c.getInitParameter( "LDAP_PWD_LAST_SET_ATTR" ) != null )
            	LDAP_PWD_LAST_SET_ATTR = c.getInitParameter( "LDAP_PWD_LAST_SET_ATTR" );
            
            if ( c.getInitParameter( "LDAP_PWD_CNG_LINK" ) != null )
            	LDAP_PWD_CNG_LINK = c.getInitParameter( "LDAP_PWD_CNG_LINK" );
            
            if ( c.getInitParameter( "LDAP_PWD_CNG_DAYS" ) != null )
            	LDAP_PWD_CNG_DAYS = c.getInitParameter( "LDAP_PWD_CNG_DAYS" );
            
            if ( c.getInitParameter( "LDAP_PWD_MAX_AGE" ) != null )
            	LDAP_PWD_MAX_AGE = c.getInitParameter( "LDAP_PWD_MAX_AGE" );
            
            if ( c.getInitParameter( "LDAP_CHECK_GROUP_FILTER_NAME" ) != null )
            	LDAP_CHECK_GROUP_FILTER_NAME = c.getInitParameter( "LDAP_CHECK_GROUP_FILTER_NAME" );
            
            scriviLog.scrivi(new StringBuffer("useLDAP LDAP_AUTH_MODE=")
                    .append(LDAP_AUTH_MODE).toString(), 1);
            scriviLog.scrivi("useLDAP e' stato inzializzato correttamente...", 1);
        }
        catch (Throwable e) {
            // An init error, such as an invalid LDAP_REGEXP_PATTERN, leaves the settings after it
            // unread, so the filter does not start rather than skip the group and expiry checks.
            scriviLog.scrivi("Errore in useLDAP.init(): " + e, e, 3);
            throw new ServletException("Errore in useLDAP.init(): " + e, e);
        }

    }

    public void doFilter(ServletRequest req, ServletResponse resp,
            FilterChain chain) throws IOException, ServletException {
        // Only logged; the filter carries on, and a later forward or redirect by another component
        // may then fail.
        if (resp.isCommitted())
        	scriviLog.scrivi("(useLDAP - 1) ATTENZIONE: il response è già committed!!", 2);
        
        try {
        	// Looked up on every request and kept in an instance field; if the lookup throws, auth
        	// keeps its earlier value, and a null auth makes the credential call below throw into
        	// the outer catch.
        	auth = Authenticator.getInstance(filterC.getServletContext());
		} catch (Throwable e) {
			scriviLog.scrivi("Errore istanziando Authenticator", e, 2);
		}
        
        scriviLog.scrivi("useLDAP.doFilter() START ", 1, true);
        // With no server configured the request passes untouched and nothing else in this method
        // runs.
        if (LDAP_SERVER == null || "".equals(LDAP_SERVER.trim())) {
            scriviLog.scrivi("useLDAP.doFilter() nessun server LDAP configurato; esce... ",
                    1, true);
            chain.doFilter(req, resp);
            return;
        }

        HttpServletRequest request = (HttpServletRequest) req;

		scriviLog.scrivi(new StringBuffer("Accesso da IP ")
				.append(request.getRemoteAddr()).toString(), 0, true);

		// A session already marked by setValidated skips the whole LDAP exchange.
		if (Authenticator.isValidated(request, VALIDATED_TOKEN)) {
			if (resp.isCommitted())
				scriviLog.scrivi("(useLDAP - 2) ATTENZIONE: il response è già committed!!", 2);
			chain.doFilter(req, resp);
			return;
		}

		try {
			// orig records how many messages existed, so setErrors at the end runs only if this
			// filter added one.
			Vector errMessages = HttpUtil.getErrors(request);
			int orig = errMessages.size();
			// Credentials come back keyed as isas_kuser and isas_pwd; when none are supplied the
			// table is null and, through useLDAP below, the request passes without any LDAP call.
			Hashtable credenziali = auth.getCredenzialiRequest(request,
					USR_TOKEN, PWD_TOKEN, false, false);
			if (credenziali == null) {
				scriviLog.scrivi("Nessuna credenziale fornita...",
						0);
			}
			// A username that the pattern does not match is not checked here and the request goes
			// on unvalidated and without errors.
			boolean useLDAP = credenziali != null && (pattern == null
					|| pattern.matcher(credenziali.get("isas_kuser").toString())
							.find());
			if (useLDAP) {
				// replaceAll rewrites every match, not just the first, before the name reaches the
				// bind principal and the search filter.
				if (pattern != null && LDAP_REGEXP_REPLACE != null) {
					String newStr = pattern.matcher(
							credenziali.get("isas_kuser").toString())
							.replaceAll(LDAP_REGEXP_REPLACE);
					credenziali.put("isas_kuser", newStr);
					scriviLog.scrivi(new StringBuffer(
							"Sto usando un pattern; la nuova credenziale da usare è '")
							.append(newStr).append("'").toString(),
							1);
				}
				// When the attribute is present at all, the submitted pair is replaced by the
				// username and password that getUserCFFromLDAP stored in session when it raised
				// the expiring warning, so a later request can finish the login without the form
				// fields.
				if (request.getSession().getAttribute(NO_WARN_EXP_PASS) != null) {
					credenziali.put("isas_kuser", request.getSession().getAttribute("isas_username").toString());
					credenziali.put("isas_pwd", request.getSession().getAttribute("isas_password").toString());
				}
				// In generic mode a failed bind yields an empty table, and in ArezzoLDAP mode a
				// rejected login does too, so both fall into the first branch below.
				Hashtable result = getUserCFFromLDAP(credenziali, request);
				String cod_fisc = (String) result.get("cod_fisc");
				// Branches in order: no code and no error means bad credentials; an error means a
				// failed group or expiry check; a code with an unsuppressed expiring warning stops
				// for the user's choice; otherwise the application user is loaded.
				if(cod_fisc == null && !result.containsKey("error")) { 
					scriviLog.scrivi(new StringBuffer(
							"Accesso non autorizzato ('").append(
							(credenziali != null ? credenziali
									.get("isas_kuser") : ""))
							.append("' , '****')").toString(),
							2);
					errMessages.add("Nome utente o password non validi");
				}
				else if(cod_fisc == null && result.containsKey("error"))
					errMessages.add(result.get("error").toString());
				else if( cod_fisc != null && result.containsKey("warning") 
						&& (result.get("warning").equals(EXPIRING_PASSWORD))
						&& (request.getSession().getAttribute(NO_WARN_EXP_PASS) == null 
								|| !request.getSession().getAttribute(NO_WARN_EXP_PASS).equals(NO_WARN_EXP_PASS))) {
					/*
					 * nel caso la password sia in scadenza, si 
					 * segnala il warning e si mette in sessione
					 * il link per il rinnovo della password.
					 */
					errMessages.add("WARNING_EXPIRING_PASSWORD");
					// The user is not validated in this branch; only the marker message and the
					// renewal link are left for the page.
					request.getSession().setAttribute("LINK_RENEW_PASSWORD", LDAP_PWD_CNG_LINK);
				}
				else {
					// prendiCredenzialiDaCn maps the directory code to an application user, adding
					// to errMessages itself and returning null when none exists.
					credenziali = auth.prendiCredenzialiDaCn(LDAP_DO_NOT_UPPERCASE == null ? cod_fisc.toUpperCase() : cod_fisc, errMessages, true);
					if (credenziali != null) {
						scriviLog.scrivi(new StringBuffer(
								"Accesso autorizzato ('").append(
								credenziali.get("isas_kuser")).append(
								"' , '****', '")
								.append(credenziali.get("isas_descr"))
								.append("')").toString(),
								0);
						// Marks the session so the next request takes the shortcut at the
						// isValidated test.
						auth.setValidated(request, VALIDATED_TOKEN, credenziali);
					} else {
						scriviLog.scrivi(
								new StringBuffer(
										"Accesso non autorizzato su db applicativo ('")
										.append(
												(credenziali != null ? credenziali
														.get("isas_kuser")
														: "")).append("' , '****')")
										.toString(), 2);
						errMessages.add(LDAP_ERROR_ONLY_ASTERLOGIN);
					}
					scriviLog.scrivi("useLDAP.doFilter() END - start CHAIN ",
							1, true);
				}

				// Writes the list back only when it grew, leaving earlier messages untouched
				// otherwise.
				if (errMessages.size() > orig)
					HttpUtil.setErrors(request, errMessages);

				if (resp.isCommitted())
					scriviLog
							.scrivi(
									"(useLDAP - 4) ATTENZIONE: il response è già committed!!",
									2);
			}
		} catch (Throwable e) {
			// Any failure, including a number parse error from the expiry checks, is only logged,
			// and the request continues unvalidated.
			scriviLog.scrivi("Exception in useLDAP.doFilter: " + e, e,
					3);
		}
		// Every path ends in chain.doFilter, once and outside the try, so an exception from the
		// rest of the chain reaches the caller. This filter never blocks a request; it either
		// marks it validated or records error messages.
		chain.doFilter(req, resp);
    }

    public void destroy() {
        scriviLog.scrivi("useLDAP.destroy() eseguito!", 1);
    }

    /**
     * Verifica le credenziali su LDAP, con il metodo xArezzo se
     * LDAP_AUTH_MODE e' valorizzato, altrimenti con la ricerca generica.
     * @param credenziali:
     *            hashtable di elementi
     * @return hashtable con l'eventuale cf ("cod_fisc") e gli eventuali
     *         "error"/"warning"; null se credenziali e' null
     */
    public Hashtable getUserCFFromLDAP(Hashtable credenziali, HttpServletRequest request) {
        // doFilter never passes null here, since its useLDAP test already requires credentials.
        if (credenziali != null) {
        	if (LDAP_AUTH_MODE == null)
        		return getUserCFFromLDAP(credenziali.get("isas_kuser"), credenziali.get("isas_pwd"), request);
            else {
                Hashtable ret = new Hashtable();
        		// The ArezzoLDAP path calls toString on both values and never produces an "error"
        		// or "warning" key.
        		String cod_fisc = getUserCFFromLDAP_xArezzo(credenziali.get("isas_kuser").toString(), credenziali.get("isas_pwd").toString());
                if(cod_fisc != null) 
                	ret.put("cod_fisc", cod_fisc);
                return ret;
            }
        } else return null;
    }
    
    private String getUserCFFromLDAP_xArezzo(String user, String pwd) {
        scriviLog.scrivi("getUserCFFromLDAP_xArezzo...", 1);
        ArezzoLDAP ldap = new ArezzoLDAP(LDAP_SERVER, LDAP_USER, LDAP_PWD,
                LDAP_MY_BASE);
        scriviLog.scrivi("ArezzoLDAP Istanziato...", 1);
        // On success the username itself is returned as the code, so in this mode the application
        // lookup uses the login name rather than a value read from the directory.
        if (ldap.convalidaUtente(user, pwd)) {
            scriviLog.scrivi("UTENTE VALIDO!", 1);
            return user;
        } else {
            scriviLog.scrivi("UTENTE NON VALIDO!", 1);
            return null;
        }
    }

    public void close(DirContext ctx) {
        try {
            // Accepts null so the finally block in getUserCFFromLDAP can call it even when the
            // bind failed; close errors are printed, not rethrown, so they cannot replace the
            // method's result.
            if (ctx != null) {
                ctx.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // escape dei caratteri speciali di un valore inserito in un filtro LDAP
    private static String escapeFilterValue(Object value) {
        // Each of the five special characters becomes a backslash and its two-digit hex code, so
        // "a*b" becomes "a\2ab" and matches a literal asterisk; a null value becomes the text
        // "null".
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
	
    /**
     * effettua la query alla base dati LDAP, valutando di volta in volta la
     * presenza o meno di uno username scritto in input. Verifica la presenza e
     * la correttezza di username/password.
     * 
     * @param username
     *            attuale stringa specificata come "user"
     * @param password
     *            attuale stringa per la password
     */
    public Hashtable getUserCFFromLDAP(Object username, Object password, HttpServletRequest request) {
        // The bind itself checks the password; after it, the group, expired and expiring checks
        // run in that order, and only then the search for the code attribute.
        Hashtable ret = new Hashtable();
        scriviLog.scrivi(new StringBuffer("getUserCFFromLDAP(Object username='").append(username)
        		.append("', Object password, lunga ").append(
        				(password != null ? password.toString().length() : 0)).append(")").toString(),
        				0);
        // With the default attribute and username "x(y", the filter is
        // "(&(objectClass=user)(sAMAccountName=x\28y))".
        String searchFilter = new StringBuffer("(&(objectClass=user)(")
        		.append(LDAP_ATTRIBUTE_FOR_USER).append("=")
                .append(escapeFilterValue(username)).append("))").toString();

        SearchControls searchCtls = new SearchControls();
        // Only the code attribute is requested, which keeps each search result small.
        String[] returnedAtts = { LDAP_ATTRIBUTE_FOR_CF };
        searchCtls.setReturningAttributes(returnedAtts);
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // With the empty default the search starts at the context named by the provider URL.
        String searchBase = LDAP_SEARCH_BASE;

        Hashtable environment = new Hashtable();
        environment.put(Context.INITIAL_CONTEXT_FACTORY,
                "com.sun.jndi.ldap.LdapCtxFactory");
        environment.put(Context.PROVIDER_URL,
                LDAP_SERVER);
        environment.put(Context.SECURITY_AUTHENTICATION, "simple");
        environment.put(Context.SECURITY_PRINCIPAL, new StringBuffer().append(
                username).append("@").append(LDAP_DOMAIN).toString());
        environment.put(Context.SECURITY_CREDENTIALS, password);

        // la password non viene scritta nel log
        Hashtable environmentLog = new Hashtable(environment);
        environmentLog.put(Context.SECURITY_CREDENTIALS, "****");
        scriviLog.scrivi(new StringBuffer("Ambiente passato a ldap: ").append(environmentLog).toString(),
        		0);
        
        // Checked before InitialLdapContext is built, so no bind is attempted with an empty
        // password; doFilter reports the empty table as invalid credentials.
        if (password == null || "".equals(password.toString()))
            return ret;
        LdapContext ctxGC = null;
        try {
            // Building the context performs the simple bind; a wrong password throws
            // NamingException, which is caught below and leaves ret empty.
            ctxGC = new InitialLdapContext(environment, null);
            // The first failed check returns with only "error" set and no code, which doFilter
            // shows as the message; a user outside the group is never checked for expiry.
            if(LDAP_GROUP != null && !checkGroupLdap(ctxGC, username.toString())) {
            	ret.put("error", USER_NOT_IN_GROUP_ERROR);
            	return ret;
            }
            if(LDAP_PWD_MAX_AGE != null && isPasswordLdapScaduta(ctxGC, username.toString())) {
            	ret.put("error", EXPIRED_PASSWORD);
            	return ret;                
            }
            // anche se non ho messaggi di errore,
            // controllo se la pwd e' in scadenza
            if(LDAP_PWD_CNG_DAYS != null && isPasswordLdapInScadenza(ctxGC, username.toString(), request)){
            	ret.put("warning", EXPIRING_PASSWORD);
            	request.getSession().setAttribute("isas_password", password);
            	request.getSession().setAttribute("isas_username", username);
            }
            NamingEnumeration answer = ctxGC.search(searchBase, searchFilter,
                    searchCtls);
            // If several entries match, the last one's value wins; if none matches, ret has no
            // code.
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();
                Attributes attrs = sr.getAttributes();
                if (attrs != null && attrs.get(LDAP_ATTRIBUTE_FOR_CF) != null) {
                    ret.put("cod_fisc", attrs.get(LDAP_ATTRIBUTE_FOR_CF).get().toString());
                }
            }
            return ret;
        } catch (NamingException e) {
        	scriviLog.scrivi("Errore in LDAP", e, 3);
        } finally {
            // Runs on every exit, including the early returns, so the bound context is always
            // closed.
            close(ctxGC);
        }
        return ret;
    }
    
	/**
	 * @param ctx Contesto LDAP con la query
	 * @param userid utente di cui verificare la scadenza della password
	 * @return true se la password scade entro LDAP_PWD_CNG_DAYS giorni e il
	 *         warning non e' stato disattivato in sessione
	 * @throws NamingException
	 */
	private boolean isPasswordLdapInScadenza(LdapContext ctx, String userid, HttpServletRequest request) throws NamingException {
		// Runs two searches with the user's own bound context: first the user's last-change value
		// under LDAP_MY_BASE, then the maximum age read from the base object itself. Both values
		// are in ticks, and dividing by ten million turns them into seconds to compare with
		// currentTimeMillis/1000.
		boolean ret = false;
        // If no entry or attribute is found these stay 0, and the computation runs with zero for
        // the missing value.
        String pwd_last_set = "0";  
        long unixTime_pwd_last_set = 0;
        long diff_WNT_UNIXTIME = new Long("11644473600").longValue();
        long pwdMaxAge = 0; 
        long unixTime_pwdMaxAge = 0;
        
		
		SearchControls searchCtls = new SearchControls();
		String[] returnedAtts = { LDAP_PWD_LAST_SET_ATTR };
		searchCtls.setReturningAttributes(returnedAtts);
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// la base della ricerca
		
		String searchFilter = new StringBuffer(
				"(&(objectClass=user)(").append(LDAP_CHECK_GROUP_FILTER_NAME).append("=").append(escapeFilterValue(userid)).append("))").toString();
		String searchBase = LDAP_MY_BASE;
		NamingEnumeration answer = ctx.search(searchBase, searchFilter,
				searchCtls);
		while (answer.hasMoreElements()) {
			SearchResult sr = (SearchResult) answer.next();
			Attributes attrs = sr.getAttributes();
			if (attrs != null) {
				pwd_last_set = CittadellaLDAP.GetAllAttrs.getValue( attrs, LDAP_PWD_LAST_SET_ATTR );
				// A non-numeric value throws NumberFormatException, which is not a NamingException
				// and so reaches doFilter's catch, after the finally block has closed the context.
				long pwd_last_set_l = Long.parseLong( pwd_last_set );
				// Subtracting diff_WNT_UNIXTIME moves the value onto the same Unix-seconds scale
				// as System.currentTimeMillis()/1000.
				unixTime_pwd_last_set = ( (pwd_last_set_l/10000000) - diff_WNT_UNIXTIME  ); 
			}
		}
		
		returnedAtts[0] = LDAP_PWD_MAX_AGE;
		searchCtls.setReturningAttributes(returnedAtts);
		// OBJECT_SCOPE with "(objectClass=*)" reads the attribute from the LDAP_MY_BASE entry
		// alone.
		searchCtls.setSearchScope(SearchControls.OBJECT_SCOPE);
		// la base della ricerca
		
		searchFilter = "(objectClass=*)";
		searchBase = LDAP_MY_BASE;
		answer = ctx.search(searchBase, searchFilter, searchCtls);
		while (answer.hasMoreElements()) {
			SearchResult sr = (SearchResult) answer.next();
			Attributes attrs = sr.getAttributes();
			if (attrs != null) {
					String max_age_pwd = CittadellaLDAP.GetAllAttrs.getValue( attrs, LDAP_PWD_MAX_AGE );
					pwdMaxAge = Long.parseLong( max_age_pwd );
					unixTime_pwdMaxAge = -(pwdMaxAge/10000000); 
			}
		}
		
		// la data di scadenza e' la data dell'ultimo cambio piu' MaxPwdAge;
		// MaxPwdAge e' negativo, per questo sopra viene cambiato di segno.
		// I tempi sono in secondi
		long seconds_to_expiration = (unixTime_pwd_last_set + unixTime_pwdMaxAge - (System.currentTimeMillis()/1000));
		// With 15 days this gives 15*60*60*24 = 1,296,000 seconds; a password with 864,000 seconds
		// left (10 days) is below it and triggers the warning.
		long seconds_max_exp_msg =  ((Long.valueOf(LDAP_PWD_CNG_DAYS).longValue() * 60) * 60) *24;

		// Set on every call, whether or not a warning follows; integer division truncates, so
		// 864,000 seconds is stored as "10" and an already passed date gives zero or a negative
		// count.
		request.getSession().setAttribute("DAYS_TO_EXPIRE", new Long(seconds_to_expiration/86400).toString());
		
		// The same session flag is tested again in doFilter, so either test alone suppresses the
		// warning.
		if( seconds_to_expiration  < seconds_max_exp_msg 
				&& (request.getSession().getAttribute(NO_WARN_EXP_PASS) == null
				|| !request.getSession().getAttribute(NO_WARN_EXP_PASS).toString().equals(NO_WARN_EXP_PASS))) {
			ret = true;
		}
		return ret;
	}

	/**
	 * @param ctx Contesto LDAP con la query
	 * @param userid utente di cui verificare la scadenza della password
	 * @return l'esito della verifica di password scaduta
	 * @throws NamingException
	 */
	private boolean isPasswordLdapScaduta(LdapContext ctx, String userid) throws NamingException {
		// Reads the same two values as isPasswordLdapInScadenza and reports expiry once last
		// change plus maximum age is not after now; with a 90-day maximum age, a password changed
		// at T counts as expired from T+7,776,000 seconds on.
		boolean ret = false;
        String pwd_last_set = "0";  
        long unixTime_pwd_last_set = 0;
        long diff_WNT_UNIXTIME = new Long("11644473600").longValue();
        long pwdMaxAge = 0; 
        long unixTime_pwdMaxAge = 0;
        
		
		SearchControls searchCtls = new SearchControls();
		String[] returnedAtts = new String[1];
		returnedAtts[0] = LDAP_PWD_LAST_SET_ATTR;
		searchCtls.setReturningAttributes(returnedAtts);
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// la base della ricerca
		
		String searchFilter = new StringBuffer(
				"(&(objectClass=user)(").append(LDAP_CHECK_GROUP_FILTER_NAME).append("=").append(escapeFilterValue(userid)).append("))").toString();
		String searchBase = LDAP_MY_BASE;
		NamingEnumeration answer = ctx.search(searchBase, searchFilter,
				searchCtls);
		while (answer.hasMoreElements()) {
			SearchResult sr = (SearchResult) answer.next();
			Attributes attrs = sr.getAttributes();
			if (attrs != null) {
				pwd_last_set = CittadellaLDAP.GetAllAttrs.getValue( attrs, LDAP_PWD_LAST_SET_ATTR );
				long pwd_last_set_l = Long.parseLong( pwd_last_set );
				unixTime_pwd_last_set = ( (pwd_last_set_l/10000000) - diff_WNT_UNIXTIME  ); 
			}
		}
		
		returnedAtts[0] = LDAP_PWD_MAX_AGE;
		searchCtls.setReturningAttributes(returnedAtts);
		searchCtls.setSearchScope(SearchControls.OBJECT_SCOPE);
		// la base della ricerca
		
		searchFilter = "(objectClass=*)";
		searchBase = LDAP_MY_BASE;
		answer = ctx.search(searchBase, searchFilter, searchCtls);
		while (answer.hasMoreElements()) {
			SearchResult sr = (SearchResult) answer.next();
			Attributes attrs = sr.getAttributes();
			if (attrs != null) {
					String max_age_pwd = CittadellaLDAP.GetAllAttrs.getValue( attrs, LDAP_PWD_MAX_AGE );
					pwdMaxAge = Long.parseLong( max_age_pwd );
					unixTime_pwdMaxAge = -(pwdMaxAge/10000000); 
			}
		}
		// Uses <=, so a password reaching its limit exactly now already counts as expired.
		if(unixTime_pwd_last_set+unixTime_pwdMaxAge <= (System.currentTimeMillis()/1000)) {
			ret=true;
		}
		return ret;
	}

    /**
     * 
     * @param ctx
     *            Contesto LDAP con la query
     * @param userid
     *            utente a cui cercare i gruppi di appartenenza
     * @return true se l'utente appartiene al gruppo LDAP_GROUP
     * @throws NamingException
     */
    private boolean checkGroupLdap(LdapContext ctx, String userid)
            throws NamingException {
        // True when any entry matched by LDAP_CHECK_GROUP_FILTER_NAME under LDAP_MY_BASE has
        // LDAP_GROUP among its LDAP_ATTRIBUTE_GROUP values; no matching entry gives false and
        // therefore USER_NOT_IN_GROUP_ERROR.
        boolean ret = false;
        SearchControls searchCtls = new SearchControls();
        String[] returnedAtts = { LDAP_ATTRIBUTE_GROUP };
        searchCtls.setReturningAttributes(returnedAtts);
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // la base della ricerca

        String searchFilter = new StringBuffer(
                "(&(objectClass=user)(").append(LDAP_CHECK_GROUP_FILTER_NAME).append("=").append(escapeFilterValue(userid)).append("))").toString();
        String searchBase = LDAP_MY_BASE;
        NamingEnumeration answer = ctx.search(searchBase, searchFilter,
                searchCtls);
        while (answer.hasMoreElements()) {
            SearchResult sr = (SearchResult) answer.next();
            Attributes attrs = sr.getAttributes();

            if (attrs != null && CittadellaLDAP.GetAllAttrs.existsValue( attrs, LDAP_GROUP ) ) {
                ret = true;
            }
        }
        return ret;
    }
    
	/**
	 * Console tool for trying a pattern: it overwrites the two static regex fields, then for each
	 * line typed prints whether the pattern matches and the rewritten text, until a blank line
	 * ends the loop; "a.b" prints true and "ab".
	 */
	public static void main(String[] args) throws Exception {
	    LDAP_REGEXP_PATTERN = "\\.";
	    LDAP_REGEXP_REPLACE = "";
	    
		Pattern p = Pattern.compile(LDAP_REGEXP_PATTERN);
		String s = "test";
		InputStreamReader converter = new InputStreamReader(System.in);
		BufferedReader in = new BufferedReader(converter);
		System.out.println(new StringBuffer("Pattern: ").append(LDAP_REGEXP_PATTERN).toString());
		System.out.println("String to match:");
		while (!(s = in.readLine()).trim().equals("")) {  
		    System.out.println(new StringBuffer("Match? ").append(p.matcher(s).find()).toString());
		    System.out.println(new StringBuffer("Sostituendo ").append(p.matcher(s).replaceAll(LDAP_REGEXP_REPLACE)).toString());
		    System.out.println("String to match:");
		}
	}
}
