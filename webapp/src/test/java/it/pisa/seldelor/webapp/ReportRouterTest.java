/*
 * Drives /report over HTTP the way a browser does. A CookieManager installed for the class keeps
 * the session cookie between requests. `richiedi` asks for a print and pulls the `id_stampa` out
 * of the waiting page, and the tests poll `get_pdf` until a PDF or an error text arrives. Other
 * tests cover missing parameters, a component that is not exported, output above the batch
 * threshold, isolation between sessions and a password with a space in it.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.profile2.profile;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Stampe da /report con il componente di prova, in locale (FOP 0.20.5) o sul servizio batch. */
public class ReportRouterTest {

	/**
	 * Captures the digits of `id_stampa` from the n=0 link; `richiedi` rebuilds the URL without
	 * `n`, so callers can add it or leave it out.
	 */
	private static final Pattern GET_PDF = Pattern.compile("report\\?get_pdf=ok&n=0&id_stampa=(\\d+)");
	/**
	 * Captures the URL inside `document.location="..."` whose query holds `job_type=get_document`.
	 */
	private static final Pattern GET_DOCUMENT = Pattern.compile("document.location=\"([^\"]*job_type=get_document[^\"]*)\"");

	/** Come un navigatore, le richieste tengono i cookie (la sessione) ricevuti. */
	@BeforeClass
	public static void navigatore() {
		// Without a default CookieHandler, HttpURLConnection would not send the session cookie
		// back, and each request would open a new session.
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void fineNavigatore() {
		// Removed again after the class, so other test classes are not affected by these cookies.
		CookieHandler.setDefault(null);
	}

	private static String testo(byte[] b) throws Exception {
		// ISO-8859-1 maps every byte to a character, so any page decodes without errors.
		return new String(b, "ISO-8859-1");
	}

	/** Chiede la stampa e restituisce l'indirizzo di get_pdf della pagina di attesa. */
	private static String richiedi(String base, String parametri) throws Exception {
		String pagina = testo(RouterDiProva.scarica(base + "/report?METHOD=stampa&REPORT=prova.fo&" + parametri, new String[1]));
		assertTrue(pagina, pagina.contains("La richiesta di produzione del documento"));
		Matcher m = GET_PDF.matcher(pagina);
		assertTrue(pagina, m.find());
		return base + "/report?get_pdf=ok&id_stampa=" + m.group(1);
	}

	@Test
	public void stampaInPdfConPaginaDiAttesaEGetPdf() throws Exception {
		String base = RouterDiProva.base();
		// The latch is set before the request, and the waiting page is read while it is still
		// held.
		ComponenteDiProva.attesa = new CountDownLatch(1);
		String getPdf;
		try {
			getPdf = richiedi(base, "EJB=PROVA&USER=MROSSI&TITOLO=Referto&RIGHE=3");
			String attesa = testo(RouterDiProva.scarica(getPdf + "&n=0", new String[1]));
			// The n=0 page must be the waiting page, linking to the next poll with n=1.
			assertTrue(attesa, attesa.contains("verr&agrave; visualizzato su questa pagina") && attesa.contains("&n=1&"));
		} finally {
			// Released in `finally`, so a failed assertion does not leave the component waiting;
			// it is reset to null for the other tests.
			ComponenteDiProva.attesa.countDown();
			ComponenteDiProva.attesa = null;
		}
		String[] tipo = new String[1];
		byte[] pdf = RouterDiProva.scarica(getPdf, tipo);
		// The loop polls up to about ten seconds until the response's Content-Type becomes
		// application/pdf.
		for (int i = 0; i < 100 && !"application/pdf".equals(tipo[0]); i++) {
			Thread.sleep(100);
			pdf = RouterDiProva.scarica(getPdf, tipo);
		}
		String testo = RouterDiProva.testoPdf(pdf);
		assertTrue(testo, testo.contains("Referto") && testo.contains("Riga 3 di MROSSI"));
		// Once delivered, the print is gone from the session.
		String dopo = testo(RouterDiProva.scarica(getPdf, tipo));
		assertTrue(dopo, dopo.contains("Nessun documento disponibile"));
	}

	@Test
	public void parametriMancantiEComponenteNonEsportato() throws Exception {
		String base = RouterDiProva.base();
		String mancanti = testo(RouterDiProva.scarica(base + "/report?EJB=PROVA&TITOLO=x", new String[1]));
		// Both missing mandatory parameters are listed in one message.
		assertTrue(mancanti, mancanti.contains("parametri assenti: [ METHOD  REPORT ]"));
		// The request for ALTRO is still accepted and gets a waiting page; the refusal appears
		// only when polling `get_pdf`.
		String getPdf = richiedi(base, "EJB=ALTRO&TITOLO=x&RIGHE=1");
		String errore = "";
		for (int i = 0; i < 100 && !errore.contains("non autorizzato"); i++) {
			Thread.sleep(100);
			errore = testo(RouterDiProva.scarica(getPdf, new String[1]));
		}
		assertTrue(errore, errore.contains("Accesso ad EJB ALTRO non autorizzato"));
	}

	@Test
	public void sopraMinSizeLaStampaVaAlServizioBatch() throws Exception {
		String base = RouterDiProva.base();
		// 400 rows go beyond the 10000-byte minSize set by RouterDiProva, so the page redirects to
		// the batch service's `get_document` URL. With no USER given, the rows name GUEST.
		String getPdf = richiedi(base, "EJB=PROVA&TITOLO=Registro&RIGHE=400");
		String pagina = "";
		for (int i = 0; i < 100 && !pagina.contains("job_type=get_document"); i++) {
			Thread.sleep(100);
			pagina = testo(RouterDiProva.scarica(getPdf, new String[1]));
		}
		Matcher m = GET_DOCUMENT.matcher(pagina);
		assertTrue(pagina, m.find());
		String[] tipo = new String[1];
		byte[] pdf = RouterDiProva.scarica(m.group(1), tipo);
		assertEquals("application/pdf", tipo[0]);
		String testo = RouterDiProva.testoPdf(pdf);
		assertTrue(testo, testo.contains("Registro") && testo.contains("Riga 400 di GUEST"));
	}

	@Test
	public void laStampaNonSiMostraNeSiConsegnaAUnAltroNavigatore() throws Exception {
		String base = RouterDiProva.base();
		String getPdf = richiedi(base, "EJB=PROVA&USER=MROSSI&TITOLO=Referto&RIGHE=1");
		// The `id_stampa` is the text after the last '=' of the `get_pdf` URL.
		String id = getPdf.substring(getPdf.lastIndexOf('=') + 1);
		CookieHandler mio = CookieHandler.getDefault();
		// A fresh CookieManager acts as a second browser with its own session: its status page
		// must not list the id, and `get_pdf` must give it nothing. The original manager is
		// restored afterwards.
		CookieHandler.setDefault(new CookieManager());
		try {
			String stato = testo(RouterDiProva.scarica(base + "/report?get_status=1", new String[1]));
			assertFalse(stato, stato.contains("<td>" + id + "</td>") || stato.contains("id_stampa=" + id + "&"));
			String altro = testo(RouterDiProva.scarica(getPdf, new String[1]));
			assertTrue(altro, altro.contains("Nessun documento disponibile"));
		} finally {
			CookieHandler.setDefault(mio);
		}
		String[] tipo = new String[1];
		// Back in the first session, the same print must still arrive as a PDF.
		for (int i = 0; i < 100 && !"application/pdf".equals(tipo[0]); i++) {
			Thread.sleep(100);
			RouterDiProva.scarica(getPdf, tipo);
		}
		assertEquals("application/pdf", tipo[0]);
	}

	@Test
	public void unaPasswordConUnoSpazioNonRompeLIndirizzoDellaStampa() throws Exception {
		// `profile` is pointed at the test server, and the URL built by `getFopUrl` after a login
		// whose password contains a space must still reach the waiting page.
		profile.putParameter("fop", RouterDiProva.base() + "/report");
		profile.login("MROSSI", "LA PASSWORD");
		String pagina = testo(RouterDiProva.scarica(profile.getFopUrl("PROVA", "stampa", "prova.fo") + "&TITOLO=x&RIGHE=1", new String[1]));
		assertTrue(pagina, pagina.contains("La richiesta di produzione del documento"));
	}
}
