/*
 * Lets an object be given, and expose, its DBConnectionProvider.
 */
package it.pisa.seldelor.jrpc.server.db;

public interface DBConnectionReference
{
	public DBConnectionProvider getDBConnectionProvider();

	public void setDBConnectionProvider
	(
		DBConnectionProvider dbConnectionProvider
	);
}
