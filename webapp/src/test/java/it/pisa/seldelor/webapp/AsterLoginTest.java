package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.pisa.seldelor.AsterLogin.filtri.useLDAP;

import javax.net.ssl.SSLSocketFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jakarta.mail.internet.MimeMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.ldap.LdapStandIn;

/**
 * I filtri di accesso di 001 (AsterLogin) come web.xml li incatena sull'area /protetto, con il
 * server LDAP sostituto sulla porta di LDAP_SERVER e un server SMTP di prova sulla porta che il test
 * scrive in isas_conf (MAIL_PORT).
 */
public class AsterLoginTest {

	static InMemoryDirectoryServer ldap;
	static GreenMail posta;

	@BeforeClass
	public static void avviaServizi() throws Exception {
		// Called only for its effect before the UPDATE below, which needs the isas_conf table; its
		// result is discarded.
		ServerDiProva.base();
		ldap = LdapStandIn.start(10389);
		posta = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		posta.start();
		esegui("UPDATE isas_conf SET conf_txt = ? WHERE conf_kproc = 'ISASADM' AND conf_key = 'MAIL_PORT'", String.valueOf(posta.getSmtp().getPort()));
	}

	@AfterClass
	public static void fermaServizi() {
		posta.stop();
		ldap.shutDown(true);
	}

	@Test
	public void loginDaModuloEntraNellAreaERegistraLAccesso() throws Exception {
		NavigatoreDiProva n = new NavigatoreDiProva(ServerDiProva.base());
		// Reusing n for the second request shows the session stays validated; the access must be
		// logged as type L with the loopback address.
		String html = n.post("/protetto/login", "user", "MROSSI", "pwd", "PASSWORD");
		assertTrue(html, html.contains("Benvenuto Mario Rossi"));
		assertTrue(html, html.contains("<a href=\"/seldelor/jrpc/LOGIN\">Esami e documenti</a>"));
		assertTrue(html, html.contains("Ambiente di prova"));
		assertTrue(html, html.contains("Portale di prova: i dati sono generati."));
		assertFalse(html, html.contains("Notizia scaduta"));
		assertTrue(n.get("/protetto/area").contains("Benvenuto Mario Rossi"));
		assertNotNull(leggi("SELECT login_dt FROM isas_access WHERE kuser = ? AND login_type = 'L' AND ip_address = '127.0.0.1'", "MROSSI"));
	}

	@Test
	public void credenzialiErrateVuoteOFuoriValiditaLascianoLaSessioneNonValidata() throws Exception {
		NavigatoreDiProva n = new NavigatoreDiProva(ServerDiProva.base());
		// Three failures on one navigator: a wrong password, an empty user name, and CFERRARI,
		// whose refused attempt is logged as type X; after each, the protected area stays closed.
		String html = n.post("/protetto/login", "user", "MROSSI", "pwd", "SBAGLIATA");
		assertTrue(html, html.contains("<li>Accesso non autorizzato</li>"));
		assertTrue(html, html.contains("<h1>Accesso</h1>"));
		assertTrue(n.get("/protetto/area").contains("Accesso non consentito"));

		html = n.post("/protetto/login", "user", "", "pwd", "PASSWORD");
		assertTrue(html, html.contains("Valorizzare i campi 'Nome Utente' e 'Parola Chiave'"));

		html = n.post("/protetto/login", "user", "CFERRARI", "pwd", "PASSWORD");
		assertTrue(html, html.contains("<li>Accesso non autorizzato</li>"));
		assertNotNull(leggi("SELECT login_dt FROM isas_access WHERE kuser = ? AND login_type = 'X'", "CFERRARI"));
		assertTrue(n.get("/protetto/area").contains("Accesso non consentito"));
	}

