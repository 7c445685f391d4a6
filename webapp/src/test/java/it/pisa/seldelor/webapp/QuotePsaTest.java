package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.sinssnt.calcoli_psa.CalcPsa;
import it.pisa.seldelor.sinssnt.calcoli_psa.QuoteRtPapServizi;

import org.junit.BeforeClass;
import org.junit.Test;

/** J29: quote dell'assistito e del comune per contributi, servizi domiciliari e residenziali. */
public class QuotePsaTest {

	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		String url = "jdbc:stubs-oracle:hsqldb:mem:j29;sql.syntax_ora=true;get_column_name=false";
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	@Test
	public void quotePerContributoDomiciliareEResidenziale() throws Exception {
		CalcPsa psa = new CalcPsa();
		QuoteRtPapServizi contributo = psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_CONTRIBUTI, "2024", "1", 0, "1");
		assertEquals(250.0, contributo.getQta_com(), 0.001);
		assertEquals(0.0, contributo.getQta_ass(), 0.001);

		// 30% di 100: all'assistito resta il costo meno la percentuale, arrotondato al quarto
		QuoteRtPapServizi dom = psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_DOMICILARE_G, "2024", "1", 100.0, "1");
		assertEquals(70.0, dom.getQta_ass(), 0.001);
		assertEquals(30.0, dom.getQta_com(), 0.001);

		QuoteRtPapServizi rsa = psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_RESIDENZIALE, "2024", "1", 1000.0, "1");
		assertEquals(300.0, rsa.getQta_ass(), 0.001);
		assertEquals(700.0, rsa.getQta_com(), 0.001);
		assertEquals(320.0, rsa.getRsa_qta_2(), 0.001);
	}

	@Test
	public void contributoNonAmmessoEQuotaDomiciliareSottoIlMinimo() throws Exception {
		CalcPsa psa = new CalcPsa();
		assertEquals(0.0, psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_CONTRIBUTI, "2024", "2", 0, "1").getQta_com(), 0.001);
		// al 90% restano 10 sotto la quota minima di 20: tutto al comune
		QuoteRtPapServizi dom = psa.recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_DOMICILARE_D, "2024", "2", 100.0, "1");
		assertEquals(0.0, dom.getQta_ass(), 0.001);
		assertEquals(100.0, dom.getQta_com(), 0.001);
	}

	@Test
	public void quotaResidenzialeOltreIlCostoSiFermaAlCosto() throws Exception {
		QuoteRtPapServizi rsa = new CalcPsa().recuperaQuote(dbc, CalcPsa.CTS_TIPO_DSU_RESIDENZIALE, "2024", "1", 200.0, "1");
		assertEquals(200.0, rsa.getQta_ass(), 0.001);
		assertEquals(0.0, rsa.getQta_com(), 0.001);
	}
}
