package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Classe d'interfaccia ad un singolo record
 * 
 */
public class ISASRecord implements Serializable {

	private static final long serialVersionUID = 3006448280888115317L;

	private DBRecord dbr;

	/**
	 * costruttore di default
	 */
	public ISASRecord() {
	}

	/**
	 * costruttore; accetta un dbr fornito dal layer sottostante
	 */
	protected ISASRecord(DBRecord r, ISASUserLite isasu) throws ISASMisuseException, DBSQLException {
		if (r == null)
			throw new ISASMisuseException("Impossibile creare un ISASRecord con DBRecord vuoto");
		if (isasu == null)
			throw new ISASMisuseException("Impossibile creare un ISASRecord con ISASUser vuoto");
		dbr = r;
		if (dbr.isNew()) {
			if (dbr.isField("jisas_uid"))
				this.putReserved("jisas_uid", isasu.getUid());
			if (dbr.isField("jisas_lastuid"))
				this.putReserved("jisas_lastuid", isasu.getUid());
			if (dbr.isField("jisas_gid"))
				this.putReserved("jisas_gid", isasu.getGid());
			if (dbr.isField("jisas_mask"))
				this.putReserved("jisas_mask", isasu.getUMask());
		}
	}

	public DBRecord getDBRecord() {
		return dbr;
	}

	public void setDBRecord(DBRecord n) {
		dbr = n;
	}

	/**
	 * Indica se il record e' nuovo
	 */
	public boolean isNew() {
		return dbr.isNew();
	}
	
	/**
	 * Imposta il parametro autotrimucase del DBRecord sottostante
	 */
	public void setAutoTrimUCase(boolean v) {
		dbr.setAutoTrimUCase(v);
	}
	
	/**
	 * Imposta il parametro autotrim del DBRecord sottostante
	 */
	public void setAutoTrim(boolean v) {
		dbr.setAutoTrim(v);
	}
	/**
	 * Imposta il parametro autoucase del DBRecord sottostante
	 */
	public void setAutoUCase(boolean v) {
		dbr.setAutoUCase(v);
	}

	/**
	 * Indica se una chiave indica un campo isas-reserved
	 */
	protected static boolean isReserved(String keyName) {
		if (keyName.equals("jisas_uid"))
			return true;
		if (keyName.equals("jisas_lastuid"))
			return true;
		if (keyName.equals("jisas_gid"))
			return true;
		if (keyName.equals("jisas_mask"))
			return true;
		return false;
	}

	/**
	 * Imposta l'UID di sistema; se invocato con isasuser nullo, restituisce
	 * errore
	 */
	public void setUid(Integer uid) throws ISASMisuseException,
			ISASPermissionDeniedException {
		throw new ISASMisuseException("Impossibile cambiare l'uid con ISASUser vuoto");
	}

	/**
	 * Imposta l'UID di sistema; richiede l'isasuser per verificare che l'utente
	 * ha il permesso
	 */
	public void setUid(Integer uid, ISASUserLite user)
			throws ISASMisuseException, ISASPermissionDeniedException {
		if (user == null)
			throw new ISASMisuseException("Impossibile cambiare l'uid con ISASUser vuoto");
		if (uid == null)
			throw new ISASMisuseException(
					"Impossibile cambiare l'uid: uid == null non \u00ef\u00bf\u00bd valido");
		if (!user.isAdminOrRoot())
			throw new ISASPermissionDeniedException("Mancano i diritti per eseguire la setUid()");
		putReserved("jisas_uid", uid);
	}

	/**
	 * Restituisce l'UID di sistema
	 */
	public Integer getUid() throws ISASMisuseException {
		return (Integer) getReserved("jisas_uid");
	}

	/**
	 * Imposta il last UID di sistema
	 */
	public void setLastUid(Integer lastUid, ISASUserLite user)
			throws ISASMisuseException, ISASPermissionDeniedException {
		if (user == null)
			throw new ISASMisuseException("Impossibile cambiare il lastUid con ISASUser vuoto");
		if (lastUid == null)
			throw new ISASMisuseException(
					"Impossibile cambiare il lastUid: lastUid == null non \u00ef\u00bf\u00bd valido");
		if (!user.isAdminOrRoot())
			throw new ISASPermissionDeniedException("Mancano i diritti per eseguire la setLastUid()");
		putReserved("jisas_lastuid", lastUid);
	}

	/**
	 * Restituisce il last UID di sistema
	 */
	public Integer getLastUid() throws ISASMisuseException {
		return (Integer) getReserved("jisas_lastuid");
	}

	/***************************************************************************
	 * Imposta il GID di sistema; se invocato con isasuser nullo, restituisce
	 * errore
	 */
	public void setGid(Integer gid) throws ISASMisuseException,
			ISASPermissionDeniedException {
		throw new ISASMisuseException("Impossibile cambiare il gid con ISASUser vuoto");
	}