	@Test
	public void autenticazioneHttpBasic() throws Exception {
		// The whole header line is passed to the navigator; the Base64 value is user:password, and
		// each attempt uses a new session.
		String giuste = "Authorization: Basic " + Base64.getEncoder().encodeToString("MROSSI:PASSWORD".getBytes("UTF-8"));
		String html = new NavigatoreDiProva(ServerDiProva.base()).get("/protetto/area", giuste);
		assertTrue(html, html.contains("Benvenuto Mario Rossi"));
		String errate = "Authorization: Basic " + Base64.getEncoder().encodeToString("MROSSI:ALTRA".getBytes("UTF-8"));
		html = new NavigatoreDiProva(ServerDiProva.base()).get("/protetto/area", errate);
		assertTrue(html, html.contains("Accesso non consentito"));
	}

	@Test
	public void autenticazioneHttpBasicConDuePuntiNellaPassword() throws Exception {
		// The password itself contains a colon, so the Basic credentials must be split at the
		// first colon only. SYSDATE works because the database runs in HSQLDB's Oracle syntax
		// mode.
		esegui("INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change) VALUES (190, 'CSERRA', ?, 'Carla Serra', SYSDATE)", "Serra:2024");
		String giuste = "Authorization: Basic " + Base64.getEncoder().encodeToString("CSERRA:Serra:2024".getBytes("UTF-8"));
		String html = new NavigatoreDiProva(ServerDiProva.base()).get("/protetto/area", giuste);
		assertTrue(html, html.contains("Benvenuto Carla Serra"));
	}

	@Test
	public void ldapTrovaLUtentePerCodiceFiscale() throws Exception {
		// lneri is a directory entry matched to an application user by codice fiscale; a wrong
		// password and an entry that matches no user give different messages, and the latter must
		// not log in.
		String html = new NavigatoreDiProva(ServerDiProva.base()).post("/protetto/login", "user", "lneri", "pwd", "Neri.2024");
		assertTrue(html, html.contains("Benvenuto Laura Neri"));
		html = new NavigatoreDiProva(ServerDiProva.base()).post("/protetto/login", "user", "lneri", "pwd", "Neri.2023");
		assertTrue(html, html.contains("<li>Nome utente o password non validi</li>"));
		// nella directory ma col codice fiscale di nessun utente dell'applicazione
		html = new NavigatoreDiProva(ServerDiProva.base()).post("/protetto/login", "user", "pgialli", "pwd", "Gialli.2024");
		assertTrue(html, html.contains("<li>Errore in fase di login</li>"));
		assertFalse(html, html.contains("Benvenuto"));
	}

	@Test
	public void certificatoDelClientFaEntrareLUtenteDelCodiceFiscale() throws Exception {
		// The same HTTPS server is used twice, once with a socket factory that presents a client
		// certificate and once without; only the first gets in.
		SSLSocketFactory conCertificato = ServerHttpsDiProva.socket(true);
		String html = new NavigatoreDiProva(ServerHttpsDiProva.base(), "127.0.0.1", conCertificato).get("/protetto/area");
		assertTrue(html, html.contains("Benvenuto Bruno Costa"));
		html = new NavigatoreDiProva(ServerHttpsDiProva.base(), "127.0.0.1", ServerHttpsDiProva.socket(false)).get("/protetto/area");
		assertTrue(html, html.contains("Accesso non consentito"));
	}

	@Test
	public void passwordScadutaPortaAlCambioCheVuoleAlmenoOttoCaratteri() throws Exception {
		NavigatoreDiProva n = new NavigatoreDiProva(ServerDiProva.base());
		String html = n.post("/protetto/login", "user", "GVERDI", "pwd", "PASSWORD");
		assertTrue(html, html.contains("La parola chiave e' scaduta e devi provvedere a cambiarla."));
		assertTrue(html, html.contains("<h1>Cambio password</h1>"));
		// A six-character new password is refused and the change page shown again; a ten-character
		// one is accepted, logs in and is stored exactly as typed.
		html = n.post("/protetto/cambio", "vecchia", "PASSWORD", "pwdnuova", "Abc123", "pwdnuovaconf", "Abc123");
		assertTrue(html, html.contains("E' necessario inserire una password di almeno 8 caratteri"));
		assertTrue(html, html.contains("<h1>Cambio password</h1>"));
		html = n.post("/protetto/cambio", "vecchia", "PASSWORD", "pwdnuova", "Verdi.2024", "pwdnuovaconf", "Verdi.2024");
		assertTrue(html, html.contains("Benvenuto Giulia Verdi"));
		assertEquals("Verdi.2024", leggi("SELECT isas_pwd FROM isas_user WHERE isas_kuser = ?", "GVERDI"));
	}

