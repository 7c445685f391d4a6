/*
 * Lets LocatorBase.connect give each newly created client its endpoint string.
 */
package it.pisa.seldelor.jrpc.client;

public interface GenericClientInterface {

	public void setEndpoint(String endpoint);
	public String getEndpoint();

}
