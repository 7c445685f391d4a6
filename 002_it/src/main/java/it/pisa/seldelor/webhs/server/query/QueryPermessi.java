package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.server.db.DBDriver;

import java.util.ArrayList;

/**
 * Queries for Permesso objects.
 */
public class QueryPermessi {

	/**
	 * If true, uses the join syntax supported by Oracle 8 (no JOIN ... ON)
	 */
	private static final boolean is_oracle8 = true;

	/**
	 * Select list for permesso labels. 
	 */
	public static final String select_labels = "permesso.jisas_uid, permesso.jisas_gid, permesso.jisas_mask";

	/**
	 * Query to get a permesso for a (single) given accertamento
	 */
	private static final String query_get_accertamento =
		"SELECT "+select_labels+" FROM permesso"
		+" WHERE permesso.accertamento_id = ?";

	/**
	 * Query to get permessi for all given accertamenti
	 */
	private static final String query_get_accertamenti_ =
		"SELECT permesso.accertamento_id, "+select_labels+" FROM permesso"
		+" WHERE permesso.accertamento_id IN (";

	/**
	 * Query to get permesso of a document
	 */
	private static final String query_get_documento =
		"SELECT "+select_labels+" FROM permesso JOIN documento"
		+" ON (permesso.accertamento_id = documento.doc_accertamento_id)"
		+" WHERE documento.documento_id = ?";

	/**
	 * Query to get permesso of a document (Oracle 8)
	 */
	private static final String query_get_documento_oracle8 =
		"SELECT "+select_labels+" FROM permesso, documento"+'\n'
		+" WHERE permesso.accertamento_id = documento.doc_accertamento_id"+'\n'
		+"   AND documento.documento_id = ?";

	/**
	 * Query to insert a new default permesso
	 */
	private static final String query_insert_permesso =
		"INSERT INTO permesso ( accertamento_id, jisas_uid, jisas_gid, jisas_mask )"
		+" VALUES ( ?, ?, ?, ? )"+'\n';

	/**
	 * Common start of the query to update a permesso
	 */
	private static final String query_update_permesso_common = "UPDATE permesso SET";

	/**
	 * Returns the permesso for a given accertamento
	 * @param db the DBDriver connected to the documental DB
	 * @param conn information about the caller user
	 * @param codiceAccertamento code of accertamento for which we ask the permesso
	 * @return the permesso for the given accertamento, or null if no such accertamento found
	 */
	public static ISASRecord getPermessiAccertamento(DBDriver db, ISASConnection conn, String codiceAccertamento)
		throws DBException, ISASException
	{
		try {
			return db.readRecord(
				conn,
				query_get_accertamento,
				codiceAccertamento
			);
		}
		// if no such accertamento, return null
		catch(DBSQLException ex) {
			return null;
		}
	}
	
	/**
	 * Get the permessi for all given accertamenti
	 * @param db the DBDriver connected to the documental DB
	 * @param conn information about the caller user
	 * @param codiciAccertamenti code of the accertamenti for which we ask permessi.
	 * @return permessi for the given accertamenti, or null if nothing requested or no such accertamento found
	 * @throws DBException
	 * @throws ISASException
	 */
	public static ISASRecord[] getPermessiAccertamenti(
		DBDriver db, ISASConnection conn, String[] codiciAccertamenti
	)
		throws DBException, ISASException
	{
		// if nothing requested, return nothing:
		if(codiciAccertamenti == null || codiciAccertamenti.length == 0) return null;
		// else:
		StringBuffer query = new StringBuffer(query_get_accertamenti_);
		for(int i = 0; i < codiciAccertamenti.length; i++) {
			query.append(i == 0 ? "?" : ", ?");
		}
		query.append(")\n ORDER BY permesso.accertamento_id");
		try {
			return db.readRecords(conn, query.toString(), codiciAccertamenti);
		}
		catch(DBSQLException ex) {
			return null;
		}
	}
	
	/**
	 * Returns the permesso for a given document
	 * @param db the DBDriver connected to the documental DB
	 * @param conn information about the caller user
	 * @param docID code of document for which we ask the permesso
	 * @return the permesso for the document, or null if no such document found
	 * @throws DBException
	 */
	public static ISASRecord getPermessiDocumento(DBDriver db, ISASConnection conn, String docID)
		throws DBException, ISASException
	{
		try {
			return db.readRecord(
				conn,
				is_oracle8 ? query_get_documento_oracle8 : query_get_documento,
				docID
			);
		}
		// if no such document, return null:
		catch(DBSQLException ex) {
			return null;
		}
	}

	/**
	 * Inserts a new default permesso, using the uid, gid and uMask of the caller user
	 * @param db the DBDriver connected to the documental DB
	 * @param conn information about the caller user
	 * @param codiceAccertamento code of the accertamento the permesso belongs to
	 * @throws DBException
	 */
	public static void insertDefaultPermessiAccertamento(DBDriver db, ISASConnection conn, String codiceAccertamento)
		throws DBException, ISASException
	{
		ISASUser user = conn.getUserProfile();
		Object[] params = new Object[] {
			codiceAccertamento,
			user.getUid(),
			user.getGid(),
			user.getUMask()
		};
		db.queryVoid(conn, query_insert_permesso, params);
	}

	/**
	 * Updates permessi of an existing accertamento
	 * @param db the DBDriver connected to the documental DB
	 * @param conn information about the caller user
	 * @param codiceAccertamento to denote accertamento whole permesso is to be updated
	 * @param uid optional
	 * @param gid optional
	 * @param mask optional
	 * @throws DBException
	 */

	public static void updatePermessiAccertamento(
		DBDriver db,
		ISASConnection conn,
		String codiceAccertamento,
		Integer uid,
		Integer gid,
		String mask
	)
		throws DBException, ISASException
	{
		StringBuffer query = new StringBuffer(query_update_permesso_common);
		ArrayList params = new ArrayList();
		if(uid != null) {
			if(!params.isEmpty()) query.append(',');
			query.append("\n jisas_uid = ?");
			params.add(uid);
		}
		if(gid != null) {
			if(!params.isEmpty()) query.append(',');
			query.append("\n jisas_gid = ?");
			params.add(gid);
		}
		if(mask != null) {
			if(!params.isEmpty()) query.append(',');
			query.append("\n jisas_mask = ?");
			params.add(mask);
		}
		query.append("\n WHERE accertamento_id = ?");
		params.add(codiceAccertamento);
		db.queryVoid(conn, query.toString(), params.toArray());
	}

}
