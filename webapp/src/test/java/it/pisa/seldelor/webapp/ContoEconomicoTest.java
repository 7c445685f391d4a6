package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.calcoli.calcoloContoEconomico;
import it.pisa.seldelor.sinssnt.calcoli.calcoloContoEconomicoRSA;
import it.pisa.seldelor.sinssnt.gestconti.gestConti;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Impegnato e liquidato dei conti economici aggiornati da un contributo, e residuo di budget; conti RSA. */
public class ContoEconomicoTest {

	/**
	 * Admin connection opened once in creaDatabase; every test reads and writes through it.
	 */
	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		// The database name contoeconomico keeps this class's data apart from the other test
		// classes' in-memory databases; sql.syntax_ora makes HSQLDB accept Oracle-style SQL.
		String url = "jdbc:stubs-oracle:hsqldb:mem:contoeconomico;sql.syntax_ora=true;get_column_name=false";
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	/**
	 * Returns the account row for a year and chapter code, always for municipality 050026.
	 */
	static ISASRecord conto(String anno, String capitolo) throws Exception {
		return dbc.readRecord("SELECT * FROM co_economici WHERE eco_anno='" + anno + "' AND eco_codice='" + capitolo + "' AND eco_comune='050026'");
	}

	/**
	 * Builds the key map that getResiduoContoEconomico takes: year, municipality code and
	 * contribution code.
	 */
	static Hashtable chiave(String anno, String contributo) {
		Hashtable h = new Hashtable();
		h.put("anno", anno);
		h.put("cod_comune_auto", "050026");
		h.put("cod_contrib", contributo);
		return h;
	}

	@Test
	public void impegnoEliquidazioneAggiornanoContoEImpegno() throws Exception {
		calcoloContoEconomico calc = new calcoloContoEconomico();
		ISASRecord contributo = dbc.readRecord("SELECT * FROM contributi WHERE cod_contrib='C01' AND progressivo=1");
		// tre mesi da 100 impegnati
		assertEquals("", calc.AggiornaContoEconomico(dbc, contributo, 100.0, "I", "2024-01-01", "2024-03-31"));
		// Three months at 100 each: 3 × 100 = 300 committed on CAP1.
		assertEquals(300.0, ((Double) conto("2024", "CAP1").get("eco_impegn")).doubleValue(), 0.001);
		// The residue comes back as a string with four decimals, 700.0000 after the 300 committed.
		assertEquals("700.0000", calc.getResiduoContoEconomico(dbc, chiave("2024", "C01")));
		// The commitment movement is stored with type R and the 300 total, not the monthly amount.
		assertNotNull(dbc.readRecord("SELECT * FROM eco_movimenti WHERE mov_tipo_importo='R' AND mov_importo=300 AND mov_conto='CAP1'"));

		// due mesi da 50 liquidati, sull'impegno 1
		assertEquals("", calc.AggiornaContoEconomico(dbc, contributo, 50.0, "L", "2024-01-01", "2024-02-29"));
		// Two months at 50 each: 2 × 50 = 100 paid, taken from commitment number 1.
		assertEquals(100.0, ((Double) conto("2024", "CAP1").get("eco_liquid")).doubleValue(), 0.001);
		ISASRecord impegno = dbc.readRecord("SELECT * FROM co_ecoimpegni WHERE imp_anno='2024' AND imp_codice='CAP1' AND imp_progr=1");
		assertEquals(100.0, ((Double) impegno.get("imp_liquidato")).doubleValue(), 0.001);
		// The call also sets me_impprogr on the contribution record passed in, so the in-memory
		// record changes as well as the tables.
		assertEquals(new Integer(1), contributo.get("me_impprogr"));
		assertNotNull(dbc.readRecord("SELECT * FROM eco_movimenti WHERE mov_tipo_importo='L' AND mov_importo=100 AND mov_impprogr='1'"));
	}

