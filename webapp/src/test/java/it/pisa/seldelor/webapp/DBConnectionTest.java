/*
 * Tests DBConnection directly against in-memory HSQLDB in Oracle syntax. It covers writing and
 * rereading a record, rejecting a write based on a stale copy of a row, rewriting rows through a
 * lock cursor inside a transaction, and reading past the last row. apri gives each test its own
 * named database, so the tests share no data.
 */
package it.pisa.seldelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBCursor;
import it.pisa.seldelor.dbinterf2.DBCursorLock;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBRecordChangedException;

import org.junit.Test;

/** Record scritti e riletti con DBConnection, con il blocco ottimistico sulla versione. */
public class DBConnectionTest {

	/**
	 * Driver class name, also used by the other database test classes of this package.
	 */
	static final String DRIVER = "stubs.oracle.OracleDriver";

	/** Crea il database di prova NOME e vi apre una DBConnection di tipo ORAX. */
	static DBConnection apri(String nome) throws Exception {
		// The caller's name goes into the in-memory URL, so each distinct name gives a separate
		// database.
		String url = "jdbc:stubs-oracle:hsqldb:mem:" + nome + ";sql.syntax_ora=true;get_column_name=false";
		AvvioDatabase.crea(DRIVER, url);
		DBConnection c = new DBConnection();
		c.init(DRIVER, url, "ORAX", new Integer(0), true);
		return c;
	}

	@Test
	public void scriveRileggeERifiutaUnaVersioneCambiata() throws Exception {
		DBConnection c = apri("dbconnection");
		// The jdbinterf_version column holds the row version that the stale write below is checked
		// against.
		c.execSQL("CREATE TABLE prova_db (cod INTEGER NOT NULL PRIMARY KEY, descr VARCHAR(40), giorno DATE, jdbinterf_version NUMERIC(10))");

		DBRecord nuovo = c.newRecord("prova_db");
		nuovo.put("cod", new Integer(1));
		nuovo.put("descr", "prima");
		// The date is given as an ISO string and read back as a date whose text matches
		// java.sql.Date.valueOf.
		nuovo.put("giorno", "2024-03-01");
		c.writeRecord(nuovo);

		DBRecord a = c.readRecord("SELECT * FROM prova_db WHERE cod=1");
		// Two copies of the same row version: writing a first leaves b stale.
		DBRecord b = c.readRecord("SELECT * FROM prova_db WHERE cod=1");
		assertEquals("prima", a.get("descr"));
		assertEquals(java.sql.Date.valueOf("2024-03-01").toString(), a.get("giorno").toString());
		a.put("descr", "seconda");
		c.writeRecord(a);
		assertEquals("seconda", c.readRecord("SELECT * FROM prova_db WHERE cod=1").get("descr"));

		b.put("descr", "terza");
		try {
			// b still carries the old version, so the write must throw DBRecordChangedException
			// and leave "seconda" stored.
			c.writeRecord(b);
			fail("scrittura su una versione cambiata accettata");
		} catch (DBRecordChangedException atteso) {
		}
		assertEquals("seconda", c.readRecord("SELECT * FROM prova_db WHERE cod=1").get("descr"));

		c.deleteRecord(c.readRecord("SELECT * FROM prova_db WHERE cod=1"));
		assertNull(c.readRecord("SELECT * FROM prova_db WHERE cod=1"));
		c.close();
	}

	@Test
	public void ilCursoreConLockRiscriveNellOrdineChiestoSenzaToccareLeAltreRighe() throws Exception {
		DBConnection c = apri("dbconnectionlock");
		c.execSQL("CREATE TABLE reparti_db (cod INTEGER NOT NULL PRIMARY KEY, descr VARCHAR(40), reparto VARCHAR(5))");
		// Rows 2 and 4 get reparto MED, rows 1 and 3 get CHI.
		for (int i = 1; i <= 4; i++)
			c.execSQL("INSERT INTO reparti_db VALUES (" + i + ", 'd" + i + "', '" + (i % 2 == 0 ? "MED" : "CHI") + "')");

		// The lock cursor runs inside an explicit transaction, committed only after the cursor is
		// closed.
		c.startTransaction();
		DBCursorLock cur = c.startCursorLock("SELECT * FROM reparti_db WHERE reparto='MED' ORDER BY cod DESC");
		String visti = "";
		while (cur.next()) {
			DBRecord r = cur.getRecord();
			visti += r.get("cod");
			r.put("descr", "nuova " + r.get("cod"));
			cur.writeRecord(r);
		}
		cur.close();
		c.commitTransaction();
		// Descending order visits 4 then 2, so the concatenated codes read "42".
		assertEquals("42", visti);

		DBCursor tutte = c.startCursor("SELECT * FROM reparti_db ORDER BY cod");
		String righe = "";
		while (tutte.next())
			righe += tutte.getRecord().get("descr") + ";";
		// Only the MED rows were rewritten and the count stays 4, so the cursor writes update rows
		// rather than insert them.
		assertEquals("d1;nuova 2;d3;nuova 4;", righe);
		assertEquals(new Integer(4), c.readRecord("SELECT COUNT(*) n FROM reparti_db").get("n"));
		c.close();
	}

	@Test
	public void leggeConAliasEUnaPaginaOltreLeRigheRimaste() throws Exception {
		DBConnection c = apri("dbconnectionalias");
		c.execSQL("CREATE TABLE alias_db (cod INTEGER NOT NULL PRIMARY KEY, descr VARCHAR(40))");
		c.execSQL("INSERT INTO alias_db VALUES (1, 'uno')");
		c.execSQL("INSERT INTO alias_db VALUES (2, 'due')");

		// With a table alias in the query, columns are still read by their plain names.
		assertEquals("due", c.readRecord("SELECT * FROM alias_db a WHERE a.cod=2").get("descr"));
		DBCursor cur = c.startCursor("SELECT * FROM alias_db ORDER BY cod");
		// Asking for 15 rows when 2 remain returns just 2.
		assertEquals(2, cur.getSomeRecord(15).size());
		cur.close();
		c.close();
	}
}
