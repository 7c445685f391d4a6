/*
 * Logout filter: on every request it gets the shared Authenticator, calls its logout on the
 * request, then invalidates the HTTP session and passes the request down the chain. init reads
 * VALIDATED_TOKEN, USR_TOKEN and PWD_TOKEN from context parameters, with user and pwd as the
 * defaults for the last two.
 */
package it.pisa.seldelor.AsterLogin.filtri;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.logs.scriviLog;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class logOut implements Filter {

	// variabili dichiarate nel file di configurazione,
	// contengono il nome del token di controllo della sessione
	String VALIDATED_TOKEN;
	String USR_TOKEN;
	String PWD_TOKEN;

	FilterConfig filterC;

	public void init(FilterConfig filterC) throws ServletException {
		try {

			// Kept so that doFilter can reach the ServletContext that Authenticator.getInstance
			// needs.
			this.filterC = filterC;

			ServletContext c = filterC.getServletContext();

			VALIDATED_TOKEN = c.getInitParameter("VALIDATED_TOKEN");

			USR_TOKEN = c.getInitParameter("USR_TOKEN");

			if (USR_TOKEN == null) {

				USR_TOKEN = "user";

			}

			PWD_TOKEN = c.getInitParameter("PWD_TOKEN");

			if (PWD_TOKEN == null) {

				PWD_TOKEN = "pwd";

			}

			scriviLog.scrivi("logOut e' stato inzializzato correttamente...", 1);

		} catch (Throwable e) {
			scriviLog.scrivi(new StringBuffer("Errore in logOut.init(): ").append(e).toString(), e, 3);
		}

	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {

		Authenticator auth = null;

		// A failure here is logged at level 2 but does not stop the logout: the session is still
		// invalidated below.
		try {

			auth = Authenticator.getInstance(filterC.getServletContext());

		} catch (Throwable e) {
			scriviLog.scrivi("Errore istanziando Authenticator", e, 2);
		}

		scriviLog.scrivi("logOut.doFilter() START ", 1, true);

		HttpServletRequest request = (HttpServletRequest) req;

		scriviLog.scrivi(new StringBuffer("Accesso da IP ").append(request.getRemoteAddr()).toString(), 0, true);

		// auth is null only when getInstance failed, and then logout is skipped.
		if (auth != null) {

			auth.logout(request);

		}

		// nel caso di logout, garantisce la totale eliminazione della session
		request.getSession().invalidate();

		// Downstream code sees an invalidated session; a later request.getSession() call there
		// creates a fresh one.
		chain.doFilter(req, resp);

	}

	public void destroy() {
		scriviLog.scrivi("logOut.destroy() eseguito!", 1);
	}

	public static void main(String[] args) {
	}

}