	@Test
	public void oltreIlBudgetAvvisaEUnAnnoSenzaContoLoCreaABudgetZero() throws Exception {
		ISASRecord contributo = dbc.readRecord("SELECT * FROM contributi WHERE cod_contrib='C04'");
		// October 2024 to February 2025 spans two years: three months in 2024 (3 × 500 = 1500) and
		// two in 2025 (2 × 500 = 1000).
		String msg = new calcoloContoEconomico().AggiornaContoEconomico(dbc, contributo, 500.0, "I", "2024-10-01", "2025-02-28");
		// Going over the 2024 budget only adds a warning; the 1500 is still committed.
		assertTrue(msg, msg.contains("Per l'anno: 2024 l'importo impegnato supera il budget"));
		assertEquals(1500.0, ((Double) conto("2024", "CAP4").get("eco_impegn")).doubleValue(), 0.001);
		// No 2025 account existed, so one is created with budget 0 and holding the 1000 committed.
		ISASRecord nuovo = conto("2025", "CAP4");
		assertEquals(0.0, ((Double) nuovo.get("eco_budget")).doubleValue(), 0.001);
		assertEquals(1000.0, ((Double) nuovo.get("eco_impegn")).doubleValue(), 0.001);
		assertEquals("*** Trasporti ***", nuovo.get("eco_descri"));
		assertNotNull(dbc.readRecord("SELECT * FROM co_ecoimpegni WHERE imp_anno='2025' AND imp_codice='CAP4' AND imp_progr=1"));
	}

	@Test
	public void liquidazioneSenzaImpegnoCapienteLoSegnala() throws Exception {
		ISASRecord contributo = dbc.readRecord("SELECT * FROM contributi WHERE cod_contrib='C03'");
		// C03 has no commitment with enough room, so the payment is refused with this exact
		// message, newline included.
		String msg = new calcoloContoEconomico().AggiornaContoEconomico(dbc, contributo, 50.0, "L", "2024-01-01", "2024-01-31");
		assertEquals("Non e' stato possibile liquidare: non esiste un impegno di budget valido!\n", msg);
		// A refused payment changes neither any commitment nor the account's paid total.
		assertNull(dbc.readRecord("SELECT * FROM co_ecoimpegni WHERE imp_codice='CAP3' AND imp_liquidato > 0"));
		// il liquidato del conto non cresce se la liquidazione non e' avvenuta
		assertEquals(0.0, ((Double) conto("2024", "CAP3").get("eco_liquid")).doubleValue(), 0.001);
	}

	@Test
	public void impegniSuccessiviOltreIlBudgetAvvisanoEIlContoCreatoESegnalato() throws Exception {
		// Builds C06 from scratch: a subsidy row linking it to chapter CAP6, a contribution row,
		// and a 2024 account with budget 1000 and nothing committed or paid.
		ISASRecord r = dbc.newRecord("sussidi");
		r.put("codice_suss", "C06");
		r.put("capitolo_suss", "CAP6");
		dbc.writeRecord(r);
		r = dbc.newRecord("contributi");
		r.put("cod_contrib", "C06");
		r.put("progressivo", new Integer(1));
		r.put("n_cartella", new Integer(1));
		r.put("cod_comune_auto", "050026");
		dbc.writeRecord(r);
		r = dbc.newRecord("co_economici");
		r.put("eco_anno", "2024");
		r.put("eco_codice", "CAP6");
		r.put("eco_comune", "050026");
		r.put("eco_socsan", "1");
		r.put("eco_budget", new Double(1000));
		r.put("eco_impegn", new Double(0));
		r.put("eco_liquid", new Double(0));
		dbc.writeRecord(r);
		ISASRecord contributo = dbc.readRecord("SELECT * FROM contributi WHERE cod_contrib='C06'");
		calcoloContoEconomico calc = new calcoloContoEconomico();
		// 600 poi altri 600: ognuno sta nel budget di 1000, il totale no
		assertEquals("", calc.AggiornaContoEconomico(dbc, contributo, 200.0, "I", "2024-01-01", "2024-03-31"));
		// The second 600 brings the total to 1200, so the budget check is on the running total,
		// not on each single commitment.
		String msg = calc.AggiornaContoEconomico(dbc, contributo, 200.0, "I", "2024-04-01", "2024-06-30");
		assertTrue(msg, msg.contains("Per l'anno: 2024 l'importo impegnato supera il budget"));
		// One month in 2025, where CAP6 has no account, so the message reports the new account
		// created with budget 0.
		msg = calc.AggiornaContoEconomico(dbc, contributo, 100.0, "I", "2025-01-01", "2025-01-31");
		assertTrue(msg, msg.contains("E'stato creato un nuovo conto economico con budget 0 per l'anno :2025"));
	}

