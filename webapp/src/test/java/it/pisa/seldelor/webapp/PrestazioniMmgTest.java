/*
 * Feeds services built in memory to InsertDBManager, then checks what it writes to intmmg and
 * inpmmg and what it counts and reports per doctor. Each test builds a manager on the shared class
 * database with a header id of its own and calls carica. carica loads the patient, the service
 * only when the patient is accepted, and the received row in every case. Outcomes are read from
 * the tables, the manager's counters, flags set on the PrestazioneXml itself, and the per-doctor
 * hashtable passed to the constructor. The database is created once and tests change it without
 * cleanup.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.millewin.dbmanager.InsertDBManager;
import it.pisa.seldelor.sinssnt.millewin.ejb.MillenniumEJB;
import it.pisa.seldelor.sinssnt.millewin.oggetti.AssistitoXml;
import it.pisa.seldelor.sinssnt.millewin.oggetti.IntestazioneXml;
import it.pisa.seldelor.sinssnt.millewin.oggetti.MedicoXml;
import it.pisa.seldelor.sinssnt.millewin.oggetti.PrestazioneXml;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Le prestazioni di un medico di base (un documento Publ_Prestazioni: intestazione, medico inviante, prestazioni
 * per paziente) caricate da InsertDBManager in intmmg e inpmmg, con scarti e anomalie per medico.
 */
public class PrestazioniMmgTest {

	/**
	 * Opened once before the tests and shared by all of them, including the configuration rows
	 * they change.
	 */
	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		// A database name of its own, so loads here do not reach other test classes.
		String url = "jdbc:stubs-oracle:hsqldb:mem:prestazionimmg;sql.syntax_ora=true;get_column_name=false";
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	/**
	 * The id differs per test; the production timestamp is the same everywhere.
	 */
	static IntestazioneXml intestazione(String id) {
		IntestazioneXml i = new IntestazioneXml();
		i.setIdTrasmissione(id);
		i.setDataOraProduzione("2024-03-20");
		return i;
	}

	/**
	 * Code 123456 is also the key under which testo reads the per-doctor report.
	 */
	static MedicoXml medico() {
		MedicoXml m = new MedicoXml();
		m.setCodiceRegionale("123456");
		m.setCognome("BIANCHI");
		m.setNome("LUCA");
		m.setFlagMail("N");
		return m;
	}

	/**
	 * With the external id and fiscal code used below the patient resolves to folder 3; the other
	 * pair is an unknown patient.
	 */
	static AssistitoXml paziente(String id, String codiceFiscale) {
		AssistitoXml a = new AssistitoXml();
		a.setId_paziente(id);
		a.setCodiceFiscale(codiceFiscale);
		a.setCognome("VERDI");
		a.setNome("GIUSEPPE");
		a.setSesso("M");
		a.setDatanascita("1945-02-12");
		return a;
	}

	/**
	 * tipo and codice are the external type and code the manager translates; the id becomes
	 * id_trasmissione in inpmmg.
	 */
	static PrestazioneXml prestazione(String id, String data, String tipo, String codice) {
		PrestazioneXml p = new PrestazioneXml();
		p.setIdPrestazione(id);
		p.setDataprestazione(data);
		p.setTipoprestazione(tipo);
		p.setCodprestazione(codice);
		return p;
	}

	/** Come il programma di importazione: assistito, poi la prestazione se l'assistito e' noto, e la riga in inpmmg. */
	static void carica(InsertDBManager mgr, AssistitoXml a, PrestazioneXml p) throws Exception {
		// The boolean from caricaAssistito gates the intmmg load, while caricaInpmmg runs in every
		// case so rejected services are still recorded.
		if (mgr.caricaAssistito(medico(), a))
			mgr.caricaPrestazione(a, p, medico());
		mgr.caricaInpmmg(medico(), a, p);
	}

	static ISASRecord ricevuta(String id) throws Exception {
		return dbc.readRecord("SELECT * FROM inpmmg WHERE cod_medico='123456' AND id_trasmissione='" + id + "'");
	}

