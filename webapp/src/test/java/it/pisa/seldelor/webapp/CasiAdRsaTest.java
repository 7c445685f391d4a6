package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestCasi;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestCasiSosp;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** J31: ciclo di vita di un caso AD/RSA (apertura, presa in carico, sospensione, conclusione). */
public class CasiAdRsaTest {

	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		String url = "jdbc:stubs-oracle:hsqldb:mem:j31;sql.syntax_ora=true;get_column_name=false";
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	static Hashtable progetto(int cartella, String prData) {
		Hashtable h = new Hashtable();
		h.put("n_cartella", "" + cartella);
		h.put("pr_data", prData);
		h.put("dt_segnalazione", prData);
		h.put("operZonaConf", "OP1");
		return h;
	}

	static ISASRecord caso(Hashtable h) throws Exception {
		return dbc.readRecord("SELECT * FROM caso WHERE n_cartella=" + h.get("n_cartella") + " AND id_caso=" + h.get("id_caso"));
	}

	@Test
	public void casoApertoPresoInCaricoSospesoEConcluso() throws Exception {
		GestCasi casi = new GestCasi();
		Hashtable h = progetto(1, "2024-01-10");
		Integer id = casi.apriCasoSoc(dbc, h);
		assertEquals(GestCasi.STATO_ATTESA, ((Integer) caso(h).get("stato")).intValue());
		assertEquals(GestCasi.CASO_SOC, ((Integer) caso(h).get("origine")).intValue());

		h.put("dt_presa_carico", "2024-01-15");
		assertEquals(id, casi.presaCaricoCaso(dbc, h));
		assertEquals(GestCasi.STATO_ATTIVO, ((Integer) caso(h).get("stato")).intValue());

		Hashtable s = new Hashtable();
		s.put("n_cartella", "1");
		s.put("pr_data", "2024-01-10");
		s.put("id_caso", id.toString());
		s.put("dt_inizio", "2024-02-01");
		s.put("motivo", "1");
		ISASRecord sosp = new GestCasiSosp().inserisciSospensioneCaso(dbc, s);
		assertEquals(new Integer(1), sosp.get("progr"));
		assertNotNull(sosp.get("codice_evento"));

		h.put("dt_conclusione", "2024-03-01");
		h.put("motivo", "2");
		assertEquals(id, casi.chiudiCaso(dbc, h));
		ISASRecord chiuso = caso(h);
		assertEquals(GestCasi.STATO_CONCLU, ((Integer) chiuso.get("stato")).intValue());
		assertEquals("2024-03-01", chiuso.get("dt_conclusione").toString());
		// la sospensione aperta si chiude con il caso
		ISASRecord sospChiusa = dbc.readRecord("SELECT * FROM caso_sospensione WHERE n_cartella=1 AND id_caso=" + id);
		assertNotNull(sospChiusa.get("dt_fine"));
	}

	@Test
	public void unCasoSocialeNonSostituisceUnSanitarioAttivo() throws Exception {
		GestCasi casi = new GestCasi();
		Hashtable h = progetto(1, "2024-05-01");
		h.put("dt_presa_carico", "2024-05-01");
		Integer san = casi.apriCasoSan(dbc, h);
		assertEquals(GestCasi.STATO_ATTIVO, ((Integer) caso(h).get("stato")).intValue());
		assertEquals(new Integer(-1), casi.apriCasoSoc(dbc, progetto(1, "2024-05-01")));
		assertEquals(san, casi.getIdCasoAttivo(dbc, progetto(1, "2024-05-01")));
	}

	@Test
	public void nonSiChiudeUnCasoSanitarioConUnaSospensioneSuccessiva() throws Exception {
		GestCasi casi = new GestCasi();
		Hashtable h = progetto(1, "2024-07-01");
		h.put("dt_presa_carico", "2024-07-01");
		Integer id = casi.apriCasoSan(dbc, h);
		Hashtable s = new Hashtable();
		s.put("n_cartella", "1");
		s.put("pr_data", "2024-07-01");
		s.put("id_caso", id.toString());
		s.put("dt_inizio", "2024-09-01");
		s.put("motivo", "1");
		new GestCasiSosp().inserisciSospensioneCaso(dbc, s);
		h.put("dt_conclusione", "2024-08-01");
		h.put("motivo", "2");
		try {
			casi.chiudiCaso(dbc, h);
			fail("caso chiuso prima della sospensione");
		} catch (CariException atteso) {
			assertTrue(atteso.getMessage(), atteso.getMessage().contains("esistono sospensioni in data successiva: 01/09/2024"));
		}
		assertEquals(GestCasi.STATO_ATTIVO, ((Integer) caso(h).get("stato")).intValue());
	}

	@Test
	public void sospensioniPresaInCaricoECambioPercorsoDelCaso100() throws Exception {
		Hashtable h = progetto(1, "2023-06-01");
		h.put("id_caso", "100");
		Vector sosp = new GestCasiSosp().getVettSospCaso(dbc, h);
		assertEquals("Ricovero ospedaliero", ((ISASRecord) sosp.get(0)).get("des_motivo"));

		GestCasi casi = new GestCasi();
		h.put("dt_presa_carico", "2023-06-01");
		try {
			casi.verificaCongruenzaCaso(dbc, h);
			fail("presa in carico sovrapposta accettata");
		} catch (CariException atteso) {
			assertTrue(atteso.getMessage(), atteso.getMessage().contains("esiste una presa carico del 05/06/2023"));
		}
		// il cambio di percorso vuole attivo un caso dell'origine di provenienza: il 100 e' sanitario
		h.put("dt_presa_carico", "2023-07-01");
		h.put(GestCasi.CTS_CHECK_PERMESSO_CAMBIO_PERCORSO, GestCasi.CTS__TESTO_SI);
		h.put(GestCasi.CTS_ORIGINE_PROVENIENZA, "" + GestCasi.CASO_SAN);
		casi.verificaCongruenzaCaso(dbc, h);
		h.put(GestCasi.CTS_ORIGINE_PROVENIENZA, "" + GestCasi.CASO_UVM);
		try {
			casi.verificaCongruenzaCaso(dbc, h);
			fail("cambio di percorso senza caso attivo accettato");
		} catch (CariException atteso) {
			assertTrue(atteso.getMessage(), atteso.getMessage().contains("Il percorso assistenziale non e' attivo"));
		}
	}

	@Test
	public void contattiApertiDelProgetto() throws Exception {
		// progetto del 01/06/2023: aperto il solo progetto sociale, chiuso il contatto infermieristico
		GestCasi casi = new GestCasi();
		assertTrue(casi.query_checkUnicoContAperto(dbc, progetto(1, "2023-06-01")));
		assertFalse(casi.query_checkUnicoContAperto(dbc, progetto(1, "2023-06-01"), false, true));
	}
}
