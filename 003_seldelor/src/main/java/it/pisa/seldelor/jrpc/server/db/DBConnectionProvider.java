package it.pisa.seldelor.jrpc.server.db;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.jrpc.data.SessionData;

/**
 * Every reserve must be paired with its release. login_and_reserve_connection pairs with
 * release_connection using the same credentials, and reserve_isas_connection pairs with
 * release_isas_connection. LoginServer releases in finally blocks and may pass null.
 */
public interface DBConnectionProvider
{
	/**
	 * <p>
	 * Executes a login, using the given credentials, and creates a session.
	 * </p>
	 *
	 * <p>
	 * The session id is returned in the SessionData.
	 * </p>
	 *
	 */
	public SessionData login_and_create_session(Object credentials)
	throws DBException, ISASException;

	/**
	 * <p>
	 * Executes a login using the given credentials and reserves a dedicated
	 * {@link ISASConnection connection}.
	 * </p>
	 *
	 * @see #release_connection
	 *
	 */
	public ISASConnection login_and_reserve_connection(Object credentials)
	throws DBException, ISASException;

	/**
	 * <p>
	 * Releases the {@link ISASConnection connection} associated to the given
	 * credentials.
	 * </p>
	 *
	 * @see #login_and_reserve_connection
	 *
	 */
	public void release_connection(Object credentials, ISASConnection conn);

	/**
	 * <p>
	 * Reserves a generic {@link ISASConnection ISASConnection}.
	 * </p>
	 *
	 */
	public ISASConnection reserve_isas_connection()
	throws DBException, ISASException;

	/**
	 * <p>
	 * Releases the given {@link ISASConnection ISASConnection}.
	 * </p>
	 *
	 */
	public void release_isas_connection(ISASConnection conn);
}