	@Test
	public void promemoriaMandaPerPostaUnaPasswordNuovaCheFaEntrare() throws Exception {
		NavigatoreDiProva n = new NavigatoreDiProva(ServerDiProva.base());
		// Posting only the user shows the security question. posta is shared by the class, so the
		// zero count and message index 0 hold only while no other test makes the application send
		// mail.
		String html = n.post("/protetto/login/promemoria", "user", "AFERRI");
		assertTrue(html, html.contains("Nome del primo gatto?"));
		html = n.post("/protetto/login/promemoria", "user", "AFERRI", "response", "MICIO");
		assertTrue(html, html.contains("<li>Risposta alla domanda non corretta</li>"));
		assertEquals(0, posta.getReceivedMessages().length);

		html = n.post("/protetto/login/promemoria", "user", "AFERRI", "response", "fuffi");
		assertTrue(html, html.contains("<li>Email inviata</li>"));
		assertTrue(posta.waitForIncomingEmail(5000, 1));
		MimeMessage mail = posta.getReceivedMessages()[0];
		assertEquals("aferri@localhost", mail.getAllRecipients()[0].toString());
		assertEquals("Nuova password per AFERRI", mail.getSubject());
		// The new password is P followed by 11 digits; after the reset the old password is refused
		// and the new one logs in.
		Matcher nuova = Pattern.compile("la nuova password e': (P[0-9]{11})").matcher(GreenMailUtil.getBody(mail));
		assertTrue(GreenMailUtil.getBody(mail), nuova.find());

		html = new NavigatoreDiProva(ServerDiProva.base()).post("/protetto/login", "user", "AFERRI", "pwd", "PASSWORD");
		assertTrue(html, html.contains("<li>Accesso non autorizzato</li>"));
		html = new NavigatoreDiProva(ServerDiProva.base()).post("/protetto/login", "user", "AFERRI", "pwd", nuova.group(1));
		assertTrue(html, html.contains("Benvenuto Anna Ferri"));
	}

	@Test
	public void secondoAccessoDelloStessoUtenteDaAltroIndirizzoRifiutato() throws Exception {
		String html = new NavigatoreDiProva(ServerDiProva.base()).post("/protetto/login", "user", "DMORO", "pwd", "PASSWORD");
		assertTrue(html, html.contains("Benvenuto Davide Moro"));
		NavigatoreDiProva altro = new NavigatoreDiProva(ServerDiProva.base(), "127.0.0.2", null);
		html = altro.post("/protetto/login", "user", "DMORO", "pwd", "PASSWORD");
		assertTrue(html, html.contains("Credenziale di autenticazione già in uso!"));
		assertTrue(altro.get("/protetto/area").contains("Accesso non consentito"));
	}

	@Test
	public void uscitaEPaginaDiLoginTolgonoLaValidazione() throws Exception {
		NavigatoreDiProva n = new NavigatoreDiProva(ServerDiProva.base());
		assertTrue(n.post("/protetto/login", "user", "LBIANCHI", "pwd", "PASSWORD").contains("Benvenuto Lucia Bianchi"));
		// logout chiesto da un'applicazione diversa da quella del login: la sessione resta
		assertTrue(n.get("/protetto/esciEsterno").contains("window.close();"));
		assertTrue(n.get("/protetto/area").contains("Benvenuto Lucia Bianchi"));
		// Only the application's own logout and a GET of the login page clear the validation; each
		// is checked after a fresh login.
		String html = n.get("/protetto/esci");
		assertTrue(html, html.contains("<h1>Accesso</h1>"));
		assertTrue(n.get("/protetto/area").contains("Accesso non consentito"));

		assertTrue(n.post("/protetto/login", "user", "LBIANCHI", "pwd", "PASSWORD").contains("Benvenuto Lucia Bianchi"));
		assertTrue(n.get("/protetto/login").contains("<h1>Accesso</h1>"));
		assertTrue(n.get("/protetto/area").contains("Accesso non consentito"));
	}

