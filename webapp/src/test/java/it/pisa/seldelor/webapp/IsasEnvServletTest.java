/*
 * Exercises the environment servlet through a running test server: the startup page fetched with
 * GET, and login calls posted through the test router under the name ISASENV. The cookie helper
 * pulls the yCOOKIE field out of the startup page with a regular expression. A one-time ticket
 * created in the CID folder is traded first for a page cookie and then, through loginCookie, for
 * the user and login it carries. Failed calls reach the tests as returned Exception values, not as
 * thrown exceptions.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.gprs2.GestoreId;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.profile2.myLogin;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** GPIsasServlet come lo registra web.xml, sull'ambiente ISAS SINSSNTIsasEnv esportato come ISASENV. */
public class IsasEnvServletTest {

	/**
	 * Passed to GestoreId.creaID as the ticket folder; being a relative path, it depends on the
	 * directory the tests are started from.
	 */
	static final String CARTELLA_CID = "webapp/src/main/webapp/WEB-INF/isas/cid/";

	/**
	 * Posts one call under the ISASENV name; a failing call comes back as the returned Exception,
	 * which callers check with instanceof.
	 */
	static Object posta(String metodo, Vector args) throws Exception {
		return RouterDiProva.chiama(ServerDiProva.base() + "/SELDELORIsasEnvServlet", "ISASENV", metodo, args);
	}

	/**
	 * Builds a myLogin holding one user and password pair, the first argument of every login call
	 * here.
	 */
	static myLogin credenziali(String utente, String password) {
		myLogin l = new myLogin();
		l.put(utente, password);
		return l;
	}

	/** Il cookie che la pagina di avvio passa al client (yCOOKIE). */
	static String cookie(String pagina) {
		// Captures the value attribute of the yCOOKIE field up to the next double quote; an empty
		// value still matches.
		Matcher m = Pattern.compile("name=\"yCOOKIE\" value=\"([^\"]*)\"").matcher(pagina);
		// The whole page becomes the failure message, so a page missing the field shows up in the
		// report.
		assertTrue(pagina, m.find());
		return m.group(1);
	}

	@Test
	public void laPaginaDiAvvioHaISegnapostoSostituiti() throws Exception {
		String pagina = ServerDiProva.get("/sinssnt.html");
		String app = ServerDiProva.base();
		assertTrue(pagina, pagina.contains("<title>seldelor - Servizi socio-sanitari</title>"));
		// Placeholders must be replaced with the server base, so the applet codebase and both
		// servlet addresses follow the test server's port.
		assertTrue(pagina, pagina.contains("codebase=\"" + app + "/\" archive=\"sinssnt.jar\""));
		assertTrue(pagina, pagina.contains("value=\"" + app + "/SELDELORIsasEnvServlet\""));
		assertTrue(pagina, pagina.contains("value=\"" + app + "/SELDELORFoServlet/SELDELORFoServlet\""));
		// No cipher placeholder may survive the substitution.
		assertFalse(pagina, pagina.contains("X_CYPHER"));
		// Without a cid parameter the page carries the fixed DUMMY cookie.
		assertEquals("DUMMY", cookie(pagina));
	}

	@Test
	public void ilLoginInPostRestituisceLUtenteISAS() throws Exception {
		ISASUser u = (ISASUser) posta("login", RouterDiProva.vettore(credenziali("ADMIN", "ADMIN")));
		assertEquals("ADMIN", u.getKUser());
		// A wrong password and an extra second argument are both rejected, each as a returned
		// Exception.
		Object rifiuto = posta("login", RouterDiProva.vettore(credenziali("ADMIN", "SBAGLIATA")));
		assertTrue(String.valueOf(rifiuto), rifiuto instanceof Exception);
		Object fuoriElenco = posta("login", RouterDiProva.vettore(credenziali("ADMIN", "ADMIN"), new java.io.File("admin")));
		assertTrue(String.valueOf(fuoriElenco), fuoriElenco instanceof Exception);
	}

	@Test
	public void unTicketCidEntraUnaVoltaEIlSuoCookieUnaVolta() throws Exception {
		// The returned id is what the page accepts as its cid parameter.
		String cid = GestoreId.creaID(CARTELLA_CID, new String[] { "MROSSI", "PASSWORD" });
		String primo = cookie(ServerDiProva.get("/sinssnt.html?cid=" + cid));
		// The first use yields a real cookie, neither the DUMMY default nor the ERROR marker; the
		// same cid a second time gives ERROR.
		assertFalse(primo, primo.equals("DUMMY") || primo.equals("ERROR"));
		assertEquals("ERROR", cookie(ServerDiProva.get("/sinssnt.html?cid=" + cid)));

		// loginCookie takes a null first argument and the cookie, and returns a Vector with the
		// ISAS user at index 0 and the myLogin at index 1; the same cookie is refused on a second
		// call.
		Vector v = (Vector) posta("loginCookie", RouterDiProva.vettore(null, primo));
		assertEquals("MROSSI", ((ISASUser) v.get(0)).getKUser());
		assertEquals("PASSWORD", ((myLogin) v.get(1)).getPassword());
		assertTrue(posta("loginCookie", RouterDiProva.vettore(null, primo)) instanceof Exception);
	}
}
