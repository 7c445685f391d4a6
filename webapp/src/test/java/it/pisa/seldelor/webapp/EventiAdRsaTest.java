/*
 * Checks the notifiers for home-care (ad) and residential (rsa) events of a case. Each notify call
 * takes a map built by caso and may write one XML event file into EVENTI, which eventiScritti
 * reads back. Before each test the folder is deleted, so only that test's files count. Whether a
 * file is written depends on the operator's zone and the conf row ABIL_EVENTI. The notifier
 * returns 1 even when the zone is disabled and nothing is written. An invalid event throws
 * CariException and leaves no file. bisogni separately checks MkSchedaInfermieristica.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.sinssnt.casi_adrsa.MkSchedaInfermieristica;
import it.pisa.seldelor.sinssnt.casi_adrsa.NtfEveAmmiDimi;
import it.pisa.seldelor.sinssnt.casi_adrsa.NtfEveConclus;
import it.pisa.seldelor.sinssnt.casi_adrsa.NtfEveErogaz;
import it.pisa.seldelor.sinssnt.casi_adrsa.NtfEvePresaCar;
import it.pisa.seldelor.sinssnt.casi_adrsa.NtfEveRivalutaz;
import it.pisa.seldelor.sinssnt.casi_adrsa.NtfEveSegnalaz;
import it.pisa.seldelor.sinssnt.casi_adrsa.NtfEveSosp;
import it.pisa.seldelor.sinssnt.rt_ad.SinsProperties;
import it.pisa.seldelor.sinssnt.rt_ad.model.SchedaInfermieristica;

import java.io.File;
import java.util.Hashtable;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Eventi AD/RSA della Toscana scritti come XML validi (sins.properties, mappatura Castor e XSD di
 * 014) nella cartella degli eventi.
 */
public class EventiAdRsaTest {

