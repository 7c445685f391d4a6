package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBCursor;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Estensione di ISASUserLite, con controllo dell'utilizzo delle funzioni
 *
 *
 */
public class ISASUser extends ISASUserLite implements Serializable
{
	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = 1602286874526985023L;
	/**
	 * Struttura delle funzioni/servizi
	 *
	 * Le varie funzioni/servizi sono memorizzati in una Hashtable con:
	 *	 chiavi = nomi delle funzioni principali
	 *	 valori = Hashtable con:
	 *		 chiavi = id dei servizi
	 *		 valori = booleano posto a true
	 *
	 */
	private Hashtable funcs;

	/**
	 * Costruttore
	 *
	 * @param 	dbc 		DBConnection, connessione al DB
	 * @param 	procId 		String, identificatore della procedura
	 * @param 	user 		Integer, codice uid dell'utente
	 * @exception 	ISASMisuseException 		Uso improprio del package ISAS
	 * @exception 	DBMisuseException 		Uso improprio del package dbinterf
	 * @exception 	DBSQLException 				Errore SQL
	 */
	protected ISASUser(DBConnection dbc, String procId, Integer user) throws ISASMisuseException
		, DBMisuseException
		, DBSQLException
	{
		super(dbc, procId, user);
		// gli apici nell'identificatore vengono raddoppiati per non spezzare la stringa SQL
		String 				safeProcId 	= (procId == null) ? null : procId.replace("'", "''");
		// Loads every function/service pair granted to the user through the user's profiles in the
		// given procedure. procId goes in as a quoted literal, and user is concatenated as a
		// number.
		DBCursor 			dbcur 	= dbc.startCursor(
			"SELECT isas_procprof.isas_kfunc, isas_procprof.isas_kserv FROM isas_procprof, isas_userprof, isas_proc "+
			" WHERE isas_proc.isas_kproc = '"+safeProcId+"' "+
			" AND isas_procprof.isas_pid = isas_proc.isas_pid"+
			" AND isas_userprof.isas_uid = "+user+
			" AND isas_procprof.isas_pid = isas_userprof.isas_pid"+
			" AND isas_procprof.isas_profid = isas_userprof.isas_profid"
		);
		// A function key appears once. Duplicate services coming from several profiles collapse
		// into the same inner key. An empty result leaves funcs empty, so canIUse returns false
		// unless the user is root.
		funcs 											= new Hashtable();
		DBRecord 			dbr 						= null;
		try
		{
		while(dbcur.next())
		{
			dbr 										= dbcur.getRecord();
			// Creates the inner table the first time a function is seen, so later rows for it add
			// to the same set.
			if(funcs.get((String)dbr.get("isas_kfunc")) == null)
				funcs.put((String)dbr.get("isas_kfunc"), new Hashtable());
			Hashtable 				ft 					= (Hashtable)funcs.get((String)dbr.get("isas_kfunc"));
			ft.put((String)dbr.get("isas_kserv"), Boolean.TRUE);
		}
		}
		finally
		{
			dbcur.close();
		}

		isAdminOrRoot();

		String 				kuser 						= user.toString();
		try
		{
			// Reading the user name is best effort. Any failure, including no matching row, is
			// ignored and construction still completes.
			DBRecord 			dbRec 						= dbc.readRecord("SELECT * FROM isas_user where isas_uid="+user);
			kuser 											= (String)dbRec.get("isas_kuser");
		}
		catch(Exception e) 
		{}
	}
	
	/**
	 * Verifica se l'utente può usare la funzione e il servizio indicati
	 *
	 * @param 	func 		String, nome della funzione per cui verificare l'uso da parte dell'utente
	 * @param 	serv 		String, sottoservizio per cui verificare l'uso da parte dell'utente
	 * @return 	boolean
	 * @see 	#canIUse(String)
	 */
	public boolean canIUse(String func, String serv)
	{
		// Root skips the grant table entirely.
		if(isRoot)
			return true;
		Hashtable 			s 							= (Hashtable)funcs.get(func);
		if(s == null)
			return false;
		// Only presence counts, because the stored value is always Boolean.TRUE.
		if(s.get(serv) == null)
			return false;
		return true;
	}

	/**
	 * Verifica se l'utente può usare la funzione indicata
	 *
	 * @param 	func 		String, nome della funzione per cui verificare l'uso da parte dell'utente
	 * @return 				boolean
	 * @see 	#canIUse(String, String)
	 */
	public boolean canIUse(String func)
	{
		if(isRoot)
			return true;
		// An inner table is only created when a service row is read for that function, so a
		// present key means at least one service is granted.
		Hashtable 			s 							= (Hashtable)funcs.get(func);
		if(s == null)
			return false;
		return true;
	}

	/**
	 * Ottiene la struttura interna delle funzioni/servizi
	 *
	 * @return 	Hashtable, vedere descrizione del campo funcs
	 */
	public Hashtable getFuncs()
	{
		// Returns the table itself, not a copy. Changes made through it affect later canIUse
		// results.
		return funcs;
	}

}
