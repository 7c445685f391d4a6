/*
 * Drives GestCasi, GestCasiSosp, GestCasiAmmiDimi, GestPresaCarico, GestRivalutazione and ScaleVal
 * against a shared in-memory HSQLDB database in Oracle syntax. The tests check return values and
 * the rows left in tables such as caso, caso_sospensione, rp_presacarico and sc_cbi. Most input
 * reaches the services as a Hashtable of string values, built by progetto. No test rolls back, so
 * rows persist; tests stay apart through different n_cartella values or, for cartella 1, different
 * pr_data dates. Some tests read rows present from creation, such as case 100 of cartella 1.
 */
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
import it.pisa.seldelor.sinssnt.casi_adrsa.GestCasiAmmiDimi;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestCasiSosp;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestPresaCarico;
import it.pisa.seldelor.sinssnt.casi_adrsa.GestRivalutazione;
import it.pisa.seldelor.sinssnt.casi_adrsa.ScaleVal;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Ciclo di vita di un caso AD/RSA (apertura, presa in carico, sospensione, conclusione). */
public class CasiAdRsaTest {

	/**
	 * One connection for all tests, opened in creaDatabase on this class's own database name.
	 */
	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		String url = "jdbc:stubs-oracle:hsqldb:mem:casiadrsa;sql.syntax_ora=true;get_column_name=false";
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	/**
	 * Identifies a project by n_cartella and pr_data, sets the segnalazione date equal to pr_data,
	 * and leaves tests to remove or add keys.
	 */
	static Hashtable progetto(int cartella, String prData) {
		Hashtable h = new Hashtable();
		h.put("n_cartella", "" + cartella);
		h.put("pr_data", prData);
		h.put("dt_segnalazione", prData);
		h.put("operZonaConf", "OP1");
		return h;
	}

	static ISASRecord caso(Hashtable h) throws Exception {
		// Builds the query by concatenation, so h must hold id_caso. Tests call it right after
		// apriCasoSoc or apriCasoSan without putting id_caso themselves, so those calls are
		// expected to leave it in h.
		return dbc.readRecord("SELECT * FROM caso WHERE n_cartella=" + h.get("n_cartella") + " AND id_caso=" + h.get("id_caso"));
	}

