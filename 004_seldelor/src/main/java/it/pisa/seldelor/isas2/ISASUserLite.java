package it.pisa.seldelor.isas2;

import it.pisa.seldelor.dbinterf2.DBConnection;
import it.pisa.seldelor.dbinterf2.DBCursor;
import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBRecord;
import it.pisa.seldelor.dbinterf2.DBSQLException;

import java.io.Serializable;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ISASUserLite implements Serializable
{
	protected Log LOG = LogFactory.getLog(this.getClass());

	private static final long serialVersionUID = 538908361143946274L;
	private Integer uid;
	private Integer gid;
	private String umask;
	private String kuser;
	private String descUser;
	private Hashtable gids;
	
	protected Boolean isRoot;
	private Boolean isAdmin=new Boolean(false);
	
	protected ISASUserLite (DBConnection dbc, String procId, Integer user) throws ISASMisuseException, DBMisuseException,DBSQLException
	{
		// procId finisce dentro una stringa SQL: gli apici vanno raddoppiati
		String procIdSql = (procId==null) ? null : procId.replace("'", "''");

		StringBuffer SQL_SELECT_PROCEDURA=new StringBuffer("SELECT isas_pid, isas_uid FROM isas_proc WHERE isas_kproc='").append(procIdSql).append("'");
		StringBuffer SQL_SELECT_USER=new StringBuffer("SELECT isas_kuser, isas_descr FROM isas_user WHERE isas_uid=").append(user);
		StringBuffer SQL_SELECT_UTENTE_PROCEDURA=new StringBuffer("SELECT isas_gid, isas_umask FROM isas_procuser  WHERE isas_procuser.isas_pid=");
		StringBuffer SQL_SELECT_GIDS=new StringBuffer("SELECT isas_gid FROM isas_wgroup WHERE  isas_wgroup.isas_uid=");
		DBCursor dbcur;
		DBRecord dbr;
		Integer pid;

		uid = user;

		dbr = dbc.readRecord (SQL_SELECT_PROCEDURA.toString());
		if (dbr==null) {
			throw new ISASMisuseException (new StringBuffer("La procedura '").append(procId).append("' non e' registrata").toString());
		}
		pid = (Integer)dbr.get("isas_pid");
		isRoot = uid.equals(dbr.get("isas_uid")) ? Boolean.TRUE : Boolean.FALSE;
		
		dbr = dbc.readRecord (SQL_SELECT_USER.toString());
		if (dbr==null) {
			throw new ISASMisuseException (new StringBuffer("L'utente ").append(user).append(" non e' registrato").toString());
		}
		kuser = (String)dbr.get("isas_kuser");
		descUser = (String)dbr.get("isas_descr");


		dbr = dbc.readRecord (SQL_SELECT_UTENTE_PROCEDURA.append(pid).append(" AND isas_uid=").append(user).toString());
		if (dbr==null) {
			throw new ISASMisuseException (new StringBuffer("L'utente ").append(user).append(" non e' registrato per la procedura '").append(procId).append("'").toString());
		}
		gid = (Integer)dbr.get("isas_gid");
		umask = (String)dbr.get("isas_umask");

		dbcur = null;
		
		try {
			dbcur = dbc.startCursor (SQL_SELECT_GIDS.append(user).toString());
			gids = new Hashtable<Object, Object>();
			
			while (dbcur.next()) {
				dbr = dbcur.getRecord();
				gids.put((Integer)dbr.get("isas_gid"), Boolean.TRUE);
			}
		}
		finally {
			if (dbcur!=null)
				dbcur.close();
		}

		
		// check if user is admin for this procedure.
		try {
			DBRecord myAdmin=dbc.readRecord("SELECT p.isas_gid FROM isas_proc p, isas_wgroup w WHERE isas_kproc='"+procIdSql+"' and p.isas_gid=w.isas_gid and w.isas_uid="+user);
			isAdmin=(myAdmin !=null && myAdmin.get("isas_gid")!=null) ? Boolean.TRUE:Boolean.FALSE;
		}
		catch (Exception ee) {
			LOG.error("[ISASUserLite] WARNING: campo 'isas_proc.isas_gid' non presente...");
		}
	}

	
	public boolean isAdminOrRoot ()
	{
		if (isRoot.booleanValue())
			return true;
		else if (isAdmin.booleanValue())
			return true;

		return false;
	}



	/**
	   Il controllo di accesso in lettura per un utente X
	   richiede che siano soddisfatte le seguenti condizioni:

	   1. l'utente X e' root
	   2. l'utente X e' un amministratore dei wgroup
	   3. jisas_mask.crud_o=r
	   4. ( jisas_mask.crud_g=r e jisas_gid IN wgroup(X))
	   5. ( jisas_mask.crud_u=r e X=jisas_uid)

	   Oltre alle condizioni 1. e 2. basta che sia verificata una qualunque
	   altra condizione per poter effettuare l'accesso in lettura al record
	*/
	public boolean canIRead (ISASRecord r) throws ISASMisuseException
	{
		if (isAdminOrRoot())
			return true;						// cond. 1, 2

		Integer owner_uid = r.getIntegerReserved ("jisas_uid");
		Integer owner_gid = r.getIntegerReserved ("jisas_gid");
		String owner_mask = (String)r.getReserved ("jisas_mask");

		if ((owner_uid!=null) && (owner_gid!=null) && (owner_mask!=null) &&
		    (owner_mask.charAt(6)!='R') && 			// cond. 3
		    (owner_mask.charAt(3)!='R' || !isInGroup (owner_gid)) &&	// cond. 4
		    (owner_mask.charAt(0)!='R' || !owner_uid.equals(uid)))		// cond. 5
		   return false;

		return true;
	}

	/**
	   Il controllo di accesso in scrittura per un utente X
	   richiede che siano soddisfatte le seguenti condizioni:

	   1. l'utente X e' root
	   2. l'utente X e' un amministratore dei wgroup
	   3. jisas_mask.crud_o=w
	   4. ( jisas_mask.crud_g=w e jisas_gid IN wgroup(X))
	   5. ( jisas_mask.crud_u=w e X=jisas_uid)

	   Oltre alle condizioni 1. e 2. basta che sia verificata una qualunque
	   altra condizione per poter effettuare l'accesso in scrittura al record
	*/
	public boolean canIWrite (ISASRecord r) throws ISASMisuseException
	{
		if (isAdminOrRoot())
			return true;						// cond. 1, 2

		Integer owner_uid = r.getIntegerReserved ("jisas_uid");
		Integer owner_gid = r.getIntegerReserved ("jisas_gid");
		String owner_mask = (String)r.getReserved ("jisas_mask");

		if ((owner_uid!=null) && (owner_gid!=null) && (owner_mask!=null) &&
		    (owner_mask.charAt(7)!='W') && 			// cond. 3
		    (owner_mask.charAt(4)!='W' || !isInGroup (owner_gid)) &&	// cond. 4
		    (owner_mask.charAt(1)!='W' || !owner_uid.equals(uid)))		// cond. 5
		   return false;

		return true;
	}


	/**
	   Il controllo di accesso in cancellazione per un utente X
	   richiede che siano soddisfatte le seguenti condizioni:

	   1. l'utente X e' root
	   2. l'utente X e' un amministratore dei wgroup
	   3. jisas_mask.crud_o=d
	   4. ( jisas_mask.crud_g=d e jisas_gid IN wgroup(X))
	   5. ( jisas_mask.crud_u=d e X=jisas_uid)

	   Oltre alle condizioni 1. e 2. basta che sia verificata una qualunque
	   altra condizione per poter effettuare l'accesso in cancellazione al record
	*/
	public boolean canIDelete (ISASRecord r) throws ISASMisuseException
	{
		if (isAdminOrRoot())
			return true;						// cond. 1, 2

		Integer owner_uid = r.getIntegerReserved ("jisas_uid");
		Integer owner_gid = r.getIntegerReserved ("jisas_gid");
		String owner_mask = (String)r.getReserved ("jisas_mask");

		if ((owner_uid!=null) && (owner_gid!=null) && (owner_mask!=null) &&
		    (owner_mask.charAt(8)!='D') && 			// cond. 3
		    (owner_mask.charAt(5)!='D' || !isInGroup (owner_gid)) &&	// cond. 4
		    (owner_mask.charAt(2)!='D' || !owner_uid.equals(uid)))		// cond. 5
		   return false;

		return true;
	}

	public boolean isOwner (ISASRecord r) throws ISASMisuseException
	{
		if (isAdminOrRoot())
			return true;

		Integer uid = r.getUid();
		return (uid==null ? canIWrite (r) : uid.equals (getUid()));
	}

	public Integer getUid () 
	{ return uid; }

	public Integer getGid () 
	{ return gid; }

	public String getUMask ()
	{ return umask; }

	public String getKUser ()
	{ return kuser; }

	public String getDescUser ()
	{ return descUser; }

	public Hashtable getGids ()
	{ return gids; }

	public boolean isInGroup(Integer gid) 
	{
		return gids.get(gid)==null ? false : true;
	}

}
