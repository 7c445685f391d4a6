/*
 * Servlet filter that, for requests already validated and marked for checking, carries out a
 * password change submitted with the request and flags the request for the change-password view
 * when the password has expired or the user asked to change it. Settings come from context init
 * parameters read in init into mostly static fields, so every instance shares them. doFilter never
 * stops a request: whatever happens, including exceptions, it ends by passing the request down the
 * chain.
 */
package it.pisa.seldelor.AsterLogin.filtri;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.AsterLogin.connection.ASTERConnectionEJB;
import it.pisa.seldelor.AsterLogin.util.HttpUtil;
import it.pisa.seldelor.logs.scriviLog;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Filtro che verifica se la password e' ancora valida o se deve essere cambiata<br>
 */
public class verifyPassword implements Filter
{
	Authenticator auth = null;
	FilterConfig filterC;
	/**
	 * Session token name passed to Authenticator.isValidated and to setValidated after a
	 * successful change; read from the VALIDATED_TOKEN init parameter and null when that parameter
	 * is absent.
	 */
	static String VALIDATED_TOKEN;

    /**
     * Request parameter names for the old, new and confirmed password; init can replace each one
     * with the context init parameter of the same name, e.g. an init parameter vecchia=oldPwd
     * makes the filter read oldPwd from requests.
     */
    static String CHANGE_PWD_OLD     = "vecchia";
    static String CHANGE_PWD_NEW     = "pwdnuova";
    static String CHANGE_PWD_NEW2    = "pwdnuovaconf";

    static String USER_ASK_CHANGING = "cambiaPwd";

    /**
     * Default 3; init overwrites it only when MESI_PWD_VALIDA parses as an int.
     */
    int MESI_PWD_VALIDA = 3;

