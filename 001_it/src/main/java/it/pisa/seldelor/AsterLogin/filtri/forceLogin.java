/*
 * Servlet filter that, for every request, calls Authenticator.unsetValidated with the session
 * token name so the caller has to log in again. Requests that carry the old-password parameter of
 * a password change, my_prov or prov_from_cohesion are left validated. init reads the token name
 * from the context parameter VALIDATED_TOKEN.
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

public class forceLogin implements Filter {

	// variabili dichiarate nel file di configurazione,
	// contengono il nome del token di controllo della sessione
	String VALIDATED_TOKEN;

	FilterConfig filterC;

	public void init(FilterConfig filterC) throws ServletException {
		try {

			this.filterC = filterC;

			ServletContext c = filterC.getServletContext();

			// Null when the parameter is not configured; it is passed to unsetValidated as is.
			VALIDATED_TOKEN = c.getInitParameter("VALIDATED_TOKEN");

			scriviLog.scrivi("forceLogin e' stato inzializzato correttamente...", 1);

		} catch (Throwable e) {
			scriviLog.scrivi(new StringBuffer("Errore in forceLogin.init(): ").append(e).toString(), e, 3);
		}

	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {

		scriviLog.scrivi("forceLogin.doFilter() START ", 1, true);

		HttpServletRequest request = (HttpServletRequest) req;

		scriviLog.scrivi(new StringBuffer("Accesso da IP ").append(request.getRemoteAddr()).toString(), 0, true);

		// The parameter name comes from verifyPassword.CHANGE_PWD_OLD, so this check follows
		// whatever name that class uses.
		String my_prov_cambio_pwd = request.getParameter(verifyPassword.CHANGE_PWD_OLD);
		String my_prov_info_perso = request.getParameter("my_prov");
		String my_prov_cohesion = request.getParameter("prov_from_cohesion");

		// forza un nuovo login, salvo che la request provenga da cambio pwd, dati personali o cohesion
		if (my_prov_info_perso == null && my_prov_cambio_pwd == null && my_prov_cohesion == null)

			Authenticator.unsetValidated(request, VALIDATED_TOKEN);

		// The chain continues in every case; this filter never blocks or redirects.
		chain.doFilter(req, resp);

	}

	public void destroy() {
		scriviLog.scrivi("forceLogin.destroy() eseguito!", 1);
	}

	public static void main(String[] args) {
	}

}
