/*
 * Tests server-side utilities against an in-memory HSQLDB in Oracle syntax, created once for the
 * class in creaDatabase. All tests share one ISASConnection and one Diary on agenda 1, and rows
 * booked by one test stay visible to the others. The two booking tests therefore use different
 * weekdays and different reference codes, so their counts do not depend on the order they run in.
 * The remaining tests cover facility lookup by date and activity, patient addresses at a reference
 * date, number rounding, JSON round trips, SQL export and date arithmetic.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.Diary;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;
import it.pisa.seldelor.util.PresidiUtility;
import it.pisa.seldelor.util.SqlConstants;
import it.pisa.seldelor.util.SqlExport;
import it.pisa.seldelor.util.dateutility;
import it.pisa.seldelor.util.json.JsonHandler;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.core.JsonFactory;

/** Prenotazioni sull'agenda (Diary) e utilita' condivise sulle tabelle del database di prova. */
public class UtilitaServerTest {

	/**
	 * In-memory database named for this class. HSQLDB keeps separate contents for each name, so
	 * other test classes in the same JVM see different data.
	 */
	static final String URL = "jdbc:stubs-oracle:hsqldb:mem:utilitaserver;sql.syntax_ora=true;get_column_name=false";
	/**
	 * Set in creaDatabase and used by every test, including for raw JDBC through ic.conn.
	 */
	static ISASConnection ic;
	static Diary agenda;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		AvvioDatabase.crea(DBConnectionTest.DRIVER, URL);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, URL, "ORAX", new Integer(0), true);
		ic = env.getProcConnection("WEBHS", "MROSSI", "PASSWORD");
		agenda = new Diary(ic, "1");
		// The plan date is passed in ISO form, while bookings below use dd/MM/yyyy.
		agenda.setPlan(giorno(Calendar.SUNDAY, 1, "yyyy-MM-dd"));
	}

	/** Il primo giorno della settimana indicato dopo oggi, piu' settimane dopo, nel formato dato. */
	static String giorno(int giornoSettimana, int settimane, String formato) {
		// The loop adds a day before testing, so today never matches. On a Wednesday,
		// giorno(WEDNESDAY, 0, ...) gives the Wednesday 7 days later, and with settimane 1 it
		// gives the one 14 days later.
		Calendar c = Calendar.getInstance();
		do
			c.add(Calendar.DATE, 1);
		while (c.get(Calendar.DAY_OF_WEEK) != giornoSettimana);
		c.add(Calendar.DATE, 7 * settimane);
		return new SimpleDateFormat(formato).format(c.getTime());
	}

	/**
	 * Booking request for agenda 1 with visit type 1. Only the date, the time and the reference
	 * code vary between calls.
	 */
	static Hashtable richiesta(String dtapp, String ora, String rif) {
		Hashtable h = new Hashtable();
		h.put("aid", "1");
		h.put("dtapp", dtapp);
		h.put("ora", ora);
		h.put("tipo", "1");
		h.put("d_tipo", "Visita");
		h.put("rif", rif);
		h.put("d_rif", "Assistito " + rif);
		return h;
	}

	@Test
	public void postoLiberoPrenotato() throws Exception {
		String mercoledi = giorno(Calendar.WEDNESDAY, 0, "dd/MM/yyyy");
		// Expects exactly one free slot on that Wednesday before the booking and none after it.
		assertEquals(1, agenda.getFree(mercoledi, mercoledi).size());
		ISASRecord r = agenda.Prenota(richiesta(mercoledi, "08:30", "601"));
		// The first booking in a slot is expected to get position 1.
		assertEquals(new Integer(1), r.get("prog"));
		ISASRecord letto = ic.readRecord("SELECT * FROM agenda_giorni WHERE aid = 1 AND stato = 1 AND rif = '601'");
		assertEquals(mercoledi, new SimpleDateFormat("dd/MM/yyyy").format(letto.get("dtapp")));
		assertEquals(0, agenda.getFree(mercoledi, mercoledi).size());
	}

	@Test
	public void ognunoNelSuoPostoEOraPienaRifiutata() throws Exception {
		String lunedi = giorno(Calendar.MONDAY, 0, "dd/MM/yyyy");
		// The 08:30 slot takes two bookings, positions 1 and 2. A third booking must throw, and
		// any exception type is accepted.
		assertEquals(new Integer(1), agenda.Prenota(richiesta(lunedi, "08:30", "602")).get("prog"));
		assertEquals(new Integer(2), agenda.Prenota(richiesta(lunedi, "08:30", "603")).get("prog"));
		try {
			agenda.Prenota(richiesta(lunedi, "08:30", "604"));
			fail("ora piena prenotata");
		} catch (Exception atteso) {
		}
		Vector liberi = agenda.getFree(lunedi, lunedi);
		assertEquals(1, liberi.size());
		// With 08:30 full, the only free slot left that Monday is expected to be 09:00.
		assertEquals("09:00", ((ISASRecord) liberi.get(0)).get("ora"));
	}

	@Test
	public void presidioValidoAllaDataEPerAttivita() throws Exception {
		PresidiUtility pu = new PresidiUtility();
		Hashtable h = new Hashtable();
		h.put("codreg", "090");
		h.put("codazsan", "205");
		h.put("codpres", "rsa001");
		h.put("data_rif", "01/06/2014");
		// The description is trimmed before comparing, so trailing padding in the column does not
		// affect the check.
		assertEquals("RSA VILLA ROSA", pu.queryKeyRCTPresidi(ic, h).get("despres").toString().trim());
		h.put("data_rif", "01/01/2020");
		// The same facility at a later reference date is expected to return null rather than a
		// record.
		assertNull(pu.queryKeyRCTPresidi(ic, h));

		h.put("data_rif", "31/12/2015");
		h.put("despres", "RSA VILLA");
		// Activities are given as a semicolon-separated list. With both codes one facility
		// matches; with the first code alone, none does.
		h.put("attivita_pres", "S05;S12");
		assertEquals(1, pu.queryRCTPresidi(ic, h).size());
		h.put("attivita_pres", "S05");
		assertEquals(0, pu.queryRCTPresidi(ic, h).size());
	}

	@Test
	public void anagraficaAllaDataDiRiferimento() throws Exception {
		// Without a date the current residence comes back; with an older reference date, the
		// previous one. getInvaDomOrRes is expected to return a third address today, but the old
		// residence at the earlier date.
		Hashtable oggi = ISASUtil.getInvaDatiAss(ic, "1");
		assertEquals("Via Nuova 2", oggi.get("indirizzo_res"));
		assertEquals("Livorno", oggi.get("desc_res"));
		assertEquals("Via Vecchia 1", ISASUtil.getInvaDatiAss(ic, "1", "01/01/2023").get("indirizzo_res"));
		assertEquals("Via del Mare 3", ISASUtil.getInvaDomOrRes(ic, "1").get("indirizzo"));
		assertEquals("Via Vecchia 1", ISASUtil.getInvaDomOrRes(ic, "1", "31/12/2020").get("indirizzo"));
	}

	@Test
	public void importiArrotondatiColRiporto() throws Exception {
		// The half-way cases round away from zero, including negatives: -1.995 becomes -2.00 and
		// -1.235 becomes -1,24. Exponent input is accepted: 1.5E-2 is 0.015 and becomes 0,02.
		// getNumberRound uses a point, while the other two methods use a comma.
		assertEquals("13,00", NumberDateFormat.SetVisualNumber(12.999));
		assertEquals("-2.00", NumberDateFormat.getNumberRound("-1.995", 2));
		assertEquals("0,02", NumberDateFormat.getEuroFormat("1.5E-2"));
		assertEquals("-1,24", NumberDateFormat.getEuroFormat("-1.235"));
	}

	@Test
	public void recordInJsonModificatoERiscritto() throws Exception {
		JsonHandler jh = new JsonHandler();
		ISASRecord r = ic.readRecord("SELECT * FROM anagra WHERE codice = 1");
		// The name is changed in the JSON text only. assertSame then expects deserialize to hand
		// back the very same record, now changed, which writeRecord stores.
		String json = jh.serialize(r, 60000).replace("\"PAOLO\"", "\"PIERO\"");
		Object letto = jh.deserialize(new JsonFactory().createParser(json));
		assertSame(r, letto);
		ic.writeRecord(r);
		ISASRecord riletto = ic.readRecord("SELECT * FROM anagra WHERE codice = 1");
		assertEquals("PIERO", riletto.get("nome"));
		// The date column must come back unchanged after the JSON round trip and the write.
		assertEquals("1950-03-15", riletto.get("datanas").toString());
	}

	@Test
	public void testoSuPiuRigheInJson() throws Exception {
		JsonHandler jh = new JsonHandler();
		Hashtable h = new Hashtable();
		h.put("note", "prima riga\n\tseconda riga");
		// The newline and the tab must survive escaping, so the deserialized table equals the
		// original one.
		assertEquals(h, jh.deserialize(new JsonFactory().createParser(jh.serialize(h, 0))));
	}

	@Test
	public void esportazioneSqlCheRicaricaLaRiga() throws Exception {
		Statement st = ic.conn.getConnection().createStatement();
		// The doubled quote is SQL's escape for the apostrophe; the export has to produce it again
		// for the re-insert to work.
		st.execute("INSERT INTO anagra (codice, cognome, nome, sesso, datanas) VALUES (2, 'D''ANGELO', 'ANNA', 'F', DATE '1961-12-01')");
		StringWriter sw = new StringWriter();
		BufferedWriter out = new BufferedWriter(sw);
		assertEquals(1, new SqlExport().getInsert(out, ic.conn.getConnection(), SqlConstants.ORACLE, "anagra", "SELECT * FROM anagra WHERE codice = 2"));
		out.close();
		st.execute("DELETE FROM anagra WHERE codice = 2");
		String insert = sw.toString().trim();
		// The exported statement ends with a semicolon, which is cut off before the statement is
		// executed.
		st.execute(insert.substring(0, insert.length() - 1));
		st.close();
		ISASRecord r = ic.readRecord("SELECT * FROM anagra WHERE codice = 2");
		assertEquals("D'ANGELO", r.get("cognome"));
		assertEquals("1961-12-01", r.get("datanas").toString());
		// A column left out of the insert is expected to read back through readRecord as an empty
		// string.
		assertEquals("", r.get("comune_nas"));
	}

	@Test
	public void esportazioneSqlDiImportiConDecimaliENull() throws Exception {
		Statement st = ic.conn.getConnection().createStatement();
		st.execute("INSERT INTO co_economici (eco_anno, eco_codice, eco_comune, eco_budget) VALUES ('2024', 'EXP1', '049009', 1234567.25)");
		st.close();
		StringWriter sw = new StringWriter();
		BufferedWriter out = new BufferedWriter(sw);
		new SqlExport().getInsert(out, ic.conn.getConnection(), SqlConstants.ORACLE, "co_economici", "SELECT eco_budget, eco_impegn FROM co_economici WHERE eco_codice = 'EXP1'");
		out.close();
		// Exact text expected: upper-case column names, the decimals kept as written, and a null
		// column as the NULL keyword.
		assertEquals("INSERT INTO co_economici (ECO_BUDGET, ECO_IMPEGN) VALUES (1234567.25, NULL);", sw.toString().trim());
	}

	@Test
	public void periodiTraDate() {
		dateutility du = new dateutility();
		// Both dd/MM/yyyy and ISO inputs are accepted. getNMesi counts a span a day short of a
		// year as 13 months, while getNMesiEffettivi counts 12. getNGiorni counts both end days,
		// giving 3 across a two-day gap. getFineMese applies the century rule: leap in 2000, not
		// in 2100.
		assertEquals(13, du.getNMesi("20/12/2011", "19/12/2012"));
		assertEquals(12, du.getNMesiEffettivi("20/12/2011", "2012-12-19"));
		assertEquals("19-12-2012", du.getDataNMesi("20/12/2011", 12));
		assertEquals(3, du.getNGiorni("30/12/2011", "2012-01-01"));
		assertEquals("2000-02-29", dateutility.getFineMese(2, "2000"));
		assertEquals("2100-02-28", dateutility.getFineMese(2, "2100"));
	}

	@Test
	public void mesiTraDateInvertite() {
		// Reversed dates are expected to give 0, not a negative count.
		assertEquals(0, new dateutility().getNMesi("19/12/2012", "20/12/2011"));
	}
}
