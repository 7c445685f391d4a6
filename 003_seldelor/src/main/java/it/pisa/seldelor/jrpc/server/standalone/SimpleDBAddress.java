package it.pisa.seldelor.jrpc.server.standalone;

/**
 * Address of a database: JDBC driver class, connection string and DB type.
 */
public class SimpleDBAddress
{
	private String driver_name;
	private String conn_string;
	private String db_type;

	public SimpleDBAddress(String driver_name, String conn_string, String db_type)
	{
		this.driver_name = driver_name;
		this.conn_string = conn_string;
		this.db_type = db_type;
	}

	public String getDriverName() { return driver_name; }

	public String getConnString() { return conn_string; }

	public String getDbType() { return db_type; }
}