	static String testo(Hashtable ritorno, String tipo) {
		// The report maps doctor code to a hashtable of texts by kind, such as ERRATI or WARN;
		// String.valueOf gives "null" for a missing kind.
		return String.valueOf(((Hashtable) ritorno.get("123456")).get(tipo));
	}

	@Test
	public void unaPrestazioneValidaVaInIntmmgEInInpmmg() throws Exception {
		// A fresh manager with its own report; the flags are passed exactly as in the other tests.
		InsertDBManager mgr = new InsertDBManager(dbc, intestazione("1"), new Hashtable(), InsertDBManager.UBI_RTOSC, true, false);
		carica(mgr, paziente("82", "VRDGPP45B12G702K"), prestazione("302AB626597C5D", "2024-03-11", "V", "0000019"));
		assertEquals(1, mgr.getInseritiIntmmg());
		ISASRecord caricata = dbc.readRecord("SELECT * FROM intmmg WHERE int_cartella=3 AND int_data=DATE '2024-03-11'");
		assertEquals("0000019", caricata.get("int_prestaz"));
		assertEquals(new Integer(1), caricata.get("int_qta"));
		// Quantity 1 and the tariff amount of the translated code land on the intmmg row.
		assertEquals(6.2, ((Double) caricata.get("int_importo")).doubleValue(), 0.001);
		ISASRecord r = ricevuta("302AB626597C5D");
		assertEquals("S", r.get("flag_caricato"));
		assertEquals(new Integer(3), r.get("n_cartella"));
		// flag_err_prestazione 0 means the service itself raised no error.
		assertEquals(new Integer(0), r.get("flag_err_prestazione"));
	}

	@Test
	public void prestazioneScadutaSenzaAutorizzazioneORipetutaEAssistitoIgnoto() throws Exception {
		Hashtable ritorno = new Hashtable();
		InsertDBManager mgr = new InsertDBManager(dbc, intestazione("2"), ritorno, InsertDBManager.UBI_RTOSC, true, false);
		// One call per case: expired code, service lacking authorization, valid visit, the same
		// visit again, unknown patient.
		carica(mgr, paziente("82", "VRDGPP45B12G702K"), prestazione("2A4D2F414D3052", "2024-03-12", "R", "0000011"));
		carica(mgr, paziente("82", "VRDGPP45B12G702K"), prestazione("34B6237B3A2B3D", "2024-03-12", "P", "0000016"));
		carica(mgr, paziente("82", "VRDGPP45B12G702K"), prestazione("35B6237B3B4DA9", "2024-03-13", "V", "0000019"));
		carica(mgr, paziente("82", "VRDGPP45B12G702K"), prestazione("36B6237B3B4E56", "2024-03-13", "V", "0000019"));
		carica(mgr, paziente("93", "NNNNNN00A01G702A"), prestazione("31B6237B3A7B41", "2024-03-13", "V", "0000019"));

		// Of the five, one reaches intmmg, two are discarded (expired code, unknown patient), one
		// warns (missing authorization) and one is already sent.
		assertEquals(1, mgr.getInseritiIntmmg());
		assertEquals(2, mgr.getScartati());
		assertEquals(1, mgr.getWarn());
		assertEquals(1, mgr.getRecinv());
		String errati = testo(ritorno, "ERRATI");
		assertTrue(errati, errati.contains("EFFETTUATA DOPO DATA FINE VALIDITA'"));
		assertTrue(errati, errati.contains("RECORD GIA' INVIATO"));
		assertTrue(errati, errati.contains("ASSISTITO NON PRESENTE IN ANAGRAFICA"));
		assertTrue(testo(ritorno, "WARN").contains("AUTOR. NON PRESENTE"));

		// Value 2 marks the expired code, against 0 for a valid service.
		assertEquals(new Integer(2), ricevuta("2A4D2F414D3052").get("flag_err_prestazione"));
		ISASRecord senzaAutorizzazione = ricevuta("34B6237B3A2B3D");
		assertEquals(new Integer(1), senzaAutorizzazione.get("flag_err_autorizzazioni"));
		// The missing authorization leaves the row unloaded, with only its authorization error
		// flag set.
		assertEquals("N", senzaAutorizzazione.get("flag_caricato"));
		assertEquals(new Integer(1), ricevuta("31B6237B3A7B41").get("flag_err_assistito"));
		// The repeat need only be not loaded; the intmmg row for that day keeps quantity 1.
		assertFalse("S".equals(ricevuta("36B6237B3B4E56").get("flag_caricato")));
		assertEquals(new Integer(1), dbc.readRecord("SELECT * FROM intmmg WHERE int_cartella=3 AND int_data=DATE '2024-03-13'").get("int_qta"));
	}

