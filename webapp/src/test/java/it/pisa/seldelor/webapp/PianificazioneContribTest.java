/*
 * Tests the contribution planning routines and the fixed-contribution rows derived from authorized
 * contributions, on an in-memory database of its own created once for the class. creaDatabase
 * seeds it through AvvioDatabase and keeps one procedure connection in the static dbc, which every
 * test passes to routineContrib or CalcPsa. Tests write to that database without cleanup, so rows
 * added by one stay visible to the others. piano builds the plan hashtable for folder 1 and
 * contribution C01 that the planning tests vary.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.calcoli_psa.CalcPsa;
import it.pisa.seldelor.sinssnt.co_routine.routineContrib;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pianificazione dei contributi inserita, modificata e cancellata; contributi fissi autorizzati. */
public class PianificazioneContribTest {

	/**
	 * Opened once in creaDatabase, which JUnit runs before any test of the class, and shared by
	 * all of them.
	 */
	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		// A database name of its own keeps these rows apart from the other test classes' in-memory
		// databases.
		String url = "jdbc:stubs-oracle:hsqldb:mem:pianificazionecontrib;sql.syntax_ora=true;get_column_name=false";
		// The schema and seed rows must exist before the ISAS environment is opened on the URL.
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	/**
	 * Values arrive as strings, as from a client form; importo is read back later as a Double.
	 */
	static Hashtable piano(String dataVariaz, String importo) {
		Hashtable h = new Hashtable();
		h.put("n_cartella", "1");
		h.put("data_variaz", dataVariaz);
		h.put("cod_contrib", "C01");
		h.put("importo", importo);
		return h;
	}

	@Test
	public void pianoInseritoModificatoECancellato() throws Exception {
		routineContrib rc = new routineContrib();
		// Without prog_piano the call opens a new plan and returns the record with its assigned
		// number; with prog_piano it adds a variation to that plan.
		ISASRecord nuovo = rc.insertPianif(dbc, piano("2024-01-01", "100.00"));
		Integer prog = (Integer) nuovo.get("prog_piano");
		Hashtable variazione = piano("2024-06-01", "150.00");
		variazione.put("prog_piano", prog.toString());
		rc.insertPianif(dbc, variazione);

		// prog_piano plus data_variaz identify the row to update, so only the first variation's
		// amount changes, to 120.50.
		Hashtable chiave = piano("2024-01-01", "120.50");
		chiave.put("prog_piano", prog.toString());
		rc.updatePianif(dbc, chiave);
		// Variations come back newest first, so index 0 is the later one at 150.
		Vector righe = rc.queryPianif(dbc, chiave);
		assertEquals(2, righe.size());
		// la variazione piu' recente per prima
		assertEquals(150.0, ((Double) ((ISASRecord) righe.get(0)).get("importo")).doubleValue(), 0.001);
		assertEquals(120.5, ((Double) ((ISASRecord) righe.get(1)).get("importo")).doubleValue(), 0.001);

		// Deleting by the same key removes only that variation, leaving one of the two.
		rc.deletePianif(dbc, chiave);
		assertEquals(1, rc.queryPianif(dbc, chiave).size());
	}

	@Test
	public void ogniNuovoPianoPrendeIlProgressivoSuccessivo() throws Exception {
		routineContrib rc = new routineContrib();
		// Two plans inserted in a row get consecutive numbers, whatever earlier tests inserted.
		int primo = ((Integer) rc.insertPianif(dbc, piano("2024-02-01", "10")).get("prog_piano")).intValue();
		int secondo = ((Integer) rc.insertPianif(dbc, piano("2024-02-01", "20")).get("prog_piano")).intValue();
		assertEquals(primo + 1, secondo);
	}

	@Test
	public void senzaCartellaOPianoInesistente() throws Exception {
		routineContrib rc = new routineContrib();
		// Without n_cartella the query must fail with SQLException; any other exception type fails
		// the test.
		try {
			rc.queryPianif(dbc, new Hashtable());
			fail("query senza cartella accettata");
		} catch (SQLException atteso) {
		}
		Hashtable nessuno = piano("2020-01-01", "1");
		nessuno.put("prog_piano", "999");
		// Updating a plan number with no row returns null rather than throwing.
		assertNull(rc.updatePianif(dbc, nessuno));
	}

