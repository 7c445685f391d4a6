package it.pisa.seldelor.jrpc.server;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.common.LoginInterface;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.jrpc.server.query.QueryISAS;

import java.rmi.RemoteException;
import java.util.SortedMap;

/**
 * Every failure, checked or not, is rethrown as RemoteException with the original cause kept.
 */
public class LoginServer extends GenericServer implements LoginInterface
{
	/**
	 * <p>
	 * Performs a login and creates a session.
	 * </p>
	 *
	 * <p>
	 * The session id is returned in the SessionData.
	 * </p>
	 *
	 */
	public SessionData login(Object credentials)
	throws RemoteException
	{
		try
		{
			return login_and_create_session(credentials);
		}
		catch(Exception ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
	}

	/**
	 * <p>
	 * Obtains an ISASUser object associated to the given credentials.
	 * </p>
	 *
	 */
	public ISASUser getUser(Object credentials)
	throws RemoteException
	{
		// Stays null if the login throws, so finally may release a null connection.
		ISASConnection conn = null;

		try
		{
			conn = login_and_reserve_connection(credentials);

			// The profile is read before finally releases the connection.
			return conn.getUserProfile();
		}
		catch(Exception ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
		finally
		{
			release_connection(credentials, conn);
		}
	}

	/**
	 * <p>
	 * Obtains a SortedMap associating the given group ids to their
	 * descriptions.
	 * </p>
	 *
	 */
	public SortedMap getGroupDescriptions(Object credentials, Integer[] gids)
	throws RemoteException
	{
		ISASConnection appl_conn = null;
		ISASConnection isas_conn = null;

		try
		{
			appl_conn = login_and_reserve_connection(credentials);
			// Reserved only after the application login succeeds, so a failed login never takes an
			// ISAS connection.
			isas_conn = reserve_isas_connection();

			return QueryISAS.getGroups
			(
				getDBDriver(), isas_conn.conn.getConnection(), gids
			);
		}
		catch(Exception ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
		finally
		{
			// Both releases run on every path. Either connection may still be null here.
			release_connection(credentials, appl_conn);
			release_isas_connection(isas_conn);
		}
	}

	/**
	 * <p>
	 * Obtains the description of the user with the given id.
	 * </p>
	 *
	 */
	public String getUserDescription(Object credentials, Integer uid)
	throws RemoteException
	{
		ISASConnection appl_conn = null;
		ISASConnection isas_conn = null;

		try
		{
			appl_conn = login_and_reserve_connection(credentials);
			isas_conn = reserve_isas_connection();

			return QueryISAS.getUserDescription
			(
				getDBDriver(), isas_conn.conn.getConnection(), uid
			);
		}
		catch(Exception ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
		finally
		{
			release_connection(credentials, appl_conn);
			release_isas_connection(isas_conn);
		}
	}

}
