package it.pisa.seldelor.AsterLogin.filtri;

import it.pisa.seldelor.AsterLogin.connection.ASTERConnectionEJB;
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

public class applyCrypto extends ASTERConnectionEJB implements Filter {

	// variabili dichiarate nel file di configurazione,
	// contengono il nome del token di controllo della sessione
	static String VALIDATED_TOKEN;

	final static String _APPLIED = "CryptoAppliedNoMore";

	// nome del parametro che contiene la vecchia pwd
	static String CHANGE_PWD_OLD = "vecchia";

	// nome del parametro che contiene la nuova pwd
	static String CHANGE_PWD_NEW = "pwdnuova";

	// nome del parametro che contiene la conferma della nuova pwd
	static String CHANGE_PWD_NEW2 = "pwdnuovaconf";

	static String USER_ASK_CHANGING = "cambiaPwd";

	static String MUST_APPLY_CRYPTO = "MUST_APPLY_CRYPTO";

	static boolean applyCrypto = false;

	static String CRYPTO_ALG = "it.pisa.seldelor.password.VoidManager";

	/*
	 * (non Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterC) throws ServletException {
		try {

			ServletContext c = filterC.getServletContext();

			VALIDATED_TOKEN = c.getInitParameter("VALIDATED_TOKEN");

			if (c.getInitParameter(CHANGE_PWD_OLD) != null) {
				CHANGE_PWD_OLD = c.getInitParameter(CHANGE_PWD_OLD);
			}

			if (c.getInitParameter(CHANGE_PWD_NEW) != null) {
				CHANGE_PWD_NEW = c.getInitParameter(CHANGE_PWD_NEW);
			}

			if (c.getInitParameter(CHANGE_PWD_NEW2) != null) {
				CHANGE_PWD_NEW2 = c.getInitParameter(CHANGE_PWD_NEW2);
			}

			applyCrypto = c.getInitParameter(MUST_APPLY_CRYPTO) != null && "YES".equals(c.getInitParameter(MUST_APPLY_CRYPTO));

			//se il parametro per il file di log esiste, sovrascrive il default di scriviLog
			if (c.getInitParameter("loggerFile") != null)
				scriviLog.inizializza(c.getInitParameter("loggerFile"), c.getInitParameter("loggerNomeIstanza"));

			scriviLog.scrivi("applyCrypto e' stato inzializzato correttamente...", 1);

		} catch (Throwable e) {
			scriviLog.scrivi(new StringBuffer("Errore in applyCrypto.init(): ").append(e).toString(), e, 3);
		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,
			ServletException {

		scriviLog.scrivi("applyCrypto.doFilter() START ", 1, true);

		HttpServletRequest request = (HttpServletRequest) req;

		request.getParameter(CHANGE_PWD_OLD);

		chain.doFilter(req, resp);

	}

	/*
	 * (non Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		scriviLog.scrivi("applyCrypto.destroy() eseguito!", 1);
	}

}
