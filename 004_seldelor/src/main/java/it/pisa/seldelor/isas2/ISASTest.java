/*
 * Runs an end-to-end console check of the ISAS layer against a live database. It opens an
 * environment, reads a user profile, opens one procedure connection, and then exercises a
 * connection cache, permission checks, record create/read/update/delete, and plain and locking
 * cursors inside transactions. After each step it prints OK or a failure message. The procedure
 * connection and user obtained early are reused by every later step, and the scratch tables are
 * dropped before being created so the run can be repeated. DBSQLException, DBException and
 * ISASException stop the run and print their message and stack trace; other exceptions propagate
 * out of main.
 */
package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Classe di test del package isas, v2
 *
 *
 */
public class ISASTest
{
	/**
	 * Accepts zero, two or five arguments. With none, the built-in defaults are used; with two,
	 * only driver and URL are replaced; with five, the procedure id, user and password are
	 * replaced too. Any other count throws before any connection is attempted.
	 */
	public static void main(String[] argv) throws Exception
	{
		try
		{
			String 		JDBC_DRIVER 	= "com.informix.jdbc.IfxDriver";
			String 		JDBC_URL 		= "jdbc:informix-sqli://dbhost.example:1526/isas_test:INFORMIXSERVER=Linux;user=dbuser;password=";
			String 		ISAS_PROC 		= "ISASTEST";
			String 		ISAS_USR 		= "TESTUSER";
			String 		ISAS_PWD 		= "PASSWORD";

			if(argv.length == 2)
			{
				JDBC_DRIVER = argv[0];
				JDBC_URL 	= argv[1];
			}
			else  if(argv.length == 5)
			{
				JDBC_DRIVER = argv[0];
				JDBC_URL 	= argv[1];
				ISAS_PROC 	= argv[2];
				ISAS_USR 	= argv[3];
				ISAS_PWD 	= argv[4];
			}
			else if(argv.length != 0)
				throw new Exception("Numero errato di argomenti");
			
			System.out.print("Test di connessione...");
			
			ISASEnv 			isasenv = new ISASEnv();
			// The connection test passes simply if init returns without throwing; this environment
			// stays open until the disconnection step at the end.
			isasenv.init(JDBC_DRIVER, JDBC_URL, false);
			
			System.out.println("OK");
			System.out.println("=======================================");

			System.out.print("Test lettura profilo utente...");
			// The returned profile is discarded; the call only checks that a profile can be read
			// for this procedure and credentials.
			isasenv.getUserProfile(ISAS_PROC, ISAS_USR, ISAS_PWD);
			System.out.println("OK");

			System.out.println("=======================================");

			System.out.print("Test di connessione con procedura ISASTEST...");
			// isasc and isasu are the connection and user that all the following record, cursor
			// and permission tests use.
			ISASConnection 		isasc = isasenv.getProcConnection(ISAS_PROC, ISAS_USR, ISAS_PWD);
			ISASUser 			isasu = isasc.getUserProfile();
			
			// The drop error is swallowed so that a first run, where the table does not exist yet,
			// still reaches the CREATE.
			try
			{
				isasc.execSQL("DROP TABLE tabella2");
			}
			catch(Exception e)
			{
			}
			// Besides cod and desc, four bookkeeping columns are NOT NULL, yet the tests below
			// only put cod and desc, so the inserts rely on newRecord or writeRecord supplying
			// them.
			isasc.execSQL("CREATE TABLE tabella2 (cod integer NOT NULL, desc char(128), jdbinterf_version integer NOT NULL, jisas_uid integer NOT NULL, jisas_gid integer NOT NULL, jisas_mask char(9) NOT NULL, PRIMARY KEY (cod))");

			System.out.println("OK");
			System.out.println("=======================================");

			System.out.print("Test di connessione con cache...");
			ISASConnectionCache 	icc = new ISASConnectionCache(10);
			ISASConnection 			ic;
			ISASEnv 				ie;
			Date 					dt1 	= new Date();
			
			// On each pass, open returning null is treated as a cache miss: a throwaway
			// environment creates a connection, which is added to the cache and then opened from
			// it. Every pass ends by handing the connection back with close, so the timing covers
			// both miss and hit paths.
			for(int i = 0; i < 10; i++)
			{
				ic = icc.open(ISAS_PROC, ISAS_USR, ISAS_PWD);
				if(ic == null)
				{
					ie = new ISASEnv();
					ie.init(JDBC_DRIVER, JDBC_URL, false);
					ic = ie.getProcConnection(ISAS_PROC, ISAS_USR, ISAS_PWD);
					ie.close();
					icc.add(ISAS_PROC, ISAS_USR, ISAS_PWD, ic);
					ic = icc.open(ISAS_PROC, ISAS_USR, ISAS_PWD);
				}
				icc.close(ic);
			}
			Date 		dt2 	= new Date();
			System.out.println("OK");
			// Elapsed milliseconds divided by 1000.0 give fractional seconds; for example 2350 ms
			// prints 2.35 sec.
			System.out.println("Tempo per 10 connessioni: "+(dt2.getTime() - dt1.getTime())/1000.0+" sec");
			System.out.println("=======================================");

			// Dati utente
			System.out.println("Dati Utente");
			System.out.println("Uid: "+isasu.getUid());
			System.out.println("Decrizione: "+isasenv.uidDesc(isasu.getUid()));
			System.out.println("Elenco gruppi:");
			Hashtable 		g 		= isasu.getGids();
			Integer 		gid;
			// Group keys are cast to Integer and only the keys are used; Hashtable enumeration
			// order is unspecified, so the listing order can vary.
			for(Enumeration e = g.keys() ; e.hasMoreElements() ;) 
			{
				gid = (Integer)e.nextElement();
				System.out.println("  "+gid+" ("+isasenv.gidDesc(gid)+")");
			}
			System.out.println("Elenco Funzioni/servizi:");
			Hashtable 		funcs 	= isasu.getFuncs();
			String 			kfunc;
			// Each function key maps to an inner Hashtable whose keys are service ids; the
			// function is printed with its services indented below it.
			Enumeration 	f 		= funcs.keys();
			while(f.hasMoreElements())
			{
				kfunc = (String)f.nextElement();
				System.out.println("  "+kfunc);
				Enumeration 	s 		= ((Hashtable)funcs.get(kfunc)).keys();
				while(s.hasMoreElements())
				{
					System.out.println("    "+s.nextElement());
				}
			}
			System.out.println("=======================================");
			System.out.print("Test CanIUse...");
			// OK needs all three function/service pairs granted in the test profile, or a root
			// user, for whom canIUse always returns true.
			if(isasu.canIUse("FUNC1", "SERV1") && isasu.canIUse("FUNC2", "SERV2") && isasu.canIUse("FUNC3", "SERV3"))
				System.out.println("OK");
			else
				System.out.println("FAILED !!!");
			System.out.println("=======================================");
			
			try
			{
				isasc.execSQL("DROP TABLE tabella3");
			}
			catch(Exception e)
			{
			}
			// tabella3 carries a date column, so that a date value can be checked through insert,
			// read and rewrite.
			isasc.execSQL("CREATE TABLE tabella3 (cod integer NOT NULL, giorno date, jdbinterf_version integer NOT NULL, jisas_uid integer NOT NULL, jisas_gid integer NOT NULL, jisas_mask char(9) NOT NULL, PRIMARY KEY (cod))");

			System.out.print("Test date/null:");
			
			System.out.print(" Test newRecord...");
			ISASRecord 	isasr 	= isasc.newRecord("tabella3");
			isasr.put("cod", new Integer(1));
			// A java.sql.Date built from millisecond 0 is the epoch instant.
			isasr.put("giorno", new java.sql.Date(0));
			isasc.writeRecord(isasr);
			System.out.println("OK");
			
			System.out.print(" Test readRecord/writeRecord...");
			isasr 			= isasc.readRecord("SELECT * FROM tabella3 WHERE cod=1");
			// Writing back the unchanged record read from the table checks that a record read with
			// a date value can be stored again.
			isasc.writeRecord(isasr);
			System.out.println("OK");

			isasc.execSQL("DROP TABLE tabella3");
			System.out.println("=======================================");
			System.out.print("Test newRecord...");
			isasr 			= isasc.newRecord("tabella2");
			isasr.put("cod", new Integer(1));
			isasr.put("desc", "prova");
			isasc.writeRecord(isasr);
			System.out.println("OK");
			System.out.println("=======================================");
			System.out.print("Test readRecord...");
			isasr 			= isasc.readRecord("SELECT * FROM tabella2 WHERE cod=1");
			// The null check comes first so that a missing desc prints FAILED instead of throwing
			// on the cast.
			if(isasr.get("desc") != null && ((String)isasr.get("desc")).equals("prova"))
				System.out.println("OK");
			else
				System.out.println("FAILED !!!");
			System.out.println("=======================================");
			System.out.print("Test readRecord/null...");
			// No row with cod=2 was ever written, so this passes only if readRecord returns null
			// when nothing matches.
			isasr 			= isasc.readRecord("SELECT * FROM tabella2 WHERE cod=2");
			if(isasr == null)
				System.out.println("OK");
			else
				System.out.println("FAILED !!!");
			System.out.println("=======================================");
			System.out.print("Test writeRecord...");
			// Relies on the cod=1 row written above; if readRecord returned null, the put would
			// throw.
			isasr 			= isasc.readRecord("SELECT * FROM tabella2 WHERE cod=1");
			isasr.put("desc", "prova2");
			isasc.writeRecord(isasr);
			System.out.println("OK");
			System.out.println("=======================================");
			System.out.print("Test deleteRecord...");
			isasr 			= isasc.readRecord("SELECT * FROM tabella2 WHERE cod=1");
			isasc.deleteRecord(isasr);
			System.out.println("OK");
			System.out.println("=======================================");
			
			System.out.println("Test cambiamento mask:");
			isasr 			= isasc.newRecord("tabella2");
			isasr.put("cod", new Integer(1));
			isasr.put("desc", "prova");
			// These print the owner uid, gid and mask that newRecord assigned before anything is
			// written.
			System.out.println("  UID: "+isasr.getUid());
			System.out.println("  GID: "+isasr.getGid());
			System.out.println("  Mask: "+isasr.getMask());
			isasc.writeRecord(isasr);
			isasr 			= isasc.readRecord("SELECT * FROM tabella2 WHERE cod=1");
			// A nine-dash mask is set with the current user and then reread from the database;
			// only a mismatch is printed, with no OK line.
			isasr.setMask("---------", isasu);
			isasc.writeRecord(isasr);
			isasr 			= isasc.readRecord("SELECT * FROM tabella2 WHERE cod=1");
			if(!isasr.getMask().equals("---------"))
				System.out.println("FAILED !!!");
			// Deleting the row frees cod=1 for the 0..99 inserts below, which would otherwise
			// collide on the primary key.
			isasc.deleteRecord(isasr);
			System.out.println("=======================================");


			System.out.println("Lettura records tramite cursore");
			System.out.print("Preparazione test...");
			for(int i = 0; i < 100; i++)
			{
				isasr 		= isasc.newRecord("tabella2");
				isasr.put("cod", new Integer(i));
				isasr.put("desc", "desc "+i);
				isasc.writeRecord(isasr);
			}
			System.out.println("OK");

			System.out.print("Esecuzione test (getRecord)...");
			ISASCursor 	isascur = isasc.startCursor("SELECT * FROM tabella2 ORDER BY cod");
			for(int i = 0; i < 100; i++)
			{
				// The result of next is ignored; ORDER BY cod makes the i-th record carry cod i.
				isascur.next();
				isasr 		= isascur.getRecord();
				if(((Integer)isasr.get("cod")).intValue() != i)
					System.out.println("Test FALLITO !!!: "+i+"!="+isascur.getRecord());
			}
			isascur.close();
			System.out.println("OK");

			System.out.print("Esecuzione test (getSomeRecord)...");
			isascur 	= isasc.startCursor("SELECT * FROM tabella2 ORDER BY cod");
			Vector 		visasr;
			for(int i = 0; i < 10; i++)
			{
				// Ten batches of ten are read; element j of batch i must have cod i*10+j, so batch
				// 3, element 4 expects 34. Each batch is assumed to hold ten records.
				visasr 	= isascur.getSomeRecord(10);
				for(int j = 0; j < 10; j++)
				{
					isasr = (ISASRecord)visasr.elementAt(j);
					if(((Integer)isasr.get("cod")).intValue() != j + i*10)
						System.out.println("Test FALLITO !!!: "+(j+i*10)+"!="+isasr.get("cod"));
				}
			}
			isascur.close();
			System.out.println("OK");
			
			System.out.print("Esecuzione test (getAllRecord)...");
			isascur 	= isasc.startCursor("SELECT * FROM tabella2 ORDER BY cod");
			visasr 		= isascur.getAllRecord();
			for(int i = 0; i < 100; i++)
			{
				isasr = (ISASRecord)visasr.elementAt(i);
				if(((Integer)isasr.get("cod")).intValue() != i)
					System.out.println("Test FALLITO !!!: "+i+"!="+isasr.get("cod"));
			}
			isascur.close();
			System.out.println("OK");			
			System.out.println("=======================================");
			
			System.out.print("Cancellazione records tramite cursore...");
			// The locking cursor is opened inside a transaction; if next returns false before 100
			// deletions, the missing record index is reported.
			isasc.startTransaction();
			ISASCursorLock 	isascur1 = isasc.startCursorLock("SELECT * FROM tabella2 ORDER BY cod");
			for(int i = 0; i < 100; i++)
			{
				if(isascur1.next())
					isascur1.delRecord();
				else
					System.out.println("Test FALLITO !!!: il record "+i+" non esiste");
			}
			isascur1.close();
			isasc.commitTransaction();
			System.out.println("OK");			
			System.out.println("=======================================");
			
			System.out.print("Creazione records tramite cursore...");
			isasc.startTransaction();
			// No ORDER BY is needed because this cursor is only used to insert through newRecord
			// and writeRecord.
			ISASCursorLock isascur2 = isasc.startCursorLock("SELECT * FROM tabella2");
			for(int i = 0; i < 100; i++)
			{
				isasr 		= isascur2.newRecord();
				isasr.put("cod", new Integer(i));
				isasr.put("desc", "desc "+i);
				isascur2.writeRecord(isasr);
			}
			isascur2.close();
			isasc.commitTransaction();
			System.out.println("OK");			
			System.out.println("=======================================");
			
			System.out.print("Modifica records tramite cursore...");
			isasc.startTransaction();
			ISASCursorLock 	isascur3 = isasc.startCursorLock("SELECT * FROM tabella2 ORDER BY cod");
			for(int i = 0; i < 100; i++)
			{
				isascur3.next();
				isasr 		= isascur3.getRecord();
				// Prepends the index to the stored text, so the record with cod 5 goes from "desc
				// 5" to "5desc 5".
				isasr.put("desc", i+(String)isasr.get("desc"));
				isascur3.writeRecord(isasr);
			}
			isascur3.close();
			isasc.commitTransaction();
			ISASCursor 		isascur4 = isasc.startCursor("SELECT * FROM tabella2 ORDER BY cod");
			visasr 		= isascur4.getAllRecord();
			for(int i = 0; i < 100; i++)
			{
				isasr = (ISASRecord)visasr.elementAt(i);
				// The expected text is upper-case, for example 5DESC 5, so the comparison depends
				// on setAutoTrimUCase adjusting the char(128) value returned by get.
				isasr.setAutoTrimUCase(true);
				if(!isasr.get("desc").equals(i+"DESC "+i))
				{
					System.out.println("Test FALLITO !!!:");
					System.out.println("  '"+isasr.get("desc")+"' !=");
					System.out.println("  '"+i+"DESC "+i+"'");
				}
			}
			isascur4.close();
			System.out.println("OK");

			System.out.println("=======================================");
			
			System.out.print("Lock records tramite cursore...");
			isasc.startTransaction();
			// The table is emptied and refilled with 0..99 inside one transaction, so the locked
			// update below starts from known rows.
			isasc.execSQL("DELETE FROM tabella2");
			ISASCursorLock 	isascur5 = isasc.startCursorLock("SELECT * FROM tabella2 ORDER BY cod");
			for(int i = 0; i < 100; i++)
			{
				isasr 		= isascur5.newRecord();
				isasr.put("cod", new Integer(i));
				isasr.put("desc", "desc "+i);
				isascur5.writeRecord(isasr);
			}
			isascur5.close();
			isasc.commitTransaction();
			
			// La transazione va aperta per bloccare i records
			isasc.startTransaction();
			ISASCursorLock 	isascur6 = isasc.startCursorLock("SELECT * FROM tabella2 ORDER BY cod");
			for(int i = 0; i < 100; i++)
			{
				isascur6.next();
				isasr 		= isascur6.getRecord();
				isasr.put("desc", i+(String)isasr.get("desc"));
				// Each record is rewritten through the locking cursor while the transaction is
				// open; the changes become permanent only at commitTransaction.
				isascur6.writeRecord(isasr);
			}
			isascur6.close();
			isasc.commitTransaction();
			ISASCursor 		isascur7 = isasc.startCursor("SELECT * FROM tabella2 ORDER BY cod");
			visasr 		= isascur7.getAllRecord();
			for(int i = 0; i < 100; i++)
			{
				isasr = (ISASRecord)visasr.elementAt(i);
				isasr.setAutoTrimUCase(true);
				if(!isasr.get("desc").equals(i+"DESC "+i))
				{
					System.out.println("Test FALLITO !!!:");
					System.out.println("  '"+isasr.get("desc")+"' !=");
					System.out.println("  '"+i+"DESC "+i+"'");
				}
			}
			isascur7.close();
			System.out.println("OK");			


			System.out.println("=======================================");
			try
			{
				// The final drop ignores errors, so cleanup never turns a successful run into a
				// failure.
				isasc.execSQL("DROP TABLE tabella2");
			}
			catch(Exception e)
			{
			}
			System.out.print("Test di disconnessione...");
			// Only the environment is closed here; isasc is not closed on its own.
			isasenv.close();
			System.out.println("OK");

			System.out.println("=======================================");
		}
		catch(DBSQLException dbex)
		{
			System.err.println("");
			System.err.println(dbex.getMessage());
			// The SQL message from the database is printed in addition to the exception message.
			System.err.println(dbex.getSQLMessage());
			dbex.printStackTrace();
		}
		catch(DBException dbex)
		{
			System.err.println("");
			System.err.println(dbex.getMessage());
			dbex.printStackTrace();
		}
		catch(ISASException dbex)
		{
			System.err.println("");
			System.err.println(dbex.getMessage());
			dbex.printStackTrace();
		}
	}
}