	@Test
	public void unAccessoAdiAutorizzatoPrendeLOperatoreDellaSchedaMmg() throws Exception {
		InsertDBManager mgr = new InsertDBManager(dbc, intestazione("3"), new Hashtable(), InsertDBManager.UBI_RTOSC, true, false);
		// The manager updates the PrestazioneXml itself, so loaded flag and operator are read from
		// it.
		PrestazioneXml adi = prestazione("3C6237B3A2B3D1", "2024-04-22", "P", "0000016");
		carica(mgr, paziente("82", "VRDGPP45B12G702K"), adi);
		assertEquals("S", adi.getFlag_caricato());
		assertEquals("OP1", adi.getOperAuto());
	}

	static void controlloAlCaricamento(String valore) throws Exception {
		// Rewrites the shared configuration row in place, so each caller must restore it.
		ISASRecord conf = dbc.readRecord("SELECT * FROM conf WHERE conf_kproc = 'SINS' AND conf_key = 'MW_CTR_INS_PREST'");
		conf.put("conf_txt", valore);
		dbc.writeRecord(conf);
	}

	@Test
	public void iDoppioniCaricatiSiSegnalanoSoloSenzaControlloAlCaricamento() throws Exception {
		// Ordered by id, so index 0 is MW0001 and index 1 is MW0002.
		ISASCursor cur = dbc.startCursor("SELECT * FROM inpmmg WHERE id_trasmissione IN ('MW0001', 'MW0002') ORDER BY id_trasmissione");
		Vector righe = cur.getAllRecord();
		cur.close();
		// con MW_CTR_INS_PREST = SI i doppioni non si caricano e la consultazione non li conta
		MillenniumEJB.inserisciDecodifiche(dbc, righe, "P", "R");
		assertEquals("0", ((ISASRecord) righe.get(0)).get("flag_err_ripetuta"));
		controlloAlCaricamento("NO");
		// The finally puts SI back even if the call throws, so later tests see the default.
		try {
			MillenniumEJB.inserisciDecodifiche(dbc, righe, "P", "R");
		} finally {
			controlloAlCaricamento("SI");
		}
		// MW0001 e' caricata due volte (con MW0005), MW0002 no
		assertEquals("1", ((ISASRecord) righe.get(0)).get("flag_err_ripetuta"));
		assertEquals("0", ((ISASRecord) righe.get(1)).get("flag_err_ripetuta"));
	}