	@Test
	public void percorsoCheFinisceComeUnFoglioDiStileNonSaltaIlControllo() throws Exception {
		// A path ending in .css under the protected area must still go through the check.
		String html = new NavigatoreDiProva(ServerDiProva.base()).get("/protetto/area/stile.css");
		assertTrue(html, html.contains("Accesso non consentito"));
	}

	@Test
	public void paginaCheFallisceGiraUnaVoltaSola() throws Exception {
		// A web.xml fragment maps Guasto over a protected page for a second Jetty on port 0 (any
		// free port), whose real port is read back from its connector. The counter must be 1 after
		// the login POST and 2 after one more GET, so each request runs the failing page exactly
		// once.
		File override = File.createTempFile("guasto", ".xml");
		Files.write(override.toPath(), ("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">"
				+ "<servlet><servlet-name>Guasto</servlet-name><servlet-class>" + Guasto.class.getName() + "</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>Guasto</servlet-name><url-pattern>/protetto/testConn.jsp</url-pattern></servlet-mapping>"
				+ "</web-app>").getBytes("UTF-8"));
		Server server = new Server(0);
		ServerDiProva.avvia(server, override.getPath());
		try {
			String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/seldelor";
			new NavigatoreDiProva(base).post("/protetto/testConn.jsp", "user", "MROSSI", "pwd", "PASSWORD");
			assertEquals(1, Guasto.volte);
			new NavigatoreDiProva(base).get("/protetto/testConn.jsp");
			assertEquals(2, Guasto.volte);
		} finally {
			server.stop();
		}
	}

	@Test
	public void unPatternLdapNonValidoNonAvviaLApplicazione() throws Exception {
		File override = File.createTempFile("pattern", ".xml");
		// [a- is not a valid regular expression, so the application must fail to start;
		// server.stop runs in finally whether or not the start failed.
		Files.write(override.toPath(), ("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">"
				+ "<context-param><param-name>LDAP_REGEXP_PATTERN</param-name><param-value>[a-</param-value></context-param>"
				+ "</web-app>").getBytes("UTF-8"));
		Server server = new Server(0);
		try {
			ServerDiProva.avvia(server, override.getPath());
			fail("avviata senza i controlli di gruppo e di scadenza di useLDAP");
		} catch (IllegalStateException e) {
			// useLDAP non si avvia: l'applicazione non e' disponibile
		} finally {
			server.stop();
			// il pattern e' un campo statico del filtro: le applicazioni avviate dopo non lo ereditano
			Field f = useLDAP.class.getDeclaredField("LDAP_REGEXP_PATTERN");
			f.setAccessible(true);
			f.set(null, "");
		}
	}

	/** Pagina di prova che fallisce sempre e conta le volte che gira. */
	public static class Guasto extends HttpServlet {
		/**
		 * Static and never reset, so it counts across the whole JVM; only paginaCheFallisce maps
		 * this servlet.
		 */
		static int volte;

		/**
		 * The counter goes up before the throw, so every run is counted even though it fails.
		 */
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
			volte++;
			throw new ServletException("pagina guasta");
		}
	}

	/**
	 * An HSQLDB mem: database lives inside this JVM under the name isas; each helper opens a new
	 * connection and closes it in finally, which also releases its statement and results.
	 */
	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:hsqldb:mem:isas;sql.syntax_ora=true");
	}

	/**
	 * Returns the first column of the first row for one string parameter, or null when no row
	 * matches, which is what the assertNotNull checks rely on.
	 */
	private static String leggi(String sql, String parametro) throws Exception {
		Connection c = db();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, parametro);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Runs one update with one string parameter; the change stays in the shared database for the
	 * rest of the run.
	 */
	private static void esegui(String sql, String parametro) throws Exception {
		Connection c = db();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, parametro);
			ps.executeUpdate();
		} finally {
			c.close();
		}
	}
}
