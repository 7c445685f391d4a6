/*
 * Server-side record of one session: it wraps a SessionData holding the session id, next to the
 * login username, password, procedure name and the last access time that ServerSessionTable checks
 * for expiry. The no-argument constructor starts with a fresh SessionData.
 */
package it.pisa.seldelor.jrpc.server;

import it.pisa.seldelor.jrpc.data.SessionData;

public class ServerSessionData
{
	private SessionData sessionData;
	private String username;
	private String password;
	private String procedure_name;

	private long lastAccessTime;

	public ServerSessionData()
	{
		this(new SessionData());
	}

	public ServerSessionData(SessionData sessionData)
	{
		this.sessionData = sessionData;
	}

	public SessionData getSessionData()
	{
		return sessionData;
	}

	public void setSessionData(SessionData sessionData)
	{
		this.sessionData = sessionData;
	}

	public String getSessionId()
	{
		// Reads and writes of the id go through sessionData, so after setSessionData(null) both
		// throw NullPointerException.
		return sessionData.getSessionId();
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public String getProcedureName()
	{
		return procedure_name;
	}

	public long getLastAccessTime()
	{
		return lastAccessTime;
	}

	public void setSessionId(String sessionId)
	{
		sessionData.setSessionId(sessionId);
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setProcedureName(String procedure_name)
	{
		this.procedure_name = procedure_name;
	}

	public void setLastAccessTime(long startTime)
	{
		this.lastAccessTime = startTime;
	}

}
