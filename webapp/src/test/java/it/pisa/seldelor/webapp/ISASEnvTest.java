/*
 * Tests the ISAS layer over one in-memory database created once for the class. It covers login by
 * process and user, permission profiles, and per-row rights kept in the jisas_uid, jisas_gid and
 * jisas_mask columns. It also covers the access log in isas_access and isas_log, recognition of
 * ISAS tables, and user management through ISASUtility. Tests share env and the database, so
 * tables and users created in one test stay for the others. A plain DBConnection reads back what
 * ISAS wrote without an ISAS user.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASLogger;
import it.pisa.seldelor.isas2.ISASMetaInfo;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASTest;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.isas2.ISASUtility;
import it.pisa.seldelor.isas2.ISASWrongPasswordException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Accesso ISAS sul database di prova, diritti sui record e registro degli accessi. */
public class ISASEnvTest {

	/**
	 * The name isasenv keeps this database apart from the other test classes'.
	 */
	static final String URL = "jdbc:stubs-oracle:hsqldb:mem:isasenv;sql.syntax_ora=true;get_column_name=false";
	static ISASEnv env;

	@BeforeClass
	public static void creaDatabase() throws Exception {
		AvvioDatabase.crea(DBConnectionTest.DRIVER, URL);
		env = new ISASEnv();
		env.init(DBConnectionTest.DRIVER, URL, "ORAX", new Integer(0), true);
	}

	@Test
	public void passwordGiustaDaLaConnessioneColProfilo() throws Exception {
		ISASConnection ic = env.getProcConnection("WEBHS", "MROSSI", "PASSWORD");
		ISASUser u = ic.getUserProfile();
		assertEquals("MROSSI", u.getKUser());
		// MROSSI's profile allows writing but not deleting on ACCERTAMENTI.
		assertTrue(u.canIUse("ACCERTAMENTI", "SCRITTURA"));
		assertFalse(u.canIUse("ACCERTAMENTI", "CANCELLAZIONE"));
		assertFalse(u.isAdminOrRoot());
		assertTrue(env.getProcConnection("WEBHS", "ADMIN", "ADMIN").getUserProfile().isAdminOrRoot());
		ic.close();
	}

	@Test(expected = ISASWrongPasswordException.class)
	public void passwordErrataRifiutata() throws Exception {
		// A wrong password throws ISASWrongPasswordException instead of returning a connection.
		env.getProcConnection("WEBHS", "MROSSI", "SBAGLIATA");
	}

	@Test
	public void recordConIDirittiDiRigaEAccessoRegistrato() throws Exception {
		ISASConnection rossi = env.getProcConnection("WEBHS", "MROSSI", "PASSWORD");
		// The test sets only cod and descr, so the owner, group and mask columns get their values
		// from the write.
		rossi.execSQL("CREATE TABLE prova_isas (cod INTEGER NOT NULL PRIMARY KEY, descr VARCHAR(40), jisas_uid INTEGER, jisas_gid INTEGER, jisas_mask CHAR(9), jdbinterf_version NUMERIC(10))");
		ISASRecord r = rossi.newRecord("prova_isas");
		r.put("cod", new Integer(1));
		r.put("descr", "di Rossi");
		rossi.writeRecord(r);

		ISASConnection bianchi = env.getProcConnection("WEBHS", "LBIANCHI", "PASSWORD");
		// stesso gruppo: la maschera RWDR----- da' al gruppo la sola lettura
		ISASRecord letto = bianchi.readRecord("SELECT * FROM prova_isas WHERE cod=1");
		assertEquals("di Rossi", letto.get("descr"));
		letto.put("descr", "di Bianchi");
		try {
			bianchi.writeRecord(letto);
			fail("scrittura senza diritti accettata");
		} catch (ISASPermissionDeniedException atteso) {
		}
		ISASRecord mio = rossi.readRecord("SELECT * FROM prova_isas WHERE cod=1");
		mio.put("descr", "ancora di Rossi");
		// The owner's part of the mask includes W, so the owner's own write succeeds.
		rossi.writeRecord(mio);

		// Logs a login from an IP, then a logout; the results are read back through a separate
		// DBConnection.
		ISASLogger.loginIP(rossi, "MROSSI", 2, ISASLogger.OK_NORMAL, "WEBHS", "127.0.0.1");
		DBConnection db = new DBConnection();
		db.init(DBConnectionTest.DRIVER, URL, "ORAX", new Integer(0), true);
		DBRecord accesso = db.readRecord("SELECT * FROM isas_access WHERE kuser='MROSSI'");
		assertNotNull(accesso);
		assertEquals("127.0.0.1", accesso.get("ip_address"));
		ISASLogger.logout(rossi, "MROSSI", 2, "WEBHS");
		// Logout fills logout_time on the same access row.
		assertNotNull(db.readRecord("SELECT * FROM isas_access WHERE kuser='MROSSI'").get("logout_time"));
		assertEquals("ancora di Rossi", db.readRecord("SELECT descr FROM prova_isas WHERE cod=1").get("descr"));
		// The owner's write is recorded in isas_log with op W.
		assertNotNull(db.readRecord("SELECT * FROM isas_log WHERE isas_kuser='MROSSI' AND op='W'"));
		db.close();
	}