	/**
	 * Imposta il GID di sistema; richiede l'isasuser per verificare che l'utente
	 * ha il permesso
	 */
	public void setGid(Integer gid, ISASUserLite user)
			throws ISASMisuseException, ISASPermissionDeniedException {
		if (user == null)
			throw new ISASMisuseException("Impossibile cambiare il gid con ISASUser vuoto");
		if (gid == null)
			throw new ISASMisuseException(
					"Impossibile cambiare il gid: gid == null non \u00ef\u00bf\u00bd valido");
		if (!user.isOwner(this))
			throw new ISASPermissionDeniedException("Mancano i diritti per eseguire la setGid()");
		if (!user.isInGroup(gid))
			throw new ISASPermissionDeniedException(
					"gid non permesso nella chiamata a setGid()");
		putReserved("jisas_gid", gid);
	}

	/**
	 * Restituisce il GID di sistema
	 */
	public Integer getGid() throws ISASMisuseException {
		return (Integer) getReserved("jisas_gid");
	}

	/***************************************************************************
	 * Imposta il MASK di sistema; se invocato con isasuser nullo, restituisce
	 * errore
	 */
	public void setMask(String mask) throws ISASMisuseException,
			ISASPermissionDeniedException {
		throw new ISASMisuseException("Impossibile cambiare la mask con ISASUser vuoto");
	}

	/**
	 * Imposta il MASK di sistema; richiede l'isasuser per verificare che l'utente
	 * ha il permesso
	 */
	public void setMask(String mask, ISASUserLite user)
			throws ISASMisuseException, ISASPermissionDeniedException {
		if (user == null)
			throw new ISASMisuseException("Impossibile cambiare la mask con ISASUser vuoto");
		if (mask == null)
			throw new ISASMisuseException(
					"Impossibile impostare la mask: mask == null non \u00ef\u00bf\u00bd valida");
		if (!user.isOwner(this))
			throw new ISASPermissionDeniedException("Mancano i diritti per eseguire la setMask()");
		putReserved("jisas_mask", mask);
	}

	/**
	 * Restituisce il MASK di sistema
	 */
	public String getMask() throws ISASMisuseException {
		return (String) getReserved("jisas_mask");
	}

	/**
	 * Restituisce una Hashtable contenente l'attuale record senza i campi
	 * riservati
	 */
	public Hashtable getHashtable() {
		Hashtable ht = (Hashtable) getDBRecord().getHashtable().clone();
		ht.remove("jisas_uid");
		ht.remove("jisas_lastuid");
		ht.remove("jisas_gid");
		ht.remove("jisas_mask");
		return ht;
	}

	/**
	 * richiede il valore di un campo riservato
	 */
	protected Object getReserved(String keyName) throws ISASMisuseException {
		if (!isReserved(keyName))
			throw new ISASMisuseException(
					"Chiamata il metodo getReserved() con una chiave non riservata");
		return dbr.get(keyName);
	}

	/**
	 * richiede il valore di un campo riservato
	 */
	protected Integer getIntegerReserved(String keyName)
			throws ISASMisuseException {
		if (!isReserved(keyName))
			throw new ISASMisuseException(
					"Chiamata il metodo getReserved() con una chiave non riservata");
		return dbr.getInteger(keyName);
	}

	/**
	 * richiede il valore di un campo non (isas)-riservato
	 */
	public Object get(String keyName) throws ISASMisuseException {
		if (isReserved(keyName))
			throw new ISASMisuseException(
					"Chiamata il metodo get() con una chiave riservata");
		return dbr.get(keyName);
	}

	/**
	 * Imposta un'intera HashTable come contenuto del presente record (no
	 * riservati)
	 */
	public void putHashtable(Hashtable ht) {
		Hashtable newht = (Hashtable) ht.clone();
		Enumeration e = getDBRecord().keys();
		String k;
		while (e.hasMoreElements()) {
			k = (String) e.nextElement();
			if (!getDBRecord().isReserved(k) && !this.isReserved(k))
				// Effettua il controllo aggiuntivo su isReserved di ISASRecord
				// altrimenti DBRecord non riconosce tutti i campi jisas_
				if (newht.get(k) == null)
					getDBRecord().remove(k);
				else {
					getDBRecord().put(k, newht.get(k));
					newht.remove(k);
				}
		}
		Object ko;
		e = newht.keys();
		while (e.hasMoreElements()) {
			ko = e.nextElement();
			if (!this.isReserved((String) ko))
				getDBRecord().put((String) ko, newht.get(ko));
		}
	}

	/**
	 * imposta il valore di un campo non riservato
	 */
	public void put(String keyName, Object obj) throws ISASMisuseException {
		if (isReserved(keyName))
			throw new ISASMisuseException( new StringBuffer("Chiamata il metodo put() con una chiave riservata:").append(keyName).toString());
		dbr.put(keyName, obj);
	}

	/**
	 * imposta il valore di un campo riservato
	 */
	protected void putReserved(String keyName, Object obj)
			throws ISASMisuseException {
		if (!isReserved(keyName))
			throw new ISASMisuseException(
					new StringBuffer("Chiamata il metodo putReserved() con una chiave non riservata:").append(keyName).toString());
		dbr.put(keyName, obj);
	}

}
