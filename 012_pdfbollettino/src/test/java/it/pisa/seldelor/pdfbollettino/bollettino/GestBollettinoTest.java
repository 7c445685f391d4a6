/*
 * Runs gestBollettinoEJB end to end. Class setup fills an in-memory HSQLDB database from the web
 * application's SQL scripts, opens an ISASEnv on it, starts the PrintPdfStandIn HTTP service and
 * writes its URL into tab_param_bollettino. Each test calls settaParametri and then gestioneStampe
 * or creaPdf. It checks the PDF left in the parameter table under fo_finale by turning it into
 * text with the external pdftotext program. The database and the service are static and shared by
 * all tests, so a test that changes configuration restores it in a finally block.
 */
package it.pisa.seldelor.pdfbollettino.bollettino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.merge.mergeDocument;
import it.pisa.seldelor.pdfbollettino.DatabaseDiProva;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.pdfservice.PrintPdfStandIn;

/**
 * Bollettino PDF di gestBollettinoEJB sul database di prova, con lo stand-in del PDFService
 * all'indirizzo url_pdfservice di tab_param_bollettino.
 */
public class GestBollettinoTest {

	/**
	 * sql.syntax_ora=true turns on HSQLDB's Oracle syntax mode for the scripts and queries. The
	 * database name bollettino makes every connection in the class see the same in-memory data.
	 */
	static final String URL = "jdbc:hsqldb:mem:bollettino;sql.syntax_ora=true";
	/**
	 * These paths are relative and resolve against the working directory, so the tests must run
	 * from the directory that holds 012_pdfbollettino.
	 */
	static final String MODELLI = "012_pdfbollettino/src/main/resources/";
	static final String USCITA = "012_pdfbollettino/target/";

	static PrintPdfStandIn servizio;
	static String urlServizio;
	static ISASEnv env;

	@BeforeClass
	public static void avvia() throws Exception {
		DatabaseDiProva.crea(URL);
		env = new ISASEnv();
		env.init(DatabaseDiProva.DRIVER, URL, "ORAX", new Integer(0), true);
		servizio = new PrintPdfStandIn();
		servizio.start(0);
		// The URL is built from the port the service reports after start, not from the argument
		// passed to start.
		urlServizio = "http://localhost:" + servizio.getPort() + "/PDFService/ws/example";
		// Written into the table the EJB reads its parameters from, so its print requests reach
		// this service.
		DatabaseDiProva.aggiorna(URL, "UPDATE tab_param_bollettino SET url_pdfservice = ?", new Object[] { urlServizio });
	}

	@AfterClass
	public static void ferma() {
		servizio.stop();
	}

	@Test
	public void letteraEBollettinoInUnPdfColNomeImportoInLettereEIban() throws Exception {
		ISASConnection dbc = env.getProcConnection("WEBHS", "MROSSI", "PASSWORD");
		gestBollettinoEJB ejb = new gestBollettinoEJB();
		assertTrue(ejb.settaParametri(dbc, 1, MODELLI, USCITA));
		Hashtable par = new Hashtable();
		par.put("dati_indirizzo", indirizzo(1234.50));

		assertEquals(1, ejb.gestioneStampe(dbc, par, lettera()));

		// pdftotext separates pages with form feeds. Page 0 is the caller's letter and page 1 is
		// the bollettino.
		String[] pagine = pdftotext((byte[]) par.get("fo_finale")).split("\f");
		assertTrue(pagine[0].contains("Gentile signore"));
		assertTrue(pagine[1].contains("ROSSI MARIO"));
		// 1234,50 piu' 1,50 di spedizione e 0,50 di segreteria
		assertTrue(pagine[1].contains("milleduecentotrentasei/50"));
		// All whitespace is removed before matching amounts and codes, because the -layout text
		// can break them up with spaces.
		String cifre = pagine[1].replaceAll("\\s", "");
		assertTrue(cifre.contains("1236,50"));
		assertTrue(cifre.contains("IT00X0000000000000000000000"));
		assertTrue(cifre.contains("000001234567"));
		dbc.close();
	}

