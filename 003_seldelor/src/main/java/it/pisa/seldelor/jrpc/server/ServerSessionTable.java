/*
 * Keeps live sessions in a Hashtable keyed by hexadecimal session id and expires them by idle time
 * in milliseconds. Every creation and lookup first sweeps the whole table in refresh, dropping
 * sessions idle longer than timeout and touching the requested one, so expiry happens only as a
 * side effect of use. The default timeout is one hour; -1 disables expiry.
 */
package it.pisa.seldelor.jrpc.server;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

public class ServerSessionTable
{
	/**
	 * 1000 ms * 60 * 60 = 3,600,000 ms, one hour.
	 */
	private static final long DEFAULT_TIMEOUT = 1000l*60l*60l;
	private static final long INFINITE_TIMEOUT = -1;

	// session ids are secrets, so they come from a secure generator
	private final Random random = new SecureRandom();
	private final Hashtable table = new Hashtable();
	private long timeout;

	public ServerSessionTable()
	{
		this(DEFAULT_TIMEOUT);
	}

	public ServerSessionTable(long timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * Drops the expired sessions and, if found, touches and returns the
	 * session with the given id.
	 */
	private synchronized ServerSessionData refresh(String sessionId)
	{
		Iterator iter = table.values().iterator();
		ServerSessionData session;
		ServerSessionData ret_session=null;
		long now = System.currentTimeMillis();

		while(iter.hasNext())
		{
			session = (ServerSessionData)iter.next();

			// Strictly greater: with the default, a session idle exactly 3,600,000 ms survives
			// this sweep.
			if((timeout != INFINITE_TIMEOUT) && (now - session.getLastAccessTime()) > timeout)
			{
				iter.remove();

				continue;
			}

			if(sessionId != null && sessionId.equals(session.getSessionId()))
			{
				session.setLastAccessTime(now);
				ret_session = session;
			}
		}

		return ret_session;
	}

	public ServerSessionData createSession(String[] username_password_procedure_name)
	{
		// The array needs at least three entries, in username, password, procedure order, or
		// indexing throws.
		return createSession
		(
			username_password_procedure_name[0],
			username_password_procedure_name[1],
			username_password_procedure_name[2]
		);
	}

	public ServerSessionData createSession(String username, String password, String procedure_name)
	{
		String sessionId;
		ServerSessionData session;

		refresh(null);

		session = new ServerSessionData();
		session.setUsername(username);
		session.setPassword(password);
		session.setProcedureName(procedure_name);

		// Holding the same lock as refresh makes the uniqueness check and the put one step.
		synchronized(this)
		{
			do
			{
				// Gives up to 16 hex digits without leading zeros; an id already in the table is
				// drawn again.
				sessionId = Long.toHexString(random.nextLong());
			}
			while(table.containsKey(sessionId));

			session.setSessionId(sessionId);
			session.setLastAccessTime(System.currentTimeMillis());

			table.put(sessionId, session);
		}

		return session;
	}

	public ServerSessionData getSession(String sessionId)
	{
		// Returns null for an unknown or expired id; a found session's access time is reset to
		// now.
		return refresh(sessionId);
	}

}
