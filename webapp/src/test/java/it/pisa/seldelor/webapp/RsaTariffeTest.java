/*
 * Runs the RSA routines against an in-memory HSQLDB database, in Oracle syntax, that all tests
 * share through `dbc`. Tariff insertion through RoutineRsaAsstar is checked by the rows it derives
 * for presence, places, yearly commitment and accounting movement. `calcolaGiorni` counts presence
 * days over a month and across a year boundary. The remaining tests cover score calculation and
 * moving a presence to a new institute. Each test uses its own `n_cartella` (1, 21, 2, 3, 7, 8),
 * so the shared rows do not collide.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.calcoli.calcolaGiorni;
import it.pisa.seldelor.sinssnt.rsa_routine.RoutineRsaAsstar;
import it.pisa.seldelor.sinssnt.rsa_routine.routinePunteggioRsa;
import it.pisa.seldelor.sinssnt.rsa_routine.routineRsa;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tariffe RSA dell'assistito, presenze contate da calcolaGiorni, posti e conti RSA; punteggio di graduatoria. */
public class RsaTariffeTest {

	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		String url = "jdbc:stubs-oracle:hsqldb:mem:rsatariffe;sql.syntax_ora=true;get_column_name=false";
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
		// una regione senza flusso AD/RSA: il ricovero non apre ammissioni sui casi
		ISASRecord ubicazione = dbc.readRecord("SELECT * FROM conf WHERE conf_kproc='SINS' AND conf_key='ADRSA_UBIC'");
		// The record read from `conf` is changed and written back with `writeRecord` before any
		// test runs.
		ubicazione.put("conf_txt", "0");
		dbc.writeRecord(ubicazione);
	}

	/**
	 * Tariff parameters for folder 1 in institute RSA1 with tariff T1, admitted 2024-03-01. The
	 * start date fills both `ass_datint` and `ass_dattar`, and the quota is per day.
	 */
	static Hashtable tariffa(String inizio, String quotaComune) {
		Hashtable h = new Hashtable();
		h.put("n_cartella", "1");
		h.put("ass_codist", "RSA1");
		h.put("ass_datric", "2024-03-01");
		h.put("ass_codtar", "T1");
		h.put("ass_datint", inizio);
		h.put("ass_dattar", inizio);
		h.put("ass_quocom", quotaComune);
		h.put("eco_codice", "RSA01");
		h.put("eco_centrocosto", "CC1");
		return h;
	}

	/**
	 * The commitment is read for account RSA01, cost centre CC1 and year 2024, as it stands after
	 * every insert so far.
	 */
	static double impegnatoReale() throws Exception {
		return ((Double) dbc.readRecord("SELECT * FROM rsa_economici WHERE eco_anno='2024' AND eco_codice='RSA01' AND eco_centrocosto='CC1'").get("eco_impreale")).doubleValue();
	}

	@Test
	public void laTariffaFissaLePresenzeOccupaIPostiEContabilizzaIGiorni() throws Exception {
		// The returned vector holds the folder's tariffs with their descriptions; there is one
		// after the first insert.
		Vector tariffe = new RoutineRsaAsstar().insertTariffa(dbc, tariffa("2024-03-01", "40"));
		assertEquals(1, tariffe.size());
		ISASRecord t = (ISASRecord) tariffe.get(0);
		assertEquals("Quota sociale diurna", t.get("desc_tar"));
		assertEquals("Rette RSA", t.get("desc_conto"));
		assertEquals("A", t.get("stato_lettura"));

		ISASRecord presenza = dbc.readRecord("SELECT * FROM rsa_presenza_istituto WHERE n_cartella=1 AND cod_istituto='RSA1'");
		// The derived presence runs Monday to Friday: "lun" is "S" and "sab" is "N".
		assertEquals("S", presenza.get("lun"));
		assertEquals("N", presenza.get("sab"));
		// The insert also updates `rsa_posti_istituto`; the test checks two of its counters.
		assertEquals(new Integer(9), dbc.readRecord("SELECT * FROM rsa_posti_istituto WHERE cod_istituto='RSA1' AND giorno_sett=2").get("posti_disp_m"));
		assertEquals(new Integer(10), dbc.readRecord("SELECT * FROM rsa_posti_istituto WHERE cod_istituto='RSA1' AND giorno_sett=3").get("posti_disp_f"));

		// 21 giorni dal lunedi' al venerdi' di marzo 2024 a 40 al giorno
		assertEquals(840.0, impegnatoReale(), 0.001);
		// A single accounting movement carries the whole 840.
		assertNotNull(dbc.readRecord("SELECT * FROM eco_movimenti WHERE mov_conto='RSA01' AND ric_codist='RSA1' AND mov_importo=840"));

		// presenze del mese senza la chiusura di venerdi' 15
		Hashtable p = new Hashtable();
		p.put("n_cartella", "1");
		p.put("cod_istituto", "RSA1");
		p.put("cod_tipoist", "R");
		// March 2024 has 21 weekdays; leaving out the closure on Friday the 15th gives 20.
		assertEquals(20, new calcolaGiorni().getNumeroPresenze(dbc, p, "2024-03-01", "2024-03-31"));
		// meno le due assenze del 5 e del 6 in presenze
		assertEquals(18, new calcolaGiorni().getNumPresenzeEffettive(dbc, "2024-03-01", "2024-03-31", "1", "RSA1", "R"));

		// dal 18 una quota di 50: la precedente si chiude al 17 e ne restano 11 giorni, la nuova ne ha 10
		Vector dopo = new RoutineRsaAsstar().insertTariffa(dbc, tariffa("2024-03-18", "50"));
		assertEquals(2, dopo.size());
		// The first tariff closes on the day before the new start, the 18th.
		ISASRecord chiusa = dbc.readRecord("SELECT * FROM rsa_asstar WHERE n_cartella=1 AND ass_datint=DATE '2024-03-01'");
		assertEquals("2024-03-17", chiusa.get("ass_datfit").toString());
		// The commitment is recomputed as 440 + 500 = 940. Here, 1 to 17 March holds 11 weekdays
		// (1, 4–8 and 11–15) and 18 to 31 holds 10, and the 15th is billed even though it is not
		// counted as a presence.
		assertEquals(11 * 40 + 10 * 50, impegnatoReale(), 0.001);
	}

	@Test
	public void lePresenzeIniziateDopoLaDataRichiestaEOltreLAnnoSiContano() throws Exception {
		// presenza dal lunedi' al venerdi' aperta dal 4 novembre 2024
		ISASRecord presenza = dbc.newRecord("rsa_presenza_istituto");
		presenza.put("n_cartella", new Integer(21));
		presenza.put("cod_istituto", "RSA1");
		presenza.put("cod_tipoist", "R");
		presenza.put("data_inizio", "2024-11-04");
		presenza.put("flag_valid", "S");
		String[] giorni = { "dom", "lun", "mar", "mer", "gio", "ven", "sab" };
		for (int i = 0; i < giorni.length; i++)
			presenza.put(giorni[i], i == 0 || i == 6 ? "N" : "S");
		dbc.writeRecord(presenza);
		Hashtable p = new Hashtable();
		p.put("n_cartella", "21");
		p.put("cod_istituto", "RSA1");
		p.put("cod_tipoist", "R");
		// novembre dal 4: 20 giorni feriali
		assertEquals(20, new calcolaGiorni().getNumeroPresenze(dbc, p, "2024-11-01", "2024-11-30"));
		// fino a tutto dicembre 2025: 42 giorni feriali nel 2024 e 261 nel 2025
		assertEquals(303, new calcolaGiorni().getNumeroPresenze(dbc, p, "2024-11-04", "2025-12-31"));
	}

	static Hashtable richiesta(int cartella, String operatore) {
		Hashtable h = new Hashtable();
		// The folder number is passed as a string, like the other request values.
		h.put("n_cartella", "" + cartella);
		h.put("data", "2024-03-01");
		h.put("n_progetto", "1");
		h.put("cod_obbiettivo", "OB1");
		h.put("n_intervento", "1");
		h.put("cod_operatore", operatore);
		return h;
	}

	@Test
	public void ilPunteggioVieneDallUltimaScalaSocialeEDallUltimaIsogravita() throws Exception {
		routinePunteggioRsa punteggio = new routinePunteggioRsa();
		// `insert` comes before `insertPunteggio`. The stored score takes the latest social scale
		// value, 12, and the latest isogravity value, 3.
		punteggio.insert(dbc, richiesta(2, "OP1"));
		ISASRecord r = punteggio.insertPunteggio(dbc, richiesta(2, "OP1"));
		ISASRecord scritto = dbc.readRecord("SELECT * FROM rsa_punteggio WHERE n_cartella=2");
		assertEquals(new Integer(12), scritto.get("valore_skvalutaz"));
		assertEquals(new Integer(3), scritto.get("valore_isograv"));
		// isogravita' 3 vale 8, scala 12 vale 20
		assertEquals(28, punteggio.getCalcoloPunteggioEmpoli(r));

		r.put("valore_isograv", new Integer(5));
		r.put("valore_skvalutaz", new Integer(20));
		// Changing the record to isogravity 5 and scale 20 must give a total of 15.
		assertEquals(15, punteggio.getCalcoloPunteggioEmpoli(r));
	}

	@Test
	public void senzaTabellaDelPunteggioPerLaZonaNonSiScriveNulla() throws Exception {
		// For folder 3 with operator OP2, `insert` returns null and no `rsa_punteggio` row is
		// written.
		assertNull(new routinePunteggioRsa().insert(dbc, richiesta(3, "OP2")));
		assertNull(dbc.readRecord("SELECT * FROM rsa_punteggio WHERE n_cartella=3"));
	}

	/** Il travaso dal 01/06/2024 della presenza della cartella dall'istituto vecchio al nuovo. */
	static void travaso(String cartella, String vecchio, String nuovo) throws Exception {
		Hashtable h = new Hashtable();
		h.put("n_cartella", cartella);
		h.put("cod_istituto", vecchio);
		h.put("cod_tipoist", "R");
		h.put("data", "2024-04-01");
		h.put("data_inizio", "2024-06-01");
		h.put("cod_istituto_new", nuovo);
		h.put("cod_org_mod", "M1");
		new routineRsa().travasoPresenza(dbc, h);
	}

	@Test
	public void ilTravasoChiudeLaPresenzaPrecedenteEApreQuellaDelNuovoIstituto() throws Exception {
		// One valid presence for folder 7 in RSA1, starting 2024-05-01, with only "lun" set.
		dbc.execSQL("INSERT INTO rsa_presenza_istituto (n_cartella, cod_istituto, cod_tipoist, data_inizio, flag_valid, cod_org_mod, lun) VALUES (7, 'RSA1', 'R', DATE '2024-05-01', 'S', 'M1', 'S')");
		travaso("7", "RSA1", "RSA2");
		// la presenza letta con la sottoquery sulla stessa tabella si riscrive chiusa
		assertEquals("2024-06-01", dbc.readRecord("SELECT * FROM rsa_presenza_istituto WHERE n_cartella=7 AND cod_istituto='RSA1'").get("data_fine").toString());
		// The new presence opens on the transfer date and carries over the "lun" value.
		assertEquals("S", dbc.readRecord("SELECT * FROM rsa_presenza_istituto WHERE n_cartella=7 AND cod_istituto='RSA2' AND data_inizio=DATE '2024-06-01'").get("lun"));
	}

	@Test
	public void ilTravasoRiconvalidaLaPresenzaGiaPresenteNelNuovoIstituto() throws Exception {
		// nessuna presenza nel vecchio istituto RSA2, una annullata in RSA1 dal giorno del travaso
		ISASRecord annullata = dbc.newRecord("rsa_presenza_istituto");
		annullata.put("n_cartella", new Integer(8));
		annullata.put("cod_istituto", "RSA1");
		annullata.put("cod_tipoist", "R");
		annullata.put("data_inizio", "2024-06-01");
		annullata.put("flag_valid", "N");
		annullata.put("cod_org_mod", "M1");
		dbc.writeRecord(annullata);
		// The transfer moves folder 8 from RSA2, where it has no presence, to RSA1. The annulled
		// RSA1 row that starts on the transfer date must come back with `flag_valid` set to "S".
		travaso("8", "RSA2", "RSA1");
		assertEquals("S", dbc.readRecord("SELECT * FROM rsa_presenza_istituto WHERE n_cartella=8 AND cod_istituto='RSA1' AND data_inizio=DATE '2024-06-01'").get("flag_valid"));
	}
}
