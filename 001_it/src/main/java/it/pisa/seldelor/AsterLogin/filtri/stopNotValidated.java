/*
 * Guard filter that lets a request through only if Authenticator.isValidated accepts it for the
 * session token named by VALIDATED_TOKEN; static resources and three named pages are exempt.
 * doFilter reduces the servlet path to its last segment and skips the check for the extensions in
 * skip and for those page names. An unvalidated request is forwarded to FILE_LOGIN when its URI
 * contains LOGIN_URL, and to FILE_NO_AUTH otherwise. Without FILE_NO_AUTH it gets a 403, and
 * unexpected errors end in a 500 unless the response is already committed.
 */
package it.pisa.seldelor.AsterLogin.filtri;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.logs.scriviLog;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * 
 * This filter blocks access by non validated sessions and forwards non
 * validated session to LOGIN page
 * </p>
 * 
 *  
 * 
 */
public class stopNotValidated implements Filter {

	// variabili dichiarate nel file di configurazione,
	// contengono il nome del token di controllo della sessione
	String VALIDATED_TOKEN;

	/**
	 * Page forwarded to for unvalidated requests outside the login URL; when it is null, such
	 * requests get a 403 instead.
	 */
	String FILE_NO_AUTH;

	String FILE_LOGIN;

	/**
	 * Substring searched for in the request URI; when it is null, the login page is never shown.
	 */
	String LOGIN_URL;

	/**
	 * Dot-separated list of exempt extensions; isSkipped matches only whole entries.
	 */
	private static final String skip = ".jpg.png.gif.exe.bmp.css.js";

	/*
	 * (non Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterC) throws ServletException {
		try {

			ServletContext c = filterC.getServletContext();

			VALIDATED_TOKEN = c.getInitParameter("VALIDATED_TOKEN");

			// file da inviare al client sprovvisto di credenziali
			FILE_NO_AUTH = c.getInitParameter("FILE_NO_AUTH");

			FILE_LOGIN = c.getInitParameter("FILE_LOGIN");
			// URL che richiede la pagina di login...
			LOGIN_URL = c.getInitParameter("login_url");

			scriviLog.scrivi("stopNotValidated e' stato inzializzato correttamente...", 1);

		} catch (Throwable e) {
			scriviLog.scrivi(new StringBuffer("Errore in stopNotValidated.init(): ").append(e).toString(), e, 3);
		}
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {

		scriviLog.scrivi("stopNotValidated.doFilter() START 10/12/2009", 1, true);

		HttpServletRequest request = (HttpServletRequest) req;

		if (resp.isCommitted()) {
			scriviLog.scrivi("(stopNotBalidated) ATTENZIONE: il response \u00e8 gi\u00e0 committed!!", 2);
		}

		scriviLog.scrivi(new StringBuffer("Accesso da IP ").append(request.getRemoteAddr()).toString(), 0, true);

		// la risorsa richiesta e' quella del servlet path: il path info e' un argomento del servlet
		String mUrl = request.getServletPath() != null ? request.getServletPath() : "";

		// Keeps the last path segment, so /img/logo.png becomes logo.png; a path ending in a slash
		// gives an empty name, which is still checked.
		String nomeRisorsa = mUrl.substring(mUrl.lastIndexOf('/') + 1);

		boolean toCheck = true;

		// lastIndexOf means only the final extension counts, so a.b.css counts as .css; a name
		// without a dot is always checked.
		int punto = nomeRisorsa.lastIndexOf(".");

		if (punto >= 0) {
			toCheck = !isSkipped(nomeRisorsa.substring(punto));
		}

		if (toCheck) {
			// These page names are exempt in any directory, since only the last segment is
			// compared.
			toCheck = !nomeRisorsa.equals("connessioni.jsp");
		}

		if (toCheck) {
			toCheck = !nomeRisorsa.equals("testConn.jsp");
		}

		if (toCheck) {
			toCheck = !nomeRisorsa.equals("avvertenze_legali.html");
		}

		if (!toCheck) {

			if (resp.isCommitted()) {
				scriviLog.scrivi("1(stopNotBalidated) ATTENZIONE: il response \u00e8 gi\u00e0 committed!!", 2);
			}

			chain.doFilter(req, resp);

			return;

		} else {

			try {

				// Only this branch passes a checked request to the chain; isValidated errors fall
				// into the catch below.
				if (Authenticator.isValidated(request, VALIDATED_TOKEN)) {

					scriviLog.scrivi("stopNotValidated: request contiene gi\u00e0 credenziali valide...", 0);

					if (resp.isCommitted()) {
						scriviLog.scrivi("2(stopNotBalidated) ATTENZIONE: il response \u00e8 gi\u00e0 committed!!", 2);
					}

					chain.doFilter(req, resp);

					return;

				}  else {

					HttpServletResponse response = (HttpServletResponse) resp;

					scriviLog.scrivi(new StringBuffer("Nessuna credenziale valida, request.getRequestURI()= ")
							.append(request.getRequestURI()).toString(), 0);

					if (resp.isCommitted()) {
						scriviLog.scrivi("3(stopNotBalidated) ATTENZIONE: il response \u00e8 gi\u00e0 committed!!", 2);
					}

					// presenta la pagina di login
					// soltanto se l'URI richiesto contiene LOGIN_URL
					if (LOGIN_URL != null && request.getRequestURI().indexOf(LOGIN_URL) >= 0) {

						scriviLog.scrivi("presenta la pagina di login...", 0);

						// Forward rather than redirect, so the browser keeps the URI it asked for.
						RequestDispatcher rd = req.getRequestDispatcher(FILE_LOGIN);
						
						rd.forward(request, response);

						return;

					} else {

						scriviLog.scrivi("presenta la pagina per chi non ha credenziali valide...", 0);

						if (resp.isCommitted()) {
							scriviLog.scrivi("5(stopNotBalidated) ATTENZIONE: il response \u00e8 gi\u00e0 committed!!", 2);
						}

						// sendError commits the response, so the exception thrown next is only
						// logged by the catch and no 500 follows.
						if (FILE_NO_AUTH == null) {
							response.sendError(HttpServletResponse.SC_FORBIDDEN);
							throw new Exception("Impossibile accedere alla risorsa: usare utente/password forniti!");
						}

						RequestDispatcher rd = req.getRequestDispatcher(FILE_NO_AUTH);
						
						rd.forward(request, response);

						return;

					}

				}

			} catch (Throwable e1) {
				// Logged at level 3; a 500 is sent only when nothing has been written yet.
				scriviLog.scrivi(new StringBuffer("stopNotValidated.doFilter: ").append(e1).toString(), e1, 3);
				if (!resp.isCommitted()) {
					((HttpServletResponse) resp).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
		}

	}

	/**
	 * Dots are added to both sides so that only whole entries match: ".css" becomes ".css." and is
	 * found in ".jpg.png.gif.exe.bmp.css.js.", while ".j" becomes ".j." and is not. Matching is
	 * case-sensitive, so ".JPG" is still checked, and a lone dot never counts as skipped.
	 */
	private static boolean isSkipped(String estensione) {
		return estensione.length() > 1 && (skip + ".").indexOf(estensione + ".") >= 0;
	}

	public static void main(String[] args) {
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}
}
