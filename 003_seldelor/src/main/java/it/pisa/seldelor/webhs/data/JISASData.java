package it.pisa.seldelor.webhs.data;

import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUserLite;

/**
* Permessi ISAS (utente, gruppo e maschera dei permessi)
* associati ad un record da proteggere.
*/
public class JISASData implements Entity 
{
	private static final long serialVersionUID = 3449492434346015314L;

	/**
	* Id nel database del record protetto.
	*/
	Object jisas_record_id;
	
	/**
	* Utente proprietario del record.
	*/
	Integer jisas_uid;
	
	/**
	* Gruppo del record.
	*/
	Integer jisas_gid;
	
	/**
	* Bitmask dei permessi.
	* Posizioni 0-2: utente, 3-5: gruppo, 6-8: altri;
	* in ogni terna 'R' lettura, 'W' scrittura, 'D' cancellazione.
	*/
	String jisas_mask;
	
	
	/*
	* =========================
	* =   Costruttori	      =
	* =========================
	*/
	public JISASData() {}
	
	public JISASData(Object record_id, Integer jisas_uid, Integer jisas_gid, String jisas_mask)
	{
		this.jisas_record_id = record_id;
		this.jisas_uid = jisas_uid;
		this.jisas_gid = jisas_gid;
		this.jisas_mask = jisas_mask;
	}

	/**
	 * Costruisce un oggetto jisasData con un oggetto DBRecord.
	*/
	public JISASData(Object record_id, DBRecord permessi)
	{
		this.jisas_record_id = record_id;
		this.jisas_uid = permessi.getInteger("jisas_uid");
		this.jisas_gid = permessi.getInteger("jisas_gid");
		Object mask = permessi.get("jisas_mask");
		if (mask != null) this.jisas_mask = mask.toString();
	}
	
	/**
	 * Costruisce un oggetto jisasData con un oggetto ISASRecord.
	*/
	public JISASData(Object record_id, ISASRecord permessi)
	{
		this.jisas_record_id = record_id;
		try { this.jisas_uid = permessi.getUid(); } catch(ISASMisuseException e) {}
		try { this.jisas_gid = permessi.getGid(); } catch(ISASMisuseException e) {}
		try { this.jisas_mask = permessi.getMask(); } catch(ISASMisuseException e) {}
	}
	/*
	* == Fine costruttori ==
	*/

	
	/**
	 * Ritorna l'id del record a cui si riferisce
	 * questa lista di permessi jisas.
	*/
	public Object getJisas_record_id()
	{
		return jisas_record_id;
	}
	
	/**
	 * Ritorna l'uid dell'utente proprietario del record.
	*/
	public Integer getJisas_uid()
	{
		return jisas_uid; 
	}
	
	/**
	 * Ritorna il gid del gruppo del record.
	*/
	public Integer getJisas_gid()
	{
		return jisas_gid;
	}
	
	/**
	 * Bitmask dei permessi.
	 * Posizioni 0-2: utente, 3-5: gruppo, 6-8: altri.
	*/
	public String getJisas_mask()
	{
		return jisas_mask;
	}
	
	
	public void setJisas_record_id(Object jisas_record_id)
	{
		this.jisas_record_id = jisas_record_id;
	}
	public void setJisas_uid(Integer jisas_uid)
	{
		this.jisas_uid = jisas_uid;
	}
	public void setJisas_gid(Integer jisas_gid)
	{
		this.jisas_gid = jisas_gid;
	}
	public void setJisas_mask(String jisas_mask)
	{
		this.jisas_mask = jisas_mask;
	}

	public static boolean can_read(ISASUserLite user, JISASData permessi)
	{
		if (permessi == null || user.isAdminOrRoot())
			return true; // readable

		// Check readable
		if (permessi.jisas_uid != null
			&& permessi.jisas_gid != null
			&& permessi.jisas_mask != null
			&& permessi.jisas_mask.charAt(6) != 'R'
		    && (permessi.jisas_mask.charAt(3) != 'R'
		   		|| !user.isInGroup(permessi.jisas_gid))
		    && (permessi.jisas_mask.charAt(0) != 'R'
		       || !permessi.jisas_uid.equals(user.getUid()))) 
		{
			return false; // user not allowed
		}
		else			
			return true; // readable
	}
	public static boolean can_write(ISASUserLite user, JISASData permessi)
	{
		if (permessi == null || user.isAdminOrRoot())
			return true; // OK; writable

		// Check writable
		if (permessi.jisas_uid != null
			&& permessi.jisas_gid != null
			&& permessi.jisas_mask != null
			&& permessi.jisas_mask.charAt(7) != 'W'
		    && (permessi.jisas_mask.charAt(4) != 'W'
		   		|| !user.isInGroup(permessi.jisas_gid))
		    && (permessi.jisas_mask.charAt(1) != 'W'
		       || !permessi.jisas_uid.equals(user.getUid()))) 
		{
			return false; // user not allowed
		}
		else			
			return true; // writable
	}	
	public static boolean can_delete(ISASUserLite user, JISASData permessi)
	{
		if (permessi == null || user.isAdminOrRoot())
			return true; // OK; deletable

		// Check deletable
		if (permessi.jisas_uid != null
			&& permessi.jisas_gid != null
			&& permessi.jisas_mask != null
			&& permessi.jisas_mask.charAt(8) != 'D'
		    && (permessi.jisas_mask.charAt(5) != 'D'
		   		|| !user.isInGroup(permessi.jisas_gid))
		    && (permessi.jisas_mask.charAt(2) != 'D'
		       || !permessi.jisas_uid.equals(user.getUid()))) 
		{
			return false; // user not allowed
		}
		else			
			return true; // deletable
	}
}
