/*
 * Checks how CalcPsa.recuperaQuote splits a cost between the assisted person and the municipality
 * for contributions, home services and residential services. It also checks how aggiornaDatiPerRsa
 * copies a residential service's quotas onto the admission record. Each call gets the shared
 * connection, a type constant, a year, a code selecting the seeded rule, the cost and a further
 * code; the seeded tables fix percentages and minimums.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.calcoli_psa.CalcPsa;
import it.pisa.seldelor.sinssnt.calcoli_psa.QuoteRtPapServizi;

import org.junit.BeforeClass;
import org.junit.Test;

/** Quote dell'assistito e del comune per contributi, servizi domiciliari e residenziali; quote sul ricovero. */
public class QuotePsaTest {

	/**
	 * Opened once before the tests and shared by all of them.
	 */
	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		String url = "jdbc:stubs-oracle:hsqldb:mem:quotepsa;sql.syntax_ora=true;get_column_name=false";
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	@Test
	public void quotePerContributoDomiciliareEResidenziale() throws Exception {
		CalcPsa psa = new CalcPsa();
		// For contributions the cost argument is 0 and only the municipality amount matters: 250
		// under rule 1, none for the assisted person.
		QuoteRtPapServizi contributo = psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_CONTRIBUTI, "2024", "1", 0, "1");
		assertEquals(250.0, contributo.getQta_com(), 0.001);
		assertEquals(0.0, contributo.getQta_ass(), 0.001);

		// 30% di 100: all'assistito resta il costo meno la percentuale, arrotondato al quarto
		QuoteRtPapServizi dom = psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_DOMICILARE_G, "2024", "1", 100.0, "1");
		assertEquals(70.0, dom.getQta_ass(), 0.001);
		assertEquals(30.0, dom.getQta_com(), 0.001);

		// With cost 1000 the assisted person pays 300 and the municipality 700, and a second
		// assisted quota of 320 is returned apart.
		QuoteRtPapServizi rsa = psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_RESIDENZIALE, "2024", "1", 1000.0, "1");
		assertEquals(300.0, rsa.getQta_ass(), 0.001);
		assertEquals(700.0, rsa.getQta_com(), 0.001);
		assertEquals(320.0, rsa.getRsa_qta_2(), 0.001);
	}

	@Test
	public void contributoNonAmmessoEQuotaDomiciliareSottoIlMinimo() throws Exception {
		CalcPsa psa = new CalcPsa();
		// Rule 2 admits no contribution, so the municipality amount is 0.
		assertEquals(0.0, psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_CONTRIBUTI, "2024", "2", 0, "1").getQta_com(), 0.001);
		// al 90% restano 10 sotto la quota minima di 20: tutto al comune
		QuoteRtPapServizi dom = psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_DOMICILARE_D, "2024", "2", 100.0, "1");
		assertEquals(0.0, dom.getQta_ass(), 0.001);
		assertEquals(100.0, dom.getQta_com(), 0.001);
	}

	@Test
	public void quotaResidenzialeOltreIlCostoSiFermaAlCosto() throws Exception {
		// The assisted quota under rule 1 exceeds a cost of 200, so it is capped at 200 and the
		// municipality pays 0.
		QuoteRtPapServizi rsa = new CalcPsa().recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_RESIDENZIALE, "2024", "1", 200.0, "1");
		assertEquals(200.0, rsa.getQta_ass(), 0.001);
		assertEquals(0.0, rsa.getQta_com(), 0.001);
	}

	@Test
	public void ilServizioResidenzialeScriveLeQuoteAutorizzateSulRicovero() throws Exception {
		// il record del servizio, come lo passa il chiamante
		ISASRecord servizio = dbc.readRecord("SELECT 1 n_cartella, 1 n_progetto, 'OB1' cod_obbiettivo, 1 n_intervento,"
				+ " 100.0 rt_costounitario, 30.0 qta_ass, 70.0 qta_com, 35.0 rsa_qta_2, DATE '2024-04-01' dt_inizio_serv,"
				+ " DATE '2024-12-31' dt_fine_serv FROM dual");
		// The admission row receives the municipality quota as au_importosocom and the service end
		// as the authorization end.
		assertEquals("", new CalcPsa().aggiornaDatiPerRsa(dbc, servizio, false));
		ISASRecord ricovero = dbc.readRecord("SELECT * FROM ass_ricoveri WHERE n_cartella=1 AND n_intervento=1");
		assertEquals(70.0, ((Double) ricovero.get("au_importosocom")).doubleValue(), 0.001);
		assertEquals("2024-12-31", ricovero.get("au_data_auto_fin").toString());
		// The second assisted quota is written at the start of note_assistito.
		assertTrue((String) ricovero.get("note_assistito"), ((String) ricovero.get("note_assistito")).startsWith("Seconda quota assistito: 35.0"));
	}
}
