/*
 * Runs the SQL built by AutorizzInterv and TestataInterventi against an in-memory HSQLDB database
 * in Oracle syntax. The database is created once per class and shared by all tests through the
 * static connection dbc. The faiSel methods return SQL text, which the test runs itself with
 * startCursor or readRecord before checking columns. Tests that change rows wrap the change in
 * startTransaction and rollbackTransaction, so later tests still see the starting data.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.autoriz.AutorizzInterv;
import it.pisa.seldelor.sinssnt.interventi.TestataInterventi;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** SQL delle autorizzazioni degli interventi eseguito sul database, testate degli interventi. */
public class AutorizzIntervTest {

	/**
	 * Opened once in creaDatabase and used by every test, so a row written outside a rolled-back
	 * transaction stays visible to the tests that run after it.
	 */
	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		// get_column_name=false: i nomi delle colonne sono gli alias della SELECT, come con Oracle
		String url = "jdbc:stubs-oracle:hsqldb:mem:autorizzinterv;sql.syntax_ora=true;get_column_name=false";
		// The same url goes to AvvioDatabase.crea and to env.init, so the environment connects to
		// the database just created.
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	@Test
	public void laPropostaElencaGliInterventiSospesiAlPrimoLivello() throws Exception {
		ISASCursor cur = dbc.startCursor(new AutorizzInterv().faiSelFieldGen_P(dbc, new Hashtable()));
		Vector righe = cur.getAllRecord();
		cur.close();
		assertEquals(1, righe.size());
		ISASRecord r = (ISASRecord) righe.get(0);
		assertEquals(new Integer(1), r.get("n_intervento"));
		assertEquals("ROSSI MARIA", r.get("assistito"));
		assertEquals("Assistenza domiciliare", r.get("descr_intervento"));
		assertEquals("Servizi alla persona", r.get("descr_gruppo"));
		assertEquals("GENERICO", r.get("tipo_dettaglio"));
	}

	@Test
	public void gliInterventiGenericiMostranoLeQuoteSocialeESanitaria() throws Exception {
		dbc.startTransaction();
		try {
			ISASRecord d = dbc.readRecord("SELECT * FROM ass_interventi_dett WHERE n_intervento = 1");
			// Both authorization levels get the same amounts, so the expected figures hold
			// whichever level's columns the query reads.
			d.put("aut1_importo_quota_soc", new BigDecimal("12.50"));
			d.put("aut2_importo_quota_soc", new BigDecimal("12.50"));
			d.put("aut1_importo_quota_san", new BigDecimal("3"));
			d.put("aut2_importo_quota_san", new BigDecimal("3"));
			dbc.writeRecord(d);
			// Amounts come back in ten-thousandths: 12.50 times 10000 gives 125000 and 3 gives
			// 30000.
			ISASRecord r = dbc.readRecord(new AutorizzInterv().faiSelFieldNormGen_P(dbc, new Hashtable()));
			// importi in decimillesimi
			assertEquals(125000, ((Number) r.get("importosoc")).intValue());
			assertEquals(30000, ((Number) r.get("importosan")).intValue());
		} finally {
			// Restores the original amounts of intervention 1 for the other tests.
			dbc.rollbackTransaction();
		}
	}

	@Test
	public void conteggioStampaConParereEInterventiNelPeriodoDellObiettivo() throws Exception {
		ISASRecord conta = dbc.readRecord(new AutorizzInterv().faiSelCountGen_P(dbc, new Hashtable()));
		assertEquals(new Integer(1), conta.get("auto"));
		// al livello proposto non c'e' parere: il parere chiesto non filtra, resta l'intervento 2 concluso
		Hashtable stampa = new Hashtable();
		stampa.put("la", "P");
		stampa.put("pr", "1");
		ISASCursor cur = dbc.startCursor(new AutorizzInterv().faiSelStampaIntervSint(dbc, stampa));
		assertEquals(1, cur.getDimension());
		cur.close();
		// l'obiettivo OB1 e' aperto dal 10/01/2024
		Hashtable h = intervento("OB1");
		h.put("dtApeInt", "2024-01-12");
		// Dates are yyyy-MM-dd strings; the 12th falls after the opening of OB1 and the 5th before
		// it, so the check answers true and then false.
		assertTrue(AutorizzInterv.checkDtInASObb(dbc, h).booleanValue());
		h.put("dtApeInt", "2024-01-05");
		assertFalse(AutorizzInterv.checkDtInASObb(dbc, h).booleanValue());
	}

