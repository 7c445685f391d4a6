/*
 * Callback that consumes the ResultSet produced by DBDriver.queryRaw.
 */
package it.pisa.seldelor.jrpc.server.db;

import java.sql.ResultSet;

	public interface ResultSetParser{

	public void parse(ResultSet set) throws Exception;

}
