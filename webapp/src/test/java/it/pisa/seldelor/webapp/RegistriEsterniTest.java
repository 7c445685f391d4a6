/*
 * Checks how the application works with the external registries. One in-memory HSQLDB database,
 * using Oracle syntax, is created once for the class. The ISAS connection `ic` reads the INVA rows
 * of `conf` to get the driver and the URLs for the registry connection and the Metis connection.
 * Each test calls an application interface through `ic` and then checks the rows it left, using
 * direct JDBC queries through `leggi`. All tests share the same database and connections, so rows
 * written by one test stay visible to the others. The tests use distinct fiscal codes, except
 * where one test inserts the same code twice on purpose.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.pisa.seldelor.anagAss.UslLivorno;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.utilProcedure.ManagerAnagrafica;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.registri.ChiusuraAnagraficaStandIn;

/**
 * Anagrafe della USL, protocollo e pratiche Metis sui registri esterni che le righe INVA di conf
 * indicano (sostituto stubs.registri.RegistriDriver), chiusura dell'anagrafica su AsterServices.
 */
public class RegistriEsterniTest {

	/**
	 * AvvioDatabase, ISASEnv and the extra connection in the no-comune test all use this URL.
	 * Because an HSQLDB `mem:` database is shared by name inside the JVM, they all see the same
	 * `registriesterni` data, and `sql.syntax_ora=true` lets the `TO_CHAR`, `DATE` literal and
	 * `||` queries below run.
	 */
	static final String URL = "jdbc:stubs-oracle:hsqldb:mem:registriesterni;sql.syntax_ora=true;get_column_name=false";
	/**
	 * Opened once in `creaDatabase` and used by every test and by `conf`.
	 */
	static ISASConnection ic;
	/**
	 * Connection to the registry URL stored under URL_2CON; `leggi` uses it to check the
	 * `ra_anagrafe` rows the application writes.
	 */
	static Connection anagrafe;
	static Connection metis;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		// The order matters: the schema must exist before `init` and `getProcConnection`, and
		// `conf` can only run once `ic` is set, because it reads the `conf` table through `ic`.
		AvvioDatabase.crea(DBConnectionTest.DRIVER, URL);
		ISASEnv env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, URL, "ORAX", new Integer(0), true);
		ic = env.getProcConnection("WEBHS", "MROSSI", "PASSWORD");
		// Loads the driver class named in the configuration, so that `DriverManager` can resolve
		// the two registry URLs read next.
		Class.forName(conf("DRV_2CON"));
		anagrafe = DriverManager.getConnection(conf("URL_2CON"));
		metis = DriverManager.getConnection(conf("URL_2CON_METIS"));
		Statement st = metis.createStatement();
		// Seeds the Metis lookup tables used by the practice test: product MLCLIC07 and operator
		// OP7 are referenced there. OP8 is absent, which is what produces the operator error. A
		// doubled `''` escapes the apostrophe in SQL.
		st.execute("INSERT INTO mt_clienti (id_cliente, descrizione) VALUES ('10', 'Medicina legale')");
		st.execute("INSERT INTO mt_prodotti (cod_prodotto, descrizione) VALUES ('MLCLIC07', 'Invalidita'' civile')");
		st.execute("INSERT INTO mt_settori (settore, descrizione) VALUES ('ML', 'Medicina legale')");
		st.execute("INSERT INTO mt_operatori (cod_operatore, qualifica) VALUES ('OP7', 'MED')");
		st.close();
	}

	static String conf(String chiave) throws Exception {
		// Returns `conf_txt` of the INVA row for the given key; it is used only for the driver
		// class and the two connection URLs.
		return (String) ic.readRecord("SELECT conf_txt FROM conf WHERE conf_kproc='INVA' AND conf_key='" + chiave + "'").get("conf_txt");
	}

	/**
	 * Binds the single `?`, returns column 1 of the first row as a string, or null when there is
	 * no row. Closing the statement also closes its ResultSet.
	 */
	static String leggi(Connection c, String sql, String valore) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setString(1, valore);
		ResultSet rs = ps.executeQuery();
		String ris = rs.next() ? rs.getString(1) : null;
		ps.close();
		return ris;
	}

	/**
	 * Builds the person record for the anagAss `insert` and `update` calls; only surname and
	 * fiscal code vary. The birth date is passed as a `java.sql.Date` and read back in the first
	 * test as `1950-03-15`.
	 */
	static Hashtable assistito(String cognome, String codfis) {
		Hashtable p = new Hashtable();
		p.put("nome", "PAOLO");
		p.put("cognome", cognome);
		p.put("sesso", "M");
		p.put("datanas", Date.valueOf("1950-03-15"));
		p.put("codfis", codfis);
		p.put("comune_res", "049009");
		p.put("ind_res", "Via Nuova 2");
		p.put("CD_OPR", "MROS");
		return p;
	}

	@Test
	public void assistitoNelRegistroDellaUslEProtocollato() throws Exception {
		it.pisa.seldelor.anagAss.interfaccia anag = it.pisa.seldelor.anagAss.interfaccia.getRealClass(ic);
		// The rest of the test relies on the implementation chosen from the configuration being
		// UslLivorno, which writes into `ra_anagrafe` on the registry connection.
		assertTrue(anag instanceof UslLivorno);
		// The "ID" of the returned table is the registry key that the following queries use for
		// `ra_anagrafe.id`.
		String id = (String) anag.insert(ic, assistito("BIANCO", "BNCPLA50C15E625U")).get("ID");
		assertEquals("BIANCO", leggi(anagrafe, "SELECT cognome FROM ra_anagrafe WHERE id = ?", id));
		// `TO_CHAR` gives a fixed text form, so the check does not depend on the date type the
		// driver returns.
		assertEquals("1950-03-15", leggi(anagrafe, "SELECT TO_CHAR(dt_nascita, 'YYYY-MM-DD') FROM ra_anagrafe WHERE id = ?", id));
		assertEquals("07", leggi(anagrafe, "SELECT id_alieno FROM ra_anagrafe WHERE id = ?", id));

		Hashtable doc = new Hashtable();
		doc.put("cod_inv", "1");
		doc.put("codfis", "BNCPLA50C15E625U");
		// The number in "ris" may carry spaces and has a slash-separated suffix; for example, "
		// 12/X " trims to "12/X" and the part before the first slash, "12", is the `mt_protocolli`
		// number.
		String numero = ((String) it.pisa.seldelor.protocollo.interfaccia.getRealClass(ic).insert(ic, doc).get("ris")).trim();
		String n = numero.substring(0, numero.indexOf('/'));
		assertEquals("BIANCO", leggi(metis, "SELECT cognome FROM mt_protocolli WHERE numero = ?", n));
		// The protocol input holds only `cod_inv` and `codfis`, so the protocol code must look up
		// every address part asserted here; they are joined with single spaces.
		assertEquals("Via Nuova 2 57100 Livorno LI", leggi(metis, "SELECT indirizzo || ' ' || cap || ' ' || citta || ' ' || provincia FROM mt_protocolli WHERE numero = ?", n));
	}

	@Test
	public void protocolloDiUnAssistitoSenzaComuneDiResidenza() throws Exception {
		// A separate connection on the same in-memory URL writes person 2 straight into `anagra`
		// and `anagrv`, with a residence address but no comune column. The protocol for `cod_inv`
		// 2 must still succeed.
		Connection c = DriverManager.getConnection(URL);
		Statement st = c.createStatement();
		st.execute("INSERT INTO anagra (codice, cognome, nome, sesso) VALUES (2, 'NERI', 'ANNA', 'F')");
		st.execute("INSERT INTO anagrv (codice, datavar, indirizzo_res) VALUES (2, DATE '2024-01-01', 'Via Senza 1')");
		// Closing this connection does not remove the in-memory database.
		c.close();
		Hashtable doc = new Hashtable();
		doc.put("cod_inv", "2");
		doc.put("codfis", "NRENNA60A41E625X");
		String numero = ((String) it.pisa.seldelor.protocollo.interfaccia.getRealClass(ic).insert(ic, doc).get("ris")).trim();
		assertEquals("NERI", leggi(metis, "SELECT cognome FROM mt_protocolli WHERE numero = ?", numero.substring(0, numero.indexOf('/'))));
	}

	@Test
	public void erroriDelRegistroInInserimentoEInAggiornamento() throws Exception {
		it.pisa.seldelor.anagAss.interfaccia anag = it.pisa.seldelor.anagAss.interfaccia.getRealClass(ic);
		Hashtable p = assistito("GIALLI", "GLLPLA50C15E625X");
		// The first insert, made without "CHK", must succeed.
		anag.insert(ic, p);
		// With "CHK" set to "S", the same fiscal code must be rejected by an exception.
		p.put("CHK", "S");
		try {
			anag.insert(ic, p);
			fail("codice fiscale doppio accettato");
		} catch (Exception atteso) {
			// The check `indexOf > 0` requires some text before the message, not just that the
			// message is present.
			assertTrue(atteso.getMessage(), atteso.getMessage().indexOf("Codice fiscale gia' presente") > 0);
		}

		// The registry key is fetched by fiscal code because the first insert's return value was
		// discarded.
		String id = leggi(anagrafe, "SELECT id FROM ra_anagrafe WHERE cd_fiscale = ?", "GLLPLA50C15E625X");
		Hashtable u = assistito("GIALLI", "GLLPLA50C15E625X");
		// The update finds the person through "cod_usl". It changes the address under the key
		// "indres", unlike the "ind_res" used when inserting, and moves the birth date by one day.
		// A null return means success.
		u.put("cod_usl", id);
		u.put("indres", "Piazza Grande 5");
		u.put("datanas", Date.valueOf("1950-03-16"));
		assertNull(anag.update(ic, u));
		assertEquals("Piazza Grande 5", leggi(anagrafe, "SELECT ind_rsd FROM ra_anagrafe WHERE id = ?", id));
		assertEquals("1950-03-16", leggi(anagrafe, "SELECT TO_CHAR(dt_nascita, 'YYYY-MM-DD') FROM ra_anagrafe WHERE id = ?", id));
		// An unknown "cod_usl" does not throw; it returns a table whose "ERR" entry names the
		// missing id.
		u.put("cod_usl", "99999");
		assertEquals("Assistito 99999 inesistente", anag.update(ic, u).get("ERR"));
	}

	@Test
	public void praticaMetisConAttivitaEOperatoreECodiciDiErrore() throws Exception {
		it.pisa.seldelor.gestPratica.interfaccia gp = it.pisa.seldelor.gestPratica.interfaccia.getRealClass(ic);
		Hashtable pr = new Hashtable();
		pr.put("domanda", "D1");
		pr.put("data_inizio", "01/02/2024");
		pr.put("data_fine", "30/04/2024");
		pr.put("tipo_prodotto", "MLCLIC07");
		// The zone is passed with surrounding spaces and is expected as "29" in
		// `mt_pratiche.sede`.
		pr.put("zona", " 29 ");
		pr.put("cod_inv", "1");
		pr.put("operatore_metis", "OP7");
		// A "ris" of "0" is success. Repeating the same practice returns a non-zero code, which
		// `getErrorMessageGestPr` turns into the duplicate message.
		assertEquals("0", ((String) gp.insertPr(ic, pr).get("ris")).trim());
		int doppia = Integer.parseInt(((String) gp.insertPr(ic, pr).get("ris")).trim());
		assertEquals("IdPraticaCliente già inserito, codice duplicato", gp.getErrorMessageGestPr(doppia));
		assertEquals("29", leggi(metis, "SELECT sede FROM mt_pratiche WHERE id_pratica = ?", "D1"));

		// The copy carries the practice fields, domanda D1 included, into the activity request.
		// Its end date uses the ISO form, while the practice dates use dd/MM/yyyy.
		Hashtable at = new Hashtable(pr);
		at.put("id_attivita_cliente", "A1");
		at.put("data_fine_attivita", "2024-03-05");
		at.put("cod_attivita", "VIS");
		at.put("obbligatoria", "O");
		assertEquals("0", ((String) gp.insertAt(ic, at).get("ris")).trim());
		assertEquals("2024-03-05", leggi(metis, "SELECT TO_CHAR(data_attivita, 'YYYY-MM-DD') FROM mt_attivita WHERE id_attivita = ?", "A1"));
		// Pointing the activity at the nonexistent practice D9 gives a code that
		// `getErrorMessageGestAtt` maps to "inesistente".
		at.put("domanda", "D9");
		assertEquals("IdPraticaCliente inesistente", gp.getErrorMessageGestAtt(Integer.parseInt(((String) gp.insertAt(ic, at).get("ris")).trim())));

		Hashtable op = new Hashtable();
		op.put("domanda", "D1");
		op.put("id_attivita_cliente", "A1");
		// OP8 is missing from the seeded `mt_operatori`, so the operator is refused; OP7, which
		// was seeded, is accepted next with its qualification.
		op.put("operatore", "OP8");
		op.put("operqual", "MED");
		assertEquals("operatore non presente nella tabella degli operatori", gp.getErrorMessageGestOp(Integer.parseInt(((String) gp.insertOp(ic, op).get("ris")).trim())));
		op.put("operatore", "OP7");
		assertEquals("0", ((String) gp.insertOp(ic, op).get("ris")).trim());
		assertEquals("MED", leggi(metis, "SELECT qualifica FROM mt_attivita_operatori WHERE cod_operatore = ?", "OP7"));
		// The cast needs the configured practice implementation to be Metis; two activity codes
		// are expected for argument 1.
		assertEquals(2, ((it.pisa.seldelor.gestPratica.Metis) gp).getCodiciAtt(ic, 1).size());
	}

	@Test
	public void cartellaDalCodiceUslEChiusuraDellAnagrafica() throws Exception {
		ManagerAnagrafica ma = new ManagerAnagrafica();
		// Code 4100 maps to folder "601". Both 4200 and 9999 must throw an exception whose message
		// starts with the same "Attenzione" prefix.
		assertEquals("601", ma.getNCartellaFromCodUsl(ic, "4100"));
		for (String codUsl : new String[] { "4200", "9999" })
			try {
				ma.getNCartellaFromCodUsl(ic, codUsl);
				fail("cartella trovata per " + codUsl);
			} catch (Exception atteso) {
				assertTrue(atteso.getMessage().startsWith("Errore in getNCartellaFromCodUsl: Attenzione"));
			}

		String id = (String) it.pisa.seldelor.anagAss.interfaccia.getRealClass(ic).insert(ic, assistito("ROSA", "RSOPLA50C15E625V")).get("ID");
		// The ChiusuraAnagraficaStandIn server is given the registry URL and listens on port 8093
		// only for this block. It is stopped in `finally` because the next test starts another one
		// on the same port.
		ChiusuraAnagraficaStandIn aster = new ChiusuraAnagraficaStandIn(conf("URL_2CON"));
		aster.start(8093);
		try {
			// A date in dd/MM/yyyy form closes the record, and `dt_chiusura` reads back as
			// 2025-02-01.
			assertEquals(ManagerAnagrafica.CHIUSANAGR_ESITO_OK, ma.notificaChiusuraAnagrafica(ic, id, "01/02/2025", "DECESSO", "N", "MROSSI"));
			assertEquals("2025-02-01", leggi(anagrafe, "SELECT TO_CHAR(dt_chiusura, 'YYYY-MM-DD') FROM ra_anagrafe WHERE id = ?", id));
			// Closing again with flag "N" returns a message containing "gia' chiusa", whereas the
			// same call with "S" is accepted.
			assertTrue(ma.notificaChiusuraAnagrafica(ic, id, "02/02/2025", "DECESSO", "N", "MROSSI").indexOf("gia' chiusa") > 0);
			assertEquals(ManagerAnagrafica.CHIUSANAGR_ESITO_OK, ma.notificaChiusuraAnagrafica(ic, id, "02/02/2025", "DECESSO", "S", "MROSSI"));
			try {
				// An ISO-form date is refused, and the error reaches the caller as the generic
				// contact-failure message.
				ma.notificaChiusuraAnagrafica(ic, id, "2025-02-03", "DECESSO", "S", "MROSSI");
				fail("data non valida accettata");
			} catch (Exception atteso) {
				assertEquals("Non è stato possibile contattare il servizio di chiusura anagrafica centralizzato!", atteso.getMessage());
			}
		} finally {
			aster.stop();
		}
	}

	@Test
	public void motivoDiChiusuraConSpaziEAmpersandArrivaIntero() throws Exception {
		String id = (String) it.pisa.seldelor.anagAss.interfaccia.getRealClass(ic).insert(ic, assistito("VERDI", "VRDPLA50C15E625Z")).get("ID");
		ChiusuraAnagraficaStandIn aster = new ChiusuraAnagraficaStandIn(conf("URL_2CON"));
		aster.start(8093);
		try {
			// An ampersand and spaces would split a form-encoded parameter if sent raw; the reason
			// for closure must come back unchanged in `motivo_chiusura`.
			assertEquals(ManagerAnagrafica.CHIUSANAGR_ESITO_OK, new ManagerAnagrafica().notificaChiusuraAnagrafica(ic, id, "01/02/2025", "TRASFERITO A PISA & PROVINCIA", "N", "MROSSI"));
			assertEquals("TRASFERITO A PISA & PROVINCIA", leggi(anagrafe, "SELECT motivo_chiusura FROM ra_anagrafe WHERE id = ?", id));
		} finally {
			aster.stop();
		}
	}
}
