/*
 * Drives the EJB for services sent by general practitioners through the generic /router endpoint
 * and checks its answers against the seeded data. Every call goes through chiama, which prepends
 * an administrator login and rethrows any Exception the router returns. aprile and chiave build
 * the filter and row-key hashtables the EJB methods take, and riga picks one row out of the
 * returned tabella vector. Rows written by the calls are read back through a separate ISAS
 * connection opened by database().
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.profile2.myLogin;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * MillenniumEJB esportato come MILLENNIUM dal router /router, sulle prestazioni inviate dal medico 123456
 * (seed): consultazione, forzatura, ricontrollo delle autorizzazioni e doppioni.
 */
public class MillenniumRouterTest {

	/**
	 * The login goes in as element 0 because the exported methods take it before their own
	 * arguments; rethrowing makes the test fail with the server's own exception.
	 */
	static Object chiama(String metodo, Object... args) throws Exception {
		myLogin login = new myLogin();
		login.put("ADMIN", "ADMIN");
		Vector v = RouterDiProva.vettore(args);
		v.add(0, login);
		Object r = RouterDiProva.chiama(ServerDiProva.base() + "/router", "MILLENNIUM", metodo, v);
		if (r instanceof Exception)
			throw (Exception) r;
		return r;
	}

	/**
	 * One month of services for the seeded doctor code; the query, forcing and recheck calls all
	 * use this filter.
	 */
	static Hashtable aprile() {
		Hashtable h = new Hashtable();
		h.put("data_inizio", "2024-04-01");
		h.put("data_fine", "2024-04-30");
		h.put("tipo_data", "1");
		h.put("medico", "123456");
		return h;
	}

	/**
	 * Key of one transmitted row, doctor code plus transmission id, as the forcing, recheck and
	 * duplicate calls expect inside their vectors.
	 */
	static Hashtable chiave(String id) {
		Hashtable h = new Hashtable();
		h.put("cod_medico", "123456");
		h.put("id_trasmissione", id);
		return h;
	}

	/** La riga id della tabella restituita, o null. */
	static ISASRecord riga(Object risposta, String id) throws Exception {
		// The answer is an ISASRecord whose tabella field holds the rows; the scan returns the
		// first row with a matching id.
		Vector tabella = (Vector) ((ISASRecord) risposta).get("tabella");
		for (int i = 0; i < tabella.size(); i++)
			if (id.equals(((ISASRecord) tabella.get(i)).get("id_trasmissione")))
				return (ISASRecord) tabella.get(i);
		return null;
	}

	static ISASConnection database() throws Exception {
		// Called only for its side effect of starting the test server before the database is
		// opened directly; the returned base is ignored.
		ServerDiProva.base();
		ISASEnv env = new ISASEnv();
		// A second ISAS environment on the in-memory database named isas, so the test can read
		// back rows the router calls wrote.
		env.init(DBConnectionTest.DRIVER, "jdbc:stubs-oracle:hsqldb:mem:isas;sql.syntax_ora=true;get_column_name=false", "ORAX", new Integer(0), true);
		return env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	@Test
	public void laConsultazioneElencaLePrestazioniELaForzaturaLeCarica() throws Exception {
		Object trovate = chiama("queryKey", aprile());
		// Five seeded rows fall in the month; MW0001 has no error and MW0002 lacks its
		// authorization.
		assertEquals(5, ((Vector) ((ISASRecord) trovate).get("tabella")).size());
		ISASRecord corretta = riga(trovate, "MW0001");
		assertEquals("Record corretto", corretta.get("des_errore"));
		assertEquals("BIANCHI LUCA", corretta.get("medico"));
		ISASRecord adi = riga(trovate, "MW0002");
		assertEquals("Manca l'autorizzazione", adi.get("des_errore"));
		assertEquals("ADI/ADP", adi.get("desc_tipo_prestazione"));

		// Forcing MW0002 marks it loaded with forcing flag F and writes the matching intmmg row
		// for folder 3.
		ISASRecord forzata = riga(chiama("forzaPrestazioni", aprile(), RouterDiProva.vettore(chiave("MW0002"))), "MW0002");
		assertEquals("S", forzata.get("flag_caricato"));
		assertEquals("F", forzata.get("forzatura"));
		ISASRecord caricata = database().readRecord("SELECT * FROM intmmg WHERE int_cartella=3 AND int_data=DATE '2024-04-09'");
		assertEquals("1", caricata.get("int_tipo_pres"));
		// The amount comes back as a Double and is compared with a 0.001 tolerance.
		assertEquals(18.0, ((Double) caricata.get("int_importo")).doubleValue(), 0.001);
	}

	@Test
	public void ilRicontrolloCaricaSoloLePrestazioniOraAutorizzate() throws Exception {
		// Before the recheck MW0003 is listed with legend C.
		assertEquals("C", riga(chiama("query_recheckPrest", aprile()), "MW0003").get("legenda"));
		Object dopo = chiama("recheckPrestazione", aprile(), RouterDiProva.vettore(chiave("MW0004"), chiave("MW0003")));
		// l'08/04 precede l'autorizzazione del 10/04 e resta da ricontrollare; il 16/04 e' caricato
		assertEquals(new Integer(1), riga(dopo, "MW0004").get("flag_err_autorizzazioni"));
		// Loaded rows drop out of the returned table, so riga gives null.
		assertNull(riga(dopo, "MW0003"));
		ISASConnection dbc = database();
		assertEquals("S", dbc.readRecord("SELECT * FROM inpmmg WHERE id_trasmissione='MW0003'").get("flag_caricato"));
		// Loading adds one quantity to the intmmg row of that day.
		assertEquals(new Integer(1), dbc.readRecord("SELECT * FROM intmmg WHERE int_cartella=3 AND int_data=DATE '2024-04-16'").get("int_qta"));
	}

	@Test
	public void unDoppioneTogliUnaQuantitaEResta() throws Exception {
		// The duplicate key also carries date, type, code and folder, which locate the intmmg row
		// to reduce; the filter passed is empty.
		Hashtable doppione = chiave("MW0005");
		doppione.put("data_prestazione", "2024-04-02");
		doppione.put("tipo_prestazione", "V");
		doppione.put("cod_prestazione", "0000019");
		doppione.put("n_cartella", "3");
		chiama("deleteDoppi", new Hashtable(), RouterDiProva.vettore(doppione));
		ISASConnection dbc = database();
		// The intmmg row survives with quantity 1 instead of being deleted, and MW0005 is flagged
		// C.
		assertEquals(new Integer(1), dbc.readRecord("SELECT * FROM intmmg WHERE int_cartella=3 AND int_data=DATE '2024-04-02'").get("int_qta"));
		assertEquals("C", dbc.readRecord("SELECT * FROM inpmmg WHERE id_trasmissione='MW0005'").get("flag_caricato"));
	}
}