	@Test
	public void ilContributoAutorizzatoDiventaFissoConUnoStatoPerMese() throws Exception {
		// Turns the seeded authorized contribution for intervention 2 into a co_ffiss row, with
		// operator OP1.
		new routineContrib().insertContribCoFfiss(dbc, dbc.readRecord("SELECT * FROM ass_contrib WHERE n_cartella=1 AND n_intervento=2"), "OP1");
		ISASRecord fisso = dbc.readRecord("SELECT * FROM co_ffiss WHERE n_cartella=1 AND cod_contrib='C05'");
		// n_intervento in co_ffiss is a composite string joined with underscores, ending with
		// objective and intervention number.
		assertEquals("1_OB1_2", fisso.get("n_intervento"));
		assertEquals("01", fisso.get("co_mese_ini"));
		assertEquals("03", fisso.get("co_mese_scad"));
		assertEquals(150.0, ((Double) fisso.get("co_impo")).doubleValue(), 0.001);
		// C05 non e' attivo: da gennaio a marzo tre stati a N
		ISASCursor stati = dbc.startCursor("SELECT * FROM co_stato_attivazione WHERE cod_contrib='C05' AND flag_attivo='N'");
		assertEquals(3, stati.getDimension());
		stati.close();

		// il fisso letto con la sottoquery sul progressivo massimo si riscrive
		ISASRecord contrib = dbc.readRecord("SELECT * FROM ass_contrib WHERE n_cartella=1 AND n_intervento=2");
		// Raising co_prog_piano and updating must rewrite the existing fixed row in place.
		contrib.put("co_prog_piano", new Integer(4));
		new routineContrib().updateContribCoFfiss(dbc, contrib, "OP1");
		assertEquals(new Integer(4), dbc.readRecord("SELECT * FROM co_ffiss WHERE n_cartella=1 AND cod_contrib='C05'").get("co_prog_piano"));
		// Il servizio autorizzato da febbraio chiude il fisso a gennaio e ne apre uno da febbraio con la quota del comune
		ISASRecord servizio = dbc.readRecord("SELECT 1 n_cartella, 1 n_progetto, 'OB1' cod_obbiettivo, 2 n_intervento, 100.0 rt_costounitario, 40.0 qta_ass,"
				+ " 60.0 qta_com, 1 rt_frequenza, 'M' unimis, DATE '2024-02-01' dt_inizio_serv, DATE '2024-03-31' dt_fine_serv FROM dual");
		// An empty return string means no error was reported.
		assertEquals("", new CalcPsa().aggiornaDatiPerContrib(dbc, servizio, true));
		// progressivo 1 is the original row, now ending in the month before the service;
		// progressivo 2 starts with the service and takes qta_com, 60, as amount.
		assertEquals("01", dbc.readRecord("SELECT * FROM co_ffiss WHERE n_cartella=1 AND cod_contrib='C05' AND progressivo=1").get("co_mese_scad"));
		ISASRecord nuovo = dbc.readRecord("SELECT * FROM co_ffiss WHERE n_cartella=1 AND cod_contrib='C05' AND progressivo=2");
		assertEquals("02", nuovo.get("co_mese_ini"));
		assertEquals(60.0, ((Double) nuovo.get("co_impo")).doubleValue(), 0.001);
	}

	@Test
	public void unoStatoAncheNellUltimoMeseEIlServizioProlungatoSpezzaIlFisso() throws Exception {
		// A fresh monthly contribution for intervention 3 with code C01, written to ass_contrib
		// before the fixed row is derived from it.
		ISASRecord contrib = dbc.newRecord("ass_contrib");
		contrib.put("n_cartella", new Integer(1));
		contrib.put("n_progetto", new Integer(1));
		contrib.put("cod_obbiettivo", "OB1");
		contrib.put("n_intervento", new Integer(3));
		contrib.put("progressivo", new Integer(1));
		contrib.put("operatore", "OP1");
		contrib.put("cod_areadis", "D1");
		contrib.put("cod_comune_auto", "050026");
		contrib.put("tipo_contrib", "F");
		contrib.put("cod_contrib", "C01");
		contrib.put("ass_unimis", "M");
		contrib.put("importo_comm2", new Double(100));
		contrib.put("data_inizio_comm2", "2024-01-15");
		contrib.put("data_fine_comm2", "2024-03-10");
		dbc.writeRecord(contrib);
		routineContrib rc = new routineContrib();
		rc.insertContribCoFfiss(dbc, contrib, "OP1");
		// dal 15 gennaio al 10 marzo: gennaio, febbraio e marzo
		ISASCursor stati = dbc.startCursor("SELECT * FROM co_stato_attivazione WHERE n_cartella=1 AND cod_contrib='C01'");
		assertEquals(3, stati.getDimension());
		stati.close();

		// il servizio finisce a giugno invece che a marzo: il fisso si trova e se ne apre uno fino a giugno
		ISASRecord servizio = dbc.readRecord("SELECT 1 n_cartella, 1 n_progetto, 'OB1' cod_obbiettivo, 3 n_intervento,"
				+ " 60.0 qta_com, DATE '2024-01-15' dt_inizio_serv, DATE '2024-06-30' dt_fine_serv FROM dual");
		// The longer service makes the update open progressivo 2 next to the existing fixed row.
		assertEquals("", rc.aggiornaCoFfissDaRtPapServizi(dbc, servizio));
		ISASRecord nuovo = dbc.readRecord("SELECT * FROM co_ffiss WHERE n_cartella=1 AND cod_contrib='C01' AND progressivo=2");
		assertEquals("06", nuovo.get("co_mese_scad"));
		assertEquals(60.0, ((Double) nuovo.get("co_impo")).doubleValue(), 0.001);
	}
}
