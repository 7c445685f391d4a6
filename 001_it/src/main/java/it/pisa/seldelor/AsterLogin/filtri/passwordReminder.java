/*
 * Filter for password recovery. When the request has both the user parameter and a response
 * parameter, it checks the answer through Authenticator.response and, if it is correct, has
 * GestioneDatiPersonali send an email to that user. The outcome is stored on the request through
 * HttpUtil, as an error or as a message, and the request then continues down the chain so that the
 * next page can show it. init sets the user parameter name from USR_TOKEN, defaulting to user.
 */
package it.pisa.seldelor.AsterLogin.filtri;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.AsterLogin.connection.ASTERConnectionEJB;
import it.pisa.seldelor.AsterLogin.util.GestioneDatiPersonali;
import it.pisa.seldelor.AsterLogin.util.HttpUtil;
import it.pisa.seldelor.logs.scriviLog;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class passwordReminder extends ASTERConnectionEJB implements Filter {

	Authenticator auth = null;

	FilterConfig filterC;

	/**
	 * Static, so it is shared by every instance of this filter and the last init to run sets it.
	 */
	static String USR_TOKEN;

	public void init(FilterConfig filterC) throws ServletException {
		try {

			this.filterC = filterC;

			ServletContext c = filterC.getServletContext();

			passwordReminder.USR_TOKEN = c.getInitParameter("USR_TOKEN");

			if (USR_TOKEN == null) {
				passwordReminder.USR_TOKEN = "user";
			}

			scriviLog.scrivi("passwordReminder e' stato inzializzato correttamente...", 1);

		} catch (Throwable e) {
			scriviLog.scrivi(new StringBuffer("Errore in passwordReminder.init(): ").append(e).toString(), e, 3);
		}
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {

		try {

			// Errors already on the request are read first so that new ones are appended rather
			// than replacing them.
			Vector errMessages = HttpUtil.getErrors((HttpServletRequest) req);

			GestioneDatiPersonali gDati = new GestioneDatiPersonali();
			String user = req.getParameter(USR_TOKEN);
			scriviLog.scrivi(new StringBuffer("passwordReminder con utente '").append(user).append("'").toString(), 0);
			// Both parameters are required; otherwise the filter only logs the user and passes the
			// request on.
			if (user != null && req.getParameter("response") != null) {

				Authenticator auth = Authenticator.getInstance(filterC.getServletContext());
				boolean correct = auth.response(user, req.getParameter("response"));
				scriviLog.scrivi(new StringBuffer("utente ").append(user).append(" ha fornito la risposta corretta? ")
						.append(correct).toString(), 1);

				if (correct) {
					scriviLog.scrivi(new StringBuffer("passwordReminder: manda una mail all'utente '").append(user).append(
							"'").toString(), 1);

					// A result of 0 counts as success; any other code goes into the error text, so
					// 2 gives "Errore inviando la mail (2)".
					int ris = gDati.inviaMail(req.getParameter(USR_TOKEN), auth);
					scriviLog.scrivi(new StringBuffer("passwordReminder: risultato invio: ").append(ris).toString(), 0);
					if (ris != 0) {
						errMessages.add(new StringBuffer("Errore inviando la mail (").append(ris).append(")").toString());
					} else {
						Vector msg = HttpUtil.getMessages((HttpServletRequest) req);
						msg.add("Email inviata");
						HttpUtil.setMessages((HttpServletRequest) req, msg);
					}
				} else {
					errMessages.add("Risposta alla domanda non corretta");
					scriviLog.scrivi(new StringBuffer("metto errore per risposta non corretta; size: ")
							.append(errMessages.size()).toString());
				}
				// Written back after both a right and a wrong answer; on success the list is
				// unchanged and only the messages grow.
				HttpUtil.setErrors((HttpServletRequest) req, errMessages);
			}
		} catch (Throwable e) {
			// Any failure in the block, from Authenticator creation to sending the mail, is logged
			// at level 2 and turned into one generic error for the page.
			scriviLog.scrivi("Errore istanziando Authenticator", e, 2);
			Vector errs = HttpUtil.getErrors((HttpServletRequest) req);
			errs.add("Errore durante la richiesta di recupero password");
			HttpUtil.setErrors((HttpServletRequest) req, errs);
		}

		// Runs after the try/catch, so recovery problems never stop the request.
		chain.doFilter(req, resp);

	}

	public void destroy() {
		scriviLog.scrivi("passwordReminder.destroy() eseguito!", 1);
	}
}