	@Test
	public void residuoSenzaCapitoloOSenzaConto() throws Exception {
		calcoloContoEconomico calc = new calcoloContoEconomico();
		// NO-SUSSIDI is returned both for a contribution without a chapter (C02) and for a code
		// that does not exist (X99); NO-ECONOMICI when the year has no account.
		assertEquals("NO-SUSSIDI", calc.getResiduoContoEconomico(dbc, chiave("2024", "C02")));
		assertEquals("NO-SUSSIDI", calc.getResiduoContoEconomico(dbc, chiave("2024", "X99")));
		assertEquals("NO-ECONOMICI", calc.getResiduoContoEconomico(dbc, chiave("2030", "C01")));
	}

	/**
	 * Reads a string field from row i of a result vector; a non-string field would fail the cast.
	 */
	static String campo(Vector righe, int i, String campo) throws Exception {
		return (String) ((ISASRecord) righe.get(i)).get(campo);
	}

	@Test
	public void iCombiDeiContiComprendonoIlCentroDiCostoPadreEIlGettoneHaIlSuoImporto() throws Exception {
		gestConti g = new gestConti();
		Hashtable h = new Hashtable();
		h.put("eco_anno", "2024");
		h.put("eco_centrocosto", "CC2");
		// CC2 ha il conto non sanitario RSA03, il padre CC1 il sanitario RSA02
		Vector ente = g.queryComboContoREnte(dbc, h);
		// Only CC2's own non-health account comes back.
		assertEquals(1, ente.size());
		assertEquals("RSA03", campo(ente, 0, "eco_codice"));
		Vector san = g.queryComboContoRSan(dbc, h);
		assertEquals(1, san.size());
		// The single health account row belongs to the parent CC1, not to CC2.
		assertEquals("CC1", campo(san, 0, "eco_centrocosto"));
		h.put("cod_comune", "050026");
		h.put("tipo_cc", "R");
		// Cost-centre combo for the municipality and type R; the first row's description is
		// checked.
		assertEquals("Anziani", campo(g.queryComboCCosto(dbc, h), 0, "descrizione"));

		Hashtable gettone = new Hashtable();
		gettone.put("cod_tipo_contrib", "G");
		gettone.put("cod_contrib", "C01");
		gettone.put("cod_zona", "Z1");
		// The start date is passed already in the connection's date format.
		gettone.put("data_ini_val_formatted", dbc.formatDbDate("2024-06-01"));
		// For type G with zone Z1 at that date, the daily amount comes back as the string 12.5.
		assertEquals("12.5", new calcoloContoEconomico().getImportoGgGettPresenza(dbc, gettone));
	}

	@Test
	public void laLiquidazioneRsaVaSullImpegnoCapienteELoSegnaSullaLiquidazione() throws Exception {
		// The RSA version takes its keys as separate arguments. An empty result is expected, 200
		// paid on commitment 1 of RSA01, and liquidation 5 pointing to that commitment.
		assertEquals("", new calcoloContoEconomicoRSA().AggiornaContoEconomico(dbc, 200.0, "U", "CC1", "RSA01", "2024", "5", "1", "RSA1", "2024-03-01"));
		assertEquals(200.0, ((Double) dbc.readRecord("SELECT * FROM rsa_ecoimpegni WHERE imp_codice='RSA01' AND imp_progr=1").get("imp_liquidato")).doubleValue(), 0.001);
		assertEquals(new Integer(1), dbc.readRecord("SELECT * FROM rsa_liquidazioni WHERE n_cartella=1 AND liq_progr=5").get("liq_impprogr"));
	}
}