	@Test
	public void bollettinoNonAbilitatoDaLaSolaLettera() throws Exception {
		// ABIL_BOLLETTINO is set to NO for this test only. The finally block puts SI back for the
		// other tests that share the database.
		DatabaseDiProva.aggiorna(URL, "UPDATE conf SET conf_txt = ? WHERE conf_kproc = 'SINS' AND conf_key = 'ABIL_BOLLETTINO'", new Object[] { "NO" });
		ISASConnection dbc = env.getProcConnection("WEBHS", "MROSSI", "PASSWORD");
		try {
			gestBollettinoEJB ejb = new gestBollettinoEJB();
			// senza bollettino resta solo l'indirizzo predefinito del servizio: qui lo stand-in
			ejb.url_pdfservice_def = urlServizio;
			assertFalse(ejb.settaParametri(dbc, 1, MODELLI, USCITA));
			Hashtable par = new Hashtable();
			par.put("dati_indirizzo", indirizzo(10.0));
			assertEquals(1, ejb.gestioneStampe(dbc, par, lettera()));
			String testo = pdftotext((byte[]) par.get("fo_finale"));
			assertTrue(testo.contains("Gentile signore"));
			assertFalse(testo.contains("ROSSI MARIO"));
			// pdftotext ends each page with a form feed, and String.split drops the trailing empty
			// piece, so a single page gives length 1.
			assertEquals(1, testo.split("\f").length);
		} finally {
			DatabaseDiProva.aggiorna(URL, "UPDATE conf SET conf_txt = ? WHERE conf_kproc = 'SINS' AND conf_key = 'ABIL_BOLLETTINO'", new Object[] { "SI" });
			dbc.close();
		}
	}

	@Test
	public void tipoSenzaParametriNonStampa() throws Exception {
		ISASConnection dbc = env.getProcConnection("WEBHS", "MROSSI", "PASSWORD");
		gestBollettinoEJB ejb = new gestBollettinoEJB();
		// Type 2 has no bollettino parameters, and gestioneStampe is then expected to fail with
		// SQLException rather than print.
		assertFalse(ejb.settaParametri(dbc, 2, MODELLI, USCITA));
		Hashtable par = new Hashtable();
		par.put("dati_indirizzo", indirizzo(10.0));
		try {
			ejb.gestioneStampe(dbc, par, lettera());
			fail("stampa senza parametri del bollettino");
		} catch (SQLException atteso) {
		}
		dbc.close();
	}

	@Test
	public void documentoCheIlServizioNonDisegnaDaCariException() throws Exception {
		ISASConnection dbc = env.getProcConnection("WEBHS", "MROSSI", "PASSWORD");
		gestBollettinoEJB ejb = new gestBollettinoEJB();
		assertTrue(ejb.settaParametri(dbc, 1, MODELLI, USCITA));
		Vector v = new Vector();
		// Bytes that are not an FO document make the service fail, and creaPdf must report that as
		// CariException.
		v.add("non e' un documento FO".getBytes("US-ASCII"));
		try {
			ejb.creaPdf(dbc, v);
			fail("errore del servizio non segnalato");
		} catch (CariException atteso) {
		}
		dbc.close();
	}

	private static Hashtable indirizzo(double importo) {
		Hashtable h = new Hashtable();
		h.put("cognome", "ROSSI");
		h.put("nome", "MARIO");
		h.put("indirizzo", "VIA ROMA 1");
		h.put("cap", "56100");
		h.put("comune", "PISA");
		h.put("prov", "PI");
		// The amount is stored as a Double under importo. cognome and nome show up as ROSSI MARIO
		// on the bollettino page.
		h.put("importo", new Double(importo));
		return h;
	}

	/** Il documento del chiamante, che va nel PDF prima del bollettino. */
	private static mergeDocument lettera() {
		mergeDocument doc = new mergeDocument(1);
		// One section named lettera, holding a complete A4 layout and page sequence. write and
		// close are both called before the document is handed over.
		doc.newSection("lettera", "<fo:layout-master-set><fo:simple-page-master master-name=\"lettera\""
				+ " page-height=\"29.7cm\" page-width=\"21cm\" margin=\"2cm\"><fo:region-body/></fo:simple-page-master>"
				+ "</fo:layout-master-set><fo:page-sequence master-reference=\"lettera\"><fo:flow flow-name=\"xsl-region-body\">"
				+ "<fo:block>Gentile signore, le inviamo il bollettino per la quota.</fo:block></fo:flow></fo:page-sequence>");
		doc.write("lettera");
		doc.close();
		return doc;
	}

	private static String pdftotext(byte[] pdf) throws Exception {
		assertTrue(new String(pdf, 0, 5, "US-ASCII").startsWith("%PDF"));
		File f = File.createTempFile("bollettino", ".pdf");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(pdf);
		out.close();
		// -layout keeps the page layout, and - sends the text to standard output. Error output is
		// merged in, so the single read loop drains everything and the process cannot block on a
		// full pipe. pdftotext must be on the PATH.
		Process p = new ProcessBuilder("pdftotext", "-layout", f.getPath(), "-").redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream testo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			testo.write(buf, 0, n);
		// Waited for only after all output has been read; a non-zero exit fails the test.
		assertEquals(0, p.waitFor());
		return new String(testo.toByteArray(), "UTF-8");
	}
}
