package it.pisa.seldelor.dbinterf2;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Cursor meant for use inside a transaction. next() rewrites each row it reaches, unchanged, so
 * that the database holds an update lock on that row until the transaction ends. Every method
 * refuses to work once rs is null, which means the cursor is closed.
 */
public class DBCursorLock extends DBCursor {

	// ----------------------------------------------------------------------
	// CAMPI DI COMODO
	// ----------------------------------------------------------------------
	private String dbType;

	// ----------------------------------------------------------------------
	// COSTRUTTORI
	// ----------------------------------------------------------------------
	/**
	 * Costruttore protetto di un inicatore alla prima linea di un result set.
	 */
	protected DBCursorLock() {
		super();
	}

	/**
	 * Costruttore protetto di un inicatore alla prima linea di un result set.
	 * 
	 * @param r  Gia' preparato con lo statement per creare un Resultset
	 *           modificabile.
	 * @throws DBMisuseException Errore in seguito ad un uso non corretto di
	 *                           DBInterf.
	 * @throws DBSQLException    Errore di SQL non previsto.
	 */
	protected DBCursorLock(ResultSet r, String type) throws DBMisuseException, DBSQLException {
		super(r, type);
		// dbType is kept because newRecord() needs it to build an empty DBRecord for the right
		// database type.
		this.dbType = type;
	}
	
	// ----------------------------------------------------------------------
	// METODI
	// ----------------------------------------------------------------------

	// **********************************************************************
	/**
	 * Rende l'indicatore alla linea successiva del resultset. A differenza del
	 * metodo ereditato DBCursor.next(), fa il lock in update del record corrente.
	 * <br>ATTENZIONE
	 * Il metodo next() puo' essere chiamato solo da dentro transazioni.
	 * <br>ATTENZIONE
	 * Questo tipo di metodo fa IL LOCK IN UPDATE.
	 * 
	 * @return true se la posizione ha una linea nella tabella, false se e' fuori
	 *         dalla tabella
	 */
	public boolean next() throws DBMisuseException, DBSQLException {

		if (rs == null) {
			throw new DBMisuseException("Chiamato il metodo nextLock() su un cursore chiuso");
		}

		boolean res = false;

		try {
			// With autocommit on, the rewrite would be committed at once, so the lock would not
			// last. The check runs before rs.next(), so a refused call leaves the cursor where it
			// was.
			if (rs.getStatement().getConnection().getAutoCommit() == true) {
				throw new DBMisuseException("Chiamato il metodo next() di un DBCursorLock fuori da una transazione");
			}

			// Sposta il cursore sul prossimo record e fa il lock
			res = rs.next();
			// The lock is taken only when a row exists. Past the end there is no current record to
			// rewrite.
			if (res)
				lockCurrentRecord();

		} catch (SQLException ex) {
			throw new DBSQLException("Errore selezionando il prossimo record", ex);
		}
		return res;
	}

	// **********************************************************************
	/**
	 * Rende l'indicatore alla linea successiva del resultset. A differnza del
	 * metodo next() non fa il lock in update del record.
	 * <br>ATTENZIONE 
	 * Il metodo nextNoLock() puo' essere chiamato solo da dentro transazioni.
	 * 
	 * @return true se la posizione ha una linea nella tabella, false se e' fuori
	 *         dalla tabella
	 */
	public boolean nextNoLock() throws DBMisuseException, DBSQLException {

		if (rs == null) {
			throw new DBMisuseException("Chiamato il metodo nextNoLock() su un cursore chiuso");
		}

		boolean res = false;

		try {
			// The same transaction rule as next() applies here, even though no lock is taken.
			if (rs.getStatement().getConnection().getAutoCommit() == true) {
				throw new DBMisuseException("Chiamato il metodo nextNoLock() di un DBCursorLock fuori da una transazione");
			}
			res = rs.next();
		} catch (SQLException ex) {
			throw new DBSQLException("Errore selezionando il prossimo record", ex);
		}

		return res;
	}

	// **********************************************************************
	/**
	 * Fa update dei dati su database con i dati del record corrente (quello su cui
	 * e' posizionato l'indicatore). <br>
	 * ATTENZIONE: l'update serve a fare il lock del record.
	 */
	public void lockCurrentRecord() throws DBMisuseException, DBSQLException {
		if (rs == null) {
			throw new DBMisuseException(
					"Chiamato il metodo lockCurrentRecord() su un cursore chiuso");
		}

		try {
			if (rs.getStatement().getConnection().getAutoCommit() == true) {
				throw new DBMisuseException(
						"Chiamato il metodo lockCurrentRecord() di un DBCursorLock fuori da una transazione");
			}
			try {
			    DBRecord dbr = this.getRecord();
			    // Writing back the unchanged record is what locks the row. A
			    // DBRecordChangedException from write() is swallowed, so the caller returns
			    // normally and is not told.
			    dbr.write(rs); // Update di un record che non e' cambiato!!!
			} catch (DBRecordChangedException ex ){
			    // non fare niente
			}
		} catch (SQLException ex) {
			throw new DBSQLException("Errore facendo il lock del record", ex);
		}
	}

	// **********************************************************************
	/**
	 * Genera un nuovo record a vuoto a partire da un cursore.
	 * 
	 * @return Il DBRecord nuovo creato a vuoto
	 * @throws DBMisuseException Errore in seguito ad un uso non corretto di DBInterf
	 * @throws DBSQLException Errore di SQL non previsto.
	 */
	public DBRecord newRecord() throws DBMisuseException, DBSQLException {
		if (rs == null) {
			throw new DBMisuseException("Chiamato il metodo newRecord() su un cursore chiuso");
		}

		try {
			// The columns come from this cursor's result set metadata, so the record matches the
			// queried columns, not necessarily a whole table.
			return new DBRecord(rs.getMetaData(), dbType);
		} catch (SQLException ex) {
			throw new DBSQLException("Errore eseguendo una newRecord() su un cursore", ex);
		}
	}

	// **********************************************************************
	/**
	 * Distrugge il record del database corrente, cioe' quello su cui e' posizionato
	 * il cursore.
	 */
	public void delRecord()
			throws DBMisuseException, 
				DBRecordChangedException, DBRecordChangedException, DBSQLException {
		
		if (rs == null) {
			throw new DBMisuseException(
					"Chiamato il metodo delRecord() su un cursore chiuso");
		}

		// This deletes the row the cursor currently points at, through rs. Unlike the lock
		// methods, it does not check autocommit.
		DBRecord dbr = this.getRecord();
		dbr.delete(rs);
	}

	// **********************************************************************
	/**
	 * Scrive su database il record corrente del cursore.
	 * 
	 * @param dbr Il record da scrivere su database. <br>
	 *            ATTENZIONE: MODO DI USO
	 * 
	 * <pre>
	 *  
	 *  DBCursor dbc = dbi.startCursorLock(&quot;SELECT * FROM cntrelogi&quot;);
	 *  while(dbc.next()){
	 *  	DBRecord dbr = dbc.getRecord(); //prendo il record
	 *  	dbr.put(&quot;email&quot;, nuovoValore); //lo modifico
	 *  	dbc.writeRecord(dbr); //lo metto a posto su database
	 *  }
	 *  dbc.close();
	 *  
	 * </pre>
	 */
	public void writeRecord(DBRecord dbr) throws DBMisuseException, DBRecordChangedException, DBSQLException {
		
		if (rs == null) {
			throw new DBMisuseException(
					"Chiamato il metodo delRecord() su un cursore chiuso");
		}
		
		// The record is written through this cursor's result set. No autocommit check is made
		// here.
		dbr.write(rs);
	}
	

}
