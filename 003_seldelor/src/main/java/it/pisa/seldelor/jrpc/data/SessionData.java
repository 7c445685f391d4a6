package it.pisa.seldelor.jrpc.data;

import java.io.Serializable;

/**
 * Client-side session record: the session id the server hands out at login and expects back
 * in place of the credentials.
 */
public class SessionData implements Serializable
{
	private String sessionId;

	public SessionData()
	{
	}

	public SessionData(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}
}