	@Test
	public void gliAccessiDiTipo3UnaVoltaASettimanaEIlMedicoCheRetrodataLAnagrafica() throws Exception {
		// Seeds the weekly check: the configuration switch, a type-3 code with its tariff, a
		// home-care card with monthly frequency 4, the project, case and registry rows, the last
		// dated after the service checked at the end.
		String[] righe = { "INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'MW_CHK_FREQ', 'SI')",
				"INSERT INTO trcod_pipp (est_tipo, est_codi, pipp_tipo, pipp_codi) VALUES ('P', '0000017', '3', '0000017')",
				"INSERT INTO tabpipp (pipp_tipo, pipp_codi, pipp_des, pipp_sottotipo, pipp_importo) VALUES ('3', '0000017', 'ACCESSO ADI', '1', 18.00)",
				"INSERT INTO skmmg_adi (n_cartella, skadi_data, skadi_data_inzio, skadi_data_fine, skadi_freq_mens, pr_data) VALUES (3, DATE '2024-07-01', DATE '2024-07-01', DATE '2024-09-30', 4, DATE '2024-01-02')",
				"INSERT INTO progetto (n_cartella, pr_data) VALUES (3, DATE '2024-01-02')",
				"INSERT INTO caso (n_cartella, pr_data, id_caso, origine, stato, dt_presa_carico) VALUES (3, DATE '2024-01-02', 300, 1, 1, DATE '2024-01-02')",
				"INSERT INTO anagra_c (n_cartella, data_variazione, cod_med) VALUES (3, DATE '2024-05-01', '123456')" };
		for (int i = 0; i < righe.length; i++)
			dbc.execSQL(righe[i]);
		InsertDBManager mgr = new InsertDBManager(dbc, intestazione("4"), new Hashtable(), InsertDBManager.UBI_RTOSC, true, false);
		// un accesso a settimana (frequenza 4), la settimana dal lunedi' alla domenica
		String[] date = { "2024-07-02", "2024-07-07", "2024-07-08" };
		String caricati = "";
		// The first and third dates fall in different Monday-to-Sunday weeks and load; the second
		// shares the first's week and is refused, giving SNS.
		for (int i = 0; i < date.length; i++) {
			PrestazioneXml p = prestazione("3D6237B3A2B3D" + i, date[i], "P", "0000017");
			carica(mgr, paziente("82", "VRDGPP45B12G702K"), p);
			caricati += p.getFlag_caricato();
		}
		assertEquals("SNS", caricati);
		ISASCursor cur = dbc.startCursor("SELECT * FROM intmmg WHERE int_cartella=3 AND int_tipo_pres='3'");
		// Two type-3 rows for folder 3, one per loaded access.
		assertEquals(2, cur.getDimension());
		cur.close();

		// una ogni due settimane (frequenza 2) da ottobre: due accessi la settimana prima ne escludono uno
		ISASRecord aut = dbc.newRecord("skmmg_adi");
		// A second card with frequency 2 for a later quarter.
		aut.put("n_cartella", new Integer(3));
		aut.put("skadi_data", java.sql.Date.valueOf("2024-10-01"));
		aut.put("skadi_data_inzio", java.sql.Date.valueOf("2024-10-01"));
		aut.put("skadi_data_fine", java.sql.Date.valueOf("2024-12-31"));
		aut.put("skadi_freq_mens", new Integer(2));
		aut.put("pr_data", java.sql.Date.valueOf("2024-01-02"));
		dbc.writeRecord(aut);
		// A prior intmmg row of quantity 2 in the week before the first new service counts against
		// the two-week allowance.
		ISASRecord due = dbc.newRecord("intmmg");
		due.put("int_anno", "2024");
		due.put("int_mese", "10");
		due.put("int_medico", "123456");
		due.put("int_tipo_pres", "3");
		due.put("int_prestaz", "0000017");
		due.put("int_cartella", new Integer(3));
		due.put("int_data", java.sql.Date.valueOf("2024-10-08"));
		due.put("int_qta", new Integer(2));
		due.put("int_exp", "N");
		dbc.writeRecord(due);
		String[] ottobre = { "2024-10-15", "2024-10-22" };
		caricati = "";
		for (int i = 0; i < ottobre.length; i++) {
			PrestazioneXml p = prestazione("3F6237B3A2B3D" + i, ottobre[i], "P", "0000017");
			carica(mgr, paziente("82", "VRDGPP45B12G702K"), p);
			caricati += p.getFlag_caricato();
		}
		// The first service is refused and the one a week later loads, giving NS.
		assertEquals("NS", caricati);

		// nessuna anagrafica al 15/04: la prima successiva, del medico, si retrodata
		assertTrue(mgr.isMedicoDiQuestoAssistitoAllaPrestazione(medico(), paziente("82", "VRDGPP45B12G702K"), prestazione("3E", "2024-04-15", "V", "0000019")));
		// Besides returning true, the check rewrites the registry row's data_variazione to the
		// service date.
		assertEquals("2024-04-15", dbc.readRecord("SELECT * FROM anagra_c WHERE n_cartella=3").get("data_variazione").toString());
	}
}