	@Test
	public void casoApertoPresoInCaricoSospesoEConcluso() throws Exception {
		GestCasi casi = new GestCasi();
		Hashtable h = progetto(1, "2024-01-10");
		Integer id = casi.apriCasoSoc(dbc, h);
		// A social case opened without a taking-in-charge date waits in STATO_ATTESA until
		// presaCaricoCaso makes it STATO_ATTIVO.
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
		// The first suspension of the case gets progr 1 and a generated codice_evento.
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
		// A sanitary case opened with a taking-in-charge date is active at once, unlike the social
		// case above.
		Integer san = casi.apriCasoSan(dbc, h);
		assertEquals(GestCasi.STATO_ATTIVO, ((Integer) caso(h).get("stato")).intValue());
		// With that case active, apriCasoSoc answers -1 instead of an id, and getIdCasoAttivo
		// still returns the sanitary one.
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
		// The conclusion, 2024-08-01, comes before the suspension start of 2024-09-01, so closing
		// must fail; the message gives the date as dd/MM/yyyy and the case stays active.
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
	public void casoSenzaSegnalazioneChiusoDaAttivoECasiChiusiAllaData() throws Exception {
		GestCasi casi = new GestCasi();
		Hashtable h = progetto(711, "2024-01-01");
		// The case still opens without dt_segnalazione.
		h.remove("dt_segnalazione");
		Integer id = casi.apriCasoSoc(dbc, h);
		h.put("dt_presa_carico", "2024-01-05");
		casi.presaCaricoCaso(dbc, h);
		// chiusura del caso attivo senza id_caso
		Hashtable c = progetto(711, "2024-01-01");
		c.put("dt_conclusione", "2024-03-01");
		c.put("motivo", "2");
		// Finds the active case from n_cartella and pr_data alone and returns its id.
		assertEquals(id, casi.chiudiCasoAttivo(dbc, c));
		// la data di riferimento limita i casi chiusi a quelli conclusi entro la data
		Hashtable r = progetto(711, "2024-01-01");
		// The case closed on 2024-03-01, after the reference date 2024-02-01, so no closed case is
		// found and the last-closed id is -1; an empty dtRif sets no limit and finds it.
		r.put("dtRif", "2024-02-01");
		assertEquals(0, casi.getCasiChiusi(dbc, r).size());
		assertEquals(new Integer(-1), casi.getIdLastCasoChiuso(dbc, r));
		r.put("dtRif", "");
		assertEquals(1, casi.getCasiChiusi(dbc, r).size());
		assertEquals(id, casi.getIdLastCasoChiuso(dbc, r));
		assertEquals("", casi.checkPercNoAccRicAllaDt(dbc, "711", "2024-03-01", null, null));
	}

	@Test
	public void sospensioneGiaInviataRegistrataComeModificata() throws Exception {
		Hashtable s = new Hashtable();
		s.put("n_cartella", "712");
		s.put("pr_data", "2024-01-01");
		s.put("id_caso", "7120");
		s.put("dt_inizio", "2024-02-01");
		s.put("motivo", "1");
		s.put("flag_sended", "1");
		// A suspension arriving with flag_sended "1" is stored with flag_sended 2.
		assertEquals(new Integer(2), new GestCasiSosp().inserisciSospensioneCaso(dbc, s).get("flag_sended"));
	}

	@Test
	public void ultimaRivalutazioneDelCaso() throws Exception {
		dbc.execSQL("INSERT INTO rt_rivalutazione (n_cartella, pr_data, id_caso, dt_rivalutazione, progr) VALUES (713, DATE '2024-01-01', 7130, DATE '2024-04-01', 1)");
		// The later date, 2024-05-01, belongs to case 7131, yet 7130 gets its own 2024-04-01, so
		// the lookup is limited to the case.
		dbc.execSQL("INSERT INTO rt_rivalutazione (n_cartella, pr_data, id_caso, dt_rivalutazione, progr) VALUES (713, DATE '2024-01-01', 7131, DATE '2024-05-01', 2)");
		Hashtable h = progetto(713, "2024-01-01");
		h.put("id_caso", "7130");
		assertEquals("2024-04-01", new GestRivalutazione().queryLastRivalutaz(dbc, h).get("dt_rivalutazione").toString());
	}

	@Test
	public void scaleFinoAllaDataDiRiferimento() throws Exception {
		// The tab_schede row ties the scale to table sc_pfeiffer and its score column.
		dbc.execSQL("INSERT INTO tab_schede (id_scheda, descrizione, tabella, campo_data, campo_nome, campo_punteggio, fl_punteggio, fl_attivo) VALUES (91, 'Pfeiffer', 'sc_pfeiffer', 'dt_pfeiffer', 'nm_pfeiffer', 'pfeiffer_punt', 'N', 'S')");
		dbc.execSQL("INSERT INTO sc_pfeiffer (n_cartella, data, pfeiffer_punt) VALUES (714, DATE '2024-01-10', 3)");
		dbc.execSQL("INSERT INTO sc_pfeiffer (n_cartella, data, pfeiffer_punt) VALUES (714, DATE '2024-03-10', 5)");
		Hashtable h = progetto(714, "2024-01-01");
		h.put("nmTabScala", "sc_pfeiffer");
		// Of the scores 3 on 2024-01-10 and 5 on 2024-03-10, only the first falls before
		// 2024-02-01, so 3 is returned.
		assertEquals(new Integer(3), new ScaleVal().getScaleMaxPerT(dbc, h, "2024-02-01").get("pfeiffer_punt"));
	}

	@Test
	public void sospensioniPresaInCaricoECambioPercorsoDelCaso100() throws Exception {
		Hashtable h = progetto(1, "2023-06-01");
		h.put("id_caso", "100");
		// Case 100 of cartella 1 and its suspension come from the rows the database starts with.
		Vector sosp = new GestCasiSosp().getVettSospCaso(dbc, h);
		assertEquals("Ricovero ospedaliero", ((ISASRecord) sosp.get(0)).get("des_motivo"));

		GestCasi casi = new GestCasi();
		h.put("dt_presa_carico", "2023-06-01");
		// A taking-in-charge on 2023-06-01 is refused because one dated 05/06/2023 already exists.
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
		// Only the provenance changes, to CASO_UVM, and the same check now throws.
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
		// The same project gives a different answer under the two flags of the longer form.
		assertFalse(casi.query_checkUnicoContAperto(dbc, progetto(1, "2023-06-01"), false, true));
	}

	@Test
	public void presaInCaricoDalleSchedeSanitarieECambioPercorsoAllaDimissione() throws Exception {
		// Seeds cartella 5 with case 500 at tempo_t 6 and two rp_presacarico rows of tipo_op 02
		// and 99. It also adds a skinf contact, a conf row, a puauvm record with its path change,
		// and two sc_cbi scores at tempo_t 6 and 9.
		String[] righe = { "INSERT INTO caso (n_cartella, pr_data, id_caso, origine, stato, tempo_t, dt_segnalazione, dt_presa_carico) VALUES (5, DATE '2024-01-01', 500, 1, 1, 6, DATE '2024-01-05', DATE '2024-01-05')",
				"INSERT INTO rp_presacarico (n_cartella, pr_data, id_caso, tipo_op) VALUES (5, DATE '2024-01-01', 500, '02')",
				"INSERT INTO rp_presacarico (n_cartella, pr_data, id_caso, tipo_op) VALUES (5, DATE '2024-01-01', 500, '99')",
				"INSERT INTO skinf (n_cartella, n_contatto, ski_data_apertura) VALUES (5, 1, DATE '2024-01-10')",
				"INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'RFC115_6', 'SI')",
				"INSERT INTO puauvm (n_cartella, pr_data, pr_progr, tempo_t, pr_data_puac) VALUES (5, DATE '2024-01-01', 1, 6, DATE '2024-02-01')",
				"INSERT INTO puauvm_cng_perc (n_cartella, pr_data, id_caso, pr_progr, cambio_attivo, tipo_transizione, progr_scheda_puac, tipo_caso, motivo, dt_segnalazione) VALUES (5, DATE '2024-01-01', 500, 1, 'S', 1, 1, 0, '2', DATE '2024-03-10')",
				"INSERT INTO tab_schede (id_scheda, tabella, fl_attivo) VALUES (90, 'sc_cbi', 'S')",
				"INSERT INTO sc_cbi (n_cartella, data, tempo_t) VALUES (5, DATE '2024-02-01', 6)",
				"INSERT INTO sc_cbi (n_cartella, data, tempo_t) VALUES (5, DATE '2024-03-01', 9)" };
		for (int i = 0; i < righe.length; i++)
			dbc.execSQL(righe[i]);
		Hashtable h = progetto(5, "2024-01-01");
		h.put("ski_data_apertura", "2024-01-10");
		h.put("ski_dtpresacarico", "2024-01-03");
		h.put("mmg_pr_data", "2024-01-10");
		h.put("skmmg_segnalatore", "4");
		GestPresaCarico pc = new GestPresaCarico();
		// ski_dtpresacarico 2024-01-03 goes to the 02 row and to case 500, moving its date back
		// from 2024-01-05; skmmg_segnalatore 4 becomes richiedente of the 99 row.
		pc.aggRpPresaCarFromSkInf(dbc, h);
		pc.aggRpPresaCarFromSkMMG(dbc, h);
		String rp = "SELECT * FROM rp_presacarico WHERE n_cartella=5 AND tipo_op=";
		assertEquals("2024-01-03", dbc.readRecord(rp + "'02'").get("dt_presa_carico").toString());
		assertEquals("4", dbc.readRecord(rp + "'99'").get("richiedente"));
		h.put("id_caso", "500");
		assertEquals("2024-01-03", caso(h).get("dt_presa_carico").toString());
		h.put("tipo_op", "02");
		h.put("tipologiacura", "5");
		// The reverse copy: tipologiacura 5 lands in skinf.ski_tipocura.
		pc.aggSkSanFromRpPresaCar(dbc, h);
		assertEquals("5", dbc.readRecord("SELECT * FROM skinf WHERE n_cartella=5").get("ski_tipocura"));

		// dimissione con un cambio di percorso di tipo 1: nuovo caso e scale riportate a tempo 0
		h.put("dt_ammissione", "2024-02-10");
		h.put("dt_dimissione", "2024-03-15");
		h.put("tipo_dimissione", "1");
		h.put("ist_codice", "RSA1");
		h.put("reg_ero", "090");
		h.put("asl_ero", "205");
		h.put("zon_ero", "1");
		// The dimissione throws to report the path change, yet the checks below show its writes
		// are visible after the exception.
		try {
			new GestCasiAmmiDimi().inserisciAmmiDimiCaso(dbc, h);
			fail("cambio di percorso non segnalato");
		} catch (CariException atteso) {
			assertTrue(atteso.getMessage(), atteso.getMessage().contains("completato un cambio di percorso"));
		}
		assertEquals(GestCasi.STATO_CONCLU, ((Integer) caso(h).get("stato")).intValue());
		// Scale times drop by 6: 6 becomes 0 and 9 becomes 3.
		assertEquals(new Integer(0), dbc.readRecord("SELECT * FROM sc_cbi WHERE n_cartella=5 AND data=DATE '2024-02-01'").get("tempo_t"));
		assertEquals(new Integer(3), dbc.readRecord("SELECT * FROM sc_cbi WHERE n_cartella=5 AND data=DATE '2024-03-01'").get("tempo_t"));
		// The new case starts on 2024-03-16, the day after dt_dimissione 2024-03-15.
		assertEquals("2024-03-16", dbc.readRecord("SELECT * FROM caso WHERE n_cartella=5 AND id_caso<>500").get("dt_presa_carico").toString());
	}

	@Test
	public void casoUvmColPercorsoProgettatoDellaStruttura() throws Exception {
		dbc.execSQL("INSERT INTO caso (n_cartella, pr_data, id_caso, origine, stato, tempo_t, dt_segnalazione, dt_presa_carico) VALUES (6, DATE '2024-01-01', 600, 0, 1, 0, DATE '2024-01-02', DATE '2024-01-05')");
		dbc.execSQL("INSERT INTO rt_presacarico (n_cartella, pr_data, id_caso, dt_presa_carico, tipo_percorso, percorso_progettato) VALUES (6, DATE '2024-01-01', 600, DATE '2024-01-05', '1', '3')");
		GestCasi casi = new GestCasi();
		// percorso progettato 3 (RSA permanente): residenziale si', semiresidenziale no
		assertEquals(new Integer(600), casi.getCasoUvmXRFC118(dbc, "6", "2024-03-01", GestCasi.TP_ISTITUTO_RES, true).get("id_caso"));
		// The check date 2024-03-01 is after the taking-in-charge of 2024-01-05; for the
		// semi-residential type null comes back instead of a record.
		assertEquals(null, casi.getCasoUvmXRFC118(dbc, "6", "2024-03-01", GestCasi.TP_ISTITUTO_SEMI, true));
	}

	@Test
	public void ricoveroConQuoteSottoLUnita() throws Exception {
		GestCasiAmmiDimi gest = new GestCasiAmmiDimi();
		Hashtable r = new Hashtable();
		r.put("cod_istitu", "RSA1");
		r.put("reg_ero", "090");
		r.put("asl_ero", "205");
		r.put("zon_ero", "1");
		r.put("au_importosoass", "0.50");
		r.put("au_importosofam", "30");
		r.put("au_importosocom", "0.25");
		r.put("au_importosousl", "100");
		gest.pre_elabora_assricoveri(dbc, r);
		// quota_utente is au_importosoass plus au_importosofam, 0.50 + 30 = 30.5, and quota_ssr is
		// au_importosocom plus au_importosousl, 0.25 + 100 = 100.25; both come back as Double with
		// the fractions kept.
		assertEquals(new Double(30.5), r.get("quota_utente"));
		assertEquals(new Double(100.25), r.get("quota_ssr"));
	}
}
