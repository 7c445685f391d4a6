package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBCursorLock;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ISASCursorLock {
	
	private static final Log LOG = LogFactory.getLog(ISASCursorLock.class);
		
	private DBCursorLock dbcur;
	private ISASUserLite user;

	protected String dbType;
	protected static final String DEFAULT_DBTYPE = "INFX";
	
	protected ISASCursorLock(DBCursorLock cur, ISASUserLite isasu, String type) { 
		dbcur = cur;
		user = isasu;
		dbType = type;
	}

	/**
	* sposta il cursore alla prossima tupla leggibile e la blocca
	* @return false se non ci sono altre righe, true altrimenti
	*/
	public boolean next() throws ISASMisuseException, DBMisuseException, DBSQLException {
		if (dbcur == null)
			throw new ISASMisuseException("Chiamato il metodo next() su un cursore chiuso");
		boolean isReadable;
		do {
			if (dbcur.nextNoLock() == false)
				return false;
			isReadable = true;
			try {
				getRecord();
			} catch (ISASPermissionDeniedException ex) {
				isReadable = false;
			}
		} while (!isReadable);
		dbcur.lockCurrentRecord();
		return true;
	}

	/**
	* crea un nuovo record
	* @return il nuovo record da riempire
	*/
	public ISASRecord newRecord() throws ISASMisuseException, DBMisuseException, DBSQLException {
		if (dbcur == null)
			throw new ISASMisuseException("Chiamato il metodo newRecord() su un cursore chiuso");
		return new ISASRecord(dbcur.newRecord(),user);
	}

	/**
	* legge la (esterna alla tabella) tupla puntata dal cursore
	* @return la tupla puntata dal cursore
	*/
	public ISASRecord getRecord() throws ISASMisuseException, ISASPermissionDeniedException,
									 DBMisuseException, DBSQLException {
		if (dbcur == null)
			throw new ISASMisuseException("Chiamato il metodo getRecord() su un cursore chiuso");
		ISASRecord isasr = new ISASRecord(dbcur.getRecord(),user);
		if (user.canIRead(isasr) == false)
			throw new ISASPermissionDeniedException("Mancano i diritti per leggere il record");
		return isasr;
	}

	/**
	* legge le prossime (esterne alla tabella) tuple puntate dal cursore
	*/
	public Vector getSomeRecord(int num) throws ISASMisuseException, ISASPermissionDeniedException,
									 DBMisuseException, DBSQLException {
		if (dbcur == null)
			throw new ISASMisuseException("Chiamato il metodo getSomeRecord() su un cursore chiuso");
		Vector v = new Vector();
		for (int i = 0; i < num; i++) {
			if (!next())
				break;
			v.add(getRecord());
		}
		return v;
	}

	/**
	* legge tutte le restanti (esterne alla tabella) tuple puntate dal cursore
	*/
	public Vector getAllRecord() throws ISASMisuseException, ISASPermissionDeniedException,
									 DBMisuseException, DBSQLException {
		if (dbcur == null)
			throw new ISASMisuseException("Chiamato il metodo getAllRecord() su un cursore chiuso");
		Vector v = new Vector();
		while (next()) {
			v.add(getRecord());
		}
		return v;
	}

	/**
	* chiude il cursore
	*/
	public void close() throws ISASMisuseException, DBMisuseException, DBSQLException {
		if (dbcur == null)
			throw new ISASMisuseException("Chiamato il metodo close() su un cursore chiuso");
		dbcur.close();
		dbcur = null;
	}

	/**
	* cancella la tupla puntata dal cursore
	*/
	public void delRecord() throws ISASMisuseException, ISASPermissionDeniedException, 
									DBRecordChangedException, DBMisuseException, DBSQLException {
		if (dbcur == null)
			throw new ISASMisuseException("Chiamato il metodo delRecord() su un cursore chiuso");
		ISASRecord isasr = getRecord();
		if (user.canIDelete(isasr) == false)
			throw new ISASPermissionDeniedException("Mancano i diritti per cancellare il record");
		//setta jisas_lastuid con l'utente corrente
		if(getRecord().getDBRecord().isField("jisas_lastuid"))  
			getRecord().getDBRecord().put("jisas_lastuid",user.getUid());
		dbcur.delRecord();
	}

	/**
	* scrive la tupla corrente sul db
	*/
	public void writeRecord(ISASRecord isasr) throws ISASMisuseException, ISASPermissionDeniedException, 
									DBRecordChangedException, DBMisuseException, DBSQLException {
		if (dbcur == null)
			throw new ISASMisuseException("Chiamato il metodo writeRecord() su un cursore chiuso");
		if (user.canIWrite(isasr) == false)
			throw new ISASPermissionDeniedException("Mancano i diritti per scriver il record");
		DBRecord dbr = isasr.getDBRecord();
		//setta jisas_lastuid con l'utente corrente
		if(dbr.isField("jisas_lastuid")) 
			dbr.put("jisas_lastuid",user.getUid());
		dbcur.writeRecord(dbr);
	}


}
