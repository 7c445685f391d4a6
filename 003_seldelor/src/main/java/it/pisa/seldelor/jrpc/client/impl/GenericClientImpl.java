package it.pisa.seldelor.jrpc.client.impl;

import it.pisa.seldelor.http.client.HTTPConnector;
import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.io.InputStreamIterator;
import it.pisa.seldelor.io.InputStreamIteratorCloser;
import it.pisa.seldelor.jrpc.client.GenericClientInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

public class GenericClientImpl implements GenericClientInterface {

	private String endpoint;

	
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getEndpoint() {
		return endpoint;
	}
	

	protected Object call(String method_name, Object[] params) throws RemoteException {
		return call(method_name, params, null);
	}


	/**
	 * instreams_iter = se e' != null, e' iterator di InputStream da inviare all'host remoto
	 */
	protected Object call(String method_name, Object[] params, InputStreamIterator instreams_iter) throws RemoteException {
		InputStreamIterator reply = sendRequest(method_name, params, instreams_iter);
		try    { return getReplyObject(reply); }
		finally{ IO.try_close(reply); }
	}

	/**
	 * instreams_iter = se e' != null, e' iterator di InputStream da inviare all'host remoto
	 */
	protected InputStream call_return_stream(String method_name, Object[] params, InputStreamIterator instreams_iter) throws RemoteException {
		InputStreamIterator reply = sendRequest(method_name, params, instreams_iter);
		return getReplyStream(reply);
	}

	/**
	 * instreams_iter = se e' != null, e' iterator di InputStream da inviare all'host remoto
	 */
	protected InputStreamIterator call_return_stream_iterator(String method_name, Object[] params, InputStreamIterator instreams_iter) throws RemoteException {
		InputStreamIterator reply = sendRequest(method_name, params, instreams_iter);
		return getReplyStreamIterator(reply);
	}


	/**
	 * ritorna Iterator di InputStream della risposta. Il primo InputStream
	 * dell'iterator e' l'oggetto di ritorno da deserializzare.
	 */
	protected InputStreamIterator sendRequest(String method_name, Object[] params, InputStreamIterator instreams_iter) throws RemoteException {
		try {
			//Serializza nome del metodo e parametri
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream oout = new ObjectOutputStream(bout);
			oout.writeObject(method_name);
			oout.writeObject(params);
			oout.close();
			byte[] binary_params = bout.toByteArray();

			//Invia la richiesta con HTTPConnector.call()
			//per avere l'oggetto di ritorno serializzato
			return HTTPConnector.call(endpoint, null, binary_params, instreams_iter);
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(Throwable ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
	}



	/**
	 * Deserializza l'oggetto di ritorno; la reply viene chiusa solo in caso di errore
	 */
	protected static Object getReplyObject(InputStreamIterator reply) throws RemoteException {
		Object ret;
		ObjectInputStream oin = null;
		InputStreamIterator saved_reply = reply;
		try {
			oin = new ObjectInputStream(getNextInputStream(reply));
			ret = oin.readObject();
			if(ret instanceof Throwable)
				throw (Throwable)ret;
			saved_reply = null;
			return ret;
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(Throwable ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
		finally {
			IO.try_close(oin);
			IO.try_close(saved_reply);
		}
	}

	private static InputStream getNextInputStream(InputStreamIterator reply) throws IOException {
		return reply.next();
	}


	protected static InputStream getReplyStream(InputStreamIterator reply) throws RemoteException {
		InputStreamIterator saved_reply = reply;
		try {
			final Object ret = getReplyObject(reply);
			if(ret != null)
				throw new InvalidObjectException(new StringBuffer("Expecting null, but received unexpected object of class = ")
								.append(ret.getClass().getName()).toString());
			final InputStream ret_stream = new InputStreamIteratorCloser(reply.next(), reply);
			saved_reply = null;
			return ret_stream;
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(Throwable ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
		finally {
			IO.try_close(saved_reply);
		}
	}


	/**
	 * ritorna un iteratore che iteri sul return stream restituito nella
	 * reply
	 */
	protected static InputStreamIterator getReplyStreamIterator(InputStreamIterator reply) throws RemoteException {
		InputStreamIterator saved_reply = reply;
		try {
			final Object ret = getReplyObject(reply);
			if(ret != null)
				throw new InvalidObjectException(new StringBuffer("Expecting null, but received unexpected object of class = ")
								.append(ret.getClass().getName()).toString());
			saved_reply = null;
			return reply;
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(Throwable ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
		finally {
			IO.try_close(saved_reply);
		}
	}


}