	@Test
	public void tabelleIsasRiconosciuteConOSenzaLastuid() throws Exception {
		ISASConnection ic = env.getProcConnection("WEBHS", "ADMIN", "ADMIN");
		ic.execSQL("CREATE TABLE prova_meta (cod INTEGER NOT NULL PRIMARY KEY, jisas_uid INTEGER, jisas_lastuid INTEGER, jisas_gid INTEGER, jisas_mask CHAR(9))");
		// Both the new table with jisas_lastuid and the existing permesso table are recognised as
		// ISAS tables.
		assertTrue(new ISASMetaInfo(ic, "prova_meta").containsISASFields());
		assertTrue(new ISASMetaInfo(ic, "permesso").containsISASFields());
	}

	@Test
	public void getSomeRecordSiFermaAllaFine() throws Exception {
		ISASConnection ic = env.getProcConnection("WEBHS", "ADMIN", "ADMIN");
		// Asks for 2 rows when only 1 matches, and gets 1.
		assertEquals(1, ic.startCursor("SELECT * FROM isas_user WHERE isas_kuser='MROSSI'").getSomeRecord(2).size());
	}

	@Test(expected = ISASWrongPasswordException.class)
	public void cambioPasswordConVecchiaErrataRifiutato() throws Exception {
		ISASUtility u = new ISASUtility();
		u.init(DBConnectionTest.DRIVER, URL, "ORAX", new Integer(0));
		// The old password is checked first; a wrong one throws ISASWrongPasswordException.
		u.changePassword("MROSSI", "SBAGLIATA", "Nuova.2024");
	}

	@Test
	public void autotestIsasPassaOgniPasso() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream stampa = new ByteArrayOutputStream();
		// ISASTest reports on System.out, so output goes to a buffer and is restored in finally
		// even if main throws.
		System.setOut(new PrintStream(stampa, true, "UTF-8"));
		try {
			ISASTest.main(new String[] { DBConnectionTest.DRIVER, URL, "WEBHS", "ADMIN", "ADMIN" });
		} finally {
			System.setOut(out);
		}
		String esito = stampa.toString("UTF-8");
		// A pass means no FAILED or FALLITO text and the disconnect step reported OK.
		assertFalse(esito, esito.contains("FAILED") || esito.contains("FALLITO"));
		assertTrue(esito, esito.contains("Test di disconnessione...OK"));
	}

	@Test
	public void utenteCopiatoEntraConLaSuaPasswordEPoiSiCancella() throws Exception {
		ISASUtility u = new ISASUtility();
		u.init(DBConnectionTest.DRIVER, URL, "ORAX", new Integer(0));
		// Copies MROSSI's rights to a new user with its own password and names.
		u.cloneUserTotal("MROSSI", "NNUOVO", "WEBHS", null, "Segreta1", "Nino", "Nuovo");
		ISASUser nuovo = env.getProcConnection("WEBHS", "NNUOVO", "Segreta1").getUserProfile();
		assertTrue(nuovo.canIUse("ACCERTAMENTI", "SCRITTURA"));
		// After deleteUser the login must throw; any exception counts.
		u.deleteUser("NNUOVO", "WEBHS");
		try {
			env.getProcConnection("WEBHS", "NNUOVO", "Segreta1");
			fail("utente cancellato ancora accettato");
		} catch (Exception atteso) {
		}
	}

	@Test
	public void procedureDaAbilitareFiltratePerInizioDelNome() throws Exception {
		ISASUtility u = new ISASUtility();
		u.init(DBConnectionTest.DRIVER, URL, "ORAX", new Integer(0));
		// Only processes whose names start with "WEB" are kept; exactly one, WEBHS, is expected.
		Vector v = u.getKProcCanDuplicateFiltered("MROSSI", "ACCERTAMENTI", "WEB");
		assertEquals(1, v.size());
		assertEquals("WEBHS", ((ISASRecord) v.elementAt(0)).get("isas_kproc"));
	}
}