	/**
	 * Adds up the auto column of every row the count query returns, so a count split over several
	 * rows is totalled; an empty result gives 0.
	 */
	static int somma(String sel) throws Exception {
		ISASCursor cur = dbc.startCursor(sel);
		Vector righe = cur.getAllRecord();
		cur.close();
		int n = 0;
		for (int i = 0; i < righe.size(); i++)
			n += ((Number) ((ISASRecord) righe.get(i)).get("auto")).intValue();
		return n;
	}

	@Test
	public void ilConteggioDelPrimoLivelloSommaConclusiESospesiAncheSeSonoTantiQuanti() throws Exception {
		// generici: l'intervento 2 concluso e l'1 sospeso al primo livello
		assertEquals(2, somma(new AutorizzInterv().faiSelCountGen_A1(dbc, new Hashtable())));
		// RSA: due ricoveri di un altro obiettivo, uno concluso e uno sospeso, annullati alla fine
		dbc.startTransaction();
		try {
			// Each round writes one intervention and one ricovero with the same keys, with
			// n_intervento 1 and then 2.
			for (int i = 1; i <= 2; i++) {
				ISASRecord ai = dbc.newRecord("ass_interventi");
				ISASRecord rsa = dbc.newRecord("ass_ricoveri");
				ISASRecord[] righe = { ai, rsa };
				for (int j = 0; j < righe.length; j++) {
					righe[j].put("n_cartella", new Integer(1));
					righe[j].put("n_progetto", new Integer(1));
					righe[j].put("cod_obbiettivo", "OB9");
					righe[j].put("n_intervento", new Integer(i));
				}
				rsa.put("flag_livello", "1");
				// flag_esito becomes "1" and then "2", so the two partial counts are both 1, and
				// the total of 2 holds only if both rows are kept.
				rsa.put("flag_esito", "" + i);
				dbc.writeRecord(ai);
				dbc.writeRecord(rsa);
			}
			assertEquals(2, somma(new AutorizzInterv().faiSelCountRsa_A1(dbc, new Hashtable())));
		} finally {
			dbc.rollbackTransaction();
		}
	}

	@Test
	public void laTestataNumeraGliInterventiPerObiettivo() throws Exception {
		TestataInterventi testata = new TestataInterventi();
		// The result is the next free n_intervento within the objective: 3 under OB1, and 1 under
		// OB2, which has none yet.
		assertEquals(3, testata.insertTestata(dbc, intervento("OB1")));
		assertEquals(1, testata.insertTestata(dbc, intervento("OB2")));
		ISASRecord scritto = dbc.readRecord("SELECT * FROM ass_interventi WHERE n_cartella=1 AND cod_obbiettivo='OB1' AND n_intervento=3");
		// The code and the n_obbiettivo string "7" from the input table are stored, and the latter
		// reads back as an Integer.
		assertEquals("01020003", scritto.get("int_cod_intervento"));
		assertEquals(new Integer(7), scritto.get("n_obbiettivo"));
	}

	/**
	 * Builds the input table with every value as a String, the form the tested methods receive;
	 * callers add any further keys.
	 */
	static Hashtable intervento(String obiettivo) {
		Hashtable h = new Hashtable();
		h.put("n_cartella", "1");
		h.put("n_progetto", "1");
		h.put("cod_obbiettivo", obiettivo);
		h.put("n_obbiettivo", "7");
		h.put("int_cod_intervento", "01020003");
		return h;
	}
}
