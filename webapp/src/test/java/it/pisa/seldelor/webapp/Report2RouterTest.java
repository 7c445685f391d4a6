/*
 * Tests the queued prints on /report2. `accoda` posts a serialized print call for component PROVA
 * and then polls the JOBEJB `isReadyJob` call on /router. The tests then use plain GETs to read
 * the user's job list and download the document by its jobkey. A successful job's PDF can be
 * downloaded only once; a failing job shows as ERRORE in the list and has no document.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.gprs2.Report2RouterServlet;
import it.pisa.seldelor.profile2.myLogin;

import java.util.Hashtable;

import org.junit.Test;

/** Stampe accodate su /report2 con JOBEJB (JobContainer) e il componente di prova. */
public class Report2RouterTest {

	/** Accoda la stampa, attende che JOBEJB la dia per finita e ne restituisce la jobkey. */
	private static String accoda(String base, String righe) throws Exception {
		// The login goes first in every argument vector, followed by the call's parameters.
		myLogin login = new myLogin();
		login.put("LBIANCHI", "PASSWORD");
		Hashtable par = new Hashtable();
		par.put("REPORT", "prova.fo");
		par.put("TITOLO", "Coda");
		par.put("RIGHE", righe);
		String jobkey = (String) RouterDiProva.chiama(base + "/report2", "PROVA", "stampa", RouterDiProva.vettore(login, par));
		Hashtable h = new Hashtable();
		h.put("jobkey", jobkey);
		// The loop polls up to 100 times at 100 ms, about ten seconds. The jobkey is returned even
		// if the job never became ready, so the failure shows up in the caller's assertions.
		for (int i = 0; i < 100 && !Boolean.TRUE.equals(RouterDiProva.chiama(base + "/router", "JOBEJB", "isReadyJob", RouterDiProva.vettore(login, h))); i++)
			Thread.sleep(100);
		return jobkey;
	}

	@Test
	public void ilDocumentoAccodatoSiScaricaConLaJobkey() throws Exception {
		String base = RouterDiProva.base();
		// "2" rows means the PDF must contain "Riga 2" followed by the login user.
		String jobkey = accoda(base, "2");
		String[] tipo = new String[1];
		String elenco = new String(RouterDiProva.scarica(base + "/report2?get_list=1&USER=LBIANCHI", tipo), "UTF-8");
		assertTrue(elenco, elenco.contains("<a href='report2?jobkey=" + jobkey + "'>"));
		byte[] pdf = RouterDiProva.scarica(base + "/report2?jobkey=" + jobkey, tipo);
		assertEquals("application/pdf", tipo[0]);
		String testo = RouterDiProva.testoPdf(pdf);
		assertTrue(testo, testo.contains("Coda") && testo.contains("Riga 2 di LBIANCHI"));
		// A second download of the same jobkey gives the error page, because the document is
		// handed over only once.
		String dopo = new String(RouterDiProva.scarica(base + "/report2?jobkey=" + jobkey, tipo), "UTF-8");
		assertTrue(dopo, dopo.contains("ERRORE PRODUCENDO IL DOCUMENTO"));
		// la cartella della configurazione di FOP 0.94 dal parametro di contesto
		assertEquals("webapp/src/test/resources/report/", Report2RouterServlet.configFop094DirPath);
	}

	@Test
	public void unaStampaFallitaEInErroreESenzaDocumento() throws Exception {
		String base = RouterDiProva.base();
		// RIGHE is not numeric here, and the job is expected to end in error: listed as ERRORE,
		// with no link carrying its jobkey.
		String jobkey = accoda(base, "molte");
		String elenco = new String(RouterDiProva.scarica(base + "/report2?get_list=1&USER=LBIANCHI", new String[1]), "UTF-8");
		assertTrue(elenco, elenco.contains("<td>ERRORE</td>") && !elenco.contains(jobkey));
		String documento = new String(RouterDiProva.scarica(base + "/report2?jobkey=" + jobkey, new String[1]), "UTF-8");
		assertTrue(documento, documento.contains("ERRORE: Documento vuoto!"));
	}
}