	public void init(FilterConfig filterC)
        throws javax.servlet.ServletException
    {
            try
            {
            	this.filterC = filterC;
            	ServletContext c = filterC.getServletContext();

            	VALIDATED_TOKEN     = c.getInitParameter("VALIDATED_TOKEN");

            	// Each parse has its own empty catch, so a missing or non-numeric value
            	// (parseInt(null) throws) keeps the current default and the rest of init still
            	// runs.
            	try { ASTERConnectionEJB.VALIDITY_MONTHS_PROC = Integer.parseInt( c.getInitParameter("MESI_PROC_VALIDA") ); } catch (Throwable t) { }
            	try { MESI_PWD_VALIDA = Integer.parseInt( c.getInitParameter("MESI_PWD_VALIDA") ); } catch (Throwable t) { }

            	if ( c.getInitParameter(CHANGE_PWD_OLD) != null )
            		CHANGE_PWD_OLD = c.getInitParameter(CHANGE_PWD_OLD);
            	if ( c.getInitParameter(CHANGE_PWD_NEW) != null )
            		CHANGE_PWD_NEW = c.getInitParameter(CHANGE_PWD_NEW);
            	if ( c.getInitParameter(CHANGE_PWD_NEW2) != null )
            		CHANGE_PWD_NEW2 = c.getInitParameter(CHANGE_PWD_NEW2);

              	// The logger is initialised only when loggerFile is set.
              	if (c.getInitParameter("loggerFile")!=null)
            		scriviLog.inizializza( c.getInitParameter("loggerFile"), c.getInitParameter("loggerNomeIstanza") ); //inizializzo il logger.

               	scriviLog.scrivi("verifyPassword e' stato inzializzato correttamente...", 1);
            } catch (Throwable e)
            {
                scriviLog.scrivi("Errore in verifyPassword.init(): "+e, e, 3);
            }
    }


	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
        throws java.io.IOException, javax.servlet.ServletException
    {
		try
		{
			// Authenticator is fetched again on every request into the auth field; a failure is
			// only logged, and any later exception from using auth lands in the outer catch.
			auth = Authenticator.getInstance(filterC.getServletContext());
        }
        catch (Throwable e)
        { scriviLog.scrivi("Errore istanziando Authenticator", e, 2); }


		try
		{

			// The numbered isCommitted warnings, 1 to 11, show how far processing had got when the
			// response was found already committed; they only log.
			if (resp.isCommitted()) scriviLog.scrivi("(verifyPassword) ATTENZIONE: il response è già committed!!", 2);
			scriviLog.scrivi("verifyPassword.doFilter() START ", 1, true);


        	HttpServletRequest request = (HttpServletRequest)req;


        	// Requests that are not validated, or that do not need a check, skip straight to the
        	// chain.
        	if ( Authenticator.isValidated(request, VALIDATED_TOKEN) && Authenticator.mustCheck(request) ) // procedo solo se validato e se lo ritengo necessario
        	{

           		if (resp.isCommitted()) scriviLog.scrivi("1(verifyPassword) ATTENZIONE: il response è già committed!!", 2);

           		scriviLog.scrivi("\t-utente validato... ", 0);

        		boolean noValidNewEntry = true;
        		String user = auth.getCredenzialiSession(request).getUser();



        		// The error list is read from the request, added to here and through auth, and
        		// written back with setErrors at the end.
        		Vector errMessages = HttpUtil.getErrors(request);


        		try
        		{
                    //cerco se esiste l'oggetto defifnito dallo schema CHANGE_PWD_OLD,_NEW,_NEW2
                    if ( request.getParameter(CHANGE_PWD_OLD) != null )
                    {
                    	scriviLog.scrivi("\t-esiste richiesta cambio password... ", 0);
						// All three fields go through applyCrypto with the user name, so
						// setNewPassword and autenticate receive processed values, not the typed
						// text.
						String pOld = auth.applyCrypto( request.getParameter(CHANGE_PWD_OLD) , user);
						String pNew = auth.applyCrypto( request.getParameter(CHANGE_PWD_NEW) , user);
						String pNew2= auth.applyCrypto( request.getParameter(CHANGE_PWD_NEW2), user);


						if (resp.isCommitted()) scriviLog.scrivi("2(verifyPassword) ATTENZIONE: il response è già committed!!", 2);

						// setNewPassword returns true on success, and the flag is its negation, so
						// the flag stays true when no change was requested, the change failed or
						// an exception was thrown.
						noValidNewEntry =  !auth.setNewPassword( user, pOld , pNew , pNew2, errMessages);

						scriviLog.scrivi("verifyPassword: noValidNewEntry="+noValidNewEntry, 0);

						if ( resp.isCommitted()) scriviLog.scrivi("3(verifyPassword) ATTENZIONE: il response è già committed!!", 2);

						if (! noValidNewEntry )
						{
							// Re-authenticates with the new password so the session credentials
							// match it; setValidated runs only if autenticate succeeds.
							Hashtable cred = new Hashtable();
							cred.put("isas_kuser", user);
							cred.put("isas_pwd", pNew);

							if ( !auth.autenticate( cred, errMessages ) )
								scriviLog.scrivi("Accesso non autorizzato ('" + ( ( cred!= null) ? cred.get("isas_kuser") : "" ) + "' , '"+ "****" + "')" , 2);
							else	//dico che l'utente ora è valido ...
							{
								scriviLog.scrivi(  "Accesso autorizzato ('" + cred.get("isas_kuser")+ "' , '"+ "****" +"'" +", '" + cred.get("isas_descr") +"'" + ")" , 0);
								auth.setValidated(request, VALIDATED_TOKEN, cred);
							}

							scriviLog.scrivi("\t-cambio password e nuova validazione fatta... ", 0);
							if ( resp.isCommitted()) scriviLog.scrivi("4(verifyPassword) ATTENZIONE: il response è già committed!!", 2);
						}
						else
						{
							// A rejected change reopens the change-password view; errMessages,
							// which was passed to setNewPassword, is kept for display.
							HttpUtil.setChangePwd(request); //cambio non riuscito: si ripropone il cambio password
							scriviLog.scrivi("\t-cambio password non avvenuto!... ", 0);
							if ( resp.isCommitted()) scriviLog.scrivi("5(verifyPassword) ATTENZIONE: il response è già committed!!", 2);
						}
                    }
        		} catch (Throwable ee) { scriviLog.scrivi("Errore: "+ee, ee, 3); noValidNewEntry = true; if ( resp.isCommitted()) scriviLog.scrivi("6(verifyPassword) ATTENZIONE: il response è già committed!!", 2);}

                // Expiry is tested only when no successful change happened, so a user who has just
                // changed the password is not forced to change it again; an expired password adds
                // a message and sets the change flag.
                scriviLog.scrivi("\t-verifica password valida... ", 0);
                if ( resp.isCommitted()) scriviLog.scrivi("7(verifyPassword) ATTENZIONE: il response è già committed!!", 2);

        		//se la password è scaduta forziamo il cambiamento
        		if ( noValidNewEntry && ( !auth.isValidPassword(user) ) )
        		{
        			scriviLog.scrivi("\t-password non valida: forza cambiamento... ", 0);
        			errMessages.add("La parola chiave e' scaduta e devi provvedere a cambiarla.");
        			HttpUtil.setChangePwd(request);

        			if ( resp.isCommitted()) scriviLog.scrivi("8(verifyPassword) ATTENZIONE: il response è già committed!!", 2);

        		}
        		else //se l'utente ha cliccato per cambiare password...
                if ( noValidNewEntry && request.getParameter(USER_ASK_CHANGING) != null && request.getParameter(USER_ASK_CHANGING).equals("true") )
				{
					// Reached only when no change succeeded, the password is still valid and
					// USER_ASK_CHANGING equals exactly "true".
					scriviLog.scrivi("\t-l'utente ha richiesto di modfificare la password", 0);
					HttpUtil.setChangePwd(request);

					if ( resp.isCommitted()) scriviLog.scrivi("9(verifyPassword) ATTENZIONE: il response è già committed!!", 2);
				}

				HttpUtil.setErrors( request, errMessages);

				if (resp.isCommitted()) scriviLog.scrivi("10(verifyPassword) ATTENZIONE: il response è già committed!!", 2);
        	}
        }
        catch (Throwable ee)
        { scriviLog.scrivi("Errore in verifyPassword: "+ee, ee, 3); }

        if (resp.isCommitted()) scriviLog.scrivi("11(verifyPassword) ATTENZIONE: il response è già committed!!", 2);
        // The chain always continues, even after errors or when the change flag is set; the filter
        // only marks the request and leaves the response to what follows in the chain.
        chain.doFilter(req, resp);

    }

	public void destroy()
    {
      scriviLog.scrivi("verifyPassword.destroy() eseguito!", 1);
    }

}
