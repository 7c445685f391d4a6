/*
 * Holds the client-side session state that its methods share: the servlet base URL, opaque
 * credentials, the logged-in ISASUser and a flag. login() builds a login client from the servlet
 * URL, exchanges the credentials, fetches the user and records it. Call setServletUrl and
 * setCredentials before it.
 */
package it.pisa.seldelor.jrpc.client;

import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.common.LoginInterface;

import java.rmi.RemoteException;

public class GenericGlobals {

	private String servletUrl;
	private ISASUser user;

	private Object credentials;
	private boolean loggedIn;


	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	public String getServletUrl() {
		return servletUrl;
	}
	
	public String getJrpcEndpoint() {
		return new StringBuffer(String.valueOf(servletUrl)).append("jrpc/").toString();
	}

	public LoginInterface getLoginClient() throws java.rmi.RemoteException {
		return LoginLocator.connect(new StringBuffer(String.valueOf(getJrpcEndpoint())).append(LoginInterface.BEAN_NAME).toString());
	}



	public Object getCredentials() {
		return credentials;
	}


	public ISASUser getISASUser() {
		return user;
	}

	
	public void setServletUrl(String servletUrl) {
		if(!servletUrl.endsWith("/"))
			servletUrl = new StringBuffer(String.valueOf(servletUrl)).append('/').toString();
		this.servletUrl = servletUrl;
	}

	public void setCredentials(Object credentials) {
		this.credentials = credentials;
	}


	public void setISASUser(ISASUser user) {
		this.user = user;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}




	public Object login(LoginInterface client, Object credentials) throws java.rmi.RemoteException {
		credentials = client.login(credentials);
		ISASUser user = client.getUser(credentials);
		// A null user aborts with RemoteException before any state changes, so user and loggedIn
		// keep their previous values.
		if(user == null)
			throw new RemoteException("client.login() returned null ISASUser!");
		setISASUser(user);
		setLoggedIn(true);
		return credentials;
	}
	


	public void login() throws RemoteException {
		Object credentials = login(getLoginClient(), getCredentials());
		// If the server returns null, the previously stored credentials are kept.
		if(credentials != null)
			this.credentials = credentials;
	}
}