	/**
	 * Relative path, resolved against the working directory, so the tests must run from the
	 * directory that contains 014_sinssnt.
	 */
	static final File EVENTI = new File("014_sinssnt/target/ad_rt/eventi");
	static ISASConnection dbc;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		// Sets where SinsProperties finds its configuration before any notifier runs.
		SinsProperties.setDefaultRootDirectory("014_sinssnt/src/main/resources/ad_rt/");
		String url = "jdbc:stubs-oracle:hsqldb:mem:eventiadrsa;sql.syntax_ora=true;get_column_name=false";
		AvvioDatabase.crea(DBConnectionTest.DRIVER, url);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, url, "ORAX", new Integer(0), true);
		dbc = env.getProcConnection("SINS_AS", "ADMIN", "ADMIN");
	}

	@Before
	public void svuotaCartella() throws Exception {
		// Removes the folder and its files, so events written by earlier tests do not count.
		FileUtils.deleteDirectory(EVENTI);
	}

	/**
	 * Base case: folder 1, a date, case id 100 and the operator whose zone decides enabling. Extra
	 * arguments are alternating key and value pairs; an odd count makes the last key read past the
	 * array and throw.
	 */
	static Hashtable caso(String operatore, Object... chiaviValori) {
		Hashtable h = new Hashtable();
		h.put("n_cartella", "1");
		h.put("pr_data", "2023-06-01");
		h.put("id_caso", "100");
		h.put("operZonaConf", operatore);
		for (int i = 0; i < chiaviValori.length; i += 2)
			h.put(chiaviValori[i], chiaviValori[i + 1]);
		return h;
	}

	/** Radici dei documenti scritti, con il loro namespace. */
	static TreeSet<String> eventiScritti() throws Exception {
		TreeSet<String> radici = new TreeSet<String>();
		// listFiles returns null when the folder does not exist, which counts as no events
		// written.
		File[] files = EVENTI.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String xml = FileUtils.readFileToString(files[i], "UTF-8");
			assertTrue(xml, xml.contains("<CodiceInviante>090201</CodiceInviante>"));
			assertTrue(xml, xml.contains("<CodiceProgetto>1.100</CodiceProgetto>"));
			// Takes the root element's prefixed name, from the first "<" after the declaration's
			// "?>" up to the first following space; for example "<ad:Sospensione xmlns..." gives
			// "ad:Sospensione".
			radici.add(xml.substring(xml.indexOf("<", xml.indexOf("?>")) + 1, xml.indexOf(" ", xml.indexOf("?>") + 3)));
		}
		return radici;
	}

	@Test
	public void ogniEventoDellaToscanaScriveUnXmlValido() throws Exception {
		assertEquals(1, new NtfEveSegnalaz().notifyEveSegnalaz(dbc, caso("OP1", "dt_segnalazione", "2023-06-01", "tipo_segnalazione", "1", "richiedente", "3")));
		assertEquals(1, new NtfEvePresaCar().notifyEvePresaCar(dbc, caso("OP1", "dt_presa_carico", "2023-06-05", "tipo_percorso", "2", "percorso_progettato", "1")));
		assertEquals(1, new NtfEveErogaz().notifyEveErogaz(dbc, caso("OP1", "int_anno", "2023", "int_contatore", "57", "int_data_prest", "2023-07-01", "int_tipo_oper", "02")));
		assertEquals(1, new NtfEveSosp().notifyEveSosp(dbc, caso("OP1", "dt_inizio", "2023-08-01", "dt_fine", "2023-08-10", "motivo", "1", "codice_evento", "42")));
		assertEquals(1, new NtfEveRivalutaz().notifyEveRivalutaz(dbc, caso("OP1", "dt_rivalutazione", "2023-09-01", "conferma", "1", "motivo", "1")));
		assertEquals(1, new NtfEveAmmiDimi().notifyEveAmmissione(dbc, caso("OP1", "dt_ammissione", "2023-10-01", "codice_evento", "7", "tipo_prestazione", "1")));
		assertEquals(1, new NtfEveAmmiDimi().notifyEveDimissione(dbc, caso("OP1", "dt_ammissione", "2023-10-01", "dt_dimissione", "2023-10-20", "codice_evento", "7", "gg_presenza", "19")));
		assertEquals(1, new NtfEveConclus().notifyEveConclus(dbc, caso("OP1", "dt_conclusione", "2023-11-01", "motivo", "2")));
		// TreeSet sorts the names, so the order is alphabetical, not the order the events were
		// written.
		assertEquals("[ad:Conclusione, ad:Erogazione, ad:PresaInCarico, ad:Rivalutazione, ad:Segnalazione, ad:Sospensione, rsa:Ammissione, rsa:Dimissione]",
				eventiScritti().toString());
	}

	@Test
	public void eventiNonAbilitatiNellaZonaNonScrivonoNulla() throws Exception {
		// OP2's zone is not enabled: the call still returns 1, yet no file appears.
		assertEquals(1, new NtfEveSosp().notifyEveSosp(dbc, caso("OP2", "dt_inizio", "2023-08-01", "motivo", "1", "codice_evento", "43")));
		assertEquals(0, eventiScritti().size());
	}

	@Test
	public void laZonaFinaleDiUnAltroCodiceNonNePrendeLaConfigurazione() throws Exception {
		// la zona "1" e' disabilitata; "Z1=SI", che la precede e finisce per "1=", non vale per lei
		ISASRecord operatore = dbc.newRecord("operatori");
		operatore.put("codice", "OP9");
		operatore.put("cognome", "Rossi");
		operatore.put("cod_zona", "1");
		dbc.writeRecord(operatore);
		ISASRecord abil = dbc.readRecord("SELECT * FROM conf WHERE conf_kproc='SINS' AND conf_key='ABIL_EVENTI'");
		abil.put("conf_txt", abil.get("conf_txt") + "#1=NO");
		dbc.writeRecord(abil);
		assertEquals(1, new NtfEveSosp().notifyEveSosp(dbc, caso("OP9", "dt_inizio", "2023-08-01", "motivo", "1", "codice_evento", "45")));
		assertEquals(0, eventiScritti().size());
	}

	@Test
	public void unEventoNonValidoNonSiScriveESiSegnala() throws Exception {
		// nella zona Z3 manca il codice inviante, obbligatorio nell'XSD
		try {
			new NtfEveSosp().notifyEveSosp(dbc, caso("OP3", "dt_inizio", "2023-08-01", "motivo", "1", "codice_evento", "44"));
			fail("evento non valido accettato");
		} catch (CariException atteso) {
			// The message names the event type that could not be sent.
			assertEquals("Mancata comunicazione evento - SOSPENSIONE", atteso.getMessage());
		}
		assertEquals(0, eventiScritti().size());
	}

	/** Bisogno rilevato delle otto sezioni della scheda infermieristica, nell'ordine della scheda. */
	static String bisogni(Hashtable h) throws Exception {
		// Builds the sheet from the map and joins the eight bisognoRilevato flags in sheet order,
		// so character i belongs to section i.
		SchedaInfermieristica sk = new MkSchedaInfermieristica(h, 1).getObj();
		return sk.getPianificazioneAssistenziale().getBisognoRilevato() + sk.getSupportoProcDiagnosticoTerapeutico().getBisognoRilevato()
				+ sk.getMantIgieneCorp().getBisognoRilevato() + sk.getMantAdeguataRespirazione().getBisognoRilevato()
				+ sk.getCureProcessiEliminatori().getBisognoRilevato() + sk.getMantAdeguataAlimentazione().getBisognoRilevato()
				+ sk.getSostAdeguataMobilita().getBisognoRilevato() + sk.getEducazTerapeutica().getBisognoRilevato();
	}

	@Test
	public void laSchedaInfermieristicaRilevaIlBisognoDelleSezioniConUnaVoceSegnata() throws Exception {
		String[] sezioni = { "pianifica", "supporto", "igiene", "respirazione", "eliminazione", "alimentazione", "mobilita", "educazione" };
		Hashtable h = new Hashtable();
		// With an empty map every section reports 2.
		assertEquals("22222222", bisogni(h));
		for (int i = 0; i < sezioni.length; i++)
			h.put("scinf_" + sezioni[i] + (i % 2 == 0 ? "_02" : "_03_da"), "X");
		assertEquals("11111111", bisogni(h));
		// A blank value counts as unmarked: igiene is the third section, so the third character
		// goes back to 2.
		h.put("scinf_igiene_02", " ");
		assertEquals("11211111", bisogni(h));
	}
}
