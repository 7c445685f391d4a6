/*
 * Builds one HTML page whose content depends on the state of the request, and handles GET and POST
 * alike. It first prints the error and message lists that HttpUtil finds in the request. It then
 * takes one of four branches. If the user is not validated, the path /negato gets an access-denied
 * notice, and any other path gets the login form plus a two-step password reminder form. A
 * validated user gets the change-password form when the request carries the change flag. Otherwise
 * the page lists the user's enabled applications and the news from the Authenticator instance.
 * Every form action and link is built from the area path, and the login field names come from the
 * USR_TOKEN and PWD_TOKEN context parameters.
 */
package it.pisa.seldelor.AsterLogin.pagine;

import it.pisa.seldelor.AsterLogin.bean.Authenticator;
import it.pisa.seldelor.AsterLogin.util.GestioneDatiPersonali;
import it.pisa.seldelor.AsterLogin.util.HttpUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Le pagine dell'area protetta, dopo la catena dei filtri, nella forma piu'
 * semplice: login con la richiesta di una nuova password per posta
 * (FILE_LOGIN), accesso non consentito (FILE_NO_AUTH, percorso /negato),
 * cambio password quando un filtro lo chiede e, per chi e' validato,
 * l'elenco delle applicazioni abilitate e le news.
 */
public class PaginaAccesso extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ServletContext c = getServletContext();
		String usr = c.getInitParameter("USR_TOKEN");
		// Example: context "/app" and servlet path "/accesso" give "/app/accesso", so the login
		// form posts to "/app/accesso/login".
		String area = req.getContextPath() + req.getServletPath();
		resp.setContentType("text/html; charset=UTF-8");
		PrintWriter out = resp.getWriter();
		out.println("<html><head><title>Accesso</title></head><body>");
		// HttpUtil returns an empty vector when nothing was set, so elenco then prints nothing.
		elenco(out, "errori", HttpUtil.getErrors(req));
		elenco(out, "messaggi", HttpUtil.getMessages(req));
		// Only validated users reach the change-password branch, because the validation test comes
		// first.
		if (!Authenticator.isValidated(req, c.getInitParameter("VALIDATED_TOKEN"))) {
			if ("/negato".equals(req.getPathInfo())) {
				out.println("<h1>Accesso non consentito</h1>");
				out.println("<p><a href=\"" + area + "/login\">Accedi</a></p>");
			} else {
				out.println("<h1>Accesso</h1>");
				out.println("<form method=\"post\" action=\"" + area + "/login\">");
				out.println("<p>Nome utente <input name=\"" + usr + "\"></p>");
				out.println("<p>Parola chiave <input type=\"password\" name=\"" + c.getInitParameter("PWD_TOKEN") + "\"></p>");
				out.println("<p><input type=\"submit\" value=\"Entra\"></p></form>");
				// promemoria in due passi: il nome utente, poi la risposta alla sua domanda
				String utente = req.getParameter(usr);
				String domanda = null;
				// The question is looked up only on the first step, when the username is posted
				// without a response. Once "response" is also posted, domanda stays null and the
				// form falls back to the username field. A null lookup result has the same effect.
				if (utente != null && req.getParameter("response") == null)
					domanda = new GestioneDatiPersonali().getDomandaAndExistEmail(utente);
				out.println("<h2>Password dimenticata</h2>");
				out.println("<form method=\"post\" action=\"" + area + "/login/promemoria\">");
				if (domanda == null) {
					out.println("<p>Nome utente <input name=\"" + usr + "\"></p>");
				} else {
					// The username travels in a hidden field, so the second step posts it together
					// with the answer.
					out.println("<input type=\"hidden\" name=\"" + usr + "\" value=\"" + testo(utente) + "\">");
					out.println("<p>" + testo(domanda) + " <input name=\"response\"></p>");
				}
				out.println("<p><input type=\"submit\" value=\"Avanti\"></p></form>");
			}
		} else if (HttpUtil.isChangePwd(req)) {
			out.println("<h1>Cambio password</h1>");
			out.println("<form method=\"post\" action=\"" + area + "/cambio\">");
			out.println("<p>Password attuale <input type=\"password\" name=\"vecchia\"></p>");
			out.println("<p>Nuova password <input type=\"password\" name=\"pwdnuova\"></p>");
			out.println("<p>Ripeti la nuova password <input type=\"password\" name=\"pwdnuovaconf\"></p>");
			out.println("<p><input type=\"submit\" value=\"Cambia\"></p></form>");
		} else {
			Authenticator auth;
			try {
				auth = Authenticator.getInstance(c);
			} catch (Exception e) {
				// A failure to get the Authenticator is wrapped so that doPost can still declare
				// only ServletException.
				throw new ServletException(e);
			}
			Hashtable cred = auth.getCredenzialiHashtableSession(req);
			out.println("<h1>Benvenuto " + testo(cred.get(Authenticator.HASH_DESC)) + "</h1>");
			out.println("<p>Utente <b>" + testo(cred.get(Authenticator.HASH_USER)) + "</b> - " + testo(auth.getScrittaAmbiente()) + "</p>");
			String[][] app = auth.getApplicazioniUrl(req);
			out.println("<ul>");
			// The matrix is indexed by column and then row: app[0].length is the row count, app[1]
			// holds the link, app[2] the label and app[3] the flag. A null matrix gives an empty
			// list.
			for (int i = 0; app != null && i < app[0].length; i++) {
				// Only the exact string "false" hides an application; a null flag or any other
				// value shows it.
				if (!"false".equals(app[3][i]))
					out.println("<li><a href=\"" + testo(app[1][i]) + "\">" + testo(app[2][i]) + "</a></li>");
			}
			out.println("</ul>");
			auth.loadDefaultMetadata();
			out.println("<div>" + auth.getNewsNonScadute() + "</div>");
			out.println("<p><a href=\"" + area + "/area?cambiaPwd=true\">Cambia password</a> <a href=\"" + area + "/esci\">Esci</a></p>");
		}
		out.println("</body></html>");
	}

	/**
	 * Prints one list item per element of righe, which must not be null. An empty vector prints no
	 * list at all.
	 */
	private static void elenco(PrintWriter out, String classe, Vector righe) {
		if (righe.isEmpty())
			return;
		out.println("<ul class=\"" + classe + "\">");
		for (int i = 0; i < righe.size(); i++)
			out.println("<li>" + testo(righe.elementAt(i)) + "</li>");
		out.println("</ul>");
	}

	/**
	 * A null value becomes the text "null". The ampersand is replaced first so the entities added
	 * afterwards are not escaped twice; for example a<"b" becomes a&lt;&quot;b&quot;.
	 */
	private static String testo(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
